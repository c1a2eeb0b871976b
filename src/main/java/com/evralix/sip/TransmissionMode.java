package com.evralix.sip;

/**
 * 传输方式: of the SIP signalling and of the media (RTP over UDP, or over TCP).
 */
public enum TransmissionMode {
    UDP,
    TCP
}
