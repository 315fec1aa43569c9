/*
 * Reports wait statements, event controls and delay controls found in classes that do not descend
 * from the methodology library's driver or monitor class. runCheck resolves those two base classes
 * by qualified name, then walks every project class and hands the ones that pass the waiver,
 * virtual-sequence and ancestry filters to one shared LocalHidVisitor. The traversal gives the
 * visitor its parser path and holder, and visit then classifies each operator and records a hit
 * against that stored parser path. Both boolean parameters are consulted: skipVirtualSequences in
 * the runCheck loop and skipCovergroups inside the visitor.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.22")
@CheckID("R.1244")
@CheckName("R.1244")
@CheckLabel(labels = {RuleLabel.DELAY, RuleLabel.DRIVER, RuleLabel.MONITOR, RuleLabel.VERIFICATION})
@CheckTitle("Do not use explicit delays outside of drivers and monitors")
@CheckDescription(
		"Usage of delay statements, edge and wait events are forbidden outside " +
		"drivers and monitors" +
		"\n\n" +
		"XVM components or sequences that provide transactions to the driver should provide transaction-level ports and " +
		"exports that do not block the execution of the driver so that it is always able to react immediately to signals in " +
		"the DUT" +
		"\n\n" +
		"Example:" +
		"\n\n" +
		"class A extends xvm_driver;\n" +
		"\tfunction foo(clk);\n" +
		"\t\t#10;\t\t\t\t\t\t\t// allowed\n" +
		"\tendfunction\n" +
		"endclass\n" +
		"\n" +
		"class B extends xvm_object;\n" +
		"\tfunction foo(clk);\n" +
		"\t\twhile (1) begin\n" +
		"\t\t\t@(clk);\t\t\t\t\t\t// not allowed\n" +
		"\t\tend\n" +
		"\tendfunction\n" +
		"endclass" +
		"\n\n" +
		"Check supports pre-waiving."
)

public class Check_R_1244 extends OVMComplianceCheck {

	@CheckParameter(name = "skipVirtualSequences", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, virtual sequences will be skipped from checking.")		
	private boolean skipVirtualSequences;
	
	@CheckParameter(name = "skipCovergroups", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, covergroups will be skipped from checking.")		
	private boolean skipCovergroups;
	
	// Inner (non-static) class so it can read skipCovergroups and call the check's addHit. One
	// instance is reused for every class, so parserPath and scope hold whatever the traversal last
	// set.
	class LocalHidVisitor implements IHidVisitor {
		
	    private ParserPath 		parserPath;	  
		private IRfNamedElement scope;

		public LocalHidVisitor() {
			// do nothing!
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			// Only a HidHolder gives a scope here; any other holder kind leaves scope at its
			// previous value.
			if (holder instanceof HidHolder) {
				scope = ((HidHolder)holder).getScope();
			}
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkOperator((RfHidOperator)obj);
		}
		
		/**
		 * Always returns true, so the traversal goes on after a hit and every matching operator in
		 * the class is reported. The else-if chain gives each operator at most one hit: an
		 * operator that is both a wait event control and an event control is reported only as a
		 * wait statement.
		 */
		public boolean checkOperator(RfHidOperator op) {
			if (op == null) {
				return true;
			}
			// Relies on setHolder having set scope before the first visit. With skipCovergroups
			// on, any operator whose scope has an enclosing covergroup is ignored.
			if (skipCovergroups && (scope.getEnclosingScope(RfCovergroup.class) != null)) {
				return true;
			}
			if (op.isWaitEventControl()) {
				addHit(parserPath, op.getOccurrence(), "Wait statement '" + HidUtils.toNiceString(op) + "' used outside a driver or a monitor!");
			}
			else if (op.isVlogEventControl()) {
				addHit(parserPath, op.getOccurrence(), "Event control '" + HidUtils.toNiceString(op) + "' used outside a driver or a monitor!");
			}
			else if (op.isVlogDelayControlStatement()) {
				addHit(parserPath, op.getOccurrence(), "Explicit delay '" + HidUtils.toNiceString(op) + "' used outside a driver or a monitor!");
			}
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public void setParserPath(ParserPath parser) {
			parserPath = parser;
		}
	}

	public Check_R_1244(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Each name is the library package name, then "::", then the library's driver (or, below,
		// monitor) class name, both built by OVMUtils.getPrefixedName from the project's library
		// kind.
		final String driverQualifiedName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg")
				+ "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_driver");
		RfClass driverClass = project.getRfProject().getClass(driverQualifiedName, true);

		final String monitorQualifiedName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg")
				+ "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_monitor");
		RfClass monitorClass = project.getRfProject().getClass(monitorQualifiedName, true);
		
		HashSet<RfClass> skippedClasses = new HashSet(Arrays.asList(new RfClass[] { driverClass, monitorClass }));
		
		// The set above is built before this test but only used once both classes are known to be
		// non-null; if either is missing the check reports nothing at all.
		if ((driverClass == null) || (monitorClass == null)) {
			return;
		}
		
		LocalHidVisitor localVisitor = new LocalHidVisitor();
		
		// checkTimeout is called once per class before filtering. Filters run in order: waived
		// file, virtual sequence (only when skipVirtualSequences is set), then any ancestor in the
		// driver/monitor set; the first match skips the class.
		for (RfClass clazz : project.getAllClasses()) {
			checkTimeout();
			if (isSkippedFile(clazz.getFile())) {
				continue;
			} else if (skipVirtualSequences && LintUtils.isParentSpecializedWithout(clazz, project.sequenceClass, project.sequenceItemClass)) {
				continue;
			} else if (LintUtils.hasAncestorIn(clazz, skippedClasses)) {
				continue;
			}
			
			clazz.visitHidObject(project.getRfProject(), localVisitor);
		}
	}

	// A class with no file is never treated as waived and is checked; otherwise the project
	// waivers decide from the file's parser path for this check.
	private boolean isSkippedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
	
}
