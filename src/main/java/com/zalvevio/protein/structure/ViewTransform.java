/*
 * Wraps a matrix that is applied to 3-element vectors to map model coordinates to view
 * coordinates. transform multiplies the matrix by a point. project keeps only the transformed x
 * and y, which makes it an orthographic projection, while renderers read the transformed z on its
 * own for depth sorting and fog. rotationX and rotationY build matrices for this class.
 */
package com.zalvevio.protein.structure;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.math.matrix.SimpleMatrix;

public class ViewTransform
{
	private Matrix matrix;

	public ViewTransform (Matrix matrix)
	{
		this.matrix = matrix;
	}

	public Vector3 transform (Vector3 in)
	{
		double[] v = new double[3];
		v[0] = in.x;
		v[1] = in.y;
		v[2] = in.z;
		final Matrix rotated = matrix.product(v);
		return new Vector3(rotated.getEntry(0, 0), rotated.getEntry(1, 0), rotated.getEntry(2, 0));
	}

	public ScreenPoint project (Vector3 in)
	{
		final Vector3 v = transform(in);
		return new ScreenPoint(v.x, v.y);
	}

	public static Matrix rotationY (double angle)
	{
		final double c = Math.cos(angle);
		final double s = Math.sin(angle);

		// Only the four rotation entries are set, and the rest stay as SimpleMatrix(3) creates
		// them.
		final Matrix m = new SimpleMatrix(3);
		m.setEntry(0, 0, c);
		m.setEntry(0, 2, s);
		m.setEntry(2, 0, - s);
		m.setEntry(2, 2, c);
		return m;
	}

	public static Matrix rotationX (double angle)
	{
		final double c = Math.cos(angle);
		final double s = Math.sin(angle);

		final Matrix m = new SimpleMatrix(3);
		m.setEntry(1, 1, c);
		m.setEntry(1, 2, s);
		m.setEntry(2, 1, - s);
		m.setEntry(2, 2, c);
		return m;
	}

	public Matrix getMatrix ()
	{
		return matrix;
	}
}
