/*
 * Abstract target that TimeoutRetryManager hands frames to when they are due for resending.
 */
package com.evralix.gdusocket.util;

import com.evralix.socketmodel.GduFrame3;

public abstract class RetryQueue {
	
	public abstract void addRetryMsg(GduFrame3 frame);

}
