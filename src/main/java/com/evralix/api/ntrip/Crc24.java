/*
 * Checks a frame's 24-bit CRC with a 256-entry lookup table and reads a frame's length bytes.
 * verifyCrc24 folds each byte of the first length bytes into a 24-bit register through crcTable,
 * then compares the register's three bytes, high to low, with the frame's last three bytes.
 * checkLength returns false for a null frame and otherwise logs two values read from bytes 1 and 2
 * and returns true. The two methods share only the read-only table.
 */
package com.evralix.api.ntrip;

import com.evralix.util.logs.RonLog;

public class Crc24 {
    /**
     * Indexed by a value from 0 to 255, which is always in range because the register stays within
     * 24 bits.
     */
    final static int crcTable[] =
            {
                    0, 8801531, 9098509, 825846, 9692897, 1419802, 1651692, 10452759,
                    10584377, 2608578, 2839604, 11344079, 3303384, 11807523, 12104405, 4128302,
                    12930697, 4391538, 5217156, 13227903, 5679208, 13690003, 14450021, 5910942,
                    6606768, 14844747, 15604413, 6837830, 16197969, 7431594, 8256604, 16494759,
                    840169, 9084178, 8783076, 18463, 10434312, 1670131, 1434117, 9678590,
                    11358416, 2825259, 2590173, 10602790, 4109873, 12122826, 11821884, 3289031,
                    13213536, 5231515, 4409965, 12912278, 5929345, 14431610, 13675660, 5693559,
                    6823513, 15618722, 14863188, 6588335, 16513208, 8238147, 7417269, 16212302,
                    1680338, 10481449, 9664223, 1391140, 9061683, 788936, 36926, 8838341,
                    12067563, 4091408, 3340262, 11844381, 2868234, 11372785, 10555655, 2579964,
                    14478683, 5939616, 5650518, 13661357, 5180346, 13190977, 12967607, 4428364,
                    8219746, 16457881, 16234863, 7468436, 15633027, 6866552, 6578062, 14816117,

                    1405499, 9649856, 10463030, 1698765, 8819930, 55329, 803287, 9047340,
                    11858690, 3325945, 4072975, 12086004, 2561507, 10574104, 11387118, 2853909,
                    13647026, 5664841, 5958079, 14460228, 4446803, 12949160, 13176670, 5194661,
                    7454091, 16249200, 16476294, 8201341, 14834538, 6559633, 6852199, 15647388,
                    3360676, 11864927, 12161705, 4185682, 10527045, 2551230, 2782280, 11286707,
                    9619101, 1346150, 1577872, 10379115, 73852, 8875143, 9172337, 899466,
                    16124205, 7357910, 8182816, 16421083, 6680524, 14918455, 15678145, 6911546,
                    5736468, 13747439, 14507289, 5968354, 12873461, 4334094, 5159928, 13170435,
                    4167245, 12180150, 11879232, 3346363, 11301036, 2767959, 2532769, 10545498,
                    10360692, 1596303, 1360505, 9604738, 913813, 9157998, 8856728, 92259,
                    16439492, 8164415, 7343561, 16138546, 6897189, 15692510, 14936872, 6662099,
                    5986813, 14488838, 13733104, 5750795, 13156124, 5174247, 4352529, 12855018,

                    2810998, 11315341, 10498427, 2522496, 12124823, 4148844, 3397530, 11901793,
                    9135439, 862644, 110658, 8912057, 1606574, 10407765, 9590435, 1317464,
                    15706879, 6940164, 6651890, 14889737, 8145950, 16384229, 16161043, 7394792,
                    5123014, 13133629, 12910283, 4370992, 14535975, 5997020, 5707818, 13718737,
                    2504095, 10516836, 11329682, 2796649, 11916158, 3383173, 4130419, 12143240,
                    8893606, 129117, 876971, 9121104, 1331783, 9576124, 10389322, 1625009,
                    14908182, 6633453, 6925851, 15721184, 7380471, 16175372, 16402682, 8127489,
                    4389423, 12891860, 13119266, 5137369, 13704398, 5722165, 6015427, 14517560
            };

    // CRC-24 over the first length bytes, compared with the last three bytes of the frame
    public static synchronized boolean verifyCrc24(byte[] frame, int length) {
        int crcReg = 0;
        int temp ;
        // The stored CRC is read from the end of the whole array, not from position length, so
        // frame needs at least three bytes and length should not exceed frame.length.
        int maxLength = frame.length;
        int mFrame;

        int[] calculatedCrc = new int[3];


        int frameLen = length;
        final int[] crc_table=crcTable;
        for (int i = 0; i < frameLen; i++) {
            mFrame=frame[i]&0x00FF;
            // The register is masked to 24 bits on every pass, so shifting right by 16 leaves its
            // top byte, from 0 to 255.
            temp =   crcReg >> 16;
            temp= temp^mFrame;
            crcReg = crcReg << 8;
            // The mask drops bits shifted above bit 23, which keeps the next table index under
            // 256.
            crcReg=crcReg&0xFFFFFF;
            // Example: with a zero register and byte 0x01, the index is 1, so the register becomes
            // crcTable[1] = 8801531, whose bytes are 134, 76, 251.
            crcReg =crcReg^ crc_table[temp];
        }

        // The register is split big-endian. The 0xFF masks make each part unsigned, so it can be
        // compared with a byte masked the same way.
        calculatedCrc[0] = (crcReg&0xFF0000)>>16;
        calculatedCrc[0] =calculatedCrc[0] & 0xff;
        calculatedCrc[1] = crcReg&0x00FF00;
        calculatedCrc[1] =calculatedCrc[1] >> 8;
        calculatedCrc[1] &= 0xff;
        calculatedCrc[2] = crcReg&0x0000FF;
        calculatedCrc[2] =calculatedCrc[2] & 0xff;
        // All three bytes must match. With length 0 the register stays 0, so the frame passes only
        // if its last three bytes are 0.
        if (((calculatedCrc[0] == (frame[maxLength - 3] & 0x00FF))) &&
                ((calculatedCrc[1] == (frame[maxLength - 2] & 0x00FF))) &&
                ((calculatedCrc[2] == (frame[maxLength - 1] & 0x00FF)))) {
            return true;
        } else {
            return false;
        }

    }
    public static synchronized boolean checkLength(byte[] frame,int length){
        int length1,framelen;
        if (frame == null) {
            return false;
        }
        // The frame needs at least three bytes, or these reads throw. The values are only logged
        // and do not change the result.
        framelen = frame[2] & 0x00FF;
        length1 = (frame[1] << 6)|(frame[2] & 0x00FF);
        RonLog.LogD("test lengthCheck "+framelen + " length1 " + length1);
        return true;
    }
}
