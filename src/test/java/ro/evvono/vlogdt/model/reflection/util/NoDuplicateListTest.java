/*
 * Adds a named element, clears the list and adds an element with the same name again, which must
 * be accepted and leave exactly one entry.
 */
package ro.evvono.vlogdt.model.reflection.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;

class NoDuplicateListTest {

  @Test
  void nameIsAcceptedAgainAfterClear() {
    NoDuplicateList<IRfNamedElement> list = new NoDuplicateList<>(RfDummyElement.class);
    list.add(new RfDummyElement("a"));
    list.clear();
    assertTrue(list.add(new RfDummyElement("a")));
    assertEquals(1, list.size());
  }
}
