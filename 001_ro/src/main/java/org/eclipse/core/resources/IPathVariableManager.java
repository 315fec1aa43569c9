/*
 * Declares how path variables are named, validated, stored and read back as URIs; with no default
 * bodies, implementers provide every operation.
 */
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public interface IPathVariableManager {
    URI getURIValue(String variableName);

    void clear();

    IStatus validateValue(IPath value);

    /**
     * Only this IPath overload declares CoreException.
     */
    void setValue(String name, IPath value) throws CoreException;

    void setValue(String name, Path path);

    String[] getPathVariableNames();

    IStatus validateName(String name);
}
