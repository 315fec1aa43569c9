/*
 * Records one point on a traced path: a node, the element reached at it, the statement where it
 * was resolved and an optional supplier of its logic form. Points are built only through the
 * create factories; the overload without a supplier leaves getLogicForm and evaluate returning
 * null. Equality compares the node by identity and the element by identity, except when both
 * elements are hierarchical, where equals is used; the statement and supplier are ignored.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Point of interest for path creation in tracing.
 */
public class TCPathPoint {
  
  public TCNode node;
  public IRfNamedElement element;
  
  /**
   * Useful information about the statement where this point was resolved.
   */
  public TCStatement statement;
  
  /**
   * Supplier of the logic form for this point.
   */
  private DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier;
  
  /**
   * Sets the supplier and statement after construction; either may be null.
   */
  public final static TCPathPoint create(TCNode node, IRfNamedElement element,
      DesignUtils.SupplierInDesign<LogicForm> logicFormSupplier, TCStatement statement) {
    TCPathPoint point = new TCPathPoint(node, element);
    
    point.logicFormSupplier = logicFormSupplier;
    point.statement = statement;
    return point;
  }
  
  public final static TCPathPoint create(TCNode node, IRfNamedElement element, TCStatement statement) {
    return create(node, element, null, statement);
  }
  
  private TCPathPoint(TCNode node, IRfNamedElement element) {
    this.node = node;
    this.element = element;
  }
  
  /**
   * Returns null when no supplier was given; otherwise the supplier computes the form for the
   * target within the elaborated instance.
   */
  public LogicForm getLogicForm(IRfNamedElement target, ELInstance memory) {
    return logicFormSupplier != null ? logicFormSupplier.get(target, memory) : null;
  }
  
  public boolean isPortConnection() {
    // A null statement counts as no port connection, and the same holds in the predicates below.
    return statement == null ? false : TCStatement.TCStatementKind.PORT_CONNECTION == statement.kind;
  }
  
  public boolean isPortExpression() {
    return statement == null ? false : TCStatement.TCStatementKind.PORT_EXPRESSION == statement.kind;
  }
  
  /**
   * Only ASSIGN, ALIAS and the two always-block kinds count; a null statement yields a null kind
   * and false.
   */
  public boolean isAssignLike() {
    TCStatement.TCStatementKind kind = statement != null ? statement.kind : null;
    
    if (TCStatement.TCStatementKind.ASSIGN == kind || TCStatement.TCStatementKind.ALIAS == kind ||
        TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK == kind
        || TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK == kind) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses TCNode.hashCode, which is cached on the node and reaches up through its ancestors.
    result = prime * result + ((node == null) ? 0 : node.hashCode());
    result = prime * result + ((element == null) ? 0 : element.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof TCPathPoint))
      return false;
    TCPathPoint other = (TCPathPoint)obj;
    if (node != other.node) {
      return false;
    }
    // hierarchical element equality is needed for instances
    if (element instanceof HierarchicalElement && other.element instanceof HierarchicalElement) {
      return element.equals(other.element);
    }
    if (element != other.element) {
      return false;
    }
    
    return true;
  }
  
  @Override
  public String toString() {
    return (node != null ? node.toString() : "") + " . " +
           (element != null ? element.toString() : "");
  }

	/**
	 * Same result as getLogicForm with the same arguments.
	 */
	public LogicForm evaluate(IRfNamedElement element, ELInstance instance)
	{
		return getLogicForm(element, instance);
	}
}
