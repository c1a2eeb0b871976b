/*
 * Records 16 kHz mono 16-bit PCM from the microphone and encodes it to AAC frames with ADTS
 * headers, optionally writing them to a file and handing each frame to a listener. Two threads run
 * in parallel: AudioRecorder reads PCM chunks into a bounded queue, and AudioEncorder takes them,
 * feeds MediaCodec and drains its output. Both are built and configured in the constructor,
 * started together by startRecord and told to stop by stopRecord, after which each releases its
 * own resources when its loop ends. Because they are Thread objects, one manager can record only
 * once.
 */
package com.lib.client;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * MediaCodec编码
 **/
public class AudioRecordManager {
    private final int sampleRateInHz = 16000;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecorder mAudioRecorder;
    private AudioEncorder mAudioEncorder;
    private String audioFilePath;
    private String tag = "AudioRecordManager";
    private OnAudioRecordListener mOnAudioRecordListener;
    /**
     * Hands PCM chunks from the recorder thread to the encoder thread; put blocks when 1024 chunks
     * are waiting, and take blocks when none are.
     */
    private ArrayBlockingQueue queue;//录制-编码 队列

    /**
     * size holds what AudioRecord.read returned: the number of valid bytes, or a negative error
     * code.
     */
    private class AudioData {//包装录制的pcm数据
        private ByteBuffer buffer;
        private int size;
    }

    public interface OnAudioRecordListener {
        /**
         * Called on the encoder thread with one complete ADTS frame, header included.
         */
        void onAudioRecord(byte[] encodeData);//录制回调-编码后数据
    }

    public AudioRecordManager(String audioFilePath) {
        this.audioFilePath = audioFilePath;
        queue = new ArrayBlockingQueue<>(1024);
        mAudioRecorder = new AudioRecorder();
        mAudioEncorder = new AudioEncorder();
    }

    public void setOnAudioRecordListener(OnAudioRecordListener onAudioRecordListener) {
        this.mOnAudioRecordListener = onAudioRecordListener;
    }

    /**
     * Each thread can be started only once; calling this a second time throws
     * IllegalThreadStateException.
     */
    public void startRecord() {
        mAudioRecorder.start();
        mAudioEncorder.start();
    }

    /**
     * Only clears the loop flags; each thread finishes its current iteration and then releases its
     * own resources.
     */
    public void stopRecord() {
        mAudioRecorder.stopRecording();
        mAudioEncorder.stopEncording();
    }

    public class AudioRecorder extends Thread {
        private AudioRecord mAudioRecord;//录制声音任务实体
        private int minBufferSize;//录制缓冲区大小
        /**
         * Cleared from another thread by stopRecording, so it is volatile for the recorder loop to
         * see the change.
         */
        private volatile boolean isRecording = true;

        public AudioRecorder() {
            initRecorder();
        }

        public void run() {
            super.run();
            startRecording();
        }

