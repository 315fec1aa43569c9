/*
 * Concrete quick fix for unimplemented pure virtual methods; it takes all its behaviour from its
 * common base and marks itself as a snippet proposal.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;

public class ImplementMissingPureVirtualMethodsQuickFix extends ImplementMissingPureVirtualMethodsQuickFixCommon implements ISnippetQuickProposal  {

	public ImplementMissingPureVirtualMethodsQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

}
