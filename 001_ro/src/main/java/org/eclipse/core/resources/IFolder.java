/*
 * Declares a folder handle whose create, link, delete and move operations default to empty bodies
 * that do nothing, so implementers must supply only the name-based child lookups.
 */
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFolder extends IContainer {
    /**
     * Both create overloads return without touching the disk or throwing, so a caller gets no
     * folder unless an implementer overrides them.
     */
    default void create(boolean force, boolean local, IProgressMonitor monitor) throws CoreException {
    }

    default void create(int updateFlags, boolean local, IProgressMonitor monitor) throws CoreException {
    }

    default void createLink(IPath localLocation, int updateFlags, IProgressMonitor monitor) throws CoreException {

    }

    default void createLink(URI location, int updateFlags, IProgressMonitor monitor) throws CoreException {

    }

    default void delete(boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {

    }

    /**
     * Looks up a child by a single name, next to the path-based lookups inherited from IContainer.
     */
    IFile getFile(String s);

    IFolder getFolder(String folderName);

    default void move(IPath destination, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {

    }
}
