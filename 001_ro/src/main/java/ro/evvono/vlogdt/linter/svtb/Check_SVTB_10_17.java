/*
 * Reports modules, interfaces, programs or packages that declare both timeunit and timeprecision
 * yet never call $timeformat. runCheck takes its candidates from onElement, driven by the
 * elementKinds parameter. It drops elements in waived files, elements lacking either directive,
 * and instance holders whose semantic enable value is 0. It then runs one MethodCallVisitor over
 * the element's action blocks and afterwards over its tasks and functions. The visitor follows
 * called functions recursively and keeps its found flag and visited set across both phases, and an
 * element is reported only when no path reached $timeformat.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Timeformat must be set whenever timeunit and timeprecision are set
 * 
 *
 */

@CheckVersion("17.1.5")
@CheckID("SVTB.10.17")
@CheckName("SVTB.10.17")
@CheckLabel(labels = {RuleLabel.OPERATOR})
@CheckTitle("Timeformat must be set whenever timeunit and timeprecision are set")
@CheckDescription("Every <elementKind> that contains timeunit and timeprecision statements must also set the timeformat using $timeformat().\n\n"
				+ "Examples:\n\n"
				+ "interface I_good; // allowed\n"
				+ "\ttimeunit 1s;\n"
				+ "\ttimeprecision 1ns;\n"
				+ "\ttask t();\n"
				+ "\t\t$timeformat(-9, 15, \" ms\", 100);\n"
				+ "\tendtask\n"
				+ "endinterface\n\n"
				+ "interface I_bad; // not allowed\n"
				+ "\ttimeunit 1s;\n"
				+ "\ttimeprecision 1ns;\n"
				+ "endinterface\n\n"
                + "Check supports pre-waiving.")

public class Check_SVTB_10_17 extends OVMComplianceCheck {

	/** Parameter element kind */
	@CheckParameter(
			name = "elementKind", 
			type = CheckParameterType.CSL_STRING, 
			description = "Apply only for elements of type module, package, program, interface, "
						+ "top_module, run_test_module. "
						+ "Comma separated list. A top_module is a module specified in the configuration "
						+ "file with -top and a run_test_module is a module that calls the XVM run_test method.", 
			required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "module, program, interface")
	public HashSet<String> elementKinds;
	
	// Compared exactly with the name of each called function.
	private static final String TIMEFORMAT_FUNCTION = "$timeformat";

	public Check_SVTB_10_17(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		NullProtectedList<RfNamedElement> ownerList = onElement();

		// The timeout is checked once before the loop and again for each element that passes the
		// filters.
		checkTimeout();
		for (RfNamedElement elem : ownerList) {

			RfFileDef file = elem.getFile();
			if (isFileWaived(file)) {
				continue; //filtered
			}
			// Both directives are needed: an element with only timeunit or only timeprecision is
			// skipped.
			if (!hasTimeprecisionDirective(elem)) {
				continue; //filtered
			}
			if (!hasTimeunitDirective(elem)) {
				continue; //filtered
			}

			if (elem instanceof RfInstanceHolder) {
				// Instance holders whose semantic enable value is 0 are skipped; other element
				// types go on.
				if (((RfInstanceHolder) elem).getSemanticEnableRaw() == 0) {
					continue; //not applicable
				}
			}
			
			checkTimeout();
			// A fresh visitor per element keeps its found flag and visited set from carrying over
			// between elements.
			MethodCallVisitor mcVisitor = new MethodCallVisitor();
			
			// run the visitor on the action blocks
			boolean isTimeformat = visitActionBlocks(elem.getLocalMembers(RfActionBlock.class), mcVisitor);
			if (isTimeformat) {
				continue; // filtered: timeformat found
			}

			// Tasks and functions are merged into one list, tasks first. The same visitor is
			// reused, so functions already followed from the action blocks are not walked again.
			NullProtectedList<RfFunction> functionList = new NullProtectedList<RfFunction>();
			functionList.addAll(elem.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			functionList.addAll(elem.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));	
			//run the visitor on the functions
			isTimeformat = visitFunctions(functionList, mcVisitor);
			if (isTimeformat) {
				continue; // filtered: a task or function calls $timeformat
			}
			// Example hit for I_bad: "Timeformat not set in " followed by the kind text from
			// describeElementKind and " 'I_bad'!".
			String hitText = "Timeformat not set in "
					+ LintUtils.describeElementKind(elem) 
					+ " '"
					+ elem.getName() 
					+ "'!";
			
			addHit(elem, hitText);
		}
	}

	// Maps each keyword in elementKinds to the project's elements of that kind; unknown keywords
	// add nothing, and a set with no known keyword yields an empty list.
	private NullProtectedList<RfNamedElement> onElement() {
		NullProtectedList<RfNamedElement> ownerList = new NullProtectedList<RfNamedElement>();
		if (elementKinds.contains("module")) {
			ownerList.addAll(project.getAllModules());
		}
		if (elementKinds.contains("interface")) {
			ownerList.addAll(project.getAllInterfaces());
		}
		if (elementKinds.contains("program")) {
			ownerList.addAll(project.getAllPrograms());
		}
		if (elementKinds.contains("package")) {
			ownerList.addAll(project.getAllPackages());
		}
		// top_module and run_test_module are added only when plain module is not selected, since
		// the full module list is then already included.
		if (elementKinds.contains("top_module") && !elementKinds.contains("module")) {
			ownerList.addAll(LintUtils.findModulesByProperty(project));
		}
		if (elementKinds.contains("run_test_module") && !elementKinds.contains("module")) {
			ownerList.addAll(LintUtils.findRunTestClasses(project));
		}
		return ownerList;
	}
	
