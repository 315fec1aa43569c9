/*
 * Declares an interface adding no methods beyond the EventListener it extends.
 */
package org.eclipse.core.resources;

import java.util.EventListener;

public interface ISaveParticipant extends EventListener {
}
