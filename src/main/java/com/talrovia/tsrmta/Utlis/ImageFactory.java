package com.talrovia.tsrmta.Utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes scaled-down JPEG copies of pictures before they are uploaded.
 */
public class ImageFactory {

	/**
	 * Decodes srcPath scaled to fit in maxW by maxH and writes it to outPath as a JPEG; with
	 * needsDelete the source file is deleted afterwards.
	 */
	public void ratioAndGenThumb(String srcPath, String outPath, float maxW, float maxH, boolean needsDelete)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size. outWidth and outHeight stay at or below 0 when srcPath
		// does not decode.
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException("not a picture: " + srcPath);
		}
		int width = options.outWidth;
		int height = options.outHeight;
		// The larger overshoot of the two sides. For example, 4000x3000 into 1024x1024 gives
		// max(3.906, 2.93) = 3.906.
		float ratio = Math.max(width / maxW, height / maxH);
		int sample = 1;
		// The largest power of two not above ratio. 3.906 gives 2, so the decode is 2000x1500,
		// still above the target.
		while (sample * 2 <= ratio) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (ratio > 1) {
			// Exact final size: 4000/3.906 = 1024 by 3000/3.906 = 768. With ratio at or below 1
			// nothing is scaled, so small pictures are never enlarged.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width / ratio), Math.round(height / ratio), true);
		}
		FileOutputStream out = new FileOutputStream(outPath);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (needsDelete) {
			// Deleted only after the JPEG has been written.
			new File(srcPath).delete();
		}
	}
}
