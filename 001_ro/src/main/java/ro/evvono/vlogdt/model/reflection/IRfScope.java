/*
 * Declares the member lookups of a scope. For most member kinds there is a list form returning
 * every match and a singular form returning one match. Each takes a name prefix and a matching
 * mode from MODE_EXACT to MODE_ANY. Most also take int filter flags, and some take an access
 * modifier or a tag as well. The three default methods are built on these lookups, so an
 * implementer only supplies the abstract queries.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IRfScope extends IRfScopeElement {

  /**
   * The mode arguments below take one of these four values. As interface fields they are
   * implicitly public static final.
   */
  final int MODE_EXACT = 1;

  final int MODE_PREFIX = 2;

  final int MODE_SUFFIX = 3;

  final int MODE_ANY = 4;

  public String getContextType();

  // return the members in this scope

  public List<RfField> getVarsWithPrefix(int mode, String prefix, int filterFlags);

  /**
   * Unlike most lookups here, the two variable lookups take the mode before the prefix, so callers
   * must pass arguments in that order.
   */
  public RfField getVarWithPrefix(int mode, String prefix, int filterFlags);

  /**
   * Argument lookups take no filter flags, only the prefix and the mode.
   */
  public List<RfField> getArgumentsWithPrefix(String prefix, int mode);

  public RfField getArgumentWithPrefix(String prefix, int mode);

  /**
   * Fields, type aliases, functions, tasks, constructors and events add an access modifier after
   * the filter flags.
   */
  public List<RfField> getFieldsWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfField getFieldWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  /**
   * Structs and unions share one lookup and one result type.
   */
  public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int mode, int filterFlags);

  public RfStruct getStructUnionWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfStruct> getEnumTypesWithPrefix(String prefix, int mode, int filterFlags);

  public RfStruct getEnumTypeWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfField> getEnumElementsWithPrefix(String prefix, int mode, int filterFlags);

  public RfField getEnumElementWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfTypeAlias getTypeAliasWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  /**
   * Scalar types, packages, primitives, ports and other-language members take only a prefix and a
   * mode.
   */
  public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int mode);

  public RfScalarType getScalarTypeWithPrefix(String prefix, int mode);

  public List<RfClass> getClassesWithPrefix(String prefix, int mode, int filterFlags);

  public RfClass getClassWithPrefix(String prefix, int mode, int filterFlags);

  /**
   * Fragments have only a singular lookup.
   */
  public RfFragment getFragmentWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfFunction> getFunctionsWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfFunction getFunctionWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  /**
   * Tasks come back as RfFunction, the same type as functions and constructors.
   */
  public List<RfFunction> getTasksWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfFunction getTaskWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public List<RfFunction> getConstructorsWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfFunction getConstructorWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public List<RfField> getEventsWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  public RfField getEventWithPrefix(String prefix, int mode, int filterFlags,
      IRfNamedElement.AccessModifier enhancedFilterFlags);

  /**
   * Parameter lookups take an extra int tag after the filter flags. hasParameterWithPrefix asks
   * the same question as a boolean.
   */
  public List<RfField> getParametersWithPrefix(String prefix, int mode, int filterFlags, int tag);

  public RfField getParameterWithPrefix(String prefix, int mode, int filterFlags, int tag);

  public boolean hasParameterWithPrefix(String prefix, int mode, int filterFlags, int tag);

  public List<RfModule> getModulesWithPrefix(String prefix, int mode, int filterFlags);

  public RfModule getModuleWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfInterface> getInterfacesWithPrefix(String prefix, int mode, int filterFlags);

  public RfInterface getInterfaceWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfProgram> getProgramsWithPrefix(String prefix, int mode, int filterFlags);

  public RfProgram getProgramWithPrefix(String prefix, int mode, int filterFlags);

  /**
   * These override the inherited package lookups with RfPackage result types.
   */
  @Override
  public List<RfPackage> getPackagesWithPrefix(String prefix, int mode);

  @Override
  public RfPackage getPackageWithPrefix(String prefix, int mode);

  public List<RfPrimitive> getPrimitivesWithPrefix(String prefix, int mode);

  public RfPrimitive getPrimitiveWithPrefix(String prefix, int mode);

  public List<RfChecker> getCheckersWithPrefix(String prefix, int mode, int filterFlags);

  public RfChecker getCheckerWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int mode, int filterFlags);

  public RfCovergroup getCovergroupWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfCoverpoint> getCoverpointsWithPrefix(String prefix, int mode, int filterFlags);

  public RfCoverpoint getCoverpointWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfInstance> getInstancesWithPrefix(String prefix, int mode, int filterFlags);

  public RfInstance getInstanceWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfPort> getPortsWithPrefix(String prefix, int mode);

  public RfPort getPortWithPrefix(String prefix, int mode);

  public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int mode, int filterFlags);

  public RfActionBlock getNamedBlockWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String prefix, int mode, int filterFlags);

  public RfGenerateBlock getGenerateBlockWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int mode,
      int filterFlags);

  public RfAssertExpect getAssertExpectWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfModport> getModportsWithPrefix(String prefix, int mode, int filterFlags);

  public RfModport getModportWithPrefix(String prefix, int mode, int filterFlags);

  public List<RfConstraint> getConstraintsWithPrefix(String prefix, int mode, int filterFlags);

  public RfConstraint getConstraintWithPrefix(String prefix, int mode, int filterFlags);

  /**
   * Properties and sequences share one lookup and, like parameters, take a tag.
   */
  public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String prefix, int mode,
      int filterFlags, int tag);

  public RfPropertySequence getPropertySequenceWithPrefix(String prefix, int mode, int filterFlags,
      int tag);

  public List<RfClockingBlock> getClockingBlocksWithPrefix(String prefix, int mode, int filterFlags);

  public RfClockingBlock getClockingBlockWithPrefix(String prefix, int mode, int filterFlags);

  /**
   * Members from another language are typed only as IRfNamedElement.
   */
  public List<IRfNamedElement> getOtherLangMembersWithPrefix(String prefix, int mode);

  public IRfNamedElement getOtherLangMemberWithPrefix(String prefix, int mode);

  /**
   * The implicit this and super variables are looked up by prefix and mode, like any other member.
   */
  public RfThisImplicitVariable getThisImplicitVariable(String prefix, int mode);

  public RfSuperImplicitVariable getSuperImplicitVariable(String prefix, int mode);

  /**
   * The enclosing library is returned as RfLibrary.
   */
  public @Override
  RfLibrary getEnclosingLibrary();

  public RfNamedElement getNamedElement();

  /**
   * Lists clocking blocks through the prefix lookup, using an empty prefix, MODE_PREFIX and filter
   * flags 3.
   */
  @Override
  default List<? extends IRfClockingBlockElement> xGetClockingBlocks() {
    return getClockingBlocksWithPrefix("", MODE_PREFIX, 3);
  }

  /**
   * Declared fields use an empty prefix, MODE_PREFIX, filter flags 2, and SHOW_PRIVATE as the
   * access modifier.
   */
  @Override
  default List<? extends IRfFieldElement> xGetDeclaredFields() {
    return getFieldsWithPrefix("", MODE_PREFIX, 2,
        IRfNamedElement.AccessModifier.SHOW_PRIVATE);
  }

  /**
   * Uses the same prefix, mode and flags as the field lookup, applied to constraints.
   */
  @Override
  default List<? extends IRfConstraintElement> xGetDeclaredConstraints() {
    return getConstraintsWithPrefix("", MODE_PREFIX, 2);
  }


	/**
	 * These values 1 to 4 are the same as MODE_EXACT to MODE_ANY, so an int alone does not show
	 * which set it came from.
	 */
	int KIND_ONE = 1;
	int KIND_TWO = 2;
	int KIND_THREE = 3;
	int KIND_FOUR = 4;;
}
