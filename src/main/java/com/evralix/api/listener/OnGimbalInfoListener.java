/*
 * Callback that receives each updated GimbalInfo from its caller.
 */
package com.evralix.api.listener;

import com.evralix.GimbalInfo;

public interface OnGimbalInfoListener {

    void onGimbalInfoUpdate(GimbalInfo gimbalInfo);

}
