/*
 * Requests the flight version over the socket manager's singleton connection and reports it
 * through the callback as a decimal string, or as a timeout error.
 */
package app.component.firmware;

import com.evralix.common.error.GDUError;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;

/**
 * getFirmwareVersion reports the aircraft's firmware version, [9] + [10]/100 of the version reply
 * as GduFirmwareManager reads it, or a timeout.
 */
public class FirmwareComponent extends BaseComponent {

    //region Device
    
    // 获取固件版本
    @Override
    public void getFirmwareVersion(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        GduSocketManager.getInstance().getCommunication().getFlyVersion((result, frame) -> {
            // Length above 10 guarantees index 10 exists, and the first byte must be 0.
            if (result == 0 && frame != null && frame.frameContent != null && frame.frameContent.length > 10 && frame.frameContent[0] == 0x0) {
                // Byte 9 plus byte 10 divided by 100, so bytes 3 and 25 yield "3.25".
                callback.onSuccess(String.valueOf(frame.frameContent[9] + frame.frameContent[10] / 100F));
            } else {
                // Every failure is reported as a timeout, including a non-zero result or a short
                // frame.
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }
    
    // endregion Device

    /**
     * 释放资源
     */
    @Override
    protected void destroy() {
    }

    @Override
    public void setComponentListener(BaseComponent.ComponentListener componentListener) {
        mComponentListener = componentListener;
    }
}
