/*
 * Data holder for one diagnostic entry: a category from the nested enum, a code with a finer
 * sub-code, and text giving the reason and a suggested solution. Entries reach callers in batches
 * through DiagnosticsInformationCallback.
 */
package com.evralix.sdk.base;

import java.util.List;

public class GDUDiagnostics {
    private GDUDiagnosticsType type;
    private int code;
    /**
     * Refines code, so read the two together.
     */
    private int subCode;
    private String reason;
    private String solution;

    public GDUDiagnosticsType getType() {
        return type;
    }

    public void setType(GDUDiagnosticsType type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public enum GDUDiagnosticsType {
        BATTERY, CAMERA, FLIGHT_CONTROLLER, GIMBAL, REMOTE_CONTROLLER, VISION, RTK, DEVICE_HEALTH_INFORMATION,
        RADAR, OTHER
    }

    /**
     * Receives entries as a list, so one update can carry several at once.
     */
    public interface DiagnosticsInformationCallback {
        void onUpdate(List<GDUDiagnostics> diagnostics);
    }
}
