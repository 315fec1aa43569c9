/*
 * Keeps SystemVerilog macro names for the OVM and UVM libraries as string constants, each value
 * written with the leading backtick used when a macro is invoked, and gathers them into named
 * groups. There are no methods and no instance state: other code reads the static finals directly,
 * and the JVM builds them once when the class is initialised. The group arrays from
 * OVM_DO_MACRO_NAMES down to UVM_RECORD_MACRO_NAMES list the named constants, so a changed value
 * reaches every group that names it. UVM_ALL_MACRO_NAMES and OVM_ALL_MACRO_NAMES spell their
 * entries as literals and do not follow such a change. The two report groups are fixed-size lists,
 * and every other group is a plain array.
 */
package ro.evvono.vlogdt.linter.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Class containing constant data members representing macros. Macros are separeted in groups, OVM and UVM,
 * but also into groups with known functionality, like DO MACROS, SEQUENCE COMMANDS UTILS, DECLARATIONS UTILS,
 * FIELD MACROS and so on.
 */
public class XVMMacros {
    // ***********************************************************
    // VARIABLES
    // ***********************************************************

    // OVM MACROS
    public static final String OVM_DO = "`ovm_do";
    /**
     * Every do-family value starts with the text of OVM_DO, so `ovm_do_pri, `ovm_do_with and the
     * rest would all pass a startsWith("`ovm_do") test. Telling them apart needs equality on the
     * whole macro token. In the same way, OVM_DO_PRI is itself a prefix of OVM_DO_PRI_WITH.
     */
    public static final String OVM_DO_PRI = "`ovm_do_pri";
    /**
     * As a static final String set from a literal, this is a compile-time constant, and javac
     * copies its text into every class that uses it. After changing a value, recompile those
     * classes as well, or they keep the old text.
     */
    public static final String OVM_DO_WITH = "`ovm_do_with";
    /**
     * `ovm_do_with is not a prefix of this value, because the two share only `ovm_do_. A test for
     * `ovm_do_with does not catch the priority form, so code that treats every with variant alike
     * has to name each one.
     */
    public static final String OVM_DO_PRI_WITH = "`ovm_do_pri_with";
    /**
     * `ovm_create is a prefix of OVM_CREATE_ON's `ovm_create_on. Both sit in
     * OVM_CREATE_SEND_MACRO_NAMES, while the do_on names go into OVM_DO_MACRO_NAMES.
     */
    public static final String OVM_CREATE = "`ovm_create";
    /**
     * `ovm_send prefixes `ovm_send_pri but not `ovm_rand_send, which begins with `ovm_rand. A
     * substring search for send finds all six send values, but a prefix test for `ovm_send finds
     * only two.
     */
    public static final String OVM_SEND = "`ovm_send";
    public static final String OVM_SEND_PRI = "`ovm_send_pri";
    /**
     * The rand_send values follow the same pattern as do: `ovm_rand_send prefixes
     * `ovm_rand_send_pri, `ovm_rand_send_with and `ovm_rand_send_pri_with.
     */
    public static final String OVM_RAND_SEND = "`ovm_rand_send";
    public static final String OVM_RAND_SEND_PRI = "`ovm_rand_send_pri";
    public static final String OVM_RAND_SEND_WITH = "`ovm_rand_send_with";
    public static final String OVM_RAND_SEND_PRI_WITH = "`ovm_rand_send_pri_with";
    /**
     * Although it ends in _on, this value is grouped with create and send in
     * OVM_CREATE_SEND_MACRO_NAMES, not with the do_on names in OVM_DO_MACRO_NAMES.
     */
    public static final String OVM_CREATE_ON = "`ovm_create_on";
    /**
     * Each of the four do_on values starts with `ovm_do_on, and that text in turn starts with
     * OVM_DO. A lookup must therefore compare whole tokens to land on the right one of the eight
     * do names.
     */
    public static final String OVM_DO_ON = "`ovm_do_on";
    public static final String OVM_DO_ON_WITH = "`ovm_do_on_with";
    public static final String OVM_DO_ON_PRI = "`ovm_do_on_pri";
    public static final String OVM_DO_ON_PRI_WITH = "`ovm_do_on_pri_with";
    /**
     * The plain, _begin and _end forms are three separate strings. `ovm_sequence_utils prefixes
     * the other two, and all three are listed in OVM_UTILS_AND_FIELD_MACRO_NAMES.
     */
    public static final String OVM_SEQUENCE_UTILS = "`ovm_sequence_utils";
    public static final String OVM_SEQUENCE_UTILS_BEGIN = "`ovm_sequence_utils_begin";
    /**
     * This end name goes with OVM_SEQUENCE_UTILS_BEGIN. Sequences have no param form among these
     * constants, so the sequence set has three names where component, object and sequencer have
     * five.
     */
    public static final String OVM_SEQUENCE_UTILS_END = "`ovm_sequence_utils_end";
    /**
     * Components get plain, param, begin and param-begin names but only one end name,
     * OVM_COMPONENT_UTILS_END. No `ovm_component_param_utils_end constant is declared in this
     * class.
     */
    public static final String OVM_COMPONENT_UTILS = "`ovm_component_utils";
    /**
     * `ovm_component_param_utils is not prefixed by `ovm_component_utils, because _param sits
     * before _utils. It does prefix OVM_COMPONENT_PARAM_UTILS_BEGIN.
     */
    public static final String OVM_COMPONENT_PARAM_UTILS = "`ovm_component_param_utils";
    public static final String OVM_COMPONENT_UTILS_BEGIN = "`ovm_component_utils_begin";
    public static final String OVM_COMPONENT_PARAM_UTILS_BEGIN = "`ovm_component_param_utils_begin";
    public static final String OVM_COMPONENT_UTILS_END = "`ovm_component_utils_end";
    /**
     * Object names repeat the component layout: plain, param, begin and param-begin, with the
     * single end name OVM_OBJECT_UTILS_END.
     */
    public static final String OVM_OBJECT_UTILS = "`ovm_object_utils";
    public static final String OVM_OBJECT_PARAM_UTILS = "`ovm_object_param_utils";
    public static final String OVM_OBJECT_UTILS_BEGIN = "`ovm_object_utils_begin";
    public static final String OVM_OBJECT_PARAM_UTILS_BEGIN = "`ovm_object_param_utils_begin";
    public static final String OVM_OBJECT_UTILS_END = "`ovm_object_utils_end";
    /**
     * Sequencer names follow the same five-name layout. `ovm_sequence_utils is not a prefix of
     * `ovm_sequencer_utils, since the character after sequence differs (r against _), although
     * both start with `ovm_sequence.
     */
    public static final String OVM_SEQUENCER_UTILS = "`ovm_sequencer_utils";
    public static final String OVM_SEQUENCER_PARAM_UTILS = "`ovm_sequencer_param_utils";
    public static final String OVM_SEQUENCER_UTILS_BEGIN = "`ovm_sequencer_utils_begin";
    public static final String OVM_SEQUENCER_PARAM_UTILS_BEGIN = "`ovm_sequencer_param_utils_begin";
    public static final String OVM_SEQUENCER_UTILS_END = "`ovm_sequencer_utils_end";
    /**
     * `ovm_update_sequence_lib, the next value, is a prefix of this one. Of the groups built from
     * constants, only OVM_UPDATE_SEQUENCE_LIB_MACRO_NAMES holds these two, and they are not in
     * OVM_UTILS_AND_FIELD_MACRO_NAMES.
     */
    public static final String OVM_UPDATE_SEQUENCE_LIB_AND_ITEM = "`ovm_update_sequence_lib_and_item";
    public static final String OVM_UPDATE_SEQUENCE_LIB = "`ovm_update_sequence_lib";
    /**
     * Each field value from here to OVM_FIELD_AA_INT_ENUMKEY is listed both in
     * OVM_FIELD_MACRO_NAMES and in OVM_UTILS_AND_FIELD_MACRO_NAMES. Editing one of these values
     * changes both groups at once.
     */
    public static final String OVM_FIELD_INT = "`ovm_field_int";
    /**
     * Case matters here. OVM_ALL_MACRO_NAMES holds this lower-case text and an upper-case
     * `OVM_FIELD_ENUM as different entries, so a case-insensitive comparison would treat them as
     * one.
     */
    public static final String OVM_FIELD_ENUM = "`ovm_field_enum";
    public static final String OVM_FIELD_OBJECT = "`ovm_field_object";
    public static final String OVM_FIELD_STRING = "`ovm_field_string";
    public static final String OVM_FIELD_EVENT = "`ovm_field_event";
    public static final String OVM_FIELD_REAL = "`ovm_field_real";
    /**
     * The sarray and array families are distinct strings, and neither prefixes the other:
     * `ovm_field_sarray_int and `ovm_field_array_int diverge right after `ovm_field_.
     */
    public static final String OVM_FIELD_SARRAY_ENUM = "`ovm_field_sarray_enum";
    public static final String OVM_FIELD_SARRAY_INT = "`ovm_field_sarray_int";
    public static final String OVM_FIELD_SARRAY_OBJECT = "`ovm_field_sarray_object";
    public static final String OVM_FIELD_SARRAY_STRING = "`ovm_field_sarray_string";
    /**
     * The array family uses the same four element suffixes as sarray and queue: _enum, _int,
     * _object and _string. Event and real appear only in the single-value form, as OVM_FIELD_EVENT
     * and OVM_FIELD_REAL.
     */
    public static final String OVM_FIELD_ARRAY_ENUM = "`ovm_field_array_enum";
    public static final String OVM_FIELD_ARRAY_INT = "`ovm_field_array_int";
    public static final String OVM_FIELD_ARRAY_OBJECT = "`ovm_field_array_object";
    public static final String OVM_FIELD_ARRAY_STRING = "`ovm_field_array_string";
    public static final String OVM_FIELD_QUEUE_ENUM = "`ovm_field_queue_enum";
    public static final String OVM_FIELD_QUEUE_INT = "`ovm_field_queue_int";
    public static final String OVM_FIELD_QUEUE_OBJECT = "`ovm_field_queue_object";
    public static final String OVM_FIELD_QUEUE_STRING = "`ovm_field_queue_string";
    /**
     * Twelve of the sixteen aa values start with `ovm_field_aa_int. Only AA_OBJECT_STRING,
     * AA_STRING_STRING, AA_STRING_INT and AA_OBJECT_INT begin otherwise.
     */
    public static final String OVM_FIELD_AA_INT_STRING = "`ovm_field_aa_int_string";
    public static final String OVM_FIELD_AA_OBJECT_STRING = "`ovm_field_aa_object_string";
    public static final String OVM_FIELD_AA_STRING_STRING = "`ovm_field_aa_string_string";
    /**
     * Worked prefix case: `ovm_field_aa_int_int is the start of four values, because integer
     * begins with int. The four are itself, `ovm_field_aa_int_int_unsigned,
     * `ovm_field_aa_int_integer and `ovm_field_aa_int_integer_unsigned. Only exact comparison
     * separates them.
     */
    public static final String OVM_FIELD_AA_INT_INT = "`ovm_field_aa_int_int";
    public static final String OVM_FIELD_AA_INT_INTEGER = "`ovm_field_aa_int_integer";
    public static final String OVM_FIELD_AA_INT_INT_UNSIGNED = "`ovm_field_aa_int_int_unsigned";
    public static final String OVM_FIELD_AA_INT_INTEGER_UNSIGNED = "`ovm_field_aa_int_integer_unsigned";
    /**
     * Each _unsigned variant adds to the end of the signed name, so `ovm_field_aa_int_byte
     * prefixes `ovm_field_aa_int_byte_unsigned. The same holds for shortint, longint, int and
     * integer.
     */
    public static final String OVM_FIELD_AA_INT_BYTE = "`ovm_field_aa_int_byte";
    public static final String OVM_FIELD_AA_INT_BYTE_UNSIGNED = "`ovm_field_aa_int_byte_unsigned";
    public static final String OVM_FIELD_AA_INT_SHORTINT = "`ovm_field_aa_int_shortint";
    public static final String OVM_FIELD_AA_INT_SHORTINT_UNSIGNED = "`ovm_field_aa_int_shortint_unsigned";
    public static final String OVM_FIELD_AA_INT_LONGINT = "`ovm_field_aa_int_longint";
    public static final String OVM_FIELD_AA_INT_LONGINT_UNSIGNED = "`ovm_field_aa_int_longint_unsigned";
    /**
     * `ovm_field_aa_string_int and `ovm_field_aa_string_string share the start
     * `ovm_field_aa_string_, but neither is a prefix of the other.
     */
    public static final String OVM_FIELD_AA_STRING_INT = "`ovm_field_aa_string_int";
    public static final String OVM_FIELD_AA_OBJECT_INT = "`ovm_field_aa_object_int";
    /**
     * enumkey is written as one word, unlike the underscore-separated parts of the other aa
     * values, so a split on underscores yields enumkey as a single piece.
     */
    public static final String OVM_FIELD_AA_INT_ENUMKEY = "`ovm_field_aa_int_enumkey";
    /**
     * Grouped in OVM_UTILS_AND_FIELD_MACRO_NAMES beside the utils and field names, but in no
     * field-only or do group.
     */
    public static final String OVM_DECLARE_P_SEQUENCER = "`ovm_declare_p_sequencer";
    /**
     * The four OVM report values make up OVM_REPORT_MACRO_NAMES, a List rather than an array, so
     * callers can test membership with contains. No OVM _context report constants are declared,
     * unlike the UVM report set.
     */
    public static final String OVM_INFO = "`ovm_info";
    public static final String OVM_WARNING = "`ovm_warning";
    public static final String OVM_ERROR = "`ovm_error";
    public static final String OVM_FATAL = "`ovm_fatal";
    /**
     * The value is upper case and orders its words as FIELD_ARRAY_INT_PACK, while the constant is
     * named PACK_FIELD_ARRAY_INT. Anything matching source text sees the value, so comparisons
     * must use it exactly as written. The same pattern holds for the five pack constants that
     * follow.
     */
    public static final String OVM_PACK_FIELD_ARRAY_INT = "`OVM_FIELD_ARRAY_INT_PACK";
    public static final String OVM_PACK_FIELD_ARRAY_OBJ = "`OVM_FIELD_ARRAY_OBJ_PACK";
    public static final String OVM_PACK_FIELD_ARRAY_STR = "`OVM_FIELD_ARRAY_STR_PACK";
    public static final String OVM_PACK_FIELD_QUEUE_INT = "`OVM_FIELD_QUEUE_INT_PACK";
    public static final String OVM_PACK_FIELD_QUEUE_OBJ = "`OVM_FIELD_QUEUE_OBJ_PACK";
    public static final String OVM_PACK_FIELD_QUEUE_STR = "`OVM_FIELD_QUEUE_STR_PACK";
    /**
     * Only enum forms of OVM unpack are declared, so OVM_UNPACK_MACRO_NAMES has two entries
     * against twelve in the UVM unpack group.
     */
    public static final String OVM_UNPACK_ARRAY_ENUM = "`ovm_unpack_array_enum";
    public static final String OVM_UNPACK_QUEUE_ENUM = "`ovm_unpack_queue_enum";
    /**
     * None of the eight OVM record values is a prefix of another. For example, `ovm_record_object
     * does not start `ovm_record_any_object, because any_ comes between record_ and object.
     */
    public static final String OVM_RECORD_ANY_OBJECT = "`ovm_record_any_object";
    public static final String OVM_RECORD_ARRAY_INT = "`ovm_record_array_int";
    public static final String OVM_RECORD_ARRAY_OBJECT = "`ovm_record_array_object";
    public static final String OVM_RECORD_ARRAY_STRING = "`ovm_record_array_string";
    /**
     * `ovm_record_int is not a prefix of `ovm_record_array_int, because the word array sits
     * between record and int.
     */
    public static final String OVM_RECORD_INT = "`ovm_record_int";
    public static final String OVM_RECORD_OBJECT = "`ovm_record_object";
    public static final String OVM_RECORD_QDA_ENUM = "`ovm_record_qda_enum";
    public static final String OVM_RECORD_STRING = "`ovm_record_string";

