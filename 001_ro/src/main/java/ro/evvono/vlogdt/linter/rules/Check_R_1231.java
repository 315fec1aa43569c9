/*
 * Flags calls to the library's set_report_verbosity_level method when they are made inside classes
 * derived from configured base classes, or on fields whose class derives from them. runCheck
 * builds the method's full name for the project's library kind and resolves each configured base
 * class name. It then walks every hid in the project with a visitor that records the scope of the
 * current holder. A matching call with no parent hid is attributed to its enclosing class, while a
 * call through a field is attributed to the class LintUtils.getClassOfField returns for that
 * field. reportVerbositySet then adds one hit per configured base class that class descends from.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckID("R.1231")
@CheckName("R.1231")
@CheckVersion("23.1.20")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.TEST, RuleLabel.VERIFICATION })
@CheckTitle("Do not set verbosity level in tests")
@CheckDescription("Do not call set_report_verbosity_level on tests and in tests. Verbosity should only be set through the command line argument.\n"
		+ "\n"
		+ "Example:\n"
		+ "class my_test extends uvm_test;\n"
		+ "	function foo();\n"
		+ "		set_report_verbosity_level(UVM_HIGH); // not allowed\n"
		+ "	endfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "class a;\n"
		+ "	my_test test;\n"
		+ "	function foo();\n"
		+ "		test.set_report_verbosity_level(UVM_HIGH); // not allowed\n"
		+ "	endfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1231 extends OVMComplianceCheck {

	// runCheck assigns this before the visitor starts, and checkHid compares against it. The
	// visitor must therefore not run before this assignment.
	private String reportMethodName;

	// The default value gives a single entry, and runCheck resolves each name to a class.
	@CheckParameter(name = "baseClasses", type = CheckParameterType.CSL_STRING, defaultValue = "xvm_pkg::xvm_test", description = "Comma separated list of base classes for which the extending classes should not set the report verbosity level.", required = CheckParameterRequired.OPTIONAL)
	protected Set<String> baseClassNames;
	// Rebuilt on every runCheck from baseClassNames, and read by reportVerbositySet.
	private Set<RfClass> baseClassSet;

	public Check_R_1231(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		RfProject prj = project.getRfProject();
		if (prj == null) {
			return;
		}

		// The name has the form "<pkg>::<report_object>.set_report_verbosity_level", with both
		// parts prefixed according to the library kind. It is compared whole against
		// RfFunction.getFullName.
		reportMethodName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.getPrefixedName(project.getLibraryKind(), "_report_object") + ".set_report_verbosity_level";

		baseClassSet = new HashSet<RfClass>();
		for (String className : baseClassNames) {
			baseClassSet.add(project.getRfProject().getClass(className, true));
		}

		// The walk starts at the project itself, so hids in every file are visited.
		prj.visitHidObject(prj, new LocalRfHidVisitor());
	}

	private final class LocalRfHidVisitor extends RfHidVisitor {

		/**
		 * setHolder overwrites this for each holder. An unqualified call is therefore attributed
		 * using the scope of the holder currently being visited.
		 */
		RfNamedElement scope;

		@Override
		public void setHolder(IHidHolder holder) {
			// Both casts expect the holder to be an RfHidHolder whose scope is an RfNamedElement.
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			// checkHid returns true on every path, so the walk is never cut short.
			return checkHid((RfHid) object);
		}

		public boolean checkHid(RfHid hid) {

			// make sure the hid is a function call
			if (!hid.isMethodCall(false)) {
				return true;
			}

			// The waiver lookup comes after the method-call test, so hids that are not calls skip
			// it.
			if (isWaived(parserPath)) {
				return true;
			}
			checkTimeout();

			// make sure the function called is the report method
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			RfFunction function = (RfFunction) hid.getElement();
			String actualMethodName = function.getFullName();
			// The call must resolve to exactly the library method's full name; any other method is
			// ignored.
			if (!reportMethodName.equals(actualMethodName)) {
				return true;
			}

			// case: report verbosity set in a method of the class
			if (hid.getParentHid() == null) {
				RfClass rc = scope.getEnclosingScope(RfClass.class);
				if (rc == null) {
					return true;
				}

				reportVerbositySet(parserPath, hid, rc, null);
				return true;
			}

			Hid parentHid = hid.getParentHid();

			// case: report verbosity set on a field of the class
			if (!(parentHid.getElement() instanceof RfNamedElement)) {
				return true;
			}
			RfNamedElement rfElement = (RfNamedElement) parentHid.getElement();

			if (!(rfElement instanceof RfField)) {
				return true;
			}
			RfField field = (RfField) rfElement;
			// When no class is found for the field, nothing is reported.
			RfClass rc = LintUtils.getClassOfField(field);
			if (rc == null) {
				return true;
			}

			reportVerbositySet(parserPath, hid, rc, field);

			return true;
		}
	}

	// Adds one hit for each configured base class that rc descends from, so listing both a class
	// and its ancestor gives two hits for the same call. The messages read "...set in '<class>'
	// class!" or "...set on field '<field>' of type '<class>'!".
	public void reportVerbositySet(ParserPath file, RfHid hid, RfClass rc, RfField field) {

		for (RfClass baseClass : baseClassSet) {
			if (LintUtils.hasAncestor(rc, baseClass)) {
				addHits(file, hid,
						"Report verbosity level has been set "
								+ ((field == null) ? "in '" : "on field '" + field.getFullName() + "' of type '")
								+ rc.getFullName() + ((field == null) ? "' class" : "'") + "!");
			}
		}
	}

	// Delegates to the project waivers for this check and the given path.
	protected boolean isWaived(ParserPath file) {
		return this.project.getProjectWaivers().isPathWaived(file, this);
	}
}
