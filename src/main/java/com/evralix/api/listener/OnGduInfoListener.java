/*
 * Callback pair that delivers updated DroneInfo state and DroneException reports to the
 * implementer.
 */
package com.evralix.api.listener;

import com.evralix.drone.DroneException;
import com.evralix.drone.DroneInfo;

public interface OnGduInfoListener {

    void onInfoUpdate(DroneInfo droneInfo);

    void onExceptionUpdate(DroneException droneException);

}
