package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	/**
	 * Matches a tree rooted at token 14 with an optional label followed by a hierarchical
	 * expression. The rebuilt subtree goes to returnAST, and the node after the matched subtree
	 * goes to _retTree. Callers must read both right after the call, because the next rule call
	 * overwrites them.
	 */
	public final  void emit_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST emit_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			// Saving the root lets the walk return to this node once its children are done, so
			// that _retTree points to the root's next sibling.
			AST __t184 = _t;
			AST tmp121_AST = null;
			tmp121_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp121_AST);
			// The copy keeps the caller's build position. The copied node becomes the root that
			// the children attach to, and line 53 restores the caller's position so the whole
			// subtree is added there as one child.
			ASTPair __currentAST184 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,14);
			_t = _t.getFirstChild();
			{
			// ASTNULL stands in for a missing child so getType() can be called. Its type is 3,
			// which the switches further down treat as "no more children".
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A label is optional. Only the first child's type decides whether to take it.
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Token 90 is where hierarchical_expr starts. It is only peeked at here and not
			// consumed, so nothing is added for it.
			case 90:
			{
				break;
			}
			default:
			{
				// Any other first child fails the match. Outside guessing, the handler below
				// reports the error and skips one sibling.
				throw getNoViableAltException(_t);
			}
			}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST184;
			_t = __t184;
			_t = _t.getNextSibling();
			emit_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			// While a syntactic predicate is guessing, the error must be rethrown so the guess
			// fails and nothing is reported. Swallowing it would make a wrong alternative look
			// valid.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// Recovery skips only the node where the error happened. On failure, returnAST stays
			// null.
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = emit_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as emit_scenario_invocation, with root token 65. The required child is a
	 * qualified event, so the no-label case is told apart by token 91.
	 */
	public final  void wait_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST wait_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t187 = _t;
			AST tmp122_AST = null;
			tmp122_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp122_AST);
			ASTPair __currentAST187 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,65);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 91:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			qualified_event(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST187;
			_t = __t187;
			_t = _t.getNextSibling();
			wait_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = wait_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as emit_scenario_invocation, with root token 7.
	 */
	public final  void call_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST call_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t190 = _t;
			AST tmp123_AST = null;
			tmp123_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp123_AST);
			ASTPair __currentAST190 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,7);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST190;
			_t = __t190;
			_t = _t.getNextSibling();
			call_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = call_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as call_scenario_invocation, with root token 99, plus an optional with-block as
	 * the last child.
	 */
	public final  void user_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST user_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t193 = _t;
			AST tmp124_AST = null;
			tmp124_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp124_AST);
			ASTPair __currentAST193 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,99);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Type 3 means the children ran out, so leaving out the with-block is only allowed
			// when nothing else follows the expression.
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
			currentAST = __currentAST193;
			_t = __t193;
			_t = _t.getNextSibling();
			user_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = user_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a node of type 97 holding one or more scenario invocations. An empty block fails the
	 * match.
	 */
	public final  void scenario_invocation_block(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scenario_invocation_block_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t133 = _t;
			AST tmp125_AST = null;
			tmp125_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp125_AST);
			ASTPair __currentAST133 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,97);
			_t = _t.getFirstChild();
			{ // ( ... )+
			int _cnt135=0;
			while (true) {
				if (_t==null) _t=ASTNULL;
				// The loop runs as long as the next child's type is in _tokenSet_4. A child of any
				// other type ends the block without an error, as long as at least one invocation
				// was matched.
				if (!_tokenSet_4.member(_t.getType())) {
					break;
				}
				scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				_cnt135++;
			}
			// Zero matches, including a root with no children at all, is treated as a syntax
			// error.
			if ( _cnt135<1 ) {
				throw getNoViableAltException(_t);
			}
			}
			currentAST = __currentAST133;
			_t = __t133;
			_t = _t.getNextSibling();
			scenario_invocation_block_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = scenario_invocation_block_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a single label node of type 94 with no descent. The walk moves to the next sibling
	 * instead of into the children.
	 */
	public final  void label(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST label_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST tmp126_AST = null;
			tmp126_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp126_AST);
			match(_t,94);
			_t = _t.getNextSibling();
			label_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = label_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches root token 61: an optional label, a required invocation block, then optionally token
	 * 13 followed by a second block.
	 */
	public final  void try_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST try_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t180 = _t;
			AST tmp127_AST = null;
			tmp127_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp127_AST);
			ASTPair __currentAST180 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,61);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Token 97 starts the required block, so seeing it means no label is present.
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
			scenario_invocation_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Token 13 and the block after it are added as flat siblings inside the same subtree,
			// not nested under token 13.
			case 13:
			{
				AST tmp128_AST = null;
				tmp128_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp128_AST);
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// If no alternative follows the first block, it must be the last child.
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
			currentAST = __currentAST180;
			_t = __t180;
			_t = _t.getNextSibling();
			try_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = try_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches root token 27. Unlike user_scenario_invocation, the with-block here is required and
	 * sits inside the subtree.
	 */
	public final  void in_modifier_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST in_modifier_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t198 = _t;
			AST tmp129_AST = null;
			tmp129_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp129_AST);
			ASTPair __currentAST198 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			with_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST198;
			_t = __t198;
			_t = _t.getNextSibling();
			in_modifier_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = in_modifier_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches root token 40: an optional label, a qualified event, then a required invocation
	 * block.
	 */
	public final  void on_modifier_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST on_modifier_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t201 = _t;
			AST tmp130_AST = null;
			tmp130_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp130_AST);
			ASTPair __currentAST201 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,40);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 91:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			qualified_event(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			scenario_invocation_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST201;
			_t = __t201;
			_t = _t.getNextSibling();
			on_modifier_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = on_modifier_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as wait_scenario_invocation, with root token 64.
	 */
	public final  void until_modifier_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST until_modifier_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t204 = _t;
			AST tmp131_AST = null;
			tmp131_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp131_AST);
			ASTPair __currentAST204 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,64);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 91:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			qualified_event(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST204;
			_t = __t204;
			_t = _t.getNextSibling();
			until_modifier_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = until_modifier_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches root token 100 with an optional label and a hierarchical expression. A with-block
	 * that follows is taken from the siblings of the root.
	 */
	public final  void user_modifier_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST user_modifier_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t207 = _t;
			AST tmp132_AST = null;
			tmp132_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp132_AST);
			ASTPair __currentAST207 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,100);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The caller's build position and the tree position are restored before the with-block
			// is read. That puts the with-block next to the root and means _retTree ends up past
			// it.
			currentAST = __currentAST207;
			_t = __t207;
			_t = _t.getNextSibling();
			// the optional with-block follows the modifier as a sibling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// These are the only types allowed to follow when no with-block is present. A new
			// token that can come after a user modifier must be added here, or it will be rejected
			// as no viable alternative.
			case 3:
			case 8:
			case 9:
			case 12:
			case 19:
			case 23:
			case 27:
			case 30:
			case 34:
			case 40:
			case 45:
			case 48:
			case 50:
			case 52:
			case 59:
			case 64:
			case 70:
			case 80:
			case 98:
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
			user_modifier_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = user_modifier_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * This is the set of child types that continue the loop in scenario_invocation_block. Its
	 * contents come from mk_tokenSet_4.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	}
