package ro.evvono.edt.base.model.reflection.semantic;

import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A semantic-analysis problem tied to a resource path and line. Message templates below use
 * java.text.MessageFormat syntax, so a doubled quote '' yields one literal quote and {n} is the
 * n-th argument.
 */
public class RfSemanticError implements ISourceProblem {

  /**
   * Severity codes passed to the constructor and returned by getSeverity(); equals and hashCode
   * compare them, so an error and a warning with the same text stay distinct.
   */
  public static final int ERROR_TYPE = 1;
  public static final int WARNING_TYPE = 2;

  /********************************************************************************
   * semantic analyzer errors (starting with NO_PACKAGE)
   ********************************************************************************/

  public static final String NO_PACKAGE_CALLED =
      "UNDEFINED_PACKAGE: No package called ''{0}''";
  /**
   * Argument order is name first, package second: {1}::{0} prints package::name, e.g. args ("foo",
   * "pkg") give 'pkg::foo'.
   */
  public static final String NO_TYPE_CALLED_1 =
      "UNDEFINED_TYPE: No type called ''{1}::{0}''";
  public static final String NO_TYPE_CALLED_2 = "UNDEFINED_TYPE: No type called ''{0}''";
  public static final String NO_TEMPLATE_CALLED_1 =
      "UNDEFINED_TEMPLATE: No template called ''{1}::{0}''";
  public static final String NO_TEMPLATE_CALLED_2 =
      "UNDEFINED_TEMPLATE: No template called ''{0}''";
  public static final String UNDEFINED_FIELD =
      "UNDEFINED_VARIABLE: No field or local variable called ''{0}''";
  /**
   * The {2,number,#######} pattern prints the line number without grouping separators, e.g. 12345
   * stays "12345" rather than "12,345".
   */
  public static final String EXTEND_BEFORE_DEF =
      "EXTEND_BEFORE_DEFINITION: Cannot extend type ''{1}::{0}'' before declaration\n    "
          + "at line {2,number,#######} in {3}";

