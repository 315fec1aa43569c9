/*
 * Holds a full-checks kind together with the library and package names it applies to, built once
 * in the constructor and then only read. Library kinds store each name as a key with a null value,
 * while package kinds group "library::package" entries into a set per library. The special-case
 * getters override both values together, reporting FULL with no name map. Equality and hashing
 * combine the kind with the whole map.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FullChecksAndLibs implements Serializable, IEnumProvider {

	private static final long serialVersionUID = 1L;
	private FullChecksKind checksKind;
	private Map<String, Set<String>> libraryAndPackageNames;

	public FullChecksAndLibs(FullChecksKind kind, Set<String> packageOrLibNames) {
		checksKind = kind;
		// With no names, every kind except FULL gets an empty map and FULL keeps a null one. Names
		// given with a kind that is neither libraries nor packages also leave the map null.
		if (packageOrLibNames != null) {
			if (checksKind.isLibs()) {
				libraryAndPackageNames = new HashMap<String,Set<String>>(packageOrLibNames.size());
				for (String name : packageOrLibNames) {
					if (! libraryAndPackageNames.containsKey(name)) {
						libraryAndPackageNames.put(name, null);
					}
				}
			}
			else if (checksKind.isPkgs()) {
				libraryAndPackageNames = new HashMap<String,Set<String>>(packageOrLibNames.size());
				for (String name : packageOrLibNames) {
					// Only an index above zero counts as a separator, so "::p" is kept whole as a
					// bare name. For {"lib1::p1", "lib1::p2", "p3"} the map becomes {lib1=[p1,
					// p2], p3=[]}.
					int idx = name.indexOf("::");
					if (idx > 0) {
						// library_name::package_name
						String library = name.substring(0, idx);
						Set<String> packageNames = libraryAndPackageNames.get(library);
						if (packageNames == null) {
							packageNames = new HashSet<String>();
							libraryAndPackageNames.put(library, packageNames);
						}
						packageNames.add(name.substring(idx+2));
					}
					else {
						// package_name
						Set<String> packageNames = new HashSet<String>(0);
						// A bare name puts a fresh empty set, replacing any packages already
						// grouped under the same name by earlier entries.
						libraryAndPackageNames.put(name, packageNames);
					}
				}
			}
		}
		else {
			if (checksKind != FullChecksKind.FULL) {
				libraryAndPackageNames = new HashMap<String, Set<String>>();
			}
		}
	}

	public FullChecksKind getFullChecksKind(boolean handleSpecialCase) {
		if (handleSpecialCase) {
			return FullChecksKind.FULL;
		}
		return checksKind;
	}

	public Map<String, Set<String>> getLibraryAndPackageNames(boolean handleSpecialCase) {
		if (handleSpecialCase) {
			return null;
		}
		return libraryAndPackageNames;
	}

	@Override
	public Class<?> getEnumClass() {
		return FullChecksKind.class;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(checksKind.toString());
		// An empty or null map adds nothing, so FULL and a kind with no names print just the kind.
		if (libraryAndPackageNames != null && ! libraryAndPackageNames.isEmpty()) {
			sb.append(libraryAndPackageNames.toString());
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((checksKind == null) ? 0 : checksKind.hashCode());
		result = prime
				* result
				+ ((libraryAndPackageNames == null) ? 0 : libraryAndPackageNames
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FullChecksAndLibs))
			return false;
		FullChecksAndLibs other = (FullChecksAndLibs) obj;
		if (checksKind != other.checksKind)
			return false;
		if (libraryAndPackageNames == null) {
			if (other.libraryAndPackageNames != null)
				return false;
		} else if (!libraryAndPackageNames.equals(other.libraryAndPackageNames))
			return false;
		return true;
	}


}
