/*
 * Sends each PathPlanBean through PathPlanSender.sendBasicPath in order, blocking up to 8 s per
 * item until SendBasicPathCallBack moves the sender's shared index or retryCount and notifies. The
 * run ends when every item is acknowledged or retries pass 3, reporting 0 or -2 to the outer
 * callback.
 */
package com.evralix.gdusocket;

import com.evralix.map.PathPlanBean;

import java.util.List;

class SendBasicPathThread extends Thread {
    final PathPlanSender sender;
    final SocketCallBack callBack;
    final List paths;

    SendBasicPathThread(PathPlanSender sender, SocketCallBack callBack, List plans) {
        this.sender = sender;
        this.callBack = callBack;
        this.paths = plans;
    }

    @Override
    public void run() {
        super.run();
        sender.retryCount = 0;
        sender.index = 0;
        while (sender.retryCount <= 3 && sender.index < paths.size()) {
            int lastIndex = sender.index;
            int lastRetry = sender.retryCount;
            PathPlanBean bean = (PathPlanBean) paths.get(sender.index);
            sender.sendBasicPath((byte)sender.index, (byte) paths.size(), bean, new SendBasicPathCallBack(this));
            synchronized (callBack){
                try {
                    callBack.wait(8000L);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            // Nothing changed, so the wait timed out; for example, retryCount 3 becomes 4 and the
            // loop stops.
            if (sender.index == lastIndex && sender.retryCount == lastRetry) {
                sender.retryCount++;
            }
        }
        if (sender.retryCount > 3) {
            callBack.callBack((byte) -2, null);
        } else {
            callBack.callBack((byte) 0, null);
        }
    }
}
