/*
 * Implements a check that every non-library class declares its elements in a configured order,
 * kind by kind. runCheck parses and validates the order parameter and picks the phase tables for
 * the library kind. For each class it calls one collect method per configured kind, and each
 * appends to a shared insertion-ordered set and tags new elements with their kind in elementKinds.
 * Most kinds add only their earliest and latest element by line, while phases add every phase
 * method in table order. findOrderViolation then checks adjacent pairs, and describeElement labels
 * the two offending elements in the message.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.linter.guidelines.AbstractDeclarationOrderCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Always declare class properties and methods in a specific order.
 */
@CheckVersion("3.1") 
@CheckID("SVTB.7.1.1")
@CheckName("SVTB.7.1.1")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Class declaration order")
@CheckDescription("Always declare class elements in a specific order. This keeps the class interface readable and consistent.\n\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_7_1_1 extends AbstractDeclarationOrderCheck {

	// Kind names accepted in the elementsDeclarationOrder parameter; each collected element is
	// tagged with one of these in elementKinds.
	private static final String variableKind = "variable";
	private static final String registeredVariableKind = "registered_variable";
	private static final String unregisteredVariableKind = "unregistered_variable";
	private static final String constraintKind = "constraint";
	private static final String constructorKind = "constructor";
	private static final String uvmPhaseKind = "uvm_phase";
	private static final String ovmPhaseKind = "ovm_phase";
	private static final String methodKind = "method";
	private static final String coverageKind = "coverage";
	private static final String factoryRegistrationMacroKind = "factory_registration_macro";
	private static final String tlmPortKind = "tlm_port";
	private static final String tlmExportKind = "tlm_export";
	private static final String virtualInterfaceKind = "virtual_interface";

	// Phase method names and their rank in the phase sequence, taken from the OVM table for
	// library kind 1 and the UVM table for kind 2; runCheck sets them only when a phase kind is
	// configured.
	private Set<String> phaseNames;
	private Map<String, Integer> phaseOrder;
	// Component base class that a class must derive from for its phase-named methods to count as
	// phases; runCheck stops before checking any class when it is null.
	private RfClass phaseBaseClass;
	// Configured kind of each element collected for the class being checked.
	private final Map<Object, String> elementKinds = new HashMap<Object, String>();

	// Insertion-ordered, so the kind list shown in the invalid-kind error follows the order of the
	// adds below.
	private static final HashSet<String> validElementTypes = new LinkedHashSet<String>();
	static {
		validElementTypes.add(variableKind);
		validElementTypes.add(registeredVariableKind);
		validElementTypes.add(unregisteredVariableKind);
		validElementTypes.add(constraintKind);
		validElementTypes.add(constructorKind);
		validElementTypes.add(uvmPhaseKind);
		validElementTypes.add(ovmPhaseKind);
		validElementTypes.add(methodKind);
		validElementTypes.add(coverageKind);
		validElementTypes.add(factoryRegistrationMacroKind);
		validElementTypes.add(tlmPortKind);
		validElementTypes.add(tlmExportKind);
		validElementTypes.add(virtualInterfaceKind);
	}

	public Check_SVTB_7_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Names of factory registration macros (ovm_*_utils, uvm_*_utils).
	 */
	final String[] ovmSequenceMacros = { "`ovm_sequence_utils", "`ovm_sequence_utils_begin", "`ovm_component_utils",
			"`ovm_component_param_utils", "`ovm_component_utils_begin", "`ovm_component_param_utils_begin",
			"`ovm_object_utils", "`ovm_object_param_utils", "`ovm_object_utils_begin", "`ovm_object_param_utils_begin",
			"`ovm_sequencer_utils", "`ovm_sequencer_param_utils", "`ovm_sequencer_utils_begin",
			"`ovm_sequencer_param_utils_begin" };
	// Only one of the two utils macro lists is used, chosen into utilsMacros by ovmMode.
	final String[] uvmSequenceMacros = { "`uvm_sequence_utils", "`uvm_sequence_utils_begin", "`uvm_component_utils",
			"`uvm_component_param_utils", "`uvm_component_utils_begin", "`uvm_component_param_utils_begin",
			"`uvm_object_utils", "`uvm_object_param_utils", "`uvm_object_utils_begin", "`uvm_object_param_utils_begin",
			"`uvm_sequencer_utils", "`uvm_sequencer_param_utils", "`uvm_sequencer_utils_begin",
			"`uvm_sequencer_param_utils_begin" };
	// Field initializers run after the superclass constructor, so project is already set here;
	// library kind 1 selects the ovm_ prefix and any other value the uvm_ prefix.
	private final Pattern portPattern = Pattern.compile((project.getLibraryKind() == 1) ? "^ovm_.*_port$" : "^uvm_.*_port$");
	private final Pattern exportPattern = Pattern
			.compile((project.getLibraryKind() == 1) ? "^ovm_.*_export$" : "^uvm_.*_export$");
	final boolean ovmMode = project.getLibraryKind() == 1;
	final Set<String> utilsMacros = (ovmMode) ? new HashSet<String>(Arrays.asList(ovmSequenceMacros))
			: new HashSet<String>(Arrays.asList(uvmSequenceMacros));
	// Field macro names used by collectRegisteredVariableNames to find variables registered inside
	// a class.
	final Set<String> registrationMacros = (ovmMode) ? new HashSet<String>(Arrays.asList(XVMMacros.OVM_FIELD_MACRO_NAMES))
			: new HashSet<String>(Arrays.asList(XVMMacros.UVM_FIELD_MACRO_NAMES));
	// These macros take the enum type first and the field name second, so
	// collectRegisteredVariableNames reads their second argument.
	final Set<String> enumFieldMacros = (ovmMode)
			? new HashSet<String>(Arrays.asList("`ovm_field_enum", "`ovm_field_queue_enum", "`ovm_field_array_enum",
					"`ovm_field_sarray_enum", "`ovm_field_aa_int_enumkey"))
			: new HashSet<String>(Arrays.asList("`uvm_field_enum", "`uvm_field_queue_enum", "`uvm_field_array_enum",
					"`uvm_field_sarray_enum", "`uvm_field_aa_int_enumkey"));

	// Besides being split in runCheck, the raw text is searched by substring in collectVariables,
	// collectFunctions and describeElement to tell whether tlm, virtual interface or phase kinds
	// are configured.
	@CheckParameter(name = "elementsDeclarationOrder", type = CheckParameterType.STRING, defaultValue = "variable,constraint,constructor,method,coverage", description = "Specifies which elements are checked "
			+ "and the declaration order. Comma separated list of variable, registered_variable, unregistered_variable"
			+ ", constraint, constructor, xvm_phase, method, coverage, factory_registration_macro, tlm_port, tlm_export"
			+ ", virtual_interface.", 
			required = CheckParameterRequired.OPTIONAL)
	private String elementsDeclarationOrder;

	// Elements whose reparse macro name is in this set are left out by each collector except
	// collectFactoryMacros.
	@CheckParameter(name = "skipMacros", type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma separated list of names of macros "
			+ "to be skipped.", 
			required = CheckParameterRequired.OPTIONAL)
	private Set<String> skipMacros;

	/**
	 * Main method for Check_SVTB_7_1_1 class.
	 */
	@Override
	public void runCheck() {
		// Holds the configured kinds in the given order, which is both the order the collectors
		// run and the expected declaration order.
		Set<String> elementsOrder = new LinkedHashSet<String>();
		if (!elementsDeclarationOrder.isEmpty()) {
			// Entries are trimmed, so "variable, method" and "variable,method" give the same
			// order; the first invalid or repeated kind stops the whole check with a config error.
			String[] typesArr = elementsDeclarationOrder.split(",");
			for (String type : typesArr) {
				type = type.trim();
				if (!validElementTypes.contains(type)) {
					addConfigError("'" + type + "' is not a valid element type, use the following instead: "
							+ getValidElementTypesList() + "!", false);
					return;
				} else if (elementsOrder.contains(type)) {
					addConfigError("Duplicate element type '" + type + "'!", false);
					return;
				}
				elementsOrder.add(type);
			}
			// variable already covers both registered and unregistered fields, so mixing it with
			// either would place the same fields in two groups.
			if (elementsOrder.contains(variableKind) && (elementsOrder.contains(registeredVariableKind)
					|| elementsOrder.contains(unregisteredVariableKind))) {
				addConfigError("'" + variableKind + "' cannot be used together with '" + registeredVariableKind
						+ "' / '" + unregisteredVariableKind + "'!", false);
				return;
			}
			// Either phase kind turns on phase handling, and both use the same component class and
			// the phase table chosen by library kind.
			if (elementsOrder.contains(uvmPhaseKind) || elementsOrder.contains(ovmPhaseKind)) {
				phaseBaseClass = project.componentClass;
				if (phaseBaseClass == null) {
					// Phase functions cannot be reported, check is skipped.
					return;
				}
				if (project.getLibraryKind() == 1) {
					phaseNames = LintUtilsConstants.OVM_COMPONENT_PHASES_NAMES_ORDERED.keySet();
					phaseOrder = LintUtilsConstants.OVM_COMPONENT_PHASES_NAMES_ORDERED;
				} else if (project.getLibraryKind() == 2) {
					phaseNames = LintUtilsConstants.UVM_COMPONENT_PHASES_NAMES_ORDERED.keySet();
					phaseOrder = LintUtilsConstants.UVM_COMPONENT_PHASES_NAMES_ORDERED;
				}
			}
		} else {
			// An empty parameter gives the same order as the parameter's default value, and no
			// phase tables are set.
			elementsOrder.add(variableKind);
			elementsOrder.add(constraintKind);
			elementsOrder.add(constructorKind);
			elementsOrder.add(methodKind);
			elementsOrder.add(coverageKind);
		}

		List<RfNamedElement> workList = project.getAllNonXVMClasses();
		for (RfNamedElement clazz : workList) {
			checkTimeout();
			RfFileDef file = clazz.getFile();
			// Classes in a waived file are skipped entirely; a class with no file is still
			// checked.
			if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
				continue;
			}
			// using linked hash set for preserving order of elements added
			LinkedHashSet<Object> declaredElements = new LinkedHashSet<Object>();
			// elementKinds is read by findOrderViolation and must hold only this class's elements,
			// so it is cleared before collecting.
			elementKinds.clear();

			Iterator<String> elementsOrderIterator = elementsOrder.iterator();
			// Stays null unless a registered or unregistered kind is configured; collectVariables
			// and describeElement treat null as no field being registered.
			Set<String> registeredVariableNames = null;
			if (elementsOrder.contains(registeredVariableKind) || elementsOrder.contains(unregisteredVariableKind)) {
				registeredVariableNames = collectRegisteredVariableNames((RfClass) clazz);
			}
			// Each pass appends the next kind's elements after all earlier kinds, so the set ends
			// up in expected declaration order.
			while (elementsOrderIterator.hasNext()) {
				String elementType = elementsOrderIterator.next();

				if (variableKind.equals(elementType)) {
					// get fields
					collectVariables((RfClass) clazz, declaredElements, registeredVariableNames, true, true);
				} else if (registeredVariableKind.equals(elementType)) {
					// The registered-only and unregistered-only passes split the same local fields
					// using registeredVariableNames.
					collectVariables((RfClass) clazz, declaredElements, registeredVariableNames, true, false);
				} else if (unregisteredVariableKind.equals(elementType)) {
					collectVariables((RfClass) clazz, declaredElements, registeredVariableNames, false, true);
				} else if (constraintKind.equals(elementType)) {
					collectConstraints((RfClass) clazz, declaredElements);
				} else if (factoryRegistrationMacroKind.equals(elementType)) {
					collectFactoryMacros((RfClass) clazz, declaredElements);
				} else if (constructorKind.equals(elementType)) {
					// get functions
					collectConstructors((RfClass) clazz, declaredElements);
				} else if (uvmPhaseKind.equals(elementType) || ovmPhaseKind.equals(elementType)) {
					// Both phase kinds collect the same phase methods.
					collectFunctions((RfClass) clazz, declaredElements, true);
				} else if (methodKind.equals(elementType)) {
					collectFunctions((RfClass) clazz, declaredElements, false);
				} else if (coverageKind.equals(elementType)) {
					collectCovergroups((RfClass) clazz, declaredElements);
				} else if (tlmPortKind.equals(elementType)) {
					collectTlmPorts((RfClass) clazz, declaredElements);
				} else if (tlmExportKind.equals(elementType)) {
					collectTlmExports((RfClass) clazz, declaredElements);
				} else if (virtualInterfaceKind.equals(elementType)) {
					collectVirtualInterfaces((RfClass) clazz, declaredElements);
				}
				// The elements new to the set are the ones without a kind yet; an element collected
				// again keeps its earlier kind, as it keeps its place in the set.
				for (Object element : declaredElements) {
					elementKinds.putIfAbsent(element, elementType);
				}
			}
			// A class with nothing collected gives no hit, and at most one hit is reported per
			// class, for the first out-of-order pair.
			if (!declaredElements.isEmpty()) {
				HitElement hit = findOrderViolation(declaredElements);
				if (hit != null) {
					Object firstElement = hit.getFirst();
					Object secondElement = hit.getSecond();
					String firstElementType = describeElement(firstElement, registeredVariableNames, elementsOrder);
					String secondElementType = describeElement(secondElement, registeredVariableNames, elementsOrder);
					String refFilePath = LintUtils.normalizePath(getElementPath(secondElement).path);
					// Factory macro references are not named elements, so the class name comes
					// from whichever of the two is named and stays empty if neither is.
					String clsName = "";
					if (firstElement instanceof RfNamedElement) {
						clsName = ((RfNamedElement) ((RfNamedElement) firstElement).getEnclosingScope(RfClass.class)).getFullName();
					} else if (secondElement instanceof RfNamedElement) {
						clsName = ((RfNamedElement) ((RfNamedElement) secondElement).getEnclosingScope(RfClass.class)).getFullName();
					}
					String msg = "Class '" + clsName + "' declaration order has "
							+ firstElementType + " '" + getElementName(firstElement) + "' declared before "
							+ secondElementType + " '" + getElementName(secondElement) + "' "
							+ createLink(("defined at line ") + getElementLine(secondElement) + (" in file '") + refFilePath + "'",
									getElementPath(secondElement).path, getElementLine(secondElement))
							+ "!";
					// The hit is placed on the out-of-order element, with a link to the element it
					// was expected to follow.
					reportHit(getElementPath(firstElement), getElementLine(firstElement), msg, getElementReparseInfo(firstElement));
				}
			}

		}
	}

	// Joins the valid kinds with ", " and deletes the trailing separator, giving a list that
	// starts "variable, registered_variable, unregistered_variable" and ends "virtual_interface".
	private String getValidElementTypesList() {
		StringBuilder buff = new StringBuilder("");
		for (String elementType : validElementTypes) {
			buff.append(elementType + ", ");
		}
		buff.delete(buff.length() - 2, buff.length());
		return buff.toString();
	}

	/**
	 * Adds local fields to the elements list.
	 * 
	 * @param clazz                        the class whose fields are collected
	 * @param items                        the object for storing the elements
	 * @param registeredVariableNames      names of the variables registered with field macros
	 * @param collectRegisteredVariables   whether registered variables are collected
	 * @param collectUnregisteredVariables whether unregistered variables are collected
	 */
	private void collectVariables(RfClass clazz, LinkedHashSet<Object> items, Set<String> registeredVariableNames,
			boolean collectRegisteredVariables, boolean collectUnregisteredVariables) {
		List<RfField> fields = clazz.getLocalFields();
		if (fields == null || fields.isEmpty()) {
			return;
		}

		// Sorting by line makes the first and last kept fields the earliest and latest
		// declarations.
		Collections.sort(fields, LINE_COMPARATOR);
		List<RfField> skippedFields = new LinkedList<RfField>();

		for (RfField f : fields) {
			// Fields claimed by a configured tlm_port, tlm_export or virtual_interface kind are
			// left to those collectors so no field sits in two groups; fields from embedded
			// covergroup definitions are also left out.
			if ((f == null) || XVMLintUtils.isFromExcludedFile(project, f)
					|| (elementsDeclarationOrder.contains(tlmPortKind) && isTlmPort(f))
					|| (elementsDeclarationOrder.contains(tlmExportKind) && isTlmExport(f))
					|| (elementsDeclarationOrder.contains(virtualInterfaceKind) && isVirtualInterface(f))
					|| LintUtils.hasReparseMacroName(f, skipMacros)
					|| f.isFromEmbeddedCovergroupDef()) {
				continue;
			}

			// With both flags set every remaining field is kept. With one set, membership in
			// registeredVariableNames decides, and a null set counts as nothing registered, so
			// registered-only keeps none and unregistered-only keeps all.
			if (collectRegisteredVariables && collectUnregisteredVariables) {
				// collect all variables
				skippedFields.add(f);
			} else if (collectRegisteredVariables && !collectUnregisteredVariables) {
				if (registeredVariableNames != null && registeredVariableNames.contains(f.getName())) {
					skippedFields.add(f);
				}
			} else if (!collectRegisteredVariables && collectUnregisteredVariables) {
				if (registeredVariableNames == null || !registeredVariableNames.contains(f.getName())) {
					skippedFields.add(f);
				}
			}
		}

		// Only the group's boundaries are needed, because the adjacent-pair check compares the
		// last one with the first element of the next kind. A single field is added once, since
		// the set ignores the repeat.
		if (!skippedFields.isEmpty()) {
			// Having sorted array I just need the first and last elements
			items.add(skippedFields.get(0));
			items.add(skippedFields.get(skippedFields.size() - 1));
		}
	}

	// Visits the class's elements through the project and keeps constraints whose nearest
	// enclosing class is this class, so constraints of nested classes are not counted.
	private void collectConstraints(RfClass clazz, LinkedHashSet<Object> items) {
		final List<RfConstraint> constraints = new ArrayList<RfConstraint>();

		clazz.accept(project.getRfProject(), (obj) -> {
			if (LintUtils.hasReparseMacroName(obj, skipMacros)) {
				return true;
			}

			RfClass enclosingScope = obj.getEnclosingScope(RfClass.class);
			if (obj instanceof RfConstraint && enclosingScope != null && clazz.equals(enclosingScope)) {
				if (!XVMLintUtils.isFromExcludedFile(project, obj)) {
					constraints.add((RfConstraint) obj);
				}
			}

			return true;
		});

		// Having sorted array constraints I just need the first and last elements
		Collections.sort(constraints, LINE_COMPARATOR);
		if (!constraints.isEmpty()) {
			items.add(constraints.get(0));
			items.add(constraints.get(constraints.size() - 1));
		}
	}

	// Uses the macro references recorded for the file that declares the class; a file with none
	// adds nothing.
	private void collectFactoryMacros(RfClass clazz, LinkedHashSet<Object> items) {
		List<RfMacroRefInfo> macros = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile()
				.get(clazz.getDeclaration().getParserPath());
		if (macros == null) {
			return;
		}

		List<RfMacroRefInfo> filteredMacros = new ArrayList<RfMacroRefInfo>();
		for (RfMacroRefInfo macro : macros) {
			if (!utilsMacros.contains(macro.getFullMacroName())) {
				continue;
			}
			// Only utils macros starting strictly inside the class's offset range are kept, so a
			// macro in another class of the same file is not counted.
			if (macro.getStartOffset() > clazz.getStartOffset() && macro.getStartOffset() < clazz.getEndOffset()) {
				filteredMacros.add(macro);
			}
		}

		Collections.sort(filteredMacros, LINE_COMPARATOR);
		if (!filteredMacros.isEmpty()) {
			items.add(filteredMacros.get(0));
			items.add(filteredMacros.get(filteredMacros.size() - 1));
		}
	}

	// Adds every constructor named new that is declared directly in this class, not just the first
	// and last; predefined functions are ignored.
	private void collectConstructors(RfClass clazz, LinkedHashSet<Object> items) {
		clazz.accept(project.getRfProject(), (obj) -> {
			if (!(obj instanceof RfFunction)) {
				return true;
			}
			if (obj instanceof RfPredefinedFunction) {
				return true;
			}
			if (!((RfFunction) obj).isConstructor()) {
				return true;
			}

			if (LintUtils.hasReparseMacroName(obj, skipMacros)) {
				return true;
			}

			RfClass enclosingScope = obj.getEnclosingScope(RfClass.class);
			if (("new".equals(obj.getName())) && enclosingScope != null && clazz.equals(enclosingScope)) {
				items.add(obj);
			}
			return true;
		});
	}

	// Collects either phase methods, when lookingForPhase is set, or ordinary functions and tasks
	// of this class, skipping constructors, predefined functions, a covergroup's sample method and
	// skip-macro elements.
	private void collectFunctions(RfClass clazz, LinkedHashSet<Object> items, final boolean lookingForPhase) {
		final List<RfFunction> functions = new ArrayList<RfFunction>();
		clazz.accept(project.getRfProject(), (obj) -> {
			if (!(obj instanceof RfFunction)) {
				return true;
			}
			if (obj instanceof RfPredefinedFunction) {
				return true;
			}
			if ((!((RfFunction) obj).isFunction()) && (!((RfFunction) obj).isTask())) {
				return true;
			}
			if (((RfFunction) obj).isConstructor()) {
				return true;
			}
			if (obj.getEnclosingScope() instanceof RfCovergroup) {
				if (obj.getName() != null && obj.getName().equals("sample")) {
					return true;
				}
			}
			if (LintUtils.hasReparseMacroName(obj, skipMacros)) {
				return true;
			}
			// When phases are configured, phase-named methods of classes deriving from
			// phaseBaseClass are left out of the method group so they are checked only as phases.
			if ((elementsDeclarationOrder.contains(uvmPhaseKind) || elementsDeclarationOrder.contains(ovmPhaseKind))
					&& !lookingForPhase) {
				if (phaseBaseClass != null && LintUtils.hasAncestor(clazz, phaseBaseClass)
						&& phaseNames.contains(obj.getName())) {
					return true;
				}
			}

			RfClass enclosingScope = obj.getEnclosingScope(RfClass.class);
			if (enclosingScope != null && clazz.equals(enclosingScope)) {
				// A phase method must be in a class deriving from phaseBaseClass and carry a name
				// from the phase table; runCheck has already returned when that base class is
				// null.
				if (lookingForPhase) {
					if (!LintUtils.hasAncestor(clazz, phaseBaseClass)) {
						return true;
					}

					if (!phaseNames.contains(obj.getName())) {
						return true;
					}

					functions.add((RfFunction) obj);
				} else {
					if (!XVMLintUtils.isFromExcludedFile(project, obj)) {
						functions.add((RfFunction) obj);
					}
				}
			}
			return true;
		});

		if (lookingForPhase) {
			functions.sort((f1, f2) -> {
				// Both lookups succeed because only names found in phaseNames, the key set of
				// phaseOrder, were kept.
				return phaseOrder.get(f1.getName()).compareTo(phaseOrder.get(f2.getName()));
			});

			if (!functions.isEmpty()) {
				items.addAll(functions);
			}
		} else {
			// Having sorted array functions I just need the first and last elements
			Collections.sort(functions, LINE_COMPARATOR);
			if (!functions.isEmpty()) {
				items.add(functions.get(0));
				items.add(functions.get(functions.size() - 1));
			}
		}
	}

	// Keeps covergroups whose nearest enclosing class is this class, then adds the earliest and
	// latest by line.
	private void collectCovergroups(RfClass clazz, LinkedHashSet<Object> items) {
		final List<RfCovergroup> covergroups = new ArrayList<RfCovergroup>();

		clazz.accept(project.getRfProject(), (obj) -> {
			if (!(obj instanceof RfCovergroup)) {
				return true;
			}
			if (LintUtils.hasReparseMacroName(obj, skipMacros)) {
				return true;
			}

			RfClass enclosingScope = obj.getEnclosingScope(RfClass.class);
			if (enclosingScope != null && clazz.equals(enclosingScope)) {
				if (!XVMLintUtils.isFromExcludedFile(project, obj)) {
					covergroups.add((RfCovergroup) obj);
				}
			}

			return true;
		});

		// Having sorted array covergroups I just need the first and last elements
		Collections.sort(covergroups, LINE_COMPARATOR);
		if (!covergroups.isEmpty()) {
			items.add(covergroups.get(0));
			items.add(covergroups.get(covergroups.size() - 1));
		}
	}

	// Keeps local fields whose type is a TLM port class and adds the earliest and latest by line.
	private void collectTlmPorts(RfClass clazz, LinkedHashSet<Object> items) {
		List<RfField> fields = clazz.getLocalFields();
		if (fields == null || fields.isEmpty()) {
			return;
		}

		Collections.sort(fields, LINE_COMPARATOR);
		List<RfField> skippedFields = new ArrayList<RfField>();

		for (RfField f : fields) {
			if ((f == null) || XVMLintUtils.isFromExcludedFile(project, f) || LintUtils.hasReparseMacroName(f, skipMacros)
					|| !isTlmPort(f)) {
				continue;
			}

			skippedFields.add(f);
		}

		if (!skippedFields.isEmpty()) {
			// Having sorted array I just need the first and last elements
			items.add(skippedFields.get(0));
			items.add(skippedFields.get(skippedFields.size() - 1));
		}
	}

	// Same as collectTlmPorts, but matches TLM export classes.
	private void collectTlmExports(RfClass clazz, LinkedHashSet<Object> items) {
		List<RfField> fields = clazz.getLocalFields();
		if (fields == null || fields.isEmpty()) {
			return;
		}

		Collections.sort(fields, LINE_COMPARATOR);
		List<RfField> skippedFields = new ArrayList<RfField>();

		for (RfField f : fields) {
			if ((f == null) || XVMLintUtils.isFromExcludedFile(project, f) || LintUtils.hasReparseMacroName(f, skipMacros)
					|| !isTlmExport(f)) {
				continue;
			}

			skippedFields.add(f);
		}

		if (!skippedFields.isEmpty()) {
			// Having sorted array I just need the first and last elements
			items.add(skippedFields.get(0));
			items.add(skippedFields.get(skippedFields.size() - 1));
		}
	}

	// Keeps local fields whose type resolves to an interface and adds the earliest and latest by
	// line.
	private void collectVirtualInterfaces(RfClass clazz, LinkedHashSet<Object> items) {
		List<RfField> fields = clazz.getLocalFields();
		if (fields == null || fields.isEmpty()) {
			return;
		}

		Collections.sort(fields, LINE_COMPARATOR);
		List<RfField> skippedFields = new ArrayList<RfField>();

		for (RfField f : fields) {
			if ((f == null) || XVMLintUtils.isFromExcludedFile(project, f) || LintUtils.hasReparseMacroName(f, skipMacros)
					|| !isVirtualInterface(f)) {
				continue;
			}

			skippedFields.add(f);
		}
		if (!skippedFields.isEmpty()) {
			// Having sorted array I just need the first and last elements
			items.add(skippedFields.get(0));
			items.add(skippedFields.get(skippedFields.size() - 1));
		}
	}

	// Resolves the field's declared type and walks it and its parent classes, so a user class
	// derived from a library port also counts; a type that is not a class gives false.
	private boolean isTlmPort(RfField rfField) {
		RfClass fieldCls = null;
		RfNamedElement type = LintUtils.resolveAssociatedElement((RfAssociatedType) rfField);
		if (type instanceof RfClass) {
			fieldCls = (RfClass) type;
		} else {
			return false;
		}
		while (fieldCls != null) {
			if (portPattern.matcher(fieldCls.getName()).matches()) {
				return true;
			}
			fieldCls = fieldCls.getParent();
		}
		return false;
	}

	private boolean isTlmExport(RfField rfField) {
		RfClass fieldCls = null;
		RfNamedElement type = LintUtils.resolveAssociatedElement((RfAssociatedType) rfField);
		if (type instanceof RfClass) {
			fieldCls = (RfClass) type;
		} else {
			return false;
		}
		while (fieldCls != null) {
			if (exportPattern.matcher(fieldCls.getName()).matches()) {
				return true;
			}
			fieldCls = fieldCls.getParent();
		}
		return false;
	}

	// True only when the field's type resolves to an interface declaration.
	private boolean isVirtualInterface(RfField rfField) {
		RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) rfField);
		if (type != null && type instanceof RfInterface) {
			return true;
		}
		return false;
	}

	// Returns the names of fields registered by field macros written inside the class. It gives
	// null when the class's file has no recorded macro references, and an empty set when
	// references exist but none register a field.
	private Set<String> collectRegisteredVariableNames(RfClass clazz) {
		List<RfMacroRefInfo> macros = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile()
				.get(clazz.getDeclaration().getParserPath());
		if (macros == null) {
			return null;
		}

		List<RfMacroRefInfo> filteredMacros = new ArrayList<RfMacroRefInfo>();
		for (RfMacroRefInfo macro : macros) {
			// Check macro name
			if (!registrationMacros.contains(macro.getFullMacroName())) {
				continue;
			}
			// Check that the macro is inside the class
			if (macro.getStartOffset() > clazz.getStartOffset() && macro.getStartOffset() < clazz.getEndOffset()) {
				filteredMacros.add(macro);
			}
		}

		Set<String> variables = new HashSet<String>();
		for (RfMacroRefInfo macro : filteredMacros) {
			// For example, the name taken from `uvm_field_int(count, UVM_ALL_ON) is its first
			// parameter, and from `uvm_field_enum(state_e, state, UVM_ALL_ON) its second.
			String[] params = macro.getParams();
			// Calls with no arguments, and enum field macro calls without a field name argument,
			// are ignored.
			if (params.length == 0 || (params.length < 2 && enumFieldMacros.contains(macro.getFullMacroName()))) {
				continue;
			}

			if (enumFieldMacros.contains(macro.getFullMacroName())) {
				variables.add(params[1]);
			} else {
				variables.add(params[0]);
			}
		}

		return variables;
	}

	// Chooses the kind label for the hit message. A field is labelled by a tlm or virtual
	// interface kind only when that kind is configured, then "variable" when the plain variable
	// kind is used, and otherwise registered or unregistered by name; with a null set it is
	// unregistered.
	private String describeElement(Object elem, Set<String> registeredVariableNames, Set<String> elementsOrder) {
		if (elem instanceof RfField) {
			if (elementsDeclarationOrder.contains(virtualInterfaceKind) && isVirtualInterface((RfField) elem)) {
				return "virtual interface";
			} else if (elementsDeclarationOrder.contains(tlmPortKind) && isTlmPort((RfField) elem)) {
				return "tlm port";
			} else if (elementsDeclarationOrder.contains(tlmExportKind) && isTlmExport((RfField) elem)) {
				return "tlm export";

			} else if (elementsOrder.contains(variableKind)) {
				return "variable";
			} else if (registeredVariableNames == null || !registeredVariableNames.contains(getElementName(elem))) {
				return "unregistered variable";
			} else if (registeredVariableNames.contains(getElementName(elem))) {
				return "registered variable";
			}
		}

		if (elem instanceof RfConstraint) {
			return "constraint";
		} else if (elem instanceof RfFunction) {
			// A function is labelled a phase when its name is in the phase table and its class
			// derives from phaseBaseClass; the label follows the library kind, not which phase
			// kind was configured.
			if (phaseNames != null && ((RfFunction) elem).getName() != null
					&& phaseNames.contains(((RfFunction) elem).getName())) {
				RfClass enclosingScope = ((RfFunction) elem).getEnclosingScope(RfClass.class);
				if (phaseBaseClass != null && enclosingScope != null) {
					if (LintUtils.hasAncestor(enclosingScope, phaseBaseClass)) {
						return (project.getLibraryKind() == 1) ? "ovm_phase" : "uvm_phase";
					}
				}
			}

			if (((RfFunction) elem).isConstructor()) {
				return "constructor";
			} else if (((RfFunction) elem).isFunction()) {
				return "function";
			} else if (((RfFunction) elem).isTask()) {
				return "task";
			}
			// A function that is neither a constructor, a function nor a task gets an empty label.
			return "";
		} else if (elem instanceof RfCovergroup) {
			return "covergroup";
		} else if (elem instanceof RfMacroRefInfo) {
			return "factory registration macro";
		}

		return "";
	}

	@Override
	protected HitElement findOrderViolation(Collection<Object> elements) {
		if (elements.size() > 1) {
			Object[] allElements = elements.toArray();
			Object prevElement = allElements[0];
			for (int i = 1; i < allElements.length; i++) {
				Object error = allElements[i];
				int prevLine = getElementLine(prevElement);
				int errLine = getElementLine(error);
				// When both named elements carry macro reparse stacks, the lines compared become
				// those of the macro calls at the deepest index up to which both stacks name the
				// same macros. Stacks [M, X] and [M, Y] compare the index 0 lines, and stacks
				// differing at index 0 keep the element lines.
				if (error instanceof RfNamedElement  && prevElement instanceof RfNamedElement ) {
					RfNamedElement prevNamedElement = (RfNamedElement) prevElement;
					RfNamedElement errNamedElement = (RfNamedElement) error;
					RfDefElement prevElementDecl = prevNamedElement.getDeclaration();
					RfDefElement errElementDecl = errNamedElement.getDeclaration();
					ReparseInfo prevReparseInfo = prevElementDecl.getReparseInfo();
					ReparseInfo errorReparseInfo = errElementDecl.getReparseInfo();
					if (prevReparseInfo != null && errorReparseInfo != null
							&& prevReparseInfo.getReparseStackSize() > 0 && errorReparseInfo.getReparseStackSize() > 0) {
						ReparseInfo.ReparseElement[] prevReparseStack = prevReparseInfo.getReparseStack();
						ReparseInfo.ReparseElement[] errReparseStack = errorReparseInfo.getReparseStack();
						int validPosition = -1;
						int maxLength = (prevReparseStack.length < errReparseStack.length) ? prevReparseStack.length
								: errReparseStack.length;
						for (int j = 0; j < maxLength; j++) {
							String prevStrPrefValue = prevReparseStack[j].getReparseMacroName();
							String errStrPrefValue = errReparseStack[j].getReparseMacroName();
							if (prevStrPrefValue.equals(errStrPrefValue)) {
								validPosition = j;
							} else {
								break;
							}
						}
						if (validPosition != -1) {
							prevLine = prevReparseStack[validPosition].getReparseMacroLine();
							errLine = errReparseStack[validPosition].getReparseMacroLine();
						}
					}
				}
				// An equal line also counts as a violation when the kinds differ, so two kinds
				// declared on one line are reported.
				if (errLine < prevLine || (errLine == prevLine && (elementKinds.get(error) == null
						|| !elementKinds.get(error).equals(elementKinds.get(prevElement))))) {
					return new HitElement(error, prevElement);
				}
				// Moving prev forward means each element is compared only with its immediate
				// predecessor.
				prevElement = error;
			}
		}

		return null;
	}

}
