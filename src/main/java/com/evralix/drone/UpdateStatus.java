/*
 * Outcome codes for a file upload and upgrade flow: error cases first, then completion and
 * start/over progress milestones, ending with a generic Err.
 */
package com.evralix.drone;

public enum UpdateStatus {
    CreateJsonErr,
    CteateHTTPChannelErr,
    FileNotFind,
    ThreadIsBreak,
    UploadOver,
    UploadAR8020AppOver,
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
