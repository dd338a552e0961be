/*
 * Launches WelcomeActivity twice under Robolectric in one test, and the order matters: the first
 * launch must leave first_start false in the Constants.mSpLogin preferences, and that sends the
 * second launch down the splash path. The first launch walks the three-page guide to its last
 * page, clicks enter and takes up the MainActivity it started. It then waits for the home list
 * before checking its content. The second launch must finish and name MainActivity as its next
 * activity.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.WelcomeActivity;
import com.qualaNo.wine.util.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start shows the guide, later starts the splash; both enter the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Run.Server server = new Run.Server();

	@Test
	public void guideOnFirstStartThenSplash() {
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and shown before they are checked.
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, first.findViewById(R.id.mLayout).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.mImageView).getVisibility());
		ViewPager page = first.findViewById(R.id.page);
		assertEquals(3, page.getAdapter().getCount());
		View enter = first.findViewById(R.id.enterApp);
		// Index 1 is the middle page, where the enter button must stay hidden; it must show on
		// index 2, the last of the three.
		page.setCurrentItem(1);
		assertEquals(View.GONE, enter.getVisibility());
		page.setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(first.isFinishing());
		MainActivity main = Run.next(first, MainActivity.class);

		// The home tab shows the server's categories, its ads and its goods.
		ListView list = main.findViewById(R.id.mListView);
		// The assertions below read the list only after Run.until has seen its adapter hold at
		// least one row.
		Run.until(() -> list.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mTypeLayout).getVisibility());
		assertEquals("全部", ((RadioButton) main.findViewById(R.id.mTypeName1)).getText().toString());
		assertEquals(Constants.onceCount, list.getAdapter().getCount());
		ViewPager slides = main.findViewById(R.id.viewPager);
		assertNotNull(slides.getAdapter());
		assertTrue(slides.getAdapter().getCount() > 0);

		// The next start fades the splash in and enters the main screen without the guide.
		assertFalse(main.getSharedPreferences(Constants.mSpLogin, Context.MODE_PRIVATE)
				.getBoolean("first_start", true));
		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, second.findViewById(R.id.mImageView).getVisibility());
		Run.settle(1200);
		// Robolectric starts no real activity, so shadowOf(second) reads back the Intent that
		// second recorded as started.
		assertTrue(second.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
