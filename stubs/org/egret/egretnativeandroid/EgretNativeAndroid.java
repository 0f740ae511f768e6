// Stand-in for the Egret native engine, which no registry serves: it keeps the host's interfaces and
// its own state and shows an empty root view; no game runs, and what it sends the game goes to the log.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
	public static class Config {
		public boolean showFPS, disableNativeRender, clearCache;
		public int fpsLogTime, loadingTimeout;
	}

	public final Config config = new Config();
	public final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
	public boolean paused, exited;
	private final Activity activity;
	private FrameLayout rootFrameLayout;

	public EgretNativeAndroid(Activity activity) {
		this.activity = activity;
	}

	public boolean checkGlEsVersion() {
		ActivityManager manager = activity.getSystemService(ActivityManager.class);
		return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public boolean initialize(String url) {
		if (!URLUtil.isNetworkUrl(url)) {
			return false;
		}
		rootFrameLayout = new FrameLayout(activity);
		return true;
	}

	public FrameLayout getRootFrameLayout() {
		return rootFrameLayout;
	}

	public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
		interfaces.put(name, iface);
	}

	public void callExternalInterface(String name, String message) {
		Log.i("EgretNativeAndroid", name + ": " + message);
	}

	/** The game's JavaScript calling the host by name. */
	public void callFromGame(String name, String message) {
		INativePlayer.INativeInterface iface = interfaces.get(name);
		if (iface != null) {
			iface.callback(message);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void exitGame() {
		exited = true;
	}
}
