/*
 * Offers a static sink whose only method accepts a frame and discards it.
 */
package com.evralix.gdusocket.util;

import com.evralix.gdusocketmodel.GduFrame;

public class FrameSink {

	/**
	 * The body is empty, so any frame, including null, is accepted and ignored.
	 */
	public static void consume(GduFrame frame) {
	}
}
