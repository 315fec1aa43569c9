package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.MaskType;
import org.jetbrains.annotations.NotNull;

/**
 * A named element may represent a design unit, type, expression.
 */
@SuppressWarnings("PMD.CommentDefaultAccessModifier")
public interface IRfNamedElement extends IRfBaseElement, IRfBreadcrumbElement, IRfScopeElement {

  /**
   * Flag-mask used for specifying Integer/Time Var type has "signed" signing
   * Used by syntactic elements.
   */
  int SIGNING_SIGNED = 1;

  /**
   * Flag-mask used for specifying Integer/Time Var type has "unsigned" signing
   * Used by syntactic elements.
   */
  int SIGNING_UNSIGNED = 2;

  /**
   * Kind of net, e.g. wor/wand/wire.
   */
  enum NetType
  {
    WOR, WAND,
    WIRE, TRI_0,
    TRI_1,
    SUPPLY0, SUPPLY1, NONE; // no corresponding keyword
    
    /**
     * Checks run in a fixed order and each returns on the first match; an unrecognized keyword
     * falls through to NONE.
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public static NetType from(String kind) {
      // A null or empty kind maps to NONE, so callers never receive null from this method.
      if (kind == null || kind.isEmpty()) {
        return NONE;
      }
      // "tri" and "uwire" are treated as plain WIRE here; only the numbered tri variants get their
      // own constants.
      if ("tri".equals(kind) || "wire".equals(kind) || "uwire".equals(kind)) {
        return WIRE;
      }
      if ("tri0".equals(kind)) {
        return TRI_0;
      }
      if ("tri1".equals(kind)) {
        return TRI_1;
      }
      // The wired-OR and wired-AND keywords each have a tri-prefixed alias that maps to the same
      // constant.
      if ("trior".equals(kind) || "wor".equals(kind)) {
        return WOR;
      }
      if ("triand".equals(kind) || "wand".equals(kind)) {
        return WAND;
      }
      if ("supply0".equals(kind)) {
        return SUPPLY0;
      }
      if ("supply1".equals(kind)) {
        return SUPPLY1;
      }
      return NONE;
    }
  }
  
  /**
   * Kind of element.
   */
  enum ElementKind {
    UNKNOWN, // any element of unknown kind
    E_TYPE,
    E_FIELD,
    E_METHOD,
    E_EVENT,
    E_VARIABLE,
    E_FIELD_ONLY,
    E_FIELD_TC_ONLY,
    VHDL_BLOCK,
    VHDL_ARCHITECTURE,
    VHDL_ENTITY,
    VHDL_COMPONENT,
    VHDL_CONFIGURATION,
    VHDL_VUNIT,
    VHDL_INSTANCE,
    VLOG_MODULE,
    VLOG_PROGRAM,
    VLOG_INTERFACE,
    VLOG_CHECKER,
    VLOG_GENERATE,
    VLOG_PRIMITIVE,
    VLOG_LIBRARY,
    VLOG_INSTANCE_LIST,
    VLOG_INSTANCE
  }

  enum AccessModifier
  {
    SHOW_PRIVATE, SHOW_PROTECTED, SHOW_PUBLIC
  }

  /**
   * Options for qualifying a name with prefix.
   */
  final class QualifiedNameOptions
  {
    /**
     * Each option below is a distinct single bit, so options combine with bitwise OR and are
     * tested independently.
     */
    public static final int NONE = 0x00;

    public static final int WITH_SCOPE_PREFIX = 0x01;
    public static final int WITHOUT_LIBRARY_PREFIX = 0x02;
    public static final int WITH_TYPE_ELEMS_PARAMS = 0x04;
    public static final int WITH_GENERATED_NAMES = 0x08;
    public static final int WITHOUT_PACKAGE_PREFIX = 0x10;
    public static final int USE_SCOPE_RELATIVE_PREFIX = 0x20;
    public static final int USE_DESIGN_PATHS_AS_SCOPE = 0x40;
    public static final int USE_LOWER_CASE_MASK = 0x80;
    public static final int USE_CHAR_LIMIT = 0x100;
    /**
     * For example, of(WITH_SCOPE_PREFIX, USE_NUMBER_RADIX) gives 0x01 | 0x200 = 0x201.
     */
    public static final int USE_NUMBER_RADIX = 0x200;
    // If possible, print the name of an element with a different name if it has one (e.g. the name of a package body is the same as the package)
    public static final int USE_ALT_NAMES = 0x400;

