/*
 * Declares an empty interface that adds no methods to its implementers.
 */
package org.eclipse.core.resources;

public interface ISaveContext {
}
