/*
 * Provides the concrete inserter that OverrideMethodsUtilsCommon uses. It is a lazily created
 * shared instance whose createChange wraps the insert in a single ReplaceEdit inside a
 * VlogTextFileChange. Text is inserted without formatting, and no linked positions are produced.
 */
package ro.evvono.vlogdt.ui.editor.override;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtilCommon;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Provides methods class factory to insert methods signatures in SV classes
 */

public class VlogOveriddenElementInserter extends VlogOveriddenElementInserterCommon {

	private static VlogOveriddenElementInserter instance;

	private static final Object LOCK = new Object();

	/**
	 * Created on first call and reused afterwards.
	 */
	public static VlogOveriddenElementInserter getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new VlogOveriddenElementInserter();
			}
		}
		return instance;
	}

	/**
	 * Creates the change for the method signature to be inserted
	 */
	@Override
	Change createChange(IDocument document, int argumentOffset, int prefixLength, String insertText, IResource file) {
		// A resource that is not a file gives null, which insertSignatures then leaves out of the
		// composite change.
		if (!(file instanceof IFile)) {
			return null;
		}
		VlogTextFileChange change = new VlogTextFileChange(file.getName(), (IFile) file);
		// Replaces prefixLength characters at argumentOffset with insertText; a length of 0 makes
		// this a pure insertion.
		ReplaceEdit replace = new ReplaceEdit(argumentOffset, prefixLength, insertText);
		change.setEdit(replace);
		return change;
	}

	/**
	 * Returns the text unchanged
	 */
	@Override
	protected String formatText(String text) {
		return text;
	}

	/**
	 * Returns null because this inserter sets up no linked editing positions.
	 */
	@Override
	public VlogContentAssistUtilCommon.LinkedPositionResult createLinkedPositions(DVTLinkedPositionProvider groupProvider, DVTEditor editor, int offset, int len, String stringToInsert, String prefixToInsert) throws BadLocationException, TemplateException, BadPositionCategoryException {
		return null;
	}

}
