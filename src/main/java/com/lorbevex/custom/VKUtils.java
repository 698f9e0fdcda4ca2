/*
 * Static helpers that take the last path segment of a URL as a file name, check whether that name
 * exists and is readable in the file cache directory, and read an asset file as text.
 */
package com.lorbevex.custom;

import com.lorbevex.TabChange;
import com.lorbevex.cache.VKShareCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 自定义的一些公用方法
 * 
 */
public class VKUtils {
	/**
	 * 从URL截取文件名
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileNameFromUrl(String path) {
		String filename = null;
		// A null or empty path returns null.
		if (path == null || path.length() == 0) {

		} else {
			// "a/b/c.png" gives "c.png", a path with no slash is returned whole, and a trailing
			// slash gives "".
			int pos = path.lastIndexOf("/");

			if (pos != -1) {
				filename = path.substring(pos + 1);
			} else {
				filename = path;
			}
		}

		return filename;
	}

	/**
	 * 检查url存在文件
	 * 
	 * @param url
	 * @return
	 */
	public static boolean checkFileExsitFromUrl(String url) {
		boolean status = false;

		String filename = getFileNameFromUrl(url);
		if (filename != null) {
			// Looked up by bare file name, so two URLs ending in the same name map to the same
			// cached file.
			File file = new File(VKShareCache.getFileCachePath("lorbevex/filecache/") + filename);
			if (file.exists() && file.canRead()) {
				status = true;
			}
		}
		return status;
	}

	public static String getFromAssets(String fileName) {

		try {
			// Needs TabChange.tabChange set for its assets. Any failure returns null.
			InputStreamReader inputReader = new InputStreamReader(TabChange.tabChange.getAssets().open(fileName),"UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
