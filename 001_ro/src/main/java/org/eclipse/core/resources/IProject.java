package org.eclipse.core.resources;

import java.nio.charset.Charset;
import java.util.Set;

import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;

/**
 * Natures are read as strings and written as language kinds, so the two sets have different
 * element types.
 */
public interface IProject extends IContainer {
    boolean hasNature(String id) throws CoreException;

    <T> T getAdapter(Class<T> clazz);

    IFolder getFolder(String testProject);

    IPath getWorkingLocation(String s);

    boolean isOpen();

    void setNatures(Set<LanguageKind> languageKinds);

    Set<String> getNatures();

    Set<LanguageKind> getLanguageKinds();

    IFile getFile(String fileName);

    void close(Object o) throws CoreException;

    void open(Object o);

    void delete(boolean force,boolean keepHistory,IProgressMonitor iProgressMonitor) throws CoreException;

    /**
     * Natures have no prerequisites here, so an enabled nature is one the project has.
     */
    default boolean isNatureEnabled(String natureId) throws CoreException {
        return hasNature(natureId);
    }

    /**
     * Headless projects have no builders, so the description's build spec is empty; it holds the
     * project's name, location and natures.
     */
    default IProjectDescription getDescription() throws CoreException {
        ProjectDescription description = new ProjectDescription(getName());
        description.setLocation(getLocation());
        Set<String> natures = getNatures();
        if (natures != null)
            description.setNatureIds(natures.toArray(new String[0]));
        return description;
    }

    /**
     * A project here keeps no description of its own (natures are set through setNatures, and
     * there are no builders), so setting one changes nothing.
     */
    default void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
    }

    /**
     * Creates the project's folder on disk; the project itself is the handle's, so the
     * description's name and location are not used.
     */
    default void create(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
        getLocation().toFile().mkdirs();
    }

    default void open(int updateFlags, IProgressMonitor monitor) throws CoreException {
        open(monitor);
    }

    /**
     * There are no builders (see getDescription), so a build runs nothing.
     */
    default void build(int kind, IProgressMonitor monitor) throws CoreException {
    }

    /**
     * The files of a project are read in the charset of the JVM.
     */
    default String getDefaultCharset() throws CoreException {
        return Charset.defaultCharset().name();
    }
}
