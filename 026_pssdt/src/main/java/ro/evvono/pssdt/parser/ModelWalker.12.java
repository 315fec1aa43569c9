package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActivityDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.ISchedulingInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;

/**
 * Tree walker over activity ASTs. When compiling, it builds elaboration descriptors and ranges as
 * it walks.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {
    // capture the parserpath
    private ParserPath parserPath;
    /**
     * Gates every model-building action. When false, the walker only checks the shape of the tree.
     */
    private boolean isCompile;
    /**
     * Receives every pushed activity descriptor and is also handed to the labeled descriptors.
     */
    private Solver solver;

    /**
     * Lookahead sets built once per class. Membership in them decides loop exits and alternatives;
     * for example, leaving _tokenSet_13 ends a statement block.
     */
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());


    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());


    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());


    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());


    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());


    public final void range_expr_cd(AST _t, Expression.InRange expr) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            Expression expr1 = null;
            Expression expr2 = null;
            {
                // Subtree walk: keep the root and walk its children. Then restore the root and
                // step to its next sibling, so _retTree points past the whole subtree.
                AST __t1321 = _t;
                match(_t, 211);
                _t = _t.getFirstChild();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        // These types mean there is no leading expression: 212 and 213 start the
                        // bound children, and 3 is ASTNULL's type, an empty child list. Every type
                        // in the next group starts an expression.
                        case 3:
                        case 212:
                        case 213: {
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

                            expr1 = expression_cd(_t);
                            _t = _retTree;

                            // Actions run only outside predicate guessing, so a guess never
                            // changes the bounds or the model.
                            if (inputState.guessing() == 0) {
                                try {
                                    // A single leading expression gives a one-value range, with
                                    // both bounds set to it. For example, a lone 5 ends as
                                    // addInRange(5, 5) unless a bound child follows.
                                    expr2 = expr1;
                                } catch (Exception ex) {
                                    userExceptionHandler(ex);
                                }
                            }
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        case 3:
                        case 213: {
                            break;
                        }
                        // A 212 child replaces only the lower bound. expr2 still holds the leading
                        // expression unless a 213 child follows.
                        case 212: {
                            AST __t1323 = _t;
                            match(_t, 212);
                            _t = _t.getFirstChild();

                            expr1 = expression_cd(_t);
                            _t = _retTree;
                            _t = __t1323;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        case 3: {
                            break;
                        }
                        case 213: {
                            AST __t1324 = _t;
                            match(_t, 213);
                            _t = _t.getFirstChild();

                            // A 213 child sets the upper bound. When there is no leading
                            // expression, a missing 212 or 213 child leaves that bound null, so
                            // addInRange can get null on either side.
                            expr2 = expression_cd(_t);
                            _t = _retTree;
                            _t = __t1324;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                _t = __t1321;
                _t = _t.getNextSibling();

                if (inputState.guessing() == 0) {
                    try {
                        // The range is recorded only while compiling and with a target; the walk
                        // itself runs either way.
                        if (this.isCompile && expr != null)
                            expr.addInRange(expr1, expr2);
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
            }
        } catch (RecognitionException ex) {
            // During a syntactic-predicate guess the error is rethrown so the guess fails.
            // Otherwise it is reported, one node is skipped, and the caller resumes at the next
            // sibling.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
        }
        _retTree = _t;
    }

    /**
     * Walks one activity item of actionInstance and, when compiling, hands its descriptors to the
     * solver.
     */
    public final void internalAddActivityDescriptors(AST _t, ActionInstance actionInstance, boolean isSelectBranch) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        ActivityDescriptor activityDescriptor = null;

        try {      // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                    case 94: {
                        AST __t2850 = _t;
                        match(_t, 94);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        {
                            _loop2852:
                            do {
                                if (_t == null) _t = ASTNULL;
                                // Zero or more 183 parameters may follow the identifier before the
                                // block.
                                if ((_t.getType() == 183)) {

                                    symbol_param(_t);
                                    _t = _retTree;
                                } else {
                                    break _loop2852;
                                }

                            } while (true);
                        }


                        // Statements inside an unwrapped block are pushed by
                        // activity_stmt_block_ad, and only when actionInstance is non-null.
                        activity_stmt_block_ad(_t, actionInstance);
                        _t = _retTree;
                        _t = __t2850;
                        _t = _t.getNextSibling();
                        break;
                    }
                    case 6: {
                        AST __t2854 = _t;
                        match(_t, 6);
                        _t = _t.getFirstChild();

                        activity_stmt_block_ad(_t, actionInstance);
                        _t = _retTree;
                        _t = __t2854;
                        _t = _t.getNextSibling();
                        break;
                    }
                    default: {
                        if (_t == null) _t = ASTNULL;
                        // Node types 65, 82, 84 and 144 are unwrapped as blocks only outside a
                        // select branch. With isSelectBranch set they fall through to the
                        // _tokenSet_13 test. If accepted there, they are walked as one statement
                        // whose descriptor is pushed directly.
                        if (_t.getType() == 65 && !isSelectBranch) {
                            AST __t2856 = _t;
                            match(_t, 65);
                            _t = _t.getFirstChild();
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                    // Types 113 to 116 start an optional join spec. The other
                                    // listed types, with 3 meaning an empty body, begin the
                                    // statement block itself.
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
                                    case 138:
                                    case 139:
                                    case 142:
                                    case 144:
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

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2856;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == 82 && !isSelectBranch) {
                            AST __t2857 = _t;
                            match(_t, 82);
                            _t = _t.getFirstChild();
                            {
                                if (_t == null) _t = ASTNULL;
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
                                    case 138:
                                    case 139:
                                    case 142:
                                    case 144:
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

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2857;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == 84 && !isSelectBranch) {
                            AST __t2858 = _t;
                            match(_t, 84);
                            _t = _t.getFirstChild();

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2858;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == 144 && !isSelectBranch) {
                            AST __t2859 = _t;
                            match(_t, 144);
                            _t = _t.getFirstChild();

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2859;
                            _t = _t.getNextSibling();
                        } else if (_tokenSet_13.member(_t.getType())) {

                            // This single-statement path pushes at once and has no actionInstance
                            // check, unlike block contents. A null descriptor means the statement
                            // yields no activity.
                            activityDescriptor = activity_stmt_ad(_t, actionInstance);
                            _t = _retTree;

                            if (inputState.guessing() == 0) {
                                try {
                                    // push the activity if it was successfully created
                                    if (this.isCompile) {
                                        if (activityDescriptor != null) {
                                            solver.pushActivityDescriptor(activityDescriptor);
                                        }
                                    }
                                } catch (Exception ex) {
                                    userExceptionHandler(ex);
                                }
                            }
                        } else {
                            throw getNoViableAltException(_t);
                        }
                    }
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
        }
        _retTree = _t;
    }

    /**
     * Walks statements while they are in _tokenSet_13 and stops at the first other node. An empty
     * run is allowed and pushes nothing.
     */
    public final void activity_stmt_block_ad(AST _t, ActionInstance actionInstance) throws RecognitionException {

        ActivityDescriptor activityDescriptor = null;
        List<ActivityDescriptor> activityDescriptors = new ArrayList<ActivityDescriptor>();

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            {
                _loop2869:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_tokenSet_13.member(_t.getType())) {

                        activityDescriptor = activity_stmt_ad(_t, actionInstance);
                        _t = _retTree;
                        // Descriptors are only collected while compiling outside a guess;
                        // otherwise the list stays empty and nothing is pushed.
                        if (inputState.guessing() == 0) {
                            try {
                                if (this.isCompile) {
                                    if (activityDescriptor != null) {
                                        activityDescriptors.add(activityDescriptor);
                                    }
                                }
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                    } else {
                        break _loop2869;
                    }

                } while (true);
            }
            // Pushing waits until every statement of the block has been walked and its descriptor
            // built.
            if (inputState.guessing() == 0) {
                try {
                    // pushed in reverse order
                    if (this.isCompile && actionInstance != null) {
                        // Statements A, B, C are pushed as C, B, A. One try covers the whole loop,
                        // so an exception from one push goes to userExceptionHandler and the rest
                        // are not pushed.
                        for (int i = activityDescriptors.size() - 1; i >= 0; i--) {
                            solver.pushActivityDescriptor(activityDescriptors.get(i));
                        }
                    }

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
        }
        _retTree = _t;
    }

    /**
     * A data type followed by its identifier; nothing is built.
     */
    public final void symbol_param(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            data_type(_t);
            _t = _retTree;

            identifier(_t);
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
        }
        _retTree = _t;
    }

    /**
     * Walks one join spec; nothing is built or returned.
     */
    public final void activity_join_spec(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch (_t.getType()) {
                case 113: {
                    AST __t2889 = _t;
                    match(_t, 113);
                    _t = _t.getFirstChild();

                    {
                        // Node 113 needs at least one identifier child; with none,
                        // NoViableAltException is thrown.
                        int _cnt2891 = 0;
                        _loop2891:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_3.member(_t.getType())) {

                                identifier(_t);
                                _t = _retTree;
                            } else {
                                if (_cnt2891 >= 1) {
                                    break _loop2891;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt2891++;
                        } while (true);
                    }
                    _t = __t2889;
                    _t = _t.getNextSibling();

                    break;
                }
                case 114: {
                    AST __t2892 = _t;
                    match(_t, 114);
                    _t = _t.getFirstChild();

                    // Nodes 114 and 116 each wrap one expression, walked with expression rather
                    // than expression_cd.
                    expression(_t);
                    _t = _retTree;
                    _t = __t2892;
                    _t = _t.getNextSibling();

                    break;
                }
                case 115: {
                    // Node 115 is a leaf, matched and stepped past with no children.
                    match(_t, 115);
                    _t = _t.getNextSibling();

                    break;
                }
                case 116: {
                    AST __t2893 = _t;
                    match(_t, 116);
                    _t = _t.getFirstChild();

                    expression(_t);
                    _t = _retTree;
                    _t = __t2893;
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
        }
        _retTree = _t;
    }

    /**
     * Walks one activity statement and returns its descriptor. Only the labeled form and the forms
     * sent to activity_label_stmt_ad can yield one; every other form returns null.
     */
    public final ActivityDescriptor activity_stmt_ad(AST _t, ActionInstance actionInstance) throws RecognitionException {

        ActivityDescriptor activityDescriptor = null;
        String label = null;
        // Line info comes from the incoming node before any ASTNULL substitution. Only its line is
        // used, and only by the labeled descriptors built below.
        LineInfo lineInfo = this.getLineInfo(_t);

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch (_t.getType()) {
                case 10: {
                    AST __t2861 = _t;
                    match(_t, 10);
                    _t = _t.getFirstChild();

                    // Node 10 holds at least two hierarchical ids, one required and then one or
                    // more.
                    hierarchical_id(_t);
                    _t = _retTree;
                    {
                        int _cnt214 = 0;
                        _loop214:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_9.member(_t.getType())) {

                                hierarchical_id(_t);
                                _t = _retTree;
                            } else {
                                if (_cnt214 >= 1) {
                                    break _loop214;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt214++;
                        } while (true);
                    }
                    _t = __t2861;
                    _t = _t.getNextSibling();

                    break;
                }
                case 21: {
                    AST __t2862 = _t;
                    match(_t, 21);
                    _t = _t.getFirstChild();

                    constraint_item_block_ad(_t);
                    _t = _retTree;
                    _t = __t2862;
                    _t = _t.getNextSibling();

                    break;
                }
                case 29:
                case 40:
                case 44:
                case 58:
                case 65:
                case 82:
                case 83:
                case 84:
                case 93:
                case 144:
                case 146:
                case 147:
                case 148:
                case 149:
                case 181: {

                    // Unlabeled statements use the same walker as labeled ones, with a null label.
                    activityDescriptor = activity_label_stmt_ad(_t, null, actionInstance);
                    _t = _retTree;
                    break;
                }
                case 138: {
                    AST __t2864 = _t;
                    match(_t, 138);
                    _t = _t.getFirstChild();

                    type_identifier(_t);
                    _t = _retTree;
                    {
                        int _cnt219 = 0;
                        _loop219:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_3.member(_t.getType())) {

                                identifier(_t);
                                _t = _retTree;
                                {
                                    if (_t == null) _t = ASTNULL;
                                    switch (_t.getType()) {
                                        // Each identifier may carry a 232 array dimension. The
                                        // listed types, including 3 for the end of the children,
                                        // mean there is no dimension.
                                        case 3:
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
                                        case 277: {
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
                            } else {
                                if (_cnt219 >= 1) {
                                    break _loop219;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt219++;
                        } while (true);
                    }
                    _t = __t2864;
                    _t = _t.getNextSibling();

                    break;
                }
                case 139: {

                    activity_data_field_ad(_t);
                    _t = _retTree;
                    break;
                }
                case 142: {
                    AST __t2863 = _t;
                    match(_t, 142);
                    _t = _t.getFirstChild();

                    label = activity_stmt_label_ad(_t);
                    _t = _retTree;

                    if (inputState.guessing() == 0) {
                        try {
                            // A labeled statement gets its descriptor here unless its node type is
                            // 84, 65, 82, 29 or 149; those are left to activity_label_stmt_ad
                            // below. The descriptor kind follows the scheduling parent of
                            // actionInstance, and any other parent kind leaves it null. The node
                            // stored is the statement following the label.
                            if (this.isCompile)
                                if (label != null && _t != null)
                                    if (_t.getType() != 84 && _t.getType() != 65 && _t.getType() != 82 && _t.getType() != 29 && _t.getType() != 149) {
                                        ISchedulingInstance instance = ActionInstance.getSchedulingParentInstance(actionInstance);
                                        if (instance instanceof ActionInstance.SequenceActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.SequenceDescriptor(solver, actionInstance,
                                                    _t, label, lineInfo.line, this.parserPath);
                                        } else if (instance instanceof ActionInstance.ParallelActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.ParallelDescriptor(solver, actionInstance, _t, label, null, lineInfo.line, this.parserPath);
                                        } else if (instance instanceof ActionInstance.ScheduleActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.ScheduleDescriptor(solver, actionInstance, _t, label, null, lineInfo.line, this.parserPath);
                                        }
                                    }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                    {
                        if (_t == null) _t = ASTNULL;
                        // The choice between the two walkers depends on the action above. With no
                        // descriptor, the labeled statement must be in _tokenSet_14 and goes to
                        // activity_label_stmt_ad with the label. That covers not compiling,
                        // guessing, a null label, an excluded node type and any other parent kind.
                        if (_tokenSet_14.member(_t.getType()) && activityDescriptor == null) {

                            activityDescriptor = activity_label_stmt_ad(_t, label, actionInstance);
                            _t = _retTree;
                        } else {
                            // A built descriptor forces this path. The statement must then be in
                            // _tokenSet_15 and is walked by activity_label_stmt, which builds
                            // nothing more. With no descriptor and no _tokenSet_14 match, the walk
                            // fails here.
                            if (!_tokenSet_15.member(_t.getType()) || activityDescriptor == null) {
                                throw getNoViableAltException(_t);
                            }

                            activity_label_stmt(_t);
                            _t = _retTree;
                        }
                    }
                    _t = __t2863;
                    _t = _t.getNextSibling();

                    break;
                }
                case 150: {

                    action_scheduling_constraint_ad(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            // After a reported error the method still returns: a descriptor built before the
            // failure, or null.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
        }
        _retTree = _t;
        return activityDescriptor;
    }

    /**
     * Walks a 150 node: an optional 87 leaf, then a 65 or 84 leaf, then one or more hierarchical
     * ids. Nothing is built.
     */
    public final void action_scheduling_constraint_ad(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            AST __t2997 = _t;
            match(_t, 150);
            _t = _t.getFirstChild();
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                    case 87: {
                        match(_t, 87);
                        _t = _t.getNextSibling();
                        break;
                    }
                    // An absent 87 leaf is detected by the current node already being 65 or 84.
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
                if (_t == null) _t = ASTNULL;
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
                int _cnt2999 = 0;
                _loop2999:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_tokenSet_9.member(_t.getType())) {

                        hierarchical_id(_t);
                        _t = _retTree;
                    } else {
                        if (_cnt2999 >= 1) {
                            break _loop2999;
                        } else {
                            throw getNoViableAltException(_t);
                        }
                    }

                    _cnt2999++;
                } while (true);
            }
            _t = __t2997;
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
        }
        _retTree = _t;
    }

    /**
     * Walks a 139 wrapper around one data declaration; nothing is built or returned.
     */
    public final void activity_data_field_ad(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            AST __t2895 = _t;
            match(_t, 139);
            _t = _t.getFirstChild();

            data_declaration(_t);
            _t = _retTree;
            _t = __t2895;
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
        }
        _retTree = _t;
    }

}
