/*
 * Flags uses of UVM library API in a Verilog project by comparing each referenced library macro,
 * typedef, class, method and field against a list read from a bundled resource. runCheck first
 * fills the name-keyed maps through loadApiDetails, then walks every hid with LocalHidVisitor for
 * macros, methods, fields and class references, and finally walks named elements with
 * NamedElementVisitor for class specializations, typedef uses and field declarations. Both
 * visitors classify an entry by the same flag order and report it only when its kind is listed in
 * problematicApiTypes. A name missing from the list counts as removed. unregisterCache empties the
 * maps that loadApiDetails fills.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Report for R.1000 rule.
 */

@CheckVersion("21.1.19")
@CheckID("R.1000")
@CheckName("R.1000")
@CheckLabel(labels = {RuleLabel.UVM_IEEE,RuleLabel.VERIFICATION})
@CheckTitle("UVM IEEE 1800.2-2020 Standard Compliance")
@CheckDescription(
		"This rule flags the UVM API used in the project according to the following possible types of API: removed, deprecated, non-standard, deviation, implementation, contribution.\n" +
		"Removed API is no longer available in the UVM IEEE 1800.2-2020 standard and library implementation.\n" + 
		"Deprecated API is marked as deprecated in the UVM IEEE 1800.2-2020 standard and library implementation and can only be used if the deprecated flag(UVM_ENABLE_DEPRECATED_API) is defined.\n" + 
		"The API that is available in the UVM IEEE 1800.2-2020 library implementation, but not in the standard is considered non-standard.\n" +
		"Deviation API is available in the UVM IEEE 1800.2-2020 library implementation but deviates from the UVM IEEE 1800.2-2020 standard and it is specified in the library documentation.\n" +
		"Contribution API is available in the UVM IEEE 1800.2-2020 library implementation but are only considered for contribution to the UVM IEEE 1800.2-2020 standard.\n" +
		"Implementation API is available in the UVM IEEE 1800.2-2020 library implementation but it is not considered for contribution to the UVM IEEE 1800.2-2020 standard."
		)
public class Check_R_1000 extends OVMComplianceCheck {

	

