/*
 * Stand-in for the UC game SDK, which is not served. exitSDK answers as the SDK does once the
 * player confirms leaving: with code -702.
 */
package cn.uc.gamesdk;

import android.app.Activity;

public class UCGameSDK {
	private static final UCGameSDK SDK = new UCGameSDK();

	public static UCGameSDK defaultSDK() {
		return SDK;
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(-702, "exit");
	}
}
