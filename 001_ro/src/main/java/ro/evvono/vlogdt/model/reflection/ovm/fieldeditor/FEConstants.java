/*
 * Holds, for each methodology, the macro names, flag and radix names and lookup tables that a
 * field-registration editor uses to recognise and write registration macros. forMethodology lazily
 * builds one instance per index. Every instance string comes from a lower-case prefix, so index 0
 * gives names such as "ovm_field_int" and "OVM_ALL_ON". The sets and maps sort these names into
 * utility macros, begin markers and end markers, and link each name to its partners. Static
 * members hold names that do not depend on the prefix, such as reserved property names and
 * built-in type keywords, and all instances share them.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The anonymous HashMap subclasses below are Serializable, and this annotation silences the serial
 * warning for the whole class body.
 */
@SuppressWarnings("serial")
public class FEConstants {
  /**
   * Methodology indices accepted by forMethodology; each is also an index into methodologyNames
   * and instances.
   */
  public static final int OVM = 0;
  public static final int UVM = 1;
  
  /**
   * Lower-case prefixes indexed by methodology. Its length fixes how many indices are valid and
   * the size of instances, so it must be declared before instances.
   */
  private static String[] methodologyNames = new String[]{"ovm","uvm"};
  private static FEConstants[] instances = new FEConstants[methodologyNames.length];
  private final static Object lock = new Object();
  /**
   * Passes the requested index to the instance field initialisers, which cannot take constructor
   * arguments; it is only set while forMethodology constructs an instance under lock.
   */
  private static int currentMethodology;
  
  /**
   * Returns the cached instance for the index and builds it on the first request. Valid indices
   * run from 0 to instances.length - 1 (0 or 1 here); any other value, such as -1 or 2, throws
   * IllegalArgumentException.
   */
  public static FEConstants forMethodology(int methodology) {
    if (methodology < 0 || methodology > instances.length - 1) {
      throw new IllegalArgumentException("Please provide a valid methodology!");
    }
    
    if (instances[methodology] == null) {
      synchronized(lock) {
        // Must be set before the constructor runs, because the field initialisers read it:
        // methodology 1 gives prefix "uvm" and fieldUtilsBegin "uvm_field_utils_begin".
        currentMethodology = methodology;
        instances[methodology] = new FEConstants();
      }
    }
    
    return instances[methodology];
  }
  
  /**
   * Instance fields are initialised in declaration order, so methodology and prefix are set first
   * and every later name can be built from prefix.
   */
  public final int methodology = currentMethodology;

  public final String prefix = methodologyNames[currentMethodology];
  // directives
  /** registration macros. */
  public final String fieldUtilsBegin = prefix + "_field_utils_begin";
  public final String fieldUtilsEnd = prefix + "_field_utils_end";

  public final String componentUtils = prefix + "_component_utils";
  public final String componentUtilsBegin = prefix + "_component_utils_begin";
  public final String componentParamUtils = prefix +"_component_param_utils";
  public final String componentParamUtilsBegin = prefix +"_component_param_utils_begin";
  public final String componentUtilsEnd = prefix + "_component_utils_end";

  public final String objectUtils = prefix + "_object_utils";
  public final String objectUtilsBegin = prefix + "_object_utils_begin";
  public final String objectParamUtils = prefix +"_object_param_utils";
  public final String objectParamUtilsBegin = prefix +"_object_param_utils_begin";
  public final String objectUtilsEnd = prefix + "_object_utils_end";

  /**
   * Belongs to none of the sets or maps below, so the marker lookups never match it.
   */
  public final String declarePSequencer = prefix + "_declare_p_sequencer";
  public final String sequenceUtils = prefix + "_sequence_utils";
  public final String sequenceUtilsBegin = prefix + "_sequence_utils_begin";
  public final String sequenceUtilsEnd = prefix + "_sequence_utils_end";

  public final String sequencerUtils = prefix + "_sequencer_utils";
  public final String sequencerParamUtils = prefix + "_sequencer_param_utils";
  public final String sequencerUtilsBegin = prefix + "_sequencer_utils_begin";
  public final String sequencerParamUtilsBegin = prefix + "_sequencer_param_utils_begin";
  public final String sequencerUtilsEnd = prefix + "_sequencer_utils_end";

