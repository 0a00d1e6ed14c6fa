package com.bralatix.android.app;

import com.bralatix.android.sdk.moor7.Constant;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: App from the manifest, MainActivity launched, one call on each channel. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        DartSide dart = new DartSide().hear("jieli_ble_ota_plugin");
        System.out.println(FlutterNativePlugin.CHANNEL + " -> "
                + dart.call(FlutterNativePlugin.CHANNEL, FlutterNativePlugin.getNotificationsMethod, null));
        System.out.println("qm_line -> "
                + dart.call("qm_line", Constant.switchServiceRoute, Map.of("serviceLine", 0)));
        // Only the OTA channel is heard, so dart.heard.get(0) can only be the plugin's callback
        // for this call.
        dart.call("jieli_ble_ota_plugin", "inmotion://jieli_ota/method_request_fw_state", null);
        System.out.println("jieli_ble_ota_plugin -> " + dart.heard.get(0).method + " " + dart.heard.get(0).arguments);
    }
}
