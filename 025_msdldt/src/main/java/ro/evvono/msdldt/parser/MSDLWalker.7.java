package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Tree walker over an already-built AST. Each rule method consumes nodes starting at _t, leaves
 * the next unconsumed sibling in _retTree and the rebuilt subtree in returnAST; callers must read
 * both right after the call, because the next rule call overwrites them.
 */
public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	/**
	 * Matches zero or more (74, expression) pairs followed by one mandatory 75 node, all as
	 * siblings at the current level, copying each into the output tree in order.
	 */
	public final void   string(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST string_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST string_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			
					
				{
					_loop1020:
					do {
						// A null cursor is swapped for ASTNULL so getType() can be called;
						// ASTNULL's type matches no case, so end of input falls through to the
						// break or the error branch.
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==74)) {
							antlr.collections.AST tmp305_AST = null;
							tmp305_AST = (AST)astFactory.create(_t);
							astFactory.addASTChild(currentAST, tmp305_AST);
							match(_t,74);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							astFactory.addASTChild(currentAST, returnAST);
						}
						else {
							// Any node other than 74 ends the loop, so an empty sequence is
							// allowed and the terminating 75 is then required immediately.
							break _loop1020;
						}
						
					} while (true);
				}
				antlr.collections.AST tmp306_AST = null;
				tmp306_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp306_AST);
				// A missing 75 raises RecognitionException here, which the catch below reports
				// outside guessing mode.
				match(_t,75);
				_t = _t.getNextSibling();
			string_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Outside guessing mode the error is reported and one sibling skipped so the walk can
			// continue; during guessing it is rethrown so the enclosing guess fails instead of
			// recovering.
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovery skips exactly one sibling; returnAST then stays null, because
				// string_AST was never assigned, so callers can receive a null child.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = string_AST;
		_retTree = _t;
	}
	

	/**
	 * Dispatches on the type of the current node to the matching invocation rule; 45 and 70 are
	 * leaf nodes copied as-is, and any other type is a no-viable-alternative error.
	 */
	public final void   scenario_invocation(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST scenario_invocation_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 22:
			{
				first_of_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 47:
			{
				repeat_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 65:
			{
				wait_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 7:
			{
				call_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 32:
			{
				match_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 41:
			{
				one_of_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 51:
			{
				serial_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 44:
			{
				parallel_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 24:
			{
				if_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 14:
			{
				emit_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 33:
			{
				mix_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 35:
			{
				multi_match_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 99:
			{
				user_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 45:
			{
				antlr.collections.AST tmp307_AST = null;
				tmp307_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp307_AST);
				match(_t,45);
				_t = _t.getNextSibling();
				scenario_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 70:
			{
				antlr.collections.AST tmp308_AST = null;
				tmp308_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp308_AST);
				match(_t,70);
				_t = _t.getNextSibling();
				scenario_invocation_AST = (AST)currentAST.root;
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
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = scenario_invocation_AST;
		_retTree = _t;
	}
	

	/**
	 * Walks a 101 node whose children are identifier, data_type and an optional expression, and
	 * rebuilds the same shape in the output tree.
	 */
	public final void   parameter(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST parameter_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST parameter_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			// Saves the subtree root so that, after the children are walked, the cursor can move
			// to the root's next sibling rather than stay somewhere inside the subtree.
			antlr.collections.AST __t597 = _t;
			antlr.collections.AST tmp309_AST = null;
			tmp309_AST = (AST)astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp309_AST);
			// The copy keeps the parent's building state; the copied node becomes the new root and
			// the following children are attached beneath it until the state is restored.
			ASTPair __currentAST597 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,101);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			data_type(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 is taken here to mean no more children, so the trailing expression is
			// optional.
			case 3:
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
			// Restores the parent's state, leaving the whole 101 subtree as a single child of the
			// caller's tree.
			currentAST = __currentAST597;
			_t = __t597;
			_t = _t.getNextSibling();
			parameter_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = parameter_AST;
		_retTree = _t;
	}
	

	/**
	 * Walks a 91 node whose children are an optional 98 subtree holding an identifier, then an
	 * optional 142 marker followed by a hierarchical expression, then an optional expression. Each
	 * optional part is skipped only when the next node's type is one the following part accepts.
	 */
	public final void   qualified_event(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST qualified_event_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST qualified_event_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t712 = _t;
			antlr.collections.AST tmp310_AST = null;
			tmp310_AST = (AST)astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp310_AST);
			ASTPair __currentAST712 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,91);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The 98 subtree is entered and left in the same way as the outer node, so its
				// identifier stays nested under 98.
				case 98:
				{
					antlr.collections.AST __t714 = _t;
					antlr.collections.AST tmp312_AST = null;
					tmp312_AST = (AST)astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp312_AST);
					ASTPair __currentAST714 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,98);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					currentAST = __currentAST714;
					_t = __t714;
					_t = _t.getNextSibling();
					break;
				}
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
				// 142 is in this skip list so that the 98 part can be left out while the 142 part
				// below still follows.
				case 142:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 142 is present only as a sibling marker; hierarchical_expr starts at the node after
			// it.
			case 142:
			{
				antlr.collections.AST tmp313_AST = null;
				tmp313_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp313_AST);
				match(_t,142);
				_t = _t.getNextSibling();
				hierarchical_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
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
			currentAST = __currentAST712;
			_t = __t712;
			_t = _t.getNextSibling();
			qualified_event_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = qualified_event_AST;
		_retTree = _t;
	}
	

	/**
	 * Walks a 93 node whose single child is an identifier (144), a 31 node followed by a nested
	 * data_type, or a qualified_name (92). The 31 branch recurses, so nesting depth follows the
	 * depth of the input tree.
	 */
	public final void   data_type(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST data_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST data_type_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t744 = _t;
			antlr.collections.AST tmp314_AST = null;
			tmp314_AST = (AST)astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp314_AST);
			ASTPair __currentAST744 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,93);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144:
			{
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 31:
			{
				antlr.collections.AST tmp315_AST = null;
				tmp315_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp315_AST);
				match(_t,31);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 92:
			{
				qualified_name(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			currentAST = __currentAST744;
			_t = __t744;
			_t = _t.getNextSibling();
			data_type_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = data_type_AST;
		_retTree = _t;
	}
	

	/**
	 * Unlike the subtree rules, this one matches siblings at the current level: a lone 16 or 62
	 * node, or an optional identifier followed by a required 17 node.
	 */
	public final void   external_method_spec(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST external_method_spec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST external_method_spec_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 16:
			{
				antlr.collections.AST tmp316_AST = null;
				tmp316_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp316_AST);
				match(_t,16);
				_t = _t.getNextSibling();
				external_method_spec_AST = (AST)currentAST.root;
				break;
			}
			// 17 is accepted as a first node so the identifier can be left out; both paths still
			// have to match 17 below.
			case 144:
			case 17:
			{
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 144:
					{
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case 17:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				antlr.collections.AST tmp317_AST = null;
				tmp317_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp317_AST);
				match(_t,17);
				_t = _t.getNextSibling();
				external_method_spec_AST = (AST)currentAST.root;
				break;
			}
			case 62:
			{
				antlr.collections.AST tmp318_AST = null;
				tmp318_AST = (AST)astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp318_AST);
				match(_t,62);
				_t = _t.getNextSibling();
				external_method_spec_AST = (AST)currentAST.root;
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
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = external_method_spec_AST;
		_retTree = _t;
	}
	

	/**
	 * Walks a 49 node whose children must be an expression followed by a qualified_event, in that
	 * order.
	 */
	public final void   sample(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST sample_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST sample_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t746 = _t;
			antlr.collections.AST tmp319_AST = null;
			tmp319_AST = (AST)astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp319_AST);
			ASTPair __currentAST746 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,49);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			qualified_event(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST746;
			_t = __t746;
			_t = _t.getNextSibling();
			sample_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = sample_AST;
		_retTree = _t;
	}
	

	/**
	 * Walks a 22 node: an optional label, then a required scenario_invocation_block, then an
	 * optional with_block.
	 */
	public final void   first_of_scenario_invocation(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST first_of_scenario_invocation_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t525 = _t;
			antlr.collections.AST tmp320_AST = null;
			tmp320_AST = (AST)astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp320_AST);
			ASTPair __currentAST525 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,22);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// On 97 the label is left out and the cursor is not moved, so 97 is taken here to be
			// where scenario_invocation_block begins.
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
			astFactory.addASTChild(currentAST, returnAST);
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 ends the children without a with_block; 67 starts one; anything else is an
			// error.
			case 3:
			{
				break;
			}
			case 67:
			{
				with_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			currentAST = __currentAST525;
			_t = __t525;
			_t = _t.getNextSibling();
			first_of_scenario_invocation_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (on_error!=null) { on_error.run(); }
		}
		this.returnAST = first_of_scenario_invocation_AST;
		_retTree = _t;
	}
	
}
