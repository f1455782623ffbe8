/*
 * Resolves resource names at runtime through getIdentifier, always against the context's own
 * package name. Example: getLayoutId(ctx, name) asks for type layout with that name.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's package; 0 when not found.
 */
public class ResourcesUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
