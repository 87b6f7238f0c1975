package com.zalvevio.api.clc.graphics.modes;

/** Stand-in for the host's toolbar state: the current mouse mode of the views (pan by default). */
public class MouseMode
{
	public static final int SELECT_MODE = 0;
	public static final int PAN_MODE = 1;
	public static final int ZOOM_IN_MODE = 2;
	public static final int ZOOM_OUT_MODE = 3;

	private static int currentPanMode = PAN_MODE;

	public static int getCurrentPanMode ()
	{
		return currentPanMode;
	}

	public static void setCurrentPanMode (int mode)
	{
		currentPanMode = mode;
	}
}
