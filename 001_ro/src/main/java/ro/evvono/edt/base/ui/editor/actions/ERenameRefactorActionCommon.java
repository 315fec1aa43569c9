/*
 * Resolves the e-Language element at an editor offset into rename-refactoring info, and gives
 * rename actions a shared base whose constructor just forwards the bundle, prefix and editor. The
 * static helper asks RfUtils for the element and its scope, swaps a subtype or struct-qualifier
 * element for the element it refers to, and returns null whenever nothing usable is found, so
 * callers can treat null as rename being unavailable.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.refactor.rename.ERenameRefactorInfo;

/**
 * handler used for RenameRefactoring for common element
 */
public abstract class ERenameRefactorActionCommon extends RenameRefactorAction {

  public static final String UNSUPPORTED_ELEMENT_MESSAGE = "The operation is unavailable on the current "
      + "selection (the scope could not be determined). Please select another e-Language element name "
      + "or the same element from another location.";
  public static final String PREDEFINED_ELEMENT_MESSAGE = "The operation is not allowed on the current "
      + "selection (the selected element is predefined). Please select another e-Language element.";
  
  /**
   * @param bundle
   * @param prefix
   * @param editor
   */
  protected ERenameRefactorActionCommon(ResourceBundle bundle, String prefix, DVTEditor editor) {
    super(bundle, prefix, editor);
  }  

  /**
   * Static, so it can be called without an action instance; the project goes straight into the
   * info object, while rfProject is used only for the lookup.
   */
  public static DVTRenameRefactorInfo innerGetRefactorinfo(ITextEditor editor, IDocument document,
      int offset, IProject project, RfProject rfProject) {

    RfWNamedElementAndScope rfNamedElementAndScope = null;
    rfNamedElementAndScope = RfUtils.getRfElement(rfProject,
        editor, document, offset, true);

    if (rfNamedElementAndScope == null) {
      return null;
    }

    RfNamedElement namedElement = rfNamedElementAndScope.getNamedElement();
    // The wrapper is updated as well as the local variable, because the info object is built from
    // the wrapper and not from namedElement.
    if (namedElement instanceof RfSubtypeElement) {
      namedElement = ((RfSubtypeElement) namedElement).getStruct();
      rfNamedElementAndScope.setNamedElement(namedElement);
    } else if (namedElement instanceof RfStructQualifier) {
      namedElement = ((RfStructQualifier) namedElement).getEnum();
      rfNamedElementAndScope.setNamedElement(namedElement);
    }

    // Covers both a lookup that found no element and a getStruct or getEnum call that returned
    // null.
    if (namedElement == null) {
      return null;
    }

    return new ERenameRefactorInfo(project, rfNamedElementAndScope);
  }

}
