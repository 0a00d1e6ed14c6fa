package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Do not edit.
 * Registers the plugins that the app's Flutter build lists for Android.
 */
@Keep
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.bralatix.android.sdk.moor7.QmLinePlugin());
        flutterEngine.getPlugins().add(new com.bralatix.flutter.plugin.jieli_ble_ota.jieli_ble_ota_plugin.JieliBleOtaPlugin());
    }
}
