package ro.evvono.edt.base.model.reflection.semantic;

import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Semantic error message. <br><br>
 *
 * In this class are defined the format for all semantic error or warning messages.<br>
 *  Several parameters are commented to explain their meaning.<br><br>
 *
 * Also implements {@link ISourceProblem} so that it can be easily integrated with workbench source code warnings and
 * error markers and display.<br>
 *
 */
public class RfSemanticError implements ISourceProblem {

  /**
   * Severity codes passed to the constructor and returned by getSeverity(). They are part of
   * equality and the hash, so an error and a warning with the same text and location stay
   * distinct.
   */
  public static final int ERROR_TYPE = 1;
  public static final int WARNING_TYPE = 2;

  /**
   * The message constants below are java.text.MessageFormat patterns. A doubled quote '' prints as
   * one quote, so ''{0}'' with "pkg" gives 'pkg'. The prefix before the first colon names the
   * problem kind.
   */
  public static final String NO_PACKAGE_CALLED = "UNDEFINED_PACKAGE: No package called ''{0}''"; //{0} - package name
  public static final String NO_TYPE_CALLED_1 = "UNDEFINED_TYPE: No type called ''{1}::{0}''"; //{0} - type name, {1} - package name
  public static final String NO_TYPE_CALLED_2 = "UNDEFINED_TYPE: No type called ''{0}''"; //{0} - type name
  public static final String NO_TEMPLATE_CALLED_1 = "UNDEFINED_TEMPLATE: No template called ''{1}::{0}''"; //{0} - template name, {1} - package name 
  public static final String NO_TEMPLATE_CALLED_2 = "UNDEFINED_TEMPLATE: No template called ''{0}''"; //{0} - template name 
  public static final String UNDEFINED_FIELD = "UNDEFINED_VARIABLE: No field or local variable called ''{0}''"; //{0} - variable name
  public static final String EXTEND_BEFORE_DEF = "EXTEND_BEFORE_DEFINITION: Cannot extend type ''{1}::{0}'' before declaration\n" //{0} - struct name; {1} - package name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String ACCESS_TYPE = "TYPE_ACCESS: Cannot access type ''{0}'' of package ''{1}''"; //{0} - struct name, {1} - package name
  public static final String MULTIPLE_PACKAGES = "MULTIPLE_PACKAGES: Type name ''{0}'' exists in multiple packages (''{1}'', ''{2}'', and possibly others)"; //{0} - type name, {1} - package name, {2} - another package name
  public static final String MULTIPLE_COMPONENTS = "MULTIPLE_COMPONENTS: Type name ''{0}'' exists in multiple components (''{1}'', ''{2}'', and possibly others)"; //{0} - type name, {1} - component name, {2} - another component name
  public static final String MULTIPLE_AGENTS = "MULTIPLE_AGENTS: Type name ''{0}'' exists in multiple agents (''{1}'', ''{2}'', and possibly others)"; //{0} - type name, {1} - agent name, {2} - another agent name
  public static final String DUPLICATE_NAME = "DUPLICATE_NAME: Name ''{0}'' in package ''{1}'' was previously defined\n" //{0} - element name; {1} element package; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String DUPLICATE_ENUM = "DUPLICATE_ENUM: Enum name ''{0}'' was previously defined\n" //{0} - element name; {1} - line number; {2} file name
      + "    at line {1,number,#######} in {2}";
  public static final String DUPLICATE_COVER_ITEM = "DUPLICATE_COVER_ITEM: Cover item ''{0}'' was previously defined\n" //{0} - element name; {1} - line number; {2} file name
      + "    at line {1,number,#######} in {2}";
  /**
   * The second line's arguments are documented on the following line. {1} is the line number and
   * {2} the file name, as in DUPLICATE_ENUM.
   */
  public static final String DUPLICATE_VARIABLE = "DUPLICATE_NAME: Name ''{0}'' already used in the current scope\n"+ //{0} - element name
      "    at line {1,number,#######} in {2}"; //{1} - line number; {2} file name
  public static final String PREDEFINED_NAME = "PREDEFINED_NAME: Type name ''{0}'' is a reserved type name. Use a different name";//{0} - element name
  public static final String REQUESTED_TYPE = "REQUESTED_TYPE: ''{1}::{0}'' it is not a {2} type"; //{0} - type name; {1} - package name; {2} - required type.
  public static final String LIKE_INHERITANCE = "LIKE_INHERITANCE: Cannot derive a like-subtype of ''{0}'' (it already has when-subtypes)"; //{0} - name of the subtype
  public static final String WHEN_INHERITANCE = "WHEN_INHERITANCE: Cannot derive a when-subtype of ''{0}'' (it already has like-subtypes)";//{0} - name of the subtype
  public static final String IS_INSTANCE = "IS_INSTANCE: Cannot declare an instance of ''{0}'' (only instance of an unit type is allowed)";//{0} - type name
  public static final String UNDEFINED_METHOD = "UNDEFINED_METHOD: Method ''{0}.{1}()'' was not defined previously (cannot use ''is also'', ''is first'' or ''is only'')"; //{0} - type name, {1} - method name
  public static final String UNDEFINED_CVL_METHOD = "UNDEFINED_METHOD: CVL method ''{0}.{1}()'' was not defined previously"; //{0} - type name, {1} - method name
  public static final String REDEFINED_METHOD = "REDEFINED_METHOD: Method ''{0}.{1}()'' was previously defined (must use ''is also'', ''is first'' or ''is only'')\n"+ //{0} - type name; {1} - method name; {2} - line number; {3} - file name
      "    at line {2,number,#######} in {3}";
  public static final String REDEFINED_METHOD_2 = "REDEFINED_METHOD: Method ''{0}.{1}()'' was previously defined in predefined struct ''{2}'' (must use ''is also'', ''is first'' or ''is only'')"; //{0} - type name, {1} - method name, {2} predefined type
  public static final String UNDEFINED_EVENT = "UNDEFINED_EVENT: Event ''{0}.{1}'' was not defined previously"; //{0} - type name, {1} - event name
  public static final String REDEFINED_EVENT = "REDEFINED_EVENT: Event ''{0}.{1}'' was previously defined (must use ''is only'')\n" //{0} - type name; {1} - event name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String UNDEFINED_COVER = "UNDEFINED_COVER: Cover group ''{0}.{1}'' was not defined previously (cannot use ''is also'')"; //{0} - type name, {1} - cover group name
  public static final String UNDEFINED_EXPECT  = "UNDEFINED_EXPECT: Expect ''{0}.{1}'' was not defined previously"; //{0} - type name, {1} - expect name
  public static final String REDEFINED_EXPECT  = "REDEFINED_EXPECT: Expect ''{0}.{1}'' was previously defined\n" //{0} - type name; {1} - expect name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String UNDEFINED_CONSTRAINT = "UNDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was not defined previously"; //{0} - type name, {1} - constraint name
  public static final String REDEFINED_CONSTRAINT = "REDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was previously defined (must use ''is only'')\n" //{0} - type name; {1} - constraint name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String REDEFINED_FIELD = "REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined\n" //{0} - type name; {1} - field name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String REDEFINED_FIELD_2 = "REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined in predefined struct ''{2}''"; //{0} - type name; {1} - field name; {2} predefined type
  public static final String UNIMPLEMENTED_METHOD = "UNIMPLEMENTED_METHOD: In method port ''{0}.{1}()'' is not implemented";
  public static final String CIRCULAR_INHERITANCE = "CIRCULAR_INHERITANCE: ''{1}::{0}'' extends itself"; //{0} - struct name, {1} - package name
  public static final String MISSING_PARAMETER = "MISSING_PARAMETER: Template ''{1}::{0}'' given {2} parameters instead of {3}"; //{0} - template name, {1} - package name, {2} - number of given params, {3} expected params
  public static final String METHOD_ACCESS = "METHOD_ACCESS: Cannot access method ''{1}.{0}()'' of package ''{2}''"; //{0} - method name, {1} - struct name, {2} - package name
  public static final String EVENT_ACCESS = "EVENT_ACCESS: Cannot access event ''{1}.{0}'' of package ''{2}''"; //{0} - event name, {1} - struct name, {2} - package name
  public static final String ARGUMENT_DEFAULTS_1 = "ARGUMENT_DEFAULT: Arguments following an argument with default value must also have default values";
  public static final String ARGUMENT_DEFAULTS_2 = "ARGUMENT_DEFAULT: Argument default value differs from previous declaration\n" //{0} - line number; {1} - file name
      +"    at line {0,number,#######} in {1}";
  public static final String ARGUMENT_NUMBER = "ARGUMENT_COUNT: Argument number differs from previous declaration\n" //{0} - line number; {1} - file name
      +"    at line {0,number,#######} in {1}";
  public static final String REDEFINED_FINAL = "REDEFINED_FINAL: Cannot declare ''{0}.{1}()'' as final, it was previously defined\n" //{0} - struct name; {1} - method name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String REDEFINED_TCM_EVENT = "REDEFINED_TCM_EVENT: Event name ''{0}'' differs from previous TCM declaration ''{1}.{2}() @ {3}''"; //{0} - event name; {1} - struct name; {2} - method name; {3} - previous event name
  public static final String EXTEND_TCM = "EXTEND_TCM: TCM ''{0}.{1}()'' cannot be extended as non-TCM, it was previously defined\n" //{0} - struct name; {1} - method name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String EXTEND_TCM_2 = "EXTEND_TCM: Predefined TCM ''{0}.{1}() @{2}'' cannot be extended as non-TCM"; //{0} - struct name; {1} - method name; {2} - event name
  public static final String EXTEND_NON_TCM = "EXTEND_NON_TCM: Non-TCM ''{0}.{1}()'' cannot be extended as TCM, it was previously defined\n" //{0} - struct name; {1} - method name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  public static final String EXTEND_NON_TCM_2 = "EXTEND_NON_TCM: Predefined non-TCM ''{0}.{1}()'' cannot be extended as TCM"; //{0} - struct name; {1} - method name
  public static final String UNEXPECTED_WAIT_ACTION = "UNEXPECTED_WAIT_ACTION: ''wait'' action can only be used inside a TCM";
  public static final String UNEXPECTED_SYNC_ACTION = "UNEXPECTED_SYNC_ACTION: ''sync'' action can only be used inside a TCM";
  public static final String UNEXPECTED_DO_ACTION = "UNEXPECTED_DO_ACTION: ''do'' action can only be used inside a TCM";
  public static final String UNEXPECTED_TCM_CALL = "UNEXPECTED_TCM_CALL: TCM ''{0}.{1}()'' cannot be called from a non-TCM"; // struct, method
  public static final String EXTEND_FINAL = "EXTEND_FINAL: Cannot extend ''{0}.{1}()'', it was previously defined final\n" //{0} - struct name; {1} - method name; {2} - line number; {3} - file name
      + "    at line {2,number,#######} in {3}";
  
