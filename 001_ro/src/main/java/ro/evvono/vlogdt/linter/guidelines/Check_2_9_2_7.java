package ro.evvono.vlogdt.linter.guidelines;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Flags tasks and virtual interface fields declared in any class derived from the methodology
 * scoreboard base class, unless the scoreboard's file is waived.
 */
@CheckVersion("20.1.4")
@CheckID("XVM.2.9.2.7")
@CheckName("XVM.2.9.2.7")
@CheckLabel(labels = {
		RuleLabel.BANNED_API,
		RuleLabel.TASK,
		RuleLabel.VIRTUAL_INTERFACE,
		RuleLabel.SCOREBOARD,
		RuleLabel.VERIFICATION
})
@CheckTitle("Do not declare tasks and virtual interfaces in scoreboards")
@CheckDescription(
	"A scoreboard should not depend on the testbench clock. " +
	"Avoid tasks and virtual interfaces in scoreboards.\n" +
	"Check supports pre-waiving."
)
public class Check_2_9_2_7 extends OVMComplianceCheck {

	public Check_2_9_2_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Get the scoreboard base class
		String basePkg = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::");
		String base = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_scoreboard");

		// The base class name is built from the methodology prefix, so the package and class are
		// looked up under the project's methodology version.
		RfClass scoreboardBaseClass = project.getRfProject().getClass(basePkg + base, true);

		// If base class is not found, there are no scoreboards
		if (scoreboardBaseClass == null) {
			return; // nothing to do
		}

		// For each class that extends the base scoreboard class, find all tasks
		for (RfNamedElement e : project.getAllNonXVMClasses()) {

			if (!(e instanceof RfClass)) {
				continue;
			}

			RfClass someClass = (RfClass) e;

			// Only classes that are subclasses of the resolved base scoreboard are examined; all
			// other included classes are skipped.
			if (!someClass.isSubClass(scoreboardBaseClass)) {
				continue;
			}

			// Check all tasks and virtual interfaces inside the scoreboard class
			RfFileDef file = someClass.getFile();
			// A class with no file or no parser path cannot be checked against waivers, so it is
			// skipped rather than reported.
			if (file == null) {
				continue;
			}

			ParserPath scoreboardParserPath = file.getParserPath();
			if (scoreboardParserPath == null) {
				continue;
			}

			// If not waived
			if (!project.getProjectWaivers().isPathWaived(scoreboardParserPath, this)) {
				checkTimeout();
				checkMembers(someClass);
			}
		}
	}

	/**
	 * Checks if there are any tasks and virtual interfaces in the given RfClass
	 */
	private void checkMembers(RfClass someClass) {

		// The visitor's return value decides whether to descend into an element: returning false
		// after a task hit stops the visit below that task, while true keeps walking.
		someClass.accept(null, element -> {

			if (element.isPredefined()) {
				return true; // ignore predefined methods
			}

			if (!(element instanceof RfFunction) && !(element instanceof RfField)) {
				return true; // ignore elements that are neither functions nor fields
			}

			// If function is task
			if (element instanceof RfFunction){
				RfFunction func = (RfFunction) element;
				if (func.isTask()) {
					addHit(element, "Task '" + element.getFullName() + "' declared in scoreboard!");
					return false;
				} else {
					return true;
				}
			} else {
				RfField veriable = (RfField) element;

				// if virtual interface
				if (veriable.getDataType() != null && veriable.getDataType().isVirtualInterface())  {
					addHit(element, "Virtual interface '" + element.getFullName() + "' declared in scoreboard!");
					return true;
				}
				return true;
			}
		});
	}

}
