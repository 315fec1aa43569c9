package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker over an MSDL AST; each rule method consumes one subtree at _t, copies the matched
 * nodes into a new tree via astFactory, and leaves the result in returnAST and the next unconsumed
 * node in _retTree.
 */
public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	/**
	 * Walks a node of type 52 whose children are an identifier followed by an expression, in that
	 * order.
	 */
	public final void set_struct_statement(AST _t) throws RecognitionException {
		
		AST set_struct_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST set_struct_statement_AST = null;

		try {            

			AST __t65 = _t;
			AST tmp26_AST = null;
			AST tmp26_AST_in = null;
			tmp26_AST = (AST)astFactory.create((AST)_t);
			tmp26_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp26_AST);
			// The copy saves the outer tree state; the new node becomes the root so the children
			// added below hang under it, and restoring the copy afterwards hands the finished
			// subtree back to the caller.
			ASTPair __currentAST65 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,52);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST65;
			// Returning to the saved node and stepping to its sibling moves past the whole matched
			// subtree, whatever the children consumed.
			_t = __t65;
			_t = _t.getNextSibling();
			set_struct_statement_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// When guessing is nonzero the walker is inside a syntactic predicate, so the
			// exception must propagate to let the predicate fail; only in normal mode is the error
			// reported and the subtree skipped.
			if( inputState.guessing == 0 ) {
				reportError(ex);
				// Recovery skips just the current node and walks on from its next sibling;
				// returnAST then stays null for this rule because the assignment in the try block
				// was never reached.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = set_struct_statement_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 12 holding a single scenario_invocation child.
	 */
	public final void do_declaration(AST _t) throws RecognitionException {
		
		AST do_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST do_declaration_AST = null;

		try {            

			AST __t95 = _t;
			AST tmp33_AST = null;
			AST tmp33_AST_in = null;
			tmp33_AST = (AST)astFactory.create((AST)_t);
			tmp33_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp33_AST);
			ASTPair __currentAST95 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,12);
			_t = _t.getFirstChild();
			scenario_invocation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST95;
			_t = __t95;
			_t = _t.getNextSibling();
			do_declaration_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = do_declaration_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 19: an identifier, zero or more parameters of type 101, then an
	 * optional qualified_event of type 91.
	 */
	public final void event_declaration(AST _t) throws RecognitionException {
		
		AST event_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST event_declaration_AST = null;

		try {            

			AST __t123 = _t;
			AST tmp55_AST = null;
			AST tmp55_AST_in = null;
			tmp55_AST = (AST)astFactory.create((AST)_t);
			tmp55_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp55_AST);
			ASTPair __currentAST123 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,19);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop127:
			do {
				// A missing next sibling is replaced with ASTNULL so getType can be called;
				// ASTNULL's type is 3, which is what the "case 3" branches below treat as the end
				// of the children.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==101)) {
					parameter(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop127;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 91:
			{
				qualified_event(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Type 3 is ASTNULL, so the optional qualified_event is simply absent.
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
			currentAST = __currentAST123;
			_t = __t123;
			_t = _t.getNextSibling();
			event_declaration_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = event_declaration_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 9: identifier, parameters, an optional data_type (93), then a mandatory
	 * external_method_spec.
	 */
	public final void external_method_declaration(AST _t) throws RecognitionException {
		
		AST external_method_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST external_method_declaration_AST = null;

		try {            

			AST __t133 = _t;
			AST tmp60_AST = null;
			AST tmp60_AST_in = null;
			tmp60_AST = (AST)astFactory.create((AST)_t);
			tmp60_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			ASTPair __currentAST133 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,9);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop137:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==101)) {
					parameter(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop137;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 93:
			{
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Types 16, 17, 62 and 144 begin external_method_spec, so they mean no data_type is
			// present; any other type is rejected.
			case 16:
			{
				break;
			}
			case 17:
			{
				break;
			}
			case 62:
			{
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
			external_method_spec(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST133;
			_t = __t133;
			_t = _t.getNextSibling();
			external_method_declaration_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = external_method_declaration_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 98: an optional leading 128 token, an identifier, then optional
	 * data_type, sample and with_block, which must appear in that order.
	 */
	public final void field_declaration(AST _t) throws RecognitionException {
		
		AST field_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST field_declaration_AST = null;

		try {            

			AST __t147 = _t;
			AST tmp65_AST = null;
			AST tmp65_AST_in = null;
			tmp65_AST = (AST)astFactory.create((AST)_t);
			tmp65_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			ASTPair __currentAST147 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,98);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 128:
			{
				AST tmp66_AST = null;
				AST tmp66_AST_in = null;
				tmp66_AST = (AST)astFactory.create((AST)_t);
				tmp66_AST_in = (AST)_t;
				astFactory.addASTChild(currentAST, tmp66_AST);
				match(_t,128);
				_t = _t.getNextSibling();
				break;
			}
			// A 144 node means the 128 token is absent and the identifier starts here.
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
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 93:
			{
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// 3, 49 and 67 are what may follow the data_type (end, sample, with_block), so each
			// means the data_type was omitted.
			case 3:
			{
				break;
			}
			case 49:
			{
				break;
			}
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
			case 3:
			{
				break;
			}
			case 49:
			{
				sample(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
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
			}
			currentAST = __currentAST147;
			_t = __t147;
			_t = _t.getNextSibling();
			field_declaration_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = field_declaration_AST;
		_retTree = _t;
	}

	/**
	 * Dispatches on the node type to one of four modifier forms; no subtree is opened here, the
	 * chosen rule consumes the node itself.
	 */
	public final void modifier_invocation(AST _t) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST modifier_invocation_AST = null;

		try {            

			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 64:
			{
				until_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 27:
			{
				in_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 40:
			{
				on_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = (AST)currentAST.root;
				break;
			}
			case 100:
			{
				user_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = modifier_invocation_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 67: optional arguments (115) followed by any number of with_member
	 * children.
	 */
	public final void with_block(AST _t) throws RecognitionException {
		
		AST with_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST with_block_AST = null;

		try {            

			AST __t175 = _t;
			AST tmp86_AST = null;
			AST tmp86_AST_in = null;
			tmp86_AST = (AST)astFactory.create((AST)_t);
			tmp86_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp86_AST);
			ASTPair __currentAST175 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,67);
			_t = _t.getFirstChild();
			{
			// Any token that may start a with_member, or 3 for an empty child list, means there is
			// no arguments subtree; adding a new with_member alternative requires adding its type
			// here too.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 3:
			{
				break;
			}
			case 8:
			{
				break;
			}
			case 23:
			{
				break;
			}
			case 27:
			{
				break;
			}
			case 30:
			{
				break;
			}
			case 40:
			{
				break;
			}
			case 48:
			{
				break;
			}
			case 59:
			{
				break;
			}
			case 64:
			{
				break;
			}
			case 70:
			{
				break;
			}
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
			_loop179:
			do {
				// The loop keeps calling with_member while the current node's type is in
				// _tokenSet_3, so that set must hold exactly the types with_member dispatches on
				// (8, 23, 27, 30, 40, 48, 59, 64, 70, 100), or members are skipped or rejected.
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					with_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop179;
				}
				
			} while (true);
			}
			currentAST = __currentAST175;
			_t = __t175;
			_t = _t.getNextSibling();
			with_block_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = with_block_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 115 with zero or more argument children of type 102; an empty list is
	 * accepted.
	 */
	public final void arguments(AST _t) throws RecognitionException {
		
		AST arguments_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST arguments_AST = null;

		try {            

			AST __t195 = _t;
			AST tmp95_AST = null;
			AST tmp95_AST_in = null;
			tmp95_AST = (AST)astFactory.create((AST)_t);
			tmp95_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp95_AST);
			ASTPair __currentAST195 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,115);
			_t = _t.getFirstChild();
			{
			_loop197:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==102)) {
					argument(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop197;
				}
				
			} while (true);
			}
			currentAST = __currentAST195;
			_t = __t195;
			_t = _t.getNextSibling();
			arguments_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = arguments_AST;
		_retTree = _t;
	}

	/**
	 * Dispatches one member of a with block; 23 and 30 both go to constraint_declaration, and 64,
	 * 27, 40 and 100 go through modifier_invocation.
	 */
	public final void with_member(AST _t) throws RecognitionException {
		
		AST with_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST with_member_AST = null;

		try {            

			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				cover_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 30:
			{
				constraint_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 23:
			{
				constraint_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 48:
			{
				record_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 59:
			{
				trace_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			// A type 70 member is a single leaf node copied as is with no children walked.
			case 70:
			{
				AST tmp99_AST = null;
				AST tmp99_AST_in = null;
				tmp99_AST = (AST)astFactory.create((AST)_t);
				tmp99_AST_in = (AST)_t;
				astFactory.addASTChild(currentAST, tmp99_AST);
				match(_t,70);
				_t = _t.getNextSibling();
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 64:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 27:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 40:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			case 100:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = with_member_AST;
		_retTree = _t;
	}

	/**
	 * Walks a node of type 23: identifier, hierarchical_expr, then any number of
	 * constraint_declaration children of type 23 or 30.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST for_modifier_invocation_AST = null;

		try {            

			AST __t108 = _t;
			AST tmp107_AST = null;
			AST tmp107_AST_in = null;
			tmp107_AST = (AST)astFactory.create((AST)_t);
			tmp107_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp107_AST);
			ASTPair __currentAST108 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,23);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop116:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==23) || (_t.getType()==30))) {
					constraint_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop116;
				}
				
			} while (true);
			}
			currentAST = __currentAST108;
			_t = __t108;
			_t = _t.getNextSibling();
			for_modifier_invocation_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing == 0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		returnAST = for_modifier_invocation_AST;
		_retTree = _t;
	}
	
}
