/*
 * Drives the whole app through DartSide as Flutter would: MainActivity is launched, then calls go
 * over the qm_line, OTA and FlutterNativePlugin channels, and the replies and calls back to Dart
 * are checked. Each test builds its own DartSide, so each gets a fresh activity and engine.
 * DartSide.idle must run before asserting on work the platform posts to the main thread, such as
 * the delivery of a sent broadcast.
 */
package com.bralatix.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralatix.android.sdk.moor7.Constant;
import com.moor.imkf.utils.YKFUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String OTA = "jieli_ble_ota_plugin";

    @Test
    public void startAttachesTheAppAndEveryChannel() {
        // Handlers for both channels are set before any call, so the calls the plugins make back
        // to Dart land in dart.heard in the order they happen.
        DartSide dart = new DartSide().hear("qm_line").hear(OTA);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        dart.call("qm_line", Constant.initSDK, Map.of("accessId", "acc", "userName", "Ann", "userId", "u1"));
        // With no device connected, the firmware-state request fails at once, and the plugin
        // reports that on its channel.
        dart.call(OTA, "inmotion://jieli_ota/method_request_fw_state", null);

        // initSDK hands the SDK the Application that App gave Moo7Helper.
        assertSame(RuntimeEnvironment.getApplication(), YKFUtils.getInstance().getApplication());
        // qm_line's callback comes first because initSDK was called first; neither call needed
        // idling, so both callbacks are made before their calls return.
        assertEquals(List.of(Constant.cbInitSuccess, "inmotion://cb/on_device_firmware_status_request_failed"),
                dart.heardMethods());
        // A null argument still yields a List, which shows the native channel is attached as well.
        assertTrue(dart.call(FlutterNativePlugin.CHANNEL, FlutterNativePlugin.getNotificationsMethod, null) instanceof List);
    }

    @Test
    public void getNotificationsAppendsTheActiveOnesToTheGivenList() {
        DartSide dart = new DartSide();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notifications 7 and 8, each carrying a JSON string under the extra key whose value
        // comes back as data.
        for (int id = 7; id <= 8; id++) {
            Bundle extras = new Bundle();
            extras.putString("cn.jpush.android.EXTRA", "{\"n\":" + id + "}");
            manager.notify(id, new Notification.Builder(app, "push")
                    .setSmallIcon(android.R.drawable.ic_dialog_info).setExtras(extras).build());
        }
        // The given list is mutable and already holds one entry; the plugin appends to it, so 1
        // given plus 2 active makes 3.
        List<Object> given = new ArrayList<>(List.of(Map.of("data", "kept", "notificationId", "1")));

        List<?> answer = (List<?>) dart.call(FlutterNativePlugin.CHANNEL, FlutterNativePlugin.getNotificationsMethod, given);

        assertEquals(3, answer.size());
        // The given entry stays at index 0; the two notifications are checked with contains
        // because their order is not asserted.
        assertEquals(Map.of("data", "kept", "notificationId", "1"), answer.get(0));
        assertTrue(answer.contains(Map.of("data", "{\"n\":7}", "notificationId", "7")));
        assertTrue(answer.contains(Map.of("data", "{\"n\":8}", "notificationId", "8")));
        // An unknown method on this channel gets notImplemented, while qm_line answers an unknown
        // method with an error.
        assertEquals("notImplemented", dart.call(FlutterNativePlugin.CHANNEL, "inmotion://other", null));
    }

    @Test
    public void eventChannelGreetsEachListenerAndLogsCancel() {
        DartSide dart = new DartSide();
        List<Object> events = new ArrayList<>();

        // The stream handler sends back one event, a fixed greeting with the listen argument "hi"
        // appended; cancel sends no event and only logs its argument.
        dart.messenger.listen(FlutterNativePlugin.EVENT_CHANNEL, "hi", events::add);
        dart.messenger.cancel(FlutterNativePlugin.EVENT_CHANNEL, "bye");

        assertEquals(List.of("Flutter监听成功hi"), events);
        assertEquals("Flutter取消监听.bye", ShadowLog.getLogsForTag("EventChannel").get(0).msg);
    }

    @Test
    public void destroyingTheActivityDetachesThePlugins() {
        DartSide dart = new DartSide().hear("qm_line");
        // After the activity is destroyed, the plugins are expected to be detached from the
        // engine.
        dart.activity.pause().stop().destroy();

        // action_finish would otherwise reach Dart as cbCustomFinish, so an empty heard list shows
        // the receiver is gone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_finish"));
        DartSide.idle();

        assertEquals(List.of(), dart.heard);
        // Neither channel has a handler left, so each call is answered notImplemented.
        assertEquals("notImplemented", dart.call("qm_line", Constant.quitSDK, null));
        assertEquals("notImplemented", dart.call(OTA, "inmotion://jieli_ota/method_request_fw_state", null));
    }
}
