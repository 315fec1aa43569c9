/*
 * Holds a graph node, a named element and its end-point kind. Pairs sort only by the kind's
 * declaration order (SOURCE, DESTINATION, MIXED, START), so sorting a list groups the pairs by
 * kind.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;

public class TCNodeSignalPair implements Comparable
{
	public final TCNode node;
	public final IRfNamedElement element;
	public final TCViewUtilsBatch.TCEndPointKind kind;
		
	public TCNodeSignalPair(TCNode node, IRfNamedElement element, TCViewUtilsBatch.TCEndPointKind kind)
	{
		this.node = node;
		this.element = element;
		this.kind = kind;
	}
	
	
	public int compareByKind(TCNodeSignalPair other)
	{
		if(kind.ordinal() < other.kind.ordinal())
		{
			return -1;
		}
		else if(kind.ordinal() > other.kind.ordinal())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int compareTo(Object o) 
	{
		// This is a raw Comparable, so an argument that is not a TCNodeSignalPair throws
		// ClassCastException, and pairs with the same kind compare as 0 whatever their node or
		// element.
		return compareByKind((TCNodeSignalPair)o);
	}

}
