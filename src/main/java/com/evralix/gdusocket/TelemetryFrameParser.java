/*
 * Decodes GduFrame3 payloads from gimbals, PSDK payloads, flight controller, batteries, remote
 * controller, image link, RTK, obstacle sensors and networking, and writes the results into static
 * fields of GlobalVariable and GlobalVariableTest. dispatchFrame refreshes the gimbal type from
 * the source component id, then routes by message id; dispatchPsdkFrame routes PSDK frames; each
 * of the other public methods handles one frame type. Frames affect each other through those
 * globals: the stored plan type picks the battery layout, the gimbal type picks the
 * video-parameter layout, and the push-stream id from the networking frame decides which drone's
 * main info reaches the flight globals.
 */
package com.evralix.gdusocket;

import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.config.GlobalConfig;
import com.evralix.drone.BatteryInfoZ4C;
import com.evralix.drone.BinocularInfo;
import com.evralix.drone.ControlHand;
import com.evralix.drone.DroneInfo;
import com.evralix.drone.FourthGStatus;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.RTK_Model;
import com.evralix.drone.RadarInfo;
import com.evralix.drone.TMSGimbalState;
import com.evralix.gdusocketmodel.GlobalVariableTest;
import com.evralix.remotecontroller.IMChildPointInfo;
import com.evralix.remotecontroller.IMChildPointLinkInfo;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DataUtil;
import com.evralix.util.GimbalUtil;
import com.evralix.util.logs.RonLog2File;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 飞机对应状态处理 焦距变焦 视频参数 电池信息  暂未分开
 */
public class TelemetryFrameParser {

    /**
     * Time in milliseconds of the last main-info frame that reported 14 or more satellites.
     * parseDroneMainInfo uses it to keep a high satellite reading on screen for 10 seconds before
     * showing a lower one. It starts at 0, so the first low reading after start is shown at once.
     */
    private long lastSatelliteUpdateTime = 0;
    private SimpleDateFormat timeFormat;
    private int flyTimeLimitSecA = 2700;
    private int remainPercentA = 95;
    private int flyTimeLimitSecB = 3600;
    private int remainPercentB = 95;
    /**
     * Handles message 4 from a gimbal. Bytes 0-3 (mode, zoom, focus) go through the shared zoom
     * parser. The infrared card usage sits at 4-5, and ten 16-bit temperature and coordinate
     * fields run from 6 to 35, so the payload must hold at least 36 bytes.
     */
    private void parseInfraredStatus(GduFrame3 gduFrame3) {
        parseCameraZoomFocus(gduFrame3);
        // The infrared state object is created once and then updated in place, so any holder of
        // GlobalVariable.sInfraredCameraStatus sees each new reading.
        if (GlobalVariable.sInfraredCameraStatus == null) {
            GlobalVariable.sInfraredCameraStatus = new TMSGimbalState();
        }
        //红外SD卡容量
        short infUseCapacity = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 4);
        // Free space is the card total minus the used space, both scaled by 10; a result below
        // 2058 counts as nearly full. A total of 300 with 100 used gives 3000 - 1000 = 2000, which
        // sets the flag. A negative result is treated as not full.
        short infSalCapacity = (short) (GlobalVariable.SdCardSum * 10 - infUseCapacity * 10);
        GlobalVariable.SDCardUsedSizeIr = infUseCapacity;//已使用容量
        // Only multi-card gimbals judge fullness from capacity. Single-card gimbals clear the flag
        // here, though byte 36 below can still set it.
        if (GimbalUtil.isMultiCardGimbal()) {
            GlobalVariable.isShowIRMemoryIsFull = infSalCapacity < 2058 && infSalCapacity >= 0;
        } else {
            GlobalVariable.isShowIRMemoryIsFull = false;
        }

        byte[] frameContent = gduFrame3.frameContent;
        GlobalVariable.sInfraredCameraStatus.setHighestTemp(ByteUtilsLowBefore.byte2short(frameContent, 6));
        GlobalVariable.sInfraredCameraStatus.setLowestTemp(ByteUtilsLowBefore.byte2short(frameContent, 8));
        GlobalVariable.sInfraredCameraStatus.setCenterTemp(ByteUtilsLowBefore.byte2short(frameContent, 10));
        GlobalVariable.sInfraredCameraStatus.setCursorPointTemp(ByteUtilsLowBefore.byte2short(frameContent, 12));
        GlobalVariable.sInfraredCameraStatus.setAreaAvgTemp(ByteUtilsLowBefore.byte2short(frameContent, 14));

