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

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Serializable; the project and the cache-update marker are transient, so after deserialization
 * setProject must be called before exists or toString.
 */
public class BuildConfigFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient IProject project;

    private List<BuildConfigProperty> fCompactedProperties;

    private List<Invocation> fInvocations;

    /**
     * A fresh Object on every setCache lets callers detect a change by identity comparison.
     */
    private transient Object lastCacheUpdate;

    private ToolCompat fToolCompat;

    private Set<UvmReuseEnum> fUvmReuse;

    private Map<String, String> fFileMappings;

    private static final String SEPARATOR = ",";

    /**
     * The file that was found. If the path is relative then the root directory is the project root Path of the file, relative to the project
     * folder.
     */
    protected String fPath;

    /**
     * The different arguments passed to the '-r' option. Empty means the option was not used at all.
     */
    private List<String> fRecursives;

    {
        fRecursives = new ArrayList<>();
    }

    @Deprecated
    protected BuildConfigFile(IProject project, ToolCompat toolCompat, String path, String recursives) {
        this.project = project;

        fPath = path;
        // Null or empty input leaves the list empty, meaning the option was not given. For
        // example, "a,b" gives [a, b].
        if (recursives != null && !recursives.isEmpty()) {
            for (String r : recursives.split(SEPARATOR)) {
                fRecursives.add(r);
            }
        }

        fToolCompat = toolCompat;
    }

    /**
     * Returns the different arguments passed to the '-r' option. Empty means the option was not used at all.
     */
    public List<String> getRecursives() {
        return fRecursives;
    }

    /** Returns the recursives list, but as a comma separated string. */
    public String getRecursivesString() {
        return DVTStringUtil.join(getRecursives(), SEPARATOR);
    }

    /**
     * Returns the path to the file. If the path is relative then the root directory is the project root
     *
     * @see #getProject()
     */
    public String getPath() {
        return fPath;
    }

    /** Returns the project the file is contained by. */
    public IProject getProject() {
        return project;
    }

    /**
     * Returns the {@link Invocation}s that was parsed and cached -- or <code>null</code>.
     */
    public synchronized List<Invocation> getCachedInfo() {
        return this.fInvocations;
    }

    /**
     * Returns the {@link BuildConfigProperty}es parsed and cached.
     */
    public synchronized List<BuildConfigProperty> getCompactedCachedInfo() {
        return this.fCompactedProperties;
    }

    /**
     * Sets the cached invocations and recomputes fCompactedProperties from them.
     *
     * @param newCached Invocation properties.
     */
    public synchronized void setCache(List<Invocation> newCached) {
        // The marker is replaced before the fields, and all three are written under the instance
        // lock.
        this.lastCacheUpdate = new Object();

        this.fInvocations = newCached;
        // The compacted list is always derived from the invocations just set, so the two caches
        // stay consistent.
        this.fCompactedProperties = BuildConfigParser.compactProperties(newCached, null);
    }

    public Object getLastCacheUpdate() {
        return this.lastCacheUpdate;
    }

    public void setLastCacheUpdate(Object newLastCacheUpdate) {
        this.lastCacheUpdate = newLastCacheUpdate;
    }

    /**
     * Returns <code>true</code> if there's a real file associated with fPath.
     */
    public boolean exists() {
        // An inaccessible or missing project reports false instead of throwing.
        if (project == null || !project.isAccessible()) {
            return false;
        }

        IPath filePath = Path.fromOSString(fPath);
        if (filePath.isAbsolute()) {
            return DVTAutoLinkManager.getInstance().fetchFileInfo(filePath).exists();
        } else {
            IPath projectLocation = project.getLocation();
            // A relative path needs the project location; without it the file is treated as not
            // existing.
            if (projectLocation == null) {
                return false;
            }

            IPath permanentPath = projectLocation.append(fPath);
            return DVTAutoLinkManager.getInstance().fetchFileInfo(permanentPath).exists();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // project.getName() is called without a null check, so project must be set here.
        sb.append("[Compat : ").append(fToolCompat).append("]").append("[Proj: ").append(project.getName()).append("]").append(fPath);
        return sb.toString();
    }

    /**
     * Returns the tool compatibility of the file.
     *
     * @return the fToolCompat
     */
    public ToolCompat getToolCompat() {
        return fToolCompat;
    }

    /**
     * Returns the UVM reuse settings, creating an empty set if none were set.
     *
     * @return the fUvmReuse
     */
    public Set<UvmReuseEnum> getUVMReuse() {
        // Lazy creation: after deserialization the set may be null.
        if (fUvmReuse == null) {
            fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
        }
        return fUvmReuse;
    }

    /**
     * @param fileMappings The file mappings of this file.
     */
    public void setFileMappings(Map<String, String> fileMappings) {
        this.fFileMappings = fileMappings;
    }

    /**
     * @return The file mappings for the specific file.
     */
    public Map<String, String> getFileMappings() {
        return this.fFileMappings;
    }

    public void addUVMReuse(Set<UvmReuseEnum> fUvmReuse) {
        if (this.fUvmReuse == null) {
            this.fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
        }
        // Adds to the current settings; clearUVMReuse replaces them with an empty set.
        this.fUvmReuse.addAll(fUvmReuse);
    }

    public void clearUVMReuse() {
        this.fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
