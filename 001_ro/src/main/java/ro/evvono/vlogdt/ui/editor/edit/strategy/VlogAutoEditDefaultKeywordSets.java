package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Default keyword sets that drive indentation: openers indent the next line, closers outdent the
 * current one.
 */
public interface VlogAutoEditDefaultKeywordSets extends VlogAutoEditBaseKeywordSets {

	/**
	 * Lists keywords whose appearance in code represent the opening of a new block
	 *  causing an increase in indentation on the next line.
	 */
	public static final Set<String> blockOpeners = new HashSet<String>(
			Arrays.asList(
			new String[] {
				"begin",
				"module",
				"macromodule",
				"connectmodule",
				"checker",
				"primitive",
				"package",
				"function",
				"task",
				"class",
				"property",
				"generate",
				"specify",
				"clocking",
				"config",
				"table",
				"program",
				"interface",
				"case",
				"casez",
				"casex",
				"randcase",
				"covergroup",
				"sequence",
				"randsequence",

				// OVM utils
				"`ovm_field_utils_begin",
				"`ovm_object_utils_begin",
				"`ovm_object_param_utils_begin",
				"`ovm_component_utils_begin",
				"`ovm_component_param_utils_begin",
				"`ovm_sequence_utils_begin",
				"`ovm_sequencer_utils_begin",
				"`ovm_sequencer_param_utils_begin",

				// UVM utils
				"`uvm_field_utils_begin",
				"`uvm_object_utils_begin",
				"`uvm_object_param_utils_begin",
				"`uvm_component_utils_begin",
				"`uvm_component_param_utils_begin",

				// built-in statements which will cause an indentation increase
				"do",
				"if",
				"fork",
				"assert",
				"assume",
				"expect",
				"wait_order"
			}
			));

	/**
	 * Lists keywords whose appearance in code represent the ending of a block
	 *  causing a decrease in indentation of the current line.
	 */
	public static final Set<String> blockClosers = new HashSet<String>(
			Arrays.asList(
			new String[] {
				"end",
				"endmodule",
				"endconnectmodule",
				"endchecker",
				"endprimitive",
				"endpackage",
				"endfunction",
				"endtask",
				"endclass",
				"endproperty",
				"endgenerate",
				"endspecify",
				"endclocking",
				"endconfig",
				"endtable",
				"endprogram",
				"endinterface",
				"endcase",
				"endgroup",
				"endsequence",

				// OVM utils
				"`ovm_field_utils_end",
				"`ovm_object_utils_end",
				"`ovm_component_utils_end",
				"`ovm_sequence_utils_end",
				"`ovm_sequencer_utils_end",

				// UVM utils
				"`uvm_field_utils_end",
				"`uvm_object_utils_end",
				"`uvm_component_utils_end",

				// if-else
				"else",
				"join", "join_any", "join_none" // fork - join/join_any/join_none
			}
			));

	/**
	 * Statement keywords whose body may be a single statement without begin/end.
	 */
	public static final Set<String> statementKeywords = new HashSet<String>(
			Arrays.asList(
					// branches and loops
					"while", "else", "do", "if",
					// assertion statements
					"assert", "assume", "expect", "wait_order",
					// other
					"for", "forever", "foreach", "initial", "repeat", "always", "always_comb", "always_latch", "always_ff"
			));
}
