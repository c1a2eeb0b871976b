/*
 * Callback reporting whether a route command succeeded, with an untyped message.
 */
package com.evralix.api.RoutePlanning;

public interface OnRouteCmdListener {
    void setSuccess(boolean isSuccessed, Object msg);
}
