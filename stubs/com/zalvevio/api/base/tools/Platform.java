package com.zalvevio.api.base.tools;

import java.awt.event.InputEvent;

/**
 * Stand-in for the host's platform helpers: the modifier test that the project calls.
 */
public class Platform
{
	/** Control on most systems, command on a Mac: either counts. */
	public static boolean isControlOrCommandDown (InputEvent event)
	{
		return event.isControlDown() || event.isMetaDown();
	}
}
