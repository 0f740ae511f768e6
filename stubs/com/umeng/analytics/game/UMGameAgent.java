// Stand-in for Umeng's game analytics, which no registry here serves: once started it writes each
// session event to the log instead of sending it, and records nothing before.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	private static boolean started, debug;

	public static void init(Context context) {
		started = true;
	}

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onProfileSignOff() {
		record("onProfileSignOff");
	}

	private static void record(String event) {
		if (started) {
			Log.i("UMGameAgent", debug ? event + " (debug)" : event);
		}
	}
}
