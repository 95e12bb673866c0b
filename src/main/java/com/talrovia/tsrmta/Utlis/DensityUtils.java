package com.talrovia.tsrmta.Utlis;

import android.content.Context;

/**
 * Screen size in pixels, for sizing popups and rows.
 */
public class DensityUtils {

	public static int getScreenWidth(Context context) {
		// Raw pixels, not dp. Width and height swap when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
