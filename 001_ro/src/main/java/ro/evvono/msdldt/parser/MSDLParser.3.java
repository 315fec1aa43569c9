package ro.evvono.msdldt.parser;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import ro.evvono.msdldt.model.reflection.RfProject;

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {

  protected MSDLUtil util;

  protected RfProject project;

  protected StringBuilder textBuffer;
  private boolean collectingText;

  protected boolean hasErrors;

  /**
   * Built from unitNames, so this set changes whenever that array changes.
   */
  public static final Set<String> keywordSet = new HashSet<>(Arrays.asList(MSDLParser.unitNames));

  public static final BitSet exprStartSet = new BitSet(buildExprStartSet());

  public static final BitSet dotSet = new BitSet(buildListRecoverSet());

  public static final BitSet relationFollowSet = new BitSet(relationFollowWords());

  public static final BitSet listFollowSet = new BitSet(listFollowWords());

  public static final BitSet tokenSet1 = new BitSet(buildTokenSet1());

  public static final BitSet tokenSet2 = new BitSet(buildTokenSet2());

  public static final BitSet operatorStart = new BitSet(buildTokenSet3());

  public static final BitSet literalStart = new BitSet(buildTokenSet4());

  public static final BitSet enumRecoverySet = new BitSet(buildTokenSet5());

  public static final BitSet assignmentFollowSet = new BitSet(buildParenStartSet());

  public static final BitSet chainRecoveryTokens = new BitSet(buildCloseParenSet());

  public static final BitSet bracketStartA = new BitSet(buildTokenSet8());

  public static final BitSet tokenSet57 = new BitSet(buildTokenSet57());

  public final void parseItemList() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST item_list_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(115);
      {
      // An empty list is allowed: 116 directly after 115 closes it with no qualifiers. Any other
      // token that cannot start a qualifier is an error.
      switch ( LA(1)) {
      case 4:  case 6:  case 8:  case 11:
      case 15:  case 20:  case 22:  case 24:
      case 25:  case 28:  case 32:  case 33:
      case 35:  case 36:  case 41:  case 43:
      case 44:  case 46:  case 47:  case 48:
      case 51:  case 52:  case 55:  case 56:
      case 59:  case 61:  case 63:  case 64:
      case 65:  case 66:  case 144:
      {
        parseQualifier();
        astFactory.addASTChild(currentAST, returnAST);
        {
        itemLoop:
        do {
          // Qualifiers are separated by 113. The loop stops at the first token that is not 113,
          // and match(116) then requires the closing token.
          if ((LA(1)==113)) {
            match(113);
            parseQualifier();
            astFactory.addASTChild(currentAST, returnAST);
          }
          else {
            break itemLoop;
          }
          
        } while (true);
        }
        break;
      }
      case 116:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      match(116);
      item_list_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,operatorStart);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = item_list_AST;
  }
  
  public final void parseStructMembers() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST struct_members_block_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(129);
      match(71);
      match(72);
      // The counter enforces at least one member; with zero members the first non-matching token
      // raises NoViableAlt instead of leaving the loop.
      int memberCount=0;
      memberLoop:
      do {
        if ((literalStart.member(LA(1)))) {
          statement2();
          astFactory.addASTChild(currentAST, returnAST);
          match(71);
        }
        else {
          if ( memberCount>=1 ) { break memberLoop; } else {throw getNoViableAltException(LT(1), getFilename());}
        }
        
        memberCount++;
      } while (true);
      terminator();
      astFactory.addASTChild(currentAST, returnAST);
      // Retyping the root and attaching endLineInfo happen only outside guessing, because guessing
      // builds no AST that is kept. LT(0) is the last consumed token, so the end position is taken
      // after the terminator.
      if ( inputState.guessing()==0 ) {
        try {
        	        struct_members_block_AST = (AST)currentAST.root;
        	        struct_members_block_AST.setType(96);
        	        struct_members_block_AST.setText("STRUCT_MEMBERS_BLOCK");
        	        ((EAST) struct_members_block_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      struct_members_block_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = struct_members_block_AST;
  }
  
  public final void parseEnumItem() throws RecognitionException, TokenStreamException {
    
    this.returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST enum_item_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      parseLiteral();
      AST literalAST = null;
      literalAST = this.returnAST;
      astFactory.addASTChild(currentAST, this.returnAST);
      {
      switch ( LA(1)) {
      case 121:
      {
        AST valueAST = null;
        valueAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, valueAST);
        match(121);
        parseText();
        astFactory.addASTChild(currentAST, this.returnAST);
        break;
      }
      case 113:
      case 118:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        enum_item_AST = (AST)currentAST.root;
        	        // Wraps the whole item under a new ENUM_ITEM node, and its line info comes
        	        // from the literal. The currentAST fields are then reset so later children
        	        // would append after the last child of the new root.
        	        enum_item_AST = (AST) astFactory.make( (new ASTArray(2)).add(astFactory.create(78,"ENUM_ITEM")).add(enum_item_AST));
        	        if (literalAST != null) {
        	          applyLineInfo(enum_item_AST, lineInfoOf(literalAST));
        	        }
        	        currentAST.root = enum_item_AST;
        	        // If the new root has no children, the child pointer falls back to the root
        	        // itself.
        	        currentAST.child = enum_item_AST!=null &&enum_item_AST.getFirstChild()!=null ?
        	        enum_item_AST.getFirstChild() : enum_item_AST;
        	        currentAST.advanceChildToEnd();
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      enum_item_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,enumRecoverySet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    this.returnAST = enum_item_AST;
  }

  public final void parseText() throws RecognitionException, TokenStreamException {
	    
    returnAST = null;
	    ASTPair currentAST = new ASTPair();
	    AST text_AST = null;
  		Parser.UserMark mark = null;
  		Runnable runnable = null;
  		// Saved before text collection is switched on, so the runnable can restore the caller's
  		// state when this rule exits; nested text rules therefore keep appending to the outer
  		// buffer.
  		final boolean previousCollecting = this.collectingText;
  		int startIndex = 0;
  		// Collection state is touched only outside syntactic predicates, so a guess that is later
  		// rewound never changes the buffer or the flag.
  		if (inputState.guessing() == 0) {
  			// restores the text collection state when the rule is left
  			runnable = new Runnable() {
  				@Override
  				public void run() {
  					MSDLParser.this.collectingText = previousCollecting;
  					if (!MSDLParser.this.collectingText) {
  						MSDLParser.this.textBuffer = null;
  					}
  				}
  			};
  			// When an enclosing rule is already collecting, this rule's text starts at the current
  			// buffer length. When nothing is collecting, the start index stays 0; for example an
  			// outer buffer of 12 characters makes this rule read from index 12 onward.
  			if (collectingText && textBuffer != null) {
  				startIndex = textBuffer.length();
  			}
  			collectingText = true;
  		}
	    
	    try {      // for error handling
	      parseDottedName();
	      astFactory.addASTChild(currentAST, returnAST);
	      if ( inputState.guessing()==0 ) {
	        try {
	        	        text_AST = (AST)currentAST.root;
	        	        if (text_AST != null) {
	        	        	((EAST) text_AST).addMeta("text",
	   								this.textFrom(startIndex));
						}
	        	    } catch (Exception actionEx) {
	        	      userExceptionHandler(actionEx);
	        	    }
	      }
	      text_AST = (AST)currentAST.root;
	    }
	    catch (RecognitionException ex) {
	      if (inputState.guessing()==0) {
	        reportError(ex);
	        recover(ex,assignmentFollowSet);
	      } else {
		  throw ex;
	      }
	    } finally {
	  		userRelease(mark);
	  		// Runs on every exit, including a recognition error or an exception rethrown while
	  		// guessing, so the flag is never left set and a buffer belonging only to this rule is
	  		// dropped.
	  		if (runnable != null) {
				runnable.run();
			}
	    }
	    returnAST = text_AST;
  }

  public final void parseQualifiedName() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST qualified_name_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      // The 140 token becomes the root with the two literals as its children. It is then renamed
      // QUALIFIED_NAME, type 92.
      astFactory.makeASTRoot(currentAST, rootAST);
      match(140);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      if ( inputState.guessing()==0 ) {
        try {
        	        qualified_name_AST = (AST)currentAST.root;
        	        qualified_name_AST.setType(92);
        	        qualified_name_AST.setText("QUALIFIED_NAME");
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      qualified_name_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,chainRecoveryTokens);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = qualified_name_AST;
  }

  public final void parseDeclaration2() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST declaration_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(34);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      boolean itemListPredicted = false;
      // A second-token check alone cannot tell the item-list form from the plain form, so a
      // guarded trial parse of the separator and a literal decides it; the mark and rewind restore
      // the token stream either way.
      if (((LA(1)==129) && (exprStartSet.member(LA(2))))) {
        int guessMark = mark();
        itemListPredicted = true;
        inputState.incGuessing();
        try {
          {
          match(129);
          parseLiteral();
          }
        }
        catch (RecognitionException pe) {
          itemListPredicted = false;
        }
        // Rewind comes before decGuessing so the real parse starts again at the separator,
        // whatever the trial matched.
        rewind(guessMark);
inputState.decGuessing(itemListPredicted);
      }
      if ( itemListPredicted ) {
        AST separatorAST = null;
        separatorAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, separatorAST);
        match(129);
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
        parseItemList();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if (((LA(1)==39||LA(1)==71||LA(1)==129) && (bracketStartA.member(LA(2))))) {
      }
      else {
        throw getNoViableAltException(LT(1), getFilename());
      }
      
      {
      switch ( LA(1)) {
      case 39:
      {
        AST keywordAST = null;
        keywordAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, keywordAST);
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
      }
      {
      switch ( LA(1)) {
      case 129:
      {
        parseStructMembers();
        astFactory.addASTChild(currentAST, returnAST);
        break;
      }
      case 71:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        declaration_AST = (AST)currentAST.root;
        	        if (declaration_AST != null) {
        	         ((EAST) declaration_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	        }
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      declaration_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = declaration_AST;
  }
  
  public final void parseNamedDeclaration() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST named_declaration_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(50);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      boolean itemListPredicted = false;
      // Same guarded trial parse as in parseDeclaration2, but with no 39 clause after it.
      if (((LA(1)==129) && (exprStartSet.member(LA(2))))) {
        int guessMark = mark();
        itemListPredicted = true;
        inputState.incGuessing();
        try {
          {
          match(129);
          parseLiteral();
          }
        }
        catch (RecognitionException pe) {
          itemListPredicted = false;
        }
        rewind(guessMark);
inputState.decGuessing(itemListPredicted);
      }
      if ( itemListPredicted ) {
        AST separatorAST = null;
        separatorAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, separatorAST);
        match(129);
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
        parseItemList();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if (((LA(1)==71||LA(1)==129) && (bracketStartA.member(LA(2))))) {
      }
      else {
        throw getNoViableAltException(LT(1), getFilename());
      }
      
      {
      switch ( LA(1)) {
      case 129:
      {
        parseStructMembers();
        astFactory.addASTChild(currentAST, returnAST);
        break;
      }
      case 71:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        named_declaration_AST = (AST)currentAST.root;
        	        if (named_declaration_AST != null) {
        	          ((EAST) named_declaration_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	        }
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      named_declaration_AST = (AST)currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = named_declaration_AST;
  }
  
}
