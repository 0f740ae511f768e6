// Stand-in for the ad network's SDK, which no registry serves: each ad is a placeholder. An interstitial
// or a rewarded video is a dialog that calls back when the player closes it; a banner is a strip at the bottom.
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdNetwork {
	public static void showInterstitial(Activity activity, Runnable onClosed) {
		showClosable(activity, "Ad", onClosed);
	}

	public static void showRewardedVideo(Activity activity, Runnable onClosed) {
		showClosable(activity, "Video ad", onClosed);
	}

	public static void showBanner(Activity activity) {
		TextView strip = new TextView(activity);
		strip.setText("Banner ad");
		strip.setTextColor(Color.WHITE);
		strip.setBackgroundColor(Color.DKGRAY);
		strip.setGravity(Gravity.CENTER);
		activity.addContentView(strip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120, Gravity.BOTTOM));
	}

	private static void showClosable(Activity activity, String word, Runnable onClosed) {
		new AlertDialog.Builder(activity).setMessage(word).setPositiveButton("Close", null)
				.setOnDismissListener(dialog -> onClosed.run()).show();
	}
}
