package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Check class typedef forward declare (SVTB 2.5)
 * 
 * Description:
 * Use typedef for required classes from the same package.
 * If class requires a forward declaration due to any dependency, a &quot;typedef class&quot; statement should be added immediately before class declaration.
 * For example:
 * In class_b.sv:
 * typdef class class_a;
 * class class_b;
 * class_a m_a_h;
 * endclass: class_b
 * In class_a.sv
 * typdef class class_b;
 * class class_a;
 * class_b m_b_h;
 * endclass: class_a
 * 
 * Implementation Notes:
 * The rule fails if:
 * - An unknown type is used
 * - A class type is used, but it is defined later in the compilation order, without being forward declared using typedef
 * - The typedef is not placed immediately before the class that uses it
 * 
 * Extern functions or tasks are checked at the declaration time. 
 *
 */
@CheckVersion("3.1")
@CheckID("SVTB.2.5")
@CheckName("SVTB.2.5")
@CheckTitle("Forward typedef class declaration")
@CheckDescription( "Use typedef for required classes from the same package.\n"+
		"If class requires a forward declaration due to any dependency, a \"typedef class\" statement should be added immediately before class declaration.\n"+
		"For example:\n"+
		"In class_b.sv:\n"+
		"typdef class class_a;\n"+
		"class class_b;\n"+
		"class_a m_a_h;\n"+
		"endclass: class_b\n"+
		"In class_a.sv\n"+
		"typdef class class_b;\n"+
		"class class_a;\n"+
		"class_b m_b_h;\n"+
		"endclass: class_a\n"+
		"\n"+
		"Implementation Notes:\n"+
		"The rule fails if:\n"+
		"- An unknown type is used\n"+
		"- A class type is used, but it is defined later in the compilation order, without being forward declared using typedef\n"+
		"- The typedef is not placed immediately before the class that uses it\n"+
		"\n"+
		"Extern functions or tasks are checked at the declaration time." )
public class Check_SVTB_2_5 extends OVMComplianceCheck {

	/** Map ParserPath -> List<TypedefClass issues>; tracking of these issues
	 * (kind 119) is requested in onProjectLoaded
	 */
	private Map<ParserPath, List<SVTBIssues>> fAllTypedefClassIssues;

	public Check_SVTB_2_5(OVMProject inServer, OVMComplianceCategory inCategory) {
		super(inServer, inCategory);
	}

	@Override
	public void onProjectLoaded(RfProject aRfProject) {

		// Asks the parser to record issues of kind 119 during the build; runCheck reads
		// them back with the same kind, so both numbers must stay equal or no typedef class will
		// ever be found.
		aRfProject.lintTrackP2LInfo(119);
	}

