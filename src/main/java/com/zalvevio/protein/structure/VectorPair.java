/*
 * A mutable pair of two Vector3 references, stored as given without copying.
 */
package com.zalvevio.protein.structure;

public class VectorPair
{
	public Vector3 first, second;

	public VectorPair (Vector3 v1, Vector3 v2)
	{
		this.first = v1; this.second = v2;
	}
}
