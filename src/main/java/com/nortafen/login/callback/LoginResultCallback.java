/*
 * Login outcome callback with three cases: success, failure or cancel, none carrying data.
 */
package com.nortafen.login.callback;

public interface LoginResultCallback {
    void onSuccess();
    void onFailure();
    void onCancel();
}
