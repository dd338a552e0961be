/*
 * Helpers shared by every test class here. They provide a JUnit rule that runs a fresh ShopServer
 * for each test and points the app at it, and loops that run the Robolectric main looper while
 * real threads finish network work. They also launch the activity another activity just started,
 * flatten visible texts for assertions, and give a raw HTTP client for reading or changing server
 * state behind the app's back. until and settle both idle the looper and then sleep, because
 * replies are produced on other threads and posted back to the main looper.
 */
package com.qualaNo.wine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaNo.wine.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

/** What the tests and the launcher share: the server replacement, waiting, and reading screens. */
public final class Run {
	private Run() {
	}

	/** A fresh server replacement on any free port for each test, the app pointed at it with a guest user. */
	public static final class Server extends ExternalResource {
		private ShopServer server;

		@Override
		protected void before() throws Exception {
			// Port 0 lets the system choose a free port, so a busy port cannot make a test fail.
			server = ShopServer.start(0);
			Constants.netAddr = "http://127.0.0.1:" + server.getPort();
			// Every test starts as the guest; tests that need a user call login.
			Constants.mUserId = Constants.mDefaultId;
		}

		@Override
		protected void after() {
			server.stop();
		}

		public ShopServer get() {
			return server;
		}
	}

	/** Runs the main looper, letting requests finish, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		// The 15 s deadline is wall-clock time. Each round idles 20 ms of looper time and sleeps
		// 20 ms of real time, so about 15000 / 40 = 375 rounds run before the AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			// The condition is checked only after an idle, so even a condition that already holds
			// runs pending main-looper work once.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets running work settle for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Zero or negative millis does nothing; otherwise the same idle-and-sleep rounds run until
		// the time is up, with no way to stop early.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given activity started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the next
		// intent or null. A missing intent is reported as "got null".
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return start(type, intent);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the new activity through create, start and resume, so its views exist when
		// it is returned.
		return controller.setup().get();
	}

	/** The texts shown on a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An INVISIBLE or GONE view hides its whole subtree, even children that are themselves
		// visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too. Empty texts are left out, so indices in the
		// result shift when a field is blank.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first visible view showing exactly this text. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match exactly. The search is depth-first, and a parent is tested
		// before its children.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs the seed user in with this password, storing the server's reply as a login does. */
	public static void login(String pwd) throws Exception {
		// The server's login reply is stored as it comes, together with the password, the way the
		// app records a sign-in.
		com.qualaNo.wine.util.UtilData.getInstance().onWriteUser(
				org.robolectric.RuntimeEnvironment.getApplication(),
				http(Constants.Login, "account=13800000000&password=" + pwd), pwd);
	}

	/** A GET or form POST to the server replacement, as a string. */
	public static String http(String path, String form) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(
				Constants.netAddr + path).openConnection();
		// Setting doOutput makes the request a POST with the form as its body; with a null form it
		// stays a GET.
		if (form != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// A status outside 2xx makes getInputStream throw, so callers get an exception rather than
		// an error body.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
