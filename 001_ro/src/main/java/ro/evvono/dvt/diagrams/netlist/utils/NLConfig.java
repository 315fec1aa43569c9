/*
 * Holds the view options of a netlist diagram. These are a set of NLConfiguration flags that the
 * show/hide accessors test and edit in place, three reduce/hide booleans, an enabled switch, and
 * references to an instance gate, a menu action kind and a breadcrumb input. When an NLFilterSet
 * is attached, the *Effective getters take the reduce/hide flags from it and ignore the local
 * ones. Equality and hashing are by value over all fields.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

public class NLConfig {

	/**
	 * The set is kept by reference exactly as passed in. The caller's set, this object and any
	 * copy made by the copy constructor all see each add or remove.
	 */
	private final Set<NLConfiguration> configurations;
	/**
	 * Optional. When non-null, its reduce/hide flags take precedence over the three local booleans
	 * in the *Effective getters.
	 */
	private NLFilterSet filterSet;
	private boolean reducePorts;
	private boolean reduceGates;
	private boolean hidePlainAssigns;
	private boolean enabled;
	private NLInstanceGate instanceGate;
	private DMenuActionKind menuActionKind;
	private BreadcrumbInput breadcrumbInput;

	public NLConfig(final Set<NLConfiguration> configurations, final NLFilterSet filterSet) {
		this.configurations = configurations;
		this.filterSet = filterSet;
		// Only enabled starts true. The other booleans start false and the remaining reference
		// fields start null.
		enabled = true;
	}

	public NLConfig(final Set<NLConfiguration> configurations) {
		this(configurations, null);
	}

	/**
	 * Shares the source's configuration set and filter set rather than duplicating them. Besides
	 * those, only reduceGates, reducePorts and enabled are carried over; the other fields keep
	 * their defaults.
	 */
	public NLConfig(final NLConfig nlConfig) {
		this(nlConfig.getConfigurations(), nlConfig.getFilterSet());
		reduceGates = nlConfig.isReduceGates();
		reducePorts = nlConfig.isReducePorts();
		enabled = nlConfig.isEnabled();
	}

	public NLFilterSet getFilterSet() {
		return filterSet;
	}

	public void setFilterSet(final NLFilterSet filterSet) {
		this.filterSet = filterSet;
	}

	public NLInstanceGate getInstanceGate() {
		return instanceGate;
	}

	public void setInstanceGate(final NLInstanceGate instanceGate) {
		this.instanceGate = instanceGate;
	}

	public DMenuActionKind getMenuActionKind() {
		return menuActionKind;
	}

	public void setMenuActionKind(final DMenuActionKind menuActionKind) {
		this.menuActionKind = menuActionKind;
	}

	public Set<NLConfiguration> getConfigurations() {
		return configurations;
	}

	public boolean hasFilterSet() {
		if (filterSet != null) {
			return true;
		}
		return false;
	}

	public BreadcrumbInput getBreadcrumbInput() {
		return breadcrumbInput;
	}

	public void setBreadcrumbInput(final BreadcrumbInput breadcrumbInput) {
		this.breadcrumbInput = breadcrumbInput;
	}

	public boolean isReducePorts() {
		return reducePorts;
	}

	public boolean isReduceGates() {
		return reduceGates;
	}

	public boolean isHidePlainAssigns() {
		return hidePlainAssigns;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Example: with an attached filter set whose reducePorts is false, this returns false even
	 * after setReducePorts(true). With no filter set it returns the local value.
	 */
	public boolean isReducePortsEffective() {
		return filterSet != null ? filterSet.isReducePorts() : reducePorts;
	}

	public boolean isReduceGatesEffective() {
		return filterSet != null ? filterSet.isReduceGates() : reduceGates;
	}

	public boolean isHidePlainAssignsEffective() {
		return filterSet != null ? filterSet.isHidePlainAssigns() : hidePlainAssigns;
	}

	public void setReducePorts(final boolean reducePorts) {
		this.reducePorts = reducePorts;
	}

	public void setReduceGates(final boolean reduceGates) {
		this.reduceGates = reduceGates;
	}

	public void setHidePlainAssigns(final boolean hidePlainAssigns) {
		this.hidePlainAssigns = hidePlainAssigns;
	}

	public boolean isShowWaveformInfo() {
		return configurations.contains(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
	}

	/**
	 * The flag's presence in the shared set is the stored state. Adding a flag already present, or
	 * removing one that is absent, leaves the set unchanged.
	 */
	public void setShowWaveformInfo(final boolean showWaveformInfo) {
		if (showWaveformInfo) {
			configurations.add(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
		} else {
			configurations.remove(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
		}
	}

	public void setHideLogicGates(final boolean hideLogicGates) {
		if (hideLogicGates) {
			configurations.add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		} else {
			configurations.remove(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		}
	}

	public void setShowConstants(final boolean showConstants) {
		if (showConstants) {
			configurations.add(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
		} else {
			configurations.remove(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
		}
	}

	public boolean isShowPortWidth() {
		return configurations.contains(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
	}

	public void setShowPortWidth(final boolean showPortWidth) {
		if (showPortWidth) {
			configurations.add(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
		} else {
			configurations.remove(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
		}
	}

	public boolean isShowFullyQualifiedType() {
		return configurations.contains(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
	}

	public void setShowFullyQualifiedType(final boolean showFullyQualifiedType) {
		if (showFullyQualifiedType) {
			configurations.add(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
		} else {
			configurations.remove(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines every field, including the contents of the shared configuration set. The hash
		// therefore changes whenever a setter runs or the set is edited, so an instance must not
		// be mutated while stored in a hashed collection. Booleans contribute 1231 or 1237, the
		// same values Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((menuActionKind == null) ? 0 : menuActionKind.hashCode());
		result = prime * result + ((filterSet == null) ? 0 : filterSet.hashCode());
		result = prime * result + ((breadcrumbInput == null) ? 0 : breadcrumbInput.hashCode());
		result = prime * result + ((configurations == null) ? 0 : configurations.hashCode());
		result = prime * result + (hidePlainAssigns ? 1231 : 1237);

		result = prime * result + (reduceGates ? 1231 : 1237);
		result = prime * result + (reducePorts ? 1231 : 1237);
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((instanceGate == null) ? 0 : instanceGate.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NLConfig other = (NLConfig) obj;
		// menuActionKind is compared by identity. The other reference fields below use equals,
		// with null equal only to null.
		if (menuActionKind != other.menuActionKind)
			return false;
		if (hidePlainAssigns != other.hidePlainAssigns)
			return false;
		if (reduceGates != other.reduceGates)
			return false;
		if (reducePorts != other.reducePorts)
			return false;
		if (enabled != other.enabled)
			return false;
		if (instanceGate == null) {
			if (other.instanceGate != null)
				return false;
		} else if (!instanceGate.equals(other.instanceGate))
			return false;
		// Set equality is by contents, so two configs holding the same set, or sets with the same
		// flags, pass this check.
		if (configurations == null) {
			if (other.configurations != null)
				return false;
		} else if (!configurations.equals(other.configurations))
			return false;
		if (breadcrumbInput == null) {
			if (other.breadcrumbInput != null)
				return false;
		} else if (!breadcrumbInput.equals(other.breadcrumbInput))
			return false;
		if (filterSet == null) {
			if (other.filterSet != null)
				return false;
		} else if (!filterSet.equals(other.filterSet))
			return false;
		return true;
	}

}
