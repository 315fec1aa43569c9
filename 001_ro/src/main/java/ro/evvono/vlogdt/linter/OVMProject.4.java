package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.ruleset.RulesetConfiguration;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Gives lint checks cached views of the project with library (xVM) elements filtered out. Each
 * getAll* method computes its result once and then returns the same instance. When fRfProject is
 * null, a fresh empty collection is returned and nothing is cached.
 */
public class OVMProject {

	private Pattern fXVMFileNamePattern;
	private Pattern fXVMClassNamePattern;

	/** the project that is checked by vlogdt-lint */
	private RfProject fRfProject;

	private final RulesetConfiguration fRulesetConfiguration;

	// -- access methods for various checks

	private NullProtectedList<RfNamedElement> fAllFields;
	private NullProtectedList<RfNamedElement> fAllFunctions;
	private NullProtectedList<RfNamedElement> fAllTasks;
	private NullProtectedList<RfNamedElement> fAllPorts;
	private NullProtectedList<RfNamedElement> fAllFifos;
	private NullProtectedList<RfNamedElement> fAllCovergroups;
	private NullProtectedList<RfClass> fAllClasses;

	private NullProtectedList<VlogMacroInfo> fAllMacros;

	
	private Map<String, RfClass> fAllComponents;
	private Map<String, RfClass> fAllObjects;

	/**
	 * Passed to OVMUtils.prependLibraryPrefixTo to build the base class names "<prefix>_component"
	 * and "<prefix>_object".
	 */
	private int fLibraryKind = 2;

	private boolean fLintLibraryContents;

