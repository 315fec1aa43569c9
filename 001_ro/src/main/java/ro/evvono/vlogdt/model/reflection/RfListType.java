/*
 * Models a list type, which is a fixed, dynamic, queue or associative array, for the reflection
 * layer. Its shape lives in a normalized DataType, and its kind is cached in a byte computed at
 * construction from the superclass's view of that data type. Member lookups filtered to functions
 * expose predefined methods: getPredefinedMethodNames picks the name set for the kind, and
 * getPredefinedMethod builds a new descriptor on each call, typing it from the element type, the
 * first index type and a shared wildcard dimension. Index-type queries walk nested dimensions
 * level by level through aliases. Base-type resolution strips all dimensions and writes
 * inner-class and dependency info back into this data type.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * {@link RfListType} reflects a fixed, dynamic or associative array, or a queue.
 */
public class RfListType extends RfAssociatedType implements IRfListType {
  private static final long serialVersionUID = 2L;

  // list kinds
  // -----------------------------
  protected static final byte FIXED_KIND = 1;// for fixed arrays
  /**
   * The non-fixed kinds are all greater than FIXED_KIND, and isNotFixedArray depends on that
   * ordering. A kind left at 0 matches none of the four codes.
   */
  protected static final byte DYNAMIC_KIND = 2; // for dynamic arrays
  protected static final byte QUEUE_KIND = 3; // for queues
  protected static final byte ASSOCIATIVE_KIND = 4; // for associative arrays

  // ---------------------------

  private static final IndexType wildcardIndexType = new IndexType("$");

  static {
    // The shared wildcard index type gets an implicit range object named "$". getPredefinedMethod
    // appends it as one extra unpacked dimension to the result types of the element and index
    // locator methods.
    wildcardIndexType.setRangeObject(RfHidImplicit.makeImplicit("$", 533));
  }

  /**
   * splitUnpackedDimesnions reads only the two characters of this delimiter, a space then '#', and
   * also requires a '[' right after them before it splits.
   */
  public final static String UNPACKED_DIMENSIONS_DELIM = " #";

  /*
   * Predefined methods
   */
  public static final String XOR = "xor";
  public static final String OR = "or";
  public static final String AND = "and";
  public static final String PRODUCT = "product";
  public static final String SUM = "sum";
  public static final String SHUFFLE = "shuffle";
  public static final String RSORT = "rsort";
  public static final String SORT = "sort";
  public static final String REVERSE = "reverse";
  public static final String UNIQUE_INDEX = "unique_index";
  public static final String UNIQUE = "unique";
  public static final String MAX = "max";
  public static final String MIN = "min";
  public static final String FIND_LAST_INDEX = "find_last_index";
  public static final String FIND_LAST = "find_last";
  public static final String FIND_FIRST_INDEX = "find_first_index";
  public static final String FIND_FIRST = "find_first";
  public static final String FIND_INDEX = "find_index";
  public static final String FIND = "find";
  public static final String MAP = "map";
  public static final String DELETE = "delete";
  public static final String SIZE = "size";
  public static final String NEW = "new";
  public static final String EMPTY = "empty";
  public static final String PUSH_BACK = "push_back";
  public static final String PUSH_FRONT = "push_front";
  public static final String POP_BACK = "pop_back";
  public static final String POP_FRONT = "pop_front";
  public static final String INSERT = "insert";
  public static final String PICK = "pick";
  public static final String PREV = "prev";
  public static final String NEXT = "next";
  public static final String LAST = "last";
  public static final String FIRST = "first";
  public static final String EXISTS = "exists";
  public static final String NUM = "num";

  /**
   * These sets are filled once in the static block below. LinkedHashSet keeps insertion order, and
   * getLocalMembers follows that order when it builds the predefined methods for a kind.
   */
  public final static Set<String> ARRAY_REDUCTION_METHODS = new LinkedHashSet<>();
  public final static Set<String> ARRAY_LOCATOR_METHODS = new LinkedHashSet<>();
  public final static Set<String> ARRAY_ORDERING_METHODS = new LinkedHashSet<>();
  public final static Set<String> ARRAY_MAPPING_METHODS = new LinkedHashSet<>();
  public final static Set<String> ARRAY_PREDEFINED_METHODS = new LinkedHashSet<>();
  public final static Set<String> DYNAMIC_ARRAY_PREDEFINED_METHODS = new LinkedHashSet<>();
  public final static Set<String> QUEUE_PREDEFINED_METHODS = new LinkedHashSet<>();
  public final static Set<String> ASSOCIATIVE_ARRAY_PREDEFINED_METHODS = new LinkedHashSet<>();
  /**
   * These two sets classify methods by whether a with clause must follow the call or may follow
   * it. REVERSE and SHUFFLE are in neither set.
   */
  public final static Set<String> MANDATORY_WITH_CLAUSE_METHODS = new LinkedHashSet<>();
  public final static Set<String> OPTIONAL_WITH_CLAUSE_METHODS = new LinkedHashSet<>();
  /**
   * All ordering methods are listed as unsupported on associative arrays. The wildcard set holds
   * the four locators that return indexes.
   */
  public final static Set<String> ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS = new LinkedHashSet<>();
  public final static Set<String> WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS = new LinkedHashSet<>();

  /**
   * The element this list type was built from. It places the list in its project, supplies the
   * declaration while it is not dirty, and acts as the scope for resolving base and index types.
   * equals and hashCode ignore it.
   */
  private final RfNamedElement occurrence;
  /**
   * Holds one of the *_KIND codes. Every is*Array query, and getPredefinedMethodNames, reads only
   * this cached byte and never re-inspects the data type.
   */
  protected byte kind;

