/*
 * Returns the larger of val and the smaller of a and b.
 */
package com.ixravex.app.util;

public class MathUtils {
	public static float clamp(float val, float a, float b) {
		return Math.max(val, Math.min(a, b));
	}
}
