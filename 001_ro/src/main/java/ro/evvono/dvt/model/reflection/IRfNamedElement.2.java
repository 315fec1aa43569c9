package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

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

@SuppressWarnings("unused")
public interface IRfNamedElement extends IRfBaseElement, IRfBreadcrumbElement, IRfScopeElement {

  /**
   * Signing flags are distinct bits, so a value can hold both or neither.
   */
  int SIGNING_SIGNED = 0x1;
  int SIGNING_UNSIGNED = 0x2;

  /**
   * Net types
   */
  enum NetType {

    WOR, WAND, WIRE, TRI_0, TRI_1, SUPPLY0, SUPPLY1, NONE;

    /**
     * Maps a net keyword to its kind; null, empty or unrecognised names give NONE. Aliases
     * collapse: tri and uwire map to WIRE, trior to WOR, triand to WAND.
     */
    public static NetType from(String typeName) {
      NetType net = NONE;
      if (typeName == null || typeName.isEmpty()) {
        return net;
      }
      if ("tri".equals(typeName) || "wire".equals(typeName)
          || "uwire".equals(typeName)) {
        net = WIRE;
      } else if ("tri0".equals(typeName)) {
        net = TRI_0;
      } else if ("tri1".equals(typeName)) {
        net = TRI_1;
      } else if ("trior".equals(typeName) || "wor".equals(typeName)) {
        net = WOR;
      } else if ("triand".equals(typeName) || "wand".equals(typeName)) {
        net = WAND;
      } else if ("supply0".equals(typeName)) {
        net = SUPPLY0;
      } else if ("supply1".equals(typeName)) {
        net = SUPPLY1;
      }
      return net;
    }

  }

  // Element element kinds.
  // WARNING : ORDER IS IMPORTANT FOR DUPLICATE LIST
  enum ElementKind {
    /**
     * The constant order is relied on by duplicate-list handling, so new kinds must be appended
     * and existing ones never reordered.
     */
    UNKNOWN, // all elements which are not covered by the remaining element kinds
    E_TYPE, // elements which are eActionType (classes, structs, ...)
    E_FIELD, // elements which are eActionField (all kinds of have Type)
    E_METHOD, // methods
    E_EVENT, // events,
    E_VARIABLE, // variables
    E_FIELD_ONLY, // elements which are eActionField (strictly fields)
    E_FIELD_TC_ONLY, // fields which have static members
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

  // access modifiers to be used as parameters for get* calls
  enum AccessModifier {
    /**
     * Each level shows a superset of the next one, from private down to public.
     */
    SHOW_PRIVATE, // show elements of all access kinds
    SHOW_PROTECTED,// show published, protected and public
    SHOW_PUBLIC // show published and public elements
  }

  /**
   * Bit flags which control how a qualified name is built
   */
  final class QualifiedNameOptions {
    /**
     * Every option is a distinct power of two so options can be combined with OR. For example, the
     * default qualified name uses 1|2|4 = 7.
     */
    public static final int NONE = 0;
    public static final int WITH_SCOPE_PREFIX = 1;
    public static final int WITHOUT_LIBRARY_PREFIX = 2;
    public static final int WITH_TYPE_ELEMS_PARAMS = 4;
    public static final int WITH_GENERATED_NAMES = 8;
    public static final int WITHOUT_PACKAGE_PREFIX = 16;
    public static final int USE_SCOPE_RELATIVE_PREFIX = 32;
    public static final int USE_DESIGN_PATHS_AS_SCOPE = 64;
    public static final int USE_LOWER_CASE_MASK = 128;
    public static final int USE_CHAR_LIMIT = 256;
    public static final int USE_NUMBER_RADIX = 512;
    public static final int USE_ALT_NAMES = 1024;

    /**
     * With no arguments this yields NONE (0); repeating a flag has no further effect.
     */
    public static int of(int... options) {
      int result = 0;
      for (int option : options) {
        result |= option;
      }
      return result;
    }