    /**
     * Returns a combined mask from the received option values
     * 
     * @param options
     *          The option values to combine
     * @return The combined mask
     */
    public static int of(int... options) {
      // An empty argument list yields NONE (0), which contains no option.
      int ret = NONE;
      for (int a : options) {
        ret |= a;
      }
      return ret;
    }

    /**
     * Check if a given combination of options contains a given mask
     * 
     * @param option
     *          The mask to look for
     * @param options
     *          The combination of options
     * @return true if options contains any bit of option
     */
    public static boolean contains(int option, int options) {
      // This is true if any bit of option is set in options, so a multi-bit mask matches on
      // partial overlap. For example, contains(0x03, 0x01) is true.
      return (options & option) != 0;
    }

    /**
     * Remove a given option mask from a combination
     * 
     * @param option
     *          The mask to remove
     * @param options
     *          The combination of options
     * @return The combination without the given mask
     */
    public static int remove(int option, int options) {
      // Clearing bits that are not set leaves options unchanged. For example, remove(0x01, 0x05)
      // gives 0x04.
      return options & (~option);
    }
  }

  /**
   * Returns the identifier (name) of this element.
   * 
   * @return Element name
   */
  @Override
  String getName();
  
  String getNameForNoDuplicateList();

  /**
   * Returns lower case of getName() for languages that have case insensitive naming (VHDL)
   * @return The lower case of the element name
   */
  String getLowerCaseName();

  /**
   * Return the name of the element depending on language: Verilog -> getName, VHDL -> getLowerCaseName
   * @param caseSensitive Use the case sensitive name (useful for flags like defined in options)
   * 
   * @return The elab name
   */
  default String getElabName(boolean caseSensitive) {
    // Passing false returns the lower-case name, which is how case-insensitive languages compare
    // names.
    return caseSensitive ? getName() : getLowerCaseName();
  }
  
  /**
   * In some cases we have to use the elements types/defs when we resolve them again during the incremental compile, 
   * so that we don't have to fetch them using the name over and over again
   */
  default void resolveHidsAndOperatorsAtIncremental(ELManager elaborator, IRfNamedElement scope, 
      Map<ELSpecializationWrapper, ELSpecializationWrapper> cachedSpecs) {
    //no implementation
  }

  /**
   * Returns the qualified name of this element as it appears in the code, with all prefixes (where applicable) (e.g.
   * My.Package.myElement)
   * 
   * @return The code-name of this element
   */
  @Override
  default String getQualifiedName() {
    // The default view shows the scope prefix and type parameters but omits the library prefix.
    // There is no current scope or element path, so the name is relative to this element.
    String result = getQualifiedName(null, null, QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS
        | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_SCOPE_PREFIX);

    return result;
  }

  /**
   * Depending on the options it returns a Elem qualified name:
   * - Case 1: A member without any scope (getQualifiedName(NONE)) should return only the name.
   * - Case 2: The name of a type element with some knowledge (in a generic system, at elaboration time) of the parameters used for creating a
   * specialization should be printed as "Stack #( type-knowledge )" -> the type-knowledge could be made of parameter names or values or both.
   * - Case 3: In relation to the current scope: a member inside the current design should be only printed as a name, while if the member comes
   * from other design/package, it should be prefixed (DesignName.elemName).
   * - Case 4: In relation to the current scope: a member inside the current design should be only printed as a name, while if the member comes
   * from other design/package, it should be prefixed with the relative path of the enclosing design/package related to the current design
   * (path1.path2.DesignName.elemName). Actually this is a mixed solution between Case 3 and Case 5.
   * - Case 5: An element with the full qualified path (starting from the root))
   * 
   * @return Qualified name related to a current scope
   */
  default String getQualifiedName(int options) {
    return getQualifiedName(null, null, options);
  }

