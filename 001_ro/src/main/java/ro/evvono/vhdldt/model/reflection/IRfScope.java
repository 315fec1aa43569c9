/*
 * Declares lookups over a VHDL scope, pairing each kind of element (libraries, components, ports,
 * packages, entities, architectures, functions, types, contexts, verification units and others)
 * with a method returning a List of matches and one returning a single element. Each lookup takes
 * a name string and an int search context, and some also take a boolean about predefined elements.
 * How matches are found, and what comes back when nothing matches, is left to implementations. The
 * interface extends IRfScopeElement and redeclares a few inherited lookups with VHDL-specific
 * return types.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IRfScope extends IRfScopeElement {

	/**
	 * Four distinct int codes, 1 through 4. The interface gives them no behavior, so what each one
	 * selects is up to implementations and callers.
	 */
	int LOCAL_RFSCOPE = 1;

	int INHERITS_RFSCOPE = 2;

	int GLOBAL_RFSCOPE = 3;
	
	int GLOBAL_UPWARD_RFSCOPE = 4;

	List<RfLibrary> getLibrariesWithPrefix(String a_searchForName, int a_searchContext);

	RfLibrary getLibraryWithPrefix(String a_searchForName, int a_searchContext);

	/**
	 * The extra boolean is passed to the implementation to decide whether predefined elements may
	 * match. Lookups without this parameter leave that choice entirely to the implementation.
	 */
	List<RfComponent> getComponentsWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfComponent getComponentWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	List<RfInstance> getInstancesWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfInstance getInstanceWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	List<RfProcess> getProcessesWithPrefix(String a_searchForName, int a_searchContext);

	RfProcess getProcessWithPrefix(String a_searchForName, int a_searchContext);

	List<RfBlock> getBlocksWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfBlock getBlockWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	/* interface elements */
	List<RfPort> getPortsWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfPort getPortWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	/* local data elements */
	List<RfVariable> getVariablesWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfVariable getVariableWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	/**
	 * Inherited from IRfScopeElement and redeclared here so callers get the result typed as
	 * RfPackage without a cast. An implementation must return that type or a subtype.
	 */
	@Override
	List<RfPackage> getPackagesWithPrefix(String name, int scope);

	@Override
	RfPackage getPackageWithPrefix(String name, int scope);

	List<RfPackageBody> getPackageBodiesWithPrefix(String name, int scope);

	RfPackageBody getPackageBodyWithPrefix(String name, int scope);

	List<RfEntity> getEntitiesWithPrefix(String name, int scope);

	RfEntity getEntityWithPrefix(String name, int scope);

	List<RfArchitecture> getArchitecturesWithPrefix(String name, int scope);

	RfArchitecture getArchitectureWithPrefix(String name, int scope);

	List<RfConfiguration> getConfigurationsWithPrefix(String name, int scope);

	/**
	 * Redeclared like the package lookups, so the inherited configuration lookup returns
	 * RfConfiguration directly.
	 */
	@Override
	RfConfiguration getConfigurationWithPrefix(String name, int scope);
	
	/* local functions */
	List<RfFunction> getFunctionsWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfFunction getFunctionWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	List<RfFunctionsHolder> getFunctionHoldersWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfFunctionsHolder getFunctionHolderWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	List<RfEnum> getEnumsWithPrefix(String a_searchForName, int a_searchContext);

	RfEnum getEnumWithPrefix(String a_searchForName, int a_searchContext);
	
	List<RfType> getTypesWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);

	RfType getTypeWithPrefix(String a_searchForName, int a_searchContext, boolean includePredefined);
	
	List<RfTypeBody> getTypeBodiesWithPrefix(String a_searchForName, int a_searchContext);

	RfTypeBody getTypeBodyWithPrefix(String a_searchForName, int a_searchContext);
	
	List<RfContext> getContextsWithPrefix(String name, int scope);

	RfContext getContextWithPrefix(String name, int scope);

	List<RfActionBlock> getSequentialStatementsWithPrefix(String a_searchForName, int a_searchContext);

	RfActionBlock getSequentialStatementWithPrefix(String a_searchForName, int a_searchContext);

	List<RfVUnit> getVUnitsWithPrefix(String name, int scope);

	RfVUnit getVUnitWithPrefix(String name, int scope);

	List<RfPropertySequence> getPropertiesSequencesWithPrefix(String a_searchForName, int a_searchContext, boolean a_includePredef);

	RfPropertySequence getPropertySequenceWithPrefix(String a_searchForName, int a_searchContext, boolean a_includePredef);
	
	/**
	 * Unlike the other lookups, these return the general IRfNamedElement type, so callers must
	 * check the runtime class before using anything VHDL-specific.
	 */
	List<IRfNamedElement> getOtherLangMembersWithPrefix(String a_searchForName, int a_searchContext);

	IRfNamedElement getOtherLangMemberWithPrefix(String a_searchForName, int a_searchContext);

	/**
	 * These three accessors take no search arguments, unlike every lookup above.
	 */
	RfNamedElement getNamedElement();

	RfDefElement getDefElement();

	String getContextType();
	
}
