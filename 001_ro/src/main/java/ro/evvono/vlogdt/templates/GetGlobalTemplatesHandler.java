/*
 * Command handler whose result is a list of three objects in fixed order: the shared template
 * store, a partitioner for vlog source, and a preview viewer configuration.
 */
package ro.evvono.vlogdt.templates;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;
import ro.evvono.vlogdt.ui.preferences.VlogPreviewSourceViewerConfiguration;

public class GetGlobalTemplatesHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Readers of the result go by position: 0 is the store, 1 the partitioner, 2 the viewer
    // configuration.
    List<Object> stuff = new LinkedList<Object>();
    stuff.add(TemplateEditorUI.getDefault().getTemplateStore());
    // A fresh scanner each call; the last content type covers text outside any named partition.
    stuff.add(new FastPartitioner(new VlogPartitionScanner(), new String[] {
        "__vlog_sl_comment", "__vlog_ml_comment",
        "__vlog_literal", "__vlog_escaped_id",
        IDocument.DEFAULT_CONTENT_TYPE }));
    stuff.add(new VlogPreviewSourceViewerConfiguration());
    return stuff;
  }

}
