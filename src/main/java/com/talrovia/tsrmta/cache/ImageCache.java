/*
 * Fetches an image over the network through HttpSend each time getBitmap is called, without
 * reading any cached copy first. When a bitmap arrives, it is written as a PNG into the app's
 * external cache directory, named after the URL's last path segment, and the URL-to-file mapping
 * is recorded through ImgCacheDao.
 */
package com.talrovia.tsrmta.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.FileOutputStream;

public class ImageCache {
	private Context context;
	private String url;
	private BitmapFactory.Options op;
	private ImgCacheDao imgCacheDao;

	public ImageCache(Context context, String url) {
		this.context = context;
		this.url = url;
		imgCacheDao = new ImgCacheDao(context);
		op = new BitmapFactory.Options();
		op.inSampleSize = 2;
	}

	public Bitmap getBitmap() {
		Bitmap bmp = getNetBitmap(url);
		if(bmp != null){
			saveBmp(bmp, url);
		}
		return bmp;
	}

	private void saveBmp(Bitmap bmp, String url) {
		// The substring keeps the leading slash, e.g. ".../img/a.png" gives "/a.png", which is
		// appended directly to the cache directory path.
		String imgName = url.substring(url.lastIndexOf("/"));

		String fileName = context.getExternalCacheDir() + imgName;
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			// The record is inserted only if compression succeeds; PNG is lossless, so the quality
			// value has no effect.
			if (bmp.compress(Bitmap.CompressFormat.PNG, 50, fos)) {
				fos.flush();
				fos.close();

				imgCacheDao.insertRecord(url, fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getNetBitmap(String url) {
		HttpSend httpSend = new HttpSend();
		return httpSend.getImageByUrl(url);
	}
}
