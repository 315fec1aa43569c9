/*
 * Collects every incoming link for a point, duplicates included, in insertion order, unlike
 * TCPathChain, which keeps only the first. getLinks returns the stored list itself, or null when
 * nothing was added for that point.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCPathRedundance 
{
	private final Map<TCPathPoint, List<TCPathChain.TCPathLink>> linksByPoint;
	
	public TCPathRedundance()
	{
		linksByPoint = new HashMap<>(2);
	}
	
	
	public void add(TCPathPoint to, TCPathPoint from)
	{
		List<TCPathChain.TCPathLink> links = linksByPoint.get(to);
		if(links == null)
		{
			links = new ArrayList<TCPathChain.TCPathLink>();
			linksByPoint.put(to, links);
		}
		
		TCPathChain.TCPathLink l = new TCPathChain.TCPathLink(from, to);
		links.add(l);
	}
	
	public List<TCPathChain.TCPathLink> getLinks(TCPathPoint to)
	{
		return linksByPoint.get(to);
	}
	
}
