/*
 * Video preview quality levels whose keys rise with resolution, from 0 for the 240P label to 3 for
 * 1080P; no lookup by key is provided.
 */
package com.evralix.drone;

/**
 *
 * 描述： 视频预览清晰度
 *
 */
public enum PreviewResolution {
    SMOOTH_MODE(0,"240P"),//流畅模式
    SD_MODE(1,"480P"),//标清
    HD_MODE(2,"720P"),//高清
    FHD_MODE(3,"1080P");//全高清

    private int key;
    private String value;

    PreviewResolution(int key, String value){
        this.key = key;
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public int getKey(){
        return key;
    }
}
