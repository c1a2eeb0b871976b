/*
 * Queries the firmware version of each mount listed in GlobalVariable.sCanUpgradeMount over the
 * socket link and collects the results in one list held by a lazily created singleton.
 * getMountVersions sends one query per mount, adds a bean to the list as each reply arrives, and
 * calls the listener when the last reply is in. requestMountsVersion later reads that list to
 * attach versions to server upgrade entries, so it should run only after a getMountVersions round
 * has delivered. A generation number lets a new round ignore late replies from an older one.
 */
package com.evralix.sdk.upgrade;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.sdk.util.ListUtil;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.UpgradeLog2File;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GetMountVersionTool {
    private static volatile Lock mLock = new ReentrantLock();
    private static GetMountVersionTool mInstance;
    //云台类型列表
    private ArrayList<MountVersionBean> mMountVersionBeans = new ArrayList<>();
    //异步接收标志数
    private final AtomicInteger sendAndReceiveNum = new AtomicInteger();
    //当前查询的序号
    private volatile int mRequestGeneration = 0;

    private GetMountVersionTool() {
    }

    public interface IMountVersionRequest {
        void onVersionCallback(List<MountVersionBean> mountVersionBeans);
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the locked test stops two threads from each creating one.
     */
    public static GetMountVersionTool getInstance() {
        if (mInstance == null) {
            mLock.lock();
            try {
                if (mInstance == null)
                    mInstance = new GetMountVersionTool();
            } finally {
                mLock.unlock();
            }
        }
        return mInstance;
    }

    private void printLog(String logStr) {
        UpgradeLog2File.getSingle().saveData(logStr);

    }

    public void getMountVersions(IMountVersionRequest request) {
        printLog("getMountVersions()");
        // Each call takes a new generation number that its reply lambdas capture, and clears the
        // shared list. Replies from an earlier round then see a different number and are dropped.
        final int generation = ++mRequestGeneration;
        mMountVersionBeans.clear();
        // Counts replies still pending. It holds one extra until all queries are sent, goes up
        // before each send and down in each reply, and the result is delivered when it reaches zero.
        sendAndReceiveNum.set(1);
        // With no mounts to query, the empty list is delivered at once and no request goes out.
        if (GlobalVariable.sCanUpgradeMount.entrySet().isEmpty()) {
            request.onVersionCallback(mMountVersionBeans);
            return;
        }

        //获取云台的版本
        for (Map.Entry<Byte, String> entry : GlobalVariable.sCanUpgradeMount.entrySet()) {
            final byte mountId = entry.getKey();
            final String typeName = entry.getValue();
            printLog("getMountVersions() mountId = " + DataUtil.byte2Hex(mountId) + "; typeName = " + typeName);
            MountVersionBean bean = new MountVersionBean();
            bean.setMountId(mountId);
            bean.setMountTypeName(typeName);
            sendAndReceiveNum.incrementAndGet();
            GduSocketManager.getInstance().getCommunication().getGimbalVersionById(mountId, (code, data) -> {
                printLog("getGimbalVersionById callback() code = " + code);
                // A stale reply returns before touching the counter, which the newer round has
                // already reset to its own count.
                if (generation != mRequestGeneration) {
                    return;
                }
                printLog("getGimbalVersionById callback() sendAndReceiveNum = " + sendAndReceiveNum);
                if (data == null || data.frameContent == null || code != 0) {
                    // A failed query (non-zero code or no frame) still adds its mount, with 0.0.0,
                    // and still counts down, so the round always finishes.
                    bean.setVersion("0.0.0");
                    ListUtil.add(mMountVersionBeans, bean);
                    if (sendAndReceiveNum.decrementAndGet() == 0 && request != null) {
                        request.onVersionCallback(mMountVersionBeans);
                    }
                    return;
                }
                byte[] frameContent = data.frameContent;
                // Bytes 2 to 4 of the frame become the version; for example, bytes 1, 4, 7 give
                // "1.4.7".
                String versionStr = frameContent[2] + "." + frameContent[3] + "." + frameContent[4];
                printLog("getGimbalVersionById callback() versionStr = " + versionStr);
                bean.setVersion(versionStr);
                ListUtil.add(mMountVersionBeans, bean);
                if (sendAndReceiveNum.decrementAndGet() == 0 && request != null) {
                    request.onVersionCallback(mMountVersionBeans);
                }
            });
        }
        // Removes the extra count held while sending. With two mounts the counter goes 1, 2, 3,
        // then back to 2 here, and the second reply takes it to 0.
        if (sendAndReceiveNum.decrementAndGet() == 0 && request != null) {
            request.onVersionCallback(mMountVersionBeans);
        }

    }

    public interface ICallBackUpgradeList {
        /**
         * 云台获取的结果
         *
         * @param list 获取到云台版本后的集合
         */
        void requestFinishData(List<UpgradeListBean.DataBean> list);
    }

    /**
     * Keeps the order of versions. Each entry gets the version of the first mount whose type name
     * equals its productNum, and entries with no match are left out. The callback runs before this
     * method returns.
     */
    public void requestMountsVersion(List<UpgradeListBean.DataBean> versions, ICallBackUpgradeList callBack) {
        printLog("requestMountsVersion() dataSize = " + versions.size());
        List<UpgradeListBean.DataBean> dataBeans = new ArrayList<>();
        for (int i = 0; i < versions.size(); i++) {
            UpgradeListBean.DataBean dataBean = versions.get(i);
            printLog("requestMountsVersion() productNum = " + dataBean.getProductNum());
            for (int j = 0; j < mMountVersionBeans.size(); j++) {
                String gimbalTypeValueStr = mMountVersionBeans.get(j).getMountTypeName();
                if (gimbalTypeValueStr.equals(dataBean.getProductNum())) {
                    printLog("requestMountsVersion() gimbalTypeValueStr = " + gimbalTypeValueStr);
                    dataBean.setGimbalVersion(mMountVersionBeans.get(j).getVersion());
                    ListUtil.add(dataBeans, dataBean);
                    break;
                }
            }
        }
        callBack.requestFinishData(dataBeans);
    }

    /**
     * Returns the live shared list, which the next getMountVersions call clears and refills.
     */
    public ArrayList<MountVersionBean> getMountVersionBeans() {
        return mMountVersionBeans;
    }
}
