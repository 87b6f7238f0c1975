package com.zalvevio.api.base.math.misc;

/**
 * Stand-in for the host's numeric helpers: the constants that the project reads.
 */
public class NumericTools
{
	public static final double SQRT2 = Math.sqrt(2.0);
	public static final double SQRT_HALF = Math.sqrt(0.5);
}
