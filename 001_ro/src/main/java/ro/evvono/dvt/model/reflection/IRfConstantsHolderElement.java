/*
 * Lets a named element elaborate its constants through an elaboration manager; the default does
 * nothing.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

public interface IRfConstantsHolderElement extends IRfNamedElement {
	public default void elaborateConstants(ELManager elManager) {

	}
}
