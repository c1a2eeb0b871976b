/*
 * Turns encoded frames and parameter sets into the payloads written over RTMP. For DOUYU_LIVE,
 * video passes through unchanged, headers are the joined parameter sets and audio loses two
 * leading bytes. Any other type builds FLV video tags: AVC when format is 1, otherwise HEVC, while
 * audio passes through unchanged. The live type set through setLiveType picks the branch on every
 * call.
 */
package com.lib.rtmp;

import com.lib.model.LiveType;

import java.util.List;

/**
 * 打包数据
 */

public class RtmpPack {

    /**
     * Null until setLiveType is called; every check is a != DOUYU_LIVE test, so null takes the
     * FLV-tag branch.
     */
    private LiveType mCurrentType;

    public void setLiveType(LiveType liveType) {
        mCurrentType = liveType;
    }

    /**
     * Without a format argument the FLV branch always builds H.264.
     */
    public byte[] getVideoBody(byte[] data) {
        if (mCurrentType != LiveType.DOUYU_LIVE) {
            return getWeiboVideoBody(data);
        } else {
            return getDouYuVideoBody(data);
        }
    }

    public byte[] getVideoBody(byte[] data, int format) {
        if (mCurrentType != LiveType.DOUYU_LIVE) {
            if (format == 1) {
                return getWeiboVideoBody(data);
            } else {
                return getH265VideoBody(data);
            }
        } else {
            return getDouYuVideoBody(data);
        }
    }

    public byte[] getVideoHeader(List<byte[]> mSpsPpsList) {
        if (mCurrentType != LiveType.DOUYU_LIVE) {
            return getWeiboVideoHeader(mSpsPpsList);
        } else {
            return getDouYuVideoHeader(mSpsPpsList);
        }
    }

    public byte[] getVideoHeader(List<byte[]> mSpsPpsList, int format) {
        if (mCurrentType != LiveType.DOUYU_LIVE) {
            if (format == 1) {
                return getWeiboVideoHeader(mSpsPpsList);
            } else {
                // H.265 needs exactly three sets in the order SPS, PPS, VPS. Otherwise null is
                // returned and no header is sent.
                if (mSpsPpsList != null && mSpsPpsList.size() == 3) {
                    return getH265VideoHeader(mSpsPpsList);
                } else {
                    return null;
                }

            }
        } else {
            return getDouYuVideoHeader(mSpsPpsList);
        }
    }

    public byte[] getAudioBody(byte[] data) {
        if (mCurrentType != LiveType.DOUYU_LIVE) {
            return data;
        } else {
            // Requires at least two bytes: a 10-byte input gives an 8-byte body.
            byte[] body = new byte[data.length - 2];
            System.arraycopy(data, 2, body, 0, data.length - 2);
            return body;
        }
    }

    public byte[] getAudioHeader() {
        return null;
    }

    private byte[] getH265VideoBody(byte[] data) {
        if (data == null) {
            return data;
        }
        // The first four bytes are taken as a start code; a 4-byte input comes back unchanged. For
        // example, a 1004-byte frame gives a 1000-byte body, length bytes 00 00 03 E8 and a
        // 1009-byte tag.
        int body_size = data.length - 4;
        if (body_size == 0) {
            return data;
        }
        byte[] tag_data;
        boolean is_iframe = hasKeyUnit(data, true);
        int  index = 0;
        tag_data = new byte[9 + body_size];
        if (is_iframe) {
            tag_data[index++] = 0x1C; // high 4 bits: 1-key frame; low 4 bits: 12-H265 VideoTagHeader
        } else {
            tag_data[index++] = 0x2C; // high 4 bits: 2-inter frame; low 4 bits: 12-H265 VideoTagHeader
        }
        tag_data[index++] = 0x01; //AVCWrite Data
        tag_data[index++] = 0x00; // 3xCTS
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;

        // Big-endian body length, so the receiver reads the body as one length-prefixed unit.
        tag_data[index++] = (byte) ((body_size >> 24) & 0xff);
        tag_data[index++] = (byte) ((body_size >> 16) & 0xff);
        tag_data[index++] = (byte) ((body_size >> 8) & 0xff);
        tag_data[index++] = (byte) (body_size & 0xff);
        System.arraycopy(data, 4,tag_data, index, body_size);

        return tag_data;
    }

