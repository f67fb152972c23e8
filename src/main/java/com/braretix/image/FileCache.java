package com.braretix.image;

import android.content.Context;

import com.braretix.news.Settings;

import java.io.File;

/**
 * Keeps downloaded pictures in the temp picture directory, one file per picture URL.
 * Utils.checkAndClearOldFiles ages these files out like any other file there.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(Settings.getTempPicDir());
		Settings.createDirectory(cacheDir.getPath());
	}

	/**
	 * The file is named by the URL's hash, so the same URL always maps to the same file.
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
