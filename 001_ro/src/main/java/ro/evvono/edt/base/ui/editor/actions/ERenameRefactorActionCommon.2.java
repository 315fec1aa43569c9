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
 * Shared rename support for e-Language elements; builds the rename info from the element under the
 * cursor, redirecting subtypes and qualifiers to their owning declaration.
 */
public abstract class ERenameRefactorActionCommon extends RenameRefactorAction {
  /**
   * the scope of the selected element could not be determined
   */
  public static final String UNSUPPORTED_ELEMENT_MESSAGE = "The operation is unavailable on the current "
      + "selection (the scope could not be determined). Please select another e-Language element name or "
      + "the same element from another location.";
  
  /**
   * some predefined element is selected
   */
  public static final String PREDEFINED_ELEMENT_MESSAGE = "The operation is not allowed on the current "
      + "selection (the selected element is predefined). Please select another e-Language element.";
  
  
  protected ERenameRefactorActionCommon(ResourceBundle bundle, String prefix, DVTEditor editor) {
    super(bundle, prefix, editor);
  }

  /**
   * Gets information about this rename operation
   * 
   * @param editor
   *          the edited file
   * @param document
   *          the file as a document
   * @param ix
   *          the offset of the cursor
   * @return informations about the operation
   */
  public static DVTRenameRefactorInfo innerGetRefactorinfo(
      ITextEditor editor, IDocument document, int ix, IProject project, RfProject rfProject) {
    // get the selected element and its scope
    RfWNamedElementAndScope namedElmentAndScope = RfUtils.getRfElement(
        rfProject, editor, document, ix, true);
    // No element or scope at the cursor offset means there is nothing to rename, so callers get
    // null rather than an info object.
    if (namedElmentAndScope == null) {
      return null;
    }

    // if the selected element is a struct subtype, get the struct as named element
    // the same for enum qualifiers
    RfNamedElement namedElement = namedElmentAndScope.getNamedElement();
    // A struct subtype or an enum qualifier is not renamed on its own: the wrapper is repointed at
    // the owning struct or enum, so the rename info carries that element instead.
    if (namedElement instanceof RfSubtypeElement) {
      namedElement = ((RfSubtypeElement) namedElement).getStruct();
      namedElmentAndScope.setNamedElement(namedElement);
    } else if (namedElement instanceof RfStructQualifier) {
      namedElement = ((RfStructQualifier) namedElement).getEnum();
      namedElmentAndScope.setNamedElement(namedElement);
    }
    
    // nothing to rename if no element could be resolved
    if (namedElement == null) {
      // Also reached when the subtype has no struct or the qualifier no enum, since the redirect
      // can yield null.
      return null;
    }

    return new ERenameRefactorInfo(project, namedElmentAndScope);
  }
}
