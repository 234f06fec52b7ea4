/*
 * Shows a looping frame animation with a border image over it, both taken from resource ids passed
 * in the fragment's arguments. onCreateView inflates the given layout, whose first child holds the
 * animation ImageView and whose second child holds the border ImageView. It then hands the
 * animation view to an AnimThread, which starts the animation from a separate thread.
 * onDestroyView stops that thread before it stops the drawable, then detaches and drops every
 * drawable and view it holds.
 */
package com.garnotor.samfireengine;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FragmentAnimDrawable extends Fragment {
	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<
	private AnimThread oAnimThread = null;
	private int actDrawable;
	private int borderDrawable;
	private ImageView MyImageView = null;
	private AnimationDrawable animDrawable = null;
	private Resources res;
	private ImageView imgStageBorder;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// Bundle.getInt returns 0 for a missing key, so a missing argument is caught by the zero
		// check below, and then the fragment returns no view.
		int actLayout = getArguments().getInt(getString(R.string.fragment_act_layout));
		actDrawable = getArguments().getInt(getString(R.string.fragment_act_drawable));
		borderDrawable = getArguments().getInt(getString(R.string.fragment_border_drawable));
		Log.d(FragmentAnimDrawable.class.toString(), "actLayout: " + actLayout + ", actDrawable: " + actDrawable);
		FrameLayout oFrameLayout = null;
		if (actLayout == 0 || actDrawable == 0 || borderDrawable == 0) {
			Log.d(FragmentAnimDrawable.class.toString(), "actLayout and actDrawable and borderDrawabl are zero");
		} else {
			res = getActivity().getResources();
			oFrameLayout = (FrameLayout) inflater.inflate(actLayout, container, false);
			LinearLayout oLinearLayout = (LinearLayout) oFrameLayout.getChildAt(0);
			MyImageView = (ImageView) oLinearLayout.getChildAt(0);
			animDrawable = (AnimationDrawable) res.getDrawable(actDrawable);
			// Makes the frames loop instead of stopping after one pass.
			animDrawable.setOneShot(false);
			MyImageView.setImageDrawable(animDrawable);
			// the thread keeps the frame animation running
			oAnimThread = new AnimThread(MyImageView);
			MyImageView.post(oAnimThread);
			// startThread reads the drawable back from the image view, so it must come after
			// setImageDrawable above.
			oAnimThread.startThread();
			// ---------------------------------------- stage border related
			LinearLayout oLinearLayout1 = (LinearLayout) oFrameLayout.getChildAt(1);
			imgStageBorder = (ImageView) oLinearLayout1.getChildAt(0);

			// handler for imgStageBorder
			imgStageBorder.post(new Runnable() {
				@Override
				public void run() {
					// onDestroyView may have dropped the view before this runs.
					if (imgStageBorder != null)
						imgStageBorder.setImageDrawable(res.getDrawable(borderDrawable));
				}
			});
			Log.d(FragmentAnimDrawable.class.toString(), "actLayout and actDrawable and borderDrawabl are NOT zero");
		}
		return oFrameLayout;
	}

	@Override
	public void onDestroyView() {
		Log.d(FragmentDrawable.class.toString(), "onDestroyView() called for actDrawable: " + actDrawable);
		// The thread is stopped first so it cannot restart the animation after the stop below. Both
		// are null when onCreateView built no view.
		if (oAnimThread != null) {
			oAnimThread.stopThread();
			oAnimThread = null;
			animDrawable.stop();
			animDrawable = null;
		}

		// Clearing the callback detaches the drawable from the view, so the drawable no longer
		// asks the view to redraw.
		if (MyImageView != null) {
			if (MyImageView.getDrawable() != null)
				MyImageView.getDrawable().setCallback(null);
			MyImageView.setImageDrawable(null);
			MyImageView = null;
		}

		if (imgStageBorder != null) {
			if (imgStageBorder.getDrawable() != null)
				imgStageBorder.getDrawable().setCallback(null);
			imgStageBorder.setImageDrawable(null);
			imgStageBorder = null;
		}
		// The posted border runnable checks imgStageBorder first, so it does not read res after
		// this point.
		res = null;
		super.onDestroyView();
	}

}