  public static final String ACCESS_TYPE =
      "TYPE_ACCESS: Cannot access type ''{0}'' of package ''{1}''";
  public static final String MULTIPLE_PACKAGES =
      "MULTIPLE_PACKAGES: Type name ''{0}''" + " exists in multiple packages (''{1}'', ''{2}'', and possibly others)";
  public static final String MULTIPLE_COMPONENTS = "MULTIPLE_COMPONENTS: Type name ''{0}'' exists "
      + "in multiple components (''{1}'', ''{2}'', and possibly others)";
  public static final String MULTIPLE_AGENTS = "MULTIPLE_AGENTS: Type name ''{0}''"
          + " exists in multiple agents (''{1}'', ''{2}'', and possibly others)";
  /**
   * The quote closing the package name is split across the concatenation: "...''{1}" + "''..."
   * still forms one doubled quote.
   */
  public static final String DUPLICATE_NAME = "DUPLICATE_NAME: Name ''{0}'' in package ''{1}"
      + "'' was previously defined\n    at line {2,number,#######} in {3}";
  public static final String DUPLICATE_ENUM =
      "DUPLICATE_ENUM: Enum name ''{0}'' was previously defined\n    at "
          + "line {1,number,#######} in {2}";
  public static final String DUPLICATE_COVER_ITEM = "DUPLICATE_COVER_ITEM: Cover item ''{0}'' was previously "
      + "defined\n    at line {1,number,#######} in {2}";
  public static final String DUPLICATE_VARIABLE =
      "DUPLICATE_NAME: Name ''{0}'' already used in the current scope" + "\n    at line {1,number,#######} in {2}";
  public static final String PREDEFINED_NAME = "PREDEFINED_NAME: Type name ''{0}''"
          + " is a reserved type name. Use a different name";
  /**
   * Arguments are name, package, then the kind word placed before "type".
   */
  public static final String REQUESTED_TYPE = "REQUESTED_TYPE: ''{1}::{0}'' it is not a {2} type";
  public static final String LIKE_INHERITANCE = "LIKE_INHERITANCE: Cannot derive a like-subtype of ''{0}'' "
      + "(it already has when-subtypes)";
  public static final String WHEN_INHERITANCE = "WHEN_INHERITANCE: Cannot derive a when-subtype of ''{0}'' "
      + "(it already has like-subtypes)";
  public static final String IS_INSTANCE = "IS_INSTANCE: Cannot declare an instance of ''{0}'' "
      + "(only instance of an unit type is allowed)";
  public static final String UNDEFINED_METHOD = "UNDEFINED_METHOD: Method ''{0}.{1}()'' was not "
          + "defined previously (cannot use ''is also'', ''is first'' or ''is only'')";
  public static final String UNDEFINED_CVL_METHOD = "UNDEFINED_METHOD: CVL method ''{0}.{1}()'' was not "
      + "defined previously";
  public static final String REDEFINED_METHOD = "REDEFINED_METHOD: Method ''{0}.{1}()'' was "
          + "previously defined (must use ''is also'', ''is first'' or ''is only'')\n    at line {2,number,#######} in {3}";
  public static final String REDEFINED_METHOD_2 = "REDEFINED_METHOD: Method ''{0}.{1}()'' was "
      + "previously defined in predefined struct ''{2}'' (must use ''is also'', ''is first'' or ''is only'')";
  public static final String UNDEFINED_EVENT = "UNDEFINED_EVENT: Event ''{0}.{1}'' was not defined previously";
  public static final String REDEFINED_EVENT = "REDEFINED_EVENT: Event ''{0}.{1}'' was previously defined "
      + "(must use ''is only'')\n    at line {2,number,#######} in {3}";
  public static final String UNDEFINED_COVER = "UNDEFINED_COVER: Cover group ''{0}.{1}'' was not defined "
          + "previously (cannot use ''is also'')";
  public static final String UNDEFINED_EXPECT = "UNDEFINED_EXPECT: Expect ''{0}.{1}'' was not defined previously";
  public static final String REDEFINED_EXPECT =
      "REDEFINED_EXPECT: Expect ''{0}.{1}'' was previously defined\n    "
          + "at line {2,number,#######} in {3}";
  public static final String UNDEFINED_CONSTRAINT = "UNDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was not defined previously";
  public static final String REDEFINED_CONSTRAINT = "REDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was previously defined "
      + "(must use ''is only'')\n    at line {2,number,#######} in {3}";
  public static final String REDEFINED_FIELD =
      "REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined\n    at line {2,number,#######} in {3}";
  public static final String REDEFINED_FIELD_2 = "REDEFINED_FIELD: Field ''{0}.{1}'' "
      + "was previously defined in predefined struct ''{2}''";
  public static final String UNIMPLEMENTED_METHOD =
      "UNIMPLEMENTED_METHOD: In method port ''{0}.{1}()'' is not implemented";
  public static final String CIRCULAR_INHERITANCE =
      "CIRCULAR_INHERITANCE: ''{1}::{0}'' extends itself";
  /**
   * {2} is the given parameter count and {3} the expected one.
   */
  public static final String MISSING_PARAMETER =
      "MISSING_PARAMETER: Template ''{1}::{0}'' given {2} parameters instead of {3}";
  /**
   * Unlike most templates, the method name is {0} and its owner {1}, so '{1}.{0}()' prints
   * owner.method().
   */
  public static final String METHOD_ACCESS =
      "METHOD_ACCESS: Cannot access method ''{1}.{0}()'' of package ''{2}''";
  public static final String EVENT_ACCESS =
      "EVENT_ACCESS: Cannot access event ''{1}.{0}'' of package ''{2}''";
  public static final String ARGUMENT_DEFAULTS_1 = "ARGUMENT_DEFAULT: Arguments following an argument with default value "
          + "must also have default values";
  public static final String ARGUMENT_DEFAULTS_2 = "ARGUMENT_DEFAULT: Argument default value differs from previous "
      + "declaration\n    at line {0,number,#######} in {1}";
  public static final String ARGUMENT_NUMBER = "ARGUMENT_COUNT: Argument number differs from previous"
          + " declaration\n    at line {0,number,#######} in {1}";
  public static final String REDEFINED_FINAL =
      "REDEFINED_FINAL: Cannot declare ''{0}.{1}()'' as final, it was previously defined" + "\n    at line {2,number,#######} in {3}";
  public static final String REDEFINED_TCM_EVENT =
      "REDEFINED_TCM_EVENT: Event name ''{0}'' differs from previous"
          + " TCM declaration ''{1}.{2}() @ {3}''";
  public static final String EXTEND_TCM = "EXTEND_TCM: TCM ''{0}.{1}()'' cannot be extended "
      + "as non-TCM, it was previously defined\n    at line {2,number,#######} in {3}";
  public static final String EXTEND_TCM_2 = "EXTEND_TCM: Predefined TCM ''{0}.{1}() @{2}'' cannot "
          + "be extended as non-TCM";
  public static final String EXTEND_NON_TCM = "EXTEND_NON_TCM: Non-TCM ''{0}.{1}()'' cannot be "
          + "extended as TCM, it was previously defined\n    at line {2,number,#######} in {3}";
  public static final String EXTEND_NON_TCM_2 = "EXTEND_NON_TCM: Predefined non-TCM ''{0}.{1}()'' "
      + "cannot be extended as TCM";
  public static final String UNEXPECTED_WAIT_ACTION =
      "UNEXPECTED_WAIT_ACTION: ''wait'' action can only be used inside a TCM";
  public static final String UNEXPECTED_SYNC_ACTION = "UNEXPECTED_SYNC_ACTION: ''sync'' action can only be used inside a TCM";
  public static final String UNEXPECTED_DO_ACTION =
      "UNEXPECTED_DO_ACTION: ''do'' action can only be used inside a TCM";
  public static final String UNEXPECTED_TCM_CALL =
      "UNEXPECTED_TCM_CALL: TCM ''{0}.{1}()'' cannot be called from a non-TCM";
  public static final String EXTEND_FINAL =
      "EXTEND_FINAL: Cannot extend ''{0}.{1}()'', it was previously " + "defined final\n    at line {2,number,#######} in {3}";
  public static final String NON_STANDARD_TYPE = "NON_STANDARD_TYPE: ''{1}::{0}''";
  public static final String NON_STANDARD_METHOD = "NON_STANDARD_METHOD: ''{0}.{1}()''";
  public static final String NON_STANDARD_MACRO = "NON_STANDARD_MACRO: ''{0}''";
  public static final String UNRESOLVED_BIND_ARG = "UNRESOLVED_BIND_ARG: Argument {0} of "
      + "''{1}()'' cannot be resolved";
  public static final String BAD_BIND_ARG_COUNT =
      "BIND_ARG_COUNT: Wrong number of arguments for ''{0}()'', must be exactly 2";
  public static final String BIND_ARG_IS_NOT_PORT = "BIND_ARG_PORT_TYPE: Argument {0} of ''{1}()'' method must be a port";
  public static final String BIND_ARGS_PORT_TYPES =
      "BIND_ARGS_PORT_KIND: Different kinds of ports cannot be bound to each other";
  public static final String BIND_ARGS_PORT_OF =
      "BIND_ARGS_PORT_ELEM: Ports with associated element types " + "that do not agree cannot be bound";
  public static final String UNDEFINED_COVER_ITEM =
      "UNDEFINED_COVER_ITEM: Cover item ''{0}'' is not defined";
  public static final String UNDEFINED_IDENTIFIER =
      "UNDEFINED_IDENTIFIER: Identifier ''{0}'' is not defined";
  public static final String UNDEFINED_IDENTIFIER_2 = "UNDEFINED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
  public static final String UNDEFINED_IDENTIFIER_ENUM = "UNDEFINED_IDENTIFIER: " + "Identifier ''{0}'' is not a "
          + "value of enumerated type ''{1}''";
  public static final String UNDEFINED_METHOD_1 =
      "UNDEFINED_METHOD: Method ''{0}'' is not defined";
  public static final String UNDEFINED_METHOD_2 = "UNDEFINED_METHOD: Method ''{0}'' is not a member of ''{1}''";
  public static final String UNEXPECTED_ATTRIBUTE_NAME =
      "UNEXPECTED_ATTRIBUTE_NAME: Unexpected attibute name ''{0}''," +
      " must be one of ''deep_copy'', ''deep_compare'', ''deep_compare_physical'' or ''deep_all''";
  public static final String UNEXPECTED_ATTRIBUTE_VALUE =
          "UNEXPECTED_ATTRIBUTE_VALUE: Unexpected attibute value ''{0}''," +
                  " must be one of ''normal'', ''reference'' or ''ignore''";
  public static final String UNRESOLVED_IDENTIFIER =
      "UNRESOLVED_IDENTIFIER: Cannot resolve identifier ''{0}'' (unresolved preceding expression)";
  public static final String UNRESOLVED_METHOD =
      "UNRESOLVED_METHOD: Cannot resolve method ''{0}'' (unresolved preceding expression)";
  public static final String METHOD_RETURN_TYPE =
      "UNRESOLVED_RETURN_TYPE: Cannot resolve ''{0}'' method return type (unresolved argument expression)";
  public static final String INVALID_TLM_METHOD_CALL = "INVALID_TLM_METHOD_CALL: Method ''{0}''"
      + " should be called using the port access operator ''{1}$.{0}(...)''";
  public static final String INVALID_SELECT_CONSTRAINT = "INVALID_SELECT_CONSTRAINT: Select "
          + "constraint must be defined as ''soft''";
  public static final String SELECT_IN_NON_LIST =
      "SELECT_IN_NON_LIST: Cannot use select, element ''{0}'' is not a list";
  public static final String AS_COMPUTED_LIMITATION =
      "AS_COMPUTED_LIMITATION: List pseudo-method ''{0}'' not implemented in this DVT version";
  public static final String AS_COMPUTED_LIMITATION_2 = "AS_COMPUTED_LIMITATION: Actions in "
      + "expansion literal not supported in this DVT version";
  /**
   * This template has a single quote around as computed, which MessageFormat treats as a quoting
   * character, so the words appear without quotes; use '' to print one.
   */
  public static final String AS_COMPUTED_METHOD_CALL =
      "AS_COMPUTED_METHOD_CALL: Add +dvt_e_as_computed_translate_method+{0} to default build"
          + " (required by 'as computed' macro execution)";
  public static final String ILLEGAL_ACCESS =
      "ILLEGAL_ACCESS: Cannot access {0} {1} ''{2}.{3}''";
  public static final String ILLEGAL_ACCESS_SAP = "ILLEGAL_ACCESS: Cannot access sub-action path " +
                   "''{0}'' due to method ''{1}()'' ''is only'' restriction \n    at line {2,number,#######} in {3}";
  public static final String RESERVED_NAME = "RESERVED_NAME: ''{0}'' is a reserved name, cannot " + "be used "
      + "as a when qualifier name";
  public static final String MISSING_ENUM_NAME = "MISSING_ENUM_NAME: ''{0}'' is not a value of "
          + "enum type ''{1}''";
  public static final String NOT_A_SUBTYPE = "NOT_A_SUBTYPE: ''{0}'' is not a subtype of ''{1}''";
  public static final String WRONG_FIELD_TYPE = "WRONG_FIELD_TYPE: Field ''{0}'' cannot "
      + "be a when qualifier, it is neither an enum nor a boolean";
  public static final String AMBIGUOUS_QUALIFIER = "AMBIGUOUS_QUALIFIER: ''{0}'' when qualifier for " +
          "struct ''{1}'' is ambiguous, use full qualifier (e.g. ''{2}'' or ''{3}'')";
  public static final String CONFLICTING_QUALIFIER = "CONFLICTING_QUALIFIER: ''{0}'' and ''{1}'' "
      + "when qualifiers for ''{2}'' are conflicting and may not be used together";
  public static final String REDUNDANT_QUALIFIER =
      "REDUNDANT_QUALIFIER: ''{0}'' when qualifier for ''{1}'' is redundant";
  public static final String DEBUG_SEMANTIC =
      "DEBUG: [SEMANTIC] Unresolved identifier ''{0}''";
  public static final String EVALUATE_MACRO = "EVALUATE_MACRO: Fail to evaluate ''as computed'' macro <{0}''{1}>";
  /**
   * The choice on {1} picks the plural: 0 gives "arguments", 1 gives "argument", more than 1 gives
   * "arguments".
   */
  public static final String METHOD_CALL_ARGUMENTS =
      "METHOD_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}''" +
              ", found ''{2}''";
  public static final String METHOD_CALL_ARGUMENTS_1 =
          "METHOD_CALL_ARGUMENTS: Expecting minimum ''{1}'' argument{1,choice,0#s|1#|1<s} when calling "+
                  "''{0}'', found ''{2}''";
  public static final String METHOD_CALL_ARGUMENTS_2 =
          "METHOD_CALL_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when calling "+
                  "''{0}'', found ''{2}''";
  public static final String UNEXPECTED_TYPE_1 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting numeric type";
  public static final String UNEXPECTED_TYPE_2 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}''";
  public static final String UNEXPECTED_TYPE_3 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting some type";
  public static final String UNEXPECTED_TYPE_4 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}'' or ''{3}''";

  /**
   * Two locations are reported: {1},{2} for one labelled action and {3},{4} for the other.
   */
  public static final String AMBIGUOUS_ACTION_PATH =
      "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label"
          + "\n    at line {1,number,#######} in {2}" + "\n    at line {3,number,#######} in {4}";
  public static final String NOT_A_STRUCT = "NOT_A_STRUCT: ''{0}'' is not a struct";
  public static final String NOT_A_PORT = "NOT_A_PORT: ''{0}'' is not a port";
  public static final String NOT_AN_ENUM_TYPE = "NOT_AN_ENUM_TYPE: ''{0}'' is not an enum type";
  public static final String NOT_IMPLEMENTED_METHOD = "NOT_IMPLEMENTED_METHOD: Struct ''{0}'' does not implement "
      + "''{1}'' method declared in ''{2}'' implemented interface";
  public static final String CUSTOM_PRAGMA_NESTING_EXCEEDED = "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found";
  public static final String CUSTOM_PRAGMA_UNEXPECTED_END = "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found";
  public static final String CUSTOM_PRAGMA_MISMATCH = "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''";
  public static final String CUSTOM_PRAGMA_NO_END = "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found";

  public static final String SDL_INLINE_BLOCK_PARSE_ERROR =
          "UNRECOGNIZED_INLINE_CONSTRUCT: {0}";
  public static final String SDL_NO_AGENT_CALLED =
          "UNDEFINED_AGENT: No agent called ''{0}''";
  public static final String SDL_NO_POSITIONAL_PARAM =
          "UNRESOLVED_POSITIONAL_PARAM: Positional param {0} of ''{1}'' scenario invocation cannot be resolved";
  public static final String SDL_NOT_ALLOWED_POSITIONAL_PARAM =
      "NOT_ALLOWED_POSITIONAL_PARAM: Not allowed positional param {0} of ''{1}'' scenario invocation";

  /********************************************************************************
   * Attributes static Strings (more info in Attributes Map)
   ********************************************************************************/

  public static final String SDL_INLINE_BLOCK_PARSE_ERROR_ATTRIBUTE =
          "SDL_UNRECOGNIZED_INLINE_CONSTRUCT";

  /********************************************************************************
   * -------------------------------------- members ---------------------------------
   ********************************************************************************/

  private String message;
  private int lineNumber;
  private int severity;
  private String resourcePath;
  private boolean obsolete;
  /**
   * Transient, so it is not kept across Java serialization and comes back null.
   */
  private transient Severity severityAfterWaive;

  private int offsetStart;
  private int offsetEnd;

  private Map<String, Object> attributes;

  /**
   * Controls how getMessage() builds the message:<br>
   * <code>
   *   &lt;= 0  :  the message is passed to DVTStringUtil together with a "_" part <br>
   *   &gt; 0   :  the message is returned as it is                                <br>
   * </code>
   */
  private int messageFormat;

  /********************************************************************************
   * ---------------------------------- constructors --------------------------------
   ********************************************************************************/
  public RfSemanticError(int severity, String message, int lineNumber, String resourcePath,
      int messageFormat) {
    this.message = message;
    this.lineNumber = lineNumber;
    this.severity = severity;
    // The path is passed through DVTStringUtil.i here, but setResourcePath stores its argument
    // unchanged.
    this.resourcePath = DVTStringUtil.i(resourcePath);
    this.messageFormat = messageFormat;
  }

  /********************************************************************************
   * -------------------------------------- methods ---------------------------------
   ********************************************************************************/

  public int getLineNumber() {
    return lineNumber;
  }

  public String getMessage() {
    if (messageFormat <= 0) {
      // Only a messageFormat <= 0 passes through DVTStringUtil.a with a leading "_" element; a
      // positive value returns the stored text untouched.
      return DVTStringUtil.a(new Object[]{"_", message});
    } else {
      return message;
    }
  }

  public int getSeverity() {
    return severity;
  }

  public String getResourcePath() {
    return resourcePath;
  }

  public void setResourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  /**
   * @param attributes
   *        the attributes to set
   */
  public void setAttributes(Map<String, Object> attributes) {
    this.attributes = attributes;
  }

  /**
   * @return the attributes
   */
  public Map<String, Object> getAttributes() {
    return attributes;
  }

  /**
   * @param attributeName the name of the attribute that we are trying to find in the attributes Map
   * @return true if the attributes Map contains a non-null value for this attributeName entry
   */
  public boolean hasAttribute(String attributeName) {
    // A key mapped to null counts as absent, the same as a missing key or no map at all.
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
    return offsetStart;
  }

  /**
   * @return the end offset in file
   */
  @Override
  public int getOffsetEnd() {
    return offsetEnd;
  }

  /**
   * @return a key that can be used in errors hashset
   */
  @Override
  public int hashCode() {
    // Built from the same four fields that equals compares, so equal errors hash alike; offsets,
    // attributes and obsolete are left out, so errors at different offsets on the same line
    // collapse in a hash set.
    return new StringBuilder(String.valueOf(severity)).
          append("@").append(message).
          append("@").append(lineNumber).
          append("@").append(resourcePath).
          toString().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RfSemanticError)) {
      return false;
    } else {

      RfSemanticError other = (RfSemanticError) obj;

      // A null message or null resource path makes equals return false, even when the object is
      // compared with itself.
      if (message != null && message.equals(other.message) && lineNumber == other.lineNumber
          && severity == other.severity && resourcePath != null
          && resourcePath.equals(other.resourcePath)) {
        return true;
      } else {
        return false;
      }
    }
  }

  public boolean isObsolete() {
    return obsolete;
  }

  public void setObsolete(boolean obsolete) {
    this.obsolete = obsolete;
  }

  /**
   * @return the severityAfterWaive
   */
  @Override
  public Severity getSeverityAfterWaive() {
    return severityAfterWaive;
  }

  /**
   * @param severityAfterWaive the severityAfterWaive to set
   */
  @Override
  public void setSeverityAfterWaive(Severity severityAfterWaive) {
    this.severityAfterWaive = severityAfterWaive;
  }

}
