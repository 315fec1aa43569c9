package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

public interface IRfConfigurationRule extends IRfNamedElement {
	
	public final static String COMMON_NAME = "RULE";
	
	public enum ConfigKind {
		/**
		 * USE rules map a cell to a design; LIBLIST rules give a library search order.
		 */
		USE,
		LIBLIST
	}
	
	public enum ConfigCoverage {
		// rules relevant for a precise design instance(eg. instacne configuration rules, implicit configurations, default/default implicit configs)
		INSTANCE,
		// rules relevant for multiple(more or all) instances for a given cell (eg. cell configuration, default rule in the context of implicit and default implicit configs)
		CELL,
		// rules relevant for all elements (eg. global liblist rule)
		DEFAULT,
		// list of use/liblist rules
		LIST,
		// the 'others' rules
		OTHERS,
		// all rules created (implicit and explicit)
		ALL
	}

	public ConfigCoverage getRuleCoverage();

	public ConfigKind getRuleKind();

	public List<Identifier> list();

	public void setResolvedLiblist(List<IRfLibraryElement> libraries);

	public List<IRfLibraryElement> getResolvedLiblist();

	public void setResolvedDesignMapping(IRfNamedElement designElt);

	/**
	 * The parent path is needed because one rule can resolve differently for each place it is
	 * applied.
	 */
	public IRfNamedElement getResolvedDesignMapping(ElementPath parentEltPath);

	public ElementPath getElementDescription();

	/**
	 * Returns the parameter overrides defined by this configuration rule
	 *
	 * @param initialRuleSearch
	 * @param searchHierarchy
	 */
	public Map<String, HidOperatorWrapper> getParameterOverrides(boolean initialRuleSearch, boolean searchHierarchy);

	/**
	 * Returns the port connections defined by this configuration rule
	 *
	 * @param initialRuleSearch
	 * @param searchHierarchy
	 * @param fillMissingPorts
	 */
	public List<HidOperatorWrapper> getPortConnections(boolean initialRuleSearch, boolean searchHierarchy, boolean fillMissingPorts);

	/**
	 * Example: cell 3, row 12, offset 0 gives "__RULE@3:12:0__". Different arguments give
	 * different names, so rules from separate rows never clash.
	 */
	public static String getUniqueName(int excelRow, int excelRowOffset, int instanceOrCellName) {
		return new StringBuilder().append("__").append(IRfConfigurationRule.COMMON_NAME).append("@").append(instanceOrCellName).append(":").append(excelRow).append(":")
				.append(excelRowOffset).append("__").toString();
	}


	/**
	 * Null rather than empty when there are no local rules.
	 */
	public default Collection<? extends IRfConfigurationRule> getLocalRules() {
		return null;
	}

	/**
	 * Returns the matching design, or null when the rule does not apply.
	 */
	public default IRfDesignElement isValidForDesign(IRfDesignElement design) {
		return null;
	}

	/**
	 * False by default, so rules without index logic never match an instance index.
	 */
	public default boolean isValidForIndex(int instIndex, ELParamValues instDynamicParamValues, ELManager elManager) {
		return false;
	}

	public default boolean isBlockRule() {
		return false;
	}

	public default IRfDesignElement getComponentElement() {
		return null;
	}

	public default List<? extends IRfInstanceElement> getSpecificationInstances() {
		return null;
	}

	public default void validate(boolean generateMarkers, boolean ignoreImplicitRules) {
	}

	public default boolean isImplicit() {
		return false;
	}

}
