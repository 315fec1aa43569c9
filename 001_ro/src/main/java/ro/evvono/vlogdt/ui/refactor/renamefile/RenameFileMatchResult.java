/*
 * Collects rename matches grouped by the file they occur in, keeping a count of distinct matches
 * and flags for whether any macro or build configuration matches were seen.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class RenameFileMatchResult {

	private Map<IFile, Set<RenameFileMatch>> matches = new HashMap<IFile, Set<RenameFileMatch>>();
	private int matchCount;
	private boolean hasMacroMatches;
	private boolean hasBCMatches;

	public RenameFileMatchResult() {
	}

	public void addMatch(RenameFileMatch match) {
		IFile file = match.getElement();
		Set<RenameFileMatch> fileMatches = matches.get(file);
		if (fileMatches == null) {
			fileMatches = new HashSet<RenameFileMatch>();
			matches.put(file, fileMatches);
		}
		// Duplicates, as defined by RenameFileMatch.equals, are not counted again, but the flags
		// below are still set for them.
		if (fileMatches.add(match)) {
			matchCount++;
		}
		if (match instanceof RenameFileMacroMatch) {
			hasMacroMatches = true;
		}
		if (match instanceof RenameFileBCMatch) {
			hasBCMatches = true;
		}
	}

	/**
	 * Returns the live map held in the field, so changes to it affect this result.
	 */
	public Map<IFile, Set<RenameFileMatch>> getMatches() {
		return matches;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public boolean hasMatches() {
		return matchCount != 0;
	}

	public boolean hasMacroMatches() {
		return hasMacroMatches;
	}

	public boolean hasBCMatches() {
		return hasBCMatches;
	}
}
