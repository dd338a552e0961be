/*
 * Checks the bottom tabs as a guest. Each of the storage, pickup and cart tabs starts the login
 * screen and shows the "please log in" toast. The My tab starts nothing and shows its fragment in
 * the content frame.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualaNo.wine.activity.LoginActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.fragment.FragmentMy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The five tabs; a guest is sent to login for storage, pickup and cart. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	@Rule
	public final Run.Server server = new Run.Server();

	@Test
	public void guestIsSentToLoginForStoragePickupAndCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Run.settle(500);
		int[] gated = { R.id.linear_storage, R.id.linear_pickup, R.id.linear_cart };
		for (int id : gated) {
			main.findViewById(id).performClick();
			// Taking the next started intent also removes it, so each pass of the loop checks only
			// the intent its own click produced.
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		main.findViewById(R.id.linear_my).performClick();
		Run.settle(200);
		// Null here means the My tab started nothing, since the intents from the gated tabs were
		// already taken in the loop.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(FragmentMy.class,
				main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}
}
