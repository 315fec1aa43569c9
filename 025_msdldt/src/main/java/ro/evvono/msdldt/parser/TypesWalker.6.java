package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

public class TypesWalker extends TreeParser
implements TypesWalkerTokenTypes
{

	public final void do_declaration(AST _t) throws RecognitionException {
		
		AST do_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			// The "do" node is saved so the walk can come back to it after its children and move
			// on to its next sibling; the same save, descend, restore pattern is used by every
			// tree rule below.
			AST __t234 = _t;
			match(_t,12); // "do"
			_t = _t.getFirstChild();
			scenario_invocation(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Errors are reported and skipped only when no lookahead is running; inside a
			// lookahead they are rethrown so the caller's trial can catch them and choose another
			// path.
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery skips one sibling so the caller continues past the bad node instead of
				// failing on it again.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Every rule leaves the next unread node in _retTree, and callers read it back right after
		// the call; a rule that does not set it leaves the caller at a stale position.
		_retTree = _t;
	}

	public final void modifier_invocation(AST _t) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			// A null node is swapped for ASTNULL so getType() can be called at the end of a
			// sibling list; ASTNULL has no matching case and falls to the error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100: // USER_MODIFIER_INVOCATION
			{
				user_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 40: // "on"
			{
				on_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 27: // "in"
			{
				in_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 64: // "until"
			{
				until_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t289 = _t;
			match(_t,23); // "for"
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			hierarchical_expr(_t);
			_t = _retTree;
			{
			// Trailing "for" and "keep" children are read as constraint declarations; there may be
			// none of them, and the loop stops at the first other type.
			_loop291:
			do {
				if (_t==null) _t=ASTNULL;
				// "for" or "keep"
				if ((_t.getType()==23||_t.getType()==30)) {
					constraint_declaration(_t);
					_t = _retTree;
				}
				else {
					break _loop291;
				}
				
			} while (true);
			}
			_t = __t289;
			_t = _t.getNextSibling();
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void cover_argument(AST _t) throws RecognitionException {
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 6: // "buckets"
			{
				AST __t226 = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				{
				// The counter makes "buckets" need at least one range expression; with none at
				// all, the loop throws instead of breaking out.
				int _cnt229=0;
				_loop229:
				do {
					if (_t==null) _t=ASTNULL;
					// Types 85 and 88 are the only ones accepted as the start of a range
					// expression; the same check is used under "range" and in
					// hierarchical_expr_element.
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt229>=1 ) { break _loop229; } else {throw getNoViableAltException(_t);}
					}
					_cnt229++;
				} while (true);
				}
				_t = __t226;
				_t = _t.getNextSibling();
				break;
			}
			case 11: // "disable"
			{
				AST __t223 = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				{
				// The "disable" child has to be exactly "true" or "false"; any other child fails.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 21: // "false"
				{
					match(_t,21);
					_t = _t.getNextSibling();
					break;
				}
				case 60: // "true"
				{
					match(_t,60);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t223;
				_t = _t.getNextSibling();
				break;
			}
			case 15: // "exp"
			{
				AST __t224 = _t;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t224;
				_t = _t.getNextSibling();
				break;
			}
			case 19: // "event"
			{
				AST __t225 = _t;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t225;
				_t = _t.getNextSibling();
				break;
			}
			case 20: // "every"
			{
				AST __t227 = _t;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t227;
				_t = _t.getNextSibling();
				break;
			}
			case 25: // "ignore"
			{
				AST __t228 = _t;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t228;
				_t = _t.getNextSibling();
				break;
			}
			case 28: // "items"
			{
				AST __t229 = _t;
				match(_t,28);
				_t = _t.getFirstChild();
				{
				// "items" can have no identifiers at all, unlike "buckets" and "range", which need
				// at least one entry.
				_loop230:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==144)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop230;
					}
				} while (true);
				}
				_t = __t229;
				_t = _t.getNextSibling();
				break;
			}
			case 36: // "name"
			{
				AST __t230 = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t230;
				_t = _t.getNextSibling();
				break;
			}
			case 43: // "override"
			{
				AST __t231 = _t;
				match(_t,43);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t231;
				_t = _t.getNextSibling();
				break;
			}
			case 46: // "range"
			{
				AST __t232 = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				{
				// Like "buckets", "range" needs at least one range expression, and each one may be
				// followed by a UNIT node.
				int _cnt216=0;
				_loop216:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						// Type 3 is the end of the child list and 85 and 88 begin the next range,
						// so in these cases there is no UNIT node to consume.
						case 3:
						case 85:
						case 88:
						{
							break;
						}
						case 77: // UNIT
						{
							match(_t,77);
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
					else {
						if ( _cnt216>=1 ) { break _loop216; } else {throw getNoViableAltException(_t);}
					}
					_cnt216++;
				} while (true);
				}
				_t = __t232;
				_t = _t.getNextSibling();
				break;
			}
			case 55: // "text"
			{
				AST __t233 = _t;
				match(_t,55);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t233;
				_t = _t.getNextSibling();
				break;
			}
			case 56: // "title"
			{
				AST __t235 = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t235;
				_t = _t.getNextSibling();
				break;
			}
			case 63: // "unit"
			{
				AST __t236 = _t;
				match(_t,63);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t236;
				_t = _t.getNextSibling();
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/** Walks the interpolated parts of a string followed by its closing part. */
	public final void string(AST _t) throws RecognitionException {
		
		AST string_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			_loop353:
			do {
				// Each STRING_PART is followed by the expression it interpolates; a plain string
				// is just STRING_END with no parts before it.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==74)) { // STRING_PART
					match(_t,74);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
				}
				else {
					break _loop353;
				}
				
			} while (true);
			}
			// The closing STRING_END is required, so a string that ends without it fails here even
			// after its parts matched.
			match(_t,75); // STRING_END
			_t = _t.getNextSibling();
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void scenario_invocation(AST _t) throws RecognitionException {
		
		AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99: // USER_SCENARIO_INVOCATION
			{
				user_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 65: // "wait"
			{
				wait_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 45: // "pass"
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			// "pass" and E_CODE nodes are single leaves; they are matched and skipped with no
			// children walked.
			case 70: // E_CODE
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 41: // "one_of"
			{
				one_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 33: // "mix"
			{
				mix_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 47: // "repeat"
			{
				repeat_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 44: // "parallel"
			{
				parallel_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 51: // "serial"
			{
				serial_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 32: // "match"
			{
				match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 35: // "multi_match"
			{
				multi_match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 22: // "first_of"
			{
				first_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 24: // "if"
			{
				if_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 7: // "call"
			{
				call_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 14: // "emit"
			{
				emit_scenario_invocation(_t);
				_t = _retTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void hierarchical_expr_element(AST _t) throws RecognitionException {
		
		AST hierarchical_expr_element_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144: // ID
			{
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// A call's argument list is optional; the listed types mean nothing follows, or a
				// "." or range expression comes next.
				switch ( _t.getType()) {
				case 115: // "("
				{
					arguments(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 85:
				case 88:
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
				// Zero or more range expressions can follow the identifier, for example an
				// identifier followed by two index ranges.
				_loop253:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType()==85||_t.getType()==88))) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						break _loop253;
					}
					
				} while (true);
				}
				break;
			}
			case 95: // LABEL_PATH_EXPR
			{
				AST __t254 = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;
				_t = __t254;
				_t = _t.getNextSibling();
				break;
			}
			case 89: // CAST_OPERATOR
			{
				AST __t255 = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				_t = __t255;
				_t = _t.getNextSibling();
				break;
			}
			// Unlike CAST_OPERATOR, "is" is not a parent node here; the data type is its next
			// sibling rather than its child.
			case 29: // "is"
			{
				match(_t,29);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void label_path_expr(AST _t) throws RecognitionException {
		
		AST label_path_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// A NUMBER after the identifier is optional; type 3 (end of children) or a "." means
			// it is missing.
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 152: // NUMBER
			{
				number(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			// Each "." adds one more identifier, which can also carry an optional NUMBER, so a
			// path of three segments uses two loop passes.
			_loop259:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==140)) { // "."
					match(_t,140);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 140:
					{
						break;
					}
					case 152: // NUMBER
					{
						number(_t);
						_t = _retTree;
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
					break _loop259;
				}
				
			} while (true);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void argument(AST _t) throws RecognitionException {
		
		AST argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t296 = _t;
			match(_t,102); // ARGUMENT
			_t = _t.getFirstChild();
			{
			boolean synPredMatched298 = false;
			if (_t==null) _t=ASTNULL;
			// look ahead for a "name :" prefix
			if (((_t.getType()==90))) { // HIERARCHICAL_EXPR
				// The lookahead runs in guessing mode, so a failure inside is caught here and only
				// clears the flag instead of reporting an error; the saved node is restored
				// afterwards so the real walk starts from the same place.
				AST __t298 = _t;
				synPredMatched298 = true;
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
					synPredMatched298 = false;
				}
				_t = __t298;
				inputState.decGuessing(synPredMatched298);
			}
			// The argument is named only when the trial walk matched a hierarchical expression
			// followed by ":", and that pair is then walked again for real.
			if ( synPredMatched298 ) {
				hierarchical_expr(_t);
				_t = _retTree;
				match(_t,129); // ":"
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				// After the ":" an optional "default" or "soft" marker may come before the value;
				// the listed token types start the value with no marker, and any other type fails.
				switch ( _t.getType()) {
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case 74:
				case 75:
				case 82:
				case 83:
				case 84:
				case 85:
				case 88:
				case 90:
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
				case 152:
				{
					break;
				}
				case 10: // "default"
				{
					match(_t,10);
					_t = _t.getNextSibling();
					break;
				}
				case 53: // "soft"
				{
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
			else if (!(_tokenSet_5.member(_t.getType()))) {
				throw getNoViableAltException(_t);
			}
			
			}
			expression(_t);
			_t = _retTree;
			_t = __t296;
			_t = _t.getNextSibling();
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * The index of each entry equals the token type number matched in this walker; for example, 12
	 * is "do" and 144 is ID, so the entries must stay in this order.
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
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 582408029094810368L, 85899411521L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 576743328008110336L, 68719476801L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 2447560149057664L, 34359738434L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { -9115206411937609664L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	}
