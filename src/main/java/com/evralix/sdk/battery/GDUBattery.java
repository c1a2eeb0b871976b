/*
 * Battery component that listens for battery packets from the socket manager, turns each packet
 * into a BatteryState for the registered state callback, and derives link state from whether a
 * packet is null. Serial number and firmware version are fetched on request through the shared
 * communication object and parsed from the reply frame. Both callbacks are null until set and are
 * cleared again by destroy.
 */
package com.evralix.sdk.battery;

import com.evralix.battery.BatteryState;
import com.evralix.battery.ConnectionState;
import com.evralix.common.error.GDUError;
import com.evralix.drone.BatteryInfoZ4C;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

public class GDUBattery extends BaseComponent {

    /**
     * Set by setStateCallback; while it is null, incoming packets still update link state but no
     * BatteryState is built.
     */
    protected BatteryState.Callback stateCallback;

    private GduCommunication3 communication;

    private int counter;
    private int[] buffer;

    public GDUBattery() {
        initialize();
    }

    private void initialize() {
        // Cached once here; getSerialNumber and getFirmwareVersion send their requests through it.
        communication = GduSocketManager.getInstance().getCommunication();
        GduSocketManager.getInstance().getGduCESocket().setOnBatteryReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (null != object) {
                    // Only the first non-null packet after a disconnect notifies the listener,
                    // while null packets notify on every arrival.
                    if (!isConnected) {
                        isConnected = true;
                        if (null != mComponentListener) {
                            mComponentListener.onConnectivityChange(isConnected);
                        }
                    }
                    BatteryInfoZ4C batteryInfo = (BatteryInfoZ4C) object;
                    notifyBatteryState(batteryInfo);
                } else {
                    isConnected = false;
                    if (null != mComponentListener) {
                        mComponentListener.onConnectivityChange(isConnected);
                    }
                }
            }
        });
    }

    private void notifyBatteryState(BatteryInfoZ4C object) {
        BatteryInfoZ4C batteryInfo = object;
        if (null == object || null == stateCallback) {
            return;
        }
        BatteryState batteryState = new BatteryState();
        // Status 1 maps to EXCEPTION and every other value maps to NORMAL.
        if (batteryInfo.getStatus() == 1) {
            batteryState.setConnectionState(ConnectionState.EXCEPTION);
        } else {
            batteryState.setConnectionState(ConnectionState.NORMAL);
        }
        batteryState.setNumberOfDischarges(batteryInfo.getInflationNumber());
        // Offsets and scales the raw reading; for example, a raw 2981 gives (2981 - 2731) / 10 =
        // 25.
        batteryState.setTemperature((batteryInfo.getTemp() - 2731) / 10);
        batteryState.setChargeRemainingInPercent(batteryInfo.getPower());
        // Takes the magnitude and doubles it, so a raw -150 or 150 both give 300.
        batteryState.setCurrent(2 * Math.abs(batteryInfo.getCurrentElectricity()));
        batteryState.setVoltage(batteryInfo.getTotalVoltage());
        batteryState.setCellVoltages(batteryInfo.getBatteryCellList());
        batteryState.setChargeRemaining(batteryInfo.getBattery_capacity_left());
        batteryState.setFullChargeCapacity(batteryInfo.getBattery_capacity_set());
        stateCallback.onUpdate(batteryState);
    }

    private String parseSerialNumber(byte b, GduFrame3 frame) {
        // Needs at least 20 bytes, the 4-byte prefix plus the 16 bytes that are returned.
        if (null == frame || null == frame.frameContent || frame.frameContent.length < 20) {
            return null;
        }
        byte[] fristBytes = new byte[4];
        System.arraycopy(frame.frameContent, 0, fristBytes, 0, fristBytes.length);
        String fristString = new String(fristBytes);

        byte[] lastBytes = new byte[16];
        // Bytes 4 to 19 are decoded with the platform default charset and returned as is,
        // including any padding bytes.
        System.arraycopy(frame.frameContent, 4, lastBytes, 0, lastBytes.length);
        return new String(lastBytes);
    }

    private String parseFirmwareVersion(GduFrame3 frame) {
        // Needs at least 4 bytes so that index 3 exists; otherwise it returns null.
        if (null != frame && null != frame.frameContent && frame.frameContent.length >= 4) {
            // Bytes 1 to 3, after the result byte, each print as a signed decimal; for example,
            // bytes 1, 2, 10 give "1.2.10".
            return frame.frameContent[1] + "." + frame.frameContent[2] + "." + frame.frameContent[3];
        }
        return null;
    }

    public void setStateCallback(BatteryState.Callback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void getSerialNumber(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        // With no callback or no communication object, the request is never sent.
        if (null == callback || null == communication) {
            return;
        }
        communication.getBatterFactoryInfo(new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                String resultValue = parseSerialNumber(result, frame);
                // A null frame and a frame under 20 bytes are both reported as COMMON_TIMEOUT.
                if (null != resultValue) {
                    callback.onSuccess(resultValue);
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    @Override
    public void getFirmwareVersion(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        if (null == callback) {
            return;
        }
        // Reuses the battery info request and reads the version from its reply; a short or missing
        // reply is reported as COMMON_TIMEOUT.
        communication.getBatterInfo((result, frame) -> {
            String resultValue = parseFirmwareVersion(frame);
            if (null != resultValue) {
                callback.onSuccess(resultValue);
            } else {
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }

    @Override
    protected void destroy() {
        // Clears only the callbacks; the socket listener set in initialize stays registered.
        stateCallback = null;
        mComponentListener = null;
    }


    @Override
    public void setComponentListener(ComponentListener componentListener) {
        mComponentListener = componentListener;
    }
}
