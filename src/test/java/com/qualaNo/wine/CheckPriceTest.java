/*
 * Drives the price check from the My tab through a barcode scan to the three outcomes: our
 * catalogue's product, other shops' prices, or a not-found toast. The first test runs the real
 * capture screen: it opens the camera through the preview surface's callbacks, feeds synthetic
 * preview frames, and hands the scanner's result back to the price screen. The second test skips
 * the camera and delivers scan results straight to the price screen. Both tests wait on the server
 * rule's answers before checking views, lists, the image cache or toasts.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.qualaNo.wine.activity.CheckPriceActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.WineApplication;
import com.zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scan a bottle's code; our catalogue's product, other shops' prices, or not found. */
@RunWith(RobolectricTestRunner.class)
public class CheckPriceTest {
	/**
	 * The product, price and shop data asserted below come from what this rule answers during each
	 * test.
	 */
	@Rule
	public final Run.Server server = new Run.Server();

	/** A camera preview frame (NV21) showing the EAN-13 code, or nothing when code is null. */
	private static byte[] frame(String code, int w, int h) throws Exception {
		// An NV21 frame is a luma plane of w*h bytes followed by interleaved chroma of w*h/2, so
		// 640x480 needs 460800 bytes; 128 is neutral chroma and 255 white luma, giving a blank
		// white picture.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 128);
		Arrays.fill(f, 0, w * h, (byte) 255);
		if (code != null) {
			// The code is requested at three quarters of the width and half the height, then
			// centred by its actual matrix size; if a 640x480 frame gets a 480x240 matrix, left is
			// 80 and top is 120.
			BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, w * 3 / 4, h / 2);
			int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Only the luma byte of each dark module is set to 0, so the chroma stays
						// neutral and the bars read as black.
						f[(top + y) * w + left + x] = 0;
					}
				}
			}
		}
		return f;
	}

	private static CheckPriceActivity openFromMyTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Run.settle(200);
		main.findViewById(R.id.linear_my).performClick();
		Run.settle(200);
		main.findViewById(R.id.mLayoutCheck).performClick();
		// Each settle lets the tab switch and fragment load finish before the next click, which
		// would otherwise find no view.
		return Run.next(main, CheckPriceActivity.class);
	}

	private static void result(CheckPriceActivity check, String code) {
		// Clearing toasts first means a later toast check sees only what this result produced.
		ShadowToast.reset();
		// Result code 10 with the code under "txm" matches what the capture screen returns in the
		// first test, so the price screen handles it as a real scan.
		shadowOf(check).receiveResult(new Intent(check, CaptureActivity.class), 10,
				new Intent().putExtra("txm", code));
	}

	@Test
	public void scannedCodeShowsOurProduct() throws Exception {
		CheckPriceActivity check = openFromMyTab();
		// Opening the price screen starts the scan right away, so the pending request is already
		// there; its intent is reused below to start the capture screen and to route the result
		// back.
		ShadowActivity.IntentForResult scan = shadowOf(check).getNextStartedActivityForResult();
		assertEquals(9, scan.requestCode);
		CaptureActivity capture = Run.start(CaptureActivity.class, scan.intent);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calling surfaceCreated by hand makes the capture screen open its camera, which sets the
		// private mCamera read below.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Field f = CaptureActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		// Frames are sized to the camera's own preview size so the decoder reads them with the
		// right width and height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame without a code asks for the next one.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("6901234500011", size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(10, shadowOf(capture).getResultCode());
		assertEquals("6901234500011", shadowOf(capture).getResultIntent().getStringExtra("txm"));

		// Passing the capture screen's own result intent checks that the price screen reads the
		// extra the scanner really sets.
		shadowOf(check).receiveResult(scan.intent, 10, shadowOf(capture).getResultIntent());
		View ours = check.findViewById(R.id.mIncludeOur);
		Run.until(() -> ours.getVisibility() == View.VISIBLE);
		List<String> texts = Run.texts(ours);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("青山干红葡萄酒 2019", "128元", "中国",
				"宁夏贺兰山东麓", "青山酒庄")));
		String pic = Constants.netAddr + "/UpFiles/wine1.png";
		// The picture counts as loaded once its full URL has a bitmap in the image loader's memory
		// cache.
		Run.until(() -> !MemoryCacheUtil.findCachedBitmapsForImageUri(pic,
				WineApplication.imageLoader.getMemoryCache()).isEmpty());
	}

	@Test
	public void otherShopsPricesAndUnknownCode() {
		CheckPriceActivity check = openFromMyTab();
		result(check, "6909876500017");
		View other = check.findViewById(R.id.mIncludeOther);
		Run.until(() -> other.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, check.findViewById(R.id.mIncludeOur).getVisibility());
		List<String> texts = Run.texts(other);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("远山庄园干红葡萄酒 750ml",
				"价格区间：89-129")));
		ListView shops = check.findViewById(R.id.mListView1), eshops = check.findViewById(R.id.mListView2);
		// The lists fill their rows a little after the panel shows, so this short settle comes
		// before reading their texts.
		Run.settle(100);
		assertEquals("[城东酒行, 价格：￥119, 百家超市, 价格：￥129]", Run.texts(shops).toString());
		assertEquals("[网上酒城, 价格：￥89, 优选商城, 价格：￥99]", Run.texts(eshops).toString());

		// A code the server doesn't know yields the not-found toast and hides the whole result
		// layout.
		result(check, "6900000000000");
		Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有查询到酒品信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, check.findViewById(R.id.mLayout).getVisibility());
	}
}
