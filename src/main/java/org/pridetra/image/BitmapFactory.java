/*
 * Reads the whole stream into memory and first decodes only the picture's size. It then decodes
 * the picture at a power-of-two sample size chosen to fit the limit.
 */
package org.pridetra.image;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.pridetra.common.utils.IOUtil;

/** Decodes pictures scaled down so that one takes at most an eighth of the app's memory class. */
public final class BitmapFactory {

	private BitmapFactory() {
	}

	public static Bitmap getBitmap(InputStream in, int memoryClassMb) throws IOException {
		byte[] data = IOUtil.readBytes(in);
		in.close();
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
		long limit = memoryClassMb * 1024L * 1024L / 8;
		int sample = 1;
		// Four bytes are counted per pixel. With a memory class of 64, the limit is 8388608. A
		// 4000x3000 picture needs 48000000 at sample 1 and 12000000 at sample 2, and fits with
		// 3000000 at sample 4.
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > limit)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
