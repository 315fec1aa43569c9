package ro.evvono.msdldt.templates;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.msdldt.ui.editor.MSDLPartitionScanner;
import ro.evvono.msdldt.ui.preferences.MSDLPreviewSourceViewerConfiguration;

/**
 * Implements an Eclipse RCP command handler for the use of M-SDL templates.
 * 
 * Each handler implemented for a specific language has the role to define and compose the key
 * objects (e.g. template store, fast partitioner, source viewer configuration) over which
 * the template mechanism should work. The results of this execution is represented
 * as a list of {@link Object} and, because of that, when these objects are used to configure
 * the template support for a particular language the cast must be done from the actual
 * object type to {@link Object} and vice-versa.
 */
public class GetGlobalTemplatesHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Callers read this list by position: template store, then partitioner, then viewer
		// configuration, so the order must stay.
		List<Object> stuff = new LinkedList<Object>();
		stuff.add(TemplateEditorUI.getDefault().getTemplateStore());		
		// The partition names must match the content types MSDLPartitionScanner produces; an
		// unlisted type falls back to the default partition.
		stuff.add(new FastPartitioner(
				new MSDLPartitionScanner(),
				new String[] {
						"__msdl_sl_comment",
						"__msdl_ml_comment",
						"__msdl_literal",
						"__msdl_literal_interpol",
						"__dftl_partition_content_type"
					}));
		stuff.add(new MSDLPreviewSourceViewerConfiguration());
		return stuff;
	}
}
