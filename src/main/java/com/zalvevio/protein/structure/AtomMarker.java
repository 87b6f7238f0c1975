/*
 * Holds an atom marker's position, radius and color, set once in the constructor and read back
 * through getters, with no setters.
 */
package com.zalvevio.protein.structure;

import java.awt.Color;

public class AtomMarker
{
	private Vector3 position;
	private double radius;
  private Color color;

 	public AtomMarker (Vector3 position, double radius, Color color)
	{
		this.position = position;
		this.radius = radius;
    this.color = color;
	}

	public Vector3 getPosition ()
	{
		return position;
	}

	public double getRadius ()
	{
		return radius;
	}

  public Color getColor ()
	{
		return color;
	}

}
