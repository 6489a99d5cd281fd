/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayBilling".
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
