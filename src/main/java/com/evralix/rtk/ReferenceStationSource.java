/*
 * Lists where RTK correction data can come from, plus NONE and UNKNOWN.
 */
package com.evralix.rtk;

public enum  ReferenceStationSource {

    NONE,
    BASE_STATION,
    CUSTOM_NETWORK_SERVICE,
    ONBOARD_RTK,
    UNKNOWN
}
