/*
 * Wraps Math.sin and Math.cos, narrowing their double results to float.
 */
package com.jalvaza.launcher.animation;

public class FastMath {
	
	public static float sin(double degree){
		return (float) Math.sin(degree);
	}
	
	public static float cos(double degree){
		return (float) Math.cos(degree);
	}
}
