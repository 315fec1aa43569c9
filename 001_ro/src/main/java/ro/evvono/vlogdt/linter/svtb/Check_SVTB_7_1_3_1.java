/*
 * Reports extern constructors, functions, tasks and constraints of classes, limited to the kinds
 * named in the illegalExternConstructs parameter. runCheck walks the classes from
 * getAllNonXVMClasses and skips waived files and type aliases. For each enabled kind it collects
 * that kind's members into a fresh list and hands it to reportExternElements, which keeps only the
 * extern ones and reports each with the kind word in the message.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * See check documentation at {@link CheckDescription}
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.7.1.3.1")
@CheckName(value = "SVTB.7.1.3.1")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.EXTERN, RuleLabel.VERIFICATION})
@CheckTitle(value = "Illegal extern declaration")
@CheckDescription(value = "Extern declarations are not allowed.\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_7_1_3_1 extends OVMComplianceCheck {

	// Holds the kind words from the parameter, all four by default. runCheck tests membership by
	// exact string, so a word other than constructor, function, task or constraint enables
	// nothing.
	@CheckParameter(defaultValue = "constructor, function, task, constraint", description = "Comma separated list of constructor, function, task, constraint.", name = "illegalExternConstructs", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> illegalConstructs;

	/**
	 * Constructor
	 *
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_3_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement namedElement : project.getAllNonXVMClasses()) {
			// Runs before the waiver and alias tests, so skipped elements also pass through it.
			checkTimeout();

			final RfFileDef classFile = namedElement.getFile();
			if (isFileExcluded(classFile)) {
				continue;
			}

			// Type aliases are skipped, so members are only queried on the remaining elements.
			if (namedElement instanceof RfTypeAlias) {
				continue;
			}

			// A fresh list per kind keeps each report to members of that kind and lets the message
			// name it.
			List<RfNamedElement> externElements = new ArrayList<>();
			if (illegalConstructs.contains("constructor")) {
				externElements.addAll(
						namedElement.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
				reportExternElements(externElements, "constructor");
			}

			externElements = new ArrayList<>();
			if (illegalConstructs.contains("function")) {
				externElements
						.addAll(namedElement.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
				reportExternElements(externElements, "function");
			}

			externElements = new ArrayList<>();
			if (illegalConstructs.contains("task")) {
				externElements.addAll(namedElement.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
				reportExternElements(externElements, "task");
			}

			externElements = new ArrayList<>();
			if (illegalConstructs.contains("constraint")) {
				externElements.addAll(namedElement.getConstraintsWithPrefix("", 2, 1));
				reportExternElements(externElements, "constraint");
			}
		}
	}

	/**
	 * Reports each extern element of the list
	 *
	 * @param externElements
	 * @param action kind of construct, used in the message
	 */
	private void reportExternElements(List<RfNamedElement> externElements, final String action) {
		for (RfNamedElement externElement : externElements) {
			// Null entries and members not declared extern are ignored.
			if (externElement == null || !externElement.isExtern()) {
				continue;
			}
			// For example, an extern task named run, with the task kind enabled, gives "Illegal
			// extern task 'run'!".
			addHit(externElement,
					"Illegal extern " + action + " '" + externElement.getName() + "'!");
		}
	}

	// A null file counts as not waived.
	private boolean isFileExcluded(final RfFileDef rfFileDef) {
		if (rfFileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
