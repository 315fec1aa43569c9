package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * ANTLR 2 tree walker over the MSDL syntax tree. Each rule method takes the current node, leaves
 * the rebuilt subtree in returnAST and the next unconsumed sibling in _retTree, so a caller must
 * read both right after the call and before invoking another rule.
 */
public class MSDLWalker extends TreeParser implements MSDLWalkerTokenTypes
	{

	/**
	 * Token-type membership set used by the cover, record and trace walkers to decide whether the
	 * next child starts another cover_argument; the loop stops at the first child whose type is
	 * not in it.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/**
	 * Walks a node of type 92 whose children must be exactly two identifiers, copying the node as
	 * a root with both identifiers as its children.
	 */
	public final void qualified_name(AST _t) throws RecognitionException
		{

		if (_t == ASTNULL) {}
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST qualified_name_AST = null;
		// finalRunnable is never assigned in this method, so the finally block does nothing here.
		Runnable finalRunnable = null;

		try
			{      // for error handling
			AST __t278 = _t;
			AST tmp4_AST = null;
			tmp4_AST = astFactory.create(_t);
			AST tmp4_AST_in = _t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			// Saves the outer building position so that after the children are added under the new
			// root, the walker can return to the enclosing level; the next two lines make the
			// just-added node the root for its children.
			ASTPair __currentAST278 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t, 92);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// Restores the saved position and steps past the whole subtree by moving to the
			// sibling of the original root, not of the last child visited.
			currentAST = __currentAST278;
			_t = __t278;
			_t = _t.getNextSibling();
			qualified_name_AST = (AST)currentAST.root;
			}
		catch (RecognitionException ex)
			{
			// While guessing in syntactic-predicate mode, errors must propagate so the predicate
			// fails; outside guessing, the error is reported and one node is skipped so the walk
			// can continue.
			if (inputState.guessing() != 0)
				{
				throw ex;
				}
			else
				{
				reportError(ex);
				if (_t != null)
					{
					// Recovery skips only the node that failed. returnAST then holds the null
					// result, and the caller adds nothing for this rule.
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
	 * Walks a node of type 34: an identifier, then an optional 129 identifier pair with optional
	 * qualifiers, an optional 39 identifier pair, and an optional struct member block of type 96.
	 * Each optional part is chosen by looking only at the current child's type.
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
			match(_t, 34);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			// A missing child is replaced with ASTNULL so getType can be read without a null
			// check; type 3 then means the child list has ended.
			if (_t == null)
				{
				_t = ASTNULL;
				}
			// Types 3, 39 and 96 may follow the identifier directly, so the 129 part is skipped;
			// any other type is an error.
			switch (_t.getType())
				{
				case 3 :
				case 39 :
				case 96 :
					{
					break;
					}
				case 129 :
					{
					AST tmp27_AST = null;
					tmp27_AST = astFactory.create(_t);
					AST tmp27_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp27_AST);
					match(_t, 129);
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
						case 3 :
						case 39 :
						case 96 :
							{
							break;
							}
						case 115 :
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
			// The order of the optional parts is fixed: a 39 part found after the block position
			// would not match here and fails as no viable alternative.
			switch (_t.getType())
				{
				case 3 :
				case 96 :
					{
					break;
					}
				case 39 :
					{
					AST tmp29_AST = null;
					tmp29_AST = astFactory.create(_t);
					AST tmp29_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp29_AST);
					match(_t, 39);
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
			// The member block can only be the last child; after it the subtree must end.
			switch (_t.getType())
				{
				case 3 :
					{
					break;
					}
				case 96 :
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
			modifier_struct_member_AST = (AST)currentAST.root;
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
	 * Same shape as modifier_struct_member for a node of type 50, but with no 39 part, so after
	 * the optional 129 part only 3 or 96 may follow.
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
			match(_t, 50);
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
				case 3 :
				case 96 :
					{
					break;
					}
				case 129 :
					{
					AST tmp44_AST = null;
					tmp44_AST = astFactory.create(_t);
					AST tmp44_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp44_AST);
					match(_t, 129);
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
						case 3 :
						case 96 :
							{
							break;
							}
						case 115 :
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
				case 3 :
					{
					break;
					}
				case 96 :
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
			scenario_struct_member_AST = (AST)currentAST.root;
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
	 * Dispatches one struct member on the current node's type to the matching rule. Nodes of type
	 * 45 and 70 are copied as leaf tokens with no child walk. This rule builds no root of its own,
	 * so the member's subtree is returned unchanged.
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
				case 45 :
					{
					AST tmp49_AST = null;
					tmp49_AST = astFactory.create(_t);
					AST tmp49_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp49_AST);
					match(_t, 45);
					_t = _t.getNextSibling();
					break;
					}
				case 70 :
					{
					AST tmp50_AST = null;
					tmp50_AST = astFactory.create(_t);
					AST tmp50_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp50_AST);
					match(_t, 70);
					_t = _t.getNextSibling();
					break;
					}
				case 8 :
					{
					cover_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 19 :
					{
					event_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				// Four different node types all lead to modifier_invocation.
				case 27 :
				case 40 :
				case 64 :
				case 100 :
					{
					modifier_invocation(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 98 :
					{
					field_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 9 :
					{
					external_method_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 80 :
					{
					extend_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 50 :
					{
					scenario_struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 52 :
					{
					set_struct_statement(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 34 :
					{
					modifier_struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 12 :
					{
					do_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 59 :
					{
					trace_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				case 48 :
					{
					record_declaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					break;
					}
				// Both 23 and 30 go through constraint_declaration, which splits them again.
				case 23 :
				case 30 :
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
			struct_member_AST = (AST)currentAST.root;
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
	 * A node of type 23 is handed to for_modifier_invocation. A node of type 30 becomes a root
	 * whose children are an optional leading 10 or 53 token followed by exactly one expression.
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
				case 30 :
					{
					AST __t69 = _t;
					AST tmp52_AST = null;
					tmp52_AST = astFactory.create(_t);
					AST tmp52_AST_in = _t;
					astFactory.addASTChild(currentAST, tmp52_AST);
					ASTPair __currentAST69 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t, 30);
					_t = _t.getFirstChild();
					{
					if (_t == null)
						{
						_t = ASTNULL;
						}
					// The long case list is the set of types that can start an expression. On
					// these, no leading token is consumed and control falls to the expression call
					// below. Any other type is an error.
					switch (_t.getType())
						{
						case 10 :
							{
							AST tmp53_AST = null;
							tmp53_AST = astFactory.create(_t);
							AST tmp53_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp53_AST);
							match(_t, 10);
							_t = _t.getNextSibling();
							break;
							}
						case 53 :
							{
							AST tmp54_AST = null;
							tmp54_AST = astFactory.create(_t);
							AST tmp54_AST_in = _t;
							astFactory.addASTChild(currentAST, tmp54_AST);
							match(_t, 53);
							_t = _t.getNextSibling();
							break;
							}
						case 5 :
						case 21 :
						case 27 :
						case 38 :
						case 42 :
						case 60 :
						case 66 :
						case 74 :
						case 75 :
						case 82 :
						case 83 :
						case 84 :
						case 85 :
						case 88 :
						case 90 :
						case 122 :
						case 123 :
						case 130 :
						case 131 :
						case 132 :
						case 133 :
						case 134 :
						case 135 :
						case 136 :
						case 137 :
						case 138 :
						case 139 :
						case 143 :
						case 152 :
							{
							break;
							}
						default :
							{
							throw getNoViableAltException(_t);
							}
						}
					}
					expression(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					currentAST = __currentAST69;
					_t = __t69;
					_t = _t.getNextSibling();
					break;
					}
				case 23 :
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
			constraint_declaration_AST = (AST)currentAST.root;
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
	 * Walks a node of type 8 holding zero or more cover arguments. An empty child list is
	 * accepted, because ASTNULL's type is not in the set and the loop ends at once.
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
			match(_t, 8);
			_t = _t.getFirstChild();
			{
			// Greedy loop: it takes arguments while the next child's type is in _tokenSet_2. A
			// trailing child outside the set is left unconsumed without raising an error, because
			// the walker returns to the root's sibling after the loop.
			_loop55 :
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
					break _loop55;
					}
				}
			while (true);
			}
			currentAST = __currentAST76;
			_t = __t76;
			_t = _t.getNextSibling();
			cover_declaration_AST = (AST)currentAST.root;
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
	 * Same structure as cover_declaration, for a root of type 48.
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
			match(_t, 48);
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
			record_declaration_AST = (AST)currentAST.root;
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
	 * Same structure as cover_declaration, for a root of type 59.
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
			match(_t, 59);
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
			trace_declaration_AST = (AST)currentAST.root;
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
	}
