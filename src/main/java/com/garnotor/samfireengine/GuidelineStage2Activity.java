/*
 * Shows the stage 2 guideline as eleven swipeable pages in a ViewPager, under a back button and an
 * animated forward arrow. onCreate builds each page fragment from a Bundle of layout, picture and
 * border resource ids and hands the ordered list to MyPagerAdapter. It then scales the frame
 * holding the pages to the largest 800x480-proportioned box that fits the screen, and centres it
 * with a dummy spacer layout. The arrow is visible only on the first page; the page-change
 * callbacks record the scroll state and selected page, and onResume reapplies that page's arrow
 * visibility.
 */
package com.garnotor.samfireengine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Vector;

public class GuidelineStage2Activity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Class.toString() includes the "class " prefix, so log lines are tagged "class
	 * com.garnotor...GuidelineStage2Activity".
	 */
	private static final String TAG = GuidelineStage2Activity.class.toString();
	
	private MyPagerAdapter mPagerAdapter;
	private ViewPager vpStage2;
	ImageView vwArrowForward;
	private Context mContext;
	ImageButton btnBack;
	Resources res;

	private LinearLayout linearLayoutRootStage2;
	private LinearLayout linearLayoutDummyStage2;
	private FrameLayout frameLayoutStage2;
	/**
	 * -1 means no scroll state has been reported yet; the field otherwise holds the last ViewPager
	 * SCROLL_STATE_* value.
	 */
	private int ViewPageScrollState = -1;
	/**
	 * -1 means no page has been selected since creation, which makes onResume leave the arrow's
	 * visibility alone.
	 */
	private int iViewPageSelected = -1;
  
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guideline_stage_2);
		
		mContext = getApplicationContext();		
		
		vpStage2 = (ViewPager)findViewById(R.id.vpStage2);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		// The runnable uses res, which is only assigned further down; posting defers it until
		// after onCreate returns, so res is set by the time it runs.
		btnBack.post(new Runnable(){
			public void run(){
		   		// set back button image
	    		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back));	    		
			}});
	    btnBack.setOnClickListener(this);

	    this.res = getResources();
	    
		List<Fragment> fragments = new Vector<Fragment>();
		Bundle oBundle = null;
		
		// Front page
		oBundle = new Bundle();
		// Bundle keys come from string resources rather than literals, so the fragment classes
		// must look up the same strings to read these ids.
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.front_stage2);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		// Act 2-1
		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_1);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_1_1_1);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		// Act 2-2
		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_2);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_2_1_1);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		// Act 2-3
		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_3);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_3_1_1);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		// Act 2-4
		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_4);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_4_1_animation);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		// This is the only page built as FragmentAnimDrawable, fed an animation drawable instead
		// of a still image.
		fragments.add(Fragment.instantiate(this, FragmentAnimDrawable.class.getName(), oBundle));

		// Act 2-5
		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_5);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		oBundle = new Bundle();
		oBundle.putInt( this.getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		oBundle.putInt( this.getString(R.string.fragment_act_drawable), R.drawable.act_2_5_1_1);
		oBundle.putInt( this.getString(R.string.fragment_border_drawable), R.drawable.border_stage2);
		fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));

		// List order is page order: index 0 is the front page, the only position where
		// setArrowForwardVisibility shows the arrow, and the last index is 10.
		mPagerAdapter  = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);

		vpStage2.setAdapter(this.mPagerAdapter);
		vpStage2.setOnPageChangeListener(this);

	    vwArrowForward = (ImageView)findViewById(R.id.vwArrowForward);
	    
	    // Start the animation
	    vwArrowForward.post(new Runnable() {
	      public void run() {
	         // The cast requires the arrow's background to be an AnimationDrawable; starting it
	         // from a posted runnable delays the start until after onCreate has finished.
	         AnimationDrawable frameAnimation =
	             (AnimationDrawable) vwArrowForward.getBackground();
	         frameAnimation.start();
	       }});

	    
	    // Get the screen resolution
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int screenwidth = metrics.widthPixels;
    	int screenheight = metrics.heightPixels;
        Log.d( TAG, "screenheight: " + screenheight);

    	// The FrameLayout wrapping the Fragments
        frameLayoutStage2 = (FrameLayout)findViewById(R.id.frameLayoutStage2);
        // Resize the Fragment frame to consider the resolution change
        ViewGroup.LayoutParams oLayoutParams = frameLayoutStage2.getLayoutParams();

        // Example: on 1280x720, widthFactor is 1.6 and heightFactor is 1.5. The smaller factor is
        // the one that keeps the 800x480 box inside both screen dimensions.
        float widthFactor = screenwidth/800f;
        float heightFactor = screenheight/480f;
        // When the factors are equal this is false and heightFactor is used; the result is the
        // same, and the spacer gets a width of 0.
        boolean useWidth = widthFactor < heightFactor;
        
        int newHeight;
        int newWidth;
        float chosenFactor;

        if(useWidth){
        	chosenFactor = widthFactor;
        } else{
        	chosenFactor = heightFactor;
        }

        // Use the chosenFactor to calculate the FrameLayout's size
        newHeight = (int)(480*chosenFactor);
        // Continuing 1280x720: chosenFactor 1.5 gives newHeight 720 and newWidth 1200. The casts
        // truncate, so a fractional result loses up to one pixel.
        newWidth = (int)(800*chosenFactor);

        Log.d( TAG, "heightFactor: " + heightFactor);
        Log.d( TAG, "newHeight: " + newHeight);
        Log.d( TAG, "newWidth: " + newWidth);
        
    	// Set the calculated size
        oLayoutParams.width = newWidth;
        oLayoutParams.height = newHeight;
        frameLayoutStage2.setLayoutParams(oLayoutParams);

        // The Layout that will align the FrameLayout in the center
        linearLayoutDummyStage2= (LinearLayout)findViewById(R.id.linearLayoutDummyStage2);
        // Resize the dummy layout to fill the space left by the frame
        oLayoutParams = linearLayoutDummyStage2.getLayoutParams();

        linearLayoutRootStage2 = (LinearLayout)findViewById(R.id.linearLayoutRootStage2);
        
        if(useWidth){
	        // Calculate the desired height and set
        	int heightToCut = (screenheight - newHeight) / 2;
        	oLayoutParams.height = heightToCut;

        	//  Set the orientation to VERTICAL to stack the dummy layout and the FrameLayout
        	linearLayoutRootStage2.setOrientation(LinearLayout.VERTICAL);
        } else{
	        // Calculate the desired width and set
        	int widthToCut = (screenwidth - newWidth) / 2;
        	// Height-limited case. Continuing 1280x720, the spacer is (1280-1200)/2 = 40 pixels
        	// wide and sits to the left of the 1200-pixel frame, centring it horizontally.
        	oLayoutParams.width = widthToCut;

        	//  Set the orientation to HORIZONTAL to place dummy layout next to the FrameLayout
        	linearLayoutRootStage2.setOrientation(LinearLayout.HORIZONTAL);
        }
        
        
        // Set the params to the dummy layout
        linearLayoutDummyStage2.setLayoutParams(oLayoutParams);
	}


	@Override
	public void onClick(View oView) {
		// Only the back button is handled; clicks from any other view fall through the empty
		// default.
		switch (oView.getId()) {
		    case R.id.btnBack:
    		Intent myIntent = new Intent();
    		// The result carries an empty Intent; RESULT_OK only tells the caller the user left
    		// via the back button.
    		setResult(RESULT_OK, myIntent);
    		finish();
			break;
			default:
		}  
	}
	
     
    protected void onDestroy(){
    	super.onDestroy();
    	// Clearing the drawable callbacks, the back image and the arrow's background drops the
    	// drawables' references to these views once the activity is destroyed.
    	if(btnBack != null){
    		if(btnBack.getDrawable()!=null)
    			btnBack.getDrawable().setCallback(null);
	    	btnBack.setImageDrawable(null);
	    	btnBack = null;
    	}
    	// Dropping these references lets the adapter, pager and resources be collected along with
    	// the destroyed activity.
    	mPagerAdapter = null;
    	vpStage2 = null;
    	mContext = null;
    	res = null;
    	if(vwArrowForward != null){
    		if(vwArrowForward.getBackground()!=null)
    			vwArrowForward.getBackground().setCallback(null);
    		vwArrowForward.setBackgroundDrawable(null);
            vwArrowForward = null;
    	}
    }

    
	
    @Override
    protected void onResume() {
        super.onResume();
        Log.d( TAG, "onResume() BEGIN");
        Log.d( TAG, "iViewPageSelected: " + iViewPageSelected );
        Log.d( TAG, "BEFORE SET vwArrowForward.VISIBLE? " + (vwArrowForward.getVisibility() == View.VISIBLE) );
        // This restores the arrow state for the page stored by onPageSelected. Before any
        // selection, the arrow keeps whatever visibility the layout gave it.
        if( iViewPageSelected > -1){
        	setArrowForwardVisibility(iViewPageSelected);
        }
        Log.d( TAG, "AFTER SET vwArrowForward.VISIBLE? " + (vwArrowForward.getVisibility() == View.VISIBLE) );
        Log.d( TAG, "onResume() END");
    }

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_guideline_stage2, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

	
	@Override
	public void onPageScrollStateChanged(int iPageScrolled) {
		
		// Only the latest state is kept; onPageSelected reads it to decide whether to update the
		// arrow.
		this.ViewPageScrollState = iPageScrolled;
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}


	@Override
	public void onPageSelected(int iPageSelected) {
		
	    this.iViewPageSelected = iPageSelected;
        Log.d( TAG, "onPageSelected(): iViewPageSelected: " + iViewPageSelected);
		
		// The arrow is updated only when the pager is settling, for example after a released
		// swipe. A selection reported in any other state is still stored, and onResume applies it
		// later.
		if(this.ViewPageScrollState == ViewPager.SCROLL_STATE_SETTLING){
			setArrowForwardVisibility(this.iViewPageSelected); 
		}
		
	}


	/**
	 * Shows the arrow only for position 0 and makes it INVISIBLE for every other page, so it keeps
	 * its layout space. The null check covers calls after onDestroy has cleared the field.
	 */
	private void setArrowForwardVisibility(int pagePosition) {
		
		if( vwArrowForward != null){
			if( pagePosition == 0 ){
				vwArrowForward.setVisibility(View.VISIBLE);
			}else{
				vwArrowForward.setVisibility(View.INVISIBLE);
			}
		}
	}

}
