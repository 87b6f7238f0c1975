package com.zalvevio.api.free.editors.framework;

/** Stand-in for the host's workbench: an editor that the workbench opens on a document. */
public interface Editor
{
}
