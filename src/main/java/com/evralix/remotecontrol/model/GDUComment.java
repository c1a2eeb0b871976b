/*
 * Global static holder for UDP and FTP host and port, an HTTP host, and picture and video URLs;
 * each field is null or zero until some code assigns it.
 */
package com.evralix.remotecontrol.model;

public class GDUComment {
    public static String udpIp;
    public static int udpPort;

    public static String ftpIp;
    public static int ftpPort;

    public static String httpHost;
    public static String picDelete;
    public static String urlPic;
    public static String urlPicPage;

    public static String videoDelete;
    public static String urlVideo;
    public static String urlVideoPage;

}
