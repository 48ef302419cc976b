/*
 * Maps animation progress along half a cosine wave: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, easing
 * at both ends.
 */
package com.ixravex.app.util;

import android.view.animation.Interpolator;

public class CosineInterpolator implements Interpolator{
	private int factor;
	public CosineInterpolator(int  factor){
		this.factor = factor;		
	}
	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input+1) * Math.PI)/2) + 0.5f;
	}
	

}
