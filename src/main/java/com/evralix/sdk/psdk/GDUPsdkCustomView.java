/*
 * Downloads a custom widget layout and its icons from a payload device over the shared socket
 * connection, and collects streamed status text for display. The constructor registers two cycle
 * callbacks. One rebuilds multi-packet text for the message listener; the other stores file
 * packets keyed by index. getCustomView starts a chain in which sendCmd learns a file's packet
 * count, length and CRC, and packets then gather in mFileMap. downloadFinish either assembles the
 * file and checks its CRC or asks for the missing packets. After the config file come the icon
 * list and then each icon in turn, and all the fields for the current file are shared by every
 * step.
 */
package com.evralix.sdk.psdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.CRCX25;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class GDUPsdkCustomView {
    /**
     * Holds the text of the packets received so far for one message; it is null between messages,
     * so fragments that arrive before a packet with index 0 are dropped.
     */
    private StringBuilder builder;

    private OnPSDKCustomMsgChangeListener onPSDKCustomMsgChangeListener;
    private String floatWindowStr = "";                                 //底部文字
    private String configFile = "";                                     //配置文件内容

    /**
     * mFileCrc, mFileLen and mFilePckNum come from the reply to sendCmd; mCurrentLen is the sum of
     * the lengths of the packets now stored in mFileMap.
     */
    private short mFileCrc;
    private int mFileLen = 0;
    private int fileType = 0;
    private int mCurrentPckNum;
    private long mCurrentLen;
    private long mFilePckNum;
    /**
     * The TreeMap keeps packets sorted by index, so assembleFile joins them in order whatever
     * order they arrived in.
     */
    private TreeMap<Integer, byte[]> mFileMap;

    private OnPsdkCustomViewListener onPsdkCustomViewListener;

    /**
     * Position in iconNames of the icon being downloaded; assembleFile uses it to name the decoded
     * bitmap and to pick the next request.
     */
    private int currentIconIndex = 0;
    private List<String> iconNames = new ArrayList<>();
    private HashMap<String, Bitmap> iconsMap = new HashMap<>();

    private GduCommunication3 mGduCommunication3;

    public GDUPsdkCustomView() {
        mGduCommunication3 = GduSocketManager.getInstance().getCommunication();
        // Text frame layout: byte 0 is the packet total, byte 1 the packet index, bytes 2-3 the
        // payload length with the low byte first, and the payload starts at byte 4.
        mGduCommunication3.addCycleACKCB(83886176, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 mResponseData) {
                if (mResponseData != null){
                    byte[] RespData =mResponseData.frameContent;
                    if (RespData != null && RespData.length >= 4){

                        byte packetIndex = RespData[1];
                        byte packetTotal = RespData[0];
                        short dataLen = ByteUtilsLowBefore.byte2short(RespData,2);
                        // Rejects lengths that are negative or longer than what follows the 4-byte
                        // header; for example, a 20-byte frame allows at most 16 payload bytes.
                        if (dataLen < 0 || dataLen > RespData.length - 4) {
                            return;
                        }
                        byte[] buffer = new byte[dataLen];
                        System.arraycopy(mResponseData.frameContent, 4, buffer, 0, dataLen);

                        // Index 0 starts a new message and discards any half-built one.
                        if (packetIndex == 0){
                            builder = new StringBuilder();
                        }
                        if (builder != null){
                            builder.append(new String(buffer));
                        }

                        // With a total of 3, index 2 ends the message; builder is then set to
                        // null, so stray fragments wait for the next index 0.
                        if (packetIndex == packetTotal-1){//最后一个包
                            if (builder != null){
                                floatWindowStr = builder.toString();
                                if (onPSDKCustomMsgChangeListener != null){
                                    onPSDKCustomMsgChangeListener.onMsgChange(floatWindowStr);
                                }
                                builder = null;
                            }
                        }
                    }
                }
            }
        });

        mGduCommunication3.addCycleACKCB(83886186, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 mResponseData) {
                dealDownloadFile(cmdID,mResponseData);
            }
        });
    }

    /**
     * File frame layout: byte 0 is a flag, bytes 1-2 the payload length, bytes 3-4 the packet
     * index, and data starts at byte 5; only frames with cmdID 0 are handled.
     */
    private void dealDownloadFile(byte cmdID, GduFrame3 mResponseData) {
        if (cmdID == 0){//通信成功

            if (mResponseData != null) {
                byte[] RespData = mResponseData.frameContent;
                if (RespData != null && RespData.length >= 5) {

                    // This byte is compared against 1 and 3, not against a packet count: 1 marks
                    // the first packet and 3 marks the last.
                    byte packetTotal = RespData[0];
                    short packetLen = ByteUtilsLowBefore.byte2short(RespData,1);
                    short packetIndex = ByteUtilsLowBefore.byte2short(RespData,3);
                    if (packetLen < 0 || packetLen > RespData.length - 5) {
                        return;
                    }

                    byte[] mData = new byte[packetLen];
                    System.arraycopy(mResponseData.frameContent, 0+5, mData, 0, packetLen);
                    if (mFileMap == null) {
                        mFileMap = new TreeMap<>();
                    }
                    // A repeated index replaces the earlier bytes, and the old length is
                    // subtracted so mCurrentLen counts each index once; if index 4 arrives twice
                    // with 200 bytes, the total grows by only 200.
                    byte[] oldData = mFileMap.put((int) packetIndex, mData);
                    if (oldData != null) {
                        mCurrentLen -= oldData.length;
                    }
                    mCurrentLen += packetLen;

                    //第一个包
                    if (fileType == 1){
                        // For the config file, the first packet notifies the listener that the
                        // download has started.
                        if (packetTotal == 1){
                            if (onPsdkCustomViewListener != null){
                                onPsdkCustomViewListener.onDownloadStart();
                            }
                        }else if (packetTotal == 3){//最后一个包
                            // The early return keeps downloadFinish from running a second time at
                            // the general check below.
                            if (mCurrentLen == mFileLen || mCurrentPckNum == mFilePckNum){
                                downloadFinish();
                                return;
                            }
                        }
                    }

                    //如果是最后一个包 或者传输字节数和总字节数相等
                    if (packetTotal == 3 || mCurrentLen == mFileLen || mCurrentPckNum == mFilePckNum) {
                        // For example, with mFileLen 500 and packets of 220, 220 and 60 bytes, the
                        // third packet brings mCurrentLen to 500 and ends the file even without
                        // the last-packet flag.
                        downloadFinish();
                    }
                }
            }
        }
    }

    /**
     * Assembles only when the received byte count matches the announced length; otherwise it asks
     * for the missing indices.
     */
    private void downloadFinish(){
        if (mCurrentLen == mFileLen){
            //传输的总字节数和传过来的文件字节数一致，开始合包并判断CRC
            assembleFile();
        }else{
            //重传
            reDownloadFile();
        }
    }

    /**
     * Copies the packets in ascending index order into a buffer of mFileLen bytes, which relies on
     * mCurrentLen equalling mFileLen so that the packets fit exactly.
     */
    private void assembleFile(){
        byte[] bytes = new byte[mFileLen];
        int point = 0;

        Iterator<Integer> iterator = mFileMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            byte[] value = mFileMap.get(next);
            byte[] packet = new byte[value.length];
            System.arraycopy(value, 0, packet, 0, value.length);

            System.arraycopy(packet, 0, bytes, point, packet.length);
            point += packet.length;
        }

        // The CRC is computed over the whole assembled file and compared with the value from the
        // sendCmd reply.
        boolean status = crc(bytes, mFileLen);
        if (status){

            // Each verified file leads to the next request: config file (type 1), then icon list
            // (type 2), then each icon (type 3).
            if (fileType == 1){//配置文件
                String iconString = new String(bytes);
                configFile = iconString;
                sendGetFileCmd((byte) 2,"icon_list");
            }else if (fileType == 2){//icon名字
                String strName = new String(bytes);
                iconNames.add(strName);

                // Icon downloads begin once the number of collected names equals mFilePckNum from
                // the latest reply.
                if (iconNames.size() == mFilePckNum){
                    currentIconIndex = 0;
                    sendGetFileCmd((byte) 3,iconNames.get(currentIconIndex));
                }
            }else if (fileType == 3){//icon文件
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                String iconName = iconNames.get(currentIconIndex);
                iconsMap.put(iconName, bitmap);

                // Icons are fetched one at a time; after the last one, the listener receives the
                // config text and the name-to-bitmap map.
                if (currentIconIndex < iconNames.size()-1){
                    currentIconIndex++;
                    sendGetFileCmd((byte) 3,iconNames.get(currentIconIndex));
                }else {
                    if (onPsdkCustomViewListener != null){
                        onPsdkCustomViewListener.onDownloadFinished(configFile, iconsMap);
                    }
                }
            }
        }else {
            //校验失败，重新获取当前文件
            if (fileType == 1){
                sendGetFileCmd((byte) 1,"custom_widget_list");
            }else if (fileType == 2){
                sendGetFileCmd((byte) 2,"icon_list");
            }else if (fileType == 3){
                sendGetFileCmd((byte) 3,iconNames.get(currentIconIndex));
            }
        }
    }

    private boolean crc(byte[] data, int length){
        // The X.25 CRC over the first length bytes is cut to 16 bits to compare with the short
        // value the device sent.
        short crc = (short) CRCX25.crc_calculate(data, 0, length);
        if (crc == mFileCrc){
            return true;
        }else {
            return false;
        }
    }

    private void reDownloadFile(){
        // Builds a text list such as "[3,7,9]" of missing indices and sends it as a type-4 request
        // in the same 128-byte layout as sendCmd.
        int[] lostArray = getLostNumArray();
        if (lostArray != null && lostArray.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int length = lostArray.length;
            for (int i = 0; i < length; i++) {
                sb.append(lostArray[i]);
                // A comma is added only if the next number and its separators fit within 123
                // characters; otherwise the list is closed early. For example, at length 120 with
                // a next number of "15", 120+2+2=124 exceeds 123, so "]" is appended.
                if (i != length - 1 && sb.length() + String.valueOf(lostArray[i + 1]).length() + 2 <= 128 - 5) {
                    sb.append(",");
                }else {
                    sb.append("]");
                    break;
                }
            }

            byte[] data = new byte[128];
            data[0] = 0x04;

            short len = (short) data.length;
            byte[] lenByte = ByteUtilsLowBefore.short2byte(len);
            data[1] = lenByte[0];
            data[2] = lenByte[1];

            byte[] str = sb.toString().getBytes();
            short strLen = (short) str.length;
            byte[] strByte = ByteUtilsLowBefore.short2byte(strLen);
            System.arraycopy(strByte, 0, data, 3, strByte.length);
            System.arraycopy(str, 0, data, 5, str.length);

            mGduCommunication3.psdkGetCustomWidgetCmd(data, new SocketCallBack3() {
                @Override
                public void callBack(byte cmdID, GduFrame3 mResponseData) {

                }
            });
        }else {
            return;
        }
    }

    /**
     * Checks indices 0 to mFilePckNum-1 against mFileMap and returns null rather than an empty
     * array when none are missing.
     */
    private int[] getLostNumArray(){
        List<Integer> lostNumList = new ArrayList<>();
        for(int i = 0; i< mFilePckNum; i++){
            if (mFileMap.containsKey(i)){

            }else {
                lostNumList.add(i);
            }
        }
        int[] lostNumArray = new int[lostNumList.size()];
        if (lostNumList.size() !=0){
            for (int i = 0;i<lostNumList.size(); i++){
                lostNumArray[i] = lostNumList.get(i);
            }
            return lostNumArray;
        }else {
            return null;
        }
    }

    private void sendCmd(final byte type,final String filename){
        // Request layout: byte 0 is the file type, bytes 1-2 the total length 128 with the low
        // byte first, bytes 3-4 the name length, and the name starts at byte 5, so a name can be
        // at most 123 bytes.
        byte[] data = new byte[128];
        data[0] = type;
        short len = (short) data.length;
        byte[] lenByte = ByteUtilsLowBefore.short2byte(len);
        data[1] = lenByte[0];
        data[2] = lenByte[1];

        byte[] fileName = filename.getBytes();
        short slen = (short) fileName.length;
        byte[] slenByte = ByteUtilsLowBefore.short2byte(slen);
        System.arraycopy(slenByte, 0, data, 3, slenByte.length);
        System.arraycopy(fileName, 0, data, 5, fileName.length);

        mGduCommunication3.psdkGetCustomWidgetCmd(data, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 mResponseData) {
                if (cmdID == 0) {
                    byte[] RespData = mResponseData.frameContent;
                    // The reply must be longer than 11 bytes: the packet count is an int at offset
                    // 2, the file length an int at 6, and the CRC a short at 10.
                    if (RespData != null && RespData.length > 11) {
                        // The file state is reset only when the device answers, so fileType labels
                        // the packets that follow this reply.
                        fileType = type;
                        mCurrentLen = 0;

                        mFilePckNum = ByteUtilsLowBefore.byte2Int(RespData, 2);
                        mFileLen = ByteUtilsLowBefore.byte2Int(RespData, 6);
                        mFileCrc = ByteUtilsLowBefore.byte2short(RespData, 10);
                    }
                }
            }
        });
    }

    /**
     * Clearing first stops indices left from the previous file from counting toward the new one.
     */
    private void sendGetFileCmd(final byte type,final String filename){
        if (mFileMap != null){
            mFileMap.clear();
        }

        sendCmd(type, filename);
    }

    public void setOnPSDKCustomMsgChangeListener(OnPSDKCustomMsgChangeListener listener){
        onPSDKCustomMsgChangeListener = listener;
    }

    public void getCustomView(OnPsdkCustomViewListener listener){
        onPsdkCustomViewListener = listener;
        // Clears names so that repeated calls do not add to a previous icon list.
        iconNames.clear();
        sendGetFileCmd((byte) 1,"custom_widget_list");
    }





    public interface OnPSDKCustomMsgChangeListener{
        void onMsgChange(String str1);
    }

    public interface OnPsdkCustomViewListener{
        void onDownloadStart();
        void onDownloading(int progress);
        void onDownloadFinished(String configFile, HashMap<String, Bitmap> iconHashMap);
        void onDownloadError(int errorCode);
    }
}
