/*
 * Turns numeric codes received as parameters into camera setting enums. Each public lookup scans
 * one enum's values for a matching index, or a matching key for preview resolution, and falls back
 * to a fixed default when nothing matches, so none of them returns null. Two private switch tables
 * map raw ISO and EV codes to constants directly. The class holds no fields, so any instance gives
 * the same answers.
 */
package com.evralix.api.gimbal;

import com.evralix.api._enum.EvValue;
import com.evralix.api._enum.EvValue_o2;
import com.evralix.api._enum.ISO_Value;
import com.evralix.api._enum.PhotoDpi;
import com.evralix.api._enum.VideoDpi;
import com.evralix.api._enum.WB_Value;
import com.evralix.drone.PreviewResolution;

/**
 * 这个帮助类，把传过来的参数变成对应枚举
 */
public class GimbalParamManager {
	
	/**
	 * 照片解析
	 * @param index
	 * @return
	 */
	public PhotoDpi getPhotoDpiByIndex(int index) {
		// The scan runs in declaration order and the first constant whose index equals the
		// argument wins. A duplicate index would therefore resolve to the earlier constant, and an
		// unknown index yields dpi_1920x1080.
		for(PhotoDpi ld:PhotoDpi.values()){
			if(ld.getIndex()==index)
				return ld;
		}
		return PhotoDpi.dpi_1920x1080;
	}
	/**
	 * 视频解析率
	 * @param index
	 * @return
	 */
	public VideoDpi getVideoDpiByIndex(int index){
		for(VideoDpi vd:VideoDpi.values()){
			if(vd.getIndex()==index){
				return vd;
			}
		}
		return VideoDpi.dpi_1080P_30;
	}
	/**
	 * 图传分辨率
	 * @param index
	 * @return
	 */
	public PreviewResolution getPreVeiwByIndex(int index){
		for(PreviewResolution pr:PreviewResolution.values()){
			// Preview resolutions are matched by getKey, not by getIndex as in the other lookups.
			if(pr.getKey()==index){
				return pr;
			}
		}
		return PreviewResolution.HD_MODE;
	}
	/**
	 * 自动白平和
	 * @param index
	 * @return
	 */
	public WB_Value getWB_ValueByIndex(int index){
		for(WB_Value wb:WB_Value.values()){
			if(wb.getIndex()==index){
				return wb;
			}
		}
		return WB_Value.wb_auto;
	}
	/**
	 * ISO感光度
	 * @param index
	 * @return
	 */
	public ISO_Value getISOByIndex(int index){
		for(ISO_Value iso:ISO_Value.values()){
			if(iso.getIndex()==index){
				return iso;
			}
		}
		return ISO_Value.ISO_auto;
	}
	/**
	 * EV曝光
	 * @param index
	 * @return
	 */
	public EvValue_o2 getEV_o2Byindex(int index){
		// EvValue_o2 and EvValue are separate tables with their own indices and defaults: ev0 here
		// and Ev0 in getEVByindex.
		for(EvValue_o2 e:EvValue_o2.values()){
			if(e.getIndex()==index){
				return e;
			}
		}
		return EvValue_o2.ev0;
	}
	public EvValue getEVByindex(int index){
		for(EvValue e:EvValue.values()){
			if(e.getIndex()==index){
				return e;
			}
		}
		return EvValue.Ev0;
	}
	
	
	
	/**
	 * 把ISO对应数值转化成对应枚举
	 */
	private ISO_Value isoValueOf(int value) {
		// The codes are not in ISO order: 7 gives ISO_50, between the codes for ISO_3200 and
		// ISO_6400. A code of 0, or any code outside 1 to 9, gives ISO_auto.
		switch (value) {
		case 1:
			return ISO_Value.ISO_100;
		case 2:
			return ISO_Value.ISO_200;
		case 3:
			return ISO_Value.ISO_400;
		case 4:
			return ISO_Value.ISO_800;
		case 5:
			return ISO_Value.ISO_1600;
		case 6:
			return ISO_Value.ISO_3200;
		case 7:
			return ISO_Value.ISO_50;
		case 8:
			return ISO_Value.ISO_6400;
		case 9:
			return ISO_Value.ISO_12800;
		default:
			return ISO_Value.ISO_auto;
		}
	}
	
	
	private EvValue evValueOf(int value){
		// Codes run from 1 to 39 with no gaps, and 19 gives Ev_Auto. Code 0 shares the default
		// branch, so 0, negative codes and codes of 40 or above all give Ev0.
		switch (value) {
		case 1:
			return EvValue.Ev_12;
		case 2:
			return EvValue.EV_8;
		case 3:
			return EvValue.Ev_4;
		case 4:
			return EvValue.Ev4;
		case 5:
			return EvValue.Ev8;
		case 6:
			return EvValue.Ev12;
		case 7:
			return EvValue.EvP3;
		case 8:
			return EvValue.EvP7;
		case 9:
			return EvValue.Ev_P3;
		case 10:
			return EvValue.Ev_P7;
		case 11:
			return EvValue.Ev1;
		case 12:
			return EvValue.Ev1P3;
		case 13:
			return EvValue.Ev1P7;
		case 14:
			return EvValue.Ev2;
		case 15:
			return EvValue.Ev_1;
		case 16:
			return EvValue.Ev_1P3;
		case 17:
			return EvValue.Ev_1P7;
		case 18:
			return EvValue.Ev_2;
		case 19:
			return EvValue.Ev_Auto;
		case 20:
			return EvValue.Ev3;
		case 21:
			return EvValue.Ev_3;
		case 22:
			return EvValue.Ev_2P75;
		case 23:
			return EvValue.Ev_2P5;
		case 24:
			return EvValue.Ev_2P25;
		case 25:
			return EvValue.Ev_1P75;
		case 26:
			return EvValue.Ev_1P5;
		case 27:
			return EvValue.Ev_1P25;
		case 28:
			return EvValue.Ev_P75;
		case 29:
			return EvValue.Ev_P5;
		case 30:
			return EvValue.Ev_P25;
		case 31:
			return EvValue.EvP25;
		case 32:
			return EvValue.EvP5;
		case 33:
			return EvValue.EvP75;
		case 34:
			return EvValue.Ev1P25;
		case 35:
			return EvValue.Ev1P5;
		case 36:
			return EvValue.Ev1P75;
		case 37:
			return EvValue.Ev2P25;
		case 38:
			return EvValue.Ev2P5;
		case 39:
			return EvValue.Ev2P75;
		case 0:
		default:
			return EvValue.Ev0;
			
		}
	}
}
