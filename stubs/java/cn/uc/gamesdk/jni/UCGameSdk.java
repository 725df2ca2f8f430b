/*
 * Stand-in for the UC game SDK's bridge to the native game, which is not served: it keeps the
 * activity it is handed and whether its float button is up, and forgets both on exit.
 */
package cn.uc.gamesdk.jni;

import android.app.Activity;

public class UCGameSdk {
	public static Activity currentActivity;
	public static boolean floatButtonShown;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		floatButtonShown = true;
	}

	public static void destroyFloatButton() {
		floatButtonShown = false;
	}

	public static void exitSDK() {
		currentActivity = null;
	}
}
