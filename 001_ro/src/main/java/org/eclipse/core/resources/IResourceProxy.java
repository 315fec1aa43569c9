package org.eclipse.core.resources;

/**
 * Lightweight information about a potential resource.
 */
public interface IResourceProxy {
    /**
     * @return the simple name of this resource
     */
    String getName();

    /**
     * @return the resource type
     */
    int getType();

    /**
     * @return whether this resource is accessible
     */
    boolean isAccessible();

    boolean isDerived();

    /**
     * @return the resource this proxy stands for
     */
    IResource requestResource();
}
