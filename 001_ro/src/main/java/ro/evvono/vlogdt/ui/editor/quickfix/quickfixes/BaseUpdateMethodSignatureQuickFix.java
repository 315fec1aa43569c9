package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

/**
 * Quickfix to update a method definition signature.
 * 
 *
 */
public class BaseUpdateMethodSignatureQuickFix extends BaseUpdateMethodSignatureQuickFixCommon {

	/**
	 * Constructor.
	 * 
	 * @param marker
	 *            The marker to which this quick fix is attached
	 * @param defaultViewer
	 *            The viewer for which this quick fix is available
	 * @param problemElement
	 *            The element which has a wrong signature
	 * @param correctElement
	 *            The element which has the correct signature
	 */
	public BaseUpdateMethodSignatureQuickFix(IMarker marker, ITextViewer defaultViewer,
			RfFunctionDef problemElement, RfFunctionDef correctElement) {
		super(marker, defaultViewer, problemElement, correctElement);
	}

	/**
	 * Constructor.
	 * 
	 * @param marker
	 *            The marker to which this quick fix is attached
	 * @param defaultViewer
	 *            The viewer for which this quick fix is available
	 */
	public BaseUpdateMethodSignatureQuickFix(IMarker marker, ITextViewer defaultViewer) {
		super(marker, defaultViewer);
	}

	/**
	 * Nothing runs after the change is applied, so this fix has no linked positions.
	 */
	@Override
	public void finishChange(IDocument document, boolean restoreOld) throws Exception {
		// no linked positions
	}
}
