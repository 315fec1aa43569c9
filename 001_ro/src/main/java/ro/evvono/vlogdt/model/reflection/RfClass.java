/*
 * Models a class or interface class for the reflection model. It holds the declared extends and
 * implements parents and binds them to resolved class or type-parameter elements, and it keeps a
 * children set on each parent so the hierarchy can be walked downward as well as upward. Member
 * and constructor lookups fall back to built-in randomization methods and an implicit constructor
 * when the class does not declare them, and scope searches walk the extends chain before the
 * implemented interfaces. Semantic checks run during hid resolution: default-argument constructors
 * are synthesized first, then override, pure-virtual and implicit-constructor checks follow.
 * Elaboration-constant fields are cached lazily under a lock on the generic class, while a final
 * section turns register classes derived from uvm_reg into bit-field diagrams with reserved
 * padding.
 */
package ro.evvono.vlogdt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Predicate;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import java.util.Collections;
import java.util.LinkedHashMap;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.optimized.collections.fast.BaseLinkedHSet;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.semantic.HHViewUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import java.util.EnumSet;
import java.util.Optional;
import java.util.stream.Collectors;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;

/**
 * Extends the outer constants holder, so parameters and enum constants declared in the class take
 * part in elaboration, and it exposes register bit fields for classes whose ancestors include
 * uvm_reg.
 */
