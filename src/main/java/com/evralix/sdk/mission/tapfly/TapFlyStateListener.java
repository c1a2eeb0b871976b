/*
 * Receives TapFlyStateInfo updates through onStateChanged; the argument may be null.
 */
package com.evralix.sdk.mission.tapfly;

import androidx.annotation.Nullable;

public interface TapFlyStateListener {
    void onStateChanged(@Nullable TapFlyStateInfo stateInfo);
}