  /**
   * The seven *_utils macros with no begin or end suffix; each one is a key of utilsToBeginMap.
   */
  public Set<String> utilityNames = new HashSet<String>(Arrays.asList(componentParamUtils, componentUtils,
      objectParamUtils, objectUtils, sequenceUtils,  sequencerParamUtils, sequencerUtils));

  /**
   * Eight begin markers: the seven keys of beginToUtilsMap plus fieldUtilsBegin, which has no
   * utility counterpart.
   */
  public Set<String> beginMarkers = new HashSet<String>(Arrays.asList(fieldUtilsBegin, componentUtilsBegin,
      componentParamUtilsBegin, objectUtilsBegin, objectParamUtilsBegin, sequenceUtilsBegin,
      sequencerUtilsBegin, sequencerParamUtilsBegin));

  /**
   * Only five end markers exist because each param variant closes with the end macro of its plain
   * variant; see toEndMap.
   */
  public Set<String> endMarkers = new HashSet<String>(Arrays.asList(fieldUtilsEnd, componentUtilsEnd,
      objectUtilsEnd, sequenceUtilsEnd, sequencerUtilsEnd));
  
  /**
   * Filled by an instance initialiser of an anonymous subclass so that it can read this instance's
   * prefixed names. It must stay below those fields, or it would store nulls.
   */
  public Map<String, String> utilsToBeginMap = new HashMap<String, String>() {
    private static final long serialVersionUID = 1L;

    {
    put(componentUtils, componentUtilsBegin);
    put(componentParamUtils, componentParamUtilsBegin);
    put(objectUtils, objectUtilsBegin);
    put(objectParamUtils, objectParamUtilsBegin);
    put(sequenceUtils, sequenceUtilsBegin);
    put(sequencerUtils, sequencerUtilsBegin);
    put(sequencerParamUtils, sequencerParamUtilsBegin);
  }};
  
  /**
   * Exact inverse of utilsToBeginMap; when a macro pair is added, both maps must be updated
   * together.
   */
  public Map<String, String> beginToUtilsMap = new HashMap<String, String>() {
    private static final long serialVersionUID = 1L;

    {
    put(componentUtilsBegin, componentUtils);
    put(componentParamUtilsBegin, componentParamUtils);
    put(objectUtilsBegin, objectUtils);
    put(objectParamUtilsBegin, objectParamUtils);
    put(sequenceUtilsBegin, sequenceUtils);
    put(sequencerUtilsBegin, sequencerUtils);
    put(sequencerParamUtilsBegin, sequencerParamUtils);
  }};
  
  /**
   * Maps all eight begin markers to the end marker that closes them. Param variants close with the
   * plain end marker, so "ovm_component_param_utils_begin" maps to "ovm_component_utils_end".
   */
  public Map<String, String> toEndMap = new HashMap<String, String>() {
    private static final long serialVersionUID = 1L;

    {
    put(componentUtilsBegin, componentUtilsEnd);
    put(componentParamUtilsBegin, componentUtilsEnd);
    put(objectUtilsBegin, objectUtilsEnd);
    put(objectParamUtilsBegin, objectUtilsEnd);
    put(sequenceUtilsBegin, sequenceUtilsEnd);
    put(sequencerUtilsBegin, sequencerUtilsEnd);
    put(sequencerParamUtilsBegin, sequencerUtilsEnd);
    put(fieldUtilsBegin, fieldUtilsEnd);
  }};
  