    /**
     * A frame may hold several units behind start codes, e.g. SPS, PPS, SEI and IDR. It is a key
     * frame when any unit is an H.264 IDR (type 5) or an H.265 IRAP picture (types 16 to 21).
     */
    private static boolean hasKeyUnit(byte[] data, boolean hevc) {
        for (int i = 3; i < data.length; i++) {
            // A 4-byte start code 00 00 00 01 also matches, since its last three bytes are 00 00
            // 01.
            if (data[i - 3] == 0 && data[i - 2] == 0 && data[i - 1] == 1) {
                // H.265 keeps the type in bits 1 to 6 of the first header byte, so 0x26 gives 19,
                // a key unit; H.264 keeps it in the low five bits, so 0x65 gives 5.
                int type = hevc ? (data[i] & 0x7E) >> 1 : data[i] & 0x1F;
                if (hevc ? type >= 16 && type <= 21 : type == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    private byte[] getDouYuVideoBody(byte[] data) {
        return data;
    }

    /**
     * Input is one NAL unit behind a 4-byte start code, the same layout as the H.265 body. A
     * frame holding an IDR unit (low-five-bit NAL type 5) is a key frame.
     */
    private byte[] getWeiboVideoBody(byte[] data) {
        if (data == null) {
            return data;
        }
        // Same 9-byte tag prefix as the H.265 body; only the first byte differs.
        int body_size = data.length - 4;
        if (body_size == 0) {
            return data;
        }
        byte[] tag_data;
        boolean is_iframe = false;
        is_iframe = hasKeyUnit(data, false);
        int index = 0;
        tag_data = new byte[9 + body_size];
        if (is_iframe) {
            tag_data[index++] = 0x17; // high 4 bits: 1-key frame; low 4 bits: 7-AVC VideoTagHeader
        } else {
            tag_data[index++] = 0x27; // high 4 bits: 2-inter frame; low 4 bits: 7-AVC VideoTagHeader
        }
        tag_data[index++] = 0x01; //AVCWrite Data
        tag_data[index++] = 0x00; // 3xCTS
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;

        tag_data[index++] = (byte) ((body_size >> 24) & 0xff);
        tag_data[index++] = (byte) ((body_size >> 16) & 0xff);
        tag_data[index++] = (byte) ((body_size >> 8) & 0xff);
        tag_data[index++] = (byte) (body_size & 0xff);
        System.arraycopy(data, 4,tag_data, index, body_size);

        return tag_data;
    }

    /**
     * Every set is stripped of its 4-byte start code. The SPS must keep at least 15 bytes after
     * that. The sets together may hold at most 981 bytes, since the 1024-byte buffer also carries
     * 43 fixed bytes.
     */
    private byte[] getH265VideoHeader(List<byte[]> mSpsPpsList) {
        // The list order is SPS, PPS, VPS, but the record writes them as VPS, SPS, PPS.
        byte[] header_tmp = mSpsPpsList.get(2);
        byte[] vps_datas = new byte[header_tmp.length - 4];
        System.arraycopy(header_tmp, 4, vps_datas, 0, header_tmp.length - 4);
        header_tmp = mSpsPpsList.get(0);
        byte[] sps_datas = new byte[header_tmp.length - 4];
        System.arraycopy(header_tmp, 4, sps_datas, 0, header_tmp.length - 4);
        header_tmp = mSpsPpsList.get(1);
        byte[] pps_datas = new byte[header_tmp.length - 4];
        System.arraycopy(header_tmp, 4, pps_datas, 0, header_tmp.length - 4);
        int vps_len = vps_datas.length;
        int sps_len = sps_datas.length;
        int pps_len = pps_datas.length;
        byte[] tag_data = new byte[1024];
        int index = 0;
        // Key frame with codec 12, packet type 0 for a sequence header, three zero CTS bytes, then
        // configuration version 1.
        tag_data[index++] = 0x1C;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x01;
        // SPS bytes 3 to 14 are the 12 profile, tier and level bytes that follow its NAL header in
        // the record.
        tag_data[index++] = sps_datas[3];
        tag_data[index++] = sps_datas[4];
        tag_data[index++] = sps_datas[5];
        tag_data[index++] = sps_datas[6];

        tag_data[index++] =  sps_datas[7];
        tag_data[index++] =  sps_datas[8];
        tag_data[index++] =  sps_datas[9];
        tag_data[index++] =  sps_datas[10];

        tag_data[index++] =  sps_datas[11];
        tag_data[index++] =  sps_datas[12];
        tag_data[index++] =  sps_datas[13];
        tag_data[index++] =  sps_datas[14];
        // These eight bytes stay zero.
        index += 2;
        index += 2;
        index += 2;
        index += 2;

        // 0x03 is the number of parameter-set arrays that follow: VPS, SPS and PPS.
        tag_data[index++] = (byte) 0x83;
        tag_data[index++] = 0x03;
        tag_data[index++] = (byte) 0x20;
        tag_data[index++] = 0x00;
        // 0x20, 0x21 and 0x22 are the NAL types 32, 33 and 34 of VPS, SPS and PPS, each followed
        // by a count of 1 and a 2-byte length.
        tag_data[index++] = 0x01;

        tag_data[index++] = (byte) ((vps_len >> 8) & 0xff);
        tag_data[index++] = (byte) (vps_len & 0xff);

        System.arraycopy(vps_datas, 0, tag_data, index, vps_len);
        index += vps_len;

        tag_data[index++] = 0x21;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x01;

        tag_data[index++] = (byte) ((sps_len >> 8) & 0xff);
        tag_data[index++] = (byte) (sps_len & 0xff);
        System.arraycopy(sps_datas, 0, tag_data, index, sps_len);
        index += sps_len;

        tag_data[index++] = 0x22;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x01;

        tag_data[index++] = (byte) ((pps_len >> 8) & 0xff);
        tag_data[index++] = (byte) (pps_len & 0xff);
        System.arraycopy(pps_datas, 0, tag_data, index, pps_len);
        index += pps_len;
        // Trims the 1024-byte buffer to what was written: for example, a 24-byte VPS, 40-byte SPS
        // and 7-byte PPS give 43 + 71 = 114 bytes.
        byte[] sequence = new byte[index];
        System.arraycopy(tag_data, 0, sequence, 0, index);
        return sequence;
    }

    private byte[] getDouYuVideoHeader(List<byte[]> mSpsPpsList) {
        // Needs at least two entries; both keep their start codes and are joined SPS first.
        byte[] header_tmp = mSpsPpsList.get(0);
        byte[] header_tmp1 = mSpsPpsList.get(1);
        byte[] spsAndPpsBytes =
                new byte[header_tmp.length + header_tmp1.length];
        System.arraycopy(header_tmp, 0, spsAndPpsBytes, 0, header_tmp.length);
        System.arraycopy(header_tmp1, 0, spsAndPpsBytes, header_tmp.length,
                header_tmp1.length);
        return spsAndPpsBytes;
    }

    private byte[] getWeiboVideoHeader(List<byte[]> mSpsPpsList) {

        byte[] header_tmp = mSpsPpsList.get(0);
        // Each set loses a 4-byte start code, and the SPS must keep at least 4 bytes after that,
        // for indexes 1 to 3 below.
        byte[] sps_datas = new byte[header_tmp.length - 4];
        System.arraycopy(header_tmp, 4, sps_datas, 0, header_tmp.length - 4);
        header_tmp = mSpsPpsList.get(1);
        byte[] pps_datas = new byte[header_tmp.length - 4];
        System.arraycopy(header_tmp, 4, pps_datas, 0, header_tmp.length - 4);
        int sps_len = sps_datas.length;
        int pps_len = pps_datas.length;
        // 16 fixed bytes: 5 tag bytes, version, 3 profile bytes, 2 flag bytes, 2 SPS length bytes,
        // the PPS count and 2 PPS length bytes. A 14-byte SPS and an 8-byte PPS with start codes
        // give 16 + 10 + 4 = 30.
        byte[] tag_data = new byte[16 + sps_len + pps_len];
        int index = 0;
        tag_data[index++] = 0x17;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x00;
        tag_data[index++] = 0x01;
        tag_data[index++] = sps_datas[1];
        tag_data[index++] = sps_datas[2];
        tag_data[index++] = sps_datas[3];
        // 0xff sets 4-byte NAL lengths, matching the 4-byte size in the body tag, and 0xe1 says
        // one SPS follows.
        tag_data[index++] = (byte) 0xff;
        tag_data[index++] = (byte) 0xe1;
        tag_data[index++] = (byte) ((sps_len >> 8) & 0xff);
        tag_data[index++] = (byte) (sps_len & 0xff);
        for (int i = 0; i < sps_len; i++) {
            tag_data[index++] = sps_datas[i];
        }
        // One PPS follows.
        tag_data[index++] = 1;
        tag_data[index++] = (byte) ((pps_len >> 8) & 0xff);
        tag_data[index++] = (byte) (pps_len & 0xff);
        for (int i = 0; i < pps_len; i++) {
            tag_data[index++] = pps_datas[i];
        }
        return tag_data;
    }
}
