package com.evralix.drone;

/**
 * 描述：雷达数据实体类
 */
public class RadarInfo {
    /**
     * 前雷达
     */
    public byte forwardRadar;
    /**左雷达 */
    public byte leftRadar;
    /**
     * 右雷达
     */
    public byte rightRadar;
    /**
     * 后雷达
     */
    public byte backTOF;
    /**
     * 上雷达
     */
    public byte upTOF;
    /**
     * 高度雷达
     */
    public byte downLocateHeightRadar;
    /**
     * 下视雷达
     */
    public byte downTOF;
}
