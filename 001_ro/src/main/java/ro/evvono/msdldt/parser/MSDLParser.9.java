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

/** Parser for MSDL sources that builds an AST of EAST nodes. */
public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {
    protected MSDLUtil util;
    protected RfProject project;
    /** Collects the source text of the rules that are currently being parsed. */
    protected StringBuilder textBuffer;
    /** Whether an enclosing rule is already collecting text. */
    private boolean collectingText;
    protected boolean enabled;

    /**
     * Built from unitNames, so a lookup here checks membership among those names.
     */
    public static final Set<String> keywordSet = new HashSet<>(Arrays.asList(unitNames));


    /**
     * Each lookahead set below is built once when the class loads and shared by every parser
     * instance. The sets are only read, never changed, so prediction and recovery depend on their
     * contents staying fixed.
     */
    public static final BitSet exprStartSet = new BitSet(buildExprStartSet());


    public static final BitSet blockFollowSet = new BitSet(buildBlockFollowSet());


    public static final BitSet assignmentFollowSet = new BitSet(buildParenStartSet());


    public static final BitSet chainRecoveryTokens = new BitSet(buildCloseParenSet());


    public static final BitSet expressionSet = new BitSet(buildExpressionSet());


    public static final BitSet atomStartSet = new BitSet(buildAtomStartSet());


    public static final BitSet blockRecoverSet = new BitSet(buildBlockRecoverSet());


    public static final BitSet callSet = new BitSet(buildCallSet());


    public static final BitSet argumentSet = new BitSet(buildSeparatorSet());


    public static final BitSet dottedFirstTokens = new BitSet(buildRangeSet());


    public static final BitSet arrowSet = new BitSet(buildArrowSet());


    public static final BitSet keywordStepSet = new BitSet(buildLambdaSet());


    public static final BitSet assignmentSet2 = new BitSet(buildDotSet());


    public static final BitSet returnStepSet = new BitSet(buildSelectorSet());


    public static final BitSet pairSet = new BitSet(buildPairSet());


    public static final BitSet pathSet = new BitSet(buildPathSet());


    public static final BitSet additiveRecoveryTokens = new BitSet(buildAtomSet());


    public static final BitSet closeAt = new BitSet(buildCloseAtSet());


    public static final BitSet attributeSet = new BitSet(buildAttributeSet());


    public static final BitSet primaryLoopTokens = new BitSet(buildPrimaryLoopSet());


    public static final BitSet endSet = new BitSet(buildEndSet());


    public static final BitSet dottedNameTokens = new BitSet(buildDottedNameSet());


    public static final BitSet nameListTokens = new BitSet(buildNameListSet());


    public static final BitSet expressionListTokens = new BitSet(buildExpressionListSet());


    public static final BitSet callRecoverySet = new BitSet(buildCallRecoverySet());


    public static final BitSet labelStartSet = new BitSet(buildLabelStartSet());


    public static final BitSet hierarchyRecoverySet = new BitSet(buildHierarchyRecoverySet());


/** Parses an optional label, an expression and an optional annotation list and emits a USER_MODIFIER_INVOCATION. */
    public final void parseUserModifierInvocation() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST userModifierCall_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            // A label is taken only when the token after the first is token 129. Otherwise the
            // two-token lookahead must fit the start of the expression, or no alternative applies.
            if ((exprStartSet.member(LA(1)) && (LA(2) == 129))) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if (!(atomStartSet.member(LA(1)) && dottedFirstTokens.member(LA(2)))) {
                throw getNoViableAltException(LT(1), getFilename());
            }

            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);

            // Token 67 starts an optional annotation list. Tokens 71 and 114 end the invocation
            // with no list; anything else is a syntax error.
            switch (LA(1)) {
                case 67: {
                    annotationList();
                    astFactory.addASTChild(currentAST, returnAST);
                    break;
                }
                case 71:
                case 114: {
                    break;
                }
                default: {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }

            if (inputState.guessing() == 0) {
                try {
                    userModifierCall_AST = currentAST.root;

                    // Wraps every child built so far under a new USER_MODIFIER_INVOCATION root, so
                    // the children keep their order beneath it.
                    userModifierCall_AST = astFactory.make(new ASTArray(2).add(astFactory.create(100, "USER_MODIFIER_INVOCATION")).add(userModifierCall_AST));
                    ((EAST) userModifierCall_AST).addMeta("endLineInfo", positionOf(LT(0)));
                    currentAST.root = userModifierCall_AST;
                    // The child pointer is moved to the last child so that any later addASTChild
                    // appends after the existing children instead of replacing them.
                    currentAST.child = userModifierCall_AST != null && userModifierCall_AST.getFirstChild() != null ? userModifierCall_AST.getFirstChild() : userModifierCall_AST;
                    currentAST.advanceChildToEnd();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }

            userModifierCall_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            // While guessing, errors are rethrown rather than reported and recovered, so an
            // enclosing syntactic predicate can detect that the alternative failed.
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            // Recovery skips tokens until one in blockFollowSet, then returns whatever AST was
            // built so far, possibly null.
            recover(ex, blockFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = userModifierCall_AST;
    }

    public final void parseUserModifiers() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST userModifiers_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            // Tokens 71 then 72 must open the list. Each entry that follows is separated by 71 or
            // 114, and at least one entry is required.
            match(71);
            match(72);
            int _cnt5 = 0;
            for (; ; ) {
                if (((LA(1) == 23) || (LA(1) == 30))) {
                    primaryOrParen();
                    astFactory.addASTChild(currentAST, returnAST);
                    switch (LA(1)) {
                        case 71: {
                            match(71);
                            break;
                        }
                        case 114: {
                            match(114);
                            break;
                        }
                        default: {
                            throw getNoViableAltException(LT(1), getFilename());
                        }
                    }
                } else {
                    // _cnt5 counts the parsed entries. When the next token cannot start an entry,
                    // the loop ends only if one entry has already been read; with none, it is an
                    // error.
                    if (_cnt5 >= 1) {
                        break;
                    } else {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                _cnt5++;
            }
            terminator();
            astFactory.addASTChild(currentAST, returnAST);
            userModifiers_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, blockFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = userModifiers_AST;
    }

/** Parses name lists joined by a two-part operator and records their source text. */
    public final void parseDottedName() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dottedName_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        // Text collection is only set up outside guessing, because during a guess the input is
        // rewound and any collected text would not match the tokens finally consumed.
        if (inputState.guessing() == 0) {
            // Restores the text-collection state on every exit through the finally block,
            // including after error recovery. The outermost collecting rule drops the buffer, so a
            // later top-level rule starts with no leftover text.
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            // A nested rule records where its own text begins inside the shared buffer, so
            // textFrom(start) yields only this rule's slice. The outermost rule keeps start at 0
            // and so covers everything collected since it began.
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {

            parseNameList();
            astFactory.addASTChild(currentAST, returnAST);
            // Every token 130 becomes the new root over the tree built so far, followed by two
            // name lists separated by token 129. Repeated occurrences nest to the left, so a 130 b
            // 129 c 130 d 129 e roots at the second 130.
            while ((LA(1) == 130)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(130);
                parseNameList();
                astFactory.addASTChild(currentAST, returnAST);
                match(129);
                parseNameList();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    dottedName_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (dottedName_AST != null) {
                        ((EAST) dottedName_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            dottedName_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, assignmentFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = dottedName_AST;
    }

/** Parses expression lists joined by a binary operator and records their source text. */
    public final void parseNameList() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST nameList_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseExpressionList();
            astFactory.addASTChild(currentAST, returnAST);
            // The second lookahead token must be able to start an expression list. This leaves a
            // token 143 that is followed by something else for an enclosing rule.
            while (((LA(1) == 143) && argumentSet.member(LA(2)))) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(143);
                parseExpressionList();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    nameList_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (nameList_AST != null) {
                        ((EAST) nameList_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            nameList_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, arrowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = nameList_AST;
    }

/** Parses sum expressions joined by a binary operator and records their source text. */
    public final void parseExpressionList() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expressionList_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseSumExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // Each token 42 becomes the new root with the earlier tree as its left child, which
            // makes the operator left-associative.
            while ((LA(1) == 42)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(42);
                parseSumExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    expressionList_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (expressionList_AST != null) {
                        ((EAST) expressionList_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            expressionList_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, arrowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = expressionList_AST;
    }

/** Parses shift expressions joined by a binary operator and records their source text. */
    public final void parseSumExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST sumExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseShiftExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // Each token 5 is folded left-associatively in the same way, with shift expressions as
            // operands.
            while ((LA(1) == 5)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(5);
                parseShiftExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    sumExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (sumExpression_AST != null) {
                        ((EAST) sumExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            sumExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, keywordStepSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = sumExpression_AST;
    }

/** Parses multiplicative expressions joined by one of two operators and records their source text. */
    public final void parseShiftExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST shiftExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseMultiplicativeExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // Tokens 138 and 139 share one precedence level and fold left to right in the order
            // they appear.
            while (((LA(1) == 138) || (LA(1) == 139))) {
                switch (LA(1)) {
                    case 138: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(138);
                        break;
                    }
                    case 139: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(139);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                parseMultiplicativeExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    shiftExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (shiftExpression_AST != null) {
                        ((EAST) shiftExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            shiftExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, assignmentSet2);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = shiftExpression_AST;
    }

/** Parses additive expressions joined by binary operators, including a bracketed form with an optional literal alternative. */
    public final void parseMultiplicativeExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST multiplicativeExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseAdditiveExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // returnStepSet decides whether the loop continues. Token 27 starts the bracketed
            // form, and tokens 131 to 134 are plain binary operators at the same level.
            while (returnStepSet.member(LA(1))) {
                switch (LA(1)) {
                    case 27: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        // Token 27 becomes the root, and the bracketed part between tokens 117 and
                        // 118 is added as its child. An optional literal alternative may follow.
                        match(27);
                            match(117);
                            isMultiValued();
                            astFactory.addASTChild(currentAST, returnAST);
                            match(118);
                            {
                                // try the literal alternative by a syntactic predicate
                                boolean alt20 = false;
                                // The trial is made only when the two-token lookahead could start
                                // a literal alternative.
                                if (pairSet.member(LA(1)) && pathSet.member(LA(2))) {


                                    // Speculative trial of the literal alternative: mark the
                                    // input, raise the guessing level so actions and AST building
                                    // are skipped, attempt the parse, then rewind. A
                                    // RecognitionException during the trial only clears alt20; it
                                    // never reaches the caller.
                                    int marker1 = mark();
                                    alt20 = true;
                                    inputState.incGuessing();
                                    try {
                                        parseLiteralAlternative();
                                    } catch (RecognitionException ignored) {
                                        alt20 = false;
                                    }
                                    // The rewind must happen whether the trial succeeded or not,
                                    // so the real parse below starts from the same token the trial
                                    // started from.
                                    rewind(marker1);
                                    // Guessing is lowered again before the real parse so that the
                                    // second call to parseLiteralAlternative builds nodes and runs
                                    // actions.
                                    inputState.decGuessing(alt20);
                                }

                                // When the trial failed, the empty alternative is taken only if
                                // the next two tokens can follow it; any other lookahead is a
                                // syntax error.
                                if (alt20) {
                                    parseLiteralAlternative();
                                    astFactory.addASTChild(currentAST, returnAST);
                                } else if (additiveRecoveryTokens.member(LA(1)) && pathSet.member(LA(2))) {
                                } else {
                                    throw getNoViableAltException(LT(1), getFilename());
                                }
                            }
                        break;
                    }
                    case 131:
                    case 132:
                    case 133:
                    case 134: {
                        switch (LA(1)) {
                            case 131: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(131);
                                break;
                            }
                            case 132: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(132);
                                break;
                            }
                            case 133: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(133);
                                break;
                            }
                            case 134: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(134);
                                break;
                            }
                            default: {
                                throw getNoViableAltException(LT(1), getFilename());
                            }
                        }
                        parseAdditiveExpression();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    multiplicativeExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (multiplicativeExpression_AST != null) {
                        ((EAST) multiplicativeExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            multiplicativeExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, closeAt);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = multiplicativeExpression_AST;
    }

/** Parses textual expressions joined by one of two operators and records their source text. */
    public final void parseAdditiveExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST additiveExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            textualExpr();
            astFactory.addASTChild(currentAST, returnAST);
            // Tokens 122 and 123 are folded left-associatively over textual expressions.
            while (((LA(1) == 122) || (LA(1) == 123))) {
                switch (LA(1)) {
                    case 122: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(122);
                        break;
                    }
                    case 123: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(123);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                textualExpr();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    additiveExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (additiveExpression_AST != null) {
                        ((EAST) additiveExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            additiveExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, additiveRecoveryTokens);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = additiveExpression_AST;
    }

/** Parses an optional literal alternative and retypes its node. */
    public final void parseLiteralAlternative() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST literalAlternative_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            // The literal is accepted only if its first token is in exprStartSet and isUnitToken
            // also accepts it.
            if (exprStartSet.member(LA(1)) && isUnitToken(LT(1))) {
                parseLiteral();
                astFactory.addASTChild(currentAST, returnAST);
                if (inputState.guessing() == 0) {
                    try {
                        literalAlternative_AST = currentAST.root;
                        // The node is given type 77 only outside guessing. If parseLiteral
                        // produced no node, the NullPointerException this causes goes to
                        // userExceptionHandler.
                        literalAlternative_AST.setType(77);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
                literalAlternative_AST = currentAST.root;
            } else if (!blockRecoverSet.member(LA(1))) {
                throw getNoViableAltException(LT(1), getFilename());
            }

            literalAlternative_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, blockRecoverSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = literalAlternative_AST;
    }

}
