package ro.evvono.edt.base.ui.editor.hover;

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
import ro.evvono.edt.base.ui.editor.IEStyle;

/**
 * Damager/repairer that colours a whole partition with the single attribute of one token type,
 * without scanning it.
 */
public class EHoverNonRuleBasedReconciler implements IPresentationDamager, IPresentationRepairer {

	/** The document this object works on */
	protected IDocument fDocument;
	/** The color manager used to color the document */
	protected IEStyle fColorManager;
	/** The token type that will be used to do the reconciliation */
	protected String fType;

	/**
	 * Create a new non rule based damager repairer that uses the specified color
	 * manager to get the display attributes of the given token type.
	 * 
	 * @param colorManager
	 *            the color manager used to color the document
	 * @param type
	 *            the token type to be used to do the reconciliation
	 */
	public EHoverNonRuleBasedReconciler(IEStyle colorManager, String type) {
		super();
		// The color manager is required; a null type is not checked and only fails later in
		// createPresentation.
		Assert.isNotNull(colorManager);
		fColorManager = colorManager;
		fType = type;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(
	 * org .eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document) {
		fDocument = document;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.presentation.IPresentationDamager#getDamageRegion
	 * (org.eclipse.jface.text.ITypedRegion,
	 * org.eclipse.jface.text.DocumentEvent, boolean)
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		// The whole partition is always reported as damaged, so any edit recolours all of it.
		return partition;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation
	 * (org.eclipse.jface.text.TextPresentation,
	 * org.eclipse.jface.text.ITypedRegion)
	 */
	public void createPresentation(TextPresentation presentation,
			ITypedRegion region) {
		// Any failure, such as a missing token or data that is not a TextAttribute, is logged and
		// the region is left unstyled.
		try {
			TextAttribute textAttribute = (TextAttribute) fColorManager.getToken(fType).getData();
			addRange(presentation, region.getOffset(), region.getLength(),
					textAttribute);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected void addRange(TextPresentation presentation, int offset,
			int length, TextAttribute attr) {
		// A token with no TextAttribute data adds no style range.
		if (attr != null) {
			presentation.addStyleRange(new StyleRange(offset, length, attr
					.getForeground(), attr.getBackground(), attr.getStyle()));
		}
	}
}
