package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.msdldt.model.reflection.RfProject;

// Tree walker over the parsed AST. The rules here recognize label paths and the
// scenario invocation forms, dispatching on the node type and registering the
// invocation identifiers with the project.
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	/**
	 * Project that collects the identifier nodes of matched invocations; nothing in this class
	 * assigns it, so it must be set before a walk outside guessing mode, or addIdentifier fails
	 * and the exception goes to userExceptionHandler.
	 */
	private RfProject rfp;

	/**
	 * Matches one or more identifiers separated by token 140, each optionally followed by a
	 * number; the loop stops at the first node that is not 140.
	 */
	public final void label_path_expr(AST _t) throws RecognitionException {
		
		AST label_path_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			// A null node is replaced with ASTNULL so getType can be called and the end of the
			// child list reaches the tree-end alternative instead of a NullPointerException.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 152:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			// Type 3 (end of children) or another separator means the optional number is absent.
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
			_loop159:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ( (_t.getType()==140)) {
					match(_t, 140);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 152:
					{
						number(_t);
						_t = _retTree;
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
					break _loop159;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			// Errors are only reported and skipped outside syntactic-predicate guessing; while
			// guessing they must propagate so the enclosing predicate can reject this alternative.
			if (inputState.guessing() == 0) {
				reportError(ex);
				// Recovery moves to the next sibling so the walk goes on after a bad subtree
				// instead of failing again on the same node.
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the root node type to the parser for that invocation form; types 45 and 70 are
	 * single nodes consumed without any registration.
	 */
	public final void scenario_invocation(AST _t,
		String enclosing
	) throws RecognitionException {
		
		AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 7:
			{
				call_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 51:
			{
				serial_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 14:
			{
				emit_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 65:
			{
				wait_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 32:
			{
				match_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 35:
			{
				multi_match_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 41:
			{
				one_of_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 22:
			{
				first_of_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 44:
			{
				parallel_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 24:
			{
				if_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 47:
			{
				repeat_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 33:
			{
				mix_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 99:
			{
				user_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			default:
			{
				// Any other node type is not an invocation and triggers error recovery below.
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * The label is optional; when absent, lb stays null and add receives null for it. Only a with
	 * block (67) may follow the body.
	 */
	public final void first_of_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t103 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,22);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// The label and invocation node are combined with the incoming context before
					// the body is walked, so nested invocations receive the extended enclosing
					// name rather than the caller's.
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			{
				break;
			}
			case 67:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Children are walked from the first child down; restoring the saved root and taking
			// its sibling returns to the caller's level, just past the whole subtree.
			_t = __t103;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// Registration runs only after the full subtree matched and only when not
					// guessing, so trial parses never add identifiers to the project.
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * After the optional label the condition expression follows, so the alternatives that skip the
	 * label list every token that may start an expression.
	 */
	public final void if_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST if_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		AST el = null;
		
		try {      // for error handling
			AST __t162 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,24);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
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
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			} 
			expression(_t);
			_t = _retTree;
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			_loop172:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Each else node (13) must be followed by at least one nested if or block; _cnt171
				// enforces that minimum before leaving the inner loop.
				if ( (_t.getType()==13)) {
					el = _t==ASTNULL ? null:(AST)_t;
					match(_t,13);
					_t = _t.getNextSibling();
					{
					int _cnt171=0;
					_loop171:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 24:
						{
							// Nested ifs in an else chain get the enclosing name that already
							// includes this invocation.
							if_scenario_invocation(_t, enclosing);
							_t = _retTree;
							break;
						}
						case 97:
						{
							// Else blocks are tied to the else node with no label, so they cannot
							// be looked up through this invocation's label.
							scenario_invocation_block(_t,el,null, enclosing);
							_t = _retTree;
							break;
						}
						default:
						{
							if ( _cnt171>=1 ) { break _loop171; } else {throw getNoViableAltException(_t);}
						}
						}
						_cnt171++;
					} while (true);
					}
				}
				else {
					break _loop172;
				}
				
			} while (true);
			}
			_t = __t162;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Optional label, optional arguments (115), the body, then an optional then branch (57) and an
	 * optional else branch (13), in that fixed order.
	 */
	public final void match_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		AST th = null;
		AST el = null;
		
		try {      // for error handling
			AST __t130 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,32);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			// Arguments are walked after add so the enclosing name is already extended even though
			// arguments do not receive it.
			switch (_t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 57:
			{
				th = _t==ASTNULL ? null:(AST)_t;
				match(_t,57);
				_t = _t.getNextSibling();
				// The then and else blocks pass their own keyword node and a null label, unlike
				// the main block, which passes sc and lb.
				scenario_invocation_block(_t,th,null, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			// The else token is accepted here so a missing then branch falls through to the else
			// check below.
			case 13:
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
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 13:
			{
				el = _t==ASTNULL ? null:(AST)_t;
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t,el,null, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t130;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as the match form: optional label and arguments, body, then optional then and
	 * else branches.
	 */
	public final void multi_match_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		AST th = null;
		AST el = null;
		
		try {      // for error handling
			AST __t140 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,35);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 57:
			{
				th = _t==ASTNULL ? null:(AST)_t;
				match(_t,57);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t,th,null, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			case 13:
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
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 13:
			{
				el = _t==ASTNULL ? null:(AST)_t;
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t,el,null, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t140;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Optional label, optional arguments, the body, then an optional with block; the with block
	 * receives the extended enclosing name.
	 */
	public final void mix_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST mix_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t174 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,33);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 67:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t174;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts no arguments: after the optional label only the block (97) may follow.
	 */
	public final void one_of_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST one_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t132 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,41);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 67:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t132;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Optional label and arguments, body, then an optional with block, as in the mix form.
	 */
	public final void parallel_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST parallel_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t150 = _t;
			sc = _t==ASTNULL ? null:(AST)_t;
			match(_t,44);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 94:
			{
				lb = _t==ASTNULL ? null:(AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 67:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t150;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

}
