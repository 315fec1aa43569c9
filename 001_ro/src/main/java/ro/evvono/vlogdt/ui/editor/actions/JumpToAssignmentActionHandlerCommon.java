/*
 * Builds a jump-to-assignment hyperlink for a position in the editor. It looks up the reflection
 * project, resolves the element hyperlink at the offset through the editor-actions singleton, and
 * hands the element, its region and the project to RfHyperlinkUtils. Each missing piece along the
 * way ends the lookup with null.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfHyperlinkUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public abstract class JumpToAssignmentActionHandlerCommon extends BaseJumpToAssignmentActionHandler {

	@Override
	public IHyperlink createHyperlinkAtOffset(IProject project, DVTEditor editor, IFile file, IDocument doc, int offset) {
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		RfNamedElementActionHyperlink rfNeHyperlink = VlogEditorActionsUtils.getInstance().findHyperlink(editor,
				offset);
		if (rfNeHyperlink == null) {
			return null;
		}
		IRfNamedElement namedElement = rfNeHyperlink.getElement();
		if (namedElement == null) {
			return null;
		}
		// The element's predefined flag is what gets passed on as the insideProject argument.
		boolean insideProject = namedElement.isPredefined();

		IRegion fileRegion = rfNeHyperlink.getHyperlinkRegion();
		if (fileRegion == null) {
			return null;
		}

		// The position is one past the region start, clamped to the last document index: region
		// offset 10 in a 50-character document gives 11, and offset 49 gives 49.
		return RfHyperlinkUtils.getJumpToAssignmentHyperlink(rfNeHyperlink, Math.min(fileRegion.getOffset() + 1, doc.getLength() - 1), file,
				editor, rfProject, namedElement, insideProject);
	}

}
