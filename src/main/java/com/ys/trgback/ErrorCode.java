/*
 * Error codes numbered 1001 to 1005, each paired with a short English description, for reporting a
 * failure as a number plus text.
 */
package com.ys.trgback;

public enum ErrorCode {

    ARGS_ILLEGAL(1001, "arguments illegal"),
    DEVICE_NOT_FOUND(1002, "device not found"),
    AUTH_FAILED(1003, "auth failed"),
    TRIGGER_CONNECT_FAILED(1004, "trigger connect failed"),
    DB_ERROR(1005, "database error");

    private final int code;
    private final String desc;

    ErrorCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