	@Override
	public void runCheck() {

		// Refreshed on every run, so the typedef positions always come from the latest build.
		fAllTypedefClassIssues = project.getSVTBIssuesWithKind(119);

		// get all non-XVM classes
		for (RfNamedElement eachNamedElement : project.getAllNonXVMClasses()) {

			checkTimeout();

			RfClass eachClass = (RfClass) eachNamedElement;
			// Classes without a declaration have no place in a file to check against, and the
			// forward typedef lookup later needs that declaration.
			if (eachClass.getDeclaration() == null) {
				continue;
			}
			// File position in the project's compilation order; it is -1 when the file is not in
			// that list or no order is known, so the comparisons in checkTypeName then treat the
			// class as coming before every listed file.
			int eachClassFileIndex = getFileIndex(eachClass.getFile().getParserPath());

			{
				// extended type
				checkDataType(eachClass.getExtendedType(), eachClass, eachClass, eachClassFileIndex, eachClass.getLine(),
						null);
			}

			{
				// check all elements
				checkElements(eachClass.getFields(), eachClass, eachClassFileIndex, null);
				checkElements(eachClass.getTypeAliases(), eachClass, eachClassFileIndex, null);
				// The parameter lookup here uses the same 128 as the fallback lookup in
				// checkTypeName, so the parameters checked match those that can resolve a type
				// name.
				checkElements(eachClass.getParametersWithPrefix("", 128, 2, 1), eachClass, eachClassFileIndex, null);
			}

			{
				// functions
				checkFunctions(eachClass.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE), eachClass, eachClassFileIndex);
				checkFunctions(eachClass.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE), eachClass, eachClassFileIndex);
				checkFunctions(eachClass.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE), eachClass, eachClassFileIndex);
			}
		}

	}

	private void checkElements(Collection<? extends RfNamedElement> aElements, RfClass aInsideClass,
			int aInsideClassFileIndex, RfDefElement aFunctionImpl) {

		// elements
		if (aElements == null) {
			return;
		}
		for (RfNamedElement eachElement : aElements) {

			if (eachElement.isPredefined()) {
				continue;
			}

			if (eachElement instanceof RfResultImplicitVariable) {
				// return variable
				continue;
			}
			if (eachElement instanceof RfField) {
				RfField eachField = (RfField) eachElement;
				if (eachField.isFromEmbeddedCovergroupDef()) {
					continue;
				}
			}

			if (eachElement instanceof RfAssociatedType) {
				checkDataType(((RfAssociatedType) eachElement).getDataType(), eachElement, aInsideClass,
						aInsideClassFileIndex, eachElement.getLine(), aFunctionImpl);
			}
		}
	}

	private void checkFunctions(Collection<RfFunction> aFunctions, RfClass aInsideClass, int aInsideClassFileIndex) {

		// functions
		if (aFunctions == null) {
			return;
		}
		for (RfFunction eachFunction : aFunctions) {

			checkTimeout();

			if (eachFunction.isPredefined()) {
				continue;
			}

			if (eachFunction.isFunction()) {
				// return datatype
				checkDataType(eachFunction.getDataType(), eachFunction, aInsideClass, aInsideClassFileIndex,
						eachFunction.getLine(), null);
			}

			// For an extern method the forward typedef must sit before the out-of-class
			// implementation, so its file index and the implementation are passed on; for the
			// others the class file index and a null implementation are used, and the typedef is
			// looked up before the class.
			RfDefElement functionImpl = eachFunction.getImplementation();
			int functionImplFileIndex = aInsideClassFileIndex;
			if (eachFunction.isExtern()) {
				// get the indexes for the implementation of the function
				if (functionImpl != null) {

					functionImplFileIndex = getFileIndex(functionImpl.getParserPath());
					// check vars
					checkElements(eachFunction.getVarsWithPrefix(functionImpl.getEndOffset(), "", 2),
							aInsideClass, functionImplFileIndex, functionImpl);
					// check blocks
					checkBlocks(eachFunction.getLocalMembers(RfActionBlock.class), aInsideClass, functionImplFileIndex,
							functionImpl);
				}
			} else {
				functionImpl = eachFunction.getDeclaration();
				if (functionImpl != null) {
					// check vars
					checkElements(eachFunction.getVarsWithPrefix(functionImpl.getEndOffset(), "", 2),
							aInsideClass, functionImplFileIndex, null);
					// check blocks
					checkBlocks(eachFunction.getLocalMembers(RfActionBlock.class), aInsideClass, functionImplFileIndex,
							null);
				}
			}

			// check arguments
			checkElements(eachFunction.getArgumentsWithPrefix("", 2), aInsideClass, aInsideClassFileIndex,
					null);
		}

	}

	private void checkBlocks(Collection<RfActionBlock> aBlocks, RfClass aInsideClass, int aInsideClassFileIndex,
			RfDefElement aFunctionImpl) {
		if (aBlocks == null) {
			return;
		}
		for (RfActionBlock elem : aBlocks) {
			checkTimeout();
			// vars
			if (elem.getDeclaration() != null) {
				// Only variables declared before the block's end offset are taken, and nested
				// blocks are walked recursively so every depth is covered.
				checkElements(elem.getLocalVarsWithPrefix(elem.getDeclaration().getEndOffset(), "", 2),
						aInsideClass, aInsideClassFileIndex, aFunctionImpl);
			}
			// blocks
			checkBlocks(elem.getLocalMembers(RfActionBlock.class), aInsideClass, aInsideClassFileIndex, aFunctionImpl);
		}
	}

	private void checkDataType(DataType aDT, RfNamedElement aUsedElement, RfClass aInsideClass, int aInsideClassFileIndex,
			int aUsedAtLine, RfDefElement aFunctionImpl) {
		// check DataType
		if (aDT == null) {
			return;
		}

		if (aDT.getType() == null || aDT.getType().length() == 0) {
			return;
		}

		if (aDT.isVirtualInterface()) {
			// DT is virtual interface
			return;
		}

		// A type qualified with a package scope is resolved through that package, so compilation
		// order within this package does not apply.
		if (aDT.getPackageScope() != null) {
			// DT used completed "pack::type"
			return;
		}

		RfNamedElement usedElementType = checkTypeName(aDT.getType(), aDT.isEscaped(), aUsedElement, aInsideClass, aInsideClassFileIndex,
				aUsedAtLine, aFunctionImpl);

		// The alias's data type is copied onto the used type, so its parameter assignments are
		// also visited by the loops below.
		if (usedElementType != null && usedElementType instanceof RfTypeAlias) {
			RfTypeAlias usedElementTypeAlias = (RfTypeAlias) usedElementType;
			aDT.setParamAssignments(usedElementTypeAlias.getDataType());
		}

		// check params
		List<DataType> orderedParams = aDT.getOrderedParamAssignments();
		if (orderedParams != null) {

			for (DataType odt : orderedParams) {
				checkDataType(odt, aUsedElement, aInsideClass, aInsideClassFileIndex, aUsedAtLine, aFunctionImpl);
			}
		}

		// ----- check namedParams
		Map<String, ArgInfo> namedParams = aDT.getNamedParamAssignments();
		if (namedParams != null) {
			for (ArgInfo ndt : namedParams.values()) {
				checkDataType(ndt.getDataType(), aUsedElement, aInsideClass, aInsideClassFileIndex, aUsedAtLine, aFunctionImpl);
			}
		}
	}

	protected boolean isSimpleIdentifier(String identifier) {
		return identifier != null && !identifier.isEmpty() && Character.isJavaIdentifierStart(identifier.charAt(0));
	}

	private RfNamedElement checkTypeName(String aDTType, boolean isEscaped, RfNamedElement aUsedElement, RfClass aInsideClass,
			int aInsideClassFileIndex, int aUsedAtLine, RfDefElement aFunctionImpl) {

		// check datatype name
		if (aDTType.startsWith("enum/") || aDTType.startsWith("union/") || aDTType.startsWith("struct/")
				|| "void".equals(aDTType)) {
			return null;
		}
		// Escaped names are always looked up; a non-escaped name whose first character cannot
		// start an identifier is not a plain type name and is skipped.
		if (!isEscaped && !isSimpleIdentifier(aDTType)) {
			// ignore non-escaped names that are not simple identifiers
			return null;
		}
		// search it's type
		RfNamedElement usedElementType = LintUtils.resolveTypeElement(aInsideClass, aDTType, false);
		if (usedElementType == null) {
			// try for parameters
			usedElementType = aInsideClass.getParameterWithPrefix(aDTType, 128, 1, 3);
		}

		if (usedElementType == null) {
			// problem..
			addHit(aUsedElement, "'" + aDTType + "' is unknown");
			return null;

		}
		if (!(usedElementType instanceof RfClass)) {
			return usedElementType;
		}
		// A class element with no declaration is itself a forward declaration, so the use is
		// already covered.
		if (usedElementType.getDeclaration() == null) {
			// forward declaration - no problem
			return usedElementType;
		}

		if (!areInTheSamePackage(aInsideClass, (RfClass) usedElementType)) {
			return usedElementType;
		}

		// both classes are defined in the same package

		// check the order of the files
		// get the file indexes for the class used
		int usedElementTypeFileIndex = getFileIndex(usedElementType.getFile().getParserPath());
		// check if the file index for 'type used in class' is less than
		// 'class'
		// file index
		if (usedElementTypeFileIndex < aInsideClassFileIndex) {
			// type used in class used is defined before the class using
			// it
			return usedElementType;
		}

		// The same file with a definition on an earlier line is also known; a definition on the
		// same line or a later one still needs a typedef.
		if (usedElementTypeFileIndex == aInsideClassFileIndex && usedElementType.getLine() < aUsedAtLine) {
			// type used in class is defined in the same file, before the
			// line where it is used
			return usedElementType;
		}

		// check if there is a forward typedef for the type
		RfFileDef typedefBeforeFile = null;
		int typedefBeforeLine = -1;
		int typedefBeforeOffset = -1;
		if (aFunctionImpl != null) {
			typedefBeforeFile = aFunctionImpl.getDefFile();
			typedefBeforeLine = aFunctionImpl.getStartLine();
			typedefBeforeOffset = aFunctionImpl.getStartOffset();
		} else {
			// get the info from the class where the usage is
			RfDefElement declaration = aInsideClass.getDeclaration();
			// Without a declaration there is no position to search before, so nothing is reported.
			if (declaration == null) {
				// extern class..
				return null;
			}
			typedefBeforeFile = declaration.getDefFile();
			typedefBeforeLine = declaration.getStartLine();
			typedefBeforeOffset = declaration.getStartOffset();
		}

		SVTBIssues typedefClass = getTypedefClassInFileBeforeLine(typedefBeforeFile.getParserPath(), typedefBeforeLine,
				usedElementType.getName());
		if (typedefClass == null) {
			addHit(aUsedElement, "'typedef class " + usedElementType.getName() + "' needed before this use");
			return usedElementType;
		}

		// Each typedef is checked for placement only once per cache lifetime, so several uses of
		// it produce at most one placement hit.
		if (fVerifiedTypedefClasses.contains(typedefClass)) {
			return usedElementType;
		}
		fVerifiedTypedefClasses.add(typedefClass);

		// The typedef exists; it still fails when other definitions stand between it and the class
		// or the function implementation.
		if (anyDefElementsBetweenLines(typedefBeforeFile, typedefClass.getLine(), typedefClass.getOffset(), typedefBeforeLine, typedefBeforeOffset)) {

			// add a problem
			if (aFunctionImpl != null) {
				addHit(aUsedElement, "'typedef class " + aDTType + "' should be placed immediately before function implementation '" + aInsideClass.getName() + "::" + aFunctionImpl.getName() + "' that uses it");
			} else {
				addHit(aUsedElement, "'typedef class " + aDTType + "' should be placed immediately before class '" + aInsideClass.getName() + "' that uses it");
			}
		}

		return usedElementType;
	}


	private int getFileIndex(ParserPath fileFullPath) {
		List<ParserPath> allFilesInOrder = project.getAllFilesInOrder();
		if (allFilesInOrder == null) {
			return -1;
		}

		return allFilesInOrder.indexOf(fileFullPath);

	}

	private RfPackage getPackage(RfClass classs) {
		RfNamedElement scope = classs.getEnclosingScope();
		while (scope != null) {

			if (scope instanceof RfPackage) {
				return (RfPackage) scope;
			}

			scope = scope.getEnclosingScope();
		}
		return null;
	}

	private boolean areInTheSamePackage(RfClass class1, RfClass class2) {

		RfPackage package1 = getPackage(class1);
		RfPackage package2 = getPackage(class2);

		// Two classes outside any package both live in $root and count as the same package; one
		// inside a package and one outside never do.
		if (package1 == null && package2 == null) {
			// both classes are declared in the $root
			return true;
		} else if (package1 != null && package2 != null) {
			return package1.equals(package2);
		}
		return false;
	}

	private SVTBIssues getTypedefClassInFileBeforeLine(ParserPath parserPath, int line, String className) {
		if (fAllTypedefClassIssues == null) {
			return null;
		}
		List<SVTBIssues> issues = fAllTypedefClassIssues.get(parserPath);
		if (issues == null || issues.isEmpty()) {
			return null;
		}

		for (SVTBIssues issue : issues) {
			// The first matching typedef in list order on an earlier line is returned, so which
			// one wins depends on the order the issues were recorded.
			if (issue.getLine() < line) {
				if (className.equals(issue.getInfo())) {
					// same class name in the same file and done before the
					// specified line
					return issue;
				}
			}
		}

		return null;
	}

	// cache used when a set of entities are checked
	private HashSet<SVTBIssues> fVerifiedTypedefClasses = new HashSet<SVTBIssues>();

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing together with the base cache lets the next run verify every typedef placement
		// again.
		fVerifiedTypedefClasses.clear();
	}

	private boolean anyDefElementsBetweenLines(RfFileDef file, int typedefLine, int typedefOffset, int useClassLine, int useClassOffset) {
		// Same line as the use is treated as not separated.
		if (typedefLine == useClassLine) {
			// problem
			return false;
		}
		// A typedef on the line directly above the use is the expected placement, for example
		// typedef on line 9 and class on line 10.
		if ((useClassLine - typedefLine) == 1) {
			// perfect positioning
			return false;
		}
		// use the children from the scope of the typedef to get only the first level defs
		// instead getting all defs from file
		RfDefElement defScope = file.getScope(typedefOffset, true);
		// A typedef enclosed in a scope that closes before the use cannot be immediately before
		// it.
		if (!(defScope instanceof RfFileDef) && defScope.getEndOffset() < useClassOffset) {
			// the typedef is inside a scope that ends before the use
			return true;
		}
		// get the children from the scope
		Collection<RfDefElement> fileChildren = defScope.getChildren();
		if (fileChildren == null || fileChildren.isEmpty()) {
			return false;
		}
		for (RfDefElement child : fileChildren) {
			// Other forward typedefs may stand between, so a run of several typedef class lines
			// before one class is accepted.
			if (child instanceof RfTypeAliasDef && ((RfTypeAliasDef) child).isForwardTypeDef()) {
				continue;
			}
			int childStartLine = child.getStartLine();
			// Only lines strictly between the typedef and the use count; a child on either of
			// those lines does not.
			if (childStartLine > typedefLine && childStartLine < useClassLine) {
				return true;
			}
		}

		return false;
	}

}
