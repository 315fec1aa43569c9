package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Tree grammar used to process the AST
 */
public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	/**
	 * Rebuilds one expression subtree: on return returnAST holds the copied subtree and _retTree
	 * the input sibling after the consumed node, so callers must read both right after the call.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		// Kept only for symmetry with other rules; nothing in this method reads it.
		AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST expression_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			// A null cursor is replaced by ASTNULL so getType() can be called; ASTNULL then falls
			// to the default branch and raises a no-viable-alternative error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 5:
			{
				AST __t5059 = _t;
				AST tmp120_AST = null;
				AST tmp120_AST_in = null;
				tmp120_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp120_AST);
				// Saves the output cursor before descending, so that after the children are added
				// the copied node becomes the child of the enclosing tree and not the root of its
				// siblings.
				ASTPair __currentAST5059 = currentAST.copy();
				// Makes the node just copied the root of the output, so the next addASTChild calls
				// hang the operands under it.
				currentAST.root = currentAST.child;
				currentAST.child = null;
				// Checks the node type before descending; a mismatch throws and is handled by the
				// catch below.
				match(_t,5);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5059;
				// Returns to the parent input node and moves to its next sibling, because the
				// children were consumed through getFirstChild and the cursor ended inside the
				// subtree.
				_t = __t5059;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 21:
			{
				AST tmp121_AST = null;
				AST tmp121_AST_in = null;
				tmp121_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp121_AST);
				match(_t,21);
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 27:
			{
				AST __t5061 = _t;
				AST tmp122_AST = null;
				AST tmp122_AST_in = null;
				tmp122_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp122_AST);
				ASTPair __currentAST5061 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,27);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				// Counts range_expr children; at least one is required, so an empty list throws
				// instead of breaking out.
				int _cnt5063=0;
				_loop5063:
				do {
					if (_t==null) _t=ASTNULL;
					// Only nodes of type 85 or 88 start a range_expr; any other type ends the loop
					// once one has been seen.
					if ((_t.getType()==85 || _t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						if ( _cnt5063>=1 ) { break _loop5063; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt5063++;
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				// After the ranges, an optional trailing node of type 77 may follow; type 3 means
				// the child list is exhausted and is accepted with nothing added.
				switch ( _t.getType()) {
				case 77:
				{
					AST tmp123_AST = null;
					AST tmp123_AST_in = null;
					tmp123_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp123_AST);
					match(_t,77);
					_t = _t.getNextSibling();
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
				currentAST = __currentAST5061;
				_t = __t5061;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 38:
			{
				AST tmp124_AST = null;
				AST tmp124_AST_in = null;
				tmp124_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp124_AST);
				match(_t,38);
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 42:
			{
				AST __t5066 = _t;
				AST tmp125_AST = null;
				AST tmp125_AST_in = null;
				tmp125_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp125_AST);
				ASTPair __currentAST5066 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,42);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5066;
				_t = __t5066;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 60:
			{
				AST tmp126_AST = null;
				AST tmp126_AST_in = null;
				tmp126_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp126_AST);
				match(_t,60);
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 66:
			{
				AST __t5068 = _t;
				AST tmp127_AST = null;
				AST tmp127_AST_in = null;
				tmp127_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp127_AST);
				ASTPair __currentAST5068 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,66);
				_t = _t.getFirstChild();
				{
				// Zero or more pairs, each a number followed by an expression; the loop stops at
				// the first child that is not type 152, so an empty list is accepted.
				_loop5070:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==152)) {
						number(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop5070;
					}
					
				} while (true);
				}
				currentAST = __currentAST5068;
				_t = __t5068;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			// Types 74 and 75 are both handed to string(), which does its own matching and
			// advances the cursor through _retTree.
			case 74:
			case 75:
			{
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 82:
			{
				AST __t5071 = _t;
				AST tmp128_AST = null;
				AST tmp128_AST_in = null;
				tmp128_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp128_AST);
				ASTPair __currentAST5071 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,82);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5071;
				_t = __t5071;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 83:
			{
				AST __t5072 = _t;
				AST tmp129_AST = null;
				AST tmp129_AST_in = null;
				tmp129_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp129_AST);
				ASTPair __currentAST5072 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,83);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5072;
				_t = __t5072;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 84:
			{
				AST __t5073 = _t;
				AST tmp130_AST = null;
				AST tmp130_AST_in = null;
				tmp130_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp130_AST);
				ASTPair __currentAST5073 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,84);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5073;
				_t = __t5073;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 85:
			case 88:
			{
				// A range_expr here is a sibling at the current level, not a subtree root, so no
				// root switch is done before it.
				range_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				if (_t==null) _t=ASTNULL;
				// Optional trailing type 77; any other listed type is a valid start of whatever
				// follows this expression, and is left in place for the caller.
				switch ( _t.getType()) {
				case 77:
				{
					AST tmp131_AST = null;
					AST tmp131_AST_in = null;
					tmp131_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp131_AST);
					match(_t,77);
					_t = _t.getNextSibling();
					break;
				}
				// This list must stay in step with the node types that may follow an expression; a
				// follower missing here would be reported as an error even when the tree is valid.
				case 3:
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
				case 86:
				case 87:
				case 88:
				case 90:
				case 91:
				case 97:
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
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 90:
			{
				hierarchical_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 122:
			{
				AST __t5076 = _t;
				AST tmp132_AST = null;
				AST tmp132_AST_in = null;
				tmp132_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp132_AST);
				ASTPair __currentAST5076 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,122);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5076;
				_t = __t5076;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 123:
			{
				AST __t5078 = _t;
				AST tmp133_AST = null;
				AST tmp133_AST_in = null;
				tmp133_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp133_AST);
				ASTPair __currentAST5078 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,123);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5078;
				_t = __t5078;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 130:
			{
				// Unlike the other binary cases, this node has exactly three expression children,
				// matched in order.
				AST __t5080 = _t;
				AST tmp134_AST = null;
				AST tmp134_AST_in = null;
				tmp134_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp134_AST);
				ASTPair __currentAST5080 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,130);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5080;
				_t = __t5080;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 131:
			{
				AST __t5081 = _t;
				AST tmp135_AST = null;
				AST tmp135_AST_in = null;
				tmp135_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp135_AST);
				ASTPair __currentAST5081 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,131);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5081;
				_t = __t5081;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 132:
			{
				AST __t5082 = _t;
				AST tmp136_AST = null;
				AST tmp136_AST_in = null;
				tmp136_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp136_AST);
				ASTPair __currentAST5082 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,132);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5082;
				_t = __t5082;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 133:
			{
				AST __t5083 = _t;
				AST tmp137_AST = null;
				AST tmp137_AST_in = null;
				tmp137_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp137_AST);
				ASTPair __currentAST5083 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,133);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5083;
				_t = __t5083;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 134:
			{
				AST __t5084 = _t;
				AST tmp138_AST = null;
				AST tmp138_AST_in = null;
				tmp138_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp138_AST);
				ASTPair __currentAST5084 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,134);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5084;
				_t = __t5084;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 135:
			{
				AST __t5085 = _t;
				AST tmp139_AST = null;
				AST tmp139_AST_in = null;
				tmp139_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp139_AST);
				ASTPair __currentAST5085 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,135);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5085;
				_t = __t5085;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 136:
			{
				AST __t5086 = _t;
				AST tmp140_AST = null;
				AST tmp140_AST_in = null;
				tmp140_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp140_AST);
				ASTPair __currentAST5086 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,136);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5086;
				_t = __t5086;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 137:
			{
				AST __t5087 = _t;
				AST tmp141_AST = null;
				AST tmp141_AST_in = null;
				tmp141_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp141_AST);
				ASTPair __currentAST5087 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,137);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5087;
				_t = __t5087;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 138:
			{
				AST __t5088 = _t;
				AST tmp142_AST = null;
				AST tmp142_AST_in = null;
				tmp142_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp142_AST);
				ASTPair __currentAST5088 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,138);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5088;
				_t = __t5088;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 139:
			{
				AST __t5089 = _t;
				AST tmp143_AST = null;
				AST tmp143_AST_in = null;
				tmp143_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp143_AST);
				ASTPair __currentAST5089 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,139);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5089;
				_t = __t5089;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 143:
			{
				AST __t5090 = _t;
				AST tmp144_AST = null;
				AST tmp144_AST_in = null;
				tmp144_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp144_AST);
				ASTPair __currentAST5090 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,143);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5090;
				_t = __t5090;
				_t = _t.getNextSibling();
				expression_AST = (AST)currentAST.root;
				break;
			}
			case 152:
			{
				number(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// With no guessing in progress the error is reported and the cursor skipped one
			// sibling so walking can go on; while guessing, the exception is rethrown so the guess
			// fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				// In that case expression_AST stays null, so callers receive a null returnAST for
				// the failed subtree.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// finalRunnable is never set in this method, so this block does nothing here.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Published after the catch so callers always see the result and cursor, including after a
		// reported error.
		returnAST = expression_AST;
		_retTree = _t;
	}
	
	}
