package ro.evvono.pssdt.ui.editor.hover;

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
import ro.evvono.pssdt.ui.editor.PSSStyle;

/**
 * Styles a whole partition with a single token attribute, for partitions that need no rule-based
 * scanning such as string literals.
 */
public class PSSHoverNonRuleBasedReconciler implements IPresentationDamager, IPresentationRepairer {
	protected IDocument fDocument;
	protected PSSStyle fColorManager;

	protected String fType;

	/**
	 * Creates a new damager-repairer. It evaluates the style information the specified token
	 * is associated with.
	 *
	 * @param colorManager
	 *            Color manager that is used to identify the corresponding text attribute.
	 * @param type
	 *            - Key of the highlight token whose style is applied
	 */
	public PSSHoverNonRuleBasedReconciler(PSSStyle colorManager, String type) {
		super();
		Assert.isNotNull(colorManager);
		fColorManager = colorManager;
		fType = type;
	}

	// ---- IPresentationDamager ---------------------------------------------

	/*
	 * @see org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(org.eclipse.jface.text.IDocument)
	 */
	@Override
	public void setDocument(IDocument document) {
		fDocument = document;
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		return partition;
	}

	// ---- IPresentationRepairer --------------------------------------------

	@Override
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		// Any failure while looking up the token, such as an unknown key or data that is not a
		// TextAttribute, is logged and leaves the partition unstyled.
		try {
			TextAttribute textAttribute = (TextAttribute) fColorManager.getToken(fType).getData();
			addRange(presentation, region.getOffset(), region.getLength(), textAttribute);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Adds style information to the given text presentation.
	 *
	 * @param presentation
	 *            the text presentation to be extended
	 * @param offset
	 *            the offset of the range to be styled
	 * @param length
	 *            the length of the range to be styled
	 * @param attr
	 *            the attribute describing the style of the range to be styled
	 */
	protected void addRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
		// A null attribute adds no style range, so the text keeps its default look.
		if (attr != null) {
			presentation.addStyleRange(new StyleRange(offset, length, attr.getForeground(), attr.getBackground(),
					attr.getStyle()));
		}
	}
}
