package com.evralix.sdk.mission.hotpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.error.GDUError;
import com.evralix.common.mission.hotpoint.HotpointMissionEvent;

/**
 * 环绕任务监听
 */
public interface HotpointMissionOperatorListener {
    /**
     * 开始任务
     */
    void onExecutionStart();

    /**
     * 任务更新
     */
    void onExecutionUpdate(@NonNull HotpointMissionEvent executionEvent);

    /**
     * 任务结束
     */
    void onExecutionFinish(@Nullable GDUError error);
}
