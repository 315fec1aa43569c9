package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Verissimo insertted (compilation) checks kinds.
 * Keeps the checks values set and provides a getter for it. 
 */
public class VerissimoCompilationChecks implements Serializable, IEnumProvider {
	private static final long serialVersionUID = 1L;
	
	private Set<VerissimoChecksKind> checksKind;

	/**
	 * A null list gives an empty set. Duplicate names collapse into one entry.
	 */
	public VerissimoCompilationChecks(List<String> checksKind) {
		this.checksKind = new HashSet<VerissimoChecksKind>();
		if (null != checksKind) {
			for (String check : checksKind) {
				this.checksKind.add(VerissimoChecksKind.from(check));
			}
		}
	}
	
	public Set<VerissimoChecksKind> getChecksKind() {
		return checksKind;
	}
	
	@Override
	public Class<?> getEnumClass() {
		return VerissimoChecksKind.class;
	}
	
	@Override
	public String toString() {
		// The set is never null after construction. This message covers the empty case.
		if (checksKind == null || checksKind.isEmpty()) {
			return "No default value!";
		}

		StringBuilder strChecks = new StringBuilder();
		// The HashSet gives no fixed order, so the joined text, such as "A+B" or "B+A", can differ
		// between runs.
		for (VerissimoChecksKind checks : checksKind) {
			strChecks.append(checks.toString()).append("+");
		}
		// delete the last "+" char
		strChecks.deleteCharAt(strChecks.length() - 1);

		return strChecks.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((checksKind == null) ? 0 : checksKind.hashCode());
		return result;
	}
	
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
