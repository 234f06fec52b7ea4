/*
 * Builds a bordered image stage from three argument ids: a layout, a main drawable and a border
 * drawable. Both images are set through posted runnables after inflation. onDestroyView detaches
 * both drawables and nulls the fields those runnables check.
 */
package com.garnotor.samfireengine;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**This class controls loading and unloading for an image stage with a border
 *
 */
public class FragmentDrawable extends Fragment
{

	private ImageView imgStageBorder;
	private int actDrawable, borderDrawable;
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
		borderDrawable = getArguments().getInt(getString(R.string.fragment_border_drawable));
		Log.d(FragmentDrawable.class.toString(), "actLayout: " + actLayout + ", actDrawable: " + actDrawable + ", borderDrawable: " + borderDrawable);
		// Absent keys read as 0, so a missing id yields no view.
		if(actLayout == 0 || actDrawable == 0 || borderDrawable == 0)
		{
			Log.d(FragmentDrawable.class.toString(), "actLayout and actDrawable and borderDrawable are zero");
			return null;
		}
		
		res = getActivity().getResources();
		FrameLayout oFrameLayout =(FrameLayout) inflater.inflate(actLayout, container,
				false);

		// Layout shape: frame child 0 is a LinearLayout holding the main image, and child 1 is a
		// LinearLayout holding the border; any other shape fails these casts.
		LinearLayout oLinearLayout = (LinearLayout) oFrameLayout.getChildAt(0);
		MyImageView = (ImageView) oLinearLayout.getChildAt(0);
		// Both images are posted to their views' queues instead of being set during inflation. A view
		// that onDestroyView dropped before then gets no image.
		MyImageView.post(new Runnable(){
			public void run() {
				if (MyImageView != null)
					MyImageView.setImageDrawable(res.getDrawable(actDrawable));
			}});

		LinearLayout oLinearLayout3 = (LinearLayout) oFrameLayout.getChildAt(1);
		imgStageBorder = (ImageView) oLinearLayout3.getChildAt(0);
		imgStageBorder.post(new Runnable(){
			public void run() {
				if (imgStageBorder != null)
					imgStageBorder.setImageDrawable(res.getDrawable(borderDrawable));
			}});
		Log.d(FragmentDrawable.class.toString(), "actLayout and actDrawable and borderDrawable are NOT zero");
		return oFrameLayout;
	}

	@Override
	public void onDestroyView() {
		Log.d(FragmentDrawable.class.toString(), "onDestroyView() called for actDrawable: " + actDrawable);
		// Detaches each drawable and nulls its field before the superclass call; the nulls make
		// pending runnables skip.
		if (MyImageView != null)
		{
			Log.d(FragmentDrawable.class.toString(), "MyImageView NOT null");
			if(MyImageView.getDrawable() != null)
			{
				// Clearing the callback unlinks the drawable from the view it redraws.
				MyImageView.getDrawable().setCallback(null);
			}
			MyImageView.setImageDrawable(null);
			MyImageView = null;
		}

		if (imgStageBorder != null)
		{
			if(imgStageBorder.getDrawable() != null)
			{
				imgStageBorder.getDrawable().setCallback(null);
			}
			imgStageBorder.setImageDrawable(null);
			imgStageBorder = null;
		}

		// Cleared after both views are released.
		res = null;

		super.onDestroyView();
	}


}
