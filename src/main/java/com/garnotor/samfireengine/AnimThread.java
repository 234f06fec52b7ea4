package com.garnotor.samfireengine;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * Background loop that keeps calling start() on the ImageView's AnimationDrawable until the
 * drawable reports running, then ends. It also ends once stopThread() clears runner.
 */
public class AnimThread extends Thread {

	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<
	private ImageView MyImageView = null;
	private AnimationDrawable frameAnimation = null;

	private volatile Thread runner;
	// >>>>>>>>>>>>>>>>>> Variable Declarations <<<<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>> Constructor Declarations >>>>>>>>>>>>>>>>>>>>>
	private AnimThread() {
	}

	public AnimThread(ImageView imageView) {
		this.MyImageView = imageView;
	}
	// >>>>>>>>>>>>>>>>>> Constructor Declarations >>>>>>>>>>>>>>>>>>>>>

	// >>>>>>>>>>>>>>>>>> Method Declarations >>>>>>>>>>>>>>>>>>>>>>>>>
	public synchronized void startThread() {
		// Start the runner thread only if it is not
		// already running.
		if (null == runner) {
			runner = new Thread(this);
			runner.start();
			// The ImageView's drawable must be an AnimationDrawable, or this cast throws
			// ClassCastException.
			frameAnimation = (AnimationDrawable) MyImageView.getDrawable();
		}
	}

	public synchronized void stopThread() {
		if (null != runner) {
			Thread moribund = runner;
			// Clearing runner before interrupting makes the while check in run() fail on its next
			// pass. interrupt() cuts the current 100 ms sleep short.
			runner = null;
			moribund.interrupt();
			Log.d(AnimThread.class.toString(), "frameAnimation Stopped... Thread ID: " + this.getId());
			frameAnimation.stop();

			frameAnimation.setCallback(null);
			frameAnimation = null;

			MyImageView.setImageDrawable(null);
			MyImageView = null;

			Log.d(AnimThread.class.toString(), "Thread cleanup done! Thread ID: " + this.getId());
		}
	}

	@Override
	public void run() {

		// Only the thread stored in runner keeps looping. A null or different runner ends the
		// loop.
		while (runner == Thread.currentThread()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// ignored
			}
			// stopThread() holds the same lock while it clears runner and frameAnimation, so runner
			// is checked again under it before frameAnimation is read.
			synchronized (this) {
				if (runner != Thread.currentThread()) {
					break;
				}
				// Once running, the job is done. Otherwise start() is retried every 100 ms.
				if (frameAnimation.isRunning()) {
					Log.d(AnimThread.class.toString(), "Thread finished running. Thread Going to Dead state... Thread ID: " + this.getId());

					break;
				} else {
					frameAnimation.start();
					Log.d(AnimThread.class.toString(), "frameAnimation Started... Thread ID: " + this.getId());
				}
			}
		}
	}
	// >>>>>>>>>>>>>>>>>> Method Declarations <<<<<<<<<<<<<<<<<<<<<<<<<
	
}
