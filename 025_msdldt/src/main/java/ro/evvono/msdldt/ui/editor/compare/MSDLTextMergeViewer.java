/*
 * Adapts the shared DVT merge viewer to MSDL sources. Each method overrides a DVTTextMergeViewer
 * hook with an MSDL value: the source viewer configuration, the partitioner and its partitioning
 * name, the line limit, the preference store, and the inactive-code positions. Inactive-code
 * highlight is switched on, and its positions come from the MSDL project model when one is given.
 */
package ro.evvono.msdldt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.ui.editor.MSDLPartitionScanner;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;
import ro.evvono.msdldt.ui.preferences.PrefConst;

public class MSDLTextMergeViewer extends DVTTextMergeViewer {
	/**
	 * Instantiates a new MSDL diff viewer.
	 * 
	 * @param parent
	 *            the parent where the SWT composite will be created
	 * @param config
	 *            the configuration for this {@link MSDLTextMergeViewer}
	 */
	public MSDLTextMergeViewer(Composite parent, CompareConfiguration config) {
		super(parent, config);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#createSourceViewerConfiguration
	 * ()
	 */
	@Override
	protected DVTSourceViewerConfiguration createSourceViewerConfiguration() {
		// The MSDL configuration supplies the MSDL coloring rules to both sides of the compare.
		return new MSDLSourceViewerConfiguration(null);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#hasInactiveCodeHighlight()
	 */
	protected boolean hasInactiveCodeHighlight() {
		// Returning true makes the merge viewer use inactive-code highlight for MSDL files.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#getDocumentPartitioner()
	 */
	protected IDocumentPartitioner getDocumentPartitioner() {
		// The list must name every content type MSDLPartitionScanner can produce; the last entry
		// is the value of IDocument.DEFAULT_CONTENT_TYPE, used for ordinary code outside comments
		// and literals.
		IDocumentPartitioner docPartitioner = new FastPartitioner(
				new MSDLPartitionScanner(), new String[] {
						"__msdl_sl_comment",
						"__msdl_ml_comment",
						"__msdl_literal",
						"__msdl_literal_interpol",
						"__dftl_partition_content_type" });

		return docPartitioner;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#getDocumentPartitioning()
	 */
	protected String getDocumentPartitioning() {
		// Partitions made by getDocumentPartitioner are stored in the document under this name.
		return "__msdl_partitioning";
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#getCompareViewerMaxLines()
	 */
	protected int getCompareViewerMaxLines() {
		// The limit is read from the MSDL preferences on each call, so a changed setting applies
		// to the next compare.
		return PrefConst.getCompareViewerMaxLines();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#addInactiveCodePositions
	 * (ro.evvono.dvt.model.reflection.IRfSingleLangProject,
	 * org.eclipse.jface.text.IDocument, org.eclipse.core.resources.IResource)
	 */
	@Override
	protected void addInactiveCodePositions(final IRfSingleLangProject proj,
			IDocument document, IResource resource) {

		// Only an RfProject can supply inactive-code data; any other project type, or null (for
		// which instanceof is false), leaves the document without inactive-code positions.
		if (!(proj instanceof RfProject)) {
			return;
		}

		((RfProject) proj).addInactiveCodeInfos(DVTFileUtils.getInstance()
				.toParserPath(resource), document);
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer#getPreferenceStore()
	 */
	protected IPreferenceStore getPreferenceStore() {
		// The MSDL plugin's store is returned, so compare settings follow the MSDL preferences.
		return MSDLPlugin.getInstance().getPreferenceStore();
	}
}
