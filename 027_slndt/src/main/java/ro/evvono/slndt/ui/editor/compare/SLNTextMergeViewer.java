/*
 * Specialises the shared text merge viewer for SLN sources, so each side of a compare gets SLN
 * partitioning and inactive-code marks. The base viewer calls these overrides. The partitioner and
 * its partitioning name split each document into expansion, comment and string regions. The source
 * viewer configuration and the preference store both come from the SLN plugin configuration, and
 * inactive ranges are marked from the file's parser path. The section auto-detect flag is fixed at
 * construction and is passed to every scanner this viewer creates.
 */
package ro.evvono.slndt.ui.editor.compare;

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
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.EFastPartitionScanner;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.edt.base.utils.Utils;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;

public class SLNTextMergeViewer extends DVTTextMergeViewer {

	/**
	 * Handed to each partition scanner built in getDocumentPartitioner; it never changes after
	 * construction.
	 */
	private boolean fAutoDetectSection;

	public SLNTextMergeViewer(Composite parent, CompareConfiguration configuration, boolean autoDetectSection) {
		super(parent, configuration);
		fAutoDetectSection = autoDetectSection;
	}

	@Override
	protected DVTSourceViewerConfiguration createSourceViewerConfiguration() {
		return new ESourceViewerConfiguration(SLNPluginConfig.getInstance(), null);
	}

	@Override
	protected boolean hasInactiveCodeHighlight() {
		return true;
	}

	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		EFastPartitionScanner scanner = new EFastPartitionScanner(SLNPluginConfig.getInstance(), fAutoDetectSection);
		// The listed names are the content types the partitioner reports; getDocumentPartitioning
		// gives the matching partitioning name.
		IDocumentPartitioner partitioner = new FastPartitioner(scanner, new String[] {
				IDocument.DEFAULT_CONTENT_TYPE,
				"__e_expansion", "__e_sv_ml_comment",
				"__e_sl_comment", "__e_ml_comment",
				"__e_string", IDocument.DEFAULT_CONTENT_TYPE, IDocument.DEFAULT_CONTENT_TYPE,
				"__e_sl_comment_in_expansion",
				"__e_string_in_code_replacement_in_expansion",
				"__e_string_in_code_section_in_expansion" });
		return partitioner;
	}

	@Override
	protected String getDocumentPartitioning() {
		return "__e_partitioning";
	}

	@Override
	protected int getCompareViewerMaxLines() {
		// The maximum line count is read from the SLN plugin's preferences through PrefConst.
		return PrefConst.getDisableCompareViewer(SLNDTPlugin.getInstance());
	}

	@Override
	protected void addInactiveCodePositions(IRfSingleLangProject rfProject, IDocument document, IResource resource) {
		// Only RfProject instances get inactive-code marks; any other project type leaves the
		// document unchanged.
		if (!(rfProject instanceof RfProject)) { return; }

		Utils.markInactiveCode(DVTFileUtils.getInstance().toParserPath(resource), document);
	}

	@Override
	protected IPreferenceStore getPreferenceStore() {
		return SLNPluginConfig.getInstance().getPlugin().getPreferenceStore();
	}
}
