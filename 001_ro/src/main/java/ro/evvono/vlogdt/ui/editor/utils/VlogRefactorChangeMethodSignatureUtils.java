/*
 * Reports why a change-method-signature refactoring cannot go on, as error popups sent through the
 * language-server client: a declaration inside a macro, a non-ANSI declaration style, or a
 * non-method under the cursor. Every method returns without showing anything when TestHelper says
 * the plugin path is set.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.test.TestHelper;

//################################################################################################//
public enum VlogRefactorChangeMethodSignatureUtils implements VlogRefactorChangeMethodSignatureUtilsCommon  {

	/**
	 * The single constant, so all callers share one implementation with no state of its own.
	 */
	INSTANCE();

	@Override
	public void popUnsupportedMacroElement() {
		if (TestHelper.isPluginPathSet()) { return; }
		LClient.INSTANCE.showPopupMessage(MessageType.Error,
				"Cannot proceed with the current operation: found a declaration of the selected function inside a macro.");
	}

	//############################################################################################//
	@Override
	public void popUnsupportedDeclarationStyle() {
		if (TestHelper.isPluginPathSet()) { return; }
		LClient.INSTANCE.showPopupMessage(MessageType.Error,
				"The operation is unavailable on the current selection (can only be used for ANSI style methods).");
	}

	//############################################################################################//
	@Override
	public void popUnsupportedElementUnderCursor() {
		if (TestHelper.isPluginPathSet()) { return; }
		LClient.INSTANCE.showPopupMessage(MessageType.Error,
				"The operation is unavailable on the current selection (the element under the cursor is not a method).");
	}
	
}
