// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.model.entity;

public class FromToMessage {
    public String _id;
    public String message;
    public String msgType;
    public String sessionId;
    public String userId;
    public String accessId;
    public long when;
    public String timeStamp;
    public String userType;
    /** "sending", "true" once sent, "false" when the send failed. */
    public String sendState;
    public float recordTime;
    public String filePath;
    public String fileName;
    public String fileSize;
    public String fileDownLoadStatus;
    public String exten;
    public String displayName;
    public String im_icon;
    public boolean isRobot;
    /** "1" while unread, "0" once read. */
    public String unread;
    public String unread2;
}
