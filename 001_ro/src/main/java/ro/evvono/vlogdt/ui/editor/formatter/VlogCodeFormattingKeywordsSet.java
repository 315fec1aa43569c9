package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enum singleton holding the Verilog keyword sets.
 */
public enum VlogCodeFormattingKeywordsSet {

	/**
	 * Single shared instance; all sets are built once when the enum is initialized.
	 */
	INSTANCE;

	public final String BEGIN_KEYWORD_VALUE = "begin";

	/**
	 * code blocks keywords (that generate indentation)
	 */
	protected final Set<String> OPEN_CODE_BLOCK_KEYWORDS = new HashSet<String>(
			Arrays.asList(new String[] {
					"module", "macromodule", "connectmodule", "checker", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"primitive", "package", "function", "task", "class", "property", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					"generate", "specify", "clocking", "config", "table", "program", "interface", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"case", "casez", "casex", "randcase", "covergroup", "sequence", "randsequence", "fork", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					// preprocessor directives
					"`ifdef", "`ifndef", "`else", "`elsif", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					BEGIN_KEYWORD_VALUE }));

	/**
	 * code block close keywords (that generate unindentation).
	 */
	protected final Set<String> CLOSE_CODE_BLOCK_KEYWORDS = new HashSet<String>(Arrays.asList(new String[] {
			"endmodule", "endconnectmodule", "endchecker", "endprimitive", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"endpackage", "endfunction", "endtask", "endclass", "endproperty", "endgenerate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"endspecify", "endclocking", "endconfig", "endtable", "endprogram", "endinterface", "endcase", "endgroup", "endsequence", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"join", "join_any", "join_none", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// preprocessor directives
			"`endif", //$NON-NLS-1$
			"end" }));//$NON-NLS-1$

	/**
	 * code blocks keywords (that generate indentation)
	 */
	protected final Set<String> OPEN_KEYWORDS = new HashSet<String>(Arrays.asList(new String[] {
			"module", "macromodule", "connectmodule", "checker", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"primitive", "package", "function", "task", "class", "property", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"generate", "specify", "clocking", "config", "table", "program", "interface", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"case", "casez", "casex", "randcase", "covergroup", "sequence", "randsequence", "fork", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"always", "always_ff", "always_latch", "always_comb", "initial", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"for", "foreach", "forever", "do", "repeat", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"assert", "assume", "expect", "wait_order", "assign", "cover" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}));

