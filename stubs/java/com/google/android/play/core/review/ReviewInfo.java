// Stand-in for the Play In-App Review SDK, for the example and tests; not the real SDK.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
