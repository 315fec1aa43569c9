package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.Map;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker over an ANTLR 2 AST that registers options, action blocks, on-event members and
 * index variables in an RfProject while matching nodes. Every rule method leaves the next sibling
 * to visit in _retTree, and callers read it right after the call.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {

	private RfProject project = null;
	private boolean enabled = false;
	static final int MODE_NONE = 0;
	static final int KIND_VALUE = 1;
	private Stack<String> nameStack = new Stack<String>();

	public static final BitSet _tokenSet_1 = new BitSet(tokenSet1Bits());

	public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());

/**
 * Walks one option node (386 key/value, 387 key/type, 388 ranges) and records it in opts. The
 * first value stored under a key wins, because every put is guarded by opts.get(key) == null.
 */
public final void option_2(AST _t,
	Map<String, Object> opts, boolean isUnitInstance
) throws RecognitionException {
		
		AST option_2_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object keyName = null; Object structName = null; Object fieldName = null; Object fieldVal = null; Object fieldDecl = null; Object fieldStruct = null;
		WrapperType fieldType = new WrapperType();
		final boolean[] smthAdded = new boolean[1];
		
		// While guessing (a syntactic predicate is being tried), no cleanup task is created, so
		// nothing is pushed to or popped from the project during a trial match.
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					// endActionBlock runs only if startActionBlock actually ran, so a failed or
					// skipped start never pops a block that was not pushed. Running it from
					// finally keeps the project's block stack balanced even when a
					// RecognitionException escapes.
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch (_t.getType()) {
			case 386:
			{
				AST optionRoot = _t;
				AST optionAst = (_t == ASTNULL) ? null : _t;
				match(_t,386);
				_t = _t.getFirstChild();
				AST keyAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == 293) {
					AST valueAst = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							// For "name" and "text" the value is stored as the identifier's text,
							// and for any other key as the AST node itself, so readers of opts
							// must handle both String and AST values.
							if(optionAst != null && keyAst != null && opts.get(keyAst.getText()) == null) {
								if(valueAst != null && ("name".equals(keyAst.getText()) || "text".equals(keyAst.getText()))) {
									opts.put(keyAst.getText(), valueAst.getText());
								} else {
									opts.put(keyAst.getText(), valueAst);
								}
							}
							
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (_tokenSet_5.member(_t.getType())) {
					String s = string_or_expr(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							if(optionAst != null && keyAst != null && opts.get(keyAst.getText()) == null) {
								if(s != null && ("name".equals(keyAst.getText()) || "text".equals(keyAst.getText())) ) {
									opts.put(keyAst.getText(), s);
								} else {
									// When the value is not a plain string, the key node itself is
									// stored rather than the value expression, so the entry only
									// records that the option was present.
									opts.put(keyAst.getText(), keyAst);
								}
								
								// For a per-unit-instance option, an action block is opened at the
								// located method tree, and the predefined 'inst' variable is
								// declared inside it. The block is closed by runScheduledTasks
								// when this method returns.
								if(isUnitInstance) {
									AST methodTree = findSpecialAst(opts, false);
									if(methodTree != null) {
										LineInfo start = lineInfoOf(methodTree);
										
										RfActionBlockLayer action = project.startActionBlock(
											new WrapperActionBlock(start, start, RfActionBlockLayer.ActionKind.OTHER), false
										);
										smthAdded[0] = true;
										((EAST)optionAst).transientScope = action;
										
										CommentBlock comm = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.", null, false);
										project.startPerUnitInstVar("inst", start, comm);
									}
								}
							}
							
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (_t.getType() != 3) {
					throw getNoViableAltException(_t);
				}
				// Resetting to the option root before taking its sibling skips any children that
				// were not consumed, so the walk always continues after the whole option.
				_t = optionRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 387:
			{
				AST optionRoot = _t;
				match(_t,387);
				_t = _t.getFirstChild();
				AST keyAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				// Token 3 means no type is given; fieldType then stays the empty WrapperType
				// created at the start of the method and is still stored under the key.
				case 3:
				{
					break;
				}
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type_1(_t,fieldType);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = optionRoot;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						if(keyAst != null && opts.get(keyAst.getText()) == null) {
							opts.put(keyAst.getText(), fieldType);
						}
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 388:
			{
				AST optionRoot = _t;
				AST rangesAst = (_t == ASTNULL) ? null : _t;
				match(_t,388);
				_t = _t.getFirstChild();
				{
				scanRanges:
				do {
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case 389:
					case 419:
					case 420:
					{
						option_range(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break scanRanges;
					}
					}
				} while (true);
				}
				_t = optionRoot;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						// Only a ranges node whose text is exactly "instance_ranges" is recorded;
						// other range options are walked but leave opts unchanged.
						if(rangesAst != null && opts.get(rangesAst.getText()) == null && 
								"instance_ranges".equals(rangesAst.getText())) {
							opts.put(rangesAst.getText(), rangesAst);
						}
						
					} catch(Exception e) {
						userExceptionHandler(e);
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
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the string's text when the node is a string literal (294), and null when it is an
	 * expression. Callers use null to tell the two cases apart.
	 */
	public final String  string_or_expr(AST _t) throws RecognitionException {
		
		AST string_or_expr_AST_in = (_t == ASTNULL) ? null : _t;
		String s = null;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			boolean synPredMatched = false;
			if (_t==null) _t=ASTNULL;
			// try a plain string first, without side effects
			if (_t.getType()==294) {
				AST predRoot = _t;
				synPredMatched = true;
				inputState.incGuessing();
				try {
					{
					match(_t,294);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				_t = predRoot;
				inputState.decGuessing(synPredMatched);
			}
			if ( synPredMatched ) {
				AST stringAst = _t;
				match(_t,294);
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						s = stringAst.getText();
						
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				expr(_t);
				_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Walks one range item: either an expression list or a preprocessor ifdef/ifndef wrapper
	 * around ranges.
	 */
	public final void option_range(AST _t) throws RecognitionException {
		
		AST option_range_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch (_t.getType()) {
			case 389:
			{
				AST rangeRoot = _t;
				match(_t,389);
				_t = _t.getFirstChild();
				expr_list(_t);
				_t = _retTree;
				_t = rangeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 419:
			{
				preproc_ifdef_cover_item_range(_t);
				_t = _retTree;
				break;
			}
			case 420:
			{
				preproc_ifndef_cover_item_range(_t);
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
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an 'on' member node (74), with an optional using-indexes clause, then the event
	 * reference, then the action block.
	 */
	public final void on_event_struct_member(AST _t) throws RecognitionException {
		
		AST on_event_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null; Object unused1 = null;
		LineInfo start = null;
		// Slot 0 records an opened action block and slot 1 an opened on-event method. They are
		// closed in reverse order (method first), matching the nesting in which they were opened.
		final boolean[] smthAdded = new boolean[2];
		
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					if(smthAdded[1]) {
						project.endMethod();
					}
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST onStmtRoot = _t;
			AST onStmtAst = (_t == ASTNULL) ? null : _t;
			match(_t,74);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			case 224:
			case 225:
			case 226:
			case 293:
			{
				break;
			}
			case 384:
			{
				
				if(inputState.guessing() == 0 && onStmtAst != null) {
					try {
						
						// The action block covers the whole 'on' statement, from its start to the
						// end position stored in its "endLineInfo" meta. This lets the index
						// variables declared next be scoped inside it.
						start = lineInfoOf(onStmtAst); LineInfo end = adjustLineInfo(parseLineInfo(((EAST)onStmtAst).getMeta("endLineInfo")));
						RfActionBlockLayer action = project.startActionBlock(
							new WrapperActionBlock(start, end, RfActionBlockLayer.ActionKind.OTHER), false
						);
						smthAdded[0] = true;
						((EAST)onStmtAst).transientScope = action;
						
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				// start is still null here if the block above was skipped because of guessing or
				// an exception, and index variables then get a null line.
				using_indexes(_t, start);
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			case 224:
			case 225:
			{
				field_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 226:
			{
				port_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 293:
			{
				AST eventAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				
				if(inputState.guessing() == 0) {
					try {
						
						// Only a plain identifier event opens an on-event method. Field and port
						// access forms are walked without registering anything.
						if(eventAst != null && onStmtAst != null) { String evName = eventAst.getText(); LineInfo location = lineInfoOf(eventAst); LineInfo endLocation = adjustLineInfo(parseLineInfo(((EAST)onStmtAst).getMeta("endLineInfo")));  CommentBlock comment = getCommentAtLine(location, 0, true, location, false); RfProject.ElementContainer event = project.startOnEvent(evName, location, endLocation, comment, ((EAST)eventAst).getReparseStack()); smthAdded[1] = true;  ((EAST)eventAst).transientResult = event == null ? null : event.element; ((EAST)eventAst).transientScope = event == null ? null : event.def; }
					} catch(Exception e) {
						userExceptionHandler(e);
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
			action_block(_t);
			_t = _retTree;
			_t = onStmtRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Declares each index name under the using clause as a uint variable in the current scope.
	 * start supplies their declaration line.
	 */
	public final void using_indexes(AST _t,
		LineInfo start
	) throws RecognitionException {
		
		AST using_indexes_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			AST usingRoot = _t;
			match(_t,384);
			_t = _t.getFirstChild();
			{
			scanIndexes:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==159)) {
					AST indexAst = index_name(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							if(indexAst != null) {
								WrapperType type = new WrapperType();
								// indexAst is never null inside this branch, so the comment text
								// always omits the PREDEFINED prefix.
								type.baseName = "uint"; type.line = start; type.def = "uint"; type.packageName = "main"; type.comment = new CommentBlock(indexAst == null ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list." : "Variable referring to index of the current item in the list.", null, false); type.baseType = 1;
					
								RfProject.ElementContainer var = project.startVar(indexAst.getText(), type);
								((EAST)indexAst).transientResult = var == null ? null : var.element; ((EAST)indexAst).transientScope = var == null ? null : var.def;
							}
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else {
					break scanIndexes;
				}
				
			} while (true);
			}
			_t = usingRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	public final void port_access_expr(AST _t) throws RecognitionException {
		
		AST port_access_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST portRoot = _t;
			match(_t,226);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = portRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	public final void field_access_expr(AST _t) throws RecognitionException {
		
		AST field_access_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			{
				AST accessRoot = _t;
				match(_t,223);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				case 318:
				{
					deprecated_tick_id(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = accessRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 224:
			{
				AST accessRoot = _t;
				match(_t,224);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				identifier(_t);
				_t = _retTree;
				_t = accessRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 225:
			{
				AST accessRoot = _t;
				match(_t,225);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				case 318:
				{
					deprecated_tick_id(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = accessRoot;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the identifier node of an index declaration (159), or null while guessing.
	 */
	public final AST  index_name(AST _t) throws RecognitionException {
		AST ret = null;
		
		AST index_name_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			AST indexRoot = _t;
			match(_t,159);
			_t = _t.getFirstChild();
			AST nameAst = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			if(inputState.guessing() == 0) {
				try {
					
					ret = nameAst;
					
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			_t = indexRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
		return ret;
	}
	
	/**
	 * Walks the actions of a macro body (100) until a token outside _tokenSet_1 is reached. An
	 * empty body is accepted.
	 */
	public final void macro_def_action_block(AST _t) throws RecognitionException {
		
		AST macro_def_action_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST macroRoot = _t;
			match(_t,100);
			_t = _t.getFirstChild();
			{
			scanActions:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					action(_t);
					_t = _retTree;
				}
				else {
					break scanActions;
				}
				
			} while (true);
			}
			_t = macroRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Opens a COMPOUND_ACTION block spanning the compound node (441) before its list is walked, so
	 * that inner declarations land inside it. The block is closed in finally.
	 */
	public final void sln_compound(AST _t) throws RecognitionException {
		
		AST sln_compound_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		final boolean[] smthAdded = new boolean[1];
		
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST compoundRoot = _t;
			AST compoundAst = (_t == ASTNULL) ? null : _t;
			match(_t,441);
			_t = _t.getFirstChild();
			
			if(inputState.guessing() == 0) {
				try {
					
					if(compoundAst != null) {
						LineInfo start = lineInfoOf(compoundAst), end = adjustLineInfo(parseLineInfo(((EAST)compoundAst).getMeta("endLineInfo")));
						RfActionBlockLayer action = project.startActionBlock(new WrapperActionBlock(start, end, RfActionBlockLayer.ActionKind.COMPOUND_ACTION), false);
						smthAdded[0] = true;
						((EAST)compoundAst).transientScope = action;
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			sln_scd_list(_t);
			_t = _retTree;
			_t = compoundRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a list node (442) whose items may be nested lists, table forms or preprocessor
	 * ifdef/ifndef wrappers. Walking stops at the first other token, and an empty list is
	 * accepted.
	 */
	public final void sln_scd_list(AST _t) throws RecognitionException {
		
		AST sln_scd_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST listRoot = _t;
			match(_t,442);
			_t = _t.getFirstChild();
			{
			scanItems:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 443:
				case 444:
				case 445:
				case 446:
				case 447:
				case 448:
				case 449:
				case 450:
				case 451:
				case 452:
				case 453:
				{
					sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 442:
				{
					sln_scd_list(_t);
					_t = _retTree;
					break;
				}
				case 401:
				{
					user_defined_table_sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 425:
				{
					preproc_ifdef_sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 426:
				{
					preproc_ifndef_sln_scd(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break scanItems;
				}
				}
			} while (true);
			}
			_t = listRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}
	
	}
