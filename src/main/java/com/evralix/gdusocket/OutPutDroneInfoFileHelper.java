/*
 * Records flight data to a log file by polling three shared byte arrays from GlobalVariable every
 * 500 ms on a background thread and appending whichever are non-null. Start_VDRLOG_Thread starts
 * that thread unless one is alive. End_VDRLOG_Run sets the stop flag and clears the thread
 * reference. The loop then exits, appends a device-info trailer, closes the stream and clears
 * mFile, so the next run opens a new file. The file is created on the first write of a run, and
 * the oldest file under the directory may be deleted just before.
 */
package com.evralix.gdusocket;

import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.config.GduConfig;
import com.evralix.util.SystemUtils;
import com.evralix.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OutPutDroneInfoFileHelper {
    private static OutPutDroneInfoFileHelper outPutDroneInfoFileHelper;
    private File mFile = null;
    private OutputStream out = null;

    /**
     * Directory that holds the logs; both the pruning scan and new file names are built from it.
     */
    public static String VDR_FilePath = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile;
    private volatile Thread thread;
    private int tryTime = 0;
    /**
     * Set by End_VDRLOG_Run and cleared by Start_VDRLOG_Thread; only a loop that exits with this
     * set writes the trailer.
     */
    private boolean closerun = false;

    public static OutPutDroneInfoFileHelper getInstance() {
        if (null == outPutDroneInfoFileHelper) {
            outPutDroneInfoFileHelper = new OutPutDroneInfoFileHelper();
        }
        return outPutDroneInfoFileHelper;
    }

    private Thread newRecordThread(){
        return new Thread(){
            @Override
            public void run() {
                try {
                    tryTime = 0;
                    while (true) {
                        // A loop replaced by a newer thread leaves through the second check, and
                        // with closerun false it skips the trailer and keeps mFile.
                        if (closerun || thread != this) {
                            break;
                        }
                        append_A_Content();
                        append_B_Content();
                        appendBatteryInfo();
                        Thread.sleep(500);
                    }
                    if (closerun) { //结束后存储 附加消息
                        String2Byte();
                        saveLogFileInfo();
                        // Clearing mFile makes the next wirteFile build a new file name.
                        // String2Byte has already closed and nulled out if it was open.
                        mFile = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void saveLogFileInfo(){

    }


    private void append_A_Content(){
        addFinallyByte(GlobalVariable.fcInfo1);
    }

    private void append_B_Content(){
        addFinallyByte(GlobalVariable.fcInfo2);
    }

    private void appendBatteryInfo(){
        addFinallyByte(GlobalVariable.sBatteryInfo);
    }

    /**
     * 写入文件
     * */
    private void addFinallyByte(byte[] logCommond) {
        // A null source array just means nothing is written for it on this tick.
        if (logCommond==null) return;
        wirteFile(logCommond);
    }
    private void wirteFile(byte[] logCommond) {
        // On the first write of a run, old files are pruned, then the name is built from Android_,
        // the SN and a yyyyMMdd_HHmmss timestamp.
        if (null==mFile){
            initVdrFile();
            String fileName = VDR_FilePath+"/Android_"+ GlobalVariable.SN+"_"+ TimeUtil.getTime(System.currentTimeMillis(),"yyyyMMdd_HHmmss")+".log";
            mFile = new File(fileName);
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
        }
        if (logCommond != null) {
            try {
                if (null==out){
                    // Opened in append mode and kept open for later writes; if opening fails, out
                    // stays null and the next write tries again.
                    out = new FileOutputStream(mFile, true);
                }
                out.write(logCommond, 0, logCommond.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initVdrFile() {
        // Only one file is deleted per new log, so 42 existing files drop to 41, not 40.
        List<File> list = getFileSort(VDR_FilePath);
        int maxFileNum = 40;
        if (list.size() > maxFileNum) {
            File delFile = list.get(0);//按最后修改时间，第一个一定是是需要删除的
            delFile.delete();
        }
    }


    /**
     * Returns every regular file beneath path, including those in subdirectories, ordered
     * oldest-modified first.
     */
    public static List<File> getFileSort(String path) {

        List<File> lists = getFiles(path, new ArrayList<File>());

        if (lists != null && lists.size() > 0) {

            Collections.sort(lists, new Comparator<File>() {

                public int compare(File file, File newFile) {
                    if (file.lastModified() < newFile.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }

                }

            });

        }

        return lists;
    }


    /**
     * Adds to and returns the given list; a path that is not a directory adds nothing.
     */
    public static List<File> getFiles(String realpath, List<File> files) {

        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;

    }


    /**
     * Writes a semicolon-separated device summary as the last content of the file, then closes the
     * stream. Nothing is written if no stream was opened in this run.
     */
    private void String2Byte() {
        StringBuilder sb = new StringBuilder();
        sb.append("Android");
        sb.append(";sn:"+GlobalVariable.SN);
        sb.append(";model:"+ SystemUtils.getSystemModel());
        sb.append(";factory:"+SystemUtils.getDeviceBrand());
        sb.append(";system_version:"+SystemUtils.getSystemVersion());
        String userInfo = sb.toString();
        byte[] tempCommond  = userInfo.getBytes();
        if (out != null) {
            try {
                out.write(tempCommond, 0, tempCommond.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null){
                    out.close();
                }
                out = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void Start_VDRLOG_Thread(){

        Log.e("vdr_log","thread ------->"+thread);
        closerun = false;
        // After End_VDRLOG_Run, thread is null, so a fresh thread starts. An older loop that has
        // not yet exited then sees thread != this and leaves without the trailer.
        if (null==thread|| thread.getState() == Thread.State.TERMINATED) {
            thread = newRecordThread();
            thread.start();
        }
    }

    public void End_VDRLOG_Run() {
        closerun = true;
        // Clearing the reference lets the next Start_VDRLOG_Thread start a new thread right away.
        thread = null;
    }

}