public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement { 
	private static final long serialVersionUID = 2L;

	/*
	 * This inner class represents a parent relation of a class:
	 * the extended class or an implemented interface class,
	 * resolved either to a class or to a parameter.
	 */
	private final static class ClassParent implements Serializable {
		private static final long serialVersionUID = 2L;
		
		/**
		 * Declared parent type as parsed, including any package prefix, parameter assignments and
		 * nested-type chain that bindClassParent walks.
		 */
		DataType fDataType;
		/**
		 * Constructor arguments written in the extends clause, or null when none were given; only
		 * the extends parent receives them, while setParentTypes creates implemented interfaces
		 * with null.
		 */
		List<IHidObject> fArguments;
		
		/**
		 * The resolution fields are transient, so after deserialization both are null, isComplete
		 * reports false, and the parent has to be bound again before getParent returns anything.
		 */
		transient RfClass fClass;
		transient RfField fParameter;
		
		/**
		 * Built lazily by bindClassParent the first time the extends parent resolves to a class
		 * with a constructor and fArguments is non-empty; setParentTypes clears it when the parent
		 * type changes.
		 */
		transient RfHidAccessArgs fConstructorCall;
		
		ClassParent(DataType dataType, List<IHidObject> arguments) {
			fDataType = dataType;
			fArguments = arguments;
		}

		/**
		 * A parent bound to a type parameter counts as complete even though fClass stays null, so
		 * getParent can return null for a complete parent.
		 */
		boolean isComplete() {
			return fClass != null || fParameter != null;
		}
	}

	/**
	 * Sentinel stored as a parent's fClass when checkCircularChain detects a cycle; it is built
	 * with circ set, so hasCircularInheritance is true for it and getVisibleMembers returns an
	 * empty list, and the finally block of bindClassParent never links children to it.
	 */
	public final static RfClass CIRCULAR_INHERITANCE = new RfClass("[CIRCULAR INHERITANCE]", false, true);
	/**
	 * Second sentinel; when the types resolver returns it from specializeClass, bindClassParent
	 * replaces it with the resolver's current named element, and checkCircularPair treats a parent
	 * whose generic class is either sentinel as already circular.
	 */
	public final static RfClass CIRCULAR_ASSIGN_OR_INSTANCE = new RfClass("[CIRCULAR ASSIGNMENT OR INSTANTIATION]", false, true);

	/**
	 * This is the list of classes that can be used as a prefix before a ::
	 */
	public final static Set<Class<? extends IRfNamedElement>> SCOPE_PREFIX_KIND = new HashSet<Class<? extends IRfNamedElement>>();
	/**
	 * Kinds accepted when looking up the name after extends or implements; RfField is included so
	 * that a type parameter can stand as a parent, in which case ClassParent.fParameter is set
	 * instead of fClass.
	 */
	public final static Set<Class<? extends IRfNamedElement>> CLASS_PARENT_KIND = new HashSet<Class<? extends IRfNamedElement>>(); 
	
	/**
	 * Filled in the static block with six built-in method names; pre_randomize and post_randomize
	 * are not among them.
	 */
	public final static Set<String> ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS = new HashSet<String>();

	static {
		SCOPE_PREFIX_KIND.add(RfPackage.class);
		SCOPE_PREFIX_KIND.add(RfPredefinedPackage.class);
		SCOPE_PREFIX_KIND.add(RfCuname.class);
		SCOPE_PREFIX_KIND.add(RfClass.class);
		SCOPE_PREFIX_KIND.add(RfPredefinedClass.class);
		SCOPE_PREFIX_KIND.add(RfTypeAlias.class);
		SCOPE_PREFIX_KIND.add(RfPredefinedTypeAlias.class);
		SCOPE_PREFIX_KIND.add(RfField.class);
		
		CLASS_PARENT_KIND.add(RfField.class);
		CLASS_PARENT_KIND.add(RfClass.class);
		CLASS_PARENT_KIND.add(RfPredefinedClass.class);
		CLASS_PARENT_KIND.add(RfTypeAlias.class);
		CLASS_PARENT_KIND.add(RfPredefinedTypeAlias.class);

		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("randomize");
		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("srandom");
		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("get_randstate");
		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("set_randstate");

		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("constraint_mode");
		ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.add("rand_mode");
	}

	/**
	 * Set by the constructors or init; when true the class gets only the three randomize hooks as
	 * built-ins, has no this, super or constructors, and is skipped by the pure-virtual checks.
	 */
	private boolean fIsInterfaceClass;
	private ClassParent fExtendedType;											//a class may have an extended/base class
	private List<ClassParent> fImplementedTypes;						//or may implement one/more interface classes

	/**
	 * Set true by the sentinel constructor, copied by the copy constructor, or-ed in by
	 * checkCircularPair, and reset by removeDef.
	 */
	private transient boolean circularInheritance;
	/**
	 * Raised when a parent binding ends with a dependency value of at least 7 or when the bound
	 * parent has the flag itself; the field is private and no code in this class lowers it.
	 */
	private transient boolean hasParametricDependency;
	
	/**
	 * Both implicit variables are created on first request and cached; superVariable is dropped
	 * whenever the extends binding is cleared or changes, so the next super lookup rebuilds it
	 * against the new parent.
	 */
	private transient RfThisImplicitVariable thisVariable;
	private transient RfSuperImplicitVariable superVariable;
	
    /**
     * Created once by getImplicitConstructor and reused by every constructor lookup that finds no
     * declared new.
     */
    private transient RfFunction implicitConstructor;
	private transient LinkedHashSet<RfClass> ancestorClasses;
	private transient Map<RfSpecializedClass, RfSpecializedClass> specializedClasses;
	private transient RfClass genericClass;
	//number of port list parameters at the start of cachedFields, -1 until computed
	private transient int cachedIndex = -1;
	/**
	 * Null until initElabConstantFields runs; readers use double-checked locking on the generic
	 * class, and removeDef sets it back to null so the next read rebuilds it.
	 */
	private transient ListContainer<RfField> cachedFields;
	

	/**
	 * Used only for the two sentinels: no qualifiers are set and the circular flag is taken as
	 * given.
	 */
	protected RfClass(String name, boolean escaped, boolean circ){
		super(name, escaped);
		
		circularInheritance = circ;
	}
	
	public RfClass(String name, boolean escaped, int qualifiers, boolean isInterface) {
		super(name, escaped);
		setQualifiers(qualifiers);
		fIsInterfaceClass = isInterface;
	}
	
	/**
	 * Copies names and declared parents but not their resolution: fExtendedType starts null here,
	 * so setParentTypes creates fresh unresolved ClassParent objects, and the null callback means
	 * no changed-parent notification is sent.
	 */
	protected RfClass(RfClass classobj) {
		this(classobj.getName(), classobj.isEscaped(), classobj.getQualifiers(), classobj.fIsInterfaceClass);
		
		circularInheritance = classobj.circularInheritance;
		
		setGenericClass(classobj);
		
		setEnclosingScope(classobj.getEnclosingScope());
		setParamNames(classobj.getParamNames());
		setTypeParamNames(classobj.getTypeParamNames());
		
		setEnumNames(classobj.getEnumNames());
		setActionBlockNames(classobj.getActionBlockNames());
		setPureFuncNames(classobj.getPureFuncNames());
		setVirtualFuncNames(classobj.getVirtualFuncNames());

		setHidHolder(classobj.getHidHolder());
		
		setMacroZone(classobj.getMacroZone());
		
		setParentTypes(classobj.getExtendedType(), classobj.getImplementedTypes(), classobj.getExtendedArguments(), null);
		
		internalSetImportsExports(classobj.fImportsExports);
	}

	/**
	 * Re-initializes qualifiers and the interface flag on an existing object; the constructor
	 * taking the same values does the same work.
	 */
	public final void init(int qualifiers, boolean isInterface) {
		setQualifiers(qualifiers);
		fIsInterfaceClass = isInterface;
	}

	@Override
	public final boolean hasCircularInheritance(){
		return circularInheritance;
	}

	public final boolean hasParameterDependentAncestor() {
		return hasParametricDependency;
	}

	/*
	 * Returns the list of the members of this class of the given kind, including built-in functions
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final <T extends IRfNamedElement> List<T> getLocalMembers(boolean includePredefFuncs, Class<T> kind) {
		// Collects local members of the requested kind, expanding RfDuplicate entries so each
		// duplicate contributes its own members of that kind, and returns null instead of an empty
		// list.
		DVTLinkedHashMap<String, RfNamedElement> currentMembers = getLocalMembers(true);

		List<T> result = null;
		if (currentMembers != null) {
			result = new ArrayList<T>();

			// Virtual-unit and action-block lookups only visit names from their dedicated name
			// sets and return before the built-in functions are considered, so neither kind ever
			// gets predefined functions.
			if (kind == RfVunit.class){
				Set<String> vunitNames = getVunitNames();
				if (vunitNames == null || vunitNames.isEmpty()) {
					return null;
				} 
				else {
					for (String name : vunitNames){
						RfNamedElement elem = currentMembers.get(name);
						if (kind.isInstance(elem)) {
							result.add((T) elem);
						}
						else if (elem instanceof RfDuplicate) {
							((RfDuplicate) elem).<T>getLocalMembers(includePredefFuncs, result, kind);
						}
					}
				}

				if (result.isEmpty()){ return null; }
				return result;
			}
			else if (kind == RfActionBlock.class){
				Set<String> actionNames = getActionBlockNames();
				if (actionNames == null || actionNames.isEmpty()) {
					return null;
				} 
				else {
					for (String name : actionNames){
						RfNamedElement elem = currentMembers.get(name);
						if (kind.isInstance(elem)) {
							result.add((T) elem);
						}
						else if (elem instanceof RfDuplicate) {
							((RfDuplicate) elem).<T>getLocalMembers(includePredefFuncs, result, kind);
						}
					}
				}

				if (result.isEmpty()){ return null; }
				return result;
			}
			else {
				// The general branch visits every member; coverpoints and instances are also
				// RfField objects, so they are filtered out explicitly when fields are requested.
				for (RfNamedElement elem : currentMembers.values()){
					//coverpoints and instances are excluded from fields
					if (kind == RfField.class && (elem instanceof RfCoverpoint || elem instanceof RfInstance) ){
						continue;
					}
					
					if (kind.isInstance(elem)) {
						result.add((T) elem);
					}
					else if (elem instanceof RfDuplicate) { //if it is duplicate, collect its members of the requested kind
						((RfDuplicate) elem).<T>getLocalMembers(includePredefFuncs, result, kind);
					}
				}
			}
		}

		// Built-in functions are added for RfFunction or any subtype, whatever includePredefFuncs
		// says; that flag is only forwarded to duplicates. A built-in is skipped when a member
		// with its name exists, so a declared randomize replaces the predefined one in the result.
		if (RfFunction.class.isAssignableFrom(kind)) { //if it needs any functions which extends RfFunction
			if (result == null) {
				result = new ArrayList<T>();
			}

			String name = "randomize";
			//if it needs any of predefined functions and no predefined function is overridden, create it 
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}
			
			name = "pre_randomize";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}
			name = "post_randomize";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}

			// Interface classes stop after the three randomize hooks; srandom, the random-state
			// methods and the mode methods are only added for ordinary classes.
			if (fIsInterfaceClass){
				if (result.isEmpty()) result = null;
				return result;
			}

			name = "srandom";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}

			name = "get_randstate";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}

			name = "set_randstate";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}

			name = "constraint_mode";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}

			name = "rand_mode";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.add((T)createPredefinedFunction(name));
			}
		}

		// Null signals "nothing of this kind", both when members were absent and when filtering
		// left the list empty.
		if (result == null || result.isEmpty()) return null;

		return result;
	}
	
	/*
	 * Returns the map of the members of this class; unless membersOnly is set, built-in functions are added
	 */
	@Override
	public final DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean membersOnly){
		// With membersOnly the stored member map is returned directly; otherwise a new map is
		// built from it and built-in functions whose names are not declared are put into that map
		// under a null key.
		DVTLinkedHashMap<String, RfNamedElement> currentMembers = internalGetMembers();
		
		if (!membersOnly) {			
			DVTLinkedHashMap<String, RfNamedElement> result = currentMembers != null
					? new DVTLinkedHashMap<String, RfNamedElement>(currentMembers) : new DVTLinkedHashMap<String, RfNamedElement>();
			
			String name = "randomize";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}
			
			name = "pre_randomize";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}

			name = "post_randomize";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}

			// Interface classes return after the randomize hooks, matching the shorter built-in
			// list in createPredefinedFunction.
			if (fIsInterfaceClass){
				return result;
			}

			name = "srandom";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}
			
			name = "get_randstate";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}
			
			name = "set_randstate";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}

			name = "constraint_mode";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}
			
			name = "rand_mode";
			if (currentMembers == null || !currentMembers.containsKey(name)) {
				result.put(null, createPredefinedFunction(name));
			}
			
			return result;
		}
		else {
			return currentMembers;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends IRfNamedElement> T getLocalMember(Class<T> kind, String name, boolean membersOnly, boolean externalUnit) {
		// The inherited lookup always runs with membersOnly true; the predefined fallback is then
		// applied here only when the caller asked for more than members and the kind is a function
		// kind. Unknown names still yield null because createPredefinedFunction returns null for
		// them.
		T member = super.getLocalMember(kind, name, true, externalUnit);
		if (member == null && !membersOnly){
			if (RfFunction.class.isAssignableFrom(kind)) 
				return (T)createPredefinedFunction(name);
			else 
				return null;
		}
		else {
			return member;
		}
	}
	
	@Override
	public final RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement callerElement) {
		// A duplicate entry is resolved to its last member matching the kinds for the caller. For
		// a plain member the kind check compares the exact runtime class, not subclasses. When
		// nothing matches and functions are allowed, the built-in with that name is created; for
		// example a field named x with kinds holding only RfFunction ends in
		// createPredefinedFunction("x"), which returns null.
		DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
		if (members != null){
			RfNamedElement found = members.get(name);
			if (found instanceof RfDuplicate){
				return ((RfDuplicate) found).getLastMember(kinds, callerElement);
			}
			else if (found != null){
				if (kinds == null || kinds.contains(found.getClass())){
					return found;
				}
			}
		}

		if (kinds == null || kinds.contains(RfFunction.class) || kinds.contains(RfPredefinedFunction.class)){
			return createPredefinedFunction(name);
		}
		else {
			return null;
		}
	}

	@Override
	public int getPortListParametersCount() {
		// A negative index means the cache was never built; the lock is taken on the generic class
		// so a specialization and its generic class share one lock, and the inner test on
		// cachedFields avoids building twice when another thread finished first.
		if (cachedIndex < 0) {
			synchronized (getGenericClass()) {
				// Second check is required because there is a chance that another thread may have got in the synchronization block
				// first and already started finding the cached index
				if(cachedFields == null) {
					initElabConstantFields();
				}
			}
			return cachedIndex;
		}

		return cachedIndex;
	}

	@Override
	@NotNull
	public List<RfField> getPortListParameters() {
		// The receiver getLocalElabConstants() is evaluated before its argument, so the cache, and
		// with it cachedIndex, is initialized before cachedIndex is read as the sublist end.
		return getLocalElabConstants().subList(0, cachedIndex);
	}


	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		// Double-checked initialization locked on the generic class; initElabConstantFields sets
		// cachedFields in a finally block, so even a failed build leaves a non-null (possibly
		// empty) cache.
		if(cachedFields == null){
			synchronized (getGenericClass()) {
				// Second check is required because there is a chance that another thread may have got in the synchronization block
				// first and already started finding the cache fields
				if(cachedFields == null){
					initElabConstantFields();
				}
			}
		}

		// Callers get an unmodifiable view, so the cached list cannot be changed through this
		// method.
		return OptimizedUtils.listContainerToUnmodifiableList(cachedFields);
	}

	@Override
	public final IELParamValue getElabConstantValue(String name) {
		// Lookup order is this class, then only the direct parent's local constants (not further
		// ancestors), then the enclosing scope when it also holds outer constants; anything else
		// yields null.
		IELParamValue constant = getLocalElabConstantValue(name);
		if (constant != null) {
			return constant;
		}

		//search into the current class parent
		RfClass parent = getParent();
		if (parent != null){
			constant = parent.getLocalElabConstantValue(name);
			if (constant != null){
				return constant;
			}
		}

		//search in enclosing scope
		IRfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope instanceof RfOuterConstantsHolder){
			return enclosingScope.getLocalElabConstantValue(name);
		}
		return null;
	}

	/**
	 * Builds a fresh built-in function for a name each time it is called; names outside the
	 * built-in set return null. The first chain covers the randomize hooks that every class gets.
	 */
	private RfPredefinedFunction createPredefinedFunction(String funcName) {
		RfPredefinedFunction result = null;
		
		if ("randomize".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("int"), null, 0, "Generates random values for all the active random variables in the object, subject to the active constraints");
			result.setEnclosingScope(this);
		}
		else if ("pre_randomize".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("void"), null, 0, "Method automatically called by randomize() before computing new random values");
			result.setEnclosingScope(this);
		}
		else if ("post_randomize".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("void"), null, 0, "Method automatically called by randomize() after computing new random values");
			result.setEnclosingScope(this);
		}

		// For interface classes the result of the first chain is returned, so asking an interface
		// class for srandom gives null while randomize gives a function.
		if (fIsInterfaceClass){
			return result;
		}

		// For ordinary classes the second chain covers seeding, random state and mode control;
		// when none matches, result keeps the value from the first chain.
		if ("srandom".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("void"), Arrays.asList(new ArgInfo("seed", RfProject.getSimpleDataType("int"), null)), 0, "Allows manually seeding the RNG of objects or threads");
			result.setEnclosingScope(this);
		}
		else if ("get_randstate".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("string"), null, 0, "Retrieves the current state of an object's RNG");
			result.setEnclosingScope(this);
		}
		else if ("set_randstate".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("void"), Arrays.asList(new ArgInfo("state", RfProject.getSimpleDataType("string"), null)), 0, "Sets the state of an object's RNG");
			result.setEnclosingScope(this);
		}
		else if ("constraint_mode".equals(funcName)) {
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType(""), Arrays.asList(new ArgInfo("on_off", RfProject.getSimpleDataType("bit"), null)), 1, "Control whether a constraint is active or inactive");
			result.setEnclosingScope(this);
		}
		else if ("rand_mode".equals(funcName)) {
			/* A random variable can be made inactive by applying rand_mode() to it. */
			result = new RfPredefinedFunction(funcName, RfProject.getSimpleDataType("int"), Arrays.asList(new ArgInfo("on_off", RfProject.getSimpleDataType("bit"), null)),
					0,
					"The rand_mode() method can be used to control whether a random variable is active or inactive." +
							" When a random variable is inactive, it is treated the same as if it had not been declared rand or randc. Inactive" +
							"variables are not randomized by the randomize() method, and their values are treated as state variables by" +
			"the solver. All random variables are initially active.");
			result.setEnclosingScope(this);
		}

		return result;
	}


	@Override
	public final boolean isStaticLikeAccessible() {
		// Class members are always reachable through a static-like prefix such as the class name
		// followed by ::.
		return true;
	}
	
	@Override
	public final boolean canStaticAccess(){
		return true;
	}

	@Override
	public final String getSignature(RfTypesResolver resolver) {
		// Prefixes the kind word so interface classes read "interface class " and others "class ",
		// followed by the printed scope and the name.
		StringBuilder signature = new StringBuilder(fIsInterfaceClass ? "interface class " : "class ");
		
		signature.append(printScope());
		signature.append(getName());
		
		return signature.toString();
	}

	@Override
	public final String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	@Override
	public final RfThisImplicitVariable getThisImplicitVariable(String name, int flags) {
		if (fIsInterfaceClass){
			return null;
		}
		
		if (DVTStringUtil.matchesWithFlags("this", name, flags)) {
			if (thisVariable == null) { //TODO avoid using cache in Predefined
				thisVariable = new RfThisImplicitVariable(this);
			}

			return thisVariable;
		}

		return null;
	}

	@Override
	public final RfSuperImplicitVariable getSuperImplicitVariable(String name, int flags) {
		if (fIsInterfaceClass){
			return null;
		}

		// super is offered only when an extends clause with a type exists; a class without a
		// parent gets null even if the name matches.
		if (fExtendedType != null && fExtendedType.fDataType != null && DVTStringUtil.matchesWithFlags("super", name, flags)) {
			if (superVariable == null) { //TODO avoid using cache in Predefined
				superVariable = new RfSuperImplicitVariable(this);
			}

			return superVariable;
		}
		else {
			return null;
		}
	}

	@Override
	public int getBitSize(){
		// Classes report -1 to mean they have no fixed bit size.
		return -1;
	}

	@Override
	public final RfClass getParent(){
		// Returns the resolved extends class, or null when there is no extends clause, when it is
		// still unresolved, or when it is bound to a type parameter.
		return fExtendedType == null ? null : fExtendedType.fClass;
	}
	
	public final List<RfClass> getParentInterfaces() {
		// Unresolved implemented interfaces are skipped, and the method returns null instead of an
		// empty list when none are resolved.
		if (fImplementedTypes != null && !fImplementedTypes.isEmpty()) {
			List<RfClass> interfaces = new ArrayList<RfClass>(fImplementedTypes.size());
			for (ClassParent implement : fImplementedTypes) {
				if (implement.fClass != null) {
					interfaces.add(implement.fClass);
				}
			}

			if (interfaces.isEmpty()) {
				return null;
			}

			return interfaces;
		}

		return null;
	}

	public boolean hasImplements(){
		if (fImplementedTypes != null && !fImplementedTypes.isEmpty()) {
			return true;
		}

		return false;
	}
	
	public final boolean hasDirtyClassParent(ClassParent parent) {
		// Decides whether a cached parent binding no longer matches the declared parent type and
		// must be looked up again. An unresolved or dirty class always counts as dirty, as does a
		// leftover binding when the type name is gone.
		if (parent.fDataType != null && parent.fDataType.fType != null) {
			if (parent.fClass != null && !parent.fClass.isDirtyElement()) {
				if (parent.fParameter != null && parent.fParameter.isDirtyElement()) {
					return true;
				}

				// For a specialized parent bound to a class, the declared parameter assignments
				// must line up one to one with the class's parameters and have equal data types;
				// any gap in either list counts as dirty.
				if (parent.fClass instanceof RfSpecializedClass) {
					if (parent.fParameter == null) {
						if (parent.fDataType.fOrderedParamAssignments == null) {
							return true;
						}
						
						List<RfField> parameters = parent.fClass.getLocalParameters();
						if (parameters == null) {
							return true;
						}
						
						// Sizes are compared first so the two iterators advance in lockstep
						// without running out; for example two assignments against three
						// parameters return true here.
						if (parameters.size() != parent.fDataType.fOrderedParamAssignments.size()) {
							return true;
						}
						
						Iterator<RfField> paramsIterator = parameters.iterator();
						Iterator<DataType> assignIterator = parent.fDataType.fOrderedParamAssignments.iterator();
						while (assignIterator.hasNext()) {
							DataType assignType = assignIterator.next();
							DataType paramType = paramsIterator.next().getDataType();
							if (paramType == null || !paramType.equals(assignType)) {
								return true;
							}
						}
					} 
					else {
						// A parent bound through a type parameter stays valid while the declared
						// type names either the parameter or the bound class.
						if (!parent.fDataType.fType.equals(parent.fParameter.getName()) && !parent.fDataType.fType.equals(parent.fClass.getName())) {
							return true;
						}
					}
				}

				// Catches a renamed parent, such as a declared type B whose cached class is named
				// C.
				if (parent.fParameter == null && !parent.fDataType.fType.equals(parent.fClass.getName())) {
					return true;
				}

				// A package-qualified parent stays valid only while the bound class is enclosed by
				// a scope with the same name as the prefix.
				DataType dt = parent.fDataType.fPackageScope;
				if (dt == null) {
					return false;
				}

				RfNamedElement scope = parent.fClass.getEnclosingScope();

				if (scope == null || !dt.getType().equals(scope.getName())) {
					return true;
				}

				return false;
			}

			return true;
		} else if (parent.fClass != null) {
			return true;
		}
		
		return false;
	}
	
	protected final void resolveClassParent(RfProject project, RfNamedElement javaFunctionResolver, HashSet<String> javaMethodNames, IdentityHSet<RfClass> visitedClasses, RfTypesResolver resolver, boolean forceResolve) {
		// Specialized classes always rebind; otherwise the visited set ensures each class is
		// resolved at most once per pass. Each parent gets its own copy of the resolver so one
		// parent's visited marks do not leak into the next.
		if ((this instanceof RfSpecializedClass) || visitedClasses == null || visitedClasses.add(this)) {
			//resolve parent if exists 
			bindClassParent(fExtendedType, project, javaFunctionResolver, javaMethodNames, visitedClasses, RfTypesResolver.copyOf(resolver), true, forceResolve);
			
			//resolve parent interfaces if exist
			resolveImplementedTypes(project, javaFunctionResolver, javaMethodNames, visitedClasses, resolver, forceResolve);
		}
	}

	@Override
	protected final void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> ignoreTypes, byte defaultLatencyType, boolean realCompiled, boolean wasDirty, boolean isEncrypted) throws BuildCancelException {
		// Default-argument constructors are synthesized before inherited resolution, so their
		// arguments already exist as members when hids referencing them are resolved.
		RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");
		
		addDefaultConstructors(project, realCompiled);
		
		ELWidthCheckContext widthCheckContext = configInfo.getWidthCheckContext();
		// swapFlag returns the previous flag; it is stored here and put back in the finally block,
		// so nested calls restore the caller's state even if resolution throws.
		boolean dirtyElabContext = false;
		if (widthCheckContext != null){
			dirtyElabContext = widthCheckContext.swapFlag(true);
		}
		
		try {
			super.resolveHids(configInfo, ignoreTypes, defaultLatencyType, realCompiled, wasDirty, isEncrypted);
			
			// The final checks run only for a real compile of non-encrypted code; the
			// non-short-circuit & still evaluates both operands.
			if (realCompiled & !isInsideEncrypted()) { //final verification
				checkNotImplementedPureFunctions(project);
				checkPureVirtualInNonVirtual(project);
				checkOverriddenFunctions(project, configInfo);
				checkImplicitConstructor(project);
			}
		}
		finally {
			if (widthCheckContext != null){
				widthCheckContext.swapFlag(dirtyElabContext);
			}
		}
	}
	
	@Override
	protected void resolveHidOperators(ConfigInfo configInfo, boolean activemodel, byte defaultLatencyType, Set<Class<? extends IRfScopeElement>> ignoreTypes) throws BuildCancelException {
		// Same flag save and restore as resolveHids, but configInfo may be null here, in which
		// case no width-check context is touched.
		ELWidthCheckContext widthCheckContext = configInfo != null ? configInfo.getWidthCheckContext() : null;
		boolean dirtyElabContext = false;
		if (widthCheckContext != null){
			dirtyElabContext = widthCheckContext.swapFlag(true);
		}
		
		try {
			super.resolveHidOperators(configInfo, activemodel, defaultLatencyType, ignoreTypes);
		}
		finally {
			if (widthCheckContext != null){
				widthCheckContext.swapFlag(dirtyElabContext);
			}
		}
	}


	private void checkImplicitConstructor(RfProject rfProject){
		//don't bother with classes the extend some type class static_call(param_list)
		List<IHidObject> extendedArguments = getExtendedArguments();
		if(extendedArguments != null ){
			return;
		}
		
		RfFunction funRe = getLocalMember(RfFunction.class,"new",false);
		if(funRe!=null){
			return;
		}
		//get super class function re
		RfClass superClass = getParent();
		if(superClass == null || superClass.isInsideEncrypted()){
			return;
		}
		funRe = superClass.getLocalMember(RfFunction.class,"new",false);
		if(funRe == null || funRe.isInsideEncrypted()){
			return;
		}
		List<? extends IRfFieldElement> args = funRe.getArguments();
		if(args == null || args.isEmpty()){
			return;
		}
		// One argument without an initial value is enough: a parent new(int a, int b = 0) triggers
		// the report because of a.
		boolean allArgsAreDefault = true;
		for (IRfFieldElement rfField : args) {
			String initialValue = rfField.getInitialValue(false);
			if(initialValue != null){
				continue;
			}
			allArgsAreDefault = false;
			break;
		}
		if(allArgsAreDefault){
			return;
		}
		//now report
		RfDefElement definitionElement = getDeclaration();
		if(definitionElement == null){
			return;
		}
		
		//don't add this error for encrypted elements
		Set<?> encInfoSet = rfProject.getNamedElementsWithEncryptedCode();
		// Classes listed as having encrypted code are skipped so no error is placed on hidden
		// source.
		if(encInfoSet!=null && encInfoSet.contains(this)){
			return;
		}
		
		Map<String,Object> quickfixDataMap = new HashMap<String, Object>(4);
		//name of the class
		quickfixDataMap.put("QUICKFIX_ELEMENT_NAME", getName());
		//kind of quickfix
		quickfixDataMap.put("QUICKFIX_KIND", 69);
		
		// The error spans the class name at its declaration and carries quick-fix data naming the
		// class.
		rfProject.addSemanticError(1, "IMPLICIT_CONSTRUCTOR: Super class constructor ''{0}.new'' has non-default arguments",
				getLibPkgScope(),definitionElement.getStartOffset(),definitionElement.getStartOffset()+definitionElement.getName().length(), quickfixDataMap,
				definitionElement.getStartLine(), definitionElement.getParserPath(), superClass.getName());
	}
	
	private void addDefaultConstructors(RfProject rfProject,boolean addError){
		//if there is no constructor no default args constructors are needed
		RfFunction funReNew = getLocalMember(RfFunction.class, "new", false);
		if(funReNew==null){
			return;
		}
		RfDefElement defFun =funReNew.getDeclaration();
		if(defFun==null){
			return;
		}
		//search parent class for constructors
		RfClass parentRf = getParent();
		if(parentRf==null){
			return;
		}
		RfFunction parentFunc = parentRf.getLocalMember(RfFunction.class, "new",false);
		if(parentFunc == null || parentFunc.isInsideEncrypted()){
			return;
		}
		// Parent arguments are listed here with the same prefix query used elsewhere for
		// constructor arguments; an argument-less parent constructor leaves nothing to copy.
		List<RfField> parentArgs = parentFunc.getArgumentsWithPrefix("",2);
		if(parentArgs.isEmpty()){
			return;
		}
		//create default arguments constructor for each constructor declaration
		boolean errorReported = true;
		Collection<RfDefElement> funDefs = funReNew.getDeclarations();
		for (RfDefElement rfDefElement : funDefs) {
			if(!(rfDefElement instanceof RfFunctionDef)){
				continue;
			}
			LineInfo args = ((RfFunctionDef) rfDefElement).getDefaultLineInfo();
			// A declaration without default line info ends the whole method, not only that
			// declaration.
			if(args==null){
				return;
			}
			
			//report that the current class does not extend another class
			if(errorReported && getExtendedType()==null ){
				errorReported = false;
				ParserPath parserPath = defFun.getParserPath();
				int line = defFun.getStartLine();
				int offset = defFun.getStartOffset();
				int endOffset = offset + defFun.getName().length();
				if(addError){
					rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Class ''{0}'' does not extend another class",
							getLibPkgScope(), offset, endOffset, null, line, parserPath, getName());
				}
				return;
			}
			// The new definition reuses the default line info as both start and end and is
			// attached as a child of the constructor declaration it belongs to.
			RfDefaultConstructorDef defaultConstructorDef = new RfDefaultConstructorDef(getFile(), "default", args, args, null, null,rfDefElement.isInsideEncrypted());
			defaultConstructorDef.setParentDef(rfDefElement);
			rfDefElement.addChild(defaultConstructorDef);
			//for each argument in parent constructor create arguments in current constructor
			for (RfField parentArgRe : parentArgs) {
				//search the argument in the current constructor by name
				RfField parentArgReInCurrenClass = funReNew.getLocalMember(RfField.class, parentArgRe.getName(), true);
				if(parentArgReInCurrenClass!=null){
					//an argument already created for a default constructor only gets the new declaration
					if((parentArgReInCurrenClass.getDeclaration() instanceof RfDefaultConstructorDef)){
						parentArgReInCurrenClass.addDeclaration(defaultConstructorDef);
						continue;
					}
					
					ParserPath parserPath = rfDefElement.getParserPath();
					int line = parentArgReInCurrenClass.getLine();
					int offset = parentArgReInCurrenClass.getOffset();
					int endOffset = offset + parentArgReInCurrenClass.getName().length();
					if(addError){
						rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Argument ''{0}'' already exists in parent constructor",
								getLibPkgScope(), offset, endOffset, null, line, parserPath, parentArgReInCurrenClass.getName());
					}
					continue;
				}
				// A default value naming a local (private) member of the parent class cannot be
				// reached from the subclass, so that argument is reported and not copied.
				String initialValue = parentArgRe.getInitialValue(false);
				if(initialValue!=null){
					RfField parentArgReIfType = parentRf.getLocalMember(RfField.class, initialValue, true,false);
					if(parentArgReIfType!=null && parentArgReIfType.isPrivate()){
						
						ParserPath parserPath = rfDefElement.getParserPath();
						int line = rfDefElement.getStartLine();
						int offset = rfDefElement.getStartOffset();
						int endOffset = offset + rfDefElement.getName().length();
						if(addError){
							rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Initial value ''{0}'' of parent constructor field ''{1}'' is a 'local' member",
									getLibPkgScope(), offset, endOffset, null, line, parserPath, initialValue, parentArgRe.getName());
						}
						continue;
					}
				}
				// The copy keeps the parent argument's data and is declared by the synthesized
				// definition, then added as a member of this constructor.
				RfField newArgRfField = new RfField(parentArgRe);
				newArgRfField.addDeclaration(defaultConstructorDef);
				funReNew.addMember(newArgRfField);
			}
			
		}
	}

	@Override
	public void elaborateConstants(ELManager elManager) {
		//Elaborate(/extract constants) parameters in super class before current class
		//same for implemented interfaces
		if(fExtendedType!=null && fExtendedType.fClass != null){
			RfPackage rfPackage = fExtendedType.fClass.getEnclosingScope(RfPackage.class);
			if(rfPackage!=null){
				rfPackage.elaborateConstants(elManager);
			} else {
				RfLibrary rfLibrary = fExtendedType.fClass.getEnclosingLibrary();
				if(rfLibrary!=null){
					rfLibrary.elaborateConstants(elManager);
				}
			}
		}
		
		if(fImplementedTypes!=null){
			for (ClassParent classParent : fImplementedTypes) {
				if(classParent==null || classParent.fClass == null){
					continue;
				}
				RfPackage rfPackage = classParent.fClass.getEnclosingScope(RfPackage.class);
				if(rfPackage!=null){
					rfPackage.elaborateConstants(elManager);
					continue;
				}
				RfLibrary rfLibrary = classParent.fClass.getEnclosingLibrary();
				if(rfLibrary!=null){
					rfLibrary.elaborateConstants(elManager);
				}
			}
		}

		//dont elaborate parameters inside specialized classes
		if(shouldBeSpecialized()){
			return;
		}
		
		//When elaborating inside types, elaborate the inner class bodies as well
		boolean elaborateInnerScopes = false;
		// While an elaboration runs (or after it), inner classes are walked without computing
		// their constants here; only an idle manager computes them below.
		if(elManager.isElaborating()){
			elaborateInnerScopes = true;
		} else if(elManager.isPostElaboration()){
			elaborateInnerScopes = true;
		} else {
			// The lock on this class serializes computing inner-scope constants when no
			// elaboration is running or finished.
			synchronized(this){
				//get the classes defined inside the current class
				List<IRfInnerConstantsHolder> innerConstantsHolders = getInnerScopesWithConstants();
				if(!innerConstantsHolders.isEmpty()){
					// An identity map keeps two inner holders apart even if they compare equal;
					// each gets an empty value set that evaluateLocalConstants fills recursively.
					IdentityHashMap<IRfConstantsHolder, ELParamValues> innerScopeParametersMap = new IdentityHashMap<IRfConstantsHolder, ELParamValues>(innerConstantsHolders.size()); 
					for (IRfInnerConstantsHolder rfInnerConstantsHolder : innerConstantsHolders) {
						//create parameters instances for inner constants holders
						ELParamValues paramsValForHolder = ELParamValues.createEmpty(true);
						innerScopeParametersMap.put(rfInnerConstantsHolder, paramsValForHolder);
						//add the parameters for the inner constant holder to the current manager
						elManager.addParamValues(rfInnerConstantsHolder, paramsValForHolder);
						//recursively compute constants of inner holder
						rfInnerConstantsHolder.evaluateLocalConstants(null, elManager, innerScopeParametersMap);					
					}
					// After all holders are evaluated, each collected set is normalized and
					// replaces the raw set registered earlier.
					for(Map.Entry<IRfConstantsHolder, ELParamValues> entry : innerScopeParametersMap.entrySet()){
						//normalize the collected values of each inner scope and add them to the manager
						elManager.addParamValues(entry.getKey(), ELUtils.normalizeValues(entry.getValue()));
					}
					elaborateInnerScopes = true;
				}
			}
		}
		//elaborate inside inner classes
		if(elaborateInnerScopes){
			elaborateInnerClasses(elManager);
		}
	}

	private void checkOverriddenFunctions(RfProject rfProject, ConfigInfo configInfo){
		// Collects this class's own non-builtin, non-encrypted functions, then walks up the
		// extends chain pairing each with the nearest ancestor that lists the name as virtual or
		// pure virtual.
		Set<String> myFuncNamesSet = new HashSet<String>();
		HashMap<String, RfFunction> prefixFuncMap = new HashMap<String,RfFunction>();
		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);
		for (RfFunction rfFunction : localMembers) {
			if(rfFunction instanceof RfPredefinedFunction){
				continue;
			}
			//dont report encrypted functions
			if(rfFunction.isInsideEncrypted()){
				continue;
			}
			String functionName = rfFunction.getName();
			myFuncNamesSet.add(functionName);
			prefixFuncMap.put(functionName, rfFunction);
		}
		if(myFuncNamesSet.isEmpty()){
			return;
		}
		// The loop stops when every name found its overridden function or the chain ends; the
		// assignment inside the condition also advances the class when continue skips an ancestor
		// with no virtual names.
		RfClass currentClassBg = this;
		while( (currentClassBg = currentClassBg.getParent()) != null && !myFuncNamesSet.isEmpty()) {
			// A copy is intersected so myFuncNamesSet can lose names inside the loop without
			// disturbing the iteration.
			Set<String> reportedFuncNames = new HashSet<String>(myFuncNamesSet); 
			
			Set<String> parentFunNames = getVirtualAndPureFuncNames(currentClassBg);
			if(parentFunNames==null || parentFunNames.isEmpty()){
				continue;
			}
			reportedFuncNames.retainAll(parentFunNames);
			for (String functionName : reportedFuncNames) {
				RfFunction parentFunction = currentClassBg.getLocalMember(RfFunction.class, functionName, true);
				RfFunction myFunction = prefixFuncMap.get(functionName);
				if(myFunction==null || parentFunction==null){
					continue;
				}
				//stop at XVM field automation functions
				if(RfXvmFactory.isXVMFieldAutomationFunction(myFunction)){
					return;
				}
				checkOverrideCompatibility(rfProject, parentFunction, myFunction,getLibPkgScope(),configInfo);
				//remove from pending search
				myFuncNamesSet.remove(functionName);
			}
		}
	}

	/**
	 * May return one of the class's own name sets unchanged when the other is empty, so callers
	 * must treat the result as read-only; only when both are non-empty is a merged set built.
	 */
	private Set<String> getVirtualAndPureFuncNames(RfClass rfClass){
		Set<String> parentVirtualFunNames = rfClass.getVirtualFuncNames();
		Set<String> parentPureVirtualFunNames = rfClass.getPureFuncNames();
		
		if(parentVirtualFunNames==null || parentVirtualFunNames.isEmpty()){
			return parentPureVirtualFunNames;
		} else if(parentPureVirtualFunNames==null || parentPureVirtualFunNames.isEmpty()){
			return parentVirtualFunNames;
		} 
		Set<String> result = new HashSet<String>();
		result.addAll(parentVirtualFunNames);
		result.addAll(parentPureVirtualFunNames);
		return result;
	}
	/**
	 * Reports, in order, task versus function mismatch (which ends the check), then return type,
	 * argument and qualifier mismatches.
	 */
	private void checkOverrideCompatibility(RfProject rfProject, RfFunction parentFun, RfFunction currentFun, LibraryPackageScope libPkgScope, ConfigInfo configInfo){
		RfDefElement defRe = currentFun.getDeclaration();
		//dont bother with encrypted things
		if(defRe == null || defRe.isInsideEncrypted() || parentFun.isInsideEncrypted()){
			return;
		}
		//get def file class
		RfFileDef defFile = defRe.getDefFile();
		if(defFile==null){
			return;
		}
		ParserPath currentPath = defFile.getParserPath();
		RfDefElement defElParentFun = parentFun.getDeclaration();
		if(defElParentFun == null){
			return;
		}
		boolean parentTask = parentFun.isTask();
		boolean currTask = currentFun.isTask();
		//report task override function error
		int line = defRe.getStartLine();
		String currentFuncFullName = getName()+"."+currentFun.getName();
		// The parent's full name uses its nearest enclosing module, interface, program or class,
		// for example base.run for a task run declared in base.
		String parentFuncFullName = parentFun.getEnclosingScopeName(RfModule.class,RfInterface.class,RfProgram.class,RfClass.class,RfSpecializedClass.class)+"."+parentFun.getName();
		
		Map<String, Object> errorData = new HashMap<String, Object>(4);
		errorData.put("QUICKFIX_KIND", 40);
		errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
		errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
		
		if(parentTask && !currTask){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Function ''{0}'' overrides task ''{1}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					line, currentPath, currentFuncFullName,parentFuncFullName);
			return;
		} else if(!parentTask && currTask){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Task ''{0}'' overrides function ''{1}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					line, currentPath,currentFuncFullName,parentFuncFullName);
			return;
		}
		//report return value mismatch
		checkReturnTypeMatch(rfProject, currentPath, parentFun, currentFun, libPkgScope, parentFuncFullName, currentFuncFullName,configInfo);
		//report arguments mismatch
		checkOverrideArguments(rfProject,defElParentFun,defRe,parentFun,currentFun,currentPath,libPkgScope,configInfo);
		//report qualifier mismatch
		checkQualifierMatch(rfProject, currentPath, parentFun, currentFun, libPkgScope, parentFuncFullName, currentFuncFullName);
	}
	
	/**
	 * Private members are shown with the language keyword local.
	 */
	private String getQualifierName(RfElement rfElement){
		if(rfElement.isProtected()){
			return "protected";
		} else if(rfElement.isPrivate()){
			return "local";
		} else {
			return "public";
		}
	}
	private void checkQualifierMatch(RfProject rfProject, ParserPath currentPath,
			RfFunction parentFun, RfFunction currentFun, LibraryPackageScope libPkgScope,
			String parentFuncFullName, String currentFuncFullName) {
		String parentQualifier = getQualifierName(parentFun);
		String currentQualifier = getQualifierName(currentFun);
		if(!parentQualifier.equals(currentQualifier)){
			RfDefElement defRe = currentFun.getDeclaration();
			
			Map<String, Object> errorData = new HashMap<String, Object>(4);
			errorData.put("QUICKFIX_KIND", 57);
			errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
			errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
			
			rfProject.addSemanticError(2, "OVERRIDE_VIRTUAL_METHOD: Qualifier ''{0}'' of method ''{1}'' does not match qualifier ''{2}'' of overridden ''{3}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					defRe.getStartLine(), currentPath,currentQualifier,currentFuncFullName,parentQualifier,parentFuncFullName);
		}
	}


	private void checkReturnTypeMatch(RfProject rfProject,
			ParserPath currentPath, RfFunction parentFun,
			RfFunction currentFun, LibraryPackageScope libPkgScope,
			String parentFuncFullName, String currentFuncFullName, ConfigInfo configInfo) {
		// The implicit type name from the overridden function is used for both sides, so both
		// return types resolve against the same implicit class type.
		String implicitClassName = parentFun.implicitTypeName();
		DataType parentReturnType = ((RfFunctionDef)parentFun.getDeclaration()).getTypeInfoOrImplicit(implicitClassName,parentFun);
		
		RfDefElement currentDef = currentFun.getDeclaration();
		DataType currentReturnType = ((RfFunctionDef)currentDef).getTypeInfoOrImplicit(implicitClassName,currentFun);
		addReferenceToIdentifierName(currentFun.getName());
		if(currentReturnType == null || parentReturnType == null){
			return;
		}
		// Equal type names are accepted without the slower compatibility check.
		if(currentReturnType.equalsDataTypeTypeName(parentReturnType)){
			return;
		}
		
		String currentTypeName = currentReturnType.getTypeName("logic",null);
		String parentTypeName = parentReturnType.getTypeName("logic",null);
		
		int offset = currentReturnType.getOffset();
		int endOffset = offset+currentTypeName.length();
		
		//for void type errors give errors
		Map<String, Object> errorData = new HashMap<String, Object>(4);
		errorData.put("QUICKFIX_KIND", 40);
		errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
		errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
		
		// A mismatch involving void is reported here; the compatibility check below still runs for
		// it.
		if("void".equals(currentReturnType.getType()) || "void".equals(parentReturnType.getType())){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Return data type ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope, offset, endOffset, errorData,
					currentDef.getStartLine(), currentPath,currentTypeName,currentFuncFullName,parentTypeName,parentFuncFullName);
		}
		if(isTypeCompatible(currentReturnType,parentReturnType,currentFun,parentFun,false,configInfo)){
			return;
		}
		
		rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Return data type ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
				libPkgScope, offset, endOffset, errorData,
				currentDef.getStartLine(), currentPath,currentTypeName,currentFuncFullName,parentTypeName,parentFuncFullName);
	}


	/**
	 * Check for mismatch in overriding the arguments of methods
	 */
	private void checkOverrideArguments(RfProject project, RfDefElement rfMethodDef, RfDefElement rfParentMethodDef,
			RfFunction rfMethod, RfFunction rfParentMethod, ParserPath parserPath, LibraryPackageScope libPkgScope,
			ConfigInfo configInfo) {
		// As called from checkOverrideCompatibility, the first definition and function are the
		// overridden ones and the second are the overriding ones, so methodArgs holds the
		// overridden arguments and every error is placed on the overriding declaration.
		if (rfMethod == null || rfParentMethod == null)
			return;

		List<ArgInfo> methodArgs = ((RfFunctionDef) rfMethodDef).getArgumentInfos();
		List<ArgInfo> parentMethodArgs = ((RfFunctionDef) rfParentMethodDef).getArgumentInfos();

		if (methodArgs == null && parentMethodArgs == null)
			return;

		String methodName = this.getName() + "." + rfParentMethod.getName();
		String parentMethodName = rfMethod.getEnclosingScopeName(RfModule.class, RfInterface.class, RfProgram.class,
				RfClass.class, RfSpecializedClass.class) + "." + rfMethod.getName();

		// quick fix information
		Map<String, Object> extraArgs = new HashMap<>(4);
		extraArgs.put("QUICKFIX_ELEMENT_NAME", rfParentMethod.getName());
		extraArgs.put("QUICKFIX_KIND", 40);
		extraArgs.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(rfMethod).toString());

		// An argument list missing on one side counts as zero arguments; for example an overriding
		// method with none against an overridden one with two reports 2 versus 0.
		if (parentMethodArgs == null && methodArgs != null) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, 0, methodName, methodArgs.size(),
					parentMethodName);
			return;
		} else if (methodArgs == null && parentMethodArgs != null) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, parentMethodArgs.size(), methodName, 0,
					parentMethodName);
			return;
		} else {
			if (methodArgs == null || parentMethodArgs == null)
				return;
		}

		if (methodArgs.size() != parentMethodArgs.size()) {
			project.addSemanticError(1,
					"OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope,
					rfParentMethodDef.getStartOffset(),
					rfParentMethodDef.getStartOffset() + rfParentMethod.getName().length(), extraArgs,
					rfParentMethodDef.getStartLine(), parserPath, parentMethodArgs.size(), methodName, methodArgs.size(),
					parentMethodName);
			return;
		}

		// Argument fields of the overriding method supply positions when an argument type is
		// implicit.
		List<RfField> rfMethodArgs = rfParentMethod.getArgumentsWithPrefix("", 2);

		// Lists have equal size here, so arguments are compared by position.
		for (int i = 0; i < methodArgs.size(); i++) {

			ArgInfo arg = methodArgs.get(i);
			ArgInfo parentArg = parentMethodArgs.get(i);

			if (arg == null || parentArg == null)
				continue;

			String argName = arg.getName();
			String parentArgName = parentArg.getName();

			DataType argDataType = arg.getDataType();
			DataType parentArgDataType = parentArg.getDataType();
			if (argDataType == null || parentArgDataType == null)
				continue;

			String argTypeName = argDataType.getTypeName("logic", null);
			String parentArgTypeName = parentArgDataType.getTypeName("logic", null);

			// When the overriding argument has no explicit type, the error spans its name;
			// otherwise it spans the written type name.
			if (!isTypeCompatible(argDataType, parentArgDataType, rfMethod, rfParentMethod, true, configInfo)) {
				boolean isImplicitType = parentArgDataType.getType() == null;
				RfNamedElement rfArg = rfMethodArgs.get(i);
				int start = isImplicitType ? rfArg.getStartOffset() : parentArgDataType.getOffset();
				int end = start + (isImplicitType ? rfArg.getName().length() : parentArgTypeName.length());
				project.addSemanticError(1,
						"OVERRIDE_VIRTUAL_METHOD: Type ''{1}'' of argument ''{2}'' for method ''{0}'' does not match ''{4}'' of overridden ''{3}''",
						libPkgScope, start, end, extraArgs, rfParentMethodDef.getStartLine(),
						parserPath, methodName, parentArgTypeName, parentArgName, parentMethodName, argTypeName,
						argName);
			}

			// Differing argument names are only reported with the non-standard severity.
			if (!argName.equals(parentArgName)) {
				int start = parentArg.getStartInfo().realOffset;
				int end = start + parentArg.getName().length();
				project.addSemanticError(RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_VIRTUAL_METHOD_OVERRIDE_ARG_NAME,
						libPkgScope, start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath, methodName,
						parentArgTypeName, parentArgName, parentMethodName, argTypeName, argName);
			}

			// Directions must match exactly.
			byte argDirection = argDataType.getDirection();
			byte parentArgDirection = parentArgDataType.getDirection();
			if (argDirection != parentArgDirection) {
				int start = parentArg.getStartInfo().realOffset;
				int end = start + parentArg.getName().length();
				project.addSemanticError(1,
						"OVERRIDE_VIRTUAL_METHOD: Direction ''{1}'' of argument ''{3}'' for method ''{0}'' does not match ''{5}'' of overridden ''{4}''",
						libPkgScope, start,
						end, extraArgs, rfParentMethodDef.getStartLine(), parserPath, methodName,
						getArgumentDirectionString(parentArgDirection), parentArgTypeName, parentArgName,
						parentMethodName, getArgumentDirectionString(argDirection), argTypeName,
						argName);
			}

			// Both default-value cases report with severity 2 and point at the overriding
			// argument's name.
			String argInitVal = arg.getInitialValue();
			String parentArgInitVal = parentArg.getInitialValue();
			int start = parentArg.getStartInfo().realOffset;
			int end = start + parentArg.getName().length();
			if (argInitVal != null && parentArgInitVal == null) {
				project.addSemanticError(2,
						"OVERRIDE_VIRTUAL_METHOD: Missing default value of argument ''{2}'' for method ''{0}'' (overridden ''{3}'' provides a default value)",
						libPkgScope,
						start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath,
						methodName, parentArgTypeName, parentArgName, parentMethodName,
						argTypeName, argName, argInitVal);

			} else if (argInitVal == null && parentArgInitVal != null) {
				project.addSemanticError(2,
						"OVERRIDE_VIRTUAL_METHOD: Unexpected default value of argument ''{2}'' for method ''{0}'' (overridden ''{4}'' does not provide a default value)",
						libPkgScope,
						start, end, extraArgs, rfParentMethodDef.getStartLine(), parserPath,
						methodName, parentArgTypeName, parentArgName, parentArgInitVal,
						parentMethodName, argTypeName, argName);
			}
		}
	}

	private boolean isTypeCompatible(DataType methodArgDT, DataType parentMethodArgDT, RfFunction method,
			RfFunction parentMethod, boolean checkDataTypeRef, ConfigInfo configInfo) {
		// Each type is wrapped in a throwaway predefined field scoped to its method so the
		// evaluator resolves type names in the right scope; compatibility holds unless the
		// evaluator returns an illegal data type.
		RfField fView1 = new RfPredefinedField("", methodArgDT, 1, 0, null, null);
		fView1.setEnclosingScope(method);
		RfField fView2 = new RfPredefinedField("", parentMethodArgDT, 1, 0, null, null);
		fView2.setEnclosingScope(parentMethod);
		return !SDataUtils.isIllegalDataType(
				SEvaluator.INSTANCE.checkTypeCompatibility(fView1, fView2, checkDataTypeRef, true, this, configInfo));
	}

	/**
	 * Maps direction codes 1, 2 and 3 to their keywords; any other code yields an empty string.
	 */
	public static String getArgumentDirectionString(byte argDirection) {
		switch (argDirection) {
		case 1:
			return "input";
		case 2:
			return "inout";
		case 3:
			return "output";
		}
		return "";
	}

	/**
	 * Check for <b>not implemented</b> pure methods
	 */
	protected void checkNotImplementedPureFunctions(RfProject project) {

		if (isVirtual() || fIsInterfaceClass)
			return;

		// A specialized class with port-list parameters reports at its last specialization
		// occurrence, so the error lands where the parameter values were written.
		RfNamedElement rfOriginalOccurrence = this instanceof RfSpecializedClass && hasPortListParameters()
				? ((RfSpecializedClass) this).getLastSpecializedClassOccurrence() : null;

		// Skipped when an ancestor's extends parameter is bound to a non-type value, since the
		// parent class is then unknown.
		if (hasNonTypeExtendedValue())
			return;

		RfDefElement rfClassDef = rfOriginalOccurrence != null ? rfOriginalOccurrence.getDeclaration()
				: this.getDeclaration();

		String className = this.getName();
		if (rfClassDef == null)
			return;

		// Only classes with a virtual extends parent or any implemented interface can inherit pure
		// methods.
		if (!hasVirtualParents())
			return;

		Set<String> unimplementedFunctions = getUnimplementedPureFunctions();
		if (unimplementedFunctions == null || unimplementedFunctions.isEmpty())
			return;

		LibraryPackageScope libPkgScope = getLibPkgScope();

		ParserPath parserPath = rfClassDef.getParserPath();
		// When reporting at an occurrence with a data type, the line and offset come from that
		// type instead of the class declaration.
		DataType dataType = rfOriginalOccurrence instanceof RfAssociatedType
				? ((RfAssociatedType) rfOriginalOccurrence).getDataType() : null;

		int errStartLine = dataType != null ? dataType.getLine() : rfClassDef.getStartLine();
		int errStartOffset = dataType != null ? dataType.getOffset() : rfClassDef.getStartOffset();
		int errEndOffset = errStartOffset + className.length();

		// quick fix information
		Map<String, Object> extraArgs = new HashMap<>(4);
		extraArgs.put("QUICKFIX_ELEMENT_NAME", className);
		extraArgs.put("QUICKFIX_KIND", 30);
		extraArgs.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(getGenericClass()).toString());

		project.addSemanticError(1,
				"NOT_IMPLEMENTED_PURE_VIRTUAL: Sub-class ''{0}'' does not implement pure virtual method(s) from super-classes: {1}",
				libPkgScope, errStartOffset, errEndOffset, extraArgs, errStartLine, parserPath, className,
				DVTStringUtil.joinIterable(unimplementedFunctions, ", "));
	}
	

	/**
	 * Walks up from this class to the first ancestor whose extends clause is bound to a type
	 * parameter and checks whether that parameter's elaborated value is a type; without parametric
	 * dependency it returns false at once.
	 */
	private boolean hasNonTypeExtendedValue() {
		if(!hasParametricDependency)
			return false;
		
		RfClass rfClass = this;
		do {
			RfField extParam = rfClass.getExtendedParameter();
			if(extParam != null) {
				return !(getElabConstantValue(extParam.getName()) instanceof ELParamValues.ParamValueType);
			}
			rfClass = rfClass.getParent();
		} while (rfClass != null);
		return false;
	}

	/**
	 * Any implemented interface counts, while an extends parent counts only when the resolved
	 * class is virtual.
	 */
	private boolean hasVirtualParents() {
		if (fExtendedType != null && fExtendedType.fClass != null && fExtendedType.fClass.isVirtual()) {
			return true;
		}
		if (fImplementedTypes != null && !fImplementedTypes.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Reports each pure prototype declared directly in a non-virtual, non-interface class,
	 * skipping encrypted declarations.
	 */
	private void checkPureVirtualInNonVirtual(RfProject project) {
		if (isVirtual() || fIsInterfaceClass)
			return;

		Set<String> pureFuncNames = getPureFuncNames();
		if (pureFuncNames == null || pureFuncNames.isEmpty())
			return;

		LibraryPackageScope libPkgScope = getLibPkgScope();

		for (String pureFuncName : pureFuncNames) {

			RfFunction rfPureVirtualFunc = getLocalMember(RfFunction.class, pureFuncName, true);
			if (rfPureVirtualFunc == null || !rfPureVirtualFunc.isPure())
				continue;

			RfDefElement rfFuncDef = rfPureVirtualFunc.getDeclaration();
			if (rfFuncDef == null)
				continue;

			if (rfFuncDef.isInsideEncrypted())
				continue;

			ParserPath parserPath = rfFuncDef.getParserPath();
			int errStartLine = rfFuncDef.getStartLine();
			int errStartOffset = rfFuncDef.getStartOffset();
			int errEndOffset = errStartOffset + pureFuncName.length();

			// quick fix information
			Map<String, Object> extraArgs = new HashMap<>(4);
			extraArgs.put("QUICKFIX_ELEMENT_NAME", getName());
			extraArgs.put("QUICKFIX_KIND", 29);

			project.addSemanticError(1,
					"ILLEGAL_PURE_VIRTUAL: Pure virtual method prototype ''{0}'' cannot be declared in non-virtual class",
					libPkgScope, errStartOffset,
					errEndOffset, extraArgs, errStartLine, parserPath, pureFuncName);
		}
	}

	/**
	 * Names come from ancestors and interfaces; a name is removed when any class on the extends
	 * chain, starting with this one, has a local function of that name that is not pure or is
	 * encrypted.
	 */
	public final Set<String> getUnimplementedPureFunctions() {
		Set<String> unimplementedPureFuncNames = new HashSet<>();
		recusiveCollectPureFuncNames(unimplementedPureFuncNames);

		if (unimplementedPureFuncNames.isEmpty())
			return unimplementedPureFuncNames;

		Iterator<String> it = unimplementedPureFuncNames.iterator();
		while (it.hasNext()) {
			String virtualFuncName = it.next();

			// A pure redeclaration does not stop the walk: if A declares pure f, B extends A with
			// a real f, and C extends B, checking C walks C then B and removes f.
			RfClass currClass = this;
			do {
				RfFunction rfFunction = currClass.getLocalMember(RfFunction.class, virtualFuncName, true);
				if (rfFunction != null && (!rfFunction.isPure() || rfFunction.isInsideEncrypted())) {
					it.remove();
					break;
				}
			} while ((currClass = currClass.getParent()) != null);
		}

		return unimplementedPureFuncNames;
	}

	public final List<RfFunction> getQuickFixUnimplementedPureVirtualMethods() {
		return getQuickFixUnimplementedPureVirtualMethods(-1, null);
	}

	/**
	 * A limit of -1 means no limit; the optional filter skips names, and the linked set keeps
	 * names in collection order.
	 */
	public final List<RfFunction> getQuickFixUnimplementedPureVirtualMethods(int limit,
			Predicate<? super String> funcNameFilter) {
		List<RfFunction> result = new ArrayList<>();

		Set<String> unimplementedPureFuncNames = new LinkedHashSet<>();
		recusiveCollectPureFuncNames(unimplementedPureFuncNames);

		if (unimplementedPureFuncNames.isEmpty()) {
			return null;
		}

		Iterator<String> it = unimplementedPureFuncNames.iterator();
		while (it.hasNext() && (limit == -1 || result.size() < limit)) {
			String virtualFuncName = it.next();
			if (funcNameFilter != null && !funcNameFilter.test(virtualFuncName)) {
				continue;
			}

			// Breadth-first over the extends parent and interfaces; bestFunction ends as the last
			// declaration found, and any non-pure declaration on the way excludes the name.
			Queue<RfClass> superClassQueue = new LinkedList<>();
			superClassQueue.add(this);

			RfFunction bestFunction = null;
			boolean allConditionsMet = true;
			while (!superClassQueue.isEmpty()) {
				RfClass currClass = superClassQueue.poll();
				RfFunction rfFunction = currClass.getLocalMember(RfFunction.class, virtualFuncName, true);
				if (rfFunction != null) {
					bestFunction = rfFunction;
					if (!bestFunction.isPure()) {
						allConditionsMet = false;
						break;
					}
				}
				if (currClass.getParentInterfaces() != null) {
					superClassQueue.addAll(currClass.getParentInterfaces());
				}
				if (currClass.getParent() != null) {
					superClassQueue.add(currClass.getParent());
				}
			}
			if (bestFunction != null && allConditionsMet) {
				result.add(bestFunction);
			}
		}
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * This class's own pure names are not collected, only those of its parents and interfaces.
	 */
	public final void recusiveCollectPureFuncNames(Collection<String> output) {
		collectParentPureFuncNames(output);
		collectInterfacePureFuncNames(output);
	}

	/**
	 * Recursion covers the whole extends chain and each ancestor's interfaces.
	 */
	private void collectParentPureFuncNames(Collection<String> output) {
		RfClass parent = getParent();
		if (parent == null)
			return;

		Set<String> pureFuncNames = parent.getPureFuncNames();
		if (pureFuncNames != null && !pureFuncNames.isEmpty()) {
			output.addAll(pureFuncNames);
		}

		parent.collectParentPureFuncNames(output);
		parent.collectInterfacePureFuncNames(output);
	}

	/**
	 * Follows each interface's own parent interfaces recursively; duplicates collapse only when
	 * the output is a set.
	 */
	private void collectInterfacePureFuncNames(Collection<String> output) {
		Collection<RfClass> superInterfaces = getParentInterfaces();
		if (superInterfaces == null || superInterfaces.isEmpty())
			return;

		for (RfClass superInterface : superInterfaces) {
			Set<String> ifPureFuncNames = superInterface.getPureFuncNames();
			if (ifPureFuncNames != null && !ifPureFuncNames.isEmpty()) {
				output.addAll(ifPureFuncNames);
			}
			superInterface.collectInterfacePureFuncNames(output);
		}
	}

	/**
	 * Each implemented type is bound with its own resolver copy and isExtend false, so errors use
	 * the interface wording.
	 */
	private void resolveImplementedTypes(RfProject project, RfNamedElement resolutionParent,
			HashSet<String> projectBasicPackages, IdentityHSet<RfClass> visitedClasses,
			RfTypesResolver resolver, boolean isInsideBasicPackage) {

		if (fImplementedTypes == null || fImplementedTypes.isEmpty())
			return;

		for (ClassParent parent : fImplementedTypes) {
			bindClassParent(parent, project, resolutionParent, projectBasicPackages, visitedClasses,
					RfTypesResolver.copyOf(resolver), false, isInsideBasicPackage);
		}

	}


	private transient boolean transientFlag;
    
    /**
     * Binds one declared parent to a class or type parameter. The cached binding is reused unless
     * it is dirty, forced, or the name filter matches, in which case the name is looked up again,
     * including an optional package prefix and nested-type chain. The result is specialized,
     * validated and checked for circularity, and the finally block relinks parent-child sets.
     */
    private void bindClassParent(ClassParent nextParent, RfProject proj, RfNamedElement unit, HashSet<String> accessibleLibraries, IdentityHSet<RfClass> duplicateMember, RfTypesResolver loopDetector, boolean isExtend, boolean forceRecompute) {
		final boolean notSpecialized = !(this instanceof RfSpecializedClass);
        RfClass previousParent = null;
        boolean haveTypeAliasParent = false;
        
        final RfDefElement fstartBlk = getDeclaration();
		// A class without a declaration counts as non-encrypted; every error below is emitted only
		// when this holds.
		final boolean nonEncrypted = fstartBlk == null || !fstartBlk.isInsideEncrypted();

		try {
			if (nextParent == null) {
				return;
			}
			
			// A parent without a type name cannot be bound, so any old binding is dropped.
			if (nextParent.fDataType == null || nextParent.fDataType.fType == null) {
				nextParent.fParameter = null; nextParent.fClass = null;
				return;
			}

			final RfNamedElement enclosingScope = getEnclosingScope();
			
			if (enclosingScope == null) {
				return;
			}
			
			// markVisited returning false means this class is already being bound higher up the
			// current path, which would recurse forever.
			if (notSpecialized && !loopDetector.markVisited(this)) {
				return;
			}			

			final String parentType = nextParent.fDataType.fType;
			final String thisName = getName();

			previousParent = nextParent.fClass;
			
			// Despite its name, mustFail true means the parent name is looked up afresh; false
			// reuses fClass or fParameter. A dirty binding forces a lookup only when something was
			// bound before, though the name filter below can still set it.
			boolean mustFail = forceRecompute;
			if (forceRecompute || hasDirtyClassParent(nextParent)) {
				mustFail = nextParent.fClass != null | nextParent.fParameter != null;
				nextParent.fParameter = null; nextParent.fClass = null;
				superVariable = null;
			}
			
			// With forceRecompute or no filter set, the name filter always matches, so a forced
			// pass always looks up again.
			mustFail |= matchesNameFilter(accessibleLibraries, thisName, parentType, forceRecompute);
			
			// Without a declaration only predefined classes continue.
			if (fstartBlk == null && !isPredefined()) {
				return;
			}

			// Only unspecialized classes nested in another class compute dependency levels from
			// their scopes.
			final boolean inpact = notSpecialized && getEnclosingScope() instanceof RfClass;
			final DataType package_ref = nextParent.fDataType.fPackageScope;
			final ParserPath ppath = fstartBlk == null ? null : fstartBlk.getParserPath(); //used for error reporting

			final ParametricDependency dep = new ParametricDependency(1);
			IRfNamedElement parentScope = this;
			
			// A package or class prefix is resolved first and becomes the scope in which the
			// parent name is looked up.
			if (package_ref != null) {
				//record the package prefix as a reference
				addReference(package_ref.getType());
				addReferenceToIdentifierName(package_ref.getType());
				
				mustFail |= matchesNameFilter(accessibleLibraries, thisName, package_ref.getType(), forceRecompute);
				if (mustFail) {
					// A type parameter named like the parent is tried first; otherwise the prefix
					// is looked up as a scope kind from the enclosing scope.
					parentScope = getLocalMember(RfField.class, parentType, true);
					if (parentScope == null || !((RfField) parentScope).isTypeParameter()) {
						parentScope = getEnclosingScope().getMember(package_ref.getType(), SCOPE_PREFIX_KIND, null, true, true, false, true, false);
					}
					if (parentScope == null  || parentScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
						nextParent.fParameter = null; nextParent.fClass = null;
						superVariable = null;
						// An unresolved prefix inside a class that itself depends on parameters is
						// not an error yet, because a specialization may still supply it.
						if (parentScope == null && inpact && ((RfClass)getEnclosingScope()).hasParametricDependency) {
							hasParametricDependency = true;
						} else {
							String typeName = package_ref.getTypeName("logic", null);
	
							Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
							libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
							libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
							if (parentScope != null) {
								libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(parentScope).toString());
							}
	
							int lineofoff = package_ref.getLine();
							int soffset = package_ref.getOffset();
							int eoffset = soffset + package_ref.getType().length();
	
							if (nonEncrypted) {
								if (parentScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
									proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)parentScope).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)parentScope).getSecondPackageName());
								} else if (isExtend){
									proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								} else {
									proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								}
							}
						}
						return;
					}
				}
				
				// A zero stored dependency value means none was computed yet, so it is derived
				// from where the prefix was found.
				if (inpact && package_ref.getParametricDependencyValue() == 0) {
					dep.value |= RfTypesResolver.dependencyLevelOf(parentScope, enclosingScope, true);
				}
				
				if (parentScope instanceof RfAssociatedType) {
					// A prefix that is a type alias or parameter is resolved to the element it
					// denotes before use.
					parentScope = loopDetector.resolveAssociatedType((RfAssociatedType)parentScope, dep, this, package_ref, null, true, true, true);
				}
				
				if (parentScope instanceof RfClass) {
					parentScope = loopDetector.specializeClass((RfClass)parentScope, this, null, dep, true, true, false);
					// The circular sentinel is replaced by the resolver's element; an
					// unspecialized class prefix gets its own parents bound first.
					if (parentScope == RfClass.CIRCULAR_ASSIGN_OR_INSTANCE) {
						parentScope = loopDetector.getNamedElement();
					} else if (!(parentScope instanceof RfSpecializedClass)){
						((RfClass)parentScope).resolveClassParent(proj, unit, accessibleLibraries, duplicateMember, loopDetector, forceRecompute);
					}
				}
				
				package_ref.updateParametricDependencyValue(dep.value);
				if (dep.value != 15) {
					dep.value |= parentScope.getInducedParametricDependencyValue();
				}

			} 
			
			// A non-empty nested-type chain means the named parent is only a scope and the real
			// parent is found by walking the chain.
			final boolean calculateParamaters = nextParent.fDataType.fInnerClassesInfo != null && !nextParent.fDataType.fInnerClassesInfo.isEmpty();
			IRfNamedElement classParent = null;
			
			if (mustFail) {

				addReference(parentType);
				addReferenceToIdentifierName(parentType);

				nextParent.fParameter = null; nextParent.fClass = null;

				if (parentScope instanceof RfNamedElement) {
					classParent = ((RfNamedElement)parentScope).getLocalMember(RfField.class, parentType, true);
				}

				// A type parameter found in the scope is kept; otherwise the name is looked up
				// among class-parent kinds, from the enclosing scope when there is no prefix.
				if (classParent == null || !((RfField) classParent).isTypeParameter()) {
					if (parentScope == this) {
						classParent = enclosingScope.getMember(parentType, CLASS_PARENT_KIND, null, package_ref == null, true, false, true, false, getIndexInfo());
					} else {
						classParent = parentScope.getMember(parentType, CLASS_PARENT_KIND, null, package_ref == null, true, false, true, false, getIndexInfo());
						// When the prefix is a package and the name is only reachable without
						// export, the lookup is repeated and a non-standard warning is reported.
						if (classParent == null && package_ref != null && parentScope instanceof RfPackage) {
							//type reachable in the package only without an export
							classParent = parentScope.getMember(parentType, CLASS_PARENT_KIND, null, true, true, false, true, false);
							if (classParent != null && nonEncrypted) {
								String typeName = nextParent.fDataType.getTypeName("logic", null);
								Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
								libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", parentType);
								libpkgqfdata.put("QUICKFIX_KIND", 50);
								libpkgqfdata.put("QUICKFIX_HIERARCHICAL_ID", true);
								int lineofoff = nextParent.fDataType.getLine();
								int soffset = nextParent.fDataType.getOffsetOf(null);
								int eoffset = soffset + typeName.length();
								proj.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT, getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, parentScope.getName(), parentType);
							}
						}
					}
				}

				if (inpact && nextParent.fDataType.getParametricDependencyValue() == 0) {
					dep.value |= RfTypesResolver.dependencyLevelOf(classParent, parentScope, true);
				}

				if (classParent instanceof RfAssociatedType) {
					// A type parameter parent is recorded in fParameter before it is resolved to
					// its current value, unless a nested chain follows.
					if (!calculateParamaters && classParent instanceof RfField && ((RfField)classParent).isTypeParameter()) {
						nextParent.fParameter = (RfField)classParent;
					}

					haveTypeAliasParent = classParent instanceof RfTypeAlias;
					classParent = loopDetector.resolveAssociatedType((RfAssociatedType)classParent, dep, this, nextParent.fDataType, null, package_ref != null, true, calculateParamaters);
				}
				
			} else {
				classParent = nextParent.fClass;
				if (classParent == null) {
					classParent = nextParent.fParameter;
				}
			}

			// An unresolved reference to a compilation-unit name from a package is reported, then
			// replaced by its source element so resolution can go on.
			if (classParent instanceof RfAssociatedType.RfUnresolvedTypeInfo && ((RfAssociatedType.RfUnresolvedTypeInfo)classParent).isIllegalCunitAccess() && nextParent.fParameter == null) {
				if (nonEncrypted) {
					String typeName = nextParent.fDataType.getTypeName("logic", null);
					Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
					libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
					libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
					int lineofoff = nextParent.fDataType.getLine();
					int soffset = nextParent.fDataType.getOffset();
					int eoffset = soffset + typeName.length();
					proj.addSemanticError(1, "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, typeName);					
				}
				classParent = ((RfAssociatedType.RfUnresolvedTypeInfo)classParent).getSourceElement();
				if (classParent instanceof RfTypeAlias) {
					classParent = ((RfTypeAlias)classParent).getTranslatedType(loopDetector);
				}
			}
			
			// Anything other than a class ends the binding; with a dependency value of at least 7
			// the class is marked parametric and silently waits for specialization when not
			// complete.
			if (!(classParent instanceof RfClass)) {
				superVariable = null;
				nextParent.fDataType.updateParametricDependencyValue(dep.value);
				if (dep.value >= 7) {
					hasParametricDependency = true;
					if (!isComplete()) {
						return;
					}
				}
				
				String typeName = nextParent.fDataType.getTypeName("logic", null);

				int lineofoff = nextParent.fDataType.getLine();
				int soffset = nextParent.fDataType.getOffset();
				int eoffset = soffset + nextParent.fDataType.getType().length();
				// Specializations get an elaboration-specific message naming the element found;
				// other classes get the missing class or interface message.
				if (this instanceof RfSpecializedClass && isExtend && classParent != null) {
					if (nonEncrypted)
						proj.addSemanticError(1, "EXTEND_CLASS: Class ''{0}'' extending non-class type ''{1}'' when elaborating ''{2}''", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, getName(), classParent != null ? classParent.getName() : typeName, getQualifiedName()); 
				} else {
					if (nonEncrypted) {
						Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
						libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
						libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
						if (parentScope != null) {
							libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(parentScope).toString());
						}
						if (classParent instanceof RfAssociatedType.RfAmbiguousElementInfo) {
							proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)classParent).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)classParent).getSecondPackageName());
						} else if (isExtend){
							proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
						} else {
							proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
						}
					}
				}
				return;
			}

			// The class is specialized against the declared parameter assignments; parameters are
			// only calculated here when a nested chain follows.
			IRfNamedElement resolvedParent = loopDetector.specializeClass((RfClass)classParent, this, nextParent.fDataType, dep, calculateParamaters, true, false);
			nextParent.fDataType.updateParametricDependencyValue(dep.value);
			if (dep.value != 15) {
				dep.value |= parentScope.getInducedParametricDependencyValue();
			}

			//walk the inner class chain of the parent type
			if (calculateParamaters) {
				// Each step binds the current scope's own parents, then looks up the next name
				// inside it; a field found there is rejected, since only types can appear in the
				// chain.
				Iterator<DataType> innerClasses = nextParent.fDataType.fInnerClassesInfo.iterator();
				while (innerClasses.hasNext()) {
					DataType innerClass = innerClasses.next();
					IRfNamedElement innerScope = resolvedParent;
					
					if (innerScope == CIRCULAR_ASSIGN_OR_INSTANCE) {
						resolvedParent = loopDetector.getNamedElement();
					} else if (!(innerScope instanceof RfSpecializedClass)) {
						((RfClass)innerScope).resolveClassParent(proj, unit, accessibleLibraries, duplicateMember, loopDetector, forceRecompute);
					}
					
					mustFail |= matchesNameFilter(accessibleLibraries, thisName, innerClass.fType, forceRecompute);

					if (mustFail) {
						
						addReference(innerClass.fType);
						addReferenceToIdentifierName(innerClass.fType);
						
						resolvedParent = innerScope.getMember(innerClass.fType, CLASS_PARENT_KIND, null, false, false, false, true, false);						
						if (resolvedParent instanceof RfField) {
							resolvedParent = null;
						}
					}
					
					if (inpact && innerClass.getParametricDependencyValue() == 0) {
						dep.value |= RfTypesResolver.dependencyLevelOf(resolvedParent, innerScope, true);
					}
					
					if (resolvedParent instanceof RfAssociatedType) {
		                if (!calculateParamaters && resolvedParent instanceof RfField && ((RfField)resolvedParent).isTypeParameter()) {
	    					nextParent.fParameter = (RfField)resolvedParent;
						}
						// The last step resolves without calculating parameters, matching the
						// innerClasses.hasNext() argument passed along.
						resolvedParent = loopDetector.resolveAssociatedType((RfAssociatedType)resolvedParent, dep, this, innerClass, null, false, true, innerClasses.hasNext());
					}

					if (!(resolvedParent instanceof RfClass)) {
						superVariable = null;
						nextParent.fDataType.updateParametricDependencyValue(dep.value);
						if (dep.value >= 7) {
							hasParametricDependency = true;
							if (!isComplete()) {
								return;
							}
						}
						if (nonEncrypted) {
							String typeName = nextParent.fDataType.getTypeName("logic", null);
							int lineofoff = nextParent.fDataType.getLine();
							int soffset = nextParent.fDataType.getOffsetOf(null);
							int eoffset = soffset + typeName.length();
							if (this instanceof RfSpecializedClass) {
								if (isExtend) {
									proj.addSemanticError(1, "EXTEND_CLASS: Class ''{0}'' extending non-class type ''{1}'' when elaborating ''{2}''", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, getName(), resolvedParent != null ? resolvedParent.getName() : typeName, getQualifiedName());
								}
							} else {
								Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
								libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
								libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
								if (innerScope != null) {
									libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(innerScope).toString());
								}
								if (innerScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
									proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)innerScope).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)innerScope).getSecondPackageName());
								} else if (isExtend){
									proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								} else {
									proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								}
							}
						}
						return;
					}
					if (resolvedParent instanceof RfClass) {
						resolvedParent = loopDetector.specializeClass((RfClass)resolvedParent, this, innerClass, dep, innerClasses.hasNext(), true, false);
					}
					innerClass.updateParametricDependencyValue(dep.value);
				}
			}

			// Validation failure leaves the parent unbound, with errors already reported.
			if (!validateParentTypes(nextParent.fDataType.fOrderedParamAssignments, nonEncrypted, proj, isExtend)) {
				nextParent.fClass = null;
				return;
			}
			
			nextParent.fClass = (RfClass)resolvedParent;
			// The flag is inherited from the bound parent, so a chain of classes propagates
			// parametric dependency downward.
			hasParametricDependency |= dep.value >= 7 | nextParent.fClass.hasParametricDependency;
			
			//report a parent type used before its definition
			if (nextParent.fParameter == null && !isInsideEncrypted()) {
				checkDefBeforeUse(new int[1], this, proj, fstartBlk, ppath, nextParent.fDataType, resolvedParent);
			}

			// Extends arguments are turned once into a call of the parent's constructor, including
			// private ones, so later analysis sees the arguments as a method call.
			if (isExtend && nextParent.fClass != null && nextParent.fConstructorCall == null && nextParent.fArguments != null && !nextParent.fArguments.isEmpty()) {
				RfFunction constructor = nextParent.fClass.getConstructorWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if (constructor != null) {
					int line = nextParent.fDataType.getLine();
					HidOccurrence occur = new HidOccurrence(nextParent.fDataType.getOffset(), -1, line, 0L, null);
					RfHid rightHandSideHid = STransformer.makeStandInHid(nextParent.fClass.getName(), constructor, occur, 0L);
					if (rightHandSideHid != null) {
						rightHandSideHid.setElement(constructor);
						RfHidAccessArgs hidAccessArgs = STransformer.makeStandInAccessArgs(rightHandSideHid, nextParent.fArguments);
						if (hidAccessArgs != null) {
							nextParent.fConstructorCall = hidAccessArgs;
							// The call is resolved and evaluated only when its first argument is
							// still unresolved.
							if (!HidUtils.isResolved(nextParent.fArguments.get(0))) {
								ConfigInfo currentSemEvO2 = new ConfigInfo(accessibleLibraries != null, proj, getEnclosingLibrary(), true, proj.getToolCompat());
								hidAccessArgs.resolve(currentSemEvO2, new Object2ObjectOpenHashMap(), this, constructor, ppath, loopDetector, null, (byte) 3, false, true, false); 
								SEvaluator.INSTANCE.calculateMethodCall(currentSemEvO2, hidAccessArgs, this, true);
							}
						}
					}
				}
			}

			// A detected cycle replaces the parent with the sentinel, so walks up the chain stop
			// there.
			if (checkCircularChain(proj, this, this, false))
			{
				nextParent.fClass = RfClass.CIRCULAR_INHERITANCE;
			} else {
				//test interface inheritance
				if (nonEncrypted) {
					// A non-interface class may not extend an interface class, and may only
					// implement interface classes.
					if ( isExtend && nextParent.fClass != null && !fIsInterfaceClass && nextParent.fClass.fIsInterfaceClass) {
						String cdisplay = nextParent.fClass.getName();
						int lineofoff = nextParent.fDataType.getLine();
						int soffset = nextParent.fDataType.getOffset();
						int eoffset = soffset + cdisplay.length();
						Map<String, Object> ecdata = new HashMap<String, Object>(4);
						ecdata.put("QUICKFIX_ELEMENT_NAME", cdisplay);
						ecdata.put("QUICKFIX_KIND", 58);
						proj.addSemanticError(1, "EXTEND_INTERFACE_CLASS: Extending interface class ''{0}'' by non-interface class not allowed", getLibPkgScope(), soffset, eoffset, ecdata, lineofoff, ppath, cdisplay);
					}
					if ( !isExtend && nextParent.fClass!= null && !fIsInterfaceClass && !nextParent.fClass.fIsInterfaceClass) {
						String cdisplay = nextParent.fClass.getName();
						int lineofoff = nextParent.fDataType.getLine();
						int soffset = nextParent.fDataType.getOffset();
						int eoffset = soffset + cdisplay.length();
						Map<String, Object> ecdata = new HashMap<String, Object>(4);
						ecdata.put("QUICKFIX_ELEMENT_NAME", cdisplay);
						ecdata.put("QUICKFIX_KIND", 59);
						proj.addSemanticError(1, "IMPLEMENT_CLASS: Implementing non-interface class ''{0}'' by class not allowed", getLibPkgScope(), soffset, eoffset, ecdata, lineofoff, ppath, cdisplay);
					}
				}
			}
										
		} catch (BuildCancelException bce) {
			//build cancelled: nothing to report
	    } catch (Exception bce) {
	    	// Unexpected failures are logged with class, line and file, and the binding is cleared
	    	// so the parent reads as unresolved.
	    	final StringBuilder message = new StringBuilder(128);
	    	message.append("DEBUG: ").append(bce.getClass().getSimpleName()).append(" when resolving class parent for '")
	    	       .append(printScope()).append(getName()).append("' at line ").append(getLine()).append(" in file ").append(getFile().getParserPath());

	    	DVTLogger.INSTANCE.logError(message.toString());	    	
			DVTLogger.INSTANCE.logError(bce);

			if (nextParent != null) {
				nextParent.fClass = null;
			}
			superVariable = null;
		} finally {
			// Pairs with markVisited, which only non-specialized classes call.
			if (notSpecialized) {
				// Runs on every exit path, including early returns.
				loopDetector.unmarkVisited(this);
			}
			
			//relink the class hierarchy when the parent changed
			if (nextParent != null && nextParent.fClass != previousParent) {
				// When the binding changed, the old parent forgets this class and the new parent's
				// generic class gains this class's generic class as a child.
				if (previousParent != null) {
					previousParent.getGenericClass().removeChild(getGenericClass());
				}

				if (nextParent.fClass != null && nextParent.fClass.getGenericClass() != RfClass.CIRCULAR_INHERITANCE) {
					boolean fullyResolved = isComplete();					
					RfClass parentParam = nextParent.fClass.getGenericClass();
					RfClass us = getGenericClass();
					
					parentParam.addChild(us);
					
					// When either side is a specialization, the exact specialized parent also
					// lists this class, but only once the class is complete.
					if (parentParam != nextParent.fClass || us != this) {	
						if (fullyResolved) {
							nextParent.fClass.addChild(this);
						}
					}
					
					// Parameter values are checked only for a class parent named directly, not via
					// type alias or parameter.
					if (!haveTypeAliasParent && nextParent.fParameter == null && (fullyResolved || this == us)) {
						ConfigInfo arg1 = new ConfigInfo(false, proj, null, true, proj.getToolCompat());				
						RfAssociatedType.checkParamValues(nextParent.fDataType, nextParent.fClass, parentParam, null, nonEncrypted, getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses), getLibPkgScope(), getFile(), new ObjectOpenHashSet<>(), proj, arg1);
					}
				}
			}
		}

    }

	/**
	 * Subclasses bound to this class; filled only by bindClassParent through addChild and emptied
	 * by removeChild, setParentTypes and deepClean.
	 */
	private transient LinkedHashSet<RfClass> children;
	/**
	 * Specializations of this generic class, keyed by specialization hash so equal specializations
	 * share one entry.
	 */
	private transient Map<RfSpecializedClass, RfSpecializedClass> specializations;

	/**
	 * Inherited members come first: the parent's list is prepended, so for A extends B the order
	 * is B's fields, then A's. Functions are not listed, only field elements and nested classes'
	 * visible members.
	 */
	@Override
	public final Collection<IRfNamedElement> getVisibleMembers(boolean fromBaseClass) {
		if(hasCircularInheritance()) {
			return Collections.emptyList();
		}

		LinkedList<IRfNamedElement> visibles = new LinkedList<IRfNamedElement>();

		ClassParent extended = fExtendedType;
		if (extended != null && extended.fClass != null) {
			Collection<IRfNamedElement> fromParent = extended.fClass.getVisibleMembers(true);
			visibles.addAll(0, fromParent);
		}


		for (IRfNamedElement mem: getMembers(true, false)) {
			// Called for base classes, protected and local members are hidden.
			if(fromBaseClass
					&& mem instanceof RfElement
					&& (((RfElement)mem).isProtected() || ((RfElement)mem).isPrivate())) {
				continue;
			}
			if(mem instanceof IRfFieldElement) {
				visibles.addLast(mem);
			}
			else if(mem instanceof RfClass){
				visibles.addAll(((RfClass)mem).getVisibleMembers(true));
			}
		}

		return visibles;
	}

	@Override
	public final IRfNamedElement getVisibleMemberInScope(String memName, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement fromScope,
			Set<IRfNamedElement> fromScopeAndFollowers, List<String> lookupPackages, boolean inHierarchy, boolean searchOuterScopes,
			boolean toLookupAllItems, boolean ignoreLocalFunctions) {
		// this and super are answered directly for ordinary classes whenever fields may be
		// returned.
		if (!fIsInterfaceClass) {
			if(types == null || types.contains(RfField.class)) {
				if("super".equals(memName)) {
					return this.getSuperImplicitVariable(memName, 1);
				} else if ("this".equals(memName)) {
					return this.getThisImplicitVariable(memName, 1);
				}
			}
		}

		IRfNamedElement found = super.getVisibleMemberInScope(memName, types, fromScope,
				fromScopeAndFollowers, lookupPackages, inHierarchy, searchOuterScopes, toLookupAllItems, ignoreLocalFunctions);

		// A function or constraint never finds itself or another member of its own kind locally,
		// so the search continues into the parents.
		if(ignoreLocalFunctions) {
			return found;
		} else if(found != null
				&& found != fromScope
				&& !(fromScope instanceof RfFunction && found instanceof RfFunction)
				&& !(fromScope instanceof RfConstraint && found instanceof RfConstraint)) {
			return found;
		}

		if(fExtendedType != null
				&& fExtendedType.fClass != null) {
			// super class
			found = fExtendedType.fClass.getVisibleMemberInScope(memName, types, fromScope,
					fromScopeAndFollowers, lookupPackages, inHierarchy, searchOuterScopes, toLookupAllItems, ignoreLocalFunctions);
			// Each searched parent is removed from the follower set afterward.
			if(fromScopeAndFollowers != null) {
				fromScopeAndFollowers.remove(fExtendedType.fClass);
			}
			if(found != null
					&& found != fromScope
					&& !(fromScope instanceof RfFunction && found instanceof RfFunction)
					&& !(fromScope instanceof RfConstraint && found instanceof RfConstraint)) {
				return found;
			}
		}
		if(fImplementedTypes != null
				&& !fImplementedTypes.isEmpty()) {
			// parent interfaces
			for (ClassParent implemented: fImplementedTypes) {
				if(implemented.fClass == null) {
					continue;
				}
				found = implemented.fClass.getVisibleMemberInScope(memName, types, fromScope,
						fromScopeAndFollowers, lookupPackages, inHierarchy, searchOuterScopes, toLookupAllItems, ignoreLocalFunctions);
				if(fromScopeAndFollowers != null) {
					fromScopeAndFollowers.remove(implemented.fClass);
				}
				if(found != null
						&& found != fromScope
						&& !(fromScope instanceof RfFunction && found instanceof RfFunction)
						&& !(fromScope instanceof RfConstraint && found instanceof RfConstraint)) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hasLocalMembers() {
		return true;
	}

	/**
	 * Hook for the element at which circular-inheritance errors are reported; a plain class
	 * reports at itself.
	 */
	protected RfNamedElement getCircularInheritanceUsage() {
		return this;
	}

	public final void checkCircularInheritence(RfProject project) {
		// Errors are reported only for non-encrypted classes.
		checkCircularChain(project, this, this, !isInsideEncrypted());
	}

	/**
	 * Checks the extends parent and, for interface classes only, each implemented interface; the
	 * first circular pair ends the search.
	 */
	private boolean checkCircularChain(RfProject project, RfClass origin, RfClass current, boolean addErrors) {
		if (project == null || current == null) {
			return false;
		}

		RfClass extClass = current.fExtendedType == null ? null : current.fExtendedType.fClass;
		RfNamedElement fromMember = origin.getCircularInheritanceUsage();
		if (checkCircularPair(project, origin, extClass, fromMember, addErrors)) {
			return true;
		} else if (current.fIsInterfaceClass
				&& current.fImplementedTypes != null
				&& !current.fImplementedTypes.isEmpty()) {
			// interface classes
			for (ClassParent implemented: current.fImplementedTypes) {
				if (checkCircularPair(project, origin, implemented.fClass, fromMember, addErrors)) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * With errors off, reaching origin again proves a cycle at once.
	 */
	private boolean checkCircularPair(RfProject project, RfClass origin, RfClass extClass, RfNamedElement fromMember, boolean addErrors) {
		if (extClass == null) {
			// no more parents
			return false;
		}

		if(!addErrors) {
			// the origin was reached again, so the inheritance is circular
			if (origin.equals(extClass)) {
				return true;
			}
		}
		// Reporting is delegated only while origin is not yet flagged and the parent reports at a
		// different element, or is a plain class.
		boolean delegate = !origin.circularInheritance && (fromMember != extClass.getCircularInheritanceUsage() || extClass.getClass() == RfClass.class);
		// getGenericClass returns the class itself for RfClass, so this is true only when extClass
		// is a sentinel or a specialization whose generic class is one.
		boolean already = extClass.getGenericClass() == CIRCULAR_INHERITANCE || extClass.getGenericClass() == CIRCULAR_ASSIGN_OR_INSTANCE;

		// Classes bound through a parameter and specializations take on the circular flag from a
		// sentinel parent.
		if(extClass.getExtendedParameter() != null
				|| this instanceof RfSpecializedClass) {
			origin.circularInheritance |= already ;
		}

		if(addErrors
				&& delegate
				&& already
				&& fromMember != null) {
			// report the semantic problem - class extends itself
			RfDefElement fromElem = fromMember.getDeclaration();
			if(fromElem != null) {
				DataType extensionData = null;
				if(fromMember instanceof RfAssociatedType) {
					extensionData = ((RfAssociatedType) fromMember).getDataType();
				}
				int line = extensionData != null ? extensionData.getLine() : fromElem.getStartLine();
				int startOffset = extensionData != null ? extensionData.getOffset() : fromElem.getStartOffset();

				String name = origin.getName();
				int endOffset = startOffset + name.length();

				Map<String, Object> extraInfo = new HashMap<String, Object>(4);
				extraInfo.put("QUICKFIX_ELEMENT_NAME", name);
				extraInfo.put("QUICKFIX_KIND", 23);
				project.addSemanticError(1, "CIRCULAR_INHERITANCE: Class ''{0}'' extends itself",
						fromMember.getLibPkgScope(), startOffset, endOffset, extraInfo, line, fromElem.getParserPath(), name);
				return true;
			}
		}

		// check next class
		if (!origin.equals(extClass) && !already
				&& !checkCircularChain(project, origin, extClass, addErrors)) {
			return false;
		}
		// Reached when extClass is origin, a sentinel, or the recursive walk found a cycle.
		return true;
	}

	/**
	 * Returns true when a full lookup is forced, when there is no filter, or when the filter holds
	 * either name.
	 */
	private boolean matchesNameFilter(HashSet<String> lookupNames, String name, String specializedName,
			boolean toLookupAllItems) {
		if (toLookupAllItems) {
			return true;
		}
		if (lookupNames == null) {
			return true;
		}
		if (lookupNames.contains(name)) {
			return true;
		}
		if (lookupNames.contains(specializedName)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks each parameter assignment that is itself a parameterized type, resolving its optional
	 * package prefix and name; a missing one is reported and fails the parent.
	 */
	private boolean validateParentTypes(List<DataType> parentTypes, boolean reportErrors, RfProject manipulator, boolean isClassExtend) {
		if(parentTypes == null
				|| parentTypes.isEmpty()) {
			return true;
		}

		IRfNamedElement where = this;
		for (DataType extendType: parentTypes) {
			// An assignment without parameter assignments of its own ends validation with success.
			if(extendType.fOrderedParamAssignments == null
					|| extendType.fOrderedParamAssignments.isEmpty()) {
				return true;
			}

			String extendRef = extendType.fType;
			RfDefElement def = getDeclaration();
			ParserPath path = def == null ? null : def.getParserPath();

			int startLine = extendType.getLine();
			int startOffset = extendType.getOffset();

			DataType packageDataType = extendType.fPackageScope;
			// A missing package prefix clears superVariable, so super cannot be resolved through
			// this parent.
			if(packageDataType != null) {
				// check if the package scope exists in this library or in dependencies libraries
				HashSet<IRfNamedElement> fromScopeAndFollowers = new HashSet<IRfNamedElement>();
				fromScopeAndFollowers.add(this);
				where = getPackageOrClassScope(packageDataType.getType());

				if(where == null) {
					// not found
					if(reportErrors) {
						Map<String, Object> extraInfo = new HashMap<String, Object>(4);
						extraInfo.put("QUICKFIX_ELEMENT_NAME", extendRef);
						extraInfo.put("QUICKFIX_KIND", isClassExtend ? 20 : 21);

						int endOffset = startOffset + extendRef.length();
						if(isClassExtend) {
							manipulator.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''",
									getLibPkgScope(), startOffset, endOffset, extraInfo, startLine, path, extendRef);
						} else {
							manipulator.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''",
									getLibPkgScope(), startOffset, endOffset, extraInfo, startLine, path, extendRef);
						}
					}
					superVariable = null;
					return false;
				}
			}

			IRfNamedElement value = null;
			int separationDot = -1;
			// Names of enum, struct or union types are not split at a dot.
			if(!extendRef.startsWith("enum/")
					&& !extendRef.startsWith("struct/")
					&& !extendRef.startsWith("union/")) {
				// quickly look for a dot
				separationDot = extendRef.indexOf('.');
			}

			// A dotted name such as bus.mp is looked up as interface bus, then modport mp in it.
			if(where instanceof RfNamedElement
					&& separationDot != -1
					&& separationDot + 1 < extendRef.length()) {
				String interfaceExtendRef = extendRef.substring(0, separationDot);
				value = ((RfNamedElement)where).getInterfaceWithPrefix(interfaceExtendRef, 1, 3);
				if(value != null) {
					extendRef = extendRef.substring(separationDot+1);
					value = ((RfInterface)value).getModportWithPrefix(extendRef, 1, 1);
				}
			} else if(where instanceof RfNamedElement
					&& extendType.isVirtualInterface()) {
				value = ((RfNamedElement)where).getInterfaceWithPrefix(extendRef, 1, 3);
			} else {
				// simply try to find it
				value = where.getMember(extendRef, DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS, null, packageDataType == null, true, false, true, false);
				// A type parameter found by the first lookup is kept; otherwise a second lookup
				// includes type aliases.
				boolean checkTypeParameters = value instanceof RfField && ((RfField)value).isTypeParameter();
				if(value != null && checkTypeParameters) {
					// a type parameter was found
				} else{
					value = where.getMember(extendRef, DVTRfUtils.MEMBERS_TYPES, null, packageDataType == null, true, true, true, false);
				}
			}

			if(value == null) {
				// not found
				if(reportErrors) {

					// report the semantic problem - class extends a non existing class
					String name = extendType.getTypeName("logic", null);
					int endOffset = startOffset + name.length();

					Map<String, Object> extraInfo = new HashMap<String, Object>(4);
					extraInfo.put("QUICKFIX_ELEMENT_NAME", packageDataType);
					extraInfo.put("QUICKFIX_KIND", 10);
					manipulator.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(),
							startOffset, endOffset, extraInfo, startLine, path, name);
				}
				return false;
			}

			// Nested assignments are validated recursively, but their result does not change this
			// method's result.
			validateParentTypes(extendType.fOrderedParamAssignments, reportErrors, manipulator, isClassExtend);
		}

		return true;
	}

	/**
	 * Ignores null and self, so a class can never list itself as child.
	 */
	private final void addChild(RfClass child){
		if(child == null
				|| child == this) {
			return;
		}
		if(children == null){
			children = new LinkedHashSet<RfClass>();
		}
		children.add(child);
	}

	protected final void removeChild(RfClass child){
		if(children == null){
			return;
		}
		children.remove(child);
	}

	public final boolean hasChildren(){
		return children != null && !children.isEmpty();
	}
	
	public Set<RfClass> getChildren() {
	    return children;
	}

	/**
	 * Returns the existing equal specialization, or null when this one was added or the class is
	 * predefined.
	 */
	protected RfSpecializedClass addSpecialization(RfSpecializedClass specialization) {
		if(isPredefined()) {
			return null;
		}
		RfSpecializedClass newSpecialization = null;
		synchronized (this) {
			if(specializations == null){
				specializations = new BaseLinkedHSet<RfSpecializedClass>(16){
					private static final long serialVersionUID = 1L;

					@Override
					public int hash(Object o) {
						if(o == null){
							return 0;
						}
						int h = ((RfSpecializedClass)o).hashCodeSpecialized();
						return h ^ (h >>> 16);
					}};

			}
			newSpecialization = specializations.putIfAbsent(specialization, specialization);
		}
		return newSpecialization;
	}

	@Override
	public final void removeDef(IncrementalDeltaContainer incDeltaContainer, RfDefElement oldDefinition) {
		// Caches depending on the removed definition are reset, so constants and circularity are
		// recomputed.
		cachedIndex = -1;
		circularInheritance = false;
		cachedFields = null;
		super.removeDef(incDeltaContainer, oldDefinition);
	}

	/**
	 * Calling this method cleans up the deleted specializations
	 */
	@Deprecated
	protected final void cleanupSpecializations() {
		// Drops specializations with no remaining declaration, keeping the default specialization.
		if(specializations == null){
			return;
		}
		RfClass generic = null;
		Iterator<RfSpecializedClass> iterator = specializations.keySet().iterator();
		while (iterator.hasNext()) {
			generic = iterator.next();
			RfDefElement lastDecl = ((RfSpecializedClass) generic).getLastExistingSpecializedOccurrenceDeclaration();
			if(lastDecl == null
					&& generic != getDefaultSpecialization(null)){
				iterator.remove();
			}
		}
	}

	protected final void removeSpecialization(RfSpecializedClass specialization){
		// Only the generic class owning the specialization removes it.
		if(specializations == null
				|| specialization.getGenericClass() != this){
			return;
		}
		synchronized (this) {
			specializations.remove(specialization);
		}
	}

	public final Set<RfSpecializedClass> getSpecializations() {
		if(specializations == null) {
			return null;
		}
		// Stale entries are dropped before the key set is returned, and null means no
		// specialization was ever added.
		cleanupSpecializations();
		return specializations.keySet();
	}

	@Override
	public final List<RfField> getVarsWithPrefix(int options, String name, int pathDepth) {
		// Classes expose no variables or arguments through these prefix lookups.
		return null;
	}

	@Override
	public final RfField getVarWithPrefix(int options, String name, int pathDepth) {
		return null;
	}

	@Override
	public final List<RfField> getArgumentsWithPrefix(String name, int pathDepth){
		return null;
	}

	@Override
	public final RfField getArgumentWithPrefix(String name, int pathDepth) {
		return null;
	}

	@Override
	protected final <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> processed,
			Map<String, Z> allMembers, Class<T> lookupItemType, int type, IElementValidator filter, boolean checkOnly,
			int namespaces, String prefix, int remainingChars, int pathDepth, IRfNamedElement.AccessModifier visibility, boolean onlyUpdatable) {
		super.internalGetMembersWithPrefix(processed, allMembers, lookupItemType, type, filter, checkOnly, namespaces, prefix,
				remainingChars, pathDepth, visibility, onlyUpdatable);
		// Bit 1 of namespaces acts like checkOnly: once anything is found, the search stops; bit
		// 0x20 stops it at 100 collected results.
		boolean checkOnly2 = (namespaces & 1) != 0;
		boolean checkOnly3 = (namespaces & 0x20) != 0;
		int count = allMembers.size();
		if((checkOnly2 || checkOnly)
				&& count > 0) {
			return;
		} else if(checkOnly3
				&& count >= 100) {
			return;
		}
		// Only type-alias lookups with a path depth of at least 2 reach into the parent and
		// interfaces, with public visibility kept and any other widened to protected.
		if(lookupItemType == RfTypeAlias.class
				&& pathDepth >= 2) {
			RfClass parent = getParent();
			if(parent != null
					&& processed != null
					&& !processed.contains(parent)) {
				processed.add(parent);
				parent.internalGetMembersWithPrefix(processed, allMembers, lookupItemType, type, filter, checkOnly, namespaces, prefix,
						remainingChars, pathDepth, visibility == IRfNamedElement.AccessModifier.SHOW_PUBLIC ? IRfNamedElement.AccessModifier.SHOW_PUBLIC : IRfNamedElement.AccessModifier.SHOW_PROTECTED, onlyUpdatable);
			}

			Collection<RfClass> parents = getParentInterfaces();
			if(parents != null
					&& processed != null) {
				for (RfClass iface: parents) {
					processed.add(iface);
					iface.internalGetMembersWithPrefix(processed, allMembers, lookupItemType, type, filter, checkOnly, namespaces, prefix,
							remainingChars, pathDepth, visibility == IRfNamedElement.AccessModifier.SHOW_PUBLIC ? IRfNamedElement.AccessModifier.SHOW_PUBLIC : IRfNamedElement.AccessModifier.SHOW_PROTECTED, onlyUpdatable);
				}
			}
		}
	}

	@Override
	public final List<RfFunction> getConstructorsWithPrefix(String prefix, int options, int pathDepth, IRfNamedElement.AccessModifier visibility) {
		// Interface classes have no constructors, so an empty list is returned.
		if(fIsInterfaceClass) {
			return new NullProtectedList<RfFunction>();
		}
		Map<String, RfFunction> allMembers = new LinkedHashMap<String, RfFunction>();
		internalGetMembersWithPrefix(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), allMembers, RfFunction.class, 3, RfProject.fConstructorValidator, false, options, prefix, -1, pathDepth, visibility, false);

		// When no declared constructor matches and new matches the prefix, the implicit
		// constructor stands in.
		if(allMembers.isEmpty()) {
			if(DVTStringUtil.matchesWithFlags("new", prefix, options)) {
				allMembers.put("new", getImplicitConstructor());
			}
		}
		return new NullProtectedList<RfFunction>(allMembers.values());
	}

	@Override
	public final RfFunction getConstructorWithPrefix(String prefix, int options, int pathDepth, IRfNamedElement.AccessModifier visibility) {
		if(fIsInterfaceClass) {
			return null;
		}
		Map<String, RfFunction> allMembers = new HashMap<String, RfFunction>(1);
		internalGetMembersWithPrefix(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), allMembers, RfFunction.class, 3, RfProject.fConstructorValidator, true, options, prefix, -1, pathDepth, visibility, false);
		if(allMembers.isEmpty()) {
			if(DVTStringUtil.matchesWithFlags("new", prefix, options)) {
				allMembers.put("new", getImplicitConstructor());
			}
		}
		// checkOnly is true here, so the search stops at the first match.
		return allMembers.isEmpty() ? null : allMembers.values().iterator().next();
	}

	/**
	 * The implicit constructor returns this class's type, has no arguments, and is cached.
	 */
	private RfFunction getImplicitConstructor() {
		if(implicitConstructor == null) {
			implicitConstructor = new RfPredefinedFunction("new", new DataType(getName()), null, 2, "Implicit constructor");
			implicitConstructor.setEnclosingScope(this);
		}
		return implicitConstructor;
	}

	public final boolean isSubClass(RfClass parent) {
		return isSubClass(parent, false, true);
	}

	/**
	 * checkSpecialization chooses identity over equals; checkParameterized treats an ancestor
	 * extending a type parameter or an unresolved parent as a match. Interfaces are searched only
	 * when the target is an interface class.
	 */
	public final boolean isSubClass(RfClass parent, boolean checkParameterized, boolean checkSpecialization) {
		if(parent == null) {
			return false;
		}
		parent = parent.getGenericClass();
		if(parent == null) {
			return false;
		}

		boolean isInterface = parent.isInterfaceClass();
		RfClass current = this;
		do {
			RfClass generic = current.getGenericClass();
			if(checkSpecialization ? generic == parent : generic.equals(parent)){
				return true;
			}else if(checkParameterized
					&& (generic.getExtendedParameter() != null
							|| (generic.getParent() == null
							&& generic.hasExtend()))) {
				// check if we have actual parameterized parameters
				return true;
			}
			if(isInterface) {
				if(generic.inheritsViaInterface(parent, checkParameterized, checkSpecialization)) {
					return true;
				}
			}
			current = generic.getParent();
		} while (current != null);
		return false;
	}

	/**
	 * Recursion follows parent interfaces; with checkParameterized, an interface list that failed
	 * to resolve also counts as a match.
	 */
	private boolean inheritsViaInterface(RfClass parent, boolean checkParameterized, boolean checkSpecialization) {
		if(parent == null) {
			return false;
		}
		Collection<RfClass> parents = getParentInterfaces();
		if(parents != null && !parents.isEmpty()) {
			for (RfClass current: parents) {
				current = current.getGenericClass();
				if(checkSpecialization ? parent == current : parent.equals(current)){
					return true;
				}else if(checkParameterized
						&& (current.getExtendedParameter() != null
								|| (current.getParent() == null
								&& current.hasExtend()))) {
					// check if we have actual parameterized parameters
					return true;
				}
				if(current.inheritsViaInterface(parent, checkParameterized, checkSpecialization)) {
					return true;
				}
			}
		} else if(checkParameterized
				&& hasImplements()) {
			// check if we have actual parameterized parameters
			return true;
		}
		return false;
	}

	@Override
	public final boolean isChildOf(String parentName, boolean checkWholeName) {
		return isSubClass(parentName, checkWholeName);
	}

	/**
	 * Without checkWholeName a name prefix matches, so base matches base_driver; this class itself
	 * is checked first.
	 */
	public final boolean isSubClass(String parentName, boolean checkWholeName) {
		if(parentName == null) {
			return false;
		}
		RfClass current = this;
		do {
			if(checkWholeName) {
				if(parentName.equals(current.getName())) {
					return true;
				}
			}else if(current.getName() != null
					&& current.getName().startsWith(parentName)){
				return true;
			}
			current = current.getParent();
		} while (current != null);
		return false;
	}

	public boolean hasExtend() {
		return fExtendedType != null;
	}

	public final DataType getExtendedType() {
		return fExtendedType == null ? null : fExtendedType.fDataType;
	}

	public final RfField getExtendedParameter() {
		return fExtendedType == null ? null : fExtendedType.fParameter;
	}

	public final List<IHidObject> getExtendedArguments() {
		return fExtendedType == null ? null : fExtendedType.fArguments;
	}

	public final RfHidAccessArgs getExtendedConstructorCall() {
		return fExtendedType == null ? null : fExtendedType.fConstructorCall;
	}

	public final boolean hasCompleteParent() {
		return fExtendedType != null && fExtendedType.isComplete();
	}

	public final List<DataType> getImplementedTypes() {
		if(fImplementedTypes == null
				|| fImplementedTypes.isEmpty()) {
			return null;
		}
		List<DataType> implementedTypes = new ArrayList<DataType>(fImplementedTypes.size());
		for (ClassParent parent: fImplementedTypes) {
			if(parent.fDataType != null) {
				implementedTypes.add(parent.fDataType);
			}
		}
		return implementedTypes.isEmpty() ? null : implementedTypes;
	}

	public final boolean hasCompleteImplements() {
		if(fImplementedTypes != null
				&& !fImplementedTypes.isEmpty()) {
			for (ClassParent parent: fImplementedTypes) {
				if(!parent.isComplete()) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	private transient RfClass defaultSpecialization;
	
	/**
	 * Handles the four cases of old and new extends type: removal unlinks the old parent and
	 * notifies the callback; a changed type clears the binding and notifies. An unchanged type
	 * keeps the binding but takes the new arguments. Interfaces are always rebuilt unresolved.
	 */
	public final void setParentTypes(DataType parentType, List<DataType> interfacesType, List<IHidObject> instantiationParams, IncrementalDeltaContainer callback) {
		if (fExtendedType == null && parentType == null) {
			fExtendedType = null;
			superVariable = null;
		} else if (fExtendedType != null && parentType == null) {
			if (fExtendedType.fClass != null) {
				fExtendedType.fClass.removeChild(this);
			}
			fExtendedType = null;
			superVariable = null;
			if (callback != null) {
				callback.addChangedParentClass(this);
			}
		}  else if (fExtendedType == null && parentType != null) {
			fExtendedType = new ClassParent(parentType, instantiationParams);
			if (callback != null) {
				callback.addChangedParentClass(this);
			}
		} else if (fExtendedType != null && parentType != null) {
			DataType dataTypeOld = fExtendedType.fDataType;
			fExtendedType.fDataType = parentType;
			fExtendedType.fArguments = instantiationParams;
			if (dataTypeOld == null || !dataTypeOld.equalsDataTypeClassParent(parentType)) {
				if (fExtendedType.fClass != null) {
					fExtendedType.fClass.removeChild(this);
				}
				fExtendedType.fClass = null;
				fExtendedType.fParameter = null;
				fExtendedType.fConstructorCall = null;
				
				if (callback != null) {
					callback.addChangedParentClass(this);
				}
			}
		}
		// Every implemented type gets a fresh ClassParent, so interface bindings are dropped and
		// rebuilt on every call.
		if (interfacesType != null && !interfacesType.isEmpty()) {
			fImplementedTypes = new ArrayList<ClassParent>();
			for (DataType iType: interfacesType) { 
				fImplementedTypes.add(new ClassParent(iType, null));
			}
		} else {
			fImplementedTypes = null;
		}
	}

	public final boolean isInterfaceClass() {
		return fIsInterfaceClass;
	}
	
	protected final DataType getTranslatedExtendedType() {
		return getExtendedType();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	/**
	 * A transient int reads back as 0, which would look like a computed count; -1 marks it as not
	 * computed.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cachedIndex = -1;
	}
	
	@Override
	public final int getMemberSelect() {
		return 2;
	}
	
	@Override
	public final String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_CLASS: Duplicate class ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}
	
	@Override
	public final int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}
	
	@Override
	public final Image getImage() {
		if (fIsInterfaceClass) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		}
	}

	//=============================================== Specialized classes
	
	public void cleanSpecializations() {
		// Empties and drops the specialization table, so the next addSpecialization starts a new
		// one.
		if (specializations != null) {
			specializations.clear();
		}
		specializations = null;
	}
	
	@Override
	public final void deepClean() {
		// Drops parents, children and implicit variables, and the specialization table, after the
		// inherited cleanup.
		super.deepClean();
		cleanSpecializations();
		fExtendedType = null;
		fImplementedTypes = null;
		if (children != null) {
			children.clear();
		}
		children = null;
		thisVariable = null;
		superVariable = null;
	}

	@Override
	public final IRfNamedElement semanticGetLocalMember(String name, IHid parentHid, ParserPath parserPath, IRfNamedElement context, Set<IRfNamedElement> checkedScopes, List<String> searchTypes, boolean goUp, boolean fullImport, boolean filterOuter) {
		// A scope already checked is skipped, which stops cyclic lookups.
		if (checkedScopes != null) {
			if (checkedScopes.contains(this)) {
				return null;
			}
		}
		
		// Ordinary classes answer new with the declared constructor or the implicit one, and this
		// and super with the cached variables; filterOuter disables all three.
		if (!fIsInterfaceClass) {
			//a class has implicit members: new, this, super
			if (!filterOuter && name.equals("new")) {
				RfFunction newConstructor = getLocalMember(RfFunction.class, name, false);
				if (newConstructor != null) {
					return newConstructor;
				} else {
					return getImplicitConstructor();
				}
			} else if (!filterOuter && name.equals("this")) {
				if (thisVariable == null) {
					thisVariable = new RfThisImplicitVariable(this);
				}
				return thisVariable;
			} else if (fExtendedType != null && fExtendedType.fDataType != null && !filterOuter && name.equals("super")) {
				if (superVariable == null) {
					superVariable = new RfSuperImplicitVariable(this);
				}
				return superVariable;
			}
		}
		return super.semanticGetLocalMember(name, parentHid, parserPath, context, checkedScopes, searchTypes, goUp, fullImport, filterOuter);
	}
	
	//=================================================================================================
	//====================================================================== class hierarchy helper methods
	//=================================================================================================
	
	public final boolean isChildOfClass(RfNamedElement targetClass) {
		// Only strict ancestors on the extends chain count; a specialization target is compared
		// through its generic class.
		if (targetClass instanceof RfSpecializedClass) {
			targetClass = ((RfSpecializedClass)targetClass).getGenericClass();
		}
		
		RfClass parent = getParent();
		while (parent != null) {
			if (targetClass == parent.getGenericClass()) {
				return true;
			}
			parent = parent.getParent();
		}
		
		return false;
	}
	
	public final boolean isChildOfClassOrInterface(RfNamedElement targetClass) {
		if (targetClass instanceof RfSpecializedClass) {
			targetClass = ((RfSpecializedClass)targetClass).getGenericClass();
		}
		
		// Breadth-first over parents and interfaces, starting with this class, so a target equal
		// to this class's generic class matches.
		RfClass next, obj = this;
		Queue<RfClass> queue = new LinkedList<RfClass>();
		queue.add(obj);
		for (next = null; (next = queue.poll()) != null;) {
			if (targetClass == next.getGenericClass()) {
				return true;
			}
			if (next.getParent() != null) {
				queue.add(next.getParent());
			}
			List<RfClass> parents = next.getParentInterfaces();
			if (parents != null) {
				queue.addAll(parents);
			}
		}

		return false;
	}
	
	public final boolean isAncestorOfClassScope(IRfScopeElement scope) {
		// Walks outward through enclosing classes, matching one that is this class or derives from
		// it.
		while (scope instanceof RfClass) {
			if (scope == this || ((RfClass)scope).isChildOfClassOrInterface(this)) {
				return true;
			}
			scope = scope.getEnclosingScope();
		}
		return false;
	}
	
	@Override
	public final boolean isBitStream() {
		// A fresh visited set guards against cycles in the bit-stream test.
		return isBitStream(new HashSet<>());
	}
	
	@Override
	public final boolean isPackedBitStream() {
		return false;
	}
	
	public final boolean hasParent(RfClass parent) {
		// Follows resolved extends parents only and compares generic classes with equals.
		RfClass extendsClass = fExtendedType == null? null : fExtendedType.fClass;
		while (extendsClass != null) {
			if (extendsClass.getGenericClass().equals(parent)) {
				return true;
			}
			extendsClass = extendsClass.fExtendedType == null? null : extendsClass.fExtendedType.fClass;
		}
		return false;
	}
	
	@Override
	public RfClass getGenericClass() {
		// A plain class is its own generic class; specializations return their generic class.
		return this;
	}
	
	protected void setGenericClass(RfClass genericClass) {
	}
	
	@Override
	public boolean equals(Object obj) {
		// Requires the same runtime class, so a class never equals a specialization with the same
		// name.
		if (super.equals(obj) && getClass() == obj.getClass()) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// nested classes with the same name are told apart by their enclosing scope

		RfNamedElement scope = getEnclosingScope();

		if (scope == null)
			return super.hashCode();

		// an enclosing specialized class hashes like its generic class

		if (scope instanceof RfSpecializedClass) {
			scope = ((RfSpecializedClass) scope).getGenericClass();
		}

		// Nested classes under P and Q with the same name get different hashes through their
		// scopes.
		return 31 * super.hashCode() + scope.hashCode();
	}
	
	public final RfForwardTypedef getTypedefDeclaration() {
		// Returns a forward typedef with the same name that precedes this class in its scope, or
		// null.
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope == null) {
			return null;
		}
		
		RfForwardTypedef fwd = enclosingScope.getFirstLocalMember(RfForwardTypedef.class, getName());
		if (fwd == null) {
			return null;
		}
		
		// An earlier declaration index wins; with equal indexes the earlier start offset decides.
		if (fwd.getDeclarationIndex() < getDeclarationIndex()) {
			return fwd;
		}
		
		if (fwd.getDeclarationIndex() == getDeclarationIndex()) {
			RfDefElement declaration = getDeclaration();
			if (declaration == null) {
				return null;
			}
			
			RfDefElement declFwd = fwd.getDeclaration();
			if (declFwd == null) {
				return null;
			}
			
			if (declFwd.getStartOffset() < declaration.getStartOffset()) {
				return fwd;
			}
		}
		
		return null;
	}
	
	//=================================================================================================
	//====================================================================== xVisitor
	//=================================================================================================
	
	@Override
	public final boolean visitHidObject(IRfSingleLangProject lang, IHidVisitor<?> visitor) {
		// Wrapper visitors also walk the synthesized super constructor call, using this class's
		// parser path.
		if (visitor instanceof HHViewUtils.MakeWrapperVisitor) {
			RfDefElement declaration = getDeclaration();
			visitor.setParserPath(declaration == null ? null : declaration.getParserPath());
			RfHidAccessArgs extendedConstructorCall = getExtendedConstructorCall();
			if (extendedConstructorCall != null && extendedConstructorCall.getParentHid() != null) {
				extendedConstructorCall.getParentHid().visitHidObject(lang, visitor);
			}
		}
		return super.visitHidObject(lang, visitor);
	}
	
	//=============================================================================================
	//====================================================================== EXTENSION
	//=============================================================================================
	
	@Override
	public final boolean xIsNullableXValueHolder() {
		return true;
	}
	
	@Override
	public final boolean xIsClass(boolean checkForValue) {
		return true;
	}
	
	@Override
	public final boolean xShouldBeSpecializedClass(boolean isContainer) {
		return shouldBeSpecialized();
	}
	
	@Override
	public final boolean xCanCastTo(IRfNamedElement toHolder) {
		// A type alias target is resolved first; casting within the same generic class requires
		// equality, otherwise the target must be an ancestor class or interface.
		toHolder = XValueHolderFactory.resolveTypeAlias(toHolder);
		if (!(toHolder instanceof RfClass)) {
			return false;
		}
		final boolean specializationsMatch = getGenericClass() == ((RfClass)toHolder).getGenericClass();
		if (!specializationsMatch) {
			return isChildOfClassOrInterface((RfClass)toHolder);
		}
		return equals(toHolder);
	}
	
	@Override
	public final RfFunction xGetConstructor() {
		// The declared new is preferred; otherwise the implicit constructor stands in.
		RfFunction classCtor = getLocalMember(RfFunction.class, "new", true); 
		if (classCtor != null) {
			return classCtor;
		}
		return getImplicitConstructor();
	}
	
	@Override
	public IRfClassElement xGetParent() {
		return getParent();
	}

	@Override
	public final DataType xGetParentDataType() {
		return fExtendedType == null? null : fExtendedType.fDataType;
	}
	
	@Override
	public final void xCollectMemberNames(Set<String> names, boolean collectSystemMembers) {
		// Names come from the generic class and its ancestors; built-in names are added only at
		// the first level, since parents are called with false.
		DVTLinkedHashMap<String, RfNamedElement> members = getGenericClass().getLocalMembers(true);
		if (members != null && !members.isEmpty()) {
			for (RfNamedElement member: members.values()) {
				if (member.isAnonymous()) {
					continue;
				}
				names.add(DVTStringUtil.intern(member.getName()));
			}
		}
		
		RfClass clazz = getParent();
		if (clazz != null) {
			clazz.xCollectMemberNames(names, false);
		}

		//built-in methods of every class
		if (collectSystemMembers) {
			names.add(DVTStringUtil.intern("randomize"));
			names.add(DVTStringUtil.intern("pre_randomize"));
			names.add(DVTStringUtil.intern("post_randomize"));
			names.add(DVTStringUtil.intern("srandom"));
			names.add(DVTStringUtil.intern("get_randstate"));
			names.add(DVTStringUtil.intern("set_randstate"));
			names.add(DVTStringUtil.intern("constraint_mode"));
			names.add(DVTStringUtil.intern("rand_mode"));
		}
	}
	
	@Override
	public final HidAccess xGetImplicitSuperNewCall(HidOccurrence occurrence, IHidEvaluationGuardian integrator) {
		final RfClass parentClass = getParent();
		if (parentClass == null) {
			return null;
		}
		
		final RfFunction parentConstructor = parentClass.xGetConstructor();
		final List<? extends IRfFieldElement> parentArgs = parentConstructor.getArguments();
		List<IHidObject> extendedArgs = null;
		// Without extends arguments, one parent argument lacking a default is enough to log the
		// error; with them, the error is logged when the parent constructor has more arguments
		// than given, e.g. two against one.
		if ((extendedArgs = getExtendedArguments()) == null) {
			for (IRfFieldElement parentArg : parentArgs) {
				if (parentArg.getInitialValue(false) == null) {
					integrator.logError("Implicit call of super.new() with non-default arguments (explicit call required)");
					break;
				}
			}
		} else {
			int argLimit = extendedArgs.size();
			if (parentArgs.size() > argLimit) {
				integrator.logError("Implicit call of super.new() with non-default arguments (explicit call required)");
			}
		}
		
		// A missing super variable is created for this call only and not cached.
		final RfSuperImplicitVariable superVar = superVariable == null ? new RfSuperImplicitVariable(this) : superVariable;
		
		RfHid superHid = STransformer.makeStandInHid("super", superVar, occurrence, 0L);
		final RfHid superNewHid = STransformer.makeStandInHid("new", parentConstructor, occurrence, 0L);
		STransformer.makeStandInAccess(superHid, superNewHid, 0);
		
		return STransformer.makeStandInAccessArgs(superNewHid, extendedArgs);
	}
	
	@Override
	public boolean xRuntimeElabMissingConstructor(XValueHolderFactory factory) {
		// Applies only to classes with encrypted code, no declared constructor, and a parent.
		if (!factory.hasEncryptedCode(this)) {
			return false;
		}
		
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return false;
		}
		
		RfFunction localConstructor = xGetConstructor();
		if (!localConstructor.isPredefined()) {
			return false;
		}

		//find implicit/first explicit constructor spec (non null)
		RfFunction parentConstructor = null;
		// Skips up past encrypted ancestors with implicit constructors until a declared
		// constructor or the chain's end; the answer is true when that constructor has arguments.
		do {
			parentConstructor = parentClass.xGetConstructor();
		} while (parentConstructor.isPredefined() && factory.hasEncryptedCode(parentClass) && (parentClass = parentClass.getParent()) != null);
		if (parentConstructor.isPredefined()) {
			return false;
		}
		
		List<? extends IRfFieldElement> arguments = parentConstructor.getArguments();
		if (arguments != null && !arguments.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	public List<? extends IRfFieldElement> xGetRuntimeElabDummyConstructorArgs() {
		// A declared local constructor keeps its own arguments; otherwise the first declared
		// constructor found up the chain, skipping encrypted implicit ones, supplies copies added
		// to the local constructor.
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return Collections.emptyList();
		}
		
		RfFunction localConstructor = xGetConstructor();
		if (!localConstructor.isPredefined()) {
			return localConstructor.getArguments();
		}
		
		RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return Collections.emptyList();
		}

		//find implicit/first explicit constructor spec (non null)
		RfFunction parentConstructor;
		do {
			parentConstructor = parentClass.xGetConstructor();
			if (parentConstructor == null) {
				return Collections.emptyList();
			}
		} while (parentConstructor.isPredefined() && rfProject.xHasEncryptedCode(parentClass) && (parentClass = parentClass.getParent()) != null);
		
		List<? extends IRfFieldElement> arguments = parentConstructor.getArguments();
		List<IRfFieldElement> fields = new ArrayList<>(arguments.size());
		for (IRfFieldElement arg: arguments) {
			// Each copy gets a declaration with unknown positions in the original argument's file;
			// the second enclosing-scope call leaves this class as its scope.
			RfField newArgument = new RfField((RfField) arg);
			newArgument.setEnclosingScope(localConstructor); 
			final IRfDefElement argDef = arg.getDeclaration();
			newArgument.addDeclaration(new RfFieldDef((RfFileDef) argDef.getDefFile(), newArgument.getName(), LineInfo.UNKNOWN, LineInfo.UNKNOWN, null, null, argDef.isInsideEncrypted()));
			newArgument.setEnclosingScope(this);
			fields.add(newArgument);
			localConstructor.addMember(newArgument);
		}
		
		return fields;
	}
	
	@Override
	public ListContainer<IHidObject> xGetRuntimeElabDummyConstructor(XValueHolderFactory factory, HidOccurrence occ) {
		// Builds declarations for the dummy arguments, then a super.new call that passes each one
		// to the parent argument of the same name.
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return ListContainer.emptyContainer();
		}
		
		ArrayListContainer<IHidObject> container = new ArrayListContainer<>(8);
		
		//insert dummy arg declarations
		final List<? extends IRfFieldElement> dummyArguments = xGetRuntimeElabDummyConstructorArgs(); 
		RfFunction parentConstructor = parentClass.xGetConstructor();
		List<? extends IRfFieldElement> parentConstructorArguments = parentClass.xGetRuntimeElabDummyConstructorArgs();
		List<IHidObject> arguments = new ArrayList<>();
		// For local argument a and parent argument a, the association operator pairs parent a with
		// local a; names without a match are not passed.
		for (int j = 0; j < dummyArguments.size(); j++) {
			IRfFieldElement localArgument = dummyArguments.get(j);
			IHidObject lhid = HidEvalCenter.INSTANCE.createDeclaration(localArgument);
			container.add(lhid);
			
			for (int i = 0; i < parentConstructorArguments.size(); i++) {
				IRfFieldElement parentArg = parentConstructorArguments.get(i);
				if (!localArgument.getName().equals(parentArg.getName())) {
					continue;
				}
				final RfHid leftArg = RfHid.create(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING, null, parentArg, occ, null);
				final RfHid rightArg = RfHid.create(localArgument.getName(), null, localArgument, occ, null);
				final HidOperatorOccurrence occurrence = new HidOperatorOccurrence(occ.getOffset(), occ.getVirtualOffset(), occ.getLine(), HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, null);
				final RfHidOperator arg = RfHidOperator.create(IHidOperatorConstants.OperatorType.ASSOCIATION.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ".", occurrence, getMacroZone());
				arg.setLHValue(leftArg);
				arg.setRHValues(rightArg);
				arguments.add(arg);
				break;
			}
		}
		
		// The call is typed by the parent class and reached through super, then wrapped in a
		// method-call placeholder added last.
		RfHidAccessArgs te = new RfHidAccessArgs(Integer.MIN_VALUE, null, arguments, null, null);
		te.setAssociatedType(parentClass);
		RfHid access = RfHid.create("new", null, parentConstructor, occ, null);
		access.addAccess(te);

		RfHidAccess fieldAccess = new RfHidAccess(0, (List) null, (IDataType) null);
		fieldAccess.setAssociatedType(parentClass);
		access.addParentAccess(fieldAccess);
		
		RfSuperImplicitVariable superVar = (superVariable != null) ? superVariable : (superVariable = new RfSuperImplicitVariable(this));
		
		RfHid superHid = RfHid.create("super", null, superVar, occ, null);
		fieldAccess.setParentHid(superHid);

		IHidObject methodCallHid = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(te, occ.getOffset(), occ.getVirtualOffset(), occ.getLine());
		container.add(methodCallHid);
		
		return container;
	}
	
	//=============================================================================================
	//====================================================================== INTEGRATOR
	//=============================================================================================
	
	@Override
	public final IRfMethodElement xGetLocalMethod(String name) {
		// The randomize hooks are returned only when declared, not as built-ins.
		final IRfMethodElement obj = super.xGetLocalMethod(name);
		//pre_randomize and post_randomize are returned only when they are declared
		if ("pre_randomize".equals(name) || "post_randomize".equals(name)) {
			if (obj != null && obj.getDeclaration() != null) {
				return obj;
			}
			return null;
		}
		return obj;
	}
	
	@Override
	public final IRfMethodElement xGetClassMethod(String methodName) {
		// Searches this class and its hierarchy for a function of that name.
		return (IRfMethodElement) getVisibleMemberInScope(methodName, Set.of(RfFunction.class), null, new HashSet<>(), null, true, true, false, false);
		
	}
	
	//============================================================================================= DOT
	
	@Override
	public final IRfNamedElement xGetComputedElement(IHidEvaluator scope, boolean isContainer) {
		// Without specialization the class itself is used; without an evaluator, containers get
		// this class and others the default specialization.
		if (!shouldBeSpecialized()) {
			return this;
		}
		if (scope == null) {
			return isContainer ? this : getDefaultSpecialization(null);
		}
		RfTypesResolver resolver = RfTypesResolver.fromEvaluator(scope, null, null, 0, false);
		RfNamedElement specialized = resolver.resolveNamedElement(this);
		// Containers map back to the generic class; an unchanged resolution falls back to the
		// default specialization for the resolver's path.
		return isContainer ? (((RfClass)specialized).getGenericClass()) : (specialized == this ? getDefaultSpecialization(resolver.getHierarchyPath()) : specialized);
	}

	public RfClass getDefaultSpecialization(ElementPath hierarchyPath) {
		// The cache is used only for requests without a hierarchy path.
		if (defaultSpecialization != null && hierarchyPath == null) {
			return defaultSpecialization;
		}
		
		// push adds to the front, so for Outer with parameters holding Inner, the deque iterates
		// Outer then Inner, specializing from the outside in.
		ArrayDeque<RfClass> classes = new ArrayDeque<RfClass>(3);
		RfNamedElement scope = getGenericClass();
		
		while (scope instanceof RfClass) {
			if (((RfClass)scope).shouldBeSpecialized()) {
				classes.push((RfClass)scope);
			}
			scope = scope.getEnclosingScope();
		}

		// Specialization runs only when some class needs it and the outermost scope is not a
		// design element, is a library, or a path was given.
		if (!classes.isEmpty() && (!(scope instanceof IRfDesignElement) || scope instanceof IRfLibraryElement || hierarchyPath != null)) {
			ParametricDependency dep = new ParametricDependency(1);
			RfTypesResolver resolver = RfTypesResolver.forPath(scope, hierarchyPath, getRfProject().getNonELManager(), 0);
			for (RfClass current: classes) {
				scope = resolver.specializeClass(current, scope, null, dep, false, false, false);
			}
			defaultSpecialization = (RfClass) resolver.getNamedElement();
		} else {
			defaultSpecialization = this;
		}
		
		return defaultSpecialization;
	}

 
 @Override
 public boolean xHasParent(String className) {
  // Compares the generic class names up the resolved extends chain.
  RfClass p = fExtendedType == null ? null : fExtendedType.fClass;
  while (p != null) {
   if (p.getGenericClass().getName().equals(className))
    return true;
   p = p.fExtendedType == null ? null : p.fExtendedType.fClass;
  }
  return false;
 }
 
 public final String getGenericParameters2() {
  // Parameter names are joined with ", " between a backslash-escaped angle bracket pair.
  StringBuilder sb = new StringBuilder();
  try {
   List<?> parameters = this.getLocalParameters(256);
   if (parameters != null && !parameters.isEmpty()) {
    sb.append("\\<");
    for (int i=0; i < parameters.size(); i++) {
    RfField param = (RfField) parameters.get(i);
    sb.append(param.getName());
    if (i < parameters.size()-1)
     sb.append(", ");
    }
    sb.append("\\>");
   }
  } catch (Exception ex) {
   DVTLogger.INSTANCE.logError(ex);
  }
  return sb.toString();
 }
 
 public final String getReplacedParameters2() {
  // Shows the parent's first N elaborated constants, N being its port-list parameter count, as
  // name : value; type values show the qualified type name.
  RfClass parent = getParent();
  if (parent == null)
   return "";
  int portListParametersCount = parent.getPortListParametersCount();
  if (portListParametersCount == 0)
   return "";
  Map<String, IELParamValue> fElabConstantValues = parent.getLocalElabConstantValues();
  if (fElabConstantValues == null || fElabConstantValues.isEmpty())
   return "";
  
  int i = 0;
  StringBuilder sb = new StringBuilder();
  for (Map.Entry<String, IELParamValue> sea : fElabConstantValues.entrySet()) {
   if (i == portListParametersCount)
    break;
   IELParamValue value = sea.getValue();
   String entryLabel = null;
   if (value instanceof ELParamValues.ParamValueType) {
    IRfNamedElement typeElement = ((ELParamValues.ParamValueType) value).getNamedElement();
    if (typeElement != null) {
     entryLabel = sea.getKey() + " : " + typeElement.getQualifiedName(51);
    } else {
     entryLabel = sea.getKey();
    }
   } else {
    entryLabel = sea.getKey() + " : " + value.toDisplayString(null, -1, true, false);
   }
   // The first entry opens the bracket and later ones are comma separated.
   if (i++ == 0)
    sb.append("<").append(entryLabel);
   else
    sb.append(", ").append(entryLabel);
  }
  sb.append(">");
  return sb.toString();
 }

 @Override
 protected void getQualifiedName(StringBuilder sb, RfTypesResolver typesResolver, IRfScopeElement scope, int flags, RfNamedElement element) {        
 
  // When the resolver maps this class to one of its specializations, that specialization prints
  // the name.
  RfNamedElement elaboratedDataType = typesResolver.resolveNamedElement(this);
  if (elaboratedDataType instanceof RfSpecializedClass && this.equals(((RfSpecializedClass) elaboratedDataType).getGenericClass())) {
   ((RfSpecializedClass) elaboratedDataType).getQualifiedName(sb, typesResolver, scope, flags, element);
  } else {
   super.getQualifiedName(sb, typesResolver, scope, flags, element);
  }
 
 }
  
 /*
  * ------ BEGIN UVM SPECIFIC ------
  */
 public final int getUVMRegisterWidthMacroValue() {
  // Uses the first UVM_REG_DATA_WIDTH macro with replacement text; Integer.valueOf throws
  // NumberFormatException for non-numeric text, and 0 means none found.
  List<VlogMacroInfo> allMacros = getRfProject().getAllMacros();
  if (allMacros == null)
   return 0;
  for (VlogMacroInfo macroInfo : allMacros) {
   VlogMacroText macroText = macroInfo.getMacroText();
   if (macroText != null && "UVM_REG_DATA_WIDTH".equals(macroInfo.getName())) {
    List<StringReplace> macroReplacement = macroText.getReplacement();
    if (macroReplacement == null || macroReplacement.isEmpty())
     continue;
    return Integer.valueOf(macroReplacement.get(0).getString().trim());
   }
  }
  return 0;
 }
 
 public final boolean isUvmTestClass() {
  // Checks ancestors by full name; this class itself is not checked.
  RfClass next = getParent();
  while (next != null) {
   if ("uvm_pkg::uvm_test".equals(next.getFullName()))
    return true;
   next = next.getParent();
  }
  return false;
 }
 
 public final boolean isUvmRegClass() {
  RfClass next = getParent();
  while (next != null) {
   if ("uvm_pkg::uvm_reg".equals(next.getFullName()))
    return true;
   next = next.getParent();
  }
  return false;
 }
 
 /**
  * Looks for new calls with an n_bits argument; without any, the macro width or 32 is used.
  */
 @Override
 public final int getBitFieldDiagramSize(ElementPath selectionPath) {
  if (!isUvmRegClass())
   return 0;
  
  Set<MethodCall> newMethodCalls = new LinkedHashSet<>();
  
  this.visitHidObject(null, new IHidVisitor<IHidObject>() {
   @Override
   public boolean visit(IHidObject hidElement) {
    if (!(hidElement instanceof Hid))
     return true;
    List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((Hid)hidElement);
    if (methodCalls == null || methodCalls.isEmpty())
     return true;
    for (MethodCall methodCall : methodCalls) {
     if (!"new".equals(methodCall.method.getName()))
      continue;
     if (methodCall.argumentValuesMapRaw == null)
      continue;
     if (methodCall.argumentValuesMapRaw.entrySet().stream()
       .anyMatch(stringIHidObjectEntry -> stringIHidObjectEntry.getKey() != null
         && "n_bits".equals(stringIHidObjectEntry.getKey().getName()))) {
      newMethodCalls.add(methodCall);
      continue;
     }
    }
    return true;
   }
   @Override
   public Class<IHidObject> getType() {
    return IHidObject.class;
   }
  });
  
  // no constructor calls means we use macro value or 32
  if (newMethodCalls.isEmpty()) {
   int macroValue = getUVMRegisterWidthMacroValue();
   if (macroValue > 0)
    return macroValue;
   return 32;
  }
  
  // Takes n_bits from the first call found; only an implicit value is parsed, anything else gives
  // 32.
  Optional<Map.Entry<IRfFieldElement, IHidObject>> nbitsEntryOptional = newMethodCalls.iterator().next()
    .argumentValuesMapRaw.entrySet().stream().filter(objectIHidObjectEntry -> objectIHidObjectEntry.getKey() != null
      && "n_bits".equals(objectIHidObjectEntry.getKey().getName()))
    .findFirst();
  IHidObject nbitsHid = null;
  if (nbitsEntryOptional.isPresent()) {
   Map.Entry<IRfFieldElement, IHidObject> entry = nbitsEntryOptional.get();
   nbitsHid = entry.getValue();
  }
  if (nbitsHid instanceof IHidImplicit) {
   return Integer.valueOf(nbitsHid.toString().trim());
  }
  
  return 32;
 }
 
 @Override
 public final Map<Integer, List<BitField>> getBitFields(ElementPath selectionPath, int accessibilityBitfieldType) {
  // Non-register classes get an empty map.
  Map<Integer, List<BitField>> bitFieldMap = new LinkedHashMap<Integer, List<BitField>>();
  
  if (!isUvmRegClass())
   return bitFieldMap;
  
  try {
   // Maps each register field variable to its configured name and collects every configure call in
   // the class.
   Map<String, String> fieldNameToRegisterTypeName = getConfiguredNameMap(this);
   Set<MethodCall> configCalls = getRegisterConfigureCalls(this, "configure");
   List<BitField> registerFields = new LinkedList<BitField>();
   
   // A throwaway elaboration manager evaluates configure arguments in the selected hierarchy path.
   RfTypesResolver typesResolver = RfTypesResolver.forPath(
     this, 
     selectionPath, 
     new ELManager(getRfProject().getMixedLangProjectParent(), 
       IELMemory.ELMemoryType.STANDARD,
       ELBuildPhase.NONE,
       ELManagerConfiguration.forExpressions(false,
         EnumSet.noneOf(ElaborationExpressionControl.class),
         Collections.emptySet(), false), 
       new ELConstantsManager(),
       EnumSet.noneOf(ElaborationDebugZone.class)), 
     0);
   
   BitField.Color nextColor = BitField.Color.GREEN; // used to differentiate fields
   
   for (MethodCall methodCall : configCalls) {
    
    // Only calls made on a named field such as f1.configure(...) are used.
    Hid methodHid = methodCall.getMethodHid();
    if (methodHid == null) 
     continue;
    
    IHid parentHid = methodHid.getParentHid();
    if (!(parentHid instanceof Hid))
     continue;
    
    String fieldName = fieldNameToRegisterTypeName.get(parentHid.getName()); // field name
    if (fieldName == null) 
     continue;
    
    BitField bitField = new BitField();
    
    // Each argument is evaluated and stored by its argument name; arguments that fail to evaluate
    // are skipped.
    for (Map.Entry<IRfFieldElement, IHidObject> fieldToValue : methodCall.argumentValuesMapRaw.entrySet()) {
     IELParamValue val = XUtils.getSelectProxy(
       ELUtils.evaluateHidObject(
         fieldToValue.getValue(),
         typesResolver,
         BitVectorContext.forElement(fieldToValue.getKey(), true),
         IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN
       )
     );
     
     if (val == null)
      continue;
     
     String fieldToValueName = fieldToValue.getKey().getName();
     switch (fieldToValueName) {
     case "access":
      bitField.setAccess(ELUtils.toDisplayString(val).replace("\"", ""));
      break;
     case "individually_accessible":
      bitField.setAccessible(val.getIntValue());
      break;
     case "has_reset":
      bitField.setHasReset(val.getIntValue());
      break;
     case "is_rand":
      bitField.setRandomized(val.getIntValue());
      break;
     case "lsb_pos":
      bitField.setPosition(val.getIntValue());
      break;
     case "size":
      bitField.setSize(val.getIntValue());
      break;
     // A literal reset value keeps its source text; other values use the evaluated display string.
     case "reset":
      bitField.setReset(
        fieldToValue.getValue() instanceof IHidImplicit ?
          fieldToValue.getValue().toString() :
          ELUtils.toDisplayString(val) 
        );
         break;
     case "volatile":
      bitField.setVolatility(val.getIntValue());
      break;
     }
    }
    // no size, no field
    if (bitField.getSize() == 0)
     continue;
    
    // name the bitfield after the top-level field
    bitField.setName(fieldName);
    
    bitField.setColor(nextColor);
    registerFields.add(bitField);
    
    // Colors advance by ordinal and wrap; PADDING is reserved for gaps and replaced by RED.
    nextColor = BitField.Color.values()[(nextColor.ordinal() + 1) % BitField.Color.values().length];
    if (nextColor == BitField.Color.PADDING)
     nextColor = BitField.Color.RED;
   }
   
   // All fields go under key 0, with padding added.
   if (!registerFields.isEmpty()) {
    bitFieldMap.put(0, addPaddingFields(registerFields, accessibilityBitfieldType));
   }
   
  } catch (NumberFormatException nfe) {
   DVTLogger.INSTANCE.logError(new Exception("Bitfield - Failed to determine the width for " + this.getSignature()));
  } catch (Exception ex) {
   DVTLogger.INSTANCE.logError(ex);
  }
  
  return bitFieldMap;
 }
 
 
 /**
  * Sorts the fields by position in place and inserts reserved fields into every gap up to the
  * register width.
  */
 private List<BitField> addPaddingFields(List<BitField> r, int accessibilityBitfieldType) {
  if (r.isEmpty())
   return r;
  
  List<BitField> fieldsWithPadding = new LinkedList<BitField>();
  
  // holes in the register should be empty
  r.sort((o1, o2) -> o1.getPosition() - o2.getPosition());
  
  // For width 32 with fields at 0 (size 4) and 8 (size 8), reserved fields are added at 4 (size 4)
  // and at 16 (size 16).
  int startOffset = 0;

  int endOffset = 0;
  
  // first field is not right aligned to LSB
  if (startOffset != r.get(0).getPosition()) {
   BitField padding = BitField.BitfieldBuilder.createReservedField(r.get(0).getPosition() - startOffset, startOffset);
   fieldsWithPadding.add(padding);
  }
  
  for (int i = 0; i < r.size(); i++) {
   startOffset = 0;
   endOffset = 0;
   fieldsWithPadding.add(r.get(i));
   // After the last field, the gap runs up to accessibilityBitfieldType as the register width.
   if (i == r.size() - 1) {
    startOffset = r.get(r.size() - 1).getPosition() + r.get(r.size() - 1).getSize();
    endOffset = accessibilityBitfieldType;
   } else {
    startOffset = r.get(i).getPosition() + r.get(i).getSize();
    endOffset = r.get(i + 1).getPosition();
   }
   if (startOffset != endOffset) {
    // add padding up to the next field or the register width
    fieldsWithPadding.add(BitField.BitfieldBuilder.createReservedField(endOffset - startOffset, startOffset));
   }
  }
  
  return fieldsWithPadding;
 }
 
 
 /**
  * Collects every call of the named method anywhere in the element's hids, in visit order without
  * duplicates.
  */
 public static Set<MethodCall> getRegisterConfigureCalls(IRfNamedElement mainElement, String targetMethodName) {
  Set<MethodCall> newMethodCalls = new LinkedHashSet<MethodCall>();
  mainElement.visitHidObject(null, new IHidVisitor<IHidObject>() {
   @Override
   public boolean visit(IHidObject hidElement) {
    if (!(hidElement instanceof Hid))
     return true;
    List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((Hid) hidElement);
    if (methodCalls == null || methodCalls.isEmpty())
     return true;
    for (MethodCall methodCall : methodCalls) {
     if (!targetMethodName.equals(methodCall.method.getName()))
      continue;
     newMethodCalls.add(methodCall);
    }
    return true;
   }
   @Override
   public Class<IHidObject> getType() {
    return IHidObject.class;
   }
  });
  
  return newMethodCalls;
 }

 private static Map<String, String> getConfiguredNameMap(IRfNamedElement mainElement) {
  Map<String, String> r = new HashMap<>();
  mainElement.visitHidObject(null, new IHidVisitor() {

   @Override
   public boolean visit(IHidObject hidElement) {
    // getType declares IHidOperator as the visited type, and the cast relies on it.
    return this.visitOperator((IHidOperator) hidElement);
   }

   public boolean visitOperator(IHidOperator operator) {
    if (!operator.isAssignment()) 
     return true;

    if (!(operator.getLHValue() instanceof IHid))
     return true;
    
    ListContainer<IHidObject> operands = operator.getRHValues(); 
    if (operands == null || operands.isEmpty()) 
     return true;
    
    List<IHidObject> rhvList = OptimizedUtils.listContainerToList(operands, false);
    
    List<IHid> flattenedHids = new ArrayList<>(HidUtils.flattenToHids(rhvList, HidFlatteningOption.NONE_EXCLUDED));

    // A right side flattening to exactly three hids whose first is a create or new call maps the
    // variable to its name argument with quotes removed, e.g. f1 to ctrl for a name argument
    // "ctrl".
    if (flattenedHids.size() == 3) {
     IHid methodHid = flattenedHids.get(0);
     IRfNamedElement element = methodHid.getElement();
     if (element == null ||
       (!"create".equals(element.getName()) && 
       !"new".equals(element.getName())))
      return true;
      List<MethodCall> constructorCalls = MethodCallUtils.getMethodCalls(methodHid);
      if (constructorCalls == null || constructorCalls.isEmpty())
       return true;
      
      MethodCall constructorCall = constructorCalls.get(0);
      IRfNamedElement nameParameter	= constructorCall.method.getLocalMember(null, "name", null);
      Set<IHid> nameSet 				= constructorCall.argumentValuesMap.get(nameParameter);
      if (nameSet == null || nameSet.isEmpty())
       return true;
      
      // When several values exist, the last one written wins.
      for (IHid valueHid : nameSet) {
       r.put(((IHid)operator.getLHValue()).getName(), valueHid.getName().replace("\"", ""));
      }
    } else {
     // Other assignments map the variable to its own name.
     r.put(((IHid)operator.getLHValue()).getName(), ((IHid)operator.getLHValue()).getName());
    }
    
    return true;
   }

   @Override
   public Class<IHidOperator> getType() {
    return IHidOperator.class;
   }
  });
  return r;
 }

 
 /**
  * Uses the first macro-defined type_name field; its initial value loses its surrounding quotes,
  * so "my_reg" gives my_reg, while values of two characters or fewer fall back to the class name.
  */
 public final String computeXVMFactoryRegisterId() {
  Collection<? extends IRfNamedElement> locals = xGetLocalMembers();
  if (locals == null || locals.isEmpty())
   return null;
  
  List<IRfNamedElement> fields = locals.stream()
    .filter(local -> local instanceof RfField && "type_name".equals(local.getName()))
    .collect(Collectors.toList());
  
  for (IRfNamedElement local : fields) {
   RfField field = (RfField)local;
   if (!field.isMacroDefinedTypeNameField())
    continue;
   String initValue = field.getInitialValue(false);
   if (initValue == null || "".equals(initValue))
    return this.getName();
   if (initValue.length() <= 2) // length less than or equal 2 means it's not a typical string literal
    return this.getName();
   return initValue.substring(1, initValue.length()-1); // strip leading and trailing "
  }
  
  return this.getName();
 }
 
 @Override
 public final BitFieldKind getBitFieldKind() {
  return BitFieldKind.VLOG_UVM_REG;
 }
 
 @Override
 public final String getBitFieldDiagramHeader() {
  return "Bit Fields of UVM register";
 }
 
 /*
  * ------ END UVM SPECIFIC ------
  */
 
 
   public void getChildrenRecursive(Set<RfClass> set) {
  // Adds every descendant depth-first.
  if (!hasChildren())
   return;
  Set<RfClass> children = getChildren();
  for (RfClass ch : children) {
   set.add(ch);
   ch.getChildrenRecursive(set);
  }
 }
 
 /**
  * Collects parameters and enum constants, counting port-list parameters in cachedIndex; they are
  * sorted by declaration when collection order differs.
  */
 private void initElabConstantFields() {
  ArrayList<RfField> outFields = new ArrayList<>(getParamNames().size() + getEnumNames().size());
  boolean inDeclarationOrder = true;
  try {
   // Set to 0 first, so an early return still leaves a computed count.
   cachedIndex = 0;
   
   DVTLinkedHashMap<String, RfNamedElement> localMembers = getLocalMembers(true);
   if (localMembers == null)
    return;
   for (RfNamedElement element : localMembers) {
    Collection<RfNamedElement> elems;
    // Duplicates contribute each member separately.
    if ((element) instanceof RfDuplicate) {
     elems = ((RfDuplicate)element).getMembers();
    } else {
     elems = List.of(element);
    }
    for (RfNamedElement element2 : elems) {
     if ((element2) instanceof RfField && ((RfField)element2).isElabConstant()) {
      RfField fieldElement = ((RfField) element2);
      cachedIndex += fieldElement.isInParameterPortList() ? 1 : 0;
      if (inDeclarationOrder && !outFields.isEmpty()) {
       // The order stays trusted only while each constant is declared after the previous one;
       // otherwise a sort is needed.
       inDeclarationOrder = RfUtils.isDeclaredBefore(outFields.get(outFields.size()-1), element2);
      }
      outFields.add(fieldElement);
     } else { // handle elab enums
      // Type aliases are resolved to their type so enum constants behind them are cached too.
      if ((element2) instanceof RfTypeAlias) {
       element2 = ((RfTypeAlias) element2).getAssociatedTypeNoParams2();
      }
      if ((element2) instanceof RfStruct) {
       RfStruct enumType = (RfStruct)element2;
       inDeclarationOrder = cacheEnumElements(outFields, enumType);
      }
     }
    }
   }
  } finally {
   // Runs even on failure, so cachedFields is always set, possibly empty.
   if (!outFields.isEmpty()) {
    if (!inDeclarationOrder) {
     Collections.sort(outFields, (f1, f2) -> 
     // identity comparison is intentional
     f1 == f2 ? 0 : (f1.isDeclaredBefore(getRfProject(), f2) ? -1 : 1)
     );
    }
    cachedFields = OptimizedUtils.listContainerCreate(outFields, true);
   } else {
    cachedFields = ListContainer.emptyContainer();
   }
  }
 }
  
 
 /**
  * Does class/package hierarchy have any default parameters? Or is completely defined by itself?
  */
 public boolean hasOnlyDefaultSpecialization() {
  // Walks enclosing classes; the first with elaboration constants decides: default-only when it
  // has no port-list parameters.
  RfNamedElement scope = getEnclosingScope();
  while (scope != null) {
   if ((!(scope instanceof RfInstanceHolder) || scope instanceof RfLibrary) 
     && (scope instanceof RfClass)) {
    RfClass scopeClass = (RfClass) scope;
    if (scopeClass.hasAnyElabConstant()) {
     // default specialization if the last elaborated constant in the hierarchy has no parameter port list
     return !scopeClass.hasPortListParameters();
    }
   } else {
    break;
   }
   scope = scope.getEnclosingScope();
  }
  if (!hasPortListParameters() && hasAnyElabConstant()) {
   // our elaborated constants have no parameter port list and no enclosing constants overrode them
   return true;
  }
  return false;
 }
 
 /**
  * Whether this class or its enclosing scopes have anything to be specialized.
  */
 public boolean shouldBeSpecialized() {
  // True when this class or an enclosing class has elaboration constants, or an enclosing instance
  // holder other than a library is reached.
  RfNamedElement scope = this;
  while (true) {
   if (scope.hasAnyElabConstant()) {
    return true;
   }
   scope = scope.getEnclosingScope();
   if (scope instanceof RfInstanceHolder && !(scope instanceof RfLibrary)) {
    return true;
   }
   
   if (!(scope instanceof RfClass)) {
    break;
   }
  }
  return false;
 }

 @Override
 public boolean isComplete() {
  // Complete means nothing needs specialization.
  return !shouldBeSpecialized();
 }
 
 public int getParentParametricdDependencyValue() {
  // Without extends, 1 is returned; with a nested chain, the last step's value is used.
  DataType extendedType = getExtendedType();
  if (extendedType == null)
   return 1;
  
  if (extendedType.fInnerClassesInfo != null && !extendedType.fInnerClassesInfo.isEmpty()) {
   extendedType = extendedType.fInnerClassesInfo.get(extendedType.fInnerClassesInfo.size()-1);
  }
  
  return extendedType.getParametricDependencyValue();
  
 }
 
 public int getParentInterfaceParametricdDependencyValue(int index) {
  // Out-of-range indexes and untyped interfaces give 1.
  if (fImplementedTypes == null || index >= fImplementedTypes.size()) {
   return 1;
  }
  
  DataType ctx = fImplementedTypes.get(index).fDataType;
  
  if (ctx == null)
   return 1;
  
  return ctx.getParametricDependencyValue();
 }
}
