package ro.evvono.dvt.diagrams.ch.editor.actions;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.CHFilterSet;

public enum DCHFiltersDialogUtils {
	
	INSTANCE;
	
	public final String NONE = "None"; //$NON-NLS-1$
	
	/**
	 * 
	 * @param originalCHConfig the original config. If it has a filter set with the same name, try to reuse it
	 * @param name {@link #NONE} represents no filter set, otherwise the name of the filter set
	 * @param txt the backup text of the filter set
	 * @param _reducePorts overrides contained value
	 * @param _reduceBlocks overrides contained value
	 * @param lk language kind
	 * @return the new config
	 */
	public CHConfig getConfig(CHConfig originalCHConfig, LanguageKind lk, String name, String txt, boolean _reducePorts, boolean _reduceBlocks) {
		CHFilterSet set = null;
		if (!NONE.equals(name)) {
			CHFilterSet old = null;
			if (originalCHConfig.hasFilterSet() && originalCHConfig.getFilters().getName().equals(name)) {
				old = originalCHConfig.getFilters();
			}
			// The filter set text is parsed with the name as its first line; an existing set is
			// passed in only when its name matches, so it can be reused.
			set = CHFilterSet.parseFilterSet(name + "\n" + txt, old); //$NON-NLS-1$
		} 
		CHConfig config = new CHConfig(set, lk);
		// With a filter set, the dialog values go into the set and the config keeps the original
		// flags; without one, the dialog values go straight into the config.
		if (set != null) {
			set.setReduceBlocks(_reduceBlocks);
			set.setReducePorts(_reducePorts);
			config.setReducePorts(originalCHConfig.isReducePorts());
			config.setReduceBlocks(originalCHConfig.isReduceBlocks());
		} else {
			config.setReducePorts(_reducePorts);
			config.setReduceBlocks(_reduceBlocks);
		}
		// Root and action flag are carried over so the new config still describes the same model
		// and action.
		config.setRoot(originalCHConfig.getRoot());
		config.setActionFlag(originalCHConfig.getActionFlag());
		return config;
	}
}
