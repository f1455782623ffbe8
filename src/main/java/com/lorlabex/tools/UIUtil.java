/*
 * Gives the tools screen sizes and localized strings: getString builds and caches a context set to
 * the tools' language, and scHeight reads the display once into KGTools' shared width and height.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.obterex.fptickets.utils.ScreenUtils;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * Screen sizes and string resources of the tools; strings follow the language set through KGTools.setLang.
 */
public final class UIUtil {

    /**
     * The locale of KGTools' "lang" property and a context in it; KGTools.setLang clears both.
     */
    static Locale CURRENT_LOCAL;
    /**
     * Held softly, so the system may drop the context under memory pressure, after which getString
     * rebuilds it from CURRENT_LOCAL.
     */
    static SoftReference<Context> sLanguageContextSoftRef;

    /**
     * The string resource of that name in the host package, in the tools' language; "" when there is none.
     */
    public static String getString(Context context, String name) {
        // While the cached context lives, the context argument is not used; only the first call
        // after the cache empties decides which resources are read.
        Context languageContext = sLanguageContextSoftRef == null ? null : sLanguageContextSoftRef.get();
        if (languageContext == null) {
            if (CURRENT_LOCAL == null) {
                Object lang = KGTools.getProperties("lang");
                // Underscores become hyphens, so "zh_CN" turns into "zh-CN", the tag form
                // Locale.forLanguageTag parses.
                CURRENT_LOCAL = lang == null ? Locale.getDefault() : Locale.forLanguageTag(lang.toString().replace('_', '-'));
            }
            // Only a copy is changed, so the caller context's own configuration keeps its locale.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(CURRENT_LOCAL);
            languageContext = context.createConfigurationContext(configuration);
            sLanguageContextSoftRef = new SoftReference<>(languageContext);
        }
        int id = languageContext.getResources().getIdentifier(name, "string", languageContext.getPackageName());
        return id > 0 ? languageContext.getString(id) : "";
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    /**
     * The screen height in pixels, read once into KGTools' screen size.
     */
    public static int scHeight() {
        // A height of 0 means the size has not been read yet; the first call also fills in the
        // width as a side effect.
        if (KGTools.scHeight == 0) {
            DisplayMetrics metrics = KGTools.getAppContext().getResources().getDisplayMetrics();
            KGTools.scWidth = metrics.widthPixels;
            KGTools.scHeight = metrics.heightPixels;
        }
        return KGTools.scHeight;
    }
}
