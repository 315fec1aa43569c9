package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Common data structures (keyword sets, ignore lists, relationship paired keywords) used for auto-editing tasks
 * 
 */
public interface VlogAutoEditBaseKeywordSets {
	
	/**
	 * Used to define all possible opening or closing brackets
	 */
	public static final String[] openingBrackets = { "{", "[", "(" };
	/**
	 * Entries line up by index with openingBrackets, so index i of one array closes index i of the
	 * other.
	 */
	public static final String[] closingBrackets = { "}", "]", ")" };

	/**
	 * Words in the set below have to be all-lowercase
	 */
	public static final Set<String> terminatorKeywords = new HashSet<String>(Arrays.asList("end", "while", "else",
			"join", "}", "]", ")"));
	/**
	 * Keywords which advertise the presence of a while statement or relation
	 */
	public static final Set<String> whileKeywords = new HashSet<String>(Arrays.asList("while"));


	/**
	 * Maps the "terminator" keywords to the "opener" keywords they close
	 */
	public static final Map<String, String[]> pairedKeywords = new HashMap<String, String[]>() {
		private static final long serialVersionUID = 1L;

		{
			// Values list every opener the key may close. Example: "endmodule" accepts "module",
			// "macromodule" or "connectmodule".
			put("end", new String[] { "begin" });

			// endblock to block mappings
			put("endclass", new String[] { "class" });
			put("endmodule", new String[] { "module", "macromodule", "connectmodule" });
			put("endconnectmodule", new String[] { "connectmodule" });
			put("endinterface", new String[] { "interface" });
			put("endprogram", new String[] { "program" });
			put("endchecker", new String[] { "checker" });
			put("endclocking", new String[] { "clocking" });
			put("endconfig", new String[] { "config" });
			put("endfunction", new String[] { "function" });
			put("endtask", new String[] { "task" });
			put("endgenerate", new String[] { "generate" });
			put("endgroup", new String[] { "covergroup" });
			put("endpackage", new String[] { "package" });
			put("endprimitive", new String[] { "primitive" });
			put("endspecify", new String[] { "specify" });
			put("endtable", new String[] { "table" });
			put("endcase", new String[] { "case", "casex", "casez", "randcase" });
			put("endsequence", new String[] { "sequence", "randsequence" });
			put("endproperty", new String[] { "property" });

			// 'while' closes a 'do' block
			put("while", new String[] { "do" });

			// 'else' pairs with the constructs it may follow
			put("else", new String[] { "if", "assert", "assume", "expect", "wait_order" });

			put("join", new String[] { "fork" });
			put("join_any", new String[] { "fork" });
			put("join_none", new String[] { "fork" });

			// OVM utils macros
			put("`ovm_field_utils_end", new String[] { "`ovm_field_utils_begin" });
			put("`ovm_object_utils_end", new String[] { "`ovm_object_utils_begin", "`ovm_object_param_utils_begin" });
			put("`ovm_component_utils_end", new String[] { "`ovm_component_utils_begin",
					"`ovm_component_param_utils_begin" });
			put("`ovm_sequence_utils_end", new String[] { "`ovm_sequence_utils_begin" });
			put("`ovm_sequencer_utils_end", new String[] { "`ovm_sequencer_utils_begin",
					"`ovm_sequencer_param_utils_begin" });
			// UVM utils macros
			put("`uvm_field_utils_end", new String[] { "`uvm_field_utils_begin" });
			put("`uvm_object_utils_end", new String[] { "`uvm_object_utils_begin", "`uvm_object_param_utils_begin" });
			put("`uvm_component_utils_end", new String[] { "`uvm_component_utils_begin",
					"`uvm_component_param_utils_begin" });
			
			// bracket pairs, for lookups that only use pairs
			put("}", new String[] { "{" });
			put(")", new String[] { "(" });
			put("]", new String[] { "[" });

			put("`endif", new String[] { "`ifdef", "`ifndef" });
			// The preprocessor "`else" shares the openers of "`endif", so it closes an
			// "`ifdef"/"`ifndef" branch the same way.
			put("`else", new String[] { "`ifdef", "`ifndef" });
		}
	};
	
	/**
	 * This class is intended for usage inside the ignore Map below for the ignore rules
	 */
	class IgnoreRule {
		public String[] words;
		public HashSet<String> modifiers;
		/**
		 * exceedsThreshold tests threshold > iteration, so threshold 1 passes only for iteration 0
		 * and threshold 0 never passes.
		 */
		public int threshold;

		public IgnoreRule(String[] words, String[] modifierWords, int threshold) {
			this.words = words;
			this.modifiers = new HashSet<String>(Arrays.asList(modifierWords));
			this.threshold = threshold;
		}

