/*
 * Supplies the constraint-specific pieces for the shared split quick assist: where and what to
 * insert for the implementation, the replacement for the original constraint, the icon, the kind
 * name and the change name.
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

/**
 * Splits a constraint into an extern prototype and its implementation.
 */
public class QuickAssistSplitConstraintProposal extends QuickAssistSplitProposal {

	public QuickAssistSplitConstraintProposal(RfDefElement targetElement, RfNamedElement referenceElement) {
		super(targetElement, referenceElement);
	}

	@Override
	protected Object[] computeInsertArgs() throws BadLocationException {
		// When the reference file has no open editor, the instanceof test is false for null and
		// the target editor is used to build the edit.
		DVTEditor refEditor = DVTUiUtils.getEditorForResource(referenceElement.getFileAdapter());
		// Must return an Integer offset and a String text, which the base class turns into an
		// InsertEdit.
		return VlogQuickAssistUtil.buildConstraintImplementationEdit(document, 
				refEditor instanceof DVTEditor ? refEditor : editor, referenceElement, targetElement, element, true);
	}

	@Override
	protected Object[] computeDeleteArgs() throws BadLocationException {
		// Must return an Integer offset, an Integer length and a String replacement; the base
		// class deletes that range and inserts the replacement at the same offset.
		return VlogQuickAssistUtil.buildConstraintReplacement(document, editor, targetElement);
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return DVTImages.OUTLINE_CONSTRAINT;
	}

	@Override
	protected String getKindName() {
		// Inserted into the display string "Split … into extern prototype and implementation".
		return "constraint";
	}

	@Override
	protected String getChangeName() {
		return "Quick assist split extern constraint";
	}
}
