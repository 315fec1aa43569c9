package ro.evvono.pssdt.parser;

import antlr.MismatchedTokenException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that links type declarations and references in one file to model elements, keeping
 * track of the scope layer and the determinant used for lookups while it descends.
 */
public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

    /**
     * Token-type sets used as loop guards: a body loop keeps walking items only while the next
     * node's type is a member of the matching set.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

    /**
     * Shares the sentinel with SemanticWalker, so a lookup that failed there compares equal by
     * identity here as well.
     */
    public static final RfNamedElement UNRESOLVED_ELEMENT =
            SemanticWalker.UNRESOLVED_ELEMENT;

    private RfProject rfp;
    private IDVTFileInstance fileInstance;
    private ParserPath parserPath;

    private int fileIndex;


    /* 
      The parent element from which we start/continue resolving elements. 
      It is tracked inside tree traversal.
    */
    private RfDefElement currentScopeLayer;

    /*
     * the current file content
     */
    private RfFileDef fileDef;
    
    /**
     * Lookup context for the current scope. It starts at the main determinant and is recomputed by
     * setCurrentDeterminant whenever the scope layer changes.
     */
    private Determinant determinant;
    /**
     * Cleared while template parameter declarations are walked in reparse_template_instance and
     * set back afterwards. isCompile() also reads isCompileForceTrue, so the walker still counts
     * as compiling during that span if forcing is on.
     */
    private boolean isCompile;
    private boolean isCompileForceTrue;
    private RfTemplateInstance templateInstance; //for template re-parse

    /**
     * These are resolved once in the constructor from the project, so every lookup during the walk
     * reuses the same instances.
     */
    private RfPredefinedType CHANDLE_TYPE;
    private RfPredefinedType INT_TYPE;
    private RfPredefinedType BIT_TYPE;
    private RfPredefinedType STRING_TYPE;
    private RfPredefinedType BOOL_TYPE;
    private RfPredefinedType FLOAT32_TYPE;
    private RfPredefinedType FLOAT64_TYPE;
    private RfPredefinedType VOID_TYPE;


    /**
     * The walk starts with the file definition as its scope layer and with the main determinant.
     * setTemplateReparse can replace both before a template reparse.
     */
    public TypesWalker(RfProject rfp, IDVTFileInstance fileInstance, 
            boolean isCompileForceTrue, RfFileDef fileDef) {

        this.rfp = rfp;
        parserPath = fileDef.getParserPath();
        this.fileIndex = fileInstance.getIndex();
        this.fileInstance = fileInstance;
        this.fileDef = fileDef;

        // ANTLR uses the token names when it builds error messages for mismatched nodes.
        tokenNames = _tokenNames;

        isCompile = true;
        this.isCompileForceTrue = isCompileForceTrue;
        determinant = RfPackage.MAIN_DETERMINANT;
        currentScopeLayer = fileDef;

        CHANDLE_TYPE = rfp.getPredefinedType("chandle");
        INT_TYPE = rfp.getPredefinedType("int");
        BIT_TYPE = rfp.getPredefinedType("bit");
        STRING_TYPE = rfp.getPredefinedType("string");
        BOOL_TYPE = rfp.getPredefinedType("bool");
        FLOAT32_TYPE = rfp.getPredefinedType("float32");
        FLOAT64_TYPE = rfp.getPredefinedType("float64");
        VOID_TYPE = rfp.getPredefinedType("void");
    }

    /**
     * Checks if this walker is currently compiling
     * the scripts to build the model
     */
    private boolean isCompile() {
        // The forced flag wins, so clearing isCompile has no effect while isCompileForceTrue is
        // set.
        if (isCompile || isCompileForceTrue) {
            return true;
        }
        return false;
    }

    /**
     * The layer must be assigned before setCurrentDeterminant runs, because the determinant is
     * derived from the new layer. Reversing the two lines would derive it from the old scope.
     */
    public void setTemplateReparse(
            RfTemplateInstance templateInstance, RfDefElement layer) {
        
        this.templateInstance = templateInstance;
        this.currentScopeLayer = layer;
        setCurrentDeterminant();
    }
    

    /**
     * Rethrows recognition exceptions and logs any other exception.
     */
    public final void userExceptionHandler(Exception ex)
            throws RecognitionException {

        // Parse errors go back to ANTLR so its own recovery applies. Any other exception from a
        // semantic action is only logged, and the walk goes on.
        if (ex instanceof RecognitionException) {
            throw (RecognitionException) ex;
        }

        DVTLogger.INSTANCE.logError(ex);
    }

    public void reportError(RecognitionException ex) {

        // The path is attached so the logged error names the file being walked.
        ex.fileName = parserPath.path;
        DVTLogger.INSTANCE.logError("TypesWalker: ", ex);
    }

    protected LineInfo getLineInfo(AST node) {
        return new LineInfo(node.getLine(), node.getOffset(), -1);
    }

    /**
     * An access error is unwrapped so the node still records the element it refers to. Access is
     * not re-checked at this point.
     */
    private final void setTransientResult(AST node, RfNamedElement result) {

        if (result instanceof ro.evvono.pssdt.model.reflection.semantic.IllegalAccessError) {
            result = ((ro.evvono.pssdt.model.reflection.semantic.IllegalAccessError) result).getElement();
        }

        SemanticUtils.setTransientResult(node, result);
    }

    private final <T extends IRfNamedElement> T getTransientResult(
            Class<T> clazz, AST node) {

        T result = SemanticUtils.getTransientResult(clazz, node);

        // The unresolved sentinel is turned into null, so callers have a single "not found" case
        // to handle.
        if (result == null || result == UNRESOLVED_ELEMENT) {
            return null;
        }

        return result;
    }

    private final void setTransientScope(AST node, IRfScope result) {
        SemanticUtils.setTransientScope(node, result);
    }

    /**
     * The cast is unchecked. A node that carries a scope of another type only fails when the
     * caller uses the result.
     */
    private final <T extends RfDefElement> T getTransientScope(
            Class<T> clazz, AST node) {

        return (T) SemanticUtils.getTransientScope(clazz, node);
    }

    /* For block scopes we have to change parent for further look up */
    private void setCurrentScopeLayer(AST l) {

        // Outside compilation the scope layer stays fixed, so block scopes seen during a template
        // parameter walk do not move lookups.
        if (!isCompile()) {
            return;
        }

        RfDefElement scopeLayer = getTransientScope(RfDefElement.class, l);

        // A node without an attached scope leaves the current layer unchanged rather than clearing
        // it.
        if (scopeLayer != null) {
            currentScopeLayer = scopeLayer;
        }
    }

    /**
     * Set the determinant at current scope.
     */
    private void setCurrentDeterminant() {

        // With no layer the previous determinant is kept.
        if (!isCompile() || currentScopeLayer == null) {
            return;
        }

        RfNamedElement namedElement = currentScopeLayer.getNamedElement_2();

        // Packages and components supply their own determinant for the lexical scope. Other
        // structs extend the current determinant with their package name.
        if (namedElement instanceof RfPackage) {
            determinant = ((RfPackage) namedElement)
                    .getDeterminant(currentScopeLayer
                    .getLexicalScope(RfScopeDefElement.class));
        } else if (namedElement instanceof RfStruct
                && ((RfStruct) namedElement).getStructKind()
                == StructKind.COMPONENT) {

            determinant = ((RfStruct) namedElement).getDeterminant(
                    currentScopeLayer.getLexicalScope(RfScopeDefElement.class));
        } else if (namedElement instanceof RfStruct) {

            determinant = Determinant.extend(determinant,
                    ((RfStruct) namedElement).getPackageName());

            // Enums stop after their own package name, so no parent chain is walked for them.
            if (((RfStruct) namedElement).getStructKind()
                    == StructKind.ENUM_TYPE) {
                return;
            }

            IRfClassType parentStruct = ((RfClassType) namedElement);

            // Each ancestor's package name is appended in order, innermost first, until getParent
            // returns null.
            while ((parentStruct = parentStruct.getParent()) != null) {
                determinant = Determinant.extend(determinant,
                        ((RfNamedElement) parentStruct).getPackageName());
            }
        }
    }

    private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
        return SemanticUtils.getNamedElement(rfp, scopeLayer);
    }

    /**
     * These checks are done AFTER the declaration and scope have been
     * linked. At this point we are ready to perform additional checks
     * related to how we use the declaration we just referred.
     */
    private void performAdditionalSemanticChecks(AST id) {

        if (!isCompile()) {
            return;
        }

        RfDefElement defElement = getTransientScope(RfDefElement.class, id);

        RfNamedElement element = getNamedElement(defElement);

        if (element == null) {
            return;
        }

        element.performAdditionalSemanticChecks(rfp, defElement);
    }

    /**
     * When no associated type was linked to the node, the data type is rebuilt from the node's
     * "data_type" meta value.
     */
    public DataType getDataType(AST tp) {
        RfAssociatedType field = getTransientResult(RfAssociatedType.class, tp);
        return field == null ? new DataType(((EAST) tp).getMeta("data_type")) : field.getDataType();
    }

    /**
     * Convenience form that passes null and false for the extra arguments.
     */
    public final AST type_identifier(AST _t)
            throws RecognitionException{
        return type_identifier(_t, null, false, false);
    }



    /**
     * Sets only the token names. The project, file and path fields stay unset.
     */
    public TypesWalker() {
        tokenNames = _tokenNames;
    }

    /**
     * Matches the override node and skips all of its children without creating any model links.
     * The walk then continues at the node after the override.
     */
    public final void dvt_static_const_override(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {
            AST root = _t;
            match(_t, 104);
            _t = _t.getFirstChild();
            // skip every child of the override node
            do {
                // ANTLR substitutes ASTNULL for a missing node so getType can be called without a
                // null check. ASTNULL's type lies outside the range tested next, so the loop ends
                // there.
                if (_t == null) {
                    _t = ASTNULL;
                }
                // The loop stops at the first child whose type falls outside 4..296.
                if (_t.getType() < 4 || _t.getType() > 296) {
                    break;
                }
                if (_t == null) {
                    throw new MismatchedTokenException();
                }
                _t = _t.getNextSibling();
            } while (true);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // Errors are reported and skipped only during a real walk. During a
            // syntactic-predicate guess they are rethrown so the guess fails.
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
     * Walks a template body again for one instance. The declared name is linked to that instance,
     * and the inherited types and body items are resolved in the instance's scope.
     */
    public final void reparse_template_instance(AST _t,
            RfTemplateInstance templateInstance) throws RecognitionException {

        Runnable finalRunnable = null;
        AST id1 = null;
        AST id2 = null;
        AST id3 = null;

        // Built before any child is walked, so super_spec receives the scope and determinant as
        // they were on entry.
        ElementScope currentScope = new ElementScope(
                getNamedElement(currentScopeLayer),
                currentScopeLayer, determinant);

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            // The root node type selects the kind of declaration: action, struct, component, or
            // one of the three extension forms that go through type_identifier.
            switch (_t.getType()) {
                case 5:
                    {

                        AST root = _t;
                        match(_t, 5);
                        _t = _t.getFirstChild();
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 4:
                                {
                                    match(_t, 4);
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
                            case 109:
                            case 110:
                            case 111:
                            case 112:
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
                        // ASTNULL is mapped back to null so a missing name is never recorded as a
                        // result.
                        id1 = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        // Semantic actions run only when no guess is in progress. A guessed pass
                        // must leave no links or flag changes behind.
                        if (inputState.guessing() == 0) {
                            try {
                                // The name node points at the instance, not at the generic
                                // template, so later lookups through this node reach the instance.
                                setTransientResult(id1, templateInstance);
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (inputState.guessing() == 0) {
                            try {
                                // Parameter declarations are walked with compilation off, so they
                                // do not move the scope layer or the determinant. The flag has to
                                // be restored before super_spec, which must resolve in the
                                // instance scope.
                                isCompile = false;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 6:
                            case 21:
                            case 22:
                            case 63:
                            case 94:
                            case 121:
                            case 127:
                            case 134:
                            case 135:
                            case 136:
                            case 137:
                            case 139:
                            case 141:
                            case 150:
                            case 159:
                            case 160:
                            case 161:
                            case 186:
                            case 187:
                            case 249:
                                {
                                    break;
                                }
                            case 214:
                                {
                                    template_param_decl_list(_t);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        // Restored even when no parameter list was present, since the flag was
                        // cleared unconditionally just before.
                        if (inputState.guessing() == 0) {
                            try {
                                isCompile = true;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 6:
                            case 21:
                            case 22:
                            case 63:
                            case 94:
                            case 121:
                            case 127:
                            case 134:
                            case 135:
                            case 136:
                            case 137:
                            case 139:
                            case 141:
                            case 150:
                            case 159:
                            case 160:
                            case 161:
                            case 186:
                            case 187:
                                {
                                    break;
                                }
                            case 249:
                                {
                                    // The super type is resolved with the action kind and the
                                    // scope captured on entry.
                                    super_spec(_t, id1, StructKind.ACTION, currentScope);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        // Body items are consumed until a node type falls outside the set, which
                        // also stops the loop at ASTNULL.
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_0.member(_t.getType()))) {
                                action_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        // Walking resumes from the root's sibling, so the subtree is left in one
                        // step whatever position the loop stopped at.
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 129:
                    {

                        AST root = _t;
                        match(_t, 129);
                        _t = _t.getFirstChild();
                        // The struct kind node is consumed before the name. Here the super_spec
                        // call always passes STRUCT.
                        struct_kind(_t);
                        _t = _retTree;
                        id2 = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                setTransientResult(id2, templateInstance);
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (inputState.guessing() == 0) {
                            try {
                                // Same toggle as for actions: parameter declarations are walked
                                // without moving scope.
                                isCompile = false;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 21:
                            case 22:
                            case 99:
                            case 122:
                            case 127:
                            case 134:
                            case 135:
                            case 141:
                            case 159:
                            case 160:
                            case 161:
                            case 174:
                            case 175:
                            case 186:
                            case 187:
                            case 249:
                                {
                                    break;
                                }
                            case 214:
                                {
                                    template_param_decl_list(_t);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        if (inputState.guessing() == 0) {
                            try {
                                isCompile = true;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 21:
                            case 22:
                            case 99:
                            case 122:
                            case 127:
                            case 134:
                            case 135:
                            case 141:
                            case 159:
                            case 160:
                            case 161:
                            case 174:
                            case 175:
                            case 186:
                            case 187:
                                {
                                    break;
                                }
                            case 249:
                                {
                                    // The super type is resolved with the struct kind and the
                                    // scope captured on entry.
                                    super_spec(_t, id2, StructKind.STRUCT, currentScope);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_1.member(_t.getType()))) {
                                struct_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 19:
                    {

                        AST root = _t;
                        match(_t, 19);
                        _t = _t.getFirstChild();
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
                            case 109:
                            case 110:
                            case 111:
                            case 112:
                            case 276:
                            case 277:
                                {
                                    break;
                                }
                            case 73:
                                {
                                    match(_t, 73);
                                    _t = _t.getNextSibling();
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        // For components an optional leading node is matched before the name, and
                        // the name is linked in the same way.
                        id3 = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                setTransientResult(id3, templateInstance);
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (inputState.guessing() == 0) {
                            try {
                                // Same toggle as for actions: parameter declarations are walked
                                // without moving scope.
                                isCompile = false;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 5:
                            case 10:
                            case 19:
                            case 22:
                            case 32:
                            case 34:
                            case 63:
                            case 64:
                            case 66:
                            case 99:
                            case 119:
                            case 120:
                            case 127:
                            case 129:
                            case 134:
                            case 140:
                            case 141:
                            case 152:
                            case 153:
                            case 154:
                            case 155:
                            case 159:
                            case 160:
                            case 161:
                            case 170:
                            case 171:
                            case 172:
                            case 173:
                            case 174:
                            case 175:
                            case 185:
                            case 249:
                                {
                                    break;
                                }
                            case 214:
                                {
                                    template_param_decl_list(_t);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        if (inputState.guessing() == 0) {
                            try {
                                isCompile = true;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case 3:
                            case 5:
                            case 10:
                            case 19:
                            case 22:
                            case 32:
                            case 34:
                            case 63:
                            case 64:
                            case 66:
                            case 99:
                            case 119:
                            case 120:
                            case 127:
                            case 129:
                            case 134:
                            case 140:
                            case 141:
                            case 152:
                            case 153:
                            case 154:
                            case 155:
                            case 159:
                            case 160:
                            case 161:
                            case 170:
                            case 171:
                            case 172:
                            case 173:
                            case 174:
                            case 175:
                            case 185:
                                {
                                    break;
                                }
                            case 249:
                                {
                                    // Passing the component kind lets resolution take the
                                    // component branch that uses the component's own determinant.
                                    super_spec(_t, id3, StructKind.COMPONENT, currentScope);
                                    _t = _retTree;
                                    break;
                                }
                            default:
                                {
                                    throw getNoViableAltException(_t);
                                }
                        }
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_2.member(_t.getType()))) {
                                component_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 152:
                    {

                        AST root = _t;
                        match(_t, 152);
                        _t = _t.getFirstChild();
                        // Extension forms reference an existing type rather than declaring a name.
                        // No instance link is set and the compile flag is not toggled.
                        type_identifier(_t, null, true, false);
                        _t = _retTree;
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_0.member(_t.getType()))) {
                                action_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 153:
                    {

                        AST root = _t;
                        match(_t, 153);
                        _t = _t.getFirstChild();
                        type_identifier(_t, null, true, false);
                        _t = _retTree;
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_2.member(_t.getType()))) {
                                component_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 155:
                    {

                        AST root = _t;
                        match(_t, 155);
                        _t = _t.getFirstChild();
                        struct_kind(_t);
                        _t = _retTree;
                        type_identifier(_t, null, true, false);
                        _t = _retTree;
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if ((_tokenSet_1.member(_t.getType()))) {
                                struct_body_item(_t);
                                _t = _retTree;
                            } else {
                                break;
                            }

                        } while (true);
                        _t = root;
                        _t = _t.getNextSibling();
                        break;
                    }
                default:
                    {
                        throw getNoViableAltException(_t);
                    }
            }
        } catch (RecognitionException ex) {
            // After an error in a real walk, the next sibling of the failing node is used as the
            // resume point. During a guess the error propagates.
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
        // Callers read _retTree to learn where walking continues after this rule.
        _retTree = _t;
    }
	
	}
