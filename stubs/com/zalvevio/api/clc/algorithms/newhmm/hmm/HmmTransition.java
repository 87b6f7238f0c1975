package com.zalvevio.api.clc.algorithms.newhmm.hmm;

/**
 * Stand-in for the host's HMM library: a transition from one state to another with its
 * probability.
 */
public class HmmTransition
{
	private final int srcState;
	private final int dstState;
	private final double probability;

	public HmmTransition (int srcState, int dstState, double probability)
	{
		this.srcState = srcState;
		this.dstState = dstState;
		this.probability = probability;
	}

	public int getSrcState ()
	{
		return srcState;
	}

	public int getDstState ()
	{
		return dstState;
	}

	public double getProbability ()
	{
		return probability;
	}
}
