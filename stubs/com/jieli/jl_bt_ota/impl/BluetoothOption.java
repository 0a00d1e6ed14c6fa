// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt.
package com.jieli.jl_bt_ota.impl;

/** What BluetoothOTAManager.configure applies. */
public class BluetoothOption {

    int timeoutMs;
    boolean useAuthDevice;
    String firmwareFilePath;

    public BluetoothOption setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public BluetoothOption setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
        return this;
    }

    public BluetoothOption setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
        return this;
    }
}
