package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

  protected transient ListContainer<RfDefElement> fDefs;

  /**
   * Gets the name of this element parent (scope) or an empty string if no parent scope is found
   * @return - name of this element parent (scope) or an empty string if no parent scope is found
   */
  public String getEnclosingScopeName(Class<?>... skipClasses) {
    // The given classes are passed on as the set of scope kinds to skip when finding the enclosing
    // scope. The result is empty when no enclosing scope is found.
    IRfNamedElement enclosingScope = this.getEnclosingScope(new HashSet<Class<?>>(Arrays.asList(skipClasses)));
    return enclosingScope == null ? "" : enclosingScope.getName();
  }


  


  /**
   * Retrieves the file entity under which this element is declared.
   */
  public RfFileDef getFile() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getDefFile() : null;
  }

  /**
   * <p>Gets the line at which this element was defined. Can be 0 if there is no declaration</p>.
   */
  @Override
  public int getLine() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getStartLine() : 0;
  }



  /**
   * Gets start offset (number) of FIRST character of this element declaration.
   * @return  -FIRST character number or 0 if no declaration exists
   */
  public int getStartOffset() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.getStartOffset() : 0;
  }

  /**
   * Gets the raw definition comment (without // and / *) for
   * this instance (the declaration comment @see IRfDef interface).
   *
   * @return the raw comment (without the // and / * chars) which was a the declaration
   *   or empty string if no comment is available.
   */
  public String getRawComment() {
    RfDefElement declaration = this.getDeclaration();
    return (declaration != null ? declaration.getRawDefComment() : "");
  }
  /**
   * Gets the raw definition comment (without // and / *) 
   *
   * @return the raw comment (without the // and / * chars) which was declared
   *   or empty string if no comment is available.
   */
  @Override
  public String getRawUntrimmedComment(String lineWrap) {
    CommentBlock cb = getCommentBlock();
    return cb == null ? "" : cb.toRawUntrimmedString(lineWrap);
  }

  /**
   * Gets the definition comment (without // and / *) for
   * this instance (the declaration comment @see IRfDef interface).
   *
   * @return the comment which was a the declaration
   *   or empty string if no comment is available.
   */
  @Override
  public String getComment() {
    RfDefElement declaration = this.getDeclaration();
    return (declaration != null ? declaration.getDefComment() : "");
  }





  /**
   * @return - true if the declaration of this element is deprecated
   */
  public boolean isDeprecated() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.isDeprecated() : false;
  }

  /**
   * Will return the qualified name using a types resolver built for the given path.
   * @param elemScope - the scope from where this qualified name is requested
   * @param path - the element path used to build the types resolver
   * @param qualifyOptions - options to be used when creating the qualified name
   * @return - qualified name
   * @see RfTypesResolver
   */
  @Override
  public String getQualifiedName(IRfScopeElement elemScope , ElementPath path, int qualifyOptions) {
    StringBuilder sb = new StringBuilder();
    RfTypesResolver context = RfTypesResolver.forPath(elemScope, path,
        getRfProject() != null ? getRfProject().getELManager() : null, 
            8);
    getQualifiedName(sb, context, elemScope, qualifyOptions, null);
    return sb.toString();
  }
  
  public final String getQualifiedName(RfTypesResolver context, IRfScopeElement elemScope ,int qualifyOptions) {
    StringBuilder sb = new StringBuilder();
    getQualifiedName(sb, context, elemScope, qualifyOptions, null);
    return sb.toString();
  }
  

  protected void getQualifiedName(StringBuilder sb, RfTypesResolver context, IRfScopeElement elemScope , 
      int qualifyOptions, RfNamedElement lastChild) {
    if (lastChild != null) {
      // When option 32 is set and this scope can already be found from elemScope, the scope is
      // left out of the name, along with all the scopes above it.
      if (IRfNamedElement.QualifiedNameOptions.contains(
          32, qualifyOptions) &&
            DVTRfUtils.findScope(elemScope, this, false) != null) {
         return;
      }
      
    }

    // Option 1 asks for the full chain of enclosing scopes, with the project itself left out. Each
    // parent writes its own prefix first and then appends this element's separator.
    if (IRfNamedElement.QualifiedNameOptions.contains(
        1, qualifyOptions)) {
      RfNamedElement parent = getEnclosingScope();
      if (parent != null && !(parent instanceof RfProject)) {
        parent.getQualifiedName(sb, context, elemScope, qualifyOptions, this);
      }
    }
    sb.append(getName());
    if (lastChild != null) {
      // "::" is used only when this scope allows static access and the child is static; every
      // other case uses ".". For example, a static member of a class gives "c::m", and an instance
      // member gives "c.m".
      sb.append(canStaticAccess() && lastChild.isObjectStatic() ? "::" : ".");
    }
  }

  /**
   * Returns the name of this element extended with parameters (if needed).
   */
  @Override
  public String getTooltipSignature(IRfScopeElement scopeElement, ElementPath path, Hid hid, boolean requestBind) {
    RfProject project = getRfProject();

    IRfScopeElement scopeElm = scopeElement instanceof IRfDefElement ? ((IRfDefElement)scopeElement).getNamedElement() : scopeElement; 

    // Without a project, the resolver is built with no elaboration manager.
    RfTypesResolver context = project != null
        ? RfTypesResolver.forPath(scopeElm, path, project.getELManager(),
            12)
        : RfTypesResolver.forProject(scopeElement, (IRfSingleLangProject)null, 
            12);

    // resolve the hid in the context of the scope element before computing the signature
    if (hid != null) {

      if (scopeElm instanceof IRfNamedElement) {
        IRfNamedElement namedElement = (IRfNamedElement) scopeElm;
        IHidEvaluationGuardian ee = ELUtils.createHidEvaluationGuardian(
            ELConstants.EvalExceptionZone.RANGE, namedElement, path , true, context.getManager());
        IRfNamedElement elem = hid.getElement();
        // For predefined elements, such as built-in methods, the parent hid is resolved in place
        // of the hid itself. If that parent hid is null, nothing is resolved.
        if (elem != null && elem.isPredefined()){
          Hid parentHid = hid.getParentHid();
          if (parentHid != null) {
            context.resolveHidInContext(parentHid, ee, (scopeElm instanceof IRfNamedElement) ? ((IRfNamedElement)scopeElm).getParserPath() : null , false);
          }
        } else {
          context.resolveHidInContext(hid, ee, (scopeElm instanceof IRfNamedElement) ? ((IRfNamedElement)scopeElm).getParserPath() : null , false);
        }
      }
    }

    return getSignature(context);
  }






  /**
   * Places the hids of the given path in the hot-swap cache; if they were already
   * cached, the hids added since then are cleaned and removed
   */
  public void addDesignElementsHidsInCache(RfHidHolder hidHolder, ParserPath path) {
    Map<ParserPath, ListContainer<IHidObject>> hidsMap = hidHolder.getHidObjectsMap();
    if (hidsMap == null || hidsMap.isEmpty()) {
      return;
    }

    Map<IRfNamedElement , Map<ParserPath , ListContainer<IHidObject>>> cache = DVTRfUtils.DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE;

    // One cache map is created per design element, and it is kept for later calls so the snapshots
    // survive between them.
    if (!cache.containsKey(this)) {
      cache.put(this, new HashMap<ParserPath , ListContainer<IHidObject>>());
    }

    Map<ParserPath, ListContainer<IHidObject>> cacheObjectsMap = DVTRfUtils.DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.get(this);
    ListContainer<IHidObject> hids = hidsMap.get(path);


    if (hids != null) {
      // The sublist trimming and copying need a java.util.List; any other ListContainer form
      // leaves both the holder and the cache untouched.
      if (!(hids instanceof List)) {
        return;
      }
      ListContainer<IHidObject> cacheHids = cacheObjectsMap.get(path);
      if (cacheHids != null) {
        int i = cacheHids.size();
        // keep old hids which were calculated previously: from 0 to i
        // those hids will be re-used in the next simulation (HINT: don't change the code)
        List<IHidObject> list = ((List<IHidObject>)hids).subList(i, hids.size());
        for (IHidObject hid : list) {
          // Each dropped Hid is deep-cleaned before it leaves the list, so nothing it still
          // references lingers once it is unreachable from the holder.
          if (hid instanceof Hid) {
            ((Hid)hid).deepClean();
          }
        }
        list.clear();
      } else {
        // On the first call for a path, the cache takes a snapshot copy of the current hids. A
        // later call then sees that snapshot's size as the count of hids to keep.
        cacheObjectsMap.put(path, new ArrayListContainer<IHidObject>(hids.size()));
        ListContainer<IHidObject> iHidObjects = cacheObjectsMap.get(path);
        if (!(iHidObjects instanceof List)) {
          return;
        }
        ((List<IHidObject>)iHidObjects).addAll((List<IHidObject>) hids);
      }
    }
  }

  @Override
  public void removeCache(Map<ParserPath, ListContainer<IHidObject>> pathHidsMap) {
    Map<ParserPath, ListContainer<IHidObject>> hidsMap = internalGetHidHolder().getHidObjectsMap(); // default hids
    if (hidsMap == null || hidsMap.isEmpty()) {
      return;
    }

    for (Map.Entry<ParserPath, ListContainer<IHidObject>> entry : pathHidsMap.entrySet()) {
      ParserPath entryPatch = entry.getKey();
      ListContainer<IHidObject> entryHids = entry.getValue();
      ListContainer<IHidObject> defaultHids = hidsMap.get(entryPatch);
      // Paths without a List-backed default hid container are skipped, and their entry lists are
      // left as they are.
      if (!(defaultHids instanceof List)) {
        continue;
      }
      List<IHidObject> hids = (List<IHidObject>)defaultHids;
      // Each listed hid is removed from the element's own default hid list and deep-cleaned. After
      // that, the caller's per-path list and the whole map are emptied.
      for (IHidObject iHidObject : entryHids) {
        hids.remove(iHidObject);
        if (iHidObject instanceof Hid) {
          ((Hid)iHidObject).deepClean();
        }
      }
      if (entryHids instanceof List) {
        List<IHidObject> entryHids1 = (List<IHidObject>)entryHids;
        entryHids1.clear();
      }
    }
    pathHidsMap.clear();
  }

  public void removeDef(IncrementalDeltaContainer changes, RfDefElement def) {
    if (fDefs != null) {
      // The container is reassigned because the remove helper may return a different container
      // instance than the one it was given.
      fDefs = OptimizedUtils.listContainerRemove(fDefs, def);
    }
    boolean hotSwapEnabled = DVTRunLaunchCache.getInstance().isHotSwapEnabled();
    // remove from the cache all objects defined in the current file
    RfFileDef defFile = def.getDefFile();
    if (defFile != null) {
      ParserPath defFilePath = defFile.getParserPath();
      RfHidHolder hidHolder = internalGetHidHolder();
      if (hidHolder != null && defFilePath != null) {
        // With hot-swap on, modules, generate blocks and waits keep their earlier hids for reuse
        // and only drop the ones added since. Every other case invalidates all hids recorded for
        // the removed file.
        if (hotSwapEnabled && (this instanceof RfModule || this instanceof RfGenerateBlock || this instanceof RfWait)) {
          addDesignElementsHidsInCache(hidHolder, defFilePath);
        } else {
          hidHolder.invalidate(defFilePath);
        }
      }
    }
  }

  public void removeMember(RfNamedElement namedElement) {
    String key = namedElement.getName();
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    RfNamedElement oldValue = members.get(key);
    // When the key is held by an RfDuplicate, only this element is taken out of the duplicate. The
    // duplicate entry itself stays in the members map.
    if (oldValue instanceof RfDuplicate) {
      RfDuplicate dup = (RfDuplicate)oldValue;
      dup.removeMember(namedElement);
    } else {
      members.remove(key);
    }

    // remove the key from the different caches too
    if (namedElement instanceof RfFunction && namedElement.isPure()) {
      Set<String> pifs = getPureFuncNames();
      if (pifs != null)
        pifs.remove(key);
    } else if (namedElement instanceof RfFunction && namedElement.hasVirtualQualifier()) {
      Set<String> vifs = getVirtualFuncNames();
      if (vifs != null)
        vifs.remove(key);
    } else if (namedElement instanceof RfField && ((RfField)namedElement).isEnumElement()) {
      RfNamedElement enumParent = namedElement;
      // This mirrors addMember: the literal is removed from each enclosing scope while the walk
      // keeps passing through RfStruct parents. Unlike addMember, the walk does not stop at
      // specialized types.
      do {
        enumParent = enumParent.getEnclosingScope();
        if (enumParent == null) {
          break;
        }
        Map<String, RfNamedElement> enumNames = enumParent.getEnumNames();
        if (!enumNames.isEmpty()) {
          RfNamedElement enumField = enumNames.get(key);
          // An RfDuplicate that has no local members left is removed by key, just like a single
          // literal.
          if (enumField instanceof RfDuplicate && enumField.hasLocalMembers()) {
            RfDuplicate dup = (RfDuplicate)enumField;
            dup.removeMember(namedElement);
          } else {
            enumNames.remove(key);
          }
        }
      } while (enumParent instanceof RfStruct);
    } else if (namedElement instanceof RfActionBlock) {
      Set<String> aifs = getActionBlockNames();
      if (aifs != null)
        aifs.remove(key);
    } else if (namedElement instanceof RfField && (((RfField)namedElement).isTypeParameter() || ((RfField)namedElement).isParameter())) {
      Set<String> names = getParamNames();
      if (names != null)
        names.remove(key);
      if (namedElement instanceof RfField && (((RfField)namedElement).isTypeParameter())) {
        names = getTypeParamNames();
        if (names != null)
          names.remove(key);
      }
    } else if (namedElement instanceof RfVunit) {
      Set<String> vifs = getVunitNames();
      if (vifs != null)
        vifs.remove(key);
    }
  }

  /**
   * Add named element and also add all other useful information (pif, aif, vif, nif, overloaded func)
   */
  protected void addMember(RfNamedElement namedElement) {
    boolean escaped = namedElement.isEscaped();
    String key = namedElement.getKey();
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    RfNamedElement oldValue = null;
    if (members == null) {
      members = new DVTLinkedHashMap<String, RfNamedElement>();
      this.internalSetMembers(members);
    } else {
      oldValue = members.get(key);
    }

    // add the enclosing scope (this) to the object
    namedElement.setEnclosingScope(this);

    // The branches are exclusive and tried in order, so each member lands in at most one kind of
    // name cache. The only exception is that a type parameter goes into both the parameter cache
    // and the type-parameter cache.
    if (namedElement instanceof RfFunction && namedElement.isPure()) {
      this.setPureFuncNames(OptimizedUtils.linkedSetAdd(getPureFuncNames(), key));
    } else if (namedElement instanceof RfFunction && namedElement.hasVirtualQualifier()) {
      this.setVirtualFuncNames(OptimizedUtils.linkedSetAdd(getVirtualFuncNames(), key));
    } else if (namedElement instanceof RfField && ((RfField)namedElement).isEnumElement()) {
      RfNamedElement parent = namedElement;
      // An enum literal is registered in its enclosing scope. When that scope is an RfStruct, the
      // walk goes up again, so literals of nested structs are also visible in the scope that holds
      // the struct. The walk stops at a missing parent or a specialized type.
      do {
        parent = parent.getEnclosingScope();
        if (parent == null || parent instanceof IRfSpecializedTypeElement) {
          break;
        }
        Map<String, RfNamedElement> enumNames = parent.getEnumNames();
        // getEnumNames returns an immutable empty map when nothing is cached. A fresh HashMap is
        // used in that case, and it is stored back through setEnumNames.
        if (enumNames.isEmpty()) {
          enumNames = new HashMap<String, RfNamedElement>();
        }
        RfNamedElement enumElement = enumNames.get(key);
        // Two enum literals with the same name under one parent are kept together in an
        // RfDuplicate and are not overwritten.
        if (enumElement != null) {
          if (enumElement instanceof RfDuplicate) {
            enumElement.addMember(namedElement);
          } else {
            RfDuplicate duplicate = new RfDuplicate(key, escaped);
            duplicate.addMember(enumElement);
            duplicate.addMember(namedElement);
            enumNames.put(key, duplicate);
          }
        } else {
          enumNames.put(key, namedElement);
        }
        parent.setEnumNames(enumNames);
      } while (parent instanceof RfStruct);
    } else if (namedElement instanceof IRfActionBlockElement) {
      setActionBlockNames(OptimizedUtils.linkedSetAdd(getActionBlockNames(), key));
    } else if (namedElement instanceof RfField && (((RfField) namedElement).isTypeParameter() || ((RfField) namedElement).isParameter())) {
      setParamNames(OptimizedUtils.linkedSetAdd(getParamNames(), key));
      if (namedElement instanceof RfField && (((RfField) namedElement).isTypeParameter())) {
        setTypeParamNames(OptimizedUtils.linkedSetAdd(getTypeParamNames(), key));
      }
    } else if (namedElement instanceof RfVunit) {
      setVunitNames(OptimizedUtils.linkedSetAdd(getVunitNames(), key));
    }

    if (oldValue != null){
      if (oldValue instanceof RfDuplicate) {
        // if this element has already multiple definitions
        oldValue.addMember(namedElement);
      } else {
        // if is the first time when we found a duplicate
        RfDuplicate duplicate = new RfDuplicate(key, escaped);
        // also duplicate all caches before adding members
        duplicate.setActionBlockNames(this.getActionBlockNames());
        duplicate.setEnumNames(this.getEnumNames());
        duplicate.setParamNames(this.getParamNames());
        duplicate.setTypeParamNames(this.getTypeParamNames());
        duplicate.setPureFuncNames(this.getPureFuncNames());
        duplicate.setVirtualFuncNames(this.getVirtualFuncNames());
        duplicate.setVunitNames(this.getVunitNames());
        // set enclosing scope after all members were set
        duplicate.setEnclosingScope(this);
        duplicate.addMember(oldValue);
        duplicate.addMember(namedElement);
        members.put(key, duplicate);
      }
    } else {
      members.put(key, namedElement);
    }
  }

  /**
   * The base class keeps no vunit names and ignores the setter, so vunit lookups here always give
   * null.
   */
  public Set<String> getVunitNames() {
    return null;
  }

  public void setVunitNames(Set<String> fVunitNames) {
  }

  /**
   * Sets the names of all action blocks defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setActionBlockNames(Set<String> x) {
    // The names cache is created lazily, and only when a non-null set is being stored. Passing
    // null with no cache in place leaves it unallocated. The same pattern holds for every setter
    // below.
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fActionBlockNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all action blocks defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public Set<String> getActionBlockNames() {
    NamesCache cache = internalGetNamesCache();
    if (cache == null)
      return null;
    return cache.fActionBlockNames;
  }

  /**
   * Sets the names of all functions declared in this scope
   * which are pure
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setPureFuncNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fPureFuncNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all functions declared in this scope
   * which are pure
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public Set<String> getPureFuncNames() {
    NamesCache cache = internalGetNamesCache();
    if (cache == null)
      return null;
    return cache.fPureFuncNames;
  }

  /**
   * Sets the names of all enums defined in all parent elements
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setEnumNames(Map<String, RfNamedElement> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fEnumNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all enums defined in all parent elements
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Map<String, RfNamedElement> getEnumNames() {
    NamesCache cache = internalGetNamesCache();
    // An immutable empty map is returned when nothing is cached, so callers must not write into
    // it. They need to create their own map and store it back with the setter.
    return (cache == null || cache.fEnumNames == null) ? Collections.<String, RfNamedElement>emptyMap() : cache.fEnumNames;
  }

  /**
   * Sets the names of all parameters (type parameters and function parameters) defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setParamNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fParamNames = x;
    }
    internalSetNamesCache(cache);
  }


  /**
   * Gets the names of all parameters (type parameters and function parameters) defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Set<String> getParamNames() {
    NamesCache cache = internalGetNamesCache();
    // This returns an immutable empty set when nothing is cached. The remove calls made on it
    // elsewhere operate on that empty set.
    return (cache == null || cache.fParamNames == null) ? Collections.<String>emptySet() : cache.fParamNames;
  }

  /**
   * Sets the names of all type parameters defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setTypeParamNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fTypeParamNames = x;
    }
    internalSetNamesCache(cache);
  }

  /**
   * Gets the names of all type parameters defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Set<String> getTypeParamNames() {
    NamesCache cache = internalGetNamesCache();
    return (cache == null || cache.fTypeParamNames == null) ? Collections.<String>emptySet() : cache.fTypeParamNames;
  }

  /**
   * Gets all the members of this named element which are instance of memberClass
   * @param memberClass - the expected class of the returned elements
   * @return all elements which are instances of memberClass defined in this scope.
   *  All elements are of type <T> and if no element is found will return null
   */
  @Override
  public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> memberClass) {
    return getLocalMembers(false, memberClass);
  }

  /**
   * This will get all members declared in this element scope which are instances of type memberClass.
   * @param removeDuplicates - passed on when collecting the members of duplicated entries
   * @param memberClass - the expected class of the returned elements
   * @return all elements which are instances of memberClass defined in this scope.
   *  All elements are of type <T> and if no element is found will return null
   */
 @SuppressWarnings("unchecked")
  public <T extends IRfNamedElement> List<T> getLocalMembers(boolean removeDuplicates,
                                                             Class<T> memberClass) {
    // getLocalMembers is always called with false here, whatever removeDuplicates holds.
    // removeDuplicates only reaches the RfDuplicate expansion.
    DVTLinkedHashMap<String, RfNamedElement> namedElements = getLocalMembers(false);
    if (namedElements == null) {
      return null;
    }
    List<T> res = new ArrayList<T>();
    // Vunits and action blocks are found through their name caches rather than by scanning every
    // member. An empty or missing cache gives null right away.
    if (memberClass == RfVunit.class) {
      Set<String> fVunitNames = getVunitNames();
      if (fVunitNames == null || fVunitNames.isEmpty()) {
        return null;
      }
      for (String vunit : fVunitNames) {
        RfNamedElement entry = namedElements.get(vunit);
        if (memberClass.isInstance(entry)) {
          res.add((T)entry);
        } else if (entry instanceof RfDuplicate) {
          ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
        }
      }
      return res.isEmpty() ? null : res;
    } else if (memberClass == RfActionBlock.class) {
      Set<String> fActionBlockNames = getActionBlockNames();
      if (fActionBlockNames == null || fActionBlockNames.isEmpty()) {
        return null;
      }
      for (String actionBlock : fActionBlockNames) {
        RfNamedElement entry = namedElements.get(actionBlock);
        if (memberClass.isInstance(entry)) {
          res.add((T)entry);
        } else if (entry instanceof RfDuplicate) {
          ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
        }
      }
      return res.isEmpty() ? null : res;
    }
    for (RfNamedElement entry : namedElements.values()) {
      // coverpoints and instances are skipped when querying for fields
      if (memberClass == RfField.class &&
          ((entry instanceof RfCoverpoint) ||
              (entry instanceof RfInstance))) {
        continue;
      }

      if (memberClass.isInstance(entry)) {
        res.add((T)entry);
      } else if (entry instanceof RfDuplicate) {
        ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
      }
    }
    // The result is null, not an empty list, when nothing matches. Callers must check for null.
    return res.isEmpty() ? null : res;
  }
  
}
