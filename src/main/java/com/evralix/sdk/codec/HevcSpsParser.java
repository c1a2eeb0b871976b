/*
 * Parses an HEVC sequence parameter set to extract the general profile and level and the luma
 * picture width and height. The nested BitReader walks the bytes most significant bit first and
 * drops a 0x03 that follows two zero bytes. It offers fixed-width reads and unsigned and signed
 * Exp-Golomb reads. parse drives one reader through the fields in syntax order: a fixed header,
 * the profile_tier_level block with its per-sub-layer parts, then the Exp-Golomb fields. It
 * returns null only for a short buffer or a bad sub-layer count. Otherwise it returns an SpsInfo
 * whose width and height stay 0 if a later check stops it early.
 */
package com.evralix.sdk.codec;

public class HevcSpsParser {

    class BitReader {

        /**
         * bytePos indexes the next unread byte, bitPos counts bits still unread in currentByte,
         * and zeroCount counts consecutive zero bytes for emulation-prevention removal.
         */
        int bytePos = 0;
        int bitPos = 0;
        int limit;
        byte currentByte = 0;
        int zeroCount = 0;
        byte data[];

        public BitReader(byte data[], int limit) {
            this.data = data;
            this.limit = limit;
        }

        /**
         * Reads at or past limit return 0 instead of throwing, so an over-long read yields zero
         * bits. After the second consecutive zero byte, a following 0x03 is skipped; for example
         * 00 00 03 01 returns 00, 00, then 01.
         */
        public byte readByte() {
            if (bytePos >= limit)
                return 0;
            byte result = data[bytePos];
            bytePos++;
            if (result == 0x00) {
                zeroCount++;
                // 0x000003 只要看到有这个模式，直接删除这个3，认为是防竞争
                if (bytePos < limit && zeroCount == 2 && data[bytePos] == 0x03) {
                    bytePos++;
                    zeroCount = 0;
                }
            }
            else
                zeroCount = 0;
            return result;
        }

        /**
         * Refills currentByte when all 8 bits have been used; the & 1 masks off the sign extension
         * of the signed byte.
         */
        public short readBit() {
            if (bitPos == 0) {
                currentByte = readByte();
                bitPos = 8;
            }
            bitPos--;
            return (short) ((currentByte >> bitPos) & 1);
        }

        /**
         * Bits are shifted in most significant first, so readBits(3) over 101 gives 5. For n above
         * 16, only the last 16 bits read stay in the short; the 32- and 44-bit skips in parse
         * discard the value anyway.
         */
        public short readBits(int n) {
            short tmp = 0;
            while (n > 0) {
                tmp <<= 1;
                tmp |= readBit();
                n--;
            }
            return tmp;
        }

        /**
         * Counts leading zero bits up to the terminating 1, then reads that many more bits. For
         * example 00101 gives length 2, suffix 01 = 1, and 1 + 3 = 4. The loop also stops at
         * limit, so a truncated buffer cannot spin forever.
         */
        public short readUe()
        {
            int length = 0;
            while (bytePos < limit && readBit() == 0) {
                length++;
            }
            return (short) (readBits(length) + ((1 << length) - 1));
        }

        /**
         * Odd codes map to positive values and even codes to negative ones: 1 → 1, 2 → -1, 3 → 2,
         * 4 → -2.
         */
        public int readSe()
        {
            short uev = readUe();
            short mask = (short) (uev & 1);
            int m = (uev + 1) >> 1;
            return mask != 0 ? m : -m;
        }
    }

    /**
     * Result of parse. width and height are the raw luma sample counts and stay 0 when parse stops
     * before reaching them.
     */
    public class SpsInfo {
        public short profileIdc;
        public short levelIdc;
        public byte reserved;
        public int width;
        public int height;
    }

