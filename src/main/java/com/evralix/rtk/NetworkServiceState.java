/*
 * Mutable holder that pairs a network channel state with an error, plus a Callback interface that
 * hands the whole holder to a listener.
 */
package com.evralix.rtk;

import com.evralix.common.error.GDUError;

public class NetworkServiceState {

    private NetworkServiceChannelState channelState;
    /**
     * The error is separate from channelState; nothing here clears it when the state changes.
     */
    private GDUError error;

    public NetworkServiceChannelState getChannelState() {
        return channelState;
    }

    public void setChannelState(NetworkServiceChannelState channelState) {
        this.channelState = channelState;
    }

    public GDUError getError() {
        return error;
    }

    public void setError(GDUError error) {
        this.error = error;
    }


    public interface Callback {

        void onNetworkServiceStateUpdate(NetworkServiceState state);

    }

}
