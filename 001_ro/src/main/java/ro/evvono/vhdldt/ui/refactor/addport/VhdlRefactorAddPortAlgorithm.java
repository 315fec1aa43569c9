/*
 * Computes what must change in the project to add a port to a VHDL design element, and offers the
 * type names shown in the wizard. getInputs builds input wrappers from the wizard values: one for
 * the new port declaration, one for each port map of an instance found in the project, and one for
 * each component declaration used by those instances. createTextChanges then turns these into text
 * changes. It converts non-instance wrappers one at a time and hands all instance wrappers to the
 * factory in one call together with the progress monitor. Both methods depend on the project set
 * in the constructor.
 */
package ro.evvono.vhdldt.ui.refactor.addport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.refactor.add.IRefactorAddAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorDesignElementAlgorithm;

public class VhdlRefactorAddPortAlgorithm extends VhdlRefactorDesignElementAlgorithm implements IRefactorAddAlgorithm {

	/**
	 * Fixed list, in this order, for every project; getTypeNames copies it into a new array on
	 * each call, so callers cannot alter it.
	 */
	public static final List<String> TYPE_NAMES = Arrays.asList(
			"bit", "bit_vector", "boolean", "boolean_vector", "character",
			"integer", "integer_vector", "natural", "positive", "real",
			"real_vector", "signed", "std_logic", "std_logic_vector",
			"std_ulogic", "std_ulogic_vector", "string", "small_int", "time",
			"time_vector", "unsigned");

	private VhdlRefactorAddWizardInput wizardInput;


	public VhdlRefactorAddPortAlgorithm(VhdlRefactorAddWizardInput wizardInput, IProject project) { 
		this.wizardInput = wizardInput;
		this.setProject(project);
	}
	
	@Override
	public Set<RefactorInputWrapper> getInputs() {
		// Without a project the result is an empty, immutable set, so no changes follow.
		if (!hasProject()) {
			return Collections.emptySet();
		}

		Set<RefactorInputWrapper> inputs = new HashSet<RefactorInputWrapper>();

		// create input for declared element
		RefactorInputWrapper declaredInput = inputWrapperFactory.createAddPortWrapperSimple(null, false,
				false, wizardInput.getDesignElement(), wizardInput.getName(),
				wizardInput.getMode(), wizardInput.getType(),
				wizardInput.getDescription());
		// A null wrapper is skipped, which leaves only the instance and component inputs.
		if (declaredInput != null) {
			inputs.add(declaredInput);
		}

		// compute named port map inputs for instantiations made in this project
		List<RefactorInputWrapper> mapsInputs = inputWrapperFactory.createInstanceWrappers(
				RefactorDesignElementOperation.ADD_PORT, wizardInput,
				this.project); 

		// The same instance list feeds the component wrappers below, so it must be built first.
		inputs.addAll(mapsInputs);

		// add declaration wrappers 
		//-- for elements instantiated in instances 
		inputs.addAll(inputWrapperFactory.createComponentWrappers(mapsInputs, null, false));

		return inputs;
	}

	@Override
	public Set<TextChange> createTextChanges(Set<RefactorInputWrapper> inputs,
			IProgressMonitor monitor) {
		Set<TextChange> changes = new HashSet<TextChange>();

		// get text changes for named port map changes & declaration changes
		List<RefactorInputWrapper> inputs2 = new ArrayList<RefactorInputWrapper>();

		for (RefactorInputWrapper i : inputs) {
			// Instance wrappers are collected for a single batch call; those whose instance is
			// already in the inherited instances set are left out.
			if (i.getElement() instanceof IRfInstanceElement) {
				if (!instances.isEmpty()
						&& instances.contains((IRfInstanceElement) i.getElement())) {
					// skip map element of an instance already in the instances set
					continue;
				}

				inputs2.add(i);
			} else {
				// Every other wrapper, such as the port declaration, is converted on its own; a
				// null result adds nothing.
				TextChange modifiedMapChange = textChangeFactory.createChange(i);
				if (modifiedMapChange != null) {
					changes.add(modifiedMapChange);
				}
			}
		}

		List<TextChange> mapChanges = textChangeFactory.createChanges(inputs2, monitor);
		for (TextChange mapChange : mapChanges) {
			// Cancellation is checked once per returned change, after the batch call has finished.
			// It reaches the caller as an OperationCanceledException.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (mapChange != null) {
				changes.add(mapChange);
			}
		}

		return changes;
	}


	@Override
	public String buildTitle(Set<RefactorInputWrapper> inputs) {
		return inputWrapperFactory.validateRefactorOperations(inputs);
	}

	@Override
	public String[] getTypeNames(IProject project) {
		return TYPE_NAMES.toArray(new String[TYPE_NAMES.size()]);
	}
}
