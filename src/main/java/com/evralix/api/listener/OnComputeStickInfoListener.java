/*
 * Callback that receives each new ComputeStickInfo snapshot from its caller.
 */
package com.evralix.api.listener;

import com.evralix.drone.ComputeStickInfo;

public interface OnComputeStickInfoListener {

    void onComputeStickInfoUpdate(ComputeStickInfo computeStickInfo);

}
