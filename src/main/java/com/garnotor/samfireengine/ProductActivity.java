/*
 * Shows a three-page ViewPager of drawable fragments inside a frame that is scaled to keep an
 * 800x480 aspect ratio on any screen, with a spacer layout offsetting it on the unconstrained
 * axis. Every touch on the pager goes through a GestureDetector. On page 1, a tap is scaled back
 * to 800x480 coordinates and looked up in a 3x3 grid of bands, giving an index 1..9 that is passed
 * to LtInfoActivity. On page 2, any tap opens RecWarningActivity. A looping forward arrow is shown
 * on page 0 and hidden on the others, and the back button returns RESULT_OK.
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Vector;

public class ProductActivity	extends 	FragmentActivity 
										implements 	View.OnClickListener, 
													ViewPager.OnPageChangeListener {
	
	/**
	 * Built with MyGestureDetector when the activity is constructed and fed every event from the
	 * pager's touch listener, so onSingleTapUp runs for taps on any page.
	 */
	private final GestureDetector        detector         = new GestureDetector(new MyGestureDetector());
	
	/**
	 * Reference design size; the tap bands in ltCordX and ltCordY are measured in this 800x480
	 * space.
	 */
	private final int INIT_WIDTH  = 800;
	private final int INIT_HEIGHT = 480;
	/**
	 * Set in onCreate to INIT size divided by scaled size; multiplying a tap's view coordinates by
	 * them converts the tap to 800x480 space. They stay 0 until onCreate has run.
	 */
	float ltHeightFactor = 0;
	float ltWidthFactor  = 0;
	
	private Context             mContext;
	private ViewPager           vpProduct;
	private MyPagerAdapter      mPagerAdapter;
	private LinearLayout        linearLayoutRootProduct;
	private LinearLayout        linearLayoutDummyProduct;
	private FrameLayout         frameLayoutProduct;
	private ImageView           vwArrowForward;
	/**
	 * Last state reported by onPageScrollStateChanged, -1 before any. iViewPageSelected stays -1
	 * until a page is selected, so onResume leaves the arrow alone until then.
	 */
	private int                 ViewPageScrollState = -1;
	private int                 iViewPageSelected   = -1;
	ImageButton                 btnBack;
	Resources                   res;
	
	/**
	 * One range on one axis; onSingleTapUp treats fLower as inclusive and fUpper as exclusive.
	 */
	private class Pair {
        
        private float fLower = 0;
        private float fUpper = 0;
        
        @SuppressWarnings("unused")
        private Pair() {}
        
        public Pair(final float fL, final float fU) {
        
            fLower = fL;
            fUpper = fU;
        }
        
        public float getLower() {
            
            return fLower;
        }
        
        public float getUpper() {
            
            return fUpper;
        }
    }
	
    /**
     * Three adjacent column bands covering x 440..780; the array position i is the column offset
     * added to the tap index, so order matters.
     */
    private Pair[] ltCordX = {new Pair(440, 580), new Pair(580, 670), new Pair(670, 780)
            };
    
    /**
     * Three adjacent row bands covering y 45..405; the array position j selects the row, and each
     * row adds 3 to the tap index.
     */
    private Pair[] ltCordY = {new Pair(45, 155), new Pair(155, 285), new Pair(285, 405)
            };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		
		res = getResources();
		
		//-- Back Button
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		// The image is set in a posted Runnable, so it runs later on the UI thread, not inside
		// onCreate.
		btnBack.post(new Runnable() {
			@Override
			public void run() {
				
				btnBack.setImageDrawable(res.getDrawable( R.drawable.btn_back));
			}
		});		
        btnBack.setOnClickListener(this);
		
		//-- frameLayoutProduct: logs touch positions
		frameLayoutProduct = (FrameLayout)findViewById(R.id.frameLayoutProduct);
		frameLayoutProduct.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Log.e("Touch Event: ", " X: " + event.getX() + " Y: " + event.getY());
				
				// Returning false leaves the event unconsumed, so the frame's normal handling
				// still happens.
				return false;
			}
			
		});        
        
		mContext          = getApplicationContext();
        //-- vpProduct
        vpProduct         = (ViewPager)findViewById(R.id.vpProduct);
        // The value of frameLayoutProduct.onTouchEvent is returned here; when it is true the
        // pager's own onTouchEvent is skipped for that event.
        vpProduct.setOnTouchListener(new View.OnTouchListener(){
        	@Override
            public boolean onTouch(View view, MotionEvent event) {
        		
                // The detector's result only decides whether the raw screen coordinates are
                // logged.
                boolean bOnFling = detector.onTouchEvent(event);
                
                if(!bOnFling) {
	        		float xCord   = event.getRawX();
	                float yCord   = event.getRawY();
	                
	                Log.e(ProductActivity.this.getApplicationContext().toString(), "xCord:[" + xCord + "], yCord:[" + yCord + "]");
                }
                
        		return frameLayoutProduct.onTouchEvent(event);
            }
        });
        
        //-- Set frameLayoutProduct according to Screen resolution. 
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        int screenwidth = displayMetrics.widthPixels;
        int screenheight = displayMetrics.heightPixels;
        
        Log.d(GuidelineStage1Activity.class.toString(), "screenheight: " + screenheight);
        
        //-- frameLayoutProduct
        frameLayoutProduct = (FrameLayout)findViewById(R.id.frameLayoutProduct);
        ViewGroup.LayoutParams oLayoutParams;
        
        // Both factors are computed and the smaller one is used, so the scaled frame fits the
        // screen on both axes. On a 1280x720 screen: widthFactor 1.6, heightFactor 1.5, height is
        // chosen, and the frame becomes 1200x720.
        float heightFactor = (float)screenheight / INIT_HEIGHT;
        float widthFactor = (float)screenwidth / INIT_WIDTH;
        
        int newWidth;
        int newHeight;
        boolean bChosenWidth;
        float chosenFactor;
        // On a tie the height factor is used.
        if(widthFactor < heightFactor){
        	bChosenWidth   = true;
        	chosenFactor   = widthFactor;
        }
        else{
        	bChosenWidth   = false;
        	chosenFactor   = heightFactor;
        }
        
        // The casts truncate, so the frame can be up to a pixel smaller than the exact scale.
        newHeight = (int) (INIT_HEIGHT * chosenFactor);
        newWidth  = (int) (INIT_WIDTH * chosenFactor);
        
        Log.d(GuidelineStage1Activity.class.toString(), "heightFactor: " + heightFactor);
        Log.d(GuidelineStage1Activity.class.toString(), "newHeight: " + newHeight);
        Log.d(GuidelineStage1Activity.class.toString(), "newWidth: " + newWidth);
        
        oLayoutParams         = frameLayoutProduct.getLayoutParams();
        oLayoutParams.width   = newWidth;
        oLayoutParams.height  = newHeight;
        frameLayoutProduct.setLayoutParams(oLayoutParams);

        int dummyDelta;
        //-- linearLayoutDummy
        linearLayoutDummyProduct = (LinearLayout)findViewById(R.id.linearLayoutDummyProduct);
        oLayoutParams = linearLayoutDummyProduct.getLayoutParams();
        
        linearLayoutRootProduct = (LinearLayout)findViewById(R.id.linearLayoutRootProduct);
        // The spacer takes half of the leftover space on the axis that was not constrained, and
        // the root is oriented along that axis. In the 1280x720 example: (1280 - 1200) / 2 = 40 px
        // wide, with a horizontal root.
        if(bChosenWidth){
        	dummyDelta                = (screenheight - newHeight) / 2;
            oLayoutParams.height      = dummyDelta;
        	linearLayoutRootProduct.setOrientation(LinearLayout.VERTICAL);
        }
        else{
        	dummyDelta                = (screenwidth - newWidth) / 2;
            oLayoutParams.width       = dummyDelta;
        	linearLayoutRootProduct.setOrientation(LinearLayout.HORIZONTAL);
        }
        linearLayoutDummyProduct.setLayoutParams(oLayoutParams);
        
        Log.d(ProductActivity.class.toString(), "width: " + newWidth + " height: " + newHeight);
        
        //-- Scale factors from the scaled layout back to the 800x480 coordinates.
        ltHeightFactor = INIT_HEIGHT / (float)newHeight;
        ltWidthFactor  = INIT_WIDTH / (float)newWidth;
        
        Log.d(ProductActivity.class.toString(), "ltHeightFactor: " + ltHeightFactor + " ltWidthFactor: " + ltWidthFactor);
        
        
        // Each fragment gets a layout id and a drawable id under keys read from string resources.
        // Page order fixes the indices used in onSingleTapUp and setArrowForwardVisibility: 0
        // description, 1 lt_all grid, 2 age recommendations.
        List<Fragment> fragments  = new Vector<Fragment>();
        
        Bundle oBundle;
        
        //-- Fragment #1: Product Description.
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout) , R.layout.product_desc);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.product_desc_800);
        fragments.add(Fragment.instantiate(this, FragmentDrawableBorderless.class.getName(), oBundle));
        
        //-- Fragment #2: lt_all overview.
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout) , R.layout.product_lt_all);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.lt_all);
        fragments.add(Fragment.instantiate(this, FragmentDrawableBorderless.class.getName(), oBundle));
        
        //-- Fragment #3: Recommendations on age. 
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout) , R.layout.product_rec_age);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.rec_age);
        fragments.add(Fragment.instantiate(this, FragmentDrawableBorderless.class.getName(), oBundle));
        
        // Initialize the PagerAdapter.
        mPagerAdapter  = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
        vpProduct.setAdapter(mPagerAdapter);
        vpProduct.setOnPageChangeListener(this);
        
        //-- Start the Forward Arrow animation.
        //-- vwArrowForward.
        vwArrowForward = (ImageView)findViewById(R.id.vwArrowForward);
        vwArrowForward.post(new Runnable() {
			@Override
			public void run() {
				
				// The cast requires the arrow's background to be an AnimationDrawable; any other
				// background throws ClassCastException here.
				AnimationDrawable frameAnimation = (AnimationDrawable) vwArrowForward.getBackground();
				frameAnimation.start();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_product, menu);
        
		return true;
	}

	@Override
	public void onClick(View view) {
    	
        switch (view.getId()) {
            // Back returns RESULT_OK with an empty Intent and finishes.
            case R.id.btnBack: {
                Intent myIntent = new Intent();
                setResult(RESULT_OK, myIntent);
                finish();
            }
            break;
        }
    }
	
	@Override
    protected void onDestroy() {
    	        
        // The drawables' callbacks are cleared so the drawables no longer reference these views,
        // and the fields are nulled.
        super.onDestroy();
        
        //-- Release drawables and view references.
        if(btnBack != null) {
            if(btnBack.getDrawable() != null) {
            	btnBack.getDrawable().setCallback(null);
            }
            
            btnBack.setImageDrawable(null);
            btnBack  = null;
        }
        
        frameLayoutProduct       = null;
        mPagerAdapter            = null;
        vpProduct                = null;
        mContext                 = null;
        res                      = null;
        
        if(vwArrowForward != null) {
            if(vwArrowForward.getBackground() != null) {
                vwArrowForward.getBackground().setCallback(null);
            }
            vwArrowForward.setBackgroundDrawable(null);
            vwArrowForward = null;
        }
    }

	@Override
	protected void onResume() {
		
		super.onResume();
		
		Log.d(GuidelineStage1Activity.class.toString(), "onResume() BEGIN");
		Log.d(GuidelineStage1Activity.class.toString(), "iViewPageSelected: " + iViewPageSelected);
		Log.d(GuidelineStage1Activity.class.toString(), "BEFORE SET vwArrowForward.VISIBLE? " + (vwArrowForward.getVisibility() == View.VISIBLE));
		
        // Reapplies the arrow state for the last selected page, which covers selections that
        // onPageSelected recorded without applying.
        if(iViewPageSelected > -1) {
        	setArrowForwardVisibility(iViewPageSelected);
        }
        
		Log.d(GuidelineStage1Activity.class.toString(), "AFTER SET vwArrowForward.VISIBLE? " 
				+ (vwArrowForward.getVisibility() == View.VISIBLE));
		
		Log.d(GuidelineStage1Activity.class.toString(), "onResume() END");
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		
		// Recorded so onPageSelected can tell whether a selection arrived while the pager was
		// settling.
		ViewPageScrollState = newState;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		Log.d(GuidelineStage1Activity.class.toString(), "onPageSelected() BEGIN");
		Log.d(GuidelineStage1Activity.class.toString(), "onPageSelected(): position: " + position);
		
		iViewPageSelected = position;
		
		Log.d(GuidelineStage1Activity.class.toString(), "onPageSelected(): iViewPageSelected: " + iViewPageSelected);
		
		// The arrow is updated only when the selection arrives during settling, as after a swipe
		// release. Selections in any other state are only stored and applied in onResume.
		if(ViewPageScrollState == ViewPager.SCROLL_STATE_SETTLING) {
			setArrowForwardVisibility(iViewPageSelected);
		}

		Log.d(GuidelineStage1Activity.class.toString(), "onPageSelected() END");
	}
	
	/**
	 * Maps taps on the pager to child activities based on the current page. onFling returns false,
	 * so flings are not consumed here.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

        	switch (vpProduct.getCurrentItem()) {
	    		case 1: {
	    	    	// Example on a 1200x720 frame: a tap at (900, 300) becomes (600, 200) in
	    	    	// 800x480 space. That falls in column i=1 (580..670) and row j=1 (155..285),
	    	    	// giving ltIdx = 1*3 + 1 + 1 = 5.
	    	    	Log.d(ProductActivity.class.toString(), "event.getX(): " + event.getX() + ", event.getY(): " + event.getY());
	    			
	        		//-- Map the tap into 800x480 coordinates
	        		float xCord   = event.getX()*ltWidthFactor;
	                float yCord   = event.getY()*ltHeightFactor;
	                
	                Log.d(ProductActivity.class.toString(), "xCord: " + xCord + ", yCord: " + yCord);
	                
	                boolean bFoundX  = false;
	                boolean bFoundY  = false;
	                int     ltIdx    = -1;
	                // The search stops at the first matching row. If the row matches but no column
	                // does, ltIdx stays -1 and nothing is launched. Taps outside every row leave
	                // bFoundY false.
	                for(int j=0; j<ltCordY.length; j++) {
	                    
	                    //-- Find yCord of the touched location
	                    if(ltCordY[j].getLower() <= yCord && yCord < ltCordY[j].getUpper()) {
	                        
	                        bFoundY = true;
	                        
	                        for(int i=0; i<ltCordX.length; i++) {
	                            
	                        	if(ltCordX[i].getLower() <= xCord && xCord < ltCordX[i].getUpper()) {
	                        		ltIdx    = j*3+1+i; 
	                                bFoundX  = true;
	                                
	                                break;
	                            }
	                        }
	                        
	                        
	                    }
	                    
	                    if(bFoundY) {
	                    	break;
	                    }
	                }
	                
	                Log.d(ProductActivity.class.toString(), "bFoundX: " + bFoundX + ", bFoundY: " + bFoundY);
	                Log.d(ProductActivity.class.toString(), "ltIdx: " + ltIdx);
	                
	                // Only a tap inside one grid cell opens LtInfoActivity, with the 1..9 index
	                // stored under the extra key from resources.
	                if(bFoundX && bFoundY && 1 <= ltIdx && ltIdx <= 9) {
	                    
		    			Log.d(ProductActivity.class.toString(), "CHK100: ltIdx: " + ltIdx);
		    			Intent myIntent = new Intent(ProductActivity.this, LtInfoActivity.class);
		    			Log.d(ProductActivity.class.toString(), "CHK200: ltIdx: " + ltIdx);
		    			
		    			myIntent.putExtra(mContext.getString(R.string.activity_extras_lt_idx), ltIdx);
		    			Log.d(ProductActivity.class.toString(), "CHK300: ltIdx: " + ltIdx);
		    			// Activity is started with requestCode 0
		    			startActivityForResult(myIntent,0);
		    			Log.d(ProductActivity.class.toString(), "CHK400: ltIdx: " + ltIdx);
	                }
                }
                break;
	    		// On the age recommendations page, any tap position opens RecWarningActivity.
	    		case 2: {
	                Intent myIntent = new Intent(ProductActivity.this, RecWarningActivity.class);
	    			// Activity is started with requestCode 0
	    			startActivityForResult(myIntent,0);
	    		}
	    		break;	
    		}
            // SimpleOnGestureListener returns false here, so a tap is never reported as consumed
            // to the pager's touch listener.
            return super.onSingleTapUp(event);
        }
    }
	
	/**
	 * Shows the forward arrow only for page 0 and hides it (still taking up layout space) for any
	 * other index. Calls after onDestroy do nothing, since the field is null then.
	 */
	private void setArrowForwardVisibility(int idx) {
		
		if(vwArrowForward != null) {
			if(idx == 0) {
				vwArrowForward.setVisibility(View.VISIBLE);
			}
			else {
				vwArrowForward.setVisibility(View.INVISIBLE);
			}
		}
	}
}
