package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IArchitectureModel;
import ro.evvono.vlogdt.linter.api.model.IClass;

/**
 * The Class ArchitectureModel.
 */
public class ArchitectureModel extends AElement implements IArchitectureModel {

	/**
	 * Instantiates a new architecture model.
	 *
	 * @param factory
	 *            the factory
	 */
	public ArchitectureModel(final APIFactory factory) {
		super(factory);
	}

	/**
	 * Gets the components.
	 *
	 * @return the components
	 */
	@Override
	public Set<IClass> getComponents() {
		// Components come through a getter, while every other group below reads a public field of
		// the project directly.
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().getComponents());
	}

	/**
	 * Gets the env(s).
	 *
	 * @return the env(s)
	 */
	@Override
	public Set<IClass> getEnvironments() {
		// Each getter wraps the project's current collection on every call through the class
		// factory, so the returned set reflects the project at call time.
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().environments);
	}

	/**
	 * Gets the agent(s).
	 *
	 * @return the agent(s)
	 */
	@Override
	public Set<IClass> getAgents() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().agents);
	}

	/**
	 * Gets the monitor(s).
	 *
	 * @return the monitor(s)
	 */
	@Override
	public Set<IClass> getMonitors() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().monitors);
	}

	/**
	 * Gets the driver(s).
	 *
	 * @return the driver(s)
	 */
	@Override
	public Set<IClass> getDrivers() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().drivers);
	}

	/**
	 * Gets the sequencer(s).
	 *
	 * @return the sequencer(s)
	 */
	@Override
	public Set<IClass> getSequencers() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().sequencers);
	}

	/**
	 * Gets the sequence(s).
	 *
	 * @return the sequence(s)
	 */
	@Override
	public Set<IClass> getSequences() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().sequences);
	}

	/**
	 * Gets the sequence item(s).
	 *
	 * @return the sequence item(s)
	 */
	@Override
	public Set<IClass> getSequenceItems() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().sequenceItems);
	}

	/**
	 * Gets the scoreboard(s).
	 *
	 * @return the scoreboard(s)
	 */
	@Override
	public Set<IClass> getScoreboards() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().scoreboards);
	}

	/**
	 * Gets the coverage collector(s).
	 *
	 * @return the coverage collector(s)
	 */
	@Override
	public Set<IClass> getCoverageCollectors() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().coverageCollectors);
	}

	/**
	 * Gets the testbench(s).
	 *
	 * @return the testbench(s)
	 */
	@Override
	public Set<IClass> getTestBenches() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().testBenches);
	}

	/**
	 * Gets the test(s).
	 *
	 * @return the test(s)
	 */
	@Override
	public Set<IClass> getTests() {
		return this.getFactory().getClassFactory().wrapAll(this.getOvmProject().tests);
	}

}
