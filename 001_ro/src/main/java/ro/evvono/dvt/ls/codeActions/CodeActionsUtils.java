/*
 * Enum singleton that builds two lookup tables once, when INSTANCE is constructed: one from quick
 * fix or quick assist proposal classes to a CodeActionProposalKind, and one from quick assist
 * proposal classes to the label text shown for the action. Both are plain HashMaps keyed by Class
 * objects, so a lookup succeeds only for the exact class registered. Neither table is changed
 * after the constructor in the code shown, and both are reachable only from within this package.
 */
package ro.evvono.dvt.ls.codeActions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.extendedDataTypes.CodeActionProposalKind;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vhdldt.ls.codeActions.AddGenericProposal;
import ro.evvono.vhdldt.ls.codeActions.AddPortProposal;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddGenericQuickFix;
import ro.evvono.vlogdt.ls.codeActions.AddParameterProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistChangeMethodSignatureProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistCollapseMacroProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByNameProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByPositionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExpandDotStarProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExpandMacroProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractMethodProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractToModuleProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractVariableProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistForwardAllImplicitConnectionsProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistForwardImplicitPortConnectionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistFunctionCallArgumentsToNamedProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistFunctionCallArgumentsToOrderedProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistJoinExternConstraintProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistJoinExternFunctionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistSplitConstraintProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistSplitMethodProposal;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddParameterQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateNonExistingClassQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateNonExistingInterfaceClassQuickFix;

/**
 * Contains utilities needed by the Code Actions (quick fixes/refactorings)
 * 
 **/
