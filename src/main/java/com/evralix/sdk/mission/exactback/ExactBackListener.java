/*
 * Callback contract for an exact-back mission: a start notice, state updates, then a finish
 * carrying an error or null.
 */
package com.evralix.sdk.mission.exactback;

import com.evralix.common.error.GDUError;
import com.evralix.common.mission.ExactBackState;

public interface ExactBackListener
{
    void onStart();

    void onStateUpdate(ExactBackState exactBackState);

    void onFinish(GDUError error);
}
