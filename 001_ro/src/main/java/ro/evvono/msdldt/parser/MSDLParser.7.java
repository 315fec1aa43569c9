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

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes
 {
	
    /**
     * Built once from unitNames during class initialisation; it must be initialised after
     * unitNames or the list will be missing.
     */
    public static final Set<String> keywordSet = new HashSet<String>(Arrays.asList(MSDLParser.unitNames));
	
	protected boolean hasErrors;

	/**
	 * The lookahead sets below are fixed at class load and shared by every parser instance.
	 */
	public static final BitSet literalStartSet = new BitSet(buildLiteralStartSet());

	public static final BitSet dotSet = new BitSet(buildDotSet());

	public static final BitSet statementStartSet = new BitSet(buildStatementStartSet());

	public static final BitSet parenStartSet = new BitSet(buildParenStartSet());

	public static final BitSet closeParenSet = new BitSet(buildCloseParenSet());

	public static final BitSet expressionFollowSet = new BitSet(buildExpressionFollowSet());

	public static final BitSet operandFollowSet = new BitSet(buildOperandFollowSet());

	public static final BitSet blockRecoverySet = new BitSet(buildBlockRecoverySet());

	public static final BitSet textStartSet = new BitSet(buildTextStartSet());

	public static final BitSet textSecondTokenSet = new BitSet(buildTextSecondTokenSet());

	public static final BitSet separatorFollowSet = new BitSet(buildSeparatorFollowSet());

	public static final BitSet sequenceFollowSet = new BitSet(buildSequenceFollowSet());

	public static final BitSet bindingRecoverySet = new BitSet(buildBindingRecoverySet());

	public static final BitSet assignFollowSet = new BitSet(buildAssignFollowSet());

	public static final BitSet indexSet = new BitSet(buildIndexSet());

	public static final BitSet callArgumentSet = new BitSet(buildCallArgumentSet());

	public static final BitSet sliceSet = new BitSet(buildSliceSet());

	public static final BitSet memberSet = new BitSet(buildMemberSet());
	
	/**
	 * Parses token 115, a possibly empty list of parameters split by 113, and then 116; the first
	 * parameter is decided only by one token of lookahead.
	 */
	public final void parseBracedList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST braced_list_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			match(115);
			{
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
			case 144: {
				parseParameter();
				astFactory.addASTChild(currentAST, returnAST);
				{
				_loop179:
				do {
					if ((LA(1)==113)) {
						match(113);
						parseParameter();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop179;
					}
					
				} while (true);
				}
				break;
			}
			// An empty list: 116 right after 115 is accepted and no children are added.
			case 116: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}}
			match(116);
			braced_list_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        // While guessing, errors are rethrown so the enclosing predicate sees the failure;
		        // only a real parse reports and recovers.
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        // After recovery braced_list_AST stays null, so callers get a null returnAST for a
		        // broken list.
		        recover(e, blockRecoverySet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = braced_list_AST;
	}
	
	/**
	 * Parses a code section: either a lone 16 or 62, or an optional qualifier, token 17, 140, a
	 * language literal and a list of text entries between 115 and 116.
	 */
	public final void parseCodeSection() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST code_section_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;
		
		Token tok = LT(1);

		try {      // for error handling
			switch ( LA(1)) {
			case 4:
			case 6:
			case 8:
			case 11:
			case 15:
			case 17:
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
			case 144: {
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
				case 144: {
					parseLiteral();
					astFactory.addASTChild(currentAST, returnAST);
					// the optional leading qualifier must be a known one
					if( inputState.guessing() == 0 && tok != null) {
						try {      // for error handling
						// Any leading literal other than these three words is rejected, but the
						// failure goes to userExceptionHandler instead of the outer catch, so
						// parsing goes on with the literal already added to the tree.
						if( !"first".equals(tok.getText()) &&
						    !"only".equals(tok.getText()) && 
						    !"also".equals(tok.getText())) {
						    throw getNoViableAltException(tok, getFilename());
						}
						}
						catch (Exception __e)
						{
						userExceptionHandler(__e);
						}
					}
					break;
				}
				case 17: {
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				// Token 17 becomes a tree child and is matched after the optional leading literal,
				// so both the qualified and the bare form end up with the same shape.
				AST tmp6_AST = null;
				tmp6_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				match(17);
				match(140);
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
					// tok is re-pointed at the literal that follows token 140, so the language
					// check after the closing token 116 inspects that literal and not the leading
					// qualifier.
					tok = LT(1);
					}
					catch (Exception __e)
					{
					userExceptionHandler(__e);
					}
				}
				parseLiteral();
				match(115);
				{
				switch ( LA(1)) {
				case 4:
				case 6:
				case 8:
				case 11:
				case 15:
				case 20:
				case 21:
				case 22:
				case 24:
				case 25:
				case 28:
				case 32:
				case 33:
				case 35:
				case 36:
				case 37:
				case 38:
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
				case 60:
				case 61:
				case 63:
				case 64:
				case 65:
				case 66:
				case 74:
				case 75:
				case 115:
				case 117:
				case 122:
				case 123:
				case 128:
				case 140:
				case 144:
				case 152: {
					{
					// A literal directly followed by token 129 is taken as a name prefix for the
					// text; otherwise the text starts at once, and the second-token set keeps the
					// two cases apart with two tokens of lookahead.
					if ((literalStartSet.member(LA(1))) && (LA(2)== 129 )) {
						parseLiteral();
						match(129);
					}
					else if ((textStartSet.member(LA(1))) && (textSecondTokenSet.member(LA(2)))){
					}
					
					else {
						throw getNoViableAltException(LT(1), getFilename());
					}
					
					}
					parseText();
					{
					_loop341:
					do {
						if ((LA(1)==113)) {
							match(113);
							{
							// Every entry after token 113 follows the same rule as the first, so
							// each may carry its own literal and 129 prefix.
							if ((literalStartSet.member(LA(1))) && (LA(2)== 129 )) {
								parseLiteral();
								match(129);
							}
							else if ((textStartSet.member(LA(1))) && (textSecondTokenSet.member(LA(2)))){
							}
							
							else {
								throw getNoViableAltException(LT(1), getFilename());
							}
							
							}
							parseText();
						}
						else {
							break _loop341;
						}
						
					} while (true);
					}
					break;
				}
				case 116: {
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(116);
				// the language of the code section must be a supported one
				if( inputState.guessing() == 0 && tok != null) {
					try {      // for error handling
					if( !"e".equals(tok.getText()) && 
					    !"python".equals(tok.getText()) && 
					    !"cpp".equals(tok.getText()) && 
					    !"shell".equals(tok.getText())) {
					    throw getNoViableAltException(tok, getFilename());
					}
					}
					catch (Exception __e)
					{
					userExceptionHandler(__e);
					}
				}
				code_section_AST = currentAST.root;
				break;
			}
			// Tokens 16 and 62 each form a whole code section by themselves, with no language name
			// or body.
			case 16: {
				AST tmp12_AST = null;
				tmp12_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp12_AST);
				match(16);
				code_section_AST = currentAST.root;
				break;
			}
			case 62: {
				AST tmp13_AST = null;
				tmp13_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp13_AST);
				match(62);
				code_section_AST = currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        // Recovery skips ahead to a member of dotSet, so a bad section loses only its own
		        // tokens and the caller resumes at the next separator.
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = code_section_AST;
	}
	
	/**
	 * Parses an optionally labelled binding rooted at token 22 with one invocation block and
	 * optional annotations.
	 */
	public final void parseBinding() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST binding_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			// The predicate is tried only when a literal start is followed by 129; label and token
			// 22 are then test-parsed under guessing and rewound, so nothing is consumed or built
			// before the real parse.
			boolean synPredMatched15 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== 129 ))) {
				int _m15 = mark();
				synPredMatched15 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(22);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched15 = false;
				}
				rewind(_m15);
				// decGuessing must be called on both outcomes or the guessing depth stays raised
				// and later actions are skipped.
				inputState.decGuessing(synPredMatched15);
			}
			if ( synPredMatched15 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==22) && (LA(2)== 129 )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp14_AST = null;
			tmp14_AST = astFactory.create(LT(1));
			// Token 22 becomes the root, so an optional label parsed before it ends up as its
			// first child.
			astFactory.makeASTRoot(currentAST, tmp14_AST);
			match(22);
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// After token 71, a following 67 starts an annotation list; any other follower must be
			// in separatorFollowSet, otherwise the binding fails.
			if ((LA(1)==71) && (LA(2)==67)) {
				match(71);
				annotationList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			binding_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = binding_AST;
	}
	
	/**
	 * Parses an optionally labelled sequence rooted at token 24 with text, an invocation block and
	 * any number of 13-joined steps.
	 */
	public final void parseSequence() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST sequence_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched18 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== 129 ))) {
				int _m18 = mark();
				synPredMatched18 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(24);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched18 = false;
				}
				rewind(_m18);
				inputState.decGuessing(synPredMatched18);
			}
			if ( synPredMatched18 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==24) && (textStartSet.member(LA(2)))) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp17_AST = null;
			tmp17_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp17_AST);
			match(24);
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched21 = false;
			// The predicate checks for 71 followed by 13 so that 71 is consumed only when another
			// 13 part comes after it; when 13 follows directly, nothing is consumed.
			if (((LA(1)==71) && (LA(2)==13||LA(2)==71))) {
				int _m21 = mark();
				synPredMatched21 = true;
				inputState.incGuessing();
				try {
					{
					match(71);
					match(13);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched21 = false;
				}
				rewind(_m21);
				inputState.decGuessing(synPredMatched21);
			}
			if ( synPredMatched21 ) {
				match(71);
			}
			else if ((LA(1)==13||LA(1)==71) && (sequenceFollowSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop23:
			do {
				// Each further step needs 13 followed by a literal start; parseSequence recurses,
				// so chains nest to the right and each nested sequence is one child.
				if ((LA(1)==13) && (literalStartSet.member(LA(2)))) {
					AST tmp20_AST = null;
					tmp20_AST = astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp20_AST);
					match(13);
					parseSequence();
					astFactory.addASTChild(currentAST, returnAST);
					{
					boolean synPredMatched22 = false;
					if (((LA(1)==71) && (LA(2)==13||LA(2)==71))) {
						int _m22 = mark();
						synPredMatched22 = true;
						inputState.incGuessing();
						try {
							{
							match(71);
							match(13);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched22 = false;
						}
						rewind(_m22);
						inputState.decGuessing(synPredMatched22);
					}
					if ( synPredMatched22 ) {
						match(71);
					}
					else if ((LA(1)==13||LA(1)==71) && (sequenceFollowSet.member(LA(2)))) {
					}
					else {
						throw getNoViableAltException(LT(1), getFilename());
					}
					
					}
				}
				else {
					break _loop23;
				}
				
			} while (true);
			}
			{
			// A trailing 13 followed by 129 brings one final invocation block with no sequence of
			// its own; this must come after the loop, which only takes 13 when a literal start
			// follows.
			if ((LA(1)==13) && (LA(2)==129)) {
				AST tmp22_AST = null;
				tmp22_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(13);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==13||LA(1)==71) && (sequenceFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			sequence_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        // Errors in a sequence recover on bindingRecoverySet, unlike the sibling rules,
		        // which use dotSet.
		        recover(e, bindingRecoverySet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = sequence_AST;
	}
	
	/**
	 * Parses an optionally labelled declaration rooted at token 32 with optional arguments and
	 * optional 57 and 13 clauses.
	 */
	public final void parseDeclaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST declaration_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched27 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== 129 ))) {
				int _m27 = mark();
				synPredMatched27 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(32);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched27 = false;
				}
				rewind(_m27);
				inputState.decGuessing(synPredMatched27);
			}
			if ( synPredMatched27 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==32) && (LA(2)==115||LA(2)== 129 )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp25_AST = null;
			tmp25_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			match(32);
			{
			switch ( LA(1)) {
			// Braced arguments are optional; without them token 129 must follow directly, which is
			// what the earlier lookahead on LA(2) allowed.
			case 115: {
				parseBracedArguments();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 129: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched32 = false;
			// The 71 then 57 check must come before the 71 then 13 one; both start with 71, and
			// only the two-token predicate tells which optional clause is present.
			if (((LA(1)==71) && (LA(2)==57))) {
				int _m32 = mark();
				synPredMatched32 = true;
				inputState.incGuessing();
				try {
					{
					match(71);
					match(57);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched32 = false;
				}
				rewind(_m32);
				inputState.decGuessing(synPredMatched32);
			}
			if ( synPredMatched32 ) {
				match(71);
				AST tmp28_AST = null;
				tmp28_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(57);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (assignFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			boolean synPredMatched34 = false;
			if (((LA(1)==71) && (LA(2)==13))) {
				int _m34 = mark();
				synPredMatched34 = true;
				inputState.incGuessing();
				try {
					{
					match(71);
					match(13);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched34 = false;
				}
				rewind(_m34);
				inputState.decGuessing(synPredMatched34);
			}
			// The 13 clause is optional and always comes after the 57 clause when both are
			// present.
			if ( synPredMatched34 ) {
				match(71);
				AST tmp30_AST = null;
				tmp30_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp30_AST);
				match(13);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			declaration_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = declaration_AST;
	}
	
	public final void parseDefinition() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST definition_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched37 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== 129 ))) {
				int _m37 = mark();
				synPredMatched37 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(35);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched37 = false;
				}
				rewind(_m37);
				inputState.decGuessing(synPredMatched37);
			}
			if ( synPredMatched37 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==35) && (LA(2)==115||LA(2)== 129 )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp33_AST = null;
			tmp33_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp33_AST);
			match(35);
			{
			switch ( LA(1)) {
			// Same optional argument form as in declarations: 115 starts arguments, 129 means
			// none.
			case 115: {
				parseBracedArguments();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 129: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched42 = false;
			// Definitions share the declaration shape: an optional 57 clause and then an optional
			// 13 clause, each after 71 and each followed by an invocation block.
			if (((LA(1)==71) && (LA(2)==57))) {
				int _m42 = mark();
				synPredMatched42 = true;
				inputState.incGuessing();
				try {
					{
					match(71);
					match(57);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched42 = false;
				}
				rewind(_m42);
				inputState.decGuessing(synPredMatched42);
			}
			if ( synPredMatched42 ) {
				match(71);
				AST tmp36_AST = null;
				tmp36_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(57);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (assignFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			boolean synPredMatched44 = false;
			if (((LA(1)==71) && (LA(2)==13))) {
				int _m44 = mark();
				synPredMatched44 = true;
				inputState.incGuessing();
				try {
					{
					match(71);
					match(13);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched44 = false;
				}
				rewind(_m44);
				inputState.decGuessing(synPredMatched44);
			}
			if ( synPredMatched44 ) {
				match(71);
				AST tmp38_AST = null;
				tmp38_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(13);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			definition_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = definition_AST;
	}
	
	/**
	 * Parses an optionally labelled invocation rooted at token 33 with optional arguments, one
	 * block and optional annotations.
	 */
	public final void parseInvocation() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST invocation_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched47 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== 129 ))) {
				int _m47 = mark();
				synPredMatched47 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(33);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched47 = false;
				}
				rewind(_m47);
				inputState.decGuessing(synPredMatched47);
			}
			if ( synPredMatched47 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==33) && (LA(2)==115||LA(2)== 129 )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp41_AST = null;
			tmp41_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp41_AST);
			match(33);
			{
			switch ( LA(1)) {
			case 115: {
				parseBracedArguments();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 129: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// Like bindings, an invocation may end with an annotation list after 71; the other
			// followers must be in separatorFollowSet.
			if ((LA(1)==71) && (LA(2)==67)) {
				match(71);
				annotationList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==71) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			invocation_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = invocation_AST;
	}
}
