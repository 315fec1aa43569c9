/*
 * Stores one build configuration file of a project: its path, a comma-separated list of recursive
 * entries, tool compatibility, UVM reuse options, file mappings and the invocations parsed from
 * it. setCache replaces the invocations and their compacted properties together and creates a new
 * stamp object, which differs from any stamp saved earlier. project and the stamp are transient,
 * so after deserialization project is null until setProject is called, and exists reports false
 * meanwhile.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;

public class BuildConfigFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> fRecursives = new ArrayList<>();
	protected String fPath;

	private transient IProject project;
	private List<BuildConfigProperty> fCompactedProperties;
	private List<Invocation> fInvocations;
	private transient Object cacheStamp;

	private IBuildConfigParserConstants.ToolCompat fToolCompat;
	private Set<UvmReuseEnum> fUvmReuse;
	private Map<String, String> fFileMappings;

	private final static String SEPARATOR = ",";

	@Deprecated
	protected BuildConfigFile(IProject project, IBuildConfigParserConstants.ToolCompat toolCompat, String path, String recursives) {
		this.project = project;
		fPath = path;
		// A null or empty string leaves the list empty; "a,b" gives [a, b], and String.split keeps
		// inner empty entries but drops trailing ones.
		if (recursives != null && !recursives.isEmpty()) {
			String[] recursivesArr = recursives.split(SEPARATOR);
			for (String recursive : recursivesArr) {
				fRecursives.add(recursive);
			}
		}

		fToolCompat = toolCompat;
	}

	public List<String> getRecursives() {
		return fRecursives;
	}

	/**
	 * Uses the same SEPARATOR the constructor splits on.
	 */
	public String getRecursivesString() {
		return DVTStringUtil.joinIterable(getRecursives(), SEPARATOR);
	}

	public String getPath() {
		return fPath;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Synchronized with setCache so readers never see invocations from one update paired with
	 * properties from another.
	 */
	public synchronized List<Invocation> getCachedInfo() {
		return fInvocations;
	}

	public synchronized List<BuildConfigProperty> getCompactedCachedInfo() {
		return fCompactedProperties;
	}

    /**
     * Set the cache of info from BuildConfigParser
     *
     * @param invocations List<Invocation>
     */
    public synchronized void setCache(List<Invocation> invocations) {
        cacheStamp = new Object();
        fInvocations = invocations;
        fCompactedProperties = BuildConfigParser.filterPropertiesByLanguage(invocations, null);
    }

	public Object getLastCacheUpdate() {
		return cacheStamp;
	}
	public void setLastCacheUpdate(Object lastUpdate) {
		cacheStamp = lastUpdate;
	}

	/**
	 * Absolute paths are checked as given; relative ones are resolved against the project
	 * location, so "cfg/x.build" is looked up under the project folder. A missing or inaccessible
	 * project, or a null location, gives false.
	 */
	public boolean exists() {
		if (project == null || !project.isAccessible())
			return false;
		
		IPath location = Path.fromOSString(fPath);
		if (location.isAbsolute()) {
			return DVTAutoLinkManager.getInstance().fetchFileInfo(location).exists();
		}
		else {
			IPath projectLocation = project.getLocation();
			if (projectLocation == null)
				return false;
			location = projectLocation.append(fPath);
			return DVTAutoLinkManager.getInstance().fetchFileInfo(location).exists();
		}
	}

	@Override
	public String toString() {
		return "[Compat : " + fToolCompat + "][Proj: " + project.getName() + "]" + fPath;
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fToolCompat;
	}

	/**
	 * Return the enum values for UVM reuse options.
	 * @return a Set of UvmReuseEnum
	 */
    public Set<UvmReuseEnum> getUVMReuse() {
        // Created lazily and returned live, so changes made by callers stick.
        if (fUvmReuse == null)
            fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
        return fUvmReuse;

     }

    /**
     * @param substitutions File substitutions
     */
    public void setFileMappings(Map<String, String> substitutions) {
        fFileMappings = substitutions;
    }

    /**
     * @return Mappings for files
     */
    public Map<String, String> getFileMappings() {
        return fFileMappings;
    }

    /**
     * Adds new elements to current set of enums.
     * @param uvmReuse A Set of UvmReuseEnum
     */
    public void addUVMReuse(Set<UvmReuseEnum> uvmReuse) {
        if (fUvmReuse == null)
            fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
        fUvmReuse.addAll(uvmReuse);
    }

    /**
     * Removes all elements from current set of enums.
     */
    public void clearUVMReuse() {
        // Swaps in a new set rather than clearing the old one, so a set returned earlier by
        // getUVMReuse no longer reflects this object.
        fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
    }

	public void setProject(IProject project) {
		this.project = project;
	}


    private transient Object lastCacheUpdate;

    {
        // Instance initializers run in textual order before the constructor body, so this list
        // replaces the one from the field declaration and the constructor fills it;
        // deserialization skips it and restores the list from the stream.
        fRecursives = new ArrayList<>();
    }
}
