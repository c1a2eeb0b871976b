/*
 * Gimbal variant for the 4K camera that holds its own EV step list and its ISO and sequential
 * index tables, and overrides nothing from GimbalBase.
 */
package com.evralix.api.gimbal;

import com.evralix.gdusocket.GduCommunication3;

public class Gimbal4K extends GimbalBase{

    private double[] evSteps = {-2.0, -1.7, -1.3, -1.0, -0.7, -0.3, 0.0, 0.3, 0.7, 1.0, 1.3, 1.7, 2.0};

    private Integer[] isoIndexes = {0, 7, 1, 2, 3, 4, 5, 6, 8};

    private Integer[] sequentialIndexes = {0, 1, 2, 3, 4};

    public Gimbal4K(GduCommunication3 communication) {
        super(communication);
    }

}
