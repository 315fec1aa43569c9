/*
 * Records a traced path as a map from each point to a link holding that point and the point it was
 * reached from. The first predecessor recorded for a point is kept and later ones are ignored.
 * getNext returns the point itself when it has no link, and getPrevious returns null for a start
 * point or an unknown one.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.NotNull;

public class TCPathChain 
{
	public static class TCPathLink
	{
		public TCPathPoint from;
		public TCPathPoint to;
		
		public TCPathLink(TCPathPoint from, TCPathPoint to)
		{
			this.from = from;
			this.to  = to;
		}
		
		
		public TCPathPoint getTo()
		{
			return to;
		}
		
		public TCPathPoint getFrom()
		{
			return from;
		}
		
		
		@Override
		public String toString() 
		{
			return from.toString();
		}

	}
	
	private Map<TCPathPoint,TCPathLink> links;
	
	
	public TCPathChain()
	{
		links = new HashMap<TCPathPoint, TCPathChain.TCPathLink>();
	}
	
	public void clear()
	{
		links.clear();
	}
	
	public boolean isEmpty()
	{
		return links.isEmpty();
	}
	
	public int size()
	{
		return links.size();
	}
	
	public void addLink(TCPathPoint to, TCPathPoint previous)
	{
		if(to == null)
		{
			return;
		}
		
		// A duplicate target is skipped, so the earlier predecessor is never replaced.
		if(links.containsKey(to))
		{
			return;
		}
		
		TCPathLink newLink;
		if(previous == null)
		{
			// A null previous marks a path start, and getPrevious later returns null for this
			// point.
			newLink = new TCPathLink(previous, to);
		}
		else
		{
			// For links made by addLink, the to field equals the key, and an unknown point maps to
			// itself, so this yields previous in both cases.
			TCPathPoint next = getNext(previous);
			newLink = new TCPathLink(next, to);
		}
		
		
		links.put(to, newLink);
		
	}
	
	public TCPathPoint getPrevious(TCPathPoint p)
	{
		TCPathLink l = links.get(p);
		return l!=null?l.getFrom():null;
	}
	
	public @NotNull TCPathPoint getNext(TCPathPoint p)
	{
		TCPathLink l = links.get(p);
		return (l!=null)?l.getTo():p;
	}
	
	public boolean contains(TCPathPoint p)
	{
		return links.containsKey(p);
	}
	
	public void addAll(TCPathChain other)
	{
		// The other chain's entries overwrite any matching keys here, which the first-wins rule of
		// addLink does not do.
		this.links.putAll(other.links);
	}
	
	
}
