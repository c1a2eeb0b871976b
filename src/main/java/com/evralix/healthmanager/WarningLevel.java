/*
 * Warning severities whose keys rise by one, from NONE at 1 to UNKNOWN at 6.
 */
package com.evralix.healthmanager;

public enum WarningLevel {
    NONE(1),
    NOTICE(2),
    CAUTION(3),
    WARNING(4),
    SERIOUS_WARNING(5),
    /**
     * Unknown warning level
     */
    UNKNOWN(6),
    ;
    int key;

    WarningLevel(int key) {
        this.key = key;
    }
}
