/*
 * Mutable waypoint record whose public fields route code fills directly, starting from the
 * defaults set in the constructor.
 */
package com.evralix.api.RoutePlanning;

import com.evralix.api.RoutePlanning.RoutePlanBean.subActionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 航线航点
 */
public class RoutePlanPoint {
	public double latitude, longitude;
	public double height;
	public float elevation;
	public double speed;//航点速度
	public float verticalUpSpeed;//上升速度
	public float verticalDownSpeed;//下降速度
	public float gimbalAngle;//云台角度
	public int turningPoint;//是否是折点
	public float shootPhotoTimeInterval;//定时拍照时间间隔
	public float shootPhotoDistanceInterval;//定时拍照距离间隔
	public float droneHeadAngle;//飞机机头角度
	/**
	 * The only private field, reached through its getter and setter.
	 */
	private int wpType;
	
	public List<subActionBean> actions;//航点动作

	/**
	 * Starts speed and both vertical speeds at 1, droneHeadAngle at 720, the other numbers at 0,
	 * and actions as an empty list that callers can add to directly.
	 */
	public RoutePlanPoint() {
		latitude = 0;
		longitude = 0;
		height = 0;
		elevation = 0;
		speed = 1;
		gimbalAngle = 0;
		actions = new ArrayList<>();
		shootPhotoTimeInterval = 0;
		shootPhotoDistanceInterval = 0;
		verticalUpSpeed = 1;
		verticalDownSpeed = 1;
		droneHeadAngle = 720;
		wpType = 0;
	}

	public int getWpType() {
		return wpType;
	}

	public void setWpType(int wpType) {
		this.wpType = wpType;
	}
}
