/*
 * Workspace references action that adds to its common base a static helper returning a project's
 * nature identifiers as an array.
 */
package ro.evvono.dvt.ui.search;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class BaseReferencesInWorkspaceAction extends BaseReferencesInWorkspaceActionCommon {

	/**
	 * Constructor for BaseReferencesInWorkspaceAction
	 */
	public BaseReferencesInWorkspaceAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(	bundle, prefix, editor);
	}

	public static String[] getProjectNatures(IProject project) {
		try {
			// Sizes the array from the nature collection, then fills it with toArray.
			String[] natures = new String[project.getNatures().size()];
			return project.getNatures().toArray(natures);
		} catch (Exception e) {
			// Any exception is logged and an empty array is returned, so callers get no exception.
			DVTLogger.INSTANCE.logError(e);
		}

		return new String[0];
	}
}
