/*
 * Saves a picture file into the system album for the tools, using the activity that is current at
 * the time of the call as the context.
 */
package com.lorlabex.tools;

import com.obterex.sdk.tool.util.FunFileUtil;

import java.io.File;

/**
 * File helpers of the tools: the tool module's FunFileUtil, from the current activity.
 */
public final class FileUtil {

    /**
     * Copies the picture into the system album; false when it can't be read or written.
     */
    public static boolean saveImageToSystemAlbum(File imageFile) {
        return FunFileUtil.saveImageToSystemAlbum(KGTools.getActivity(), imageFile);
    }
}
