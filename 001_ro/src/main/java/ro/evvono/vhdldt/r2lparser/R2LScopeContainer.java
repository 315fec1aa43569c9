/*
 * Holds one step of name resolution: the element reached, the name parts, whether resolution ended
 * and a generic map. The copy constructor copies scope, terminal and a new names list, but leaves
 * genericMap and flag at defaults.
 */
package ro.evvono.vhdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vhdldt.model.reflection.IRfScope;

public class R2LScopeContainer {

  public IRfScopeElement scope;
  public List<String> names;
  public boolean terminal;
  public Map<String, IRfNamedElement> genericMap;

  /**
   * A general-purpose flag. Initial value: false
   */
  public boolean flag;

  public R2LScopeContainer(IRfScope scope) {
    this.scope = scope;
  }

  public R2LScopeContainer(R2LScopeContainer other) {
    // A null source leaves every field at its default, so scope and names stay null.
    if (other == null) {
      return;
    }
    this.scope = other.scope;
    this.terminal = other.terminal;
    if (other.names != null) {
      this.names = new ArrayList<String>(other.names);
    }
  }

}
