package com.evralix.sdk.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.telemetry.config.ConfigFrame;

import com.evralix.common.GlobalVariable;
import com.evralix.config.GlobalConfig;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.gdudecoder.DecoderPkgBean;
import com.evralix.gdusocketmodel.GlobalVariableTest;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Owns one MediaCodec video decoder that renders to a Surface. queueFrame fills a queue capped at
 * 50 packets, and a background thread running decodeLoop drains it. decoderHadInit gates feeding:
 * it is cleared before any reconfigure or restart and set again only after configure() and start()
 * succeed.
 */
public class GduDecoder {

    private String tag = "RonDecoder";
    private boolean decoding = false;
    public boolean stopped = false;
    private boolean initializing = false;
    private boolean decoderHadInit = false;
    private boolean h265 = false;
    public boolean paused = false;
    private boolean released = false;// 记录是否已经被释放
    private Handler handler;

    private boolean surfaceReady = false;// 标记Surface是否准备好
    private boolean paramChanged = false;// 标记参数是否改变
    private DecoderListener listener;
    private Surface surface;
    private MediaCodec codec = null;
    private MediaCodec.BufferInfo bufferInfo;
    private byte[] sps;
    private byte[] pps;
    private byte[] vps;
    private byte[] spsConfig;
    private byte[] ppsConfig;
    private byte[] vpsConfig;
    private int videoWidth;
    private int videoHeight;
    private int configWidth;
    private int configHeight;
    private boolean gotKeyFrame;
    private Thread decodeThread;
    private int frameIndex = 0;
    private int outputIndex;
    private int inputIndex;
    private boolean outputPending;// 为true时输出帧直接释放，不渲染
    private int renderedCount = 0;
    private long lastRenderTime;
    private long frameBudget = 32;// 初始化为一个合理的值
    private long timeBase = 0;// 初始化为0
    private int byteCount;
    private long lastRateTime;
    private final int scaleFactor = 1;// 初始化为1
    private final int frameRate = 30;// 初始化为30
    private byte cameraCompId;
    private ExpGolombDecoder expGolombDecoder = new ExpGolombDecoder();
    private HevcSpsParser hevcParser = new HevcSpsParser();
    private BlockingQueue<DecoderPkgBean> packetQueue;
    private boolean started;
    private int reserved;
    private long lastPollTime = 0;// 初始化为0
    private long outputErrorNum = 0;
    private long inputErrorNum = 0;
    private int inputErrorCount;
    private int droppedFrames = 0;
    private int decodedFrames = 0;
    private long statsTime;
    private long statsValue;
    private int idleCount = 0;
    private int stallCount = 0;
    private int restartCount = 0;
    private int queueDropCount = 0;
    private int resetCount = 0;
    private int pendingIndex;
    private long firstEmptyTime = 0;
    int emptyPollCount;
    long lastFrameTime;

