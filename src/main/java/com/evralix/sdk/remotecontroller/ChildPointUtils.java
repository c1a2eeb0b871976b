/*
 * Helpers that read the shared child-point link info in GlobalVariable and turn it into grouped
 * lists, counts, flags and networking-mode values. Most methods work from groupInfosByType, which
 * splits the info list into three lists by type. The counting and slot checks then read those
 * lists together with GlobalVariable.sCurrentSlotId. No method keeps state of its own; each result
 * reflects the globals at the moment of the call.
 */
package com.evralix.sdk.remotecontroller;

import android.content.Context;

import com.evralix.common.GlobalVariable;
import com.evralix.remotecontroller.IMChildPointInfo;

import java.util.ArrayList;
import java.util.List;

public class ChildPointUtils {

    /**
     * Always returns exactly three lists, in the order type 0, type 1, then every other type. Null
     * entries are dropped. All three lists are empty when there is no link info or no info list,
     * so callers can index 0 to 2 without checks.
     */
    public static List<List<IMChildPointInfo>> groupInfosByType() {
        List<List<IMChildPointInfo>> list = new ArrayList<>();
        List<IMChildPointInfo> tab1 = new ArrayList<>();
        List<IMChildPointInfo> tab2 = new ArrayList<>();
        List<IMChildPointInfo> tab3 = new ArrayList<>();
        if (null != GlobalVariable.sIMChildPointLinkInfo
                && null != GlobalVariable.sIMChildPointLinkInfo.infoList) {
            final List<IMChildPointInfo> remotes =
                    GlobalVariable.sIMChildPointLinkInfo.infoList;
            final int size = remotes.size();
            for (int i = 0; i < size; i++) {
                IMChildPointInfo remote = remotes.get(i);
                if (null == remote) {
                    continue;
                }
                switch (remote.type) {
                    case 0:
                        tab1.add(remote);
                        break;
                    case 1:
                        tab2.add(remote);
                        break;
                    default:
                        tab3.add(remote);
                        break;
                }
            }
        }
        list.add(tab1);
        list.add(tab2);
        list.add(tab3);
        return list;
    }

    public static int getNetworkingType() {
        int types = 0;
        // Null link info and any mode other than 1, 2 or 5 both give 0, the same as mode 1. For
        // example, mode 3 returns 0.
        if (null != GlobalVariable.sIMChildPointLinkInfo) {
            // networking mode 1/2/5 maps to type 0/1/2
            switch (GlobalVariable.sIMChildPointLinkInfo.networkingMode) {
                case 1:
                    types = 0;
                    break;
                case 2:
                    types = 1;
                    break;
                case 5:
                    types = 2;
                    break;
            }
        }
        return types;
    }

    public static int toNetworkingMode(int uiNetworkingMode) {
        // type 0/1/2 maps back to networking mode 1/2/5
        int mode = 1;
        // Any input other than 0, 1 or 2 falls through to mode 1. For example, -1 gives 1.
        switch (uiNetworkingMode) {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 5;
                break;
        }
        return mode;
    }

    public static String getModeDescription(Context context, int networkingMode) {
        return null;
    }

    public static String getCurrentModeDescription(Context context) {
        // Without link info, mode 1 is passed on.
        int networkingMode = 1;
        if (null != GlobalVariable.sIMChildPointLinkInfo) {
            networkingMode = GlobalVariable.sIMChildPointLinkInfo.networkingMode;
        }
        return getModeDescription(context, networkingMode);
    }

    /**
     * Counts entries whose connectStatus is 1 across all three type groups. Null entries were
     * already removed by groupInfosByType, so no null check is needed here.
     */
    public static int countConnectedPoints() {
        int connectedCount = 0;
        final List<List<IMChildPointInfo>> remotes = groupInfosByType();
        for (List<IMChildPointInfo> tab : remotes) {
            for (IMChildPointInfo remote : tab) {
                if (1 == remote.connectStatus) {
                    connectedCount++;
                }
            }
        }
        return connectedCount;
    }

    public static int getPointNum() {
        return null == GlobalVariable.sIMChildPointLinkInfo
                ? 0 : GlobalVariable.sIMChildPointLinkInfo.pointNum;
    }

    /**
     * @return true if is under extended networking mode, else false.
     */
    public static boolean isExtendedNetworking() {
        if (null == GlobalVariable.sIMChildPointLinkInfo) {
            return false;
        }
        // Modes 2 and 5 count as extended, and mode 1 does not.
        return GlobalVariable.sIMChildPointLinkInfo.networkingMode > 1;
    }

    /**
     * @return count of child-points which are paired to current slot
     */
    public static int countPairedToCurrentSlot() {
        if (null == GlobalVariable.sIMChildPointLinkInfo) {
            return 0;
        }
        int pairedCount = 0;
        List<List<IMChildPointInfo>> groups = groupInfosByType();
        if (null != groups) {
            // Only the type-0 group is checked. Entries of other types are never counted, even if
            // their pairId matches the current slot.
            List<IMChildPointInfo> controllable = groups.get(0);
            for (IMChildPointInfo pairedChild : controllable) {
                if (pairedChild.pairId == GlobalVariable.sCurrentSlotId) {
                    pairedCount++;
                }
            }
        }
        return pairedCount;
    }

    public static boolean isSingleChildOnCurrentSlot() {
        // Without extended networking, including when there is no link info at all, the answer is
        // true without looking at any entries.
        if (!isExtendedNetworking()) {
            return true;
        }

        List<List<IMChildPointInfo>> groups = groupInfosByType();
        if (null == groups || groups.size() == 0) {
            return false;
        }

        List<IMChildPointInfo> pairedChildren = groups.get(0);
        if (null == pairedChildren || pairedChildren.size() == 0) {
            return false;
        }
        // Requires exactly one type-0 entry, and that entry must be paired to the current slot.
        // For example, two type-0 entries both on the current slot give false.
        if (pairedChildren.size() == 1) {
            return pairedChildren.get(0).pairId == GlobalVariable.sCurrentSlotId;
        } else {
            return false;
        }
    }

}
