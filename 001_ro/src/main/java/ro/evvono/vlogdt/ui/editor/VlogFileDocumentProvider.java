package ro.evvono.vlogdt.ui.editor;

import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ui.editor.DVTFileDocumentProvider;

/**
 * Document provider for Vlog source files, see
 * {@link org.eclipse.ui.editors.text.TextFileDocumentProvider}.
 */
public class VlogFileDocumentProvider extends DVTFileDocumentProvider {

    /**
     * Creates new VlogFileDocumentProvider, additionally builds parent provider,
     * including document setup participant for code partitioning.
     */
    public VlogFileDocumentProvider() {
        IDocumentProvider parentProvider = new TextFileDocumentProvider();
        setDocumentSetupParticipant(new VlogDocumentSetupParticipant());
        // Wraps the text file provider so each document gets the Vlog partitioner under
        // "__vlog_partitioning", the name the editor and the bracket matcher look up.
        parentProvider = new ForwardingDocumentProvider("__vlog_partitioning",
                getDocumentSetupParticipant(), parentProvider);

        setParentDocumentProvider(parentProvider);
    }
}
