/*
 * Runs the ROT3Application base setup first, then passes the application to
 * ROT3SDK.applicationInit.
 */
package com.selmenix.sdklibrary;

import com.nortafen.ROT3Application;
import com.nortafen.ROT3SDK;

public class App  extends ROT3Application
{
    @Override
    public void onCreate() {
        super.onCreate(); // 必须调用父类的onCreate方法
        ROT3SDK.getInstance().applicationInit(this);
    }
}