	// True only for a module, interface, program or package that declares timeprecision; any other
	// element type yields false.
	public boolean hasTimeprecisionDirective(RfNamedElement namedElement) {
		if (namedElement instanceof RfModule && ((RfModule) namedElement).hasDirectiveTimeprecision()) {
			return true;
		}
		if (namedElement instanceof RfInterface && ((RfInterface) namedElement).hasDirectiveTimeprecision()) {
			return true;
		}
		if (namedElement instanceof RfProgram && ((RfProgram) namedElement).hasDirectiveTimeprecision()) {
			return true;
		}
		if (namedElement instanceof RfPackage && ((RfPackage) namedElement).hasDirectiveTimeprecision()) {
			return true;
		}
		return false;
	}
	
	// Mirrors hasTimeprecisionDirective for the timeunit directive.
	public boolean hasTimeunitDirective(RfNamedElement namedElement) {
		if (namedElement instanceof RfModule && ((RfModule) namedElement).hasDirectiveTimeunit()) {
			return true;
		}
		if (namedElement instanceof RfInterface && ((RfInterface) namedElement).hasDirectiveTimeunit()) {
			return true;
		}
		if (namedElement instanceof RfProgram && ((RfProgram) namedElement).hasDirectiveTimeunit()) {
			return true;
		}
		if (namedElement instanceof RfPackage && ((RfPackage) namedElement).hasDirectiveTimeunit()) {
			return true;
		}
		return false;
	}

	/**
	 * Visit the list of functions
	 * @param functionList : list of functions to travers
	 * @param mcVisitor : visitor that look for given method calls
	 * @return true if one of the method calls is found
	 */
	public boolean visitFunctions(NullProtectedList<RfFunction> functionList,
			MethodCallVisitor mcVisitor) {
		// Stops at the first function after whose visit the flag is set; the shared visitor also
		// follows calls inside each function, so a $timeformat call nested several levels down
		// counts.
		for (RfFunction f : functionList) {
			f.visitHidObject(project.getRfProject(), mcVisitor);
			if (mcVisitor.isTimeformatFound()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Visits the action blocks and looks for a $timeformat call
	 * @param actionBlocks : the list of action blocks to visit
	 * @param mcVisitor : visitor that look for given method calls
	 * @return true if one of the method calls is found
	 */
	public boolean visitActionBlocks(List<RfActionBlock> actionBlocks,
			MethodCallVisitor mcVisitor) {
		// A null or empty list means no action block can supply the call.
		if (actionBlocks == null || actionBlocks.isEmpty()){
			return false;
		}
		for (RfActionBlock ab : actionBlocks) {
			ab.visitHidObject(project.getRfProject(), mcVisitor);
			if (mcVisitor.isTimeformatFound()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches for method calls
	 * 
	 *
	 */
	private final class MethodCallVisitor extends RfHidVisitor {
		/**
		 * Once set, this stays true for the visitor's life, and checkHid then returns false at
		 * once.
		 */
		private boolean timeformatFound;
		// visited functions to avoid loops
		private Set<RfFunction> visitedFunctions = new HashSet<RfFunction>();
		
		/**
		 * Returns false once $timeformat has been found and true otherwise. A call to any other
		 * function for which project.isOVMElement is false is followed into that function's body
		 * with this same visitor.
		 */
		public boolean checkHid(RfHid rfHid) {
			if (timeformatFound) {
				return false;
			} 
			// A null hid has nothing to inspect and returns true.
			if (rfHid == null) {
				return true;
			}
			IRfNamedElement rfNamedElement = rfHid.getElement();
			if (!(rfNamedElement instanceof RfFunction)) {
				return true;
			}
			RfFunction function = (RfFunction) rfNamedElement;
			if (function.getName().equals(TIMEFORMAT_FUNCTION)) {
				timeformatFound = true;
				return false;
			} 
			// Functions for which isOVMElement holds are not followed into.
			if (project.isOVMElement(function)) {
				return true;
			}
			// function is not $timeformat(), so we need to visit this one
			if (visitedFunctions.contains(function)) {
				// function was visited previously, no need to visit it again
				return true;
			}
			// The function is recorded before the recursive visit, so a cycle such as a() calling
			// b() calling a() stops when a() comes up the second time.
			visitedFunctions.add(function);

			// visit this function
			function.visitHidObject(project.getRfProject(), this);
			return true;
		}
		public boolean isTimeformatFound() {
			return timeformatFound;
		}

		@Override
		public boolean visit(IHidObject hid) {
			// Every visited object is cast to RfHid.
			return checkHid((RfHid) hid);
		}
	}
	
	// A missing file counts as not waived; otherwise the waiver test uses the file's parser path.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null) {
			return false;
		}
		ParserPath parserPath = file.getParserPath();
		return project.getProjectWaivers().isPathWaived(parserPath, this) ;
	}
	 
	
}
