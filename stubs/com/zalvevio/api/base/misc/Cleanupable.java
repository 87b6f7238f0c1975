package com.zalvevio.api.base.misc;

/** Stand-in for the host's API: an object that lets go of its references when closed. */
public interface Cleanupable
{
	void cleanup ();
}
