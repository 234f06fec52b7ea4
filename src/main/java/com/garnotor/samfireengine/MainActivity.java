/*
 * Builds the main menu. It loads the background and four button images through View.post
 * runnables, scales an 800 by 480 design frame to the display, and sizes the buttons and spacer
 * image views by the same factor. Scaling runs directly in onCreate, while the images are applied
 * later, when the queued runnables run. Clicks start the intro, products and guidelines screens
 * for a result with request code 0, and start the data warning screen and an external web page
 * without one.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Five buttons; all get this activity as click listener, but btnGarnotor gets no posted
	 * drawable here.
	 */
	ImageButton btnIntro, btnProducts, btnGuideLines, btnActivities, btnGarnotor;
	ImageView imgBackground;
	Resources res;

	/**
	 * Spacer image views around the buttons; onCreate sets each width from the scale factor, and
	 * three of them get an extra fixed share.
	 */
	ImageView ImageView01, ImageView02, ImageView03, ImageView04, ImageView05;
	ImageView ImageView90, ImageView91;

	private FrameLayout frameLayoutMain;
	private LinearLayout linearLayoutDummyMain;
	private LinearLayout linearLayoutRootMain;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(MainActivity.class.toString(), "MainActivity.onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		imgBackground = (ImageView) findViewById(R.id.imageView1);
		btnGuideLines = (ImageButton) findViewById(R.id.btnGuidelines);
		btnIntro = (ImageButton) findViewById(R.id.btnIntro);
		btnProducts = (ImageButton) findViewById(R.id.btnProducts);
		btnActivities = (ImageButton) findViewById(R.id.btnActivities);
		btnGarnotor = (ImageButton) findViewById(R.id.btnGarnotor);

		res = getResources();

		// Each posted runnable looks up its view and the Resources again if the field is null, so
		// it does not rely on the field still being set when it runs.
		imgBackground.post(new Runnable() {
			@Override
			public void run() {
				Log.d(MainActivity.class.toString(),
						"imgBackground.post().run() BEGIN");

				if (imgBackground == null) {
					imgBackground = (ImageView) findViewById(R.id.imageView1);
				}

				if (res == null) {
					res = getResources();
				}

				imgBackground.setImageDrawable(res
						.getDrawable(R.drawable.mainbg_800));

				Log.d(MainActivity.class.toString(),
						"imgBackground.post().run() END");
			}
		});

		btnGuideLines.post(new Runnable() {
			@Override
			public void run() {
				Log.d(MainActivity.class.toString(),
						"btnGuideLines.post().run() BEGIN");

				if (btnGuideLines == null) {
					btnGuideLines = (ImageButton) findViewById(R.id.btnGuidelines);
				}

				if (res == null) {
					res = getResources();
				}

				btnGuideLines.setImageDrawable(res
						.getDrawable(R.drawable.btn_guildelines));

				Log.d(MainActivity.class.toString(),
						"btnGuideLines.post().run() END");
			}
		});

		btnIntro.post(new Runnable() {
			@Override
			public void run() {
				Log.d(MainActivity.class.toString(),
						"btnIntro.post().run() BEGIN");

				if (btnIntro == null) {
					btnIntro = (ImageButton) findViewById(R.id.btnIntro);
				}

				if (res == null) {
					res = getResources();
				}

				btnIntro.setImageDrawable(res.getDrawable(R.drawable.btn_intro));

				Log.d(MainActivity.class.toString(),
						"btnIntro.post().run() END");
			}
		});

		btnProducts.post(new Runnable() {
			@Override
			public void run() {
				Log.d(MainActivity.class.toString(),
						"btnProducts.post().run() BEGIN");

				if (btnProducts == null) {
					btnProducts = (ImageButton) findViewById(R.id.btnProducts);
				}

				if (res == null) {
					res = getResources();
				}

				btnProducts.setImageDrawable(res
						.getDrawable(R.drawable.btn_product));

				Log.d(MainActivity.class.toString(),
						"btnProducts.post().run() END");
			}
		});

		btnActivities.post(new Runnable() {
			@Override
			public void run() {
				Log.d(MainActivity.class.toString(),
						"btnActivities.post().run() BEGIN");

				if (btnActivities == null) {
					btnActivities = (ImageButton) findViewById(R.id.btnActivities);
				}

				if (res == null) {
					res = getResources();
				}

				btnActivities.setImageDrawable(res
						.getDrawable(R.drawable.btn_activities));

				Log.d(MainActivity.class.toString(),
						"btnActivities.post().run() END");
			}
		});

		// Listeners are attached at once, before the queued images appear.
		btnGuideLines.setOnClickListener(this);
		btnIntro.setOnClickListener(this);
		btnProducts.setOnClickListener(this);
		btnActivities.setOnClickListener(this);
		btnGarnotor.setOnClickListener(this);

		// Layout 조정 시작
		ImageView01 = (ImageView) findViewById(R.id.ImageView01);
		ImageView02 = (ImageView) findViewById(R.id.ImageView02);
		ImageView03 = (ImageView) findViewById(R.id.ImageView03);
		ImageView04 = (ImageView) findViewById(R.id.ImageView04);
		ImageView05 = (ImageView) findViewById(R.id.ImageView05);

		ImageView90 = (ImageView) findViewById(R.id.ImageView90);
		ImageView91 = (ImageView) findViewById(R.id.ImageView91);

		// Unlike IntroActivity, the display is measured synchronously in onCreate, so the frame
		// and buttons are sized before the first layout pass.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenwidth = metrics.widthPixels;
		int screenheight = metrics.heightPixels;

		Log.d(GuidelineStage1Activity.class.toString(), "screenheight: "
				+ screenheight);

		frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMain);
		ViewGroup.LayoutParams oLayoutParams = frameLayoutMain
				.getLayoutParams();

		// Same fit rule as the intro screen: the smaller factor keeps the whole 800x480 frame on
		// screen. On 1280x720 the factor is 1.5, giving 1200x720; on 800x600 it is 1.0, giving
		// 800x480.
		float heightFactor = (float) screenheight / 480.0f;
		float widthFactor = (float) screenwidth / 800.0f;

		boolean bChosenWidth;
		float chosenFactor;

		if (widthFactor < heightFactor) {
			bChosenWidth = true;
			chosenFactor = widthFactor;
		} else {
			bChosenWidth = false;
			chosenFactor = heightFactor;
		}

		int newHeight = (int) (480.0f * chosenFactor);
		int newWidth = (int) (800.0f * chosenFactor);

		Log.d(GuidelineStage1Activity.class.toString(), "heightFactor: "
				+ heightFactor);
		Log.d(GuidelineStage1Activity.class.toString(), "newHeight: "
				+ newHeight);
		Log.d(GuidelineStage1Activity.class.toString(), "newWidth: "
				+ newWidth);

		oLayoutParams.width = newWidth;
		oLayoutParams.height = newHeight;

		frameLayoutMain.setLayoutParams(oLayoutParams);

		linearLayoutDummyMain = (LinearLayout) findViewById(R.id.linearLayoutDummyMain);
		oLayoutParams = linearLayoutDummyMain.getLayoutParams();

		linearLayoutRootMain = (LinearLayout) findViewById(R.id.linearLayoutRootMain);

		int delta;
		// The spacer gets half the leftover space on the axis that has room. On 1280x720 that is
		// (1280 - 1200) / 2 = 40 pixels of width, and the root becomes horizontal. On 800x600 it
		// is 60 pixels of height, and the root becomes vertical.
		if (bChosenWidth) {
			delta = (screenheight - newHeight) / 2;
			oLayoutParams.height = delta;

			linearLayoutRootMain.setOrientation(LinearLayout.VERTICAL);
		} else {
			delta = (screenwidth - newWidth) / 2;
			oLayoutParams.width = delta;

			linearLayoutRootMain.setOrientation(LinearLayout.HORIZONTAL);
		}

		linearLayoutDummyMain.setLayoutParams(oLayoutParams);

		int newButtonWidth;
		// Buttons are 162 design pixels wide, truncated after scaling: 162 at factor 1.0, 243 at
		// 1.5. Only the width changes; heights come from the layout.
		newButtonWidth = (int) (162.0f * chosenFactor);

		Log.d(MainActivity.class.toString(), "newButtonWidth: " + newButtonWidth);

		// The same width goes to the four buttons that get posted images; btnGarnotor keeps its
		// layout size.
		ViewGroup.LayoutParams oButtonParams = btnIntro.getLayoutParams();
		oButtonParams.width = newButtonWidth;
		btnIntro.setLayoutParams(oButtonParams);

		oButtonParams = btnProducts.getLayoutParams();
		oButtonParams.width = newButtonWidth;
		btnProducts.setLayoutParams(oButtonParams);

		oButtonParams = btnGuideLines.getLayoutParams();
		oButtonParams.width = newButtonWidth;
		btnGuideLines.setLayoutParams(oButtonParams);

		oButtonParams = btnActivities.getLayoutParams();
		oButtonParams.width = newButtonWidth;
		btnActivities.setLayoutParams(oButtonParams);

		// The base gap is 20 design pixels: 20 at factor 1.0, 30 at 1.5.
		int newGapWidth = (int) (20.0f * chosenFactor);

		Log.d(MainActivity.class.toString(), "newGapWidth: " + newGapWidth);

		ViewGroup.LayoutParams oGapParams = ImageView01.getLayoutParams();
		oGapParams.width = newGapWidth;
		// The extra 412.5 is scaled and truncated on its own, apart from the gap. At factor 1.0
		// the width is 20 + 412 = 432; at 1.5 it is 30 + 618 = 648.
		oGapParams.width += (int) (412.5f * chosenFactor);
		ImageView01.setLayoutParams(oGapParams);

		oGapParams = ImageView02.getLayoutParams();
		// ImageView02, 03, 05 and 90 get only the plain gap, with no extra share.
		oGapParams.width = newGapWidth;
		ImageView02.setLayoutParams(oGapParams);

		oGapParams = ImageView03.getLayoutParams();
		oGapParams.width = newGapWidth;
		ImageView03.setLayoutParams(oGapParams);

		oGapParams = ImageView04.getLayoutParams();
		oGapParams.width = newGapWidth;
		// Same extra as ImageView01, so the two always end up the same width.
		oGapParams.width += (int) (412.5f * chosenFactor);
		ImageView04.setLayoutParams(oGapParams);

		oGapParams = ImageView05.getLayoutParams();
		oGapParams.width = newGapWidth;
		ImageView05.setLayoutParams(oGapParams);

		oGapParams = ImageView90.getLayoutParams();
		oGapParams.width = newGapWidth;
		ImageView90.setLayoutParams(oGapParams);

		oGapParams = ImageView91.getLayoutParams();
		oGapParams.width = newGapWidth;
		// A larger extra of 562.5: the width is 20 + 562 = 582 at factor 1.0 and 30 + 843 = 873 at
		// 1.5.
		oGapParams.width += (int) (562.5f * chosenFactor);
		ImageView91.setLayoutParams(oGapParams);

		Log.d(MainActivity.class.toString(), "MainActivity.onCreate() END");
	}

	@Override
	protected void onPause() {
		// Only logs; nothing is released or saved when the menu is paused.
		super.onPause();

		Log.d(IntroActivity.class.toString(), "MainActivity.onPause() BEGIN");

		Log.d(IntroActivity.class.toString(), "MainActivity.onPause() END");
	}

	@Override
	public void onClick(View v) {
		// Each handled id starts one screen; a view whose id has no case is ignored.
		switch (v.getId()) {
		case R.id.btnIntro:
			Intent myIntent0 = new Intent(this, IntroActivity.class);
			// Request code 0 is shared by the intro, products and guidelines screens, so the code
			// alone does not tell their results apart.
			startActivityForResult(myIntent0, 0);
			break;

		case R.id.btnProducts:
			Intent myIntent1 = new Intent(this, ProductActivity.class);
			startActivityForResult(myIntent1, 0);
			break;

		case R.id.btnGuidelines:
			Intent myIntent2 = new Intent(this, GuidelineSwitchActivity.class);
			startActivityForResult(myIntent2, 0);
			break;

		case R.id.btnActivities:
			// The Activities button opens DataWarningActivity without expecting a result. The
			// receiver is passed the simple class name of OpenGarnotorActivitiesActivity, so
			// renaming that class changes this value.
			Intent myIntent33 = new Intent(this, DataWarningActivity.class);
			myIntent33.putExtra(getString(R.string.activity_caller),
					OpenGarnotorActivitiesActivity.class.getSimpleName());
			startActivity(myIntent33);

			break;

		case R.id.btnGarnotor:
			// Hands the web address to whatever app handles ACTION_VIEW for it; if no app does,
			// startActivity throws ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.toymaker.example"));
			startActivity(browserIntent);

			break;
		}
	}
}
