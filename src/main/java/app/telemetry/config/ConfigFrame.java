package app.telemetry.config;

import com.evralix.sdk.codec.ExpGolombDecoder;

/**
 * Holds one decoded H.264 sequence parameter set (SPS), NAL header byte included. Several fields
 * exist only when an earlier flag, pic_order_cnt_type or profile_idc selects them. When they are
 * not selected they keep their previous value, which is 0 on a new instance.
 */
public class ConfigFrame {
    private int
            forbiddenZeroBit,// NAL unit header
            nalRefIdc,// NAL unit header
            nalUnitType,// NAL unit header
            profileIdc,
            constraintSet0Flag,
            constraintSet1Flag,
            constraintSet2Flag,
            constraintSet3Flag,
            // The 4 bits after constraint_set3_flag, read as one value: constraint_set4_flag,
            // constraint_set5_flag and reserved_zero_2bits (reserved_zero_4bits in early editions).
            interval,
            levelIdc,
            seqParameterSetId;
    // Present only for profile_idc 100, 110, 122 and 144
    private int
        chromaFormatIdc,
        separateColourPlaneFlag;// present only when chroma_format_idc is 3

    // Present only for profile_idc 100, 110, 122 and 144
    private int
        bitDepthLumaMinus8,
        bitDepthChromaMinus8,
        qpprimeYZeroTransformBypassFlag,
        seqScalingMatrixPresentFlag;
    /**
     * Starts as eight zeros. parse replaces it with a fresh array only when
     * seqScalingMatrixPresentFlag is 1; otherwise the current array stays.
     */
    private int[] seqScalingListPresentFlag = new int[8];
    // log2MaxPicOrderCntLsbMinus4 is present only when picOrderCntType is 0
    private int
        log2MaxFrameNumMinus4,
        picOrderCntType,
        log2MaxPicOrderCntLsbMinus4;
    // Present only when picOrderCntType is 1
    private int
        deltaPicOrderAlwaysZeroFlag,
        offsetForNonRefPic,
        offsetForTopToBottomField,
        numRefFramesInPicOrderCntCycle;
    /**
     * Null until a parse sees picOrderCntType 1 or setOffsetForRefFrame is called.
     */
    private int[] offsetForRefFrame;
    private int
        maxNumRefFrames,
        gapsInFrameNumValueAllowedFlag,
        picWidthInMbsMinus1,
        picHeightInMapUnitsMinus1,
        frameMbsOnlyFlag,
        mbAdaptiveFrameFieldFlag,// present only when frameMbsOnlyFlag is 0
        direct8x8InferenceFlag,
        frameCroppingFlag;// when 1, the four frame crop offsets below are present
    private int
        frameCropLeftOffset,
        frameCropRightOffset,
        frameCropTopOffset,
        frameCropBottomOffset;
    private int
        vuiParametersPresentFlag,
        // First bit of vui_parameters(); present only when vuiParametersPresentFlag is 1.
        aspectRatioInfoPresentFlag,
        // The next single bit: rbsp_stop_one_bit when there is no VUI, otherwise a later VUI bit
        // (aspect_ratio_idc's top bit or overscan_info_present_flag). The VUI is not decoded further.
        endFlag;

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
        forbiddenZeroBit = decoder.readBits(config,1,0);
        nalRefIdc = decoder.readBits(config,2,decoder.getPosition());
        nalUnitType = decoder.readBits(config,5,decoder.getPosition());
        profileIdc = decoder.readBits(config,8,decoder.getPosition());
        constraintSet0Flag = decoder.readBits(config,1,decoder.getPosition());
        constraintSet1Flag = decoder.readBits(config,1,decoder.getPosition());
        constraintSet2Flag = decoder.readBits(config,1,decoder.getPosition());
        constraintSet3Flag = decoder.readBits(config,1,decoder.getPosition());
        interval = decoder.readBits(config,4,decoder.getPosition());
        levelIdc = decoder.readBits(config,8,decoder.getPosition());
        seqParameterSetId = decoder.readUe(config,decoder.getPosition());

