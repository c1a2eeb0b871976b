package com.evralix.sdk.filetransfer;

/**
 * @Description : This class lists the message types that can be sent when uploading a file
 * @Package : com.evralix.sdk.filetransfer
 */
public enum MsgType {

    /**
     * Just connected
     */
    CONNECT,

    /**
     * JSON to be uploaded
     */
    UPLOADJSON,

    /**
     * File to be uploaded
     */
    UPLOADFILE,

    /**
     * Upload complete.
     */
    UPLOADCOMPLETE,

    /**
     * Disconnected
     */
    DISCONNECT,
}
