/*
 * Flags configuration object handles declared inside components. A handle here is any field or
 * variable whose resolved type is a class listed under the configurationObjectClassNamePattern
 * parameter. runCheck scans each component's local fields and then its local functions.
 * checkFunctions inspects each non-predefined function's variables and hands its action blocks to
 * checkBlocks, which recurses through nested blocks. All three paths use isConfigObjectField for
 * the type test.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckDate("2013-05-30")
@CheckID("XVM.4.12")
@CheckName("XVM.4.12")
@CheckTitle("Configuration Object a Class Member")
@CheckDescription("The configuration object handle must be a class member rather than a method variable.\n"
		+ "This allows derived classes access to the parent configuration directly - rather than having to get from the configuration space.\n"
		+ "The configuration handle must be updated when the configuration is grabbed from the configuration space using the get_config_object() method.\n"
		+ "Although it is technically possible to get a configuration from the configuration space in the build phase method and then directly use the configuration within the build phase method."
		+ "A local member that has the object's configuration information helps debugging.")
@CheckParameterOverride(name = "configurationObjectClassNamePattern", isVisible = true)
public class Check_4_12 extends AbstractNamePatternParametersCheck {

	public Check_4_12(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With no class matching the pattern, nothing can match, so the component scan is skipped.
		if (getClassesByParam("configurationObjectClassNamePattern").isEmpty()) {
			return;
		}
		
		for (RfClass component : project.getAllComponents().values()) {

			if (component == null) {
				continue;
			}

			checkTimeout();

			// fields
			List<RfField> fields = component.getLocalFields();
			if ((fields != null) && (fields.isEmpty() == false)) {
				for (RfField field : fields) {
					// Local fields of the matching type are passed to reportHit, while method and
					// block variables go to addHit.
					if (isConfigObjectField(field)) {
						reportHit(field, "Configuration object field was found in '" //
								+ component.getName() + "'");
					}
				}
			}

			// methods
			checkFunctions(component.getLocalMembers(RfFunction.class), //
					component.getName());
		}
	}

	/**
	 * Whether specified field is a configuration object field.
	 */
	boolean isConfigObjectField(RfField field) {
		// The match is by the resolved class's full name as a key of the parameter map. A field
		// whose type does not resolve, or does not resolve to a class, is not a match.
		RfNamedElement assocType = LintUtils.resolveAssociatedElement(field);
		if ((assocType != null)
				&& (assocType instanceof RfClass)
				&& (getClassesByParam("configurationObjectClassNamePattern").containsKey( //
						assocType.getFullName()))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks functions.
	 */
	void checkFunctions(Collection<RfFunction> functions, String componentName) {
		// A component without local functions contributes only its field results.
		if ((functions == null) || (functions.isEmpty())) {
			return;
		}

		for (RfFunction function : functions) {

			// Predefined functions are skipped, so neither their variables nor their blocks are
			// scanned.
			if (function.isPredefined()) {
				continue;
			}

			// vars
			List<RfField> vars = function.getVarsWithPrefix(Integer.MAX_VALUE, "",
					2);
			// Each matching variable yields its own hit, whose message names the function and the
			// component.
			if (vars != null) {
				for (RfField variable : vars) {
					if (isConfigObjectField(variable)) {
						addHit(variable, "Configuration object variable was found in method '"
								+ function.getName() + "' of class '" + componentName + "'");
					}
				}
			}

			// blocks
			checkBlocks(function.getLocalMembers(RfActionBlock.class), //
					function.getName(), componentName);
		}
	}

	/**
	 * Checks blocks.
	 */
	void checkBlocks(Collection<RfActionBlock> blocks, String functionName, //
			String componentName) {

		// This is the recursion's base case. A null collection stops descent, and an empty one
		// simply ends the loop.
		if (blocks == null) {
			return;
		}

		// Nested blocks are visited depth-first. Every hit keeps the enclosing function's name,
		// however deep the block is.
		for (RfActionBlock block : blocks) {

			// vars
			List<RfField> vars = block.getLocalVarsWithPrefix(Integer.MAX_VALUE, "",
					2);
			if (vars != null) {
				for (RfField variable : vars) {
					if (isConfigObjectField(variable)) {
						addHit(variable, "Configuration object variable was found in method '"
								+ functionName + "' of class '" + componentName + "'");
					}
				}
			}

			// blocks
			checkBlocks(block.getLocalMembers(RfActionBlock.class), functionName, //
					componentName);
		}
	}
}
