/*
 * Holds one snapshot of camera settings, which Gimbal.getCameraArgs fills from a reply frame and
 * passes to the listener. toString turns it into a short log line.
 */
package com.evralix.api.gimbal;

import com.evralix.api._enum.EvValue;
import com.evralix.api._enum.EvValue_o2;
import com.evralix.api._enum.ISO_Value;
import com.evralix.api._enum.PhotoDpi;
import com.evralix.api._enum.VideoDpi;
import com.evralix.api._enum.WB_Value;
import com.evralix.drone.GduSD;
import com.evralix.drone.PreviewResolution;

/**
 * 云台拍照对象
 */
public class GimbalBean {

    /**
     * Typed as Object because it may hold either an EvValue or an EvValue_o2, so readers must
     * check the type before casting.
     */
    private Object evValue;

    private ISO_Value isoValue;

    private WB_Value wbValue;

    private VideoDpi videoDpi;


    private PhotoDpi photoDpi;

    /**
     * Total and used SD space in the units getCameraArgs derives, which is the raw reply value
     * times 10.
     */
    private GduSD gduSD;
    private PreviewResolution preViewDpi;


    /**
     * Every field read here must be non-null, or a NullPointerException follows. An evValue that
     * is not an EvValue is cast to EvValue_o2. preViewDpi is not printed.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (evValue instanceof EvValue) {
            sb.append("ev:" + ((EvValue) evValue).getValue());
        } else {
            sb.append("ev:" + ((EvValue_o2) evValue).getValue());
        }
        sb.append(",wb:" + wbValue.getValue());
        sb.append(",iso:" + isoValue.getValue());
        sb.append(",photo:" + photoDpi.getValue());
        sb.append(",video:" + videoDpi.getValue());
        sb.append(",sd:" + gduSD.getTotalCardSum());
        sb.append(",sdUsed:" + gduSD.getUsedCardSum());
        return sb.toString();
    }

    public PreviewResolution getPreViewDpi() {
        return preViewDpi;
    }

    public void setPreViewDpi(PreviewResolution preViewDpi) {
        this.preViewDpi = preViewDpi;
    }

    public Object getEvValue() {
        return evValue;
    }

    public void setEvValue(Object evValue) {
        this.evValue = evValue;
    }

    public ISO_Value getIso_value() {
        return isoValue;
    }

    public void setIso_value(ISO_Value isoValue) {
        this.isoValue = isoValue;
    }

    public WB_Value getWb_value() {
        return wbValue;
    }

    public void setWb_value(WB_Value wb_value) {
        this.wbValue = wb_value;
    }

    public VideoDpi getVideoDpi() {
        return videoDpi;
    }

    public void setVideoDpi(VideoDpi videoDpi) {
        this.videoDpi = videoDpi;
    }

    public PhotoDpi getPhotoDpi() {
        return photoDpi;
    }

    public void setPhotoDpi(PhotoDpi photoDpi) {
        this.photoDpi = photoDpi;
    }

    public GduSD getGduSD() {
        return gduSD;
    }

    public void setGduSD(GduSD gduSD) {
        this.gduSD = gduSD;
    }
}