    // UVM MACROS
    public static final String UVM_DO = "`uvm_do";
    /**
     * Each UVM do-family value is the matching OVM value with ovm replaced by uvm, as with
     * `ovm_do_pri and `uvm_do_pri. The prefix caution for OVM_DO applies here too: `uvm_do starts
     * every entry of UVM_DO_MACRO_NAMES.
     */
    public static final String UVM_DO_PRI = "`uvm_do_pri";
    public static final String UVM_DO_WITH = "`uvm_do_with";
    public static final String UVM_DO_PRI_WITH = "`uvm_do_pri_with";
    /**
     * `uvm_create prefixes `uvm_create_on. UVM_ALL_MACRO_NAMES also lists `uvm_create_seq, which
     * no named constant holds and which also starts with `uvm_create.
     */
    public static final String UVM_CREATE = "`uvm_create";
    /**
     * As in OVM, among the named values `uvm_send starts only `uvm_send_pri. The four rand_send
     * values begin with `uvm_rand_send instead.
     */
    public static final String UVM_SEND = "`uvm_send";
    public static final String UVM_SEND_PRI = "`uvm_send_pri";
    public static final String UVM_RAND_SEND = "`uvm_rand_send";
    public static final String UVM_RAND_SEND_PRI = "`uvm_rand_send_pri";
    public static final String UVM_RAND_SEND_WITH = "`uvm_rand_send_with";
    public static final String UVM_RAND_SEND_PRI_WITH = "`uvm_rand_send_pri_with";
    public static final String UVM_CREATE_ON = "`uvm_create_on";
    /**
     * UVM_ALL_MACRO_NAMES also lists `uvm_do_seq, `uvm_do_seq_with and `uvm_do_callbacks. These
     * share the `uvm_do start but belong to no group built from constants.
     */
    public static final String UVM_DO_ON = "`uvm_do_on";
    public static final String UVM_DO_ON_WITH = "`uvm_do_on_with";
    public static final String UVM_DO_ON_PRI = "`uvm_do_on_pri";
    public static final String UVM_DO_ON_PRI_WITH = "`uvm_do_on_pri_with";
    /**
     * This text appears as a named constant, in UVM_UTILS_AND_FIELD_MACRO_NAMES, and again as a
     * separate literal in UVM_ALL_MACRO_NAMES. Renaming the value here leaves that list unchanged.
     */
    public static final String UVM_SEQUENCE_UTILS = "`uvm_sequence_utils";
    public static final String UVM_SEQUENCE_UTILS_BEGIN = "`uvm_sequence_utils_begin";
    public static final String UVM_SEQUENCE_UTILS_END = "`uvm_sequence_utils_end";
    /**
     * As for OVM, the plain, param, begin and param-begin component names share the single end
     * name UVM_COMPONENT_UTILS_END.
     */
    public static final String UVM_COMPONENT_UTILS = "`uvm_component_utils";
    public static final String UVM_COMPONENT_PARAM_UTILS = "`uvm_component_param_utils";
    public static final String UVM_COMPONENT_UTILS_BEGIN = "`uvm_component_utils_begin";
    public static final String UVM_COMPONENT_PARAM_UTILS_BEGIN = "`uvm_component_param_utils_begin";
    public static final String UVM_COMPONENT_UTILS_END = "`uvm_component_utils_end";
    public static final String UVM_OBJECT_UTILS = "`uvm_object_utils";
    public static final String UVM_OBJECT_PARAM_UTILS = "`uvm_object_param_utils";
    public static final String UVM_OBJECT_UTILS_BEGIN = "`uvm_object_utils_begin";
    public static final String UVM_OBJECT_PARAM_UTILS_BEGIN = "`uvm_object_param_utils_begin";
    public static final String UVM_OBJECT_UTILS_END = "`uvm_object_utils_end";
    public static final String UVM_SEQUENCER_UTILS = "`uvm_sequencer_utils";
    public static final String UVM_SEQUENCER_PARAM_UTILS = "`uvm_sequencer_param_utils";
    public static final String UVM_SEQUENCER_UTILS_BEGIN = "`uvm_sequencer_utils_begin";
    public static final String UVM_SEQUENCER_PARAM_UTILS_BEGIN = "`uvm_sequencer_param_utils_begin";
    public static final String UVM_SEQUENCER_UTILS_END = "`uvm_sequencer_utils_end";
    /**
     * Among the groups built from constants, only UVM_UPDATE_SEQUENCE_LIB_MACRO_NAMES lists these
     * two. The shorter `uvm_update_sequence_lib is a prefix of this value.
     */
    public static final String UVM_UPDATE_SEQUENCE_LIB_AND_ITEM = "`uvm_update_sequence_lib_and_item";
    public static final String UVM_UPDATE_SEQUENCE_LIB = "`uvm_update_sequence_lib";
    /**
     * The abstract utils names have no OVM counterpart in this class. They go into
     * UVM_ABSTRACT_UTILS_MACRO_NAMES, not UVM_UTILS_AND_FIELD_MACRO_NAMES, and no abstract _end
     * constant is declared.
     */
    public static final String UVM_COMPONENT_ABSTRACT_UTILS = "`uvm_component_abstract_utils";
    /**
     * `uvm_component_abstract_utils does not prefix `uvm_component_abstract_param_utils, because
     * _param is inserted before _utils, as in the non-abstract forms.
     */
    public static final String UVM_COMPONENT_ABSTRACT_PARAM_UTILS = "`uvm_component_abstract_param_utils";
    public static final String UVM_COMPONENT_ABSTRACT_UTILS_BEGIN = "`uvm_component_abstract_utils_begin";
    public static final String UVM_COMPONENT_ABSTRACT_PARAM_UTILS_BEGIN = "`uvm_component_abstract_param_utils_begin";
    /**
     * `uvm_object_abstract_utils shares the start `uvm_object_ with UVM_OBJECT_UTILS, but neither
     * value prefixes the other: they diverge at abstract against utils.
     */
    public static final String UVM_OBJECT_ABSTRACT_UTILS = "`uvm_object_abstract_utils";
    public static final String UVM_OBJECT_ABSTRACT_PARAM_UTILS = "`uvm_object_abstract_param_utils";
    public static final String UVM_OBJECT_ABSTRACT_UTILS_BEGIN = "`uvm_object_abstract_utils_begin";
    public static final String UVM_OBJECT_ABSTRACT_PARAM_UTILS_BEGIN = "`uvm_object_abstract_param_utils_begin";
    /**
     * These three names start with UVM_FIELD_ but are grouped with the abstract utils names in
     * UVM_ABSTRACT_UTILS_MACRO_NAMES. They are absent from UVM_FIELD_MACRO_NAMES and
     * UVM_UTILS_AND_FIELD_MACRO_NAMES. `uvm_field_utils also prefixes its _begin and _end forms.
     */
    public static final String UVM_FIELD_UTILS = "`uvm_field_utils";
    public static final String UVM_FIELD_UTILS_BEGIN = "`uvm_field_utils_begin";
    public static final String UVM_FIELD_UTILS_END = "`uvm_field_utils_end";
    /**
     * From here to UVM_FIELD_AA_INT_ENUMKEY, each value appears once in UVM_FIELD_MACRO_NAMES and
     * once in UVM_UTILS_AND_FIELD_MACRO_NAMES. The two arrays order the queue names differently,
     * which matters only to code that relies on position.
     */
    public static final String UVM_FIELD_INT = "`uvm_field_int";
    public static final String UVM_FIELD_ENUM = "`uvm_field_enum";
    public static final String UVM_FIELD_OBJECT = "`uvm_field_object";
    public static final String UVM_FIELD_STRING = "`uvm_field_string";
    public static final String UVM_FIELD_EVENT = "`uvm_field_event";
    public static final String UVM_FIELD_REAL = "`uvm_field_real";
    public static final String UVM_FIELD_SARRAY_ENUM = "`uvm_field_sarray_enum";
    public static final String UVM_FIELD_SARRAY_INT = "`uvm_field_sarray_int";
    public static final String UVM_FIELD_SARRAY_OBJECT = "`uvm_field_sarray_object";
    public static final String UVM_FIELD_SARRAY_STRING = "`uvm_field_sarray_string";
    public static final String UVM_FIELD_ARRAY_ENUM = "`uvm_field_array_enum";
    public static final String UVM_FIELD_ARRAY_INT = "`uvm_field_array_int";
    public static final String UVM_FIELD_ARRAY_OBJECT = "`uvm_field_array_object";
    public static final String UVM_FIELD_ARRAY_STRING = "`uvm_field_array_string";
    public static final String UVM_FIELD_QUEUE_ENUM = "`uvm_field_queue_enum";
    public static final String UVM_FIELD_QUEUE_INT = "`uvm_field_queue_int";
    public static final String UVM_FIELD_QUEUE_OBJECT = "`uvm_field_queue_object";
    public static final String UVM_FIELD_QUEUE_STRING = "`uvm_field_queue_string";
    /**
     * As in the OVM set, twelve of the sixteen UVM aa values start with `uvm_field_aa_int. The
     * string-keyed and object-keyed names, four in all, begin otherwise.
     */
    public static final String UVM_FIELD_AA_INT_STRING = "`uvm_field_aa_int_string";
    public static final String UVM_FIELD_AA_OBJECT_STRING = "`uvm_field_aa_object_string";
    public static final String UVM_FIELD_AA_STRING_STRING = "`uvm_field_aa_string_string";
    /**
     * This is the same prefix chain as the OVM form: `uvm_field_aa_int_int begins
     * `uvm_field_aa_int_integer and both unsigned variants, four values in all.
     */
    public static final String UVM_FIELD_AA_INT_INT = "`uvm_field_aa_int_int";
    public static final String UVM_FIELD_AA_INT_INTEGER = "`uvm_field_aa_int_integer";
    public static final String UVM_FIELD_AA_INT_INT_UNSIGNED = "`uvm_field_aa_int_int_unsigned";
    public static final String UVM_FIELD_AA_INT_INTEGER_UNSIGNED = "`uvm_field_aa_int_integer_unsigned";
    public static final String UVM_FIELD_AA_INT_BYTE = "`uvm_field_aa_int_byte";
    public static final String UVM_FIELD_AA_INT_BYTE_UNSIGNED = "`uvm_field_aa_int_byte_unsigned";
    public static final String UVM_FIELD_AA_INT_SHORTINT = "`uvm_field_aa_int_shortint";
    public static final String UVM_FIELD_AA_INT_SHORTINT_UNSIGNED = "`uvm_field_aa_int_shortint_unsigned";
    public static final String UVM_FIELD_AA_INT_LONGINT = "`uvm_field_aa_int_longint";
    public static final String UVM_FIELD_AA_INT_LONGINT_UNSIGNED = "`uvm_field_aa_int_longint_unsigned";
    public static final String UVM_FIELD_AA_STRING_INT = "`uvm_field_aa_string_int";
    public static final String UVM_FIELD_AA_OBJECT_INT = "`uvm_field_aa_object_int";
    public static final String UVM_FIELD_AA_INT_ENUMKEY = "`uvm_field_aa_int_enumkey";
    public static final String UVM_DECLARE_P_SEQUENCER = "`uvm_declare_p_sequencer";
    /**
     * `uvm_info prefixes `uvm_info_context. UVM_ALL_MACRO_NAMES adds `uvm_info_begin,
     * `uvm_info_end and context begin and end forms that share that start, so only exact matching
     * separates a plain report macro from its variants.
     */
    public static final String UVM_INFO = "`uvm_info";
    /**
     * Each report severity has a _context form. All eight values make up UVM_REPORT_MACRO_NAMES, a
     * List, so callers can use contains.
     */
    public static final String UVM_INFO_CONTEXT = "`uvm_info_context";
    public static final String UVM_WARNING = "`uvm_warning";
    public static final String UVM_WARNING_CONTEXT = "`uvm_warning_context";
    /**
     * UVM_ALL_MACRO_NAMES adds begin and end forms such as `uvm_error_begin and
     * `uvm_error_context_end that none of the report constants covers.
     */
    public static final String UVM_ERROR = "`uvm_error";
    public static final String UVM_ERROR_CONTEXT = "`uvm_error_context";
    public static final String UVM_FATAL = "`uvm_fatal";
    public static final String UVM_FATAL_CONTEXT = "`uvm_fatal_context";
    /**
     * The N variants end in a capital N with no underscore, so `uvm_pack_array is a prefix of
     * `uvm_pack_arrayN. Exact comparison is needed to tell them apart.
     */
    public static final String UVM_PACK_ARRAY = "`uvm_pack_array";
    public static final String UVM_PACK_ARRAY_N = "`uvm_pack_arrayN";
    public static final String UVM_PACK_ENUM = "`uvm_pack_enum";
    public static final String UVM_PACK_ENUM_N = "`uvm_pack_enumN";
    public static final String UVM_PACK_INT = "`uvm_pack_int";
    public static final String UVM_PACK_INT_N = "`uvm_pack_intN";
    public static final String UVM_PACK_QUEUE = "`uvm_pack_queue";
    public static final String UVM_PACK_QUEUE_N = "`uvm_pack_queueN";
    /**
     * real and string have no N variant here. Seven kinds times two forms would give 14, so
     * dropping those two is why each pack group holds 12 values.
     */
    public static final String UVM_PACK_REAL = "`uvm_pack_real";
    public static final String UVM_PACK_SARRAY = "`uvm_pack_sarray";
    public static final String UVM_PACK_SARRAY_N = "`uvm_pack_sarrayN";
    public static final String UVM_PACK_STRING = "`uvm_pack_string";
    /**
     * Unpack values mirror the pack set name for name, with unpack in place of pack.
     * `uvm_pack_array is not a prefix of `uvm_unpack_array, since they diverge right after `uvm_.
     */
    public static final String UVM_UNPACK_ARRAY = "`uvm_unpack_array";
    public static final String UVM_UNPACK_ARRAY_N = "`uvm_unpack_arrayN";
    public static final String UVM_UNPACK_ENUM = "`uvm_unpack_enum";
    public static final String UVM_UNPACK_ENUM_N = "`uvm_unpack_enumN";
    public static final String UVM_UNPACK_INT = "`uvm_unpack_int";
    public static final String UVM_UNPACK_INT_N = "`uvm_unpack_intN";
    public static final String UVM_UNPACK_QUEUE = "`uvm_unpack_queue";
    public static final String UVM_UNPACK_QUEUE_N = "`uvm_unpack_queueN";
    public static final String UVM_UNPACK_REAL = "`uvm_unpack_real";
    public static final String UVM_UNPACK_SARRAY = "`uvm_unpack_sarray";
    public static final String UVM_UNPACK_SARRAY_N = "`uvm_unpack_sarrayN";
    public static final String UVM_UNPACK_STRING = "`uvm_unpack_string";
    /**
     * The UVM record names differ from the OVM set. Attribute, field, real and time have no OVM
     * record constant, and the OVM object, array and qda forms have no UVM one.
     */
    public static final String UVM_RECORD_ATTRIBUTE = "`uvm_record_attribute";
    public static final String UVM_RECORD_FIELD = "`uvm_record_field";
    /**
     * This value follows the text pattern of OVM_RECORD_INT, with uvm for ovm. int and string are
     * the only record kinds the two sets share.
     */
    public static final String UVM_RECORD_INT = "`uvm_record_int";
    public static final String UVM_RECORD_REAL = "`uvm_record_real";
    public static final String UVM_RECORD_STRING = "`uvm_record_string";
    /**
     * The group arrays below refer to these constants by simple name. Java rejects such a
     * reference placed before the declaration, so a new constant must be declared above any group
     * that lists it.
     */
    public static final String UVM_RECORD_TIME = "`uvm_record_time";

