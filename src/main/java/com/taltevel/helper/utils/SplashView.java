/*
 * ImageView that stretches its image to fill the view, ignoring aspect ratio.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 闪屏页，铺满显示闪屏图片
 */
public class SplashView extends ImageView {

    public SplashView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }
}
