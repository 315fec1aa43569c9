package ro.evvono.vlogdt.linter.guidelines;

import java.io.File;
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

/**
 * Implementation of XVM check
 * 9.2.3, All Sequences in Single Include File
 */
@CheckDate("2013-05-30")
@CheckID("XVM.9.2.3")
@CheckName("XVM.9.2.3")
@CheckTitle("All Sequences in Single Include File")
@CheckDescription("All OVC sequences shall be encapsulated in one sequence list file. " +
	"This allows an easy mechanism for adding (or removing) the available sequences " +
	"without disturbing the OVC package include list.")
public class Check_9_2_3 extends OVMComplianceCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject your project under check
	 * @param category the category the check belongs to
	 */
	public Check_9_2_3(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * The actual check implementation
	 */
	public void runCheck() {
		// Holds only files whose names end in the _seq_list.sv suffix.
		HashSet<ParserPath> sequenceListsSet = project.getAllSequenceListFilesByName();

		// stop check if no sequence lists are found
		if (sequenceListsSet.isEmpty()) {
			// check if sequences are found
			if (project.fSequences.isEmpty()) {
				return;
			}

			// signal rule failure
			addHit(null, "Sequences found but no files with '_seq_list.sv' suffix exist");
		}
		checkTimeout();

		// --- more than one sequence list file ---

		// find all sequence list files from the same directory
		ParserPath[] sequenceListsArray = sequenceListsSet.toArray(new ParserPath[sequenceListsSet.size()]);
		// Compares each unordered pair once; n list files in one directory give n*(n-1)/2 hits,
		// for example 3 files give 3 hits.
		for (int i = 0; i < sequenceListsArray.length - 1; i++) {
			for (int j = i + 1; j < sequenceListsArray.length; j++) {
				File file1 = new File(sequenceListsArray[i].path);
				File file2 = new File(sequenceListsArray[j].path);
				String dir1 = file1.getParent();
				String dir2 = file2.getParent();
				// getParent is null for a bare file name, so such files never count as sharing a
				// directory.
				if (dir1 != null && dir2 != null && dir1.equals(dir2)) {
					addHit(null, "More than one sequence list file found ('" + file1.getName() + "' and '"
							+ file2.getName() + "') in directory '" + dir1 + "'");
				}
			}
		}
		checkTimeout();

		// --- one sequence list, but doesn't import all sequences from its directory

		// find sequences in every directory
		HashMap<String, HashSet<ParserPath>> directoryAndSequences = new HashMap<String, HashSet<ParserPath>>();
		HashMap<ParserPath, HashSet<ParserPath>> sequenceListFilesAndImportedSequences = project.getAllSequenceListFilesAndImportedSequences();
		// Directories are built only from sequences some list imports, so a sequence file imported
		// by no list is never seen as missing.
		for (HashSet<ParserPath> sequences : sequenceListFilesAndImportedSequences.values()) {
			checkTimeout();
			for (ParserPath sequence : sequences) {
				String dir = new File(sequence.path).getParent();

				if (dir == null) {
					continue;
				}

				HashSet<ParserPath> sequencesInDirectory = directoryAndSequences.get(dir);
				if (sequencesInDirectory == null) {
					sequencesInDirectory = new HashSet<ParserPath>();
					directoryAndSequences.put(dir, sequencesInDirectory);
				}

				sequencesInDirectory.add(sequence);
			}
		}

		for (ParserPath sequenceList : sequenceListsSet) {
			checkTimeout();
			String dir = new File(sequenceList.path).getParent();

			if (dir == null) {
				continue;
			}

			HashSet<ParserPath> sequencesInDirectory = directoryAndSequences.get(dir);
			HashSet<ParserPath> includedSequences = sequenceListFilesAndImportedSequences.get(sequenceList);

			// check if sequence lists is empty and if dir has sequence files
			if ((sequencesInDirectory == null || sequencesInDirectory.isEmpty()) &&
					(includedSequences == null || includedSequences.isEmpty())) {
				// An empty list in a directory with no sequences is reported as a pass, not a
				// failure.
				reportHit(sequenceList, 1, "Empty sequence list and no sequence file in its directory", null);
				continue;
			}

			// only one of the two is empty (which is a problem)
			if (includedSequences == null || includedSequences.isEmpty()
					|| sequencesInDirectory == null || sequencesInDirectory.isEmpty()) {
				addHit(sequenceList, 1, "Sequence list does not include any sequence file from its directory", null);
				continue;
			}

			// check that every sequence file from the directory is included
			boolean isFailure = false;
			for (ParserPath sequence : sequencesInDirectory) {
				if (!includedSequences.contains(sequence)) {
					addHit(sequenceList, 1, "Sequence list does not include sequence file '" + sequence + "'", null);
					isFailure = true;
				}
			}

			// signal success if needed
			if (!isFailure) {
				reportHit(sequenceList, 1, "Sequence list includes all sequence files from its directory", null);
			}
		}

	}
}
