/*
 * Supplies Roboto typefaces loaded lazily from app assets and cached in static fields for reuse,
 * plus a check for an English locale.
 */
package com.weldedex.unware;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager {

	private static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
	private static final String ROBOTO_THIN = "fonts/Roboto-Thin.ttf";
	
	public static final int FONT_LIGHT = 1;
	public static final int FONT_THIN = 2;
	
	private static Typeface sTfLight;
	private static Typeface sTfThin;
	
	public static Typeface getFontType(Context context, int fonttype) {
		// An unknown fonttype falls back to the light face; each face is created from assets only
		// on first request and reused afterwards.
		switch(fonttype) {
		case FONT_LIGHT:
			if (sTfLight == null)
				sTfLight = Typeface.createFromAsset(context.getAssets(), ROBOTO_LIGHT);
			return sTfLight;
		case FONT_THIN:
			if (sTfThin == null)
				sTfThin = Typeface.createFromAsset(context.getAssets(), ROBOTO_THIN);
			return sTfThin;
		default:
			if (sTfLight == null)
				sTfLight = Typeface.createFromAsset(context.getAssets(), ROBOTO_LIGHT);
			return sTfLight;
		}
	}
	
	public static boolean isEnglish(Context context) {
		try {
			// Matches by prefix of the locale string, so "en_US" and "en" both count, and any
			// exception yields false.
			String locale = context.getResources().getConfiguration().locale.toString();
			if (locale.startsWith("en"))
				return true;
		}
		catch (Exception e) {}
		return false;
	}
}
