package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Tree walker over the reflection model AST.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
    private boolean enabled = false;
    private static final String currentItemDescription2 = "Variable referring to the current item.";

    public final void verilog_variable(AST _t) throws RecognitionException {
        // This copy of the input node is never read again here; ASTNULL is mapped to null so that
        // an empty input looks like a missing node.
        AST verilog_variable_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            // The parent node is saved first because the walk goes down into its children and must
            // come back to step past the whole subtree.
            AST __t95 = _t;
            match(_t, 95);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                // The walker may run past the last child and reach null; swapping in ASTNULL lets
                // getType() be called without a null check and sends the switch to the
                // end-of-children case or the error case.
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token type 3 is the end of this node's children, so the optional using list is
                // absent and nothing is consumed; any type outside 3, 384 and 385 makes the node
                // malformed.
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // This restores the saved parent and moves to its next sibling, so that callers see
            // the whole node as consumed no matter how far the children were read.
            _t = __t95;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // While a syntactic predicate is guessing, errors are rethrown so the guess can fail
            // and be rolled back; only a real pass reports an error and recovers.
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            // Recovery skips one node past the point of failure so the walk can go on; _t may
            // already be null at the end of a child list, hence the check.
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        // Results come back through _retTree instead of a return value; every caller reads it
        // right after the call to learn where to go on.
        _retTree = _t;
    }

    /**
     * This walks a node of type 96 whose children must form a single expression list.
     */
    public final void vhdl_code(AST _t) throws RecognitionException {
        AST vhdl_code_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t96 = _t;
            match(_t, 96);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t96;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 97 with the same shape as verilog_variable: a required child of
     * type 297 and then an optional using list.
     */
    public final void vhdl_function(AST _t) throws RecognitionException {
        AST vhdl_function_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t97 = _t;
            match(_t, 97);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t97;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 98 with the shape of verilog_variable: a child of type 297 and
     * then an optional using list.
     */
    public final void vhdl_driver(AST _t) throws RecognitionException {
        AST vhdl_driver_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t98 = _t;
            match(_t, 98);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t98;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 99 with the shape of verilog_variable: a child of type 297 and
     * then an optional using list.
     */
    public final void vhdl_procedure(AST _t) throws RecognitionException {
        AST vhdl_procedure_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t99 = _t;
            match(_t, 99);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t99;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This matches one leaf of type 83 or 84 and moves past it, with no descent into children.
     */
    public final void hdl_kind(AST _t) throws RecognitionException {
        AST hdl_kind_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 83: {
                    match(_t, 83);
                    _t = _t.getNextSibling();
                    break;
                }
                case 84: {
                    match(_t, 84);
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 87 whose children are zero or more parameters of type 88; an empty
     * list is accepted.
     */
    public final void verilog_function_parameter_list(AST _t) throws RecognitionException {
        AST verilog_function_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t87 = _t;
            match(_t, 87);
            _t = _t.getFirstChild();
            {
                _loop90:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // The loop stops at the first child that is not a parameter, such as ASTNULL
                    // at the end of the list, without raising an error.
                    if (_t.getType() == 88) {
                        verilog_function_parameter(_t);
                        _t = _retTree;
                    } else {
                        break _loop90;
                    }

                } while (true);
            }
            _t = __t87;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A parameter node of type 88 must hold an identifier followed by an expression, in that
     * order.
     */
    public final void verilog_function_parameter(AST _t) throws RecognitionException {
        AST verilog_function_parameter_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t88 = _t;
            match(_t, 88);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expr(_t);
            _t = _retTree;
            _t = __t88;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * The saved node is named __t89, but the token matched here is 90; task parameters are
     * children of type 91, and there may be none.
     */
    public final void verilog_task_parameter_list(AST _t) throws RecognitionException {
        AST verilog_task_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t89 = _t;
            match(_t, 90);
            _t = _t.getFirstChild();
            {
                _loop92:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_t.getType() == 91) {
                        verilog_task_parameter(_t);
                        _t = _retTree;
                    } else {
                        break _loop92;
                    }

                } while (true);
            }
            _t = __t89;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A task parameter node of type 91 holds an identifier, then an expression, then an optional
     * direction.
     */
    public final void verilog_task_parameter(AST _t) throws RecognitionException {
        AST verilog_task_parameter_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t91 = _t;
            match(_t, 91);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expr(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token 3 means no direction follows; types 92 to 94 are the three accepted
                // directions and are handed to direction().
                switch (_t.getType()) {
                    // no optional direction
                    case 3: {
                        break;
                    }
                    case 92:
                    case 93:
                    case 94: {
                        direction(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t91;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This matches exactly one leaf of type 92, 93 or 94.
     */
    public final void direction(AST _t) throws RecognitionException {
        AST direction_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 92: {
                    match(_t, 92);
                    _t = _t.getNextSibling();
                    break;
                }
                case 93: {
                    match(_t, 93);
                    _t = _t.getNextSibling();
                    break;
                }
                case 94: {
                    match(_t, 94);
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A using list node is of type 384 or 385; both take the same children, at least one option
     * with a type from 386 to 388.
     */
    public final void using_list(AST _t) throws RecognitionException {
        AST using_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 384: {
                    AST __t173 = _t;
                    match(_t, 384);
                    _t = _t.getFirstChild();
                    {
                        int _cnt176 = 0;
                        _loop176:
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            // Options are read while the child type stays within the inclusive
                            // range 386 to 388; the first type outside it ends the loop.
                            if (_t.getType() >= 386 && _t.getType() <= 388) {
                                option(_t);
                                _t = _retTree;
                            } else {
                                break _loop176;
                            }

                            _cnt176++;
                        } while (true);

                        // at least one option is required
                        if (_cnt176 < 1) {
                            // The error is raised at the child that ended the loop, so the report
                            // points to the first non-option node and not to the list node.
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t173;
                    _t = _t.getNextSibling();
                    break;
                }
                case 385: {
                    AST __t177 = _t;
                    match(_t, 385);
                    _t = _t.getFirstChild();
                    {
                        int _cnt180 = 0;
                        _loop180:
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if (_t.getType() >= 386 && _t.getType() <= 388) {
                                option(_t);
                                _t = _retTree;
                            } else {
                                break _loop180;
                            }

                            _cnt180++;
                        } while (true);

                        // at least one option is required
                        if (_cnt180 < 1) {
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t177;
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 446 whose children form one expression list; the nodes matched in
     * 533 and 556 have the same shape.
     */
    public final void sln_scd_schedule_before(AST _t) throws RecognitionException {
        AST sln_scd_schedule_before_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t485 = _t;
            match(_t, 446);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t485;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 447 that holds one expression list.
     */
    public final void sln_scd_schedule_same_time(AST _t) throws RecognitionException {
        AST sln_scd_schedule_same_time_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t486 = _t;
            match(_t, 447);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t486;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * This walks a node of type 448 that holds one expression list.
     */
    public final void sln_scd_bind(AST _t) throws RecognitionException {
        AST sln_scd_bind_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t487 = _t;
            match(_t, 448);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t487;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A node of type 452 must hold one expression, and a second expression is optional after it.
     */
    public final void sln_scd_set_attribute(AST _t) throws RecognitionException {
        AST sln_scd_set_attribute_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t491 = _t;
            match(_t, 452);
            _t = _t.getFirstChild();
            expr(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token 3 means the second expression is absent; the long list of case labels
                // gives the token types that may start an expression, so only those lead into
                // expr().
                switch (_t.getType()) {
                    // no optional value expression
                    case 3: {
                        break;
                    }
                    case 183:
                    case 184:
                    case 188:
                    case 189:
                    case 191:
                    case 192:
                    case 193:
                    case 194:
                    case 195:
                    case 196:
                    case 197:
                    case 198:
                    case 199:
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 208:
                    case 209:
                    case 210:
                    case 211:
                    case 212:
                    case 213:
                    case 214:
                    case 215:
                    case 216:
                    case 217:
                    case 218:
                    case 219:
                    case 220:
                    case 221:
                    case 222:
                    case 223:
                    case 224:
                    case 225:
                    case 226:
                    case 227:
                    case 228:
                    case 229:
                    case 230:
                    case 231:
                    case 232:
                    case 233:
                    case 234:
                    case 235:
                    case 236:
                    case 237:
                    case 238:
                    case 239:
                    case 240:
                    case 241:
                    case 242:
                    case 243:
                    case 244:
                    case 245:
                    case 246:
                    case 251:
                    case 252:
                    case 256:
                    case 259:
                    case 260:
                    case 261:
                    case 262:
                    case 263:
                    case 264:
                    case 265:
                    case 266:
                    case 267:
                    case 268:
                    case 269:
                    case 277:
                    case 278:
                    case 279:
                    case 280:
                    case 281:
                    case 282:
                    case 283:
                    case 284:
                    case 285:
                    case 286:
                    case 287:
                    case 288:
                    case 292:
                    case 293:
                    case 294:
                    case 295:
                    case 296:
                    case 297:
                    case 298:
                    case 299:
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                    case 306:
                    case 307:
                    case 308:
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                    case 313:
                    case 314:
                    case 315:
                    case 316:
                    case 317:
                    case 318:
                    case 319:
                    case 320:
                    case 321:
                    case 322:
                    case 323:
                    case 369:
                    case 411:
                    case 416:
                    case 417:
                    case 464:
                    case 497:
                    case 506:
                    case 507: {
                        expr(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t491;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A node of type 453 must hold exactly one action block.
     */
    public final void sln_scd_code(AST _t) throws RecognitionException {
        AST sln_scd_code_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t492 = _t;
            match(_t, 453);
            _t = _t.getFirstChild();
            action_block(_t);
            _t = _retTree;
            _t = __t492;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A node of type 487 must hold exactly one expression.
     */
    public final void sdl_field_member_constraint(AST _t) throws RecognitionException {
        AST sdl_field_member_constraint_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t504 = _t;
            match(_t, 487);
            _t = _t.getFirstChild();
            expr(_t);
            _t = _retTree;
            _t = __t504;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * An argument is either a bare expression, chosen by the same set of start tokens used in
     * sln_scd_set_attribute, or a node of type 477 that wraps one expression.
     */
    public final void sdl_scenario_invocation_argument_expr(AST _t) throws RecognitionException {
        AST sdl_scenario_invocation_argument_expr_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 183:
                case 184:
                case 188:
                case 189:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 199:
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                case 251:
                case 252:
                case 256:
                case 259:
                case 260:
                case 261:
                case 262:
                case 263:
                case 264:
                case 265:
                case 266:
                case 267:
                case 268:
                case 269:
                case 277:
                case 278:
                case 279:
                case 280:
                case 281:
                case 282:
                case 283:
                case 284:
                case 285:
                case 286:
                case 287:
                case 288:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                case 299:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 317:
                case 318:
                case 319:
                case 320:
                case 321:
                case 322:
                case 323:
                case 369:
                case 411:
                case 416:
                case 417:
                case 464:
                case 497:
                case 506:
                case 507: {
                    expr(_t);
                    _t = _retTree;
                    break;
                }
                // The wrapper node of type 477 is entered and then left through its saved parent,
                // so the walker ends past the whole wrapper.
                case 477: {
                    AST __t597 = _t;
                    match(_t, 477);
                    _t = _t.getFirstChild();
                    expr(_t);
                    _t = _retTree;
                    _t = __t597;
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * The list node is of type 145, yet 145 also appears below as a child that starts a nested
     * preprocessor branch block, so these blocks can nest inside the list.
     */
    public final void case_branch_list(AST _t) throws RecognitionException {
        AST case_branch_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t164 = _t;
            match(_t, 145);
            _t = _t.getFirstChild();
            {
                _loop166:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Children of type 145 or 366 go to preproc_case_branch_block and 146, 423 and
                    // 424 go to case_branch, in any mix and order; any other type ends the list
                    // without an error, so an empty list is valid.
                    switch (_t.getType()) {
                        case 145:
                        case 366: {
                            preproc_case_branch_block(_t);
                            _t = _retTree;
                            break;
                        }
                        case 146:
                        case 423:
                        case 424: {
                            case_branch(_t);
                            _t = _retTree;
                            break;
                        }
                        default: {
                            break _loop166;
                        }
                    }
                } while (true);
            }
            _t = __t164;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

    /**
     * A node of type 158 must hold exactly one type child.
     */
    public final void item_type(AST _t) throws RecognitionException {
        AST item_type_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t70 = _t;
            match(_t, 158);
            _t = _t.getFirstChild();
            type(_t);
            _t = _retTree;
            _t = __t70;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }
}
