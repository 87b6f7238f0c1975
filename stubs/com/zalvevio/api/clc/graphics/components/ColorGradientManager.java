package com.zalvevio.api.clc.graphics.components;

import java.awt.Color;

/**
 * Stand-in for the host's list of colour gradients: twenty gradients, each running through two
 * thirds of the hue circle from its own starting hue.
 */
public class ColorGradientManager
{
	private static final int COUNT = 20;

	public static ColorGradient[] getGradients ()
	{
		final ColorGradient[] gradients = new ColorGradient[COUNT];
		for (int i = 0; i < COUNT; i++)
		{
			final Color[] stops = new Color[5];
			for (int j = 0; j < stops.length; j++)
				stops[j] = Color.getHSBColor((float)i / COUNT + j / 6f, 0.8f, 1f);
			gradients[i] = new ColorGradient(stops);
		}
		return gradients;
	}
}
