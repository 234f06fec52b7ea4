/*
 * Builds a borderless image stage from two argument ids, a layout and a drawable. The image is set
 * through a posted runnable after inflation, and onDestroyView detaches it and nulls the field
 * that the runnable checks.
 */
package com.garnotor.samfireengine;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**This class controls loading and unloading for an image stage without a border
 *
 */
public class FragmentDrawableBorderless extends Fragment
{

	private int actDrawable;
	private Resources res;	
	ImageView MyImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container, no view is built.
		if(container == null)
			return null;

		int actLayout = getArguments().getInt(getString(R.string.fragment_act_layout));
		actDrawable = getArguments().getInt(getString(R.string.fragment_act_drawable));
		Log.d(FragmentDrawableBorderless.class.toString(), "actLayout: " + actLayout + ", actDrawable: " + actDrawable);
		// Absent keys read as 0, so a missing id yields no view.
		if(actLayout == 0 || actDrawable == 0)
		{
			Log.d(FragmentDrawableBorderless.class.toString(), "actLayout and actDrawable are zero");
			return null;
		}
		
		res = getActivity().getResources();
		LinearLayout oLinearLayout = (LinearLayout) inflater.inflate(actLayout, container,
				false);

		// The inflated root must be a LinearLayout whose first child is the ImageView, or these
		// casts fail.
		MyImageView = (ImageView) oLinearLayout.getChildAt(0);
		// The image is posted to the view's queue instead of being set during inflation. A view that
		// onDestroyView dropped before then gets no image.
		MyImageView.post(new Runnable(){
			public void run() {
				if (MyImageView != null)
					MyImageView.setImageDrawable(res.getDrawable(actDrawable));
			}});
		Log.d(FragmentDrawableBorderless.class.toString(), "actLayout and actDrawable are NOT zero");

		return oLinearLayout;
	}

	@Override
	public void onDestroyView() {
		Log.d(FragmentDrawableBorderless.class.toString(), "onDestroyView() called for actDrawable: " + actDrawable);
		if (MyImageView != null)
		{
			Log.d(FragmentDrawableBorderless.class.toString(), "MyImageView NOT null");
			if(MyImageView.getDrawable() != null)
			{
				// Clearing the callback unlinks the drawable from the view it redraws.
				MyImageView.getDrawable().setCallback(null);
			}
			MyImageView.setImageDrawable(null);
			MyImageView = null;
		}

		// Cleared after the view is released; the pending runnable checks MyImageView, which is
		// already null here.
		res = null;

		super.onDestroyView();
	}


}
