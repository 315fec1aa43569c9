/*
 * Command handler that returns, as a plain list, three objects used to edit or preview SLN
 * templates: the shared template store, a document partitioner and a preview viewer configuration.
 */
package ro.evvono.slndt.templates;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.edt.base.ui.editor.EFastPartitionScanner;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.ui.preferences.SLNPreviewSourceViewerConfiguration;

public class GetGlobalTemplatesHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<Object> stuff = new LinkedList<Object>();
        stuff.add(TemplateEditorUI.getDefault().getTemplateStore());
        // The partitioner wraps a scanner built from the SLN plugin config and is given the full
        // list of content-type names it can assign to document regions.
        stuff.add(new FastPartitioner(
                new EFastPartitionScanner(SLNPluginConfig.getInstance(), 3),
                new String[]{"__dftl_partition_content_type", "__e_expansion", "__e_sv_ml_comment", "__e_ml_comment",
                "__e_sl_comment", "__e_string", "__dftl_partition_content_type", "__dftl_partition_content_type",
                "__e_sl_comment_in_expansion", "__e_string_in_code_replacement_in_expansion",
                "__e_string_in_code_section_in_expansion"}));
        stuff.add(new SLNPreviewSourceViewerConfiguration());

        // Callers get the store at index 0, the partitioner at 1 and the configuration at 2, so
        // they must read the list by position.
        return stuff;
    }
}
