/*
 * Concrete constructor-override fix. It applies the prepared text change through the shared change
 * performer under the display string, and it supplies the suffix that ends each generated
 * constructor.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class OverrideConstructorQuickFix extends OverrideConstructorQuickFixCommon {
	
	public OverrideConstructorQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement element, RfClass c, boolean replaceKeywords) {
		super(marker, textViewer, element, c, replaceKeywords);
	}
	
	@Override
	public void finishChange(IDocument doc, boolean forcePrepare) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
	}
	
	@Override
	protected String buildOverrideText(boolean indented) {
		String newline = DVTDocumentUtils.getLineDelimiter(editor, VlogPlugin.getInstance().getLspPreferences());
		return DVTDocumentUtils.getLineIndent(insertOffset, document) + (indented ? newline : "");
	}
}
