/*
 * Holds the fixed name tables that a SystemVerilog linter matches source text against: UVM and OVM
 * phase method names, print and format system tasks, format specifier letters, integer type
 * keywords, sequence hook names and loop keywords. One static initializer fills every table once,
 * when the class is first loaded. It builds the larger sets as unions of smaller ones, so each
 * union must be taken after its parts are complete. Two maps give each phase name a rank from 1
 * upward, so callers can compare phases by number, while the sets serve exact, case-sensitive
 * membership tests.
 */
package ro.evvono.vlogdt.linter.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class keeps no instance state; final fixes only each reference,
 * and the HashSet and HashMap objects behind them are single shared instances that every caller
 * sees.
 */
public class LintUtilsConstants {
    // names of uvm phases
    public static final String RUN_PHASE = "run_phase", PRE_RESET_PHASE = "pre_reset_phase", RESET_PHASE = "reset_phase", POST_RESET_PHASE = "post_reset_phase";
    public static final String PRE_CONFIGURE_PHASE = "pre_configure_phase", CONFIGURE_PHASE = "configure_phase", POST_CONFIGURE_PHASE = "post_configure_phase";
    public static final String PRE_MAIN_PHASE = "pre_main_phase", MAIN_PHASE = "main_phase", POST_MAIN_PHASE = "post_main_phase";
    public static final String PRE_SHUTDOWN_PHASE = "pre_shutdown_phase", SHUTDOWN_PHASE = "shutdown_phase", POST_SHUTDOWN_PHASE = "post_shutdown_phase";

    /**
     * These eight phase names lie outside the run group; NON_RUN_PHASE_FUNCTIONS collects exactly
     * these eight.
     */
    public static final String BUILD_PHASE = "build_phase", CONNECT_PHASE = "connect_phase", END_OF_ELABORATION_PHASE = "end_of_elaboration_phase", START_OF_SIMULATION_PHASE = "start_of_simulation_phase";
    public static final String CHECK_PHASE = "check_phase", EXTRACT_PHASE = "extract_phase", REPORT_PHASE = "report_phase";
    public static final String FINAL_PHASE = "final_phase";

    // names for ovm phases
    public static final String BUILD = "build", CONNECT = "connect", END_OF_ELABORATION = "end_of_elaboration", START_OF_SIMULATION = "start_of_simulation";
    public static final String RUN = "run";
    public static final String EXTRACT = "extract";
    public static final String CHECK = "check";
    public static final String REPORT = "report";

    // repetitive statements
    public static final String FOR = "for", REPEAT = "repeat", FOREACH = "foreach", WHILE = "while", DO = "do", FOREVER = "forever";

    // print tasks that take format specifiers
    public static final Set<String> PRINT_TASKS_WITH_VALUE_PLUS_ARGS = new HashSet<>();
    /**
     * This set is created by its field initializer before the static block runs, because Java runs
     * static initializers in textual order, so the block can add to it directly.
     */
    public static final Set<String> PRINT_TASKS = new HashSet<>();

    // Standard integer types
    public static final Set<String> INTEGER_SIGNED_TYPES, INTEGER_UNSIGNED_TYPES;
    /** the signed and the unsigned integer type names together */
    public static final Set<String> INTEGER_TYPE_NAMES;

    // Format specifiers for printed values
    public static final Set<Character> FORMAT_SPECIFIERS;
    /**
     * Holds the six letters e, f and g in both cases; each of them is also in FORMAT_SPECIFIERS,
     * so this set picks out the real-number conversions from the full list.
     */
    public static final Set<Character> FORMAT_SPECIFIERS_REAL_NUMBERS;

    public static final Set<String> UVM_COMPONENT_PHASES_NAMES, OVM_COMPONENT_PHASES_NAMES;
    /**
     * Maps each UVM phase name to a rank from 1 to 21, so a caller can tell which of two phases
     * comes first by comparing numbers; a name that is not a key gives null from get.
     */
    public static final Map<String, Integer> UVM_COMPONENT_PHASES_NAMES_ORDERED;
    /**
     * OVM counterpart ranked 1 to 8, keyed by the short OVM names such as build rather than
     * build_phase.
     */
    public static final Map<String, Integer> OVM_COMPONENT_PHASES_NAMES_ORDERED;

    // sub run phase functions
    public static final Set<String> SUB_RUN_PHASE_FUNCTIONS;
    /**
     * RUN_PHASE_FUNCTIONS is run_phase plus the twelve sub-run phases, and NON_RUN_PHASE_FUNCTIONS
     * holds the other eight ranked UVM phases, so the two are disjoint and together cover the 21
     * keys of UVM_COMPONENT_PHASES_NAMES_ORDERED.
     */
    public static final Set<String> RUN_PHASE_FUNCTIONS;
    public static final Set<String> NON_RUN_PHASE_FUNCTIONS;

