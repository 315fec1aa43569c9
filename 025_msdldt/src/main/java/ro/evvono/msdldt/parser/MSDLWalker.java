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
		// Recognition errors are rethrown so the rule's own recovery or a guessing predicate can
		// handle them. Every other exception is only logged and swallowed.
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
		// Errors are logged rather than printed or rethrown, so the walk continues after a bad
		// node.
		DVTLogger.INSTANCE.logError(ex);
	}

public MSDLWalker() {
	// Links the token names so error messages can show names instead of numeric types.
	tokenNames = _tokenNames;
}

	public final void statements(AST _t) throws RecognitionException {
		
		AST statements_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statements_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t2 = _t;
			AST tmp2_AST = null;
			AST tmp2_AST_in = null;
			tmp2_AST = astFactory.create((AST)_t);
			tmp2_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp2_AST);
			// Save the outer builder state before making the copied node the root, so the children
			// below attach under it; it is put back once the node's children are walked.
			ASTPair __currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,76);
			_t = _t.getFirstChild();
			{ // ( ... )*
				_loop5:
				for (;;) {
					// getFirstChild and getNextSibling return null at the end of a child list.
					// Swapping in ASTNULL lets getType be called without a null check.
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop5;
					}
					
				}
			} // ( ... )*
			// Restore the outer builder and input cursor, then step to the next sibling, so the
			// caller resumes after this whole subtree and not inside its children.
			currentAST = __currentAST2;
			_t = __t2;
			_t = _t.getNextSibling();
			statements_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			// A guessing level above zero means a syntactic predicate is probing. The error must
			// propagate so the probe fails; only a real parse reports the error and skips one
			// sibling to recover.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { // debugging
			// finalRunnable stays null in this rule, so nothing runs here.
			if (finalRunnable != null) {finalRunnable.run();}
		}
		// If the rule failed and recovered, statements_AST is still null, so the caller receives a
		// null subtree.
		returnAST = statements_AST;
		_retTree = _t;
	}
	
	/**
	 * Picks a sub-rule from the type of the current node. Each branch returns its rebuilt subtree
	 * through returnAST and its resume point through _retTree.
	 */
	public final void statement(AST _t) throws RecognitionException {
		
		AST statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 4:
				{
					actor_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 34:
				{
					modifier_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 50:
				{
					scenario_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 54:
				{
					struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 58:
				{
					enum_type_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			// Type 70 is a leaf statement. The node is copied as it is, with no children walked.
			case 70:
				{
					AST tmp3_AST = null;
					tmp3_AST = astFactory.create((AST)_t);
					AST tmp3_AST_in = (AST)_t;
					astFactory.addASTChild(currentAST, tmp3_AST);
					match(_t,70);
					_t = _t.getNextSibling();
					statement_AST = currentAST.root;
					break;
				}
			case 79:
				{
					extend_enum_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 80:
				{
					extend_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 81:
				{
					extend_scenario_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			case 153:
				{
					import_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
			// Any type not listed raises a NoViableAltException. It is reported and skipped like
			// the other recognition errors, unless guessing.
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
		finally { // debugging
			if (finalRunnable != null) {finalRunnable.run();}
		}
		returnAST = statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Expects an identifier as the first child, then an optional 129 identifier pair with optional
	 * qualifiers, then an optional struct_members_block.
	 */
	public final void actor_statement(AST _t) throws RecognitionException {
		
		AST actor_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST actor_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t7 = _t;
			AST tmp4_AST = null;
			AST tmp4_AST_in = null;
			tmp4_AST = astFactory.create((AST)_t);
			tmp4_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			ASTPair __currentAST7 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,4);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 129:
					{
						AST tmp5_AST = null;
						tmp5_AST = astFactory.create((AST)_t);
						AST tmp5_AST_in = (AST)_t;
						astFactory.addASTChild(currentAST, tmp5_AST);
						match(_t,129);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 115:
								{
									qualifiers(_t);
									_t = _retTree;
									astFactory.addASTChild(currentAST, returnAST);
									break;
								}
							// Types 3 and 96 are what may follow this optional part, so they end
							// it without consuming anything; other types are errors.
							case 3:
							case 96:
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
				case 3:
				case 96:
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
				case 96:
					{
						struct_members_block(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
				// Type 3 ends this part with no members block; only 96 starts one.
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
	 * The name identifier comes first; after it, zero or more enum_item children of type 78
	 * follow.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException {
		
		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST enum_type_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t13 = _t;
			AST tmp6_AST = null;
			AST tmp6_AST_in = null;
			tmp6_AST = astFactory.create((AST)_t);
			tmp6_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp6_AST);
			ASTPair __currentAST13 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,58);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{ // ( ... )*
				_loop15:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==78)) {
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
	 * Same shape as enum_type_statement, but rooted at type 79; the added items are rebuilt under
	 * this node.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException {
		
		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_enum_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t16 = _t;
			AST tmp7_AST = null;
			AST tmp7_AST_in = null;
			tmp7_AST = astFactory.create((AST)_t);
			tmp7_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp7_AST);
			ASTPair __currentAST16 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,79);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{ // ( ... )*
				_loop18:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==78)) {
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
	 * Both children are required, with qualified_name first and then struct_members_block; if
	 * either is missing, a recognition error is raised.
	 */
	public final void extend_scenario_statement(AST _t) throws RecognitionException {
		
		AST extend_scenario_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_scenario_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t51 = _t;
			AST tmp8_AST = null;
			AST tmp8_AST_in = null;
			tmp8_AST = astFactory.create((AST)_t);
			tmp8_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp8_AST);
			ASTPair __currentAST51 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,81);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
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
	 * Like extend_scenario_statement, but the name is a plain identifier, not a qualified_name.
	 */
	public final void extend_struct_statement(AST _t) throws RecognitionException {
		
		AST extend_struct_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST extend_struct_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t53 = _t;
			AST tmp9_AST = null;
			AST tmp9_AST_in = null;
			tmp9_AST = astFactory.create((AST)_t);
			tmp9_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			ASTPair __currentAST53 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,80);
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
	
	public final void import_statement(AST _t) throws RecognitionException {
		
		AST import_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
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
			tmp10_AST = astFactory.create((AST)_t);
			tmp10_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp10_AST);
			ASTPair __currentAST85 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,153);
			_t = _t.getFirstChild();
			// The single child must be of type 154. It is kept as fp and copied so the rebuilt
			// import node holds that one child.
			fp = _t;
			fp_AST = astFactory.create(fp);
			astFactory.addASTChild(currentAST, fp_AST);
			match(_t,154);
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
	 * After the qualified_name come three optional parts, in fixed order: a 129 identifier pair
	 * with optional qualifiers, a 39 identifier pair, and a struct_members_block.
	 */
	public final void modifier_statement(AST _t) throws RecognitionException {
		
		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST modifier_statement_AST = null;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t21 = _t;
			AST tmp11_AST = null;
			AST tmp11_AST_in = null;
			tmp11_AST = astFactory.create((AST)_t);
			tmp11_AST_in = (AST)_t;
			astFactory.addASTChild(currentAST, tmp11_AST);
			ASTPair __currentAST21 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,34);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 129:
					{
						AST tmp12_AST = null;
						tmp12_AST = astFactory.create((AST)_t);
						AST tmp12_AST_in = (AST)_t;
						astFactory.addASTChild(currentAST, tmp12_AST);
						match(_t,129);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 115:
								{
									qualifiers(_t);
									_t = _retTree;
									astFactory.addASTChild(currentAST, returnAST);
									break;
								}
							// Type 39 may also follow here, because the 39 pair comes next and can
							// appear without the 129 pair.
							case 3:
							case 39:
							case 96:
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
				case 3:
				case 39:
				case 96:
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
				// Only types 3 and 96 may follow the 39 pair, so a repeated 39 falls to the
				// default branch and is an error.
				case 39:
					{
						AST tmp13_AST = null;
						tmp13_AST = astFactory.create((AST)_t);
						AST tmp13_AST_in = (AST)_t;
						astFactory.addASTChild(currentAST, tmp13_AST);
						match(_t,39);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
				case 3:
				case 96:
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
				case 96:
					{
						struct_members_block(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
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
 * The set of child node types that start a statement, used by the loop in statements.
 */
public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

}
