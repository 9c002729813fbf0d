package org.sample.widget.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class FileUtil {

	/**
	 * The app's folder on external storage.
	 */
	private final static String ROOT_DIR = "jone";

	public static boolean sdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Folder dir under the app's folder, created if missing.
	 */
	public static String GetPath(String dir) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR), dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}

	/**
	 * Download folder, ending with a separator: callers append file names directly.
	 */
	public static String GetDownloadPath2SD() {
		return GetPath("download") + File.separator;
	}

	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void nioTransferCopy(File source, File target) {
		try (FileChannel in = new FileInputStream(source).getChannel();
				FileChannel out = new FileOutputStream(target).getChannel()) {
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
