// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.listener;

public interface ChatListener {
    void onSuccess(String msg);

    void onFailed(String msg);

    void onProgress(int percent);
}
