/*
 * Walks an MSDL syntax tree with ANTLR 2 tree-parser rules and builds a new node for every input
 * node it accepts, so the output has the same shape as the input while shapes the rules do not
 * allow are rejected. The walk starts at statements, which hands each top-level child to
 * statement. Statement dispatches by node type to declaration rules, and these descend through
 * member blocks, constraints, expressions and scenario invocations. Each rule reads its position
 * from its argument and leaves two shared fields: _retTree, the next unvisited sibling, and
 * returnAST, the subtree it built. The caller must read both right after the call, because the
 * next rule call overwrites them. Recognition errors are logged and the walk skips one node,
 * except inside the syntactic predicate in argument, where errors propagate so the guess can fail.
 */
package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Tree walker over the MSDL AST; each rule rebuilds the nodes it visits into a new tree.
 */
public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	/**
	 * Rethrows recognition errors and logs any other exception.
	 * @param ex The exception
	 * @throws RecognitionException
	 */
	public void userExceptionHandler(Exception ex) throws RecognitionException {
		// A RecognitionException is rethrown unchanged, so the recovery code in the calling rule
		// still sees it. Any other exception is only logged, and the method then returns normally.
		if(ex instanceof RecognitionException)
			throw (RecognitionException)ex;
		DVTLogger.INSTANCE.logError(ex);
	}
	
	/**
	 * Error report 
	 * @param ex The exception
	 */
	@Override
	public void reportError (RecognitionException ex) {
		// Sends each recognition error that a rule catches outside guessing mode to the DVT logger
		// instead of ANTLR's default output. The rule that called it keeps walking afterwards
		// rather than throwing, so bad input surfaces in the log.
		DVTLogger.INSTANCE.logError(ex);
	}

