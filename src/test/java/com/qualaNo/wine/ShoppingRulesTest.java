/*
 * Pins down behaviour the shopping screens depend on. It covers what HttpAsyncTask hands back for
 * network failures, rejected replies and good ones, and that a guest pressing collect, add to cart
 * or buy is sent to login. It also checks that the cart sheet adds up in cents and reports totals
 * to its parent, and the messages an empty cart gives on the cart tab and the details screen.
 * Screens come from ShoppingTest's helpers and the server from the Server rule, so each test
 * starts as a guest unless it logs in.
 */
package com.qualaNo.wine;

import static com.qualaNo.wine.ShoppingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qualaNo.wine.View.MyDialog_Cart;
import com.qualaNo.wine.activity.HomeDetailsActivity;
import com.qualaNo.wine.activity.LoginActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the shopping screens rest on: request outcomes, guests, cart sheet totals, an empty cart. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest {
	@Rule
	public final Run.Server server = new Run.Server();

	/** What HttpAsyncTask hands its callback for a login with this password. */
	private static String login(String url, String pwd, boolean post, boolean backData) {
		// A one-element array carries the result out of the lambda, which may only capture
		// effectively final locals. until then waits for the callback to be delivered on the main
		// looper.
		String[] result = new String[1];
		HttpAsyncTask task = new HttpAsyncTask(RuntimeEnvironment.getApplication(), url,
				Arrays.asList(new BasicNameValuePair("account", "13800000000"),
						new BasicNameValuePair("password", pwd)), r -> result[0] = r, post);
		// true asks for every reply body, including one whose State would otherwise turn it into
		// errorData.
		task.onSetBackData(backData);
		task.execute("");
		Run.until(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void httpAsyncTaskErrorNetErrorDataOrBody() {
		String url = Constants.netAddr + Constants.Login;
		// No server there, or a status other than 200.
		assertEquals("errorNet", login("http://127.0.0.1:1" + Constants.Login, "123456", true, false));
		assertEquals("errorNet", login(Constants.netAddr + "/api/NoSuchName", "123456", true, false));
		// A reply whose State is not "1", unless every reply is asked for.
		assertEquals("errorData", login(url, "wrong", true, false));
		assertTrue(login(url, "wrong", true, true).contains("\"Descriptor\":\"密码错误\""));
		// The body, by GET (query string) as by POST (form).
		assertTrue(login(url, "123456", false, false).contains("\"Account\":\"13800000000\""));
	}

	@Test
	public void guestIsSentToLoginByCollectCartAndBuy() {
		// There is no Run.login here, so the rule's guest id is in force.
		MainActivity main = ShoppingTest.main().get();
		ShoppingTest.open(ShoppingTest.homeList(main), 0);
		HomeDetailsActivity details = Run.next(main, HomeDetailsActivity.class);
		for (int id : new int[] { R.id.right_text, R.id.mTvAddCart, R.id.mTvBuy }) {
			// getNextStartedActivity consumes the intent, so each button is checked against its
			// own start.
			click(details, id);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(details).getNextStartedActivity().getComponent().getClassName());
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// Buy also closes the details; the others leave them open.
			assertEquals(id == R.id.mTvBuy, details.isFinishing());
		}
	}

	@Test
	public void cartSheetTotalsAreInCents() {
		// A bare Activity is enough to host the dialog.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WineInfo wine = new WineInfo();
		wine.setName("金岸霞多丽干白");
		wine.setNewPrice("19.9");
		wine.setOldPrice("29.9");
		wine.setNumber(3);
		List<String> parent = new ArrayList<String>();
		// Collects each message the sheet sends its parent; the last one holds the latest totals.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				parent.add((String) msg.obj);
			}
		};
		MyDialog_Cart sheet = new MyDialog_Cart(host, new ArrayList<WineInfo>(List.of(wine)),
				new ArrayList<Boolean>(List.of(true)), result -> { }, handler);
		sheet.show();
		Run.settle(50);
		// 3 × 19.9 in float is 59.699997: shown, and handed on, in cents.
		assertEquals("￥ 59.7", ShoppingTest.text(sheet, R.id.mTvAllMoney));
		// The saving is 3 × (29.9 − 19.9) = 30.0.
		assertEquals("省钱 ￥ 30.0", ShoppingTest.text(sheet, R.id.mTvFreeMoney));
		View row = ShoppingTest.row(sheet.findViewById(R.id.mListView), 0);
		// Minus then plus takes the quantity from 3 to 2 and back to 3, so every total returns to
		// its first value.
		click(row, R.id.mCartDec);
		click(row, R.id.mCartAdd);
		Run.settle(50);
		assertEquals("￥59.7", ShoppingTest.text(row, R.id.mTvMoney));
		assertEquals("￥ 59.7", ShoppingTest.text(sheet, R.id.mTvAllMoney));
		// The parent message is the total and the saving joined by '#'.
		assertEquals("59.7#30.0", parent.get(parent.size() - 1));
	}

	@Test
	public void emptyCartMessages() throws Exception {
		Run.login("123456");
		ActivityController<MainActivity> controller = ShoppingTest.main();
		MainActivity main = controller.get();
		ListView list = ShoppingTest.cartList(main);
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The cart emptied elsewhere: the tab's reload on resume drops the old rows and their checks.
		Run.http(Constants.DelShoppingCart, "id=1001");
		Run.http(Constants.DelShoppingCart, "id=1002");
		controller.pause().resume();
		Run.until(() -> "购物车里没有商品！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		// With no rows, toggling the select-all box still gives a zero total.
		click(main, R.id.mCheckTotal);
		assertEquals("合计：￥0", ShoppingTest.text(main, R.id.mTvTotal));
		click(main, R.id.mTvGoPay);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The details screen: its cart sheet and buy.
		click(main, R.id.linear_home);
		Run.settle(100);
		ShoppingTest.open(ShoppingTest.homeList(main), 0);
		Activity details = Run.next(main, HomeDetailsActivity.class);
		Run.settle(500);
		// The cart counter badge stays hidden while the cart is empty.
		assertEquals(View.GONE, details.findViewById(R.id.mBottomNum).getVisibility());
		click(details, R.id.mBottomIcon);
		assertEquals("购物车里没有商品", ShadowToast.getTextOfLatestToast());
		click(details, R.id.mTvBuy);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
