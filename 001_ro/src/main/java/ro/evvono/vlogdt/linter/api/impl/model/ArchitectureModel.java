/*
 * Exposes the project's verification architecture groups, such as components, agents, drivers,
 * sequences, scoreboards and tests, as sets of API class objects. Each getter reads one group from
 * the project returned by getOvmProject() and passes it to the class factory's createAll. That
 * factory decides how each entry becomes an IClass. No state is held here beyond what the base
 * element provides.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IArchitectureModel;
import ro.evvono.vlogdt.linter.api.model.IClass;

public class ArchitectureModel extends AElement implements IArchitectureModel {

	/**
	 * Stores nothing of its own, so every later lookup goes through the base element's factory and
	 * project accessors.
	 */
	public ArchitectureModel(APIFactory factory) {
		super(factory);
	}

	@Override
	public Set<IClass> getComponents() {
		// Components come through a getter while the other groups are read straight from fields of
		// the project.
		return getFactory().getClassFactory().createAll(getOvmProject().getAllComponents());
	}

	@Override
	public Set<IClass> getEnvironments() {
		return getFactory().getClassFactory().createAll(getOvmProject().fEnvs);
	}

	@Override
	public Set<IClass> getAgents() {
		return getFactory().getClassFactory().createAll(getOvmProject().fAgents);
	}

	@Override
	public Set<IClass> getMonitors() {
		return getFactory().getClassFactory().createAll(getOvmProject().fMonitors);
	}

	@Override
	public Set<IClass> getDrivers() {
		return getFactory().getClassFactory().createAll(getOvmProject().fDrivers);
	}

	@Override
	public Set<IClass> getSequencers() {
		return getFactory().getClassFactory().createAll(getOvmProject().fSequencers);
	}

	@Override
	public Set<IClass> getSequences() {
		return getFactory().getClassFactory().createAll(getOvmProject().fSequences);
	}

	@Override
	public Set<IClass> getSequenceItems() {
		return getFactory().getClassFactory().createAll(getOvmProject().fSequenceItems);
	}

	@Override
	public Set<IClass> getScoreboards() {
		return getFactory().getClassFactory().createAll(getOvmProject().fScoreboards);
	}

	@Override
	public Set<IClass> getCoverageCollectors() {
		return getFactory().getClassFactory().createAll(getOvmProject().fCoverageCollectors);
	}

	@Override
	public Set<IClass> getTestBenches() {
		return getFactory().getClassFactory().createAll(getOvmProject().fTestbenches);
	}

	@Override
	public Set<IClass> getTests() {
		return getFactory().getClassFactory().createAll(getOvmProject().fTests);
	}

}
