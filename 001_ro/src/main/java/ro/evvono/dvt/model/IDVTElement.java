/*
 * Model element that is adaptable and exposes its underlying Eclipse resource.
 */
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface IDVTElement extends IAdaptable {

	public IResource getResource();

}
