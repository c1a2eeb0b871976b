package com.evralix.drone;

//飞控运动模式
public enum Enum_FlyModel {
	/**
	 * No explicit codes. ordinal() runs 0 to 2 in declaration order.
	 */
	SPORT_MODEL,//运动模式
	Nomal_MODEL,//普通模式
	ATTI_MODEL,//姿态模式
}
