/*
 * Bridges the Moor IM customer-service SDK to Flutter through one shared helper. Calls from the
 * plugin drive SDK setup, session start, sending and local message lookups. Each answer goes back
 * on the MethodChannel.Result as a FlutterRsp map, and failures are also delivered through
 * success() with an error payload. SDK events travel the other way through the notify methods,
 * which invoke named callbacks on the channel. encodeMessage and decodeMessage convert between
 * FromToMessage and the string map Flutter sees, and setChannel and setAppDelegate must run before
 * anything reaches callFlutter or the app delegate.
 */
package com.bralatix.android.sdk.moor7;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.moor.imkf.IMChat;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.IMMessage;
import com.moor.imkf.db.dao.MessageDao;
import com.moor.imkf.lib.MoorBaseLibManager;
import com.moor.imkf.listener.ChatListener;
import com.moor.imkf.listener.InitListener;
import com.moor.imkf.listener.OnSessionBeginListener;
import com.moor.imkf.listener.OnSubmitOfflineMessageListener;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.requesturl.RequestUrl;
import com.moor.imkf.utils.YKFUtils;

import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Moo7Helper {

    private static final String TAG = "Moo7Helper";

    /**
     * Broadcast action for new message receiver.
     */
    public static final String ACTION_MSG_BROADCAST_RECEIVER = Constant.ACTION_RECEIVED_NEW_MSG;

    // Created on the first getInstance call and shared after that, so the plugin and its broadcast
    // receiver both reach the same channel through it.
    private static Moo7Helper sInstance;

    // Holds the identifiers from the latest initSDK call; the reference is final, and only its
    // fields change.
    private final Moor7Context moor7Context;

    // Set by the plugin on attach; every callFlutter goes through it, so calling callFlutter
    // before setChannel throws a NullPointerException.
    private MethodChannel channel;
    // Supplies the Application that setRequestBaseUrl and initSDK pass into the SDK libraries.
    private IApp appDelegate;

    public static Moo7Helper getInstance() {
        if (sInstance == null) {
            sInstance = new Moo7Helper();
        }
        return sInstance;
    }

    private Moo7Helper() {
        moor7Context = new Moor7Context();
    }

    public void setChannel(MethodChannel channel) {
        this.channel = channel;
    }

    public void setAppDelegate(IApp app) {
        this.appDelegate = app;
    }

    // The map becomes the call arguments on the Dart side; a null map, as sent from oninitSuccess,
    // arrives there as null.
    public void callFlutter(String method, Map<String, String> params) {
        Log.d(TAG, "callFlutter: method->" + method + ", params->" + params);
        channel.invokeMethod(method, params);
    }

    public void callFlutter(String method) {
        Log.d(TAG, "callFlutter: method->" + method);
        channel.invokeMethod(method, null);
    }

    // Maps the Flutter line choice onto RequestUrl: 0 becomes ALIYUN_REQUEST, 1 becomes
    // TENCENT_REQUEST, and any other number goes to setRequestBasic unchanged. The base library is
    // initialised before the line is set, and success is reported on every path.
    public void setRequestBaseUrl(int type, MethodChannel.Result result) {
        if (type == 0) {
            type = RequestUrl.ALIYUN_REQUEST;
        } else if (type == 1) {
            type = RequestUrl.TENCENT_REQUEST;
        }
        MoorBaseLibManager.getInstance().initBaseLib(appDelegate.getApp());
        RequestUrl.setRequestBasic(type);
        result.success(FlutterRsp.success().toMap());
    }

    // The init outcome is not returned through a Result; Flutter learns it from cbInitSuccess or
    // cbInitFailed, sent by the listener registered here before init is called at the end.
    public void initSDK(Context context, String accessId, String username, String userId) {
        IMChatManager.setUSE_ForegroundService(false);
        moor7Context.accessId = accessId;
        moor7Context.username = username;
        moor7Context.userId = userId;
        YKFUtils.init(appDelegate.getApp());
        IMChatManager.getInstance().setImageLoader(new GlideImageLoader());
        IMChatManager.getInstance().setOnInitListener(new InitListener() {
            @Override
            public void oninitStart() {

            }

            @Override
            public void oninitSuccess() {
                callFlutter(Constant.cbInitSuccess, null);
            }

            @Override
            public void onInitFailed(int errorCode) {
                Log.d(TAG, "onInitFailed: " + errorCode);
                // Error code 1010 is handled exactly like a successful init, so Flutter gets
                // cbInitSuccess rather than cbInitFailed.
                if (errorCode == 1010) {
                    oninitSuccess();
                } else {
                    // The code travels as a decimal string under the key error.
                    callFlutter(Constant.cbInitFailed, buildParams("error", String.valueOf(errorCode)));
                }
            }
        });
        // Cleared just before init so that a MessageDao instance cached by an earlier run is not
        // carried into this one.
        releaseMessageDaoInstance();
        IMChatManager.getInstance().init(ACTION_MSG_BROADCAST_RECEIVER, accessId, username, userId);
    }

    public void quitSDK() {
        IMChatManager.getInstance().quitSDk();
    }

    // The custom fields are given to the SDK before the session begins. A failed start still
    // arrives through result.success, carrying an error FlutterRsp, so Dart must inspect the
    // payload rather than catch a platform error.
    public void enableChat(String peerId, JSONObject params, final MethodChannel.Result result) {
        Log.d(TAG, "enableChat: peer id: " + peerId + ", params: " + params.toString());
        IMChatManager.getInstance().setUserOtherParams(null, params, false, null);
        IMChatManager.getInstance().beginSession(peerId, new OnSessionBeginListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d(TAG, "enableChat onSuccess: " + msg);
                result.success(FlutterRsp.success(msg).toMap());
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "enableChat onFailed: " + msg);
                result.success(FlutterRsp.error(msg).toMap());
            }
        });
    }

    // Both outcomes answer the pending Result and then fire cbNewMessage; progress updates are
    // ignored.
    public void sendTextMessage(String text, final MethodChannel.Result result) {
        FromToMessage message = IMMessage.createTxtMessage(text);
        sendMessage(message, new ChatListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d(TAG, "sendTextMessage onSuccess: " + msg);
                result.success(FlutterRsp.success(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "sendTextMessage onFailed: " + msg);
                result.success(FlutterRsp.error(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    // Follows the same reply pattern as sendTextMessage, without logging.
    public void sendImageMessage(String imagePath, final MethodChannel.Result result) {
        FromToMessage message = IMMessage.createImageMessage(imagePath);
        sendMessage(message, new ChatListener() {
            @Override
            public void onSuccess(String msg) {
                result.success(FlutterRsp.success(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onFailed(String msg) {
                result.success(FlutterRsp.error(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    // The fourth argument to createFileMessage is always an empty string, and fileSize arrives
    // from Flutter as text.
    public void sendFileMessage(String filePath, String fileName, String fileSize, final MethodChannel.Result result) {
        FromToMessage message = IMMessage.createFileMessage(filePath, fileName, fileSize, "");
        sendMessage(message, new ChatListener() {
            @Override
            public void onSuccess(String msg) {
                result.success(FlutterRsp.success(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onFailed(String msg) {
                result.success(FlutterRsp.error(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    // Fires cbNewMessage right after the message is handed to IMChat, before the listener reports,
    // so each send produces one event here and one more from the listener.
    private void sendMessage(FromToMessage message, ChatListener listener) {
        IMChat.getInstance().sendMessage(message, listener);
        notifyNewMessage();
    }

    // Resends the stored message looked up by id, and an unknown id is answered with an error
    // without sending anything. Like sendMessage, it fires cbNewMessage once immediately and once
    // more on completion.
    public void resendMessage(String messageId, final MethodChannel.Result result) {
        FromToMessage message = getMessage(messageId);
        if (message == null) {
            result.success(FlutterRsp.error("Message [" + messageId + "] is not found.").toMap());
            return;
        }
        IMChat.getInstance().sendMessage(message, new ChatListener() {
            @Override
            public void onSuccess(String msg) {
                result.success(FlutterRsp.success(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onFailed(String msg) {
                result.success(FlutterRsp.error(msg).toMap());
                notifyNewMessage();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
        notifyNewMessage();
    }

    // Success is reported whether or not a message with that id exists; the lookup result, which
    // may be null, goes straight to deleteMsg.
    public void deleteLocalMessage(String messageId, MethodChannel.Result result) {
        MessageDao.getInstance().deleteMsg(getMessage(messageId));
        result.success(FlutterRsp.success("").toMap());
    }

    // Answers with the encoded message map, or with an error naming the id when the local store
    // has no such message.
    public void getMessage(String messageId, MethodChannel.Result result) {
        FromToMessage message = getMessage(messageId);
        if (message == null) {
            result.success(FlutterRsp.error("Message [" + messageId + "] is not found.").toMap());
            return;
        }
        result.success(FlutterRsp.success(encodeMessage(message)).toMap());
    }

    // Local database lookup only; callers treat a null return as not found.
    public FromToMessage getMessage(String messageId) {
        return MessageDao.getInstance().getMessageById(messageId);
    }

    // Asks the server rather than the local store; the count comes back asynchronously in the
    // lambda and is wrapped as the success payload.
    public void getUnreadMessageCount(String accessId, String username, String userId, final MethodChannel.Result result) {
        IMChatManager.getInstance().getMsgUnReadCountFromService(accessId, username, userId,
                count -> result.success(FlutterRsp.success(count).toMap()));
    }

    // An empty or null afterId yields an empty list without touching the store. Otherwise the
    // messages collected ahead of afterId are encoded in the order the pages return them.
    public void getUnreadMessageList(String afterId, MethodChannel.Result result) {
        List messageList = new ArrayList<>();
        if (!TextUtils.isEmpty(afterId)) {
            List<FromToMessage> uncheckList = new ArrayList<>();
            getUnreadMessageListImpl(1, afterId, uncheckList);
            for (FromToMessage message : uncheckList) {
                messageList.add(encodeMessage(message));
            }
        }
        result.success(FlutterRsp.success(messageList).toMap());
    }

    // Walks pages 1 to 3 from getMessages, copying each message into uncheckList until one whose
    // _id equals afterId. For example, if page 1 holds m1, m2 and page 2 holds m3 then afterId,
    // the list ends as m1, m2, m3. An empty or null page stops the walk, and if afterId never
    // appears, every message from up to three pages is collected.
    private boolean getUnreadMessageListImpl(int page, String afterId, List<FromToMessage> uncheckList) {
        List<FromToMessage> messageList = IMChatManager.getInstance().getMessages(page);
        if (messageList == null || messageList.isEmpty()) {
            return false;
        }
        boolean foundLast = false;
        for (FromToMessage message : messageList) {
            if (TextUtils.equals(message._id, afterId)) {
                foundLast = true;
                break;
            } else {
                uncheckList.add(message);
            }
        }
        // The page number caps the recursion, so at most three pages are read.
        if (page < 3 && !foundLast) {
            return getUnreadMessageListImpl(page + 1, afterId, uncheckList);
        }
        return false;
    }

    // The first two arguments and the two trailing ones are passed as empty or null, and a failure
    // carries an empty error message.
    public void leaveMessage(String peerId, String text, final MethodChannel.Result result) {
        IMChatManager.getInstance().submitOfflineMessage("", "", peerId, text, null, null, new OnSubmitOfflineMessageListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterRsp.success().toMap());
            }

            @Override
            public void onFailed() {
                result.success(FlutterRsp.error("").toMap());
            }
        });
    }

    // Encodes one page from getMessages into Flutter maps; the plugin passes 1 when Flutter gives
    // no page.
    public void getMessageList(int page, MethodChannel.Result result) {
        List<FromToMessage> messageList = IMChatManager.getInstance().getMessages(page);
        List jsonList = new ArrayList();
        for (FromToMessage message : messageList) {
            jsonList.add(encodeMessage(message));
        }
        result.success(FlutterRsp.success(jsonList).toMap());
    }

    // Each notify method forwards an SDK event under one Constant callback name; only the queue,
    // agent-info and leave-message events carry arguments.
    public void notifyNewMessage() {
        callFlutter(Constant.cbNewMessage);
    }

    public void notifyChatTaken() {
        callFlutter(Constant.cbCustomClaim);
    }

    public void notifyServiceOnline() {
        callFlutter(Constant.cbCustomOnline);
    }

    public void notifyServiceOffline() {
        callFlutter(Constant.cbCustomOffline);
    }

    public void notifyRobotMessage() {
        callFlutter(Constant.cbRobotAction);
    }

    public void notifyServiceFinish() {
        callFlutter(Constant.cbCustomFinish);
    }

    public void notifyQueueUpdated(int number) {
        callFlutter(Constant.cbCustomQueue, buildParams("num", String.valueOf(number)));
    }

    // userIcon is sent under the key avatar.
    public void notifyServiceInfoUpdate(String type, String exten, String username, String userIcon) {
        callFlutter(Constant.cbCustomAgentInfo, buildParams("type", type, "exten", exten, "username", username, "avatar", userIcon));
    }

    public void notifyVIPService() {
        callFlutter(Constant.cbCustomVIP);
    }

    public void notifyLeaveMsg(String messageId, String peerId) {
        callFlutter(Constant.cbCustomLeaveMsg, buildParams("id", messageId, "peerId", peerId));
    }

    public void notifyServiceRecallMsg() {
        callFlutter(Constant.cbRecallMessageStatus);
    }

    public void notifyServiceEvaluation() {
        callFlutter(Constant.cbCustomInvestigate);
    }

    public void notifyServiceInputting() {
        callFlutter(Constant.cbChangeCustomStatus);
    }

    // Flattens a message into string values for Flutter. A sendState of "true" becomes status "0",
    // "sending" becomes "2", and anything else, null included, becomes "1". recordTime is
    // truncated, so 3.7 becomes "3", and isRobot becomes "1" or "2". text and remoteFilePath both
    // carry message.message.
    public static Map<String, String> encodeMessage(FromToMessage message) {
        Map<String, String> json = new HashMap<>();
        json.put("id", message._id);
        json.put("text", message.message);
        json.put("messageType", message.msgType);
        json.put("sessionId", message.sessionId);
        json.put("userId", message.userId);
        json.put("accessId", message.accessId);
        json.put("createdTime", String.valueOf(message.when));
        json.put("fromType", message.userType);
        json.put("status", TextUtils.equals("true", message.sendState) ? "0" : TextUtils.equals("sending", message.sendState) ? "2" : "1");
        json.put("recordSeconds", String.valueOf((int) message.recordTime));
        json.put("localFilePath", message.filePath);
        json.put("remoteFilePath", message.message);
        json.put("fileName", message.fileName);
        json.put("fileSize", message.fileSize);
        json.put("mp3FileSize", "0");
        json.put("downloadState", message.fileDownLoadStatus);
        json.put("agentExten", message.exten);
        json.put("agentName", message.displayName);
        json.put("agentIcon", message.im_icon);
        json.put("isRobot", String.valueOf(message.isRobot ? 1 : 2));
        json.put("userType", message.userType);
        json.put("messageStatus", "0");
        json.put("idRead", message.unread);
        json.put("voiceRead", message.unread2);
        json.put("platform", "android");
        json.put("device", Build.MODEL);
        return json;
    }

    // Reverses the status mapping of encodeMessage: "0" becomes "true", "2" becomes "sending", and
    // anything else becomes "false". createdTime is read into timeStamp, and isRobot is true only
    // for "1".
    public static FromToMessage decodeMessage(Map<String, String> json) {
        FromToMessage message = new FromToMessage();
        message._id = json.get("id");
        message.message = json.get("text");
        message.msgType = json.get("messageType");
        message.sessionId = json.get("sessionId");
        message.userId = json.get("userId");
        message.accessId = json.get("accessId");
        message.timeStamp = json.get("createdTime");
        message.userType = json.get("fromType");
        // The converted status is written back into the caller's map before it is read, so the map
        // passed in is changed.
        json.put("status", TextUtils.equals("0", json.get("status")) ? "true" : TextUtils.equals("2", json.get("status")) ? "sending" : "false");
        message.sendState = json.get("status");
        // Float.parseFloat throws when recordSeconds is missing or not numeric, so the map must
        // carry it.
        message.recordTime = Float.parseFloat(json.get("recordSeconds"));
        message.filePath = json.get("localFilePath");
        message.fileName = json.get("fileName");
        message.fileSize = json.get("fileSize");
        message.fileDownLoadStatus = json.get("downloadState");
        message.exten = json.get("agentExten");
        message.displayName = json.get("agentName");
        message.im_icon = json.get("agentIcon");
        message.isRobot = "1".equals(json.get("isRobot"));
        message.userType = json.get("userType");
        message.unread = json.get("idRead");
        message.unread2 = json.get("voiceRead");
        return message;
    }

    // Reads the arguments as key, value pairs, so ("num", "5") gives {num=5}. With an odd count
    // the last argument is dropped, because 3 / 2 is 1, and a repeated key keeps its later value.
    private Map<String, String> buildParams(String... arguments) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < arguments.length / 2; i++) {
            params.put(arguments[i * 2], arguments[i * 2 + 1]);
        }
        return params;
    }

    /**
     * Manually release MessageDao instance inside SDK.
     */
    private static void releaseMessageDaoInstance() {
        // Reflection sets the private static field instance on MessageDao to null, and reading it
        // back confirms the reset in the log. Any failure, such as the field not existing, is
        // logged and swallowed, so initSDK goes on either way.
        try {
            Field field = MessageDao.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
            Object value = field.get(null);
            if (value == null) {
                Log.d(TAG, "releaseMessageDaoInstance: MessageDao private instance was released!");
            }
        } catch (Exception e) {
            Log.d(TAG, "releaseMessageDaoInstance: Error occurred!");
            e.printStackTrace();
        }
    }

    // Plain holder for the identifiers given to initSDK.
    private static class Moor7Context {
        private String accessId;
        private String username;
        private String userId;

        Moor7Context() {
        }

        Moor7Context(String accessId, String username, String userId) {
            this.accessId = accessId;
            this.username = username;
            this.userId = userId;
        }
    }

}
