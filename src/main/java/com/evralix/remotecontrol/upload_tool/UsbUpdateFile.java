/*
 * Contract for pushing an update file over USB: start an update from a local path and md5_Str,
 * send raw bytes, stop, and report progress through a UsbUpdateFile_CB.
 */
package com.evralix.remotecontrol.upload_tool;

public interface UsbUpdateFile {

    public boolean sendData(byte[] data, int offset, int count);

    public byte[] receiveData();

    public boolean startUpdate(String pathLocal, String md5_Str, boolean isJson);

    public boolean startUpdate(String pathLocal, String md5_Str, boolean isJson, boolean isComputeStick);

    public void stopUpdate();

    public void setUsbUpdateFileCb(UsbUpdateFile_CB cb);

    public void setSomeStatus(byte status, int sdCardNums);
}
