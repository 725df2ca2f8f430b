/*
 * Keeps a static Context for callers that have none, turns it into a cache directory path (empty
 * when unset), and deletes files by path.
 */
package com.valdazo.core;

import android.content.Context;

import java.io.File;

public class Utils {
	public static Context context;

	public static String getResourceCachePath() {
		File dir = context == null ? null : context.getCacheDir();
		return dir == null ? "" : dir.getAbsolutePath();
	}

	public static void removeFile(String path) {
		new File(path).delete();
	}
}