        GlobalVariable.sInfraredCameraStatus.setHighestTempPoint_X(ByteUtilsLowBefore.byte2short(frameContent, 16));
        GlobalVariable.sInfraredCameraStatus.setHighestTempPoint_Y(ByteUtilsLowBefore.byte2short(frameContent, 18));
        GlobalVariable.sInfraredCameraStatus.setLowestTempPoint_X(ByteUtilsLowBefore.byte2short(frameContent, 20));
        GlobalVariable.sInfraredCameraStatus.setLowestTempPoint_Y(ByteUtilsLowBefore.byte2short(frameContent, 22));
        GlobalVariable.sInfraredCameraStatus.setCenterTempPoint_X(ByteUtilsLowBefore.byte2short(frameContent, 24));
        GlobalVariable.sInfraredCameraStatus.setCenterTempPoint_Y(ByteUtilsLowBefore.byte2short(frameContent, 26));
        GlobalVariable.sInfraredCameraStatus.setCursorPoint_X(ByteUtilsLowBefore.byte2short(frameContent, 28));
        GlobalVariable.sInfraredCameraStatus.setCursorPoint_Y(ByteUtilsLowBefore.byte2short(frameContent, 30));
        GlobalVariable.sInfraredCameraStatus.setAreaAvg_X(ByteUtilsLowBefore.byte2short(frameContent, 32));
        GlobalVariable.sInfraredCameraStatus.setAreaAvg_Y(ByteUtilsLowBefore.byte2short(frameContent, 34));
        // Shorter frames stop here and keep the capacity-based flag. When byte 36 is present, the
        // reported card status replaces that flag, and only status 4 marks the card full.
        if (frameContent.length < 37) return;
        GlobalVariable.IRSDCardStatus = frameContent[36];
        GlobalVariable.isShowIRMemoryIsFull = GlobalVariable.IRSDCardStatus == 4;
    }

    /**
     * 解析焦距信息，包括倍率、焦距值、拍照录像状态
     *
     * @param gduFrame3
     */
    private void parseCameraZoomFocus(GduFrame3 gduFrame3) {
        //0 拍照 1 录像
        byte[] frameContent = gduFrame3.frameContent;
        // Byte 0 selects the camera mode: 0 is photo, and any other value is treated as video.
        if (frameContent[0] == 0) {
            GlobalVariable.isPhoto = true;
        } else {
            GlobalVariable.isPhoto = false;
        }

        // Byte 1 is an unsigned zoom step in units of 0.2x. Adding 256 to a negative value undoes
        // Java's signed byte, so 0xC8 reads as -56, becomes 200, and gives a zoom of 40.0.
        short mCamZoom1 = frameContent[1];
        if (mCamZoom1 < 0) {
            mCamZoom1 += 256;
        }
        //倍率
        GlobalVariable.sCurrentCameraZoom = mCamZoom1 * 0.2f;
        //焦距值
        GlobalVariable.sCurrentCameraFocus = ByteUtilsLowBefore.byte2short(frameContent, 2);
    }

    /**
     * 解析语音状态
     *
     * @param gduFrame3
     */
    private void parseTtsState(GduFrame3 gduFrame3) {
        // Reached from dispatchFrame for message 1 from component 29. Bytes 0-3 are read whenever
        // a frame is present. The megaphone fields at 4 and 5 are read only when the payload has
        // at least six bytes; otherwise their previous values stay.
        if (gduFrame3 != null) {
            byte[] frameContent = gduFrame3.frameContent;
            GlobalVariable.sTTSAngle = frameContent[0];//播放角度
            GlobalVariable.sTTSVolume = frameContent[1];//播放音量
            GlobalVariable.sTTSPlayState = frameContent[2];//播放状态
            GlobalVariable.sTTSCycleMode = frameContent[3];//循环模式
            if (frameContent.length > 5) {
                //同步可见光和喊话器播放状态
                GlobalVariable.megaphoneAudioPlayState = frameContent[4]; //0X00：播放结束；0X01：播放中；0X02：暂停；0X03：停止；0X04：进入喊话器模式；0X05：退出喊话器模式；0X06循环播放；0X07：播放下一条音频；0X08：播放上一条音频
                GlobalVariable.megaphoneAudioCycleMode = frameContent[5];//0X00：单曲播放；0X01：单曲循环；0X02：全部循环
            }
        }
    }

    /**
     * 解析 PSDK产品同步状态
     *
     * @param gduFrame3
     */
    private void parsePsdkSynState(GduFrame3 gduFrame3) {
        // Only byte 0 carries the synchronisation state; a null frame or payload leaves the
        // previous value.
        if (null != gduFrame3) {
            if (null != gduFrame3.frameContent) {
                GlobalVariable.psdkSynStates = gduFrame3.frameContent[0];
            }
        }
    }

    /**
     * 解析 PSDK产品用户保留字符串
     *
     * @param gduFrame3
     */
    private void parsePsdkString(GduFrame3 gduFrame3) {
        if (null != gduFrame3) {
            if (null != gduFrame3.frameContent && gduFrame3.frameContent.length > 18) {
                short psdkInfoLength = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 16);
                // The payload has a 16-byte head, a 16-bit length at offset 16, and the text from
                // offset 18. The length must fit inside what follows: for a 30-byte payload,
                // lengths 0 to 12 are copied, while 13 or a negative value returns without
                // copying.
                if (psdkInfoLength < 0 || psdkInfoLength > gduFrame3.frameContent.length - 18) {
                    return;
                }
                byte[] psdkInfo = new byte[psdkInfoLength];
                System.arraycopy(gduFrame3.frameContent, 18, psdkInfo, 0, psdkInfoLength);
                new String(psdkInfo);
            }
        }
    }

    /**
     * 解析PSDK云台控制状态
     *
     * @param gduFrame3
     */
    private void parsePsdkGimbalControl(GduFrame3 gduFrame3) {
        // Reads the model at byte 4, then pitch, roll and yaw as 16-bit values at offsets 5, 9 and
        // 13, so at least 15 bytes are needed. These write the same HolderPitch, HolderRoll and
        // HolderYAW globals as parseHolderAngles, so whichever frame arrived last wins.
        if (gduFrame3 != null && gduFrame3.frameContent != null) {
            GlobalVariable.psdkGimbalControlModel = gduFrame3.frameContent[4];
            GlobalVariable.HolderPitch = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 5);
            GlobalVariable.HolderRoll = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 9);
            GlobalVariable.HolderYAW = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 13);
        }
    }

    /**
     * 解析相机视频参数
     *
     * @param gduFrame3 解析数据帧
     */
    private void parseVideoParams(GduFrame3 gduFrame3) {
        // index walks the payload. Whether byte 0 is the fill-light type depends on the gimbal
        // type that updateGimbalType set just before, in dispatchFrame.
        int index = 0;
        byte[] videoParams = gduFrame3.frameContent;
        if (null != videoParams) {
            // For ByrdT_30X_Zoom and its newer variant, no light byte is consumed, so the coding
            // byte is read from offset 0. For all other gimbals, the light type takes offset 0 and
            // the coding byte takes offset 1.
            if (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom_NEW) {
                //60W相机没有补光灯   白光都显示为开启状态
                GlobalVariable.sCameraLightType = 2;
            } else {
                setCameraLightType(videoParams[index++]);
            }
        }
        GlobalVariable.sCameraIsStart = true;

        //视频编码格式
        byte videoWhr = videoParams[index++];
        // GIMBAL_IR_1KG keeps the coding format that applyIrCodingDefaults set when its type was
        // recognised.
        if (GlobalVariable.gimbalType != GimbalType.GIMBAL_IR_1KG) {
            GlobalVariable.sCodingFormat = (byte) ByteUtils.getBits(videoWhr, 0, 4);
        }
        //是否是4k 4096
        byte kVideoWhr = (byte) ByteUtils.getBits(videoWhr, 4, 4);
        // The resolution flag is always 1 for GIMBAL_IR_1KG. For any other gimbal it is 1 only
        // when the resolution code equals 3, and 0 otherwise.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_IR_1KG) {
            GlobalVariable.sResolutionRate = 1;
        } else {
            if (kVideoWhr == 3) {
                GlobalVariable.sResolutionRate = 1;
            } else {
                GlobalVariable.sResolutionRate = 0;
            }
        }

        if (videoParams.length < 4) return;
    }

    /**
     * The fill-light type from telemetry is ignored for 1000 ms after sCameraLightTypeLastSetTime,
     * so a value set elsewhere is not overwritten by a frame that still carries the old state.
     * With a set at 5000 ms, a frame at 5600 ms is ignored and one at 6000 ms is applied.
     */
    private void setCameraLightType(byte cameraType) {
        long current = System.currentTimeMillis();
        //距上次手动设置不足1秒时不覆盖
        if (current - GlobalVariable.sCameraLightTypeLastSetTime >= 1000) {
            GlobalVariable.sCameraLightType = cameraType;
        }
    }

    /**
     * Handles message 2 or 6: yaw, roll and pitch as 16-bit values at offsets 0, 2 and 4 (six
     * bytes). This is the reverse of the pitch-first order in the PSDK gimbal frame.
     */
    private void parseHolderAngles(GduFrame3 gduFrame3) {
        byte[] holderAngles = gduFrame3.frameContent;
        GlobalVariable.HolderYAW = ByteUtilsLowBefore.byte2short(holderAngles, 0);
        GlobalVariable.HolderRoll = ByteUtilsLowBefore.byte2short(holderAngles, 2);
        GlobalVariable.HolderPitch = ByteUtilsLowBefore.byte2short(holderAngles, 4);
    }

    /**
     * Handles message 1 from any component other than 29. Byte 1 is the small roll value and byte
     * 2 the thumb wheel speed; byte 0 is not read, and three bytes are needed.
     */
    private void parseHolderSmallRoll(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        GlobalVariable.HolderSmallRoll = frameContent[1];
        GlobalVariable.thumbWheelSpeed = frameContent[2];
    }

    private int estimateFlyPercentA() {
        return (int) (100.0F - (float) GlobalVariableTest.FlyTimeOnSky * (float) (remainPercentA * 1.0 / flyTimeLimitSecA));
    }

    private int estimateFlyPercentB() {
        return (int) (100.0F - (float) GlobalVariableTest.FlyTimeOnSky * (float) (remainPercentB * 1.0 / flyTimeLimitSecB));
    }

    /**
     * Used for component 35. It resets the coding format and RTP coding type like the other two
     * helpers, and also switches the app to photo mode.
     */
    private void applyPhotoCodingDefaults() {
        GlobalVariable.sCodingFormat = 0;
        GlobalVariable.sRTPCodingFormatType = 2;
        GlobalVariable.isPhoto = true;
    }

    /**
     * Used for component 36; sets the same two coding values without touching the photo flag.
     */
    private void applyCodingDefaults() {
        GlobalVariable.sCodingFormat = 0;
        GlobalVariable.sRTPCodingFormatType = 2;
    }

    /**
     * Used for GIMBAL_IR_1KG (component 37). parseVideoParams later leaves sCodingFormat alone for
     * this gimbal, so these defaults persist.
     */
    private void applyIrCodingDefaults() {
        GlobalVariable.sCodingFormat = 0;
        GlobalVariable.sRTPCodingFormatType = 2;
    }

    /**
     * Builds one battery record from a fixed layout: id (0), status (1), total voltage (2-3),
     * current as a 32-bit value (4-7), temperature (8-9), power (10) and remaining capacity
     * (11-12). Cell voltages start at offset 13. Both cell layouts below end at offset 25, so
     * later fields keep the same positions for every plan type. Returns null for payloads under 37
     * bytes.
     */
    private BatteryInfoZ4C parseBatteryInfo(byte[] frameContent) {
        if (frameContent.length < 37) {
            return null;
        }

        BatteryInfoZ4C batteryInfoZ4C = new BatteryInfoZ4C();
        int frameContentIndex = 0;

        batteryInfoZ4C.setId(frameContent[frameContentIndex++]);
        batteryInfoZ4C.setStatus(frameContent[frameContentIndex++]);
        batteryInfoZ4C.setTotalVoltage(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;
        batteryInfoZ4C.setCurrentElectricity(ByteUtilsLowBefore.byte2Int(frameContent, frameContentIndex));
        frameContentIndex += 4;
        batteryInfoZ4C.setTemp(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;
        batteryInfoZ4C.setPower(frameContent[frameContentIndex++]);
        batteryInfoZ4C.setBattery_capacity_left(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;

        List<Integer> batteryCellList = new ArrayList<>();
        // minBattery starts at Short.MAX_VALUE, so the first cell always replaces it and the
        // result is the lowest cell voltage. With cells 3950, 3902, 3960 and 3948, it ends at
        // 3902.
        short minBattery = Short.MAX_VALUE;
        short battery_i;
        // These twelve plan types report four cells: 4 x 2 bytes cover offsets 13-20, and the next
        // 4 bytes are skipped to reach 25. Other plan types read six cells over 13-24 and also
        // reach 25. The plan type is whatever parsePlanType last stored when this frame arrives.
        if (GlobalVariable.planType == PlanType.S220 || GlobalVariable.planType == PlanType.S280 || GlobalVariable.planType == PlanType.S200 ||
                GlobalVariable.planType == PlanType.S220Pro || GlobalVariable.planType == PlanType.S220ProS || GlobalVariable.planType == PlanType.S220ProH ||
                GlobalVariable.planType == PlanType.S220BDS || GlobalVariable.planType == PlanType.S280BDS || GlobalVariable.planType == PlanType.S200BDS ||
                GlobalVariable.planType == PlanType.S220ProBDS || GlobalVariable.planType == PlanType.S220ProSBDS || GlobalVariable.planType == PlanType.S220ProHBDS) {
            for (int i = 0; i < 4; i++) {
                battery_i = ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex);
                frameContentIndex += 2;
                if (minBattery > battery_i) {
                    minBattery = battery_i;
                }
                batteryCellList.add((int) battery_i);
            }
            frameContentIndex += 4;
        } else {
            for (int i = 0; i < 6; i++) {
                battery_i = ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex);
                frameContentIndex += 2;
                if (minBattery > battery_i) {
                    minBattery = battery_i;
                }
                batteryCellList.add((int) battery_i);
            }
        }
        batteryInfoZ4C.setBatteryCellList(batteryCellList);
        batteryInfoZ4C.setMinBattery(minBattery);
        // From offset 25: maximum dropout voltage (25-26), lock status (27), set capacity (28-29),
        // inflation count (30-31), verify status (32-33), error number (34) and run time to empty
        // (35-36). This ends exactly at the 37-byte minimum.
        batteryInfoZ4C.setBattery_max_dropout_voltage(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;
        batteryInfoZ4C.setBattery_lock_status(frameContent[frameContentIndex++]);
        batteryInfoZ4C.setBattery_capacity_set(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;

        batteryInfoZ4C.setInflationNumber(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;

        batteryInfoZ4C.setVerifyStatus(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;

        batteryInfoZ4C.setErrorNum(frameContent[frameContentIndex++]);

        // The timestamp is wall-clock time in whole seconds, not milliseconds.
        batteryInfoZ4C.setLastUpdateTime(System.currentTimeMillis() / 1000);


        batteryInfoZ4C.setRunTimeToEmpty(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        frameContentIndex += 2;

        // Optional fields follow the fixed 37 bytes. The silence status at 37 needs 38 bytes, the
        // shutdown notice at 38 needs 39, and the 16-bit AFE temperature at 39-40 needs 41. A 39-
        // or 40-byte payload gets the first two but not the temperature.
        if (frameContent.length > 37){//电池保护状态
            batteryInfoZ4C.setBattery_silence_status(frameContent[frameContentIndex++]);
        }
        if (frameContent.length > 38){
            batteryInfoZ4C.setShutdown_notice(frameContent[frameContentIndex++]);
        }

        if (frameContent.length > 40){
            batteryInfoZ4C.setAfe_temp(ByteUtilsLowBefore.byte2short(frameContent, frameContentIndex));
        }

        return batteryInfoZ4C;
    }

    /**
     * Reads four IMU values and two compass values as unsigned 16-bit numbers from offsets 60 to
     * 71. Each length check stops at the first field that would run past the end, keeping the
     * fields already read. IMU values are divided by 1000, so raw 0xFFFF becomes 65.535; compass
     * disturbance is stored raw.
     */
    private void parseImuData(byte[] frameContent) {
        if (frameContent.length < 61) return;
        try {
            if (frameContent.length < 62) return;
            GlobalVariable.imu1Accelerometer = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 60)) / 1000.0f;
            if (frameContent.length < 64) return;
            GlobalVariable.imu2Accelerometer = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 62)) / 1000.0f;
            if (frameContent.length < 66) return;
            GlobalVariable.imu1Gyro = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 64)) / 1000.0f;
            if (frameContent.length < 68) return;
            GlobalVariable.imu2Gyro = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 66)) / 1000.0f;
            if (frameContent.length < 70) return;
            GlobalVariable.compass1Disturbance = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 68));
            if (frameContent.length < 72) return;
            GlobalVariable.compass2Disturbance = ByteUtilsLowBefore.getUshort(ByteUtilsLowBefore.byte2short(frameContent, 70));
        } catch (Exception e) {
        }
    }

    /**
     * Landing and return-home power thresholds are bytes 56 and 57, read as unsigned 0-255. If the
     * payload ends at 57 bytes, landPower is written before the index failure and goHomePower
     * keeps its old value.
     */
    private void parseLandGoHomePower(byte[] frameContent) {
        try {
            GlobalVariable.landPower = frameContent[56] & 0xff;
            GlobalVariable.goHomePower = frameContent[57] & 0xff;
        } catch (Exception e) {
        }
    }

    private void parseWindDirection(byte[] frameContent) {
        // Byte 54 is a direction mask: 1 north, 2 west, 4 south, 8 east. Diagonals are sums: 3
        // north-west, 6 south-west, 9 north-east, 12 south-east. Codes with opposite directions or
        // none (0, 5, 7, 10, 11) and values above 12 leave the previous direction unchanged.
        switch (frameContent[54] & 0xff) {
            case 0:
                break;
            case 1:
                GlobalVariable.sWindDirection = "N";//北
                break;
            case 2:
                GlobalVariable.sWindDirection = "W";//西
                break;
            case 3:
                GlobalVariable.sWindDirection = "NW";//西北
                break;
            case 4:
                GlobalVariable.sWindDirection = "S";//南
                break;
            case 5:
                break;
            case 6:
                GlobalVariable.sWindDirection = "SW";//西南
                break;
            case 7:
                break;
            case 8:
                GlobalVariable.sWindDirection = "E";//东
                break;
            case 9:
                GlobalVariable.sWindDirection = "NE";//东北
                break;
            case 10:
            case 11:
                break;
            case 12:
                GlobalVariable.sWindDirection = "SE";//东南
                break;
        }
    }

    private void parseBarycenterAndCourse(int droneId, byte[] frameContent) {
        // Byte 96 packs four fields: barycenter type (4-bit field at bit 0), course type (2 bits
        // at bit 4), and the full-power and power-insufficient flags (bits 6 and 7). Unlike the
        // neighbouring helpers, this is not limited to the push-stream drone, so any drone's
        // main-info frame of 97 bytes or more sets these globals.
        if (frameContent.length >= 97) {
            byte byte_96 = frameContent[96];
            GlobalVariable.sBarycenterType = (byte) ByteUtils.getBits(byte_96, 0, 4);
            GlobalVariable.sCourseType = (byte) ByteUtils.getBits(byte_96, 4, 2);
            GlobalVariable.droneFullPower = ByteUtils.getBits(byte_96, 6, 1) == 1;
            GlobalVariable.isPowerInsufficient = ByteUtils.getBits(byte_96, 7, 1) == 1;
        }
    }

    private void parseWindSpeedStream(int droneId, byte[] frameContent) {
        // Byte 95 is an unsigned wind speed in tenths, so 57 gives 5.7. Only frames from the drone
        // whose stream is being pushed update it.
        if (droneId != GlobalVariable.sCurrentPushStreamId) return;
        if (frameContent.length >= 96) GlobalVariable.sWindSpeed = (frameContent[95] & 0xFF) / 10.0f;//精确到小数点后一位  单位m/s
    }

    /**
     * Called with byte 38 of the main-info frame. Values 1, 2 and 3 force droneFlyState to 3 for
     * the push-stream drone; any other value leaves the state set by earlier steps.
     */
    private void parseFlyStateStream(int droneId, byte flayState) {
        if (droneId != GlobalVariable.sCurrentPushStreamId) return;
        if (flayState == 1 || flayState == 2 || flayState == 3) {
            GlobalVariable.droneFlyState = 3;
        }
    }

    private void parseWindSpeedLegacy(byte[] frameContent) {
        if (frameContent.length >= 96) {
            GlobalVariable.sWindSpeed = frameContent[95] & 0xFF;
        }
    }

    private void parseRtkSatellites(byte[] frameContent) {
        int droneGPSVoltage = ByteUtilsLowBefore.byte2Int(frameContent, 19);
        GlobalVariable.satellite_drone = (byte) ByteUtils.getBits(droneGPSVoltage, 0, 5);
        GlobalVariable.satellite_signal = (byte) ByteUtils.getBits(droneGPSVoltage, 5, 5);
        GlobalVariable.Satellite_rtk2 = (byte) ByteUtils.getBits(droneGPSVoltage, 10, 5);
        GlobalVariable.satellite2_signal = (byte) ByteUtils.getBits(droneGPSVoltage, 15, 5);
        byte antenna = (byte) ByteUtils.getBits(droneGPSVoltage, 30, 2);

        short status = ByteUtilsLowBefore.byte2short(frameContent, 23);
        RTK_Model rtk_model = RTK_Model.parseRTKStatus(status);

        rtk_model.setRtkAntenna(antenna);
        GlobalVariable.rtk_model = rtk_model;
    }

    private void parseEkfVelocity(byte[] frameContent) {
        short xekf_vel_dx_y = ByteUtilsLowBefore.byte2short(frameContent, 49);
        short xekf_vel_dx_x = ByteUtilsLowBefore.byte2short(frameContent, 51);
        GlobalVariable.xekf_VelX = xekf_vel_dx_x;
        GlobalVariable.xekf_VelY = xekf_vel_dx_y;
    }

    private void parseHomeStatus(byte byte_27) {
        //航点返航状态 0x00：无航点返航 0x01：收到返航指令，正在预处理 0x02：预处理完成，准备返航（标志返航具体进行位置的量测数据）
        int home = ByteUtils.getBits(byte_27, 7, 1);
        // Only bit 7 of byte 27 is used, so only states 0 and 2 are ever stored; state 1 from the
        // list above is never produced here.
        if (home == 1) {
            GlobalVariableTest.home_status = 2;
        } else {
            GlobalVariableTest.home_status = 0;
        }
    }

    /**
     * Only drone 0 sets the version string, which joins bytes 15, 16 and 17 with dots: 2, 1 and 15
     * give "2.1.15". Frames from other drones leave it unchanged.
     */
    private void parseFlyVersion(int droneId, byte[] frameContent) {
        if (droneId != 0) return;
        byte byte_15 = frameContent[15];
        byte byte_16 = frameContent[16];
        byte byte_17 = frameContent[17];
        //变更飞机版本号
        GlobalVariable.flyVersionStr = byte_15 + "." + byte_16 + "." + byte_17;
    }

    private void parseFlyStateByte(byte byte_26) {
        if (byte_26 == 1 || byte_26 == 2 || byte_26 == 3) {
            GlobalVariable.droneFlyState = 3;
        }
    }

    private void parseBackStatus(int droneId, byte byte_27) {
        if (droneId != GlobalVariable.sCurrentPushStreamId) return;
        // The low 3 bits of byte 27 give the return mode from the table below. Codes 1 to 4 all
        // count as returning (2), 0 clears it, and 5 to 7 leave backState as it was.
        byte backState = (byte) ByteUtils.getBits(byte_27, 0, 3);
        switch (backState) {
            //   |bit2|bit1|bit0|含义
            //    0    0    0    普通状态
            //    0    0    1    普通返航
            //    0    1    0    远距离返航
            //    0    1    1    低电量返航
            //    1    0    0    智能返航
            case 1:
            case 2:
            case 3:
            case 4:
                GlobalVariable.backState = 2;
                GlobalVariableTest.backHomeState = 2;
                break;
            case 0:
                GlobalVariable.backState = 0;
                break;
        }
        // Bits 3-5 hold the return detail. Detail 5 clears both return states and sets
        // droneFlyState to 3, overriding what parseFlyControlState and parseFlyStateShort set
        // earlier in the same frame.
        byte backStateDetail = (byte) ByteUtils.getBits(byte_27, 3, 3);
        GlobalVariable.backDetailState = backStateDetail;
        if (backStateDetail == 5) {
            GlobalVariable.backState = 0;
            GlobalVariableTest.backHomeState = 0;
            GlobalVariable.droneFlyState = 3;
        }
        // Bit 7 of the same byte feeds the waypoint return state; this runs only for the
        // push-stream drone, which passed the check above.
        parseHomeStatus(byte_27);
    }

    private void parseFlyControlState(int droneId, byte byte_27) {
        if (droneId != GlobalVariable.sCurrentPushStreamId) return;
        // The low 7 bits of byte 0 map to the app's fly state, and bit 7 is the simulation flag.
        // Only the push-stream drone changes these globals.
        byte flyControlState = (byte) ByteUtils.getBits(byte_27, 0, 7);
        //未识别的状态按 1 处理
        int flyState = 1;
        // Codes 1 and 2 mean locked. Codes 7 and 12 end a return and give state 3, while 8 marks a
        // return in progress but reports state 0. Every other listed code clears planeHadLock; 0
        // and unlisted codes leave it unchanged.
        switch (flyControlState) {
            case 1:
            case 2:
                flyState = 1;
                GlobalVariable.planeHadLock = true;
                break;
            case 3:
                flyState = 1;
                GlobalVariable.planeHadLock = false;
                break;
            case 4:
                flyState = 4;
                GlobalVariable.planeHadLock = false;
                break;
            case 5:
            case 9:
            case 10:
            case 11:
            case 13:
                flyState = 0;
                GlobalVariable.planeHadLock = false;
                break;
            case 6:
                flyState = 2;
                GlobalVariable.planeHadLock = false;
                break;
            case 7:
            case 12:
                flyState = 3;
                GlobalVariable.backState = 0;
                GlobalVariableTest.backHomeState = 0;
                GlobalVariable.planeHadLock = false;
                break;
            case 8:
                flyState = 0;
                GlobalVariable.backState = 2;
                GlobalVariableTest.backHomeState = 2;
                GlobalVariable.planeHadLock = false;
                break;

        }
        GlobalVariable.droneFlyState = (byte) flyState;
        // When the state is 1, the current altitude is saved as the landing altitude. In
        // parseDroneMainInfo this runs before altitude_drone is refreshed from bytes 83-86, so it
        // stores the previous frame's value.
        if (flyState == 1) {
            GlobalVariable.altitude_drone_land = GlobalVariable.altitude_drone;
        }
        byte simulationState = (byte) ByteUtils.getBits(byte_27, 7, 1);
        if (simulationState == 1) {
            GlobalVariable.flyControlSimulation = true;
        } else {
            GlobalVariable.flyControlSimulation = false;
        }
    }

    private void parseFlyMode(int droneId, byte byte_2) {
        // Byte 2: 1 gives flyMode 0. Both 2 and 3 give flyMode 1 and differ only in DroneFlyMode
        // (1 and 0). 4 and 5 map to themselves, and other values leave both fields unchanged.
        // Applied for every droneId.
        switch (byte_2) {
            case 1:
                GlobalVariable.flyMode = 0;
                break;
            case 2:
                GlobalVariable.flyMode = 1;
                GlobalVariable.DroneFlyMode = 1;
                break;
            case 3:
                GlobalVariable.flyMode = 1;
                GlobalVariable.DroneFlyMode = 0;
                break;
            case 4:
                GlobalVariable.flyMode = 4;
                break;
            case 5:
                GlobalVariable.flyMode = 5;
                break;
        }
    }

    private void parseSimulationFlag(byte byte_3) {
        byte[] bit = ByteUtils.getBit(byte_3);
        if (bit[2] == 1) {
            GlobalVariable.flyControlSimulation = true;
        } else {
            GlobalVariable.flyControlSimulation = false;
        }
    }

    private void parseHeightAltitude(byte[] frameContent) {
        GlobalVariable.height_drone = ByteUtilsLowBefore.byte2Int(frameContent, 71);//相对气压高度
        GlobalVariable.ellipsoid_height = ByteUtilsLowBefore.byte2Int(frameContent, 79);//椭球高度
        GlobalVariable.altitude_drone = ByteUtilsLowBefore.byte2Int(frameContent, 83);//相对于 RTK 基站的高度,cm
    }

    private void parseFlyStateShort(short byte_25) {
        // The 16-bit value at offsets 25-26 doubles as the nearest no-fly-zone distance. If bit 9
        // is set, droneFlyState is forced to 3 after parseFlyControlState has run. This applies to
        // every droneId, not only the push-stream drone.
        int isGoHome = ByteUtils.getBits(byte_25, 9, 1);
        if (isGoHome == 1) {
            GlobalVariable.droneFlyState = 3;
        }
    }

    private short combineTwoBytes(byte byte1, byte byte2) {
        return (short) ((byte1 & 0xFF) << 8 | (byte2 & 0xFF));
    }

    private void logHexBytes(byte[] frameContent) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : frameContent) {
            stringBuilder.append(DataUtil.byte2Hex(b) + " ");
        }
        if (!GlobalConfig.DEBUG) return;

    }

    /**
     * 解析可见光相机状态
     *
     * @param gduFrame3
     */
    public void parseVisibleCameraStatus(GduFrame3 gduFrame3) {
        // Handles message 5 from a gimbal. Bytes 0-3 go through the shared zoom parser, and bytes
        // 4-5 hold the used space on the visible-light card.
        GlobalVariable.sCameraIsStart = true;
        parseCameraZoomFocus(gduFrame3);
        //可见光SD卡容量
        short visUseCapacity = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 4);
        GlobalVariable.SDCardUsedSizeVisible = visUseCapacity;
        short visSalCapacity;
        // Multi-card gimbals compare against the second card's total (Sd2CardSum) and others
        // against SdCardSum; the same 2058 threshold as for infrared applies.
        if (GimbalUtil.isMultiCardGimbal()) {
            visSalCapacity = (short) (GlobalVariable.Sd2CardSum * 10 - visUseCapacity * 10);
        } else {
            visSalCapacity = (short) (GlobalVariable.SdCardSum * 10 - visUseCapacity * 10);
        }
        GlobalVariable.isShowMemeryIsFull = visSalCapacity < 2058 && visSalCapacity >= 0;

        byte[] frameContent = gduFrame3.frameContent;
        // With at least 10 bytes, byte 9 is the card status and replaces the capacity result: 4
        // means full, 3 means no card, and any other status counts as inserted.
        if (frameContent.length < 10) return;
        GlobalVariable.lightSDCardStatus = frameContent[9];
        GlobalVariable.isShowMemeryIsFull = GlobalVariable.lightSDCardStatus == 4;
        GlobalVariable.insertSD = GlobalVariable.lightSDCardStatus != 3;
    }

    public void dispatchFrame(GduFrame3 gduFrame3) {
        // Unsigned source ids 243 and 0-239 pass, except 131. So 0xF3 (243) and 29 are parsed,
        // while 0x83 (131) and 0xF5 (245) are ignored.
        if (((gduFrame3.frameSrcComID & 0xFF) == 243 || (gduFrame3.frameSrcComID & 0xFF) < 240) && (gduFrame3.frameSrcComID & 0xFF) != 131) {
            //取设备类型
            updateGimbalType(gduFrame3);
            switch (gduFrame3.frameMsgID) {
                case 1:
                    // updateGimbalType maps component 29 to MP130_LOUDSPEAKER, and its message 1
                    // is the voice status. For every other source, message 1 carries the small
                    // roll and thumb wheel.
                    if (gduFrame3.frameSrcComID == 29) {
                        parseTtsState(gduFrame3);
                    } else {
                        parseHolderSmallRoll(gduFrame3);
                    }
                    break;
                case 2:
                case 6:    //0x06 帧转动角度信息
                    parseHolderAngles(gduFrame3);
                    break;
                case 3:    //0x03 相机视频参数
                    parseVideoParams(gduFrame3);
                    break;
                case 4:    //0x04 红外相机状态信息
                    parseInfraredStatus(gduFrame3);
                    break;
                case 5: //可见光相机状态信息
                    parseVisibleCameraStatus(gduFrame3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PSDK
     *
     * @param gduFrame3
     */
    public void dispatchPsdkFrame(GduFrame3 gduFrame3) {
        // Only message ids 16, 17, 2, 3 and 48 are handled; any other id is ignored. This path
        // does not call updateGimbalType.
        if (gduFrame3.frameMsgID == 16) {//处理相机状态
            parsePsdkCameraState(gduFrame3);
        } else if (gduFrame3.frameMsgID == 17) {//处理 PSDK 内存容量
            parsePsdkSdCardState(gduFrame3);
        } else if (gduFrame3.frameMsgID == 2) {//处理 PSDK 同步状态
            parsePsdkSynState(gduFrame3);
        } else if (gduFrame3.frameMsgID == 3) {//处理 PSDK 用户保留字符串
            parsePsdkString(gduFrame3);
        } else if (gduFrame3.frameMsgID == 48) {//处理云台控制
            parsePsdkGimbalControl(gduFrame3);
        }
    }

    /**
     * 解析 相机状态
     *
     * @param gduFrame3
     */
    public void parsePsdkCameraState(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        // Needs at least 13 bytes because the recording time spans offsets 11-12; bytes 0-1 and
        // 4-9 are not read.
        if (frameContent == null || frameContent.length < 13) {
            return;
        }
        GlobalVariable.psdkCameraMode = frameContent[2];//相机模式
        GlobalVariable.psdkShootingState = frameContent[3];//拍摄状态
        GlobalVariable.psdkIsRecording = frameContent[10] == 1;//录像状态
        GlobalVariable.psdkVideoRecordingTime = ByteUtilsLowBefore.byte2short(frameContent, 11);//录像时长
    }

    /**
     * 解析 sd状态
     *
     * @param gduFrame3
     */
    public void parsePsdkSdCardState(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length < 1) {
            return;
        }
        // Byte 0 equal to 1 means a card is present. The error flag at byte 7 is read only when
        // the payload has eight or more bytes; otherwise it keeps its previous value.
        GlobalVariable.psdkHasSdCard = frameContent[0] == 1;//是否有sd卡
        if (frameContent.length > 7) {
            GlobalVariable.psdkSdCardIsError = frameContent[7] == 1;
        }
    }

    /**
     * udpate current gimbal type
     * 更新当前云台类型
     */
    public void updateGimbalType(GduFrame3 gduFrame3) {
        // Assistant and special pods are recorded under their own ids and return early, so they
        // never change the main gimbal, camera and pod ids or gimbalType.
        byte compId = gduFrame3.frameSrcComID;
        if (GimbalUtil.isAssistantPod(compId)) {
            GlobalVariable.sAssistantPodCompId = compId;
            return;
        } else if (GimbalUtil.isSpecialPod(compId)) {
            GlobalVariable.otherCompId = compId;
            return;
        }
        // Any other component becomes the main gimbal, camera and pod at once, and ExitHolder is
        // set even when the id is not in the switch.
        GlobalVariable.mGimbalCompId = compId;
        GlobalVariable.mCameraCompId = compId;
        GlobalVariable.podCompId = compId;
        GlobalVariable.ExitHolder = true;
        // Ids not listed below fall back to ByrdT_4kc, the same type as id 15.
        GimbalType gimbalType = GimbalType.ByrdT_4kc;
        switch (compId) {
            case 15:
                gimbalType = GimbalType.ByrdT_4kc;
                break;
            case 5:
                gimbalType = GimbalType.ByrdT_GTIR800;
                break;
            case 9:
                gimbalType = GimbalType.ByrdT_Searchlight;
                break;
            case 8:
                gimbalType = GimbalType.ByrdT_Loudspeaker;
                break;
            case 23:  //60W相机
                gimbalType = GimbalType.ByrdT_10X_Zoom;
                break;
            case 26:   //红外1K
                gimbalType = GimbalType.ByrT_IR_1K;
                // Only some types are registered in sCanUpgradeMount, keyed by component id; this
                // method adds entries and never removes them.
                GlobalVariable.sCanUpgradeMount.put(compId, "ByrT_IR_1K");
                break;
            case 3://118W相机
                gimbalType = GimbalType.ByrdT_10X_C_Zoom;
                break;
            case 20:  //6K相机
                gimbalType = GimbalType.ByrT_6k;
                GlobalVariable.sCanUpgradeMount.put(compId, "ByrT_6k");
                break;
            case 12:  //129W
                gimbalType = GimbalType.ByrdT_35X_Zoom;
                break;
            case 6:
                gimbalType = GimbalType.ByrdT_TMS;
                break;
            case 4:
                gimbalType = GimbalType.ByrdT_30X_Zoom;
                break;
            case 28:
                gimbalType = GimbalType.Small_Double_Light;
                GlobalVariable.sCanUpgradeMount.put(compId, "Small_Double_Light");
                break;
            case 29:
                gimbalType = GimbalType.MP130_LOUDSPEAKER;
                break;
            case 30:
                gimbalType = GimbalType.GIMBAL_8KC;
                GlobalVariable.sCanUpgradeMount.put(compId, "gimbal_8kc");
                break;
            case 38://60W 相机
                gimbalType = GimbalType.ByrdT_30X_Zoom_NEW;
                break;
            case 39: //PTL600相机
                gimbalType = GimbalType.GIMBAL_PTL600;
                break;
            case 48:
                gimbalType = GimbalType.GIMBAL_450J;
                break;
            case 47:
                gimbalType = GimbalType.GIMBAL_MICRO_FOUR_LIGHT;
                break;
            // The byte -122 is 134 when read unsigned, which is below 240 and so passes the filter
            // in dispatchFrame.
            case -122: //抓包云台
                gimbalType = GimbalType.GIMBAL_CAPTURE_NET;
                break;
            case 35: //五目云台
                gimbalType = GimbalType.FIVE_LENS_PTZ;
                // updateGimbalType runs for every dispatched frame, so every frame from components
                // 35, 36 or 37 resets the coding globals through these helpers.
                applyPhotoCodingDefaults();
                break;
            case 31:
                gimbalType = GimbalType.GIMBAL_FOUR_LIGHT;
                GlobalVariable.sCanUpgradeMount.put(compId, "gimbal_four_light");
                break;
            case 36: //正摄
                gimbalType = GimbalType.ORTHO_CAMERA;
                applyCodingDefaults();
                break;
            case 45: //1kc
                gimbalType = GimbalType.GIMBAL_PDL_1kC;
                break;
            case 43: //300c
                gimbalType = GimbalType.GIMBAL_PDL_300C;
                break;
            case 41:
                gimbalType = GimbalType.GIMBAL_PDL_10X;
                break;
            case 42:
                gimbalType = GimbalType.GIMBAL_PDL_S220;
                break;
            case 44:// 新四光吊舱
                gimbalType = GimbalType.GIMBAL_FOUR_LIGHT_NEW;
                break;
            case 37:
                gimbalType = GimbalType.GIMBAL_IR_1KG;
                applyIrCodingDefaults();
                break;
            case 53: // S200八方云台
                gimbalType = GimbalType.GIMBAL_PDL_S200;
                break;
            case 54: // S220PRO 四光云台
                gimbalType = GimbalType.GIMBAL_PDL_S220PRO_FOUR_LIGHT;
                break;
            case 55: // S220PRO 四光双向云台
                gimbalType = GimbalType.GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT;
                break;
            case 56: // S220PRO IR640四光吊舱
                gimbalType = GimbalType.GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT;
                break;
            case 57:
                gimbalType = GimbalType.GIMBAL_PTL_S220_IR640;
                break;
            case 58:
                gimbalType = GimbalType.GIMBAL_PDL_S200_IR640;
                break;
            case 59:
                gimbalType = GimbalType.GIMBAL_PQL02_SE;
                break;
            case 60:
                gimbalType = GimbalType.GIMBAL_PWG01;
                break;
        }
        // A change of type is written to the log file; the global is assigned on every call either
        // way.
        if (GlobalVariable.gimbalType != gimbalType && gimbalType != GimbalType.ByrdT_None_Zoom) {
            RonLog2File.getSingle().saveData("云台类型 " + gimbalType);
        }
        GlobalVariable.gimbalType = gimbalType;
    }

    /**
     * 飞机系统日志容量
     *
     * @param gduFrame3
     */
    public void parseSysLogCapacity(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        // Reads four bytes: total capacity at 0-1 and log count at 2-3.
        GlobalVariable.sSysLogTotalCapacity = ByteUtilsLowBefore.byte2short(frameContent, 0);
        GlobalVariable.sSysLogTotalNum = ByteUtilsLowBefore.byte2short(frameContent, 2);
    }

    public void parsePlanType(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        // Plan ids 1 to 19 map to named types; 0 and any other value fall back to Z4C. The stored
        // plan type later decides the cell layout in parseBatteryInfo and the slot in
        // parseBatteryFrame.
        PlanType planType = PlanType.Z4C;
        switch (frameContent[0]) {
            case 2:
                planType = PlanType.W300;
                break;
            case 3:
                planType = PlanType.S600;
                break;
            case 5:
                planType = PlanType.S700;
                break;
            case 4:
                planType = PlanType.MGP12;
                break;
            case 6:
                planType = PlanType.S220;
                break;
            case 7:
                planType = PlanType.S450;
                break;
            case 8:
                planType = PlanType.S480;
                break;
            case 1:
                planType = PlanType.S100;
                break;
            case 9:
                planType = PlanType.S200;
                break;
            case 10:
                planType = PlanType.S220Pro;
                break;
            case 11:
                planType = PlanType.S280;
                break;
            case 12:
                planType = PlanType.S220ProS;
                break;
            case 13:
                planType = PlanType.S220ProH;
                break;
            case 14:
                planType = PlanType.S220BDS;
                break;
            case 15:
                planType = PlanType.S200BDS;
                break;
            case 16:
                planType = PlanType.S280BDS;
                break;
            case 17:
                planType = PlanType.S220ProBDS;
                break;
            case 18:
                planType = PlanType.S220ProSBDS;
                break;
            case 19:
                planType = PlanType.S220ProHBDS;
                break;
        }
        GlobalVariable.planType = planType;
        // Also reads bytes 7, 10, 18, 20, 21 and 23, so at least 24 bytes are needed.
        GlobalVariable.sBackCountdown = frameContent[7];//返航倒计时时间 单位s
        //辅助链路
        GlobalVariable.heartPpsSps = (byte) ByteUtils.getBits(frameContent[10], 4, 4);

        GlobalVariable.sFillInLightOpen = frameContent[18];//补光灯开关状态
        //双目模块工作状态
        GlobalVariableTest.BinocularErr = frameContent[20];
        //图传板卡温度
        GlobalVariable.sDrone801Temperature = frameContent[21];
        GlobalVariable.sCpuOccupancyRate = frameContent[23];
    }

    /**
     * 解析遥控器电量
     *
     * @param gduFrame3
     */
    public void parseRemoteControllerPower(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length < 2) return;
        // The top bit of byte 0 is masked off, leaving 0-127, so 0xE4 gives 100.
        GlobalVariable.power_rc = (frameContent[0] & 0x7F);
        // On an isRCSEE controller, the hand byte is ignored. Otherwise values 0-2 set the hand
        // and any other value keeps the current one, whereas parseControlHand falls back to
        // HAND_AMERICA.
        if (!GlobalVariable.isRCSEE) {
            byte controlHand = frameContent[1];
            switch (controlHand) {
                case 0:
                    GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
                    break;
                case 1:
                    GlobalVariable.controlHand = ControlHand.HAND_JAPAN;
                    break;
                case 2:
                    GlobalVariable.controlHand = ControlHand.HAND_CHINA;
                    break;
            }
        }
    }

    public void parseArlinkStatus(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null) return;
        // Older link layout: link and image status at 0 and 1, four ground antenna qualities at
        // 3-6, four sky qualities at 7-10, and the two SNR values at 11 and 12. Byte 2 is not
        // read, and 13 bytes are needed.
        GlobalVariable.arlink_linkStatus = frameContent[0];
        GlobalVariable.arlink_imgStatus = frameContent[1];
        GlobalVariable.arlink_grdSignalQuality = frameContent[3];
        GlobalVariable.arlink_grdSignalQuality2 = frameContent[4];
        GlobalVariable.arlink_grdSignalQuality3 = frameContent[5];
        GlobalVariable.arlink_grdSignalQuality4 = frameContent[6];
        GlobalVariable.arlink_skySignalQuality = frameContent[7];
        GlobalVariable.arlink_skySignalQuality2 = frameContent[8];
        GlobalVariable.arlink_skySignalQuality3 = frameContent[9];
        GlobalVariable.arlink_skySignalQuality4 = frameContent[10];
        GlobalVariable.arlink_grdSNR = frameContent[11];
        GlobalVariable.arlink_skySNR = frameContent[12];
        StringBuilder builder = new StringBuilder();
        builder.append("连接状态 " + GlobalVariable.arlink_linkStatus)
                .append("接收图像 " + GlobalVariable.arlink_imgStatus)
                .append("地面信号1 " + GlobalVariable.arlink_grdSignalQuality)
                .append("地面信号2 " + GlobalVariable.arlink_skySignalQuality)
                .append("天空信号1 " + GlobalVariable.arlink_skySignalQuality)
                .append("天空信号2 " + GlobalVariable.arlink_skySignalQuality2)
                .append("地面端SNR " + GlobalVariable.arlink_grdSNR)
                .append("天空端SNR " + GlobalVariable.arlink_skySNR);

    }

    public void parseArlinkStatusV2(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null) return;
        byte byte_0 = frameContent[0];
        // Byte 0 is a set of flags: bit 0 link, bit 1 image, bit 2 which stream is sent. Byte 1
        // splits into ground and sky modulation orders of 4 bits each. Compared with
        // parseArlinkStatus, every later field sits one byte lower.
        GlobalVariable.arlink_linkStatus = byte_0 & 1;//0表示链路连接失败0x01表示链路连接正常
        GlobalVariable.arlink_imgStatus = (byte_0 & 0x02) >> 1; //0表示接收图像失败0x01表示接收图像正常
        GlobalVariable.arlink_bitstream_switch = (byte_0 & 0x04) >> 2; //0：主码流图传 1：辅码流图传
        // byte_1
        byte byte_1 = frameContent[1];
        GlobalVariable.arlink_grdMcs = ByteUtils.getBits(byte_1, 0, 4); //地面端调制阶数
        GlobalVariable.arlink_skyMcs = ByteUtils.getBits(byte_1, 4, 4); //天空端调制阶数
        GlobalVariable.arlink_grdSignalQuality = frameContent[2];//天线1信号质量
        GlobalVariable.arlink_grdSignalQuality2 = frameContent[3]; //天线2信号质量
        GlobalVariable.arlink_grdSignalQuality3 = frameContent[4];//天线3信号质量
        GlobalVariable.arlink_grdSignalQuality4 = frameContent[5];//天线4信号质量
        GlobalVariable.arlink_skySignalQuality = frameContent[6];//天线1信号质量
        GlobalVariable.arlink_skySignalQuality2 = frameContent[7];//天线2信号质量
        GlobalVariable.arlink_skySignalQuality3 = frameContent[8];//天线3信号质量
        GlobalVariable.arlink_skySignalQuality4 = frameContent[9];//天线4信号质量
        GlobalVariable.arlink_grdSNR = frameContent[10]; //地面端信噪比
        GlobalVariable.arlink_skySNR = frameContent[11]; //天空端信噪比
        //添加mcs list
        if (GlobalVariable.grdMcsList.size() >= 10) {
            GlobalVariable.grdMcsList.remove(0);
        }
        GlobalVariable.grdMcsList.add(GlobalVariable.arlink_grdMcs);
        if (GlobalVariable.skyMcsList.size() >= 10) {
            GlobalVariable.skyMcsList.remove(0);
        }
        GlobalVariable.skyMcsList.add(GlobalVariable.arlink_skyMcs);
        //添加 snr list
        if (GlobalVariable.grdSnrList.size() >= 10) {
            GlobalVariable.grdSnrList.remove(0);
        }
        GlobalVariable.grdSnrList.add(GlobalVariable.arlink_grdSNR);

        if (GlobalVariable.skySnrList.size() >= 10) {
            GlobalVariable.skySnrList.remove(0);
        }
        GlobalVariable.skySnrList.add(GlobalVariable.arlink_skySNR);
        StringBuilder builder = new StringBuilder();
        builder.append("连接状态 " + GlobalVariable.arlink_linkStatus)
                .append("地端Mcs " + GlobalVariable.arlink_grdMcs)
                .append("天端Mcs " + GlobalVariable.arlink_skyMcs)
                .append("接收图像 " + GlobalVariable.arlink_imgStatus)
                .append("地面信号1 " + GlobalVariable.arlink_grdSignalQuality)
                .append("地面信号2 " + GlobalVariable.arlink_skySignalQuality)
                .append("天空信号1 " + GlobalVariable.arlink_skySignalQuality)
                .append("天空信号2 " + GlobalVariable.arlink_skySignalQuality2)
                .append("地面端SNR " + GlobalVariable.arlink_grdSNR)
                .append("天空端SNR " + GlobalVariable.arlink_skySNR);
    }

    public void parseBatteryFrame(GduFrame3 gduFrame3) {
        // Payloads under 37 bytes are dropped with no change. Battery id 0 always goes to the
        // first slot. Other ids go to the first slot on the listed plan types and to the second
        // slot otherwise.
        BatteryInfoZ4C batteryInfoZ4C = parseBatteryInfo(gduFrame3.frameContent);
        if (batteryInfoZ4C == null) return;
        if (batteryInfoZ4C.getId() == 0) {
            GlobalVariable.sBattery1InfoZ4C = batteryInfoZ4C;
        } else {
            if (GlobalVariable.planType == PlanType.MGP12 || GlobalVariable.planType == PlanType.S480 || GlobalVariable.planType == PlanType.S450 ||
                    GlobalVariable.planType == PlanType.S220 || GlobalVariable.planType == PlanType.S280 || GlobalVariable.planType == PlanType.S200 ||
                    GlobalVariable.planType == PlanType.S220Pro || GlobalVariable.planType == PlanType.S220ProS || GlobalVariable.planType == PlanType.S220ProH ||
                    GlobalVariable.planType == PlanType.S220BDS || GlobalVariable.planType == PlanType.S280BDS || GlobalVariable.planType == PlanType.S200BDS ||
                    GlobalVariable.planType == PlanType.S220ProBDS || GlobalVariable.planType == PlanType.S220ProSBDS || GlobalVariable.planType == PlanType.S220ProHBDS) {
                // Only this branch refreshes power_drone and flight_voltage. On these plan types
                // those values come from a battery with a non-zero id; on other plan types this
                // method never updates them.
                GlobalVariable.sBattery1InfoZ4C = batteryInfoZ4C;
                GlobalVariable.power_drone = GlobalVariable.sBattery1InfoZ4C.getPower();
                //电压更新
                GlobalVariable.flight_voltage = GlobalVariable.sBattery1InfoZ4C.getTotalVoltage();
            } else {
                GlobalVariable.sBattery2InfoZ4C = batteryInfoZ4C;
            }
        }
    }

    public void parseReserved(GduFrame3 gduFrame3) {

    }

    /**
     * 解析遥控器状态
     *
     * @param gduFrame3
     */
    public void parseRcStatus(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        // A non-zero byte 1 turns on the RC interference flag.
        if (frameContent[1] == 0) {
            GlobalVariable.isRCShieldOpen = false;
        } else {
            GlobalVariable.isRCShieldOpen = true;//是否开启遥控器干扰
        }
        // Byte 27 holds two nibbles: shaking in the 4-bit field at bit 0 and shock at bit 4. Byte
        // 53 is the smart-return countdown. The helpers then read 54, 56-57 and 60-71, so the
        // direction at 54 needs at least 55 bytes.
        byte byte_27 = frameContent[27];
        //FC震颤/晃动预警等级
        GlobalVariable.Shock = (byte) ByteUtils.getBits(byte_27, 4, 4);
        GlobalVariable.Shaking = (byte) ByteUtils.getBits(byte_27, 0, 4);
        GlobalVariable.sSmartBackCountdown = frameContent[53];//智能返航倒计时
        parseWindDirection(frameContent);
        //降落/返航功率阈值
        parseLandGoHomePower(frameContent);
        //陀螺仪/加速度计 水平航向信息
        parseImuData(frameContent);
    }

    /**
     * 解析遥飞机主界面状态回传
     *
     * @param gduFrame3
     */
    public void parseDroneMainInfo(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        // Offsets: 0 control state, 2 fly mode, 3-6 packed date, 7-8 flight time, 11-14 total
        // flight time, 15-17 version, 19-22 satellites, 23-24 RTK, 25-26 fly state and no-fly
        // distance, 27 return status, 28-37 return height and point, 38 navigation, 39-48 limits
        // and attitude, 49-52 and 57-58 velocities, 59-74 position, distance and height, 79-88
        // heights, 89-93 fault flags, 95-96 wind and power.
        int index = 0;
        //控制状态
        byte byte_0 = frameContent[index++];
        parseFlyControlState(gduFrame3.droneId, byte_0);
        //飞行模式
        index = 2;
        byte byte_2 = frameContent[index++];
        parseFlyMode(gduFrame3.droneId, byte_2);
        //飞控时间to GPS 日期
        int date = ByteUtilsLowBefore.byte2Int(frameContent, index);
        // The 32-bit date packs the year in 6 bits from bit 0, month in 4 from bit 6, day in 5
        // from bit 10, hour in 5 from bit 15, minute in 6 from bit 20, and second in 6 from bit
        // 26, using all 32 bits.
        byte year = (byte) ByteUtils.getBits(date, 0, 6);
        byte month = (byte) ByteUtils.getBits(date, 6, 4);
        byte day = (byte) ByteUtils.getBits(date, 10, 5);
        byte hour = (byte) ByteUtils.getBits(date, 15, 5);
        byte minute = (byte) ByteUtils.getBits(date, 20, 6);
        byte second = (byte) ByteUtils.getBits(date, 26, 6);
        index += 4;
        //日志记录时间
        short FlyTimeOnSky = ByteUtilsLowBefore.byte2short(frameContent, index);
        index = 11;

        long AllFlyTime = ByteUtilsLowBefore.byte2Int(frameContent, index);
        // The total flight time is an unsigned 32-bit value. Adding 2^32 to a negative int
        // restores it, so -1 becomes 4294967295.
        if (AllFlyTime < 0) {
            AllFlyTime += 0x100000000L;
        }
        //卫星信息
        int droneGPSVoltage = ByteUtilsLowBefore.byte2Int(frameContent, 19);
        // The same 32-bit word at 19-22 packs four 5-bit fields from bits 0, 5, 10 and 15
        // (satellite count, signal, a third field, RTK2 signal), plus the antenna in the two top
        // bits.
        byte satelliteNum = (byte) ByteUtils.getBits(droneGPSVoltage, 0, 5);
        byte satelliteSignal = (byte) ByteUtils.getBits(droneGPSVoltage, 5, 5);
        ByteUtils.getBits(droneGPSVoltage, 10, 5);
        byte satelliteSignal_rtk2 = (byte) ByteUtils.getBits(droneGPSVoltage, 15, 5);
        byte antenna = (byte) ByteUtils.getBits(droneGPSVoltage, 30, 2);

        short status = ByteUtilsLowBefore.byte2short(frameContent, 23);
        index = 25;
        // Built for every frame, but stored only for the push-stream drone below.
        RTK_Model rtk_model = RTK_Model.parseRTKStatus(status);
        rtk_model.setRtkAntenna(antenna);

        //飞控状态，同时作为最近禁飞区距离
        short byte_25 = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        parseFlyStateShort(byte_25);

        parseFlyVersion(gduFrame3.droneId, frameContent);
        //返航状态
        parseBackStatus(gduFrame3.droneId, frameContent[index++]);

        short backHeight = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;

        // Coordinates are signed 32-bit values in units of 1e-7 degree, so 1134567890 becomes
        // 113.456789. The return point is held in a float, which keeps fewer digits than the
        // double used for the live position at 59-66.
        float backLon = ByteUtilsLowBefore.byte2Int(frameContent, index) / 1e7f;
        index += 4;
        float backLan = ByteUtilsLowBefore.byte2Int(frameContent, index) / 1e7f;
        index += 4;
        //智能导航
        parseFlyStateStream(gduFrame3.droneId, frameContent[index++]);

        //限制距离
        short limitDiatsnce = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        //限制高度
        short limitHeight = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        //偏航角和倾角
        short planeAngle = (short) (ByteUtilsLowBefore.byte2short(frameContent, index) / 100.0);
        index += 2;
        short rollAngle = (short) (ByteUtilsLowBefore.byte2short(frameContent, index) / 100.0);
        index += 2;
        short pitchAngle = (short) (ByteUtilsLowBefore.byte2short(frameContent, index) / 100.0);
        //ESF计算北向速度和东向速度
        index = 49;
        short velNorth = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        short velEast = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        //Ekf计算垂直方向速度、gps经度、gps纬度
        index = 57;
        short velDown = ByteUtilsLowBefore.byte2short(frameContent, index);
        index += 2;
        //经度、维度
        double gpsLon = ByteUtilsLowBefore.byte2Int(frameContent, index) / 1e7;
        index += 4;
        double gpsLat = ByteUtilsLowBefore.byte2Int(frameContent, index) / 1e7;
        index += 4;
        //飞行距离
        int flyDistance = ByteUtilsLowBefore.byte2Int(frameContent, index);
        index += 4;
        int heightDrone = ByteUtilsLowBefore.byte2Int(frameContent, index);
        index += 4;
        //79椭球高度 83海拔高度 87超声波高度
        index = 79;
        // Heights at 79, 83 and 87 are in centimetres and are divided by 100 into metres, so 12345
        // gives 123.45. The relative height at 71 is kept in its raw unit.
        float ellipsoidHeight = (float) (ByteUtilsLowBefore.byte2Int(frameContent, index) / 100.0);
        index += 4;
        float altitudeDrone = (float) (ByteUtilsLowBefore.byte2Int(frameContent, index) / 100.0);
        index += 4;
        float ultrasonicHeight = (float) (ByteUtilsLowBefore.byte2short(frameContent, index) / 100.0);
        index += 2;
        //Byte89、90异常提示
        byte byte_89 = frameContent[index++];
        // Bytes 89-93 hold fault flags as small bit fields. They are decoded here for every frame
        // but stored only for the push-stream drone.
        byte sRCConnectStatus = (byte) ByteUtils.getBits(byte_89, 0, 2);//0x00：正常 0x01：无效 0x02：失联
        byte batteryElectricityException = (byte) ByteUtils.getBits(byte_89, 2, 1);//0x0：正常 0x1：异常
        byte batteryVoltageDifferenceLarge = (byte) ByteUtils.getBits(byte_89, 3, 1);//0x0：正常 0x1：异常
        byte batteryAbnormalCode = (byte) ByteUtils.getBits(byte_89, 4, 3);//0x000：电池没有异常 0x001：电池电量差异大  0x010：电池电压差异大 0x100：电池过热保护
        byte sBatteryTemperatureAbnormalLabel = (byte) ByteUtils.getBits(byte_89, 7, 1);//0x0：电池温度正常 0x1：电池温度高

        byte byte_90 = frameContent[index++];
        byte imuAbnormal = (byte) ByteUtils.getBits(byte_90, 0, 2);//0x00：正常 0x10：IMU1异常 0x11：IMU2异常
        byte sIMUNotCalibration = (byte) ByteUtils.getBits(byte_90, 4, 1);//0x0:已校准 0x1:未校准
        byte sIMURestartLabel = (byte) ByteUtils.getBits(byte_90, 5, 1);
        short byte_91 = ByteUtilsLowBefore.byte2short(frameContent, index);//91\92
        byte magneticAbnormal = (byte) ByteUtils.getBits(byte_91, 0, 2);//0x00：正常 0x10：MAG1异常 0x11：MAG2异常
        byte sMagneticNotCalibration = (byte) ByteUtils.getBits(byte_91, 2, 1);
        byte glassAbnormal = (byte) ByteUtils.getBits(byte_91, 5, 2);
        byte eyesAbnormal = (byte) ByteUtils.getBits(byte_91, 10, 2);
        byte gpsAbnormal = (byte) ByteUtils.getBits(frameContent[93], 4, 2);
        parseWindSpeedStream(gduFrame3.droneId, frameContent);
        parseBarycenterAndCourse(gduFrame3.droneId, frameContent);

        // Only the drone selected by sCurrentPushStreamId, which parseImChildPointLinks sets,
        // updates the shared globals. Frames from other drones only refresh their entry in
        // sAllDroneInfoMap at the end.
        if (gduFrame3.droneId == GlobalVariable.sCurrentPushStreamId) {
            //时间
            GlobalVariableTest.year = year;
            GlobalVariableTest.month = month;
            GlobalVariableTest.day = day;
            GlobalVariableTest.hour = hour;
            GlobalVariableTest.minute = minute;
            GlobalVariableTest.second = second;

            GlobalVariableTest.FlyTimeOnSky = FlyTimeOnSky;
            GlobalVariableTest.AllFlyTime = AllFlyTime;
            // Counts of 14 to 23 are shown as 24 and restart a 10-second hold. Lower counts are
            // shown only once 10 seconds have passed since then, and 24 or more shows the real
            // count. With 15 at t=0 the display is 24; a count of 8 at t=4 s keeps 24, and at t=10
            // s it shows 8.
            if (satelliteNum < 24) {
                if (satelliteNum > 13) {
                    lastSatelliteUpdateTime = System.currentTimeMillis();
                    GlobalVariable.satellite_drone = 24;
                } else if (System.currentTimeMillis() - lastSatelliteUpdateTime >= 10000) {
                    GlobalVariable.satellite_drone = satelliteNum;
                }
            } else {
                lastSatelliteUpdateTime = System.currentTimeMillis();
                GlobalVariable.satellite_drone = satelliteNum;
            }
            GlobalVariable.satellite_signal = satelliteSignal;
            GlobalVariable.satellite2_signal = satelliteSignal_rtk2;
            GlobalVariable.rtk_model = rtk_model;
            GlobalVariableTest.NearestDistanceOfNoFly = byte_25;
            GlobalVariable.backHeight = backHeight;
            GlobalVariableTest.backHomeLon = backLon;
            GlobalVariableTest.backHomeLan = backLan;

            GlobalVariable.limitDiatsnce = limitDiatsnce;
            GlobalVariable.limitHeight = limitHeight;
            GlobalVariable.planeAngle = planeAngle;
            GlobalVariable.rollAngle = rollAngle;
            GlobalVariable.pitchAngle = pitchAngle;

            GlobalVariable.xekf_VelD = velDown;

            GlobalVariable.GPS_Lon = gpsLon;
            GlobalVariable.GPS_Lat = gpsLat;
            GlobalVariable.flyDistance = flyDistance;
            GlobalVariable.height_drone = heightDrone;
            GlobalVariable.altitude_drone = altitudeDrone;
            GlobalVariable.ellipsoid_height = ellipsoidHeight;
            GlobalVariable.ultrasonic_height = ultrasonicHeight;
            // Only the horizontal speed magnitude is stored: sqrt(north^2 + east^2), truncated to
            // short, so 300 and 400 give 500. The sign and direction of each component are lost.
            GlobalVariable.xekf_VelX = (short) Math.sqrt(Math.pow(velNorth, 2) + Math.pow(velEast, 2));
            GlobalVariable.sRCConnectStatus = sRCConnectStatus;
            GlobalVariable.sBatteryElectricityException = batteryElectricityException;
            GlobalVariable.sBatteryVoltageDifferenceLarge = batteryVoltageDifferenceLarge;
            GlobalVariable.batteryAbnormalCode = batteryAbnormalCode;
            GlobalVariable.sBatteryTemperatureAbnormalLabel = sBatteryTemperatureAbnormalLabel;
            GlobalVariable.imuAbnormal = imuAbnormal;
            GlobalVariable.sIMUNotCalibration = sIMUNotCalibration;
            GlobalVariable.sIMURestartLabel = sIMURestartLabel;
            GlobalVariable.magneticAbnormal = magneticAbnormal;
            GlobalVariable.sMagneticNotCalibration = sMagneticNotCalibration;
            GlobalVariable.glassAbnormal = glassAbnormal;
            GlobalVariable.eyesAbnormal = eyesAbnormal;
            GlobalVariable.gpsAbnormal = gpsAbnormal;

            // A position counts as valid only when both coordinates are non-zero; otherwise both
            // valid fields are reset to 0.
            if (gpsLon != 0 && gpsLat != 0) {
                GlobalVariable.GPS_Lon_valid = gpsLon;
                GlobalVariable.GPS_Lat_valid = gpsLat;
            } else {
                GlobalVariable.GPS_Lon_valid = 0;
                GlobalVariable.GPS_Lat_valid = 0;
            }
        }
        // Every drone gets an entry, including drones outside the push stream. An existing entry
        // is updated in place and a missing one is created, then stored back under the same id.
        DroneInfo droneInfo = GlobalVariable.sAllDroneInfoMap.get(gduFrame3.droneId);
        if (droneInfo == null) {
            droneInfo = new DroneInfo();
        }
        droneInfo.latitude = gpsLat;
        droneInfo.longitude = gpsLon;
        droneInfo.satelliteNum = satelliteNum;
        droneInfo.planeAngle = planeAngle;
        GlobalVariable.sAllDroneInfoMap.put(gduFrame3.droneId, droneInfo);
    }

    /**
     * 解析rtk连接状态
     *
     * @param gduFrame3
     */
    public void parseRtkStatus(GduFrame3 gduFrame3) {
        if (gduFrame3 == null || gduFrame3.frameContent == null || gduFrame3.frameContent.length < 1) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        int i = 0;//计数
        // Byte 0 is a flag byte whose bits 0 and 1 are not stored. A clear bit 2 means a battery
        // is present.
        byte byte_0 = frameContent[i++];
        ByteUtils.getBits(byte_0, 0, 1);
        ByteUtils.getBits(byte_0, 1, 1);
        GlobalVariable.batteryIsInsert = ByteUtils.getBits(byte_0, 2, 1) == 0;//1 没电池 0 有电池
        GlobalVariable.rtkIsLoading = ByteUtils.getBits(byte_0, 3, 1);//0x0：未加载 0x1：加载

        /*******天线状态*********/
        GlobalVariable.extraDevInfo = gduFrame3.frameContent[i++];
        /*******RTK类型*********/
        GlobalVariable.rtkType = gduFrame3.frameContent[i++]; //0x00：其它，0x01：移动站，0x02：基站
        /********卫星数量********/
        if (gduFrame3.frameContent.length > i) {
            // After byte 2, each optional field is read only while bytes remain: RTK2 satellites,
            // RTK2 model, angle, then mode flags. A shorter frame leaves the fields beyond it at
            // their old values.
            GlobalVariable.Satellite_rtk2 = gduFrame3.frameContent[i++];
        }
        /********RTK2型号********/
        if (gduFrame3.frameContent.length > i) {
            GlobalVariable.rtk2_status = RTK_Model.parseRTK2Status(gduFrame3.frameContent[i++]);
        }
        /***********rtk角度********/
        if (gduFrame3.frameContent.length > i) {
            // The angle byte is unsigned, in 2-degree steps, so 90 gives 180 and the range is 0 to
            // 510.
            GlobalVariable.rtkAngle = (gduFrame3.frameContent[i++] & 0xff) * 2;//转换角度
        }
        /************rtk模式状态********/
        if (gduFrame3.frameContent.length > i) {
            // Bits 0 and 1 of the mode byte give the two RTK modes, and bit 3 gives the
            // accompanying mode; bit 2 is not read.
            GlobalVariable.rtk1_mode_state = ByteUtils.getBits(gduFrame3.frameContent[i], 0, 1);//0x00：定点模式，0x01：航点定向模式
            GlobalVariable.rtk2_mode_state = ByteUtils.getBits(gduFrame3.frameContent[i], 1, 1);//0x00：定点模式，0x01：航点定向模式
            GlobalVariable.accompanyingModel = ByteUtils.getBits(gduFrame3.frameContent[i++], 3, 1);//RTK2是否为陪跑模式，0：非陪跑模式，1：陪跑模式
        }
    }


    /**
     * 解析双目信息
     *
     * @param gduFrame3
     */
    public void parseBinocularInfo(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        // Needs six bytes. A new object replaces the old one only after all six are read, so the
        // global never holds a half-filled record.
        if (frameContent.length >= 6) {
            BinocularInfo binocularInfo = new BinocularInfo();
            int index = 0;
            binocularInfo.forwardBinocular = frameContent[index++];
            binocularInfo.forwardBinocularCalibrationParam = frameContent[index++];
            binocularInfo.backBinocular = frameContent[index++];
            binocularInfo.backBinocularCalibrationParam = frameContent[index++];

            binocularInfo.downMono = frameContent[index++];
            binocularInfo.downMonoCalibration = frameContent[index++];

            GlobalVariable.sBinocularInfo = binocularInfo;
        }
    }

    /**
     * 解析雷达信息
     *
     * @param gduFrame3
     */
    public void parseRadarInfo(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        // Seven bytes fill the sensor readings. Byte 7 equal to 0 means obstacle avoidance is on.
        // Byte 8 is skipped, and byte 9 is read only when the payload has ten or more bytes.
        if (frameContent.length >= 7) {
            RadarInfo radarInfo = new RadarInfo();
            int index = 0;
            radarInfo.forwardRadar = frameContent[index++];
            radarInfo.leftRadar = frameContent[index++];
            radarInfo.rightRadar = frameContent[index++];
            radarInfo.backTOF = frameContent[index++];
            radarInfo.upTOF = frameContent[index++];
            radarInfo.downLocateHeightRadar = frameContent[index++];
            radarInfo.downTOF = frameContent[index++];
            GlobalVariable.sRadarInfo = radarInfo;
            if (frameContent.length >= 8) {
                GlobalVariable.obstacleIsOpen = frameContent[index++] == 0;
            }
            if (frameContent.length > 9) {
                GlobalVariable.backObstacleState = frameContent[9];
            }
        }
    }

    public void parseRtkStationInfo(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        // Needs 20 bytes, covering the type, the status, the position at 2-13 and the satellite
        // bytes at 14-19.
        if (frameContent == null || frameContent.length < 20) {
            return;
        }
        GlobalVariable.sRTKType = frameContent[0];
        byte phoneStatus = frameContent[1];
        GlobalVariable.sPhoneRTKStatus = phoneStatus;
        // One status byte is copied into the phone, base-station and drone RTK status fields.
        GlobalVariable.sBSRTKStatus = phoneStatus;
        GlobalVariable.sDroneRTKStatus = phoneStatus;
        // Longitude and latitude are in units of 1e-7 degree, and altitude is in centimetres.
        GlobalVariable.sStationLng = ByteUtilsLowBefore.byte2Int(frameContent, 2) / 10000000.0;
        GlobalVariable.sStationLat = ByteUtilsLowBefore.byte2Int(frameContent, 6) / 10000000.0;
        GlobalVariable.sStationAlt = ByteUtilsLowBefore.byte2Int(frameContent, 10) / 100.0;

        int i = 14; //index
        //gps数量
        GlobalVariable.sStationGPSNum = frameContent[i++];
        byte satelliteByte = frameContent[i++];
        GlobalVariable.sStationGlonassNum = frameContent[i++];
        GlobalVariable.sStationGalileoNum = frameContent[i++];
        byte bdByte = frameContent[i++];
        GlobalVariable.sStationBDNum = frameContent[i++];
        // rtcm_num is a 32-bit value at 22-25, read only when at least 26 bytes are present.
        if (frameContent.length > 25) {
            GlobalVariable.rtcm_num = ByteUtilsLowBefore.byte2Int(frameContent, 22);
        }
    }

    /**
     * 解析4g全局参数
     *
     * @param gduFrame3
     */
    public void parseFourthGStatus(GduFrame3 gduFrame3) {
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null) {
            return;
        }
        //创建全局4G信息管理器
        if (GlobalVariable.sFourthGStatus == null) {
            GlobalVariable.sFourthGStatus = new FourthGStatus();
        }
        FourthGStatus fourthGStatus = GlobalVariable.sFourthGStatus;
        fourthGStatus._4g_net_status = frameContent[0];
        fourthGStatus._4g_signal_quality = (short) frameContent[1];
        fourthGStatus.airlink_type = frameContent[2];
        // Bytes 0-2 are always read. The MQTT state and current type need five bytes and the
        // stream flag needs six; missing fields keep their old values.
        if (frameContent.length >= 5) {
            fourthGStatus.mqtt_connect_status = frameContent[3];
            fourthGStatus.currentType = frameContent[4];
        }
        if (frameContent.length >= 6) {
            fourthGStatus.currentPushStream = frameContent[5];
        }
    }

    /**
     * 解析遥控器控制手
     * byte1	mode	0：美国手
     *                  1：日本手
     *                  2：中国手
     *
     * @param gduFrame3
     */
    public void parseControlHand(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length < 3) return;
        // Requires three bytes and takes the hand mode from byte 1. Unknown values fall back to
        // HAND_AMERICA, whereas parseRemoteControllerPower keeps the old hand.
        byte controlHand = frameContent[1];
        ControlHand ch = ControlHand.HAND_AMERICA;
        switch (controlHand) {
            case 2:
                ch = ControlHand.HAND_CHINA;
                break;
            case 1:
                ch = ControlHand.HAND_JAPAN;
                break;
            case 0:
                ch = ControlHand.HAND_AMERICA;
                break;
        }
        GlobalVariable.controlHand = ch;
    }

    /**
     * 解析gps信息
     *
     * @param gduFrame3
     */
    public void parseGpsSatelliteInfo(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        // Needs 31 bytes for the per-antenna counts at 21-30; bytes 6-20 are not read.
        if (frameContent == null || frameContent.length < 31) return;
        int frameContentLen = frameContent.length;
        GlobalVariable.headingAngle = ByteUtilsLowBefore.byte2short(frameContent, 0);
        GlobalVariable.headingState = frameContent[2];
        GlobalVariable.gpsState = frameContent[3];
        GlobalVariable.resolving_main_satellite_drone = frameContent[4];
        GlobalVariable.resolving_assist_satellite_drone = frameContent[5];
        GlobalVariable.main_antenna_all_satellite = frameContent[21];
        GlobalVariable.main_antenna_bd_satellite = frameContent[22];
        GlobalVariable.main_antenna_gps_satellite = frameContent[23];
        GlobalVariable.main_antenna_glonass_satellite = frameContent[24];
        GlobalVariable.main_antenna_galileo_satellite = frameContent[25];
        GlobalVariable.assist_antenna_all_satellite = frameContent[26];
        GlobalVariable.assist_antenna_bd_satellite = frameContent[27];
        GlobalVariable.assist_antenna_gps_satellite = frameContent[28];
        GlobalVariable.assist_antenna_glonass_satellite = frameContent[29];
        GlobalVariable.assist_antenna_galileo_satellite = frameContent[30];
        // The mobile station yaw at 52-53 is read only when the payload exceeds 53 bytes and byte
        // 43 equals 3. It is in hundredths of a degree, so 4500 gives 45.0; otherwise the old yaw
        // stays.
        if (frameContentLen > 53) {//是否存在海霸方位角
            if (frameContent[43] == 3) {//判断精度
                GlobalVariable.sMobileStationYaw = ByteUtilsLowBefore.byte2short(frameContent, 52) / 100f;
            }
        }
        //gps 数量
        GlobalVariable.gpsNum = frameContent[23];
        // The summary counts reuse the main-antenna bytes 22-25 and byte 4, so they always match
        // the fields set above.
        GlobalVariable.bdsNum = frameContent[22];
        GlobalVariable.glonaNum = frameContent[24];
        GlobalVariable.galileoNum = frameContent[25];
        GlobalVariable.main_satellite_num = frameContent[4];
    }

    /**
     * 解析海霸
     *
     * @param gduFrame3
     */
    public void parseMobileStationInfo(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length < 20) return;
        // A 32-bit zero at offset 0 enables the mobile station. Latitude, longitude and height at
        // 8, 12 and 16 are all divided by 1e7. Any non-zero value only clears the enable flag and
        // keeps the old coordinates.
        if (ByteUtilsLowBefore.byte2Int(frameContent, 0) == 0) {
            GlobalVariable.sMobileStationEnable = true;
            GlobalVariable.sMobileStationLat = (ByteUtilsLowBefore.byte2Int(frameContent, 8) / 10000000d);
            GlobalVariable.sMobileStationLng = (ByteUtilsLowBefore.byte2Int(frameContent, 12) / 10000000d);
            GlobalVariable.sMobileStationHeight = (ByteUtilsLowBefore.byte2Int(frameContent, 16) / 10000000d);
        } else {
            GlobalVariable.sMobileStationEnable = false;
        }
        //UI移动站解启动标志
        if (gduFrame3.frameContent.length > 53) {
            // Byte 53 is read only when at least 54 bytes arrive.
            GlobalVariable.onCarDrtkStar = gduFrame3.frameContent[53];
        }
    }

    public void parseOnboardCameraInfo(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        // Needs two bytes: the camera type at 0 and its coding format at 1.
        if (frameContent == null || frameContent.length < 2) return;
        GlobalVariable.sOnboardCameraType = frameContent[0];
        GlobalVariable.sOnboardCameraCodingFormatType = frameContent[1];

    }

    public void parseLandingProtect(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null) return;
        // Only byte 0 is read.
        GlobalVariable.sLandingProtectState = frameContent[0];
    }

    /**
     * 解析组网通信信息
     *
     * @param gduFrame3
     */
    public void parseImChildPointLinks(GduFrame3 gduFrame3) {
        if (gduFrame3 == null || gduFrame3.frameContent == null) return;
        IMChildPointLinkInfo imChildPointLinkInfo = new IMChildPointLinkInfo();
        byte[] frameContent = gduFrame3.frameContent;
        int index = 0;
        //组网模式
        byte netBit = frameContent[index++];
        // Byte 0 holds the networking mode in its high nibble and the slot id in its low nibble,
        // so 0x21 gives mode 2 and slot 1.
        int networkMode = ByteUtils.getBits(netBit, 4, 4);
        GlobalVariable.sNetworkingMode = networkMode;
        imChildPointLinkInfo.networkingMode = networkMode;
        int slot = ByteUtils.getBits(netBit, 0, 4);
        GlobalVariable.sCurrentSlotId = slot;
        //推流id
        byte pushStream = frameContent[index++];
        // This id gates most updates in parseDroneMainInfo, so a drone's frames reach the shared
        // flight globals only after this frame names it.
        GlobalVariable.sCurrentPushStreamId = pushStream;
        //子设备数量
        short pointNum = ByteUtilsLowBefore.byte2short(frameContent, index);
        imChildPointLinkInfo.pointNum = pointNum;
        index += 2;
        if (pointNum != 0) {
            List<IMChildPointInfo> pointInfoArrayList = new ArrayList<>();
            //每个子设备信息
            for (int i = 0; i < pointNum; i++) {
                IMChildPointInfo imChildPointInfo = new IMChildPointInfo();
                //MAC地址
                byte[] macByteArray = new byte[4];
                macByteArray[0] = frameContent[index++];
                macByteArray[1] = frameContent[index++];
                macByteArray[2] = frameContent[index++];
                macByteArray[3] = frameContent[index++];
                byte typePair = frameContent[index++];
                // The pair id is in the low 4 bits, the type in the next 3, and the connect status
                // in the top bit. The lock flag is bit 7 of the following byte.
                int id = ByteUtils.getBits(typePair, 0, 4);//对频ID
                int type = ByteUtils.getBits(typePair, 4, 3);
                int connectStatus = ByteUtils.getBits(typePair, 7, 1);
                // Each MAC byte prints as a signed decimal, so 10, 0, 0, 1 gives "10:0:0:1".
                String macString = macByteArray[0] + ":" + macByteArray[1] + ":" + macByteArray[2] + ":" + macByteArray[3];
                int lockState = ByteUtils.getBits(frameContent[index++], 7, 1);
                byte signal = frameContent[index++];//信号强度
                //跳过保留字节
                index++;
                imChildPointInfo.mac = macString;
                // The child id is the record's position in the list, not a value from the frame,
                // and type 7 is stored as 0.
                imChildPointInfo.id = i; //使用循环次数作为id
                imChildPointInfo.pairId = id;//对频id
                imChildPointInfo.type = type;
                if (type == 7) {
                    imChildPointInfo.type = 0;
                }
                imChildPointInfo.connectStatus = connectStatus;
                imChildPointInfo.lockStatus = (byte) lockState;
                imChildPointInfo.rssi = signal;
                pointInfoArrayList.add(imChildPointInfo);
            }
            // With zero children, infoList is not assigned.
            imChildPointLinkInfo.infoList = pointInfoArrayList;
        }
        imChildPointLinkInfo.streamSlotId = pushStream;
        imChildPointLinkInfo.slotId = slot;
        GlobalVariable.sIMChildPointLinkInfo = imChildPointLinkInfo;
    }

    public void parseCarRelativeInfo(GduFrame3 gduFrame3) {
        if (gduFrame3 == null || gduFrame3.frameContent == null) return;
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length <= 8) return;
        int index = 0;
        // Offsets: 0 position validity, 1-4 relative height in cm, 5 angle validity, 6-7 vehicle
        // yaw in degrees, 8 take-off distance in metres, 9 speed, read unsigned so that 0xFF stays
        // 255.
        GlobalVariable.availableCarRelativePosition = frameContent[index++];
        //相对car高度 cm
        GlobalVariable.relativeCarHeight = ByteUtilsLowBefore.byte2Int(frameContent, index);
        index += 4;
        //车辆朝向是否有效
        GlobalVariable.availableCarAngle = frameContent[index++];
        //车辆角度信息 单位度
        short carYaw = ByteUtilsLowBefore.byte2short(frameContent, index);
        GlobalVariable.carAngle = carYaw;
        index += 2;
        //飞行器起飞距离车辆 米
        GlobalVariable.takeOffDistanceCar = frameContent[index++];
        //车辆速度 无效值0xFF
        GlobalVariable.carSpeed = (frameContent[index++] & 0xff);
    }

    /**
     * 解析是否正在回放
     *
     * @param gduFrame3
     */
    public void parseVideoPlayState(GduFrame3 gduFrame3) {
        if (gduFrame3 == null) {
            return;
        }
        byte[] frameContent = gduFrame3.frameContent;
        if (frameContent == null || frameContent.length < 14) {
            return;
        }
        // A 32-bit value of 2 at offset 0 means playback; any other value ends it.
        int state = ByteUtilsLowBefore.byte2Int(frameContent, 0);
        GlobalVariable.isInPlayBack = state == 2;
        GlobalVariable.playBackType = gduFrame3.frameContent[13];//0本地 1 SD最新一条 2 SD选中
        Log.d("sendDataToDecoder","parseVideoPlayState  ,"+GlobalVariable.sCodingFormat);
        // Local playback (type 0) resets sCodingFormat to 0; SD card playback keeps the current
        // format.
        if(GlobalVariable.isInPlayBack){
            if (GlobalVariable.playBackType == 0) {
                GlobalVariable.sCodingFormat = 0;
            }
        }
        Log.d("parseVideoPlayState", "state = " + state + ",playBackType =  " + GlobalVariable.playBackType);
    }

    /**
     * 飞控 1/1 消息12: 降落保护状态
     */
    public void parseCmd0101000C(GduFrame3 gduFrame3) {
        // Forwards unchanged, so only parseLandingProtect's null checks apply; the wrappers below
        // likewise forward to the matching parser with no checks of their own.
        parseLandingProtect(gduFrame3);
    }

    /**
     * 避障 1/2 消息2: 雷达状态
     */
    public void parseCmd01020002(GduFrame3 gduFrame3) {
        parseRadarInfo(gduFrame3);
    }

    /**
     * 避障 1/2 消息4: 双目状态
     */
    public void parseCmd01020004(GduFrame3 gduFrame3) {
        parseBinocularInfo(gduFrame3);
    }

    /**
     * 避障 1/2 消息33: 机载相机信息
     */
    public void parseCmd01020021(GduFrame3 gduFrame3) {
        parseOnboardCameraInfo(gduFrame3);
    }

    /**
     * 1/4 消息1: 系统日志容量
     */
    public void parseCmd01040001(GduFrame3 gduFrame3) {
        parseSysLogCapacity(gduFrame3);
    }

    /**
     * 电池 1/0x13 消息2: 暂无解析
     */
    public void parseCmd01130002(GduFrame3 gduFrame3) {
    }

    /**
     * RTK 1/0x19 消息1: RTK状态
     */
    public void parseCmd01190001(GduFrame3 gduFrame3) {
        parseRtkStatus(gduFrame3);
    }

    /**
     * 移动站 1/0x1A 消息1
     */
    public void parseCmd011A0001(GduFrame3 gduFrame3) {
        // Forwards to parseMobileStationInfo, so its 20-byte minimum and zero-means-enabled rule
        // apply.
        parseMobileStationInfo(gduFrame3);
    }

    /**
     * 图传 3/1 消息6: 4G状态
     */
    public void parseCmd03010006(GduFrame3 gduFrame3) {
        parseFourthGStatus(gduFrame3);
    }
}
