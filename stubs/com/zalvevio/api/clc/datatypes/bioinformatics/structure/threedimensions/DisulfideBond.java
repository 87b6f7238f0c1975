package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a disulfide bridge between two chains. */
public class DisulfideBond extends AbstractLinkage
{
	private final String fromChain, toChain;

	public DisulfideBond (String fromChain, String toChain)
	{
		super("Disulfide bond");
		this.fromChain = fromChain;
		this.toChain = toChain;
	}

	public String getFromChain ()
	{
		return fromChain;
	}

	public String getToChain ()
	{
		return toChain;
	}
}