  // registration macros
  public final String fieldInt = prefix + "_field_int";
  /**
   * fieldObject is also the fallback macro named in message 11 and written by FERegistration when
   * no macro name is known.
   */
  public final String fieldObject = prefix + "_field_object";
  public final String fieldString = prefix + "_field_string";
  public final String fieldEnum = prefix + "_field_enum";
  public final String fieldReal = prefix + "_field_real";
  public final String fieldEvent = prefix + "_field_event";
  public final String fieldSarrayInt = prefix + "_field_sarray_int";
  public final String fieldSarrayObject = prefix + "_field_sarray_object";
  public final String fieldSarrayString = prefix + "_field_sarray_string";
  public final String fieldSarrayEnum = prefix + "_field_sarray_enum";
  public final String fieldArrayInt = prefix + "_field_array_int";
  public final String fieldArrayObject = prefix + "_field_array_object";
  public final String fieldArrayString = prefix + "_field_array_string";
  public final String fieldArrayEnum = prefix + "_field_array_enum";
  public final String fieldQueueInt = prefix + "_field_queue_int";
  public final String fieldQueueObject = prefix + "_field_queue_object";
  public final String fieldQueueString = prefix + "_field_queue_string";
  public final String fieldQueueEnum = prefix + "_field_queue_enum";
  public final String fieldAaIntString = prefix + "_field_aa_int_string";
  public final String fieldAaObjectString = prefix + "_field_aa_object_string";
  public final String fieldAaStringString = prefix + "_field_aa_string_string";
  public final String fieldAaObjectInt = prefix + "_field_aa_object_int";
  public final String fieldAaIntInt = prefix + "_field_aa_int_int";
  public final String fieldAaIntIntUnsigned = prefix + "_field_aa_int_int_unsigned";
  public final String fieldAaIntInteger = prefix + "_field_aa_int_integer";
  public final String fieldAaIntIntegerUnsigned = prefix + "_field_aa_int_integer_unsigned";
  public final String fieldAaIntByte = prefix + "_field_aa_int_byte";
  public final String fieldAaIntByteUnsigned = prefix + "_field_aa_int_byte_unsigned";
  public final String fieldAaIntShortint = prefix + "_field_aa_int_shortint";
  public final String fieldAaIntShortintUnsigned = prefix + "_field_aa_int_shortint_unsigned";
  public final String fieldAaIntLongint = prefix + "_field_aa_int_longint";
  public final String fieldAaIntLongintUnsigned = prefix + "_field_aa_int_longint_unsigned";
  public final String fieldAaIntKey = prefix + "_field_aa_int_key";
  public final String fieldAaIntEnumkey = prefix + "_field_aa_int_enumkey";

  // set defs
  public Set<String> allFieldTypes = new HashSet<String>(Arrays.asList(
    fieldInt,
    fieldObject,
    fieldString,
    fieldEnum,
    fieldReal,
    fieldEvent,
    fieldSarrayInt,
    fieldSarrayObject,
    fieldSarrayString,
    fieldSarrayEnum,
    fieldArrayInt,
    fieldArrayObject,
    fieldArrayString,
    fieldArrayEnum,
    fieldQueueInt,
    fieldQueueObject,
    fieldQueueString,
    fieldQueueEnum,
    fieldAaIntString,
    fieldAaObjectString,
    fieldAaStringString,
    fieldAaObjectInt,
    fieldAaIntInt,
    fieldAaIntIntUnsigned,
    fieldAaIntInteger,
    fieldAaIntIntegerUnsigned,
    fieldAaIntByte,
    fieldAaIntByteUnsigned,
    fieldAaIntShortint,
    fieldAaIntShortintUnsigned,
    fieldAaIntLongint,
    fieldAaIntLongintUnsigned,
    fieldAaIntKey,
    fieldAaIntEnumkey));

  /**
   * Union of utilityNames and beginMarkers (7 + 8 = 15 names): every recognised macro here that is
   * not an end marker.
   */
  public Set<String> nonEndMarkers = new HashSet<String>(Arrays.asList(
      componentUtils,
      componentParamUtils,
      objectUtils,
      objectParamUtils,
      sequenceUtils,
      sequencerUtils,
      sequencerParamUtils,
      fieldUtilsBegin,
      componentUtilsBegin,
      componentParamUtilsBegin,
      objectUtilsBegin,
      objectParamUtilsBegin,
      sequenceUtilsBegin,
      sequencerUtilsBegin,
      sequencerParamUtilsBegin));

  // properties
  public final static String fieldsCheckedProperty = "m_fields_checked";
  public final static String typeName = "type_name";
  public final static String paramSequencer = "param_sequencer";
  public final static String isRegisteredWithSequencer = "is_registered_with_sequencer";
  public final static String pSequencer = "p_sequencer";
  public final static String setSequencesCalled = "m_set_sequences_called";
  public final static String staticSequences = "m_static_sequences";
  public final static String staticRemoveSequences = "m_static_remove_sequences";

  /**
   * These property names do not depend on prefix, so one static set serves every methodology.
   */
  public static final Set<String> reservedNames = new HashSet<String>(Arrays.asList(fieldsCheckedProperty,
      typeName,
      paramSequencer,
      isRegisteredWithSequencer,
      pSequencer,
      setSequencesCalled,
      staticSequences,
      staticRemoveSequences));

  // base elements

  public final String object = prefix + "_object";
  public final String component = prefix + "_component";
  public final String sequencer = prefix + "_sequencer";
  public final String sequence = prefix + "_sequence";

