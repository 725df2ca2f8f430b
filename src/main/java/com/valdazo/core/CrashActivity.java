/*
 * Shows a crash-report screen. Its report button runs only when READ_LOGS is held or granted
 * through su, and then starts a worker thread that dumps logcat and gathers the app version and
 * Build fields into info. The thread writes all of this to a timestamped file under
 * Utils.getResourceCachePath() and uploads it over FTP. Toasts posted to the UI thread report the
 * result, and both upload and close end the process.
 */
package com.valdazo.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valdazo.fs.uc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class CrashActivity extends Activity {
	public static final String TAG = "CrashHandler";
	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo2File on the worker thread; as a
	 * HashMap its entries come out in hash order.
	 */
	private Map<String, String> info;
	private SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crashhandler);
		// Both statics must be set before HandlerMessage.init, which builds its dialog, wake lock
		// and orientation listener from HandlerMessage.context.
		Utils.context = this;
		HandlerMessage.context = this;
		HandlerMessage.init(this);
		Button report = findViewById(R.id.report);
		Button close = findViewById(R.id.close);

		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getRootedPermission()) {
					getLog();
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		info = new HashMap<String, String>();
		format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}

	/**
	 * Falls back to the fixed placeholder string when the package lookup throws.
	 */
	static String getVersion(Context c) {
		String res = "R.string.unknown_version";
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			res = pi.versionName;
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Returns true when READ_LOGS is already granted, or on API 16 and later when su runs "pm
	 * grant" for this package and exits with status 0; older versions without the permission
	 * return false with no toast.
	 */
	private boolean getRootedPermission() {
		boolean result = false;
		String pname = getPackageName();
		String CMDLINE_GRANTPERMS[] = { "su", "-c", null };
		int ret = getPackageManager().checkPermission(
				android.Manifest.permission.READ_LOGS, pname);
		if (ret != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "we do not have the READ_LOGS permission!");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Log.d(TAG, "Working around JellyBeans 'feature'...");

				try {
					CMDLINE_GRANTPERMS[2] = String.format(
							"pm grant %s android.permission.READ_LOGS",
							pname);

					// request that the system put READ_LOG permission in
					// our process.
					Process p = Runtime.getRuntime().exec(
							CMDLINE_GRANTPERMS);
					int res = p.waitFor();

					Log.d(TAG, "exec returned: " + res);

					// A non-zero exit status becomes an exception so it shares the catch block's
					// log line and failure toast.
					if (res != 0) {
						throw new Exception("failed to become root");
					}
					result = true;
				} catch (Exception err) {
					Log.d(TAG, "exec(): " + err);
					Toast.makeText(this,
							"Failed to obtain READ_LOGS permission",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Log.d(TAG, "we have the READ_LOGS permission already!");
			result = true;
		}
		return result;
	}

	private void getLog() {
		// Runs on its own thread because reading logcat, writing the file and the FTP upload all
		// block.
		new Thread() {
			@Override
			public void run() {
				try {
					// -d dumps the current buffer and exits, so the read loop ends at end of
					// stream instead of waiting for new lines.
					Process mLogcatProc = Runtime.getRuntime().exec(
							new String[] { "logcat", "-d", "DEBUG *:S" });

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(mLogcatProc.getInputStream()));

					String line;
					final StringBuilder log = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						log.append(line);
						log.append("\n");
					}
					reader.close();
					mLogcatProc.destroy();
					Log.e(TAG, "log ==" + log);
					// Clears the log buffer once it has been read, so a later report does not
					// repeat these lines.
					Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
					// 收集设备参数信息
					collectDeviceInfo(CrashActivity.this);
					// 保存日志文件
					saveCrashInfo2File(log);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the steps above, including a RuntimeException thrown by
					// ftpUpload, lands here and shows the failure toast.
					popToast(false);
				}
			}
		}.start();
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// GET_ACTIVITIES：包含所有Activity的信息
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				info.put("versionName", versionName);
				info.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			popToast(false);
		}
		// 使用反射获取硬件信息
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Reads each declared field of Build by reflection; a field that fails shows a
				// failure toast and the loop goes on with the rest.
				info.put(field.getName(), field.get("").toString());
				Log.d(TAG, field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				popToast(false);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				popToast(false);
			}
		}
	}

	private void saveCrashInfo2File(StringBuilder log) {
		Log.d(TAG, "saveCrashInfo2File");
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}
		sb.append(log);
		long timestamp = System.currentTimeMillis();
		String time = format.format(new Date());
		// Joins the formatted local time with the raw millisecond count, e.g.
		// Android-crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log.
		String fileName = "Android-crash-" + time + "-" + timestamp + ".log";
		if (Utils.getResourceCachePath() != "") {
			String path = Utils.getResourceCachePath() + File.separator;
			File dir = new File(path);
			FileOutputStream fos = null;
			try {
				Log.i(TAG, dir.toString());
				if (!dir.exists()) {
					dir.mkdir();
				}
				fos = new FileOutputStream(
						new File(dir, fileName));
				fos.write(sb.toString().getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				popToast(false);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				popToast(false);
				return;
			}
			// Host, user and password come from the crash.ftp.* system properties, with fixed
			// defaults when unset; the remote directory is "Crash".
			ftpUpload(System.getProperty("crash.ftp.host", "203.0.113.10"),
					System.getProperty("crash.ftp.user", "FTP_USER"),
					System.getProperty("crash.ftp.password", "FTP_PASSWORD"), "Crash",
					dir.toString(), fileName);
		}
	}

	/**
	 * Sends the local file fileNamePath plus fileName into remotePath; returnMessage is "1" only
	 * when storeFile succeeds, and the process ends unless an exception escapes.
	 */
	public void ftpUpload(String url, String username, String password,
			String remotePath, String fileNamePath, String fileName) {
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		String returnMessage = "0";
		try {
			ftpClient.connect(url);
			boolean loginResult = ftpClient.login(username, password);
			int returnCode = ftpClient.getReplyCode();
			// Both a successful login and a positive completion reply code are required before any
			// transfer.
			if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
				// The makeDirectory result is ignored, so an existing remote directory does not
				// stop the upload.
				ftpClient.makeDirectory(remotePath);
				ftpClient.changeWorkingDirectory(remotePath);
				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.enterLocalPassiveMode();
				fis = new FileInputStream(fileNamePath + File.separator
						+ fileName);
				returnMessage = ftpClient.storeFile(fileName, fis) ? "1" : "0";
				popToast("1".equals(returnMessage));
			} else {
				returnMessage = "0";
				popToast(false);
			}
			Log.e(TAG, "returnMessage == " + returnMessage);
		} catch (IOException e) {
			e.printStackTrace();
			popToast(false);
			throw new RuntimeException("FTP客户端出错！", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException("关闭FTP连接发生异常！", e);
			}
		}
		// The local copy is deleted only after the server confirmed the store, so a failed upload
		// leaves it on disk.
		if ("1".equals(returnMessage)) {
			Utils.removeFile(fileNamePath + File.separator + fileName);
		}
		try {
			// The pause gives the result toast time to show before exit() ends the process.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		exit();
	}

	private void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void popToast(final boolean result) {
		// Callers run on the worker thread, so the toast is posted to the UI thread; true shows
		// the success text and false the failure text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result)
					Toast.makeText(CrashActivity.this, "发送成功",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(CrashActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
			}
		});
	}
}