  /**
   * Depending on the options it returns a Elem qualified name:
   * - Case 1: A member without any scope (getQualifiedName(NONE)) should return only the name.
   * - Case 2: The name of a type element with some knowledge (in a generic system, at elaboration time) of the parameters used for creating a
   * specialization should be printed as "Stack #( type-knowledge )" -> the type-knowledge could be made of parameter names or values or both.
   * - Case 3: In relation to the current scope: a member inside the current design should be only printed as a name, while if the member comes
   * from other design/package, it should be prefixed (DesignName.elemName).
   * - Case 4: In relation to the current scope: a member inside the current design should be only printed as a name, while if the member comes
   * from other design/package, it should be prefixed with the relative path of the enclosing design/package related to the current design
   * (path1.path2.DesignName.elemName). Actually this is a mixed solution between Case 3 and Case 5.
   * - Case 5: An element with the full qualified path (starting from the root))
   * 
   * @param currentScope
   *          The scope related to which we calculate the qualified name. If null, the current element is considered as current scope.
   * @param options
   *          See {@link QualifiedNameOptions}
   * @return Qualified name related to a current scope or to the actual element
   */
  default String getQualifiedName(IRfScopeElement currentScope, ElementPath elementPath, int options) {
    // this empty implementation should be overridden for each kind of element
    return getName();
  }

  /**
   * Any named element should know if it's an escaped name or not. This visibility attribute plays an important role
   * in the name resolution mechanism under the following conditions:
   * e.g. module.instance1.inst1 can be a propagated name over the instance1 by another design. In consequence, it needs
   * to know if the inst1 is an escaped name or not to properly search for it.
   * 
   * This method should be overriden according to languages specification.
   */
  boolean isEscaped();

  /**
   * Returns the definition element for this element.
   * 
   * @return The declaration it implements, if exists, null otherwise.
   */
  IRfDefElement getDeclaration();

  /**
   * Get last declaration (for method decl/body this is the body)
   * 
   * @return The last declaration, or the only declaration
   */
  default IRfDefElement getLastDeclaration() {
    // Only a List has a defined order for "last". Any other collection type, including a null
    // result, falls back to getDeclaration().
    Collection<? extends IRfDefElement> decls = getDeclarations();
    if (decls instanceof List && !decls.isEmpty()) {
      List<? extends IRfDefElement> declarationList = (List<? extends IRfDefElement>) decls;
      // The list is non-empty here; an empty list falls back below.
      return declarationList.get(declarationList.size() - 1);
    }

    // fall back to the main declaration
    return getDeclaration();
  }

  /**
   * Returns the code-path where this element was defined
   * 
   * @return A ParserPath representing the system location.
   */
  default ParserPath getParserPath() {
    IRfDefElement decl = getDeclaration();
    // Elements without a declaration have no source location and return null.
    return decl != null ? decl.getParserPath() : null;
  }

  /**
   * Returns the tooltip signature of the element based on its kind.
   * 
   * @param currentScope
   *          The scope for which the path should be calculated.
   * @param contextHid
   *          The hid that was input in the element hid, if applicable
   * @return a string represent the tooltip signature.
   */
  String getTooltipSignature(IRfScopeElement currentScope, ElementPath startOffset, Hid contextHid, boolean elaborateHid);

  /**
   * Returns the comment preceding the element.
   * 
   * @return The comment for this element.
   */
  String getComment();

  /**
   * Returns the image of this element.
   */
  Image getImage();

  /**
   * Return true if another object is structurally equal to this object.
   * 
   * @param other The object to compare to this.
   * @return true if the compared object is structurally equal to this object; false otherwise.
   */
  public boolean checkEquals(Object other);

  /**
   * Returns the signature of this element.
   */
  String getSignature();

  /**
   * Returns true if this is a predefined element for the selected language(keyword or other built-in)
   */
  boolean isPredefined();

  /**
   * Returns the element image for tests
   */
  Image testGetImage(String projName);

  /**
   * Returns the declarations of this element stored in the system
   */
  Collection<? extends IRfDefElement> getDeclarations();

  /**
   * Returns the IResource associated with this element
   * 
   * @return The file associated with this object, or null.
   */
  IResource getFileAdapter();

