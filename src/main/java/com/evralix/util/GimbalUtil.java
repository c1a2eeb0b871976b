/*
 * Turns a gimbal's raw type byte into a GimbalType constant or a model string, and sorts gimbals
 * into capability sets that other code checks before it picks commands or UI. Each predicate has a
 * form that takes a GimbalType and a no-argument form that reads GlobalVariable.gimbalType at call
 * time, so the answer follows whatever type was last stored there. The component-id predicates
 * test the frame source byte instead. Every method is static and keeps no state of its own, and
 * each set is a chain of == tests, so a new gimbal must be added to each set it belongs to.
 */
package com.evralix.util;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;

public class GimbalUtil {
	/**
	 * Never returns null, because any code not listed, including 0 and negative bytes, falls to
	 * ByrdT_None_Zoom. Codes 8 and 24 share the loudspeaker type and 9 and 22 share the
	 * searchlight type, so the byte cannot be recovered from the result.
	 */
	public static GimbalType getGimbalType(byte gimbaltype) {
		GimbalType type;
		switch (gimbaltype) {
			case 2: {
				type = GimbalType.ByrdT_4k;
				break;
			}
			case 3:
				type = GimbalType.ByrdT_10X_C_Zoom;
				break;
			case 4:
				type = GimbalType.ByrdT_30X_Zoom;
				break;
			case 5:
				type = GimbalType.ByrdT_GTIR800;
				break;
			case 6:
				type = GimbalType.ByrdT_TMS;
				break;
			case 8:
			case 24:
				type = GimbalType.ByrdT_Loudspeaker;
				break;
			case 9:
			case 22:
				type = GimbalType.ByrdT_Searchlight;
				break;
			case 10:
				type = GimbalType.ByrdT_Gas_Detector;
				break;
			case 12:
				type = GimbalType.ByrdT_35X_Zoom;
				break;
			case 15:
				type = GimbalType.ByrdT_4kc;
				break;
			case 20:
				type = GimbalType.ByrT_6k;
				break;
			case 23:
				type = GimbalType.ByrdT_10X_Zoom;
				break;
			case 26:
				type = GimbalType.ByrT_IR_1K;
				break;
			case 28:
				type = GimbalType.Small_Double_Light;
				break;
			case 30:
				type = GimbalType.GIMBAL_8KC;
				break;
			case 31:
				type = GimbalType.GIMBAL_FOUR_LIGHT;
				break;
			case 35:
				type = GimbalType.FIVE_LENS_PTZ;
				break;
			default:
				type = GimbalType.ByrdT_None_Zoom;
				break;
		}
		return type;
	}

