package com.evralix.drone;

public class BinocularInfo {
    /**
     * 双目(前方)状态 Bit0,Bit1,Bit2,Bit3为r连接状态,通信状态,初始化状态,工作状态
     */
    public byte forwardBinocular;
    /**
     * 双目(前方) 校准参数。 1=未校准， 2=校准成功， 3=校准中。
     */
    public byte forwardBinocularCalibrationParam;
    /**
     * 双目(后方) 状态 Bit0,Bit1,Bit2,Bit3为连接状态,通信状态,初始化状态,工作状态
     */
    public byte backBinocular;
    /**
     * 双目(后方) 校准参数。 1=未校准， 2=校准成功， 3=校准中。
     */
    public byte backBinocularCalibrationParam;
    /**
     * 点阵单目状态 bit0:mar连接,bit1:通讯状态,bit2:故障开启,bit3:自动闪灯,bit4:亮度模式选择,bit5:亮度工作模式
     */
    public byte downMono;
    /**
     *点阵单目校准参数   1未校准，2 校准成功  3. 校准中 。
     */
    public byte downMonoCalibration;

    //是否有异常（任一状态或校准参数不为0）
    public boolean hasAbnormal(){
        // True when any of the six bytes is nonzero, so a new instance reads false. backBinocular
        // is per instance, like the other five.
        return !(forwardBinocular==0&&forwardBinocularCalibrationParam==0&&
                backBinocular==0&&backBinocularCalibrationParam==0&&
                downMono==0&&downMonoCalibration==0);
    }
}
