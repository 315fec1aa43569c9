/*
 * Holds one completion result: candidate elements or files, the typed prefix and path, and the
 * flags the proposal manager reads.
 */
package ro.evvono.pssdt.r2lparser;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.IRfScope;

public class R2LResultContainer {

	public IRfNamedElement[] candidates;

	public File[] fileCandidates;

	public String prefix;

	public List<String> path;
	
	public IRfScope initialScope;
	
	public boolean isInstantiation;
	
	public boolean isNumber;
	
	public boolean hasProposals() {
		// True when either array has at least one entry.
		if ((candidates != null && candidates.length > 0) ||
				(fileCandidates != null && fileCandidates.length > 0)) {
			return true;
		}
		return false;
	}

	public boolean allowProposals() {
		// A non-empty path blocks the expression fallback.
		if (path != null && !path.isEmpty()) {
			return false;
		}
		return true;
	}

}
