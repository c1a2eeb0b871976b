/*
 * Air-link component that listens for link data from the socket layer, reports connectivity on
 * first data, turns raw signal values into percentage qualities for a registered callback, and
 * fetches the image-transmission firmware version. The constructor registers the receive listener,
 * so callbacks set later take effect on the next received data. destroy clears the callback
 * fields, so later data reaches no listener.
 */
package com.evralix.sdk.airlink;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

public class GDUAirLink extends BaseComponent {

    private SignalQualityCallback mSignalQualityCallback;
    private GduCommunication3 mGduCommunication3;

    public GDUAirLink() {
        mGduCommunication3 = GduSocketManager.getInstance().getCommunication();
        GduSocketManager.getInstance().getGduCESocket().setAirLinkReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                // Notifies only on the false-to-true change, so repeated frames do not report
                // connectivity again.
                if (!isConnected){
                    isConnected = true;
                    if (mComponentListener != null){
                        mComponentListener.onConnectivityChange(isConnected);
                    }
                }
                if (mSignalQualityCallback != null) {
                    // 将0~120的信号值换算为百分比质量
                    int linkQuality = (int) (100.0 - GlobalVariable.arlink_grdSignalQuality * 100 / 120.0);
                    // Example: a raw value of 30 gives 100 - 3000/120 = 75, so lower raw values
                    // mean higher quality. The ground value feeds the downlink argument and the
                    // sky value feeds the uplink one.
                    int uplinkQuality = (int) (100.0 - GlobalVariable.arlink_skySignalQuality * 100 / 120.0);
                    mSignalQualityCallback.onUpdate(linkQuality, uplinkQuality);
                }
            }
        });
    }

    /**
     * Builds "a.b.c" from the three content entries after the result byte. Returns null when the frame or its
     * content is null or shorter than four bytes.
     */
    private String parseImageTransmissionVersion(GduFrame3 result) {

        String version = null;

        if (result != null && result.frameContent != null && result.frameContent.length >= 4) {
            version = result.frameContent[1] + "." + result.frameContent[2] + "." + result.frameContent[3];
        }

        return version;
    }

    public void setUplinkSignalQualityCallback(SignalQualityCallback callback) {
        this.mSignalQualityCallback = callback;
    }

    @Override
    public boolean isConnected() {
        // Reads the global link status instead of the isConnected field set by the listener; only
        // status 1 counts as connected.
        if (GlobalVariable.arlink_linkStatus == 1){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        // When there is no communication object or no callback, the request is skipped and no
        // callback fires.
        if (mGduCommunication3 != null && callback != null) {
            mGduCommunication3.getImageTransmissionVersion((success, frame) -> {
                String txVersion = parseImageTransmissionVersion(frame);
                // The result is judged by frame content alone; a missing or short frame is
                // reported as a timeout and the success flag is ignored.
                if (txVersion != null) {
                    callback.onSuccess(txVersion);
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            });
        }
    }

    @Override
    protected void destroy() {
        mSignalQualityCallback = null;
        mComponentListener = null;
    }

    @Override
    public void setComponentListener(ComponentListener listener) {
        this.mComponentListener = listener;
    }

}
