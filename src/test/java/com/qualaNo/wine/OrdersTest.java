/*
 * Drives the order screens for the test account against a fresh local server. Each test opens a
 * tab of the main screen through tab(), waits with Run.until for its replies, then reads rows as
 * lists of visible texts or decodes the QR image. Orders placed with order() go straight to the
 * server before a tab loads, so the screen must show them. The failing cases point the app at a
 * dead port, or ask for stores that hold an impossible mix of goods. setUp relies on the Server
 * rule having started first, which JUnit guarantees because rules wrap @Before methods.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualaNo.wine.activity.CartOrderConfirmActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.MyWineMoneyActivity;
import com.qualaNo.wine.activity.OrderDetailsActivity;
import com.qualaNo.wine.activity.StorageActivity;
import com.qualaNo.wine.activity.StoreActivity;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.fragment.FragmentPickup;
import com.qualaNo.wine.util.Constants;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Storage tab and order details, pickup tab and store page, wine money box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	/**
	 * Order ids the tests expect the server to hold in the first, second and third storage tabs.
	 * One test deletes UNPAID and another deletes WAITING; this leaves other tests untouched only
	 * because each test gets a new server.
	 */
	private static final String WAITING = "20240301100000001", TAKEN = "20240215143000002",
			UNPAID = "20240210090000003";
	/**
	 * Must be public for JUnit to apply it; before each test it starts a new server and points
	 * Constants.netAddr at it.
	 */
	@Rule
	public final Run.Server server = new Run.Server();
	/**
	 * Kept so a test can pause the same main screen, hand it an intent and resume it, rather than
	 * building a second one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Logs in before the main screen is built, so the screen starts with a stored user instead
		// of the guest id the rule set.
		Run.login("123456");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/**
	 * After the click, the main looper and the request threads get 100 ms, enough for a tab
	 * switch; network results are still awaited with Run.until.
	 */
	private static void click(View view) {
		view.performClick();
		Run.settle(100);
	}

	private View tab(int id) {
		click(main.findViewById(id));
		// Returns whatever fragment now fills content_frame, so a tap that switches nothing
		// returns the old tab's view.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** The pickup tab, with a GPS fix near the Bund (外滩). */
	private View pickup() {
		// GPS is enabled before the tab opens so the fragment finds a working provider. The fix is
		// sent only once the tab is open, so listeners registered on opening receive it.
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		View root = tab(R.id.linear_pickup);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.241);
		fix.setLongitude(121.489);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		return root;
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
		// absent.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> row(ListView list, int i) {
		// getChildAt counts rows on screen, so i is the i-th visible row rather than adapter
		// position i.
		return Run.texts(list.getChildAt(i));
	}

	/** The text of the QR code an image view shows, or null. */
	private static String qr(ImageView view) {
		// Every failure comes back as null, so callers can poll with Run.until until the image
		// arrives: no drawable yet, a drawable that is not a bitmap, or no code ZXing can find.
		try {
			Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/** The order's goods (id and quantity pairs) placed at the server; its order id. */
	private static String order(String... lines) throws Exception {
		String json = "";
		// Arguments are taken in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		// order("1", "1", "12", "1") builds
		// [{"CommodityId":"1","Quantity":1},{"CommodityId":"12","Quantity":1}]; quantities go in
		// unquoted, so they must be numbers.
		for (int i = 0; i < lines.length; i += 2) {
			json += (i > 0 ? "," : "") + "{\"CommodityId\":\"" + lines[i] + "\",\"Quantity\":" + lines[i + 1] + "}";
		}
		// jiuQian=0 spends no wine money. The list is URL-encoded because its braces, quotes and
		// commas would otherwise break the form body.
		String reply = Run.http(Constants.AddOrder, "account=13800000000&jiuQian=0&orderList="
				+ URLEncoder.encode("[" + json + "]", "UTF-8"));
		// Keeps only the digits of OrderId. If the reply has no such field, or spans lines that .*
		// cannot cross, replaceAll returns the whole reply unchanged and the later comparisons
		// fail.
		return reply.replaceAll(".*\"OrderId\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void storageListsOrdersByStateAndActsOnThem() throws Exception {
		View root = tab(R.id.linear_storage);
		ListView list = root.findViewById(R.id.mListView);
		// Rows appear only after the order list reply is in, so the counters are read after this
		// wait.
		Run.until(() -> list.getChildCount() > 0);
		// One order in each tab; the seed's order in state "2" is in none.
		for (int id : new int[] { R.id.mNumber1, R.id.mNumber2, R.id.mNumber3, R.id.mNumber4 }) {
			assertEquals("1", text(root, id));
		}
		assertTrue(row(list, 0).containsAll(List.of(WAITING, "未提取", "X 2", "共 3 件，合计：￥514.00")));

		// The same ListView is reused by every tab, so after this tap row 0 belongs to TAKEN.
		click(root.findViewById(R.id.mLayout2));
		assertTrue(row(list, 0).containsAll(List.of(TAKEN, "已提取", "共 2 件，合计：￥457.00",
				"提取地点：上海市黄浦区人民大道 100 号", "提取时间：2024-02-16 18:20:00")));
		// Each order row holds its own list of wines; tapping one of those, not the order row
		// itself, opens the details.
		ListView wines = list.getChildAt(0).findViewById(R.id.mListView);
		wines.performItemClick(wines.getChildAt(0), 0, 0);
		// Run.next consumes the intent main started and builds the details screen from it.
		Activity details = Run.next(main, OrderDetailsActivity.class);
		assertTrue(Run.texts(details.getWindow().getDecorView()).containsAll(List.of("已提取",
				"成交金额：457.00", "提取时间：2024-02-16 18:20:00", "提取地点：上海市黄浦区人民大道 100 号")));

		click(root.findViewById(R.id.mLayout4));
		assertTrue(row(list, 0).containsAll(List.of("已失效", "共 2 件，合计：￥136.00")));

		click(root.findViewById(R.id.mLayout3));
		// Pay opens the confirm screen for this unpaid order alone: one wine at 119.
		Run.withText(list.getChildAt(0), "我要付款").performClick();
		CartOrderConfirmActivity pay = Run.next(main, CartOrderConfirmActivity.class);
		assertTrue(Run.texts(pay.getWindow().getDecorView()).containsAll(List.of("河谷梅洛干红", "X 1",
				"商品总额：￥119.00")));
		// Delete is pressed on the same row once more. The tab's counter clears, the list empties,
		// and the server's list no longer includes UNPAID.
		Run.withText(list.getChildAt(0), "删除订单").performClick();
		Run.until(() -> text(root, R.id.mNumber3).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(Run.http(Constants.orderList, "userId=13800000000").contains(UNPAID));

		// "我要提取" brings the main screen back on the pickup tab: being singleTask, its one instance
		// is paused, handed the intent and resumed, as the system does.
		click(root.findViewById(R.id.mLayout1));
		Run.withText(list.getChildAt(0), "我要提取").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityInfo info = main.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		controller.pause().newIntent(intent).resume();
		// Gives the tab switch caused by the delivered intent time to finish before the fragment
		// is checked.
		Run.settle(100);
		assertEquals(FragmentPickup.class,
				main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

		// The my tab's storage row opens the same list with a back button.
		tab(R.id.linear_my).findViewById(R.id.mLayoutStorage).performClick();
		// The storage row is on the my tab, so the intent is read from main.
		StorageActivity storage = Run.next(main, StorageActivity.class);
		// Its progress shows on this screen, not on the main screen that showed it before.
		assertSame(storage, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// This list is separate from the tab's and loads afresh, so it is awaited again.
		ListView list2 = storage.findViewById(R.id.mListView);
		Run.until(() -> list2.getChildCount() > 0);
		assertTrue(row(list2, 0).contains(WAITING));
		// left_button finishes the screen.
		storage.findViewById(R.id.left_button).performClick();
		assertTrue(storage.isFinishing());
	}

	@Test
	public void pickupShowsCodeStoresAndGoodsOfTheChosenOrder() throws Exception {
		// Placed before the tab opens so that, when the tab loads, this is the newest order
		// awaiting pickup.
		String beer = order("8", "3");
		View root = pickup();
		MapView map = root.findViewById(R.id.mMapView);
		ImageView code = root.findViewById(R.id.twoCode);
		AdapterView<?> orders = root.findViewById(R.id.mListView);
		// The newest order awaiting pickup comes first: its code, and the two stores holding its beer.
		Run.until(() -> map.getChildCount() == 2 && beer.equals(qr(code)));
		// Exactly two orders await pickup: the beer order and WAITING.
		assertEquals(2, orders.getAdapter().getCount());
		assertEquals("订单号：\n" + beer, text(root, R.id.mTvOrder));

		// The nearest store's marker shows its window, which opens the store page with its goods.
		map.getChildAt(0).performClick();
		// The marker click adds the info window after the two markers, so the window is child 2.
		View window = map.getChildAt(2);
		assertTrue(Run.texts(window).get(0).startsWith("外滩提货点\n电话：021-63210003"));
		window.performClick();
		StoreActivity store = Run.next(main, StoreActivity.class);
		ListView goods = store.findViewById(R.id.mListView);
		// The adapter is set only once the store's goods reply arrives.
		Run.until(() -> goods.getAdapter() != null);
		assertEquals("外滩提货点", text(store.getWindow().getDecorView(), R.id.mStoreName));
		// One page of goods, Constants.onceCount rows.
		assertEquals(Constants.onceCount, goods.getAdapter().getCount());
		assertEquals("松溪坊浓香白酒 52度", ((WineInfo) goods.getAdapter().getItem(0)).getName());

		// Choosing the other order loads its code and its stores; the goods button lists its goods.
		orders.performItemClick(orders.getChildAt(1), 1, 0);
		Run.until(() -> map.getChildCount() == 2 && WAITING.equals(qr(code)));
		map.getChildAt(0).performClick();
		assertTrue(Run.texts(map.getChildAt(2)).get(0).startsWith("人民广场提货点"));
		root.findViewById(R.id.tv3).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// Lines are joined and non-breaking spaces turned into plain ones, so the expected padding
		// can be written with ordinary spaces. The full text serves as the failure message.
		String text = String.join("\n", Run.texts(list.getWindow().getDecorView())).replace('\u00a0', ' ');
		assertTrue(text, text.contains("青山干红葡萄酒 2019    2支") && text.contains("松溪坊浓香白酒 52度    1支"));

		// Its view made again, the fragment kept: one location client runs, not two.
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment tab = fm.findFragmentById(R.id.content_frame);
		// Each commit is run at once with executePendingTransactions, so the view is destroyed
		// before attach builds it again.
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Counts the GPS listeners still registered after the view came back.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void wineMoneyBoxShowsItsList() {
		// The money box is started by main from a row on the my tab.
		tab(R.id.linear_my).findViewById(R.id.mLayoutMoney).performClick();
		MyWineMoneyActivity box = Run.next(main, MyWineMoneyActivity.class);
		ListView list = box.findViewById(R.id.mListView);
		// Waits for exactly two rows; the assertion reads the second.
		Run.until(() -> list.getChildCount() == 2);
		assertTrue(row(list, 1).containsAll(List.of("1000", "酒钱\n9720", "共 2 件，合计：￥512")));
	}

	@Test
	public void noOrderAwaitingPickupNorInAnUnknownState() throws Exception {
		// Removes the only order awaiting pickup at the server before any tab loads.
		Run.http(Constants.deleteorder, "orderId=" + WAITING);
		View root = tab(R.id.linear_storage);
		// mNumber1 stays empty in this case, so the load is awaited through the second tab's
		// counter instead.
		Run.until(() -> !text(root, R.id.mNumber2).isEmpty());
		assertEquals("没有未提取订单", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(root, R.id.mNumber1));
		assertEquals(0, ((ListView) root.findViewById(R.id.mListView)).getAdapter().getCount());

		// Left are orders in states 8, 5, 4 and "2": none is offered for pickup.
		View pick = pickup();
		Run.until(() -> "没有未提取订单！".equals(ShadowToast.getTextOfLatestToast()));
		// Another 300 ms after the toast lets any late reply land, so an empty list and map mean
		// nothing came rather than still loading.
		Run.settle(300);
		assertNull(((AdapterView<?>) pick.findViewById(R.id.mListView)).getAdapter());
		assertEquals(0, ((MapView) pick.findViewById(R.id.mMapView)).getChildCount());
	}

	@Test
	public void storageTabsAfterAFailedLoad() {
		// Nothing listens on port 1 of loopback, so every request fails. The Server rule resets
		// netAddr before the next test.
		Constants.netAddr = "http://127.0.0.1:1";
		View root = tab(R.id.linear_storage);
		Run.until(() -> ShadowToast.showedToast("读取数据失败！"));
		// After the failed load, switching tabs still works and reports that tab as empty.
		click(root.findViewById(R.id.mLayout2));
		assertEquals("没有已提取订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeListThatFailsLeavesTheMapEmpty() throws Exception {
		// No store holds both goods 1 and 12.
		String mixed = order("1", "1", "12", "1");
		// The mixed order is the newest, so the pickup tab chooses it and asks for stores holding
		// both goods.
		View root = pickup();
		Run.until(() -> "读取提货点数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单号：\n" + mixed, text(root, R.id.mTvOrder));
		assertEquals(0, ((MapView) root.findViewById(R.id.mMapView)).getChildCount());
	}
}