  static {
    // The four group sets must be filled before the aggregate sets below, because those sets copy
    // the groups with addAll at that moment.
    ARRAY_REDUCTION_METHODS.add(SUM);
    ARRAY_REDUCTION_METHODS.add(PRODUCT);
    ARRAY_REDUCTION_METHODS.add(AND);
    ARRAY_REDUCTION_METHODS.add(OR);
    ARRAY_REDUCTION_METHODS.add(XOR);

    ARRAY_LOCATOR_METHODS.add(FIND);
    ARRAY_LOCATOR_METHODS.add(FIND_INDEX);
    ARRAY_LOCATOR_METHODS.add(FIND_FIRST);
    ARRAY_LOCATOR_METHODS.add(FIND_FIRST_INDEX);
    ARRAY_LOCATOR_METHODS.add(FIND_LAST);
    ARRAY_LOCATOR_METHODS.add(FIND_LAST_INDEX);
    ARRAY_LOCATOR_METHODS.add(MIN);
    ARRAY_LOCATOR_METHODS.add(MAX);
    ARRAY_LOCATOR_METHODS.add(UNIQUE);
    ARRAY_LOCATOR_METHODS.add(UNIQUE_INDEX);

    ARRAY_ORDERING_METHODS.add(REVERSE);
    ARRAY_ORDERING_METHODS.add(SORT);
    ARRAY_ORDERING_METHODS.add(RSORT);
    ARRAY_ORDERING_METHODS.add(SHUFFLE);

    ARRAY_MAPPING_METHODS.add(MAP);

    // The common set is the union of the reduction, locator, ordering and mapping groups. Each
    // kind-specific set starts from this union, so every kind offers all of those methods.
    ARRAY_PREDEFINED_METHODS.addAll(ARRAY_REDUCTION_METHODS);
    ARRAY_PREDEFINED_METHODS.addAll(ARRAY_LOCATOR_METHODS);
    ARRAY_PREDEFINED_METHODS.addAll(ARRAY_ORDERING_METHODS);
    ARRAY_PREDEFINED_METHODS.addAll(ARRAY_MAPPING_METHODS);

    // Dynamic arrays add new, size and delete to the common methods.
    DYNAMIC_ARRAY_PREDEFINED_METHODS.addAll(ARRAY_PREDEFINED_METHODS);
    DYNAMIC_ARRAY_PREDEFINED_METHODS.add(NEW);
    DYNAMIC_ARRAY_PREDEFINED_METHODS.add(SIZE);
    DYNAMIC_ARRAY_PREDEFINED_METHODS.add(DELETE);

    // Queues add size, insert, delete, the four push and pop methods, and also empty and pick.
    QUEUE_PREDEFINED_METHODS.addAll(ARRAY_PREDEFINED_METHODS);
    QUEUE_PREDEFINED_METHODS.add(SIZE);
    QUEUE_PREDEFINED_METHODS.add(INSERT);
    QUEUE_PREDEFINED_METHODS.add(DELETE);
    QUEUE_PREDEFINED_METHODS.add(POP_FRONT);
    QUEUE_PREDEFINED_METHODS.add(POP_BACK);
    QUEUE_PREDEFINED_METHODS.add(PUSH_FRONT);
    QUEUE_PREDEFINED_METHODS.add(PUSH_BACK);
    QUEUE_PREDEFINED_METHODS.add(EMPTY);
    QUEUE_PREDEFINED_METHODS.add(PICK);

    // Associative arrays add num, size, delete, exists, empty, and the first, last, next and prev
    // traversal methods.
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.addAll(ARRAY_PREDEFINED_METHODS);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(NUM);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(SIZE);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(DELETE);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(EXISTS);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(FIRST);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(LAST);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(NEXT);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(PREV);
    ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(EMPTY);

    MANDATORY_WITH_CLAUSE_METHODS.add(FIND);
    MANDATORY_WITH_CLAUSE_METHODS.add(FIND_INDEX);
    MANDATORY_WITH_CLAUSE_METHODS.add(FIND_FIRST);
    MANDATORY_WITH_CLAUSE_METHODS.add(FIND_FIRST_INDEX);
    MANDATORY_WITH_CLAUSE_METHODS.add(FIND_LAST);
    MANDATORY_WITH_CLAUSE_METHODS.add(FIND_LAST_INDEX);
    MANDATORY_WITH_CLAUSE_METHODS.add(MAP);

    OPTIONAL_WITH_CLAUSE_METHODS.addAll(ARRAY_REDUCTION_METHODS);
    OPTIONAL_WITH_CLAUSE_METHODS.add(MIN);
    OPTIONAL_WITH_CLAUSE_METHODS.add(MAX);
    OPTIONAL_WITH_CLAUSE_METHODS.add(UNIQUE);
    OPTIONAL_WITH_CLAUSE_METHODS.add(UNIQUE_INDEX);
    OPTIONAL_WITH_CLAUSE_METHODS.add(SORT);
    OPTIONAL_WITH_CLAUSE_METHODS.add(RSORT);

    ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.addAll(ARRAY_ORDERING_METHODS);

    WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.add(FIND_INDEX);
    WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.add(FIND_FIRST_INDEX);
    WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.add(FIND_LAST_INDEX);
    WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.add(UNIQUE_INDEX);
  }

  /**
   * Each static test returns false for anything that is not an RfListType, including null, because
   * instanceof fails. Otherwise it defers to the instance's kind-based answer.
   */
  public static boolean isFixedArray(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isFixedArray();
  }

  public static boolean isDynamicArray(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isDynamicArray();
  }

  public static boolean isQueue(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isQueue();
  }

  /**
   * Defers to the instance method isBoundQueue, which this class inherits rather than overriding.
   */
  public static boolean isBoundQueue(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isBoundQueue();
  }

  public static boolean isAssociativeArray(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isAssociativeArray();
  }

  public static boolean isNotFixedArray(IRfScopeElement scopeElement) {
    return scopeElement instanceof RfListType && ((RfListType) scopeElement).isNotFixedArray();
  }

  /**
   * Finds the first space, '#', '[' sequence and splits at the space. Both delimiter characters
   * are dropped, so the second string starts at the '['. For "logic #[3][4]" the index is 5, which
   * gives {"logic", "[3][4]"}. With no such sequence, the whole name is the base type and the
   * dimensions are "". A null name throws.
   */
  public static String[] splitUnpackedDimesnions(String typeName) {
    int hashIdx = -1;

    for (int i = 0; i < typeName.length(); i++) {
      if (typeName.charAt(i) == UNPACKED_DIMENSIONS_DELIM.charAt(0)) {
        // A delimiter character at the very end of the name, or a " #" at the very end, stops the
        // search with no split.
        if (i + 1 == typeName.length()) {
          break;
        }
        if (typeName.charAt(i + 1) == UNPACKED_DIMENSIONS_DELIM.charAt(1)) {
          if (i + 2 == typeName.length()) {
            break;
          }
          // Only a '[' directly after " #" counts as a split point. A '#' followed by anything
          // else lets the scan go on from the next character.
          if (typeName.charAt(i + 2) == '[') {
            hashIdx = i;
            break;
          }
        }
      }
    }

    String baseType = null;
    String unpackedDimensions = "";

    if (hashIdx == -1) {
      baseType = typeName;
    } else {
      baseType = typeName.substring(0, hashIdx);
      unpackedDimensions = typeName.substring(hashIdx + 2, typeName.length());
    }

    return new String[]{baseType, unpackedDimensions};
  }

  /**
   * Returns a copy of the element type with its dimension lists rebuilt, its direction cleared to
   * 0, and an implicit type name supplied when the copy has none. The setters below all act on the
   * copy, not on elemType.
   */
  private static DataType normalizeElementType(DataType elemType, RfNamedElement occurence) {
    // rebuild the dimension lists of the copy from the original dimensions
    DataType normalized = elemType.copy();
    normalized.setPackedDimension(null);
    normalized.appendPackedDimension(elemType.getPackedDimension());

    normalized.setUnpackedDimension(null);
    normalized.appendUnpackedDimension(elemType.getUnpackedDimension());

    normalized.fDirection = 0;

    // The fallback name applies when fType is null and the type is not a Verilog type with a
    // discipline. Only an RfAssociatedType occurrence can supply the name; otherwise fType stays
    // null.
    if (normalized.fType == null && (!normalized.fIsVerilog || normalized.fDiscipline == null)) {
      if (occurence instanceof RfAssociatedType) {
        normalized.fType = ((RfAssociatedType) occurence).implicitTypeName();
      }
    }
    return normalized;
  }

