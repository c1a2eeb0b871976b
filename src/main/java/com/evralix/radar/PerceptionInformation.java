/*
 * Plain holder for one packet of obstacle-sensing data: horizontal distances keyed by angle, one
 * upward and one downward distance, the packet index and the horizontal obstacle count. Each field
 * is read and written only through its own getter and setter, and none of them check their values.
 * The setter stores the map reference it is given and the getter returns that same reference, so
 * callers that share the map see each other's changes. Until a setter runs, the map is null and
 * every integer is zero.
 */
package com.evralix.radar;

import java.util.Map;

public class PerceptionInformation {

    //水平雷达感知数据
    private Map<Integer, Float> everyAngleDistance;
    // 毫米波-上方
    private int upwardObstacleDistance;
    // 毫米波-下方
    private int downwardObstacleDistance;
    // 数据包索引
    private int dataPackageIndex;
    // 障碍物点的数量
    private int horizontalObstaclesCount;

    public Map<Integer, Float> getEveryAngleDistance() {
        return everyAngleDistance;
    }

    public void setEveryAngleDistance(Map<Integer, Float> everyAngleDistance) {
        this.everyAngleDistance = everyAngleDistance;
    }

    public int getUpwardObstacleDistance() {
        return upwardObstacleDistance;
    }

    public void setUpwardObstacleDistance(int upwardObstacleDistance) {
        this.upwardObstacleDistance = upwardObstacleDistance;
    }

    public int getDownwardObstacleDistance() {
        return downwardObstacleDistance;
    }

    public void setDownwardObstacleDistance(int downwardObstacleDistance) {
        this.downwardObstacleDistance = downwardObstacleDistance;
    }

    public int getDataPackageIndex() {
        return dataPackageIndex;
    }

    public void setDataPackageIndex(int dataPackageIndex) {
        this.dataPackageIndex = dataPackageIndex;
    }

    public int getHorizontalObstaclesCount() {
        return horizontalObstaclesCount;
    }

    public void setHorizontalObstaclesCount(int horizontalObstaclesCount) {
        this.horizontalObstaclesCount = horizontalObstaclesCount;
    }
}
