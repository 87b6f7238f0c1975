/*
 * Draws one atom as a small filled dot at its projected screen position, darkened by depth cueing.
 * getCenter exposes the atom position so that RenderGroup can sort this renderer by depth.
 */
package com.zalvevio.protein.structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class AtomRenderer implements StructureRenderer
{
	private Vector3 atom;
	private Color color;

	public AtomRenderer (Vector3 atom, Color color)
	{
		this.atom = atom;
		this.color = color;
	}

	public void draw (Graphics2D g2, ViewTransform transform, DepthCueing fog)
	{
		final ScreenPoint screenAtom = transform.project(atom);

		// The dot is 0.5 units wide and is centred on the point by moving its corner back by half
		// its size.
		final Ellipse2D.Double ellipse = new Ellipse2D.Double(screenAtom.screenX - 0.25, screenAtom.screenY - 0.25, 0.5, 0.5);
		float fogFactor = fog.fogFactor(transform.transform(atom));
		if (fogFactor > 1) fogFactor = 1;
		final float[] comps = color.getComponents(null);

		g2.setColor(new Color(fogFactor * comps[0], fogFactor * comps[1], fogFactor * comps[2]));
		g2.fill(ellipse);
	}

	public Vector3 getCenter()
	{
		return atom;
	}
}
