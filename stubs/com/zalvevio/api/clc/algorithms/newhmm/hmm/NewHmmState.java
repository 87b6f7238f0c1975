package com.zalvevio.api.clc.algorithms.newhmm.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;

/**
 * Stand-in for the host's HMM library: a state of an HMM with its emission model.
 */
public class NewHmmState
{
	private ModelDescription model;

	public NewHmmState (ModelDescription model)
	{
		this.model = model;
	}

	public ModelDescription getModel ()
	{
		return model;
	}

	public void setModel (ModelDescription model)
	{
		this.model = model;
	}
}
