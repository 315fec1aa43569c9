/*
 * Turns a list of check names into a set of Verissimo check kinds, and reports the enum class of
 * those kinds through IEnumProvider. The set is a HashSet, so repeated names collapse into one
 * entry, and toString joins the kinds in the set's iteration order.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Container for the set of Verissimo check kinds to be used during compilation.
 */
public class VerissimoCompilationChecks implements Serializable, IEnumProvider {
	private static final long serialVersionUID = 1L;
	private Set<VerissimoChecksKind> checksKind = new HashSet<VerissimoChecksKind>();

	public VerissimoCompilationChecks(List<String> checkers) {
		// A null list leaves the set empty, so toString reports "No default value!".
		if (checkers==null) return;
		for (String checker : checkers) {
			checksKind.add(VerissimoChecksKind.from(checker));
		}
	}

	public Set<VerissimoChecksKind> getChecksKind() {
		return checksKind;
	}

	@Override
	public Class<?> getEnumClass() {
		return VerissimoChecksKind.class;
	}
	
	/** @see java.lang.Object#toString() */
	@Override
	public String toString() {
		if (checksKind == null || checksKind.isEmpty()) {
			return "No default value!";
		}
		
		StringBuilder builder = new StringBuilder();
		for (VerissimoChecksKind  check: checksKind) {
			builder.append(check.toString()).append("+");
		}
		
		// Removes the trailing "+" left by the loop. The empty case has already returned, so there
		// is always one to remove: kinds A and B build "A+B+", which becomes "A+B".
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}

	/** @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		// Uses only the set, matching equals, which also compares only the set.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((checksKind == null) ? 0 : checksKind.hashCode());
		return result;
	}

	/** @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VerissimoCompilationChecks))
			return false;
		VerissimoCompilationChecks other = (VerissimoCompilationChecks) obj;
		if (checksKind == null) {
			if (other.checksKind != null)
				return false;
		} else if (!checksKind.equals(other.checksKind))
			return false;
		return true;
	}
}
