// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IActionCallback<T> {
    void onSuccess(T result);

    void onError(BaseError error);
}
