/*
 * Models the implicit result variable of a function or task and decides how it matches other
 * elements in search. computeEquals first defers to the inherited equality, then compares with a
 * function or with another result variable. Names and owners are checked, both owners must be
 * virtual, and the other owner's class must fall in the set built by collectRelatedClasses. That
 * set starts from the farthest ancestor that declares a same-named method and is widened through
 * collectParents and collectChildren, which recurse into each other and share one identity-based
 * visited set. checkEquals reduces the resulting match kind to a yes or no.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IResultImplicitVariable;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.RfFunction.FunctionCallKind;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

public class RfResultImplicitVariable extends RfField implements IResultImplicitVariable {
	private static final long serialVersionUID = 2L;


	/**
	 * Takes the name, escaping and data type from the function and sets the function as enclosing
	 * scope; the other methods rely on that scope, and several cast it to RfFunction.
	 */
	public RfResultImplicitVariable(RfFunction enclosingFunction) {
		super(enclosingFunction.getName(), enclosingFunction.isEscaped(), enclosingFunction.getDataType(),
				4, 131072, null);
		setEnclosingScope(enclosingFunction);
	}

	public RfResultImplicitVariable(RfResultImplicitVariable var) {
		super(var);
	}

	/**
	 * A result variable of a predefined function or task counts as predefined; the enclosing scope
	 * must not be null here.
	 */
	@Override
	public boolean isPredefined() {
		if (getEnclosingScope().isPredefined()) {
			return true;
		}
		return super.isPredefined();
	}

	@Override
	public String getComment() {
		return "PREDEFINED: The result variable which returns a value of the method's return type";
	}

	/**
	 * Returns NO_MATCH from every branch that fails a check. Once the owners' classes are found
	 * related, same class gives STRICT, the owner's class below the other's gives CHILDREN, the
	 * other's below the owner's gives OVERRIDDEN, and any other related pair gives FULL.
	 */
	public SearchMatchKindsWrapper computeEquals(Object other) {
		// Calls the inherited checkEquals, not this class's override, which would lead straight
		// back into computeEquals.
		if (super.checkEquals(other))
			return SearchMatchKindsWrapper.strict();
		RfNamedElement enclosingScope = getEnclosingScope();
		if ((other instanceof RfFunction) && (enclosingScope instanceof RfFunction)) {
			RfFunction otherOwner = (RfFunction) other;
			RfFunction owner = (RfFunction) enclosingScope;
			
			// The variable carries its function's name, so this compares the two function names.
			if(!getName().equals(otherOwner.getName()))
				return SearchMatchKindsWrapper.noMatch();

			// A task and a function never match each other, even with the same name.
			if((otherOwner.isTask() && !owner.isTask()) || (!otherOwner.isTask() && owner.isTask()))
					return SearchMatchKindsWrapper.noMatch();

			// Identity check against the function that owns this variable.
			if (otherOwner == owner)
				return SearchMatchKindsWrapper.strict();

			// Distinct owners only match through virtual overriding, so both must be virtual.
			if (!otherOwner.isVirtual() || !owner.isVirtual())
				return SearchMatchKindsWrapper.noMatch();

			// Example: A declares virtual f, B extends A and overrides it, C extends B; for an
			// owner in B the walk up reaches A as top class, so with A having no parent interfaces
			// the set holds A, then its descendants B and C.
			Set<RfClass> related = collectRelatedClasses(owner, owner.getEnclosingScope());

			if (!related.contains(otherOwner.getEnclosingScope()))
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);

			RfNamedElement otherEnclosingScope = otherOwner.getEnclosingScope();
			RfNamedElement ownerEnclosingScope = owner.getEnclosingScope();
			
			if (!(otherEnclosingScope instanceof RfClass) || !(ownerEnclosingScope instanceof RfClass))
				return SearchMatchKindsWrapper.noMatch();
			RfClass otherEnclRfClass = (RfClass) otherEnclosingScope;
			RfClass ownerRfClass = (RfClass) ownerEnclosingScope;

			if (otherEnclRfClass.equals(ownerRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.STRICT);
			else if (ownerRfClass.isChildOfClassOrInterface(otherEnclRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.CHILDREN);
			else if (otherEnclRfClass.isChildOfClassOrInterface(ownerRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.OVERRIDDEN);
			else
				return new SearchMatchKindsWrapper(FunctionCallKind.FULL);
		} else if (other instanceof RfResultImplicitVariable) {
			// Same rules as the function branch, except that task and function kinds are not
			// compared; both names here are the owning functions' names.
			if(!getName().equals(((RfResultImplicitVariable)other).getName()))
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);
			
			RfNamedElement enclosingScopeOther = ((RfResultImplicitVariable) other).getEnclosingScope();
			// Both variables belong to the same scope object.
			if (enclosingScope == enclosingScopeOther)
				return new SearchMatchKindsWrapper(FunctionCallKind.STRICT);
			
			// Scopes that are not functions cannot be related through overriding.
			if (!(enclosingScope instanceof RfFunction) || !(enclosingScopeOther instanceof RfFunction))
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);
					
			RfFunction owner = (RfFunction) enclosingScope;
			RfFunction otherOwner = (RfFunction) enclosingScopeOther;
					
			if (!otherOwner.isVirtual() || !owner.isVirtual())
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);

			Set<RfClass> related = collectRelatedClasses(owner, owner.getEnclosingScope());

			if (!related.contains(otherOwner.getEnclosingScope()))
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);

			RfNamedElement otherEnclosingScope = otherOwner.getEnclosingScope();
			RfNamedElement ownerEnclosingScope = owner.getEnclosingScope();

			if (!(otherEnclosingScope instanceof RfClass) || !(ownerEnclosingScope instanceof RfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);
			RfClass otherEnclRfClass = (RfClass) otherEnclosingScope;
			RfClass ownerRfClass = (RfClass) ownerEnclosingScope;

			// The checks run in the opposite order to the function branch but give the same kinds:
			// the other owner's class below this one's is OVERRIDDEN, the reverse is CHILDREN.
			if (ownerRfClass.equals(otherEnclRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.STRICT);
			else if (otherEnclRfClass.isChildOfClassOrInterface(ownerRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.OVERRIDDEN);
			else if (ownerRfClass.isChildOfClassOrInterface(otherEnclRfClass))
				return new SearchMatchKindsWrapper(FunctionCallKind.CHILDREN);
			else
				return new SearchMatchKindsWrapper(FunctionCallKind.FULL);
		}
		// Any other kind of element never matches.
		return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH);
	}

	@Override
	public boolean checkEquals(Object other) {
		// Accepts whatever match kind the wrapper reports as acceptable, so related overrides can
		// compare equal, not only the same variable.
		return computeEquals(other).isAcceptable();
	}
	
	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver typesResolver) {
		// The variable's type is the function's associated type; throws ClassCastException if the
		// enclosing scope is not an RfFunction.
		return ((RfFunction)getEnclosingScope()).getAssociatedType(typesResolver);
	}

	@Override
	protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType assocType, boolean inAssert,
			boolean inConstraint, boolean inForeach) throws BuildCancelException {

	}

	@Override
	public boolean hasNoDefs(boolean includeUtils) {
		// A variable without an enclosing scope counts as having no definitions; otherwise it
		// follows its function.
		RfNamedElement e = getEnclosingScope();
		if(e == null)
			return true;
		return e.hasNoDefs(includeUtils);
	}

	@Override
	public boolean isDirtyElement() {
		// Counts as dirty when its function has no definitions, utilities included.
		return hasNoDefs(true);
	}
	
	
	/**
	 * Builds the class set used by computeEquals, in insertion order with the top class first.
	 * Returns an empty set when the given scope is not a class.
	 */
	private LinkedHashSet<RfClass> collectRelatedClasses(RfFunction owner, IRfScopeElement scopeElement) {
		LinkedHashSet<RfClass> related = new LinkedHashSet<RfClass>();
		if(!(scopeElement instanceof RfClass))
			return related;
		RfClass ownerRfClass = (RfClass) scopeElement;
		// The start and every visited class are reduced with getGenericClass, so the visited set
		// and the result hold those forms.
		RfClass base = ownerRfClass.getGenericClass();
		RfClass topClass = base;
		
		RfClass parent = topClass;
		Set<RfClass> visited = Collections.newSetFromMap(new IdentityHashMap<RfClass, Boolean>());
		// Walks the parent chain; the identity set stops the walk when a generic class comes round
		// again.
		while((parent = parent.getParent()) != null) {
			RfClass genericParent = parent.getGenericClass();
			if(visited.contains(genericParent))
				break;
			visited.add(genericParent);
			// Each ancestor with a local method of the same name and kind becomes the top class,
			// so the farthest such ancestor wins; with none, the top stays the owner's class.
			RfFunction f = owner.isTask() ? parent.getLocalTask(owner.getName()) : parent.getLocalFunction(owner.getName());
			if(f != null)
				topClass = parent;
		}
		
		// Cleared so the collection pass below can revisit classes already seen during the walk.
		visited.clear();

		// The top class is added but not marked visited, so a child's parent pass may reach it
		// again; the LinkedHashSet keeps a single copy.
		related.add(topClass.getGenericClass());
		collectParents(visited, related, topClass);
		collectChildren(visited, related, topClass);

		return related;
	}

	/**
	 * Adds the generic forms of the parent interfaces and then of the parent class, expanding each
	 * upward and downward; visited is shared with collectChildren, so a class already in it is
	 * skipped.
	 */
	private void collectParents(Set<RfClass> visited, LinkedHashSet<RfClass> related, RfClass ownerRfClass) {
		Collection<RfClass> parentInterfaces = ownerRfClass.getParentInterfaces();
		// Returns before the parent class is handled when there are no parent interfaces.
		if(parentInterfaces == null || parentInterfaces.isEmpty())
			return;
		for (RfClass c : parentInterfaces) {
			RfClass rc = c.getGenericClass();
			if(visited.contains(rc))
				continue;
			visited.add(rc);
			related.add(rc);
			collectParents(visited, related, c);
			collectChildren(visited, related, rc);
		}
		
		// only the direct parent is handled: the second pass finds it already visited
		RfClass parent = ownerRfClass.getParent();
		while (parent != null) {
			RfClass rc = parent.getGenericClass();
			if(visited.contains(rc))
				break;
			visited.add(rc);
			related.add(rc);
			collectParents(visited, related, rc);
			collectChildren(visited, related, rc);
		}
	}

	/**
	 * Adds each unseen child's generic class, then expands its parents and children, so siblings
	 * and their subclasses are reached too.
	 */
	private void collectChildren(Set<RfClass> visited, LinkedHashSet<RfClass> related, RfClass ownerRfClass) {
		Collection<RfClass> children = ownerRfClass.getChildren();
		if(children == null || children.isEmpty())
			return;
		for (RfClass c : children) {
			RfClass rc = c.getGenericClass();
			if(visited.contains(rc))
				continue;
			visited.add(rc);
			related.add(rc);
			collectParents(visited, related, rc);
			collectChildren(visited, related, rc);
		}
	}

	@Override
	public boolean isFunctionResultImplicit() {
		return true;
	}

	/**
	 * Follows the enclosing function's fast associated type; needs a non-null enclosing scope.
	 */
	@Override
	public IRfNamedElement xGetFastAssocType() {
		return getEnclosingScope().xGetFastAssocType();
	}



  /**
   * Performs the same walk as collectRelatedClasses, with addAncestorClasses and
   * addDescendantClasses in place of collectParents and collectChildren.
   */
  private LinkedHashSet<RfClass> getRelatedClasses(RfFunction function, IRfScopeElement scope) {
    LinkedHashSet<RfClass> relatedClasses = new LinkedHashSet<RfClass>();

    if (!(scope instanceof RfClass)) {
      return relatedClasses;
    }

    RfClass classForFunction = ((RfClass) scope).getGenericClass();

    RfClass rootClass = classForFunction;
    RfClass nextClass = classForFunction;
    // keep all the classes that redefine the function from model
    // either in the current model class or in parent classes from
    // module
    // the root class should be the one closest to systemverilog.root
    Set<RfClass> visitedClasses = Collections.newSetFromMap(new IdentityHashMap<RfClass, Boolean>());
    // because of the parametrized classes, we might get in an infinite loop
    // if we find the same class multiple times, we break the loop
    while ((nextClass = nextClass.getParent()) != null) {
      RfClass genericClass = nextClass.getGenericClass();
      if (visitedClasses.contains(genericClass)) {
        break;
      }
      visitedClasses.add(genericClass);

      RfFunction function1;
      if (function.isTask()) {
        function1 = nextClass.getLocalTask(function.getName());
      } else {
        function1 = nextClass.getLocalFunction(function.getName());
      }

      //TODO: do we need to go up the tree till the systemverilog.root if we do not find it anywhere?
      if (function1 != null) {
        // the function from model class redefines the
        // function from class
        // override the root class from class with the
        // class from model
        rootClass = nextClass;
      }
    }
    visitedClasses.clear();

    // put the completed path
    relatedClasses.add(rootClass.getGenericClass());

    addAncestorClasses(visitedClasses, relatedClasses, rootClass);
    addDescendantClasses(visitedClasses, relatedClasses, rootClass);

    return relatedClasses;
  }

  /**
   * Populates path with the ancestor classes (interfaces + parent) of the given class; nothing is added when the class
   * has no parent interfaces
   */
  private void addAncestorClasses(Set<RfClass> visitedClasses, LinkedHashSet<RfClass> path, RfClass clazz) {
    // handle interfaces first
    Collection<? extends RfClass> interfaces = clazz.getParentInterfaces();
    if (interfaces == null || interfaces.isEmpty()) {
      return;
    }
    for (RfClass interfaceClass : interfaces) {
      RfClass parentInterface = interfaceClass.getGenericClass();
      if (visitedClasses.contains(parentInterface)) {
        continue;
      }
      visitedClasses.add(parentInterface);
      path.add(parentInterface);
      addAncestorClasses(visitedClasses, path, interfaceClass);
      addDescendantClasses(visitedClasses, path, parentInterface);
    }

    // then the parent class; the loop ends once the parent has been visited
    RfClass nextClass = clazz.getParent();
    while (nextClass != null) {
      RfClass genericParentClass = nextClass.getGenericClass();
      if (visitedClasses.contains(genericParentClass)) {
        return;
      }
      visitedClasses.add(genericParentClass);
      path.add(genericParentClass);
      addAncestorClasses(visitedClasses, path, genericParentClass);
      addDescendantClasses(visitedClasses, path, genericParentClass);
    }
  }

  /**
   * Populates path with given class and all its child classes
   */
  private void addDescendantClasses(Set<RfClass> visitedClasses, LinkedHashSet<RfClass> path, RfClass clazz) {
    Collection<RfClass> children = clazz.getChildren();
    if (children == null || children.isEmpty()) {
      return;
    }
    // Each child is expanded both ways, which also reaches the child's other parent interfaces and
    // their relatives.
    for (RfClass child : children) {
      RfClass genericChild = child.getGenericClass();
      if (visitedClasses.contains(genericChild)) {
        continue;
      }
      visitedClasses.add(genericChild);
      path.add(genericChild);
      addAncestorClasses(visitedClasses, path, genericChild);
      addDescendantClasses(visitedClasses, path, genericChild);
    }
  }
}
