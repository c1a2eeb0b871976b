/*
 * Enumerates three connection states as constants with no data or behaviour.
 */
package com.evralix.common;

public enum ConnStateEnum {
    Conn_Sucess,
    Conn_None,
    Conn_MoreOne,
}
