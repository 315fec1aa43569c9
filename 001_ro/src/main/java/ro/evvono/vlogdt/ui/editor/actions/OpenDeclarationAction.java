/*
 * Navigates from the cursor in a VlogEditor by trying three sources in a fixed order. The first is
 * a reflection-based open-declaration hyperlink, used when getRfNamedElementActionHyperlink yields
 * an element. The next is the first include hyperlink at the cursor, and the last is the first
 * comment hyperlink. The first source that produces a link is opened and the rest are skipped; if
 * none produces one, the action does nothing, and exceptions are only logged.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.vlogdt.ui.editor.hyperlink.IncludeHyperlinkDetector;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vlogdt.ui.editor.hyperlink.VlogRfHyperlinkDetector;

/**
 * Action that opens the declaration of the element under the cursor, falling back to include and comment hyperlinks
 */
public class OpenDeclarationAction extends BaseRfAction {

	/**
	 * Default Constructor
	 * 
	 * @param bundle
	 *            the resource bundle containing the messages
	 * @param prefix
	 *            the prefix to be prepended to the various resource keys
	 * @param editor
	 */
	public OpenDeclarationAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		try {
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof VlogEditor)) {
				return;
			}

			RfNamedElementActionHyperlink hyperlinkAction = getRfNamedElementActionHyperlink();
			if (hyperlinkAction != null) {
				VlogRfHyperlinkDetector hyperlinkDetector = new VlogRfHyperlinkDetector(textEditor);
				// The detector wraps the found element in a hyperlink labelled with the
				// open-declaration message, and open() performs the navigation.
				IDVTHyperlink openDeclarationHyperlink = hyperlinkDetector.createHyperlink(hyperlinkAction,
						DVTHyperlinkMessages.openDeclaration);
				openDeclarationHyperlink.open();
				return;
			}
			int offset = ((VlogEditor) textEditor).getCursor();
			// The region has zero length at the caret, so 120 gives Region(120, 0) and detectors
			// inspect only the text touching the cursor. Both fallback detectors reuse this
			// region.
			IRegion region = new Region(offset, 0);
			// Passing false asks for a single hyperlink. Even if several are returned, only
			// element 0 is opened, and a null or empty result falls through to the next detector.
			IHyperlink[] hyperlinks = new IncludeHyperlinkDetector(getTextEditor()).detectHyperlinks(((VlogEditor) textEditor).getTextViewer(), region, false);
			if (hyperlinks != null && hyperlinks.length != 0) {
				hyperlinks[0].open();
				return;
			}
			// The comment detector is the last fallback, so when it also finds nothing the action
			// ends without any message.
			hyperlinks = new CommentHyperlinkDetector((VlogEditor) textEditor).detectHyperlinks(((VlogEditor) textEditor).getTextViewer(), region, false);
			if (hyperlinks != null && hyperlinks.length != 0) {
				hyperlinks[0].open();
				return;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
