package ro.evvono.dvt.startup.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * UI-dependent utils, backed by the Language Server editors.
 */
public class DVTUiUtils {
	/**
	 * No workbench is available here; always returns null.
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		// Callers must handle a null page.
		return null;
	}

	/**
	 * Returns the DVTEditor corresponding to the document or null if the
	 * document is not a Language Server document
	 */
	public static DVTEditor getEditorForDocument(IDocument document) {
		// Documents of other types get no editor.
		if( !(document instanceof LSDocument) ) {
			return null;
		}
		String path = ((LSDocument)document).getPath();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
	}
	
	public static DVTEditor getEditorForResource(IResource resource) {
		// Uses the file system location of the resource; it fails if the resource has no location.
		String path = resource.getLocation().toOSString();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
	}

	/**
	 * Editor limits are not available here; always returns null.
	 */
	public static EditorLimits getEditorLimits(ITextViewer viewer) {
		return null;
	}

	/**
	 * Simple tuple
	 */
	public static class EditorLimits {
		/**
		 * The constructor is private, so only this class can create instances.
		 */
		private int lowerLimit, upperLimit;

		private EditorLimits(int lower, int upper) {
			lowerLimit = lower;
			upperLimit = upper;
		}

		public int getLowerLimit() {
			return lowerLimit;
		}

		public int getUpperLimit() {
			return upperLimit;
		}
	}
}
