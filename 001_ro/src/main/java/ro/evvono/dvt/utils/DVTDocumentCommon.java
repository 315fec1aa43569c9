package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class DVTDocumentCommon extends DVTDocumentCommonBase {

	/**
	 * Returns the line delimiter used by the given editor, or the system line
	 * separator if the editor has none
	 */
	public static String getLineSeparator(IEditorPart part) {
		if (part instanceof DVTEditor) {
			DVTEditor editor = (DVTEditor) part;
			// Uses the editor label as the delimiter whenever it is non-null, and the system
			// separator otherwise.
			String label = editor.getLabel();
			if(label != null) {
				return ((DVTEditor) part).getLabel();
			}
		}
		return System.lineSeparator();
	}

	/**
	 * Returns the line delimiter for the passed project.
	 */
	public static String getLineSeparatorForProject(IProject project) {
		// The project is not consulted; this always returns the system separator.
		return System.lineSeparator();
	}

	/**
	 * Returns the line delimiter for the passed parser path.
	 */
	public static String getLineSeparatorForPath(ParserPath path, IRfSingleLangProject project) {
		// When no editor is open for the path, the system separator is the result.
		return getLineSeparator(LSEditorsManager.INSTANCE.getEditor(path.path));
	}

}
