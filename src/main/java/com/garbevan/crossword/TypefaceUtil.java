package com.garbevan.crossword;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces a system typeface, such as SERIF, with a font from assets for every view that asks for
 * that family.
 */
public class TypefaceUtil {

    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field systemFonts = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFonts.setAccessible(true);
            ((Map<String, Typeface>) systemFonts.get(null)).put(defaultFontNameToOverride.toLowerCase(Locale.ROOT), customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
