package com.evralix.gdusocket;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.drone.SwitchType;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.gimbal.RotationMode;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 协议3指令集: each command builds its content from its arguments and sends it through the
 * GduCESocket3 it holds; the drone's ACK reaches the callback.
 */
public class GduCommunication3 {

    private GduCESocket3 mGduSocket;

    public GduCommunication3(GduCESocket3 gduSocket) {
        mGduSocket = gduSocket;
    }

    public GduCESocket3 getGduSocket() {
        return mGduSocket;
    }

    public void addCycleACKCB(int cmd, SocketCallBack3 callBack) {
        mGduSocket.addCycleAck(cmd, callBack);
    }

    public void addCycleACKCB(byte cmd, SocketCallBack3 callBack) {
        mGduSocket.addCycleAck(cmd, callBack);
    }

    public void addCycleACKCB(byte cmd, SocketCallBack callBack) {
        mGduSocket.addCycleAck(cmd, toCallBack3(callBack));
    }

    public void removeCycleACKCB(int cmd) {
        mGduSocket.removeCycleAck(cmd);
    }

    public void removeCycleACKCB(byte cmd) {
        mGduSocket.removeCycleAck(cmd);
    }

    public void setSaveLog(boolean isSave) {
        mGduSocket.setIsRecord(isSave);
    }

    public void onDestory() {
        mGduSocket.onDestroy();
    }

