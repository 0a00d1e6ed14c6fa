/*
 * Registers the application with Moo7Helper during onCreate, after the superclass setup, and
 * returns itself from getApp to satisfy IApp.
 */
package com.bralatix.android.app;

import android.app.Application;

import com.bralatix.android.sdk.moor7.IApp;
import com.bralatix.android.sdk.moor7.Moo7Helper;

import io.flutter.app.FlutterApplication;

public class App extends FlutterApplication implements IApp {
    @Override
    public void onCreate() {
        super.onCreate();
        Moo7Helper.getInstance().setAppDelegate(this);
    }

    @Override
    public Application getApp() {
        return this;
    }
}
