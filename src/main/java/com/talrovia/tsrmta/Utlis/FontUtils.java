package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's texts; no font file ships, so it is the system's sans-serif.
 */
public class FontUtils {

	public static Typeface getTypeface(Context context) {
		// The same typeface whatever the context, so callers need not cache it.
		return Typeface.SANS_SERIF;
	}
}
