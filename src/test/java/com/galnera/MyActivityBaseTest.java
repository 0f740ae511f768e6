package com.galnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityBaseTest {
	/** Starts the manifest's launcher activity on a device with GL ES 2.0, or with none. */
	static ActivityController<MyActivityBase> start(boolean glEs2) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galnera.run");
		assertEquals(MyActivityBase.class.getName(), launch.getComponent().getClassName());
		ActivityController<MyActivityBase> controller = Robolectric.buildActivity(MyActivityBase.class, launch);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
		shadowOf(controller.get().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
		return controller.setup();
	}

	/** What a tag wrote to the log. */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startShowsTheEngineRegistersTheGameCallsAndStartsAnalytics() {
		MyActivityBase activity = start(true).get();
		assertSame(activity.nativeAndroid.getRootFrameLayout(), shadowOf(activity).getContentView());
		assertEquals(Set.of("sendToNative", "ExitGame", "PlaySound", "PlayMusic", "LoadSound", "PlayVideoAd",
				"PlayInsertAd", "ShowInterstitialAd", "ShowBannerAd"), activity.nativeAndroid.interfaces.keySet());
		assertEquals(List.of("onResume com.galnera.MyActivityBase (debug)"), log("UMGameAgent"));
	}

	@Test
	public void deviceWithoutGlEs2GetsToastAndNoContentView() {
		MyActivityBase activity = start(false).get();
		assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getContentView());
		assertTrue(activity.nativeAndroid.interfaces.isEmpty());
	}

	@Test
	public void pauseResumeAndStopReachEngineAndAnalytics() {
		ActivityController<MyActivityBase> controller = start(true);
		controller.pause();
		assertTrue(controller.get().nativeAndroid.paused);
		controller.resume();
		assertFalse(controller.get().nativeAndroid.paused);
		controller.pause().stop();
		assertEquals(List.of("onResume com.galnera.MyActivityBase (debug)", "onPause com.galnera.MyActivityBase (debug)",
				"onResume com.galnera.MyActivityBase (debug)", "onPause com.galnera.MyActivityBase (debug)",
				"onProfileSignOff (debug)"), log("UMGameAgent"));
	}
}
