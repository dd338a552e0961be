/*
 * Starts the shop server on its default port, launches the manifest's launcher activity the way
 * the home screen would, and walks through the screens that follow. Each screen is printed and
 * drawn to a numbered PNG by show, whose counter is shared by every call in the run. The server is
 * stopped in a finally block so the port is freed even when a step fails.
 */
package com.qualaNo.wine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shop.ShopServer;

/**
 * The host's part of a start: the server replacement on its default port, then the launcher
 * intent of the manifest, twice (a first start with the guide, then a second start with the
 * splash). It prints each screen's activity and texts and writes a PNG of it to target/.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(ShopServer.DEFAULT_PORT);
		try {
			for (int start = 1; start <= 2; start++) {
				Activity shown = launch();
				show("start " + start, shown);
				// A launched screen that is finishing has already moved on by itself; one still
				// running is the guide, which needs its pages turned and its button pressed.
				if (!shown.isFinishing()) {
					// The guide: its pages, then the last page's button.
					android.support.v4.view.ViewPager page = shown.findViewById(R.id.page);
					// Pages are stepped one at a time from index 1 up to count minus one, ending
					// on the last page, where the enterApp button is.
					for (int i = 1; i < page.getAdapter().getCount(); i++) {
						page.setCurrentItem(i);
					}
					show("guide, last page", shown);
					shown.findViewById(R.id.enterApp).performClick();
				}
				Activity main = Run.next(shown, com.qualaNo.wine.activity.MainActivity.class);
				// The long settle gives the main screen time to load its data before it is drawn.
				Run.settle(3000);
				show("start " + start + ", main screen", main);
			}
		} finally {
			server.stop();
		}
	}

	private static Activity launch() {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolving through the package manager picks whatever activity the manifest marks as
		// launcher, rather than a fixed class.
		intent.setComponent(context.getPackageManager().resolveActivity(intent, 0)
				.getComponentInfo().getComponentName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) loadClass(
				intent.getComponent().getClassName());
		Activity activity = Run.start(type, intent);
		Run.settle(1500);
		return activity;
	}

	private static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Files are numbered in the order show is called; a new run starts again at 1 and overwrites
	 * earlier pictures.
	 */
	private static int shot = 0;

	private static void show(String what, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + what + ": " + activity.getClass().getSimpleName());
		System.out.println("   texts: " + Run.texts(root));
		// An off-screen decor view may have no size, so it is measured and laid out at exactly
		// 480x800 before it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + (++shot) + ".png");
		// The target directory must already exist, as a Maven build leaves it, or opening the file
		// throws.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file);
	}
}
