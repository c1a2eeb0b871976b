/*
 * Compass calibration runs over the socket link. startCalibration sends the start command; a
 * two-byte reply posts a message to the handler, which then subscribes socketCallback to periodic
 * reports. socketCallback turns the first byte of each report into a CompassCalibrationState,
 * updates the calibrating flag and passes the state to the registered callback. stopCalibration
 * sends the stop command, and a two-byte reply makes the handler unsubscribe and clear the flag.
 * Each command reports to its completion callback, with null on success or a generic failure
 * error.
 */
package com.evralix.sdk.flightcontroller;

import android.os.Handler;
import android.os.Message;

import com.evralix.common.error.GDUError;
import com.evralix.flightcontroller.CompassCalibrationState;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.logs.RonLog;

public class Compass {
	private final int startSucceeded = 1;
	private final int codeTwo = 2;
	private final int startFailed = 3 ;
	private final int codeSix = 6;
	private final int codeSeven = 7;
	private final int codeNine = 9;
	private final int codeTen = 10;
	private final int stopSucceeded = 11;
	private final int stopFailed = 12;
	
	private CompassCalibrationState calibrationState;
	private CompassCalibrationState.Callback stateCallback;
	private boolean calibrating = false;

    private Handler handler;
    private GduCommunication3 communication;

    public Compass(GduCommunication3 communication) {
        this.communication = communication;
        initHandler();
    }

    private void initHandler() {
        // A Handler made without a Looper binds to the thread that constructs Compass, so
        // subscribing and clearing the flag happen on that thread and not in the socket callback.
        // Only message 1 and stopSucceeded change anything; other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The literal 1 is the same value as startSucceeded.
                if (msg.what == 1) {
                	// start succeeded: register for the periodic calibration state reports
                	communication.addCycleACKCB(16842944, socketCallback);
                } else if (msg.what == stopSucceeded) {
                	communication.removeCycleACKCB(16842944);
                	// The flag is cleared here because the periodic reports that would otherwise
                	// update it stop arriving once the callback is removed.
                	calibrating = false;
                }
            }
        };
    }
	   
    /**
     * The callback is read on every report, so it can be set before or after starting; if it is
     * null, notification is skipped.
     */
    public void setCalibrationStateCallback(CompassCalibrationState.Callback callback){
    	stateCallback = callback;
    }

    /**
     * Starting does not set this flag. Reports set it (true at the horizontal and vertical stages,
     * false on success or failure), and a confirmed stop clears it.
     */
    public boolean isCalibrating() {
    	return calibrating;	
    }
    
    public void startCalibration(CommonCallbacks.CompletionCallback completionCallback){
    	communication.sendCheckNorth((byte) 0x01, new SocketCallBack3(){
    		@Override
			public void callBack(byte type, GduFrame3 frame){
    			if (handler != null) {
		    		// Success is judged by reply length alone: exactly two content bytes. A null
		    		// frame, null content or any other length counts as failure.
		    		if(frame != null && frame.frameContent != null && frame.frameContent.length == 2){
		    			RonLog.LogD("test checkNorth start succ ");
		    			handler.obtainMessage(1).sendToTarget();
		    		}else {
		    			RonLog.LogD("test checkNorth start fail ");
		    			handler.obtainMessage(3).sendToTarget();
					}
		    		// complete runs at once, while the posted message runs later on the handler's
		    		// looper. The caller can therefore be told of success before periodic reports
		    		// are subscribed.
		    		complete(completionCallback, frame);
    			}
			}
		});
    }

    private SocketCallBack3 socketCallback = new SocketCallBack3() {
		@Override
		public void callBack(byte type, GduFrame3 frame) {
			if (handler == null || frame == null) {
				return;
			}
			RonLog.LogD("test checkNorth " + frame.frameContent[0]);
			// The state is reset to UNKNOWN on every report. A code outside the switch, such as 3
			// or 8, is reported as UNKNOWN and leaves calibrating unchanged.
			calibrationState = CompassCalibrationState.UNKNOWN;
			switch (frame.frameContent[0]) {
			case 0:
				calibrating = false;
				calibrationState = CompassCalibrationState.SUCCESSFUL;
				break;
			case 1:
				calibrationState = CompassCalibrationState.HORIZONTAL;
				calibrating = true;
				break;
			// Codes 2 and 4 both map to VERTICAL.
			case 2:
			case 4:
				calibrating = true;
				calibrationState = CompassCalibrationState.VERTICAL;
				break;
			// Codes 5 to 7 clear calibrating, but the periodic callback stays subscribed until
			// stopCalibration is confirmed.
			case 5:
			case 6:
			case 7:
				calibrating = false;
				calibrationState = CompassCalibrationState.FAILED;
				break;
			default:
				break;
			}
			
			if (stateCallback != null) {
    			stateCallback.onUpdate(calibrationState);
			}
		}
    };
    
    public void stopCalibration(CommonCallbacks.CompletionCallback completionCallback){
    	communication.sendCheckNorth((byte) 0x00, new SocketCallBack3(){
    		@Override
			public void callBack(byte type, GduFrame3 frame){
    			if (handler != null) {
			    		if(frame != null && frame.frameContent != null && frame.frameContent.length == 2){
			    			RonLog.LogD("test checkNorth stop succ ");
			    			handler.obtainMessage(stopSucceeded).sendToTarget();
			    		}else {
			    			RonLog.LogD("test checkNorth stop fail ");
			    			handler.obtainMessage(stopFailed).sendToTarget();
						}
			    		complete(completionCallback, frame);
    			}
			}
		});
    }

    private void complete(CommonCallbacks.CompletionCallback completionCallback, GduFrame3 frame) {
    	if (completionCallback != null) {
    		// The same two-byte length test decides the outcome: null means success.
    		completionCallback.onResult(frame != null && frame.frameContent != null && frame.frameContent.length == 2 ? null : GDUError.COMMON_EXECUTION_FAILED);
    	}
    }
}
