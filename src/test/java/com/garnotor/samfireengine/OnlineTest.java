/*
 * Tests the two screens that go beyond the device: the data warning and the activities screen. The
 * data warning turns touches in fixed regions into either "continue", which opens the screen named
 * by the "activity_caller" extra, or "close". The activities screen fetches two widths over HTTP
 * and sizes and loads two web views from them. Each test that needs an answer starts its own
 * loopback server on port 80 and stops it in finally, so the next test can bind the port again.
 */
package com.garnotor.samfireengine;

import static com.garnotor.samfireengine.HomeTest.resId;
import static com.garnotor.samfireengine.HomeTest.start;
import static com.garnotor.samfireengine.ProductTest.assertFinishedOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilor.youtube.OpenYouTubePlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import acme.ParentsServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OnlineTest {

	private static final String SITE = "http://parents.acme.example";

	/**
	 * The caller name chosen here decides which screen a continue touch opens.
	 */
	private static DataWarningActivity warning(String caller) {
		return start(DataWarningActivity.class, new Intent().putExtra("activity_caller", caller));
	}

	/** A touch on the warning at a point of the 800x480 design (the image is 1280x768 here). */
	private static void touchAtDesign(DataWarningActivity warning, float x, float y) {
		// The design is scaled by 1.6 in both directions: 800 to 1280 and 480 to 768. For example,
		// (500, 300) becomes (800, 480). Only ACTION_DOWN is sent, and the tests show that the
		// warning acts on it alone.
		warning.imgWarning.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * 1.6f, y * 1.6f, 0));
	}

	@Test
	public void continueOnTheWarningOpensTheCallersScreen() {
		DataWarningActivity warning = warning("OpenGarnotorActivitiesActivity");
		assertEquals(R.drawable.activity_warning_800, resId(warning.imgWarning.getBackground()));
		touchAtDesign(warning, 500, 300);
		assertEquals(OpenGarnotorActivitiesActivity.class.getName(),
				shadowOf(warning).getNextStartedActivity().getComponent().getClassName());
		assertTrue(warning.isFinishing());

		warning = warning("OpenYouTubePlayerActivity");
		touchAtDesign(warning, 432, 282);
		Intent video = shadowOf(warning).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ytv://eB8b_d_HRoM", video.getDataString());
		assertTrue(warning.isFinishing());
		// the player stand-in, started as the warning starts it
		OpenYouTubePlayerActivity player = start(OpenYouTubePlayerActivity.class, video);
		// The player's only view is a TextView holding the URI's authority, so the id comes
		// through unchanged.
		TextView shown = (TextView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("eB8b_d_HRoM", shown.getText().toString());

		// An unknown caller still finishes the warning but starts nothing.
		warning = warning("SomeOtherActivity");
		touchAtDesign(warning, 562, 306);
		assertNull(shadowOf(warning).getNextStartedActivity());
		assertTrue(warning.isFinishing());
	}

	@Test
	public void theXOnTheWarningClosesItAndElsewhereNothingHappens() {
		DataWarningActivity warning = warning("OpenGarnotorActivitiesActivity");
		// Neither this point nor the next lies in the continue region or on the X, so the warning
		// stays open.
		touchAtDesign(warning, 420, 290);
		touchAtDesign(warning, 580, 190);
		assertFalse(warning.isFinishing());
		touchAtDesign(warning, 580, 170);
		assertTrue(warning.isFinishing());
		assertNull(shadowOf(warning).getNextStartedActivity());
	}

	/** Starts the activities screen and waits until it has its answer from the server. */
	private static OpenGarnotorActivitiesActivity activities() throws InterruptedException {
		OpenGarnotorActivitiesActivity activities = Robolectric.buildActivity(OpenGarnotorActivitiesActivity.class).setup().get();
		// The answer comes back on another thread, so this polls up to 200 times at 25 ms, about 5
		// seconds. It stops when webView1 has been attached to a parent, which is the success
		// path, or when the activity is finishing, which is the failure path. Each pass idles the
		// looper so that the posted result can run.
		for (int i = 0; i < 200 && activities.webView1.getParent() == null && !activities.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activities;
	}

	private static float weight(WebView pane) {
		return ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight;
	}

	@Test
	public void activitiesShowTwoPanesSizedAndFilledByTheServer() throws Exception {
		HttpServer server = ParentsServer.start(80);
		try {
			OpenGarnotorActivitiesActivity activities = activities();
			// the pages are 300 and 500 wide
			assertEquals(37.5f, weight(activities.webView1), 0.001f);
			assertEquals(62.5f, weight(activities.webView2), 0.001f);
			assertEquals(SITE + "/activities/?lang=en", shadowOf(activities.webView1).getLastLoadedUrl());
			assertEquals(SITE + "/activities/?catg=coloring", shadowOf(activities.webView2).getLastLoadedUrl());

			// a link followed in the left pane opens in the right one
			String link;
			// The left page is read directly to find its first href. The href is a site-relative
			// path, so the base URL is put in front of it.
			try (InputStream page = new URL(SITE + "/activities/?lang=en").openStream()) {
				Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
				assertTrue(href.find());
				link = SITE + href.group(1);
			}
			// Clearing the right pane first means the URL checked below can only come from the
			// left pane's client.
			activities.webView2.loadUrl("about:blank");
			// Returning true shows that the left pane does not load the link itself.
			assertTrue(shadowOf(activities.webView1).getWebViewClient().shouldOverrideUrlLoading(activities.webView1, link));
			assertEquals(link, shadowOf(activities.webView2).getLastLoadedUrl());

			activities.btnActivityUI2.performClick();
			assertNull(activities.LinearLayout4.getParent());
			activities.btnBack.performClick();
			// Back closes the screen with RESULT_OK.
			assertFinishedOk(activities);
		} finally {
			server.stop(0);
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-port-mdpi")
	public void activitiesOnANarrowScreenFitItsWidthAndCentreTheFrame() throws Exception {
		HttpServer server = ParentsServer.start(80);
		try {
			OpenGarnotorActivitiesActivity activities = activities();
			// One more idle lets the layout pass run, so that heights and tops are no longer zero.
			shadowOf(Looper.getMainLooper()).idle();
			// the 800x480 design at 320 wide is 192 of the screen's 470 high, with 139 above and below
			float content = ((View) activities.frameLayout0.getParent()).getHeight();
			assertEquals(content * 192 / 470, activities.frameLayout0.getHeight(), 1);
			assertEquals(content * 139 / 470, activities.frameLayout0.getTop(), 1);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void activitiesWithoutAnAnswerOfTwoWidthsWarnTwiceAndClose() throws Exception {
		// the server down
		assertTrue(activities().isFinishing());
		// Nothing listens on port 80 at this point, so the connection fails and two toasts appear.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Problem starting Acme Activity. Please check your network data connection and re-try.",
				ShadowToast.getTextOfLatestToast());

		// This server answers every path with a single width, where the screen needs two separated
		// by a comma.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			byte[] oneWidth = "300".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, oneWidth.length);
			exchange.getResponseBody().write(oneWidth);
			exchange.close();
		});
		server.start();
		try {
			assertTrue(activities().isFinishing());
			// The toast count carries over within the test, so 2 + 2 = 4.
			assertEquals(4, ShadowToast.shownToastCount());
		} finally {
			server.stop(0);
		}
	}
}
