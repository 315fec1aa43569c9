/*
 * Reports DPI functions whose names do not fit a configured regular expression, with one pattern
 * for import DPI methods and one for export. runCheck first rejects a configuration where both
 * patterns are empty. It then pools the project's functions and tasks into one list and keeps only
 * named RfFunction elements marked as DPI. Each of these is tested against the pattern for its
 * direction, and a direction whose pattern is empty is not checked at all.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1.6")
@CheckID("SVTB.27.11.1")
@CheckName("SVTB.27.11.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.DPI, RuleLabel.METHOD})
@CheckTitle("DPI methods naming pattern")
@CheckDescription("All import/export DPI methods must match the importDPINamePattern/exportDPINamePattern pattern.")
public class Check_SVTB_27_11_1 extends OVMComplianceCheck {

	// Defaults to an empty pattern, which makes runCheck skip import DPI methods rather than test
	// them against an empty regex.
	@CheckParameter(name = "importDPINamePattern",
					required = CheckParameterRequired.OPTIONAL,
					type = CheckParameterType.REGEX,
					defaultValue = "",
					description = "The import DPI method name pattern.")
	private Pattern importDpiNamePattern;
	
	@CheckParameter(name = "exportDPINamePattern",
					required = CheckParameterRequired.OPTIONAL,
					type = CheckParameterType.REGEX,
					defaultValue = "",
					description = "The export DPI method name pattern.")
	private Pattern exportDpiNamePattern;

	public Check_SVTB_27_11_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With both patterns empty there is nothing to check, so a config error is raised and no
		// element is examined; with only one empty, the other direction is still checked.
		if (importDpiNamePattern.pattern().isEmpty() && exportDpiNamePattern.pattern().isEmpty()) {
			addConfigError("Neither 'importDPINamePattern' nor 'exportDPINamePattern' parameter was specified!", false);
			return;
		}
		
		// Check all functions and tasks from project.
		NullProtectedList<RfNamedElement> namedElements = new NullProtectedList<RfNamedElement>();
		namedElements.addAll(project.getAllFunctions());
		namedElements.addAll(project.getAllTasks());
		for (RfNamedElement f : namedElements) {
			checkTimeout();
			// Elements that are not RfFunction instances are skipped, whichever of the two lists
			// they came from.
			if (f == null || !(f instanceof RfFunction)) {
				continue;
			}
			String name = f.getName();
			if (name == null) {
				continue;
			}
			RfFunction function = (RfFunction) f;
			if (!function.isDPI()) {
				continue;
			}
			Pattern nameRegex = null;
			if (function.isImportDPI()) {
				nameRegex = importDpiNamePattern;
			} else {
				nameRegex = exportDpiNamePattern;
			}
			if (nameRegex.pattern().isEmpty()) {
				continue;
			}
			// matches() needs the whole name to fit: with pattern dpi_.* the name dpi_read passes
			// and read is a hit, while the bare pattern dpi_ would reject dpi_read.
			if (!nameRegex.matcher(name).matches()) {
				// illegal name
				addHit(f, "Illegal name for DPI method '" + name + "'!");
			}
		}
	}

}
