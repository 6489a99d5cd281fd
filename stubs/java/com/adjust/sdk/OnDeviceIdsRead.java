/*
 * Stand-in for the Adjust SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Adjust".
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
