package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * ANTLR-based parser for MSDL sources that builds a tree of {@link EAST} nodes.
 */
public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {

    protected MSDLUtil util;

    protected RfProject project;

    protected StringBuilder textBuffer;

    private boolean collectingText;

    protected boolean hasErrors;

    public static final BitSet blockRecoverySet2 = new BitSet(mkBlockRecoverySet2());

    public static final BitSet exprStartSet = new BitSet(mkExprStartSet());

    public static final BitSet dotSet = new BitSet(mkDotSet());

    public static final BitSet firstSet = new BitSet(mkFirstSet());

    public static final BitSet followSet = new BitSet(mkFollowSet());

    public static final BitSet atomStartSet = new BitSet(mkAtomStartSet());

    public static final BitSet ruleStartSet = new BitSet(mkRuleStartSet());

    public static final BitSet ruleFollowSet = new BitSet(mkRuleFollowSet());

    public static final BitSet predictionSet = new BitSet(mkPredictionSet());

    public static final BitSet alternativeSet = new BitSet(mkAlternativeSet());

    public static final BitSet stepFollowSet = new BitSet(mkStepFollowSet());

    public static final BitSet declarationRecoverySet = new BitSet(mkDeclarationRecoverySet());

    public static final BitSet callArgSet = new BitSet(mkCallArgSet());

    public static final BitSet invocationArgSet = new BitSet(mkInvocationArgSet());

    public static final BitSet castSet = new BitSet(mkCastSet());

    public static final BitSet resyncSet = new BitSet(mkResyncSet());

    public static final BitSet errorSyncSet = new BitSet(mkErrorSyncSet());

    public static final BitSet guardSet = new BitSet(mkGuardSet());

    public static final BitSet contextSet = new BitSet(mkContextSet());

    public static final BitSet expectedSet = new BitSet(mkExpectedSet());

    public static final BitSet skipSet = new BitSet(mkSkipSet());

    public static final BitSet stopSet = new BitSet(mkStopSet());

    public static final BitSet boundarySet = new BitSet(mkBoundarySet());

    public static final BitSet openingSet = new BitSet(mkOpeningSet());

    public static final BitSet closingSet = new BitSet(mkClosingSet());

    public final void parseNamedBlock() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseNamedBlock_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            // optional leading label, decided by a syntactic predicate
            boolean predicateMatched = false;
            // The label alternative is tried only when the first token can start an expression and
            // the second is 129; the guess then runs label() and the keyword with guessing raised,
            // so no tree is built and errors are thrown instead of reported.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(41);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                // Rewind always, whether the guess matched or not, so the real parse below starts
                // again from the first token and consumes the label for real.
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            // If the guess failed, the rule still accepts a step with no label, but only when the
            // keyword 41 is followed by 129; any other input is a no-viable-alternative error.
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 41) && (LA(2) == 129)) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            // The keyword token becomes the root of this rule's tree, so an optional label added
            // earlier ends up as its first child.
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(41);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                // After the block, a 71 followed by 67 starts an annotation list; a 71 followed by
                // a member of stepFollowSet is left unconsumed for the enclosing rule.
                if ((LA(1) == 71) && (LA(2) == 67)) {
                    match(71);
                    annotationList();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == 71) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseNamedBlock_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            // Errors are reported and skipped past only in a real parse; while a syntactic
            // predicate is guessing, the exception is rethrown so the guess fails and the caller
            // can try the other alternative.
            if (inputState.guessing() == 0) {
                reportError(ex);
                // Recovery consumes tokens until one in dotSet, so one bad step does not derail
                // the rest of the input.
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            // The finally block always runs the restore action when one was set, even when a
            // RecognitionException escapes during guessing.
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseNamedBlock_AST;
    }

    public final void parseCallStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseCallStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            // Same label predicate as parseNamedBlock, but the keyword tried is 44.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(44);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 44) && ((LA(2) == 115) || (LA(2) == 129))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(44);
            {
                // The argument list is optional: 115 starts it, 129 means the block follows at
                // once, and anything else is an error.
                switch (LA(1)) {
                    case 115: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 129: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == 71) && (LA(2) == 67)) {
                    match(71);
                    annotationList();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == 71) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseCallStep_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseCallStep_AST;
    }

    public final void parseAssertStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseAssertStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            // Same label predicate shape, with keyword 47.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(47);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 47) && ((LA(2) == 115) || (LA(2) == 129))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(47);
            {
                switch (LA(1)) {
                    case 115: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 129: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == 71) && (LA(2) == 67)) {
                    match(71);
                    annotationList();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == 71) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseAssertStep_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseAssertStep_AST;
    }

    public final void parseWaitStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseWaitStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            // Same label predicate shape, with keyword 51.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(51);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 51) && ((LA(2) == 115) || (LA(2) == 129))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(51);
            {
                switch (LA(1)) {
                    case 115: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 129: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == 71) && (LA(2) == 67)) {
                    match(71);
                    annotationList();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == 71) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseWaitStep_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseWaitStep_AST;
    }

    public final void parseAssignment() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseAssignment_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            // Same label predicate shape, with keyword 61.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(61);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 61) && (LA(2) == 129)) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            // An assignment holds two invocation blocks: the first, then a 71, a 13 token kept as
            // its own child, and then the second block.
            match(61);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            // This 71 is matched but not added to the tree, unlike the 13 after it.
            match(71);
            AST tokenAst = null;
            tokenAst = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tokenAst);
            match(13);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
			parseAssignment_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseAssignment_AST;
    }

    public final void parseReturnStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseReturnStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            // Same label predicate shape, with keyword 65; without a label, the token after 65
            // must be in declarationRecoverySet.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(65);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == 65) && (declarationRecoverySet.member(LA(2)))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(65);
            // A return step takes a qualified event rather than an invocation block.
            parseQualifiedEvent();
            astFactory.addASTChild(currentAST, returnAST);
			parseReturnStep_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseReturnStep_AST;
    }

    public final void parseTerminatedExpr() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseTerminatedExpr_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            {
                // The listed token types start an optional label; 14 means no label and goes
                // straight to the root token.
                switch (LA(1)) {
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
                        label();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 14: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            AST rootAst = null;
            // Token 14 is the root, with any label as its first child and the hierarchical
            // expression after it.
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(14);
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
			parseTerminatedExpr_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseTerminatedExpr_AST;
    }

    public final void parseSemicolonExpr() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseSemicolonExpr_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            {
                // Same label choice as parseTerminatedExpr, with 7 as the token that ends it.
                switch (LA(1)) {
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
                        label();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 7: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(7);
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
			parseSemicolonExpr_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseSemicolonExpr_AST;
    }

    public final void parseUserScenarioInvocation() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseUserScenarioInvocation_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            // Here the label is chosen from two tokens of lookahead alone, with no guessing step;
            // an atom start followed by a callArgSet token means no label.
            if (exprStartSet.member(LA(1)) && (LA(2) == 129)) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if (atomStartSet.member(LA(1)) && (callArgSet.member(LA(2)))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
            {
                // An optional annotation list starts at 67; 71 ends the invocation without one.
                switch (LA(1)) {
                    case 67: {
                        annotationList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case 71: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            // The synthetic USER_SCENARIO_INVOCATION root is built only in a real parse, because
            // the tree is discarded while guessing.
            if (inputState.guessing() == 0) {
                try {
                    parseUserScenarioInvocation_AST = (AST) currentAST.root;
                    // Wrap everything parsed so far under a new node of type 99, keeping the old
                    // root and its siblings as children.
                    parseUserScenarioInvocation_AST = (AST) astFactory.make((new ASTArray(2)).add(astFactory.create(99, "USER_SCENARIO_INVOCATION")).add(parseUserScenarioInvocation_AST));
                    {
                        EAST east = (EAST) parseUserScenarioInvocation_AST;
                        // LT(0) is the last token consumed, so the recorded end position is where
                        // the invocation ends.
                        east.addMeta("endLineInfo", positionOf(LT(0)));
                    }
                    currentAST.root = parseUserScenarioInvocation_AST;
                    // Point child at the last child of the new root so later addASTChild calls
                    // append after it rather than replacing it.
                    currentAST.child = parseUserScenarioInvocation_AST != null && parseUserScenarioInvocation_AST.getFirstChild() != null
                            ? parseUserScenarioInvocation_AST.getFirstChild() : parseUserScenarioInvocation_AST;
                    currentAST.advanceChildToEnd();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            parseUserScenarioInvocation_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseUserScenarioInvocation_AST;
    }

    public final void parseScenarioInvocationBlock() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseScenarioInvocationBlock_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            AST rootAst = null;
            // The 129 token becomes the root; it is renamed to type 97 below once the block
            // parses.
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(129);
            match(71);
            match(72);
            // At least one argument is required: every unaryExpression must be followed by a 71,
            // and zero arguments raise a no-viable-alternative error.
            int count = 0;
            for (;;) {
                if ((invocationArgSet.member(LA(1)))) {
                    unaryExpression();
                    astFactory.addASTChild(currentAST, returnAST);
                    match(71);
                } else {
                    break;
                }
                count++;
            }
            if (count < 1) {
                throw getNoViableAltException(LT(1), getFilename());
            }
            // The terminator is kept as the last child of the block.
            terminator();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if (inputState.guessing() == 0) {
                    try {
                        parseScenarioInvocationBlock_AST = (AST) currentAST.root;
                        // The root is retyped in place rather than wrapped, so the block node
                        // keeps the 129 token's position.
                        parseScenarioInvocationBlock_AST.setType(97);
                        parseScenarioInvocationBlock_AST.setText("SCENARIO_INVOCATION_BLOCK");
                        {
                            EAST east = (EAST) parseScenarioInvocationBlock_AST;
                            east.addMeta("endLineInfo", positionOf(LT(0)));
                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
			parseScenarioInvocationBlock_AST = (AST) currentAST.root;
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                // Block errors recover to blockRecoverySet2 instead of dotSet, which sets where
                // skipping stops inside a block.
                recover(ex, blockRecoverySet2);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseScenarioInvocationBlock_AST;
    }

    public final void parseHierarchicalExpr2() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseHierarchicalExpr2_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        // This counter is set but not read in this method.
        int firstPass = 1;
        // Text collection nests: the outer state is captured here and restored when the rule
        // exits, so an inner expression does not end collection for the one enclosing it.
        final boolean wasCollecting = collectingText;
        int textStart = 0;
        if (inputState.guessing() == 0) {
            // restore the text-collecting state when the rule is left
            fin = () -> {
                collectingText = wasCollecting;
                if (!collectingText) {
                    textBuffer = null;
                }
            };
            // When already collecting, this expression's text starts at the current buffer length;
            // for example, with 12 characters buffered, textFrom(12) returns only what this
            // expression added.
            if (collectingText && textBuffer != null) {
                textStart = textBuffer.length();
            }
            // Collection turns on only in a real parse; while guessing, fin stays null and the
            // flag is not touched.
            collectingText = true;
        }
        try {
            switch (LA(1)) {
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
                    // parseAnnotatedExpr reports whether the expression so far is a bare
                    // identifier; any call expression that follows clears that.
                    boolean isPlainId = parseAnnotatedExpr();
                    astFactory.addASTChild(currentAST, returnAST);
                    {
                        callLoop:
                        do {
                            // Zero or more call expressions, each starting with 140, chain onto
                            // the leading expression.
                            if (LA(1) == 140) {
                                callExpr();
                                astFactory.addASTChild(currentAST, returnAST);
                                if (inputState.guessing() == 0) {
                                    try {
                                        isPlainId = false;
                                    } catch (Exception e) {
                                        userExceptionHandler(e);
                                    }
                                }
                            } else {
                                break callLoop;
                            }
                        } while (true);
                    }
                    if (inputState.guessing() == 0) {
                        try {
                            parseHierarchicalExpr2_AST = (AST) currentAST.root;
                            // The result is wrapped in a HIERARCHICAL_EXPR node of type 90, with
                            // the parsed pieces as its children.
                            parseHierarchicalExpr2_AST = (AST) astFactory.make((new ASTArray(2)).add(astFactory.create(90, "HIERARCHICAL_EXPR")).add(parseHierarchicalExpr2_AST));
                            //mark a plain identifier as such
                            if (isPlainId) {
                                {
                                    EAST east = (EAST) parseHierarchicalExpr2_AST;
                                    // The isID meta is added only when no call expression followed
                                    // the identifier.
                                    east.addMeta("isID", "isID");
                                }
                            }
                            //save text
                            {
                                EAST east = (EAST) parseHierarchicalExpr2_AST;
                                // The text meta holds the source text collected since textStart,
                                // for this expression only.
                                east.addMeta("text", textFrom(textStart));
                            }
                            currentAST.root = parseHierarchicalExpr2_AST;
                            currentAST.child = parseHierarchicalExpr2_AST != null && parseHierarchicalExpr2_AST.getFirstChild() != null
                                    ? parseHierarchicalExpr2_AST.getFirstChild() : parseHierarchicalExpr2_AST;
                            currentAST.advanceChildToEnd();
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    parseHierarchicalExpr2_AST = (AST) currentAST.root;
                    break;
                }
                // An expression may also begin directly with 140; then one or more call
                // expressions are required and no isID meta is set.
                case 140: {
                    int count = 0;
                    for (;;) {
                        if ((LA(1) == 140)) {
                            callExpr();
                            astFactory.addASTChild(currentAST, returnAST);
                        } else {
                            break;
                        }
                        count++;
                    }
                    if (count < 1) {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                    {
                        if (inputState.guessing() == 0) {
                            try {
                                parseHierarchicalExpr2_AST = (AST) currentAST.root;
                                parseHierarchicalExpr2_AST = (AST) astFactory.make((new ASTArray(2)).add(astFactory.create(90, "HIERARCHICAL_EXPR")).add(parseHierarchicalExpr2_AST));
                                {
                                    //save text
                                    EAST east = (EAST) parseHierarchicalExpr2_AST;
                                    east.addMeta("text", textFrom(textStart));
                                }
                                currentAST.root = parseHierarchicalExpr2_AST;
                                currentAST.child = parseHierarchicalExpr2_AST != null && parseHierarchicalExpr2_AST.getFirstChild() != null
                                        ? parseHierarchicalExpr2_AST.getFirstChild() : parseHierarchicalExpr2_AST;
                                currentAST.advanceChildToEnd();
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        parseHierarchicalExpr2_AST = (AST) currentAST.root;
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseHierarchicalExpr2_AST = (AST) currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                // Expression errors recover to castSet, which differs from the dotSet used by the
                // step rules.
                recover(ex, castSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseHierarchicalExpr2_AST;
    }

}
