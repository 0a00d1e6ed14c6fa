// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.requesturl;

public class RequestUrl {

    public static final int ALIYUN_REQUEST = 1;
    public static final int TENCENT_REQUEST = 2;

    /** The route that requests would take. */
    private static int requestBasic = ALIYUN_REQUEST;

    public static void setRequestBasic(int type) {
        requestBasic = type;
    }
}
