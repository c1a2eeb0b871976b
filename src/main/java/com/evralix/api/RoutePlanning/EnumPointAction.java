/*
 * Lists the waypoint actions. Each constant carries the string name that its constructor stores
 * and getPointActionName returns. KmlParseTool writes these names into parsed sub-actions: for
 * example, Hover gives "hover" and TakePhoto gives "takePhoto".
 */
package com.evralix.api.RoutePlanning;

/** 设置航点的动作 */
public enum EnumPointAction {
    Rotation("rotation"),
    TakePhoto("takePhoto"),
    Hover("hover"),
    SomeAction("someAction"),
    startRecord("startRecord"),
    EndRecord("endRecord"),
    GimbalAngle("gimbalAngle"),
    GimbalYawAngle("gimbalYawAngle"),
    GPSRound("gpsRound"),
    CameraFocus("cameraFocus"),
    CameraZoom("cameraZoom"),
    Delay("delay"),
    TargetAdjust("targetAdjust"),
    StartDetect("startDetect"),
    StopDetect("stopDetect"),
    GimbalShortcut("gimbalShortcut"),
    GimbalAction("gimbalAction"),
    DefectReport("defectReport");


    /**
     * The constructor copies its argument into pointActionName, so each constant's name is fixed
     * by the string in its declaration.
     */
    EnumPointAction(String actionReset) {
        this.pointActionName = actionReset;
    }

    public String pointActionName;
    public String getPointActionName() {
        return pointActionName;
    }
}
