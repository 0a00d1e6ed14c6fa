/*
 * Exposes the IM helper to Flutter over the qm_line MethodChannel and relays SDK broadcasts back
 * as channel callbacks. On attach it creates the channel, hands it to the shared Moo7Helper and
 * registers BusReceiver for the SDK action strings. onMethodCall then routes each Flutter method
 * name to a helper call that answers the Result. Detaching clears the handler and unregisters the
 * receiver, so attach and detach must come in pairs.
 */
package com.bralatix.android.sdk.moor7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class QmLinePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Context applicationContext;
    // Registered on the application context in onAttachedToEngine and unregistered in
    // onDetachedFromEngine.
    private BusReceiver busReceiver;
    private Moo7Helper moo7Helper;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The helper gets this channel before the receiver is registered, so every broadcast
        // forwarded to Flutter finds a channel to use.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "qm_line");
        channel.setMethodCallHandler(this);
        applicationContext = flutterPluginBinding.getApplicationContext();

        moo7Helper = Moo7Helper.getInstance();
        moo7Helper.setChannel(channel);

        // Each action added here has a matching case in BusReceiver.onReceive; an action left out
        // of the filter is never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_RECEIVED_NEW_MSG);
        filter.addAction("action_robot");
        filter.addAction("action_online");
        filter.addAction("action_offline");
        filter.addAction("action_cliam");
        filter.addAction("action_finish");
        filter.addAction("action_queuenum");
        filter.addAction("action_userinfo");
        filter.addAction("action_investigate");
        filter.addAction("action_leavemsg");
        filter.addAction("action_withdraw");
        filter.addAction("action_writing");

        busReceiver = new BusReceiver(moo7Helper);
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(busReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            applicationContext.registerReceiver(busReceiver, filter);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // Nothing is written to result here; Flutter learns the outcome from the cbInitSuccess
            // or cbInitFailed callbacks.
            case Constant.initSDK:
                moo7Helper.initSDK(applicationContext,
                        call.argument("accessId"),
                        call.argument("userName"),
                        call.argument("userId"));
                break;
            case Constant.beginChatSession:
                JSONObject jsonObject;
                // Only param.customField is used. When param or customField is absent, or its
                // value can't be cast to a Map, the session starts with an empty JSONObject.
                if (call.hasArgument("param")) {
                    Map map = call.argument("param");
                    if (map != null && map.containsKey("customField")) {
                        try {
                            Map<?, ?> json = (Map<?, ?>) map.get("customField");
                            jsonObject = new JSONObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject = new JSONObject();
                        }
                    } else {
                        jsonObject = new JSONObject();
                    }
                } else {
                    jsonObject = new JSONObject();
                }
                moo7Helper.enableChat(call.argument("peerId"), jsonObject, result);
                break;
            case Constant.switchServiceRoute:
                // serviceLine is unboxed to an int; 0 and 1 pick the request line in
                // setRequestBaseUrl.
                moo7Helper.setRequestBaseUrl(call.argument("serviceLine"), result);
                break;
            case Constant.quitSDK:
                moo7Helper.quitSDK();
                result.success(FlutterRsp.success().toMap());
                break;
            case Constant.getMessage:
                moo7Helper.getMessage(call.argument("messageId"), result);
                break;
            case Constant.getUnreadMessageCount:
                moo7Helper.getUnreadMessageCount(
                        call.argument("accessId"),
                        call.argument("userName"),
                        call.argument("userId"),
                        result);
                break;
            case Constant.getUnreadMessageList:
                moo7Helper.getUnreadMessageList(call.argument("afterMessageId"), result);
                break;
            case Constant.resendMessage:
                moo7Helper.resendMessage(call.argument("messageId"), result);
                break;
            case Constant.deleteLocalMessage:
                moo7Helper.deleteLocalMessage(call.argument("messageId"), result);
                break;
            case Constant.getMessageList:
                // A missing page defaults to 1. A non-integer value throws on the assignment and
                // is answered with an error FlutterRsp instead of escaping the handler.
                try {
                    Integer page = call.argument("page");
                    moo7Helper.getMessageList(page != null ? page : 1, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(FlutterRsp.error("Invalid param [page]").toMap());
                }
                break;
            case Constant.sendTextMessage:
                moo7Helper.sendTextMessage(call.argument("text"), result);
                break;
            case Constant.sendImageMessage:
                moo7Helper.sendImageMessage(call.argument("imagePath"), result);
                break;
            case Constant.sendFileMessage:
                moo7Helper.sendFileMessage(
                        call.argument("filePath"),
                        call.argument("fileName"),
                        call.argument("fileSize"),
                        result);
                break;
            case Constant.leaveMessage:
                moo7Helper.leaveMessage(
                        call.argument("peerId"),
                        call.argument("message"),
                        result);
                break;
            default:
                // An unknown method name is the only case answered with result.error instead of a
                // FlutterRsp map.
                result.error("NOT IMPLEMENTED", "Method [" + call.method + "] is not implemented!", null);
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is cleared; the shared helper keeps its channel reference.
        channel.setMethodCallHandler(null);
        applicationContext.unregisterReceiver(busReceiver);
    }

    // Turns each registered broadcast action into the matching Moo7Helper notify call; an action
    // with no case is ignored.
    static class BusReceiver extends BroadcastReceiver {

        Moo7Helper moo7Helper;

        BusReceiver(Moo7Helper moo7Helper) {
            this.moo7Helper = moo7Helper;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is dropped before it is logged.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Log.d(BusReceiver.class.getSimpleName(),
                    "onReceive: action->" + action + ", extra->" + (intent.getExtras() == null ? "null" : intent.getExtras().toString()));
            switch (action) {
                case Constant.ACTION_RECEIVED_NEW_MSG:
                    moo7Helper.notifyNewMessage();
                    break;
                case "action_robot":
                    moo7Helper.notifyRobotMessage();
                    break;
                case "action_online":
                    moo7Helper.notifyServiceOnline();
                    break;
                case "action_offline":
                    moo7Helper.notifyServiceOffline();
                    break;
                case "action_cliam":
                    moo7Helper.notifyChatTaken();
                    break;
                case "action_finish":
                    moo7Helper.notifyServiceFinish();
                    break;
                case "action_queuenum":
                    String queueNum = intent.getStringExtra("action_queuenum");
                    // Queue text that is missing, empty or not all digits is sent to Flutter as -1.
                    moo7Helper.notifyQueueUpdated(!TextUtils.isEmpty(queueNum) && TextUtils.isDigitsOnly(queueNum) ? Integer.parseInt(queueNum) : -1);
                    break;
                case "action_userinfo":
                    // The agent fields arrive as string extras, and usericon reaches Flutter under
                    // the key avatar.
                    String type = intent.getStringExtra("type");
                    String exten = intent.getStringExtra("exten");
                    String username = intent.getStringExtra("username");
                    String usericon = intent.getStringExtra("usericon");
                    moo7Helper.notifyServiceInfoUpdate(type, exten, username, usericon);
                    break;
                case "action_leavemsg":
                    // The SDK passes the message id as _id and the peer as topeer; either is null
                    // when the extra is absent.
                    String messageId = intent.getStringExtra("_id");
                    String peerId = intent.getStringExtra("topeer");
                    moo7Helper.notifyLeaveMsg(messageId, peerId);
                    break;
                case "action_withdraw":
                    moo7Helper.notifyServiceRecallMsg();
                    break;
                case "action_investigate":
                    moo7Helper.notifyServiceEvaluation();
                    break;
                case "action_writing":
                    moo7Helper.notifyServiceInputting();
                    break;
            }
        }

    }

}
