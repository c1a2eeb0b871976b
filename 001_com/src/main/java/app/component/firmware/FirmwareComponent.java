package app.component.firmware;

import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;

/**
 * Every override has an empty body, so getFirmwareVersion never calls its callback.
 */
public class FirmwareComponent extends BaseComponent {

    //region Device
    
    // 获取固件版本
    @Override
    public void getFirmwareVersion(final CommonCallbacks.CompletionCallbackWith<String> callback) {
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
    }
}
