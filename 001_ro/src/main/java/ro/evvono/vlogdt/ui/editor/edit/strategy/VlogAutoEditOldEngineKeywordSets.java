/*
 * Holds three fixed keyword sets for SystemVerilog auto-edit: words that open a block, words that
 * close one, and words whose following statement forms a body. Interface fields are implicitly
 * public static final, so every implementor reads the same HashSet instances, built once when the
 * interface is initialized. No opener is paired with its closer here; each set is only a flat,
 * case-sensitive membership test.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface VlogAutoEditOldEngineKeywordSets extends VlogAutoEditBaseKeywordSets {
	/**
	 * Block openers, including OVM/UVM macro names with their leading backtick; if, do and the
	 * four assertion-style words also appear in blockKeywords, so a word can match both sets.
	 */
	Set<String> openingKeywords = new HashSet<>(
			Arrays.asList("begin", "module", "macromodule", "connectmodule", "checker", "primitive", "package",
					"function", "task", "class", "property", "generate", "specify", "clocking", "config", "table",
					"program", "interface", "case", "casez", "casex", "randcase", "covergroup", "sequence",
					"randsequence", "`ovm_field_utils_begin", "`ovm_object_utils_begin", "`ovm_object_param_utils_begin",
					"`ovm_component_utils_begin", "`ovm_component_param_utils_begin", "`ovm_sequence_utils_begin",
					"`ovm_sequencer_utils_begin", "`ovm_sequencer_param_utils_begin", "`uvm_field_utils_begin",
					"`uvm_object_utils_begin", "`uvm_object_param_utils_begin", "`uvm_component_utils_begin",
					"`uvm_component_param_utils_begin", "do", "if", "fork", 
					"assert", "assume", "expect", "wait_order"));
	/**
	 * Block closers; else and the three join forms count as closers here, and else is also listed
	 * in blockKeywords.
	 */
	Set<String> closingKeywords = new HashSet<>(Arrays.asList("end", "endmodule", "endconnectmodule", "endchecker",
			"endprimitive", "endpackage", "endfunction", "endtask", "endclass", "endproperty", "endgenerate",
			"endspecify", "endclocking", "endconfig", "endtable", "endprogram", "endinterface", "endcase", "endgroup",
			"endsequence", "`ovm_field_utils_end", "`ovm_object_utils_end", "`ovm_component_utils_end",
			"`ovm_sequence_utils_end", "`ovm_sequencer_utils_end", "`uvm_field_utils_end", "`uvm_object_utils_end",
			"`uvm_component_utils_end", "else", "join", "join_any", "join_none"));
	/**
	 * Loops, conditionals and initial/always procedures, whose following statement is the body.
	 */
	Set<String> blockKeywords = new HashSet<>(Arrays.asList("while", "else", "do", "if", 
			"assert", "assume", "expect", "wait_order",
			"for", "forever", "foreach", "initial",
			"repeat", "always", "always_comb", "always_latch", "always_ff"));
}
