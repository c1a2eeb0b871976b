/*
 * Records a stream of encoded H.264 or H.265 frames into an MP4 file on a background thread. The
 * caller sets the target with setFileName, then start() launches a thread whose run() calls
 * recordVideo, while addData feeds frames into a bounded queue that the thread polls. recordVideo
 * builds the single video track's format from parameter sets, skips frames until the first
 * I-frame, and stamps each sample with a fixed per-frame duration. stop() interrupts and joins the
 * thread, whose finally block closes the muxer and deletes the file if fewer than 120 frames were
 * counted. The codec, frame duration and capture rate all depend on GlobalVariable's gimbal type.
 */
package com.evralix.gdudecoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.telemetry.config.ConfigFrame;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.sdk.codec.ExpGolombDecoder;
import com.evralix.sdk.codec.HevcSpsParser;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class H2642Mp4 implements Runnable{

    /**
     * A new muxer is created for each recording in recordVideo; it is set to null only when stop()
     * throws there.
     */
    private MediaMuxer muxer;

    /**
     * Non-null while a recording thread is owned, so a second start() without stop() only resets
     * the counters and clears the queue.
     */
    private Thread     workerThread;
    /**
     * While true, addData drops incoming frames; stop() sets it before interrupting the thread.
     */
    private boolean    stopped;
    /**
     * Initial capacity of the reusable sample buffer (327680 bytes); larger frames replace it with
     * a bigger buffer.
     */
    private final int  bufferSize = 320 * 1024;

    private String     fileName;
    private String     directory;

    /**
     * Gates writing until the first I-frame, so the file begins on a sync sample; stop() resets it
     * for the next recording.
     */
    private boolean    iFrameFound;
    /**
     * Counts timestamped samples; it drives presentation times and the short-file check, and
     * start() resets it.
     */
    private long       frameCount = 0;
    private BlockingQueue<DecoderPkgBean> dataQueue;

    public H2642Mp4() {
        // Capacity 30: offer() in addData drops new frames when the queue is full instead of
        // blocking the producer.
        dataQueue = new LinkedBlockingQueue<>(30);
    }

    private void recordVideo(byte fpsPpsID) throws IOException {

        File saveDir = new File(this.directory); // 存放目录
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        String path = new File(this.directory, this.fileName).getPath(); // 输出文件

        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaFormat format = null;
        // 以下几种云台类型在GlobalVariable.sVideoPSList不为空时用其组装格式

        boolean enableH265 = false;
        // For these gimbal types a non-null global parameter-set list is used directly; otherwise
        // the format is looked up from the index byte.
        if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                || GlobalVariable.gimbalType == GimbalType.Small_Double_Light
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC
                || GlobalVariable.gimbalType == GimbalType.ByrT_6k
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C
        ) {
            enableH265 = true;
        }

        if (enableH265 && GlobalVariable.sVideoPSList != null){
            format = createFormat(GlobalVariable.sVideoPSList);
        }else {
            format = createFormat(fpsPpsID);
        }


        // The track must be added before muxer.start(); this muxer carries only this one track.
        int trackIndex = muxer.addTrack(format);
        ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        muxer.start();

        try {
            while (true) {
                // interrupted() also clears the flag, so the loop ends once per stop() call.
                if (Thread.interrupted()) {
                    break;
                }

                DecoderPkgBean tmpPkg;
                try {
                    // The 10 ms timeout keeps the loop checking for interruption; an interrupt
                    // during the wait ends recording through the catch below.
                    tmpPkg = dataQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (tmpPkg == null) {
                        continue;
                    } else if (tmpPkg.data == null) {
                        continue;
                    }
                    // Frames before the first I-frame are discarded; after that, every frame is
                    // written, whatever its type.
                    if (!iFrameFound) {
                        if (tmpPkg.isI) {
                            iFrameFound = true;
                        } else {
                            continue;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    DecoderPkgBean pkgBean = new DecoderPkgBean();
                    pkgBean.isI = tmpPkg.isI;
                    pkgBean.position = tmpPkg.position;
                    // Only the first position bytes are copied and written. A frame longer than
                    // inputBuffer gets a larger buffer before it is written.
                    pkgBean.data = new byte[pkgBean.position];
                    System.arraycopy(tmpPkg.data, 0, pkgBean.data, 0, pkgBean.position);
                    byte[] frameData = pkgBean.data;
                    if (frameData != null && frameData.length > 0) {
                        if (inputBuffer.capacity() < pkgBean.position) {
                            inputBuffer = ByteBuffer.allocate(pkgBean.position);
                        }
                        inputBuffer.clear();
                        if (frameData == null) {
                            break;
                        }
                        inputBuffer.put(frameData, 0, pkgBean.position);
                        // Write one access unit
                        info.offset = 0;
                        if (isKeyFrame(pkgBean)) {
                            info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        } else {
                            info.flags = 0;
                        }
                        RonLog.LogD("test" + " framData " + info.flags + " len " + pkgBean.position);
                        info.size = pkgBean.position;
                        // Pre-increment means the first sample is at one frame duration, not zero:
                        // at 33333 µs, frames 1 and 30 land at 33333 and 999990 µs.
                        info.presentationTimeUs = ++frameCount * getFrameDurationUs();
                        muxer.writeSampleData(trackIndex, inputBuffer, info);
                    }
                } catch (Exception e) {
                    // 丢弃该帧，继续处理下一帧
                }

            }
        } finally {
            // If stop throws, the muxer is still released and its reference is cleared.
            try{
                // stop() finalizes the MP4; it runs however the loop ended, including after an
                // interrupt.
                muxer.stop();
                muxer.release();
            }catch (IllegalStateException e){
                e.printStackTrace();
                muxer.release();
                muxer = null;
            }
            // 录像太短直接删除
            if (frameCount < 60 * 2){
                File shortVideoFile = new File(path);
                if (shortVideoFile.exists()){
                    shortVideoFile.delete();
                }
            }
        }
    }

    /**
     * Key-frame status is taken only from the producer's isI flag, not from the frame bytes; null
     * gives false.
     */
    private boolean isKeyFrame(DecoderPkgBean pkgBean) {
        if (pkgBean == null) {
            return false;
        }
        if (pkgBean.isI) {
            return true;
        } else {
            return false;
        }
    }

    //部分摄像头每秒25帧
    private int getFrameDurationUs() {
        // Defaults to 33333 µs (about 30 fps); 40000 µs gives 25 fps, chosen for light types 0, 1
        // and 7 on the first three gimbal types, and for any nonzero light type on the four-light
        // gimbals.
        int frameDuration = 33333;
        if (GlobalVariable.gimbalType == GimbalType.Small_Double_Light
                || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C
        ) {
            byte lightType = GlobalVariable.sCameraLightType;
            if (lightType == 0 || lightType == 1 || lightType == 7) {
                frameDuration = 40000;
            }
        }
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW) {
            if (GlobalVariable.sCameraLightType != 0) {
                frameDuration = 40000;
            }
        }
        return frameDuration;
    }

    /**
     * Overload taking the index byte: SpsPpsUtils maps it to width, height and parameter sets,
     * unless the global list overrides them below.
     */
    private MediaFormat createFormat(byte firstFrameData) {
        SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
        int width = spsPpsUtils.getVideoW(firstFrameData);
        int height = spsPpsUtils.getVideoH(firstFrameData);
        String type = MediaFormat.MIMETYPE_VIDEO_AVC;
        boolean H265 = false;
        // Only these two index values select HEVC. Its three parameter sets [SPS, PPS, VPS] are
        // joined into csd-0 as VPS, SPS, PPS, while AVC takes csd-0 and csd-1 from the first two
        // entries.
        if (firstFrameData == (byte) 0x68 || firstFrameData == (byte) 0x69) {
            type = MediaFormat.MIMETYPE_VIDEO_HEVC;
            H265 = true;
        }

        List<byte[]> allPS = spsPpsUtils.getSpsAndPPS(firstFrameData);
        List<byte[]> globalPS = GlobalVariable.sVideoPSList;
        // A non-null global list replaces the sets looked up from the index, and its SPS the size.
        if(globalPS != null){
            allPS = globalPS;
            int[] size = getSpsWidthHeight(globalPS);
            width = size[0];
            height = size[1];
        }

        MediaFormat format = MediaFormat.createVideoFormat(type, width, height);
        if (H265) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(concatBytes(allPS.get(2), allPS.get(0), allPS.get(1))));
        } else {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(allPS.get(0)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(allPS.get(1)));
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // Max input size is one byte per pixel, for example 1920 × 1080 gives 2073600; only this
        // overload sets it.
        int bufferSize = width * height;
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        // The capture rate comes from the gimbal type alone, so it can differ from the frame
        // duration used for timestamps.
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, getCaptureRate());
        return format;
    }

    //创建录像格式
    private MediaFormat createFormat(List<byte[]> data) {
        // Overload taking a parameter-set list directly; the size comes from parsing its first
        // entry.
        int[] size = getSpsWidthHeight(data);
        int width = size[0];
        int height = size[1];
        String type = MediaFormat.MIMETYPE_VIDEO_AVC;
        boolean H265 = false;
        // Exactly three entries [SPS, PPS, VPS] means HEVC. Otherwise at least two are required.
        if(data.size() == 3){
            type = MediaFormat.MIMETYPE_VIDEO_HEVC;
            H265 = true;
        }

        MediaFormat format = MediaFormat.createVideoFormat(type, width, height);
        if (H265) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(concatBytes(data.get(2), data.get(0), data.get(1))));
        } else {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(data.get(0)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(data.get(1)));
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, getCaptureRate());
        return format;
    }

    /**
     * 从SPS读取视频宽高: the list's first entry, with its 4-byte start code; three entries mean
     * H.265.
     */
    private int[] getSpsWidthHeight(List<byte[]> data) {
        byte[] sps = new byte[data.get(0).length - 4];
        System.arraycopy(data.get(0), 4, sps, 0, sps.length);
        if (data.size() == 3) {
            // An unparsable H.265 SPS yields a 0 × 0 size rather than an exception.
            HevcSpsParser.SpsInfo info = new HevcSpsParser().parse(sps, sps.length + 3);
            return info == null ? new int[]{0, 0} : new int[]{info.width, info.height};
        }
        // H.264: the cropped width and height, read from the SPS the same way GduDecoder reads them.
        ConfigFrame frame = new ConfigFrame().parse(sps);
        ExpGolombDecoder decoder = new ExpGolombDecoder();
        return new int[]{decoder.getCroppedWidth(frame), decoder.getCroppedHeight(frame)};
    }

    /**
     * 30 by default, 60 for ByrT_6k, 25 for the four-light gimbals; unlike getFrameDurationUs,
     * light type is not consulted.
     */
    private int getCaptureRate() {
        int rate = 30;
        if (GlobalVariable.gimbalType == GimbalType.ByrT_6k) {
            rate = 60;
        } else if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW) {
            rate = 25;
        }
        return rate;
    }

    /**
     * Joins the arrays in argument order, for example lengths 24, 40 and 8 give a 72-byte result
     * with b2 starting at offset 24.
     */
    private byte[] concatBytes(byte[] b1, byte[] b2, byte[] b3) {
        byte[] result = new byte[b1.length + b2.length + b3.length];
        System.arraycopy(b1, 0, result, 0, b1.length);
        System.arraycopy(b2, 0, result, b1.length, b2.length);
        System.arraycopy(b3, 0, result, b1.length + b2.length, b3.length);
        return result;
    }

    /**
     * The queued object is held by reference; the worker copies only its first position bytes when
     * it takes it.
     */
    public void addData(DecoderPkgBean pkgBean) {
        if (!stopped) {
            dataQueue.offer(pkgBean);
        }
    }

    /**
     * Resets state before the thread check, so a restart on a running thread discards queued
     * frames and restarts timestamps at one frame duration.
     */
    public void start() {
        stopped = false;
        frameCount = 0;
        dataQueue.clear();
        if (this.workerThread != null) {
            return;
        }
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Waits for the writing thread to finish its file, so a start() that follows begins a new one.
     */
    public void stop() {
        // Set first so no new frames are queued while the thread shuts down.
        stopped = true;
        if (this.workerThread != null) {
            this.workerThread.interrupt();
            try {
                // Joining waits for recordVideo's finally block, so the file is closed or deleted
                // before stop() returns.
                this.workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.workerThread = null;
        }
        // Reset only after the join, so the finished thread cannot set it again.
        iFrameFound = false;
    }

    /**
     * Read when the thread enters recordVideo, so it must be set before start().
     */
    public void setFileName(String dir, String fileName) {
        this.fileName = fileName;
        this.directory = dir;
    }

    @Override
    public void run() {
        try {
            // The index is read once at thread start; an IOException from creating the muxer is
            // only printed, and workerThread stays set until stop().
            recordVideo(GlobalVariable.ppsspsIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
