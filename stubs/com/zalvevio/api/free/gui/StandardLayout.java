package com.zalvevio.api.free.gui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/** Stand-in for the host's GUI kit: a panel laid out with grid-bag constraints. */
public class StandardLayout extends JPanel
{
	public StandardLayout ()
	{
		super(new GridBagLayout());
	}
}
