package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashMap;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Implementation of XVM check 9.2.4, Sequence List Naming
 */
@CheckDate("2013-05-30")
@CheckID("XVM.9.2.4")
@CheckName("XVM.9.2.4")
@CheckTitle("Sequence List Name")
@CheckDescription("The sequence list file name shall be <xvmvc_name>_seq_list.sv.")
public class Check_9_2_4 extends OVMComplianceCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject your project under check
	 * @param category the category the check belongs to
	 */
	public Check_9_2_4(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * The actual check implementation
	 */
	public void runCheck() {
		// Keys are files that import sequences, whatever their name.
		HashMap<ParserPath, HashSet<ParserPath>> filesToImportMap = project.getAllSequenceListFilesAndImportedSequences();
		HashSet<ParserPath> sequenceListFilesByName = project.getAllSequenceListFilesByName();

		// for all classes declared in user code
		HashSet<ParserPath> allClassFiles = new HashSet<ParserPath>();
		for (RfNamedElement clazz : project.getAllNonXVMClasses()) {
			// Predefined classes are left out so library files do not exempt a list file from the
			// naming rule.
			if (!clazz.isPredefined()) {
				allClassFiles.add(clazz.getFile().getParserPath());
			}
		}

		for (ParserPath detectedSequenceList : filesToImportMap.keySet()) {
			checkTimeout();
			// if file is of type "<xvmvc_name>_seq_list.sv" do nothing(assume
			// check was passed)
			if (sequenceListFilesByName.contains(detectedSequenceList)) {
				// signal success
				reportHit(detectedSequenceList, 1, "This file has '_seq_list.sv' suffix.", null);

				// file is correctly named. Do nothing;
				continue;
			}

			// only files that declare no classes are reported
			if (!allClassFiles.contains(detectedSequenceList)) {
				// signal rule failure
				addHit(detectedSequenceList, 1,
						"This file includes sequence files and doesn't have '_seq_list.sv' suffix",
						null);
			}
		}
	}
}
