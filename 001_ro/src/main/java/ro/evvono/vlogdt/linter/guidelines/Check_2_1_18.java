/*
 * Reports fields that hold driver, monitor or scoreboard handles inside classes derived from the
 * methodology's scoreboard, driver or monitor base class. runCheck first looks up the three base
 * classes by their prefixed package-qualified names and stops without any hit if any one is
 * missing. It then walks the project's non-XVM classes, keeps those deriving from at least one
 * base, and skips classes whose file path is absent or waived. reportHandleFields reports each
 * field whose class derives from any base.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.5")
@CheckID("XVM.2.1.18")
@CheckName("XVM.2.1.18")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR,
		RuleLabel.SCOREBOARD, RuleLabel.DRIVER, RuleLabel.VERIFICATION })
@CheckTitle("Drivers, monitors and scoreboards should not contain handles to drivers, monitors or scoreboards")
@CheckDescription("This rule flags fields of type driver, monitor or scoreboard in drivers, monitors and scoreboards.\n\n"
		+ "Check supports pre-waiving.")
public class Check_2_1_18 extends OVMComplianceCheck {

	// These are set at the start of runCheck and read by reportHandleFields, so that method is
	// only valid after all three lookups succeed.
	RfClass scoreboardClass;
	RfClass driverClass;
	RfClass monitorClass;

	/**
	 * Instantiates a new check.
	 * 
	 * @param ovmProject
	 *            the ovm project
	 * @param category
	 *            the category
	 */
	public Check_2_1_18(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		// for each driver, scoreboard or monitor, get fields of class type and
		// see if they are of scoreboard, driver, monitor type.
		scoreboardClass = project.getRfProject().getClass(
				OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::")
						+ OVMUtils.addMethodologyPrefix(project.getLibraryKind(),
								"_scoreboard"), true);
		if (scoreboardClass == null)
			return;
		driverClass = project.getRfProject().getClass(
				OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::")
						+ OVMUtils.addMethodologyPrefix(project.getLibraryKind(),
								"_driver"), true);
		if (driverClass == null)
			return;
		monitorClass = project.getRfProject().getClass(
				OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::")
						+ OVMUtils.addMethodologyPrefix(project.getLibraryKind(),
								"_monitor"), true);
		if (monitorClass == null)
			return;

		// get all scoreboards, drivers and monitors
		for (RfNamedElement elem : project.getAllNonXVMClasses()) {
			if (!(elem instanceof RfClass))
				continue;
			RfClass rfClass = (RfClass) elem;

			boolean isScoreboard = LintUtils.hasAncestor(rfClass,
					scoreboardClass);
			boolean isDriver = LintUtils.hasAncestor(rfClass,
					driverClass);
			boolean isMonitor = LintUtils.hasAncestor(rfClass,
					monitorClass);
			
			if (!isScoreboard && !isDriver && !isMonitor) {
				continue;
			}
			
			//check waivers
			RfFileDef file = rfClass.getFile();
			// Without a file or parser path the waiver lookup cannot run, so such a class is
			// skipped rather than reported.
			if (file == null) {
				continue;
			}

			ParserPath path = file.getParserPath();
			if (path == null) {
				continue;
			}
			if (project.getProjectWaivers().isPathWaived(path, this))
				continue;

			checkTimeout();

			// get get scoreboard, driver and monitor fields in the current
			// scoreboard, driver, monitor class
			if (isScoreboard) {
				reportHandleFields(rfClass, "scoreboard");
				continue;
			}
			if (isDriver) {
				reportHandleFields(rfClass, "driver");
				continue;
			}

			if (isMonitor) {
				reportHandleFields(rfClass, "monitor");
				continue;
			}

		}
	}

	// The parameter holds any of the three kinds; type is only the word used in the message. Each
	// field gets at most one hit, tested in the order scoreboard, driver, monitor. For example, a
	// driver with a field whose class extends the monitor base yields "Monitor used in driver
	// '<full name>'!". Fields with no resolvable class are skipped.
	private void reportHandleFields(RfClass scoreboard, String type) {
		List<RfField> fields = scoreboard.getFields();
		if (fields == null) {
			return;
		}

		for (RfField field : fields) {
			RfClass fClass = LintUtils.getClassOfField(field);
			if (fClass == null) {
				continue;
			}

			if (LintUtils.hasAncestor(fClass, scoreboardClass)) {
				addHit(field, "Scoreboard used in " + type + " '"
						+ scoreboard.getFullName() + "'!");
				continue;
			}
			if (LintUtils.hasAncestor(fClass, driverClass)) {
				addHit(field, "Driver used in " + type + " '"
						+ scoreboard.getFullName() + "'!");
				continue;
			}
			if (LintUtils.hasAncestor(fClass, monitorClass)) {
				addHit(field, "Monitor used in " + type + " '"
						+ scoreboard.getFullName() + "'!");
				continue;
			}
		}
	}

}
