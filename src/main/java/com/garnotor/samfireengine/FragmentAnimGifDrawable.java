/*
 * Plays a GIF from the app assets with a border image over it, both named in the fragment's
 * arguments. onCreateView inflates the given layout, opens the asset by name and hands the stream
 * to the GifDecoderView in the first child. It also posts the loading of the border drawable into
 * the ImageView in the second child. onDestroyView stops the GIF view and releases the border
 * drawable and the view references.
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

import com.garnotor.anim.gif.GifDecoderView;

import java.io.IOException;
import java.io.InputStream;

public class FragmentAnimGifDrawable extends Fragment {
	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<
	private String actGifAnim;
	private int borderDrawable;
	GifDecoderView MyImageView;
	private Resources res;
	private ImageView imgStageBorder;
	/**
	 * Held from onCreateView until onDestroyView, where the reference is dropped after playback
	 * stops.
	 */
	private InputStream stream = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		int actLayout = getArguments().getInt(getString(R.string.fragment_act_layout));
		actGifAnim = getArguments().getString(getString(R.string.fragment_act_gif_asset));
		borderDrawable = getArguments().getInt(getString(R.string.fragment_border_drawable));
		Log.d(FragmentAnimGifDrawable.class.toString(), "actLayout: " + actLayout + ", actGifAnim: " + actGifAnim + ", borderDrawable: "
				+ borderDrawable);
		FrameLayout oFrameLayout = null;
		// Any missing argument leaves oFrameLayout null, so the fragment shows no view and
		// onDestroyView finds nothing to release.
		if (actLayout == 0 || actGifAnim == null || borderDrawable == 0) {
			Log.d(FragmentAnimGifDrawable.class.toString(), "actLayout and actDrawable and borderDrawable are zero");
		} else {
			res = getActivity().getResources();
			oFrameLayout = (FrameLayout) inflater.inflate(actLayout, container, false);
			LinearLayout oLinearLayout = (LinearLayout) oFrameLayout.getChildAt(0);
			MyImageView = (GifDecoderView) oLinearLayout.getChildAt(0);
			// open the gif from the assets
			try {
				stream = res.getAssets().open(actGifAnim);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Playback reads from this stream, so it can only start after the asset has been
			// opened above.
			MyImageView.startPlayGif(stream);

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
			Log.d(FragmentAnimGifDrawable.class.toString(), "actLayout and actDrawable and borderDrawable are NOT zero");
		}
		return oFrameLayout;
	}

	@Override
	public void onDestroyView() {
		Log.d(FragmentAnimGifDrawable.class.toString(), "onDestroyView() called for actGifAnim: " + actGifAnim);
		if (MyImageView != null) {
			Log.d(FragmentAnimGifDrawable.class.toString(), "MyImageView NOT null");
			MyImageView.stopPlaying();
			MyImageView = null;
			stream = null;
		}

		if (imgStageBorder != null) {
			if (imgStageBorder.getDrawable() != null)
				imgStageBorder.getDrawable().setCallback(null);
			imgStageBorder.setImageDrawable(null);
			imgStageBorder = null;
		}
		// The posted border runnable checks imgStageBorder first, so res is not read after this
		// point.
		res = null;
		super.onDestroyView();
	}

}