  public final static String shortintType = "shortint";
  public final static String intType = "int";
  public final static String longintType = "longint";
  public final static String byteType = "byte";
  public final static String bitType = "bit";
  public final static String logicType = "logic";
  public final static String regType = "reg";
  public final static String integerType = "integer";
  public final static String timeType = "time";
  /**
   * Integral type keywords only; the real types sit in realTypeNames, and string and enum sit in
   * neither set.
   */
  public final static Set<String> verilogTypeNames = new HashSet<String>(Arrays.asList(shortintType,
      intType,
      longintType,
      byteType,
      bitType,
      logicType,
      regType,
      integerType,
      timeType));

  public final static String stringType = "string";
  public final static String realType = "real";
  public final static String shortrealType = "shortreal";
  public final static String realtimeType = "realtime";
  public final static String enumType = "enum";
  public final static String unsignedKeyword = "unsigned";
  public final static String signedKeyword = "signed";

  /**
   * A plain mutable HashSet filled by the static block below and shared by all instances.
   */
  public final static Set<String> realTypeNames = new HashSet<String>();

  static {
    realTypeNames.add(realType);
    realTypeNames.add(shortrealType);
    realTypeNames.add(realtimeType);
  }

  // command flags
  public final static String flagSeparator = "|";

  // error messages

  public final static int flagIndex0 = 0;
  public final static int flagIndex1 = 1;
  public final static int flagIndex2 = 2;
  public final static int flagIndex3 = 3;
  public final static int flagIndex4 = 4;
  public final static int flagIndex5 = 5;
  public final static int flagIndex6 = 6;
  public final static int flagIndex7 = 7;
  public final static int flagIndex8 = 8;
  public final static int flagIndex9 = 9;
  public final static int flagIndex10 = 10;
  public final static int flagIndex11 = 11;
  public final static int flagIndex12 = 12;
  public final static int flagIndex13 = 13;

  // status codes & messages
  public final static int missingFirstCode = 1;;
  /**
   * Codes 1 to 3 are the values FERegistration.getStatus returns. Codes 2 and 3 have
   * prefix-dependent texts in messages, and code 1 has no text.
   */
  public final static int missingBeginCode = 2;;
  public final static int missingEndCode = 3;

  /**
   * Built per instance because several texts embed prefix or fieldObject.
   */
  public Map<Integer, String> messages = new HashMap<Integer, String>() {
    private static final long serialVersionUID = 1L;

    @Override
    public String get(Object key) {
      // Missing keys yield "" instead of null; get(1), which is missingFirstCode, returns ""
      // because no text is registered for 1.
      return super.get(key) == null ? "" : super.get(key);
    }

    {
      // For prefix "ovm" this reads: No `ovm_*_utils_end detected.
      put(missingEndCode, "No `" + prefix + "_*_utils_end detected.");
      put(missingBeginCode, "No `" + prefix + "_*_utils_begin detected.");

      put(4, "Radix flag is specified more than once.");
      put(5, "The flags for the field registration are incorrectly specified. They should be OR-ed together using '|'.");
      put(6, "The type of this field is not defined.");

      put(7, "An internal error has occured.");
      // toUpperCase turns "ovm" into "OVM" for this message.
      put(8, "Unable to identify the current project as an "
          + prefix.toUpperCase() + " project.");

      put(9, "The selected class has no fields or events.");

      // Key 11 names the fallback macro with a backtick, such as `ovm_field_object, while key 10
      // gives the same text with no fallback.
      put(11,
          "Could not determine a registration macro for this field." + " `" + fieldObject
              + " will be used.");
      put(10,
          "Could not determine a registration macro for this field.");
    }
  };

  // flags and formats
  public final String allOnFlag = prefix.toUpperCase() + "_ALL_ON";
  /**
   * Flag names use the upper-cased prefix, so index 0 gives "OVM_DEFAULT", "OVM_NOCOPY" and so on.
   */
  public final String defaultFlag = prefix.toUpperCase() + "_DEFAULT";
  public final String noCopyFlag = prefix.toUpperCase() + "_NOCOPY";
  public final String noCompareFlag = prefix.toUpperCase() + "_NOCOMPARE";
  public final String noPrintFlag = prefix.toUpperCase() + "_NOPRINT";
  public final String noRecordFlag = prefix.toUpperCase() + "_NORECORD";
  public final String noDefPrintFlag = prefix.toUpperCase() + "_NODEFPRINT";
  public final String noPackFlag = prefix.toUpperCase() + "_NOPACK";
  public final String shallowFlag = prefix.toUpperCase() + "_SHALLOW";
  public final String referenceFlag = prefix.toUpperCase() + "_REFERENCE";
  public final String physicalFlag = prefix.toUpperCase() + "_PHYSICAL";
  public final String abstractFlag = prefix.toUpperCase() + "_ABSTRACT";
  public final String readonlyFlag = prefix.toUpperCase() + "_READONLY";

