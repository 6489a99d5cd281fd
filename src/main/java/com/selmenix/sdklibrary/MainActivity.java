/*
 * Unity player activity that forwards each overridden lifecycle event, permission result, activity
 * result and new intent to the ROT3SDK singleton. On create, it also hands the saved-state bundle
 * to SdkBridge, which registers the SDK's global listener.
 */
package com.selmenix.sdklibrary;

import android.content.Intent;
import android.os.Bundle;

import com.nortafen.ROT3SDK;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    //生命周期函数0
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is told about onCreate before the Unity player's own setup in super.onCreate
        // runs. SdkBridge.InitBundle is the last step, after super.onCreate.
        ROT3SDK.getInstance().onCreate();
        super.onCreate(savedInstanceState);
        //保存Bundle并注册SDK回调
        SdkBridge.InitBundle(savedInstanceState);
    }

    //生命周期函数1
    @Override
    protected void onStart() {
        // As in the other lifecycle hooks, the SDK is notified before the base class.
        ROT3SDK.getInstance().onStart();
        super.onStart();
    }

    //生命周期函数2
    @Override
    protected void onRestart() {
        ROT3SDK.getInstance().onRestart();
        super.onRestart();
    }

    //生命周期函数3
    @Override
    protected void onResume() {
        ROT3SDK.getInstance().onResume();
        super.onResume();
    }

    //生命周期函数4
    @Override
    protected void onPause() {
        ROT3SDK.getInstance().onPause();

        super.onPause();
    }

    //销毁
    @Override
    protected void onDestroy() {
        ROT3SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    //生命周期函数5
    @Override
    protected void onStop() {
        ROT3SDK.getInstance().onStop();
        super.onStop();
    }

    //权限请求回调结果，转发给SDK
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other forwards, here the base class handles the result before the SDK does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ROT3SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 重写 onActivityResult 方法, 把结果转发给SDK
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ROT3SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 重写 onNewIntent 方法, 把新的Intent转发给SDK
    @Override
    public void onNewIntent(Intent intent){
        ROT3SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

}
