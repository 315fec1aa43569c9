/*
 * Represents one signal in a traced connection: a subject that is either a plain name or an IHid,
 * the statement it appears in, an optional IHidObject, and two suppliers that resolve an operator
 * and a logic form for a given design and elaborated instance. Instances come only from ofName and
 * ofHid, which return null for a null subject, so a created signal always has a subject. Equality,
 * hashing and display depend only on subject and statement. The object and suppliers are carried
 * along but never compared.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils.SupplierInDesign;

public class TCConnSignal {
  public final Object subject; // String or IHid
  public final TCStatement statement;
  
  public final IHidObject object;
  
  /**
   * Resolution is deferred: nothing is computed until resolveOperator or resolveLogicForm is
   * called with a design and an instance.
   */
  private final SupplierInDesign<IHidOperator> operatorSupplier;
  private final SupplierInDesign<LogicForm> logicFormSupplier;
  
  /**
   * Name-based signals carry no IHidObject.
   */
  public static TCConnSignal ofName(String subject, TCStatement statement, 
      SupplierInDesign<IHidOperator> operatorSupplier,
      SupplierInDesign<LogicForm> logicFormSupplier) {
    
    if(subject == null){
      return null;
    } else {
      return new TCConnSignal(subject, null, statement, operatorSupplier, logicFormSupplier);
    }
  }
  
  public static TCConnSignal ofHid(IHid subject, IHidObject object, TCStatement statement,
      SupplierInDesign<IHidOperator> operatorSupplier,
      SupplierInDesign<LogicForm> logicFormSupplier) {
    
    if(subject == null){
      return null;
    } else {
      return new TCConnSignal(subject, object, statement, operatorSupplier, logicFormSupplier);
    }
  }

  private TCConnSignal(Object subject, IHidObject object, 
      TCStatement statement,
      SupplierInDesign<IHidOperator> operatorSupplier2,
      SupplierInDesign<LogicForm> logicFormSupplier) {
    this.subject = subject;
    this.statement = statement;
    this.object = object;
    
    this.operatorSupplier = operatorSupplier2;
    this.logicFormSupplier = logicFormSupplier;
  }
  
  /**
   * Relies on subject being a String whenever it is not an IHid, which the two factories ensure.
   */
  public String getName() {
    return subject instanceof IHid ? ((IHid)subject).getName() : (String)subject;
  }
  
  public IHid getHid() {
    return subject instanceof IHid ? ((IHid)subject) : null;
  }
  
  /**
   * A null supplier means no operator is available, so the result is null rather than an
   * exception.
   */
  public IHidOperator resolveOperator(IRfNamedElement design, ELInstance instance) {
    return operatorSupplier != null ? operatorSupplier.get(design, instance) : null;
  }
  
  /**
   * Uses the same null rule as resolveOperator.
   */
  public LogicForm resolveLogicForm(IRfNamedElement design, ELInstance instance) {
    return logicFormSupplier != null ? logicFormSupplier.get(design, instance) : null;
  }

  /**
   * Matches equals: only subject and statement are mixed in. Signals that differ only in object or
   * suppliers hash and compare equal, so a hash set keeps whichever was added first.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((subject == null) ? 0 : subject.hashCode());
    result = prime * result + ((statement == null) ? 0 : statement.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TCConnSignal other = (TCConnSignal) obj;
    if (subject == null) {
      if (other.subject != null)
        return false;
    } else if (!subject.equals(other.subject))
      return false;
    if (statement == null) {
      if (other.statement != null)
        return false;
    } else if (!statement.equals(other.statement))
      return false;
    return true;
  }

  /**
   * Shows the signal name. For an IHid subject this is whatever its getName returns.
   */
  @Override
  public String toString() {
    return getName();
  }
}
