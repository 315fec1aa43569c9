/*
 * Models a design configuration: its top design elements, its default library list and rules that
 * choose a library or design per instance or per cell. The rule lookups, path queries and
 * resolution steps default to null, false or doing nothing, so only getDesignTops,
 * getFirstDesignTop, getDefaultLiblist and isDummyConfig need an implementation.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;
import java.util.Set;

public interface IRfConfiguration extends IRfConstantsHolderElement {
	
	public final static String DEFAULT_CONFIG_NAME = "DEFAULT_CONFIG";
	
	List<IRfDesignElement> getDesignTops();

	IRfDesignElement getFirstDesignTop();

	List<IRfLibraryElement> getDefaultLiblist();

	/**
	 * Instance rules are looked up by element path, cell rules by cell name together with either a
	 * rule kind or a client library.
	 */
	public default IRfConfigurationRule getInstanceRule(IRfConfigurationRule.ConfigKind ruleKind, ElementPath eltDesc) {
		return null;
	}

	public default IRfConfigurationRule getCellRule(IRfConfigurationRule.ConfigKind ruleKind, String cellName) {
		return null;
	}

	public default IRfConfigurationRule getCellRule(IRfLibraryElement clientLib, String cellName) {
		return null;
	}

	boolean isDummyConfig();
	
	public default IRfConfigurationRule getSelectedBlockConfigRule() {
		return null;
	}

	public default boolean hasRelevantPathPrefix(ElementPath path) {
		return false;
	}

	public default ElementPath getRelevantLiblistPath(ElementPath elementPath, Set<ElementPath> oldLiblistPaths) {
		return null;
	}
	
	/**
	 * Does nothing by default, as does setDefaultLiblist, so an implementation that does not
	 * override them keeps whatever getDefaultLiblist returns.
	 */
	public default void resolveConfiguration(IRfSingleLangProject project) {
	}
			
	public default void setDefaultLiblist(List<IRfLibraryElement> defaultLiblist) {		
	}

	public default IRfConfiguration getRelativeConfig(ElementPath configChildPath) {
		return null;
	}
}
