/*
 * Shows a loading image and starts its animation when play is called, provided the drawable is
 * animatable.
 */
package com.nortafen.core.view.loading;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载动画视图：play() 显示视图并启动可动画的图片。
 */
public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play() {
        setVisibility(VISIBLE);
        Drawable drawable = getDrawable();
        // A static drawable is only made visible; only Animatable drawables are started.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
