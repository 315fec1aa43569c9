package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IArchitectureModel;
import ro.evvono.vlogdt.linter.api.model.IClass;

/**
 * Read-only view over the project's architecture groups; every getter converts a project
 * collection into API classes through the class factory on each call.
 */
public class ArchitectureModel extends AElement implements IArchitectureModel {

	public ArchitectureModel(APIFactory factory) {
		super(factory);
	}

	@Override
	public Set<IClass> getComponents() {
		// Components come through a getter while the other groups are read straight from fields of
		// the mixed-language project.
		return getFactory().getClassFactory().toSet(getMixedLangProject().getComponents());
	}

	@Override
	public Set<IClass> getEnvironments() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().environments);
	}

	@Override
	public Set<IClass> getAgents() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().agents);
	}

	@Override
	public Set<IClass> getMonitors() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().monitors);
	}

	@Override
	public Set<IClass> getDrivers() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().drivers);
	}

	@Override
	public Set<IClass> getSequencers() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().sequencers);
	}

	@Override
	public Set<IClass> getSequences() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().sequences);
	}

	@Override
	public Set<IClass> getSequenceItems() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().sequenceItems);
	}

	@Override
	public Set<IClass> getScoreboards() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().scoreboards);
	}

	@Override
	public Set<IClass> getCoverageCollectors() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().coverageCollectors);
	}

	@Override
	public Set<IClass> getTestBenches() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().testBenches);
	}

	@Override
	public Set<IClass> getTests() {
		return getFactory().getClassFactory().toSet(getMixedLangProject().tests);
	}

}
