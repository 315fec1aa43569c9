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
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfPropTypeOverride;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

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

        return SemanticUtils.getTransientScope(clazz, node);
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
            match(_t, LITERAL___DVT__STATIC__CONST__OVERRIDE__);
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
                case LITERAL_action:
                    {

                        AST root = _t;
                        match(_t, LITERAL_action);
                        _t = _t.getFirstChild();
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case LITERAL_abstract:
                                {
                                    match(_t, LITERAL_abstract);
                                    _t = _t.getNextSibling();
                                    break;
                                }
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_header:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case ID:
                            case ESCAPED_ID:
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_activity:
                            case LITERAL_constraint:
                            case LITERAL_covergroup:
                            case LITERAL_override:
                            case LITERAL_symbol:
                            case COMPILE_IF_ACTION:
                            case COMPILE_ASSERT:
                            case ATTR_GROUP:
                            case ATTR_FIELD:
                            case FLOW_REF_FIELD:
                            case RESOURCE_REF_FIELD:
                            case ACTIVITY_DATA_FIELD:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case COVERGROUP_TYPE_INSTANTIATION:
                            case INLINE_COVERGROUP:
                            case COLON:
                                {
                                    break;
                                }
                            case PARAMETER_LIST:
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_activity:
                            case LITERAL_constraint:
                            case LITERAL_covergroup:
                            case LITERAL_override:
                            case LITERAL_symbol:
                            case COMPILE_IF_ACTION:
                            case COMPILE_ASSERT:
                            case ATTR_GROUP:
                            case ATTR_FIELD:
                            case FLOW_REF_FIELD:
                            case RESOURCE_REF_FIELD:
                            case ACTIVITY_DATA_FIELD:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case COVERGROUP_TYPE_INSTANTIATION:
                            case INLINE_COVERGROUP:
                                {
                                    break;
                                }
                            case COLON:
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
                case STRUCT_DECLARATION:
                    {

                        AST root = _t;
                        match(_t, STRUCT_DECLARATION);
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_constraint:
                            case LITERAL_covergroup:
                            case LITERAL_typedef:
                            case COMPILE_IF_STRUCT:
                            case COMPILE_ASSERT:
                            case ATTR_GROUP:
                            case ATTR_FIELD:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case FUNCTION_DECLARATION_PROTOTYPE:
                            case FUNCTION_DECLARATION:
                            case COVERGROUP_TYPE_INSTANTIATION:
                            case INLINE_COVERGROUP:
                            case COLON:
                                {
                                    break;
                                }
                            case PARAMETER_LIST:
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_constraint:
                            case LITERAL_covergroup:
                            case LITERAL_typedef:
                            case COMPILE_IF_STRUCT:
                            case COMPILE_ASSERT:
                            case ATTR_GROUP:
                            case ATTR_FIELD:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case FUNCTION_DECLARATION_PROTOTYPE:
                            case FUNCTION_DECLARATION:
                            case COVERGROUP_TYPE_INSTANTIATION:
                            case INLINE_COVERGROUP:
                                {
                                    break;
                                }
                            case COLON:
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
                case LITERAL_component:
                    {

                        AST root = _t;
                        match(_t, LITERAL_component);
                        _t = _t.getFirstChild();
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_header:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case ID:
                            case ESCAPED_ID:
                                {
                                    break;
                                }
                            case LITERAL_pure:
                                {
                                    match(_t, LITERAL_pure);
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_action:
                            case LITERAL_bind:
                            case LITERAL_component:
                            case LITERAL_covergroup:
                            case LITERAL_enum:
                            case LITERAL_export:
                            case LITERAL_override:
                            case LITERAL_package:
                            case LITERAL_pool:
                            case LITERAL_typedef:
                            case COMPILE_IF_PACKAGE:
                            case COMPILE_IF_COMPONENT:
                            case COMPILE_ASSERT:
                            case STRUCT_DECLARATION:
                            case ATTR_GROUP:
                            case CONST_FIELD_DECLARATION:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case EXTEND_ACTION:
                            case EXTEND_COMPONENT:
                            case EXTEND_ENUM:
                            case EXTEND_STRUCT:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case IMPORT_PACKAGE:
                            case IMPORT_CLASS_DECLARATION:
                            case IMPORT_FUNCTION:
                            case TARGET_TEMPLATE_FUNCTION:
                            case FUNCTION_DECLARATION_PROTOTYPE:
                            case FUNCTION_DECLARATION:
                            case COMPONENT_DATA_DECLARATION:
                            case COLON:
                                {
                                    break;
                                }
                            case PARAMETER_LIST:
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
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_action:
                            case LITERAL_bind:
                            case LITERAL_component:
                            case LITERAL_covergroup:
                            case LITERAL_enum:
                            case LITERAL_export:
                            case LITERAL_override:
                            case LITERAL_package:
                            case LITERAL_pool:
                            case LITERAL_typedef:
                            case COMPILE_IF_PACKAGE:
                            case COMPILE_IF_COMPONENT:
                            case COMPILE_ASSERT:
                            case STRUCT_DECLARATION:
                            case ATTR_GROUP:
                            case CONST_FIELD_DECLARATION:
                            case STATIC_CONST_FIELD_DECLARATION:
                            case EXTEND_ACTION:
                            case EXTEND_COMPONENT:
                            case EXTEND_ENUM:
                            case EXTEND_STRUCT:
                            case EXEC_BLOCK:
                            case EXEC_BLOCK_TARGET_CODE:
                            case EXEC_BLOCK_TARGET_FILE:
                            case IMPORT_PACKAGE:
                            case IMPORT_CLASS_DECLARATION:
                            case IMPORT_FUNCTION:
                            case TARGET_TEMPLATE_FUNCTION:
                            case FUNCTION_DECLARATION_PROTOTYPE:
                            case FUNCTION_DECLARATION:
                            case COMPONENT_DATA_DECLARATION:
                                {
                                    break;
                                }
                            case COLON:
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
                case EXTEND_ACTION:
                    {

                        AST root = _t;
                        match(_t, EXTEND_ACTION);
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
                case EXTEND_COMPONENT:
                    {

                        AST root = _t;
                        match(_t, EXTEND_COMPONENT);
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
                case EXTEND_STRUCT:
                    {

                        AST root = _t;
                        match(_t, EXTEND_STRUCT);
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

	/**
	 * Accepts exactly one identifier-like node of the listed token types and moves past it. Any
	 * other type is reported and skipped.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			{
				// A missing node becomes ASTNULL, so getType() is safe and the default branch
				// reports the error.
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_body: {
					match(_t, LITERAL_body);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_declaration: {
					match(_t, LITERAL_declaration);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_header: {
					match(_t, LITERAL_header);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_init: {
					match(_t, LITERAL_init);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_init_up: {
					match(_t, LITERAL_init_up);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_init_down: {
					match(_t, LITERAL_init_down);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_post_activity: {
					match(_t, LITERAL_post_activity);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_post_solve: {
					match(_t, LITERAL_post_solve);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_pre_solve: {
					match(_t, LITERAL_pre_solve);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_run_end: {
					match(_t, LITERAL_run_end);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_run_start: {
					match(_t, LITERAL_run_start);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_array: {
					match(_t, LITERAL_array);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_list: {
					match(_t, LITERAL_list);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_map: {
					match(_t, LITERAL_map);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_set: {
					match(_t, LITERAL_set);
					_t = _t.getNextSibling();
					break;
				}
				case ID: {
					match(_t, ID);
					_t = _t.getNextSibling();
					break;
				}
				case ESCAPED_ID: {
					match(_t, ESCAPED_ID);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			// A failed match is reported and the walker skips to the next sibling to recover.
			// While guessing, the error is rethrown instead so the enclosing trial can fail and
			// choose another path.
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
		// _retTree tells the caller where this rule stopped, since _t is passed by value.
		_retTree = _t;
	}

	/**
	 * Walks the list node's children as long as they are template parameter declarations. The list
	 * may be empty. The walk then resumes after the list node.
	 */
	public final void template_param_decl_list(AST _t)
			throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t216 = _t;
			match(_t, PARAMETER_LIST);
			_t = _t.getFirstChild();
			{
				_loop218: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case LITERAL_type:
					case DATA_TYPE: {
						template_param_decl(_t);
						_t = _retTree;
						break;
					}
					default: {
						break _loop218;
					}
					}
				} while (true);
			}
			// Back to the list node so that its sibling, not a leftover child, is returned.
			_t = __t216;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the super type of a declaration and, when compiling, links the declared class or
	 * template type parameter to that parent. It relies on type_identifier having stored its
	 * result on the tid node first.
	 */
	public final void super_spec(AST _t, AST id, StructKind structKind,
			ElementScope currentScope) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST tid = null;

		try { // for error handling
			AST __t252 = _t;
			match(_t, COLON);
			_t = _t.getFirstChild();
			// Taken before type_identifier runs, because the transient result is keyed by this
			// root node. A missing child gives null.
			tid = (_t == ASTNULL) ? null : _t;
			type_identifier(_t, currentScope, false, true /* Strict usage */);
			_t = _retTree;
			_t = __t252;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					// The transient results exist only when compiling, so the linking is skipped
					// otherwise or when no declaring id is given.
					if (isCompile() && id != null) {
						RfNamedElement parent = getTransientResult(
								RfNamedElement.class, tid);
						IRfClassType classType = getTransientResult(
								IRfClassType.class, id);
						// Any other kind of class type gets no parent link.
						if (classType instanceof RfClassType) {
							SemanticUtils.setClassParent(rfp,
									classType, parent, id,
									parserPath);
						} else if (classType instanceof RfTemplateParam.RfTemplateTypeParam) {
							SemanticUtils.setTypeClassParent(
									rfp,
									(RfTemplateParam.RfTemplateTypeParam) classType,
									parent,
									id,
									parserPath);
						}
					}
				} catch (Exception ex) {
					// Semantic failures are reported and the walk goes on, so one bad type does
					// not stop the rest of the file.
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
	 * Dispatches one item of an action body by node type. An unknown type is reported and skipped.
	 */
	public final void action_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_ACTION: {
				action_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_activity: {
				activity_declaration(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_DATA_FIELD: {
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_SCHEDULING_CONSTRAINT: {
				activity_scheduling_constraint(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_constraint: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP: {
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_override: {
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case ATTR_FIELD: {
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case FLOW_REF_FIELD: {
				flow_ref_field(_t);
				_t = _retTree;
				break;
			}
			case RESOURCE_REF_FIELD: {
				resource_ref_field(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_symbol: {
				symbol_declaration(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION: {
				static_const_field_declaration(_t);
				_t = _retTree;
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

	public final StructKind struct_kind(AST _t) throws RecognitionException {
		StructKind structKind;

		// Kept for the 92 branch, which only consumes the node. Only the object kinds replace it.
		structKind = StructKind.STRUCT; // Default
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_struct: {
				match(_t, LITERAL_struct);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_buffer:
			case LITERAL_resource:
			case LITERAL_state:
			case LITERAL_stream: {
				structKind = object_kind(_t);
				_t = _retTree;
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
		return structKind;
	}

	/**
	 * Dispatches one struct body item. Types not listed are reported and skipped.
	 */
	public final void struct_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case COMPILE_IF_STRUCT: {
				struct_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case ATTR_FIELD: {
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION: {
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP: {
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_constraint: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION: {
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_typedef: {
				typedef_declaration(_t);
				_t = _retTree;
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
	 * Dispatches one component body item. Component-only forms are handled here, and the shared
	 * forms listed below are handed to package_body_item.
	 */
	public final void component_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_COMPONENT: {
				component_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_override: {
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case COMPONENT_DATA_DECLARATION: {
				component_data_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pool: {
				component_pool_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_bind: {
				object_bind_stmt(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			// These types must stay in step with the cases in package_body_item. A type listed
			// here but not there fails in that rule instead.
			case LITERAL_action:
			case LITERAL_component:
			case LITERAL_covergroup:
			case LITERAL_enum:
			case LITERAL_export:
			case LITERAL_package:
			case LITERAL_typedef:
			case COMPILE_IF_PACKAGE:
			case COMPILE_ASSERT:
			case STRUCT_DECLARATION:
			case CONST_FIELD_DECLARATION:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT:
			case IMPORT_PACKAGE:
			case IMPORT_CLASS_DECLARATION:
			case IMPORT_FUNCTION:
			case TARGET_TEMPLATE_FUNCTION:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION: {
				package_body_item(_t);
				_t = _retTree;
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
	 * Resolves a possibly qualified type name and returns the last identifier node walked. It
	 * returns null if the walk fails before any identifier element is reached. When compiling, the
	 * resolved element is attached to the type_identifier root node, and callers such as
	 * super_spec read it back from there.
	 */
	public final AST type_identifier(AST _t, ElementScope currentScope,
			boolean isExtend, boolean isStrictUsageBefore)
			throws RecognitionException {
		AST idTail;

		idTail = null;
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST t = null;
		AST id1 = null;
		AST id2 = null;
		RfNamedElement result = null;
		ElementScope typeParamScope = new ElementScope(
				getNamedElement(currentScopeLayer), currentScopeLayer,
				determinant);
		// A null scope falls back to a fresh scope built from the current scope layer and
		// determinant. That scope is also kept as typeParamScope, so only the first element
		// receives it.
		currentScope = (currentScope == null) ? typeParamScope : currentScope;

		try { // for error handling
			AST __t203 = _t;
			AST t_ = (_t == ASTNULL) ? null : _t;
			match(_t, TYPE_IDENTIFIER);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID: {
					break;
				}
				// A leading 229 node redirects the lookup to the main package with static access.
				// It must be applied before the first element is resolved so that the lookup
				// starts from there.
				case COLON_COLON: {
					match(_t, COLON_COLON);
					_t = _t.getNextSibling();

					if (inputState.guessing() == 0) {
						try {
							currentScope.enclosingScope = rfp.getMainPackage();
							currentScope.determinant = RfPackage.MAIN_DETERMINANT;
							currentScope.isStaticAccess = true;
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

			// Captured before the call, because _retTree moves _t past this node. The node itself
			// is what is reported as the tail.
			AST id1_ = (_t == ASTNULL) ? null : _t;
			// Only the first element gets the type parameter scope and the true flag. Elements
			// after a separator are passed null and false. isLast tells each element whether it
			// ends the name.
			result = type_identifier_elem(_t, currentScope, typeParamScope,
					isExtend, true, SemanticUtils.isLast(id1_), isStrictUsageBefore);
			_t = _retTree;

			if (inputState.guessing() == 0) {
				try {
					idTail = id1_;
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				_loop206: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Each further separator keeps static access on the same scope object. Every
					// following element therefore resolves inside the element found before it.
					if (_t.getType() == COLON_COLON) {
						match(_t, COLON_COLON);
						_t = _t.getNextSibling();

						if (inputState.guessing() == 0) {
							try {
								currentScope.isStaticAccess = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						AST id2_ = (_t == ASTNULL) ? null : _t;
						result = type_identifier_elem(_t, currentScope,
								null, isExtend, false, SemanticUtils.isLast(id2_),
								isStrictUsageBefore);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								idTail = id2_;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						break _loop206;
					}

				} while (true);
			}
			// Go back to the root of the subtree and step to its sibling, so the caller continues
			// after the whole type_identifier.
			_t = __t203;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					if (isCompile()) {
						// Stored on the root node t_ rather than on the tail. super_spec looks up
						// the same root node by its tid.
						setTransientResult(t_, result);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return idTail;
	}

	/**
	 * Walks one package: its name parts, then its body items, inside the package's scope.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST pkg = null;

		// Restore the file scope once the package has been walked
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.determinant = RfPackage.MAIN_DETERMINANT;
					TypesWalker.this.currentScopeLayer = TypesWalker.this.fileDef;
				}
			};
		}
		try { // for error handling
			AST __t141 = _t;
			AST pkg_ = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_package);
			_t = _t.getFirstChild();
			{
				// At least one name part is required. Zero parts gives a no-viable-alternative
				// error.
				int _cnt145 = 0;
				_loop145: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						package_identifier(_t);
						_t = _retTree;
						_cnt145++;
					} else {
						if (_cnt145 >= 1) {
							break _loop145;
						} else {
							throw getNoViableAltException(_t);
						}
					}

				} while (true);
			}

			if (inputState.guessing() == 0) {
				try {
					// Switched only after the whole name is walked and before any body item, so
					// every item is registered under this package.
					setCurrentScopeLayer(pkg_);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				_loop147: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_4.member(_t.getType())) {
						package_body_item(_t);
						_t = _retTree;
					} else {
						break _loop147;
					}

				} while (true);
			}
			_t = __t141;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * One dotted part of a package name. It accepts the same node types as identifier.
	 */
	public final void package_identifier(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one package member. Nested packages recurse through package_declaration.
	 */
	public final void package_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_package: {
				package_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_action: {
				action_declaration(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_PACKAGE: {
				package_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_component: {
				component_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_enum: {
				enum_declaration(_t);
				_t = _retTree;
				break;
			}
			case STRUCT_DECLARATION: {
				struct_declaration(_t);
				_t = _retTree;
				break;
			}
			case CONST_FIELD_DECLARATION: {
				const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION: {
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT: {
				extend_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_export: {
				export_action(_t);
				_t = _retTree;
				break;
			}
			case IMPORT_PACKAGE: {
				import_stmt(_t);
				_t = _retTree;
				break;
			}
			case IMPORT_FUNCTION: {
				import_function(_t);
				_t = _retTree;
				break;
			}
			case IMPORT_CLASS_DECLARATION: {
				import_class_decl(_t);
				_t = _retTree;
				break;
			}
			case TARGET_TEMPLATE_FUNCTION: {
				target_template_function(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION: {
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_typedef: {
				typedef_declaration(_t);
				_t = _retTree;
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
	 * Node types that may start a package name part. This set is tested in the package name loop.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	/**
	 * Node types that continue a package body. The body loop stops at the first type outside this
	 * set.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

	public final void action_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ac = null;
		AST id = null;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		// The restore is armed only outside syntactic-predicate guessing, because scope changes
		// are made only when guessing is zero; a guess must neither set nor undo semantic state.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					// Restores the scope layer saved on entry, so a nested declaration cannot
					// leave its own layer active for the siblings that follow it.
					currentScopeLayer = prevScopeLayer;
				}
			};
		}
		
		// The scope is captured before setCurrentScopeLayer runs, so super_spec resolves the base
		// type against the enclosing layer rather than the action being declared.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, LITERAL_action);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_abstract:
				match(_t, LITERAL_abstract);
				_t = _t.getNextSibling();
				break;
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
				break;
			default:
				throw getNoViableAltException(_t);
			}

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			if (inputState.guessing() == 0) {
				try {
					// The layer is switched only after the identifier is matched, so the checks
					// and the body items that follow see this action as the current scope.
					setCurrentScopeLayer(declNode);
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_activity:
			case LITERAL_constraint:
			case LITERAL_covergroup:
			case LITERAL_override:
			case LITERAL_symbol:
			case COMPILE_IF_ACTION:
			case COMPILE_ASSERT:
			case ATTR_GROUP:
			case ATTR_FIELD:
			case FLOW_REF_FIELD:
			case RESOURCE_REF_FIELD:
			case ACTIVITY_DATA_FIELD:
			case STATIC_CONST_FIELD_DECLARATION:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
			case COLON:
				break;
			case PARAMETER_LIST:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_activity:
			case LITERAL_constraint:
			case LITERAL_covergroup:
			case LITERAL_override:
			case LITERAL_symbol:
			case COMPILE_IF_ACTION:
			case COMPILE_ASSERT:
			case ATTR_GROUP:
			case ATTR_FIELD:
			case FLOW_REF_FIELD:
			case RESOURCE_REF_FIELD:
			case ACTIVITY_DATA_FIELD:
			case STATIC_CONST_FIELD_DECLARATION:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
				break;
			case COLON:
				// Case 249 is the super specification; it is consumed here, while the previous
				// switch lets 249 pass straight through when no template parameter list precedes
				// it.
				super_spec(_t, id, StructKind.ACTION, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop5: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Body items repeat zero or more times; the loop stops at the first node
					// outside _tokenSet_0, and an empty body is accepted.
					if (_tokenSet_0.member(_t.getType())) {
						action_body_item(_t);
						_t = _retTree;
					} else {
						break loop5;
					}

				} while (true);
			}

			// Resume from the declaration root, not from where the body loop stopped, so the
			// caller always continues after this whole subtree, even when trailing children were
			// not consumed.
			_t = declRoot;
			_t = _t.getNextSibling();

		} catch (RecognitionException ex) {
			// Outside guessing, a syntax error is reported and the walker skips one sibling to
			// recover; inside a guess the exception is rethrown so the predicate fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void component_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST cp = null;
		AST id = null;
		// Components also save the determinant, because setCurrentDeterminant replaces it for the
		// component body and it must be restored on every exit path, including after errors.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					currentScopeLayer = prevScopeLayer;
					// Restores both fields in the finally block, so the determinant of an
					// enclosing component is back in place once this one ends.
					determinant = prevDeterminant;
				}
			};
		}
		
		// Built from the outer determinant, which is still unchanged at this point; only the body
		// items see the new one.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, LITERAL_component);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
				break;
			case LITERAL_pure:
				match(_t, LITERAL_pure);
				_t = _t.getNextSibling();
				break;
			default:
				throw getNoViableAltException(_t);
			}

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					setCurrentScopeLayer(declNode);
					// Must run after setCurrentScopeLayer, since the determinant is set up for the
					// component that has just become the current layer.
					setCurrentDeterminant();
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_action:
			case LITERAL_bind:
			case LITERAL_component:
			case LITERAL_covergroup:
			case LITERAL_enum:
			case LITERAL_export:
			case LITERAL_override:
			case LITERAL_package:
			case LITERAL_pool:
			case LITERAL_typedef:
			case COMPILE_IF_PACKAGE:
			case COMPILE_IF_COMPONENT:
			case COMPILE_ASSERT:
			case STRUCT_DECLARATION:
			case ATTR_GROUP:
			case CONST_FIELD_DECLARATION:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case IMPORT_PACKAGE:
			case IMPORT_CLASS_DECLARATION:
			case IMPORT_FUNCTION:
			case TARGET_TEMPLATE_FUNCTION:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			case COMPONENT_DATA_DECLARATION:
			case COLON:
				break;
			case PARAMETER_LIST:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_action:
			case LITERAL_bind:
			case LITERAL_component:
			case LITERAL_covergroup:
			case LITERAL_enum:
			case LITERAL_export:
			case LITERAL_override:
			case LITERAL_package:
			case LITERAL_pool:
			case LITERAL_typedef:
			case COMPILE_IF_PACKAGE:
			case COMPILE_IF_COMPONENT:
			case COMPILE_ASSERT:
			case STRUCT_DECLARATION:
			case ATTR_GROUP:
			case CONST_FIELD_DECLARATION:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case IMPORT_PACKAGE:
			case IMPORT_CLASS_DECLARATION:
			case IMPORT_FUNCTION:
			case TARGET_TEMPLATE_FUNCTION:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			case COMPONENT_DATA_DECLARATION:
				break;
			case COLON:
				super_spec(_t, id, StructKind.COMPONENT, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop69: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Component bodies use their own token set, _tokenSet_2, which is separate
					// from the sets used for action and struct bodies.
					if (_tokenSet_2.member(_t.getType())) {
						component_body_item(_t);
						_t = _retTree;
					} else {
						break loop69;
					}

				} while (true);
			}

			_t = declRoot;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void struct_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST st = null;
		AST id = null;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					currentScopeLayer = prevScopeLayer;
				}
			};
		}

		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, STRUCT_DECLARATION);
			_t = _t.getFirstChild();

			// struct_kind is consumed before the identifier, so id refers to the name node rather
			// than the kind keyword.
			struct_kind(_t);
			_t = _retTree;

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					setCurrentScopeLayer(declNode);
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_constraint:
			case LITERAL_covergroup:
			case LITERAL_typedef:
			case COMPILE_IF_STRUCT:
			case COMPILE_ASSERT:
			case ATTR_GROUP:
			case ATTR_FIELD:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
			case COLON:
				break;
			case PARAMETER_LIST:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_constraint:
			case LITERAL_covergroup:
			case LITERAL_typedef:
			case COMPILE_IF_STRUCT:
			case COMPILE_ASSERT:
			case ATTR_GROUP:
			case ATTR_FIELD:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
				break;
			case COLON:
				super_spec(_t, id, StructKind.STRUCT, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop35: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_1.member(_t.getType())) {
						struct_body_item(_t);
						_t = _retTree;
					} else {
						break loop35;
					}

				} while (true);
			}

			_t = declRoot;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void enum_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		Runnable finalRunnable = null;
		AST id = null;
		// Stays null when no underlying data type is given (next token 3 or 151), and that null is
		// then passed to setItemAssociatedType.
		RfNamedElement type=null;
		try { // for error handling
			match(_t, LITERAL_enum);
			_t = _t.getFirstChild();

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case ENUM_ITEM:
				break;
			case DATA_TYPE:
				type=data_type(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (inputState.guessing() == 0) {
				
				try {
					// The associated type is recorded only in compile mode and only when an
					// identifier node exists; otherwise the semantic checks still run.
					if (isCompile() && id!=null) {
						RfEnumType result = getTransientResult(RfEnumType.class, id);
						if (result!=null) {
							result.setItemAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}

			{ // ( ... )*
				loop41: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Enum items are all nodes of type 151 that follow; an enum with no items is
					// accepted.
					if ((_t.getType() == ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
					} else {
						break loop41;
					}

				} while (true);
			}

			_t = declRoot;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final RfNamedElement data_type(AST _t) throws RecognitionException {
		// Returns null when the walk is guessing, when resolution fails, or after a recognition
		// error has been reported.
		RfNamedElement result = null;

		AST typeRoot = _t;
		Runnable finalRunnable = null;
		AST rid = null;
		AST tid = null;
		try { // for error handling
			match(_t, DATA_TYPE);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_bit:
				{
					AST bitRoot = _t;
					match(_t, LITERAL_bit);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// Set before the optional width and domain are walked, so the plain
							// type is still returned when neither is present.
							result = BIT_TYPE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}

					// optional width
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_in:
						break;
					// Width is one expression, or two expressions joined by node 249; for example,
					// a width of 7 and 0 gives two expression calls, and the result stays
					// BIT_TYPE.
					case LBRACK:
						match(_t, LBRACK);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_in:
							break;
						case COLON:
							match(_t, COLON);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
						}
						if (inputState.guessing() == 0) {
							try {
								result = BIT_TYPE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					default:
						throw getNoViableAltException(_t);
					}

					// optional domain: one or more ranges
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
						break;
					case LITERAL_in:
						{
							match(_t, LITERAL_in);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != RANGE_EXPR) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							// A domain marker must be followed by at least one range; a marker
							// with zero ranges raises a recognition error.
							if (rangeCount >= 1) {
								break;
							}
							// Reached only when the domain marker has no ranges, because any count
							// of one or more leaves through the break above.
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					// Jump back to the bit node and step past it, skipping any children that were
					// not consumed.
					_t = bitRoot;
					_t = _t.getNextSibling();
					break;
				}
			case LITERAL_bool:
				match(_t, LITERAL_bool);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = BOOL_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case LITERAL_chandle:
				match(_t, LITERAL_chandle);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = CHANDLE_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 38:
				match(_t, 38);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = FLOAT32_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 39:
				match(_t, 39);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = FLOAT64_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case LITERAL_int:
				{
					AST intRoot = _t;
					match(_t, LITERAL_int);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							result = INT_TYPE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}

					// optional width
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_in:
						break;
					case LBRACK:
						match(_t, LBRACK);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_in:
							break;
						case COLON:
							match(_t, COLON);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
						}
						if (inputState.guessing() == 0) {
							try {
								result = INT_TYPE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					default:
						throw getNoViableAltException(_t);
					}

					// optional domain: one or more ranges
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
						break;
					case LITERAL_in:
						{
							match(_t, LITERAL_in);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != RANGE_EXPR) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							if (rangeCount >= 1) {
								break;
							}
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					_t = intRoot;
					_t = _t.getNextSibling();
					break;
				}
			case LITERAL_ref:
				{
					AST refRoot = _t;
					match(_t, LITERAL_ref);
					_t = _t.getFirstChild();
					rid = (_t == ASTNULL) ? null : _t;
					type_identifier(_t);
					_t = _retTree;
					// The reference is resolved only after the cursor has left the subtree, using
					// rid, which was captured before type_identifier advanced _t.
					_t = refRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = getTransientResult(RfNamedElement.class, rid);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
			case LITERAL_string:
				match(_t, LITERAL_string);
				_t = _t.getNextSibling();
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
					break;
				case LITERAL_in:
					match(_t, LITERAL_in);
					_t = _t.getNextSibling();
					// Node 49 on a string type may be followed by any number of 281 nodes,
					// including none, unlike the numeric domains, which need at least one range.
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() != DOUBLE_QUOTED_STRING) {
							break;
						}
						match(_t, DOUBLE_QUOTED_STRING);
						_t = _t.getNextSibling();
					}
					break;
				default:
					throw getNoViableAltException(_t);
				}
				if (inputState.guessing() == 0) {
					try {
						result = STRING_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
				// Container types return their own result, and this is assigned even while
				// guessing, unlike the guarded predefined cases.
				result = container_data_type(_t);
				_t = _retTree;
				break;
			case TYPE_IDENTIFIER:
				{
					tid = (_t == ASTNULL) ? null : _t;
					type_identifier(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
						break;
					case LITERAL_in:
						{
							match(_t, LITERAL_in);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != RANGE_EXPR) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							if (rangeCount >= 1) {
								break;
							}
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					if (inputState.guessing() == 0) {
						try {
							// A named type with a domain still resolves to the named element
							// itself; the ranges are walked but do not change the result.
							result = getTransientResult(RfNamedElement.class, tid);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
			default:
				throw getNoViableAltException(_t);
			}

			// Every branch ends with the cursor placed after the whole data_type subtree,
			// whichever child it stopped on.
			_t = typeRoot;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}
	
	
	/**
	 * Processes an enum item and its value.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		
		try {      // for error handling
			
			AST __t417 = _t;
			
			match(_t, ENUM_ITEM);
			_t = _t.getFirstChild();
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				// A missing child is replaced by ASTNULL so the switch can dispatch on its type;
				// case 3 is the type ASTNULL reports, meaning no optional part follows.
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case EQUAL:
					{
						enum_item_value(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
				}
			}
			// Returning to the saved node and taking its next sibling leaves _t after the whole
			// subtree whatever the children consumed.
			_t = __t417;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// The check runs after the optional value has been walked and the walker has
					// moved past the item, so a recognition error in the value skips it.
					performAdditionalSemanticChecks(id);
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
		// Callers read the position after this rule from _retTree rather than from a return value.
		_retTree = _t;
	}
	
	
	public final void enum_item_value(AST _t) throws RecognitionException {
		
		AST enum_item_value_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t437 = _t;
			match(_t, EQUAL);
			_t = _t.getFirstChild();
			
			constant_expression(_t);
			_t = _retTree;
			
			_t = __t437;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * Process import statement.
	 */
	public final void import_stmt(AST _t) throws RecognitionException {
		
		AST import_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST tid = null;
		
		boolean isWildcard = false;
		boolean isPackageAlias = false;
		
		try {      // for error handling
			
			AST __t312 = _t;
			
			match(_t, IMPORT_PACKAGE);
			_t = _t.getFirstChild();
			
			tid = (_t == ASTNULL) ? null : _t;
			type_identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case COLON_COLON_STAR:
					{
						match(_t, COLON_COLON_STAR);
						_t = _t.getNextSibling();
						
						// The flag is only set outside guessing, so during a syntactic predicate
						// the import is walked without triggering semantic checks.
						if (inputState.guessing() == 0) {
							try {
								isWildcard = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case LITERAL_as:
					{
						package_import_alias(_t);
						_t = _retTree;
						
						if (inputState.guessing() == 0) {
							try {
								isPackageAlias = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t312;
			_t = _t.getNextSibling();
			
			if (inputState.guessing() == 0) {
				try {
					// An aliased package import is skipped here; its identifier is checked instead
					// by performAdditionalSemanticChecks in package_import_alias.
					if (isCompile() && tid != null && !isPackageAlias) {
						// The imported element is looked up from the transient result attached to
						// the identifier node; it may be null, and the check receives it as is.
						RfNamedElement importedType = getTransientResult(RfNamedElement.class, tid);
						
						SemanticUtils.checkAllowedImportedElement(rfp, tid, importedType, isWildcard,
								parserPath);

						RfNamedElement currentPackageOrComponent = getNamedElement(currentScopeLayer);
						if (currentPackageOrComponent instanceof RfMembersContainer
								&& currentScopeLayer instanceof RfScopeDefElement) {
							determinant = rfp.startImportPackage(importedType, isWildcard,
									(RfMembersContainer) currentPackageOrComponent, currentScopeLayer, tid, parserPath);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	public final void package_import_alias(AST _t) throws RecognitionException {
		
		AST package_import_alias_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		
		try {      // for error handling
			
			AST __t70 = _t;
			
			match(_t, LITERAL_as);
			_t = _t.getFirstChild();
			
			id = (_t == ASTNULL) ? null : _t;
			package_identifier(_t);
			_t = _retTree;
			
			_t = __t70;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					performAdditionalSemanticChecks(id);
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
	 * Parameter decl for a value - trait.
	 */
	public final void value_param_decl(AST _t) throws RecognitionException {
		
		AST value_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			
			type = data_type(_t);
			_t = _retTree;
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_type:
					case DATA_TYPE:
					{
						break;
					}
					case EQUAL:
					{
						data_instantiation_value(_t);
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
					if (isCompile() && id != null) {
						RfTemplateParam.RfTemplateValueParam parameterMessage =
								getTransientResult(RfTemplateParam.RfTemplateValueParam.class, id);
						
						// A null transient result means no value parameter was recorded for this
						// identifier, so neither the check nor the type association happens.
						if (parameterMessage != null) {
							SemanticUtils.checkIllegalValueParam(rfp, id, type, fileIndex, parserPath,
									fileDef);
							// The type is associated after checkIllegalValueParam, so the check
							// sees the parameter before the type is set on it.
							parameterMessage.setAssociatedType(type);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	public final void data_instantiation_value(AST _t) throws RecognitionException {
		
		AST data_instantiation_value_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t467 = _t;
			match(_t, EQUAL);
			_t = _t.getFirstChild();
			
			constant_expression(_t);
			_t = _retTree;
			
			_t = __t467;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * Parameter decl for a type - trait.
	 */
	public final void type_param_decl(AST _t) throws RecognitionException {
		
		AST type_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		AST dataTypeNode = null;
		StructKind structKind = StructKind.STRUCT;
		RfNamedElement type = null;
		
		// Stays true unless a type category keyword is present; only non-scalar parameters get the
		// parent class check below.
		boolean isScalarType = true;
		// The scope is captured before the walk because super_spec needs the layer that contains
		// this parameter declaration.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer,
				determinant);
		
		try {      // for error handling
			
			AST __t465 = _t;
			
			match(_t, LITERAL_type);
			_t = _t.getFirstChild();
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case LITERAL_action:
					case LITERAL_buffer:
					case LITERAL_component:
					case LITERAL_resource:
					case LITERAL_state:
					case LITERAL_stream:
					case LITERAL_struct:
					{
						// Any category keyword marks the parameter as non-scalar; the listed
						// scalar types in the next group leave STRUCT and the scalar flag in
						// place.
						structKind = type_category(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								isScalarType = false;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_header:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case ID:
					case ESCAPED_ID:
					{
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					// Without a super specification the walk goes straight on to the optional data
					// type.
					case NULL_TREE_LOOKAHEAD:
					case DATA_TYPE:
					{
						break;
					}
					case COLON:
					{
						// The identifier, chosen kind and captured scope are passed so the super
						// specification is resolved for this parameter in the enclosing scope.
						super_spec(_t, id, structKind, currentScope);
						_t = _retTree;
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
					case DATA_TYPE:
					{
						dataTypeNode = (_t == ASTNULL) ? null : _t;
						type = data_type(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t465;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Both id and type must be present: a type parameter without a default data
					// type is never associated or checked.
					if (isCompile() && id != null && type != null) {
						RfTemplateParam.RfTemplateTypeParam parameterType =
								getTransientResult(RfTemplateParam.RfTemplateTypeParam.class, id);
						
						if (parameterType != null) {
							parameterType.setAssociatedType(type);
							
							// dataTypeNode is only set when a data type child exists, which the
							// type != null condition above already ensures.
							if (!isScalarType) {
								SemanticUtils.checkTypeClassParent(rfp, parameterType, dataTypeNode,
										parserPath);
							}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	public final StructKind type_category(AST _t) throws RecognitionException {
		
		// STRUCT is the default, so if error recovery swallows the exception the caller still gets
		// a usable kind.
		StructKind structKind = StructKind.STRUCT;
		AST type_category_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_struct:
				{
					match(_t, LITERAL_struct);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STRUCT;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_action:
				{
					match(_t, LITERAL_action);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ACTION;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_component:
				{
					match(_t, LITERAL_component);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.COMPONENT;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_resource:
				{
					match(_t, LITERAL_resource);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.RESOURCE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_buffer:
				{
					match(_t, LITERAL_buffer);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.BUFFER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_state:
				{
					match(_t, LITERAL_state);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STATE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_stream:
				{
					match(_t, LITERAL_stream);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STREAM;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
				{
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
		return structKind;
	}
	
	
	public final StructKind object_kind(AST _t) throws RecognitionException {
		// RESOURCE is the default, so the resource case needs no assignment; an error reported
		// outside guessing also yields RESOURCE.
		StructKind structKind = StructKind.RESOURCE;
		
		AST object_kind_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_resource:
				{
					match(_t, LITERAL_resource);
					_t = _t.getNextSibling();
					
					break;
				}
				case LITERAL_stream:
				{
					match(_t, LITERAL_stream);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STREAM;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_buffer:
				{
					match(_t, LITERAL_buffer);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.BUFFER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_state:
				{
					match(_t, LITERAL_state);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STATE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
				{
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
		return structKind;
	}
	
	
	/**
	 * Generic type extend. Must resolve type identifier to a namedelement.
	 */
	public final void extend_stmt(AST _t) throws RecognitionException {
		
		AST extend_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST ext1 = null;
		AST ext2 = null;
		AST ext3 = null;
		AST ext4 = null;
		
		StructKind structKind = StructKind.STRUCT;
		
		// Both values are captured before any branch runs setCurrentScopeLayer, so the semantic
		// check below can compare the enclosing layer with the new one.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing() == 0) {
			
			// restore the enclosing scope once the extension is walked
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					// Restoring in the finally block means the enclosing scope and determinant
					// come back even after a recognition error, so sibling declarations are never
					// resolved against the extended type's scope.
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
			
		}
		
		AST id = null;
		
		// The scope is built from the enclosing layer before the switch, so the extended type name
		// resolves where the extend statement appears, not inside the type being extended.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer),
				currentScopeLayer, determinant);
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case EXTEND_ACTION:
				{
					AST __t42 = _t;
					ext1 = (_t == ASTNULL) ? null : _t;
					match(_t, EXTEND_ACTION);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ACTION;
							setCurrentScopeLayer(ext1);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								// Runs after type_identifier so the check sees the layer set for
								// this extension and the resolved identifier's position; passing
								// prevScopeLayer lets it see where the extension was written.
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop44:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							// Body items are consumed while the node type is in the token set; the
							// first type outside it ends the loop, and a null child is turned into
							// ASTNULL so the test never dereferences null.
							if ((_tokenSet_0.member(_t.getType()))) {
								action_body_item(_t);
								_t = _retTree;
							} else {
								break _loop44;
							}
							
						} while (true);
					}
					_t = __t42;
					_t = _t.getNextSibling();
					break;
				}
				case EXTEND_COMPONENT:
				{
					AST __t45 = _t;
					ext2 = (_t == ASTNULL) ? null : _t;
					match(_t, EXTEND_COMPONENT);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.COMPONENT;
							setCurrentScopeLayer(ext2);
							// Only the component branch changes the determinant; the other
							// branches keep the enclosing one, which the finally block restores in
							// every case.
							setCurrentDeterminant();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop47:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_tokenSet_2.member(_t.getType()))) {
								component_body_item(_t);
								_t = _retTree;
							} else {
								break _loop47;
							}
							
						} while (true);
					}
					_t = __t45;
					_t = _t.getNextSibling();
					break;
				}
				case EXTEND_ENUM:
				{
					AST __t48 = _t;
					ext3 = (_t == ASTNULL) ? null : _t;
					match(_t, EXTEND_ENUM);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ENUM_TYPE;
							setCurrentScopeLayer(ext3);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop50:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_t.getType() == ENUM_ITEM)) {
								enum_item(_t);
								_t = _retTree;
							} else {
								break _loop50;
							}
							
						} while (true);
					}
					_t = __t48;
					_t = _t.getNextSibling();
					break;
				}
				case EXTEND_STRUCT:
				{
					AST __t51 = _t;
					ext4 = (_t == ASTNULL) ? null : _t;
					match(_t, EXTEND_STRUCT);
					_t = _t.getFirstChild();
					
					// Here the kind comes from the tree instead of being fixed, and it is read
					// before the scope layer is set, unlike the other branches.
					structKind = struct_kind(_t);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							setCurrentScopeLayer(ext4);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop53:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_tokenSet_1.member(_t.getType()))) {
								struct_body_item(_t);
								_t = _retTree;
							} else {
								break _loop53;
							}
							
						} while (true);
					}
					_t = __t51;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					// After reporting, the walker skips to the next sibling so one malformed
					// extension does not stop the walk of the rest of the file; during guessing
					// the exception is rethrown so the predicate fails instead.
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

	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

	public final void component_pool_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tid = null;
		AST dim = null;
		AST id = null;
		try {
			AST poolNode = _t;
			match(_t, LITERAL_pool);
			_t = _t.getFirstChild();
			tid = _t == ASTNULL ? null : _t;
			type_identifier(_t);
			_t = _retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
				break;
			case LBRACK:
				dim = _t == ASTNULL ? null : _t;
				array_dim(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Walking resumes from the sibling of the pool node, not from where the child walk
			// stopped, so the subtree is always skipped as a whole.
			_t = poolNode;
			_t = _t.getNextSibling();
			// Semantic actions run only outside syntactic predicates; during guessing the walk
			// must have no side effects on the model.
			if (inputState.guessing() == 0) {
				try {
					// The associated type is attached only when both the type and the pool name
					// nodes exist, so a partly parsed pool leaves the field untouched.
					if (isCompile() && id != null && tid != null) {
						RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
						// The dimension node may be null when the pool is not an array; the check
						// receives it as is.
						SemanticUtils.checkAllowedPoolArray(rfp, currentScopeLayer, dim, tid, type,
								id.getText(), parserPath);
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			// While guessing, errors must propagate so the enclosing predicate can reject the
			// alternative.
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

	public final void array_dim(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST dimNode = _t;
			match(_t, LBRACK);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
				break;
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
				constant_expression(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			_t = dimNode;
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

	public final void typedef_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tpd = null;
		AST id = null;
		// The enclosing scope is captured before the typedef switches scopes, so later siblings see
		// the outer scope again.
		final RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			// restore the enclosing scope layer when leaving the typedef
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.currentScopeLayer = prevScopeLayer;
				}
			};
		}
		RfNamedElement type = null;
		try {
			AST typedefNode = _t;
			tpd = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_typedef);
			_t = _t.getFirstChild();
			// The aliased type is walked before the scope is switched: its type names are
			// resolved against the current scope layer, which the alias (no type yet) would hide.
			type = data_type(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					setCurrentScopeLayer(tpd);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = typedefNode;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// A typedef whose data type did not resolve is left without an associated type
					// but still gets the additional checks.
					if (isCompile() && id != null && type != null) {
						RfTypeAlias result = getTransientResult(RfTypeAlias.class, id);
						SemanticUtils.setTypedefAssociatedType(rfp, id, result, type, fileIndex, parserPath, fileDef);
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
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

	public final void override_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tp = null;
		AST tid1 = null;
		AST tid2 = null;
		AST in = null;
		AST tid3 = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_instance:
			{
				AST overrideNode = _t;
				in = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_instance);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				tid1 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				_t = overrideNode;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// Only the node of the instance override is checked for null; the resolved
						// type may be null and is passed to the override as is.
						if (isCompile() && in != null) {
							RfPropTypeOverride override = getTransientResult(RfPropTypeOverride.class, in);
							RfNamedElement type = getTransientResult(RfNamedElement.class, tid1);
							override.setTypeTo(type);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_type:
			{
				AST overrideNode = _t;
				tp = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_type);
				_t = _t.getFirstChild();
				tid2 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				tid3 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				_t = overrideNode;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						if (isCompile() && tp != null) {
							RfPropTypeOverride override = getTransientResult(RfPropTypeOverride.class, tp);
							RfNamedElement type1 = getTransientResult(RfNamedElement.class, tid2);
							RfNamedElement type2 = getTransientResult(RfNamedElement.class, tid3);
							// For a type override the first identifier is the type being replaced
							// and the second the type that replaces it.
							override.setTypeFrom(type1);
							override.setTypeTo(type2);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case COMPILE_IF_OVERRIDE:
				override_body_compile_if(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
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

	public final void hierarchical_id(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
				member_path_elem(_t);
				_t = _retTree;
				break;
			case HIERARCHICAL_ID:
			{
				AST pathNode = _t;
				match(_t, HIERARCHICAL_ID);
				_t = _t.getFirstChild();
				// at least one path element is required
				int count = 0;
				while (true) {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_5.member(_t.getType())) {
						break;
					}
					member_path_elem(_t);
					_t = _retTree;
					count++;
				}
				// The loop stops at the first child outside the member element token set, which is
				// then checked against the minimum count.
				if (count >= 1) {
					_t = pathNode;
					_t = _t.getNextSibling();
					break;
				}
				throw getNoViableAltException(_t);
			}
			default:
				throw getNoViableAltException(_t);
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

	public final void override_body_compile_if(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST i = null;
		RfNamedElement branchActive = null;
		// The compile flag is saved before the condition is read so the else branch is judged
		// against the enclosing flag and the flag is put back on every exit, including after an
		// error.
		final boolean prevIsCompile = isCompile();
		if (inputState.guessing() == 0) {
			// restore the compile flag when leaving the compile-if block
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		try {
			AST compileIfNode = _t;
			i = _t == ASTNULL ? null : _t;
			match(_t, COMPILE_IF_OVERRIDE);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (isCompile() && i != null) {
						branchActive = getTransientResult(RfNamedElement.class, i);
						// Statements in the then branch are compiled only when the condition
						// result marks the if branch active; otherwise they are still walked but
						// their semantic actions are skipped.
						isCompile = branchActive == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Only override statements and nested compile-if blocks are accepted in a branch,
				// so nesting recurses through override_stmt.
				if (_t.getType() != LITERAL_instance && _t.getType() != LITERAL_type && _t.getType() != COMPILE_IF_OVERRIDE) {
					break;
				}
				override_stmt(_t);
				_t = _retTree;
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
				break;
			case LITERAL_else:
				match(_t, LITERAL_else);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// The else branch can only become active if the enclosing block was
						// compiling; inside an inactive block it stays off regardless of the
						// condition result.
						if (prevIsCompile) {
							isCompile = branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				while (true) {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() != LITERAL_instance && _t.getType() != LITERAL_type && _t.getType() != COMPILE_IF_OVERRIDE) {
						break;
					}
					override_stmt(_t);
					_t = _retTree;
				}
				break;
			default:
				throw getNoViableAltException(_t);
			}
			_t = compileIfNode;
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

	public final void function_signature(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		try {
			AST signatureNode = _t;
			match(_t, FUNCTION_SIGNATURE);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_void:
				match(_t, LITERAL_void);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// A void return uses the shared predefined void type instead of walking a
						// data type node.
						type = VOID_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case DATA_TYPE:
				type = data_type(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			// The return type is attached before the parameter list is walked, so parameter
			// processing can already see the method type.
			if (inputState.guessing() == 0) {
				try {
					// An unresolved return type leaves the method without an associated type; the
					// additional checks still run on its name.
					if (isCompile() && id != null && type != null) {
						RfMethod result = getTransientResult(RfMethod.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = signatureNode;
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

	public final void function_parameter_list_prototype(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST listNode = _t;
			match(_t, FUNCTION_PARAMETER_LIST_PROTOTYPE);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Parameters are consumed until the first child that is not a parameter, and an
				// empty list is accepted.
				if (_t.getType() != FUNCTION_PARAMETER_PROTOTYPE) {
					_t = listNode;
					_t = _t.getNextSibling();
					break;
				}
				function_parameter_prototype(_t);
				_t = _retTree;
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

	public final void exec_block_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST ex1 = null;
		AST ek1 = null;
		AST ex2 = null;
		AST ek2 = null;
		AST ex3 = null;
		AST ek3 = null;
		// Each exec variant replaces the scope layer, and the finally block restores the saved one
		// even if the walk fails.
		final RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			// restore the enclosing scope layer when leaving the exec block
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.currentScopeLayer = prevScopeLayer;
				}
			};
		}
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case EXEC_BLOCK:
			{
				AST execNode = _t;
				ex1 = _t == ASTNULL ? null : _t;
				match(_t, EXEC_BLOCK);
				_t = _t.getFirstChild();
				ek1 = _t == ASTNULL ? null : _t;
				exec_kind_identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The scope layer is switched after the kind identifier is read but before
						// the body is walked, so the body resolves names inside the exec block.
						setCurrentScopeLayer(ex1);
						performAdditionalSemanticChecks(ek1);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				procedural_sequence_block_stmt(_t);
				_t = _retTree;
				_t = execNode;
				_t = _t.getNextSibling();
				break;
			}
			case EXEC_BLOCK_TARGET_CODE:
			{
				AST execNode = _t;
				ex2 = _t == ASTNULL ? null : _t;
				match(_t, EXEC_BLOCK_TARGET_CODE);
				_t = _t.getFirstChild();
				ek2 = _t == ASTNULL ? null : _t;
				exec_kind_identifier(_t);
				_t = _retTree;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						setCurrentScopeLayer(ex2);
						performAdditionalSemanticChecks(ek2);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				string(_t);
				_t = _retTree;
				_t = execNode;
				_t = _t.getNextSibling();
				break;
			}
			case EXEC_BLOCK_TARGET_FILE:
			{
				AST execNode = _t;
				ex3 = _t == ASTNULL ? null : _t;
				match(_t, EXEC_BLOCK_TARGET_FILE);
				_t = _t.getFirstChild();
				// This variant takes its kind from a single token matched directly instead of
				// through the exec kind rule.
				ek3 = _t;
				match(_t, DOUBLE_QUOTED_STRING);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						setCurrentScopeLayer(ex3);
						performAdditionalSemanticChecks(ek3);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				string(_t);
				_t = _retTree;
				_t = execNode;
				_t = _t.getNextSibling();
				break;
			}
			default:
				throw getNoViableAltException(_t);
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

	public final void exec_kind_identifier(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_body:
				match(_t, LITERAL_body);
				_t = _t.getNextSibling();
				break;
			case LITERAL_declaration:
				match(_t, LITERAL_declaration);
				_t = _t.getNextSibling();
				break;
			case LITERAL_header:
				match(_t, LITERAL_header);
				_t = _t.getNextSibling();
				break;
			case LITERAL_init:
				match(_t, LITERAL_init);
				_t = _t.getNextSibling();
				break;
			case LITERAL_init_up:
				match(_t, LITERAL_init_up);
				_t = _t.getNextSibling();
				break;
			case LITERAL_init_down:
				match(_t, LITERAL_init_down);
				_t = _t.getNextSibling();
				break;
			case LITERAL_post_activity:
				match(_t, LITERAL_post_activity);
				_t = _t.getNextSibling();
				break;
			case LITERAL_post_solve:
				match(_t, LITERAL_post_solve);
				_t = _t.getNextSibling();
				break;
			case LITERAL_pre_solve:
				match(_t, LITERAL_pre_solve);
				_t = _t.getNextSibling();
				break;
			case LITERAL_run_end:
				match(_t, LITERAL_run_end);
				_t = _t.getNextSibling();
				break;
			case LITERAL_run_start:
				match(_t, LITERAL_run_start);
				_t = _t.getNextSibling();
				break;
			default:
				throw getNoViableAltException(_t);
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

	public final void activity_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST act = null;

		try { // for error handling
			AST __t112 = _t;
			act = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_activity);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			// The walker goes back to the saved root before stepping to its sibling, because the
			// child walk leaves _t somewhere inside the subtree.
			_t = __t112;
			_t = _t.getNextSibling();
			// Semantic actions run only when not guessing, so a syntactic predicate that
			// backtracks over this subtree leaves the model unchanged.
			if (inputState.guessing() == 0) {
				try {
					performAdditionalSemanticChecks(act);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			// During guessing the error is rethrown so the enclosing predicate can try another
			// alternative. Outside guessing it is reported, and the walk skips to the next sibling
			// so one bad subtree does not stop the whole walk.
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
		// Callers read _retTree to learn where to resume, so it must always be set, on both the
		// success and the error path.
		_retTree = _t;
	}

	public final void activity_stmt_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{
				_loop386: do {
					// A null child is replaced by ASTNULL so getType() can be called. An empty
					// block therefore ends the loop at once instead of throwing.
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_7.member(_t.getType())) {
						break _loop386;
					}
					activity_stmt(_t);
					_t = _retTree;
				} while (true);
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

	public final void activity_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tid = null;
		AST id = null;

		boolean isArray = false;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_bind: {
				AST __t115 = _t;
				match(_t, LITERAL_bind);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				{
					// At least one hierarchical_id must follow the first one. A count of zero is
					// reported as a no-viable-alternative error.
					int _cnt117 = 0;
					_loop117: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_8.member(_t.getType())) {
							break _loop117;
						}

						hierarchical_id(_t);
						_t = _retTree;
						_cnt117++;
					} while (true);
					if (_cnt117 < 1) {
						throw getNoViableAltException(_t);
					}
				}
				_t = __t115;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_constraint: {
				AST __t118 = _t;
				match(_t, LITERAL_constraint);
				_t = _t.getFirstChild();
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t118;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case SYMBOL_CALL: {
				activity_label_stmt(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_SCHEDULING_CONSTRAINT: {
				activity_scheduling_constraint(_t);
				_t = _retTree;
				break;
			}
			case ACTION_HANDLE_DECLARATION: {
				AST __t140 = _t;
				match(_t, ACTION_HANDLE_DECLARATION);
				_t = _t.getFirstChild();
				tid = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				int _cnt142 = 0;
				{
					_loop142: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_3.member(_t.getType())) {
							break _loop142;
						}

						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							// The listed tokens may follow an identifier, and that identifier then
							// has no array dimension. Any other token that is not array_dim is an
							// error.
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
							case NULL_TREE_LOOKAHEAD:
							case LITERAL_body:
							case LITERAL_declaration:
							case LITERAL_header:
							case LITERAL_init:
							case LITERAL_init_up:
							case LITERAL_init_down:
							case LITERAL_post_activity:
							case LITERAL_post_solve:
							case LITERAL_pre_solve:
							case LITERAL_run_end:
							case LITERAL_run_start:
							case LITERAL_array:
							case LITERAL_list:
							case LITERAL_map:
							case LITERAL_set:
							case ID:
							case ESCAPED_ID: {
								break;
							}
							case LBRACK: {
								array_dim(_t);
								_t = _retTree;
								if (inputState.guessing() == 0) {
									try {
										isArray = true;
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
						if (inputState.guessing() == 0) {
							try {
								// Types are linked to fields only in compile mode, and only when
								// both the type token and the field name were matched as real
								// nodes rather than ASTNULL. A field that has no transient result
								// is left untouched.
								if (isCompile() && id != null && tid != null) {
									RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
									RfField result = getTransientResult(RfField.class, id);
									if (result != null) {
										// isArray is never reset inside this loop, so once one
										// declarator has an array_dim, every later identifier in
										// the same statement is also wrapped as an array.
										if (isArray) {
											// The array wraps the declared element type and the
											// field's current data type, and is scoped to the
											// field itself. The field then takes the array as its
											// associated type in place of the plain type.
											RfCollectionType array = RfCollectionType.createArray(rfp, type, result
													.getDataType());
											array.setEnclosingScope(result);
											type = array;
										}
										result.setAssociatedType(type);
									}
								}
								performAdditionalSemanticChecks(id);
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						_cnt142++;
					} while (true);
				}
				// A type with no declared identifier is rejected, so each declaration names at
				// least one field.
				if (_cnt142 < 1) {
					throw getNoViableAltException(_t);
				}

				_t = __t140;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_LABELED_STMT: {
				AST __t146 = _t;
				match(_t, ACTIVITY_LABELED_STMT);
				_t = _t.getFirstChild();
				activity_stmt_label(_t);
				_t = _retTree;
				activity_label_stmt(_t);
				_t = _retTree;
				_t = __t146;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_DATA_FIELD: {
				activity_data_field(_t);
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
	 * There is an optional leading token, then exactly one of the two keyword tokens, then one or
	 * more hierarchical ids.
	 */
	public final void activity_scheduling_constraint(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t404 = _t;
			match(_t, ACTIVITY_SCHEDULING_CONSTRAINT);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_soft: {
					match(_t, LITERAL_soft);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_parallel:
				case LITERAL_sequence: {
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
				case LITERAL_parallel: {
					match(_t, LITERAL_parallel);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_sequence: {
					match(_t, LITERAL_sequence);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				int _cnt406 = 0;
				_loop406: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_8.member(_t.getType())) {
						break _loop406;
					}

					hierarchical_id(_t);
					_t = _retTree;
					_cnt406++;
				} while (true);
				if (_cnt406 < 1) {
					throw getNoViableAltException(_t);
				}

			}
			_t = __t404;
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

	public final void activity_data_field(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t413 = _t;
			match(_t, ACTIVITY_DATA_FIELD);
			_t = _t.getFirstChild();
			data_declaration(_t);
			_t = _retTree;
			_t = __t413;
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

	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

	public final void procedural_sequence_block_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t364 = _t;
			match(_t, PROCEDURAL_BLOCK);
			_t = _t.getFirstChild();
			{
				_loop366: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_6.member(_t.getType())) {
						break _loop366;
					}

					procedural_stmt(_t);
					_t = _retTree;
				} while (true);
			}
			_t = __t364;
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

	public final void string(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case TRIPLE_DOUBLE_QUOTED_STRING: {
				{
					_loop193: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						// The loop takes any number of 282-token and expression pairs, then
						// requires a closing 202 token. A lone 202 is accepted as a string with no
						// embedded expressions.
						if (!(_t.getType() == TRIPLE_DOUBLE_QUOTED_STRING)) {
							break _loop193;
						}

						match(_t, TRIPLE_DOUBLE_QUOTED_STRING);
						_t = _t.getNextSibling();

						expression(_t);
						_t = _retTree;
					} while (true);
				}
				match(_t, TRIPLE_DOUBLE_QUOTED_STRING_END);
				_t = _t.getNextSibling();
				break;
			}
			case DOUBLE_QUOTED_STRING: {
				match(_t, DOUBLE_QUOTED_STRING);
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
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());


	public final void activity_label_stmt(AST _t) throws RecognitionException {
		
		
		AST activity_label_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finalRunnable = null;
		AST lhsId = null;
		AST rhsId 	= null;
		AST con 	= null;
		AST tid 	= null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_do:
			{
				// The node is saved before descending so that, after the children are walked, the
				// walk can resume at its next sibling.
				AST __t167 = _t;
				con = _t == ASTNULL ? null : _t;
				match(_t,LITERAL_do);
				_t = _t.getFirstChild();
				
				tid = _t == ASTNULL ? null : _t;
				
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				// Restoring the saved parent and stepping to its sibling is what moves past the
				// whole subtree; skipping this would re-walk the children as siblings.
				_t = __t167;
				_t = _t.getNextSibling();
				
				// Semantic actions run only when not guessing, so speculative matching never
				// changes the model; exceptions from the action go to userExceptionHandler instead
				// of aborting the walk.
				if (inputState.guessing() == 0 ) {
					
					try {
					
					// bind the constraint block's scope to the referenced type
					if (isCompile() && con != null && tid != null) {
						RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
						RfDefElement constraintDef = getTransientScope(RfDefElement.class, con);
						if (constraintDef != null) {
							RfNamedElement constraint = constraintDef.getNamedElement_2();
							if (constraint instanceof RfBlock) {
								((RfBlock) constraint).setConstraintScope(null, type);
							}
						}
					}
					}
					catch(Exception e) 
					{ 
						userExceptionHandler(e);
					}
				}
				
				break;
			}
			case LITERAL_foreach:
			{
				AST __t168 = _t;
				match(_t,LITERAL_foreach);
				_t = _t.getFirstChild();
				{
				// An empty child list shows up as null; it is mapped to ASTNULL so getType() can
				// be called and the switch can pick the "nothing here" branch.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// These token types start the expression directly, so the optional 249 label
				// subtree is absent and lhsId stays null.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST __t170 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					
					lhsId = _t == ASTNULL ? null : _t;
					
					identifier(_t);
					_t = _retTree;
					_t = __t170;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				{
				// The optional 232 subtree is taken only when present; any token that can start an
				// activity_stmt means it was omitted, leaving rhsId null.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LBRACK:
				{
					AST __t171 = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					
					rhsId = _t == ASTNULL ? null : _t;
					
					identifier(_t);
					_t = _retTree;
					_t = __t171;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t168;
				_t = _t.getNextSibling();
				
				if (inputState.guessing() == 0 ) {
					
					try {
					
					// Both ids may be null when their optional subtrees were absent, so
					// performAdditionalSemanticChecks is called with null in that case.
					performAdditionalSemanticChecks(lhsId);
					performAdditionalSemanticChecks(rhsId);
					}
					catch(Exception e) 
					{ 
						userExceptionHandler(e);
					}
				}
				
				break;
			}
			case LITERAL_if:
			{
				AST __t172 = _t;
				match(_t,LITERAL_if);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					activity_stmt(_t);
					_t = _retTree;
					break;
				}
				// Type 3 marks the end of the child list, meaning the optional 31 branch with its
				// second activity_stmt was not present.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_match:
			{
				AST __t182 = _t;
				match(_t,LITERAL_match);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{
				_loop185:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero or more 26/211 alternatives follow the expression; each alternative
					// must end with an activity_stmt, and the loop stops at the first other token.
					if ((_t.getType()==LITERAL_default||_t.getType()==RANGE_EXPR)) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case LITERAL_default:
						{
							match(_t,LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						case RANGE_EXPR:
						{
							{
							// At least one range_expr is required in this branch: with zero
							// matches the walker throws instead of leaving the loop.
							int _cnt135=0;
							_loop135:
							do {
								if (_t==null) _t=ASTNULL;
								if ((_t.getType()==RANGE_EXPR)) {
									range_expr(_t);
									_t = _retTree;
								}
								else {
									if ( _cnt135>=1 ) { break _loop135; } else {throw getNoViableAltException(_t);}
								}
								
								_cnt135++;
							} while (true);
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop185;
					}
					
				} while (true);
				}
				_t = __t182;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_parallel:
			{
				AST __t189 = _t;
				match(_t,LITERAL_parallel);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The optional join spec (113 to 116) comes before the block; 3 (end of children)
				// or any statement-start token means it is absent.
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t189;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_schedule:
			{
				AST __t191 = _t;
				match(_t,LITERAL_schedule);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t191;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_select:
			{
				AST __t174 = _t;
				match(_t,LITERAL_select);
				_t = _t.getFirstChild();
				{
				_loop177:
				do {
					if (_t==null) _t=ASTNULL;
					// _tokenSet_9 decides whether another item follows; each item may have an
					// optional 230 expression and then an optional 232 expression before its
					// activity_stmt.
					if ((_tokenSet_9.member(_t.getType()))) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case LITERAL_bind:
						case LITERAL_constraint:
						case LITERAL_do:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_match:
						case LITERAL_parallel:
						case LITERAL_schedule:
						case LITERAL_select:
						case LITERAL_sequence:
						case LITERAL_super:
						case ACTION_HANDLE_DECLARATION:
						case ACTIVITY_DATA_FIELD:
						case ACTIVITY_LABELED_STMT:
						case ACTIVITY_STMT_BLOCK:
						case ACTIVITY_WHILE_REPEAT:
						case ACTIVITY_REPEAT_WHILE:
						case ACTIVITY_REPEAT:
						case ACTIVITY_REPLICATE:
						case ACTIVITY_ACTION_TRAVERSAL:
						case ACTIVITY_SCHEDULING_CONSTRAINT:
						case SYMBOL_CALL:
						// 232 is listed as "no 230 part" so the next switch can still consume the
						// 232 subtree.
						case LBRACK:
						{
							break;
						}
						case LPAREN:
						{
							AST __t176 = _t;
							match(_t,LPAREN);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t176;
							_t = _t.getNextSibling();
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
						case LITERAL_bind:
						case LITERAL_constraint:
						case LITERAL_do:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_match:
						case LITERAL_parallel:
						case LITERAL_schedule:
						case LITERAL_select:
						case LITERAL_sequence:
						case LITERAL_super:
						case ACTION_HANDLE_DECLARATION:
						case ACTIVITY_DATA_FIELD:
						case ACTIVITY_LABELED_STMT:
						case ACTIVITY_STMT_BLOCK:
						case ACTIVITY_WHILE_REPEAT:
						case ACTIVITY_REPEAT_WHILE:
						case ACTIVITY_REPEAT:
						case ACTIVITY_REPLICATE:
						case ACTIVITY_ACTION_TRAVERSAL:
						case ACTIVITY_SCHEDULING_CONSTRAINT:
						case SYMBOL_CALL:
						{
							break;
						}
						case LBRACK:
						{
							AST __t178 = _t;
							match(_t,LBRACK);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t178;
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop177;
					}
					
				} while (true);
				}
				_t = __t174;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_sequence:
			{
				AST __t180 = _t;
				match(_t,LITERAL_sequence);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t180;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_super:
			{
				match(_t,LITERAL_super);
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_STMT_BLOCK:
			{
				AST __t192 = _t;
				match(_t,ACTIVITY_STMT_BLOCK);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t192;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_WHILE_REPEAT:
			{
				AST __t181 = _t;
				match(_t,ACTIVITY_WHILE_REPEAT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t181;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPEAT_WHILE:
			{
				AST __t198 = _t;
				match(_t,ACTIVITY_REPEAT_WHILE);
				_t = _t.getFirstChild();
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The expression after the activity_stmt is optional; 3 means the child list ended
				// without it.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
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
				_t = __t198;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPEAT:
			{
				AST __t204 = _t;
				match(_t,ACTIVITY_REPEAT);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST __t206 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t206;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t204;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPLICATE:
			{
				AST __t210 = _t;
				match(_t,ACTIVITY_REPLICATE);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST __t212 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t212;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				// An optional 143 label may precede the final activity_stmt and is walked by
				// activity_stmt_label.
				case ACTIVITY_STMT_LABEL:
				{
					activity_stmt_label(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t210;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_ACTION_TRAVERSAL:
			{
				AST __t216 = _t;
				match(_t,ACTIVITY_ACTION_TRAVERSAL);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// Without a 232 subtree the constraint block follows the identifier directly;
				// these tokens, including 3 for an empty block, cover that case.
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_before:
				case LITERAL_default:
				case LITERAL_disable:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_soft:
				case LITERAL_unique:
				case LITERAL_forall:
				case CONSTRAINT_DIST:
				case CONSTRAINT_IMPLY:
				case CONSTRAINT_EXPRESSION:
				{
					break;
				}
				case LBRACK:
				{
					AST __t217 = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t217;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t216;
				_t = _t.getNextSibling();
				break;
			}
			case SYMBOL_CALL:
			{
				symbol_call(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// When not guessing, the error is reported and the walk skips the offending node so
			// later siblings are still visited; during guessing it is rethrown so the caller can
			// try another alternative.
			if (inputState.guessing()==0) {
				reportError(ex);
				// _t may be null if the failure happened after descending, so the skip step is
				// guarded.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		// Set even after a reported error, so the caller resumes at the node following whatever
		// was skipped.
		_retTree = _t;
	}
	
	/**
	 * Walks a 143 label node holding one identifier and runs the additional semantic checks on
	 * that identifier.
	 */
	public final void activity_stmt_label(AST _t) throws RecognitionException {
		
		
		AST activity_stmt_label_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		
		try {      // for error handling
			AST __t165 = _t;
			match(_t,ACTIVITY_STMT_LABEL);
			_t = _t.getFirstChild();
			
			// ASTNULL is turned into null so the semantic check gets null rather than the
			// placeholder node when the identifier is missing.
			id = _t == ASTNULL ? null : _t;
			
			identifier(_t);
			_t = _retTree;
			_t = __t165;
			_t = _t.getNextSibling();
			
			if (inputState.guessing() == 0 ) {
				
				try {
				
				performAdditionalSemanticChecks(id);
				}
				catch(Exception e) 
				{ 
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more constraint items; an empty block is accepted and leaves _t unchanged.
	 */
	public final void constraint_item_block(AST _t) throws RecognitionException {
		
		AST constraint_item_block_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			_loop285:
			do {
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == COMPILE_IF_CONSTRAINT) {
					constraint_body_compile_if(_t);
					_t = _retTree;
					continue;
				}
				// _tokenSet_10 is the loop guard: any token outside it ends the block without
				// error.
				if ((_tokenSet_10.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					// 87 is an optional leading marker consumed as a single node before the
					// constraint_item; the other listed types start the item directly.
					case LITERAL_soft:
					{
						match(_t,LITERAL_soft);
						_t = _t.getNextSibling();
						break;
					}
					case LITERAL_before:
					case LITERAL_default:
					case LITERAL_disable:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_unique:
					case LITERAL_forall:
					case CONSTRAINT_DIST:
					case CONSTRAINT_IMPLY:
					case CONSTRAINT_EXPRESSION:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					constraint_item(_t);
					_t = _retTree;
				}
				else {
					break _loop285;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if ( finalRunnable != null ) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

    /**
     * Walks a node of type 181 whose children are an identifier followed by a function parameter
     * list, then leaves _retTree at the node's next sibling.
     */
    public final void symbol_call(AST _t) throws RecognitionException {

        // Holds the node the rule started on, mapping the ASTNULL sentinel back to null; it is not
        // read later in this rule.
        AST symbol_call_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try {      // for error handling
            AST __t662 = _t;
            match(_t,SYMBOL_CALL);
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

        AST expression_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try {      // for error handling
            // A null node is replaced by the ASTNULL sentinel so getType() can be called without a
            // null check; ASTNULL's type matches no case here, so a missing operand ends in the
            // default branch.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
                case LITERAL_body:
                case LITERAL_declaration:
                case LITERAL_header:
                case LITERAL_init:
                case LITERAL_init_up:
                case LITERAL_init_down:
                case LITERAL_post_activity:
                case LITERAL_post_solve:
                case LITERAL_pre_solve:
                case LITERAL_run_end:
                case LITERAL_run_start:
                case LITERAL_super:
                case LITERAL_array:
                case LITERAL_list:
                case LITERAL_map:
                case LITERAL_set:
                case HIERARCHICAL_ID:
                case STATIC_REF_PATH:
                case ID:
                case ESCAPED_ID:
                {
                    ref_path(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_false:
                {
                    match(_t,LITERAL_false);
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_in:
                {
                    // The first child of a 49 node is an expression; what follows is either a
                    // single expression or one or more range_expr children (type 211).
                    AST __t663 = _t;
                    match(_t,LITERAL_in);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t==null) _t=ASTNULL;
                        switch ( _t.getType()) {
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_false:
                            case LITERAL_header:
                            case LITERAL_in:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_null:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_super:
                            case LITERAL_true:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case CAST_EXPRESSION:
                            case COMPILE_HAS_EXPR:
                            case EMPTY_INIT:
                            case ARRAY_INIT:
                            case MAP_INIT:
                            // Type 118 takes a casting type as its first child and the expression
                            // being cast as its second.
                            case STRUCT_INIT:
                            case SR:
                            case UNARY_PLUS:
                            case UNARY_MINUS:
                            case UNARY_LNOT:
                            case UNARY_BNOT:
                            case UNARY_BAND:
                            case UNARY_BOR:
                            case UNARY_BXOR:
                            case HIERARCHICAL_ID:
                            case TRIPLE_DOUBLE_QUOTED_STRING_END:
                            case STATIC_REF_PATH:
                            case NUMBER_1:
                            case NUMBER_2:
                            case NUMBER_3:
                            case SL:
                            case PLUS:
                            case MINUS:
                            case BAND:
                            case BOR:
                            case BXOR:
                            case LAND:
                            case LOR:
                            case QUESTION:
                            case LT:
                            case GT:
                            case LE:
                            case GE:
                            case STAR:
                            case DIV:
                            case MOD:
                            case EQUAL_EQUAL:
                            case NOT_EQUAL:
                            case STAR_STAR:
                            case ID:
                            case ESCAPED_ID:
                            case DOUBLE_QUOTED_STRING:
                            case TRIPLE_DOUBLE_QUOTED_STRING:
                            {
                                expression(_t);
                                _t = _retTree;
                                break;
                            }
                            case RANGE_EXPR:
                            {
                                int _cnt641=0;
                                _loop641:
                                do {
                                    if (_t==null) _t=ASTNULL;
                                    if ((_t.getType()==RANGE_EXPR)) {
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
                case LITERAL_null:
                {
                    // Nodes with two expression children are binary operators: the left operand is
                    // walked first, then the right, each leaving _retTree at the next child.
                    match(_t,LITERAL_null);
                    // Types 192 to 198 carry exactly one expression child, i.e. unary forms; a
                    // second child would be left unvisited because the walk jumps back to the
                    // saved root.
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_true:
                {
                    match(_t,LITERAL_true);
                    _t = _t.getNextSibling();
                    break;
                }
                case CAST_EXPRESSION:
                {
                    AST __t664 = _t;
                    match(_t,CAST_EXPRESSION);
                    _t = _t.getFirstChild();
                    casting_type(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t664;
                    _t = _t.getNextSibling();
                    break;
                }
                case COMPILE_HAS_EXPR:
                {
                    compile_has_expr(_t);
                    _t = _retTree;
                    break;
                }
                case EMPTY_INIT:
                case ARRAY_INIT:
                case MAP_INIT:
                case STRUCT_INIT:
                {
                    aggregate_literal(_t);
                    _t = _retTree;
                    break;
                }
                case SR:
                {
                    AST __t665 = _t;
                    match(_t,SR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t665;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_PLUS:
                {
                    AST __t666 = _t;
                    match(_t,UNARY_PLUS);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t666;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_MINUS:
                {
                    AST __t667 = _t;
                    match(_t,UNARY_MINUS);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t667;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_LNOT:
                {
                    AST __t668 = _t;
                    match(_t,UNARY_LNOT);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t668;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_BNOT:
                {
                    AST __t669 = _t;
                    match(_t,UNARY_BNOT);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t669;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_BAND:
                {
                    AST __t670 = _t;
                    match(_t,UNARY_BAND);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t670;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_BOR:
                {
                    AST __t671 = _t;
                    match(_t,UNARY_BOR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t671;
                    _t = _t.getNextSibling();
                    break;
                }
                case UNARY_BXOR:
                {
                    AST __t672 = _t;
                    match(_t,UNARY_BXOR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t672;
                    _t = _t.getNextSibling();
                    break;
                }
                case TRIPLE_DOUBLE_QUOTED_STRING_END:
                case DOUBLE_QUOTED_STRING:
                case TRIPLE_DOUBLE_QUOTED_STRING:
                {
                    string(_t);
                    _t = _retTree;
                    break;
                }
                case NUMBER_1:
                case NUMBER_2:
                case NUMBER_3:
                {
                    number(_t);
                    _t = _retTree;
                    break;
                }
                case SL:
                {
                    AST __t673 = _t;
                    match(_t,SL);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t673;
                    _t = _t.getNextSibling();
                    break;
                }
                case PLUS:
                {
                    AST __t674 = _t;
                    match(_t,PLUS);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t674;
                    _t = _t.getNextSibling();
                    break;
                }
                case MINUS:
                {
                    AST __t675 = _t;
                    match(_t,MINUS);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t675;
                    _t = _t.getNextSibling();
                    break;
                }
                case BAND:
                {
                    AST __t676 = _t;
                    match(_t,BAND);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t676;
                    _t = _t.getNextSibling();
                    break;
                }
                case BOR:
                {
                    AST __t677 = _t;
                    match(_t,BOR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t677;
                    _t = _t.getNextSibling();
                    break;
                }
                case BXOR:
                {
                    AST __t678 = _t;
                    match(_t,BXOR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t678;
                    _t = _t.getNextSibling();
                    break;
                }
                case LAND:
                {
                    AST __t679 = _t;
                    match(_t,LAND);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t679;
                    _t = _t.getNextSibling();
                    break;
                }
                case LOR:
                {
                    AST __t680 = _t;
                    match(_t,LOR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t680;
                    _t = _t.getNextSibling();
                    break;
                }
                case QUESTION:
                {
                    AST __t681 = _t;
                    match(_t,QUESTION);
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
                case LT:
                {
                    AST __t682 = _t;
                    match(_t,LT);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t682;
                    _t = _t.getNextSibling();
                    break;
                }
                case GT:
                {
                    AST __t683 = _t;
                    match(_t,GT);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t683;
                    _t = _t.getNextSibling();
                    break;
                }
                case LE:
                {
                    AST __t684 = _t;
                    match(_t,LE);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t684;
                    _t = _t.getNextSibling();
                    break;
                }
                case GE:
                {
                    AST __t685 = _t;
                    match(_t,GE);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t685;
                    _t = _t.getNextSibling();
                    break;
                }
                case STAR:
                {
                    AST __t686 = _t;
                    match(_t,STAR);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t686;
                    _t = _t.getNextSibling();
                    break;
                }
                case DIV:
                {
                    AST __t687 = _t;
                    match(_t,DIV);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t687;
                    _t = _t.getNextSibling();
                    break;
                }
                case MOD:
                {
                    AST __t688 = _t;
                    match(_t,MOD);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t688;
                    _t = _t.getNextSibling();
                    break;
                }
                case EQUAL_EQUAL:
                {
                    AST __t689 = _t;
                    match(_t,EQUAL_EQUAL);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t689;
                    _t = _t.getNextSibling();
                    break;
                }
                case NOT_EQUAL:
                {
                    AST __t690 = _t;
                    match(_t,NOT_EQUAL);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    expression(_t);
                    _t = _retTree;
                    _t = __t690;
                    _t = _t.getNextSibling();
                    break;
                }
                case STAR_STAR:
                {
                    AST __t691 = _t;
                    match(_t,STAR_STAR);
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

        AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try {      // for error handling
            AST __t756 = _t;
            match(_t,RANGE_EXPR);
            _t = _t.getFirstChild();
            {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                    // Type 3 is the tree end marker (EOF) seen after the last child; together with
                    // 212 and 213 it means the leading expression is absent, so nothing is
                    // consumed.
                    case NULL_TREE_LOOKAHEAD:
                    case RANGE_LEXPR:
                    case RANGE_REXPR:
                    {
                        break;
                    }
                    case LITERAL_body:
                    case LITERAL_declaration:
                    case LITERAL_false:
                    case LITERAL_header:
                    case LITERAL_in:
                    case LITERAL_init:
                    case LITERAL_init_up:
                    case LITERAL_init_down:
                    case LITERAL_null:
                    case LITERAL_post_activity:
                    case LITERAL_post_solve:
                    case LITERAL_pre_solve:
                    case LITERAL_run_end:
                    case LITERAL_run_start:
                    case LITERAL_super:
                    case LITERAL_true:
                    case LITERAL_array:
                    case LITERAL_list:
                    case LITERAL_map:
                    case LITERAL_set:
                    case CAST_EXPRESSION:
                    case COMPILE_HAS_EXPR:
                    case EMPTY_INIT:
                    case ARRAY_INIT:
                    case MAP_INIT:
                    case STRUCT_INIT:
                    case SR:
                    case UNARY_PLUS:
                    case UNARY_MINUS:
                    case UNARY_LNOT:
                    case UNARY_BNOT:
                    case UNARY_BAND:
                    case UNARY_BOR:
                    case UNARY_BXOR:
                    case HIERARCHICAL_ID:
                    case TRIPLE_DOUBLE_QUOTED_STRING_END:
                    case STATIC_REF_PATH:
                    case NUMBER_1:
                    case NUMBER_2:
                    case NUMBER_3:
                    case SL:
                    case PLUS:
                    case MINUS:
                    case BAND:
                    case BOR:
                    case BXOR:
                    case LAND:
                    case LOR:
                    case QUESTION:
                    case LT:
                    case GT:
                    case LE:
                    case GE:
                    case STAR:
                    case DIV:
                    case MOD:
                    case EQUAL_EQUAL:
                    case NOT_EQUAL:
                    case STAR_STAR:
                    case ID:
                    case ESCAPED_ID:
                    case DOUBLE_QUOTED_STRING:
                    case TRIPLE_DOUBLE_QUOTED_STRING:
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
                    case RANGE_LEXPR:
                    {
                        AST __t758 = _t;
                        match(_t,RANGE_LEXPR);
                        _t = _t.getFirstChild();
                        expression(_t);
                        _t = _retTree;
                        _t = __t758;
                        _t = _t.getNextSibling();
                        break;
                    }
                    // With no 212 part, the node may still end here or go straight to a 213 part.
                    case NULL_TREE_LOOKAHEAD:
                    case RANGE_REXPR:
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
                    case RANGE_REXPR:
                    {
                        AST __t760 = _t;
                        match(_t,RANGE_REXPR);
                        _t = _t.getFirstChild();
                        expression(_t);
                        _t = _retTree;
                        _t = __t760;
                        _t = _t.getNextSibling();
                        break;
                    }
                    // Only end-of-children may follow the final part; any other node type is an
                    // error.
                    case NULL_TREE_LOOKAHEAD:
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

        AST activity_join_spec_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try {      // for error handling
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
                case LITERAL_join_branch:
                {
                    AST __t968 = _t;
                    match(_t,LITERAL_join_branch);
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
                case LITERAL_join_select:
                {
                    AST __t971 = _t;
                    match(_t,LITERAL_join_select);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t971;
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_join_none:
                {
                    match(_t,LITERAL_join_none);
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_join_first:
                {
                    AST __t972 = _t;
                    match(_t,LITERAL_join_first);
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
            case LITERAL_before: {
                // The root node is saved so that after its children are walked the cursor can jump
                // back and advance to the root's next sibling; every subtree case follows this
                // save, descend, restore, getNextSibling pattern.
                AST __t733 = _t;
                match(_t, LITERAL_before);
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
            case LITERAL_default: {
                AST __t734 = _t;
                match(_t, LITERAL_default);
                _t = _t.getFirstChild();
                hierarchical_id(_t);
                _t = _retTree;
                constant_expression(_t);
                _t = _retTree;
                _t = __t734;
                _t = _t.getNextSibling();
                break;
            }
            case LITERAL_disable: {
                AST __t741 = _t;
                match(_t, LITERAL_disable);
                _t = _t.getFirstChild();
                hierarchical_id(_t);
                _t = _retTree;
                _t = __t741;
                _t = _t.getNextSibling();
                break;
            }
            case LITERAL_foreach: {
                AST __t737 = _t;
                match(_t, LITERAL_foreach);
                _t = _t.getFirstChild();
                {
                    // The iterator-identifier wrapper (token 249) is optional: its absence is
                    // accepted only when the next node can start an expression, which is what the
                    // long list of accepted types below encodes.
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                    case COLON: {
                        AST __t738 = _t;
                        match(_t, COLON);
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
                    case LITERAL_body:
                    case LITERAL_declaration:
                    case LITERAL_false:
                    case LITERAL_header:
                    case LITERAL_in:
                    case LITERAL_init:
                    case LITERAL_init_up:
                    case LITERAL_init_down:
                    case LITERAL_null:
                    case LITERAL_post_activity:
                    case LITERAL_post_solve:
                    case LITERAL_pre_solve:
                    case LITERAL_run_end:
                    case LITERAL_run_start:
                    case LITERAL_super:
                    case LITERAL_true:
                    case LITERAL_array:
                    case LITERAL_list:
                    case LITERAL_map:
                    case LITERAL_set:
                    case CAST_EXPRESSION:
                    case COMPILE_HAS_EXPR:
                    case EMPTY_INIT:
                    case ARRAY_INIT:
                    case MAP_INIT:
                    case STRUCT_INIT:
                    case SR:
                    case UNARY_PLUS:
                    case UNARY_MINUS:
                    case UNARY_LNOT:
                    case UNARY_BNOT:
                    case UNARY_BAND:
                    case UNARY_BOR:
                    case UNARY_BXOR:
                    case HIERARCHICAL_ID:
                    case TRIPLE_DOUBLE_QUOTED_STRING_END:
                    case STATIC_REF_PATH:
                    case NUMBER_1:
                    case NUMBER_2:
                    case NUMBER_3:
                    case SL:
                    case PLUS:
                    case MINUS:
                    case BAND:
                    case BOR:
                    case BXOR:
                    case LAND:
                    case LOR:
                    case QUESTION:
                    case LT:
                    case GT:
                    case LE:
                    case GE:
                    case STAR:
                    case DIV:
                    case MOD:
                    case EQUAL_EQUAL:
                    case NOT_EQUAL:
                    case STAR_STAR:
                    case ID:
                    case ESCAPED_ID:
                    case DOUBLE_QUOTED_STRING:
                    case TRIPLE_DOUBLE_QUOTED_STRING: {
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
                    case LBRACK: {
                        AST __t740 = _t;
                        match(_t, LBRACK);
                        _t = _t.getFirstChild();
                        indexId = (_t == ASTNULL) ? null : _t;
                        identifier(_t);
                        _t = _retTree;
                        _t = __t740;
                        _t = _t.getNextSibling();
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD:
                    case LITERAL_before:
                    case LITERAL_default:
                    case LITERAL_disable:
                    case LITERAL_foreach:
                    case LITERAL_if:
                    case LITERAL_soft:
                    case LITERAL_unique:
                    case LITERAL_forall:
                    case CONSTRAINT_DIST:
                    case CONSTRAINT_IMPLY:
                    case CONSTRAINT_EXPRESSION: {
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
            case LITERAL_if: {
                AST __t755 = _t;
                match(_t, LITERAL_if);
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
                    case LITERAL_else: {
                        match(_t, LITERAL_else);
                        _t = _t.getNextSibling();
                        constraint_item_block(_t);
                        _t = _retTree;
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD: {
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
            case LITERAL_unique: {
                AST __t743 = _t;
                match(_t, LITERAL_unique);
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
                        if (_t.getType() == RANGE_EXPR) {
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
            case LITERAL_forall: {
                AST __t751 = _t;
                match(_t, LITERAL_forall);
                _t = _t.getFirstChild();
                // Unlike the foreach case, the field-identifier wrapper (token 249) is mandatory
                // here and is matched without a switch.
                AST __t753 = _t;
                match(_t, COLON);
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
                    case LITERAL_body:
                    case LITERAL_declaration:
                    case LITERAL_header:
                    case LITERAL_init:
                    case LITERAL_init_up:
                    case LITERAL_init_down:
                    case LITERAL_post_activity:
                    case LITERAL_post_solve:
                    case LITERAL_pre_solve:
                    case LITERAL_run_end:
                    case LITERAL_run_start:
                    case LITERAL_super:
                    case LITERAL_array:
                    case LITERAL_list:
                    case LITERAL_map:
                    case LITERAL_set:
                    case HIERARCHICAL_ID:
                    case STATIC_REF_PATH:
                    case ID:
                    case ESCAPED_ID: {
                        ref_path(_t);
                        _t = _retTree;
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD:
                    case LITERAL_before:
                    case LITERAL_default:
                    case LITERAL_disable:
                    case LITERAL_foreach:
                    case LITERAL_if:
                    case LITERAL_soft:
                    case LITERAL_unique:
                    case LITERAL_forall:
                    case CONSTRAINT_DIST:
                    case CONSTRAINT_IMPLY:
                    case CONSTRAINT_EXPRESSION: {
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
            case CONSTRAINT_DIST: {
                AST __t742 = _t;
                match(_t, CONSTRAINT_DIST);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                constraint_dist_list(_t);
                _t = _retTree;
                _t = __t742;
                _t = _t.getNextSibling();
                break;
            }
            case CONSTRAINT_IMPLY: {
                AST __t744 = _t;
                match(_t, CONSTRAINT_IMPLY);
                _t = _t.getFirstChild();
                expression(_t);
                _t = _retTree;
                constraint_item_block(_t);
                _t = _retTree;
                _t = __t744;
                _t = _t.getNextSibling();
                break;
            }
            case CONSTRAINT_EXPRESSION: {
                AST __t746 = _t;
                match(_t, CONSTRAINT_EXPRESSION);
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
            case LITERAL_body:
            case LITERAL_declaration:
            case LITERAL_header:
            case LITERAL_init:
            case LITERAL_init_up:
            case LITERAL_init_down:
            case LITERAL_post_activity:
            case LITERAL_post_solve:
            case LITERAL_pre_solve:
            case LITERAL_run_end:
            case LITERAL_run_start:
            case LITERAL_super:
            case LITERAL_array:
            case LITERAL_list:
            case LITERAL_map:
            case LITERAL_set:
            case HIERARCHICAL_ID:
            case ID:
            case ESCAPED_ID: {
                hierarchical_id(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Token 205 starts an optional select; any type outside _tokenSet_12 means the
                    // subtree is malformed, not merely that the select is absent.
                    if (_t.getType() == SELECT_BIT_SLICE) {
                        select_bit_slice(_t);
                        _t = _retTree;
                    } else if (!_tokenSet_12.member(_t.getType())) {
                        throw getNoViableAltException(_t);
                    }
                }
                break;
            }
            case STATIC_REF_PATH: {
                static_ref_path(_t);
                _t = _retTree;
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_t.getType() == DOT) {
                        match(_t, DOT);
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
                    if (_t.getType() == SELECT_BIT_SLICE) {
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
                    case RANGE_EXPR:
                    case COLON_EQUAL:
                    case COLON_SLASH: {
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
            match(_t, LITERAL_foreach);
            _t = _t.getFirstChild();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                case COLON: {
                    AST __t849 = _t;
                    match(_t, COLON);
                    _t = _t.getFirstChild();
                    iteratorId = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    _t = __t849;
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_body:
                case LITERAL_declaration:
                case LITERAL_false:
                case LITERAL_header:
                case LITERAL_in:
                case LITERAL_init:
                case LITERAL_init_up:
                case LITERAL_init_down:
                case LITERAL_null:
                case LITERAL_post_activity:
                case LITERAL_post_solve:
                case LITERAL_pre_solve:
                case LITERAL_run_end:
                case LITERAL_run_start:
                case LITERAL_super:
                case LITERAL_true:
                case LITERAL_array:
                case LITERAL_list:
                case LITERAL_map:
                case LITERAL_set:
                case CAST_EXPRESSION:
                case COMPILE_HAS_EXPR:
                case EMPTY_INIT:
                case ARRAY_INIT:
                case MAP_INIT:
                case STRUCT_INIT:
                case SR:
                case UNARY_PLUS:
                case UNARY_MINUS:
                case UNARY_LNOT:
                case UNARY_BNOT:
                case UNARY_BAND:
                case UNARY_BOR:
                case UNARY_BXOR:
                case HIERARCHICAL_ID:
                case TRIPLE_DOUBLE_QUOTED_STRING_END:
                case STATIC_REF_PATH:
                case NUMBER_1:
                case NUMBER_2:
                case NUMBER_3:
                case SL:
                case PLUS:
                case MINUS:
                case BAND:
                case BOR:
                case BXOR:
                case LAND:
                case LOR:
                case QUESTION:
                case LT:
                case GT:
                case LE:
                case GE:
                case STAR:
                case DIV:
                case MOD:
                case EQUAL_EQUAL:
                case NOT_EQUAL:
                case STAR_STAR:
                case ID:
                case ESCAPED_ID:
                case DOUBLE_QUOTED_STRING:
                case TRIPLE_DOUBLE_QUOTED_STRING: {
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
                case LBRACK: {
                    AST __t851 = _t;
                    match(_t, LBRACK);
                    _t = _t.getFirstChild();
                    indexId = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    _t = __t851;
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_foreach:
                case LITERAL_if:
                case LITERAL_match:
                case LITERAL_randomize:
                case LITERAL_break:
                case LITERAL_continue:
                case LITERAL_return:
                case COMPILE_IF_PROCEDURAL:
                case EXEC_BODY_SUPER:
                case PROCEDURAL_ASSIGN:
                case PROCEDURAL_BLOCK:
                case PROCEDURAL_DATA_DECLARATION:
                case PROCEDURAL_WHILE_REPEAT:
                case PROCEDURAL_REPEAT:
                case PROCEDURAL_REPEAT_WHILE:
                case PROCEDURAL_FUNCTION_CALL: {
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
            case LITERAL_foreach: {
                procedural_foreach_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_if: {
                procedural_if_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_match: {
                procedural_match_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_randomize: {
                procedural_randomization_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_break: {
                procedural_break_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_continue: {
                procedural_continue_stmt(_t);
                _t = _retTree;
                break;
            }
            case LITERAL_return: {
                procedural_return_stmt(_t);
                _t = _retTree;
                break;
            }
            case COMPILE_IF_PROCEDURAL: {
                procedural_compile_if(_t);
                _t = _retTree;
                break;
            }
            case EXEC_BODY_SUPER: {
                AST __t856 = _t;
                match(_t, EXEC_BODY_SUPER);
                _t = _t.getFirstChild();
                // This subtree must hold exactly one token 93 child; anything else is reported as
                // a mismatch.
                match(_t, LITERAL_super);
                _t = _t.getNextSibling();
                _t = __t856;
                _t = _t.getNextSibling();
                break;
            }
            case PROCEDURAL_ASSIGN: {
                AST __t859 = _t;
                match(_t, PROCEDURAL_ASSIGN);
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
                    case EQUAL:
                    case PLUS_EQUAL:
                    case MINUS_EQUAL:
                    case AND_EQUAL:
                    case OR_EQUAL:
                    case SL_EQUAL:
                    case SR_EQUAL: {
                        assign_op_expression(_t);
                        _t = _retTree;
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD: {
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
            case PROCEDURAL_BLOCK: {
                procedural_sequence_block_stmt(_t);
                _t = _retTree;
                break;
            }
            case PROCEDURAL_DATA_DECLARATION: {
                procedural_data_declaration(_t);
                _t = _retTree;
                break;
            }
            case PROCEDURAL_WHILE_REPEAT:
            case PROCEDURAL_REPEAT:
            case PROCEDURAL_REPEAT_WHILE: {
                procedural_repeat_stmt(_t);
                _t = _retTree;
                break;
            }
            case PROCEDURAL_FUNCTION_CALL: {
                AST __t861 = _t;
                match(_t, PROCEDURAL_FUNCTION_CALL);
                _t = _t.getFirstChild();
                {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // An optional leading token 101 may precede the call; otherwise the next node
                    // must be able to start a function-call reference.
                    switch (_t.getType()) {
                    case LITERAL_void: {
                        match(_t, LITERAL_void);
                        _t = _t.getNextSibling();
                        break;
                    }
                    case LITERAL_body:
                    case LITERAL_declaration:
                    case LITERAL_header:
                    case LITERAL_init:
                    case LITERAL_init_up:
                    case LITERAL_init_down:
                    case LITERAL_post_activity:
                    case LITERAL_post_solve:
                    case LITERAL_pre_solve:
                    case LITERAL_run_end:
                    case LITERAL_run_start:
                    case LITERAL_super:
                    case LITERAL_array:
                    case LITERAL_list:
                    case LITERAL_map:
                    case LITERAL_set:
                    case HIERARCHICAL_ID:
                    case STATIC_REF_PATH:
                    case ID:
                    case ESCAPED_ID: {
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

	
	public final void import_class_decl(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST id = null;
        
        // Ast scope tree management 
        final RfDefElement prevScopeLayer = currentScopeLayer;
        // The restore action is created only when not guessing. During a trial walk the scope
        // layer is never changed, so nothing needs to be restored.
        if( inputState.guessing()==0 ) {
          
          // restore the previous scope layer once this rule is done 
          finallyAction = new Runnable() {
            public void run(){
              // This runs from the finally block, so the layer is restored even when a
              // RecognitionException is rethrown while guessing.
              currentScopeLayer = prevScopeLayer; 
            }
          };
        }
        
        // The scope object is built before the walk, from whatever layer is current when the rule
        // starts. super_spec and later checks see this snapshot.
        ElementScope currentScope = new ElementScope( getNamedElement( currentScopeLayer ), currentScopeLayer, determinant);
        
		try {      // for error handling
			AST __t99 = _t;
			match(_t,IMPORT_CLASS_DECLARATION);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON:
			{
				// A super spec (249) is optional. Its absence is accepted when the tree ends (3)
				// or a function signature (176) follows directly.
				super_spec(_t,id,StructKind.IMPORT_CLASS,currentScope);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case FUNCTION_SIGNATURE:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				
				// additional semantic checks 
				try{
				    // The semantic checks run after the optional super spec and before the
				    // function signatures, so they see the class's base.
				    performAdditionalSemanticChecks( id );
				}catch(Exception e){
				    userExceptionHandler(e);
				}
				
			}
			{
			_loop101:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==FUNCTION_SIGNATURE)) {
					function_signature(_t);
					_t = _retTree;
				}
				else {
					break _loop101;
				}
				
			} while (true);
			}
			_t = __t99;
			_t = _t.getNextSibling();
			
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				// After a reported error, skip to the next sibling so the walk resumes after the
				// broken subtree instead of stopping.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  // While guessing, errors must propagate so the trial walk fails and the caller picks
			  // another alternative.
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void import_function(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        
		try {      // for error handling
			AST __t113 = _t;
			match(_t,IMPORT_FUNCTION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The platform qualifier is optional. Every token in the fallback list begins either
			// an identifier or the signature/path alternatives that follow.
			case LITERAL_solve:
			case LITERAL_target:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case FUNCTION_SIGNATURE:
			case FUNCTION_PROTOTYPE_REF_PATH:
			case ID:
			case ESCAPED_ID:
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
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_SIGNATURE:
			case FUNCTION_PROTOTYPE_REF_PATH:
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
			// An import ends with exactly one of two forms: a full signature (176) or a reference
			// path to an existing function (179).
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FUNCTION_SIGNATURE:
			{
				function_signature(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_PROTOTYPE_REF_PATH:
			{
				function_ref_path(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t113;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void platform_qualifier(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_solve:
			{
				match(_t,LITERAL_solve);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_target:
			{
				match(_t,LITERAL_target);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void function_ref_path(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST el1 = null;
        AST el2 = null;
        
        ElementScope currentScope = new ElementScope( getNamedElement( currentScopeLayer ), currentScopeLayer, determinant);
        
		try {      // for error handling
			AST __t135 = _t;
			match(_t,FUNCTION_PROTOTYPE_REF_PATH);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON_COLON:
			{
				match(_t,COLON_COLON);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try{
					    // A leading separator means an absolute path. The lookup is anchored at
					    // the main package with its determinant, and the access is marked static.
					    currentScope.enclosingScope = rfp.getMainPackage();
					    currentScope.determinant = RfPackage.MAIN_DETERMINANT;
					    currentScope.isStaticAccess = true;
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The first element is always passed isFirst=true. With a leading separator the scope
			// was already moved to the main package, so the lookup starts there instead of in the
			// lexical scope.
			function_ref_path_elem(_t,currentScope,true,SemanticUtils.isLast(_t == ASTNULL ? null : _t));
			_t = _retTree;
			{
			_loop139:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COLON_COLON)) {
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try{
						    currentScope.isStaticAccess = true;
						}catch(Exception e){
						    userExceptionHandler(e);
						}
						
					}
					// Every later element is also passed isFirst=true. Static access is set before
					// each element because type_identifier_elem clears it after resolving.
					function_ref_path_elem(_t,currentScope,true,SemanticUtils.isLast(_t == ASTNULL ? null : _t));
					_t = _retTree;
				}
				else {
					break _loop139;
				}
				
			} while (true);
			}
			_t = __t135;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final RfNamedElement  function_ref_path_elem(AST _t,
		ElementScope currentScope,boolean isFirst,boolean isLast
	) throws RecognitionException {
		RfNamedElement result = null;
		
		Runnable finallyAction = null; 
        AST id = null;
        
		try {      // for error handling
			boolean synPredMatched142 = false;
			if (_t==null) _t=ASTNULL;
			// The lookahead is a trial walk: the type path is attempted with guessing raised and
			// null scopes, and only if it is followed by a separator (229) is this element taken
			// as a type. Guessing raised means no semantic action runs and errors are rethrown
			// rather than reported, so the trial leaves no trace in the model.
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t142 = _t;
				synPredMatched142 = true;
				inputState.incGuessing();
				try {
					{
					type_identifier_elem(_t,null,null,false,false,false,false);
					_t = _retTree;
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched142 = false;
				}
				// Rewind to the element start whether or not the trial matched, so the chosen
				// alternative walks the same subtree again.
				_t = __t142;
				// Lowering the guessing level here, after the rewind, is required. Leaving it
				// raised would silence every semantic action for the rest of the walk.
				inputState.decGuessing(synPredMatched142);
			}
			if ( synPredMatched142 ) {
				// A prefix element (one followed by a separator) resolves as a type and moves the
				// shared scope onto that type for the next element. A final plain identifier takes
				// the branch below instead.
				result=type_identifier_elem(_t,currentScope,null,false,isFirst,isLast,false);
				_t = _retTree;
			}
			else if ((_tokenSet_3.member(_t.getType()))) {
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					//generate semantic reference
					try {
					if( isCompile() ){
					    // This resolution works on the scope left behind by the preceding
					    // elements, so the elements must be walked strictly left to right.
					    SemanticUtils.resolveHierarchicalId( rfp,
					                                         currentScope, id,
					                                         isFirst, isLast, true, false, false, false,
					                                         fileIndex, parserPath, fileDef);
					}
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
			}
			else {
				throw getNoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
		return result;
	}
	
	public final RfNamedElement  type_identifier_elem(AST _t,
		ElementScope currentScope,ElementScope typeParamScope,boolean isExtend,boolean isFirst,boolean isLast,boolean isStrictUsageBefore
	) throws RecognitionException {
		RfNamedElement result = null;
		
		Runnable finallyAction = null; 
        AST id = null;
        List<RfNamedElement> instanceParams = null;
        List<RfTemplateParam> templateParams = null;
        
		try {      // for error handling
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				//generate semantic reference
				                       try{
				                            if( isCompile() ){
				                                SemanticUtils.StaticRefElementKind refElementKind = SemanticUtils.StaticRefElementKind.TYPE;
				                                result = SemanticUtils.resolveType( rfp,
				                                                                                    currentScope, typeParamScope,
				                                                                                    id, null, isFirst,
				                                                                                    isLast, refElementKind, isStrictUsageBefore,
				                                                                                    fileIndex, parserPath, fileDef);
				                                
				                                // store the transient result method return
				                                setTransientResult( id, result);
				
				                                 // for template struct elements a new instance parameters list must be created
				                                instanceParams = (result instanceof RfTemplateStruct)? new ArrayList<RfNamedElement>() : null;
				                                templateParams = (result instanceof RfTemplateStruct)? ((RfTemplateStruct)result).getParameters() : null;
				                                
				                                // this is the current enclosing scope after all the layers
				                                currentScope.setEnclosingScope( result);
				                                currentScope.setAssignmentScope( null);
				                                currentScope.isStaticAccess = false;
				                                currentScope.lexicalScope = null;
				                            }
				                            // end of if( isCompile()
				                       }catch(Exception e){
				                           userExceptionHandler(e);
				                       }
				
				
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case PARAMETER_VALUES:
			{
				template_param_value_list(_t,templateParams,instanceParams);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try{
					        // No instance is created in force-compile mode. The result then stays
					        // the template struct itself, and the check below is skipped too.
					        if( isCompile() && !isCompileForceTrue ){
					            result = SemanticUtils.createTemplateInstance(rfp, currentScope.determinant,
					                                                                         currentScope.enclosingScope, id,
					                                                                         instanceParams, fileIndex,
					                                                                         parserPath, fileDef);
					            
					            // check if the template struct can be directly extended or instantiated (RefId)
					            result = SemanticUtils.checkAllowedTemplateStruct(rfp, currentScope.determinant,
					                                                              result, id, isLast, isExtend,
					                                                              fileIndex, parserPath, fileDef);
					            
					            // store the transient result method return
					            setTransientResult(id, result);
					
					            // this is the current enclosing scope after all the layers
					            currentScope.setEnclosingScope( result);
					            currentScope.setAssignmentScope( null);
					            currentScope.isStaticAccess = false;
					            currentScope.lexicalScope = null;
					        }
					        // end of if( isCompile(
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case COLON_COLON:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try{
				                                    // This check also runs when no parameter list was
				                                    // given, so a bare template name is validated as it
				                                    // is used here (extend vs. reference).
				                                    if( isCompile() && !isCompileForceTrue ){
				                                        // check if the template struct can be directly extended or instantiated (TypeRef)
				                                        result = SemanticUtils.checkAllowedTemplateStruct(rfp, currentScope.determinant,
				                                                                                          result, id, isLast, isExtend,
				                                                                                          fileIndex, parserPath, fileDef);
				                                    
				                                    }
				                                    // end of if( compile)
				                               }catch(Exception e){
				                                   userExceptionHandler(e);
				                               }
				
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
		return result;
	}
	
	public final void flow_ref_field(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST tid = null;
        AST id = null;
        boolean isArray = false;
        
		try {      // for error handling
			AST __t177 = _t;
			match(_t,FLOW_REF_FIELD);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_input:
			{
				match(_t,LITERAL_input);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_output:
			{
				match(_t,LITERAL_output);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			tid = _t==ASTNULL ? null :_t;
			type_identifier(_t);
			_t = _retTree;
			{
			// The counter enforces at least one field name after the type. An empty list throws
			// instead of breaking out of the loop.
			int _cnt180=0;
			_loop180:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					// each declared field has its own array dimension
					isArray = false;
					id = _t==ASTNULL ? null :_t;
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LBRACK:
					{
						array_dim(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try{
							    isArray = true;
							}catch(Exception e){
							    userExceptionHandler(e);
							}
						}
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_header:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case ID:
					case ESCAPED_ID:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					if ( inputState.guessing()==0 ) {
						try{
						    if( isCompile() && id!=null && tid!=null ){
						        // perform some type consistency checks between flow type and input/output field
						        RfNamedElement type = getTransientResult( RfNamedElement.class, tid);
						        RfField result = getTransientResult( RfField.class, id);
						        if( result!=null ){
						            SemanticUtils.checkInputOutput( rfp, tid, type, fileIndex, parserPath, fileDef);
						            
						            // use the array as fields type 
						            if( isArray ){
						                // create the array type for this field
						                type = RfCollectionType.createArray( rfp, type, result.getDataType());
						                type.setEnclosingScope(result);
						            }
						            
						            // store the found type on the field
						            result.setAssociatedType( type);
						        }
						    }
						    
						    // perform additional semantic checks 
						    performAdditionalSemanticChecks( id );
						    
						    }catch(Exception e){
						        userExceptionHandler(e);
						    }
						
					}
				}
				else {
					if ( _cnt180>=1 ) { break _loop180; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt180++;
			} while (true);
			}
			_t = __t177;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void resource_ref_field(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST tid = null;
        AST id = null;
        boolean isArray = false;
        
		try {      // for error handling
			AST __t183 = _t;
			match(_t,RESOURCE_REF_FIELD);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_lock:
			{
				match(_t,LITERAL_lock);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_share:
			{
				match(_t,LITERAL_share);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			tid = _t==ASTNULL ? null :_t;
			type_identifier(_t);
			_t = _retTree;
			{
			// Same shape as flow_ref_field, with a lock/share check in place of the input/output
			// check. Keep the two in step.
			int _cnt186=0;
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					// each declared field has its own array dimension
					isArray = false;
					id = _t==ASTNULL ? null :_t;
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LBRACK:
					{
						array_dim(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try{
							    isArray = true;
							}catch(Exception e){
							    userExceptionHandler(e);
							}
						}
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_header:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case ID:
					case ESCAPED_ID:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					if ( inputState.guessing()==0 ) {
						try{
						    if( isCompile() && id!=null && tid!=null ){
						        // perform some type consistency checks between resource type and lock/share field
						        RfNamedElement type = getTransientResult( RfNamedElement.class, tid);
						        RfField result = getTransientResult( RfField.class, id);
						        if( result!=null ){
						            SemanticUtils.checkLockShare( rfp, tid, type, fileIndex, parserPath, fileDef);
						
						            // use the array as fields type 
						            if( isArray ){
						                // create the array type for this field
						                type = RfCollectionType.createArray( rfp, type, result.getDataType());
						                type.setEnclosingScope(result);
						            }
						            
						            // store the found type on the field
						            result.setAssociatedType( type);
						        }
						    }
						    
						    // perform additional semantic checks 
						    performAdditionalSemanticChecks( id );
						    
						    }catch(Exception e){
						        userExceptionHandler(e);
						    }
						
					}
				}
				else {
					if ( _cnt186>=1 ) { break _loop186; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt186++;
			} while (true);
			}
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void symbol_declaration(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST id = null;
        
		try {      // for error handling
			AST __t295 = _t;
			match(_t,LITERAL_symbol);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try{
				        // The checks run on the symbol name before its parameters and body are
				        // walked.
				        performAdditionalSemanticChecks( id );
				    }catch(Exception e){
				        userExceptionHandler(e);
				    }
				
			}
			{
			_loop297:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_TYPE)) {
					symbol_param(_t);
					_t = _retTree;
				}
				else {
					break _loop297;
				}
				
			} while (true);
			}
			// The body block is required and comes after zero or more parameters (183).
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t295;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}

	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

	public final void symbol_param(AST _t) throws RecognitionException {
		
		AST id = null;
		RfNamedElement type = null;
		try {      // for error handling
			type = data_type(_t);
			_t = _retTree;
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Semantic actions run only when not guessing; during syntactic-predicate lookahead
			// the walk must have no side effects on the model.
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Attach the parsed type to the field */
					if (isCompile() && id != null && type != null) {
						// The RfField was created by an earlier pass and attached to the
						// identifier node; here it only receives its type. If that pass made no
						// field, nothing is attached.
						RfField field = getTransientResult(RfField.class , id);
						if (field != null) {
							field.setAssociatedType (type);
						}
					}
					
					// Additional checks run even when no type or field was found, so they see
					// every declared identifier.
					performAdditionalSemanticChecks (id);
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery skips the offending node so walking can continue with its sibling; _t
				// is null-checked because an error may be raised past the last child.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		this._retTree = _t;
	}
	
	
	public final void function_parameter_prototype(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		AST id = null;
		RfNamedElement type = null;
		/* Needed to know if is an array parameter */
		boolean isArray = false;
		try {      // for error handling
			__t = _t;
			match(_t,FUNCTION_PARAMETER_PROTOTYPE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			// Token 263 before the identifier also marks an array parameter, just as the trailing
			// array_dim form does.
			case DOT_DOT_DOT:
			{
				match(_t,DOT_DOT_DOT);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			id = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			type=function_parameter_type(_t);
			_t = _retTree;
			// The children after the identifier are ordered: optional array dimension, optional
			// direction, optional default value. Token 3 marks the end of children, so each switch
			// accepts it as an empty tail.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_inout:
			case LITERAL_input:
			case LITERAL_output:
			case EQUAL:
			{
				break;
			}
			case LBRACK:
			{
				array_dim(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case EQUAL:
			{
				break;
			}
			case LITERAL_inout:
			case LITERAL_input:
			case LITERAL_output:
			{
				function_parameter_dir(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EQUAL:
			{
				data_instantiation_value(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Returning to the saved parent and taking its sibling leaves _retTree just past the
			// whole parameter subtree, whichever optional children were present.
			_t = __t;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					if (isCompile() && id != null && type != null) {
						RfField field = getTransientResult(RfField.class, id);
						if (field != null) {
							if (isArray) {
							  // Array parameters are wrapped as a list collection, while
							  // data_instantiation wraps arrays with createArray; the wrapper is
							  // scoped to the field so its lookup resolves from there.
							  type = RfCollectionType.createList(rfp, type, field.getDataType());
							  type.setEnclosingScope(field);
							}
							field.setAssociatedType(type);
						}
					}
					
					performAdditionalSemanticChecks(id);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	/**
	 * Returns the parameter type; for generic or category-only forms a fresh RfPredefinedType is
	 * built. The value stays null when a RecognitionException is reported or a user handler
	 * swallows an exception, so callers must accept null.
	 */
	public final RfNamedElement  function_parameter_type(AST _t) throws RecognitionException {
		RfNamedElement type;
		
		type= null;
		StructKind category = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_action:
			case LITERAL_buffer:
			case LITERAL_component:
			case LITERAL_ref:
			case LITERAL_resource:
			case LITERAL_state:
			case LITERAL_stream:
			case LITERAL_struct:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_action:
				case LITERAL_buffer:
				case LITERAL_component:
				case LITERAL_resource:
				case LITERAL_state:
				case LITERAL_stream:
				case LITERAL_struct:
				{
					break;
				}
				case LITERAL_ref:
				{
					match(_t,LITERAL_ref);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				category=type_category(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						// Only the category is kept; the label string is shared by every generic
						// parameter type.
						type = new RfPredefinedType(category, "Generic parameter type");
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_type:
			{
				match(_t,LITERAL_type);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = new RfPredefinedType(StructKind.GENERIC, "Generic parameter type");
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case DATA_TYPE:
			{
				type = data_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
			return type;
		}
		
	public final void function_parameter_dir(AST _t) throws RecognitionException {
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_inout:
			{
				match(_t,LITERAL_inout);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_input:
			{
				match(_t,LITERAL_input);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_output:
			{
				match(_t,LITERAL_output);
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
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
		
	/**
	 * Walks a data declaration: type, name, optional array dimension, then optional initial value,
	 * in that order.
	 */
	public final void data_instantiation(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		/* Type */
		AST data_type_node = null;
		/* Instantiation Id */
		AST data_inst_id = null;
		RfNamedElement temp = null;
		/* Needed to know if is an array parameter */
		boolean isArray = false;
		try {      // for error handling
			{
			__t = _t;
			match(_t,DATA_INSTANTIATION);
			_t = _t.getFirstChild();
			data_type_node = _t==ASTNULL ? null : _t;
			temp=data_type(_t);
			_t = _retTree;
			data_inst_id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LBRACK:
			{
				array_dim(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case EQUAL:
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
			case EQUAL:
			{
				data_instantiation_value(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Check that the type is valid in the parser path context */
					SemanticUtils.checkAllowedAssociatedType(rfp, data_type_node, temp, parserPath);
					
					/* Attach the parsed type to the field */
					if (isCompile() && data_inst_id != null && temp != null) {
						RfField field = getTransientResult(RfField.class, data_inst_id);
						if (field != null) {
							if (isArray) {
							  // Array declarations wrap the element type in an array collection
							  // whose enclosing scope is the field; a non-array field gets the
							  // parsed type directly.
							  temp = RfCollectionType.createArray(rfp, temp, field.getDataType());
							  temp.setEnclosingScope(field);
							}
							field.setAssociatedType(temp);
						}
					}
					
					performAdditionalSemanticChecks(data_inst_id);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	/**
	 * Attaches the covergroup type, looked up from the type identifier node, to the instance
	 * field.
	 */
	public final void covergroup_type_instantiation(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		/* Type */
		AST typeNode = null;
		AST idNode = null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,COVERGROUP_TYPE_INSTANTIATION);
			_t = _t.getFirstChild();
			typeNode = _t==ASTNULL ? null : _t;
			type_identifier(_t);
			_t = _retTree;
			idNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			covergroup_portmap_list(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				covergroup_with(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					// Only typeNode and idNode are checked; nt itself may be null, and the field
					// would then be given a null associated type.
					if (isCompile() && idNode != null && typeNode != null)
					{
						RfNamedElement nt = getTransientResult(RfNamedElement.class, typeNode);
						RfField field = getTransientResult(RfField.class, idNode);
						if (field != null)
						{
							field.setAssociatedType(nt);
						}
					}
					
					performAdditionalSemanticChecks(idNode);
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	public final void covergroup_portmap_list(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COVERGROUP_PORTMAP_LIST_1:
			{
				__t = _t;
				match(_t,COVERGROUP_PORTMAP_LIST_1);
				_t = _t.getFirstChild();
				// A portmap list of node 189 may hold zero port mappings; the loop stops at the
				// first child that is not token 261.
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==DOT)) {
						covergroup_portmap(_t);
						_t = _retTree;
					}
					else {
						break;
					}
					
				}
				_t = __t;
				_t = _t.getNextSibling();
				break;
			}
			case COVERGROUP_PORTMAP_LIST_2:
			{
				__t = _t;
				match(_t,COVERGROUP_PORTMAP_LIST_2);
				_t = _t.getFirstChild();
				{ // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					// The positional form of node 190 accepts any number of expressions, including
					// none, filtered by _tokenSet_13.
					if ((_tokenSet_13.member(_t.getType()))) {
						expression(_t);
						_t = _retTree;
					}
					else {
						break;
					}
					
				}
				}
				_t = __t;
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
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	public final void covergroup_with(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				// The with-clause accepts only option tokens 61 and 98; on anything else,
				// including the ASTNULL end marker, the walker climbs back to the with node and
				// moves to its next sibling before leaving.
				if (_t.getType()!=LITERAL_option && _t.getType()!=LITERAL_type_option) {
					_t = __t;
					_t = _t.getNextSibling();
					break;
				}
				covergroup_option(_t);
				_t = _retTree;
			}
			}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	/**
	 * Resolves the collection type made earlier for the container node and fills in its element
	 * types. Arrays and lists set only the data type, sets only the key, and maps both. Returns
	 * null when no collection was recorded or on a reported error.
	 */
	public final RfCollectionType  container_data_type(AST _t) throws RecognitionException {
		RfCollectionType type;
		
		// Store AST node
		AST __t=null;
		
		/* Collection structure */
		AST list_type_node = null;
		AST set_type_node = null;
		AST map_type_node = null;
		AST array_type_node = null;
		type = null;
		/* Elements types */
		RfNamedElement keyElementType = null;
		RfNamedElement dataElementType = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_array:
			{
				__t = _t;
				array_type_node = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_array);
				_t = _t.getFirstChild();
				dataElementType=data_type(_t);
				_t = _retTree;
				// The size expression is walked but not used here; only the element type feeds the
				// collection.
				constant_expression(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, array_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, null, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_list:
			{
				__t = _t;
				list_type_node = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_list);
				_t = _t.getFirstChild();
				dataElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, list_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, null, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_map:
			{
				__t = _t;
				map_type_node = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_map);
				_t = _t.getFirstChild();
				keyElementType=data_type(_t);
				_t = _retTree;
				dataElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, map_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, keyElementType, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_set:
			{
				__t = _t;
				set_type_node = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_set);
				_t = _t.getFirstChild();
				keyElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, set_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, keyElementType, null);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
			return type;
		}
		
	/**
	 * Walks a const declaration: one data type followed by one or more name-value instantiations.
	 */
	public final void const_field_declaration(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		RfNamedElement dataType = null;
		try {      // for error handling
			__t = _t;
			match(_t,CONST_FIELD_DECLARATION);
			_t = _t.getFirstChild();
			dataType=data_type(_t);
			_t = _retTree;
			{
			int _cnt276=0;
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_INSTANTIATION)) {
					// Every instantiation shares the single type parsed once for the declaration.
					const_data_instantiation(_t, dataType);
					_t = _retTree;
				}
				else {
					break;
				}
				
				_cnt276++;
			}
			// At least one instantiation must follow the type, so an empty const declaration is a
			// syntax error.
			if ( _cnt276<1 ) {throw getNoViableAltException(_t);}
			}  // ( ... )+
			_t = __t;
			_t = _t.getNextSibling();
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	public final void const_data_instantiation(AST _t,
		RfNamedElement dataType
	) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		AST data_inst_id = null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,DATA_INSTANTIATION);
			_t = _t.getFirstChild();
			data_inst_id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// A const instantiation always requires a value, unlike data_instantiation where it is
			// optional.
			data_instantiation_value(_t);
			_t = _retTree;
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Attach the declared type to the field */
					if (isCompile() && data_inst_id != null && dataType != null) {
						RfField field = getTransientResult(RfField.class, data_inst_id);
						if (field != null) {
							
							field.setAssociatedType(dataType);
						}
					}
					
					performAdditionalSemanticChecks(data_inst_id);
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}
		
	/**
	 * Same as const_field_declaration but for the static const node 141; both delegate to
	 * const_data_instantiation.
	 */
	public final void static_const_field_declaration(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		RfNamedElement dataType = null;
		try {      // for error handling
			__t = _t;
			match(_t,STATIC_CONST_FIELD_DECLARATION);
			_t = _t.getFirstChild();
			dataType=data_type(_t);
			_t = _retTree;
			{
			int _cnt280=0;
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_INSTANTIATION)) {
					const_data_instantiation(_t, dataType);
					_t = _retTree;
				}
				else {
					break;
				}
				
				_cnt280++;
			}
			if ( _cnt280<1 ) {throw getNoViableAltException(_t);}
			}  // ( ... )+
			_t = __t;
			_t = _t.getNextSibling();
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
		}

    public final void covergroup_declaration(AST _t) throws RecognitionException {
		
		AST covergroup_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,LITERAL_covergroup);
			_t = _t.getFirstChild();
			id = _t==ASTNULL ? null :_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Semantic checks on the covergroup name run before its ports and body are
					// walked.
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_TYPE)) {
					covergroup_port(_t);
					_t = _retTree;
				}
				else {
					break _loop186;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COVERGROUP_BODY_ITEMS:
			{
				nbnf_covergroup_body_items(_t);
				_t = _retTree;
				break;
			}
			// Token 3 ends the child list, so a covergroup with no body items is accepted.
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Going back to the saved root and taking its next sibling leaves _retTree just past
			// this whole subtree, no matter how far the children were read.
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// When not guessing, an error is reported and the walk moves on to the next
				// sibling so later declarations are still visited; while guessing, the error is
				// rethrown so the guess fails.
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void covergroup_port(AST _t) throws RecognitionException {
		
		AST covergroup_port_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			type = data_type(_t);
			_t = _retTree;
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Type binding is done only in compile mode and only if both the port type and
					// its name were matched; otherwise only the extra semantic checks run.
					if (isCompile() && id != null && type != null) {
						// The field is looked up as the transient result stored for the identifier
						// node; if none is stored, no type is set.
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void nbnf_covergroup_body_items(AST _t) throws RecognitionException {
		
		AST nbnf_covergroup_body_items_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t188 = _t;
			match(_t,COVERGROUP_BODY_ITEMS);
			_t = _t.getFirstChild();
			{
			_loop190:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_14.member(_t.getType()))) {
					covergroup_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop190;
				}
				
			} while (true);
			}
			_t = __t188;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void covergroup_coverpoint(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			AST __t192 = _t;
			match(_t,LITERAL_coverpoint);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON:
			{
				AST __t193 = _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case DATA_TYPE:
				{
					type = data_type(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				id = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = __t193;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_iff:
			{
				match(_t,LITERAL_iff);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			// No range follows token 45 here; the listed tokens may start a body item, and token 3
			// ends the child list.
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_bins:
			case LITERAL_ignore_bins:
			case LITERAL_illegal_bins:
			case LITERAL_option:
			case LITERAL_type_option:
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
			_loop195:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_15.member(_t.getType()))) {
					covergroup_coverpoint_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop195;
				}
				
			} while (true);
			}
			_t = __t192;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// The type found for the coverpoint is attached to its field only after the
					// whole coverpoint subtree is walked; id and type are non-null only for the
					// form that names the coverpoint with token 249.
					if (isCompile() && id != null && type != null) {
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void covergroup_coverpoint_body_item(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_body_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_bins:
			case LITERAL_ignore_bins:
			case LITERAL_illegal_bins:
			{
				covergroup_coverpoint_binspec(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_option:
			case LITERAL_type_option:
			{
				covergroup_option(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void static_ref_path(AST _t) throws RecognitionException {
		
		AST static_ref_path_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		// One ElementScope is shared by every element of the path, so each static_ref_path_elem
		// call resolves against the scope left by the previous element.
		final ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		
		
		try {      // for error handling
			AST __t204 = _t;
			match(_t,STATIC_REF_PATH);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON_COLON:
			{
				match(_t,COLON_COLON);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A leading token 229 anchors the path at the project's main package
						// instead of the current scope layer.
						currentScope.enclosingScope = rfp.getMainPackage();
						currentScope.determinant = RfPackage.MAIN_DETERMINANT;
						currentScope.isStaticAccess = true;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Only the first element is passed isFirst as true; later elements are passed false.
			static_ref_path_elem(_t,currentScope,true);
			_t = _retTree;
			{
			_loop461:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COLON_COLON)) {
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							// Every following element is marked as static access before it is
							// resolved.
							currentScope.isStaticAccess = true;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					static_ref_path_elem(_t,currentScope,false);
					_t = _retTree;
				}
				else {
					break _loop461;
				}
				
			} while (true);
			}
			_t = __t204;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void select_bit_slice(AST _t) throws RecognitionException {
		
		AST select_bit_slice_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t664 = _t;
			match(_t,SELECT_BIT_SLICE);
			_t = _t.getFirstChild();
			// The two expressions are walked one after the other under token 205, with no semantic
			// action.
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t664;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
 * Method which resolves static paths
 *  
 * @param _t
 *            The {@link AST} to be parsed
 * @param currentScope
 *            The {@link ElementScope} which defines the current scope
 * @param isFirst
 *            Whether the current element is the first of the path
 * @throws {@link
 *             RecognitionException}
 */
	public final void static_ref_path_elem(AST _t,
		ElementScope currentScope, boolean isFirst) throws RecognitionException {
		
		AST static_ref_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			boolean synPredMatched306 = false;
			// Guess pass: the element is treated as a type step only if a type identifier followed
			// by token 229 can be matched here; the tree pointer is restored afterwards so the
			// real pass starts from the same node.
			if (_tokenSet_3.member(_t.getType())) {
				AST __t306 = _t;
				synPredMatched306 = true;
				inputState.incGuessing();
				try {
					// A null scope and false flags are passed while guessing, since guessed
					// matches skip the semantic actions.
					type_identifier_elem(_t,null,null,false,false,false,false);
					_t = _retTree;
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched306 = false;
				}
				_t = __t306;
inputState.decGuessing(synPredMatched306);
			}
			if ( synPredMatched306 ) {
				// Only the real pass gets currentScope and isFirst, so the type lookup can narrow
				// the scope kept by static_ref_path.
				type_identifier_elem(_t,currentScope,null,false,isFirst,false,false);
				_t = _retTree;
			}
			else if ((_tokenSet_5.member(_t.getType()))) {
				// Anything not followed by token 229 is read as a member reference, so this branch
				// is how a path ends.
				member_path_elem(_t);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	 * Method which handles member references
	 *  
	 * @param _t
	 *            The {@link AST} to be parsed
	 * @throws {@link
	 *             RecognitionException}
	 */
	public final void member_path_elem(AST _t) throws RecognitionException {
		
		AST member_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// A parameter list after the identifier is optional; the element must then be
				// followed by a token from _tokenSet_16, or no alternative fits.
				if ((_t.getType()==FUNCTION_PARAMETER_LIST)) {
					function_parameter_list(_t);
					_t = _retTree;
				}
				else if (!(_tokenSet_16.member(_t.getType()))) {
					throw getNoViableAltException(_t);
				}
				}
				{
				_loop318:
				do {
					if (_t==null) _t=ASTNULL;
					// Any number of token 206 selects may follow one path element.
					if ((_t.getType()==SELECT_LIST_ITEM)) {
						select_list_item(_t);
						_t = _retTree;
					}
					else {
						break _loop318;
					}
					
				} while (true);
				}
				break;
			}
			case LITERAL_super:
			{
				match(_t,LITERAL_super);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void template_param_value_list(AST _t,
		List<RfTemplateParam> templateParams, List<RfNamedElement> instanceParams) throws RecognitionException {
		
		AST template_param_value_list_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		boolean isTypeParameter = false;
		int paramCount = 0;
		RfNamedElement typeParameter = null;
		
		
		try {      // for error handling
			AST __t613 = _t;
			match(_t,PARAMETER_VALUES);
			_t = _t.getFirstChild();
			{
			_loop617:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_17.member(_t.getType()))) {
				} else {
					break _loop617;
				}
				
				if ( inputState.guessing()==0 ) {
					try {
						if (isCompile() && templateParams != null) {
							// paramCount advances once per value in compile mode, so a value list
							// longer than templateParams makes get throw; the exception goes to
							// userExceptionHandler and the previous isTypeParameter and
							// typeParameter stay in force.
							RfTemplateParam templateParameter = templateParams.get(paramCount);
							isTypeParameter = templateParameter instanceof RfTemplateParam.RfTemplateTypeParam;
							typeParameter = templateParameter.getAssociatedType();
							paramCount++;
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				if (_t==null) _t=ASTNULL;
				// The kind of the matching template parameter picks which alternative is tried
				// first; outside compile mode, or when templateParams is null, isTypeParameter
				// stays false and every value is first tried as a value parameter.
				if ((_tokenSet_17.member(_t.getType()))&&isTypeParameter) {
					{
					boolean synPredMatched616 = false;
					if (_t==null) _t=ASTNULL;
					if (((_t.getType()==DATA_TYPE))) {
						AST __t616 = _t;
						synPredMatched616 = true;
						// Nested guessing: while guessing is above zero, actions are skipped and
						// recognition errors are rethrown, not reported.
						inputState.incGuessing();
						try {
							// A null list is passed while guessing, so a trial match adds no
							// parameter.
							instance_type_param(_t,null);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched616 = false;
						}
						_t = __t616;
inputState.decGuessing(synPredMatched616);
					}
					if ( synPredMatched616 ) {
						instance_type_param(_t,instanceParams);
						_t = _retTree;
					}
					else if ((_tokenSet_17.member(_t.getType()))) {
						// Falls back to a value parameter when the type form does not match,
						// passing the expected type taken from the template parameter.
						instance_value_param(_t,instanceParams, typeParameter);
						_t = _retTree;
					}
					else {
						throw getNoViableAltException(_t);
					}
					
					}
				}
				else if ((_tokenSet_17.member(_t.getType()))&&!isTypeParameter) {
					{
					boolean synPredMatched619 = false;
					if (_t==null) _t=ASTNULL;
					if (((_tokenSet_17.member(_t.getType())))) {
						AST __t619 = _t;
						synPredMatched619 = true;
						inputState.incGuessing();
						try {
							// Trial match with null arguments; the real call after it receives the
							// list and the expected type.
							instance_value_param(_t,null, null);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched619 = false;
						}
						_t = __t619;
inputState.decGuessing(synPredMatched619);
					}
					if ( synPredMatched619 ) {
						instance_value_param(_t,instanceParams, typeParameter);
						_t = _retTree;
					}
					else if ((_t.getType()==DATA_TYPE)) {
						instance_type_param(_t,instanceParams);
						_t = _retTree;
					}
					else {
						throw getNoViableAltException(_t);
					}
					
					}
				}
				else {
					throw getNoViableAltException(_t);
				}
				
			} while (true);
			}
			_t = __t613;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void instance_type_param(AST _t,
		List<RfNamedElement> instanceParams) throws RecognitionException {
		
		AST instance_type_param_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST tp = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			tp = _t==ASTNULL ? null : _t;
			type = data_type(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile() && tp != null && instanceParams != null) {
						// A transient result already cached for this node gets its type refreshed,
						// so walking the same tree again reuses one parameter object.
						RfTemplateParam.RfInstanceTypeParam param = getTransientResult(RfTemplateParam.RfInstanceTypeParam.class, tp);
						if (param == null) {
							param = new RfTemplateParam.RfInstanceTypeParam(getDataType(tp), type);
							setTransientResult(tp, param);
						} else {
							param.setAssociatedType(type);
						}
						// The parameter is added to instanceParams whether it was just created or
						// reused, so the list order follows the order of the values.
						instanceParams.add(param);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

	public final void instance_value_param(
			AST _t,
			List<RfNamedElement> instanceParams, RfNamedElement enumTypeScope
	) throws RecognitionException {

		AST instance_value_param_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST paramNode = null;
		AST dt_AST_in = null;
		BitVectorInt value = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case DATA_TYPE:
			{
				dt_AST_in = (_t == ASTNULL) ? null : _t;
				value=c2_data_type(_t, enumTypeScope);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						paramNode=dt_AST_in;
					}
					catch (Exception e) {userExceptionHandler(e);}
				}
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				// Here the node itself is the parameter node. In the data-type branch it is taken
				// before c2_data_type moves _t on.
				paramNode = (_t == ASTNULL) ? null : _t;
				value=c2_expression(_t, enumTypeScope);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Model updates happen only outside syntactic-predicate guessing, so a speculative
			// match leaves no side effects.
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile()) {
						// paramNode is null when the matched node was ASTNULL. instanceParams may
						// be null when the caller does not collect parameters. In both cases
						// nothing is recorded.
						if (paramNode != null && instanceParams != null) {
							
							// reuse the parameter already attached to the node, if any
							
							RfTemplateParam.RfInstanceValueParam param = getTransientResult(RfTemplateParam.RfInstanceValueParam.class, paramNode);
							
							if (param == null) {
								param = new RfTemplateParam.RfInstanceValueParam(value);
								((EAST) paramNode).transientResult = param;
							}
							else {
								param.setValue(value);
							}
							
							// The initial value is set from the node's "text" metadata and the
							// evaluated value on every pass, including when the parameter is
							// reused.
							param.getDataType().setInitialValue(((EAST) paramNode).getMeta("text"), paramNode, value);
							
							instanceParams.add(param);
						}
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
		}
		catch (RecognitionException ex) {
			// When not guessing, the error is reported and one sibling is skipped so the walk can
			// continue. While guessing, the exception is rethrown so the predicate fails instead
			// of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final BitVectorInt  c2_expression(
			AST _t,
			RfNamedElement enumTypeScope
	) throws RecognitionException {
		// ZERO is returned when compilation is off, when the node is null, or when evaluation
		// raises an exception that userExceptionHandler absorbs.
		BitVectorInt v = BitVectorInt.ZERO;

		AST c2_expression_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ce = null;

		try {      // for error handling
			ce = (_t == ASTNULL) ? null : _t;
			// The structure is matched first, so _retTree is advanced past the expression whether
			// or not it is evaluated.
			constant_expression(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && ce != null) {
						// A separate RfWalker evaluates the same subtree. It shares this walker's
						// scope layer and determinant, so names resolve in the current scope. Its
						// own tree position does not affect this walker's _retTree.
						RfWalker rfWalker = new RfWalker(rfp, fileInstance, false, fileDef);
						rfWalker.currentScopeLayer = currentScopeLayer;
						rfWalker.determinant = determinant;
						
						v = rfWalker.c2_expression(ce, false, enumTypeScope, false);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
		return v;
	}

	public final BitVectorInt  c2_data_type(
			AST _t,
			RfNamedElement enumTypeScope
	) throws RecognitionException {
		BitVectorInt v = BitVectorInt.ZERO;

		final AST c2_data_type_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		// A one-element array lets the anonymous Runnable see the node chosen after the Runnable
		// is built, since captured locals must be effectively final.
		final AST[] restoreAST = new AST[1];
		finalRunnable = new Runnable() {
			public void run() {
				if (restoreAST[0] != null)
					restoreAST[0].setType(201);
			}
		};

		// temporarily retype the first child (201 -> 204); finalRunnable restores it
		try {
			// The first child is retyped from 201 to 204 before matching, and restoreAST records
			// it only when that change was made. The restore runs in the finally block below, so
			// the tree is put back even when matching throws. If restoreAST stays null, nothing is
			// touched.
			if (_t.getType() == DATA_TYPE) {
				AST fc = _t.getFirstChild();
				if (fc != null && fc.getType() == TYPE_IDENTIFIER) {
					restoreAST[0] = fc;
					fc.setType(204);
				}
			}
		}
		catch (Exception e) {
		}

		try {      // for error handling
			// The subtree root is kept so the walker can return to it after the children, then
			// step to its next sibling. Without that, _retTree would point inside the subtree.
			AST __t332 = _t;
			AST tmp320_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,DATA_TYPE);
			_t = _t.getFirstChild();
			// The evaluated value of the inner expression becomes the value of the whole data
			// type. It stays ZERO when nothing is evaluated.
			v=c2_expression(_t, enumTypeScope);
			_t = _retTree;
			_t = __t332;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
		return v;
	}

	public final void package_body_compile_if(AST _t) throws RecognitionException {

		AST package_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// isCompile is saved before either branch changes it. The finalRunnable puts it back after
		// the whole construct, including on a recognition error, so the branches cannot leak their
		// state to later siblings.
		boolean prevIsCompile = isCompile();
		// The restore is only installed outside guessing, because isCompile is only changed
		// outside guessing.
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t217 = _t;
			AST tmp129_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_PACKAGE);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					// branchActive is read from the transient result on the node. If compilation
					// is already off, it stays null, and both branches are walked with compilation
					// off. A missing or unexpected result also turns off the if-branch.
					if (isCompile() && tmp129_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp129_AST_in);
						// Items in the if-branch are compiled only when the stored result is
						// IF_BRANCH_ACTIVE.
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			// The condition is only matched here. Which branch is active was decided earlier and
			// stored on the node.
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_4.member(_t.getType()))) {
						package_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp130_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// prevIsCompile, not the current flag, controls the else branch. The
							// if-branch may have turned compilation off, and the else branch must
							// be judged against the state outside the construct.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_4.member(_t.getType()))) {
								package_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				// Type 3 is ANTLR's null-tree lookahead, meaning no more siblings: there is no
				// else part.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// The walker returns to the construct's root and moves past it, so the caller resumes
			// after the whole if/else.
			_t = __t217;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void component_body_compile_if(AST _t) throws RecognitionException {

		AST component_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile as package_body_compile_if, around component body
		// items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t244 = _t;
			AST tmp160_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_COMPONENT);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp160_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp160_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp161_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// The else branch is decided from the state outside the construct, for
							// the same reason as in package_body_compile_if.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_2.member(_t.getType()))) {
								component_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t244;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void action_body_compile_if(AST _t) throws RecognitionException {

		AST action_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around action body items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t230 = _t;
			AST tmp143_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_ACTION);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp143_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp143_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp144_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_0.member(_t.getType()))) {
								action_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t230;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void struct_body_compile_if(AST _t) throws RecognitionException {

		AST struct_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around struct body items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t268 = _t;
			AST tmp188_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_STRUCT);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp188_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp188_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp189_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_1.member(_t.getType()))) {
								struct_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t268;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void procedural_compile_if(AST _t) throws RecognitionException {

		AST procedural_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around procedural statements.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t302 = _t;
			AST tmp209_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_PROCEDURAL);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp209_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp209_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_6.member(_t.getType()))) {
						procedural_stmt(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp210_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_6.member(_t.getType()))) {
								procedural_stmt(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t302;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void constraint_body_compile_if(AST _t) throws RecognitionException {

		AST constraint_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around constraint items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t200 = _t;
			AST tmp110_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,COMPILE_IF_CONSTRAINT);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp110_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp110_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_18.member(_t.getType()))) {
						constraint_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					AST tmp111_AST_in = (_t == ASTNULL) ? null : _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// The else branch is decided from prevIsCompile. When the outer state
							// is not compiling, the else branch stays off whatever branchActive
							// holds.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_18.member(_t.getType()))) {
								constraint_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t200;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());

	public final void covergroup_body_compile_if(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST conditionNode = null;
		RfNamedElement branchActive = null;
		// Saved before the condition is evaluated, so the else branch can be judged against the
		// enclosing scope and the finally block can restore it.
		final boolean prevIsCompile = isCompile();
		// Only outside syntactic-predicate guessing is the restore hook installed, so a guessing
		// pass never changes isCompile.
		if (inputState.guessing() == 0) {
			// restore the compile state of the enclosing scope when leaving this rule
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		try {
			AST rootNode = _t;
			conditionNode = _t == ASTNULL ? null : _t;
			match(_t, COMPILE_IF_COVERGROUP);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					// A missing condition node (ASTNULL) leaves isCompile unchanged for the
					// then-branch.
					if (isCompile() && conditionNode != null) {
						branchActive = getTransientResult(RfNamedElement.class, conditionNode);
						// An inner compile-if under an inactive branch keeps isCompile false,
						// because the condition is only consulted when the enclosing scope is
						// compiling.
						isCompile = branchActive == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			// Consumes body items until a token outside _tokenSet_14 appears; an empty then-branch
			// is accepted.
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (!_tokenSet_14.member(_t.getType())) {
					break;
				}
				covergroup_body_item(_t);
				_t = _retTree;
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			// Type 3 ends the child list with no else part; type 31 starts the else items;
			// anything else is a recognition error.
			switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
					break;
				case LITERAL_else:
					match(_t, LITERAL_else);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// The else branch is tested against prevIsCompile, not the then-branch
							// result, so an else inside an inactive outer branch stays inactive.
							if (prevIsCompile) {
								// branchActive stays null when the condition was never evaluated,
								// so the else branch is inactive in that case too.
								isCompile = branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE;
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_14.member(_t.getType())) {
							break;
						}
						covergroup_body_item(_t);
						_t = _retTree;
					}
					break;
				default:
					throw getNoViableAltException(_t);
			}
			// Returns to the compile-if node itself so the caller continues with its next sibling,
			// however far into the children the walk got.
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, errors are rethrown so the predicate fails instead of being
			// reported.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// After a reported error, recovery skips one sibling from wherever the walk stopped,
			// which may be inside the children.
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			// Runs on success, error and guessing-rethrow alike; it is null only while guessing,
			// when isCompile was never changed.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Callers read the position after this rule from _retTree, not from a return value.
		_retTree = _t;
	}

	/**
	 * Dispatches one covergroup body item by node type; the handled types must stay in step with
	 * _tokenSet_14 used by the loops above.
	 */
	public final void covergroup_body_item(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_coverpoint:
					covergroup_coverpoint(_t);
					_t = _retTree;
					break;
				case LITERAL_cross:
					covergroup_cross(_t);
					_t = _retTree;
					break;
				case LITERAL_option:
				case LITERAL_type_option:
					covergroup_option(_t);
					_t = _retTree;
					break;
				// Nested compile-if blocks recurse here, and each level restores its own saved
				// compile state on exit.
				case COMPILE_IF_COVERGROUP:
					covergroup_body_compile_if(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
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
	 * Walks the root node of type 117; every child in _tokenSet_19 is a top-level description, and
	 * the first child outside it ends the walk, including an empty model.
	 */
	public final void model(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, MODEL);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (!_tokenSet_19.member(_t.getType())) {
					// The walk resumes at the root's sibling whatever trailing children were left
					// unvisited.
					_t = rootNode;
					_t = _t.getNextSibling();
					break;
				}
				portable_stimulus_description(_t);
				_t = _retTree;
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
	 * Splits top-level entries into package body items and type 104; the listed types should match
	 * _tokenSet_19 or the loop in model stops early or hits a no-viable-alt error.
	 */
	public final void portable_stimulus_description(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_action:
				case LITERAL_component:
				case LITERAL_covergroup:
				case LITERAL_enum:
				case LITERAL_export:
				case LITERAL_package:
				case LITERAL_typedef:
				case COMPILE_IF_PACKAGE:
				case COMPILE_ASSERT:
				case STRUCT_DECLARATION:
				case CONST_FIELD_DECLARATION:
				case STATIC_CONST_FIELD_DECLARATION:
				case EXTEND_ACTION:
				case EXTEND_COMPONENT:
				case EXTEND_ENUM:
				case EXTEND_STRUCT:
				case IMPORT_PACKAGE:
				case IMPORT_CLASS_DECLARATION:
				case IMPORT_FUNCTION:
				case TARGET_TEMPLATE_FUNCTION:
				case FUNCTION_DECLARATION_PROTOTYPE:
				case FUNCTION_DECLARATION:
					package_body_item(_t);
					_t = _retTree;
					break;
				case LITERAL___DVT__STATIC__CONST__OVERRIDE__:
					dvt_static_const_override(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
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
	 * A const override value is an identifier, one of two single-token literals, a string, a
	 * static reference path or a number.
	 */
	public final void const_override_expression(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
					identifier(_t);
					_t = _retTree;
					break;
				case LITERAL_false:
					match(_t, LITERAL_false);
					_t = _t.getNextSibling();
					break;
				case LITERAL_true:
					match(_t, LITERAL_true);
					_t = _t.getNextSibling();
					break;
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
					string(_t);
					_t = _retTree;
					break;
				case STATIC_REF_PATH:
					static_ref_path(_t);
					_t = _retTree;
					break;
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
					number(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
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
	 * The three number forms differ only in their children: 207 expects 286 then 279, 208 only
	 * 286, and 209 only 279.
	 */
	public final void number(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case NUMBER_1:
					{
						AST rootNode = _t;
						match(_t, NUMBER_1);
						_t = _t.getFirstChild();
						match(_t, NUMBER_BASE);
						_t = _t.getNextSibling();
						match(_t, NUMBER_FORMAT);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case NUMBER_2:
					{
						AST rootNode = _t;
						match(_t, NUMBER_2);
						_t = _t.getFirstChild();
						match(_t, NUMBER_BASE);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case NUMBER_3:
					{
						AST rootNode = _t;
						match(_t, NUMBER_3);
						_t = _t.getFirstChild();
						match(_t, NUMBER_FORMAT);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				default:
					throw getNoViableAltException(_t);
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
	 * The message string is optional; type 3 after the expression means it is absent.
	 */
	public final void compile_assert_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, COMPILE_ASSERT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
					break;
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
					string(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = rootNode;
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
	 * The platform qualifier is optional; when type 201 comes first there is none and the walk
	 * goes straight to the type identifier.
	 */
	public final void export_action(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, LITERAL_export);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_solve:
				case LITERAL_target:
					platform_qualifier(_t);
					_t = _retTree;
					break;
				case TYPE_IDENTIFIER:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			type_identifier(_t);
			_t = _retTree;
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = rootNode;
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
	 * Type 174 is a prototype with just a signature; 175 also takes an optional platform qualifier
	 * and a procedural body after the signature.
	 */
	public final void function_decl(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case FUNCTION_DECLARATION_PROTOTYPE:
					{
						AST rootNode = _t;
						match(_t, FUNCTION_DECLARATION_PROTOTYPE);
						_t = _t.getFirstChild();
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
							case LITERAL_pure:
								match(_t, LITERAL_pure);
								_t = _t.getNextSibling();
								break;
							case FUNCTION_SIGNATURE:
								break;
							default:
								throw getNoViableAltException(_t);
						}
						function_signature(_t);
						_t = _retTree;
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case FUNCTION_DECLARATION:
					{
						AST rootNode = _t;
						match(_t, FUNCTION_DECLARATION);
						_t = _t.getFirstChild();
						if (_t == null) {
							_t = ASTNULL;
						}
						// Types 73 and 176 are only peeked at here, so the following switch can
						// consume the optional 73 token.
						switch (_t.getType()) {
							case LITERAL_pure:
							case FUNCTION_SIGNATURE:
								break;
							case LITERAL_solve:
							case LITERAL_target:
								platform_qualifier(_t);
								_t = _retTree;
								break;
							default:
								throw getNoViableAltException(_t);
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
							case LITERAL_pure:
								match(_t, LITERAL_pure);
								_t = _t.getNextSibling();
								break;
							case FUNCTION_SIGNATURE:
								break;
							default:
								throw getNoViableAltException(_t);
						}
						function_signature(_t);
						_t = _retTree;
						procedural_stmt(_t);
						_t = _retTree;
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				default:
					throw getNoViableAltException(_t);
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
	 * The identifier-start types are only checked to skip the optional platform qualifier;
	 * identifier then consumes the same node.
	 */
	public final void target_template_function(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, TARGET_TEMPLATE_FUNCTION);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
					break;
				case LITERAL_solve:
				case LITERAL_target:
					platform_qualifier(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			identifier(_t);
			_t = _retTree;
			function_signature(_t);
			_t = _retTree;
			string(_t);
			_t = _retTree;
			_t = rootNode;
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
	 * Both an optional access modifier and an optional 74 token may come before the data
	 * declaration, which must begin with type 182 once those are skipped.
	 */
	public final void attr_field(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, ATTR_FIELD);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_private:
				case LITERAL_protected:
				case LITERAL_public:
					access_modifier(_t);
					_t = _retTree;
					break;
				case LITERAL_rand:
				case DATA_DECLARATION:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_rand:
					match(_t, LITERAL_rand);
					_t = _t.getNextSibling();
					break;
				case DATA_DECLARATION:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			data_declaration(_t);
			_t = _retTree;
			_t = rootNode;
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

	public final void attr_group(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, ATTR_GROUP);
			_t = _t.getFirstChild();
			access_modifier(_t);
			_t = _retTree;
			_t = rootNode;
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
	 * The optional 30 token and the optional identifier are each detected by lookahead; all other
	 * listed types mean the part is absent and the constraint block starts directly.
	 */
	public final void constraint_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, LITERAL_constraint);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_before:
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_default:
				case LITERAL_disable:
				case LITERAL_foreach:
				case LITERAL_header:
				case LITERAL_if:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_soft:
				case LITERAL_unique:
				case LITERAL_forall:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CONSTRAINT_DIST:
				case CONSTRAINT_IMPLY:
				case CONSTRAINT_EXPRESSION:
				case ID:
				case ESCAPED_ID:
				case COMPILE_IF_CONSTRAINT:
					break;
				case LITERAL_dynamic:
					match(_t, LITERAL_dynamic);
					_t = _t.getNextSibling();
					break;
				default:
					throw getNoViableAltException(_t);
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_before:
				case LITERAL_default:
				case LITERAL_disable:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_soft:
				case LITERAL_unique:
				case LITERAL_forall:
				case CONSTRAINT_DIST:
				case CONSTRAINT_IMPLY:
				case CONSTRAINT_EXPRESSION:
				case COMPILE_IF_CONSTRAINT:
					break;
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
					identifier(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = rootNode;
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

	public final void covergroup_instantiation(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case COVERGROUP_TYPE_INSTANTIATION:
					covergroup_type_instantiation(_t);
					_t = _retTree;
					break;
				case INLINE_COVERGROUP:
					inline_covergroup(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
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
	 * Reads override statements while the child type is 55, 97 or 126; any other child ends the
	 * list, which may be empty.
	 */
	public final void overrides_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, LITERAL_override);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() != LITERAL_instance && _t.getType() != LITERAL_type && _t.getType() != COMPILE_IF_OVERRIDE) {
					_t = rootNode;
					_t = _t.getNextSibling();
					break;
				}
				override_stmt(_t);
				_t = _retTree;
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
	 * Accepts exactly one of the three modifier tokens 70, 71 or 72 and rejects any other type.
	 */
	public final void access_modifier(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_private:
					match(_t, LITERAL_private);
					_t = _t.getNextSibling();
					break;
				case LITERAL_protected:
					match(_t, LITERAL_protected);
					_t = _t.getNextSibling();
					break;
				case LITERAL_public:
					match(_t, LITERAL_public);
					_t = _t.getNextSibling();
					break;
				default:
					throw getNoViableAltException(_t);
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

	public final  void data_declaration(AST _t) throws RecognitionException {
		
		
		AST data_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t465 = _t;
			AST tmp30_AST_in = _t;
			match(_t,DATA_DECLARATION);
			_t = _t.getFirstChild();
			{
			int _cnt467=0;
			_loop467:
			do {
				// Null marks the end of a child list; it becomes ASTNULL so getType() can be
				// called and the test fails normally rather than throwing a NullPointerException.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_INSTANTIATION)) {
					data_instantiation(_t);
					_t = _retTree;
				}
				else {
					// One-or-more loop: an empty child list under node 182 is an error, while
					// later non-matching children just end the loop.
					if ( _cnt467>=1 ) { break _loop467; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt467++;
			} while (true);
			}
			// Restoring the saved root and stepping to its sibling moves past the whole subtree
			// whatever the children consumed, so a child that stops early cannot leave the cursor
			// inside this node.
			_t = __t465;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic-predicate guessing the error is reported and the walker skips one
			// sibling so the caller can continue; while guessing the exception is rethrown so the
			// predicate fails instead of being swallowed.
			if (inputState.guessing()==0) {
				reportError(ex);
				// Skipping only the current sibling keeps recovery local: a malformed declaration
				// costs one node, not the rest of the enclosing tree.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The optional 89/20 pair is chosen by peeking at the first child; type 182 means the pair is
	 * absent and the data declaration starts at once.
	 */
	public final  void component_data_declaration(AST _t) throws RecognitionException {
		
		
		AST component_data_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t469 = _t;
			AST tmp31_AST_in = _t;
			match(_t,COMPONENT_DATA_DECLARATION);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_static:
			{
				AST tmp32_AST_in = _t;
				match(_t,LITERAL_static);
				_t = _t.getNextSibling();
				AST tmp33_AST_in = _t;
				match(_t,LITERAL_const);
				_t = _t.getNextSibling();
				break;
			}
			case DATA_DECLARATION:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// data_declaration receives the first child here, not the 185 root, so it must find
			// node 182 at this position.
			data_declaration(_t);
			_t = _retTree;
			_t = __t469;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Needs a hierarchical id followed by at least one component path node (199); zero paths is an
	 * error.
	 */
	public final  void object_bind_stmt(AST _t) throws RecognitionException {
		
		
		AST object_bind_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t421 = _t;
			AST tmp34_AST_in = _t;
			match(_t,LITERAL_bind);
			_t = _t.getFirstChild();
			hierarchical_id(_t);
			_t = _retTree;
			{
			int _cnt423=0;
			_loop423:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMPONENT_PATH)) {
					component_path(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt423>=1 ) { break _loop423; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt423++;
			} while (true);
			}
			_t = __t421;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Walks zero or more path elements whose first token is in _tokenSet_3, then an optional
	 * trailing 256 node.
	 */
	public final  void component_path(AST _t) throws RecognitionException {
		
		
		AST component_path_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t425 = _t;
			AST tmp35_AST_in = _t;
			match(_t,COMPONENT_PATH);
			_t = _t.getFirstChild();
			{
			_loop427:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					component_path_id_elem(_t);
					_t = _retTree;
				}
				else {
					break _loop427;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STAR:
			{
				AST tmp36_AST_in = _t;
				match(_t,STAR);
				_t = _t.getNextSibling();
				break;
			}
			// Token type 3 is ANTLR's end-of-children marker, so taking this case means the
			// optional 256 node is absent and the list has ended.
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t425;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Has no root node of its own: an identifier followed by zero or more select items (206) at
	 * the same sibling level, so _retTree points past the last of them.
	 */
	public final  void component_path_id_elem(AST _t) throws RecognitionException {
		
		
		AST component_path_id_elem_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			_loop432:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==SELECT_LIST_ITEM)) {
					select_list_item(_t);
					_t = _retTree;
				}
				else {
					break _loop432;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The index expression is the single child of node 206.
	 */
	public final  void select_list_item(AST _t) throws RecognitionException {
		
		
		AST select_list_item_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t676 = _t;
			AST tmp37_AST_in = _t;
			match(_t,SELECT_LIST_ITEM);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t676;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Dispatches on the root type alone, 97 for a type parameter and 183 for a value parameter,
	 * with no lookahead into children.
	 */
	public final  void template_param_decl(AST _t) throws RecognitionException {
		
		
		AST template_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_type:
			{
				type_param_decl(_t);
				_t = _retTree;
				break;
			}
			case DATA_TYPE:
			{
				value_param_decl(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Chooses between an alias (7) and a wildcard (228) qualifier; any other type makes a
	 * no-viable-alternative error.
	 */
	public final  void package_import_qualifier(AST _t) throws RecognitionException {
		
		
		AST package_import_qualifier_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_as:
			{
				package_import_alias(_t);
				_t = _retTree;
				break;
			}
			case COLON_COLON_STAR:
			{
				package_import_wildcard(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The wildcard is a leaf, so only its own node is matched and the cursor moves to the next
	 * sibling.
	 */
	public final  void package_import_wildcard(AST _t) throws RecognitionException {
		
		
		AST package_import_wildcard_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST tmp43_AST_in = _t;
			match(_t,COLON_COLON_STAR);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * At least one type identifier (201) must follow the 249 root.
	 */
	public final  void import_class_extends(AST _t) throws RecognitionException {
		
		
		AST import_class_extends_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t443 = _t;
			AST tmp44_AST_in = _t;
			match(_t,COLON);
			_t = _t.getFirstChild();
			{
			int _cnt445=0;
			_loop445:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==TYPE_IDENTIFIER)) {
					type_identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt445>=1 ) { break _loop445; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt445++;
			} while (true);
			}
			_t = __t443;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final  void covergroup_portmap(AST _t) throws RecognitionException {
		
		
		AST covergroup_portmap_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t479 = _t;
			AST tmp45_AST_in = _t;
			match(_t,DOT);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t479;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Both alternatives have the same shape, an identifier then a constant expression, and differ
	 * only in the root type, 61 or 98.
	 */
	public final  void covergroup_option(AST _t) throws RecognitionException {
		
		
		AST covergroup_option_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_option:
			{
				AST __t481 = _t;
				AST tmp46_AST_in = _t;
				match(_t,LITERAL_option);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = __t481;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_type_option:
			{
				AST __t483 = _t;
				AST tmp47_AST_in = _t;
				match(_t,LITERAL_type_option);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = __t483;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The whole call is read as a ref_path; any argument children are left to that rule.
	 */
	public final  void function_call(AST _t) throws RecognitionException {
		
		
		AST function_call_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			{
			ref_path(_t);
			_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Each assignment-operator node has one child expression; the cases differ only in the root
	 * type, so a new operator needs its own case with the same pattern.
	 */
	public final  void assign_op_expression(AST _t) throws RecognitionException {
		
		
		AST assign_op_expression_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EQUAL:
			{
				AST __t536 = _t;
				AST tmp51_AST_in = _t;
				match(_t,EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t536;
				_t = _t.getNextSibling();
				break;
			}
			case PLUS_EQUAL:
			{
				AST __t537 = _t;
				AST tmp52_AST_in = _t;
				match(_t,PLUS_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t537;
				_t = _t.getNextSibling();
				break;
			}
			case MINUS_EQUAL:
			{
				AST __t538 = _t;
				AST tmp53_AST_in = _t;
				match(_t,MINUS_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t538;
				_t = _t.getNextSibling();
				break;
			}
			case OR_EQUAL:
			{
				AST __t539 = _t;
				AST tmp54_AST_in = _t;
				match(_t,OR_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t539;
				_t = _t.getNextSibling();
				break;
			}
			case AND_EQUAL:
			{
				AST __t540 = _t;
				AST tmp55_AST_in = _t;
				match(_t,AND_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t540;
				_t = _t.getNextSibling();
				break;
			}
			case SL_EQUAL:
			{
				AST __t541 = _t;
				AST tmp56_AST_in = _t;
				match(_t,SL_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t541;
				_t = _t.getNextSibling();
				break;
			}
			case SR_EQUAL:
			{
				AST __t542 = _t;
				AST tmp57_AST_in = _t;
				match(_t,SR_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t542;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The 31 node marks an else branch; without it the child list must end (type 3) right after
	 * the then statement.
	 */
	public final  void procedural_if_stmt(AST _t) throws RecognitionException {
		
		
		AST procedural_if_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t529 = _t;
			AST tmp58_AST_in = _t;
			match(_t,LITERAL_if);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			procedural_stmt(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_else:
			{
				AST tmp59_AST_in = _t;
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				procedural_stmt(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t529;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final  void procedural_repeat_stmt(AST _t) throws RecognitionException {
		
		
		AST procedural_repeat_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Root 166: a count expression, then the body statement.
			case PROCEDURAL_WHILE_REPEAT:
			{
				AST __t555 = _t;
				AST tmp60_AST_in = _t;
				match(_t,PROCEDURAL_WHILE_REPEAT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				procedural_stmt(_t);
				_t = _retTree;
				_t = __t555;
				_t = _t.getNextSibling();
				break;
			}
			// Root 168: the body comes first, then an optional condition expression; type 3 means
			// no condition follows.
			case PROCEDURAL_REPEAT_WHILE:
			{
				AST __t556 = _t;
				AST tmp61_AST_in = _t;
				match(_t,PROCEDURAL_REPEAT_WHILE);
				_t = _t.getFirstChild();
				procedural_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// This list of first tokens of an expression must match the list in the 167 branch
				// and the grammar's expression rule, or valid conditions fall through to the error
				// default.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t556;
				_t = _t.getNextSibling();
				break;
			}
			// Root 167: an optional index variable (249 wrapping an identifier), then a required
			// expression and the body.
			case PROCEDURAL_REPEAT:
			{
				AST __t558 = _t;
				AST tmp62_AST_in = _t;
				match(_t,PROCEDURAL_REPEAT);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// An expression token here means the 249 node is absent; the expression itself is
				// consumed after the switch, so this case only breaks.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST __t560 = _t;
					AST tmp63_AST_in = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t560;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				procedural_stmt(_t);
				_t = _retTree;
				_t = __t558;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Wraps data_declaration under a 165 root so declarations inside procedural code share that
	 * rule.
	 */
	public final  void procedural_data_declaration(AST _t) throws RecognitionException {
		
		
		AST procedural_data_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t523 = _t;
			AST tmp64_AST_in = _t;
			match(_t,PROCEDURAL_DATA_DECLARATION);
			_t = _t.getFirstChild();
			data_declaration(_t);
			_t = _retTree;
			_t = __t523;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	

	/**
	 * Tree walker over an ANTLR 2 AST; every rule method reads the subtree at _t and leaves the next
	 * unconsumed node in _retTree, so each caller must copy _retTree back into _t after a call.
	 */

	/**
	 * Walks a match node: its first child is the selector expression, followed by zero or more
	 * arms, each a token-26 node or one or more range_expr nodes, then one procedural_stmt.
	 */
	public final void procedural_match_stmt(AST _t) throws RecognitionException {
		
		AST procedural_match_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t735 = _t;
			match(_t,LITERAL_match);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			_loop744:
			do {
				// A null cursor is replaced by ASTNULL so getType() can be read at the end of a
				// child list without a null check.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LITERAL_default || _t.getType()==RANGE_EXPR)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_default:
					{
						match(_t,LITERAL_default);
						_t = _t.getNextSibling();
						break;
					}
					case RANGE_EXPR:
					{
						{
						int _cnt740=0;
						_loop740:
						do {
							if (_t==null) _t=ASTNULL;
							if ((_t.getType()==RANGE_EXPR)) {
								range_expr(_t);
								_t = _retTree;
							}
							else {
								// At least one range_expr is required once this arm is chosen; an
								// arm with none reaches the no-viable-alternative error.
								if ( _cnt740>=1 ) { break _loop740; } else {throw getNoViableAltException(_t);}
							}
							
							_cnt740++;
						} while (true);
						}
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					procedural_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop744;
				}
				
			} while (true);
			}
			// Restores the saved root and steps to its sibling, so the caller resumes after the
			// whole match subtree regardless of how far the children were consumed.
			_t = __t735;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic-predicate guessing the error is reported and the walk skips one
			// sibling so later rules can continue; while guessing the exception must propagate so
			// the predicate sees the failure.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	public final void procedural_return_stmt(AST _t) throws RecognitionException {
		
		AST procedural_return_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t755 = _t;
			match(_t,LITERAL_return);
			_t = _t.getFirstChild();
			// Token 3 in this position ends the child list, so a return node with no children is
			// accepted as a return without a value.
			if (_t==null) _t=ASTNULL;
			// The listed token types are those that may begin an expression; any other first child
			// is a recognition error.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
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
			_t = __t755;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * A break node carries no children, so only the node itself is matched and the cursor moves to
	 * its sibling.
	 */
	public final void procedural_break_stmt(AST _t) throws RecognitionException {
		
		AST procedural_break_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST tmp169_AST_in = _t;
			match(_t,LITERAL_break);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as the break rule, for token 107.
	 */
	public final void procedural_continue_stmt(AST _t) throws RecognitionException {
		
		AST procedural_continue_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST tmp170_AST_in = _t;
			match(_t,LITERAL_continue);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Expects one or more hierarchical_id children, then a single constraint_item_block as the
	 * last required child.
	 */
	public final void procedural_randomization_stmt(AST _t) throws RecognitionException {
		
		AST procedural_randomization_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t757 = _t;
			match(_t,LITERAL_randomize);
			_t = _t.getFirstChild();
			{
			int _cnt759=0;
			_loop759:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_8.member(_t.getType()))) {
					hierarchical_id(_t);
					_t = _retTree;
				}
				else {
					// Zero identifiers before the constraint block is an error, not an empty list.
					if ( _cnt759>=1 ) { break _loop759; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt759++;
			} while (true);
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t757;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * A dist item is either a bare range_expr, or a node of type 237 or 238 whose children are a
	 * range_expr followed by a weight expression.
	 */
	public final void constraint_dist_item(AST _t) throws RecognitionException {
		
		AST constraint_dist_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case RANGE_EXPR:
			{
				range_expr(_t);
				_t = _retTree;
				break;
			}
			case COLON_EQUAL:
			{
				AST __t855 = _t;
				AST tmp199_AST_in = _t;
				match(_t,COLON_EQUAL);
				_t = _t.getFirstChild();
				range_expr(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t855;
				_t = _t.getNextSibling();
				break;
			}
			case COLON_SLASH:
			{
				AST __t856 = _t;
				AST tmp200_AST_in = _t;
				match(_t,COLON_SLASH);
				_t = _t.getFirstChild();
				range_expr(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t856;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * The optional body-items child appears before the identifier; when absent, the first child
	 * must already be an identifier token, which is why the identifier start tokens are accepted
	 * with no action.
	 */
	public final void inline_covergroup(AST _t) throws RecognitionException {
		
		AST inline_covergroup_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t740 = _t;
			match(_t,INLINE_COVERGROUP);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COVERGROUP_BODY_ITEMS:
			{
				nbnf_covergroup_body_items(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			identifier(_t);
			_t = _retTree;
			_t = __t740;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Takes a name, then at least one crossed identifier, an optional token-45 clause with an
	 * expression, then any number of body items.
	 */
	public final void covergroup_cross(AST _t) throws RecognitionException {
		
		AST covergroup_cross_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t748 = _t;
			match(_t,LITERAL_cross);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			int _cnt750=0;
			_loop750:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt750>=1 ) { break _loop750; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt750++;
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_iff:
			{
				AST tmp189_AST_in = _t;
				match(_t,LITERAL_iff);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			// These tokens may follow the identifiers directly, so the optional token-45 clause is
			// skipped for them.
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_bins:
			case LITERAL_ignore_bins:
			case LITERAL_illegal_bins:
			case LITERAL_option:
			case LITERAL_type_option:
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
			// Zero body items is allowed, unlike the identifier list above.
			_loop753:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_15.member(_t.getType()))) {
					covergroup_cross_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop753;
				}
				
			} while (true);
			}
			_t = __t748;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * The three branches for token types 46, 47 and 11 share one layout: identifier, an optional
	 * token-232 node holding an optional expression, then a token-236 child and coverpoint_bins.
	 */
	public final void covergroup_coverpoint_binspec(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_binspec_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ignore_bins:
			{
				AST __t765 = _t;
				AST tmp205_AST_in = _t;
				match(_t,LITERAL_ignore_bins);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LBRACK:
				{
					AST __t767 = _t;
					AST tmp206_AST_in = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_false:
					case LITERAL_header:
					case LITERAL_in:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_null:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_super:
					case LITERAL_true:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case CAST_EXPRESSION:
					case COMPILE_HAS_EXPR:
					case EMPTY_INIT:
					case ARRAY_INIT:
					case MAP_INIT:
					case STRUCT_INIT:
					case SR:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case UNARY_BNOT:
					case UNARY_BAND:
					case UNARY_BOR:
					case UNARY_BXOR:
					case HIERARCHICAL_ID:
					case TRIPLE_DOUBLE_QUOTED_STRING_END:
					case STATIC_REF_PATH:
					case NUMBER_1:
					case NUMBER_2:
					case NUMBER_3:
					case SL:
					case PLUS:
					case MINUS:
					case BAND:
					case BOR:
					case BXOR:
					case LAND:
					case LOR:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case STAR_STAR:
					case ID:
					case ESCAPED_ID:
					case DOUBLE_QUOTED_STRING:
					case TRIPLE_DOUBLE_QUOTED_STRING:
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
					_t = __t767;
					_t = _t.getNextSibling();
					break;
				}
				// When the optional 232 node is absent the next node must be 236; it is left
				// unconsumed here because the match after this switch consumes it in both cases.
				case EQUAL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Reached in both alternatives above, so token 236 is required whether or not the
				// 232 node was present.
				match(_t,EQUAL);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t765;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_illegal_bins:
			{
				AST __t769 = _t;
				AST tmp207_AST_in = _t;
				match(_t,LITERAL_illegal_bins);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LBRACK:
				{
					AST __t771 = _t;
					AST tmp208_AST_in = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_false:
					case LITERAL_header:
					case LITERAL_in:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_null:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_super:
					case LITERAL_true:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case CAST_EXPRESSION:
					case COMPILE_HAS_EXPR:
					case EMPTY_INIT:
					case ARRAY_INIT:
					case MAP_INIT:
					case STRUCT_INIT:
					case SR:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case UNARY_BNOT:
					case UNARY_BAND:
					case UNARY_BOR:
					case UNARY_BXOR:
					case HIERARCHICAL_ID:
					case TRIPLE_DOUBLE_QUOTED_STRING_END:
					case STATIC_REF_PATH:
					case NUMBER_1:
					case NUMBER_2:
					case NUMBER_3:
					case SL:
					case PLUS:
					case MINUS:
					case BAND:
					case BOR:
					case BXOR:
					case LAND:
					case LOR:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case STAR_STAR:
					case ID:
					case ESCAPED_ID:
					case DOUBLE_QUOTED_STRING:
					case TRIPLE_DOUBLE_QUOTED_STRING:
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
					_t = __t771;
					_t = _t.getNextSibling();
					break;
				}
				case EQUAL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				match(_t,EQUAL);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t769;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_bins:
			{
				AST __t773 = _t;
				AST tmp209_AST_in = _t;
				match(_t,LITERAL_bins);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LBRACK:
				{
					AST __t775 = _t;
					AST tmp210_AST_in = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					{
						break;
					}
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_false:
					case LITERAL_header:
					case LITERAL_in:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_null:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_super:
					case LITERAL_true:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case CAST_EXPRESSION:
					case COMPILE_HAS_EXPR:
					case EMPTY_INIT:
					case ARRAY_INIT:
					case MAP_INIT:
					case STRUCT_INIT:
					case SR:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case UNARY_BNOT:
					case UNARY_BAND:
					case UNARY_BOR:
					case UNARY_BXOR:
					case HIERARCHICAL_ID:
					case TRIPLE_DOUBLE_QUOTED_STRING_END:
					case STATIC_REF_PATH:
					case NUMBER_1:
					case NUMBER_2:
					case NUMBER_3:
					case SL:
					case PLUS:
					case MINUS:
					case BAND:
					case BOR:
					case BXOR:
					case LAND:
					case LOR:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case STAR_STAR:
					case ID:
					case ESCAPED_ID:
					case DOUBLE_QUOTED_STRING:
					case TRIPLE_DOUBLE_QUOTED_STRING:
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
					_t = __t775;
					_t = _t.getNextSibling();
					break;
				}
				case EQUAL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				match(_t,EQUAL);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t773;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Bins are either identifier, token 103 and expression; a token-210 node with any number of
	 * range_expr children and an optional token-103 expression; or a bare token 26.
	 */
	public final void coverpoint_bins(AST _t) throws RecognitionException {
		
		AST coverpoint_bins_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				identifier(_t);
				_t = _retTree;
				match(_t,LITERAL_with);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			case RANGE_LIST:
			{
				AST __t796 = _t;
				AST tmp211_AST_in = _t;
				match(_t,RANGE_LIST);
				_t = _t.getFirstChild();
				{
				// The range list inside a 210 node may be empty.
				_loop799:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						break _loop799;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_with:
				{
					match(_t,LITERAL_with);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t796;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_default:
			{
				match(_t,LITERAL_default);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the first token: 61 or 98 select an option, while 46, 47 or 11 select a
	 * binspec.
	 */
	public final void covergroup_cross_body_item(AST _t) throws RecognitionException {
		
		AST covergroup_cross_body_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_option:
			case LITERAL_type_option:
			{
				covergroup_option(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_ignore_bins:
			case LITERAL_illegal_bins:
			case LITERAL_bins:
			{
				covergroup_cross_binspec(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	

	/**
	 * Tree walker over the parser's AST: each rule method takes its start node in _t, matches a
	 * subtree, and leaves the following sibling in _retTree so the caller continues from there.
	 */

    public final void covergroup_cross_binspec(AST _t) throws RecognitionException
    {
        // Null when the input is the ASTNULL sentinel; it is never read after this point in the
        // method.
        AST covergroup_cross_binspec_AST_in = (_t == ASTNULL) ? null : _t;
        // Stays null here, so the finally block never runs anything in this method.
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // A null node becomes ASTNULL so getType() can be called safely, and a missing subtree
            // then fails in the switch with a recognition error instead of a NullPointerException.
            if (_t == null) _t = ASTNULL;
            AST tmp180_AST_in;
            // 11 = "bins", 46 = "ignore_bins", 47 = "illegal_bins", 103 = "with"
            switch (_t.getType())
            {
                case LITERAL_bins:
                {
                    {
                        tmp180_AST_in = _t;
                        // The bins subtree must have exactly this shape: two identifiers, the
                        // "with" token, then one expression; any other order raises a
                        // RecognitionException.
                        match(_t, LITERAL_bins);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        // Here "with" is matched but not entered, so the expression after it is
                        // read as a sibling rather than as its child.
                        match(_t, LITERAL_with);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        // Restores the bins node saved before descending and steps to its sibling,
                        // so the caller resumes after the whole subtree however many children were
                        // consumed.
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // ignore_bins takes the same child layout as bins; only the root token differs.
                case LITERAL_ignore_bins:
                {
                    {
                        tmp180_AST_in = _t;
                        match(_t, LITERAL_ignore_bins);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        match(_t, LITERAL_with);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // illegal_bins also has the bins layout; a change to one of these three branches
                // must be mirrored in the other two.
                case LITERAL_illegal_bins:
                {
                    {
                        tmp180_AST_in = _t;
                        match(_t, LITERAL_illegal_bins);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        match(_t, LITERAL_with);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                default:
                {
                    // Any root other than the three bins kinds, including ASTNULL for a null
                    // input, ends up here and goes through the error handling below.
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex)
        {
            // While guessing (guessing() > 0) errors are rethrown so the enclosing attempt can
            // back off; only in a committed walk is the error reported and the walk resumed at the
            // next sibling.
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                // Resynchronizes by skipping the node that failed, so a caller's loop still moves
                // forward after a reported error instead of seeing the same node again.
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        // Passes the next node to the caller, and after a reported error that node is the one
        // following the failed node.
        _retTree = _t;
    }

    public final void compile_has_expr(AST _t) throws RecognitionException
    {
        AST compile_has_expr_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Unlike the other rules there is no null-to-ASTNULL step here, so a null _t goes
            // straight to match.
            AST tmp182_AST_in;
            tmp182_AST_in = _t;
            // The node must be COMPILE_HAS_EXPR and must have exactly one expression child.
            match(_t, COMPILE_HAS_EXPR);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            // Returns to the saved root so the walk continues after the whole compile-has subtree,
            // whatever the expression consumed.
            _t = tmp182_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void casting_type(AST _t) throws RecognitionException
    {
        AST casting_type_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Casting types use the plain data type shape, with no extra node around them.
            data_type(_t);
            _t = _retTree;
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void aggregate_literal(AST _t) throws RecognitionException
    {
        AST aggregate_literal_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Converts null to ASTNULL so the switch below can always read a type.
            if (_t == null) _t = ASTNULL;
            switch (_t.getType())
            {
                // Struct initializers hold zero or more struct literal items, so an empty
                // STRUCT_INIT is accepted.
                case STRUCT_INIT:
                {
                    {
                        AST struct_init_AST_in;
                        struct_init_AST_in = _t;
                        match(_t, STRUCT_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop509:
                            do
                            {
                                // Running out of children leaves _t null; turning it into ASTNULL
                                // ends the loop through the type check instead of a null
                                // dereference.
                                if (_t == null) _t = ASTNULL;
                                // 261 is the struct literal item node
                                if (_t.getType() == DOT)
                                {
                                    struct_literal_item(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop509;
                                }
                            }
                            while (true);
                        }
                        // Comes back to the STRUCT_INIT node and moves past it, so any unconsumed
                        // trailing children are skipped over silently.
                        _t = struct_init_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // Array initializers are a flat list of zero or more expressions.
                case ARRAY_INIT:
                {
                    {
                        AST tmp183_AST_in;
                        tmp183_AST_in = _t;
                        match(_t, ARRAY_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop512:
                            do
                            {
                                if (_t == null) _t = ASTNULL;
                                // Each loop iteration consumes one expression child; the loop
                                // stops at the first child whose type is not in _tokenSet_13,
                                // including the ASTNULL sentinel once the children run out.
                                if (_tokenSet_13.member(_t.getType()))
                                {
                                    expression(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop512;
                                }
                            }
                            while (true);
                        }
                        _t = tmp183_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // Map initializers hold zero or more key and value expressions in pairs.
                case MAP_INIT:
                {
                    {
                        AST tmp184_AST_in;
                        tmp184_AST_in = _t;
                        match(_t, MAP_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop515:
                            do
                            {
                                if (_t == null) _t = ASTNULL;
                                // Entries come in key and value pairs, so each iteration consumes
                                // two expressions, and a missing value throws from the second
                                // expression call.
                                if (_tokenSet_13.member(_t.getType()))
                                {
                                    expression(_t);
                                    _t = _retTree;
                                    // The second call reuses _t as advanced by the first call,
                                    // which is why _retTree is read back in between the two calls.
                                    expression(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop515;
                                }
                            }
                            while (true);
                        }
                        _t = tmp184_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // The empty initializer has no children, so the walk moves straight on to the next
                // sibling.
                case EMPTY_INIT:
                {
                    match(_t, EMPTY_INIT);
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    // No other node type starts an aggregate literal.
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void struct_literal_item(AST _t) throws RecognitionException
    {
        AST struct_literal_item_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            AST tmp186_AST_in;
            tmp186_AST_in = _t;
            // The root must be the struct literal item node, holding a field identifier followed
            // by its value expression.
            match(_t, DOT);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            // Moves back to the item node so that _retTree ends up on the next item and the
            // caller's loop can keep going.
            _t = tmp186_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void function_parameter_list(AST _t) throws RecognitionException
    {
        AST function_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            AST tmp187_AST_in;
            tmp187_AST_in = _t;
            // An empty FUNCTION_PARAMETER_LIST is valid; the loop below may run zero times.
            match(_t, FUNCTION_PARAMETER_LIST);
            _t = _t.getFirstChild();
            {
                _loop633:
                do
                {
                    if (_t == null) _t = ASTNULL;
                    // Arguments are positional expressions only; the first child whose type is not
                    // in the set ends the list.
                    if (_tokenSet_13.member(_t.getType()))
                    {
                        expression(_t);
                        _t = _retTree;
                    }
                    else
                    {
                        break _loop633;
                    }
                }
                while (true);
            }
            _t = tmp187_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Token names indexed by token type; the name at a given index matches the numeric case labels
     * used above, for example index 11 is "bins".
     */
    public static final String[] _tokenNames = {
            "<0>",
            "EOF",
            "<2>",
            "NULL_TREE_LOOKAHEAD",
            "\"abstract\"",
            "\"action\"",
            "\"activity\"",
            "\"as\"",
            "\"assert\"",
            "\"before\"",
            "\"bind\"",
            "\"bins\"",
            "\"bit\"",
            "\"body\"",
            "\"bool\"",
            "\"buffer\"",
            "\"chandle\"",
            "\"class\"",
            "\"compile\"",
            "\"component\"",
            "\"const\"",
            "\"constraint\"",
            "\"covergroup\"",
            "\"coverpoint\"",
            "\"cross\"",
            "\"declaration\"",
            "\"default\"",
            "\"disable\"",
            "\"dist\"",
            "\"do\"",
            "\"dynamic\"",
            "\"else\"",
            "\"enum\"",
            "\"exec\"",
            "\"export\"",
            "\"extend\"",
            "\"false\"",
            "\"file\"",
            "\"float32\"",
            "\"float64\"",
            "\"foreach\"",
            "\"function\"",
            "\"has\"",
            "\"header\"",
            "\"if\"",
            "\"iff\"",
            "\"ignore_bins\"",
            "\"illegal_bins\"",
            "\"import\"",
            "\"in\"",
            "\"init\"",
            "\"init_up\"",
            "\"init_down\"",
            "\"inout\"",
            "\"input\"",
            "\"instance\"",
            "\"int\"",
            "\"lock\"",
            "\"match\"",
            "\"memory\"",
            "\"null\"",
            "\"option\"",
            "\"output\"",
            "\"override\"",
            "\"package\"",
            "\"parallel\"",
            "\"pool\"",
            "\"post_activity\"",
            "\"post_solve\"",
            "\"pre_solve\"",
            "\"private\"",
            "\"protected\"",
            "\"public\"",
            "\"pure\"",
            "\"rand\"",
            "\"randomize\"",
            "\"ref\"",
            "\"repeat\"",
            "\"replicate\"",
            "\"resource\"",
            "\"run_end\"",
            "\"run_start\"",
            "\"schedule\"",
            "\"select\"",
            "\"sequence\"",
            "\"share\"",
            "\"solve\"",
            "\"soft\"",
            "\"state\"",
            "\"static\"",
            "\"stream\"",
            "\"string\"",
            "\"struct\"",
            "\"super\"",
            "\"symbol\"",
            "\"target\"",
            "\"true\"",
            "\"type\"",
            "\"type_option\"",
            "\"typedef\"",
            "\"unique\"",
            "\"void\"",
            "\"while\"",
            "\"with\"",
            "\"__DVT__STATIC__CONST__OVERRIDE__\"",
            "\"forall\"",
            "\"break\"",
            "\"continue\"",
            "\"return\"",
            "\"array\"",
            "\"list\"",
            "\"map\"",
            "\"set\"",
            "\"join_branch\"",
            "\"join_select\"",
            "\"join_none\"",
            "\"join_first\"",
            "MODEL",
            "CAST_EXPRESSION",
            "COMPILE_IF_PACKAGE",
            "COMPILE_IF_COMPONENT",
            "COMPILE_IF_ACTION",
            "COMPILE_IF_STRUCT",
            "COMPILE_IF_PROCEDURAL",
            "COMPILE_IF_CONSTRAINT",
            "COMPILE_IF_COVERGROUP",
            "COMPILE_IF_OVERRIDE",
            "COMPILE_ASSERT",
            "COMPILE_HAS_EXPR",
            "STRUCT_DECLARATION",
            "EMPTY_INIT",
            "ARRAY_INIT",
            "MAP_INIT",
            "STRUCT_INIT",
            "ATTR_GROUP",
            "ATTR_FIELD",
            "FLOW_REF_FIELD",
            "RESOURCE_REF_FIELD",
            "ACTION_HANDLE_DECLARATION",
            "ACTIVITY_DATA_FIELD",
            "CONST_FIELD_DECLARATION",
            "STATIC_CONST_FIELD_DECLARATION",
            "ACTIVITY_LABELED_STMT",
            "ACTIVITY_STMT_LABEL",
            "ACTIVITY_STMT_BLOCK",
            "ACTIVITY_WHILE_REPEAT",
            "ACTIVITY_REPEAT_WHILE",
            "ACTIVITY_REPEAT",
            "ACTIVITY_REPLICATE",
            "ACTIVITY_ACTION_TRAVERSAL",
            "ACTIVITY_SCHEDULING_CONSTRAINT",
            "ENUM_ITEM",
            "EXTEND_ACTION",
            "EXTEND_COMPONENT",
            "EXTEND_ENUM",
            "EXTEND_STRUCT",
            "CONSTRAINT_DIST",
            "CONSTRAINT_IMPLY",
            "CONSTRAINT_EXPRESSION",
            "EXEC_BLOCK",
            "EXEC_BLOCK_TARGET_CODE",
            "EXEC_BLOCK_TARGET_FILE",
            "EXEC_BODY_SUPER",
            "PROCEDURAL_ASSIGN",
            "PROCEDURAL_BLOCK",
            "PROCEDURAL_DATA_DECLARATION",
            "PROCEDURAL_WHILE_REPEAT",
            "PROCEDURAL_REPEAT",
            "PROCEDURAL_REPEAT_WHILE",
            "PROCEDURAL_FUNCTION_CALL",
            "IMPORT_PACKAGE",
            "IMPORT_CLASS_DECLARATION",
            "IMPORT_FUNCTION",
            "TARGET_TEMPLATE_FUNCTION",
            "FUNCTION_DECLARATION_PROTOTYPE",
            "FUNCTION_DECLARATION",
            "FUNCTION_SIGNATURE",
            "FUNCTION_PARAMETER_LIST_PROTOTYPE",
            "FUNCTION_PARAMETER_PROTOTYPE",
            "FUNCTION_PROTOTYPE_REF_PATH",
            "FUNCTION_PARAMETER_LIST",
            "SYMBOL_CALL",
            "DATA_DECLARATION",
            "DATA_TYPE",
            "DATA_INSTANTIATION",
            "COMPONENT_DATA_DECLARATION",
            "COVERGROUP_TYPE_INSTANTIATION",
            "INLINE_COVERGROUP",
            "COVERGROUP_BODY_ITEMS",
            "COVERGROUP_PORTMAP_LIST_1",
            "COVERGROUP_PORTMAP_LIST_2",
            "SR",
            "UNARY_PLUS",
            "UNARY_MINUS",
            "UNARY_LNOT",
            "UNARY_BNOT",
            "UNARY_BAND",
            "UNARY_BOR",
            "UNARY_BXOR",
            "COMPONENT_PATH",
            "HIERARCHICAL_ID",
            "TYPE_IDENTIFIER",
            "TRIPLE_DOUBLE_QUOTED_STRING_END",
            "FUNCTION_SYMBOL_ID",
            "STATIC_REF_PATH",
            "SELECT_BIT_SLICE",
            "SELECT_LIST_ITEM",
            "NUMBER_1",
            "NUMBER_2",
            "NUMBER_3",
            "RANGE_LIST",
            "RANGE_EXPR",
            "RANGE_LEXPR",
            "RANGE_REXPR",
            "PARAMETER_LIST",
            "PARAMETER_VALUES",
            "STATIC_CONST_OVERRIDE_ERROR",
            "INVALID_CHARS",
            "PREPROCESSOR",
            "DEFINE_WS",
            "KEYWORD",
            "INVALID_CHAR",
            "VALID_CHAR",
            "WS",
            "SL_COMMENT",
            "ML_COMMENT",
            ",",
            ";",
            "::*",
            "::",
            "(",
            ")",
            "[",
            "]",
            "{",
            "}",
            "=",
            ":=",
            ":/",
            "<<",
            "+",
            "-",
            "&",
            "|",
            "^",
            "~",
            "!",
            "&&",
            "||",
            ":",
            "?",
            "<",
            ">",
            ">",
            "<=",
            ">=",
            "*",
            "/",
            "%",
            "==",
            "!=",
            ".",
            "..",
            "..",
            "**",
            "+=",
            "-=",
            "*=",
            "/=",
            "%=",
            "&=",
            "|=",
            "^=",
            "<<=",
            ">>=",
            "->",
            "ID",
            "ESCAPED_ID",
            "WS_OR_COMMENT",
            "NUMBER_FORMAT",
            "QUOTED_STRING",
            "DOUBLE_QUOTED_STRING",
            "TRIPLE_DOUBLE_QUOTED_STRING",
            "NEWLINE",
            "STRING_NEWLINE",
            "STRING_WS",
            "NUMBER_BASE",
            "UNSIGNED_NUMBER",
            "DECIMAL_DIGIT",
            "NUMBER_FORMAT_DIGIT",
            "DEFINE_ID",
            "C_DEFINE_DEFINITION",
            "C_IFDEF",
            "C_IFNDEF",
            "C_ELSE_DEF",
            "C_ENDIF_DEF",
            "C_INCLUDE"
    };

    /**
     * Each token set is a bit mask over token types, 64 types per long element, and BitSet.member
     * tests the bit for a given type.
     */
    private static final long[] mk_tokenSet_0()
    {
        // Changing the token type numbering means these masks have to be rebuilt, because their
        // bits are tied to the numbers.
        long[] data = {-9223372036848484288L, -9079256847705178112L, 864691143491726272L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_1()
    {
        long[] data = {6291456L, -8935141626343325696L, 864902249720062144L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_2()
    {
        long[] data = {-9223372015375219680L, -9115285611438145531L, 144392280290111554L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_3()
    {
        long[] data = {7890095474483200L, 527765581529144L, 0L, 0L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_4()
    {
        long[] data = {21479555104L, -9187343205476073471L, 277077181870082L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_5()
    {
        long[] data = {7890095474483200L, 527766118400056L, 0L, 0L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_6()
    {
        long[] data = {288249067849383936L, 576491538629003264L, 4380866641920L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_7()
    {
        long[] data = {288249068388353024L, 538705922L, 9007199263083520L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_8()
    {
        long[] data = {7890095474483200L, 527766118400056L, 0L, 256L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_9()
    {
        long[] data = {288249068388353024L, 538705922L, 9007199263083520L, 1374389534720L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_10()
    {
        long[] data = {18691898999296L, 2267751120896L, 1879048192L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_11()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959595041573505L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_12()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959595041581697L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_13()
    {
        // Bit set of the token types that may begin an expression; the initializer and argument
        // loops use it to decide whether another expression follows.
        long[] data = {1161374618754228224L, 18542168922849336L, -9223372036854775747L, -1324199027935046273L, 103809311L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_14()
    {
        long[] data = {2305843009238859776L, 2305843026393563136L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_15()
    {
        long[] data = {2306054115446228992L, 17179869184L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_16()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959457602603009L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_17()
    {
        long[] data = {1161374618754228224L, 18542168922849336L, -9187343239835811779L, -1324199027935046273L, 103809311L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_18()
    {
        long[] data = {18691898999296L, 2267742732288L, 1879048192L, 0L, 0L, 0L};
        return data;
    }

    private static final long[] mk_tokenSet_19()
    {
        long[] data = {21479555104L, -9187342105964445695L, 277077181870082L, 0L, 0L, 0L};
        return data;
    }
}
