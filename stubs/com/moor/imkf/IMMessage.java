// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf;

import com.moor.imkf.model.entity.FromToMessage;

import java.util.UUID;

/** Makes new outgoing messages of the current user. */
public class IMMessage {

    static final String TYPE_TEXT = "text";

    public static FromToMessage createTxtMessage(String text) {
        FromToMessage message = create(TYPE_TEXT);
        message.message = text;
        return message;
    }

    public static FromToMessage createImageMessage(String imagePath) {
        FromToMessage message = create("image");
        message.filePath = imagePath;
        return message;
    }

    /** text is shown with the file. */
    public static FromToMessage createFileMessage(String filePath, String fileName, String fileSize, String text) {
        FromToMessage message = create("file");
        message.filePath = filePath;
        message.fileName = fileName;
        message.fileSize = fileSize;
        message.message = text;
        return message;
    }

    private static FromToMessage create(String type) {
        IMChatManager manager = IMChatManager.getInstance();
        FromToMessage message = new FromToMessage();
        message._id = UUID.randomUUID().toString();
        message.msgType = type;
        message.accessId = manager.accessId;
        message.userId = manager.userId;
        message.sessionId = manager.sessionId;
        message.when = System.currentTimeMillis();
        message.sendState = "sending";
        message.unread = "0";
        return message;
    }
}
