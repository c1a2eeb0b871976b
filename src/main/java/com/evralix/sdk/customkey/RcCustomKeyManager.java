/*
 * Turns remote-controller button reports into camera and gimbal commands. The constructor takes
 * the shared GduCommunication3 and registers a cyclic callback. Each incoming frame is decoded by
 * parserData into six key flags and a zoom status, then forwarded unchanged to listeners added
 * through addSocketCallBack3. A two-key press is first matched against stored combination
 * bindings; otherwise the single pressed input is looked up. Either way the bound menu type goes
 * through doKeyAction to doAction, which dispatches to zoom, EV, imaging-mode, gimbal and
 * home-point commands, while per-frame key state, a zoom throttle timestamp and busy flags carry
 * over between calls.
 */
package com.evralix.sdk.customkey;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;
import com.evralix.util.GimbalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance registers its own cyclic callback in the constructor and keeps its own repeat and
 * zoom state, so every key frame is judged against the previous frame seen by the same instance.
 */
public class RcCustomKeyManager {

    //云台回中
    private final static int MENU_ACTION_GIMBAL_TO_CENTER = 101;
    //云台朝下
    private final static int MENU_ACTION_GIMBAL_TO_DOWN = 102;
    /**
     * Bound menu value 103 passes -90 and 0 together in one setGimbalAngle call instead of sending
     * two separate commands.
     */
    private final static int MENU_ACTION_GIMBAL_CENTER_DOWN = 103;
    //云台俯仰角回中
    private final static int MENU_ACTION_GIMBAL_PITCH_TO_CENTER = 104;
    //航向回中
    private final static int MENU_ACTION_GIMBAL_COURSE_TO_CENTER = 105;

    /**
     * Listeners that receive every raw key frame after this class has parsed it;
     * addSocketCallBack3 keeps the entries distinct.
     */
    private final ArrayList<SocketCallBack3> callBack3List = new ArrayList<>();

    /**
     * Message id posted to mHandle; when it fires, the continuous zoom started by a held key is
     * stopped.
     */
    private final int STOP_CAMERA_ZOOM = 10001;
    /**
     * Milliseconds without a new zoom frame before the stop is sent; each new zoom frame pushes
     * this deadline back.
     */
    private final int DELAY_STOP_TIME = 300;
    private final int IS_FLIGHT_ROUTE_PLAN = 10002;
    private final int SWITCH_LIGHT_TYPE_FAIL = 10003;

    /**
     * Time of the last stepped zoom command, shared by zoom in and zoom out, so both directions
     * together send at most one step per 300 ms.
     */
    private long lastSetTime = 0;
    /**
     * True from the start of a continuous zoom until the delayed stop, so repeated frames while
     * the key is held don't resend the start command.
     */
    private boolean isZooming;
    /**
     * Set while an imaging-mode change is in flight and cleared only in the setImgMode callback,
     * so presses arriving before the reply are ignored.
     */
    private boolean isChangeLighting;
    /**
     * Packed key bits and zoom status of the previous frame; an equal packed value on the next
     * frame marks the press as a repeat.
     */
    private int lastKeyState;
    private boolean isKeyRepeat;
    private GduCommunication3 gduCommunication3;

