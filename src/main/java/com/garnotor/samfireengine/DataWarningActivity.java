/*
 * Shows a full-screen warning image that is scaled to fit the display while keeping its 800x480
 * design proportions, and treats two rectangles on that image as buttons. onCreate first sets up
 * the touch listener, then reads from the intent which screen launched it, then computes the scale
 * factor and stores its inverse. Each touch is mapped back into design coordinates with that
 * inverse and tested against the Pair ranges. The continue area opens the screen named by the
 * caller and finishes, and the close area only finishes.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrilor.youtube.OpenYouTubePlayerActivity;

public class DataWarningActivity extends Activity {

	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<
	private LinearLayout linearLayoutDummyProduct;
	// controls
	LinearLayout LinearLayout0;
	ImageView imgWarning;
	// resources
	Resources res;
	// >>>>>> screen size related >>>>>>>>
	private final int INIT_WIDTH = 800;
	private final int INIT_HEIGHT = 480;
	/**
	 * Screen-to-design factors set at the end of onCreate: multiplying a touch coordinate by them
	 * gives its position in the 800x480 design.
	 */
	float ltHeightFactor = 0f;
	float ltWidthFactor = 0f;
	// screen size related <<<<<<<<<<<<
	protected String TAG = DataWarningActivity.class.getSimpleName();
	/**
	 * Simple class name of the launching screen, read from the intent extra keyed by the
	 * activity_caller string; the continue button compares it with the names of
	 * OpenGarnotorActivitiesActivity and OpenYouTubePlayerActivity.
	 */
	protected String sActivityCaller = null;

	// ---------------- coordinates to manage hot spot ----------------------
	private final Pair cordXContButton = new Pair(432f, 562f);
	private final Pair cordYContButton = new Pair(282f, 306f);

	/**
	 * Close (X) button spans x 567..596 and y 159..183 in design coordinates.
	 */
	private final Pair cordXXButton = new Pair(567f, 596f);
	private final Pair cordYXButton = new Pair(159f, 183f);

	/**
	 * Closed float range from lower to upper, fixed when it is constructed.
	 */
	private class Pair {

		private float fLower = 0f;
		private float fUpper = 0f;

		private Pair() {
		}

		public Pair(float lower, float upper) {
			fLower = lower;
			fUpper = upper;
		}

		public float getLower() {
			return fLower;
		}

		public float getUpper() {
			return fUpper;
		}
	}

	// ---------------- coordinates to manage hot spot ----------------------
	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>> Method Declarations >>>>>>>>>>>>>>>>>>>>>>>>>

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_warning);
		// >>>>>>>>>>>> initialize resources
		res = getResources();
		// initialize controls
		LinearLayout0 = (LinearLayout) findViewById(R.id.LinearLayout0);
		imgWarning = (ImageView) findViewById(R.id.imgWarning);
		// handler for imgWarning
		imgWarning.post(new Runnable() {
			@Override
			public void run() {
				imgWarning.setBackgroundDrawable(res.getDrawable(R.drawable.activity_warning_800));
			}
		});
		// hot spots: continue button and close (X) button
		imgWarning.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "event.getX(): " + event.getX() + ", event.getY(): " + event.getY());
				// Example: on a 1280x720 display both factors are about 0.667 (800/1200 and
				// 480/720), so a touch at (720, 450) maps to (480, 300), which falls inside the
				// continue button.
				float xCord = event.getX() * ltWidthFactor;
				float yCord = event.getY() * ltHeightFactor;
				Log.d(TAG, "xCord: " + xCord + ", yCord: " + yCord);
				if (cordXContButton.getLower() <= xCord && xCord <= cordXContButton.getUpper() && cordYContButton.getLower() <= yCord
						&& yCord <= cordYContButton.getUpper()) {
					Log.d(TAG, "invoke MainActivity");
					// Picks the next screen by the caller's simple class name; an unknown name is
					// only logged, and the activity finishes in every case.
					if(sActivityCaller.equals(OpenGarnotorActivitiesActivity.class.getSimpleName()))
					{
						Intent myIntent = new Intent(DataWarningActivity.this, OpenGarnotorActivitiesActivity.class);
						DataWarningActivity.this.startActivity(myIntent);
					}
					else if(sActivityCaller.equals(OpenYouTubePlayerActivity.class.getSimpleName()))
					{
						Intent lVideoIntent = new Intent(null, Uri.parse("ytv://eB8b_d_HRoM"), DataWarningActivity.this, OpenYouTubePlayerActivity.class);
						DataWarningActivity.this.startActivity(lVideoIntent);
					}
					else
					{
						Log.d(TAG, "sActivityCaller not known: " + sActivityCaller);
					}
					finish();

				} else if (cordXXButton.getLower() <= xCord && xCord <= cordXXButton.getUpper() && cordYXButton.getLower() <= yCord
						&& yCord <= cordYXButton.getUpper()) {
					Log.d(TAG, "return to previous screen");
					finish();
				}
				return false;
			}

		});

		// >>>>>>>>>>>> initialize resources
		// >>>>>>>>>>>> initialize fields passed from previous screen >>>>>
		Intent prevIntent = getIntent();
		// set the sActivityCaller attribute from extra in the intent
		sActivityCaller = prevIntent.getStringExtra(getString(R.string.activity_caller));
		Log.d(TAG, "onCreate(): sActivityCaller: " + sActivityCaller);
		// initialize fields passed from previous screen <<<<<<<<

		// >>>>>>>>>> START: screen size related >>>>>>>>>>>>>>>>>>>>>>>
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenwidth = metrics.widthPixels;
		int screenheight = metrics.heightPixels;

		Log.d(TAG, "screenheight: " + screenheight);
		// code to set the width and hieght of the screen
		ViewGroup.LayoutParams oLayoutParams = LinearLayout0.getLayoutParams();
		// Uses the smaller of the two scale factors so that the 800x480 design fits inside the
		// screen on both axes.
		float heightFactor = ((float) screenheight) / INIT_HEIGHT;
		float widthFactor = ((float) screenwidth) / INIT_WIDTH;
		boolean bChosenWidth;
		float chosenFactor;
		if (widthFactor < heightFactor) // scale by width factor
		{
			bChosenWidth = true;
			chosenFactor = widthFactor;
		} else // scale by height factor
		{
			bChosenWidth = false;
			chosenFactor = heightFactor;
		}
		// Example: 1280x720 gives a widthFactor of 1.6 and a heightFactor of 1.5, so height is
		// chosen and the layout becomes 1200x720.
		int newHeight = (int) (INIT_HEIGHT * chosenFactor);
		int newWidth = (int) (INIT_WIDTH * chosenFactor);
		Log.d(TAG, "heightFactor: " + heightFactor);
		Log.d(TAG, "newHeight: " + newHeight);
		Log.d(TAG, "newWidth: " + newWidth);

		oLayoutParams.width = newWidth;
		oLayoutParams.height = newHeight;
		LinearLayout0.setLayoutParams(oLayoutParams);
		// >>>>> set one of the linear layouts a pre-decided size

		linearLayoutDummyProduct = (LinearLayout) findViewById(R.id.linearLayoutDummyProduct);
		oLayoutParams = linearLayoutDummyProduct.getLayoutParams();
		LinearLayout0 = (LinearLayout) findViewById(R.id.LinearLayout0);
		// When width limits the scale, the dummy layout gets zero height and LinearLayout0 stacks
		// vertically; otherwise the dummy gets zero width and LinearLayout0 stacks horizontally.
		int nCorrection = 0;
		if (bChosenWidth) {
			oLayoutParams.height = nCorrection;
			LinearLayout0.setOrientation(LinearLayout.VERTICAL);
		} else {
			oLayoutParams.width = nCorrection;
			LinearLayout0.setOrientation(LinearLayout.HORIZONTAL);
		}
		linearLayoutDummyProduct.setLayoutParams(oLayoutParams);
		Log.d(TAG, "width: " + newWidth + " height: " + newHeight);
		// >>>>>>>>>>>>>>>>>> persist the height and width factors >>>>>>>>>
		ltHeightFactor = INIT_HEIGHT / (float) newHeight;
		ltWidthFactor = INIT_WIDTH / (float) newWidth;
		Log.d(TAG, "ltHeightFactor: " + ltHeightFactor + " ltWidthFactor: " + ltWidthFactor);
	}

	// >>>>>>>>>>>>>>>>>> Method Declarations <<<<<<<<<<<<<<<<<<<<<<<<<

}
