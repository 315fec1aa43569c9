package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * ANTLR 2 tree walker. Each rule reads an input subtree starting at _t and leaves the rebuilt
 * subtree in returnAST and the next unread sibling in _retTree, so every caller must read both
 * right after the call.
 */
public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	/**
	 * Walks a node of type 90. Its children are an optional leading element, then any number of
	 * (140, element) pairs. A missing first element is accepted only when the children are empty
	 * (type 3) or start directly with a 140.
	 */
	public final void hierarchical_expr(AST _t) throws RecognitionException {

		// Nodes equal to ASTNULL are recorded as null; the input tree is otherwise left unchanged,
		// since the walker builds its output through astFactory.create copies.
		AST hierarchical_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST hierarchical_expr_AST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t262 = _t;
			AST tmp71_AST = null;
			AST tmp71_AST_in = null;
			tmp71_AST = astFactory.create(_t);
			tmp71_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp71_AST);
			// Saves the caller's build position and makes the node just added the root, so the
			// children added below nest under it. The saved copy is restored after the children
			// are read.
			ASTPair __currentAST262 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			// match runs after the copy has been added. If it throws, the partial output is
			// dropped by the catch, because hierarchical_expr_AST stays null.
			match(_t,90);
			_t = _t.getFirstChild();
			{
			// A null _t means no child is left. It is swapped for ASTNULL so getType() can be
			// called; type 3 in the cases below is how that end shows up.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 3:
			case 140:
			{
				break;
			}
			case 29:
			case 89:
			case 95:
			case 144:
			{
				hierarchical_expr_element(_t);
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
			{      // ( ... )*
			for (;;) {
				if ( _t==null ) _t=ASTNULL;
				// Each 140 separator must be followed by an element. A trailing 140 makes
				// hierarchical_expr_element see the end of the children and report the error
				// there.
				if ((_t.getType()==140)) {
					AST tmp72_AST = null;
					AST tmp72_AST_in = null;
					tmp72_AST = astFactory.create(_t);
					tmp72_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp72_AST);
					match(_t,140);
					_t = _t.getNextSibling();
					hierarchical_expr_element(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break;
				}
			}
			}
			// Restores the parent's build state and jumps past the whole subtree to its next
			// sibling, however many children were read.
			currentAST = __currentAST262;
			_t = __t262;
			_t = _t.getNextSibling();
			hierarchical_expr_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// In normal parsing the error is reported and one sibling is skipped so walking can go
			// on, and returnAST becomes null. While guessing (syntactic predicate), the exception
			// is rethrown so the predicate fails instead.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally { // debugging
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = hierarchical_expr_AST;
		_retTree = _t;
	}

	/**
	 * Walks one cover argument. The node type picks the shape of its children. 6 and 46 need at
	 * least one range_expr, 28 takes zero or more identifiers, and 11 needs exactly one 21 or 60
	 * child. The other types wrap a single identifier, expression or string.
	 */
	public final void cover_argument(AST _t) throws RecognitionException {

		AST cover_argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST cover_argument_AST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 6:
			{
				AST __t103 = _t;
				AST tmp87_AST = null;
				AST tmp87_AST_in = null;
				tmp87_AST = astFactory.create(_t);
				tmp87_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp87_AST);
				ASTPair __currentAST103 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,6);
				_t = _t.getFirstChild();
				{      // ( ... )+
				// Counts the range_expr children read so far. The first child that is not a
				// range_expr ends the loop when the count is at least 1; at count 0 it is an
				// error, so an empty list is rejected.
				int _cnt105=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						// Any trailing child that is not a range_expr is left unread. The restore
						// after the loop skips to the parent's next sibling, so it is silently
						// ignored.
						if ( _cnt105>=1 ) { break; } else {throw getNoViableAltException(_t);}
					}

					_cnt105++;
				}
				}
				currentAST = __currentAST103;
				_t = __t103;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 11:
			{
				AST __t101 = _t;
				AST tmp84_AST = null;
				AST tmp84_AST_in = null;
				tmp84_AST = astFactory.create(_t);
				tmp84_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp84_AST);
				ASTPair __currentAST101 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,11);
				_t = _t.getFirstChild();
				{
				if ( _t==null ) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 21:
				{
					AST tmp86_AST = null;
					AST tmp86_AST_in = null;
					tmp86_AST = astFactory.create(_t);
					tmp86_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp86_AST);
					match(_t,21);
					_t = _t.getNextSibling();
					break;
				}
				case 60:
				{
					AST tmp85_AST = null;
					AST tmp85_AST_in = null;
					tmp85_AST = astFactory.create(_t);
					tmp85_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp85_AST);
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
				currentAST = __currentAST101;
				_t = __t101;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 15:
			{
				AST __t100 = _t;
				AST tmp83_AST = null;
				AST tmp83_AST_in = null;
				tmp83_AST = astFactory.create(_t);
				tmp83_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp83_AST);
				ASTPair __currentAST100 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST100;
				_t = __t100;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 19:
			{
				AST __t94 = _t;
				AST tmp77_AST = null;
				AST tmp77_AST_in = null;
				tmp77_AST = astFactory.create(_t);
				tmp77_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp77_AST);
				ASTPair __currentAST94 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST94;
				_t = __t94;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 20:
			{
				AST __t93 = _t;
				AST tmp76_AST = null;
				AST tmp76_AST_in = null;
				tmp76_AST = astFactory.create(_t);
				tmp76_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp76_AST);
				ASTPair __currentAST93 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST93;
				_t = __t93;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 25:
			{
				AST __t97 = _t;
				AST tmp80_AST = null;
				AST tmp80_AST_in = null;
				tmp80_AST = astFactory.create(_t);
				tmp80_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp80_AST);
				ASTPair __currentAST97 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST97;
				_t = __t97;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 28:
			{
				AST __t106 = _t;
				AST tmp88_AST = null;
				AST tmp88_AST_in = null;
				tmp88_AST = astFactory.create(_t);
				tmp88_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp88_AST);
				ASTPair __currentAST106 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,28);
				_t = _t.getFirstChild();
				{      // ( ... )*
				// Unlike the + loops, this * loop accepts no identifiers at all, so a bare 28 node
				// is valid.
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==144)) {
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break;
					}
				}
				}
				currentAST = __currentAST106;
				_t = __t106;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 36:
			{
				AST __t98 = _t;
				AST tmp81_AST = null;
				AST tmp81_AST_in = null;
				tmp81_AST = astFactory.create(_t);
				tmp81_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp81_AST);
				ASTPair __currentAST98 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,36);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST98;
				_t = __t98;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 43:
			{
				AST __t99 = _t;
				AST tmp82_AST = null;
				AST tmp82_AST_in = null;
				tmp82_AST = astFactory.create(_t);
				tmp82_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp82_AST);
				ASTPair __currentAST99 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,43);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST99;
				_t = __t99;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 46:
			{
				AST __t89 = _t;
				AST tmp74_AST = null;
				AST tmp74_AST_in = null;
				tmp74_AST = astFactory.create(_t);
				tmp74_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp74_AST);
				ASTPair __currentAST89 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,46);
				_t = _t.getFirstChild();
				{      // ( ... )+
				// Same one-or-more rule as case 6. In addition, each range_expr may be followed by
				// one optional 77 node. After a range, only 77, another range (85 or 88) or the
				// end (3) is allowed.
				int _cnt92=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
						if ( _t==null ) _t=ASTNULL;
						switch ( _t.getType() ) {
						case 3:
						case 85:
						case 88:
						{
							break;
						}
						case 77:
						{
							AST tmp75_AST = null;
							AST tmp75_AST_in = null;
							tmp75_AST = astFactory.create(_t);
							tmp75_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp75_AST);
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
						if ( _cnt92>=1 ) { break; } else {throw getNoViableAltException(_t);}
					}

					_cnt92++;
				}
				}
				currentAST = __currentAST89;
				_t = __t89;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 55:
			{
				AST __t95 = _t;
				AST tmp78_AST = null;
				AST tmp78_AST_in = null;
				tmp78_AST = astFactory.create(_t);
				tmp78_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp78_AST);
				ASTPair __currentAST95 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,55);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST95;
				_t = __t95;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 56:
			{
				AST __t96 = _t;
				AST tmp79_AST = null;
				AST tmp79_AST_in = null;
				tmp79_AST = astFactory.create(_t);
				tmp79_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp79_AST);
				ASTPair __currentAST96 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,56);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST96;
				_t = __t96;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			case 63:
			{
				AST __t88 = _t;
				AST tmp73_AST = null;
				AST tmp73_AST_in = null;
				tmp73_AST = astFactory.create(_t);
				tmp73_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp73_AST);
				ASTPair __currentAST88 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,63);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST88;
				_t = __t88;
				_t = _t.getNextSibling();
				cover_argument_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally { // debugging
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = cover_argument_AST;
		_retTree = _t;
	}


	/**
	 * Walks a range node. An 85 holds an optional expression, then an optional 86 subtree, then an
	 * optional 87 subtree, in that fixed order, each wrapping one expression. An 88 holds one or
	 * more nested range_expr, so ranges can nest to any depth.
	 */
	public final void range_expr(AST _t) throws RecognitionException {

		AST range_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST range_expr_AST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 85:
			{
				AST __t247 = _t;
				AST tmp89_AST = null;
				AST tmp89_AST_in = null;
				tmp89_AST = astFactory.create(_t);
				tmp89_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp89_AST);
				ASTPair __currentAST247 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,85);
				_t = _t.getFirstChild();
				{
				if ( _t==null ) _t=ASTNULL;
				switch ( _t.getType() ) {
				// The expression is skipped only when what follows is the end or one of the two
				// optional subtrees. Any other type not listed here is an error, not an empty
				// range.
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
				if ( _t==null ) _t=ASTNULL;
				switch ( _t.getType() ) {
				// Once 86 is ruled out, only 87 or the end may follow. A second 86, or an 86 after
				// an 87, is rejected.
				case 3:
				case 87:
				{
					break;
				}
				case 86:
				{
					AST __t250 = _t;
					AST tmp90_AST = null;
					AST tmp90_AST_in = null;
					tmp90_AST = astFactory.create(_t);
					tmp90_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp90_AST);
					ASTPair __currentAST250 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,86);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					// The 86 and 87 subtrees restore their own saved state and not the 85 node's.
					// Their nodes nest under 86 or 87, and the following siblings attach again
					// under the 85 root.
					currentAST = __currentAST250;
					_t = __t250;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				{
				if ( _t==null ) _t=ASTNULL;
				switch ( _t.getType() ) {
				// After the optional 87, nothing may remain. Extra children make this rule fail
				// rather than being ignored, unlike the + loops elsewhere.
				case 3:
				{
					break;
				}
				case 87:
				{
					AST __t252 = _t;
					AST tmp91_AST = null;
					AST tmp91_AST_in = null;
					tmp91_AST = astFactory.create(_t);
					tmp91_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp91_AST);
					ASTPair __currentAST252 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,87);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					currentAST = __currentAST252;
					_t = __t252;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				currentAST = __currentAST247;
				_t = __t247;
				_t = _t.getNextSibling();
				range_expr_AST = (AST)currentAST.root;
				break;
			}
			case 88:
			{
				AST __t253 = _t;
				AST tmp92_AST = null;
				AST tmp92_AST_in = null;
				tmp92_AST = astFactory.create(_t);
				tmp92_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp92_AST);
				ASTPair __currentAST253 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,88);
				_t = _t.getFirstChild();
				{      // ( ... )+
				int _cnt255=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					// Recurses into range_expr for every 85 or 88 child. The depth is bounded only
					// by how deep the input tree is.
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						if ( _cnt255>=1 ) { break; } else {throw getNoViableAltException(_t);}
					}

					_cnt255++;
				}
				}
				currentAST = __currentAST253;
				_t = __t253;
				_t = _t.getNextSibling();
				range_expr_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally { // debugging
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		returnAST = range_expr_AST;
		_retTree = _t;
	}
}
