package com.dev.yqx.utils.photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.pridetra.common.utils.IOUtil;
import org.pridetra.common.utils.Log;

/** 文件工具 */
public class FileUtils {

	/** Downloads the picture at the address into the file; false when that fails. */
	public static boolean savePicture(String url, String filePath) {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			InputStream in = new URL(url).openStream();
			byte[] data;
			try {
				data = IOUtil.readBytes(in);
			} finally {
				in.close();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
			return false;
		}
	}
}
