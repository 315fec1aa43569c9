/*
 * Reports delay issues of tracked kind 118 that are not inside an interface's clocking block,
 * optionally keeping only those nested in the scope kinds named by checkedTypes. initParameters
 * rejects unknown scope names, onProjectLoaded registers kind 118 with the project model, and
 * onElement reads those issues back per parser path. onElement then filters each issue by walking
 * its enclosing scopes, with isCheckedScope deciding whether a scope matches the configuration.
 * The filtered lists are returned keyed by parser path, and messageFor supplies one fixed message
 * for every issue.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.10.7.2")
@CheckName("SVTB.10.7.2")
@CheckLabel(labels={RuleLabel.OPERATOR, RuleLabel.DELAY, RuleLabel.CLOCKING_BLOCK})
@CheckTitle("Do not specify delays outside of an interface clocking block")
@CheckDescription("Monitor and Bus Functional Model (BFM) events should occur with timing specified in the clocking block within the interface. Adding delays outside of the interface requires editing both the interface and the bfm and/or monitor if the interface timing is changed.\nException: async interfaces driven by a bfm can waive this rule.\n\nCheck supports pre-waiving.")
@CheckParameterOverride(
	name="maxHitsPerFile",
	isVisible=false
)
public class Check_SVTB_10_7_2 extends AbstractSVTBSimpleIssues {
	// Scope names to restrict the check to. When the set is empty, onElement keeps every delay
	// outside an interface clocking block; otherwise a delay is kept only if some enclosing scope
	// matches a listed name.
	@CheckParameter(name="checkedTypes",
			defaultValue="",
			description="Comma separated list of scopes where to check for delays: checker, class, constructor, function, interface, library, module, package, program and task..",
			required=CheckParameterRequired.OPTIONAL,
			type=CheckParameterType.CSL_STRING)
	protected HashSet<String> checkedTypes;
	
	// Names accepted in checkedTypes, filled once by the static block; initParameters compares
	// each configured entry against this set.
	private static HashSet<String> validScopeNames = new HashSet<String>();
	private static HashSet<Class<? extends RfNamedElement>> scopeClasses;
	
	private static final String CHECKER_SCOPE = "checker";
	private static final String CLASS_SCOPE = "class";
	private static final String CONSTRUCTOR_SCOPE = "constructor";
	private static final String FUNCTION_SCOPE = "function";
	private static final String INTERFACE_SCOPE = "interface";
	private static final String MODULE_SCOPE = "module";
	private static final String PACKAGE_SCOPE = "package";
	private static final String PROGRAM_SCOPE = "program";
	private static final String TASK_SCOPE = "task";
	
	static {
		validScopeNames.add(CHECKER_SCOPE);
		validScopeNames.add(CLASS_SCOPE);
		validScopeNames.add(CONSTRUCTOR_SCOPE);
		validScopeNames.add(FUNCTION_SCOPE);
		validScopeNames.add(INTERFACE_SCOPE);
		validScopeNames.add(MODULE_SCOPE);
		validScopeNames.add(PACKAGE_SCOPE);
		validScopeNames.add(PROGRAM_SCOPE);
		validScopeNames.add(TASK_SCOPE);
		
		scopeClasses = new HashSet<Class<? extends RfNamedElement>>();
		scopeClasses.add(RfChecker.class);
		scopeClasses.add(RfClass.class);
		scopeClasses.add(RfFunction.class);
		scopeClasses.add(RfInterface.class);
		scopeClasses.add(RfModule.class);
		scopeClasses.add(RfPackage.class);
		scopeClasses.add(RfProgram.class);
	}

	public Check_SVTB_10_7_2(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void initParameters() {
		super.initParameters();
		
		// Each configured name missing from validScopeNames produces its own config error naming
		// the offending value.
		for (String each : checkedTypes) {
			if (!validScopeNames.contains(each)) {
				addConfigError("'" + each + "' is not allowed as parameter!", true);
			}
		}
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Registers kind 118, the same kind onElement later reads with getSVTBIssuesWithKind.
		rfProject.lintTrackP2LInfo(118);
	}

	@Override
	protected String messageFor(SVTBIssues issueInfo) {
		return "Delay outside an interface clocking block!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> allDelayLInfos = new HashMap<ParserPath, List<SVTBIssues>>();
		
		Map<ParserPath, List<SVTBIssues>> delayLInfos = project.getSVTBIssuesWithKind(118);
		
		// Paths waived for this check are skipped, so they get no entry in the returned map at
		// all.
		for (ParserPath fi : delayLInfos.keySet()) {
			if (project.getProjectWaivers().isPathWaived(fi, this))
				continue;
								
			// Without a file definition the scope of an offset cannot be resolved, so that file's
			// issues are dropped.
			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(fi);
			if (fileDef == null)
				continue;
			
			List<SVTBIssues> delayOffsets = delayLInfos.get(fi);
			if (delayOffsets == null || delayOffsets.isEmpty())
				continue;
			
			// A file whose issues are all filtered out still gets an entry, holding an empty list.
			List<SVTBIssues> allOffsets = new ArrayList<SVTBIssues>();
			
			checkTimeout();
			for (SVTBIssues each : delayOffsets) {
				// The named element of the innermost scope at the issue's offset is the starting
				// point for the exemption test and the scope walk below.
				RfNamedElement enclosingScope = fileDef.getScope(each.getOffset(), true).getNamedElement();

				if (enclosingScope == null)
					continue;
				
				// ignore delays in clockingblocks within interfaces
				if (enclosingScope instanceof RfClockingBlock &&
						enclosingScope.getEnclosingScope() instanceof RfInterface)
					continue;
				
				// Example: with checkedTypes {"task"}, a delay inside a task of a class starts at
				// an RfFunction whose isTask is true, so it is kept. A delay in a module's initial
				// block walks up through the module to null without a match and is dropped.
				boolean mustPut = checkedTypes.isEmpty();
				
				// The walk goes outward until a match or the top scope, so a match at any ancestor
				// level counts, not just the innermost one.
				while (!mustPut && enclosingScope != null) {
					if (isCheckedScope(enclosingScope))
						mustPut = true;
					enclosingScope = enclosingScope.getEnclosingScope();
				}
				
				if (mustPut)
				allOffsets.add(each);
			}

			allDelayLInfos.put(fi, allOffsets);
		}
		
		return allDelayLInfos;
	}

	// Returns true on the first rule where the element's type matches and the corresponding name
	// is configured. Functions are further split by their constructor, function and task flags,
	// each checked against its own name.
	private boolean isCheckedScope(RfNamedElement namedElement) {
		if (checkedTypes.contains(CHECKER_SCOPE) && namedElement instanceof RfChecker)
			return true;
		
		if (checkedTypes.contains(CLASS_SCOPE) && namedElement instanceof RfClass)
			return true;

		if (checkedTypes.contains(INTERFACE_SCOPE) && namedElement instanceof RfInterface)
			return true;
		
		if (checkedTypes.contains(MODULE_SCOPE) && namedElement instanceof RfModule)
			return true;
		
		if (checkedTypes.contains(PACKAGE_SCOPE) && namedElement instanceof RfPackage)
			return true;
		
		if (checkedTypes.contains(PROGRAM_SCOPE) && namedElement instanceof RfProgram)
			return true;
		
		if (namedElement instanceof RfFunction) {
			RfFunction function = (RfFunction)namedElement;
			
			if (checkedTypes.contains(CONSTRUCTOR_SCOPE) && function.isConstructor())
				return true;
			
			if (checkedTypes.contains(FUNCTION_SCOPE) && function.isFunction())
				return true;
			
			if (checkedTypes.contains(TASK_SCOPE) && function.isTask())
				return true;
		}
		
		return false;
	}
}
