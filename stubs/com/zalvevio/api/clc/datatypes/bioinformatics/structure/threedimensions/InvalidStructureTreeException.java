package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure API: a structure tree lacks a part that is asked for. */
public class InvalidStructureTreeException extends Exception
{
	public InvalidStructureTreeException (String message)
	{
		super(message);
	}
}
