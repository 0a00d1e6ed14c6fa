// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt.
package com.jieli.jl_bt_ota.model.response;

/** The device's answer to the mandatory-update query: it can only take an update. */
public class TargetInfoResponse {
}
