package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes
{

	/**
	 * Error flag kept by the parser; nothing in the rules shown sets it.
	 */
	protected boolean hasErrors;
	
/**
 * Token sets used for lookahead tests and error recovery, each built once when the class loads. A
 * field's name does not always match the builder it is created from, so check the builder before
 * reusing a set.
 */
public static final BitSet exprStartSet = new BitSet(buildExprStartSet());
	public static final BitSet dotSet = new BitSet(buildListRecoverSet());
	public static final BitSet argumentFollowSet = new BitSet(buildArgumentFollowSet());
	public static final BitSet assignmentFollowSet = new BitSet(buildParenStartSet());
	public static final BitSet chainRecoveryTokens = new BitSet(buildCloseParenSet());
	public static final BitSet classBodySet = new BitSet(buildOperandFollowSet());
	public static final BitSet callFollowSet = new BitSet(buildCallFollowSet());
	public static final BitSet atomStartSet = new BitSet(buildAtomStartSet());
	public static final BitSet blockRecoverSet = new BitSet(buildBlockRecoverSet());
	public static final BitSet argListSet = new BitSet(buildBracketRecoverSet());
	public static final BitSet assignmentSet = new BitSet(buildOptionalRecoverSet());
	public static final BitSet indexListSet = new BitSet(buildIndexListSet());
	public static final BitSet primaryStartSet = new BitSet(buildPrimaryStartSet());
	public static final BitSet postfixFollowSet = new BitSet(buildPrimarySuffixSet());
	public static final BitSet literalStartSet = new BitSet(buildLiteralStartSet());
	public static final BitSet blockRecoverySet = new BitSet(buildSignSet());
	public static final BitSet argumentSet = new BitSet(buildSeparatorSet());
	public static final BitSet argumentEndSet = new BitSet(buildArgumentEndSet());
	public static final BitSet bindingRecoverySet = new BitSet(buildPostfixSet());
	public static final BitSet assignFollowSet = new BitSet(buildMemberSet());
	public static final BitSet declarationRecoverySet = new BitSet(buildIndexSet());
	public static final BitSet callArgSet = new BitSet(buildCallArgSet());
	public static final BitSet invocationArgSet = new BitSet(buildSliceSet());
	public static final BitSet castSet = new BitSet(buildCastSet());
	public static final BitSet dottedFirstTokens = new BitSet(buildRangeSet());
	public static final BitSet arrowSet = new BitSet(buildArrowSet());
	public static final BitSet keywordStepSet = new BitSet(buildLambdaSet());
	public static final BitSet assignmentSet2 = new BitSet(buildDotSet());
	public static final BitSet returnStepSet = new BitSet(buildSelectorSet());
	public static final BitSet pairSet = new BitSet(buildPairSet());
	public static final BitSet pathSet = new BitSet(buildPathSet());
	public static final BitSet additiveRecoveryTokens = new BitSet(buildAtomSet());

	/**
	 * Parses token 117, one or more comma-joined range expressions, token 118, then a literal
	 * alternative, and wraps the result in a LIST_EXPR node when more than one range expression
	 * was seen.
	 */
	public final void parenList() throws RecognitionException, TokenStreamException
{
		
		// returnAST is cleared at entry so a failed rule never leaves the previous rule's tree for
		// the caller to attach.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parenList_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		boolean isMulti = false;
		
		try {      // for error handling
			match(117);
			// isMultiValued leaves its tree in returnAST, which is attached right after; the
			// returned flag only records whether a separator appeared.
			isMulti=isMultiValued();
			astFactory.addASTChild(currentAST, returnAST);
			match(118);
			parseLiteralAlternative();
			astFactory.addASTChild(currentAST, returnAST);
			// The tree is rebuilt only on the real parse; while guessing the AST is not built, so
			// isMulti would apply to nothing.
			if ( inputState.guessing()==0 ) {
				try {
					parenList_AST = (AST)currentAST.root;
					
										// several values are wrapped in a LIST_EXPR node
										if (isMulti) {
											// The new LIST_EXPR root takes the tree built so far
											// as its single child, so a one-element list such as a
											// lone range keeps its plain shape while two elements
											// get the extra level.
											parenList_AST = (AST)astFactory.make( (new ASTArray(2)).add(astFactory.create(88, "LIST_EXPR")).add(parenList_AST));
										}
								
					
					currentAST.root = parenList_AST;
					// The child cursor is moved to the last sibling under the new root so any
					// later addASTChild appends after the existing children rather than replacing
					// them.
					currentAST.child = parenList_AST!=null &&parenList_AST.getFirstChild()!=null ?
						parenList_AST.getFirstChild() : parenList_AST;
					currentAST.advanceChildToEnd();
				}
				catch (Exception e) {
					// An exception thrown by the tree rewrite is passed to userExceptionHandler
					// instead of ending the rule, so the returnAST assignment below still runs.
					userExceptionHandler(e);
				}
			}
			parenList_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				// After reporting, input is skipped until a token in blockRecoverSet, and
				// returnAST may then hold a partial tree or null.
				recover(ex,blockRecoverSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			// __doCleanUp is never assigned in this rule, so only userRelease runs here; the null
			// check guards the hook if a rule sets it.
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = parenList_AST;
	}
	
	/**
	 * Collects zero or more token-74 items, each followed by parseText, then requires the closing
	 * token 75; an empty body is just token 75.
	 */
	public final void tupleBody() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST tupleBody_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			{
			_loop64:
			do {
				// The loop runs only while the next token is 74; any other token ends it, and a
				// missing 75 then raises the error handled below.
				if ((LA(1)==74)) {
					AST tmp52_AST = null;
					AST tmp52_AST_in = null;
					// The token node is created from LT(1) before match consumes it, so the node
					// holds the token that is about to be matched.
					tmp52_AST = astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp52_AST);
					match(74);
					parseText();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop64;
				}
				
			} while (true);
			}
			AST tmp54_AST = null;
			AST tmp54_AST_in = null;
			tmp54_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(75);
			// The tree root is read only after the closing token matches, so on error returnAST is
			// null unless recovery has already run.
			tupleBody_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,argListSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = tupleBody_AST;
	}
	
	/**
	 * Accepts exactly one of tokens 21 or 60 as a leaf node; any other token is a
	 * no-viable-alternative error, recovered with argListSet when not guessing.
	 */
	public final void unaryOperator2() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryOperator2_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 21:
			{
				AST tmp56_AST = null;
				AST tmp56_AST_in = null;
				tmp56_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp56_AST);
				match(21);
				unaryOperator2_AST = (AST)currentAST.root;
				break;
			}
			case 60:
			{
				AST tmp57_AST = null;
				AST tmp57_AST_in = null;
				tmp57_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp57_AST);
				match(60);
				unaryOperator2_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,argListSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = unaryOperator2_AST;
	}
	
	/**
	 * Parses range expressions separated by token 113 and returns true only when at least one
	 * separator was consumed.
	 */
	public final boolean  isMultiValued() throws RecognitionException, TokenStreamException
{
		boolean isMulti = false;
		
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST isMultiValued_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			// The first range expression sets the initial flag from its own return value, so a
			// single element may still report multi-valued if rangeExpr says so.
			isMulti=rangeExpr();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop254:
			do {
				if ((LA(1)==113)) {
					match(113);
					// The return value of later range expressions is ignored; any separator alone
					// is enough to set the flag.
					rangeExpr();
					astFactory.addASTChild(currentAST, returnAST);
					// The flag is set only when not guessing, so during a syntactic predicate this
					// method returns whatever the first rangeExpr gave.
					if ( inputState.guessing()==0 ) {
						try {
							isMulti=true;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else {
					break _loop254;
				}
				
			} while (true);
			}
			isMultiValued_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				// On recovery the returned flag is whatever was set before the error, and the tree
				// may be partial.
				recover(ex,assignmentSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		// The tree is handed back through returnAST while the flag is the return value; callers
		// must read returnAST before calling another rule, which resets it.
		returnAST = isMultiValued_AST;
		return isMulti;
	}
	
	/**
	 * Chooses one statement form by lookahead and predicates and adds its tree as the only child;
	 * when not guessing, a recognition error is reported and tokens are skipped up to dotSet.
	 */
	public final void unaryExpression() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryExpression_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			// Tokens 45 and 70 are matched directly as single-token statements before any
			// predicate runs, so they never reach the labelled forms below.
			case 45:
			{
				AST tmp60_AST = null;
				AST tmp60_AST_in = null;
				tmp60_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp60_AST);
				match(45);
				unaryExpression_AST = (AST)currentAST.root;
				break;
			}
			case 70:
			{
				AST tmp61_AST = null;
				AST tmp61_AST_in = null;
				tmp61_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp61_AST);
				match(70);
				unaryExpression_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				// each alternative is tried by a syntactic predicate, first with a leading label and then without
				boolean synPredMatched217 = false;
				// Each statement form is tried twice, first as label() followed by the keyword and
				// then as the bare keyword, so a labelled and an unlabelled statement both reach
				// the same parse method; moving a pair apart or reordering the pairs changes which
				// alternative wins when prefixes overlap.
				if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
					// The mark taken here must be rewound on every path, because the guess
					// consumes tokens whether it succeeds or fails; without the rewind the chosen
					// parse method would start past the keyword.
					int _m217 = mark();
					synPredMatched217 = true;
					// Raising the guessing level makes every nested rule skip AST building and
					// user actions, and rethrow recognition errors instead of reporting and
					// recovering, so a failed guess only clears the flag.
					inputState.incGuessing();
					try {
						{
						label();
						match(22);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched217 = false;
					}
					rewind(_m217);
					// The level is lowered again whatever the outcome, keeping guessing at zero
					// once all predicates are done so the real parse below reports its own errors.
					inputState.decGuessing(synPredMatched217);
				}
				if ( synPredMatched217 ) {
					parseBinding();
					astFactory.addASTChild(currentAST, returnAST);
					unaryExpression_AST = (AST)currentAST.root;
				}
				else {
					boolean synPredMatched219 = false;
					if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
						int _m219 = mark();
						synPredMatched219 = true;
						inputState.incGuessing();
						try {
							{
							match(22);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched219 = false;
						}
						rewind(_m219);
						inputState.decGuessing(synPredMatched219);
					}
					if ( synPredMatched219 ) {
						parseBinding();
						astFactory.addASTChild(currentAST, returnAST);
						unaryExpression_AST = (AST)currentAST.root;
					}
					else {
						boolean synPredMatched221 = false;
						if ((exprStartSet.member(LA(1))) && (indexListSet.member(LA(2)))) {
							int _m221 = mark();
							synPredMatched221 = true;
							inputState.incGuessing();
							try {
								{
								label();
								match(24);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched221 = false;
							}
							rewind(_m221);
							inputState.decGuessing(synPredMatched221);
						}
						if ( synPredMatched221 ) {
							parseSequence();
							astFactory.addASTChild(currentAST, returnAST);
							unaryExpression_AST = (AST)currentAST.root;
						}
						else {
							boolean synPredMatched223 = false;
							if ((exprStartSet.member(LA(1))) && (indexListSet.member(LA(2)))) {
								int _m223 = mark();
								synPredMatched223 = true;
								inputState.incGuessing();
								try {
									{
									match(24);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched223 = false;
								}
								rewind(_m223);
								inputState.decGuessing(synPredMatched223);
							}
							if ( synPredMatched223 ) {
								parseSequence();
								astFactory.addASTChild(currentAST, returnAST);
								unaryExpression_AST = (AST)currentAST.root;
							}
							else {
								boolean synPredMatched225 = false;
								if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
									int _m225 = mark();
									synPredMatched225 = true;
									inputState.incGuessing();
									try {
										{
										label();
										match(32);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched225 = false;
									}
									rewind(_m225);
									inputState.decGuessing(synPredMatched225);
								}
								if ( synPredMatched225 ) {
									parseDeclaration();
									astFactory.addASTChild(currentAST, returnAST);
									unaryExpression_AST = (AST)currentAST.root;
								}
								else {
									boolean synPredMatched227 = false;
									if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
										int _m227 = mark();
										synPredMatched227 = true;
										inputState.incGuessing();
										try {
											{
											match(32);
											}
										}
										catch (RecognitionException pe) {
											synPredMatched227 = false;
										}
										rewind(_m227);
										inputState.decGuessing(synPredMatched227);
									}
									if ( synPredMatched227 ) {
										parseDeclaration();
										astFactory.addASTChild(currentAST, returnAST);
										unaryExpression_AST = (AST)currentAST.root;
									}
									else {
										boolean synPredMatched229 = false;
										if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
											int _m229 = mark();
											synPredMatched229 = true;
											inputState.incGuessing();
											try {
												{
												label();
												match(35);
												}
											}
											catch (RecognitionException pe) {
												synPredMatched229 = false;
											}
											rewind(_m229);
											inputState.decGuessing(synPredMatched229);
										}
										if ( synPredMatched229 ) {
											parseDefinition();
											astFactory.addASTChild(currentAST, returnAST);
											unaryExpression_AST = (AST)currentAST.root;
										}
										else {
											boolean synPredMatched231 = false;
											if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
												int _m231 = mark();
												synPredMatched231 = true;
												inputState.incGuessing();
												try {
													{
													match(35);
													}
												}
												catch (RecognitionException pe) {
													synPredMatched231 = false;
												}
												rewind(_m231);
												inputState.decGuessing(synPredMatched231);
											}
											if ( synPredMatched231 ) {
												parseDefinition();
												astFactory.addASTChild(currentAST, returnAST);
												unaryExpression_AST = (AST)currentAST.root;
											}
											else {
												boolean synPredMatched233 = false;
												if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
													int _m233 = mark();
													synPredMatched233 = true;
													inputState.incGuessing();
													try {
														{
														label();
														match(33);
														}
													}
													catch (RecognitionException pe) {
														synPredMatched233 = false;
													}
													rewind(_m233);
													inputState.decGuessing(synPredMatched233);
												}
												if ( synPredMatched233 ) {
													parseInvocation();
													astFactory.addASTChild(currentAST, returnAST);
													unaryExpression_AST = (AST)currentAST.root;
												}
												else {
													boolean synPredMatched235 = false;
													if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
														int _m235 = mark();
														synPredMatched235 = true;
														inputState.incGuessing();
														try {
															{
															match(33);
															}
														}
														catch (RecognitionException pe) {
															synPredMatched235 = false;
														}
														rewind(_m235);
														inputState.decGuessing(synPredMatched235);
													}
													if ( synPredMatched235 ) {
														parseInvocation();
														astFactory.addASTChild(currentAST, returnAST);
														unaryExpression_AST = (AST)currentAST.root;
													}
													else {
														boolean synPredMatched237 = false;
														if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
															int _m237 = mark();
															synPredMatched237 = true;
															inputState.incGuessing();
															try {
																{
																label();
																match(41);
																}
															}
															catch (RecognitionException pe) {
																synPredMatched237 = false;
															}
															rewind(_m237);
															inputState.decGuessing(synPredMatched237);
														}
														if ( synPredMatched237 ) {
															parseNamedBlock();
															astFactory.addASTChild(currentAST, returnAST);
															unaryExpression_AST = (AST)currentAST.root;
														}
														else {
															boolean synPredMatched239 = false;
															if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
																int _m239 = mark();
																synPredMatched239 = true;
																inputState.incGuessing();
																try {
																	{
																	match(41);
																	}
																}
																catch (RecognitionException pe) {
																	synPredMatched239 = false;
																}
																rewind(_m239);
																inputState.decGuessing(synPredMatched239);
															}
															if ( synPredMatched239 ) {
																parseNamedBlock();
																astFactory.addASTChild(currentAST, returnAST);
																unaryExpression_AST = (AST)currentAST.root;
															}
															else {
																boolean synPredMatched241 = false;
																if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																	int _m241 = mark();
																	synPredMatched241 = true;
																	inputState.incGuessing();
																	try {
																		{
																		label();
																		match(44);
																		}
																	}
																	catch (RecognitionException pe) {
																		synPredMatched241 = false;
																	}
																	rewind(_m241);
																	inputState.decGuessing(synPredMatched241);
																}
																if ( synPredMatched241 ) {
																	parseCallStep();
																	astFactory.addASTChild(currentAST, returnAST);
																	unaryExpression_AST = (AST)currentAST.root;
																}
																else {
																	boolean synPredMatched243 = false;
																	if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																		int _m243 = mark();
																		synPredMatched243 = true;
																		inputState.incGuessing();
																		try {
																			{
																			match(44);
																			}
																		}
																		catch (RecognitionException pe) {
																			synPredMatched243 = false;
																		}
																		rewind(_m243);
																		inputState.decGuessing(synPredMatched243);
																	}
																	if ( synPredMatched243 ) {
																		parseCallStep();
																		astFactory.addASTChild(currentAST, returnAST);
																		unaryExpression_AST = (AST)currentAST.root;
																	}
																	else {
																		boolean synPredMatched245 = false;
																		if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																			int _m245 = mark();
																			synPredMatched245 = true;
																			inputState.incGuessing();
																			try {
																				{
																				label();
																				match(47);
																				}
																			}
																			catch (RecognitionException pe) {
																				synPredMatched245 = false;
																			}
																			rewind(_m245);
																			inputState.decGuessing(synPredMatched245);
																		}
																		if ( synPredMatched245 ) {
																			parseAssertStep();
																			astFactory.addASTChild(currentAST, returnAST);
																			unaryExpression_AST = (AST)currentAST.root;
																		}
																		else {
																			boolean synPredMatched247 = false;
																			if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																				int _m247 = mark();
																				synPredMatched247 = true;
																				inputState.incGuessing();
																				try {
																					{
																					match(47);
																					}
																				}
																				catch (RecognitionException pe) {
																					synPredMatched247 = false;
																				}
																				rewind(_m247);
																				inputState.decGuessing(synPredMatched247);
																			}
																			if ( synPredMatched247 ) {
																				parseAssertStep();
																				astFactory.addASTChild(currentAST, returnAST);
																				unaryExpression_AST = (AST)currentAST.root;
																			}
																			else {
																				boolean synPredMatched249 = false;
																				if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																					int _m249 = mark();
																					synPredMatched249 = true;
																					inputState.incGuessing();
																					try {
																						{
																						label();
																						match(51);
																						}
																					}
																					catch (RecognitionException pe) {
																						synPredMatched249 = false;
																					}
																					rewind(_m249);
																					inputState.decGuessing(synPredMatched249);
																				}
																				if ( synPredMatched249 ) {
																					parseWaitStep();
																					astFactory.addASTChild(currentAST, returnAST);
																					unaryExpression_AST = (AST)currentAST.root;
																				}
																				else {
																					boolean synPredMatched251 = false;
																					if ((exprStartSet.member(LA(1))) && ((LA(2)==115 || LA(2)==129))) {
																						int _m251 = mark();
																						synPredMatched251 = true;
																						inputState.incGuessing();
																						try {
																							{
																							match(51);
																							}
																						}
																						catch (RecognitionException pe) {
																							synPredMatched251 = false;
																						}
																						rewind(_m251);
																						inputState.decGuessing(synPredMatched251);
																					}
																					if ( synPredMatched251 ) {
																						parseWaitStep();
																						astFactory.addASTChild(currentAST, returnAST);
																						unaryExpression_AST = (AST)currentAST.root;
																					}
																					else {
																						boolean synPredMatched253 = false;
																						if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
																							int _m253 = mark();
																							synPredMatched253 = true;
																							inputState.incGuessing();
																							try {
																								{
																								label();
																								match(61);
																								}
																							}
																							catch (RecognitionException pe) {
																								synPredMatched253 = false;
																							}
																							rewind(_m253);
																							inputState.decGuessing(synPredMatched253);
																						}
																						if ( synPredMatched253 ) {
																							parseAssignment();
																							astFactory.addASTChild(currentAST, returnAST);
																							unaryExpression_AST = (AST)currentAST.root;
																						}
																						else {
																							boolean synPredMatched255 = false;
																							if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
																								int _m255 = mark();
																								synPredMatched255 = true;
																								inputState.incGuessing();
																								try {
																									{
																									match(61);
																									}
																								}
																								catch (RecognitionException pe) {
																									synPredMatched255 = false;
																								}
																								rewind(_m255);
																								inputState.decGuessing(synPredMatched255);
																							}
																							if ( synPredMatched255 ) {
																								parseAssignment();
																								astFactory.addASTChild(currentAST, returnAST);
																								unaryExpression_AST = (AST)currentAST.root;
																							}
																							else {
																								boolean synPredMatched257 = false;
																								if ((exprStartSet.member(LA(1))) && (callFollowSet.member(LA(2)))) {
																									int _m257 = mark();
																									synPredMatched257 = true;
																									inputState.incGuessing();
																									try {
																										{
																										label();
																										match(65);
																										}
																									}
																									catch (RecognitionException pe) {
																										synPredMatched257 = false;
																									}
																									rewind(_m257);
																									inputState.decGuessing(synPredMatched257);
																								}
																								if ( synPredMatched257 ) {
																									parseReturnStep();
																									astFactory.addASTChild(currentAST, returnAST);
																									unaryExpression_AST = (AST)currentAST.root;
																								}
																								else {
																									boolean synPredMatched259 = false;
																									if ((exprStartSet.member(LA(1))) && (callFollowSet.member(LA(2)))) {
																										int _m259 = mark();
																										synPredMatched259 = true;
																										inputState.incGuessing();
																										try {
																											{
																											match(65);
																											}
																										}
																										catch (RecognitionException pe) {
																											synPredMatched259 = false;
																										}
																										rewind(_m259);
																										inputState.decGuessing(synPredMatched259);
																									}
																									if ( synPredMatched259 ) {
																										parseReturnStep();
																										astFactory.addASTChild(currentAST, returnAST);
																										unaryExpression_AST = (AST)currentAST.root;
																									}
																									else {
																										boolean synPredMatched261 = false;
																										if ((primaryStartSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																											int _m261 = mark();
																											synPredMatched261 = true;
																											inputState.incGuessing();
																											try {
																												{
																												label();
																												match(14);
																												}
																											}
																											catch (RecognitionException pe) {
																												synPredMatched261 = false;
																											}
																											rewind(_m261);
																											inputState.decGuessing(synPredMatched261);
																										}
																										if ( synPredMatched261 ) {
																											parseTerminatedExpr();
																											astFactory.addASTChild(currentAST, returnAST);
																											unaryExpression_AST = (AST)currentAST.root;
																										}
																										else {
																											boolean synPredMatched263 = false;
																											if ((primaryStartSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																												int _m263 = mark();
																												synPredMatched263 = true;
																												inputState.incGuessing();
																												try {
																													{
																													match(14);
																													}
																												}
																												catch (RecognitionException pe) {
																													synPredMatched263 = false;
																												}
																												rewind(_m263);
																												inputState.decGuessing(synPredMatched263);
																											}
																											if ( synPredMatched263 ) {
																												parseTerminatedExpr();
																												astFactory.addASTChild(currentAST, returnAST);
																												unaryExpression_AST = (AST)currentAST.root;
																											}
																											else {
																												boolean synPredMatched265 = false;
																												if ((postfixFollowSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																													int _m265 = mark();
																													synPredMatched265 = true;
																													inputState.incGuessing();
																													try {
																														{
																														label();
																														match(7);
																														}
																													}
																													catch (RecognitionException pe) {
																														synPredMatched265 = false;
																													}
																													rewind(_m265);
																													inputState.decGuessing(synPredMatched265);
																												}
																												if ( synPredMatched265 ) {
																													parseSemicolonExpr();
																													astFactory.addASTChild(currentAST, returnAST);
																													unaryExpression_AST = (AST)currentAST.root;
																												}
																												else {
																													boolean synPredMatched267 = false;
																													if ((postfixFollowSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																														int _m267 = mark();
																														synPredMatched267 = true;
																														inputState.incGuessing();
																														try {
																															{
																															match(7);
																															}
																														}
																														catch (RecognitionException pe) {
																															synPredMatched267 = false;
																														}
																														rewind(_m267);
																														inputState.decGuessing(synPredMatched267);
																													}
																													if ( synPredMatched267 ) {
																														parseSemicolonExpr();
																														astFactory.addASTChild(currentAST, returnAST);
																														unaryExpression_AST = (AST)currentAST.root;
																													}
																													else if ((atomStartSet.member(LA(1))) && (literalStartSet.member(LA(2)))) {
																														parseUserScenarioInvocation();
																														astFactory.addASTChild(currentAST, returnAST);
																														unaryExpression_AST = (AST)currentAST.root;
																													}
																													else {
																														throw getNoViableAltException(LT(1), getFilename());
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			}
		}
		catch (RecognitionException ex) {
			// Errors are reported and recovered only on the real parse; while guessing they are
			// rethrown so the enclosing predicate sees the failure and tries its next alternative.
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = unaryExpression_AST;
	}
	
	
}
