/*
 * Boots the app under Robolectric the way a home-screen launcher would, then prints the started
 * activity's class and title. launch() asks the package manager for the launch intent, loads the
 * class it names, takes that activity through setup and drains the main looper before returning
 * it.
 */
package com.garnotor.samfireengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric, its host here, as a launcher would: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launch {

	/** Starts and shows the activity of the manifest's MAIN/LAUNCHER entry. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// When the manifest has no launcher entry this intent is null, and the next line fails
		// with a NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work that the activity posted to the main looper during setup, so the returned
		// screen is already filled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws ClassNotFoundException {
		Activity activity = launch();
		System.out.println("Started " + activity.getComponentName().getClassName() + ": " + activity.getTitle());
	}
}
