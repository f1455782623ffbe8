// Stand-in for the Play In-App Review SDK, for the example and tests; not the real SDK. Its flows are Play Core's
// Task (a stand-in too, a GMS Task), so callers taking either Task type get them.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
