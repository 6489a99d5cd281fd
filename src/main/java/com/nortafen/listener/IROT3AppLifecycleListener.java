/*
 * Marker type adding nothing to Android's activity lifecycle callbacks.
 */
package com.nortafen.listener;

import android.app.Application;

public interface IROT3AppLifecycleListener extends Application.ActivityLifecycleCallbacks {

}
