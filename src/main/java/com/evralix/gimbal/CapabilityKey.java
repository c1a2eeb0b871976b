package com.evralix.gimbal;

/**
 * The capability values of gimbal
 */
public enum CapabilityKey {

}