    /**
     * The argument order is (flag, set); the result is true if any bit of the flag is present in
     * the set.
     */
    public static boolean contains(int option, int options) {
      return (options & option) != 0;
    }

    /**
     * Clears only the bits of option; other flags in options are left as they were.
     */
    public static int remove(int option, int options) {
      return options & ~option;
    }
  }

  @Override
  String getName();
  
  String getNameForNoDuplicateList();

  String getLowerCaseName();

  default String getElabName(boolean isCaseSensitive) {
    return isCaseSensitive ? getName() : getLowerCaseName();
  }

  default void resolveHidsAndOperatorsAtIncremental(ELManager elManager, IRfNamedElement oldElement,
      Map<ELSpecializationWrapper, ELSpecializationWrapper> mapReferences) {
  }

  @Override
  default String getQualifiedName() {
    // Default form: with scope prefix and type parameters, without the library prefix.
    return getQualifiedName(null, null, QualifiedNameOptions.WITH_SCOPE_PREFIX |QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX |QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS);
  }

  default String getQualifiedName(int options) {
    return getQualifiedName(null, null, options);
  }

  /**
   * The default ignores scope, path and options and returns only the simple name.
   */
  default String getQualifiedName(IRfScopeElement parentScope, ElementPath elementPath, int options) {
    return getName();
  }

  boolean isEscaped();

  /**
   * Return the IRfDefElement which globally describes this element. This should be the "largest"
   * DesignElement which defines this element. It should cover (and be ~equals?) with the Declaration of this element.
   */
  IRfDefElement getDeclaration();

  /**
   * When there are multiple declarations of a symbol. Get the one that should serve the requests related to scopes,
   * displaying (awk), etc. For a class this should be class declaration, and not the extern method implementation
   * outside the class. For a variable, it should be the declaration specifying the type.
   * In this sense: int a = 3;  ::  getDeclaration() == "a = 3;", while getLastDeclaration() == "a"
   */
  default IRfDefElement getLastDeclaration() {
    // When the declarations come as a List, the last one is taken. An empty list would throw here,
    // so implementations returning a List must keep it non-empty. For any other collection type
    // this falls back to getDeclaration().
    Collection<? extends IRfDefElement> declarations = getDeclarations();
    if (declarations instanceof List<?>) {
      List<?> declList = (List<?>) declarations;
      // The check is always true after the cast; the branch depends only on the instanceof test.
      if (declList == declarations) {
        return (IRfDefElement) declList.get(declList.size() - 1);
      }
    }
    return getDeclaration();
  }

  /**
   * Return a {@link ParserPath} to the element definition.
   * This is not done at the time of the definition and it is computed on demand to have a resistant-to-changes
   * way of referencing a definition
   *
   * @return The element's {@link ParserPath}.
   */
  default ParserPath getParserPath() {
    // Null when there is no declaration, so callers must handle a missing parser path.
    final IRfDefElement dDeclaration = getDeclaration();
    return dDeclaration != null ? dDeclaration.getParserPath() : null;
  }

  // used for generating awk information
  String getTooltipSignature(IRfScopeElement classScope, ElementPath elementPath, Hid completionHid,
      boolean showContextualSignature);

  String getComment();

  Image getImage();

  // compare following java semantics
  boolean checkEquals(Object element);

  String getSignature();

  boolean isPredefined();

  Image testGetImage(
      String projectKey);

  Collection<? extends IRfDefElement> getDeclarations();

  IResource getFileAdapter();

  boolean hasNoDefs(boolean isStrict);

  int getLine();

  default ParserPath getMacroParserPath() {
    return null;
  }

  default boolean isAutoDefined() {
    return false;
  }

  @Override
  IRfLibraryElement getEnclosingLibrary();

  default int getDeclarationIndex() {
    return -1;
  }

  default int getInvocNumber() {
    return -1;
  }
  
