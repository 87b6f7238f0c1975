/*
 * Gives a brightness factor from transformed depth, exp(-(40 - z) / 40). So z = 40 gives 1 and z =
 * 0 gives about 0.37.
 */
package com.zalvevio.protein.structure;

public class DepthCueing
{
	private AtomMarker[] markers;
	private double fogDistance = 40;
  private double fogTransition = 40;

 	public DepthCueing (AtomMarker[] markers)
	{
		this.markers = markers;
	}

	public AtomMarker[] getMarkers ()
	{
		return markers;
	}

	public float fogFactor (Vector3 transformedAtom)
	{
		return (float)Math.exp( - (fogDistance - transformedAtom.z) / fogTransition );
	}
}
