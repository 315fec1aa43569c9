/*
 * Builds a new netlist configuration from an existing one and the choices made in a filters
 * dialog. The configurations, instance gate and menu action kind are copied over, and a filter set
 * is parsed from the selected name unless that name is "None". The three dialog options go onto
 * the filter set when one exists, and otherwise onto the new configuration.
 */
package ro.evvono.dvt.diagrams.design.editor.actions;

import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;

public enum DDesignFiltersDialogUtils {
	INSTANCE;
	public final String NONE ="None";
	
	public NLConfig getConfig(NLConfig nlConfig, String currentConfig, String userDescription, boolean cellOption, boolean connOption, boolean portOption) {
		// A null source config yields null rather than a new config.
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
			// The name and description are joined by a newline, so name "A" with description "x"
			// parses "A\nx".
			currentConfigSet = NLFilterSet.parse(currentConfig + "\n" + userDescription, oldConfig);
		}
		NLConfig nlConfig1;
		nlConfig1 = new NLConfig(nlConfig.getConfigurations(), currentConfigSet);
		nlConfig1.setInstanceGate(nlConfig.getInstanceGate());
		nlConfig1.setMenuActionKind(nlConfig.getMenuActionKind());
		if (currentConfigSet != null) {
			currentConfigSet.setReduceGates(cellOption);
			currentConfigSet.setHidePlainAssigns(connOption);
			currentConfigSet.setReducePorts(portOption);
			// The new config keeps the source config's own three flags; the dialog options only
			// reach the filter set.
			nlConfig1.setHidePlainAssigns(nlConfig.isHidePlainAssigns());
			nlConfig1.setReduceGates(nlConfig.isReduceGates());
			nlConfig1.setReducePorts(nlConfig.isReducePorts());
		} else {
			nlConfig1.setHidePlainAssigns(connOption);
			nlConfig1.setReduceGates(cellOption);
			nlConfig1.setReducePorts(portOption);
		}
		return nlConfig1;
	}

}
