package org.eclipse.cdt.internal.ui.util;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Stand-in for Eclipse CDT's EditorUtility (org.eclipse.cdt.ui, not on Maven Central): opens the
 * file of a C model element in the C editor and selects the element.
 */
public class EditorUtility {

	private static final String C_EDITOR_ID = "org.eclipse.cdt.ui.editor.CEditor";

	/**
	 * @return the editor, or null when the element has no workspace file or there is no workbench
	 *         page
	 */
	public static IEditorPart openInEditor(ICElement element) throws CModelException, PartInitException {
		IResource resource = element == null ? null : element.getResource();
		// Files outside the workspace give null here; CDT also opens external files.
		if (!(resource instanceof IFile) || !PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return null;
		}
		return IDE.openEditor(page, (IFile) resource, C_EDITOR_ID);
	}

	/**
	 * Selects the element's source range in a text editor.
	 */
	public static void revealInEditor(IEditorPart editor, ICElement element) {
		if (!(editor instanceof ITextEditor) || !(element instanceof ISourceReference)) {
			return;
		}
		try {
			ISourceRange range = ((ISourceReference) element).getSourceRange();
			if (range != null) {
				((ITextEditor) editor).selectAndReveal(range.getStartPos(), range.getLength());
			}
		} catch (CModelException e) {
			// nothing to select
		}
	}
}