	/**
	 * Unlike getGimbalType, this switch has no default branch, so any unlisted code returns null
	 * and callers must handle that. Several codes share a string: 3 and 23 both give "PVL-10X"
	 * even though getGimbalType maps them to different constants.
	 */
	public static String getGimbalTypeName(byte gimbaltype) {
		String gimbalTypeName = null;
		switch (gimbaltype) {
			// The parameter is a signed byte, so raw codes 0x80 to 0xFF arrive as -128 to -1. Here
			// -14 is raw 0xF2 and -128 is raw 0x80.
			case -14:
				gimbalTypeName = "APA01";
				break;
			case -15:
				gimbalTypeName = "AMM01";
				break;
			case -122:
				gimbalTypeName = "PGD01";
				break;
			case -123:
				gimbalTypeName = "GAS";
				break;
			case -126:
			case 10:
				gimbalTypeName = "PGD01";
				break;
			case -127:
				gimbalTypeName = "PLI01";
				break;
			case -128:
				gimbalTypeName = "PHP01";
				break;
			case 2:
				gimbalTypeName = "PVL-4KA";
				break;
			case 3:
				gimbalTypeName = "PVL-10X";
				break;
			case 4:
				gimbalTypeName = "PVL-30X";
				break;
			case 5:
				gimbalTypeName = "PIR800";
				break;
			case 6:
				gimbalTypeName = "PTL01";
				break;
			case 8:
				gimbalTypeName = "PMP01";
				break;
			case 9:
				gimbalTypeName = "PLR01";
				break;
			case 12:
				gimbalTypeName = "PVL-35X";
				break;
			case 15:
				gimbalTypeName = "PVL-4KC";
				break;
			case 20:
				gimbalTypeName = "PVL-8K";
				break;
			case 23:
				gimbalTypeName = "PVL-10X";
				break;
			case 26:
				gimbalTypeName = "PDL-1K";
				break;
			case 28:
				gimbalTypeName = "PDL-300";
				break;
			case 30:
				gimbalTypeName = "PVL-8K";
				break;
			case 31:
				gimbalTypeName = "PQL01";
				break;
			case 32:
				gimbalTypeName = "PFL01";
				break;
			case 33:
				gimbalTypeName = "PDR01";
				break;
			case 35:
				gimbalTypeName = "POP05";
				break;
			case 36:
				gimbalTypeName = "POC01";
				break;
			case 37:
				gimbalTypeName = "PDL-1K";
				break;
			case 38:
				gimbalTypeName = "PVL-30X";
				break;
			case 39:
				gimbalTypeName = "PTL600";
				break;
			case 41:
				gimbalTypeName = "PDL10X";
				break;
			case 42:
				gimbalTypeName = "S220";
				break;
			case 43:
				gimbalTypeName = "PDL-300";
				break;
			case 44:
				gimbalTypeName = "PQL-OneC";
				break;
			case 45:
				gimbalTypeName = "PDL-1KC";
				break;
			case 47:
				gimbalTypeName = "PQL02";
				break;
			case 48:
				gimbalTypeName = "450J";
				break;
			case 52:
				gimbalTypeName = "S280";
				break;
			case 53:
				gimbalTypeName = "S200";
				break;
			case 54:
			case 55:
			case 56:
				gimbalTypeName = "S220Pro";
				break;
			case 29:
				gimbalTypeName = "MP130";
				break;
		}
		return gimbalTypeName;
	}

	/**
	 * Takes the enum rather than the byte, so it can be chained after getGimbalType: code 20 gives
	 * ByrT_6k and then "8KA". A null argument throws NullPointerException at the enum switch.
	 */
	public static String getGimbalTypeNameNew(GimbalType gimbalType) {
		String gimbalTypeName = "";
		switch (gimbalType) {
			case ByrdT_4k:
				gimbalTypeName = "4k";
				break;
			case ByrdT_GTIR800:
				gimbalTypeName = "IR800";
				break;
			case ByrdT_10X_Zoom:
				gimbalTypeName = "10X";
				break;
			case ByrdT_30X_Zoom:
				gimbalTypeName = "30X";
				break;
			case ByrdT_Searchlight:
				gimbalTypeName = "Searchlight";
				break;
			case ByrdT_Gas_Detector:
				gimbalTypeName = "Gas_Detector";
				break;
			case ByrdT_Loudspeaker:
				gimbalTypeName = "Loudspeaker";
				break;
			case ByrdT_TMS:
				gimbalTypeName = "TMS";
				break;
			case ByrdT_10X_C_Zoom:
				gimbalTypeName = "10XC";
				break;
			case ByrdT_35X_Zoom:
				gimbalTypeName = "35X";
				break;
			case ByrdT_4kc:
				gimbalTypeName = "4KC";
				break;
			case GIMBAL_8KC:
				gimbalTypeName = "8KC";
				break;
			case ByrT_6k:
				gimbalTypeName = "8KA";
				break;
			case ByrT_IR_1K:
				gimbalTypeName = "IR_1K";
				break;
			case Small_Double_Light:
				gimbalTypeName = "PDL";
				break;
			case FIVE_LENS_PTZ:
				gimbalTypeName = "PFL05";
				break;
			case GIMBAL_FOUR_LIGHT:
				gimbalTypeName = "QL1";
				break;
			// Every constant not named above ends here as "NoneZoom", including ByrdT_None_Zoom
			// and the *_NEW and GIMBAL_PDL_* types.
			default:
				gimbalTypeName = "NoneZoom";
				break;
		}
		return gimbalTypeName;
	}

	/**
	 * 是否带图传
	 *
	 * @return
	 */
	public static boolean hadImagingPod() {
		// True for a type in the imaging-pod set below, or whenever GlobalVariable.sPSDKCompId
		// holds any non-zero id, whatever the gimbal type.
		return isGduImagingPod() || GlobalVariable.sPSDKCompId != 0;
	}

