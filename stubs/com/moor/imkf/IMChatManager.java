// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf;

import android.text.TextUtils;

import com.moor.imkf.db.dao.MessageDao;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.InitListener;
import com.moor.imkf.listener.OnSessionBeginListener;
import com.moor.imkf.listener.OnSubmitOfflineMessageListener;
import com.moor.imkf.listener.OnUnreadCountListener;
import com.moor.imkf.model.entity.FromToMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMChatManager {

    static final String NOT_INITIALISED = "SDK is not initialised";
    /** The code of a failed init: no access id or user id. */
    static final int INIT_FAILED_NO_ACCOUNT = 1001;
    static final int PAGE_SIZE = 10;

    private static final IMChatManager INSTANCE = new IMChatManager();
    private static boolean useForegroundService;

    private IMoorImageLoader imageLoader;
    private InitListener initListener;
    private String userLabel;
    private JSONObject otherParams;
    private boolean newVisitor;
    private String customField;
    private String receiverAction;
    String accessId;
    String username;
    String userId;
    String sessionId;
    boolean initialised;

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public static void setUSE_ForegroundService(boolean use) {
        useForegroundService = use;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setUserOtherParams(String userLabel, JSONObject otherParams, boolean newVisitor, String customField) {
        this.userLabel = userLabel;
        this.otherParams = otherParams;
        this.newVisitor = newVisitor;
        this.customField = customField;
    }

    /** receiverAction is the action under which new messages are broadcast. */
    public void init(String receiverAction, String accessId, String username, String userId) {
        initListener.oninitStart();
        if (TextUtils.isEmpty(accessId) || TextUtils.isEmpty(userId)) {
            initialised = false;
            initListener.onInitFailed(INIT_FAILED_NO_ACCOUNT);
            return;
        }
        this.receiverAction = receiverAction;
        this.accessId = accessId;
        this.username = username;
        this.userId = userId;
        initialised = true;
        initListener.oninitSuccess();
    }

    public void quitSDk() {
        initialised = false;
        sessionId = null;
    }

    public void beginSession(String peerId, OnSessionBeginListener listener) {
        if (!initialised || TextUtils.isEmpty(peerId)) {
            listener.onFailed(initialised ? "Peer id is empty" : NOT_INITIALISED);
            return;
        }
        sessionId = UUID.randomUUID().toString();
        listener.onSuccess(sessionId);
    }

    /** The stored messages, newest first, PAGE_SIZE a page, pages from 1. */
    public List<FromToMessage> getMessages(int page) {
        List<FromToMessage> all = MessageDao.getInstance().getNewestFirst();
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Leaves a message for peerId; it is stored with the conversation. */
    public void submitOfflineMessage(String name, String phone, String peerId, String content,
                                     String email, JSONObject fields, OnSubmitOfflineMessageListener listener) {
        if (!initialised || TextUtils.isEmpty(content)) {
            listener.onFailed();
            return;
        }
        FromToMessage message = IMMessage.createTxtMessage(content);
        message.sendState = "true";
        MessageDao.getInstance().save(message);
        listener.onSuccess();
    }

    /** The number of stored messages of that access id and user id that are unread. */
    public void getMsgUnReadCountFromService(String accessId, String username, String userId,
                                             OnUnreadCountListener listener) {
        int count = 0;
        for (FromToMessage message : MessageDao.getInstance().getNewestFirst()) {
            if (TextUtils.equals(accessId, message.accessId) && TextUtils.equals(userId, message.userId)
                    && "1".equals(message.unread)) {
                count++;
            }
        }
        listener.onUnreadCount(count);
    }
}
