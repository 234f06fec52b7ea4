/*
 * STAND-IN: the outside YouTube player library is served by no registry. This plain Activity takes
 * its place so that the app's video hand-off runs: it plays nothing and only shows the video id of
 * the ytv://<id> intent that starts it.
 */
package com.galrilor.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView videoId = new TextView(this);
		videoId.setText(getIntent().getData().getAuthority());
		setContentView(videoId);
	}
}
