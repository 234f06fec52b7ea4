/*
 * Displays a warning screen whose single image button dismisses it, returning RESULT_OK with an
 * empty intent to whichever activity started it for a result.
 */
package com.garnotor.samfireengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

public class RecWarningActivity extends Activity implements View.OnClickListener {

	ImageButton recWarningPopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec_warning);
		// The lookup must follow setContentView, otherwise findViewById returns null and the next
		// line throws.
		recWarningPopup = (ImageButton) findViewById(R.id.recWarningPopup);
		recWarningPopup.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_rec_warning, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recWarningPopup:
			Intent myIntent = new Intent();
		    // The result is set before finish so the caller receives RESULT_OK rather than a
		    // cancel.
		    setResult(RESULT_OK, myIntent);
	        finish();
			break;
		}
	}
}
