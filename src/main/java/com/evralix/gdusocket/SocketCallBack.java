/*
 * Result callback; the path sender threads pass 0 or -2 with a null frame.
 */
package com.evralix.gdusocket;

import com.evralix.gdusocketmodel.GduFrame;

public interface SocketCallBack {
    void callBack(byte resultCode, GduFrame frame);


}
