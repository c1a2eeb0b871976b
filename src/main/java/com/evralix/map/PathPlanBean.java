/*
 * Holds one path-planning point, plus the total point count and this point's index.
 */
package com.evralix.map;

/**
 * 路径规划点发送的信息
 **/
public class PathPlanBean {
    public int longitude;
    public int latitude;
    public int height;
    public byte countPoint;
    public byte currentIndex;
}