        // Only profile_idc 100, 110, 122 and 144 carry the chroma format, bit depth and scaling
        // matrix block. Any other profile goes straight on to log2MaxFrameNumMinus4.
        switch (profileIdc) {
            case 100:
            case 110:
            case 122:
            case 144:
                chromaFormatIdc = decoder.readUe(config,decoder.getPosition());
                // separateColourPlaneFlag is read only when chromaFormatIdc is 3; otherwise it keeps
                // its prior value.
                if (chromaFormatIdc == 3) {
                    separateColourPlaneFlag = decoder.readBits(config,1,decoder.getPosition());
                }
                bitDepthLumaMinus8 = decoder.readUe(config,decoder.getPosition());
                bitDepthChromaMinus8 = decoder.readUe(config,decoder.getPosition());
                qpprimeYZeroTransformBypassFlag = decoder.readBits(config,1,decoder.getPosition());
                seqScalingMatrixPresentFlag = decoder.readBits(config,1,decoder.getPosition());
                // The seq_scaling_list_present_flag table always has exactly eight entries, read one
                // by one, and only when seqScalingMatrixPresentFlag is 1. The scaling_list() data
                // itself is not read.
                if (seqScalingMatrixPresentFlag == 1) {
                    seqScalingListPresentFlag = new int[8];
                    for (int i = 0; i < 8; i++) {
                        seqScalingListPresentFlag[i] = decoder.readBits(config,1,decoder.getPosition());
                    }
                }
                break;
            default:
                break;
        }
        log2MaxFrameNumMinus4 = decoder.readUe(config,decoder.getPosition());
        // Read into a short so the same variable can later hold num_ref_frames_in_pic_order_cnt_cycle,
        // while picOrderCntType keeps the pic_order_cnt_type value. Only 0 and 1 select a branch;
        // any other value reads neither log2MaxPicOrderCntLsbMinus4 nor the offset_for_ref_frame
        // list.
        short picOrderCntTypeValue = decoder.readUe(config, decoder.getPosition());
        picOrderCntType = picOrderCntTypeValue;
        if (picOrderCntTypeValue == 0) {
            log2MaxPicOrderCntLsbMinus4 = decoder.readUe(config, decoder.getPosition());
        } else if (picOrderCntTypeValue == 1) {
            deltaPicOrderAlwaysZeroFlag = decoder.readBits(config,1,decoder.getPosition());
            offsetForNonRefPic = decoder.readSe(config,decoder.getPosition());
            offsetForTopToBottomField = decoder.readSe(config,decoder.getPosition());
            // The count is held in a short, so it can be negative, and new int[] then throws
            // NegativeArraySizeException. A count of 0 gives an empty array and no offset reads.
            numRefFramesInPicOrderCntCycle = picOrderCntTypeValue = decoder.readUe(config, decoder.getPosition());
            offsetForRefFrame = new int[picOrderCntTypeValue];
            for (int i = 0; i < numRefFramesInPicOrderCntCycle; i++) {
                offsetForRefFrame[i] = decoder.readSe(config,decoder.getPosition());
            }
        }
        maxNumRefFrames = decoder.readUe(config,decoder.getPosition());
        gapsInFrameNumValueAllowedFlag = decoder.readBits(config,1,decoder.getPosition());
        picWidthInMbsMinus1 = decoder.readUe(config,decoder.getPosition());
        picHeightInMapUnitsMinus1 = decoder.readUe(config,decoder.getPosition());
        frameMbsOnlyFlag = decoder.readBits(config,1,decoder.getPosition());
        // mbAdaptiveFrameFieldFlag is read only when frameMbsOnlyFlag is 0, the reverse of the
        // other flags here, which gate on 1.
        if (frameMbsOnlyFlag == 0) {
            mbAdaptiveFrameFieldFlag = decoder.readBits(config,1,decoder.getPosition());
        }
        direct8x8InferenceFlag = decoder.readBits(config,1,decoder.getPosition());
        frameCroppingFlag = decoder.readBits(config,1,decoder.getPosition());
        // The four frame crop offsets (left, right, top, bottom) are read together or not at all.
        if (frameCroppingFlag == 1) {
            frameCropLeftOffset = decoder.readUe(config,decoder.getPosition());
            frameCropRightOffset = decoder.readUe(config,decoder.getPosition());
            frameCropTopOffset = decoder.readUe(config,decoder.getPosition());
            frameCropBottomOffset = decoder.readUe(config,decoder.getPosition());
        }
        vuiParametersPresentFlag = decoder.readBits(config,1,decoder.getPosition());
        if (vuiParametersPresentFlag == 1) {
            aspectRatioInfoPresentFlag = decoder.readBits(config,1,decoder.getPosition());
        }
        endFlag = (decoder.readBits(config,1,decoder.getPosition()));
        return this;
    }

    /***************************************************************************************************/
    // region Getter and Setter

    public int getForbiddenZeroBit() {
        return forbiddenZeroBit;
    }

    public void setForbiddenZeroBit(int forbiddenZeroBit) {
        this.forbiddenZeroBit = forbiddenZeroBit;
    }

    public int getNalRefIdc() {
        return nalRefIdc;
    }

    public void setNalRefIdc(int nalRefIdc) {
        this.nalRefIdc = nalRefIdc;
    }

    public int getNalUnitType() {
        return nalUnitType;
    }

    public void setNalUnitType(int nalUnitType) {
        this.nalUnitType = nalUnitType;
    }

    public int getProfileIdc() {
        return profileIdc;
    }

    public void setProfileIdc(int profileIdc) {
        this.profileIdc = profileIdc;
    }

    public int getConstraintSet0Flag() {
        return constraintSet0Flag;
    }

    public void setConstraintSet0Flag(int constraintSet0Flag) {
        this.constraintSet0Flag = constraintSet0Flag;
    }

    public int getConstraintSet1Flag() {
        return constraintSet1Flag;
    }

    public void setConstraintSet1Flag(int constraintSet1Flag) {
        this.constraintSet1Flag = constraintSet1Flag;
    }

    public int getConstraintSet2Flag() {
        return constraintSet2Flag;
    }

    public void setConstraintSet2Flag(int constraintSet2Flag) {
        this.constraintSet2Flag = constraintSet2Flag;
    }

    public int getConstraintSet3Flag() {
        return constraintSet3Flag;
    }

    public void setConstraintSet3Flag(int constraintSet3Flag) {
        this.constraintSet3Flag = constraintSet3Flag;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLevelIdc() {
        return levelIdc;
    }

    public void setLevelIdc(int levelIdc) {
        this.levelIdc = levelIdc;
    }

    public int getSeqParameterSetId() {
        return seqParameterSetId;
    }

    public void setSeqParameterSetId(int seqParameterSetId) {
        this.seqParameterSetId = seqParameterSetId;
    }

    public int getChromaFormatIdc() {
        return chromaFormatIdc;
    }

    public void setChromaFormatIdc(int chromaFormatIdc) {
        this.chromaFormatIdc = chromaFormatIdc;
    }

    public int getSeparateColourPlaneFlag() {
        return separateColourPlaneFlag;
    }

    public void setSeparateColourPlaneFlag(int separateColourPlaneFlag) {
        this.separateColourPlaneFlag = separateColourPlaneFlag;
    }

    public int getBitDepthLumaMinus8() {
        return bitDepthLumaMinus8;
    }

    public void setBitDepthLumaMinus8(int bitDepthLumaMinus8) {
        this.bitDepthLumaMinus8 = bitDepthLumaMinus8;
    }

    public int getBitDepthChromaMinus8() {
        return bitDepthChromaMinus8;
    }

    public void setBitDepthChromaMinus8(int bitDepthChromaMinus8) {
        this.bitDepthChromaMinus8 = bitDepthChromaMinus8;
    }

    public int getQpprimeYZeroTransformBypassFlag() {
        return qpprimeYZeroTransformBypassFlag;
    }

    public void setQpprimeYZeroTransformBypassFlag(int qpprimeYZeroTransformBypassFlag) {
        this.qpprimeYZeroTransformBypassFlag = qpprimeYZeroTransformBypassFlag;
    }

    public int getSeqScalingMatrixPresentFlag() {
        return seqScalingMatrixPresentFlag;
    }

    public void setSeqScalingMatrixPresentFlag(int seqScalingMatrixPresentFlag) {
        this.seqScalingMatrixPresentFlag = seqScalingMatrixPresentFlag;
    }

    public int[] getSeqScalingListPresentFlag() {
        return seqScalingListPresentFlag;
    }

    public void setSeqScalingListPresentFlag(int[] seqScalingListPresentFlag) {
        this.seqScalingListPresentFlag = seqScalingListPresentFlag;
    }

    public int getLog2MaxFrameNumMinus4() {
        return log2MaxFrameNumMinus4;
    }

    public void setLog2MaxFrameNumMinus4(int log2MaxFrameNumMinus4) {
        this.log2MaxFrameNumMinus4 = log2MaxFrameNumMinus4;
    }

    public int getPicOrderCntType() {
        return picOrderCntType;
    }

    public void setPicOrderCntType(int picOrderCntType) {
        this.picOrderCntType = picOrderCntType;
    }

    public int getLog2MaxPicOrderCntLsbMinus4() {
        return log2MaxPicOrderCntLsbMinus4;
    }

    public void setLog2MaxPicOrderCntLsbMinus4(int log2MaxPicOrderCntLsbMinus4) {
        this.log2MaxPicOrderCntLsbMinus4 = log2MaxPicOrderCntLsbMinus4;
    }

    public int getDeltaPicOrderAlwaysZeroFlag() {
        return deltaPicOrderAlwaysZeroFlag;
    }

    public void setDeltaPicOrderAlwaysZeroFlag(int deltaPicOrderAlwaysZeroFlag) {
        this.deltaPicOrderAlwaysZeroFlag = deltaPicOrderAlwaysZeroFlag;
    }

    public int getOffsetForNonRefPic() {
        return offsetForNonRefPic;
    }

    public void setOffsetForNonRefPic(int offsetForNonRefPic) {
        this.offsetForNonRefPic = offsetForNonRefPic;
    }

    public int getOffsetForTopToBottomField() {
        return offsetForTopToBottomField;
    }

    public void setOffsetForTopToBottomField(int offsetForTopToBottomField) {
        this.offsetForTopToBottomField = offsetForTopToBottomField;
    }

    public int getNumRefFramesInPicOrderCntCycle() {
        return numRefFramesInPicOrderCntCycle;
    }

    public void setNumRefFramesInPicOrderCntCycle(int numRefFramesInPicOrderCntCycle) {
        this.numRefFramesInPicOrderCntCycle = numRefFramesInPicOrderCntCycle;
    }

    public int[] getOffsetForRefFrame() {
        return offsetForRefFrame;
    }

    public void setOffsetForRefFrame(int[] offsetForRefFrame) {
        this.offsetForRefFrame = offsetForRefFrame;
    }

    public int getMaxNumRefFrames() {
        return maxNumRefFrames;
    }

    public void setMaxNumRefFrames(int maxNumRefFrames) {
        this.maxNumRefFrames = maxNumRefFrames;
    }

    public int getGapsInFrameNumValueAllowedFlag() {
        return gapsInFrameNumValueAllowedFlag;
    }

    public void setGapsInFrameNumValueAllowedFlag(int gapsInFrameNumValueAllowedFlag) {
        this.gapsInFrameNumValueAllowedFlag = gapsInFrameNumValueAllowedFlag;
    }

    public int getPicWidthInMbsMinus1() {
        return picWidthInMbsMinus1;
    }

    public void setPicWidthInMbsMinus1(int picWidthInMbsMinus1) {
        this.picWidthInMbsMinus1 = picWidthInMbsMinus1;
    }

    public int getPicHeightInMapUnitsMinus1() {
        return picHeightInMapUnitsMinus1;
    }

    public void setPicHeightInMapUnitsMinus1(int picHeightInMapUnitsMinus1) {
        this.picHeightInMapUnitsMinus1 = picHeightInMapUnitsMinus1;
    }

    public int getFrameMbsOnlyFlag() {
        return frameMbsOnlyFlag;
    }

    public void setFrameMbsOnlyFlag(int frameMbsOnlyFlag) {
        this.frameMbsOnlyFlag = frameMbsOnlyFlag;
    }

    public int getMbAdaptiveFrameFieldFlag() {
        return mbAdaptiveFrameFieldFlag;
    }

    public void setMbAdaptiveFrameFieldFlag(int mbAdaptiveFrameFieldFlag) {
        this.mbAdaptiveFrameFieldFlag = mbAdaptiveFrameFieldFlag;
    }

    public int getDirect8x8InferenceFlag() {
        return direct8x8InferenceFlag;
    }

    public void setDirect8x8InferenceFlag(int direct8x8InferenceFlag) {
        this.direct8x8InferenceFlag = direct8x8InferenceFlag;
    }

    public int getFrameCroppingFlag() {
        return frameCroppingFlag;
    }

    public void setFrameCroppingFlag(int frameCroppingFlag) {
        this.frameCroppingFlag = frameCroppingFlag;
    }

    public int getFrameCropLeftOffset() {
        return frameCropLeftOffset;
    }

    public void setFrameCropLeftOffset(int frameCropLeftOffset) {
        this.frameCropLeftOffset = frameCropLeftOffset;
    }

    public int getFrameCropRightOffset() {
        return frameCropRightOffset;
    }

    public void setFrameCropRightOffset(int frameCropRightOffset) {
        this.frameCropRightOffset = frameCropRightOffset;
    }

    public int getFrameCropTopOffset() {
        return frameCropTopOffset;
    }

    public void setFrameCropTopOffset(int frameCropTopOffset) {
        this.frameCropTopOffset = frameCropTopOffset;
    }

    public int getFrameCropBottomOffset() {
        return frameCropBottomOffset;
    }

    public void setFrameCropBottomOffset(int frameCropBottomOffset) {
        this.frameCropBottomOffset = frameCropBottomOffset;
    }

    public int getVuiParametersPresentFlag() {
        return vuiParametersPresentFlag;
    }

    public void setVuiParametersPresentFlag(int vuiParametersPresentFlag) {
        this.vuiParametersPresentFlag = vuiParametersPresentFlag;
    }

    public int getAspectRatioInfoPresentFlag() {
        return aspectRatioInfoPresentFlag;
    }

    public void setAspectRatioInfoPresentFlag(int aspectRatioInfoPresentFlag) {
        this.aspectRatioInfoPresentFlag = aspectRatioInfoPresentFlag;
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
        // Values are comma-separated in field order, but only the unconditional fields plus
        // log2MaxFrameNumMinus4, picOrderCntType and log2MaxPicOrderCntLsbMinus4 appear. The
        // profile-specific block, the picOrderCntType 1 values, offsetForRefFrame,
        // mbAdaptiveFrameFieldFlag, the frame crop offsets and aspectRatioInfoPresentFlag are left
        // out.
        return
                forbiddenZeroBit + "," +
                nalRefIdc + "," +
                nalUnitType + "," +
                profileIdc + "," +
                constraintSet0Flag + "," +
                constraintSet1Flag + "," +
                constraintSet2Flag + "," +
                constraintSet3Flag + "," +
                interval + "," +
                levelIdc + "," +
                seqParameterSetId + "," +
                log2MaxFrameNumMinus4 + "," +
                picOrderCntType + "," +
                log2MaxPicOrderCntLsbMinus4 + "," +
                maxNumRefFrames + "," +
                gapsInFrameNumValueAllowedFlag + "," +
                picWidthInMbsMinus1 + "," +
                picHeightInMapUnitsMinus1 + "," +
                frameMbsOnlyFlag + "," +
                direct8x8InferenceFlag + "," +
                frameCroppingFlag + "," +
                vuiParametersPresentFlag + "," +
                endFlag;
    }
}
