/*
 * Collects eleven boolean warning flags about GPS, vision positioning, battery, compass, sensors
 * and fly zones. Each flag starts false and changes only through its setter; toString joins all of
 * them into one string of name:value pairs.
 */
package com.evralix.drone;

/**
 * 描述：警告信息
 */

public class WarnInfoBean {
    /**
     * GPS异常
     */
    private boolean gpsAbnormal;
    /**
     * 视觉定位异常
     */
    private boolean eyesAbnormal;
    /**
     * 电量异常
     */
    private boolean batteryAbnormal;

    /**
     * 罗盘数据是否异常
     */
    private boolean magneticAbnormal;
    /**
     * GPS环境是否异常
     */
    private boolean isEnvironmentAbnormal;
    /**
     * 遮光镜是否异常
     */
    private boolean glassAbnormal;
    /**
     * 光流数据是否异常
     */
    private boolean lightStreamAbnormal;
    /**
     * 超声波数据是否异常
     */
    private boolean ultrasonicAbnormal;
    /**
     * 气压计、陀螺仪、加速度计是否异常
     */
    private boolean IMUAbnormal;
    /**
     * 飞行区域是否有附近解禁区或预警区
     */
    private boolean HadNearWarnZone;
    /**
     * 飞行区域是否有禁飞区
     */
    private boolean HadInNoFly;

    public boolean isGpsAbnormal() {
        return gpsAbnormal;
    }

    public void setGpsAbnormal(boolean gpsAbnormal) {
        this.gpsAbnormal = gpsAbnormal;
    }

    public boolean isEyesAbnormal() {
        return eyesAbnormal;
    }

    public void setEyesAbnormal(boolean eyesAbnormal) {
        this.eyesAbnormal = eyesAbnormal;
    }

    public boolean isBatteryAbnormal() {
        return batteryAbnormal;
    }

    public void setBatteryAbnormal(boolean batteryAbnormal) {
        this.batteryAbnormal = batteryAbnormal;
    }

    public boolean isMagneticAbnormal() {
        return magneticAbnormal;
    }

    public void setMagneticAbnormal(boolean magneticAbnormal) {
        this.magneticAbnormal = magneticAbnormal;
    }

    /**
     * The field itself carries the is prefix, so this getter's name matches the field while the
     * setter drops the prefix.
     */
    public boolean isEnvironmentAbnormal() {
        return isEnvironmentAbnormal;
    }

    /**
     * Assigns without this because the parameter, environmentAbnormal, already differs from the
     * field isEnvironmentAbnormal.
     */
    public void setEnvironmentAbnormal(boolean environmentAbnormal) {
        isEnvironmentAbnormal = environmentAbnormal;
    }

    public boolean isGlassAbnormal() {
        return glassAbnormal;
    }

    public void setGlassAbnormal(boolean glassAbnormal) {
        this.glassAbnormal = glassAbnormal;
    }

    public boolean isLightStreamAbnormal() {
        return lightStreamAbnormal;
    }

    public void setLightStreamAbnormal(boolean lightStreamAbnormal) {
        this.lightStreamAbnormal = lightStreamAbnormal;
    }

    public boolean isUltrasonicAbnormal() {
        return ultrasonicAbnormal;
    }

    public void setUltrasonicAbnormal(boolean ultrasonicAbnormal) {
        this.ultrasonicAbnormal = ultrasonicAbnormal;
    }

    /**
     * One flag stands for barometer, gyroscope and accelerometer together, so true alone cannot
     * tell which of them is at fault.
     */
    public boolean isIMUAbnormal() {
        return IMUAbnormal;
    }

    public void setIMUAbnormal(boolean IMUAbnormal) {
        this.IMUAbnormal = IMUAbnormal;
    }

    public boolean isHadNearWarnZone() {
        return HadNearWarnZone;
    }

    /**
     * The fields HadNearWarnZone and HadInNoFly start with a capital, so the lowercase parameter
     * names already differ and no this is needed.
     */
    public void setHadNearWarnZone(boolean hadNearWarnZone) {
        HadNearWarnZone = hadNearWarnZone;
    }

    public boolean isHadInNoFly() {
        return HadInNoFly;
    }

    public void setHadInNoFly(boolean hadInNoFly) {
        HadInNoFly = hadInNoFly;
    }

    /**
     * Appends a name:value; entry for every flag to a StringBuffer in an order unlike the field
     * order: compass first, GPS, vision and battery last. With all flags false the output begins
     * magneticAbnormal:false;isEnvironmentAbnormal:false; and ends batteryAbnormal:false;, every
     * entry including the last ending in a semicolon.
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("magneticAbnormal:" + magneticAbnormal + ";");
        stringBuffer.append("isEnvironmentAbnormal:" + isEnvironmentAbnormal + ";");
        stringBuffer.append("glassAbnormal:" + glassAbnormal + ";");
        stringBuffer.append("lightStreamAbnormal:" + lightStreamAbnormal + ";");
        stringBuffer.append("ultrasonicAbnormal:" + ultrasonicAbnormal + ";");
        stringBuffer.append("IMUAbnormal:" + IMUAbnormal + ";");
        stringBuffer.append("HadNearWarnZone:" + HadNearWarnZone + ";");
        stringBuffer.append("HadInNoFly:" + HadInNoFly + ";");
        // The three flags declared first are appended last, so position in the output does not
        // follow declaration order; each label matches its field name.
        stringBuffer.append("gpsAbnormal:" + gpsAbnormal + ";");
        stringBuffer.append("eyesAbnormal:" + eyesAbnormal + ";");
        stringBuffer.append("batteryAbnormal:" + batteryAbnormal + ";");
        return stringBuffer.toString();
    }
}
