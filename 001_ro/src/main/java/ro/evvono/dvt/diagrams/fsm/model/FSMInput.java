/*
 * Holds an ordered list of transition conditions, ignoring null conditions on add, with a shared
 * EMPTY instance for inputs that have no conditions.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.model.reflection.NotNull;

public class FSMInput implements IFSMInput {

  private List<IFSMCondition> conditions;

  /**
   * Shared input without conditions.
   */
  public static final FSMInput EMPTY = new FSMInput();

  /**
   * Being protected, the constructor can be reached only from this class, subclasses or the
   * package, such as the factory.
   */
  protected FSMInput() {
    conditions = new ArrayList<>(4);
  }

  public void addCondition(IFSMCondition condition) {
    if (condition == null) {
      return;
    }
    conditions.add(condition);
  }

  @Override
  @NotNull
  public List<IFSMCondition> getConditions() {
    return conditions;
  }
  
  public boolean hasConditions() {
    if(conditions == null || conditions.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return conditions.toString();
  }

}
