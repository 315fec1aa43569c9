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
    protected boolean enabled;

    // Initialize the keywords set so that it contains all the keywords from the unitNames array
    public static final Set<String> keywordSet = new HashSet<>(Arrays.asList(MSDLParser.unitNames));

    public static final BitSet dotSet = new BitSet(buildListRecoverSet());

    public static final BitSet argumentFollowSet = new BitSet(buildTokenSet1());

    public static final BitSet blockFollowSet = new BitSet(buildTokenSet2());

    public static final BitSet callStartG = new BitSet(buildTokenSet14());

    public static final BitSet followSetH = new BitSet(buildTokenSet15());

    public static final BitSet expressionSet = new BitSet(buildTokenSet16());

    public static final BitSet followSetJ = new BitSet(buildTokenSet17());

    public static final BitSet atomStartSet = new BitSet(buildAtomStartSet());

    public static final BitSet castFollowL = new BitSet(buildTokenSet19());

    public static final BitSet blockRecoverSet = new BitSet(buildBlockRecoverSet());

    public static final BitSet followSetN = new BitSet(buildTokenSet21());

    public static final BitSet dataTypeFollowSet = new BitSet(buildTokenSet22());

    public static final BitSet followSetP = new BitSet(buildTokenSet23());

    public static final BitSet callSet = new BitSet(buildTokenSet24());

    public static final BitSet followSetR = new BitSet(buildTokenSet25());

    public static final BitSet followSetS = new BitSet(buildTokenSet26());

    public static final BitSet followSetTRule = new BitSet(buildTokenSet27());

    public static final BitSet argListU = new BitSet(buildBracketRecoverSet());

    public static final BitSet assignmentSet = new BitSet(buildOptionalRecoverSet());

    public static final BitSet argumentEndSet = new BitSet(buildTokenSet36());

    public static final BitSet followSetAd = new BitSet(buildTokenSet37());

    public static final BitSet followSetAe = new BitSet(buildTokenSet38());

    public final void parseNamedAssignment() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            // The root token is created from LT(1) before match, so the tree node carries the
            // matched token's text and position.
            match(52);
            parseName();
            astFactory.addASTChild(pair, returnAST);
            // Token 121 separates name and expression and is not placed in the tree.
            match(121);
            parseExpression();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            // While a predicate is guessing, the error must propagate so the caller can try
            // another alternative; reporting and recovering here would hide the failed guess.
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            // Outside guessing, the error is reported and tokens are skipped until one in dotSet,
            // so parsing can resume at the following construct. In that case returnAST stays null.
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        // returnAST is set after the finally block, so callers see null when recovery ran and the
        // tree otherwise.
        returnAST = ast;
    }

    public final void fieldDeclaration() throws RecognitionException, TokenStreamException {
        this.returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        Object tokenLabel = null;
        try {
            // Only the tokens listed here or 128 may start a field declaration; the listed ones
            // just fall through to the name, with no prefix added to the tree.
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
                case 144:
                    break;
                case 128:
                    {
                        Object prefixLabel = null;
                        AST tokenAST = astFactory.create(LT(1));
                        // The 128 token becomes a plain child rather than the root, which is why
                        // the FIELD_DECLARATION wrapper is needed to give the tree a root.
                        astFactory.addASTChild(pair, tokenAST);
                        match(128);
                        break;
                    }
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            parseName();
            AST nameAST = this.returnAST;
            astFactory.addASTChild(pair, this.returnAST);
            match(129);
            // After 129 either a data type, optionally followed by 121 and an initializer, or 121
            // and an initializer directly, must follow; a bare 129 with neither is an error.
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
                case 31:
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
                    parseDataType();
                    astFactory.addASTChild(pair, this.returnAST);
                    switch (LA(1)) {
                        case 67:
                        case 71:
                            break;
                        case 121:
                            match(121);
                            parseInitializer();
                            astFactory.addASTChild(pair, this.returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                case 121:
                    match(121);
                    parseInitializer();
                    astFactory.addASTChild(pair, this.returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            // An optional member clause starting with 67; the declaration must then be followed by
            // 71, which is left unconsumed for the caller.
            switch (LA(1)) {
                case 67:
                    parseMemberClause();
                    astFactory.addASTChild(pair, this.returnAST);
                    break;
                case 71:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            // Tree rewriting runs only outside syntactic-predicate guessing; while guessing, no
            // tree is kept and the action must have no side effects.
            if (inputState.guessing() == 0) {
                try {
                    // wrap the collected children into a FIELD_DECLARATION node placed at the name's position
                    ast = pair.root;
                    // Type 98 wraps the collected children so consumers see one FIELD_DECLARATION
                    // node whose first child is the old root, e.g. an optional 128 token followed
                    // by name, type, initializer and clause as siblings.
                    ast = astFactory.make(new ASTArray(2).add(astFactory.create(98, "FIELD_DECLARATION")).add(ast));
                    if (nameAST != null) {
                        // Position comes from the name, not from LT(1) at entry, so a leading 128
                        // token does not shift where the declaration is reported.
                        applyLineInfo(ast, lineInfoOf(nameAST));
                    }
                    pair.root = ast;
                    // pair.child must point into the new root's children, otherwise any later
                    // addASTChild on this pair would attach beside the wrapper instead of inside
                    // it.
                    pair.child = ast != null && ast.getFirstChild() != null ? ast.getFirstChild() : ast;
                    // Moves child to the last sibling so further children append after the
                    // existing ones rather than overwriting the chain.
                    pair.advanceChildToEnd();
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        this.returnAST = ast;
    }

    public final void parseKeywordParenExpression() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            // Token 23 is handed to parsePrefixedClause whole; token 30 builds its own tree with
            // 30 as root.
            switch (LA(1)) {
                case 23:
                    parsePrefixedClause();
                    astFactory.addASTChild(pair, returnAST);
                    ast = pair.root;
                    break;
                case 30:
                    {
                        Object tokenLabel = null;
                        AST tokenAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(pair, tokenAST);
                        match(30);
                        match(115);
                        // One optional qualifier, 10 or 53, may come before the expression; it is
                        // kept as a child so consumers can tell the forms apart.
                        switch (LA(1)) {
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
                            case 152:
                                break;
                            case 10:
                                {
                                    Object qualifierLabel = null;
                                    AST qualifierAST = astFactory.create(LT(1));
                                    astFactory.addASTChild(pair, qualifierAST);
                                    match(10);
                                    break;
                                }
                            case 53:
                                {
                                    Object qualifierLabel = null;
                                    AST qualifierAST = astFactory.create(LT(1));
                                    astFactory.addASTChild(pair, qualifierAST);
                                    match(53);
                                    break;
                                }
                            default:
                                throw getNoViableAltException(LT(1), getFilename());
                        }
                        parseExpression();
                        astFactory.addASTChild(pair, returnAST);
                        // The closing 116 is matched but not added to the tree; only the root, the
                        // qualifier and the expression remain.
                        match(116);
                        ast = pair.root;
                        break;
                    }
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            // This rule and the list rules resume at blockFollowSet, unlike the declaration rules
            // that use dotSet.
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void parseKeywordClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            // Token 12 becomes the root and the clause body its only child.
            match(12);
            parseClauseBody();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void parseNamedDeclaration() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(19);
            parseName();
            astFactory.addASTChild(pair, returnAST);
            // The parameter list is optional here, unlike in parseSignatureDeclaration; the next
            // token must be 29, 71 or 115.
            switch (LA(1)) {
                case 29:
                case 71:
                    break;
                case 115:
                    parseParameterList();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            // A body is present only after 29; with 71 the declaration ends and 71 is left for the
            // caller.
            switch (LA(1)) {
                case 29:
                    match(29);
                    parseDefinitionBody();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                case 71:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void parseSignatureDeclaration() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(9);
            parseName();
            astFactory.addASTChild(pair, returnAST);
            // The parameter list is required; a missing one raises a recognition error handled
            // below.
            parseParameterList();
            astFactory.addASTChild(pair, returnAST);
            // An optional 129 followed by a return data type; without it the next token must be 29
            // or 71.
            switch (LA(1)) {
                case 29:
                case 71:
                    break;
                case 129:
                    match(129);
                    parseDataType();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            // The implementation is optional and only follows 29; 71 ends the declaration without
            // consuming it.
            switch (LA(1)) {
                case 29:
                    match(29);
                    parseImplementation();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                case 71:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the declaration ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void parseMemberClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(67);
            // The argument list is optional; when it is absent, the next token must be 71 or 129.
            switch (LA(1)) {
                case 71:
                case 129:
                    break;
                case 115:
                    argumentList();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            switch (LA(1)) {
                case 71:
                    break;
                case 129:
                    match(129);
                    // After 129, a leading 71 selects the block form parsed by listBody; any other
                    // allowed start token selects the inline comma list.
                    switch (LA(1)) {
                        case 4:
                        case 6:
                        case 8:
                        case 11:
                        case 15:
                        case 20:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 27:
                        case 28:
                        case 30:
                        case 32:
                        case 33:
                        case 35:
                        case 36:
                        case 40:
                        case 41:
                        case 43:
                        case 44:
                        case 45:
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
                        case 70:
                        case 72:
                        case 140:
                        case 144:
                            commaList();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        case 71:
                            listBody();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the clause ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void argumentList() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        boolean first = true;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(115);
            switch (LA(1)) {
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
                case 152:
                    {
                        // each argument passes its result on to the check of the next one
                        boolean result = parseArgument(first);
                        astFactory.addASTChild(pair, returnAST);
                        // Token 113 separates arguments; the loop stops at the first token that is
                        // not 113, which must then be 116.
                        while (LA(1) == 113) {
                            match(113);
                            result = parseArgument(result);
                            astFactory.addASTChild(pair, returnAST);
                        }
                        break;
                    }
                // An empty list is allowed: 116 right after 115 yields a root with no children.
                case 116:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            match(116);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            // Recovery for the argument list uses blockRecoverSet rather than dotSet, so its
            // resume points differ from the declaration rules.
            recover(e, blockRecoverSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void listBody() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            match(71);
            match(72);
            int count = 0;
            // at least one item is required
            while (followSetN.member(LA(1))) {
                listItem();
                astFactory.addASTChild(pair, returnAST);
                switch (LA(1)) {
                    case 71:
                        match(71);
                        break;
                    case 114:
                        match(114);
                        break;
                    default:
                        throw getNoViableAltException(LT(1), getFilename());
                }
                count++;
            }
            // An empty body, 71 72 with no item before the block end, is rejected with the same
            // error as a bad token.
            if (count < 1) {
                throw getNoViableAltException(LT(1), getFilename());
            }
            parseBlockEnd();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void commaList() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            listItem();
            astFactory.addASTChild(pair, returnAST);
            // The second lookahead keeps a 114 that is not followed by an item unconsumed, leaving
            // it for the caller, such as parseBareMemberClause, which accepts 114 after the
            // clause.
            while (LA(1) == 114 && followSetN.member(LA(2))) {
                match(114);
                listItem();
                astFactory.addASTChild(pair, returnAST);
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    public final void parseBareMemberClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(67);
            // Unlike parseMemberClause, there is no argument list here, and 114 may directly
            // follow 67, ending the clause.
            switch (LA(1)) {
                case 71:
                case 114:
                    break;
                case 129:
                    match(129);
                    // Same choice as in parseMemberClause: 71 opens a list body, any other listed
                    // token starts a comma list.
                    switch (LA(1)) {
                        case 4:
                        case 6:
                        case 8:
                        case 11:
                        case 15:
                        case 20:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 27:
                        case 28:
                        case 30:
                        case 32:
                        case 33:
                        case 35:
                        case 36:
                        case 40:
                        case 41:
                        case 43:
                        case 44:
                        case 45:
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
                        case 70:
                        case 72:
                        case 140:
                        case 144:
                            commaList();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        case 71:
                            listBody();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the clause ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }
}
