/*
 * Declares a missing event on its own line at insertOffset and marks the end of the edit with
 * "$0".
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;

/**
 * Quick fix for declaring an event.
 *
 */
public class DeclareEventQuickFix extends DeclareEventQuickFixCommon {

	public DeclareEventQuickFix(IEPluginConfig config, IMarker marker, ITextViewer editor, RfDefElement definedElement) {
		super(config, marker, editor, definedElement);
	}

	@Override
	protected void buildInsertText() {
		// Example: line indent "  ", unit "  ", sourcePath "e", atBlockStart true gives a line
		// separator, then "    event e;$0".
		String indentation = DVTDocumentUtils.getLineIndent(insertOffset, document);
		String level = DVTDocumentUtils.getIndentUnit(editor, config.getPreferenceStore());
		// The extra indent unit is added only when atBlockStart is set.
		insertText = EQuickFixUtil.lineSeparator + indentation
				+ (atBlockStart ? level : "") + "event " + sourcePath + ";" + "$0";
	}

	@Override
	public void finishChange(IDocument document, boolean isLastQuickFix) throws Exception {
		try {
			textChange.applyToDocument(document);
			// A negative end offset skips the marker.
			int varEnd = textChange.getEdit().getOffset() + textChange.getEdit().getLength();
			if(varEnd < 0) {
				return;
			}
			// The literal "$0" is appended again at the end of the applied edit.
			textChange.addEdit(new InsertEdit(varEnd, "$0"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
