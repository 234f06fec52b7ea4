/*
 * Tests the guideline screens with Robolectric on a fixed 1280×800 dp landscape mdpi device: the
 * intro, the stage menu and the three stages, each a ViewPager fed by MyPagerAdapter. pages reads
 * every page's fragment arguments from the adapter, not from views, so it covers pages the pager
 * has not built yet. The page tests mix paused looper time with real sleeps, since AnimThread
 * starts animations from its own thread. Helpers come from HomeTest and ProductTest.
 */
package com.garnotor.samfireengine;

import static com.garnotor.samfireengine.HomeTest.resId;
import static com.garnotor.samfireengine.HomeTest.start;
import static com.garnotor.samfireengine.HomeTest.startedForResult;
import static com.garnotor.samfireengine.ProductTest.assertFinishedOk;
import static com.garnotor.samfireengine.ProductTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * At mdpi one dp is one pixel, so the sizes checked below are exact pixel counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GuideTest {

	@Test
	public void introShowsItsImagesAndBackCloses() {
		IntroActivity intro = start(IntroActivity.class, new Intent());
		assertEquals(R.drawable.intro_bg_800, resId(intro.imgBackground.getDrawable()));
		assertEquals(R.drawable.intro_800, resId(intro.imgIntro.getDrawable()));
		// Lets the next layout pass run, so the image has its size when it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next layout pass
		// Three quarters of the 1280-pixel width: 960.
		assertEquals(1280 * 6 / 8, intro.imgIntro.getHeight());
		assertEquals(R.drawable.btn_back, resId(intro.btnBack.getDrawable()));
		intro.btnBack.performClick();
		assertFinishedOk(intro);
	}

	@Test
	public void guidelinesMenuOpensEachStageAndBackCloses() {
		GuidelineSwitchActivity menu = start(GuidelineSwitchActivity.class, new Intent());
		assertEquals(768, menu.findViewById(R.id.frameLayoutGuideLineSwitch).getLayoutParams().height);
		assertEquals(16, menu.findViewById(R.id.linearLayoutDummyGuidelineSwitch).getLayoutParams().height);

		// Each click starts its stage for result with request code 0; startedForResult takes the
		// oldest such start, so each click is checked straight after it.
		menu.btnStage1.performClick();
		assertEquals(GuidelineStage1Activity.class.getName(), startedForResult(menu));
		menu.btnStage2.performClick();
		assertEquals(GuidelineStage2Activity.class.getName(), startedForResult(menu));
		menu.btnStage3.performClick();
		assertEquals(GuidelineStage3Activity.class.getName(), startedForResult(menu));
		menu.btnBack.performClick();
		assertFinishedOk(menu);
	}

	/**
	 * Each page as "the act image" or "anim:the animation", in pager order; the forward arrow runs
	 * and Back closes the stage.
	 */
	private static String pages(FragmentActivity stage, int pager, int border) {
		MyPagerAdapter adapter = (MyPagerAdapter) ((ViewPager) stage.findViewById(pager)).getAdapter();
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getItem hands back the fragment from the screen's list, whether or not the pager has
			// built its view.
			Fragment page = adapter.getItem(i);
			// Every page of a stage must carry that stage's border.
			assertEquals(border, page.getArguments().getInt(stage.getString(R.string.fragment_border_drawable)));
			int act = page.getArguments().getInt(stage.getString(R.string.fragment_act_drawable));
			// An animation page reads, for example, "anim:act_1_1_1_animation"; the resource id
			// becomes its entry name.
			pages.append(page instanceof FragmentAnimDrawable ? " anim:" : " ").append(stage.getResources().getResourceEntryName(act));
		}
		assertTrue(((AnimationDrawable) stage.findViewById(R.id.vwArrowForward).getBackground()).isRunning());
		stage.findViewById(R.id.btnBack).performClick();
		assertFinishedOk(stage);
		// trim drops the space put before the first entry.
		return pages.toString().trim();
	}

	@Test
	public void stagesHoldTheirPagesInOrderAndBackCloses() {
		assertEquals("front_stage1 act_1_1 anim:act_1_1_1_animation anim:act_1_1_2_animation act_1_2 act_1_2_1_1 act_1_2_2_1"
				+ " act_1_3 anim:act_1_3_1_animation act_1_4 anim:act_1_4_1_animation act_1_5 anim:act_1_5_1_animation",
				pages(start(GuidelineStage1Activity.class, new Intent()), R.id.vpStage1, R.drawable.border_stage1));
		assertEquals("front_stage2 act_2_1 act_2_1_1_1 act_2_2 act_2_2_1_1 act_2_3 act_2_3_1_1 act_2_4 anim:act_2_4_1_animation"
				+ " act_2_5 act_2_5_1_1",
				pages(start(GuidelineStage2Activity.class, new Intent()), R.id.vpStage2, R.drawable.border_stage2));
		assertEquals("front_stage3 act_3_1 act_3_1_1_1 act_3_1_2_1 act_3_1_3_1 act_3_1_4_1 act_3_1_5_1 act_3_1_6_1 act_3_1_7_1"
				+ " act_3_1_8_1 act_3_1_9_1 act_3_2 anim:act_3_2_1_animation act_3_2_2_1 act_3_2_3_1 act_3_3 act_3_3_1_1"
				+ " act_3_3_2_1 act_3_3_3_1 act_3_3_4_1 act_3_3_5_1 act_3_3_6_1 act_3_4 act_3_4_1_1",
				pages(start(GuidelineStage3Activity.class, new Intent()), R.id.vpStage3, R.drawable.border_stage3));
	}

	/** The act image and the border of a page of fragment_simple. */
	private static ImageView[] images(Fragment page) {
		// The frame is the root's child 0; its child 0 holds the act image and its child 1 holds
		// the border.
		ViewGroup frame = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
		return new ImageView[] {(ImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0),
				(ImageView) ((ViewGroup) frame.getChildAt(1)).getChildAt(0)};
	}

	@Test
	public void stagePagesShowTheirImagesAndAnimationsAndReleaseThemWhenDropped() throws InterruptedException {
		GuidelineStage1Activity stage = start(GuidelineStage1Activity.class, new Intent());
		ViewPager pager = (ViewPager) stage.findViewById(R.id.vpStage1);
		MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
		View arrow = stage.findViewById(R.id.vwArrowForward);
		assertTrue(((AnimationDrawable) arrow.getBackground()).isRunning());
		assertEquals(View.VISIBLE, arrow.getVisibility());

		ImageView[] front = images(adapter.getItem(0));
		assertEquals(R.drawable.front_stage1, resId(front[0].getDrawable()));
		assertEquals(R.drawable.border_stage1, resId(front[1].getDrawable()));

		// Page 2 is an animation page, and the arrow is hidden there.
		pager.setCurrentItem(2);
		settle(pager);
		assertEquals(View.INVISIBLE, arrow.getVisibility());
		ImageView[] animated = images(adapter.getItem(2));
		AnimationDrawable animation = (AnimationDrawable) animated[0].getDrawable();
		assertEquals(R.drawable.border_stage1, resId(animated[1].getDrawable()));
		// AnimThread starts the animation from its own thread, 100 ms on
		for (int i = 0; i < 50 && !animation.isRunning(); i++) {
			Thread.sleep(20);
		}
		assertTrue(animation.isRunning());
		// In looper time the animation shows frame 1 after 300 ms and frame 0 again after 600.
		assertSame(animation.getFrame(0), animation.getCurrent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertSame(animation.getFrame(1), animation.getCurrent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertSame(animation.getFrame(0), animation.getCurrent());

		// Page 6 is far from pages 0 and 2, so the pager drops both: page 2's view is gone, its
		// animation stops, and both its images and the front image are cleared.
		pager.setCurrentItem(6);
		settle(pager);
		assertNull(adapter.getItem(2).getView());
		assertFalse(animation.isRunning());
		assertNull(animated[0].getDrawable());
		assertNull(animated[1].getDrawable());
		assertNull(front[0].getDrawable());
		assertEquals(R.drawable.act_1_2_2_1, resId(images(adapter.getItem(6))[0].getDrawable()));
	}

	@Test
	public void stagePagesPassedBeforeTheyAreShownAreDroppedQuietly() throws InterruptedException {
		// AnimThread may add to this list while the test thread reads it, so a copy-on-write list
		// is used.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		// Catches exceptions from threads with no handler of their own, such as an AnimThread that
		// fails after its page is gone.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			GuidelineStage1Activity stage = start(GuidelineStage1Activity.class, new Intent());
			ViewPager pager = (ViewPager) stage.findViewById(R.id.vpStage1);
			MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
			// pages 2 and 3 are made, their images posted and page 2's AnimThread asleep, then dropped;
			// the thread wakes at once, so this is done more than once
			for (int i = 0; i < 10; i++) {
				pager.setCurrentItem(2, false);
				// Jumping without smooth scrolling makes and drops the pages in between.
				pager.setCurrentItem(6, false);
				settle(pager);
			}
			// Real time for any AnimThread still asleep to wake and run before the check.
			Thread.sleep(300);
			assertEquals(List.of(), thrown);
			assertEquals(R.drawable.act_1_2_2_1, resId(images(adapter.getItem(6))[0].getDrawable()));
		} finally {
			// Cleared in finally so later tests do not keep this handler.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
