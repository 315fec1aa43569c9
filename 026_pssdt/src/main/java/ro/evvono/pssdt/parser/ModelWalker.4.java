package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker over the parsed model. Each rule method takes the subtree to walk and leaves the
 * next position in _retTree, which the caller reads straight after the call.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes
{
//
// ---------- CONDITIONAL COMPILATION ---------- 
//
	private boolean isCompile = false;

	/**
	 * _tokenSet_0 gates action body items, _tokenSet_1 struct body items and _tokenSet_2 component
	 * body items in the compile-if loops below.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			// A null child is swapped for ASTNULL so getType() can be called safely. ASTNULL then
			// fails every case except the explicit end-of-children one.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 13:
			case 25:
			case 43:
			case 50:
			case 51:
			case 52:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 109:
			case 110:
			case 111:
			case 112:
			case 200:
			case 204:
			case 276:
			case 277:
			{
				ref_path(_t);
				_t = _retTree;
				break;
			}
			case 36:
			{
				match(_t,36);
				_t = _t.getNextSibling();
				break;
			}
			case 49:
			{
				AST treeRoot = _t;
				match(_t,49);
				_t = _t.getFirstChild();
				// The first child is always an expression. It is followed by either one more
				// expression or a run of range expressions.
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 13:
				case 25:
				case 36:
				case 43:
				case 49:
				case 50:
				case 51:
				case 52:
				case 60:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 96:
				case 109:
				case 110:
				case 111:
				case 112:
				case 118:
				case 128:
				case 130:
				case 131:
				case 132:
				case 133:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 200:
				case 202:
				case 204:
				case 207:
				case 208:
				case 209:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 247:
				case 248:
				case 250:
				case 251:
				case 253:
				case 254:
				case 255:
				case 256:
				case 257:
				case 258:
				case 259:
				case 260:
				case 264:
				case 276:
				case 277:
				case 281:
				case 282:
				{
					expression(_t);
					_t = _retTree;
					break;
				}
				case 211:
				{
					// one or more ranges
					int rangeCount = 0;
					// At least one range is required. Zero ranges throws, and the loop stops at
					// the first non-range after one or more.
					rangeLoop:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==211)) {
							range_expr(_t);
							_t = _retTree;
						}
						else {
							if ( rangeCount>=1 ) { break rangeLoop; } else {throw getNoViableAltException(_t);}
						}
						rangeCount++;
					} while (true);
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Children are walked from the first child. Walking resumes from the root's next
				// sibling, so the whole subtree counts as one step for the caller.
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 60:
			{
				match(_t,60);
				_t = _t.getNextSibling();
				break;
			}
			case 96:
			{
				match(_t,96);
				_t = _t.getNextSibling();
				break;
			}
			case 118:
			{
				AST treeRoot = _t;
				match(_t,118);
				_t = _t.getFirstChild();
				casting_type(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 128:
			{
				compile_has_expr(_t);
				_t = _retTree;
				break;
			}
			case 130:
			case 131:
			case 132:
			case 133:
			{
				aggregate_literal(_t);
				_t = _retTree;
				break;
			}
			case 191:
			{
				AST treeRoot = _t;
				match(_t,191);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 192:
			{
				AST treeRoot = _t;
				match(_t,192);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 193:
			{
				AST treeRoot = _t;
				match(_t,193);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 194:
			{
				AST treeRoot = _t;
				match(_t,194);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 195:
			{
				AST treeRoot = _t;
				match(_t,195);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 196:
			{
				AST treeRoot = _t;
				match(_t,196);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 197:
			{
				AST treeRoot = _t;
				match(_t,197);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 198:
			{
				AST treeRoot = _t;
				match(_t,198);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 202:
			case 281:
			case 282:
			{
				string(_t);
				_t = _retTree;
				break;
			}
			case 207:
			case 208:
			case 209:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			case 239:
			{
				AST treeRoot = _t;
				match(_t,239);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 240:
			{
				AST treeRoot = _t;
				match(_t,240);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 241:
			{
				AST treeRoot = _t;
				match(_t,241);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 242:
			{
				AST treeRoot = _t;
				match(_t,242);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 243:
			{
				AST treeRoot = _t;
				match(_t,243);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 244:
			{
				AST treeRoot = _t;
				match(_t,244);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 247:
			{
				AST treeRoot = _t;
				match(_t,247);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 248:
			{
				AST treeRoot = _t;
				match(_t,248);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 250:
			{
				AST treeRoot = _t;
				match(_t,250);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 251:
			{
				AST treeRoot = _t;
				match(_t,251);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 253:
			{
				AST treeRoot = _t;
				match(_t,253);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 254:
			{
				AST treeRoot = _t;
				match(_t,254);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 255:
			{
				AST treeRoot = _t;
				match(_t,255);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 256:
			{
				AST treeRoot = _t;
				match(_t,256);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 257:
			{
				AST treeRoot = _t;
				match(_t,257);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 258:
			{
				AST treeRoot = _t;
				match(_t,258);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 259:
			{
				AST treeRoot = _t;
				match(_t,259);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 260:
			{
				AST treeRoot = _t;
				match(_t,260);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 264:
			{
				AST treeRoot = _t;
				match(_t,264);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// While guessing inside a syntactic predicate, the error is rethrown so the predicate
			// fails. Otherwise it is reported and one sibling is skipped so walking can go on.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// Written on success and after recovery alike, so callers always advance.
		_retTree = _t;
	}
	
	public final void component_body_compile_if(AST _t) throws RecognitionException {
		
		AST component_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		// The restore hook is built only when not guessing. While guessing, isCompile is never
		// changed, so nothing needs restoring.
		Runnable finallyLogic = null;
		AST ifTree = null;
		// Captured before the if branch changes isCompile. It restores the outer state on exit and
		// decides whether the else branch is re-evaluated.
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			// The compile-if node itself is kept as the key for its stored branch result. It is
			// taken before match() moves _t to the first child.
			ifTree = _t==ASTNULL ? null : (AST)_t;
			match(_t,120);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					// The branch result is looked up only when the enclosing region is active.
					// Otherwise ifCompileRule stays null and isCompile stays false for both
					// branches.
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						// The if branch is active only when the stored result is exactly
						// IF_BRANCH_ACTIVE. Any other result, including null, turns it off.
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			// The condition expression is walked with isCompile already set for the if branch.
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				// Items are taken until the first node whose type is outside the set. That node
				// must be the else marker or the end of the children.
				if ((_tokenSet_2.member(_t.getType()))) {
					component_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						// The else branch is recomputed only when the enclosing region was active.
						// Otherwise isCompile keeps the false value it already has.
						if (prevIsCompile) {
							// The else branch is active only when the stored result is
							// ELSE_BRANCH_ACTIVE. Both branches are never active at once.
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
				break;
			}
			// Type 3 is the null-tree lookahead type that ASTNULL carries. It means the children
			// ran out, so there is no else branch.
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
			_t = treeRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			// Runs on normal exit, after reported errors and when an exception is rethrown. A
			// nested compile-if therefore never leaks its branch state into the items that follow
			// it in the outer body.
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}
	
	public final void action_body_compile_if(AST _t) throws RecognitionException {
		
		AST action_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finallyLogic = null;
		AST ifTree = null;
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			ifTree = _t==ASTNULL ? null : (AST)_t;
			match(_t,121);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					action_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						if (prevIsCompile) {
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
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
			_t = treeRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}
	
	public final void struct_body_compile_if(AST _t) throws RecognitionException {
		
		AST struct_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finallyLogic = null;
		AST ifTree = null;
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			ifTree = _t==ASTNULL ? null : (AST)_t;
			match(_t,122);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					struct_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						if (prevIsCompile) {
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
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
			_t = treeRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}
	
	}
