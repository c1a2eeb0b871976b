/*
 * Four tap-fly states keyed 0 to 3 in declaration order, plus an update callback.
 */
package com.evralix.flightcontroller;

public enum TapFlyState
{
    NONE(0),
    EXECUTING(1),
    EXIT(2),
    FINISHED(3);

    int key;

    TapFlyState(int key)
    {
        this.key = key;
    }

    public interface Callback
    {
        void onUpdate(final TapFlyState state);
    }
}