    //MACROS GROUPS

    public static final String[] OVM_DO_MACRO_NAMES =
            { OVM_DO, OVM_DO_PRI, OVM_DO_WITH, OVM_DO_PRI_WITH, OVM_DO_ON, OVM_DO_ON_WITH, OVM_DO_ON_PRI, OVM_DO_ON_PRI_WITH };

    /**
     * These are eight create and send names, with OVM_CREATE_ON here rather than among the do_on
     * names. Callers share this one array instance, and final fixes only the reference, so a write
     * to an element would change the group for every reader.
     */
    public static final String[] OVM_CREATE_SEND_MACRO_NAMES =
            { OVM_CREATE, OVM_SEND, OVM_SEND_PRI, OVM_RAND_SEND, OVM_RAND_SEND_PRI, OVM_RAND_SEND_WITH,
                    OVM_RAND_SEND_PRI_WITH, OVM_CREATE_ON };

    /**
     * Field macros only, without the utils, begin and end names. Each distinct value here also
     * sits in OVM_UTILS_AND_FIELD_MACRO_NAMES, so a name found here is found there as well.
     */
    public static final String[] OVM_FIELD_MACRO_NAMES =
            { OVM_FIELD_INT, OVM_FIELD_ENUM, OVM_FIELD_OBJECT, OVM_FIELD_STRING, OVM_FIELD_EVENT, OVM_FIELD_REAL,
                    OVM_FIELD_SARRAY_ENUM, OVM_FIELD_SARRAY_INT, OVM_FIELD_SARRAY_OBJECT, OVM_FIELD_SARRAY_STRING,
                    OVM_FIELD_ARRAY_ENUM, OVM_FIELD_ARRAY_INT, OVM_FIELD_ARRAY_OBJECT, OVM_FIELD_ARRAY_STRING,
                    OVM_FIELD_QUEUE_ENUM, OVM_FIELD_QUEUE_INT, OVM_FIELD_QUEUE_OBJECT, OVM_FIELD_QUEUE_STRING,
                    OVM_FIELD_AA_INT_STRING, OVM_FIELD_AA_OBJECT_STRING, OVM_FIELD_AA_OBJECT_INT,
                    OVM_FIELD_AA_STRING_STRING, OVM_FIELD_AA_INT_INT, OVM_FIELD_AA_INT_INTEGER, OVM_FIELD_AA_INT_INT_UNSIGNED,
                    OVM_FIELD_AA_INT_INTEGER_UNSIGNED, OVM_FIELD_AA_INT_BYTE, OVM_FIELD_AA_INT_BYTE_UNSIGNED, OVM_FIELD_AA_INT_SHORTINT,
                    OVM_FIELD_AA_INT_SHORTINT_UNSIGNED, OVM_FIELD_AA_INT_LONGINT, OVM_FIELD_AA_INT_LONGINT_UNSIGNED, OVM_FIELD_AA_STRING_INT,
                    OVM_FIELD_AA_OBJECT_INT, OVM_FIELD_AA_INT_ENUMKEY };

