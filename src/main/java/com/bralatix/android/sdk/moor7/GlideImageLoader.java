/*
 * Implements IMoorImageLoader with methods that do nothing, so images and video thumbnails passed
 * to it are left as they are.
 */
package com.bralatix.android.sdk.moor7;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

/**
 * 图片加载器，各方法均为空实现
 */
public class GlideImageLoader implements IMoorImageLoader {

    /**
     * Captured from YKFUtils when the loader is constructed, so it reflects whatever application
     * YKFUtils holds at that moment.
     */
    private final Context context = YKFUtils.getInstance().getApplication();

    @Override
    public void loadImage(boolean b, boolean b1, String s, ImageView imageView, int i, int i1, float v, Drawable drawable, Drawable drawable1, IMoorImageLoaderListener iMoorImageLoaderListener) {
    }

    @Override
    public void loadVideoImage(String s, ImageView imageView, int i, int i1, int i2, float v, IMoorImageLoaderListener imoorImageLoaderListener) {
    }

    @Override
    public void clear(ImageView image) {

    }

}
