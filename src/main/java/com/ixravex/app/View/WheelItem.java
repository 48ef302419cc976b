/*
 * Empty marker type through which wheel listeners receive the wheel.
 */
package com.ixravex.app.View;

public interface WheelItem {
}
