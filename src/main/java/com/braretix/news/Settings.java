/*
 * Builds fixed paths for a News folder on external storage, with Media and hidden .Temp
 * subfolders, and creates directories on request.
 */
package com.braretix.news;

import android.os.Environment;

import java.io.File;

public class Settings {
	private static final String MainDirectory = Environment
			.getExternalStorageDirectory().getPath() + "/News";
	private static final String MediaDirectory = MainDirectory + "/Media";
	private static final String TempPicturesDirectory = MediaDirectory + "/.Temp";

	private static final String ApplicationName = "News";
	
	

	public static String getMainDir() {
		return MainDirectory;
	}

	public static String getMediaDir() {
		return MediaDirectory;
	}
	public static String getTempPicDir() {
		return TempPicturesDirectory;
	}

	/**
	 * Returns true if anything already exists at the path; otherwise returns whether mkdirs
	 * created it and its parents.
	 */
	public static boolean createDirectory(String dir) {
		File f = new File(dir);
		if (!f.exists())
			return f.mkdirs();
		else
			return true;
	}
}
