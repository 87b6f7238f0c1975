/*
 * A dense matrix in a two-dimensional array; multiplyLeft replaces it by left times it, with left
 * read as square.
 */
package com.zalvevio.api.base.math.matrix;

/**
 * Stand-in for the host's matrix API: a dense matrix held in a two-dimensional array.
 */
public class SimpleMatrix implements Matrix
{
	private double[][] entries;

	/** The identity matrix of the given size. */
	public SimpleMatrix (int size)
	{
		entries = new double[size][size];
		for (int i = 0; i < size; i++)
			entries[i][i] = 1;
	}

	private SimpleMatrix (double[][] entries)
	{
		this.entries = entries;
	}

	public double getEntry (int row, int column)
	{
		return entries[row][column];
	}

	public void setEntry (int row, int column, double value)
	{
		entries[row][column] = value;
	}

	public Matrix product (double[] column)
	{
		final double[][] result = new double[entries.length][1];
		for (int i = 0; i < entries.length; i++)
			for (int k = 0; k < column.length; k++)
				result[i][0] += entries[i][k] * column[k];
		return new SimpleMatrix(result);
	}

	public void multiplyLeft (Matrix left)
	{
		final int rows = entries.length, columns = entries[0].length;
		final double[][] result = new double[rows][columns];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				for (int k = 0; k < rows; k++)
					result[i][j] += left.getEntry(i, k) * entries[k][j];
		entries = result;
	}
}