	/**
	 * code block close keywords (if can be matched to any open keywords).
	 */
	protected final Set<String> CLOSE_KEYWORDS = new HashSet<String>(Arrays.asList(new String[] {
			"endmodule", "endconnectmodule", "endchecker", "endprimitive", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"endpackage", "endfunction", "endtask", "endclass", "endproperty", "endgenerate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"endspecify", "endclocking", "endconfig", "endtable", "endprogram", "endinterface", "endcase", "endgroup", "endsequence", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"join", "join_any", "join_none" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}));

	/**
	 * special block keywords.
	 */
	protected final Set<String> SPECIAL_KEYWORDS = new HashSet<String>(Arrays.asList(new String[] { "end", "if", "else",
			"while", "default", "constraint", "with", "inside"
	}));

	/**
	 * cover appears both here and among the open keywords.
	 */
	protected final Set<String> SIMPLE_KEYWORDS = new HashSet<String>(Arrays.asList(new String[] {
			// coverage
			"cover",
			"input", "inout", "output",
			"restrict", "extern", "virtual", "import", "int", "export", "typedef", "enum", "pure",
			"disable", "wait"
	}));

	/**
	 * Preprocessor related keywords.
	 */
	protected final Set<String> OPEN_PREPROCS = new HashSet<String>(Arrays.asList(new String[] {
			"`ifdef", "`ifndef" }));

	protected final Set<String> CLOSE_PREPROCS = new HashSet<String>(Arrays.asList(new String[] {
			"`endif" }));

	protected final Set<String> MIDDLE_PREPROCS = new HashSet<String>(Arrays.asList(new String[] { "`else", "`elsif" }));

	protected final Set<String> SIMPLE_PREPROCS = new HashSet<String>(Arrays.asList(new String[] {
			"`begin_keywords", "`end_keywords", "`celldefine", "`endcelldefine", "`resetall", "`nounconnected_drive", "`undefineall"
	}));

	protected final Set<String> COMPLEX_PREPROCS = new HashSet<String>(Arrays.asList(new String[] {
			"`define", "`include", "`line", "`timescale", "`undef", "`default_nettype", "`pragma",
			"`unconnected_drive" }));

	/**
	 * Must come after the five preprocessor sets, since field initializers run in order and
	 * earlier sets would still be null.
	 */
	protected final Set<String> ALL_PREPROCS = collectAllPreprocs();

	private Set<String> collectAllPreprocs() {
		Set<String> ALL_PREPROCS = new HashSet<String>();
		ALL_PREPROCS.addAll(OPEN_PREPROCS);
		ALL_PREPROCS.addAll(CLOSE_PREPROCS);
		ALL_PREPROCS.addAll(MIDDLE_PREPROCS);
		ALL_PREPROCS.addAll(SIMPLE_PREPROCS);
		ALL_PREPROCS.addAll(COMPLEX_PREPROCS);
		return ALL_PREPROCS;
	}

	/**
	 * Assignment operators.
	 */
	protected final Set<String> ASSIGNMENT_OPERATORS = new HashSet<String>(Arrays.asList(new String[] {
			"=",
			"+=", "-=",
			"*=", "/=", "%=", "&=", "|=", "^=", ">>=", "<<=",
			">>>=",
			"<<<=",
			":=", ":/",
			"<=",
			// implication operators
			"|->", "|=>"
	}));

	/**
	 * Relational operators
	 */
	protected final Set<String> RELATIONAL_OPERATORS = new HashSet<String>(Arrays.asList(new String[] { "<", "<=", ">", ">=" }));

	/**
	 * Equality operators
	 */
	protected final Set<String> EQUALITY_OPERATORS = new HashSet<String>(Arrays.asList(new String[] { "==", "!=" }));

	/**
	 * Lookup table of keyword pairs for which no indentation is generated.
	 */
	protected final Map<String[], String[]> SKIP_INDENT_KEYWORD_PAIRS = new HashMap<String[], String[]>() {
		private static final long serialVersionUID = 1L;

		{
			// Each entry lists preceding keywords that stop the following keyword from opening an
			// indented block, for example typedef class or extern function.
			put(new String[] { "typedef" }, new String[] { "interface", "class" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			put(new String[] { "modport" }, new String[] { "clocking" }); //$NON-NLS-1$ //$NON-NLS-2$
			put(new String[] { "wait" }, new String[] { "fork" }); //$NON-NLS-1$ //$NON-NLS-2$
			put(new String[] { "disable" }, new String[] { "fork" }); //$NON-NLS-1$ //$NON-NLS-2$
			put(new String[] { "cover", "restrict", "assert", "assume" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					new String[] { "property" }); //$NON-NLS-1$
			put(new String[] { "input", "inout", "output", "cover", "default" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					new String[] { "sequence" }); //$NON-NLS-1$
			put(new String[] { "extern", "with", "import", "pure", "export" }, new String[] { "function" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			put(new String[] { "extern", "pure", "import", "export" }, new String[] { "task" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			put(new String[] { "int" }, new String[] { "checker", "config", "table" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			put(new String[] { "extern" }, new String[] { "module", "macromodule", "program", "primitive" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			put(new String[] { "virtual", "extern" }, new String[] { "interface" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			put(new String[] { "interface" }, new String[] { "class" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	/**
	 * Suffixes of the `[ou]vm_* macros that open a block.
	 */
	protected final Set<String> XVM_MACRO_OPEN_SUFFIXES = new HashSet<String>(Arrays.asList(new String[] {
			// `xvm_field_
			"_field_utils_begin", //$NON-NLS-1$
			// `xvm_*_component_
			"_component_utils_begin", //$NON-NLS-1$
			"_component_abstract_utils_begin", //$NON-NLS-1$
			"_component_param_utils_begin", //$NON-NLS-1$
			"_component_abstract_param_utils_begin", //$NON-NLS-1$
			// `xvm_*_object_
			"_object_utils_begin", //$NON-NLS-1$
			"_object_abstract_utils_begin", //$NON-NLS-1$
			"_object_param_utils_begin", //$NON-NLS-1$
			"_object_abstract_param_utils_begin", //$NON-NLS-1$
			// `xvm_*_sequence_
			"_sequence_utils_begin", //$NON-NLS-1$
			// `xvm_*_sequencer_
			"_sequencer_utils_begin", //$NON-NLS-1$
			"_sequencer_param_utils_begin" }));//$NON-NLS-1$

	/**
	 * Suffixes of the `[ou]vm_* macros that close a block.
	 */
	protected final Set<String> XVM_MACRO_CLOSE_SUFFIXES = new HashSet<String>(Arrays.asList(new String[] {
			// `xvm_field_
			"_field_utils_end", //$NON-NLS-1$
			// `xvm_*_component_
			"_component_utils_end", //$NON-NLS-1$
			"_component_abstract_utils_end", //$NON-NLS-1$
			"_component_param_utils_end", //$NON-NLS-1$
			"_component_abstract_param_utils_end", //$NON-NLS-1$
			// `xvm_*_object_
			"_object_utils_end", //$NON-NLS-1$
			"_object_abstract_utils_end", //$NON-NLS-1$
			"_object_param_utils_end", //$NON-NLS-1$
			"_object_abstract_param_utils_end", //$NON-NLS-1$
			// `xvm_*_sequence_
			"_sequence_utils_end", //$NON-NLS-1$
			// `xvm_*_sequencer_
			"_sequencer_utils_end" }));//$NON-NLS-1$

	/**
	 * Characters excluded from boundary alignment.
	 */
	protected final Set<Character> WITHOUT_BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(new Character[] { ';', '{',
			'}' }));

	/**
	 * Characters used for boundary alignment.
	 */
	protected final Set<Character> BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(new Character[] { ';', '{', '}', ')',
			'(', ']', '[', ',' }));
}
