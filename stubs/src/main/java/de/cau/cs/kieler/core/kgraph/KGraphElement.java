package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the old KIELER graph element (not served from Maven Central): holds a list of data objects
 * (layout, rendering, wrapped model objects) looked up by their class. An EMF object so that the graph dump can
 * put it in a resource.
 */
public abstract class KGraphElement extends MinimalEObjectImpl.Container
{
	private final EList<KGraphData> data = new BasicEList<>();

	public EList<KGraphData> getData()
	{
		return data;
	}

	/**
	 * @return the first data object of the given type, or null
	 */
	public <T extends KGraphData> T getData(Class<T> type)
	{
		for (KGraphData d : data)
		{
			if (type.isInstance(d))
			{
				return type.cast(d);
			}
		}
		return null;
	}
}
