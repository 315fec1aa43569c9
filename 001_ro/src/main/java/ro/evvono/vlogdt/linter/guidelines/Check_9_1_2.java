/*
 * Checks each OVC root reported by the project against the module directory layout: doc, env with
 * src and sequence_lib/src, tb/src, tests/src, an optional readme.txt, and an optional env/agents
 * folder. Every subdirectory of env/agents counts as an agent and must hold src and
 * sequence_lib/src. Lookups go through the inherited findFile, with true as the third argument for
 * directories and true as the fourth for optional entries. Children are looked up only when the
 * lookup for their parent returned non-null, so a missing env skips all of its nested entries.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.io.File;
import java.io.FileFilter;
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
 * Implementation of XVM check 9.1.2, Module OVC Directory Structure
 */
@CheckDate("2013-05-30")
@CheckID("XVM.9.1.2")
@CheckName("XVM.9.1.2")
@CheckTitle("Module OVC Directory Structure")
@CheckDescription("An module OVC must have the following directory structure with all listed directories (excluding [optional]):\n" +
	"\"module_ovc_path\"\n" +
	"  doc\n" +
	"  env\n" +
	"    src\n" +
	"    sequence_lib\n" +
	"      src\n" +
	"    [agents]\n" +
	"      [<agent>]\n" +
	"        src\n" +
	"        sequence_lib\n" +
	"          src\n" +
	"      [<agent>]\n" +
	"        src\n" +
	"        sequence_lib\n" +
	"          src\n" +
	"  tb\n" +
	"    src\n" +
	"  tests\n" +
	"    src\n" +
	"  [readme.txt]")
public class Check_9_1_2 extends AbstractFileCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject your project under check
	 * @param category the category the check belongs to
	 */
	public Check_9_1_2(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * Shared, stateless filter used to list agent folders. It keeps directories, but drops names
	 * starting with "." and the names CVS and RCS. For example, agents holding .git, CVS, uart and
	 * readme.txt yields only uart.
	 */
	private static final FileFilter DIRECTORY_FILTER = new FileFilter() {
		public boolean accept(File file) {
			// accept only non-special, non-hidden, directories
			if (file.isDirectory() && !file.getName().startsWith(".") &&
					!file.getName().equals("CVS") && !file.getName().equals("RCS")) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * The actual check implementation
	 */
	@Override
	public void runCheck() {
		HashSet<String> ovcRoots = project.getAllOVCRoots();

		if (ovcRoots.isEmpty()) {
			return;
		}

		for (String ovcRoot : ovcRoots) {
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

				// env/agents
				File agentsDirectory = findFile("agents", envDirectory, true, true);
				if (agentsDirectory != null) {
					// Each agent name comes from the real directory listing, so agents can have
					// any name. Only their inner layout is checked.
					for (File directory : agentsDirectory.listFiles(DIRECTORY_FILTER)) {
						// The listed directory is passed through findFile again, so agentDirectory
						// is that lookup's result rather than the listed File itself.
						File agentDirectory = findFile(directory.getName(), agentsDirectory, true, false);

						// env/agents/<agent>/src
						findFile("src", agentDirectory, true, false);

						// env/agents/<agent>/sequence_lib
						seqLibDirectory = findFile("sequence_lib", agentDirectory, true, false);
						if (seqLibDirectory != null) {
							// env/agents/<agent>/sequence_lib/src
							findFile("src", seqLibDirectory, true, false);
						}
					}
				}
			}

			// tb
			File tbDirectory = findFile("tb", ovcRootDirectory, true, false);
			// tb and tests are required here, with false as the fourth argument, and each must
			// hold a src directory.
			if (tbDirectory != null) {
				// tb/src
				findFile("src", tbDirectory, true, false);
			}

			// tests
			File testsDirectory = findFile("tests", ovcRootDirectory, true, false);
			if (testsDirectory != null) {
				// tests/src
				findFile("src", testsDirectory, true, false);
			}

			// readme.txt
			findFile("readme.txt", ovcRootDirectory, false, true);
		}
	}
}