	/**
	 * 是否为本公司图传
	 *
	 * @return
	 */
	public static boolean isGduImagingPod() {
		return isGduImagingPod(GlobalVariable.gimbalType);
	}

	public static boolean isGduImagingPod(GimbalType gimbalType) {
		// Uses only == tests, so a null type yields false. ByrdT_TMS is in this set but not in
		// isNewCmdGetVersionGimbal, so being in this set does not mean the new version command
		// applies.
		boolean result = gimbalType == GimbalType.GIMBAL_8KC ||
				gimbalType == GimbalType.ByrT_6k ||
				gimbalType == GimbalType.ByrT_IR_1K ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW ||
				gimbalType == GimbalType.GIMBAL_MICRO_FOUR_LIGHT || gimbalType == GimbalType.ByrdT_TMS ||
				gimbalType == GimbalType.Small_Double_Light ||
				gimbalType == GimbalType.GIMBAL_PTL600 ||
				gimbalType == GimbalType.ByrdT_30X_Zoom_NEW ||
				gimbalType == GimbalType.GIMBAL_IR_1KG ||
				gimbalType == GimbalType.GIMBAL_PDL_10X ||
				gimbalType == GimbalType.GIMBAL_PDL_S220 ||
				gimbalType == GimbalType.GIMBAL_PDL_S200 ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_300C ||
				gimbalType == GimbalType.GIMBAL_450J;
		return result;
	}

	/**
	 * 是否是副云台类型，无正式命名的合符云台
	 *
	 * @return
	 */
	public static boolean isAssistantPod(byte frameSrcComID) {
		// The (byte) casts turn 0x80, 0x81 and 0x82 into -128, -127 and -126 so they match the
		// signed parameter. Without the casts, the int literals 128 to 130 could never equal a
		// byte.
		return frameSrcComID == (byte) 0x1D ||
				frameSrcComID == (byte) 0x21 ||
				frameSrcComID == (byte) 0x20 ||
				frameSrcComID == (byte) 0x80 ||
				frameSrcComID == (byte) 0x81 ||
				frameSrcComID == (byte) 0x82;
	}

	/**
	 * 判断云台是多卡集成
	 */
	public static boolean isMultiCardGimbal() {
		// Reads GlobalVariable.gimbalType directly and has no overload that takes a type. Every
		// type listed here also appears in haveIRGimbal.
		boolean result = GlobalVariable.gimbalType == GimbalType.ByrdT_TMS ||
				GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800 ||
				GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K ||
				GlobalVariable.gimbalType == GimbalType.Small_Double_Light ||
				GlobalVariable.gimbalType == GimbalType.GIMBAL_PTL600 ||
				GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C;
		return result;
	}

	/**
	 * 是否是多灯光云台
	 */
	public static boolean isMultiLightGimbal() {
		return isMultiLightGimbal(GlobalVariable.gimbalType);
	}

	/**
	 * 是否使用新版本获取驱动版本
	 */
	public static boolean isNewCmdGetVersionGimbal() {
		return isNewCmdGetVersionGimbal(GlobalVariable.gimbalType);
	}

	/**
	 * 是否使用新版本获取版本信息
	 *
	 * @param gimbalType
	 * @return
	 */
	public static boolean isNewCmdGetVersionGimbal(GimbalType gimbalType) {
		// Wider than the imaging-pod set, because it also covers the loudspeaker, dropper,
		// floodlight, water intake tool, lidar, gas detector and multi-mount constants.
		boolean result = gimbalType == GimbalType.ByrT_6k ||
				gimbalType == GimbalType.GIMBAL_8KC ||
				gimbalType == GimbalType.ByrT_IR_1K ||
				gimbalType == GimbalType.Small_Double_Light ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW ||
				gimbalType == GimbalType.GIMBAL_MICRO_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PTL600 ||
				gimbalType == GimbalType.ByrdT_30X_Zoom_NEW ||
				gimbalType == GimbalType.GIMBAL_IR_1KG ||
				gimbalType == GimbalType.MP130_LOUDSPEAKER ||
				gimbalType == GimbalType.DROPPER ||
				gimbalType == GimbalType.FLOODLIGHT ||
				gimbalType == GimbalType.WATER_INTAKE_TOOL ||
				gimbalType == GimbalType.LIDAR ||
				gimbalType == GimbalType.GAS_DETECTOR ||
				gimbalType == GimbalType.MULTI_MOUNT ||
				gimbalType == GimbalType.GIMBAL_PDL_10X ||
				gimbalType == GimbalType.GIMBAL_PDL_S220 ||
				gimbalType == GimbalType.GIMBAL_PDL_S200 ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_300C ||
				gimbalType == GimbalType.GIMBAL_450J;
		return result;
	}

