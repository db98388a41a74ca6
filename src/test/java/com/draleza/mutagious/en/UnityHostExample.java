/*
 * A walk-through that asserts nothing. It drives one launch through each call the game makes and
 * prints what the stubs and AppsFlyer received, reusing MainActivityTest's launch and awaitEvent.
 */
package com.draleza.mutagious.en;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part. Android (here Robolectric) launches MainActivity from the manifest,
 * then the game's Unity scripts call it as they would. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test public void run() throws Exception
	{
		// Prints each log line as it is written, including those of the Unity and YvLoginInit
		// stubs.
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = MainActivityTest.launch().setup();
		MainActivity activity = controller.get();

		activity.GetTheDeviceInfo();
		MainActivity.OnDebug("hello from the game");

		activity.FaceBook_registration();
		printEvent("af_complete_registration");
		activity.FaceBook_LvlChange(2);
		printEvent("af_level_achieved");
		activity.FaceBook_NewGuyDone();
		printEvent("af_tutorial_completion");
		activity.FaceBook_FuBenDone();
		printEvent("af_achievement_unlocked");
		activity.FaceBook_Purchase(0.99f, "gems_100");
		printEvent("af_purchase");

		// Pausing and resuming drops the wake lock and takes a new one before the final teardown.
		controller.pause().resume();
		activity.finish();
		controller.pause().stop().destroy();
	}

	private static void printEvent(String name) throws Exception
	{
		// An event that never shows within five seconds ends the run with an AssertionError.
		System.out.println("AppsFlyer took " + name + " " + MainActivityTest.awaitEvent(name));
	}
}
