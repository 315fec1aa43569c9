package ro.evvono.vlogdt.linter.svtb;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Pass parameters by name.
 */
@CheckVersion("19.1.48")
@CheckID("SVTB.6.11")
@CheckName("SVTB.6.11")
@CheckLabel(labels = { RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.PARAMETER, RuleLabel.BIND })
@CheckTitle("Bind parameters by name when using parameterized types")
@CheckDescription("The parameters should be passed by name when their number is greater than 'checkIffNofParametersGreaterThan'."
		)
@CheckReapplyDisable
public class Check_SVTB_6_11 extends OVMComplianceCheck {
	public Check_SVTB_6_11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Strict bound: with the default of 3, a type with 4 positional parameters is reported and one
	// with 3 is not. Unboxed in the comparison, so it must not be null.
	@CheckParameter(name = "checkIffNofParametersGreaterThan", type = CheckParameterType.INTEGER, 
			defaultValue = "3", description = "Check only parameterized types with more than nof parameters.", 
			required = CheckParameterRequired.OPTIONAL)
	Integer checkIffNofParametersGreaterThan;

	@Override
	public void runCheck() {
		
		
		project.getRfProject().accept(null, new IRfNamedElementVisitor() {
			
			@Override
			public boolean visit(RfNamedElement element) {
				if (element == null)
					return true;

				// Predefined elements, libraries and implicit result variables have no user
				// declaration to report on.
				if (element.isPredefined()) return true;
				if (element instanceof RfLibrary) return true;
				if (element instanceof RfResultImplicitVariable) return true;

				// Called once for each element that remains after the early filters, so long runs
				// can be stopped between elements.
				checkTimeout();

				if (element instanceof RfField || element instanceof RfTypeAlias) {
					// Both casts rely on RfField and RfTypeAlias being RfAssociatedType.
					// getDeclaration is called before any null check here, so these elements are
					// expected to have a declaration.
					checkFieldType((RfAssociatedType) element, element.getDeclaration().getReparseInfo());
				} 
				
				if (element instanceof RfClass) {
					checkClassExtension((RfClass) element, element.getDeclaration().getReparseInfo());
				}
				
				return true;
			}

			private void checkClassExtension(RfClass rc, ReparseInfo reparseInfo) {
				// Classes with no parent are skipped before their extended type is looked at.
				if (rc.getParent() == null) return;
				checkDeclaredType(rc, rc.getExtendedType(), reparseInfo);
			}

			private void checkFieldType(RfAssociatedType rat, ReparseInfo reparseInfo) {
				checkDeclaredType(rat, rat.getDataType(), reparseInfo);
			}

			private void checkDeclaredType(RfNamedElement element, DataType declaredType, ReparseInfo reparseInfo) {
				if (declaredType == null) return;
				RfDefElement declaration = element.getDeclaration();
				if (declaration == null) return;
				ParserPath path = declaration.getParserPath();
				if (path == null) return;
				checkParameterizedType(path, declaredType, reparseInfo);
			}

			
			private void checkParameterizedType(ParserPath path, DataType dt, ReparseInfo reparseInfo) {
				if (dt == null) return;
				
				List<DataType> orderedParamAssignments = dt.getOrderedParamAssignments();
				if (orderedParamAssignments != null) {
					// Only positional assignments are counted; named ones never cause a report at
					// any level.
					if (orderedParamAssignments.size() > checkIffNofParametersGreaterThan) {

						// UVM registry types expanded from uvm_object_defines.svh are not reported
						boolean isUvmRegistration = REGISTRY_TYPES.contains(dt.getType());
						String macroFileName = null;
						if (isUvmRegistration && reparseInfo != null) {
							// Assumes that a non-null reparseInfo always has a last reparse
							// element with a macro file.
							macroFileName = LintUtils.getFileName(reparseInfo.getLastReparseElement().getReparseMacroFile().path);
						}

						// if it's not an uvm registration case or if in a different macro file
						if (!isUvmRegistration || reparseInfo == null || !"uvm_object_defines.svh".equals(macroFileName)) {
							// Reported at the type's own line within the path of the enclosing
							// declaration.
							addHit(path, dt.getLine(),
								describeParameterizedType(dt), null);
						}	
					}

					// Positional parameters are checked recursively whether or not this level was
					// reported, so nested parameterized types can give separate hits.
					for (DataType p : orderedParamAssignments) {
						checkParameterizedType(path, p, reparseInfo);
					}
				}
				
				Map<String, ArgInfo> namedParamAssignments = dt.getNamedParamAssignments();
				if (namedParamAssignments != null) {
					// Named arguments are not reported themselves, but their types are still
					// searched for nested positional lists.
					for (Map.Entry<String, ArgInfo> entry : namedParamAssignments.entrySet()) {
						checkParameterizedType(path, entry.getValue().getDataType(), reparseInfo);
					}
				}
			}

			/**
			 * UVM registry types that are not reported when expanded from uvm_object_defines.svh
			 */
			private static final Set<String> REGISTRY_TYPES = Sets.newHashSet("uvm_component_registry",
					"uvm_object_registry", "uvm_abstract_component_registry", "uvm_abstract_object_registry");


			private String describeParameterizedType(DataType dt) {
				String type = dt.getType();
				// A fixed message is used when the type name is null or empty.
				if (type == null || type.isEmpty()) return "Data type should have parameters bound by name!";
				return new StringBuilder("'").append(type).append("' should have parameters bound by name!").toString();
			}
		});
		
	}

}
