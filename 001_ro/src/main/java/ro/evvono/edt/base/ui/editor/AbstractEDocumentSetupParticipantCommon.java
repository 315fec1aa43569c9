/*
 * Sets up documents for this plugin's editors by registering a fast partitioner under the
 * "__e_partitioning" name and adding four position categories, each with an updater named after
 * it. setup skips null documents and hands the rest to configureDocument, which stores the new
 * partitioner in a field so that disconnectPartitioner can detach it later. The macro expansion
 * action and EAutoEditStrategy read content types through "__e_partitioning", so both rely on this
 * setup having run first.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Base Document Setup Participant for {@link ro.evvono.edt.base} plugin.
 * 
 * 
 */
public abstract class AbstractEDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {

	/** The {@link FastPartitioner} registered for the document. */
	protected FastPartitioner partitioner;

	/** The current config of the plugin. */
	public abstract IEPluginConfig getPluginConfig();

	/**
	 * Setup method.
	 * 
	 */
	@Override
	public void setup(IDocument document) {

		if (document == null) {
			return;
		}

		configureDocument(document);
	}

	/**
	 * Setup the document: partitioner and position categories.
	 * 
	 * @param document
	 *            the document.
	 */
	@Override
	public void configureDocument(IDocument document) {

		// Each updater is built with the same string as the category it is paired with below; each
		// category is added just before its updater.
		DVTPositionUpdater locationUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
		DVTPositionUpdater infoUpdater = new DVTPositionUpdater("REFLECTION");
		DefaultPositionUpdater foldingUpdater = new DefaultPositionUpdater("__dvt_folding_position");
		MacroPositionUpdater macroUpdater = new MacroPositionUpdater("__dvt_macro_position");
				
		// Only documents supporting IDocumentExtension3 get a partitioner; on any other document
		// the field keeps its previous value and only the position categories are added.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;

			// The scanner is built from getPluginConfig, so the subclass must return a usable
			// config before setup runs; the array lists the content types this partitioner can
			// report.
			partitioner = new FastPartitioner(new EFastPartitionScanner(getPluginConfig()),
					new String[]{"__dftl_partition_content_type", "__e_expansion", "__e_sv_ml_comment",
					"__e_sl_comment", "__e_ml_comment", "__e_string", "__e_sl_comment_in_expansion",
					"__e_string_in_code_replacement_in_expansion", "__e_string_in_code_section_in_expansion"});
			extension3.setDocumentPartitioner("__e_partitioning", partitioner);
			// Connecting after registration makes the FastPartitioner compute the initial
			// partitions of the whole document.
			partitioner.connect(document);
		}

		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(locationUpdater);		
		
		document.addPositionCategory("__dvt_folding_position");
		document.addPositionUpdater(foldingUpdater);

		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(infoUpdater);
		
		document.addPositionCategory("__dvt_macro_position");
		document.addPositionUpdater(macroUpdater);
	}

	/**
	 * Disconnect the {@link FastPartitioner}
	 */
	public void disconnectPartitioner() {
		// The field holds only the partitioner of the most recently configured document; a second
		// call, or a call before any configuration, finds null and only leaves the field null.
		if (partitioner != null) {
			partitioner.disconnect();
		}
		partitioner = null;
	}

}
