/*
 * Stand-in for Google Play's in-app review, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayReview".
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/** Requests always succeed; the launched flow shows nothing and completes. */
public class ReviewManager {
    private static final String TAG = "PlayReview";

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "launchReviewFlow on " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
