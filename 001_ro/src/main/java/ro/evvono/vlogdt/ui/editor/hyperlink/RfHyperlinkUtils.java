package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class RfHyperlinkUtils  extends DVTHyperlinkUtils {

	/**
	 * Special case for jump to Assignment
	 * 
	 * @param hyperlinkAction
	 * @param offset
	 * @param file
	 * @param editor
	 * @param rfProject
	 * @param namedElement
	 * @param isPredefined
	 * @return the first jump to assignment hyperlink, or null
	 */
	public static IDVTHyperlink getJumpToAssignmentHyperlink(RfNamedElementActionHyperlink hyperlinkAction, int offset,
			IFile file, ITextEditor editor, RfProject rfProject, IRfNamedElement namedElement,
			boolean isPredefined) {

		// Only fields of a design element qualify; instances, predefined elements and fields of
		// other scopes always give null.
		if (namedElement instanceof IRfFieldElement
				&& !(namedElement instanceof IRfInstanceElement)
				&& !isPredefined
				&& namedElement.getEnclosingScope() instanceof IRfDesignElement) {
			final IRfFieldElement field = (IRfFieldElement) namedElement;

			final List<IDVTHyperlink> links = new ArrayList<>();
			DVTHyperlinkUtils.getInstance().addHyperlink(editor, file, hyperlinkAction, offset, field,
					rfProject, links);
			// Only the first collected link is returned even if several were created.
			if (links != null && !links.isEmpty()) {
				//take jump to assignment action
				return links.get(0);
			}
			
		}
		return null;
	}
}
