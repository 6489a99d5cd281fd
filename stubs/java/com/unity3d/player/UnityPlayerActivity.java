/*
 * Stand-in for Unity's UnityPlayerActivity (the engine's host activity), which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView view = new TextView(this);
        view.setText("Unity player (stand-in)");
        setContentView(view);
        Log.i("Unity", "player activity created");
    }
}
