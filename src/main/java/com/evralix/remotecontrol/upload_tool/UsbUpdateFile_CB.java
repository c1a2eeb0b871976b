/*
 * Callbacks an update run reports to: start, progress, end or error with an Update_Status, plus
 * sendData2Usb for handing bytes out to be written.
 */
package com.evralix.remotecontrol.upload_tool;

import com.evralix.gdusocketmodel.Update_Status;

public interface UsbUpdateFile_CB {

    public void update_start();

    public void update_progress(float progress);

    public void update_end(Update_Status update_status);

    public void update_err(Update_Status update_status);

    public void update_startRc(Update_Status update_status);

    public void sendData2Usb(byte[] data, int length);
}
