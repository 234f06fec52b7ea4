/*
 * Shows one of nine product images, chosen by an integer extra, and closes when that image is
 * tapped. onCreate reads the index from the launching Intent's extras under a key held in a string
 * resource. It maps 1 through 9 to the matching product_4 drawable and sets it as the popup view's
 * background. onClick then finishes with RESULT_OK and an empty Intent.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

public class LtInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts at -1 and is replaced in onCreate, so the first log line always prints -1.
	 */
	private int ltIdx = -1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lt_info);
        
    	Log.d(LtInfoActivity.class.toString(), "CHK000: ltIdx: " + ltIdx);
    	Log.d(LtInfoActivity.class.toString(), "CHK010: " + ((getIntent() == null) ? "getIntent() IS null" : "getIntent() NOT null"));
    	Log.d(LtInfoActivity.class.toString(), "CHK020: " + ((getIntent().getExtras() == null) ? "getIntent().getExtras() IS null" : "getIntent().getExtras() NOT null"));
        
    	// Precondition: the launching Intent must carry extras, because getExtras() is
    	// dereferenced with no check. If the key is absent, Bundle.getInt yields 0, which falls
    	// outside the accepted range.
    	ltIdx = getIntent().getExtras().getInt(getString(R.string.activity_extras_lt_idx));
    	Log.d(LtInfoActivity.class.toString(), "CHK100: ltIdx: " + ltIdx);

        Resources res = getResources();
        Drawable ltDrawablePopup = null;

        // For an index outside 1 to 9, no background is set and no click listener is attached
        // here, so taps on the popup view are ignored.
        if(1 <= ltIdx && ltIdx <= 9) {
        	// The cases match exactly the values the range check admits, so ltDrawablePopup is
        	// always non-null when it is applied below.
        	switch(ltIdx) {
        	case 1:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_1);
        		break;
        	case 2:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_2);
        		break;        		
        	case 3:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_3);
        		break;        		
        	case 4:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_4);
        		break;        		
        	case 5:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_5);
        		break;
        	case 6:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_6);
        		break;        		
        	case 7:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_7);
        		break;        		
        	case 8:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_8);
        		break;        		
        	case 9:
        		ltDrawablePopup = res.getDrawable(R.drawable.product_4_9);
        		break;
        	}
        	
            ImageView ltViewPopup = (ImageView) findViewById(R.id.ltViewPopup);
            
            // Applied as a background rather than as an image source, so the drawable is stretched
            // to the view's bounds.
            ltViewPopup.setBackgroundDrawable(ltDrawablePopup);
            ltViewPopup.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_lt_info, menu);
        return true;
    }

	@Override
	public void onClick(View v)
	{
		// The popup view gets this listener only for a valid index, so this case can only run
		// after an image was shown.
		switch(v.getId())
		{
		case R.id.ltViewPopup:
                                                
    		Intent intent = new Intent();
    		setResult(RESULT_OK, intent);
    		finish();
			
			break;
		}
	}
}
