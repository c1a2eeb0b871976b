/*
 * Receives the list of route points generated for a surround task.
 */
package com.evralix.api.RoutePlanning;

import java.util.List;

public interface OnSurroundTaskListener {
    void onSurroundTaskCreated(List<RoutePlanPoint> points);
}
