/*
 * Extern constraint prototype quick fix that always passes true for the explicit flag to its
 * parent, which forwards it to the prototype builder, and shows a matching label.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class DeclareExplicitExternConstraintPrototypeQuickFix extends DeclareExternConstraintPrototypeQuickFix {

  public DeclareExplicitExternConstraintPrototypeQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement proxy, boolean prefereLocalResource) {
    super(marker, viewer, proxy, prefereLocalResource, true);
  }

  @Override
  public String getDisplayString() {
    return "Declare explicit extern constraint prototype '" + sourcePath + "'";
  }
}
