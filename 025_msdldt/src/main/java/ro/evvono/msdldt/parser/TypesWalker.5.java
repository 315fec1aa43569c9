package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker over the parsed AST that attaches predefined scenario and modifier types to
 * invocation nodes. Every rule method takes the subtree root in _t and leaves the next node to
 * visit in _retTree, so a caller must read _retTree straight after each call before invoking
 * another rule.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

    private RfProject rfp;
    private ParserPath parserPath;
    private int fileIndex;
    private RfFileDef fileDef;

    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

    public final void emit_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            // Kept apart from invocation_begin because ASTNULL is a placeholder node, not a real
            // tree node. Null here skips the semantic step below, which needs a real node to look
            // up and store results on.
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 14);
            _t = _t.getFirstChild();

            // A node without children gets ASTNULL, so the type switch below reports a
            // no-viable-alternative error instead of throwing a NullPointerException.
            if (_t == null) {
                _t = ASTNULL;
            }
            // The optional label is the only thing that may come before the target expression:
            // type 90 means no label and falls through, 94 means a label is walked first.
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            // continue after the invocation node itself
            _t = invocation_begin;
            _t = _t.getNextSibling();
            // Semantic actions run only when not guessing. During syntactic predicates the walk
            // must leave the model untouched so it can be rolled back.
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        // The scenario is resolved from the invocation node itself, not from the
                        // walked hierarchical expression, whose result is not kept.
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        // This reads the RfField stored on the node earlier, and the write below
                        // stores it back. The node must already carry a transient RfField, or
                        // setAssociatedType would be called on whatever getTransientResult returns
                        // for a missing entry.
                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            // Inside a guess the error must propagate so the predicate fails. Otherwise it is
            // reported and the walk recovers.
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            // Recovery skips one sibling from wherever the cursor stopped. That may be inside the
            // invocation's children rather than after the node, so the caller can resume at a
            // child position.
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks a dotted path under node 90. Zero or more elements are separated by 140 tokens, and an
     * empty path such as an immediate 3 or 140 is accepted.
     */
    public final void hierarchical_expr(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST hierarchical_expr_begin = _t;
            match(_t, 90);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                // Types 3 and 140 are accepted with no first element, so a path may start with a
                // separator. The loop below then walks 140-element pairs.
                case 3:
                case 140: {
                    break;
                }
                case 29:
                case 89:
                case 95:
                case 144: {

                    hierarchical_expr_element(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if (_t.getType() == 140) {
                    match(_t, 140);
                    _t = _t.getNextSibling();

                    hierarchical_expr_element(_t);
                    _t = _retTree;
                } else {
                    // The loop ends at the first child that is not a separator. Any remaining
                    // children are skipped by jumping to the parent's sibling.
                    _t = hierarchical_expr_begin;
                    _t = _t.getNextSibling();
                    break;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Same shape as emit_scenario_invocation, but the target is a qualified event. The unlabelled
     * case therefore starts with type 91 instead of 90.
     */
    public final void wait_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 65);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Call form of a scenario invocation, sharing the label, hierarchical path and type-binding
     * steps with emit_scenario_invocation.
     */
    public final void call_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 7);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Modifier invocations bind to a predefined modifier looked up by the node's text, instead of
     * going through SemanticUtils as scenarios do.
     */
    public final void in_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 27);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            // The invocation node is passed on so with_block can tie its contents to this
            // invocation. It is null when the node was ASTNULL.
            with_block(_t, invocation);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        // The lookup key is the keyword text of the invocation node, for example
                        // "in", not the target path walked above.
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * The on modifier takes an event target followed by a scenario block. Both must be walked
     * before the cursor jumps back to the node's sibling.
     */
    public final void on_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 40);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            scenario_invocation_block(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * The until modifier takes only an event target, with no block after it.
     */
    public final void until_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 64);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks the children of a statements node (76) until the first child whose type is outside
     * _tokenSet_3. An empty statements node is valid.
     */
    public final void statements(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST statements_begin = _t;
            match(_t, 76);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                // _tokenSet_3 must hold exactly the types handled by statement. A type in the set
                // but not in that switch would raise an error instead of ending the loop.
                if ((_tokenSet_3.member(_t.getType()))) {
                    statement(_t);
                    _t = _retTree;
                } else {
                    _t = statements_begin;
                    _t = _t.getNextSibling();
                    break;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 4: {

                    actor_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 153: {

                    import_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 58: {

                    enum_type_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 50: {

                    scenario_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 54: {

                    struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 34: {

                    modifier_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 79: {

                    extend_enum_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 80: {

                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 81: {

                    extend_scenario_statement(_t);
                    _t = _retTree;
                    break;
                }
                // Type 70 is consumed as a single node with no children, and nothing is recorded
                // for it.
                case 70: {
                    match(_t, 70);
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Only checks the shape: an import node whose first child is type 154. Nothing is resolved for
     * imports here.
     */
    public final void import_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST import_statement_begin = _t;
            match(_t, 153);
            _t = _t.getFirstChild();

            AST import_statement_end = _t;
            match(_t, 154);
            _t = _t.getNextSibling();

            _t = import_statement_begin;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Dispatches one struct body member by node type. Types 70 and 45 are consumed as single nodes
     * with no action.
     */
    public final void struct_member(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 23:
                case 30: {

                    constraint_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 80: {

                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 34: {

                    modifier_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                // These four types are all handed to modifier_invocation. That includes 27, 40 and
                // 64, the node types matched by in_, on_ and until_modifier_invocation.
                case 27:
                case 40:
                case 64:
                case 100: {

                    modifier_invocation(_t);
                    _t = _retTree;
                    break;
                }
                case 9: {

                    external_method_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 70: {
                    match(_t, 70);
                    _t = _t.getNextSibling();
                    break;
                }
                case 45: {
                    match(_t, 45);
                    _t = _t.getNextSibling();
                    break;
                }
                case 48: {

                    record_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 19: {

                    event_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 98: {

                    field_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 59: {

                    trace_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 12: {

                    do_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 8: {

                    cover_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 52: {

                    set_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 50: {

                    scenario_struct_member(_t);
                    _t = _retTree;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Type 30 is an inline constraint with an optional qualifier (10 or 53) before the expression.
     * Type 23 is delegated to for_modifier_invocation.
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 30: {

                    AST constraint_declaration_begin = _t;
                    match(_t, 30);
                    _t = _t.getFirstChild();

                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        case 10: {
                            match(_t, 10);
                            _t = _t.getNextSibling();
                            break;
                        }
                        case 53: {
                            match(_t, 53);
                            _t = _t.getNextSibling();
                            break;
                        }
                        // These types can start an expression, so the qualifier is absent. Any
                        // other type is an error before expression is reached.
                        case 5:
                        case 21:
                        case 27:
                        case 38:
                        case 42:
                        case 60:
                        case 66:
                        case 74:
                        case 75:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 88:
                        case 90:
                        case 122:
                        case 123:
                        case 130:
                        case 131:
                        case 132:
                        case 133:
                        case 134:
                        case 135:
                        case 136:
                        case 137:
                        case 138:
                        case 139:
                        case 143:
                        case 152: {
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    expression(_t);
                    _t = _retTree;

                    _t = constraint_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
                }
                case 23: {

                    for_modifier_invocation(_t);
                    _t = _retTree;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Cover, record and trace declarations all take zero or more arguments whose types are in
     * _tokenSet_4, each walked by cover_argument.
     */
    public final void cover_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST cover_declaration_begin = _t;
            match(_t, 8);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = cover_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void record_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST record_declaration_begin = _t;
            match(_t, 48);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = record_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void trace_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST trace_declaration_begin = _t;
            match(_t, 59);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = trace_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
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
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Requires exactly an identifier followed by an expression as the first two children. Any
     * later children are skipped.
     */
    public final void set_struct_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST set_struct_statement_begin = _t;
            match(_t, 52);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;

            _t = set_struct_statement_begin;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }
} // end class TypesWalker
