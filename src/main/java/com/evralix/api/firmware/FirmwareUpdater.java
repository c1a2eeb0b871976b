/*
 * Checks a firmware server for updates to each component of the connected aircraft and reports the
 * ones newer than the versions the app has stored. setListener reads the last plan type and calls
 * fetchAllFirmware, whose worker thread calls getFirmwareUpdate for six firmware types in turn.
 * Each call builds POST parameters from stored preferences, parses the reply, picks the upgrade
 * entry, saves it to preferences and a JSON file, and adds it to firmwareMap and firmwareList when
 * it is newer. When the thread ends, a message on the handler's looper either hands the list to
 * the listener or reports an error, so the list, the map and the planType fields are shared across
 * threads.
 */
package com.evralix.api.firmware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.api.Util.ConnectionUtil;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.BatteryType;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gduclient.helper.HttpHelper;
import com.evralix.gduclient.util.HttpUtil;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.util.DataUtil;
import com.evralix.util.FileUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater implements FirmwareUpdateManager {
    private static FirmwareUpdater instance;
    private Context context;
    /**
     * Captured at construction and compared in getInstance to decide whether the singleton must be
     * rebuilt.
     */
    private GduCommunication3 communication;

    private Gson gson;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private HttpHelper httpHelper;
    // 消息类型: 1 全部请求完成, 2 请求出错
    private final int typeOne = 1;
    private final int typeTwo = 2;

    private UpdateListener listener;

    /**
     * 当前固件信息
     */
    private List<FirmwareUpdateBean> firmwareList;
    /**
     * 当前固件信息
     */
    private Map<Integer, FirmwareUpdateBean> firmwareMap;

    /**
     * 历史固件信息
     */
    private Map<Integer, Map<Integer, FirmwareUpdateBean>> historyMap;


    /**
     * 当前系列
     */
    private int planType;

    /**
     * 最后一次固件网络请求的系列
     */
    private int lastPlanType;

    /**
     * The context from the first call is kept, and later arguments are ignored, until a new SDK
     * start brings a new communication: then a new updater takes the context given.
     */
    public static FirmwareUpdater getInstance(Context context) {
        if (instance == null || instance.communication != GduSocketManager.getInstance().getCommunication()) {
            instance = new FirmwareUpdater(context);
        }
        return instance;
    }

    private FirmwareUpdater(Context context) {
        this.context = context;
        communication = GduSocketManager.getInstance().getCommunication();
        gson = new Gson();
        httpHelper = new HttpHelper();
        // The list and map are concurrent because the fetch thread writes them while the handler
        // thread and callers read them; historyMap is written only from the handler.
        firmwareList = new CopyOnWriteArrayList<>();
        firmwareMap = new ConcurrentHashMap<>();
        historyMap = new HashMap<>();
        initHandler();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case typeOne: {
                        // Stores a reference to the live firmwareMap, not a copy, so the next
                        // fetchAllFirmware clear also empties this history entry.
                        historyMap.put(planType, firmwareMap);
                        // setListener stores listener before it starts the fetch that leads here.
                        listener.onUpdateList(firmwareList);
                        break;
                    }
                    case typeTwo: {
                        listener.onError(-100);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 取得对应系列的项目编码
     *
     * @param planType
     */
    private int getProjectCode(int planType) {
        // Only O2Plan_Normal has a project code (3); every other plan type yields -1, which
        // buildParams still sends as the project value.
        int returnProject = -1;
        PlanType type = PlanType.get(planType);
        switch (type) {

            case O2Plan_Normal: {
                returnProject = 3;
                break;
            }

        }
        return returnProject;
    }

    /**
     * @param planType 请求系列枚举值
     */
    private void fetchAllFirmware(int planType) {
        // planType is used by saveVersionToPrefs and the handler for keys; lastPlanType is what
        // selectUpgradeBean reads the current fly version with.
        if (this.planType != planType) {
            this.planType = planType;
        }
        lastPlanType = planType;
        // Cleared on the calling thread before the worker starts, so results from a previous
        // series never mix with this one.
        firmwareList.clear();
        firmwareMap.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                // Requests run one after another; an IOException or JSONException in any of them
                // skips the rest and turns the message into the error case, while results already
                // stored stay in firmwareMap.
                try {
                    //飞机
                    getFirmwareUpdate(planType, FirmwareType.FLY_FIRMWARE.getKey());
                    //电池
                    getFirmwareUpdate(planType, FirmwareType.BATTER_FIRMWARE.getKey());
                    //系统固件
                    getFirmwareUpdate(planType, FirmwareType.OTA_FIRMWARE.getKey());
                    //图传中继
                    getFirmwareUpdate(planType, FirmwareType.AP12_FIRMWARE.getKey());
                    //SAGA RC
                    getFirmwareUpdate(planType, FirmwareType.SAGA_RCA_FIRMWARE.getKey());
                    //计算棒
                    getFirmwareUpdate(planType, FirmwareType.COMPUTE_STICK_FIRMWARE.getKey());
                } catch (IOException e) {
                    msg.what = 2;
                } catch (JSONException e) {
                    msg.what = 2;
                }
                // Posting to the handler moves result delivery onto the handler's looper thread.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Removes only the first entry whose type equals flag; getFirmwareUpdate passes a firmware
     * type here.
     */
    private void removeFromList(int flag) {
        if (firmwareList == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < firmwareList.size(); i++) {
            if (firmwareList.get(i) != null && firmwareList.get(i).getType() == flag) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            firmwareList.remove(index);
        }
    }

    private boolean isFirmwareSupported(int firmwareType) {
        if (firmwareType == FirmwareType.AP12_FIRMWARE.getKey()) {
            // AP12 firmware is checked only when connected through MGP03_RC_USB; every other type
            // is supported.
            if (ConnectionUtil.getConnType() != ConnType.MGP03_RC_USB) {
                return false;
            }
        }
        return true;
    }

    private FirmwareUpdateBean parseFirmwareResponse(String result, String curVersion, int firmwareType,
                                                     String firmwareName, int planType) throws JSONException, IOException {
        // A nonzero error field means no update data, and the caller then treats the type as
        // failed and clears its cache. fillFileSizes issues HTTP requests before selection, so
        // this must run off the main thread.
        JSONObject jsonObject = new JSONObject(result);
        int error = jsonObject.getInt("error");
        if (error != 0) {
            return null;
        }
        FirmwareUpdateBean updateBean = gson.fromJson(jsonObject.getJSONObject("data").toString(), FirmwareUpdateBean.class);
        fillFileSizes(firmwareType, updateBean);
        FirmwareUpdateBean upgradeBean = selectUpgradeBean(firmwareType, updateBean);
        // Both the server's top bean and the chosen entry get the plan type, since for fly
        // firmware they can be different objects.
        upgradeBean.setPlanType(planType);
        updateBean.setPlanType(planType);
        prepareBean(upgradeBean, curVersion, firmwareType, firmwareName);
        return upgradeBean;
    }

    private void fillFileSizes(int firmwareType, FirmwareUpdateBean updateBean) throws IOException {
        // Fly firmware carries an update_array of candidate packages, each sized with its own HTTP
        // request; every type also sizes its top-level download_file.
        if (firmwareType == FirmwareType.FLY_FIRMWARE.getKey()) {
            List<FirmwareUpdateBean> updateList = updateBean.getUpdate_array();
            if (updateList != null && updateList.size() > 0) {
                for (FirmwareUpdateBean itemBean : updateList) {
                    itemBean.setSize(httpHelper.getFileSize(itemBean.getDownload_file()));
                }
            }
        }
        updateBean.setSize(httpHelper.getFileSize(updateBean.getDownload_file()));
    }

    private FirmwareUpdateBean selectUpgradeBean(int firmwareType, FirmwareUpdateBean originBean) {
        if (firmwareType != FirmwareType.FLY_FIRMWARE.getKey()) {
            return originBean;
        }
        if (originBean == null) {
            return null;
        }
        // Reads the current version under lastPlanType rather than a parameter, so the result
        // depends on the series of the last fetchAllFirmware.
        String mCurVersion = getVersionInfo(firmwareType, lastPlanType)[0];
        List<FirmwareUpdateBean> list = originBean.getUpdate_array();
        // With zero or one candidate there is nothing to choose and the top bean is used.
        if (list == null || list.size() <= 1) {
            return originBean;
        }

        // Sorts update_array in place, so the bean's own list stays ascending afterwards. Example:
        // current 1.5 with candidates 2.0, 1.2, 1.6 sorts to 1.2, 1.6, 2.0 and returns 1.6, the
        // smallest step above the current version.
        sortByVersion(list);
        // 判断是否需要更新,将现在的list按版本号高低排序,版本号低的排在前面
        for (FirmwareUpdateBean itemBean : list) {
            if (!TextUtils.isEmpty(itemBean.getVersion()) && !TextUtils.isEmpty(mCurVersion)) {
                // 取第一个版本比当前版本高的固件作为待更新的固件
                if (Double.parseDouble(itemBean.getVersion()) > Double.parseDouble(mCurVersion)) {
                    return itemBean;
                }
            }
        }
        // Reached when no candidate is higher or the current version is empty.
        return originBean;
    }

    private void sortByVersion(List<FirmwareUpdateBean> list) {
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVersion((FirmwareUpdateBean) lhs, (FirmwareUpdateBean) rhs);
            }

            public int compareVersion(FirmwareUpdateBean itemBean1, FirmwareUpdateBean itemBean2) {
                // Null entries rank equal to anything; non-null versions must be numeric strings,
                // or Double.parseDouble throws during the sort.
                if (itemBean1 == null || itemBean2 == null) {
                    return 0;
                }
                double itemVer1 = Double.parseDouble(itemBean1.getVersion());
                double itemVer2 = Double.parseDouble(itemBean2.getVersion());

                // Only the sign of the difference matters, mapped to -1, 0 or 1.
                double result = itemVer1 - itemVer2;
                if (result > 0) {
                    return 1;
                } else if (result == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    private Map<String, String> buildParams(int firmwareType, int planType, String versionInfo) {
        int projectCode = getProjectCode(planType);
        Map<String, String> params = new HashMap<>();
        // Numbers become strings by concatenation since the POST body is a string map.
        params.put("project", projectCode + "");
        params.put("type", firmwareType + "");
        YhLog.LogE("project=" + projectCode);
        YhLog.LogE("firmwareType=" + firmwareType);

        // Fly firmware sends the current version and a fixed sub_type of 1.
        if (firmwareType == FirmwareType.FLY_FIRMWARE.getKey()) {
            params.put("version", versionInfo);
            YhLog.LogE("fly version=" + versionInfo);
            params.put("sub_type", "1");
        }

        if (firmwareType == FirmwareType.BATTER_FIRMWARE.getKey()) {
            // Battery requests need the battery code stored for this plan; without it no
            // parameters are built and null is returned.
            String planBatteryKey = FirmwareUtils.getPlanFileName("fly_type", planType, "battery_code");
            String battery_code = SPUtils.getString(context, planBatteryKey);
            if (TextUtils.isEmpty(battery_code)) {
                return null;
            }
            // The stored code is a decimal byte string mapped through BatteryType to the code the
            // web server uses.
            byte battery_code_byte = BatteryType.get(Byte.parseByte(battery_code)).getType_InWebServer();
            RonLog.LogE("sub_type:" + battery_code_byte);
            params.put("sub_type", battery_code_byte + "");
        }
        return params;
    }

    /**
     * Returns {current version, display label}; current versions come from "fly_type" preference
     * keys, while this class writes server versions under "net_type" keys. A type with no case
     * gives two empty strings.
     */
    private String[] getVersionInfo(int firmwareType, int planType) {
        String versionInfo = "";
        String firmwareName = "";
        switch (FirmwareType.get(firmwareType)) {
            case FLY_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.FLY_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "固件版本";
                break;
            }
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.get(firmwareType).getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "云台版本";
                break;

            }
            case BATTER_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.BATTER_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "智能电池版本";
                break;
            }
            case SAGA_RCA_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.SAGA_RCA_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "GR111版本";
                break;
            }
            case OTA_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.OTA_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey) + "";
                firmwareName = "系统版本";
                break;
            }
            case AP12_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.AP12_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "图传中继版本";
                break;
            }
            case COMPUTE_STICK_FIRMWARE: {
                String planKey = FirmwareUtils.getPlanFileName("fly_type", planType, FirmwareType.COMPUTE_STICK_FIRMWARE.getEnValue());
                versionInfo = SPUtils.getString(context, planKey);
                firmwareName = "计算棒版本";
                break;
            }

        }
        return new String[]{versionInfo, firmwareName};
    }

    /**
     * The type must be set before saveVersionToPrefs and saveToFile, because both derive their key
     * or file path from it.
     */
    private void prepareBean(FirmwareUpdateBean bean, String versionInfo, int firmwareType, String firmwareName) {
        //OTA特殊情况
        if (firmwareType == FirmwareType.OTA_FIRMWARE.getKey()) {
            bean.setRawVersion(bean.getVersion());
            bean.setVersion(bean.getVersion());
        }
        bean.setType(firmwareType);
        bean.setCurVersion(versionInfo);
        saveVersionToPrefs(bean);
        saveToFile(bean);
    }

    /**
     * Rebuilds the list from scratch, so its order follows the map's iteration order rather than
     * arrival order.
     */
    private void updateList(Map<Integer, FirmwareUpdateBean> map) {
        firmwareList.clear();
        if (map != null) {
            for (FirmwareUpdateBean item : map.values()) {
                firmwareList.add(item);
            }
        }
    }

    private void applyGlobalVariables(FirmwareUpdateBean bean) {
        if (bean == null) {
            return;
        }
        // For fly firmware this may pick a candidate from update_array again rather than use the
        // bean passed in.
        FirmwareUpdateBean upgradeBean = selectUpgradeBean(bean.getType(), bean);
        int type = upgradeBean.getType();

        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE: {
                // Splits on dots: 2.3 gives bigVersion 2, smallVersion 3 and planeVersion
                // GDUUpdate_2.3, so the version needs at least two numeric parts.
                String[] tmp = upgradeBean.getVersion().split("\\.");
                GlobalVariable.bigVersion = (byte) Integer.parseInt(tmp[0]);
                GlobalVariable.smallVersion = (byte) Integer.parseInt(tmp[1]);
                GlobalVariable.planeVersion = "GDUUpdate_" + upgradeBean.getVersion();
                GlobalVariable.flyFirmwareMd5 = upgradeBean.getMd5();
                break;
            }
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE: {
                GlobalVariable.gimbalFirmwareMd5 = upgradeBean.getMd5();
                break;
            }
            case BATTER_FIRMWARE: {
                GlobalVariable.batterFirmwareMd5 = upgradeBean.getMd5();
                break;
            }
            case SAGA_RCA_FIRMWARE: {
                GlobalVariable.RCaFirmwareMd5 = upgradeBean.getMd5();
                break;
            }
            case OTA_FIRMWARE: {
                GlobalVariable.OTAFirmwareMd5 = upgradeBean.getMd5();
                // OTA versions are parsed as a long, so they must be plain digits.
                GlobalVariable.OTAVersion = Long.parseLong(upgradeBean.getVersion());
                break;
            }
            case AP12_FIRMWARE: {
                GlobalVariable.AP12FirmwareMd5 = upgradeBean.getMd5();
                break;
            }
            case COMPUTE_STICK_FIRMWARE: {
                GlobalVariable.ComputeStickFirmwareMd5 = upgradeBean.getMd5();
                GlobalVariable.ComputeStickVersion = upgradeBean.getVersion();
                break;
            }
        }
    }

    private void saveVersionToPrefs(FirmwareUpdateBean bean) {
        if (bean == null) {
            return;
        }
        int firmwareType = bean.getType();
        FirmwareType firmwareTypeEnum = FirmwareType.get(firmwareType);
        // Keyed by the field planType, not the bean's own plan type, under the "net_type" prefix
        // that getFirmwareUpdate clears on failure and check clears for all types.
        String prefKey = FirmwareUtils.getPlanFileName("net_type", planType, firmwareTypeEnum.getEnValue());
        SPUtils.put(context, prefKey, getVersionToSave(bean));
    }

    private String getVersionToSave(FirmwareUpdateBean bean) {
        if (bean.getType() == FirmwareType.FLY_FIRMWARE.getKey()) {
            // Fly firmware stores the version of the chosen candidate, which can differ from the
            // top bean's version.
            return selectUpgradeBean(FirmwareType.FLY_FIRMWARE.getKey(), bean).getVersion();
        }
        return bean.getVersion();
    }

    private void saveToFile(FirmwareUpdateBean bean) {
        if (bean == null) {
            return;
        }
        FirmwareType firmwareType = FirmwareType.get(bean.getType());
        // One JSON file per firmware type in the upgrade directory; a later save for the same type
        // overwrites it.
        String filePath = FirmwareUtils.getUpgradeDir() + "/" + firmwareType.getEnValue() + ".firmware";
        FileUtils.setRawDataToFile(filePath, gson.toJson(bean));
    }

    /**
     * Reads the path saveToFile writes, then reselects the candidate and rewrites the "net_type"
     * preference.
     */
    private FirmwareUpdateBean loadFromFile(int firmwareType) {
        FirmwareType firmwareTypeEnum = FirmwareType.get(firmwareType);
        String filePath = FirmwareUtils.getUpgradeDir() + "/" + firmwareTypeEnum.getEnValue() + ".firmware";
        String data = FileUtils.getFile(filePath);
        FirmwareUpdateBean originBean = gson.fromJson(data, FirmwareUpdateBean.class);
        FirmwareUpdateBean upgradeBean = selectUpgradeBean(firmwareType, originBean);
        saveVersionToPrefs(upgradeBean);
        return upgradeBean;
    }

    private boolean isNewerVersion(String curVersion, String versionInfo, int firmwareType) {
        // Null or empty inputs never count as newer.
        if (curVersion == null || versionInfo == null || curVersion.length() == 0
                || versionInfo.length() == 0) {
            return false;
        }
        String[] newVersion = versionInfo.split("\\.");
        // Versions with more than two dot parts, such as 1.2.3, compare as integer codes from
        // DataUtil.formatVersionCode, and a current code of 0 blocks the update; shorter ones,
        // such as 2.1 against 2.0, count as newer only when compareDoubleStr returns 1.
        if (newVersion.length > 2) {

            int curVer = DataUtil.formatVersionCode(curVersion);
            int newVer = DataUtil.formatVersionCode(versionInfo);
            Log.d("janedoe", "curVersion--->" + curVer + "newVersion-->" + newVer);
            if (newVer > curVer && curVer != 0) {
                return true;
            }
        } else {
            if (DataUtil.compareDoubleStr(versionInfo, curVersion) == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setListener(UpdateListener listener) {
        // The listener is stored before the context check so the error can reach it; every call
        // also starts a new fetch for the series saved under user_last_plantype.
        this.listener = listener;
        if (context == null) {
            listener.onError(-101);
            return;
        }
        int lasetPlantype = SPUtils.getInt(context, "user_last_plantype");
        fetchAllFirmware(lasetPlantype);
    }

    @Override
    public void startCheck(int lastPlaneType) {
        // Takes a firmware type despite its parameter name, dropping that type from both the list
        // and the map.
        removeFromList(lastPlaneType);
        firmwareMap.remove(lastPlaneType);
    }

    /**
     * 网络请求失败时清除sp缓存里的版本号 防止下次取缓存
     *
     * @param planType
     * @param firmwareType
     */
    @Override
    public FirmwareUpdateBean getFirmwareUpdate(int planType, int firmwareType) throws IOException, JSONException {
        // Unsupported types return null without touching caches or the list.
        if (!isFirmwareSupported(firmwareType)) {
            return null;
        }
        //网络请求
        String result = null;
        int lastPlaneType = planType;
        String[] versionInfo = getVersionInfo(firmwareType, lastPlaneType);
        String curVersion = versionInfo[0];
        String firmwareName = versionInfo[1];
        //获取固键信息的参数
        Map<String, String> params = buildParams(firmwareType, lastPlaneType, curVersion);
        RonLog.LogE("开始获取版本信息:" + curVersion);
        //WiFi连接时不进行网络请求
        if (ConnectionUtil.getConnType() != ConnType.MGP03_WIFI) {
            String url = WebUrlConfig.BASEURL + "api/other/file_update";
            result = HttpUtil.sendPost(url, params);
            RonLog.LogE("开始获取版本信息:" + result);
        }
        FirmwareUpdateBean hasUpgradeBean = null;
        if (!TextUtils.isEmpty(result)) {
            hasUpgradeBean = parseFirmwareResponse(result, curVersion, firmwareType, firmwareName, lastPlaneType);
        }
        // Global MD5 and version fields are updated for any successful reply, even when the update
        // is not newer.
        if (hasUpgradeBean != null) {
            applyGlobalVariables(hasUpgradeBean);
            hasUpgradeBean.setCurVersion(curVersion);
        } else {// 服务器返回出错时，清除本地该型号的固件版本缓存
            // Clears using the parameter planType, while saveVersionToPrefs writes with the field
            // planType; fetchAllFirmware sets the field to the same value before calling here.
            String prefKey = FirmwareUtils.getPlanFileName("net_type", planType, FirmwareType.get(firmwareType).getEnValue());
            SPUtils.put(context, prefKey, "");
            startCheck(firmwareType);
        }
        // Only versions newer than the current one enter firmwareMap, and the list is rebuilt from
        // it each time.
        if (hasUpgradeBean != null && isNewerVersion(curVersion, hasUpgradeBean.getVersion(), firmwareType)) {
            hasUpgradeBean.setTypeName(FirmwareType.get(firmwareType).getValue());
            firmwareMap.put(hasUpgradeBean.getType(), hasUpgradeBean);
            updateList(firmwareMap);
        }
        return hasUpgradeBean;
    }

    @Override
    public FirmwareUpdateBean getFirmwareUpdateBean(int firmwareType) {
        if (firmwareMap != null) {
            if (firmwareType != FirmwareType.FLY_FIRMWARE.getKey()) {
                return firmwareMap.get(firmwareType);
            }
            // Fly firmware reselects a candidate from the stored bean's update_array on each call.
            return selectUpgradeBean(firmwareType, firmwareMap.get(firmwareType));
        }
        return null;
    }

    @Override
    public Map<Integer, FirmwareUpdateBean> getAllFirmwareUpdates() {
        // Returns the live concurrent map, so callers see later fetches and removals.
        return firmwareMap;
    }

    @Override
    public void clear() {
        // Delegates to FirmwareUtils for the upgrade directory that saveToFile writes into;
        // preferences and the in-memory map and list are left as they are.
        FirmwareUtils.clearUpgradeDir();
    }

    @Override
    public void check() {
        // Blanks the "net_type" version for every pair of firmware type and plan type.
        FirmwareType[] firmwareTypes = FirmwareType.values();
        for (FirmwareType item : firmwareTypes) {
            for (PlanType planType : PlanType.values()) {
                String prefKey = FirmwareUtils.getPlanFileName("net_type", planType.getKey(), item.getEnValue());
                SPUtils.put(context, prefKey, "");
            }
        }
    }

    public boolean hasNewFirmware() {
        // True when any listed update has flag "1"; the temporary list only counts them.
        List<FirmwareUpdateBean> firmwareList1 = new ArrayList<>();
        if (firmwareList != null && firmwareList.size() != 0) {
            for (FirmwareUpdateBean item : firmwareList) {
                if (item != null && item.getFlag().equals("1")) {
                    firmwareList1.add(item);
                }
            }
        }
        if (firmwareList1.size() > 0) {
            return true;
        }
        return false;
    }
}
