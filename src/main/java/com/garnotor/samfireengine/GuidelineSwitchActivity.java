/*
 * Shows a screen of stage buttons inside an 800x480 frame scaled to fit the display. onCreate
 * routes the back button and three stage buttons to this activity's onClick. It then sizes the
 * frame and a spacer container, scaling by the smaller of the two screen factors. onClick either
 * finishes with RESULT_OK or starts the chosen stage activity for a result, and onDestroy detaches
 * the button drawables and drops the references.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class GuidelineSwitchActivity extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	ImageButton btnStage1;
	ImageButton btnStage2;
	ImageButton btnStage3;
	ImageButton btnStage4;
	
	private FrameLayout frameLayoutGuidelineSwitch;
	private LinearLayout linearLayoutDummyGuidelineSwitch;
	private LinearLayout linearLayoutRootGuidelineSwitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guideline_switch);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		// All buttons share this activity as listener; onClick tells them apart by view id.
		btnBack.setOnClickListener(this);
		
		btnStage1 = (ImageButton) findViewById(R.id.btnStage1);
		btnStage1.setOnClickListener(this);
		btnStage2 = (ImageButton) findViewById(R.id.btnStage2);
		btnStage2.setOnClickListener(this);
		btnStage3 = (ImageButton) findViewById(R.id.btnStage3);
		btnStage3.setOnClickListener(this);
		
		
		////////////////////////////////////////////////////////////////////////////////////////////////////
		
		DisplayMetrics metrics = new DisplayMetrics();

	    getWindowManager().getDefaultDisplay().getMetrics(metrics);


	    int screenwidth = metrics.widthPixels;
	    int screenheight = metrics.heightPixels;


	    Log.d(GuidelineStage1Activity.class.toString(), "screenheight: "+screenheight);


	    // get the layout params of our frame
		frameLayoutGuidelineSwitch = (FrameLayout)findViewById(R.id.frameLayoutGuideLineSwitch);
		ViewGroup.LayoutParams oLayoutParams = frameLayoutGuidelineSwitch.getLayoutParams();

		
		// Scale factors against the 800x480 reference; the smaller one wins, so the whole frame
		// stays on screen.
		float heightFactor=(float)screenheight/480;

		float widthFactor=(float)screenwidth/800;


		int newHeight=0;
		int newWidth=0;
		
		boolean bChosenWidth=false;
		
		float chosenFactor=1;
		
		// scale by the smaller factor so the 800x480 frame fits the screen
		if (widthFactor<heightFactor)
		{
			chosenFactor=widthFactor;
			bChosenWidth=true;
		}
		else
		{
			chosenFactor=heightFactor;
			bChosenWidth=false;
		}
		
		// Example: on 1024x600 widthFactor is 1.28 and heightFactor 1.25, so height wins and the
		// frame becomes 1000x600.
		newHeight=(int)(chosenFactor*480);


		newWidth=(int)(chosenFactor*800);
		


		Log.d(GuidelineStage1Activity.class.toString(), "heightFactor: "+heightFactor);
		Log.d(GuidelineStage1Activity.class.toString(), "newHeight: "+newHeight);
		Log.d(GuidelineStage1Activity.class.toString(), "newWidth: "+newWidth);

		
		// set the new sizes to be used by the frame
		oLayoutParams.width=newWidth;
		oLayoutParams.height=newHeight;
		
		
		// finally set the layout params to our frame
		frameLayoutGuidelineSwitch.setLayoutParams(oLayoutParams);

		// DUMMY CONTAINERS ..
		
		// get the layout params of the dummy container
		linearLayoutDummyGuidelineSwitch = (LinearLayout)findViewById(R.id.linearLayoutDummyGuidelineSwitch);
		oLayoutParams =linearLayoutDummyGuidelineSwitch.getLayoutParams();
		
		
		linearLayoutRootGuidelineSwitch= (LinearLayout)findViewById(R.id.linearLayoutRootGuidelineSwitch);
		

		// Continuing the 1024x600 example, height was chosen, so the spacer gets width
		// (1024-1000)/2 = 12 and the root is horizontal; when width is chosen the spacer gets half
		// the leftover height in a vertical root.
		if (bChosenWidth==true)
		{
			// the dummy takes half of the remaining height
			int newDummyHeight=(screenheight-newHeight)/2;
			
			oLayoutParams.height=newDummyHeight;
			
			linearLayoutRootGuidelineSwitch.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			// the dummy takes half of the remaining width
			int newDummyWidth=(screenwidth-newWidth)/2;
			
			oLayoutParams.width=newDummyWidth;
			
			linearLayoutRootGuidelineSwitch.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// finally set the layout params to the dummy container
		linearLayoutDummyGuidelineSwitch.setLayoutParams(oLayoutParams);
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		
		case R.id.btnBack:
			
			Intent myIntent = new Intent();
			// An empty Intent is returned with RESULT_OK to the activity that started this screen.
			setResult(RESULT_OK, myIntent);

			finish();
			
			
			break;
			
			
		case R.id.btnStage1:
			
			Intent iStage1 = new Intent(this, GuidelineStage1Activity.class);
			// All three stage launches use request code 0.
			startActivityForResult(iStage1,0);
			
			break;
			
			
		case R.id.btnStage2:
			
			Intent iStage2 = new Intent(this, GuidelineStage2Activity.class);
			startActivityForResult(iStage2,0);
			
			break;

		case R.id.btnStage3:
			
			Intent iStage3 = new Intent(this, GuidelineStage3Activity.class);
			startActivityForResult(iStage3,0);
			
			break;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each button's drawable callback is cleared before the drawable is removed, and the field
		// is nulled; the null checks let this run for any button that was never assigned.
		if (btnBack!=null)
		{
			if (btnBack.getDrawable()!=null)
				btnBack.getDrawable().setCallback(null);
			btnBack.setImageDrawable(null);
			btnBack=null;
		}
		
		if (btnStage1!=null)
		{
			if (btnStage1.getDrawable()!=null)
				btnStage1.getDrawable().setCallback(null);
			btnStage1.setImageDrawable(null);
			btnStage1=null;
		}

		if (btnStage2!=null)
		{
			if (btnStage2.getDrawable()!=null)
				btnStage2.getDrawable().setCallback(null);
			btnStage2.setImageDrawable(null);
			btnStage2=null;
		}

		if (btnStage3!=null)
		{
			if (btnStage3.getDrawable()!=null)
				btnStage3.getDrawable().setCallback(null);
			btnStage3.setImageDrawable(null);
			btnStage3=null;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_guideline_switch, menu);
		return true;
	}

	
}