  /**
   * Returns true if a declaration is associated with this element or not
   * 
   * @param checkMacroSource
   *          True if a check for a external raw declaration should be done; if false returns false for all macro-related declarations
   * @return true if this element has no declarations attached, false otherwise.
   */
  boolean hasNoDefs(boolean checkMacroSource);

  /**
   * Returns the line in which this element starts.
   * 
   * Note: If this operation is undesired, use getParserPath().getEntry().getLineNum() instead.
   * 
   * @return The line where this element starts
   */
  int getLine();

  /**
   * Returns the parser path from parser which contains file details/offset into file
   * 
   * @return ParserPath from parser
   */
  default ParserPath getMacroParserPath() {
    return null;
  }

  default boolean isAutoDefined() {
    return false;
  }

  /**
   * Returns the enclosing library of the element or null, if none.
   * 
   * @return The enclosing library of the element.
   */
  @Override
  IRfLibraryElement getEnclosingLibrary();

  default int getDeclarationIndex() {
    return -1;
  }

  default int getInvocNumber() {
    return -1;
  }

  /**
   * This method shall be used only in elaboration mode, to be able to get some imported design elements for a scope.
   * 
   * @param elaborator
   *          The elaboration manager.
   */
  default void elaborateImportedPackages(ELManager elaborator) {
    // do nothing
  }

  /**
   * Returns the list of the scopes elements that represent this element definition by using "bind" operator with source.
   * 
   * @return The list of scope elements.
   */
  List<? extends IRfInstanceElement> getBindInstances(long flags);

  /**
   * Returns the hids of this element matching the given qualifiers
   * 
   * @return a list with the hids
   */
  List<Hid> getHids(HidQualifier[] qualifiers, boolean inParentScopes);

  /**
   * Returns the hid operators of this element matching the given qualifiers
   * 
   * @return a list with the operators
   */
  List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean inParentScopes, boolean returnActions);

