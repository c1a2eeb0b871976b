/*
 * Empty subclass; state reporting and commands come from GDUGimbal unchanged.
 */
package com.evralix.sdk.gimbal;

public class GimbalVariantI extends GDUGimbal {}
