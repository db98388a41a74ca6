/*
 * Robolectric tests that launch MainActivity as Android would, from the manifest's launcher
 * intent, and check what it hands to its neighbours: the Unity player's current activity, a
 * dim-screen wake lock held only while resumed, the Yunva start call, the AppsFlyer currency and
 * key, and messages for Unity's scripts. Unity and Yunva are observed through the Android log
 * lines their stubs write, read back with ShadowLog. AppsFlyer is observed through the
 * SharedPreferences file where it records the last event, which awaitEvent polls. launch and
 * awaitEvent are also used by UnityHostExample.
 */
package com.draleza.mutagious.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerProperties;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** Builds the activity that the manifest's launcher entry names, with the intent Android gives it. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Gives null when the manifest declares no launcher activity, and then the next line
		// throws NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the resolved component, so the tests follow whatever the manifest
		// names. The cast is unchecked, so a class that is not a MainActivity fails only where the
		// activity is taken as one.
		Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
		// Only builds the controller: no lifecycle method runs until the caller calls create or
		// setup.
		return Robolectric.buildActivity(activity, intent);
	}

	/** Waits, a few seconds at most, for AppsFlyer's own thread to record the event; returns its values. */
	static JSONObject awaitEvent(String name) throws Exception
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		// Checks, then sleeps 50 ms, for up to 5000 ms, which is about 100 checks. Only the single
		// stored name is compared, so every test awaits each event before it sends the next.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (name.equals(prefs.getString("prev_event_name", null)))
				return new JSONObject(prefs.getString("prev_event_value", "{}"));
		throw new AssertionError("AppsFlyer recorded no " + name + " event");
	}

	private static String lastUnityMessage()
	{
		// Takes the newest line tagged Unity, and throws IndexOutOfBoundsException when there is
		// none.
		return ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
	}

	@Test public void launchStartsUnityYunvaAndAppsFlyer() throws Exception
	{
		// The SDK is one per process and starts tracking once in it: the dev key stays from the first
		// launch, the currency is cleared to see this one set it.
		AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.CURRENCY_CODE);
		// setup runs create, start, postCreate, resume and visible in order, so the wake lock
		// asserted below comes from the resumed state.
		MainActivity activity = launch().setup().get();
		assertSame(activity, UnityPlayer.currentActivity);

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("cn", shadowOf(lock).getTag());
		// The flags are read from the private mFlags field because WakeLock has no getter for
		// them.
		assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));

		// Index 0 is the first line under this tag.
		assertEquals("initApplicationOnCreate appId=YOUR_YUNVA_APP_ID", ShadowLog.getLogsForTag("YvLoginInit").get(0).msg);

		assertEquals("USD", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.CURRENCY_CODE));
		assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
	}

	@Test public void screenKeptAwakeOnlyInForeground() throws Exception
	{
		ActivityController<MainActivity> controller = launch().setup();
		// getLatestWakeLock is the most recently created lock.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		controller.pause();
		assertFalse(first.isHeld());

		controller.resume();
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		// Resume is expected to make a fresh lock rather than reacquire the one released in pause.
		assertNotSame(first, second);
		assertTrue(second.isHeld());

		// onDestroy after onPause has no lock left to release, and must not release one twice.
		controller.pause().stop().destroy();
		assertFalse(second.isHeld());
	}

	@Test public void createThenResumeHoldsOneLockAndDestroyReleasesIt() throws Exception
	{
		ActivityController<MainActivity> resumed = launch().create();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		resumed.start().resume();
		// create already made the lock. Start and resume must neither replace it nor acquire it a
		// second time, so it is held exactly once.
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
		assertEquals(1, shadowOf(lock).getTimesHeld());

		// An activity finished in onCreate is destroyed without a pause: onDestroy drops the lock.
		launch().create().destroy();
		// The latest lock is now this second activity's, not the one checked above.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test public void deviceInfoGoesToUnity() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		launch().setup().get().GetTheDeviceInfo();
		assertEquals("sdk.OnGetTheDeviceInfo: 358240051111110," + Build.MODEL + "," + Build.BRAND, lastUnityMessage());
	}

	@Test public void deviceInfoWithoutAnId() throws Exception
	{
		MainActivity activity = launch().setup().get();
		activity.GetTheDeviceInfo();
		// With no id set, the id is expected to come out as the text "null".
		assertEquals("sdk.OnGetTheDeviceInfo: null," + Build.MODEL + "," + Build.BRAND, lastUnityMessage());

		((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
		activity.GetTheDeviceInfo();
		assertEquals("sdk.OnGetTheDeviceInfo: ," + Build.MODEL + "," + Build.BRAND, lastUnityMessage());
	}

	@Test public void debugPrintGoesToUnity()
	{
		// OnDebug is static and needs no launched activity.
		MainActivity.OnDebug("boss spawned");
		assertEquals("sdk.OnPrint: boss spawned", lastUnityMessage());
	}

	@Test public void gameProgressEventsGoToAppsFlyer() throws Exception
	{
		MainActivity activity = launch().setup().get();
		activity.FaceBook_registration();
		assertEquals(1, awaitEvent("af_complete_registration").getInt("af_success"));
		activity.FaceBook_LvlChange(7);
		assertEquals(7, awaitEvent("af_level_achieved").getInt("af_level"));
		activity.FaceBook_NewGuyDone();
		assertEquals(1, awaitEvent("af_tutorial_completion").getInt("af_success"));
		activity.FaceBook_FuBenDone();
		assertEquals(1, awaitEvent("af_achievement_unlocked").getInt("af_success"));
	}

	@Test public void purchaseGoesToAppsFlyer() throws Exception
	{
		launch().setup().get().FaceBook_Purchase(4.99f, "gem_pack");
		JSONObject values = awaitEvent("af_purchase");
		// 4.99f widens to the double 4.989999771118164 and casts back to exactly 4.99f, so a delta
		// of 0 holds.
		assertEquals(4.99f, (float) values.getDouble("af_revenue"), 0f);
		assertEquals("gem_pack", values.getString("af_content_type"));
		assertEquals("gem_pack", values.getString("af_content_id"));
		// This is the currency that launch set, as checked in launchStartsUnityYunvaAndAppsFlyer.
		assertEquals("USD", values.getString("af_currency"));
	}
}
