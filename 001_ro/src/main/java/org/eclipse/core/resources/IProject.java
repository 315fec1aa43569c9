package org.eclipse.core.resources;

import java.util.Set;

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

    Object getAdapter(Class<?> clazz);

    IFolder getFolder(String testProject);

    IPath getWorkingLocation(String s);

    boolean isOpen();

    void setNatures(Set<LanguageKind> languageKinds);

    Set<String> getNatures();

    Set<LanguageKind> getLanguageKinds();

    IFile getFile(String fileName);

    void close(Object o);

    void open(Object o);

    void delete(boolean force,boolean keepHistory,IProgressMonitor iProgressMonitor);

    /**
     * Headless projects have no builders, so the description's build spec is empty.
     */
    /**
     * Natures have no prerequisites here, so an enabled nature is one the project has.
     */
    default boolean isNatureEnabled(String natureId) throws CoreException {
        return hasNature(natureId);
    }

    default IProjectDescription getDescription() throws CoreException {
        return () -> new ICommand[0];
    }
}
