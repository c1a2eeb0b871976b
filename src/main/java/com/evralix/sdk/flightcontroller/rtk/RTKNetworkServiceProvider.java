/*
 * Bridges RtkNetManager's network RTK connection to the SDK. Settings stored through
 * setCustomNetworkSettings are pushed to the manager, and a connect is requested when the service
 * is started. The manager's connection events are turned into NetworkServiceState channel states
 * for one registered callback. Settings must be set before startNetworkService, or the start fails
 * with COMMON_PARAM_INVALID. Each construction, including the lazy one in getInstance, registers a
 * listener on the manager from RtkNetManager.getInstance().
 */
package com.evralix.sdk.flightcontroller.rtk;

import com.evralix.api.RtkNetManager;
import com.evralix.common.error.GDUError;
import com.evralix.drone.RTKNetConnectStatus;
import com.evralix.rtk.CoordinateSystem;
import com.evralix.rtk.NetworkServiceChannelState;
import com.evralix.rtk.NetworkServiceSettings;
import com.evralix.rtk.NetworkServiceState;
import com.evralix.sdk.util.CommonCallbacks;

public class RTKNetworkServiceProvider {

    private static RTKNetworkServiceProvider instance;
    private NetworkServiceSettings customNetworkSettings;
    private NetworkServiceState.Callback stateCallback;

    private RtkNetManager rtkController;

    /**
     * The instance is created on the first call and returned on later calls; because the
     * constructor is public, separate instances can still exist.
     */
    public static RTKNetworkServiceProvider getInstance() {
        if (instance == null) {
            instance = new RTKNetworkServiceProvider();
        }
        return instance;
    }

    public RTKNetworkServiceProvider() {
        rtkController = RtkNetManager.getInstance();
        rtkController.setListener(new RtkNetManager.RtkListener() {
            @Override
            public void onConnected() {
                // Each event builds a new state with only the channel state set. Both onConnected
                // and onReconnecting report CONNECTING, and only onReady reports TRANSMITTING.
                if (stateCallback != null) {
                    NetworkServiceState networkServiceState = new NetworkServiceState();
                    networkServiceState.setChannelState(NetworkServiceChannelState.CONNECTING);
                    stateCallback.onNetworkServiceStateUpdate(networkServiceState);
                }
            }

            @Override
            public void onReconnecting() {
                if (stateCallback != null) {
                    NetworkServiceState networkServiceState = new NetworkServiceState();
                    networkServiceState.setChannelState(NetworkServiceChannelState.CONNECTING);
                    stateCallback.onNetworkServiceStateUpdate(networkServiceState);
                }
            }

            @Override
            public void onReady() {
                if (stateCallback != null) {
                    NetworkServiceState networkServiceState = new NetworkServiceState();
                    networkServiceState.setChannelState(NetworkServiceChannelState.TRANSMITTING);
                    stateCallback.onNetworkServiceStateUpdate(networkServiceState);
                }
            }

            @Override
            public void onDisConnect() {
                if (stateCallback != null) {
                    NetworkServiceState networkServiceState = new NetworkServiceState();
                    networkServiceState.setChannelState(NetworkServiceChannelState.DISCONNECTED);
                    stateCallback.onNetworkServiceStateUpdate(networkServiceState);
                }
            }

            @Override
            public void onStatusChanged(RTKNetConnectStatus rtkNetConnectStatus) {
                // Every status change is reported as CONNECT_FAILED; the rtkNetConnectStatus
                // argument is not examined.
                if (stateCallback != null) {
                    NetworkServiceState networkServiceState = new NetworkServiceState();
                    networkServiceState.setChannelState(NetworkServiceChannelState.CONNECT_FAILED);
                    stateCallback.onNetworkServiceStateUpdate(networkServiceState);
                }
            }
        });
    }

    public void setCustomNetworkSettings(NetworkServiceSettings value) {
        this.customNetworkSettings = value;
    }

    public NetworkServiceSettings getCustomNetworkSettings() {
        return customNetworkSettings;
    }

    /**
     * Success is reported as soon as connect() is requested; the connection's outcome arrives
     * through the state callback.
     */
    public void startNetworkService(CommonCallbacks.CompletionCallback callback) {
        if (customNetworkSettings != null) {
            // The port is turned into text by string concatenation, so a port of 2101 is passed as
            // "2101".
            rtkController.setRtkConfig(customNetworkSettings.getServerAddress(),
                    customNetworkSettings.getPort() + "",
                    customNetworkSettings.getUserName(),
                    customNetworkSettings.getPassword(),
                    customNetworkSettings.getMountPoint());
            rtkController.connect();
            callback.onResult(null);
        } else {
            callback.onResult(GDUError.COMMON_PARAM_INVALID);
        }
    }

    public void startNetworkService(CoordinateSystem coordinateSystem, CommonCallbacks.CompletionCallback callback) {
        // The coordinate system is ignored, so this overload behaves exactly like the one-argument
        // version.
        startNetworkService(callback);
    }

    public void stopNetworkService(CommonCallbacks.CompletionCallback callback) {
        // Success is reported as soon as disconnect() is requested; any resulting channel state
        // arrives through the state callback.
        if (rtkController != null) {
            rtkController.disconnect();
            callback.onResult(null);
        }
    }

    public void addNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        // There is a single slot, so adding a callback replaces the previous one rather than
        // adding another.
        this.stateCallback = callback;
    }

    public void removeNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        // The slot is cleared whichever callback is passed, even one that was never registered.
        this.stateCallback = null;
    }
}
