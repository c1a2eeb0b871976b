/*
 * Names the states of an exact mission as shared constant instances. Each state is identified by
 * its name string.
 */
package com.evralix.common.mission;

/**
 * The state of exact mission.
 * 五个状态: 未知,回起点,启动,准备执行,降落
 */
public class ExactBackState {

    public static final  ExactBackState UNKNOWN = new ExactBackState("UNKNOWN");
    public static final  ExactBackState FLY_TO_START_POINT = new ExactBackState("FLY_TO_START_POINT");
    public static final  ExactBackState EXACTING  =  new ExactBackState("EXACTING");
    public static final  ExactBackState READY_TO_EXECUTE   =  new ExactBackState("READY_TO_EXECUTE");
    public static final  ExactBackState LANDING   = new ExactBackState("LANDING");

    private String name;

    /**
     * The constructor is public, so states other than these five can be made. Because equals is
     * not overridden, such a state never equals a constant, even when it has the same name.
     */
    public ExactBackState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
