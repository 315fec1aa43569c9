/*
 * Flags uses of a parameterized type that carry no explicit #() specialization. visitDataTypeUse
 * decides each use from two counts taken from the base class, the parameter ports the type
 * declares and the ordered parameter types the use supplies, together with the
 * allowDefaultParametrizationValues switch. qualifyTypeName supplies the text of the report.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Explicitly specialize parameterized types using #()
 * 
 * Allowed:
 *    transaction#(my_class, my_sub_class, 0) var;
 *    typedef transaction#(my_class, my_sub_class, 1) my_type_t;
 *    
 * Not allowed:
 *    transaction var; // Parameterized type without # specialization
 *    typedef transaction my_type_t; // Parameterized type without # specialization
 * 
 */
@CheckVersion("3.1")
@CheckID("SVTB.7.12.3")
@CheckName("SVTB.7.12.3")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.PARAMETER, RuleLabel.VERIFICATION })
@CheckTitle("Explicitly specialize parameterized types using #()")
@CheckDescription("Explicitly specialize parameterized types using #(), even when using the default parameter values.\n" + 
				"\n" + 
				"Allowed:\n" + 
				"   transaction#(my_class, my_sub_class, 0) var;\n" + 
				"   typedef transaction#(my_class, my_sub_class, 1) my_type_t;\n" + 
				"\n" + 
				"Not allowed:\n" + 
				"   transaction var;\n" + 
				"   typedef transaction my_type_t;\n" + 
				"\n" + 
				"Implementation Notes:\n" + 
				"This rule checks types used when declaring variables and functions.\n" + 
				"\n" + 
				"Check supports pre-waiving.")
public class Check_SVTB_7_12_3 extends AbstractAllDataTypeUsersCheck {
	
	// When true, a use that writes empty round brackets, such as transaction#() var, passes even
	// though it supplies no ordered parameter types. When false, every use with zero ordered
	// parameter types is reported, brackets or not.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, description = "Allow parameterization with default values using just #().", defaultValue = "false", name = "allowDefaultParametrizationValues", type = CheckParameterType.BOOLEAN)
	public boolean allowDefaultParametrizationValues;

	public Check_SVTB_7_12_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String qualifyTypeName(String dataTypeName) {
		return "Use of parameterized type '" + dataTypeName + "' specialization without #()!";
	}
	
	@Override
	protected boolean visitDataTypeUse(RfNamedElement user, DataType dataType, RfNamedElement scope) {
		// Skip constructors
		if (user instanceof RfFunction && ((RfFunction) user).isConstructor()) {
			return true;
		}
		
		// Return if using a non-parameterized class
		int totalInParameterPorts = countInParameterPortsOfType(dataType, scope);
		if (totalInParameterPorts == 0) {
			return true;
		}
		
		int totalOrderedParamTypes = countOrderedParamTypes(dataType, scope);
		// A use that supplies one or more ordered parameter types passes at once. Only a use that
		// supplies none reaches the bracket test below.
		if (totalOrderedParamTypes == 0) {
			// Check for default parameter value
			boolean roundBracketsSpecified = dataType.getNamedParamAssignments() != null
											 || dataType.getOrderedParamAssignments() != null;
			// Traced cases: "transaction var" has no assignment maps, so it is reported.
			// "transaction#() var" is reported only while allowDefaultParametrizationValues is
			// false, and passes once it is true.
			if (!allowDefaultParametrizationValues || !roundBracketsSpecified) {
				reportDataTypeUse(user, dataType);
				return false;
			}
		}

		return true;
	}
}
