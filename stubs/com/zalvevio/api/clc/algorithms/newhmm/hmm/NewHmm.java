package com.zalvevio.api.clc.algorithms.newhmm.hmm;

/**
 * Stand-in for the host's HMM library: an HMM as its states, its transitions, a start and an
 * end state.
 */
public class NewHmm
{
	private final NewHmmState[] states;
	private final HmmTransition[] transitions;
	private final int startState;
	private final int endState;

	public NewHmm (NewHmmState[] states, HmmTransition[] transitions, int startState, int endState)
	{
		this.states = states;
		this.transitions = transitions;
		this.startState = startState;
		this.endState = endState;
	}

	public int getStateCount ()
	{
		return states.length;
	}

	public NewHmmState getState (int index)
	{
		return states[index];
	}

	public int getTransitionCount ()
	{
		return transitions.length;
	}

	public HmmTransition getTransition (int index)
	{
		return transitions[index];
	}

	public int getStartState ()
	{
		return startState;
	}

	public int getEndState ()
	{
		return endState;
	}
}
