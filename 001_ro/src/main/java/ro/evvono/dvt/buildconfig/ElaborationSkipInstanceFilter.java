package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Instances elaboration skips, selected by their hierarchical path.
 */
public class ElaborationSkipInstanceFilter extends ElaborationSkipFilter {

	private static final long serialVersionUID = 1L;

	public boolean apply(ElementPath instancePath) {
		// Patterns match the path's string form. A null path is never skipped.
		return instancePath != null && selects(instancePath.toString());
	}
}
