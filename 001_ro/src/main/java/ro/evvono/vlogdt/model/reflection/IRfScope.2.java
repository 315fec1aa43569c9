package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * The Interface IRfScope is used by elements that represent an scope.
 * 
 */
public interface IRfScope extends IRfScopeElement
{

	/**
	 * Plain int codes for scopes; the default methods below pass KIND_TWO as the index argument of
	 * the prefix lookups.
	 */
	int KIND_ONE = 1;
	int KIND_TWO = 2;
	int KIND_THREE = 3;
	int KIND_FOUR = 4;


	public String getContextType();


	/**
	 * Prefix lookups come in pairs: a List form that collects every match and a single form that
	 * returns one match. An empty prefix is how the default methods below ask for all members.
	 */
	public List<RfField> getVarsWithPrefix(int initialIndex, String prefix, int loadHow);


	public RfField getVarWithPrefix(int index, String prefix,	int loadHow);


	public List<RfField> getArgumentsWithPrefix(String prefix, int loadHow);

	
	public RfField getArgumentWithPrefix(String prefix, int loadHow);


	/**
	 * showPrivate controls whether members hidden by their access modifier are included. The
	 * default methods pass SHOW_PRIVATE to see every declared field.
	 */
	public List<RfField> getFieldsWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public RfField getFieldWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	

//structure
	
	public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int index, int loadHow);


	public RfStruct getStructUnionWithPrefix(String prefix, int index, int loadHow);

//enum 
	
	public List<RfStruct> getEnumTypesWithPrefix(String prefix, int index, int loadHow);


	public RfStruct getEnumTypeWithPrefix(String prefix, int index, int loadHow);


	public List<RfField> getEnumElementsWithPrefix(String prefix, int index, int loadHow);


	public RfField getEnumElementWithPrefix(String prefix, int index, int loadHow);

//type alias
	
	public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);


	public RfTypeAlias getTypeAliasWithPrefix(String prefix, int index, int loadHow,	IRfNamedElement.AccessModifier showPrivate);


	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int loadHow);


	public RfScalarType getScalarTypeWithPrefix(String prefix, int loadHow);

//class part
	
	public List<RfClass> getClassesWithPrefix(String prefix, int index, int loadHow);


	public RfClass getClassWithPrefix(String prefix, int index, int loadHow);


	public RfFragment getFragmentWithPrefix(String prefix, int index, int loadHow);
	
	
	public List<RfFunction> getFunctionsWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public RfFunction getFunctionWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public List<RfFunction> getTasksWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public RfFunction getTaskWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public List<RfFunction> getConstructorsWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public RfFunction getConstructorWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public List<RfField> getEventsWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);
	
	
	public RfField getEventWithPrefix(String prefix, int index, int loadHow, IRfNamedElement.AccessModifier showPrivate);

