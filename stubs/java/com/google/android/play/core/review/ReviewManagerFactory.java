/*
 * Stand-in for Google Play's in-app review, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayReview".
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
