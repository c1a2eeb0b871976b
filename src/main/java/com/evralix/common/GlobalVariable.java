package com.evralix.common;

import com.evralix.CameraStatus;
import com.evralix.drone.BatteryInfoZ4C;
import com.evralix.drone.BinocularInfo;
import com.evralix.drone.ControlHand;
import com.evralix.drone.DroneInfo;
import com.evralix.drone.Enum_FlyModel;
import com.evralix.drone.FourthGStatus;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.RTK_Model;
import com.evralix.drone.RadarInfo;
import com.evralix.drone.TMSGimbalState;
import com.evralix.remotecontroller.IMChildPointLinkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局状态: telemetry parsed from drone frames, link flags and settings, shared by every
 * manager. Static fields only.
 */
public final class GlobalVariable {

    public static int accompanyingModel;   // 1 = accompanying (car) mode
    public static float altitude_drone;   // altitude, metres
    public static float altitude_drone_land;   // altitude at take-off, metres
    public static String AP12FirmwareMd5;
    public static int arlink_bitstream_switch;
    public static int arlink_dataValid;
    public static int arlink_dh_dataValid;
    public static int arlink_dh_imgStatus;
    public static int arlink_dh_linkStatus;
    public static int arlink_dh_skyAEnergy;
    public static int arlink_dh_skyBEnergy;
    public static int arlink_dh_skySignalQuality;
    public static int arlink_grdAEnergy;
    public static int arlink_grdBEnergy;
    public static int arlink_grdMcs;
    public static int arlink_grdSignalQuality;
    public static int arlink_grdSignalQuality2;
    public static int arlink_grdSignalQuality3;
    public static int arlink_grdSignalQuality4;
    public static int arlink_grdSNR;
    public static int arlink_imgStatus;
    public static int arlink_linkStatus;   // 1 = image link up
    public static int arlink_skyAEnergy;
    public static int arlink_skyBEnergy;
    public static int arlink_skyMcs;
    public static int arlink_skySignalQuality;
    public static int arlink_skySignalQuality2;
    public static int arlink_skySignalQuality3;
    public static int arlink_skySignalQuality4;
    public static int arlink_skySNR;
    public static byte assist_antenna_all_satellite;
    public static byte assist_antenna_bd_satellite;
    public static byte assist_antenna_galileo_satellite;
    public static byte assist_antenna_glonass_satellite;
    public static byte assist_antenna_gps_satellite;
    public static byte availableCarAngle;
    public static byte availableCarRelativePosition;
    public static byte backDetailState;
    public static short backHeight;   // go-home height, 0.1 m
    public static byte backObstacleState;
    public static byte backState;   // 0 normal, 2 going home
    public static String batterFirmwareMd5;
    public static byte batteryAbnormalCode;
    public static volatile boolean batteryIsInsert;
    public static byte bdsNum;
    public static byte bigVersion;
    public static double camerVersion;
    public static short carAngle;
    public static int carSpeed;
    public static int compass1Disturbance;
    public static int compass2Disturbance;
    public static String ComputeStickFirmwareMd5;
    public static String ComputeStickVersion;
    public static volatile ConnStateEnum connStateEnum = ConnStateEnum.Conn_None;   // drone link state
    public static volatile ConnType connType = ConnType.MGP03_NONE;   // transport in use
    public static volatile ControlHand controlHand = ControlHand.HAND_AMERICA;   // RC stick mode
    public static String CUR_BATTERY_VENDOR_CODE;   // vendor code of the current battery
    public static byte DroneFlyMode;   // 1 = GPS normal, 0 = GPS sport
    public static byte droneFlyState;   // 1 = on the ground (locked), 3 = going home
    public static volatile boolean droneFullPower;
    public static float ellipsoid_height;   // ellipsoid height, metres
    public static byte exactBackState;   // precise go-home state
    public static volatile boolean ExitHolder;
    public static byte extraDevInfo;
    public static byte eyesAbnormal;
    public static byte factoryCode;   // battery vendor code
    public static byte[] fcInfo1;   // raw 0x01010001 frame, for the flight-data log
    public static byte[] fcInfo2;   // raw 0x01010002 frame, for the flight-data log
    public static short flight_voltage;
    public static volatile boolean flyControlSimulation;   // simulator running
    public static int flyDistance;   // distance from home, metres
    public static String flyFirmwareMd5;
    public static byte flyMode;
    public static String flyVersionStr;   // flight controller version "a.b.c"
    public static int FPVType = 3;   // video size for RectUtil: 1 = 640x480, 2 = 1280x720, 3 = 1920x1080
    public static byte galileoNum;
    public static String gimbalFirmwareMd5;
    public static volatile GimbalType gimbalType = GimbalType.ByrdT_None_Zoom;   // current pod
    public static double gimbelVersion;
    public static byte glassAbnormal;
    public static byte glonaNum;
    public static int goHomePower;   // battery % needed to go home
    public static double GPS_Lat;   // degrees
    public static double GPS_Lat_valid;   // last non-zero fix
    public static double GPS_Lon;   // degrees
    public static double GPS_Lon_valid;   // last non-zero fix
    public static byte gpsAbnormal;
    public static byte gpsFollowState;   // follow-me state, 1/2 = running
    public static byte gpsNum;
    public static byte gpsState;
    public static List<Integer> grdMcsList = new CopyOnWriteArrayList<>();   // last 10 ground MCS values
    public static List<Integer> grdSnrList = new CopyOnWriteArrayList<>();   // last 10 ground SNR values
    public static short headingAngle;
    public static byte headingState;
    public static byte heartPpsSps;
    public static int height_drone;
    public static short HolderPitch;   // gimbal pitch, degrees x100
    public static short HolderRoll;   // gimbal roll, degrees x100
    public static byte HolderSmallRoll;
    public static short HolderYAW;   // gimbal yaw, degrees x100
    public static byte hotpointMissionState;
    public static float imu1Accelerometer;
    public static float imu1Gyro;
    public static float imu2Accelerometer;
    public static float imu2Gyro;
    public static byte imuAbnormal;
    public static volatile boolean insertSD;   // SD card inserted
    public static byte IRSDCardStatus;   // 3 = no card, 4 = full
    public static volatile boolean isComputerStickConnected;
    public static volatile boolean isCustomRC;
    public static volatile boolean isFollowMeDoing;
    public static volatile boolean isForceUpgrade;
    public static volatile boolean isHaveProgressUpload;
    public static volatile boolean isHotpointDoing;
    public static volatile boolean isInPlayBack;
    public static volatile boolean isKuXin;
    public static volatile boolean isLostRtpPackage;
    public static volatile boolean isManualUpgrade;
    public static volatile boolean isNewOTAVersion;
    public static volatile boolean isOpenVideoStream;
    public static volatile boolean isPhoto;   // true = photo mode, false = video mode
    public static volatile boolean isPowerInsufficient;
    public static volatile boolean isPreviewing;
    public static volatile boolean isRCSEE;
    public static volatile boolean isRCShieldOpen;
    public static volatile boolean isRecording;
    public static volatile boolean isShowIRMemoryIsFull;
    public static volatile boolean isShowMemeryIsFull;
    public static volatile boolean isUpgrading;
    public static volatile boolean isUploadFile;
    public static volatile boolean isUseBackupsAirlink;   // true = 4G (LTE) link in use
    public static volatile boolean isWaypointDoing;
    public static int landPower;
    public static double latitude;
    public static int LatPhone;   // phone latitude, degrees x1e7
    public static byte lightSDCardStatus;   // 3 = no card, 4 = full
    public static short limitDiatsnce = -1;   // -1 = no limit
    public static short limitHeight = -1;   // -1 = no limit
    public static double longitude;
    public static int LonPhone;   // phone longitude, degrees x1e7
    public static byte magneticAbnormal;
    public static byte main_antenna_all_satellite;
    public static byte main_antenna_bd_satellite;
    public static byte main_antenna_galileo_satellite;
    public static byte main_antenna_glonass_satellite;
    public static byte main_antenna_gps_satellite;
    public static byte main_satellite_num;
    public static byte[] matchID;   // RC pairing id
    public static byte mCameraCompId;
    public static byte megaphoneAudioCycleMode;
    public static byte megaphoneAudioPlayState;
    public static byte mGimbalCompId;
    public static volatile boolean obstacleIsOpen;
    public static byte onCarDrtkStar;
    public static byte oneLevelLowBattery;   // low-battery threshold %
    public static String OTAFirmwareMd5;
    public static long OTAVersion;
    public static byte otherCompId;
    public static short pitchAngle;   // aircraft pitch, degrees
    public static float pitchAngleDf;
    public static short planeAngle;   // aircraft yaw, degrees
    public static volatile boolean planeHadLock = true;   // motors locked
    public static String planeVersion;
    public static volatile PlanType planType = PlanType.Z4C;   // aircraft model
    public static byte playBackType;   // 0 local, 1 SD latest, 2 SD selected
    public static byte podCompId;
    public static int power_drone;   // aircraft battery %
    public static int power_rc;   // RC battery %
    public static byte ppsspsIndex = -1;   // stream config index, -1 = unknown
    public static int protocalVersion;
    public static byte psdkCameraMode;
    public static byte psdkGimbalControlModel;
    public static volatile boolean psdkHasSdCard;
    public static volatile boolean psdkIsRecording;
    public static volatile boolean psdkSdCardIsError;
    public static byte psdkShootingState;
    public static byte psdkSynStates;
    public static short psdkVideoRecordingTime;
    public static int RC_usb_hadConn;   // 1 = RC USB link up
    public static String RCaFirmwareMd5;
    public static int relativeCarHeight;   // cm
    public static float reMainCardSum;
    public static float reMainSD2Sum;
    public static byte resolving_assist_satellite_drone;
    public static byte resolving_main_satellite_drone;
    public static short rollAngle;   // aircraft roll, degrees
    public static float rollAngleDf;
    public static int rtcm_num;
    public static int rtk1_mode_state;
    public static int rtk2_mode_state;
    public static volatile RTK_Model rtk2_status;
    public static volatile RTK_Model rtk_model;
    public static int rtkAngle;
    public static int rtkIsLoading;
    public static byte rtkType;   // 0 other, 1 rover, 2 base, 3 network RTK
    public static Map<Integer, DroneInfo> sAllDroneInfoMap = new ConcurrentHashMap<>();   // position of each drone, by drone id
    public static byte sAssistantPodCompId;
    public static byte satellite2_signal;
    public static byte satellite_drone;
    public static byte Satellite_rtk2;
    public static byte satellite_signal;
    public static byte sBackCountdown;   // s
    public static byte sBarycenterType;
    public static volatile BatteryInfoZ4C sBattery1InfoZ4C;
    public static volatile BatteryInfoZ4C sBattery2InfoZ4C;
    public static byte sBatteryElectricityException;
    public static byte[] sBatteryInfo;   // raw battery frame, for the flight-data log
    public static byte sBatteryTemperatureAbnormalLabel;
    public static byte sBatteryVoltageDifferenceLarge;
    public static volatile BinocularInfo sBinocularInfo;
    public static byte sBSRTKStatus;
    public static volatile boolean sCameraIsStart;
    public static byte sCameraLightType;   // current lens of the pod
    public static long sCameraLightTypeLastSetTime;
    public static volatile CameraStatus sCameraStatus;
    public static Map<Byte, String> sCanUpgradeMount = new HashMap<>();   // mount id -> type name
    public static byte sCodingFormat = -1;   // 0 H.264, 1 H.265, -1 unknown
    public static byte sCourseType;
    public static byte sCpuOccupancyRate;
    public static int screenHeight;
    public static int screenRealHeight;
    public static int screenWidth;
    public static short sCurrentCameraFocus;
    public static float sCurrentCameraZoom;   // zoom ratio
    public static byte sCurrentDecoderPodId = -1;   // -1 = none
    public static volatile Enum_FlyModel sCurrentFlyModel;
    public static byte sCurrentPushStreamId;   // drone id whose stream and telemetry are shown
    public static int sCurrentSlotId;
    public static float Sd2CardSum;
    public static float SdCardSum;
    public static short SDCardUsedSizeIr;
    public static short SDCardUsedSizeVisible;
    public static int sDecodeDroneType;
    public static int sDecoderNum;
    public static int sDecoderPullNum;
    public static byte sDrone801Temperature;
    public static byte sDroneRTKStatus;
    public static byte sFillInLightOpen;   // 1 = fill light on
    public static volatile FourthGStatus sFourthGStatus;
    public static String sGimbalSN;
    public static byte Shaking;
    public static byte Shock;
    public static volatile IMChildPointLinkInfo sIMChildPointLinkInfo;
    public static byte sIMUNotCalibration;
    public static byte sIMURestartLabel;
    public static volatile TMSGimbalState sInfraredCameraStatus;
    public static List<Integer> skyMcsList = new CopyOnWriteArrayList<>();   // last 10 sky MCS values
    public static List<Integer> skySnrList = new CopyOnWriteArrayList<>();   // last 10 sky SNR values
    public static byte sLandingProtectState;
    public static byte sLidarSDCardStatus;
    public static byte sMagneticNotCalibration;
    public static byte smallVersion;
    public static long sManualSwitchAirlinkTime;   // ms
    public static volatile boolean sMobileStationEnable;
    public static double sMobileStationHeight;
    public static double sMobileStationLat;
    public static double sMobileStationLng;
    public static float sMobileStationYaw;
    public static String SN;   // aircraft serial number
    public static int sNetworkingMode;
    public static byte sOnboardCameraCodingFormatType;
    public static byte sOnboardCameraType;
    public static byte sPhoneRTKStatus;
    public static byte sPSDKAssistantCompId;
    public static byte sPSDKCompId;
    public static volatile boolean sPSDKPodIsCamera;
    public static volatile RadarInfo sRadarInfo;
    public static byte sRCConnectStatus;
    public static volatile ConnStateEnum sRCConnState = ConnStateEnum.Conn_None;   // RC link state
    public static byte sResolutionRate;   // 1 = 4K stream
    public static byte sRTKType;
    public static byte sRTPCodingFormatType;   // 1 = H.264 RTP, 2 = H.265 RTP, 0 = either
    public static byte sSmartBackCountdown;
    public static double sStationAlt;
    public static byte sStationBDNum;
    public static byte sStationGalileoNum;
    public static byte sStationGlonassNum;
    public static byte sStationGPSNum;
    public static double sStationLat;
    public static double sStationLng;
    public static short sSysLogTotalCapacity;
    public static short sSysLogTotalNum;
    public static volatile boolean stopPreViewByUser;
    public static byte sTTSAngle;
    public static byte sTTSCycleMode;
    public static byte sTTSPlayState;
    public static byte sTTSVolume;
    public static int sVideoOutputStream;
    public static List<byte[]> sVideoPSList;   // the stream's [SPS, PPS] (H.264) or [SPS, PPS, VPS] (H.265)
    public static byte sVLRecordResolution;
    public static String sWindDirection;
    public static float sWindSpeed;   // m/s
    public static byte takeOffDistanceCar;
    public static byte thumbWheelSpeed;
    public static byte twoLevelLowBattery;   // serious low-battery threshold %
    public static int UDP_SOCKET_IMG_PORT = 7078;   // the app's own image UDP port
    public static int UDP_SOCKET_PORT = 7098;   // the app's own control UDP port (the drone listens on 7088)
    public static int UDPSocketIMGPort = UDP_SOCKET_IMG_PORT;   // same port as UDP_SOCKET_IMG_PORT
    public static float ultrasonic_height;   // metres
    public static volatile boolean updateBeforeHaveFailCallback;
    public static volatile boolean wifiDelay;
    public static short xekf_VelD;
    public static short xekf_VelX;   // horizontal speed
    public static short xekf_VelY;
}
