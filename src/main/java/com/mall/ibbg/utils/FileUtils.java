package com.mall.ibbg.utils;

import java.io.File;

/**
 * Sizes and clean-up of files and folders.
 */
public class FileUtils {

	/**
	 * The size in bytes of a file, or of a folder with everything inside it; 0 when the path does
	 * not exist. The size is always in bytes: sizeType is kept for the callers, which pass 3 and
	 * convert the bytes themselves, and is not read.
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Deletes every file and sub-folder inside the folder and keeps the folder itself.
	 *
	 * @return true when the folder is left empty
	 */
	public static boolean delAllFile(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		boolean all = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				all &= delete(child);
			}
		}
		return all;
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