    /**
     * This group holds 53 entries with no repeats. It has the sequence plain, begin and end names
     * and five utils forms each for component, object and sequencer, giving 18. It adds
     * OVM_DECLARE_P_SEQUENCER and all 34 OVM field values. The update-sequence-library names are
     * kept out.
     */
    public static final String[] OVM_UTILS_AND_FIELD_MACRO_NAMES =
            { OVM_SEQUENCE_UTILS, OVM_SEQUENCE_UTILS_BEGIN, OVM_SEQUENCE_UTILS_END, OVM_COMPONENT_UTILS,
                    OVM_COMPONENT_PARAM_UTILS, OVM_COMPONENT_UTILS_BEGIN, OVM_COMPONENT_PARAM_UTILS_BEGIN,
                    OVM_COMPONENT_UTILS_END, OVM_OBJECT_UTILS, OVM_OBJECT_PARAM_UTILS, OVM_OBJECT_UTILS_BEGIN,
                    OVM_OBJECT_PARAM_UTILS_BEGIN, OVM_OBJECT_UTILS_END, OVM_SEQUENCER_UTILS, OVM_SEQUENCER_PARAM_UTILS,
                    OVM_SEQUENCER_UTILS_BEGIN, OVM_SEQUENCER_PARAM_UTILS_BEGIN, OVM_SEQUENCER_UTILS_END,
                    OVM_DECLARE_P_SEQUENCER, OVM_FIELD_INT, OVM_FIELD_ENUM, OVM_FIELD_OBJECT, OVM_FIELD_STRING,
                    OVM_FIELD_EVENT, OVM_FIELD_REAL, OVM_FIELD_SARRAY_ENUM, OVM_FIELD_SARRAY_INT, OVM_FIELD_SARRAY_OBJECT,
                    OVM_FIELD_SARRAY_STRING, OVM_FIELD_ARRAY_ENUM, OVM_FIELD_ARRAY_INT, OVM_FIELD_ARRAY_OBJECT,
                    OVM_FIELD_ARRAY_STRING, OVM_FIELD_QUEUE_ENUM, OVM_FIELD_QUEUE_INT, OVM_FIELD_QUEUE_OBJECT,
                    OVM_FIELD_QUEUE_STRING, OVM_FIELD_AA_INT_STRING, OVM_FIELD_AA_OBJECT_STRING, OVM_FIELD_AA_STRING_STRING,
                    OVM_FIELD_AA_INT_INT, OVM_FIELD_AA_INT_INTEGER, OVM_FIELD_AA_INT_INT_UNSIGNED,
                    OVM_FIELD_AA_INT_INTEGER_UNSIGNED, OVM_FIELD_AA_INT_BYTE, OVM_FIELD_AA_INT_BYTE_UNSIGNED,
                    OVM_FIELD_AA_INT_SHORTINT, OVM_FIELD_AA_INT_SHORTINT_UNSIGNED, OVM_FIELD_AA_INT_LONGINT,
                    OVM_FIELD_AA_INT_LONGINT_UNSIGNED, OVM_FIELD_AA_STRING_INT, OVM_FIELD_AA_OBJECT_INT,
                    OVM_FIELD_AA_INT_ENUMKEY };

    /**
     * Two entries, where the second value is a prefix of the first. Because the longer name comes
     * first, a scan that returns the first entry the text starts with picks _and_item before the
     * shorter form.
     */
    public static final String[] OVM_UPDATE_SEQUENCE_LIB_MACRO_NAMES =
            { OVM_UPDATE_SEQUENCE_LIB_AND_ITEM, OVM_UPDATE_SEQUENCE_LIB };

    /**
     * Arrays.asList wraps the given array in a fixed-size List. contains and get work, and set
     * writes through to the backing array. add and remove throw UnsupportedOperationException.
     */
    public static final List<String> OVM_REPORT_MACRO_NAMES =
            Arrays.asList(new String[] { OVM_INFO, OVM_WARNING, OVM_ERROR, OVM_FATAL });

    /**
     * Six upper-case pack values, in the same order as their constants are declared. Each follows
     * the FIELD_..._PACK word order of the values, not the PACK_FIELD_... order of the constant
     * names.
     */
    public static final String[] OVM_PACK_MACRO_NAMES =
            { OVM_PACK_FIELD_ARRAY_INT, OVM_PACK_FIELD_ARRAY_OBJ, OVM_PACK_FIELD_ARRAY_STR, OVM_PACK_FIELD_QUEUE_INT,
                    OVM_PACK_FIELD_QUEUE_OBJ, OVM_PACK_FIELD_QUEUE_STR };

    /**
     * Only the two enum unpack values, so a length of 2 here against 12 in UVM_UNPACK_MACRO_NAMES.
     */
    public static final String[] OVM_UNPACK_MACRO_NAMES = { OVM_UNPACK_ARRAY_ENUM, OVM_UNPACK_QUEUE_ENUM };

    /**
     * All eight OVM record values. Since none is a prefix of another, at most one entry can be a
     * prefix of a given string: if two were, the shorter would be a prefix of the longer.
     */
    public static final String[] OVM_RECORD_MACRO_NAMES =
            { OVM_RECORD_ANY_OBJECT, OVM_RECORD_ARRAY_INT, OVM_RECORD_ARRAY_OBJECT, OVM_RECORD_ARRAY_STRING,
                    OVM_RECORD_INT, OVM_RECORD_OBJECT, OVM_RECORD_QDA_ENUM, OVM_RECORD_STRING };

    /**
     * The same eight do forms as the OVM group, in the same order, each with the uvm prefix in
     * place of ovm.
     */
    public static final String[] UVM_DO_MACRO_NAMES =
            { UVM_DO, UVM_DO_PRI, UVM_DO_WITH, UVM_DO_PRI_WITH, UVM_DO_ON, UVM_DO_ON_WITH, UVM_DO_ON_PRI,
                    UVM_DO_ON_PRI_WITH };

    /**
     * Eight entries matching OVM_CREATE_SEND_MACRO_NAMES position by position, uvm for ovm.
     */
    public static final String[] UVM_CREATE_SEND_MACRO_NAMES =
            { UVM_CREATE, UVM_SEND, UVM_SEND_PRI, UVM_RAND_SEND, UVM_RAND_SEND_PRI, UVM_RAND_SEND_WITH,
                    UVM_RAND_SEND_PRI_WITH, UVM_CREATE_ON };

