package com.dev.yqx.utils.photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.pridetra.common.utils.Log;

/** 文件工具 */
public class FileUtils {

	/** Downloads the picture at the address into the file; false when that fails. */
	public static boolean savePicture(String url, String filePath) {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
			return false;
		}
	}
}
