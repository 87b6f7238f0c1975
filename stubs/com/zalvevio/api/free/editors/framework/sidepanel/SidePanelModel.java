package com.zalvevio.api.free.editors.framework.sidepanel;

/** Stand-in for the host's workbench: the state behind a side panel of an editor. */
public abstract class SidePanelModel
{
}
