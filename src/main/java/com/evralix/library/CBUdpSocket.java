/*
 * Callbacks a socket user implements to get data buffers with a length, lost-packet counts and
 * state bytes.
 */
package com.evralix.library;

public interface CBUdpSocket {
    void dataCB(byte[] buf, int writeLength);
    void lostPck(int lostCount);
    void stateChange(byte state);
}
