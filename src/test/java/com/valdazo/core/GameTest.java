/*
 * Tests how the game activity answers the calls the native side makes into HandlerMessage, through
 * Robolectric shadows that play the device. Each test starts FSCode through Host.startGame,
 * choosing the active network, then drives one path: startup wiring, the wake lock, the
 * orientation sensor, network type, exit, native crash, or the story video. The static
 * HandlerMessage setters post their work, so their tests run the main looper with idle before
 * checking. Private entry points are reached by reflection, as JNI reaches them, and exits are
 * caught with Host.ExitTrap. WIFI and MOBILE are shared with the crash screen's tests.
 */
package com.valdazo.core;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.valdazo.fs.uc.FSCode;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	static final NetworkInfo WIFI = network(ConnectivityManager.TYPE_WIFI);
	static final NetworkInfo MOBILE = network(ConnectivityManager.TYPE_MOBILE);

	static NetworkInfo network(int type) {
		// A connected network of the given type with subtype 0, marked available.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	/** What the native game does through JNI, which reaches private methods too. */
	static Object callFromNative(String name) throws Exception {
		// Looks up only a method with no parameters, and invoking it on null needs it to be
		// static.
		Method method = HandlerMessage.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startBringsUpTheGame() {
		FSCode game = Host.startGame(WIFI).get();
		assertSame(game, HandlerMessage.context);
		assertSame(game, Utils.context);
		assertSame(game, UCGameSdk.currentActivity);
		// The one listener at startup is the orientation listener that follows the accelerometer.
		assertEquals(1, Host.sensors().getListeners().size());
	}

	@Test
	public void pauseReleasesTheWakeLockAndDestroyShutsTheSdk() {
		ActivityController<FSCode> game = Host.startGame(WIFI);
		// Passing false keeps the screen awake by taking the wake lock; true releases it.
		HandlerMessage.staticSetScreenSleep(false);
		idle();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		game.pause();
		assertFalse(wakeLock.isHeld());
		game.stop().destroy();
		// Destroy unregisters the orientation listener, hides the SDK float button and clears the
		// SDK's activity.
		assertTrue(Host.sensors().getListeners().isEmpty());
		assertFalse(UCGameSdk.floatButtonShown);
		assertNull(UCGameSdk.currentActivity);
	}

	@Test
	public void screenSleepTogglesTheWakeLock() {
		Host.startGame(WIFI);
		HandlerMessage.staticSetScreenSleep(false);
		idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		HandlerMessage.staticSetScreenSleep(true);
		idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Tilts the device so that OrientationEventListener reads the given angle; -1 lays it flat. */
	static void tilt(int angle) {
		double radians = Math.toRadians(90 - angle);
		float[] gravity = angle < 0 ? new float[] { 0, 0, -9.8f }
				: new float[] { (float) -Math.cos(radians) * 9.8f, (float) Math.sin(radians) * 9.8f, 0 };
		SensorEvent event = SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build();
		Host.sensors().sendSensorEventToListeners(event);
	}

	@Test
	public void orientationFollowsTheDeviceWhileEnabled() {
		FSCode game = Host.startGame(WIFI).get();
		// Each row is a tilt angle and the orientation expected after it. The rows run in order,
		// so a row can rest on the one before: the flat row keeps the reverse landscape left by
		// the 45 row.
		int[][] turns = { { 95, SCREEN_ORIENTATION_REVERSE_LANDSCAPE },
				{ 45, SCREEN_ORIENTATION_REVERSE_LANDSCAPE }, { -1, SCREEN_ORIENTATION_REVERSE_LANDSCAPE },
				{ 355, SCREEN_ORIENTATION_LANDSCAPE }, { 185, SCREEN_ORIENTATION_REVERSE_LANDSCAPE },
				{ 265, SCREEN_ORIENTATION_LANDSCAPE } };
		for (int[] turn : turns) {
			tilt(turn[0]);
			assertEquals("angle " + turn[0], turn[1], game.getRequestedOrientation());
		}
		HandlerMessage.staticEnableOrientationRotation(false);
		idle();
		// Disabling rotation unregisters the sensor listener, and enabling it registers exactly
		// one again.
		assertTrue(Host.sensors().getListeners().isEmpty());
		HandlerMessage.staticEnableOrientationRotation(true);
		idle();
		assertEquals(1, Host.sensors().getListeners().size());
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() throws Exception {
		// Each network's index is the value expected back: 0 for none, 1 for mobile, 2 for wifi.
		// The result must be an Integer to equal the boxed index.
		NetworkInfo[] networks = { null, MOBILE, WIFI };
		for (int type = 0; type < networks.length; type++) {
			Host.startGame(networks[type]);
			assertEquals(type, callFromNative("staticIsInWifi"));
		}
	}

	@Test
	public void exitGameLeavesThroughTheSdk() {
		Host.startGame(WIFI);
		try (Host.ExitTrap trap = new Host.ExitTrap()) {
			HandlerMessage.exitGame();
			// exitGame only posts its work, so the Exit is thrown while the looper runs it, not by
			// the call itself.
			assertThrows(Host.Exit.class, GameTest::idle);
			assertEquals(0, trap.exited.getCount());
		}
		// The float button is taken down on the way out.
		assertFalse(UCGameSdk.floatButtonShown);
	}

	@Test
	public void nativeCrashOpensTheCrashScreenOnWifiOnly() {
		FSCode game = Host.startGame(WIFI).get();
		HandlerMessage.onNativeCrashed();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), started.getComponent().getClassName());

		game = Host.startGame(MOBILE).get();
		try (Host.ExitTrap trap = new Host.ExitTrap()) {
			// Off wifi, a native crash exits at once instead of opening the crash screen, so no
			// activity is started.
			assertThrows(Host.Exit.class, HandlerMessage::onNativeCrashed);
			assertEquals(0, trap.exited.getCount());
		}
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/** Plays the story video as the native game asks for it, with the surface coming up as the host's part. */
	static VideoActivity playVideo() throws Exception {
		// The host's part: the video that MediaPlayer reads lasts two seconds.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		FSCode game = Host.startGame(WIFI).get();
		callFromNative("staticPlayVideo");
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(android.view.SurfaceView) video.findViewById(com.valdazo.fs.uc.R.id.m_mediaSurface))
				.getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself; calling surfaceCreated on each
		// registered callback is what lets the activity start playback.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return video;
	}

	@Test
	public void storyVideoEndsAtItsEnd() throws Exception {
		VideoActivity video = playVideo();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(video.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After 2500 ms in all, the two-second video has ended, which finishes the activity; at
		// 1000 ms it had not.
		assertTrue(video.isFinishing());
	}

	@Test
	public void storyVideoEndsAtTheFirstTouch() throws Exception {
		VideoActivity video = playVideo();
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertTrue(video.onTouchEvent(touch));
		assertTrue(video.isFinishing());
		assertTrue(video.onTouchEvent(touch));
		// A second touch is still consumed, but only the first one is counted.
		assertEquals(1, video.touchNum);
	}
}
