package com.ixravex.app.View;

/**
 * itemText carries an int, and the dialogs here store it as the selected index.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheelItem  the wheel whose current item changed
     */
    void onWheelScrolled(WheelItem wheelItem, int newIndex,int itemText);
}
