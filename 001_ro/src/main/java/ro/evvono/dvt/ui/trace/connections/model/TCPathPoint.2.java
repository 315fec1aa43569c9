package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Identity is the node plus the element; the statement and the supplier do not take part in equals
 * or hashCode.
 */
public class TCPathPoint 
{
	public TCNode node;
	
	public IRfNamedElement element;
	
	public TCStatement statement;

	private DesignUtils.SupplierInDesign<LogicForm> supplier;
	
	public static final TCPathPoint create(TCNode node, IRfNamedElement element, DesignUtils.SupplierInDesign<LogicForm> supplier, TCStatement statement)
	{
		TCPathPoint result = new TCPathPoint(node, element);
		result.supplier = supplier;
		result.statement = statement;
		return result;
	}
	

	public static final TCPathPoint create(TCNode node, IRfNamedElement element, TCStatement statement)
	{
		return create(node, element, null, statement);
	}

	private TCPathPoint(TCNode node, IRfNamedElement element) 
	{
		this.node = node;
		this.element = element;
	}
	
	/**
	 * Yields null when the point was created without a supplier.
	 */
	public LogicForm evaluate(IRfNamedElement element, ELInstance instance)
	{
		return supplier!=null? supplier.get(element, instance):null;
	}
	
	public boolean isPortConnection()
	{
		if(statement !=null && TCStatement.TCStatementKind.PORT_CONNECTION == statement.kind)
		{
			return true;
		}

		return false;
	}
	
	public boolean isPortExpression()
	{
		if(statement !=null && TCStatement.TCStatementKind.PORT_EXPRESSION == statement.kind)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * A null statement counts as not assign-like.
	 */
	public boolean isAssignLike()
	{
		TCStatement.TCStatementKind kind = statement!=null?statement.kind:null;
		
		if(TCStatement.TCStatementKind.ASSIGN == kind  ||
		   TCStatement.TCStatementKind.ALIAS  == kind  ||
		   TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK == kind ||
		   TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK == kind)
		{
			return true;
		}

		return false;
		
	}



	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		result = prime * result
				+ ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!(obj instanceof TCPathPoint))
			return false;
		TCPathPoint other = (TCPathPoint) obj;
		// Nodes are compared by reference, not with equals.
		if (node != other.node)
		{
			return false;
		}
		
		//special case: use HierarchicalElement.equals because element and other.element equal elements can be different HierarchicalElement instances
		if( ( this.element instanceof HierarchicalElement ) &&
			(other.element instanceof HierarchicalElement ) )
		{
			// hashCode relies on equal HierarchicalElement instances also having equal hash codes,
			// otherwise hash lookups miss.
			return element.equals(other.element);
		}
		
		
		if (element != other.element)
		{
			return false;
		}
	
		return true;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder(node!=null?node.toString():"");
		sb.append(" . ");
		sb.append(element!=null?element.toString():"");
		
		return sb.toString();
	}
	
	
}
