/*
 * Splits an extern function or task, giving the split proposal its insert and delete edit
 * parameters from VlogQuickAssistUtil, an outline icon, an element name and a change label.
 * Whether the element is a task is read once and then chooses the icon, the name and a flag for
 * the delete computation.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

public class QuickAssistSplitMethodProposal extends QuickAssistSplitProposal {
	/**
	 * Field initializers run after the superclass constructor returns, so this reads sourceElement
	 * as the super call left it. The cast requires the element to be an RfFunction.
	 */
	private boolean isTask = ((RfFunction) sourceElement).isTask();
	

	public QuickAssistSplitMethodProposal(RfDefElement sourceDefinition, RfNamedElement sourceElement) {
		super(sourceDefinition, sourceElement);
	}

	@Override
	protected Object[] getInsertEditParams() throws BadLocationException {
		// As with constraints, a null editor for the target file passes the cast and falls back to
		// editor4.
		DVTEditor targetEdit = DVTEditor.class.cast(DVTUiUtils.getEditorForResource(targetElement.getFileAdapter()));
		return VlogQuickAssistUtil.getSplitMethodInsertParams(sourceDocument, 
				(targetEdit instanceof DVTEditor) ? DVTEditor.class.cast(targetEdit) : editor4, 
				targetElement, sourceElement, sourceDefinition, false, true);
	}
	
	@Override
	protected Object[] getDeleteEditParams() throws BadLocationException {
		// isTask is passed through so the delete computation can tell a task from a function.
		return VlogQuickAssistUtil.getSplitMethodDeleteParams(sourceDocument, editor4, sourceElement, sourceDefinition, isTask, false);
	}

	@Override
	protected ImageDescriptor getBaseImageDescriptor() {
		return isTask ? DVTImages.OUTLINE_TASK : DVTImages.OUTLINE_FUNCTION;
	}

	@Override
	protected String getSplitElementName() {
		// Unlike the constraint proposal, these names keep a trailing space.
		return isTask ? "task " : "function ";
	}

	@Override
	protected String getChangeLabel() {
		return "Quick assist split extern method";
	}
}
