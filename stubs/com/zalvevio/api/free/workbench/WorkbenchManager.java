package com.zalvevio.api.free.workbench;

import com.zalvevio.api.free.editors.framework.Editor;

/** Stand-in for the host's workbench: it knows which editor is the current one. */
public class WorkbenchManager
{
	public static class EditorManager
	{
		private Editor currentEditor;

		public void setCurrentEditor (Editor editor)
		{
			currentEditor = editor;
		}

		public Editor getCurrentEditor ()
		{
			return currentEditor;
		}
	}

	private final EditorManager editorManager = new EditorManager();

	public EditorManager getEditorManager ()
	{
		return editorManager;
	}
}
