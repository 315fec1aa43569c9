package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;

/**
 * Tree walker over the parsed model tree. Each rule method takes the current node in _t, consumes
 * one construct, and leaves the node after it in _retTree. Callers must read _retTree right after
 * each call, because the next call overwrites it.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {
    /**
     * Path stored with each traversed action handle added in compile mode.
     */
    private ParserPath parserPath;
    /**
     * When false, statements are only walked and no action handles are added or removed.
     */
    private boolean isCompile;
    /**
     * Used only to map symbol parameters to the action handles bound at the symbol call.
     */
    private NestedBlockContext symbolCallContext;

    /**
     * Token-type sets used as loop conditions, built once when the class loads. _tokenSet_9 starts
     * a hierarchical id, and _tokenSet_16 starts another arm in the type 83 branch.
     */
    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
    public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

    /**
     * Walks one activity statement subtree, picking the branch from the root node's type.
     * actionInstance and removeTraversed are passed unchanged into every nested statement. Only
     * the type 149 branch changes the model: it records or removes a traversed action handle.
     */
    public final void activity_label_stmt_un(AST _t,
            ActionInstance actionInstance, boolean removeTraversed) throws RecognitionException {

        Runnable execAfter = null;

        RfNamedElement field = null;
        // Taken from the statement root before _t moves. Handles recorded in the type 149 branch
        // therefore carry the statement's line, not the identifier's.
        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling
            // A missing node becomes ASTNULL so getType() can still be called. ASTNULL reports
            // type 3, which is why the nested switches treat 3 as "no more children".
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 29: {
                    // Remember the root, match it, descend into its children, then return to the
                    // saved root and step to its sibling. Without the return, the caller would
                    // resume inside this subtree instead of after it.
                    AST __t308 = _t;
                    match(_t, 29);
                    _t = _t.getFirstChild();
                    type_identifier(_t);
                    _t = _retTree;
                    constraint_item_block(_t);
                    _t = _retTree;
                    _t = __t308;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 label, then an expression, then an optional 232 identifier, then
                // the body statement.
                case 40: {
                    AST __t314 = _t;
                    match(_t, 40);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            // These types start the expression walked next, so there is no label
                            // to consume.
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
                            case 249: {
                                AST __t315 = _t;
                                match(_t, 249);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t315;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            // These types start the body statement, so there is no 232 part to
                            // consume.
                            case 10:
                            case 21:
                            case 29:
                            case 40:
                            case 44:
                            case 58:
                            case 65:
                            case 82:
                            case 83:
                            case 84:
                            case 93:
                            case 138:
                            case 139:
                            case 142:
                            case 144:
                            case 145:
                            case 146:
                            case 147:
                            case 148:
                            case 149:
                            case 150:
                            case 181: {
                                break;
                            }
                            case 232: {
                                AST __t317 = _t;
                                match(_t, 232);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t317;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t314;
                    _t = _t.getNextSibling();
                    break;
                }
                // Condition expression, then statement, then an optional else part introduced by
                // type 31. Type 3 means the children ended and there is no else part.
                case 44: {
                    AST __t306 = _t;
                    match(_t, 44);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3: {
                                break;
                            }
                            case 31: {
                                match(_t, 31);
                                _t = _t.getNextSibling();
                                activity_stmt_un(_t, actionInstance, removeTraversed);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    _t = __t306;
                    _t = _t.getNextSibling();
                    break;
                }
                // Expression, then zero or more arms. Each arm is either a single 26 node or one
                // or more range expressions of type 211, followed by that arm's statement. Any
                // other type ends the list of arms.
                case 58: {
                    AST __t316 = _t;
                    match(_t, 58);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _loop319:
                    do {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        if (_t.getType() == 26 || _t.getType() == 211) {
                            {
                                if (_t == null) {
                                    _t = ASTNULL;
                                }
                                switch (_t.getType()) {
                                    case 26: {
                                        match(_t, 26);
                                        _t = _t.getNextSibling();
                                        break;
                                    }
                                    case 211: {
                                        int _cnt318 = 0;
                                        _loop318:
                                        do {
                                            if (_t == null) {
                                                _t = ASTNULL;
                                            }
                                            if (_t.getType() == 211) {
                                                range_expr(_t);
                                                _t = _retTree;
                                                _cnt318++;
                                            } else {
                                                break _loop318;
                                            }

                                        } while (true);
                                        // An arm that does not start with 26 needs at least one
                                        // range expression.
                                        if (_cnt318 < 1) {
                                            throw getNoViableAltException(_t);
                                        }
                                        break;
                                    }
                                    default: {
                                        throw getNoViableAltException(_t);
                                    }
                                }
                            }
                            activity_stmt_un(_t, actionInstance, removeTraversed);
                            _t = _retTree;
                        } else {
                            break _loop319;
                        }
                    } while (true);
                    _t = __t316;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional join spec (types 113 to 116), then a block. Types 3 and 94 are allowed
                // as the first child, so the part before the block may be empty.
                case 65: {
                    AST __t320 = _t;
                    match(_t, 65);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 10:
                            case 21:
                            case 29:
                            case 40:
                            case 44:
                            case 58:
                            case 65:
                            case 82:
                            case 83:
                            case 84:
                            case 93:
                            case 94:
                            case 138:
                            case 139:
                            case 142:
                            case 144:
                            case 145:
                            case 146:
                            case 147:
                            case 148:
                            case 149:
                            case 150:
                            case 181: {
                                break;
                            }
                            case 113:
                            case 114:
                            case 115:
                            case 116: {
                                activity_join_spec(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t320;
                    _t = _t.getNextSibling();
                    break;
                }
                // Same shape as type 65: an optional join spec followed by a block.
                case 82: {
                    AST __t321 = _t;
                    match(_t, 82);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 10:
                            case 21:
                            case 29:
                            case 40:
                            case 44:
                            case 58:
                            case 65:
                            case 82:
                            case 83:
                            case 84:
                            case 93:
                            case 94:
                            case 138:
                            case 139:
                            case 142:
                            case 144:
                            case 145:
                            case 146:
                            case 147:
                            case 148:
                            case 149:
                            case 150:
                            case 181: {
                                break;
                            }
                            case 113:
                            case 114:
                            case 115:
                            case 116: {
                                activity_join_spec(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t321;
                    _t = _t.getNextSibling();
                    break;
                }
                // Repeats while the next child is in _tokenSet_16. Each arm has an optional 230
                // expression, then an optional 232 expression, then a statement. Reaching ASTNULL
                // at the end of the children stops the loop.
                case 83: {
                    AST __t324 = _t;
                    match(_t, 83);
                    _t = _t.getFirstChild();
                    _loop325:
                    do {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        if (!_tokenSet_16.member(_t.getType())) {
                            break _loop325;
                        }
                        {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            switch (_t.getType()) {
                                // Includes 232, so an arm may carry the 232 part without the 230
                                // part.
                                case 10:
                                case 21:
                                case 29:
                                case 40:
                                case 44:
                                case 58:
                                case 65:
                                case 82:
                                case 83:
                                case 84:
                                case 93:
                                case 138:
                                case 139:
                                case 142:
                                case 144:
                                case 145:
                                case 146:
                                case 147:
                                case 148:
                                case 149:
                                case 150:
                                case 181:
                                case 232: {
                                    break;
                                }
                                case 230: {
                                    AST __t326 = _t;
                                    match(_t, 230);
                                    _t = _t.getFirstChild();
                                    expression(_t);
                                    _t = _retTree;
                                    _t = __t326;
                                    _t = _t.getNextSibling();
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            switch (_t.getType()) {
                                case 10:
                                case 21:
                                case 29:
                                case 40:
                                case 44:
                                case 58:
                                case 65:
                                case 82:
                                case 83:
                                case 84:
                                case 93:
                                case 138:
                                case 139:
                                case 142:
                                case 144:
                                case 145:
                                case 146:
                                case 147:
                                case 148:
                                case 149:
                                case 150:
                                case 181: {
                                    break;
                                }
                                case 232: {
                                    AST __t327 = _t;
                                    match(_t, 232);
                                    _t = _t.getFirstChild();
                                    expression(_t);
                                    _t = _retTree;
                                    _t = __t327;
                                    _t = _t.getNextSibling();
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        activity_stmt_un(_t, actionInstance, removeTraversed);
                        _t = _retTree;
                    } while (true);
                    _t = __t324;
                    _t = _t.getNextSibling();
                    break;
                }
                // Single child, a statement block.
                case 84: {
                    AST __t319 = _t;
                    match(_t, 84);
                    _t = _t.getFirstChild();
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t319;
                    _t = _t.getNextSibling();
                    break;
                }
                // Leaf statement with no children, so no descend and return step is needed.
                case 93: {
                    match(_t, 93);
                    _t = _t.getNextSibling();
                    break;
                }
                // Single child, a statement block.
                case 144: {
                    AST __t328 = _t;
                    match(_t, 144);
                    _t = _t.getFirstChild();
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t328;
                    _t = _t.getNextSibling();
                    break;
                }
                // Expression, then the statement it governs.
                case 145: {
                    AST __t323 = _t;
                    match(_t, 145);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t323;
                    _t = _t.getNextSibling();
                    break;
                }
                // Statement first, then an optional trailing expression. Type 3 means the children
                // ended without one.
                case 146: {
                    AST __t329 = _t;
                    match(_t, 146);
                    _t = _t.getFirstChild();
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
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
                                expression(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    _t = __t329;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 identifier, then an expression, then the body statement.
                case 147: {
                    AST __t322 = _t;
                    match(_t, 147);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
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
                                break;
                            }
                            case 249: {
                                AST __t330 = _t;
                                match(_t, 249);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t330;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t322;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 identifier, then an expression, then an optional 143 label, then
                // the body statement.
                case 148: {
                    AST __t331 = _t;
                    match(_t, 148);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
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
                                break;
                            }
                            case 249: {
                                AST __t332 = _t;
                                match(_t, 249);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t332;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 10:
                            case 21:
                            case 29:
                            case 40:
                            case 44:
                            case 58:
                            case 65:
                            case 82:
                            case 83:
                            case 84:
                            case 93:
                            case 138:
                            case 139:
                            case 142:
                            case 144:
                            case 145:
                            case 146:
                            case 147:
                            case 148:
                            case 149:
                            case 150:
                            case 181: {
                                break;
                            }
                            case 143: {
                                activity_stmt_label(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t331;
                    _t = _t.getNextSibling();
                    break;
                }
                // Identifier first, then its constraint block. The identifier's result is kept for
                // the handle update below.
                case 149: {
                    AST __t312 = _t;
                    match(_t, 149);
                    _t = _t.getFirstChild();
                    field = identifier(_t);
                    _t = _retTree;
                    constraint_item_block(_t);
                    _t = _retTree;
                    _t = __t312;
                    _t = _t.getNextSibling();

                    // Side effects run only when not guessing. While a syntactic predicate is
                    // being tried, the walk is speculative and must not touch the model.
                    if (inputState.guessing() == 0) {
                        try {
                            // Handles are tracked only in compile mode and only when the
                            // identifier resolved to a field. Any other kind of element is walked
                            // but ignored.
                            if (isCompile && field instanceof RfField) {
                                // symbol parameters are resolved to the action handle bound in the symbol call
                                if (field instanceof RfField && ((RfField) field).isSymbolParam()) {
                                    // A symbol parameter stands for whatever handle was bound at
                                    // the symbol call. It is replaced before being added or
                                    // removed, so both operations apply to the bound handle.
                                    // symbolCallContext must be set whenever a symbol parameter
                                    // can reach this point.
                                    field = symbolCallContext.getRfActionHandle((RfField) field);
                                }
                                // The same walk serves both directions: with removeTraversed it
                                // removes the handle, otherwise it adds the handle together with
                                // the line and parserPath.
                                if (removeTraversed)
                                    removeTraversedActionHandle((RfField) field);
                                else
                                    addTraversedActionHandle((RfField) field, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            // Failures while updating handles go to userExceptionHandler instead
                            // of escaping. The tree position is already past this statement, so
                            // the walk continues.
                            userExceptionHandler(e);
                        }
                    }

                    break;
                }
                // The symbol call rule matches this whole subtree itself and sets _retTree, so
                // there is no match and descend step here.
                case 181: {
                    symbol_call_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            // Outside guessing, the error is reported and the walker skips one sibling so the rest
            // of the tree is still visited. _t may point at a child when the error arises, so
            // recovery advances from that node rather than from the statement root.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                // While guessing, the error is rethrown so the enclosing predicate fails and its
                // alternative is rejected instead of being reported.
                throw ex;
            }
        } finally {
            // execAfter runs on every exit path, including when an exception is rethrown while
            // guessing.
            if (execAfter != null)
                execAfter.run();
        }
        // The position after this statement is handed back to the caller.
        _retTree = _t;
    }

    /**
     * Walks a scheduling constraint rooted at type 150. Children: an optional 87, then exactly one
     * of 65 or 84, then one or more hierarchical ids. For example [87, 65, id, id] is accepted,
     * while [84] with no id fails.
     */
    public final void activity_scheduling_constraint(AST _t) throws RecognitionException {

        Runnable execAfter = null;

        try {      // for error handling
            AST __t351 = _t;
            match(_t, 150);
            _t = _t.getFirstChild();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    case 87: {
                        match(_t, 87);
                        _t = _t.getNextSibling();
                        break;
                    }
                    case 65:
                    case 84: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    case 65: {
                        match(_t, 65);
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
            }
            {
                int _cnt353 = 0;
                _loop353:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Ids are consumed while the node's type is in _tokenSet_9. The first node
                    // outside the set ends the list, and ASTNULL at the end of the children ends
                    // it as well.
                    if (_tokenSet_9.member(_t.getType())) {
                        hierarchical_id(_t);
                        _t = _retTree;
                    } else {
                        // At least one id is required. Finding no id at all is a recognition
                        // error, reported by the catch below.
                        if (_cnt353 >= 1) {
                            break _loop353;
                        } else {
                            throw getNoViableAltException(_t);
                        }

                    }

                    _cnt353++;
                } while (true);
            }
            // Return to the constraint root and step past it, whatever number of ids was consumed.
            _t = __t351;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (execAfter != null)
                execAfter.run();
        }
        _retTree = _t;
    }
}