  public static final String NON_STANDARD_TYPE = "NON_STANDARD_TYPE: ''{1}::{0}''"; //{0} - type name, {1} - package name
  public static final String NON_STANDARD_METHOD = "NON_STANDARD_METHOD: ''{0}.{1}()''"; //{0} - type name, {1} - method name
  public static final String NON_STANDARD_MACRO = "NON_STANDARD_MACRO: ''{0}''"; // details
  
  public static final String UNRESOLVED_BIND_ARG = "UNRESOLVED_BIND_ARG: Argument {0} of ''{1}()'' cannot be resolved"; //{0} argument number, {1} - method name

  public static final String BAD_BIND_ARG_COUNT = "BIND_ARG_COUNT: Wrong number of arguments for ''{0}()'', must be exactly 2"; //{0} - method name

    public static final String BIND_ARG_IS_NOT_PORT = "BIND_ARG_PORT_TYPE: Argument {0} of ''{1}()'' method must be a port"; //{0} - argument number, {1} - method name

    public static final String BIND_ARGS_PORT_TYPES = "BIND_ARGS_PORT_KIND: Different kinds of ports cannot be bound to each other";

  public static final String BIND_ARGS_PORT_OF = "BIND_ARGS_PORT_ELEM: Ports with associated element types that do not agree cannot be bound";

