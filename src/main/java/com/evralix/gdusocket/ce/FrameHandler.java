/*
 * Abstract callback that receives one decoded GduFrame per call.
 */
package com.evralix.gdusocket.ce;

import com.evralix.gdusocketmodel.GduFrame;

public abstract class FrameHandler
{
	public abstract void handleFrame(GduFrame mGduFrame);
}
