package ro.evvono.vlogdt.model.reflection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.r2lparser.R2LTooltipManager;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
  private String fName;
  protected transient ListContainer<RfDefElement> fDefs;
  private RfNamedElement fEnclosingScope;

  protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS = new HashSet<>();
  protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS = new HashSet<>();
  protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS = new HashSet<>();
  private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<>();
  protected transient Set<String> fReferencedIdentifierNames;
  private VlogMacroZone fMacroZone;

  /**
   * The returned list is never null. An empty list is returned when the members are null or none
   * match.
   */
  private <T extends RfNamedElement> NullProtectedList<T> filterMembersByName(Collection<T> members, String serchedName, int caseInsensitive) {
    NullProtectedList<T> subset = new NullProtectedList<T>();
    if (members != null) {
      for (@SuppressWarnings("unchecked")
      RfNamedElement without : members) {

        if (DVTStringUtil.matchesWithFlags(without.getName(), serchedName, caseInsensitive)) {
          subset.add((T) without);
        }
      }

      return subset;
    }
    return subset;
  }

  @SuppressWarnings("unchecked")
  private <T extends RfNamedElement> T findFirstMemberByName(Collection<T> members, String searchedName, int caseInsensitive) {
    if (members != null) {
      for (T t : members) {
        if (DVTStringUtil.matchesWithFlags(t.getName(), searchedName, caseInsensitive)) {
          return t;
        }
      }
      return null;
    }
    return null;
  }

  @Override
  public Image getImage() {
    return null;
  }

  @Override
  public Image testGetImage(String imageIdentifier) {
    try {
      // The identifier must be the exact name of a static field of DVTImages. Any failure, such as
      // an unknown name or a field that is not an image descriptor, gives null.
      ImageDescriptor imageDescriptor = (ImageDescriptor) DVTImages.class.getDeclaredField(imageIdentifier).get(null);
      return DVTImages.imageCache.getImage(imageDescriptor);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void deepClean() {
    // The project keeps its name after cleaning. Every other element loses its name.
    if (!(this instanceof RfProject)) {
      fName = null;
    }

    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      hidHolder.deepClean();
    }

    if (fDefs != null) {
      OptimizedUtils.deepCleanContainer(fDefs);
    }
    // The fields are set to null after the contents are cleaned, so that nothing still reachable
    // from this element holds on to the cleaned data.
    fDefs = null;

    fEnclosingScope = null;

    ImportsExports importsExports = internalGetImportsExports();
    if (importsExports != null) {
      importsExports.clear();
    }
    internalSetImportsExports(null);

    @SuppressWarnings("unchecked")
    DVTLinkedHashMap<IRfNamedElement> members = internalGetMembers();
    if (members != null) {
      members.deepClean();
    }

    setEnumNames(null);
    setActionBlockNames(null);
    setParamNames(null);
    setTypeParamNames(null);
    setPureFuncNames(null);
    setVirtualFuncNames(null);

    setVunitNames(null);

    fMacroZone = null;

    if (fReferencedIdentifierNames != null) {
      fReferencedIdentifierNames.clear();
    }
    fReferencedIdentifierNames = null;
  }

  @Override
  public List<RfPackage> getPackagesWithPrefix(String packagePath, int caseInsensitiveFlag) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getPackagesWithPrefix(packagePath, caseInsensitiveFlag);
  }

  @Override
  public RfPackage getPackageWithPrefix(String packagePath, int caseInsensitiveFlag) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getPackageWithPrefix(packagePath, caseInsensitiveFlag);
  }

  @Override
  public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int caseInsensitiveFlag) {
    if (fEnclosingScope == null) {
      return null;
    }
    return fEnclosingScope.getDesignsWithPrefix(prefix, caseInsensitiveFlag);
  }

  @Override
  public IRfDesignElement getDesignWithPrefix(String match, int matchFlags) {
    IRfDesignElement e = null;
    // Only flags equal to 1 give an exact lookup in the local design members. Any other value
    // tries modules, interfaces, programs and checkers in that order, each searched locally.
    boolean exactMatch = (matchFlags == 1) ? true : false;

    if (exactMatch) {
      e = (IRfDesignElement) getLocalMember(DVTRfUtils.MEMBERS_DESIGN, match, null);
    } else {
      e = getModuleWithPrefix(match, matchFlags, 1);
      if (e == null) {
        e = getInterfaceWithPrefix(match, matchFlags, 1);
      }
      if (e == null) {
        e = getProgramWithPrefix(match, matchFlags, 1);
      }
      if (e == null) {
        e = getCheckerWithPrefix(match, matchFlags, 1);
      }
    }

    if (e != null) {
      return e;
    }

    // If nothing is found here, the search is passed on to the enclosing scope. It returns null at
    // the top, where no enclosing scope exists.
    return (fEnclosingScope == null) ? null : fEnclosingScope.getDesignWithPrefix(match, matchFlags);
  }

  @Override
  public IRfConfiguration getConfigurationWithPrefix(String match, int matchFlags) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getConfigurationWithPrefix(match, matchFlags);
  }

  @Override
  public List<? extends IRfNamedElement> getTypesWithPrefix(String match, int matchFlags) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getTypesWithPrefix(match, matchFlags);
  }

  @Override
  public IRfNamedElement getTypeWithPrefix(String match, int matchFlags) {
    // Type lookup goes through type aliases with depth 3, so it covers parents, imports and
    // enclosing scopes, and shows public members only.
    return getTypeAliasWithPrefix(match, matchFlags, 3, AccessModifier.SHOW_PUBLIC);
  }

  public boolean hasHidObjects() {
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      if (!hidHolder.isHidObjectsEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the extension object for HID support. If it wasn't created, will return null.
   */
  @Override
  public final RfHidHolder getHidHolder() {
    return internalGetHidHolder();
  }

  /**
   * Returns the extension object for HID support. If it wasn't already created, will create it
   * and set it by calling "internalSetHidHolder" of this class
   */
  public RfHidHolder getOrCreateHidHolder() {
    // The holder is set even when it already existed, which stores the same instance again.
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder == null) {
      hidHolder = new RfHidHolder(this);
    }
    internalSetHidHolder(hidHolder);
    return hidHolder;
  }

  public void setHidHolder(final RfHidHolder hidHolder) {
    internalSetHidHolder(hidHolder);
  }

  public void clearOnlyHidOperators() {
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      hidHolder.clearOnlyHidOperators();
    }
  }

  public int getMemberSelect() {
    return -1;
  }

  @SuppressWarnings("unchecked")
  protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMember(
    Set<IRfNamedElement> parent,
    Map<String, Z> result,
    Class<T> classId,
    int memberSelect,
    IElementValidator validator,
    boolean stopAtFirst,
    int caseInsensitive,
    String name,
    int elementAttribute,
    int searchDepth,
    AccessModifier accesModifier,
    boolean wildcardsImports) {

    // parent cannot be null when searchDepth is 3
    Assert.isTrue(parent != null || searchDepth != 3, "internal field is 'null' under global scope query");

    // outside of structs, member select 8 is resolved by a recursive search into the found members
    boolean smartModifier = !(this instanceof RfStruct) && (memberSelect == 8);
    int smartCaseInsensitive = caseInsensitive;

    // With bit 1 set, the flags become 2 plus bit 4 if it was set. For example, 5 (1|4) becomes 6
    // and 1 becomes 2, so the local lookup for the smart modifier never runs with bit 1.
    if (smartModifier && ((1 & caseInsensitive) != 0)) {
      smartCaseInsensitive = 2 | ((4 & caseInsensitive) != 0
        ? 4 : 2);
    }
    RfNamedElement[] historyMembers = internalGetLocalMembersKind(parent, classId, memberSelect, name, smartCaseInsensitive);

    // Any value with bit 1 set ends the search at the first hit. The case flag below is true only
    // when the value is exactly 1, so 5 stops early but still filters by name.
    boolean stopAtFirstImport = (caseInsensitive & 1) != 0;
    boolean caseInsensitiveFlag = caseInsensitive == 1 ? true : false;

    if (historyMembers != null) {
      for (RfNamedElement member : historyMembers) {
        if (member == null) {
          continue;
        }

        // The found member is searched with select 9, depth 1 and private access, so the recursion
        // stays in that member's own history.
        if (smartModifier) { // for smart modifier do a recursive search
          member.internalGetMembersWithPrefix(parent, result, classId, 9, validator, stopAtFirst, caseInsensitive, name,
            -1, 1, AccessModifier.SHOW_PRIVATE, false);

          if ((stopAtFirstImport || stopAtFirst) && (result.size() > 0)) {
            return;
          }

        } else {
          if (validator != null && !validator.acceptsAttribute(member, elementAttribute)) {
            continue;
          }

          if (validator != null && !validator.acceptsAccess(member, accesModifier)) {
            continue;
          }

          // Keys already in the result win. Because closer scopes are searched first, a member
          // found earlier shadows one with the same key found later in the parent classes, imports
          // or enclosing scopes.
          if (result.containsKey(member.getKey())) {
            continue;
          }

          // When the flags are exactly 1, the name is not checked again here. The local lookup
          // above already took the name into account.
          if (!caseInsensitiveFlag && name != null && !DVTStringUtil.matchesWithFlags(member.getName(), name, caseInsensitive)) {
            continue;
          }

          result.put(member.getKey(), (Z) member);

          // stop at the first found entity
          if (stopAtFirstImport || stopAtFirst) {
            return;
          }
        }
      }
    }

    // Depth 1 searches only this element's own members. Depth 2 also walks the class parents. Any
    // other depth goes on to imports, this element itself and the enclosing scopes, and passes the
    // same depth upward.
    if (searchDepth == 1) {
      // stop at local history search
      return;
    }

    // search only the specified members from the class hierarchy
    if ((this instanceof RfClass) &&
      (classId == RfField.class || classId == RfFunction.class || classId == RfCovergroup.class
        || classId == RfTypeAlias.class || classId == RfClass.class)) {
      RfClass rfClass = (RfClass) this;
      // Each parent class is searched at depth 1 only, because the loop itself walks the
      // hierarchy. Private access is narrowed to protected for parents, while public stays public.
      while ((rfClass = rfClass.getParent()) != null) {
        accesModifier = (accesModifier == AccessModifier.SHOW_PUBLIC)
          ? AccessModifier.SHOW_PUBLIC : AccessModifier.SHOW_PROTECTED;
        rfClass.internalGetMembersWithPrefix(parent, result, classId, memberSelect, validator, stopAtFirst, caseInsensitive, name,
          elementAttribute, 1, accesModifier, wildcardsImports);
      }
    }

    if (searchDepth == 2) {
      // stop at inherited classes
      return;
    }

    List<ExplicitImportInfo> explicitImports = getExplicitImports();
    // Explicit imports are checked before wildcard imports, so an explicitly imported name is put
    // into the result first and shadows one reached through a wildcard.
    if (wildcardsImports && explicitImports != null && !explicitImports.isEmpty()) {
      for (ExplicitImportInfo importInfo : explicitImports) {
        if (!(importInfo.getElement() instanceof RfNamedElement)) {
          continue;
        }
        RfNamedElement element = (RfNamedElement) importInfo.getElement();

        if (element == null) {
          continue;
        }

        if (!classId.isInstance(element)) {
          continue;
        }

        if (validator != null && !validator.acceptsAttribute(element, elementAttribute)) {
          continue;
        }

        if (validator != null && !validator.acceptsAccess(element, accesModifier)) {
          continue;
        }

        if (result.containsKey(element.getKey())) {
          continue;
        }

        if (name != null && !DVTStringUtil.matchesWithFlags(element.getName(), name, caseInsensitive)) {
          continue;
        }

        result.put(element.getKey(), (Z) element);
        if (stopAtFirstImport || stopAtFirst) {
          return;
        }
      }
    }


    List<? extends ImportInfo> importsList = getWildcardImports();
    if (wildcardsImports && importsList != null && !importsList.isEmpty()) {
      collectWildcardImportMembers(parent, importsList, result, classId, memberSelect, validator, stopAtFirst, caseInsensitive,
        name, elementAttribute, 1, accesModifier, wildcardsImports);

    }

    // This element can match itself, keyed by its own name. A specialized class is stored as its
    // generic class, so callers see one entry per generic type.
    if (!result.containsKey(getName()) && classId.isInstance(this)) {
      if (namedElementClasses.contains(getCustomClass())) {

        if ((name == null || DVTStringUtil.matchesWithFlags(getName(), name, caseInsensitive))) {
          if (validator == null || (!validator.acceptsAttribute(this, elementAttribute) && !validator.acceptsAccess(this, accesModifier))) {
            result.put(getName(), (Z) (this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() : this));

            if (stopAtFirstImport || stopAtFirst) {
              if (!result.isEmpty()) {
                return;
              }
            }
          }
        }
      }
    }

    // The enclosing scope is searched last. This order lets local and imported names shadow outer
    // ones.
    RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {

      enclosingScope.internalGetMembersWithPrefix(parent, result, classId, memberSelect,
        validator, stopAtFirst, caseInsensitive, name, elementAttribute, searchDepth, accesModifier, wildcardsImports);

      if (stopAtFirstImport || stopAtFirst) {
        if (!result.isEmpty()) {
          return;
        }
      }
    }
    return;
  }

  public final RfWNamedElementAndScope getWNamedElementAndScope(RfProject rfModel, IRfScope rfScope, int layoutToken, String currentLine, boolean justFindElement, RfAssociatedType declarationType, RfTypesResolver resolver, boolean localSearchOnly) {
    // The whole current line is wrapped in a document, and the caret is placed at its end.
    R2LTooltipManager tooltipManager = new R2LTooltipManager(null, rfModel, rfScope, null, null, new Document(currentLine), currentLine.length(), layoutToken, declarationType, localSearchOnly, false, false);

    // the given resolver is not passed to the tooltip manager
    tooltipManager.setJustFindElement(justFindElement);

    return tooltipManager.computeWNamedElementAndScope();


  }

  protected RfNamedElement getElementFromString(IRfScope scope, int offset, String currentLine, RfAssociatedType type) {

    RfProject rfProject = getRfProject();
    RfWNamedElementAndScope wNamedElementAndScope = getWNamedElementAndScope(rfProject, scope, offset, currentLine, true, type, RfTypesResolver.create(scope, rfProject, 6), true);
    if (wNamedElementAndScope == null) {
      return null;
    }
    return wNamedElementAndScope.getRfNamedElement();
  }

  /**
   * Search for the object with given name, into locals blocks(fields, variable or named actions blocks),
   * or in the enclosing action blocks(not necessary named ones)
   */
  public RfNamedElement semanticGetActionBlockOrField(String funcName) {
    return RfNamedElement.semanticGetActionBlockOrField(this, funcName);
  }

  /**
   * Search for the object with given name on local blocks, or in the enclosing action blocks(not necessary named ones)
   */
  protected static RfNamedElement semanticGetActionBlockOrField(RfNamedElement currentElement, String funcName) {

    // A field found locally is returned only inside an action block, or when it has static
    // storage. Otherwise the search goes on.
    RfNamedElement foundMember = currentElement.getLocalMember(RfField.class, funcName, false);

    if (foundMember != null && ((currentElement instanceof RfActionBlock) || (foundMember instanceof RfField && ((RfField) foundMember).isStorageStatic()))) {
      return foundMember;
    }

    foundMember = currentElement.getLocalMember(RfAssertExpect.class, funcName, false);
    if (foundMember != null) {
      return foundMember;
    }

    RfNamedElement rfscope = currentElement;
    // Named blocks are matched by walking outward. The loop stops at the first enclosing scope
    // that is not an action block, and the recursive search starts from there.
    while (rfscope instanceof RfActionBlock) {
      if (((RfActionBlock) rfscope).isNamedBlock() && rfscope.getName().equals(funcName)) {
        return rfscope;
      }
      rfscope = rfscope.getEnclosingScope();
    }

    return rfscope.recursiveInActionBlocks(Collections.newSetFromMap(new IdentityHashMap<>()), NAMED_ACTIONS, NAMED_ACTIONS, funcName, currentElement);
  }

  /**
   * Search for the assert or expect declaration with the given name, in this scope and recursively in its action blocks.
   */
  public final RfNamedElement semanticGetAssertExpectInActionBlocks(String funcDeclName) {
    Set<Class<? extends IRfNamedElement>> searchClasses = Collections.singleton(RfAssertExpect.class);
    return recursiveInActionBlocks(Collections.newSetFromMap(new IdentityHashMap<>()),
      searchClasses,
      searchClasses,
      funcDeclName, this);
  }

  public final RfNamedElement getElementVisibleTroughAnonymousActionBlocks(RfProject rfProject, String elementName, IRfElementFilter filter) {
    return recursiveInActionBlocksDepthFirstSearch(rfProject,
      NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS,
      NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS,
      elementName, this, filter);
  }

  /**
   * Recursively search into local actions starting from this scope. If an element with the desired name is found, the search stops and
   * the 1st match is returned (based on the element type, not on declaration index)
   *
   * @param actionCycleProtector - the already visited scopes
   * @param searchedClass   - names from these classes are searched when this scope is not the source scope
   * @param searchedClassIn - names from these classes are searched in the source scope and in the child action blocks
   * @param funcName        - the searched name
   * @param sourceScope     - source scope of the search
   */
  protected final RfNamedElement recursiveInActionBlocks(Set<IRfNamedElement> actionCycleProtector, Set<Class<? extends IRfNamedElement>> searchedClass, Set<Class<? extends IRfNamedElement>> searchedClassIn, String funcName, RfNamedElement sourceScope) {
    // The set compares by identity, so each scope is visited at most once even if scopes refer to
    // each other in a cycle.
    if (actionCycleProtector.add((RfNamedElement) this) == false) {
      return null;
    }

    // if the current block doesn't have named children, then further search is not necessary
    if (this instanceof RfActionBlock && !((RfActionBlock) this).hasNamedChild()) {
      return null;
    }

    // The source scope and its children use the "in" class set. Other scopes use the outer set.
    // When descending from the source, the child becomes the new source.
    Set<Class<? extends IRfNamedElement>> searchClasses = (this == sourceScope) ? searchedClassIn : searchedClass;

    RfNamedElement recMember = (RfNamedElement) getLocalMember(searchClasses, funcName, null);
    if (recMember != null) {
      return recMember;
    }

    Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
    if (children != null) {
      for (RfActionBlock child : children) {
        // Children are always searched with the inner class set, whatever scope they are in.
        recMember = child.recursiveInActionBlocks(actionCycleProtector, searchedClassIn, searchedClassIn, funcName, (this == sourceScope) ? child : sourceScope);
        if (recMember != null) {
          return recMember;
        }

      }
    }

    return recMember;
  }

  /**
   * Depth first search through unnamed action blocks. Among duplicates with the same name, the one
   * declared first wins. A child block declared after the found element is not entered, so an
   * earlier nested declaration can replace a later outer one.
   */
  protected final RfNamedElement recursiveInActionBlocksDepthFirstSearch(RfProject rfProject, Set<Class<? extends IRfNamedElement>> searchedClassFromBoth, Set<Class<? extends IRfNamedElement>> searchedClassInChildren, String elementName, RfNamedElement sourceScope, IRfElementFilter filter) {

    // if the current block doesn't have named children, then further search is not necessary
    if (this instanceof RfActionBlock && !((RfActionBlock) this).hasNamedChild()) {
      return null;
    }

    Set<Class<? extends IRfNamedElement>> searchClasses = (this == sourceScope) ? searchedClassInChildren : searchedClassFromBoth;

    RfNamedElement curentResultHolder = null;

    DVTLinkedHashMap<IRfNamedElement> localMembers = getLocalMembers(false);

    if (localMembers != null) {

      RfNamedElement newCandidate = (RfNamedElement) localMembers.get(elementName);
      // A name declared more than once is held as a duplicate entry. Its members are filtered by
      // class and filter, and the earliest declared one is kept.
      if (newCandidate instanceof RfDuplicate) {

        Collection<? extends IRfNamedElement> duplicateMembers = ((RfDuplicate) newCandidate).getMembers(true, false);
        if (duplicateMembers != null && !duplicateMembers.isEmpty()) {
          for (IRfNamedElement duplicateMember : duplicateMembers) {

            if ((searchClasses == null || searchClasses.contains(duplicateMember.getClass()))
              && ((filter == null || filter.validElement((RfNamedElement) duplicateMember))
              && (curentResultHolder == null || ((RfNamedElement) duplicateMember).isDeclaredBefore(rfProject, curentResultHolder)))) {

              curentResultHolder = (RfNamedElement) duplicateMember;
            }
          }

        }
      } else if (newCandidate != null) {
        // A single entry is not checked against the class set, only against the filter.
        if (filter == null || filter.validElement(newCandidate)) {
          curentResultHolder = newCandidate;
        }
      }
    }

    if (curentResultHolder != null) {
      Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
      if (children != null) {
        RfNamedElement potentialResult = curentResultHolder;

        for (RfActionBlock child : children) {
          // only unnamed action blocks are a transparent scope for the enclosed members
          if (!child.isAnonymous() || child.hasVarOrTypeDeclaration()) {
            continue;
          }
          // blocks declared after the found element are not searched
          if (potentialResult.isDeclaredBefore(rfProject, child)) {
            break;
          }
          RfNamedElement recMember = child.recursiveInActionBlocksDepthFirstSearch(rfProject, searchedClassInChildren, searchedClassInChildren, elementName, (this == sourceScope) ? child : sourceScope, filter);
          if (recMember != null) {
            return recMember;
          }
        }
        return potentialResult;
      }
      return curentResultHolder;
    } else {
      Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
      if (children != null) {
        for (RfActionBlock child : children) {
          // only unnamed action blocks are a transparent scope for the enclosed members
          if (!child.isAnonymous() || child.hasVarOrTypeDeclaration()) {
            continue;
          }
          RfNamedElement recMember = child.recursiveInActionBlocksDepthFirstSearch(rfProject, searchedClassFromBoth, searchedClassInChildren, elementName, (this == sourceScope) ? child : sourceScope, filter);
          if (recMember != null) {
            return recMember;
          }
        }
      }
      return curentResultHolder;
    }
  }

  @Override
  public final IRfNamedElement semanticGetMember(String memberName, IHid context, ParserPath sourceFileName, IRfNamedElement memberToSearchIn, IRfNamedElement fixedMember, boolean usePackageSearch, boolean useTypeTree, boolean filterFunctionsAndAllowWildcard) {

    // A fresh identity set is used for each call, so visited history from one lookup never leaks
    // into another.
    List<String> searchedMemberNames = Arrays.asList(memberName);
    Set<IRfNamedElement> searchHistory = Collections.newSetFromMap(new IdentityHashMap<>());
    IRfNamedElement decl = semanticGetMember(memberName, context, sourceFileName, memberToSearchIn, fixedMember, searchHistory, searchedMemberNames, usePackageSearch, useTypeTree, filterFunctionsAndAllowWildcard);
    if (decl != null) {
      return decl;
    }

    // try now to find the declaration recursively on declarations blocks
    RfNamedElement rfscope = this;

    // find the first enclosing scope that is not an action block
    while (rfscope instanceof RfActionBlock) {
      if (((RfActionBlock) rfscope).isNamedBlock() && rfscope.getName().equals(memberName)) {
        return rfscope;
      }
      rfscope = rfscope.getEnclosingScope();
    }

    // The history is cleared before the block search, because the search above already filled it
    // with the scopes it visited.
    searchHistory.clear();
    decl = rfscope.recursiveInActionBlocks(searchHistory, NAMED_ACTIONS, NAMED_ACTIONS_OR_EXPECTS, memberName, this);
    if (decl != null) {
      return decl;
    }

    // for functions, search also in the action blocks of the enclosing scope
    if (rfscope instanceof RfFunction) {
      rfscope = rfscope.getEnclosingScope();

      decl = rfscope.recursiveInActionBlocks(searchHistory, NAMED_ACTIONS, NAMED_ACTIONS_OR_EXPECTS, memberName, this);
      if (decl != null) {
        return decl;
      }
    }

    return null;
  }

  protected IRfNamedElement getDesignElement(String memberName) {

    // Design elements are looked up locally first, then in each enclosing scope in turn. The
    // result is null when no scope holds one.
    IRfNamedElement element = getLocalMember(DVTRfUtils.MEMBERS_DESIGN, memberName, null);
    if (element != null) {
      return element;
    }

    RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {

      element = enclosingScope.getDesignElement(memberName);
    }
    return element;
  }

  /**
   * True when the suspect comes before the import. The declaration indexes are compared first.
   * When they are equal, the file order in the project decides, then the start line, then the
   * offset. For example, suspect line 10 and import line 12 give true. Missing declarations or
   * paths give false.
   */
  private static boolean isDeclaredAfterImport(IRfNamedElement suspect, ImportInfo importInfo) {
    // when invalid element or import info
    if ((importInfo == null) || !(suspect instanceof RfNamedElement)) {
      return false;
    }

    // is declared before its import declaration
    int suspectIndex = ((RfNamedElement) suspect).getDeclarationIndex();
    int importIndex = importInfo.getDeclarationIndex();

    if (importIndex > suspectIndex) {
      return true;
    } else if (importIndex == suspectIndex) {
      // checks the suspect is included before import
      IRfDefElement suspectDeclaration = suspect.getDeclaration();
      IRfDefElement importInfoNamedDeclaration = importInfo.getDeclaration();
      if (suspectDeclaration == null || importInfoNamedDeclaration == null) {
        return false;
      }

      ParserPath suspectDeclarationPath = suspectDeclaration.getParserPath();
      ParserPath importInfoDeclarationPath = importInfoNamedDeclaration.getParserPath();
      if (suspectDeclarationPath == null || importInfoDeclarationPath == null) {
        return false;
      }

      RfProject rfProject=((RfNamedElement)suspect).getRfProject();
      int suspectIndexInFlist = rfProject.getFileIndex(suspectDeclarationPath);
      int importIndexInFlist = rfProject.getFileIndex(importInfoDeclarationPath);
      // A lower file index means earlier in the file list, so an import from a later file counts
      // as coming after the suspect.
      if (importIndexInFlist > suspectIndexInFlist) {
        return true;
      }

      int suspectDefLine = suspectDeclaration.getStartLine();
      int suspectDefPos = suspectDeclaration.getStartOffset();
      int importDefLine = importInfoNamedDeclaration.getStartLine();
      int importDefPos = importInfoNamedDeclaration.getStartOffset();
      if (importDefLine > suspectDefLine || (importDefLine == suspectDefLine && importDefPos > suspectDefPos)) {
        return true;
      }
    }

    return false;
  }
}
