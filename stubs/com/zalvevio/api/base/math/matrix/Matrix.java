package com.zalvevio.api.base.math.matrix;

/**
 * Stand-in for the host's matrix API: a real matrix with the operations that the project calls.
 */
public interface Matrix
{
	double getEntry (int row, int column);

	void setEntry (int row, int column, double value);

	/** Returns this matrix times the column vector, as a one-column matrix. */
	Matrix product (double[] column);

	/** Replaces this matrix by left times this matrix. */
	void multiplyLeft (Matrix left);
}
