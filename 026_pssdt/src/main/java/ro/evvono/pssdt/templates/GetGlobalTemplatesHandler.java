/*
 * Answers a command with three objects that together support showing the global PSS templates.
 * These are the template store, a partitioner that splits a document into PSS comment, literal,
 * expansion and escaped-identifier regions, and a source viewer configuration for the preview.
 * They are returned as a list in that fixed order.
 */
package ro.evvono.pssdt.templates;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.pssdt.ui.editor.PSSPartitionScanner;
import ro.evvono.pssdt.ui.preferences.PSSPreviewSourceViewerConfiguration;

/**
 * Returns the template store, a PSS partitioner and a preview source viewer
 * configuration for showing the global templates.
 */
public class GetGlobalTemplatesHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Whoever receives this list reads the three objects by position, so the order in which
		// they are added below must stay the same.
		List<Object> stuff = new LinkedList<Object>();
		stuff.add(TemplateEditorUI.getDefault().getTemplateStore());
		// The default content type is listed along with the PSS partition names so that text
		// falling in none of those partitions still has a legal type.
		stuff.add(new FastPartitioner(new PSSPartitionScanner(), 
				new String[] { "__pss_sl_comment",
							   "__pss_ml_comment", 
							   "__pss_literal", 
							   "__pss_expansion",
							   "__pss_escaped_id", 
							   IDocument.DEFAULT_CONTENT_TYPE }));
		// A new configuration object is created on every execution; no instance is shared between
		// calls.
		stuff.add(new PSSPreviewSourceViewerConfiguration());
		return stuff;
	}
}
