package com.evralix.remotecontrol.usb;

/**
 * All network constants and configuration values are centralised here.
 */
public class UsbConstants
{
    // --- Buffer sizes ---

    public static final int BUFFER_SIZE_SMALL = 0x400;

    /**
     * 2040 bytes.
     */
    public static final int MAX_PAYLOAD_SIZE = 0x7f8;

    /**
     * 4104 bytes.
     */
    public static final int MAX_PACKET_SIZE = 0x1008;

    // --- Protocol identifiers ---

    public static final int PROTOCOL_VERSION = 0x15;

    // --- Port assignments ---

    public static final int VIDEO_PORT = 0x3413;

    public static final int IMAGE_PORT = 0x2328;

    /**
     * Same value as VIDEO_PORT (13331), so the two cannot be told apart by port number.
     */
    public static final int COMMAND_PORT = 0x3413;

    public static final int CONFIG_PORT = 0x1B60;

    public static final int STATUS_PORT = 0x1BB0;

    /**
     * Same value as STATUS_PORT (7088).
     */
    public static final int STATUS_PORT_ALT = 0x1BB0;

    /** Port of the HTTP media server used by the URLs below. */
    public static final int MEDIA_SERVER_PORT = 0x1B9C;

    public static final int PLAYBACK_PORT = 0x1B92;

    /** HTTP port. */
    public static final int HTTP_PORT = 0x50;

    /**
     * 8001 and 8002.
     */
    public static final int SECONDARY_PORT_A = 0x1F41;
    public static final int SECONDARY_PORT_B = 0x1F42;

    public static final int TCP_PORT_CONTROL_A = 0x1B88;

    // --- Network addresses ---

    /** Loopback address. */
    public static final String DEVICE_HOST = "127.0.0.1";

    // --- HTTP API URLs ---

    /** Base HTTP media server URL. */
    public static final String BASE_URL = "http://" + DEVICE_HOST + ":" + MEDIA_SERVER_PORT;

    /** Photo list URL prefix (append start position). */
    public static final String PIC_LIST_URL_PREFIX = BASE_URL + "/uav.cgi?op=select&type=pic&startPos=";

    /** Photo list starting at position 1. */
    public static final String PIC_LIST_FIRST_URL = PIC_LIST_URL_PREFIX + 1;

    /** Photo delete URL prefix (append filename). */
    public static final String PIC_DELETE_URL_PREFIX = BASE_URL + "/uav.cgi?op=delete&type=pic&name=";

    /** Video delete URL prefix (append filename). */
    public static final String VIDEO_DELETE_URL_PREFIX = BASE_URL + "/uav.cgi?op=delete&type=video&name=";

    /** Video list URL prefix (append start position). */
    public static final String VIDEO_LIST_URL_PREFIX = BASE_URL + "/uav.cgi?op=select&type=video&startPos=";

    /** Video list starting at position 1. */
    public static final String VIDEO_LIST_FIRST_URL = VIDEO_LIST_URL_PREFIX + 1;

    // --- Link-state values ---

    public static final int STATE_IDLE = 0;

    /**
     * Link state has only two values, 0 and 1.
     */
    public static final int STATE_ACTIVE = 1;

    // --- Modes ---

    public static final int MODE_PHOTO = 0;
    /**
     * Modes run 0 to 3 with no gaps.
     */
    public static final int MODE_VIDEO = 1;
    public static final int MODE_BURST = 2;
    public static final int MODE_TIMELAPSE = 3;

    // --- Miscellaneous ---

    public static final int RETRY_LIMIT = 0x18;

    /**
     * 511, which keeps the low nine bits.
     */
    public static final int FIELD_MASK = 0x1ff;
}
