/*
 * Splits an extern constraint by supplying the constraint-specific pieces of a split proposal:
 * insert and delete edit parameters, both computed by VlogQuickAssistUtil, plus an outline icon,
 * the element name and the change label.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

public class QuickAssistSplitConstraintProposal extends QuickAssistSplitProposal {

	public QuickAssistSplitConstraintProposal(RfDefElement sourceDefinition, RfNamedElement sourceElement) {
		super(sourceDefinition, sourceElement);
	}

	@Override
	protected Object[] getInsertEditParams() throws BadLocationException {
		// The cast throws if a non-DVTEditor is returned, but a null result passes through. The
		// instanceof test below then falls back to editor4 when no editor is open for the target
		// element's file.
		DVTEditor targetEdit = DVTEditor.class.cast(DVTUiUtils.getEditorForResource(targetElement.getFileAdapter()));
		return VlogQuickAssistUtil.getSplitConstraintInsertParams(sourceDocument, 
				(targetEdit instanceof DVTEditor) ? DVTEditor.class.cast(targetEdit) : editor4, 
				targetElement, sourceElement, sourceDefinition, true);
	}
	
	@Override
	protected Object[] getDeleteEditParams() throws BadLocationException {
		// Deletion always uses the source document and editor4, so only the source side needs an
		// editor here.
		return VlogQuickAssistUtil.getSplitConstraintDeleteParams(sourceDocument, editor4, sourceElement);
	}

	@Override
	protected ImageDescriptor getBaseImageDescriptor() {
		return DVTImages.OUTLINE_CONSTRAINT;
	}

	@Override
	protected String getSplitElementName() {
		return "constraint";
	}

	@Override
	protected String getChangeLabel() {
		return "Quick assist split extern constraint";
	}
}
