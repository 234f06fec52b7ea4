/*
 * Tests the app's page fragments and the GIF view under Robolectric. Each test hosts a fragment in
 * a plain FragmentActivity through add or show, drives it with clicks and with main-looper time
 * from advance, and checks images by the resource they were made from (resId). Argument bundles
 * come from answerArgs and gifArgs, whose keys are read from string resources, so they hold the
 * same keys the fragments look up. GIF timing is counted in 1 ms steps of the paused main looper.
 * Animations started from another thread are waited for with real sleeps instead.
 */
package com.garnotor.samfireengine;

import static com.garnotor.samfireengine.HomeTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnotor.anim.gif.GifDecoderView;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

	/**
	 * Id given to the container that add makes, so the fragment transaction can find it.
	 */
	private static final int CONTAINER = 1;
	/**
	 * setup runs the activity through its start-up, so fragments added later reach their view
	 * state as soon as their transaction executes.
	 */
	private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	/**
	 * Keys are string resources, so the bundle gets the resource's text, the same text the
	 * fragments read their arguments by.
	 */
	private static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Robolectric's paused main looper runs every task due within the span, including ones posted
	 * with a delay; advance(0) runs only what is already due.
	 */
	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hosts the fragment as the app's screens do: instantiated by name with its arguments. */
	private <T extends Fragment> T add(Class<T> type, Bundle args) {
		// Each call makes a fresh container and setContentView replaces the previous one, so only
		// the newest fragment's view is on screen.
		FrameLayout container = new FrameLayout(host);
		container.setId(CONTAINER);
		host.setContentView(container);
		Fragment fragment = Fragment.instantiate(host, type.getName(), args);
		host.getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commit();
		// Makes the commit take effect before returning, so the fragment has built its view when
		// add returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return type.cast(fragment);
	}

	/** Adds the fragment and runs what its view posted. */
	private <T extends Fragment> T show(Class<T> type, Bundle args) {
		T fragment = add(type, args);
		// Runs what the fragment's view posted while it was created, such as the images it sets.
		advance(0);
		return fragment;
	}

	private void drop(Fragment fragment) {
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		// Executing at once means the fragment's view is torn down before drop returns, so checks
		// that follow see the released state.
		host.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Builds the arguments of a fragment_answer page: question image and mode, answer image and
	 * mode, the answer button's image and value, and the border. Modes go in as the text of their
	 * string resources.
	 */
	private static Bundle answerArgs(int question, int questionMode, int answer, int answerMode) {
		Bundle args = new Bundle();
		args.putInt(key(R.string.fragment_act_layout), R.layout.fragment_answer);
		args.putInt(key(R.string.fragment_act_drawable), question);
		args.putString(key(R.string.fragment_act_drawable_mode), key(questionMode));
		args.putInt(key(R.string.fragment_act_ans_drawable), answer);
		args.putString(key(R.string.fragment_act_ans_drawable_mode), key(answerMode));
		args.putInt(key(R.string.fragment_act_ans_btn_drawable), R.drawable.btn_answer);
		args.putString(key(R.string.fragment_act_ans_btn_drawable_val), key(R.string.fragment_act_ans_btn_drawable_val_answer));
		args.putInt(key(R.string.fragment_border_drawable), R.drawable.border_stage1);
		// With this on, the page ignores any weights passed in; weightsWith shows it gets 70, 25,
		// 5, 75, 20 and 5.
		args.putBoolean(key(R.string.fragment_act_layout_use_default), true);
		return args;
	}

	/** AnimThread starts an animation from its own thread, 100 ms on. */
	private static void assertRunsSoon(Drawable drawable) throws InterruptedException {
		AnimationDrawable animation = (AnimationDrawable) drawable;
		// Polls for at most 50 × 20 ms, about one second of real time, because the start happens
		// on another thread, not on the looper.
		for (int i = 0; i < 50 && !animation.isRunning(); i++) {
			Thread.sleep(20);
		}
		assertTrue(animation.isRunning());
	}

	@Test
	public void answerButtonTurnsASimpleQuestionIntoAnAnimatedAnswerAndBack() throws InterruptedException {
		FragmentAnsDrawable page = show(FragmentAnsDrawable.class, answerArgs(R.drawable.act_1_1,
				R.string.fragment_act_drawable_mode_simple, R.drawable.act_1_1_1_animation, R.string.fragment_act_drawable_mode_anim));
		// Child 0 holds the act image and child 1 the border, as the next two checks show.
		ImageView shown = (ImageView) page.oFrameLayout.getChildAt(0);
		assertEquals(R.drawable.act_1_1, resId(shown.getDrawable()));
		assertEquals(R.drawable.border_stage1, resId(((ImageView) page.oFrameLayout.getChildAt(1)).getDrawable()));
		assertEquals(R.drawable.btn_answer, resId(page.btnAnswer.getDrawable()));

		page.btnAnswer.performClick();
		// Runs whatever the click posted before the images are read.
		advance(0);
		assertEquals(R.drawable.act_1_1_1_animation, resId(shown.getDrawable()));
		assertRunsSoon(shown.getDrawable());
		assertEquals(R.drawable.btn_question, resId(page.btnAnswer.getDrawable()));

		// A second click goes back to the question image and the answer button.
		page.btnAnswer.performClick();
		advance(0);
		assertEquals(R.drawable.act_1_1, resId(shown.getDrawable()));
		assertEquals(R.drawable.btn_answer, resId(page.btnAnswer.getDrawable()));

		page.btnAnswer.performClick();
		// Calling the toggle straight after a click, before the looper runs, must leave the
		// question and the answer button showing.
		page.toggleAnswerToQuestionIntf();
		advance(0);
		assertEquals(R.drawable.act_1_1, resId(shown.getDrawable()));
		assertEquals(R.drawable.btn_answer, resId(page.btnAnswer.getDrawable()));
	}

	@Test
	public void answerButtonTurnsAnAnimatedQuestionIntoASimpleAnswerAndBack() throws InterruptedException {
		// The reverse case: the question is the animation, and it must start again each time the
		// page toggles back to it.
		FragmentAnsDrawable page = show(FragmentAnsDrawable.class, answerArgs(R.drawable.act_1_4_1_animation,
				R.string.fragment_act_drawable_mode_anim, R.drawable.act_1_4, R.string.fragment_act_drawable_mode_simple));
		ImageView shown = (ImageView) page.oFrameLayout.getChildAt(0);
		assertEquals(R.drawable.act_1_4_1_animation, resId(shown.getDrawable()));
		assertRunsSoon(shown.getDrawable());

		page.btnAnswer.performClick();
		advance(0);
		assertEquals(R.drawable.act_1_4, resId(shown.getDrawable()));
		assertEquals(R.drawable.btn_question, resId(page.btnAnswer.getDrawable()));

		page.btnAnswer.performClick();
		advance(0);
		assertEquals(R.drawable.act_1_4_1_animation, resId(shown.getDrawable()));
		assertRunsSoon(shown.getDrawable());
		assertEquals(R.drawable.btn_answer, resId(page.btnAnswer.getDrawable()));
	}

	private static float weight(View view) {
		// Throws ClassCastException, and so fails the test, if the view's parent is not a
		// LinearLayout.
		return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
	}

	/** The weights of left, column, right, top, button and bottom. */
	private String weightsWith(boolean useDefault, float left) {
		Bundle args = answerArgs(R.drawable.act_1_1, R.string.fragment_act_drawable_mode_simple, R.drawable.act_1_2,
				R.string.fragment_act_drawable_mode_simple);
		args.putBoolean(key(R.string.fragment_act_layout_use_default), useDefault);
		args.putFloat(key(R.string.fragment_act_layout_padding_left), left);
		args.putFloat(key(R.string.fragment_act_layout_linear_vertical), 2);
		args.putFloat(key(R.string.fragment_act_layout_padding_right), 3);
		args.putFloat(key(R.string.fragment_act_layout_padding_top), 4);
		args.putFloat(key(R.string.fragment_act_layout_weight_btnanswer), 5);
		// 0 counts as a set weight: the first case below gives 0.0 for the bottom.
		args.putFloat(key(R.string.fragment_act_layout_padding_bottom), 0);
		FragmentAnsDrawable page = show(FragmentAnsDrawable.class, args);
		return weight(page.imgInvisibleLeft) + " " + weight(page.oVerticalLinearLayout) + " " + weight(page.imgInvisibleRight)
				+ " " + weight(page.imgInvisibleTop) + " " + weight(page.btnAnswer) + " " + weight(page.imgInvisibleBottom);
	}

	@Test
	public void answerLayoutTakesTheGivenWeightsOnlyWhenAllAreSetAndDefaultIsOff() {
		// Left 1 keeps all six given weights. Left -1 counts as unset and gives the defaults for
		// all six, so one unset value discards the other five. Default on gives the defaults even
		// when all are set.
		assertEquals("1.0 2.0 3.0 4.0 5.0 0.0", weightsWith(false, 1));
		assertEquals("70.0 25.0 5.0 75.0 20.0 5.0", weightsWith(false, -1));
		assertEquals("70.0 25.0 5.0 75.0 20.0 5.0", weightsWith(true, 1));
	}

	private static int pixel(GifDecoderView gif) {
		// GifDecoderView shows frames through setImageBitmap, so its drawable is a BitmapDrawable;
		// pixel (1,1) stands for the whole frame.
		return ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** How long it takes, in steps of 1 ms, until the GIF shows the colour. */
	private static int millisUntil(int colour, GifDecoderView gif) {
		int millis = 0;
		// Stops at 1000 steps, so a colour that never appears returns 1000 and fails the exact
		// checks below.
		while (pixel(gif) != colour && millis < 1000) {
			advance(1);
			millis++;
		}
		return millis;
	}

	/**
	 * Arguments of a fragment_gif_anim page. A null asset leaves the asset key holding null, which
	 * the missing-argument test relies on.
	 */
	private static Bundle gifArgs(String asset) {
		Bundle args = new Bundle();
		args.putInt(key(R.string.fragment_act_layout), R.layout.fragment_gif_anim);
		args.putString(key(R.string.fragment_act_gif_asset), asset);
		args.putInt(key(R.string.fragment_border_drawable), R.drawable.border_stage2);
		return args;
	}

	@Test
	public void gifPlaysItsFramesInTurnEachForItsDelayUntilTheViewGoes() {
		// three_frames.gif: red for 100 ms, green for 200 ms, blue for 300 ms
		FragmentAnimGifDrawable page = show(FragmentAnimGifDrawable.class, gifArgs("three_frames.gif"));
		// The root's child 0 is the frame; the border is the single child of the frame's child 1.
		ViewGroup frame = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
		ImageView border = (ImageView) ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
		assertEquals(R.drawable.border_stage2, resId(border.getDrawable()));
		GifDecoderView gif = page.MyImageView;
		// The first frame is on screen as soon as show returns.
		assertEquals(Color.RED, pixel(gif));
		// Lines the count up with a frame change; how long red has left is not known here, so the
		// result is not checked.
		millisUntil(Color.GREEN, gif);
		// Green was set at step 0 and its 200 ms delay ends at step 200, when blue appears. The
		// next two counts follow the same way, wrapping from blue back to red.
		assertEquals(200, millisUntil(Color.BLUE, gif));
		assertEquals(300, millisUntil(Color.RED, gif));
		assertEquals(100, millisUntil(Color.GREEN, gif));

		drop(page);
		Drawable last = gif.getDrawable();
		advance(1000);
		// Still the same drawable object after 1000 ms, so no frame change runs once the view is
		// gone.
		assertSame(last, gif.getDrawable());
	}

	@Test
	public void gifDecodingKeepsEveryPixelOfALargerInterlacedImage() throws IOException {
		// 32x32 pixels of 256 colours, with runs: the LZW codes grow past 9 bits and repeat themselves
		byte[] palette = new byte[256 * 3];
		// Fixed seeds make the palette and the pixels the same on every run.
		new Random(7).nextBytes(palette);
		IndexColorModel colours = new IndexColorModel(8, 256, Arrays.copyOfRange(palette, 0, 256),
				Arrays.copyOfRange(palette, 256, 512), Arrays.copyOfRange(palette, 512, 768));
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_INDEXED, colours);
		Random random = new Random(11);
		int index = 0;
		for (int i = 0; i < 32 * 32; i++) {
			// One time in three the previous index is kept, so runs build longer LZW strings that
			// later codes reuse. 256 colours put the clear code at 256 and the first codes at 9
			// bits.
			index = random.nextInt(3) == 0 ? index : random.nextInt(256);
			image.getRaster().setSample(i % 32, i / 32, 0, index);
		}
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", gif);
		// header and screen, colour table, then the image descriptor, whose flags say interlaced
		assertEquals(0x40, gif.toByteArray()[13 + 768 + 9] & 0x40);

		// The view is never attached; startPlayGif decodes synchronously, so the drawable is set
		// when it returns.
		GifDecoderView view = new GifDecoderView(host);
		view.startPlayGif(new ByteArrayInputStream(gif.toByteArray()));
		Bitmap decoded = ((BitmapDrawable) view.getDrawable()).getBitmap();
		for (int i = 0; i < 32 * 32; i++) {
			// getRGB returns opaque ARGB and the decoder writes opaque colours, so exact equality
			// checks each pixel's value and row position, interlace order included.
			assertEquals("pixel " + i, image.getRGB(i % 32, i / 32), decoded.getPixel(i % 32, i / 32));
		}
	}

	@Test
	public void aMissingArgumentGivesNoViewAndNothingToRelease() {
		Bundle args = answerArgs(R.drawable.act_1_1, R.string.fragment_act_drawable_mode_simple, R.drawable.act_1_2,
				R.string.fragment_act_drawable_mode_simple);
		// With the answer mode gone, the answer page must build no view.
		args.remove(key(R.string.fragment_act_ans_drawable_mode));
		assertNull(show(FragmentAnsDrawable.class, args).getView());
		assertNull(show(FragmentAnimGifDrawable.class, gifArgs(null)).getView());
		// gifArgs names no animation drawable
		FragmentAnimDrawable animation = show(FragmentAnimDrawable.class, gifArgs(null));
		assertNull(animation.getView());
		drop(animation);
	}

	@Test
	public void aFragmentDroppedBeforeItsImagesAreSetIsLeftAlone() {
		Bundle answer = answerArgs(R.drawable.act_1_1, R.string.fragment_act_drawable_mode_simple, R.drawable.act_1_2,
				R.string.fragment_act_drawable_mode_simple);
		// Added without advance, so each fragment is dropped before its posted work runs;
		// advance(0) then runs that work against dropped fragments, and the test passes if nothing
		// throws.
		drop(add(FragmentAnsDrawable.class, answer));
		drop(add(FragmentAnimGifDrawable.class, gifArgs("three_frames.gif")));
		advance(0);
		// a click posts the answer button's new image
		FragmentAnsDrawable page = show(FragmentAnsDrawable.class, answer);
		page.btnAnswer.performClick();
		// Dropped before the posted button image is set.
		drop(page);
		advance(0);
	}
}