	// Element kinds are matched as exact strings: "class" and "typedef" also decide whether
	// runCheck runs the second, named-element pass, and "macro" is read only in checkReparseMacro.
	@CheckParameter(
			name="elementKinds",
			type=CheckParameterType.CSL_STRING,
			defaultValue="macro, typedef, class, method, field",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of element kinds to check: macro, typedef, class, method, field")
	protected Set<String> elementKinds;
	
	// Each value is compared as an exact string in reportDetails, reportHid and reportMacro, so a
	// misspelled entry silently disables that category.
	@CheckParameter(
			name="problematicAPITypes",
			type=CheckParameterType.CSL_STRING,
			defaultValue="removed, deprecated, non-standard, deviation, contribution, implementation",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of problematic UVM IEEE API types: removed, deprecated, non-standard, deviation, contribution, implementation")
	protected Set<String> problematicApiTypes;
	
	// "macro_parameters" is read by checkReparseMacro, "class_parameters" by checkClass and
	// "arguments" by the method branch of LocalHidVisitor.visit; each only refines an element
	// already found in the API list.
	@CheckParameter(
			name="checkParametersAndArguments",
			type=CheckParameterType.CSL_STRING,
			defaultValue="macro_parameters, class_parameters, arguments",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of UVM IEEE parameters and arguments to be checked: macro_parameters, class_parameters, arguments")
	protected Set<String> checkParametersAndArguments;
	
	// Typedefs, methods and fields are compared against getQualifiedName at qualifierDepth, so
	// entries here must use that same form; skipMacros is compared against the bare macro name.
	@CheckParameter(
			name="skipTypedefs",
			type=CheckParameterType.CSL_STRING,
			defaultValue="",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of full names of UVM typedefs to be skipped.")
	protected Set<String> skipTypedefs;
	
	@CheckParameter(
			name="skipMethods",
			type=CheckParameterType.CSL_STRING,
			defaultValue="",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of full names of UVM methods to be skipped.")
	protected Set<String> skipMethods;
	
	@CheckParameter(
			name="skipFields",
			type=CheckParameterType.CSL_STRING,
			defaultValue="",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of full names of UVM public fields to be skipped.")
	protected Set<String> skipFields;
	
	@CheckParameter(
			name="skipMacros",
			type=CheckParameterType.CSL_STRING,
			defaultValue="",
			required=CheckParameterRequired.OPTIONAL,
			description="Comma separated list of full names of UVM macros to be skipped.")
	protected Set<String> skipMacros;
	
	// Lookup tables keyed by the element name from the second column of the resource. Typedef,
	// class, method and field lookups use getQualifiedName at qualifierDepth, so resource names
	// must match that form. A name missing from its table is what marks an element as removed.
	private Map<String, APIDetails> macroApis = new HashMap<String, APIDetails>();
	private Map<String, APIDetails> typedefApis = new HashMap<String, APIDetails>();
	private Map<String, APIDetails> classApis = new HashMap<String, APIDetails>();
	private Map<String, APIDetails> methodApis = new HashMap<String, APIDetails>();
	private Map<String, APIDetails> fieldApis = new HashMap<String, APIDetails>();
	
	// Keyed by APIDetails, whose equality uses only its name, so a later resource entry with the
	// same name replaces the earlier list.
	private Map<APIDetails, List<APIParameterDetails>> macroParameterDetails = new HashMap<APIDetails, List<APIParameterDetails>>();
	private Map<APIDetails, List<APIParameterDetails>> classParameterDetails = new HashMap<APIDetails, List<APIParameterDetails>>();
	private Map<APIDetails, List<APIParameterDetails>> methodArgumentDetails = new HashMap<APIDetails, List<APIParameterDetails>>();
	
	
	// Passed as the qualifier argument to every getQualifiedName lookup; buildMessage uses
	// qualifierDepth | 4, which is 7, so messages may show a different name form than the one
	// looked up.
	static int qualifierDepth = 3;
	
	public Check_R_1000(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void runCheck() {
		
		// A failed load leaves partly filled maps, so the check reports a single hit at the "none"
		// path instead of running with an incomplete list.
		if (loadApiDetails() == false) {
			addHit(new ParserPath("none"), 0, "Error during API collecting.", null);
			return;
		}
		
		// The hid pass covers references: macro expansions, method calls with their arguments,
		// field accesses and class references.
		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor());
		
		// The named-element pass only reports classes and typedefs, so it is skipped entirely when
		// neither kind is enabled.
		if (elementKinds.contains("class") || elementKinds.contains("typedef")) {
			project.getRfProject().accept(new NamedElementVisitor());
		}
	}
	
	// Handles declarations rather than references: specialized classes and their type-parameter
	// values, typedef-typed elements and fields whose class comes from the library.
	private final class NamedElementVisitor implements IRfNamedElementVisitor {

		/**
		 * A single element can fall into several branches, for example a field that is also an
		 * RfAssociatedType, and each matching branch reports on its own.
		 */
		@Override
		public boolean visit(RfNamedElement namedElement_) {
			
			checkTimeout();
			
			// A specialized class is passed as both the class and the scope, while a plain class
			// whose parent is specialized is checked through that parent, with the subclass as
			// scope.
			if (namedElement_ instanceof RfSpecializedClass) {
				checkSpecializedClass(namedElement_, (RfSpecializedClass)namedElement_, (RfSpecializedClass)namedElement_);
			} else if (namedElement_ instanceof RfClass) {
				RfClass rfClass = (RfClass)namedElement_;
				RfClass rfParent = rfClass.getParent();
				if (rfParent instanceof RfSpecializedClass) {
					checkSpecializedClass(namedElement_, (RfSpecializedClass)rfParent, rfClass);
				} else {
					checkClass(namedElement_, rfParent, rfClass);
				}
			}
			// Only typedef-typed elements are checked here; the typedef is qualified from the
			// element's enclosing scope.
			if (namedElement_ instanceof RfAssociatedType) {
				IRfNamedElement associatedType = ((RfAssociatedType)namedElement_).getAssociatedType();
				if (associatedType instanceof RfTypeAlias) {
					checkTypedef(namedElement_, (RfTypeAlias)associatedType, namedElement_.getEnclosingScope());
				}
			}
			// Fields are checked through the class returned by LintUtils.getClassOfField; when
			// none is found, visiting continues without a report.
			if (namedElement_ instanceof RfField) {
				RfClass rfClass = LintUtils.getClassOfField((RfField)namedElement_);
				if (rfClass == null)
					return true;
				if (rfClass instanceof RfSpecializedClass) {
					checkSpecializedClass(namedElement_, (RfSpecializedClass)rfClass, namedElement_.getEnclosingScope());
				} else {
					checkClass(namedElement_, rfClass, namedElement_.getEnclosingScope());
				}
			}
				
			return true;
		}

		/**
		 * Proceeds only when the specialized class comes from a library file, as decided by
		 * isExcludedElement. Each parameter value that is itself a specialized class is checked
		 * first, recursively, with all hits attached to the original element. For example,
		 * A#(B#(int)) checks B#(int) and then A#(B#(int)).
		 */
		public void checkSpecializedClass(RfNamedElement namedElement_, RfSpecializedClass specializedClass_, IRfNamedElement rfScopeElement_) {
			if (!isExcludedElement(specializedClass_))
				return;
			if (!elementKinds.contains("class"))
				return;
			// A specialization without elaborated parameter values is not reported at all, not
			// even through checkClass.
			Map<String, IELParamValue> paramValues = specializedClass_.getLocalElabConstantValues();
			if (paramValues == null)
				return;
			for (Map.Entry<String, IELParamValue> entry : paramValues.entrySet()) {
				IRfNamedElement namedElement = entry.getValue().getNamedElement();
				if (namedElement instanceof RfSpecializedClass) {
					checkSpecializedClass(namedElement_, (RfSpecializedClass)namedElement, rfScopeElement_);
				}
			}
			checkClass(namedElement_, specializedClass_, rfScopeElement_);
		}
		/**
		 * Reports the library class by its status. When the class is listed and class parameters
		 * are enabled, its parameter values are compared with the declared ones. Only type
		 * parameters (ParamValueType) count as actual values, and they are matched to declared
		 * parameters by name.
		 */
		public void checkClass(RfNamedElement namedElement_, RfClass rfClass_, IRfNamedElement rfScopeElement_) {
			if (!isExcludedElement(rfClass_))
				return;
			if (!elementKinds.contains("class"))
				return;
			
			// The same qualified-name form is used for the lookup here and for the method, field
			// and typedef lookups.
			APIDetails classDetails = classApis.get(rfClass_.getQualifiedName(rfScopeElement_, null, qualifierDepth));
			
			// Reporting happens before the null test so that an unlisted class is still flagged as
			// removed; only after that does the missing entry end the check.
			reportDetails(2, classDetails, namedElement_, rfClass_, rfClass_);
			if (classDetails == null)
				return;
			
			if (!checkParametersAndArguments.contains("class_parameters"))
				return;
			List<APIParameterDetails> parameters = classParameterDetails.get(classDetails);
			Map<String, IELParamValue> localParameters = null;
			if (rfClass_ instanceof RfSpecializedClass) {
				localParameters = ((RfSpecializedClass)rfClass_).getLocalElabConstantValues();
			}
			// Nothing to compare when the class has no elaborated values and the list declares no
			// parameters.
			if (localParameters == null && (parameters == null || parameters.isEmpty()))
				return;
			
			// No actual values: every declared parameter not marked optional is reported as
			// required.
			if (localParameters == null || localParameters.isEmpty()) {
				if (parameters != null) {
					for (APIParameterDetails parameterDetails : parameters) {
						if (!parameterDetails.isOptional()) {
							addHit(namedElement_, "Class '" + ((RfNamedElement)rfClass_).getName() +
									"' requires parameter '" + parameterDetails.getType() + "' " + parameterDetails.getName() + "!");
						}
					}
				}
				return;
			}
			
			// Declared with no parameters: every actual type parameter is reported as removed.
			if (parameters == null || parameters.isEmpty()) {
				if (localParameters != null) {
					for (Map.Entry<String, IELParamValue> localParameter : localParameters.entrySet()) {
						if (localParameter.getValue() instanceof ELParamValues.ParamValueType) {
							addHit(namedElement_, "Class '" + ((RfNamedElement)rfClass_).getName() +
									"' parameter " + localParameter.getKey() + " is now removed!");
						}
					}
				}
				return;
			}
			
			// Pairs declared parameters with actual type parameters by name. For example, declared
			// T (required) and U (optional) with actual type values T and X: T is identified, X is
			// reported as removed, and U is left but optional, so it is not reported.
			List<APIParameterDetails> identifiedParameters = new ArrayList<APIParameterDetails>();
			Map<String, IELParamValue> paramTypes = new HashMap<String, IELParamValue>();
			for (APIParameterDetails parameterDetails : parameters) {
				for (Map.Entry<String, IELParamValue> localParameter : localParameters.entrySet()) {
					if ((localParameter.getValue() instanceof ELParamValues.ParamValueType) &&
							localParameter.getKey().equals(parameterDetails.getName())) {
						identifiedParameters.add(parameterDetails);
						paramTypes.put(localParameter.getKey(), localParameter.getValue());
						break;
					}
				}
			}
			
			// Uses APIParameterDetails.equals, which compares scope and name, to find the declared
			// parameters that matched no actual value.
			List<APIParameterDetails> parametersLeft = new ArrayList<APIParameterDetails>();
			for (APIParameterDetails parameterDetails : parameters) {
				if (!identifiedParameters.contains(parameterDetails))
					parametersLeft.add(parameterDetails);
			}

			// Actual type parameters whose names matched no declared parameter; these become "now
			// removed" hits.
			Map<String, IELParamValue> identifiedTypeParameters = new HashMap<String, IELParamValue>();
			for (Map.Entry<String, IELParamValue> localParameter : localParameters.entrySet()) {
				if ((localParameter.getValue() instanceof ELParamValues.ParamValueType) &&
						(paramTypes.get(localParameter.getKey())) == null) {
					identifiedTypeParameters.put(localParameter.getKey(), localParameter.getValue());
				}
			}
			
			for (Map.Entry<String, IELParamValue> entry : identifiedTypeParameters.entrySet()) {
				String paramName = entry.getKey();
				addHit(namedElement_, "Class '" + ((RfNamedElement)rfClass_).getName() +
						"' parameter " + paramName + " is now removed!");
			}
			
			for (APIParameterDetails parameterDetails : parametersLeft) {
				if (!parameterDetails.isOptional()) {
					addHit(namedElement_, "Class '" + ((RfNamedElement)rfClass_).getName() +
							"' requires parameter '" + parameterDetails.getType() + "' " + parameterDetails.getName() + "!");
				}
			}
		}

		/**
		 * Reports a library typedef by its status. The "type_id" name and the names in
		 * skipTypedefs are ignored before lookup.
		 */
		public void checkTypedef(RfNamedElement namedElement_, RfTypeAlias typeAlias_, IRfNamedElement rfScopeElement_) {
			if (!isExcludedElement(typeAlias_))
				return;
			if (!elementKinds.contains("typedef"))
				return;
			
			if (typeAlias_.getName().equals("type_id"))
				return;
			
			if (skipTypedefs.contains(typeAlias_.getQualifiedName(rfScopeElement_, null, qualifierDepth)))
				return;
				
			APIDetails typedefDetails = typedefApis.get(typeAlias_.getQualifiedName(rfScopeElement_, null, qualifierDepth));
		
			reportDetails(1, typedefDetails, namedElement_, typeAlias_, null);
		}

		/**
		 * Chooses one category per entry: a missing entry is removed, otherwise the first true
		 * flag wins in the order deprecated, contribution, deviation, implementation,
		 * non-standard. When that category is not enabled, nothing is reported even if later flags
		 * are set, and an entry with no flags set is never reported. reportHid uses the same
		 * order.
		 */
		public void reportDetails(int type_, APIDetails details_, RfNamedElement parentElement_, RfNamedElement element_, IRfScopeElement fromScope_) {
			String message;
			
			if (details_ == null) {
				if (problematicApiTypes.contains("removed")) {
					message = buildMessage(type_, element_, "removed", fromScope_, null);
					addHit(parentElement_, message);
				}
			} else if (details_.isDeprecated()) {
				if (problematicApiTypes.contains("deprecated")) {
					message = buildMessage(type_, element_, "deprecated", fromScope_, null);
					addHit(parentElement_, message);
				}
			} else if (details_.isContribution()) {
				if (problematicApiTypes.contains("contribution")) {
					message = buildMessage(type_, element_, "a potential contribution to the UVM library", fromScope_, null);
					addHit(parentElement_, message);
				}
			} else if (details_.isDeviation()) {
				if (problematicApiTypes.contains("deviation")) {
					message = buildMessage(type_, element_, "a deviation from the UVM library", fromScope_, null);
					addHit(parentElement_, message);
				}
			} else if (details_.isImplementation()) {
				if (problematicApiTypes.contains("implementation")) {
					message = buildMessage(type_, element_, "an Accelera implementation to the UVM library", fromScope_, null);
					addHit(parentElement_, message);
				}
			} else if (details_.isNonStandard()) {
				if (problematicApiTypes.contains("non-standard")) {
					message = buildMessage(type_, element_, "non-standard", fromScope_, null);
					addHit(parentElement_, message);
				}
			}
		}
	}
	// Handles references during the hid walk. Macro expansions from library files are reported as
	// macros and stop further checks on that hid. Otherwise the referenced library class, method
	// or field is reported, and method call arguments are compared with the listed ones.
	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {

		/**
		 * visit reads scope and parserPath as last set through setHolder and setParserPath; scope
		 * qualifies lookups, and parserPath locates hits.
		 */
		private IRfScopeElement scope;
		private ParserPath parserPath;

		@Override
		public void setHolder(IHidHolder hidHolder_) {
			
			scope = ((RfHidHolder)hidHolder_).getScope();
		}

		/**
		 * An access is checked through its parent hid, so a call such as obj.m(...) is judged by
		 * the hid that names the function.
		 */
		@Override
		public boolean visit(IHidObject hidObject_) {
			
			RfHid hid_ = null;
			if (hidObject_ instanceof RfHid)
				hid_ = (RfHid)hidObject_;
			
			if (hidObject_ instanceof RfHidAccess) {
				Hid parentHid = ((RfHidAccess)hidObject_).getParentHid();
				if (parentHid instanceof RfHid) {
					hid_ = (RfHid)parentHid;
				}
			}
			// Operator hids are only examined for a macro expansion on the left-hand value or the
			// first right-hand value, and they always return before the element checks below.
			if (hidObject_ instanceof RfHidOperator) {
				RfHidOperator hidOperator = (RfHidOperator)hidObject_;
				
				if (hidOperator.getLHValue() instanceof RfHidImplicit) {
					RfHidImplicit hid = (RfHidImplicit)hidOperator.getLHValue();
					IReparseInfo reparseInfo = hid.getReparseInfo();
					if (reparseInfo instanceof ReparseInfo) {
						ReparseInfo currentReparseInfo = (ReparseInfo)reparseInfo;
						if (currentReparseInfo == reparseInfo) {
							if (checkReparseMacro(currentReparseInfo.getReparseStack()[0], hidOperator.getOccurrence().getLine())) {
								return true;
							}
						}
					}
				}
				
				// The first right-hand value is checked only when the left-hand side was not a
				// library macro expansion.
				ListContainer list = hidOperator.getRHValues();
				if (list != null && !list.isEmpty() &&
						(list.get(0) instanceof RfHidImplicit)) {
					RfHidImplicit hid = (RfHidImplicit)list.get(0);
					IReparseInfo reparseInfo = hid.getReparseInfo();
					if (reparseInfo instanceof ReparseInfo) {
						ReparseInfo currentReparseInfo = (ReparseInfo)reparseInfo;
						if (currentReparseInfo == reparseInfo) {
							if (checkReparseMacro(currentReparseInfo.getReparseStack()[0], hidOperator.getOccurrence().getLine())) {
								return true;
							}
						}
					}
				}
				return true;
			}
			if (hid_ == null)
				return true;
			checkTimeout();
			
			// Only resolved hids whose element is an RfNamedElement go on to the library checks.
			IRfNamedElement element = hid_.getElement();
			if (element == null)
				return true;
			if (!(element instanceof RfNamedElement))
				return true;
			
			RfNamedElement namedElement = null;
			
			// When the hid comes from expanding a macro defined in a library file, the macro is
			// reported and the hid itself is not, so code inside a library macro does not add
			// separate method or field hits.
			IReparseInfo reparseInfo = hid_.getReparseInfo();
			if (reparseInfo != null) {
				if (reparseInfo instanceof ReparseInfo) {
					ReparseInfo ri = (ReparseInfo)reparseInfo;
					ReparseInfo.ReparseElement[] stack = ri.getReparseStack();
					if (stack != null &&
							stack.length != 0) {
						if (checkReparseMacro(stack[0], hid_.getOccurrence().getLine())) {
							return true;
						}
					}
				}
			}
			
			if (element instanceof RfNamedElement)
				namedElement = (RfNamedElement)element;
			// For a project-side element, only a field is followed to its declared type, and that
			// type must come from a library file; the rest of the visit then judges that type
			// instead of the field.
			if (!isExcludedElement(namedElement)) {
				IRfNamedElement expandedType = null;
				if (element instanceof RfField) {
					expandedType = ((RfField)element).getAssociatedTypeNoLastLevelParams();
				}
				if (expandedType == null)
					return true;
				
				if (!isExcludedElement((RfNamedElement)expandedType))
					return true;
				element = expandedType;
			}
			// Each branch checks its own elementKinds entry, so disabling a kind skips both its
			// report and any argument checks.
			if (element instanceof RfClass) {
				if (!elementKinds.contains("class"))
					return true;
				RfClass dynamicClass = (RfClass)element;
				APIDetails classDetails = classApis.get(dynamicClass.getQualifiedName(scope, null, qualifierDepth));
				reportHid(2, classDetails, hid_, element, scope);
				return true;
			} else if (element instanceof RfFunction) {
				if (!elementKinds.contains("method"))
					return true;
				RfFunction function = (RfFunction)element;
				String qualifiedName = function.getQualifiedName(scope, null, qualifierDepth);
				if (skipMethods.contains(qualifiedName))
					return true;
				APIDetails methodDetails = methodApis.get(qualifiedName);
				reportHid(3, methodDetails, hid_, function, scope);
				if (methodDetails == null)
					return true;
				
				if (!checkParametersAndArguments.contains("arguments"))
					return true;
				
				// A listed method without argument data gets an empty list, so its argument types
				// are not compared and no argument is reported missing.
				List<APIParameterDetails> argumentsDetails = methodArgumentDetails.get(methodDetails);
				if (argumentsDetails == null)
					argumentsDetails = new ArrayList<APIParameterDetails>();
				
				// Arguments are compared only when the first access carries call arguments;
				// otherwise the method status alone is reported.
				ListContainer list = hid_.getAccesses();
				if (list != null && !list.isEmpty()) {
					Object accessObj = list.get(0);
					if (!(accessObj instanceof RfHidAccessArgs))
						return true;
					RfHidAccessArgs args = (RfHidAccessArgs)accessObj;
					List<IHidObject> hidAccessList = args.getArgumentValues();
					// index counts every argument, including skipped ones, so positional matching
					// stays aligned with the declared order.
					int index = -1;
					boolean connectNamedArguments = false;
					List<APIParameterDetails> identifiedArguments = new ArrayList<APIParameterDetails>();
					for (IHidObject hidAccess : hidAccessList) {
						index++;
						if (!(hidAccess instanceof RfHidOperator))
							continue;
						RfHidOperator hidOperator = (RfHidOperator)hidAccess;
						if (!(hidOperator.getLHValue() instanceof RfHid))
							continue;
						RfHid argument = (RfHid)hidOperator.getLHValue();
						if (!(argument.getElement() instanceof RfField))
							continue;
						RfField argumentElement = (RfField)argument.getElement();
						// After the first named connection, connectNamedArguments stays true and
						// all later arguments are matched by name rather than by position.
						if (MethodCallUtils.isNamedConnected(hidOperator)) {
							connectNamedArguments = true;
						}
						APIParameterDetails actualArgumentDetails = null;
						if (connectNamedArguments) {
							for (APIParameterDetails currentDetails : argumentsDetails) {
								if (currentDetails.getName().equals(argument.getName())) {
									actualArgumentDetails = currentDetails;
									break;
								}
							}
						} else {
							if (index < argumentsDetails.size()) {
								actualArgumentDetails = argumentsDetails.get(index);
							}
						}
						
						if (actualArgumentDetails == null)
							continue;
						
						// Compares the declared type name with the resolved argument type name,
						// and a type parameter is compared as "type". For example, if an argument
						// typed through a typedef of int is declared as int, there is no hit.
						IRfNamedElement agrumentType = resolveFieldType(argumentElement);
						String namedElementStr = agrumentType.getName();
						if (agrumentType instanceof RfField && ((RfField)agrumentType).isTypeParameter()) {
							namedElementStr = "type";
						}
						if (!actualArgumentDetails.getType().equals(namedElementStr)) {
							if ((agrumentType instanceof RfClass) &&
									!namedElementStr.equals("type")) {
								RfClass detailsClass = project.getRfProject().getClass(actualArgumentDetails.getType(), false);
								// For class types, the call is reported when the declared class is
								// unknown or when it is a child of the actual class.
								if (detailsClass == null || (detailsClass.isChildOfClass((RfClass)agrumentType))) {
									addHits(parserPath, hid_, "Method '" + ((RfNamedElement)function).getName() +
											"' argument '" + argumentElement.getName() +
											"' has now the '" + actualArgumentDetails.getType() + "' type instead of '" +
											namedElementStr + "'!");
								}
							} else {
								addHits(parserPath, hid_, "Method '" + ((RfNamedElement)function).getName() +
										"' argument '" + argumentElement.getName() +
										"' has now the '" + actualArgumentDetails.getType() + "' type instead of '" +
										namedElementStr + "'!");
							}
						}
						identifiedArguments.add(actualArgumentDetails);
					}
					
					// Declared arguments that matched no actual argument are reported when not
					// optional; matching uses APIParameterDetails.equals on scope and name.
					for (APIParameterDetails argumentDetails : argumentsDetails) {
						if (identifiedArguments.contains(argumentDetails)) {
							continue;
						}
						if (argumentDetails.isOptional())
							continue;
						addHits(parserPath, hid_, "Method '" + ((RfNamedElement)function).getName() +
								"' requires argument '" + argumentDetails.getName() + "' of type " +
								argumentDetails.getType() + "!");
					}
				}
			} else if (element instanceof RfField) {
				if (!elementKinds.contains("field"))
					return true;
				RfField field = (RfField)element;
				
				RfField dynamicField = field;
				String qualifiedName = field.getQualifiedName(scope, null, qualifierDepth);
				// skipFields is checked against the scope-qualified name, before a struct member
				// switches the lookup to getFullNameLabel.
				if (skipFields.contains(qualifiedName))
					return true;
				// Check if the field has enum scope and if it's an enum element
				RfNamedElement enclosingScope_ = field.getEnclosingScope();
				// Enum members are never reported, and other struct members are looked up by their
				// full name label.
				if (enclosingScope_ instanceof RfStruct) {
					qualifiedName = field.getFullNameLabel();
					if (((RfStruct)enclosingScope_).isEnum()) {
						return true;
					}
				}
				APIDetails fieldDetails = fieldApis.get(qualifiedName);
				reportHid(4, fieldDetails, hid_, dynamicField, scope);
				return true;
			}

			return true;
		}

		/**
		 * Returns true whenever the macro's file is a library file, even when macros are disabled
		 * or skipped, so the caller drops that hid; false means the hid is checked normally. Only
		 * the outermost reparse element, stack[0], is passed in.
		 */
		private boolean checkReparseMacro(ReparseInfo.ReparseElement reparseStack_, int line_) {
			boolean checked = false;
			
			if (isExcludedFile(LintUtils.getFileName(reparseStack_.getReparseMacroFile().path))) {
				checked = true;
				if (!elementKinds.contains("macro"))
					return true;
				
				if (skipMacros.contains(reparseStack_.getReparseMacroName()))
					return true;
				
				APIDetails macroDetails = macroApis.get(reparseStack_.getReparseMacroName());
				// Reporting comes before the null test so that an unlisted macro is flagged as
				// removed before the parameter checks are skipped.
				reportMacro(macroDetails, line_, reparseStack_.getReparseMacroName());
				if (macroDetails == null)
					return true;
				
				if (!checkParametersAndArguments.contains("macro_parameters"))
					return true;
				List<APIParameterDetails> parameters = macroParameterDetails.get(macroDetails);
				VlogMacroInfo vmi = reparseStack_.getTransientReparseMacroInfo();
				if (vmi == null || vmi.getMacroText() == null)
					return true;
				// Actual macro parameters are compared with the declared ones by count, not by
				// name.
				String[] actualParameters = vmi.getMacroText().getParameters();
				if (parameters == null && actualParameters == null)
					return true;
				if (actualParameters == null || actualParameters.length == 0) {
					if (parameters != null) {
						for (APIParameterDetails parameterDetails : parameters) {
							if (!parameterDetails.isOptional()) {
								addHit(parserPath, line_, "Parameter '" + parameterDetails.getName() +
										"' is missing for macro '" + reparseStack_.getReparseMacroName() + "'!", null);
							}
						}
					}
					return true;
				}
				
				if (parameters == null || parameters.isEmpty()) {
					if (actualParameters != null) {
						for (String actualParameter : actualParameters) {
							addHit(parserPath, line_, "Parameter '" + actualParameter + 
									"' for macro '" + reparseStack_.getReparseMacroName() + "' is now removed!", null);
						}
					}
					return true;
				}
			
				// With equal counts, no parameter-level hit is produced.
				if (parameters.size() == actualParameters.length) {
					return true;
				}
				
				// Extra actual parameters are reported as removed by position. For example, 3
				// declared and 5 actual report the actual parameters at indexes 3 and 4.
				if (parameters.size() < actualParameters.length) {
					for (int index = parameters.size(); index < actualParameters.length; ++index) {
						String actualParamName = actualParameters[index];
						addHit(parserPath, line_, "Parameter '" + actualParamName + 
								"' for macro '" + reparseStack_.getReparseMacroName() + "' is now removed!", null);
					}
					return true;
				}
				
				// Missing trailing parameters are reported only when required. For example, 4
				// declared and 2 actual check the declared parameters at indexes 2 and 3.
				for (int index = actualParameters.length; index < parameters.size(); ++index) {
					APIParameterDetails parameterDetails = parameters.get(index);
					if (!parameterDetails.isOptional()) {
						addHit(parserPath, line_, "Parameter '" + parameterDetails.getName() +
								"' is missing for macro '" + reparseStack_.getReparseMacroName() + "'!", null);
					}
				}
			}
			
			return checked;
		}

		/**
		 * Same category selection as reportDetails, but hits go through addHits on the hid and the
		 * current parserPath.
		 */
		private void reportHid(int type_, APIDetails details_, RfHid parentHid_, IRfNamedElement element_, IRfScopeElement fromScope_) {
			String message;
			
			if (details_ == null) {
				if (problematicApiTypes.contains("removed")) {
					message = buildMessage(type_, element_, "removed", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			} else if (details_.isDeprecated()) {
				if (problematicApiTypes.contains("deprecated")) {
					message = buildMessage(type_, element_, "deprecated", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			} else if (details_.isContribution()) {
				if (problematicApiTypes.contains("contribution")) {
					message = buildMessage(type_, element_, "a potential contribution to the UVM library", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			} else if (details_.isDeviation()) {
				if (problematicApiTypes.contains("deviation")) {
					message = buildMessage(type_, element_, "a deviation from the UVM library", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			} else if (details_.isImplementation()) {
				if (problematicApiTypes.contains("implementation")) {
					message = buildMessage(type_, element_, "an Accelera implementation to the UVM library", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			} else if (details_.isNonStandard()) {
				if (problematicApiTypes.contains("non-standard")) {
					message = buildMessage(type_, element_, "non-standard", fromScope_, parentHid_);
					addHits(parserPath, parentHid_, message);
				}
			}
		}

		/**
		 * Macro hits are placed at the expansion line of the hid or operator that triggered the
		 * check, with the same category order as reportDetails.
		 */
		private void reportMacro(APIDetails details_, int line_, String macroName_) {
			if (details_ == null) {
				if (problematicApiTypes.contains("removed")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is removed!", null);
				}
			} else if (details_.isDeprecated()) {
				if (problematicApiTypes.contains("deprecated")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is deprecated!", null);
				}
			} else if (details_.isContribution()) {
				if (problematicApiTypes.contains("contribution")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is a potential contribution to the UVM library!", null);
				}
			} else if (details_.isDeviation()) {
				if (problematicApiTypes.contains("deviation")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is a deviation from the UVM library!", null);
				}
			} else if (details_.isImplementation()) {
				if (problematicApiTypes.contains("implementation")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is an Accelera implementation to the UVM library!", null);
				}
			} else if (details_.isNonStandard()) {
				if (problematicApiTypes.contains("non-standard")) {
					addHit(parserPath, line_, "Macro " + macroName_ + " is non-standard!", null);
				}
			}
		}
		
		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		@Override
		public void setParserPath(ParserPath currentPath_) {
			parserPath = currentPath_;
		}
	}

	// Follows typedefs and enum base types; a struct without enum base type resolves to the last typedef seen
	private IRfNamedElement resolveFieldType(RfField field_) {
		// When the field's declared type is a struct with no enum base type and no typedef was
		// seen, returnObj_ still holds that struct, so the struct itself is returned.
		IRfNamedElement expandedType = field_.getAssociatedTypeNoLastLevelParams();
		IRfNamedElement returnObj_ = expandedType;
		while ((expandedType instanceof RfTypeAlias) ||
				(expandedType instanceof RfStruct)) {
			if (expandedType instanceof RfTypeAlias) {
				returnObj_ = expandedType;
				expandedType = ((RfTypeAlias)expandedType).getAssociatedTypeNoLastLevelParams();
			}
			if (expandedType instanceof RfStruct) {
				RfStruct struct = (RfStruct)expandedType;
				IRfNamedElement baseType = struct.getEnumBaseType();
				// A non-enum struct stops the walk at the typedef that led to it. For example,
				// typedef S_t of struct S resolves to S_t, while typedef E_t of an enum with base
				// int resolves to int.
				if (baseType == null) {
					expandedType = returnObj_;
					break;
				}
				expandedType = baseType;
			}
		}
		return expandedType;
	}

	// Returns true only when the element's file name is a project OVM file. A null element, a
	// missing file or a missing file name gives false, which callers treat as outside the library.
	private boolean isExcludedElement(RfNamedElement element_) {
		boolean isExcluded = false;
		
		if (element_ == null)
			return isExcluded;
		RfFileDef rfFileDef = element_.getFile();
		if (rfFileDef == null)
			return isExcluded;
		String fileName = rfFileDef.getName();
		if (fileName == null)
			return isExcluded;
		
		isExcluded = isExcludedFile(fileName);
		
		return isExcluded;
	}

	// Also applied directly to macro definition paths in checkReparseMacro.
	private boolean isExcludedFile(String fileName_) {
		return project.isOVMFile(fileName_);
	}

	// type_ selects the label: 1 is Typedef, 2 Class, 3 Method and 4 Field, and any other value
	// leaves the label empty. For example, type 3 for a name pkg::c::m gives "Method pkg::c::m()
	// is deprecated!".
	private String buildMessage(int type_, IRfNamedElement element, String message_, IRfScopeElement fromScope_, RfHid hid_) {
		String typeStr = "";
		String entityName = element.getQualifiedName(fromScope_, null, qualifierDepth | 4);
		
		switch (type_) {
		case 1:
			typeStr = "Typedef";
			break;
		case 2:
			typeStr = "Class";
			break;
		case 3:
			entityName += "()";
			typeStr = "Method";
			break;
		case 4:
			typeStr = "Field";
			break;
		}
		
		return typeStr + " " + entityName + " is " + message_ + "!";
	}

	// Each entry line holds eight space-separated tokens: kind (0 macro, 1 typedef, 2 class, 3
	// method, 4 field), name, five 0/1 flags and a parameter count. It is followed by that many
	// lines of six ", "-separated tokens: kind, scope, index, name, type and optional flag. Any
	// exception, including a non-numeric token, makes the whole load return false.
	private boolean loadApiDetails() {
		boolean isOk = true;
		
		URL apiList = OVMUtils.class.getResource("/ro/evvono/vlogdt/linter/ruleset/full_api_1800.2-2020-1.1.properties");
		BufferedReader input = null;
		try {
			input = new BufferedReader(new InputStreamReader(apiList.openStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = input.readLine()) != null) {
				String[] tokens = DVTStringUtil.splitLiteral(" ", line);
				// Lines that do not have exactly eight tokens are skipped, so blank or comment
				// lines are ignored; a kind outside 0 to 4 is parsed but stored in no table.
				if (tokens == null || tokens.length != 8)
					continue;
				checkTimeout();
				int type = Integer.parseInt(tokens[0]);
				String elementStr = tokens[1];
				boolean deprecated = Integer.parseInt(tokens[2]) == 1;
				boolean contribution = Integer.parseInt(tokens[3]) == 1;
				boolean implementation = Integer.parseInt(tokens[4]) == 1;
				boolean deviation = Integer.parseInt(tokens[5]) == 1;
				boolean nonstandard = Integer.parseInt(tokens[6]) == 1;
				int parameterCount = Integer.parseInt(tokens[7]);
				APIDetails details = new APIDetails(elementStr, deprecated, contribution, implementation, deviation, nonstandard, parameterCount);
				
				switch (type) {
				case 0:
					macroApis.put(elementStr, details);
					break;
				case 1:
					typedefApis.put(elementStr, details);
					break;
				case 2:
					classApis.put(elementStr, details);
					break;
				case 3:
					methodApis.put(elementStr, details);
					break;
				case 4:
					fieldApis.put(elementStr, details);
					break;
				}
				
				// Entries with no parameters get no list, which callers treat as having no
				// declared parameters.
				if (parameterCount == 0)
					continue;
				List<APIParameterDetails> parameterDetails = new ArrayList<APIParameterDetails>();
				// Each following line uses up one count, even when it is malformed and skipped, so
				// a bad parameter line cannot make the reader swallow the next entry.
				while (parameterCount != 0 && (line = input.readLine()) != null) {
					--parameterCount;
					tokens = DVTStringUtil.splitLiteral(", ", line);
					if (tokens == null || tokens.length != 6)
						continue;
					type = Integer.parseInt(tokens[0]);
					String scope = tokens[1];
					int index = Integer.parseInt(tokens[2]);
					String name = tokens[3];
					String paramType = tokens[4];
					boolean isOptional = Integer.parseInt(tokens[5]) == 1;
					parameterDetails.add(new APIParameterDetails(scope, index, name, paramType, isOptional));
				}
				
				// type here holds the value last assigned, which after a parameter line is that
				// line's first token; only 0, 2 and 3 store the list.
				switch (type) {
				case 0:
					macroParameterDetails.put(details, parameterDetails);
					break;
				case 2:
					classParameterDetails.put(details, parameterDetails);
					break;
				case 3:
					methodArgumentDetails.put(details, parameterDetails);
					break;
				}
			}
		} catch (Exception e) {
			isOk = false;
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					isOk = false;
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		
		return isOk;
	}
	
	// Identity is the element name only, which lets the parameter maps find a list from the
	// APIDetails returned by a name lookup.
	private static class APIDetails {
		
		public APIDetails(String name_, boolean deprecated_, boolean contribution_, boolean implementation_,
				boolean deviation_, boolean nonStandard_, int parameterCount_) {
			name = name_;
			deprecated = deprecated_;
			contribution = contribution_;
			implementation = implementation_;
			deviation = deviation_;
			nonStandard = nonStandard_;
			parameterCount = parameterCount_;
		}
		
		public String getName() {
			return name;
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		public boolean isContribution() {
			return contribution;
		}

		public boolean isImplementation() {
			return implementation;
		}

		public boolean isDeviation() {
			return deviation;
		}

		public boolean isNonStandard() {
			return nonStandard;
		}

		public int getParameterCount() {
			return parameterCount;
		}

		private String name;
		private boolean deprecated;
		private boolean contribution;
		private boolean implementation;
		private boolean deviation;
		private boolean nonStandard;
		private int parameterCount;
		
		@Override
		public int hashCode() {
			return name.hashCode();
		}
		
		@Override
		public boolean equals(Object obj_) {
			if (!(obj_ instanceof APIDetails))
				return false;
			
			return name.equals(((APIDetails)obj_).getName());
		}
	}
	
	// Equality and hash use scope plus name, so list contains checks in checkClass and the
	// argument check treat parameters with the same name in the same scope as one.
	private static class APIParameterDetails {
		
		public APIParameterDetails(String scope_, int index_, String name_, String type_, boolean isOptional_) {
			scope = scope_;
			index = index_;
			name = name_;
			type = type_;
			optional = isOptional_;
		}
		
		public String getScope() {
			return scope;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public boolean isOptional() {
			return optional;
		}

		private String scope;
		private int index;
		private String name;
		private String type;
		boolean optional;

		@Override
		public int hashCode() {
			return (scope + " " + name).hashCode();
		}
		
		@Override
		public boolean equals(Object obj_) {
			if (!(obj_ instanceof APIParameterDetails))
				return false;
			
			return (scope + " " + name).equals((((APIParameterDetails)obj_).getScope() +
					" " + ((APIParameterDetails)obj_).getName()));
		}
	}

	// Clears all lookup and parameter maps so the list is reloaded from the resource on the next
	// runCheck.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		
		macroApis.clear();
		typedefApis.clear();
		classApis.clear();
		methodApis.clear();
		fieldApis.clear();
		macroParameterDetails.clear();
		classParameterDetails.clear();
		methodArgumentDetails.clear();
	}
}