    /**
     * Every field value from UVM_FIELD_INT through UVM_FIELD_AA_INT_ENUMKEY appears once, 34
     * entries in all. The three UVM_FIELD_UTILS names are not here.
     */
    public static final String[] UVM_FIELD_MACRO_NAMES =
            { UVM_FIELD_INT, UVM_FIELD_ENUM, UVM_FIELD_OBJECT, UVM_FIELD_STRING, UVM_FIELD_EVENT, UVM_FIELD_REAL,
                    UVM_FIELD_SARRAY_ENUM, UVM_FIELD_SARRAY_INT, UVM_FIELD_SARRAY_OBJECT, UVM_FIELD_SARRAY_STRING,
                    UVM_FIELD_ARRAY_ENUM, UVM_FIELD_ARRAY_INT, UVM_FIELD_ARRAY_OBJECT, UVM_FIELD_ARRAY_STRING,
                    UVM_FIELD_QUEUE_ENUM, UVM_FIELD_QUEUE_INT, UVM_FIELD_QUEUE_OBJECT, UVM_FIELD_QUEUE_STRING,
                    UVM_FIELD_AA_INT_STRING, UVM_FIELD_AA_OBJECT_STRING, UVM_FIELD_AA_STRING_STRING, UVM_FIELD_AA_INT_INT,
                    UVM_FIELD_AA_INT_INTEGER, UVM_FIELD_AA_INT_INT_UNSIGNED, UVM_FIELD_AA_INT_INTEGER_UNSIGNED,
                    UVM_FIELD_AA_INT_BYTE, UVM_FIELD_AA_INT_BYTE_UNSIGNED, UVM_FIELD_AA_INT_SHORTINT,
                    UVM_FIELD_AA_INT_SHORTINT_UNSIGNED, UVM_FIELD_AA_INT_LONGINT, UVM_FIELD_AA_INT_LONGINT_UNSIGNED,
                    UVM_FIELD_AA_STRING_INT, UVM_FIELD_AA_OBJECT_INT, UVM_FIELD_AA_INT_ENUMKEY };

    /**
     * Eleven entries: the eight component and object abstract names, followed by the three
     * field_utils names. No OVM group corresponds to it.
     */
    public static final String[] UVM_ABSTRACT_UTILS_MACRO_NAMES =
            { UVM_COMPONENT_ABSTRACT_UTILS, UVM_COMPONENT_ABSTRACT_PARAM_UTILS, UVM_COMPONENT_ABSTRACT_UTILS_BEGIN,
                    UVM_COMPONENT_ABSTRACT_PARAM_UTILS_BEGIN, UVM_OBJECT_ABSTRACT_UTILS, UVM_OBJECT_ABSTRACT_PARAM_UTILS,
                    UVM_OBJECT_ABSTRACT_UTILS_BEGIN, UVM_OBJECT_ABSTRACT_PARAM_UTILS_BEGIN, UVM_FIELD_UTILS,
                    UVM_FIELD_UTILS_BEGIN, UVM_FIELD_UTILS_END };

    /**
     * This group holds the 18 utils names, UVM_DECLARE_P_SEQUENCER and the 34 field values, 53 in
     * all. It is laid out like its OVM counterpart, except that the queue enum name comes after
     * the other queue names. Abstract and field_utils names are not included.
     */
    public static final String[] UVM_UTILS_AND_FIELD_MACRO_NAMES =
            { UVM_SEQUENCE_UTILS, UVM_SEQUENCE_UTILS_BEGIN, UVM_SEQUENCE_UTILS_END, UVM_COMPONENT_UTILS,
                    UVM_COMPONENT_PARAM_UTILS, UVM_COMPONENT_UTILS_BEGIN, UVM_COMPONENT_PARAM_UTILS_BEGIN,
                    UVM_COMPONENT_UTILS_END, UVM_OBJECT_UTILS, UVM_OBJECT_PARAM_UTILS, UVM_OBJECT_UTILS_BEGIN,
                    UVM_OBJECT_PARAM_UTILS_BEGIN, UVM_OBJECT_UTILS_END, UVM_SEQUENCER_UTILS, UVM_SEQUENCER_PARAM_UTILS,
                    UVM_SEQUENCER_UTILS_BEGIN, UVM_SEQUENCER_PARAM_UTILS_BEGIN, UVM_SEQUENCER_UTILS_END,
                    UVM_DECLARE_P_SEQUENCER, UVM_FIELD_INT, UVM_FIELD_ENUM, UVM_FIELD_OBJECT, UVM_FIELD_STRING,
                    UVM_FIELD_EVENT, UVM_FIELD_REAL, UVM_FIELD_SARRAY_ENUM, UVM_FIELD_SARRAY_INT, UVM_FIELD_SARRAY_OBJECT,
                    UVM_FIELD_SARRAY_STRING, UVM_FIELD_ARRAY_ENUM, UVM_FIELD_ARRAY_INT, UVM_FIELD_ARRAY_OBJECT,
                    UVM_FIELD_ARRAY_STRING, UVM_FIELD_QUEUE_INT, UVM_FIELD_QUEUE_OBJECT, UVM_FIELD_QUEUE_STRING,
                    UVM_FIELD_QUEUE_ENUM, UVM_FIELD_AA_INT_STRING, UVM_FIELD_AA_OBJECT_STRING, UVM_FIELD_AA_STRING_STRING,
                    UVM_FIELD_AA_INT_INT, UVM_FIELD_AA_INT_INTEGER, UVM_FIELD_AA_INT_INT_UNSIGNED,
                    UVM_FIELD_AA_INT_INTEGER_UNSIGNED, UVM_FIELD_AA_INT_BYTE, UVM_FIELD_AA_INT_BYTE_UNSIGNED,
                    UVM_FIELD_AA_INT_SHORTINT, UVM_FIELD_AA_INT_SHORTINT_UNSIGNED, UVM_FIELD_AA_INT_LONGINT,
                    UVM_FIELD_AA_INT_LONGINT_UNSIGNED, UVM_FIELD_AA_STRING_INT, UVM_FIELD_AA_OBJECT_INT,
                    UVM_FIELD_AA_INT_ENUMKEY };

    /**
     * Two entries with the longer name first, as in the OVM update group.
     */
    public static final String[] UVM_UPDATE_SEQUENCE_LIB_MACRO_NAMES =
            { UVM_UPDATE_SEQUENCE_LIB_AND_ITEM, UVM_UPDATE_SEQUENCE_LIB };

    /**
     * Eight report names, each severity followed by its _context form. Like
     * OVM_REPORT_MACRO_NAMES, it is a fixed-size List, so add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> UVM_REPORT_MACRO_NAMES =
            Arrays.asList(new String[] { UVM_INFO, UVM_INFO_CONTEXT, UVM_WARNING, UVM_WARNING_CONTEXT, UVM_ERROR,
                    UVM_ERROR_CONTEXT, UVM_FATAL, UVM_FATAL_CONTEXT });

    /**
     * Seven kinds in alphabetical order, each followed by its N form where one exists. Seven kinds
     * plus five N forms gives the 12 entries.
     */
    public static final String[] UVM_PACK_MACRO_NAMES =
            { UVM_PACK_ARRAY, UVM_PACK_ARRAY_N, UVM_PACK_ENUM, UVM_PACK_ENUM_N, UVM_PACK_INT, UVM_PACK_INT_N,
                    UVM_PACK_QUEUE, UVM_PACK_QUEUE_N, UVM_PACK_REAL, UVM_PACK_SARRAY, UVM_PACK_SARRAY_N, UVM_PACK_STRING };

    /**
     * The same twelve shapes as the pack group, in the same order, with unpack in each value.
     */
    public static final String[] UVM_UNPACK_MACRO_NAMES =
            { UVM_UNPACK_ARRAY, UVM_UNPACK_ARRAY_N, UVM_UNPACK_ENUM, UVM_UNPACK_ENUM_N, UVM_UNPACK_INT, UVM_UNPACK_INT_N,
                    UVM_UNPACK_QUEUE, UVM_UNPACK_QUEUE_N, UVM_UNPACK_REAL, UVM_UNPACK_SARRAY, UVM_UNPACK_SARRAY_N,
                    UVM_UNPACK_STRING };

    /**
     * Six UVM record values in alphabetical order. None of them is a prefix of another entry in
     * this array.
     */
    public static final String[] UVM_RECORD_MACRO_NAMES =
            { UVM_RECORD_ATTRIBUTE, UVM_RECORD_FIELD, UVM_RECORD_INT, UVM_RECORD_REAL, UVM_RECORD_STRING,
                    UVM_RECORD_TIME };

