/*
 * Shows a swipeable sequence of thirteen picture pages, some of them animated, inside an
 * 800x480-proportioned frame that onCreate scales to fit the screen and centres with a spacer
 * view. onCreate builds one fragment per page from argument bundles and hands the list to
 * MyPagerAdapter on the ViewPager. The activity listens to the pager and keeps the last scroll
 * state and the last selected page. Those two values decide whether the pulsing forward arrow is
 * shown: it is visible only on the first page. The arrow is updated when a swipe settles and again
 * on resume.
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

public class GuidelineStage1Activity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Class.toString() prefixes the name with "class ", so every log tag reads "class
     * com.garnotor...".
     */
    private static final String TAG = GuidelineStage1Activity.class.toString();
    ImageButton btnBack;

    private Context mContext;
    private ViewPager vpStage1;
    private MyPagerAdapter mPagerAdapter;

    ImageView vwArrowForward;
    /**
     * Last state reported by onPageScrollStateChanged; -1 until the first scroll, which matches no
     * ViewPager state.
     */
    private int ViewPageScrollState = -1;
    /**
     * Index of the last page reported by onPageSelected; -1 means no page change has happened yet.
     */
    private int iViewPageSelected = -1;

    private LinearLayout linearLayoutDummyStage1;
    private LinearLayout linearLayoutRootStage1;
    private FrameLayout frameLayoutStage1;

    Resources res;

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() BEGIN");

        Log.d(TAG, "onPause() END");
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG, "onResume() BEGIN");

        Log.d(TAG, "iViewPageSelected: " + iViewPageSelected);
        Log.d(TAG, "BEFORE SET vwArrowForward.VISIBLE? " + (vwArrowForward.getVisibility() == View.VISIBLE));
        // With no page change recorded yet, the arrow keeps the visibility given in the layout;
        // otherwise the stored page is applied again.
        if (iViewPageSelected > -1) {
            setArrowForwardVisibility(iViewPageSelected);
        }
        Log.d(TAG, "AFTER SET vwArrowForward.VISIBLE? " + (vwArrowForward.getVisibility() == View.VISIBLE));

        Log.d(TAG, "onResume() END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline_stage_1);

        Log.d(TAG, "onCreate() BEGIN");

        mContext = getApplicationContext();

        vpStage1 = (ViewPager) findViewById(R.id.vpStage1);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        // The runnable reads res, which is only assigned a few lines below. This works because
        // post queues the runnable on the UI thread, so it runs after onCreate has returned.
        btnBack.post(new Runnable() {

            @Override
            public void run() {
                btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back));
            }
        });
        btnBack.setOnClickListener(this);

        res = getResources();

        // List order is page order: index 0 is the front picture, the only page that shows the
        // forward arrow. Animated pages sit at indices 2, 3, 8, 10 and 12.
        List<Fragment> fragments = new Vector<Fragment>();
        Bundle oBundle = null;

        // Each page gets three int arguments keyed by string resources: its layout, its picture
        // and its border drawable. Static pictures use FragmentDrawable and animation lists use
        // FragmentAnimDrawable.
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.front_stage1);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_1);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // 1st animation for act_1_1
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_1_1_animation);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentAnimDrawable.class.getName(), oBundle));

        // 2nd animation for act_1_1
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_1_2_animation);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentAnimDrawable.class.getName(), oBundle));

        // act_1_2
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_2);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // act_1_2_1_1
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_2_1_1);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // act_1_2_2_1
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_2_2_1);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // act_1_3
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_3);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // animation for act_1_3
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_3_1_animation);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentAnimDrawable.class.getName(), oBundle));

        // act_1_4
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_4);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // animation for act_1_4
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_4_1_animation);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentAnimDrawable.class.getName(), oBundle));

        // act_1_5
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_5);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentDrawable.class.getName(), oBundle));

        // animation for act_1_5
        oBundle = new Bundle();
        oBundle.putInt(getString(R.string.fragment_act_layout), R.layout.fragment_simple);
        oBundle.putInt(getString(R.string.fragment_act_drawable), R.drawable.act_1_5_1_animation);
        oBundle.putInt(getString(R.string.fragment_border_drawable), R.drawable.border_stage1);
        fragments.add(Fragment.instantiate(this,  FragmentAnimDrawable.class.getName(), oBundle));


        // The adapter receives the full list at once; adding, removing or reordering pages means
        // editing the list above.
        this.mPagerAdapter  = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
        this.vpStage1.setAdapter(mPagerAdapter);
        this.vpStage1.setOnPageChangeListener(this);

        this.vwArrowForward = (ImageView)this.findViewById(R.id.vwArrowForward);
        // Starting the arrow's frame animation is deferred to a posted runnable so it runs after
        // the view is set up. The layout must give this view an AnimationDrawable background, or
        // the cast fails.
        this.vwArrowForward.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable)vwArrowForward.getBackground();
                frameAnimation.start();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;
        Log.d(TAG, "screenheight: " + screenheight);

        // Scale the 800x480 stage to fit the screen while keeping its aspect ratio
        frameLayoutStage1 = (FrameLayout)this.findViewById(R.id.frameLayoutStage1);
        ViewGroup.LayoutParams oLayoutParams = frameLayoutStage1.getLayoutParams();
        // Each factor is how far the stage could grow along one axis. The smaller one wins so the
        // whole stage fits.
        float heightFactor = screenheight / 480f;
        float widthFactor = screenwidth / 800f;
        int newHeight;
        int newWidth;

        boolean bChosenWidth = false;
        float chosenFactor = heightFactor;
        // Strict comparison: when both factors are equal, the height factor is kept and
        // bChosenWidth stays false. Example: 800x600 gives height 1.25 and width 1.0, so width
        // wins and the stage becomes 800x480.
        if (widthFactor < heightFactor) {
            chosenFactor = widthFactor;
            bChosenWidth = true;

        }
        // The int cast truncates, so the scaled stage can be up to one pixel smaller than the
        // exact product.
        newHeight = (int)(480f * chosenFactor);
        newWidth = (int)(800f * chosenFactor);
        Log.d(TAG, "heightFactor: " + heightFactor);
        Log.d(TAG, "newHeight: " + newHeight);
        Log.d(TAG, "newWidth: " + newWidth);
        oLayoutParams.width = newWidth;
        oLayoutParams.height = newHeight;
        frameLayoutStage1.setLayoutParams(oLayoutParams);

        linearLayoutDummyStage1 = (LinearLayout)this.findViewById(R.id.linearLayoutDummyStage1);
        oLayoutParams = linearLayoutDummyStage1.getLayoutParams();

        linearLayoutRootStage1 = (LinearLayout) this.findViewById(R.id.linearLayoutRootStage1);
        // The spacer takes half of the leftover space along the axis that still has room, and the
        // root is turned to stack along that axis. Example for 800x600: delta = (600-480)/2 = 60,
        // vertical.
        if (bChosenWidth) {
            int delta = (screenheight - newHeight) / 2;
            oLayoutParams.height = delta;
            linearLayoutRootStage1.setOrientation(LinearLayout.VERTICAL);

        }
        else {
            // Example: 1280x720 gives heightFactor 1.5 and widthFactor 1.6. The height factor is
            // used, the stage becomes 1200x720, and delta = (1280-1200)/2 = 40 px of horizontal
            // spacer.
            int delta = (screenwidth - newWidth) / 2;
            oLayoutParams.width = delta;
            linearLayoutRootStage1.setOrientation(LinearLayout.HORIZONTAL);
        }

        linearLayoutDummyStage1.setLayoutParams(oLayoutParams);

        Log.d(TAG, "onCreate() END");
    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick() BEGIN");
        switch (v.getId()) {
            // Back returns RESULT_OK with an empty Intent to the caller and closes the activity.
            case R.id.btnBack:
                Intent myIntent = new Intent();
                setResult(RESULT_OK, myIntent);
                finish();
                break;
        }

        Log.d(TAG, "onClick() BEGIN");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy() BEGIN");

        // Detaching drawable callbacks and clearing the images drops the drawables' references to
        // these views, so the views are not kept alive through them after the activity is
        // destroyed.
        if (btnBack != null) {
            if (btnBack.getDrawable() != null)
                btnBack.getDrawable().setCallback(null);

            btnBack.setImageDrawable(null);
            btnBack = null;
        }

        if (vwArrowForward != null) {
            if (vwArrowForward.getBackground() != null)
                vwArrowForward.getBackground().setCallback(null);

            vwArrowForward.setBackgroundDrawable(null);
            vwArrowForward = null;
        }

        // The fields are cleared after the views are released. setArrowForwardVisibility checks
        // for a null arrow, so a late call does nothing.
        this.mPagerAdapter = null;
        this.vpStage1 = null;
        this.mContext = null;
        res = null;

        Log.d(TAG, "onDestroy() END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_guideline_stage_1, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }


    @Override
    public void onPageScrollStateChanged(int newState) {
        Log.d(TAG, "onPageScrollStateChanged() BEGIN");

        // Stored so onPageSelected can tell whether the selection came while the pager was
        // settling after a swipe.
        this.ViewPageScrollState = newState;
        Log.d(TAG, "onPageScrollStateChanged() END");

    }


    /**
     * Left empty; only the interface requires it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected() BEGIN");
        Log.d(TAG, "onPageSelected(): position: " + position);

        // The index is always recorded, but the arrow changes only while the pager is settling. A
        // selection made in any other state waits until the next onResume applies it.
        this.iViewPageSelected = position;
        Log.d(TAG, "onPageSelected(): iViewPageSelected: " + iViewPageSelected);
        if (ViewPageScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            setArrowForwardVisibility(iViewPageSelected);
        }

        Log.d(TAG, "onPageSelected() END");
    }

    private void setArrowForwardVisibility(int idx) {
        Log.d(TAG, "setArrowForwardVisibility() BEGIN");

        if (vwArrowForward != null) {
            // Only page 0 shows the arrow. INVISIBLE rather than GONE keeps the arrow's space, so
            // the layout does not shift between pages.
            if (idx == 0) {
                vwArrowForward.setVisibility(View.VISIBLE);
            }
            else {
                vwArrowForward.setVisibility(View.INVISIBLE);
            }
        }

        Log.d(TAG, "setArrowForwardVisibility() END");
    }
}
