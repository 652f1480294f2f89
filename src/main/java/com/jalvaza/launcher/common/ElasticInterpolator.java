/*
 * Maps t through u^4*((tension+1)*u+tension)+1 with u=t-1, so 0 gives 0 and 1 gives 1.
 */
package com.jalvaza.launcher.common;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

	private final float mTension;

	public ElasticInterpolator(float tension) {
		mTension = tension;
	}

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}
}
