package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>,
    IRfScope
{
  // custom classes of the elements that may match themselves during a lookup
  private static final Set<Class<? extends IRfNamedElement>> customClasses = new HashSet<>();

  /**
   * True only if the named member has at least one definition; RfGenerateBlock members with
   * implicit names do not count, also inside an RfDuplicate.
   */
  protected boolean hasNamedMember(String name)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();

    if (members == null) {
      return false;
    }

    RfNamedElement member = members.get(name);

    if (member == null) {
      return false;
    }

    // For a duplicate, any one real entry is enough; if every entry is an implicit generate block
    // or has no definitions, the answer is false.
    if (member instanceof RfDuplicate) {
      for (RfNamedElement def : member.getMembers()) {
        if (def instanceof RfGenerateBlock && ((RfGenerateBlock) def).hasImplicitName()) {
          continue;
        }

        if (!def.hasNoDefs(false)) {
          return true;
        }
      }

      return false;
    }

    if (member instanceof RfGenerateBlock && ((RfGenerateBlock) member).hasImplicitName()) {
      // this is declared in a generate block, but it's not evident
      return false;
    }

    return !member.hasNoDefs(false);
  }

  /**
   * includeImplicit is ignored here; every caller gets the same map, and null means no members.
   */
  public DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean includeImplicit)
  {
    return internalGetMembers();
  }

  public Iterator<RfNamedElement> getLocalMembersIterator(boolean includeImplicit)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeImplicit);
    return members == null ? Collections.<RfNamedElement> emptyIterator() : members.iterator();
  }

  @Override
  public boolean hasLocalMembers()
  {
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    return !(members == null || members.isEmpty());
  }

  public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name, boolean includeImplicit)
  {
    return getLocalMember(type, name, includeImplicit, false);
  }

  /**
   * An RfDuplicate is returned whole only when it is asked for by type; otherwise the last
   * matching entry is returned, unless preferNoDef finds an entry that is not a definition.
   */
  public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name, boolean includeImplicit,
      boolean preferNoDef)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeImplicit);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      if (type == RfDuplicate.class) {
        return (T) member;
      }

      if (preferNoDef) {
        // return the first member that is not a definition
        IRfNamedElement firstNoDefMember = ((RfDuplicate) member).getFirstNoDefMember(type);

        if (firstNoDefMember != null) {
          return (T) firstNoDefMember;
        }

        // if we could not find a no-def member, fall back on last member
      }

      return ((RfDuplicate) member).getLastMember(type);
    } else if (type == RfField.class && member instanceof RfCoverpoint) {
      // a coverpoint is not reported as a field
      return null;
    } else if (member != null && type.isInstance(member)) {
      return (T) member;
    } else {
      return null;
    }
  }

  /**
   * Like getLocalMember, but a duplicate gives its first matching entry, and implicit members are
   * always asked for.
   */
  public <T extends IRfNamedElement> T getFirstLocalMember(Class<T> type, String name)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      if (type == RfDuplicate.class) {
        return (T) member;
      }

      return ((RfDuplicate) member).getFirstMember(type);
    } else if (type == RfField.class && member instanceof RfCoverpoint) {
      // a coverpoint is not reported as a field
      return null;
    } else if (member != null && type.isInstance(member)) {
      return (T) member;
    } else {
      return null;
    }
  }

  /**
   * Matches the exact runtime class against types, so subclasses do not match; a null types set
   * accepts any class.
   */
  @Override
  public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement scope)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(false);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      return ((RfDuplicate) member).getLastMember(types, scope);
    }

    return (member != null && (types == null || types.contains(member.getClass()))) ? member : null;
  }

  public Collection<RfTypeAlias> getTypeAliases()
  {
    return getLocalMembers(RfTypeAlias.class);
  }

  /**
   * Functions come before constraints in the result; the list is empty, never null, when there are
   * none.
   */
  public List<RfNamedElement> getExternImplementationCandidates()
  {
    List<RfNamedElement> candidates = new ArrayList<>();

    List<RfFunction> locals = getLocalMembers(RfFunction.class);
    if (locals != null) {
      candidates.addAll(locals);
    }

    List<RfConstraint> locals2 = getLocalMembers(RfConstraint.class);
    if (locals2 != null) {
      candidates.addAll(locals2);
    }

    return candidates;
  }

  /**
   * Returns null rather than an empty list when no non-task functions exist; getLocalTasks follows
   * the same rule.
   */
  public List<RfFunction> getLocalFunctions()
  {
    List<RfFunction> functions = getLocalMembers(RfFunction.class);

    if (functions == null) {
      return null;
    }

    List<RfFunction> list = new ArrayList<>();
    for (RfFunction rfFunction : functions) {
      if (!rfFunction.isTask()) {
        list.add(rfFunction);
      }
    }

    return list.isEmpty() ? null : list;
  }

  public List<RfFunction> getLocalTasks()
  {
    List<RfFunction> functions = getLocalMembers(RfFunction.class);

    if (functions == null) {
      return null;
    }

    List<RfFunction> list = new ArrayList<>();
    for (RfFunction rfFunction : functions) {
      if (rfFunction.isTask()) {
        list.add(rfFunction);
      }
    }

    return list.isEmpty() ? null : list;
  }

  /**
   * Unlike getLocalFunctions this may return an empty list; null means only that there are no
   * RfField members at all.
   */
  public List<RfField> getLocalFields()
  {
    Collection<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (!rfField.isEvent() && rfField.isField()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * Returns the local events.
   */
  public List<RfField> getLocalEvents()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (rfField.isEvent() && rfField.isField()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * The local fields that are not events, parameters, type parameters or arguments.
   */
  public List<RfField> getFields()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (!rfField.isEvent() && !rfField.isParameter() && !rfField.isTypeParameter() && !rfField.isArgument()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * All the signals of this scope, private ones included.
   */
  public List<? extends IRfNamedElement> getAllSignals()
  {
    // An empty prefix with flags 2 is meant to match every name at check level 2.
    return getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public IRfNamedElement getSignalWithPrefix(String prefix, int matchFlags)
  {
    return getFieldWithPrefix(prefix, matchFlags, 3, AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchFlags)
  {
    return getFieldsWithPrefix(prefix, matchFlags, 3, AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchFlags)
  {
    return getInstanceWithPrefix(prefix, matchFlags, 1);
  }

  /**
   * Returns the local members that are events.
   */
  public List<RfField> getEvents()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (rfField.isEvent()) {
        list.add(rfField);
      }
    }

    return list;
  }

  public List<RfStruct> getStructsUnions()
  {
    List<RfStruct> localMembers = getLocalMembers(RfStruct.class);

    if (localMembers == null) {
      return null;
    }

    List<RfStruct> list = new ArrayList<>();
    for (RfStruct rfStruct : localMembers) {
      if (rfStruct.isStruct() || rfStruct.isUnion()) {
        list.add(rfStruct);
      }
    }

    return list;
  }

  /**
   * Enum names act as a quick gate: with none, null is returned before the struct members are
   * scanned.
   */
  public Collection<RfStruct> getLocalEnumTypes()
  {
    Map<String, RfNamedElement> enumNames = getEnumNames();

    if (enumNames == null || enumNames.isEmpty()) {
      return null;
    }

    List<RfStruct> localMembers = getLocalMembers(RfStruct.class);

    if (localMembers == null) {
      return null;
    }

    List<RfStruct> list = new ArrayList<>();
    for (RfStruct rfStruct : localMembers) {
      if (rfStruct.isStruct() || rfStruct.isEnum()) {
        list.add(rfStruct);
      }
    }

    return list;
  }

  @Override
  public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfTypeAlias> map = new LinkedHashMap<>();
    // The identity set is built only from level 2 up, because only those levels recurse into other
    // scopes and can loop.
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfTypeAlias.class, 1,
        RfProject.fTypeAliasValidator, false, matchFlags, prefix, -1, checkLevel, accessModifier, true);

    return new ArrayList<>(map.values());
  }

  @Override
  public RfTypeAlias getTypeAliasWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    // A one-entry HashMap is enough because the single-result lookup stops at the first match.
    Map<String, RfTypeAlias> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfTypeAlias.class, 1,
        RfProject.fTypeAliasValidator, true, matchFlags, prefix, -1, checkLevel, accessModifier, true);

    // The first value is the only one, since the lookup stopped after one insert.
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchFlags)
  {
    // Scalar types are always looked up in the predefined global scope, never here; null is
    // returned until it exists.
    if (RfProject.PREDEFINED_GLOBAL == null) {
      return null;
    }

    return RfProject.PREDEFINED_GLOBAL.getScalarTypesWithPrefix(prefix, matchFlags);
  }

  @Override
  public RfScalarType getScalarTypeWithPrefix(String prefix, int matchFlags)
  {
    if (RfProject.PREDEFINED_GLOBAL == null) {
      return null;
    }

    return RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(prefix, matchFlags);
  }

  @Override
  public List<RfInterface> getInterfacesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfInterface> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfInterface.class, -1, false, matchFlags, prefix, checkLevel);

    // The result is wrapped in NullProtectedList even when empty.
    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfInterface getInterfaceWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfInterface> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfInterface.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfModule> getModulesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfModule> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfModule.class, -1, false, matchFlags, prefix, checkLevel);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfModule getModuleWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfModule> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfModule.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfProgram> getProgramsWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfProgram> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfProgram.class, -1, false, matchFlags, prefix, checkLevel);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfProgram getProgramWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfProgram> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfProgram.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  /**
   * Collects members of type fType whose names match prefix into classes, walking outward from
   * this scope; checkLevel 1 stops after local members, 2 also searches superclasses and loop
   * blocks, 3 also tries this element itself and enclosing scopes.
   */
  protected <T extends RfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> visited,
      Map<String, T> classes,
      Class<T> fType, int fCustomType, boolean first, int matchFlags, String prefix, int checkLevel)
  {
    // protect against recursivity
    if (visited != null && visited.contains(this)) {
      return;
    }

    // The visited set is passed along so the kind lookup can take part in the recursion guard.
    final RfNamedElement[] localMembersKind = internalGetLocalMembersKind(visited, fType, fCustomType, prefix,
        matchFlags);

    // Bit 1 of matchFlags asks for the first hit only; a value of exactly 1 also means exact
    // matching, so local names are accepted without calling matchesWithFlags.
    boolean firstOnly = (matchFlags & 1) != 0;
    boolean exactMatch = matchFlags == 1;
    // Bit 0x20 caps the result: every step stops once 100 entries are collected, for example after
    // the 100th prefix match in a large scope.
    boolean limitFlag = (matchFlags & 0x20) != 0;

    // local members
    if (localMembersKind != null) {
      for (RfNamedElement m : localMembersKind) {

        if (m != null) {
          // if we are looking for blocks and encounter an un-named block, skip it
          if (fType == RfActionBlock.class && !((RfActionBlock) m).isNamedBlock()) {
            continue;
          }

          // Keys already collected win, so a name found in an inner scope hides the same name from
          // superclasses and enclosing scopes reached later.
          if (classes.containsKey(m.getKey())) {
            continue;
          }
          if (exactMatch || prefix == null || DVTStringUtil.matchesWithFlags(m.getName(), prefix, matchFlags)) {
            classes.put(m.getKey(), (T) m);
            final int size = classes.size();
            // Here a local hit ends the search; on the later paths firstOnly or first only stops
            // once the map holds at least one entry.
            if (firstOnly || first || (limitFlag && size >= 100)) {
              return;
            }
          }
        }
      }
    }

    // instance holders also look for instances in their parent scopes
    if (checkLevel == 3 &&
        this instanceof RfInstanceHolder &&
        exactMatch &&
        (fType == RfInstance.class || fType == RfInstance.RfBindInstance.class) &&
        visited != null) {

      for (IRfScopeElement parentScope : ((RfInstanceHolder) this).getParentScopes()) {
        if (!visited.contains(parentScope) && parentScope instanceof RfNamedElement) {
          ((RfNamedElement) parentScope).internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first,
              matchFlags, prefix, 1);

          final int size = classes.size();
          if ((firstOnly || first) && size > 0 || (limitFlag && size >= 100)) {
            return;
          }
        }
      }
    }

    // check only current scope ...
    if (checkLevel == 1) {
      return;
    }

    // special case for RfClass: search in the parent classes
    if (this instanceof RfClass && (fType == RfConstraint.class || fType == RfStruct.class)) {

      RfClass parent = (RfClass) this;
      while ((parent = parent.getParent()) != null) {
        parent.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix, 1);

        final int size = classes.size();
        if ((firstOnly || first) && size > 0 ||
            (limitFlag && size >= 100)) {
          return;
        }
      }

    }

    // Action blocks also reach into nested for, foreach, forever or always blocks; any other
    // nested block is skipped.
    if (fType == RfActionBlock.class) {
      List<RfActionBlock> actionBlocks = getLocalMembers(RfActionBlock.class);

      if (actionBlocks != null) {
        for (RfActionBlock block : actionBlocks) {
          // The two qualifier values are ORed into one mask, so a block with either qualifier
          // passes.
          if (!block.isForOrForeach() && !block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOREVER.value() |
              IRfActionBlockElement.BlockQualifier.ALWAYS.value())) {
            continue;
          }

          block.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix, 1);

          final int size = classes.size();
          if ((firstOnly || first) && size > 0) {
            return;
          }
          if (limitFlag && size >= 100) {
            return;
          }
        }
      }

    }

    // ... or stop before checking this element and the enclosing scopes
    if (checkLevel == 2) {
      return;
    }

    // check this element itself
    if (!classes.containsKey(this.getName()) && fType.isInstance(this) &&
        customClasses.contains(getCustomClass()) &&
        (prefix == null || DVTStringUtil.matchesWithFlags(this.getName(), prefix, matchFlags))) {
      // A specialized class is reported as its generic class, so both share one entry under the
      // same name.
      classes.put(this.getName(),
          (this instanceof RfSpecializedClass) ? (T) (((RfSpecializedClass) this).getGenericClass()) : (T) this);
      final int size = classes.size();
      if (firstOnly || first || (limitFlag && size >= 100)) {
        return;
      }
    }

    // continue in the enclosing scope
    final RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {
      enclosingScope.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix,
          checkLevel);
    }

  }

  @Override
  public List<RfClass> getClassesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfClass> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    // Classes use SHOW_PRIVATE whatever the caller wants, so private classes always show up.
    internalGetMembersWithPrefix(visited, map, RfClass.class, 2, RfProject.fClassValidator, false,
        matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfClass getClassWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfClass> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfClass.class, 2, RfProject.fClassValidator, true,
        matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public RfFragment getFragmentWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfFragment> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFragment.class, 2,
        null, true, matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getFunctionsWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fFunctionValidator, false, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getFunctionWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fFunctionValidator, true, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getConstructorsWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    // Constructors differ from functions only by their validator and the false last flag.
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fConstructorValidator, false,
        matchFlags, prefix, -1, checkLevel, accessModifier, false);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getConstructorWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fConstructorValidator, true, matchFlags,
        prefix, -1, checkLevel, accessModifier, false);
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getTasksWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 4, RfProject.fTaskValidator, false, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getTaskWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 4, RfProject.fTaskValidator, true, matchFlags, prefix,
        -1, checkLevel, accessModifier, true);
    return map.isEmpty() ? null : map.values().iterator().next();
  }
}
