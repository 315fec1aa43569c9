package ro.evvono.pssdt.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;

/**
 * Page input for a reference search that keeps the model element as well as its name.
 */
public class ReferenceSearchPageInput extends TextSearchPageInput {

  private IRfNamedElement rfElement;

  /**
   * Construct a {@link ReferenceSearchPageInput}
   * 
   * @param namedElement
   * @param isCaseSensitive
   * @param isRegEx
   * @param isWholeWord
   * @param scope
   */
  public ReferenceSearchPageInput(IRfNamedElement namedElement, boolean isCaseSensitive, boolean isRegEx, boolean isWholeWord, FileTextSearchScope scope) {
    super(namedElement.getName(), isCaseSensitive, isRegEx, isWholeWord, scope);
    // The name passed to super comes from the element as given, so for a template instance the
    // stored element and the search text can name different elements.
    if (namedElement instanceof RfTemplateInstance) {
      // Hold the template struct instead of the template instance
      rfElement = ((RfTemplateInstance) namedElement).getTemplateStruct();
    } else {
      rfElement = namedElement;
    }
  }

  public IRfNamedElement getRfElement() {
    return rfElement;
  }

}
