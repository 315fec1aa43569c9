/*
 * Builds ClassModel objects for a class c that is registered with one UVM utils macro while a
 * macro reference carries another name. It checks the state and message that result, and that a
 * model equals its copy in both equals and hashCode.
 */
package ro.evvono.vlogdt.model.fieldeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

class ClassModelStateTest {

  /**
   * registered is the macro name given to the model and found is the name carried by the
   * RfMacroRefInfo; every other constructor argument stays the same across calls.
   */
  private static ClassModel registeredWith(String registered, String found) {
    FEConstants c = FEConstants.forMethodology(FEConstants.UVM);
    RfMacroRefInfo macro = new RfMacroRefInfo(null, 3, 0, null, found, new String[] { "c" }, true);
    return new ClassModel(null, registered, macro, "c", c);
  }

  @Test
  void beginFormOfTheUtilsMacroMatchesTheRegistration() {
    // State 0 results when the two names differ only by the _begin suffix, whichever side carries
    // it.
    assertEquals(0, registeredWith("uvm_object_utils", "uvm_object_utils_begin").getState());
    assertEquals(0, registeredWith("uvm_component_utils_begin", "uvm_component_utils").getState());
  }

  @Test
  void anotherMacroIsReportedWithBothNames() {
    ClassModel model = registeredWith("uvm_object_utils", "uvm_component_utils");
    assertEquals(12, model.getState());
    assertEquals("This class is registered with `uvm_object_utils instead of `uvm_component_utils.", model.getMessage());
  }

  @Test
  void modelWithoutRegisteredNameEqualsItsCopy() {
    ClassModel model = registeredWith(null, "uvm_object_utils");
    ClassModel copy = model.copy();
    assertTrue(model.equals(copy));
    assertEquals(model.hashCode(), copy.hashCode());
  }
}
