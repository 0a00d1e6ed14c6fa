/*
 * Exposes the OTA manager to Dart over the "jieli_ble_ota_plugin" method channel. Calls from Dart,
 * named by the method* constants, are sent on to JieliBleOtaManager. The manager's results and its
 * write, connect and disconnect requests go back to Dart as cb* invocations, with map arguments
 * built by buildParams. BleHandler is the transport the manager writes through, and it posts each
 * request onto the main looper before invoking the channel. The channel and manager are created on
 * attach and released on detach, so Dart calls are only handled between the two.
 */
package com.bralatix.flutter.plugin.jieli_ble_ota.jieli_ble_ota_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

public class JieliBleOtaPlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Names starting with method are calls Dart makes into this plugin; names starting with cb are
     * calls this plugin makes into Dart.
     */
    static final String methodRequestDeviceFirmwareState = "inmotion://jieli_ota/method_request_fw_state";
    static final String cbOnDeviceFirmwareStatusRequested = "inmotion://cb/on_device_firmware_status_requested";
    static final String cbOnDeviceFirmwareStatusRequestFailed = "inmotion://cb/on_device_firmware_status_request_failed";
    static final String methodNotifyConnected = "inmotion://jieli_ota/method_on_link_connected";
    static final String methodNotifyDisconnected = "inmotion://jieli_ota/method_on_link_disconnected";
    static final String cbConnectLink = "inmotion://cb/link/connect";
    static final String cbDisconnectLink = "inmotion://cb/link/disconnect";
    static final String methodNotifyDataReceived = "inmotion://jieli_ota/method_on_msg_received";
    static final String cbWriteData = "inmotion://cb/write_data";
    static final String methodStart2Ota = "inmotion://jieli_ota/method_start_to_ota";
    static final String cbOnOtaProgressChanged = "inmotion://cb/on_ota_progress_changed";
    static final String cbOnOtaUpdateSuccess = "inmotion://cb/on_ota_update_success";
    static final String cbOnOtaUpdateFailed = "inmotion://cb/on_ota_update_failed";

    public Context appContext;
    private JieliBleOtaManager otaManager;


    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "jieli_ble_ota_plugin");
        channel.setMethodCallHandler(this);
        appContext = flutterPluginBinding.getApplicationContext();

        // The manager is built after the channel exists, because its callbacks and BleHandler
        // requests invoke the channel.
        otaManager = new JieliBleOtaManager(
                flutterPluginBinding.getApplicationContext(),
                this,
                new BleHandler(this)
        );
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case methodRequestDeviceFirmwareState:
                requestDeviceFirmwareState();
                break;
            case methodNotifyConnected:
                // Connect and disconnect both carry identifier and name as map arguments, while
                // data and start-OTA pass a bare byte array or path string as the whole argument.
                notifySDKDeviceConnected(call.<String>argument("identifier"), call.<String>argument("name"));
                break;
            case methodNotifyDisconnected:
                notifySDKDeviceDisconnected(call.<String>argument("identifier"), call.<String>argument("name"));
                break;
            case methodNotifyDataReceived:
                notifySDKDataReceived(call.<byte[]>arguments());
                break;
            case methodStart2Ota:
                startOTA(call.<String>arguments());
                break;
            default:
                Log.d(JieliBleOtaPlugin.class.getSimpleName(), "onMethodCall: Unknown method call [" + call.method + "].");
                return;
        }
        // Handled calls are answered at once; their outcome reaches Dart through the cb methods.
        result.success(null);
    }

    private void requestDeviceFirmwareState() {
        otaManager.requestFirmwareState();
    }

    private void startOTA(String filepath) {
        otaManager.startOTA(filepath);
    }

    private void notifySDKDeviceConnected(String identifier, String name) {
        otaManager.notifyDeviceConnectionChanged(true, identifier, name);
    }

    private void notifySDKDeviceDisconnected(String identifier, String name) {
        otaManager.notifyDeviceConnectionChanged(false, identifier, name);
    }

    private void notifySDKDataReceived(byte[] data) {
        otaManager.notifyDataReceived(data);
    }

    /**
     * Sends the outgoing bytes to Dart under the key bytes; Dart performs the actual BLE write.
     */
    public void onWriteBytesRequest(byte[] bytes) {
        channel.invokeMethod(
                cbWriteData,
                buildParams(
                        "bytes", bytes
                )
        );
    }

    /**
     * Reached from two paths: BleHandler.connect when the SDK asks for a connection, and the
     * manager when the link drops during an update.
     */
    public void onConnectRequest(String address, String name) {
        channel.invokeMethod(
                cbConnectLink,
                buildParams(
                        "address", address,
                        "name", name
                )
        );
    }


    public void onDisconnectRequest() {
        channel.invokeMethod(
                cbDisconnectLink,
                null
        );
    }

    /**
     * An errorCode of 0 means the query completed and only is_firmware_broken is sent; any other
     * value goes to the failure callback with that code as error_code.
     */
    public void onFirmwareStateRequested(int errorCode, boolean isBroken) {
        if (errorCode == 0) {
            channel.invokeMethod(
                    cbOnDeviceFirmwareStatusRequested,
                    buildParams(
                            "is_firmware_broken", isBroken
                    )
            );
        } else {
            channel.invokeMethod(
                    cbOnDeviceFirmwareStatusRequestFailed,
                    buildParams(
                            "error_code", errorCode
                    )
            );
        }
    }

    public void onOTAProgressUpdated(int type, float progress) {
        channel.invokeMethod(
                cbOnOtaProgressChanged,
                buildParams(
                        "type", type,
                        "progress", progress
                )
        );
    }

    public void onOTAUpdateSuccess() {
        channel.invokeMethod(
                cbOnOtaUpdateSuccess,
                null
        );
    }

    /**
     * The codes are joined with pipes into one string, so code 2, subCode 3 and opCode 4 arrive in
     * Dart as "2|3|4".
     */
    public void onOTAUpdateFailed(int code, int subCode, int opCode) {
        channel.invokeMethod(
                cbOnOtaUpdateFailed,
                buildParams(
                        "error_code", code + "|" + subCode + "|" + opCode
                )
        );
    }

    /**
     * Takes alternating keys and values, so ("address", "A", "name", "N") gives {address=A,
     * name=N}; a repeated key keeps its last value.
     */
    private static Map<String, Object> buildParams(Object... keysAndValues) {
        Map<String, Object> result = new HashMap<>();
        // Null or empty input gives an empty map instead of an error.
        if (keysAndValues == null || keysAndValues.length == 0) {
            return result;
        }
        // An odd count means a key has no value, so it is rejected before any entry is added.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must be passed in as pair.");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Each even slot is cast to String, so a key of another type fails with a
            // ClassCastException.
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The handler is cleared before the manager is released and dropped, so Dart calls that
        // arrive after detach no longer reach it.
        channel.setMethodCallHandler(null);
        otaManager.release();
        otaManager = null;
    }

    static class BleHandler extends JieliBleOtaManager.BleHandler {
        JieliBleOtaPlugin plugin;
        /**
         * Bound to the main looper so that every channel call started by the SDK through this
         * handler runs on the platform main thread, where Flutter channels must be used.
         */
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());

        public BleHandler(JieliBleOtaPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        void writeBytes(byte[] bytes) {
            // The bytes are posted as they are, so the caller must not reuse the array before the
            // posted write runs.
            uiThreadHandler.post(() -> plugin.onWriteBytesRequest(bytes));
        }

        @Override
        void connect(String address, String name) {
            uiThreadHandler.post(() -> plugin.onConnectRequest(address, name));
        }

        @Override
        void disconnect() {
            Log.d(BleHandler.class.getSimpleName(), "request flutter plugin to disconnect");
            uiThreadHandler.post(() -> plugin.onDisconnectRequest());
        }
    }
}