  /**
   * Visits the extensible hid object using a visitor
   * 
   * @return true if terminal event received
   */
  boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor);

  /**
   * Get the holder for dynamic holder for Hid objects
   */
  IHidHolder getHidHolder();

  /**
   * Get the member inside the scope
   */
  IRfNamedElement semanticGetMember(String name, IHid contextHid, ParserPath startPath, IRfNamedElement context, IRfNamedElement accessElement, boolean selectStatic, boolean usePrivateAccess, boolean replace);

  /**
   * Get the local member inside the scope
   */
  IRfNamedElement semanticGetLocalMember(String name, IHid contextHid, ParserPath callStack, IRfNamedElement accessScope, 
      Set<IRfNamedElement> visitedElements, List<String> visitedClassesAndPkgs, boolean selectStatic, boolean packageScope,
      boolean includeInherited);

  /**
   * Returns the simple name of the element without the object qualifiers
   * 
   * @return The simple name of the element
   */
  String getNameForDiagram();

  /**
   * Returns the "local magic" scope for this element, if defined. This feature is used to graphically show the local declarations inside a
   * file
   * 
   * @return The "local magic" scope for this element, if defined.
   */
  LibraryPackageScope getLibPkgScope();
  
  /**
   * Return true if this element has been edited
   * 
   * @return true if this element has been edited
   */
  boolean isDirtyElement();
  
  /**
   * Returns the list of elements that represent this element definition.
   * 
   * @param includeNonStaticMembers
   *          if NON-STATIC members must be included.
   * @param includeStaticMembers
   *          if STATIC members must be included.
   * @return The visible member elements.
   */
  Collection<? extends IRfNamedElement> getMembers(boolean includeNonStaticMembers, boolean includeStaticMembers);

  /**
   * Get the members list (note: do not call on dirty data; the elements model is not maintained for dirty modules)
   * @param c The elements type to return
   * @return The list of matching elements, or null
   */
  default <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> c) {
    return null;
  }

  /**
   * Returns the members matching a certain type and having a given name.
   * 
   * @return a member declaration or null
   */
  IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement accessScope);

  /**
   * Collects the elements with a certain prefix
   * 
   * @param elems
   *          A list which will be filled with elements that begin with the given prefix
   * @param prefix
   *          The prefix to check
   */
  @Override
  void getElementsWithPrefix(Collection<IRfNamedElement> elems, String prefix, int maxCount, int attempt, boolean getClassesInScope, AccessModifier access, IRfElementFilter filter);

  /**
   * Returns true if this element has local members
   * 
   * @return true if local members exist, false otherwise
   */
  boolean hasLocalMembers();

  /**
   * Returns the visible member matching the passed parameters
   * 
   * @return The element, or null if not found.
   */
  IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement accessScope,
      Set<IRfNamedElement> visitedElements, List<String> visitedClassesAndPkgs, boolean selectStatic, boolean packageScope, boolean duringNewCall, boolean includeInherited);

  /**
   * Return the element class for elaboration
   * 
   * @return The class object corresponding to the element in Elaboration
   */
  public Class<? extends IRfNamedElement> getCustomClass();

  /**
   * Return the system's name
   * 
   * @return The name to be used in Elaboration
   */
  default String getCustomName() {
    return getName();
  }

  /**
   * Returns the members matching a certain name, type and scope access.
   * 
   * @return A member declaration or null
   */
  IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement accessScope, boolean includeMethods,
      boolean onlyReadAccess, boolean publicAccess, boolean selectStatic, boolean packageScope);

  /**
   * Returns the members matching a certain name, type and scope access.
   * 
   * @return A member declaration or null
   */
  default IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement accessScope, boolean includeMethods,
      boolean onlyReadAccess, boolean publicAccess, boolean selectStatic, boolean packageScope, IndexInfo indexer) {
    return this.getMember(name, types, accessScope, includeMethods, onlyReadAccess, publicAccess, selectStatic, packageScope);
  }

  /**
   * Collects the visible member elements of the passed type that begin with the given prefix
   * 
   * @param elements
   *          A list which will be filled with the search results
   */
  <T extends IRfNamedElement> void getLocalMembers(Collection<T> elements, Class<T> type, String prefix, List<String> modulesAlreadyVisited, int maxCount, boolean returnSimpleName,
      AccessModifier access, IRfElementFilter filter) throws MaxSizeReachedException;

  /**
   * Get all the imported packages of a scope
   */
  default Set<IRfNamedElement> elabGetAllImportedPackages() {
    return null;
  }

  /**
   * Set the element as having a reference to a specific identifier name (usually faster than looking for tokens)
   * 
   * @param identifierName
   *          The referenced identifier name
   */
  default void addReferenceToIdentifierName(String identifierName) {}

  /**
   * Set the reference inside the closest scope
   * 
   * @param identifierName
   *          The referenced identifier name
   */
  default void addReferenceToIdentifierNameInClosestContainer(String identifierName) {}

  /**
   * Quickly detect if the element had reference to a identifier name
   * 
   * @param identifierName
   *          The identifier name to look for
   */
  boolean hasReferenceToIdentifierName(String identifierName);

  /**
   * Return the language of the element
   * 
   * @return A value corresponding to a language
   */
  @Override
  default LanguageKind getLanguageKind() {
    return null;
  }

  /**
   * Return the compliance of this element type with one in the argument (parametric types, [], MX)
   * 
   * @param originalType
   *          The type to compare the current one with
   */
  default boolean checkTypeCompatibility(IRfNamedElement originalType) {
    return false;
  }

  /**
   * Get the kind of the element (used to make the difference between two elements with the same name)
   */
  public String getKindName();

  /**
   * @return true if it's a non-standard element
   */
  public boolean isNonStandard();

  /**
   * Gets the full name of the element, including package prefixes
   * 
   * @return The full name for the element
   */
  String elementPathName();

  /**
   * Looks up a member of the current element
   * 
   * @param name
   *          The name of the element to search
   * @param ignoreMethods
   *          Should ignore methods
   * @param publicAccess
   *          If true will use only public members
   * @param useGet
   *          If true will ignore elements with an access limit in set/get
   * @param includeUsingPackage
   *          If true it will include elements imported by the current element
   */
  IRfNamedElement elementPathMember(String name, boolean ignoreMethods, boolean publicAccess, boolean useGet, boolean includeUsingPackage,
      IRfNamedElement instScope, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement accessScope, ParserPath memberPath, int index);

  /**
   * Returns the elements starting offset if available on the declaration item
   * 
   * @return the start offset if exists, -1 otherwise
   */
  default int getOffset() {
    // The start offset is -1 when there is no declaration, but the end offset below is 0 in the
    // same case. Callers must test each against its own sentinel.
    IRfDefElement declaration = getDeclaration();
    if (declaration == null) {
      return -1;
    }
    return declaration.getStartOffset();
  }

  /**
   * Returns the elements end offset for a declaration item
   * 
   * @return end offset if exists, 0 otherwise
   */
  default int getEndOffset() {
    IRfDefElement declaration = getDeclaration();
    if (declaration != null) {
      return declaration.getEndOffset();
    }

    return 0;
  }

  /**
   * Get a full name label (for tooltips)
   * 
   * @return String
   */
  default String getFullNameLabel() {
    return getName();
  }

  /**
   * Get the name of the element + the enclosing name
   */
  default String getNameAndEnclosing() {
    // An element with no enclosing scope prints only its own name. Otherwise the result is one
    // level deep, e.g. "pkg.elem".
    IRfScopeElement scopeElement = getEnclosingScope();
    if (scopeElement == null) {
      return getName();
    }

    return scopeElement.getName() + "." + getName();
  }

  default String getRawUntrimmedComment(String comment) {
    // The default ignores its argument and returns the stored comment.
    return getComment();
  }

  @NotNull
  default List<? extends IRfNamedElement> getLocalParameters() {
    // These list getters are marked @NotNull, so the defaults return empty lists, never null.
    return Collections.emptyList();
  }

  @NotNull
  default List<? extends IRfNamedElement> getPortListParameters() {
    return Collections.emptyList();
  }

  @NotNull
  default List<? extends IRfNamedElement> getLocalElabConstants() {
    return Collections.emptyList();
  }
  
  @NotNull
  default List<? extends IRfNamedElement> getLocalElabConstantsAndInterfacePorts() {
    // By default no interface ports are added, so the result equals the plain elaboration
    // constants.
    return getLocalElabConstants();
  }
  
  default boolean hasAnyElabConstant() {
    return false;
  }
  
  default boolean isStorageStatic() {
    return false;
  }
  /**
   * If this element is static in its enclosing scope
   */
  default boolean isObjectStatic() {
    // Elements are treated as static unless overridden. xIsStaticMember() inherits this value.
    return true;
  }

  /**
   * Is void method
   */
  default boolean isVoid() {
    return false;
  }

  /**
   * Is rand element
   */
  default boolean isRand() {
    return false;
  }

  /**
   * Is randc element
   */
  default boolean isRandc() {
    return false;
  }

  /**
   * Is a bit stream
   */
  default boolean isBitStream() {
    return false;
  }

  /**
   * Is bit stream packed
   */
  default boolean isPackedBitStream() {
    return false;
  }

  /**
   * Get the last elaborated local value for the specified parameter, localparam (override)
   * 
   * @param name
   *          The parameter name
   */
  default IELParamValue getLocalElabConstantValue(String name) {
    return null;
  }

  /**
   * Get last elaborated local parameter overrides
   */
  default Map<String, IELParamValue> getLocalElabConstantValues() {
    // Unlike the list getters above, the map and value getters return null by default, so callers
    // must check for null.
    return null;
  }

  /**
   * Get the last elaborated hierarchical value for the specified parameter, localparam (override)
   * 
   * @param name
   *          The parameter name
   */
  default IELParamValue getElabConstantValue(String name) {
    return null;
  }
  
  /**
   * Get the parameter value for a parameter override
   *
   * @param paramName
   * @return IELValue for the parameter overwritten
   */
  default IELParamValue getLocalParameterValue(String paramName) {
    return null;
  }
  
  /**
   * Get the parameter value for a parameter override
   *
   * @return IELValue for the parameter overwritten
   */
  default Map<String, IELParamValue> getLocalParameterValues() {
    return null;
  }

  /**
   * Get the hiearchical value (specializations included) of a parameter/local parameter
   *
   * @param name
   * @return IELValue for the parameter overwritten
   */
  default IELParamValue getParameterValue(String name) {
    return null;
  }

  /**
   * Overriding this is needed to resolve the parametric scopes (e.g. class specializations, parametric module instances, classes using parametric
   * implemented interfaces, etc.) to their calling values
   * 
   * @return The parametric dependency (any dependent parameter/localparam)
   */
  default int getInducedParametricDependencyValue() {
    return 0;
  }

  default IHidBuilders getHidBuilders() {
    return HidUtils.DEFAULT_BUILDERS;
  }

  /**
   * Delegates to isObjectStatic(), so overriding that method also changes this one.
   */
  default boolean xIsStaticMember() {
    return this.isObjectStatic();
  }

  default boolean xIsStaticValueHolder(XValueHolderFactory valueHolderFactory) {
    return false;
  }

  default boolean xIsNonStaticValueHolder() {
    return false;
  }

  default boolean xIsNullableXValueHolder() {
    return false;
  }

  /**
   * Is class element
   */
  default boolean xIsClass(boolean includeScriptClass) {
    return false;
  }

  /**
   * Should be specialized class
   */
  default boolean xShouldBeSpecializedClass(boolean includeScriptClass) {
    return false;
  }

  /**
   * Is queue element?
   */
  default boolean xIsQueue() {
    return false;
  }

  /**
   * Is an associative array?
   */
  default boolean xIsAssociativeArray() {
    return false;
  }

  /**
   * Is an dynamic array
   */
  default boolean xIsDynamicArray() {
    return false;
  }

  /**
   * elem must be a class
   */
  default IRfMethodElement xGetConstructor() {
    return null;
  }

  default IRfNamedElement xGetMember(String name) {
    return null;
  }

  default IRfClassElement xGetParent() {
    return null;
  }

  default IDataType xGetParentDataType() {
    return null;
  }

  default String xGetListSignature() {
    return null;
  }

  /**
   * The name under which the interpreter keeps the holders of this element's type: the cached name
   * when the cache holds one, else the qualified name.
   */
  default String xGetTypeName(ITypeNameCache cache, XInstValueHolder evaluator, boolean reflectionVLog) {
    final String cached = cache != null ? cache.get(this, evaluator) : null;
    return cached != null ? cached : getQualifiedName();
  }

  default boolean xVisitDesign(IRfSingleLangProject slProject, IHidVisitor<?> visitor) {
    // Visiting the design is by default the same as visiting this element's hid object.
    return this.visitHidObject(slProject, visitor);
  }

  default List<? extends IRfNamedElement> xGetLocalParameters() {
    // This returns null, while getLocalParameters() returns an empty list; the two are not
    // interchangeable.
    return null;
  }

  default IRfNamedElement xGetLocalParameter(String paramName) {
    return null;
  }

  default Collection<? extends IRfNamedElement> xGetLocalMembers() {
    return null;
  }

  default void xCollectMemberNames(Set<String> memberNames, boolean includePrivate) {}

  /**
   * See if elem can be cast to the specified element
   * 
   * @param castToElem
   *          The element to cast to
   */
  default boolean xCanCastTo(IRfNamedElement castToElem) {
    return false;
  }

  default IReparseInfo xGetReparseInfo() {
    return null;
  }

  default IRfMethodElement xGetLocalMethod(String methodName) {
    return null;
  }

  /**
   * Very fast lookup for methods inside classes
   * 
   * @param methodName
   *          The method name
   */
  default IRfMethodElement xGetClassMethod(String methodName) {
    return null;
  }

  default Object getImplementation() {
    return null;
  }
  
  default IRfDefElement xGetDeclaration() {
    return this.getDeclaration();
  }

  default HidAccess xGetImplicitSuperNewCall(HidOccurrence occurrence, IHidEvaluationGuardian guardian) {
    return null;
  }

  default ListContainer<IHidObject> xGetRuntimeElabDummyConstructor(XValueHolderFactory valueHolderFactory, HidOccurrence occurrence) {
    // Returns an empty container rather than null.
    return ListContainer.emptyContainer();
  }

  default void xOverrideParamValues(ELParamValues override) {
    
  }
  
  default List<IRfActionBlockElement> xGetExecBlocks(HidOperator superNewCall, HidOperator thisNewCall, boolean strict, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
    return Collections.emptyList();
  }

  /**
   * Get port connections that are set via " name(expr) " Shorthand connections are invisible here (in the elaborator they can be handled as
   * connections with any port)
   * 
   * @param mod
   *          The design element
   */
  default List<IHidOperator> xGetPortConnections(IRfDesignElement mod) {
    return Collections.emptyList();
  }

  /**
   * Gate designs may be handled specially
   */
  default boolean xIsPrimitive() {
    return false;
  }

  /**
   * Get an execution-scope print with pointers
   */
  default String printScope() {
    return "";
  }

  /**
   * If this element is inside an anonymous program
   * 
   * @return true in case of anonymous programs, false otherwise
   */
  default boolean isAnonymous() {
    return false;
  }

  /**
   * When elaborating, get the associated instance (if the element is generate, module scope, or local elem inside one of these).
   * 
   * @return The RfInstanceElement associated to this element
   */
  default IRfInstanceElement xGetInstance() {
    return null;
  }

  /**
   * Timescales are marked on the module scope
   */
  default HidImplicit[] getEffectiveTimescale() {
    return null;
  }

  /**
   * Depending on the design initialization options we return an MaskType
   * 
   * @return {@code MaskType}
   */
  default MaskType xGetInitMaskType() {
    // With no design-specific initialization option, values start as MaskType.X.
    return MaskType.X;
  }

  /**
   * Get the port assignments that can be applied for the wire in parent design
   * 
   * @return A list of assignments
   */
  default List<IHidOperator> xGetPredefGateAssignOperators(HidOperator parentHidOperator, HidOperator primitiveInstanceOperator,
      List<IHidOperator> primitiveDrivers, HidOperatorOccurrence assignPortReference, IHidEvaluationGuardian guardian) {
    return Collections.emptyList();
  }

  default NetType xGetNetType() {
    // NONE is used for elements that are not nets or have no net keyword.
    return NetType.NONE;
  }

  default HidOperator xGetSupplyOperator(IELParamValue paramVal) {
    return null;
  }

  default IRfNamedElement xGetComputedElement(IHidEvaluator evaluator, boolean dependencyScan) {
    // By default an element computes to itself; the evaluator is not consulted.
    return this;
  }

  default ELParamValues xGetLocalElabConstantValues() {
    return null;
  }

  default boolean isShallowCompiled() {
    return false;
  }

  default boolean isIncrementalShallowCompiled() {
    return false;
  }

  default boolean isPrecompiledDB() {
    return false;
  }

  default IRfNamedElement xGetFastAssocType() {
    return null;
  }

  @SuppressWarnings("PMD.ExcessiveParameterList")
  default void xCollectDrivers(Set<IRfNamedElement> path, Set<IHidObject> stackHids, Set<IHidObject> foundDrivers, boolean followOperators, HidOperator stackElem,
      IHidEvaluator evaluator, IHidEvaluationGuardian evalGuardian) {}

  default void removeCache(Map<ParserPath, ListContainer<IHidObject>> cache) {
    
  }
  
  default IndexInfo getIndexInfo() {
    return null;
  }

  default void resolveHidsAndOperators(ELManager elaborator) {
    
  }
  
  /**
   * Return true if this element is inside an encrypted file
   */
  default boolean isInsideEncrypted() {
    return false;
  }
  
  default boolean isDeclaredBefore(IRfSingleLangProject slProject, IRfNamedElement anotherElement) {
    return false;
  }

  /**
   * Type names already printed, for the whole design or per instance.
   */
  interface ITypeNameCache {

    /**
     * @return the cached type name of the element, seen from the instance of evaluator (or
     *         globally when evaluator is null); null if not cached
     */
    String get(IRfNamedElement namedElement, XInstValueHolder evaluator);

    void clear();
  }
}  // interface IRfNamedElement