    public SpsInfo parse(byte[] sps, int length) {
        if (length < 20)
            return null;
        BitReader reader = new BitReader(sps, length);
        // The first four bits are read as the video parameter set id, so sps must begin at that
        // field.
        reader.readBits(4);// sps_video_parameter_set_id
        short maxNumSubLayersMinus1 = reader.readBits(3);
        // Values above 6 are rejected; the per-sub-layer loops then index at most 5, which fits
        // the 6-element flag arrays.
        if (maxNumSubLayersMinus1 > 6)
            return null;
        SpsInfo spsInfo = new SpsInfo();

        reader.readBits(1); // sps_temporal_id_nesting_flag
        // profile_tier_level
        {
            reader.readBits(2); // general_profile_space;
            reader.readBits(1); // general_tier_flag;
            spsInfo.profileIdc = reader.readBits(5); // general_profile_idc;
            reader.readBits(32); // general_profile_compatibility_flags;
            reader.readBits(1); // general_progressive_source_flag;
            reader.readBits(1); // general_interlaced_source_flag;
            reader.readBits(1); // general_non_packed_constraint_flag;
            reader.readBits(1); // general_frame_only_constraint_flag;
            reader.readBits(44); // space reserved;
            spsInfo.levelIdc = reader.readBits(8); // general_level_idc;
            short sub_layer_profile_present_flag[] = new short[6];
            short sub_layer_level_present_flags[] = new short[6];
            // Reads one profile-present flag and one level-present flag per sub-layer.
            for (int i = 0; i < maxNumSubLayersMinus1; i++) {
                sub_layer_profile_present_flag[i] = reader.readBits(1);
                sub_layer_level_present_flags[i] = reader.readBits(1);
            }
            // reserved_bits
            if (maxNumSubLayersMinus1 > 0) {
                // When sub-layers exist, two bits are skipped for each index from the sub-layer
                // count up to 7. For example, a count of 2 skips 6 pairs, or 12 bits.
                for (int i = maxNumSubLayersMinus1; i < 8; i++)
                    reader.readBits(2);
            }
            // Each sub-layer with its profile flag set skips 88 bits, and each with its level flag
            // set skips 8 more.
            for (int i = 0; i < maxNumSubLayersMinus1; i++) {
                if (sub_layer_profile_present_flag[i] != 0) {
                    reader.readBits(2); // sub_layer_profile_space;
                    reader.readBits(1); // sub_layer_tier_flag;
                    reader.readBits(5); // sub_layer_profile_idc;
                    reader.readBits(32); // sub_layer_profile_compatibility_flags;
                    reader.readBits(1);//sub_layer_progressive_source_flag;
                    reader.readBits(1);//sub_layer_interlaced_source_flag;
                    reader.readBits(1);//sub_layer_non_packed_constraint_flag;
                    reader.readBits(1); //sub_layer_frame_only_constraint_flag;
                    reader.readBits(44); //sub_layer_reserved;
                }
                if (sub_layer_level_present_flags[i] != 0) {
                    reader.readBits(8);//sub_layer_level_idc;
                }
            }
        }
        short sps_seq_parameter_set_id = reader.readUe();
        // From here an early return keeps profileIdc and levelIdc but leaves width and height at
        // 0.
        if (sps_seq_parameter_set_id > 15)
            return spsInfo;
        short chroma_format_idc = reader.readUe();
        if (chroma_format_idc > 3)
            return spsInfo;
        // A chroma format of 3 is followed by a one-bit flag that must be consumed before the
        // width.
        if (chroma_format_idc == 3)
            reader.readBits(1);
        // Both dimensions are the full coded size; the four conformance window offsets read below
        // are discarded, so no cropping is applied.
        spsInfo.width = reader.readUe();// pic_width_in_luma_samples;
        spsInfo.height = reader.readUe();// pic_height_in_luma_samples;
        short conformance_window_flag = reader.readBits(1);
        if (conformance_window_flag != 0) {// Conformance window
            reader.readUe();
            reader.readUe();
            reader.readUe();
            reader.readUe();

        }
        short bit_depth_luma_minus8 = reader.readUe();
        short bit_depth_luma_minus8_1 = reader.readUe();
        if (bit_depth_luma_minus8 != bit_depth_luma_minus8_1)
            return spsInfo;
        return spsInfo;
    }
}
