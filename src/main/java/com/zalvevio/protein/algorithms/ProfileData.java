package com.zalvevio.protein.algorithms;

import java.io.Serializable;

/**
 * Data class to hold the relevant data for a certain profile.
 */
public class ProfileData implements Serializable {
	private static final long serialVersionUID = 8328279681539073997L;

	/** ID of profile */
	public String id;

	/** Sanitized label of profile */
	public String label;

	/** Description of profile */
	public String description;

	/** Lowest possible value */
	public double minValue;

	/** Highest possible value */
	public double maxValue;

	/** First position included in profile */
	public int startIndex;

	/** Last position included in profile */
	public int endIndex;

	/**
	 * Emission scores for HMM. residue - state index. States with no emissions
	 * have null values
	 */
	public float[][] emissionScores;

	/**
	 * Tags describing state, to be used for assigning colors to states.
	 * Multiple states can have the same tag.
	 */
	public int[] states;

	/**
	 * Transitions used in the profile, meant for drawing.
	 * (src,target,weight,src,target,weight...)
	 */
	public int[] transitions;

	/**
	 * Weight of each transition, i.e. number of times the transition is used in
	 * local alignment
	 */
	public float[] weights;

	/** Scoring threshold for this profile */
	public double threshold;
}
