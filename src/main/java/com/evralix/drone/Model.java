/*
 * Aircraft model constants with no attached values; only name and declaration order set them
 * apart.
 */
package com.evralix.drone;

/**
 * 型号类型的枚举对象
 */

public enum Model {
    UNKNOWN_AIRCRAFT,
    S400,
    S200,
    S220,
    S220_PRO
}
