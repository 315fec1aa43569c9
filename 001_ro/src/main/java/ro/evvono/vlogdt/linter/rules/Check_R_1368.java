/*
 * Reports each selected module, interface, program or package that has neither a file-level
 * `timescale nor both timeunit and timeprecision in its body. runCheck drives the work:
 * reportTimeouts gathers candidates by the elementKind parameter, then each element goes through
 * the optional time-use filter, the inherited hasFileLevelTimescale test and hasTimeSpecification.
 * The time-use filter runs a fresh LocalHidVisitor over the element's HID objects, matching delay
 * controls and calls named in the shared timeFunctionNames set. Elements whose file path is waived
 * for this check never produce a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.svtb.AbstractTimescaleAtFileLevel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * elementKinds is filled from a comma-separated list whose default names all four kinds, and
 * checkOnlyIfTimeCalled defaults to false, so by default every element is checked whether or not
 * it uses time.
 */
@CheckVersion("25.1.3")
@CheckID("R.1368")
@CheckName("R.1368")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.DIRECTIVE, RuleLabel.TIMESCALE })
@CheckTitle("Elements must include a timescale or a timeunit and timeprecision")
@CheckDescription("A file that contains an element of <elementKind> must include a file scoped (globally scoped) `timescale declaration OR must include within its body timeunit and timeprecision statements.\n\nExample for elementKind=module:\n"
		+ "`timescale 1ns / 1ps\n\n...\nmodule tb_top(...\n\nOR\n\n"
		+ "module mod();\n  timeunit 1s / 10s;\nendmodule\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "namePattern", description = "", isVisible = false)
public class Check_R_1368 extends AbstractTimescaleAtFileLevel {
	
	/** Do not include any element that does not use time. default false */
	@CheckParameter(name = "checkOnlyIfTimeCalled", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN, description = "When true, ensure that timeunit and timeprecision are present in elements that use any time calls.")
	private boolean checkOnlyIfTimeCalled;
	
	/**
	 * The elements to check.
	 */
	@CheckParameter(name = "elementKind", defaultValue = "interface,module,program,package", description = "Only the specified element will be checked. One of the following: interface, module, program, package.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private Set<String> elementKinds;
	
	public Check_R_1368(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {

		// reportTimeouts here only builds the candidate list from elementKinds, and runCheck
		// relies on it for the full set of elements to test.
		Collection<RfNamedElement> allElements = reportTimeouts();

		boolean hasElement = allElements != null && !allElements.isEmpty();
		// An empty or null list ends the check before the issue map is fetched.
		if (!hasElement) { // there are no elements to check
			return;
		}

		// The issue map is fetched once and passed to every hasFileLevelTimescale call in the
		// loop.
		Map map = project.getSVTBIssuesWithKind(37);
		for ( RfNamedElement elem : allElements) {
			// With the filter on, an element with no delay control and no $time, $stime or
			// $realtime call is neither tested nor reported.
			if (checkOnlyIfTimeCalled && !usesTimeCalls(elem)) {
				continue;
			}
			// both checks are always evaluated
			if (!(hasFileLevelTimescale(map, elem) | hasTimeSpecification(elem))) {
				// no file level timescale and no timescale or timeunit/timeprecision for this element; report
				addHit(elem, getElementKindName(elem) + " '" + elem.getName()
						+ "' has no timescale or timeunit and timeprecision specified!");
			}
		}

	}

	// Returns true when the element's file is waived, or when a module, interface, program or
	// package has both timeprecision and timeunit directives; either one missing gives false. Any
	// other element type falls through to true. Example: a module with only timeunit and no file
	// timescale gets false here, so runCheck reports it.
	private boolean hasTimeSpecification(RfNamedElement element) {
		
		if (isWaived(element)) {
			return true;
		}

		// Runs once per element that is not waived, since a waived element returns above.
		checkTimeout();
		// The four branches repeat the same two tests because each type exposes its own directive
		// methods; both must hold, so their order does not change the result.
		if (element instanceof RfModule) {
			RfModule mod = (RfModule) element;
			if (!mod.hasDirectiveTimeprecision())
				return false;
			if (!mod.hasDirectiveTimeunit())
				return false;
		} else if (element instanceof RfInterface) {
			RfInterface mod = (RfInterface) element;
			if (!mod.hasDirectiveTimeprecision())
				return false;
			if (!mod.hasDirectiveTimeunit())
				return false;
		} else if (element instanceof RfProgram) {
			RfProgram mod = (RfProgram) element;
			if (!mod.hasDirectiveTimeprecision())
				return false;
			if (!mod.hasDirectiveTimeunit())
				return false;
		} else if (element instanceof RfPackage) {
			RfPackage mod = (RfPackage) element;
			if (!mod.hasDirectiveTimeprecision())
				return false;
			if (!mod.hasDirectiveTimeunit())
				return false;
		}
		
		return true;
	}

	// A new visitor per element keeps one element's delayFound from carrying over to the next; the
	// result is true once any visited object matched.
	private boolean usesTimeCalls(RfNamedElement elem) {
		LocalHidVisitor collector = new LocalHidVisitor();
		elem.visitHidObject(project.getRfProject(), collector);
		return collector.isDelayFound();
	}

	// setHolder must run before visit, because visit reads scope; delayFound only ever goes from
	// false to true.
	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {
		private RfNamedElement scope;
		private boolean delayFound = false;
		
		public LocalHidVisitor() {
			super();
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder must be an RfHidHolder whose scope is an RfNamedElement, or these casts
			// fail.
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject element) {
			
			// Objects in a scope with no file are not inspected.
			if (scope.getFile() == null) {
				return true;
			}

			if (element instanceof RfHidOperator) {
				RfHidOperator op = (RfHidOperator) element;
				if (op.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
					delayFound = true;
					return false;
				}
			} else if (element instanceof RfHid) {
				// Only a method call whose name is exactly $time, $stime or $realtime counts;
				// other names, such as $display, leave the flag false.
				if (((RfHid) element).isMethodCall(false)
						&& timeFunctionNames.contains(((RfHid) element).getName())) {
					delayFound = true;
					return false;
				}
				return true;
			}
			return true;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Class<IHidObject> getType() {
			return (Class) IHidObject.class;
		}
		
		public boolean isDelayFound() {
			return delayFound;
		}
	}
	
	// Names are matched exactly and case-sensitively by HashSet.contains.
	protected final static Set<String> timeFunctionNames = new HashSet<>(Arrays.asList("$time", "$stime", "$realtime"));

	@Override
	protected String onElement() {
		return null;
	}
	
	@Override
	public Collection<RfNamedElement> reportTimeouts() {

        // Kinds are matched as exact lowercase strings, and elements are added as modules,
        // interfaces, programs, then packages, which is the order runCheck visits and reports
        // them.
        Collection<RfNamedElement> allElements = new NullProtectedList<>();
        if (elementKinds.contains("module")) {
            allElements.addAll(project.getAllModules());
        }
        if (elementKinds.contains("interface")) {
            allElements.addAll(project.getAllInterfaces());
        }
        if (elementKinds.contains("program")) {
            allElements.addAll(project.getAllPrograms());
        }
        if (elementKinds.contains("package")) {
            allElements.addAll(project.getAllPackages());
        }

        return allElements;
    }

	// Gives the message prefix, e.g. "Module 'tb_top' has no timescale or timeunit and
	// timeprecision specified!"; any other element type gets an empty prefix.
	private String getElementKindName(RfNamedElement elem) {
		if (elem instanceof RfModule) {
			return "Module";
		} else if (elem instanceof RfInterface) {
			return "Interface";
		} else if (elem instanceof RfPackage) {
			return "Package";
		} else if (elem instanceof RfProgram) {
			return "Program";
		}
		return "";
	}
	

	// An element with no file is never waived; otherwise the waiver is looked up by the file's
	// parser path for this check.
	private boolean isWaived(RfNamedElement element) {
		RfFileDef fileDef = element.getFile();
		if (fileDef != null && project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this)) {
            return true;
        }

        return false;
	}
}
