package ro.evvono.vhdldt.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.test.TestHelper;

/**
 * AutoInstance template proposal processor.
 */
public class VhdlAutoInstanceContentAssistProcessor extends
		VhdlAutoInstanceContentAssistProcessorCommon {

	/**
	 * Create a new auto-instance processor.
	 * 
	 * @param manager
	 *            the content assist manager
	 */
	public VhdlAutoInstanceContentAssistProcessor(
			VhdlContentAssistProcessorManager manager) {
		super(manager);
	}

	/**
	 * Validate the prefix.
	 * 
	 * @param prefix
	 *            the identifier prefix
	 * @return {@code true} in test mode, otherwise requires non-empty prefix
	 */
	@Override
	protected boolean isPrefixAcceptable(String prefix) {
		// In language-server test mode every prefix is accepted, including an empty one, so assist
		// can be triggered with nothing typed.
		if (TestHelper.isLsTestMode()) {
			return true;
		}
		// Outside test mode an empty prefix yields no proposals, which keeps assist from listing
		// every design unit.
		return prefix != null && !prefix.isEmpty();
	}

	/**
	 * Resolve the editor part from the language-server document.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @return the editor part associated with the file, or {@code null}
	 */
	@Override
	protected IEditorPart getEditorPart(ITextViewer viewer) {
		IDocument doc = viewer.getDocument();
		// Only language-server documents carry a file path; any other document type has no editor
		// to resolve, so null is returned.
		if (!(doc instanceof LSDocument))
			return null;
		String filePath = ((LSDocument) doc).getFilePath();
		return LSEditorsManager.INSTANCE.getEditor(filePath);
	}
}
