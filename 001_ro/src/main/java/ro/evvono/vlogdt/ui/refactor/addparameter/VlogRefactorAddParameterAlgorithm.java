package ro.evvono.vlogdt.ui.refactor.addparameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.add.IRefactorAddAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorDesignElementAlgorithm;

/**
 * Algorithm for Add Parameter refactoring
 * 
 * 
 */
public class VlogRefactorAddParameterAlgorithm extends VlogRefactorDesignElementAlgorithm implements IRefactorAddAlgorithm {

	private VlogRefactorAddWizardInput wizardInput;

	/**
	 * All valid types for Parameter
	 */
	public static final List<String> dataTypes = Arrays.asList("byte", "shortint", "int", "longint", "integer", "time",
			"bit", "logic", "reg", "shortreal", "real", "realtime", "string");

	@Override
	public String[] getTypeNames(IProject actualProject) {
		// The list is fixed, so the project argument is not used and each call returns a new
		// array.
		return dataTypes.toArray(new String[dataTypes.size()]);
	}

	/**
	 * Constructor
	 * 
	 * @param wizardInput
	 *            Input data provided from UI wizard page
	 * @param project
	 */
	public VlogRefactorAddParameterAlgorithm(VlogRefactorAddWizardInput wizardInput, IProject project) {
		this.wizardInput = wizardInput;
		this.setProject(project);
	}

	@Override
	public String buildTitle(Set<RefactorInputWrapper> inputsWrapper) {
		// Neither a selection nor a real progress monitor is needed to build the title.
		return inputWrapperFactory.validateWrappers(inputsWrapper, null, new NullProgressMonitor());
	}

	/**
	 * Return a list of inputs that to be changed
	 * 
	 * @return set of inputs
	 */
	@Override
	public Set<RefactorInputWrapper> getInputs() {
		Set<RefactorInputWrapper> inputs = new HashSet<RefactorInputWrapper>();
		RefactorInputWrapper parameterInput = inputWrapperFactory.createAddGenericWrapper(null, false, wizardInput.getElement(),
				wizardInput.getDataType(), wizardInput.getDefaultValue(), wizardInput.getWidth(), wizardInput.getSuffix());
		inputs.add(parameterInput);
		// Related inputs, such as instances of the edited element, are derived from the parameter
		// input and go into the same set, so one run updates the declaration and its uses.
		inputs.addAll(inputWrapperFactory.collectAddWrappers(project, parameterInput));
		return inputs;
	}

	/**
	 * Create text changes based on the inputs
	 * 
	 * @param inputs
	 *            input changes
	 * @param pm
	 *            progress monitor
	 * @return set of text changes
	 */
	@Override
	public Set<TextChange> createTextChanges(Set<RefactorInputWrapper> inputs, IProgressMonitor pm) {
		// Without a project there is nothing to resolve against, so no edits are produced.
		if (!hasProject()) {
			return Collections.emptySet();
		}

		Set<TextChange> changes = new HashSet<TextChange>();
		List<RefactorInputWrapper> instances = new ArrayList<RefactorInputWrapper>();
		for (RefactorInputWrapper input : inputs) {
			IRfNamedElement element = input.getElement();
			if (element instanceof RfInstance) {
				// An instance goes to the batched instance pass only if it is not already in the
				// instances collection of the base algorithm; the isEmpty check just
				// short-circuits the contains lookup.
				if (this.instances.isEmpty()
						|| !this.instances
								.contains(element))
					instances.add(input);
			} else
				changes.addAll(this.textChangeFactory.createChangesForOperation(input));
		}
		// Instance edits are built in one call after the loop so all instances are handled
		// together with the progress monitor.
		changes.addAll(this.textChangeFactory.createInstanceChanges(instances, pm));
		return changes;
	}

}