public enum CodeActionsUtils {
	/**
	 * The only instance, so both tables exist once and are filled the first time the enum class is
	 * initialised.
	 */
	INSTANCE;
	/**
	 * Instance field initialisers run before this body, so both maps already exist when the puts
	 * below run, even though they are declared further down. Static maps would not work here,
	 * because an enum constructor may not read non-constant static fields.
	 */
	private CodeActionsUtils() {
		// Class keys are distinct per class, so the Verilog AddPortQuickFix here and the VHDL one
		// on the next line are two separate entries that happen to share one kind.
		proposalToKind.put(AddPortQuickFix.class, CodeActionProposalKind.ADD_PORT_QUICK_FIX);
		proposalToKind.put(ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix.class, CodeActionProposalKind.ADD_PORT_QUICK_FIX);
		proposalToKind.put(AddParameterQuickFix.class, CodeActionProposalKind.ADD_PARAMETER_QUICK_FIX);
		proposalToKind.put(AddGenericQuickFix.class, CodeActionProposalKind.ADD_GENERIC_QUICK_FIX);
		// The unqualified AddPortProposal resolves through the imports to the VHDL class, and the
		// next line adds the Verilog class under its full name. Both give ADD_PORT_REFACTOR.
		proposalToKind.put(AddPortProposal.class, CodeActionProposalKind.ADD_PORT_REFACTOR);
		proposalToKind.put(ro.evvono.vlogdt.ls.codeActions.AddPortProposal.class, CodeActionProposalKind.ADD_PORT_REFACTOR);
		proposalToKind.put(AddParameterProposal.class, CodeActionProposalKind.ADD_PARAMETER_REFACTOR);
		proposalToKind.put(AddGenericProposal.class, CodeActionProposalKind.ADD_GENERIC_REFACTOR);
		// Three classes map to MOVE_SELECTION_REFACTOR: this assist and the two create-class quick
		// fixes below. The kind alone therefore cannot tell them apart.
		proposalToKind.put(QuickAssistMoveSelectionToNewFileProposal.class, CodeActionProposalKind.MOVE_SELECTION_REFACTOR);
		proposalToKind.put(QuickAssistExtractToModuleProposal.class, CodeActionProposalKind.EXTRACT_TO_MODULE_REFACTOR);
		proposalToKind.put(CreateNonExistingInterfaceClassQuickFix.class, CodeActionProposalKind.MOVE_SELECTION_REFACTOR);
		proposalToKind.put(CreateNonExistingClassQuickFix.class, CodeActionProposalKind.MOVE_SELECTION_REFACTOR);
		// Only the proposal classes listed above have a kind. A lookup for any other class,
		// including a subclass of a listed one, finds no entry and returns null.
		proposalToKind.put(QuickAssistChangeMethodSignatureProposal.class, CodeActionProposalKind.CHANGE_METHOD_SIGNATURE);

		// Code Actions
		CODE_ACTIONS_MESSAGES.put(ro.evvono.vlogdt.ls.codeActions.AddPortProposal.class, "Add port");
		// The map type limits keys to DVTAbstractQuickAssistProposal subclasses, so only such
		// classes can be registered for a label.
		CODE_ACTIONS_MESSAGES.put(AddParameterProposal.class, "Add parameter");
		CODE_ACTIONS_MESSAGES.put(QuickAssistExpandDotStarProposal.class, "Expand .* port connections");
		CODE_ACTIONS_MESSAGES.put(QuickAssistConnectInstancePortsByPositionProposal.class, "Connect instance ports by position");
		CODE_ACTIONS_MESSAGES.put(QuickAssistConnectInstancePortsByNameProposal.class, "Connect instance ports by name");
		// This is the Verilog extract-variable class. The VHDL class of the same simple name is
		// added further down with the same label.
		CODE_ACTIONS_MESSAGES.put(QuickAssistExtractVariableProposal.class, "Extract to local variable");
		CODE_ACTIONS_MESSAGES.put(QuickAssistExtractMethodProposal.class, "Extract to task/function");
		CODE_ACTIONS_MESSAGES.put(QuickAssistExtractToModuleProposal.class, "Extract to module");
		CODE_ACTIONS_MESSAGES.put(QuickAssistJoinExternFunctionProposal.class, "Join extern and implementation");
		CODE_ACTIONS_MESSAGES.put(QuickAssistSplitMethodProposal.class, "Split into extern and implementation");
		CODE_ACTIONS_MESSAGES.put(QuickAssistFunctionCallArgumentsToNamedProposal.class, "Bind method call arguments by name");
		CODE_ACTIONS_MESSAGES.put(QuickAssistFunctionCallArgumentsToOrderedProposal.class, "Bind method call arguments by position");
		CODE_ACTIONS_MESSAGES.put(QuickAssistMoveSelectionToNewFileProposal.class, "Move selection to new file");
		CODE_ACTIONS_MESSAGES.put(QuickAssistExpandMacroProposal.class, "Expand macro");
		CODE_ACTIONS_MESSAGES.put(QuickAssistCollapseMacroProposal.class, "Collapse macro");
		CODE_ACTIONS_MESSAGES.put(QuickAssistSplitConstraintProposal.class, "Split constraint into extern prototype and implementation");
		CODE_ACTIONS_MESSAGES.put(QuickAssistJoinExternConstraintProposal.class, "Join extern constraint prototype and implementation");
		// This class also appears in the kind table as CHANGE_METHOD_SIGNATURE, so it has both a
		// kind and a label.
		CODE_ACTIONS_MESSAGES.put(QuickAssistChangeMethodSignatureProposal.class, "Change method signature");
		// This label ends in "to" and the next one ends in a trailing space, so each reads as the
		// start of a phrase. Keep the exact text, including the trailing space, when editing.
		CODE_ACTIONS_MESSAGES.put(QuickAssistForwardAllImplicitConnectionsProposal.class, "Forward all implicit port connections to");
		CODE_ACTIONS_MESSAGES.put(QuickAssistForwardImplicitPortConnectionProposal.class, "Forward implicit port connection ");

		// Code Actions VHDL
		CODE_ACTIONS_MESSAGES.put(AddPortProposal.class, "Add port");
		// AddGenericProposal resolves to the VHDL class through the imports. It is labelled here
		// and also mapped to ADD_GENERIC_REFACTOR above.
		CODE_ACTIONS_MESSAGES.put(AddGenericProposal.class, "Add generic");
		// This is the VHDL extract-variable assist. It is a different Class object from the
		// Verilog one, so it needs its own entry even though the label is the same.
		CODE_ACTIONS_MESSAGES.put(ro.evvono.vhdldt.ui.editor.quickfix.QuickAssistExtractVariableProposal.class, "Extract to local variable");

		// Code Actions e
		CODE_ACTIONS_MESSAGES.put(ro.evvono.edt.base.ui.editor.quickassist.QuickAssistExtractMethodProposal.class, "Extract to method");
	}
	/**
	 * Maps every quickfix/quickassist class to the proposal kind as defined in
	 * CodeActionProposalKind
	 */
	Map<Class<? extends ICompletionProposal>, CodeActionProposalKind> proposalToKind = new HashMap<>();

	/**
	 * The code actions messages for each class of completion proposal
	 */
	Map<Class<? extends DVTAbstractQuickAssistProposal>, String> CODE_ACTIONS_MESSAGES = new HashMap<>();


}