		public IgnoreRule(String word) {
			// The one-word constructors leave modifiers null and threshold 0; hasModifier is
			// written to handle the null set.
			words = new String[] { word };
		}
		
		public IgnoreRule(String[] words) {
			this.words = words;
		}

		/**
		 * Check whether we match the first word of the rule
		 * @param currentWord The word to compare against the first word of the rule
		 * @return true if the given word equals the first word of the rule
		 */
		public boolean matchesFirstWord(String currentWord) {
			// A null word throws here; words must hold at least one entry.
			return currentWord.equals(words[0]);
		}
		
		/**
		 * Check whether a given word is a modifier used in this Ignore rule.
		 * @param word The word to verify against the modifier collection 
		 * @return true if the word is a member of the modifiers set
		 */
		public boolean hasModifier(String word) {
			if ((modifiers == null) || (!modifiers.contains(word))) {
				return false;
			}
			return true;
		}
		
		/**
		 * Check whether the threshold of this Ignore rule is greater than the given iteration
		 * @param iteration The iteration to compare against the threshold
		 * @return true if the threshold is greater than the iteration
		 */
		public boolean exceedsThreshold(int iteration) {
			if (this.threshold > iteration) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Ignore map for contextual ignore rules based on words standing near the relevant keyword.
	 * 
	 * The key of the map is the block keyword. The value is the set of rules whose preceding words (e.g. 'extern
	 * module', 'pure function') keep the keyword from being treated as a block opener.
	 */
	public static final Map<String, IgnoreRule[]> ignoreRules = new HashMap<String, IgnoreRule[]>() {
		private static final long serialVersionUID = 1L;

		{
			put("function", new IgnoreRule[] {
					new IgnoreRule(new String[] { "pure" }, new String[] { "virtual", "static", "protected", "local" }, 0),
					new IgnoreRule(new String[] { "extern" }, new String[] { "virtual", "static", "protected", "local" },
							0),
					new IgnoreRule(new String[] { "import" }, new String[] { "=", "context", "pure" }, 1), 
					new IgnoreRule(new String[] { "export" }, new String[] { "=", "context", "pure" }, 1), 
					new IgnoreRule("with"),
			});
			put("task", new IgnoreRule[] {
					new IgnoreRule(new String[] { "pure" }, new String[] { "virtual", "static", "protected", "local" }, 0),
					new IgnoreRule(new String[] { "extern" }, new String[] { "virtual", "static", "protected", "local" },
							0),
					new IgnoreRule(new String[] { "import" }, new String[] { "=", "context", "pure" }, 1), 
					new IgnoreRule(new String[] { "export" }, new String[] { "=", "context", "pure" }, 1),
					new IgnoreRule("forkjoin"),
			});
			// Exmple killing extern module
			put("module", new IgnoreRule[] {
					new IgnoreRule("extern"),
			});
			
			// Exmple killing extern macromodule
			put("macromodule", new IgnoreRule[] {
					new IgnoreRule("extern"),
			});
			
			// Exmple killing extern connectmodule
			put("connectmodule", new IgnoreRule[] {
					new IgnoreRule("extern"),
			});
			
			// Exmple killing extern program
			put("program", new IgnoreRule[] {
					new IgnoreRule("extern"),
			});
			// Exmple killing extern primitive
			put("primitive", new IgnoreRule[] {
					new IgnoreRule("extern"),
			});
			put("interface", new IgnoreRule[] {
					new IgnoreRule("extern"), 
					new IgnoreRule ("virtual")
			});
			
			put("class", new IgnoreRule[] { 
					new IgnoreRule("typedef")
			});
			
			put("clocking", new IgnoreRule[] { 
					new IgnoreRule("modport")	
			});

			put("sequence", new IgnoreRule[] { 
					new IgnoreRule("input"), 
					new IgnoreRule("inout"), 
					new IgnoreRule("output"),
					new IgnoreRule("cover"),
					new IgnoreRule("default") 
			});
			
			put("property", new IgnoreRule[] { 
					new IgnoreRule("assert"), 
					new IgnoreRule("assume"), 
					new IgnoreRule("cover"), 
					new IgnoreRule("restrict") 
			});
			
			put("checker", new IgnoreRule[] { 
					new IgnoreRule("int")
			});
			
			// ":" is a rule word here, so this rule can only match a colon token, not a word.
			put("config", new IgnoreRule[] {
				new IgnoreRule("int"),
				new IgnoreRule(":"),
			});
			
			put("table", new IgnoreRule[] {
					new IgnoreRule("int")
			});
			
			put("fork", new IgnoreRule[] {
					new IgnoreRule("disable"),
					new IgnoreRule("wait"),
			});
			
			put("join", new IgnoreRule[] {
					new IgnoreRule("rand")
			});
			
		}
	};
}