//module part
	
	public List<RfField> getParametersWithPrefix(String prefix, int index, int loadHow, int justLocal);


	public RfField getParameterWithPrefix(String prefix, int index, int loadHow, int justLocal);


	public boolean hasParameterWithPrefix(String prefix, int index, int loadHow, int justLocal);

	
	public List<RfModule> getModulesWithPrefix(String prefix, int index, int loadHow);


	public RfModule getModuleWithPrefix(String prefix, int index, int loadHow);


	public List<RfInterface> getInterfacesWithPrefix(String prefix, int index, int loadHow);


	public RfInterface getInterfaceWithPrefix(String prefix, int index, int loadHow);


	public List<RfProgram> getProgramsWithPrefix(String prefix, int index, int loadHow);


	public RfProgram getProgramWithPrefix(String prefix, int index, int loadHow);

	
	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int loadHow);


	@Override
	public RfPackage getPackageWithPrefix(String prefix, int loadHow);
	
	
	public List<RfPrimitive> getPrimitivesWithPrefix(String prefix, int loadHow);


	public RfPrimitive getPrimitiveWithPrefix(String prefix, int loadHow);


	public List<RfChecker> getCheckersWithPrefix(String prefix, int index, int loadHow);


	public RfChecker getCheckerWithPrefix(String prefix, int index, int loadHow);

	
	public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int index, int loadHow);


	public RfCovergroup getCovergroupWithPrefix(String prefix, int index, int loadHow);


	public List<RfCoverpoint> getCoverpointsWithPrefix(String prefix, int index, int loadHow);


	public RfCoverpoint getCoverpointWithPrefix(String prefix, int index, int loadHow);


	public List<RfInstance> getInstancesWithPrefix(String prefix, int index, int loadHow);


	/**
	 * Unlike getInstancesWithPrefix, the third argument here is named justLocal. Check which
	 * meaning callers rely on before making the pair consistent.
	 */
	public RfInstance getInstanceWithPrefix(String prefix, int index, int justLocal);


	public List<RfPort> getPortsWithPrefix(String prefix, int loadHow);


	public RfPort getPortWithPrefix(String prefix, int loadHow);


	public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int index, int loadHow);


	public RfActionBlock getNamedBlockWithPrefix(String prefix, int index, int loadHow);


	public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String prefix, int index, int loadHow);


	public RfGenerateBlock getGenerateBlockWithPrefix(String prefix, int index, int loadHow);

	
	public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int index, int loadHow);


	public RfAssertExpect getAssertExpectWithPrefix(String prefix, int index, int loadHow);


	public List<RfModport> getModportsWithPrefix(String prefix, int index, int justLocal);


	public RfModport getModportWithPrefix(String prefix, int index, int justLocal);


	public List<RfConstraint> getConstraintsWithPrefix(String prefix, int index, int justLocal);


	public RfConstraint getConstraintWithPrefix(String prefix, int index, int justLocal);


	/**
	 * type is passed through unchanged. It lets one lookup serve both properties and sequences.
	 */
	public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String prefix, int index, int justLocal, int type);


	public RfPropertySequence getPropertySequenceWithPrefix(String prefix, int index, int justLocal, int type);


	public List<RfClockingBlock> getClockingBlocksWithPrefix(String prefix, int index, int justLocal);


	public RfClockingBlock getClockingBlockWithPrefix(String prefix, int index, int localOnly);
	
	
	/**
	 * Members declared in another language are returned as the generic IRfNamedElement, because no
	 * specific Rf type applies to them.
	 */
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String prefix, int loadHow);


	public IRfNamedElement getOtherLangMemberWithPrefix(String prefix, int loadHow);


	/**
	 * Gets the named element that wraps and provides and instance of this scope.
	 * 
	 * @return the named element
	 */
	public RfThisImplicitVariable getThisImplicitVariable(String altName, int index);


	/**
	 * altName and index match getThisImplicitVariable, so both implicit variables are looked up
	 * the same way.
	 */
	public RfSuperImplicitVariable getSuperImplicitVariable(String altName, int index);


	@Override
	public RfLibrary getEnclosingLibrary();


	/**
	 * Gets the named element that wraps and provides and instance of this scope.
	 * 
	 * @return the named element
	 */
	public RfNamedElement getNamedElement();
	
		
	
	
	/**
	 * Empty prefix, KIND_TWO and 3: returns every clocking block. Note that the last argument is
	 * 3, while the two methods below pass 2.
	 */
	@Override
	public default List<? extends IRfClockingBlockElement> xGetClockingBlocks() {
		return getClockingBlocksWithPrefix("", KIND_TWO, 3);
	};

	@Override
	public default List<? extends IRfFieldElement> xGetDeclaredFields() {
		// Empty prefix with SHOW_PRIVATE: returns all declared fields, including private ones.
		return getFieldsWithPrefix("", KIND_TWO, 2, AccessModifier.SHOW_PRIVATE);
	};
	
	
	@Override
	public default List<? extends IRfConstraintElement> xGetDeclaredConstraints() {
		// Same index and last argument as xGetDeclaredFields, so constraints and fields are
		// collected with the same settings.
		return getConstraintsWithPrefix("", KIND_TWO, 2);
	};




}
