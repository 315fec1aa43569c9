/*
 * Concrete extern constraint quick fix: it takes all its behaviour from
 * ImplementExternConstraintQuickFixCommon and additionally implements ISnippetQuickProposal.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class ImplementExternConstraintQuickFix extends ImplementExternConstraintQuickFixCommon implements ISnippetQuickProposal {

    public ImplementExternConstraintQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement element) {
        super(marker, viewer, element);
    }
}
