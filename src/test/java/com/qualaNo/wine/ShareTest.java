/*
 * Checks the floating share sheet: each of the three platform buttons must finish it with an
 * onComplete toast, and cancel must finish it with no toast. A fresh sheet is built for each
 * button because each tap closes the previous one.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualaNo.wine.activity.ShareDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share sheet; each platform shares and closes with its toast, cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void eachPlatformSharesAndClosesCancelCloses() {
		int[] buttons = { R.id.mShareSina, R.id.mShareWe, R.id.mShareWeMonent };
		for (int id : buttons) {
			// Clearing toasts makes the latest toast belong to this button, and lets the null
			// check after cancel mean anything.
			ShadowToast.reset();
			ShareDialogActivity sheet = Robolectric.buildActivity(ShareDialogActivity.class).setup().get();
			assertTrue(sheet.getWindow().isFloating());
			sheet.findViewById(id).performClick();
			Run.settle(100);
			assertEquals("onComplete", ShadowToast.getTextOfLatestToast());
			assertTrue(sheet.isFinishing());
		}
		ShadowToast.reset();
		ShareDialogActivity sheet = Robolectric.buildActivity(ShareDialogActivity.class).setup().get();
		sheet.findViewById(R.id.share_bt_cancel).performClick();
		assertTrue(sheet.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
