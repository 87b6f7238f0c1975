package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's BLAST data type: one BLAST result, kept as its parsed BlastOutput
 * XML element.
 */
public class BlastOutput
{
	private final Element element;

	public BlastOutput (Element element)
	{
		this.element = element;
	}

	public Element getElement ()
	{
		return element;
	}
}
