// Stand-in for the Play In-App Review SDK, for the example and tests; not the real SDK.
// Like the real one, the flow tells the app nothing and always completes successfully; here no
// dialog is shown at all.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Always succeeds here; the real request can fail, such as when the Play Store is
                // missing.
                return new Task<>(Tasks.forResult(new ReviewInfo()));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(Tasks.forResult(null));
            }
        };
    }
}
