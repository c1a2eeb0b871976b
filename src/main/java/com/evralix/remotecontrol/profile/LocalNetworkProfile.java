package com.evralix.remotecontrol.profile;

import com.evralix.remotecontrol.model.GDUComment;

/**
 * Points every endpoint at this device's loopback address instead of 192.168.1.1.
 */
public class LocalNetworkProfile implements NetworkProfile {

    @Override
    public void applyAll() {
        applyUrls();
        applyUdp();
        applyFtp();
    }

    @Override
    public void applyUrls() {
        GDUComment.httpHost = "http://127.0.0.1:7068";
        GDUComment.urlPic = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=1";
        // Page and delete URLs end in a bare parameter; callers append the start position or file
        // name.
        GDUComment.urlPicPage = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=";
        GDUComment.picDelete = "http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=";
        GDUComment.videoDelete = "http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=";
        GDUComment.urlVideo = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=1";
        GDUComment.urlVideoPage = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=";
    }

    @Override
    public void applyUdp() {
        GDUComment.udpIp = "127.0.0.1";
        // Same UDP port as the Wi-Fi profile; only the host differs.
        GDUComment.udpPort = 7088;
    }

    @Override
    public void applyFtp() {
        GDUComment.ftpIp = "127.0.0.1";
        // Port 7008 here, unlike 21 in the Wi-Fi profile.
        GDUComment.ftpPort = 7008;
    }
}
