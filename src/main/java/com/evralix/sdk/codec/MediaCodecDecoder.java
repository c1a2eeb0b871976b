/*
 * Decodes queued H.264 or H.265 packets with an Android MediaCodec on a background thread and
 * passes the raw decoded output buffers to a registered callback. Callers enqueue packets through
 * queueFrame, which starts the decode thread on its first call. That thread repeatedly runs
 * decodeStep, which polls one packet, feeds it as input, dequeues output, drains every ready
 * output buffer, and then sleeps for a delay chosen from the queue length. The codec is created by
 * initDecoder or reInit from stored codec-specific data, and DecoderHadInit gates decoding. After
 * 100 consecutive buffer failures, or when resetCodecIfChanged sees a new SPS size or camera
 * component, the queue is cleared and a reconfiguration is posted through a Handler with a 100 ms
 * delay.
 */
package com.evralix.sdk.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.evralix.common.GlobalVariable;
import com.evralix.config.GlobalConfig;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.gdudecoder.DecoderPkgBean;
import com.evralix.gdusocketmodel.GlobalVariableTest;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

import app.telemetry.config.ConfigFrame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The MediaCodecDecoder class decodes queued H.264 / H.265 packets with MediaCodec
 * and hands the decoded frames to a {@link DecoderCallback}.
 */
public class MediaCodecDecoder {


    /**
     * Bounded to 50 packets by the constructor. queueFrame uses offer, so a packet that arrives
     * while the queue is full is dropped instead of blocking the producer.
     */
    private BlockingQueue<DecoderPkgBean> packetQueue;