    /**
     * 旧协议回调: the reply's content goes to the legacy frame.
     */
    private SocketCallBack3 toCallBack3(final SocketCallBack callBack) {
        if (callBack == null) {
            return null;
        }
        return new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                GduFrame gduFrame = null;
                if (frame != null) {
                    gduFrame = new GduFrame();
                    gduFrame.frame_content = frame.frameContent;
                }
                callBack.callBack(resultCode, gduFrame);
            }
        };
    }

    /**
     * 获取飞机SN: the reply carries the SN from offset 2.
     */
    public void getUnique(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0500, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 同步手机时间: milliseconds since 1970, little-endian.
     */
    public void synTime(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0501, (byte) 1, (byte) 1, (byte) 0, content(System.currentTimeMillis()));
    }

    /**
     * AAC音频发往喊话器
     */
    public void sendAAC(byte[] aac, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0502, (byte) 5, (byte) 0x66, (byte) 0, aac);
    }

    /**
     * 切回图传链路: 与心跳相同的连接请求 (msg 10 发往 1/0)
     */
    public void connectNPS(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 10, (byte) 1, (byte) 0, (byte) 0, new byte[]{4, 1, 0, 0, 0, 0, 2, 0, 0, 6, 0, 0, 0, 0});
    }

    /**
     * 媒体文件下载: 帧由调用方组好 (msg 0x0329)
     */
    public void downloadFile(GduFrame3 frame, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, frame);
    }

    /**
     * 刷新媒体文件列表: msg id 和目标由调用方给出 (0x0091)
     */
    public void refreshMediaFileList(short msgId, byte desSysId, byte desComId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, msgId, desSysId, desComId, (byte) 0);
    }

    /**
     * 视频回放开始: msg id 和目标由调用方给出 (0x0323), data[0] = 0
     */
    public void videoPlayStart(byte[] data, short msgId, byte desSysId, byte desComId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, msgId, desSysId, desComId, (byte) 0, data);
    }

    /**
     * 视频回放暂停: data[0] = 1
     */
    public void videoPlayPause(byte[] data, short msgId, byte desSysId, byte desComId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, msgId, desSysId, desComId, (byte) 0, data);
    }

    /**
     * 视频回放停止: data[0] = 2
     */
    public void videoPlayStop(byte[] data, short msgId, byte desSysId, byte desComId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, msgId, desSysId, desComId, (byte) 0, data);
    }

    /**
     * 视频回放跳转: data[0] = 3
     */
    public void videoPlaySeek(byte[] data, short msgId, byte desSysId, byte desComId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, msgId, desSysId, desComId, (byte) 0, data);
    }

    /**
     * 文件传输连接 (json), 回复 msg 0 带 "id"
     */
    public void requestConnectFtp(SocketCallBack3 callBack, byte[] data) {
        mGduSocket.sendMsg3(callBack, (short) 0, (byte) 1, (byte) 0x11, (byte) 0, data);
    }

    /**
     * 文件传输结束 (json), 回复 msg 1 带 "ack"
     */
    public void uploadFTPComplete(SocketCallBack3 callBack, byte[] data) {
        mGduSocket.sendMsg3(callBack, (short) 1, (byte) 1, (byte) 0x11, (byte) 0, data);
    }

    /**
     * 请求上传文件 (json), 回复 msg 7 带 "fid"
     */
    public void requestFTPUpload(SocketCallBack3 callBack, byte[] data) {
        mGduSocket.sendMsg3(callBack, (short) 7, (byte) 1, (byte) 0x11, (byte) 0, data);
    }

    /**
     * 文件数据包, 回复 msg 8 带 "num"
     */
    public void uploadFTP(SocketCallBack3 callBack, byte[] packet) {
        mGduSocket.sendMsg3(callBack, (short) 8, (byte) 1, (byte) 0x11, (byte) 0, packet);
    }

    /**
     * 断开文件传输 (json), 回复 msg 9 带 "ack"
     */
    public void disconnectFTP(SocketCallBack3 callBack, byte[] data) {
        mGduSocket.sendMsg3(callBack, (short) 9, (byte) 1, (byte) 0x11, (byte) 0, data);
    }

    /**
     * 云台摇杆控制: 模式, 左右, 上下 (连续控制, 无回调)
     */
    public void beginControlHolder(byte mode, byte leftRight, byte upDown) {
        mGduSocket.sendMsg3NoRetry(null, (short) 0x0503, (byte) 2, GlobalVariable.podCompId, (byte) 0, (byte) 0, content(mode, leftRight, upDown));
    }

    /**
     * 开始/暂停预览
     */
    public void beginOrPausePreCamera(boolean isBegin, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0504, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isBegin));
    }

    /**
     * 打断返航/降落等模式
     */
    public void breakBackModel(byte model, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0505, (byte) 1, (byte) 1, (byte) 0, content(model));
    }

    /**
     * 切换482 RTK状态
     */
    public void change482RtkStates(byte state, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0506, (byte) 1, (byte) 0x0A, (byte) 0, content(state));
    }

    /**
     * 切换变倍拍照算法
     */
    public void changeScalePhotosALG(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0507, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 清空媒体文件
     */
    public void clearMedia(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0508, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 清空SD卡媒体文件
     */
    public void clearSDMedia(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x0509, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 精准返航设置
     */
    public void exactBack(boolean isOpen, short height, short param1, short param2, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050A, (byte) 1, (byte) 1, (byte) 0, content(isOpen, height, param1, param2));
    }

    /**
     * 退出指点飞行
     */
    public void exitPointFly(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050B, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 聚焦: 模式, 动作
     */
    public void focus(FocusType type, FocusMotion motion, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050C, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type, motion));
    }

    /**
     * 获取电池出厂信息 (SN)
     */
    public void getBatterFactoryInfo(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050D, (byte) 1, (byte) 0x08, (byte) 0);
    }

    /**
     * 获取电池信息 (版本)
     */
    public void getBatterInfo(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050E, (byte) 1, (byte) 0x08, (byte) 0);
    }

    /**
     * 获取相机参数
     */
    public void getCameraArgs(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x050F, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取相机信息
     */
    public void getCameraInfo(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0510, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取相机版本
     */
    public void getCameraVersion(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0511, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 获取云台信息
     */
    public void getCloundInfo(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0512, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取返航点
     */
    public void getDroneHome(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0513, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取限高限距
     */
    public void getDroneLimitArgs(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0514, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取限距
     */
    public void getDroneLimitDistance(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0515, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取限高
     */
    public void getDroneLimitHeight(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0516, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取高度类型
     */
    public void getElevationType(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0517, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取云台信息 (旧回调)
     */
    public void getGimbalInfo(SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x0518, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取云台SN和版本
     */
    public void getGimbalSNAndVersion(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0519, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取云台SN (新)
     */
    public void getGimbalSNNew(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x051A, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 获取云台版本
     */
    public void getGimbalVersion(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x051B, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 按组件id获取挂载版本
     */
    public void getGimbalVersionById(byte compId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x051C, (byte) 2, compId, (byte) 0);
    }

    /**
     * 获取返航避障开关
     */
    public void getGoHomeObstacleSwitch(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x051D, (byte) 1, (byte) 2, (byte) 0);
    }

    /**
     * 获取图传版本
     */
    public void getImageTransmissionVersion(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x051E, (byte) 3, (byte) 1, (byte) 0);
    }

    /**
     * 获取图传版本 (旧回调)
     */
    public void getIMGVersion_Z4B(SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x051F, (byte) 3, (byte) 1, (byte) 0);
    }

    /**
     * 获取降落保护状态
     */
    public void getLandingProtectState(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0520, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取各方向避障距离
     */
    public void getObstacleDirectionDistance(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0521, (byte) 1, (byte) 2, (byte) 0);
    }

    /**
     * 获取避障开关
     */
    public void getObstacleSwitch(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0522, (byte) 1, (byte) 2, (byte) 0);
    }

    /**
     * 获取失控行为
     */
    public void getOutOfControlAction(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0523, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取遥控器版本
     */
    public void getRCAVersion(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0524, (byte) 3, (byte) 3, (byte) 0);
    }

    /**
     * 获取飞控版本: 回复 [0] 0, [1..8] 系统版本, [9] [10] 飞控版本
     */
    public void getFlyVersion(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05C0, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 获取遥控器设置
     */
    public void getRCSet(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0525, (byte) 3, (byte) 3, (byte) 0);
    }

    /**
     * 获取智能返航开关
     */
    public void getSmartReturnToHomeEnabled(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0526, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 云台回中
     */
    public void holderBack2Center(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0527, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 连续激光测距开关
     */
    public void laserRangingContinue(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0528, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isOpen));
    }

    /**
     * 低电量返航开关
     */
    public void lowBatteryBack(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0529, (byte) 1, (byte) 1, (byte) 0, content(isOpen));
    }

    /**
     * 避障开关: 开关, 类型
     */
    public void obstacleALG(boolean isOpen, SwitchType type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052A, (byte) 1, (byte) 2, (byte) 0, content(isOpen, type));
    }

    /**
     * 一键返航
     */
    public void oneKeyBack(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052B, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 一键起飞
     */
    public void oneKeyFly(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052C, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 一键起飞到指定高度
     */
    public void oneKeyFlyPrecise(short height, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052D, (byte) 1, (byte) 1, (byte) 0, content(height));
    }

    /**
     * 一键锁桨
     */
    public void oneKeyLockDrone(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052E, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * PSDK相机指令
     */
    public void psdkCameraCmd(byte cmd, byte value, byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x052F, (byte) 5, GlobalVariable.sPSDKCompId, (byte) 0, content(cmd, value, type));
    }

    /**
     * PSDK自定义控件指令 (内容由调用方组好)
     */
    public void psdkGetCustomWidgetCmd(byte[] data, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0530, (byte) 5, GlobalVariable.sPSDKCompId, (byte) 0, data);
    }

    /**
     * 录像: 类型, 参数
     */
    public void recordVideo(byte type, byte value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0531, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type, value));
    }

    /**
     * 请求飞控升级
     */
    public void requestFCUpgrade(byte[] data, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0532, (byte) 1, (byte) 1, (byte) 0, data);
    }

    /**
     * 指南针校准
     */
    public void sendCheckNorth(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0533, (byte) 1, (byte) 1, (byte) 0, content(type));
    }

    /**
     * 发送自定义消息
     */
    public void sendCustomMsg(byte[] data, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0534, (byte) 5, GlobalVariable.sPSDKCompId, (byte) 0, data);
    }

    /**
     * 喊话器数据包: 序号, 数据, 类型
     */
    public void sendData(int index, byte[] data, byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0535, (byte) 5, (byte) 0x66, (byte) 0, content(index, data, type));
    }

    /**
     * 获取低电量报警值
     */
    public void sendGetBatteryWaring(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0536, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 差分升级包信息
     */
    public void sendPatchInfo(String patchPath, String patchMd5, String completeMd5, byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0537, (byte) 1, (byte) 0x11, (byte) 0, content(patchPath, patchMd5, completeMd5, type));
    }

    /**
     * RTCM差分数据发往飞机
     */
    public void sendRTCM2Drone(byte[] rtcm, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0538, (byte) 1, (byte) 0x0A, (byte) 0, rtcm);
    }

    /**
     * 设置低电量报警值
     */
    public void sendSetBatteryWaring(SocketCallBack3 callBack, byte twoLevel, byte oneLevel) {
        mGduSocket.sendMsg3(callBack, (short) 0x0539, (byte) 1, (byte) 1, (byte) 0, content(twoLevel, oneLevel));
    }

    /**
     * 飞控升级文件
     */
    public void sendUpdateFC(String fcPath, String dsPath, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x053A, (byte) 1, (byte) 1, (byte) 0, content(fcPath, dsPath));
    }

    /**
     * 飞控固件升级 (旧回调)
     */
    public void sendUpdateFM(byte fileType, byte fmId, byte[] fmVersion, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x053B, (byte) 1, (byte) 1, (byte) 0, content(fileType, fmId, fmVersion));
    }

    /**
     * OTA升级 (旧回调)
     */
    public void sendUpdateOTA(long version, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x053C, (byte) 1, (byte) 0x11, (byte) 0, content(version));
    }

    /**
     * OTA升级, 带MD5 (旧回调)
     */
    public void sendUpdateOTA(long version, byte[] md5, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x053C, (byte) 1, (byte) 0x11, (byte) 0, content(version, md5));
    }

    /**
     * 设置链路类型
     */
    public void setAirlinkType(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x053D, (byte) 3, (byte) 1, (byte) 0, content(type));
    }

    /**
     * 设置放大倍数
     */
    public void setAmplification(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x053E, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置抗闪烁
     */
    public void setAntiFlicker(int value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x053F, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置透雾
     */
    public void setAntiFog(int value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0540, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 抗磁干扰开关
     */
    public void setAntiMagnetic(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0541, (byte) 1, (byte) 1, (byte) 0, content(isOpen));
    }

    /**
     * 防抖开关
     */
    public void setAntiShake(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0542, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isOpen));
    }

    /**
     * 设置曝光补偿
     */
    public void setCameraEV(byte ev, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0543, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(ev));
    }

    /**
     * 云台校准
     */
    public void setCloundCheck(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0544, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 设置伪彩
     */
    public void setColor(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x0545, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置对比度
     */
    public void setContrast(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x0546, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置色彩模式
     */
    public void setDisplayColor(int value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0547, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置返航高度
     */
    public void setDroneBackHeight(short height, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0548, (byte) 1, (byte) 1, (byte) 0, content(height));
    }

    /**
     * 设置限距
     */
    public void setDroneLimitDistance(boolean isOpen, short distance, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0549, (byte) 1, (byte) 1, (byte) 0, content(isOpen, distance));
    }

    /**
     * 设置限高
     */
    public void setDroneLimitHeight(boolean isOpen, short height, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x054A, (byte) 1, (byte) 1, (byte) 0, content(isOpen, height));
    }

    /**
     * 设置电子放大
     */
    public void setElectricityEnlarge(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x054B, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置高度类型
     */
    public void setElevationType(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x054C, (byte) 1, (byte) 1, (byte) 0, content(type));
    }

    /**
     * 设置焦距
     */
    public void setFocalDistance(SocketCallBack3 callBack, byte type, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x054D, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type, value));
    }

    /**
     * 设置云台俯仰和航向角
     */
    public void setGimbalAngle(byte pitch, byte yaw, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x054E, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(pitch, yaw));
    }

    /**
     * 设置云台航向角
     */
    public void setGimbalCourseAngle(byte yaw, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x054F, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(yaw));
    }

    /**
     * 设置云台俯仰角
     */
    public void setGimbalPitchAngle(byte pitch, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0550, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(pitch));
    }

    /**
     * GPS环绕开始/暂停/继续/停止
     */
    public void setGPSSurroundEnable(byte type, boolean flyForever, double latitude, double longitude, byte angularVelocity, short radius, short height, short circles, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0551, (byte) 1, (byte) 0x1D, (byte) 0, content(type, flyForever, latitude, longitude, angularVelocity, radius, height, circles));
    }

    /**
     * 环绕时云台俯仰
     */
    public void setGpsSurroundGimbalPitchAngular(byte pitch, short angular, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0552, (byte) 1, (byte) 0x1D, (byte) 0, content(pitch, angular));
    }

    /**
     * 环绕机头朝向
     */
    public void setGpsSurroundHeading(byte heading, short velocity, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0553, (byte) 1, (byte) 0x1D, (byte) 0, content(heading, velocity));
    }

    /**
     * 环绕半径和角速度
     */
    public void setGpsSurroundRadiusAndAngularVelocity(short radius, byte angularVelocity, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0554, (byte) 1, (byte) 0x1D, (byte) 0, content(radius, angularVelocity));
    }

    /**
     * 环绕起始点
     */
    public void setGpsSurroundStartPoint(byte startPoint, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0555, (byte) 1, (byte) 0x1D, (byte) 0, content(startPoint));
    }

    /**
     * GPS跟随开关
     */
    public void setGPSTrackEnable(boolean isOpen, double latitude, double longitude, float altitude, byte type, byte heading, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0556, (byte) 1, (byte) 0x1D, (byte) 0, content(isOpen, latitude, longitude, altitude, type, heading));
    }

    /**
     * 跟随时云台俯仰
     */
    public void setGPSTrackGimbalPitch(byte type, short angle, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0557, (byte) 1, (byte) 0x1D, (byte) 0, content(type, angle));
    }

    /**
     * 跟随机头朝向
     */
    public void setGPSTrackHeading(byte type, short angle, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0558, (byte) 1, (byte) 0x1D, (byte) 0, content(type, angle));
    }

    /**
     * 设置云台角度
     */
    public void setHolderAngle(short pitch, short yaw, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0559, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(pitch, yaw));
    }

    /**
     * 设置返航点
     */
    public void setHomePoint(double latitude, double longitude, byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x055A, (byte) 1, (byte) 1, (byte) 0, content(latitude, longitude, type));
    }

    /**
     * 设置图传类型
     */
    public void setImageType(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x055B, (byte) 3, (byte) 1, (byte) 0, content(type));
    }

    /**
     * 设置图像模式
     */
    public void setImgMode(byte mode, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x055C, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(mode));
    }

    /**
     * 图传设置 (旧回调)
     */
    public void setImgSet(byte type, byte value, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x055D, (byte) 3, (byte) 1, (byte) 0, content(type, value));
    }

    /**
     * 设置红外视频帧率
     */
    public void setInfraredVideoFps(SocketCallBack3 callBack, byte fps) {
        mGduSocket.sendMsg3(callBack, (short) 0x055E, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(fps));
    }

    /**
     * 设置光照算法
     */
    public void setLightingAlgorithm(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x055F, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置亮度
     */
    public void setLuminosity(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x0560, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 遥控器组网设置
     */
    public void setNetworking(byte type, byte id, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0561, (byte) 3, (byte) 3, (byte) 0, content(type, id));
    }

    /**
     * 设置各方向避障开关、刹车距离、告警距离
     */
    public void setObstacleDirectionDistance(SocketCallBack3 callBack, byte horizontalSwitch, short horizontalBrake, short horizontalWarn, byte upwardSwitch, short upwardBrake, short upwardWarn, byte downwardSwitch, short downwardBrake, short downwardWarn) {
        mGduSocket.sendMsg3(callBack, (short) 0x0562, (byte) 1, (byte) 2, (byte) 0, content(horizontalSwitch, horizontalBrake, horizontalWarn, upwardSwitch, upwardBrake, upwardWarn, downwardSwitch, downwardBrake, downwardWarn));
    }

    /**
     * 设置失控行为
     */
    public void setOutOfControlAction(byte action, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0563, (byte) 1, (byte) 1, (byte) 0, content(action));
    }

    /**
     * 设置叠加显示
     */
    public void setOverlay(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x0564, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 模拟飞行参数
     */
    public void setParam(boolean isOpen, short heading, double longitude, double latitude, byte satelliteCount, byte gpsType, int altitude, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0565, (byte) 1, (byte) 1, (byte) 0, content(isOpen, heading, longitude, latitude, satelliteCount, gpsType, altitude));
    }

    /**
     * 设置照片分辨率
     */
    public void setPhotoResolution(int value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0566, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置照片尺寸
     */
    public void setPhotoSize(byte size, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0567, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(size));
    }

    /**
     * 设置照片存储类型
     */
    public void setPicSaveType(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x0568, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 指点飞行
     */
    public void setPointFly(double longitude, double latitude, int height, int speed, int radius, int radius2, byte type, byte heightType, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0569, (byte) 1, (byte) 1, (byte) 0, content(longitude, latitude, height, speed, radius, radius2, type, heightType));
    }

    /**
     * 设置点测温位置
     */
    public void setPointPosition(SocketCallBack3 callBack, short x, short y) {
        mGduSocket.sendMsg3(callBack, (short) 0x056A, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(x, y));
    }

    /**
     * 设置预览分辨率
     */
    public void setPreVideoSize(byte type, byte size, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x056B, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type, size));
    }

    /**
     * 喊话器播放控制
     */
    public void setPsdkMegaphonePlay(byte type, byte value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x056C, (byte) 5, (byte) 0x66, (byte) 0, content(type, value));
    }

    /**
     * 设置遥控器C1、C2键
     */
    public void setRCC1AndC2(byte c1, byte c2, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x056D, (byte) 3, (byte) 3, (byte) 0, content(c1, c2));
    }

    /**
     * 遥控器校准
     */
    public void setRCCalibrationState(byte state, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x056E, (byte) 3, (byte) 3, (byte) 0, content(state));
    }

    /**
     * 设置遥控器操作手
     */
    public void setRCControlHand(SocketCallBack3 callBack, byte hand) {
        mGduSocket.sendMsg3(callBack, (short) 0x056F, (byte) 3, (byte) 3, (byte) 0, content(hand));
    }

    /**
     * 摇杆值 (连续控制)
     */
    public void setRCControlRodValue(short roll, short pitch, short throttle, short yaw, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x0570, (byte) 3, (byte) 3, (byte) 0, (byte) 0, content(roll, pitch, throttle, yaw));
    }

    /**
     * 设置录像分辨率
     */
    public void setRecordResolution(int value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0571, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 设置区域测温框
     */
    public void setRectangle(SocketCallBack3 callBack, short left, short top, short right, short bottom) {
        mGduSocket.sendMsg3(callBack, (short) 0x0572, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(left, top, right, bottom));
    }

    /**
     * 设置RTK类型和网络参数 (每个字符串前为其一字节长度)
     */
    public void setRtkType(byte type, byte mode, String host, short port, String format, String user, String password, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0573, (byte) 1, (byte) 0x0A, (byte) 0, content(type, mode, lengthOf(host), host, port, lengthOf(format), format, lengthOf(user), user, lengthOf(password), password));
    }

    private static byte lengthOf(String text) {
        return (byte) text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * 场景补偿
     */
    public void setSceneMakeUp(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0574, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * SDK水平速度 (连续控制)
     */
    public void setSDKHorizontalSpeed(short xSpeed, short ySpeed, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x0575, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(xSpeed, ySpeed));
    }

    /**
     * SDK水平速度控制开关
     */
    public void setSDKHorizontalSpeedEnable(boolean isEnable, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x0576, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(isEnable));
    }

    /**
     * SDK垂直速度 (连续控制)
     */
    public void setSDKVerticalSpeed(short speed, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x0577, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(speed));
    }

    /**
     * SDK垂直速度控制开关
     */
    public void setSDKVerticalSpeedEnable(boolean isEnable, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x0578, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(isEnable));
    }

    /**
     * SDK偏航角
     */
    public void setSDKYawAngular(RotationMode mode, short angle, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0579, (byte) 1, (byte) 1, (byte) 0, content(mode, angle));
    }

    /**
     * SDK偏航角速度 (连续控制)
     */
    public void setSDKYawAngularVelocity(short velocity, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x057A, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(velocity));
    }

    /**
     * SDK偏航控制开关
     */
    public void setSDKYawEnable(boolean isEnable, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3NoRetry(callBack, (short) 0x057B, (byte) 1, (byte) 1, (byte) 0, (byte) 0, content(isEnable));
    }

    /**
     * 自动快门开关
     */
    public void setShutterAutoOnOff(SocketCallBack3 callBack, byte value) {
        mGduSocket.sendMsg3(callBack, (short) 0x057C, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(value));
    }

    /**
     * 快门补偿
     */
    public void setShutterMakeup(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x057D, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 智能返航开关
     */
    public void setSmartReturnToHomeEnabled(boolean isEnable, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x057E, (byte) 1, (byte) 1, (byte) 0, content(isEnable));
    }

    /**
     * 拍照设置
     */
    public void setTakePhoto(SocketCallBack3 callBack, byte type, byte value, byte time) {
        mGduSocket.sendMsg3(callBack, (short) 0x057F, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type, value, time));
    }

    /**
     * 测温开关
     */
    public void setTempSwitch(SocketCallBack3 callBack, boolean isOpen) {
        mGduSocket.sendMsg3(callBack, (short) 0x0580, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isOpen));
    }

    /**
     * 点测温类型
     */
    public void setThermometryPointType(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x0581, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 测温类型
     */
    public void setThermometryType(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x0582, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 设置拨轮速度
     */
    public void setThumbWheelSpeed(byte speed, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0583, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(speed));
    }

    /**
     * 设置使用的RTK数据类型
     */
    public void setUseRTKDataType(byte type, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0584, (byte) 1, (byte) 0x0A, (byte) 0, content(type));
    }

    /**
     * 设置视频编码格式
     */
    public void setVideoCompressFormat(int format, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0585, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(format));
    }

    /**
     * 设置视频存储类型
     */
    public void setVideoSaveType(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x0586, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 智能返航确认
     */
    public void smartBack(boolean isConfirmed, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0587, (byte) 1, (byte) 1, (byte) 0, content(isConfirmed));
    }

    /**
     * 开始高精度GPS跟随
     */
    public void startHighPrecisionGPSTrack(double latitude, double longitude, byte heading, byte setHeight, float frontBack, float leftRight, byte setDistance, float height, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0588, (byte) 1, (byte) 0x1D, (byte) 0, content(latitude, longitude, heading, setHeight, frontBack, leftRight, setDistance, height));
    }

    /**
     * 喊话器开始传输: 类型, 模式, 名称, 长度, MD5, 播放方式
     */
    public void startSend(byte type, byte mode, String name, long length, byte[] md5, byte playType, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0589, (byte) 5, (byte) 0x66, (byte) 0, content(type, mode, name, length, md5, playType));
    }

    /**
     * 停止云台摇杆控制
     */
    public void stopControlHolder() {
        mGduSocket.sendMsg3NoRetry(null, (short) 0x058A, (byte) 2, GlobalVariable.podCompId, (byte) 0, (byte) 0);
    }

    /**
     * 停止高精度GPS跟随
     */
    public void stopHighPrecisionGPSTrack(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x058B, (byte) 1, (byte) 0x1D, (byte) 0);
    }

    /**
     * 停止/恢复视频流
     */
    public void stopStream(boolean isStop, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x058C, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isStop));
    }

    /**
     * 转接环进出BootLoader
     */
    public void switchAdapterRingBootLoader(byte enterOrExit, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x058D, (byte) 2, (byte) 0xF2, (byte) 0, content(enterOrExit));
    }

    /**
     * 切换拍照/录像模式
     */
    public void switchCameraRecordModel(boolean isRecord, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x058E, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(isRecord));
    }

    /**
     * 飞控进出BootLoader
     */
    public void switchFCBootLoader(byte enterOrExit, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x058F, (byte) 1, (byte) 1, (byte) 0, content(enterOrExit));
    }

    /**
     * 飞控协处理器进出BootLoader
     */
    public void switchFCCopBootLoader(byte isOpen, byte value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0590, (byte) 1, (byte) 0x13, (byte) 0, content(isOpen, value));
    }

    /**
     * 补光灯开关
     */
    public void switchFillInLight(byte isOn, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0591, (byte) 1, (byte) 1, (byte) 0, content(isOn));
    }

    /**
     * 云台(按组件id)进出BootLoader
     */
    public void switchGimbalBootLoader(boolean isOpen, byte compId, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0592, (byte) 2, compId, (byte) 0, content(isOpen));
    }

    /**
     * 返航避障开关
     */
    public void switchGoHomeObstacle(byte isOn, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0593, (byte) 1, (byte) 2, (byte) 0, content(isOn));
    }

    /**
     * 降落保护开关
     */
    public void switchLandingProtect(byte value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0594, (byte) 1, (byte) 1, (byte) 0, content(value));
    }

    /**
     * 避障策略开关
     */
    public void switchObstacleStrategy(boolean isEnable, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0595, (byte) 1, (byte) 2, (byte) 0, content(isEnable));
    }

    /**
     * 精准降落开关
     */
    public void switchPrecisBack(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0596, (byte) 1, (byte) 2, (byte) 0, content(isOpen));
    }

    /**
     * RTK开关
     */
    public void switchRTK(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0597, (byte) 1, (byte) 0x0A, (byte) 0, content(isOpen));
    }

    /**
     * 模拟飞行开关
     */
    public void switchSimulateFight(boolean isSimulate, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0598, (byte) 1, (byte) 1, (byte) 0, content(isSimulate));
    }

    /**
     * 智能电池开关
     */
    public void switchSmartBattery(boolean isOpen, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0599, (byte) 1, (byte) 1, (byte) 0, content(isOpen));
    }

    /**
     * 拍照: 模式, 参数
     */
    public void takePhoto(byte mode, byte value, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x059A, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(mode, value));
    }

    /**
     * 电池升级文件
     */
    public void updateBattery(SocketCallBack3 callBack, String path) {
        mGduSocket.sendMsg3(callBack, (short) 0x059B, (byte) 1, (byte) 0x13, (byte) 0, content(path));
    }

    /**
     * 电池升级数据
     */
    public void updateBattery(SocketCallBack3 callBack, byte[] data) {
        mGduSocket.sendMsg3(callBack, (short) 0x059B, (byte) 1, (byte) 0x13, (byte) 0, data);
    }

    /**
     * 按组件id升级挂载
     */
    public void updateGimbalById(SocketCallBack3 callBack, byte compId, String path) {
        mGduSocket.sendMsg3(callBack, (short) 0x059C, (byte) 2, compId, (byte) 0, content(path));
    }

    /**
     * 更新跟随目标位置
     */
    public void updateGPSTarget(double latitude, double longitude, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x059D, (byte) 1, (byte) 0x1D, (byte) 0, content(latitude, longitude));
    }

    /**
     * 云台升级 (旧回调)
     */
    public void updateHolder(SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x059E, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 云台升级, 带MD5 (旧回调)
     */
    public void updateHolder(SocketCallBack callBack, byte[] md5) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x059E, (byte) 2, GlobalVariable.podCompId, (byte) 0, md5);
    }

    /**
     * 红外固件升级
     */
    public void updateIrFirmware(SocketCallBack3 callBack, byte type) {
        mGduSocket.sendMsg3(callBack, (short) 0x059F, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(type));
    }

    /**
     * 转接环升级文件
     */
    public void upgradeAdapterRingVersion(String path, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A0, (byte) 2, (byte) 0xF2, (byte) 0, content(path));
    }

    /**
     * 垂直降落
     */
    public void verticalLanding(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A1, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 区域聚焦
     */
    public void zoneFocus(byte[] area, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A2, (byte) 2, GlobalVariable.podCompId, (byte) 0, area);
    }

    /**
     * 变焦
     */
    public void zoom(ZoomMotion motion, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A3, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(motion));
    }

    /**
     * 变焦到指定倍率
     */
    public void zoomCustomSizeRatio(short ratio, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A4, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(ratio));
    }

    /**
     * 变焦 (新)
     */
    public void zoomNew(ZoomMotion motion, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A5, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(motion));
    }

    /**
     * 变焦 (新): 速度, 方向
     */
    public void zoomNew(byte speed, byte direction, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A5, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(speed, direction));
    }

    /**
     * IMU 校准
     */
    public void startIMUCalibration(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A6, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 云台校准
     */
    public void calibrateHolder(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05D0, (byte) 2, GlobalVariable.podCompId, (byte) 0);
    }

    /**
     * 设置白平衡
     */
    public void setCameraWB(byte wb, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A7, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(wb));
    }

    /**
     * 设置ISO
     */
    public void setCameraISO(byte iso, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05A8, (byte) 2, GlobalVariable.podCompId, (byte) 0, content(iso));
    }

    /**
     * 路径规划: 航点总数
     */
    public void sendPathPlanTotal(byte totalPoint, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x05B0, (byte) 1, (byte) 1, (byte) 0, content(totalPoint));
    }

    /**
     * 航线航点: PathPlanSender 组好的13字节 (编号, 经度, 纬度, 高度, 航点总数)
     */
    public void sendPathPlanPoint(byte[] point, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x05B1, (byte) 1, (byte) 1, (byte) 0, point);
    }

    /**
     * 电子围栏点: PathPlanSender 组好的10字节 (编号, 点数, 经度, 纬度)
     */
    public void sendFencePoint(byte[] point, SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x05B2, (byte) 1, (byte) 1, (byte) 0, point);
    }

    /**
     * 取消路径规划 (关闭电子围栏)
     */
    public void cancelPathPlan(SocketCallBack callBack) {
        mGduSocket.sendMsg3(toCallBack3(callBack), (short) 0x05B3, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 航线任务命令: EnumRoutePlanningOrder.order_index
     */
    public void sendRoutePlanningOrder(byte order, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x05B4, (byte) 1, (byte) 1, (byte) 0, content(order));
    }

    /**
     * 参数按顺序拼成小端内容: byte/boolean 1, short 2, int/float 4, long/double 8, byte[] 原样,
     * String UTF-8, 枚举 ordinal 1字节; null 不占位.
     */
    private static byte[] content(Object... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object arg : args) {
            byte[] bytes;
            if (arg instanceof Byte) {
                bytes = new byte[]{(Byte) arg};
            } else if (arg instanceof Boolean) {
                bytes = new byte[]{(byte) ((Boolean) arg ? 1 : 0)};
            } else if (arg instanceof Short) {
                bytes = ByteUtilsLowBefore.short2byte((Short) arg);
            } else if (arg instanceof Integer || arg instanceof Float) {
                bytes = ByteUtilsLowBefore.int2byte(arg instanceof Float ? Float.floatToIntBits((Float) arg) : (Integer) arg);
            } else if (arg instanceof Long || arg instanceof Double) {
                long value = arg instanceof Double ? Double.doubleToLongBits((Double) arg) : (Long) arg;
                out.write(ByteUtilsLowBefore.int2byte((int) value), 0, 4);
                bytes = ByteUtilsLowBefore.int2byte((int) (value >>> 32));
            } else if (arg instanceof String) {
                bytes = ((String) arg).getBytes(StandardCharsets.UTF_8);
            } else if (arg instanceof Enum) {
                bytes = new byte[]{(byte) ((Enum<?>) arg).ordinal()};
            } else {
                bytes = arg == null ? new byte[0] : (byte[]) arg;
            }
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }
}
