/*
 * Concrete extern function or task prototype quick fix that keeps its parent's behaviour and also
 * marks itself as a snippet proposal through ISnippetQuickProposal.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class DeclareExternFunctionPrototypeQuickFix extends DeclareExternFunctionPrototypeQuickFixCommon implements ISnippetQuickProposal {

  public DeclareExternFunctionPrototypeQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement proxy, boolean task, boolean prefereLocalResource) {
    super(marker, viewer, proxy, task, prefereLocalResource);
  }

}
