package com.evralix.api.Util;

import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;

/**
 * 当前与飞机的连接方式
 */
public class ConnectionUtil {

    /**
     * Wi-Fi, the remote controller on USB, or none.
     */
    public static ConnType getConnType() {
        return GlobalVariable.connType;
    }
}
