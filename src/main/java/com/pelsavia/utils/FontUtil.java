package com.pelsavia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Loads fonts from the assets once and reuses them.
 */
public class FontUtil {

	private static FontUtil mInstance;

	private HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

	private FontUtil() {
	}

	public static FontUtil getInstance() {
		if (mInstance == null) {
			mInstance = new FontUtil();
		}
		return mInstance;
	}

	/**
	 * assetPath is relative to the assets folder, e.g. "fonts/DS-DIGIT.TTF".
	 */
	public void setFont(Context context, String assetPath, TextView textView) {
		Typeface typeface = mFonts.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			mFonts.put(assetPath, typeface);
		}
		textView.setTypeface(typeface);
	}
}
