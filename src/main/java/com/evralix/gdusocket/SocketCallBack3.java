/*
 * Same result callback shape as SocketCallBack, but carrying a GduFrame3.
 */
package com.evralix.gdusocket;

import com.evralix.socketmodel.GduFrame3;

public interface SocketCallBack3 {
    void callBack(byte resultCode, GduFrame3 frame);
}
