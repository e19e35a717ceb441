/*
 * Small file helpers whose failures only log: writeFile catches every exception, so callers get no
 * sign that a write failed.
 */
package cc.com.privitia.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Writes the bytes to the file, making missing parent folders first.
	 */
	public static void writeFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(file);
			os.write(data);
			os.close();
		} catch (Exception e) {
			Log.e(TAG, "writeFile " + file + " " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static boolean isFileExist(String path) {
		// False for folders and for missing paths alike.
		return new File(path).isFile();
	}
}