    // sequence start and body functions
    public static final Set<String> SEQUENCE_START_FUNCTION_NAMES;
    /**
     * BODY_FUNCTIONS is the seven sequence hook names plus body; RUN_PHASE_BODY_FUNCTIONS unions
     * it with RUN_PHASE_FUNCTIONS, giving 21 names because the two share none.
     */
    public static final Set<String> BODY_FUNCTIONS;
    public static final Set<String> RUN_PHASE_BODY_FUNCTIONS;

    // repetitive statements
    public static final Set<String> REPETITIVE_STATEMENTS;

    static {
        // Names keep their leading dollar sign and their exact case, so a lookup must pass the
        // task name as written in source, for example "$display" and not "display".
        PRINT_TASKS.add("$display");
        PRINT_TASKS.add("$displayb");
        PRINT_TASKS.add("$displayh");
        PRINT_TASKS.add("$displayo");
        PRINT_TASKS.add("$fdisplay");
        PRINT_TASKS.add("$fdisplayb");
        PRINT_TASKS.add("$fdisplayh");
        PRINT_TASKS.add("$fdisplayo");
        PRINT_TASKS.add("$fmonitor");
        PRINT_TASKS.add("$fmonitorb");
        PRINT_TASKS.add("$fmonitorh");
        PRINT_TASKS.add("$fmonitoro");
        PRINT_TASKS.add("$fstrobe");
        PRINT_TASKS.add("$fstrobeb");
        PRINT_TASKS.add("$fstrobeh");
        PRINT_TASKS.add("$fstrobeo");
        PRINT_TASKS.add("$fwrite");
        PRINT_TASKS.add("$fwriteb");
        PRINT_TASKS.add("$fwriteh");
        PRINT_TASKS.add("$fwriteo");
        PRINT_TASKS.add("$monitor");
        PRINT_TASKS.add("$monitorb");
        PRINT_TASKS.add("$monitorh");
        PRINT_TASKS.add("$monitoro");
        PRINT_TASKS.add("$psprintf");
        PRINT_TASKS.add("$sformat");
        PRINT_TASKS.add("$sformatf");
        PRINT_TASKS.add("$strobe");
        PRINT_TASKS.add("$strobeb");
        PRINT_TASKS.add("$strobeh");
        PRINT_TASKS.add("$strobeo");
        PRINT_TASKS.add("$swrite");
        PRINT_TASKS.add("$swriteb");
        PRINT_TASKS.add("$swriteh");
        PRINT_TASKS.add("$swriteo");
        PRINT_TASKS.add("$write");
        PRINT_TASKS.add("$writeb");
        PRINT_TASKS.add("$writeh");
        PRINT_TASKS.add("$writeo");
        PRINT_TASKS.add("$fatal");
        PRINT_TASKS.add("$error");
        PRINT_TASKS.add("$warning");
        PRINT_TASKS.add("$info");

        // addAll copies the members of PRINT_TASKS as they are at this moment, so this line must
        // stay after every PRINT_TASKS addition; a task added to PRINT_TASKS later would be
        // missing here. The result is PRINT_TASKS plus this one extra entry.
        PRINT_TASKS_WITH_VALUE_PLUS_ARGS.addAll(PRINT_TASKS);
        PRINT_TASKS_WITH_VALUE_PLUS_ARGS.add("$value$plusargs");

        // These blank final fields must each be assigned exactly once in this block, and the
        // compiler rejects a read before that assignment or a second assignment.
        INTEGER_SIGNED_TYPES = new HashSet<>();
        INTEGER_UNSIGNED_TYPES = new HashSet<>();

        // time is grouped with the unsigned types and integer with the signed ones, and each
        // keyword sits in exactly one of the two sets.
        INTEGER_UNSIGNED_TYPES.add("bit");
        INTEGER_UNSIGNED_TYPES.add("logic");
        INTEGER_UNSIGNED_TYPES.add("reg");
        INTEGER_UNSIGNED_TYPES.add("time");
        INTEGER_SIGNED_TYPES.add("byte");
        INTEGER_SIGNED_TYPES.add("shortint");
        INTEGER_SIGNED_TYPES.add("int");
        INTEGER_SIGNED_TYPES.add("longint");
        INTEGER_SIGNED_TYPES.add("integer");
        // The union copies the signed set and then adds the unsigned one, after both are filled;
        // since they share no names, it holds all nine keywords.
        INTEGER_TYPE_NAMES = new HashSet<>(INTEGER_SIGNED_TYPES);
        INTEGER_TYPE_NAMES.addAll(INTEGER_UNSIGNED_TYPES);

        // Both cases of each letter are listed because Character membership is exact: a lookup of
        // 'D' succeeds only because 'D' is added next to 'd'. Seventeen letters in two cases give
        // 34 entries.
        FORMAT_SPECIFIERS = new HashSet<>();
        FORMAT_SPECIFIERS.add('b');
        FORMAT_SPECIFIERS.add('B');
        FORMAT_SPECIFIERS.add('c');
        FORMAT_SPECIFIERS.add('C');
        FORMAT_SPECIFIERS.add('d');
        FORMAT_SPECIFIERS.add('D');
        FORMAT_SPECIFIERS.add('e');
        FORMAT_SPECIFIERS.add('E');
        FORMAT_SPECIFIERS.add('f');
        FORMAT_SPECIFIERS.add('F');
        FORMAT_SPECIFIERS.add('g');
        FORMAT_SPECIFIERS.add('G');
        FORMAT_SPECIFIERS.add('h');
        FORMAT_SPECIFIERS.add('H');
        FORMAT_SPECIFIERS.add('l');
        FORMAT_SPECIFIERS.add('L');
        FORMAT_SPECIFIERS.add('m');
        FORMAT_SPECIFIERS.add('M');
        FORMAT_SPECIFIERS.add('o');
        FORMAT_SPECIFIERS.add('O');
        FORMAT_SPECIFIERS.add('p');
        FORMAT_SPECIFIERS.add('P');
        FORMAT_SPECIFIERS.add('s');
        FORMAT_SPECIFIERS.add('S');
        FORMAT_SPECIFIERS.add('t');
        FORMAT_SPECIFIERS.add('T');
        FORMAT_SPECIFIERS.add('u');
        FORMAT_SPECIFIERS.add('U');
        FORMAT_SPECIFIERS.add('v');
        FORMAT_SPECIFIERS.add('V');
        FORMAT_SPECIFIERS.add('x');
        FORMAT_SPECIFIERS.add('X');
        FORMAT_SPECIFIERS.add('z');
        FORMAT_SPECIFIERS.add('Z');

        FORMAT_SPECIFIERS_REAL_NUMBERS = new HashSet<>();
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('e');
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('E');
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('f');
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('F');
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('g');
        FORMAT_SPECIFIERS_REAL_NUMBERS.add('G');

        // The name sets and the ordered maps are filled by separate lists, so a phase name is in
        // both only where it is added to both below.
        UVM_COMPONENT_PHASES_NAMES = new HashSet<>();
        OVM_COMPONENT_PHASES_NAMES = new HashSet<>();

        UVM_COMPONENT_PHASES_NAMES_ORDERED = new HashMap<>();
        OVM_COMPONENT_PHASES_NAMES_ORDERED = new HashMap<>();

        // Ranks follow the order of these lines: the four build-time phases get 1 to 4, run_phase
        // 5, the reset, configure, main and shutdown triples 6 to 17, then extract, check, report
        // and final 18 to 21. For example, connect_phase at 2 against main_phase at 13 shows
        // connect_phase first.
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(BUILD_PHASE, 1);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(CONNECT_PHASE, 2);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(END_OF_ELABORATION_PHASE, 3);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(START_OF_SIMULATION_PHASE, 4);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(RUN_PHASE, 5);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(PRE_RESET_PHASE, 6);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(RESET_PHASE, 7);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(POST_RESET_PHASE, 8);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(PRE_CONFIGURE_PHASE, 9);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(CONFIGURE_PHASE, 10);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(POST_CONFIGURE_PHASE, 11);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(PRE_MAIN_PHASE, 12);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(MAIN_PHASE, 13);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(POST_MAIN_PHASE, 14);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(PRE_SHUTDOWN_PHASE, 15);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(SHUTDOWN_PHASE, 16);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(POST_SHUTDOWN_PHASE, 17);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(EXTRACT_PHASE, 18);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(CHECK_PHASE, 19);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(REPORT_PHASE, 20);
        UVM_COMPONENT_PHASES_NAMES_ORDERED.put(FINAL_PHASE, 21);

        // The first five ranks match the UVM map name for name in short form, then extract, check
        // and report take 6 to 8; there is no final entry.
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(BUILD, 1);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(CONNECT, 2);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(END_OF_ELABORATION, 3);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(START_OF_SIMULATION, 4);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(RUN, 5);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(EXTRACT, 6);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(CHECK, 7);
        OVM_COMPONENT_PHASES_NAMES_ORDERED.put(REPORT, 8);

        // Twenty-one of these names are the keys of the UVM ordered map, added here in
        // alphabetical order, which has no effect on a HashSet.
        UVM_COMPONENT_PHASES_NAMES.add(BUILD_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(CHECK_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(CONFIGURE_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(CONNECT_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(END_OF_ELABORATION_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(EXTRACT_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(FINAL_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(MAIN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(POST_CONFIGURE_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(POST_MAIN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(POST_RESET_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(POST_SHUTDOWN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(PRE_CONFIGURE_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(PRE_MAIN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(PRE_RESET_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(PRE_SHUTDOWN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(REPORT_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(RESET_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(RUN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(SHUTDOWN_PHASE);
        UVM_COMPONENT_PHASES_NAMES.add(START_OF_SIMULATION_PHASE);
        // stop_phase is added only to this set, not to the ordered map or either run grouping, so
        // it passes a name check here while a rank lookup for it returns null.
        UVM_COMPONENT_PHASES_NAMES.add("stop_phase");

        // These eight names match the keys of OVM_COMPONENT_PHASES_NAMES_ORDERED one for one.
        OVM_COMPONENT_PHASES_NAMES.add(BUILD);
        OVM_COMPONENT_PHASES_NAMES.add(CHECK);
        OVM_COMPONENT_PHASES_NAMES.add(CONNECT);
        OVM_COMPONENT_PHASES_NAMES.add(END_OF_ELABORATION);
        OVM_COMPONENT_PHASES_NAMES.add(EXTRACT);
        OVM_COMPONENT_PHASES_NAMES.add(REPORT);
        OVM_COMPONENT_PHASES_NAMES.add(RUN);
        OVM_COMPONENT_PHASES_NAMES.add(START_OF_SIMULATION);

        // All of these sets are created before any is filled, because the derived sets below copy
        // from the base sets with addAll.
        SUB_RUN_PHASE_FUNCTIONS = new HashSet<>();
        RUN_PHASE_FUNCTIONS = new HashSet<>();
        NON_RUN_PHASE_FUNCTIONS = new HashSet<>();

        SEQUENCE_START_FUNCTION_NAMES = new HashSet<>();
        BODY_FUNCTIONS = new HashSet<>();
        RUN_PHASE_BODY_FUNCTIONS = new HashSet<>();

        REPETITIVE_STATEMENTS = new HashSet<>();

        // Twelve phases in pre, main and post triples for reset, configure, main and shutdown;
        // run_phase is left out here and joins only RUN_PHASE_FUNCTIONS.
        SUB_RUN_PHASE_FUNCTIONS.add(PRE_RESET_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(RESET_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(POST_RESET_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(PRE_CONFIGURE_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(CONFIGURE_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(POST_CONFIGURE_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(PRE_MAIN_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(MAIN_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(POST_MAIN_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(PRE_SHUTDOWN_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(SHUTDOWN_PHASE);
        SUB_RUN_PHASE_FUNCTIONS.add(POST_SHUTDOWN_PHASE);

        // Must follow the SUB_RUN_PHASE_FUNCTIONS additions, since addAll copies only what is
        // present when it is called; the result has 13 names.
        RUN_PHASE_FUNCTIONS.add(RUN_PHASE);
        RUN_PHASE_FUNCTIONS.addAll(SUB_RUN_PHASE_FUNCTIONS);

        NON_RUN_PHASE_FUNCTIONS.add(BUILD_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(CONNECT_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(END_OF_ELABORATION_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(START_OF_SIMULATION_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(EXTRACT_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(CHECK_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(REPORT_PHASE);
        NON_RUN_PHASE_FUNCTIONS.add(FINAL_PHASE);

        // Seven hook names that surround the body call; body itself is added only to
        // BODY_FUNCTIONS.
        SEQUENCE_START_FUNCTION_NAMES.add("pre_start");
        SEQUENCE_START_FUNCTION_NAMES.add("pre_body");
        SEQUENCE_START_FUNCTION_NAMES.add("pre_do");
        SEQUENCE_START_FUNCTION_NAMES.add("mid_do");
        SEQUENCE_START_FUNCTION_NAMES.add("post_do");
        SEQUENCE_START_FUNCTION_NAMES.add("post_body");
        SEQUENCE_START_FUNCTION_NAMES.add("post_start");

        BODY_FUNCTIONS.addAll(SEQUENCE_START_FUNCTION_NAMES);
        BODY_FUNCTIONS.add("body");

        // Depends on RUN_PHASE_FUNCTIONS and BODY_FUNCTIONS being complete, so moving these lines
        // above the code that fills them would leave this set short.
        RUN_PHASE_BODY_FUNCTIONS.addAll(RUN_PHASE_FUNCTIONS);
        RUN_PHASE_BODY_FUNCTIONS.addAll(BODY_FUNCTIONS);

        // The six loop keywords are stored bare and added through the constants declared above, so
        // each literal is written in only one place.
        REPETITIVE_STATEMENTS.add(FOR);
        REPETITIVE_STATEMENTS.add(REPEAT);
        REPETITIVE_STATEMENTS.add(FOREACH);
        REPETITIVE_STATEMENTS.add(WHILE);
        REPETITIVE_STATEMENTS.add(DO);
        REPETITIVE_STATEMENTS.add(FOREVER);
    }
}
