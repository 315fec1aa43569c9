/*
 * Declares the identifier every action diagram element exposes, plus four menu actions toggling
 * lock/share and input/output display, each paired with its opposite and its menu title.
 */
package ro.evvono.pssdt.diagrams.action.model;

import ro.evvono.pssdt.diagrams.action.editor.actions.menu.DActionDiagramMessages;

public interface IActionDiagramElement {
	String getIdentifier();
	
	public static enum MemberActionKind {
		SHOW_LOCKS_AND_SHARES,
		HIDE_LOCKS_AND_SHARES, 
		SHOW_INPUTS_AND_OUTPUTS, 
		HIDE_INPUTS_AND_OUTPUTS, 
		;
		
		/**
		 * Return the inverted menu action.
		 */
		public MemberActionKind getOpposite() {
			switch (this) {
			case SHOW_LOCKS_AND_SHARES:
				return HIDE_LOCKS_AND_SHARES;
			case HIDE_LOCKS_AND_SHARES:
				return SHOW_LOCKS_AND_SHARES;
			case SHOW_INPUTS_AND_OUTPUTS:
				return HIDE_INPUTS_AND_OUTPUTS;
			case HIDE_INPUTS_AND_OUTPUTS:
				return SHOW_INPUTS_AND_OUTPUTS;
			}
			// Reached only if a constant is added without a case here; the same holds for the
			// fallback returns below.
			return null;
		}

		
		public String getActionText() {
			switch (this) {
			case SHOW_LOCKS_AND_SHARES:
				return DActionDiagramMessages.showLocksAndSharesTitle;
			case HIDE_LOCKS_AND_SHARES:
				return DActionDiagramMessages.hideLocksAndSharesTitle;
			case SHOW_INPUTS_AND_OUTPUTS:
				return DActionDiagramMessages.showInputsAndOutputsTitle;
			case HIDE_INPUTS_AND_OUTPUTS:
				return DActionDiagramMessages.hideInputsAndOutputsTitle;
			}
			return null;
		}
		
		
		/**
		 * True when the action would set a state already in effect, e.g. SHOW_INPUTS_AND_OUTPUTS
		 * while showInputsAndOutputs is true, or HIDE_LOCKS_AND_SHARES while showLocksAndShares is
		 * false.
		 */
		public boolean isRedundant(boolean showInputsAndOutputs,
				boolean showLocksAndShares) {
			switch (this) {
			case SHOW_LOCKS_AND_SHARES:
				return showLocksAndShares;
			case HIDE_LOCKS_AND_SHARES:
				return !showLocksAndShares;
			case SHOW_INPUTS_AND_OUTPUTS:
				return showInputsAndOutputs;
			case HIDE_INPUTS_AND_OUTPUTS:
				return !showInputsAndOutputs;
			}
			return false;
		}
		
	}
}
