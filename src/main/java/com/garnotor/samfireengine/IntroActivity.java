/*
 * Shows the intro screen and lets the user return from it. onCreate inflates the layout, then
 * queues three runnables with View.post. These set the back button image, the background and the
 * intro picture on the UI thread after onCreate has returned. The intro runnable scales a frame
 * laid out for an 800 by 480 design to fit the display without changing its aspect ratio, and
 * centers it with a spacer view. Tapping the back button finishes the activity with RESULT_OK and
 * an empty Intent.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class IntroActivity extends Activity implements View.OnClickListener
{
	ImageButton btnBack;
	ImageView imgBackground, imgIntro;
	/**
	 * Assigned in onCreate before any runnable is posted, so every queued runnable finds it set
	 * when it runs.
	 */
	Resources res;
    ScrollView ScrollView1;

    private FrameLayout frameLayoutIntro;
    private LinearLayout linearLayoutDummyIntro;
    private LinearLayout linearLayoutRootIntro;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        res = getResources();
        
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        
		// The drawable is applied only when this queued runnable runs, after onCreate has
		// returned, not during onCreate itself.
		btnBack.post(new Runnable()
		{
			@Override
			public void run()
			{
				btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back));
			}
		});
		
    	// The listener is attached at once, so a tap can arrive before the queued image appears;
    	// onClick does not depend on the drawable.
    	btnBack.setOnClickListener(this);

		imgBackground = (ImageView) findViewById(R.id.imgBackground);
		
		imgBackground.post(new Runnable()
		{
			@Override
			public void run()
			{
				imgBackground.setImageDrawable(res.getDrawable(R.drawable.intro_bg_800));
			}
		});
		
		imgIntro = (ImageView) findViewById(R.id.imgIntro);
		
		imgIntro.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(IntroActivity.class.toString(), "imgIntro.post() BEGIN");

				// Display size is read inside the runnable, from this window's default display, in
				// raw pixels.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenwidth = metrics.widthPixels;
				int screenheight = metrics.heightPixels;

				Log.d(GuidelineStage1Activity.class.toString(), "screenheight: " + screenheight);

				frameLayoutIntro = (FrameLayout)findViewById(R.id.frameLayoutIntro);
				ViewGroup.LayoutParams oLayoutParams = frameLayoutIntro.getLayoutParams();

				// Ratios of actual pixels to the 800x480 design size; using the smaller one later
				// keeps the whole scaled frame inside both screen dimensions.
				float heightFactor = (float)screenheight / 480.0f;
				float widthFactor = (float)screenwidth / 800.0f;

				boolean bChosenWidth;
				float chosenFactor;

				// On 1280x720, widthFactor is 1.6 and heightFactor 1.5, so height wins and the
				// frame becomes 1200x720. On 800x600, widthFactor 1.0 beats 1.25, giving 800x480.
				if(widthFactor < heightFactor)
				{
					bChosenWidth = true;
					chosenFactor = widthFactor;
				}
				else
				{
					bChosenWidth = false;
					chosenFactor = heightFactor;
				}

				// The int casts truncate, so each side can be up to one pixel short of the exact
				// scaled size.
				int newHeight = (int)(480.0f * chosenFactor);
				int newWidth = (int)(800.0f * chosenFactor);

				Log.d(GuidelineStage1Activity.class.toString(), "heightFactor: " + heightFactor);
				Log.d(GuidelineStage1Activity.class.toString(), "newHeight: " + newHeight);
				Log.d(GuidelineStage1Activity.class.toString(), "newWidth: " + newWidth);

				// Both sides are overwritten, then setLayoutParams reapplies the params object so
				// the new size takes effect.
				oLayoutParams.width = newWidth;
				oLayoutParams.height = newHeight;

				frameLayoutIntro.setLayoutParams(oLayoutParams);

				linearLayoutDummyIntro = (LinearLayout)findViewById(R.id.linearLayoutDummyIntro);
				oLayoutParams = linearLayoutDummyIntro.getLayoutParams();

				linearLayoutRootIntro = (LinearLayout)findViewById(R.id.linearLayoutRootIntro);

				// The spacer gets half the leftover space on the axis that has room to spare, and
				// the root is turned to that axis. On 800x600 this is (600 - 480) / 2 = 60 pixels
				// of height, vertical; on 1280x720 it is (1280 - 1200) / 2 = 40 pixels of width,
				// horizontal. Only one side of the spacer params is set; the other keeps its
				// layout value.
				int delta;
				if(bChosenWidth)
				{
					delta = (screenheight - newHeight) / 2;
					oLayoutParams.height = delta;

					linearLayoutRootIntro.setOrientation(LinearLayout.VERTICAL);
				}
				else
				{
					delta = (screenwidth - newWidth) / 2;
					oLayoutParams.width = delta;

					linearLayoutRootIntro.setOrientation(LinearLayout.HORIZONTAL);
				}

				linearLayoutDummyIntro.setLayoutParams(oLayoutParams);

				oLayoutParams = imgIntro.getLayoutParams();
				// Derived from the scaled width in integer math, multiplying before dividing:
				// newWidth 800 gives 600, newWidth 1200 gives 900.
				oLayoutParams.height = newWidth * 6 / 8;
				imgIntro.setLayoutParams(oLayoutParams);

				// The intro image is assigned only after its height has been set.
				imgIntro.setImageDrawable(res.getDrawable(R.drawable.intro_800));
				
				Log.d(IntroActivity.class.toString(), "imgIntro.post() END");
			}
		});
    }


	@Override
	public void onClick(View v)
	{
		// Only btnBack is handled; clicks from any other view match no case and do nothing.
		switch(v.getId())
		{
		case R.id.btnBack:

    		// An empty Intent goes back with RESULT_OK, so the caller receives a success code but
    		// no data.
    		Intent myIntent = new Intent();
    		setResult(RESULT_OK, myIntent);  
    		finish();
			
			break;
		}
	}

    @Override
    protected void onResume()
    {
        super.onResume();

		Log.d(MainActivity.class.toString(), "IntroActivity.onResume() BEGIN");
        
		Log.d(MainActivity.class.toString(), "IntroActivity.onResume() END");
    }

    
    private class CleanupThread extends Thread
    {
    	@Override
    	public void run()
    	{
			Log.d(IntroActivity.class.toString(), CleanupThread.class.toString() + " run() BEGIN");

			if(imgBackground != null)
			{
				if(imgBackground.getDrawable() != null)
				{
					imgBackground.getDrawable().setCallback(null);
				}
				
				imgBackground.setImageDrawable(null);
				imgBackground = null;
			}
			
			if(imgIntro != null)
			{
				if(imgIntro.getDrawable() != null)
				{
					imgIntro.getDrawable().setCallback(null);
				}
				
				imgIntro.setImageDrawable(null);
				imgIntro = null;
			}
			
			res = null;
			
			Log.d(IntroActivity.class.toString(), CleanupThread.class.toString() + " run() END");
    	}
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_intro, menu);
        return true;
    }
}
