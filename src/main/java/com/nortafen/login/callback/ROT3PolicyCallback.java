/*
 * Policy prompt callback with two outcomes, agree or cancel, and no arguments.
 */
package com.nortafen.login.callback;

public interface ROT3PolicyCallback {
    void onAgree();

    void onCancel();

}
