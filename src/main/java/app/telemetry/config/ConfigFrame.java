package app.telemetry.config;

import com.evralix.sdk.codec.ExpGolombDecoder;

/**
 * Holds one decoded configuration frame. Several fields exist only when an earlier flag, mode or
 * model code selects them. When they are not selected they keep their previous value, which is 0
 * on a new instance.
 */
public class ConfigFrame {
    private int
            protocolVersion,// 协议版本
            sequence,// 序号
            timestamp,// 时间戳
            modelCode,// 型号标识
            channel,// 频段
            priority,// 优先级，可取值0、1
            enabled,// 启停
            reserved,// 预留字段
            interval,// 事件最小间隔
            offset,// 随机偏移
            checksum;// 校验和
    // 独有字段
    private int
        subType,// 子类型
        subTypeParam;// 子类型参数，subType=3时才存在

    // 型号为100、110、122、144时才存在的字段
    private int
        payloadSize,// 负载大小
        payloadCount,// 负载数量
        payloadFlag,// 标识位
        extendedFlag;// 扩展标识，0或1
    /**
     * Starts as eight zeros. parse replaces it with a fresh array only when extendedFlag is 1;
     * otherwise the current array stays.
     */
    private int[] extendedTable = new int[8];
    // limit在subMode为0时才存在
    private int
        mode,
        subMode,// 子模式
        limit;
    // subMode为1时才存在
    private int
        paramA,
        paramB,
        paramC,
        pointCount;// 点数量
    /**
     * Null until a parse sees subMode 1 or setPoints is called.
     */
    private int[] points;
    private int
        speed,
        gain,
        bias,
        scale,
        hasFlag,// 标识位，可取值0、1
        alt,// 扩展标识，0或1 可选字段，在hasFlag=0时才存在。
        ratio,
        mask;// 标识位，为1时才存在xLimit、yLimit、zLimit、wLimit
    private int
        xLimit,
        yLimit,
        zLimit,
        wLimit;
    // 配置表标识
    private int
        tableFlag,// 标识位，为1时才存在table_value
        tableValue,// 配置表值
        endFlag;// 结束标识

    public ConfigFrame() {
    }

    /**
     * Fills this instance from config and returns it. Null input returns null and leaves every
     * field untouched. Reads run strictly in sequence, and later branches test fields read
     * earlier, so a field must be read before any branch that tests it. Fields in a skipped branch
     * are not reset, so a reused instance keeps values from the previous frame.
     */
    public ConfigFrame parse(byte[] config) {
        if (config == null) return null;
        // A new decoder is made per call, so separate parses share no decoder state.
        ExpGolombDecoder decoder = new ExpGolombDecoder();
        // Only this first read passes a literal 0; each later read passes decoder.getPosition() in its
        // place.
        protocolVersion = decoder.readBits(config,1,0);
        sequence = decoder.readBits(config,2,decoder.getPosition());
        timestamp = decoder.readBits(config,5,decoder.getPosition());
        modelCode = decoder.readBits(config,8,decoder.getPosition());
        channel = decoder.readBits(config,1,decoder.getPosition());
        priority = decoder.readBits(config,1,decoder.getPosition());
        enabled = decoder.readBits(config,1,decoder.getPosition());
        reserved = decoder.readBits(config,1,decoder.getPosition());
        interval = decoder.readBits(config,4,decoder.getPosition());
        offset = decoder.readBits(config,8,decoder.getPosition());
        checksum = decoder.readUe(config,decoder.getPosition());

        // Only model codes 100, 110, 122 and 144 carry the sub-type, payload and extended-table
        // block. Any other code goes straight on to mode.
        switch (modelCode) {
            case 100:
            case 110:
            case 122:
            case 144:
                subType = decoder.readUe(config,decoder.getPosition());
                // subTypeParam is read only when subType is 3; otherwise it keeps its prior value.
                if (subType == 3) {
                    subTypeParam = decoder.readBits(config,1,decoder.getPosition());
                }
                payloadSize = decoder.readUe(config,decoder.getPosition());
                payloadCount = decoder.readUe(config,decoder.getPosition());
                payloadFlag = decoder.readBits(config,1,decoder.getPosition());
                extendedFlag = decoder.readBits(config,1,decoder.getPosition());
                // The table always has exactly eight entries, read one by one, and only when
                // extendedFlag is 1.
                if (extendedFlag == 1) {
                    extendedTable = new int[8];
                    for (int i = 0; i < 8; i++) {
                        extendedTable[i] = decoder.readBits(config,1,decoder.getPosition());
                    }
                }
                break;
            default:
                break;
        }
        mode = decoder.readUe(config,decoder.getPosition());
        // Read into a short so the same variable can later hold the point count, while subMode
        // keeps the sub-mode value. Only 0 and 1 select a branch; any other value reads neither
        // limit nor the point list.
        short subModeValue = decoder.readUe(config, decoder.getPosition());
        subMode = subModeValue;
        if (subModeValue == 0) {
            limit = decoder.readUe(config, decoder.getPosition());
        } else if (subModeValue == 1) {
            paramA = decoder.readBits(config,1,decoder.getPosition());
            paramB = decoder.readSe(config,decoder.getPosition());
            paramC = decoder.readSe(config,decoder.getPosition());
            // The count is held in a short, so it can be negative, and new int[] then throws
            // NegativeArraySizeException. A count of 0 gives an empty array and no point reads.
            pointCount = subModeValue = decoder.readUe(config, decoder.getPosition());
            points = new int[subModeValue];
            for (int i = 0; i < pointCount; i++) {
                points[i] = decoder.readSe(config,decoder.getPosition());
            }
        }
        speed = decoder.readUe(config,decoder.getPosition());
        gain = decoder.readBits(config,1,decoder.getPosition());
        bias = decoder.readUe(config,decoder.getPosition());
        scale = decoder.readUe(config,decoder.getPosition());
        hasFlag = decoder.readBits(config,1,decoder.getPosition());
        // alt is read only when hasFlag is 0, the reverse of the other flags here, which gate on
        // 1.
        if (hasFlag == 0) {
            alt = decoder.readBits(config,1,decoder.getPosition());
        }
        ratio = decoder.readBits(config,1,decoder.getPosition());
        mask = decoder.readBits(config,1,decoder.getPosition());
        // The four axis limits are read together or not at all.
        if (mask == 1) {
            xLimit = decoder.readUe(config,decoder.getPosition());
            yLimit = decoder.readUe(config,decoder.getPosition());
            zLimit = decoder.readUe(config,decoder.getPosition());
            wLimit = decoder.readUe(config,decoder.getPosition());
        }
        tableFlag = decoder.readBits(config,1,decoder.getPosition());
        if (tableFlag == 1) {
            tableValue = decoder.readBits(config,1,decoder.getPosition());
        }
        endFlag = (decoder.readBits(config,1,decoder.getPosition()));
        return this;
    }