  default void elaborateImportedPackages(ELManager elManager) {
  }

  /**
   * This method will be used to get the instance from a scope which have a bind done on this.
   */
  List<? extends IRfInstanceElement> getBindInstances(long time);

  /**
   * Gets all the Hids, from the current {@link IHidHolder} with a given {@link HidQualifier}, Hids are sorted by position
   * !!! Use this Hids only in special cases: navigation feature, message processing
   * For this simple calls use getHidHolder() directly
   * 
   * @param hidQualifiers  - Resolutions levels
   * @param isStrict    - check for emptines
   * @return
   *        - Hids for all IHid objects that can be resolved
   */
  List<Hid> getHids(HidQualifier[] hidQualifiers, boolean isStrict);

  /**
   * Gets all the Hid Operators, from the current {@link IHidHolder} with a given {@link HidOperatorQualifier}, Hids are sorted by position
   * !!! Use this Hid Operators only in special cases: navigation feature, message processing
   * For this simple calls use getHidHolder() directly
   *
   * @param hidQualifiers  - Resolutions levels
   * @param isStrict    - check for emptines
   * @return
   *        - Hid Operators for all IHid Operator objects that can be resolved
   */
  List<IHidOperator> getHidOperators(HidOperatorQualifier[] hidQualifiers, boolean isStrict,
                                     boolean isContextual);

  /**
   * Visits the HidObject of this element with given visitor
   */
  boolean visitHidObject(IRfSingleLangProject singleProject, IHidVisitor<?> visitor);

  /**
   * Return the Hid Holder of this element storing all IHid objects
   */
  IHidHolder getHidHolder();

  IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath elementParserPath, IRfNamedElement projectScope, IRfNamedElement scope, boolean strict, boolean simpleResolution, boolean isAnyThreadAgent);

  IRfNamedElement semanticGetLocalMember(String name, IHid args, ParserPath path, IRfNamedElement projectEl, Set<IRfNamedElement> anchestors,
      List<String> generics, boolean strict, boolean simpleResolution, boolean isAny);

  /**
   * Returns shorter version of the SystemVerilog qualified name.
   */
  String getNameForDiagram();
  
  LibraryPackageScope getLibPkgScope();
  
  boolean isDirtyElement();

  /**
   * Get all members of this element.
   */
  Collection<? extends IRfNamedElement> getMembers(boolean hideProtected, boolean hidePrivate);

