/*
 * Holds the asset paths for the unchecked and checked box images, both built on one shared prefix.
 */
package com.obterex.sdk.privacy.view;

public class Constant {

    private static final String IMAGE_HEADER = "android_asset://";

    public static final String IMG_CHECKED_FALSE = IMAGE_HEADER+"privacy_policy/fp__checked_false.png";

    public static final String IMG_CHECKED_TRUE = IMAGE_HEADER+"privacy_policy/fp__checked_true.png";
}
