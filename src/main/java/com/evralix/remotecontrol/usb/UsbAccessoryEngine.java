/*
 * Bridges an Android USB accessory and local UDP sockets. connectAccessory obtains permission and
 * starts a connect thread; that thread opens the accessory, sets currentState to STATE_RUNNING,
 * starts the parse and reader threads, and then writes each packet from outgoingQueue to the USB
 * output stream. The reader fills a ring buffer. The parser resynchronises on the 0xff 0x5a short
 * header or the 0xff 0xa5 0x5a 0xff long header, forwards long-packet bodies to localhost port
 * 7078, and turns short packets into status updates or into inner frames sent to
 * GlobalVariable.UDP_SOCKET_PORT. currentState is the shared stop flag: closeAccessory sets it to
 * STATE_CLOSED, which ends each loop, and releases the streams, timers and descriptor.
 */
package com.evralix.remotecontrol.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.common.GlobalVariable;
import com.evralix.config.GlobalConfig;
import com.evralix.remotecontrol.listener.OnGDUUsbListener;
import com.evralix.util.logs.RonLog2File;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UsbAccessoryEngine  {
	
	private static final String ACTION_USB_PERMISSION = "com.evralix.device.USB_PERMISSION";
    private static final String LOG_TAG = "ArtosynAccessoryEngine";
	
    //上方无人机接收缓存的数据的状态
    private static final int SYNC_STATE_IDLE = 0;
    /**
     * SYNC_STATE_BODY is the stage that collects the header's two checksum bytes; packet bodies
     * are collected by handleDataPacket.
     */
    private static final int SYNC_STATE_HEADER = 1;
    private static final int SYNC_STATE_BODY = 2;
    private static final int SYNC_STATE_CHECK = 3;
    
    //协议包头的长度
	private static final int EXT_HEADER_LENGTH = 14;
	/**
	 * Short header layout, little-endian as buildPacket writes it: prefix, command at bytes 2-3,
	 * two type bytes, body length at bytes 6-7, then the body checksum at bytes 8-9.
	 * SHORT_HEADER_LENGTH ends after the length field and BASIC_HEADER_LENGTH ends after the
	 * checksum. The long header has a 4-byte prefix, its length at bytes 12-13 (EXT_HEADER_LENGTH)
	 * and a header checksum at bytes 14-15 (LONG_HEADER_LENGTH).
	 */
	private static final int SHORT_HEADER_LENGTH = 8;
	private static final int LONG_HEADER_LENGTH = 16;
	private static final int BASIC_HEADER_LENGTH = 10;
	
	/**
	 * This is the largest long-packet body accepted. decodedBuffer is eight times this size, so
	 * any accepted body fits.
	 */
	private static final int MAX_FRAME_SIZE = 16 * 1024;
	/**
	 * Both locks are static, so all instances share them. SEND_LOCK wraps the offers made by the
	 * two timers and by sendPayload, and BUFFER_LOCK wraps every RingBuffer read and write.
	 */
	static private Object SEND_LOCK = new Object();
	static private Object BUFFER_LOCK = new Object();
    
	//驾驶模式,遥控引擎本身的状态
    private static final int MODE_IDLE = 0;
    private static final int MODE_ACTIVE = 1;
    
    //遥控器本身发送数据和接收数据的驾驶模式,其实这两者没有什么关系
    public static final int MODE_RUN = 0;	//返回数据...
    public static final int MODE_STOP = 1;	//停止返回数据
    
    private UsbManager usbManager;
    
	Context context;
	/**
	 * STATE_RUNNING and STATE_CLOSED are the two values of currentState. readLoop, parseLoop,
	 * dispatchLoop and writeLoop each run only while currentState equals STATE_RUNNING.
	 */
	int STATE_RUNNING = 0;
	private int STATE_CLOSED = 1;
	
	int currentState = STATE_CLOSED;

	private DatagramChannel sendChannel;
	private DatagramChannel reportChannel;
		
    private FileOutputStream logStream = null;
    private boolean permissionRequested = false;

    private Thread readerThread;  
    private Thread connectThread;  
    private Thread monitorThread;
    private UsbRelayServer accessoryMonitor;
    
    public UsbAccessory accessory  = null;	//usb通道手机与大地这边的usb口
    
	/**
	 * Unbounded queue of finished packets. Any thread may offer to it, and only writeLoop takes
	 * from it, so packets reach the accessory in the order they were offered.
	 */
	BlockingQueue<byte[]> outgoingQueue ;	
	private BlockingQueue<byte[]> inputQueue ;
    private ParcelFileDescriptor accessoryDescriptor;
    private FileDescriptor rawFileDescriptor;
    private FileInputStream inputStream = null;
    private FileOutputStream outputStream;
    private boolean inputReady = false;
    private boolean outputReady = false;
	private OnGDUUsbListener listener;
	
	//协议包头的标志
	private byte[] SHORT_PREFIX = {(byte) 0xff, (byte) 0x5a};
	private byte[] LONG_PREFIX = {(byte) 0xff, (byte) 0xa5, (byte) 0x5a, (byte) 0xff};
    ReceiveBuffer receiveBuffer = new ReceiveBuffer();
    
	FrameBuffer frameBuffer = new FrameBuffer();
	
	/**
	 * Scratch buffer for readLoop; each read copies up to 20 KB from here into the ring buffer.
	 */
	byte[] readBuffer = new byte[20 * 1024];
    /**
     * Fills the ring buffer from the accessory. It polls every 100 ms until the streams are ready.
     * A failed read closes the accessory; other exceptions are logged and the loop keeps going
     * while running. Bytes that do not fit in the ring buffer are lost.
     */
    private Runnable readLoop =		 new Runnable() {  
        public void run() {            	
            while (currentState == STATE_RUNNING) {
            	int ret = 0;
                try {  
                	if (inputStream == null || !inputReady || rawFileDescriptor == null || !rawFileDescriptor.valid()) {
                		Thread.sleep(100);
                	} else {
                		ret = inputStream.read(readBuffer);
                    }
                    
                    RonLog2File.getSingle().saveData("================" + ret );
                    if(ret > 0) {
                    	ringBuffer.write(readBuffer, ret);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeAccessory();
                } catch (Exception e) {  
                    e.printStackTrace();  
                }   
            }  
        }  
    };  
    
    private Runnable parseLoop = new Runnable() {
		
		public void run() {
			try {
				byte[] tempBuffer = new byte[2048];
				
				while (currentState == STATE_RUNNING) {
					// Only whole 2048-byte blocks are taken, and only once more than 2049 bytes
					// are buffered, so a trailing remainder waits until more data arrives.
					if (ringBuffer.available() > tempBuffer.length + 1) {
						ringBuffer.read(tempBuffer, tempBuffer.length);
						handleDataPacket(tempBuffer, tempBuffer.length);
					} 
					Thread.sleep(2);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
    	
    };
    private Thread parseThread;
	
	/**
	 * Drains inputQueue into parseFrameData. The 2 s poll timeout lets the loop notice when
	 * currentState leaves STATE_RUNNING.
	 */
	private Runnable dispatchLoop = new Runnable() {
		public void run() {
			byte[] data;
			while (currentState == STATE_RUNNING) {
				try {
					data = inputQueue.poll(2000, TimeUnit.MILLISECONDS);
					if (data != null) {
						parseFrameData(data, data.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

    private Runnable writeLoop =  new Runnable() {  
        public void run() {  
            // If the accessory cannot be opened or yields no descriptor, the thread ends with
            // currentState unchanged and no other thread started.
            accessoryDescriptor = usbManager.openAccessory(accessory);  
            if (accessoryDescriptor == null) {
            	return;
            }
            rawFileDescriptor = accessoryDescriptor.getFileDescriptor();  
            if (rawFileDescriptor == null) {
            	return;
            }
            
            inputStream = new FileInputStream(rawFileDescriptor);  
           
            outputStream = new FileOutputStream(rawFileDescriptor);  
            outputReady = true;
            inputReady = true;
            // This must be set before the parse and reader threads start, because their loops exit
            // at once unless the state is running.
            currentState = STATE_RUNNING;
            startParseThread();
            handler.obtainMessage(AccessoryHandler.MSG_CONNECT).sendToTarget();	
            
            if (readerThread == null || !readerThread.isAlive()) {
            	readerThread = new Thread(readLoop);
            	readerThread.start(); 
            }
           
            byte[] data = null;
            
            while (currentState == STATE_RUNNING) {
                try {  	                  
                	// The 2 s timeout bounds how long the loop takes to notice closeAccessory. An
                	// interrupt or any write failure breaks out of the loop and leads to
                	// closeAccessory below.
                	data = outgoingQueue.poll(2000, TimeUnit.MILLISECONDS);
                	if (data == null) {
                		RonLog2File.getSingle().saveData("send data by usb:" + (data == null));
                		continue;
                	}
                	RonLog2File.getSingle().saveData("send data by usb:" + toHexString(data, data.length));
                	if (outputStream != null && outputReady && rawFileDescriptor != null && rawFileDescriptor.valid()) {
                		outputStream.write(data);
                		outputStream.flush(); 
                	} else {
                		// A packet taken while the stream is not ready is logged and dropped, not
                		// requeued.
                		RonLog2File.getSingle().saveData("发现，usb通道有异常====");
                	}
                } catch (InterruptedException e) {
                	RonLog2File.getSingle().saveData(e.toString());
                	e.printStackTrace();                
                	break;
                } catch (Exception e) {  
                	RonLog2File.getSingle().saveData(e.toString());
                	break;
                }  
            }
            
            RonLog2File.getSingle().saveData("出现异常，关闭了通道===" + currentState);
            closeAccessory();
        }  
    }; 

    Timer heartbeatTimer = null;
    Timer statusTimer = null;
    
    private AccessoryHandler handler = null;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * constructing thread's Looper and its messages run on that thread.
     */
    class AccessoryHandler extends Handler {
    	
    	public static final int MSG_CONNECT = 101;
    	public static final int MSG_DISCONNECT = 100;
    	public static final int MSG_NOTICE = 102;
    	
        public void handleMessage(Message msg) {	           
        	try {
        		Toast toast = null;
        		switch (msg.what) {
              	case MSG_DISCONNECT:  
              		 GlobalVariable.RC_usb_hadConn = 0;
              		listener.closeUsbModel(); //关闭usb
                    if(GlobalConfig.DEBUG){
                    	toast = Toast.makeText(context, "Accessory USB 断开连接！" , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);                  
                        toast.show();
                    }                           
                	break;
                case MSG_CONNECT:   
                	GlobalVariable.RC_usb_hadConn = 1;
                	// A null listener throws here. The outer catch swallows the exception, so the
                	// toast and the UsbRelayServer creation for this message are skipped; the same
                	// applies to closeUsbModel above.
                	listener.openUsbModel();

                	if(GlobalConfig.DEBUG){
                		toast = Toast.makeText(context, "Accessory USB 已连接！", Toast.LENGTH_SHORT);
                		toast.setGravity(Gravity.BOTTOM, 0, 0);
                		toast.show();
                	}
                	try {
						accessoryMonitor = new UsbRelayServer(UsbAccessoryEngine.this);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
                	break;
                case MSG_NOTICE:
                    toast = Toast.makeText(context, "接收数据大小错误！" + msg.arg1, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                    break;
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * Unregisters itself on each broadcast and calls connectAccessory again only if permission was
     * granted. It clears permissionRequested either way, so a later connectAccessory can ask
     * again.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent intent) {
    		UsbAccessoryEngine.this.context.unregisterReceiver(permissionReceiver);
    		if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
    			connectAccessory();
    		}
    		permissionRequested = false;
    	}
    };
    
    /**
     * 关闭配件/断开usb
     */
    public void closeAccessory() {
    	// A null accessory makes this a no-op. accessory is cleared further down, before the
    	// streams close, so a second call made meanwhile (such as writeLoop's own call on exit)
    	// returns here.
    	if (accessory == null) {
    		return;
    	}
    	
    	RonLog2File.getSingle().saveData("closeAccessory");
        // Set first, so each worker loop exits on its next state check.
        currentState = STATE_CLOSED;
        
        if (heartbeatTimer != null) {
        	heartbeatTimer.cancel();
        	heartbeatTimer = null;
        }
        
        if (statusTimer != null) {
        	statusTimer.cancel();
        	statusTimer = null;
        }
        
        if(parseThread != null && parseThread.isAlive()){
        	parseThread.interrupt();
        	parseThread = null;
        }
        accessory = null;
        // On the handler's thread this resets GlobalVariable.RC_usb_hadConn and calls the
        // listener's closeUsbModel.
        handler.obtainMessage(AccessoryHandler.MSG_DISCONNECT).sendToTarget();
        
        if (outputStream != null) {
        	try {
        		outputStream.flush();
                outputStream.notify();
			} catch (Exception e) {
				e.printStackTrace();			}
        	try {
        		outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
            outputReady = false;
            outputStream = null;
        }
        if (inputStream != null) {
        	try {
				inputStream.reset();
				inputStream.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	inputReady = false;
        	inputStream = null;
        }
        
        // Interrupting the connect thread makes writeLoop's queue poll throw InterruptedException,
        // which ends its loop.
        if (connectThread != null) {
    		connectThread.interrupt();
    		connectThread = null;
    	}
        
        if (monitorThread != null && monitorThread.isAlive()) {
        	monitorThread.interrupt();
        	monitorThread = null;
        }
        
        // accessoryMonitor is not cleared here; the next MSG_CONNECT assigns a new UsbRelayServer
        // in its place.
        if (accessoryMonitor != null) {
        	accessoryMonitor.stop();
        }
        
        try {
        	if(logStream != null){
        		logStream.close();
        		
        	}
		} catch (IOException e) {
			e.printStackTrace();
		}
        logStream = null;
        
        
        if (accessoryDescriptor != null) {
        	try {
        		accessoryDescriptor.close();
        		RonLog2File.getSingle().saveData("关闭==mParcelFileDescriptor");
			} catch (IOException e) {
				e.printStackTrace();
				RonLog2File.getSingle().saveData("关闭==mParcelFileDescriptor==" + e.toString());
			}
        	accessoryDescriptor = null;
        }
        System.gc();
        accessory = null;
    }
    
	/**
	 * Acts on one short packet (header plus body), given with its total length. The command is the
	 * little-endian value at bytes 2-3. Commands 0x82 and 0x83 copy status bytes from the body
	 * into GlobalVariable, and 0x85 and 0x87 pass their body to parseFrameData. Any exception,
	 * such as indexing past a shorter body, ends handling silently.
	 */
	private void dispatchCommand(byte[] payload, int length) {
		try {
			// While the engine is not running, the packet is dropped after a 10 ms pause.
			if (STATE_RUNNING != currentState) { // 断开状态，发送的都直接返回空
				Thread.sleep(10);
				return;
			} 
			
			if (length < BASIC_HEADER_LENGTH) return;
			
			int cmd =  ((payload[3] & 0xff) << 8) + (payload[2] & 0xff);
			switch (cmd) {
			case 0x82: //状态信息
	            // The 0x82 body holds nine bytes. The first three are stored as signed bytes and
	            // the other six as values from 0 to 255.
	            GlobalVariable.arlink_dataValid = payload[BASIC_HEADER_LENGTH];
				GlobalVariable.arlink_linkStatus = payload[BASIC_HEADER_LENGTH+1];
				GlobalVariable.arlink_imgStatus = payload[BASIC_HEADER_LENGTH+2];
				GlobalVariable.arlink_grdSignalQuality = payload[BASIC_HEADER_LENGTH+3] & 0xff;
				GlobalVariable.arlink_skySignalQuality = payload[BASIC_HEADER_LENGTH+4] & 0xff;
				GlobalVariable.arlink_grdAEnergy = payload[BASIC_HEADER_LENGTH+5] & 0xff;
				GlobalVariable.arlink_grdBEnergy = payload[BASIC_HEADER_LENGTH+6] & 0xff;
				GlobalVariable.arlink_skyAEnergy = payload[BASIC_HEADER_LENGTH+7] & 0xff;
				GlobalVariable.arlink_skyBEnergy = payload[BASIC_HEADER_LENGTH+8] & 0xff;
				break;
			case 0x83: //状态信息
				GlobalVariable.arlink_dh_dataValid = payload[BASIC_HEADER_LENGTH];
				GlobalVariable.arlink_dh_linkStatus = payload[BASIC_HEADER_LENGTH+1];
				GlobalVariable.arlink_dh_imgStatus = payload[BASIC_HEADER_LENGTH+2];
				GlobalVariable.arlink_dh_skySignalQuality = payload[BASIC_HEADER_LENGTH+3] & 0xff;  //回传信号数据
				GlobalVariable.arlink_dh_skyAEnergy = payload[BASIC_HEADER_LENGTH+4] & 0xff;
				GlobalVariable.arlink_dh_skyBEnergy = payload[BASIC_HEADER_LENGTH+5] & 0xff;
				break;
			case 0x85:
			case 0x87:
				if (length <= BASIC_HEADER_LENGTH) break;
				if (payload[0] != (byte) 0xff || payload[1] != 0x5a  ) {
					RonLog2File.getSingle().saveData("校验数据失败===" + "张三的数据");
					break;
				}
				// dataLen must be positive and below the total length. Only dataLen bytes starting
				// at offset 10 are passed on, even when the body is longer.
				int dataLen =  ((payload[7] & 0xff) << 8) + (payload[6] & 0xff);
				if (dataLen > 0 && dataLen < length) {
					byte[] data = new byte[dataLen];
				    System.arraycopy(payload, BASIC_HEADER_LENGTH, data, 0, dataLen);  //提取除实际的图传数据
				    parseFrameData(data, dataLen);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Feeds one byte to the header state machine in receiveBuffer.parseState: IDLE hunts for a
	 * prefix, HEADER collects bytes up to the length field, and BODY collects the two checksum
	 * bytes. A complete short header always sets active to 1 and keeps its checksum for checking
	 * the body. A long header sets active only if the 16-bit sum of its first 14 bytes equals
	 * bytes 14-15. After the checksum bytes the stage returns to IDLE, and the method returns 1
	 * exactly when active was set.
	 */
	private int parseHeaderByte(byte b) {
	    int result = 0;    	
	    switch (receiveBuffer.parseState.parseStage) {
	    case SYNC_STATE_IDLE:   // 匹配包头标志
	    	// Keeps the idle-stage window no longer than the long prefix.
	    	if (receiveBuffer.parseState.headerPos >= LONG_PREFIX.length) {
	    		receiveBuffer.parseState.headerPos = 0;
	    	}
	    	receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos++] = b;
			// On a mismatch, the oldest byte is dropped and the rest shift left, repeatedly until
			// what remains matches a prefix again, so a prefix can
			// still be found after stray bytes. 0xff starts both prefixes, and the second byte
			// decides which: 0x5a gives short, 0xa5 continues the long prefix.
			while (!matchesPrefix(receiveBuffer.parseState.headerBuffer, LONG_PREFIX, receiveBuffer.parseState.headerPos)
				  && (receiveBuffer.parseState.headerPos > SHORT_PREFIX.length || !matchesPrefix(receiveBuffer.parseState.headerBuffer, SHORT_PREFIX, receiveBuffer.parseState.headerPos))) {
				for (int i= 1; i < receiveBuffer.parseState.headerPos; i++) {
					receiveBuffer.parseState.headerBuffer[i - 1] = receiveBuffer.parseState.headerBuffer[i]; // 包头的第二个字节赋值给第一个字符
				}

				receiveBuffer.parseState.headerPos--;//假装是删除当前字符，实际是复制上去而已
			}
			
			if (receiveBuffer.parseState.headerPos == LONG_PREFIX.length && matchesPrefix(receiveBuffer.parseState.headerBuffer, LONG_PREFIX, receiveBuffer.parseState.headerPos)) {
				receiveBuffer.parseState.parseStage = SYNC_STATE_HEADER; // 长包头标志已匹配
				receiveBuffer.parseState.flagC = 0;
				receiveBuffer.parseState.packetType = 1;
			} else if (receiveBuffer.parseState.headerPos == SHORT_PREFIX.length && matchesPrefix(receiveBuffer.parseState.headerBuffer, SHORT_PREFIX, receiveBuffer.parseState.headerPos)) {
				receiveBuffer.parseState.parseStage = SYNC_STATE_HEADER; // 短包头标志已匹配
				receiveBuffer.parseState.flagC = 0;
				receiveBuffer.parseState.packetType = 0;
			} 
	    	break;
	    case SYNC_STATE_HEADER:  // 需要查找剩下的包头
	    	receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos++] = b;
	        switch (receiveBuffer.parseState.packetType) {
	        case 0:
	        	// Example: ff 5a 82 00 01 00 00 00 gives a bodyLength of 0. A length over 600, or
	        	// byte 5 or byte 4 above 1, drops the header and restarts the hunt.
	        	if (receiveBuffer.parseState.headerPos == SHORT_HEADER_LENGTH) {
	        		receiveBuffer.parseState.parseStage = SYNC_STATE_BODY;
		        	receiveBuffer.parseState.bodyLength = ((receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 1] & 0xff) << 8) + 
		        						(receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 2] & 0xff);
		        	int imgType = receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 3] & 0xff;
		        	int frameType = receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 4] & 0xff;
		        	if (receiveBuffer.parseState.bodyLength > 600 || imgType > 1 || frameType > 1) {
		        		receiveBuffer.parseState.parseStage = SYNC_STATE_IDLE; // 包头无效，重新匹配
		        		receiveBuffer.parseState.headerPos = 0;
		        	}
	        	}
	        	break;
	        case 1:
	        	// For a long header, the length comes from bytes 12-13; bytes 4-11 only count
	        	// toward the header checksum.
	        	if (receiveBuffer.parseState.headerPos == EXT_HEADER_LENGTH) {
		        	receiveBuffer.parseState.parseStage = SYNC_STATE_BODY;
		        	receiveBuffer.parseState.bodyLength = ((receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 1] & 0xff) << 8) + 
							(receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 2] & 0xff);
	        	}
	        	break;
	        }
	        
			break;
		case SYNC_STATE_BODY:  // 读取包头末尾的校验和
			receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos++] = b;
			
			switch (receiveBuffer.parseState.packetType) {
			case 0:
				if (receiveBuffer.parseState.headerPos == BASIC_HEADER_LENGTH) {
		        	receiveBuffer.parseState.expectedChecksum = ((receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 1] & 0xff) << 8) + (receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 2] & 0xff);
	        		receiveBuffer.parseState.active = 1;
	        		receiveBuffer.parseState.bodyPos = 0;
	        		result = 1;
		        	receiveBuffer.parseState.parseStage = SYNC_STATE_IDLE;
	        		receiveBuffer.parseState.headerPos = 0;
		        }
				break;
			case 1:
				if (receiveBuffer.parseState.headerPos == LONG_HEADER_LENGTH) {
	        		receiveBuffer.parseState.expectedChecksum = ((receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 1] & 0xff) << 8) + (receiveBuffer.parseState.headerBuffer[receiveBuffer.parseState.headerPos - 2] & 0xff);
		        	int checksum = 0;
		        	// headerBuffer.length - 2 is 14, so the sum covers the prefix and every byte
		        	// before the checksum.
		        	for (int i = 0; i < receiveBuffer.parseState.headerBuffer.length - 2; i++) {
		        		checksum += (receiveBuffer.parseState.headerBuffer[i] & 0xff);
		        		checksum &= 0xffff;
		        	}
		        	if (checksum == receiveBuffer.parseState.expectedChecksum) {
		        		receiveBuffer.parseState.active = 1;
		        		receiveBuffer.parseState.bodyPos = 0;
		        		result = 1;
		        	}

		        	receiveBuffer.parseState.parseStage = SYNC_STATE_IDLE;
	        		receiveBuffer.parseState.headerPos = 0;
				}
				break;
			}
			
			break;
		case SYNC_STATE_CHECK:
		default:
			// An unrecognised stage drops any partial header and restarts the hunt.
			receiveBuffer.parseState.parseStage = SYNC_STATE_IDLE;
			receiveBuffer.parseState.headerPos = 0;
			break;
		}
	    
	    return result;
	}
	
	/**
	 * Keeps at most one live parse thread.
	 */
	private void startParseThread(){
		if (parseThread != null && parseThread.isAlive()) {
			return;
		}
    	parseThread = new Thread(parseLoop);
    	parseThread.start();
	}

    /**
     * Consumes len bytes. While parseState.active is 0, each byte goes to parseHeaderByte; once a
     * header is accepted, the following bytes fill decodedBuffer until bodyLength is reached. A
     * short body is checked against the header's 16-bit sum and dispatched together with its
     * header, and a long body is sent by UDP to localhost port 7078. Parser state carries across
     * calls, so one packet may span several 2048-byte blocks.
     */
    private void handleDataPacket(byte[] packet, int len) {
    	int readDataLen = 0;
		
		while (len > 0) {
            byte b = packet[readDataLen++];
            len--;

            if (receiveBuffer.parseState.active == 1) { // 头部已经找到了			            	
        		if (receiveBuffer.parseState.bodyLength == 0) {
        			// A body-less short packet is dispatched only when its checksum field is zero.
        			// The byte just taken is not part of any body, so it goes back to the header
        			// parser.
        			if (receiveBuffer.parseState.packetType == 0 && receiveBuffer.parseState.expectedChecksum == 0) {
        				dispatchCommand(Arrays.copyOf(receiveBuffer.parseState.headerBuffer, BASIC_HEADER_LENGTH), BASIC_HEADER_LENGTH);
        			}
        			receiveBuffer.parseState.bodyPos = 0;
        			receiveBuffer.parseState.flagB = 0;
        			receiveBuffer.parseState.active = 0;
        			parseHeaderByte(b);
        			continue;
        		}
        		// An over-16384 body length abandons the packet. The byte being examined is
        		// consumed here, not handed to the header parser.
        		if (receiveBuffer.parseState.bodyLength > MAX_FRAME_SIZE || receiveBuffer.parseState.bodyLength == 0){
        			receiveBuffer.parseState.bodyPos = 0;
        			receiveBuffer.parseState.flagB = 0;
        			receiveBuffer.parseState.active = 0;
        			continue;
        		}
            	
        		receiveBuffer.decodedBuffer[receiveBuffer.parseState.bodyPos++] = b;
            	
            	if (receiveBuffer.parseState.bodyPos != receiveBuffer.parseState.bodyLength) {
            		continue;
            	}
            	
            	switch (receiveBuffer.parseState.packetType) {
            	
            	case 0:
            		// Example: a body of 01 02 sums to 3, which must equal header bytes 8-9 read
            		// as 03 00.
            		int checkSum = 0;
		        	for (int j = 0; j < receiveBuffer.parseState.bodyLength; j++) {
		        		checkSum += (receiveBuffer.decodedBuffer[j] & 0xff);
		        		checkSum &= 0xffff;
		        	}
		        	if (checkSum == receiveBuffer.parseState.expectedChecksum) {
		        		byte[] data = new byte[receiveBuffer.parseState.bodyLength + BASIC_HEADER_LENGTH];
		        		System.arraycopy(receiveBuffer.parseState.headerBuffer, 0, data, 0, BASIC_HEADER_LENGTH);
		        		System.arraycopy(receiveBuffer.decodedBuffer, 0, data, BASIC_HEADER_LENGTH, receiveBuffer.parseState.bodyLength);; 
		        		dispatchCommand(data, data.length);
		        	}
						
            		break;
            	case 1:
            		if (sendChannel != null) {
            			try {
            				// Bodies over 4096 bytes go out as several datagrams, with the offsets
            				// advanced by what send returns. If each send reports its full size,
            				// 10000 bytes become 4096, 4096 and 1808.
            				int MAX_PACKET_SIZE = 4096;
            				if (receiveBuffer.parseState.bodyLength > MAX_PACKET_SIZE) {
            					int sentOffset = 0;
                				int toSendLength = receiveBuffer.parseState.bodyLength;
                				while (toSendLength > 0) {
                					int sent = 0;
            						if (toSendLength > MAX_PACKET_SIZE) {
            							sent = sendChannel.send(ByteBuffer.wrap(receiveBuffer.decodedBuffer, sentOffset, MAX_PACKET_SIZE), new InetSocketAddress(InetAddress.getLocalHost(), 7078));
                    					sentOffset += sent;
                    					toSendLength = toSendLength - sent;
            						} else {
            							sentOffset += sendChannel.send(ByteBuffer.wrap(receiveBuffer.decodedBuffer, sentOffset, toSendLength), new InetSocketAddress(InetAddress.getLocalHost(), 7078));
            							toSendLength = 0;
            						}
				    			}
            				} else {
            					sendChannel.send(ByteBuffer.wrap(receiveBuffer.decodedBuffer, 0, receiveBuffer.parseState.bodyLength), new InetSocketAddress(InetAddress.getLocalHost(), 7078));
            				}
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}  
                	}
	            	break;
	            }
            	 
            	receiveBuffer.parseState.bodyPos = 0;
	        	receiveBuffer.parseState.flagB = 0;
	        	receiveBuffer.parseState.active = 0;
                continue;
            }

            parseHeaderByte(b);
            continue;
        }
    }
    
    
    /**
     * Only 0x55 opens a frame; any other byte outside a frame is dropped.
     */
    private void handleFrameStart(byte b) {
		if (b == 0x55) { // 帧起始标志
			frameBuffer.frameBuffer[0] = b;
			frameBuffer.frameState.writeIndex = 1;
			frameBuffer.frameState.active = 1;
		}
    }
	
    /**
     * Extracts inner frames. A frame is 0x55, then a length byte n from 1 to 127, then n + 2 more
     * bytes (n + 4 in all), and its last byte must be 0xF0. Each valid frame goes by UDP to
     * localhost at GlobalVariable.UDP_SOCKET_PORT. Frame state persists between calls, so one
     * frame may span several bodies.
     */
    private void parseFrameData(byte[] data, int len) {
    	FrameState state = frameBuffer.frameState;
		int dataOffset = 0;
		
		while (len > 0) {
			byte b = data[dataOffset++];
			len--;
			if (state.active != 1) {
				handleFrameStart(b);
				continue;
			}
		
			if (state.writeIndex == 1) {
				// b is signed, so length bytes 0x80 to 0xFF count as non-positive. The frame is
				// then abandoned and this byte is scanned again as a possible start.
				if (b > 0) {
					// Example: a length byte of 3 gives a 7-byte frame, 55 03 followed by five
					// bytes ending in F0.
					state.expectedLength = b + 4;
				} else {
					state.active = 0;
					dataOffset--;
					len++;
					continue;
				}
			}
			
			frameBuffer.frameBuffer[state.writeIndex++] = b;
			if (state.writeIndex == state.expectedLength) {
				// Without the F0 end, the 0x55 was not a real start. The bytes after it are put
				// back in front of the unread input and scanned again, so a real frame inside them
				// is not lost.
				if (frameBuffer.frameBuffer[state.writeIndex - 1] != (byte)0xF0) {
						byte[] tempData = new byte[len + state.expectedLength - 1]; //这里-1, 是因为要去除一开始自己置的第一个Byte
						System.arraycopy(frameBuffer.frameBuffer, 1, tempData, 0, state.expectedLength - 1);	
						System.arraycopy(data, dataOffset, tempData, state.expectedLength - 1, len);
						data = tempData;
						dataOffset = 0;
						len += state.expectedLength - 1;
						state.writeIndex = 0;
						state.active = 0;
						continue;
				}
				
				byte[] destData = new byte[state.expectedLength];
				System.arraycopy(frameBuffer.frameBuffer, 0, destData, 0, state.expectedLength);
				int destLen = state.expectedLength;
				
				try {
					reportChannel.send(ByteBuffer.wrap(destData, 0, destLen), new InetSocketAddress(InetAddress.getLocalHost(), GlobalVariable.UDP_SOCKET_PORT));
				} catch (IOException e) {
					e.printStackTrace();
				}  
				
				state.writeIndex = 0;
				state.active = 0;
			}
		}
    }
	    
	/**
     * 抽象的包结构解析的状态数据
     */
    class ParseState {
    	/**
    	 * active is 1 while a body is being collected; parseHeaderByte sets it and
    	 * handleDataPacket reads and clears it.
    	 */
    	int active = 0;

    	int flagB = 0;
    	int flagC = 0;
    	
    	int headerPos = 0;
    	int parseStage = SYNC_STATE_IDLE;
    	byte[] headerBuffer = new byte[LONG_HEADER_LENGTH]; // 包头
    	int packetType = 0;				//短包头为0，长包头为1
    	int bodyLength = 0; // 包体的长度
    	int bodyPos = 0; // 包体当前的写入的长度
    	int expectedChecksum = 0;
    }
    
    /**
     * decodedBuffer holds one packet body at a time and is reused for the next packet.
     */
    class ReceiveBuffer {
    	ParseState parseState = new ParseState();
        byte[] decodedBuffer = new byte[MAX_FRAME_SIZE * 8];

        private boolean matchesPrefix(byte[] data, byte[] prefix, int len) {
        	int i = 0;
            for( i = 0; i < len; i++) {
                if(data[i] != prefix[i] ) {
                    break;
                }
            }
            if( i == len) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Returns true when the first len bytes of data equal those of prefix; a len of 0 gives true.
     * len must not exceed the length of either array.
     */
    private boolean matchesPrefix(byte[] data, byte[] prefix, int len) {
    	int i = 0;
        for( i = 0; i < len; i++) {
            if(data[i] != prefix[i] ) {
                break;
            }
        }
        if( i == len) {
            return true;
        }
        return false;
    }
    
    /**
     * Validates a complete short packet. It checks the prefix, that enough bytes follow for the
     * declared body, and that bytes 8-9 match the 16-bit sum of the body.
     */
    private boolean verifyChecksum(byte[] data, int length ) {
        if (length < BASIC_HEADER_LENGTH) {
            return false;
        }
    	if (data[0] != (byte) 0xff || data[1] != 0x5a) {
    		return false;
    	}
        
        int dataLen =  ((data[7] & 0xff) << 8) + (data[6] & 0xff);
        if (length < dataLen + BASIC_HEADER_LENGTH) {
        	return false;
        }
        int dataCheckSum 	   = 0;
        
        for( int i = 0; i < dataLen ; i++) {
            dataCheckSum += (data[i + BASIC_HEADER_LENGTH] & 0xff);
            dataCheckSum &= 0xffff;
        }

        if((byte)(dataCheckSum & 0xFF) == (byte)data[8]
                && (byte)((dataCheckSum >> 8) & 0xFF) == (byte)data[9] ) {
            return true;
        }
        return false;
    }
    
	private void startHeartbeat() {
		// Queues a body-less 0x85 packet every 100 ms, starting after 14 ms. While the engine is
		// closed the timer keeps firing but queues nothing, until closeAccessory cancels it.
		heartbeatTimer= new Timer();  
		TimerTask heartask = new TimerTask() { 	
        	public void run() {
        		byte[] buffer = buildPacket(0x85, (byte)1, (byte)0x00, null, 0);
        		try {
        			if (STATE_RUNNING == currentState) {
        				synchronized (SEND_LOCK) {
        					outgoingQueue.offer(buffer);
        				}
                	} 
        		} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}        	
        };
        
        heartbeatTimer.schedule(heartask, 14, 100);
	}
	
	private void startStatusTimer() {
		// Same pattern with command 0x82, once a second.
		statusTimer= new Timer();  
		TimerTask sendtask = new TimerTask() { 	
        	public void run() {
        		byte[] buffer = buildPacket(0x82, (byte)1, (byte)0x00, null, 0);
        		try {
        			if (STATE_RUNNING == currentState) {
        				synchronized (SEND_LOCK) {
        					outgoingQueue.offer(buffer);
        				}
                	}  
        		} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}        	
        };
        
        statusTimer.schedule(sendtask, 14, 1000);
	}

	/**
	 * Renders bytes as two-digit uppercase hex, each followed by a space; ff 5a gives "FF 5A ".
	 * len must not exceed data.length.
	 */
	static public String toHexString(byte[]data, int len) {
		String result = "";
		for (int i = 0;  i < len; i++) {
			String tmp = Integer.toHexString(data[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			result += tmp.toUpperCase() + " ";
		}
		return result;
	}

	/**
	 * Builds a short packet in the layout the parser reads; data must hold at least len bytes.
	 * Example: sendModeTwo's single byte 02 under command 0x6F gives FF 5A 6F 00 01 00 01 00 02 00
	 * 02. A null or empty body leaves both checksum bytes at zero.
	 */
	final byte[] buildPacket(int cmd, byte imgType, byte streamType, byte[] data, int len) {
		byte[] packet = new byte[BASIC_HEADER_LENGTH + len];
		packet[0] = (byte) 0xff;
		packet[1] = 0x5a;
		packet[2] = (byte) (cmd & 0xff);
		packet[3] = (byte) ((cmd >> 8) & 0xff);
		packet[4] = imgType;
		packet[5] = streamType;
		packet[6] = (byte) (len & 0xff);
		packet[7] = (byte) ((len >> 8) & 0xff);
		if (data == null || len == 0) {
			packet[8] = 0;
			packet[9] = 0;
			return packet;
		} 
		int checksum = 0;
		for (int i = 0; i < len; i++) {
			checksum += (data[i] & 0xff);
			packet[i + BASIC_HEADER_LENGTH] = data[i];
		}
		checksum = checksum & 0xffff;
		packet[8] = (byte) (checksum & 0xff);
		packet[9] = (byte) ((checksum >> 8) & 0xff);
		return packet;
	}
    
	private RingBuffer ringBuffer = new RingBuffer();
	/**
	 * fileSending is shared with FileSendStarter and FileSendTask. chunkSize 288 is a multiple of
	 * 16, so full chunks need no 16-byte padding.
	 */
	boolean fileSending = false;
	int chunkSize = 9 * 32;
	String testFilePath = Environment.getExternalStorageDirectory() + "/gdu/test.mp4";

	/**
	 * Must run on a thread with a Looper, because AccessoryHandler binds to it. The UDP channels
	 * are opened on a separate thread and may still be null just after construction;
	 * handleDataPacket skips forwarding while sendChannel is null.
	 */
	public UsbAccessoryEngine(Context context) {
    	this.context = context;
    	handler = new AccessoryHandler();
    	outgoingQueue = new LinkedBlockingQueue<byte[]>();
    	inputQueue = new LinkedBlockingQueue<byte[]>();
    	usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    	new Thread(new Runnable() {
			public void run() {
				try {
			    	sendChannel = DatagramChannel.open();
			    	sendChannel.configureBlocking(false);
			    	
			    	reportChannel = DatagramChannel.open();
			    	reportChannel.configureBlocking(false);
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}
    	}).start();
    };
    
    /**
     * 遥控器连接大地
     */
    public synchronized void connectAccessory() {
    	// Only the first listed accessory is used. Without permission, the receiver is registered
    	// once and a request is sent, and on grant the receiver calls back here. With permission,
    	// the heartbeat and status timers start if absent, and a new writeLoop thread starts
    	// unless one is alive.
    	if (accessory != null && currentState == STATE_RUNNING) {
    		return;
    	}
    	if (usbManager.getAccessoryList() == null) {
            	return;
        }
    	
    	UsbAccessory accessory = (usbManager.getAccessoryList())[0];
    	this.accessory = accessory;
    	if (accessory != null) {
    		if (!usbManager.hasPermission(accessory)) {
    			if (permissionRequested) {
    				return;
    			}
    			permissionRequested = true;
    			context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
    			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    			usbManager.requestPermission(accessory, pendingIntent);
    		} else {
    			if (connectThread != null) {
        			RonLog2File.getSingle().saveData("isAlive-->" + connectThread.isAlive() + "  state----->" + connectThread.getState());
        		}
    			
    			if (connectThread == null || !connectThread.isAlive()) {
    				RonLog2File.getSingle().saveData("开始连接=======:" + usbManager.getAccessoryList().length);
    				
    				if (heartbeatTimer == null) {
    					startHeartbeat();
    				}
    				
    				if (statusTimer == null) {
    					startStatusTimer();
    				}
    				
    				connectThread = new Thread(writeLoop);
    				connectThread.start(); 
    			}
    		} 
    	}
    }
    /**
     * 设置监听
     * @param listener
     */
	public void setListener(OnGDUUsbListener listener) {
		this.listener = listener;
	}
	
	 public void clearListener() {
		 listener = null;
	}

	/**
	 * Sends command 0x22 with one body byte: 0 for MODE_RUN and 1 for MODE_STOP; any other status
	 * returns -1. Like the senders below, it returns 0 even when the packet is dropped because the
	 * engine is not running.
	 */
	public int sendModeSwitch(int status) {
		byte[] data = new byte[8];
		Arrays.fill(data, (byte) 0X00);

		switch (status) {
		case MODE_RUN:
			data[0] = 0x00;
			break;
		case MODE_STOP:
			data[0] = 0x01;
			break;
		default:
			return -1;
		}

		byte[] buffer = buildPacket(0x22, (byte) 1, (byte) 0x00, data, 1);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/*
	 * 发送对频ID
	 */
	public int sendMatchId() {
		// matchID must hold at least 7 bytes. buildPacket runs outside the try, so a shorter array
		// throws to the caller.
		if (GlobalVariable.matchID == null) {
			return -1;
		}
		byte[] buffer = buildPacket(0x67, (byte) 1, (byte) 0x00, GlobalVariable.matchID, 7);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int sendHandshake() {
		byte[] buffer = buildPacket(0x00, (byte) 1, (byte) 0x00, null, 0);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int sendRequestInfo() {
		byte[] buffer = buildPacket(0x19, (byte) 1, (byte) 0x00, null, 0);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Command 0x6F carries one byte: 2 here, and 0 in sendModeZero.
	 */
	public int sendModeTwo() {
		byte[] buffer = new byte[1];
		buffer[0] = 0x02;
		byte[] data = buildPacket(0x6F, (byte) 1, (byte) 0x00, buffer, 1);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int sendModeZero() {
		byte[] buffer = new byte[1];
		buffer[0] = 0x00;
		byte[] data = buildPacket(0x6F, (byte) 1, (byte) 0x00, buffer, 1);
		try {
			if (STATE_RUNNING == currentState) {
				outgoingQueue.offer(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Writes the same header and body as buildPacket into an array two bytes longer; those final
	 * two bytes stay zero.
	 */
	private byte[] buildLongPacket(int cmd, byte imgType, byte streamType, byte[] data, int len) {
		byte[] packet = new byte[len + 12];
		packet[0] = (byte) 0xff;
		packet[1] = 0x5a;
		packet[2] = (byte) (cmd & 0xff);
		packet[3] = (byte) ((cmd >> 8) & 0xff);
		packet[4] = imgType;
		packet[5] = streamType;
		packet[6] = (byte) (len & 0xff);
		packet[7] = (byte) ((len >> 8) & 0xff);
		if (data != null && len != 0) {
			int checksum = 0;
			for (int i = 0; i < len; i++) {
				checksum += (data[i] & 0xff);
				packet[i + BASIC_HEADER_LENGTH] = data[i];
			}
			checksum = checksum & 0xffff;
			packet[8] = (byte) (checksum & 0xff);
			packet[9] = (byte) ((checksum >> 8) & 0xff);
		} else {
			packet[8] = 0;
			packet[9] = 0;
		}
		return packet;
	}
	
	/**
	 * Each call starts a new thread, and FileSendStarter's fileSending check turns away a second
	 * send while one is running.
	 */
	public void startFileSend() {
		new Thread(new FileSendStarter(this)).start();
	}
	
    /**
     * 发送数据，长度按4字节补齐
     */
    public void sendPayload(byte[] data, int length) {
    	// Example: a 5-byte payload makes a 15-byte packet, which one zero byte pads to 16.
    	byte[] buffer = buildPacket(0x84, (byte)1, (byte)0x00, data, length);
    	try {
    		if (STATE_RUNNING == currentState) {
    			synchronized (SEND_LOCK) {
    				if (buffer.length % 4 != 0) {
    					byte[] sendData = new byte[buffer.length + (4 - buffer.length % 4)];
    					Arrays.fill(sendData, (byte) 0X00);
    					System.arraycopy(buffer, 0, sendData, 0, buffer.length);
    					outgoingQueue.offer(sendData);
    				} else {
    					outgoingQueue.offer(buffer);
    				}
    				
    			}
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Writes a long-form 0x90 packet straight to the output stream on the caller's thread,
     * bypassing outgoingQueue and writeLoop. Returns false if there is no stream or the write
     * throws.
     */
    public boolean sendFileChunk(byte[] data, int length) {
    	byte[] buffer = buildLongPacket(0x90, (byte)1, (byte)0x00, data, length);
    	try {
    		if (outputStream != null) {
    			outputStream.write(buffer);
    			outputStream.flush();
    			return true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }

    /**
     * Byte FIFO between readLoop and parseLoop. readPos equals writePos both when the buffer is
     * empty and when it is full, so the empty and full flags tell the two apart.
     */
    class RingBuffer {
    	private int capacity = 400 * 1024;
    	private byte[] buffer = new byte[capacity];
    	private int readPos = 0;
    	private int writePos = 0;
    	private boolean empty = true;
    	private boolean full = false;
    	
    	public RingBuffer() {
    		
    	}
    	
    	/**
    	 * Copies min(size, available) bytes, wrapping at capacity. Example: with capacity 409600,
    	 * readPos 409000 and writePos 1400 the buffer holds 2000 bytes. A read with size 2048
    	 * copies 600 bytes and then 1400, leaves readPos at 1400 and marks the buffer empty.
    	 */
    	public int read(byte[] result, int size) {
    		synchronized (BUFFER_LOCK) {
    			int bufferSize = available();
    	    	if (size < 1 || empty) {
    	    		return 0;
    	    	}
    	    	
    	    	if (bufferSize > size) {
    	    		empty = false;
    	    		bufferSize = size;
    	    	} else {
    	    		empty = true;
    	    	}
    	    	
    	    	if (full) {
    	    		full = false;
    	    	}
    	    	
    	    	// Read all available
    	    	if (writePos > (readPos)) {
    	    	    // Read direct
    	    	    System.arraycopy(buffer, readPos, result, 0, bufferSize );
    	    	    readPos += bufferSize;
    	    	} else {
    	    	    if (bufferSize > (capacity - readPos)) {
    	    	        System.arraycopy(buffer, readPos, result, 0, capacity- readPos);
    	    	        System.arraycopy(buffer, 0, result, capacity - readPos, bufferSize - (capacity - readPos) );
    	    	    } else {
    	    	        System.arraycopy(buffer, readPos, result, 0, bufferSize );
    	    	    }
    	    	    // Position
    	    	    readPos = readPos + bufferSize >= capacity ? readPos + bufferSize - capacity : readPos + bufferSize;
    	    	}
    	    	return bufferSize;
    		}
    	}
    	
    	/**
    	 * Stores at most the free space and returns how many bytes it took; once full, every write
    	 * returns 0 until a read. Example: readPos 5000 and writePos 409000 leave 5600 bytes free.
    	 * A 2000-byte write is then taken in full, 600 bytes at the end and 1400 at the start, and
    	 * writePos becomes 1400.
    	 */
    	public int write(byte[] data, int size) {
    		synchronized (BUFFER_LOCK) {
    			int bufferSize = available();
    	    	if (size < 1 || full) {     			
    	    		full = true;
    	    		return 0;
    	    	}
    			
    	    	if (capacity - bufferSize > size) {
    	    		full = false;
    	    	} else {
    	    		size = capacity - bufferSize;
    	    		full = true;
    	    	}
    	    	
    	    	if (empty) {
    	    		empty = false;
    	    	}
    	    	
    	    	if (writePos >= readPos) {
    	    	    if (capacity - writePos < size) {
    	    	        System.arraycopy(data, 0, buffer, writePos, capacity - writePos);
    	    	        System.arraycopy(data, capacity - writePos, buffer, 0, size -  (capacity - writePos) );
    	    	    } else {
    	    	        System.arraycopy(data, 0, buffer, writePos, size );
    	    	    }
    	    	    writePos = writePos + size >= capacity ? writePos + size - capacity : writePos + size == capacity ? 0 : writePos + size;
    	    	} else {
    	    	    // Here the free space lies between writePos and readPos, and size has already
    	    	    // been capped to it, so no wrap is needed.
    	    	    System.arraycopy(data, 0, buffer, writePos, size );
    	    	    writePos = writePos + size >= capacity ? writePos + size - capacity : writePos + size;
    	    	}
    	    	return size;
    		}
    	    
    	}
    	
    	/**
    	 * Counts the bytes currently held, using the flags for the empty and full cases. read and
    	 * write call it under BUFFER_LOCK, while parseLoop calls it directly.
    	 */
    	public int available() {
    		if (empty) {
    	    	return 0;
    	    }
    		if (full) {
    			return capacity;
    		}
    		
    	    if (writePos >= readPos) {
    	    	return writePos - readPos;
    	    } else {
    	    	return capacity - (readPos - writePos);
    	    }
    	}
    	
    	
    }
    
    /**
     * Tracks the current inner frame. active is 1 after a 0x55, writeIndex counts the bytes stored
     * in frameBuffer, and expectedLength is set from the length byte.
     */
    class FrameState {
        int active = 0;
        int counter = 0;
        int counter2 = 0;
        int expectedLength = 0;
        int writeIndex = 0;
    }
    class FrameBuffer {
    	FrameState frameState = new FrameState();
        /**
         * 1024 bytes covers the largest possible frame, 131 bytes from a length byte of 127.
         */
        byte[] frameBuffer = new byte[1024];
    }

}
