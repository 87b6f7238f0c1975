package com.zalvevio.api.clc.graphics.components;

import java.awt.Color;

/**
 * Stand-in for the host's colour gradients: colours spaced evenly over 0 to 1, blended linearly
 * between them.
 */
public class ColorGradient
{
	private Color[] colors;

	public ColorGradient (Color[] colors)
	{
		this.colors = colors;
	}

	/** The colour at fraction (0 to 1) of the gradient; values outside are clamped. */
	public Color getColor (float fraction)
	{
		final float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
		final int low = Math.min((int)position, colors.length - 2);
		final float t = position - low;
		final float[] a = colors[low].getRGBComponents(null);
		final float[] b = colors[low + 1].getRGBComponents(null);
		return new Color(a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]), a[2] + t * (b[2] - a[2]));
	}
}
