/*
 * Walks the syntax tree of one MSDL file after parsing and resolves names, type references and
 * expression types against the RfProject reflection model, passing identifiers and operand types
 * to SemanticUtils along with parserPath. Each rule method takes the current node in _t, matches
 * the expected token, descends into the children and leaves the following sibling in _retTree, so
 * every caller reads _retTree right after the call returns. Two fields carry context down the
 * walk. currentScopeLayer is the definition element read from the transient scope stored on a
 * node, and determinant is the key used for lookups. Rules that enter a struct, scenario,
 * modifier, event, with block or composite invocation set these two fields and then restore or
 * reset them in a finally block. Expression rules return RfExpressionResult lists of operand
 * types, path rules return HierarchicalScope element, scope and determinant triples, and semantic
 * actions run only when inputState.guessing() is zero.
 */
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
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfMethod;
import antlr.NoViableAltException;

/**
 * Inherits match, _retTree, inputState, ASTNULL and getNoViableAltException from the antlr
 * TreeParser base, and takes the token type constants used in every switch from
 * SemanticWalkerTokenTypes.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {
    // Holds the token types that may start a struct member, and struct_members_block tests each
    // child against it before calling struct_member.
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    // Holds the type of an expression as a product: each element of mul multiplies and each
    // element of div divides. The STAR and DIV cases of expression combine these lists, and the
    // other cases put a single type into mul. The class is non-static, so instances are created
    // only through a walker.
    public class RfExpressionResult {
        /**
         * Multiplied operand types, kept in order. Index 0 is the type that range_expr, enum scope
         * lookup and list wrapping look at.
         */
        public List<RfNamedElement> mul = new ArrayList<RfNamedElement>();
        /**
         * Divided operand types. Only the DIV and STAR cases of expression move entries in or out
         * of this list.
         */
        public List<RfNamedElement> div = new ArrayList<RfNamedElement>();

        /**
         * Gives a single type only when the expression has exactly one multiplier and no divisor.
         * For example, mul=[Color] and div=[] gives Color, while mul=[int,int] or mul=[a] with
         * div=[b] gives null. enum_item_or_expression and field_declaration rely on this to decide
         * whether a bare name may be an enum item.
         */
        public RfNamedElement getEnumScope() {
            return mul.size() == 1 && div.isEmpty() ? mul.get(0) : null;
        }

        /**
         * A null type is stored as UNRESOLVED_ELEMENT, so the list length still counts the operand
         * and later code never meets a null entry.
         */
        public void addMultiplier(RfNamedElement elem) {
            if (elem == null)
                elem = UNRESOLVED_ELEMENT;
            mul.add(elem);
        }

        /**
         * Same null replacement as addMultiplier, so every divisor slot holds an element.
         */
        public void addDivider(RfNamedElement elem) {
            if (elem == null)
                elem = UNRESOLVED_ELEMENT;
            div.add(elem);
        }
    }

    // Shared placeholder for types that could not be found. getAssociatedType compares against it
    // by identity and returns null for it, so an unresolved operand never leads to further
    // lookups.
    public static final RfNamedElement UNRESOLVED_ELEMENT = new RfDummyElement("[unresolved element]");
    // Project model that supplies predefined types, the cast method, and the context for every
    // SemanticUtils call.
    private RfProject rfp;
    private IDVTFileInstance fileInstance;
    // Passed to SemanticUtils calls as the place to report problems. identifier_expr passes null
    // in its place when asked not to report.
    private ParserPath parserPath;
    // Index of the file definition, passed to every identifier resolution call.
    private int fileIndex;
    // Definition element whose scope is used when a bare identifier is resolved. It starts as
    // fileDef and is changed only by setCurrentScopeLayer or by the finally blocks of the
    // scope-opening rules.
    private RfDefElement currentScopeLayer;
    private RfFileDef fileDef;
    // Lookup key that goes with currentScopeLayer. setCurrentDeterminant derives it from the
    // layer, and argument can extend it with a name-value element.
    private Determinant determinant;
    // True while a cover, record or trace declaration is being walked, and passed to identifier
    // resolution in identifier_expr and hierarchical_expr_element.
    private boolean isCoverageDecl;

    // Predefined types fetched once by name from the project. The expression rules use them as the
    // result type of literals, comparisons and tests.
    private RfPredefinedType INT_TYPE;
    private RfPredefinedType STRING_TYPE;
    private RfPredefinedType BOOL_TYPE;
    private RfPredefinedType REAL_TYPE;
    private RfPredefinedType NULL_TYPE;

    // Each one wraps one predefined type of the project. They are built in the constructor after
    // the matching type has been fetched.
    private RfDummyField DUMMY_BOOL_TYPE_FIELD;
    private RfDummyField DUMMY_INT_TYPE_FIELD;
    private RfDummyField DUMMY_STRING_TYPE_FIELD;

    // Sets up a walker for one file: the walk starts at the file layer with the top determinant,
    // and the predefined types are looked up before the dummy fields that wrap them are built.
    public SemanticWalker(RfProject rfp, MSDLFileInfo info, IDVTFileInstance fileInstance, RfFileDef fileDef) {
        super();
        this.rfp = rfp;
        // parserPath comes from the file info, while fileIndex and the starting scope layer come
        // from the file definition.
        this.parserPath = info.getParserPath();
        this.fileIndex = fileDef.getIndex();
        this.fileInstance = fileInstance;
        this.fileDef = fileDef;
        // The base parser uses tokenNames to turn token types into names in its messages, and the
        // table below is indexed by token type.
        tokenNames = _tokenNames;
        // Outside every struct or scenario, lookups use the top determinant and the file itself as
        // the scope layer. The reset runnables of the top-level rules return to exactly this
        // state.
        determinant = RfPackage.TOP_DETERMINANT;
        this.currentScopeLayer = fileDef;

        // Looked up by name; if the project has no type of that name, the field holds whatever
        // getPredefinedType returns, and expressions then carry that value.
        INT_TYPE = rfp.getPredefinedType("int");
        STRING_TYPE = rfp.getPredefinedType("string");
        BOOL_TYPE = rfp.getPredefinedType("bool");
        REAL_TYPE = rfp.getPredefinedType("real");
        NULL_TYPE = rfp.getPredefinedType("null");

        // Must follow the lookups above, because each dummy field receives the type object that
        // was fetched there.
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
        // A RecognitionException is rethrown so that the enclosing rule's catch block can report
        // it and skip the node. Any other failure in a semantic action is only logged, and the
        // walk goes on with the next step of the same rule.
        if( ex instanceof RecognitionException )
            throw (RecognitionException)ex;
        else
            DVTLogger.INSTANCE.logError(ex);
    }

    // Left empty, so recognition errors are silently dropped. The rule catch blocks that call this
    // still advance _t to the next sibling, so the walk goes on after a malformed subtree.
    public void reportError( RecognitionException ex ) {
    }

    // Parses a "line:offset" string, so "12:7" gives LineInfo(12, 7, -1). A string with no colon
    // makes indexOf return -1 and substring throw; the exception is logged and the method returns
    // LineInfo(-1, -1, -1). A null string returns the same all-minus-one value without logging.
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

    // Reads line and offset straight from the node and uses -1 for the third value, the same
    // filler that metaToLineInfo uses.
    protected LineInfo getLineInfo(AST node) {
        return new LineInfo(node.getLine(), node.getOffset(), -1);
    }

    // When resolution returned an IllegalAccessError wrapper, the wrapped element is stored
    // instead, so later reads of the node get the real element. Other results are stored as given.
    private final void setTransientResult(AST node, RfNamedElement result) {
        if (result instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)
            result = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) result).getElement();
        SemanticUtils.setTransientResult(node, result);
    }

    // Reads back the element that SemanticUtils holds for the node, typed by clazz. The callers
    // here test the result for null before use or let a failure fall into userExceptionHandler.
    private final <T extends RfNamedElement> T getTransientResult(Class<T> clazz, AST node) {
        return SemanticUtils.getTransientResult(clazz, node);
    }

    // Stores a scope on a node through SemanticUtils; its counterpart getTransientScope is what
    // setCurrentScopeLayer reads.
    private final void setTransientScope(AST node, IRfScope result) {
        SemanticUtils.setTransientScope(node, result);
    }

    // Typed read of the scope stored on a node. setCurrentScopeLayer is its only caller here.
    private final <T extends RfDefElement> T getTransientScope(Class<T> clazz, AST node) {
        return SemanticUtils.getTransientScope(clazz, node);
    }

    // Switches the walk into the scope stored on the given node. If the node has no stored scope,
    // the current layer is kept, so names go on resolving in the enclosing layer.
    private void setCurrentScopeLayer(AST l) {
        RfDefElement scopeLayer = getTransientScope(RfDefElement.class, l);
        if (scopeLayer != null)
            currentScopeLayer = scopeLayer;
    }

    // Always called right after setCurrentScopeLayer, so the determinant matches the layer just
    // chosen. A null layer falls back to the top determinant.
    private void setCurrentDeterminant() {
        determinant = RfPackage.TOP_DETERMINANT;
        if (currentScopeLayer != null)
            determinant = currentScopeLayer.getDeterminant();
    }

    /**
     * Returns the element of the scope layer. A struct whose enclosing scope differs from
     * the enclosing struct definition is returned as a shallow copy re-parented to that definition.
     */
    private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
        if (scopeLayer == null)
            return null;
        // The scope owner is the named element that the layer defines, for example the struct
        // whose members the layer holds.
        RfNamedElement namedElement = scopeLayer.getScopeOwner();
        if (namedElement instanceof RfStruct) {
            RfDefElement enclosingStructDef = scopeLayer.getParent();
            if (enclosingStructDef != null) {
                RfNamedElement enclosingStruct1 = namedElement.getParentScope();
                RfNamedElement enclosingStruct2 = enclosingStructDef.getScopeOwner();
                // The two enclosing structs are compared by identity. Only when both are known and
                // differ is a re-parented copy made; otherwise the owner itself is returned.
                if (enclosingStruct1 != null && enclosingStruct2 != null && enclosingStruct1 != enclosingStruct2) {
                    // The copy gets the same name and kind as the original and is re-parented to
                    // the enclosing definition's owner.
                    RfStruct namedElementShallowCopy = new RfStruct(namedElement.getName());
                    namedElementShallowCopy.setKind(((RfStruct) namedElement).getStructKind());
                    // The member collection is shared rather than copied, so a member added to
                    // either struct is seen through both.
                    namedElementShallowCopy.members = ((RfStruct) namedElement).members;
                    namedElementShallowCopy.setEnclosingScope2(enclosingStruct2);
                    return namedElementShallowCopy;
                }
            }
        }
        return namedElement;
    }

    // An RfBlock is its own type. For null, the unresolved placeholder, or any element that
    // carries no associated type, the method returns null. Otherwise it returns the associated
    // type with aliases followed, so a field declared with an alias of int gives int.
    private RfNamedElement getAssociatedType(RfNamedElement element) {
        if (element instanceof RfBlock)
            return element;
        if (element != null && element != UNRESOLVED_ELEMENT && element instanceof IRfAssociatedType) {
            return followAliases((RfNamedElement) ((IRfAssociatedType) element).getAssociatedType());
        }
        return null;
    }

    // Follows at most 20 alias hops, so a cycle of aliases still ends. For example, A aliasing B
    // and B aliasing int returns int after two hops; a longer chain stops at whatever alias the
    // 20th hop reaches.
    private static RfNamedElement followAliases(RfNamedElement type) {
        for (int i = 0; type instanceof RfTypeAlias && i < 20; i++) {
            type = ((RfTypeAlias) type).getAssociatedElement();
        }
        return type;
    }

    // Gives the determinant used to look up members of a resolved element. Null gives the top
    // determinant, an RfAssociatedType gives the result of sortDeclarations, and any other element
    // gives its own determinant.
    private Determinant getAssociatedTypeDeterminant(RfNamedElement element) {
        if (element == null)
            return RfPackage.TOP_DETERMINANT;
        if (element instanceof RfAssociatedType)
            return ((RfAssociatedType) element).sortDeclarations();
        return element.getDeterminant();
    }

    // True only for an EAST node of type HIERARCHICAL_EXPR that carries the "isID" meta entry,
    // meaning a path made of one plain name. A plain AST node always gives false.
    private boolean isIdentifier(AST node) {
        if (node instanceof EAST && node.getType() == HIERARCHICAL_EXPR) {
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
        // aliases, as in getAssociatedType.
        RfNamedElement scope = followAliases(currentScope == null ? null : currentScope.getEnumScope());
        // The shortcut applies only when the expected type is an enum and the node is a single
        // name. Anything else, including a dotted path, goes through the general expression walk.
        if (scope instanceof RfEnumType && isIdentifier(node)) {
            AST firstChild = node.getFirstChild();
            if (firstChild != null && firstChild.getType() == ID) {
                // Looks only for enum items of that type, by the identifier text, using the
                // current determinant.
                RfNamedElement enumItem = scope.getLocalMember(determinant, Collections.singleton(RfEnumItem.class), firstChild.getText(), null);
                if (enumItem != null) {
                    // The ID child is still matched so that the tree walk stays in step, even
                    // though the name has already been resolved.
                    identifier(firstChild);
                    // Records the enum item on the ID node, so later readers of that node see the
                    // item instead of a separate resolution.
                    setTransientResult(firstChild, enumItem);
                    RfExpressionResult result = new RfExpressionResult();
                    // The expression's type is the enum itself; for example, a name matching an
                    // item of Color gives mul=[Color].
                    result.addMultiplier(scope);
                    // Because the general expression rule is skipped here, _retTree must be set by
                    // hand to the sibling after the whole node, as any rule would leave it.
                    _retTree = node.getNextSibling();
                    return result;
                }
            }
        }
        // No matching item, so the node is walked as an ordinary expression with the same expected
        // scope.
        return expression(node, currentScope);
    }

    // Walks a path with nothing excluded and no struct kind required of its last element.
    public final HierarchicalScope hierarchical_expr(AST node) throws RecognitionException {
        return hierarchical_expr(node, null, null);
    }

    public final void arguments(AST node) throws RecognitionException {
        // Arguments with no explicit callee are matched against the element that owns the current
        // scope layer, using the current determinant.
        arguments(node, new HierarchicalScope(getNamedElement(currentScopeLayer), null, determinant), null);
    }

    public final void range_expr(AST node) throws RecognitionException {
        // Walks a range or list with no expected type, so enum items inside it are not looked up
        // against an enum.
        range_expr(node, null);
    }

    public final void with_block(AST node) throws RecognitionException {
        // A with block that is not tied to a statement node: no field is bound to the block.
        with_block(node, null);
    }

    public final RfExpressionResult expression(AST node) throws RecognitionException {
        // Walks an expression with no expected type, so bare names inside it are not tried as enum
        // items.
        return expression(node, null);
    }

    // Sets only tokenNames. The project, file and scope fields stay unset, so semantic actions run
    // on this instance see nulls.
    public SemanticWalker() {
        super();
        tokenNames = _tokenNames;
    }

    // Walks an actor: its name, an optional colon with a base name and qualifiers, and an optional
    // member block. The finally block sends the walk back to the file layer and the top
    // determinant rather than to the state it had on entry.
    public final void actor_statement(AST _t) throws RecognitionException {

        // The actor node is kept before matching, because its stored scope is read after _t has
        // moved on to the children.
        AST actor_statement_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;
        if (inputState.guessing() == 0) {
            // The reset runnable is built only outside guessing, so a speculative walk never
            // changes the shared scope fields.
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.TOP_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            match(_t, LITERAL_actor);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    // The layer is switched after the name but before the base name and
                    // qualifiers, so qualifiers and members resolve inside the actor.
                    setCurrentScopeLayer(actor_statement_AST_in);
                    setCurrentDeterminant();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            {
                // Running out of children is turned into ASTNULL, whose type is
                // NULL_TREE_LOOKAHEAD, so the switch takes the empty alternative instead of
                // failing on a null node.
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case COLON: {
                        match(_t, COLON);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        {
                            if (_t == null)
                                _t = ASTNULL;
                            switch (_t.getType()) {
                                case LPAREN: {
                                    qualifiers(_t,
                                            new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
                                    _t = _retTree;
                                    break;
                                }
                                case NULL_TREE_LOOKAHEAD:
                                case STRUCT_MEMBERS_BLOCK: {
                                    break;
                                }
                                default: {
                                    // Any other child here is a malformed tree. The exception goes
                                    // to the catch below, which skips ahead when not guessing.
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD:
                    case STRUCT_MEMBERS_BLOCK: {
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
                    case STRUCT_MEMBERS_BLOCK: {
                        struct_members_block(_t);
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
            // The walk jumps back to the saved root before stepping to its sibling, so the next
            // rule starts after the whole actor subtree however many children were consumed.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // When not guessing, the error is swallowed and _t moves one sibling on. During a
            // speculative match it is rethrown, so the predicate in argument sees the failure.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            // Runs on success and on error alike, so the scope fields are always reset when the
            // rule ends.
            if (finalRunnable != null)
                finalRunnable.run();
        }
        // The caller continues from here; every rule ends by storing its resume point in _retTree.
        _retTree = _t;
    }

    // Matches a single ID node and moves past it without resolving it; callers that need the name
    // keep the node and resolve it themselves.
    public final void identifier(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            match(_t, ID);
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

    // Walks a parenthesised list of QUALIFIER children and builds their text into one string, so
    // two qualifiers give "speed: fast, on: true". The string is built only outside guessing;
    // otherwise the method returns the empty string it started with.
    public final String qualifiers(AST _t, HierarchicalScope hierarchicalScope) throws RecognitionException {
        String qualifiers;

        qualifiers = "";
        Runnable finalRunnable = null;
        // The builder is passed into each qualifier call, which appends its own "name: value" text
        // to it.
        StringBuilder sb = new StringBuilder();

        try {      // for error handling
            AST root = _t;
            match(_t, LPAREN);
            _t = _t.getFirstChild();
            {
                qualifierLoop: do {
                    if (_t == null)
                        _t = ASTNULL;
                    if ((_t.getType() == QUALIFIER)) {
                        // Each qualifier is also checked through SemanticUtils against the given
                        // scope.
                        qualifier(_t, hierarchicalScope, sb);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                // A separator is added only when another QUALIFIER follows, so the
                                // text never ends with a trailing comma.
                                if (_t != null && _t.getType() == QUALIFIER)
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
            // Leaves the LPAREN subtree as a whole and continues with its sibling.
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

    // Walks the member list of a struct, actor, scenario or modifier. It needs at least one
    // member, so an empty block raises a no-viable-alternative error, which is then reported and
    // skipped.
    public final void struct_members_block(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            AST root = _t;
            match(_t, STRUCT_MEMBERS_BLOCK);
            _t = _t.getFirstChild();
            {
                // Counts the members walked; the count is used only to allow the loop to stop once
                // at least one member has been seen.
                int memberCount = 0;
                memberLoop: do {
                    if (_t == null)
                        _t = ASTNULL;
                    // A child whose token type is not in the member set ends the list, or counts
                    // as an error if it is the first child.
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

    // Walks an extension of a scenario named by a two-part qualified name, then its members inside
    // that scenario's layer. Afterwards it resets to the file layer.
    public final void extend_scenario_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST extend_scenario_statement_AST_in = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.TOP_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            // ASTNULL becomes null here, so the node passed to setCurrentScopeLayer is either a
            // real extension node or null.
            extend_scenario_statement_AST_in = _t == ASTNULL ? null : _t;
            match(_t, EXTEND_SCENARIO);
            _t = _t.getFirstChild();
            qualified_name(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    // The layer is switched after the name and before the members, so the
                    // extension's members resolve in the extended scenario.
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

    // Expects exactly two ID children and only matches them; any other count makes the second
    // identifier call or the caller's next match fail.
    public final void qualified_name(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        try {      // for error handling
            AST root = _t;
            match(_t, QUALIFIED_NAME);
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

    // Walks an extension of a struct named by one identifier, with its members resolved inside
    // that struct's layer, then resets to the file layer.
    public final void extend_struct_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST extend_struct_statement_AST_in = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.TOP_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            extend_struct_statement_AST_in = _t == ASTNULL ? null : _t;
            match(_t, EXTEND_STRUCT);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    // The scope stored on the extension node is used, so members resolve in the
                    // struct's layer only if the node carries that scope.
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

    // Walks a top-level modifier: a qualified name, an optional colon with a base name and
    // qualifiers, an optional "of" clause, and an optional member block. It resets to the file
    // layer at the end.
    public final void modifier_statement(AST _t) throws RecognitionException {

        AST modifier_statement_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;
        if (inputState.guessing() == 0) {
            finalRunnable = new Runnable() {
                public void run() {
                    determinant = RfPackage.TOP_DETERMINANT;
                    currentScopeLayer = fileDef;
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            match(_t, LITERAL_modifier);
            _t = _t.getFirstChild();
            qualified_name(_t);
            _t = _retTree;
            {
                if (_t == null)
                    _t = ASTNULL;
                switch (_t.getType()) {
                    case COLON: {
                        match(_t, COLON);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        {
                            if (_t == null)
                                _t = ASTNULL;
                            switch (_t.getType()) {
                                case LPAREN: {
                                    // Unlike in actor_statement, the layer has not been switched
                                    // yet at this point, so these qualifiers resolve in the layer
                                    // that was current before the modifier, which is normally the
                                    // file.
                                    qualifiers(_t,
                                            new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
                                    _t = _retTree;
                                    break;
                                }
                                case NULL_TREE_LOOKAHEAD:
                                // After the base name, the "of" clause or the member block may
                                // come directly, without qualifiers.
                                case LITERAL_of:
                                case STRUCT_MEMBERS_BLOCK: {
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD:
                    case LITERAL_of:
                    case STRUCT_MEMBERS_BLOCK: {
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
                    case LITERAL_of: {
                        // The identifier after "of" is only matched and is not resolved here.
                        match(_t, LITERAL_of);
                        _t = _t.getNextSibling();
                        identifier(_t);
                        _t = _retTree;
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD:
                    case STRUCT_MEMBERS_BLOCK: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    // The layer switches to the modifier only after its whole header, just before
                    // its members are walked.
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
                    case STRUCT_MEMBERS_BLOCK: {
                        struct_members_block(_t);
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


/**
 * Semantic tree walker. The rules here open scopes for struct members, scenarios,
 * structs and events, and walk parameters, qualified events, scenario calls and
 * hierarchical expressions.
 */

	public final  void modifier_struct_member(AST _t) throws RecognitionException {
		
		// Walks a modifier declared inside another struct, with the same header shapes as
		// modifier_statement but a single name. It saves the scope fields on entry and puts them
		// back on exit, so the enclosing struct's layer is still in place for the members that
		// follow.
		Runnable finalRunnable = null;
		AST m = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		// Restoring the saved values, instead of resetting to the file, keeps nested members
		// inside their parent's scope.
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t143 = _t;
			// The member node is kept so that its stored scope can be read after the header has
			// been consumed.
			m = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_modifier);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_of:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					// As in modifier_statement, the qualifiers are resolved before the layer
					// switches, so they see the enclosing struct's scope.
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case LITERAL_of:
			{
				match(_t,LITERAL_of);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// Entered only after the optional "of" clause, matching the order used in
					// modifier_statement.
					setCurrentScopeLayer(m);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Jumps back to the modifier node so that the walk resumes after its whole subtree.
			_t = __t143;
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
	 * Walks a top-level scenario node (50). Unlike the member rules, this one does not restore the
	 * previous state on exit; it resets it to the file layer and TOP_DETERMINANT. It is therefore
	 * only correct where the enclosing layer is the file itself.
	 */
	public final  void scenario_statement(AST _t) throws RecognitionException {
		
		// Runs the same reset as the other top-level rules when this rule returns.
		Runnable finalRunnable = null;
		AST s = null;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentScopeLayer = fileDef;
				}
			};
		}
		
		try {      // for error handling
			AST __t60 = _t;
			// The scenario node is kept before matching so that its stored scope can be read once
			// the name is consumed.
			s = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_scenario);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// The layer switches right after the qualified name, so the base-name
					// qualifiers and the members both resolve inside the scenario.
					setCurrentScopeLayer(s);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					// The scope given to the qualifiers is now the scenario's own owner, because
					// the layer switch came first.
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Resumes after the scenario subtree, whatever point inside it the walk reached.
			_t = __t60;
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
	
	// Walks a scenario declared inside a struct, identified by a single name. It saves and
	// restores the scope fields instead of resetting them, so the enclosing layer survives.
	public final  void scenario_struct_member(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST m = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t62 = _t;
			m = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_scenario);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// As in scenario_statement, the switch comes before the base name and
					// qualifiers.
					setCurrentScopeLayer(m);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					// These qualifiers resolve against the inner scenario's owner.
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Resumes after the scenario member subtree, so the enclosing member loop continues
			// with the next member.
			_t = __t62;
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
	 * Walks a top-level struct node (54). Like scenario_statement, it resets to the file layer and
	 * TOP_DETERMINANT when it finishes.
	 */
	public final  void struct_statement(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST s = null;
		// Reset to the file layer on exit, like the other top-level rules.
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentScopeLayer = fileDef;
				}
			};
		}
		
		try {      // for error handling
			AST __t108 = _t;
			s = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_struct);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// The layer switches right after the struct name, so the qualifiers on the
					// base name and the members resolve in the struct.
					setCurrentScopeLayer(s);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					// Qualifiers of the base type resolve in the struct's own layer.
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Returns to the struct node before stepping to its sibling.
			_t = __t108;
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
	
	// Walks an event: its name, zero or more parameters, and an optional qualified event, all
	// inside the event's own layer. The previous layer and determinant are restored on exit.
	public final  void event_declaration(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST e = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t110 = _t;
			e = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_event);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Parameters and the qualified event see the event's layer, so names used in
					// default values resolve there first.
					setCurrentScopeLayer(e);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			// Zero parameters is allowed; the loop stops at the first child that is not PARAMETER.
			_loop62:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==PARAMETER)) {
					parameter(_t);
					_t = _retTree;
				}
				else {
					break _loop62;
				}
				
			} while (true);
			}
			{
			// The qualified event is optional; no further children are expected after it.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case QUALIFIED_EVENT:
			{
				qualified_event(_t);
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
			// Resumes after the event subtree.
			_t = __t110;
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
	
	// Walks one parameter: name, data type and optional default value. The type and the value are
	// walked only for their side effects, and their results are discarded.
	public final  void parameter(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t113 = _t;
			match(_t,PARAMETER);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			data_type(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// An absent default value shows up as NULL_TREE_LOOKAHEAD; any token that can start an
			// expression selects the default-value alternative.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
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
			case IMPLY:
			case NUMBER:
			{
				// The default value is walked with no expected type, so a bare enum item name is
				// not matched against the parameter's type.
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
			_t = __t113;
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
	
	// Walks a qualified event in three optional parts: a field declaration naming a label, an "@"
	// followed by a path, and a trailing expression. When both the label and the path are present,
	// the label's stored field is bound to the resolved path element.
	public final  void qualified_event(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST identifier = null;
		HierarchicalScope hexpr = null;
		
		try {      // for error handling
			AST __t821 = _t;
			match(_t,QUALIFIED_EVENT);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// The first switch only decides whether a labelling field declaration comes first; any
			// expression start or "@" means there is none.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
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
			case AT:
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			case FIELD_DECLARATION:
			{
				AST __t823 = _t;
				match(_t,FIELD_DECLARATION);
				_t = _t.getFirstChild();
				// The identifier node is kept because the RfField for the label is stored on that
				// node and is read twice below.
				identifier = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = __t823;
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
			// Second optional part: "@" and a path. Any expression start skips it.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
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
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			case AT:
			{
				match(_t,AT);
				_t = _t.getNextSibling();
				// The label's own field is passed as exclude, so the first element of the path is
				// not resolved to the label that is being defined.
				hexpr=hierarchical_expr(_t, getTransientResult(RfField.class, identifier), null);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// Both parts must be present; with only one of them nothing is bound.
					if (identifier != null && hexpr != null) {
						RfField rfField = getTransientResult(RfField.class, identifier);
						// The label field now stands for the element found at the end of the path.
						rfField.setAssociatedElement(hexpr.element);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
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
			case IMPLY:
			case NUMBER:
			{
				// The trailing expression is walked with no expected type, and its result is
				// dropped.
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
			// Resumes after the whole qualified event subtree.
			_t = __t821;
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
	
	// Walks "call" followed by a path. The path is resolved in the current layer with no struct
	// kind required, and the resulting scope is dropped.
	public final  void call_scenario_invocation(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t854 = _t;
			match(_t,LITERAL_call);
			_t = _t.getFirstChild();
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t854;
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
	
	// Resolves a dotted path one element at a time and returns the HierarchicalScope of the last
	// element. Each step resolves in the scope returned by the step before, starting from the
	// owner of the current layer with the current determinant. structKind is applied only to the
	// last element, so for a.b.c with SCENARIO only c must be a scenario.
	public final  HierarchicalScope  hierarchical_expr(AST _t, RfField exclude, StructKind structKind) throws RecognitionException {
		// Element starts as null and scope as the current owner, so the first name is looked up in
		// the current layer.
		HierarchicalScope hscope = new HierarchicalScope(null, getNamedElement(currentScopeLayer), determinant);
		
		Runnable finalRunnable = null;
		boolean isLast = false;
		// Stays true when the path begins with a DOT rather than a name; an implicit "it" element
		// is then inserted before the first member.
		boolean isImplicitIt = true;
		
		try {      // for error handling
			AST __t845 = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			case CAST_OPERATOR:
			case LABEL_PATH_EXPR:
			case ID:
			{
				if ( inputState.guessing()==0 ) {
					try {
						// An element is the last one when no DOT follows it; only then does it
						// receive the required struct kind.
						isLast = _t.getNextSibling() == null || _t.getNextSibling().getType() != DOT;
						isImplicitIt = false;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				// The first element is resolved with isFirst true and with the exclude field, so
				// it may be found among enclosing layers.
				hscope=hierarchical_expr_element(_t, exclude, hscope, true, isLast ? structKind : null);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case DOT:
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
			_loop848:
			do {
				if (_t==null) _t=ASTNULL;
				// Each DOT starts a new step whose name is resolved inside the scope returned by
				// the previous step.
				if ((_t.getType()==DOT)) {
					match(_t,DOT);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							isLast = _t.getNextSibling() == null || _t.getNextSibling().getType() != DOT;
							// an expression starting with a separator refers implicitly to "it"
							if (isImplicitIt) {
								// A copy of the following node is used, so the real tree keeps its
								// type and text. The copy is given a fixed token type number and
								// the text "it", then resolved as the first element, so ".x" is
								// handled like "it.x".
								AST itAST = getASTFactory().dup(_t);
								itAST.setType(144);
								itAST.setText("it");
								hscope=hierarchical_expr_element(itAST, exclude, hscope, true, null);
								isImplicitIt = false;
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// Later steps get no exclude field and isFirst false, so they resolve only
					// among members of the previous scope.
					hscope=hierarchical_expr_element(_t, null, hscope, false, isLast ? structKind : null);
					_t = _retTree;
				}
				else {
					break _loop848;
				}
				
			} while (true);
			}
			// Returns to the HIERARCHICAL_EXPR node before moving on to its sibling.
			_t = __t845;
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
		// The scope reached so far is returned even after a recognition error, so callers always
		// get a non-null triple.
		return hscope;
	}
	
	


	/**
	 * Types of an expression, split into multiplied and divided operands.
	 */



	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	// Resolves a path made of a single name. With a scope, the name is looked up in scope.element
	// with that scope's determinant; without one, it is looked up from the current layer with the
	// current determinant. When reportError is false, parserPath is replaced by null, which the
	// equality cases use to try a name quietly.
	public final RfNamedElement identifier_expr(AST _t,
		HierarchicalScope scope, boolean reportError
	) throws RecognitionException {
		RfNamedElement result = null;
		
		AST id = null;
		
		try {      // for error handling
			AST __t53 = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			// The ID node is kept because the resolution call needs the node itself, not only its
			// text.
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			// The rule moves past the whole HIERARCHICAL_EXPR before resolving, so _retTree is
			// right even if resolution fails.
			_t = __t53;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (scope != null)
						result = SemanticUtils.resolveIdentifierIn(rfp, scope.determinant, scope.element,
								currentScopeLayer, id, true, null, null, isCoverageDecl, fileIndex,
								reportError ? parserPath : null, fileDef);
					else
						result = SemanticUtils.resolveIdentifier(rfp, determinant, currentScopeLayer,
								currentScopeLayer, id, true, null, null, isCoverageDecl, fileIndex,
								reportError ? parserPath : null, fileDef);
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
		_retTree = _t;
		return result;
	}

	// Resolves one element of a path inside currScope and returns the scope for the next element.
	// An "is" test gives bool, a cast gives the target type, a label path gives its last label,
	// and a name gives the resolved element together with its associated type and determinant.
	public final HierarchicalScope  hierarchical_expr_element(AST _t,
		RfField exclude, HierarchicalScope currScope, boolean isFirst, StructKind structKind
	) throws RecognitionException {
		// A fresh triple of nulls; alternatives that fail inside a semantic action return whatever
		// parts were already filled in.
		HierarchicalScope nextScope = new HierarchicalScope(null,null,null);
		
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			{
				match(_t,LITERAL_is);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// A type test yields no element, a bool scope and the top determinant, so
						// a DOT after it can only look up members of bool.
						nextScope.element = null;
						nextScope.determinant = RfPackage.TOP_DETERMINANT;
						nextScope.scope = BOOL_TYPE;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case CAST_OPERATOR:
			{
				AST __t89 = _t;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				// The cast's target type is the element stored on the DATA_TYPE node, not a lookup
				// done here.
				type = data_type(_t);
				_t = _retTree;
				_t = __t89;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// The element becomes the project's cast method, while the scope and
						// determinant come from the target type, so following members are looked
						// up in that type.
						nextScope.element = rfp.castMethod();
						nextScope.determinant = type.getDeterminant();
						nextScope.scope = type;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LABEL_PATH_EXPR:
			{
				AST __t95 = _t;
				match(_t,LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				// The label path starts from the incoming scope; the triple it returns replaces
				// this element's result whole.
				nextScope = label_path_expr(_t,currScope);
				_t = _retTree;
				_t = __t95;
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (id != null) {
							// The name is looked up in the scope and determinant of the previous
							// step; isFirst, structKind and exclude come from hierarchical_expr.
							nextScope.element = SemanticUtils.resolveIdentifierIn(rfp, currScope.determinant,
									currScope.scope, currentScopeLayer, id, isFirst, structKind, exclude,
									isCoverageDecl, fileIndex, parserPath, fileDef);
							// The next step searches the type of the element just found, with
							// aliases already followed.
							nextScope.scope = getAssociatedType(nextScope.element);
							nextScope.determinant = getAssociatedTypeDeterminant(nextScope.element);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				if (_t==null) _t=ASTNULL;
				// A name may be followed by call arguments, by indexing ranges, by a DOT, or by
				// nothing.
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_EXPR:
				case LIST_EXPR:
				case DOT:
				{
					break;
				}
				case LPAREN:
				{
					// The arguments are matched against the element just resolved; the ID node is
					// passed on so the call check can point at it.
					arguments(_t,nextScope,id);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				{
				_loop88:
				do {
					if (_t==null) _t=ASTNULL;
					// Each range or list after the name is an index; several may follow, as in
					// m[0][1].
					if (_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR) {
						range_expr(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								// indexing an array yields an element of its associated type
								if (nextScope.scope instanceof RfArrayType) {
									nextScope.scope = getAssociatedType(nextScope.scope);
									nextScope.element = new RfField(nextScope.element.getName(),
											new DataType(nextScope.scope.getName()));
									((RfField)nextScope.element).setAssociatedElement(nextScope.scope);
								}
							}
							catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					}
					else {
						break _loop88;
					}
					
				} while (true);
				}
				// Leaves the ID alternative with _t after the last index, ready for the DOT check
				// in hierarchical_expr.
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
		// The new triple is returned even when parts of it are still null.
		return nextScope;
	}
	
	// Walks a parenthesised argument list against the callee's expected parameters. Events and
	// methods supply their parameters, and modifier or scenario structs supply their rand fields
	// under the current determinant; anything else gives an empty list. The i-th argument receives
	// the i-th expected parameter when there is one and null otherwise.
	public final void arguments(AST _t,
		HierarchicalScope scope, AST id
	) throws RecognitionException {
		
		int i = 0;
		List<RfNamedElement> args = null;
		if (scope != null && scope.element instanceof RfEvent) {
			args = ((RfEvent)scope.element).getParameters();
		}
		else if (scope != null && scope.element instanceof RfMethod) {
			args = ((RfMethod)scope.element).getParameters();
		}
		else if (scope != null && scope.element instanceof RfStruct) {
			if (((RfStruct)scope.element).getStructKind() == StructKind.MODIFIER
					||
				((RfStruct)scope.element).getStructKind() == StructKind.SCENARIO)
				args = ((RfStruct)scope.element).getRandFields(determinant);
		}
		// An empty list rather than null, so size and get work below; for example, a call with two
		// arguments on an unknown callee passes null to both.
		if (args == null)
			args = Collections.emptyList();
		
		try {      // for error handling
			AST __t115 = _t;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			{
			_loop115:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ARGUMENT)) {
					// With two parameters and three arguments, the third argument gets null as its
					// expected parameter.
					argument(_t,scope,args.size() > i ? args.get(i) : null);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							// The count grows only outside guessing, which is also the only time
							// the check below runs.
							i++;
						}
						catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else {
					break _loop115;
				}
				
			} while (true);
			}
			_t = __t115;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// Compares the expected count with the supplied count, for example 2 against
					// 3, and reports at the callee's ID node. A null id is passed on as it is.
					if (scope != null)
						SemanticUtils.checkCallArguments(rfp, scope.element, id, args.size(), i, parserPath);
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
		_retTree = _t;
	}
	
	// Walks a range or a list and returns the type of its contents. An expected type that is an
	// array is first replaced by its element type, so items inside a list of int are checked
	// against int.
	public final RfExpressionResult  range_expr(AST _t,
		RfExpressionResult scope
	) throws RecognitionException {
		RfExpressionResult result = null;
		
		// if scope is an array, convert it to associated type
		if (scope != null && !scope.mul.isEmpty() && scope.mul.get(0) instanceof RfArrayType) {
			// A new result is built instead of changing the caller's, so the caller still holds
			// the array type.
			RfExpressionResult rer = new RfExpressionResult();
			rer.addMultiplier(((RfArrayType)scope.mul.get(0)).getElementType());
			scope = rer;
		}
		
		try {      // for error handling
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case RANGE_EXPR:
			{
				AST __t138 = _t;
				match(_t,RANGE_EXPR);
				_t = _t.getFirstChild();
				if (_t == null) _t=ASTNULL;
				// A range may hold a single direct expression, a left bound, a right bound, or a
				// combination of these.
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				{
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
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
				case IMPLY:
				case NUMBER:
				{
					// Each bound goes through enum_item_or_expression, so a bare enum item name
					// resolves against the expected element type.
					result = enum_item_or_expression(_t,scope);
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
				case RANGE_REXPR:
				{
					break;
				}
				case RANGE_LEXPR:
				{
					AST __t86 = _t;
					match(_t,RANGE_LEXPR);
					_t = _t.getFirstChild();
					// The result is overwritten by each part walked, so for a range with both
					// bounds the type of the right bound is returned.
					result = enum_item_or_expression(_t,scope);
					_t = _retTree;
					_t = __t86;
					_t = _t.getNextSibling();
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
				case RANGE_REXPR:
				{
					AST __t87 = _t;
					match(_t,RANGE_REXPR);
					_t = _t.getFirstChild();
					result = enum_item_or_expression(_t,scope);
					_t = _retTree;
					_t = __t87;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t138;
				_t = _t.getNextSibling();
				break;
			}
			case LIST_EXPR:
			{
				AST __t139 = _t;
				match(_t,LIST_EXPR);
				_t = _t.getFirstChild();
				{
				// A list needs at least one nested range or list; an empty list is a
				// no-viable-alternative error.
				int _cnt141=0;
				_loop141:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						// Each nested part gets the already-unwrapped scope, and only the type of
						// the last part is kept.
						result = range_expr(_t,scope);
						_t = _retTree;
					}
					else {
						if ( _cnt141>=1 ) { break _loop141; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt141++;
				} while (true);
				}
				_t = __t139;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// The first multiplier is wrapped into an array type named "list of " plus
						// its name, so a list of int items returns "list of int". An empty or null
						// result stays as it is.
						if (result != null && result.mul != null && !result.mul.isEmpty()) {
							result.mul.set(0, new RfArrayType(rfp, result.mul.get(0), new DataType("list of " + result.mul.get(0).getName())));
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
		_retTree = _t;
		return result;
	}
	
	// Walks a with block tied to the statement node id. It enters the block's layer, binds the
	// block to the field stored on id, walks optional arguments, binds the field through
	// SemanticUtils.bindItField, then walks the members. The layer and determinant are restored on
	// exit, but the determinant is not recomputed on entry, so the caller's determinant stays in
	// force inside the block.
	public final void with_block(AST _t,
		AST id
	) throws RecognitionException {
		
		AST w = null;
		Runnable finalRunnable = null;
		
		AST wt = null;
		final Determinant   prevDeterminant = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		if ( inputState.guessing()==0 ) {
			//restore the previous scope layer and determinant on exit
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}
		RfField scopeObj = null;
		
		try {      // for error handling
			AST __t67 = _t;
			w = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					// The block's layer comes from the scope stored on the with node; without one,
					// the caller's layer stays current.
					setCurrentScopeLayer(w);
					// The RfBlock stored on the with node and the RfField stored on the owning
					// node are linked only when both exist, so a block without an owner node stays
					// unbound.
					RfBlock b = getTransientResult(RfBlock.class, w);
					scopeObj = getTransientResult(RfField.class, id);
					if (b != null && scopeObj != null) {
						b.setAssociatedType(scopeObj);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_cover:
			case LITERAL_for:
			case LITERAL_in:
			case LITERAL_keep:
			case LITERAL_on:
			case LITERAL_record:
			case LITERAL_trace:
			case LITERAL_until:
			case E_CODE:
			case USER_MODIFIER_INVOCATION:
			{
				break;
			}
			case LPAREN:
			{
				// This overload resolves arguments against the owner of the layer just entered,
				// which is the block itself.
				arguments(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// Runs after the arguments and before the members, so the binding is in place
					// when the members resolve names. It is skipped when no owner node was given.
					if (id != null)
						SemanticUtils.bindItField(rfp, currentScopeLayer, id);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			_loop120:
			do {
				if (_t==null) _t=ASTNULL;
				// Members are walked while the next child is in the with-member set; anything else
				// ends the block without an error.
				if ((_tokenSet_1.member(_t.getType()))) {
					with_member(_t);
					_t = _retTree;
				}
				else {
					break _loop120;
				}
				
			} while (true);
			}
			// Resumes after the whole with subtree.
			_t = __t67;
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
		finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	// Walks a user modifier invocation: an optional label, a path that must end in a modifier, and
	// an optional with block. The field stored on the invocation node is bound to the element the
	// path resolves to.
	public final void user_modifier_invocation(AST _t) throws RecognitionException {
		
		AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		
		AST sc = null;
		AST label_AST_in = null;
		HierarchicalScope scope = null;
		
		try {      // for error handling
			AST __t110 = _t;
			match(_t,USER_MODIFIER_INVOCATION);
			_t = _t.getFirstChild();
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				// The label node is kept so that the field stored on it can be excluded from
				// resolution of the path's first element.
				label_AST_in = (_t == ASTNULL) ? null : _t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The label field is passed as exclude, and MODIFIER is passed as the kind required of
			// the path's last element.
			scope = hierarchical_expr(_t,getTransientResult(RfField.class, label_AST_in),StructKind.MODIFIER);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Without the invocation node or a path result nothing is bound. A missing
					// stored field raises an exception that userExceptionHandler logs.
					if (user_modifier_invocation_AST_in != null && scope != null)
					{
						RfField sinvo = getTransientResult(RfField.class, user_modifier_invocation_AST_in );
						sinvo.setAssociatedElement(scope.element);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// The with block is walked without an owner node, so no field is bound to the
				// block.
				with_block(_t);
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
			// Resumes after the invocation subtree.
			_t = __t110;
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
	
	// Same shape as user_modifier_invocation, but the path must end in a scenario and the with
	// block is tied to the invocation node.
	public final void user_scenario_invocation(AST _t) throws RecognitionException {
		
		AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		
		AST sc = null;
		AST label_AST_in = null;
		HierarchicalScope scope = null;
		
		try {      // for error handling
			AST __t103 = _t;
			match(_t,USER_SCENARIO_INVOCATION);
			_t = _t.getFirstChild();
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				label_AST_in = (_t == ASTNULL) ? null : _t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The label's field is excluded, and the last element of the path must be a scenario.
			scope = hierarchical_expr(_t,getTransientResult(RfField.class, label_AST_in),StructKind.SCENARIO);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (user_scenario_invocation_AST_in != null && scope != null)
					{
						RfField sinvo = getTransientResult(RfField.class, user_scenario_invocation_AST_in );
						// The invocation's stored field now refers to the scenario the path names.
						sinvo.setAssociatedElement(scope.element);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// Passing the invocation node lets with_block bind the block to the invocation's
				// field and resolve members in it.
				with_block(_t,user_scenario_invocation_AST_in);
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
			// Resumes after the scenario invocation subtree.
			_t = __t103;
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
	
	// Matches a single LABEL node; the field for the label is read by callers from the node they
	// kept, not here.
	public final void label(AST _t) throws RecognitionException {
		
		try {      // for error handling
			match(_t,LABEL);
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
	




;










	/*
	 * @return the element associated to the data_type
	 */
	public final RfNamedElement data_type(AST _t)
			throws RecognitionException {

		// Walks a type reference: a single name, "list" followed by a nested type, or a two-part
		// qualified name. The returned element is the one stored on the outer DATA_TYPE node, not
		// something worked out from the children, and the nested type's result is dropped.
		Runnable finalRunner = null;

		RfNamedElement result = null;

		try { // for error handling
			AST __t93 = _t;
			// The outer node is kept because the type's element is stored on it rather than on the
			// child names.
			AST data_type_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t, DATA_TYPE);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case ID: {
					identifier(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_list: {
					match(_t, LITERAL_list);
					_t = _t.getNextSibling();
					// The inner type is walked only to keep the tree walk in step; the stored
					// element of the outer node already stands for the whole list type.
					data_type(_t);
					_t = _retTree;
					break;
				}
				case QUALIFIED_NAME: {
					qualified_name(_t);
					_t = _retTree;
					break;
				}
				default: {
					// Built directly rather than through getNoViableAltException, so the exception
					// goes to the catch below like any other recognition error.
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t93;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {

					// Read only outside guessing; during a speculative match the method returns
					// null.
					result = getTransientResult(RfNamedElement.class,
							data_type_AST_in);

				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		// Resumes after the DATA_TYPE subtree.
		_retTree = _t;
		return result;
	}

	/*
	 * @param scopeArg - the initial scope @return result - a HierarchicalScope
	 * of the last part of the label path
	 */
	public final HierarchicalScope label_path_expr(AST _t,
			HierarchicalScope scopeArg) throws RecognitionException {

		// Resolves a dotted label path. Every step is resolved from the starting scope using the
		// whole path built so far as an implied name, so the path a(2).b is resolved as
		// "label(a(2)" and then as "label(a(2).b" with ")" added for each call. The returned
		// triple is that of the last step.
		Runnable finalRunner = null;

		HierarchicalScope result = new HierarchicalScope(null, null, null);
		AST ids1 = null;
		AST names1 = null;

		AST ids2 = null;
		AST names2 = null;

		// The builder keeps growing as segments are added, and ")" is appended only in the copy
		// passed to each resolution, never to the builder itself.
		StringBuilder impliedName = new StringBuilder("label(");

		try { // for error handling
			{
				names1 = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case NUMBER: {
						ids1 = (_t == ASTNULL) ? null : _t;
						// The number after a name is walked by number, which also consumes an
						// optional unit node after it.
						number(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case DOT: {
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
				}

				// The first segment is resolved only outside guessing and only when a name node
				// was captured.
				if (inputState.guessing() == 0 && names1 != null) {
					try {

						impliedName.append(names1.getText());
						if (ids1 != null) {
							// The number is written in parentheses, so a name with index 2 becomes
							// name(2) inside the implied name.
							impliedName.append("(").append(ids1.getText()).append(")");
						}

						// The first segment is resolved with the flag true and later segments with
						// false; all of them use the initial scope and determinant from scopeArg.
						result.element = SemanticUtils.resolveMemberAccess(rfp,
								scopeArg.determinant, scopeArg.scope, names1, ids1,
								impliedName.toString() + ")", true, fileIndex,
								parserPath, fileDef);

						// The result's scope and determinant come from the element just found, so
						// a failed lookup leaves a null scope.
						result.scope = getAssociatedType(result.element);
						result.determinant = getAssociatedTypeDeterminant(result.element);
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}

			}
			{
				_loop513: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == DOT)) {
						// Each later segment follows a DOT; the loop ends at the first child that
						// is not a DOT.
						match(_t, DOT);
						_t = _t.getNextSibling();
						names2 = (_t == ASTNULL) ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case NUMBER: {
								ids2 = (_t == ASTNULL) ? null : _t;
								number(_t);
								_t = _retTree;
								break;
							}
							case NULL_TREE_LOOKAHEAD:
							case DOT: {
								break;
							}
							default: {
								throw new NoViableAltException(_t);
							}
							}
						}

						if (inputState.guessing() == 0 && names2 != null) {
							try {

								// Later segments add "." and the name, plus "(n)" if they carry a
								// number.
								impliedName.append(".").append(names2.getText());
								if (ids2 != null) {
									impliedName.append("(").append(ids2.getText()).append(")");
								}

								// the implied name holds the whole path, so it is resolved from the initial scope
								result.element = SemanticUtils.resolveMemberAccess(rfp,
										scopeArg.determinant, scopeArg.scope, names2,
										ids2, impliedName.toString() + ")", false,
										fileIndex, parserPath, fileDef);

								result.scope = getAssociatedType(result.element);
								result.determinant = getAssociatedTypeDeterminant(result.element);
	                            // Clears the index so that the next segment without a number does
	                            // not reuse this one in its implied name.
	                            ids2 = null;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					} else {
						// No more DOTs: the triple of the last segment resolved is returned.
						break _loop513;
					}

				} while (true);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	// Gives the type of a numeric literal. A following UNIT node is resolved as a unit type;
	// otherwise a literal whose text contains '.' is real, so "3.5" gives real and "10" gives int.
	public final RfNamedElement number(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		RfNamedElement result = null;
		AST d = null;
		AST units = null;

		try { // for error handling
			// The number node is kept for its text, because _t moves to the optional unit.
			d = _t;
			match(_t, NUMBER);
			_t = _t.getNextSibling();
			{
				if (_t == null)
					_t = ASTNULL;
				// Any token that may follow a number in a larger expression ends it without a
				// unit.
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case QUALIFIED_EVENT:
				case SCENARIO_INVOCATION_BLOCK:
				case PLUS:
				case MINUS:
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
				case DOT:
				case IMPLY:
				case NUMBER: {
					break;
				}
				case UNIT: {
					// The unit node is kept for the unit lookup below.
					units = _t;
					match(_t, UNIT);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}

			if (inputState.guessing() == 0) {
				try {

					// A unit takes precedence over the decimal-point test, so a number with a unit
					// is given the unit's type even when it contains '.'.
					if (units != null) {
						result = SemanticUtils.resolveUnitIdentifier(rfp,
								units, parserPath);
					} else if (d != null
							&& d.getText().indexOf('.') >= 0) {
						result = REAL_TYPE;
					} else {
						result = INT_TYPE;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	// Walks one QUALIFIER: a name, then an identifier, true or false as its value. It appends
	// "name: value" to impliedName and passes the name and value nodes, together with the scope
	// and current layer, to SemanticUtils.checkEnumFieldAccess. The returned string is always
	// empty; the text goes only into the shared builder.
	public final String qualifier(AST _t,
			HierarchicalScope scope, StringBuilder impliedName)
			throws RecognitionException {

		Runnable finalRunner = null;

		String result = "";
		AST ids = null;
		AST names = null;

		try { // for error handling
			AST __t110 = _t;

			match(_t, QUALIFIER);
			_t = _t.getFirstChild();
			// The name node is kept for both the text and the check; ids stays null for true and
			// false values.
			names = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// The name and ": " are appended before the value, so a qualifier whose value
					// fails to match still leaves "name: " in the builder.
					if (names != null)
						impliedName.append(names.getText()).append(": ");
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case ID: {
					ids = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0) {
						try {
							if (ids != null) {
								impliedName.append(ids.getText());
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case LITERAL_true: {
					match(_t, LITERAL_true);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Literal values are appended as fixed text because they have no ID
							// node.
							impliedName.append("true");
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case LITERAL_false: {
					match(_t, LITERAL_false);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							impliedName.append("false");
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t110;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {

					// Runs after the whole QUALIFIER subtree has been consumed, with ids null for
					// boolean values.
					SemanticUtils
							.checkEnumFieldAccess(rfp, scope,
									currentScopeLayer, names, ids, parserPath);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	/*
	 * @param scopeArg - the current scope, in which the left-hand side of the
	 * argument is resolved
	 * 
	 * @param assoc - the element associated to the argument, when known
	 */
	public final void argument(AST _t,
			HierarchicalScope scopeArg, RfNamedElement assoc)
			throws RecognitionException {

		// Walks one call argument, either named or positional. A named argument resolves its name
		// inside the callee and uses that name's type as the expected type of the value. A
		// positional one uses the type of the expected parameter passed in as assoc. After type
		// checking, a name: value pair whose value is an enum item or a bool is folded into the
		// determinant field, which stays changed until an enclosing rule restores it.
		Runnable finalRunner = null;

		AST argument_AST_in = (_t == ASTNULL) ? null : _t;
		AST leftBranch = null;
		AST rightBranch = null;

		// The caller's scope is copied, so the changes below do not leak into the
		// HierarchicalScope shared by the other arguments.
		HierarchicalScope assocScope = (scopeArg == null) ? null
				: new HierarchicalScope(scopeArg.element, scopeArg.scope,
						scopeArg.determinant);

		// For an event or a method, the callee itself becomes the scope, so a named argument
		// resolves among its parameters.
		if (assocScope != null && assocScope.element instanceof RfEvent) {
			assocScope.scope = assocScope.element;
		}

		if (assocScope != null && assocScope.element instanceof RfMethod) {
			assocScope.scope = assocScope.element;
		}

		String buff = "";
		RfExpressionResult lOperand = new RfExpressionResult();
		RfExpressionResult rOperand = null;

		try { // for error handling
			AST __t107 = _t;

			match(_t, ARGUMENT);
			_t = _t.getFirstChild();
			{
				// A named argument is a path followed by COLON. This is tested by a speculative
				// walk before anything is committed.
				boolean synPredMatched116 = false;
				if (_t == null)
					_t = ASTNULL;
				if ((_t.getType() == HIERARCHICAL_EXPR)) {
					// speculative match, the input is rewound afterwards
					AST __t115 = _t;
					// Guessing is raised, so semantic actions and reset runnables are off during
					// the trial walk, and recognition errors are rethrown into this catch.
					synPredMatched116 = true;
					inputState.incGuessing();
					try {
						{
							hierarchical_expr(_t);
							_t = _retTree;
							match(_t, COLON);
							_t = _t.getNextSibling();
						}
					} catch (RecognitionException pe) {
						synPredMatched116 = false;
					}
					// The input is rewound to the saved node whatever the trial result, so the
					// real walk starts from the same place.
					_t = __t115;
					inputState.decGuessing(synPredMatched116);
				}
				if (synPredMatched116) {
					leftBranch = (_t == ASTNULL) ? null : _t;
					// The expected parameter is replaced by the element the name resolves to
					// inside the callee, and resolution errors are reported.
					assoc = identifier_expr(_t, assocScope, true);
					_t = _retTree;
					match(_t, COLON);
					_t = _t.getNextSibling();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						// "default" and "soft" markers after the colon are consumed and otherwise
						// ignored.
						case LITERAL_default: {
							match(_t, LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_soft: {
							match(_t, LITERAL_soft);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_and:
						case LITERAL_false:
						case LITERAL_in:
						case LITERAL_null:
						case LITERAL_or:
						case LITERAL_true:
						case LITERAL_weighted:
						case STRING_PART:
						case STRING_END:
						case UNARY_PLUS:
						case UNARY_MINUS:
						case UNARY_LNOT:
						case RANGE_EXPR:
						case LIST_EXPR:
						case HIERARCHICAL_EXPR:
						case PLUS:
						case MINUS:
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
						case IMPLY:
						case NUMBER: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					if (inputState.guessing() == 0) {
						try {
							// The expected type of the value is the named parameter's type, for
							// example Color for "color:".
							lOperand.addMultiplier(getAssociatedType(assoc));
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				} else if ((_tokenSet_2.member(_t.getType()))) {
					if (inputState.guessing() == 0 && assoc != null) {
						try {
							lOperand.addMultiplier(getAssociatedType(assoc));
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				} else {
					throw new NoViableAltException(_t);
				}
			}

			rightBranch = (_t == ASTNULL) ? null : _t;
			// The value is walked against the expected type, so a bare enum item name resolves
			// against the parameter's enum type.
			rOperand = enum_item_or_expression(_t, lOperand);
			_t = _retTree;
			_t = __t107;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// A named argument is checked with its name node as the left side.
					if (leftBranch != null) {
						SemanticUtils.checkExpressionTypes(rfp,
								argument_AST_in, leftBranch, lOperand,
								rightBranch, rOperand, parserPath);
					} else if (assoc != null
							&& !(assoc.getEnclosingScope() instanceof RfStruct)) {
						EAST virtualLeft = new EAST();
						virtualLeft
								.addMeta(
										"text",
										assoc == null ? UNRESOLVED_ELEMENT
												.getName() : assoc.getName());
						SemanticUtils.checkExpressionTypes(rfp,
								argument_AST_in, virtualLeft, lOperand,
								rightBranch, rOperand, parserPath);
						leftBranch = virtualLeft;
					}

					// Both sides must be plain names and the value must have a type. For "color:
					// red" where red is an item of an enum, the determinant gains the element
					// "color: red", which lets later lookups in the same rule select declarations
					// under that condition.
					if (leftBranch != null && rightBranch != null
							&& isIdentifier(leftBranch)
							&& isIdentifier(rightBranch) && !rOperand.mul.isEmpty()) {
						RfNamedElement rightRes = rOperand.mul.get(0);
						if (rightRes instanceof RfEnumType
								|| rightRes == BOOL_TYPE) {
							buff = leftBranch.getFirstChild().getText()
									+ ": "
									+ rightBranch.getFirstChild().getText();
							// This changes the shared field rather than a copy; the change lasts
							// until the enclosing rule's finally block restores the saved
							// determinant.
							determinant = Determinant.withElement(determinant, buff);
						}
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	// Public overload without an expected scope: it walks the node as an ordinary expression and
	// tries no enum item lookup.
	public final void enum_item_or_expression(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		try { // for error handling
			expression(_t);
			_t = _retTree;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	// Walks a constraint: either a "for" loop, handed to for_modifier_invocation, or "keep" with
	// an optional "default" or "soft" marker and one expression, whose type is walked and dropped.
	public final void constraint_declaration(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		try { // for error handling
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case LITERAL_for: {
					for_modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_keep: {
					AST __t105 = _t;

					match(_t, LITERAL_keep);
					_t = _t.getFirstChild();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						// The marker changes nothing here; it is only consumed before the
						// expression.
						case LITERAL_default: {
							match(_t, LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_soft: {
							match(_t, LITERAL_soft);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_and:
						case LITERAL_false:
						case LITERAL_in:
						case LITERAL_null:
						case LITERAL_or:
						case LITERAL_true:
						case LITERAL_weighted:
						case STRING_PART:
						case STRING_END:
						case UNARY_PLUS:
						case UNARY_MINUS:
						case UNARY_LNOT:
						case RANGE_EXPR:
						case LIST_EXPR:
						case HIERARCHICAL_EXPR:
						case PLUS:
						case MINUS:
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
						case IMPLY:
						case NUMBER: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					// The constraint expression has no expected type, so bare enum names in it are
					// resolved like any other identifier.
					expression(_t);
					_t = _retTree;
					_t = __t105;
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	// Holds the token types that can start an expression. argument and the equality cases use it
	// to accept an operand.
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());



  // Type of an expression: the product of the "mul" elements divided by the "div" elements




  //	Predefined types fields





  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

  // Walks one expression node and returns its type as an RfExpressionResult. Literals give
  // predefined types, comparisons and tests give bool, arithmetic keeps or combines the operand
  // types, and paths give the type of their last element. scope is the expected type used for enum
  // item names in ranges, in conditional branches and on the right side of == and !=. Type checks
  // go through SemanticUtils.checkExpressionTypes, passing the operator and operand nodes.
  public final RfExpressionResult expression(AST _t, RfExpressionResult scope) throws RecognitionException {
    // Starts empty, so node kinds that add no type, such as "weighted" with no pairs, return an
    // empty result rather than null.
    RfExpressionResult result = new RfExpressionResult();
    Runnable finalRunnable = null;
    AST unitNode = null;
    AST identNode = null;
    AST leftExprNode = null;
    AST identNode2 = null;
    AST leftExprNode2 = null;
    AST rangeUnitNode = null;
    RfExpressionResult expr = null;
    RfExpressionResult left = new RfExpressionResult();
    RfExpressionResult right = null;
    RfNamedElement temp = null;
    HierarchicalScope hexpr = null;
    try {
      if (_t == null) {
        _t = ASTNULL;
      }
      switch (_t.getType()) {
        case LITERAL_and:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, LITERAL_and);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // For "and", "or", "+", "-" and "%", the left operand's result is reused as the result,
          // so the expression's type is the left type.
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // Both operand types and nodes are handed over together with the operator node, so
              // problems can be reported against the right part of the source.
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case LITERAL_false:
          match(_t, LITERAL_false);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case LITERAL_in:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, LITERAL_in);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // The tested value is walked first, and its type becomes the expected type for every
          // range that follows.
          left = expression(_t);
          _t = _retTree;
          // one or more ranges follow the operand
          int rangeCount = 0;
          while (true) {
            if (_t == null) {
              _t = ASTNULL;
            }
            // At least one range or list must follow the value; the first non-range token ends the
            // loop once one has been seen.
            if (_t.getType() != RANGE_EXPR && _t.getType() != LIST_EXPR) {
              if (rangeCount >= 1) {
                break;
              }
              throw getNoViableAltException(_t);
            }
            // Each range is walked against the value's type, so enum item names inside it resolve
            // against that enum; the ranges' own result types are dropped.
            range_expr(_t, left);
            _t = _retTree;
            rangeCount++;
          }
          if (_t == null) {
            _t = ASTNULL;
          }
          switch (_t.getType()) {
            case NULL_TREE_LOOKAHEAD:
              break;
            case UNIT:
              rangeUnitNode = _t;
              match(_t, UNIT);
              _t = _t.getNextSibling();
              break;
            default:
              throw getNoViableAltException(_t);
          }
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              if (rangeUnitNode != null) {
                temp = SemanticUtils.resolveUnitIdentifier(rfp, rangeUnitNode, parserPath);
                // Without a unit, right stays null, and the check receives a null right side and a
                // null right node.
                if (right == null) {
                  right = new RfExpressionResult();
                }
                right.addMultiplier(temp);
              }
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rangeUnitNode, right, parserPath);
              // Membership always yields bool, whatever the operand types.
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case LITERAL_null:
          match(_t, LITERAL_null);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // The literal null has its own predefined type, fetched as "null" in the
              // constructor.
              result.addMultiplier(NULL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case LITERAL_or:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, LITERAL_or);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case LITERAL_true:
          match(_t, LITERAL_true);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case LITERAL_weighted:
        {
          AST rootTree = _t;
          match(_t, LITERAL_weighted);
          _t = _t.getFirstChild();
          // Each pair is a NUMBER weight followed by an expression; only the type of the last
          // expression is kept as the result.
          while (true) {
            if (_t == null) {
              _t = ASTNULL;
            }
            if (_t.getType() != NUMBER) {
              break;
            }
            number(_t);
            _t = _retTree;
            result = expression(_t);
            _t = _retTree;
          }
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case STRING_PART:
        case STRING_END:
          // Embedded expressions inside the string are walked, but the result is always the string
          // type.
          string(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(STRING_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case UNARY_PLUS:
        {
          AST rootTree = _t;
          match(_t, UNARY_PLUS);
          _t = _t.getFirstChild();
          // Unary plus and minus give their operand's type unchanged.
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case UNARY_MINUS:
        {
          AST rootTree = _t;
          match(_t, UNARY_MINUS);
          _t = _t.getFirstChild();
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case UNARY_LNOT:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, UNARY_LNOT);
          _t = _t.getFirstChild();
          AST operandNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // The operand is checked against bool, while the result stays the operand's own
              // type.
              left.addMultiplier(BOOL_TYPE);
              SemanticUtils.checkExpressionTypes(rfp, opNode, operandNode, left, operandNode, result, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case RANGE_EXPR:
        case LIST_EXPR:
          // A range or list used as a value takes the incoming expected type, so enum item names
          // inside it can resolve.
          result = range_expr(_t, scope);
          _t = _retTree;
          if (_t == null) {
            _t = ASTNULL;
          }
          // After the range, either a unit, further ranges, or a token from the follow set is
          // accepted.
          if (_t.getType() == UNIT) {
            unitNode = _t;
            match(_t, UNIT);
            _t = _t.getNextSibling();
          } else if (_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR) {
            int rangeCount = 0;
            while (true) {
              if (_t == null) {
                _t = ASTNULL;
              }
              if (_t.getType() != RANGE_EXPR && _t.getType() != LIST_EXPR) {
                if (rangeCount >= 1) {
                  break;
                }
                throw getNoViableAltException(_t);
              }
              // Further ranges are walked without an expected type, and their results are dropped.
              range_expr(_t);
              _t = _retTree;
              rangeCount++;
            }
          } else if (!_tokenSet_3.member(_t.getType())) {
            throw getNoViableAltException(_t);
          }
          if (inputState.guessing() == 0 && unitNode != null) {
            try {
              // The unit's type is added as another multiplier, so a list of int followed by a
              // unit gives mul=[list of int, unit].
              temp = SemanticUtils.resolveUnitIdentifier(rfp, unitNode, parserPath);
              if (result == null) {
                result = new RfExpressionResult();
              }
              result.addMultiplier(temp);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case HIERARCHICAL_EXPR:
          // A path's type is the scope of its last element. A null scope goes into the result as
          // the unresolved placeholder.
          hexpr = hierarchical_expr(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              if (hexpr != null) {
                result.addMultiplier(hexpr.scope);
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case PLUS:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, PLUS);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case MINUS:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, MINUS);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case QUESTION:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, QUESTION);
          _t = _t.getFirstChild();
          AST condNode = _t == ASTNULL ? null : _t;
          // The condition, the true branch and the false branch are walked in that order; the
          // branches get the outer expected type, so enum item names resolve in both.
          expr = expression(_t);
          _t = _retTree;
          AST leftNode = _t == ASTNULL ? null : _t;
          left = enum_item_or_expression(_t, scope);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = enum_item_or_expression(_t, scope);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // the condition must be boolean; the result takes the type of the first alternative
              result.addMultiplier(BOOL_TYPE);
              SemanticUtils.checkExpressionTypes(rfp, opNode, condNode, result, condNode, expr, parserPath);
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result = left;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case LT:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, LT);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // Ordering comparisons check their two operands against each other and always give bool.
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case GT:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, GT);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case LE:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, LE);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case GE:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, GE);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case STAR:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, STAR);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // product: both operands multiply
              result.mul.addAll(left.mul);
              result.mul.addAll(right.mul);
              result.div.addAll(left.div);
              result.div.addAll(right.div);
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case DIV:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, DIV);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // quotient: the right operand divides
              result.mul.addAll(left.mul);
              result.div.addAll(right.mul);
              result.div.addAll(left.div);
              result.mul.addAll(right.div);
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, left, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case MOD:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, MOD);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // Modulo keeps the left operand's type as its result.
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case EQUAL_EQUAL:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, EQUAL_EQUAL);
          _t = _t.getFirstChild();
          if (_t == null) {
            _t = ASTNULL;
          }
          // A left side that is a single name is first resolved quietly, with no report, so that
          // an enum item written on the left can be retried once the right side's type is known.
          if (_t.getType() == HIERARCHICAL_EXPR && isIdentifier(_t)) {
            identNode = _t == ASTNULL ? null : _t;
            temp = identifier_expr(_t, null, false);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                // The left type is that of the element found, or the placeholder when nothing was
                // found.
                left.addMultiplier(getAssociatedType(temp));
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
          } else {
            // Any other left side must start an expression; otherwise the comparison is malformed.
            if (!_tokenSet_2.member(_t.getType())) {
              throw getNoViableAltException(_t);
            }
            leftExprNode = _t == ASTNULL ? null : _t;
            left = expression(_t);
            _t = _retTree;
          }
          if (inputState.guessing() == 0 && identNode != null) {
            try {
              // When the quiet lookup gave a usable type, the name node becomes the ordinary left
              // node and no retry is needed.
              if (SemanticUtils.isUsableResult(left)) {
                leftExprNode = identNode;
                identNode = null;
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          AST rightNode = _t == ASTNULL ? null : _t;
          // The right side is walked with the left type as its expected scope, so in x == red the
          // name red can resolve as an item of x's enum.
          right = enum_item_or_expression(_t, left);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // an unresolved identifier on the left is looked up again in the scope of the right operand
              if (identNode != null) {
                leftExprNode = identNode;
                left = enum_item_or_expression(identNode, right);
              }
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftExprNode, left, rightNode, right, parserPath);
              // Equality always yields bool.
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case NOT_EQUAL:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, NOT_EQUAL);
          _t = _t.getFirstChild();
          if (_t == null) {
            _t = ASTNULL;
          }
          // Same handling as ==: a single name on the left is resolved quietly and may be retried
          // against the right side's type.
          if (_t.getType() == HIERARCHICAL_EXPR && isIdentifier(_t)) {
            identNode2 = _t == ASTNULL ? null : _t;
            temp = identifier_expr(_t, null, false);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                left.addMultiplier(getAssociatedType(temp));
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
          } else {
            if (!_tokenSet_2.member(_t.getType())) {
              throw getNoViableAltException(_t);
            }
            leftExprNode2 = _t == ASTNULL ? null : _t;
            left = expression(_t);
            _t = _retTree;
          }
          if (inputState.guessing() == 0 && identNode2 != null) {
            try {
              if (SemanticUtils.isUsableResult(left)) {
                leftExprNode2 = identNode2;
                identNode2 = null;
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          AST rightNode = _t == ASTNULL ? null : _t;
          // The right side uses the left type as its expected scope, just as in ==.
          right = enum_item_or_expression(_t, left);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // an unresolved identifier on the left is looked up again in the scope of the right operand
              if (identNode2 != null) {
                // The retry again uses the right type as the scope for the left name, and the
                // final _retTree assignment still wins.
                leftExprNode2 = identNode2;
                left = enum_item_or_expression(identNode2, right);
              }
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftExprNode2, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case IMPLY:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, IMPLY);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // both operands must be boolean
              result.addMultiplier(BOOL_TYPE);
              SemanticUtils.checkExpressionTypes(rfp, opNode, leftNode, result, leftNode, left, parserPath);
              SemanticUtils.checkExpressionTypes(rfp, opNode, rightNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case NUMBER:
          // A numeric literal's type is int, real or a unit, as chosen by number.
          temp = number(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(temp);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        default:
          throw getNoViableAltException(_t);
      }
    } catch (RecognitionException ex) {
      // During a speculative match the error is rethrown so that the predicate fails; otherwise it
      // is dropped and the walk moves one sibling on.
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
    // Always set here, which also covers any _retTree change made by the retry in the equality
    // cases.
    _retTree = _t;
    return result;
  }


/**
 * This class is the semantic walker for MSDL
 * The purpose of this walker is to resolve uses for user defined types in MSDL
 */

	/** Simple class for expression evaluation*/


	/** Determinant for resolving hierarchical paths*/


	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

	// Walks a "for" loop: a loop variable, a path naming what is iterated over, then nested keep
	// and for constraints inside the loop's layer. When the path's type is an array, the loop
	// variable's stored field is given the array's element type. The layer and determinant are
	// restored on exit.
	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		AST he = null;

		HierarchicalScope hexpr;
		Runnable finalRunnable = null;
		// Saved before anything is walked, because both nested constraints and the loop's own
		// layer change these fields.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;

		if (inputState.guessing() == 0) {
			// restores the scope layer and determinant when the rule ends
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		hexpr = null;
		try { // for error handling
			AST __t24 = _t;
			match(_t, LITERAL_for);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			he = (_t == ASTNULL) ? null : _t;
			// The path is resolved in the enclosing layer, before the loop's layer is entered, so
			// it cannot refer to the loop variable.
			hexpr = hierarchical_expr(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// The layer comes from the scope stored on the for node; the determinant is
					// not recomputed here.
					setCurrentScopeLayer(for_modifier_invocation_AST_in);
					RfBlock thisBlock = getTransientResult(RfBlock.class, for_modifier_invocation_AST_in);
					RfField rfField = getTransientResult(RfField.class, id);
					if (hexpr != null) {
						// The path's type is checked for array access and the check is reported at
						// the path node.
						SemanticUtils.checkArrayAccess(rfp, he, hexpr.scope, parserPath);

						// For a path of type list of Car, the loop variable's field gets Car as
						// its associated element; a non-array path leaves the field unbound.
						if (rfField != null && hexpr.scope instanceof RfArrayType)
							rfField.setAssociatedElement(((RfArrayType)hexpr.scope).getElementType());
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				_loop27: do {
					if (_t == null)
						_t = ASTNULL;
					// Nested keep and for constraints are walked until the first child of another
					// kind.
					switch (_t.getType()) {
						case LITERAL_keep: {
							constraint_declaration(_t);
							_t = _retTree;
							break;
						}
						case LITERAL_for: {
							constraint_declaration(_t);
							_t = _retTree;
							break;
						}
						default: {
							break _loop27;
						}
					}
				} while (true);
			}
			_t = __t24;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks a string literal: each STRING_PART is followed by exactly one embedded expression, and
	// the sequence ends with STRING_END, so a string without embedded parts is a single
	// STRING_END.
	public final void string(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{
				_loop147: do {
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case STRING_PART: {
							match(_t, STRING_PART);
							_t = _t.getNextSibling();
							// Embedded expressions are walked without an expected type, and their
							// types are dropped.
							expression(_t);
							_t = _retTree;
							break;
						}
						default: {
							break _loop147;
						}
					}
				} while (true);
			}
			// The closing part is required; its absence is a recognition error handled below.
			match(_t, STRING_END);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks "set name value": the name is resolved from the current layer, its type becomes the
	// expected type of the value, and the two are checked against each other.
	public final void set_struct_statement(AST _t) throws RecognitionException {
		AST op = null;
		AST id = null;
		AST exp = null;

		final RfExpressionResult left;
		RfExpressionResult right;
		RfNamedElement temp;
		Runnable finalRunnable = null;

		left = new RfExpressionResult();
		right = null;
		temp = null;
		try { // for error handling
			AST __t113 = _t;
			op = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_set);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// Unlike identifier_expr, the coverage flag is passed as a fixed false here
					// rather than the isCoverageDecl field.
					temp = SemanticUtils.resolveIdentifier(rfp, determinant, currentScopeLayer, currentScopeLayer, id
								, true, null, null, false, fileIndex, parserPath, fileDef);
					// The expected type is that of the element found, or the placeholder when
					// nothing was found.
					left.addMultiplier(getAssociatedType(temp));
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			exp = (_t == ASTNULL) ? null : _t;
			// Walking the value against the name's type lets an enum item name resolve against
			// that enum.
			right = enum_item_or_expression(_t, left);
			_t = _retTree;
			_t = __t113;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// The "set" node, the name node and the value node are all passed so the check
					// can point at each of them.
					SemanticUtils.checkExpressionTypes(rfp, op, id, left, exp, right, parserPath);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks a field declaration: an optional "!" marker, the field name, an optional type, an
	// optional sample clause and an optional with block. When the sample expression has a single
	// type, that type becomes the field's associated element, and the with block is tied to the
	// field's name node.
	public final void field_declaration(AST _t) throws RecognitionException {
		AST id = null;

		RfField rfField;
		RfExpressionResult er;
		RfExpressionResult left;
		Runnable finalRunnable = null;

		rfField = null;
		er = null;
		left = null;

		try { // for error handling
			AST __t120 = _t;
			match(_t, FIELD_DECLARATION);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				// The marker is only consumed; it does not change how the field is handled here.
				if (_t.getType() == LNOT) {
					match(_t, LNOT);
					_t = _t.getNextSibling();
				}
				else if (_t.getType() == ID) {
				}
				else {
					throw getNoViableAltException(_t);
				}

			}
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case DATA_TYPE: {
						// The type is walked only to keep the tree walk in step; the field's type
						// comes from the RfField stored on the name node.
						data_type(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
						}
						break;
					}
					case NULL_TREE_LOOKAHEAD: {
						break;
					}
					case LITERAL_sample: {
						break;
					}
					case LITERAL_with: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			if (inputState.guessing() == 0) {
				try {
					// The field object is the one stored on the name node, and it is used for both
					// the sample and the with block.
					rfField = getTransientResult(RfField.class, id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_sample: {
						if (inputState.guessing() == 0) {
							try {
								// The sample value's expected type is the field's associated type,
								// so an enum item name written there resolves against the field's
								// enum.
								left = new RfExpressionResult();
								if (rfField != null) {
									left.addMultiplier(rfField.getAssociatedType());
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						er = sample(_t, left);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD: {
						break;
					}
					case LITERAL_with: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			if (inputState.guessing() == 0) {
				try {
					// A sample expression with one multiplier and no divisor gives its type to the
					// field; for a product or quotient the field is left as it was.
					if (rfField != null && er != null && er.getEnumScope() != null) {
						rfField.setAssociatedElement(er.getEnumScope());
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_with: {
						// The name node is passed so that the with block binds to this field.
						with_block(_t, id);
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
			// Resumes after the whole field declaration subtree.
			_t = __t120;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks a sample clause: an expression checked against the given expected type, then a
	// qualified event. It returns the expression's type, or null when a recognition error occurs
	// before it is set.
	public final RfExpressionResult sample(AST _t, RfExpressionResult left) throws RecognitionException {
		RfExpressionResult right = null;

		Runnable finalRunnable = null;
		try { // for error handling
			AST __t133 = _t;
			match(_t, LITERAL_sample);
			_t = _t.getFirstChild();
			// The expression comes first and must be followed by the qualified event; a missing
			// event ends in the catch below with right already set.
			right = enum_item_or_expression(_t, left);
			_t = _retTree;
			qualified_event(_t);
			_t = _retTree;
			_t = __t133;
			_t = _t.getNextSibling();

		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
		return right;
	}

	// Walks one member of a with block by handing it to the rule for its kind: modifier
	// invocations, constraints, coverage declarations, or embedded code, which is only consumed.
	public final void with_member(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_in: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_on: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_until: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case USER_MODIFIER_INVOCATION: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_for: {
					constraint_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_keep: {
					constraint_declaration(_t);
					_t = _retTree;
					break;
				}
				case E_CODE: {
					// Embedded code is skipped as a single node with no walk into it.
					match(_t, E_CODE);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_cover: {
					cover_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_trace: {
					trace_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_record: {
					record_declaration(_t);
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
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks "first_of": an optional label, a block of scenario invocations, and an optional with
	// block tied to the first_of node. It does not change the layer itself.
	public final void first_of_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t263 = _t;
			// The first_of node is kept so that the with block can bind to the field stored on it.
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_first_of);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LABEL: {
						label(_t);
						_t = _retTree;
						break;
					}
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			// The block needs at least one invocation; scenario_invocation_block enforces that
			// count.
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_with: {
						// Unlike mix, parallel, repeat and serial, this rule takes no argument
						// list before the block.
						with_block(_t, sc );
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
			_t = __t263;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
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
	 * One member of a struct, actor, scenario or modifier block. Members this walker holds no
	 * rule for (def 9, do 12, pass 45, E_CODE 70) are consumed whole, names in them unresolved.
	 */
	public final void struct_member(AST _t) throws RecognitionException {
		// Only the member kinds named in the cases are accepted; any other token raises an error
		// that the catch reports and skips.
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_for:
				case LITERAL_keep: {
					constraint_declaration(_t);
					_t = _retTree;
					break;
				}
				case EXTEND_STRUCT: {
					extend_struct_statement(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_modifier: {
					modifier_struct_member(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_in:
				case LITERAL_on:
				case LITERAL_until:
				case USER_MODIFIER_INVOCATION: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_record: {
					record_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_event: {
					event_declaration(_t);
					_t = _retTree;
					break;
				}
				case FIELD_DECLARATION: {
					field_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_trace: {
					trace_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_cover: {
					cover_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_set: {
					set_struct_statement(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_scenario: {
					scenario_struct_member(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_def:
				case LITERAL_do:
				case LITERAL_pass:
				case E_CODE: {
					// Matching a node against its own type always succeeds, so these members are
					// stepped over as whole subtrees.
					match(_t, _t.getType());
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * A modifier invocation: user modifiers (100) and "in" (27) are walked; "on" (40) and "until"
	 * (64) have no rule in this walker and are consumed whole.
	 */
	public final void modifier_invocation(AST _t) throws RecognitionException {
		// Each invocation kind is handed to its own rule, or consumed when no rule exists for it.
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case USER_MODIFIER_INVOCATION: {
					user_modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_in: {
					in_modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_on:
				case LITERAL_until: {
					// As in struct_member, the node matches its own type, so its subtree is passed
					// over without being walked.
					match(_t, _t.getType());
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * One scenario invocation. Kinds this walker holds no rule for (wait 65, match 32,
	 * multi_match 35, if 24, emit 14, pass 45, E_CODE 70) are consumed whole.
	 */
	public final void scenario_invocation(AST _t) throws RecognitionException {
		// Composite invocations each have their own rule; user invocations resolve a path to a
		// scenario.
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case USER_SCENARIO_INVOCATION: {
					user_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_one_of: {
					one_of_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_mix: {
					mix_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_repeat: {
					repeat_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_parallel: {
					parallel_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_serial: {
					serial_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_first_of: {
					first_of_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_call: {
					call_scenario_invocation(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_wait:
				case LITERAL_match:
				case LITERAL_multi_match:
				case LITERAL_if:
				case LITERAL_emit:
				case LITERAL_pass:
				case E_CODE: {
					// The skipped kinds are matched against their own type and passed over whole.
					match(_t, _t.getType());
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * An enum item: its name, then an optional "=" (121) and value expression.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		// The item node is kept so that the walk can resume after it whatever the value contains.
		try { // for error handling
			AST item = _t;
			match(_t, ENUM_ITEM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			// An item without "=" ends right after its name; a missing node counts the same as
			// having no value.
			if (_t != null && _t.getType() == EQUAL) {
				match(_t, EQUAL);
				_t = _t.getNextSibling();
				// The value is walked without an expected type, and its type is dropped.
				expression(_t, null);
				_t = _retTree;
			}
			_t = item;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	// Walks the body of a composite scenario invocation. At least one invocation is required, and
	// any child outside the invocation set ends the loop once one has been walked.
	public final void scenario_invocation_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t266 = _t;
			match(_t, SCENARIO_INVOCATION_BLOCK);
			_t = _t.getFirstChild();
			int _cnt268 = 0;
			_loop268: do {
				if (_t == null)
					_t = ASTNULL;
				// The set decides whether the next child is an invocation; the first child not in
				// it ends the block.
				if ((_tokenSet_4.member(_t.getType()))) {
					scenario_invocation(_t);
					_t = _retTree;
				}
				else {
					if (_cnt268 >= 1) { break _loop268; } else { throw getNoViableAltException(_t);
					}
				}

				_cnt268++;
			} while (true);
			_t = __t266;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks "one_of": an optional label, a block of invocations, and an optional with block tied
	// to the one_of node.
	public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t272 = _t;
			// Kept so that the with block can bind to the field stored on the one_of node.
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_one_of);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LABEL: {
						label(_t);
						_t = _retTree;
						break;
					}
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			// The invocations inside are walked in the current layer; this rule does not change
			// the layer.
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_with: {
						with_block(_t, sc );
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
			_t = __t272;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Walks "mix" with an optional label, an optional argument list, a block of invocations and an
	// optional with block. The arguments are matched against the type of the field stored on the
	// mix node. The layer and determinant are restored on exit, which also undoes any determinant
	// change made by a named argument.
	public final void mix_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;

		// The scope is made before the walk starts; its parts stay null when there is no node or
		// no stored field.
		final HierarchicalScope scope = new HierarchicalScope(null, null, null);
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		try { // for error handling
			AST __t277 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_mix);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sc != null) {
						// The stored field's associated type is what the arguments are matched
						// against, so for a field typed as a scenario struct the expected
						// parameters are that scenario's rand fields.
						scope.element = getTransientResult(RfField.class, sc);
						scope.element = getAssociatedType(scope.element);
						// Argument lookups in this callee use the top determinant, not the current
						// one.
						scope.determinant = RfPackage.TOP_DETERMINANT;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				// After the optional label, the next child must be either the argument list or the
				// invocation block.
				switch (_t.getType()) {
					case LABEL: {
						label(_t);
						_t = _retTree;
						break;
					}
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					case LPAREN: {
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
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					case LPAREN: {
						// The mix node is passed as the call's id, so argument count problems are
						// reported against it.
						arguments(_t, scope, sc);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			// The block is walked after the arguments, so a determinant extended by a named
			// argument is still in force inside it.
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_with: {
						// The with block is tied to the mix node, so it binds to the same field
						// the arguments were matched against.
						with_block(_t, sc );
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
			_t = __t277;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	// Same shape as mix: an optional label, optional arguments matched against the type of the
	// field stored on the parallel node, the invocation block, and an optional with block, with
	// the layer and determinant restored at the end.
	public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		final HierarchicalScope scope = new HierarchicalScope(null, null, null);
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		try { // for error handling
			AST __t281 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, LITERAL_parallel);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sc != null) {
						// The field stored on the parallel node decides which parameters the
						// argument list is checked against.
						scope.element = getTransientResult(RfField.class, sc);
						scope.element = getAssociatedType(scope.element);
						scope.determinant = RfPackage.TOP_DETERMINANT;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LABEL: {
						label(_t);
						_t = _retTree;
						break;
					}
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					case LPAREN: {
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
					case SCENARIO_INVOCATION_BLOCK: {
						break;
					}
					case LPAREN: {
						// Any determinant change made by these arguments lasts through the block
						// and the with block, until the finally block.
						arguments(_t, scope, sc);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			// The invocation block needs at least one entry.
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case LITERAL_with: {
						with_block(_t, sc );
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
			_t = __t281;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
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
 * Performs a semantic walk on the abstract syntax tree and resolves
 * identifiers against the current scope.
 */
  // current scope layer, restored when a rule that changed it returns
    
  // current determinant to be used for resolving the identifiers
  //flag which marks that a coverage declaration is being walked

	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

	// Holds the token types that may start a top-level statement; statements loops while the next
	// child is in this set.
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

	// Same shape as mix and parallel, for "repeat": arguments are matched against the type of the
	// field stored on the repeat node, and the layer and determinant are restored on exit.
	public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
		
		AST repeat_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		
		// The scope context of the with block, i.e. the scope on which to resolve identifiers
		HierarchicalScope scope = new HierarchicalScope(null, null, null);
		
		//  used for walking back the scope on exit
		final Determinant prevDeterminant        = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		// walk back to previous scope on return
		Runnable scopeEntry = null;
		if ( (0==inputState.guessing()) ) {
		     scopeEntry = new Runnable() { public void run() {
		           currentScopeLayer = prevScopeLayer;
		           determinant       = prevDeterminant;
		     }};
		}
		
		try {      
			AST __t242 = _t;
			sc = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_repeat);
			_t = _t.getFirstChild();
			
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (sc != null) {
			              // save statement's scope 
			
			              scope.element     = getTransientResult(RfField.class, sc);   
			              // The stored field is replaced by its associated type, so the argument
			              // list is checked against that type's parameters or rand fields.
			              scope.element     = getAssociatedType(scope.element);
			              scope.determinant = RfPackage.TOP_DETERMINANT;            
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			{
			if (_t == null) _t = ASTNULL;
			// The label is optional; the argument list or the block may come first.
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LPAREN:
			{
				// The repeat node serves as the call's id for argument count checks.
				arguments(_t,scope,sc);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The block is required here; a missing block is a recognition error.
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// The with block is tied to the repeat node.
				with_block(_t,sc);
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
			_t = __t242;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// walk back to previous scope on return
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Same shape as repeat, for "serial": the arguments are matched against the type of the field
	// stored on the serial node, with the layer and determinant restored on exit.
	public final void serial_scenario_invocation(AST _t) throws RecognitionException {
		
		AST serial_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		
		// The scope context of the with block, i.e. the scope on which to resolve identifiers
		HierarchicalScope scope = new HierarchicalScope(null, null, null);
		
		//  used for walking back the scope on exit
		final Determinant prevDeterminant        = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		// walk back to previous scope on return
		Runnable scopeEntry = null;
		if ( (0==inputState.guessing()) ) {
		     scopeEntry = new Runnable() { public void run() {
		           currentScopeLayer = prevScopeLayer;
		           determinant       = prevDeterminant;
		     }};
		}
		
		try {      
			AST __t236 = _t;
			sc = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_serial);
			_t = _t.getFirstChild();
			
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (sc != null) {
			              // save statement's scope 
			
			              scope.element     = getTransientResult(RfField.class, sc);   
			              // The arguments are matched against the associated type of the stored
			              // field, with the top determinant.
			              scope.element     = getAssociatedType(scope.element);
			              scope.determinant = RfPackage.TOP_DETERMINANT;            
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LPAREN:
			{
				// A named argument here may extend the determinant for the rest of this rule.
				arguments(_t,scope,sc);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// The with block binds to the field stored on the serial node.
				with_block(_t,sc);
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
			_t = __t236;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// walk back to previous scope on return
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks "in": an optional label and a path, then a required with block. The resolved element
	// is stored on the in node, and the determinant is set to the path's determinant, so the with
	// block, which keeps the caller's determinant, resolves its members under it. Only the
	// determinant is restored on exit; with_block restores its own layer.
	public final void in_modifier_invocation(AST _t) throws RecognitionException {
		
		AST in_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST in = null;
		AST label_name = null;
		HierarchicalScope hexpr = null;
		
		final Determinant prevDeterminant = this.determinant;
		// walk back to previous determinant on return
		Runnable scopeEntry = null;
		if ( (0==inputState.guessing()) ) {
		  scopeEntry = new Runnable() { public void run() {
		      determinant = prevDeterminant;
		  }};
		}
		
		try {      
			AST __t227 = _t;
			in = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_in);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				// The label node is kept so that its field is excluded when the path's first
				// element is resolved.
				label_name = _t==ASTNULL ? null : _t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			
			// No struct kind is required of the path's last element.
			hexpr = hierarchical_expr(_t,getTransientResult(RfField.class, label_name),null);
			_t = _retTree;
			
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (in != null && hexpr != null) {
			              // Stored on the in node, so with_block can read it back as the field its
			              // block binds to when the element is an RfField.
			              setTransientResult(in, hexpr.element);
			              // Set before the with block is walked, so its members resolve with the
			              // determinant of the path's target.
			              determinant = hexpr.determinant;
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			// The with block is required here, unlike in the user invocations, and it is tied to
			// the in node.
			with_block(_t,in);
			_t = _retTree;
			_t = __t227;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// walk back to previous determinant on return
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks a cover declaration: zero or more cover arguments, with the coverage flag set while
	// they are walked. The flag is cleared in the finally block by setting it to false, not by
	// restoring a saved value.
	public final void cover_declaration(AST _t) throws RecognitionException {
		
		AST cover_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  // Set before the children are walked, so identifier resolution inside the cover
		  // arguments sees the flag.
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t160 = _t;
			AST tmp182_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_cover);
			_t = _t.getFirstChild();
			{
			_loop162:
			do {
				if (_t == null) _t = ASTNULL;
				// Cover arguments are walked while the next child is in the cover-argument set;
				// none at all is allowed.
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop162;
				}
				
			} while (true);
			}
			_t = __t160;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks one option of a cover, record or trace declaration. Ranges, expressions, identifiers
	// and strings are walked according to the option's keyword, and none of their results is kept.
	public final void cover_argument(AST _t) throws RecognitionException {
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_buckets:
			{
				AST __t165 = _t;
				match(_t,LITERAL_buckets);
				_t = _t.getFirstChild();
				{
				int _cnt167=0;
				_loop167:
				do {
					if (_t == null) _t = ASTNULL;
					// Buckets need at least one range or list, and each is walked without an
					// expected type.
					if ((_t.getType()==RANGE_EXPR || _t.getType()==LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt167>=1 ) { break _loop167; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt167++;
				} while (true);
				}
				_t = __t165;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_disable:
			{
				AST __t170 = _t;
				match(_t,LITERAL_disable);
				_t = _t.getFirstChild();
				{
				if (_t == null) _t = ASTNULL;
				// Only the literals true and false are accepted after "disable".
				switch ( _t.getType()) {
				case LITERAL_false:
				{
					match(_t,LITERAL_false);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_true:
				{
					match(_t,LITERAL_true);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_exp:
			{
				AST __t171 = _t;
				match(_t,LITERAL_exp);
				_t = _t.getFirstChild();
				// These expression options are walked without an expected type.
				expression(_t);
				_t = _retTree;
				_t = __t171;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_event:
			{
				AST __t172 = _t;
				match(_t,LITERAL_event);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_every:
			{
				AST __t173 = _t;
				match(_t,LITERAL_every);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t173;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_ignore:
			{
				AST __t174 = _t;
				match(_t,LITERAL_ignore);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t174;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_items:
			{
				AST __t175 = _t;
				match(_t,LITERAL_items);
				_t = _t.getFirstChild();
				{
				_loop177:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==ID)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop177;
					}
					
				} while (true);
				}
				_t = __t175;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_name:
			{
				AST __t178 = _t;
				match(_t,LITERAL_name);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t178;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_override:
			{
				AST __t179 = _t;
				match(_t,LITERAL_override);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t179;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_range:
			{
				AST __t182 = _t;
				match(_t,LITERAL_range);
				_t = _t.getFirstChild();
				{
				int _cnt188=0;
				_loop188:
				do {
					if (_t == null) _t = ASTNULL;
					// Each range may be followed by a unit node, which is consumed here without
					// being resolved.
					if ((_t.getType()==RANGE_EXPR || _t.getType()==LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
						{
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case NULL_TREE_LOOKAHEAD:
						case RANGE_EXPR:
						case LIST_EXPR:
						{
							break;
						}
						case UNIT:
						{
							match(_t,UNIT);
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
					else {
						if ( _cnt188>=1 ) { break _loop188; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt188++;
				} while (true);
				}
				_t = __t182;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_text:
			{
				AST __t180 = _t;
				match(_t,LITERAL_text);
				_t = _t.getFirstChild();
				// Text and title options take a string literal, which may hold embedded
				// expressions.
				string(_t);
				_t = _retTree;
				_t = __t180;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_title:
			{
				AST __t181 = _t;
				match(_t,LITERAL_title);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t181;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_unit:
			{
				AST __t198 = _t;
				match(_t,LITERAL_unit);
				_t = _t.getFirstChild();
				// The unit option names a single identifier, which is only matched here.
				identifier(_t);
				_t = _retTree;
				_t = __t198;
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
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks a record declaration, sharing the cover arguments and the coverage flag handling with
	// cover_declaration.
	public final void record_declaration(AST _t) throws RecognitionException {
		
		AST record_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  // The flag is turned on for the record's arguments and set back to false in the finally
		  // block.
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t207 = _t;
			AST tmp206_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_record);
			_t = _t.getFirstChild();
			{
			_loop209:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop209;
				}
				
			} while (true);
			}
			_t = __t207;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks a trace declaration with the same argument set and coverage flag handling as cover and
	// record.
	public final void trace_declaration(AST _t) throws RecognitionException {
		
		AST trace_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  // On for the arguments, off again in the finally block.
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t283 = _t;
			AST tmp207_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_trace);
			_t = _t.getFirstChild();
			{
			_loop285:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop285;
				}
				
			} while (true);
			}
			_t = __t283;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks the STATEMENTS root: zero or more top-level statements, each chosen by the statement
	// set.
	public final void statements(AST _t) throws RecognitionException {
		
		AST statements_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t29 = _t;
			match(_t,STATEMENTS);
			_t = _t.getFirstChild();
			{
			_loop31:
			do {
				if (_t == null) _t = ASTNULL;
				// A child outside the statement set ends the file's walk; any remaining siblings
				// are not visited.
				if ((_tokenSet_6.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop31;
				}
				
			} while (true);
			}
			_t = __t29;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Hands each top-level statement to its rule. Rules that enter a scope reset the walker to the
	// file layer when they return, so each statement starts from the same state.
	public final void statement(AST _t) throws RecognitionException {
		
		AST statement_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_modifier:
			{
				modifier_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_struct:
			{
				struct_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_type:
			{
				enum_type_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_ENUM:
			{
				extend_enum_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_STRUCT:
			{
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_scenario:
			{
				scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_SCENARIO:
			{
				extend_scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_actor:
			{
				actor_statement(_t);
				_t = _retTree;
				break;
			}
			case IMPORT:
			{
				import_statement(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				// Embedded code at top level is consumed as one node.
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				// Any other node is reported and skipped by the catch below.
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks an enum type declaration: the type name, then zero or more items whose value
	// expressions are walked without an expected type.
	public final void enum_type_statement(AST _t) throws RecognitionException {
		
		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t37 = _t;
			match(_t,LITERAL_type);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			_loop39:
			do {
				if (_t == null) _t = ASTNULL;
				// Items are walked until the first child that is not ENUM_ITEM.
				if ((_t.getType()==ENUM_ITEM)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop39;
				}
				
			} while (true);
			}
			_t = __t37;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks an extension of an enum type: the name, then zero or more new items, in the same way
	// as enum_type_statement.
	public final void extend_enum_statement(AST _t) throws RecognitionException {
		
		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t49 = _t;
			match(_t,EXTEND_ENUM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			_loop51:
			do {
				if (_t == null) _t = ASTNULL;
				// Each added item may carry its own value expression.
				if ((_t.getType()==ENUM_ITEM)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop51;
				}
				
			} while (true);
			}
			_t = __t49;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	// Walks an import: the FILE_PATH child is matched, and the path is not resolved here.
	public final void import_statement(AST _t) throws RecognitionException {
		
		AST import_statement_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t213 = _t;
			match(_t,IMPORT);
			_t = _t.getFirstChild();
			AST tmp213_AST_in = _t;
			// Exactly one path child is expected; anything else is a recognition error that is
			// reported and skipped.
			match(_t,FILE_PATH);
			_t = _t.getNextSibling();
			_t = __t213;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	

// This file shows part of the SemanticWalker class. This part holds the token name table
// and the prebuilt token bit sets used by the tree walker.

    public static final String[] _tokenNames = {
        "<0>",
        "EOF",
        "<2>",
        "NULL_TREE_LOOKAHEAD",
        "\"actor\"",
        "\"and\"",
        "\"buckets\"",
        "\"call\"",
        "\"cover\"",
        "\"def\"",
        "\"default\"",
        "\"disable\"",
        "\"do\"",
        "\"else\"",
        "\"emit\"",
        "\"exp\"",
        "\"empty\"",
        "\"external\"",
        "\"extend\"",
        "\"event\"",
        "\"every\"",
        "\"false\"",
        "\"first_of\"",
        "\"for\"",
        "\"if\"",
        "\"ignore\"",
        "\"import\"",
        "\"in\"",
        "\"items\"",
        "\"is\"",
        "\"keep\"",
        "\"list\"",
        "\"match\"",
        "\"mix\"",
        "\"modifier\"",
        "\"multi_match\"",
        "\"name\"",
        "\"not\"",
        "\"null\"",
        "\"of\"",
        "\"on\"",
        "\"one_of\"",
        "\"or\"",
        "\"override\"",
        "\"parallel\"",
        "\"pass\"",
        "\"range\"",
        "\"repeat\"",
        "\"record\"",
        "\"sample\"",
        "\"scenario\"",
        "\"serial\"",
        "\"set\"",
        "\"soft\"",
        "\"struct\"",
        "\"text\"",
        "\"title\"",
        "\"then\"",
        "\"type\"",
        "\"trace\"",
        "\"true\"",
        "\"try\"",
        "\"undefined\"",
        "\"unit\"",
        "\"until\"",
        "\"wait\"",
        "\"weighted\"",
        "\"with\"",
        "\"$e_code\"",
        "\"$end\"",
        "E_CODE",
        "EOL",
        "INDENT",
        "DEDENT",
        "STRING_PART",
        "STRING_END",
        "STATEMENTS",
        "UNIT",
        "ENUM_ITEM",
        "EXTEND_ENUM",
        "EXTEND_STRUCT",
        "EXTEND_SCENARIO",
        "UNARY_PLUS",
        "UNARY_MINUS",
        "UNARY_LNOT",
        "RANGE_EXPR",
        "RANGE_LEXPR",
        "RANGE_REXPR",
        "LIST_EXPR",
        "CAST_OPERATOR",
        "HIERARCHICAL_EXPR",
        "QUALIFIED_EVENT",
        "QUALIFIED_NAME",
        "DATA_TYPE",
        "LABEL",
        "LABEL_PATH_EXPR",
        "STRUCT_MEMBERS_BLOCK",
        "SCENARIO_INVOCATION_BLOCK",
        "FIELD_DECLARATION",
        "USER_SCENARIO_INVOCATION",
        "USER_MODIFIER_INVOCATION",
        "PARAMETER",
        "ARGUMENT",
        "ARGUMENT_NAME",
        "QUALIFIER",
        "INVALID_CHARS",
        "KEYWORD",
        "INVALID_CHAR",
        "VALID_CHAR",
        "WS",
        "WS_NL_START",
        "SL_COMMENT",
        "ML_COMMENT",
        ",",
        ";",
        "(",
        ")",
        "[",
        "]",
        "{",
        "}",
        "=",
        "+",
        "-",
        "&",
        "|",
        "^",
        "~",
        "!",
        ":",
        "?",
        "<",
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
        "@",
        "=>",
        "ID",
        "STRING_SPLIT",
        "NEWLINE",
        "END_OF_FILE",
        "RAW_NEWLINE",
        "NUMBER_DEC",
        "NUMBER_HEX",
        "NUMBER_REAL",
        "NUMBER",
        "IMPORT",
        "FILE_PATH",
        "E_CODE_SECTION"
    };

    // Each array holds token-type bits for an antlr BitSet, with bit n of the whole array (bit n
    // mod 64 of word n/64) set when token type n is in the set. The first table feeds _tokenSet_0,
    // the struct member test.
    private static final long[] mk_tokenSet_0() {
        long[] data = { 582408029094810368L, 85899411521L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_1, the set of tokens accepted as with-block members.
    private static final long[] mk_tokenSet_1() {
        long[] data = { 576743328008110336L, 68719476801L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_2, the set of tokens that can start an expression.
    private static final long[] mk_tokenSet_2() {
        long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_3, the set of tokens allowed after a range or list inside an expression.
    private static final long[] mk_tokenSet_3() {
        long[] data = { 1152926177667579944L, 864691137279691780L, 16814076L, 0L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_4, the set of tokens that can start a scenario invocation.
    private static final long[] mk_tokenSet_4() {
        long[] data = { 2447560149057664L, 34359738434L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_5, the set of tokens that can start a cover argument.
    private static final long[] mk_tokenSet_5() {
        long[] data = { -9115206411937609664L, 0L, 0L};
        return data;
    }
    // Feeds _tokenSet_6, the set of tokens that can start a top-level statement.
    private static final long[] mk_tokenSet_6() {
        long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L};
        return data;
    }

}