public MSDLWalker() {
	// tokenNames is the inherited table ANTLR uses when it formats error messages. Pointing it at
	// _tokenNames lets messages name node types instead of printing their numbers.
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule. It expects a STATEMENTS root, builds a new copy of that root, and places under
	 * the copy the subtree of each child that statement accepts.
	 */
	public final void statements(AST _t) throws RecognitionException {
		
		AST statements_AST_in = (_t == ASTNULL) ? null : _t;
		
		// returnAST is shared by every rule. Clearing it first means a rule that fails before
		// building anything hands back null instead of a stale subtree from an earlier call.
		returnAST = null;
		// currentAST tracks the output under construction. Its root is the node that new children
		// attach to, and its child is the last node attached at that level.
		ASTPair currentAST = new ASTPair();
		AST statements_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t2 = _t;
			AST tmp2_AST = null;
			AST tmp2_AST_in = null;
			// astFactory.create makes a new output node with the input node's type and text. The
			// input node itself is never attached to the output tree.
			tmp2_AST = astFactory.create(_t);
			tmp2_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp2_AST);
			// The pair is saved, and then the new node becomes the root with no children yet, so
			// every addASTChild until the pair is restored lands under it. Trace: a fresh pair
			// {root=null, child=null} becomes {S, S} after the add. The saved copy keeps {S, S},
			// while the live pair becomes {S, null} and collects S's children.
			ASTPair __currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			// match throws a RecognitionException if the node is missing or has another type. It
			// runs after the copy has been made, so on failure that copy is simply dropped
			// together with currentAST.
			match(_t,STATEMENTS);
			// Descend to the first child. The root stays remembered in __t2, so the walk can
			// return to the root's next sibling afterwards.
			_t = _t.getFirstChild();
			{ // ( ... )*
				_loop5:
				for (;;) {
					// getFirstChild and getNextSibling return null past the last child. The
					// ASTNULL sentinel has type NULL_TREE_LOOKAHEAD, so getType can still be
					// called and the exit branch is taken.
					if (_t==null) _t=ASTNULL;
					// _tokenSet_0 holds the node types that may begin a statement. A child outside
					// it ends the loop, and that child and any after it are skipped without error,
					// because the rule then jumps back to the root.
					if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						// Every rule call is followed by these two steps: take the new position
						// from _retTree and attach the callee's returnAST. The next call would
						// overwrite both fields.
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop5;
					}
					
				}
			} // ( ... )*
			// Restoring the saved pair closes the subtree. currentAST again holds the STATEMENTS
			// copy as its root and child, and the children built meanwhile stay attached below
			// that copy.
			currentAST = __currentAST2;
			// The walk resumes at the root's next sibling, wherever in the child list the loop
			// stopped. Unvisited children are therefore neither checked nor copied.
			_t = __t2;
			_t = _t.getNextSibling();
			statements_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			// guessing is non-zero while a syntactic predicate is being tried. There the exception
			// must propagate so the predicate fails. Otherwise the error is logged and the walk
			// moves on.
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery steps one sibling past the node where the failure was detected. The
				// rule's output stays null, because its result variable is set only after a full
				// match.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		// Both results are published last, after any recovery, so even a failed rule leaves
		// _retTree pointing at the next node to visit.
		returnAST = statements_AST;
		_retTree = _t;
	}
	
	/**
	 * Builds no root of its own. It picks a sub-rule from the current node's type and hands that
	 * rule's subtree back as its own result.
	 */
	public final void statement(AST _t) throws RecognitionException {
		
		AST statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			// An exhausted child list arrives as null. Mapping it to ASTNULL sends it to the
			// default branch, which raises a no-viable-alternative error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Each branch hands the callee's tree back unchanged. With a fresh pair, the single
			// addASTChild makes that tree the root, so statement_AST is exactly the callee's
			// returnAST, or null if the callee failed and returned nothing.
			case LITERAL_actor:
				{
					actor_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case LITERAL_modifier:
				{
					modifier_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case LITERAL_scenario:
				{
					scenario_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case LITERAL_struct:
				{
					struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case LITERAL_type:
				{
					enum_type_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			// An E_CODE node is copied as a leaf. The walk moves to its next sibling without
			// descending, so any children it has are not copied.
			case E_CODE:
				{
					AST tmp3_AST = null;
					tmp3_AST = astFactory.create(_t);
					AST tmp3_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp3_AST);
					match(_t,E_CODE);
					_t = _t.getNextSibling();
					statement_AST = currentAST.root;
					break;
				}
			case EXTEND_ENUM:
				{
					extend_enum_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case EXTEND_STRUCT:
				{
					extend_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case EXTEND_SCENARIO:
				{
					extend_scenario_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case IMPORT:
				{
					import_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			default:
				{
					// The exception is caught by this rule's own handler below. Outside guessing,
					// an unknown statement type is therefore logged and skipped rather than passed
					// to statements.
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
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies actor(identifier, [':' identifier [qualifiers]], [members block]). Trace: actor(ID a,
	 * COLON, ID b, LPAREN, STRUCT_MEMBERS_BLOCK) yields the same five children under a new actor
	 * node. actor(ID a) alone also passes, because each optional part accepts the end of the list.
	 */
	public final void actor_statement(AST _t) throws RecognitionException {
		
		AST actor_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST actor_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t7 = _t;
			AST tmp4_AST = null;
			AST tmp4_AST_in = null;
			tmp4_AST = astFactory.create(_t);
			tmp4_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			ASTPair __currentAST7 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_actor);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
				if (_t==null) _t=ASTNULL;
				// Reads the optional ':' part. COLON opens it, while NULL_TREE_LOOKAHEAD or
				// STRUCT_MEMBERS_BLOCK mean it is absent. Any other type is an error rather than a
				// silent stop.
				switch ( _t.getType()) {
				case COLON:
					{
						AST tmp5_AST = null;
						tmp5_AST = astFactory.create(_t);
						AST tmp5_AST_in = _t;
						astFactory.addASTChild(currentAST, tmp5_AST);
						match(_t,COLON);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
							if (_t==null) _t=ASTNULL;
							// Qualifiers may appear only right after the identifier that follows
							// the colon. The follow types listed here are how the rule decides
							// that they are absent.
							switch ( _t.getType()) {
							case LPAREN:
								{
									qualifiers(_t);
									_t = _retTree;
									astFactory.addASTChild(currentAST, returnAST);
									break;
								}
							case NULL_TREE_LOOKAHEAD:
							case STRUCT_MEMBERS_BLOCK:
								{
									break;
								}
							default:
								{
									throw getNoViableAltException(_t);
								}
							}
						}
						break;
					}
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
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
				// The members block is optional but must be the last child. A node of any other
				// type here raises an error instead of being skipped.
				switch ( _t.getType()) {
				case STRUCT_MEMBERS_BLOCK:
					{
						struct_members_block(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
				case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
				default:
					{
						throw getNoViableAltException(_t);
					}
				}
			}
			// Closing the actor subtree: _t goes back to the actor node and then to its sibling,
			// which is what _retTree reports to statement.
			currentAST = __currentAST7;
			_t = __t7;
			_t = _t.getNextSibling();
			actor_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = actor_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies type(identifier, ENUM_ITEM*). A type node whose only child is the name is accepted,
	 * since the item loop has no minimum.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException {
		
		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST enum_type_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t13 = _t;
			AST tmp6_AST = null;
			AST tmp6_AST_in = null;
			tmp6_AST = astFactory.create(_t);
			tmp6_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp6_AST);
			ASTPair __currentAST13 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_type);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{ // ( ... )*
				_loop15:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop15;
					}
					
				}
			} // ( ... )*
			currentAST = __currentAST13;
			_t = __t13;
			_t = _t.getNextSibling();
			enum_type_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = enum_type_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as enum_type_statement but starts at an EXTEND_ENUM root. Only the root's node
	 * type separates a new enum from an extension of one.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException {
		
		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_enum_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t16 = _t;
			AST tmp7_AST = null;
			AST tmp7_AST_in = null;
			tmp7_AST = astFactory.create(_t);
			tmp7_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp7_AST);
			ASTPair __currentAST16 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EXTEND_ENUM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{ // ( ... )*
				_loop18:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop18;
					}
					
				}
			} // ( ... )*
			currentAST = __currentAST16;
			_t = __t16;
			_t = _t.getNextSibling();
			extend_enum_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = extend_enum_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Takes a qualified name and a members block. Unlike in scenario_statement, the block is
	 * mandatory here: struct_members_block's match fails if it is missing.
	 */
	public final void extend_scenario_statement(AST _t) throws RecognitionException {
		
		AST extend_scenario_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_scenario_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t51 = _t;
			AST tmp8_AST = null;
			AST tmp8_AST_in = null;
			tmp8_AST = astFactory.create(_t);
			tmp8_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp8_AST);
			ASTPair __currentAST51 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EXTEND_SCENARIO);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			// The qualified name must be followed directly by the block. An extension has no
			// optional ':' part.
			astFactory.addASTChild(currentAST, returnAST);
			struct_members_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST51;
			_t = __t51;
			_t = _t.getNextSibling();
			extend_scenario_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = extend_scenario_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Takes a plain identifier and a mandatory members block. It is also reached from
	 * struct_member, so extensions may appear nested inside a members block.
	 */
	public final void extend_struct_statement(AST _t) throws RecognitionException {
		
		AST extend_struct_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_struct_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t53 = _t;
			AST tmp9_AST = null;
			AST tmp9_AST_in = null;
			tmp9_AST = astFactory.create(_t);
			tmp9_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			ASTPair __currentAST53 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EXTEND_STRUCT);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			struct_members_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST53;
			_t = __t53;
			_t = _t.getNextSibling();
			extend_struct_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = extend_struct_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies IMPORT with exactly one FILE_PATH child. The path node is also held in fp and its
	 * copy in fp_AST, and only the copy is attached to the output.
	 */
	public final void import_statement(AST _t) throws RecognitionException {
		
		AST import_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST import_statement_AST = null;
		Runnable finalRunnable = null;
		
		AST fp = null;
		AST fp_AST = null;
		
		try {      // for error handling
			AST __t85 = _t;
			AST tmp10_AST = null;
			AST tmp10_AST_in = null;
			tmp10_AST = astFactory.create(_t);
			tmp10_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp10_AST);
			ASTPair __currentAST85 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMPORT);
			_t = _t.getFirstChild();
			// The FILE_PATH node is copied before match checks its type, the same copy-then-check
			// order the other rules use.
			fp = _t;
			fp_AST = astFactory.create(fp);
			astFactory.addASTChild(currentAST, fp_AST);
			match(_t,FILE_PATH);
			_t = _t.getNextSibling();
			currentAST = __currentAST85;
			_t = __t85;
			_t = _t.getNextSibling();
			import_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = import_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies modifier(qualified_name, [':' identifier [qualifiers]], ['of' identifier], [members
	 * block]) in that fixed order. Trace: modifier(QUALIFIED_NAME, of, ID x) skips the ':' part
	 * because 'of' is in its follow cases, then copies 'of' and x.
	 */
	public final void modifier_statement(AST _t) throws RecognitionException {
		
		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST modifier_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t21 = _t;
			AST tmp11_AST = null;
			AST tmp11_AST_in = null;
			tmp11_AST = astFactory.create(_t);
			tmp11_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp11_AST);
			ASTPair __currentAST21 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_modifier);
			_t = _t.getFirstChild();
			// A modifier statement names its modifier with a QUALIFIED_NAME node, while
			// modifier_struct_member uses a plain identifier in the same position.
			qualified_name(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
				if (_t==null) _t=ASTNULL;
				// This follow set adds LITERAL_of, because an 'of' clause may come straight after
				// the name.
				switch ( _t.getType()) {
				case COLON:
					{
						AST tmp12_AST = null;
						tmp12_AST = astFactory.create(_t);
						AST tmp12_AST_in = _t;
						astFactory.addASTChild(currentAST, tmp12_AST);
						match(_t,COLON);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case LPAREN:
								{
									qualifiers(_t);
									_t = _retTree;
									astFactory.addASTChild(currentAST, returnAST);
									break;
								}
							case NULL_TREE_LOOKAHEAD:
							case LITERAL_of:
							case STRUCT_MEMBERS_BLOCK:
								{
									break;
								}
							default:
								{
									throw getNoViableAltException(_t);
								}
							}
						}
						break;
					}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK:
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
				// The 'of' clause takes a single identifier. The 'of' node is copied as a plain
				// sibling, not as a root, so 'of' and the identifier sit side by side under the
				// modifier copy.
				switch ( _t.getType()) {
				case LITERAL_of:
					{
						AST tmp13_AST = null;
						tmp13_AST = astFactory.create(_t);
						AST tmp13_AST_in = _t;
						astFactory.addASTChild(currentAST, tmp13_AST);
						match(_t,LITERAL_of);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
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
				case STRUCT_MEMBERS_BLOCK:
					{
						struct_members_block(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
				case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
				default:
					{
						throw getNoViableAltException(_t);
					}
				}
			}
			currentAST = __currentAST21;
			_t = __t21;
			_t = _t.getNextSibling();
			modifier_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = modifier_statement_AST;
		_retTree = _t;
	}
	

/**
 * Bit set of the node types that may begin a top-level statement, used by the statements loop.
 * Because it is built from a static method, the field can be declared before that method.
 */
public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());



	/**
	 * Copies scenario(qualified_name, [':' identifier [qualifiers]], [members block]). Without the
	 * ':' part, the name may be followed only by the block or by nothing.
	 */
	public final void scenario_statement(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scenario_statement_AST = null;
		
		try {      // for error handling
			AST __t112 = _t;
			AST tmp2_AST = null;
			tmp2_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp2_AST);
			ASTPair __currentAST112 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_scenario);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STRUCT_MEMBERS_BLOCK:
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case COLON:
			{
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp3_AST);
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case STRUCT_MEMBERS_BLOCK:
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LPAREN:
				{
					qualifiers(_t);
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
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
			currentAST = __currentAST112;
			_t = __t112;
			_t = _t.getNextSibling();
			scenario_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = scenario_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts the same optional parts as scenario_statement, but names the struct with a single
	 * identifier instead of a qualified name.
	 */
	public final void struct_statement(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST struct_statement_AST = null;
		
		try {      // for error handling
			AST __t116 = _t;
			AST tmp4_AST = null;
			tmp4_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp4_AST);
			ASTPair __currentAST116 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_struct);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STRUCT_MEMBERS_BLOCK:
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case COLON:
			{
				AST tmp5_AST = null;
				tmp5_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp5_AST);
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case STRUCT_MEMBERS_BLOCK:
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LPAREN:
				{
					qualifiers(_t);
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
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
			currentAST = __currentAST116;
			_t = __t116;
			_t = _t.getNextSibling();
			struct_statement_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = struct_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one ID node as a leaf and steps to its sibling. It builds no root, so callers get a
	 * single node to attach. A missing identifier fails in match, is logged, and identifier then
	 * returns null.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST identifier_AST = null;
		
		try {      // for error handling
			AST tmp7_AST = null;
			tmp7_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp7_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			identifier_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = identifier_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies an LPAREN node and each QUALIFIER child below it. An empty LPAREN passes, since the
	 * loop may end before its first turn.
	 */
	public final void qualifiers(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST qualifiers_AST = null;
		
		try {      // for error handling
			AST __t121 = _t;
			AST tmp8_AST = null;
			tmp8_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp8_AST);
			ASTPair __currentAST121 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			{
			_loop123:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==QUALIFIER)) {
					qualifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop123;
				}
				
			} while (true);
			}
			currentAST = __currentAST121;
			_t = __t121;
			_t = _t.getNextSibling();
			qualifiers_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = qualifiers_AST;
		_retTree = _t;
	}
	
	public final void struct_members_block(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST struct_members_block_AST = null;
		
		try {      // for error handling
			AST __t125 = _t;
			AST tmp9_AST = null;
			tmp9_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp9_AST);
			ASTPair __currentAST125 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,STRUCT_MEMBERS_BLOCK);
			_t = _t.getFirstChild();
			{
			// at least one struct member is required
			int _cnt127=0;
			_loop127:
			do {
				if (_t==null) _t=ASTNULL;
				// _tokenSet_1 holds the node types that may start a struct member. The first child
				// outside it ends the block.
				if ((_tokenSet_1.member(_t.getType()))) {
					struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					// Trace: a block with two children that struct_member accepts copies both,
					// then reaches null. ASTNULL is outside the set and the count is 2, so the
					// loop breaks. A block with no children reaches this test with a count of 0
					// and throws.
					if ( _cnt127>=1 ) { break _loop127; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt127++;
			} while (true);
			}
			currentAST = __currentAST125;
			_t = __t125;
			_t = _t.getNextSibling();
			struct_members_block_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = struct_members_block_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies ENUM_ITEM(identifier, [EQUAL expression]). EQUAL must be followed by an expression,
	 * and no other child may follow the identifier.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST enum_item_AST = null;
		
		try {      // for error handling
			AST __t140 = _t;
			AST tmp13_AST = null;
			tmp13_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp13_AST);
			ASTPair __currentAST140 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,ENUM_ITEM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EQUAL:
			{
				AST tmp14_AST = null;
				tmp14_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp14_AST);
				match(_t,EQUAL);
				_t = _t.getNextSibling();
				// The value is any expression. So ENUM_ITEM(ID a, EQUAL, NUMBER) copies the
				// number, and also a UNIT node if one follows it.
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
			currentAST = __currentAST140;
			_t = __t140;
			_t = _t.getNextSibling();
			enum_item_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		returnAST = enum_item_AST;
		_retTree = _t;
	}
	
	/**
	 * Node types that may start a struct member, used by struct_members_block.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	

/**
 * Tree grammar used to process the AST
 */

	public final void expression(AST _t) throws RecognitionException {
		
		// Dispatches on the operator node. Binary operators copy their root and two operand
		// subtrees, unary ones copy one, and QUESTION copies three. Literals, strings, numbers,
		// ranges and paths are handled as leaves or by helper rules. Trace: PLUS(NUMBER,
		// STAR(NUMBER, NUMBER)) copies PLUS, reads the first NUMBER through number, then enters
		// STAR, which recurses twice more.
		AST expression_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST expression_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 'and' takes exactly two operand children. A third child would go unvisited, because
			// the walk jumps back to the root afterwards.
			case LITERAL_and:
			{
				AST __t5059 = _t;
				AST tmp120_AST = null;
				AST tmp120_AST_in = null;
				tmp120_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp120_AST);
				ASTPair __currentAST5059 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LITERAL_and);
				// Both operands go through this same rule. Nesting such as and(or(x, y), z)
				// therefore recurses into the or case before reading z.
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5059;
				_t = __t5059;
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			case LITERAL_false:
			{
				AST tmp121_AST = null;
				AST tmp121_AST_in = null;
				tmp121_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp121_AST);
				match(_t,LITERAL_false);
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			// 'in' needs a left operand, then one or more RANGE_EXPR or LIST_EXPR children, then
			// an optional UNIT. _cnt5063 rejects an 'in' node that has no range after its operand.
			case LITERAL_in:
			{
				AST __t5061 = _t;
				AST tmp122_AST = null;
				AST tmp122_AST_in = null;
				tmp122_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp122_AST);
				ASTPair __currentAST5061 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LITERAL_in);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				int _cnt5063=0;
				_loop5063:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR || _t.getType()==LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						// Trace: in(HIERARCHICAL_EXPR, RANGE_EXPR, LIST_EXPR) copies both ranges
						// and stops at null with a count of 2. in(HIERARCHICAL_EXPR) alone reaches
						// this test with a count of 0 and throws.
						if ( _cnt5063>=1 ) { break _loop5063; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt5063++;
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				// After the ranges, only UNIT or the end of the children may follow. A unit node
				// is copied as a plain sibling of the ranges.
				switch ( _t.getType()) {
				case UNIT:
				{
					AST tmp123_AST = null;
					AST tmp123_AST_in = null;
					tmp123_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp123_AST);
					match(_t,UNIT);
					_t = _t.getNextSibling();
					break;
				}
				case NULL_TREE_LOOKAHEAD:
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
				expression_AST = currentAST.root;
				break;
			}
			case LITERAL_null:
			{
				AST tmp124_AST = null;
				AST tmp124_AST_in = null;
				tmp124_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp124_AST);
				match(_t,LITERAL_null);
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			case LITERAL_or:
			{
				AST __t5066 = _t;
				AST tmp125_AST = null;
				AST tmp125_AST_in = null;
				tmp125_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp125_AST);
				ASTPair __currentAST5066 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LITERAL_or);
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
				expression_AST = currentAST.root;
				break;
			}
			case LITERAL_true:
			{
				AST tmp126_AST = null;
				AST tmp126_AST_in = null;
				tmp126_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp126_AST);
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			// 'weighted' takes zero or more pairs of a NUMBER and an expression. number consumes
			// the NUMBER, plus a UNIT if present, before the paired expression is read. So
			// weighted(NUMBER, X, NUMBER, Y) copies both pairs in order.
			case LITERAL_weighted:
			{
				AST __t5068 = _t;
				AST tmp127_AST = null;
				AST tmp127_AST_in = null;
				tmp127_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp127_AST);
				ASTPair __currentAST5068 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LITERAL_weighted);
				_t = _t.getFirstChild();
				{
				_loop5070:
				do {
					if (_t==null) _t=ASTNULL;
					// Each pair must start with its weight. A non-NUMBER child ends the pairs, and
					// anything after it is skipped when the walk returns to the root.
					if ((_t.getType()==NUMBER)) {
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
				expression_AST = currentAST.root;
				break;
			}
			// A string has no root node. string returns a chain of sibling nodes, and addASTChild
			// attaches the whole chain at this level.
			case STRING_PART:
			case STRING_END:
			{
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = currentAST.root;
				break;
			}
			// Each unary operator wraps exactly one operand subtree.
			case UNARY_PLUS:
			{
				AST __t5071 = _t;
				AST tmp128_AST = null;
				AST tmp128_AST_in = null;
				tmp128_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp128_AST);
				ASTPair __currentAST5071 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,UNARY_PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5071;
				_t = __t5071;
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			case UNARY_MINUS:
			{
				AST __t5072 = _t;
				AST tmp129_AST = null;
				AST tmp129_AST_in = null;
				tmp129_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp129_AST);
				ASTPair __currentAST5072 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5072;
				_t = __t5072;
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			case UNARY_LNOT:
			{
				AST __t5073 = _t;
				AST tmp130_AST = null;
				AST tmp130_AST_in = null;
				tmp130_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp130_AST);
				ASTPair __currentAST5073 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,UNARY_LNOT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST5073;
				_t = __t5073;
				_t = _t.getNextSibling();
				expression_AST = currentAST.root;
				break;
			}
			// A range or list used as a value may carry a UNIT sibling. The long list of follow
			// types accepts whatever could legally come next, so a missing unit is told apart from
			// an error.
			case RANGE_EXPR:
			case LIST_EXPR:
			{
				range_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				// This branch consumes only the range node and an optional UNIT next to it,
				// without a root of its own. expression_AST is therefore the range copy, with the
				// unit copy as its sibling when present.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case UNIT:
				{
					AST tmp131_AST = null;
					AST tmp131_AST_in = null;
					tmp131_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp131_AST);
					match(_t,UNIT);
					_t = _t.getNextSibling();
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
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
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression_AST = currentAST.root;
				break;
			}
			// A path expression is copied by hierarchical_expr and handed back unchanged.
			case HIERARCHICAL_EXPR:
			{
				hierarchical_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = currentAST.root;
				break;
			}
			case PLUS:
			{
				AST __t5076 = _t;
				AST tmp132_AST = null;
				AST tmp132_AST_in = null;
				tmp132_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp132_AST);
				ASTPair __currentAST5076 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,PLUS);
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
				expression_AST = currentAST.root;
				break;
			}
			case MINUS:
			{
				AST __t5078 = _t;
				AST tmp133_AST = null;
				AST tmp133_AST_in = null;
				tmp133_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp133_AST);
				ASTPair __currentAST5078 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,MINUS);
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
				expression_AST = currentAST.root;
				break;
			}
			// QUESTION takes three operand subtrees in order. If the third is missing, the inner
			// expression call sees ASTNULL, logs the error and returns nothing, and the QUESTION
			// copy is kept with two operands.
			case QUESTION:
			{
				AST __t5080 = _t;
				AST tmp134_AST = null;
				AST tmp134_AST_in = null;
				tmp134_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp134_AST);
				ASTPair __currentAST5080 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,QUESTION);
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
				expression_AST = currentAST.root;
				break;
			}
			// The comparison, arithmetic, equality and IMPLY cases share one shape: copy the
			// operator as a root, walk exactly two operand subtrees below it, then return to the
			// operator's next sibling.
			case LT:
			{
				AST __t5081 = _t;
				AST tmp135_AST = null;
				AST tmp135_AST_in = null;
				tmp135_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp135_AST);
				ASTPair __currentAST5081 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LT);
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
				expression_AST = currentAST.root;
				break;
			}
			case GT:
			{
				AST __t5082 = _t;
				AST tmp136_AST = null;
				AST tmp136_AST_in = null;
				tmp136_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp136_AST);
				ASTPair __currentAST5082 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,GT);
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
				expression_AST = currentAST.root;
				break;
			}
			case LE:
			{
				AST __t5083 = _t;
				AST tmp137_AST = null;
				AST tmp137_AST_in = null;
				tmp137_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp137_AST);
				ASTPair __currentAST5083 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,LE);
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
				expression_AST = currentAST.root;
				break;
			}
			case GE:
			{
				AST __t5084 = _t;
				AST tmp138_AST = null;
				AST tmp138_AST_in = null;
				tmp138_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp138_AST);
				ASTPair __currentAST5084 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,GE);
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
				expression_AST = currentAST.root;
				break;
			}
			case STAR:
			{
				AST __t5085 = _t;
				AST tmp139_AST = null;
				AST tmp139_AST_in = null;
				tmp139_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp139_AST);
				ASTPair __currentAST5085 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,STAR);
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
				expression_AST = currentAST.root;
				break;
			}
			case DIV:
			{
				AST __t5086 = _t;
				AST tmp140_AST = null;
				AST tmp140_AST_in = null;
				tmp140_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp140_AST);
				ASTPair __currentAST5086 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,DIV);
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
				expression_AST = currentAST.root;
				break;
			}
			case MOD:
			{
				AST __t5087 = _t;
				AST tmp141_AST = null;
				AST tmp141_AST_in = null;
				tmp141_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp141_AST);
				ASTPair __currentAST5087 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,MOD);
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
				expression_AST = currentAST.root;
				break;
			}
			case EQUAL_EQUAL:
			{
				AST __t5088 = _t;
				AST tmp142_AST = null;
				AST tmp142_AST_in = null;
				tmp142_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp142_AST);
				ASTPair __currentAST5088 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,EQUAL_EQUAL);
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
				expression_AST = currentAST.root;
				break;
			}
			case NOT_EQUAL:
			{
				AST __t5089 = _t;
				AST tmp143_AST = null;
				AST tmp143_AST_in = null;
				tmp143_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp143_AST);
				ASTPair __currentAST5089 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,NOT_EQUAL);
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
				expression_AST = currentAST.root;
				break;
			}
			case IMPLY:
			{
				AST __t5090 = _t;
				AST tmp144_AST = null;
				AST tmp144_AST_in = null;
				tmp144_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp144_AST);
				ASTPair __currentAST5090 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,IMPLY);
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
				expression_AST = currentAST.root;
				break;
			}
			// Numbers go through number, so a trailing UNIT sibling is taken along with them.
			case NUMBER:
			{
				number(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = currentAST.root;
				break;
			}
			default:
			{
				// Any other node type, including the end of a child list, is not an expression.
				// The handler below logs it and skips that node.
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
		returnAST = expression_AST;
		_retTree = _t;
	}
	


	/**
	 * Node types accepted as a cover argument. The cover, record and trace loops stop at the first
	 * child outside this set.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/**
	 * Copies a QUALIFIED_NAME root with two identifier children in order. If the second identifier
	 * is missing, identifier logs the error and returns null, and the copy keeps only one child.
	 */
	public final void qualified_name(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST qualified_name_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t278 = _t;
			AST tmp4_AST = null;
			tmp4_AST = astFactory.create(_t);
			AST tmp4_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			ASTPair __currentAST278 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, QUALIFIED_NAME);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST278;
			_t = __t278;
			_t = _t.getNextSibling();
			qualified_name_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = qualified_name_AST;
		_retTree = _t;
		}

	/**
	 * Members-block form of modifier_statement. It has the same optional ':' part, 'of' clause and
	 * block, but the name is a single identifier.
	 */
	public final void modifier_struct_member(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST modifier_struct_member_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t35 = _t;
			AST tmp26_AST = null;
			tmp26_AST = astFactory.create(_t);
			AST tmp26_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp26_AST);
			ASTPair __currentAST35 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, LITERAL_modifier);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD :
				case LITERAL_of :
				case STRUCT_MEMBERS_BLOCK :
					{
					break;
					}
				case COLON :
					{
					AST tmp27_AST = null;
					tmp27_AST = astFactory.create(_t);
					AST tmp27_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp27_AST);
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					{
					if (_t == null)
						{
						_t = ASTNULL;
						}
					switch (_t.getType())
						{
						case NULL_TREE_LOOKAHEAD :
						case LITERAL_of :
						case STRUCT_MEMBERS_BLOCK :
							{
							break;
							}
						case LPAREN :
							{
							qualifiers(_t);
							_t = _retTree;
							astFactory.addASTChild(currentAST, returnAST);
							break;
							}
						default :
							{
							throw getNoViableAltException(_t);
							}
						}
					}
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD :
				case STRUCT_MEMBERS_BLOCK :
					{
					break;
					}
				case LITERAL_of :
					{
					AST tmp29_AST = null;
					tmp29_AST = astFactory.create(_t);
					AST tmp29_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp29_AST);
					match(_t, LITERAL_of);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD :
					{
					break;
					}
				case STRUCT_MEMBERS_BLOCK :
					{
					struct_members_block(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			currentAST = __currentAST35;
			_t = __t35;
			_t = _t.getNextSibling();
			modifier_struct_member_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = modifier_struct_member_AST;
		_retTree = _t;
		}

	/**
	 * Members-block form of scenario_statement. It names the scenario with a single identifier
	 * rather than a qualified name.
	 */
	public final void scenario_struct_member(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scenario_struct_member_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t46 = _t;
			AST tmp43_AST = null;
			tmp43_AST = astFactory.create(_t);
			AST tmp43_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp43_AST);
			ASTPair __currentAST46 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, LITERAL_scenario);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD :
				case STRUCT_MEMBERS_BLOCK :
					{
					break;
					}
				case COLON :
					{
					AST tmp44_AST = null;
					tmp44_AST = astFactory.create(_t);
					AST tmp44_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp44_AST);
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					{
					if (_t == null)
						{
						_t = ASTNULL;
						}
					switch (_t.getType())
						{
						case NULL_TREE_LOOKAHEAD :
						case STRUCT_MEMBERS_BLOCK :
							{
							break;
							}
						case LPAREN :
							{
							qualifiers(_t);
							_t = _retTree;
							astFactory.addASTChild(currentAST, returnAST);
							break;
							}
						default :
							{
							throw getNoViableAltException(_t);
							}
						}
					}
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD :
					{
					break;
					}
				case STRUCT_MEMBERS_BLOCK :
					{
					struct_members_block(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			currentAST = __currentAST46;
			_t = __t46;
			_t = _t.getNextSibling();
			scenario_struct_member_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = scenario_struct_member_AST;
		_retTree = _t;
		}

	/**
	 * Picks one member rule from the node type and hands its subtree back. pass and E_CODE are
	 * copied as leaves. The in, on, until and user-modifier forms all go to modifier_invocation,
	 * and for and keep both go to constraint_declaration, which switches on the type again.
	 */
	public final void struct_member(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST struct_member_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case LITERAL_pass :
					{
					AST tmp49_AST = null;
					tmp49_AST = astFactory.create(_t);
					AST tmp49_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp49_AST);
					match(_t, LITERAL_pass);
					_t = _t.getNextSibling();
					break;
					}
				case E_CODE :
					{
					AST tmp50_AST = null;
					tmp50_AST = astFactory.create(_t);
					AST tmp50_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp50_AST);
					match(_t, E_CODE);
					_t = _t.getNextSibling();
					break;
					}
				case LITERAL_cover :
					{
					cover_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_event :
					{
					event_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_in :
				case LITERAL_on :
				case LITERAL_until :
				case USER_MODIFIER_INVOCATION :
					{
					modifier_invocation(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case FIELD_DECLARATION :
					{
					field_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_def :
					{
					external_method_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case EXTEND_STRUCT :
					{
					extend_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_scenario :
					{
					scenario_struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_set :
					{
					set_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_modifier :
					{
					modifier_struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_do :
					{
					do_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_trace :
					{
					trace_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_record :
					{
					record_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case LITERAL_for :
				case LITERAL_keep :
					{
					constraint_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			struct_member_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = struct_member_AST;
		_retTree = _t;
		}

	/**
	 * Handles keep(['default' | 'soft'] expression) itself and hands for nodes to
	 * for_modifier_invocation. Trace: keep(soft, GT(...)) copies soft and then the GT expression.
	 * keep(GT(...)) copies only the expression, because GT is one of the expression-start cases,
	 * which consume nothing.
	 */
	public final void constraint_declaration(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST constraint_declaration_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			{
			if (_t == null)
				{
				_t = ASTNULL;
				}
			switch (_t.getType())
				{
				case LITERAL_keep :
					{
					AST __t69 = _t;
					AST tmp52_AST = null;
					tmp52_AST = astFactory.create(_t);
					AST tmp52_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp52_AST);
					ASTPair __currentAST69 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t, LITERAL_keep);
					_t = _t.getFirstChild();
					{
					if (_t == null)
						{
						_t = ASTNULL;
						}
					// Only the marker nodes are consumed in this switch. The expression-start
					// cases merely confirm that the value can begin here, and the value itself is
					// read after the switch.
					switch (_t.getType())
						{
						case LITERAL_default :
							{
							AST tmp53_AST = null;
							tmp53_AST = astFactory.create(_t);
							AST tmp53_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp53_AST);
							match(_t, LITERAL_default);
							_t = _t.getNextSibling();
							break;
							}
						case LITERAL_soft :
							{
							AST tmp54_AST = null;
							tmp54_AST = astFactory.create(_t);
							AST tmp54_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp54_AST);
							match(_t, LITERAL_soft);
							_t = _t.getNextSibling();
							break;
							}
						case LITERAL_and :
						case LITERAL_false :
						case LITERAL_in :
						case LITERAL_null :
						case LITERAL_or :
						case LITERAL_true :
						case LITERAL_weighted :
						case STRING_PART :
						case STRING_END :
						case UNARY_PLUS :
						case UNARY_MINUS :
						case UNARY_LNOT :
						case RANGE_EXPR :
						case LIST_EXPR :
						case HIERARCHICAL_EXPR :
						case PLUS :
						case MINUS :
						case QUESTION :
						case LT :
						case GT :
						case LE :
						case GE :
						case STAR :
						case DIV :
						case MOD :
						case EQUAL_EQUAL :
						case NOT_EQUAL :
						case IMPLY :
						case NUMBER :
							{
							break;
							}
						default :
							{
							throw getNoViableAltException(_t);
							}
						}
					}
					// The constraint body is one expression. For keep(soft) with nothing after it,
					// the body call meets the end of the list and the error is logged inside
					// expression.
					expression(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					currentAST = __currentAST69;
					_t = __t69;
					_t = _t.getNextSibling();
					break;
					}
				case LITERAL_for :
					{
					for_modifier_invocation(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				default :
					{
					throw getNoViableAltException(_t);
					}
				}
			}
			constraint_declaration_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = constraint_declaration_AST;
		_retTree = _t;
		}

	/**
	 * Copies cover with zero or more cover arguments. It is reached both from struct_member and
	 * from with_member.
	 */
	public final void cover_declaration(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST cover_declaration_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t76 = _t;
			AST tmp59_AST = null;
			tmp59_AST = astFactory.create(_t);
			AST tmp59_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp59_AST);
			ASTPair __currentAST76 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, LITERAL_cover);
			_t = _t.getFirstChild();
			{
			_loop55 :
			do
				{
				if (_t == null)
					{
					_t = ASTNULL;
					}
				// The loop stops at the first child outside _tokenSet_2. Unlike
				// struct_members_block there is no minimum, so cover with no arguments passes.
				if ((_tokenSet_2.member(_t.getType())))
					{
					cover_argument(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					}
				else
					{
					break _loop55;
					}
				}
			while (true);
			}
			currentAST = __currentAST76;
			_t = __t76;
			_t = _t.getNextSibling();
			cover_declaration_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = cover_declaration_AST;
		_retTree = _t;
		}

	/**
	 * Accepts exactly the same children as cover_declaration and differs only in the root type it
	 * matches.
	 */
	public final void record_declaration(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST record_declaration_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t80 = _t;
			AST tmp60_AST = null;
			tmp60_AST = astFactory.create(_t);
			AST tmp60_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			ASTPair __currentAST80 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, LITERAL_record);
			_t = _t.getFirstChild();
			{
			_loop82 :
			do
				{
				if (_t == null)
					{
					_t = ASTNULL;
					}
				if ((_tokenSet_2.member(_t.getType())))
					{
					cover_argument(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					}
				else
					{
					break _loop82;
					}
				}
			while (true);
			}
			currentAST = __currentAST80;
			_t = __t80;
			_t = _t.getNextSibling();
			record_declaration_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = record_declaration_AST;
		_retTree = _t;
		}

	/**
	 * Also reuses cover_argument for its children. Cover, record and trace differ only in the root
	 * node type.
	 */
	public final void trace_declaration(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST trace_declaration_AST = null;
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t84 = _t;
			AST tmp61_AST = null;
			tmp61_AST = astFactory.create(_t);
			AST tmp61_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp61_AST);
			ASTPair __currentAST84 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, LITERAL_trace);
			_t = _t.getFirstChild();
			{
			_loop86 :
			do
				{
				if (_t == null)
					{
					_t = ASTNULL;
					}
				if ((_tokenSet_2.member(_t.getType())))
					{
					cover_argument(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					}
				else
					{
					break _loop86;
					}
				}
			while (true);
			}
			currentAST = __currentAST84;
			_t = __t84;
			_t = _t.getNextSibling();
			trace_declaration_AST = currentAST.root;
			}
		catch (RecognitionException ex)
			{
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					_t = _t.getNextSibling();
					}
				}
			}
		finally
			{
			if (finalRunnable != null)
				{
				finalRunnable.run();
				}
			}
		returnAST = trace_declaration_AST;
		_retTree = _t;
		}


	/**
	 * Node types accepted as a with-block member, used by with_block's loop.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	/**
	 * Copies set(identifier, expression). Both children are required, in that order.
	 */
	public final void set_struct_statement(AST _t) throws RecognitionException {
		
		AST set_struct_statement_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST set_struct_statement_AST = null;

		try {            

			AST __t65 = _t;
			AST tmp26_AST = null;
			AST tmp26_AST_in = null;
			tmp26_AST = astFactory.create(_t);
			tmp26_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp26_AST);
			ASTPair __currentAST65 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_set);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST65;
			_t = __t65;
			_t = _t.getNextSibling();
			set_struct_statement_AST = currentAST.root;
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
		returnAST = set_struct_statement_AST;
		_retTree = _t;
	}

	/**
	 * Copies do with exactly one scenario invocation child, which may itself nest further
	 * invocations through blocks.
	 */
	public final void do_declaration(AST _t) throws RecognitionException {
		
		AST do_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST do_declaration_AST = null;

		try {            

			AST __t95 = _t;
			AST tmp33_AST = null;
			AST tmp33_AST_in = null;
			tmp33_AST = astFactory.create(_t);
			tmp33_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp33_AST);
			ASTPair __currentAST95 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_do);
			_t = _t.getFirstChild();
			scenario_invocation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST95;
			_t = __t95;
			_t = _t.getNextSibling();
			do_declaration_AST = currentAST.root;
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
	 * Copies event(identifier, PARAMETER*, [QUALIFIED_EVENT]). The parameters must come before the
	 * optional event qualifier.
	 */
	public final void event_declaration(AST _t) throws RecognitionException {
		
		AST event_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST event_declaration_AST = null;

		try {            

			AST __t123 = _t;
			AST tmp55_AST = null;
			AST tmp55_AST_in = null;
			tmp55_AST = astFactory.create(_t);
			tmp55_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp55_AST);
			ASTPair __currentAST123 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_event);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop127:
			do {
				if (_t==null) _t=ASTNULL;
				// Parameters are read only while the child is a PARAMETER node, so they must form
				// one unbroken run right after the name.
				if ((_t.getType()==PARAMETER)) {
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
			case QUALIFIED_EVENT:
			{
				qualified_event(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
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
			event_declaration_AST = currentAST.root;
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
	 * Copies def(identifier, PARAMETER*, [DATA_TYPE], spec). The switch after the parameters
	 * consumes a DATA_TYPE if present; otherwise it only checks that the next node can start the
	 * spec, so a bad node is reported here rather than in external_method_spec.
	 */
	public final void external_method_declaration(AST _t) throws RecognitionException {
		
		AST external_method_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST external_method_declaration_AST = null;

		try {            

			AST __t133 = _t;
			AST tmp60_AST = null;
			AST tmp60_AST_in = null;
			tmp60_AST = astFactory.create(_t);
			tmp60_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			ASTPair __currentAST133 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_def);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop137:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==PARAMETER)) {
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
			case DATA_TYPE:
			{
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case LITERAL_empty:
			{
				break;
			}
			case LITERAL_external:
			{
				break;
			}
			case LITERAL_undefined:
			{
				break;
			}
			case ID:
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
			external_method_declaration_AST = currentAST.root;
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
	 * Copies FIELD_DECLARATION([LNOT] identifier [DATA_TYPE] [sample] [with block]). Each optional
	 * part has its own switch, whose follow cases are the parts that may still come, so the order
	 * is fixed. Trace: FIELD_DECLARATION(ID x, LITERAL_with(...)) skips the type and sample and
	 * copies the with block.
	 */
	public final void field_declaration(AST _t) throws RecognitionException {
		
		AST field_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST field_declaration_AST = null;

		try {            

			AST __t147 = _t;
			AST tmp65_AST = null;
			AST tmp65_AST_in = null;
			tmp65_AST = astFactory.create(_t);
			tmp65_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			ASTPair __currentAST147 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,FIELD_DECLARATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LNOT:
			{
				AST tmp66_AST = null;
				AST tmp66_AST_in = null;
				tmp66_AST = astFactory.create(_t);
				tmp66_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp66_AST);
				match(_t,LNOT);
				_t = _t.getNextSibling();
				break;
			}
			case ID:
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
			case DATA_TYPE:
			{
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_sample:
			{
				break;
			}
			case LITERAL_with:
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_sample:
			{
				sample(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case LITERAL_with:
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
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
			field_declaration_AST = currentAST.root;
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
	 * Maps until, in, on and USER_MODIFIER_INVOCATION to their own rules and hands each result
	 * back unchanged.
	 */
	public final void modifier_invocation(AST _t) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST modifier_invocation_AST = null;

		try {            

			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_until:
			{
				until_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_in:
			{
				in_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_on:
			{
				on_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = currentAST.root;
				break;
			}
			case USER_MODIFIER_INVOCATION:
			{
				user_modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				modifier_invocation_AST = currentAST.root;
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
	 * Copies with([arguments] member*). The first switch consumes an LPAREN argument list, or
	 * accepts without consuming a node type that can start a member. The loop then copies each
	 * following member in _tokenSet_3.
	 */
	public final void with_block(AST _t) throws RecognitionException {
		
		AST with_block_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST with_block_AST = null;

		try {            

			AST __t175 = _t;
			AST tmp86_AST = null;
			AST tmp86_AST_in = null;
			tmp86_AST = astFactory.create(_t);
			tmp86_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp86_AST);
			ASTPair __currentAST175 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_cover:
			{
				break;
			}
			case LITERAL_for:
			{
				break;
			}
			case LITERAL_in:
			{
				break;
			}
			case LITERAL_keep:
			{
				break;
			}
			case LITERAL_on:
			{
				break;
			}
			case LITERAL_record:
			{
				break;
			}
			case LITERAL_trace:
			{
				break;
			}
			case LITERAL_until:
			{
				break;
			}
			case E_CODE:
			{
				break;
			}
			case USER_MODIFIER_INVOCATION:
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
				if (_t==null) _t=ASTNULL;
				// A child outside _tokenSet_3 ends the members. It and any later children are
				// skipped when the walk returns to the with root.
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
			with_block_AST = currentAST.root;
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
	 * Copies an LPAREN root and each ARGUMENT child below it. An empty LPAREN passes.
	 */
	public final void arguments(AST _t) throws RecognitionException {
		
		AST arguments_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST arguments_AST = null;

		try {            

			AST __t195 = _t;
			AST tmp95_AST = null;
			AST tmp95_AST_in = null;
			tmp95_AST = astFactory.create(_t);
			tmp95_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp95_AST);
			ASTPair __currentAST195 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			{
			_loop197:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ARGUMENT)) {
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
			arguments_AST = currentAST.root;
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
	 * Dispatches one with-block child. The four modifier forms share modifier_invocation, which
	 * switches on the type again.
	 */
	public final void with_member(AST _t) throws RecognitionException {
		
		AST with_member_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST with_member_AST = null;

		try {            

			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_cover:
			{
				cover_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_keep:
			{
				constraint_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_for:
			{
				constraint_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_record:
			{
				record_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_trace:
			{
				trace_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case E_CODE:
			{
				AST tmp99_AST = null;
				AST tmp99_AST_in = null;
				tmp99_AST = astFactory.create(_t);
				tmp99_AST_in = _t;
				astFactory.addASTChild(currentAST, tmp99_AST);
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_until:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_in:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case LITERAL_on:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
				break;
			}
			case USER_MODIFIER_INVOCATION:
			{
				modifier_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				with_member_AST = currentAST.root;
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
	 * Copies for(identifier, HIERARCHICAL_EXPR, constraint*). Nested for and keep children recurse
	 * through constraint_declaration, so for blocks may nest to any depth: for(ID i, path, for(ID
	 * j, path, keep(...))) copies all three levels.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST for_modifier_invocation_AST = null;

		try {            

			AST __t108 = _t;
			AST tmp107_AST = null;
			AST tmp107_AST_in = null;
			tmp107_AST = astFactory.create(_t);
			tmp107_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp107_AST);
			ASTPair __currentAST108 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_for);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The path after the loop identifier is required. hierarchical_expr's match fails on
			// any other node type.
			hierarchical_expr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop116:
			do {
				if (_t==null) _t=ASTNULL;
				// Only for and keep are tested here, because those are the two forms
				// constraint_declaration accepts.
				if (((_t.getType()==LITERAL_for) || (_t.getType()==LITERAL_keep))) {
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
			for_modifier_invocation_AST = currentAST.root;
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
	


	/**
	 * Copies HIERARCHICAL_EXPR with an optional first element followed by DOT-element pairs. DOT
	 * nodes are copied as plain siblings between the elements. Trace: HIERARCHICAL_EXPR(ID a, DOT,
	 * ID b) copies three nodes, and HIERARCHICAL_EXPR(DOT, ID b) is accepted as well.
	 */
	public final void hierarchical_expr(AST _t) throws RecognitionException {

		AST hierarchical_expr_AST_in = (_t == ASTNULL) ? null : _t;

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
			ASTPair __currentAST262 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			// DOT or the end of the list in first position means the leading element is absent.
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			case LITERAL_is:
			case CAST_OPERATOR:
			case LABEL_PATH_EXPR:
			case ID:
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
				// Each DOT must be followed by an element. A trailing DOT makes
				// hierarchical_expr_element meet the end of the list and log an error.
				if ((_t.getType()==DOT)) {
					AST tmp72_AST = null;
					AST tmp72_AST_in = null;
					tmp72_AST = astFactory.create(_t);
					tmp72_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp72_AST);
					match(_t,DOT);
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
			currentAST = __currentAST262;
			_t = __t262;
			_t = _t.getNextSibling();
			hierarchical_expr_AST = currentAST.root;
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
		returnAST = hierarchical_expr_AST;
		_retTree = _t;
	}

	/**
	 * Copies one cover option as a root with its children. Most options wrap a single identifier,
	 * expression, string or boolean. range and buckets take one or more range nodes, and items
	 * takes zero or more identifiers.
	 */
	public final void cover_argument(AST _t) throws RecognitionException {

		AST cover_argument_AST_in = (_t == ASTNULL) ? null : _t;

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST cover_argument_AST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_buckets:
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
				match(_t,LITERAL_buckets);
				_t = _t.getFirstChild();
				{      // ( ... )+
				// The count forces at least one range under buckets. A buckets node with no range
				// child is an error.
				int _cnt105=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR||_t.getType()==LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						if ( _cnt105>=1 ) { break; } else {throw getNoViableAltException(_t);}
					}

					_cnt105++;
				}
				}
				currentAST = __currentAST103;
				_t = __t103;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_disable:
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
				match(_t,LITERAL_disable);
				_t = _t.getFirstChild();
				{
				if ( _t==null ) _t=ASTNULL;
				// disable takes exactly one boolean literal child, either true or false.
				switch ( _t.getType() ) {
				case LITERAL_false:
				{
					AST tmp86_AST = null;
					AST tmp86_AST_in = null;
					tmp86_AST = astFactory.create(_t);
					tmp86_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp86_AST);
					match(_t,LITERAL_false);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_true:
				{
					AST tmp85_AST = null;
					AST tmp85_AST_in = null;
					tmp85_AST = astFactory.create(_t);
					tmp85_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp85_AST);
					match(_t,LITERAL_true);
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
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_exp:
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
				match(_t,LITERAL_exp);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST100;
				_t = __t100;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_event:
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
				match(_t,LITERAL_event);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST94;
				_t = __t94;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_every:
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
				match(_t,LITERAL_every);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST93;
				_t = __t93;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_ignore:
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
				match(_t,LITERAL_ignore);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST97;
				_t = __t97;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_items:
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
				match(_t,LITERAL_items);
				_t = _t.getFirstChild();
				{      // ( ... )*
				// items also accepts zero identifiers, since this loop has no minimum.
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==ID)) {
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
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_name:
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
				match(_t,LITERAL_name);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST98;
				_t = __t98;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_override:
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
				match(_t,LITERAL_override);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST99;
				_t = __t99;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_range:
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
				match(_t,LITERAL_range);
				_t = _t.getFirstChild();
				{      // ( ... )+
				// Under range, each range node may carry its own UNIT sibling. Trace:
				// range(RANGE_EXPR, UNIT, LIST_EXPR) copies the first range and its unit, then the
				// list without a unit, and the count ends at 2.
				int _cnt92=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR||_t.getType()==LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
						if ( _t==null ) _t=ASTNULL;
						switch ( _t.getType() ) {
						case NULL_TREE_LOOKAHEAD:
						case RANGE_EXPR:
						case LIST_EXPR:
						{
							break;
						}
						case UNIT:
						{
							AST tmp75_AST = null;
							AST tmp75_AST_in = null;
							tmp75_AST = astFactory.create(_t);
							tmp75_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp75_AST);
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
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_text:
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
				// text and title take their string as the sibling chain that string builds,
				// attached under the option's copy.
				match(_t,LITERAL_text);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST95;
				_t = __t95;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_title:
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
				match(_t,LITERAL_title);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST96;
				_t = __t96;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
				break;
			}
			case LITERAL_unit:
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
				match(_t,LITERAL_unit);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST88;
				_t = __t88;
				_t = _t.getNextSibling();
				cover_argument_AST = currentAST.root;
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
	 * Copies either RANGE_EXPR, with up to three optional parts in fixed order (a plain
	 * expression, RANGE_LEXPR(expression), RANGE_REXPR(expression)), or LIST_EXPR with one or more
	 * nested ranges or lists. Trace: RANGE_EXPR(RANGE_LEXPR(NUMBER), RANGE_REXPR(NUMBER)) skips
	 * the plain part, because RANGE_LEXPR is one of its follow cases, and then copies both
	 * wrappers.
	 */
	public final void range_expr(AST _t) throws RecognitionException {

		AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST range_expr_AST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType() ) {
			case RANGE_EXPR:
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
				match(_t,RANGE_EXPR);
				_t = _t.getFirstChild();
				{
				if ( _t==null ) _t=ASTNULL;
				// The plain part is read only if the node can start an expression. RANGE_LEXPR,
				// RANGE_REXPR or the end of the list mean it is absent.
				switch ( _t.getType() ) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				{
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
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
				// Once past the plain part, only a left-bound wrapper, a right-bound wrapper or
				// the end may follow. A later right bound is handled by the next switch.
				switch ( _t.getType() ) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_REXPR:
				{
					break;
				}
				case RANGE_LEXPR:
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
					match(_t,RANGE_LEXPR);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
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
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case RANGE_REXPR:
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
					match(_t,RANGE_REXPR);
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
				range_expr_AST = currentAST.root;
				break;
			}
			case LIST_EXPR:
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
				match(_t,LIST_EXPR);
				_t = _t.getFirstChild();
				{      // ( ... )+
				// LIST_EXPR needs at least one element, and its elements are themselves range or
				// list nodes, so lists nest. LIST_EXPR(LIST_EXPR(RANGE_EXPR)) is accepted.
				int _cnt255=0;
				for (;;) {
					if ( _t==null ) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR||_t.getType()==LIST_EXPR)) {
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
				range_expr_AST = currentAST.root;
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


	/**
	 * Copies zero or more STRING_PART-expression pairs and then a required STRING_END, all as
	 * siblings at the caller's level with no root of its own. Trace: STRING_PART,
	 * HIERARCHICAL_EXPR, STRING_END yields three copied nodes, and a lone STRING_END yields one.
	 */
	public final void   string(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST string_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST string_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			
					
				{
					_loop1020:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==STRING_PART)) {
							antlr.collections.AST tmp305_AST = null;
							tmp305_AST = astFactory.create(_t);
							astFactory.addASTChild(currentAST, tmp305_AST);
							match(_t,STRING_PART);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							astFactory.addASTChild(currentAST, returnAST);
						}
						else {
							break _loop1020;
						}
						
					} while (true);
				}
				antlr.collections.AST tmp306_AST = null;
				// If the pairs end at a node other than STRING_END, match fails and the rule
				// returns null. The pairs copied so far are dropped with it.
				tmp306_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp306_AST);
				match(_t,STRING_END);
				_t = _t.getNextSibling();
			string_AST = currentAST.root;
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
		this.returnAST = string_AST;
		_retTree = _t;
	}
	

	/**
	 * Routes each composition keyword to its own rule and copies pass and E_CODE as leaves.
	 * scenario_invocation_block calls back into this rule for each child, which gives the
	 * recursion between blocks and invocations.
	 */
	public final void   scenario_invocation(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST scenario_invocation_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_first_of:
			{
				first_of_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_repeat:
			{
				repeat_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_wait:
			{
				wait_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_call:
			{
				call_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_match:
			{
				match_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_one_of:
			{
				one_of_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_serial:
			{
				serial_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_parallel:
			{
				parallel_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_if:
			{
				if_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_emit:
			{
				emit_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_mix:
			{
				mix_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_multi_match:
			{
				multi_match_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case USER_SCENARIO_INVOCATION:
			{
				user_scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case LITERAL_pass:
			{
				antlr.collections.AST tmp307_AST = null;
				tmp307_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp307_AST);
				match(_t,LITERAL_pass);
				_t = _t.getNextSibling();
				scenario_invocation_AST = currentAST.root;
				break;
			}
			case E_CODE:
			{
				antlr.collections.AST tmp308_AST = null;
				tmp308_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp308_AST);
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				scenario_invocation_AST = currentAST.root;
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
	 * Copies PARAMETER(identifier, DATA_TYPE, [expression]). The trailing expression is read only
	 * if its node can start one.
	 */
	public final void   parameter(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST parameter_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST parameter_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t597 = _t;
			antlr.collections.AST tmp309_AST = null;
			tmp309_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp309_AST);
			ASTPair __currentAST597 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,PARAMETER);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			data_type(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if (_t==null) _t=ASTNULL;
			// NULL_TREE_LOOKAHEAD means the parameter has no default value. Every other accepted
			// type starts an expression.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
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
			currentAST = __currentAST597;
			_t = __t597;
			_t = _t.getNextSibling();
			parameter_AST = currentAST.root;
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
	 * Copies QUALIFIED_EVENT with three optional parts in fixed order:
	 * FIELD_DECLARATION(identifier), then '@' with a path, then an expression. Each switch
	 * accepts, without consuming, the types that start a later part or end the list. Trace:
	 * QUALIFIED_EVENT(AT, HIERARCHICAL_EXPR) skips the first part, copies '@' and the path, and
	 * then sees the end.
	 */
	public final void   qualified_event(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST qualified_event_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST qualified_event_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t712 = _t;
			antlr.collections.AST tmp310_AST = null;
			tmp310_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp310_AST);
			ASTPair __currentAST712 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,QUALIFIED_EVENT);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case FIELD_DECLARATION:
				{
					// The FIELD_DECLARATION form here holds only an identifier. It is matched in
					// place rather than through the full field_declaration rule.
					antlr.collections.AST __t714 = _t;
					antlr.collections.AST tmp312_AST = null;
					tmp312_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp312_AST);
					ASTPair __currentAST714 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,FIELD_DECLARATION);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					currentAST = __currentAST714;
					_t = __t714;
					_t = _t.getNextSibling();
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case AT:
				case IMPLY:
				case NUMBER:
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
			// AT is in the first switch's follow cases, which lets a qualified event skip the
			// field form and start with '@'.
			switch ( _t.getType()) {
			case AT:
			{
				antlr.collections.AST tmp313_AST = null;
				tmp313_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp313_AST);
				match(_t,AT);
				_t = _t.getNextSibling();
				hierarchical_expr(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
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
			qualified_event_AST = currentAST.root;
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
	 * Copies DATA_TYPE holding an identifier, a qualified name, or 'list' followed by another
	 * DATA_TYPE, so list types nest. DATA_TYPE(list, DATA_TYPE(list, DATA_TYPE(ID t))) recurses
	 * twice before reaching the identifier.
	 */
	public final void   data_type(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST data_type_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST data_type_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t744 = _t;
			antlr.collections.AST tmp314_AST = null;
			tmp314_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp314_AST);
			ASTPair __currentAST744 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,DATA_TYPE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case LITERAL_list:
			{
				antlr.collections.AST tmp315_AST = null;
				tmp315_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp315_AST);
				match(_t,LITERAL_list);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case QUALIFIED_NAME:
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
			data_type_AST = currentAST.root;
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
	 * Accepts 'empty', 'undefined', or 'external' optionally preceded by an identifier. It has no
	 * root, so its nodes become siblings in def's copy. For an ID followed by external, both nodes
	 * are copied in that order.
	 */
	public final void   external_method_spec(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST external_method_spec_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST external_method_spec_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_empty:
			{
				antlr.collections.AST tmp316_AST = null;
				tmp316_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp316_AST);
				match(_t,LITERAL_empty);
				_t = _t.getNextSibling();
				external_method_spec_AST = currentAST.root;
				break;
			}
			case ID:
			case LITERAL_external:
			{
				{
					if (_t==null) _t=ASTNULL;
					// For ID, the identifier is copied and then 'external' must follow. For
					// LITERAL_external, the identifier step is skipped. Both paths end at the same
					// match.
					switch ( _t.getType()) {
					case ID:
					{
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case LITERAL_external:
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
				tmp317_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp317_AST);
				match(_t,LITERAL_external);
				_t = _t.getNextSibling();
				external_method_spec_AST = currentAST.root;
				break;
			}
			case LITERAL_undefined:
			{
				antlr.collections.AST tmp318_AST = null;
				tmp318_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp318_AST);
				match(_t,LITERAL_undefined);
				_t = _t.getNextSibling();
				external_method_spec_AST = currentAST.root;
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
	 * Copies sample(expression, QUALIFIED_EVENT). Both parts are required.
	 */
	public final void   sample(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST sample_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST sample_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t746 = _t;
			antlr.collections.AST tmp319_AST = null;
			tmp319_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp319_AST);
			ASTPair __currentAST746 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_sample);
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
			sample_AST = currentAST.root;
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
	 * Copies first_of([LABEL] SCENARIO_INVOCATION_BLOCK [with block]). Unlike serial or parallel,
	 * it has no argument list.
	 */
	public final void   first_of_scenario_invocation(antlr.collections.AST _t) throws RecognitionException {
		
		antlr.collections.AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		this.returnAST = null;
		ASTPair currentAST = new ASTPair();
		antlr.collections.AST first_of_scenario_invocation_AST = null;
		Runnable on_error = null;
		 
		try {      // for error handling
			antlr.collections.AST __t525 = _t;
			antlr.collections.AST tmp320_AST = null;
			tmp320_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp320_AST);
			ASTPair __currentAST525 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_first_of);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// The label is present only when the first child is a LABEL. A block there means no
			// label, and anything else is an error.
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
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
			first_of_scenario_invocation_AST = currentAST.root;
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
	


    /**
     * Copies if([LABEL] condition block (else (if | block)+)*). The label switch lists the
     * expression-start types, so a missing label is told apart from a bad node. Trace: if(cond,
     * BLOCK, else, BLOCK) copies the condition, the first block, the else node, and then the
     * second block, with _cnt47 at 1 when the end is reached.
     */
    public final void if_scenario_invocation(AST _t) throws RecognitionException {
        
        Object if_scenario_invocation_AST_in        = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST if_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t42 = _t;
            AST tmp18_AST = null;
            tmp18_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp18_AST);
            ASTPair __currentAST42 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_if);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case LITERAL_and:
            case LITERAL_false:
            case LITERAL_in:
            case LITERAL_null:
            case LITERAL_or:
            case LITERAL_true:
            case LITERAL_weighted:
            case STRING_PART:
            case STRING_END:
            case UNARY_PLUS:
            case UNARY_MINUS:
            case UNARY_LNOT:
            case RANGE_EXPR:
            case LIST_EXPR:
            case HIERARCHICAL_EXPR:
            case PLUS:
            case MINUS:
            case QUESTION:
            case LT:
            case GT:
            case LE:
            case GE:
            case STAR:
            case DIV:
            case MOD:
            case EQUAL_EQUAL:
            case NOT_EQUAL:
            case IMPLY:
            case NUMBER:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            expression(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            _loop45:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==LITERAL_else)) {
                    AST tmp19_AST = null;
                    tmp19_AST = astFactory.create(_t);
                    astFactory.addASTChild(currentAST, tmp19_AST);
                    match(_t,LITERAL_else);
                    _t = _t.getNextSibling();
                    {
                    int _cnt47=0;
                    _loop47:
                    do {
                        if (_t==null) _t=ASTNULL;
                        switch ( _t.getType()) {
                        case LITERAL_if:
                        {
                            if_scenario_invocation(_t);
                            _t = _retTree;
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case SCENARIO_INVOCATION_BLOCK:
                        {
                            scenario_invocation_block(_t);
                            _t = _retTree;
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        default:
                        {
                            // _cnt47 makes an else with nothing after it an error, while stopping
                            // cleanly after at least one branch following it.
                            if ( _cnt47>=1 ) { break _loop47; } else {throw getNoViableAltException(_t);}
                        }
                        }
                        _cnt47++;
                    } while (true);
                    }
                }
                else {
                    break _loop45;
                }
                
            } while (true);
            }
            currentAST = __currentAST42;
            _t = __t42;
            _t = _t.getNextSibling();
            if_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = if_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Copies match([LABEL] [arguments] block [then block] [else block]). Each switch's follow
     * cases state what may come next, which enforces that order, so 'then' must come before
     * 'else'.
     */
    public final void match_scenario_invocation(AST _t) throws RecognitionException {
        
        Object match_scenario_invocation_AST_in     = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST match_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t66 = _t;
            AST tmp21_AST = null;
            tmp21_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp21_AST);
            ASTPair __currentAST66 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_match);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case SCENARIO_INVOCATION_BLOCK:
            case LPAREN:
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
            case LPAREN:
            {
                arguments(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case SCENARIO_INVOCATION_BLOCK:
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
            // A then-part is a 'then' node followed by its block. 'else' or the end of the list
            // means there is no then-part.
            case LITERAL_then:
            {
                AST tmp22_AST = null;
                tmp22_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp22_AST);
                match(_t,LITERAL_then);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_else:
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
            case LITERAL_else:
            {
                AST tmp23_AST = null;
                tmp23_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp23_AST);
                match(_t,LITERAL_else);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST66;
            _t = __t66;
            _t = _t.getNextSibling();
            match_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = match_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Accepts the same shape as match_scenario_invocation and differs only in the root type it
     * matches.
     */
    public final void multi_match_scenario_invocation(AST _t) throws RecognitionException {
        
        Object multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST multi_match_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t69 = _t;
            AST tmp24_AST = null;
            tmp24_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp24_AST);
            ASTPair __currentAST69 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_multi_match);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case SCENARIO_INVOCATION_BLOCK:
            case LPAREN:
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
            case LPAREN:
            {
                arguments(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case SCENARIO_INVOCATION_BLOCK:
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
            case LITERAL_then:
            {
                AST tmp25_AST = null;
                tmp25_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp25_AST);
                match(_t,LITERAL_then);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_else:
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
            case LITERAL_else:
            {
                AST tmp26_AST = null;
                tmp26_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp26_AST);
                match(_t,LITERAL_else);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST69;
            _t = __t69;
            _t = _t.getNextSibling();
            multi_match_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = multi_match_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Copies mix([LABEL] arguments block [with block]). The argument list is required, since
     * arguments matches LPAREN with no alternative.
     */
    public final void mix_scenario_invocation(AST _t) throws RecognitionException {
        
        Object mix_scenario_invocation_AST_in       = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST mix_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t75 = _t;
            AST tmp27_AST = null;
            tmp27_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp27_AST);
            ASTPair __currentAST75 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_mix);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case LPAREN:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_with:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST75;
            _t = __t75;
            _t = _t.getNextSibling();
            mix_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = mix_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Takes no argument list. After the optional label comes the block, then an optional with
     * block.
     */
    public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
        
        Object one_of_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST one_of_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t72 = _t;
            AST tmp28_AST = null;
            tmp28_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp28_AST);
            ASTPair __currentAST72 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_one_of);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case SCENARIO_INVOCATION_BLOCK:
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
            case LITERAL_with:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST72;
            _t = __t72;
            _t = _t.getNextSibling();
            one_of_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = one_of_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Copies parallel([LABEL] arguments block [with block]), the same layout as mix.
     */
    public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
        
        Object parallel_scenario_invocation_AST_in  = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parallel_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t78 = _t;
            AST tmp29_AST = null;
            tmp29_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp29_AST);
            ASTPair __currentAST78 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_parallel);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case LPAREN:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_with:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST78;
            _t = __t78;
            _t = _t.getNextSibling();
            parallel_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = parallel_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Copies repeat([LABEL] arguments block [with block]), the same layout as parallel.
     */
    public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
        
        Object repeat_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST repeat_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t81 = _t;
            AST tmp30_AST = null;
            tmp30_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp30_AST);
            ASTPair __currentAST81 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_repeat);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case LPAREN:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_with:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST81;
            _t = __t81;
            _t = _t.getNextSibling();
            repeat_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = repeat_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Copies serial([LABEL] arguments block [with block]), matching a serial root with the layout
     * shared by mix, parallel and repeat.
     */
    public final void serial_scenario_invocation(AST _t) throws RecognitionException {
        
        Object serial_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST serial_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t84 = _t;
            AST tmp31_AST = null;
            tmp31_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp31_AST);
            ASTPair __currentAST84 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,LITERAL_serial);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LABEL:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case LPAREN:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_with:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            currentAST = __currentAST84;
            _t = __t84;
            _t = _t.getNextSibling();
            serial_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = serial_scenario_invocation_AST;
        _retTree = _t;
    }
    


	/**
	 * Copies emit([LABEL] HIERARCHICAL_EXPR). The path is required.
	 */
	public final  void emit_scenario_invocation(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST emit_scenario_invocation_AST = null;
		Runnable finalRunnable = null;
		
		try {
			AST __t184 = _t;
			AST tmp121_AST = null;
			tmp121_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp121_AST);
			ASTPair __currentAST184 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LITERAL_emit);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case HIERARCHICAL_EXPR:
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
			currentAST = __currentAST184;
			_t = __t184;
			_t = _t.getNextSibling();
			emit_scenario_invocation_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			// The guessing test comes first here. During a predicate the error aborts at once
			// without logging; otherwise it is logged and one node is skipped.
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
		returnAST = emit_scenario_invocation_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies wait([LABEL] QUALIFIED_EVENT). The event is required.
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
			match(_t,LITERAL_wait);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case QUALIFIED_EVENT:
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
	 * Copies call([LABEL] HIERARCHICAL_EXPR), the same layout as emit.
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
			match(_t,LITERAL_call);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case HIERARCHICAL_EXPR:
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
	 * Copies USER_SCENARIO_INVOCATION([LABEL] HIERARCHICAL_EXPR [with block]). Unlike the user
	 * modifier form, its with block is a child of the root.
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
			match(_t,USER_SCENARIO_INVOCATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case HIERARCHICAL_EXPR:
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
			case LITERAL_with:
			{
				with_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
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
	 * Copies SCENARIO_INVOCATION_BLOCK with one or more invocations as children.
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
			match(_t,SCENARIO_INVOCATION_BLOCK);
			_t = _t.getFirstChild();
			{ // ( ... )+
			int _cnt135=0;
			while (true) {
				if (_t==null) _t=ASTNULL;
				// _tokenSet_4 holds the types that may start an invocation. The first child
				// outside it ends the block, and any later children are skipped when the walk
				// returns to the root.
				if (!_tokenSet_4.member(_t.getType())) {
					break;
				}
				scenario_invocation(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				_cnt135++;
			}
			// The count is checked after the loop, so an empty block throws while a block with one
			// or more invocations passes.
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
	 * Copies one LABEL node as a leaf. Callers decide through their own switches whether a label
	 * is present before calling.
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
			match(_t,LABEL);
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
	 * Copies try([LABEL] block [else block]). The else node is copied as a sibling before its
	 * block.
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
			match(_t,LITERAL_try);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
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
			case LITERAL_else:
			{
				AST tmp128_AST = null;
				tmp128_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp128_AST);
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case NULL_TREE_LOOKAHEAD:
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
	 * Copies in([LABEL] HIERARCHICAL_EXPR with-block). The with block is required, since
	 * with_block's match fails if it is absent.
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
			match(_t,LITERAL_in);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case HIERARCHICAL_EXPR:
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
	 * Copies on([LABEL] QUALIFIED_EVENT block). Both the event and the block are required.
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
			match(_t,LITERAL_on);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case QUALIFIED_EVENT:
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
	 * Copies until([LABEL] QUALIFIED_EVENT). The event is required.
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
			match(_t,LITERAL_until);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case QUALIFIED_EVENT:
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
	 * Copies USER_MODIFIER_INVOCATION([LABEL] HIERARCHICAL_EXPR) and then reads an optional with
	 * block from the nodes after it.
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
			match(_t,USER_MODIFIER_INVOCATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case HIERARCHICAL_EXPR:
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
			// Restoring the pair here matters. The restored pair still has the modifier copy as
			// its child, so addASTChild links a with copy as that node's next sibling, and
			// returnAST becomes a two-node chain. Trace: a fresh {null, null} becomes {U, U} after
			// the add and is saved; after the restore it is {U, U} again, and with_block's W gives
			// U followed by W.
			currentAST = __currentAST207;
			_t = __t207;
			_t = _t.getNextSibling();
			// the optional with-block follows the modifier as a sibling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				with_block(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// These follow cases are the node types that start a struct member, so the next member
			// can come directly after the modifier. Other types raise an error.
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_cover:
			case LITERAL_def:
			case LITERAL_do:
			case LITERAL_event:
			case LITERAL_for:
			case LITERAL_in:
			case LITERAL_keep:
			case LITERAL_modifier:
			case LITERAL_on:
			case LITERAL_pass:
			case LITERAL_record:
			case LITERAL_scenario:
			case LITERAL_set:
			case LITERAL_trace:
			case LITERAL_until:
			case E_CODE:
			case EXTEND_STRUCT:
			case FIELD_DECLARATION:
			case USER_MODIFIER_INVOCATION:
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
	 * Node types that may start a scenario invocation, used by scenario_invocation_block.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	

/**
 * Tree walker for MSDL syntax trees.
 */

	public final void number(AST _t)
		 throws RecognitionException {

		// Copies a NUMBER leaf and also the next sibling if it is a UNIT node. It builds no root,
		// so the caller attaches one or two sibling nodes. The follow cases list the types that
		// may come after a number in expressions, ranges, label paths and weighted lists, so a
		// missing unit is told apart from an error.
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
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
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case DOT:
			case IMPLY:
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
		}
		returnAST = number_AST;
		_retTree = _t;
	}

	/**
	 * Copies one step of a path. That step is an identifier with optional arguments and any number
	 * of range or list indexes, a CAST_OPERATOR(data_type), an 'is' node followed by a data type
	 * as siblings, or a LABEL_PATH_EXPR wrapping a label path. Trace: ID f, LPAREN(...), LIST_EXPR
	 * copies the arguments and then the index, and stops at DOT or the end of the list.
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
				// Arguments are allowed only directly after the identifier, before any range or
				// list index.
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_EXPR:
				case LIST_EXPR:
				case DOT:
				{
					break;
				}
				case LPAREN:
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
				ASTPair __currentAST29 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				currentAST = __currentAST29;
				_t = __t29;
				_t = _t.getNextSibling();
				hierarchical_expr_element_AST = currentAST.root;
				break;
			}
			case LITERAL_is:
			{
				AST tmp10_AST = null;
				tmp10_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp10_AST);
				match(_t,LITERAL_is);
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
	 * Reads identifier [NUMBER] (DOT identifier [NUMBER])* as flat siblings under the caller's
	 * LABEL_PATH_EXPR copy. Trace: ID a, NUMBER, DOT, ID b copies four nodes. The number goes
	 * through number, so it may bring a UNIT along.
	 */
	public final void label_path_expr(AST _t)
		 throws RecognitionException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST label_path_expr_AST = null;
		// tmp18_AST is reused on each loop turn. Each turn creates a new DOT node, so earlier DOT
		// copies stay attached.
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
			case NULL_TREE_LOOKAHEAD:
			case DOT:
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
				if ((_t.getType()==DOT)) {
					tmp18_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp18_AST);
					match(_t,DOT);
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
					case NULL_TREE_LOOKAHEAD:
					case DOT:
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
	 * Copies ARGUMENT([name ':' ['default' | 'soft']] expression). A named argument and a plain
	 * path value both start with HIERARCHICAL_EXPR, so a syntactic predicate decides between them
	 * by trying to read a path followed by COLON.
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
			boolean synPredMatched113 = false;
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==HIERARCHICAL_EXPR))) {
				AST __t113 = _t;
				synPredMatched113 = true;
				// Raising the guessing level makes errors inside the trial throw instead of being
				// logged. A failed guess then lands in the catch below, which only clears the
				// flag.
				inputState.incGuessing();
				try {
					{
					hierarchical_expr(_t);
					_t = _retTree;
					match(_t,COLON);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched113 = false;
				}
				// The position is rewound whatever the outcome. The chosen branch then reads the
				// same nodes again, and this time argument attaches their copies.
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
				match(_t,COLON);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				// After the colon, an optional 'default' or 'soft' marker may come. The other
				// accepted types are those that start the value expression, which is read after
				// this block.
				switch ( _t.getType()) {
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				case LITERAL_default:
				{
					AST tmp22_AST = null;
					tmp22_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp22_AST);
					match(_t,LITERAL_default);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_soft:
				{
					AST tmp23_AST = null;
					tmp23_AST = astFactory.create(_t);
					astFactory.addASTChild(currentAST, tmp23_AST);
					match(_t,LITERAL_soft);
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
				// Reached when the node neither starts a name-colon prefix nor belongs to
				// _tokenSet_5, the set of types accepted as the start of an unnamed value.
				throw getNoViableAltException(_t);
			}

			}
			// The value expression is read in both branches. A named argument is therefore the
			// name, the colon, an optional marker and then the value.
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
	 * Copies QUALIFIER(identifier, value), where the value is true, false or another identifier.
	 * true_AST and false_AST hold the copied literal nodes.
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
			case LITERAL_true:
			{
				true_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, true_AST);
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_false:
			{
				false_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, false_AST);
				match(_t,LITERAL_false);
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
	 * Display names indexed by token type number, used for error messages through tokenNames.
	 * Entry n must stay in step with the type constants from MSDLWalkerTokenTypes, so a new token
	 * needs its name inserted at the matching index.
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
	 * Each mk_tokenSet method returns the raw 64-bit words of one ANTLR BitSet, in which bit n
	 * marks token type n as a member. The array only needs enough words to cover the highest type
	 * in the set.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L};
		return data;
	}
	private static final long[] mk_tokenSet_1() {
		long[] data = { 582408029094810368L, 85899411521L, 0L, 0L};
		return data;
	}
	private static final long[] mk_tokenSet_2() {
		long[] data = { -9115206411937609664L, 0L, 0L};
		return data;
	}
	private static final long[] mk_tokenSet_3() {
		long[] data = { 576743328008110336L, 68719476801L, 0L, 0L};
		return data;
	}
	private static final long[] mk_tokenSet_4() {
		long[] data = { 2447560149057664L, 34359738434L, 0L, 0L};
		return data;
	}
	/**
	 * _tokenSet_5 is declared after this method and initialised when the class loads, before any
	 * rule can run. That makes it available to argument even though its field comes last.
	 */
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
}
