/*
 * Stand-in for Google Play services' tasks, which cannot be had in this build. It has only the members that
 * the project's code calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
