/*
 * Decodes one drawable resource into an RGB_565 bitmap and wraps it in a drawable, keeping that
 * drawable in a field so releaseDrawable can later recycle its bitmap. getDrawable must be called
 * before releaseDrawable can free anything.
 */
package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrovia.tsrmta.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * Holds the drawable from the latest getDrawable call; each call replaces it, so only the last
	 * bitmap is recycled on release.
	 */
	private BitmapDrawable drawable;

	
	public  Drawable getDrawable(Context context){
		BitmapFactory.Options op = new BitmapFactory.Options();
        // 设置16为解码方式可以降低原来解码的方式的一半
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        // 设置内存可清除可重复使用
        op.inPurgeable = true;
        op.inInputShareable = true;
        // 解析资源
        InputStream in = context.getResources().openRawResource(R.drawable.gridbg_leftrule);
        Bitmap bmp = BitmapFactory.decodeStream(in, null,op);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        drawable = new BitmapDrawable(bmp);
        return drawable;
	}
	
	public  void releaseDrawable() {
		// Skips a null field or an already recycled bitmap, so a second call does nothing.
		if (drawable!=null&&!drawable.getBitmap().isRecycled()) {
			drawable.getBitmap().recycle();
			System.gc();
		}
	}
}
