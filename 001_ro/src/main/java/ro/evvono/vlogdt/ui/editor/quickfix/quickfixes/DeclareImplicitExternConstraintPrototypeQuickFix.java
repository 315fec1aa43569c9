/*
 * Specializes the extern constraint prototype quick fix: its constructor always passes false as
 * the superclass's final flag, and its label names the proposal as an implicit extern constraint
 * prototype for sourcePath.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class DeclareImplicitExternConstraintPrototypeQuickFix extends DeclareExternConstraintPrototypeQuickFix {

  public DeclareImplicitExternConstraintPrototypeQuickFix(final IMarker marker, final ITextViewer trigger, final RfNamedElement target, boolean isStatic) {
    super(marker, trigger, target, isStatic, false);
  }

  @Override
  public String getDisplayString() {
    return "Declare implicit extern constraint prototype '" + sourcePath + "'";
  }

}