  public static final String UNDEFINED_COVER_ITEM = "UNDEFINED_COVER_ITEM: Cover item ''{0}'' is not defined"; //{0} - name of the cover item
  public static final String UNDEFINED_IDENTIFIER = "UNDEFINED_IDENTIFIER: Identifier ''{0}'' is not defined"; //{0} - identifier
  public static final String UNDEFINED_IDENTIFIER_2 = "UNDEFINED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''"; //{0} - identifier, {1} - type
  public static final String UNDEFINED_IDENTIFIER_ENUM = "UNDEFINED_IDENTIFIER: Identifier ''{0}'' is not a value of enumerated type ''{1}''"; //{0} - identifier, {1} - enumerated type
  public static final String UNDEFINED_METHOD_1 = "UNDEFINED_METHOD: Method ''{0}'' is not defined"; //{0} - method name
  public static final String UNDEFINED_METHOD_2 = "UNDEFINED_METHOD: Method ''{0}'' is not a member of ''{1}''"; //{0} - method name, {1} - type name 
  public static final String UNEXPECTED_ATTRIBUTE_NAME = "UNEXPECTED_ATTRIBUTE_NAME: Unexpected attibute name ''{0}'', must be one of ''deep_copy'', ''deep_compare'', ''deep_compare_physical'' or ''deep_all''";
  public static final String UNEXPECTED_ATTRIBUTE_VALUE = "UNEXPECTED_ATTRIBUTE_VALUE: Unexpected attibute value ''{0}'', must be one of ''normal'', ''reference'' or ''ignore''";
  public static final String UNRESOLVED_IDENTIFIER = "UNRESOLVED_IDENTIFIER: Cannot resolve identifier ''{0}'' (unresolved preceding expression)";
  public static final String UNRESOLVED_METHOD = "UNRESOLVED_METHOD: Cannot resolve method ''{0}'' (unresolved preceding expression)";
  public static final String METHOD_RETURN_TYPE = "UNRESOLVED_RETURN_TYPE: Cannot resolve ''{0}'' method return type (unresolved argument expression)";
  public static final String INVALID_TLM_METHOD_CALL = "INVALID_TLM_METHOD_CALL: Method ''{0}'' should be called using the port access operator ''{1}$.{0}(...)''"; // method name, port name
  public static final String INVALID_SELECT_CONSTRAINT = "INVALID_SELECT_CONSTRAINT: Select constraint must be defined as ''soft''";
  public static final String SELECT_IN_NON_LIST = "SELECT_IN_NON_LIST: Cannot use select, element ''{0}'' is not a list"; //{0} - field name
  public static final String AS_COMPUTED_LIMITATION = "AS_COMPUTED_LIMITATION: List pseudo-method ''{0}'' not implemented in this DVT version"; //{0} - method name
  public static final String AS_COMPUTED_LIMITATION_2 = "AS_COMPUTED_LIMITATION: Actions in expansion literal not supported in this DVT version"; 
  public static final String AS_COMPUTED_METHOD_CALL = "AS_COMPUTED_METHOD_CALL: Add +dvt_e_as_computed_translate_method+{0} to default build (required by 'as computed' macro execution)"; //{0} - method signature
  public static final String ILLEGAL_ACCESS = "ILLEGAL_ACCESS: Cannot access {0} {1} ''{2}.{3}''";//{0} - is/is not, {1} - only/also, {2} - struct name, {3} - method/field name
  /**
   * The location suffix is inline here rather than on a second source line. The trailing space
   * before the newline is part of the message text.
   */
  public static final String ILLEGAL_ACCESS_SAP = "ILLEGAL_ACCESS: Cannot access sub-action path ''{0}'' due to method ''{1}()'' ''is only'' restriction \n    at line {2,number,#######} in {3}";//{0} - path name, {1} - method name, {2} - line number, {3} - file name
  public static final String RESERVED_NAME = "RESERVED_NAME: ''{0}'' is a reserved name, cannot be used as a when qualifier name"; // when qualifier name
  public static final String MISSING_ENUM_NAME = "MISSING_ENUM_NAME: ''{0}'' is not a value of enum type ''{1}''"; //when qualifier name, enum type
  public static final String NOT_A_SUBTYPE = "NOT_A_SUBTYPE: ''{0}'' is not a subtype of ''{1}''"; // when qualifier name, struct name
  public static final String WRONG_FIELD_TYPE = "WRONG_FIELD_TYPE: Field ''{0}'' cannot be a when qualifier, it is neither an enum nor a boolean"; //qualifier name
  public static final String AMBIGUOUS_QUALIFIER = "AMBIGUOUS_QUALIFIER: ''{0}'' when qualifier for struct ''{1}'' is ambiguous, use full qualifier (e.g. ''{2}'' or ''{3}'')"; //qualifier name, struct name
  public static final String CONFLICTING_QUALIFIER = "CONFLICTING_QUALIFIER: ''{0}'' and ''{1}'' when qualifiers for ''{2}'' are conflicting and may not be used together"; //qualifier name 1, qualifier name 2, struct name
  public static final String REDUNDANT_QUALIFIER = "REDUNDANT_QUALIFIER: ''{0}'' when qualifier for ''{1}'' is redundant"; //redundant qualifier name, parent qualifier name
  public static final String DEBUG_SEMANTIC = "DEBUG: [SEMANTIC] Unresolved identifier ''{0}''"; //identifier 
  public static final String EVALUATE_MACRO = "EVALUATE_MACRO: Fail to evaluate ''as computed'' macro <{0}''{1}>"; // {0} - struct name, {1} - macro name
  /**
   * The choice format pluralises on argument {1}. A value of 0 gives "arguments", 1 gives
   * "argument", and 2 or more gives "arguments". {2} is printed as given, with no pluralisation.
   */
  public static final String METHOD_CALL_ARGUMENTS = "METHOD_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''"; // {0} - method name, {1} - param number, {2} - actual param numbers
  public static final String METHOD_CALL_ARGUMENTS_1 = "METHOD_CALL_ARGUMENTS: Expecting minimum ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
  public static final String METHOD_CALL_ARGUMENTS_2 = "METHOD_CALL_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
  public static final String UNEXPECTED_TYPE_1 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting numeric type"; // {0} - expression, {1} - actual type
  public static final String UNEXPECTED_TYPE_2 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}''"; // {0} - expression, {1} - actual type, {2} - expected type
  public static final String UNEXPECTED_TYPE_3 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting some type"; // {0} - expression, {1} - actual type
  public static final String UNEXPECTED_TYPE_4 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}'' or ''{3}''"; // {0} - expression, {1} - actual type, {2} - expected type 1, {3} - expected type 2
  /**
   * Both locations use #######, so each line number prints without grouping. Arguments {1}/{2} and
   * {3}/{4} are two separate line and file pairs.
   */
  public static final String AMBIGUOUS_ACTION_PATH = "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n" //{0} - path name; {1} - line number; {2} - file name; {3} - line number; {4} - file name
      + "    at line {1,number,#######} in {2}\n"
      + "    at line {3,number,#######} in {4}"; 
  public static final String NOT_A_STRUCT = "NOT_A_STRUCT: ''{0}'' is not a struct"; // type name
  public static final String NOT_A_PORT = "NOT_A_PORT: ''{0}'' is not a port"; // type name
  public static final String NOT_AN_ENUM_TYPE = "NOT_AN_ENUM_TYPE: ''{0}'' is not an enum type"; // type name
  public static final String NOT_IMPLEMENTED_METHOD = "NOT_IMPLEMENTED_METHOD: Struct ''{0}'' does not implement ''{1}'' method declared in ''{2}'' implemented interface"; // {0} - struct name, {1} - method name, {2} - interface name
  public static final String CUSTOM_PRAGMA_NESTING_EXCEEDED = "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found";
  public static final String CUSTOM_PRAGMA_UNEXPECTED_END = "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found";
  public static final String CUSTOM_PRAGMA_MISMATCH = "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''";
  public static final String CUSTOM_PRAGMA_NO_END = "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found";
  public static final String SDL_INLINE_BLOCK_PARSE_ERROR = "UNRECOGNIZED_INLINE_CONSTRUCT: {0}"; // message details
  public static final String SDL_NO_AGENT_CALLED = "UNDEFINED_AGENT: No agent called ''{0}''"; //{0} - agent name
  public static final String SDL_NO_POSITIONAL_PARAM = "UNRESOLVED_POSITIONAL_PARAM: Positional param {0} of ''{1}'' scenario invocation cannot be resolved"; //{0} - param number, {1} - scenario name
  public static final String SDL_NOT_ALLOWED_POSITIONAL_PARAM = "NOT_ALLOWED_POSITIONAL_PARAM: Not allowed positional param {0} of ''{1}'' scenario invocation"; //{0} - param number, {1} - scenario name
  public static final String SDL_INLINE_BLOCK_PARSE_ERROR_ATTRIBUTE = "SDL_UNRECOGNIZED_INLINE_CONSTRUCT";
  
  /**
   * Raw message text, stored without the optional underscore. getMessage() adds the underscore
   * when it is read.
   */
  private String message;
  private int lineNumber;
  private int severity;
  private String resourcePath;
  private boolean obsolete;
  /**
   * Transient, so it is not carried through Java serialization. It is null until
   * setSeverityAfterWaive is called.
   */
  private transient Severity severityAfterWaive;
  /**
   * Both offsets stay 0 until their setters are called. The constructor does not take them.
   */
  private int offsetStart;
  private int offsetEnd;
  /**
   * Attributes and the obsolete flag are not part of equals or hashCode. Two errors that differ
   * only in these are treated as the same problem.
   */
  private Map<String, Object> attributes;
  /**
   * When greater than zero, the message is returned unchanged. When zero or negative, the message
   * gets a leading underscore.
   */
  private int prefixed;

  /**
   * Constructs a new error message.
   * 
   * @param severity
   *            error of warning error type
   * @param message
   *            error/warning message. Message must also have a prefix before the first colon, something like
   *            "UNDEFINED_TYPE:"
   * @param lineNumber
   *            line number of the resource
   * @param path
   *            resource path
   * @param prefixed
   *            when positive the message is returned as is, otherwise an underscore is prepended to it
   */
  public RfSemanticError(int severity, String message, int lineNumber, String path, int prefixed) {
    this.message = message;
    this.lineNumber = lineNumber;
    this.severity = severity;
    // The path is interned through DVTStringUtil. Many problems for one file then share a single
    // path string.
    this.resourcePath = DVTStringUtil.intern(path);
    this.prefixed = prefixed;
  }

  /**
   * Returns the line number of the resource file where the error occured.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Returns the message of the current error.
   */
  public String getMessage() {
    // Any positive value counts as prefixed. For example, 1 returns "UNDEFINED_TYPE: ..." while 0
    // or -1 returns "_UNDEFINED_TYPE: ...".
    if (prefixed > 0) {
      return message;
    }
    else {
      return DVTStringUtil.concat("_", message);
    }
  }

  /**
   * Returns {@link #WARNING_TYPE} if the current message corresponds to a warning or {@link #ERROR_TYPE} if it
   * corresponds to an error.
   */
  public int getSeverity() {
    return severity;
  }

  /**
   * Get physical resource path value.
   * 
   * @return physical resource pat value.
   */
  public String getResourcePath() {
    return resourcePath;
  }

  /**
   * Set the physical resource path value.
   * 
   * @param resourcePath
   *            the new value of the physical resource path.
   */
  public void setResourcePath(String resourcePath) {
    // Assigned as given, without the interning done in the constructor. Changing the path changes
    // both equals and the hash, so do not mutate an error while it is held in a hash-based set or
    // map.
    this.resourcePath = resourcePath;
  }

  public void setAttributes(Map<String, Object> attributes) {
    this.attributes = attributes;
  }

  public Map<String, Object> getAttributes() {
    return this.attributes;
  }

  public boolean hasAttribute(String attributeName) {
    // Returns false when no attribute map was set. A key that is mapped to a null value also
    // counts as absent.
    return attributes == null ? false : attributes.get(attributeName) != null;
  }

  public void setOffsetStart(int offsetStart) {
    this.offsetStart = offsetStart;
  }

  public void setOffsetEnd(int offsetEnd) {
    this.offsetEnd = offsetEnd;
  }

  @Override
  public int getOffsetStart() {
    return this.offsetStart;
  }

  @Override
  public int getOffsetEnd() {
    return this.offsetEnd;
  }

  @Override
  public int hashCode() {
    StringBuilder ub = new StringBuilder();
    ub.append(severity);
    ub.append("@").append(message);
    ub.append("@").append(lineNumber);
    ub.append("@").append(resourcePath);
    return ub.toString().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RfSemanticError)) {
      return false;
    }

    RfSemanticError other = (RfSemanticError) obj;
    // Equality requires a non-null message and a non-null path on this object. The message is
    // compared raw, so the prefixed setting is ignored.
    if (this.message != null && this.message.equals(other.message)
        && this.lineNumber == other.lineNumber && this.severity == other.severity
        && this.resourcePath != null && this.resourcePath.equals(other.resourcePath)) {
      return true;
    }

    return false;
  }

  /**
   * A flag that is only stored and returned here. It does not affect equality.
   */
  public boolean isObsolete() {
    return obsolete;
  }

  public void setObsolete(boolean obsolete) {
    this.obsolete = obsolete;
  }

	@Override
	public Severity getSeverityAfterWaive() {
		return severityAfterWaive;
	}

	@Override
	public void setSeverityAfterWaive(Severity severityAfterWaive) {
		this.severityAfterWaive = severityAfterWaive;
	}


  /**
   * Controls how getMessage() builds the message:<br>
   * <code>
   *   &lt;= 0  :  the message is passed to DVTStringUtil together with a "_" part <br>
   *   &gt; 0   :  the message is returned as it is                                <br>
   * </code>
   */
  private int messageFormat;

}
