/*
 * Connects a Jieli BluetoothOTAManager to a BLE link that is driven from outside it. The
 * overridden device I/O methods in OTAManagerImpl pass writes, connects and disconnects to a
 * BleHandler. Inbound bytes and connection changes come back in through notifyDataReceived and
 * notifyDeviceConnectionChanged. Firmware state queries and OTA progress, success and failure are
 * turned into calls on JieliBleOtaPlugin. No real BluetoothDevice is held here, so one is built
 * from the last reported address and cached, and a connection notification must come before any
 * data so that address is set.
 */
package com.bralatix.flutter.plugin.jieli_ble_ota.jieli_ble_ota_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

class JieliBleOtaManager {
    private final OTAManagerImpl otaManagerImpl;
    private final JieliBleOtaPlugin plugin;
    /**
     * Cached device for the last address looked up, so repeated calls with the same address return
     * the same object instead of asking the adapter again.
     */
    private BluetoothDevice simulatedBleDevice;
    /**
     * Set by every connection notification and read by notifyDataReceived, getConnectedDevice and
     * the reconnect request, so it is null until the first notification and again after release.
     */
    private String deviceAddress;
    private String deviceName;

    public JieliBleOtaManager(
            Context context,
            JieliBleOtaPlugin plugin,
            BleHandler bleHandler
    ) {
        this.plugin = plugin;
        // The impl gets this manager as host so getConnectedDevice can read deviceAddress and
        // reuse simulateBluetoothDevice.
        otaManagerImpl = new OTAManagerImpl(context, this, bleHandler);
        otaManagerImpl.configure(
                otaManagerImpl.getBluetoothOption()
                        .setTimeoutMs(800)
                        .setUseAuthDevice(true)
        );
    }

    public void requestFirmwareState() {
        otaManagerImpl.queryMandatoryUpdate(new IActionCallback<TargetInfoResponse>() {
            @Override
            public void onSuccess(TargetInfoResponse targetInfoResponse) {
                Log.d("JieliOTAManager", "requestFirmwareState, onSuccess: " + targetInfoResponse.toString());
                // A successful query reports error code 0 with the flag true, which the plugin
                // sends to Dart as is_firmware_broken = true.
                plugin.onFirmwareStateRequested(0, true);
            }

            @Override
            public void onError(BaseError error) {
                Log.d("JieliOTAManager", "requestFirmwareState, onError: " + error.toString());
                // Code 0 with subCode 0 is reported as a completed query with the flag false, not
                // as a failure.
                if (error.getCode() == 0 && error.getSubCode() == 0) {
                    Log.d("JieliOTAManager", "requestFirmwareState, notify flutter");
                    plugin.onFirmwareStateRequested(0, false);
                } else {
                    // Only the subCode is passed on, and the plugin treats 0 as success, so an
                    // error with code 5 and subCode 0 reaches Dart as a status result with
                    // is_firmware_broken = false.
                    plugin.onFirmwareStateRequested(error.getSubCode(), false);
                }
            }
        });
    }

    public void notifyDeviceConnectionChanged(boolean isConnected, String identifier, String name) {
        // Address and name are stored before the SDK is told, so getConnectedDevice and the
        // reconnect request below see the new values.
        this.deviceAddress = identifier;
        this.deviceName = name;
        otaManagerImpl.onBtDeviceConnection(
                simulateBluetoothDevice(identifier),
                OTAManagerImpl.convertStatus(isConnected)
        );
        Log.d("JieliOTAManager", "notifyDeviceConnectionChanged: connected: " + isConnected + ", is in ota: " + otaManagerImpl.isOTA());
        // A drop while an update is running makes the plugin ask Dart to reconnect to the same
        // stored address and name.
        if (!isConnected && otaManagerImpl.isOTA()) {
            Log.d("JieliOTAManager", "notifyDeviceConnectionChanged: request reconnect");
            plugin.onConnectRequest(deviceAddress, deviceName);
        }
    }