  /**
   * The element's data type becomes this list's data type. If the element is a predefined function
   * scoped inside a list, such as the result of find() on another list, that list's occurrence is
   * used instead of the function. The new list therefore resolves types in the original
   * declaration's context.
   */
  public RfListType(RfAssociatedType elementType) {
    this(null, elementType.getDataType(),
        elementType instanceof RfPredefinedFunction && elementType
            .getEnclosingScope() instanceof RfListType ? ((RfListType) elementType
            .getEnclosingScope()).getOccurrence() : elementType);
  }

  /**
   * A null name becomes "@". A non-null occurrence places the type in that occurrence's project.
   * kind is computed last, because internalGetListKind needs the superclass to hold the normalized
   * data type already.
   */
  public RfListType(String name, DataType elementType, RfNamedElement occurence) {
    super(DVTStringUtil.intern(name == null ? "@" : name), false, normalizeElementType(
        elementType, occurence));
    occurrence = occurence;
    if (occurrence != null) {
      setEnclosingScope(occurrence.getRfProject());
    }
    kind = internalGetListKind();
  }

  /**
   * Unlike the public constructor, this one does not assign kind. kind stays 0 unless it is set
   * later, and getPredefinedMethodNames then returns the common set.
   */
  protected RfListType(DataType elementType, RfNamedElement occurence) {
    super(DVTStringUtil.intern("@"), false, normalizeElementType(elementType, occurence));
    occurrence = occurence;
    if (occurrence != null) {
      setEnclosingScope(occurrence.getRfProject());
    }
  }

  /**
   * Uses the superclass answers, which look at the data type, in the order dynamic, queue,
   * associative. Anything else counts as fixed, including a purely packed vector. The super calls
   * are needed because this class's own is*Array methods read kind, the value being computed here.
   */
  protected byte internalGetListKind() {
    if (super.isDynamicArray()) {
      return DYNAMIC_KIND;
    }

    if (super.isQueue()) {
      return QUEUE_KIND;
    }

    if (super.isAssociativeArray()) {
      return ASSOCIATIVE_KIND;
    }

    return FIXED_KIND;
  }

  @Override
  public int getNofPackedDimensions() {
    DataType dt = getDataType();
    return dt.getPackedDimension() == null ? 0 : dt.getPackedDimension().size();
  }

  @Override
  public int getNofUnpackedDimensions() {
    DataType dt = getDataType();
    return dt.getUnpackedDimension() == null ? 0 : dt.getUnpackedDimension().size();
  }

  /**
   * Sums the packed and unpacked dimension counts, with an absent list counting 0. For example,
   * one packed and two unpacked dimensions give 3.
   */
  @Override
  public int getNofDimensions() {
    DataType dt = getDataType();
    int nodDims = 0;

    if (dt.getPackedDimension() != null) {
      nodDims += dt.getPackedDimension().size();
    }

    if (dt.getUnpackedDimension() != null) {
      nodDims += dt.getUnpackedDimension().size();
    }

    return nodDims;
  }

  /**
   * The name is the qualified name, built from the data type's type name in getQualifiedName
   * below. Two lists with the same shape therefore share a name.
   */
  @Override
  public String getName() {
    return getQualifiedName();
  }

  @Override
  public RfNamedElement getOccurrence() {
    return occurrence;
  }

  /**
   * A dirty occurrence is skipped, and the superclass declaration is used instead.
   */
  @Override
  public RfDefElement getDeclaration() {
    if (occurrence != null && !occurrence.isDirtyElement()) {
      return occurrence.getDeclaration();
    }

    return super.getDeclaration();
  }

  @Override
  public final String getSignature(RfTypesResolver typesResolver) {
    return "type " + getName();
  }

  /**
   * Re-initializes from the new data type, then renames to that type's name while keeping the
   * current escaped flag, so the name follows the new shape.
   */
  @Override
  public void setDataType(DataType dataType) {
    init(dataType);
    setName(dataType.getTypeName(implicitTypeName(), implicitNetType()), isEscaped());
  }

  /**
   * A list type has no modules, programs, aliases, classes, structs, enums, arguments or variables
   * of its own. These prefix lookups return null rather than an empty list, so callers must check
   * for null.
   */
  @Override
  public List<RfModule> getModulesWithPrefix(String name, int kind, int speed) {
    return null;
  }

