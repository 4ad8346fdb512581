package com.dev.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Picture and file helpers. */
public final class SynUtils {

	private SynUtils() {
	}

	/** The picture as a JPEG of at most maxKb kilobytes where the quality allows, decoded again. */
	public static Bitmap compressBitmap(Bitmap image, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Writes the picture to dir/fileName as the name says (JPEG for .jpg or .jpeg, else PNG) and returns the file. */
	public static File bitmapToFile(Bitmap bitmap, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			String name = fileName.toLowerCase(Locale.ROOT);
			bitmap.compress(name.endsWith(".jpg") || name.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
