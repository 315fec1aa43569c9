package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MSDLParser extends LLkParser       implements MSDLParserTokenTypes
 {

    protected boolean hasErrors;

	/**
	 * keywordSet is built once at class load from unitNames, so its contents are fixed after that.
	 * Later changes to unitNames do not reach it.
	 */
	public static final Set<String> keywordSet = new HashSet<>(Arrays.asList(MSDLParser.unitNames));

public final void statement2() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement2_AST = null;
		antlr.Parser.UserMark _m_statement2 = null;
		Runnable _r_statement2 = null;
		try {      // for error handling
			switch ( LA(1)) {
			case 9:
			{
				typedDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 12:
			{
				parseElement();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 18:
			{
				blockDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 19:
			{
				parseDeclaration2();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 23:
			case 30:
			{
				parseNamedDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 34:
			{
				keywordStatement();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 50:
			{
				primaryOrParen();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 45:
			{
				AST tmp2_AST = null;
				tmp2_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp2_AST);
				match(45);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 70:
			{
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp3_AST);
				match(70);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			case 72:
			{
				parseErrorTail();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = (AST)currentAST.root;
				break;
			}
			default:
				boolean synPredMatched16 = false;
				// Each speculative alternative below marks the input, tries a short prefix with
				// guessing raised, then rewinds whether or not it matched, so no tokens are
				// consumed by a trial. The alternatives are tried in this order and the first
				// prefix that matches wins, so reordering them changes which rule claims an
				// ambiguous statement.
				if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
					int _m16 = mark();
					synPredMatched16 = true;
					// While guessing is above zero, rules rethrow RecognitionException instead of
					// reporting and recovering; that rethrow is what turns a failed prefix into
					// synPredMatched16 being false.
					inputState.incGuessing();
					try {
						{
							label();
							match(27);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched16 = false;
					}
					rewind(_m16);
					// decGuessing must pair with every incGuessing, including after a failed
					// trial, or later rules would keep rethrowing instead of reporting errors.
					inputState.decGuessing(synPredMatched16);
				}
				if ( synPredMatched16 ) {
					assignment();
					astFactory.addASTChild(currentAST, returnAST);
					statement2_AST = (AST)currentAST.root;
				}
				else {
					// The same lookahead test as the labelled trial above, but the prefix is token
					// 27 alone; this catches the unlabelled form of an assignment, which the
					// labelled trial rejects.
					boolean synPredMatched18 = false;
					if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
						int _m18 = mark();
						synPredMatched18 = true;
						inputState.incGuessing();
						try {
							{
								match(27);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched18 = false;
						}
						rewind(_m18);
						inputState.decGuessing(synPredMatched18);
					}
					if ( synPredMatched18 ) {
						assignment();
						astFactory.addASTChild(currentAST, returnAST);
						statement2_AST = (AST)currentAST.root;
					}
					else {
						boolean synPredMatched20 = false;
						// Labelled form of a declarator: a label, then token 40. The unlabelled
						// form with token 40 first is tried next.
						if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
							int _m20 = mark();
							synPredMatched20 = true;
							inputState.incGuessing();
							try {
								{
									label();
									match(40);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched20 = false;
							}
							rewind(_m20);
							inputState.decGuessing(synPredMatched20);
						}
						if ( synPredMatched20 ) {
							declarator();
							astFactory.addASTChild(currentAST, returnAST);
							statement2_AST = (AST)currentAST.root;
						}
						else {
							boolean synPredMatched22 = false;
							if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
								int _m22 = mark();
								synPredMatched22 = true;
								inputState.incGuessing();
								try {
									{
										match(40);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched22 = false;
								}
								rewind(_m22);
								inputState.decGuessing(synPredMatched22);
							}
							if ( synPredMatched22 ) {
								declarator();
								astFactory.addASTChild(currentAST, returnAST);
								statement2_AST = (AST)currentAST.root;
							}
							else {
								boolean synPredMatched24 = false;
								// Token 115 as the second token covers the unlabelled form, where
								// token 64 is followed directly by 115; token 129 covers the form
								// with a label, since a label ends with 129.
								if (((exprStartSet.member(LA(1))) && (LA(2)==115 || LA(2)==129))) {
									int _m24 = mark();
									synPredMatched24 = true;
									inputState.incGuessing();
									try {
										{
											label();
											match(64);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched24 = false;
									}
									rewind(_m24);
									inputState.decGuessing(synPredMatched24);
								}
								if ( synPredMatched24 ) {
									arrayAccess();
									astFactory.addASTChild(currentAST, returnAST);
									statement2_AST = (AST)currentAST.root;
								}
								else {
									boolean synPredMatched26 = false;
									if (((exprStartSet.member(LA(1))) && (LA(2)==115 || LA(2)==129))) {
										int _m26 = mark();
										synPredMatched26 = true;
										inputState.incGuessing();
										try {
											{
												match(64);
											}
										}
										catch (RecognitionException pe) {
											synPredMatched26 = false;
										}
										rewind(_m26);
										inputState.decGuessing(synPredMatched26);
									}
									if ( synPredMatched26 ) {
										arrayAccess();
										astFactory.addASTChild(currentAST, returnAST);
										statement2_AST = (AST)currentAST.root;
									}
									else {
										boolean synPredMatched28 = false;
										// Two-token lookahead is enough here, so the trial only
										// confirms token 8 followed by 115 before committing to
										// bracketIndex; squareIndex and braceIndex below follow
										// the same pattern with tokens 48 and 59.
										if (((LA(1)==8) && (LA(2)==115))) {
											int _m28 = mark();
											synPredMatched28 = true;
											inputState.incGuessing();
											try {
												{
													match(8);
													match(115);
												}
											}
											catch (RecognitionException pe) {
												synPredMatched28 = false;
											}
											rewind(_m28);
											inputState.decGuessing(synPredMatched28);
										}
										if ( synPredMatched28 ) {
											bracketIndex();
											astFactory.addASTChild(currentAST, returnAST);
											statement2_AST = (AST)currentAST.root;
										}
										else {
											boolean synPredMatched30 = false;
											if (((LA(1)==48) && (LA(2)==115))) {
												int _m30 = mark();
												synPredMatched30 = true;
												inputState.incGuessing();
												try {
													{
														match(48);
														match(115);
													}
												}
												catch (RecognitionException pe) {
													synPredMatched30 = false;
												}
												rewind(_m30);
												inputState.decGuessing(synPredMatched30);
											}
											if ( synPredMatched30 ) {
												squareIndex();
												astFactory.addASTChild(currentAST, returnAST);
												statement2_AST = (AST)currentAST.root;
											}
											else {
												boolean synPredMatched32 = false;
												if (((LA(1)==59) && (LA(2)==115))) {
													int _m32 = mark();
													synPredMatched32 = true;
													inputState.incGuessing();
													try {
														{
															match(59);
															match(115);
														}
													}
													catch (RecognitionException pe) {
														synPredMatched32 = false;
													}
													rewind(_m32);
													inputState.decGuessing(synPredMatched32);
												}
												if ( synPredMatched32 ) {
													braceIndex();
													astFactory.addASTChild(currentAST, returnAST);
													statement2_AST = (AST)currentAST.root;
												}
												else {
													boolean synPredMatched34 = false;
													if (((memberStartSet.member(LA(1))) && (callStartG.member(LA(2))))) {
														int _m34 = mark();
														synPredMatched34 = true;
														inputState.incGuessing();
														try {
															{
																{
																	// Inside this trial a label is consumed only when
																	// the second token is 129. When the second token is
																	// 115 there is no label. Any other second token
																	// fails the trial.
																	if (((exprStartSet.member(LA(1))) && (LA(2)==129))) {
																		label();
																	}
																	else if (((exprStartSet.member(LA(1))) && (LA(2)==115))) {
																	}
																	else {
																		throw getNoViableAltException(LT(1), getFilename());
																	}
																	
																}
																parseLiteral();
																match(115);
															}
														}
														catch (RecognitionException pe) {
															synPredMatched34 = false;
														}
														rewind(_m34);
														inputState.decGuessing(synPredMatched34);
													}
													if ( synPredMatched34 ) {
														postfixExpression();
														astFactory.addASTChild(currentAST, returnAST);
														statement2_AST = (AST)currentAST.root;
													}
													else {
														boolean synPredMatched36 = false;
														// A mapping entry is recognised by token 52, a
														// literal, then token 121.
														if (((LA(1)==52) && (exprStartSet.member(LA(2))))) {
															int _m36 = mark();
															synPredMatched36 = true;
															inputState.incGuessing();
															try {
																{
																	match(52);
																	parseLiteral();
																	match(121);
																}
															}
															catch (RecognitionException pe) {
																synPredMatched36 = false;
															}
															rewind(_m36);
															inputState.decGuessing(synPredMatched36);
														}
														if ( synPredMatched36 ) {
															mappingEntry();
															astFactory.addASTChild(currentAST, returnAST);
															statement2_AST = (AST)currentAST.root;
														}
														else if ((followSetH.member(LA(1))) && (expressionSet.member(LA(2)))) {
															fieldDeclaration();
															astFactory.addASTChild(currentAST, returnAST);
															statement2_AST = (AST)currentAST.root;
														}
														else {
															throw getNoViableAltException(LT(1), getFilename());
														}
														}}}}}}}}}}}
														}
														catch (RecognitionException ex) {
															// Outside guessing the error is reported, and tokens
															// are skipped up to a member of dotSet so parsing
															// can resume with the next statement. During a trial
															// it is rethrown so the enclosing predicate fails
															// instead.
															if (inputState.guessing()==0) {
																reportError(ex);
																recover(ex,dotSet);
															} else {
																throw ex;
															}
														}
														finally {
															userRelease(_m_statement2);
															if ( _r_statement2 != null ) {
																_r_statement2.run();
															}
														}
														// returnAST carries the subtree back to the caller;
														// it stays null if the rule failed before any
														// alternative built its root.
														returnAST = statement2_AST;
													}
	
	/** Parses a literal followed by token 129; outside guessing the node is retyped to 94. */
	public final void label() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST label_AST = null;
		antlr.Parser.UserMark _m_label = null;
		Runnable _r_label = null;
		try {      // for error handling
			parseLiteral();
			AST tmp4_AST = returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			match(129);
			{
				// The node is retyped to 94 only when not guessing, so a trial parse of a label
				// leaves the token types of the tree as they were.
				if ( inputState.guessing()==0 ) {
					try {
						label_AST = (AST)currentAST.root;
						// The root here is the literal's node, because label makes no root of its
						// own; retyping it marks the literal as a label in the finished tree.
						label_AST.setType(94);
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			label_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// A label recovers to followSetJ instead of blockFollowSet, so after an error it
				// resynchronises on the tokens that may follow a label.
				recover(ex,followSetJ);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_label);
			if ( _r_label != null ) {
				_r_label.run();
			}
		}
		this.returnAST = label_AST;
	}
	
	public final void assignment() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_AST = null;
		antlr.Parser.UserMark _m_assignment = null;
		Runnable _r_assignment = null;
		try {      // for error handling
			// The optional label is picked by the first token alone: any token that can start a
			// label leads into label, and token 27 means there is no label. Anything else is an
			// error.
			switch ( LA(1)) {
			case 4:
			case 6:
			case 8:
			case 11:
			case 15:
			case 20:
			case 22:
			case 24:
			case 25:
			case 28:
			case 32:
			case 33:
			case 35:
			case 36:
			case 41:
			case 43:
			case 44:
			case 46:
			case 47:
			case 48:
			case 51:
			case 52:
			case 55:
			case 56:
			case 59:
			case 61:
			case 63:
			case 64:
			case 65:
			case 66:
			case 144:
			{
				label();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 27:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			AST tmp5_AST = null;
			tmp5_AST = astFactory.create(LT(1));
			// Token 27 becomes the root, so when a label was parsed it ends up as the first child,
			// ahead of the expression and the annotation list.
			astFactory.makeASTRoot(currentAST, tmp5_AST);
			match(27);
			parseHierarchicalExpr2();
			astFactory.addASTChild(currentAST, returnAST);
			annotationList();
			astFactory.addASTChild(currentAST, returnAST);
			assignment_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_assignment);
			if ( _r_assignment != null ) {
				_r_assignment.run();
			}
		}
		returnAST = assignment_AST;
	}
	
	/** Optional label, then token 40 as root, followed by a qualified event
	 *  and a scenario invocation block.
	 */
	public final void declarator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST declarator_AST = null;
		antlr.Parser.UserMark _m_declarator = null;
		Runnable _r_declarator = null;
		try {      // for error handling
			// Same choice as in assignment: a label-starting token parses a label, and token 40
			// means the label is omitted.
			switch ( LA(1)) {
			case 4:
			case 6:
			case 8:
			case 11:
			case 15:
			case 20:
			case 22:
			case 24:
			case 25:
			case 28:
			case 32:
			case 33:
			case 35:
			case 36:
			case 41:
			case 43:
			case 44:
			case 46:
			case 47:
			case 48:
			case 51:
			case 52:
			case 55:
			case 56:
			case 59:
			case 61:
			case 63:
			case 64:
			case 65:
			case 66:
			case 144:
			{
				label();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 40:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			AST tmp6_AST = null;
			tmp6_AST = astFactory.create(LT(1));
			// Token 40 is made root after the optional label, so the label, when present, becomes
			// its first child.
			astFactory.makeASTRoot(currentAST, tmp6_AST);
			match(40);
			parseQualifiedEvent();
			astFactory.addASTChild(currentAST, returnAST);
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			declarator_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_declarator);
			if ( _r_declarator != null ) {
				_r_declarator.run();
			}
		}
		returnAST = declarator_AST;
	}
	
	/** Optional label, then token 64 as root, followed by a qualified event
	 *  enclosed by tokens 115 and 116.
	 */
	public final void arrayAccess() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST arrayAccess_AST = null;
		antlr.Parser.UserMark _m_arrayAccess = null;
		Runnable _r_arrayAccess = null;
		try {      // for error handling
			// The label is parsed only when token 129 is second. Otherwise the input must start
			// directly with tokens 64 and 115, or the rule fails at once without consuming
			// anything.
			if ((exprStartSet.member(LA(1))) && (LA(2)==129)) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if (LA(1)!=64 || LA(2)!=115) {
				throw getNoViableAltException(LT(1), getFilename());
			}
			AST tmp7_AST = null;
			tmp7_AST = astFactory.create(LT(1));
			// Token 64 becomes the root. Tokens 115 and 116 are matched but never added, so only
			// the label and the qualified event appear as its children.
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(64);
			match(115);
			parseQualifiedEvent();
			astFactory.addASTChild(currentAST, returnAST);
			match(116);
			arrayAccess_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_arrayAccess);
			if ( _r_arrayAccess != null ) {
				_r_arrayAccess.run();
			}
		}
		returnAST = arrayAccess_AST;
	}
	
	/** Token 8 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void bracketIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST bracketIndex_AST = null;
		antlr.Parser.UserMark _m_bracketIndex = null;
		Runnable _r_bracketIndex = null;
		try {      // for error handling
			AST tmp8_AST = null;
			tmp8_AST = astFactory.create(LT(1));
			// Tokens 115 and 116 are matched without being added, so the tree holds only the root
			// token and the unit list.
			astFactory.makeASTRoot(currentAST, tmp8_AST);
			match(8);
			match(115);
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(116);
			bracketIndex_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_bracketIndex);
			if ( _r_bracketIndex != null ) {
				_r_bracketIndex.run();
			}
		}
		returnAST = bracketIndex_AST;
	}
	
	/** Token 48 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void squareIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST squareIndex_AST = null;
		antlr.Parser.UserMark _m_squareIndex = null;
		Runnable _r_squareIndex = null;
		try {      // for error handling
			AST tmp9_AST = null;
			tmp9_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp9_AST);
			match(48);
			match(115);
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(116);
			squareIndex_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_squareIndex);
			if ( _r_squareIndex != null ) {
				_r_squareIndex.run();
			}
		}
		returnAST = squareIndex_AST;
	}
	
	/** Token 59 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void braceIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST braceIndex_AST = null;
		antlr.Parser.UserMark _m_braceIndex = null;
		Runnable _r_braceIndex = null;
		try {      // for error handling
			AST tmp10_AST = null;
			tmp10_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp10_AST);
			match(59);
			match(115);
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(116);
			braceIndex_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_braceIndex);
			if ( _r_braceIndex != null ) {
				_r_braceIndex.run();
			}
		}
		returnAST = braceIndex_AST;
	}
	
	/**
	 * The same alternatives and order as the assignment, declarator and array access part of
	 * statement2, with an unlabelled invocation as the last choice. A change to one list usually
	 * needs the matching change in the other.
	 */
	public final void postfixExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST postfixExpression_AST = null;
		antlr.Parser.UserMark _m_postfixExpression = null;
		Runnable _r_postfixExpression = null;
		try {      // for error handling
			boolean synPredMatched91 = false;
			if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
				int _m91 = mark();
				synPredMatched91 = true;
				inputState.incGuessing();
				try {
					{
						label();
						match(27);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched91 = false;
				}
				rewind(_m91);
				inputState.decGuessing(synPredMatched91);
			}
			// Assignment is tried before declarator and array access because all three can start
			// with a label, and only the token after the label tells them apart.
			if ( synPredMatched91 ) {
				assignment();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpression_AST = (AST)currentAST.root;
			}
			else {
				boolean synPredMatched93 = false;
				if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
					int _m93 = mark();
					synPredMatched93 = true;
					inputState.incGuessing();
					try {
						{
							match(27);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched93 = false;
					}
					rewind(_m93);
					inputState.decGuessing(synPredMatched93);
				}
				if ( synPredMatched93 ) {
					assignment();
					astFactory.addASTChild(currentAST, returnAST);
					postfixExpression_AST = (AST)currentAST.root;
				}
				else {
					boolean synPredMatched95 = false;
					if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
						int _m95 = mark();
						synPredMatched95 = true;
						inputState.incGuessing();
						try {
							{
								label();
								match(40);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched95 = false;
						}
						rewind(_m95);
						inputState.decGuessing(synPredMatched95);
					}
					if ( synPredMatched95 ) {
						declarator();
						astFactory.addASTChild(currentAST, returnAST);
						postfixExpression_AST = (AST)currentAST.root;
					}
					else {
						boolean synPredMatched97 = false;
						if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
							int _m97 = mark();
							synPredMatched97 = true;
							inputState.incGuessing();
							try {
								{
									match(40);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched97 = false;
							}
							rewind(_m97);
							inputState.decGuessing(synPredMatched97);
						}
						if ( synPredMatched97 ) {
							declarator();
							astFactory.addASTChild(currentAST, returnAST);
							postfixExpression_AST = (AST)currentAST.root;
						}
						else {
							boolean synPredMatched99 = false;
							if (((exprStartSet.member(LA(1))) && (LA(2)==115 || LA(2)==129))) {
								int _m99 = mark();
								synPredMatched99 = true;
								inputState.incGuessing();
								try {
									{
										label();
										match(64);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched99 = false;
								}
								rewind(_m99);
								inputState.decGuessing(synPredMatched99);
							}
							if ( synPredMatched99 ) {
								arrayAccess();
								astFactory.addASTChild(currentAST, returnAST);
								postfixExpression_AST = (AST)currentAST.root;
							}
							else {
								boolean synPredMatched101 = false;
								if (((exprStartSet.member(LA(1))) && (LA(2)==115 || LA(2)==129))) {
									int _m101 = mark();
									synPredMatched101 = true;
									inputState.incGuessing();
									try {
										{
											match(64);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched101 = false;
									}
									rewind(_m101);
									inputState.decGuessing(synPredMatched101);
								}
								if ( synPredMatched101 ) {
									arrayAccess();
									astFactory.addASTChild(currentAST, returnAST);
									postfixExpression_AST = (AST)currentAST.root;
								}
								else if ((atomStartSet.member(LA(1))) && (castFollowL.member(LA(2)))) {
									parseUserModifierInvocation();
									astFactory.addASTChild(currentAST, returnAST);
									postfixExpression_AST = (AST)currentAST.root;
								}
								else {
									throw getNoViableAltException(LT(1), getFilename());
								}
								}}}}}
								}
								catch (RecognitionException ex) {
									if (inputState.guessing()==0) {
										reportError(ex);
										// On error, tokens are skipped up to a member of
										// blockFollowSet, the same recovery set used by the
										// sub-rules this method calls.
										recover(ex,blockFollowSet);
									} else {
										throw ex;
									}
								}
								finally {
									userRelease(_m_postfixExpression);
									if ( _r_postfixExpression != null ) {
										_r_postfixExpression.run();
									}
								}
								returnAST = postfixExpression_AST;
							}
	
	
	/**
	 * Token-type sets used for lookahead tests and error recovery. Each is built once at class
	 * load and only tested with member() on token types in the methods shown.
	 */
	public static final BitSet exprStartSet = new BitSet(buildExprStartSet());

	public static final BitSet declarationStartSet = new BitSet(primaryStartWords());

	/**
	 * Recovery set for statement2: after a reported error, tokens are skipped until one in this
	 * set is seen.
	 */
	public static final BitSet dotSet = new BitSet(buildListRecoverSet());

	/**
	 * Shared recovery set for assignment, declarator, arrayAccess, the three index rules and
	 * postfixExpression. Changing it changes where all of them resynchronise after an error.
	 */
	public static final BitSet blockFollowSet = new BitSet(buildBlockFollowSet());

	public static final BitSet operatorStart = new BitSet(buildOperatorStart());

	public static final BitSet literalStart = new BitSet(buildLiteralStart());

	public static final BitSet enumRecoverySet = new BitSet(buildEnumRecoverySet());

	public static final BitSet assignmentFollowSet = new BitSet(buildParenStartSet());

	public static final BitSet chainRecoveryTokens = new BitSet(buildCloseParenSet());

	public static final BitSet bracketStartA = new BitSet(buildBracketStartA());

	public static final BitSet indexStartB = new BitSet(buildIndexStartB());

	public static final BitSet classBodySet = new BitSet(buildOperandFollowSet());

	public static final BitSet methodBodySet = new BitSet(buildMethodBodySet());

	public static final BitSet callFollowSet = new BitSet(buildCallFollowSet());

	public static final BitSet memberStartSet = new BitSet(buildMemberStartSet());

	public static final BitSet callStartG = new BitSet(buildCallStartG());

	public static final BitSet followSetH = new BitSet(buildFollowSetH());

	public static final BitSet expressionSet = new BitSet(buildExpressionSet());

	public static final BitSet followSetJ = new BitSet(buildFollowSetJ());

	public static final BitSet atomStartSet = new BitSet(buildAtomStartSet());

	public static final BitSet castFollowL = new BitSet(buildCastFollowL());

	public static final BitSet callSet = new BitSet(buildCallSet());

	public static final BitSet argListU = new BitSet(buildBracketRecoverSet());

	public static final BitSet indexListW = new BitSet(buildIndexListW());

	public static final BitSet closeAt = new BitSet(buildCloseAt());

	public static final BitSet attributeSet = new BitSet(buildAttributeSet());

	public static final BitSet primaryLoopTokens = new BitSet(buildPrimaryLoopTokens());

	}
