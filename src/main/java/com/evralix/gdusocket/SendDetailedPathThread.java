/*
 * Drives PathPlanSender.sendDetailedPath over the list, sharing index and retryCount on the sender
 * with SendDetailedPathCallBack. The callback moves these on a reply and notifies the callBack
 * monitor this thread waits on. The item count is passed as a short, unlike the byte count of
 * SendBasicPathThread.
 */
package com.evralix.gdusocket;

import com.evralix.map.PathPlanBean;

import java.util.List;

/**
 * Sends points one at a time, waiting up to 8 s for each one's callback. A timeout with no
 * callback resends the same point and counts a retry.
 */
class SendDetailedPathThread extends Thread {
    final PathPlanSender sender;
    final SocketCallBack callBack;
    final List paths;

    SendDetailedPathThread(PathPlanSender sender, SocketCallBack callBack, List plans) {
        this.sender = sender;
        this.callBack = callBack;
        this.paths = plans;
    }

    @Override
    public void run() {
        super.run();
        sender.retryCount = 0;
        sender.index = 0;
        // Retries reset to 0 on each success, so the limit of 4 failed tries applies per item, not
        // to the whole list.
        while (sender.retryCount <= 3 && sender.index < paths.size()) {
            int lastIndex = sender.index;
            int lastRetry = sender.retryCount;
            PathPlanBean bean = (PathPlanBean) paths.get(sender.index);
            sender.sendDetailedPath((byte)sender.index, bean, (short) paths.size(), new SendDetailedPathCallBack(this));
            synchronized (callBack){
                try {
                    callBack.wait(8000L);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            if (sender.index == lastIndex && sender.retryCount == lastRetry) {
                sender.retryCount++;
            }
        }
        // -2 reports giving up; 0 reports that every item was acknowledged.
        if (sender.retryCount > 3) {
            callBack.callBack((byte) -2, null);
        } else {
            callBack.callBack((byte) 0, null);
        }
    }
}
