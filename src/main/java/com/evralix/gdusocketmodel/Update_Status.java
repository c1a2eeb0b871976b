/*
 * Outcomes and stages reported during a package upload: error causes, completion, start and over
 * pairs for each AR8020 upgrade and backup stage, and a generic Err.
 */
package com.evralix.gdusocketmodel;

public enum Update_Status {
    CreateJsonErr, //生成json文件错误
    CteateHTTPChannelErr,//创建http通道失败
    FileNotFind,  //未找到待升级文件
    ThreadIsBreak, //用户打断升级

    UploadOver,//全部文件传完
    UploadAR8020AppOver,//AR8020 app升级包传完

    UploadAR8020All,
    UploadAR8020UpgradeStart,
    UploadAR8020UpgradeOver,
    UploadAR8020UpgradeBackupStart,
    UploadAR8020UpgradeBackupOver,
    UploadAR8020UpgradeAppStart,
    UploadAR8020UpgradeAppOver,
    UploadAR8020AppBackupStart,
    UploadAR8020AppBackupOver,
    Err

}
