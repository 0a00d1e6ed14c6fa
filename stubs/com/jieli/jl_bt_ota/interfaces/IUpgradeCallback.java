// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String address, boolean isNeedUseRcsp);

    /** progress is a percentage. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
