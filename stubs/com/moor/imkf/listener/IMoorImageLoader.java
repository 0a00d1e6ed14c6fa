// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {

    void loadImage(boolean isGif, boolean isCircle, String url, ImageView imageView, int width, int height,
                   float corner, Drawable placeholder, Drawable error, IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView imageView, int width, int height, int frame, float corner,
                        IMoorImageLoaderListener listener);

    void clear(ImageView imageView);
}
