/*
 * Works out what an Add Port refactoring must edit and which type names the wizard may offer.
 * getInputs turns the wizard input into one port wrapper plus the wrappers the factory collects
 * across the project for it; createTextChanges turns those wrappers into text edits, sending
 * instances through one batch after all other elements. getTypeNames merges fixed Verilog types
 * with the project's interface and modport names. The wizard input and the project set in the
 * constructor are the shared state.
 */
package ro.evvono.vlogdt.ui.refactor.addport;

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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorDesignElementAlgorithm;

/**
 * Algorithm for Add Port refactoring
 * 
 * 
 */
public class VlogRefactorAddPortAlgorithm extends VlogRefactorDesignElementAlgorithm implements IRefactorAddAlgorithm {

	/**
	 * Read only in getInputs, so setter calls made on it before createChange still shape the port
	 * wrapper.
	 */
	private VlogRefactorAddWizardInput wizardInput;
	/**
	 * All possible data types for Port
	 */
	private static final List<String> dataTypes = Arrays.asList("wire", "byte", "shortint", "int", "longint",
			"integer", "time", "bit", "logic", "reg", "shortreal", "real", "realtime", "supply0", "supply1", "tri",
			"triand", "trior", "trireg", "tri0", "tri1", "uwire", "wand", "wor");

	/**
	 * Constructor
	 * 
	 */
	public VlogRefactorAddPortAlgorithm(VlogRefactorAddWizardInput wizardInput, IProject project) {
		this.wizardInput = wizardInput;
		this.setProject(project);
	}

	@Override
	public String buildTitle(Set<RefactorInputWrapper> inputsWrapper) {
		// Delegates the title to the factory's wrapper validation, passing null as its second
		// argument and a monitor that reports nothing.
		return inputWrapperFactory.validateWrappers(inputsWrapper, null, new NullProgressMonitor());
	}

	@Override
	public Set<RefactorInputWrapper> getInputs() {
		Set<RefactorInputWrapper> inputs = new HashSet<RefactorInputWrapper>();
		RefactorInputWrapper portInput = inputWrapperFactory.createAddPortWrapperSimple(null, false, false,
				wizardInput.getElement(), wizardInput.getDataType(), wizardInput.getName(),
				wizardInput.getDefaultValue(), wizardInput.getWidth());
		inputs.add(portInput);

		// The inputs form a HashSet, so a collected wrapper equal to the port wrapper or to
		// another collected one is kept once.
		inputs.addAll(inputWrapperFactory.collectAddWrappers(project, portInput));
		return inputs;
	}

	@Override
	public Set<TextChange> createTextChanges(Set<RefactorInputWrapper> inputs, IProgressMonitor pm) {
		if (!hasProject()) {
			return Collections.emptySet();
		}
		Set<TextChange> changes = new HashSet<TextChange>();
		// This local list shadows the inherited instances field: the field filters, the list holds
		// the batch.
		List<RefactorInputWrapper> instances = new ArrayList<RefactorInputWrapper>();
		for (RefactorInputWrapper input : inputs) {
			IRfNamedElement element = input.getElement();
			if (element instanceof RfInstance) {
				// Instances already present in the instances collection are skipped
				// so they are not edited twice; others are batched for one instance pass.
				if (this.instances.isEmpty()
						|| !this.instances
								.contains(element))
					instances.add(input);
			} else
				changes.addAll(this.textChangeFactory.createChangesForOperation(input));
		}
		// Runs even when nothing was batched, handing a possibly empty list and the caller's
		// monitor to the factory.
		changes.addAll(this.textChangeFactory.createInstanceChanges(instances, pm));

		return changes;
	}

	@Override
	public String[] getTypeNames(IProject project) {
		List<String> availableTypes = new ArrayList<String>();
		RfProject designDatabase = RfManager.getInstance().getRfProject(project);
		// With no design database for the project the result is empty, without even the built-in
		// types.
		if (null == designDatabase) {
			return availableTypes.toArray(new String[availableTypes.size()]);
		}
		RfInterface[] interfaces = designDatabase.getAllInterfaces();
		RfModport[] modPorts = designDatabase.getAllModports();
		availableTypes.addAll(dataTypes);
		// Order is built-ins, interfaces, then modports, with no duplicate removal: two interfaces
		// and one modport give 27 names.
		for (RfInterface interf : interfaces) {
			availableTypes.add(interf.getName());
		}
		for (RfModport modPort : modPorts) {
			availableTypes.add(modPort.getName());
		}
		return availableTypes.toArray(new String[availableTypes.size()]);
	}
}
