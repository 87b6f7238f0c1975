package com.zalvevio.protein.structure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class BondRenderer implements StructureRenderer
{
	// Attributes of this bond.
	private Vector3 start;
	private Vector3 end;
	private Vector3 midpoint;
	private Color color;

	// Shared stroke for the standard bond line width.
	private static final Stroke bondStroke = new BasicStroke(0.1f);

	// Methods
	// -------

	public BondRenderer (Vector3 start, Vector3 end, Color color)
	{
		super();

		this.start = start;
		this.end = end;
		this.midpoint = new Vector3(
			(start.x + end.x) / 2,
			(start.y + end.y) / 2,
			(start.z + end.z) / 2
		);
		this.color = color;
	}

	// ## Rendering method
	//
	// A bond is drawn as a single line between its projected endpoints, shaded by the
	// fog factor at its midpoint.

	public void draw (Graphics2D g2, ViewTransform transform, DepthCueing fog)
	{
		// Create a `GeneralPath` to represent the bond as a line from the start point
		// to the end point
		final GeneralPath path = new GeneralPath();

		final ScreenPoint bottomPoint = transform.project(start);
		path.moveTo((float)bottomPoint.screenX, (float)bottomPoint.screenY);

		final ScreenPoint topPoint = transform.project(end);
		path.lineTo((float)topPoint.screenX, (float)topPoint.screenY);


		// Find the fog factor based on the midpoint of the bond, and use it to create a color.
		float fogFactor = fog.fogFactor(transform.transform(midpoint));
		if (fogFactor > 1) fogFactor = 1;
		final float[] comps = color.getComponents(null);
		g2.setColor(new Color(fogFactor * comps[0], fogFactor * comps[1], fogFactor * comps[2]));

		// Set the line width to the standard.
		g2.setStroke(bondStroke);

		// Now stroke the path to draw the line segment.
		g2.draw(path);

	}

	public Vector3 getCenter ()
	{
		return midpoint;
	}
}
