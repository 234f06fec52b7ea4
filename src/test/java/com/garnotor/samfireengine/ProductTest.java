/*
 * Tests the product screen: a three-page ViewPager, a forward arrow shown only on the first page,
 * and tap regions on pages 1 and 2 that start the product info or the age warning for a result. It
 * also tests the two popups that close on a tap. JUnit makes a new instance for each test, so
 * every test gets a freshly set-up activity from the field initializers. settle() moves the clock
 * forward and calls the pager's computeScroll itself, because no frames are drawn here.
 */
package com.garnotor.samfireengine;

import static com.garnotor.samfireengine.HomeTest.resId;
import static com.garnotor.samfireengine.HomeTest.start;
import static com.garnotor.samfireengine.HomeTest.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductTest {

	private final ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class).setup();
	private final ProductActivity products = controller.get();
	private final ViewPager pager = (ViewPager) products.findViewById(R.id.vpProduct);
	private final View arrow = products.findViewById(R.id.vwArrowForward);

	/** Runs what is due in the next second and ends a page scroll, as the frames drawn then would. */
	private void idle() {
		settle(pager);
	}

	/**
	 * Shared with other tests. It moves the clock forward by one second, so that a smooth scroll
	 * and the posted page images have run. It then calls computeScroll, which drawing would
	 * normally call, so that the pager finishes on its target page.
	 */
	static void settle(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
	}

	/** The image that page i of the pager shows. */
	static int pageImage(ViewPager pager, int i) {
		// Fails with a ClassCastException if the pager's adapter or item has a different type.
		return resId(((FragmentDrawableBorderless) ((MyPagerAdapter) pager.getAdapter()).getItem(i)).MyImageView.getDrawable());
	}

	/** A single tap on the pager at a point of the 800x480 design (the frame is 1280x768 here). */
	private void tapAtDesign(float x, float y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Down and up share downTime 0 and are 50 ms apart, which is short enough to count as
			// a single tap. Coordinates are scaled by 1280/800 = 1.6.
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, x * 1.6f, y * 1.6f, 0));
		}
		idle();
	}

	/**
	 * Also used by OnlineTest for screens that close with RESULT_OK.
	 */
	static void assertFinishedOk(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void threePagesInOrderWithTheForwardArrowOnTheFirst() {
		idle();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.product_desc_800, pageImage(pager, 0));
		assertEquals(R.drawable.lt_all, pageImage(pager, 1));
		pager.setCurrentItem(2);
		idle();
		assertEquals(R.drawable.rec_age, pageImage(pager, 2));
		assertTrue(((AnimationDrawable) arrow.getBackground()).isRunning());
		assertEquals(View.INVISIBLE, arrow.getVisibility());

		pager.setCurrentItem(0);
		idle();
		assertEquals(View.VISIBLE, arrow.getVisibility());

		// a page chosen while the pager is not settling shows on resume
		pager.setCurrentItem(1, false);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		controller.pause().resume();
		assertEquals(View.INVISIBLE, arrow.getVisibility());

		products.btnBack.performClick();
		assertFinishedOk(products);
	}

	@Test
	public void aPagePassedBeforeItIsShownIsDroppedQuietly() {
		idle();
		// page 2 is made and its image posted, then dropped before that runs
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		idle();
		assertEquals(R.drawable.product_desc_800, pageImage(pager, 0));
	}

	@Test
	public void tapOnTheLineUpOpensTheProductOfItsCell() {
		pager.setCurrentItem(1, false);
		idle();
		// On the line-up page, taps map to cells numbered 1 to 9. (450, 50) gives 1, (600, 200)
		// gives 5, and (779, 404) gives 9.
		tapAtDesign(600, 200);
		// peek leaves the intent queued, so startedForResult still finds it.
		Intent info = shadowOf(products).peekNextStartedActivityForResult().intent;
		assertEquals(LtInfoActivity.class.getName(), startedForResult(products));
		// This line reads the extra key from a string resource, while later lines use the literal
		// key. Both must name the same key.
		assertEquals(5, info.getIntExtra(products.getString(R.string.activity_extras_lt_idx), -1));

		tapAtDesign(450, 50);
		assertEquals(1, shadowOf(products).getNextStartedActivityForResult().intent.getIntExtra("activity_extras_lt_idx", -1));
		tapAtDesign(779, 404);
		assertEquals(9, shadowOf(products).getNextStartedActivityForResult().intent.getIntExtra("activity_extras_lt_idx", -1));

		// beside the columns, above the rows, and on a column's upper bound of 780
		tapAtDesign(300, 200);
		tapAtDesign(600, 20);
		tapAtDesign(780, 200);
		// The gets above emptied the queue, so null proves that none of the three taps started
		// anything.
		assertNull(shadowOf(products).getNextStartedActivityForResult());
	}

	@Test
	public void tapOnTheAgePageOpensTheWarning() {
		pager.setCurrentItem(2, false);
		idle();
		tapAtDesign(100, 100);
		assertEquals(RecWarningActivity.class.getName(), startedForResult(products));
	}

	private static LtInfoActivity info(int index) {
		return start(LtInfoActivity.class, new Intent().putExtra("activity_extras_lt_idx", index));
	}

	@Test
	public void productInfoShowsItsImageAndATapCloses() {
		for (int index = 1; index <= 9; index++) {
			LtInfoActivity info = info(index);
			View popup = info.findViewById(R.id.ltViewPopup);
			// This expects product_4_1 to product_4_9 to have consecutive resource ids in that
			// order. For example, index 3 expects product_4_1 + 2.
			assertEquals(R.drawable.product_4_1 + index - 1, resId(popup.getBackground()));
			popup.performClick();
			assertFinishedOk(info);
		}
	}

	@Test
	public void productInfoOutsideOneToNineShowsNothingAndTakesNoTap() {
		// 0 and 10 lie just outside 1 to 9. There the popup has no image, and a tap leaves the
		// activity open.
		for (int index : new int[] {0, 10}) {
			LtInfoActivity info = info(index);
			View popup = info.findViewById(R.id.ltViewPopup);
			assertNull(popup.getBackground());
			popup.performClick();
			assertFalse(info.isFinishing());
		}
	}

	@Test
	public void tapOnTheWarningPopupCloses() {
		RecWarningActivity warning = start(RecWarningActivity.class, new Intent());
		warning.recWarningPopup.performClick();
		assertFinishedOk(warning);
	}
}
