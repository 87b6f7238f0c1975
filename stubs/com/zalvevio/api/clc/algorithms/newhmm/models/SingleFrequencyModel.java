package com.zalvevio.api.clc.algorithms.newhmm.models;

/**
 * Stand-in for the host's HMM library: a state that emits each symbol with a fixed frequency.
 * getFrequency returns the model's own array, not a copy.
 */
public class SingleFrequencyModel implements ModelDescription
{
	private final double[] frequency;

	public SingleFrequencyModel (double[] frequency)
	{
		this.frequency = frequency;
	}

	public double[] getFrequency ()
	{
		return frequency;
	}
}
