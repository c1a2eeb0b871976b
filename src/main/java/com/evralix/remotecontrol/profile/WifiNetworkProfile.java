package com.evralix.remotecontrol.profile;

import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.remotecontrol.model.GDUConstants;

public class WifiNetworkProfile implements NetworkProfile {

    @Override
    public void applyAll() {
        applyUrls();
        applyUdp();
        applyFtp();
    }

    @Override
    public void applyUrls() {
        // No port in httpHost, so the default HTTP port 80 applies.
        GDUComment.httpHost = "http://192.168.1.1";
        GDUComment.urlPic = "http://192.168.1.1/uav.cgi?op=select&type=pic&startPos=1";
        GDUComment.urlPicPage = GDUConstants.WIFI_URL_PIC_PAGE;
        GDUComment.picDelete = GDUConstants.WIFI_PIC_DELETE;
        GDUComment.videoDelete = GDUConstants.WIFI_VIDEO_DELETE;
        GDUComment.urlVideo = "http://192.168.1.1/uav.cgi?op=select&type=video&startPos=1";
        GDUComment.urlVideoPage = GDUConstants.WIFI_URL_VIDEO_PAGE;
    }

    @Override
    public void applyUdp() {
        GDUComment.udpIp = "192.168.1.1";
        GDUComment.udpPort = 7088;
    }

    @Override
    public void applyFtp() {
        GDUComment.ftpIp = "192.168.1.1";
        // Standard FTP port, unlike 7008 in the loopback profile.
        GDUComment.ftpPort = 21;
    }
}
