/*
 * Walks the buying path against the local server. It covers the home list with its paging,
 * category buttons, search and slideshow, and the goods details with collect, add to cart, the
 * cart sheet and buy. It then covers the cart tab's selection, editing, deletion and payment, the
 * confirm screen paying with wine money and the success screen's buttons, and the browse and
 * collect records. The static helpers at the top open the main screen, find lists and rows, and
 * click or read views inside an activity, a dialog or a row; ShoppingRulesTest reuses them.
 * Expected prices are sums worked out from the server's starting cart.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualaNo.wine.activity.AdActivity;
import com.qualaNo.wine.activity.CartOrderConfirmActivity;
import com.qualaNo.wine.activity.CartOrderConfirmSuccessActivity;
import com.qualaNo.wine.activity.HomeDetailsActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.MyRecordBrowse;
import com.qualaNo.wine.activity.MyRecordCollect;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.fragment.FragmentHome;
import com.qualaNo.wine.fragment.FragmentPickup;
import com.qualaNo.wine.fragment.FragmentStorage;
import com.qualaNo.wine.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, goods details, cart, order confirm and success, records. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
	@Rule
	public final Run.Server server = new Run.Server();

	static ActivityController<MainActivity> main() {
		// Builds and resumes the main screen, then gives its first requests 100 ms; callers still
		// await their own lists.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Run.settle(100);
		return main;
	}

	/** The home tab's list once its first page is in. */
	static ListView homeList(Activity main) {
		// Looked up across the whole activity, so it must be called while the home tab is showing,
		// since other tabs reuse this id.
		ListView list = main.findViewById(R.id.mListView);
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The cart tab's list, opened from the main screen. */
	static ListView cartList(MainActivity main) {
		click(main, R.id.linear_cart);
		Run.settle(100);
		// The cart fragment now fills content_frame, so its list is found inside that fragment's
		// view.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.mListView);
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the adapter rather than the screen, so rows scrolled away are included.
			out.add(((WineInfo) list.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	static View row(ListView list, int position) {
		// Settles first so a list that just changed is laid out. getChildAt counts on-screen rows
		// only, hence the offset by the first visible position; a row off screen comes back null.
		Run.settle(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** An activity's, a dialog's or a row's view of this id. */
	static View find(Object in, int id) {
		// Anything that is not an Activity or a Dialog must be a View, or the cast throws.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return root.findViewById(id);
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static void open(ListView list, int position) {
		// Goes through the list's item click listener with the row view and id 0, as a tap would.
		list.performItemClick(row(list, position), position, 0);
	}

	@Test
	public void homeCategoryPagingSearchAndAd() throws Exception {
		MainActivity main = main().get();
		ListView list = homeList(main);
		assertEquals(Constants.onceCount, list.getAdapter().getCount());

		// A finger drags the list up to its last row: page 2 comes in below page 1.
		long t = SystemClock.uptimeMillis();
		// The drag starts 5 px above the list's bottom and makes 20 moves of 40 px each, 50 ms
		// apart: 800 px up in all, released 1.1 s after it began.
		float x = list.getWidth() / 2f, y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 800, 0));
		// Page 2 is appended, so the first name is still page 1's first.
		Run.until(() -> list.getAdapter().getCount() > Constants.onceCount);
		List<String> two = names(list);
		assertEquals(2 * Constants.onceCount, two.size());
		assertEquals("青山干红葡萄酒 2019", two.get(0));
		assertEquals("白桦淡色拉格 12罐装", two.get(9));

		// The second category button (葡萄酒, class 1) shows that class only, from page 1, even when
		// tapped while the third button's request still runs.
		click(main, R.id.mTypeName3);
		// This click does not settle, so the third button's request is still in flight when the
		// second button is tapped.
		click(main, R.id.mTypeName2);
		List<String> wines = Arrays.asList("青山干红葡萄酒 2019", "云岭赤霞珠干红", "河谷梅洛干红", "金岸霞多丽干白");
		Run.until(() -> names(list).equals(wines));

		// A search narrows the list to the goods whose title holds the text.
		((EditText) main.findViewById(R.id.mEtSearch)).setText("干红");
		click(main, R.id.mIvSearch);
		// The category list had four rows, so any other count means the search reply has been
		// applied.
		Run.until(() -> list.getAdapter().getCount() != 4);
		assertEquals(Arrays.asList("青山干红葡萄酒 2019", "云岭赤霞珠干红", "河谷梅洛干红"), names(list));
		// A search that finds nothing leaves those rows, and a tap on one opens it.
		((EditText) main.findViewById(R.id.mEtSearch)).setText("没有这种酒");
		click(main, R.id.mIvSearch);
		// This toast is the only sign that the empty search finished. The three earlier rows stay,
		// so position 1 is still "云岭赤霞珠干红".
		Run.until(() -> "没有商品！".equals(ShadowToast.getTextOfLatestToast()));
		open(list, 1);
		assertEquals("云岭赤霞珠干红", text(Run.next(main, HomeDetailsActivity.class), R.id.mWineDescribe));

		// A tap on the slideshow opens the ad's page.
		ViewPager slides = main.findViewById(R.id.viewPager);
		slides.getChildAt(0).performClick();
		AdActivity ad = Run.next(main, AdActivity.class);
		assertEquals("酒易提广告", text(ad, R.id.title_text));
		String url = shadowOf((WebView) ad.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertEquals(Constants.netAddr + "/ad/1.html", url);
		// Fetched by GET, since the form is null, to show that the page given to the web view
		// exists on the server.
		assertTrue(Run.http(url.substring(Constants.netAddr.length()), null).contains("青山干红 新品上市"));
	}

	@Test
	public void detailsCollectAddToCartSheetAndBuy() throws Exception {
		Run.login("123456");
		MainActivity main = main().get();
		// After a low-memory call the image loader still shows the goods' pictures.
		RuntimeEnvironment.getApplication().onLowMemory();
		open(homeList(main), 0);
		HomeDetailsActivity details = Run.next(main, HomeDetailsActivity.class);
		assertEquals("青山干红葡萄酒 2019", text(details, R.id.mWineDescribe));
		String page = shadowOf((WebView) details.findViewById(R.id.mWineDetail)).getLastLoadedUrl();
		// The web view gets the server's detail page for goods id 1, the first home row.
		assertEquals(Constants.netAddr + Constants.CommodityDetails + "?id=1", page);
		assertTrue(Run.http(page.substring(Constants.netAddr.length()), null).contains("贺兰山东麓赤霞珠"));
		// The seed cart: 云岭赤霞珠干红 x1 (198) and 南山酱香白酒 x2 (499).
		Run.until(() -> text(details, R.id.mBottomNum).equals("2"));
		// The starting cart totals 198 × 1 + 499 × 2 = 1196.
		assertEquals("￥ 1196.0", text(details, R.id.mTvAllMoney));

		click(details, R.id.right_text);
		Run.until(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Run.http(Constants.CollectList, "userId=1").contains("青山干红葡萄酒 2019"));

		click(details, R.id.mCartAdd);
		// Plus raises the quantity to add from 1 to 2 before it is sent.
		assertEquals("2", text(details, R.id.mCartNum));
		click(details, R.id.mTvAddCart);
		// The bottom counter counts cart rows, so a new goods item makes it 3.
		Run.until(() -> text(details, R.id.mBottomNum).equals("3"));
		assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
		// 1452 − 1196 = 256 for two bottles, so goods 1 costs 128 each.
		assertEquals("￥ 1452.0", text(details, R.id.mTvAllMoney));
		assertTrue(Run.http(Constants.ShoppingCartList, "userId=1").contains("\"CommodityId\":\"1\",\"CommodityNumber\":2"));

		// The cart sheet: its rows, and a row unchecked leaves the totals, here and below.
		click(details, R.id.mBottomIcon);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView rows = sheet.findViewById(R.id.mListView);
		// The new goods item is row 0 of the sheet, with its quantity of 2.
		View first = row(rows, 0);
		assertEquals("青山干红葡萄酒 2019 750ml 红色", text(first, R.id.mTvInfo));
		assertEquals("2", text(first, R.id.mCartNum));
		assertEquals("￥ 1452.0", text(sheet, R.id.mTvAllMoney));
		click(first, R.id.mCheckItem);
		Run.settle(50);
		// Unchecking row 0 removes its 256 and brings the sheet back to 1196; the details screen's
		// total follows the sheet.
		assertEquals("￥ 1196.0", text(sheet, R.id.mTvAllMoney));
		assertEquals("省钱 ￥ 218.0", text(sheet, R.id.mTvFreeMoney));
		assertEquals("￥ 1196.0", text(details, R.id.mTvAllMoney));
		// Dismissed so that buy is pressed on the details screen itself.
		sheet.dismiss();

		// Buy takes the whole cart to the confirm screen.
		click(details, R.id.mTvBuy);
		CartOrderConfirmActivity confirm = Run.next(details, CartOrderConfirmActivity.class);
		ListView lines = confirm.findViewById(R.id.mWineList);
		// All three cart rows arrive, including the one unchecked in the sheet, and the total is
		// the full 1452.
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("X 2", text(row(lines, 0), R.id.mWineNum));
		assertEquals("商品总额：￥1452.00", text(confirm, R.id.mTvMoney));
	}

	@Test
	public void cartRowsSelectEditDeleteAndPay() throws Exception {
		Run.login("123456");
		MainActivity main = main().get();
		ListView list = cartList(main);
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("云岭赤霞珠干红", text(row(list, 0), R.id.mTvWineInfo));
		assertEquals("X 2", text(row(list, 1), R.id.mTvShowNum));
		// Both rows start checked: 198 × 1 + 499 × 2.
		assertEquals("合计：￥1196.0", text(main, R.id.mTvTotal));

		// The select-all box toggles every row, so pressing it twice restores the first total.
		click(main, R.id.mCheckTotal);
		Run.settle(50);
		assertEquals("合计：￥0", text(main, R.id.mTvTotal));
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.mCheckItem)).isChecked());
		click(main, R.id.mCheckTotal);
		assertEquals("合计：￥1196.0", text(main, R.id.mTvTotal));

		// Edit the first row: minus keeps 1, plus makes 2, done counts it in.
		View first = row(list, 0);
		click(first, R.id.mTvModify);
		assertEquals(View.VISIBLE, first.findViewById(R.id.mLayout2).getVisibility());
		click(first, R.id.mTvNumDec);
		assertEquals("1", text(first, R.id.mTvNumModify));
		click(first, R.id.mTvNumAdd);
		assertEquals("X 2", text(first, R.id.mTvShowNum));
		click(first, R.id.mTvModify);
		// Row 0 now counts twice: 2 × 198 + 2 × 499 = 1394.
		assertEquals("合计：￥1394.0", text(main, R.id.mTvTotal));

		// Pay passes only the checked rows, with a quantity changed while still editing.
		click(row(list, 1), R.id.mCheckItem);
		// With row 1 unchecked, only 2 × 198 = 396 remains.
		assertEquals("合计：￥396.0", text(main, R.id.mTvTotal));
		click(row(list, 0), R.id.mTvModify);
		// Plus while still editing makes 3 without pressing done, and pay must still send 3.
		click(row(list, 0), R.id.mTvNumAdd);
		click(main, R.id.mTvGoPay);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(CartOrderConfirmActivity.class.getName(), pay.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<WineInfo> paid = (List<WineInfo>) pay.getSerializableExtra("wineList");
		assertEquals(1, paid.size());
		assertEquals("云岭赤霞珠干红", paid.get(0).getName());
		assertEquals(3, paid.get(0).getNumber());
		// totalPrice is 3 × 198 = 594, compared within 0.001 because it is a float.
		assertEquals(594.0f, pay.getFloatExtra("totalPrice", 0), 0.001);

		// Delete removes the row here and at the server.
		View second = row(list, 1);
		click(second, R.id.mTvModify);
		click(second, R.id.mTvDelete);
		Run.until(() -> list.getAdapter().getCount() == 1);
		assertFalse(Run.http(Constants.ShoppingCartList, "userId=1").contains("\"1002\""));
		assertEquals("合计：￥594.0", text(main, R.id.mTvTotal));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void confirmWithWineMoneyThenSuccessButtons() throws Exception {
		Run.login("123456");
		// Goods 8 is added at the server before the main screen opens, so the cart loads three
		// rows.
		Run.http(Constants.Addshoppingcart, "userid=1&commodityid=8&commoditynumber=1");
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		ListView list = cartList(main);
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// All rows start checked. The select-all box clears them, then row 0, the added goods at
		// 59, is checked alone.
		click(main, R.id.mCheckTotal);
		click(row(list, 0), R.id.mCheckItem);
		assertEquals("合计：￥59.0", text(main, R.id.mTvTotal));
		click(main, R.id.mTvGoPay);
		CartOrderConfirmActivity confirm = Run.next(main, CartOrderConfirmActivity.class);
		// The account holds 100 in wine money; checking the box spends 59 of it, which covers the
		// whole total.
		assertEquals("我的酒钱：100.00", text(confirm, R.id.mTotalJiuQian));
		click(confirm, R.id.mCbUserJiuQian);
		assertEquals("使用酒钱：-￥59.00", text(confirm, R.id.mTvUsedMoney));
		assertEquals("还需支付：￥0.00", text(confirm, R.id.mTvLeftMoney));

		click(confirm, R.id.mTvConfirm);
		// Confirm places the order, then finishes and starts the success screen, whose intent
		// carries OrderId.
		Run.until(confirm::isFinishing);
		CartOrderConfirmSuccessActivity success = Run.next(confirm, CartOrderConfirmSuccessActivity.class);
		String orderId = success.getIntent().getStringExtra("OrderId");
		String orders = Run.http(Constants.orderList, "userId=13800000000");
		assertTrue(orders.contains("{\"OrderId\":\"" + orderId + "\",\"State\":\"1\""));
		// The paid goods must also have left the server cart.
		assertFalse(Run.http(Constants.ShoppingCartList, "userId=1").contains("麦田精酿小麦啤酒"));

		// The success screen shows the order's QR code; the wine money used leaves the balance.
		ImageView code = success.findViewById(R.id.twoCode);
		// The code image may appear after the screen opens, so it is polled until it decodes to
		// the order id.
		Run.until(() -> orderId.equals(qr(code)));
		// Balance after paying: 100 − 59 = 41. It is stored locally under JiuQian and also
		// returned by a fresh login.
		Run.until(() -> "41".equals(main.getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE)
				.getString("JiuQian", "")));
		assertTrue(Run.http(Constants.Login, "account=13800000000&password=123456").contains("\"JiuQian\":\"41\""));

		// Its buttons: pickup, storage and home, each closing the purchase chain.
		Class<?>[] tabs = { FragmentPickup.class, FragmentStorage.class, FragmentHome.class };
		int[] buttons = { R.id.mTvFunc1, R.id.mTvFunc2, R.id.mTvFunc4 };
		for (int i = 0; i < 3; i++) {
			// The first round uses the success screen that confirm started. Each later round
			// builds a new one for the same order, because the previous button closed it.
			if (i > 0) {
				success = Run.start(CartOrderConfirmSuccessActivity.class, new Intent(main,
						CartOrderConfirmSuccessActivity.class).putExtra("OrderId", orderId));
			}
			click(success, buttons[i]);
			assertTrue(success.isFinishing());
			// Pausing and resuming the main screen stands for returning to it once the success
			// screen has closed.
			controller.pause().resume();
			Run.settle(100);
			assertEquals(tabs[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
					.getClass());
			// Only the chosen tab is highlighted: the cart tab, chosen before, is not.
			assertEquals(main.getResources().getColor(R.color.menu_color0),
					((ColorDrawable) main.findViewById(R.id.linear_cart).getBackground()).getColor());
		}
	}

	/** The text of the QR code an image view shows, or null. */
	private static String qr(ImageView view) {
		try {
			Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
			int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void browseRecordsAndCollectDelete() throws Exception {
		Run.login("123456");
		MainActivity main = main().get();
		click(main, R.id.linear_my);
		Run.settle(100);
		// The record rows live on the my tab, so that tab is shown first.
		click(main, R.id.mLayoutBrowse);
		MyRecordBrowse browse = Run.next(main, MyRecordBrowse.class);
		ListView browsed = browse.findViewById(R.id.mListView);
		Run.until(() -> browsed.getAdapter() != null);
		assertEquals(Arrays.asList("青山干红葡萄酒 2019", "金岸霞多丽干白"), names(browsed));
		open(browsed, 1);
		assertEquals("金岸霞多丽干白",
				text(Run.next(browse, HomeDetailsActivity.class), R.id.mWineDescribe));

		// Clicked on main while browse is open; main's views stay in place behind it.
		click(main, R.id.mLayoutCollect);
		MyRecordCollect collect = Run.next(main, MyRecordCollect.class);
		ListView collected = collect.findViewById(R.id.mListView);
		Run.until(() -> collected.getAdapter() != null);
		assertEquals(Arrays.asList("河谷梅洛干红", "蓝湾干邑白兰地 VSOP"), names(collected));
		// A long press on the first row asks, and yes deletes it.
		View first = row(collected, 0);
		long t = SystemClock.uptimeMillis();
		// The press lands in the middle of row 0 and is held 1500 ms, past the long-press timeout,
		// before the finger lifts.
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		collected.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Run.settle(1500);
		collected.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The tap that ends the long press opens no details.
		assertNull(shadowOf(collect).getNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此收藏？", text(ask, R.id.mTvContext));
		// mButton1 confirms; the row must go from the list and from the server's collect list.
		click(ask, R.id.mButton1);
		Run.until(() -> collected.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("蓝湾干邑白兰地 VSOP"), names(collected));
		assertFalse(Run.http(Constants.CollectList, "userId=1").contains("河谷梅洛干红"));
	}
}
