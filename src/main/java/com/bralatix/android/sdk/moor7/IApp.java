package com.bralatix.android.sdk.moor7;

import android.app.Application;

/**
 * 配合 Application 的接口
 */

public interface IApp {
    /**
     * Implementations return their own Application, as App returns this.
     */
    Application getApp();
}
