/*
 * Tests the home screen's images, sizes and buttons, and the menu of each screen, with Robolectric
 * on the same fixed 1280×800 dp mdpi device. It also holds resId, start and startedForResult,
 * which other test classes import statically. Home is started through Launch.launch and cast to
 * MainActivity.
 */
package com.garnotor.samfireengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeTest {

	static int resId(Drawable drawable) {
		// Reads, through the Robolectric shadow, the resource id the drawable was created from;
		// tests compare this with R.drawable values.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start and resume; idle then runs what it posted
		// during that, so posted images are in place.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen that the activity started last, for a result with request code 0. */
	static String startedForResult(Activity activity) {
		// Takes the oldest start for result not yet read; the request code must be 0.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		return started.intent.getComponent().getClassName();
	}

	private MainActivity startHome() throws ClassNotFoundException {
		// Fails with ClassCastException if the launched activity is not MainActivity.
		return (MainActivity) Launch.launch();
	}

	@Test
	public void startShowsImagesAndSizesTheFrameByTheDesign() throws ClassNotFoundException {
		MainActivity home = startHome();

		assertEquals(R.drawable.mainbg_800, resId(((ImageView) home.findViewById(R.id.imageView1)).getDrawable()));
		assertEquals(R.drawable.btn_intro, resId(home.btnIntro.getDrawable()));
		assertEquals(R.drawable.btn_product, resId(home.btnProducts.getDrawable()));
		assertEquals(R.drawable.btn_guildelines, resId(home.btnGuideLines.getDrawable()));
		assertEquals(R.drawable.btn_activities, resId(home.btnActivities.getDrawable()));

		View frame = home.findViewById(R.id.frameLayoutMain);
		// At mdpi the frame spans the full 1280-pixel width.
		assertEquals(1280, frame.getLayoutParams().width);
		assertEquals(768, frame.getLayoutParams().height);
		assertEquals(16, home.findViewById(R.id.linearLayoutDummyMain).getLayoutParams().height);
		assertEquals(259, home.btnIntro.getLayoutParams().width);
		assertEquals(259, home.btnActivities.getLayoutParams().width);
		assertEquals(32, home.ImageView02.getLayoutParams().width);
		assertEquals(32 + 660, home.ImageView04.getLayoutParams().width);
		assertEquals(32 + 900, home.ImageView91.getLayoutParams().width);
	}

	@Test
	public void buttonsOpenTheirScreens() throws ClassNotFoundException {
		MainActivity home = startHome();

		home.btnIntro.performClick();
		assertEquals(IntroActivity.class.getName(), startedForResult(home));
		home.btnProducts.performClick();
		assertEquals(ProductActivity.class.getName(), startedForResult(home));
		home.btnGuideLines.performClick();
		assertEquals(GuidelineSwitchActivity.class.getName(), startedForResult(home));
		// Clears the queue because the next button starts its screen with startActivity, read
		// through getNextStartedActivity.
		shadowOf(home).clearNextStartedActivities();

		home.btnActivities.performClick();
		Intent warning = shadowOf(home).getNextStartedActivity();
		assertEquals(DataWarningActivity.class.getName(), warning.getComponent().getClassName());
		// The warning screen gets the caller's name under the activity_caller key.
		assertEquals("OpenGarnotorActivitiesActivity", warning.getStringExtra(home.getString(R.string.activity_caller)));

		home.btnGarnotor.performClick();
		// The last button opens a browser with an ACTION_VIEW intent.
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.toymaker.example", browser.getDataString());
	}

	@Test
	public void everyScreenMenuHoldsSettings() {
		Class<?>[] screens = {IntroActivity.class, ProductActivity.class, LtInfoActivity.class, RecWarningActivity.class,
				GuidelineSwitchActivity.class, GuidelineStage1Activity.class, GuidelineStage2Activity.class,
				GuidelineStage3Activity.class};
		for (Class<?> screen : screens) {
			// Every screen gets the same intent, holding index 1 under the activity_extras_lt_idx
			// key.
			Intent intent = new Intent().putExtra("activity_extras_lt_idx", 1);
			Activity activity = start(screen.asSubclass(Activity.class), intent);
			Menu menu = new RoboMenu(activity);
			// The menu is inflated into a RoboMenu; the assertion message names the screen whose
			// menu lacks Settings.
			activity.onCreateOptionsMenu(menu);
			assertEquals(screen.getSimpleName(), "Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
		}
	}
}
