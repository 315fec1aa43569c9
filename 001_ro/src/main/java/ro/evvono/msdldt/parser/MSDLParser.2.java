package ro.evvono.msdldt.parser;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Recursive-descent parser on ANTLR 2's LLkParser. Each parse method leaves its subtree in
 * returnAST; the caller must read it before the next rule call overwrites it.
 */
public class MSDLParser extends LLkParser implements MSDLParserTokenTypes
 {
	protected MSDLUtil util;
	protected RfProject project;
	protected boolean hasErrors;
	/**
	 * Built once at class load from unitNames, so later changes to that array do not reach this
	 * set.
	 */
	public static final Set<String> keywordSet = new HashSet<>(Arrays.asList(MSDLParser.unitNames));

// -- Lookahead sets ---------------------------------------------------------
public static final BitSet eofSet = new BitSet(eofSetWords());

public static final BitSet blockRecoverySet1 = new BitSet(blockRecoverySet1Words());

public static final BitSet blockRecoverySet2 = new BitSet(blockRecoverySet2Words());

public static final BitSet errorSkipSet = new BitSet(errorSkipSetWords());

public static final BitSet literalLookaheadSet = new BitSet(literalLookaheadSetWords());

public static final BitSet exprStartSet = new BitSet(exprStartSetWords());

public static final BitSet dotSet = new BitSet(dotSetWords());

public static final BitSet declarationTailSet = new BitSet(declarationTailSetWords());

public static final BitSet blockEndSet = new BitSet(blockEndSetWords());

public static final BitSet skippableTokenSet = new BitSet(skippableTokenSetWords());

public static final BitSet blockFollowSet = new BitSet(blockFollowSetWords());

public static final BitSet chainRecoveryTokens = new BitSet(chainRecoveryTokensWords());

	/**
	 * Matches exactly one token from a fixed list of literal token types. Any other token raises
	 * no-viable-alt, which the handler below reports and recovers from.
	 */
	public final void parseLiteral() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST literal_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 4:
			{
				AST tmp16_AST = null;
				tmp16_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp16_AST);
				match(4);
				break;
			}
			case 6:
			{
				AST tmp17_AST = null;
				tmp17_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp17_AST);
				match(6);
				break;
			}
			case 8:
			{
				AST tmp18_AST = null;
				tmp18_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp18_AST);
				match(8);
				break;
			}
			case 11:
			{
				AST tmp19_AST = null;
				tmp19_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp19_AST);
				match(11);
				break;
			}
			case 15:
			{
				AST tmp20_AST = null;
				tmp20_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp20_AST);
				match(15);
				break;
			}
			case 20:
			{
				AST tmp21_AST = null;
				tmp21_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(20);
				break;
			}
			case 22:
			{
				AST tmp22_AST = null;
				tmp22_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(22);
				break;
			}
			case 24:
			{
				AST tmp23_AST = null;
				tmp23_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp23_AST);
				match(24);
				break;
			}
			case 25:
			{
				AST tmp24_AST = null;
				tmp24_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp24_AST);
				match(25);
				break;
			}
			case 28:
			{
				AST tmp25_AST = null;
				tmp25_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(28);
				break;
			}
			case 32:
			{
				AST tmp26_AST = null;
				tmp26_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp26_AST);
				match(32);
				break;
			}
			case 33:
			{
				AST tmp27_AST = null;
				tmp27_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp27_AST);
				match(33);
				break;
			}
			case 35:
			{
				AST tmp28_AST = null;
				tmp28_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(35);
				break;
			}
			case 36:
			{
				AST tmp29_AST = null;
				tmp29_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp29_AST);
				match(36);
				break;
			}
			case 41:
			{
				AST tmp30_AST = null;
				tmp30_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp30_AST);
				match(41);
				break;
			}
			case 43:
			{
				AST tmp31_AST = null;
				tmp31_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp31_AST);
				match(43);
				break;
			}
			case 44:
			{
				AST tmp32_AST = null;
				tmp32_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp32_AST);
				match(44);
				break;
			}
			case 46:
			{
				AST tmp33_AST = null;
				tmp33_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp33_AST);
				match(46);
				break;
			}
			case 47:
			{
				AST tmp34_AST = null;
				tmp34_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp34_AST);
				match(47);
				break;
			}
			case 48:
			{
				AST tmp35_AST = null;
				tmp35_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp35_AST);
				match(48);
				break;
			}
			case 51:
			{
				AST tmp36_AST = null;
				tmp36_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(51);
				break;
			}
			case 52:
			{
				AST tmp37_AST = null;
				tmp37_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(52);
				break;
			}
			case 55:
			{
				AST tmp38_AST = null;
				tmp38_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(55);
				break;
			}
			case 56:
			{
				AST tmp39_AST = null;
				tmp39_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp39_AST);
				match(56);
				break;
			}
			case 59:
			{
				AST tmp40_AST = null;
				tmp40_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp40_AST);
				match(59);
				break;
			}
			case 61:
			{
				AST tmp41_AST = null;
				tmp41_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp41_AST);
				match(61);
				break;
			}
			case 63:
			{
				AST tmp42_AST = null;
				tmp42_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp42_AST);
				match(63);
				break;
			}
			case 64:
			{
				AST tmp43_AST = null;
				tmp43_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp43_AST);
				match(64);
				break;
			}
			case 65:
			{
				AST tmp44_AST = null;
				tmp44_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp44_AST);
				match(65);
				break;
			}
			case 66:
			{
				AST tmp45_AST = null;
				tmp45_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp45_AST);
				match(66);
				break;
			}
			case 144:
			{
				AST tmp46_AST = null;
				tmp46_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp46_AST);
				match(144);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			// Tree rewrites and metadata run only when guessing is zero. During a syntactic
			// predicate the input is rewound, so side effects there would describe tokens that get
			// parsed again.
			if ( inputState.guessing() == 0 ) {
				try {
				literal_AST = (AST)currentAST.root;
				
				      if (literal_AST != null) {
				    	  // Every literal alternative is given the same node type 144, so later
				    	  // passes see one literal kind whatever the source token type was. Token
				    	  // 144 is itself one of the accepted alternatives, so the rewrite does
				    	  // not change it.
				    	  literal_AST.setType(144);
				      }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			literal_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// On a real parse, the error is reported and tokens are skipped up to blockEndSet so
			// parsing can go on. Inside a predicate it is rethrown, so the predicate fails instead
			// of reporting.
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,blockEndSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		// If recovery ran before the root was read, literal_AST is still null, and null is what
		// callers get.
		returnAST = literal_AST;
	}
	
	/**
	 * Token 18 becomes the root. The qualified name and the struct members are its children, and
	 * the root is retyped to 81.
	 */
	public final void parseAssignmentNode() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignmentNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp69_AST = null;
			tmp69_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp69_AST);
			match(18);
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			parseStructMembers();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing() == 0 ) {
				try {
				assignmentNode_AST = (AST)currentAST.root;
				
				        if (assignmentNode_AST != null) {
				        	assignmentNode_AST.setType(81);
				        	((EAST)assignmentNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			assignmentNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = assignmentNode_AST;
	}
	
	/**
	 * Token 18 as root, then a literal, then tokens 129 and 117, then a list of enum items
	 * separated by token 113, closed by token 118. The list may be empty, because token 118 right
	 * away takes the empty branch. No trailing separator is allowed: after a 113 an item is
	 * required.
	 */
	public final void parseBlock() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST blockNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp72_AST = null;
			tmp72_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp72_AST);
			match(18);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(129);
			match(117);
			{
			switch ( LA(1)) {
			// These case labels must stay in step with the alternatives in parseLiteral, because
			// every enum item is expected to start with a literal.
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
				parseEnumItem();
				astFactory.addASTChild(currentAST, returnAST);
				{
				_loop29:
				do {
					if ((LA(1)==113)) {
						match(113);
						parseEnumItem();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop29;
					}
					
				} while (true);
				}
				break;
			}
			case 118:
			{
				break;
			}
			default:
			{
				// A token that is neither a literal nor 118 fails here. Recovery then skips to
				// dotSet.
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(118);
			if ( inputState.guessing() == 0 ) {
				try {
				blockNode_AST = (AST)currentAST.root;
				
				        if (blockNode_AST != null) {
				        	blockNode_AST.setType(79);
				        	((EAST)blockNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			blockNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = blockNode_AST;
	}
	
	/**
	 * Same as parseAssignmentNode, except a plain literal is taken instead of a qualified name and
	 * the root is retyped to 80.
	 */
	public final void parseElement() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST elementNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp78_AST = null;
			tmp78_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp78_AST);
			match(18);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			parseStructMembers();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing() == 0 ) {
				try {
				elementNode_AST = (AST)currentAST.root;
				
				        if (elementNode_AST != null) {
				        	elementNode_AST.setType(80);
				        	((EAST)elementNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			elementNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = elementNode_AST;
	}
	
	/**
	 * Token 34 as root and a qualified name come first. Then there are three optional parts in
	 * fixed order: token 129 with a literal and an item list, token 39 with a literal, and struct
	 * members. The node keeps the type of token 34, because only end-line metadata is added.
	 */
	public final void parseOptionalDecl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST oItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp82_AST = null;
			tmp82_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp82_AST);
			match(34);
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched64 = false;
			if (((LA(1)==129) && literalLookaheadSet.member(LA(2)))) {
				int _m64 = mark();
				synPredMatched64 = true;
				// Raising the guessing level stops the actions from running, and the rewind
				// returns the input to the mark. The trial therefore consumes nothing and builds
				// no tree.
				inputState.incGuessing();
				try {
					{
					match(129);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched64 = false;
				}
				rewind(_m64);
inputState.decGuessing(synPredMatched64);
			}
			if ( synPredMatched64 ) {
				AST tmp84_AST = null;
				tmp84_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp84_AST);
				match(129);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				parseItemList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==39||LA(1)==71||LA(1)==129) && declarationTailSet.member(LA(2))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			switch ( LA(1)) {
			case 39:
			{
				AST tmp85_AST = null;
				tmp85_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp85_AST);
				match(39);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 71:
			case 129:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			// The declaration ends either at token 71, which is left unconsumed for the caller, or
			// with struct members that start at token 129.
			switch ( LA(1)) {
			case 71:
			{
				break;
			}
			case 129:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				oItemNode_AST = (AST)currentAST.root;
				
				        if (oItemNode_AST != null) {
				        	((EAST)oItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			oItemNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = oItemNode_AST;
	}
	
	/**
	 * Same shape as parseOptionalDecl with root token 50, but without the token-39 part. Here only
	 * 71 or 129 may follow the name.
	 */
	public final void parseModifiedItem() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST mItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp88_AST = null;
			tmp88_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp88_AST);
			match(50);
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched68 = false;
			if (((LA(1)==129) && literalLookaheadSet.member(LA(2)))) {
				int _m68 = mark();
				synPredMatched68 = true;
				inputState.incGuessing();
				try {
					{
					match(129);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched68 = false;
				}
				rewind(_m68);
inputState.decGuessing(synPredMatched68);
			}
			if ( synPredMatched68 ) {
				AST tmp90_AST = null;
				tmp90_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp90_AST);
				match(129);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				parseItemList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71||LA(1)==129) && declarationTailSet.member(LA(2))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			switch ( LA(1)) {
			case 71:
			{
				break;
			}
			case 129:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				mItemNode_AST = (AST)currentAST.root;
				
				        if (mItemNode_AST != null) {
				        	((EAST)mItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			mItemNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = mItemNode_AST;
	}
	
	/**
	 * Root token 54 takes a literal rather than a qualified name. Unlike the other two, the item
	 * list after token 129 and a literal is optional. It is parsed only when token 115 comes next.
	 */
	public final void parseScopedItem() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scopedItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp92_AST = null;
			tmp92_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp92_AST);
			match(54);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched73 = false;
			if (((LA(1)==129) && literalLookaheadSet.member(LA(2)))) {
				int _m73 = mark();
				synPredMatched73 = true;
				inputState.incGuessing();
				try {
					{
					match(129);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched73 = false;
				}
				rewind(_m73);
inputState.decGuessing(synPredMatched73);
			}
			if ( synPredMatched73 ) {
				AST tmp94_AST = null;
				tmp94_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp94_AST);
				match(129);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				switch ( LA(1)) {
				case 71:
				case 129:
				{
					break;
				}
				case 115:
				{
					parseItemList();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
			}
			else if ((LA(1)==71||LA(1)==129) && declarationTailSet.member(LA(2))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			switch ( LA(1)) {
			case 71:
			{
				break;
			}
			case 129:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				scopedItemNode_AST = (AST)currentAST.root;
				
				        if (scopedItemNode_AST != null) {
				        	((EAST)scopedItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			scopedItemNode_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = scopedItemNode_AST;
	}
	
	/**
	 * Error-recovery rule. It consumes tokens the grammar cannot place and reports one error at
	 * the first of them, so the parse can go on past that point.
	 */
	public final void parseSkipTokens() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST errorNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		// Captured before anything is consumed, so the report points at where the bad input
		// begins, not where skipping stopped.
		Token t = LT(1); // remember the offending token for the error report
		
		try {      // for error handling
			// Token 72 starts a tail that is skipped as a unit up to token 71, so it is handed to
			// parseErrorTail.
			if (LA(1) == 72) {
				parseErrorTail();
			}
			else {
				if (!skippableTokenSet.member(LA(1))) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				{
				int _cnt176=0;
				_loop176:
				do {
					// Skipping stops before token 71 and before end of input (token 1), even
					// though they may be in skippableTokenSet. That leaves the terminator, or EOF,
					// for the caller to match. At least one token must be skipped, or the rule
					// fails.
					if ((skippableTokenSet.member(LA(1))) && (LA(1) != 71) && (LA(1) != 1)) {
						match(skippableTokenSet);
					}
					else {
						if ( _cnt176>=1 ) { break _loop176; } else {throw getNoViableAltException(LT(1), getFilename());}
					}
					
					_cnt176++;
				} while (true);
				}
				if ( inputState.guessing() == 0 ) {
					try {
					reportError(getNoViableAltException(t, getFilename()));
					
					} catch(Exception ex) {
					userExceptionHandler(ex);}
					
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		// This rule never builds a tree: null is always returned, so the skipped tokens leave
		// nothing in the AST.
		returnAST = errorNode_AST;
	}
	
	/**
	 * Consumes token 72, any run of errorSkipSet tokens, token 71, and then whatever terminator()
	 * matches, and reports it all as a single error. The nodes created for 72 and 71 are never
	 * attached, so the result is always null.
	 */
	public final void parseErrorTail() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST errorNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		Token t = LT(1); // remember the offending token for the error report
		
		try {      // for error handling
			AST tmp100_AST = null;
			tmp100_AST = astFactory.create(LT(1));
			match(72);
			{
			_loop180:
			do {
				if ((errorSkipSet.member(LA(1)))) {
					match(errorSkipSet);
				}
				else {
					break _loop180;
				}
				
			} while (true);
			}
			AST tmp101_AST = null;
			tmp101_AST = astFactory.create(LT(1));
			match(71);
			terminator();
			if ( inputState.guessing() == 0 ) {
				try {
				reportError(getNoViableAltException(t, getFilename()));
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				// Recovery here skips to blockFollowSet rather than dotSet, since this rule may
				// fail after its terminator has already been consumed.
				recover(ex,blockFollowSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = errorNode_AST;
	}
	
	}
