/*
 * Reports uses of a parameterized type that supply fewer parameter values than the type has
 * overridable parameter ports. visitDataTypeUse compares the ordered parameter count of a use
 * against the port count, after skipping uses declared in OVM files, constructors and types listed
 * in skipTypes. With skipParameters on, the overrides of countInParameterPorts and
 * countNamedParamTypes leave out parameters whose default value is the name of another parameter.
 * They also leave out named overrides of such parameters. This keeps both sides of the comparison
 * consistent.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_12_3_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Parameterize type specialization with all parameters
 *
 */
@CheckVersion("3.1")
@CheckID("SVTB.7.12.3.1")
@CheckName("SVTB.7.12.3.1")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.PARAMETER })
@CheckTitle("Parameterize type specialization with all parameters")
@CheckDescription("This rule checks for missing parameter overrides in any type specialization (classes, modules, interfaces or programs).\n" + 
        "Any parameter should be overriden in type specialization, whether it has a default value set or not,\n" + 
		"for clarity and to avoid unintended behaviour.\n" + 
		"\n" + 
		"Not allowed:\n" + 
		"class trans #(parameter type T1 = int, T2 = string);\n" + 
		"endclass\n" + 
		"trans#(test_class) trans1; // incomplete parameter override\n" + 
		"trans#() trans2; // default parameters\n" + 
		"\n" + 
		"module dut #(parameter int T1 = 8, T2 = 16);\n" + 
		"endmodule\n" + 
		"dut#(.T1(8)) dut1; // incomplete parameter override\n" + 
		"\n" + 
		"Check supports pre-waiving.\n" + 
		"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_7_12_3_1.class)
public class Check_SVTB_7_12_3_1 extends AbstractAllDataTypeUsersCheck {

	// Each entry is matched exactly against the full name of the element that the used type
	// resolves to, so a short name does not match.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of type full names which can be used without explicitly specifying all parameters.", defaultValue = "", name = "skipTypes", type = CheckParameterType.CSL_STRING)
	public HashSet<String> skipTypes;
	
	// When true, a parameter whose initial value text is exactly another parameter's name is
	// neither required nor counted as overridden.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, description = "If true, the rule skips the parameters which have other parameters as default value.", defaultValue = "false", name = "skipParameters", type = CheckParameterType.BOOLEAN)
	public boolean skipParameters;

	public Check_SVTB_7_12_3_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String qualifyTypeName(String dataTypeName) {
		return "Type '" + dataTypeName + "' used without specifying all parameters!";
	}
	
	@Override
	protected boolean visitDataTypeUse(RfNamedElement user, DataType dataType, RfNamedElement scope) {
		// A use whose declaration lies in a file the project classes as an OVM file is not
		// checked. This test needs both a declaration and a file; when either is null, the check
		// goes on.
		if (user.getDeclaration() != null && user.getFile() != null &&
        		project.isOVMFile(user.getFile().getName())) {
            return true;
        }

		// Skip constructors
		if (user instanceof RfFunction && ((RfFunction) user).isConstructor()) {
			return true;
		}
		
		// Return if using a non-parameterized class
		int totalInParameterPorts = countInParameterPortsOfType(dataType, scope);
		if (totalInParameterPorts == 0) {
			return true;
		}
		
		int totalParams = countOrderedParamTypes(dataType, scope);
		if (isSkippedType(dataType, scope)) {
			return true;
		}
		// Example: for class trans #(type T1 = int, T2 = string), "trans#(test_class)" gives 1 < 2
		// and "trans#()" gives 0 < 2, so both are reported. A use that supplies two or more
		// passes.
		if (totalParams < totalInParameterPorts) {
			reportDataTypeUse(user, dataType);
			return false;
		}

		return true;
	}
	
	@Override
	protected int countInParameterPorts(List<RfField> allPorts, RfNamedElement scope) {
		int totalParamPorts = 0;
		
		Set<String> names = new HashSet<>();
		
		for (RfField port : allPorts) {
			String identifier = port.getName();
			if (identifier != null && !identifier.isEmpty()) {
				names.add(identifier);
			}
		}
		
		for (RfField port : allPorts) {
			if (!port.isInParameterPortList()) {
				continue;
			}
			if (port.isLocalParameter()) {
				continue;
			}
			if (skipParameters && names.contains(port.getInitialValue(false))) {
				continue;
			}
			totalParamPorts ++;
		}

		return totalParamPorts;
	}
	
	@Override
	protected int countNamedParamTypes(DataType dataType, RfNamedElement scope) {
		int totalNamedParamTypes = super.countNamedParamTypes(dataType, scope);
		if (!skipParameters) {
			return totalNamedParamTypes;
		}
		
		List<RfField> params = LintUtils.findTypeParameters(dataType, scope);
		// If the type's parameters or its value holder cannot be found, the method falls back to
		// the unfiltered base count.
		if (params == null) {
			return totalNamedParamTypes;
		}
		
		final List<String> seenIdentifiers = new ArrayList<>();
		
		// Add all parameter names
		for (RfField parameter : params) {
			String identifier = parameter.getName();
			// Localparams and unnamed fields are left out, so a default that names a localparam
			// does not cause its parameter to be skipped.
			if (parameter.isLocalParameter() || identifier == null || identifier.isEmpty()) {
				continue;
			}
			seenIdentifiers.add(identifier);
		}
		
		int actuallyOverriddenParams = 0;
		final Set<String> overriddenParams = new HashSet<>();
		
		// Check which of the parameters where clearly overridden
		RfHidHolder hidHolder = dataType.getParamValuesHolder();
		if (hidHolder == null) {
			return totalNamedParamTypes;
		}
		// The visitor only receives RfHidOperator objects, as getType declares. Returning true on
		// every path lets the walk cover all parameter value assignments in the holder.
		hidHolder.visitHidObject(null, new IHidVisitor() {
			
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}
			
			@Override
			public boolean visit(IHidObject hidObject) {
				RfHidOperator hidOperator = (RfHidOperator)hidObject;
				// Only operators qualified as generic values are treated as parameter assignments.
				// Their left-hand side resolves to the parameter field being set.
				if (!hidOperator.hasOccurrence(HidOperatorQualifier.IS_GENERIC_VALUE)) {
					return true; // search further
				}
				
				IHidObject lhValue = hidOperator.getLHValue();
				if (!(lhValue instanceof RfHid)) {
					return true; // search further
				}
				IRfNamedElement rhValue = ((RfHid)lhValue).getElement();
				if (rhValue == null || !(rhValue instanceof RfField)) {
					return true; // search further
				}
				
				// A parameter whose default is the name of another parameter is not recorded as
				// overridden, which mirrors the filter in countInParameterPorts.
				if (seenIdentifiers.contains(((RfField)rhValue).getInitialValue(false))) {
					return true; // search further
				}
				overriddenParams.add(((RfField)rhValue).getName());
				
				return true;
			}
		});
		
		Map<String, ArgInfo> namedParamAssignments = dataType.getNamedParamAssignments();
		if (namedParamAssignments != null) {
			Collection<ArgInfo> values = namedParamAssignments.values();
			for (ArgInfo value : values) {
				// An assignment with no data type, or with an empty type string, is not counted
				// even when it names a recorded parameter.
				if (value.getDataType() == null || value.getDataType().getType() == null ||
						value.getDataType().getType().isEmpty()) {
					continue;
				}
				String paramName = value.getName();
				if (overriddenParams.contains(paramName)) {
					actuallyOverriddenParams++;
				}
			}
		}
		
		return actuallyOverriddenParams;
	}
	
	// Resolves the used type in the context of the given element and tests the resolved element's
	// full name against skipTypes. An unresolvable type, or a null skipTypes, means the type is
	// not skipped.
	private boolean isSkippedType(DataType dataType, RfNamedElement user) {
		if (dataType == null) {
			return false;
		}
		RfNamedElement de = LintUtils.resolveAssociatedElement(new RfAssociatedTypeWrapper(dataType,user));
		if (de == null) {
			return false;
		}
		String typeFullName = de.getFullName();
		if (skipTypes != null && skipTypes.contains(typeFullName)) {
			return true;
		}

		return false;
	}
}
