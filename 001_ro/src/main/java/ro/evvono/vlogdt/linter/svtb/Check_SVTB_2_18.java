/*
 * Reports files whose names match none of filePatterns and parent directories whose names match
 * none of dirPatterns. runCheck walks the project's files in order, skipping waived paths and
 * paths containing "__vlog__". It adds a file hit for a bad file name, then tests the name of the
 * file's parent directory, remembering failed directory names so each one is reported once. Both
 * tests use matchesAnyPattern, which needs the whole name to match.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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

/**
 * Checks that directory names match <dirPatterns> and file names match <filePatterns>.
 * <br>
 * <br>The check supports <strong>pre-waiving</strong>.
 */
@CheckVersion("19.1.50")
@CheckID("SVTB.2.18")
@CheckName("SVTB.2.18")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Directory and file name pattern")
@CheckDescription("The names of directories should match <dirPatterns>"
		+ " and the names of files should match <filePatterns>.\n\nCheck supports pre-waiving.")
public class Check_SVTB_2_18 extends OVMComplianceCheck {
	
	public Check_SVTB_2_18(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@CheckParameter(defaultValue = ".*", 
			description ="Comma separated list of patterns for directory names.",
					name = "dirPatterns",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_REGEX)
	private HashSet<Pattern> dirPatterns;
	
	@CheckParameter(defaultValue = ".*\\.(sv|v)", 
			description ="Comma separated list of patterns for file names.",
					name = "filePatterns",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_REGEX)
	private HashSet<Pattern> filePatterns;

	@Override
	public void runCheck() {

		List<ParserPath> files = project.getAllFilesInOrder();
		
		// Holds only the names of directories already reported; matching directories are not
		// stored and are tested again for each file.
		Set<String> dirsHiting = new HashSet<>();
		
		for (ParserPath path : files) {
			if (path.path.indexOf("__vlog__") != -1) {
				continue;
			}
			
			checkTimeout();
			
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			
			String filepath = path.path;
			File file = new File(filepath);
			
			String filename = file.getName();
			
			if(!matchesFilePattern(filename)){
				addHit(path, 0,
						"File " +  filename + " does not match any of the specified patterns for files!", null);
			}
			
			File parent = file.getParentFile();
			// A path with no parent part, such as a bare file name, gets only the file name test.
			if(parent == null) {
				continue;
			}
			String dirname = parent.getName();
			filepath = parent.getPath();
			// a directory is reported only once
			if(dirsHiting.contains(dirname) || matchesDirPattern(dirname)) {
				continue;
			}
			
			
			// The directory hit is placed on a ParserPath built from the directory path, not on
			// the file.
			ParserPath p = new ParserPath(filepath);
			addHit(p, 0, "Directory " + filepath + " does not match any of the specified patterns for directories!", null);
			dirsHiting.add(dirname);
		}
		
	}


	private boolean matchesFilePattern(String filename) {
		return matchesAnyPattern(filename, filePatterns);
	}

	private boolean matchesDirPattern(String dirname) {
		return matchesAnyPattern(dirname, dirPatterns);
	}
	
	// Uses matches(), so a pattern must cover the whole name: with ".*\.(sv|v)", "top.sv" passes
	// but "top.svh" fails. An empty pattern set matches nothing, so every name fails.
	private boolean matchesAnyPattern(String fname, Set<Pattern> patterns) {
		for (Pattern p : patterns) {
			if(p.matcher(fname).matches()) {
				return true;
			}
		}
		return false;
	}

}
