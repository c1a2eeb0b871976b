/*
 * Turns surround points into waypoints in two steps: one method unpacks a flat array of five
 * doubles per point into SurroundPoint objects, and the other makes each point a turning-point
 * waypoint with a rotation action followed by a gimbal, hover and photo triple for each gimbal
 * angle.
 */
package com.evralix.api.RoutePlanning;

import com.evralix.api.RoutePlanning.RoutePlanBean.subActionBean;
import com.evralix.library.SurroundPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 航线工具类
 */
public class RoutePlanUtil {
	
	/**
	 * 格式化SurroundPointShare，并返回List<SurroundPoint>
	 */
	public static List<SurroundPoint> getInnerSurroundPoints(double[] surroundPointShare) {
		// A null array, or one whose length is not a multiple of 5, returns null; an empty array
		// yields an empty list. Record i spans indexes i*5 to i*5+4: index, latitude, longitude,
		// height, angle.
		if (surroundPointShare != null && surroundPointShare.length % 5 == 0) {
			int size = surroundPointShare.length / 5;
			List<SurroundPoint> dataList = new ArrayList<SurroundPoint>();
			for (int i = 0; i < size; i++) {
				SurroundPoint surroundPoint = new SurroundPoint();
				surroundPoint.setIndex(surroundPointShare[i*5]);
				surroundPoint.setLat(surroundPointShare[i*5+1]);
				surroundPoint.setLon(surroundPointShare[i*5+2]);
				surroundPoint.setHeight(surroundPointShare[i*5+3]);
				double temp = surroundPointShare[i*5+4];
				// Turns the angle by 180: 90 becomes 270 and 270 becomes 90. Java's % keeps the
				// sign, so -200 gives -20, not 340.
				temp = (temp + 180) % 360;
				surroundPoint.setAngle(temp);
				dataList.add(surroundPoint);
			}
			return dataList;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据盘旋点得到航点
	 * 
	 * @param speed 速度
	 * @param gimbalAngles 云台角集合
	 */
	public static List<RoutePlanPoint> getWayPointsFromSurroundPoints(List<SurroundPoint> surroundPoints, float speed, List<Float> gimbalAngles) {
		// A null input list gives null, not an empty list.
		List<RoutePlanPoint> points = null;
		if (surroundPoints != null) {
			points = new ArrayList<RoutePlanPoint>();
			for (SurroundPoint point : surroundPoints) {
				RoutePlanPoint wayPoint = new RoutePlanPoint();
				wayPoint.turningPoint = 1;
				wayPoint.speed = speed;
				wayPoint.latitude = point.getLat();
				wayPoint.longitude = point.getLon();
				List<subActionBean> actions = new ArrayList<subActionBean>();
				subActionBean rotation = new RoutePlanBean.subActionBean(EnumPointAction.Rotation,point.angle+"");
				actions.add(rotation);
				// Each gimbal angle adds three actions, so two angles give 1 + 6 = 7 actions in
				// all.
				for (int i = 0; i < gimbalAngles.size(); i++) {
					subActionBean gimbalBean = new RoutePlanBean.subActionBean(EnumPointAction.GimbalAngle,gimbalAngles.get(i)+"");
					subActionBean hoverBean = new RoutePlanBean.subActionBean(EnumPointAction.Hover,"4");
					subActionBean photoBean = new RoutePlanBean.subActionBean(EnumPointAction.TakePhoto,"");
					actions.add(gimbalBean);
					actions.add(hoverBean);
					actions.add(photoBean);
				}
				wayPoint.actions = actions;
				// The int cast drops the fraction, so 35.8 is stored as 35.0.
				wayPoint.height = (int)point.height;
				points.add(wayPoint);
			}
		}
		return points;
	}
	
	/**
	 * 根据盘旋点得到航点
	 * 
	 * @param speed 速度
	 * @param gimbalAngle 云台角
	 */
	public static List<RoutePlanPoint> getWayPointsFromSurroundPoints(List<SurroundPoint> surroundPoints, float speed, float gimbalAngle) {
		List<Float> gimbalAngles = new ArrayList<>();
		gimbalAngles.add(gimbalAngle);
		// Wraps the single angle in a one-element list, giving one gimbal, hover and photo triple
		// per waypoint.
		return getWayPointsFromSurroundPoints(surroundPoints, speed, gimbalAngles);
	}
}
