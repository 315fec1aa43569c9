/*
 * Walks every hierarchical identifier in the project and reports each call to the library's
 * run_test that passes any argument, whether the package-level task or the root class method. The
 * visitor applies cheap filters first: is it a method call, is its path waived, is its short name
 * run_test. Only then does it resolve the element and compare its full name against the two
 * library targets. Each offending call is reported at its own occurrence, and waiver lookup goes
 * through isExcluded.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("17.1.26")
@CheckID("XVM65")
@CheckName("XVM65")
@CheckLabel(labels = { RuleLabel.TEST, RuleLabel.METHOD, RuleLabel.ARGUMENT,
		RuleLabel.VERIFICATION })
@CheckTitle("run_test() must be called without arguments")
@CheckDescription("run_test() must be called without any arguments.\n"
		+ "\n" + "Check supports pre-waiving.")
public class CheckOVM65 extends OVMComplianceCheck {
	public CheckOVM65(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		final String pkgName = OVMUtils.getPrefixedName(project.getLibraryKind(),"_pkg");
		final String rootName = OVMUtils.getPrefixedName(project.getLibraryKind(),"_root");

		// Both targets are built from the library-kind prefixed package and root names. A user
		// method or task named run_test in any other scope resolves to a different full name and
		// is ignored.
		final String rootClassRunTest = pkgName + "::" + rootName + ".run_test";
		final String runTest = pkgName + "::run_test";

		RfHidVisitor hidVisitor = new RfHidVisitor() {
			public boolean visitHid(RfHid hid) {
				RfHid h = hid;

				// Every path through this visitor returns true, including the one that records
				// hits.
				if (!h.isMethodCall(false)) {
					return true;
				}

				// The waiver test runs before name resolution, so a waived path costs no element
				// lookup.
				if (isExcluded(parserPath)) {
					return true;
				}

				if (!("run_test".equals(h.getName()))) {
					return true;
				}

				// An unresolved call cannot be matched to either library target, so it is passed
				// over instead of reported.
				IRfNamedElement element = h.getElement();
				if (element == null) {
					return true;
				}

				// The timeout check runs only for calls already known to be named run_test.
				checkTimeout();
				// The cast assumes that the resolved element is an RfNamedElement.
				String fullName = ((RfNamedElement) element).getFullName();
				if (!(runTest.equals(fullName) || rootClassRunTest
						.equals(fullName))) {
					return true;
				}

				// One hid can yield several MethodCall entries, and each one with a non-empty
				// argumentValuesMap gets its own hit at its occurrence. A null or empty map counts
				// as a call with no arguments.
				for (MethodCall methodCall : MethodCallUtils
						.getMethodCalls(h)) {
					if (methodCall.argumentValuesMap != null
							&& !methodCall.argumentValuesMap.isEmpty()) {
						addHit(parserPath,
								methodCall.occurrence,
								"Task 'run_test()' should be called without arguments!");
					}
				}

				return true;
			}

			@Override
			public boolean visit(IHidObject hidObj) {
				// Every visited object is cast to RfHid before filtering.
				return visitHid((RfHid) hidObj);
			}

		};

		RfProject rfProject = project.getRfProject();

		rfProject.visitHidObject(null, hidVisitor);
	}

	/**
	 * Verifies if the current element specified by the {@link ParserPath} is
	 * excluded by the waivers file
	 * 
	 * @param hidParserPath
	 *            the {@link ParserPath} which contains a reference to the
	 *            internal path and the relative path in the related file
	 * @return true if the current element specified by the {@link ParserPath}
	 *         is excluded by the waivers file,otherwise false
	 */
	protected boolean isExcluded(ParserPath hidParserPath) {
		// Delegates to the project waivers, passing this check together with the path.
		return project.getProjectWaivers().isPathWaived(hidParserPath, this);
	}

}
