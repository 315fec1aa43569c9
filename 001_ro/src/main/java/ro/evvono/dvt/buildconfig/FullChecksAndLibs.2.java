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
	
	public FullChecksAndLibs(FullChecksKind checksKindParam, Set<String> pkgOrLibNames) {
		this.checksKind = checksKindParam;
		if (pkgOrLibNames != null) {
			// For library kinds each name maps to null, meaning no package restriction.
			if (this.checksKind.isLibs()) {
				libraryAndPackageNames = new HashMap<String, Set<String>>(pkgOrLibNames.size());
			
				for (String libName : pkgOrLibNames) {
					if (!libraryAndPackageNames.containsKey(libName)) {
						libraryAndPackageNames.put(libName, null);
					}
				}
				
			}
			else if (this.checksKind.isPkgs()) {
				libraryAndPackageNames = new HashMap<String, Set<String>>(pkgOrLibNames.size());
				
				for (String qualifiedSVPackageName : pkgOrLibNames) {
					// A name "lib::pkg" groups pkg under lib, e.g. "work::p1" and "work::p2" give
					// work -> {p1, p2}.
					int delimPos = qualifiedSVPackageName.indexOf("::");
					// A name with no "::", or one starting with it (delimPos 0), becomes a key
					// with an empty package set.
					if (delimPos > 0) {
						String lib = qualifiedSVPackageName.substring(0, delimPos);
						Set<String> pkgs = libraryAndPackageNames.get(lib);
						if (pkgs == null) {
							pkgs = new HashSet<String>();
							libraryAndPackageNames.put(lib, pkgs);
						}
						pkgs.add(qualifiedSVPackageName.substring(delimPos + 2));
					}
					else {
						HashSet<String> list = new HashSet<String>(0);
						libraryAndPackageNames.put(qualifiedSVPackageName, list);
					}
				}
			}
		}
		else {
			// With no names, every kind except FULL gets an empty map; FULL keeps null.
			if (this.checksKind != FullChecksKind.FULL) {
				libraryAndPackageNames = new HashMap<String, Set<String>>();
			}
		}
		
	}
	
	public FullChecksKind getFullChecksKind(boolean isActiveHwBuild){
		// An active hardware build always forces FULL and hides the name map.
		return isActiveHwBuild ? FullChecksKind.FULL : this.checksKind;
	}
	
	public Map<String, Set<String>> getLibraryAndPackageNames(boolean isActiveHwBuild) {
		return isActiveHwBuild ? null : libraryAndPackageNames ;
	}
	
	@Override
	public Class<?> getEnumClass() {
		return FullChecksKind.class;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(checksKind.toString());
		if(this.libraryAndPackageNames == null || this.libraryAndPackageNames.isEmpty())
			return sb.toString();
		
		sb.append(libraryAndPackageNames.toString());
		
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((checksKind == null) ? 0 : checksKind.hashCode());
		result = prime * result + ((libraryAndPackageNames == null) ? 0 : libraryAndPackageNames.hashCode());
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
