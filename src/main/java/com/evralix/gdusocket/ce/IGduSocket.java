/*
 * Listener contracts for socket users: a generic per-item data callback, and connection callbacks
 * for connect, disconnect, a delay state, onConnectMore and component changes.
 */
package com.evralix.gdusocket.ce;

import com.evralix.product.ComponentKey;

/**
 * Socket接口
 * 
 */

public interface IGduSocket
{
	public interface OnDataReceivedListener<T>
	{
		public void onDataReceived(T data);
	}

	public interface OnConnectListener
	{
		public void onConnect();

		public void onDisConnect();

		public void onConnectDelay(boolean state);
		
		public void onConnectMore();

		public void onComponentChange(ComponentKey component);
	}
}
