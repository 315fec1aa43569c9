/*
 * Opens the declaration under the editor cursor. It first asks the base class for an RF named
 * element hyperlink, wraps it through RfHyperlinkDetector with the open-declaration message and
 * opens it. Otherwise it looks for a hyperlink inside a comment at the cursor and opens the first
 * one found.
 */
package ro.evvono.vhdldt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Action that is ran when the user wishes to open the declaration of something. The element could be an RF element hyperlink or a hyperlink
 * inside a comment
 */
public class OpenDeclarationAction extends BaseRfAction {
	public OpenDeclarationAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		try {
			ITextEditor textEditor = getTextEditor();

			// Null when nothing is found at the cursor or the editor is not a DVTEditor, in which
			// case the comment search below runs instead.
			RfNamedElementActionHyperlink hyperlinkAction = getRfNamedElementActionHyperlink();
			if (hyperlinkAction != null) {
				RfHyperlinkDetector hyperlinkDetector = new RfHyperlinkDetector(textEditor);
				IDVTHyperlink openDeclarationHyperlink = hyperlinkDetector.createHyperlink(hyperlinkAction, DVTHyperlinkMessages.openDeclaration);
				openDeclarationHyperlink.open();
				return;
			}

			int offset = ((VhdlEditor) textEditor).getCursor();
			// A zero-length region makes the detector look at the caret point itself, not at a
			// selection.
			IRegion region = new Region(offset, 0);

			CommentHyperlinkDetector commentHyperlinkDetector = new CommentHyperlinkDetector(((VhdlEditor) textEditor));
			IHyperlink[] hyperLinks = commentHyperlinkDetector.detectHyperlinks(((VhdlEditor) textEditor).getTextViewer(), region, false);
			if (hyperLinks == null || hyperLinks.length == 0) {
				return;
			}
			// Only the first detected hyperlink is opened; any others are ignored.
			hyperLinks[0].open();

		} catch (Exception e) {
			// Any failure is logged and the action simply ends, so nothing is thrown back to the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}

	}
}
