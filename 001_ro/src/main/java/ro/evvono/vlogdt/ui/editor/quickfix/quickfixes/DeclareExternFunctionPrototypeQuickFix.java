/*
 * Concrete extern function or task prototype quick fix that adds the ISnippetQuickProposal type to
 * the common base and passes every constructor argument through unchanged.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class DeclareExternFunctionPrototypeQuickFix extends DeclareExternFunctionPrototypeQuickFixCommon implements
		ISnippetQuickProposal {

	public DeclareExternFunctionPrototypeQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement function, boolean isTask, boolean implicitQuickFix) {
		super(marker, textViewer, function, isTask, implicitQuickFix);
	}
}
