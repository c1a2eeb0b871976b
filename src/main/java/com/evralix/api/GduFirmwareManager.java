/*
 * Reads the drone's component firmware versions and runs the manual firmware upgrade pipeline for
 * a device screen. One path queries versions over the drone link in a fixed chain driven by
 * messageHandler, saves each one to preferences under a plan-type key and reports it through
 * OnGetFirmwareListener. A second path starts when FirmwareVersion reports that its version
 * requests have ended. It asks the upgrade server for product lists and download links, compares
 * them with the locally known versions and gives the newer firmwares to the IDeviceFragmentView.
 * Upgrading walks pendingFirmwares by downIndex: download, MD5 check, upload to a device folder,
 * upgrade command, then the next entry. Most state lives in fields of this object and in
 * GlobalVariable flags shared with other code.
 */
package com.evralix.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;

import app.common.net.download.DownloadCallback;
import app.common.net.download.FileDownloader;

import com.evralix.api.firmware.FirmwareUpdateManager;
import com.evralix.api.firmware.FirmwareUpdater;
import com.evralix.api.firmware.FirmwareUpdater2;
import com.evralix.api.firmware.FirmwareUtils;
import com.evralix.api.firmware.UpgradeStateListener;
import com.evralix.common.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.FirmwareInfo;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.remotecontrol.usb.saga.OnGetCOMII_VersionListener;
import com.evralix.sdk.base.GenericCallbackBean;
import com.evralix.sdk.retrofit.RetrofitClient;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;
import com.evralix.sdk.upgrade.FirmwareVersion;
import com.evralix.sdk.upgrade.GDUFirmwareInformation;
import com.evralix.sdk.upgrade.GetMountVersionTool;
import com.evralix.sdk.upgrade.IDeviceFragmentView;
import com.evralix.sdk.upgrade.IFirmwareUpgradeCallback;
import com.evralix.sdk.upgrade.IFirmwareVersion;
import com.evralix.sdk.upgrade.MountVersionBean;
import com.evralix.sdk.upgrade.UpgradeFwService;
import com.evralix.sdk.upgrade.UpgradeListBean;
import com.evralix.sdk.upgrade.VersionDataBean;
import com.evralix.sdk.upgrade.strategy.UpgradeStrategy;
import com.evralix.sdk.upgrade.strategy.UpgradeStrategyRegistry;
import com.evralix.sdk.util.CommonUtils;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.MD5Util;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.UpgradeLog2File;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GduFirmwareManager {
    private GduDroneApi droneApi;
    private GduCommunication3 communication;
    private PlanType planType;

    /**
     * Server update beans keyed by FirmwareType key. The listener set in requestNewFirmwareInfo
     * fills it and startUpgradeFirmware reads it. A later bean with the same type key replaces the
     * earlier one.
     */
    private Map<Integer, FirmwareUpdateBean> firmwareUpdateBeans;

    private Handler messageHandler;

    //固件信息列表
    private FirmwareInfo currentFirmwareInfo;
    /**
     * Starts as a copy of currentFirmwareInfo in copyCurrentToNew, then takes server versions, so
     * the two objects can be compared as installed versus available.
     */
    private FirmwareInfo newFirmwareInfo;

    private FirmwareUpdater2 upgradeRequester;
    private GduInfoManager infoManager;

    //上下文与回调接口
    private Context context;
    private LifecycleOwner lifecycleOwner;
    private OnGetFirmwareListener firmwareListener;
    private FirmwareUpdater firmwareRequester;
    private FirmwareVersion firmwareVersion;

    //升级状态回调接口
    private IDeviceFragmentView deviceView;

    //各状态值
    public final int statusStart = 0x01;
    public final int statusProgress = 0x02;
    public final int statusFinish = 0x03;
    public final int statusError = 0x04;

    //固件升级相关参数
    private UpgradeFwService upgradeService;
    private String baseUrl;
    private String sessionId;
    /**
     * Server product entries still to be checked against local versions. requestCloudUpgradeList
     * clears it; upgradeListCallback and upgradeListCallbackHandle append to it.
     */
    private List<UpgradeListBean.DataBean> upgradeDataList = new ArrayList<>();
    /**
     * Firmwares the server offers in a newer version. handleSendResult2 orders it,
     * downloadFirmwareFlow consumes it by downIndex, and startUpgradeFirmwareByList replaces it.
     */
    private CopyOnWriteArrayList<GDUFirmwareInformation> pendingFirmwares = new CopyOnWriteArrayList<>();
    /**
     * Number of getDownloadUrl requests still outstanding. When judgeEndFlow sees zero, it builds
     * the final result.
     */
    private int pendingRequestNum;
    /**
     * Position in pendingFirmwares of the firmware being downloaded or upgraded. The view shows it
     * one-based as downIndex + 1.
     */
    private int downIndex;
    private FileDownloader downloader;
    private UpgradeStrategy upgradeTool;
    /**
     * curCompleteMd5 holds the server's MD5 for the full file, and curPathMd5 holds the MD5
     * computed from the downloaded file. patchUpgradeFlow2 sends both with the upgrade command.
     */
    private String curCompleteMd5 = "";
    private String curPathMd5 = "";
    private String curUpgradeType;
    /**
     * Device-side path of the uploaded file. uploadFile builds it and every sendUpgradeCmd call
     * reuses it.
     */
    private String targetPath = "";

    /**
     * The context must be an Activity, because it is cast for FirmwareUpdater2; any other Context
     * throws ClassCastException. The cookie becomes sessionId and is sent as the JSESSIONID value
     * in the upgrade checks.
     */
    public GduFirmwareManager(Context context, LifecycleOwner lifecycleOwner, IDeviceFragmentView deviceView, String cookie){
        this.lifecycleOwner = lifecycleOwner;
        this.context = context;
        this.deviceView = deviceView;
        baseUrl = "https://appconfig.vendor.example/";
        sessionId = cookie;
        firmwareUpdateBeans = new ConcurrentHashMap<>();
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
        upgradeRequester = new FirmwareUpdater2((Activity) context, communication);
        infoManager = GduInfoManager.getInstance(droneApi);
        firmwareRequester = FirmwareUpdater.getInstance(context);

        firmwareVersion = new FirmwareVersion(this.context);
        firmwareVersion.initFlyVersionCache();
        setupHandler();

        // The listener has to be installed before any version request finishes, because
        // onVersionReqEnd is what starts the upgrade check.
        setupVersionListener();

        registerCallbacks();
    }

    private void setupHandler(){
        // The handler is bound to the looper of the thread that builds this object, so every chain
        // step after the first runs on that thread. Looper.myLooper() is null on a thread without
        // a looper, which the Handler constructor does not accept.
        messageHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Chain order: handleFlyVersion sends statusStart and the image-relay version is
                // requested. Its handler sends statusFinish and the battery is requested. The
                // battery handler sends statusProgress and the RCA version is requested. The RCA
                // handler sends statusError, which reports the result and moves on to the server
                // comparison.
                switch (msg.what) {
                    case statusStart:
                        requestCoprocessorVersion();
                        break;
                    case statusProgress:
                        requestRcaVersion();
                        break;
                    case statusFinish:
                        requestBatteryInfo();
                        break;
                    case statusError:
                        //4.设置航模版本到当前固件信息中
                        currentFirmwareInfo.setComputerStickVersion(computerStickVersion);
                        // firmwareListener is called without a null check. getFirmwareInfo sets it
                        // before the chain starts, so the chain needs that entry point.
                        firmwareListener.onCurrentFirmwareGot(currentFirmwareInfo);
                        //5.复制第一次获取到的信息到第二个中 从服务器获取信息
                        copyCurrentToNew();
                        // This only installs a listener on firmwareRequester. Server results reach
                        // newFirmwareInfo when that requester reports them.
                        requestNewFirmwareInfo();
                        break;
                }
            }
        };
    }

    private void registerCallbacks(){
        // upgradeCallback is the path by which FirmwareUpgradeBiz upload and upgrade events reach
        // this manager. onDestory unregisters it.
        FirmwareUpgradeBiz.getInstance().registerViewCallback(upgradeCallback);
        // The strategies are registered here so that prepareUpgradeTool can look them up later by
        // upgrade type string.
        UpgradeStrategyRegistry.getInstance().registerStrategies(FirmwareUpgradeBiz.getInstance());
    }

    private void setupVersionListener(){
        firmwareVersion.setOnFirmwareGetListener(new IFirmwareVersion.OnFirmwareVersionGetListener() {
            @Override
            public void onFirmwareGet(FirmwareType type) {}

            @Override
            public void onVersionReqEnd() {
                logUpgrade("onVersionReqEnd()");
                //1.判定网络
                boolean netWorkAvailable = NetWorkUtils.checkNetwork(context);
                if (netWorkAvailable) {
                    // The mount version results are only logged; mountVersionRequest goes on to
                    // checkFirmwareUpgrade either way.
                    GetMountVersionTool.getInstance().getMountVersions(mountVersionRequest);
                } else {
                    notifyViewUpgradeState(5);
                }
            }
        });
    }

    /**
     * Each view notification goes through a null check like this one, so the version-reading path
     * also works without a view.
     */
    private void notifyViewUpgradeState(int state){
        if (deviceView != null) {
            deviceView.setUpgradeViewChange(state);
        }
    }

    private void notifyChangeResult(int which, List<VersionDataBean> dataList){
        if (deviceView != null){
            deviceView.onChangeResult(which,dataList);
        }
    }

    private void notifyCanUpgrade(List<GDUFirmwareInformation> dataList){
        if (deviceView != null){
            deviceView.onCanUpgradeFirmwares(dataList);
        }
    }

    /**
     * Each call starts a fresh currentFirmwareInfo and a new version chain. planType must be set
     * before the chain runs, because savePreference reads it, and the listener must be non-null
     * for the final report.
     */
    public void getFirmwareInfo(OnGetFirmwareListener listener, PlanType planType){
        this.firmwareListener = listener;
        this.planType = planType;
        //1.新建 固件信息 用于存储当前固件信息（第一次获取）
        currentFirmwareInfo = new FirmwareInfo();
        //2.查询云台版本，存入本地固件变量
        queryGimbalVersion();
        loadLocalFirmware();
    }

    /**
     * This only prepares upgradeRequester with the listener and the stored bean; it does not start
     * an upgrade. The map is filled only after requestNewFirmwareInfo's listener has received
     * beans. Before that, or when the server sent no bean for this type key, the listener gets
     * FIRMWARE_INFO_ERROR.
     */
    public void startUpgradeFirmware(FirmwareType type, UpgradeStateListener listener) {
        FirmwareUpdateBean updateBean;
        if (firmwareUpdateBeans != null && (updateBean = firmwareUpdateBeans.get(type.getKey())) != null) {
            upgradeRequester.setCallback(listener);
            upgradeRequester.setUpdateBean(updateBean);
        } else {
            listener.onError(ErrorCode.FIRMWARE_INFO_ERROR);
        }
    }

    private void queryGimbalVersion() {
        //查询云台版本，存入当前固件信息
        switch (GlobalVariable.gimbalType) {
            //4K
            case ByrdT_4k:
            case ByrdT_4kc:
                reportGimbalVersion(FirmwareType.GIMBAL_4K_FIRMWARE);
                break;
            //10X
            case ByrdT_10X_Zoom:
                reportGimbalVersion(FirmwareType.GIMBAL_10X_FIRMWARE);
                break;
            //30X
            case ByrdT_30X_Zoom:
                reportGimbalVersion(FirmwareType.GIMBAL_30X_FIRMWARE);
                break;
            case ByrdT_GTIR800:
                reportGimbalVersion(FirmwareType.GIMBAL_GTIR800_FIRMWARE);
                break;
        }
    }

    private void reportGimbalVersion(FirmwareType type) {
        //云台版本
        if (GlobalVariable.gimbelVersion != 0.0) {
            currentFirmwareInfo.setGimbalVersion(GlobalVariable.gimbelVersion);
            savePreference(type.getEnValue(), GlobalVariable.gimbelVersion + "");
        }
    }

    /**
     * 升级服务器地址 (以 "/" 结尾)
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * This changes the global WebUrlConfig.BASEURL as well as this object's baseUrl, so other code
     * that reads that global sees the change too. Call it before starting a check.
     */
    public void setTestEnvironment() {
        WebUrlConfig.BASEURL = "http://172.16.63.37:8990/";
        baseUrl = "http://203.0.113.10:8088/";
    }

    private void loadLocalFirmware(){
        // First step of the version chain; each later step is reached through messageHandler
        // messages.
        communication.getFlyVersion(this::handleFlyVersion);
    }

    private void requestBatteryInfo(){
        communication.getBatterInfo(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                handleBatteryVersion( b, gduFrame3);
            }
        });
    }

    private void requestCoprocessorVersion(){
        // Both branches end by sending statusFinish, so the chain continues whichever source gives
        // the image-relay version.
        if (!GduRCManager.getInstance(context).isHadConnRC()) { //遥控器无数据(如Wi-Fi直连): 图传中继版本经飞机链路获取
            communication.getIMGVersion_Z4B(this::handleAp12Frame);
            return;
        }
        GduRCManager.getInstance(context).getCOMII_Version(new OnGetCOMII_VersionListener() {
            @Override
            public void onGetCOMII_Version(String s) {
                handleCoprocessorVersion(s);
            }
        });
    }

    private String computerStickVersion = null;

    private void requestRcaVersion(){
        communication.getRCAVersion(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                handleRcaVersion(b, gduFrame3);
            }
        });
    }

    /**
     * The handler always posts statusStart, even when the frame failed or was too short. The chain
     * therefore never stalls, and it can end with fields left unset.
     */
    private void handleFlyVersion(byte result, GduFrame3 frame){
        if (result == 0 && frame != null && frame.frameContent != null) {
            // A leading 0 byte marks a valid answer, and more than 10 bytes are needed because
            // index 10 is read.
            if (frame.frameContent[0] == 0x0 && frame.frameContent.length > 10) {
                // Byte 9 is the whole part and byte 10 the hundredths. For example, bytes 2 and 15
                // give 2 + 15/100F = 2.15, saved as "2.15".
                String fcVerion = String.valueOf(frame.frameContent[9] + frame.frameContent[10] / 100F);
                currentFirmwareInfo.setFcVersion(fcVerion);
                // The OTA version is the long that byte2long reads starting at offset 1, right
                // after the status byte.
                long ota = ByteUtilsLowBefore.byte2long(frame.frameContent, 1);
                currentFirmwareInfo.setOtaVersion(ota);
                savePreference(FirmwareType.FLY_FIRMWARE.getEnValue(), fcVerion);
                savePreference(FirmwareType.OTA_FIRMWARE.getEnValue(), "" + ota);
            }
        }
        Message message = new Message();
        message.what = statusStart;
        messageHandler.sendMessage(message);
    }

    private void handleCoprocessorVersion(String message){
        if (message != null && !message.isEmpty()) {
            // The second space-separated token is split on dots. The first character of its second
            // part is dropped and the third part is appended. For example, "X 1.v2.05" gives the
            // parts "1", "v2" and "05", which become "2.05". There is no check that at least three
            // dot parts exist.
            String[] ss = message.split(" ");
            if (ss.length <= 1) {
                RonLog2File.getSingle().saveData("解析图传版本号错误" + message);
                return;
            }
            String[] subss = ss[1].split("\\.");
            String ap12 = subss[1].substring(1) + "." + subss[2];
            currentFirmwareInfo.setAp12Version(ap12);
            savePreference(FirmwareType.AP12_FIRMWARE.getEnValue(), ap12);
        }
        Message message1 = new Message();
        message1.what = statusFinish;
        messageHandler.sendMessage(message1);
    }

    private void handleAp12Frame(byte result, GduFrame frame){
        // Bytes 1 and 2 are joined with a dot. For example, content [0, 3, 12] gives "3.12"; at
        // least three bytes are required.
        if (result == 0 && frame != null && frame.frame_content != null && frame.frame_content.length >= 3) {
            String ap12 = frame.frame_content[1] + "." + frame.frame_content[2];
            currentFirmwareInfo.setAp12Version(ap12);
            savePreference(FirmwareType.AP12_FIRMWARE.getEnValue(), ap12);
        }
        Message message = new Message();
        message.what = statusFinish;
        messageHandler.sendMessage(message);
    }

    private void handleRcaVersion(byte result, GduFrame3 frame) {
        if (result == 0 && frame != null && frame.frameContent != null && frame.frameContent.length >= 4) {
            // Bytes 1 to 3 are joined with dots. For example, content [0, 1, 2, 7] gives "1.2.7".
            String rca = frame.frameContent[1] + "." + frame.frameContent[2] + "." + frame.frameContent[3];
            savePreference(FirmwareType.SAGA_RCA_FIRMWARE.getEnValue(), rca + "");
            currentFirmwareInfo.setRcaVersion(rca);
        }
        Message message = new Message();
        message.what = statusError;
        messageHandler.sendMessage(message);
    }

    private void handleBatteryVersion(byte result, GduFrame3 frame){
        if (result == 0 && frame != null && frame.frameContent != null) {
            // The battery version is the int that byte2Int reads at offset 1, and byte 9 is the
            // factory code. The factory code is also written to the global
            // GlobalVariable.factoryCode.
            int battery = ByteUtilsLowBefore.byte2Int(frame.frameContent, 1);
            GlobalVariable.factoryCode = frame.frameContent[9];
            currentFirmwareInfo.setBatteryVersion(battery);
            currentFirmwareInfo.setBatteryCode(GlobalVariable.factoryCode);
            savePreference(FirmwareType.BATTER_FIRMWARE.getEnValue(), battery + "");
            savePreference("battery_code", GlobalVariable.factoryCode + "");
        }
        Message message = new Message();
        message.what = statusProgress;
        messageHandler.sendMessage(message);
    }

    private void savePreference(String deviceName, String version) {
        // The key has the form prefix_planValue_deviceName. For example, a plan type whose value
        // is "P" and the device name "battery" give "fly_type_P_battery". planType must already be
        // set, or this throws a NullPointerException.
        String key = buildPreferenceKey("fly_type", planType.getKey(), deviceName);
        SPUtils.put(context, key, version);
    }

    /**
     * Copying keeps currentFirmwareInfo as the device reading while the server listener overwrites
     * newFirmwareInfo. The server listener dereferences newFirmwareInfo, so this copy must happen
     * first.
     */
    private void copyCurrentToNew(){
        if (currentFirmwareInfo == null) {
            return;
        }
        newFirmwareInfo = new FirmwareInfo();
        newFirmwareInfo.setComputerStickVersion(currentFirmwareInfo.getComputerStickVersion());
        newFirmwareInfo.setAp12Version(currentFirmwareInfo.getAp12Version());
        newFirmwareInfo.setBatteryVersion(currentFirmwareInfo.getBatteryVersion());
        newFirmwareInfo.setFcVersion(currentFirmwareInfo.getFcVersion());
        newFirmwareInfo.setGimbalVersion(currentFirmwareInfo.getGimbalVersion());
        newFirmwareInfo.setOtaVersion(currentFirmwareInfo.getOtaVersion());
        newFirmwareInfo.setRcaVersion(currentFirmwareInfo.getRcaVersion());
    }

    private void requestNewFirmwareInfo(){
        //将用户上次登录的飞控平台信息保存起来
        SPUtils.put(context, "user_last_plantype", GlobalVariable.planType.getKey());
        firmwareRequester.setListener(new FirmwareUpdateManager.UpdateListener() {
            @Override
            public void onUpdateList(List<FirmwareUpdateBean> updateBeans) {
                //得到服务器返回的数据
                if (updateBeans != null && updateBeans.size() > 0) {
                    for (FirmwareUpdateBean bean : updateBeans) {
                        if (bean.getType() == FirmwareType.FLY_FIRMWARE.getKey()) {
                            newFirmwareInfo.setFcVersion(bean.getVersion());
                        } else if (bean.getType() == FirmwareType.BATTER_FIRMWARE.getKey()) {
                            newFirmwareInfo.setBatteryVersion(Integer.parseInt(bean.getVersion()));
                        } else if (bean.getType() == FirmwareType.OTA_FIRMWARE.getKey()) {
                            newFirmwareInfo.setOtaVersion(Long.parseLong(bean.getVersion()));
                        } else if (bean.getType() == FirmwareType.AP12_FIRMWARE.getKey()) {
                            newFirmwareInfo.setAp12Version(bean.getVersion());
                        } else if (bean.getType() == FirmwareType.COMPUTE_STICK_FIRMWARE.getKey()){
                            //航模版本
                            newFirmwareInfo.setComputerStickVersion(bean.getVersion());
                        } else if (bean.getType() == FirmwareType.SAGA_RCA_FIRMWARE.getKey()){
                            //遥控器版本
                            newFirmwareInfo.setRcaVersion(bean.getVersion());
                        }
                        //2.将固件升级Bean存入map中 方便获取时的判定 整体对应
                        firmwareUpdateBeans.put(bean.getType(), bean);
                    }
                    if (firmwareListener == null){
                        return;
                    }
                } else {
                    //如果为空也要返回当前电池等固件信息
                    if (firmwareListener == null){
                        return;
                    }
                }
                //到这里仍然要返回实时固件信息
                firmwareListener.onNewFirmwareGot(newFirmwareInfo);
            }

            @Override
            public void onError(int error) {
                if (firmwareListener != null){
                    firmwareListener.onFirmwareGotFailed(error);
                }
            }
        });
    }

    /**
     * PlanType.get maps the stored int key back to its enum, and its value goes into the key text.
     */
    private String buildPreferenceKey(String prefix, int typeKey, String firmKey){
        return prefix + "_" + PlanType.get(typeKey).getValue() + "_" + firmKey;
    }

    private GetMountVersionTool.IMountVersionRequest mountVersionRequest = new GetMountVersionTool.IMountVersionRequest() {
        @Override
        public void onVersionCallback(List<MountVersionBean> dataBeans) {
            logUpgrade("getMountVersions onVersionCallback()");
            if (!CommonUtils.isEmptyList(dataBeans)) {
                logUpgrade("getMountVersions onVersionCallback() dataSize = " + dataBeans.size());
            }
            // The upgrade check goes on whether or not any mount versions came back; the result
            // list is only logged.
            checkFirmwareUpgrade();
        }
    };

    private void checkFirmwareUpgrade() {
        logUpgrade("checkFwUpgrade()");
        // State 2 is sent first, before the preconditions are checked. If they fail, it is
        // followed by state 9 or state 12.
        notifyViewUpgradeState(2);
        logUpgrade("checkFwUpgrade() droneFlyState = " + GlobalVariable.droneFlyState
                + "; planeHadLock = " + GlobalVariable.planeHadLock);
        // The server is asked only when droneFlyState is 1 and planeHadLock is true. In every
        // other case the view gets state 9 and no request is made.
        if (GlobalVariable.droneFlyState == 1 && GlobalVariable.planeHadLock) {
            // The Retrofit service is created once and reused by every later list, link and
            // app-version request.
            if (upgradeService == null) {
                upgradeService = RetrofitClient.createService(UpgradeFwService.class);
            }
            String upgradeListUrl = baseUrl + "upgrade/product/listData";
            if (CommonUtils.isEmptyString(baseUrl) || CommonUtils.isEmptyString(sessionId)) {
                notifyViewUpgradeState(12);
            } else {
                requestCloudUpgradeList(upgradeListUrl, sessionId);
            }
        } else {
            notifyViewUpgradeState(9);
        }
    }

    /**
     * Each check clears both result lists first, so entries from an earlier check never mix in.
     * The cloud list is requested first; whatever happens to it, the flow goes on to
     * requestOtherUpgradeList.
     */
    private void requestCloudUpgradeList(String url, String cookie){
        logUpgrade("getCloudFwUpgradeInfo() url = " + url);
        pendingFirmwares.clear();
        upgradeDataList.clear();
        // The cookie is sent as a session cookie. For example, sessionId "abc" becomes
        // "JSESSIONID=abc".
        String session = "JSESSIONID=" + cookie;
        upgradeService.getUpgradeListData(session, url, "S400_Cloud").subscribeOn(Schedulers.io())
                .map(upgradeListBean -> {
                    boolean haveDatas = upgradeListBean != null
                            && (upgradeListBean.getCode() == 0 || upgradeListBean.getCode() == 200)
                            && upgradeListBean.getData() != null && upgradeListBean.getData().size() > 0;
                    if (!haveDatas) {
                        return "EmptyData";
                    }
                    List<UpgradeListBean.DataBean> datas = new ArrayList<>();
                    for(UpgradeListBean.DataBean dataBean: upgradeListBean.getData()) {
                        // Only entries with a showVersionNum above zero are sent for mount version
                        // lookup; the others are dropped.
                        if (dataBean.getShowVersionNum() > 0) {
                            CommonUtils.addItem(datas, dataBean);
                        }
                    }
                    if (!CommonUtils.isEmptyList(datas)) {
                        GetMountVersionTool.getInstance().requestMountsVersion(datas, upgradeListCallback);
                        return "";
                    }
                    return "EmptyData";
                })
                .to(RxLife.toMain(lifecycleOwner))
                .subscribe(str -> {
                    if (!CommonUtils.isEmptyString(str) && "EmptyData".equals(str)) {
                        requestOtherUpgradeList(url, cookie);
                    }
                }, throwable -> {
                    logUpgrade("获取云台可升级固件列表出错 throwMsg = " + throwable.getMessage());
                    requestOtherUpgradeList(url, cookie);
                }, () -> {

                });
    }

    private void requestOtherUpgradeList(String url, String cookie) {
        logUpgrade("getOtherFwUpgradeInfo() url = " + url);
        String session = "JSESSIONID=" + cookie;
        // The product code differs from the cloud request. Unlike the cloud request, this chain
        // sets no subscribeOn scheduler.
        upgradeService.getUpgradeListData(session, url, "s400")
                .to(RxLife.toMain(lifecycleOwner))
                .subscribe(upgradeListBean -> {
                    boolean haveDatas = upgradeListBean != null
                            && (upgradeListBean.getCode() == 0 || upgradeListBean.getCode() == 200)
                            && !CommonUtils.isEmptyList(upgradeListBean.getData());
                    if (haveDatas) {
                        upgradeListCallbackHandle(upgradeListBean, cookie);
                    } else {
                        // null is passed on an empty or failed answer so that
                        // upgradeListCallbackHandle still evaluates the entries already collected
                        // from the cloud step.
                        upgradeListCallbackHandle(null, cookie);
                    }
                }, throwable -> {
                    logUpgrade("getOtherFwUpgradeInfo() 获取(非载荷)可升级固件列表出错 throwMsg = " + throwable.getMessage());
                    upgradeListCallbackHandle(null, cookie);
                });
    }

    /**
     * Mount lookup results are appended to upgradeDataList before the non-cloud list is requested,
     * so the final evaluation sees both sets. dataBeans is read for its size before the empty
     * check, so it must not be null.
     */
    private GetMountVersionTool.ICallBackUpgradeList upgradeListCallback = dataBeans -> {
        logUpgrade("requestCallback requestFinishData() dataSize = " + dataBeans.size());
        if (!CommonUtils.isEmptyList(dataBeans)) {
            CommonUtils.addAll(upgradeDataList, dataBeans);
        }
        String upgradeListUrl = baseUrl + "upgrade/product/listData";
        if (CommonUtils.isEmptyString(baseUrl) || CommonUtils.isEmptyString(sessionId)) {
            notifyViewUpgradeState(12);
        } else {
            requestOtherUpgradeList(upgradeListUrl, sessionId);
        }
    };

    /**
     * Builds one getDownloadUrl request per usable entry and counts the requests, so judgeEndFlow
     * can tell when every answer has come back.
     */
    private void upgradeListCallbackHandle(UpgradeListBean upgradeListBean, String cookie) {
        logUpgrade("upgradeListCallbackHandle()");
        if (upgradeListBean != null) {
            for(UpgradeListBean.DataBean bean: upgradeListBean.getData()) {
                // A SmartBattery entry with no version list of its own stands for several vendors.
                // Only the first child whose productNum equals CUR_BATTERY_VENDOR_CODE is kept,
                // and nothing is kept when that code or the child list is empty.
                if (bean.getProductNum().equals("SmartBattery") && CommonUtils.isEmptyList(bean.getVersionList())) {
                    if (!CommonUtils.isEmptyString(GlobalVariable.CUR_BATTERY_VENDOR_CODE)
                            && !CommonUtils.isEmptyList(bean.getChildProductList())) {
                        for (int i=0;i<bean.getChildProductList().size();i++) {
                            UpgradeListBean.DataBean batteryData = bean.getChildProductList().get(i);
                            if (GlobalVariable.CUR_BATTERY_VENDOR_CODE.equals(batteryData.getProductNum())) {
                                CommonUtils.addItem(upgradeDataList, batteryData);
                                break;
                            }
                        }
                    }
                } else if (bean.getShowVersionNum() > 0) {
                    CommonUtils.addItem(upgradeDataList, bean);
                }
            }
        }
        logUpgrade("upgradeListCallbackHandle() canUpFwDataSize = " + upgradeDataList.size());
        if (CommonUtils.isEmptyList(upgradeDataList)) {
            // When nothing is left to check, the result is built right away from whatever
            // pendingFirmwares holds. After the clear in requestCloudUpgradeList, that list is
            // empty in this flow.
            handleSendResult2();
        } else {
            pendingRequestNum = 0;
            for(int i=0;i<upgradeDataList.size();i++) {
                //收集升级信息 返回的请求参数
                HashMap<String, String> resultParams = getLocalUpgradeInfo(upgradeDataList.get(i));
                String checkVersionStr = resultParams.get("oldVersionName");
                String typeStr = resultParams.get("upgradeType");
                logUpgrade("upgradeListCallbackHandle() typeStr = " + typeStr
                        + "; checkVersionStr = " + checkVersionStr);
                // An entry is skipped when its installed version is empty, equals the text "null"
                // in any case, or has no known upgrade type. Skipped entries never raise
                // pendingRequestNum.
                boolean emptyData = CommonUtils.isEmptyString(checkVersionStr)
                        || "null".equals(checkVersionStr.toLowerCase(Locale.getDefault()))
                        || CommonUtils.isEmptyString(typeStr);
                if (emptyData) {
                    logUpgrade("upgradeListCallbackHandle() empty data handle");
                    continue;
                }
                //发送通用更新接口的请求
                String getUpgradeUrl = baseUrl + "upgrade/patch/getDownloadUrl";
                String session = "JSESSIONID=" + cookie;
                // The counter goes up before the request is subscribed. onErrorReturn turns a
                // failed request into an empty bean, so the success branch still runs and
                // decrements the counter. The separate error branch only logs.
                pendingRequestNum++;
                upgradeService.getDownloadUrl(session, getUpgradeUrl,
                        resultParams.get("productNum"), checkVersionStr)
                        .onErrorReturn(throwable -> new GenericCallbackBean<GDUFirmwareInformation>())
                        .subscribeOn(Schedulers.io())
                        .to(RxLife.toMain(lifecycleOwner))
                        .subscribe(resultBean -> {
                            pendingRequestNum--;
                            boolean haveData = resultBean != null && resultBean.isSuccess()
                                    && resultBean.getData() != null;
                            logUpgrade("upgradeListCallbackHandle() haveData " + haveData);
                            if (!haveData) {
                                judgeEndFlow();
                                return;
                            }
                            // An entry is kept only when both version strings can be split, a full
                            // download URL exists, and CommonUtils.isNewVersion accepts the
                            // installed version against the server version.
                            String[] checkStrs = CommonUtils.splitVersion(checkVersionStr);
                            String[] netStrs = CommonUtils.splitVersion(resultBean.getData().getNewVersionName());
                            String downUrl = resultBean.getData().getVersionDownloadUrl();
                            if (checkStrs == null || netStrs == null || CommonUtils.isEmptyString(downUrl)) {
                                judgeEndFlow();
                                return;
                            }
                            if (!CommonUtils.isNewVersion(checkStrs, netStrs)) {
                                judgeEndFlow();
                                return;
                            }
                            // downloadFirmwareFlow downloads the patch URL for platform and
                            // PictureTranslate, so those types are dropped when the server gives
                            // no patch link.
                            boolean upAndNotPatch = ("PictureTranslate".equals(typeStr) || "platform".equals(typeStr))
                                    && CommonUtils.isEmptyString(resultBean.getData().getPatchDownloadUrl());
                            if (upAndNotPatch) {
                                judgeEndFlow();
                                return;
                            }
                            // The upgrade type is written onto the server bean because the
                            // download, upload and command steps later choose their behaviour by
                            // this string.
                            resultBean.getData().setType(typeStr);
                            CommonUtils.addItem(pendingFirmwares, resultBean.getData());
                            judgeEndFlow();
                        }, throwable -> {
                            logUpgrade("获取升级信息出错 throwMsg = " + throwable.getMessage());
                        });
            }
            // This trailing check covers the case where every entry was skipped. The counter is
            // then still zero, and the result must be built here because no response will arrive.
            judgeEndFlow();
        }
    }

    private void judgeEndFlow() {
        logUpgrade("judgeIsEndFlow() sendAndReceiveNum = " + pendingRequestNum);
        if (pendingRequestNum == 0) {
            //当所有的请求都返回数据后 将需要升级的固件列表返回 并提示更新
            handleSendResult2();
        }
    }

    /**
     * Maps a server productNum, in its localized or English spelling, to an upgrade type and the
     * installed version to compare. Battery variants read the saved battery version, and gimbal
     * products use the version carried in the bean. An unmatched productNum yields an empty type
     * and is skipped by the caller.
     */
    private HashMap<String, String> getLocalUpgradeInfo(UpgradeListBean.DataBean localFirmwareBean) {
        logUpgrade("getLocalUpgradeFwInfo()");
        HashMap<String, String> resultParams = new HashMap<>();
        String upgradeType = "";
        String oldVersionName = "";
        String mProductNum = localFirmwareBean.getProductNum();
        logUpgrade("getLocalUpgradeFwInfo() mProductNum = " + mProductNum);
        resultParams.put("productNum", mProductNum);
        if ("平台".equals(mProductNum) || "Platform".equals(mProductNum)) {
            upgradeType = "platform";
            oldVersionName = getCurFlyVersion2(upgradeType);
        } else if ("图传中继".equals(mProductNum) || "PictureRelay".equals(mProductNum)) {
            upgradeType = "PictureTranslate";
            oldVersionName = getCurFlyVersion2(upgradeType);
        } else if ("相机".equals(mProductNum) || "Camera".equals(mProductNum)) {
            upgradeType = "Camera";
            oldVersionName = getCurFlyVersion2(upgradeType);
        } else if ("Battery_06".equals(mProductNum)) {
            upgradeType = "Battery_06";
            oldVersionName = CommonUtils.getSavedVersion(context, FirmwareType.BATTER_FIRMWARE.getEnValue());
        } else if ("Battery_07".equals(mProductNum)) {
            upgradeType = "Battery_07";
            oldVersionName = CommonUtils.getSavedVersion(context, FirmwareType.BATTER_FIRMWARE.getEnValue());
        } else if ("Battery_08".equals(mProductNum)) {
            upgradeType = "Battery_08";
            oldVersionName = CommonUtils.getSavedVersion(context, FirmwareType.BATTER_FIRMWARE.getEnValue());
        } else if ("协处理器".equals(mProductNum) || "Coprocessor".equals(mProductNum)) {
            upgradeType = "Coprocessor";
            oldVersionName = getCurFlyVersion2(upgradeType);
        } else if ("飞控".equals(mProductNum) || "FlightControl".equals(mProductNum)) {
            upgradeType = "flyControl";
            // Flight control compares against the global flyVersionStr instead of a saved
            // preference.
            oldVersionName = GlobalVariable.flyVersionStr;
        } else if ("ByrT_6k".equals(mProductNum)) {
            upgradeType = "YunTai_6K";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("ByrT_IR_1K".equals(mProductNum)) {
            upgradeType = "YunTai_1K";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("Small_Double_Light".equals(mProductNum)) {
            upgradeType = "YunTai_SmallDoubleLight";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("gimbal_8kc".equals(mProductNum)) {
            upgradeType = "YunTai_8KC";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("gimbal_four_light".equals(mProductNum)) {
            upgradeType = "YunTai_FourLight";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("MultiMount".equals(mProductNum)) {
            upgradeType = "YunTai_MultiMount";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        } else if ("AdapterRing".equals(mProductNum)) {
            upgradeType = "YunTai_AdapterRing";
            oldVersionName = localFirmwareBean.getGimbalVersion();
        }
        resultParams.put("oldVersionName", oldVersionName);
        resultParams.put("upgradeType", upgradeType);
        return resultParams;
    }

    /**
     * Returns the installed version for the non-battery, non-gimbal types. Camera comes from a
     * global value, and the others come from versions saved under their FirmwareType names. Any
     * other type returns "".
     */
    private String getCurFlyVersion2(String mUpgradeType) {
        logUpgrade("getCurFlyVersion() type = " + mUpgradeType);
        String checkVersionStr = "";
        switch (mUpgradeType) {
            case "platform":
                checkVersionStr = CommonUtils.getSavedVersion(context, FirmwareType.UPGRADE_PATCH_FIRMWARE.getEnValue());
                break;
            case "flyControl":
                checkVersionStr = CommonUtils.getSavedVersion(context, FirmwareType.FLY_FIRMWARE.getEnValue());
                break;
            case "Camera":
                // Concatenating with "" gives the text "null" if camerVersion is a null reference;
                // the caller treats that text as missing.
                checkVersionStr = GlobalVariable.camerVersion + "";
                break;
            case "PictureTranslate":
                checkVersionStr = CommonUtils.getSavedVersion(context, FirmwareType.IMAGE_TRANSMISSION_FIRMWARE.getEnValue());
                break;
            case "Coprocessor":
                checkVersionStr = CommonUtils.getSavedVersion(context, FirmwareType.FC_COPROCESSOR_FIRMWARE.getEnValue());
                break;
        }
        return checkVersionStr;
    }

    private void handleSendResult2() {
        logUpgrade("handleSendResult()");
        // State 5 reports that no firmware can be upgraded.
        if (CommonUtils.isEmptyList(pendingFirmwares)) {
            logUpgrade("handleSendResult() 遍历完成 可升级固件数为：0");
            notifyViewUpgradeState(5);
        } else {
            GDUFirmwareInformation flyControlInfo = null;
            GDUFirmwareInformation pictureInfo = null;
            // Flight control and PictureTranslate entries are taken out while walking the list.
            // After each removal i is decremented, so the element that shifted into slot i is not
            // skipped. If a type occurs twice, only the last one found is kept.
            for(int i=0;i<pendingFirmwares.size();i++) {
                if ("flyControl".equals(pendingFirmwares.get(i).getType())) {
                    flyControlInfo = pendingFirmwares.get(i);
                    pendingFirmwares.remove(i);
                    i--;
                    continue;
                }
                if ("PictureTranslate".equals(pendingFirmwares.get(i).getType())) {
                    pictureInfo = pendingFirmwares.get(i);
                    pendingFirmwares.remove(i);
                    i--;
                }
            }
            // Both are appended back at the end, flight control first. handleNextTask2 stops the
            // chain after a successful flyControl or PictureTranslate upgrade, so the other
            // entries run before them.
            CommonUtils.addItem(pendingFirmwares, flyControlInfo);
            CommonUtils.addItem(pendingFirmwares, pictureInfo);

            StringBuffer stringBuffer = new StringBuffer();
            for(int j=0;j<pendingFirmwares.size();j++) {
                stringBuffer.append(pendingFirmwares.get(j).getType()+"; ");
                // One entry marked force-upgrade sets the global flag for the whole batch.
                // downloadFirmwareFlow clears it when the batch ends.
                if (pendingFirmwares.get(j).isForceUpgrade()) {
                    GlobalVariable.isForceUpgrade = true;
                }
            }
            logUpgrade("handleSendResult() 遍历完成 可升级固件数为："
                    + pendingFirmwares.size() + "; 类型为: = " + stringBuffer);
            //发送给UI 可以更新的固件列表
            notifyViewUpgradeState(6);
            notifyCanUpgrade(pendingFirmwares);
        }
    }

    /**
     * Upgrades the list found by the last check, starting from index 0 with a new downloader.
     * isManualUpgrade makes handleNextTask2 move through the list instead of stopping after one
     * item.
     */
    public void startUpgradeFirmwares() {
        logUpgrade("startUpgradeFirmwares()");
        if (CommonUtils.isEmptyList(pendingFirmwares)) {
            notifyViewUpgradeState(5);
        } else {
            GlobalVariable.isManualUpgrade = true;
            downloader = new FileDownloader(context, lifecycleOwner);
            downIndex = 0;
            downloadFirmwareFlow();
        }
    }
    /**
     * The caller's list replaces whatever the last check found, so the view can upgrade a subset.
     * The list must not be null, since its size is logged first.
     */
    public void startUpgradeFirmwareByList(List<GDUFirmwareInformation> list) {
        logUpgrade("startUpgradeFirmwares() firmwareSize = " + list.size());
        pendingFirmwares.clear();
        CommonUtils.addAll(pendingFirmwares, list);
        if (CommonUtils.isEmptyList(pendingFirmwares)) {
            notifyViewUpgradeState(5);
        } else {
            GlobalVariable.isManualUpgrade = true;
            downloader = new FileDownloader(context, lifecycleOwner);
            downIndex = 0;
            downloadFirmwareFlow();
        }
    }

    /**
     * Handles one step of the batch. It either finishes the batch when downIndex has passed the
     * end, or downloads pendingFirmwares[downIndex] and hands it to uploadFile through
     * downloadCallback.
     */
    private void downloadFirmwareFlow() {
        logUpgrade("downloadFwFlow() downIndex = " + downIndex);
        // without a view the index is not treated as out of bounds
        boolean isOutBounds = (downIndex < 0 || downIndex > (pendingFirmwares.size()-1)) && deviceView != null;
        logUpgrade("downloadFwFlow() isOutBounds = " + isOutBounds);
        if (isOutBounds) {
            //发送给UI 重置整体升级需要的标示变量
            GlobalVariable.isManualUpgrade = false;
            GlobalVariable.isForceUpgrade = false;
            GlobalVariable.isUpgrading = false;
            // The index is pinned to the last entry and state 7 reports the end of the batch. For
            // an empty list this gives -1.
            downIndex = pendingFirmwares.size()-1;
            notifyViewUpgradeState(7);
        } else {
            GDUFirmwareInformation curFwBean = pendingFirmwares.get(downIndex);
            String curType = curFwBean.getType();
            if (CommonUtils.isEmptyString(curType)) {
                showErrorAndReset(R.string.string_download_fail_no_msg);
                return;
            }
            String curDownUrl = "";
            // Patch types download the patch URL and all other types the full version URL. A
            // missing URL counts as a failure and moves on to the next entry.
            boolean isUpgradeTypePatch = "platform".equals(curType) || "PictureTranslate".equals(curType);
            if (isUpgradeTypePatch) {
                if (!CommonUtils.isEmptyString(curFwBean.getPatchDownloadUrl())) {
                    curDownUrl = curFwBean.getPatchDownloadUrl();
                }
            } else {
                if (!CommonUtils.isEmptyString(curFwBean.getVersionDownloadUrl())) {
                    curDownUrl = curFwBean.getVersionDownloadUrl();
                }
            }
            if (CommonUtils.isEmptyString(curDownUrl)) {
                showErrorAndReset(R.string.sting_download_fail_no_url);
                return;
            }

            // The expected MD5 is remembered here because uploadFile compares against it later and
            // patchUpgradeFlow2 sends it with the command.
            curCompleteMd5 = curFwBean.getNewVersionMd5();
            upgradeTool = prepareUpgradeTool(curType);

            if (downloader == null) {
                downloader = new FileDownloader(context, lifecycleOwner);
            }
            GlobalVariable.isUpgrading = true;

            notifyViewUpgradeState(1);
            // Progress phase 1 is the download phase; downloadCallback reports into it and the
            // shown index is one-based.
            if (deviceView != null) {
                deviceView.updateViewProgress(1, pendingFirmwares.size(),
                        downIndex + 1, 0);
            }
            downloader.download(curDownUrl, FirmwareUtils.baseDirectory,
                    downloadCallback);
        }
    }

    /**
     * Receives the download of the current entry. A finished file goes to uploadFile, and a
     * failure goes through showErrorAndReset, which moves the batch on.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int i) {
            logUpgrade("onProgress() progress = " + i);
            // Progress is shown only while the view reports itself resumed; updates that arrive
            // while it is paused are dropped.
            if (deviceView != null && deviceView.isResume()) {
                deviceView.updateViewProgress(1, pendingFirmwares.size(),
                        downIndex + 1, i);
            }
        }

        @Override
        public void onFinish(String pathStr) {
            logUpgrade("onFinish() path = " + pathStr);
            uploadFile(pathStr);
        }

        @Override
        public void onFail(String msg) {
            logUpgrade("onFail() errorInfo = " + msg);
            showErrorAndReset(R.string.string_this_fail_download_fail);
        }
    };

    /**
     * curUpgradeType is set before the lookup so the view and later steps know the type even if no
     * strategy is registered. uploadFile stops with an error when the lookup gives null.
     */
    private UpgradeStrategy prepareUpgradeTool(String curUpgradeType) {
        setCurUpType(curUpgradeType);
        return UpgradeStrategyRegistry.getInstance().getStrategy(curUpgradeType);
    }

    private void setCurUpType(String curType) {
        logUpgrade("setCurUpFwType() type = " + curType);
        curUpgradeType = curType;
        if (deviceView == null) { return; }
        deviceView.setCurUpgradeType(curUpgradeType);
    }

    /**
     * Checks the downloaded file and sends it to the device folder for its type. Each failed check
     * ends in showErrorAndReset, which skips to the next entry; the one exception is a missing
     * upload folder, where the method only returns.
     */
    private void uploadFile(String pathStr) {
        logUpgrade("uploadFileHandle() path = " + pathStr);
        File curFile = new File(pathStr);
        //获取当前文件路径 文件是否存在
        boolean isExit = !CommonUtils.isEmptyString(pathStr) && curFile.exists();
        if (!isExit) {
            logUpgrade("uploadFileHandle() 没有可上传文件");
            showErrorAndReset(R.string.string_firmware_upload_fail_no_file);
            return;
        }
        // The file size is read on the io scheduler, and the checks that follow run in the
        // subscriber chosen by RxLife.toMain.
        Observable.just(pathStr).subscribeOn(Schedulers.io())
                .map(path -> {
                    //获取文件大小并做文件异常判定
                    return CommonUtils.getFileSize(new File(path));
                })
                .to(RxLife.toMain(lifecycleOwner))
                .subscribe(fileLength -> {
                    if (CommonUtils.isEmptyString(fileLength)) {
                        logUpgrade("uploadFileHandle() 待上传文件大小异常");
                        showErrorAndReset(R.string.string_firmware_upload_fail_uploadFileSizeErr);
                        return;
                    }
                    String curFileMd5Str = MD5Util.getFileMD5(curFile);
                    if (CommonUtils.isEmptyString(curFileMd5Str)) {
                        logUpgrade("uploadFileHandle() 上传文件MD5获取失败");
                        showErrorAndReset(R.string.string_firmware_upload_fail_no_md5);
                        return;
                    }
                    if (CommonUtils.isEmptyString(curUpgradeType)) {
                        logUpgrade("uploadFileHandle() 未获取到当前固件类型");
                        showErrorAndReset(R.string.string_firmware_upload_fail_no_firmwareType);
                        return;
                    }
                    if (upgradeTool == null) {
                        logUpgrade("uploadFileHandle() 未获取到升级工具类对象");
                        showErrorAndReset(R.string.string_firmware_upload_fail_noUpgradeToolClass);
                        return;
                    }
                    //赋值要上传的 本地pathMd5值
                    curPathMd5 = curFileMd5Str;
                    logUpgrade("uploadFileHandle() curPathMd5Str = " + curPathMd5
                            + "; curCompleteFileMd5Str = " + curCompleteMd5);
                    boolean isPatch = "platform".equals(curUpgradeType) || "PictureTranslate".equals(curUpgradeType);
                    // Only full images are compared with the server MD5, ignoring case. Patch
                    // types skip the comparison because both MD5s are sent with their upgrade
                    // command in patchUpgradeFlow2.
                    if (!isPatch && !curCompleteMd5.toLowerCase().equals(curFileMd5Str.toLowerCase())) {
                        showErrorAndReset(R.string.string_firmware_upload_fail_md5_compare_fail);
                        return;
                    }
                    // The file name is the text after the last slash; for example,
                    // "/data/fw/cam.bin" gives "cam.bin". A path that ends in a slash gives an
                    // empty name.
                    String targetFileName = pathStr.substring(pathStr.lastIndexOf("/") + 1);
                    if (CommonUtils.isEmptyString(targetFileName)) {
                        logUpgrade("uploadFileHandle() 未获取上传文件名称");
                        showErrorAndReset(R.string.string_firmware_upload_fail_no_file_name);
                        return;
                    }
                    String uploadFolderPath = getFwUploadFolderPath2(curUpgradeType);
                    if (CommonUtils.isEmptyString(uploadFolderPath)) {
                        logUpgrade("uploadFileHandle() 未获取到上传文件夹路径");
                        return;
                    }
                    // For example, the Camera folder and "cam.bin" give
                    // "/home/gdu_update/camera/cam.bin". That path is used again for the upgrade
                    // command.
                    targetPath = uploadFolderPath + targetFileName;
                    //准备开始上传
                    if (deviceView != null) {
                        //消息给UI 刷新状态
                        deviceView.setCurUpgradeType(curUpgradeType);
                        notifyViewUpgradeState(3);
                        deviceView.updateViewProgress(2, pendingFirmwares.size(),
                                downIndex + 1, 0);
                    }

                    // The flow continues only when upgradeCallback reports the upload as a success
                    // or a failure.
                    upgradeTool.uploadFile(pathStr, "", "", targetPath, "file");

                }, throwable -> {
                    logUpgrade("获取文件大小出错 throwMsg = " + throwable.getMessage());
                    notifyViewUpgradeState(5);
                });
    }

    /**
     * The gimbal types share one folder, the switch sets the folder for the other types, and an
     * unknown type returns "".
     */
    private String getFwUploadFolderPath2(String type) {
        logUpgrade("getFwUploadFolderPath() type = " + type);
        String uploadPath = "";
        if ("YunTai_6K".equals(type) || "YunTai_1K".equals(type) || "YunTai_SmallDoubleLight".equals(type)
                || "YunTai_8KC".equals(type) || "YunTai_FourLight".equals(type) || "YunTai_MultiMount".equals(type)
                || "YunTai_AdapterRing".equals(type)) {
            uploadPath = "/home/gdu_update/gimbal/";
        }
        switch (type) {
            case "flyControl":
                uploadPath = "/home/gdu_update/fc_fireware/";
                break;
            case "Coprocessor":
                uploadPath = "/home/gdu_update/fc_cop/";
                break;
            case "Camera":
                uploadPath = "/home/gdu_update/camera/";
                break;
            case "PictureTranslate":
                uploadPath = "/home/gdu_update/ts_image/";
                break;
            case "Battery_06":
                uploadPath = "/home/gdu_update/battery/SEFU06/";
                break;
            case "Battery_07":
                uploadPath = "/home/gdu_update/battery/GuangWei/";
                break;
            case "Battery_08":
                uploadPath = "/home/gdu_update/battery/SEFU08/";
                break;
            case "platform":
                uploadPath = "/home/gdu_update/platform/";
                break;
        }
        return uploadPath;
    }

    /**
     * Receives upload and upgrade events from FirmwareUpgradeBiz. An upload success moves to the
     * upgrade command, and an upgrade success or failure moves the batch on through
     * handleNextTask2.
     */
    private IFirmwareUpgradeCallback upgradeCallback = new IFirmwareUpgradeCallback() {
        @Override
        public void uploadFaile() {
            logUpgrade("mFlyVersionUpdateBiz uploadFaile()");
            showErrorAndReset(R.string.string_firmware_upload_fail);
        }

        @Override
        public void uploadSuccess() {
            logUpgrade("mFlyVersionUpdateBiz uploadSuccess()");
            handleUploadSuccess();
        }

        @Override
        public void progress(float v) {
            logUpgrade("mFlyVersionUpdateBiz progress() progress = " + v);
            if (deviceView != null && deviceView.isResume()) {
                // Progress phase 2 is the upload phase, using the same one-based index as the
                // download.
                deviceView.updateViewProgress(2, pendingFirmwares.size(),
                        downIndex + 1, (int) v);
            }
        }

        @Override
        public void upgradeProgress(float v) {
            logUpgrade("mFlyVersionUpdateBiz upgradeProgress() progress = " + v);
            // Upgrade progress goes to phase 3 through updateUpgradeProgress2, which also marks
            // the device as upgrading.
            updateUpgradeProgress2((int) v);
        }

        @Override
        public void upgradeSucceed() {
            logUpgrade("mFlyVersionUpdateBiz upgradeSucceed(); isResume = " + deviceView.isResume());
            // deviceView is dereferenced without a null check. If the view is not resumed, the
            // event is dropped and the batch does not advance.
            if (!deviceView.isResume()) { return; }
            if (context != null) {
                String message = context.getString(R.string.install_success);
                String curDeviceVersion = "";
                curDeviceVersion = CommonUtils.getDeviceVersion(curUpgradeType, context);
                if (!CommonUtils.isEmptyString(curDeviceVersion)) {
                    // When a device version is known, it is put in front of the message. For
                    // example, "1.2.3" gives "(1.2.3)" followed by the success text.
                    message = "(" +curDeviceVersion + ")"+context.getString(R.string.install_success);
                }
                showMsgText(message);
            } else {
                showMsgById(R.string.install_success);
            }
            // State type 2 tells handleNextTask2 the upgrade succeeded, which matters for the
            // reboot types.
            handleNextTask2(2);
        }

        @Override
        public void upgradeFailed(int errorNumber) {
            logUpgrade("mFlyVersionUpdateBiz upgradeFailed()"
                    + " errorCode = " + errorNumber + "; isResume = " + deviceView.isResume());
            if (!deviceView.isResume()) { return; }
            // For flight control and coprocessor, a failure report is not final. The code waits up
            // to five one-second ticks, and if progress arrives during that time,
            // isHaveProgressUpload ends the wait without an error. Both flags are cleared
            // afterwards in either outcome.
            if ("flyControl".equals(curUpgradeType) || "Coprocessor".equals(curUpgradeType)) {
                GlobalVariable.updateBeforeHaveFailCallback = true;
                // The first tick comes after one second and take(5) caps the wait at about five
                // seconds. takeUntil completes on the tick that sees progress.
                Observable.interval(1, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).take(5)
                        .takeUntil(aLong -> GlobalVariable.isHaveProgressUpload)
                        .to(RxLife.to(lifecycleOwner))
                        .subscribe(aLong -> {
                        }, throwable -> {
                            logUpgrade("等待是否有进度上报出错 throwMsg = " + throwable.getMessage());
                            if (!GlobalVariable.isHaveProgressUpload) {
                                showErrorAndReset(R.string.string_this_firmware_upgrade_fail);
                            }
                            GlobalVariable.updateBeforeHaveFailCallback = false;
                            GlobalVariable.isHaveProgressUpload = false;
                        }, () -> {
                            if (!GlobalVariable.isHaveProgressUpload) {
                                showErrorAndReset(R.string.string_this_firmware_upgrade_fail);
                            }
                            GlobalVariable.updateBeforeHaveFailCallback = false;
                            GlobalVariable.isHaveProgressUpload = false;
                        });
            } else {
                int errorMsg;
                // Device error numbers map to specific messages; any number not listed, such as 7
                // or 8, gets the generic upgrade-failure text.
                switch (errorNumber) {
                    case 1:
                        errorMsg = R.string.string_firmware_upload_fail_no_file;
                        break;
                    case 2:
                        errorMsg = R.string.string_firmware_upload_fail_requestLinkErr;
                        break;
                    case 3:
                        errorMsg = R.string.string_firmware_upload_fail_createJsonErr;
                        break;
                    case 4:
                        errorMsg = R.string.string_firmware_upload_fail;
                        break;
                    case 5:
                        errorMsg = R.string.string_firmware_upload_fail_sendFinishCmdErr;
                        break;
                    case 6:
                        errorMsg = R.string.string_firmware_upload_fail_disconnectErr;
                        break;
                    case 9:
                        errorMsg = R.string.string_firmware_upload_fail_manualCancel;
                        break;
                    case 10:
                        errorMsg = R.string.string_firmware_upload_fail_fileHeadErr;
                        break;
                    case 11:
                        errorMsg = R.string.string_firmware_upload_fail_md5CheckErr;
                        break;
                    case 12:
                        errorMsg = R.string.string_firmware_upload_fail_fileSizeErr;
                        break;
                    case 13:
                        errorMsg = R.string.string_firmware_upload_fail_noFile;
                        break;
                    case 14:
                        errorMsg = R.string.string_firmware_upload_fail_noStorage;
                        break;
                    case 15:
                        errorMsg = R.string.string_firmware_upload_fail_fileMergeErr;
                        break;
                    case 16:
                        errorMsg = R.string.string_firmware_upload_fail_openFileErr;
                        break;
                    case 17:
                        errorMsg = R.string.string_firmware_upload_fail_memoryErr;
                        break;
                    case 18:
                        errorMsg = R.string.string_firmware_upload_fail_createFilePathErr;
                        break;
                    case 19:
                        errorMsg = R.string.string_firmware_upload_fail_requestFileUploadErr;
                        break;
                    default:
                        errorMsg = R.string.string_this_firmware_upgrade_fail;
                        break;
                }
                showErrorAndReset(errorMsg);
            }
        }
    };

    /**
     * Chooses the command path for the uploaded file. Patch types send both MD5s, bootloader types
     * switch to the bootloader first, and the rest send the command directly. A success of the
     * command shows phase 3 at 0%, and a failure skips to the next entry.
     */
    private void handleUploadSuccess() {
        // isResume is read before the null check below, so deviceView must not be null when this
        // runs.
        boolean isResume = deviceView.isResume();
        logUpgrade("uploadSucHandle() curUpFwType = " + curUpgradeType + "; isResume = " + isResume);
        if (deviceView == null) { return; }
        boolean haveEmptyParam = upgradeTool == null || CommonUtils.isEmptyString(curUpgradeType)
                || CommonUtils.isEmptyString(targetPath);
        logUpgrade("uploadSucHandle uploadSuccess() haveEmptyParam = " + haveEmptyParam);
        if (haveEmptyParam) {
            showErrorAndReset(R.string.string_upgrade_fail_no_file);
        } else {
            boolean upgradeTypePatch = "platform".equals(curUpgradeType) || "PictureTranslate".equals(curUpgradeType);
            if (upgradeTypePatch) {
                patchUpgradeFlow2();
            }  else {
                // These types need the bootloader switch before the upgrade command.
                boolean bootloaderTypes = "Coprocessor".equals(curUpgradeType) || "YunTai_6K".equals(curUpgradeType)
                        || "YunTai_1K".equals(curUpgradeType) || "YunTai_SmallDoubleLight".equals(curUpgradeType)
                        || "YunTai_8KC".equals(curUpgradeType) || "YunTai_FourLight".equals(curUpgradeType)
                        || "YunTai_MultiMount".equals(curUpgradeType) || "YunTai_AdapterRing".equals(curUpgradeType)
                        || "flyControl".equals(curUpgradeType);
                if (bootloaderTypes) {
                    bootloaderUpgrade2();
                } else {
                    if (deviceView != null) {
                        deviceView.setCurUpgradeType(curUpgradeType);
                    }
                    upgradeTool.sendUpgradeCmd(targetPath, "", "", "", (bootType, gduFrame3) -> {
                        logUpgrade("sendUpgradeCmd callback() code = " + bootType);
                        if (bootType != 0) {
                            showErrorAndReset(R.string.string_this_firmware_upgrade_fail_order_send_fail);
                        } else {
                            updateUpgradeProgress2(0);
                        }
                    });
                }
            }
        }
    }

    private void patchUpgradeFlow2() {
        logUpgrade("patchUpgradeFlow() curPathMd5Str = " + curPathMd5
                + "; curCompleteFileMd5Str = " + curCompleteMd5);
        // Both MD5s must be known, because the patch command carries the local file MD5 and the
        // expected full-image MD5.
        if (CommonUtils.isEmptyString(curPathMd5) || CommonUtils.isEmptyString(curCompleteMd5)) {
            logUpgrade("uploadSucHandle uploadSuccess() 上传文件MD5获取失败");
            showErrorAndReset(R.string.string_this_firmware_upgrade_fial_no_md5);
        } else {
            if (deviceView != null) {
                deviceView.setCurUpgradeType(curUpgradeType);
            }
            upgradeTool.sendUpgradeCmd(targetPath, "", curPathMd5, curCompleteMd5, (i, gduFrame3) -> {
                logUpgrade("sendUpgradeCmd callback() code = " + i);
                if (i != 0) {
                    showErrorAndReset(R.string.string_this_firmware_upgrade_fail_order_send_fail);
                } else {
                    updateUpgradeProgress2(0);
                }
            });
        }
    }

    private void bootloaderUpgrade2() {
        logUpgrade("bootloaderUpgrade()");
        //切换boot
        if ("Coprocessor".equals(curUpgradeType) || "flyControl".equals(curUpgradeType)) {
            upgradeTool.switchBootloader(true,null);
        } else {
            // Gimbal types wait for the switch to be acknowledged with code 0 and pause 500 ms
            // before sending the command; any other code is a boot failure.
            upgradeTool.switchBootloader(true, (i, gduFrame3) -> {
                logUpgrade("switchBootloader callBack() code = " + i);
                if (i == 0) {
                    try {
                        // Thread.sleep blocks whichever thread delivers this callback for the 500
                        // ms.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (deviceView != null) {
                        deviceView.setCurUpgradeType(curUpgradeType);
                    }
                    upgradeTool.sendUpgradeCmd(targetPath, "", "", "", (i1, gduFrame3_2) -> {
                        logUpgrade("sendUpgradeCmd callback() code1 = " + i1);
                        if (i1 != 0) {
                            showErrorAndReset(R.string.string_this_firmware_upgrade_fail_order_send_fail);
                        } else {
                            updateUpgradeProgress2(0);
                        }
                    });
                } else {
                    showErrorAndReset(R.string.string_this_firmware_upgrade_fail_boot_fail);
                }
            });
        }
        if ("Coprocessor".equals(curUpgradeType) || "flyControl".equals(curUpgradeType)) {
            logUpgrade("bootloaderUpgrade() sendUpgradeCmd");
            if (deviceView != null) {
                deviceView.setCurUpgradeType(curUpgradeType);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            upgradeTool.sendUpgradeCmd(targetPath, "", "", "", (i, gduFrame3) -> {
                logUpgrade("sendUpgradeCmd callback() code = " + i);
                if (i != 0) {
                    showErrorAndReset(R.string.string_this_firmware_upgrade_fail_order_send_fail);
                } else {
                    updateUpgradeProgress2(0);
                }
            });
        }
    }

    /**
     * A failure still advances a manual batch, because handleNextTask2 is called with type 1 and
     * downloads the next entry.
     */
    private void showErrorAndReset(int resService) {
        showMsgById(resService);
        handleNextTask2(1);
    }

    /**
     * With stateType 1 for failure and 2 for success, this moves the batch on. For example, in a
     * manual batch at downIndex 0, a successful flyControl upgrade sets downIndex to 1, sends
     * state 8 and stops, while a successful Camera upgrade downloads entry 1. After the last
     * entry, downloadFirmwareFlow finds the index out of range and ends the batch.
     */
    private void handleNextTask2(int stateType) {
        logUpgrade("handleNextTask() status = " + stateType + "; downIndex = " + downIndex
                + "; isManualUpgrade = " + GlobalVariable.isManualUpgrade
                + "; isResume = " + deviceView.isResume());
        // While the view is paused nothing advances, and the batch stays at the current index.
        if (!deviceView.isResume()) { return; }
        if (!GlobalVariable.isManualUpgrade) {
            //发送给UI 重置整体升级需要的标示变量
            GlobalVariable.isUpgrading = false;
            notifyViewUpgradeState(2);
        } else {
            boolean isNeedReboot = "platform".equals(curUpgradeType)
                    || "PictureTranslate".equals(curUpgradeType)
                    || "flyControl".equals(curUpgradeType);
            downIndex += 1;
            if (isNeedReboot && stateType == 2) {
                notifyViewUpgradeState(8);
            } else {
                downloadFirmwareFlow();
            }
        }
    }

    private void showMsgById(int resService) {
        if (deviceView == null) { return; }
        deviceView.showMsg(resService);
    }

    private void showMsgText(String curDeviceVersion) {
        if (deviceView == null) { return; }
        deviceView.showMsg(curDeviceVersion);
    }

    private void updateUpgradeProgress2(int progress) {
        logUpgrade("updateUpgradeProgress() progress = " + progress);
        if (deviceView == null || !deviceView.isResume()) { return; }
        // Any upgrade progress, including the 0% sent after a command is accepted, marks the
        // global upgrade flag as active.
        GlobalVariable.isUpgrading = true;
        deviceView.updateViewProgress(3, pendingFirmwares.size(),
                downIndex + 1, progress);
    }

    /**
     * Asks the server for an app update, using the app's own version name as the installed
     * version. A missing base URL or cookie gives state 12, and a request error gives state 11. An
     * answer without data notifies nothing.
     */
    public void checkAppVersionState(String cookie) {
        if (CommonUtils.isEmptyString(baseUrl) || CommonUtils.isEmptyString(cookie)) {
            notifyViewUpgradeState(12);
            return;
        }
        if (upgradeService == null) {
            upgradeService = RetrofitClient.createService(UpgradeFwService.class);
        }
        String getUpgradeUrl = baseUrl + "upgrade/patch/getDownloadUrl";
        String session = "JSESSIONID=" + cookie;
        String appVersionName = CommonUtils.getAppVersionName(context);
        upgradeService.getDownloadUrl(session, getUpgradeUrl, "GduFlight", appVersionName)
                .to(RxLife.toMain(lifecycleOwner))
                .subscribe(resultBean -> {
                    boolean haveData = resultBean != null && resultBean.isSuccess()
                            && resultBean.getData() != null;
                    if (haveData) {
                        GDUFirmwareInformation information = resultBean.getData();
                        String newVersionName = information.getNewVersionName();
                        String versionDownloadUrl = information.getVersionDownloadUrl();
                        List<VersionDataBean> dataList = new ArrayList<>();
                        VersionDataBean versionBean = new VersionDataBean();
                        versionBean.version = newVersionName;
                        versionBean.version_code = information.getNewVersionNum() + "";
                        // The release notes are chosen by the device language, Chinese or English.
                        if (CommonUtils.isChineseLanguage(context)) {
                            versionBean.version_log = information.getRemark();
                        } else {
                            versionBean.version_log = information.getRemarkEn();
                        }
                        versionBean.download_url = versionDownloadUrl;
                        // The file name is derived from the server version; for example, "2.1.0"
                        // gives "flight_2.1.0.apk".
                        versionBean.file_name = "flight_" + newVersionName + ".apk";
                        dataList.add(versionBean);
                        notifyChangeResult(0, dataList);
                    }
                }, throwable -> {
                    notifyViewUpgradeState(11);
                });
    }

    public void getFirmwareVersion() {
        logUpgrade("getFirmwareVersion()");
        if (firmwareVersion == null) { return; }
        // Does nothing if firmwareVersion is null.
        firmwareVersion.getFlyFirmwareVersion();
    }

    private void logUpgrade(String infoStr) {
        UpgradeLog2File.getSingle().saveData(infoStr);
    }

    public void onDestory(){
        // Unregisters the callback registered in the constructor and then tears down the shared
        // FirmwareUpgradeBiz instance.
        FirmwareUpgradeBiz.getInstance().unRegisterViewCallback(upgradeCallback);
        FirmwareUpgradeBiz.getInstance().onDestroy();
    }

    /**
     * In a getFirmwareInfo run, onCurrentFirmwareGot comes first with the device readings. After
     * that, onNewFirmwareGot or onFirmwareGotFailed comes once firmwareRequester reports.
     */
    public interface OnGetFirmwareListener {
        void onCurrentFirmwareGot(FirmwareInfo firmwareInfo);
        void onNewFirmwareGot(FirmwareInfo firmwareInfo);
        void onFirmwareGotFailed(int error);
    }
}
