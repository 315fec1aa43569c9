package ro.evvono.dvt.buildconfig;

/**
 * Design units elaboration skips, selected by name.
 */
public class ElaborationSkipModuleFilter extends ElaborationSkipFilter {

	private static final long serialVersionUID = 1L;

	public boolean apply(String designName) {
		// A null name is never skipped, because selects rejects null.
		return selects(designName);
	}
}
