package ro.evvono.pssdt.parser;

import antlr.collections.impl.BitSet;

/**
 * ModelWalker tree parser: token name table and the predefined token sets
 * used by the walker's matching rules.
 */
public class ModelWalker extends antlr.TreeParser       implements ModelWalkerTokenTypes
 {

	/**
	 * Printable name of each token type, indexed by the type's numeric value. Position i must hold
	 * the name for type i, so inserting or removing an entry shifts every later name and
	 * misreports tokens in error messages. Keyword literals keep their surrounding double quotes
	 * so they read as source text. Synthetic tree-node types use bare upper-case names.
	 */
	public static final String _tokenNames[] = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"abstract\"",
		"\"action\"",
		"\"activity\"",
		"\"as\"",
		"\"assert\"",
		"\"before\"",
		"\"bind\"",
		"\"bins\"",
		"\"bit\"",
		"\"body\"",
		"\"bool\"",
		"\"buffer\"",
		"\"chandle\"",
		"\"class\"",
		"\"compile\"",
		"\"component\"",
		"\"const\"",
		"\"constraint\"",
		"\"covergroup\"",
		"\"coverpoint\"",
		"\"cross\"",
		"\"declaration\"",
		"\"default\"",
		"\"disable\"",
		"\"dist\"",
		"\"do\"",
		"\"dynamic\"",
		"\"else\"",
		"\"enum\"",
		"\"exec\"",
		"\"export\"",
		"\"extend\"",
		"\"false\"",
		"\"file\"",
		"\"float32\"",
		"\"float64\"",
		"\"foreach\"",
		"\"function\"",
		"\"has\"",
		"\"header\"",
		"\"if\"",
		"\"iff\"",
		"\"ignore_bins\"",
		"\"illegal_bins\"",
		"\"import\"",
		"\"in\"",
		"\"init\"",
		"\"init_up\"",
		"\"init_down\"",
		"\"inout\"",
		"\"input\"",
		"\"instance\"",
		"\"int\"",
		"\"lock\"",
		"\"match\"",
		"\"memory\"",
		"\"null\"",
		"\"option\"",
		"\"output\"",
		"\"override\"",
		"\"package\"",
		"\"parallel\"",
		"\"pool\"",
		"\"post_activity\"",
		"\"post_solve\"",
		"\"pre_solve\"",
		"\"private\"",
		"\"protected\"",
		"\"public\"",
		"\"pure\"",
		"\"rand\"",
		"\"randomize\"",
		"\"ref\"",
		"\"repeat\"",
		"\"replicate\"",
		"\"resource\"",
		"\"run_end\"",
		"\"run_start\"",
		"\"schedule\"",
		"\"select\"",
		"\"sequence\"",
		"\"share\"",
		"\"solve\"",
		"\"soft\"",
		"\"state\"",
		"\"static\"",
		"\"stream\"",
		"\"string\"",
		"\"struct\"",
		"\"super\"",
		"\"symbol\"",
		"\"target\"",
		"\"true\"",
		"\"type\"",
		"\"type_option\"",
		"\"typedef\"",
		"\"unique\"",
		"\"void\"",
		"\"while\"",
		"\"with\"",
		"\"__DVT__STATIC__CONST__OVERRIDE__\"",
		"\"forall\"",
		"\"break\"",
		"\"continue\"",
		"\"return\"",
		"\"array\"",
		"\"list\"",
		"\"map\"",
		"\"set\"",
		"\"join_branch\"",
		"\"join_select\"",
		"\"join_none\"",
		"\"join_first\"",
		"MODEL",
		"CAST_EXPRESSION",
		"COMPILE_IF_PACKAGE",
		"COMPILE_IF_COMPONENT",
		"COMPILE_IF_ACTION",
		"COMPILE_IF_STRUCT",
		"COMPILE_IF_PROCEDURAL",
		"COMPILE_IF_CONSTRAINT",
		"COMPILE_IF_COVERGROUP",
		"COMPILE_IF_OVERRIDE",
		"COMPILE_ASSERT",
		"COMPILE_HAS_EXPR",
		"STRUCT_DECLARATION",
		"EMPTY_INIT",
		"ARRAY_INIT",
		"MAP_INIT",
		"STRUCT_INIT",
		"ATTR_GROUP",
		"ATTR_FIELD",
		"FLOW_REF_FIELD",
		"RESOURCE_REF_FIELD",
		"ACTION_HANDLE_DECLARATION",
		"ACTIVITY_DATA_FIELD",
		"CONST_FIELD_DECLARATION",
		"STATIC_CONST_FIELD_DECLARATION",
		"ACTIVITY_LABELED_STMT",
		"ACTIVITY_STMT_LABEL",
		"ACTIVITY_STMT_BLOCK",
		"ACTIVITY_WHILE_REPEAT",
		"ACTIVITY_REPEAT_WHILE",
		"ACTIVITY_REPEAT",
		"ACTIVITY_REPLICATE",
		"ACTIVITY_ACTION_TRAVERSAL",
		"ACTIVITY_SCHEDULING_CONSTRAINT",
		"ENUM_ITEM",
		"EXTEND_ACTION",
		"EXTEND_COMPONENT",
		"EXTEND_ENUM",
		"EXTEND_STRUCT",
		"CONSTRAINT_DIST",
		"CONSTRAINT_IMPLY",
		"CONSTRAINT_EXPRESSION",
		"EXEC_BLOCK",
		"EXEC_BLOCK_TARGET_CODE",
		"EXEC_BLOCK_TARGET_FILE",
		"EXEC_BODY_SUPER",
		"PROCEDURAL_ASSIGN",
		"PROCEDURAL_BLOCK",
		"PROCEDURAL_DATA_DECLARATION",
		"PROCEDURAL_WHILE_REPEAT",
		"PROCEDURAL_REPEAT",
		"PROCEDURAL_REPEAT_WHILE",
		"PROCEDURAL_FUNCTION_CALL",
		"IMPORT_PACKAGE",
		"IMPORT_CLASS_DECLARATION",
		"IMPORT_FUNCTION",
		"TARGET_TEMPLATE_FUNCTION",
		"FUNCTION_DECLARATION_PROTOTYPE",
		"FUNCTION_DECLARATION",
		"FUNCTION_SIGNATURE",
		"FUNCTION_PARAMETER_LIST_PROTOTYPE",
		"FUNCTION_PARAMETER_PROTOTYPE",
		"FUNCTION_PROTOTYPE_REF_PATH",
		"FUNCTION_PARAMETER_LIST",
		"SYMBOL_CALL",
		"DATA_DECLARATION",
		"DATA_TYPE",
		"DATA_INSTANTIATION",
		"COMPONENT_DATA_DECLARATION",
		"COVERGROUP_TYPE_INSTANTIATION",
		"INLINE_COVERGROUP",
		"COVERGROUP_BODY_ITEMS",
		"COVERGROUP_PORTMAP_LIST_1",
		"COVERGROUP_PORTMAP_LIST_2",
		"SR",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"UNARY_LNOT",
		"UNARY_BNOT",
		"UNARY_BAND",
		"UNARY_BOR",
		"UNARY_BXOR",
		"COMPONENT_PATH",
		"HIERARCHICAL_ID",
		"TYPE_IDENTIFIER",
		"TRIPLE_DOUBLE_QUOTED_STRING_END",
		"FUNCTION_SYMBOL_ID",
		"STATIC_REF_PATH",
		"SELECT_BIT_SLICE",
		"SELECT_LIST_ITEM",
		"NUMBER_1",
		"NUMBER_2",
		"NUMBER_3",
		"RANGE_LIST",
		"RANGE_EXPR",
		"RANGE_LEXPR",
		"RANGE_REXPR",
		"PARAMETER_LIST",
		"PARAMETER_VALUES",
		"STATIC_CONST_OVERRIDE_ERROR",
		"INVALID_CHARS",
		"PREPROCESSOR",
		"DEFINE_WS",
		"KEYWORD",
		"INVALID_CHAR",
		"VALID_CHAR",
		"WS",
		"SL_COMMENT",
		"ML_COMMENT",
		",",
		";",
		"::*",
		"::",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"=",
		":=",
		":/",
		"<<",
		"+",
		"-",
		"&",
		"|",
		"^",
		"~",
		"!",
		"&&",
		"||",
		":",
		"?",
		"<",
		">",
		">",
		"<=",
		">=",
		"*",
		"/",
		"%",
		"==",
		"!=",
		".",
		"..",
		"..",
		"**",
		"+=",
		"-=",
		"*=",
		"/=",
		"%=",
		"&=",
		"|=",
		"^=",
		"<<=",
		">>=",
		"->",
		"ID",
		"ESCAPED_ID",
		"WS_OR_COMMENT",
		"NUMBER_FORMAT",
		"QUOTED_STRING",
		"DOUBLE_QUOTED_STRING",
		"TRIPLE_DOUBLE_QUOTED_STRING",
		"NEWLINE",
		"STRING_NEWLINE",
		"STRING_WS",
		"NUMBER_BASE",
		"UNSIGNED_NUMBER",
		"DECIMAL_DIGIT",
		"NUMBER_FORMAT_DIGIT",
		"DEFINE_ID",
		"C_DEFINE_DEFINITION",
		"C_IFDEF",
		"C_IFNDEF",
		"C_ELSE_DEF",
		"C_ENDIF_DEF",
		"C_INCLUDE"
	};

	/**
	 * Builds the raw words for _tokenSet_0. The token type t is a member when bit (t & 63) of
	 * data[t >> 6] is set. For example, type 130 lives in data[2] at bit 2.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[6];
		// A negative literal only means bit 63 of the word is set. Here that puts token type 63 in
		// the set; it is not a signed quantity.
		data[0]=-9223372036848484288L;
		data[1]=-9079256847705178112L;
		data[2]=864691143491726272L;
		// Words that are zero add no members. They only widen the array to cover higher token
		// types.
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	/**
	 * Built once when the class loads. The walker's matching rules test the current node type
	 * against this set.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[6];
		data[0]=6291456L;
		data[1]=-8935141626343325696L;
		data[2]=864902249720062144L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[6];
		data[0]=-9223372015375219680L;
		data[1]=-9115285611438145531L;
		data[2]=144392280290111554L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		// Ten words cover token types 0 through 639, more than the name table holds. Types past
		// the table never occur, so the extra zero words change nothing.
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527765581529144L;
		data[2]=0L;
		data[3]=0L;
		// The only nonzero word above data[1]. Its members fall in token types 256 through 319.
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[6];
		data[0]=21479555104L;
		data[1]=-9187343205476073471L;
		data[2]=277077181870082L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[6];
		data[0]=288249067849383936L;
		data[1]=576491538629003264L;
		data[2]=4380866641920L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=1152923772349579264L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		// Only five words are allocated. antlr's BitSet reports any type at 320 or above as
		// absent, the same as a zero word would.
		long[] data = new long[5];
		data[0]=2305843009238859776L;
		data[1]=2305843026393563136L;
		data[2]=0L;
		data[3]=0L;
		data[4]=0L;
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=2267751120896L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527766118400056L;
		data[2]=0L;
		// Value 256 sets bit 8 of word 3, adding token type 200. This is the only difference
		// between this set and _tokenSet_10.
		data[3]=256L;
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527766118400056L;
		data[2]=0L;
		data[3]=0L;
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	private static final long[] mk_tokenSet_11() {
		long[] data = new long[10];
		// _tokenSet_11, _tokenSet_12 and _tokenSet_22 share every word except data[3]. They differ
		// only in which of token types 192 through 255 they admit. Editing one of them must leave
		// the others as they are.
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		data[3]=-1324074783117429377L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = new long[10];
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		// Compared with _tokenSet_11, this value clears bit 13, so token type 205 is excluded
		// here.
		data[3]=-1324074783117437569L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	private static final long[] mk_tokenSet_13() {
		long[] data = new long[6];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199262952448L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
	private static final long[] mk_tokenSet_14() {
		long[] data = new long[6];
		data[0]=288249068386254848L;
		data[1]=538705922L;
		data[2]=9007199258738688L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	private static final long[] mk_tokenSet_15() {
		long[] data = new long[6];
		data[0]=288249068386254848L;
		data[1]=538705922L;
		data[2]=9007199258869760L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	private static final long[] mk_tokenSet_16() {
		long[] data = new long[8];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199263083520L;
		// This word is the only one that separates this set from _tokenSet_18. It adds members in
		// the range 192 through 255, which the six-word _tokenSet_18 cannot hold.
		data[3]=1374389534720L;
		data[4]=0L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		return data;
	}
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	private static final long[] mk_tokenSet_17() {
		long[] data = new long[10];
		data[0]=1161374618754228224L;
		data[1]=18542168922849336L;
		data[2]=-9223372036854775747L;
		data[3]=-1324199027935046273L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
	private static final long[] mk_tokenSet_18() {
		long[] data = new long[6];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199263083520L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());
	private static final long[] mk_tokenSet_19() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=1152923772357967872L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());
	private static final long[] mk_tokenSet_20() {
		long[] data = new long[10];
		// _tokenSet_20, _tokenSet_21 and _tokenSet_25 are identical apart from data[3]. A change
		// to the shared words has to be repeated in all three, or the related rules will accept
		// different node types.
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977187227617921L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_20 = new BitSet(mk_tokenSet_20());
	private static final long[] mk_tokenSet_21() {
		long[] data = new long[10];
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977187227626113L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_21 = new BitSet(mk_tokenSet_21());
	private static final long[] mk_tokenSet_22() {
		long[] data = new long[10];
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		data[3]=-1324074645678459393L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_22 = new BitSet(mk_tokenSet_22());
	private static final long[] mk_tokenSet_23() {
		// Five words, covering token types 0 through 319. Every member lies below 128, because
		// data[2] through data[4] are zero.
		long[] data = new long[5];
		data[0]=2306054115446228992L;
		data[1]=17179869184L;
		data[2]=0L;
		data[3]=0L;
		data[4]=0L;
		return data;
	}
	public static final BitSet _tokenSet_23 = new BitSet(mk_tokenSet_23());
	private static final long[] mk_tokenSet_24() {
		long[] data = new long[6];
		data[0]=21479555104L;
		// This word differs from _tokenSet_4's data[1] by bit 40 alone, so this set additionally
		// contains token type 104.
		data[1]=-9187342105964445695L;
		data[2]=277077181870082L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_24 = new BitSet(mk_tokenSet_24());
	private static final long[] mk_tokenSet_25() {
		long[] data = new long[10];
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977049788647553L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	public static final BitSet _tokenSet_25 = new BitSet(mk_tokenSet_25());

}