    public GduDecoder() {
        this.packetQueue = new LinkedBlockingQueue<>(50);
        this.bufferInfo = new MediaCodec.BufferInfo();
        initHandler();
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public interface DecoderListener {

        void onPacket(DecoderPkgBean pkg);

        void onRawData(byte[] data, int length);

        void onParamSets(List<byte[]> csd, byte trackId);

        void onParamSetsChanged(List<byte[]> csd, byte trackId);
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so that thread must have one. The delayed restart and reconfigure runnables, and what ==
        // 1 messages, run there rather than on the decode thread.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    GduDecoder.this.resetIfConfigChanged();
                }
            }
        };
    }

    private Runnable decodeLoop = new Runnable() {
        @Override
        public void run() {
            try {
                // There are three outcomes per pass. With no codec, clear stopped and sleep. With
                // stopped set, release and re-check at once. When initialized and not paused,
                // decode without sleeping. Every other state sleeps 100 ms.
                while (decoding) {
                    if (codec == null) {// 解码器如果还没有创建
                        // A stop requested while no codec exists is dropped, so the next codec
                        // created is not released straight away.
                        stopped = false;// 停止状态设置为false
                    } else if (stopped) {// 如果停止状态设置为true
                        releaseCodec();// 释放解码器
                        continue;
                    } else if (decoderHadInit && !paused) {// 如果解码器已经初始化且没有暂停
                        try {
                            decodeStep();// 执行解码步骤
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    Thread.sleep(100);// 否则等待100ms
                }
            } catch (InterruptedException e) {
            }
            // Reached when decoding turns false or the thread is interrupted. The codec is
            // released on the decode thread either way.
            releaseCodec(); // 释放解码器
        }
    };

    @TargetApi(21)
    private void decodeStep() throws InterruptedException, IllegalStateException {
        DecoderPkgBean pkg = pollPacket(); // 获取解码包
        // With no packet, output is still drained so frames already inside the codec get rendered.
        // After 3000 ms of continuous empty polls, a single pass skips the drain and the window
        // restarts.
        if (pkg == null) {
            // 获取当前时间戳
            long currentTime = System.currentTimeMillis();
            // 如果是第一次发现空包，记录时间戳
            if (firstEmptyTime == 0)
                firstEmptyTime = currentTime;
            // 如果当前时间超过第一次发现空包的时间戳3000毫秒
            if (currentTime - firstEmptyTime > 3000) {
                // 更新firstEmptyTime为当前时间戳
                firstEmptyTime = currentTime;
                return; // 本次不再取输出
            }
        } else {
            // 重置firstEmptyTime为0，表示不是空包
            firstEmptyTime = 0;
            // Runs on every packet so that configWidth/configHeight follow the current resolution
            // and gimbal. A codec rebuilt from queueInput's catch uses these values.
            updateConfigSize(); // 更新配置大小
            if (this.listener != null) {
                this.listener.onPacket(pkg); // 回调解码包给监听器
            }
            // When the packet could not be queued, output is not drained on this pass.
            if (!queueInput(pkg)) // 将解码包放入输入队列
                return;
        }
        if (dequeueOutput(pkg)) // 从解码器取出输出缓冲区
            renderFrame(); // 渲染帧
    }

    private DecoderPkgBean pollPacket() {
        // 判断解码队列是否为空，如果为空则直接返回null
        if (this.packetQueue == null)
            return null;
        DecoderPkgBean pkg = null;
        // The poll is non-blocking (0 ms), so an empty queue returns at once and decodeStep paces
        // itself.
        try {
            // 从解码队列中获取一个数据包
            pkg = this.packetQueue.poll(0L, TimeUnit.MILLISECONDS);
            // 更新拉取数据包的计数
            int number = ++GlobalVariable.sDecoderPullNum % 300;
            // 没有数据包或者解码器不存在时直接返回null
            if (pkg == null || this.codec == null) {
                // 更新拉取不到数据包的计数器
                this.emptyPollCount++;
                // A packet polled while no codec exists is consumed and lost, not put back.
                return null;
            }
            // 如果数据包为空或者数据包的长度为0，则直接返回null
            if (pkg.data == null || pkg.data.length == 0)
                return null;
            // 如果开启了调试模式，则更新统计数据
            if (GlobalConfig.DEBUG) {
                GlobalVariableTest.isRestartStream = false;
                this.byteCount += pkg.position;
                // 更新接收数据长度
                if (System.currentTimeMillis() - this.lastRateTime > 450L) {
                    // Receive rate in KiB/s over a window of at least 450 ms. For example, 460,800
                    // bytes in 450 ms gives 460800*1000/1024/450 = 1000.
                    GlobalVariableTest.receiverDataLength = this.byteCount * 1000 / 1024 / (int)(System.currentTimeMillis() - this.lastRateTime);
                    this.byteCount = 0;
                    this.lastRateTime = System.currentTimeMillis();
                }
            }
            // 如果gotKeyFrame为false，则表示还没有收到关键帧
            if (!this.gotKeyFrame) {
                // 如果数据包是I帧，则表示收到了关键帧
                if (pkg.isI) {
                    this.gotKeyFrame = true;
                } else {
                    return null;
                }
            }
        } catch (InterruptedException e) {
            pkg = null;
        }
        if (pkg == null)
            return null;
        return pkg;
    }

    private boolean queueInput(DecoderPkgBean pkg) {
        try {
            // 获取输入缓冲区索引
            this.inputIndex = this.codec.dequeueInputBuffer(0L);
        } catch (Exception e) {
            // A throwing dequeueInputBuffer is treated as a dead codec. Feeding stops and queued
            // packets are dropped, because they could not be decoded without a fresh key frame.
            this.decoderHadInit = false;

            if (this.packetQueue != null) {
                this.packetQueue.clear();
            }


            try {
                // This blocks the decode thread for 2 s before rebuilding. If it is interrupted,
                // no restart happens and decoderHadInit stays false.
                Thread.sleep(2000);
            } catch (InterruptedException fe) {
                return false;
            }


            RonLog.LogE("test decoder reInit  222 " + e.toString());
            // The rebuild uses the most recently received parameter sets and the size from
            // updateConfigSize, not the sets the failed codec was built with.
            restartDecoder(configWidth, configHeight, vpsConfig, spsConfig, ppsConfig, surface);
            return false;
        }

        // 获取用于计算时间戳的帧率
        int frameRate = getTargetFps();

        // 如果获取到了有效的输入缓冲区索引，将数据填充到其中
        if ( inputIndex >= 0) {
            // The local frameRate shadows the constant field. Timestamps are in microseconds and
            // frameIndex is never reset. At 25 fps the step is 40,000 µs, so frame 100 gets
            // 4,000,000. At 26 fps integer division gives 38,461.
            long timestamp = (long) (frameIndex++) * (1000000 / frameRate); // 假设帧率为frameRate帧/秒

            final ByteBuffer inputBuffer = codec.getInputBuffer( inputIndex);
            inputBuffer.clear();
            // position is the number of valid bytes. queueFrame sets it equal to the data length.
            inputBuffer.put(pkg.data, 0, pkg.position);
            codec.queueInputBuffer( inputIndex, 0, pkg.position, timestamp, 0);
            inputErrorCount = 0;
            return true;
        }


        // With no free input buffer, the packet already polled is dropped and not retried.
        inputErrorNum++;
        Log.d("toInputBuffer", "test decoder indIndex InIndexErrorNum:===========" + inputErrorNum);
        inputErrorCount++;
        // After 100 consecutive misses with no successful queue in between, the codec is
        // reconfigured in place after 100 ms on the handler thread.
        if (inputErrorCount == 100) {
            inputErrorCount = 0;
            decoderHadInit = false;

            RonLog.LogD("test decodeData 22222aaaa mDecoderDeadTime " + inputErrorCount);
            changeDecoderConfigDelayed(configWidth, configHeight, vpsConfig, spsConfig, ppsConfig);
        }
        return false;
    }

    /**
     * The rate used for both input timestamps and render pacing. It defaults to 30. Playback type
     * 0 and the four-light gimbal use 25. The two listed gimbals use 26 unless sCameraLightType is
     * 2.
     */
    private int getTargetFps() {
        int mFpsH264 = 30;
        int fps = 30;
        if (GlobalVariable.isInPlayBack) {
            if (GlobalVariable.playBackType == 0) {
                fps = 25;
            } else {
                fps = mFpsH264;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K || GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            if (GlobalVariable.sCameraLightType != 2) {
                fps = 26;
            } else {
                fps = mFpsH264;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            fps = 25;
        }
        return fps;
    }

    private boolean dequeueOutput(DecoderPkgBean pkg) {
        try {
            // The timeout is zero, so this never blocks. Negative results, including the INFO_
            // codes, return false, and renderFrame is skipped.
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        } catch (Exception e) {
            RonLog.LogE("test dequeueOutputBuffer " + e.getMessage());
            return false;
        }
        if (outputIndex >= 0) {
            outputPending = false;
            int decodeNum = ++GlobalVariable.sDecoderNum % 300;
            return true;
        } else {
            if (pkg == null) {
                try {
                    // With no input this pass and no output either, a 1 ms sleep keeps the loop
                    // from spinning at full speed.
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        }
    }

    private void renderFrame() {
        if (outputIndex > -1) {
            GlobalVariable.isPreviewing = true;
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    break;
                default: {
                    if (outputPending) {
                        codec.releaseOutputBuffer(outputIndex, false);
                    } else {
                        try {
                            int packetQueueSize = packetQueue.size();
                            long currentTime = System.currentTimeMillis();
                            long timeSinceLastFrame = currentTime - lastRenderTime;


                            // This paces releases to the target rate. At 25 fps the frame is 40
                            // ms; if 15 ms have passed, the wait is 25 ms. With more than 10
                            // queued packets it shrinks to 17 ms, with 2 or fewer it stays 25 ms,
                            // otherwise it is 24 ms. The first frame never waits.
                            long frameDuration = 1000 / getTargetFps();
                            long timeToWait = frameDuration - timeSinceLastFrame;

                            // 如果是第一帧，则无需等待
                            if (lastRenderTime != 0 && timeToWait > 0) {
                                if (packetQueueSize > 10 && timeToWait > 8) {
                                    // 如果队列中有过多的帧待处理,加快渲染速度
                                    timeToWait -= 8; // 减少等待时间
                                    Thread.sleep(timeToWait); // 等待直到需要渲染下一帧
                                } else if (packetQueueSize <= 2) {
                                    // 如果队列中帧数较少，减慢渲染速度
                                    Thread.sleep(timeToWait); // 正常等待
                                } else {
                                    timeToWait -= 1;
                                    Thread.sleep(timeToWait); // 正常等待
                                }
                            }
                            lastRenderTime = System.currentTimeMillis(); // 更新上次渲染时间
                            // This passes a timestamp, so the frame is rendered to the Surface
                            // rather than discarded.
                            codec.releaseOutputBuffer(outputIndex, bufferInfo.presentationTimeUs);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        } catch (IllegalStateException e) {
                            // If the codec was reset during the sleep, the buffer is not released
                            // here and the frame still counts as rendered.
                            e.printStackTrace();
                        }
                    }
                    outputPending = false;
                    renderedCount++;
                    break;
                }
            }
        }
    }

    private void releaseCodec() {
        if (this.codec == null) {
            return;
        }

        int count = 0;
        // Up to three stop/release attempts, 100 ms apart. stop() is allowed to fail because a
        // codec that was never started or was already stopped throws IllegalStateException.
        while (count < 3) {
            try {
                this.codec.stop();// 停止
            } catch (IllegalStateException e) {

            }

            try {
                this.codec.release();// 释放
                released = true;
                RonLog.LogE("test decoder onDestroyDecoder 1 mMediaCodecDecoder = null");
                this.codec = null;// 置空
                // Clearing stopped stops decodeLoop from calling this again on its next pass.
                this.stopped = false;
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                //重试
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                count++;
            }
        }

        if (codec != null) {
            // This final attempt is not caught, so a fourth failure propagates to the caller.
            this.codec.release();
        }

        RonLog.LogE("test decoder onDestroyDecoder 2 mMediaCodecDecoder = null");
        this.codec = null;
    }

    private byte[] concatBytes(byte[] bytes1, byte[] bytes2, byte[] bytes3) {
        // All three arrays must be non-null. They are joined in argument order.
        byte[] result = new byte[bytes1.length + bytes2.length + bytes3.length];

        System.arraycopy(bytes1, 0, result, 0, bytes1.length);
        System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
        System.arraycopy(bytes3, 0, result, bytes1.length + bytes2.length, bytes3.length);

        return result;
    }

    /**
     * 手动初始化解码器
     */
    public void initDecoder(int widthParam, int heightParam, byte[] vps, byte[] sps, byte[] pps, Surface surfaceParam) {

        RonLog.LogE("test decoder init vps");

        //重置异常情况
        outputErrorNum = 0;
        // The counters are reset even when an existing codec makes this call a no-op.
        inputErrorNum = 0;

        //判断解码器是否已实例化
        if (this.codec != null) {
            RonLog.LogE("test decoder not null");
            return;
        }
        //将状态机设置为正在初始化
        this.initializing = true;

        this.vps = vps;
        this.sps = sps;
        this.pps = pps;

        videoHeight = heightParam;
        videoWidth = widthParam;
        surface = surfaceParam;

        h265 = false;
        // The stream is HEVC when a pps is supplied or when sCodingFormat is 1; otherwise it is
        // AVC.
        if (pps != null) {
            h265 = true;
        }

        if (!h265 && GlobalVariable.sCodingFormat == 1) {
            h265 = true;
        }

        // 标记Surface已准备好
        this.surfaceReady = true;
        //使用开关判断是h264还是h265

        RonLog.LogD("test decoder init vps isH265 " + h265 + " isInitSurface " + this.surfaceReady);

        createDecoder(h265, widthParam, heightParam, vps, sps, pps, surfaceParam);

    }

    public void reInitDecoderDelayed(int widthParam, int heightParam, byte[] vps, byte[] sps, byte[] pps) {
        RonLog.LogE("test decoder reInitDecoder DecoderHadInit " + this.decoderHadInit);
        // This does nothing before the first successful initialization.
        if (!this.decoderHadInit) { //判断解码器是否已经初始化过
            return;
        }

        if (this.packetQueue != null) {
            this.decoderHadInit = false;
            this.packetQueue.clear();
        }


        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RonLog.LogE("test decoder reInit  111");
                // This runs on the handler thread and reuses the Surface stored by initDecoder or
                // prepareSurface.
                restartDecoder(widthParam, heightParam, vps, sps, pps, surface);
            }
        }, 100);

    }

    public void restartDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps, Surface surface) {

        RonLog.LogE("test d reInit reInit vps");

        // Errors from stop or release are only logged. The old instance is dropped either way and
        // a new one is created.
        if (this.codec != null) {// 解码器已经初始化
            try {
                codec.stop();// 停止
            } catch (Exception e) {
                RonLog.LogE("test decoder reInit " + e.getMessage());
            }
            try {
                released = true;
                codec.release();// 释放
            } catch (Exception e) {
                RonLog.LogE("test decoder reInit " + e.getMessage());
            }
            RonLog.LogE("test decoder reInit mMediaCodecDecoder = null");
            this.codec = null;// 置空
        }


        this.vps = vps;
        this.sps = sps;
        this.pps = pps;

        h265 = false;
        if (pps != null) {
            h265 = true;
        }

        if (!h265 && GlobalVariable.sCodingFormat == 1) {
            h265 = true;
        }

        RonLog.LogD("test decoder reInit 333 isH265 " + h265 + " vps " + pps + " sCodingFormat " + GlobalVariable.sCodingFormat);

        createDecoder(h265, width, height, vps, sps, pps, surface);
    }

    /**
     * This always returns true; the outcome of the delayed reconfigure is not reported. Feeding
     * stops and the queue is cleared first, so nothing is queued into the codec while it is
     * reconfigured.
     */
    public boolean changeDecoderConfigDelayed(int width, int height, byte[] vps, byte[] sps, byte[] pps) {
        RonLog.LogE("test decode changeDecoderConfig");
        if (this.packetQueue != null) {
            this.decoderHadInit = false;
            this.packetQueue.clear();
        }

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeDecoderConfig(width, height, vps, sps, pps);
            }
        }, 100);
        return true;
    }

    /**
     * This reconfigures the existing instance: stop, configure, start. On any failure it returns
     * false and decoderHadInit stays false, so decodeLoop only sleeps until another reconfigure or
     * restart succeeds.
     */
    public boolean changeDecoderConfig(int widthParam, int heightParam, byte[] vps, byte[] sps, byte[] pps) throws MediaCodec.CryptoException, IllegalStateException, IllegalArgumentException {
        RonLog.LogE("test decodeData changeDecoderConfig " + widthParam + " " + heightParam);
        // A zero dimension falls back to 1920x1080 when sResolutionRate is 1, else 1280x720.
        if (heightParam == 0 || widthParam == 0) {
            if (GlobalVariable.sResolutionRate == 1) {
                widthParam = 1920;
                heightParam = 1080;
            } else {
                widthParam = 1280;
                heightParam = 720;
            }
        }

        if (heightParam == 1088) {
            heightParam = 1080;
        }

        if (this.codec == null) {
            RonLog.LogE("test decoder changeDecoderConfig is null");
            return false;
        }

        try {
            // stop() is skipped once the codec has been released. In that case configure then
            // throws and the method returns false.
            if (!this.released) {
                this.codec.stop();
            }

            // AVC is chosen only when there is no pps and sCodingFormat is not 1. HEVC cannot be
            // configured without a pps.
            if (pps == null && GlobalVariable.sCodingFormat != 1) {
                this.h265 = false;
                this.ppsConfig = null;
                this.pps = null;
            } else {
                this.h265 = true;
            }


            if (this.h265 && pps == null) {
                return false;
            }

            MediaFormat mediaFormat = buildMediaFormat(this.h265, vps, sps, pps, widthParam, heightParam);
            if (mediaFormat == null) {
                return false;
            }

            // Parameter sets are recorded only after a format could be built from them.
            this.vps = vps;
            this.sps = sps;
            this.pps = pps;


            this.codec.configure(mediaFormat, this.surface, null, 0);
            this.codec.start();
            this.decoderHadInit = true;
            this.released = false;

            return true;
        } catch (Exception e) {
            RonLog.LogE("test changeMediaCodecConfig Exception " + e.toString());
            return false;
        }

    }

    /**
     * 创建解码器，最终目的是给codec赋值
     */
    private void createDecoder(boolean isH265, int widthParam, int heightParam, byte[] vps, byte[] sps, byte[] pps, Surface streamSurface) {

        RonLog.LogD("test decoder createDecoder isH265 " + isH265);
        // An HEVC format needs a pps. Without one, no codec is created and codec stays null, so
        // decodeLoop keeps waiting.
        if (isH265) {
            if (pps == null) {
                return;
            }
        }

        MediaFormat mediaFormat = buildMediaFormat(isH265, vps, sps, pps, widthParam, heightParam);


        if (mediaFormat == null) {
            return;
        }
        try {
            stopped = false;// 停止状态设置为false
            if (isH265) {// 如果是H265解码器
                codec = MediaCodec.createDecoderByType("video/hevc");// 创建H265解码器
            } else {
                codec = MediaCodec.createDecoderByType("video/avc");// 创建H264解码器
            }
            codec.configure(mediaFormat, streamSurface, null, 0);// 配置解码器
            codec.start();// 启动解码器
            this.decoderHadInit = true;// 解码器已经初始化
            this.released = false;// 解码器没有被释放
            GlobalVariableTest.isInitDecoder = true;// 解码器已经初始化
            // The pod id is set to -1 whenever creation fails. Otherwise it records which gimbal
            // component the running codec decodes.
            GlobalVariable.sCurrentDecoderPodId = GlobalVariable.mGimbalCompId;// 记录当前解码器的podId
            RonLog.LogD("test decoder createDecoder isInitDecoder " + this.initializing);
        } catch (IOException e) {
            e.printStackTrace();
            GlobalVariableTest.isInitDecoder = false;// 解码器未初始化
            GlobalVariable.sCurrentDecoderPodId = -1;// 置空
        } catch (IllegalStateException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            GlobalVariableTest.isInitDecoder = false;// 解码器未初始化
            GlobalVariable.sCurrentDecoderPodId = -1;// 置空
        } catch (NullPointerException e) {
            GlobalVariableTest.isInitDecoder = false;// 解码器未初始化
            GlobalVariable.sCurrentDecoderPodId = -1;// 置空
        }
    }

    /**
     * This compares the latest received sps/vps with those applied to the codec; pps is not
     * compared. Any null counts as different, so a reconfigure check proceeds.
     */
    private boolean isSameSpsPps() {
        Log.d(" resetMediaCodec", "isSameSpsPps " + spsConfig + "," + vpsConfig + "," + sps + "," + vps);
        if (spsConfig == null || vpsConfig == null || vps == null || sps == null) {
            Log.d(" resetMediaCodec", "111");
            return false;
        }

        if (vpsConfig.length != vps.length || spsConfig.length != sps.length) {
            Log.d(" resetMediaCodec", "2222");
            return false;
        }

        for (int i = 0; i < spsConfig.length; i++) {
            if (spsConfig[i] != sps[i]) {
                return false;
            }
        }

        for (int i = 0; i < vpsConfig.length; i++) {
            if (vpsConfig[i] != vps[i]) {
                return false;
            }
        }

        return true;
    }

    private MediaFormat buildMediaFormat(boolean isH265, byte[] vps, byte[] sps, byte[] pps, int widthParam, int heightParam) {
        String mime = "video/avc";
        if (isH265) {
            mime = "video/hevc";
        }

        int widthParamNew = widthParam;
        int heightParamNew = heightParam;

        // The size comes from sResolutionRate only when none is given.
        if (widthParam == 0 || heightParam == 0) {
            if (GlobalVariable.sResolutionRate == 1) {
                widthParamNew = 1920;
                heightParamNew = 1080;
            } else {
                widthParamNew = 1280;
                heightParamNew = 720;
            }
        }

        cameraCompId = GlobalVariable.mCameraCompId;

        RonLog.LogD("GduCodec getMediaFormat mCurrentCameraCompId " + cameraCompId);

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, widthParamNew, heightParamNew);
        if (isH265) {
            // HEVC takes all parameter sets in a single csd-0 buffer, joined here in the order
            // pps, vps, sps. AVC takes the vps argument as csd-0 and the sps argument as csd-1.
            mediaFormat.setByteBuffer("csd-0", java.nio.ByteBuffer.wrap(concatBytes(pps, vps, sps)));
        } else {
            mediaFormat.setByteBuffer("csd-0", java.nio.ByteBuffer.wrap(vps));
            mediaFormat.setByteBuffer("csd-1", java.nio.ByteBuffer.wrap(sps));
        }

        return mediaFormat;
    }

    private void updateConfigSize() {
        // 更新配置的大小
        if (GlobalVariable.sCodingFormat == 1) {// 如果编码格式是h265
            // 如果分辨率码为1
            if (GlobalVariable.sResolutionRate == 1) {
                configWidth = 1920;// 配置宽度为1920
                configHeight = 1080;// 配置高度为1080
            } else {// 如果分辨率码不为1
                configWidth = 1280;// 配置宽度为1280
                configHeight = 720;// 配置高度为720
            }
        } else {// 如果编码格式不是h265
            // 如果分辨率码为1
            if (GlobalVariable.sResolutionRate == 1) {
                configWidth = 1920;// 配置宽度为1920
                configHeight = 1080;// 配置高度为1080
            } else {// 如果分辨率码不为1
                configWidth = 1280;// 配置宽度为1280
                configHeight = 720;// 配置高度为720
            }
        }

        // The ByrT_IR_1K gimbal overrides the size chosen above.
        if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K) {
            if (GlobalVariable.sCameraLightType == 0) {
                configWidth = 1280;
                configHeight = 1280 / 5 * 4;// 1024
            } else {
                configWidth = 1280;
                configHeight = 1280 / 16 * 9; // 720
            }
        }

    }

    // 以十六进制打印数据的前70个字节
    private void printBytes(String logTag, byte[] data) {
        StringBuilder builder = new StringBuilder();
        int length = data.length;
        if (length > 70) {
            length = 70;
        }
        for (int i = 0; i < length; i++) {
            builder.append(DataUtil.byte2Hex(data[i]) + ",0x");
        }
        Log.d(logTag, builder.toString());
    }

    private void updateDecoderStatus() {
        boolean isDecoderNull = false;
        if (this.codec == null) {
            isDecoderNull = true;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" isDecoderNull ").append(isDecoderNull);
        stringBuffer.append(" isDecoding ").append(this.decoding);
        stringBuffer.append(" decoderIsStop ").append(this.stopped);
        stringBuffer.append(" DecoderHadInit ").append(this.decoderHadInit);
        stringBuffer.append(" isPauseDecoder ").append(this.paused);
        stringBuffer.append(" isPreviewing ").append(GlobalVariable.isPreviewing);
        stringBuffer.append(" InIndexErrorNum ").append(this.inputErrorNum);
        stringBuffer.append(" OutIndexErrorNum ").append(this.outputErrorNum);

        GlobalVariableTest.decoderStatus = stringBuffer.toString();
    }

    /**
     * 重置宽高分辨率
     */
    public void resetIfConfigChanged() {
        // Size checks run only for the MGP12 and S200 plan types.
        if (GlobalVariable.planType != PlanType.MGP12 && GlobalVariable.planType != PlanType.S200) {
            return;
        } else if (!isSameSpsPps()) {
            // 去掉前4个字节获取参数集数据
            byte[] csd0;
            // The first 4 bytes are dropped before parsing. At least 8 bytes are required so that
            // 4 remain.
            if (vpsConfig == null || vpsConfig.length < 8) {
                return;
            }
            csd0 = new byte[vpsConfig.length - 4];
            System.arraycopy(vpsConfig, 4, csd0, 0, csd0.length);

            int codedWidth, codedHeight;
            if (h265) {
                HevcSpsParser.SpsInfo spsInfo = hevcParser.parse(csd0, csd0.length + 3);
                if (spsInfo == null) {
                    return;
                } else {
                    // 获取SPS信息
                    codedWidth = spsInfo.width;
                    codedHeight = spsInfo.height;
                }
            } else {
                ConfigFrame mConfigFrame = new ConfigFrame().parse(csd0);
                if (mConfigFrame == null) {
                    return;
                } else {
                    // 获取SPS信息
                    codedWidth = expGolombDecoder.getCroppedWidth(mConfigFrame);
                    codedHeight = expGolombDecoder.getCroppedHeight(mConfigFrame);
                }
            }

            // 1088 is normalized to 1080 on both sides, so a 1080p stream coded as 1088 rows does
            // not trigger a reconfigure.
            if (codedHeight == 1088) {
                codedHeight = 1080;
            }

            if (videoHeight == 1088) {
                videoHeight = 1080;
            }

            // 比较SPS中的宽高和实际宽高是否一致
            if (videoWidth != codedWidth || videoHeight != codedHeight || GlobalVariable.mCameraCompId != cameraCompId) {
                // 记录当前分辨率
                RonLog.LogD("GduCodec resetMediaCodec changeDecoderConfig");
                videoWidth = codedWidth;
                videoHeight = codedHeight;

                if (!h265) {
                    ppsConfig = null;
                }

                if (listener != null) {
                    // The track id is 2 for HEVC and 1 for AVC.
                    listener.onParamSetsChanged(GlobalVariable.sVideoPSList, h265 ? (byte) 2 : (byte) 1);
                }

                changeDecoderConfigDelayed(codedWidth, codedHeight, vpsConfig, spsConfig, ppsConfig);
            }
        }
    }

    private void updateFrameBudget() {
        if (this.packetQueue != null) {
            int currentDepth = this.packetQueue.size();
            long refinedInterval;
            if (currentDepth > 5) {
                refinedInterval = 22;
            } else if (currentDepth > 4) {
                refinedInterval = 26;
            } else if (this.packetQueue.size() > 3) {
                refinedInterval = 27;
            } else if (this.packetQueue.size() > 2) {
                refinedInterval = 28;
            } else if (this.packetQueue.size() > 1) {
                refinedInterval = 29;
            } else if (this.packetQueue.size() > 0) {
                refinedInterval = 30;
            } else {
                //这里Queue size=0
                refinedInterval = this.frameBudget;
            }
            this.frameBudget = refinedInterval;
        }

        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            this.frameBudget = this.frameBudget + 6;
        }


        if (GlobalVariable.isInPlayBack && (GlobalVariable.playBackType == 0)) {
            this.frameBudget = this.frameBudget + 6;
        }
    }

    // 发送sps和pps数据给GduDecoder类进行处理
    public void setPpsConfig(byte[] ppsConfig) {
        // The *Config setters hold the latest parameter sets. Restarts and reconfigures use them,
        // and isSameSpsPps compares against them.
        this.ppsConfig = ppsConfig;
    }

    public void setVpsConfig(byte[] vpsConfig) {
        this.vpsConfig = vpsConfig;
    }

    public void setSpsConfig(byte[] spsConfig) {
        this.spsConfig = spsConfig;
    }

    /**
     * 将视频帧放入解码队列中。
     *
     * @param videoFrameData 视频帧数据
     * @param length         视频帧数据的长度
     * @param isKeyFrame     是否为关键帧
     */
    public void queueFrame(byte[] videoFrameData, int length, boolean isKeyFrame) {
        // 第一次收到数据时启动解码线程
        if (!this.started) {
            // The first frame starts the decode thread. started is never cleared, so later frames
            // never start another one.
            this.started = true;
            startDecodeThread();

        }

        // 将视频帧数据放入解码队列中
        DecoderPkgBean decoderPkg = new DecoderPkgBean();
        decoderPkg.data = new byte[length];
        decoderPkg.position = length;
        decoderPkg.isI = isKeyFrame;
        // With null input the packet keeps a zero-filled buffer of the given length.
        if (videoFrameData != null) {
            System.arraycopy(videoFrameData, 0, decoderPkg.data, 0, length);
        }
        if (decoderPkg.isI) {
            // 收到关键帧，清除丢包标记
            GlobalVariable.isLostRtpPackage = false;
        }

        // 解码中制造丢包（红外和码流之间切换时）
        if (GlobalVariable.isLostRtpPackage) {
            // While isLostRtpPackage is set, non-key frames are dropped. A key frame has already
            // cleared the flag above, so it always passes. The offer below silently drops the
            // frame when the queue already holds 50.
            return;
        }
        // 将视频帧数据放入解码队列中
        this.packetQueue.offer(decoderPkg);
    }

    public void setOutputPending(boolean outputPending) {
        this.outputPending = outputPending;
    }

    public void startDecodeThread() {
        this.decoding = true;
        this.decodeThread = new Thread(this.decodeLoop);
        this.decodeThread.start();
    }

    public void requestStop() {
        // Feeding stops first, so decodeLoop takes the stopped branch and releases the codec on
        // its next pass.
        this.decoderHadInit = false;
        this.stopped = true;
        this.packetQueue.offer(new DecoderPkgBean());
    }

    public String getDecoderStatus() {
        boolean isDecoderNull = false;
        if (this.codec == null) {
            isDecoderNull = true;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" isDecoderNull ").append(isDecoderNull);
        stringBuffer.append(" isDecoding ").append(this.decoding);
        stringBuffer.append(" decoderIsStop ").append(this.stopped);
        stringBuffer.append(" DecoderHadInit ").append(this.decoderHadInit);
        stringBuffer.append(" isPauseDecoder ").append(this.paused);
        stringBuffer.append(" isPreviewing ").append(GlobalVariable.isPreviewing);
        stringBuffer.append(" InIndexErrorNum ").append(this.inputErrorNum);
        stringBuffer.append(" OutIndexErrorNum ").append(this.outputErrorNum);

        return stringBuffer.toString();
    }

    public void onParamChanged() {
        RonLog.LogD("test decoderParamChanged");
        this.paramChanged = false;
    }

    public int getUnsetValue() {
        return -1;
    }

    public void setStatsSnapshot(long value) {
        this.statsTime = System.currentTimeMillis();
        this.statsValue = value;
    }

    public boolean isDecoderInitialized() {
        return this.decoderHadInit;
    }

    public void onResume() {
        RonLog.LogD("test decoder onResume");
        this.paused = false;
        if (this.packetQueue != null) {
            this.packetQueue.clear();
        }
        // Stale packets are discarded and decoding resumes only from the next key frame.
        this.gotKeyFrame = false;
    }

    /**
     * 暂停解码器
     */
    public void onPause() {
        RonLog.LogD("test decoder onPause");
        this.gotKeyFrame = false;// 下一帧是关键帧
        this.paused = true;// 暂停为true
        if (this.packetQueue != null) {
            this.packetQueue.clear();// 清空数据包队列
        }
    }

    public void onDestroy() {
        RonLog.LogD("test decoder onDestroy");
        // 暂停解码器
        this.paused = true;
        // 清空数据包队列
        if (this.packetQueue != null) {
            this.packetQueue.clear();
        }

        // 重置关键帧收到的标志
        this.gotKeyFrame = false;


        // decodeLoop exits after its current pass and releases the codec itself. This call does
        // not wait for that.
        this.decoding = false;
    }

    /**
     * 记录Surface及视频宽高
     */
    public void prepareSurface(int surfaceWidth, int surfaceHeight, boolean isH265, Surface surface) {
        videoWidth = surfaceWidth;
        videoHeight = surfaceHeight;
        // The Surface recorded here is the one reconfigures and delayed restarts render to.
        this.surface = surface;
        this.surfaceReady = true;// 标记Surface是否准备好
        this.h265 = isH265;// 记录解码器的类型
        this.initializing = false;// 初始化未完成
    }

    public void stopDecodeThread() {
        // This only ends the loop. The codec is released by the decode thread on exit, and started
        // stays true, so queueFrame will not start the thread again.
        decoding = false;
    }

}
