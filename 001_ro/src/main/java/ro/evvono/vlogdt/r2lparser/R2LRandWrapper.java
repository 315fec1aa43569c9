/*
 * Wraps a named element so it can stand as a type alias while answering name lookups like that
 * element, and adds the rand_mode member to it. Nearly every lookup method passes its arguments
 * unchanged to the wrapped target and returns the target's answer. The function and task lookups,
 * the local member listing and the visible-member lookup are where rand_mode is mixed in. Two
 * predefined rand_mode objects, a task form with one bit argument and a function form returning
 * int, are created lazily in static fields and shared by every wrapper. Where the choice depends
 * on scope, a target inside a task gets the task form and any other target gets the function form.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Passing itself off as a type alias lets code that follows an alias to its type reach the target:
 * getAssociatedType and the diagram variant both return target, and getName and getSignature
 * report the target's values instead of the label given to the superclass.
 */
class R2LRandWrapper extends RfTypeAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * The element every lookup is forwarded to, set once in the constructor and never reassigned;
	 * as a transient field it is skipped by Java serialization.
	 */
	private transient RfNamedElement target;
	
	/**
	 * Shared by all wrappers and filled on first use by getRandModeTask; read it through that
	 * getter, since the field stays null until the getter has run once.
	 */
	private transient static RfFunction randModeTask;
	/**
	 * Same lazy scheme as randModeTask, filled by getRandModeFunction.
	 */
	private transient static RfFunction randModeFunction;
	
	public R2LRandWrapper(RfNamedElement target) {
		// The fixed label and empty data type are never what callers see through this class,
		// because getName and getSignature are overridden to read the target.
		super("rand/randc wrapper", false, new DataType(""), 0);
		// Reads the target before storing it, so a null target throws NullPointerException here;
		// copying the enclosing scope places the wrapper in the same scope as the target.
		setEnclosingScope(target.getEnclosingScope());
		
		this.target = target;
	}
	
	/**
	 * The resolver is ignored: the wrapper resolves to its target whatever resolver is passed.
	 */
	@Override
	public RfNamedElement getAssociatedType(RfTypesResolver resolver) {
		return target;
	}
	
	@Override
	public RfNamedElement getAssociatedTypeForAssociationsInDiagrams() {
		return target;
	}
	
	/**
	 * Uses the target's no-argument getSignature, so the resolver passed here has no effect on the
	 * result.
	 */
	@Override
	public String getSignature(RfTypesResolver resolver) {
		return target.getSignature();
	}
	
	@Override
	public String getName() {
		return target.getName();
	}
	
	
	/**
	 * @return we define some dummy function objects for the rand_mode() function.
	 */
	public static final RfFunction getRandModeTask() {
		// Created on the first call only; every later call, from any wrapper, gets the same
		// object, so a change made to it would be seen everywhere.
		if (randModeTask == null) {
			// The task form: an empty data type as return type and a single argument named on of
			// type bit, matching a call such as x.rand_mode(0).
			randModeTask = new RfPredefinedFunction("rand_mode", new DataType(""), Arrays.asList(new ArgInfo("on", new DataType("bit"), null)), 1,
					"The rand_mode() method can be used to control whether a random variable is active or inactive. When arandom variable is inactive, " +
					"it is treated the same as if it had not been declared rand or randc. Inactivevariables are not randomized by the randomize() method, " +
					"and their values are treated as state variables bythe solver. All random variables are initially active."
					);
		}
		return randModeTask;
	}
	
	/**
	 * Returns the function form of rand_mode, with no arguments and an int return type, which the
	 * scope-dependent lookups below offer outside task scopes; built lazily like the task form.
	 */
	public static final RfFunction getRandModeFunction() {
		if (randModeFunction == null) {
			// An empty argument list, so this form takes no arguments, as in v = x.rand_mode().
			randModeFunction = new RfPredefinedFunction("rand_mode", new DataType("int"), new ArrayList<ArgInfo>(), 0,
					"The rand_mode() method can be used to control whether a random variable is active or inactive. When arandom variable is inactive, " +
					"it is treated the same as if it had not been declared rand or randc. Inactivevariables are not randomized by the randomize() method, " +
					"and their values are treated as state variables bythe solver. All random variables are initially active."
					);
		}
		return randModeFunction;
	}

	/**
	 * From here on each lookup passes its arguments to target unchanged and returns the target's
	 * result as is, null included; only the function and task lookups further down add anything of
	 * their own.
	 */
	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int maxDepth) {
		return target.getSignalWithPrefix(prefix, maxDepth);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxDepth) {
		return target.getInstanceWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxDepth) {
		return target.getDesignsWithPrefix(prefix, maxDepth);
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxDepth) {
		return target.getDesignWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxDepth) {
		return target.getTypesWithPrefix(prefix, maxDepth);
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int maxDepth) {
		return target.getTypeWithPrefix(prefix, maxDepth);
	}

	@Override
	public String getContextType() {
		return target.getContextType();
	}

	@Override
	public List<RfField> getVarsWithPrefix(int expression, String prefix, int maxDepth) {
		return target.getVarsWithPrefix(expression, prefix, maxDepth);
	}

	@Override
	public RfField getVarWithPrefix(int expression, String prefix, int maxDepth) {
		return target.getVarWithPrefix(expression, prefix, maxDepth);
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int maxDepth) {
		return target.getArgumentsWithPrefix(prefix, maxDepth);
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int maxDepth) {
		return target.getArgumentWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getFieldsWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public RfField getFieldWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getFieldWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getStructsUnionsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfStruct getStructUnionWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getStructUnionWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfStruct> getEnumTypesWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getEnumTypesWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfStruct getEnumTypeWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getEnumTypeWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfField> getEnumElementsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getEnumElementsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfField getEnumElementWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getEnumElementWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getTypeAliasesWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public RfTypeAlias getTypeAliasWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getTypeAliasWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int maxDepth) {
		return target.getScalarTypesWithPrefix(prefix, maxDepth);
	}

	@Override
	public RfScalarType getScalarTypeWithPrefix(String prefix, int maxDepth) {
		return target.getScalarTypeWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<RfClass> getClassesWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getClassesWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfClass getClassWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getClassWithPrefix(prefix, maxDepth, visibility);
	}

	/**
	 * Appends the function form of rand_mode to the list the target returned when matchesWithFlags
	 * accepts rand_mode for this prefix. The list is modified in place, so the target must hand
	 * back a list that accepts add; when the target returns null, null is returned and nothing is
	 * added.
	 */
	@Override
	public List<RfFunction> getFunctionsWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		List<RfFunction> functions = target.getFunctionsWithPrefix(prefix, maxDepth, visibility, accessModifiers);
		// maxDepth goes in as the flags argument of matchesWithFlags, so both prefix and depth
		// decide whether rand_mode is offered.
		if (functions != null && DVTStringUtil.matchesWithFlags("rand_mode", prefix, maxDepth)) {
			functions.add(getRandModeFunction());
		}
		return functions;
	}

	@Override
	public RfFunction getFunctionWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		// The target is asked first and rand_mode is only the fallback, so a real function
		// matching the prefix is returned in its place.
		RfFunction result = target.getFunctionWithPrefix(prefix, maxDepth, visibility, accessModifiers); 
		if (result == null && DVTStringUtil.matchesWithFlags("rand_mode", prefix, maxDepth)) {
			result = getRandModeFunction();
		}		
		return result;
	}

	@Override
	public List<RfFunction> getTasksWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		// Same as the function list, but the task form of rand_mode is appended.
		List<RfFunction> tasks = target.getTasksWithPrefix(prefix, maxDepth, visibility, accessModifiers);
		if (tasks != null && DVTStringUtil.matchesWithFlags("rand_mode", prefix, maxDepth)) {
			tasks.add(getRandModeTask());
		}
		return tasks;
	}

	@Override
	public RfFunction getTaskWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		// Falls back to the task form of rand_mode only when the target finds no task for the
		// prefix.
		RfFunction result =  target.getTaskWithPrefix(prefix, maxDepth, visibility, accessModifiers); 
		if (result == null && DVTStringUtil.matchesWithFlags("rand_mode", prefix, maxDepth)) {
			result = getRandModeTask();
		}
		return result;
	}

	@Override
	public List<RfFunction> getConstructorsWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getConstructorsWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public RfFunction getConstructorWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getConstructorWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public List<RfField> getEventsWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getEventsWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public RfField getEventWithPrefix(String prefix, int maxDepth, int visibility, IRfNamedElement.AccessModifier accessModifiers) {
		return target.getEventWithPrefix(prefix, maxDepth, visibility, accessModifiers);
	}

	@Override
	public List<RfField> getParametersWithPrefix(String prefix, int maxDepth, int visibility, int paramType) {
		return target.getParametersWithPrefix(prefix, maxDepth, visibility, paramType);
	}

	@Override
	public RfField getParameterWithPrefix(String prefix, int maxDepth, int visibility, int paramType) {
		return target.getParameterWithPrefix(prefix, maxDepth, visibility, paramType);
	}

	@Override
	public boolean hasParameterWithPrefix(String name, int maxDepth, int visibility, int paramType) {
		return target.hasParameterWithPrefix(name, maxDepth, visibility, paramType);
	}

	/**
	 * The non-null promise rests on the target's own getLocalElabConstants, whose result is
	 * returned unchanged.
	 */
	@Override @NotNull
	public List<RfField> getLocalElabConstants() {
		return target.getLocalElabConstants();
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getModulesWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfModule getModuleWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getModuleWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getInterfacesWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfInterface getInterfaceWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getInterfaceWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getProgramsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfProgram getProgramWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getProgramWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int maxDepth) {
		return target.getPackagesWithPrefix(prefix, maxDepth);
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int maxDepth) {
		return target.getPackageWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<RfPrimitive> getPrimitivesWithPrefix(String prefix, int maxDepth) {
		return target.getPrimitivesWithPrefix(prefix, maxDepth);
	}

	@Override
	public RfPrimitive getPrimitiveWithPrefix(String prefix, int maxDepth) {
		return target.getPrimitiveWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<RfChecker> getCheckersWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCheckersWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfChecker getCheckerWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCheckerWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCovergroupsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfCovergroup getCovergroupWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCovergroupWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfCoverpoint> getCoverpointsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCoverpointsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfCoverpoint getCoverpointWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getCoverpointWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getInstancesWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getInstanceWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String prefix, int maxDepth) {
		return target.getPortsWithPrefix(prefix, maxDepth);
	}

	@Override
	public RfPort getPortWithPrefix(String prefix, int maxDepth) {
		return target.getPortWithPrefix(prefix, maxDepth);
	}

	@Override
	public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getNamedBlocksWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfActionBlock getNamedBlockWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getNamedBlockWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getGenerateBlocksWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfGenerateBlock getGenerateBlockWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getGenerateBlockWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getAssertsExpectsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfAssertExpect getAssertExpectWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getAssertExpectWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfModport> getModportsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getModportsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfModport getModportWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getModportWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfConstraint> getConstraintsWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getConstraintsWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfConstraint getConstraintWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getConstraintWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String prefix, int maxDepth, int visibility, int mode) {
		return target.getPropertiesSequencesWithPrefix(prefix, maxDepth, visibility, mode);
	}

	@Override
	public RfPropertySequence getPropertySequenceWithPrefix(String prefix, int maxDepth, int visibility, int mode) {
		return target.getPropertySequenceWithPrefix(prefix, maxDepth, visibility, mode);
		
	}

	@Override
	public List<RfClockingBlock> getClockingBlocksWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getClockingBlocksWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public RfClockingBlock getClockingBlockWithPrefix(String prefix, int maxDepth, int visibility) {
		return target.getClockingBlockWithPrefix(prefix, maxDepth, visibility);
	}

	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String prefix, int maxDepth) {
		return target.getOtherLangMembersWithPrefix(prefix, maxDepth);
	}

	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String prefix, int maxDepth) {
		return target.getOtherLangMemberWithPrefix(prefix, maxDepth);
	}

	/**
	 * Both implicit-variable lookups go to the target, so this and super are looked up in the
	 * target.
	 */
	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int maxDepth) {
		return target.getThisImplicitVariable(prefix, maxDepth);
	}

	@Override
	public RfSuperImplicitVariable getSuperImplicitVariable(String prefix, int maxDepth) {
		return target.getSuperImplicitVariable(prefix, maxDepth);
	}
	
	

	
	/**
	 * Puts rand_mode entries into result ahead of the target's own local members, so in an ordered
	 * collection they come first. Entries are added only when searchedType is null or exactly
	 * RfFunction and name is null or accepted by matchesWithFlags; the unchecked casts to T rely
	 * on that condition.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result,
			Class<T> searchedType, String name, List<String> friendClassNames,
			int visibilityFlags, boolean excludeNamedResources,
			AccessModifier accessModifier, IRfElementFilter elementFilter)
			throws MaxSizeReachedException {
		
		// searchedType is compared by identity, so asking for a subclass of RfFunction gets no
		// rand_mode entry; visibilityFlags is handed to matchesWithFlags as its flags.
		if ((searchedType == null || searchedType == RfFunction.class) &&
			(name == null || (DVTStringUtil.matchesWithFlags("rand_mode", name, visibilityFlags)))) {
			// The task form is added first on every match; the lines below then add a form chosen
			// from the scope the target reports.
			result.add((T)getRandModeTask());
			// also add the function...
			RfFunction functionScope = target.getEnclosingScope(RfFunction.class);
			// The choice uses the RfFunction scope the target reports. Example: a target inside a
			// task yields the task form again, while a target inside a function, or in no
			// function, yields the function form after the task form.
			if (functionScope != null && functionScope.isTask()) {
				result.add((T) getRandModeTask());				
			} else {
				result.add((T) getRandModeFunction());								
			}
  		}
		
		// Runs whether or not rand_mode matched; a MaxSizeReachedException from the target reaches
		// the caller after the rand_mode entries are already in result.
		target.getLocalMembers(result, searchedType, name, friendClassNames, visibilityFlags, excludeNamedResources, accessModifier, elementFilter);			
	}

	
	/**
	 * Unlike getLocalMembers, adds no rand_mode entry of its own: the superclass's members are
	 * collected first, then the target's, all into the same result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfNamedElement> void getMembers(
			Collection<T> result,
			Class<T> searchedType,
			String name,
			List<String> friendClassNames,
			int visibilityFlags,
			int innerVisibilityFlags,
			boolean excludeNamedResources,
			AccessModifier accessModifier,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {
		// If the superclass throws MaxSizeReachedException, the target is never queried and result
		// keeps what was added so far.
		super.getMembers(result, searchedType, name, friendClassNames, visibilityFlags, innerVisibilityFlags, excludeNamedResources, accessModifier, elementFilter);
		
		target.getMembers(result, searchedType, name, friendClassNames, visibilityFlags, innerVisibilityFlags, excludeNamedResources, accessModifier, elementFilter);				
		
	}
	
	
	/**
	 * Answers rand_mode before consulting the target, so that name always resolves to a predefined
	 * member even if the target declares one of its own; every other name goes to the target with
	 * all arguments unchanged.
	 */
	@Override
	public IRfNamedElement getVisibleMemberInScope(
			String name,
			Set<Class<? extends IRfNamedElement>> searchedTypes,
			IRfNamedElement contextScope,
			Set<IRfNamedElement> alreadyVisitedScopes,
			List<String> friendClassNames,
			boolean includeSlices,
			boolean excludeNamedResources,
			boolean lookForExtendedAlso, boolean testVisibility) {
		// Unlike the prefix lookups this needs the exact name rand_mode, and a set of searched
		// types without RfFunction skips it; contextScope and the remaining arguments are not used
		// on this path.
		if ((searchedTypes == null || searchedTypes.contains(RfFunction.class)) && ("rand_mode".equals(name))) {
			// check if current scope is a task
			RfFunction functionScope = target.getEnclosingScope(RfFunction.class);
			// Example: a target declared inside a task gets the task form with its bit argument,
			// while one inside a function, or outside any, gets the int-returning function form.
			if (functionScope != null && functionScope.isTask()) {
				return getRandModeTask();
			}
			return getRandModeFunction();	
		}
		return target.getVisibleMemberInScope(name, searchedTypes, contextScope, alreadyVisitedScopes, 
				friendClassNames, includeSlices, excludeNamedResources, lookForExtendedAlso, testVisibility);
	}
}
