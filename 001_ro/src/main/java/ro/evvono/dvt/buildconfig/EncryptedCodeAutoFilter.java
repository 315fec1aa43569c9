package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.AutoDefineAPIWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Encrypted code auto filter that contains the auto encrypted paths.
 *
 */
public class EncryptedCodeAutoFilter implements java.io.Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<EncryptedCodeAutoPath> encryptedCodeAutoPaths = new ArrayList<EncryptedCodeAutoPath>();
	private Map<String, Boolean> encryptedCodePathsCache;
	private List<AutoDefineAPIWrapper> hidWrappers = new ArrayList<AutoDefineAPIWrapper>();
	private List<AutoDefineAPIWrapper> hidOperatorWrappers = new ArrayList<AutoDefineAPIWrapper>();
	private int nOfFields;
	private int nOfFunctions;
	private int nOfArguments;
	private int nOfConstraints;
	private int nOfClosedScopes;
	private boolean debug;
	
	/**
	 * Constructs an EncryptedCodeAutoFilter, reading the debug setting from the project
	 */
	public EncryptedCodeAutoFilter(IProject project) {
		encryptedCodePathsCache = new HashMap<String, Boolean>();
		this.debug = BuildConfigManager.isEncryptedCodeDebugEnabled(project);
		nOfArguments = 0;
		nOfFunctions = 0;
		nOfFields = 0;
		nOfConstraints = 0;
		nOfClosedScopes = 0;
	}

	public int getNofArguments() {
		return nOfArguments;
	}

	public int getNofFields() {
		return nOfFields;
	}

	public int getNofFunctions() {
		return nOfFunctions;
	}	
	
	public int getNofConstraints() {
		return nOfConstraints;
	}

	public void incrementArguments() {
		++nOfArguments;
	}

	public void incrementConstraints() {
		++nOfConstraints;
	}	
	
	public void incrementFunctions() {
		++nOfFunctions;
	}

	public void incrementFields() {
		++nOfFields;
	}
	
	public void incrementClosedScopes() {
		++nOfClosedScopes;
	}
	
	public int getNOfClosedScopes() {return nOfClosedScopes;}
	
	/**
	 * Adds a path to the filter list.<br>
	 * The path can be excluded or included in the filter.
	 * 
	 * @param path the path to be added to the list
	 * @param exclude <code>true</code> if the path should be excluded, <code>false</code> if it should be included
	 */
	public void add(String path, boolean exclude) {
		// normalize the path before matching
		path = Utils.normalizePath(path);
		
		// Filters are kept in insertion order; duplicates are allowed.
		encryptedCodeAutoPaths.add(new EncryptedCodeAutoPath(path, exclude));
	}
	
	/**
	 * Adds the contents of other {@link EncryptedCodeAutoFilter} to this filter.
	 * 
	 * @param other other {@link EncryptedCodeAutoFilter}
	 */
	public void addEncryptedCodeAutoFilter(EncryptedCodeAutoFilter other) {
		// Filter entries are shared with the other filter, not copied; its cache and counters are
		// not merged, so cached results here may be stale after this call.
		encryptedCodeAutoPaths.addAll(other.encryptedCodeAutoPaths);
	}
	
	/**
	 * Returns <code>true</code> if the specified string has encryption path, <code>false</code> otherwise.
	 * 
	 * @param path the path to be checked
	 * @return <code>true</code> if the specified path has encryption path, <code>false</code> otherwise
	 */
	public boolean hasEncryptedCodeAutoPath(ParserPath path) {
		if(path == null)
			return false;
		return matchesEncryptedPath(path.path);
	}
	
	/**
	 * Returns <code>false</code> if the filter list is empty (no path is added), <code>true</code> otherwise.
	 * 
	 * @return <code>true</code> if the filter list contains paths and therefore is enabled. Otherwise, <code>false</code> is returned. 
	 */
	public boolean hasEnabledEncryptedCodeAuto() {
		if(this.encryptedCodeAutoPaths == null || this.encryptedCodeAutoPaths.isEmpty())
			return false;
		else
			return true;
	}
	
	private boolean matchesEncryptedPath(String path) {
		Object[] filters;
		
		// The cache is keyed by the raw path, so two spellings that normalize alike are cached
		// separately.
		Boolean cachedAccepted = encryptedCodePathsCache.get(path);
		if (cachedAccepted != null) {
			return cachedAccepted.booleanValue();
		}
		
		// normalize the path before matching; the cache stays keyed by the original path
		String normalizedPath = Utils.normalizePath(path);
		
		// files with these special name prefixes are never treated as encrypted
		IPath osPath = Path.fromOSString(normalizedPath);
		String lastSegment = osPath.lastSegment();
		// These prefixes are checked before the cache is consulted for a store, so such names are
		// never cached and always yield false.
		if(lastSegment != null && (lastSegment.startsWith("__edt__") || lastSegment.startsWith("__sln__") 
				|| lastSegment.startsWith("__msdl__") || lastSegment.startsWith("__pss__") || lastSegment.startsWith("__vlog__")))
			return false;
		
		boolean accepted = false;
		
		// The list is copied to an array before iterating, so an add during matching cannot
		// disturb this loop.
		filters = encryptedCodeAutoPaths.toArray();
		for (Object obj : filters) {
			EncryptedCodeAutoPath filter = (EncryptedCodeAutoPath) obj;
			// Any matching exclude wins at once, whatever include filters came earlier; an include
			// match only sets the flag and the loop keeps looking for an exclude.
			if (filter.exclude) {
				if (filter.stringMatcher.match(normalizedPath)) {
					// An excluded path is cached as false before the early return, so later calls
					// skip the filter scan.
					encryptedCodePathsCache.put(path, false);
					return false;
				}
			} else {
				if (filter.stringMatcher.match(normalizedPath)) {
					accepted = true;
				}
			}
		}
		
		// cache the result
		encryptedCodePathsCache.put(path, accepted);
		
		return accepted;
	}

	private static class EncryptedCodeAutoPath implements java.io.Serializable {
		
		private static final long serialVersionUID = 1L;
		
		StringMatcher stringMatcher;
		boolean exclude;
		
		EncryptedCodeAutoPath(String path, boolean exclude) {
			// The path is used as a wildcard pattern for the matcher.
			this.stringMatcher = new StringMatcher(path, false, false, true);
			this.exclude = exclude;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (exclude ? 1231 : 1237);
			result = prime * result + ((stringMatcher == null) ? 0 : stringMatcher.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof EncryptedCodeAutoPath))
				return false;
			EncryptedCodeAutoPath other = (EncryptedCodeAutoPath) obj;
			if (exclude != other.exclude)
				return false;
			if (stringMatcher == null) {
				if (other.stringMatcher != null)
					return false;
			} else if (!stringMatcher.equals(other.stringMatcher))
				return false;
			return true;
		}
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(this.encryptedCodeAutoPaths == null || this.encryptedCodeAutoPaths.isEmpty())
			return sb.toString();
		
		for (EncryptedCodeAutoPath path : this.encryptedCodeAutoPaths) {
			sb.append("[");
			sb.append(path.stringMatcher.toString());
			sb.append("]");
		}
		return sb.toString();
	}
	
	public void addHidWrapper(AutoDefineAPIWrapper w)
	{
		hidWrappers.add(w);
	}
	
	public void addHidOperatorWrapper(AutoDefineAPIWrapper w)
	{
		hidOperatorWrappers.add(w);
	}
	
	public List<AutoDefineAPIWrapper> getHidWrappers()
	{
		// The live list is returned; callers' changes affect this filter.
		return hidWrappers;
	}

	public List<AutoDefineAPIWrapper> getHidOperatorWrappers()
	{
		return hidOperatorWrappers;
	}
	
	/**
	 * Only the wrapper lists are emptied; paths, cache and counters stay.
	 */
	public void clear()
	{
		hidOperatorWrappers.clear();
		hidWrappers.clear();
	}

	public boolean isDebug() {
		return debug;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class check, so a subclass instance never equals a plain filter.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		EncryptedCodeAutoFilter other = (EncryptedCodeAutoFilter) obj;
		if (this.nOfFields == other.nOfFields && this.nOfFunctions == other.nOfFunctions
				&& this.nOfArguments == other.nOfArguments && this.nOfConstraints == other.nOfConstraints
				&& this.nOfClosedScopes == other.nOfClosedScopes && this.debug == other.debug) {
			if (this.encryptedCodeAutoPaths == null) {
				if (other.encryptedCodeAutoPaths != null) {
					return false;
				}
			} else if (!this.encryptedCodeAutoPaths.equals(other.encryptedCodeAutoPaths))
				return false;
			// The lookup cache takes part in equality, so two filters with the same paths differ
			// once they have answered different queries.
			if (this.encryptedCodePathsCache == null) {
				if (other.encryptedCodePathsCache != null) {
					return false;
				}
			} else if (!this.encryptedCodePathsCache.equals(other.encryptedCodePathsCache))
				return false;
			if (this.hidWrappers == null) {
				if (other.hidWrappers != null) {
					return false;
				}
			} else if (!this.hidWrappers.equals(other.hidWrappers))
				return false;
			if (this.hidOperatorWrappers == null) {
				if (other.hidOperatorWrappers != null) {
					return false;
				}
			} else if (!this.hidOperatorWrappers.equals(other.hidOperatorWrappers))
				return false;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Must combine the same fields that equals compares, to keep equal filters hashing alike.
		return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * 7 + this.nOfFields) + this.nOfFunctions)
				+ this.nOfArguments) + this.nOfConstraints) + this.nOfClosedScopes) + (this.debug ? 1 : 0))
				+ (this.encryptedCodeAutoPaths != null ? this.encryptedCodeAutoPaths.hashCode() : 0))
				+ (this.encryptedCodePathsCache != null ? this.encryptedCodePathsCache.hashCode() : 0))
				+ (this.hidWrappers != null ? this.hidWrappers.hashCode() : 0))
				+ (this.hidOperatorWrappers != null ? this.hidOperatorWrappers.hashCode() : 0);
	}

}
