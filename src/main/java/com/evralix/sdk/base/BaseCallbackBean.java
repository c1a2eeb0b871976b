/*
 * Serializable holder for a callback's status code and message.
 */
package com.evralix.sdk.base;

import java.io.Serializable;

/**
 * 回调参数的实体基类
 */

public class BaseCallbackBean implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Codes 0 and 200 both count as success; an unset code stays 0, so a fresh bean reports
     * success.
     */
    public boolean isSuccess() {
        return this.code == 0 || this.code == 200;
    }
}
