package com.evralix.remotecontrol.usb;

import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;

/**
 * Runs on its own thread. Looper.prepare lets Toasts be shown from here. The actual send starts
 * 300 ms later on a Timer thread.
 */
class FileSendStarter implements Runnable {

	final UsbAccessoryEngine engine;
	
	FileSendStarter(UsbAccessoryEngine usbAccessoryEngine) {
		engine = usbAccessoryEngine;
	}

	@Override
	public void run() {
		try {
			Looper.prepare();
			if (engine.fileSending) {
				Toast.makeText(engine.context, "Warnning： 数据之前已经在发送中...", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(engine.context, "开始发送数据...", Toast.LENGTH_LONG).show();
			File file = new File(engine.testFilePath);
			if (!file.exists()) {
				Toast.makeText(engine.context, "打开的文件不存在！！！", Toast.LENGTH_LONG).show();
				return;
			}
			
			Timer timer= new Timer();  
			timer.schedule(new FileSendTask(this), 300);
			// Cleared by FileSendTask when the file has been fully read.
			engine.fileSending = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
