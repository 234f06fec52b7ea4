/*
 * Builds an answer stage from ids and strings passed in the fragment arguments. The stage has a
 * main image, which is static or a frame animation, a border image, and an image button framed by
 * four weighted spacers. Each click of the button swaps the main image between the question
 * drawable and the answer drawable, each loaded in its own mode. actAnsBtnDrawableVal records
 * which side the next click shows. Any running animation, held in animDrawable and oAnimThread, is
 * stopped before a new image replaces it. unloadAllChildren runs from onDestroyView; it stops the
 * animation, detaches the drawables and nulls the view fields that the posted runnables check.
 */
package com.garnotor.samfireengine;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**This class controls loading and unloading of images and animations for question (simple or anim),
 * answer (simple or anim), border and the layout weights around the answer button
 *
 */
public class FragmentAnsDrawable extends Fragment implements View.OnClickListener
{

	/**
	 * Log tag, the plain class name.
	 */
	private final String TAG = FragmentAnsDrawable.class.getSimpleName();

	/**
	 * Drawable id for the button's first image; later toggles switch it to the btn_answer or
	 * btn_question drawables.
	 */
	private int actAnsBtnDrawable;
	private int borderDrawable;
	private int actDrawable;
	private int actAnsDrawable;
	/**
	 * Modes of the question image (actDrawableMode) and of the answer image (actAnsDrawableMode);
	 * only values equal to the simple or anim mode string resources load anything, and other
	 * values are only logged.
	 */
	private String actDrawableMode;
	private String actAnsDrawableMode;
	/**
	 * Side the next click shows: while it equals the "answer" value, the question is on screen and
	 * a click shows the answer. Each toggle sets it to the other value.
	 */
	private String actAnsBtnDrawableVal;
	private Resources res;
	/**
	 * Animation of MyImageView kept so toggles and unloadAllChildren can stop it; null while a
	 * static image is shown and after teardown.
	 */
	private AnimationDrawable animDrawable;
	/**
	 * Kept so toggles and unloadAllChildren can stop the animation thread; null while a static
	 * image is shown and after teardown.
	 */
	private AnimThread oAnimThread;
	private ImageView imgStageBorder;
	
	int actLayout;
	ImageView MyImageView;
	FrameLayout oFrameLayout = null;
	LinearLayout oHorizontalLinearLayout = null, oVerticalLinearLayout = null;
	boolean actLayoutUseDefault = true;
	/**
	 * These -1 defaults are overwritten in onCreateView. Bundle.getFloat returns 0f for an absent
	 * key, so a missing weight reaches the negative check as zero and passes it.
	 */
	float actLayoutPaddingLeft = -1f, actLayoutPaddingRight = -1f, actLayoutPaddingTop = -1f, actLayoutPaddingBottom = -1f,
		actLayoutWeightBtnAnswer = -1f, actLayoutLinearVertical = -1f;
	ImageButton btnAnswer;
	ImageView imgInvisibleLeft, imgInvisibleRight, imgInvisibleTop, imgInvisibleBottom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no parent container there is nothing to attach to, so no view is built.
		if(container == null)
			return null;
	
		// Every value is keyed by a string resource. Absent keys come back as false, 0 or null,
		// and the check below catches the zero ids and null strings.
		actLayoutUseDefault = getArguments().getBoolean(getString(R.string.fragment_act_layout_use_default));
		actLayout = getArguments().getInt(getString(R.string.fragment_act_layout));
		actLayoutPaddingLeft = getArguments().getFloat(getString(R.string.fragment_act_layout_padding_left));
		actLayoutLinearVertical = getArguments().getFloat(getString(R.string.fragment_act_layout_linear_vertical));
		actLayoutPaddingRight = getArguments().getFloat(getString(R.string.fragment_act_layout_padding_right));
		actLayoutPaddingTop = getArguments().getFloat(getString(R.string.fragment_act_layout_padding_top));
		actLayoutWeightBtnAnswer = getArguments().getFloat(getString(R.string.fragment_act_layout_weight_btnanswer));
		actLayoutPaddingBottom = getArguments().getFloat(getString(R.string.fragment_act_layout_padding_bottom));
		actDrawable = getArguments().getInt(getString(R.string.fragment_act_drawable));
		actAnsDrawable = getArguments().getInt(getString(R.string.fragment_act_ans_drawable));				
		actDrawableMode = getArguments().getString(getString(R.string.fragment_act_drawable_mode));
		actAnsDrawableMode = getArguments().getString(getString(R.string.fragment_act_ans_drawable_mode));
		actAnsBtnDrawable = getArguments().getInt(getString(R.string.fragment_act_ans_btn_drawable));
		actAnsBtnDrawableVal = getArguments().getString(getString(R.string.fragment_act_ans_btn_drawable_val));
		borderDrawable = getArguments().getInt(getString(R.string.fragment_border_drawable));

