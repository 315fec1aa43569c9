package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that resolves the type of scenario invocation nodes. Each invocation rule matches
 * its root token and, outside guessing, binds the node's transient RfField to a predefined
 * scenario from the project, file index, path and file definition. It then walks the optional
 * label, arguments, bodies and trailing clauses in a fixed child order.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	private RfProject rfp;
	private ParserPath parserPath;
	private int fileIndex;
	private RfFileDef fileDef;

	/**
	 * Token types that may start a scenario invocation inside a block. The block loop keeps going
	 * while the current child's type is in this set.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	/**
	 * Walks one invocation block node, type 97, made of one or more scenario invocations.
	 */
	public final void scenario_invocation_block(AST _t) throws RecognitionException {
		
		AST scenario_invocation_block_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t97 = _t;
			match(_t,97);
			_t = _t.getFirstChild();
			{
			int _cnt243=0;
			_loop243:
			do {
				// A child list that has run out is seen as ASTNULL, so the type checks below never
				// dereference null.
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					scenario_invocation(_t);
					_t = _retTree;
				}
				else {
					// The block needs at least one invocation. An empty block throws, and a block
					// with one or more ends at the first token outside the set.
					if ( _cnt243>=1 ) { break _loop243; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt243++;
			} while (true);
			}
			// Goes back to the saved block root and steps to its next sibling. The cursor then
			// sits after the whole subtree no matter how far the children loop advanced.
			_t = __t97;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Errors are reported and skipped only on a real pass. While guessing, the exception
			// must reach the caller so the guess counts as failed and another alternative can be
			// tried.
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery moves past the offending node so the walk can continue with its next
				// sibling, not retry the same node forever.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		// Callers read the position after this subtree from _retTree, so it must be set on every
		// path, including after error recovery.
		_retTree = _t;
	}
	

	/**
	 * Walks an if-style invocation rooted at type 24: an optional label, a condition expression, a
	 * body block, and then zero or more groups, each starting with token 13.
	 */
	public final void if_scenario_invocation(AST _t) throws RecognitionException {
		
		AST if_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t127 = _t;
			// The root is kept before descending, so the semantic action and the final sibling
			// step both refer to the invocation node and not one of its children.
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,24);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						// Builds the scenario invocation's type only when not guessing.
						// Speculative passes must leave no side effects, because a failed guess is
						// rewound and the rule may run again.
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						// Expects an RfField to be already attached to sc as a transient result.
						// The associated type is set on it and it is stored again under the same
						// node.
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			// Types that can start the condition expression when no label is present. Any other
			// type is neither a label nor a condition and is rejected.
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
			expression(_t);
			_t = _retTree;
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			_loop114:
			do {
				if (_t==null) _t=ASTNULL;
				// Each token 13 starts a further group. The loop ends at the first child that is
				// not 13.
				if ((_t.getType()==13)) {
					match(_t,13);
					_t = _t.getNextSibling();
					{
					int _cnt114=0;
					_loop117:
					do {
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 24:
						{
							if_scenario_invocation(_t);
							_t = _retTree;
							break;
						}
						case 97:
						{
							scenario_invocation_block(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							// A group after 13 must have at least one nested if invocation or
							// block. A bare 13 with nothing after it throws.
							if ( _cnt114>=1 ) { break _loop117; } else {throw getNoViableAltException(_t);}
						}
						}
						_cnt114++;
					} while (true);
					}
				}
				else {
					break _loop114;
				}
				
			} while (true);
			}
			_t = __t127;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a match invocation rooted at 32: optional label, optional arguments (115), a body
	 * block, an optional 57 clause with its own block, then an optional 13 clause with a block, in
	 * that order.
	 */
	public final void match_scenario_invocation(AST _t) throws RecognitionException {
		
		AST match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t129 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,32);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			// With no label the next child must be arguments or the body block. Any other type
			// throws here instead of inside a later rule.
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 57:
			{
				match(_t,57);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			// Type 3 marks the end of the child list, so both trailing clauses may be absent. The
			// 57 clause has to come before the 13 clause.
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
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
			_t = __t129;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Same child layout as match_scenario_invocation, but for root type 35.
	 */
	public final void multi_match_scenario_invocation(AST _t) throws RecognitionException {
		
		AST multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t136 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,35);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 57:
			{
				match(_t,57);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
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
			_t = __t136;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a mix invocation rooted at 33: optional label, optional arguments, a body block, then
	 * an optional with-block (67).
	 */
	public final void mix_scenario_invocation(AST _t) throws RecognitionException {
		
		AST mix_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t143 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,33);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				// The with-block receives the invocation root so its contents can be tied back to
				// the scenario node resolved above.
				with_block(_t,sc);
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
			_t = __t143;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a one-of invocation rooted at 41. Unlike mix, it takes no arguments: after the
	 * optional label only a block may follow, then an optional with-block.
	 */
	public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
		
		AST one_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t152 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,41);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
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
			_t = __t152;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a parallel invocation rooted at 44, with the same layout as mix: optional label,
	 * optional arguments, body block and an optional with-block.
	 */
	public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
		
		AST parallel_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t154 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,44);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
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
			_t = __t154;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a repeat invocation rooted at 47, with the same layout as mix.
	 */
	public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
		
		AST repeat_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t158 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,47);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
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
			_t = __t158;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a serial invocation rooted at 51, with the same layout as mix.
	 */
	public final void serial_scenario_invocation(AST _t) throws RecognitionException {
		
		AST serial_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t162 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,51);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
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
			_t = __t162;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a try invocation rooted at 61: optional label, no arguments, a body block, then an
	 * optional 13 clause with a second block.
	 */
	public final void try_scenario_invocation(AST _t) throws RecognitionException {
		
		AST try_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t165 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,61);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			// Only 13 or the end of the children (3) may follow the body. Any other trailing node
			// makes the invocation invalid.
			switch ( _t.getType()) {
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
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
			_t = __t165;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	
}
