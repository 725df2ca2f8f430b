/*
 * Routes screen-sleep, rotation and exit requests through one static Handler: static callers set a
 * flag and post a message, and the work on the wake lock, orientation listener or game SDK runs on
 * the handler's thread. init must run after context is set; it stores the activity, builds the
 * wake lock and orientation listener, and posts a message that enables rotation. onNativeCrashed
 * opens CrashActivity on Wi-Fi and otherwise ends the process.
 */
package com.valdazo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.OrientationEventListener;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.jni.UCGameSdk;

import com.valdazo.fs.uc.R;

public class HandlerMessage {
	public static final int EXIT_GAME = 0;
	public static final int SCREEN_SLEEP = 1;
	public static final int SCREEN_ROTATION = 2;
	private static AlertDialog exitDialog;
	private static PowerManager.WakeLock wakeLock;
	private static NetworkInfo networkInfo;
	private static boolean bScreenSleep;
	private static boolean bEnableRotation;
	public static Context context;
	private static OrientationEventListener mOrientationListener;
	private static Activity _gameActivity = null;
	/**
	 * Created with no Looper argument, so it delivers on the Looper of the thread that first
	 * initializes this class.
	 */
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCREEN_SLEEP:
				HandlerMessage.setScreenSleep();
				break;
			case EXIT_GAME:
				HandlerMessage.showExitGame();
				break;
			case SCREEN_ROTATION:
				HandlerMessage.enableOrientationRotation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static void init(Activity gameActivity) {
		_gameActivity = gameActivity;
		// Both flags are reset on each init; rotation is switched back on by the message posted at
		// the end of this method.
		bScreenSleep = false;
		bEnableRotation = false;
		exitDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_description)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								android.os.Process
										.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}).create();

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "WAKELOCK");

		// A listener from an earlier init is disabled before being replaced so it stops delivering
		// events.
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		mOrientationListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				// Only readings within 10 degrees of a right angle count, e.g. 95 maps to 90 and
				// 355 to 0, while 45 returns without changing the orientation.
				int orientationRet = 0;
				if (orientation > 350 || orientation < 10) {// 上
					orientationRet = 0;
				} else if (orientation > 80 && orientation < 100) { // 右
					orientationRet = 90;
				} else if (orientation > 170 && orientation < 190) { // 下
					orientationRet = 180;
				} else if (orientation > 260 && orientation < 280) { // 左
					orientationRet = 270;
				} else {
					return;
				}
				// 90 and 180 request reverse landscape and 0 and 270 request landscape, so the
				// screen only flips between the two landscape modes.
				switch (orientationRet) {
				case 90:
				case 180:
					((Activity) HandlerMessage.context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case 0:
				case 270:
					((Activity) HandlerMessage.context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				}
			}
		};
		staticEnableOrientationRotation(true);
	}

	public static void onPause() {
		// Checking isHeld first keeps release from being called on a wake lock that is not held.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void onDestory() {
		// Requires init to have run, since the listener is created there.
		mOrientationListener.disable();
	}

	private static void showExitGame() {
		UCGameSDK.defaultSDK().exitSDK(_gameActivity,
				new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String msg) {
						// The process ends only for callback code -702; any other code leaves the
						// game running.
						if (-702 == code) {
							Log.e("UCGameSDK", "退出SDK");
							UCGameSdk.destroyFloatButton();
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					}
				});
	}

	static void exitGame() {
		Message msg = new Message();
		msg.what = EXIT_GAME;
		messageHandler.sendMessage(msg);
	}

	private static void setScreenSleep() {
		// A true bScreenSleep releases the wake lock so the screen may sleep; false acquires it to
		// keep the screen bright.
		if (bScreenSleep) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} else {
			wakeLock.acquire();
		}
	}

	static void staticSetScreenSleep(boolean sleep) {
		// The flag is written before the post so the handler reads the new value when it runs
		// setScreenSleep.
		bScreenSleep = sleep;
		Message msg = new Message();
		msg.what = SCREEN_SLEEP;
		messageHandler.sendMessage(msg);
	}

	private static int staticIsInWifi() {
		// Returns 0 with no active network or any other type, 1 for mobile data and 2 for Wi-Fi.
		int nRet = 0;
		networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				nRet = 1;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				nRet = 2;
			}
		}
		return nRet;
	}

	static void onNativeCrashed() {
		Log.e("crash", "crashed here");
		new RuntimeException(
				"crashed here (native trace should follow after the Java trace)")
				.printStackTrace();
		// Only Wi-Fi, code 2, opens the crash screen; mobile data or no network ends the process.
		if (staticIsInWifi() == 2) {
			Intent intent = new Intent(context, CrashActivity.class);
			context.startActivity(intent);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	static void staticEnableOrientationRotation(boolean enabled) {
		bEnableRotation = enabled;
		Message msg = new Message();
		msg.what = SCREEN_ROTATION;
		messageHandler.sendMessage(msg);
	}

	private static void enableOrientationRotation() {
		if (bEnableRotation) {
			mOrientationListener.enable();
		} else {
			mOrientationListener.disable();
		}
	}

	private static void staticPlayVideo() {
		Intent intent = new Intent(context, VideoActivity.class);
		context.startActivity(intent);
	}
}
