/*
 * Supplies the function- and task-specific pieces for the shared split quick assist. A single
 * flag, read once from the target element, chooses between task and function for the icon, the
 * kind name and the replacement.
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

/**
 * Splits a function or task into an extern prototype and its implementation.
 */
public class QuickAssistSplitMethodProposal extends QuickAssistSplitProposal {
	
	/**
	 * True when the target element is a task; decided once in the constructor and reused by the
	 * replacement, the icon and the kind name.
	 */
	private boolean task;
	
	public QuickAssistSplitMethodProposal(RfDefElement targetElement, RfNamedElement referenceElement) {
		super(targetElement, referenceElement);
		// The cast requires the named element of the split element to be an RfFunction; any other
		// type throws ClassCastException here.
		task = ((RfFunction)this.targetElement).isTask();
	}
	
	@Override
	protected Object[] computeInsertArgs() throws BadLocationException {
		// Falls back to the target editor when no editor is open for the reference element's file,
		// because instanceof is false for null.
		DVTEditor refEditor = DVTUiUtils.getEditorForResource(referenceElement.getFileAdapter());
		return VlogQuickAssistUtil.buildMethodImplementationEdit(document, 
				refEditor instanceof DVTEditor ? refEditor : editor, 
				referenceElement, targetElement, element, false, true);
	}

	@Override
	protected Object[] computeDeleteArgs() throws BadLocationException {
		// The task flag is passed so the replacement text is built for a task or a function; the
		// result must be an Integer offset, an Integer length and a String replacement.
		return VlogQuickAssistUtil.buildFunctionReplacement(document, editor, targetElement, element, task, false);
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return task ? DVTImages.OUTLINE_TASK : DVTImages.OUTLINE_FUNCTION;
	}

	@Override
	protected String getKindName() {
		return task ? "task " : "function ";
	}

	@Override
	protected String getChangeName() {
		return "Quick assist split extern method";
	}
	
}
