package ro.evvono.dvt.diagrams.design.editor.actions;

import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;

/**
 * Builds a new netlist configuration from the dialog's choices; the input configuration is read
 * but never modified.
 */
public enum DDesignFiltersDialogUtils {
	INSTANCE;
	public final String NONE ="None";
	
	public NLConfig getConfig(NLConfig nlConfig, String currentConfig, String userDescription, boolean cellOption, boolean connOption, boolean portOption) {
		// With no base configuration there is nothing to derive from, so the caller gets null.
		if (nlConfig==null) return null;
		NLFilterSet currentConfigSet = null;
		if (!NONE.equals(currentConfig)) {
			NLFilterSet oldConfig = null;
			// reuse the existing filter set when the same one is selected again
			if (nlConfig.hasFilterSet()) {
				if (nlConfig.getFilterSet().getName().equals(currentConfig)) {
					oldConfig = nlConfig.getFilterSet();
				}
			}
			// The filter set is keyed by name and description joined with a newline; an unchanged
			// name passes the old set on as a base.
			currentConfigSet = NLFilterSet.create(currentConfig + "\n" + userDescription, oldConfig);
		}
		NLConfig nlConfig1;
		nlConfig1 = new NLConfig(nlConfig.getDesign(), currentConfigSet);
		nlConfig1.setParameters(nlConfig.getParameters());
		nlConfig1.setProcessors(NLProcessors.merge(nlConfig.getProcessors(), NLProcessors.DEFAULTS));
		// With a filter set, the dialog's options go on the set and the config keeps its previous
		// options; with "None", the options apply to the config itself.
		if (currentConfigSet != null) {
			currentConfigSet.setCellOption(cellOption);
			currentConfigSet.setConnOption(connOption);
			currentConfigSet.setPortOption(portOption);
			nlConfig1.setConnOption(nlConfig.getConnOption());
			nlConfig1.setCellOption(nlConfig.getCellOption());
			nlConfig1.setPortOption(nlConfig.getPortOption());
		} else {
			nlConfig1.setConnOption(connOption);
			nlConfig1.setCellOption(cellOption);
			nlConfig1.setPortOption(portOption);
		}
		return nlConfig1;
	}

}
