package com.zalvevio.api.free.editors.framework.sidepanel;

import javax.swing.JComponent;

/** Stand-in for the host's workbench: the component that shows a side panel's model. */
public abstract class SidePanelView
{
	private final SidePanelModel model;

	public SidePanelView (SidePanelModel model)
	{
		this.model = model;
	}

	public SidePanelModel getModel ()
	{
		return model;
	}

	public abstract JComponent getComponent ();

	public abstract void updateUI (SidePanelModel model);
}
