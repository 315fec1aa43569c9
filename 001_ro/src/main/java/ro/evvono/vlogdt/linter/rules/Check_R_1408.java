/*
 * Checks the names of the state variables of finite state machines extracted from each module.
 * runCheck skips non-module, file-less or waived entries and converts the rest with
 * FSMConverter.convertDesign. For every FSMModel value with an RfField state variable and a state
 * count other than two, it picks the pattern sets. With a distinct next-state variable, the state
 * variable is tested against the current-state patterns and the next variable against the
 * next-state patterns. Otherwise only the plain state patterns apply, and each failed match adds
 * one hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("25.3.21")
@CheckID("R.1408")
@CheckName("R.1408")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.MODULE, RuleLabel.FSM })
@CheckTitle("FSM state variables naming pattern")
@CheckDescription("This rule checks the names of the variables used for changing FSM states.\n" + 
				  "The state variable must match the stateNamePattern.\n" +
				  "The current state variable must match the currentStateNamePattern.\n" + 
			 	  "The next state variable must match the nextStateNamePattern.\n\n" +
				  "Implementation notes:\n" + 
			 	  "For FSM with no next state variable, only the state variable is checked.\n" + 
				  "2-state FSM is not checked.\n\n" + 
			 	  "Check supports pre-waiving.")
public class Check_R_1408 extends OVMComplianceCheck {

	// Used only when a model has no distinct next-state variable.
	@CheckParameter(name = "stateNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*_state", description = "")
	private Set<Pattern> stateNamePatterns;

	// Applied to the state variable when a distinct next-state variable exists.
	@CheckParameter(name = "currentStateNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*_current_state", description = "")
	private Set<Pattern> currentStateNamePatterns;

	// Applied to the next-state variable, and only when it is an RfField.
	@CheckParameter(name = "nextStateNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*_next_state", description = "")
	private Set<Pattern> nextStateNamePatterns;

	public Check_R_1408(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Each remaining module is converted on its own, with checkTimeout called once per module.
		for (RfNamedElement element : project.getAllModules()) {
			if (!(element instanceof RfModule)) {
				continue;
			}
			
			checkTimeout();
			
			if(element.getFile() == null || isExcludedPath(element.getFile().getParserPath()))
				continue;

			/**
			 * Identifies state and next state variables used by the FSM:
			 * returns a map whose values are FSM models
			 */
			Map<?, ?> processFsmMap = FSMConverter.convertDesign(element, 4,
					200L, new NullProgressMonitor());

			// The map keys are never read. Each value is cast to IFSMModel and handled separately,
			// so a field shared by several entries can be reported once per entry.
			if (processFsmMap == null || processFsmMap.isEmpty())
				continue;

			/** Check the naming of the state variables */
			for (Map.Entry<?, ?> entry : processFsmMap.entrySet()) {
				IFSMModel fsmModel = (IFSMModel) entry.getValue();

				if(!(fsmModel instanceof FSMModel))
					continue;
				/**
				 * The state variable of the FSM
				 */
				IRfFieldElement singleFSMStateVar = fsmModel.getInputField();

				// The input field serves as the state variable, and a model whose input is not an
				// RfField is skipped.
				if(!(singleFSMStateVar instanceof RfField))
					continue;

				IRfFieldElement singleFSMNextStateVar = fsmModel.getOutputField();
				/**
				 * If the FSM has only two states, do not consider it an FSM
				 */
				Collection<?> states = ((FSMModel) fsmModel).getStates();
				// A model with exactly two states is skipped, as are null or empty state lists;
				// any other count goes on to the name tests.
				if (states == null || states.isEmpty() || states.size() == 2)
					continue;

				String stateVarName = ((RfField) singleFSMStateVar).getName();

				/**
				 * If there is no separate next state variable, only the state variable is
				 * checked. Otherwise the current and next state variables are checked.
				 */
				if (singleFSMNextStateVar != null && !singleFSMNextStateVar.equals(singleFSMStateVar)) {

					// Example with the defaults: state var ctrl_state with next var
					// ctrl_next_state. ctrl_state fails .*_current_state and gets a current-state
					// hit, while ctrl_next_state matches .*_next_state. A next field equal to the
					// state field counts as no next field.
					boolean stateVarMatched = false;

					/** The first variable is the state itself */
					for (Pattern pattern : currentStateNamePatterns) {
						Matcher exprMatcher = pattern.matcher(stateVarName);
						if (exprMatcher.matches()) {
							stateVarMatched = true;
							break;
						}
					}
					/** Create a hit if no match */
					if (stateVarMatched == false) {
						addHit((RfField) singleFSMStateVar, "Current state variable name '"
								+ ((RfNamedElement) singleFSMStateVar).getName()
								+ "' does not match any of the specified patterns!");
					}

					/** Check for the next state */
					if (singleFSMNextStateVar instanceof RfField) {
						// A next field that is not an RfField is left unchecked, although the
						// state variable was still tested against the current-state patterns
						// above.
						String nextStateVarName = ((RfField) singleFSMNextStateVar).getName();

						/** Next, check if any match */
						boolean nextStateVarMatched = false;

						for (Pattern pattern : nextStateNamePatterns) {
							Matcher exprMatcher = pattern.matcher(nextStateVarName);
							if (exprMatcher.matches()) {
								nextStateVarMatched = true;
								break;
							}
						}
						if (nextStateVarMatched == false) {
							addHit((RfField) singleFSMNextStateVar, "Next state variable name '"
									+ ((RfNamedElement) singleFSMNextStateVar).getName()
									+ "' does not match any of the specified patterns!");
						}
					}
				} else {

					// Example: a lone state variable ctrl_state matches the default .*_state and
					// gets no hit. An empty pattern set always gives a hit.
					boolean stateVarMatched = false;

					for (Pattern pattern : stateNamePatterns) {
						Matcher exprMatcher = pattern.matcher(stateVarName);
						if (exprMatcher.matches()) {
							stateVarMatched = true;
							break;
						}
					}
					if (stateVarMatched == false) {
						addHit((RfField) singleFSMStateVar, "State variable name '"
								+ ((RfNamedElement) singleFSMStateVar).getName()
								+ "' does not match any of the specified patterns!");
					}
				}

			}
		}
	}

	public boolean isExcludedPath(ParserPath name) {
		return project.getProjectWaivers().isPathWaived(name, this);
	}
}
