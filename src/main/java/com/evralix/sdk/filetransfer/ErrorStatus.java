package com.evralix.sdk.filetransfer;

/**
 * @Description : This class defines error codes
 * @Package : com.evralix.sdk.filetransfer
 */

public enum ErrorStatus {

    /**
     * FileNotFind
     */
    FileNotFind(1),

    /**
     * InitConnError　
     */
    InitConnError(2),

    /**
     * JsonCreatError
     */
    JsonCreatError(3),

    /**
     * UploadFileError
     */
    UploadFileError(4),

    /**
     * SendCompleteERROR
     */
    SendCompleteERROR(5),

    /**
     * DisCONNERROR
     */
    DisCONNERROR(6),

    /**
     * RequestDownloadFileError
     */
    RequestDownloadFileError(7),

    /**
     * DownloadFileError
     */
    DownloadFileError(8),

    /**
     * UploadErrorManualCancel
     */
    UploadErrorManualCancel(9),

    /**
     * RequestUploadErr_Code_1
     */
    RequestUploadErr_Code_1(10),

    /**
     * RequestUploadErr_Code_2
     */
    RequestUploadErr_Code_2(11),

    /**
     * RequestUploadErr_Code_3
     */
    RequestUploadErr_Code_3(12),

    /**
     * RequestUploadErr_Code_4
     */
    RequestUploadErr_Code_4(13),

    /**
     * RequestUploadErr_Code_5
     */
    RequestUploadErr_Code_5(14),

    /**
     * RequestUploadErr_Code_6
     */
    RequestUploadErr_Code_6(15),

    /**
     * RequestUploadErr_Code_7
     */
    RequestUploadErr_Code_7(16),

    /**
     * RequestUploadErr_Code_8
     */
    RequestUploadErr_Code_8(17),

    /**
     * RequestUploadErr_Code_9
     */
    RequestUploadErr_Code_9(18),

    /**
     * RequestUploadErr
     */
    RequestUploadErr(19);

    /**
     * The codes run from 1 to 19 in declaration order, no two constants share a value, and no
     * constant uses 0.
     */
    int value;

    /**
     * Each constant's code is fixed here. It differs from ordinal(): FileNotFind has ordinal 0 but
     * value 1. Reordering the constants leaves these codes unchanged.
     */
    ErrorStatus(int value) {
        this.value = value;
    }


    /**
     * @return int
     * @description getValue method is to get the value of the error code
     */
    public int getValue() {
        // Use this, not ordinal(), wherever the numeric error code is needed.
        return value;
    }

}
