package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

public class MSDLWalker extends TreeParser       implements MSDLWalkerTokenTypes
 {

	public final void scenario_statement(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scenario_statement_AST = null;
		
		try {      // for error handling
			AST __t112 = _t;
			// The rebuilt tree mirrors the input: this node becomes the root, so later children
			// attach under it rather than beside it.
			AST tmp2_AST = null;
			tmp2_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp2_AST);
			// Save the outer build state before descending; it is restored after the children are
			// walked so the finished subtree sits as one child of the caller.
			ASTPair __currentAST112 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,50);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			// An absent child is mapped to ASTNULL so the switch can test its type; type 3 stands
			// for the end of the child list.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Types 96 and 3 mean the optional part is absent, so nothing is consumed and the next
			// switch handles the rest.
			case 96:
			case 3:
			{
				break;
			}
			case 129:
			{
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp3_AST);
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				if (_t==null) _t=ASTNULL;
				// After the second identifier, qualifiers may follow; anything other than 115, 96
				// or the end of the list is rejected.
				switch ( _t.getType()) {
				case 96:
				case 3:
				{
					break;
				}
				case 115:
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
			case 3:
			{
				break;
			}
			case 96:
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
			// Restoring the saved pair and stepping from the saved node moves past the whole
			// subtree, not just its last child.
			currentAST = __currentAST112;
			_t = __t112;
			_t = _t.getNextSibling();
			scenario_statement_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Outside a guess the error is reported and one sibling is skipped so walking can
			// continue; during a guess it is rethrown so the guess fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				// _t may be null here when the failure came from the last child, so the skip is
				// guarded.
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// On a recovered error this is null, and callers add that null result as their child.
		returnAST = scenario_statement_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks the same shape as scenario_statement, but the root type is 54 and the name is a single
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
			match(_t,54);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			case 3:
			{
				break;
			}
			case 129:
			{
				AST tmp5_AST = null;
				tmp5_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp5_AST);
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 96:
				case 3:
				{
					break;
				}
				case 115:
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
			case 3:
			{
				break;
			}
			case 96:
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
			struct_statement_AST = (AST)currentAST.root;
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
	 * Matches one leaf of type 144 and moves to its sibling; it does not descend.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST identifier_AST = null;
		
		try {      // for error handling
			AST tmp7_AST = null;
			tmp7_AST = astFactory.create(_t);
			astFactory.addASTChild(currentAST, tmp7_AST);
			match(_t,144);
			_t = _t.getNextSibling();
			identifier_AST = (AST)currentAST.root;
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
			match(_t,115);
			_t = _t.getFirstChild();
			{
			// Zero or more qualifier children of type 104; the loop stops at the first other type,
			// including the end of the list.
			_loop123:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==104)) {
					qualifier(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop123;
				}
				
			} while (true);
			}
			// Any children left over after the loop are not checked here; the walk resumes at the
			// sibling of the qualifiers node.
			currentAST = __currentAST121;
			_t = __t121;
			_t = _t.getNextSibling();
			qualifiers_AST = (AST)currentAST.root;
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
			match(_t,96);
			_t = _t.getFirstChild();
			{
			// at least one struct member is required
			int _cnt127=0;
			// Counts the members matched so far; an empty block fails on the first pass.
			_loop127:
			do {
				if (_t==null) _t=ASTNULL;
				// Membership in _tokenSet_1 decides whether the next child starts a struct member.
				if ((_tokenSet_1.member(_t.getType()))) {
					struct_member(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					// After one or more members, an unmatched type ends the block; with none, it
					// is an error.
					if ( _cnt127>=1 ) { break _loop127; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt127++;
			} while (true);
			}
			currentAST = __currentAST125;
			_t = __t125;
			_t = _t.getNextSibling();
			struct_members_block_AST = (AST)currentAST.root;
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
			match(_t,78);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			// The optional value is type 121 followed by an expression; without it the item must
			// end after its identifier.
			case 121:
			{
				AST tmp14_AST = null;
				tmp14_AST = astFactory.create(_t);
				astFactory.addASTChild(currentAST, tmp14_AST);
				match(_t,121);
				_t = _t.getNextSibling();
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
			enum_item_AST = (AST)currentAST.root;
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
	 * Built once when the class loads and shared by every walker instance.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
