/*
 * Shows a full-screen swipeable sequence of twenty-four picture pages inside an 800x480 frame that
 * is scaled to fit the display. onCreate builds one argument Bundle per page, holding layout,
 * picture and border resource ids, and passes the fragment list to MyPagerAdapter. It then starts
 * the forward-arrow frame animation and sizes the frame and a spacer container. The activity
 * listens to its own ViewPager: onPageScrollStateChanged records the scroll state, and
 * onPageSelected uses that state, backed up by onResume, so the arrow shows only on page 0. The
 * back button finishes with RESULT_OK, and onDestroy detaches drawables and drops view references.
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

public class GuidelineStage3Activity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Class.toString() gives "class " followed by the full class name, so every log line here
	 * carries that prefix.
	 */
	private static final String TAG = GuidelineStage3Activity.class.toString();
	
	// UI
	ImageButton btnBack;
	
	private FrameLayout frameLayoutStage3;
	private LinearLayout linearLayoutDummyStage3;
	private LinearLayout linearLayoutRootStage3;
	
	private ViewPager vpStage3;
	private MyPagerAdapter mPagerAdapter;
	
	private Context mContext;
	Resources res;
	
	ImageView vwArrowForward;
	/**
	 * Latest ViewPager scroll state, or -1 until the first onPageScrollStateChanged call;
	 * onPageSelected reads it to decide whether to update the arrow.
	 */
	private int ViewPageScrollState = -1;
	/**
	 * Index of the last selected page, or -1 until the user first changes page; onResume reapplies
	 * the arrow only when this is 0 or more.
	 */
	private int iViewPageSelected = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guideline_stage_3);

		mContext = getApplicationContext();
        
		vpStage3 = (ViewPager) findViewById(R.id.vpStage3);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		 
		 // The image is set in a posted Runnable that runs on the UI thread after onCreate
		 // returns, and res is only assigned further down; running this body directly here would
		 // read a null res.
		 btnBack.post(new Runnable() {
			  @Override
			  public void run() {
				  btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back));
			  }
		 });
		 btnBack.setOnClickListener(this);
		 
		res = getResources();

			// Order in this list is the page order: index 0 is front_stage3, and
			// setArrowForwardVisibility treats index 0 as the first page.
			List<Fragment> fragments = new Vector<Fragment>();
		
		
		  // Every page gets its own Bundle keyed by three string resources, which the fragment
		  // must read back under the same keys; all pages share the fragment_simple layout and the
		  // border_stage3 border.
		  Bundle oBundle=new Bundle();
		  oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.front_stage3);
		  oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle));
		  
		  Bundle oBundle1=new Bundle();
		  oBundle1.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle1.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1);
		  oBundle1.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle1));
		  
		  Bundle oBundle2=new Bundle();
		  oBundle2.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle2.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_1_1);
		  oBundle2.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle2));
		  
		  Bundle oBundle3=new Bundle();
		  oBundle3.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle3.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_2_1);
		  oBundle3.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle3));
		  
		  Bundle oBundle4=new Bundle();
		  oBundle4.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle4.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_3_1);
		  oBundle4.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle4));
		  
		  Bundle oBundle5=new Bundle();
		  oBundle5.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle5.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_4_1);
		  oBundle5.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle5));
		  
		  Bundle oBundle6=new Bundle();
		  oBundle6.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle6.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_5_1);
		  oBundle6.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle6));
		  
		  Bundle oBundle7=new Bundle();
		  oBundle7.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle7.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_6_1);
		  oBundle7.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle7));
		  
		  Bundle oBundle8=new Bundle();
		  oBundle8.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle8.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_7_1);
		  oBundle8.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle8));
		  
		  Bundle oBundle9=new Bundle();
		  oBundle9.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle9.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_8_1);
		  oBundle9.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle9));
		  
		  Bundle oBundle10=new Bundle();
		  oBundle10.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle10.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_1_9_1);
		  oBundle10.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle10));
		  
		  Bundle oBundle11=new Bundle();
		  oBundle11.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle11.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_2);
		  oBundle11.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle11));
		  
		  Bundle oBundle12=new Bundle();
		  oBundle12.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle12.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_2_1_animation);
		  oBundle12.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  // Page index 12 is the only page built with FragmentAnimDrawable instead of
		  // FragmentDrawable, and it is given an animation drawable resource.
		  fragments.add(Fragment.instantiate(this, FragmentAnimDrawable.class.getName(), oBundle12));
		  
		  Bundle oBundle13=new Bundle();
		  oBundle13.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle13.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_2_2_1);
		  oBundle13.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle13));
		  
		  Bundle oBundle14=new Bundle();
		  oBundle14.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle14.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_2_3_1);
		  oBundle14.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle14));
		  
		  Bundle oBundle15=new Bundle();
		  oBundle15.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle15.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3);
		  oBundle15.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle15));
		  
		  Bundle oBundle16=new Bundle();
		  oBundle16.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle16.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_1_1);
		  oBundle16.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle16));
		  
		  Bundle oBundle17=new Bundle();
		  oBundle17.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle17.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_2_1);
		  oBundle17.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle17));
		  
		  Bundle oBundle18=new Bundle();
		  oBundle18.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle18.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_3_1);
		  oBundle18.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle18));
		  
		  Bundle oBundle19=new Bundle();
		  oBundle19.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle19.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_4_1);
		  oBundle19.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle19));
		  
		  Bundle oBundle20=new Bundle();
		  oBundle20.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle20.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_5_1);
		  oBundle20.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle20));
		  
		  Bundle oBundle21=new Bundle();
		  oBundle21.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle21.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_3_6_1);
		  oBundle21.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle21));
		  
		  Bundle oBundle22=new Bundle();
		  oBundle22.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle22.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_4);
		  oBundle22.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle22));
		  
		  Bundle oBundle23=new Bundle();
		  oBundle23.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
		  oBundle23.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_3_4_1_1);
		  oBundle23.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage3);
		  fragments.add(Fragment.instantiate(this, FragmentDrawable.class.getName(), oBundle23));
		        
		        // The adapter's page count and order come from the list built above.
		        mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
		       
		        vpStage3.setAdapter(mPagerAdapter);
		        
		        // Registering this activity is what lets onPageScrollStateChanged and
		        // onPageSelected control the arrow.
		        vpStage3.setOnPageChangeListener(this);
		
		vwArrowForward = (ImageView)findViewById(R.id.vwArrowForward);
		
		// The background is cast to AnimationDrawable, so the layout must give vwArrowForward an
		// animation-list background or the cast throws; start() is deferred with post until the
		// view is attached, since a frame animation started during onCreate may not run.
		vwArrowForward.post(new Runnable() {
	        @Override
	        public void run() {
	        	AnimationDrawable frameAnimation = (AnimationDrawable)vwArrowForward.getBackground();
	    		frameAnimation.start();
	        }
	    });
		
		////////////////////////////////////////////////////////////////////////////////////////////////////
		
		DisplayMetrics metrics = new DisplayMetrics();

	    // Pixel size of the default display, the area the scaled frame must fit into.
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);


	    int screenwidth = metrics.widthPixels;
	    int screenheight = metrics.heightPixels;


	    Log.d(TAG, "screenheight: "+screenheight);


	    // get the layout params of our frame
		frameLayoutStage3 = (FrameLayout)findViewById(R.id.frameLayoutStage3);
		ViewGroup.LayoutParams oLayoutParams = frameLayoutStage3.getLayoutParams();

		
		// Scale factors against the 800x480 reference frame; the smaller one is chosen below.
		float heightFactor=(float)screenheight/480;

		float widthFactor=(float)screenwidth/800;


		int newHeight=0;
		int newWidth=0;
		
		// Records which axis the frame fills completely; this decides which axis the spacer is
		// sized on.
		boolean bChosenWidth=false;
		
		float chosenFactor=1;
		
		// scale by the smaller factor so the 800x480 frame fits the screen
		if (widthFactor<heightFactor)
		{
			// Example: 1280x800 gives widthFactor 1.6 against heightFactor 1.667, so width wins
			// and the frame becomes 1280x768; 854x480 gives 1.068 against 1.0, so height wins and
			// the frame becomes 800x480. Equal factors fall into the height branch.
			chosenFactor=widthFactor;
			bChosenWidth=true;
		}
		else
		{
			chosenFactor=heightFactor;
			bChosenWidth=false;
		}
		
		// The (int) cast truncates, so the frame can be up to a pixel smaller than the exact
		// scaled size.
		newHeight=(int)(chosenFactor*480);


		newWidth=(int)(chosenFactor*800);
		


		Log.d(TAG, "heightFactor: "+heightFactor);
		Log.d(TAG, "newHeight: "+newHeight);
		Log.d(TAG, "newWidth: "+newWidth);

		
		// set the new sizes to be used by the frame
		oLayoutParams.width=newWidth;
		oLayoutParams.height=newHeight;
		
		
		// finally set the layout params to our frame
		frameLayoutStage3.setLayoutParams(oLayoutParams);

		// DUMMY CONTAINERS ..
		
		// get the layout params of the dummy container
		linearLayoutDummyStage3 = (LinearLayout)findViewById(R.id.linearLayoutDummyStage3);
		oLayoutParams =linearLayoutDummyStage3.getLayoutParams();
		
		
		linearLayoutRootStage3= (LinearLayout)findViewById(R.id.linearLayoutRootStage3);
		

		// The spacer is sized along the axis the frame does not fill, and the root's orientation
		// is set to that axis so spacer and frame are stacked along it. For 1280x800 this gives a
		// (800-768)/2 = 16 pixel tall spacer in a vertical root; for 854x480 a (854-800)/2 = 27
		// pixel wide spacer in a horizontal root. Equal factors give a spacer width of 0, and
		// integer division drops an odd leftover pixel.
		if (bChosenWidth==true)
		{
			// the dummy takes half of the remaining height
			int newDummyHeight=(screenheight-newHeight)/2;
			
			oLayoutParams.height=newDummyHeight;
			
			linearLayoutRootStage3.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			// the dummy takes half of the remaining width
			int newDummyWidth=(screenwidth-newWidth)/2;
			
			oLayoutParams.width=newDummyWidth;
			
			linearLayoutRootStage3.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// finally set the layout params to the dummy container
		linearLayoutDummyStage3.setLayoutParams(oLayoutParams);
			
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		
		case R.id.btnBack:
			
			// An empty Intent is returned with RESULT_OK to the activity that started this one for
			// a result.
			Intent myIntent = new Intent();
			setResult(RESULT_OK, myIntent);

			finish();
			
			
			break;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing the drawable's callback before removing it unlinks the drawable from the
		// button; nulling the field means later code must check for null.
		if (btnBack!=null)
		{
			if (btnBack.getDrawable()!=null)
				btnBack.getDrawable().setCallback(null);
			btnBack.setImageDrawable(null);
			btnBack=null;
		}
		
		mPagerAdapter=null;
		
		vpStage3=null;
		
		mContext=null;
		
		res=null;
		
		if (vwArrowForward!=null)
		{
			// An AnimationDrawable schedules its frames through this callback, so clearing it
			// stops frame updates from reaching the arrow view.
			if (vwArrowForward.getBackground()!=null)
				vwArrowForward.getBackground().setCallback(null);
			vwArrowForward.setBackgroundDrawable(null);
			vwArrowForward=null;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		Log.d(TAG, "onResume() BEGIN");
		
		Log.d(TAG, "iViewPageSelected: "+iViewPageSelected);
		
		Log.d(TAG, "BEFORE SET vwArrowForward.VISIBLE? "+(vwArrowForward.getVisibility()==View.VISIBLE));
		
		
		// Before any page change the arrow keeps whatever visibility it has from the layout; after
		// one, the stored page decides it again on every resume.
		if (iViewPageSelected>-1)
		{
			setArrowForwardVisibility(iViewPageSelected);
		}
		
		Log.d(TAG, "AFTER SET vwArrowForward.VISIBLE? "+(vwArrowForward.getVisibility()==View.VISIBLE));
		
		
		Log.d(TAG, "onResume() END");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_guideline_stage3, menu);
		return true;
	}
	

	@Override
	public void onPageScrollStateChanged(int newState) {
				
				// Kept only for onPageSelected, which needs to know whether the pager is settling
				// at the moment a page becomes selected.
				ViewPageScrollState=newState;

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
				iViewPageSelected=position;
				
				Log.d(TAG, "onPageSelected(): iViewPageSelected: "+iViewPageSelected);
				
				// The arrow changes only when the selection arrives while the pager is settling,
				// as after a released swipe; selections in any other scroll state just store the
				// index, which onResume applies later.
				if (ViewPageScrollState==ViewPager.SCROLL_STATE_SETTLING)
				{
					setArrowForwardVisibility(iViewPageSelected);
				}
			
	}
	
	// the forward arrow is only shown on the first page
	private void setArrowForwardVisibility (int idx)
	{
		// vwArrowForward is null after onDestroy, so a late call does nothing.
		if (vwArrowForward!=null)
		{
			
			if (idx==0)
				vwArrowForward.setVisibility(View.VISIBLE);
			else
				vwArrowForward.setVisibility(View.INVISIBLE);
				
		}
	}

	
}
