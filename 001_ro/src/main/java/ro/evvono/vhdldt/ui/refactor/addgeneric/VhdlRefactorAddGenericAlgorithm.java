package ro.evvono.vhdldt.ui.refactor.addgeneric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.refactor.add.IRefactorAddAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorDesignElementAlgorithm;

/**
 * This class impements the main algorithm that computes the set of inputs and
 * the text changes to be done to add a vhdl generic.
 * It also provides the content for the the base type combo in refactor wizard.
 * 
 */
public class VhdlRefactorAddGenericAlgorithm extends VhdlRefactorDesignElementAlgorithm implements IRefactorAddAlgorithm {

	/**
	 * list of types which will be present in the type combo of the
	 * add generic wizard.
	 */
	public static final List<String> TYPE_NAMES = Arrays.asList(
					"bit", "bit_vector", "boolean", "boolean_vector", "character", "integer",
			"integer_vector", "natural", "positive", "real", "real_vector", "signed",
			"std_logic", "std_logic_vector", "std_ulogic", "std_ulogic_vector",
			"string", "small_int", "time", "time_vector", "unsigned");
	/**
	 * Holds the declaring design element, name, type, description and default value that become
	 * the new generic.
	 */
	private VhdlRefactorAddWizardInput wizardInput;


	public VhdlRefactorAddGenericAlgorithm(VhdlRefactorAddWizardInput wizardInput, IProject project) {
		this.wizardInput = wizardInput;
		this.setProject(project);
	}
	
	/**
	 * This function takes the information from the wizard and the parsers and
	 * builds an initial set of inputs.
	 * 
	 * @return a set of input wrappers
	 */
	@Override
	public Set<RefactorInputWrapper> getInputs() {
		// Without a project there is no scope to search for instantiations, so no inputs are
		// produced and no change follows.
		if (!hasProject()) {
			return Collections.emptySet();
		}

		Set<RefactorInputWrapper> inputs = new HashSet<RefactorInputWrapper>();

		// create input for declared element
		RefactorInputWrapper declaredInput = inputWrapperFactory.createAddGenericWrapper(null, false,
				wizardInput.getDesignElement(), wizardInput.getName(), wizardInput.getType(), 
				wizardInput.getDescription(), wizardInput.getDefaultValue());
		// The factory may return null for the declaration; only a non-null input is added, so the
		// set may hold only map inputs.
		if (declaredInput != null) {
			inputs.add(declaredInput);
		}

		// compute named port map inputs for instantiations made in this project
		List<RefactorInputWrapper> mapsInputs = inputWrapperFactory.createInstanceWrappers(
				RefactorDesignElementOperation.ADD_GENERIC, wizardInput, this.project); 

		// The map inputs are kept both in the result and as the basis for the declaration inputs
		// computed next.
		inputs.addAll(mapsInputs);

		// add declaration wrappers 
		//-- for elements instantiated in instances 
		inputs.addAll(inputWrapperFactory.createComponentWrappers(mapsInputs, null, false));

		return inputs;
	}
	
	/**
	 * Computes the text changes for the given inputs.
	 * 
	 * @return a list of TextChange which will be used to modify / create text
	 * files.
	 */
	@Override
	public Set<TextChange> createTextChanges(Set<RefactorInputWrapper> inputs, IProgressMonitor monitor) {
		// A set, so equal changes coming from several inputs are kept only once.
		Set<TextChange> changes = new HashSet<TextChange>();
		
		// get text changes for named port map changes & declaration changes
		List<RefactorInputWrapper> inputs2 = 
			new ArrayList<RefactorInputWrapper>();
		
		for (RefactorInputWrapper i : inputs) {
			// Instance inputs are not turned into changes one by one; they are gathered and handed
			// to createMapTextChanges together.
			if (i.getElement() instanceof RfInstance) {
				// An instance already in the instances set gets no map change here, so it is not
				// edited twice.
				if (instances.contains((RfInstance) i.getElement())) {
					// skip map element of an instance already in the instances set
					continue;
				}
				inputs2.add(i);
				continue;
			}

			TextChange change = textChangeFactory.createChange(i);
			// An input that yields no text change is skipped rather than added as null.
			if (change == null) {
				continue;
			}
			changes.add(change);
		}		
				
		List<TextChange> mapChanges = textChangeFactory.createChanges(inputs2, monitor);
		for (TextChange mapChange : mapChanges) {
			// Null entries from createMapTextChanges are dropped so the processor never sees a
			// null change.
			if (mapChange == null) {
				continue;
			}
			changes.add(mapChange);
		}

		return changes;
	}

	/**
	 * @return the title used in the preview and other dialogs.
	 */
	@Override
	public String buildTitle(Set<RefactorInputWrapper> inputs) {
		return inputWrapperFactory.validateRefactorOperations(inputs);
	}

	/**
	 * @return returns the list of types that will appear in the combo box
	 * for the generic type.
	 */
	@Override
	public String[] getTypeNames(IProject project) {
		// Returns a fresh array each time, so the caller may change it without touching
		// TYPE_NAMES.
		return TYPE_NAMES.toArray(new String[TYPE_NAMES.size()]);
	}
}