  @Override
  public List<RfProgram> getProgramsWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int kind, int tmpSpeedPolicy,
      AccessModifier accessModifier) {
    return null;
  }

  @Override
  public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int kind) {
    return null;
  }

  @Override
  public RfScalarType getScalarTypeWithPrefix(String prefix, int kind) {
    return null;
  }

  @Override
  public List<RfClass> getClassesWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfInterface> getInterfacesWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfField> getEventsWithPrefix(String prefix, int kind, int tmpSpeedPolicy,
      AccessModifier accessModifier) {
    return null;
  }

  /**
   * Field lookup is the one prefix query that reaches the superclass. It always passes speed
   * policy 1, whatever the caller gave.
   */
  @Override
  public List<RfField> getFieldsWithPrefix(String prefix, int kind, int tmpSpeedPolicy,
      AccessModifier accessMod) {
    return super.getFieldsWithPrefix(prefix, kind, 1, accessMod);
  }

  @Override
  public RfThisImplicitVariable getThisImplicitVariable(String prefix, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfField> getArgumentsWithPrefix(String prefix, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public RfField getArgumentWithPrefix(String prefix, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public RfStruct getStructUnionWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfStruct> getEnumTypesWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public RfStruct getEnumTypeWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfField> getEnumElementsWithPrefix(String prefix, int kind, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public List<RfField> getVarsWithPrefix(int delimKind, String prefix, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  public RfField getVarWithPrefix(int delimKind, String prefix, int tmpSpeedPolicy) {
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends IRfNamedElement> List<T> getLocalMembers(boolean tmpSpeedPolicy, Class<T> filterT) {

    // Only a function filter yields members: one freshly built descriptor per name in this kind's
    // method set, in set order. A name for which getPredefinedMethod returns null, such as every
    // name when the data type has no unpacked dimension, still adds a null entry. An empty list is
    // returned as null.
    if (RfFunction.class.isAssignableFrom(filterT)) {
      List<T> members = new ArrayList<>();
      for (String s : getPredefinedMethodNames()) {
        members.add((T) getPredefinedMethod(s));
      }
      return members.isEmpty() ? null : members;
    } else {
      return null;
    }
  }

  @Override
  public DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean tmpSpeedPolicy) {
    // With the speed policy on, no descriptors are built and null is returned. Otherwise each
    // predefined method of the kind is built and put into a new map.
    if (tmpSpeedPolicy) {
      return null;
    } else {
      DVTLinkedHashMap<String, RfNamedElement> ret = new DVTLinkedHashMap<>();
      for (String s : getPredefinedMethodNames()) {
        ret.put(null, getPredefinedMethod(s));
      }
      return ret;
    }
  }

  @Override
  public <T extends IRfNamedElement> T getLocalMember(Class<T> filterT, String prefix,
      boolean includeHidden, boolean tmpSpeedPolicy) {
    // A function filter returns the predefined method whose name equals prefix exactly, since
    // getPredefinedMethod compares with equals. includeHidden and tmpSpeedPolicy are not
    // consulted.
    if (RfFunction.class.isAssignableFrom(filterT)) {
      return (T) getPredefinedMethod(prefix);
    }
    return null;
  }

  @Override
  public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> filterClasses, String id,
      IRfNamedElement possibleGeneric) {
    // A null filter set counts as accepting functions. RfPredefinedFunction is checked separately
    // because the set is matched by contains, not by assignability.
    if (filterClasses == null || filterClasses.contains(RfFunction.class) ||
        filterClasses.contains(RfPredefinedFunction.class)) {
      return getPredefinedMethod(id);
    }

    return null;
  }

  /**
   * Get the index type of the iterator. Return the {@link DataType} corresponding to the index.
   *
   * @return the {@link DataType} of the iterator index. If it is not an associative array, then
   * return DataType(int);
   */
  public DataType getIndexTypeRaw() {
    // A new int DataType is built on each call for non-associative lists. For an associative
    // array, the data type's first associative index type is returned, cast to DataType.
    if (!isAssociativeArray()) {
      return new DataType("int");
    }

    DataType thisDT = getDataType();
    return (DataType) thisDT.getFirstAssocArrayIndexType();
  }

  /**
   * Maps a flat dimension position to its index type. At each nesting level it tries the unpacked
   * dimensions, then the packed ones, subtracting each list's size, then descends through an alias
   * into the element's list type. With 2 unpacked and 1 packed dimensions over an inner list,
   * position 4 becomes 2, then 1, and is then looked up among the inner list's unpacked
   * dimensions.
   */
  public DataType getIndexTypeRaw(int fromExtensionList) {
    RfListType currentDT = this;
    boolean fromIsArray = true;

    while (true) {
      DataType thisDT = currentDT.getDataType();
      List<? extends Object> unpDims = thisDT.getUnpackedDimension();

      // An unpacked entry stored as a DataType carries an index type, such as an associative key,
      // and is returned itself. Any other entry means an int index.
      if (fromIsArray && unpDims != null) {
        if (fromExtensionList < unpDims.size()) {
          Object index = unpDims.get(fromExtensionList);
          if (index instanceof DataType) {
            DataType indexDt = (DataType) index;
            if (indexDt == index) {
              return indexDt;
            } else {
              return new DataType("int");
            }
          } else {
            return new DataType("int");
          }
        } else {
          // The position lies past this level's unpacked dimensions, so it is shifted by their
          // count before the packed ones are checked.
          fromExtensionList -= unpDims.size();
        }
      }

      List<? extends Object> packDims = thisDT.getPackedDimension();
      if (packDims != null) {
        // A packed list that is present but empty turns fromIsArray false. From then on, unpacked
        // dimensions of deeper levels are no longer matched, only subtracted through packed
        // counts.
        fromIsArray &= !packDims.isEmpty();
        if (fromExtensionList < packDims.size()) {
          // Packed dimensions always index by int.
          return new DataType("int");
        } else {
          fromExtensionList -= packDims.size();
        }
      }

      // The base type is taken from currentDT, so each pass of the loop descends one nesting
      // level.
      IRfNamedElement baseType = currentDT.getAssociatedBaseType();
      // A typedef is replaced by its translated type, so a list declared through an alias can
      // still be descended into.
      if (baseType instanceof RfTypeAlias) {
        RfTypeAlias alias = (RfTypeAlias) baseType;
        if (alias == baseType) {
          baseType = alias.getTranslatedType();
        }
      }

      // The walk ends with null when the element is not a list. That happens when the position is
      // beyond the last dimension of the whole nesting.
      if (!(baseType instanceof RfListType)) {
        return null;
      } else {
        final RfListType listType = (RfListType) baseType;

        if (listType == baseType) {
          currentDT = listType;
        } else {
          return null;
        }
      }

    }

  }

  /**
   * Get the index type of the iterator. Return the {@link IRfNamedElement}
   *
   * @return the {@link IRfNamedElement} of the iterator index, or null if it cannot be determined.
   */
  public IRfNamedElement getIndexType() {
    // Turns the raw index type into a named element through its range object. A Hid yields its
    // referenced element. An implicit name is looked up among the predefined global scalar types.
    // Any other Hid kind, or a missing range object, gives null.
    DataType thisDT = getIndexTypeRaw();
    if (thisDT == null) {
      return null;
    }

    IHidObject baseType = thisDT.getRangeObject();
    if (baseType == null) {
      return null;
    }

    switch (baseType.getHidKind()) {
      case HID:
        return ((Hid) baseType).getElement();

      case IMPLICIT:
        final HidImplicit implicit = (HidImplicit) baseType;
        String implicitType = implicit.getName();

        IRfNamedElement declaration = RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(
            implicitType, 1);
        // A bit-vector scalar is narrowed to the variant matching the index DataType's sign. Other
        // scalar declarations, or a null lookup result, are returned as found.
        if (declaration instanceof RfBitVectorScalarType) {
          RfBitVectorScalarType scalarType = (RfBitVectorScalarType) declaration;
          return scalarType.getScalarWithSign(thisDT.getSign());
        } else {
          return declaration;
        }

      default:
        break;
    }

    return null;
  }

  /**
   * Get the index type of the iterator. Return the {@link IRfNamedElement}
   *
   * @return the {@link IRfNamedElement} of the iterator index. For packed dimensions or
   * dimensions without an index type, return RfBitVectorScalarType.INT; If the index is not
   * found within the array, then return null.
   */
  public IRfNamedElement getIndexType(int fromExtensionList, RfTypesResolver typesResolver) {
    // Walks the dimensions like getIndexTypeRaw(int), but resolves each found index DataType to a
    // named element. Packed and non-DataType dimensions give RfBitVectorScalarType.INT instead of
    // an int DataType. When a DataType index is found it reads occurrence's enclosing scope, so
    // the list must have a non-null occurrence.
    RfListType currentDT = this;
    boolean fromIsArray = true;

    while (true) {
      DataType thisDT = currentDT.getDataType();
      List<? extends Object> unpDims = thisDT
          .getUnpackedDimension();

      if (fromIsArray && unpDims != null) {
        if (fromExtensionList < unpDims.size()) {
          Object index = unpDims.get(fromExtensionList);
          if (index instanceof DataType) {
            DataType indexDt = (DataType) index;
            if (indexDt == index) {
              return new RfAssociatedTypeWrapper(indexDt, occurrence.getEnclosingScope())
                  .getAssociatedType(typesResolver);
            } else {
              return RfBitVectorScalarType.INT;
            }
          } else {
            return RfBitVectorScalarType.INT;
          }
        } else {
          fromExtensionList -= unpDims.size();
        }
      }

      List<? extends Object> packDims = thisDT.getPackedDimension();
      if (packDims != null) {
        fromIsArray &= !packDims.isEmpty();
        if (fromExtensionList < packDims.size()) {
          return RfBitVectorScalarType.INT;
        } else {
          fromExtensionList -= packDims.size();
        }
      }

      // Unlike the raw variant, the base type and the alias translation are resolved through
      // typesResolver.
      IRfNamedElement baseType = currentDT.getAssociatedBaseType(typesResolver);
      if (baseType instanceof RfTypeAlias) {
        RfTypeAlias alias = (RfTypeAlias) baseType;
        if (alias == baseType) {
          baseType = alias.getTranslatedType(typesResolver);
        }
      }

      if (!(baseType instanceof RfListType)) {
        return null;
      } else {
        final RfListType listType = (RfListType) baseType;

        if (listType == baseType) {
          currentDT = listType;
        } else {
          return null;
        }
      }
    }

  }

  /**
   * Picks the name set by kind. A fixed array, and any other value such as 0, gets only the common
   * array methods.
   */
  protected Set<String> getPredefinedMethodNames() {
    switch (kind) {
      case DYNAMIC_KIND:
        return DYNAMIC_ARRAY_PREDEFINED_METHODS;
      case QUEUE_KIND:
        return QUEUE_PREDEFINED_METHODS;
      case ASSOCIATIVE_KIND:
        return ASSOCIATIVE_ARRAY_PREDEFINED_METHODS;
      default:
        return ARRAY_PREDEFINED_METHODS;
    }
  }

  /**
   * Builds a new descriptor for one method name, scoped to this list, or returns null when the
   * name does not apply to the kind. A null data type, or one without unpacked dimensions, gives
   * null for every name. Element locators return a list of elements, index locators a list of
   * index values, reductions a single element, and map a copy of this list.
   */
  protected RfPredefinedFunction getPredefinedMethod(String id) {
    DataType thisDt = getDataType();
    if (thisDt == null || !thisDt.hasUnpackedDimension()) {
      return null;
    }

    // elemType is this list's type with one unpacked dimension removed, so it is the type of a
    // single element.
    DataType elemType = thisDt.copy();
    elemType.decreaseUnpackedDimension();

    // Only a computed list supplies a resolved element type. For a plain list this stays null, and
    // so do rf, ria and thisDTWNoWild below, so the transient associated types set on the results
    // are null too.
    IRfNamedElement lastDimensionType = null;
    if (this instanceof RfComputedListType) {
      lastDimensionType = getAssociatedType();
    }

    // The first index type decides what index-returning methods give back. A DataType index, such
    // as an associative key type, is copied and reused; anything else means int.
    IndexType indexValue = thisDt.getFirstIndexType();

    RfPredefinedFunction m = null;
    // The with-clause iterator argument has one element's type and is marked optional. The
    // locator, sort, rsort, reduction and map methods all share this one list instance.
    List<ArgInfo> pWith = OptimizedUtils.listAdd(null, new ArgInfo("iterator",
        elemType.copy(), "[optional]", null));
    pWith.get(0).setTransientAssociatedType(lastDimensionType);

    DataType valueType;
    if (indexValue instanceof DataType) {
      valueType = ((DataType) indexValue).copy();
    } else {
      valueType = new DataType("int");
    }

    DataType elemTypeIndex = elemType.copy();
    // Both result types get one wildcard dimension appended. For an int element, elemTypeIndex
    // becomes a wildcard list of int, and valueType becomes a wildcard list of the index type.
    valueType.increaseUnpackedDimension(wildcardIndexType);
    elemTypeIndex.increaseUnpackedDimension(wildcardIndexType);

    DataType thisDTW = thisDt.copy();
    RfTypesResolver resolver = null;
    RfListType rf = null;
    RfListType ria = null;
    RfListType thisDTWNoWild = null;

    // For a computed list, rf is the resolved list of elements and ria the resolved list of
    // indexes, indexed by the last dimension's type or by INT. map reuses this list itself as its
    // resolved type.
    if (this instanceof RfComputedListType) {
      resolver = RfTypesResolver.forProject(lastDimensionType,
          this.getRfProject(), 0);
      rf = resolver.computeListTypeFromDataType(lastDimensionType, this,
          elemTypeIndex);
      thisDTWNoWild = this;
      RfComputedListType.Dimension lastD = ((RfComputedListType) this).getLastDimension();
      ria = resolver.computeListTypeFromDataType(lastD instanceof RfComputedListType.TypeDimension
          ? ((RfComputedListType.TypeDimension) lastD).type : RfBitVectorScalarType.INT, this,
          valueType);
    }

    // Each element locator pairs elemTypeIndex with rf, and each index locator pairs valueType
    // with ria. The same pairing repeats through unique_index.
    if (FIND.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0, "returns all the elements satisfying the given expression");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (FIND_INDEX.equals(id)) {
      m = new RfPredefinedFunction(id, valueType,
          pWith, 0, "returns indexes of all the elements satisfying the given expression");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(ria);
      return m;
    }
    if (FIND_FIRST.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0, "returns the first element satisfying the given expression");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (FIND_FIRST_INDEX.equals(id)) {
      m = new RfPredefinedFunction(id, valueType,
          pWith, 0,
          "returns the index of the first element satisfying the given expression");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(ria);
      return m;
    }

    if (FIND_LAST.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0, "returns the last element satisfying the given expression");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (FIND_LAST_INDEX.equals(id)) {
      m = new RfPredefinedFunction(id, valueType,
          pWith, 0,
          "returns the index of the last element satisfying the given expression");
      m.internalSetTransientAssociatedType(ria);
      m.setEnclosingScope(this);
      return m;
    }
    if (MIN.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0,
          "returns the element with the minimum value or whose expression evaluates to a minimum");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (MAX.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0,
          "returns the element with the maximum value or whose expression evaluates to a maximum");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (UNIQUE.equals(id)) {
      m = new RfPredefinedFunction(id, elemTypeIndex,
          pWith, 0,
          "returns all the elements with unique value or whose expression is unique");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(rf);
      return m;
    }
    if (UNIQUE_INDEX.equals(id)) {
      m = new RfPredefinedFunction(id, valueType,
          pWith, 0,
          "returns the indexes of all the elements with unique value or whose expression is unique");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(ria);
      return m;
    }

    //////////////////////////////////////////////////////////////
    // Ordering methods
    //////////////////////////////////////////////////////////////
    DataType vecVoid = RfProject.getSimpleDataType("void");
    // Ordering methods return void. reverse and shuffle take no arguments, while sort and rsort
    // take the optional iterator for their with clause.
    if (REVERSE.equals(id)) {
      m = new RfPredefinedFunction(id, vecVoid, null, 0,
          "reverses all the elements of the array (packed or unpacked)");
      m.setEnclosingScope(this);
      return m;
    }
    if (SORT.equals(id)) {
      m = new RfPredefinedFunction(id, vecVoid, pWith, 0,
          "sorts the unpacked array in ascending order, optionally using the expression in the with clause");
      m.setEnclosingScope(this);
      return m;
    }
    if (RSORT.equals(id)) {
      m = new RfPredefinedFunction(id, vecVoid, pWith, 0,
          "sorts the unpacked array in descending order, optionally using the expression in the with clause");
      m.setEnclosingScope(this);
      return m;
    }
    if (SHUFFLE.equals(id)) {
      m = new RfPredefinedFunction(id, vecVoid, null, 0,
          "randomizes the order of the elements in the array");
      m.setEnclosingScope(this);
      return m;
    }

    //////////////////////////////////////////////////////////////
    // Reduction methods
    //////////////////////////////////////////////////////////////
    if (SUM.equals(id)) {
      // Reductions return one element of the element type, not a list. On computed lists they
      // carry the resolved element type.
      m = new RfPredefinedFunction(id, elemType, pWith, 0,
          "returns the sum of all the array elements, or, if a with clause is specified, returns the sum of the values yielded by evaluating" +
              " of the expression for each array element");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(lastDimensionType);
      return m;
    }
    if (PRODUCT.equals(id)) {
      m = new RfPredefinedFunction(id, elemType, pWith, 0,
          "returns the product of all the array elements, or, if a with clause is specified, returns the product of the values yielded by evaluating" +
              " of the expression for each array element");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(lastDimensionType);
      return m;
    }
    if (AND.equals(id)) {
      m = new RfPredefinedFunction(id, elemType, pWith, 0,
          "returns the bitwise AND (&) of all the array elements, or, if a with clause is specified, returns the bitwise AND of the values yielded by evaluating" +
              " of the expression for each array element");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(lastDimensionType);
      return m;
    }
    if (OR.equals(id)) {
      m = new RfPredefinedFunction(id, elemType, pWith, 0,
          "returns the bitwise OR (|) of all the array elements, or, if a with clause is specified, returns the bitwise OR of the values yielded by evaluating" +
              " of the expression for each array element");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(lastDimensionType);
      return m;
    }
    if (XOR.equals(id)) {
      m = new RfPredefinedFunction(id, elemType, pWith, 0,
          "returns the logical XOR (^) of all the array elements, or, if a with clause is specified, returns the logical XOR of the values yielded by evaluating" +
              " of the expression for each array element");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(lastDimensionType);
      return m;
    }

    // map returns a copy of the whole list type, keeping its range or associative index set, with
    // the unwildcarded list as its resolved type.
    if (MAP.equals(id)) {
      m = new RfPredefinedFunction(id, thisDTW, pWith, 0,
          "returns an unpacked array having the same range (or set of index values for an associative array) with each " +
              "element being replaced by the value expression in the required with clause");
      m.setEnclosingScope(this);
      m.internalSetTransientAssociatedType(thisDTWNoWild);
      return m;
    }

    // The common names have all returned by now, so the branches below match only kind-specific
    // names. A name outside the kind's set falls through to null.
    if (this.isDynamicArray()) {
      if (SIZE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            null, 0,
            "returns the current size of the dynamic array or 0 if the array has not been created");
        m.setEnclosingScope(this);
        return m;
      }
      if (DELETE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"),
            null, 0,
            "empties the array, resulting in a zero-sized array");
        m.setEnclosingScope(this);
        return m;
      }

      // new takes one optional argument typed as the whole array. It is the only descriptor built
      // with 2 as the fourth argument.
      DataType dt = this.getDataType();
      List<ArgInfo> params = OptimizedUtils.listAdd(null, new ArgInfo("item",
          dt.copy(), "[optional]", null));

      if (NEW.equals(id)) {
        m = new RfPredefinedFunction(id, dt.copy(), params, 2,
            "sets the size of a dynamic array and initializes its elements");
        m.setEnclosingScope(this);
        return m;
      }
    } else if (this.isQueue()) {
      if (SIZE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            null, 0,
            "returns the number of items in the queue");
        m.setEnclosingScope(this);
        return m;
      }
      // insert takes an int index and an element-typed item. params is then reassigned for delete
      // and again for the push methods, so each method gets its own argument list.
      List<ArgInfo> params = new ArrayList<>(2);
      params.add(new ArgInfo("index", RfProject.getSimpleDataType("int"), null));
      params.add(new ArgInfo("item", elemType.copy(), null));
      params.get(1).setTransientAssociatedType(lastDimensionType);

      if (INSERT.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"),
            params, 0,
            "inserts the given item at the specified index position");
        m.setEnclosingScope(this);
        return m;
      }

      // Queue delete takes an optional int index.
      DataType indexDT = new DataType("int");
      params = OptimizedUtils.listAdd(null, new ArgInfo("index", indexDT, "[optional]", null));
      if (DELETE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"),
            params, 0,
            "deletes the item at the specified index position. If the index is not specified, then the delete() method deletes all the elements in the queue, leaving the queue empty.");
        m.setEnclosingScope(this);
        return m;
      }

      if (POP_FRONT.equals(id)) {
        m = new RfPredefinedFunction(id, elemType,
            null, 0,
            "removes and returns the first element of the queue");
        m.setEnclosingScope(this);
        m.internalSetTransientAssociatedType(lastDimensionType);
        return m;
      }

      if (POP_BACK.equals(id)) {
        m = new RfPredefinedFunction(id, elemType,
            null, 0,
            "removes and returns the last element of the queue");
        m.setEnclosingScope(this);
        m.internalSetTransientAssociatedType(lastDimensionType);
        return m;
      }

      // The push methods share one item argument typed by elemType itself, not by a copy.
      params = OptimizedUtils.listAdd(null, new ArgInfo("item", elemType, null));
      params.get(0).setTransientAssociatedType(lastDimensionType);

      if (PUSH_FRONT.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"),
            params, 0,
            "inserts the given element at the front of the queue");
        m.setEnclosingScope(this);
        return m;
      }

      if (PUSH_BACK.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"),
            params, 0,
            "inserts the given element at the end of the queue");
        m.setEnclosingScope(this);
        return m;
      }

      // empty and pick are built as RfNonStandardFunction rather than RfPredefinedFunction.
      if (EMPTY.equals(id)) {
        m = new RfNonStandardFunction(id, RfProject.getSimpleDataType("bool"),
            null, 0,
            "returns true if the list has no elements");
        m.setEnclosingScope(this);
        return m;
      }

      if (PICK.equals(id)) {
        m = new RfNonStandardFunction(id, elemType,
            null, 0,
            "retrieves, but does not remove, the head of this queue, or returns null if this queue is empty");
        m.setEnclosingScope(this);
        m.internalSetTransientAssociatedType(lastDimensionType);
        return m;
      }
    } else if (this.isAssociativeArray()) {
      if (NUM.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            null, 0,
            "returns the number of entries in the associative array");
        m.setEnclosingScope(this);
        return m;
      }

      if (SIZE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            null, 0,
            "returns the number of entries in the associative array");
        m.setEnclosingScope(this);
        return m;
      }

      if (EMPTY.equals(id)) {
        m = new RfNonStandardFunction(id, RfProject.getSimpleDataType("bool"),
            null, 0,
            "returns true if the list has no elements");
        m.setEnclosingScope(this);
        return m;
      }

      // For a computed associative array whose last dimension is a type dimension, that type is
      // attached as the resolved type of the index arguments below.
      IRfTypeElement last = null;
      if (this instanceof RfComputedListType) {
        RfComputedListType.Dimension lastD = ((RfComputedListType) this).getLastDimension();

        if (lastD instanceof RfComputedListType.TypeDimension) {
          last = ((RfComputedListType.TypeDimension) lastD).type;
        }
      }

      // delete and exists take an optional index typed as the key. A key that is not a DataType is
      // rebuilt as a DataType from its type name.
      List<ArgInfo> indexWith = OptimizedUtils.listAdd(null, new ArgInfo("index",
          indexValue instanceof DataType ? ((DataType) indexValue).copy() : new DataType(
              indexValue.getType()), "[optional]", null));
      indexWith.get(0).setTransientAssociatedType(last);

      if (DELETE.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("void"), indexWith, 0,
            "empties the array, resulting in a zero-sized array. If the index is specified, then the delete() method removes the entry at the specified index." +
                " If the entry to be deleted does not exist, the method issues no warning.");
        m.setEnclosingScope(this);
        return m;
      }

      if (EXISTS.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            indexWith, 0,
            "checks whether an element exists at the specified index within the array. It returns 1 if the element exists, otherwise it returns 0.");
        m.setEnclosingScope(this);
        return m;
      }

      // first, last, next and prev take a required key-typed index whose direction is set to 4.
      // This differs from the optional, undirected index of delete and exists.
      DataType indexValueDt = indexValue instanceof DataType ? ((DataType) indexValue).copy()
          : new DataType(indexValue.getType());
      indexValueDt.setDirection(4);

      List<ArgInfo> params = OptimizedUtils.listAdd(null,
          new ArgInfo("index", indexValueDt, null, null));
      params.get(0).setTransientAssociatedType(last);

      if (FIRST.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            params, 0,
            "assigns to the given index variable the value of the first(smallest) index in the associative array." +
                " It returns 0 if the array is empty;  otherwise, it returns 1.");
        m.setEnclosingScope(this);
        return m;
      }

      if (LAST.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            params, 0,
            "assigns to the given index variable the value of the last(largest) index in the associative array. It returns 0 if the array is empty;  otherwise, it returns 1.");
        m.setEnclosingScope(this);
        return m;
      }

      if (NEXT.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            params, 0,
            "finds the entry whose index is greater than the given index. If there is a next entry, the index variable is assigned the index of the next entry, and the function returns 1." +
                " Otherwise, the index is unchanged, and the function returns 0");
        m.setEnclosingScope(this);
        return m;
      }

      if (PREV.equals(id)) {
        m = new RfPredefinedFunction(id, RfProject.getSimpleDataType("int"),
            params, 0,
            "finds the entry whose index is smaller than the given index. If there is a previous entry, the index variable is assigned the index of the previous entry, and the function returns 1." +
                " Otherwise, the index is unchanged, and the function returns 0");
        m.setEnclosingScope(this);
        return m;
      }
    } else {
      // Fixed arrays, and lists of any unmatched kind, have no methods beyond the common ones.
      return null;
    }

    return null;
  }

  @Override
  public boolean hasLocalMembers() {
    return true;
  }

  /**
   * Packed means packed dimensions present and no unpacked list at all. A non-null but empty
   * unpacked list therefore makes this false.
   */
  @Override
  public boolean isPacked() {
    DataType dt = getDataType();

    if (dt.getUnpackedDimension() == null && dt.getPackedDimension() != null) {
      return true;
    }

    return false;
  }

  @Override
  public boolean isFixedArray() {
    if (kind == FIXED_KIND) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isDynamicArray() {
    if (kind == DYNAMIC_KIND) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isQueue() {
    if (kind == QUEUE_KIND) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isAssociativeArray() {
    if (kind == ASSOCIATIVE_KIND) {
      return true;
    }
    return false;
  }

  /**
   * True for dynamic, queue and associative kinds; false for fixed and for a kind of 0.
   */
  @Override
  public boolean isNotFixedArray() {
    if (kind > FIXED_KIND) {
      return true;
    }
    return false;
  }

  @Override
  protected void getQualifiedName(StringBuilder sb, RfTypesResolver typesResolver,
      IRfScopeElement context, int contextDistance, RfNamedElement currentScope) {

    // Appends the data type's full type name, built with the implicit type and net names. A '.'
    // separator is appended only when currentScope is non-null.
    String impl = implicitTypeName();
    sb.append(getDataType().getTypeName(impl, implicitNetType(), null, false, false, true));

    sb.append(currentScope == null ? "" : ".");
  }

  @Override
  public int hashCode() {
    // Mixes kind into the superclass hash with the prime 31, which matches the fields that equals
    // compares.
    final int prime = 31;
    int result = super.hashCode();
    // The occurrence is left out, as in equals(), so equal lists from different occurrences hash
    // alike.
    result = prime * result + kind;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Instances of different classes, subclasses included, are never equal because getClass is
    // compared.
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }

    // NOTE: don't care about the occurrence !
    RfListType other = (RfListType) obj;
    // Equality compares the list kind and the superclass state; the occurrence is ignored on
    // purpose, so two such lists from different occurrences are equal here.
    return kind == other.kind && super.equals(obj);
  }

  @Override
  public String toString() {
    return getQualifiedName(5);
  }

  @Override
  public boolean isBitStream() {
    // A packed vector is a bit stream. An unpacked list is one only when its associated element
    // type reports itself as one.
    if (isPackedBitStream()) {
      return true;
    } else {
      IRfNamedElement associatedType = getAssociatedType();
      if (associatedType != null && associatedType.isBitStream()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isPackedBitStream() {
    return isPacked();
  }

  @Override
  public boolean isComplete() {
    return false;
  }

  @Override
  public IRfNamedElement getAssociatedBaseType(RfTypesResolver typesResolver) {
    // Resolves the element's base type from a copy with every dimension stripped and, if packed
    // dimensions existed, the sign reset to 0. Afterwards, the resolution's inner-class info
    // replaces this data type's info, and its parametric dependency bits are OR-ed in. Those bits
    // accumulate and are never cleared here.
    DataType thisDt = getDataType();

    DataType dt = thisDt.copy();
    if (thisDt.hasPackedDimension()) {
      dt.setSign(0);
    }
    dt.setPackedDimension(null);
    dt.setUnpackedDimension(null);

    // An associated-type occurrence is wrapped together with the stripped type. Any other
    // occurrence, null included, is passed as the scope for resolving it.
    IRfNamedElement baseType = occurrence instanceof RfAssociatedType ? new RfAssociatedTypeWrapper(
        (RfAssociatedType) occurrence, dt).getAssociatedType(typesResolver)
        : new RfAssociatedTypeWrapper(dt, occurrence).getAssociatedType(typesResolver);

    thisDt.fInnerClassesInfo = dt.fInnerClassesInfo;
    thisDt.fParametricDependencyValue |= dt.fParametricDependencyValue;

    return baseType;
  }

  /**
   * Strips dimensions exactly as getAssociatedBaseType does, but always resolves in the
   * occurrence's enclosing scope, so occurrence must be non-null. The same write-back into this
   * data type follows.
   */
  public final IRfNamedElement getAssociatedBaseTypeNoLastLevelParams(RfTypesResolver typesResolver, boolean external) {
    DataType thisDt = getDataType();

    DataType dt = thisDt.copy();
    if (thisDt.hasPackedDimension()) {
      dt.setSign(0);
    }
    dt.setPackedDimension(null);
    dt.setUnpackedDimension(null);

    IRfNamedElement baseType = new RfAssociatedTypeWrapper(dt, occurrence.getEnclosingScope())
        .getAssociatedTypeNoLastLevelParams(typesResolver);

    thisDt.fInnerClassesInfo = dt.fInnerClassesInfo;
    thisDt.fParametricDependencyValue |= dt.fParametricDependencyValue;

    return baseType;
  }

  @Override
  protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver typesResolver,
      ParametricDependency pDependency) {
    // Removes one level: an unpacked dimension if any exists, else one packed dimension. If the
    // result is still an array, it becomes a new RfListType over the same occurrence. Otherwise
    // the scalar is resolved, with the sign reset to 0 when the removed packed dimension was the
    // only one.
    DataType dt = getDataType().copy();
    boolean wasPacked = false;
    if (dt.hasUnpackedDimension()) {
      dt.decreaseUnpackedDimension();
    } else if (dt.hasPackedDimension()) {
      wasPacked = dt.getPackedDimension().size() == 1;
      dt.decreasePackedDimension();
    }
    if (dt.isArray()) {
      return new RfListType(null, dt, occurrence);
    }

    if (wasPacked) {
      dt.setSign(0);
    }
    RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(dt, occurrence);
    return wrapper.getAssociatedTypeNoLastLevelParams(typesResolver, pDependency);
  }

  @Override
  public BitVectorContext getBitVectorContext(IHidEvaluator hidEvaluator,
      IHidEvaluationGuardian evaluationGuardian, IRfNamedElement contextElement) {
    // A packed vector gets a numeric context typed by this list. An unpacked list gets an
    // UnpackedArrayContext, using the guardian's factory when a guardian is supplied and null
    // otherwise.
    if (isPacked()) {
      return BitVectorContext.forNumberWithType(null, this, null);
    } else {
      return new UnpackedArrayContext(evaluationGuardian != null ?
          evaluationGuardian.getFactory() : null, this,
          contextElement, false);
    }
  }

  @Override
  public final BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator, boolean ignoreArrays,
      ElementPath contextPath, ELManager provider) {
    // Builds an evaluation guardian for the range zone, tied to this list and the given path, and
    // evaluates in the occurrence's context.
    return getBitVectorContext(hidEvaluator,
        ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
            this, contextPath, false, provider), occurrence);
  }

  @Override
  public String xGetListSignature() {
    // Gives the data type's text followed by its unpacked dimension text, or null when there is no
    // data type.
    DataType dt = getDataType();
    if (dt == null) {
      return null;
    }

    return DVTStringUtil.concat(dt.toString(), dt.getUnpackedDimensionString());
  }

  @Override
  public boolean xIsClass(boolean followTypeAlias) {
    return false;
  }

  @Override
  public boolean xShouldBeSpecializedClass(boolean followTypeAlias) {
    return false;
  }

  @Override
  public boolean xIsDynamicArray() {
    return isDynamicArray();
  }

  @Override
  public boolean xIsQueue() {
    return isQueue();
  }

  @Override
  public boolean xIsAssociativeArray() {
    return isAssociativeArray();
  }

  @Override
  public IHidObject xGetRangeObject() {
    // Returns the range object of the first unpacked dimension, or null when the data type or the
    // unpacked list is missing or empty. That entry is cast to IndexType.
    DataType thisDt = getDataType();
    if (thisDt == null) {
      return null;
    }
    List unpackedDimensions = thisDt.getUnpackedDimension();
    if (unpackedDimensions == null || unpackedDimensions.isEmpty()) {
      return null;
    }

    return ((IndexType) unpackedDimensions.get(0)).getRangeObject();
  }

  @Override
  public IDataType xGetAssociativeArrayIndexType() {
    return getIndexTypeRaw();
  }

  @Override
  public IRfMethodElement xGetConstructor() {
    // Only dynamic arrays have a constructor, their new method. Every other kind returns null.
    return isDynamicArray() ? getPredefinedMethod(NEW) : null;
  }

  @Override
  public BitVectorContext xGetIndexBitVectorContext(IHidEvaluator hidEvaluator,
      IHidEvaluationGuardian evaluationGuardian, IRfNamedElement contextElement) {
    // Non-associative lists give the context of an int index, because getIndexTypeRaw returns int
    // for them.
    DataType dt = getIndexTypeRaw();
    return dt == null ? null : dt.
        getBitVectorContext(hidEvaluator, evaluationGuardian, contextElement);
  }

  @Override
  public RfField xGetItemField(String name, final IRfNamedElement associatedType) {
    // The item type drops one unpacked dimension, or one packed dimension when no unpacked
    // remains. A null name becomes "<item>". The anonymous field returns the given associatedType
    // as is, instead of resolving one from its data type.
    final DataType dt = getDataType().copy();

    if (dt.hasUnpackedDimension()) {
      dt.decreaseUnpackedDimension();
    } else if (dt.hasPackedDimension()) {
      dt.decreasePackedDimension();
    }

    if (name == null) {
      name = "<item>";
    }

    return new RfPredefinedField(name, dt, 0, 0, null, null) {

      private static final long serialVersionUID = 1L;

      @Override
      public IRfNamedElement xGetAssociatedType(IHidEvaluator hidEvaluator) {
        return associatedType;
      }
    };
  }
}
