package ro.evvono.vhdldt.ui.editor.hover;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;

/**
 * Damager and repairer for a partition type that has no rule-based scanner: the whole partition is
 * painted with the one style looked up under the token key given at construction.
 */
public class VhdlHoverNonRuleBasedReconciler implements IPresentationDamager, IPresentationRepairer {

	protected IDocument fDocument;
	protected VhdlStyle fColorManager;
	protected String fType;

	/**
	 * Creates the damager and repairer for document partitions which can't be scanned using a rule-based scanner.
	 * 
	 * @param colorManager
	 *            The Vhdl style
	 * @param type
	 *            The type of token to be returned.
	 */
	public VhdlHoverNonRuleBasedReconciler(VhdlStyle colorManager, String type) {
		// A null style would only fail later, inside createPresentation, so reject it here at
		// construction.
		Assert.isNotNull(colorManager);
		fColorManager = colorManager;
		fType = type;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(org.eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document) {
		fDocument = document;
	}

	/*
	 * @see org.eclipse.jface.text.presentation.IPresentationDamager#getDamageRegion(org.eclipse.jface.text.ITypedRegion,
	 * org.eclipse.jface.text.DocumentEvent, boolean)
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		// Any edit damages the whole enclosing partition, because the partition is always restyled
		// as a single range; a smaller region would leave stale styling.
		return partition;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation(org.eclipse.jface.text.TextPresentation
	 * , org.eclipse.jface.text.ITypedRegion)
	 */
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		// style the whole partition with a single token
		try {
			// The cast assumes the token's data is a TextAttribute. Any failure here, including an
			// unknown key, is logged, and the partition is then left unstyled.
			TextAttribute textAttribute = (TextAttribute) fColorManager.getToken(fType).getData();
			addRange(presentation, region.getOffset(), region.getLength(), textAttribute);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected void addRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
		// A token with no attribute adds no range, so the text keeps the viewer's default colors.
		if (attr != null) {
			presentation.addStyleRange(new StyleRange(offset, length, attr.getForeground(), attr.getBackground(), attr.getStyle()));
		}
	}
}
