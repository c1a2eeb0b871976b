/*
 * Passes upgrade and remote-control requests on to lower layers: USB file data, remote reversal
 * and frequency IDs go to the GduRCManager instance for the stored context, while firmware,
 * battery and gimbal updates go to the communication object from GduDroneApi. Callers' callbacks
 * are handed straight through, except in upgradeGimbal, which turns the reply into a success or
 * failure call.
 */
package com.evralix.api;

import android.content.Context;

import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.remotecontrol.main.GduRCManager;

/**
 * Upgrade manager
 */

public class GduUpgradeManager {
    private GduDroneApi droneApi;
    private GduCommunication3 communication;
    private Context context;

    /**
     * The communication object is fetched once here, so every later command goes through the
     * instance current at construction.
     */
    public GduUpgradeManager(Context context) {
        this.context = context;
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
    }

    /**
     * Returns whatever GduRCManager reports for this chunk; UpdateProcess is passed on unchanged.
     */
    public boolean sendFileDataByUsb(byte[] buf, int UpdateProcess) {
        return GduRCManager.getInstance(context).sendFileDataByUsb(buf, UpdateProcess);
    }


    public void notifyRemoteReverse(boolean ischange) {
        GduRCManager.getInstance(context).notifyRemoteReverse(ischange);
    }

    public void sendfrequencyID2Remote(byte[] frequencyID) {
        GduRCManager.getInstance(context).sendfrequencyID2Remote(frequencyID);
    }

    public void sendUpdateFM(byte file_type, byte fm_id, byte[] fm_version, SocketCallBack cb){
        this.communication.sendUpdateFM(file_type, fm_id, fm_version, cb);
    }

    public void updateBattery(SocketCallBack3 cb) {
        communication.updateBattery(cb, "");

    }

    public void updateBattery(SocketCallBack3 cb, byte[] fileBytes){
        communication.updateBattery(cb, fileBytes);
    }

    public void updateHolder(SocketCallBack cb) {
        communication.updateHolder(cb);
    }

    public void updateHolder(SocketCallBack cb, byte[] fileData){
        communication.updateHolder(cb, fileData);
    }

    /**
     * Sends fileData through updateHolder and reports success only when the reply has return type
     * 0 and a non-null frame; any other reply calls onUpgradeFailed.
     */
    public void upgradeGimbal(byte[] fileData, final OnUpgradeListener listener){
        communication.updateHolder(new SocketCallBack() {
            @Override
            public void callBack(byte returnType, GduFrame frame) {
                if(returnType == 0 && frame != null){
                    listener.onUpgradeSucceed();
                }else{
                    listener.onUpgradeFailed();
                }
            }
        }, fileData);
    }

    public interface OnUpgradeListener{
        void onUpgradeSucceed();
        void onUpgradeFailed();
    }
}
