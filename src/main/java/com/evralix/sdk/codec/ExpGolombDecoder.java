package com.evralix.sdk.codec;

import app.telemetry.config.ConfigFrame;

/**
 * Reads bits most significant first: bit index 0 is the top bit of data[0]. Every read leaves the
 * index just past the last bit it read in position.
 */
public class ExpGolombDecoder {

    private int position = 0;

    /**
     * 读二进制
     *
     * 二进制:0x00(1个字节)
     * 0000 0000
     * 读n个,结果为short,读n个大于16会溢出.
     * @param n 读多少个,读的越多这个越大
     * @param old_position 指当前在data中的哪位开始计算, 0开始,结束为byte*8
     * @return
     */
    public short readBits(byte data[], int n, int old_position) {
        int i = 0,position = old_position;
        short result = 0;

        // Example: data {0x4B} (0100 1011), n=3 from index 0 gives 010 = 2, and position becomes
        // 3. n=0 returns 0 and leaves position at old_position.
        while (i<n) {
            result <<= 1;

//            每次只读1个位,将1个字节的内容按8位算,读取其中的第N位,(例如: 0x00:0000 0000,读第3位,0x00为结果)
            byte tmp = (byte) (0x80 >> (position%8));
//            这表达式用来求bit, tmp是1000 0000出来, (例如:有效位为0x4b:0100 1011,读第7位为1)
            if ((data[position / 8] & tmp) != 0x00)
                //当前位为1,加1
                result = (short) (result+1);
//            至此已经读到1个字节里的某个比特
            i++;
            position++;
        }
//        当新的position赋值给旧的,因此这样写
        this.position = position;
        return result;
    }

    /**
     * 读无符号整数
     *
     * 读指数golomb码的值
     * @param old_position 指当前在data中的哪位开始计算, 0开始,结束为byte*8
     * @return
     */
    public short readUe(byte data[], int old_position) {
        // Starts at -1 because the loop also counts the terminating 1 bit, so after the loop i is
        // the number of leading zeros.
        int i = -1;
        int position = old_position;

//        逐位读取直到读到1,统计前导0的个数
        for ( byte b=0; b!=1; i++ )
        {
            // Passes the current index and then advances it, so after the loop position points
            // just past the 1 bit.
            b = (byte) readBits(data, 1,position++);
        }
//        readBits()会重新赋值position
        short result = (short)(Math.pow(2, i)-1+readBits(data, i, position));
        // Ends after the i suffix bits, the same index that readBits just stored.
        this.position = (position + i);
        return result;
    }

    /**
     * 读有符号整数
     * @param old_position 指当前在data中的哪位开始计算, 0开始,结束为byte*8
     * @return
     */
    public int readSe(byte[] data, int old_position) {
        // Both readUe calls decode the same code from old_position, so position ends after one
        // code. Code k maps to 1, -1, 2, -2 for k = 1, 2, 3, 4, and k=0 gives 0.
        return (int) (Math.pow(-1, readUe(data, old_position)+ 1) * Math.ceil(readUe(data,old_position)/2.0));
    }

    /**
     * Cropped width in pixels. Base width is (picWidthInMbsMinus1+1)*16. When frameCroppingFlag is
     * 1, unit*(frameCropLeftOffset+frameCropRightOffset) is subtracted, where unit (CropUnitX) is 2
     * for chromaFormatIdc 1 or 2 and 1 otherwise. Example: picWidthInMbsMinus1 67, chromaFormatIdc
     * 1, left and right offsets 0 and 4 gives 1088-8 = 1080.
     */
    public int getCroppedWidth(ConfigFrame frame){
        int croppedWidth = (frame.getPicWidthInMbsMinus1()+1)*16;
        if(frame.getFrameCroppingFlag()==1){
            int unit, crop_unit_x;
            if (frame.getChromaFormatIdc() == 0)
            {
                crop_unit_x = 1;
                unit = (1 + 0) * crop_unit_x;
            } else
            {
                if (1 == frame.getChromaFormatIdc())
                {
                    crop_unit_x = 1;
                    unit = 2 * crop_unit_x;
                } else if (2 == frame.getChromaFormatIdc())
                {
                    crop_unit_x = 1;
                    unit = 2 * crop_unit_x;
                } else
                {
                    crop_unit_x = 1;
                    unit = 1 * crop_unit_x;
                }
            }
            croppedWidth -= unit*(frame.getFrameCropLeftOffset()+frame.getFrameCropRightOffset());
        }
        return croppedWidth;
    }

    /**
     * Cropped height in pixels. Base height is (2-frameMbsOnlyFlag)*(picHeightInMapUnitsMinus1+1)*16.
     * When frameCroppingFlag is 1, unit*(frameCropTopOffset+frameCropBottomOffset) is subtracted,
     * where unit (CropUnitY) is (2-frameMbsOnlyFlag), doubled only for chromaFormatIdc 1. Example:
     * frameMbsOnlyFlag 1, picHeightInMapUnitsMinus1 119, frameCroppingFlag 0 gives 1920.
     */
    public int getCroppedHeight(ConfigFrame frame){
        int croppedHeight = (2-frame.getFrameMbsOnlyFlag())*(frame.getPicHeightInMapUnitsMinus1()+1)*16;
        if(frame.getFrameCroppingFlag()==1){
            int unit, crop_unit_y;
            if (frame.getChromaFormatIdc() == 0)
            {
                crop_unit_y = 1;
                unit = (2 - frame.getFrameMbsOnlyFlag()) * (crop_unit_y);
            } else
            {
                if (1 == frame.getChromaFormatIdc())
                {
                    crop_unit_y = 2;
                    unit = (2 - frame.getFrameMbsOnlyFlag()) * (crop_unit_y);
                } else if (2 == frame.getChromaFormatIdc())
                {
                    crop_unit_y =1;
                    unit = (2 - frame.getFrameMbsOnlyFlag()) * (crop_unit_y);
                } else
                {
                    crop_unit_y = 1;
                    unit = (2 - frame.getFrameMbsOnlyFlag()) * (crop_unit_y);
                }
            }
            croppedHeight -= unit*(frame.getFrameCropTopOffset()+frame.getFrameCropBottomOffset());
        }
        return croppedHeight;
    }

    public int getPosition() {
        return position;
    }
}
