package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.AccessModifier;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public class RfVerilog implements Serializable {

  // data types
  private DVTLinkedHashMap<String, RfClass> fClasses;
  private DVTLinkedHashMap<String, RfScalarType> fScalars;

  // functions and property sequences
  private DVTLinkedHashMap<String, RfFunction> fFunctions;

  private DVTLinkedHashMap<String, RfPropertySequence> fPropertySequences;

  private List<RfNonStandardFunction> fExternalSpecificSystemMethods;

  /**
   * Find all classes with a specified prefix name.
   * @param prefixName The prefix to search for
   * @param matchingType The matching type for search
   * @return a collection of all items.
   */
  public List<RfClass> getClassesWithPrefix(String prefixName, int matchingType, int mcdLevel) {
    return internalGetResultList(fClasses, prefixName, matchingType);
  }

  /**
   * Find a class with specified prefix name.
   * @param prefixName The prefix to search for
   * @param matchingType The matching type for search
   * @return the first found class
   */
  public RfClass getClassWithPrefix(String prefixName, int matchingType, int mcdLevel) {
    return internalGetResultElem(fClasses, prefixName, matchingType);
  }

  /**
   * Get all classes from the project's scope.
   *
   * @return a collection with all classes
   */
  public Collection<RfClass> getAllClasses() {
    return fClasses.values();
  }

  /**
   * Find all scalar types with specified prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a list with all found items.
   */
  public List<RfScalarType> getScalarTypesWithPrefix(String prefixName, int matchingType) {
    return internalGetResultList(fScalars, prefixName, matchingType);
  }

  /**
   * Find a property sequence with specified prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a property sequence found.
   */
  public RfPropertySequence getPropertySequenceTypeWithPrefix(String prefixName, int matchingType) {
    return internalGetResultElem(fPropertySequences, prefixName, matchingType);
  }

  /**
   * Find a scalar type with one specified prefix name.
   *
   * @param prefixName The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a type, if found.
   */
  public RfScalarType getScalarTypeWithPrefix(String prefixName, int matchingType) {
    return internalGetResultElem(fScalars, prefixName, matchingType);
  }

  /**
   * Get a collection with all scalars found.
   *
   * @return Returns a collection with all scalars.
   */
  public Collection<RfScalarType> getAllScalars() {
    return fScalars.values();
  }

  /**
   * Find a function by its prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for functions with that visibility.
   * @return Returns the first function found, if any.
   */
  public RfFunction getFunctionWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    // A matching type of exactly 1 means an exact-name search, answered by one map lookup on the
    // key instead of a scan. Any other value goes through DVTStringUtil.regionMatches over all
    // entries, in map order.
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return null;
      }
      if (fun.isTask()) {
        return null;
      }
      // Visibility rule shared by all the function and task lookups: SHOW_PRIVATE lets every
      // element through, SHOW_PUBLIC drops private and protected ones, and any other modifier
      // drops only private ones.
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return null;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return null;
        }
      }
      return fun;
    } else {
      // Scan in map order and return the first non-task that passes the visibility rule and
      // matches the name, so the result depends on insertion order when several match.
      for (RfFunction element : fFunctions.values()) {
        if (element.isTask()) {
          continue;
        }
        if (accessModifier != AccessModifier.SHOW_PRIVATE) {
          if (element.isPrivate()) {
            continue;
          }
        }
        if (accessModifier == AccessModifier.SHOW_PUBLIC) {
          if (element.isProtected()) {
            continue;
          }
        }
        if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
          return element;
        }
      }
      return null;
    }
  }

  /**
   * Find a task by its prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for tasks with that visibility.
   * @return Returns the first task found, if any.
   */
  public RfFunction getTaskWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return null;
      }
      // Same fast path as getFunctionWithPrefix, but a non-task under the exact name counts as not
      // found, because functions and tasks share one map.
      if (!fun.isTask()) {
        return null;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return null;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return null;
        }
      }
      return fun;
    } else {
      for (RfFunction element : fFunctions.values()) {

        if (!element.isTask()) {
          continue;
        }
        if (accessModifier != AccessModifier.SHOW_PRIVATE) {
          if (element.isPrivate()) {
            continue;
          }
        }
        if (accessModifier == AccessModifier.SHOW_PUBLIC) {
          if (element.isProtected()) {
            continue;
          }
        }
        if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
          return element;
        }
      }
      return null;
    }
  }

  /**
   * Get all functions with a specified prefix name, from this scope.
   *
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for functions with that visibility.
   * @return Returns a list with all functions found.
   */
  public List<RfFunction> getFunctionsWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    List<RfFunction> result = new ArrayList<>();
    // When bit 0 of matchingType is set (and the value is not exactly 1), the scan stops at the
    // first match. A list of more than one element therefore comes back only when bit 0 is clear.
    boolean regardLess = ((matchingType & 1) != 0);
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // An exact-name search can yield at most one entry, so the list holds zero or one function.
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return result;
      }
      if (fun.isTask()) {
        return result;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return result;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return result;
        }
      }
      result.add(fun);
      return result;
    }
    for (RfFunction element : fFunctions.values()) {
      if (element.isTask()) {
        continue;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (element.isPrivate()) {
          continue;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (element.isProtected()) {
          continue;
        }
      }
      if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
        result.add(element);
        if (regardLess) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Find all functions and tasks; do not check their visibility.
   *
   * @return Returns list with all functions.
   */

  public List<RfFunction> getAllFunctionsAndTasks() {
    // Copied into a fresh list, so callers may modify the result without touching fFunctions. A
    // null map gives an empty list.
    List<RfFunction> result = new ArrayList<>();
    if (fFunctions != null) {
      result.addAll(fFunctions.values());
    }
    return result;
  }

  /**
   * Find all tasks with a specified prefix name, from this scope.
   *
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for tasks with that visibility.
   * @return Returns a list with all tasks found.
   */
  public List<RfFunction> getTasksWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    List<RfFunction> result = new ArrayList<>();
    // Same stopping rule as getFunctionsWithPrefix: with bit 0 set, only the first matching task
    // is returned.
    boolean regardLess = ((matchingType & 1) != 0);
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return result;
      }
      if (!fun.isTask()) {
        return result;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return result;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return result;
        }
      }
      result.add(fun);
      return result;
    }
    for (RfFunction element : fFunctions.values()) {
      if (!element.isTask()) {
        continue;
      }

      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (element.isPrivate()) {
          continue;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (element.isProtected()) {
          continue;
        }
      }
      if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
        result.add(element);
        if (regardLess) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Find all members (declared locally) that are of some specified type. If none is specified, this method
   * will return all members that are declared locally : functions, classes and scalar types.
   *
   * The prefix may not be specified (if null). Use matching types for search purposes.
   *
   * @param result The list where we collect results into
   * @param searchTypes The type of elements to search for. If none is specified, it returns all members;
   * @param prefixName  The prefix name to search for.
   * @param matchingType  The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private).
   * @param elemFilter Pass null or a filter that must return true in order to add the element in the result list
   * @throws MaxSizeReachedException when the filter's maximum result size is reached
   */
  public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> searchTypes,
      String prefixName, int matchingType, int mcdLevel, AccessModifier accessModifier,
      IRfElementFilter elemFilter)
      throws MaxSizeReachedException {
    // An empty prefix yields nothing, while a null prefix means no name filter and collects every
    // member of the requested kinds.
    if ((prefixName != null) && (prefixName.length() == 0)) {
      return;
    }
    // A null searchTypes walks functions, classes and scalars in that order, so a result with a
    // size limit fills with functions first.
    if ((searchTypes == null) || (searchTypes == RfFunction.class)) {
      if (fFunctions != null) {
        internalGetLocalMembers(result, searchTypes, fFunctions.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
    if ((searchTypes == null) || (searchTypes == RfClass.class)) {
      if (fClasses != null) {
        internalGetLocalMembers(result, searchTypes, fClasses.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
    if ((searchTypes == null) || (searchTypes == RfScalarType.class)) {
      if (fScalars != null) {
        internalGetLocalMembers(result, searchTypes, fScalars.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
  }

  /**
   * Adds to the result the candidates that match the type, the filter and the prefix.
   */
  private <T extends IRfNamedElement> void internalGetLocalMembers(Collection<T> result,
      Class<T> searchTypes, Collection<? extends IRfNamedElement> moreData,
      String prefixName, int matchingType, int mcdLevel, AccessModifier accessModifier,
      IRfElementFilter elemFilter) throws MaxSizeReachedException {

    for (IRfNamedElement element : moreData) {
      if (searchTypes != null) {
        if (!searchTypes.isInstance(element)) {
          continue;
        }
      }
      // The filter runs before the name check. It sees every element of the right type, not only
      // the ones that match the prefix.
      if ((elemFilter != null) && !elemFilter.validElement(element)) {
        continue;
      }
      if ((prefixName != null)
          && !DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
        continue;
      }
      // The unchecked cast holds because searchTypes.isInstance was checked above. With a null
      // searchTypes, the caller's T must accept every kind of member.
      result.add((T) element);

      // stop at max size
      if (elemFilter != null) {
        // The check runs after the add, so when the exception is thrown the result already holds
        // exactly resultMaxSize elements. Callers must catch MaxSizeReachedException and still use
        // the collected list.
        if (elemFilter.resultMaxSize() == result.size()) {
          throw new MaxSizeReachedException();
        }
      }

    }
  }

  /** Find the local member that has exactly this name. */
  public RfNamedElement getLocalMember(String name, Set<Class<? extends IRfNamedElement>> searchTypes,
      boolean goesUp, boolean referredLibraries) {
    // Lookup precedence is functions, then classes, then scalars. The first non-null hit wins, so
    // a function hides a class or scalar with the same name.
    RfNamedElement result = null;
    if ((searchTypes == null) || (searchTypes.contains(RfFunction.class))) {
      if (fFunctions != null) {
        result = fFunctions.get(name);
      }
    }
    if (result == null) {
      if ((searchTypes == null) || searchTypes.contains(RfClass.class)) {
        if (fClasses != null) {
          result = fClasses.get(name);
        }
      }
    }
    if (result == null) {
      if ((searchTypes == null) || searchTypes.contains(RfScalarType.class)) {
        if (fScalars != null) {
          result = fScalars.get(name);
        }
      }
    }
    return result;
  }

  /**
   * Internal method for getting the results into a list.
   *
   * @param list        The list with all elements to search in
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   */

  private <T extends RfNamedElement> List<T> internalGetResultList(DVTLinkedHashMap<String, T> list, String prefixName,
      int matchingType) {

    // In the exact-name path the map lookup result is added as is, even when nothing was found.
    NullProtectedList<T> result = new NullProtectedList<>();
    if (list == null) {
      return result;
    }

    // for search elements with this name EXACTLY
    boolean returnMany = (matchingType & 1) != 0;
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      T fun = list.get(prefixName);
      result.add(fun);
      return result;
    }

    for (T element : list.values()) {
      if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType)) {
        result.add(element);
        if (returnMany) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * @param list The list to searh in
   * @param prefixName The prefix name/name to search for
   * @param matchingType The type of matching
   * @return The first element found, or null;
   */
  private <T extends RfNamedElement> T internalGetResultElem(DVTLinkedHashMap<String, T> list,
      String prefixName, int matchingType) {

    if (list == null) {
      return null;
    }

    // for search elements with this name EXACTLY
    boolean returnMany = (matchingType & 1) != 0;
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      T fun = list.get(prefixName);
      return fun;
    }

    for (T element : list.values()) {
      // Only a match that occurs while bit 0 of matchingType is set is returned. With bit 0 clear
      // the loop finds nothing and the method returns null.
      if (DVTStringUtil.regionMatches(element.getName(), prefixName, matchingType) && returnMany) {
        return element;
      }
    }
    return null;
  }

  /**
   * Removes the User Defined System Methods from the project functions.
   */
  public void cleanUserDefinedSystemMethods() {
    // Entries are removed through the iterator so the map can be changed while it is being walked.
    // Only RfUserDefinedSystemFunction instances go; simulator-specific and parsed functions stay.
    Iterator<RfFunction> it = fFunctions.iterator();
    while (it.hasNext()) {
      RfFunction function = it.next();
      if (function instanceof RfUserDefinedSystemFunction) {
        it.remove();
      }
    }
  }

  /**
   * Method for adding user defined functions.
   *
   * @param userDefinedFunctions a list with user defined functions
   */
  public void addUserDefinedFunctions(List<String> userDefinedFunctions) {
    if (userDefinedFunctions == null) {
      return;
    }

    // User-defined functions are created with an empty return type name and a flag of 0, while
    // tasks below get "void" and 1. cleanUserDefinedSystemMethods removes both kinds together.
    for (String function : userDefinedFunctions) {
      fFunctions.put(null, new RfUserDefinedSystemFunction(function, RfProject.getSimpleDataType(""),
          0));
    }

  }

  /**
   * Method for adding user defined tasks.
   *
   * @param userDefinedFunctions a list with user defined tasks
   */
  public void addUserDefinedTasks(List<String> userDefinedFunctions) {
    // A null list is ignored, the same as an empty one.
    if (userDefinedFunctions == null) {
      return;
    }

    for (String function : userDefinedFunctions) {
      fFunctions.put(null, new RfUserDefinedSystemFunction(function, RfProject.getSimpleDataType("void"),
          1));
    }
  }

  public void addSimulatorSpecificSystemMethods() {
    // Each simulator-specific method is stored under its own name, so the exact-name lookups in
    // this class can find it. fExternalSpecificSystemMethods must be set before this is called.
    for (RfNonStandardFunction function : fExternalSpecificSystemMethods) {
      fFunctions.put(function.getName(), function);
    }
  }

}
