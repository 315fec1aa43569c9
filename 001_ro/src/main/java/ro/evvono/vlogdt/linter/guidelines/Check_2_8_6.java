package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Map;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * XVM.2.8.6: Encapsulate test sequences.
 */
@CheckVersion("3.1")
@CheckID("XVM.2.8.6")
@CheckName("XVM.2.8.6")
@CheckTitle("Encapsulate test sequences")
@CheckDescription("The run phase of a testcase should only be used to select and start the test sequence.\n"
		+ "The run phase is not allowed to directly drive any interfaces.\n"
		+ "This keeps all of the testcases encapsulated in reuseable sequences.\n"
		+ "This allows the test sequence to be directly reused for additional tests or even vertically - in an "
		+ "environment that reuses ''this'' environment.\n"
		+ "Directed tests should be encapsulated as sequences. Directed tests defined within the test class run "
		+ "phase, while allowed, are strongly discouraged. "
		+ "Testcases cannot be reused - but sequences can.\n\n"
		+ "Implementation Notes:\n"
		+ "Testcases whose name ends with _dir_test are not checked.")
public class Check_2_8_6 extends OVMComplianceCheck {

	/**
	 * Constructor.
	 *
	 * @param project  the owner project
	 * @param category the category
	 */
	public Check_2_8_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/** {@inheritDoc} */
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// tracking these issues is needed for the check
		rfProject.lintTrackP2LInfo(33);
		// Issue kinds 33 and 77 must be tracked at load time, or getIssuesOfKindAll returns
		// nothing for them in check().
		rfProject.lintTrackP2LInfo(77);
	}

	/** {@inheritDoc} */
	@Override
	public void runCheck() {
		String phaseName = project.getRunPhaseMethodName();

		// Without a resolved test class there is no subclass to restrict hits to, so nothing is
		// reported.
		if (project.testClass != null) {
			// check all the file issues grouped by "file name".
			checkIssues(project.getSVTBIssuesWithKind(33), phaseName);
			checkIssues(project.getSVTBIssuesWithKind(77), phaseName);
		}
	}

	/**
	 * Check the available issues.
	 * 
	 * @param allIssues
	 *            the issues for the given analysis
	 * @param phaseName
	 *            the phase name to analyze
	 */
	private void checkIssues(Map<ParserPath, List<SVTBIssues>> allIssues, String phaseName) {
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : allIssues.entrySet()) {
			ParserPath path = entry.getKey();

			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(path);
			if (fileDef == null) {
				// should not happen
				continue;
			}

			List<SVTBIssues> issues = entry.getValue();
			if (issues == null || issues.isEmpty()) {
				// should not happen
				continue;
			}

			// Runs once per file that has issues, before its issues are scanned.
			checkTimeout();

			for (SVTBIssues issue : issues) {
				// get the scope where the issue was identified
				RfDefElement scope = fileDef.getScope(issue.getOffset(), true);
				if (scope == null) {
					continue;
				}

				// check for RF elements only
				RfNamedElement namedElement = scope.getNamedElement();
				if (namedElement == null) {
					continue;
				}

				RfFunction function = getEnclosingFunction(namedElement);
				if (function == null || function.getName() == null) {
					// no context or no name?
					continue;
				}

				// Only code directly in the run phase counts; helper functions the phase calls are
				// not followed.
				if (!function.getName().equals(phaseName)) {
					// not in the expected phase
					continue;
				}

				RfClass rc = getEnclosingClass(namedElement);
				// The class must be a subclass of the test class; names ending in _dir_test are
				// skipped as directed tests.
				if (rc == null || !rc.isSubClass(project.testClass) || rc.getName() == null
						|| rc.getName().endsWith("_dir_test")) {
					// no context, not in the testclass or a directed teste
					continue;
				}

				String info = issue.getInfo();
				if (info == null) {
					continue;
				}

				// check if the messages corresponds to driving some field
				if (drivesInterfaceField(namedElement, issue.getOffset(), info)) {
					// if so - report it
					addHit(path, issue.getLine(), phaseName + "() of testcase '" + rc.getName()
							+ "' drives '" + info + "'!", issue.getReparseInfo());
				}
			}
		}

	}

	/**
	 * Check if the issue string indicates that something in the given context is drives the interface.
	 * 
	 * @param namedElement
	 *            the context
	 * @param offset
	 *            the offset for name resolution
	 * @param info
	 *            the info of the P2L analysis as they were generated, they contain the interface field which is driven.
	 */
	private boolean drivesInterfaceField(RfNamedElement namedElement, int offset, String info) {
		// get the first element of the dotted name
		String head = info.split("\\.")[0];
		if (head == null) {
			return false;
		}

		// try to resolve it
		RfNamedElement resolved = LintUtils.resolveExprElement(project.getRfProject(), namedElement, offset, head);
		// Only a field whose closest type container is an interface counts as driving an
		// interface.
		if (resolved != null && resolved instanceof RfField) {
			// return true if it's an interface field
			RfNamedElement closestTypeContainer = resolved.getClosestTypeContainer();
			if (closestTypeContainer != null && closestTypeContainer instanceof RfInterface) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return the parent class that contains rfElement.
	 *
	 * @param rfElement
	 * @return the parent class or null
	 */
	private RfClass getEnclosingClass(RfNamedElement rfElement) {
		// Walks outward through enclosing scopes, so the nearest enclosing class wins, e.g. the
		// class around a function's body.
		for (RfNamedElement current = rfElement; current != null; current = current.getEnclosingScope()) {
			if (current instanceof RfClass) {
				return (RfClass) current;
			}
		}
		return null;
	}

	/**
	 * Return the parent function that contains rfElement.
	 *
	 * @param rfElement
	 * @return the parent function or null
	 */
	private RfFunction getEnclosingFunction(RfNamedElement rfElement) {
		for (RfNamedElement current = rfElement; current != null; current = current.getEnclosingScope()) {
			if (current instanceof RfFunction) {
				return (RfFunction) current;
			}
		}
		return null;
	}

}