    /**
     * A broad list written as literals, not built from the constants above, so editing a constant
     * leaves it unchanged and its membership need not match the groups: `uvm_field_utils is absent
     * while `uvm_field_utils_begin is present. Upper-case names come before lower-case ones,
     * roughly alphabetically but not strictly, since `uvm_analysis_imp_decl precedes
     * `uvm_analysis_imp_array_decl. Arrays.binarySearch needs sorted input, so sort a copy first.
     */
    public static final String[] UVM_ALL_MACRO_NAMES = { "`M_FIELD_QDA_ENUM", "`M_UVM_ARRAY_RESIZE",
            "`M_UVM_FIELD_DATA_AA_enum_key", "`M_UVM_FIELD_DATA_AA_generic", "`M_UVM_FIELD_DATA_AA_int_key",
            "`M_UVM_FIELD_DATA_AA_int_string", "`M_UVM_FIELD_DATA_AA_object_int", "`M_UVM_FIELD_DATA_AA_object_string",
            "`M_UVM_FIELD_DATA_AA_string_string", "`M_UVM_FIELD_QDA_INT", "`M_UVM_FIELD_QDA_OBJECT",
            "`M_UVM_FIELD_QDA_STRING", "`M_UVM_FIELD_SET_AA_INT_ENUMTYPE", "`M_UVM_FIELD_SET_AA_INT_TYPE",
            "`M_UVM_FIELD_SET_AA_OBJECT_TYPE", "`M_UVM_FIELD_SET_AA_TYPE", "`M_UVM_QUEUE_RESIZE", "`M_UVM_SARRAY_RESIZE",
            "`UVM_BLOCKING_GET_IMP", "`UVM_BLOCKING_GET_IMP_SFX", "`UVM_BLOCKING_GET_PEEK_IMP",
            "`UVM_BLOCKING_PEEK_IMP", "`UVM_BLOCKING_PEEK_IMP_SFX", "`UVM_BLOCKING_PUT_IMP",
            "`UVM_BLOCKING_PUT_IMP_SFX", "`UVM_BLOCKING_TRANSPORT_IMP", "`UVM_BLOCKING_TRANSPORT_IMP_SFX",
            "`UVM_DEFAULT_TIMEOUT", "`UVM_EXPORT_COMMON", "`UVM_FUNCTION_ERROR", "`UVM_GET_IMP", "`UVM_GET_PEEK_IMP",
            "`UVM_IMP_COMMON", "`UVM_MAJOR_REV", "`UVM_MAJOR_REV_1", "`UVM_MAJOR_VERSION_1_2", "`UVM_MINOR_REV",
            "`UVM_MINOR_REV_2", "`UVM_MS_IMP_COMMON", "`UVM_NAME", "`UVM_NONBLOCKING_GET_IMP",
            "`UVM_NONBLOCKING_GET_IMP_SFX", "`UVM_NONBLOCKING_GET_PEEK_IMP", "`UVM_NONBLOCKING_PEEK_IMP",
            "`UVM_NONBLOCKING_PEEK_IMP_SFX", "`UVM_NONBLOCKING_PUT_IMP", "`UVM_NONBLOCKING_PUT_IMP_SFX",
            "`UVM_NONBLOCKING_TRANSPORT_IMP", "`UVM_NONBLOCKING_TRANSPORT_IMP_SFX", "`UVM_PEEK_IMP", "`UVM_PH_TRACE",
            "`UVM_PORT_COMMON", "`UVM_POST_VERSION_1_1", "`UVM_PUT_IMP", "`UVM_RESOURCE_GET_FCNS",
            "`UVM_SEQ_ITEM_FUNCTION_ERROR", "`UVM_SEQ_ITEM_GET_MASK", "`UVM_SEQ_ITEM_GET_NEXT_ITEM_MASK",
            "`UVM_SEQ_ITEM_HAS_DO_AVAILABLE_MASK", "`UVM_SEQ_ITEM_ITEM_DONE_MASK", "`UVM_SEQ_ITEM_PEEK_MASK",
            "`UVM_SEQ_ITEM_PULL_IMP", "`UVM_SEQ_ITEM_PULL_MASK", "`UVM_SEQ_ITEM_PUSH_MASK", "`UVM_SEQ_ITEM_PUT_MASK",
            "`UVM_SEQ_ITEM_PUT_RESPONSE_MASK", "`UVM_SEQ_ITEM_TASK_ERROR", "`UVM_SEQ_ITEM_TRY_NEXT_ITEM_MASK",
            "`UVM_SEQ_ITEM_UNI_PULL_MASK", "`UVM_SEQ_ITEM_WAIT_FOR_SEQUENCES_MASK", "`UVM_SEQ_PORT",
            "`UVM_STRING_QUEUE_STREAMING_PACK", "`UVM_TASK_ERROR", "`UVM_TLM_ANALYSIS_MASK",
            "`UVM_TLM_BLOCKING_GET_MASK", "`UVM_TLM_BLOCKING_GET_PEEK_MASK", "`UVM_TLM_BLOCKING_MASTER_MASK",
            "`UVM_TLM_BLOCKING_PEEK_MASK", "`UVM_TLM_BLOCKING_PUT_MASK", "`UVM_TLM_BLOCKING_SLAVE_MASK",
            "`UVM_TLM_BLOCKING_TRANSPORT_MASK", "`UVM_TLM_B_MASK", "`UVM_TLM_B_TRANSPORT_IMP",
            "`UVM_TLM_FIFO_FUNCTION_ERROR", "`UVM_TLM_FIFO_TASK_ERROR", "`UVM_TLM_FUNCTION_ERROR", "`UVM_TLM_GET_MASK",
            "`UVM_TLM_GET_PEEK_MASK", "`UVM_TLM_GET_TYPE_NAME", "`UVM_TLM_MASTER_BIT_MASK", "`UVM_TLM_MASTER_MASK",
            "`UVM_TLM_NB_BW_MASK", "`UVM_TLM_NB_FW_MASK", "`UVM_TLM_NB_TRANSPORT_BW_IMP",
            "`UVM_TLM_NB_TRANSPORT_FW_IMP", "`UVM_TLM_NONBLOCKING_GET_MASK", "`UVM_TLM_NONBLOCKING_GET_PEEK_MASK",
            "`UVM_TLM_NONBLOCKING_MASTER_MASK", "`UVM_TLM_NONBLOCKING_PEEK_MASK", "`UVM_TLM_NONBLOCKING_PUT_MASK",
            "`UVM_TLM_NONBLOCKING_SLAVE_MASK", "`UVM_TLM_NONBLOCKING_TRANSPORT_MASK", "`UVM_TLM_PEEK_MASK",
            "`UVM_TLM_PUT_MASK", "`UVM_TLM_SLAVE_BIT_MASK", "`UVM_TLM_SLAVE_MASK", "`UVM_TLM_TASK_ERROR",
            "`UVM_TLM_TRANSPORT_MASK", "`UVM_TRANSPORT_IMP", "`UVM_VERSION_1_2", "`UVM_VERSION_STRING",
            "`m_uvm_bottomup_phase", "`m_uvm_component_registry_internal", "`m_uvm_component_registry_param",
            "`m_uvm_get_type_name_func", "`m_uvm_object_create_func", "`m_uvm_object_registry_internal",
            "`m_uvm_object_registry_param", "`m_uvm_print_int", "`m_uvm_record_int", "`m_uvm_record_object",
            "`m_uvm_record_qda_enum", "`m_uvm_record_qda_int", "`m_uvm_record_qda_object", "`m_uvm_record_qda_string",
            "`m_uvm_record_string", "`m_uvm_register_sequence", "`m_uvm_task_phase", "`m_uvm_topdown_phase",
            "`uvm_add_to_seq_lib", "`uvm_analysis_imp_decl", "`uvm_analysis_imp_array_decl",
            "`uvm_blocking_get_imp_decl", "`uvm_blocking_get_peek_imp_decl", "`uvm_blocking_master_imp_decl",
            "`uvm_blocking_peek_imp_decl", "`uvm_blocking_put_imp_decl", "`uvm_blocking_slave_imp_decl",
            "`uvm_blocking_transport_imp_decl", "`uvm_builtin_bottomup_phase", "`uvm_builtin_task_phase",
            "`uvm_builtin_topdown_phase", "`uvm_cb_trace", "`uvm_cb_trace_noobj", "`uvm_component_param_utils",
            "`uvm_component_param_utils_begin", "`uvm_component_registry", "`uvm_component_utils",
            "`uvm_component_utils_begin", "`uvm_component_utils_end", "`uvm_create", "`uvm_create_on",
            "`uvm_create_seq", "`uvm_declare_p_sequencer", "`uvm_declare_sequence_lib", "`uvm_delay", "`uvm_do",
            "`uvm_do_callbacks", "`uvm_do_callbacks_exit_on", "`uvm_do_obj_callbacks", "`uvm_do_obj_callbacks_exit_on",
            "`uvm_do_on", "`uvm_do_on_pri", "`uvm_do_on_pri_with", "`uvm_do_on_with", "`uvm_do_pri", "`uvm_do_pri_with",
            "`uvm_do_seq", "`uvm_do_seq_with", "`uvm_do_with", "`uvm_end_package", "`uvm_error", "`uvm_error_begin",
            "`uvm_error_context", "`uvm_error_context_begin", "`uvm_error_context_end", "`uvm_error_end", "`uvm_fatal",
            "`uvm_fatal_begin", "`uvm_fatal_context", "`uvm_fatal_context_begin", "`uvm_fatal_context_end",
            "`uvm_fatal_end", "`uvm_field_aa_int_byte", "`uvm_field_aa_int_byte_unsigned", "`uvm_field_aa_int_enumkey",
            "`uvm_field_aa_int_int", "`uvm_field_aa_int_int_unsigned", "`uvm_field_aa_int_integer",
            "`uvm_field_aa_int_integer_unsigned", "`uvm_field_aa_int_key", "`uvm_field_aa_int_longint",
            "`uvm_field_aa_int_longint_unsigned", "`uvm_field_aa_int_shortint", "`uvm_field_aa_int_shortint_unsigned",
            "`uvm_field_aa_int_string", "`uvm_field_aa_object_int", "`uvm_field_aa_object_string",
            "`uvm_field_aa_string_string", "`uvm_field_array_enum", "`uvm_field_array_int", "`uvm_field_array_object",
            "`uvm_field_array_string", "`uvm_field_enum", "`uvm_field_event", "`uvm_field_int", "`uvm_field_object",
            "`uvm_field_queue_enum", "`uvm_field_queue_int", "`uvm_field_queue_object", "`uvm_field_queue_string",
            "`uvm_field_real", "`uvm_field_sarray_enum", "`uvm_field_sarray_int", "`uvm_field_sarray_object",
            "`uvm_field_sarray_string", "`uvm_field_string", "`uvm_field_utils_begin", "`uvm_field_utils_end",
            "`uvm_file", "`uvm_get_imp_decl", "`uvm_get_peek_imp_decl", "`uvm_info", "`uvm_info_begin",
            "`uvm_info_context", "`uvm_info_context_begin", "`uvm_info_context_end", "`uvm_info_end", "`uvm_line",
            "`uvm_master_imp_decl", "`uvm_message_add_int", "`uvm_message_add_object", "`uvm_message_add_string",
            "`uvm_message_add_tag", "`uvm_message_begin", "`uvm_message_context_begin", "`uvm_message_context_end",
            "`uvm_message_end", "`uvm_new_func", "`uvm_non_blocking_transport_imp_decl",
            "`uvm_nonblocking_get_imp_decl", "`uvm_nonblocking_get_peek_imp_decl", "`uvm_nonblocking_master_imp_decl",
            "`uvm_nonblocking_peek_imp_decl", "`uvm_nonblocking_put_imp_decl", "`uvm_nonblocking_slave_imp_decl",
            "`uvm_nonblocking_transport_imp_decl", "`uvm_object_param_utils", "`uvm_object_param_utils_begin",
            "`uvm_object_registry", "`uvm_object_utils", "`uvm_object_utils_begin", "`uvm_object_utils_end",
            "`uvm_pack_array", "`uvm_pack_arrayN", "`uvm_pack_enum", "`uvm_pack_enumN", "`uvm_pack_int",
            "`uvm_pack_intN", "`uvm_pack_queue", "`uvm_pack_queueN", "`uvm_pack_real", "`uvm_pack_sarray",
            "`uvm_pack_sarrayN", "`uvm_pack_string", "`uvm_package", "`uvm_peek_imp_decl", "`uvm_print_aa_int_key4",
            "`uvm_print_aa_int_object", "`uvm_print_aa_int_object3", "`uvm_print_aa_string_int",
            "`uvm_print_aa_string_int3", "`uvm_print_aa_string_object", "`uvm_print_aa_string_object3",
            "`uvm_print_aa_string_string", "`uvm_print_aa_string_string2", "`uvm_print_array_int",
            "`uvm_print_array_int3", "`uvm_print_array_object", "`uvm_print_array_object3", "`uvm_print_array_string",
            "`uvm_print_array_string2", "`uvm_print_enum", "`uvm_print_int", "`uvm_print_int3", "`uvm_print_int4",
            "`uvm_print_object", "`uvm_print_object2", "`uvm_print_object_qda4", "`uvm_print_object_queue",
            "`uvm_print_object_queue3", "`uvm_print_qda_enum", "`uvm_print_qda_int4", "`uvm_print_queue_int",
            "`uvm_print_queue_int3", "`uvm_print_sarray_int3", "`uvm_print_sarray_object", "`uvm_print_sarray_object3",
            "`uvm_print_sarray_string2", "`uvm_print_string", "`uvm_print_string2", "`uvm_print_string_qda3",
            "`uvm_print_string_queue", "`uvm_print_string_queue2", "`uvm_put_imp_decl", "`uvm_rand_send",
            "`uvm_rand_send_pri", "`uvm_rand_send_pri_with", "`uvm_rand_send_with", "`uvm_record_attribute",
            "`uvm_record_field", "`uvm_record_int", "`uvm_record_real", "`uvm_record_string", "`uvm_record_time",
            "`uvm_register_cb", "`uvm_send", "`uvm_send_pri", "`uvm_sequence_library_package",
            "`uvm_sequence_library_utils", "`uvm_sequence_utils", "`uvm_sequence_utils_begin",
            "`uvm_sequence_utils_end", "`uvm_sequencer_param_utils", "`uvm_sequencer_param_utils_begin",
            "`uvm_sequencer_utils", "`uvm_sequencer_utils_begin", "`uvm_sequencer_utils_end", "`uvm_set_super_type",
            "`uvm_slave_imp_decl", "`uvm_transport_imp_decl", "`uvm_typename", "`uvm_unpack_array",
            "`uvm_unpack_arrayN", "`uvm_unpack_enum", "`uvm_unpack_enumN", "`uvm_unpack_int", "`uvm_unpack_intN",
            "`uvm_unpack_queue", "`uvm_unpack_queueN", "`uvm_unpack_real", "`uvm_unpack_sarray", "`uvm_unpack_sarrayN",
            "`uvm_unpack_string", "`uvm_update_sequence_lib", "`uvm_update_sequence_lib_and_item",
            "`uvm_user_bottomup_phase", "`uvm_user_task_phase", "`uvm_user_topdown_phase", "`uvm_warning",
            "`uvm_warning_begin", "`uvm_warning_context", "`uvm_warning_context_begin", "`uvm_warning_context_end",
            "`uvm_warning_end" };

