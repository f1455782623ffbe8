/*
 * Keeps the app's chosen language in static state and applies it to an Activity. init runs on the
 * UI thread. It maps a language code to a Locale and sets the window's layout direction. It then
 * stores, with the new locale, either the activity itself (when the locale already matches) or a
 * configuration context built for that locale. getContext and getLocale read this state back, and
 * it stays unset until an init call reaches saveContent. getLocaleLang turns the locale back into
 * a short code, and isLTR combines the stored direction with the current activity's layout
 * direction.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Locale;

public class FunLanguageUtils {
    /**
     * Written only by saveContent and null until then. FunResUtil.getString reads strings through
     * this context.
     */
    private static Context context;
    private static Locale locale;
    /**
     * init sets this to false only for the language "ar".
     */
    private static boolean isLTR = true;

    /**
     * 获取 Context.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 获取当前应用的语种.
     */
    public static Locale getLocale() {
        // Before init has stored a locale, this falls back to the device default.
        if (locale == null) {
            return Locale.getDefault();
        }
        return locale;
    }

    /**
     * 获取当前 语言编码.
     */
    public static String getLocaleLang() {
        Locale locale = getLocale();
        if (locale != null) {
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            // Any language containing "zh" becomes "zh-cn" for country CN and "zh-tw" for every
            // other country, including an empty one.
            if (lang.contains("zh")) {
                if (country.equals("CN")) {
                    lang = "zh-cn";
                } else {
                    lang = "zh-tw";
                }
            }

            // Undoes the mapping in getLocaleByLangCode, so init("id") followed by getLocaleLang()
            // gives "id" rather than "in". Malay "ms" is reported as "my".
            switch (lang) {
                case "in":
                    lang = "id";
                    break;
                case "ms":
                    lang = "my";
                    break;
            }

            return lang;
        }
        return "";
    }

    /**
     * 是否从左到右的语言
     */
    public static boolean isLTR() {
        boolean ltrLan = isLTR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = FunSdk.getActivity();
            boolean systemLTR = true;
            // With no activity, systemLTR stays true.
            if (activity != null) {
                View rootView = activity.findViewById(android.R.id.content);
                int direction = rootView.getLayoutDirection();
                systemLTR = (direction == View.LAYOUT_DIRECTION_RTL) ? false : true;
            }
            // This equals ltrLan || systemLTR, so the result is false only when both the stored
            // flag and the content view are right-to-left. For example, after init("ar") with an
            // LTR content view, it still returns true.
            ltrLan = !(!ltrLan && !systemLTR);

        }
        return ltrLan;
    }

    public static void init(final Activity context, final String language) {
        // A null or empty language leaves all state and the activity unchanged.
        if (TextUtils.isEmpty(language)) return;

        // State is set inside this task, so getLocale and getContext may still show the old values
        // until the task has run.
        ThreadUtil.runOnUI(() -> {
            final Locale newLocale = getLocaleByLangCode(language);
            if (newLocale == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Only the exact code "ar" switches to RTL; "AR" and "ar-EG" stay left-to-right.
                final boolean isRTL = "ar".equals(language);
                context.getWindow().getDecorView()
                        .setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                // true ^ isRTL is simply !isRTL.
                isLTR = true ^ isRTL;
            }

            final Configuration configuration = context.getResources().getConfiguration();

            Locale currentLocale = null;
            // On N and above, the first entry of the locale list is the primary locale. Older
            // versions, or an empty list, fall back to configuration.locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList locales = configuration.getLocales();
                if (locales.size() > 0) currentLocale = locales.get(0);
            }
            if (currentLocale == null) {
                currentLocale = configuration.locale;
            }
            if (currentLocale != null) {
                // Returns early if the language (case-insensitive) and the country already match.
                // In that case the activity context and the new locale are stored as they are.
                if (
                        toLowerCase(newLocale.getLanguage()).equals(toLowerCase(currentLocale.getLanguage())) &&
                                newLocale.getCountry().equals(currentLocale.getCountry())
                ) {
                    saveContent(context, newLocale);
                    return;
                }
            }

            // On N and above, both the locale list and the primary locale are set. Before that,
            // only the single locale can be set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(newLocale));
                configuration.setLocale(newLocale);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(newLocale);
            } else {
                configuration.locale = newLocale;
            }

            try {
                // 17 is JELLY_BEAN_MR1. createConfigurationContext returns a new Context whose
                // resources use the new locale and leaves the activity's resources unchanged. For
                // this reason, lookups have to go through getContext().
                if (Build.VERSION.SDK_INT >= 17) {
                    final Context updatedContext = context.createConfigurationContext(configuration);
                    saveContent(updatedContext, newLocale);
                } else {
                    // Before API 17, the activity's own resources are updated in place instead.
                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
                    saveContent(context, newLocale);
                }
            } catch (Exception ex) {
                FunLog.e("FunLanguageUtils", "changeLang Exception=> ", ex);
            }
        });
    }

    private static void saveContent(Context appCtx, Locale newLocale) {
        context = appCtx;
        locale = newLocale;
    }

    private static String toLowerCase(String text) {
        // Lowercasing with Locale.ENGLISH gives the same result whatever the device locale is, for
        // example Turkish, where "I" lowercases to a dotless i.
        return TextUtils.isEmpty(text) ? text : text.toLowerCase(Locale.ENGLISH);
    }

    private static Locale getLocaleByLangCode(String lang) {
        if (lang == null) return Locale.getDefault();
        // Codes are matched ignoring case, and the Chinese codes accept either "-" or "_".
        String langCode = lang.toLowerCase(Locale.ENGLISH);

        switch (langCode) {
            case "id":
                // The "id" code for Indonesian is given as the legacy Locale code "in".
                return new Locale("in");
            case "my":
            // "my" and "ms" both map to Malay.
            case "ms":
                return new Locale("ms");
            case "es":
                return new Locale("es");
            case "zh-cn":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "en":
                return Locale.ENGLISH;
            case "ko":
                return Locale.KOREAN;
            case "ja":
                return Locale.JAPANESE;
            case "de":
                return Locale.GERMAN;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALIAN;
            default:
                try {
                    // Any other code, such as "pt", is passed to Locale with its original case.
                    return new Locale(lang);
                } catch (Exception e) {
                    return Locale.getDefault();
                }
        }
    }

}