    public void notifyDataReceived(byte[] data) {
        // Uses the stored address, so a connection notification must have come first; with
        // deviceAddress null the adapter lookup gets a null address.
        otaManagerImpl.onReceiveDeviceData(
                simulateBluetoothDevice(deviceAddress),
                data
        );
    }

    public void startOTA(String filepath) {
        // The firmware path is set on the options before startOTA, so the update reads the file
        // given in this call.
        otaManagerImpl.configure(
                otaManagerImpl.getBluetoothOption()
                        .setFirmwareFilePath(filepath)
        );
        otaManagerImpl.startOTA(new IUpgradeCallback() {
            @Override
            public void onStartOTA() {
                Log.d("JieliOTAManager", "onStartOTA");
            }

            @Override
            public void onProgress(int type, float progress) {
                Log.d("JieliOTAManager", "onProgress, type: " + type + ", progress: " + progress);
                float finalProgress;
                // For type 1, values above 99.7 are rounded up to 100, so 99.8 becomes 100 while
                // 99.7 stays 99.7; other types pass through unchanged.
                if (type == 1) {
                    if (progress > 99.7f) {
                        finalProgress = 100f;
                    } else {
                        finalProgress = progress;
                    }
                } else {
                    finalProgress = progress;
                }
                plugin.onOTAProgressUpdated(type, finalProgress);
            }

            @Override
            public void onStopOTA() {
                Log.d("JieliOTAManager", "onStopOTA");
                // The stop callback is the one reported to Dart as update success; cancel below is
                // only logged.
                plugin.onOTAUpdateSuccess();
            }

            @Override
            public void onCancelOTA() {
                Log.d("JieliOTAManager", "onCancelOTA");
            }

            @Override
            public void onError(BaseError error) {
                Log.d("JieliOTAManager", "onError, " + error.toString());
                // All three SDK codes are passed on, and the plugin joins them into one string.
                plugin.onOTAUpdateFailed(
                        error.getCode(),
                        error.getSubCode(),
                        error.getOpCode()
                );
            }

            @Override
            public void onNeedReconnect(String address, boolean isNeedUseRcsp) {
            }
        });
    }

    private BluetoothDevice simulateBluetoothDevice(String address) {
        // TextUtils.equals treats two nulls as equal and a single null as different, so a null
        // address never matches a cached device.
        if (simulatedBleDevice != null && TextUtils.equals(address, simulatedBleDevice.getAddress())) {
            return simulatedBleDevice;
        } else {
            simulatedBleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            return simulatedBleDevice;
        }
    }

    public void release() {
        otaManagerImpl.release();
        // Clears the cached device and stored address so nothing from the old link is reused.
        simulatedBleDevice = null;
        deviceAddress = null;
        deviceName = null;
    }

    /**
     * Transport the SDK side writes through; the plugin's subclass forwards each call to Dart.
     */
    abstract static class BleHandler {
        abstract void writeBytes(byte[] bytes);

        abstract void connect(String address, String name);

        abstract void disconnect();
    }

    static class OTAManagerImpl extends BluetoothOTAManager {
        BleHandler bleHandler;
        JieliBleOtaManager host;

        public OTAManagerImpl(Context context, JieliBleOtaManager host, BleHandler bleHandler) {
            super(context);
            this.host = host;
            this.bleHandler = bleHandler;
        }

        @Override
        public BluetoothGatt getConnectedBluetoothGatt() {
            return null;
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            // Answers from the address given in the last connection notification, not from a link
            // held by the SDK.
            return host.simulateBluetoothDevice(host.deviceAddress);
        }

        @Override
        public void connectBluetoothDevice(BluetoothDevice device) {
            bleHandler.connect(device.getAddress(), device.getName());
        }

        @Override
        public void disconnectBluetoothDevice(BluetoothDevice device) {
            bleHandler.disconnect();
        }

        @Override
        public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
            bleHandler.writeBytes(data);
            // Returns true as soon as the bytes are handed to the handler, without waiting for the
            // write to finish.
            return true;
        }

        private static int convertStatus(boolean isConnected) {
            // Maps connected to 1 and disconnected to 0 for onBtDeviceConnection.
            return isConnected ? 1 : 0;
        }
    }
}
