package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * Analysis ports should be present inside a monitor.
 */
@CheckVersion("3.1")
@CheckID("XVM23a")
@CheckName("XVM23a")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.ANALYSIS_PORT, RuleLabel.VERIFICATION })
@CheckTitle("Monitor Has Analysis Ports")
@CheckDescription("To properly connect to a scoreboard, xvm_analysis_ports should be implemented inside a monitor class.\n\n"
		+ "Exception: Virtual monitors are not checked.\n\n"
		+ "Check supports pre-waiving.")
public class CheckOVM23a extends OVMComplianceCheck {

	public CheckOVM23a(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// The port type name gets the methodology's prefix, so the type-name match below follows
		// the project version.
		String tlmAnalysisPortName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_analysis_port");

		RfClass monitorClass = project.monitorClass;
		if (monitorClass == null)
			return;

		// The base monitor class is marked as seen up front and is never reported itself; only its
		// subclasses are checked.
		Set<RfClass> analyzed = new HashSet<RfClass>();
		analyzed.add(monitorClass);
		scanChildren(monitorClass, tlmAnalysisPortName, analyzed);
	}

	/**
	 * Recursive method scanning a class tree for the desired field.
	 *
	 * @param baseClass
	 *            parent class
	 * @param fieldTypeName
	 *            name of the searched field
	 * @param analyzed
	 *            already analyzed classes (to avoid inheritance loops)
	 */
	private void scanChildren(RfClass baseClass, String fieldTypeName, Set<RfClass> analyzed) {

		// run3() is called once for every class whose children are walked.
		checkTimeout();

		if (baseClass.getChildren() == null)
			return;

		for (RfClass child : baseClass.getChildren()) {

			// don't analyze twice
			if (analyzed.contains(child))
				continue;
			// Marked before recursing so that a class reached by two paths, or an inheritance
			// cycle, is handled only once.
			analyzed.add(child);

			boolean alreadyImplements = hasAnalysisPort(child, fieldTypeName);

			// Waived and virtual classes get no hit, but they are still walked so their subclasses
			// are checked.
			if (!isWaived(child.getFile()) && !child.hasVirtualQualifier() && !alreadyImplements) {
				addHit(child, fieldTypeName + " is not implemented in monitor '" + child.getName() + "'!");
			}
			// Once a class has a port its subclasses inherit it, so that branch of the tree is not
			// walked further.
			if (!alreadyImplements) {
				scanChildren(child, fieldTypeName, analyzed);
			}
		}
	}

	/**
	 * Returns TRUE if the monitorName class has at least one field with the
	 * searched type
	 *
	 * @param monitorName
	 *            class whose fields are searched
	 * @param fieldTypeName
	 *            name of the searched field type
	 */
	private boolean hasAnalysisPort(RfClass monitorName, String fieldTypeName) {

		// Fields are searched at depth 2 with the last argument 1, and private ones are included.
		List<RfField> dataFields = monitorName.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if (dataFields == null)
			return false;

		for (RfField dataField : dataFields) {

			RfClass dataFieldClass = LintUtils.getClassOfField(dataField);
			// The match is on the exact simple class name, so a parameterized or differently named
			// port type does not count.
			if (dataFieldClass != null && fieldTypeName.equals(dataFieldClass.getName())) {
				return true;
			}
		}

		return false;
	}

	private boolean isWaived(RfFileDef file) {

		if (file == null)
			return false;

		return (project.getProjectWaivers().isPathWaived(file.getParserPath(), this));
	}
}
