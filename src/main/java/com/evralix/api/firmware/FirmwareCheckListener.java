/*
 * Receives check outcomes: a named result with a resource id, a pass flag and a finish flag.
 */
package com.evralix.api.firmware;

public interface FirmwareCheckListener {

    void onCheckResult(String name, int resId);

    void onCheckPassed(boolean checkSuccess);


    void onCheckFinished(boolean okClicked);
}
