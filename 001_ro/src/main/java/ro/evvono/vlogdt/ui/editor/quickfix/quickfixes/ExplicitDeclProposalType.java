/*
 * Defines an enum with three constants naming kinds of explicit declaration proposal.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

public enum ExplicitDeclProposalType {
	NET_TYPE, DATA_TYPE, NET_DATA_TYPE;
}
