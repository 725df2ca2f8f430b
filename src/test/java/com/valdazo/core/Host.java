package com.valdazo.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valdazo.fs.uc.FSCode;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The host's part in the tests: the device that Android starts the game on, and a trap for System.exit. */
final class Host {
	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
	}

	/** Launches FSCode as Android does, on a device with an accelerometer and the given active network. */
	static ActivityController<FSCode> startGame(NetworkInfo network) {
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		return Robolectric.buildActivity(FSCode.class).setup();
	}

	/** What System.exit becomes while an ExitTrap is installed: an Error, which the code's catch blocks let through as they would the end of the program. */
	static final class Exit extends Error {
		Exit(int status) {
			super("System.exit(" + status + ")");
		}
	}

	/** Turns System.exit into an Exit while it is installed, and counts the exit. */
	static final class ExitTrap extends SecurityManager implements AutoCloseable {
		final CountDownLatch exited = new CountDownLatch(1);

		ExitTrap() {
			System.setSecurityManager(this);
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			exited.countDown();
			throw new Exit(status);
		}

		@Override
		public void close() {
			System.setSecurityManager(null);
		}
	}
}
