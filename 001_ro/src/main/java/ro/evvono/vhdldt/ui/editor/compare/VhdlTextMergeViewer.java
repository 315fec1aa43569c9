/*
 * Adapts the shared DVT text merge viewer for VHDL sources by overriding its hooks. It supplies
 * the VHDL source viewer configuration, a partitioner built on the VHDL partition scanner with its
 * partitioning name, the maximum line count from the VHDL preferences, and the VHDL plugin's
 * preference store. It also switches off inactive-code highlighting for this viewer.
 */
package ro.evvono.vhdldt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlPartitionScanner;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

public class VhdlTextMergeViewer extends DVTTextMergeViewer 
{

	public VhdlTextMergeViewer(Composite parent, CompareConfiguration configuration) 
	{
		super(parent, configuration);
	}

	@Override
	protected DVTSourceViewerConfiguration createSourceViewerConfiguration() {
		return new VhdlSourceViewerConfiguration(null);
	}

	@Override
	protected boolean hasInactiveCodeHighlight() {
		// Returning false turns inactive-code highlighting off for VHDL compare panes.
		return false;
	}

	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		// The content-type list must name every partition type the scanner can return, plus the
		// default type for text that falls outside all of them.
		IDocumentPartitioner partitioner = new FastPartitioner(new VhdlPartitionScanner(), new String[] {
				"__vhdl_sl_comment", "__vhdl_ml_comment",
				"__vhdl_literal", "__vhdl_psl_code", IDocument.DEFAULT_CONTENT_TYPE });
		return partitioner;
	}

	@Override
	protected String getDocumentPartitioning() {
		// Fixed partitioning name reported to the base viewer; the partition type names above
		// share its __vhdl_ prefix.
		return "__vhdl_partitioning";
	}

	@Override
	protected int getCompareViewerMaxLines() {
		// The limit is read from the preferences on each call, so a changed setting applies to
		// viewers created later.
		return PrefConst.getCompareViewerLimit();
	}
	
	@Override
	protected IPreferenceStore getPreferenceStore()
	{
		return VhdlPlugin.getInstance().getPreferenceStore();
	}

}
