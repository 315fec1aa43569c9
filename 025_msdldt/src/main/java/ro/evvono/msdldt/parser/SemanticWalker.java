package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree parser that walks the tree for one file and resolves names against the project model. Every
 * rule leaves the next sibling of the node it consumed in _retTree, so callers always continue
 * from _retTree rather than from their own cursor.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    // Result of walking an expression. Elements that multiply go into mul and elements that divide
    // go into div, so a product like a*b/c gives mul=[a,b] and div=[c].
    public class RfExpressionResult {
        public List<RfNamedElement> mul = new ArrayList<RfNamedElement>();
        public List<RfNamedElement> div = new ArrayList<RfNamedElement>();

        /**
         * An enum scope exists only for a single unresolved-free operand with nothing dividing it.
         * For example, mul=[color] with div=[] yields color, while mul=[a,b] yields null.
         */
        public RfNamedElement getEnumScope() {
            return mul.size() == 1 && div.isEmpty() ? mul.get(0) : null;
        }

        /**
         * A null element is recorded as UNRESOLVED_ELEMENT, so the list sizes still count every
         * operand and getEnumScope does not treat a failed lookup as an absent operand.
         */
        public void addMultiplier(RfNamedElement elem) {
            if (elem == null)
                elem = UNRESOLVED_ELEMENT;
            mul.add(elem);
        }

        public void addDivider(RfNamedElement elem) {
            if (elem == null)
                elem = UNRESOLVED_ELEMENT;
            div.add(elem);
        }
    }

    // Shared marker for names that could not be resolved. Code compares against it by identity, so
    // it must stay a single instance.
    public static final RfNamedElement UNRESOLVED_ELEMENT = new RfDummyElement("[unresolved element]");
    private RfProject rfp;
    private IDVTFileInstance fileInstance;
    private ParserPath parserPath;
    private int fileIndex;
    private RfDefElement currentScopeLayer;
    private RfFileDef fileDef;
    private Determinant determinant;
    private boolean isCoverageDecl;

    private RfPredefinedType INT_TYPE;
    private RfPredefinedType STRING_TYPE;
    private RfPredefinedType BOOL_TYPE;
    private RfPredefinedType REAL_TYPE;
    private RfPredefinedType NULL_TYPE;

    private RfDummyField DUMMY_BOOL_TYPE_FIELD;
    private RfDummyField DUMMY_INT_TYPE_FIELD;
    private RfDummyField DUMMY_STRING_TYPE_FIELD;

    // The walk starts at file level: the scope layer is the file definition and the determinant is
    // the main one. Statement rules restore both of these when they finish.
    public SemanticWalker(RfProject rfp, MSDLFileInfo info, IDVTFileInstance fileInstance, RfFileDef fileDef) {
        super();
        this.rfp = rfp;
        this.parserPath = info.getParserPath();
        this.fileIndex = fileDef.getIndex();
        this.fileInstance = fileInstance;
        this.fileDef = fileDef;
        tokenNames = _tokenNames;
        determinant = RfPackage.MAIN_DETERMINANT;
        this.currentScopeLayer = fileDef;

        // Predefined types are looked up once per walker. The dummy fields below wrap them, so
        // these lookups must happen before those fields are built.
        INT_TYPE = rfp.getPredefinedType("int");
        STRING_TYPE = rfp.getPredefinedType("string");
        BOOL_TYPE = rfp.getPredefinedType("bool");
        REAL_TYPE = rfp.getPredefinedType("real");
        NULL_TYPE = rfp.getPredefinedType("null");

        DUMMY_BOOL_TYPE_FIELD = new RfDummyField(rfp, BOOL_TYPE);
        DUMMY_INT_TYPE_FIELD = new RfDummyField(rfp, INT_TYPE);
        DUMMY_STRING_TYPE_FIELD = new RfDummyField(rfp, STRING_TYPE);
    }
    
    /**
     * Rethrows recognition exceptions and logs any other exception raised
     * by user actions during the walk.
     */
    public final void userExceptionHandler( Exception ex ) throws RecognitionException
    {
        if( ex instanceof RecognitionException )
            throw (RecognitionException)ex;
        else
            DVTLogger.INSTANCE.logError(ex);
    }

    // Left empty on purpose so recognition errors are not reported. The catch blocks still skip
    // the offending node and the walk continues.
    public void reportError( RecognitionException ex ) {
    }

    // The meta string is expected in the form "line:offset", so "12:340" gives line 12 and offset
    // 340 with no length. A string with no colon or with non-numeric parts is logged, and the
    // result falls back to (-1,-1,-1), the same as a null string.
    protected final LineInfo metaToLineInfo(String meta) {
        if (meta != null) {
            try {
                int idx = meta.indexOf(':');
                int line = Integer.parseInt(meta.substring(0, idx));
                int offset = Integer.parseInt(meta.substring(idx + 1));
                return new LineInfo(line, offset, -1);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        return new LineInfo(-1, -1, -1);
    }

    protected LineInfo getLineInfo(AST node) {
        return new LineInfo(node.getLine(), node.getOffset(), -1);
    }

    // An access error is unwrapped to the element it wraps, so the stored result is always the
    // real element rather than the error wrapper.
    private final void setTransientResult(AST node, RfNamedElement result) {
        if (result instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)
            result = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) result).getElement();
        SemanticUtils.setTransientResult(node, result);
    }

    private final <T extends RfNamedElement> T getTransientResult(Class<T> clazz, AST node) {
        return (T) SemanticUtils.getTransientResult(clazz, node);
    }

    private final void setTransientScope(AST node, IRfScope result) {
        SemanticUtils.setTransientScope(node, result);
    }

    private final <T extends RfDefElement> T getTransientScope(Class<T> clazz, AST node) {
        return (T) SemanticUtils.getTransientScope(clazz, node);
    }

    // A node that carries no scope keeps the current layer unchanged. It is never cleared to null
    // here.
    private void setCurrentScopeLayer(AST l) {
        RfDefElement scopeLayer = getTransientScope(RfDefElement.class, l);
        if (scopeLayer != null)
            currentScopeLayer = scopeLayer;
    }

    // The determinant follows the scope layer and falls back to the main determinant only when
    // there is no layer.
    private void setCurrentDeterminant() {
        determinant = RfPackage.MAIN_DETERMINANT;
        if (currentScopeLayer != null)
            determinant = currentScopeLayer.getDeterminant();
    }

    /**
     * Returns the element of the scope layer. A struct whose enclosing scope differs from
     * the enclosing struct definition is returned as a shallow copy re-parented to that definition.
     */
    private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
        // If the named element's own enclosing scope differs from the struct that encloses the
        // definition, a shallow copy is returned. The copy shares the original's member collection
        // and is given enclosingStruct2 as its enclosing scope, so the original element's parent
        // is never changed. Adding members through the copy would also add them to the original.
        if (scopeLayer == null)
            return null;
        RfNamedElement namedElement = scopeLayer.getNamedElement_2();
        if (namedElement instanceof RfStruct) {
            RfDefElement enclosingStructDef = scopeLayer.getEnclosingStructDef();
            if (enclosingStructDef != null) {
                RfNamedElement enclosingStruct1 = namedElement.getEnclosingScope();
                RfNamedElement enclosingStruct2 = enclosingStructDef.getNamedElement_2();
                if (enclosingStruct1 != null && enclosingStruct2 != null && enclosingStruct1 != enclosingStruct2) {
                    RfStruct namedElementShallowCopy = new RfStruct(namedElement.getName());
                    namedElementShallowCopy.setStructKind(((RfStruct) namedElement).getStructKind());
                    namedElementShallowCopy.members = ((RfStruct) namedElement).members;
                    namedElementShallowCopy.setEnclosingScope(enclosingStruct2);
                    return namedElementShallowCopy;
                }
            }
        }
        return namedElement;
    }

    // A block counts as its own type. UNRESOLVED_ELEMENT and elements without an associated type
    // give null.
    private RfNamedElement getAssociatedType(RfNamedElement element) {
        if (element instanceof RfBlock)
            return element;
        if (element != null && element != UNRESOLVED_ELEMENT && element instanceof IRfAssociatedType) {
            RfNamedElement associatedType = (RfNamedElement) ((IRfAssociatedType) element).getAssociatedType();
            // Alias chains are followed at most 20 steps, so a cycle of aliases cannot loop
            // forever. A chain longer than that returns an alias instead of its final type.
            for (int i = 0; associatedType instanceof RfTypeAlias && i < 20; i++) {
                associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
            }
            return associatedType;
        }
        return null;
    }

    private Determinant getAssociatedTypeDeterminant(RfNamedElement element) {
        if (element == null)
            return RfPackage.MAIN_DETERMINANT;
        if (element instanceof RfAssociatedType)
            return ((RfAssociatedType) element).getAssociatedTypeDeterminant();
        return element.getDeterminant();
    }

    // Only an EAST node of type 90 that carries the "isID" meta counts as a bare identifier.
    private boolean isIdentifier(AST node) {
        if (node instanceof EAST && node.getType() == 90) {
            if (((EAST) node).getMeta("isID") != null)
                return true;
        }
        return false;
    }

    /**
     * Resolves a plain identifier as an item of the expected enum type, if any;
     * otherwise walks the node as a general expression.
     */
    private RfExpressionResult enum_item_or_expression(AST node, RfExpressionResult currentScope) throws RecognitionException {
        // The expected scope comes from the surrounding expression and is unwrapped through
        // aliases until it reaches a non-alias.
        RfNamedElement scope = currentScope == null ? null : currentScope.getEnumScope();
        while (scope instanceof RfTypeAlias)
            scope = (RfNamedElement) ((RfTypeAlias) scope).getAssociatedType();
        if (scope instanceof RfEnumType && isIdentifier(node)) {
            AST firstChild = node.getFirstChild();
            if (firstChild != null && firstChild.getType() == 144) {
                // A lookup for an enum item only is made with the child's name under the current
                // determinant. If no such item exists, the node falls through to the general
                // expression walk.
                RfNamedElement enumItem = scope.getLocalMember(determinant, Collections.singleton(RfEnumItem.class), firstChild.getText(), null);
                if (enumItem != null) {
                    // The identifier is matched to keep the tree walk in step, and then it is
                    // tagged with the enum item found.
                    identifier(firstChild);
                    setTransientResult(firstChild, enumItem);
                    RfExpressionResult result = new RfExpressionResult();
                    // The result type is the enum scope itself, so the caller sees the same enum
                    // type it asked for.
                    result.addMultiplier(scope);
                    // The whole identifier node is treated as consumed, so the walk resumes after
                    // it, not after its child.
                    _retTree = node.getNextSibling();
                    return result;
                }
            }
        }
        return expression(node, currentScope);
    }

    public final HierarchicalScope hierarchical_expr(AST node) throws RecognitionException {
        return hierarchical_expr(node, null, null);
    }

    public final void arguments(AST node) throws RecognitionException {
        // Arguments with no explicit scope are resolved against the current scope layer's element
        // and the current determinant.
        arguments(node, new HierarchicalScope(getNamedElement(currentScopeLayer), null, determinant), null);
    }

    public final void range_expr(AST node) throws RecognitionException {
        range_expr(node, null);
    }

    public final void with_block(AST node) throws RecognitionException {
        with_block(node, null);
    }

    public final RfExpressionResult expression(AST node) throws RecognitionException {
        return expression(node, null);
    }

    public SemanticWalker() {
        super();
        tokenNames = _tokenNames;
    }

    public final void actor_statement(AST _t) throws RecognitionException {

        AST actor_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;
        Runnable finalRunnable = null;
        // The restore of file-level scope and determinant is registered only when not guessing. It
        // runs in the finally block, so even a failed statement cannot leak its scope into the
        // next statement.
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.MAIN_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            match(_t, 4);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    // The scope is switched only after the name has been matched. The qualifiers
                    // and members below then resolve inside the actor's scope.
                    setCurrentScopeLayer(actor_statement_AST_in);
                    setCurrentDeterminant();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            {
                // A missing node is replaced by ASTNULL so the switch sees a type rather than a
                // null. Type 3 marks the end of the children.
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case 129: {
                        match(_t, 129);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        {
                            if (_t == null)
                                _t = ASTNULL;
                            switch (_t.getType()) {
                                case 115: {
                                    qualifiers(_t,
                                            new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
                                    _t = _retTree;
                                    break;
                                }
                                case 3:
                                case 96: {
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        break;
                    }
                    case 3:
                    case 96: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case 96: {
                        struct_members_block(_t);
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
            // The cursor goes back to the statement root and moves to its sibling, so the children
            // consumed above do not affect where the caller continues.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                // On error outside guessing, the failing node is skipped and the walk keeps going.
                // While guessing, the exception is rethrown so the guess fails.
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    public final void identifier(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            match(_t, 144);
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    // Walks each qualifier and joins their text with ", ". For example, two qualifiers give "a,
    // b". Nothing is returned while guessing.
    public final String qualifiers(AST _t, HierarchicalScope hierarchicalScope) throws RecognitionException {
        String qualifiers;

        qualifiers = "";
        Runnable finalRunnable = null;
        StringBuilder sb = new StringBuilder();

        try {      // for error handling
            AST root = _t;
            match(_t, 115);
            _t = _t.getFirstChild();
            {
                qualifierLoop: do {
                    if (_t == null)
                        _t = ASTNULL;
                    if ((_t.getType() == 104)) {
                        qualifier(_t, hierarchicalScope, sb);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                // A separator is added only when another qualifier follows, so
                                // there is no trailing comma.
                                if (_t != null && _t.getType() == 104)
                                    sb.append(", ");
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                    } else {
                        break qualifierLoop;
                    }

                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    qualifiers = sb.toString();
                } catch (Exception e) {
                    userExceptionHandler(e);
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
        return qualifiers;
    }

    public final void struct_members_block(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            AST root = _t;
            match(_t, 96);
            _t = _t.getFirstChild();
            {
                // At least one member is required. An empty block raises no-viable-alt, and since
                // reportError is empty, that error is silently skipped.
                int memberCount = 0;
                memberLoop: do {
                    if (_t == null)
                        _t = ASTNULL;
                    if ((_tokenSet_0.member(_t.getType()))) {
                        struct_member(_t);
                        _t = _retTree;
                    } else {
                        if (memberCount >= 1)
                            break memberLoop;
                        else {
                            throw getNoViableAltException(_t);
                        }
                    }

                    memberCount++;
                } while (true);
            }
            _t = root;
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    public final void extend_scenario_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST extend_scenario_statement_AST_in = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.MAIN_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            extend_scenario_statement_AST_in = _t == ASTNULL ? null : (AST) _t;
            match(_t, 81);
            _t = _t.getFirstChild();
            qualified_name(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    // Entering the scope waits until the qualified name has been matched, so the
                    // members block is walked inside the scope of the extended scenario.
                    setCurrentScopeLayer(extend_scenario_statement_AST_in);
                    setCurrentDeterminant();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            struct_members_block(_t);
            _t = _retTree;
            _t = root;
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    public final void qualified_name(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            AST root = _t;
            match(_t, 92);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            identifier(_t);
            _t = _retTree;
            _t = root;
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    public final void extend_struct_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST extend_struct_statement_AST_in = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.MAIN_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            extend_struct_statement_AST_in = _t == ASTNULL ? null : (AST) _t;
            match(_t, 80);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    setCurrentScopeLayer(extend_struct_statement_AST_in);
                    setCurrentDeterminant();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            struct_members_block(_t);
            _t = _retTree;
            _t = root;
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

    public final void modifier_statement(AST _t) throws RecognitionException {

        AST modifier_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;
        Runnable finalRunnable = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.MAIN_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            match(_t, 34);
            _t = _t.getFirstChild();
            qualified_name(_t);
            _t = _retTree;
            {
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case 129: {
                        match(_t, 129);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        {
                            if (_t == null)
                                _t = ASTNULL;
                            switch (_t.getType()) {
                                case 115: {
                                    qualifiers(_t,
                                            new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
                                    _t = _retTree;
                                    break;
                                }
                                case 3:
                                case 39:
                                case 96: {
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        break;
                    }
                    case 3:
                    case 39:
                    case 96: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case 39: {
                        match(_t, 39);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        break;
                    }
                    case 3:
                    case 96: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // Unlike the actor rule, the scope is entered only after the optional qualifiers and
            // the optional type-39 clause. Those parts are therefore resolved under the previous
            // scope layer.
            if (inputState.guessing() == 0) {
                try {
                    setCurrentScopeLayer(modifier_statement_AST_in);
                    setCurrentDeterminant();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            {
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case 96: {
                        struct_members_block(_t);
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
            _t = root;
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
            if (finalRunnable != null)
                finalRunnable.run();
        }
        _retTree = _t;
    }

}
