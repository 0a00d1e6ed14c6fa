// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt. It queries the device with one byte and writes the firmware file in blocks, one
// block per device reply, over the link that the subclass owns.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public abstract class BluetoothOTAManager {

    static final int CODE_NO_DEVICE = 1;
    static final int SUB_CODE_NO_DEVICE = 11;
    static final int CODE_FIRMWARE = 2;
    static final int SUB_CODE_FILE_UNREADABLE = 21;
    static final int OP_QUERY = 3;
    static final int OP_UPDATE = 4;
    static final int BLOCK_SIZE = 64;
    /** The device answers with a non-zero first byte when it can only take an update. */
    private static final byte[] QUERY_MANDATORY_UPDATE = {0x01};

    private BluetoothOption option = new BluetoothOption();
    private BluetoothDevice connectedDevice;
    private IActionCallback<TargetInfoResponse> pendingQuery;
    private IUpgradeCallback upgradeCallback;
    private byte[] firmware;
    private int sent;

    public BluetoothOTAManager(Context context) {
    }

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract BluetoothDevice getConnectedDevice();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public BluetoothOption getBluetoothOption() {
        return option;
    }

    public void configure(BluetoothOption option) {
        this.option = option;
    }

    public boolean isOTA() {
        return upgradeCallback != null;
    }

    /** status 1: connected, 0: not. A device that is back after the update's restart ends it. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        connectedDevice = status == 1 ? device : null;
        if (connectedDevice != null && isOTA() && sent == firmware.length) {
            IUpgradeCallback callback = upgradeCallback;
            upgradeCallback = null;
            callback.onStopOTA();
        }
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (pendingQuery != null) {
            IActionCallback<TargetInfoResponse> callback = pendingQuery;
            pendingQuery = null;
            if (data != null && data.length > 0 && data[0] != 0) {
                callback.onSuccess(new TargetInfoResponse());
            } else {
                callback.onError(new BaseError(0, 0, OP_QUERY));
            }
        } else if (isOTA()) {
            sendNextBlock();
        }
    }

    public void queryMandatoryUpdate(IActionCallback<TargetInfoResponse> callback) {
        if (connectedDevice == null) {
            callback.onError(new BaseError(CODE_NO_DEVICE, SUB_CODE_NO_DEVICE, OP_QUERY));
            return;
        }
        pendingQuery = callback;
        sendDataToDevice(connectedDevice, QUERY_MANDATORY_UPDATE);
    }

    public void startOTA(IUpgradeCallback callback) {
        if (connectedDevice == null) {
            callback.onError(new BaseError(CODE_NO_DEVICE, SUB_CODE_NO_DEVICE, OP_UPDATE));
            return;
        }
        try {
            firmware = Files.readAllBytes(Paths.get(option.firmwareFilePath));
        } catch (IOException | RuntimeException e) {
            callback.onError(new BaseError(CODE_FIRMWARE, SUB_CODE_FILE_UNREADABLE, OP_UPDATE));
            return;
        }
        sent = 0;
        upgradeCallback = callback;
        callback.onStartOTA();
        sendNextBlock();
    }

    private void sendNextBlock() {
        if (sent < firmware.length) {
            int end = Math.min(firmware.length, sent + BLOCK_SIZE);
            byte[] block = Arrays.copyOfRange(firmware, sent, end);
            sent = end;
            sendDataToDevice(connectedDevice, block);
            upgradeCallback.onProgress(1, sent * 100f / firmware.length);
        } else {
            // All written: the link drops so that the device restarts into the new firmware.
            disconnectBluetoothDevice(connectedDevice);
        }
    }

    public void release() {
        option = new BluetoothOption();
        connectedDevice = null;
        pendingQuery = null;
        upgradeCallback = null;
        firmware = null;
    }
}