        public void initRecorder() {
            // Twice the platform minimum, used as the size of every chunk read; the encoder
            // computes the same value for its input limit.
            minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 2;//录制缓冲区大小
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, minBufferSize);//录制实例对象
            // A recorder that failed to initialize never enters the read loop, but run still
            // reaches release.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                isRecording = false;
                return;
            }
        }

        /**
         * stop is called only on an initialized AudioRecord, while release is called either way.
         */
        public void release() {
            if (mAudioRecord != null) {
                int status = mAudioRecord.getState();
                if (status == AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.stop();
                }
                mAudioRecord.release();
            } else {
                return;
            }
        }

        public void startRecording() {
            if (mAudioRecord == null) return;
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) mAudioRecord.startRecording();
            while (isRecording) {
                long beginTime = System.currentTimeMillis();
                // A new direct buffer per chunk, since earlier chunks may still sit in the queue
                // waiting for the encoder.
                AudioData audioDate = new AudioData();
                audioDate.buffer = ByteBuffer.allocateDirect(minBufferSize);
                // read leaves the buffer position at 0, so the encoder's put copies the whole
                // capacity, while size marks how many bytes are valid.
                audioDate.size = mAudioRecord.read(audioDate.buffer, minBufferSize);
                try {
                    if (queue != null) {
                        // Blocks while the queue is full, so recording waits for the encoder to
                        // catch up.
                        queue.put(audioDate);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long endTime = System.currentTimeMillis();
                long mSyncTime = endTime - beginTime;
                Log.i(tag, "录制耗时-毫秒==" + mSyncTime);
            }
            release();
        }

        public void stopRecording() {
            isRecording = false;
        }
    }

    public class AudioEncorder extends Thread {
        private MediaCodec mEncorder;
        private OutputStream mFileStream;
        private int minBufferSize;//编码缓冲区大小
        private volatile Boolean isEncording = false;

        public AudioEncorder() {
            isEncording = true;
            initEncorder();
        }

        public void run() {
            super.run();
            startEncording();
        }

        private void initEncorder() {
            minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 2;
            try {
                mEncorder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One channel at 16000 Hz with AAC LC, matching the fixed freqIdx 8, chanCfg 1 and
            // profile 2 written in addADTStoPacket.
            MediaFormat mEncodeFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRateInHz, 1);
            mEncodeFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC); // 音频类型
            mEncodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC); // AAC的编码格式
            // Sets the bit rate to the same number as the sample rate, 16000 bits per second.
            mEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, sampleRateInHz); //比特率
            // Allows an input buffer four times one recorder chunk, so a whole chunk fits in the
            // put below.
            mEncodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufferSize * 4);
            mEncorder.configure(mEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }

        public void startEncording() {
            if (mEncorder == null) return;
            mEncorder.start();
            try {
                // The cache file is opened only when a non-empty path was given.
                if (!TextUtils.isEmpty(audioFilePath)) {//录制生成cache文件
                    mFileStream = new FileOutputStream(audioFilePath);
                }
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
                while (isEncording) {//开启编码
                    long beginTime = System.currentTimeMillis();
                    AudioData audioData = getAudioData();//从队列 获取录制的数据
                    // null comes from an interrupted take; the loop then checks the stop flag
                    // again.
                    if (audioData == null) continue;
                    // Timeout 0 does not wait: if no codec input buffer is free, the chunk just
                    // taken is dropped.
                    int inputBufferIndex = mEncorder.dequeueInputBuffer(0);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = mEncorder.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();//清空不相关的字节
                        inputBuffer.put(audioData.buffer);//送去编码器
                        // Presentation time in microseconds, taken from System.nanoTime when the
                        // chunk is queued.
                        mEncorder.queueInputBuffer(inputBufferIndex, 0, audioData.size, System.nanoTime() / 1000, 0);
                    }

                    int outputBufferIndex = mEncorder.dequeueOutputBuffer(mBufferInfo, 0);
                    // Drains every output that is ready now; any negative index, such as
                    // try-again-later or a format change, ends the inner loop.
                    while (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = mEncorder.getOutputBuffer(outputBufferIndex);
                        // Codec config data is not written, because each ADTS header already
                        // carries profile, rate and channel settings.
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            mEncorder.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = mEncorder.dequeueOutputBuffer(mBufferInfo, 0);
                            continue;
                        }
                        // Seven extra bytes hold the ADTS header without CRC, so a 300-byte AAC
                        // frame becomes 307 bytes.
                        byte[] outByte = new byte[outputBuffer.limit() + 7];
                        addADTStoPacket(outByte, outByte.length);//添加ADTS头
                        // Copies the encoded payload in after the header, starting from the output
                        // buffer's current position.
                        outputBuffer.get(outByte, 7, outputBuffer.limit());
                        if (mFileStream != null) {
                            mFileStream.write(outByte);//保存cache文件
                        }
                        if (mOnAudioRecordListener != null) {
                            mOnAudioRecordListener.onAudioRecord(outByte);//回调编码后的数据
                        }
                        // The buffer goes back to the codec only after outByte, a copy, has been
                        // written and passed on.
                        mEncorder.releaseOutputBuffer(outputBufferIndex, false);//释放
                        outputBufferIndex = mEncorder.dequeueOutputBuffer(mBufferInfo, 0);//从输出队列中再取一次
                    }
                    long endTime = System.currentTimeMillis();
                    long mSyncTime = endTime - beginTime;
                    Log.i(tag, "编码耗时-毫秒==" + mSyncTime);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether the loop ends normally or an exception ends it.
                release();
            }
        }

        public void stopEncording() {
            isEncording = false;
        }

        /**
         * Blocks until the recorder supplies a chunk; returns null when interrupted or when there
         * is no queue.
         */
        public AudioData getAudioData() {//阻塞方法
            if (queue != null) {
                AudioData data = null;
                try {
                    data = (AudioData) queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return data;
            }
            return null;
        }

        /**
         * 添加ADTS头
         */
        private void addADTStoPacket(byte[] packet, int packetLen) {
            // Fills the 7-byte ADTS header: 0xFF 0xF1 is the sync word for MPEG-4 without CRC, and
            // the 13-bit frame length, header included, spans bytes 3 to 5. For packetLen 307:
            // byte 2 = 64 + 32 + 0 = 0x60, byte 3 = 64 + (307 >> 11 = 0) = 0x40, byte 4 = 307 >> 3
            // = 38 = 0x26, byte 5 = (3 << 5) + 0x1F = 0x7F.
            int profile = 2; // AAC LC
            int freqIdx = 8; // 8: 16KHz
            int chanCfg = 1; // mono
            packet[0] = (byte) 0xFF;
            packet[1] = (byte) 0xF1;
            packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
            packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
            packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
            packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
            packet[6] = (byte) 0xFC;
        }

        /**
         * Called from the finally block of startEncording, so it also runs after an IOException;
         * the file is flushed and closed before the codec is stopped and released.
         */
        public void release() {
            if (mFileStream != null) {
                try {
                    mFileStream.flush();
                    mFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mEncorder != null) {
                mEncorder.stop();
                mEncorder.release();
            }
        }
    }

}