    /***************************************************************************************************/
    // region Getter and Setter

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getModelCode() {
        return modelCode;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubTypeParam() {
        return subTypeParam;
    }

    public void setSubTypeParam(int subTypeParam) {
        this.subTypeParam = subTypeParam;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public void setPayloadSize(int payloadSize) {
        this.payloadSize = payloadSize;
    }

    public int getPayloadCount() {
        return payloadCount;
    }

    public void setPayloadCount(int payloadCount) {
        this.payloadCount = payloadCount;
    }

    public int getPayloadFlag() {
        return payloadFlag;
    }

    public void setPayloadFlag(int payloadFlag) {
        this.payloadFlag = payloadFlag;
    }

    public int getExtendedFlag() {
        return extendedFlag;
    }

    public void setExtendedFlag(int extendedFlag) {
        this.extendedFlag = extendedFlag;
    }

    public int[] getExtendedTable() {
        return extendedTable;
    }

    public void setExtendedTable(int[] extendedTable) {
        this.extendedTable = extendedTable;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getParamA() {
        return paramA;
    }

    public void setParamA(int paramA) {
        this.paramA = paramA;
    }

    public int getParamB() {
        return paramB;
    }

    public void setParamB(int paramB) {
        this.paramB = paramB;
    }

    public int getParamC() {
        return paramC;
    }

    public void setParamC(int paramC) {
        this.paramC = paramC;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public int[] getPoints() {
        return points;
    }

    public void setPoints(int[] points) {
        this.points = points;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getBias() {
        return bias;
    }

    public void setBias(int bias) {
        this.bias = bias;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getHasFlag() {
        return hasFlag;
    }

    public void setHasFlag(int hasFlag) {
        this.hasFlag = hasFlag;
    }

    public int getAlt() {
        return alt;
    }

    public void setAlt(int alt) {
        this.alt = alt;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getXLimit() {
        return xLimit;
    }

    public void setXLimit(int xLimit) {
        this.xLimit = xLimit;
    }

    public int getYLimit() {
        return yLimit;
    }

    public void setYLimit(int yLimit) {
        this.yLimit = yLimit;
    }

    public int getZLimit() {
        return zLimit;
    }

    public void setZLimit(int zLimit) {
        this.zLimit = zLimit;
    }

    public int getWLimit() {
        return wLimit;
    }

    public void setWLimit(int wLimit) {
        this.wLimit = wLimit;
    }

    public int getTableFlag() {
        return tableFlag;
    }

    public void setTableFlag(int tableFlag) {
        this.tableFlag = tableFlag;
    }

    public int getTableValue() {
        return tableValue;
    }

    public void setTableValue(int tableValue) {
        this.tableValue = tableValue;
    }

    public int getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

    // endregion Getter and Setter
    /***************************************************************************************************/

    @Override
    public String toString() {
        // Values are comma-separated in field order, but only the unconditional fields plus mode,
        // subMode and limit appear. The model-specific block, the subMode 1 values, points, alt,
        // the axis limits and tableValue are left out.
        return
                protocolVersion + "," +
                sequence + "," +
                timestamp + "," +
                modelCode + "," +
                channel + "," +
                priority + "," +
                enabled + "," +
                reserved + "," +
                interval + "," +
                offset + "," +
                checksum + "," +
                mode + "," +
                subMode + "," +
                limit + "," +
                speed + "," +
                gain + "," +
                bias + "," +
                scale + "," +
                hasFlag + "," +
                ratio + "," +
                mask + "," +
                tableFlag + "," +
                endFlag;
    }
}
