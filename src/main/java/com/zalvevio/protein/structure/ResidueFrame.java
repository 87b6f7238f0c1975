package com.zalvevio.protein.structure;

/**
 * One cross section of the ribbon: the profile grid placed at origin in the plane of axisA and
 * axisB. Frames that share an index are joined into one group; closing starts a new part.
 */
public class ResidueFrame
{
	public ValueGrid grid;
	public Vector3 origin;
	public Vector3 axisA;
	public Vector3 axisB;
	public int index;
	public boolean closing;

	public ResidueFrame (ValueGrid grid, Vector3 origin, Vector3 axisA, Vector3 axisB, int index)
	{
		this.grid = grid;
		this.origin = origin;
		this.axisA = axisA;
		this.axisB = axisB;
		this.index = index;
	}
}
