/*
 * Overrides deleteRfDm with an empty body; everything else is inherited unchanged.
 */
package ro.evvono.edt.base.model.reflection;

import org.eclipse.core.resources.IProject;

public abstract class AbstractRfManager extends AbstractRfManagerCommon {

	@Override
	protected void deleteRfDm(IProject proj) {
	}

}
