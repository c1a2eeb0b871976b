/*
 * Declares how firmware update beans are fetched by type, optionally together with a plan type, or
 * all at once as a map keyed by integer, and how checks are started. UpdateListener receives
 * either a bean list or an integer error code, such as the two constants declared here.
 */
package com.evralix.api.firmware;

import com.evralix.drone.FirmwareUpdateBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface FirmwareUpdateManager {
    int ERROR_NOT_FOUND = -100;
    int ERROR_INVALID = -101;

    interface UpdateListener{
        void onError(int errorCode);
        void onUpdateList(List<FirmwareUpdateBean> updateBeanList);
    }
    void setListener(UpdateListener listener);

    FirmwareUpdateBean getFirmwareUpdate(int type, int planType) throws IOException, JSONException;

    FirmwareUpdateBean getFirmwareUpdateBean(int type);

    Map<Integer, FirmwareUpdateBean> getAllFirmwareUpdates();

    void clear();

    void check();

    void startCheck(int planType);
}
