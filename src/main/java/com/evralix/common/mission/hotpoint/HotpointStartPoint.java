package com.evralix.common.mission.hotpoint;

/**
 * Hot point start position
 */
public enum  HotpointStartPoint {
    /**
     * Aircraft will arrive at the north of POI while flying to the POI.
     */
     NORTH,
    /**
     * Aircraft will arrive at the south of POI while flying to the POI.
    */
    SOUTH,
    /**
     * Aircraft will arrive at the west of POI while flying to the POI.
     */
    WEST,
    /**
     * Aircraft will arrive at the east of POI while flying to the POI.
     */
    EAST,
    /**
     *  Aircraft will arrive at the nearest point while flying to the POI.
     */
    NEAREST
}
