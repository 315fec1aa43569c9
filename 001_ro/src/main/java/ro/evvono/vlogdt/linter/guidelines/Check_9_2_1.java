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
 * Implementation of XVM check 9.2.1, Compile XML Naming. Checks that every
 * OVC root contains a compile.xml file.
 */
@CheckDate("2013-05-30")
@CheckID("XVM.9.2.1")
@CheckName("XVM.9.2.1")
@CheckTitle("Compile XML Naming")
@CheckDescription("Each OVC shall have a toplevel compile.xml.")
public class Check_9_2_1 extends AbstractFileCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject your project under check
	 * @param category the category the check belongs to
	 */
	public Check_9_2_1(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * The actual check implementation
	 */
	public void runCheck() {
		HashSet<String> ovcRoots = project.getAllOVCRoots();

		// No OVC roots means no hits, not even a passed one.
		if (ovcRoots.isEmpty()) {
			return;
		}

		for (String ovcRoot : ovcRoots) {
			checkTimeout();

			File ovcRootDirectory = new File(ovcRoot);
			if (!ovcRootDirectory.exists() || !ovcRootDirectory.isDirectory()) {
				// A missing root is reported against its parent directory; getParentFile returns
				// null for a path with no parent part.
				addHit(new ParserPath(ovcRootDirectory.getParentFile().getAbsolutePath()), 0, "'"
						+ ovcRootDirectory.getAbsolutePath() + "' OVC root does not exist", null);
				continue;
			}

			// --- Check for files ---

			// compile.xml
			findFile("compile.xml", ovcRootDirectory, false, false);
		}
	}
}
