package ro.evvono.pssdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Open declaration of the code element found under the cursor. Will use
 * relevant hyperlinks to support the scanned element. First the available
 * element hyperlinks will be used and then will follow comment hyperlinks.
 */
public class OpenDeclarationAction extends BaseRfAction {

	public OpenDeclarationAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			// Element hyperlinks go first; comment hyperlinks are tried only when none is found.
			RfNamedElementActionHyperlink hyperlinkAction = getRfNamedElementActionHyperlink();
			if(hyperlinkAction != null)
			{
				hyperlinkAction.open();
				return;
			}
			
			ITextEditor textEditor = getTextEditor();
			// The cast assumes a PSSEditor; any other editor throws here, and the catch below logs
			// it.
			int offset = ((PSSEditor)textEditor).getCursor();
			// create a new region
			IRegion region = new Region(offset, 0);
			CommentHyperlinkDetector commentsDetector = new CommentHyperlinkDetector(
					(PSSEditor) textEditor);

			IHyperlink[] commentHyperlinks = commentsDetector
					.detectHyperlinks(
							((PSSEditor) textEditor).getTextViewer(), region,
							false);
			// try comments hyperlinks
			if ((commentHyperlinks != null) && (commentHyperlinks.length != 0)) {
				// Only the first comment hyperlink is opened; when there is none, nothing happens.
				commentHyperlinks[0].open();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
