/*
 * Robolectric tests that launch MyActivityBase through the manifest's launcher intent and drive it
 * the way the game would, by calling the engine's callFromGame with a name the activity
 * registered. Results are read from what the stubbed engine, analytics and other helpers write to
 * the log, and from Robolectric's shadows of toasts, dialogs, SoundPool and MediaPlayer. Every
 * test starts its own activity with start, and some leave state in statics or on the main looper
 * that later steps or tests depend on.
 */
package com.galnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyActivityBaseTest {
	/** Starts the manifest's launcher activity on a device with GL ES 2.0, or with none. */
	static ActivityController<MyActivityBase> start(boolean glEs2) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galnera.run");
		// Fails fast if the manifest's launcher is not MyActivityBase, so every test uses the real
		// entry path.
		assertEquals(MyActivityBase.class.getName(), launch.getComponent().getClassName());
		ActivityController<MyActivityBase> controller = Robolectric.buildActivity(MyActivityBase.class, launch);
		ConfigurationInfo info = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0 and
		// 0x10000 is 1.0.
		info.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
		// Must be set before setup, because setup runs onCreate, where the GL version is checked.
		shadowOf(controller.get().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
		return controller.setup();
	}

	/** What a tag wrote to the log. */
	static List<String> log(String tag) {
		// Robolectric clears ShadowLog between tests, so this holds only the current test's
		// messages, in the order they were written.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	@Test
	public void startShowsTheEngineRegistersTheGameCallsAndStartsAnalytics() {
		MyActivityBase activity = start(true).get();
		// The engine's root layout is created only when initialize succeeds, so its being the
		// content view shows that the engine started.
		assertSame(activity.nativeAndroid.getRootFrameLayout(), shadowOf(activity).getContentView());
		assertEquals(Set.of("sendToNative", "ExitGame", "PlaySound", "PlayMusic", "LoadSound", "PlayVideoAd",
				"PlayInsertAd", "ShowInterstitialAd", "ShowBannerAd"), activity.nativeAndroid.interfaces.keySet());
		// One debug onResume shows that UMENG_ISDEBUG was "1" and that init ran before the first
		// resume, because the analytics stub records nothing before init.
		assertEquals(List.of("onResume (debug)"), log("UMGameAgent"));
	}

	@Test
	public void deviceWithoutGlEs2GetsToastAndNoContentView() {
		MyActivityBase activity = start(false).get();
		assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getContentView());
		// An empty interface map shows that onCreate stopped before any game callback was
		// registered.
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
		// The events come in lifecycle order: resume from setup, the first pause, the resume, the
		// second pause, then the sign-off from stop.
		assertEquals(List.of("onResume (debug)", "onPause (debug)", "onResume (debug)", "onPause (debug)",
				"onProfileSignOff (debug)"), log("UMGameAgent"));
	}

	@Test
	public void sendToNativeEchoesTheMessageToTheGame() {
		start(true).get().nativeAndroid.callFromGame("sendToNative", "hello");
		// The handler answers through callExternalInterface under "sendToJS", and the stub logs
		// that as "name: message".
		assertEquals(List.of("sendToJS: Native get message: hello"), log("EgretNativeAndroid"));
	}

	/** The device's part that Robolectric lacks: a new sound id for each load. */
	@Implements(SoundPool.class)
	public static class DeviceSoundPool extends ShadowSoundPool {
		/**
		 * Each SoundPool gets its own shadow, so ids count from 1 per pool.
		 */
		int loads;

		@Implementation
		protected int load(AssetFileDescriptor descriptor, int priority) {
			return ++loads;
		}
	}

	@Test
	@Config(shadows = DeviceSoundPool.class)
	public void soundsLoadOnceAndPlayAtHalfVolumeAndMissingAssetsStoreNothing() {
		MyActivityBase activity = start(true).get();
		activity.nativeAndroid.callFromGame("LoadSound", "click.wav");
		activity.nativeAndroid.callFromGame("LoadSound", "click.wav");
		activity.nativeAndroid.callFromGame("LoadSound", "missing.wav");
		activity.nativeAndroid.callFromGame("PlaySound", "missing.wav");
		activity.nativeAndroid.callFromGame("PlaySound", "bgm.wav");
		// Ids trace the flow: the first click.wav load takes id 1, the second load is skipped
		// (otherwise bgm.wav would get 3), missing.wav uses no id, and PlaySound loads bgm.wav on
		// demand as id 2.
		assertEquals(Map.of("click.wav", 1, "bgm.wav", 2), activity.mSoundMap);
		// The expected playback is sound 2 at 0.5 left and right volume, priority 0, no loop and
		// rate 1; the field is private, so it is read by reflection.
		assertEquals(List.of(new ShadowSoundPool.Playback(2, 0.5f, 0.5f, 0, 0, 1f)),
				ReflectionHelpers.getField(shadowOf(activity.mSoundPool), "playedSounds"));
	}

	@Test
	public void musicLoopsTheLastAssetAndMissingAssetIsOnlyLogged() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Gives every data source a 100 ms length and no preparation delay, so preparing real
		// assets succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MyActivityBase activity = start(true).get();
		activity.nativeAndroid.callFromGame("PlayMusic", "missing.wav");
		activity.nativeAndroid.callFromGame("PlayMusic", "bgm.wav");
		activity.nativeAndroid.callFromGame("PlayMusic", "bgm.wav");
		assertFalse(players.get(0).isPlaying());
		// A missing asset is written once under this tag rather than thrown.
		assertEquals(1, log("GsonUtils").size());
		// Starting new music releases the player that was playing before.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertTrue(players.get(2).isPlaying() && players.get(2).isLooping());
	}

	@Test
	public void backTwiceWithinTwoSecondsQuitsAndOtherKeysGoToTheActivity() {
		MyActivityBase activity = start(true).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into an exception the test can catch; checkPermission is emptied so
		// every other check, including setting the old manager back, passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals("再按一下退出程序", ShadowToast.getTextOfLatestToast());
			// Two seconds lets the delayed reset of the exit flag run, so the next back press
			// counts as a first press again and shows a second toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(activity.isFinishing());
			// A back press within the window calls System.exit(0), which shows up here as "exit
			// 0".
			SecurityException exit = assertThrows(SecurityException.class, () -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored first, so that even a failed assertion leaves the JVM's exit behaving as
			// before.
			System.setSecurityManager(before);
			// Disarms the static isExit again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Before exiting, the activity told the engine to exit and finished itself.
		assertTrue(activity.nativeAndroid.exited && activity.isFinishing());
	}

	/** The player closes the ad on screen. */
	static void closeAd() {
		// Clicking the positive button dismisses the dialog, which triggers the close callback.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismiss listener runs through the main looper, so idling runs it, and anything it
		// posts, before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoAdTellsTheGameOnlyWhenClosed() {
		MyActivityBase activity = start(true).get();
		activity.nativeAndroid.callFromGame("PlayVideoAd", "");
		// Nothing reaches the game until the player closes the ad.
		assertEquals(List.of(), log("EgretNativeAndroid"));
		closeAd();
		assertEquals(List.of("OnVideoAdClosed: message from Android"), log("EgretNativeAndroid"));
	}

	@Test
	public void bothInsertAdNamesTellTheGameWhenClosed() {
		MyActivityBase activity = start(true).get();
		for (String name : List.of("PlayInsertAd", "ShowInterstitialAd")) {
			activity.nativeAndroid.callFromGame(name, "");
			closeAd();
		}
		assertEquals(List.of("OnInsertAdClosed: message from Android", "OnInsertAdClosed: message from Android"),
				log("EgretNativeAndroid"));
	}

	@Test
	public void bannerAdIsOnScreen() {
		MyActivityBase activity = start(true).get();
		activity.nativeAndroid.callFromGame("ShowBannerAd", "");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 is the engine's root layout from setContentView, so the banner added afterwards
		// is child 1.
		assertEquals("Banner ad", ((TextView) content.getChildAt(1)).getText().toString());
	}

	@Test
	public void exitGameFinishesTheActivity() {
		MyActivityBase activity = start(true).get();
		activity.nativeAndroid.callFromGame("ExitGame", "");
		assertTrue(activity.isFinishing());
	}
}
