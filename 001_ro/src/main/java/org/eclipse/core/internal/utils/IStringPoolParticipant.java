/*
 * Declares an empty interface, so implementing it adds no methods to a type.
 */
package org.eclipse.core.internal.utils;

public interface IStringPoolParticipant {
}