    public MediaCodecDecoder() {
        packetQueue = new LinkedBlockingQueue<>(50);
        bufferInfo = new MediaCodec.BufferInfo();
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread that has one. The delayed reconfigurations posted by
        // scheduleReInit and scheduleConfigChange run on that thread.
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:

                        break;

                }
            }
        };
    }


    /**
     * codingFormat true selects HEVC and false selects AVC. If createFormat returns null, nothing
     * is created and no flag changes. On success the codec is marked ready and the release flag is
     * cleared. On IOException the field keeps its earlier value, which both callers have already
     * made null, so the decode loop simply idles.
     */
    private void createDecoder(boolean codingFormat, int width, int height, byte[] csd0Data, byte[] csd1Data, byte[] csd2Data) {
        RonLog.LogD("test decoder createDecoder isH265 " + codingFormat);
        MediaFormat mediaFormat = createFormat(codingFormat, csd0Data, csd1Data, csd2Data, width, height);
        if (mediaFormat == null) return;
        try {
            // Cleared before the codec exists so that the decode loop does not treat an older stop
            // request as applying to this new codec.
            decoderIsStop = false;
            mMediaCodecDecoder = codingFormat ? MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC) : MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Configured without a surface, so decoded frames arrive in output ByteBuffers that
            // drainOutputBuffers hands to onFrame instead of being rendered.
            mMediaCodecDecoder.configure(mediaFormat, null, null, 0);
            mMediaCodecDecoder.start();
            DecoderHadInit = true;
            mReleaseCodecCalled = false;
            GlobalVariableTest.isInitDecoder = true;
            GlobalVariable.sCurrentDecoderPodId = GlobalVariable.mGimbalCompId;
        } catch (IOException e) {
            e.printStackTrace();
            GlobalVariableTest.isInitDecoder = false;
            GlobalVariable.sCurrentDecoderPodId = -1;
        } catch (IllegalStateException | NullPointerException e) {
            RonLog.LogE("test decoder createDecoder " + e.getMessage());
            if (mMediaCodecDecoder != null) {
                mMediaCodecDecoder.release();
                mMediaCodecDecoder = null;
            }
            GlobalVariableTest.isInitDecoder = false;
            GlobalVariable.sCurrentDecoderPodId = -1;
        }
    }

    // The width and height arguments are not used; the size follows the global resolution setting.
    private MediaFormat createFormat(boolean isH265, byte[] csd0Data, byte[] csd1Data, byte[] csd2Data, int width, int height) {


        // The frame size comes only from sResolutionRate: a value of 1 gives 1920x1080 and any
        // other value gives 1280x720.
        String mineType = isH265 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        int mWidth = 1280;
        int mHeight = 720;
        if (GlobalVariable.sResolutionRate == 1) {
            mWidth = 1920;
            mHeight = 1080;
        }

        // Records the camera component this format was built for. resetCodecIfChanged compares it
        // with the global value to detect a camera switch.
        mCurrentCameraCompId = GlobalVariable.mCameraCompId;
        MediaFormat newFormat = MediaFormat.createVideoFormat(mineType, mWidth, mHeight);

        if (isH265) {
            // Without csd2Data an H.265 format cannot be built, so null is returned and
            // createDecoder aborts. The three arrays are joined in the order csd2, csd0, csd1 into
            // csd-0, because the MediaCodec HEVC decoder takes all of its parameter sets in that
            // one buffer.
            if (csd2Data == null) return null;
            newFormat.setByteBuffer("csd-0", ByteBuffer.wrap(concatBytes(csd2Data, csd0Data, csd1Data)));
        } else {
            // For H.264 the two arrays go to csd-0 and csd-1 separately, and ByteBuffer.wrap
            // rejects a null array.
            newFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0Data));
            newFormat.setByteBuffer("csd-1", ByteBuffer.wrap(csd1Data));
        }

        return newFormat;
    }

    /**
     * While true, the decode loop sleeps 500 ms per pass instead of decoding. Set by pauseDecoder
     * and pauseAndStop, and cleared by resumeDecoder.
     */
    public boolean PauseDecoder;
    /**
     * Written by caller threads (stopAndSignal) and read by the decode thread, which then releases
     * the codec. It is volatile so the decode thread sees the write.
     */
    public volatile boolean decoderIsStop;

    public void setCallback(DecoderCallback callback) {
        this.mCallback = callback;
    }


    /**
     * onFrame gets the codec's output buffer, which is released right after the call, so a
     * receiver must copy any bytes it keeps. onPacket gets the input packet once output is
     * dequeued, or on every step for H.264. onVideoParamsReset is invoked by resetCodecIfChanged
     * with type 2 for H.265 and 1 for H.264.
     */
    public interface DecoderCallback {
        void onFrame(ByteBuffer byteBuffer, int size);
        void onPacket(DecoderPkgBean decoderPkgBean);

        void onVideoParams(List<byte[]> parameters, byte iFrames);

        void onVideoParamsReset(List<byte[]> parameters, byte iFrames);
    }

    private DecoderCallback mCallback;


    /**
     * A larger backlog gives a shorter sleep: more than 5 queued packets gives 22 ms, then 26, 27,
     * 28 and 29 ms, down to 30 ms for one packet. An empty queue keeps the previous value, which
     * starts at 32. A four-light gimbal adds 6 ms, so 3 queued packets give 28 + 6 = 34 ms. Each
     * non-empty size resets waitTime first, so the extra 6 ms never accumulates.
     */
    private void adjustPollDelay() {
        if (packetQueue != null) {
            if (packetQueue.size() > 5) {
                waitTime = 22L;
            } else if (packetQueue.size() > 4) {
                waitTime = 26L;
            } else if (packetQueue.size() > 3) {
                waitTime = 27L;
            } else if (packetQueue.size() > 2) {
                waitTime = 28L;
            } else if (packetQueue.size() > 1) {
                waitTime = 29L;
            } else if (packetQueue.size() > 0) {
                waitTime = 30L;
            }
        }
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT && packetQueue != null && packetQueue.size() > 0) {
            waitTime += 6L;
        }
    }

    /**
     * Uses a non-blocking poll with a zero timeout. It returns null for an empty queue, a missing
     * codec or a packet with no data. The pull counter is incremented even when nothing was
     * polled.
     */
    private DecoderPkgBean pollPacket() {

        if (packetQueue == null) return null;
        DecoderPkgBean pkgBean;
        try {
            pkgBean = packetQueue.poll(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }

        GlobalVariable.sDecoderPullNum++;

        if (pkgBean != null && mMediaCodecDecoder != null) {
            if (pkgBean.data != null && pkgBean.data.length != 0) {
                if (GlobalConfig.DEBUG) {
                    GlobalVariableTest.isRestartStream = false;
                    bLen += pkgBean.position;
                    // Over windows longer than 450 ms the byte count becomes KB per second. For
                    // example, 90000 bytes over 500 ms gives 90000 * 1000 / 1024 / 500 = 175.
                    if (System.currentTimeMillis() - windowT > 450) {
                        GlobalVariableTest.receiverDataLength = bLen * 1000 / 1024 / (int) (System.currentTimeMillis() - windowT);
                        bLen = 0;
                        windowT = System.currentTimeMillis();
                    }
                }

            } else {
                return null;
            }
        } else {
            return null;
        }

        // Skip packets until the first key frame arrives
        if (!isKeyFrame) {
            if (pkgBean.isI) {
                isKeyFrame = true;
            } else {
                return null;
            }
        }
        return pkgBean;
    }

    /**
     * Used only to space presentation timestamps. The default is 30 fps and a four-light gimbal
     * gives 25. ByrT_IR_1K and Small_Double_Light give 30 when sCameraLightType is 2, and 26
     * otherwise.
     */
    private int getTargetFps() {
        int fps = 30;
        if (GlobalVariable.gimbalType != GimbalType.ByrT_IR_1K
                && GlobalVariable.gimbalType != GimbalType.Small_Double_Light) {
            if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
                fps = 25;
            }
        } else if (GlobalVariable.sCameraLightType == 2) {
            fps = 30;
        } else {
            fps = 26;
        }
        return fps;
    }

    /**
     * Joins the three arrays in argument order. Every argument must be non-null, because each
     * length is read.
     */
    private byte[] concatBytes(byte[] first, byte[] second, byte[] third) {
        byte[] combinedHeader = new byte[first.length + second.length + third.length];
        System.arraycopy(first, 0, combinedHeader, 0, first.length);
        System.arraycopy(second, 0, combinedHeader, first.length, second.length);
        System.arraycopy(third, 0, combinedHeader, first.length + second.length, third.length);
        return combinedHeader;
    }

    /**
     * outIndex is shared state: drainOutput stores the first dequeued index and drainOutputBuffers
     * continues from it.
     */
    private int inIndex;
    private int outIndex;
    /**
     * Counts every queued input. Nothing in this class resets it, so timestamps keep increasing
     * across reInit and changeDecoderConfig.
     */
    private int mFrameIndex = 0;

    /**
     * Runs one decode pass. A stage that fails ends the pass, and the polled packet is not
     * requeued, so it is lost.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void decodeStep() throws InterruptedException, IllegalStateException {
        DecoderPkgBean packet;

        if ((packet = pollPacket()) == null) {
            // Counts consecutive empty polls and wraps back to 0 at 90.
            if (++idleCount >= 90) {
                idleCount = 0;
            }
            return;
        }
        idleCount = 0;

        // Refreshes mDecoderWidth and mDecoderHeight before feeding input, so any recovery started
        // later in this pass uses the current global resolution.
        updateResolution();

        if (!feedInput(packet)) return;
        if (!drainOutput(packet)) return;

        drainOutputBuffers();

    }

    /**
     * Uses a non-blocking dequeue. If dequeue throws, the backlog is dropped, decoding is marked
     * not ready, the decode thread sleeps 2 s, and then reInit runs on this same thread. extraInfo
     * is passed as csd2, so its presence or sCodingFormat 1 selects H.265.
     */
    private boolean feedInput(DecoderPkgBean packet) {
        try {
            inIndex = mMediaCodecDecoder.dequeueInputBuffer(0);
        } catch (Exception e) {
            DecoderHadInit = false;
            if (packetQueue != null) {
                packetQueue.clear();
            }
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                return false;
            }
            RonLog.LogE("test decoder reInit  222 " + e.toString());
            reInit(mDecoderWidth, mDecoderHeight, csd0Bytes, csd1Bytes, extraInfo);
            return false;
        }

        int targetFps = getTargetFps();

        if (inIndex >= 0) {
            // Integer microseconds per frame: 30 fps gives 33333 µs, so frame 3 gets 99999; 25 fps
            // gives 40000; 26 fps gives 38461.
            long presentationTimeUs = (long) mFrameIndex++ *(1000000 / targetFps);
            ByteBuffer buffer = mMediaCodecDecoder.getInputBuffer(inIndex);
            buffer.clear();
            // Copies packet.position bytes, which queueFrame sets to the full packet length.
            buffer.put(packet.data, 0, packet.position);
            mMediaCodecDecoder.queueInputBuffer(inIndex, 0, packet.position, presentationTimeUs, 0);
            inIndexErrorNum = 0;
            return true;
        }

        // IceHaveReceive counts all input failures for the status text. inIndexErrorNum counts
        // only consecutive ones and is reset on success.
        IceHaveReceive++;
        inIndexErrorNum++;
        // Fires on exactly the 100th consecutive failure. At roughly 30 ms per pass that is about
        // 3 s without an input buffer before a reconfiguration is posted.
        if (inIndexErrorNum == 100) {
            inIndexErrorNum = 0;
            DecoderHadInit = false;
            RonLog.LogD("test decodeData 22222aaaa mDecoderDeadTime " + inIndexErrorNum);
            scheduleConfigChange(mDecoderWidth, mDecoderHeight, csd0Bytes, csd1Bytes, extraInfo);
        }
        return false;
    }

    /**
     * Performs one non-blocking output dequeue. A dequeue exception ends the pass without counting
     * a failure. A negative result, meaning no output yet or a MediaCodec INFO_ code, counts
     * toward the limit of 100.
     */
    private boolean drainOutput(DecoderPkgBean packet) {
        try {
            outIndex = mMediaCodecDecoder.dequeueOutputBuffer(bufferInfo, 0);
        } catch (Exception e) {
            RonLog.LogE("test dequeueOutputBuffer " + e.getMessage());
            return false;
        }

        if (outIndex >= 0) {
            if (mCallback != null) {
                // The packet is reported only once the codec has produced output for this pass.
                mCallback.onPacket(packet);
            }

            outIndexErrorNum = 0;
            outPutBufferIsPend = false;
            System.currentTimeMillis();

            GlobalVariable.sDecoderNum++;

            return true;
        }

        // H.264 streams report the packet even when no output was ready; H.265 streams do not.
        if (!mIsHEVC && this.mCallback != null) {
            this.mCallback.onPacket(packet);
        }

        IceSearch++;
        outIndexErrorNum++;
        if (outIndexErrorNum == 100) {
            outIndexErrorNum = 0;
            scheduleConfigChange(mDecoderWidth, mDecoderHeight, csd0Bytes, csd1Bytes, extraInfo);
        }
        return false;
    }

    private void drainOutputBuffers() {
        // The INFO_ constants are negative, so the loop ends as soon as dequeue returns any of
        // them, and the non-negative indices it handles take the default branch.
        while (outIndex > -1) {
            NumNum++;
            GlobalVariable.isPreviewing = true;
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer outBuffer = null;
                    outBuffer = mMediaCodecDecoder.getOutputBuffer(outIndex);
                    if (outBuffer != null) {
                        outBuffer.position(0);
                        // Exposes the buffer from its start through the end of valid data. For
                        // offset 0 and size 1382400 (a 1280x720 YUV 4:2:0 frame), remaining() is
                        // 1382400.
                        outBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        if (mCallback != null) {
                            mCallback.onFrame(outBuffer, outBuffer.remaining());
                        }
                        // Returned without rendering. From here on the buffer contents belong to
                        // the codec again.
                        mMediaCodecDecoder.releaseOutputBuffer(outIndex, false);
                        outBuffer.clear();
                    }
                    break;
            }
            try {
                outIndex = mMediaCodecDecoder.dequeueOutputBuffer(bufferInfo, 0);
            } catch (IllegalStateException e){
                RonLog.LogE("test dequeueOutputBuffer " + e.getMessage());
            }
            outPutBufferIsPend = false;
        }
    }

    /**
     * Makes up to three attempts, each calling stop and then release, with a 100 ms pause after
     * each failed release. A successful release sets the released flag and clears decoderIsStop so
     * the loop will not release again. After three failures it calls release once more and nulls
     * the field.
     */
    private void releaseCodec() {
        if (mMediaCodecDecoder == null) {
            return;
        }
        for (int k = 0; k < 3; k++) {
            try {
                mMediaCodecDecoder.stop();
            } catch (IllegalStateException ignored) {
            }

            try {
                mMediaCodecDecoder.release();
                mReleaseCodecCalled = true;
                RonLog.LogE("test decoder onDestroyDecoder 1 YUV mMediaCodecDecoder = null");
                mMediaCodecDecoder = null;
                decoderIsStop = false;
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }

        if (mMediaCodecDecoder != null) {
            mMediaCodecDecoder.release();
        }
        RonLog.LogE("test decoder onDestroyDecoder 2 mMediaCodecDecoder = null");
        mMediaCodecDecoder = null;
    }

    /**
     * Returns a one-byte zero buffer for empty input. Otherwise it copies the remaining bytes into
     * a new heap buffer that is ready to read, and leaves the source's position unchanged.
     */
    private static ByteBuffer copyBuffer(ByteBuffer buffer) {
        if (buffer.remaining() == 0) {
            return ByteBuffer.wrap(new byte[]{0});
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        if (buffer.hasArray()) {
            System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), copy.array(), 0,
                    buffer.remaining());
        } else {
            copy.put(buffer.duplicate());
            copy.flip();
        }
        return copy;
    }

    /**
     * The camera component id captured by createFormat.
     */
    private byte mCurrentCameraCompId;
    private long IceHaveReceive = 0L;
    private long IceSearch = 0L;
    private int NumNum = 0;
    /**
     * The latest stream parameter sets, from setSpsBytes and setPpsBytes. isSameSpsPps compares
     * them with pVpsBytes and pSpsBytes, which hold the sets the codec was configured with.
     */
    private byte[] csd0Bytes;
    private byte[] csd1Bytes;

    /**
     * Records the expected size that resetCodecIfChanged compares against and the codec type used
     * by drainOutput. It neither creates nor reconfigures the codec.
     */
    public void setDecoderParams(int w, int h, boolean isHEVC, Surface surface) {
        mLastW = w;
        mLastH = h;
        mDecoderConfigured = true;
        mIsHEVC = isHEVC;
        mDecoderHeightEquals0 = false;
    }

    /**
     * Only resets the counters when a codec already exists; use reInit to replace one. H.265 is
     * chosen when csd2Bytes is non-null or sCodingFormat is 1. If sCodingFormat is 1 but csd2Bytes
     * is null, createFormat returns null and no codec is created.
     */
    public void initDecoder(int w, int h, byte[] csd0Bytes, byte[] csd1Bytes, byte[] csd2Bytes) {
        RonLog.LogE("test decoder init vps");
        IceSearch = 0L;
        IceHaveReceive = 0L;
        if (mMediaCodecDecoder != null) {
            RonLog.LogE("test decoder not null");
            return;
        }
        pVpsBytes = csd0Bytes;
        pSpsBytes = csd1Bytes;
        this.csd2Bytes = csd2Bytes;
        mLastH = h;
        mLastW = w;
        mIsHEVC = false;
        if (csd2Bytes != null) {
            mIsHEVC = true;
        }

        if (!mIsHEVC && GlobalVariable.sCodingFormat == 1) {
            mIsHEVC = true;
        }

        mDecoderConfigured = true;
        createDecoder(mIsHEVC, w, h, csd0Bytes, csd1Bytes, csd2Bytes);
    }

    /**
     * True only between a successful start and the next failure, reconfiguration request or
     * stopAndSignal. The decode loop sleeps while it is false.
     */
    private boolean DecoderHadInit = false;


    public boolean isDecoderReady() {
        return DecoderHadInit;
    }

    /**
     * Errors from stop and release are logged and ignored, so a codec in an error state is still
     * replaced. Codec-type selection matches initDecoder, but mLastW and mLastH are not updated
     * here.
     */
    public void reInit(int w, int h, byte[] csd0Bytes, byte[] csd1Bytes, byte[] csd2Bytes) {
        RonLog.LogE("test d reInit reInit vps");
        if (mMediaCodecDecoder != null) {
            try {
                mMediaCodecDecoder.stop();
            } catch (Exception e) {
                RonLog.LogE("test decoder reInit " + e.getMessage());
            }
            try {
                mReleaseCodecCalled = true;
                mMediaCodecDecoder.release();
            } catch (Exception e) {
                RonLog.LogE("test decoder reInit " + e.getMessage());
            }
            RonLog.LogE("test decoder reInit mMediaCodecDecoder = null");
            mMediaCodecDecoder = null;
        }

        pVpsBytes = csd0Bytes;
        pSpsBytes = csd1Bytes;
        this.csd2Bytes = csd2Bytes;

        mIsHEVC = false;
        if (csd2Bytes != null) {
            mIsHEVC = true;
        }
        if (!mIsHEVC && GlobalVariable.sCodingFormat == 1) {
            mIsHEVC = true;
        }
        createDecoder(mIsHEVC, w, h, csd0Bytes, csd1Bytes, csd2Bytes);
    }

    private byte[] pVpsBytes;
    private byte[] pSpsBytes;
    private int mLastH, mLastW;

    /**
     * Ignored unless the decoder is ready. Because readiness is cleared at once, repeated calls
     * before the posted reInit runs collapse into one.
     */
    public void scheduleReInit(final int width, final int height, final byte[] csd0Data, final byte[] csd1Data, final byte[] csd2Data) {
        RonLog.LogE("test decoder reInitDecoder DecoderHadInit " + DecoderHadInit);
        if (DecoderHadInit == false) {
            return;
        }

        if (packetQueue != null) {
            DecoderHadInit = false;
            packetQueue.clear();
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                RonLog.LogE("test decoder reInit  111");
                reInit(width, height, csd0Data, csd1Data, csd2Data);
            }
        }, 100L);
    }

    /**
     * Unlike scheduleReInit there is no readiness check, so every call posts another
     * changeDecoderConfig.
     */
    public boolean scheduleConfigChange(final int width, final int height, final byte[] csd0Data, final byte[] csd1Data, final byte[] csd2Data) {
        RonLog.LogE("test decode changeDecoderConfig");
        if (packetQueue != null) {
            DecoderHadInit = false;
            packetQueue.clear();
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                changeDecoderConfig(width, height, csd0Data, csd1Data, csd2Data);
            }
        }, 100L);
        return true;
    }

    /**
     * A zero width or height falls back to the sResolutionRate default. A height of 1088 becomes
     * 1080, so 1920x1088 is treated as 1920x1080.
     */
    public boolean changeDecoderConfig(int w, int h, byte[] csd0Data, byte[] csd1Data, byte[] csd2Data) throws IllegalStateException,
            IllegalArgumentException, MediaCodec.CryptoException {
        RonLog.LogE("test decodeData changeDecoderConfig " + w + " " + h);
        int mWidth = 1280;
        int mHeight = 720;
        if (h == 0 || w == 0) {
            if (GlobalVariable.sResolutionRate == 1) {
                mWidth = 1920;
                mHeight = 1080;
            }
        } else {
            mWidth = w;
            mHeight = h;
        }
        if (mHeight == 1088) {
            mHeight = 1080;
        }

        if (mMediaCodecDecoder == null) {
            RonLog.LogE("test decoder changeDecoderConfig is null");
            return false;
        }
        // A started MediaCodec must be stopped before it can be configured again. The call is
        // skipped when the codec was already released.
        if (!mReleaseCodecCalled) {
            mMediaCodecDecoder.stop();
        }
        // The codec type depends only on csd2Data here. The H.264 path also clears extraInfo and
        // csd2Bytes, so later recovery calls that pass extraInfo stay on H.264. Because H.265
        // implies csd2Data is non-null, createFormat cannot return null below.
        if (csd2Data != null) {
            mIsHEVC = true;
        } else {
            mIsHEVC = false;
            extraInfo = null;
            csd2Bytes = null;
        }
        if (mMediaCodecDecoder == null) return false;
        MediaFormat mediaFormat = createFormat(mIsHEVC, csd0Data, csd1Data, csd2Data, mWidth, mHeight);
        pVpsBytes = csd0Data;
        pSpsBytes = csd1Data;
        csd2Bytes = csd2Data;

        mMediaCodecDecoder.configure(mediaFormat, null, null, 0);
        mMediaCodecDecoder.start();
        DecoderHadInit = true;
        mReleaseCodecCalled = false;
        return true;
    }

    /**
     * Refreshed on every decode pass by updateResolution and passed to the recovery paths.
     */
    private int mDecoderWidth, mDecoderHeight;
    /**
     * Set through setExtraInfo and passed as csd2 during recovery, so its presence selects H.265
     * in changeDecoderConfig.
     */
    private byte[] extraInfo;
    private byte[] csd2Bytes;
    private ExpGolombDecoder sizeCalc = new ExpGolombDecoder();
    private HevcSpsParser mHevcSpsParser = new HevcSpsParser();
    /**
     * Both coding-format branches give the same result: 1920x1080 when sResolutionRate is 1,
     * otherwise 1280x720. ByrT_IR_1K then overrides this with 1280x1024 for sCameraLightType 0, or
     * 1280x720 otherwise.
     */
    private void updateResolution(){
        {

            if (GlobalVariable.sCodingFormat == 1) {
                // H.265
                if (GlobalVariable.sResolutionRate == 1) {
                    mDecoderWidth = 1920;
                    mDecoderHeight = 1080;
                }else{
                    mDecoderWidth = 1280;
                    mDecoderHeight = 720;
                }
            } else {
                // H.264
                if (GlobalVariable.sResolutionRate == 1) {
                    mDecoderWidth = 1920;
                    mDecoderHeight = 1080;
                }else{
                    mDecoderWidth = 1280;
                    mDecoderHeight = 720;
                }
            }

            if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K) {
                if (GlobalVariable.sCameraLightType == 0) {
                    mDecoderWidth = 1280;
                    mDecoderHeight = 1024;
                } else {
                    mDecoderWidth = 1280;
                    mDecoderHeight = 720;
                }
            }
        }

    }

    /**
     * Logs at most the first 70 bytes as hex, each followed by ",0x".
     */
    private void logRtcm(String source, byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len = data.length > 70 ? 70 : data.length;
        for (int i = 0; i < len; i++) {
            sb.append(DataUtil.byte2Hex(data[i]) + ",0x");
        }
        RonLog.LogD("test rtcm " + source + "   " + sb.toString());
    }

    public void setExtraInfo(byte[] extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Stores into csd0Bytes, the array that resetCodecIfChanged parses for the frame size.
     */
    public void setSpsBytes(byte[] csd0Bytes) {
        this.csd0Bytes = csd0Bytes;
    }

    public void setPpsBytes(byte[] csd1Bytes) {
        this.csd1Bytes = csd1Bytes;
    }

    private final int defaultFps = 30;

    /**
     * Ignored until setEnabled(true). The first accepted call starts the decode thread.
     * decoderStarted is never cleared in this class, so later calls do not restart a thread ended
     * by stopLoop.
     */
    public void queueFrame(byte[] data, int length, boolean isI) {
        if (!enable) return;
        if (!decoderStarted) {
            decoderStarted = true;
            startDecodeThread();
        }

        DecoderPkgBean packet = new DecoderPkgBean();
        packet.data = new byte[length];
        packet.position = length;
        packet.isI = isI;
        // When data is null the packet still has the given length but is all zeros.
        if (data != null) {
            System.arraycopy(data, 0, packet.data, 0, length);
        }

        packetQueue.offer(packet);
    }

    private boolean decoderStarted;

    public void startDecodeThread() {
        // Set before the thread starts so the loop does not exit on its first check.
        decoderRunning = true;

        mDecodeThread = new Thread(mDecodeRunnable);
        mDecodeThread.start();
    }

    /**
     * Marks decoding not ready and asks the decode loop to release the codec on its next pass.
     */
    public void stopAndSignal() {
        DecoderHadInit = false;
        decoderIsStop = true;
        packetQueue.offer(new DecoderPkgBean());
    }

    public void stopLoop() {
        // The loop exits after its current pass and sleep, and then releases the codec.
        decoderRunning = false;
    }

    public int getErrorCode() {
        return -1;
    }


    /**
     * Drops everything queued during the pause and waits for a new key frame.
     */
    public void resumeDecoder() {
        PauseDecoder = false;
        if (packetQueue != null) {
            packetQueue.clear();
        }
        isKeyFrame = false;
    }

    public void pauseDecoder() {
        isKeyFrame = false;
        PauseDecoder = true;
        if (packetQueue != null) {
            packetQueue.clear();
        }
    }

    /**
     * Also ends the decode loop, which releases the codec on exit.
     */
    public void pauseAndStop() {
        PauseDecoder = true;
        if (packetQueue != null) {
            packetQueue.clear();
        }
        decoderRunning = false;
    }

    public void setOutputPending(boolean pending) {
        outPutBufferIsPend = pending;
    }

    public void onParamChanged() {
        RonLog.LogD("test decoderParamChanged");
        KeyFrameErrorOver = false;
    }


    public void setFeedTime(long timestamp) {
        lastFeedNoKeyTime = System.currentTimeMillis();
        lastTimestamp = timestamp;
    }

    /**
     * Publishes the same text as getStatusText. The labels InIndexErrorNum and OutIndexErrorNum
     * show the cumulative IceHaveReceive and IceSearch counts.
     */
    private void updateStatus() {

        boolean isDecoderNull;
        if (mMediaCodecDecoder == null) {
            isDecoderNull = true;
        } else {
            isDecoderNull = false;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" isDecoderNull ").append(isDecoderNull).append(" isDecoding ")
                .append(decoderRunning).append(" decoderIsStop ").append(decoderIsStop).append(" DecoderHadInit ").append(DecoderHadInit).append(" isPauseDecoder ").append(PauseDecoder)
                .append(" isPreviewing ").append(GlobalVariable.isPreviewing)
                .append(" InIndexErrorNum ").append(IceHaveReceive).append(" OutIndexErrorNum ").append(IceSearch);
        GlobalVariableTest.decoderStatus = sb.toString();
    }

    public String getStatusText() {
        boolean isDecoderNull;
        if (mMediaCodecDecoder == null) {
            isDecoderNull = true;
        } else {
            isDecoderNull = false;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" isDecoderNull ").append(isDecoderNull).append(" isDecoding ")
                .append(decoderRunning).append(" decoderIsStop ").append(decoderIsStop).append(" DecoderHadInit ").append(DecoderHadInit).append(" isPauseDecoder ").append(PauseDecoder)
                .append(" isPreviewing ").append(GlobalVariable.isPreviewing)
                .append(" InIndexErrorNum ").append(IceHaveReceive).append(" OutIndexErrorNum ").append(IceSearch);

        return sb.toString();
    }

    private volatile boolean decoderRunning;
    private Thread mDecodeThread;
    /**
     * On each pass: with no codec, clear any stop request and sleep 500 ms; on a stop request,
     * release the codec; when not ready or paused, sleep 500 ms; otherwise decode, recompute the
     * delay and sleep. An IllegalStateException from a pass is printed and the loop continues,
     * while an interrupt ends it.
     */
    private Runnable mDecodeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (decoderRunning) {
                    if (mMediaCodecDecoder != null) {
                        if (decoderIsStop) {
                            releaseCodec();
                        } else if (!DecoderHadInit || PauseDecoder) {
                            Thread.sleep(500L);
                            continue;
                        } else {
                            try {
                                decodeStep();
                                adjustPollDelay();
                                Thread.sleep(waitTime);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // A stop requested while no codec exists is discarded, so a codec created
                        // afterwards keeps running.
                        decoderIsStop = false;
                        Thread.sleep(500L);
                        continue;
                    }
                }
            } catch (InterruptedException ignored) {
            }
            releaseCodec();
        }
    };
    private MediaCodec mMediaCodecDecoder = null;
    private final int queueMode = 1;
    private MediaCodec.BufferInfo bufferInfo;
    private boolean isKeyFrame;
    private boolean outPutBufferIsPend;
    private int inIndexErrorNum;
    private int outIndexErrorNum;
    /**
     * Delay in ms between decode passes, adjusted after each pass by adjustPollDelay.
     */
    private long waitTime = 32L;
    private boolean mDecoderConfigured;
    private boolean mDecoderHeightEquals0;
    /**
     * Tells changeDecoderConfig whether stop() may still be called on the current codec.
     */
    private boolean mReleaseCodecCalled;
    private Handler handler;

    private boolean enable;
    private boolean mIsHEVC;
    private String tag = "RonDecoder";
    private int idleCount;
    private long lastTimestamp;
    private long outTime = 0L;
    private long lastCodecTime = 0L;
    private long inTime;
    private long lastFeedNoKeyTime;
    private boolean KeyFrameErrorOver = false;
    long lastFrameTime;

    public void setEnabled(Boolean isEnabled) {
        enable = isEnabled;
    }

    private int bLen;
    private long windowT;

    /**
     * Returns false when any of the four arrays is null, so a missing set always counts as a
     * change. Otherwise it compares lengths first and then each byte of both pairs.
     */
    private boolean isSameSpsPps() {
        if (csd1Bytes == null || csd0Bytes == null || pVpsBytes == null || pSpsBytes == null) {
            return false;
        }
        if (csd0Bytes.length != pVpsBytes.length || csd1Bytes.length != pSpsBytes.length) {
            return false;
        }
        for (int i = 0; i < csd1Bytes.length; i++) {
            if (csd1Bytes[i] != pSpsBytes[i]) {
                return false;
            }
        }
        for (int i = 0; i < csd0Bytes.length; i++) {
            if (csd0Bytes[i] != pVpsBytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reconfigures the decoder when the stream's SPS/PPS, resolution or camera component has changed.
     */
    public void resetCodecIfChanged() {
        if (!enable) return;
        // Applies only to the MGP12 and S200 plan types.
        if (GlobalVariable.planType != PlanType.MGP12 && GlobalVariable.planType != PlanType.S200) return;
        if (isSameSpsPps()) {
            return;
        }
        RonLog.LogD("GduCodec yuv resetMediaCodec !isSameSpsPps mCurrentCameraCompId " + mCurrentCameraCompId + " " + GlobalVariable.mCameraCompId);
        // Needs at least 8 bytes, then drops the first 4. For example, a 20-byte csd0Bytes yields
        // a 16-byte sps.
        if (csd0Bytes == null || csd0Bytes.length < 8) return;
        byte[] sps = new byte[csd0Bytes.length - 4];
        System.arraycopy(csd0Bytes, 4, sps, 0, sps.length);
        int currentWidth;
        int currentHeight;
        if (mIsHEVC) {
            HevcSpsParser.SpsInfo param1 = mHevcSpsParser.parse(sps, sps.length + 3);
            if (param1 == null) return;
            currentWidth = param1.width;
            currentHeight = param1.height;
        } else {
            ConfigFrame param2 = new ConfigFrame().parse(sps);
            if (param2 == null) return;
            currentWidth = sizeCalc.getCroppedWidth(param2);
            currentHeight = sizeCalc.getCroppedHeight(param2);
        }
        // Both the parsed and the stored heights map 1088 to 1080 so that the two compare equal.
        if (currentHeight == 1088) {
            currentHeight = 1080;
        }
        if (mLastH == 1088) {
            mLastH = 1080;
        }

        // Reconfigures when the size differs or the camera component differs from the one recorded
        // in createFormat. The stored size is updated first, and changeDecoderConfig later copies
        // the new parameter sets, so the same SPS does not trigger this again.
        if (mLastW != currentWidth || mLastH != currentHeight || GlobalVariable.mCameraCompId != mCurrentCameraCompId) {
            RonLog2File.getSingle().saveData(" test changeDecoderConfig " );
            RonLog.LogD("test changeDecoderConfig  currentWidth " + currentWidth + " " + currentHeight + " mLastH " + mLastH + " mLastW " + mLastW);
            RonLog.LogD("GduCodec yuv resetMediaCodec changeDecoderConfig");
            mLastW = currentWidth;
            mLastH = currentHeight;

            // For H.264 the cleared extraInfo becomes a null csd2, which keeps changeDecoderConfig
            // on H.264.
            if (!mIsHEVC) {
                this.extraInfo = null;
            }
            if (mCallback != null) {
                int type = mIsHEVC ? 2 : 1;
                mCallback.onVideoParamsReset(GlobalVariable.sVideoPSList, (byte) type);
            }
            scheduleConfigChange(currentWidth, currentHeight,
                    this.csd0Bytes, this.csd1Bytes, this.extraInfo);
        }
    }


}
