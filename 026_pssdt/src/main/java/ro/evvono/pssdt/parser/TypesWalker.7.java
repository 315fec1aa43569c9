package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Tree walker over the parsed AST: each rule method consumes the subtree starting at _t and leaves
 * the node after it in _retTree, so callers always reload _t from _retTree after a call.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

    /** Whether the walker runs in compile mode. */
    private boolean isCompile;
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());


	public final void activity_label_stmt(AST _t) throws RecognitionException {
		
		
		AST activity_label_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable finalRunnable = null;
		AST lhsId = null;
		AST rhsId 	= null;
		AST con 	= null;
		AST tid 	= null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 29:
			{
				// The node is saved before descending so that, after the children are walked, the
				// walk can resume at its next sibling.
				AST __t167 = _t;
				con = _t == ASTNULL ? null : _t;
				match(_t,29);
				_t = _t.getFirstChild();
				
				tid = _t == ASTNULL ? null : _t;
				
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				// Restoring the saved parent and stepping to its sibling is what moves past the
				// whole subtree; skipping this would re-walk the children as siblings.
				_t = __t167;
				_t = _t.getNextSibling();
				
				// Semantic actions run only when not guessing, so speculative matching never
				// changes the model; exceptions from the action go to userExceptionHandler instead
				// of aborting the walk.
				if (inputState.guessing() == 0 ) {
					
					try {
					
					// bind the constraint block's scope to the referenced type
					if (isCompile() && con != null && tid != null) {
						RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
						RfDefElement constraintDef = getTransientScope(RfDefElement.class, con);
						if (constraintDef != null) {
							RfNamedElement constraint = constraintDef.getNamedElement_2();
							if (constraint instanceof RfBlock) {
								((RfBlock) constraint).setConstraintScope(null, type);
							}
						}
					}
					}
					catch(Exception e) 
					{ 
						userExceptionHandler(e);
					}
				}
				
				break;
			}
			case 40:
			{
				AST __t168 = _t;
				match(_t,40);
				_t = _t.getFirstChild();
				{
				// An empty child list shows up as null; it is mapped to ASTNULL so getType() can
				// be called and the switch can pick the "nothing here" branch.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// These token types start the expression directly, so the optional 249 label
				// subtree is absent and lhsId stays null.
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
					break;
				}
				case 249:
				{
					AST __t170 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					
					lhsId = _t == ASTNULL ? null : _t;
					
					identifier(_t);
					_t = _retTree;
					_t = __t170;
					_t = _t.getNextSibling();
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
				{
				// The optional 232 subtree is taken only when present; any token that can start an
				// activity_stmt means it was omitted, leaving rhsId null.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 232:
				{
					AST __t171 = _t;
					match(_t,232);
					_t = _t.getFirstChild();
					
					rhsId = _t == ASTNULL ? null : _t;
					
					identifier(_t);
					_t = _retTree;
					_t = __t171;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t168;
				_t = _t.getNextSibling();
				
				if (inputState.guessing() == 0 ) {
					
					try {
					
					// Both ids may be null when their optional subtrees were absent, so
					// performAdditionalSemanticChecks is called with null in that case.
					performAdditionalSemanticChecks(lhsId);
					performAdditionalSemanticChecks(rhsId);
					}
					catch(Exception e) 
					{ 
						userExceptionHandler(e);
					}
				}
				
				break;
			}
			case 44:
			{
				AST __t172 = _t;
				match(_t,44);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					match(_t,31);
					_t = _t.getNextSibling();
					activity_stmt(_t);
					_t = _retTree;
					break;
				}
				// Type 3 marks the end of the child list, meaning the optional 31 branch with its
				// second activity_stmt was not present.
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
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			{
				AST __t182 = _t;
				match(_t,58);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{
				_loop185:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero or more 26/211 alternatives follow the expression; each alternative
					// must end with an activity_stmt, and the loop stops at the first other token.
					if ((_t.getType()==26||_t.getType()==211)) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 26:
						{
							match(_t,26);
							_t = _t.getNextSibling();
							break;
						}
						case 211:
						{
							{
							// At least one range_expr is required in this branch: with zero
							// matches the walker throws instead of leaving the loop.
							int _cnt135=0;
							_loop135:
							do {
								if (_t==null) _t=ASTNULL;
								if ((_t.getType()==211)) {
									range_expr(_t);
									_t = _retTree;
								}
								else {
									if ( _cnt135>=1 ) { break _loop135; } else {throw getNoViableAltException(_t);}
								}
								
								_cnt135++;
							} while (true);
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop185;
					}
					
				} while (true);
				}
				_t = __t182;
				_t = _t.getNextSibling();
				break;
			}
			case 65:
			{
				AST __t189 = _t;
				match(_t,65);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The optional join spec (113 to 116) comes before the block; 3 (end of children)
				// or any statement-start token means it is absent.
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 113:
				case 114:
				case 115:
				case 116:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t189;
				_t = _t.getNextSibling();
				break;
			}
			case 82:
			{
				AST __t191 = _t;
				match(_t,82);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 113:
				case 114:
				case 115:
				case 116:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t191;
				_t = _t.getNextSibling();
				break;
			}
			case 83:
			{
				AST __t174 = _t;
				match(_t,83);
				_t = _t.getFirstChild();
				{
				_loop177:
				do {
					if (_t==null) _t=ASTNULL;
					// _tokenSet_9 decides whether another item follows; each item may have an
					// optional 230 expression and then an optional 232 expression before its
					// activity_stmt.
					if ((_tokenSet_9.member(_t.getType()))) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 10:
						case 21:
						case 29:
						case 40:
						case 44:
						case 58:
						case 65:
						case 82:
						case 83:
						case 84:
						case 93:
						case 138:
						case 139:
						case 142:
						case 144:
						case 145:
						case 146:
						case 147:
						case 148:
						case 149:
						case 150:
						case 181:
						// 232 is listed as "no 230 part" so the next switch can still consume the
						// 232 subtree.
						case 232:
						{
							break;
						}
						case 230:
						{
							AST __t176 = _t;
							match(_t,230);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t176;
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
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 10:
						case 21:
						case 29:
						case 40:
						case 44:
						case 58:
						case 65:
						case 82:
						case 83:
						case 84:
						case 93:
						case 138:
						case 139:
						case 142:
						case 144:
						case 145:
						case 146:
						case 147:
						case 148:
						case 149:
						case 150:
						case 181:
						{
							break;
						}
						case 232:
						{
							AST __t178 = _t;
							match(_t,232);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t178;
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop177;
					}
					
				} while (true);
				}
				_t = __t174;
				_t = _t.getNextSibling();
				break;
			}
			case 84:
			{
				AST __t180 = _t;
				match(_t,84);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t180;
				_t = _t.getNextSibling();
				break;
			}
			case 93:
			{
				match(_t,93);
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				AST __t192 = _t;
				match(_t,144);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t192;
				_t = _t.getNextSibling();
				break;
			}
			case 145:
			{
				AST __t181 = _t;
				match(_t,145);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t181;
				_t = _t.getNextSibling();
				break;
			}
			case 146:
			{
				AST __t198 = _t;
				match(_t,146);
				_t = _t.getFirstChild();
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The expression after the activity_stmt is optional; 3 means the child list ended
				// without it.
				case 3:
				{
					break;
				}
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
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t198;
				_t = _t.getNextSibling();
				break;
			}
			case 147:
			{
				AST __t204 = _t;
				match(_t,147);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
					break;
				}
				case 249:
				{
					AST __t206 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t206;
					_t = _t.getNextSibling();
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
				activity_stmt(_t);
				_t = _retTree;
				_t = __t204;
				_t = _t.getNextSibling();
				break;
			}
			case 148:
			{
				AST __t210 = _t;
				match(_t,148);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
					break;
				}
				case 249:
				{
					AST __t212 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t212;
					_t = _t.getNextSibling();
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
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				// An optional 143 label may precede the final activity_stmt and is walked by
				// activity_stmt_label.
				case 143:
				{
					activity_stmt_label(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t210;
				_t = _t.getNextSibling();
				break;
			}
			case 149:
			{
				AST __t216 = _t;
				match(_t,149);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// Without a 232 subtree the constraint block follows the identifier directly;
				// these tokens, including 3 for an empty block, cover that case.
				case 3:
				case 9:
				case 26:
				case 27:
				case 40:
				case 44:
				case 87:
				case 100:
				case 105:
				case 156:
				case 157:
				case 158:
				{
					break;
				}
				case 232:
				{
					AST __t217 = _t;
					match(_t,232);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t217;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t216;
				_t = _t.getNextSibling();
				break;
			}
			case 181:
			{
				symbol_call(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// When not guessing, the error is reported and the walk skips the offending node so
			// later siblings are still visited; during guessing it is rethrown so the caller can
			// try another alternative.
			if (inputState.guessing()==0) {
				reportError(ex);
				// _t may be null if the failure happened after descending, so the skip step is
				// guarded.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		// Set even after a reported error, so the caller resumes at the node following whatever
		// was skipped.
		_retTree = _t;
	}
	
	/**
	 * Walks a 143 label node holding one identifier and runs the additional semantic checks on
	 * that identifier.
	 */
	public final void activity_stmt_label(AST _t) throws RecognitionException {
		
		
		AST activity_stmt_label_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST id = null;
		
		try {      // for error handling
			AST __t165 = _t;
			match(_t,143);
			_t = _t.getFirstChild();
			
			// ASTNULL is turned into null so the semantic check gets null rather than the
			// placeholder node when the identifier is missing.
			id = _t == ASTNULL ? null : _t;
			
			identifier(_t);
			_t = _retTree;
			_t = __t165;
			_t = _t.getNextSibling();
			
			if (inputState.guessing() == 0 ) {
				
				try {
				
				performAdditionalSemanticChecks(id);
				}
				catch(Exception e) 
				{ 
					userExceptionHandler(e);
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
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more constraint items; an empty block is accepted and leaves _t unchanged.
	 */
	public final void constraint_item_block(AST _t) throws RecognitionException {
		
		AST constraint_item_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			_loop285:
			do {
				if (_t==null) _t=ASTNULL;
				// _tokenSet_10 is the loop guard: any token outside it ends the block without
				// error.
				if ((_tokenSet_10.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					// 87 is an optional leading marker consumed as a single node before the
					// constraint_item; the other listed types start the item directly.
					case 87:
					{
						match(_t,87);
						_t = _t.getNextSibling();
						break;
					}
					case 9:
					case 26:
					case 27:
					case 40:
					case 44:
					case 100:
					case 105:
					case 156:
					case 157:
					case 158:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					constraint_item(_t);
					_t = _retTree;
				}
				else {
					break _loop285;
				}
				
			} while (true);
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
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	}