  /**
   * Entry i here matches flagDescriptions[i]. Both arrays hold 13 entries in the same order, so
   * reordering one means reordering the other.
   */
  public final String[] flagNames = { allOnFlag,
      defaultFlag,
      noCopyFlag,
      noCompareFlag,
      noPrintFlag,
      noRecordFlag,
      noDefPrintFlag,
      noPackFlag,
      shallowFlag,
      referenceFlag,
      physicalFlag,
      abstractFlag, readonlyFlag };

  private static final String allOnDescription = "Set all operations on (default).";
  private static final String defaultDescription = "Use the default flag settings.";
  private static final String noCopyDescription = "Do not copy this field.";
  private static final String noCompareDescription = "Do not compare this field.";
  private static final String noPrintDescription = "Do not print this field.";
  private static final String noRecordDescription = "Do not record this field.";
  private static final String noDefPrintDescription = "Do not print the field if it is the same as its default value.";
  private static final String noPackDescription = "Do not pack or unpack this field.";
  private static final String shallowDescription = "Objects are shallow copied using default SV copy.";
  private static final String referenceDescription = "Only object handles are copied.";
  private static final String physicalDescription = "Treat as a physical field. Use physical setting in policy class for this field.";
  private static final String abstractDescription = "Treat as an abstract field. Use the abstract setting in the policy class for this field.";
  private static final String readonlyDescription = "Do not allow setting of this field from the set_*_local methods.";

  /**
   * Static because the texts do not depend on prefix; parallel to flagNames.
   */
  public final static String[] flagDescriptions = { allOnDescription,
      defaultDescription,
      noCopyDescription,
      noCompareDescription,
      noPrintDescription,
      noRecordDescription,
      noDefPrintDescription,
      noPackDescription,
      shallowDescription,
      referenceDescription,
      physicalDescription,
      abstractDescription, readonlyDescription };

  /**
   * Most format names are private and can be reached only through formatNames; unsignedFormat is
   * also public.
   */
  private final String binFormat = prefix.toUpperCase() + "_BIN";
  private final String decFormat = prefix.toUpperCase() + "_DEC";
  public final String unsignedFormat = prefix.toUpperCase() + "_UNSIGNED";
  private final String octFormat = prefix.toUpperCase() + "_OCT";
  private final String hexFormat = prefix.toUpperCase() + "_HEX";
  private final String stringFormat = prefix.toUpperCase() + "_STRING";
  private final String timeFormat = prefix.toUpperCase() + "_TIME";

  /**
   * Seven radix names, parallel to formatDescriptions. defaultRadixIndex depends on this order, so
   * inserting an entry before hexFormat would shift it.
   */
  public final String[] formatNames = { binFormat,
      decFormat,
      unsignedFormat,
      octFormat,
      hexFormat,
      stringFormat,
      timeFormat };

  private final static String binDescription = "Print / record the field in binary (base-2).";
  private final static String decDescription = "Print / record the field in decimal (base-10).";
  private final static String unsignedDescription = "Print / record the field in unsigned decimal (base-10).";
  private final static String octDescription = "Print / record the field in octal (base-8).";
  private final static String hexDescription = "Print / record the field in hexidecimal (base-16).";
  private final static String stringDescription = "Print / record the field in string format.";
  private final static String timeDescription = "Print / record the field in time format.";
  /**
   * Index in formatNames of the radix given by default to bit, reg, logic and time fields: hex, the
   * default radix of the library printers.
   */
  public final int defaultRadixIndex = 4;

  /**
   * Same order and length as formatNames; index 4 pairs hexFormat with the base-16 text.
   */
  public final static String[] formatDescriptions = { binDescription,
      decDescription,
      unsignedDescription,
      octDescription,
      hexDescription,
      stringDescription,
      timeDescription };
}
