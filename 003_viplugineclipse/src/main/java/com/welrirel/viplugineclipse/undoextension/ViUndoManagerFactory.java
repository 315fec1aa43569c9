/*
 * Chooses the undo manager by platform version: 3.1.0 or higher gets ViUndoManager and older
 * versions get ViDefaultUndoManager, with a new instance on every call.
 */
package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.jface.text.ITextViewer;

public class ViUndoManagerFactory {
	/**
	 * editorName takes no part in the choice; only the version check decides.
	 */
	public static IUndoManager getUndoManager(String editorName, EditorImplementation editor, ITextViewer viewer) {

		if (VersionUtils.isVersionHigherOrEqual("3.1.0"))
        { // version >= 3.1.0
			return new ViUndoManager(editor, viewer);
        } else
        { // version < 3.1.0
        	return new ViDefaultUndoManager(editor, viewer);
        }
	}
}
