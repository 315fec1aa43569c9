/*
 * Builds a document provider chain in which a plain text-file provider is wrapped by a forwarding
 * provider that runs the VHDL setup participant on documents under a named partitioning.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ui.editor.DVTFileDocumentProvider;

/**
 * Sets the document partitions for Vhdl model
 */
public class VhdlFileDocumentProvider extends DVTFileDocumentProvider
{   

    public VhdlFileDocumentProvider ()
    {
        super();
        // Innermost provider, which the forwarding layer delegates to.
        IDocumentProvider provider = new TextFileDocumentProvider ();
        setDocumentSetupParticipant(new VhdlDocumentSetupParticipant());
        provider = new ForwardingDocumentProvider("__vhdl_partitioning", getDocumentSetupParticipant(),provider);
        // The wrapped chain, not the bare text-file provider, becomes the parent.
        setParentDocumentProvider(provider);
    }
    
    
}
