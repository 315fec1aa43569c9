package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Design units elaboration skips, selected by the path of the file declaring them.
 */
public class ElaborationSkipPathFilter extends ElaborationSkipFilter {

	private static final long serialVersionUID = 1L;

	public boolean apply(ParserPath path) {
		// Patterns match the string in the path field. A null path is never skipped.
		return path != null && selects(path.path);
	}
}
