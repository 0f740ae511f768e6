/*
 * Lazily creates one shared instance that starts Umeng game analytics for an activity, switching
 * debug mode on or off from the settings first.
 */
package com.galnera;

import android.app.Activity;

import com.umeng.analytics.game.UMGameAgent;

public class UMAnalyticsSDK {
	private static UMAnalyticsSDK instance;

	public static UMAnalyticsSDK getInstance() {
		if (instance == null) {
			instance = new UMAnalyticsSDK();
		}
		return instance;
	}

	public void initSDK(Activity activity, SDKParams params) {
		// Only the exact value "1" turns debug on; a missing key gives null and leaves it off.
		UMGameAgent.setDebugMode("1".equals(params.getString("UMENG_ISDEBUG")));
		UMGameAgent.init(activity);
	}
}
