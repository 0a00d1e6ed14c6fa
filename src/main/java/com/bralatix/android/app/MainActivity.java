/*
 * Starts the Flutter screen and, once super.onCreate has set up the engine, registers
 * FlutterNativePlugin on that engine's binary messenger.
 */
package com.bralatix.android.app;

import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {

    private static final String channel = "inmotion/app";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterNativePlugin.registerWith(this.getFlutterEngine().getDartExecutor().getBinaryMessenger(), this);
    }
}