	public NullProtectedList<RfNamedElement> getAllFields() {
		if (fAllFields != null) {
			return fAllFields;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		RfNamedElement[] allFields = fRfProject.getAllFields();
		fAllFields = new NullProtectedList<RfNamedElement>();

		if (allFields == null) {
			return fAllFields;
		}

		for (RfNamedElement elm : allFields) {
			if (elm.isPredefined()) {
				continue;
			}

			// exclude fields coming from macros in ovm
			if (elm.getFile() == null || isOVMFile(elm.getFile().getName())) {
				continue;
			}

			RfNamedElement container = elm.getClosestTypeContainer();

			// Fields declared at project level are kept even when the container check would report
			// them as library.
			if (container instanceof RfProject || !isOVMElement(container)) {
				fAllFields.add(elm);
			}

		}

		return fAllFields;
	}

	public NullProtectedList<RfNamedElement> getAllFunctions() {
		if (fAllFunctions != null) {
			return fAllFunctions;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllFunctions = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allTypes = getAllTypes();
		for (RfNamedElement type : allTypes) {
			fAllFunctions.addAll(getAllMethodsFromType(type, false));
		}
		return fAllFunctions;
	}

	/**
	 * Not cached, and returns an empty list for library types. The list returned by
	 * getFunctionsWithPrefix is extended in place with constructors and, optionally, tasks.
	 */
	public List<RfFunction> getAllMethodsFromType(RfNamedElement type, boolean includeTasks) {
		if (isOVMElement(type)) {
			return Collections.emptyList();
		}

		List<RfFunction> functions = type.getFunctionsWithPrefix("", 2,
				1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		functions.addAll(
				type.getConstructorsWithPrefix("new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

		if (includeTasks) {
			functions.addAll(type.getTasksWithPrefix("", 2,
					1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		}

		List<RfFunction> result = new ArrayList<RfFunction>();
		for (RfFunction elm : functions) {
			if (elm instanceof RfPredefinedFunction) {
				continue;
			}

			// exclude functions coming from OVM files
			if (elm.getFile() != null && isOVMFile(elm.getFile().getName())) {
				continue;
			}

			RfNamedElement container = elm.getClosestTypeContainer();
			if (!isOVMElement(container)) {
				result.add(elm);
			}
		}

		return result;
	}

	public NullProtectedList<RfNamedElement> getAllTasks() {
		if (fAllTasks != null) {
			return fAllTasks;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllTasks = new NullProtectedList<RfNamedElement>();
		// Unlike getAllFields, no separate file check is made here; isOVMElement already tests the
		// file name.
		for (RfFunction elm : fRfProject.getAllFunctionsAndTasks()) {
			if (elm == null) {
				continue;
			}
			if (!elm.isTask() || elm.isPredefined()) {
				continue;
			}
			// exclude tasks coming from ovm
			if (isOVMElement(elm)) {
				continue;
			}
			fAllTasks.add(elm);
		}
		return fAllTasks;
	}

	public NullProtectedList<RfNamedElement> getAllPorts() {
		if (fAllPorts != null) {
			return fAllPorts;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllPorts = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allFields = getAllFields();
		for (RfNamedElement field : allFields) {
			// The cast assumes getAllFields yields only RfField instances. Only fields whose final
			// type is a library class ending in _port or _export are kept.
			RfClass clazz = LintUtils.getFieldFinalClassTypeOrNull((RfField) field);
			if (clazz == null) {
				continue;
			}
			if (isOVMElement(clazz)) {
				String clazzName = clazz.getName();
				if (clazzName.endsWith("_port") || clazzName.endsWith("_export")) {
					fAllPorts.add(field);
				}
			}
		}
		return fAllPorts;
	}

	public NullProtectedList<RfNamedElement> getAllFifos() {
		if (fAllFifos != null) {
			return fAllFifos;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllFifos = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allFields = getAllFields();
		for (RfNamedElement field : allFields) {
			RfClass clazz = LintUtils.getFieldFinalClassTypeOrNull((RfField) field);
			if (clazz == null) {
				continue;
			}
			if (isLibraryFifo(clazz)) {
				fAllFifos.add(field);
			}
		}
		return fAllFifos;
	}

	/**
	 * A FIFO is any library class whose name ends in "_fifo"; user classes with that suffix do not
	 * count.
	 */
	public boolean isLibraryFifo(RfClass clazz) {
		if (isOVMElement(clazz) && clazz.getName().endsWith("_fifo")) {
			return true;
		}
		return false;
	}

	public NullProtectedList<VlogMacroInfo> getAllMacros() {
		if (fAllMacros != null) {
			return fAllMacros;
		}
		if (fRfProject == null) {
			return new NullProtectedList<VlogMacroInfo>();
		}

		fAllMacros = new NullProtectedList<VlogMacroInfo>();
		List<VlogMacroInfo> allMacros = fRfProject.getAllMacros();
		for (VlogMacroInfo macro : allMacros) {
			if (macro == null || macro.isPredefined()) {
				continue;
			}
			VlogFileInstance fileInstance = macro.getFileInstance();
			if (fileInstance == null) {
				continue;
			}

			// exclude macros coming from ovm files

			if (isOVMFile(fileInstance.getShortFileName())) {
				continue;
			}

			// Macros from files whose short name starts with "__vlog__" are skipped as well as
			// library ones.
			if (fileInstance.getShortFileName().startsWith("__vlog__")) {
				continue;
			}

			fAllMacros.add(macro);
		}
		return fAllMacros;
	}

	public NullProtectedList<RfNamedElement> getAllCovergroups() {
		if (fAllCovergroups != null) {
			return fAllCovergroups;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		RfNamedElement[] allCovergroups = fRfProject.getAllCovergroups();
		fAllCovergroups = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allCovergroups) {
			// exclude covergroups coming from ovm
			if (isOVMElement(elm)) {
				continue;
			}

			fAllCovergroups.add(elm);
		}
		return fAllCovergroups;
	}

	/**
	 * Returns null when the first macro argument names aRfClass correctly, an error message when
	 * it does not, and "" when there is nothing to check (null input or a call with no arguments).
	 * Callers must tell "" apart from null.
	 */
	public String isFirstMacroArgumentTheClass(RfMacroRefInfo macroCall, RfClass aRfClass,
			boolean aSharpIsMandatoryForParameterizedClass, Set<String> validTypeDefs) {

		if (macroCall == null || aRfClass == null) {
			return "";
		}

		String className = aRfClass.getName();
		String classNameWithPackage = null;
		if (aRfClass.getEnclosingScope() instanceof RfPackage) {
			classNameWithPackage = aRfClass.getEnclosingScope().getName() + "::" + aRfClass.getName();
		}

		if (macroCall.getParams() == null || macroCall.getParams().length == 0) {
			return "";
		}

		String firstMacroArgument = macroCall.getParams()[0];
		if (firstMacroArgument == null) {
			return "No macro argument found!";
		}

		// A typedef the caller accepts is allowed as the first argument only for the param
		// variants of the macro, whose full name contains "param".
		if (validTypeDefs != null && validTypeDefs.contains(firstMacroArgument)
				&& macroCall.getFullMacroName().contains("param")) {
			return null;
		}

		// For parameterized classes the argument may be the bare name or package::name followed by
		// a tail. Matching is by prefix, so a longer class name starting with this class's name
		// also passes this step.
		if (aRfClass.hasPortListParameters()) {
			// In strict mode the tail must start with "#", and the parameters are then validated.
			// Without strict mode a bare class name with an empty tail is also accepted.
			if (aSharpIsMandatoryForParameterizedClass) {
				String firstArgumentTail = null;
				if (firstMacroArgument.startsWith(className)) {
					firstArgumentTail = firstMacroArgument.substring(className.length());
				} else if (classNameWithPackage != null && firstMacroArgument.startsWith(classNameWithPackage)) {
					firstArgumentTail = firstMacroArgument.substring(classNameWithPackage.length());
				} else {
					return "First macro argument should be the class name!";
				}

				if (firstArgumentTail == null) {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				} else {
					firstArgumentTail = firstArgumentTail.trim();
				}

				if (firstArgumentTail.startsWith("#")) {
					return checkParameters(aRfClass, macroCall);
				} else {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				}
			} else {
				String firstArgumentTail = null;
				if (firstMacroArgument.startsWith(className)) {
					firstArgumentTail = firstMacroArgument.substring(className.length());
				} else if (classNameWithPackage != null && firstMacroArgument.startsWith(classNameWithPackage)) {
					firstArgumentTail = firstMacroArgument.substring(classNameWithPackage.length());
				} else {
					return "First macro argument should be the class name!";
				}

				// substring never returns null, so this branch is not reached.
				if (firstArgumentTail == null) {
					// !IMPOSIBIL
					return null;
				} else {
					// #(**)
					// remove spaces
					firstArgumentTail = firstArgumentTail.trim();
				}

				if (firstArgumentTail.isEmpty() || firstArgumentTail.startsWith("#")) {
					return null;
				} else {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				}
			}
		}

		// Non-parameterized classes need an exact match, with or without the enclosing package
		// prefix.
		if (firstMacroArgument.equals(className)) {
			// `uvm_component_param_utils(**)
			// `uvm_component_utils(**)

			return null;
		} else if (classNameWithPackage != null && firstMacroArgument.equals(classNameWithPackage)) {
			// `uvm_component_param_utils(**)
			// `uvm_component_utils(**)

			return null;
		} else {
			return "First macro argument should be the class name!";
		}
	}


	private String checkParameters(RfClass aRfClass, RfMacroRefInfo macroCall) {
		List<RfTypeAlias> typeIds = aRfClass.getTypeAliasesWithPrefix("type_id", 1,
				1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// The numeric arguments are passed through unchanged. Only parameters from the #(...) port
		// list count, and their declared order is kept, because checkParametersOrder compares by
		// position.
		List<RfField> parameters = aRfClass.getParametersWithPrefix("", 384, 2, 1);
		List<String> paramNames = new ArrayList<String>();

		if (parameters != null) {
			for (RfField param : parameters) {
				if (!param.isInParameterPortList()) {
					continue;
				}
				paramNames.add(param.getName());
			}
		}

		// A parameterized class with no type_id alias is reported here, before any assignment is
		// inspected.
		if (typeIds == null || typeIds.isEmpty()) {
			return "Incorrect parameter assignments";
		}

		for (RfTypeAlias typeID : typeIds) {
			if (typeID == null) {
				continue;
			}

			IRfNamedElement translatedType = typeID.getTranslatedType();
			if (!(translatedType instanceof RfSpecializedClass)) {
				continue;
			}

			// get the type name
			if (typeID.getDeclaration() == null) {
				continue;
			}

			if (typeID.getDeclaration().getReparseInfo() == null) {
				continue;
			}

			// check that firs in stack is the macro that we have in first
			// argument
			ReparseInfo reparseInfo = typeID.getDeclaration().getReparseInfo();
			// Only the first reparse stack entry is compared, so a type_id is matched only when
			// the outermost macro that expanded it is this very call. Comparing any deeper entry
			// would match type_ids produced by nested macros.
			ReparseInfo.ReparseElement firstElement = reparseInfo.getReparseStack()[0];
			if (firstElement == null) {
				continue;
			}
			// The reparse macro name is stored without the backtick, while the call's full name
			// carries it; the prefix makes them comparable, e.g. "uvm_object_param_utils" against
			// "`uvm_object_param_utils".
			if (!macroCall.getFullMacroName().equals("`" + firstElement.getReparseMacroName())) {
				continue;
			}

			// get the user defined specialized class
			DataType translatedDataType = typeID.getTranslatedDataType();
			List<DataType> orderedParamAssignments = translatedDataType.getOrderedParamAssignments();

			if (orderedParamAssignments != null) {
				for (DataType paramDataType : orderedParamAssignments) {
					String paramName = paramDataType.getTypeName(null, null);

					// check that the name is equal to aRfClass's name
					if (paramName.equals(aRfClass.getName())) {
						if (checkParametersOrder(paramDataType.getOrderedParamAssignments(),
								paramDataType.getNamedParamAssignments(), paramNames)) {
							return null;
						} else {
							return "Incorrect parameter assignments!";
						}
					}
				}
			}
			Map<String, ArgInfo> namedParamAssignments = translatedDataType.getNamedParamAssignments();
			if (namedParamAssignments != null) {
				for (Map.Entry<String, ArgInfo> namedParamAssignment : namedParamAssignments.entrySet()) {
					DataType paramDataType = namedParamAssignment.getValue().getDataType();
					if (paramDataType == null) {
						continue;
					}

					String paramName = paramDataType.getTypeName("", "");

					if (paramName.equals(aRfClass.getName())) {
						if (checkParametersOrder(paramDataType.getOrderedParamAssignments(),
								paramDataType.getNamedParamAssignments(), paramNames)) {
							return null;
						} else {
							return "Incorrect parameter assignments!";
						}
					}
				}
			}

		}

		// No matching type_id, or no assignment naming this class, counts as a pass rather than a
		// failure.
		return null;
	}

	private boolean checkParametersOrder(List<DataType> orderedParamAssignments,
			Map<String, ArgInfo> namedParamAssignments, List<String> paramNames) {

		// No port-list parameters and no assignments at all is a match. This also covers classes
		// whose only parameters are outside the port list.
		if ((paramNames == null || paramNames.isEmpty()) && (namedParamAssignments == null || namedParamAssignments.isEmpty())
				&& (orderedParamAssignments == null || orderedParamAssignments.isEmpty())) {
			// no parameters assignments (even if the class has parameters other
			// than port list)
			return true;
		}

		// Any assignment without a port-list parameter to receive it is a mismatch, and so is
		// every other case reaching this branch.
		if (paramNames == null || paramNames.isEmpty()) {
			// has some assignments but has no parameters
			if (orderedParamAssignments != null && !orderedParamAssignments.isEmpty()) {
				return false;
			}

			if (namedParamAssignments != null && !namedParamAssignments.isEmpty()) {
				return false;
			}

			// this should not happen
			return false;
		}

		// has parameters and has assignments
		if (orderedParamAssignments != null && !orderedParamAssignments.isEmpty()
				&& orderedParamAssignments.size() == paramNames.size()) {
			// ordered assignments: make sure the order is the same
			int i = 0;
			for (String paramName : paramNames) {
				if (paramName == null) {
					return false;
				}

				if (i >= orderedParamAssignments.size() || orderedParamAssignments.get(i) == null) {
					return false;
				}

				if (orderedParamAssignments.get(i).getType() == null) {
					return false;
				}

				if (!orderedParamAssignments.get(i).getType().equals(paramName)) {
					return false;
				}
				i++;
			}

			return true;
		}

		// Named assignments are compared by count, and each key must equal the type of the value
		// it is bound to. A mismatch on either one, or any count mismatch in both forms, returns
		// false.
		if (namedParamAssignments != null && !namedParamAssignments.isEmpty()
				&& namedParamAssignments.size() == paramNames.size()) {
			// named assignments
			for (Map.Entry<String, ArgInfo> namedParamAssignment : namedParamAssignments.entrySet()) {
				if (namedParamAssignment.getKey() == null) {
					return false;
				}

				if (namedParamAssignment.getValue() == null) {
					return false;
				}

				if (namedParamAssignment.getValue().getDataType() == null) {
					return false;
				}

				if (!namedParamAssignment.getKey().equals(namedParamAssignment.getValue().getDataType().getType())) {
					return false;
				}
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Checks if given element is OVM or not. RfNamedElement is OVM if it is
	 * declared in OVM file.
	 * 
	 * @param elm
	 *            that must be checked
	 * @return true if declaration is in OVM file
	 */
	public boolean isOVMElement(final RfNamedElement elm) {
		// When library contents are linted, nothing is treated as library, so every element is
		// kept. isReparseStackInOVMFile and isReparseStackFileInOVM follow the same rule.
		if(fLintLibraryContents) {
			return false;
		}
		
		if (elm.getFile() != null) {
			String file = elm.getFile().getName();
			if (isOVMFile(file)) {
				return true;
			}
		}

		// check if the declaration is inside a macro
		// go though reparseInfo stack and if any of the macros is in OVM file
		// the declaration is "from OVM"
		if (elm.getDeclaration() != null) {
			ReparseInfo reparseInfo = elm.getDeclaration().getReparseInfo();
			if (reparseInfo != null && reparseInfo.getReparseStackSize() > 0) {
				for (ReparseInfo.ReparseElement macroElm : reparseInfo.getReparseStack()) {
					VlogMacroInfo macroInfo = macroElm.getTransientReparseMacroInfo();
					if (macroInfo == null) {
						continue;
					}
					if (macroInfo.getFileInstance() == null) {
						continue;
					}
					if (macroInfo.getFileInstance().getParserPath() == null) {
						continue;
					}
					String macroFile = LintUtils.getFileShortName(macroInfo.getFileInstance().getParserPath().path);
					if (isOVMFile(macroFile)) {
						return true;
					}
				}
			}
		}

		// Elements without a file are not checked further against the package, class and name
		// patterns.
		if (elm.getFile() == null) {
			return false;
		}

		// if class enclosing scope is uvm_xvm package we consider all content
		// of the class is from uvm library
		RfPackage enclosingPackage = elm.getEnclosingScope(RfPackage.class);
		// The class-name pattern is matched against the package name too, so a library package
		// marks everything it contains.
		if (enclosingPackage != null && fXVMClassNamePattern.matcher(enclosingPackage.getName()).matches()) {
			return true;
		}

		// if class enclosing scope is uvm_xvm class we consider all content of
		// the class is from uvm library
		RfClass enclosingClass = elm.getEnclosingScope(RfClass.class);
		if (enclosingClass != null && fXVMClassNamePattern.matcher(enclosingClass.getName()).matches()) {
			return true;
		}

		// check again but with element name
		if (fRulesetConfiguration.getSkipElements() != null
				&& fXVMClassNamePattern.matcher(elm.getName()).matches()) {
			return true;
		}

		return false;
	}

	public boolean isOVMFile(String fileName) {
		return OVMUtils.isOVMFile(fileName, fLintLibraryContents, fXVMFileNamePattern);
	}

	/**
	 * Browses the reparse stack of each item and returns true if any of them is
	 * within an OVM file
	 * 
	 * Caller should also check if {@link RfElement#getFile()} is an OVM file
	 * 
	 * @param aReparseInfo
	 *            reparse info whose stack is checked
	 * @return true if any reparse stack item is from an OVM file
	 */
	public boolean isReparseStackInOVMFile(ReparseInfo aReparseInfo) {
		if(fLintLibraryContents) {
			return false;
		}
		
		if (aReparseInfo == null || aReparseInfo.getReparseStackSize() == 0) {
			return false;
		}
		for (ReparseInfo.ReparseElement reparseStackItem : aReparseInfo.getReparseStack()) {
			if (isReparseStackFileInOVM(reparseStackItem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the macro file of the given reparse element is an OVM file.
	 * 
	 * @param reparseElm
	 *            - reparse element that must be checked
	 * @return true if the reparse element's macro is from OVM file
	 */
	public boolean isReparseStackFileInOVM(ReparseInfo.ReparseElement reparseElm) {
		if(fLintLibraryContents) {
			return false;
		}
		
		ParserPath macroFile = reparseElm.getReparseMacroFile();
		if (macroFile == null || macroFile.path == null) {
			return false;
		}
		String shortFileName = LintUtils.getFileShortName(macroFile.path);
		return isOVMFile(shortFileName);
	}

	/**
	 * Includes library classes; use getAllNonXVMClasses to leave them out.
	 */
	public NullProtectedList<RfClass> getAllClasses() {
		if (fAllClasses != null) {
			return fAllClasses;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfClass>();
		}
		RfNamedElement[] allClasses = fRfProject.getAllClasses();
		fAllClasses = new NullProtectedList<RfClass>();
		for (RfNamedElement elm : allClasses) {
			if (elm == null) {
				continue;
			}
			if (!(elm instanceof RfClass)) {
				continue;
			}
			fAllClasses.add((RfClass) elm);
		}
		return fAllClasses;
	}

	private NullProtectedList<RfNamedElement> fAllNonXVMClasses;

	public NullProtectedList<RfNamedElement> getAllNonXVMClasses() {
		if (fAllNonXVMClasses != null) {
			return fAllNonXVMClasses;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		RfNamedElement[] allClasses = fRfProject.getAllClasses();
		fAllNonXVMClasses = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allClasses) {
			// exclude classes coming from the OVM library
			if (isOVMElement(elm)) {
				continue;
			}

			fAllNonXVMClasses.add(elm);
		}
		return fAllNonXVMClasses;
	}

	public Map<String, RfClass> getAllComponents() {
		if (fAllComponents != null) {
			return fAllComponents;
		}

		if (fRfProject == null) {
			return new LinkedHashMap<String, RfClass>();
		}

		fAllComponents = new LinkedHashMap<String, RfClass>();
		RfNamedElement[] allProjectClasses = fRfProject.getAllClasses();

		for (RfNamedElement elm : allProjectClasses) {
			if (elm == null || isOVMElement(elm)) {
				continue;
			}

			// The cast assumes getAllClasses returns only RfClass entries. The map is keyed by
			// full name, so classes sharing a full name keep only the last one found, and
			// LinkedHashMap keeps the discovery order.
			if (!((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component"), true)) {
				continue;
			}

			// add class to the list
			fAllComponents.put(elm.getFullName(), (RfClass) elm);
		}

		return fAllComponents;
	}

	public Map<String, RfClass> getAllObjects() {
		if (fAllObjects != null) {
			return fAllObjects;
		}

		if (fRfProject == null) {
			return new LinkedHashMap<String, RfClass>();
		}

		fAllObjects = new LinkedHashMap<String, RfClass>();
		RfNamedElement[] allProjectClasses = fRfProject.getAllClasses();

		for (RfNamedElement elm : allProjectClasses) {
			// exclude classes coming from the OVM library
			if (elm == null || isOVMElement(elm)) {
				continue;
			}

			// check if it is object
			if (!((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_object"), true)) {
				continue;
			}

			// check if is in the component list
			if (((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component"), true)) {
				continue;
			}

			// add class to the list
			fAllObjects.put(elm.getFullName(), (RfClass) elm);
		}

		return fAllObjects;
	}
}
