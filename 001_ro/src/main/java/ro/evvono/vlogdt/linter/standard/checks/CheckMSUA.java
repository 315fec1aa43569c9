/*
 * Flags calls to functions named print or sprint unless the called function is declared in a class
 * that descends from the methodology's object, factory or report message element base class.
 * runCheck first resolves those three base classes by package-qualified name and stores them in
 * allowedBaseClasses. It then walks every hierarchical identifier in the project and passes each
 * one to checkPrintCall. checkPrintCall reads allowedBaseClasses, so runCheck must fill that set
 * before checkPrintCall is used.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("MSUA")
@CheckName("MSUA")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.VERIFICATION})
@CheckTitle("Use Print() for Printing")
@CheckDescription("It is recommended to use the field macro automation for class printing (print() and sprint()). This allows environment integrators to quickly read and understand log files of OVCs coming from different resources."
		+ "If a user decides to manually implement the print() and sprint(). it is recommended to produce a similar output to what the automated print method introduce.\n\n"
		+ "Check supports pre-waiving.")
public class CheckMSUA extends OVMComplianceCheck {

	// Base classes whose descendants may define print and sprint without a hit; runCheck rebuilds
	// this set on every run.
	private Set<RfClass> allowedBaseClasses;

	public CheckMSUA(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// Without a parsed project there are no base classes to resolve and no identifiers to
		// visit, so the check ends with no hits.
		if (rfProject==null) {
			return;
		}
		RfClass rc;
		// Each name has the form prefixed _pkg, then ::, then the prefixed class name, where
		// OVMUtils.withMethodologyPrefix picks the prefix from the project's library kind; the two
		// lookups below follow the same pattern.
		rc = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_object"), 
				true
				);
		RfClass rc1;
		rc1 = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_factory"), 
				true
				);
		RfClass rc2;
		rc2 = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_report_message_element_base"), 
				true
				);
		// Membership in this set is what hasAncestorIn tests, so a class passes if any one of its
		// ancestors is one of the three.
		allowedBaseClasses = new HashSet<>(Arrays.asList(rc, rc1, rc2));
		
		// The lambda only forwards the parser path and hid; all filtering happens in
		// checkPrintCall.
		LintUtils.forEachHid(rfProject, (context) -> {
			checkPrintCall(context.getParserPath(), context.getHid());
		}, this);
	}

	// Only resolved elements that are functions named exactly print or sprint are considered, so
	// the case-sensitive comparison lets a function named Print through. A matching call passes
	// only when the class that declares the function has an ancestor in allowedBaseClasses.
	public void checkPrintCall(ParserPath parserPath, RfHid hid) {
		IRfNamedElement element = hid.getElement();
		RfFunction function;
		if(element instanceof RfFunction){
			function = (RfFunction) element;
			String name = function.getName();
			if(name.equals("print") || name.equals("sprint")) {
				// This is the scope where the called function is declared, not where the call is
				// written, so the test is about which print implementation is used.
				RfNamedElement enclosingScope = function.getEnclosingScope();
				RfClass rc;
				if(enclosingScope instanceof RfClass){
					rc = (RfClass) enclosingScope;
					if (LintUtils.hasAncestorIn(rc, allowedBaseClasses)) {
						return;
					}
					// Reached for a class outside the allowed hierarchy, for example a user class
					// with its own print that extends none of the three base classes.
					addHits(parserPath, hid, "Use of some other print/sprint function!");
				} else {
					// A print or sprint declared outside any class, such as a package-level
					// function, is reported with the same message.
					addHits(parserPath, hid, "Use of some other print/sprint function!");
				}
			}
		}
	}

}
