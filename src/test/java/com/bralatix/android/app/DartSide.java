package com.bralatix.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the app's Dart side: starts MainActivity as Android does and talks over its engine's channels. */
public class DartSide {

    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    public final BinaryMessenger messenger =
            activity.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    /** The platform's calls to Dart on the channels heard, in order. */
    public final List<MethodCall> heard = new ArrayList<>();

    public DartSide hear(String channel) {
        messenger.setDartHandler(channel, (call, none) -> heard.add(call));
        return this;
    }

    /** The reply: the success value, "error:code:message", "notImplemented", or "none" when none came. */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = {"none"};
        messenger.invokeFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error:" + errorCode + ":" + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    public List<String> heardMethods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : heard) {
            methods.add(call.method);
        }
        return methods;
    }

    /** Runs what the platform posted to its main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
