/*
 * Carries one proposal request's outcome: element or file candidates, the typed prefix, the member
 * path and the scope used. Proposals exist when either array is non-empty, and allowProposals is
 * false once path has entries.
 */
package ro.evvono.msdldt.r2lparser;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.msdldt.model.reflection.IRfScope;

public class R2LResultContainer {

	public IRfNamedElement[] candidates;

	public File[] fileCandidates;

	public String prefix;

	public List<String> path;

	public IRfScope initialScope;

	public boolean isInstantiation;

	public boolean isNumber;

	public boolean hasProposals() {
		if ((candidates != null && candidates.length > 0) || (fileCandidates != null && fileCandidates.length > 0)) {
			return true;
		}
		return false;
	}

	public boolean allowProposals() {
		if (path != null && !path.isEmpty()) {
			return false;
		}
		return true;
	}

}
