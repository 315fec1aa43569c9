package ro.evvono.dvt.ui.trace.connections.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Supplier;

import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * The drivers and loads collected from operators: drivers recorded without loads, loads recorded
 * without a driver, and each driver mapped to the loads it is driven from.
 */
public class TCLogic
{
	private final Supplier<Collection<IHid>> containerFactory;

	private final Collection<IHid> drivers;

	private final Collection<IHid> loads;

	private final Map<IHid, Collection<IHid>> driversToLoads = new LinkedHashMap<IHid, Collection<IHid>>();

	public TCLogic()
	{
		// Insertion-ordered sets by default, which also drop duplicates.
		this(() -> new LinkedHashSet<IHid>());
	}

	/**
	 * @param containerFactory makes the containers of drivers and of each driver's loads
	 */
	public TCLogic(Supplier<Collection<IHid>> containerFactory)
	{
		this.containerFactory = containerFactory;
		// Each call must return a new container; a shared one would merge drivers and loads.
		this.drivers = containerFactory.get();
		this.loads = containerFactory.get();
	}

	public void addDrivers(Collection<? extends IHid> newDrivers)
	{
		// newDrivers must not be null, or addAll throws.
		drivers.addAll(newDrivers);
	}

	public void addLoads(Collection<? extends IHid> newLoads)
	{
		loads.addAll(newLoads);
	}

	/**
	 * Maps the driver to the given loads, added to those it already has; the driver is mapped even
	 * when there are no loads.
	 */
	public void putLoads(IHid driver, Collection<? extends IHid> driverLoads)
	{
		// A driver's loads use a container from the same factory, so a list factory keeps
		// duplicates.
		driversToLoads.computeIfAbsent(driver, d -> containerFactory.get()).addAll(driverLoads);
	}

	/** @return the drivers recorded without loads (the live container) */
	public Collection<IHid> getDrivers()
	{
		return drivers;
	}

	/** @return the loads recorded without a driver */
	public Collection<IHid> getLoads()
	{
		// The live container too; changes made by callers are kept.
		return loads;
	}

	public Map<IHid, Collection<IHid>> getDriversToLoads()
	{
		return driversToLoads;
	}
}