		Log.d(TAG, "actLayout: " + actLayout + ", actDrawable: " + actDrawable + ", actAnsDrawable: " + actAnsDrawable +
				", actDrawableMode: " + actDrawableMode + ", actAnsDrawableMode: " + actAnsDrawableMode +
				", actAnsBtnDrawable: " + actAnsBtnDrawable + ", actAnsBtnDrawableVal: " + actAnsBtnDrawableVal + ", borderDrawable: " + borderDrawable);

		// A single zero resource id or null string ends setup with no view, because the layout and
		// images below can't be resolved without them.
		if(actLayout == 0 || actDrawable == 0 || actAnsBtnDrawable == 0 || actAnsDrawable == 0 || actDrawableMode == null ||
				actAnsDrawableMode == null || actAnsBtnDrawableVal == null || borderDrawable == 0)
		{
			Log.d(TAG, "Some Intent params are zero or null");
			return null;
		}
		
		Log.d(TAG, "All Intent params are NEITHER zero NOR null");

		res = getActivity().getResources();
		oFrameLayout =(FrameLayout) inflater.inflate(actLayout, container,
				false);
		// Only logs the coordinates; returning false leaves the touch unconsumed.
		oFrameLayout.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(TAG, "oFrameLayout Touch Event:  X: " +event.getX() + " Y: " + event.getY());
				return false;
			}});
		
		// The layout must have this shape: frame child 0 is the main image and child 1 the border;
		// child 2 is a row of left spacer, vertical column and right spacer. The column holds the
		// top spacer, the answer button and the bottom spacer. Any other shape fails these casts.
		oHorizontalLinearLayout = (LinearLayout) oFrameLayout.getChildAt(2);
		imgInvisibleLeft = (ImageView) oHorizontalLinearLayout.getChildAt(0);
		oVerticalLinearLayout = (LinearLayout) oHorizontalLinearLayout.getChildAt(1);
		imgInvisibleRight = (ImageView) oHorizontalLinearLayout.getChildAt(2);
		imgInvisibleTop = (ImageView) oVerticalLinearLayout.getChildAt(0);
		btnAnswer = (ImageButton) oVerticalLinearLayout.getChildAt(1);
		imgInvisibleBottom = (ImageView) oVerticalLinearLayout.getChildAt(2);

		btnAnswer.setOnClickListener(this);
		// The first button image is set from the view's message queue rather than during
		// inflation.
		btnAnswer.post(new Runnable(){
			public void run() {
				if (btnAnswer != null) // unloadAllChildren may have run first
					btnAnswer.setImageDrawable(res.getDrawable(actAnsBtnDrawable));
			}});
		
		// The question image loads in its own mode; an unknown mode leaves the view empty.
		MyImageView = (ImageView) oFrameLayout.getChildAt(0);
		if(actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
		{
			Log.d(TAG, "actDrawableMode value: " + actDrawableMode);
			loadStaticMyImageView(actDrawable);
		}
		else if((actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim))))
		{
			Log.d(TAG, "actDrawableMode value: " + actDrawableMode);
			loadAnimMyImageView(actDrawable);
		}
		else
			Log.d(TAG, "Unknown actDrawableMode value: " + actDrawableMode);

		imgStageBorder = (ImageView) oFrameLayout.getChildAt(1);
		imgStageBorder.setImageDrawable(res.getDrawable(borderDrawable));
		Log.d(TAG, "actLayoutUseDefault: " + actLayoutUseDefault + ", actLayoutPaddingLeft: " + actLayoutPaddingLeft +
				", actLayoutPaddingRight: " + actLayoutPaddingRight + ", actLayoutPaddingTop: " + actLayoutPaddingTop +
				", actLayoutPaddingBottom: " + actLayoutPaddingBottom + ", actLayoutWeightBtnAnswer: " + actLayoutWeightBtnAnswer +
				", actLayoutLinearVertical: " + actLayoutLinearVertical);
		
		// Custom weights apply only when the default flag is false and all six values are zero or
		// more; a single negative value keeps every weight from the XML. Example: left 1, column
		// 2, right 1 give the column two of the row's four weight shares.
		if(actLayoutUseDefault == true)
			Log.d(TAG, "Use Default Layout");
		else if(((actLayoutPaddingLeft < 0f) || (actLayoutPaddingRight < 0f) || (actLayoutPaddingTop < 0f) || (actLayoutPaddingBottom < 0f) || (actLayoutWeightBtnAnswer < 0f) || (actLayoutLinearVertical < 0f)))
			Log.d(TAG, "Use Default Layout");
		else
		{
			// Each params object is read, changed and set back so that the parent lays out again
			// with the new weight.
			LinearLayout.LayoutParams oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) imgInvisibleLeft.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutPaddingLeft;
			imgInvisibleLeft.setLayoutParams(oLinearLayoutLayoutParams);
			
			oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) imgInvisibleRight.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutPaddingRight;
			imgInvisibleRight.setLayoutParams(oLinearLayoutLayoutParams);
			
			oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) oVerticalLinearLayout.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutLinearVertical;
			oVerticalLinearLayout.setLayoutParams(oLinearLayoutLayoutParams);
			
			oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) imgInvisibleTop.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutPaddingTop;
			imgInvisibleTop.setLayoutParams(oLinearLayoutLayoutParams);

			oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) imgInvisibleBottom.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutPaddingBottom;
			imgInvisibleBottom.setLayoutParams(oLinearLayoutLayoutParams);

			oLinearLayoutLayoutParams = (LinearLayout.LayoutParams) btnAnswer.getLayoutParams();
			oLinearLayoutLayoutParams.weight = actLayoutWeightBtnAnswer;
			btnAnswer.setLayoutParams(oLinearLayoutLayoutParams);
		}

		return oFrameLayout;
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView() called for actDrawable: " + actDrawable);
		// Teardown runs before the superclass call, while the fields still point at the views.
		unloadAllChildren();
		super.onDestroyView();
	}

	/**
	 * Handles only the answer button. actAnsBtnDrawableVal picks the direction, and the toggle it
	 * calls flips that value, so successive clicks alternate.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnAnswer:
				Log.i(TAG, "onClick Event");

				if (actAnsBtnDrawableVal.equals(getString(R.string.fragment_act_ans_btn_drawable_val_answer)))
				{
					toggleQuestionToAnswer();
				}
				else if (actAnsBtnDrawableVal.equals(getString(R.string.fragment_act_ans_btn_drawable_val_question))) 
				{
					toggleAnswerToQuestion();
				}
				else
					Log.d(TAG, "onClick(): Unknown actAnsBtnDrawableVal value: " + actAnsBtnDrawableVal);
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Public way to bring back the question from outside the click handler.
	 */
	public void toggleAnswerToQuestionIntf()
	{
		toggleAnswerToQuestion();
	}

	/**
	 * Sets the button to the answer icon and replaces the answer image with actDrawable in the
	 * question's mode.
	 */
	private void toggleAnswerToQuestion()
	{
		Log.d(TAG, "onClick(): actAnsBtnDrawableVal: " + actAnsBtnDrawableVal);
		Log.d(TAG, "toggleAnswerToQuestion(): isAdded(): " + isAdded());
		
		// Nothing changes unless the fragment is added, not even actAnsBtnDrawableVal, since
		// getString and the resource lookups below depend on the attached activity.
		if (isAdded())
		{
			actAnsBtnDrawableVal = getString(R.string.fragment_act_ans_btn_drawable_val_answer);
			btnAnswer.post(new Runnable(){
				public void run() {
					if (btnAnswer != null) // unloadAllChildren may have run first
						btnAnswer.setImageDrawable(res.getDrawable(R.drawable.btn_answer));
				}});

			// The answer's mode decides the teardown: an animated answer has its thread and
			// animation stopped first. The question then loads in its own mode.
			if((actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim))))
			{
				if(oAnimThread != null)
				{
					if(oAnimThread.isAlive())
						oAnimThread.stopThread();

					oAnimThread = null;
				}

				if(animDrawable != null)
				{
					animDrawable.stop();
					animDrawable = null;
				}

				if(actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim)))
				{
					loadAnimMyImageView(actDrawable);
				}
				else if(actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
				{
					loadStaticMyImageView(actDrawable);
				}
			}
			else if(actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
			{
				// A static answer only needs its drawable detached. MyImageView is nulled here and
				// then fetched again from frame child 0, which is the same view.
				if(MyImageView != null)
				{
					Log.d(TAG, "onClick(): MyImageView NOT null");
					if(MyImageView.getDrawable() != null)
					{
						MyImageView.getDrawable().setCallback(null);
					}
					MyImageView.setImageDrawable(null);
					MyImageView = null;
				}
				MyImageView = (ImageView) oFrameLayout.getChildAt(0);
				if((actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim))))
				{
					loadAnimMyImageView(actDrawable);
				}
				else if(actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
				{
					loadStaticMyImageView(actDrawable);
				}
			}
			else
				Log.d(TAG, "onClick(): Unknown actDrawableMode value: " + actDrawableMode);
		}
	}

	/**
	 * Mirror of toggleAnswerToQuestion: sets the button to the question icon, tears down the
	 * question image according to actDrawableMode, then loads actAnsDrawable in
	 * actAnsDrawableMode.
	 */
	private void toggleQuestionToAnswer()
	{
		Log.d(TAG, "onClick(): actAnsBtnDrawableVal: " + actAnsBtnDrawableVal);

		// Flipped first, so the next click goes back to the question.
		actAnsBtnDrawableVal = getString(R.string.fragment_act_ans_btn_drawable_val_question);
		btnAnswer.post(new Runnable(){
			public void run() {
				if (btnAnswer != null) // unloadAllChildren may have run first
					btnAnswer.setImageDrawable(res.getDrawable(R.drawable.btn_question));
			}});

		if((actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim))))
		{
			if(oAnimThread != null)
			{
				if(oAnimThread.isAlive())
				{
					oAnimThread.stopThread();
				}
				oAnimThread = null;
			}

			if(animDrawable != null)
			{
				animDrawable.stop();
				animDrawable = null;
			}		

			if(actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim)))
			{
				loadAnimMyImageView(actAnsDrawable);

			}
			else if(actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
			{
				loadStaticMyImageView(actAnsDrawable);
			}
		}
		else if(actDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
		{
			if(MyImageView != null)
			{
				Log.d(TAG, "onClick(): MyImageView NOT null");
				Log.d(TAG, "onClick(): Unloading Question Image");
				if(MyImageView.getDrawable() != null)
				{
					MyImageView.getDrawable().setCallback(null);
				}
				MyImageView.setImageDrawable(null);
				MyImageView = null;
			}		
			// Fetched again because it was nulled just above; the frame still holds the same view
			// at child 0.
			MyImageView =(ImageView) oFrameLayout.getChildAt(0);
			if((actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_anim))))
			{
				loadAnimMyImageView(actAnsDrawable);
			}
			else if(actAnsDrawableMode.equals(getString(R.string.fragment_act_drawable_mode_simple)))
			{
				loadStaticMyImageView(actAnsDrawable);
			}
		}
		else
			Log.d(TAG, "onClick(): Unknown actAnsDrawableMode value: " + actAnsDrawableMode);
	}

	/**
	 * The resource must be an animation-list drawable, or the cast below fails. Looping is forced
	 * on whatever the XML says.
	 */
	private void loadAnimMyImageView(int drawable)
	{
		if(MyImageView == null)
			Log.d(TAG, "loadAnimMyImageView(): MyImageView is null.");

		Log.d(TAG, "loadAnimMyImageView(): actDrawable: " + drawable);
		animDrawable = (AnimationDrawable) res.getDrawable(drawable);
		animDrawable.setOneShot(false);
		MyImageView.setImageDrawable(animDrawable);
		// The thread is posted to the view's queue and also started. The references kept in
		// oAnimThread and animDrawable are what let toggles and unloadAllChildren stop it later.
		oAnimThread = new AnimThread(MyImageView);
		MyImageView.post(oAnimThread);
		oAnimThread.startThread();		
	}
	
	/**
	 * Sets a plain drawable; any animation must already be stopped by the caller.
	 */
	private void loadStaticMyImageView(int iStaticDrawable)
	{
		if(MyImageView == null)
			Log.d(TAG, "loadStaticMyImageView(): MyImageView is null.");

		Log.d(TAG, "loadStaticMyImageView(): iStaticDrawable: " + iStaticDrawable);
		MyImageView.setImageDrawable(res.getDrawable(iStaticDrawable));
	}
	
	/**
	 * Order matters: the thread and animation stop before drawables are detached. Each view field
	 * is nulled, so the posted button runnables, which check btnAnswer, skip after teardown. Every
	 * step checks for null first, so a repeated call does nothing more.
	 */
	public void unloadAllChildren() {

		if(oAnimThread != null) 
		{
			if(oAnimThread.isAlive())
				oAnimThread.stopThread();

			oAnimThread = null;
		}

		if(animDrawable != null) 
		{
			animDrawable.stop();
			animDrawable = null;
		}
		if (MyImageView != null)
		{
			Log.d(TAG, "MyImageView NOT null");
			if(MyImageView.getDrawable() != null)
			{
				// Clearing the callback unlinks the drawable from the view it redraws, so the
				// drawable no longer refers to the view.
				MyImageView.getDrawable().setCallback(null);
			}
			MyImageView.setImageDrawable(null);
			MyImageView = null;
		}
		
		if (imgStageBorder != null)
		{
			Log.d(TAG, "imgStageBorder NOT null");
			if(imgStageBorder.getDrawable() != null)
			{
				imgStageBorder.getDrawable().setCallback(null);
			}
			imgStageBorder.setImageDrawable(null);
			imgStageBorder = null;
		}
		
		if (btnAnswer != null)
		{
			Log.d(TAG, "btnAnswer NOT null");
			if(btnAnswer.getDrawable() != null)
			{
				btnAnswer.getDrawable().setCallback(null);
			}
			btnAnswer.setImageDrawable(null);
			btnAnswer = null;
		}
		
		// Cleared last, after every lookup in this method; the posted runnables that use res check
		// btnAnswer, which is already null.
		res = null;

	}
}
