package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * This class is used to "walk" through the model and construct reflection which can then be used for elaboration.
 */
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {

    // the current parser path
    private ParserPath parserPath;

    // the current scope of the walker
    private RfDefElement currentScopeLayer;

    // flag set if the program is in compile state
    private boolean isCompile;

    // used in elaboration
    private Solver solver;

    /**
     * Walk through a covergroup body item compile if
     *
     * @param _t AST tree node
     * @param result the result of this walk
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_body_compile_if(AST _t, Expression.ListExpression result) throws RecognitionException {

        // ASTNULL is mapped to null so that the transient result lookup is skipped when no real
        // node is present.
        AST covergroup_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        final boolean prevIsCompile = isCompile;
        RfNamedElement constrExpr = null;

        try {      // for error handling
            // restore the compile flag when leaving this rule
            if (inputState.guessing()==0) {
                // Registered only outside guessing mode, which is also the only mode in which
                // isCompile is changed below. Running it from finally restores the caller's flag
                // even when an item fails.
                finalRunnable = new Runnable() {
                    public void run() {
                        isCompile = prevIsCompile;
                    }
                };
            }

            // get the expression
            AST __t8 = _t;
            match(_t,125);
            _t = _t.getFirstChild();
            if (inputState.guessing()==0) {
                try {
                    // get the expression Result
                    if (isCompile && covergroup_body_compile_if_AST_in != null) {
                        constrExpr = getTransientResult(RfNamedElement.class,
                            covergroup_body_compile_if_AST_in);
                        // Inside the if branch, compilation continues only when the condition was
                        // resolved as IF_BRANCH_ACTIVE. Any other transient result, including
                        // null, turns both branches off. When isCompile was already false it stays
                        // false, so a nested block can never reactivate compilation.
                        isCompile = constrExpr == SemanticUtils.IF_BRANCH_ACTIVE;
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            expression(_t);
            _t = _retTree;
            // get the compile_if items
            {
            _loop11:
            do {
                if (_t==null) _t=ASTNULL;
                // The loop stops without error at the first node outside _tokenSet_7, which is
                // where the optional else marker is looked for.
                if (_tokenSet_7.member(_t.getType())) {
                    covergroup_body_item(_t, result);
                    _t = _retTree;
                }
                else { break _loop11; }
            } while (true);
            }
            // get the compile_else items
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 31:
            {
                match(_t,31);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        // Only the saved outer flag decides whether the else branch may compile.
                        // If the enclosing block was already inactive, isCompile stays false here:
                        // it was never raised on entry, and nested compile-ifs restore it on exit.
                        if (prevIsCompile) {
                            isCompile = constrExpr == SemanticUtils.ELSE_BRANCH_ACTIVE;
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                // read the items from the ELSE branch
                {
                _loop15:
                do {
                    if (_t==null) _t=ASTNULL;
                    if (_tokenSet_7.member(_t.getType())) {
                        covergroup_body_item(_t, result);
                        _t = _retTree;
                    }
                    else { break _loop15; }
                } while (true);
                }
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
            // Return to the matched root and step to its sibling, so the caller resumes after the
            // whole subtree however many children were consumed.
            _t = __t8;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            // In guessing mode the exception must propagate so the syntactic predicate fails.
            // Outside it, the error is reported and the walk skips one node.
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a covergroup body item
     *
     * @param _t AST tree node
     * @param result the result of this walk
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_body_item(AST _t, Expression.ListExpression result) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // Check type of covergroup body item
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 23:
            {
                covergroup_coverpoint(_t, result);
                _t = _retTree;
                break;
            }
            case 24:
            {
                covergroup_cross(_t, result);
                _t = _retTree;
                break;
            }
            case 61:
            case 98:
            {
                covergroup_option(_t, result);
                _t = _retTree;
                break;
            }
            case 125:
            {
                // Recursion lets compile-if blocks nest. Their items go into the same result list
                // as the surrounding items rather than into a sublist.
                covergroup_body_compile_if(_t, result);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Construct an expression from a constraint declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        AST id = null;
        String label=null;
        boolean isDynamic = false;
        Expression expr = null;
        final RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);

        try {      // for error handling
            // get the constraint tree
            AST __t18 = _t;
            match(_t,21);
            _t = _t.getFirstChild();
            // check if the constraint is dynamic
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 30:
            {
                match(_t,30);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        isDynamic = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            // The empty alternative must list every token that can stand here instead of the
            // dynamic marker: the label tokens of the next switch plus its non-label ones. A token
            // missing here ends in getNoViableAltException even if the following switches would
            // accept it.
            case 3:
            case 9:
            case 13:
            case 25:
            case 26:
            case 27:
            case 40:
            case 43:
            case 44:
            case 50:
            case 51:
            case 52:
            case 67:
            case 68:
            case 69:
            case 80:
            case 81:
            case 87:
            case 100:
            case 105:
            case 109:
            case 110:
            case 111:
            case 112:
            case 156:
            case 157:
            case 158:
            case 276:
            case 277:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // check if there is a label
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 13:
            case 25:
            case 43:
            case 50:
            case 51:
            case 52:
            case 67:
            case 68:
            case 69:
            case 80:
            case 81:
            case 109:
            case 110:
            case 111:
            case 112:
            case 276:
            case 277:
            {
                id = (_t == ASTNULL) ? null : (AST)_t;
                identifier(_t);
                _t = _retTree;
                if (inputState.guessing()==0) {
                    try {
                        // label stays null when the constraint has no identifier, and it is passed
                        // to the solver as it is.
                        label = id == null ? null : id.getText();
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            // No label. These are the soft marker and the item tokens accepted by the switch in
            // constraint_item_block_cd, plus 3, so the walk goes straight to the block.
            case 3:
            case 9:
            case 26:
            case 27:
            case 40:
            case 44:
            case 87:
            case 100:
            case 105:
            case 156:
            case 157:
            case 158:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // get the constraint block
            expr = constraint_item_block_cd(_t, null, false, isDynamic);
            _t = _retTree;
            _t = __t18;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
                try {
                    // The subtree is always walked, but the constraint is registered only while
                    // isCompile is set. Dynamic constraints go to their own registration.
                    if (isCompile) {
                        if (isDynamic) {
                            solver.addDynamicConstraintDescriptor(rfStructScope, label, expr);
                        } else {
                            solver.addConstraintDescriptor(rfStructScope, label, expr, false);
                        }
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a constraint declaration block for contraint declaration or
     * constraint call
     *
     * @param _t AST tree node
     * @param actionInstance reference to the containing ActionInstance if the block is inside an action or null
     * @param isConditional set to true if the constraint is conditional
     * @param isDynamic set to true if the constraint is dynamic
     * @return Expression representing the walked constraint
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final Expression constraint_item_block_cd(AST _t,
                                                     ActionInstance actionInstance, boolean isConditional, boolean isDynamic) throws RecognitionException {

        Expression constrExpr = null;

        final Runnable finalRunnable;

        finalRunnable = null;

        Expression itemExpr = null;
        LineInfo lineInfo = getLineInfo(_t);
        // The list is created before the walk and returned on every normal exit. Callers therefore
        // get an empty list rather than null when there are no items or when not compiling, since
        // items are added only while isCompile is set.
        constrExpr = new Expression.ListExpression(lineInfo.line, parserPath);

        boolean soft = false;

        try {      // for error handling
            // walk through the constraint list (of constraints)
            {
            _loop22:
            do {
                if (_t==null) _t=ASTNULL;
                if (_tokenSet_8.member(_t.getType())) {
                    // the soft modifier applies to one item only
                    soft = false;
                    if (_t == null) _t = ASTNULL;
                    switch ( _t.getType()) {
                    case 87:
                    {
                        match(_t,87);
                        _t = _t.getNextSibling();
                        if (inputState.guessing()==0) {
                            try {
                                soft = true;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        break;
                    }
                    case 9:
                    case 26:
                    case 27:
                    case 40:
                    case 44:
                    case 100:
                    case 105:
                    case 156:
                    case 157:
                    case 158:
                    {
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                    }
                    // get the constraint
                    itemExpr = constraint_item_cd(_t, actionInstance, isConditional, isDynamic);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                        try {
                            if (isCompile) {
                                // Soft wraps only the single item just read, and it carries the
                                // line of the block's first node, not the line of that item.
                                itemExpr = soft ? new Expression.Soft(itemExpr, lineInfo.line, parserPath) : itemExpr;
                                ((Expression.ListExpression)constrExpr).addExpression(itemExpr);
                            }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                }
                else { break _loop22; }
            } while (true);
            }

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
        return constrExpr;
    }

    /**
     * Walks a scheduling constraint: an optional soft marker, a scheduling keyword and one or more
     * hierarchical ids. Each adjacent pair of ids is handed to the solver, scoped to
     * actionInstance when it is non-null and to the enclosing RfStruct otherwise. The first
     * keyword schedules the pair in parallel, the other schedules the first id before the second.
     */
    public final void action_scheduling_constraint_cd(AST _t,
                                                      ActionInstance actionInstance) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        Expression.Hid id1 = null;
        Expression.Hid id2 = null;
        final RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
        boolean parallel = false;
        // Placeholder only. It is replaced from the keyword node before any solver call, since
        // both happen only outside guessing mode.
        LineInfo lineInfo = new LineInfo( 0, 0, -1 );
        boolean soft = false;

        try {      // for error handling
            // get constraint tree
            AST __t28 = _t;
            match(_t,150);
            _t = _t.getFirstChild();
            // check if the constraint is a soft one
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 87:
            {
                match(_t,87);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        soft = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            case 65:
            case 84:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if (inputState.guessing()==0) {
                try {
                    // Read after the optional soft marker, so the line reported is that of the
                    // scheduling keyword node.
                    lineInfo = getLineInfo(_t);
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            // check type of scheduling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 65:
            {
                match(_t,65);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        parallel = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            case 84:
            {
                match(_t,84);
                _t = _t.getNextSibling();
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            {
            // Counts the ids so that an empty list is rejected: with none read, the loop throws
            // getNoViableAltException instead of stopping.
            int _cnt30=0;
            _loop30:
            do {
                if (_t==null) _t=ASTNULL;
                if (_tokenSet_9.member(_t.getType())) {
                    if (inputState.guessing()==0) {
                        try {
                            // Shift the previous id into id1 before reading the next one, so the
                            // ids are scheduled pairwise along the chain. For a, b, c the solver
                            // gets (a, b) and then (b, c): three ids make two calls, and a single
                            // id schedules nothing.
                            id1 = id2;
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                    id2 = hierarchical_id_cd(_t);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                        try {
                            // A null id from hierarchical_id_cd skips both pairs it belongs to,
                            // because it becomes id1 on the next round.
                            if (isCompile && id1 != null && id2 != null) {
                                if (parallel) {
                                    if (actionInstance != null) {
                                        solver.scheduleParallel(actionInstance, id1, id2, soft, lineInfo.line, parserPath);
                                    } else {
                                        solver.scheduleParallel(rfStructScope, id1, id2, soft, lineInfo.line, parserPath);
                                    }
                                } else {
                                    if (actionInstance != null) {
                                        solver.scheduleBefore(actionInstance, id1, id2, soft, lineInfo.line, parserPath);
                                    } else {
                                        solver.scheduleBefore(rfStructScope, id1, id2, soft, lineInfo.line, parserPath);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                }
                else if (_cnt30>=1 ) { break _loop30; } else {throw getNoViableAltException(_t);}
                _cnt30++;
            } while (true);
            }
            _t = __t28;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an activity data field
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void activity_data_field(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the data declaration tree
            AST __t89 = _t;
            match(_t,139);
            _t = _t.getFirstChild();
            data_declaration(_t);
            _t = _retTree;
            _t = __t89;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a activity declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void activity_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the activity statements tree
            AST __t66 = _t;
            match(_t,6);
            _t = _t.getFirstChild();
            activity_stmt_block(_t);
            _t = _retTree;
            _t = __t66;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an attribute field
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void attr_field(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            AST __t85 = _t;
            match(_t,135);
            _t = _t.getFirstChild();
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 70:
            case 71:
            case 72:
            {
                access_modifier(_t);
                _t = _retTree;
                break;
            }
            // The empty alternative must list the tokens that may follow the access modifier, 74
            // and 182, since either optional part can be absent.
            case 74:
            case 182:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 74:
            {
                match(_t,74);
                _t = _t.getNextSibling();
                break;
            }
            case 182:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            data_declaration(_t);
            _t = _retTree;
            _t = __t85;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an attribute group
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void attr_group(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            AST __t87 = _t;
            match(_t,134);
            _t = _t.getFirstChild();
            access_modifier(_t);
            _t = _retTree;
            _t = __t87;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a compile assert statement
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void compile_assert_stmt(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the assert expression and the message
            AST __t117 = _t;
            match(_t,127);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 202:
            case 281:
            case 282:
            {
                string(_t);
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
            _t = __t117;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a covergroup declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        final RfNamedElement rfEnclosingScope = getEnclosingScope(currentScopeLayer, RfNamedElement.class);
        RfNamedElement rfCovergroup = null;
        Expression.ListExpression result = null;

        try {      // for error handling
            AST __t122 = _t;
            match(_t,22);
            _t = _t.getFirstChild();
            rfCovergroup = identifier(_t);
            _t = _retTree;
            // get the covergroup ports
            {
            _loop124:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==183)) {
                    covergroup_port(_t);
                    _t = _retTree;
                }
                else {
                    break _loop124;
                }

            } while (true);
            }
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 3:
            {
                break;
            }
            case 188:
            {
                result = nbnf_covergroup_body_items(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            _t = __t122;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
                try {
                    // Without a body (the empty alternative), result stays null and no coverage
                    // declaration is added, even when compiling.
                    if (isCompile && result != null) {
                        // The cast needs identifier to have resolved to an RfCovergroup. A
                        // ClassCastException from it, like any other action exception, goes to
                        // userExceptionHandler and the walk continues.
                        solver.addCoverageDeclaration(rfEnclosingScope, (RfCovergroup)rfCovergroup, result);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Built once for the class. Each set holds the token types that let a loop take another
     * element. A type in _tokenSet_7 that covergroup_body_item has no case for ends in
     * getNoViableAltException.
     */
    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
}
