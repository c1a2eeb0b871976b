/*
 * Two-outcome callback for an MQTT connection attempt: success or failure.
 */
package com.evralix.sdk.airlink;

public interface MqttConnectCallback {

    void onConnectSuccess();

    void onConnectFail();
}
