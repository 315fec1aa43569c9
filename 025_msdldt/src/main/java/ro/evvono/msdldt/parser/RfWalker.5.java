package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfProject;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {
	private RfProject rfp;
	public final void field_declaration(AST _t) throws RecognitionException {
		
		AST field_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST i = null;
		AST sampleNode = null;

		Runnable finalizeField = null;
		AST identNode = null;
		DataType type = null;
		// Fields default to RAND; only the optional leading token 128 switches them to NONE.
		FieldModifier modifier = FieldModifier.RAND;
		
		try {      // for error handling
			AST __t107 = _t;
			match(_t,98);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Token 144 starts the identifier, meaning no modifier token is present and the
			// default stays.
			case 128:
			{
				match(_t,128);
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						modifier = FieldModifier.NONE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
				}
				break;
			}
			case 144:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Kept before identifier() advances _t, so the field is named and placed by the
			// identifier node; null when the walker is at ASTNULL.
			identNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 93:
			{
				type=data_type(_t);
				_t = _retTree;
				break;
			}
			// Tokens 3, 49 and 67 mean no data type follows, so type stays null and the field is
			// started untyped.
			case 3:
			case 49:
			case 67:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The field is started only after the optional data type is read, so its type is known
			// when startField is called.
			if (0 == inputState.guessing()) {
				{
					try {
						if (identNode != null) {
							LineInfo startLine = getLineInfo(identNode);
							CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
							RfProject.ElementContainer container = rfp.startField(identNode.getText(), modifier, type,startLine, startLine, comment);
							setTransientInfo(container,null, identNode);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 49:
			{
				sampleNode=sample(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						// A sample clause adds its qualified event as a separate field with
						// modifier NONE and no type or comment.
						if (sampleNode != null) {
							LineInfo startLine = getLineInfo(sampleNode);
							RfProject.ElementContainer container = rfp.startField(sampleNode.getText(),FieldModifier.NONE, null, startLine, startLine, null);
							setTransientInfo(container,null, sampleNode);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 3:
			case 67:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				// The with block receives no id and an empty enclosing name, so it adds no extra
				// field.
				with_block(_t,BlockKind.WITH,null,"");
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
			// Restores the field node and steps to its sibling, so the caller resumes after the
			// whole subtree whatever the children consumed.
			_t = __t107;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeField != null) finalizeField.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the invocation kind token; the enclosing name is passed through unchanged to
	 * the chosen rule.
	 */
	public final void modifier_invocation(AST _t, String enclosing) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 40:
			{
				on_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 64:
			{
				until_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 27:
			{
				in_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case 100:
			{
				user_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	public final String  cover_argument(AST _t) throws RecognitionException {
		String name = null
;
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id_arg = null;
		AST id_comma = null;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 6:
			{
				AST __t242 = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				{
				// At least one range_expr is required under token 6; an empty child list throws.
				int _cnt244=0;
				_loop244:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == 85 || _t.getType() == 88)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						// The first non-range child ends the loop once one range was read; before
						// that it is an error.
						if ( _cnt244>=1 ) { break _loop244; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt244++;
				} while (true);
				}
				_t = __t242;
				_t = _t.getNextSibling();
				break;
			}
			case 11:
			{
				AST __t245 = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 21:
				{
					match(_t,21);
					_t = _t.getNextSibling();
					break;
				}
				case 60:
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
				_t = __t245;
				_t = _t.getNextSibling();
				break;
			}
			case 15:
			{
				AST __t246 = _t;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t246;
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				AST __t247 = _t;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t247;
				_t = _t.getNextSibling();
				break;
			}
			case 20:
			{
				AST __t248 = _t;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t248;
				_t = _t.getNextSibling();
				break;
			}
			case 25:
			{
				AST __t249 = _t;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t249;
				_t = _t.getNextSibling();
				break;
			}
			case 28:
			{
				AST __t250 = _t;
				match(_t,28);
				_t = _t.getFirstChild();
				{
				// Zero or more identifiers are accepted under token 28.
				_loop262:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == 144)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop262;
					}
					
				} while (true);
				}
				_t = __t250;
				_t = _t.getNextSibling();
				break;
			}
			case 36:
			{
				AST __t251 = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				id_arg = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						// Only the 36 and 43 forms yield a name; every other argument kind returns
						// null.
						name = id_arg == null ? null : id_arg.getText();
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				_t = __t251;
				_t = _t.getNextSibling();
				break;
			}
			case 43:
			{
				AST __t252 = _t;
				match(_t,43);
				_t = _t.getFirstChild();
				id_comma = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						name = id_comma == null ? null : id_comma.getText();
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				_t = __t252;
				_t = _t.getNextSibling();
				break;
			}
			case 46:
			{
				AST __t253 = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				{
				int _cnt255=0;
				_loop255:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == 85 || _t.getType() == 88)) {
						range_expr(_t);
						_t = _retTree;
						{
						if (_t==null) _t=ASTNULL;
						// Each range under token 46 may be followed by an optional separator token
						// 77 before the next range or the end.
						switch ( _t.getType()) {
						case 77:
						{
							match(_t,77);
							_t = _t.getNextSibling();
							break;
						}
						case 3:
						case 85:
						case 88:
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
						if ( _cnt255>=1 ) { break _loop255; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt255++;
				} while (true);
				}
				_t = __t253;
				_t = _t.getNextSibling();
				break;
			}
			case 55:
			{
				AST __t256 = _t;
				match(_t,55);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t256;
				_t = _t.getNextSibling();
				break;
			}
			case 56:
			{
				AST __t257 = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t257;
				_t = _t.getNextSibling();
				break;
			}
			case 63:
			{
				AST __t258 = _t;
				match(_t,63);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t258;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return name
;
	}
	
	public final void range_expr(AST _t) throws RecognitionException {
		
		AST range_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 85:
			{
				AST __t279 = _t;
				match(_t,85);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				// Under token 85 the leading expression is optional: tokens 3, 86 and 87 mean it
				// is absent.
				switch ( _t.getType()) {
				case 3:
				case 86:
				case 87:
				{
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
					expression(_t);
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
				if (_t==null) _t=ASTNULL;
				// Optional child 86 is checked before optional child 87, so the two may appear
				// only in that order.
				switch ( _t.getType()) {
				case 86:
				{
					AST __t281 = _t;
					match(_t,86);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t281;
					_t = _t.getNextSibling();
					break;
				}
				case 3:
				case 87:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 87:
				{
					AST __t282 = _t;
					match(_t,87);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t282;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t279;
				_t = _t.getNextSibling();
				break;
			}
			case 88:
			{
				AST __t283 = _t;
				match(_t,88);
				_t = _t.getFirstChild();
				{
				int _cnt285=0;
				_loop285:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == 85 || _t.getType() == 88)) {
						// Token 88 nests at least one range, recursively, so nested range lists of
						// any depth are walked.
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt285>=1 ) { break _loop285; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt285++;
				} while (true);
				}
				_t = __t283;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	public final void string(AST _t) throws RecognitionException {
		
		AST string_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			// Zero or more pairs of token 74 followed by an expression, then exactly one closing
			// token 75.
			_loop1182:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == 74)) {
					match(_t,74);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
				}
				else {
					break _loop1182;
				}
				
			} while (true);
			}
			match(_t,75);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	public final DataType  data_type(AST _t) throws RecognitionException {
		DataType type = null
;
		
		AST data_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST i_list = null;
		QualifiedName qn
		= null;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			AST __t101 = _t;
			match(_t,93);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144:
			{
				i_list = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (i_list != null) {
							type = new DataType(i_list.getText());
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 92:
			{
				qn=qualified_name(_t,false);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (qn != null) {
							type = new DataType(qn.text);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				// Token 31 wraps another data type; the inner type is built first and
				// incrementList is then applied once per wrapping level, so two nested 31 nodes
				// over an identifier give a type incremented twice.
				type=data_type(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						// A failed inner type returns null, and the outer level then also returns
						// null instead of throwing.
						if (type != null) {
							type.incrementList();
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t101;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return type
;
	}
	
	public final AST   sample(AST _t) throws RecognitionException {
		AST stNode = null
;
		
		AST sample_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,49);
			// The expression child is walked but discarded; only the node from qualified_event is
			// returned, and it is null if walking fails.
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			stNode=qualified_event(_t);
			_t = _retTree;
			_t = __t183;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return stNode
;
	}
	
	public final void with_block(AST _t, BlockKind blockKind,AST id,String enclosing) throws RecognitionException {
		
		AST with_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		AST t = null;
		AST with_t = null;
		
		Runnable finalizeBlock = null;
		// One-element array so the anonymous Runnable can see the container assigned later in the
		// try block; a plain local would have to be effectively final.
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		
		// The closer is only created outside guessing mode, so a speculative pass never opens or
		// closes a block in rfp.
		if (0 == inputState.guessing()) {
			// closes the block opened below once the rule is done
			finalizeBlock = new Runnable() {
				@Override
				public void run() {
					if (container[0]!=null)
						rfp.endBlock(container[0]);
				}
			}
			;
		}
		
		try {      // for error handling
			AST __t21 = _t;
			t = _t==ASTNULL ? null : (AST)_t;
			match(_t,67);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				{
				try {
					if (t != null) {
						LineInfo startLine = getLineInfo(t);
						// The end line comes from the "endLineInfo" meta on the node, so t is cast
						// to EAST; a node of any other class makes the cast throw, which
						// userExceptionHandler receives.
						LineInfo endLine = metaToLineInfo(((EAST) t).getMeta("endLineInfo"));
						// The block is opened before its arguments and members are walked, so
						// fields started inside with_member land in this container; endBlock runs
						// from the finally clause.
						container[0] = rfp.startBlock(blockKind, null, false, startLine, endLine, null);
						setTransientInfo(container[0],t, t);
						{
							// When an id is passed, it is recorded as an untyped field with
							// modifier NONE inside the new block, at the identifier's own line.
							if (id!=null) {
								LineInfo identLInfo = getLineInfo(id);
								RfProject.ElementContainer intnerContainer = rfp.startField(id.getText(), FieldModifier.NONE, null, identLInfo, identLInfo, null);
								setTransientInfo(intnerContainer,null, id);
							}
						}
						
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 8:
			case 23:
			case 27:
			case 30:
			case 40:
			case 45:
			case 48:
			case 59:
			case 64:
			case 70:
			case 100:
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
			_loop22:
			do {
				if (_t==null) _t=ASTNULL;
				// Members repeat while the current token type is in _tokenSet_2; zero members is
				// allowed.
				if ((_tokenSet_2.member(_t.getType()))) {
					with_member(_t, enclosing);
					_t = _retTree;
				}
				else {
					break _loop22;
				}
				
			} while (true);
			}
			_t = __t21;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				// Outside guessing, errors are reported and the walker skips to the next sibling
				// so walking can go on; while guessing they are rethrown so the alternative is
				// rejected.
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// Runs even when a RecognitionException escapes during guessing, keeping startBlock
			// and endBlock paired; container[0] stays null if startBlock never ran.
			if (finalizeBlock != null) finalizeBlock.run();
		}
		_retTree = _t;
	}
	
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
