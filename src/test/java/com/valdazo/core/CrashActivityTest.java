/*
 * Tests the crash screen's Report and Close buttons under Robolectric, against a real FTP server
 * on the loopback address. The screen is reached as the game reaches it: the game is started on
 * wifi, a native crash is signalled, and the activity the game started is built from its intent.
 * Report uploads on another thread that ends in System.exit, so an ExitTrap catches the exit and
 * the test waits on its latch before reading toasts and the server's home folder. Tests that
 * report start the server first, and the @After method stops it.
 */
package com.valdazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdazo.fs.uc.FSCode;
import com.valdazo.fs.uc.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * Stays null in tests that never start a server, which is why stopCrashServer checks for null.
	 */
	private FtpServer crashServer;

	/** The crash server on this machine, with the given password for the account the build sets. */
	private void startCrashServer(String password) throws Exception {
		BaseUser user = new BaseUser();
		user.setName(System.getProperty("crash.ftp.user"));
		user.setPassword(password);
		user.setHomeDirectory(home.getRoot().getAbsolutePath());
		// Write permission lets the upload create its files under the home folder; a successful
		// report lands in its Crash subfolder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 21 is FTP's standard control port.
		listener.setPort(21);
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		factory.addListener("default", listener.createListener());
		crashServer = factory.createServer();
		crashServer.start();
	}

	@After
	public void stopCrashServer() {
		if (crashServer != null) {
			crashServer.stop();
		}
	}

	/** The crash screen as a native crash on wifi opens it. */
	private static CrashActivity openCrashScreen() {
		FSCode game = Host.startGame(GameTest.WIFI).get();
		HandlerMessage.onNativeCrashed();
		// Building the activity from the intent the game started, and running setup, gives a
		// CrashActivity whose views exist and can be clicked.
		return Robolectric.buildActivity(CrashActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
	}

	/** Presses Report and waits for the program to exit on the upload's thread. */
	private static void reportAndWaitForExit(CrashActivity crash) throws Exception {
		// Try-with-resources removes the security manager even when the await fails, so
		// System.exit in later tests is not trapped.
		try (Host.ExitTrap trap = new Host.ExitTrap()) {
			crash.findViewById(R.id.report).performClick();
			// The click returns before the upload ends, so the latch is the only sign that the
			// upload thread reached System.exit; the assertion fails if no exit comes within 20
			// seconds.
			assertTrue(trap.exited.await(20, TimeUnit.SECONDS));
		}
		// Runs whatever the upload thread posted to the main looper, such as its toasts, before
		// the caller reads ShadowToast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File[] localLogs(CrashActivity crash) {
		// Crash logs are kept in the cache folder under the same prefix the uploaded name carries.
		return crash.getCacheDir().listFiles((dir, name) -> name.startsWith("Android-crash-"));
	}

	@Test
	public void reportUploadsTheLogAndExits() throws Exception {
		startCrashServer(System.getProperty("crash.ftp.password"));
		CrashActivity crash = openCrashScreen();
		reportAndWaitForExit(crash);
		File[] uploaded = new File(home.getRoot(), "Crash").listFiles();
		assertEquals(1, uploaded.length);
		// The name is the prefix, a group of four digits, five groups of two digits each led by a
		// dash, then a dash, any run of digits, and ".log".
		assertTrue(uploaded[0].getName().matches("Android-crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
		List<String> report = Files.readAllLines(uploaded[0].toPath(), StandardCharsets.UTF_8);
		assertTrue(report.contains("versionName=1.0"));
		assertTrue(report.contains("MODEL=" + android.os.Build.MODEL));
		// After a successful upload, no local copy of the log remains.
		assertEquals(0, localLogs(crash).length);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportWithoutReadLogsSendsNothing() throws Exception {
		startCrashServer(System.getProperty("crash.ftp.password"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.valdazo.fs.uc").requestedPermissions = new String[0];
		CrashActivity crash = openCrashScreen();
		// No exit trap: this click shows its toast at once and connects to nothing, so no Crash
		// folder is made.
		crash.findViewById(R.id.report).performClick();
		assertEquals("Failed to obtain READ_LOGS permission", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(home.getRoot(), "Crash").exists());
	}

	@Test
	public void refusedLoginFailsTheReport() throws Exception {
		// The app logs in with the crash.ftp.password property, so a server set to another
		// password refuses it.
		startCrashServer("another password");
		CrashActivity crash = openCrashScreen();
		reportAndWaitForExit(crash);
		// The first 发送失败 comes from collectDeviceInfo, which cannot read the host's own instance
		// field of Build; the second from the refused login.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(home.getRoot(), "Crash").exists());
	}

	@Test
	public void closeExits() throws Exception {
		CrashActivity crash = openCrashScreen();
		try (Host.ExitTrap trap = new Host.ExitTrap()) {
			// Close exits on the clicking thread, so the Exit thrown by the trap comes out of
			// performClick itself; a count of zero shows checkExit ran.
			assertThrows(Host.Exit.class, crash.findViewById(R.id.close)::performClick);
			assertEquals(0, trap.exited.getCount());
		}
	}
}
