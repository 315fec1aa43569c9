package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker for MSDL syntax trees.
 */
public class MSDLWalker extends TreeParser implements MSDLWalkerTokenTypes {

	/**
	 * Walks a NUMBER node plus an optional UNIT sibling, building a flat subtree of the two.
	 */
	public final void number(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST number_AST = null;
		AST s_AST = null;

		try {      // for error handling
			s_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, s_AST);
			match(_t,NUMBER);
			_t = _t.getNextSibling();
			{
			// A null sibling marks the end of a child list. It is replaced by ASTNULL so that
			// getType() can be switched on without a null check, and ASTNULL then counts as the
			// end marker in the case lists.
			if (_t==null) _t=ASTNULL;
			// An optional UNIT may follow a number. Every type listed here may come after a bare
			// number, so it ends the rule without consuming anything. Any other type is a syntax
			// error.
			switch ( _t.getType()) {
			case 3:
			case 5:
			case 21:
			case 27:
			case 38:
			case 42:
			case 60:
			case 66:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case RANGE_LEXPR:
			case RANGE_REXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case QUALIFIED_EVENT:
			case SCENARIO_INVOCATION_BLOCK:
			case 122:
			case 123:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 137:
			case 138:
			case 139:
			case 140:
			case 143:
			case NUMBER:
			{
				break;
			}
			case UNIT:
			{
				AST tmp6_AST = null;
				tmp6_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp6_AST);
				match(_t,UNIT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			number_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			// In normal mode the error is reported and one node is skipped so the walk can go on.
			// While guessing, the exception is passed up so the trial fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		// Callers read the built subtree from returnAST and the next node from _retTree. Both must
		// be set even after a recovered error, when the subtree may be null.
		returnAST = number_AST;
		_retTree = _t;
	}

	/**
	 * Walks one element of a hierarchical expression: an identifier with optional arguments and
	 * range suffixes, a cast, a token-29 type test, or a label path.
	 */
	public final void hierarchical_expr_element(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST hierarchical_expr_element_AST = null;

		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				if (_t==null) _t=ASTNULL;
				// An identifier may be followed by an argument list (token 115) or by nothing. The
				// listed types are the ones allowed to come next without arguments.
				switch ( _t.getType()) {
				case 3:
				case RANGE_EXPR:
				case LIST_EXPR:
				case 140:
				{
					break;
				}
				case 115:
				{
					arguments(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				{
				_loop35:
				do {
					if (_t==null) _t=ASTNULL;
					// Range and list suffixes may repeat, as in a[1][2]. The loop consumes each
					// one and stops at the first node of any other type.
					if (((_t.getType()==RANGE_EXPR) || (_t.getType()==LIST_EXPR))) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop35;
					}

				} while (true);
				}
				hierarchical_expr_element_AST = currentAST.root;
				break;
			}
			case CAST_OPERATOR:
			{
				AST __t29 = _t;
				AST tmp9_AST = null;
				tmp9_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp9_AST);
				// Entering a child list follows the same pattern each time: save the builder, make
				// the new node the root, walk the children, then restore the builder and step to
				// the parent's next sibling. Leaving out the restore would attach later siblings
				// under this node.
				ASTPair __currentAST29 = currentAST.copy();
				// Children added from here on go beneath the CAST_OPERATOR node and not beside it.
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				// Restoring the saved pair returns to the sibling level with the cast node already
				// attached as one child.
				currentAST = __currentAST29;
				_t = __t29;
				_t = _t.getNextSibling();
				hierarchical_expr_element_AST = currentAST.root;
				break;
			}
			// Token 29 has no child list. The data type is its following sibling, so the cursor
			// moves sideways and not down.
			case 29:
			{
				AST tmp10_AST = null;
				tmp10_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp10_AST);
				match(_t,29);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				hierarchical_expr_element_AST = currentAST.root;
				break;
			}
			case LABEL_PATH_EXPR:
			{
				AST __t42 = _t;
				AST tmp14_AST = null;
				tmp14_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp14_AST);
				ASTPair __currentAST42 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST42;
				_t = __t42;
				_t = _t.getNextSibling();
				hierarchical_expr_element_AST = currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		returnAST = hierarchical_expr_element_AST;
		_retTree = _t;
	}

	/**
	 * Walks a label path: an identifier with an optional number, then any number of token-140
	 * separators, each followed by another identifier and optional number.
	 */
	public final void label_path_expr(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST label_path_expr_AST = null;
		AST tmp18_AST = null;

		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NUMBER:
			{
				number(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Ending here without a number is allowed only at the end of the list or before
			// another separator.
			case 3:
			case 140:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			_loop46:
			do {
				if (_t==null) _t=ASTNULL;
				// Only token 140 continues the path. Token 3, the end of the list, and anything
				// else leave the loop, and the caller then checks what follows.
				if ((_t.getType()==140)) {
					tmp18_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp18_AST);
					match(_t,140);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NUMBER:
					{
						number(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case 3:
					case 140:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
				}
				else {
					break _loop46;
				}

			} while (true);
			}
			label_path_expr_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		returnAST = label_path_expr_AST;
		_retTree = _t;
	}

	/**
	 * Walks one ARGUMENT node: an optional name part followed by a required expression, all under
	 * the ARGUMENT root.
	 */
	public final void argument(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST argument_AST = null;

		try {      // for error handling
			AST __t110 = _t;
			AST tmp19_AST = null;
			tmp19_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp19_AST);
			ASTPair __currentAST110 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,ARGUMENT);
			_t = _t.getFirstChild();
			{
			// The argument body is tried first in guessing mode: if a hierarchical expression
			// followed by token 129 matches, the argument has a name part. The walk then restarts
			// from the saved node, so the trial leaves neither the tree position nor the built AST
			// changed.
			boolean synPredMatched113 = false;
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==HIERARCHICAL_EXPR))) {
				AST __t113 = _t;
				synPredMatched113 = true;
				// Guessing makes error handlers rethrow instead of reporting, so a failed trial
				// only clears the flag and is never reported as a syntax error.
				inputState.incGuessing();
				try {
					{
					hierarchical_expr(_t);
					_t = _retTree;
					match(_t,129);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched113 = false;
				}
				// The cursor is reset whether the trial succeeded or not. The real match below
				// must start from the same node the trial started from.
				_t = __t113;
				inputState.decGuessing(synPredMatched113);
			}
			if ( synPredMatched113 ) {
				hierarchical_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				AST tmp21_AST = null;
				tmp21_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(_t,129);
				_t = _t.getNextSibling();
				{
				// After the name, a token 10 or token 53 may follow. Every other listed type is a
				// token that can start the expression, so it is left for expression() to consume.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case 122:
				case 123:
				case 130:
				case 131:
				case 132:
				case 133:
				case 134:
				case 135:
				case 136:
				case 137:
				case 138:
				case 139:
				case 143:
				case NUMBER:
				{
					break;
				}
				case 10:
				{
					AST tmp22_AST = null;
					tmp22_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp22_AST);
					match(_t,10);
					_t = _t.getNextSibling();
					break;
				}
				case 53:
				{
					AST tmp23_AST = null;
					tmp23_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp23_AST);
					match(_t,53);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
			}
			else if ((_tokenSet_5.member(_t.getType()))) {
			}
			else {
				throw getNoViableAltException(_t);
			}

			}
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST110;
			_t = __t110;
			_t = _t.getNextSibling();
			argument_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		returnAST = argument_AST;
		_retTree = _t;
	}

	/**
	 * Walks a QUALIFIER node: an identifier, then a value that is token 60, token 21 or another
	 * identifier.
	 */
	public final void qualifier(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST qualifier_AST = null;
		AST true_AST = null;
		AST false_AST = null;

		try {      // for error handling
			AST __t140 = _t;
			AST tmp24_AST = null;
			tmp24_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp24_AST);
			ASTPair __currentAST140 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,QUALIFIER);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 60:
			{
				true_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, true_AST);
				match(_t,60);
				_t = _t.getNextSibling();
				break;
			}
			case 21:
			{
				false_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, false_AST);
				match(_t,21);
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST140;
			_t = __t140;
			_t = _t.getNextSibling();
			qualifier_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		returnAST = qualifier_AST;
		_retTree = _t;
	}


	/**
	 * Display names indexed by token type. Indices must stay in step with MSDLWalkerTokenTypes, or
	 * error messages will name the wrong tokens.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"actor\"",
		"\"and\"",
		"\"buckets\"",
		"\"call\"",
		"\"cover\"",
		"\"def\"",
		"\"default\"",
		"\"disable\"",
		"\"do\"",
		"\"else\"",
		"\"emit\"",
		"\"exp\"",
		"\"empty\"",
		"\"external\"",
		"\"extend\"",
		"\"event\"",
		"\"every\"",
		"\"false\"",
		"\"first_of\"",
		"\"for\"",
		"\"if\"",
		"\"ignore\"",
		"\"import\"",
		"\"in\"",
		"\"items\"",
		"\"is\"",
		"\"keep\"",
		"\"list\"",
		"\"match\"",
		"\"mix\"",
		"\"modifier\"",
		"\"multi_match\"",
		"\"name\"",
		"\"not\"",
		"\"null\"",
		"\"of\"",
		"\"on\"",
		"\"one_of\"",
		"\"or\"",
		"\"override\"",
		"\"parallel\"",
		"\"pass\"",
		"\"range\"",
		"\"repeat\"",
		"\"record\"",
		"\"sample\"",
		"\"scenario\"",
		"\"serial\"",
		"\"set\"",
		"\"soft\"",
		"\"struct\"",
		"\"text\"",
		"\"title\"",
		"\"then\"",
		"\"type\"",
		"\"trace\"",
		"\"true\"",
		"\"try\"",
		"\"undefined\"",
		"\"unit\"",
		"\"until\"",
		"\"wait\"",
		"\"weighted\"",
		"\"with\"",
		"\"$e_code\"",
		"\"$end\"",
		"E_CODE",
		"EOL",
		"INDENT",
		"DEDENT",
		"STRING_PART",
		"STRING_END",
		"STATEMENTS",
		"UNIT",
		"ENUM_ITEM",
		"EXTEND_ENUM",
		"EXTEND_STRUCT",
		"EXTEND_SCENARIO",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"UNARY_LNOT",
		"RANGE_EXPR",
		"RANGE_LEXPR",
		"RANGE_REXPR",
		"LIST_EXPR",
		"CAST_OPERATOR",
		"HIERARCHICAL_EXPR",
		"QUALIFIED_EVENT",
		"QUALIFIED_NAME",
		"DATA_TYPE",
		"LABEL",
		"LABEL_PATH_EXPR",
		"STRUCT_MEMBERS_BLOCK",
		"SCENARIO_INVOCATION_BLOCK",
		"FIELD_DECLARATION",
		"USER_SCENARIO_INVOCATION",
		"USER_MODIFIER_INVOCATION",
		"PARAMETER",
		"ARGUMENT",
		"ARGUMENT_NAME",
		"QUALIFIER",
		"INVALID_CHARS",
		"KEYWORD",
		"INVALID_CHAR",
		"VALID_CHAR",
		"WS",
		"WS_NL_START",
		"SL_COMMENT",
		"ML_COMMENT",
		",",
		";",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"=",
		"+",
		"-",
		"&",
		"|",
		"^",
		"~",
		"!",
		":",
		"?",
		"<",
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
		"@",
		"=>",
		"ID",
		"STRING_SPLIT",
		"NEWLINE",
		"END_OF_FILE",
		"RAW_NEWLINE",
		"NUMBER_DEC",
		"NUMBER_HEX",
		"NUMBER_REAL",
		"NUMBER",
		"IMPORT",
		"FILE_PATH",
		"E_CODE_SECTION"
	};

	/**
	 * Each long array is a bit set of token types, 64 per word, used for lookahead membership
	 * tests. The bits must match the token numbering.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 582408029094810368L, 85899411521L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { -9115206411937609664L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 576743328008110336L, 68719476801L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 2447560149057664L, 34359738434L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
}
