package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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

/**
 * "Directory Contains File"
 */
@CheckVersion("3.1")
@CheckID("SVTB.2.8")
@CheckName("SVTB.2.8")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Directory Contains File")
@CheckDescription("In all paths named <dirPattern> there must be a file named <filePattern>. Only directories with compiled sources are checked.\n" +
		"For example in folders .*/vips/(id1) there must be a file named (id1)_README.txt\n\n" +
		"Implementation Details:\nPatterns are matched in the dir, file order. As (id)s get matched, they are replaced in the following patterns.\n" +
		"Take care when using patterns like (id1)_(id2), where any other id piece can stand for _.\n" +
		"As underscore is part of (id), unless the order above disambiguates, you may get unexpected results.\n\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_2_8 extends AbstractPatternCheck {

	// Ordering by path string gives a stable iteration, so the hit lands on the alphabetically
	// first file of each directory; paths with equal strings collapse into one entry.
	private Comparator<ParserPath> pathComparator = (p0, p1) -> {
		return p0.path.compareTo(p1.path);
	};

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "dirPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String dirPattern;

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "filePattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String filePattern;

	// Any non-empty value, whatever its text, makes the check look for a subdirectory instead of a
	// file.
	@CheckParameter(defaultValue = "", description = "Check for dir if specified. When empty, check for files.", name = "isDir", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String dirFlag;

	public Check_SVTB_2_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		AbstractPatternCheck.LocalMatcher dm = new AbstractPatternCheck.LocalMatcher(dirPattern);
		AbstractPatternCheck.LocalMatcher fm = new AbstractPatternCheck.LocalMatcher(filePattern);
		final boolean isdir = ((dirFlag != null) && !dirFlag.isEmpty());
		TreeSet<ParserPath> pp = new TreeSet<>(pathComparator);
		pp.addAll(project.getAllImportedFiles());
		HashSet<String> checkedDirs = new HashSet<String>();
		for (ParserPath path : pp) {
			checkTimeout();
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			File f = new File(path.path);
			String dirS = f.getParent();
			// A directory is recorded before pattern matching, so one that fails dirPattern is not
			// retried for its other files.
			if (checkedDirs.contains(dirS)) {
				continue;
			}
			checkedDirs.add(dirS);
			HashMap<String, String> bindings = new HashMap<String, String>();
			HashMap<String, String> lbs = new HashMap<String, String>();
			if (!dm.matchAndCapture(dirS)) {
				continue;
			}
			if (dm.findIdMismatch(bindings, lbs, "Dir") != null) {
				continue;
			}
			fm.substitute(bindings);
			String fpat = fm.getText();
			// A null pattern text after substitution skips the directory without a hit.
			if (fpat == null) {
				continue;
			}
			File[] dd = null;
			try {
				// listFiles gives null when dirS cannot be listed, which falls through to a hit
				// below; an exception is reported to the project and logged, and dd then stays
				// null, so a hit is added too.
				dd = new File(dirS).listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						if (isdir && !pathname.isDirectory()) {
							return false;
						}
						if (!isdir && pathname.isDirectory()) {
							return false;
						}
						// The filter reuses fm, so every entry is tested against the pattern
						// already substituted with this directory's ids.
						return fm.matchAndCapture(pathname.getName());
					}
				});
			} catch (Exception ex) {
				project.notifyCheckException(this, ex);
				DVTLogger.INSTANCE.logError(ex);
			}
			if ((dd != null) && (dd.length != 0)) {
				continue;
			}
			addHit(path, 1, (isdir ? "Dir" : "File") + " matching '" + fpat + "' not found in '" + dirS + "'!", null);
		}
	}
}
