/*
 * Builds a placeholder field whose name, and the name of its data type, are the deduplicated name
 * of a given element. That element becomes its associated type, and the field shares the element's
 * enclosing scope.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;

public class RfDummyField extends RfPredefinedField {

  public RfDummyField(RfNamedElement rfNamedElement) {
    super(ScenarioUtils.getDeduplicateName(rfNamedElement), new DataType(ScenarioUtils.getDeduplicateName(rfNamedElement)), null);
    setAssociatedType(rfNamedElement);
    setEnclosingScope(rfNamedElement.getEnclosingScope());
  }
}
