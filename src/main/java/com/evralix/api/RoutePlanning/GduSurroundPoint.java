/*
 * Mutable, serializable set of parameters for creating a surround flight around a center point:
 * the center coordinates, flight height and radius, target size, gimbal angle, overlap rates,
 * direction, lowest relative height, lens type, zoom and speed. Each field has a plain getter and
 * setter that store and return the value unchanged. None of them checks range, unit or
 * consistency, so any validation belongs to the code that consumes the bean.
 */
package com.evralix.api.RoutePlanning;

import java.io.Serializable;

/**
 * 环绕航点创建实体点
 */
public class GduSurroundPoint implements Serializable {

    /**
     * The coordinates are doubles, while every other measure is an int or a float. A fresh
     * instance starts at 0, 0, like every other primitive field, until the setters run.
     */
    private double lat;   //环绕中心点纬度
    private double lng;   //环绕中心点经度
    /**
     * Heights, radii, angles and overlap rates are whole numbers, so a caller must round a value
     * such as 12.5 before passing it.
     */
    private int flyHeight;  //飞行高度
    private int flyRadius;  //飞行半径
    private int gimbalAngle; //云台角度
    private int courseOverlay; //航向重叠率
    private int sideWiseCourseOverlay; //旁向重叠率
    private int targetRadius; //目标半径
    private int targetHeight; //目标高度
    private int flyDirection; //环绕方向
    private int minFlyHeight; //相对最低点
    private int cameraType; // 镜头类型
    private int zoom;

    /**
     * Speed is the only fractional setting besides the coordinates.
     */
    private float speed; //自主飞行速度


    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getFlyHeight() {
        return flyHeight;
    }

    public void setFlyHeight(int flyHeight) {
        this.flyHeight = flyHeight;
    }

    public int getFlyRadius() {
        return flyRadius;
    }

    public void setFlyRadius(int flyRadius) {
        this.flyRadius = flyRadius;
    }

    public int getGimbalAngle() {
        return gimbalAngle;
    }

    public void setGimbalAngle(int gimbalAngle) {
        this.gimbalAngle = gimbalAngle;
    }

    public int getCourseOverlay() {
        return courseOverlay;
    }

    public void setCourseOverlay(int courseOverlay) {
        this.courseOverlay = courseOverlay;
    }

    public int getSideWiseCourseOverlay() {
        return sideWiseCourseOverlay;
    }

    public void setSideWiseCourseOverlay(int sideWiseCourseOverlay) {
        this.sideWiseCourseOverlay = sideWiseCourseOverlay;
    }

    public int getTargetRadius() {
        return targetRadius;
    }

    public void setTargetRadius(int targetRadius) {
        this.targetRadius = targetRadius;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public int getFlyDirection() {
        return flyDirection;
    }

    public void setFlyDirection(int flyDirection) {
        this.flyDirection = flyDirection;
    }

    public int getMinFlyHeight() {
        return minFlyHeight;
    }

    public void setMinFlyHeight(int minFlyHeight) {
        this.minFlyHeight = minFlyHeight;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Any int is accepted, including zero or negative values, because the bean never rejects
     * input.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
