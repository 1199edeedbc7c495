package com.privavo.doctor.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture file helpers: compress in place, crop, save, copy.
 */
public class ImageUtil {

	/**
	 * Scales the picture at path down to fit maxWidth x maxHeight and re-encodes it as JPEG of at
	 * most maxKb (quality lowered step by step, not below 10), overwriting the file.
	 */
	public static boolean compressImage(String path, int maxKb, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A file that can't be read leaves outWidth at -1. The loop then stops at once, and the
		// decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// sample doubles until both sides fit. E.g. 3000×2000 into 1280×1280: at 2 the width of
		// 1500 is still too wide, so 4 gives 750×500.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80 … 10. If 10 is still over maxKb, the file is written anyway.
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		try {
			// The file is overwritten only after encoding has finished in memory.
			FileOutputStream fos = new FileOutputStream(path);
			out.writeTo(fos);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Decodes the picture at path, sampled down so that no side is much over maxSize.
	 */
	public static Bitmap decodeFile(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Stops when one more halving would take the longest side under maxSize. E.g. 3000 and
		// 640: 1500 and 750 pass but 375 doesn't, so inSampleSize 4 gives 750. Sides stay below 2
		// × maxSize.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest centred square of the bitmap.
	 */
	public static Bitmap cropCenterSquare(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square. E.g. 640×480 gives size 480, x 80, y 0; an odd difference
		// puts the extra pixel to the right or below.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	public static boolean saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
