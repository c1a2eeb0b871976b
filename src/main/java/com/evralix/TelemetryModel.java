/*
 * Snapshot of one remote-controller input frame: four stick axes, mode and switch values, gimbal
 * yaw and pitch, and one byte per button, plus the time it was received. All fields are public and
 * mutable, and the class is Serializable so a frame can be passed or stored whole. getString
 * builds a one-line text dump of only some of these fields.
 */
package com.evralix;

import java.io.Serializable;

public class TelemetryModel implements Serializable {
	/**
	 * Stick axes are kept as raw shorts; this class neither centres nor scales them.
	 */
	public short  leftRockerX;
	public short  leftRockerY;
	public short  rightRockerX;
	public short  rightRockerY;
	public byte   flyModel;
	public byte   fiveToSwitch;
	public short  gimbalYawAngle ;
	public short  gimbalPitchAngle;
	public byte   takePhoto;
	public byte   takeVideo;
	public byte   fireControl;
	public byte   cancel;
	public byte   confirm;
	public byte   back;
	public byte   brake;
	public byte   oneKeyFly;
	public byte   c1;
	public byte   c2;
	public byte   c3;
	public byte   c4;
	public byte   L1;
	public byte   L2;
	public byte   R1;
	public byte   R2;
	/**
	 * Reception time of the frame; it is not included in getString output.
	 */
	public long   receiveTime;

	/**
	 * Lists the sticks, mode, switch, gimbal angles, photo and video buttons, c1, c2, L1, L2, R1
	 * and R2; fireControl, cancel, confirm, back, brake, oneKeyFly, c3, c4 and receiveTime are not
	 * printed.
	 */
	public String getString(){
		StringBuilder builder =new StringBuilder();
		builder.append(" leftRockerX ").append(leftRockerX)
				.append(" leftRockerY ").append(leftRockerY)
				.append(" rightRockerX ").append(rightRockerX)
				.append(" rightRockerY ").append(rightRockerY)
				.append(" flyModel ").append(flyModel)
				.append(" fiveToSwitch ").append(fiveToSwitch)
				.append(" gimbalYawAngle ").append(gimbalYawAngle)
				.append(" gimbalPitchAngle ").append(gimbalPitchAngle)
				.append(" takePhoto ").append(takePhoto)
				.append(" takeVideo ").append(takeVideo)
				.append(" c1 ").append(c1)
				.append(" c2 ").append(c2)
				.append(" L1 ").append(L1)
				.append(" L2 ").append(L2)
				.append(" R1 ").append(R1)
				.append(" R2 ").append(R2);
		return builder.toString();
	}

}
