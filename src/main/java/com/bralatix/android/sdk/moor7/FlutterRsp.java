package com.bralatix.android.sdk.moor7;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply that the Dart side reads for a chat call: whether it succeeded, its data, and the
 * error's message.
 */
public class FlutterRsp {

    private final boolean success;
    private final Object data;
    private final String message;

    private FlutterRsp(boolean success, Object data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static FlutterRsp success() {
        return success(null);
    }

    public static FlutterRsp success(Object data) {
        return new FlutterRsp(true, data, null);
    }

    public static FlutterRsp error(String message) {
        return new FlutterRsp(false, null, message);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("success", success);
        map.put("data", data);
        map.put("message", message);
        return map;
    }
}
