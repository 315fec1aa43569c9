/*
 * Concrete constructor-override quick fix. It applies its text change directly and builds the
 * prefix placed before each generated constructor.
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

	public OverrideConstructorQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement defElement, RfClass clazz, boolean suggestionField) {
		super(marker, textViewer, defElement, clazz, suggestionField);
	}
	
	@Override
	public void finishChange(IDocument document, boolean suggestionField) throws Exception {
		// Applies textChange to the target editor's document, using the display string as the
		// label.
		DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);
	}
	
	@Override
	protected String buildConstructorBody(boolean isFirstFunction) {
		String lineDelimiter = DVTDocumentUtils.getLineDelimiter(sourceEditor, VlogPlugin.getDefault().getPreferenceStore());
		// The prefix is the indentation of the line at insertOffset, followed by the preferred
		// line delimiter only for a first function, e.g. four spaces and then a newline.
		return new StringBuilder(String.valueOf(DVTDocumentUtils.getLineIndent(insertOffset, document))).append(isFirstFunction ? lineDelimiter : "").toString();
	}
}
