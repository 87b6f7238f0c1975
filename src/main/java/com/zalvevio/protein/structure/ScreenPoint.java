/*
 * A mutable 2D point in screen coordinates, produced by ViewTransform.project.
 */
package com.zalvevio.protein.structure;

public class ScreenPoint
{
	public double screenX, screenY;

	public ScreenPoint (double x, double y)
	{
		screenX = x;
		screenY = y;
	}
}
