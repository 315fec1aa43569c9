package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Colors the partitions of {@link XMLPartitionScanner}: tags through {@link XMLTagScanner},
 * comments and the text between tags in one color each.
 */
public class XMLConfiguration extends SourceViewerConfiguration {
	private final ColorManager colorManager;

	public XMLConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// These are the three types the reconciler below sets up. A new partition type needs
		// adding in both places, or its text gets no coloring.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, XMLPartitionScanner.XML_COMMENT, XMLPartitionScanner.XML_TAG };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		XMLTagScanner tagScanner = new XMLTagScanner(colorManager);
		// Text inside a tag that no rule of the tag scanner matches is colored as a tag.
		tagScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(IXMLColorConstants.TAG))));
		// One object acts as both damager and repairer for the tag partition.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(tagScanner);
		reconciler.setDamager(dr, XMLPartitionScanner.XML_TAG);
		reconciler.setRepairer(dr, XMLPartitionScanner.XML_TAG);

		// Comments have no inner structure, so a scanner with only a default token colors them
		// whole.
		dr = new DefaultDamagerRepairer(singleColorScanner(IXMLColorConstants.XML_COMMENT));
		reconciler.setDamager(dr, XMLPartitionScanner.XML_COMMENT);
		reconciler.setRepairer(dr, XMLPartitionScanner.XML_COMMENT);

		dr = new DefaultDamagerRepairer(singleColorScanner(IXMLColorConstants.DEFAULT));
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}

	/**
	 * A scanner without rules gives every character the default token, so the whole partition
	 * takes one color.
	 */
	private RuleBasedScanner singleColorScanner(org.eclipse.swt.graphics.RGB color) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(color))));
		return scanner;
	}
}
