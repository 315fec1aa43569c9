package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;

// Tree walker rules for constraint items, ranges, distribution lists, constant expressions
// and activity statements. When compiling, bind and constraint descriptors are registered
// with the solver.
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {

  private ParserPath parserPath;
  //flag used to know when the tree is being walked for compile
  private boolean isCompile;

  private Solver solver;

  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

  public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

  public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

	/**
	 * Walks one constraint item node and leaves the node after it in _retTree, so callers must
	 * read _retTree right after each call. Each alternative saves the item node and walks its
	 * children. It then returns to the saved node and steps to its sibling, so the number of
	 * children walked never shifts the caller's position.
	 */
	public final void constraint_item_ad(AST _t) throws RecognitionException {

		AST constraint_item_ad_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			// A null child, meaning the end of a child list, is replaced by ASTNULL so that
			// getType can be called. ASTNULL reports type 3, which is why 3 appears below as the
			// "nothing more here" choice.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 9:
			{
				AST savedTree = _t;
				match(_t,9);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				hierarchical_id(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 26:
			{
				AST savedTree = _t;
				match(_t,26);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 27:
			{
				AST savedTree = _t;
				match(_t,27);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			{
				AST savedTree = _t;
				match(_t,40);
				_t = _t.getFirstChild();
				{
				// The expression may be preceded by an optional 249 label node. Any of the listed
				// types means there is no label and the expression starts directly.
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
					AST savedChild = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = savedChild;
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
				// An optional 232 node may follow the expression. The listed types are what can
				// come next without it.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
					AST savedChild = _t;
					match(_t,232);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = savedChild;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 44:
			{
				AST savedTree = _t;
				match(_t,44);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				{
				// Type 3 means there is no second block. A 31 node must be followed by a second
				// block.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 31:
				{
					match(_t,31);
					_t = _t.getNextSibling();
					constraint_item_block_ad(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 100:
			{
				AST savedTree = _t;
				match(_t,100);
				_t = _t.getFirstChild();
				{
				// One or more 211 range nodes are required. An empty list raises an error instead
				// of being accepted.
				int _cnt293=0;
				_loop293:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==211)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt293>=1 ) { break _loop293; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt293++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 105:
			{
				AST savedTree = _t;
				match(_t,105);
				_t = _t.getFirstChild();
				// The first child must be a 249 node, and match throws if it is anything else.
				AST savedChild = _t;
				match(_t,249);
				_t = _t.getFirstChild();
				AST id_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = savedChild;
				_t = _t.getNextSibling();
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 156:
			{
				AST savedTree = _t;
				match(_t,156);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_dist_list(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 157:
			{
				AST savedTree = _t;
				match(_t,157);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 158:
			{
				AST savedTree = _t;
				match(_t,158);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = savedTree;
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
			// Outside guessing mode the error is reported and the walk skips to the next sibling,
			// so one bad item does not stop the rest. While guessing it is rethrown so the
			// enclosing predicate fails and another alternative is tried.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a 211 range node. Its children, in this order, are an optional leading expression, an
	 * optional 212 node and an optional 213 node, each of the last two holding one expression.
	 * Children in any other order make the walk fail.
	 */
	public final void range_expr(AST _t) throws RecognitionException {

		AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST savedTree = _t;
			match(_t,211);
			_t = _t.getFirstChild();
			{
			// Types 3, 212 and 213 mean the leading expression is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 212:
			case 213:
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
			{
			// Types 3 and 213 mean there is no 212 part.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 213:
			{
				break;
			}
			case 212:
			{
				AST savedChild = _t;
				match(_t,212);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = savedChild;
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
			case 3:
			{
				break;
			}
			case 213:
			{
				AST savedChild = _t;
				match(_t,213);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = savedChild;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one or more consecutive distribution items of type 211, 237 or 238. It stops at the
	 * first other node and leaves it in _retTree, and zero items is an error.
	 */
	public final void constraint_dist_list(AST _t) throws RecognitionException {

		AST constraint_dist_list_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			int _cnt905=0;
			_loop905:
			do {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()==211 || _t.getType()==237 || _t.getType()==238) {
					constraint_dist_item(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt905>=1 ) { break _loop905; } else {throw getNoViableAltException(_t);}
				}
				_cnt905++;
			} while (true);
			}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks exactly like expression, and nothing here checks that the value is constant.
	 */
	public final void constant_expression(AST _t) throws RecognitionException {

		AST constant_expression_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			expression(_t);
			_t = _retTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an action's statement or statement block and, when compiling, registers its bind and
	 * constraint descriptors against actionInstance. With isSelectBranch true the 65, 82 and 84
	 * forms are not taken here. Such a node is then walked only if _tokenSet_18 contains its type,
	 * otherwise it is an error.
	 */
	public final void internalAddConstraintDescriptors(AST _t,
		ActionInstance actionInstance,
		boolean isSelectBranch
	) throws RecognitionException {

		AST internalAddConstraintDescriptors_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 6:
			{
				{
				AST savedTree = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				activity_stmt_block_cd(_t,actionInstance);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case 94:
			{
				{
				AST savedTree = _t;
				match(_t,94);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				// Zero or more 183 parameter nodes may follow the identifier.
				_loop_params:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==183)) {
						symbol_param(_t);
						_t = _retTree;
					}
					else {
						break _loop_params;
					}
					
				} while (true);
				}
				activity_stmt_block_cd(_t,actionInstance);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			default:
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==65) && (!isSelectBranch)) {
					AST savedTree = _t;
					match(_t,65);
					_t = _t.getFirstChild();
					{
					// A 113 to 116 join specification may precede the block. The other listed
					// types start the block directly, and 3 leaves it empty.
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
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_t.getType()==82) && (!isSelectBranch)) {
					AST savedTree = _t;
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
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_t.getType()==84) && (!isSelectBranch)) {
					AST savedTree = _t;
					match(_t,84);
					_t = _t.getFirstChild();
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_tokenSet_18.member(_t.getType()))) {
					activity_stmt_cd(_t,actionInstance);
					_t = _retTree;
				}
			else {
				throw getNoViableAltException(_t);
			}
			
			}
			}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more statements, so an empty block is accepted. The loop ends at the first
	 * node whose type is not in _tokenSet_18 and leaves that node in _retTree.
	 */
	public final void activity_stmt_block_cd(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {

		AST activity_stmt_block_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			_loop_stmts:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_18.member(_t.getType()))) {
					activity_stmt_cd(_t,actionInstance);
					_t = _retTree;
				}
				else {
					break _loop_stmts;
				}
				
			} while (true);
			}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one activity statement. lineInfo is taken from the statement node before any descent,
	 * so every bind descriptor it registers carries that statement's line.
	 */
	public final void activity_stmt_cd(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {

		AST activity_stmt_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		Expression.Hid arg1 = null;
		   Expression.Hid arg2 = null;
		   LineInfo lineInfo = getLineInfo(_t);
		   Expression expr = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 10:
			{
				{
				AST savedTree = _t;
				match(_t,10);
				_t = _t.getFirstChild();
				// The first hierarchical id is paired with each later one. For ids a, b, c the
				// solver receives (a, b) and then (a, c). With only a, no descriptor is added.
				arg1=hierarchical_id_cd(_t);
				_t = _retTree;
				{
				_loop_bind:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_9.member(_t.getType()))) {
						arg2=hierarchical_id_cd(_t);
						_t = _retTree;
						// Descriptors are registered only outside guessing mode and only when
						// compiling, so a trial walk made while guessing registers nothing.
						if ( inputState.guessing()==0 ) {
							
							try {
								if(isCompile)
								solver.addBindDescriptor(actionInstance, arg1, arg2,lineInfo.line, parserPath);
							}
							catch (Exception ex) {
								// A solver failure is handed to userExceptionHandler instead of
								// ending the walk, so the remaining ids are still bound.
								userExceptionHandler(ex);
							}
							
						}
					}
					else {
						break _loop_bind;
					}
					
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case 21:
			{
				{
				AST savedTree = _t;
				match(_t,21);
				_t = _t.getFirstChild();
				// The block is walked first so that expr is fully built before the cursor moves
				// past the node and expr is handed to the solver.
				expr=constraint_item_block_cd(_t,actionInstance,false,false);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0 ) {
				    try {
				        if( isCompile ) {
				            solver.addConstraintDescriptor(actionInstance, null, expr,false);
				        }
				    }
				    catch( Exception ex ) {
				        userExceptionHandler(ex);
				    }
				}
				
				}
				break;
			}
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 181:
			{
				activity_label_stmt_cd(_t);
				_t = _retTree;
				break;
			}
			case 138:
			{
				{
				AST savedTree = _t;
				match(_t,138);
				_t = _t.getFirstChild();
				type_identifier(_t);
				_t = _retTree;
				{
				// One or more identifiers must follow the type, each optionally followed by a 232
				// array dimension. An empty list is an error.
				int _cnt326=0;
				_loop326:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_3.member(_t.getType()))) {
						identifier(_t);
						_t = _retTree;
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 232:
						{
							array_dim(_t);
							_t = _retTree;
							break;
						}
						case 3:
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
						case 109:
						case 110:
						case 111:
						case 112:
						case 276:
						case 277:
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
						if ( _cnt326>=1 ) { break _loop326; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt326++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case 139:
			{
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case 142:
			{
				{
				AST savedTree = _t;
				match(_t,142);
				_t = _t.getFirstChild();
				activity_stmt_label(_t);
				_t = _retTree;
				activity_label_stmt_cd(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case 150:
			{
				action_scheduling_constraint_cd(_t,actionInstance);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
  
}
