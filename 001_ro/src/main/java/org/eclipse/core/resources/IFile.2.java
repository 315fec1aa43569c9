package org.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;

public interface IFile extends IResource {
    /**
     * Default create methods do nothing, so no file content is written unless overridden.
     */
    default void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
    }

    default void create(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException {
    }

    default void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {

    }

    /**
     * Callers must allow for a null charset and a null content description.
     */
    default String getCharset() throws CoreException {
        return null;
    }

    default IContentDescription getContentDescription() throws CoreException {
        return null;
    }

    /**
     * Only these two methods must be implemented.
     */
    boolean isReadOnly();

    String getPath();

}
