package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {


	private RfProject project = null;
	private boolean enabled = false;
	static final int MODE_NONE = 0;
	static final int KIND_VALUE = 1;
	private Stack<String> nameStack = new Stack<>();


	public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());
	
	public final void transition_cover_item(AST _t) throws RecognitionException {
		
		AST transition_cover_item_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST id = null;
		
		Map<String, Object> props = new HashMap<>();
		boolean started [] = {false};
		
		// make sure to end the action block if started previously
		Runnable finishTask = null;
		if(inputState.guessing()==0) {
			finishTask = new Runnable() {
				
				@Override
				public void run() {
					if(started[0])
						project.endActionBlock();
				}
			};
		}
		
		try {      // for error handling
			AST __t704 = _t;
			match(_t,70);
			_t = _t.getFirstChild();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (transition_cover_item_AST_in != null) {
						LineInfo blockInfo = lineInfoOf(transition_cover_item_AST_in);
						LineInfo blockEndInfo = adjustLineInfo(parseLineInfo((String) ((EAST)transition_cover_item_AST_in).getMeta("endLineInfo")));
						
						// create and push a layer for the action block
						RfActionBlockLayer l = project.startActionBlock(new WrapperActionBlock(blockInfo, blockEndInfo, RfActionBlockLayer.ActionKind.OTHER), false);
						started[0] = true;
						
						// remember the layer for future reference
						((EAST)transition_cover_item_AST_in).transientScope = l;
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			
			id = _t==ASTNULL ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
					case 384:
					case 385:
					{
						using_list_2(_t, props, false);
						_t = _retTree;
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
			_t = __t704;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if(id != null && transition_cover_item_AST_in != null) {
						
						AST ast = findSpecialAst(props, true);
						
						// create 'prev'
						if(ast != null) {
							LineInfo prevInfo = lineInfoOf(ast);
							WrapperType prevType = new WrapperType();
							prevType.line = prevInfo;
							prevType.def = "bool";
							prevType.baseName = prevType.def;
							prevType.baseType = 1;
							prevType.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.", null, false);
							
							project.startVar("prev", prevType);
						}
						
						ast = findSpecialAst(props, false);
						
						// create 'inst'
						if(ast != null) {
							LineInfo info = lineInfoOf(ast);
							CommentBlock comment = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.", null, false);
							
							project.startPerUnitInstVar("inst", info, comment);
						}
						
						String name = props.get("name") == null ? id.getText() : (String) props.get("name");
						LineInfo idInfo = lineInfoOf(id);
						CommentBlock cover = getCommentAtLine(idInfo, 0, true, idInfo, true);
						project.startCoverTrans((String) props.get("name"), name, idInfo, cover, (String) props.get("text"));
						
						// check if the cover transition item is inside a cover item which contains a cross
						RfCoverLayer coverLayer = project.getEnclosingCoverLayer();
						if(coverLayer!=null) {
							RfVar coverCandidate = coverLayer.getLocalVariable(id.getText(), LineInfo.INFINITE, null);
							
							// check that the name really exists and is a cover item
							if(coverCandidate instanceof RfCoverItem && coverCandidate.getKind() == 1) {
								List<String> crosses = ((RfCoverItem) coverCandidate).getCoverCrossItems();
								if(crosses != null && !crosses.isEmpty()) {
									// add the 'prev' variable for each cover cross item
									for(String crossItem: crosses) {
										WrapperType prevType1 = new WrapperType();
										String prevName1 = "prev_" + crossItem;
										
										prevType1.line = idInfo;
										prevType1.def = crossItem;
										prevType1.baseName = prevType1.def;
										prevType1.baseType = 0;
										
										// add prev var 
										RfProject.ElementContainer prevContainer = project.startCoverItem(prevName1, prevType1, -1);
										if(prevContainer != null && prevContainer.def != null)
											prevContainer.def.setImplicit(true);
									}
								}
							}
							else {
								WrapperType prevType1 = new WrapperType();
								String prevName1 = "prev_" + id.getText();
								
								prevType1.line = idInfo;
								prevType1.def = id.getText();
								prevType1.baseName = prevType1.def;
								prevType1.baseType = 0;
								
								// add prev var 
								RfProject.ElementContainer prevContainer = project.startCoverItem(prevName1, prevType1, -1);
								if(prevContainer != null && prevContainer.def != null)
									prevContainer.def.setImplicit(true);
							}
						}
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// make sure the action block is finished
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Define a variable, or a cover item when cover is set.
	 * @param defName type name used instead of the declared one, if not null
	 */
	public final RfProject.ElementContainer  var_declaration(AST _t, boolean cover,
		int coverIndex, String defName
	) throws RecognitionException {
		AST name = null;
		RfProject.ElementContainer result = null;

		Runnable finishTask = null;

		WrapperType type1 = new WrapperType();
		boolean hasNewExpr = false;
		LineInfo varLine = null;
		CommentBlock varComment = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
				case 109:
				{
					AST __t785 = _t;
					match(_t, 109);
					_t = _t.getFirstChild();
					name = _t == ASTNULL ? null : (AST) _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {
						try {
							if (name != null) {
								String name1 = null;
								name1 = name.getText();
								// build a type
								type1.line = lineInfoOf(name);
								type1.def = defName == null ? name1 : defName;
								type1.typeFromName = true;
								type1.baseName = type1.def;
								type1.baseType = 0;
								type1.comment = getCommentAtLine(type1.line, 0, true, type1.line, true);
								if (!cover) {
									result = project.startVar(name1, type1);
								}
								else {
									result = project.startCoverItem(name1, type1, coverIndex);
								}
								((EAST) name).transientResult = (result == null ? null : result.element);
								((EAST) name).transientScope = (result == null ? null : result.def);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}

					{
						if (_t == null) _t = ASTNULL;
						switch (_t.getType()) {
							case 183: case 184: case 188: case 189:
							case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
							case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
							case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
							case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
							case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
							case 241: case 242: case 243: case 244: case 245: case 246:
							case 251: case 252: case 256:
							case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
							case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
							case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
							case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
							case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
							case 321: case 322: case 323:
							case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
							{
								expr(_t);
								_t = _retTree;
								break;
							}
							case 3:
							{
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
						}
					}
					_t = __t785;
					_t = _t.getNextSibling();
					break;
				}
				case 111:
				{
					AST __t786 = _t;
					match(_t, 111);
					_t = _t.getFirstChild();
					name = _t == ASTNULL ? null : (AST) _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {
						try {
							if (name != null) {
								String name1 = name.getText();
								varLine = lineInfoOf(name);
								varComment = getCommentAtLine(varLine, 0, true, varLine, true);
								if (!cover) {
									result = project.startVar(name1, varLine, varComment);
								}
								else {
									result = project.startCoverItem(name1, varLine, varComment, coverIndex);
								}
								((EAST) name).transientResult = (result == null ? null : result.element);
								((EAST) name).transientScope = (result == null ? null : result.def);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}

					boolean synPredMatched787 = false;
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == 256) {
						AST __t787 = _t;
						synPredMatched787 = true;
						inputState.incGuessing();
						try {
							new_expr(_t);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched787 = false;
						}
						_t = __t787;
						inputState.decGuessing(synPredMatched787);
					}
					if (synPredMatched787) {
						type1 = new_expr(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								hasNewExpr = true;
							} catch (Exception e) {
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
					_t = __t786;
					_t = _t.getNextSibling();

					if (inputState.guessing() == 0) {
						try {
							if (name != null && result != null && result.def != null) {
								if (hasNewExpr) {
									if (type1 == null) {
										type1 = new WrapperType();
										type1.name = name.getText();
									}
									type1.line = varLine;
									type1.def = defName == null ? type1.def : defName;
									type1.comment = varComment;
								}
								if (result != null && result.element instanceof RfVar && hasNewExpr) {
									((RfVar) result.element).setAssociatedType(result.def.getLayerModule(), type1);
								}
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					boolean synPredMatched788 = false;
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == 110) {
						AST __t788 = _t;
						synPredMatched788 = true;
						inputState.incGuessing();
						try {
							{
								AST __t789 = _t;
								match(_t, 110);
								_t = _t.getFirstChild();
								identifier(_t);
								_t = _retTree;
								match(_t, 418);
								_t = _t.getNextSibling();
								_t = __t789;
								_t = _t.getNextSibling();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched788 = false;
						}
						_t = __t788;
						inputState.decGuessing(synPredMatched788);
					}
					if (synPredMatched788) {
						AST __t790 = _t;
						match(_t, 110);
						_t = _t.getFirstChild();
						name = _t == ASTNULL ? null : (AST) _t;
						identifier(_t);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								if (name != null) {
									String name1 = name.getText();
									LineInfo nameLine = lineInfoOf(name);
									CommentBlock nameComment = getCommentAtLine(nameLine, 0, true, nameLine, true);
									if (!cover) {
										result = project.startVar(name1, nameLine, nameComment);
									}
									else {
										result = project.startCoverItem(name1, nameLine, nameComment, coverIndex);
									}
									((EAST) name).transientResult = (result == null ? null : result.element);
									((EAST) name).transientScope = (result == null ? null : result.def);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						AST __t791 = _t;
						match(_t, 418);
						_t = _t.getFirstChild();
						expr(_t);
						_t = __t791;
						_t = _t.getNextSibling();
						_t = __t790;
						_t = _t.getNextSibling();
					}
					else if (_t.getType() == 110) {
						AST __t792 = _t;
						match(_t, 110);
						_t = _t.getFirstChild();
						name = _t == ASTNULL ? null : (AST) _t;
						identifier(_t);
						_t = _retTree;
						type_1(_t, type1);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								if (name != null) {
									String name1 = null;
									name1 = name.getText();
									type1.line = lineInfoOf(name);
									type1.def = defName == null ? type1.def : defName;
									type1.comment = getCommentAtLine(type1.line, 0, true, type1.line, true);
									if (!cover) {
										result = project.startVar(name1, type1);
									}
									else {
										result = project.startCoverItem(name1, type1, coverIndex);
									}
									((EAST) name).transientResult = (result == null ? null : result.element);
									((EAST) name).transientScope = (result == null ? null : result.def);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						{
							if (_t == null) _t = ASTNULL;
							switch (_t.getType()) {
								case 183: case 184: case 188: case 189:
								case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
								case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
								case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
								case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
								case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
								case 241: case 242: case 243: case 244: case 245: case 246:
								case 251: case 252: case 256:
								case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
								case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
								case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
								case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
								case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
								case 321: case 322: case 323:
								case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
								{
									expr(_t);
									_t = _retTree;
									break;
								}
								case 3:
								{
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						_t = __t792;
						_t = _t.getNextSibling();
					}
					else {
						throw getNoViableAltException(_t);
					}
					break;
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
		return result;
	}
	
	public final void cross_item_list(AST _t, List<String> items
	) throws RecognitionException {
		
		AST id = null;
		
		Runnable finishTask = null;
		
		try {      // for error handling
			AST __t876 = _t;
			match(_t,71);
			_t = _t.getFirstChild();
			{
				_loop878:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==293)) {
						id = _t==ASTNULL ? null : (AST)_t;
						identifier(_t);
						_t = _retTree;
						
						if ( inputState.guessing()==0 ) {
							try {
								if (id != null) {
									items.add(id.getText());
								}
							}
							catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					else {
						break _loop878;
					}
					
				} while (true);
			}
			_t = __t876;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}
	
	public final void sdl_cover_cross(AST _t) throws RecognitionException {
		
		HashMap<String, Object> props = new HashMap<>();
		List<String> crossItems = new ArrayList<>();
		boolean started [] = {false};
		
		
		// make sure to end the action block if started previously
		Runnable finishTask = null;
		if(inputState.guessing()==0) {
			finishTask = new Runnable() {
				
				@Override
				public void run() {
					if(started[0])
						project.endActionBlock();
				}
			};
		}
		
		try {      // for error handling
			AST __t897 = _t;
			match(_t,494);
			_t = _t.getFirstChild();
			cross_item_list(_t, crossItems);
			_t = _retTree;
			
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
					case 384:
					case 385:
					{
						using_list_2(_t, props, false);
						_t = _retTree;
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
			_t = __t897;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// make sure the action block is finished
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}
	
}
