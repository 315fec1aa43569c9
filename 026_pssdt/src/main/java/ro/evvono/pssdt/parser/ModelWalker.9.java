package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;

/**
 * The ModelWalker handles the reflection manipulation within the PSS file.
 *
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes
{

    //The parser path of the file
    private ParserPath parserPath;
    //The scope layer currently being walked
    private RfDefElement currentScopeLayer;
    //Whether the model elements are built while walking
    private boolean isCompile;
    //The solver used to generate constraints
    private Solver solver;

    /**
     * Membership of a type in this set decides whether another procedural statement follows inside
     * a sequence block.
     */
    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

    /**
     * Membership of a type in this set decides whether another hierarchical identifier follows in
     * a randomization list.
     */
    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

    /**
     * Walks one of three looping forms (nodes 166, 167, 168) and wraps the body statement in the
     * matching Expression. Returns null when isCompile is false or when the node type is not one
     * of the three.
     */
    public final Expression procedural_repeat_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression result = null;

        AST procedural_repeat_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        AST indexId = null;
        Expression expr = null;

        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling
            if (_t == null) {
                // Replacing null with ASTNULL lets getType() be called and the end of children be
                // seen as type 3.
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                // Node 166: the count or condition expression comes first, then the body
                // statement.
                case 166: {
                    AST __t301 = _t;

                    match(_t, 166);
                    _t = _t.getFirstChild();
                    expr = expression_cd(_t);
                    _t = _retTree;
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    // Going back to the subtree root and then to its sibling leaves _t just past
                    // the whole subtree, whatever the children consumed.
                    _t = __t301;
                    _t = _t.getNextSibling();
                    // Model objects are built only on a real pass. During a guessing pass (a
                    // syntactic predicate), only the tree shape is checked.
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                result = new Expression.WhileAssign(rfStructType, expr, result, false, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            // Failures while building the model are passed to the handler, so one
                            // bad element does not stop the tree walk.
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                // Node 167: an optional index node, then the expression, then the body statement.
                case 167: {
                    AST __t302 = _t;

                    match(_t, 167);
                    _t = _t.getFirstChild();
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // These types begin an expression: no index node is present and the walk
                        // goes straight to the count expression.
                        case 13:
                        case 25:
                        case 36:
                        case 43:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 60:
                        case 67:
                        case 68:
                        case 69:
                        case 80:
                        case 81:
                        case 93:
                        case 96:
                        case 109:
                        case 110:
                        case 111:
                        case 112:
                        case 118:
                        case 128:
                        case 130:
                        case 131:
                        case 132:
                        case 133:
                        case 191:
                        case 192:
                        case 193:
                        case 194:
                        case 195:
                        case 196:
                        case 197:
                        case 198:
                        case 200:
                        case 202:
                        case 204:
                        case 207:
                        case 208:
                        case 209:
                        case 239:
                        case 240:
                        case 241:
                        case 242:
                        case 243:
                        case 244:
                        case 247:
                        case 248:
                        case 250:
                        case 251:
                        case 253:
                        case 254:
                        case 255:
                        case 256:
                        case 257:
                        case 258:
                        case 259:
                        case 260:
                        case 264:
                        case 276:
                        case 277:
                        case 281:
                        case 282: {
                            break;
                        }
                        // Node 249 is an optional index variable that wraps one identifier. When
                        // it is absent, indexId stays null and is passed on as is.
                        case 249: {
                            AST __t303 = _t;

                            match(_t, 249);
                            _t = _t.getFirstChild();
                            indexId = (_t == ASTNULL) ? null : _t;
                            identifier(_t);
                            _t = _retTree;
                            _t = __t303;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    expr = expression_cd(_t);
                    _t = _retTree;
                    // The statement child comes before the optional expression here, unlike node
                    // 166, where the expression comes first.
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    _t = __t302;
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // The index field is looked up from the identifier node recorded
                                // during the walk, not from the current tree position.
                                RfField.RfIndexField rfIndexField = getTransientResult(RfField.RfIndexField.class, indexId);
                                result = new Expression.RepeatAssign(rfStructType, expr, rfIndexField, result, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                case 168: {
                    AST __t304 = _t;

                    match(_t, 168);
                    _t = _t.getFirstChild();
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // Type 3 is what ASTNULL reports, so this alternative means no expression
                        // child follows and expr stays null.
                        case 3: {
                            break;
                        }
                        case 13:
                        case 25:
                        case 36:
                        case 43:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 60:
                        case 67:
                        case 68:
                        case 69:
                        case 80:
                        case 81:
                        case 93:
                        case 96:
                        case 109:
                        case 110:
                        case 111:
                        case 112:
                        case 118:
                        case 128:
                        case 130:
                        case 131:
                        case 132:
                        case 133:
                        case 191:
                        case 192:
                        case 193:
                        case 194:
                        case 195:
                        case 196:
                        case 197:
                        case 198:
                        case 200:
                        case 202:
                        case 204:
                        case 207:
                        case 208:
                        case 209:
                        case 239:
                        case 240:
                        case 241:
                        case 242:
                        case 243:
                        case 244:
                        case 247:
                        case 248:
                        case 250:
                        case 251:
                        case 253:
                        case 254:
                        case 255:
                        case 256:
                        case 257:
                        case 258:
                        case 259:
                        case 260:
                        case 264:
                        case 276:
                        case 277:
                        case 281:
                        case 282: {
                            expr = expression_cd(_t);
                            _t = _retTree;
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t304;
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // The true flag marks the body-first form of node 168; node 166
                                // passes false.
                                result = new Expression.WhileAssign(rfStructType, expr, result, true, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            // On a real pass the error is reported and one sibling is skipped so the walk can go
            // on. While guessing it is rethrown so the predicate fails.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        // The caller resumes from _retTree, so it must point just past the consumed subtree even
        // after an error.
        _retTree = _t;
        return result;
    }

    /**
     * Unwraps node 165 and returns the list built by data_declaration for its single child.
     */
    public final Expression.ListExpression procedural_data_declaration(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ListExpression result = null;

        AST procedural_data_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        try {      // for error handling
            AST __t382 = _t;

            match(_t, 165);
            _t = _t.getFirstChild();
            result = data_declaration(_t);
            _t = _retTree;
            _t = __t382;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks a match over expMatch: each branch pairs a condition with one procedural statement.
     */
    public final Expression.MatchAssign procedural_match_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.MatchAssign result = null;

        AST procedural_match_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Expression expMatch = null;
        Expression condition = null, exec = null;

        LineInfo lineInfo = getLineInfo(_t);
        // The MatchAssign is built before the walk, so even after a reported error the caller
        // still gets a non-null result, holding the branches completed so far.
        result = new Expression.MatchAssign(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t297 = _t;

            match(_t, 58);
            _t = _t.getFirstChild();
            expMatch = expression_cd(_t);
            _t = _retTree;
            {                                                       // ( ... )*
                loop300:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // A branch starts with token 26 or 211; any other type ends the branch list.
                    // Zero branches is accepted and gives a MatchAssign with no branches.
                    if (_t.getType() != 26 && _t.getType() != 211) {
                        break loop300;
                    }
                    if (inputState.guessing() == 0) {
                        try {
                            // A fresh InRange is built for every branch so that the ranges of one
                            // branch never leak into the next. It is replaced by null below when
                            // the branch is the one introduced by token 26.
                            condition = new Expression.InRange(expMatch, lineInfo.line, parserPath);
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // The branch introduced by token 26 is stored with a null condition.
                        case 26: {
                            if (inputState.guessing() == 0) {
                                try {
                                    condition = null;
                                } catch (Exception e) {
                                    userExceptionHandler(e);
                                }
                            }
                            match(_t, 26);
                            _t = _t.getNextSibling();
                            break;
                        }
                        case 211: {
                            int _cnt305 = 0;
                            loop305:
                            do {
                                if (_t == null) {
                                    _t = ASTNULL;
                                }
                                if (_t.getType() != 211) {
                                    break loop305;
                                }
                                // Each range child is added into the same InRange built for this
                                // branch, so several ranges form one condition.
                                range_expr_cd(_t, (Expression.InRange) condition);
                                _t = _retTree;
                                _cnt305++;
                            } while (true);
                            // At least one range is required once token 211 was seen.
                            if (_cnt305 < 1) {
                                throw getNoViableAltException(_t);
                            }
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    exec = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // Branches are added in source order, so their order in the
                                // MatchAssign matches the file.
                                result.addBranch(condition, exec);
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                } while (true);
            }
            _t = __t297;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * The ReturnAssign starts with a null expression, so a bare return, with no child, keeps null.
     */
    public final Expression.ReturnAssign procedural_return_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ReturnAssign result = null;

        AST procedural_return_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Expression expr = null;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ReturnAssign(null, lineInfo.line, parserPath);

        try {      // for error handling
            AST __t389 = _t;

            match(_t, 108);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            // The listed types begin an expression. Type 3 (ASTNULL) means the return node has no
            // child.
            switch (_t.getType()) {
                case 13:
                case 25:
                case 36:
                case 43:
                case 49:
                case 50:
                case 51:
                case 52:
                case 60:
                case 67:
                case 68:
                case 69:
                case 80:
                case 81:
                case 93:
                case 96:
                case 109:
                case 110:
                case 111:
                case 112:
                case 118:
                case 128:
                case 130:
                case 131:
                case 132:
                case 133:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 200:
                case 202:
                case 204:
                case 207:
                case 208:
                case 209:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 247:
                case 248:
                case 250:
                case 251:
                case 253:
                case 254:
                case 255:
                case 256:
                case 257:
                case 258:
                case 259:
                case 260:
                case 264:
                case 276:
                case 277:
                case 281:
                case 282: {
                    expr = expression_cd(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            result.setExpression(expr);
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                case 3: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = __t389;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Node 106 has no children, so matching it and moving to its sibling consumes it whole.
     */
    public final Expression.BreakAssign procedural_break_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.BreakAssign result = null;

        AST procedural_break_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.BreakAssign(lineInfo.line, parserPath);

        try {      // for error handling
            match(_t, 106);
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Node 107 has no children, so matching it and moving to its sibling consumes it whole.
     */
    public final Expression.ContinueAssign procedural_continue_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ContinueAssign result = null;

        AST procedural_continue_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ContinueAssign(lineInfo.line, parserPath);

        try {      // for error handling
            match(_t, 107);
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks node 164 and collects its child statements in order into one NestedBlockAssign.
     */
    public final Expression.NestedBlockAssign procedural_sequence_block_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.NestedBlockAssign result = null;

        AST procedural_sequence_block_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Expression exp = null;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.NestedBlockAssign(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t299 = _t;

            match(_t, 164);
            _t = _t.getFirstChild();

            while (true) {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Only types in this set start another statement, so a block with no statements is
                // accepted and yields an empty NestedBlockAssign.
                if (!_tokenSet_5.member(_t.getType())) {
                    break;
                }
                exp = procedural_stmt(_t, rfStructType, execKind);
                _t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        if (isCompile) {
                            result.addExpression(exp);
                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            _t = __t299;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks node 75: one or more hierarchical identifiers followed by a constraint block, combined
     * into a Randomize. Returns null when isCompile is false.
     */
    public final Expression procedural_randomization_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression result = null;

        AST procedural_randomization_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        List<Expression.Hid> variables = new ArrayList<Expression.Hid>();
        Expression.Hid temp = null;
        Expression constraint_block = null;

        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling

            AST __t309 = _t;

            match(_t, 75);
            _t = _t.getFirstChild();
            {                                                       // ( ... )+
                int _cnt312 = 0;
                loop312:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Identifiers are read while the next type is in _tokenSet_9. The first type
                    // outside the set must begin the constraint block.
                    if ((_tokenSet_9.member(_t.getType()))) {
                        temp = hierarchical_id_cd(_t);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (isCompile) {
                                    // Identifiers that resolve to null are left out, so the list
                                    // can be shorter than the number of identifier nodes.
                                    if (temp != null) {
                                        variables.add(temp);
                                    }
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                    } else {
                        break loop312;
                    }

                    _cnt312++;
                } while (true);
                // An empty identifier list is rejected, since at least one must precede the
                // constraint block.
                if (_cnt312 < 1) {
                    throw getNoViableAltException(_t);
                }
            }
            // No field and both flags false are passed for the constraint block of a
            // randomization.
            constraint_block = constraint_item_block_cd(_t, null, false, false);
            _t = _retTree;
            _t = __t309;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (isCompile) {
                        result = new Expression.Randomize(rfStructType, variables, constraint_block, lineInfo.line, parserPath);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Builds one ListExpression and lets every data_instantiation child append to it, so one
     * declaration with several names yields one list.
     */
    public final Expression.ListExpression data_declaration(AST _t) throws RecognitionException {
        Expression.ListExpression result = null;

        AST data_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ListExpression(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t384 = _t;

            match(_t, 182);
            _t = _t.getFirstChild();
            {                                                       // ( ... )+
                int _cnt387 = 0;
                loop387:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Only node 184 children are instantiations. The loop needs at least one of
                    // them.
                    if ((_t.getType() == 184)) {
                        data_instantiation(_t, result);
                        _t = _retTree;
                    } else {
                        break loop387;
                    }

                    _cnt387++;
                } while (true);
                if (_cnt387 < 1) {
                    throw getNoViableAltException(_t);
                }
            }
            _t = __t384;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Appends to result an AttrDeclaration for the declared name, followed, when present, by its
     * initializer expression. The declaration is always added first.
     */
    public final void data_instantiation(AST _t, Expression.ListExpression result) throws RecognitionException {

        AST data_instantiation_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        AST id = null;
        Expression expression = null;
        // Holds the single Id of the declared field so the initializer below can refer to it.
        List<Expression.Id> temp = new ArrayList<Expression.Id>(1);

        try {      // for error handling

            AST __t389 = _t;

            match(_t, 184);
            _t = _t.getFirstChild();
            data_type(_t);
            _t = _retTree;
            // The identifier node is kept before identifier() moves _t, because the field is
            // looked up from this node later.
            id = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Besides the array dimension (232), this accepts every type that may follow the
                // name (an initializer, or 3 for no further child). This makes the dimension
                // optional.
                switch (_t.getType()) {
                    case 3:
                    case 236:
                    case 265:
                    case 266:
                    case 270:
                    case 271:
                    case 273:
                    case 274: {
                        break;
                    }
                    case 232: {
                        array_dim(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    if (isCompile) {
                        // With a null id, nothing is added and temp stays empty for the
                        // initializer.
                        if (id != null) {
                            RfField rfVar = getTransientResult(RfField.class, id);
                            temp.add(new Expression.Id(rfVar));
                            expression = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
                            result.addExpression(expression);
                            // A claim declaration is also registered with the solver against the
                            // nearest enclosing struct of the current scope layer.
                            if (((Expression.AttrDeclaration) expression).isClaimExpr()) {
                                RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
                                solver.addConstraintDescriptor(rfStructScope, null, expression, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // The initializer is optional. Type 3 means the instantiation node has no more
                // children.
                switch (_t.getType()) {
                    case 236:
                    case 265:
                    case 266:
                    case 270:
                    case 271:
                    case 273:
                    case 274: {
                        // The initializer is built against temp, which holds the Id added above,
                        // so it is appended after the declaration.
                        expression = data_instantiation_value(_t, temp);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (isCompile) {
                                    result.addExpression(expression);
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                    case 3: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t389;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

}
