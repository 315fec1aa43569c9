/*
 * Places the final cursor selection in the prototype's editor, selecting and revealing the given
 * range there.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import ro.evvono.vlogdt.model.reflection.RfDefElement;

public abstract class QuickAssistJoinExternProposal extends QuickAssistJoinExternProposalCommon {

	protected QuickAssistJoinExternProposal(RfDefElement defElement, boolean isPrototype) {
		super(defElement, isPrototype);
	}

	@Override
	protected void setCursorFocus(int offset, int length) {
		prototypeEditor.selectAndReveal(offset, length);
	}

}
