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

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement { 
	private static final long serialVersionUID = 2L;

	/*
	 * This inner class represents a parent relation of a class:
	 * the extended class or an implemented interface class,
	 * resolved either to a class or to a parameter.
	 */
	private final static class ClassParent implements Serializable {
		private static final long serialVersionUID = 2L;
		
		DataType fDataType;
		List<IHidObject> fArguments;
		
		/**
		 * The resolved class and parameter are transient. After deserialization isComplete()
		 * returns false until the parent is bound again.
		 */
		transient RfClass fClass;
		transient RfField fParameter;
		
		transient RfHidAccessArgs fConstructorCall;
		
		ClassParent(DataType dataType, List<IHidObject> arguments) {
			fDataType = dataType;
			fArguments = arguments;
		}

		/**
		 * A parent counts as bound when it resolved either to a class or to a parameter.
		 */
		boolean isComplete() {
			return fClass != null || fParameter != null;
		}
	}

	/**
	 * Sentinel classes built with the circular flag set. They stand in where inheritance or
	 * assignment loops back on itself.
	 */
	public final static RfClass CIRCULAR_INHERITANCE = new RfClass("[CIRCULAR INHERITANCE]", false, true);
	public final static RfClass CIRCULAR_ASSIGN_OR_INSTANCE = new RfClass("[CIRCULAR ASSIGNMENT OR INSTANTIATION]", false, true);

	/**
	 * This is the list of classes that can be used as a prefix before a ::
	 */
	public final static Set<Class<? extends IRfNamedElement>> SCOPE_PREFIX_KIND = new HashSet<Class<? extends IRfNamedElement>>();
	/**
	 * Element kinds accepted as the target of an extends or implements clause.
	 */
	public final static Set<Class<? extends IRfNamedElement>> CLASS_PARENT_KIND = new HashSet<Class<? extends IRfNamedElement>>(); 
	
	/**
	 * Predefined methods that a class may not override.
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

	private boolean fIsInterfaceClass;
	private ClassParent fExtendedType;											//a class may have an extended/base class
	private List<ClassParent> fImplementedTypes;						//or may implement one/more interface classes

	private transient boolean circularInheritance;
	private transient boolean hasParametricDependency;
	
	private transient RfThisImplicitVariable thisVariable;
	private transient RfSuperImplicitVariable superVariable;
	
    private transient RfFunction implicitConstructor;
	private transient LinkedHashSet<RfClass> ancestorClasses;
	private transient Map<RfSpecializedClass, RfSpecializedClass> specializedClasses;
	private transient RfClass genericClass;
	//number of port list parameters at the start of cachedFields, -1 until computed
	private transient int cachedIndex = -1;
	private transient ListContainer<RfField> cachedFields;
	

	protected RfClass(String name, boolean escaped, boolean circ){
		super(name, escaped);
		
		// Only the sentinel constructor sets the circular flag directly. The copy constructor
		// takes it from its source.
		circularInheritance = circ;
	}
	
	public RfClass(String name, boolean escaped, int qualifiers, boolean isInterface) {
		super(name, escaped);
		setQualifiers(qualifiers);
		fIsInterfaceClass = isInterface;
	}
	
	protected RfClass(RfClass classobj) {
		this(classobj.getName(), classobj.isEscaped(), classobj.getQualifiers(), classobj.fIsInterfaceClass);
		
		circularInheritance = classobj.circularInheritance;
		
		// The copy records its source as its generic class. Cache initialization locks on that
		// generic class.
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
		
		// Parent types are copied as declarations. Their class bindings are transient and have to
		// be resolved again for the copy.
		setParentTypes(classobj.getExtendedType(), classobj.getImplementedTypes(), classobj.getExtendedArguments(), null);
		
		internalSetImportsExports(classobj.fImportsExports);
	}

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
		DVTLinkedHashMap<String, RfNamedElement> currentMembers = getLocalMembers(true);

		List<T> result = null;
		if (currentMembers != null) {
			result = new ArrayList<T>();

			// Vunits and action blocks are looked up through their name sets rather than by
			// scanning every member. An empty or missing name set gives null at once.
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

		// Built-ins are added only for names the class does not declare itself, so a user
		// declaration hides the predefined version. Interface classes stop after the three
		// randomize hooks.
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

		// Callers get null rather than an empty list when nothing matches.
		if (result == null || result.isEmpty()) return null;

		return result;
	}
	
	/*
	 * Returns the map of the members of this class; unless membersOnly is set, built-in functions are added
	 */
	@Override
	public final DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean membersOnly){
		DVTLinkedHashMap<String, RfNamedElement> currentMembers = internalGetMembers();
		
		// A copy is returned, so the stored member map is never changed by adding built-ins.
		if (!membersOnly) {			
			DVTLinkedHashMap<String, RfNamedElement> result = new DVTLinkedHashMap<String, RfNamedElement>(currentMembers);
			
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

			// Interface classes receive only the randomize hooks.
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
		T member = super.getLocalMember(kind, name, true, externalUnit);
		if (member == null && !membersOnly){
			// Built-ins are only offered when no real member exists. The result can be null when
			// the name is not a built-in method.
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
		DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
		if (members != null){
			// A duplicate name yields its last member that matches the kinds. Otherwise the found
			// element's exact class must be in kinds, so a subclass does not match.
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

		// The fallback also runs when a member exists but has the wrong kind, and it returns null
		// for names that are not built-in methods.
		if (kinds == null || kinds.contains(RfFunction.class) || kinds.contains(RfPredefinedFunction.class)){
			return createPredefinedFunction(name);
		}
		else {
			return null;
		}
	}

	@Override
	public int getPortListParametersCount() {
		if (cachedIndex < 0) {
			// Locking on the generic class makes every specialization of one generic class share
			// the same lock. The null check is repeated inside because another thread may already
			// have built the cache.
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
		// getLocalElabConstants() runs before the argument is read, so the cache and cachedIndex
		// are initialized by the time subList uses it.
		return getLocalElabConstants().subList(0, cachedIndex);
	}


	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		if(cachedFields == null){
			// Double-checked initialization under the generic class lock, as in
			// getPortListParametersCount.
			synchronized (getGenericClass()) {
				// Second check is required because there is a chance that another thread may have got in the synchronization block
				// first and already started finding the cache fields
				if(cachedFields == null){
					initElabConstantFields();
				}
			}
		}

		return OptimizedUtils.listContainerToUnmodifiableList(cachedFields);
	}

	@Override
	public final IELParamValue getElabConstantValue(String name) {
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
	 * Builds the built-in method for the given name, with this class as its scope. Interface
	 * classes only get randomize, pre_randomize and post_randomize, so any other name returns null
	 * for them. Unknown names always return null.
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

		if (fIsInterfaceClass){
			return result;
		}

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
		return true;
	}
	
	@Override
	public final boolean canStaticAccess(){
		return true;
	}

	@Override
	public final String getSignature(RfTypesResolver resolver) {
		// Gives "class " or "interface class ", then the printed scope, then the name.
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
		// Interface classes have neither this nor super.
		if (fIsInterfaceClass){
			return null;
		}
		
		if (DVTStringUtil.matchesWithFlags("this", name, flags)) {
			// Created lazily and cached per class instance.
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

		// super exists only when an extended type was declared. The variable is created once and
		// then reused from the field.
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
		// -1 signals that a class has no fixed bit size.
		return -1;
	}

	@Override
	public final RfClass getParent(){
		return fExtendedType == null ? null : fExtendedType.fClass;
	}
	
	/**
	 * Unresolved implemented types are skipped. The method returns null instead of an empty list
	 * when none are resolved.
	 */
	public final List<RfClass> getParentInterfaces() {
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
	
	/**
	 * Reports whether the stored binding of a parent no longer matches its declared type. A parent
	 * that names a type is dirty when its class is unbound or dirty, when its parameter is dirty,
	 * or when its name or package scope differs. A parent that names no type is dirty only if a
	 * class is still bound to it.
	 */
	public final boolean hasDirtyClassParent(ClassParent parent) {
		if (parent.fDataType != null && parent.fDataType.fType != null) {
			if (parent.fClass != null && !parent.fClass.isDirtyElement()) {
				if (parent.fParameter != null && parent.fParameter.isDirtyElement()) {
					return true;
				}

				if (parent.fClass instanceof RfSpecializedClass) {
					if (parent.fParameter == null) {
						if (parent.fDataType.fOrderedParamAssignments == null) {
							return true;
						}
						
						List<RfField> parameters = parent.fClass.getLocalParameters();
						if (parameters == null) {
							return true;
						}
						
						// The sizes are compared first so that paramsIterator.next() below never
						// runs past the end while the assignments are walked.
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
						if (!parent.fDataType.fType.equals(parent.fParameter.getName()) && !parent.fDataType.fType.equals(parent.fClass.getName())) {
							return true;
						}
					}
				}

				if (parent.fParameter == null && !parent.fDataType.fType.equals(parent.fClass.getName())) {
					return true;
				}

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
		// visitedClasses.add returns false for a class already seen, which stops the recursion on
		// inheritance cycles. Specialized classes are always resolved, and a null set turns the
		// tracking off.
		if ((this instanceof RfSpecializedClass) || visitedClasses == null || visitedClasses.add(this)) {
			//resolve parent if exists 
			bindClassParent(fExtendedType, project, javaFunctionResolver, javaMethodNames, visitedClasses, RfTypesResolver.forParent(resolver), true, forceResolve);
			
			//resolve parent interfaces if exist
			resolveImplementedTypes(project, javaFunctionResolver, javaMethodNames, visitedClasses, resolver, forceResolve);
		}
	}

	@Override
	protected final void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> ignoreTypes, byte defaultLatencyType, boolean realCompiled, boolean wasDirty, boolean isEncrypted) throws BuildCancelException {
		RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");
		
		// Default constructors are added before member resolution, so calls to them can resolve
		// during super.resolveHids.
		addDefaultConstructors(project, realCompiled);
		
		ELWidthCheckContext widthCheckContext = configInfo.getWidthCheckContext();
		boolean dirtyElabContext = false;
		// swapFlag returns the previous value, and the finally block restores it. A nested resolve
		// therefore leaves the outer flag as it found it, even if a BuildCancelException is
		// thrown.
		if (widthCheckContext != null){
			dirtyElabContext = widthCheckContext.swapFlag(true);
		}
		
		try {
			super.resolveHids(configInfo, ignoreTypes, defaultLatencyType, realCompiled, wasDirty, isEncrypted);
			
			// The final checks run only for real compilation outside encrypted regions. The
			// non-short-circuit & still evaluates isInsideEncrypted() every time.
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
		ELWidthCheckContext widthCheckContext = configInfo != null ? configInfo.getWidthCheckContext() : null;
		boolean dirtyElabContext = false;
		// Same save-and-restore of the width-check flag as in resolveHids.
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
}
