/*
 * Single-instance enum that reports refactoring errors for method signature changes as error
 * popups through the language server client. Each method returns silently in test mode, so tests
 * never trigger a popup.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.test.TestHelper;

public enum VlogRefactorChangeMethodSignatureUtils implements VlogRefactorChangeMethodSignatureUtilsCommon {

	/**
	 * Sole instance, reached as VlogRefactorChangeMethodSignatureUtils.INSTANCE.
	 */
	INSTANCE;

	@Override
	public void popUnsupportedMacroElement () {
		if (TestHelper.isTestMode()) return;
		LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot proceed with the current operation: found a declaration of the selected function inside a macro.");
	}

	@Override
	public void popUnsupportedDeclarationStyle () {
		if (TestHelper.isTestMode()) return;
		LClient.INSTANCE.showPopupMessage(MessageType.Error, "The operation is unavailable on the current selection (can only be used for ANSI style methods).");
	}

	@Override
	public void popUnsupportedElementUnderCursor () {
		if (TestHelper.isTestMode()) return;
		LClient.INSTANCE.showPopupMessage(MessageType.Error, "The operation is unavailable on the current selection (the element under the cursor is not a method).");
	}
}
