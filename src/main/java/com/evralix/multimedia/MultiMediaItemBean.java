/*
 * Serializable record for one media file in a transfer list: file details, display strings, and
 * selection and download flags. The type field takes IMAGE, MEDIA or MEDIA_NoNeedMuxer. position
 * and isSelect hold the item's place and its selected state.
 */
package com.evralix.multimedia;

import java.io.Serializable;

/**
 * 多媒体文件传输项bean
 *
 */
public class MultiMediaItemBean implements Serializable {
    public static final int IMAGE = 1;
    public static final int MEDIA = 2;
    public static final int MEDIA_NoNeedMuxer = 3;//表示不需要合成的视频

    public String name;//文件名
    public String size;//文件大小
    public int duration;//视频时长
    public long lastModified;//最近修改时间
    public String path;//绝对路径
    public String coverPath;//封面图路径
    public int videoHeight;//视频分辨率
    public String lastModified_Str;//最近修改时间
    public int type;//1:图片 2:视频
    public int position;//记录位置
    public boolean isSelect;//是否选中
    public boolean showHadDowned = false;
    public boolean isTransprintExit = false;
    public boolean HadDownSource = false;
}
