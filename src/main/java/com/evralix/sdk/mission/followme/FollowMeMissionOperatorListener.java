package com.evralix.sdk.mission.followme;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.error.GDUError;
import com.evralix.common.mission.followme.FollowMeMissionEvent;

/**
 * Receives followMe progress. onExecutionStart fires once per run, before any onExecutionUpdate.
 * onExecutionFinish is sent only after a run has started.
 */
public interface FollowMeMissionOperatorListener
{
    /**
     * Invoked when the execution of followMe mission is started.
     */
    void onExecutionStart();

    /**
     * Invoked when the execution of followMe mission is finished.
     *
     * @param error if error is null, then finished successfully, otherwise failed, the {@link GDUError} will indicate the
     *              failed reason.
     */
    void onExecutionFinish(@Nullable GDUError error);

    /**
     * Invoked during the execution of followMe mission with an updated event.
     *
     * @param event event fired
     */
    void onExecutionUpdate(@NonNull FollowMeMissionEvent event);
}
