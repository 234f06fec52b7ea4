/*
 * Shows two web pages side by side inside a box with 800 by 480 proportions, scaled to fit the
 * screen, with a back button and a tap-to-dismiss image overlay on top. onCreate makes both
 * WebViews and starts InitTask. InitTask's background step fetches two widths, works out the
 * scale, the margin delta and which axis is fixed, and stores them in the activity's fields.
 * onPostExecute then reads those fields on the UI thread and builds the view tree, or shows an
 * error and finishes. Links tapped in the first page open in the second, and onClick handles the
 * back button and the overlay.
 */
package com.garnotor.samfireengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as its own View.OnClickListener, so the back button, both overlay buttons and the overlay
 * layout all send taps to the single onClick below.
 */
public class OpenGarnotorActivitiesActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag for the activity; doInBackground and the start of callHttp log under InitTask's own
	 * simple name instead.
	 */
	protected String TAG = OpenGarnotorActivitiesActivity.class.getSimpleName();
	
	/**
	 * View ids compared in onClick; setId assigns them when onPostExecute builds the buttons.
	 */
	private static final int ID_BTNBACK  		= 987654321;
	private static final int ID_BTNACTIVITY_UI1 = 999977777;
	private static final int ID_BTNACTIVITY_UI2 = 999977776;
	/**
	 * The first WebView reuses the back button's id value; shouldOverrideUrlLoading checks this id
	 * to tell webView1 from webView2, which gets no id.
	 */
	final  int 	ID_WEBVIEW1 					= ID_BTNBACK;
	
	/**
	 * Display width in pixels, set in callHttp and read in onPostExecute to size each page's
	 * viewport.
	 */
	int screenwidth = 0;
	
	/**
	 * Raw widths taken from the first and second comma-separated numbers of the server reply;
	 * their ratio decides how the page row's width is split between the two pages.
	 */
	float fOrigWidth1 	= 0.0f;
	float fOrigWidth2 	= 0.0f;
	
	/**
	 * Sum of the raw widths, set in callHttp; onPostExecute declares a local of the same name that
	 * holds the row's weight sum of 100 instead.
	 */
	float fWeightSum 	= 0.0f;
	/**
	 * callHttp first sets these to the raw widths; onPostExecute then rescales them to shares of
	 * 100, so 300 and 500 become 37.5 and 62.5.
	 */
	float fWeight1 		= 0.0f;
	float fWeight2 		= 0.0f;
	
	/**
	 * Pixel size of the 800 by 480 box scaled to the screen, e.g. 1200 by 720 on a 1280 by 720
	 * display.
	 */
	float fWindowWidth 	= 0.0f;
	float fWindowHeight = 0.0f;
	float fWindowDensity = 0.0f;
	
	/**
	 * Initial scale percentages; both get the same value, fWindowWidth divided by the raw width
	 * sum times 100.
	 */
	float fInitScale1 = 0.0f;
	float fInitScale2 = 0.0f;
	
	/**
	 * Each page's share of the screen width in pixels, computed in onPostExecute with integer
	 * arithmetic.
	 */
	int fViewportSize1 = 0;
	int fViewportSize2 = 0;

	// delta is the difference from height or space left in window once fixed dimension is set 
	int delta = 0;

	// bChosenWidth if true means width is set and leftover space is left for height adjustment
	boolean bChosenWidth = false;

	/**
	 * Base address that is joined with the paths for the data request and both pages.
	 */
	String sUrlBase = "http://parents.acme.example";

	/**
	 * Created in onCreate so they exist before the task ends; onPostExecute sizes them, loads them
	 * and adds them to the layout.
	 */
	WebView 		 webView1;
	WebView 		 webView2;
	
	/**
	 * frameLayout0 stacks the page row, the back-button layer and the overlay; LinearLayout4 is
	 * the overlay that onClick removes.
	 */
	FrameLayout 	 frameLayout0;
	LinearLayout 	 LinearLayout1;
	LinearLayout 	 LinearLayout4;
	
	/**
	 * Assigned in onPostExecute; each one's image is set later by a Runnable posted to its own
	 * queue.
	 */
	ImageButton btnBack;
	ImageButton btnActivityUI1;
	ImageButton btnActivityUI2;
	
	/**
	 * Enables JavaScript on both pages and starts InitTask; no content view is set until the task
	 * ends, so the window stays empty while the request runs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		webView1 = new WebView(this);
		webView1.setId(ID_WEBVIEW1);
		webView1.getSettings().setJavaScriptEnabled(true);

		webView2 = new WebView(this);
		webView2.getSettings().setJavaScriptEnabled(true);
		
		
		// An AsyncTask instance runs once; the URL passed here arrives as params[0] in
		// doInBackground.
		InitTask initTask = new InitTask();
		initTask.execute(new String[] { sUrlBase + "/activities/sendActvtData.php" });        
    }
	
    /**
     * Dispatches on the tapped view's id. LinearLayout4 has no id set, so a click it reports falls
     * to default and does nothing.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case ID_BTNBACK: {
			// Hands RESULT_OK with an empty Intent back to the caller, then closes.
			Intent myIntent = new Intent();
			setResult(RESULT_OK, myIntent);
			finish();
    		break; 
    	}
    	// Either overlay image removes the whole overlay, uncovering the pages and the back button
    	// beneath it.
    	case ID_BTNACTIVITY_UI1: // note: cascading cases
    	case ID_BTNACTIVITY_UI2: {
    		LinearLayout4.setClickable(false);
    		frameLayout0.removeView(LinearLayout4);
		break; 
    	}
    	default: {
    		break; 
    	}
    	}
    }

	/**
	 * Fetches the two widths off the UI thread, then builds the screen; callHttp writes the
	 * activity's fields and onPostExecute reads them, and AsyncTask runs the second step after the
	 * first so the reads see the writes.
	 */
	private class InitTask extends AsyncTask<String, Void, Boolean> { 
		
        /**
         * On failure it shows an error and closes; on success it builds root row, frame, page row,
         * back-button layer and overlay, then sets the root as content.
         */
        @Override
        protected void onPostExecute(Boolean bLoadAsUsual) {
            super.onPostExecute(bLoadAsUsual);
            
            LinearLayout LinearLayout0;
            
            if (bLoadAsUsual == false) {
        		// Queues the same long toast twice, so the message stays up for two toast periods
        		// before the activity closes.
        		for (int icount = 0; icount < 2; ++icount) {
        			String msg = "Problem starting Acme Activity. Please check your network data connection and re-try.";
        			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        		} 
				finish();
            } else {
            	// Holds the page row and both overlay layers; the weighted params set below
            	// replace these MATCH_PARENT params.
            	frameLayout0 = new FrameLayout(getApplicationContext());
        		LinearLayout.LayoutParams oFrameLayout0Params = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					LinearLayout.LayoutParams.MATCH_PARENT); // height		        				
            	frameLayout0.setLayoutParams(oFrameLayout0Params);
            	
        		//
        		LinearLayout0 = new LinearLayout(getApplicationContext());
        		// Root row holding spacer, frameLayout0, spacer; weights out of 100 centre the
        		// frame along the axis that was not fixed.
        		LinearLayout0.setWeightSum(100.0f);
        		//
        		LinearLayout LinearLayout1 = new LinearLayout(getApplicationContext());
        		// The local LinearLayout1 hides the field of the same name; the row it builds is
        		// held only through frameLayout0.
        		LinearLayout.LayoutParams oLinearLayout1Params = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					LinearLayout.LayoutParams.MATCH_PARENT); // height		        				
        		LinearLayout1.setLayoutParams(oLinearLayout1Params);
        		LinearLayout1.setWeightSum(100.0f);
        		
    			// Replaces MATCH_PARENT with the scaled box in pixels, e.g. 1200 by 720.
    			LinearLayout.LayoutParams oLayoutParams = (LinearLayout.LayoutParams)LinearLayout1.getLayoutParams();
        		oLayoutParams.width  = (int)fWindowWidth;
        		oLayoutParams.height = (int)fWindowHeight;
        		LinearLayout1.setLayoutParams(oLayoutParams);
        		//
        		LinearLayout LinearLayoutDummyProduct;
        		LinearLayout.LayoutParams linearLayoutDummyProductLayoutParams;
        		//
        		LinearLayoutDummyProduct = new LinearLayout(getApplicationContext());
        		// Both spacers start with one shared params object; both are given new params once
        		// the axis is known.
        		linearLayoutDummyProductLayoutParams = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					LinearLayout.LayoutParams.MATCH_PARENT); // height		        				
        		LinearLayoutDummyProduct.setLayoutParams(linearLayoutDummyProductLayoutParams);

        		LinearLayout LinearLayoutDummyProduct2;
        		LinearLayoutDummyProduct2 = new LinearLayout(getApplicationContext());
        		LinearLayoutDummyProduct2.setLayoutParams(linearLayoutDummyProductLayoutParams);
        		
        		float fDummy1Weight = 0.0f;
        		float fFrameLayoutWeight = 0.0f;

        		LinearLayout.LayoutParams oFrameLayout0Params1;
        		
        		// Width fixed: the spacers split the leftover height above and below. For 1080 by
        		// 1920, delta is 636 and fWindowHeight 648, so each spacer gets 100*636/1920 =
        		// 33.125 and the frame 33.75, which is 648/1920 of the height.
        		if(bChosenWidth == true) {
            		LinearLayout0.setOrientation(LinearLayout.VERTICAL);

            		// a share of the screen's height: the content's plus a delta above and below
            		fDummy1Weight = 100.0f*delta/(fWindowHeight + 2*delta);
            		linearLayoutDummyProductLayoutParams = new LinearLayout.LayoutParams(
            				LinearLayout.LayoutParams.MATCH_PARENT,
            				0,
            				fDummy1Weight);
            		// The frame takes whatever the two spacers leave, so the three weights total
            		// 100.
            		fFrameLayoutWeight = 100.0f - 2.0f*fDummy1Weight;
            		oFrameLayout0Params1 = new LinearLayout.LayoutParams(
            				LinearLayout.LayoutParams.MATCH_PARENT,
    	        			0,
    	        			fFrameLayoutWeight);
        		
            		Log.d(TAG, "fDummy1Weight = 100.0f*delta/(fWindowHeight + 2*delta);");
        		} else {
            		// Height fixed: the same split runs across the width. For 1280 by 720, delta
            		// is 40 and fWindowWidth 1200, so each spacer gets 100*40/1280 = 3.125 and the
            		// frame 93.75.
            		LinearLayout0.setOrientation(LinearLayout.HORIZONTAL);

            		fDummy1Weight = 100.0f*delta/(fWindowWidth + 2*delta);
            		linearLayoutDummyProductLayoutParams = new LinearLayout.LayoutParams(
            				0,
            				LinearLayout.LayoutParams.MATCH_PARENT,
            				fDummy1Weight);
            		fFrameLayoutWeight = 100.0f - 2.0f*fDummy1Weight;
            		oFrameLayout0Params1 = new LinearLayout.LayoutParams(
    	        			0,
    	        			LinearLayout.LayoutParams.MATCH_PARENT,
    	        			fFrameLayoutWeight);
        		
            		Log.d(TAG, "fDummy1Weight = 100.0f*delta/(fWindowWidth + 2*delta);");
        		}
        		Log.d(TAG, "fDummy1Weight = "+fDummy1Weight);
        		Log.d(TAG, "fFrameLayoutWeight = "+fFrameLayoutWeight);

        		// Both spacers share one params object, so they always get equal size.
        		LinearLayoutDummyProduct.setLayoutParams(linearLayoutDummyProductLayoutParams);
        		LinearLayoutDummyProduct2.setLayoutParams(linearLayoutDummyProductLayoutParams);
        		frameLayout0.setLayoutParams(oFrameLayout0Params1);
        		
        		// Reads 100, the weight sum set on the page row above, not the field of the same
        		// name.
        		float fWeightSum = LinearLayout1.getWeightSum();
                float fWidthSum = fOrigWidth1 + fOrigWidth2;
                // Rescales the raw widths to shares of 100: 300 and 500 give 300/800*100 = 37.5
                // and 62.5.
                fWeight1 = fOrigWidth1 / fWidthSum * fWeightSum;
                fWeight2 = fOrigWidth2 / fWidthSum * fWeightSum;

                // Integer math that multiplies before it divides, with the widths truncated to int
                // first: 1280*300/800 gives 480.
                fViewportSize1 = screenwidth * (int)(fOrigWidth1)/(int)(fOrigWidth1+fOrigWidth2);
                fViewportSize2 = screenwidth * (int)(fOrigWidth2)/(int)(fOrigWidth1+fOrigWidth2);
                
        		//
        		Log.d(TAG, "onPostExecute: fViewportSize1="+fViewportSize1);
        		Log.d(TAG, "onPostExecute: fViewportSize2="+fViewportSize2);
        		//
    			LinearLayout.LayoutParams oLinearLayoutParams1 = new LinearLayout.LayoutParams(
    					0, LinearLayout.LayoutParams.MATCH_PARENT, fWeight1);
    			// Zero width plus a weight lets the page row, which is horizontal by default,
    			// split its width in proportion to the weights.
    			LinearLayout.LayoutParams oLinearLayoutParams2 = new LinearLayout.LayoutParams(
    					0, LinearLayout.LayoutParams.MATCH_PARENT, fWeight2);
        		//
        		webView1.setLayoutParams(oLinearLayoutParams1);
        		webView2.setLayoutParams(oLinearLayoutParams2);
        		
        		LinearLayout.LayoutParams oLinearLayoutParams11 = (LinearLayout.LayoutParams)webView1.getLayoutParams();
        		LinearLayout.LayoutParams oLinearLayoutParams21 = (LinearLayout.LayoutParams)webView2.getLayoutParams();        		
        		// The wide viewport is turned off for the second page only; the first page's
        		// setting is left as it is.
        		webView2.getSettings().setUseWideViewPort(false);

                LinearLayout1.addView(webView1);
        		LinearLayout1.addView(webView2);    
        		
        		Log.d(TAG,"onPostExecute: fWeightSum="+fWeightSum);
        		Log.d(TAG,"onPostExecute: fWidthSum="+fWidthSum);
        		Log.d(TAG,"onPostExecute: oLinearLayoutParams1.weight="+oLinearLayoutParams11.weight);
        		Log.d(TAG,"onPostExecute: oLinearLayoutParams2.weight="+oLinearLayoutParams21.weight);

        		//
        		webView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        		webView2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        		// The client installed next handles navigations that start from this page.
        		webView1.loadUrl(sUrlBase + "/activities/?lang=en");
        		webView1.setWebViewClient(new WebViewClient() {

        		    // Always returns true, so webView1 stays on its page; a link tapped in
        		    // webView1 is loaded into webView2 instead, which sits to its right in the
        		    // row.
        		    @Override
        		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		    super.shouldOverrideUrlLoading(view, url);

            		    Log.d(TAG, "setWebViewClient: CHK000: url: "+url);

            		    if (view.getId() == ID_WEBVIEW1) {
            		        Log.d(TAG, "ID_WEBVIEW1: "+ID_WEBVIEW1);

            		        // If you want to stop loading
            		        Log.d(TAG, "WebView1 stopped loading");

            		        webView2.loadUrl(url);
        	        		Log.d(TAG, "shouldOverrideUrlLoading(): fInitScale1: " + fInitScale1);
        	        		Log.d(TAG, "shouldOverrideUrlLoading(): fInitScale2: " + fInitScale2);
        	        		Log.d(TAG, "shouldOverrideUrlLoading(): webView1.getScale(): " + webView1.getScale());
        	        		Log.d(TAG, "shouldOverrideUrlLoading(): webView2.getScale(): " + webView2.getScale());
        	        		Log.d(TAG, "shouldOverrideUrlLoading(): ((LinearLayout.LayoutParams)webView2.getLayoutParams()).weight: " + ((LinearLayout.LayoutParams)webView2.getLayoutParams()).weight);
        		        	Log.d(TAG, "shouldOverrideUrlLoading(): url: " + url);

            		    } else {
            		        // Other Web View triggered the shouldOverrideUrlLoading method
            		        Log.d(TAG, "Other Web View triggered shouldOverrideUrlLoading");
            		    }

            		    return true;
            		}            		
        		});
        		
        		// This page gets no client here, so links tapped in it follow WebView's handling
        		// when no client is set.
        		webView2.loadUrl(sUrlBase + "/activities/?catg=coloring");
        		//            		
        		frameLayout0.addView(LinearLayout1);
        		
        		
        		// Back-button layer: a horizontal row where an empty ImageView takes 90 of 100 and
        		// LinearLayout3 the last 10, which puts the button at the right edge.
        		LinearLayout LinearLayout2 = new LinearLayout(getApplicationContext());
        		LinearLayout.LayoutParams oLinearLayout2Params = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					LinearLayout.LayoutParams.MATCH_PARENT); // height		        				
        		LinearLayout2.setLayoutParams(oLinearLayout2Params);
        		LinearLayout2.setWeightSum(100.0f);
        		LinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        		//
        		frameLayout0.addView(LinearLayout2);
        		//
        		// NOTE: add invisible ImageView 
        		//       so button can be placed in an exact spot on a window
        		//       regardless of its size
        		ImageView  btnInvisible0; 
        		btnInvisible0 = new ImageView(getApplicationContext());
        		LinearLayout.LayoutParams btnInvisible0Params = new LinearLayout.LayoutParams(
        			  					0,
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // height
        								90.0f); // fWeight		        				
        		btnInvisible0.setLayoutParams(btnInvisible0Params);
        		//
        		LinearLayout LinearLayout3 = new LinearLayout(getApplicationContext());
        		// LinearLayout3 stacks the button at 18 of 100 over a blank 82, so the button
        		// fills the top 18 percent of that right-hand tenth.
        		LinearLayout.LayoutParams oLinearLayout3Params = new LinearLayout.LayoutParams(
        			  					0,
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // height
        								10.0f); // fWeight		        				
        		LinearLayout3.setLayoutParams(oLinearLayout3Params);
        		LinearLayout3.setWeightSum(100.0f);
        		LinearLayout3.setOrientation(LinearLayout.VERTICAL);
        		//
        		btnBack = new ImageButton(getApplicationContext());
        		btnBack.setId(ID_BTNBACK);
        		LinearLayout.LayoutParams btnBackParams = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					0, // height
        								18.0f); // fWeight		        				
        		btnBack.setLayoutParams(btnBackParams);
        		btnBack.setScaleType(ImageView.ScaleType.FIT_XY);
        		// Posting puts the drawable load on the UI thread's queue, after the button has
        		// been built.
        		btnBack.post(new Runnable() {
        		    public void run() {
        		    	btnBack.setBackgroundDrawable(getResources().getDrawable( R.drawable.btn_back));
        		    }
        		});
        		btnBack.setOnClickListener(OpenGarnotorActivitiesActivity.this);
        		//
        		// NOTE: add invisible ImageView 
        		//       so button can be placed in an exact spot on a window
        		//       regardless of its size
        		ImageView  btnInvisible1; 
        		btnInvisible1 = new ImageView(getApplicationContext());
        		LinearLayout.LayoutParams btnInvisible1Params = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					0,
        								82.0f); // fWeight		        				
        		btnInvisible1.setLayoutParams(btnInvisible1Params);
        		//
        		LinearLayout4 = new LinearLayout(getApplicationContext());
        		// Added to frameLayout0 last, so it draws above the pages and the back button
        		// until onClick removes it.
        		LinearLayout.LayoutParams oLinearLayout4Params = new LinearLayout.LayoutParams(
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // width
        			  					LinearLayout.LayoutParams.MATCH_PARENT); // height		        				
        		LinearLayout4.setLayoutParams(oLinearLayout4Params);
        		LinearLayout4.setWeightSum(100.0f);
        		LinearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                // Setting the listener also makes the overlay clickable.
                LinearLayout4.setOnClickListener(OpenGarnotorActivitiesActivity.this);
                        		//
        		frameLayout0.addView(LinearLayout4);
        		//
        		btnActivityUI1 = new ImageButton(getApplicationContext());
        		btnActivityUI1.setId(ID_BTNACTIVITY_UI1);
        		// Fixed weights of 37.5 and 62.5 split the overlay between the two images; unlike
        		// the page weights, they do not come from the server reply.
        		LinearLayout.LayoutParams btnActivityUI1Params = new LinearLayout.LayoutParams(
        			  					0,
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // height
        								37.5f); // fWeight		        				
        		btnActivityUI1.setLayoutParams(btnActivityUI1Params);
        		btnActivityUI1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		btnActivityUI1.post(new Runnable() {
        		    public void run() {
        		    	btnActivityUI1.setImageDrawable(getResources().getDrawable( R.drawable.activityui_300));
        		    }
        		});
        		btnActivityUI1.setOnClickListener(OpenGarnotorActivitiesActivity.this);
        		//
        		btnActivityUI2 = new ImageButton(getApplicationContext());
        		btnActivityUI2.setId(ID_BTNACTIVITY_UI2);
        		LinearLayout.LayoutParams btnActivityUI2Params = new LinearLayout.LayoutParams(
        			  					0,
        			  					LinearLayout.LayoutParams.MATCH_PARENT, // height
        								62.5f); // fWeight		        				
        		btnActivityUI2.setLayoutParams(btnActivityUI2Params);
        		btnActivityUI2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		btnActivityUI2.post(new Runnable() {
        		    public void run() {
        		    	btnActivityUI2.setImageDrawable(getResources().getDrawable( R.drawable.activityui_500));
        		    }
        		});
        		btnActivityUI2.setOnClickListener(OpenGarnotorActivitiesActivity.this);
        		//
        		LinearLayout4.addView(btnActivityUI1);
        		LinearLayout4.addView(btnActivityUI2);
        		
        		LinearLayout3.addView(btnBack);
        		LinearLayout3.addView(btnInvisible1);

      		// ----------------
        		
        		LinearLayout2.addView(btnInvisible0);
        		LinearLayout2.addView(LinearLayout3);
      		// ----------------
        		LinearLayout0.addView(LinearLayoutDummyProduct);
        		LinearLayout0.addView(frameLayout0);
        		LinearLayout0.addView(LinearLayoutDummyProduct2);
        		
        		// The root replaces the empty window content only after every layer is in place.
        		setContentView(LinearLayout0);
            }
        }

        /**
         * Runs off the UI thread; the Boolean it returns goes straight to onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            Log.d(InitTask.class.getSimpleName(), "params[0]: " + params[0]);
            return callHttp(params[0]);
        }

        /**
         * Returns true only when the GET throws nothing and the body starts with two numbers; the
         * status line is logged but not checked, so any status passes if the body parses.
         */
        private Boolean callHttp(String url){
        	Log.d(InitTask.class.getSimpleName(), "url: " + url);
        	

			HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            String result = "";

            boolean bIOException = false;
            boolean bClientProtocolException = false;
            boolean bException = false;

    		Log.d(TAG, "CHK000");
            // ClientProtocolException is a subclass of IOException, so it has to be caught first;
            // the last catch takes anything else, such as a runtime error from the client.
            try {
    			Log.d(TAG, "CHK010");
                HttpResponse response = httpclient.execute(httpget);
    			Log.d(TAG, "CHK020");
    			Log.i(TAG, response.getStatusLine().toString());

    			Log.d(TAG, "CHK030");

                HttpEntity entity = response.getEntity();
    			Log.d(TAG, "Is entity null? " + (entity == null?"YES":"NO"));

    			Log.d(TAG, "CHK040");
                // A response with no entity leaves result empty; "".split(",") yields one empty
                // field, which then fails the parse below.
                if (entity != null) {
                	InputStream instream = entity.getContent();
               		result = convertStreamToString(instream);
                    instream.close();
                }
    			Log.d(TAG, "CHK100");

            } catch (ClientProtocolException e) {
                bClientProtocolException = true;
                Log.e(TAG, "ClientProtocolException: " + e.getMessage());
            } catch (IOException e) {
                bIOException = true;
                Log.e(TAG, "IOException: " + e.getMessage());
            } catch (Exception e) {
                bException = true;
    			Log.d(TAG, "CHK EXP");
    			Log.d(TAG, e.toString());
            }
			Log.d(TAG, "http result: " + result);

            // Any one of the three flags makes the task report failure.
            boolean bLoadAsUsual = false;
            if (bClientProtocolException == false &&
                bIOException 			== false &&
                bException 				== false) {
                bLoadAsUsual = true;
            }

            Log.d(TAG, "bClientProtocolException: " + bClientProtocolException);
            Log.d(TAG, "bIOException: " + bIOException);
            Log.d(TAG, "bException: " + bException);
            Log.d(TAG, "bLoadAsUsual: " + bLoadAsUsual);

            //
            // NOTE: Calc and set initial scales so view
            // 		 on browser occupies screen as desired

            if (bLoadAsUsual == true) {
                // parse result string and prep to set initial scale
                String[] ActvData = result.split(",");

                // an answer without two numbers, such as an error page, fails as no answer does
                try {
                    // A body of 300,500 is read with a newline added after each line, so the
                    // second field is "500\n"; Float.parseFloat trims that whitespace. Any fields
                    // after the second are ignored.
                    fOrigWidth1 = Float.parseFloat(ActvData[0]);
                    fOrigWidth2 = Float.parseFloat(ActvData[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "Activity data not understood: " + result);
                    return false;
                }
                
                Log.d(TAG, "fOrigWidth1: " + fOrigWidth1);
                Log.d(TAG, "fOrigWidth2: " + fOrigWidth2);

                // Reads the default display's pixel size on the worker thread.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                screenwidth = metrics.widthPixels;
                int screenheight = metrics.heightPixels;

        		Log.d(TAG, "screenwidth: " + screenwidth);
        		Log.d(TAG, "screenheight: " + screenheight);
                            
                // set initial scale so viewport fits display
                float heightFactor = (float)screenheight/480;
                // Ratios of the screen to the 800 by 480 reference box; the smaller ratio makes
                // the box fit both ways. For 1280 by 720, width gives 1.6 and height 1.5, so
                // height is fixed.
                float widthFactor = (float)screenwidth/800;

                float chosenFactor;
                int newWidth;
                int newHeight;

                // choose scaling factor based on which dimension is smaller
                // default is to set window height first and see if window width fits
        		bChosenWidth = false;

                // On a tie the else branch runs and the height is fixed.
                if(widthFactor < heightFactor) {
                // If screen width is the smaller dimension then choose factor
                // that sets window width and see if height of window fits on screen

	                chosenFactor = widthFactor;
					bChosenWidth = true;
                } else {
                // else screen height is the smaller dimension so choose factor
                // that sets window height and see if width of window fits on screen

	                chosenFactor = heightFactor;
					bChosenWidth = false;
                }

                // Scaled box: the fixed side matches the screen and the other side fits inside it,
                // truncated to int, e.g. 1200 by 720.
                newHeight  = (int)(480*chosenFactor);
                newWidth = (int)(800*chosenFactor);
                
                Log.d(TAG, "heightFactor: "+heightFactor);
                Log.d(TAG, "widthFactor: "+widthFactor);
                Log.d(TAG, "newHeight: "+newHeight);
                Log.d(TAG, "newWidth: "+newWidth);

        		// Half the leftover along the free axis, with integer halving: (1280-1200)/2 = 40,
        		// or in portrait 1080 by 1920, (1920-648)/2 = 636.
        		delta = 0;

				if(bChosenWidth == true) {
				// if Width has been set as fixed dimension
				// calc delta for height adjustment

					delta = (screenheight-newHeight)/2;
				} else {
				// else Height has been set as fixed dimension
				// calc delta for width adjustment

					delta = (screenwidth-newWidth)/2;
				}

                Log.d(TAG, "delta: "+delta);
        		//
        		fWindowWidth  = newWidth;
        		fWindowHeight = newHeight;
        		fWindowDensity = metrics.density;
        		//
        		fWeight1 = fOrigWidth1;
        		fWeight2 = fOrigWidth2;
        		fWeightSum = fWeight1 + fWeight2;
        		//        		
                Log.d(TAG, "fWeight1: " + fWeight1);
                Log.d(TAG, "fWeight2: " + fWeight2);
                //
        		// NOTE: the fInitScale factors are percentages
                fInitScale1 = 0.0f;
                fInitScale2 = 0.0f;
                
                // The chained assignment gives both scales the same value: a 1200 px box over
                // widths 300 and 500 gives 1200/800*100 = 150.
                fInitScale2 = 
                fInitScale1 = fWindowWidth/fWeightSum*100.0f;

                Log.d(TAG, "fWindowWidth: " + fWindowWidth);
                Log.d(TAG, "fWindowHeight: " + fWindowHeight);
                Log.d(TAG, "fWindowDensity: " + fWindowDensity);
                Log.d(TAG, "fInitScale1: " + fInitScale1);
                Log.d(TAG, "fInitScale2: " + fInitScale2);
        		Log.d(TAG, "CHK200");
            }
            
            // False here also covers the early return when the reply could not be parsed.
            return bLoadAsUsual;
        }

        /**
         * Reads the stream line by line and appends a newline after each line, so a non-empty
         * reply always ends in one; the finally block closes the stream whether the read ends or
         * throws, and a failed close is only printed.
         */
        private String convertStreamToString(InputStream is) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }
}
