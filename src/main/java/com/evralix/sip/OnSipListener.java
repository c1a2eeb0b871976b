package com.evralix.sip;

/**
 * GduSIPManager的回调, called on the SIP stack's threads.
 */
public interface OnSipListener {

    /**
     * 注册结果: true on 200, false on a refusal (403 for a wrong password) or a timeout
     */
    void onRegisterCallbackState(boolean isSuccess);

    void onUnRegisterCallbackState(boolean isSuccess);

    /**
     * 平台确认呼叫(ACK): the media goes out from now on
     */
    void onIncomingCallAckState(boolean isSuccess);

    /**
     * 平台挂断(BYE)
     */
    void onIncomingCallClosedState(boolean isSuccess);

    /**
     * 设备控制: the MESSAGE's MANSCDP body
     */
    void onReceiveDeviceControlMessageState(char[] ctrlMsg);

    /**
     * initSIP的结果
     */
    void onSetParam(boolean isSuccess);

    /**
     * 心跳的应答: true when the platform answered 200
     */
    void onReceiveHeartbeatState(boolean active);

    /**
     * 连续3次心跳无应答
     */
    void onReceiveHeartbeatTimeout();
}
