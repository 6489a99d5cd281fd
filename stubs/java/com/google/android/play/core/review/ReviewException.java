/*
 * Stand-in for Google Play's in-app review, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayReview".
 */
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
