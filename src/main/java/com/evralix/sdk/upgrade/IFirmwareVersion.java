/*
 * Contract for reading flight firmware versions: the listener gets each FirmwareType found and an
 * end signal, and the version cache can be initialised whole or by type.
 */
package com.evralix.sdk.upgrade;

import com.evralix.drone.FirmwareType;

public interface IFirmwareVersion {
    interface OnFirmwareVersionGetListener {
        void onFirmwareGet(FirmwareType type);

        void onVersionReqEnd();
    }

    void setOnFirmwareGetListener(OnFirmwareVersionGetListener listener);

    void getFlyFirmwareVersion();

    void initFlyVersionCache();

    void initFlyVersionCacheByType(FirmwareType type);
}
