package de.cau.cs.kieler.kiml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the old KIELER layout meta data service (not served from Maven Central): the layout algorithms
 * known to the program, each with a pool of reusable ELK layout engines.
 */
public final class LayoutMetaDataService
{
	private static final LayoutMetaDataService INSTANCE = new LayoutMetaDataService();

	private final List<LayoutAlgorithmData> algorithms = new ArrayList<>();

	private LayoutMetaDataService()
	{
		// Only the layered algorithm is listed here, whereas KIELER listed every layout algorithm
		// registered with it.
		algorithms.add(new LayoutAlgorithmData("de.cau.cs.kieler.klay.layered"));
	}

	public static LayoutMetaDataService getInstance()
	{
		return INSTANCE;
	}

	public Collection<LayoutAlgorithmData> getAlgorithmData()
	{
		return algorithms;
	}

	/**
	 * @return the data of the algorithm with this id, or the layered algorithm when the id is unknown
	 */
	public LayoutAlgorithmData getAlgorithmData(String id)
	{
		for (LayoutAlgorithmData data : algorithms)
		{
			if (data.getId().equals(id))
			{
				return data;
			}
		}
		return algorithms.get(0);
	}

	/**
	 * A layout algorithm and its pool of engines.
	 */
	public static final class LayoutAlgorithmData
	{
		private final String id;
		private final InstancePool instancePool = new InstancePool();

		LayoutAlgorithmData(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}

		public InstancePool getInstancePool()
		{
			return instancePool;
		}
	}

	/**
	 * Engines that finished a layout, kept for the next one until cleared.
	 */
	public static final class InstancePool
	{
		private final List<org.eclipse.elk.core.RecursiveGraphLayoutEngine> free = new ArrayList<>();

		public synchronized org.eclipse.elk.core.RecursiveGraphLayoutEngine fetch()
		{
			return free.isEmpty() ? new org.eclipse.elk.core.RecursiveGraphLayoutEngine() : free.remove(free.size() - 1);
		}

		public synchronized void release(org.eclipse.elk.core.RecursiveGraphLayoutEngine engine)
		{
			free.add(engine);
		}

		public synchronized void clear()
		{
			free.clear();
		}
	}
}
