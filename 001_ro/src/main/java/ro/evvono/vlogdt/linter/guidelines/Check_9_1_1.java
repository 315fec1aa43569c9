/*
 * Checks each OVC root reported by the project against the interface directory layout in the check
 * description, with one findFile lookup per entry. Directories are looked up with true as the
 * third argument, and the bracketed optional entries (examples, tool_setup, readme.txt) with true
 * as the fourth. Nested entries such as env/src or tool_setup/qvmr are looked up only when the
 * lookup for their parent returned a non-null File.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.io.File;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.AbstractFileCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;

/**
 * Implementation of XVM check 9.1.1, Interface OVC Directory Structure
 */
@CheckDate("2013-05-30")
@CheckID("XVM.9.1.1")
@CheckName("XVM.9.1.1")
@CheckTitle("Interface OVC Directory Structure")
@CheckDescription("An interface VIP must have the following directory structure:\n" +
	"\"interface_ovc_path\"\n" +
	"  doc\n" +
	"  [examples]\n" +
	"  env\n" +
	"    src\n" +
	"    sequence_lib\n" +
	"      src\n" +
	"  [tool_setup]\n" +
	"    qvmr\n" +
	"  [readme.txt]")
public class Check_9_1_1 extends AbstractFileCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject your project under check
	 * @param category the category the check belongs to
	 */
	public Check_9_1_1(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * The actual check implementation
	 */
	public void runCheck() {
		HashSet<String> ovcRoots = project.getAllOVCRoots();

		if (ovcRoots.isEmpty()) {
			return;
		}

		for (String ovcRoot : ovcRoots) {
			// Called once per root, before any file-system lookups for that root.
			checkTimeout();

			File ovcRootDirectory = new File(ovcRoot);
			if (!ovcRootDirectory.exists() || !ovcRootDirectory.isDirectory()) {
				addHit(new ParserPath(ovcRootDirectory.getParentFile().getAbsolutePath()), 0, "'"
						+ ovcRootDirectory.getAbsolutePath() + "' OVC root does not exist", null);
				continue;
			}

			// --- Check for directories ---

			// doc
			findFile("doc", ovcRootDirectory, true, false);

			// examples
			findFile("examples", ovcRootDirectory, true, true);

			// env
			File envDirectory = findFile("env", ovcRootDirectory, true, false);
			if (envDirectory != null) {
				// env/src
				findFile("src", envDirectory, true, false);

				// env/sequence_lib
				File seqLibDirectory = findFile("sequence_lib", envDirectory, true, false);
				if (seqLibDirectory != null) {
					// env/sequence_lib/src
					findFile("src", seqLibDirectory, true, false);
				}
			}

			// tool_setup
			File toolSetup = findFile("tool_setup", ovcRootDirectory, true, true);
			if (toolSetup != null) {
				// tool_setup/qvmr
				findFile("qvmr", toolSetup, true, false);
			}

			// readme.txt
			findFile("readme.txt", ovcRootDirectory, false, true);
		}
	}
}
