package com.dortedex.thinwizard;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;

import java.io.File;
import java.util.Vector;

/**
 *	Static helpers for files, paths and strings shared by the program's parts.
 */
public class Util {
	/**
	 *	Counter that makes the temporary file names unique within this run.
	 */
	private static int myTempFileCounter = 0;

	/**
	 *	Removes the plain files in the given directory; a missing directory is left alone.
	 */
	public static void removeFilesInDir(String aDir) {
		// listFiles gives null when the path is not a readable directory.
		File[] files = new File(aDir).listFiles();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			// Subdirectories stay; failed deletes are ignored.
			if (files[i].isFile()) files[i].delete();
		}
	}

	/**
	 *	Pads the string with spaces on the right up to the given length; a longer string is kept whole.
	 */
	public static String padString(String aString, int aLength) {
		// Null counts as "", so (null, 3) gives three spaces.
		StringBuffer buf = new StringBuffer(aString == null ? "" : aString);
		while (buf.length() < aLength) buf.append(' ');
		return buf.toString();
	}

	/**
	 *	Returns the path of a file in the given directory that does not exist yet, its name starting with the prefix.
	 */
	public static synchronized String getTempFileName(String aDir, String aPrefix) {
		String name;
		do {
			// Time plus counter; the loop also skips names left from an earlier run. The method is
			// synchronized so counter increments are not lost.
			name = CommonUtil.fileConcat(aDir, aPrefix + System.currentTimeMillis() + "_" + (myTempFileCounter++) + ".tmp");
		} while (new File(name).exists());
		return name;
	}

	/**
	 *	Returns the root directory of the UI pages, without a trailing separator.
	 */
	public static String getUIPagesPath(Application anApp) throws Exception {
		String path = ((Config) anApp.getInterfaceImplementer("Config")).getSetting("ui_pages_dir", "./pages");
		// Only one trailing "/" is removed: "./pages/" gives "./pages". Throws when Config is
		// unavailable.
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/**
	 *	Returns a new Vector with the strings of the given one in alphabetical order.
	 */
	public static Vector sortVectorAlphabetically(Vector aVector) {
		Vector sorted = new Vector(aVector);
		// Elements must be mutually comparable; the argument stays unchanged.
		java.util.Collections.sort(sorted);
		return sorted;
	}
}
