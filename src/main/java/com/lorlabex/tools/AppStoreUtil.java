/*
 * Sends the user to rate the app on Google Play, through the Play Core in-app review flow or by
 * opening the store listing. Both paths use the activity held by KGTools, so that activity must be
 * set first.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public final class AppStoreUtil {

    /**
     * True from API level 21 upward.
     */
    public static boolean isSupportedInAppReview(){
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void openInAppReview(){
        ReviewManager reviewManager = ReviewManagerFactory.create(KGTools.getActivity());
        Task<ReviewInfo> requestTask = reviewManager.requestReviewFlow();
        // The review flow is launched only after requestReviewFlow succeeds, because
        // launchReviewFlow needs the ReviewInfo that the request returns.
        requestTask.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> launchTask = reviewManager.launchReviewFlow(KGTools.getActivity(), reviewInfo);
                launchTask.addOnCompleteListener(task1 -> {
                    KGLog.w(KGLog._TAG, "[AppStoreUtil|openInAppReview] in-app review complete");
                });
            }
            else{
                KGLog.w(KGLog._TAG, "[AppStoreUtil|openInAppReview] request failed", task.getException());
            }
        });
    }

    public static void openAppStore(){
        try{
            String pkgName = KGTools.getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The listing URL is the current package name appended to the details path.
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+pkgName));
            KGTools.getActivity().startActivity(intent);
        }catch (Exception e) {
            KGLog.w(KGLog._TAG,"[AppStoreUtil|openStore] open Google Play failed",e);
        }
    }

}
