/*
 * Stand-in for the Adjust SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Adjust".
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Only stored and never read; the real one sets the SDK's log level.
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    String getAppToken() {
        return appToken;
    }

    String getEnvironment() {
        return environment;
    }
}