	/**
	 * 是否带热图像设备云台
	 */
	public static boolean haveIRGimbal() {
		return haveIRGimbal(GlobalVariable.gimbalType);
	}

	/**
	 * 是否带热图像设备云台
	 */
	public static boolean haveIRGimbal(GimbalType gimbalType) {
		// GIMBAL_PDL_S200 is listed while GIMBAL_PDL_S220 and the S220PRO constants are not, so
		// each predicate has to be checked on its own when a model is added.
		boolean result = gimbalType == GimbalType.ByrdT_TMS ||
				gimbalType == GimbalType.ByrdT_GTIR800 ||
				gimbalType == GimbalType.ByrT_IR_1K ||
				gimbalType == GimbalType.Small_Double_Light ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW ||
				gimbalType == GimbalType.GIMBAL_PTL600 ||
				gimbalType == GimbalType.GIMBAL_PDL_S200 ||
				gimbalType == GimbalType.GIMBAL_PDL_10X ||
				gimbalType == GimbalType.GIMBAL_PDL_300C;
		return result;
	}

	/**
	 * 是否多灯光，请在这里登记可以多灯光的机型
	 */
	public static boolean isMultiLightGimbal(GimbalType gimbalType) {
		// Includes ByrdT_TMS but not ByrdT_GTIR800, whereas haveIRGimbal lists both.
		boolean result = gimbalType == GimbalType.ByrT_IR_1K ||
				gimbalType == GimbalType.Small_Double_Light ||
				gimbalType == GimbalType.ByrdT_TMS ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW ||
				gimbalType == GimbalType.GIMBAL_MICRO_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_10X ||
				gimbalType == GimbalType.GIMBAL_PTL600 ||
				gimbalType == GimbalType.GIMBAL_PDL_300C ||
				gimbalType == GimbalType.GIMBAL_PDL_S220 ||
				gimbalType == GimbalType.GIMBAL_PDL_S200 ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT ||
				gimbalType == GimbalType.GIMBAL_450J;
		return result;
	}

	/**
	 * 特殊设备
	 */
	public static boolean isSpecialPod(byte frameSrcComID) {
		// Tests a single component id. The cast keeps 0x84 comparable with the signed byte, as in
		// isAssistantPod.
		return frameSrcComID == (byte) 0x84;
	}

	/**
	 * 全局pod是否使用新命令获取SN
	 */
	public static boolean isUseGetSNNewCmdGimbal() {
		// Decides by GlobalVariable.mGimbalCompId rather than by the gimbal type.
		return isUseGetSNNewCmdGimbalByCompId(GlobalVariable.mGimbalCompId);
	}

	/**
	 * 判断云台是否用新的硬件协议获取下位机SN
	 *
	 * @param compId
	 */
	public static boolean isUseGetSNNewCmdGimbalByCompId(byte compId) {
		// The byte is widened through byte2UnsignedByte before the range test, because the second
		// range lies above 0x7F, where a signed byte comparison could never reach.
		short componentId = ByteUtilsLowBefore.byte2UnsignedByte(compId);
		// Ids 0x27 to 0x7F and 0x83 to 0xEF pass, while 0x00 to 0x26, 0x80 to 0x82 and 0xF0 to
		// 0xFF fail. So the isSpecialPod id 0x84 passes, but the isAssistantPod ids 0x80 to 0x82
		// do not.
		return (componentId >= 0x27 && componentId <= 0x7F) ||
				(componentId >= 0x83 && componentId <= 0xEF);
	}
}
