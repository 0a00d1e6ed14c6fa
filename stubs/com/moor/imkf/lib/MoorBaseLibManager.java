// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.lib;

import android.app.Application;

public class MoorBaseLibManager {

    private static final MoorBaseLibManager INSTANCE = new MoorBaseLibManager();

    private Application application;

    public static MoorBaseLibManager getInstance() {
        return INSTANCE;
    }

    public void initBaseLib(Application application) {
        this.application = application;
    }
}
