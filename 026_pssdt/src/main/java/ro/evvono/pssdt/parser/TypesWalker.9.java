package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Tree walker over a parsed AST built on the ANTLR 2 TreeParser: each rule method consumes one
 * subtree starting at its argument and leaves the next unconsumed sibling in _retTree, which the
 * caller must copy back into _t before reading the next node.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

    private boolean isCompile;

    /**
     * Token-type set that ref_path accepts as a valid follower after a static reference path when
     * no token 261 segment is present; any other type there is a no-viable-alternative error.
     */
    public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());

    /**
     * Token-type set that ref_path accepts as a valid follower after a path when no bit-select
     * (token 205) follows; membership here means the optional select is simply absent.
     */
    public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());

    /**
     * Walks one constraint item, dispatching on the root token type. In non-guessing mode a
     * recognition error is reported and the walk skips to the next sibling instead of failing, so
     * one bad item does not stop the rest of the constraint block; while guessing, the error is
     * rethrown so the enclosing guess can backtrack.
     */
    public final void constraint_item(AST _t) throws RecognitionException {

        AST constraint_item_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        AST iteratorId = null;

        AST indexId = null;

        AST id = null;

        AST tid = null;

        try {
            // A null child is replaced with the ASTNULL sentinel so getType() can be called and
            // reach the default error branch instead of throwing a NullPointerException.
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 9: {
                // The root node is saved so that after its children are walked the cursor can jump
                // back and advance to the root's next sibling; every subtree case follows this
                // save, descend, restore, getNextSibling pattern.
                AST __t733 = _t;
                match(_t, 9);
                _t = _t.getFirstChild();
                hierarchical_id(_t);
                _t = _retTree;
                hierarchical_id(_t);
                _t = _retTree;
                // Restoring the saved root is what makes the walk resume after this whole subtree
                // rather than after its last child.
                _t = __t733;
                _t = _t.getNextSibling();
                break;
            }
            case 26: {
                AST __t734 = _t;
                match(_t, 26);
                _t = _t.getFirstChild();
                hierarchical_id(_t);
                _t = _retTree;
                constant_expression(_t);
                _t = _retTree;
                _t = __t734;
                _t = _t.getNextSibling();
                break;
            }
            case 27: {
                AST __t741 = _t;
                match(_t, 27);
                _t = _t.getFirstChild();
                hierarchical_id(_t);
                _t = _retTree;
                _t = __t741;
                _t = _t.getNextSibling();
                break;
            }
            case 40: {
                AST __t737 = _t;
                match(_t, 40);
                _t = _t.getFirstChild();
                {
                    // The iterator-identifier wrapper (token 249) is optional: its absence is
                    // accepted only when the next node can start an expression, which is what the
                    // long list of accepted types below encodes.
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                    case 249: {
                        AST __t738 = _t;
                        match(_t, 249);
                        _t = _t.getFirstChild();
                        // Captured before identifier() moves the cursor so the semantic checks
                        // after the subtree see the iterator node itself; it stays null when no
                        // iterator was written.
                        iteratorId = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        _t = __t738;
                        _t = _t.getNextSibling();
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
                    // The index-identifier wrapper (token 232) is optional; when it is absent, the
                    // accepted types are those that may start the nested constraint item block, or
                    // token 3 for an empty remainder.
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                    case 232: {
                        AST __t740 = _t;
                        match(_t, 232);
                        _t = _t.getFirstChild();
                        indexId = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        _t = __t740;
                        _t = _t.getNextSibling();
                        break;
                    }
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
                    case 158: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                    }
                }
                constraint_item_block(_t);
                _t = _retTree;
                _t = __t737;
                _t = _t.getNextSibling();
                // Semantic actions run only outside syntactic-predicate guessing so a speculative
                // walk leaves no side effects; both ids may be null here, and any exception from
                // the checks goes to userExceptionHandler rather than aborting the walk.
                if (inputState.guessing() == 0) {

                    try {
                        performAdditionalSemanticChecks(iteratorId);
                        performAdditionalSemanticChecks(indexId);
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }

                }
                break;
            }
            case 44: {
                AST __t755 = _t;
                match(_t, 44);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                constraint_item_block(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // The else branch (token 31 followed by a second block) is optional; token 3
                    // marks that the if-subtree ends after the first block.
                    switch (_t.getType()) {
                    case 31: {
                        match(_t, 31);
                        _t = _t.getNextSibling();
                        constraint_item_block(_t);
                        _t = _retTree;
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
                _t = __t755;
                _t = _t.getNextSibling();
                break;
            }
            case 100: {
                AST __t743 = _t;
                match(_t, 100);
                _t = _t.getFirstChild();
                {
                    // One or more range expressions are required: the loop counter lets a
                    // non-matching node end the loop only after at least one match, so an empty
                    // list raises a no-viable-alternative error.
                    int _cnt179 = 0;
                    _loop179: do {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        if (_t.getType() == 211) {
                            range_expr(_t);
                            _t = _retTree;
                        } else {
                            if (_cnt179 >= 1) {
                                break _loop179;
                            } else {
                                throw getNoViableAltException(_t);
                            }
                        }

                        _cnt179++;
                    } while (true);
                }
                _t = __t743;
                _t = _t.getNextSibling();
                break;
            }
            case 105: {
                AST __t751 = _t;
                match(_t, 105);
                _t = _t.getFirstChild();
                // Unlike the foreach case, the field-identifier wrapper (token 249) is mandatory
                // here and is matched without a switch.
                AST __t753 = _t;
                match(_t, 249);
                _t = _t.getFirstChild();
                AST fieldId = (_t == ASTNULL) ? null : _t;
                identifier(_t);
                _t = _retTree;
                _t = __t753;
                _t = _t.getNextSibling();
                AST typeId = (_t == ASTNULL) ? null : _t;
                type_identifier(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // The reference path is optional; the second group of types lists what may
                    // legally follow when it is left out.
                    switch (_t.getType()) {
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
                    case 93:
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                    case 200:
                    case 204:
                    case 276:
                    case 277: {
                        ref_path(_t);
                        _t = _retTree;
                        break;
                    }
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
                    case 158: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                    }
                }
                constraint_item_block(_t);
                _t = _retTree;
                _t = __t751;
                _t = _t.getNextSibling();
                if (inputState.guessing() == 0) {

                    try {
                        // Only when compiling and only when both nodes were found, the field's
                        // associated type is set from the transient results attached to the type
                        // node; a missing field result is skipped silently, while a null type is
                        // passed through as is.
                        if (isCompile() && fieldId != null && typeId != null) {
                            RfNamedElement type = getTransientResult(RfNamedElement.class, typeId);
                            RfField result = getTransientResult(RfField.class, fieldId);
                            if (result != null) {
                                result.setAssociatedType(type);
                            }
                        }
                        // Runs even when not compiling or when the link above was skipped, so the
                        // field identifier is always checked whenever the walk is not guessing.
                        performAdditionalSemanticChecks(fieldId);
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }

                }
                break;
            }
            case 156: {
                AST __t742 = _t;
                match(_t, 156);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                constraint_dist_list(_t);
                _t = _retTree;
                _t = __t742;
                _t = _t.getNextSibling();
                break;
            }
            case 157: {
                AST __t744 = _t;
                match(_t, 157);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                constraint_item_block(_t);
                _t = _retTree;
                _t = __t744;
                _t = _t.getNextSibling();
                break;
            }
            case 158: {
                AST __t746 = _t;
                match(_t, 158);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                _t = __t746;
                _t = _t.getNextSibling();
                break;
            }
            default: {
                throw getNoViableAltException(_t);
            }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                // Skipping the failing node keeps the walk moving forward; if _t is already null
                // there is nothing to skip and the caller receives null in _retTree.
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a reference path, either a hierarchical id or a static path (token 204) with an
     * optional token 261 hierarchical-id suffix, each optionally followed by a bit/slice select
     * (token 205).
     */
    public final void ref_path(AST _t) throws RecognitionException {

        AST ref_path_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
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
            case 93:
            case 109:
            case 110:
            case 111:
            case 112:
            case 200:
            case 276:
            case 277: {
                hierarchical_id(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Token 205 starts an optional select; any type outside _tokenSet_12 means the
                    // subtree is malformed, not merely that the select is absent.
                    if (_t.getType() == 205) {
                        select_bit_slice(_t);
                        _t = _retTree;
                    } else if (!_tokenSet_12.member(_t.getType())) {
                        throw getNoViableAltException(_t);
                    }
                }
                break;
            }
            case 204: {
                static_ref_path(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_t.getType() == 261) {
                        match(_t, 261);
                        _t = _t.getNextSibling();
                        hierarchical_id(_t);
                        _t = _retTree;
                    } else if (!_tokenSet_11.member(_t.getType())) {
                        throw getNoViableAltException(_t);
                    }
                }
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_t.getType() == 205) {
                        select_bit_slice(_t);
                        _t = _retTree;
                    } else if (!_tokenSet_12.member(_t.getType())) {
                        throw getNoViableAltException(_t);
                    }
                }
                break;
            }
            default: {
                throw getNoViableAltException(_t);
            }
            }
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
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a distribution list of one or more items of types 211, 237 or 238; an empty list is an
     * error, and the first non-matching node after at least one item ends the list.
     */
    public final void constraint_dist_list(AST _t) throws RecognitionException {

        AST constraint_dist_list_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        try {

            {
                int _cnt554 = 0;
                _loop554: do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                    case 211:
                    case 237:
                    case 238: {
                        constraint_dist_item(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        if (_cnt554 >= 1) {
                            break _loop554;
                        } else {
                            throw getNoViableAltException(_t);
                        }
                    }
                    }
                    _cnt554++;
                } while (true);
            }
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
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Thin wrapper over expression(); the constant-ness of the value is not checked by this
     * walker, only the expression shape.
     */
    public final void constant_expression(AST _t) throws RecognitionException {

        AST constant_expression_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        try {

            expression(_t);
            _t = _retTree;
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
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a procedural foreach subtree (token 40): an optional iterator id, the collection
     * expression, an optional index id, then exactly one procedural statement as the body.
     */
    public final void procedural_foreach_stmt(AST _t) throws RecognitionException {

        AST procedural_foreach_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        AST iteratorId = null;

        AST indexId = null;

        try {

            AST __t847 = _t;
            match(_t, 40);
            _t = _t.getFirstChild();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                case 249: {
                    AST __t849 = _t;
                    match(_t, 249);
                    _t = _t.getFirstChild();
                    iteratorId = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    _t = __t849;
                    _t = _t.getNextSibling();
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
                // The set accepted when the index id is absent matches the root types handled in
                // procedural_stmt, since the body statement comes next.
                switch (_t.getType()) {
                case 232: {
                    AST __t851 = _t;
                    match(_t, 232);
                    _t = _t.getFirstChild();
                    indexId = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    _t = __t851;
                    _t = _t.getNextSibling();
                    break;
                }
                case 40:
                case 44:
                case 58:
                case 75:
                case 106:
                case 107:
                case 108:
                case 123:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                case 168:
                case 169: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
                }
            }
            procedural_stmt(_t);
            _t = _retTree;
            _t = __t847;
            _t = _t.getNextSibling();
            // Same guessing guard as in constraint_item; either id may be null when it was not
            // written.
            if (inputState.guessing() == 0) {
                try {
                    performAdditionalSemanticChecks(iteratorId);
                    performAdditionalSemanticChecks(indexId);
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }

            }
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
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Dispatches one procedural statement on its root token type; cases that delegate rely on the
     * called rule to consume the whole subtree and set _retTree.
     */
    public final void procedural_stmt(AST _t) throws RecognitionException {

        AST procedural_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 40: {
                procedural_foreach_stmt(_t);
                _t = _retTree;
                break;
            }
            case 44: {
                procedural_if_stmt(_t);
                _t = _retTree;
                break;
            }
            case 58: {
                procedural_match_stmt(_t);
                _t = _retTree;
                break;
            }
            case 75: {
                procedural_randomization_stmt(_t);
                _t = _retTree;
                break;
            }
            case 106: {
                procedural_break_stmt(_t);
                _t = _retTree;
                break;
            }
            case 107: {
                procedural_continue_stmt(_t);
                _t = _retTree;
                break;
            }
            case 108: {
                procedural_return_stmt(_t);
                _t = _retTree;
                break;
            }
            case 123: {
                procedural_compile_if(_t);
                _t = _retTree;
                break;
            }
            case 162: {
                AST __t856 = _t;
                match(_t, 162);
                _t = _t.getFirstChild();
                // This subtree must hold exactly one token 93 child; anything else is reported as
                // a mismatch.
                match(_t, 93);
                _t = _t.getNextSibling();
                _t = __t856;
                _t = _t.getNextSibling();
                break;
            }
            case 163: {
                AST __t859 = _t;
                match(_t, 163);
                _t = _t.getFirstChild();
                ref_path(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // The assignment part is optional; token 3 marks a bare reference path with no
                    // assignment.
                    switch (_t.getType()) {
                    case 236:
                    case 265:
                    case 266:
                    case 270:
                    case 271:
                    case 273:
                    case 274: {
                        assign_op_expression(_t);
                        _t = _retTree;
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
                _t = __t859;
                _t = _t.getNextSibling();
                break;
            }
            case 164: {
                procedural_sequence_block_stmt(_t);
                _t = _retTree;
                break;
            }
            case 165: {
                procedural_data_declaration(_t);
                _t = _retTree;
                break;
            }
            case 166:
            case 167:
            case 168: {
                procedural_repeat_stmt(_t);
                _t = _retTree;
                break;
            }
            case 169: {
                AST __t861 = _t;
                match(_t, 169);
                _t = _t.getFirstChild();
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // An optional leading token 101 may precede the call; otherwise the next node
                    // must be able to start a function-call reference.
                    switch (_t.getType()) {
                    case 101: {
                        match(_t, 101);
                        _t = _t.getNextSibling();
                        break;
                    }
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
                    case 93:
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                    case 200:
                    case 204:
                    case 276:
                    case 277: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                    }
                }
                function_call(_t);
                _t = _retTree;
                _t = __t861;
                _t = _t.getNextSibling();
                break;
            }
            default: {
                throw getNoViableAltException(_t);
            }
            }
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
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

}
