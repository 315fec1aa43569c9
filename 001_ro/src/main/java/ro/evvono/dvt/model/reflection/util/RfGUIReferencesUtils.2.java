package ro.evvono.dvt.model.reflection.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public class RfGUIReferencesUtils {

	public static void handleHitInsideMacroCall(
			DVTTextFileChange change, InsertEdit editRenameInstanceAsParameter, String prefix) {

		change.addEdit(editRenameInstanceAsParameter);
	}

	public static IDocument getDocument(
			IFile file)
					throws CoreException {

		if (file == null) {
			return null;
		}
		// The document is looked up by the file's operating-system path, so a file with no
		// location on disk cannot be resolved.
		final String osString = file.getLocation().toOSString();
		final IDocument document = LSDocumentManager.INSTANCE.getDocument(osString);
		return document;
	}

	public static IProject getSelectedProject() {

		return LSManager.INSTANCE.getIProject();
	}

	public static void logDebug(
			String message) {

		DVTLogger.INSTANCE.logDebug(message);
	}
}
