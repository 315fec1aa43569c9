package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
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

@CheckVersion("17.1.2")
@CheckID("SVTB.2.14")
@CheckName("SVTB.2.14")
@CheckLabel(labels = RuleLabel.FILE)
@CheckTitle("Mandatory compiled files")
@CheckDescription("All of the specified <files> must be compiled.\n\nExample:\n"
	+ " /absolute/path\n$VAR/some/path")
public class Check_SVTB_2_14 extends OVMComplianceCheck {

	// check parameters
	@CheckParameter(name = "files", description = "Comma separated list of file full paths.", //
		required = CheckParameterRequired.MANDATORY, defaultValue = "", type = CheckParameterType.CSL_STRING)
	private HashSet<String> filePaths;

	/**
	 * Read only in collectMandatoryPaths: when true, a value that does not exist as written is
	 * retried under the project location.
	 */
	@CheckParameter(name = "useRelativePaths", description = "The paths given to the 'files' parameter will "
		+ "be considered relative to the project root.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, //
		defaultValue = "false")
	private boolean useRelativePaths;

	public Check_SVTB_2_14(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Set of mandatory paths to be used in check().
	 */
	private Set<ParserPath> mandatoryPaths = new HashSet<ParserPath>();

	@Override
	public void runCheck() {

		// Must run before the emptiness test; if every entry is blank or missing on disk, the
		// check reports nothing.
		collectMandatoryPaths();
		if (mandatoryPaths.isEmpty()) {
			return;
		}

		// get the compiled paths
		List<ParserPath> includeOrderPaths = project.getAllFilesInOrder();

		if (includeOrderPaths.isEmpty()) { // something's wrong
			addHit(new ParserPath("none"), 0, "No compiled files in project!", null);
			return;
		}
		// copy the paths in a HashSet for faster lookups
		Set<ParserPath> compiledSet = new HashSet<ParserPath>(includeOrderPaths);
		// generate errors
		for (ParserPath path : mandatoryPaths) {
			checkTimeout();

			// Matching relies on ParserPath equality, so the stored key must be spelled like the
			// compiled path; with root "/proj" and value "rtl/a.sv" the key is "/proj/rtl/a.sv".
			if (!compiledSet.contains(path)) {
				addHit(new ParserPath("none"), 0,
					"Mandatory file '" + path.path + "' is not compiled!", null);
			}
		}
	}

	private void collectMandatoryPaths() {
		// accumulate mandatory files
		for (String fileName : filePaths) {

			// With LEAVE_UNREPLACED, an unknown variable stays in the text, and the existence test
			// below then decides whether the entry is kept.
			String value = LintUtils.replaceSystemVariables(project.getProject(), fileName,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED);
			if (value == null || value.isEmpty()) {
				continue;
			}
			// create file to check if it exists
			File myFile = new File(value);
			// The root-relative retry happens only when the literal path is missing, so an
			// existing absolute or working-directory path wins.
			if (!myFile.exists() && useRelativePaths) {
				// create file with relative path
				myFile = new File(project.getProject().getLocation().toFile(), value);
			}
			// check if file exists
			if (!myFile.exists()) {
				// Missing files become configuration errors and are left out of mandatoryPaths, so
				// they never also produce a "not compiled" hit.
				addConfigError("Specified file " + value + " does not exist", false);
				continue;
			}
			// add file to list
			if (useRelativePaths && !new File(value).isAbsolute()) {
				// With useRelativePaths the stored key is root + "/" + value, unless the value is
				// already an absolute path.
				mandatoryPaths
					.add(new ParserPath(project.getProject().getLocation().toFile() + "/" + value));
			} else {
				// Reached when useRelativePaths is false or the value is absolute; the expanded
				// value is stored as written.
				mandatoryPaths.add(new ParserPath(value));
			}
		}

	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Needed because collectMandatoryPaths only adds, so stale keys from an earlier run would
		// otherwise be checked again.
		mandatoryPaths.clear();
	}
}
