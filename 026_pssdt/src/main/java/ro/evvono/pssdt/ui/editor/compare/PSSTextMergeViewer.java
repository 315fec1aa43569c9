/*
 * Compare viewer that plugs PSS pieces into the DVT merge viewer: PSS syntax configuration, a PSS
 * partitioner and partitioning name, the PSS plugin's preferences and line limit, and
 * inactive-code regions taken from the PSS model project. Each override answers a single hook and
 * keeps no state of its own.
 */
package ro.evvono.pssdt.ui.editor.compare;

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
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.ui.editor.PSSPartitionScanner;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;
import ro.evvono.pssdt.ui.preferences.PrefConst;

/**
 * Extends the DVTTextMergeViewer making it look like a PSS source. When
 * opening the compare viewer the content is colored as in a PSS Editor and
 * inactive code is highlighted
 */
public class PSSTextMergeViewer extends DVTTextMergeViewer {

	public PSSTextMergeViewer(Composite parent, CompareConfiguration configuration) {
		super(parent, configuration);
	}

	@Override
	protected DVTSourceViewerConfiguration createSourceViewerConfiguration() {
		return new PSSSourceViewerConfiguration(null);
	}

	@Override
	protected boolean hasInactiveCodeHighlight() {
		return true;
	}

	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		// Each call builds a fresh partitioner; the legal content types are the single-line
		// comment, multi-line comment, literal and expansion partitions plus the default content
		// type.
		IDocumentPartitioner partitioner = new FastPartitioner(new PSSPartitionScanner(),
				new String[] { "__pss_sl_comment", "__pss_ml_comment", "__pss_literal", "__pss_expansion", "__dftl_partition_content_type" });
		return partitioner;
	}

	@Override
	protected String getDocumentPartitioning() {
		return "__pss_partitioning";
	}

	@Override
	protected void addInactiveCodePositions(IRfSingleLangProject rfProject, IDocument document,
			IResource currentResource) {
		// Projects of other languages add no inactive regions, so their compare documents are left
		// unmarked.
		if (!(rfProject instanceof RfProject))
			return;

		RfProject rfPssProject = (RfProject) rfProject;

		// add inactive-code regions using the resource's parser
		rfPssProject.addInactiveCodeInfos(DVTFileUtils.getInstance().toParserPath(currentResource), document);
	}

	@Override
	protected IPreferenceStore getPreferenceStore() {
		return PSSPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected int getCompareViewerMaxLines() {
		// Fetched through PrefConst on each call rather than cached in the viewer.
		return PrefConst.getCompareViewerMaxLines();
	}

}
