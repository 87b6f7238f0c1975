package com.zalvevio.protein.structure;

/**
 * A grid of values.
 */
public class ValueGrid {

	/** The values */
    private double[][] matrix; 
    
    /** The count stored with the values */
    private int count;

    public double[][] getMatrix() {return matrix; }
    public int getCount() {return count; }
    
    /**
     * Create the new value grid
     */
    public ValueGrid(double[][] matrix, int count) {
    	// The array is stored as given, so later changes by the caller show through getMatrix.
    	this.matrix = matrix;
    	this.count = count;
    }
}
