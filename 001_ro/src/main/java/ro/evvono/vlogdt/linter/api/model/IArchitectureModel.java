/*
 * Groups classes by architectural role through twelve getters, each returning its own set of
 * IClass, from components and environments through sequencers, scoreboards and coverage collectors
 * to test benches and tests.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IArchitectureModel {

	public Set<IClass> getComponents();

	public Set<IClass> getEnvironments();
	
	public Set<IClass> getAgents();
	
	public Set<IClass> getMonitors();
	
	public Set<IClass> getDrivers();
	
	public Set<IClass> getSequencers();

	public Set<IClass> getSequences();

	public Set<IClass> getSequenceItems();

	public Set<IClass> getScoreboards();

	public Set<IClass> getCoverageCollectors();

	public Set<IClass> getTestBenches();
	
	public Set<IClass> getTests();
}
