/*
 * Groups Verilog and SystemVerilog keywords and backtick directives into constant string sets that
 * auto-edit code can test tokens against. The sets cover conditional preprocessor directives,
 * block openers split by whether their header ends in a semicolon, the matching closers,
 * randomization qualifiers, and single-statement keywords. Membership is exact string equality, so
 * case and the leading backtick must match.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * VLOG keywords sets needed by the AutoEditProcessor
 *
 */
public interface VlogAutoEditAdvancedKeywordSets extends VlogAutoEditBaseKeywordSets {

    /**
     * Compiler Directives
     */
    public static final String DEFINE_PREPOC = "`define";
    /**
     * Directives that open a conditional region.
     */
    public static final Set<String> OPEN_PREPROCS = new HashSet<String>(Arrays.asList("`ifdef", "`ifndef"));
    /**
     * `else and `elsif also appear in MIDDLE_PREPROCS, so such a token can close one branch and
     * open the next; only `endif belongs to this set alone.
     */
    public static final Set<String> CLOSE_PREPROCS = new HashSet<String>(Arrays.asList("`else", "`elsif", "`endif"));
    public static final Set<String> MIDDLE_PREPROCS = new HashSet<String>(Arrays.asList("`else", "`elsif"));

    /**
     * Openers whose header needs no terminating semicolon, including the OVM and UVM utility begin
     * macros; if also appears in ONE_LINE_INDENT_KEYWORDS.
     */
    public static final Set<String> OPEN_KEYWORDS_WITHOUT_SEMI = new HashSet<String>(Arrays.asList("if", "do", "fork", "begin", "generate", "specify", "case", "casez", "casex", "randcase",
            "`ovm_field_utils_begin", "`ovm_object_utils_begin", "`ovm_object_param_utils_begin", "`ovm_component_utils_begin", "`ovm_component_param_utils_begin", "`ovm_sequence_utils_begin",
            "`ovm_sequencer_utils_begin", "`ovm_sequencer_param_utils_begin", "`uvm_field_utils_begin", "`uvm_object_utils_begin", "`uvm_object_param_utils_begin", "`uvm_component_utils_begin",
            "`uvm_component_param_utils_begin"));

    /**
     * Openers whose declaration header ends with a semicolon; config also appears in
     * ONE_LINE_INDENT_KEYWORDS.
     */
    public static final Set<String> OPEN_KEYWORDS_WITH_SEMI = new HashSet<String>(Arrays.asList("module", "macromodule", "connectmodule", "checker", "primitive", "package", "function", "task",
            "class", "property", "clocking", "config", "table", "program", "interface", "covergroup",
            "sequence", "randsequence"));
    public final static Set<String> CLOSED_KEYWORDS_OF_SEMI = new HashSet<String>(Arrays.asList("endmodule", "endconnectmodule", "endchecker", "endprimitive", "endpackage",
            "endfunction", "endtask", "endclass", "endproperty", "endclocking", "endconfig",
            "endtable", "endprogram", "endinterface", "endsequence"));
    /**
     * Closers include end, the macro end forms, and the three join variants that end a fork block.
     */
    public final static Set<String> CLOSED_KEYWORDS_OF_NO_SEMI = new HashSet<String>(Arrays.asList("end", "endgenerate", "endspecify", "endgroup", "endcase", "`ovm_field_utils_end",
            "`ovm_object_utils_end", "`ovm_component_utils_end", "`ovm_sequence_utils_end", "`ovm_sequencer_utils_end", "`uvm_field_utils_end", "`uvm_object_utils_end", "`uvm_component_utils_end",
            "join", "join_any", "join_none"));

    /* Randomization class qualifiers */
    public static final Set<String> RANDOM_QULIFIERS = new HashSet<String>(Arrays.asList("rand", "randc"));

    /**
     * Keywords such as if, else, for and always that can govern a single following statement
     * without a begin block.
     */
    public static final Set<String> ONE_LINE_INDENT_KEYWORDS = new HashSet<String>(Arrays.asList("if", "else", "while", "always", "always_comb", "always_latch",
            "always_ff", "for", "foreach", "forever", "repeat", "assert", "assume", "expect", "wait_order", "cover", "config"));
}
