/*
 * Groups IMChildPointInfo entries with a count, a networking mode and slot ids.
 */
package com.evralix.remotecontroller;

import java.util.List;

public class IMChildPointLinkInfo {
    /**
     * Set on its own, so nothing here keeps it equal to infoList's size.
     */
    public int pointNum;
    public int networkingMode;
    public int slotId;
    public int streamSlotId;
    public List<IMChildPointInfo> infoList;
}
