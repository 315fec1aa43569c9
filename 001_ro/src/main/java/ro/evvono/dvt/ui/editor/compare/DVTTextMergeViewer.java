package ro.evvono.dvt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

/**
 * Text compare viewer of a language: its sides are set up like the language's editor (partitioning
 * and source viewer configuration). The viewer registers itself in its compare configuration, so
 * that the compare input can find it.
 */
public abstract class DVTTextMergeViewer extends TextMergeViewer {

	/**
	 * Property key under which the viewer stores itself; using the class name keeps it apart from
	 * other properties.
	 */
	private static final String VIEWER_PROPERTY = "ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer";

	public DVTTextMergeViewer(Composite parent, CompareConfiguration configuration) {
		super(parent, configuration);
		// Registered in the constructor, so get finds the viewer as soon as it exists; a later
		// viewer on the same configuration replaces it.
		configuration.setProperty(VIEWER_PROPERTY, this);
	}

	/**
	 * @return the language viewer of the compare configuration, or null
	 */
	public static DVTTextMergeViewer get(CompareConfiguration configuration) {
		// A null configuration, a missing property or an object of another class all give null.
		Object viewer = configuration != null ? configuration.getProperty(VIEWER_PROPERTY) : null;
		return viewer instanceof DVTTextMergeViewer ? (DVTTextMergeViewer) viewer : null;
	}

	protected abstract DVTSourceViewerConfiguration createSourceViewerConfiguration();

	/**
	 * Whether the sides show the code that the preprocessor leaves out as inactive.
	 */
	protected abstract boolean hasInactiveCodeHighlight();

	/**
	 * Each side's document is partitioned with this partitioner, under the partitioning name
	 * below.
	 */
	@Override
	protected abstract IDocumentPartitioner getDocumentPartitioner();

	@Override
	protected abstract String getDocumentPartitioning();

	/**
	 * Files longer than this are compared as plain text.
	 */
	protected abstract int getCompareViewerMaxLines();

	protected abstract IPreferenceStore getPreferenceStore();

	/**
	 * Marks the inactive code of the resource's document; languages with inactive code highlight
	 * do it.
	 */
	protected void addInactiveCodePositions(IRfSingleLangProject rfProject, IDocument document, IResource resource) {
	}

	@Override
	protected void configureTextViewer(TextViewer textViewer) {
		// Only source viewers take a configuration; other text viewers keep the base setup.
		if (textViewer instanceof SourceViewer) {
			((SourceViewer) textViewer).configure(createSourceViewerConfiguration());
		}
	}
}
