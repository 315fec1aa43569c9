/*
 * Resolves the element hyperlink at an offset in a Verilog editor. findHyperlink requires a
 * VlogEditor with a file-backed input, then climbs from the file to its project and reflection
 * project, and lets RfUtils build the resolved link. The document comes from the subclass hook.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public abstract class VlogEditorActionsUtilsCommon {

	protected RfNamedElementActionHyperlink findHyperlink(DVTEditor editor, int offset) {
		// An offset of -1 is treated as no position and, like every failed check below, yields
		// null.
		if (!(editor instanceof VlogEditor) || offset == -1) {
			return null;
		}
		IDocument document = getDocument(editor);
		if (document == null) {
			return null;
		}
		if (!(editor.getEditorInput() instanceof FileEditorInput)) {
			return null;
		}
		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		if (file == null) {
			return null;
		}
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		return RfUtils.createResolvedHyperlink(rfProject, editor, document, offset);
	}

	protected abstract IDocument getDocument(DVTEditor editor);
}
