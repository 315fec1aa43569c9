package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

    /**
     * Bit set of token types tested by activity_join_spec to decide whether another identifier
     * child follows; built once when the class loads.
     */
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    /**
     * Walks a node of type 181 whose children are an identifier followed by a function parameter
     * list, then leaves _retTree at the node's next sibling.
     */
    public final void symbol_call(AST _t) throws RecognitionException {

        // Holds the node the rule started on, mapping the ASTNULL sentinel back to null; it is not
        // read later in this rule.
        AST symbol_call_AST_in = (_t == ASTNULL) ? null : (AST)_t;
        Runnable finalRunnable = null;

        try {      // for error handling
            AST __t662 = _t;
            match(_t,181);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            function_parameter_list(_t);
            _t = _retTree;
            // Restore the saved root before stepping to its sibling; the child walk left _t inside
            // the subtree, and stepping from there would skip or misread following siblings.
            _t = __t662;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            // During syntactic-predicate guessing (guessing() > 0) the error must propagate so the
            // predicate can fail and try another alternative; only on the real pass is it reported
            // and the walk resynchronised.
            if( inputState.guessing() == 0 )  {
                reportError(ex);
                // Recovery skips just the current node by moving to its next sibling, so the
                // caller resumes walking after the bad subtree instead of aborting the whole tree.
                if ( _t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        // _retTree is how every rule hands its ending position back to the caller, which reads it
        // right after each call; it must be set on both the success and the recovered-error path.
        _retTree = _t;
    }

    /**
     * Walks one expression subtree and leaves _retTree on the node after it. Leaf types (36, 60,
     * 96) are matched and skipped; operator nodes are entered, their operands walked recursively,
     * and the walk returns to the operator's sibling. An unlisted type throws NoViableAlt, which
     * is reported and skipped unless guessing.
     */
    public final void expression(AST _t) throws RecognitionException {

        AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
        Runnable finalRunnable = null;

        try {      // for error handling
            // A null node is replaced by the ASTNULL sentinel so getType() can be called without a
            // null check; ASTNULL's type matches no case here, so a missing operand ends in the
            // default branch.
            if (_t==null) _t=ASTNULL;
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
                case 93:
                case 109:
                case 110:
                case 111:
                case 112:
                case 200:
                case 204:
                case 276:
                case 277:
                {
                    ref_path(_t);
                    _t = _retTree;
                    break;
                }
                case 36:
                {
                    match(_t,36);
                    _t = _t.getNextSibling();
                    break;
                }
                case 49:
                {
                    // The first child of a 49 node is an expression; what follows is either a
                    // single expression or one or more range_expr children (type 211).
                    AST __t663 = _t;
                    match(_t,49);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t==null) _t=ASTNULL;
                        switch ( _t.getType()) {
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
                            // Type 118 takes a casting type as its first child and the expression
                            // being cast as its second.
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
                            case 282:
                            {
                                expression(_t);
                                _t = _retTree;
                                break;
                            }
                            case 211:
                            {
                                int _cnt641=0;
                                _loop641:
                                do {
                                    if (_t==null) _t=ASTNULL;
                                    if ((_t.getType()==211)) {
                                        range_expr(_t);
                                        _t = _retTree;
                                    }
                                    else {
                                        // A one-or-more loop: the first non-matching node ends the
                                        // loop only after at least one range_expr has been walked,
                                        // so a 211 branch with zero ranges raises NoViableAlt
                                        // rather than silently matching nothing.
                                        if ( _cnt641>=1 ) { break _loop641; } else {throw getNoViableAltException(_t);}
                                    }

                                    _cnt641++;
                                } while (true);
                                break;
                            }
                            default:
                            {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    _t = __t663;
                    _t = _t.getNextSibling();
                    break;
                }
                case 60:
                {
                    // Nodes with two expression children are binary operators: the left operand is
                    // walked first, then the right, each leaving _retTree at the next child.
                    match(_t,60);
                    // Types 192 to 198 carry exactly one expression child, i.e. unary forms; a
                    // second child would be left unvisited because the walk jumps back to the
                    // saved root.
                    _t = _t.getNextSibling();
                    break;
                }
                case 96:
                {
                    match(_t,96);
                    _t = _t.getNextSibling();
                    break;
                }
                case 118:
                {
                    AST __t664 = _t;
                    match(_t,118);
                    _t = _t.getFirstChild();
                    casting_type(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t664;
                    _t = _t.getNextSibling();
                    break;
                }
                case 128:
                {
                    compile_has_expr(_t);
                    _t = _retTree;
                    break;
                }
                case 130:
                case 131:
                case 132:
                case 133:
                {
                    aggregate_literal(_t);
                    _t = _retTree;
                    break;
                }
                case 191:
                {
                    AST __t665 = _t;
                    match(_t,191);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t665;
                    _t = _t.getNextSibling();
                    break;
                }
                case 192:
                {
                    AST __t666 = _t;
                    match(_t,192);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t666;
                    _t = _t.getNextSibling();
                    break;
                }
                case 193:
                {
                    AST __t667 = _t;
                    match(_t,193);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t667;
                    _t = _t.getNextSibling();
                    break;
                }
                case 194:
                {
                    AST __t668 = _t;
                    match(_t,194);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t668;
                    _t = _t.getNextSibling();
                    break;
                }
                case 195:
                {
                    AST __t669 = _t;
                    match(_t,195);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t669;
                    _t = _t.getNextSibling();
                    break;
                }
                case 196:
                {
                    AST __t670 = _t;
                    match(_t,196);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t670;
                    _t = _t.getNextSibling();
                    break;
                }
                case 197:
                {
                    AST __t671 = _t;
                    match(_t,197);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t671;
                    _t = _t.getNextSibling();
                    break;
                }
                case 198:
                {
                    AST __t672 = _t;
                    match(_t,198);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t672;
                    _t = _t.getNextSibling();
                    break;
                }
                case 202:
                case 281:
                case 282:
                {
                    string(_t);
                    _t = _retTree;
                    break;
                }
                case 207:
                case 208:
                case 209:
                {
                    number(_t);
                    _t = _retTree;
                    break;
                }
                case 239:
                {
                    AST __t673 = _t;
                    match(_t,239);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t673;
                    _t = _t.getNextSibling();
                    break;
                }
                case 240:
                {
                    AST __t674 = _t;
                    match(_t,240);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t674;
                    _t = _t.getNextSibling();
                    break;
                }
                case 241:
                {
                    AST __t675 = _t;
                    match(_t,241);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t675;
                    _t = _t.getNextSibling();
                    break;
                }
                case 242:
                {
                    AST __t676 = _t;
                    match(_t,242);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t676;
                    _t = _t.getNextSibling();
                    break;
                }
                case 243:
                {
                    AST __t677 = _t;
                    match(_t,243);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t677;
                    _t = _t.getNextSibling();
                    break;
                }
                case 244:
                {
                    AST __t678 = _t;
                    match(_t,244);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t678;
                    _t = _t.getNextSibling();
                    break;
                }
                case 247:
                {
                    AST __t679 = _t;
                    match(_t,247);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t679;
                    _t = _t.getNextSibling();
                    break;
                }
                case 248:
                {
                    AST __t680 = _t;
                    match(_t,248);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t680;
                    _t = _t.getNextSibling();
                    break;
                }
                case 250:
                {
                    AST __t681 = _t;
                    match(_t,250);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    // Type 250 is the only operator here with three expression children, walked in
                    // order before returning to the node's sibling.
                    _t = __t681;
                    _t = _t.getNextSibling();
                    break;
                }
                case 251:
                {
                    AST __t682 = _t;
                    match(_t,251);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t682;
                    _t = _t.getNextSibling();
                    break;
                }
                case 253:
                {
                    AST __t683 = _t;
                    match(_t,253);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t683;
                    _t = _t.getNextSibling();
                    break;
                }
                case 254:
                {
                    AST __t684 = _t;
                    match(_t,254);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t684;
                    _t = _t.getNextSibling();
                    break;
                }
                case 255:
                {
                    AST __t685 = _t;
                    match(_t,255);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t685;
                    _t = _t.getNextSibling();
                    break;
                }
                case 256:
                {
                    AST __t686 = _t;
                    match(_t,256);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t686;
                    _t = _t.getNextSibling();
                    break;
                }
                case 257:
                {
                    AST __t687 = _t;
                    match(_t,257);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t687;
                    _t = _t.getNextSibling();
                    break;
                }
                case 258:
                {
                    AST __t688 = _t;
                    match(_t,258);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t688;
                    _t = _t.getNextSibling();
                    break;
                }
                case 259:
                {
                    AST __t689 = _t;
                    match(_t,259);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t689;
                    _t = _t.getNextSibling();
                    break;
                }
                case 260:
                {
                    AST __t690 = _t;
                    match(_t,260);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t690;
                    _t = _t.getNextSibling();
                    break;
                }
                case 264:
                {
                    AST __t691 = _t;
                    match(_t,264);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t691;
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex) {
            if( inputState.guessing() == 0 )  {
                reportError(ex);
                if ( _t!=null) {_t = _t.getNextSibling();}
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
     * Walks a 211 node with up to three ordered, optional parts: a leading expression, then a 212
     * child wrapping one expression, then a 213 child wrapping one expression. Each part may be
     * absent but they cannot appear out of order, since each switch only accepts later parts or
     * end-of-children.
     */
    public final void range_expr(AST _t) throws RecognitionException {

        AST range_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
        Runnable finalRunnable = null;

        try {      // for error handling
            AST __t756 = _t;
            match(_t,211);
            _t = _t.getFirstChild();
            {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                    // Type 3 is the tree end marker (EOF) seen after the last child; together with
                    // 212 and 213 it means the leading expression is absent, so nothing is
                    // consumed.
                    case 3:
                    case 212:
                    case 213:
                    {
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
                    case 282:
                    {
                        expression(_t);
                        _t = _retTree;
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                    case 212:
                    {
                        AST __t758 = _t;
                        match(_t,212);
                        _t = _t.getFirstChild();
                        expression(_t);
                        _t = _retTree;
                        _t = __t758;
                        _t = _t.getNextSibling();
                        break;
                    }
                    // With no 212 part, the node may still end here or go straight to a 213 part.
                    case 3:
                    case 213:
                    {
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                    case 213:
                    {
                        AST __t760 = _t;
                        match(_t,213);
                        _t = _t.getFirstChild();
                        expression(_t);
                        _t = _retTree;
                        _t = __t760;
                        _t = _t.getNextSibling();
                        break;
                    }
                    // Only end-of-children may follow the final part; any other node type is an
                    // error.
                    case 3:
                    {
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t756;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if( inputState.guessing() == 0 )  {
                reportError(ex);
                if ( _t!=null) {_t = _t.getNextSibling();}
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
     * Walks one join specification, picked by node type: 113 holds one or more identifiers, 114
     * and 116 each wrap a single expression, and 115 is a leaf with no children.
     */
    public final void activity_join_spec(AST _t) throws RecognitionException {

        AST activity_join_spec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
        Runnable finalRunnable = null;

        try {      // for error handling
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
                case 113:
                {
                    AST __t968 = _t;
                    match(_t,113);
                    _t = _t.getFirstChild();
                    {
                        int _cnt487=0;
                        _loop487:
                        do {
                            if (_t==null) _t=ASTNULL;
                            // _tokenSet_3 lists the node types that can start an identifier;
                            // membership is checked here so the loop ends cleanly at the first
                            // child that is not one.
                            if ((_tokenSet_3.member(_t.getType()))) {
                                identifier(_t);
                                _t = _retTree;
                            }
                            else {
                                // One-or-more rule: a 113 node whose first child is not in
                                // _tokenSet_3 throws, so the node must carry at least one
                                // identifier child; the loop stops at the first child outside the
                                // set.
                                if ( _cnt487>=1 ) { break _loop487; } else {throw getNoViableAltException(_t);}
                            }

                            _cnt487++;
                        } while (true);
                    }
                    _t = __t968;
                    _t = _t.getNextSibling();
                    break;
                }
                case 114:
                {
                    AST __t971 = _t;
                    match(_t,114);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t971;
                    _t = _t.getNextSibling();
                    break;
                }
                case 115:
                {
                    match(_t,115);
                    _t = _t.getNextSibling();
                    break;
                }
                case 116:
                {
                    AST __t972 = _t;
                    match(_t,116);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t972;
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex) {
            if( inputState.guessing() == 0 )  {
                reportError(ex);
                if ( _t!=null) {_t = _t.getNextSibling();}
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
