package com.talrovia.tsrmta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;

/**
 * Shows the image of the "url" extra full screen, from the image cache when it is there, else
 * downloaded off the main thread.
 */
public class ActivityImageDetailView extends Activity {
	private ImageView img;
	private String url;
	/**
	 * Created on the main thread, so runnables posted from the download thread run there; only
	 * that thread may set the image.
	 */
	private Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_view);
		url = getIntent().getStringExtra("url");
		img = (ImageView) findViewById(R.id.img_detail);

		ImgCacheDao imgCacheDao = new ImgCacheDao(this);
		Bitmap bmp = imgCacheDao.getLocalBitmap(url);
		if (bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			// Decoding and network stay off the main thread; the result comes back through h.
			new Thread(new ImgDown()).start();
		}
	}

	/**
	 * Fetches the image in the background and posts it to the main thread; a null bitmap leaves
	 * the screen empty.
	 */
	class ImgDown implements Runnable {
		@Override
		public void run() {
			ImageCache imgCache = new ImageCache(ActivityImageDetailView.this,
					url);
			final Bitmap bmp = imgCache.getBitmap();
			h.post(new Runnable() {
				@Override
				public void run() {
					if (bmp != null) {
						img.setImageBitmap(bmp);
					}
				}
			});
		}
	}
}
