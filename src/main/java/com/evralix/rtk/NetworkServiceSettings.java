package com.evralix.rtk;

/**
 * 网络RTK服务设置: the NTRIP caster to use.
 */
public class NetworkServiceSettings {
    private String serverAddress;
    private int port;
    private String userName;
    private String password;
    private String mountPoint;

    public NetworkServiceSettings(String serverAddress, int port, String userName, String password, String mountPoint) {
        this.serverAddress = serverAddress;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.mountPoint = mountPoint;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getMountPoint() {
        return mountPoint;
    }
}
