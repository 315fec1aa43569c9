/*
 * Builds, as a command result, a list of the objects needed to create a VHDL template editing UI:
 * the shared template store, a partitioner for comment, literal and PSL regions, and a preview
 * viewer configuration.
 */
package ro.evvono.vhdldt.templates;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.vhdldt.ui.editor.VhdlPartitionScanner;
import ro.evvono.vhdldt.ui.preferences.VhdlPreviewSourceViewerConfiguration;

public class GetGlobalTemplatesHandler extends AbstractHandler
{

    public GetGlobalTemplatesHandler()
    {
        ;
    }

    /* 
     * This wraps a set of objects that can be used to create the ui for editing templates
     * the objects are: 
     *      TemplateStore
     *      IDocumentPartitioner (FastPartitioner)
     *      SourceViewerConfiguration
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
            // Entries are added in a fixed order (store, partitioner, configuration), so the
            // returned list can be read by position.
            List<Object> stuff = new LinkedList<Object>();
            stuff.add(
                TemplateEditorUI.getInstance().getTemplateStore() );
            // A fresh partitioner is built on every execution; the array names the legal content
            // types it can assign.
            stuff.add(  
                new FastPartitioner( 
                        new VhdlPartitionScanner(),
                        new String[]{"__vhdl_sl_comment", "__vhdl_ml_comment", "__vhdl_literal", "__vhdl_psl_code",
                                "__dftl_partition_content_type"}));
            stuff.add( new VhdlPreviewSourceViewerConfiguration());
            
            return stuff;
    }
}
