/*
 * Classifies a path point or a node against source and destination sets. The start is checked
 * first. After that, membership in both sets gives MIXED, and membership in one gives SOURCE or
 * DESTINATION. The result is null for a null entry, for both sets null, or for no match. The two
 * overloads differ only in calling containsPoint or containsNode.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;

public interface TCViewUtilsBatch 
{

	/**
	 * TCNodeSignalPair sorts by this declaration order, so reordering the constants changes how
	 * pairs are grouped.
	 */
	public static enum TCEndPointKind
	{
		SOURCE,
		DESTINATION,
		MIXED,
		START
	}
	
	
	public static TCEndPointKind classifyEndPoint(TCPathPoint entry, TCEndSet sources, TCEndSet destinations, TCPathPoint start)
	{
		if(entry ==  null)
		{
			return null;
		}
		
		// The start is tested before the null-sets check, so it is classified START even when both
		// sets are null.
		if(entry.equals(start))
		{
			return TCEndPointKind.START;
		}
		if(sources == null && destinations == null)
		{
			return null;
		}
		
		boolean isSource = false;
		boolean isDestination = false;
		
		// A null set counts as not containing the entry, so passing only sources can give SOURCE
		// but never MIXED or DESTINATION.
		if(sources != null)
		{
			isSource= sources.containsPoint(entry);
		}
		
		if(destinations != null)
		{
			isDestination = destinations.containsPoint(entry);
		}
		
		if(isSource && isDestination)
		{
			return TCEndPointKind.MIXED;
		}
		else if(isSource)
		{
			return TCEndPointKind.SOURCE;
		}
		else if(isDestination)
		{
			return TCEndPointKind.DESTINATION;
		}
		else
		{
			return null;
		}
	}
	
	public static TCEndPointKind classifyEndPoint(TCNode entry, TCEndSet sources, TCEndSet destinations, TCNode start)
	{
		if(entry ==  null)
		{
			return null;
		}
		
		// This overload uses the same order of checks as the path-point version, so an entry that
		// equals start and also appears in both sets is still START.
		if(entry.equals(start))
		{
			return TCEndPointKind.START;
		}
		if(sources == null && destinations == null)
		{
			return null;
		}
		
		boolean isSource = false;
		boolean isDestination = false;
		
		if(sources != null)
		{
			isSource= sources.containsNode(entry);
		}
		
		if(destinations != null)
		{
			isDestination = destinations.containsNode(entry);
		}
		
		if(isSource && isDestination)
		{
			return TCEndPointKind.MIXED;
		}
		else if(isSource)
		{
			return TCEndPointKind.SOURCE;
		}
		else if(isDestination)
		{
			return TCEndPointKind.DESTINATION;
		}
		else
		{
			return null;
		}
	}
	
}
