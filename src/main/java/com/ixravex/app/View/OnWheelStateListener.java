package com.ixravex.app.View;

/**
 * Interface to get scroll state
 */
public interface OnWheelStateListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheelItem  the wheel view whose state has changed
     */
    void onWheelStarted(WheelItem wheelItem);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheelItem  the wheel view whose state has changed
     */
    void onWheelStopped(WheelItem wheelItem);
}
