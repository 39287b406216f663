/*
 * Finds the app's .obb expansion files on external storage and keeps a static index of the asset
 * paths packaged in the APK. The index is built lazily: the first containFile or getExpansionFiles
 * call made while the set is empty walks the asset tree once and fills it. Asset data itself is
 * opened through the activity's asset manager by getAssetFileDescriptor, or loaded through Utils
 * by loadFile.
 */
package com.g5e.pilotbr1;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ExpansionHelper {

	private final static String EXP_PATH = "/Android/obb/";

	private static ZipResourceFile expansionFileCache;
	private static Set<String> expansionFiles = new HashSet<String>();

	/**
	 * Returns the main file first and then the patch file, and only those that exist as regular
	 * files under <external storage>/Android/obb/<package>. A version of 0 or less skips that
	 * file, and unmounted storage gives an empty array; for example, mainVer 3 checks
	 * main.3.<package>.obb.
	 */
	public static String[] getAPKExpansionFiles(Context ctx, int mainVer, int patchVer) {
		String packageName = ctx.getPackageName();
		Vector<String> ret = new Vector<String>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Build the full path to the app's expansion files
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + EXP_PATH + packageName);
			// Check that expansion file path exists
			if (expPath.exists()) {
				if (mainVer > 0) {
					String strMainPath = expPath + File.separator + "main." + mainVer + "." + packageName + ".obb";
					File main = new File(strMainPath);
					if (main.isFile()) {
						ret.add(strMainPath);
					}
				}
				if (patchVer > 0) {
					String strPatchPath = expPath + File.separator + "patch." + patchVer + "." + packageName + ".obb";
					File patch = new File(strPatchPath);
					if (patch.isFile()) {
						ret.add(strPatchPath);
					}
				}
			}
		}
		// Copying into an exactly sized array gives callers a plain String[] with no empty slots.
		String[] retArray = new String[ret.size()];
		ret.toArray(retArray);
		return retArray;
	}

	/**
	 * Names with a dot after their first character count as files and are stored with their
	 * directory prefix, so "music" listing "theme.mp3" adds "music/theme.mp3". Any other name is
	 * walked as a subdirectory. Only top-level "sprites" and "xpromo" are skipped, because nested
	 * paths carry a prefix.
	 */
	private static boolean loadFilesFromAssets(String dir) {
		if (dir.equals("sprites") || dir.equals("xpromo"))
			return false;
		try {
			String[] list = App.sActivity.getAssets().list(dir);
			for (String file : list) {
				if (file.indexOf(".") > 0) {
					if (dir.length() != 0) {
						file = dir + "/" + file;
					}
					expansionFiles.add(file);
				} else {
					if (dir.length() != 0) {
						file = dir + "/" + file;
					}
					loadFilesFromAssets(file);
				}
			}
			return true;
		} catch (Exception e) {
			Utils.error("Failed getExpansionFile from " + dir);
		}
		return false;
	}

	/**
	 * Builds the index only while it is empty, so the walk runs once unless it found nothing.
	 */
	private static ZipResourceFile getExpansionFile() {
		if (expansionFiles.isEmpty())
			loadFilesFromAssets("");
		return null;
	}

	/**
	 * Returns the shared static set itself, so changes a caller makes show up in later containFile
	 * lookups.
	 */
	public static Set<String> getExpansionFiles() {
		getExpansionFile();
		return expansionFiles;
	}

	static byte[] resData = new byte[1024 * 1024];

	public static byte[] loadFile(String resName) {
		return Utils.loadFromAsset(resName);
	}

	/**
	 * Opens a file given by its path relative to the asset root; on failure it logs and returns
	 * null, which callers must check.
	 */
	public static AssetFileDescriptor getAssetFileDescriptor(String fileName) {
		Utils.trace("getAssetFileDescriptor: " + fileName);
		try {
			return App.sActivity.getAssets().openFd(fileName);
		} catch (Exception e) {
			Utils.error("Failed getAssetFileDescriptor: " + fileName, e);
		}
		return null;
	}

	/**
	 * Needs an exact path relative to the asset root, with no leading slash, for example
	 * "music/theme.mp3".
	 */
	public static boolean containFile(String fileName) {
		getExpansionFile();
		return expansionFiles.contains(fileName);
	}
}
