/*
 * Connects Flutter to Android's notification service. registerWith binds one method channel and
 * one event channel on the given messenger. onMethodCall answers a single method name by listing
 * the notifications currently shown. The plugin keeps only the application context, taken at
 * construction, and getAllNotifications uses it to reach NotificationManager. The event channel
 * sends one string when Dart starts listening and logs when it stops; it emits nothing else.
 */
package com.bralatix.android.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterNativePlugin implements MethodChannel.MethodCallHandler {

    public static String CHANNEL = "inmotion/app";

    public static String EVENT_CHANNEL = "inmotion/app/event";

    public static String getNotificationsMethod = "inmotion://notification/getNotifications";

    private Context context;

    private FlutterNativePlugin(Context context) {
        // Stores the application context rather than the one passed in, so the plugin does not
        // hold on to the activity that MainActivity supplies.
        this.context = context.getApplicationContext();
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Context context) {
        final MethodChannel channel = new MethodChannel(binaryMessenger, CHANNEL);
        FlutterNativePlugin plugin = new FlutterNativePlugin(context);
        channel.setMethodCallHandler(plugin);

        EventChannel eventChannel = new EventChannel(binaryMessenger, EVENT_CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                events.success("Flutter监听成功"+arguments);
            }

            @Override
            public void onCancel(Object arguments) {
                Log.i("EventChannel", "Flutter取消监听."+arguments);
            }
        });

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The null check comes first so a call with no name is answered with notImplemented
        // instead of failing on equals.
        if (call.method != null && call.method.equals(getNotificationsMethod)) {
            result.success(getAllNotifications(context, call.arguments));
        }  else {
            result.notImplemented();
        }
    }


    /**
     * Appends the active notifications to the given non-empty list (or to a new list) and returns it.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String,String>> getAllNotifications(Context context,Object ids){

        List<Map<String,String>> notifications = new ArrayList<Map<String,String>>();
        // A non-empty List argument becomes the result itself, so the entries Dart sent come first
        // and that list is appended to in place. For example, one sent map plus two active
        // notifications returns three entries. A null, non-list or empty argument starts a fresh
        // list instead.
        if (ids != null && ids instanceof List<?>) {
            List<Map<String,String>> list = (List<Map<String,String>>) ids;
            if (list.size() > 0) {
                notifications = list;
            }
        }

        NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notice :activeNotifications){
            Map<String,String> map = new HashMap<String,String>();
            Bundle extras = notice.getNotification().extras;

            int notifyId =  notice.getId();

            // Each entry holds the notification's extras string under a fixed key, which is null
            // when the key is absent, and its id as decimal text.
            map.put("data",extras.getString("cn.jpush.android.EXTRA"));
            map.put("notificationId",notifyId+"");
            notifications.add(map);
        }
        return notifications;
    }




}
