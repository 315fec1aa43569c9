/*
 * Pairs the CompositeChange that inserts override signatures with the linked positions for editing
 * the inserted text, as returned by getInsertSignatureInfo.
 */
package ro.evvono.vlogdt.ui.editor.override;

import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtilCommon;

public class InsertSignaturesInfo {
	CompositeChange change;
	VlogContentAssistUtilCommon.LinkedPositionResult linkedPositions;
	
	public InsertSignaturesInfo(CompositeChange change, VlogContentAssistUtilCommon.LinkedPositionResult linkPositionResult) {
		this.change = change;
		this.linkedPositions = linkPositionResult;
	}

	public CompositeChange getChange() {
		return change;
	}

	public VlogContentAssistUtilCommon.LinkedPositionResult getLinkedPositions() {
		return linkedPositions;
	}
	
}