  /**
   * This default returns null rather than an empty list.
   */
  default <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> class1) {
    return null;
  }

  IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classType, String elementName,
                                 IRfNamedElement instance);

  /**
   * Add to the elements collection all the members which begin with the given prefix
   */
  @Override
  void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, int minLength, int maxSize, boolean caseSensitive, AccessModifier accessModifier,
                             IRfElementFilter filter);

  /**
   * Return true if this element has local members.
   */
  boolean hasLocalMembers();

  /**
   * Get a given member visible in the scope of this element.
   */
  IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement instance, Set<IRfNamedElement> contextAncestors,
                                          List<String> genericsList, boolean strictCheck, boolean simpleResolution, boolean isProject, boolean isAnyThreadAgent);

  /**
   * Return the custom class of this element
   */
  Class<? extends IRfNamedElement> getCustomClass();

  /**
   * Return the custom name for this element which will be used in Diagram to create elements. Element name might be
   * differ from the corresponding custom name (e.g. only for fields or for types where custom type name must
   * be linked with the corresponding custom field name).
   */
  default String getCustomName() {
    return getName();
  }

  /**
   *
   * @param name
   *        - the name of the member to be searched
   * @param interfaces
   *        - the types of accepted members
   * @param context
   *        - a {@link IRfNamedElement} .. it can represent and instance of this element or an instance (child of this)
   * @param strictCheck
   *        - true if search is done for an exact name
   * @param simpleResolution
   *        - not used in Verilog/VHDL
   * @param isExternBody
   *        - not used in Verilog/VHDL
   * @param isExpressionFinalName
   *        - not used in Verilog/VHDL
   */
  IRfNamedElement getMember(String name,
      Set<Class<? extends IRfNamedElement>> interfaces, IRfNamedElement context,
      boolean strictCheck, boolean simpleResolution, boolean isExternBody, boolean isExpressionFinalName,
      boolean isAnyThreadAgentOrTestcase);

  /**
   * 
   * This method will return a member of the current named element which is declared before
   */
  default IRfNamedElement getMember(String name,
      Set<Class<? extends IRfNamedElement>> interfaces, IRfNamedElement context,
      boolean strictCheck, boolean simpleResolution, boolean isExternBody, boolean isExpressionFinalName,
      boolean isAnyThreadAgentOrTestcase, IndexInfo indexInfo) {

    // The default drops indexInfo, so declaration-order filtering happens only in overriding
    // implementations.
    return getMember(name, interfaces, context, strictCheck, simpleResolution, isExternBody, isExpressionFinalName, isAnyThreadAgentOrTestcase);
  }
  
  /**
   * This method will get all locals members of this named element. 
   */
  public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members, Class<T> type, String prefix, List<String> genericsList, int maxSize,
      boolean caseSensitive, AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException;

  /**
   * It returns all the elaboration dependencies of an element and it is used by the elaboration to compute the consequences of a change
   * It is redefined by Named element which declare imports
   */
  default Set<IRfNamedElement> elabGetAllImportedPackages() {
      // Null rather than an empty set means no dependencies were recorded.
      return null;
  }
  
  /**
   * This adds a reference to a identifier
   */
  default void addReferenceToIdentifierName(String name) { 
  }
  
  /**
   * This method will  be used to instruct the test parser resolver service that this can be a potential reference 
   * of parent identifier
   */
  default void addReferenceToIdentifierNameInClosestContainer(String name) {
  }
  
  /**
   * This method will be used by the test parser
   */
  boolean hasReferenceToIdentifierName(String name);

  /**
   * Return the language of this named element. It can be also a SystemVerilog file which contains
   * wrong scope.
   */
  @Override
  default LanguageKind getLanguageKind() {
    return null;
  }

  /**
   * Return true if the type of the entity represented
   * by this element is compatible with the type of the
   * entity provided as an argument
   */
  default boolean checkTypeCompatibility(IRfNamedElement predefVector) {
    return false;
  }

  String getKindName();

  boolean isNonStandard();

  String elementPathName();

  IRfNamedElement elementPathMember(String name,
      boolean isModel,
      boolean isConstructor,
      boolean withScope,
      boolean simpleResolution,
      IRfNamedElement element,
      Set<Class<? extends IRfNamedElement>> filteredClasses,
      IRfNamedElement scopeInstance,
      ParserPath caller, int param);

  default int getOffset() {
    // Returns -1 without a declaration, while getEndOffset returns 0 in the same case, so the two
    // defaults are not symmetric.
    IRfDefElement declaration = getDeclaration();
    if (declaration == null) {
      return -1;
    }
    return declaration.getStartOffset();
  }

  default int getEndOffset() {
    IRfDefElement declaration = getDeclaration();
    if (declaration != null) {
      return declaration.getEndOffset();
    }
    return 0;
  }

  default String getFullNameLabel() {
    return getName();
  }

  /**
   * Returns the name and his enclosing (up to the next scope), not the qualified name.
   * e.g. testA.testB
   */
  default String getNameAndEnclosing() {
    // Joins only the immediate enclosing scope name with a dot, e.g. scope "testA" and name
    // "testB" give "testA.testB".
    IRfScopeElement parentScope = getEnclosingScope();
    if (parentScope == null) {
      return getName();
    }
    return parentScope.getName() + '.' + getName();
  }

  default String getRawUntrimmedComment(String indent) {
    return getComment();
  }

  /** This method will be used to get the local parameters of the declared class,
   * Used for elements.
   * It will return also the local parameters from the port list
   */
  @NotNull
  default List<? extends IRfNamedElement> getLocalParameters() {
    // These list getters are annotated NotNull and default to an immutable empty list; callers
    // must not add to the result.
    return Collections.emptyList();
  }
  
  /**
   * This method will be used to get the parameters from the port list including the interface
   * ones
   */
  @NotNull
  default List<? extends IRfNamedElement> getPortListParameters() { 
    return Collections.emptyList(); 
  }

  /** This method will be used to get the local parameters of the declared class,
   * Used for elements.    
   */
  @NotNull
  default List<? extends IRfNamedElement> getLocalElabConstants() {
    return Collections.emptyList();
  }
  
  /** This method will be used to get the local parameters of the declared class,
   * Used for elements.    
   */
  @NotNull
  default List<? extends IRfNamedElement> getLocalElabConstantsAndInterfacePorts() {
    // By default interface ports add nothing, so this returns only the elaboration constants.
    return getLocalElabConstants();
  }
  
  default boolean hasAnyElabConstant(){
    return false;
  }

	default boolean isStorageStatic() {
    return false;
  }

  /**
   * Defaults to true, and xIsStaticMember derives from it, so members are static unless
   * overridden.
   */
  default boolean isObjectStatic() {
    return true;
  }

  /**
   * Return true if this element is of void type
   */
  default boolean isVoid() {
    return false;
  }

  default boolean isRand() {
    return false;
  }

  default boolean isRandc() {
    return false;
  }

  default boolean isBitStream() {
    return false;
  }

  default boolean isPackedBitStream() {
    return false;
  }

  /**
   * This method will return the value of a local elaboration constant. 
   * The method will be implemented by the elements which declare
   * local elaboration constants. 
   */
  default IELParamValue getLocalElabConstantValue(String constantName) {
    // The map and value getters below return null, not empty, when an element declares nothing;
    // callers must check for null.
    return null;
  }
  
  /**
   * This method will return the value of the local elaboration constants for this class. 
   * The method will be implemented by the elements which declare
   * local elaboration constants. It has to be used also by implementations to get all
   * elaboration constant values in order to avoid using expensive API (per constant)
   */
  default Map<String, IELParamValue> getLocalElabConstantValues() {
    return null;
  }

  /**
   * This method will return the value of an elaboration constant. 
   * The method will be implemented by the elements which declare
   * local elaboration constants. 
   */
  default IELParamValue getElabConstantValue(String constantName) {
    return null;
  }

  /**
   * This method will retrun a local parameter value. 
   * The elements which define parameters of what kind overwrite
   * this method and return the value.
   * 
   */
  default IELParamValue getLocalParameterValue(String parameterName) {
    return null;
  }
  
  /**
   * Return a {@link Map} of the IELParamValues which act as the local parameters.
   * This refers only to the actual parameter list
   */
  default Map<String, IELParamValue> getLocalParameterValues() { 
    return null;
  }

  /**
   * This method will return the local parameters value of this element. For example,
   * for VHDL vectors it will return the size of the vector
   */
  default IELParamValue getParameterValue(String parameterName) {
    return null;
  }
  
  /*
   * This method will return if the parameter value will be used in dependency with
   * other parameters such that if the value of value will have to be recomputed
   */
  default int getInducedParametricDependencyValue() {
    return 0;
  }

  /**
   * This method will be used to get the custom hid builders stored by an element according to its class
   */
  default IHidBuilders getHidBuilders() {
    // Falls back to the shared default builders when an element class has none of its own.
    return HidUtils.DEFAULT_BUILDERS;
  }
  
  /**
   * This field specifies is this element is static (is part of the class) or is not
   * part of a class instance
   */
  default boolean xIsStaticMember() {
    return isObjectStatic();
  }
  
  /**
   * This method specifies if the current named element will be implemented
   * in the model as a type/field/variable which is static
   */
  default boolean xIsStaticValueHolder(XValueHolderFactory valueHolderFactory) {
    return false;
  }
  
  /**
   * This method will specify if any xb_Value holder for this element should be 
   * automatic or not
   */
  default boolean xIsNonStaticValueHolder() {
    return false;
  }
  
  /**
   * This method will return true if this is a dynamic type should be nullable
   * which can include  classes and arrays
   */
  default boolean xIsNullableXValueHolder() {
    return false;
  }

  /**
   * Check the type according to the xenis model if this is a class.
   * By default this means tha the current class is not parameterized
   */
  default boolean xIsClass(boolean isSpecialized) {
    return false;
  }
  
  /**
   * Should be redefined by the named elements which support also  parameterized classes
   * in the model to specify that besides the xb_xXXX class they should be also
   * an class for the specialization in model.
   */
  default boolean xShouldBeSpecializedClass(boolean specializeClass){
    return false;
  }

  default boolean xIsQueue() {
    return false;
  }

  default boolean xIsAssociativeArray() {
    return false;
  }

  default boolean xIsDynamicArray() {
    return false;
  }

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

  default boolean xVisitDesign(IRfSingleLangProject singleProject, IHidVisitor<?> visitor) {
    // By default the design walk is the same as visiting this element's Hid object.
    return visitHidObject(singleProject, visitor);
  }
  
  default List<? extends IRfNamedElement> xGetLocalParameters() {
    return null;
  }
  
  /**
   * This method will make a lookup after a local parameter by name
   * It will not search recursively in the parents
   */
  default IRfNamedElement xGetLocalParameter(String name) {
    return null;
  }
  
  /**
   * This method will return all the local members for this named element
   */
  default Collection<? extends IRfNamedElement> xGetLocalMembers() {
    return null;
  }
  
  /**
   * This method will return the members names for the current named element
   */
  default void xCollectMemberNames(Set<String> memberNames, boolean isStatic) {
  }
  
  /**
   * This method will check if the current named element can be casted to the given KIND 
   */
  default boolean xCanCastTo(IRfNamedElement targetElement) {
    return false;
  }

  default IReparseInfo xGetReparseInfo() {
    return null;
  }

  default IRfMethodElement xGetLocalMethod(String name) {
    return null;
  }

  default IRfMethodElement xGetClassMethod(String name) {
    return null;
  }
  
  /**
   * This method will be redefined by the implementations of methods and will return the associated
   * behavioral implementation
   */
  default Object getImplementation() {
    return null;
  }

  /**
   * Returns the single (with privates, protecteds, publics) declaration of this element.
   * This method does not guarantee correct results.
   * Intended for base methods. If element has multiple declarations, please use getDeclaration() directly.
   * Do not use this method if you need code-correct results. If you don't know what to use, you probably
   * want this.getDeclaration().
   */
  default IRfDefElement xGetDeclaration() {
    return getDeclaration();
  }
  
  /**
   * This method will return the actual Hid which represents a super().new call
   */
  default HidAccess xGetImplicitSuperNewCall(HidOccurrence occurrence,
                                             IHidEvaluationGuardian guardian) {
    return null;
  }

  /**
   * This method will return all the runtime Hid objects for and elaboration dummy constructor
   */
  default ListContainer<IHidObject> xGetRuntimeElabDummyConstructor(
      XValueHolderFactory holderFactory, HidOccurrence origin) {
    // Returns a shared empty container when there are no dummy constructor objects.
    return ListContainer.emptyContainer();
  }
  
  /**
   * This method will be used to override the parameter values for the specialized class
   */
  default void xOverrideParamValues(ELParamValues  paramValues) {
  }
  
  /**
   * This method will get all the runtime behavioral blocks associated with a behavioral operator which are found 
   * in the corresponding hierarchy
   */
  default List<IRfActionBlockElement> xGetExecBlocks(HidOperator module,
                                                     HidOperator previousModuleViaAntecedent, boolean traverse,
                                                     XInstValueHolder moduleInstance,
                                                     IHidEvaluationGuardian guardian) {
    return Collections.emptyList();
  }

  /**
   * This method will return the port connections for the current instance of this element
   * The idea is to return here only the operators that will find in the executable range
   * according to the current instance 
   */
  default List<IHidOperator> xGetPortConnections(
      IRfDesignElement instanceFromThisScope) {
    return Collections.emptyList();
  }

  default boolean xIsPrimitive() {
    return false;
  }

  default String printScope() {
    return "";
  }

  /**
   * Return true if this element is anonymous
   */
  default boolean isAnonymous() {
    return false;
  }

  /**
   * Get the instance of the current element
   */
  default IRfInstanceElement xGetInstance() {
    return null;
  }

  /**
   * Specifies the global timescale that applies to this design element
   */
  default HidImplicit[] getEffectiveTimescale() {
    return null;
  }

  /**
   * The init mask type
   */
  default MaskType xGetInitMaskType() {
    // Uninitialised state defaults to the X mask.
    return  MaskType.X;
  }

  /**
   * Gets the assign operators of a predefined gate
   */
  default List<IHidOperator> xGetPredefGateAssignOperators(
      HidOperator moduleOperator,
      HidOperator topModuleOperator,
      List<IHidOperator> portIdentifiers,
      HidOperatorOccurrence moduleIdentifier, IHidEvaluationGuardian hidGuardian) {
    return Collections.emptyList();
  }
  
  /**
   * Get the net type of this element
   */
  default NetType xGetNetType() {
    // Elements that are not nets report NONE, the same as an unrecognised keyword in NetType.from.
    return IRfNamedElement.NetType.NONE;
  }
  
  /**
   * This method will return the supply created operator in case the element
   * is power or ground
   */
  default HidOperator xGetSupplyOperator(IELParamValue paramValue) {
    return null;
  }
  
  /**
   * Will return the a final result element of this element
   */
  default IRfNamedElement xGetComputedElement(IHidEvaluator hidEvaluator, boolean isStrict) {
    // The default is already final, so it returns itself regardless of the evaluator.
    return this;
  }

  default ELParamValues xGetLocalElabConstantValues() {
    return null;
  }
  
  /**
   * This method will specify that this is a database that is shallow compiled (not all the hierarchy decls was compiled) 
   */
  default boolean isShallowCompiled() {
    return false;
  }

  /**
   * This method will make a specialization of this quick fix used for specifying that it is
   * in the scenario where the xeniS database was compiled without deep caching but the shallow is uptodate
   */
  default boolean isIncrementalShallowCompiled() {
    return false;
  }

  /**
   * This method will be used to test if the database is precompiled or not
   */
  default boolean isPrecompiledDB() {
    return false;
  }
  
  
  default IRfNamedElement xGetFastAssocType() {
    return null;
  }

  default void xCollectDrivers(Set<IRfNamedElement> drivers, Set<IHidObject> cache, Set<IHidObject> targetShortCircuitCache,
                               boolean checkEvaluationConditions, HidOperator targetHier, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    // abstract so nothing here
  }

  default void removeCache(Map<ParserPath, ListContainer<IHidObject>> spMap) {
  }
  
  default IndexInfo getIndexInfo() {
    return null;
  }

  default boolean isInsideEncrypted() {
    return false;
  }

  default void resolveHidsAndOperators(ELManager manager) {
  }

  /**
   * @return - false - meaning this is always visible unless the element implements it
   */
  default boolean isDeclaredBefore(IRfSingleLangProject curSingleProj, IRfNamedElement element1) {
    // False means the element is treated as visible no matter where it is declared.
    return false;
  }
  
}
