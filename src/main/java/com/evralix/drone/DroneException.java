package com.evralix.drone;

/**
 * 飞机异常信息, handed to OnGduInfoListener.onExceptionUpdate.
 */
public class DroneException {
}
