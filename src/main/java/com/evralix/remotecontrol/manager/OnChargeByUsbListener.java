/*
 * Single-method callback; implementers receive a boolean flag through onCharge.
 */
package com.evralix.remotecontrol.manager;

public interface OnChargeByUsbListener {

    /**
     * 通过USB线是否已经连接的回调
     */
    void onCharge(boolean charge);
}
