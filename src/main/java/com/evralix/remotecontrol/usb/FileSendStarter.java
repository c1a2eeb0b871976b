/*
 * Starts a one-off send of the engine's test file without blocking the caller. The engine's
 * fileSending flag is checked and set under the engine's monitor, so a second start is turned away
 * while a send is under way, and a missing file clears the flag again. The sending itself is
 * handed to a FileSendTask that a private Timer runs once; the Timer is cancelled after that run,
 * so its thread ends.
 */
package com.evralix.remotecontrol.usb;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on its own thread. Toasts are posted to the main thread. The actual send starts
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
			synchronized (engine) {
				if (engine.fileSending) {
					showToast("Warnning： 数据之前已经在发送中...");
					return;
				}
				engine.fileSending = true;
			}
			showToast("开始发送数据...");
			File file = new File(engine.testFilePath);
			if (!file.exists()) {
				showToast("打开的文件不存在！！！");
				engine.fileSending = false;
				return;
			}
			
			final Timer timer= new Timer();
			final FileSendTask sendTask = new FileSendTask(this);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						sendTask.run();
					} finally {
						timer.cancel();
					}
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(engine.context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
}
