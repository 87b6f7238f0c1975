package com.zalvevio.protein.structure;

public class VectorPair
{
	public Vector3 v1, v2;

	public VectorPair (Vector3 v1, Vector3 v2)
	{
		this.v1 = v1; this.v2 = v2;
	}
}
