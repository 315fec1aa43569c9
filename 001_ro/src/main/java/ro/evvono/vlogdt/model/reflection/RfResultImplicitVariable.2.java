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
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * Implicit variable holding the result of a function; it bears the name of the enclosing function.
 */
public class RfResultImplicitVariable extends RfField implements IResultImplicitVariable {

  private static final long serialVersionUID = 2L;

  public RfResultImplicitVariable(RfFunction function) {
    // The variable takes its name, escaping and data type from the function it belongs to.
    super(function.getName(), function.isEscaped(), function.getDataType(), 4, 131072, null);

    setEnclosingScope(function);
  }

  public RfResultImplicitVariable(RfResultImplicitVariable other) {
    super(other);
  }

  @Override
  public boolean isPredefined() {
    // A result variable inside a predefined function counts as predefined even when its own flags
    // say otherwise.
    if (getEnclosingScope().isPredefined()) {
      return true;
    } else {
      return super.isPredefined();
    }
  }

  @Override
  public String getComment() {
    return "PREDEFINED: The result variable which returns a value of the method's return type";
  }

  /**
   * Compares this result variable with a function or another result variable and grades the match
   * for search; checkEquals accepts only the results that isAcceptable allows.
   */
  public SearchMatchKindsWrapper computeEquals(Object o) {
    if (super.checkEquals(o)) {
      return SearchMatchKindsWrapper.strict();
    } else {
      final RfNamedElement enclosingScope = getEnclosingScope();
      // A function with the same name and kind (task or function) matches its own result variable
      // strictly; a different function can only match when both are virtual and their classes are
      // related.
      if (o instanceof RfFunction && enclosingScope instanceof RfFunction) {
        RfFunction otherFunction = (RfFunction) o;
        final RfFunction classFunction = (RfFunction) enclosingScope;
        if (!getName().equals(otherFunction.getName())) {
          return SearchMatchKindsWrapper.noMatch();
        } else if ((otherFunction.isTask() && !classFunction.isTask()) || (!otherFunction.isTask() && classFunction.isTask())) {
          return SearchMatchKindsWrapper.noMatch();
        } else if (otherFunction == classFunction) {
          // strict match between search elements
          return SearchMatchKindsWrapper.strict();
        } else if (!otherFunction.isVirtual() || !classFunction.isVirtual()) {
          return SearchMatchKindsWrapper.noMatch();
        } else {
          // The related set is built from the topmost class that redefines the function, so
          // overrides anywhere in the hierarchy are found.
          final LinkedHashSet<RfClass> relatedClassesForClassFunction = getRelatedClasses(classFunction, classFunction.getEnclosingScope());
          if (relatedClassesForClassFunction.contains(otherFunction.getEnclosingScope())) {
            IRfScopeElement otherFunctionScope = otherFunction.getEnclosingScope();
            IRfScopeElement classFunctionScope = classFunction.getEnclosingScope();
            if (otherFunctionScope instanceof RfClass && classFunctionScope instanceof RfClass) {
              RfClass functionModelClass = (RfClass) otherFunctionScope;
              RfClass classFunctionClass = (RfClass) classFunctionScope;
              if (functionModelClass.equals(classFunctionClass)) {
                // strict match between same search elements
                return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.STRICT);
              } else if (classFunctionClass.isChildOfClassOrInterface(functionModelClass)) {
                // model class is parent of class class
                return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.CHILDREN);
              } else if (functionModelClass.isChildOfClassOrInterface(classFunctionClass)) {
                // model class is child of class class
                return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.OVERRIDDEN);
              } else {
                // model class and class class has common parent
                return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.FULL);
              }
            } else {
              // nu s-a putut face un full match
              return SearchMatchKindsWrapper.noMatch();
            }
          }
        }
      }

      if (o instanceof RfResultImplicitVariable) {
        final RfResultImplicitVariable other = (RfResultImplicitVariable) o;
        if (!getName().equals(other.getName())) {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
        }

        final RfNamedElement otherEnclosingScope = other.getEnclosingScope();
        // Two result variables of the same function match strictly without any class check.
        if (enclosingScope == otherEnclosingScope) {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.STRICT);
        }

        if (!(enclosingScope instanceof RfFunction && otherEnclosingScope instanceof RfFunction)) {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
        }

        final RfFunction myEnclosingFunction = (RfFunction) enclosingScope;
        final RfFunction otherEnclosingFunction = (RfFunction) otherEnclosingScope;
        // Result variables of non-virtual functions only match when they share the same function.
        if (!myEnclosingFunction.isVirtual() || !otherEnclosingFunction.isVirtual()) {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
        }

        final LinkedHashSet<RfClass> relatedClassesForClassFunction = getRelatedClasses(myEnclosingFunction, myEnclosingFunction.getEnclosingScope());
        if (!relatedClassesForClassFunction.contains(otherEnclosingFunction.getEnclosingScope())) {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
        }

        final IRfScopeElement functionModelEnclosingClass = myEnclosingFunction.getEnclosingScope();
        final IRfScopeElement classFunctionEnclosingClass = otherEnclosingFunction.getEnclosingScope();
        if (functionModelEnclosingClass instanceof RfClass && classFunctionEnclosingClass instanceof RfClass) {
          RfClass functionModelClass = (RfClass) functionModelEnclosingClass;
          RfClass classFunctionClass = (RfClass) classFunctionEnclosingClass;
          if (functionModelClass.equals(classFunctionClass)) {
            // strict match between same search elements
            return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.STRICT);
          } else if (classFunctionClass.isChildOfClassOrInterface(functionModelClass)) {
            // model class is parent of class class
            return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.OVERRIDDEN);
          } else if (functionModelClass.isChildOfClassOrInterface(classFunctionClass)) {
            // model class is child of class class
            return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.CHILDREN);
          } else {
            // model class and class class has common parent
            return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.FULL);
          }
        } else {
          return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
        }
      }
      return new SearchMatchKindsWrapper(RfFunction.FunctionCallKind.NO_MATCH);
    }
  }

  @Override
  public boolean checkEquals(Object o) {
    return computeEquals(o).isAcceptable();
  }

  @Override
  public IRfNamedElement getAssociatedType(RfTypesResolver typesResolver) {
    // Assumes the enclosing scope is an RfFunction; any other scope throws ClassCastException.
    return ((RfFunction) getEnclosingScope()).getAssociatedType(typesResolver);
  }

  @Override
  protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType assocType, boolean reportErrors, boolean restartAnalyze, boolean checkForChanges) throws BuildCancelException {

  }

  @Override
  public boolean hasNoDefs(boolean inEditor) {
    final RfNamedElement enclosingScope = getEnclosingScope();
    // With no enclosing function the variable counts as having no definitions, and so it is
    // treated as dirty.
    return enclosingScope == null ? true : enclosingScope.hasNoDefs(inEditor);
  }

  @Override
  public boolean isDirtyElement() {
    return hasNoDefs(true);
  }

  @Override
  public boolean isFunctionResultImplicit() {
    return true;
  }

  @Override
  public IRfNamedElement xGetFastAssocType() {
    return getEnclosingScope().xGetFastAssocType();
  }

  /**
   * Collects the generic classes linked to the function's class: the topmost ancestor that
   * declares a local function or task with that name, and everything reachable from it through
   * parents, interfaces and children.
   */
  private LinkedHashSet<RfClass> getRelatedClasses(RfFunction function, IRfScopeElement scope) {
    LinkedHashSet<RfClass> relatedClasses = new LinkedHashSet<RfClass>();

    // A function outside a class has no related classes, which makes every virtual match check
    // fail.
    if (!(scope instanceof RfClass)) {
      return relatedClasses;
    }

    // Classes are compared by their generic form, so specializations of a parameterized class
    // count as one class.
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
      // With parameterized classes the parent chain can come back to a class already seen;
      // stopping here keeps the walk from looping forever.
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
    // The same set is reused as the visited set for the walk below, so it must start empty.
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
    // Returning early when there are no interfaces also skips the parent class walk below.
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
    // The loop never moves nextClass, so it ends only through the visited check on its second
    // pass.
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
    for (RfClass child : children) {
      RfClass genericChild = child.getGenericClass();
      if (visitedClasses.contains(genericChild)) {
        continue;
      }
      // Marking a class visited before recursing keeps the ancestor and descendant walks, which
      // call each other, from revisiting it.
      visitedClasses.add(genericChild);
      path.add(genericChild);
      addAncestorClasses(visitedClasses, path, genericChild);
      addDescendantClasses(visitedClasses, path, genericChild);
    }
  }

}