    /**
     * Like UVM_ALL_MACRO_NAMES, this is a list of literals independent of the constants. Besides
     * `ovm_ names, it carries `urm_, `avm_to_ovm_ and `ANSI_ names and the pack values exactly as
     * the OVM_PACK constants hold them. Text that differs only in case counts as two entries, as
     * with `OVM_FIELD_ENUM and `ovm_field_enum, so folding case before comparing would merge them.
     * Nothing in this class sorts it.
     */
    public static final String[] OVM_ALL_MACRO_NAMES = { "`ANSI_BG_BLACK", "`ANSI_BG_BLUE", "`ANSI_BG_CYAN",
            "`ANSI_BG_GREEN", "`ANSI_BG_MAGENTA", "`ANSI_BG_RED", "`ANSI_BG_WHITE", "`ANSI_BG_YELLOW", "`ANSI_BOLD",
            "`ANSI_BRIGHT", "`ANSI_DIM", "`ANSI_FG_BLACK", "`ANSI_FG_BLUE", "`ANSI_FG_CYAN", "`ANSI_FG_GREEN",
            "`ANSI_FG_MAGENTA", "`ANSI_FG_RED", "`ANSI_FG_WHITE", "`ANSI_FG_YELLOW", "`ANSI_RESET", "`ANSI_REVERSE",
            "`ANSI_UNDERSCORE", "`BLOCKING_GET_IMP", "`BLOCKING_GET_IMP_SFX", "`BLOCKING_GET_PEEK_IMP",
            "`BLOCKING_PEEK_IMP", "`BLOCKING_PEEK_IMP_SFX", "`BLOCKING_PUT_IMP", "`BLOCKING_PUT_IMP_SFX",
            "`BLOCKING_TRANSPORT_IMP", "`BLOCKING_TRANSPORT_IMP_SFX", "`DODEEPCOPY", "`DOREFERENCECOPY",
            "`DOSHALLOWCOPY", "`DUT_ERROR", "`FUNCTION_ERROR", "`GET_IMP", "`GET_PEEK_IMP", "`MESSAGE",
            "`NONBLOCKING_GET_IMP", "`NONBLOCKING_GET_IMP_SFX", "`NONBLOCKING_GET_PEEK_IMP", "`NONBLOCKING_PEEK_IMP",
            "`NONBLOCKING_PEEK_IMP_SFX", "`NONBLOCKING_PUT_IMP", "`NONBLOCKING_PUT_IMP_SFX",
            "`NONBLOCKING_TRANSPORT_IMP", "`NONBLOCKING_TRANSPORT_IMP_SFX", "`OVM_COMPARE_FAILED",
            "`OVM_DEFAULT_TIMEOUT", "`OVM_EXPORT_COMMON", "`OVM_FIELD_ARRAY_INT_PACK", "`OVM_FIELD_ARRAY_OBJ_PACK",
            "`OVM_FIELD_ARRAY_STR_PACK", "`OVM_FIELD_DATA", "`OVM_FIELD_DATA_AA_enum_key", "`OVM_FIELD_DATA_AA_generic",
            "`OVM_FIELD_DATA_AA_int_key", "`OVM_FIELD_DATA_AA_int_string", "`OVM_FIELD_DATA_AA_object_int",
            "`OVM_FIELD_DATA_AA_object_string", "`OVM_FIELD_DATA_AA_string_string", "`OVM_FIELD_DATA_ARRAY",
            "`OVM_FIELD_DATA_ARRAY_OBJECT", "`OVM_FIELD_DATA_ARRAY_STRING", "`OVM_FIELD_DATA_EVENT",
            "`OVM_FIELD_DATA_OBJECT", "`OVM_FIELD_DATA_SARRAY", "`OVM_FIELD_DATA_SARRAY_OBJECT",
            "`OVM_FIELD_DATA_SARRAY_STRING", "`OVM_FIELD_DATA_STRING", "`OVM_FIELD_ENUM", "`OVM_FIELD_QUEUE_INT_PACK",
            "`OVM_FIELD_QUEUE_OBJ_PACK", "`OVM_FIELD_QUEUE_STR_PACK", "`OVM_FIELD_SET", "`OVM_FIELD_SET_AA_INT_TYPE",
            "`OVM_FIELD_SET_AA_OBJECT_TYPE", "`OVM_FIELD_SET_AA_TYPE", "`OVM_FIELD_SET_ARRAY_ENUM",
            "`OVM_FIELD_SET_ARRAY_OBJECT", "`OVM_FIELD_SET_ARRAY_OBJECT_TYPE", "`OVM_FIELD_SET_ARRAY_TYPE",
            "`OVM_FIELD_SET_EVENT", "`OVM_FIELD_SET_OBJECT", "`OVM_FIELD_SET_QUEUE_ENUM", "`OVM_FIELD_SET_QUEUE_OBJECT",
            "`OVM_FIELD_SET_QUEUE_OBJECT_TYPE", "`OVM_FIELD_SET_QUEUE_TYPE", "`OVM_FIELD_SET_SARRAY_ENUM",
            "`OVM_FIELD_SET_SARRAY_OBJECT", "`OVM_FIELD_SET_SARRAY_OBJECT_TYPE", "`OVM_FIELD_SET_SARRAY_TYPE",
            "`OVM_FIELD_SET_STRING", "`OVM_FIX_REV", "`OVM_FIX_REV_0", "`OVM_IMP_COMMON", "`OVM_MAJOR_REV",
            "`OVM_MAJOR_REV_2", "`OVM_MAJOR_VERSION_2_0", "`OVM_MINOR_REV", "`OVM_MINOR_REV_1", "`OVM_MS_IMP_COMMON",
            "`OVM_NAME", "`OVM_PORT_COMMON", "`OVM_REPORT_ERROR", "`OVM_REPORT_FATAL", "`OVM_REPORT_INFO",
            "`OVM_REPORT_WARNING", "`OVM_SEQ_PORT", "`OVM_VERSION_2_1", "`OVM_VERSION_STRING", "`PEEK_IMP", "`PUT_IMP",
            "`RESIZE_QUEUE_COPY", "`RESIZE_QUEUE_NOCOPY", "`RESIZE_QUEUE_OBJECT_COPY", "`RESIZE_QUEUE_OBJECT_NOCOPY",
            "`SEQ_ITEM_FUNCTION_ERROR", "`SEQ_ITEM_GET_MASK", "`SEQ_ITEM_GET_NEXT_ITEM_MASK",
            "`SEQ_ITEM_HAS_DO_AVAILABLE_MASK", "`SEQ_ITEM_ITEM_DONE_MASK", "`SEQ_ITEM_PEEK_MASK", "`SEQ_ITEM_PULL_IMP",
            "`SEQ_ITEM_PULL_MASK", "`SEQ_ITEM_PUSH_MASK", "`SEQ_ITEM_PUT_MASK", "`SEQ_ITEM_PUT_RESPONSE_MASK",
            "`SEQ_ITEM_TASK_ERROR", "`SEQ_ITEM_TRY_NEXT_ITEM_MASK", "`SEQ_ITEM_UNI_PULL_MASK",
            "`SEQ_ITEM_WAIT_FOR_SEQUENCES_MASK", "`TASK_ERROR", "`TLM_ANALYSIS_MASK", "`TLM_BLOCKING_GET_MASK",
            "`TLM_BLOCKING_GET_PEEK_MASK", "`TLM_BLOCKING_MASTER_MASK", "`TLM_BLOCKING_PEEK_MASK",
            "`TLM_BLOCKING_PUT_MASK", "`TLM_BLOCKING_SLAVE_MASK", "`TLM_BLOCKING_TRANSPORT_MASK",
            "`TLM_FIFO_FUNCTION_ERROR", "`TLM_FIFO_TASK_ERROR", "`TLM_GET_MASK", "`TLM_GET_PEEK_MASK",
            "`TLM_GET_TYPE_NAME", "`TLM_MASTER_BIT_MASK", "`TLM_MASTER_MASK", "`TLM_NONBLOCKING_GET_MASK",
            "`TLM_NONBLOCKING_GET_PEEK_MASK", "`TLM_NONBLOCKING_MASTER_MASK", "`TLM_NONBLOCKING_PEEK_MASK",
            "`TLM_NONBLOCKING_PUT_MASK", "`TLM_NONBLOCKING_SLAVE_MASK", "`TLM_NONBLOCKING_TRANSPORT_MASK",
            "`TLM_PEEK_MASK", "`TLM_PUT_MASK", "`TLM_SLAVE_BIT_MASK", "`TLM_SLAVE_MASK", "`TLM_TRANSPORT_MASK",
            "`TRANSPORT_IMP", "`XBUS_ADDR_WIDTH", "`_OVM_CB_MSG_NOT_REG", "`_OVM_CB_MSG_NO_CBS", "`_OVM_CB_MSG_NULL_CB",
            "`_OVM_CB_MSG_NULL_OBJ", "`_protected", "`abstract_avm_to_ovm_component", "`apply_request_with",
            "`apply_send_with", "`apply_with", "`avm_to_ovm_bidi", "`avm_to_ovm_component", "`avm_to_ovm_policy",
            "`avm_to_ovm_uni", "`const", "`dut_error", "`message", "`ovm_analysis_imp_decl",
            "`ovm_blocking_get_imp_decl", "`ovm_blocking_get_peek_imp_decl", "`ovm_blocking_master_imp_decl",
            "`ovm_blocking_peek_imp_decl", "`ovm_blocking_put_imp_decl", "`ovm_blocking_slave_imp_decl",
            "`ovm_blocking_transport_imp_decl", "`ovm_cb_trace", "`ovm_cb_trace_noobj", "`ovm_clear_queue",
            "`ovm_component_factory_create_func", "`ovm_component_new_func", "`ovm_component_param_utils",
            "`ovm_component_param_utils_begin", "`ovm_component_registry", "`ovm_component_registry_internal",
            "`ovm_component_registry_param", "`ovm_component_utils", "`ovm_component_utils_begin",
            "`ovm_component_utils_end", "`ovm_create", "`ovm_create_on", "`ovm_create_seq", "`ovm_declare_p_sequencer",
            "`ovm_declare_sequence_lib", "`ovm_do", "`ovm_do_callbacks", "`ovm_do_callbacks_exit_on",
            "`ovm_do_obj_callbacks", "`ovm_do_obj_callbacks_exit_on", "`ovm_do_obj_task_callbacks", "`ovm_do_on",
            "`ovm_do_on_pri", "`ovm_do_on_pri_with", "`ovm_do_on_with", "`ovm_do_pri", "`ovm_do_pri_with",
            "`ovm_do_seq", "`ovm_do_seq_with", "`ovm_do_task_callbacks", "`ovm_do_with", "`ovm_end_package",
            "`ovm_error", "`ovm_factory_override_func", "`ovm_fatal", "`ovm_field_aa_int_byte",
            "`ovm_field_aa_int_byte_unsigned", "`ovm_field_aa_int_enumkey", "`ovm_field_aa_int_int",
            "`ovm_field_aa_int_int_unsigned", "`ovm_field_aa_int_integer", "`ovm_field_aa_int_integer_unsigned",
            "`ovm_field_aa_int_key", "`ovm_field_aa_int_longint", "`ovm_field_aa_int_longint_unsigned",
            "`ovm_field_aa_int_shortint", "`ovm_field_aa_int_shortint_unsigned", "`ovm_field_aa_int_string",
            "`ovm_field_aa_object_int", "`ovm_field_aa_object_string", "`ovm_field_aa_string_string",
            "`ovm_field_array_enum", "`ovm_field_array_int", "`ovm_field_array_object", "`ovm_field_array_string",
            "`ovm_field_enum", "`ovm_field_event", "`ovm_field_int", "`ovm_field_object", "`ovm_field_qda_enum",
            "`ovm_field_queue_enum", "`ovm_field_queue_int", "`ovm_field_queue_object", "`ovm_field_queue_string",
            "`ovm_field_real", "`ovm_field_sarray_enum", "`ovm_field_sarray_int", "`ovm_field_sarray_object",
            "`ovm_field_sarray_string", "`ovm_field_string", "`ovm_field_utils", "`ovm_field_utils_begin",
            "`ovm_field_utils_end", "`ovm_file", "`ovm_get_imp_decl", "`ovm_get_peek_imp_decl",
            "`ovm_get_type_name_func", "`ovm_global_reporter", "`ovm_global_urm_report_server", "`ovm_info",
            "`ovm_line", "`ovm_master_imp_decl", "`ovm_msg_detail", "`ovm_named_object_create_func",
            "`ovm_named_object_factory_create_func", "`ovm_named_object_new_func", "`ovm_new_func",
            "`ovm_new_func_data", "`ovm_non_blocking_transport_imp_decl", "`ovm_nonblocking_get_imp_decl",
            "`ovm_nonblocking_get_peek_imp_decl", "`ovm_nonblocking_master_imp_decl", "`ovm_nonblocking_peek_imp_decl",
            "`ovm_nonblocking_put_imp_decl", "`ovm_nonblocking_slave_imp_decl", "`ovm_nonblocking_transport_imp_decl",
            "`ovm_object_create_func", "`ovm_object_factory_create_func", "`ovm_object_new_func",
            "`ovm_object_param_utils", "`ovm_object_param_utils_begin", "`ovm_object_registry",
            "`ovm_object_registry_internal", "`ovm_object_registry_param", "`ovm_object_utils",
            "`ovm_object_utils_begin", "`ovm_object_utils_end", "`ovm_pack_unpack_sarray_enum", "`ovm_package",
            "`ovm_peek_imp_decl", "`ovm_phase_func_bottomup_decl", "`ovm_phase_func_decl",
            "`ovm_phase_func_topdown_decl", "`ovm_phase_task_bottomup_decl", "`ovm_phase_task_decl",
            "`ovm_phase_task_topdown_decl", "`ovm_phase_type_name_decl", "`ovm_print_aa_int_key4",
            "`ovm_print_aa_int_object", "`ovm_print_aa_int_object3", "`ovm_print_aa_string_int",
            "`ovm_print_aa_string_int3", "`ovm_print_aa_string_object", "`ovm_print_aa_string_object3",
            "`ovm_print_aa_string_string", "`ovm_print_aa_string_string2", "`ovm_print_array_int",
            "`ovm_print_array_int3", "`ovm_print_array_object", "`ovm_print_array_object3", "`ovm_print_array_string",
            "`ovm_print_array_string2", "`ovm_print_int", "`ovm_print_int3", "`ovm_print_msg_enum", "`ovm_print_object",
            "`ovm_print_object2", "`ovm_print_object_qda4", "`ovm_print_object_queue", "`ovm_print_object_queue3",
            "`ovm_print_qda_enum", "`ovm_print_qda_int4", "`ovm_print_queue_int", "`ovm_print_queue_int3",
            "`ovm_print_sarray_int3", "`ovm_print_sarray_object", "`ovm_print_sarray_object3",
            "`ovm_print_sarray_string2", "`ovm_print_string", "`ovm_print_string2", "`ovm_print_string_qda3",
            "`ovm_print_string_queue", "`ovm_print_string_queue2", "`ovm_put_imp_decl", "`ovm_rand_send",
            "`ovm_rand_send_pri", "`ovm_rand_send_pri_with", "`ovm_rand_send_with", "`ovm_record_any_object",
            "`ovm_record_array_int", "`ovm_record_array_object", "`ovm_record_array_string", "`ovm_record_int",
            "`ovm_record_object", "`ovm_record_qda_enum", "`ovm_record_string", "`ovm_register_self_func",
            "`ovm_register_sequence", "`ovm_send", "`ovm_send_pri", "`ovm_sequence_library_package",
            "`ovm_sequence_utils", "`ovm_sequence_utils_begin", "`ovm_sequence_utils_end", "`ovm_sequencer_param_utils",
            "`ovm_sequencer_param_utils_begin", "`ovm_sequencer_utils", "`ovm_sequencer_utils_begin",
            "`ovm_sequencer_utils_end", "`ovm_set_flags", "`ovm_slave_imp_decl", "`ovm_transport_imp_decl",
            "`ovm_unpack_array_enum", "`ovm_unpack_queue_enum", "`ovm_update_sequence_lib",
            "`ovm_update_sequence_lib_and_item", "`ovm_urm_message", "`ovm_urm_report_server", "`ovm_urm_tmp_str",
            "`ovm_warning", "`print_enum_field", "`print_integral_field", "`static_dut_error", "`static_message",
            "`tlm_export_compat_new_func", "`tlm_port_compat_new_func", "`urm_code_debug",
            "`urm_component_factory_create_func", "`urm_data_debug", "`urm_debug", "`urm_error", "`urm_error_id",
            "`urm_fatal", "`urm_fatal_id", "`urm_field_aa_int_byte", "`urm_field_aa_int_byte_unsigned",
            "`urm_field_aa_int_int", "`urm_field_aa_int_int_unsigned", "`urm_field_aa_int_integer",
            "`urm_field_aa_int_integer_unsigned", "`urm_field_aa_int_key", "`urm_field_aa_int_longint",
            "`urm_field_aa_int_longint_unsigned", "`urm_field_aa_int_shortint", "`urm_field_aa_int_shortint_unsigned",
            "`urm_field_aa_int_string", "`urm_field_aa_object_int", "`urm_field_aa_object_string",
            "`urm_field_aa_string_string", "`urm_field_array_int", "`urm_field_array_object", "`urm_field_array_string",
            "`urm_field_event", "`urm_field_int", "`urm_field_object", "`urm_field_queue_int",
            "`urm_field_queue_object", "`urm_field_queue_string", "`urm_field_string", "`urm_field_utils",
            "`urm_field_utils_begin", "`urm_field_utils_end", "`urm_file", "`urm_flow_debug", "`urm_info", "`urm_info0",
            "`urm_info1", "`urm_info2", "`urm_info3", "`urm_info4", "`urm_info_id", "`urm_line", "`urm_msg_detail",
            "`urm_msg_imp", "`urm_object_utils", "`urm_object_utils_begin", "`urm_object_utils_end", "`urm_pkg_msg_imp",
            "`urm_static_code_debug", "`urm_static_data_debug", "`urm_static_debug", "`urm_static_error",
            "`urm_static_error_id", "`urm_static_fatal", "`urm_static_fatal_id", "`urm_static_flow_debug",
            "`urm_static_info", "`urm_static_info0", "`urm_static_info1", "`urm_static_info2", "`urm_static_info3",
            "`urm_static_info4", "`urm_static_info_id", "`urm_static_msg_detail", "`urm_static_warning",
            "`urm_static_warning_id", "`urm_unit_base_utils", "`urm_unit_base_utils_begin", "`urm_unit_base_utils_end",
            "`urm_unit_utils", "`urm_unit_utils_begin", "`urm_unit_utils_end", "`urm_unit_wrapper_derived_class",
            "`urm_warning", "`urm_warning_id" };
}
