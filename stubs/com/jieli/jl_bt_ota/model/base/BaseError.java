// Stand-in for the Jieli OTA SDK, written from its callers: the SDK's own protocol with the device
// is not rebuilt.
package com.jieli.jl_bt_ota.model.base;

public class BaseError {

    private final int code;
    private final int subCode;
    private final int opCode;

    public BaseError(int code, int subCode, int opCode) {
        this.code = code;
        this.subCode = subCode;
        this.opCode = opCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getOpCode() {
        return opCode;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", subCode=" + subCode + ", opCode=" + opCode + "}";
    }
}
