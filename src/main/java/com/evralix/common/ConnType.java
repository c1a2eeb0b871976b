/*
 * Enumerates three connection types as plain constants, including MGP03_NONE.
 */
package com.evralix.common;

public enum ConnType {
    MGP03_WIFI,
    MGP03_RC_USB,
    MGP03_NONE,
}
