/*
 * Callback contract for a USB accessory link: link-creation result, disconnection, connection
 * errors typed by AccessoryConnType, and a data-received notice carrying a length.
 */
package com.evralix.remotecontrol.usb;

public interface IAccessoryEngineCallBack {
	/**USB连接状态类型*/
	public static enum AccessoryConnType{
		//打开配件失败
		OpenAccessoryErr,
		//获取不到读写流
		PutStreamIsNull,
		//连接配件成功
		ConnAccessorySuccess
	};
	
	public void onCreateLinkResult(int code, int status);

	public void onDeviceDisconnected();
	
	public void onConnDeviceErr(AccessoryConnType connType);
	
	public void onReceiverData(int length);
}
