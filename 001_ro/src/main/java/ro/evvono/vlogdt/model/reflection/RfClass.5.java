package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.BaseLinkedHSet;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister , IRfClassElement {

	/**
	 * Only the declared type and arguments are serialized; the resolved class, parameter and
	 * constructor call must be resolved again after loading.
	 */
	private static final class ClassParent implements Serializable{
		private static final long serialVersionUID = 2L;
		DataType fDataType;
		List<IHidObject> fArguments;
		transient RfClass fClass;
		transient RfField fParameter;

		transient RfHidAccessArgs fConstructorCall;

		ClassParent(DataType dataType, List<IHidObject> arguments) {
			super();
			fDataType = dataType;
			fArguments = arguments;
		}

		/**
		 * Complete once the parent resolved to a class or to a type parameter.
		 */
		boolean isComplete() {
			if(fClass == null && fParameter == null) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Sentinel classes, compared by identity, that mark a hierarchy or assignment found to be
	 * circular.
	 */
	public static final RfClass CIRCULAR_INHERITANCE = new RfClass("[CIRCULAR INHERITANCE]", false, true);
	public static final RfClass CIRCULAR_ASSIGN_OR_INSTANCE = new RfClass("[CIRCULAR ASSIGNMENT OR INSTANTIATION]", false, true);

	private boolean fIsInterfaceClass;

	private ClassParent fExtendedType;

	private List<ClassParent> fImplementedTypes;

	private transient boolean circularInheritance;
	private transient RfSuperImplicitVariable superVariable;
	private transient RfFunction implicitConstructor;
	private transient LinkedHashSet<RfClass> children;
	private transient Map<RfSpecializedClass, RfSpecializedClass> specializations;

	private transient int cachedIndex = -1;
	private transient ListContainer<RfField> cachedFields;

	@Override
	public final Collection<IRfNamedElement> getVisibleMembers(boolean fromBaseClass) {
		// A circular hierarchy would make the parent walk below endless, so nothing is visible.
		if(hasCircularInheritance()) {
			return Collections.emptyList();
		}

		LinkedList<IRfNamedElement> visibles = new LinkedList<IRfNamedElement>();

		ClassParent extended = fExtendedType;
		while (extended != null && extended.fClass != null) {
			// The parent call recurses through its own ancestors; results go to the front so
			// ancestor members precede this class's members.
			Collection<IRfNamedElement> fromParent = extended.fClass.getVisibleMembers(true);
			visibles.addAll(0, fromParent);
			extended = extended.fClass.fExtendedType;
		}


		for (IRfNamedElement mem: getMembers(true, false)) {
			// With fromBaseClass set, protected and private members are skipped; nested classes
			// contribute only their public members.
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
		// "super" and "this" resolve only in non-interface classes and only when fields are among
		// the searched types.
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

		// With local functions ignored, the local result is final, even when null; parents are not
		// searched.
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
			if(fromScopeAndFollowers != null) {
				// The parent was searched, so it is dropped from the pending scopes.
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

	protected RfNamedElement getCircularInheritanceUsage() {
		return this;
	}

	public final void checkCircularInheritence(RfProject project) {
		// Errors are not reported for classes inside encrypted code.
		checkCircularChain(project, this, this, !isInsideEncrypted());
	}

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

	private boolean checkCircularPair(RfProject project, RfClass origin, RfClass extClass, RfNamedElement fromMember, boolean addErrors) {
		if (extClass == null) {
			// no more parents
			return false;
		}

		// Without error reporting, reaching the origin again is enough to answer true; with
		// reporting, the error is raised below from the sentinel case.
		if(!addErrors) {
			// the origin was reached again, so the inheritance is circular
			if (origin.equals(extClass)) {
				return true;
			}
		}
		// Report only if the origin is not yet marked circular, and only once per usage: a parent
		// whose usage is the same member as the origin's is skipped unless it is a plain RfClass.
		boolean delegate = !origin.circularInheritance && (fromMember != extClass.getCircularInheritanceUsage() || extClass.getClass() == RfClass.class);
		// A generic class equal to one of the sentinels means the parent was already resolved as
		// circular; the chain walk stops there instead of looping.
		boolean already = extClass.getGenericClass() == CIRCULAR_INHERITANCE || extClass.getGenericClass() == CIRCULAR_ASSIGN_OR_INSTANCE;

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
				// The error range spans the class name from the extends position, e.g. name "foo"
				// at offset 120 gives 120 to 123.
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
		return true;
	}

	private boolean matchesNameFilter(HashSet<String> lookupNames, String name, String specializedName,
			boolean toLookupAllItems) {
		if (toLookupAllItems) {
			return true;
		}
		// A null name set means no filtering.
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

	private boolean validateParentTypes(List<DataType> parentTypes, boolean reportErrors, RfProject manipulator, boolean isClassExtend) {
		if(parentTypes == null
				|| parentTypes.isEmpty()) {
			return true;
		}

		IRfNamedElement where = this;
		for (DataType extendType: parentTypes) {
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
					// A parent in an unknown package leaves no valid super variable.
					superVariable = null;
					return false;
				}
			}

			IRfNamedElement value = null;
			int separationDot = -1;
			// enum, struct and union type names may contain dots that are not interface
			// separators.
			if(!extendRef.startsWith("enum/")
					&& !extendRef.startsWith("struct/")
					&& !extendRef.startsWith("union/")) {
				// quickly look for a dot
				separationDot = extendRef.indexOf('.');
			}

			// "ifc.mp" is looked up as interface "ifc" then modport "mp"; a trailing dot as in
			// "ifc." is not split.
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
				// A type parameter found without type aliases is kept; otherwise the lookup is
				// repeated including aliases.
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

			validateParentTypes(extendType.fOrderedParamAssignments, reportErrors, manipulator, isClassExtend);
		}

		return true;
	}

	private final void addChild(RfClass child){
		// Null and self are ignored; the set keeps insertion order and drops duplicates.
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
	
	/**
	 * Null when no child was ever added.
	 */
	public Set<RfClass> getChildren() {
	    return children;
	}

	protected RfSpecializedClass addSpecialization(RfSpecializedClass specialization) {
		// Predefined classes never keep specializations; null is returned as if newly added.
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
						// Folds the high half into the low half so small tables still spread keys,
						// e.g. 0x12340000 becomes 0x12341234.
						return h ^ (h >>> 16);
					}};

			}
			// Returns the already stored equal specialization, or null when this one was newly
			// added; callers reuse the returned instance.
			newSpecialization = specializations.putIfAbsent(specialization, specialization);
		}
		return newSpecialization;
	}

	@Override
	public final void removeDef(IncrementalDeltaContainer incDeltaContainer, RfDefElement oldDefinition) {
		// Cached indexes, fields and the circular flag depend on the old definition, so they are
		// reset before it is removed.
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
		if(specializations == null){
			return;
		}
		RfClass generic = null;
		Iterator<RfSpecializedClass> iterator = specializations.keySet().iterator();
		while (iterator.hasNext()) {
			generic = iterator.next();
			RfDefElement lastDecl = ((RfSpecializedClass) generic).getLastExistingSpecializedOccurrenceDeclaration();
			// The default specialization is kept even with no remaining declaration.
			if(lastDecl == null
					&& generic != getDefaultSpecialization(null)){
				iterator.remove();
			}
		}
	}

	protected final void removeSpecialization(RfSpecializedClass specialization){
		// A specialization of another generic class is ignored.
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
			// Null when no specialization was ever added; otherwise the returned key set is live
			// and pruned first.
			return null;
		}
		cleanupSpecializations();
		return specializations.keySet();
	}

	@Override
	public final List<RfField> getVarsWithPrefix(int options, String name, int pathDepth) {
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
		// Bit 1 or checkOnly stops after the first match; bit 0x20 stops once 100 members are
		// collected.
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
		// Type aliases at depth 2 or more are also inherited from the superclass and parent
		// interfaces, seen at protected visibility unless only public was requested.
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
					&& processed != null
					&& !processed.contains(parent)) {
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
		// Interface classes have no constructors.
		if(fIsInterfaceClass) {
			return new NullProtectedList<RfFunction>();
		}
		Map<String, RfFunction> allMembers = new LinkedHashMap<String, RfFunction>();
		// An identity set tracks processed scopes so that equal but distinct elements are each
		// visited.
		internalGetMembersWithPrefix(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), allMembers, RfFunction.class, 3, RfProject.fConstructorValidator, false, options, prefix, -1, pathDepth, visibility, false);

		// The implicit "new" is offered only when no constructor was declared anywhere in the
		// searched scopes.
		if(allMembers.isEmpty()) {
			if(DVTStringUtil.matchesPrefix("new", prefix, options)) {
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
			if(DVTStringUtil.matchesPrefix("new", prefix, options)) {
				allMembers.put("new", getImplicitConstructor());
			}
		}
		return allMembers.isEmpty() ? null : allMembers.values().iterator().next();
	}

	private RfFunction getImplicitConstructor() {
		if(implicitConstructor == null) {
			// Created once and cached; it is transient, so it is rebuilt after deserialization.
			implicitConstructor = new RfPredefinedFunction("new", new DataType(getName()), null, 2, "Implicit constructor");
			implicitConstructor.setEnclosingScope(this);
		}
		return implicitConstructor;
	}

	public final boolean isSubClass(RfClass parent) {
		return isSubClass(parent, false, true);
	}

	public final boolean isSubClass(RfClass parent, boolean checkParameterized, boolean checkSpecialization) {
		if(parent == null) {
			return false;
		}
		// Specializations are compared through their generic class; the class itself counts as its
		// own subclass.
		parent = parent.getGenericClass();
		if(parent == null) {
			return false;
		}

		boolean isInterface = parent.isInterfaceClass();
		RfClass current = this;
		do {
			RfClass generic = current.getGenericClass();
			// checkSpecialization compares by identity, otherwise by equals.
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
		// Null rather than an empty list when nothing is implemented.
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
		// No implemented types counts as complete.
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

}