    /**
     * Runs on the main looper and handles only the stop-zoom message; isZooming is cleared before
     * STOP_ZOOM is sent, so a later press starts a fresh zoom.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == STOP_CAMERA_ZOOM) {
                isZooming = false;
                manualZoom(ZoomMotion.STOP_ZOOM);
                return;
            }
        }
    };

    public RcCustomKeyManager() {
        gduCommunication3 = GduSocketManager.getInstance().getCommunication();
        Log.d("RcCustomKeyManager", "gduCommunication3 =" + gduCommunication3);
        // Every frame with id 0x03030004 is parsed first and only then passed to listeners, so any
        // action it triggers has already been dispatched when listeners see it.
        gduCommunication3.addCycleACKCB(0x03030004, (code, gduFrame) -> {
            parserData(gduFrame);
            if (callBack3List == null) {
                return;
            }
            for (SocketCallBack3 callBack3 : callBack3List) {
                callBack3.callBack(code, gduFrame);
            }
        });
    }

    private void parserData(GduFrame3 gduFrame) {
        // Index 18 is the highest byte read, so shorter frames are dropped without touching
        // lastKeyState or the repeat flag.
        if (gduFrame == null || gduFrame.frameContent == null || gduFrame.frameContent.length < 19) {
            return;
        }
        // The first two entries of the bit array for byte 16 give keys 1 and 2; the first four
        // entries for byte 18 give keys 3 to 6.
        byte[] bit = DataUtil.getBit(gduFrame.frameContent[16]);
        byte[] bit2 = DataUtil.getBit(gduFrame.frameContent[18]);

        // The upper nibble of byte 12 is the zoom status. The shift works on a signed byte, so a
        // value with the top bit set comes out negative and matches none of the statuses 1 to 5.
        byte zoomStatus = (byte) (gduFrame.frameContent[12] >> 4);
        byte key1 = bit[0];
        byte key2 = bit[1];
        byte key3 = bit2[0];
        byte key4 = bit2[1];
        byte key5 = bit2[2];
        byte key6 = bit2[3];
        // Packs the six flags into bits 0–5 and the zoom status from bit 6 up, giving one int that
        // changes whenever any input changes; for example, only key3 down with zoom status 2 gives
        // 4 | 128 = 132.
        int keyState = key1 | key2 << 1 | key3 << 2 | key4 << 3 | key5 << 4 | key6 << 5 | (zoomStatus & 0xFF) << 6;
        // The repeat flag must be computed before lastKeyState is overwritten. A held key yields
        // the same value on every cyclic frame, so only its first frame counts as a new press.
        isKeyRepeat = keyState == lastKeyState;
        lastKeyState = keyState;
        boolean hasDoneCombKey = hasDoneCombKey(key1, key2, key3, key4, key5, key6);
        // Combination bindings take precedence: when one matches, the single-key lookup is skipped
        // for this frame.
        if (useCombKeyDelAction(hasDoneCombKey, key1, key2, key3, key4, key5, key6, zoomStatus)) {
            return;
        }
        usePrivateKeyDelAction(key1, key2, key3, key4, key5, key6, zoomStatus);
    }

    /**
     * 处理组合按键的操作
     *
     * @return 是否执行了组合按键的Action
     */
    private boolean useCombKeyDelAction(boolean hasDoneCombKey, byte key1, byte key2, byte key3, byte key4, byte key5, byte key6, byte zoomStatus) {
        if (hasDoneCombKey) {
            // Bindings are read from storage on every frame with exactly two of keys 1–6 down. The
            // first binding whose two keys are both down wins, and later ones are not checked.
            List<RcCustomKeyBean> combKeyBeans = RcCustomKeyDaoHelper.queryCombKeyList();
            if (combKeyBeans != null) {
                for (RcCustomKeyBean keyBean : combKeyBeans) {
                    boolean isKeyHasDone1 = isKeyHasDone(keyBean.getCombKey1(), key1, key2, key3, key4, key5, key6, zoomStatus);
                    boolean isKeyHasDone2 = isKeyHasDone(keyBean.getCombKey2(), key1, key2, key3, key4, key5, key6, zoomStatus);
                    if (isKeyHasDone1 && isKeyHasDone2) {
                        //执行Action
                        doKeyAction(keyBean.getMenuType());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void usePrivateKeyDelAction(byte key1, byte key2, byte key3, byte key4, byte key5, byte key6, byte zoomStatus) {
        // The checks run in order, so the last match wins. With key2 and key5 down and zoom status
        // 0, bindKey ends at 5; any zoom status from 1 to 5 overrides all keys, so key1 plus
        // status 3 gives 9.
        int bindKey = 0;
        if (key1 == 1) {
            bindKey = 1;
        }

        if (key2 == 1) {
            bindKey = 2;
        }

        if (key3 == 1) {
            bindKey = 3;
        }

        if (key4 == 1) {
            bindKey = 4;
        }

        if (key5 == 1) {
            bindKey = 5;
        }

        if (key6 == 1) {
            bindKey = 6;
        }

        if (zoomStatus == 1) {
            bindKey = 7;
        }

        if (zoomStatus == 2) {
            bindKey = 8;
        }

        if (zoomStatus == 3) {
            bindKey = 9;
        }

        if (zoomStatus == 4) {
            bindKey = 10;
        }

        if (zoomStatus == 5) {
            bindKey = 11;
        }

        // No key down and no zoom status means there is nothing to run.
        if (bindKey == 0) {
            return;
        }
        // Keys 7 to 11 stand for zoom statuses 1 to 5, the same numbering isKeyHasDone uses for
        // combination keys.
        RcCustomKeyBean keyBean = RcCustomKeyDaoHelper.query(bindKey);
        if (keyBean == null) {
            return;
        }
        //执行Action
        doKeyAction(keyBean.getMenuType());
    }

    // Zoom actions repeat while the key is held; other actions run once per press.
    private void doKeyAction(int menuAction) {
        // Letting repeats of menu types 1 and 2 through is what keeps re-posting the delayed stop
        // in handlerZoomAdd and handlerZoomSub, so the zoom keeps running for as long as frames
        // keep arriving.
        if (isKeyRepeat && menuAction != 1 && menuAction != 2) {
            return;
        }
        doAction(menuAction);
    }

    private boolean hasDoneCombKey(byte key1, byte key2, byte key3, byte key4, byte key5, byte key6) {
        // Counts only keys 1 to 6, so the zoom status never forms a combination. Exactly two
        // buttons must be down; with three or more, the frame falls through to the single-key
        // path.
        int count = 0;
        if (key1 == 1) {
            count++;
        }

        if (key2 == 1) {
            count++;
        }

        if (key3 == 1) {
            count++;
        }

        if (key4 == 1) {
            count++;
        }

        if (key5 == 1) {
            count++;
        }

        if (key6 == 1) {
            count++;
        }

        return count == 2;
    }

    private boolean isKeyHasDone(int key, byte key1Status, byte key2Status, byte key3Status, byte key4Status, byte key5Status, byte key6Status, int zoomStatus) {
        // Maps a stored key number to the live flag using the same 1–11 numbering as
        // usePrivateKeyDelAction. Any other number, including 0, never matches, so a binding that
        // uses it never fires.
        switch (key) {
            case 1: {
                return key1Status == 1;
            }
            case 2: {
                return key2Status == 1;
            }
            case 3: {
                return key3Status == 1;
            }
            case 4: {
                return key4Status == 1;
            }
            case 5: {
                return key5Status == 1;
            }
            case 6: {
                return key6Status == 1;
            }
            case 7: {
                return zoomStatus == 1;
            }
            case 8: {
                return zoomStatus == 2;
            }
            case 9: {
                return zoomStatus == 3;
            }
            case 10: {
                return zoomStatus == 4;
            }
            case 11: {
                return zoomStatus == 5;
            }
            default: {
                return false;
            }
        }
    }

    public void addSocketCallBack3(SocketCallBack3 socketCallBack3) {
        if (callBack3List == null) {
            return;
        }
        // A listener already present (by equals) is not added again, so frames are never delivered
        // to it twice.
        if (callBack3List.contains(socketCallBack3)) {
            return;
        }
        this.callBack3List.add(socketCallBack3);
    }

    public void removeSocketCallBack3(SocketCallBack3 socketCallBack3) {
        // Removing a listener that is not in the list leaves the list unchanged.
        this.callBack3List.remove(socketCallBack3);
    }

    //执行Action
    public void doAction(int menuAction) {
        Log.i("RCCustomKey", "doAction() menuAction = " + menuAction);
        // Menu values without a case are ignored; only the listed values lead to any call.
        switch (menuAction) {
            case 1: {//放大
                handlerZoomAdd();
            }
            break;
            case 2: {//缩小
                handlerZoomSub();
            }
            break;
            case 3: {//EV+
                changeEv(1);
            }
            break;
            case 4: {//EV-
                changeEv(2);
            }
            break;
            case 5: {//切换成像模式
                changeModel();
            }
            break;
            case 6: {//切换调色板
                changeColorPalette();
            }
            break;
            case 7: {//矫正相机
                changeFFc();
            }
            break;
            case 8: {//高温警告
                highTempWarn();
            }
            break;
            case 9: {//打开相机设置
                openCameraSetting();
            }
            break;

            //云台动作controller
            case MENU_ACTION_GIMBAL_TO_CENTER: {//云台回中
                gimbalToCenter();
            }
            break;
            case MENU_ACTION_GIMBAL_TO_DOWN: {//云台朝下
                gimbalToDown();
            }
            break;
            case MENU_ACTION_GIMBAL_CENTER_DOWN: {
                gimbalCenterOrDown();
            }
            break;
            case MENU_ACTION_GIMBAL_PITCH_TO_CENTER: {//俯仰角回中
                gimbalPitchCenter();
            }
            break;
            case MENU_ACTION_GIMBAL_COURSE_TO_CENTER: {//航向回中
                gimbalCourseCenter();
            }
            break;

            case 201: {
                changeVideoView();
            }
            break;
            case 202: {
                changeMapView();
            }
            break;

            case 203: {//添加目标
                addTarget();
            }
            break;
            case 204: {//删除目标
                deleteTarget();
            }
            break;
            case 205: {//选择下一个目标
                selectedNextTarget();
            }
            break;
            case 206: {//选择上一个目标
                selectedLastTarget();
            }
            break;
            case 207: {//看目标
                lookAtTarget();
            }
            break;

            case 301: {//切换夜灯状态
                changeNightlight();
            }
            break;
            case 302: {//设置航拍回家点
                updateHomeAircraft();
            }
            break;
            case 303: {//设置遥控回家点
                updateHomeRc();
            }
            break;
        }

    }

    private void openCameraSetting() {
    }

    private void deleteTarget() {
    }

    private void highTempWarn() {
    }

    private void lookAtTarget() {
    }

    private void selectedLastTarget() {
    }

    private void selectedNextTarget() {
    }

    private void addTarget() {
    }

    private void changeFFc() {
    }

    private void changeColorPalette() {
    }

    private void handlerZoomSub() {
        // Stepped zoom: the current zoom from GlobalVariable is rounded, moved one rung down a
        // fixed ladder, and sent as an absolute value times ten.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW) {
            short targetZoomPercent = 0;
            short currentCameraZoomPercent = (short) Math.round(GlobalVariable.sCurrentCameraZoom);
            if (currentCameraZoomPercent < 0) {
                return;
            }
            // Values up to 18 step down by one (for example 5 gives 4, sent as 40). Above that,
            // only the rungs 36, 54, 72, 108 and 144 step to the previous rung. A value of 0 or 1,
            // or an off-ladder value such as 40, leaves the target at 0, and nothing is sent.
            if (currentCameraZoomPercent <= 1) {
                targetZoomPercent = 0;
            } else if (currentCameraZoomPercent <= 18) {
                targetZoomPercent = (short) (currentCameraZoomPercent - 1);
            } else if (currentCameraZoomPercent == 36) {
                targetZoomPercent = 18;
            } else if (currentCameraZoomPercent == 54) {
                targetZoomPercent = 36;
            } else if (currentCameraZoomPercent == 72) {
                targetZoomPercent = 54;
            } else if (currentCameraZoomPercent == 108) {
                targetZoomPercent = 72;
            } else if (currentCameraZoomPercent == 144) {
                targetZoomPercent = 108;
            }
            if (targetZoomPercent == 0) {
                return;
            }
            short targetCameraZoomPercent = (short) (targetZoomPercent * 10);
            // The throttle is checked only after a target is found, and lastSetTime changes only
            // when a command actually goes out.
            if (System.currentTimeMillis() - lastSetTime < 300) {
                return;
            }
            lastSetTime = System.currentTimeMillis();
            gduCommunication3.zoomCustomSizeRatio(targetCameraZoomPercent, (SocketCallBack3) (code, gduFrame) -> {

            });
        } else if(GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200){
            short targetZoomPercent = 0;
            short currentCameraZoomPercent = (short) Math.round(GlobalVariable.sCurrentCameraZoom);
            if (currentCameraZoomPercent < 0) {
                return;
            }
            // Same scheme as above. Values up to 10 step down by one (10 gives 9), and each
            // multiple of ten from 20 to 160 drops by ten. A value of 0 or 1, or any other value,
            // sends nothing.
            if (currentCameraZoomPercent <= 1) {
                targetZoomPercent = 0;
            } else if (currentCameraZoomPercent <= 10) {
                targetZoomPercent = (short) (currentCameraZoomPercent - 1);
            } else if (currentCameraZoomPercent == 160) {
                targetZoomPercent = 150;
            } else if (currentCameraZoomPercent == 150) {
                targetZoomPercent = 140;
            } else if (currentCameraZoomPercent == 140) {
                targetZoomPercent = 130;
            } else if (currentCameraZoomPercent == 130) {
                targetZoomPercent = 120;
            }  else if (currentCameraZoomPercent == 120) {
                targetZoomPercent = 110;
            }  else if (currentCameraZoomPercent == 110) {
                targetZoomPercent = 100;
            }  else if (currentCameraZoomPercent == 100) {
                targetZoomPercent = 90;
            }  else if (currentCameraZoomPercent == 90) {
                targetZoomPercent = 80;
            }  else if (currentCameraZoomPercent == 80) {
                targetZoomPercent = 70;
            }  else if (currentCameraZoomPercent == 70) {
                targetZoomPercent = 60;
            }  else if (currentCameraZoomPercent == 60) {
                targetZoomPercent = 50;
            }  else if (currentCameraZoomPercent == 50) {
                targetZoomPercent = 40;
            }  else if (currentCameraZoomPercent == 40) {
                targetZoomPercent = 30;
            }  else if (currentCameraZoomPercent == 30) {
                targetZoomPercent = 20;
            }  else if (currentCameraZoomPercent == 20) {
                targetZoomPercent = 10;
            }
            if (targetZoomPercent == 0) {
                return;
            }
            short targetCameraZoomPercent = (short) (targetZoomPercent * 10);
            if (System.currentTimeMillis() - lastSetTime < 300) {
                return;
            }
            lastSetTime = System.currentTimeMillis();
            gduCommunication3.zoomCustomSizeRatio(targetCameraZoomPercent, (SocketCallBack3) (code, gduFrame) -> {

            });
        } else {
            // Continuous zoom for other gimbals: each frame moves the stop deadline 300 ms ahead,
            // and only the first frame sends SUB_ZOOM. When frames stop arriving, the handler
            // sends STOP_ZOOM.
            mHandle.removeMessages(STOP_CAMERA_ZOOM);
            mHandle.sendEmptyMessageDelayed(STOP_CAMERA_ZOOM, DELAY_STOP_TIME);
            if (!isZooming) {
                isZooming = true;
                manualZoom(ZoomMotion.SUB_ZOOM);
            }
        }
    }

    private void handlerZoomAdd() {

        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW) {
            short targetZoomPercent = 0;
            short currentCameraZoomPercent = (short) Math.round(GlobalVariable.sCurrentCameraZoom);
            if (currentCameraZoomPercent < 0) {
                return;
            }

            // Mirrors handlerZoomSub. Values below 18 add one (0 gives 1, sent as 10), then the
            // ladder runs 18→36→54→72→108→144. At 144 or any off-ladder value, the target stays 0
            // and nothing is sent.
            if (currentCameraZoomPercent < 18) {
                targetZoomPercent = (short) (currentCameraZoomPercent + 1);
            } else if (currentCameraZoomPercent == 18) {
                targetZoomPercent = 36;
            } else if (currentCameraZoomPercent == 36) {
                targetZoomPercent = 54;
            } else if (currentCameraZoomPercent == 54) {
                targetZoomPercent = 72;
            } else if (currentCameraZoomPercent == 72) {
                targetZoomPercent = 108;
            } else if (currentCameraZoomPercent == 108) {
                targetZoomPercent = 144;
            }
            if (targetZoomPercent == 0) {
                return;
            }
            short targetCameraZoomPercent = (short) (targetZoomPercent * 10);
            if (System.currentTimeMillis() - lastSetTime < 300) {
                return;
            }
            lastSetTime = System.currentTimeMillis();
            gduCommunication3.zoomCustomSizeRatio(targetCameraZoomPercent, (SocketCallBack3) (code, gduFrame) -> {

            });
        }else if( GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200){
            short targetZoomPercent = 0;
            short currentCameraZoomPercent = (short) Math.round(GlobalVariable.sCurrentCameraZoom);
            if (currentCameraZoomPercent < 0) {
                return;
            }
            // Values below 10 add one, then the steps go by tens from 10 up to 160; for example 70
            // gives 80, sent as 800. At 160 no command is sent.
            if (currentCameraZoomPercent < 10) {
                targetZoomPercent = (short) (currentCameraZoomPercent + 1);
            } else if (currentCameraZoomPercent == 10) {
                targetZoomPercent = 20;
            } else if (currentCameraZoomPercent == 20) {
                targetZoomPercent = 30;
            } else if (currentCameraZoomPercent == 30) {
                targetZoomPercent = 40;
            }  else if (currentCameraZoomPercent == 40) {
                targetZoomPercent = 50;
            }  else if (currentCameraZoomPercent == 50) {
                targetZoomPercent = 60;
            }  else if (currentCameraZoomPercent == 60) {
                targetZoomPercent = 70;
            }  else if (currentCameraZoomPercent == 70) {
                targetZoomPercent = 80;
            }  else if (currentCameraZoomPercent == 80) {
                targetZoomPercent = 90;
            }  else if (currentCameraZoomPercent == 90) {
                targetZoomPercent = 100;
            }  else if (currentCameraZoomPercent == 100) {
                targetZoomPercent = 110;
            }  else if (currentCameraZoomPercent == 110) {
                targetZoomPercent = 120;
            }  else if (currentCameraZoomPercent == 120) {
                targetZoomPercent = 130;
            }  else if (currentCameraZoomPercent == 130) {
                targetZoomPercent = 140;
            }  else if (currentCameraZoomPercent == 140) {
                targetZoomPercent = 150;
            }  else if (currentCameraZoomPercent == 150) {
                targetZoomPercent = 160;
            }
            if (targetZoomPercent == 0) {
                return;
            }
            short targetCameraZoomPercent = (short) (targetZoomPercent * 10);
            if (System.currentTimeMillis() - lastSetTime < 300) {
                return;
            }
            lastSetTime = System.currentTimeMillis();
            gduCommunication3.zoomCustomSizeRatio(targetCameraZoomPercent, (SocketCallBack3) (code, gduFrame) -> {

            });
        } else {
            // Same hold-to-zoom mechanism as in handlerZoomSub, starting ADD_ZOOM instead.
            mHandle.removeMessages(STOP_CAMERA_ZOOM);
            mHandle.sendEmptyMessageDelayed(STOP_CAMERA_ZOOM, DELAY_STOP_TIME);
            if (!isZooming) {
                isZooming = true;
                manualZoom(ZoomMotion.ADD_ZOOM);
            }
        }

    }

    private void updateHomeAircraft() {
        // The aircraft GPS values are passed as they are, whereas the controller position in
        // updateHomeRc is stored scaled.
        double lat = GlobalVariable.GPS_Lat;
        double lon = GlobalVariable.GPS_Lon;
        gduCommunication3.setHomePoint(lat, lon, (byte) 0, (SocketCallBack3) (code, gduFrame) -> {

        });
    }

    private void updateHomeRc() {
        // LatPhone and LonPhone hold degrees times 10^7; for example 225431234 becomes 22.5431234.
        double lat = (double) GlobalVariable.LatPhone / 10000000.0;
        double lon = (double) GlobalVariable.LonPhone / 10000000.0;
        gduCommunication3.setHomePoint(lat, lon, (byte) 0, (SocketCallBack3) (code, gduFrame) -> {

        });
    }

    private void changeEv(int type) {
        // The current EV is not cached. It is read from byte 7 of the camera-args reply, and the
        // step is computed inside that callback.
        gduCommunication3.getCameraArgs((code, gduFrame) -> {
            if (code != 0 || gduFrame == null || gduFrame.frameContent == null) {
                return;
            }
            byte currentEV = gduFrame.frameContent[7];
            Integer[] supportEvList;
            // Each gimbal type has its own ordered EV table, and a step moves one index along that
            // table rather than by numeric value.
            switch (GlobalVariable.gimbalType) {
                case ByrdT_30X_Zoom:
                case ByrdT_35X_Zoom:
                    supportEvList = new Integer[]{0x15, 0x12, 0x0F, 0x00, 0x0B, 0x0E, 0x14};
                    break;
                case ByrdT_30X_Zoom_NEW:
                case ByrdT_TMS:
                case ByrT_6k:
                case ByrT_IR_1K:
                case Small_Double_Light:
                case GIMBAL_PDL_10X:
                case GIMBAL_PTL600:
                    supportEvList = new Integer[]{0x29, 0x23, 0x1C, 0x16, 0x10, 0x0A, 0x04};
                    break;
                case GIMBAL_8KC:
                case GIMBAL_PDL_300C:
                    supportEvList = new Integer[]{0x29, 0x26, 0x23, 0x20, 0x1C, 0x19, 0x16, 0x13, 0x10, 0x0D, 0x0A, 0x07, 0x04};
                    break;
                case ByrdT_4kc:
                    supportEvList = new Integer[]{0x12, 0x11, 0x10, 0x0F, 0x0A, 0x09, 0x00, 0x07, 0x08, 0x0B, 0x0C, 0x0D, 0x0E};
                    break;
                case GIMBAL_FOUR_LIGHT:
                case GIMBAL_FOUR_LIGHT_NEW:
                    supportEvList = new Integer[]{0x23, 0x1C, 0x16, 0x10, 0x0A};
                    break;
                case GIMBAL_PDL_S200:
                    supportEvList = new Integer[]{0x29, 0x26, 0x23, 0x20, 0x1C, 0x19, 0x16, 0x13, 0x10, 0x0D, 0x0A, 0x07, 0x04};
                    break;
                default:
                    supportEvList = new Integer[]{0x1, 0x2, 0x3, 0x0, 0x4, 0x5, 0x6};
                    break;
            }
            int currentIndex = -1;
            // currentEV is compared with each boxed entry after unboxing to int. A value missing
            // from the table leaves currentIndex at -1, and nothing is sent.
            for (int index = 0; index < supportEvList.length; index++) {
                if (currentEV == supportEvList[index]) {
                    currentIndex = index;
                    break;
                }
            }

            if (currentIndex == -1) {
                return;
            }
            Integer targetEv = -1;
            // Type 1 (EV+ in doAction) moves to the next index; any other type moves to the
            // previous one. With a five-entry table and the current value at index 4, EV+ finds no
            // next entry, so targetEv stays -1 and no command is sent.
            if (type == 1) {
                if (currentIndex < supportEvList.length - 1) {
                    targetEv = supportEvList[currentIndex + 1];
                }
            } else {
                if (currentIndex > 0) {
                    targetEv = supportEvList[currentIndex - 1];
                }
            }

            if (targetEv == -1) {
                return;
            }

            gduCommunication3.setCameraEV(targetEv.byteValue(), (SocketCallBack3) (innerCode, innerGduFrame) -> {

            });
        });
    }

    private void changeVideoView() {
    }

    public void changeMapView() {
    }

    private void changeNightlight() {
        if (GlobalVariable.extraDevInfo == -1) {
            return;
        }
    }

    public void changeModel() {
        // Only one imaging-mode change may be in flight at a time.
        if (isChangeLighting) {
            return;
        }
        isChangeLighting = true;
        boolean isMultiLightGimbal = GimbalUtil.isMultiLightGimbal();
        Log.i("changeModel()", " isMultiLightGimbal = " + isMultiLightGimbal);
        if (!isMultiLightGimbal) {
            // The flag has to be released on this early return, or every later call would be
            // ignored.
            isChangeLighting = false;
            return;
        }
        int targetLightType = 0;
        // The first group cycles 0 → 2 → 1 → 0 and the second 0 → 5 → 6 → 7 → 0. A current light
        // type outside its cycle, or a multi-light gimbal in neither group, sends 0.
        if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                || GlobalVariable.gimbalType == GimbalType.Small_Double_Light
                || GlobalVariable.gimbalType == GimbalType.ByrdT_TMS
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_10X
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PTL600
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C
        ) {
            if (GlobalVariable.sCameraLightType == 0) {
                targetLightType = 2;
            } else if (GlobalVariable.sCameraLightType == 2) {
                targetLightType = 1;
            } else if (GlobalVariable.sCameraLightType == 1) {
                targetLightType = 0;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200) {
            if (GlobalVariable.sCameraLightType == 0) {
                targetLightType = 5;
            } else if (GlobalVariable.sCameraLightType == 5) {
                targetLightType = 6;
            } else if (GlobalVariable.sCameraLightType == 6) {
                targetLightType = 7;
            } else if (GlobalVariable.sCameraLightType == 7) {
                targetLightType = 0;
            }
        }
        // isChangeLighting is released in the reply callback whatever the code, so a failed change
        // still lets the next press through.
        gduCommunication3.setImgMode((byte) targetLightType, (code, gduFrame) -> {
            Log.i("setImgMode", "changeModel setImgMode callback() code = " + code);
            isChangeLighting = false;
        });
    }


    private void sendZoomCmd(ZoomMotion motion) {


        gduCommunication3.zoom(motion, (SocketCallBack3) (code, frame) -> {
        });


    }

    private void sendZoomCmdNew(ZoomMotion motion) {


        gduCommunication3.zoomNew(motion, (SocketCallBack3) (code, frame) -> {
        });


    }

    private void manualZoom(ZoomMotion motion) {
        // 只有以下云台（及对应的成像模式）支持手动变焦
        boolean isSupport = false;
        // Support depends on the gimbal type and, for some types, on the current light type: the
        // four-light types need 6, and PTL600 and PDL_10X need 2. Unsupported combinations return
        // silently, and this covers the stop command as well as the start.
        if ((GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom_NEW
                || GlobalVariable.gimbalType == GimbalType.ByrdT_35X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_10X_C_Zoom)) {
            isSupport = true;
        } else if ((GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW) && GlobalVariable.sCameraLightType == 6) {
            isSupport = true;
        } else if (GlobalVariable.gimbalType == GimbalType.GIMBAL_PTL600 && GlobalVariable.sCameraLightType == 2) {
            isSupport = true;
        } else if (GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_10X && GlobalVariable.sCameraLightType == 2) {
            isSupport = true;
        }

        if (!isSupport) {
            return;
        }

        // ByrdT_10X_C_Zoom sends the motion three times; the other supported types send it once.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_C_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_TMS) {
            manualZoom_10x_c(motion);
        } else {
            sendZoomCmd(motion);
        }
    }

    private void gimbalToCenter() {//云台回中
        // The gimbal commands here pass no callback, so their replies are not handled.
        gduCommunication3.holderBack2Center(null);
    }

    private void gimbalToDown() {//云台朝下
        // Byte -90 is passed as the pitch angle.
        gduCommunication3.setGimbalPitchAngle((byte) -90, null);
    }

    private void gimbalCenterOrDown() {
        gduCommunication3.setGimbalAngle((byte) -90, (byte) 0, null);
    }

    private void gimbalPitchCenter() {//俯仰角回中
        gduCommunication3.setGimbalPitchAngle((byte) 0, null);
    }

    private void gimbalCourseCenter() {//航向回中
        gduCommunication3.setGimbalCourseAngle((byte) 0, null);
    }

    private void manualZoom_10x_c(ZoomMotion motion) {
        // Sends three times with a 1 ms pause between sends. An interrupt is printed, and the loop
        // goes on with the next send.
        for (int count = 0; count < 3; count++) {
            sendZoomCmd(motion);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
