/*
 * Stand-in for the Facebook SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
