// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf;

import com.moor.imkf.db.dao.MessageDao;
import com.moor.imkf.listener.ChatListener;
import com.moor.imkf.model.entity.FromToMessage;

import java.io.File;

public class IMChat {

    private static final IMChat INSTANCE = new IMChat();

    public static IMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the message as sent, or as failed ("false") so that it can be sent again: when the
     * SDK is not initialised, or when an image or file message's file does not exist.
     */
    public void sendMessage(FromToMessage message, ChatListener listener) {
        String reason = null;
        if (!IMChatManager.getInstance().initialised) {
            reason = IMChatManager.NOT_INITIALISED;
        } else if (!IMMessage.TYPE_TEXT.equals(message.msgType)
                && (message.filePath == null || !new File(message.filePath).isFile())) {
            reason = "File [" + message.filePath + "] does not exist";
        }
        message.sendState = reason == null ? "true" : "false";
        MessageDao.getInstance().save(message);
        if (reason == null) {
            listener.onSuccess(message._id);
        } else {
            listener.onFailed(reason);
        }
    }
}
