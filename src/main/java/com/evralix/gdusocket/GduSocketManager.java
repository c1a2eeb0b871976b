package com.evralix.gdusocket;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.remotecontrol.model.GDUComment;

/**
 * Holds the one drone link: a GduCESocket3 and the GduCommunication3 over it, both built on first
 * use so components may register their listeners before GduDroneApi.init.
 */
public class GduSocketManager {

    private static GduSocketManager instance;

    private GduCESocket3 gduCESocket;
    private GduCommunication3 communication;

    private GduSocketManager() {
        gduCESocket = new GduCESocket3();
        communication = new GduCommunication3(gduCESocket);
    }

    public static synchronized GduSocketManager getInstance() {
        if (instance == null) {
            instance = new GduSocketManager();
        }
        return instance;
    }

    public GduCommunication3 getCommunication() {
        return communication;
    }

    public GduCESocket3 getGduCESocket() {
        return gduCESocket;
    }

    /**
     * Must come before startConnect: the socket calls the listener without a null check.
     */
    public void setConnectCallBack(IGduSocket.OnConnectListener listener) {
        gduCESocket.setOnConnectListener(listener);
    }

    /**
     * Binds every local address on UDP_SOCKET_PORT, so both a USB relay on loopback and a Wi-Fi
     * drone reach it; frames go to GDUComment.udpIp (loopback while no profile set it).
     */
    public void startConnect() {
        gduCESocket.createSocket("0.0.0.0", GDUComment.udpIp, GlobalVariable.UDP_SOCKET_PORT, GDUComment.udpPort);
    }

    public void stopConnect() {
        gduCESocket.closeConnSocket();
    }

    public void onDestroy() {
        gduCESocket.onDestroy();
        instance = null;
    }
}
