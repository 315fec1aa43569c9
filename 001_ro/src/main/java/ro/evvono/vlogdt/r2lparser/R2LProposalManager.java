/*
 * Computes SystemVerilog code-completion proposals for the editor cursor. getResultContainer
 * parses the text before the offset and resolves any qualified prefix ending in "." or "::"
 * through hierarchical-identifier resolution, with a fallback to R2LWalker. The walker calls back
 * into the overridden lookup, find and resolve methods here. Those methods gather matching model
 * elements through addElementsWithPrefix or scopeSearch into duplicate-free proposal lists that
 * carry ranking strategies, and toElementArray sorts them into arrays. Every prefix test shares
 * the matchFlags mask built in the constructors, and the search methods also read the inherited
 * scope, project, file, document, offset and lineNumber fields.
 */
package ro.evvono.vlogdt.r2lparser;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.r2lparser.DVTR2LCompletionProposal;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAmbiguous;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovercrossDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfCoverpointDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFragment;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionCallDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGeneratesContainer;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamespaceElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistration;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEUtils;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FieldModel;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.NoDuplicateList;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.r2lparser.contexts.R2LContextUtils;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LDemoteClassStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LDemoteFunctionStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LDemotePackageStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LEnumConstStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LLRUStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPrefixStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromoteConstraintOverrideStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromoteFunctionImplementationStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromoteLogicFieldStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromotePortStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromotePureVirtualMethodStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromoteRegFieldStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPromoteWireFieldStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LScopeStrategy;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LTypeCompatibilityStrategy;
import ro.evvono.vlogdt.ui.editor.override.GetterSetterMethodsUtils;
import ro.evvono.vlogdt.ui.editor.override.OverrideConstraintsUtilsCommon;
import ro.evvono.vlogdt.ui.editor.override.OverrideMethodsUtilsCommon;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Completion manager handed to R2LWalker as its callback target; each public find/lookup/resolve
 * method returns a non-empty array in most cases, using a single R2LNoProposalElement when nothing
 * matches, while a few return null instead (findElementsAtLevel, findPrefixedElements,
 * findMatchingEndBlock, findDesignElements, findSourceFiles).
 */
public class R2LProposalManager extends R2LManager {

    /**
     * Bit mask passed unchanged to every prefix comparison (DVTStringUtil.matchesWithFlags,
     * getElementsWithPrefix and the implicit this/super lookups), so all searches in one manager
     * share the same matching mode; it is fixed once in the constructor.
     */
    private int matchFlags;

    /**
     * When true, scopeSearch, addScopeSymbols, addClassMembers, findNamedElements and
     * collectPrioritizedProposals add predefinedFunctionFilter(false) to their filters; only the
     * first constructor sets it.
     */
    private boolean hidePredefinedFunctions;

    /**
     * Editor-side constructor: start and end offset are both the cursor offset, progress is a
     * NullProgressMonitor, and the four completion preferences are read from the plugin's LSP
     * store.
     */
    public R2LProposalManager(DVTEditor editor, RfProject rfOwnerProject, IRfScope thisOneScope, RfInstance vrmInstance, ParserPath filePath, IDocument document, int offset) {
        super(editor, rfOwnerProject, thisOneScope, vrmInstance, filePath, document, offset, offset, new NullProgressMonitor());
        boolean caseInsensitive = VlogPlugin.getInstance().getLspStore().getBoolean("ca.ignore_case");
        boolean camelcase = VlogPlugin.getInstance().getLspStore().getBoolean("ca.camel_case");
        boolean prefixIncludes = VlogPlugin.getInstance().getLspStore().getBoolean("ca.prefix_match");
        hidePredefinedFunctions = VlogPlugin.getInstance().getLspStore().getBoolean("ca.hide_predefined_functions");
        // Example: ignore_case on, camel_case off, prefix_match off gives 0x20 | 8 | 0 | 2 = 42,
        // because the last bit is set whenever camel case is off or prefix matching is on; with
        // camel case on and prefix matching off it is 0x20 | 8 | 4 = 44.
        this.matchFlags = 0x20 |
                (caseInsensitive ? 8 : 0) |
                (camelcase ? 4 : 0) |
                (prefixIncludes || !camelcase ? 2 : 0);
    }

    /**
     * Caller-supplied constructor that ignores the LSP store: the mask starts at 48 and gains 0x40
     * only for camelcase, so it is 48 or 112, and hidePredefinedFunctions keeps its default false.
     */
    public R2LProposalManager(DVTEditor editor, RfProject fileProject, IRfScope scope, RfInstance instance, ParserPath file, IDocument document, int offset,
                              boolean caseInsensitive, boolean camelcase, IProgressMonitor progress) {
        super(editor, fileProject, scope, instance, file, document, offset, offset, progress);
        this.matchFlags = 48;
        if (camelcase) {
            this.matchFlags |= 0x40;
        }
    }

    /**
     * Member-access operator searched for in the typed prefix to decide whether hierarchical
     * resolution is needed.
     */
    private static final String DOT_OPERATOR = ".";
    /**
     * Class/package scope operator; checked alongside DOT_OPERATOR, and whichever occurs last
     * splits the prefix.
     */
    private static final String SCOPE_OPERATOR = "::";
    /**
     * Marker looked up in the enclosing call's name so a "randomize ... with" constraint can be
     * re-qualified with the object it randomizes.
     */
    private static final String RANDOMIZE_KEYWORD = "randomize";
    /**
     * Appended after the last operator so the pattern parser always sees a complete final segment;
     * the real partial identifier is carried separately in offText.
     */
    private static final String DUMMY_PREFIX = "dummy_prefix";

    /**
     * Parses the text before the cursor, resolves it to a result container and post-processes it:
     * an empty unqualified result falls back to a plain scope search, a still-empty result becomes
     * a single R2LNoProposalElement, and encrypted or internal elements are dropped at the end.
     * Any exception is logged and yields null.
     */
    @Override
    public R2LResultContainer getResultContainer() {
        try {
            // Without a current scope there is no starting point for any lookup, so no container
            // is produced at all.
            if (scope == null) {
                return null;
            }

            R2LScopeContainer startContainer = new R2LScopeContainer(scope);
            R2LWalker walker = new R2LWalker(this);
            R2LTokenizer tokenizer = new R2LTokenizer(scope, project, parserPath, document, offset, lineNumber, false);
            R2LParser parser = new R2LParser(tokenizer, project.getProject(), false);

            // Must run before getPrefixText and getAST are read, since both come from this parse.
            parser.parse();

            // Starts with an empty offText and the current scope's named element as the location
            // used for hid resolution and randomize-with detection.
            R2LResultContainer ctx = resolveQualifiedContainer(startContainer, walker, parser, parser.getPrefixText(), "", scope.getNamedElement(),
                    parser.getAST());
            // Fallback runs only when the character before the cursor is not an identifier
            // character (offset 0 counts as a space) and resolution gave nothing, or gave a
            // non-partial, result-free, message-free container; e.g. typing after "(" qualifies,
            // typing after "fo" does not.
            if (!Character.isJavaIdentifierPart(offset > 0 ? document.getChar(offset - 1) : ' ')
                    && (ctx == null || (!ctx.partial && !ctx.hasResults() && ctx.hasNoMessages()))) {
                // Keeps any messages and the resolved name from the failed attempt so the
                // replacement container still reports them and filters by the same prefix.
                List<String> messages = ctx != null ? ctx.messages : null;
                String prefix = ctx != null && ctx.name != null ? ctx.name : "";
                ctx = new R2LResultContainer();
                // Context kind 100 with access kind -1 completes from the starting scope itself,
                // using the remembered prefix and no extra options.
                ctx.elements = R2LContextUtils.createContext(this, startContainer, startContainer, null, 100).completeElements(-1, prefix, false, false, false,
                        false, false, false);
                ctx.name = prefix;
                ctx.messages = messages;
                // Resolver is anchored on the current instance when one exists, otherwise on the
                // scope's named element, with depth value 8.
                ctx.resolver = RfTypesResolver.forProject(instance != null ? instance : scope.getNamedElement(), project, 8);
            }
            // A non-partial container with no results is replaced by one holding only
            // R2LNoProposalElement, so callers can tell "nothing found" from a null failure.
            if (ctx != null && !ctx.partial && !ctx.hasResults()) {
                List<String> messages = ctx.messages;
                ctx = new R2LResultContainer();
                ctx.elements = new RfNamedElement[] {new R2LNoProposalElement()};
                ctx.name = "";
                ctx.messages = messages;
                ctx.resolver = RfTypesResolver.forProject(instance != null ? instance : scope.getNamedElement(), project, 8);
            }
            // Every surviving container is re-pointed at the current scope before its elements are
            // filtered.
            if (ctx != null) {
                ctx.scope = scope;
                ctx.elements = filterEncryptedElements(ctx.elements);
            }
            return ctx;

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * Handles prefixes containing "." or "::": it splits off the partial last segment into
     * offText, resolves the qualifier with the last build invocation's keyword sets, and
     * dispatches on the AST node type to the matching finder. Any step that cannot resolve falls
     * back to resolveWalkedContainer, except when no invocations exist, where it returns null.
     */
    private R2LResultContainer resolveQualifiedContainer(R2LScopeContainer parentContainer, R2LWalker walker, R2LParser parser, String text, String offText,
                                                         RfNamedElement locationScope, AST thisOneAST) throws RecognitionException {
        // Plain identifiers (or empty text) need no hierarchical resolution; the walker alone
        // handles them.
        if (text == null || text.isEmpty() || (!text.contains(DOT_OPERATOR) && !text.contains(SCOPE_OPERATOR))) {
            return resolveWalkedContainer(parentContainer, walker, thisOneAST);
        }
        boolean queryConstraint = false;
        // Detects the cursor inside the action block of a function call that has a with clause,
        // i.e. a "randomize() with" constraint.
        if (locationScope instanceof RfActionBlock && locationScope.getEnclosingScope() instanceof RfFunctionCall
                && ((RfFunctionCall) locationScope.getEnclosingScope()).hasWith()) {
            queryConstraint = true;
        }

        if (queryConstraint) {
            // Example: enclosing call "pkt.randomize" and typed "addr." gives pos 4, so text
            // becomes "pkt.addr."; a call named just "randomize" adds nothing because pos is 0.
            String funcName = locationScope.getEnclosingScope().getName();
            int pos = funcName.indexOf(RANDOMIZE_KEYWORD);
            if (pos != -1) {
                text = funcName.substring(0, pos) + text;
            }
        }

        // A trailing operator means nothing of the last segment is typed yet, so offText keeps the
        // value passed in (empty from getResultContainer) and only the dummy segment is added.
        if (text.endsWith(DOT_OPERATOR) || text.endsWith(SCOPE_OPERATOR)) {
            text = text + DUMMY_PREFIX;
        } else {

            // Example: "a.b::c" gives pointPos 1 and colonPos 3, the colon wins, offText is "c"
            // and text becomes "a.b::dummy_prefix"; "obj.fi" gives offText "fi" and text
            // "obj.dummy_prefix".
            int pointPos = text.lastIndexOf(DOT_OPERATOR);
            int colonPos = text.lastIndexOf(SCOPE_OPERATOR);
            if (pointPos != -1 && colonPos != -1) {
                boolean dotIsLast = colonPos < pointPos;
                offText = text.substring(dotIsLast ? pointPos + DOT_OPERATOR.length() : colonPos + SCOPE_OPERATOR.length()).trim();
                text = text.substring(0, dotIsLast ? pointPos + DOT_OPERATOR.length() : colonPos + SCOPE_OPERATOR.length()) + DUMMY_PREFIX;
            } else if (colonPos != -1) {
                offText = text.substring(colonPos + SCOPE_OPERATOR.length()).trim();
                text = text.substring(0, colonPos + SCOPE_OPERATOR.length()) + DUMMY_PREFIX;
            } else if (pointPos != -1) {
                offText = text.substring(pointPos + DOT_OPERATOR.length()).trim();
                text = text.substring(0, pointPos + DOT_OPERATOR.length()) + DUMMY_PREFIX;
            }
        }

        // Keyword sets and tool compatibility come from build invocations; with none configured
        // the method returns null rather than falling back to the walker.
        List<Invocation> invs = BuildConfigManager.getInvocations(this.project.getProject());
        if (invs == null || invs.isEmpty()) {
            return null;
        }

        // Only the last invocation in the list supplies keyword sets and compatibility for
        // parsing.
        Invocation invocation = invs.get(invs.size() - 1);

        IHidObject hid = RfMixedLangManager.getInstance().parsePattern(text, BuildConfigManager.getDefaultKeywordSet(invocation),
                BuildConfigManager.getExtensionKeywordSetMap(invocation), invocation.getToolCompat(), false, project);
        // Anything other than an RfHid (for example an access-only pattern) goes through the
        // walker instead.
        if (!(hid instanceof RfHid)) {
            return resolveWalkedContainer(parentContainer, walker, thisOneAST);
        }
        // Depth value 40 here matches the default resolver used by resolveWalkedContainer.
        RfTypesResolver resolver = RfTypesResolver.forProject(locationScope, project, 40);
        // Resolution is guarded by an evaluation guardian for the RANGE zone rooted at the current
        // scope, so the hid's elements and accesses are filled in before resolveHidElement reads
        // them.
        resolver.resolveHidInContext(hid, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this.scope.getNamedElement(), null, true, project.getELManager()), locationScope.getParserPath(), false);
        // The element whose members are offered after the operator, taken from the parent access's
        // type or the parent's associated type.
        IRfNamedElement resolved = resolveHidElement((RfHid) hid, resolver);
        if (resolved == null) {
            return resolveWalkedContainer(parentContainer, walker, thisOneAST);
        }
        R2LScopeContainer tmpContainer = new R2LScopeContainer(resolved);
        // Records the nearest named element along the parent chain, the qualifier as written,
        // separately from the scope whose members are listed.
        tmpContainer.type = getParentNamedElement((RfHid) hid);
        // An interface port (or a port of the predefined "interface" class) is narrowed to the
        // concrete interface bound to it in the elaborated design, when that binding is unique.
        if ((tmpContainer.scopeElement instanceof RfInterface
                || (tmpContainer.scopeElement instanceof RfPredefinedClass && tmpContainer.scopeElement.getName().equals("interface")))
                && tmpContainer.type instanceof IRfPortElement) {
            resolveInstancePort(tmpContainer);
        }
        // For access kind 2 on a specialized class whose qualifier is the generic, non-predefined
        // class itself, the qualifier is replaced by the specialization so later type checks
        // compare the specialized form.
        if (((RfHid) hid).getParentAccess().getAccessKind() == 2 && resolved instanceof RfSpecializedClass && tmpContainer.type instanceof RfClass
                && !tmpContainer.type.isPredefined() && tmpContainer.type.equals(((RfSpecializedClass) resolved).getGenericClass())) {
            tmpContainer.type = (RfNamedElement) resolved;
        }
        // scopeSearch reads this flag and wraps the scope in R2LRandWrapper when the qualifier is
        // rand or randc.
        tmpContainer.randomized = tmpContainer.type != null && (tmpContainer.type.isRand() || tmpContainer.type.isRandc());

        // Root-first qualifier names; scopeSearch and computeAccessModifier use their count and
        // first entry, and the result container reports them as messages.
        tmpContainer.names = getHidPath((RfHid) hid);
        IRfNamedElement[] elements = null;
        // AST node type 164 asks for type-level elements, 169 for scoped elements of the enclosing
        // scope, 167 for field elements named after the resolved element, 168 for hierarchical
        // arguments via a fresh walk, 161 and 165 for context completion.
        if (thisOneAST != null && thisOneAST.getType() == 164) {
            elements = findElementsAtLevel(tmpContainer, ((RfHid) hid).getParentAccess().getAccessKind(), offText, false);
        } else if (thisOneAST != null && thisOneAST.getType() == 169) {
            elements = findScopedElements(scope.getName(), tmpContainer, offText);
        } else if (thisOneAST != null && thisOneAST.getType() == 167) {
            elements = findFieldElements(new R2LScopeContainer(scope), null, resolved.getName(), offText, false, false);
        } else if (thisOneAST != null && thisOneAST.getType() == 168) {
            // The walk fills the walker's path parts, last name and container, which the
            // hierarchical resolution consumes next.
            walker.walk(thisOneAST, parentContainer);

            List<String> parts = walker.getPathParts();
            String name = walker.getLastName();
            elements = resolveHierarchicalElements(walker.getContainer(), tmpContainer, null, ((RfHid) hid).getParentAccess().getAccessKind(), parts, name,
                    offText, false);
        } else if (thisOneAST != null && thisOneAST.getType() == 161) {
            // For node type 161 a second hid is parsed from the parser's hid text, and its
            // resolved type becomes the type context for completion.
            String text2 = parser.getHidText();

            IHidObject hid2 = RfMixedLangManager.getInstance().parsePattern(text2, BuildConfigManager.getDefaultKeywordSet(invocation),
                    BuildConfigManager.getExtensionKeywordSetMap(invocation), invocation.getToolCompat(), false, project);

            R2LScopeContainer typeContainer = null;
            if (hid2 instanceof RfHid) {
                RfTypesResolver argResolver = RfTypesResolver.forProject(locationScope, project, 40);
                argResolver.resolveHidInContext(hid2, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this.scope.getNamedElement(), null, true, project.getELManager()), locationScope.getParserPath(),
                        false);
                IRfNamedElement e = ((RfHid) hid2).getElement();
                // A field's type is followed through aliases and, for computed list types, to the
                // occurrence's associated type without last-level parameters, so completion sees
                // the element type rather than the container.
                if (e instanceof RfField) {
                    e = ((RfField) e).getAssociatedType(argResolver);
                    if (e instanceof RfTypeAlias) {
                        e = ((RfTypeAlias) e).getTranslatedType(argResolver);
                    }
                    if (e instanceof RfComputedListType) {
                        RfNamedElement occurence = ((RfComputedListType) e).getOccurrence();
                        if (occurence instanceof RfAssociatedType) {
                            e = ((RfAssociatedType) occurence).getAssociatedTypeNoLastLevelParams();
                        }
                    }
                    typeContainer = new R2LScopeContainer(e);
                    typeContainer.type = (RfNamedElement) ((RfHid) hid2).getElement();
                    typeContainer.names = getHidPath((RfHid) hid2);
                }
            } else if (hid2 instanceof RfHidAccess) {
                // Access-only patterns resolve with the current scope's resolver (depth value 8)
                // and take the access's associated type; names are rebuilt root-first from the
                // parent hid chain.
                RfHidAccess typedAccess = (RfHidAccess) hid2;
                RfTypesResolver resolver2 = RfTypesResolver.forProject(this.scope.getNamedElement(), project, 8);
                resolver2.resolveHidInContext(typedAccess, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this.scope.getNamedElement(), null, true, project.getELManager()),
                        this.scope.getNamedElement().getParserPath(), false);
                IRfNamedElement e = typedAccess.getAssociatedType();
                typeContainer = new R2LScopeContainer(e);
                typeContainer.type = (RfNamedElement) typedAccess.getParentHid().getElement();
                List<String> names = new ArrayList<>();
                typeContainer.names = names;

                Hid p = typedAccess.getParentHid();
                while (p != null) {
                    names.add(0, p.getName());
                    p = p.getParentHid();
                }
            }

            // Context kind 161 completes with the parent access kind and offText; the enum flag is
            // set only when the resolved scope is an enum struct.
            elements = R2LContextUtils.createContext(this, new R2LScopeContainer(scope), tmpContainer, typeContainer, 161)
                    .completeElements(((RfHid) hid).getParentAccess().getAccessKind(), offText, false, false, true, false,
                            tmpContainer != null && tmpContainer.scopeElement instanceof RfStruct && ((RfStruct) tmpContainer.scopeElement).isEnum(), false);
        } else if (thisOneAST != null && thisOneAST.getType() == 165) {
            // Context kind 165 uses only the resolved scope container and sets the last completion
            // option instead of the enum option.
            elements = R2LContextUtils.createContext(this, new R2LScopeContainer(scope), tmpContainer, null, 165)
                    .completeElements(((RfHid) hid).getParentAccess().getAccessKind(), offText, false, false, false, false, false, true);
        }
        // Any AST type without a branch above, or a finder that returns null, falls back to the
        // walker so completion still produces something.
        if (elements == null) {
            return resolveWalkedContainer(parentContainer, walker, thisOneAST);
        }
        R2LResultContainer container = new R2LResultContainer();
        container.elements = elements;
        container.scopeElement = resolved;
        container.resolver = resolver;
        container.name = offText;
        // The qualifier path is placed in messages, so getResultContainer's no-result checks see a
        // non-empty message list for qualified prefixes.
        container.messages = tmpContainer.names;
        return container;
    }

    /**
     * Walks parents from nearest to farthest and inserts each at index 0, so nearest parent p1 and
     * its parent p2 give [p2, p1]; a hid without parents gives an empty list.
     */
    private List<String> getHidPath(RfHid rfHid) {
        List<String> names = new ArrayList<>();

        Hid p = rfHid.getParentHid();
        while (p != null) {
            names.add(0, p.getName());
            p = p.getParentHid();
        }
        return names;
    }

    /**
     * Narrows an interface port to the interface instance bound to it, but only when every
     * elaborated instance of the port's owner agrees on the specialization. Missing owner, project
     * or elaboration memory leaves the container unchanged.
     */
    private void resolveInstancePort(R2LScopeContainer tmpContainer) {
        final RfNamedElement owner = tmpContainer.type.getEnclosingScope();
        if (!(owner instanceof IRfDesignElement)) {
            return;
        }
        final IRfPortElement port = (IRfPortElement) tmpContainer.type;
        IRfSingleLangProject prj = ((IRfDesignElement) owner).getRfProject();

        if (prj == null) {
            return;
        }
        IELMemory memory = RfMixedLangManager.getInstance().getELMemory(prj.getProject());
        if (memory == null) {
            return;
        }
        // One-element array so the anonymous visitor can update the shared result.
        final ELInstance[] instance = new ELInstance[1];
        memory.visitAll(new IELMemory.IELMemoryVisitor() {

            @Override
            public boolean visitInstance(ElementPath name, ELInstance i) {
                // Identity comparison: only instances whose named element is exactly the port's
                // owner take part.
                if (i.getNamedElement(false) == (IRfScopeElement) owner) {
                    ELInterfacePortInstance pInstance = i.getPortInstance(port.getName());
                    ELInstance ii = pInstance != null ? pInstance.getInstance() : null;
                    // The first matching instance sets the candidate; when that instance has no
                    // binding the slot stays null and the next matching instance can fill it.
                    if (instance[0] == null) {
                        instance[0] = ii;
                        return true;
                    }
                    // A later match with no binding or a different specialization clears the
                    // candidate and stops the visit, so an ambiguous port is not narrowed.
                    if (ii == null || !instance[0].getSpecialization().equals(ii.getSpecialization())) {
                        instance[0] = null;
                        return false;
                    }
                }
                return true;
            }
        });
        // On agreement the scope becomes the bound interface's named element; otherwise the
        // declared interface stays.
        if (instance[0] != null) {
            tmpContainer.scopeElement = instance[0].getNamedElement(false);
        }
    }

    /**
     * Walks the AST from the given container and gives the result a default resolver when the
     * walker left none; a null tree yields null.
     */
    private R2LResultContainer resolveWalkedContainer(R2LScopeContainer container, R2LWalker walker, AST tree) throws RecognitionException {
        if (tree == null) {
            return null;
        }
        R2LResultContainer result = walker.walk(tree, container);
        if (result.resolver == null) {
            // Anchored on the current instance when present so the resolver also knows the
            // instance context set on the next lines.
            result.resolver = RfTypesResolver.forProject(instance != null ? instance : scope.getNamedElement(), project, 40);
            if (instance != null) {
                result.resolver.setCurrentElement(instance, scope.getNamedElement(), false, false);
            }
        }
        return result;
    }

    /**
     * Returns the parent hid's element when it is an RfNamedElement, otherwise the first such
     * element further up; the hid must have a parent, and null means none was found.
     */
    private RfNamedElement getParentNamedElement(RfHid hid) {
        Hid parent = hid.getParentHid();
        IRfNamedElement e = parent.getElement();
        if (e instanceof RfNamedElement) {
            return (RfNamedElement) e;
        }
        for (Hid p = parent.getParentHid(); p != null; p = p.getParentHid()) {
            IRfNamedElement pe = p.getElement();
            if (pe instanceof RfNamedElement) {
                return (RfNamedElement) pe;
            }
        }
        return null;
    }

    /**
     * Picks the scope whose members follow the operator: the parent access's associated type when
     * set, otherwise the parent element's associated type; null when neither yields one.
     */
    private IRfNamedElement resolveHidElement(RfHid hid, RfTypesResolver resolver) {
        HidAccess access = hid.getParentAccess();
        if (access != null && access.getAssociatedType() != null) {
            IRfNamedElement e = access.getAssociatedType();
            // A generate block is swapped for the generates container of the same name in its
            // enclosing scope, so all of its branches are searched.
            if (e instanceof RfGenerateBlock) {
                IRfNamedElement enclosingScope = (IRfNamedElement) e.getEnclosingScope();
                IRfNamedElement cc = enclosingScope.getLocalMember(DVTRfUtils.MEMBERS_OTHERS, e.getName(), null);
                if (cc instanceof RfGeneratesContainer) {
                    return cc;
                }
            }
            // For an unbounded array the element type is listed, not the array itself.
            if (e instanceof IRfListType && ((IRfListType) e).isUnboundedArray()) {
                return ((IRfListType) e).getAssociatedType();
            }
            return e;
        } else {
            Hid p = hid.getParentHid();
            if (p != null) {
                IRfNamedElement e = p.getElement();
                if (e instanceof RfAssociatedType) {
                    // RfTypesResolver.copyOf(resolver) is passed rather than the resolver itself.
                    IRfNamedElement associatedType = ((RfAssociatedType) e).getAssociatedType(RfTypesResolver.copyOf(resolver));
                    if (associatedType != null) {
                        return associatedType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This manager never supplies a scope element; callers must handle null.
     */
    @Override
    public IRfNamedElementAndScope getScopeElement() {
        return null;
    }

    /**
     * Completes names inside a scope: for an enum it offers enum members not already declared,
     * otherwise it ignores both the container and the declared names and runs a general
     * resolveElements from the current scope.
     */
    @Override
    public IRfNamedElement[] lookupNamedElements(R2LScopeContainer scopeContainer, Set<String> alreadyDeclaredNames, String toBeTyped) {
        if (scopeContainer == null || scopeContainer.scopeElement == null || !(scopeContainer.scopeElement instanceof IRfScope)) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        List<VlogR2LCompletionProposal> container = newProposalList();

        // Keeps enum elements and drops any name in alreadyDeclaredNames, so duplicates already
        // written are not offered again.
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.fieldEnumElementFilter(true), R2LFilters.nameSetFilter(false, alreadyDeclaredNames));
        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        if (scopeElement instanceof RfStruct && ((RfStruct) scopeElement).isEnum()) {
            addElementsWithPrefix(scopeElement, container, toBeTyped, matchFlags, 1,
                    true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);
            return toProposalArray(container, toBeTyped);
        } else {

            return resolveElements(new R2LScopeContainer(scope), null, -1, toBeTyped, false, false, false, false, false, false);

        }
    }

    /**
     * Offers names usable in a coverpoint: arguments of the enclosing covergroup's sample function
     * first, then the covergroup's non-local coverpoints and variable fields not yet declared.
     * Outside a covergroup only the placeholder is returned.
     */
    @Override
    public IRfNamedElement[] lookupTypeElements(R2LScopeContainer scopeContainer, Set<String> alreadyDeclaredNames, String toBeTyped) {
        if (scopeContainer == null || scopeContainer.scopeElement == null || !(scopeContainer.scopeElement instanceof IRfScope)) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        List<VlogR2LCompletionProposal> container = newProposalList();
        RfCovergroup covergroup = scopeContainer.scopeElement.getEnclosingScope(RfCovergroup.class);

        if (covergroup == null) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        // A covergroup without a local sample function simply skips this step.
        RfFunction sample = covergroup.getLocalFunction("sample");
        if (sample != null) {
            IRfElementFilter sampleFilter = R2LFilters.allOfFilters(R2LFilters.enumAllowingFilter(false), R2LFilters.fieldArgumentFilter(true));
            addElementsWithPrefix(sample, container, toBeTyped, matchFlags, 1,
                    true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, sampleFilter, null);
        }
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.enumAllowingFilter(false), R2LFilters.localFilter(false),
                R2LFilters.anyOfFilters(R2LFilters.coverpointFilter(true), R2LFilters.variableFieldFilter(true)), R2LFilters.nameSetFilter(false, alreadyDeclaredNames));
        // Resolving level 3 searches more widely than the level 1 used for sample's arguments.
        addElementsWithPrefix(covergroup, container, toBeTyped, matchFlags, 3,
                true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);

        if (container == null || container.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        return toProposalArray(container, toBeTyped);

    }

    /**
     * Collects arguments of the scope, plus sample arguments when inside a coverpoint, then
     * searches outside the covergroup for variables, programs, modules, interfaces, primitives and
     * instances of the requested kind.
     */
    @Override
    public IRfNamedElement[] lookupByKind(final R2LScopeContainer scopeContainer, int searchKind, String toBeTyped) {
        if (scopeContainer == null || scopeContainer.scopeElement == null || !(scopeContainer.scopeElement instanceof IRfScope)) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        IRfScope scopeElement = (IRfScope) scopeContainer.scopeElement;
        List<VlogR2LCompletionProposal> container = newProposalList();

        // Field-argument filter without enum elements, reused for the sample function below.
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.enumAllowingFilter(false), R2LFilters.fieldArgumentFilter(true));
        addElementsWithPrefix(toNamedElement(scopeElement), container, toBeTyped, matchFlags, 1,
                true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);

        RfCovergroup enclosingCvGroup = scopeElement.getEnclosingScope(RfCovergroup.class);
        if (scopeElement instanceof RfCoverpointDef && enclosingCvGroup != null) {
            RfFunction sample = enclosingCvGroup.getLocalFunction("sample");
            if (sample != null) {
                addElementsWithPrefix(sample, container, toBeTyped, matchFlags, 1,
                        true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);
            }
        }

        // Side effect: the caller's container is re-pointed at the covergroup's enclosing scope
        // (or the cast scope itself) before the wider search.
        if (enclosingCvGroup != null) {
            scopeElement = enclosingCvGroup.getEnclosingScope();
        }
        scopeContainer.scopeElement = scopeElement;

        scopeSearch(container, scopeContainer, null, searchKind, toBeTyped, false, false, false, false, true, null, R2LFilters
                .allOfFilters(R2LFilters.enumAllowingFilter(false), R2LFilters.localFilter(false), R2LFilters.anyOfFilters(R2LFilters.variableFieldFilter(true), R2LFilters.programElementFilter(true),
                        R2LFilters.moduleElementFilter(true), R2LFilters.interfaceElementFilter(true), R2LFilters.primitiveFilter(true), R2LFilters.instanceFilter(true))));

        return toProposalArray(container, toBeTyped);
    }

    /**
     * Main member completion: case items for enum case blocks, enum constants for the expected
     * type, then a scope search with a second type-free search when only blocks were found. The
     * result is sorted, then gets the field-editor, override and namespace entries added.
     */
    @Override
    public IRfNamedElement[] resolveElements(R2LScopeContainer scopeContainer, R2LScopeContainer typeContainer, int accessKind, String toBeTyped,
                                             boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic, boolean skipWith) {
        if (scopeContainer == null || scopeContainer.scopeElement == null) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        List<VlogR2LCompletionProposal> container = newProposalList();
        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        // In a case block over an enum the enum items are the whole answer; a non-empty list
        // (including the placeholder addEnumCaseProposals adds) returns immediately.
        if (scopeElement instanceof RfActionBlockDef) {
            addEnumCaseProposals(container, scopeElement, toBeTyped);

            if (!container.isEmpty()) {
                return toProposalArray(container, toBeTyped);
            }
        }
        // Coverage scopes keep the caller's includeStatic; elsewhere an unknown expected type
        // makes static members eligible too.
        boolean fromCovergroup = scopeElement instanceof RfCovergroupDef || scopeElement instanceof RfCoverpointDef
                || scopeElement instanceof RfCovercrossDef;

        if (!fromCovergroup && (typeContainer == null || typeContainer.scopeElement == null)) {
            includeStatic = true;
        }
        // Access kind 2 directly on a class or package, with no type context, first offers that
        // scope's enum constants.
        if (accessKind == 2 && (typeContainer == null || typeContainer.scopeElement == null)
                && (scopeElement instanceof RfClass || scopeElement instanceof RfPackage)) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(scopeElement), false);

        }

        // Generates containers and ambiguous elements are searched branch by branch;
        // scopeContainer.scopeElement is overwritten for each member and ends on the last one.
        if (scopeElement instanceof RfGeneratesContainer || scopeElement instanceof RfAmbiguous) {
            Collection<RfNamedElement> members = scopeElement instanceof RfGeneratesContainer ? ((RfGeneratesContainer) scopeElement).getMembers()
                    : ((RfAmbiguous) scopeElement).getMembers();
            for (RfNamedElement rfNamedElement : members) {
                scopeContainer.scopeElement = rfNamedElement;
                if (typeContainer != null && typeContainer.scopeElement != null) {
                    addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(typeContainer.scopeElement), true);
                }

                scopeSearch(container, scopeContainer, typeContainer, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden,
                        includeStatic, null, null);

                // If the typed search produced only block elements (or nothing), a second search
                // without type context runs; in a package it admits only classes.
                if (!hasNonBlockElement(container)) {
                    HashSet<Class<? extends IRfNamedElement>> allowedTypes = scopeContainer.scopeElement instanceof RfPackage ? new HashSet<>(
                            Arrays.asList(RfClass.class)) : null;
                    scopeSearch(container, scopeContainer, null, accessKind, toBeTyped, false, false, false, false, true, allowedTypes, null);
                }
            }
        } else {
            if (typeContainer != null && typeContainer.scopeElement != null) {
                addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(typeContainer.scopeElement), true);
            }

            scopeSearch(container, scopeContainer, typeContainer, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                    null, null);

            // Same fallback for a single scope; in a package it admits classes, interfaces,
            // properties/sequences and type aliases.
            if (!hasNonBlockElement(container)) {
                HashSet<Class<? extends IRfNamedElement>> allowedTypes = scopeContainer.scopeElement instanceof RfPackage ? new HashSet<>(
                        Arrays.asList(RfClass.class, RfInterface.class, RfPropertySequence.class, RfTypeAlias.class)) : null;
                scopeSearch(container, scopeContainer, null, accessKind, toBeTyped, false, false, false, false, true, allowedTypes, null);
            }
        }

        // Order of wrapping: the field-editor entry goes to the front, override and getter/setter
        // wizards go in front of it, and $root/$unit are appended at the end.
        return prependNamespaceElements(prependOverrideElements(prependFieldEditorElement(toProposalArray(container, toBeTyped)), toBeTyped),
                scopeContainer, toBeTyped);
    }

    /**
     * Same gathering as resolveElements for a single scope but returns the raw proposal list
     * unsorted and without added wizard or namespace entries. Unlike resolveElements it forces
     * includeStatic whenever there is no type context, even in coverage scopes.
     */
    public List<VlogR2LCompletionProposal> collectMemberProposals(R2LScopeContainer scopeContainer, R2LScopeContainer typeContainer, int accessKind,
                                                                  String toBeTyped, boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic) {
        List<VlogR2LCompletionProposal> container = newProposalList();
        if (scopeContainer == null || scopeContainer.scopeElement == null) {
            container.add(new VlogR2LCompletionProposal(new R2LNoProposalElement()));
            return container;
        }
        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        if (scopeElement instanceof RfActionBlockDef) {
            addEnumCaseProposals(container, scopeElement, toBeTyped);

            if (!container.isEmpty()) {
                return container;
            }
        }
        if (typeContainer == null || typeContainer.scopeElement == null) {
            includeStatic = true;
        }
        if (accessKind == 2 && (typeContainer == null || typeContainer.scopeElement == null)
                && (scopeElement instanceof RfClass || scopeElement instanceof RfPackage)) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(scopeElement), false);

        }

        if (typeContainer != null && typeContainer.scopeElement != null) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(typeContainer.scopeElement), true);
        }

        scopeSearch(container, scopeContainer, typeContainer, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                null, null);

        if (!hasNonBlockElement(container)) {
            HashSet<Class<? extends IRfNamedElement>> allowedTypes = scopeContainer.scopeElement instanceof RfPackage ? new HashSet<>(
                    Arrays.asList(RfClass.class, RfInterface.class, RfPropertySequence.class, RfTypeAlias.class)) : null;
            scopeSearch(container, scopeContainer, null, accessKind, toBeTyped, false, false, false, false, true, allowedTypes, null);
        }
        return container;
    }

    /**
     * Class-body completion. Normal kinds run the scope search twice, first with
     * declarationPathFilter(true, parserPath) and then with declarationPathFilter(false,
     * parserPath), so results passing the first test come first. Kinds 100 and 165 instead build
     * override, extern and constructor proposals for currentClass.
     */
    public List<VlogR2LCompletionProposal> collectClassProposals(R2LScopeContainer scopeContainer, R2LScopeContainer startType, int accessKind,
                                                                 String toBeTyped, boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic, RfClass currentClass, int searchKind) {
        List<VlogR2LCompletionProposal> container = newProposalList();
        if (scopeContainer == null || scopeContainer.scopeElement == null) {
            container.add(new VlogR2LCompletionProposal(new R2LNoProposalElement()));
            return container;
        }
        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        if (startType == null || startType.scopeElement == null) {
            includeStatic = true;
        }
        // Two filter chains differing only in the declaration-path test; the override branch adds
        // the same extra filter to both.
        RfElementFilterAndList filterPut = new RfElementFilterAndList();
        RfElementFilterAndList filterValidate = new RfElementFilterAndList();
        filterPut.addElementFilter(R2LFilters.declarationPathFilter(true, parserPath));
        filterValidate.addElementFilter(R2LFilters.declarationPathFilter(false, parserPath));

        if (accessKind == 2 && (startType == null || startType.scopeElement == null)
                && (scopeElement instanceof RfClass || scopeElement instanceof RfPackage)) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(scopeElement), false);
        }
        if (startType != null && startType.scopeElement != null) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(startType.scopeElement), true);
        }
        // Any other search kind gets plain member completion; 100 and 165 get the override flow.
        if (searchKind != 100 && searchKind != 165) {
            scopeSearch(container, scopeContainer, startType, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                    null, filterPut);
            scopeSearch(container, scopeContainer, startType, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                    null, filterValidate);
        } else {
            // Drops fields that are instances unless rand, functions already defined in the class
            // unless virtual or pre/post_randomize, and constraints already present, so only
            // things worth overriding remain.
            IRfElementFilter fieldFilter = R2LFilters.anyOfFilters(R2LFilters.rfFieldInstanceFilter(false), R2LFilters.randFieldFilter(true));
            Set<String> functions = collectFunctionNames(toBeTyped, currentClass);
            IRfElementFilter functionFilter = R2LFilters.anyOfFilters(R2LFilters.functionInstanceFilter(false), createMethodFilter(functions));
            Set<String> constraints = collectConstraintNames(toBeTyped, currentClass);
            IRfElementFilter constraintFilter = R2LFilters.anyOfFilters(R2LFilters.constraintFilter(false), createExclusionFilter(constraints));
            IRfElementFilter filter = R2LFilters.allOfFilters(fieldFilter, functionFilter, constraintFilter);

            filterPut.addElementFilter(filter);
            filterValidate.addElementFilter(filter);

            // Unimplemented pure virtual methods go first; base marks where the following search's
            // proposals start so only those are rewritten.
            container.addAll(createPureVirtualProposals(currentClass, scopeContainer, toBeTyped, false));
            int base = container.size();
            scopeSearch(container, scopeContainer, startType, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                    null, filterPut);
            // Functions and constraints found from base onward are replaced by override proposals
            // and moved to the end of the list.
            replaceWithOverrideFunctions(container, base, scopeContainer, toBeTyped, false);
            replaceWithOverrideConstraints(container, base, scopeContainer, toBeTyped, false, false, false);
            // Identity test: extern implementations and constructors are offered only when the
            // search scope is the current scope itself.
            boolean isWithinCurrentClassScope = (scopeContainer != null && scopeContainer.scopeElement == scope);
            if (isWithinCurrentClassScope) {
                base = container.size();
                // Symbols of nested classes become extern-function proposals; constructors with no
                // definitions become override proposals.
                addScopeSymbols(container, currentClass, null, null, toBeTyped, true, true);
                replaceWithExternFunctions(container, base, scopeContainer, toBeTyped, false);
                base = container.size();
                addConstructors(container, currentClass, toBeTyped);
                replaceWithOverrideFunctions(container, base, scopeContainer, toBeTyped, false);
            }
            base = container.size();
            scopeSearch(container, scopeContainer, startType, accessKind, toBeTyped, preferExact, includeTypes, includeNested, includeHidden, includeStatic,
                    null, filterValidate);
            replaceWithOverrideFunctions(container, base, scopeContainer, toBeTyped, false);
            replaceWithOverrideConstraints(container, base, scopeContainer, toBeTyped, false, false, false);
        }
        return container;
    }

    /**
     * Builds and scans the field-editor registration region around the cursor for currentClass;
     * returns null when the file is not a workspace file, when any stage reports a non-zero error
     * code, or when scanning throws.
     */
    public FERegistrationArea createFieldEditorArea(RfClass currentClass) {
        FEConstants feArea = FEConstants.forMethodology(1);
        if (!(file.getFileAdapter() instanceof IFile wsFile)) {
            return null;
        }
        FERegistrationArea area = new FERegistrationArea(document, wsFile, offset, project, currentClass, feArea);
        // Each stage must succeed before the next: macro prefix check, region scan, then model
        // loading.
        area.checkMacroPrefix();
        if (area.getErrorCode() != 0) {
            return null;
        }
        try {
            area.scanRegion();
            if (area.getErrorCode() != 0) {
                return null;
            }
            area.loadModels();
            return area;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * Offers field-registration macros for fields of currentClass: each eligible field yields one
     * proposal, capped at 50, and a single all-fields proposal is put first when some models
     * qualify and no specific match is wanted.
     */
    public IRfNamedElement[] getFieldEditorProposals(String toBeTyped, RfClass currentClass, int mode) {
        FERegistrationArea feArea = createFieldEditorArea(currentClass);
        if (feArea == null) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        List<VlogR2LCompletionProposal> container = newProposalList();
        List<?> fields = feArea.getElementModels();
        List<FieldModel> unregisteredModels = new ArrayList<>();
        // When the region is only opened, per-field proposals are suppressed and only the
        // all-fields proposal can appear.
        final boolean emptyRegion = feArea.isStartOpened();
        // Mode 175 matches on the macro name (flat view); any other mode matches on the field
        // name.
        final boolean flatView = mode == 175;
        for (Object object : fields) {
            FieldModel fm = (FieldModel) object;
            // Fields hidden by the FIELD_EDITOR view filter are skipped entirely.
            DVTGUIFilterMatcher.GUIFilterResult policyFilter = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.FIELD_EDITOR, fm.getReflectField(), fm::getLabel);
            if (policyFilter != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                continue;
            }
            // Models already registered go straight into unregisteredModels and produce no
            // per-field proposal.
            if (fm.isRegistered()) {
                unregisteredModels.add(fm);
                continue;
            }
            // Works on a copy marked registered and selected at index 1; a copy whose state is
            // then 0 is also collected.
            FieldModel fm2 = fm.copy();
            fm2.setRegistered(true);
            fm2.setSelectedAt(1, true);
            if (fm2.getState() == 0) {
                unregisteredModels.add(fm2);
            }

            RfField oovmField = fm2.getReflectField();
            // Fields for which no registration or macro name can be created produce no proposal.
            FERegistration feReg = feArea.createFieldRegistration(oovmField);
            if (feReg == null) {
                continue;
            }
            String feProposalText = feReg.getMacroName();
            if (feProposalText == null) {
                continue;
            }
            boolean acceptRegisteredName = flatView && DVTStringUtil.matchesWithFlags(feProposalText, toBeTyped, matchFlags);
            boolean acceptFieldName = !flatView && DVTStringUtil.matchesWithFlags(oovmField.getName(), toBeTyped, matchFlags);
            // The size test stops adding at 50 proposals, though the loop still runs to collect
            // models.
            if (container.size() == 50 || emptyRegion || (!acceptRegisteredName && !acceptFieldName)) {
                continue;
            }
            IRfNamedElement proposalTarget = new R2LFEFieldProposal(project, oovmField, feReg, flatView);
            VlogR2LCompletionProposal prop2LProp = new VlogR2LCompletionProposal(proposalTarget);
            prop2LProp.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
            container.add(prop2LProp);
        }
        IRfNamedElement[] registers = toElementArray(container, toBeTyped);
        boolean hasPrefix = toBeTyped != null && !toBeTyped.isEmpty();
        // Reads as (!flatView && !hasPrefix) || emptyRegion, e.g. field-name mode with an empty
        // prefix or any empty region.
        if (!unregisteredModels.isEmpty() && (!flatView && !hasPrefix || emptyRegion)) {
            // If createProposal returns null only the sorted per-field proposals are returned.
            R2LFEAllFieldsProposal proposal = R2LFEAllFieldsProposal.createProposal(feArea, unregisteredModels, currentClass);
            if (proposal == null) {
                return registers;
            }
            IRfNamedElement[] result = new IRfNamedElement[registers.length + 1];
            result[0] = proposal;
            System.arraycopy(registers, 0, result, 1, registers.length);
            return result;
        }
        return registers;
    }

    /**
     * Searches in priority order: the single filter list here admits logic/reg/wire-typed
     * elements, variables, nets and port instances, then PrioritySearch runs an unfiltered pass if
     * fewer than 50 were found. Non-block results get promote/demote strategies; otherwise a
     * type-free fallback search runs.
     */
    public List<VlogR2LCompletionProposal> collectPrioritizedProposals(R2LScopeContainer scopeContainer, R2LScopeContainer startType, int accessKind,
            String toBeTyped, boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic,
            int contextKind) {
        List<VlogR2LCompletionProposal> container = newProposalList();
        if (scopeContainer == null || scopeContainer.scopeElement == null) {
            container.add(new VlogR2LCompletionProposal(new R2LNoProposalElement()));
            return container;
        }
        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        if (scopeElement instanceof RfActionBlockDef) {
            addEnumCaseProposals(container, scopeElement, toBeTyped);
            if (!container.isEmpty()) {
                return container;
            }
        }
        if (startType == null || startType.scopeElement == null) {
            includeStatic = true;
        }
        if (accessKind == 2 && (startType == null || startType.scopeElement == null)
                && (scopeElement instanceof RfClass || scopeElement instanceof RfPackage)) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(scopeElement), false);
        }
        if (startType != null && startType.scopeElement != null) {
            addEnumProposals(container, toBeTyped, scopeContainer, toNamedElement(startType.scopeElement), true);
        }
        // Context kind 163 additionally promotes ports.
        boolean isVirtual = contextKind == 163;
        IRfElementFilter disablePredef = null;
        if (hidePredefinedFunctions) {
            disablePredef = R2LFilters.predefinedFunctionFilter(false);
        }
        // extraFilter is AND-ed with each filter in the list and also used alone for the final
        // pass, so hidden predefined functions stay hidden throughout.
        PrioritySearch search = new PrioritySearch()
            .setProposals(container)
            .setContainer(scopeContainer)
            .setSecondaryContainer(startType)
            .setSearchKind(accessKind)
            .setPrefix(toBeTyped)
            .setPreferExact(preferExact)
            .setIncludeTypes(includeTypes)
            .setIncludeNested(includeNested)
            .setIncludeHidden(includeHidden)
            .setIncludeStatic(includeStatic)
            .setFilters(Arrays.asList(R2LFilters.anyOfFilters(R2LFilters.associatedTypeNameFilter(true, "logic"),
                    R2LFilters.associatedTypeNameFilter(true, "reg"), R2LFilters.associatedTypeNameFilter(true, "wire"),
                    R2LFilters.variableFieldFilter(true), R2LFilters.netFilter(true),
                    R2LFilters.portInstanceFilter(true))))
            .setExtraFilter(disablePredef);
        search.runSearch();
        // Every proposal gets the same strategy set, promoting logic, reg and wire fields and
        // demoting packages, classes and functions.
        if (hasNonBlockElement(container)) {
            for (VlogR2LCompletionProposal proposal : container) {
                proposal.addStrategy(new VlogR2LPromoteLogicFieldStrategy());
                proposal.addStrategy(new VlogR2LPromoteRegFieldStrategy());
                proposal.addStrategy(new VlogR2LPromoteWireFieldStrategy());
                proposal.addStrategy(new VlogR2LDemotePackageStrategy());
                proposal.addStrategy(new VlogR2LDemoteClassStrategy());
                proposal.addStrategy(new VlogR2LDemoteFunctionStrategy());
                if (isVirtual) {
                    proposal.addStrategy(new VlogR2LPromotePortStrategy());
                }
            }
            return container;
        }
        // Only blocks (or nothing) were found, so a type-free search runs; in a package it admits
        // classes, interfaces, properties/sequences and aliases.
        scopeSearch(container, scopeContainer, null, accessKind, toBeTyped, false, false, false, false, true,
                scopeContainer.scopeElement instanceof RfPackage ? new HashSet<>(Arrays.asList(RfClass.class, RfInterface.class, RfPropertySequence.class, RfTypeAlias.class)) : null, null);
        return container;
    }

    /**
     * Names of prefix-matching functions and tasks of the class (protected visibility), skipping
     * predefined ones without definitions; createMethodFilter uses the set to exclude names
     * already defined.
     */
    private Set<String> collectFunctionNames(String toBeTyped, RfClass currentClass) {
        Set<String> functions = new HashSet<>();
        getFunctionsAndTasks(currentClass, toBeTyped).forEach(function -> {
            if (function.isPredefined() && function.hasNoDefs(false)) return;
            functions.add(function.getName());
        });
        return functions;
    }

    /**
     * Names of prefix-matching constraints that have definitions; the result feeds
     * createExclusionFilter.
     */
    private Set<String> collectConstraintNames(String toBeTyped, RfClass currentClass) {
        Set<String> constraints = new HashSet<>();
        new HashSet<>(currentClass.getConstraintsWithPrefix(toBeTyped, 2, 1)).forEach(constraint -> {
            if (constraint.hasNoDefs(false)) return;
            constraints.add(constraint.getName());
        });
        return constraints;
    }

    /**
     * Union of functions and tasks with the prefix, resolved at level 2 with flags 1; the set
     * collapses equal entries.
     */
    private Set<RfFunction> getFunctionsAndTasks(RfClass currentClass, String toBeTyped) {
        Set<RfFunction> combined = new HashSet<>();
        combined.addAll(currentClass.getFunctionsWithPrefix(toBeTyped, 2, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED));
        combined.addAll(currentClass.getTasksWithPrefix(toBeTyped, 2, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED));
        return combined;
    }

    /**
     * Rewrites RfFunction proposals from base onward as extern-function proposals qualified by
     * their enclosing class name, promoted as implementations.
     */
    private void replaceWithExternFunctions(List<VlogR2LCompletionProposal> container, int base, R2LScopeContainer scopeContainer, String toBeTyped, boolean includeKind) {
        transformMatchingProposals(container, base, function -> {
            VlogR2LCompletionProposal replacement = new VlogR2LCompletionProposal(new R2LExternFunction(function.getEnclosingScopeName(RfClass.class), function, false, false, includeKind));
            replacement.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
            replacement.addStrategy(new VlogR2LScopeStrategy(scopeContainer.scopeElement));
            replacement.addStrategy(new VlogR2LPromoteFunctionImplementationStrategy());
            return replacement;
        }, RfFunction.class);
    }

    /**
     * Up to 50 unimplemented pure virtual methods whose names match the prefix with matchFlags,
     * each as an override proposal promoted as a pure virtual; null class or null list gives an
     * empty list.
     */
    private List<VlogR2LCompletionProposal> createPureVirtualProposals(RfClass currentClass, R2LScopeContainer scopeContainer, String toBeTyped, boolean forDefinition) {
        if (currentClass == null) {
            return Collections.emptyList();
        }
        List<RfFunction> pendingFunctions = currentClass.getQuickFixUnimplementedPureVirtualMethods(50, name -> DVTStringUtil.matchesWithFlags(name, toBeTyped, matchFlags));
        if (pendingFunctions == null) {
            return Collections.emptyList();
        }
        return pendingFunctions.stream()
                .map(function -> {
                    VlogR2LCompletionProposal replacement = new VlogR2LCompletionProposal(new R2LOverrideFunction(function, true, false, forDefinition));
                    replacement.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                    replacement.addStrategy(new VlogR2LScopeStrategy(scopeContainer.scopeElement));
                    replacement.addStrategy(new VlogR2LPromotePureVirtualMethodStrategy());
                    return replacement;
                })
                .collect(Collectors.toList());
    }

    /**
     * Same rewrite as replaceWithExternFunctions but as override proposals, with forDefinition
     * passed through.
     */
    private void replaceWithOverrideFunctions(List<VlogR2LCompletionProposal> container, int base, R2LScopeContainer scopeContainer, String toBeTyped, boolean forDefinition) {
        transformMatchingProposals(container, base, function -> {
            VlogR2LCompletionProposal replacement = new VlogR2LCompletionProposal(new R2LOverrideFunction(function, true, false, forDefinition));
            replacement.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
            replacement.addStrategy(new VlogR2LScopeStrategy(scopeContainer.scopeElement));
            replacement.addStrategy(new VlogR2LPromoteFunctionImplementationStrategy());
            return replacement;
        }, RfFunction.class);
    }

    /**
     * Rewrites RfConstraint proposals from base onward as constraint overrides; includeKind,
     * superContext and forDefinition go to R2LOverrideConstraint.
     */
    private void replaceWithOverrideConstraints(List<VlogR2LCompletionProposal> container, int base, R2LScopeContainer scopeContainer, String toBeTyped, boolean includeKind, boolean superContext, boolean forDefinition) {
        transformMatchingProposals(container, base, constraint -> {
            // With superContext set, non-static constraints get no replacement and so vanish from
            // the list.
            if (!constraint.isObjectStatic() && superContext) {
                return null;
            }
            VlogR2LCompletionProposal replacement = new VlogR2LCompletionProposal(new R2LOverrideConstraint(constraint, includeKind, superContext, forDefinition));
            replacement.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
            replacement.addStrategy(new VlogR2LScopeStrategy(scopeContainer.scopeElement));
            replacement.addStrategy(new VlogR2LPromoteConstraintOverrideStrategy());
            return replacement;
        }, RfConstraint.class);
    }

    /**
     * Removes every proposal at original index base or later whose element is of the given type
     * and appends the transformer's non-null results at the end. Example: [A, f1, B, f2] with base
     * 1 becomes [A, B, f1', f2']; with base 2 it becomes [A, f1, B, f2']. A base outside the list
     * does nothing.
     */
    private <T extends RfNamedElement> void transformMatchingProposals(List<VlogR2LCompletionProposal> container, int base,
            Function<T, VlogR2LCompletionProposal> transformer, Class<T> type) {
        if (base < 0 || base >= container.size()) {
            return;
        }
        List<VlogR2LCompletionProposal> replacements = new ArrayList<>();
        int index = 0;
        Iterator<VlogR2LCompletionProposal> iterator = container.iterator();
        while (iterator.hasNext()) {
            VlogR2LCompletionProposal proposal = iterator.next();
            // index counts original positions, so it rises for removed and kept proposals alike.
            if (index >= base && type.isInstance(proposal.getElement())) {
                T target = type.cast(proposal.getElement());
                VlogR2LCompletionProposal replacement = transformer.apply(target);
                if (replacement != null) {
                    replacements.add(replacement);
                }
                iterator.remove();
                index++;
                continue;
            }
            index++;
        }
        container.addAll(replacements);
    }

    /**
     * Non-named scope elements are assumed to be IRfDefElement and unwrapped to their named
     * element.
     */
    private IRfNamedElement toNamedElement(IRfScopeElement a) {
        if (a == null) {
            return null;
        }
        return a instanceof IRfNamedElement ? (IRfNamedElement) a : ((IRfDefElement) a).getNamedElement();
    }

    /**
     * In a case statement over an enum, offers enum items not yet used as case labels in this
     * file. If all are used the placeholder is added, which makes callers stop searching.
     */
    private void addEnumCaseProposals(List<VlogR2LCompletionProposal> container, IRfScopeElement scopeElement, String toBeTyped) {

        // scopeElement must be an RfActionBlockDef; non-case blocks return without adding
        // anything.
        RfActionBlock actionBlock = (RfActionBlock) ((RfActionBlockDef) scopeElement).getNamedElement();
        if (!actionBlock.isCase()) {
            return;
        }
        RfHidHolder holder = actionBlock.getHidHolder();
        if (holder == null) {
            return;
        }
        // Only the first conditional-expression operator is examined; its left-hand side is the
        // case expression.
        List<?> operators = actionBlock.getHidOperators(
                new HidOperatorQualifier[] {HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION}, true, false);
        if (operators == null || operators.isEmpty()) {
            return;
        }
        RfStruct struct = null;
        IHidObject hidObj = ((IHidOperator) operators.get(0)).getLHValue();
        if (hidObj instanceof RfHid) {
            IRfNamedElement namedElement = ((RfHid) hidObj).getElement();
            if (namedElement instanceof RfAssociatedType) {
                IRfNamedElement refElement = ((RfAssociatedType) namedElement).getAssociatedType();
                // Aliases are translated (resolver depth value 14) so "typedef enum" case
                // expressions are recognised.
                if (refElement instanceof RfTypeAlias) {
                    refElement = ((RfTypeAlias) refElement).getTranslatedType(RfTypesResolver.forProject(refElement.getEnclosingScope(),
                            project, 14));
                }
                if (refElement instanceof RfStruct && ((RfStruct) refElement).isEnum()) {
                    struct = (RfStruct) refElement;
                }
            }
        }
        if (struct == null) {
            return;
        }

        // Enum items already written as bare identifiers (no accesses) in this file's hids are
        // excluded.
        Set<String> excludedNames = new HashSet<>();
        if (holder.getHidObjectsMap() != null) {
            ListContainer<?> objects = (ListContainer<?>) holder.getHidObjectsMap().get(file.getParserPath());
            if (objects != null) {
                for (IHidObject obj : (ListContainer<IHidObject>) objects) {
                    if (obj instanceof Hid) {
                        IRfNamedElement emem = ((Hid) obj).getElement();
                        if (!((Hid) obj).hasAccesses() && emem instanceof RfField && ((RfField) emem).isEnumElement()) {
                            excludedNames.add(emem.getName());
                        }
                    }
                }
            }

        }
        // Only field instances (enum items) are offered, minus excluded names, with public
        // visibility at level 1.
        IRfElementFilter filters = R2LFilters.allOfFilters(R2LFilters.nameSetFilter(false, excludedNames), R2LFilters.rfFieldInstanceFilter(true));
        addElementsWithPrefix(struct, container, toBeTyped, matchFlags, 1,
                true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, filters, null);
        if (container.isEmpty()) {
            container.add(new VlogR2LCompletionProposal(new R2LNoProposalElement()));
        }
    }

    /**
     * Builds a filter accepting elements whose type fits the expected type: rejections for
     * instances of primitives, non-standard or deprecated functions, predefined "new", struct
     * methods in structural mode, tasks and "$" names run first, then checks for modports, event
     * types, aliases and typed elements. The result is combined with enumAllowingFilter.
     */
    private IRfElementFilter createTypeFilter(final DataType scopeType, final IRfNamedElement type, final IRfScopeElement container,
                                              final String toBeTyped, boolean isStructural) {
        // For a list type the element type decides scalarness; scalar targets allow enum constants
        // in the final filter.
        boolean scalarType;
        if (type instanceof RfListType) {
            scalarType = ((RfListType) type).getAssociatedType() instanceof RfScalarType;
        } else {
            scalarType = type instanceof RfScalarType;
        }

        IRfElementFilter filter = R2LFilters.predicateFilter(elem -> {
            if (elem instanceof RfInstance && ((RfInstance) elem).getAssociatedType() instanceof RfPrimitive) {
                return false;
            }
            if (elem.isNonStandard() || elem instanceof RfDeprecatedFunction) {
                return false;
            }
            if (elem instanceof RfPredefinedFunction && elem.getName().equals("new")) {
                return false;
            }
            if (elem instanceof RfFunction && elem.getEnclosingScope() instanceof RfStruct && isStructural) {
                return false;
            }
            if (elem instanceof RfFunction && ((RfFunction) elem).isTask()) {
                return false;
            }
            // "$" names are hidden unless the typed text itself starts with "$".
            if (toBeTyped.startsWith("$") == false && elem.getName().startsWith("$")) {
                return false;
            }
            // Without an expected data type every element that passed the earlier rejections is
            // accepted.
            if (scopeType == null) {
                return true;
            }
            // A modport fits when the expected type text has no "." after position 0 or ends in
            // ".<modport name>", and the target type is not an interface.
            if (elem instanceof RfModport) {
                String text = getTypeNameOrDefault(scopeType, "logic");
                if (text != null && (text.indexOf('.') <= 0 || text.endsWith("." + elem.getName()))) {
                    if (type != null && type instanceof RfInterface) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            // For an event target only event fields are accepted directly; other fields are
            // replaced by their type, which must be a package, a class or an alias to a class.
            if (type instanceof RfPredefinedEventType) {
                if (elem instanceof RfField && ((RfField) elem).isParameter()) {
                    return false;
                }
                if (elem instanceof RfField && ((RfField) elem).isEnumElement()) {
                    return false;
                }
                if (elem instanceof RfField && ((RfField) elem).isConst()) {
                    return false;
                }
                if (elem instanceof RfField && ((RfField) elem).isGenvar()) {
                    return false;
                }
                if (elem instanceof RfCoverpoint) {
                    return false;
                }
                if (elem instanceof RfField && ((RfField) elem).isEvent()) {
                    return true;
                }
                if (elem instanceof RfField) {
                    elem = ((RfField) elem).getAssociatedType();
                }
                if (elem instanceof RfPackage == false && elem instanceof RfClass == false) {
                    if (elem instanceof RfTypeAlias) {
                        IRfNamedElement refType = ((RfTypeAlias) elem).getTranslatedType();
                        if (refType instanceof RfClass) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
            // An alias fits only when it translates to a struct and the target is that same struct
            // or a predefined scalar.
            if (elem instanceof RfTypeAlias) {
                IRfNamedElement rfNamedElement = ((RfTypeAlias) elem).getTranslatedType(RfTypesResolver.forProject(elem.getEnclosingScope(), project, 14));
                if (rfNamedElement instanceof RfStruct && (type instanceof RfStruct || type instanceof RfPredefinedScalarType)) {
                    if (rfNamedElement.equals(type) || type instanceof RfPredefinedScalarType) {
                        return true;
                    }
                    return false;
                }
                return false;
            } else if (elem instanceof RfNamedElement == false && elem instanceof IRfAssociatedTypeElement && (elem instanceof IRfDesignElement == false)) {
                return true;
            }
            // Typed elements are compared by type name; void or unnamed types are rejected, and a
            // predefined target name (bit, int, logic...) accepts everything.
            if (elem instanceof IRfAssociatedType && (elem instanceof RfTypeAlias) == false) {
                if (elem instanceof RfCoverpoint) {
                    return false;
                }
                DataType left = ((IRfAssociatedType) elem).getDataType();
                if (left == null) {
                    return false;
                }
                String leftType = getTypeNameOrDefault(left, "logic");
                if (leftType == null || leftType.isEmpty() || leftType.equals("void")) {
                    return false;
                }
                String rightType = getTypeNameOrDefault(scopeType, "logic");
                if (rightType != null && PREDEFINED_TYPE_NAMES.contains(rightType)) {
                    return true;
                }
                // Resolves the element's type through aliases (resolver depth value 6 on the
                // container) for identity and class checks.
                IRfNamedElement named = resolveAliasedType(elem, RfTypesResolver.forProject(container, project, 6));
                if (rightType == null || rightType.isEmpty()) {
                    if (named instanceof RfClass || named == null) {
                        return true;
                    }
                    return false;
                }
                // Order of tests: same type, interface to "interface", enum members of the target
                // struct only, then differing names where "pkg.cls" accepts "pkg" and a class
                // accepts subclasses of the expected class's generic.
                if (named != null && named.equals(type)) {
                    return true;
                } else if ("interface".equals(rightType) && (named instanceof RfInterface)) {
                    return true;
                } else if ("enum".equals(leftType)) {
                    if (type == null) {
                        return true;
                    }
                    if (type instanceof RfStruct && elem.getEnclosingScope() != type) {
                        return false;
                    }
                    return true;
                } else if (!rightType.equals(leftType)) {
                    if (rightType.startsWith(leftType + ".")) {
                        return true;
                    }
                    if (named instanceof RfClass) {
                        if (type == null) {
                            return true;
                        }
                        if (type instanceof RfClass) {
                            if (((RfClass) named).getGenericClass().isChildOfClass(((RfClass) type).getGenericClass())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
                return true;
            } else if (elem instanceof RfClass) {
                if (type == null) {
                    return true;
                }
                if (type instanceof RfClass) {
                    if (elem == ((RfClass) type).getGenericClass()) {
                        return true;
                    }
                }
            }
            // Blocks are accepted so hierarchical paths can continue through them.
            if (DesignUtils.isBlock(elem)) {
                return true;
            }
            return false;
        });

        return R2LFilters.allOfFilters(filter, R2LFilters.enumAllowingFilter(scalarType));
    }

    /**
     * A null DataType gives "" rather than def; only a non-null type with null or empty text falls
     * back to def.
     */
    private String getTypeNameOrDefault(final DataType scopeType, String def) {
        if (scopeType == null) {
            return "";
        }
        final String text = scopeType.getType();
        return text != null && !text.isEmpty() ? text : def;
    }

    /**
     * Builds the member visibility filter. scopeSearch passes includeNested as noReturnTypeVoid,
     * preferExact as computeArgument, includeTypes as eventFieldsOnly and includeStatic as
     * isStructural, so those flags change meaning here.
     */
    private IRfElementFilter createMemberFilter(boolean isParentValid, IRfNamedElement parentScope, int accessKind, String text, boolean noReturnTypeVoid,
            boolean computeArgument, boolean eventFieldsOnly, boolean isStructural) {
        IRfElementFilter filter = R2LFilters.predicateFilter(elem -> {

            // In a coverpoint scope other coverpoints are not offered.
            if (scope instanceof RfCoverpointDef && elem instanceof RfCoverpoint) {
                return false;
            } else if (isParentValid == false && isStructural && elem instanceof RfField && ((RfField) elem).isEnumElement()) {
                return false;
            } else if (elem.isNonStandard() || elem instanceof RfDeprecatedFunction) {
                return false;
            } else if (elem instanceof RfFragment) {
                return false;
            } else if (elem instanceof RfPredefinedFunction && elem.getName().equals("new")) {
                return false;
            }
            // For class or package qualifiers: access kind 2 needs static or static-like members
            // unless the member's class is a parent of the current class; access kind 0 rejects
            // them.
            if (isParentValid) {
                RfNamedElement named = (RfNamedElement) elem;
                final boolean accept = named.isObjectStatic() || named.isStaticLikeAccessible();
                if (accessKind == 2 && !accept) {
                    IRfScopeElement enclosingScope = elem.getEnclosingScope();
                    if (enclosingScope instanceof RfClass && parentScope instanceof RfClass) {
                        return ((RfClass) parentScope).hasParent((RfClass) enclosingScope);
                    }
                    return false;
                } else if (accessKind == 0 && accept) {
                    return false;
                }
            }

            // As in createTypeFilter, "$" names appear only when the typed text starts with "$".
            if (text.startsWith("$") == false && elem.getName().startsWith("$")) {
                return false;
            }
            if (noReturnTypeVoid && elem instanceof RfAssociatedType && ((RfAssociatedType) elem).isVoid()) {
                return false;
            }
            // In argument mode parameters, enum items, consts, genvars and coverpoints are
            // rejected; fields pass unless eventFieldsOnly is set and the field is not an event,
            // in which case its type must be a package, class or alias to a class.
            if (computeArgument) {
                if (elem instanceof RfField && ((RfField) elem).isParameter()) {
                    return false;
                } else if (elem instanceof RfField && ((RfField) elem).isEnumElement()) {
                    return false;
                } else if (elem instanceof RfField && ((RfField) elem).isConst()) {
                    return false;
                } else if (elem instanceof RfField && ((RfField) elem).isGenvar()) {
                    return false;
                } else if (elem instanceof RfCoverpoint) {
                    return false;
                }
                if (elem instanceof RfField) {
                    if (eventFieldsOnly == false || ((RfField) elem).isEvent()) {
                        return true;
                    }
                    elem = ((RfField) elem).getAssociatedType();
                }
                if (elem instanceof RfPackage == false && elem instanceof RfClass == false) {
                    if (elem instanceof RfTypeAlias) {
                        IRfNamedElement refType = ((RfTypeAlias) elem).getTranslatedType();
                        if (refType instanceof RfClass) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;

            }
            return true;
        });

        // Structural searches disallow enum constants; others allow them.
        return R2LFilters.allOfFilters(filter, R2LFilters.enumAllowingFilter(!isStructural));
    }

    /**
     * Core search: adds members of the scope (and of a function qualifier) that pass the standard,
     * type, member and custom filters, then this/super, constructors, with-clause names and
     * instances named by the qualifier. It may mark the container exhausted and may re-point its
     * scope element at a randomize-with declaration.
     */
    private void scopeSearch(List<VlogR2LCompletionProposal> container, R2LScopeContainer scopeContainer, R2LScopeContainer startType, int accessKind,
            String toBeTyped, boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic,
            Set<Class<? extends IRfNamedElement>> allowedTypes, IRfElementFilter customFilter) {
        R2LBundle bundle = new R2LBundle();
        // A qualifier that resolved to no scope still offers instances named after its first part,
        // searching up.
        if (scopeContainer.scopeElement == null && scopeContainer.names != null) {
            addInstanceProposals(container, true, null, scopeContainer.names.get(0), scopeContainer, scopeContainer.names.size() < 2, toBeTyped, 3);
            return;
        }
        // Constraint bodies never get type-only or exact-preference behaviour.
        if (includeTypes && scopeContainer.scopeElement instanceof RfConstraintDef) {
            includeTypes = false;
            preferExact = false;
        }
        // Once exhausted, or when the text is judged a complete identifier, the container is
        // marked exhausted and every later search on it adds nothing.
        if (scopeContainer.exhausted || isIdentifier(toBeTyped)) {
            scopeContainer.exhausted = true;
            return;
        }

        boolean randomized = scopeContainer.randomized;
        // Local variable shadowing the inherited scope field; this.scope still means the cursor's
        // scope below.
        IRfScopeElement scope = scopeContainer.scopeElement;
        if (randomized && scope instanceof RfNamedElement) {
            scope = new R2LRandWrapper((RfNamedElement) scope);
        }
        // True for unqualified access or a lone "local" qualifier; it raises the resolving level
        // to 3 and lets instances resolve.
        boolean startsWithLocal = scopeContainer.names == null || scopeContainer.names.isEmpty()
                || (scopeContainer.names.size() == 1 && scopeContainer.names.get(0).equals("local"));
        RfNamedElement parentScope = scopeContainer.type;
        IRfNamedElement.AccessModifier kindOfAccess = computeAccessModifier(scopeContainer);

        int level = startsWithLocal ? 3 : 2;
        // Qualifying by a class, package, or an alias naming a class counts as static access for
        // the member filter.
        boolean staticAccess = (parentScope instanceof RfClass || parentScope instanceof RfPackage) || (parentScope instanceof RfTypeAlias && scope instanceof RfClass);

        RfElementFilterAndList filterList = new RfElementFilterAndList();
        filterList.addElementFilter(R2LFilters.stdScopeFilter(toBeTyped, parentScope));
        if (hidePredefinedFunctions) {
            filterList.addElementFilter(R2LFilters.predefinedFunctionFilter(false));
        }
        if (customFilter != null) {
            filterList.addElementFilter(customFilter);
        }
        // When the expected type is known the bundle lets each proposal carry a type-compatibility
        // strategy, and the type filter restricts results to compatible elements.
        if (startType != null && startType.type != null) {
            IRfNamedElement startElement = startType.type;
            IRfNamedElement contextScope = toNamedElement(startType.scopeElement);
            bundle.setElements(startElement, contextScope);
            bundle.setParserPath(file.getParserPath());
            DataType scopeType = startElement instanceof RfAssociatedType ? ((RfAssociatedType) startElement).getDataType()
                    : (startElement instanceof RfCovergroup ? new DataType(startElement.getName()) : null);
            // Structural matching is off only for a qualified search inside a struct.
            boolean dominanceOnly = startsWithLocal || scopeContainer.scopeElement instanceof RfStruct == false;
            filterList.addElementFilter(createTypeFilter(scopeType, contextScope, scopeContainer.scopeElement, toBeTyped, dominanceOnly));
        } else if (allowedTypes != null) {
            IRfElementFilter typeFilter = R2LFilters.anyOfFilters(R2LFilters.classSetMembershipFilter(true, allowedTypes), R2LFilters.allOfFilters(
                    R2LFilters.predicateFilter((cls) -> {
                        return allowedTypes.contains(RfClass.class);
                    }),
                    R2LFilters.notFilter(R2LFilters.classSetMembershipFilter(true, allowedTypes))
                    ));
            typeFilter = R2LFilters.allOfFilters(typeFilter, R2LFilters.enumAllowingFilter(false));
            filterList.addElementFilter(typeFilter);
        }
        // The current cursor's enclosing class decides protected/parent access in the member
        // filter.
        IRfElementFilter member = createMemberFilter(staticAccess, (RfNamedElement) this.scope.getEnclosingScope(RfClass.class), accessKind, toBeTyped,
                includeNested, preferExact, includeTypes, includeStatic);
        filterList.addElementFilter(member);
        addElementsWithPrefix(scope, container, toBeTyped, matchFlags, level, startsWithLocal, kindOfAccess, filterList, bundle);

        // Members of a function qualifier are searched too, in its generic form when it belongs to
        // a specialized element.
        if (scopeContainer.type instanceof RfFunction) {
            RfNamedElement enclosingScope = scopeContainer.type;
            if (enclosingScope.isMemberOfSpecializedElement()) {
                RfNamedElement ref = enclosingScope.getElementInGenericScope();
                if (ref != null) {
                    enclosingScope = ref;
                }
            }
            addElementsWithPrefix(enclosingScope, container, toBeTyped, matchFlags, level, startsWithLocal, kindOfAccess, filterList, bundle);
        }
        // With a non-empty prefix and no qualifier, "this" and, if the class has a parent, "super"
        // are offered when they match.
        RfClass parentCls = scope.getEnclosingScope(RfClass.class);
        if (parentCls != null && toBeTyped.length() > 0 && (scopeContainer
                .names == null || scopeContainer.names.isEmpty())) {
            RfClass p = parentCls.getGenericClass();
            RfThisImplicitVariable field = p.getThisImplicitVariable(toBeTyped, matchFlags);
            if (field != null) {
                VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(field);
                pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                pr.addStrategy(new VlogR2LScopeStrategy(p));
                pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                container.add(pr);
            }
            if (p.getParent() != null) {
                RfSuperImplicitVariable superField = p.getSuperImplicitVariable(toBeTyped, matchFlags);
                if (superField != null) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(superField);
                    pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                    pr.addStrategy(new VlogR2LScopeStrategy(p.getParent()));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    container.add(pr);
                }
            }
        }
        // For class or covergroup types, a matching constructor is offered when includeNested is
        // set.
        if (includeNested) {
            if (startType != null && startType.scopeElement != null) {
                if (startType.scopeElement instanceof RfCovergroup || startType.scopeElement instanceof RfClass) {

                    RfFunction newRef = ((RfNamedElement) startType.scopeElement).getConstructorWithPrefix(toBeTyped, matchFlags, 1,
                            kindOfAccess);
                    if (newRef != null) {
                        VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(newRef);
                        pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                        pr.addStrategy(new VlogR2LScopeStrategy(startType.scopeElement));
                        pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                        container.add(pr);
                    }
                }
            }
        }
        RfDefElement scopeDef = scope instanceof RfDefElement ? (RfDefElement) scope : null;
        IRfNamedElement scope1 = scopeDef != null ? scopeDef.getNamedElement() : (IRfNamedElement) scope;
        if (scope1 instanceof RfActionBlock) {
            RfFunctionCall call = scope1.getEnclosingScope(RfFunctionCall.class);
            // Inside "randomize() with", the container is re-pointed at the call's declaration,
            // and the search scope follows when it is an IRfScope.
            if (call != null && call.hasWith()) {
                scopeContainer.scopeElement = call.getDeclaration();
                if (scopeContainer.scopeElement instanceof IRfScope) {
                    scope = scopeContainer.scopeElement;
                }
            }
        }
        // skipWith stops recursion: with-clause proposals are added only once for a call that has
        // a with clause.
        if (!scopeContainer.skipWith && scope instanceof RfFunctionCallDef) {
            RfNamedElement functionAtCall = ((RfFunctionCallDef) scope).getNamedElement();
            if (functionAtCall instanceof RfFunctionCall && ((RfFunctionCall) functionAtCall).hasWith()) {
                IRfNamedElement[] withElements = getWithClauseProposals(scopeContainer, startType, accessKind, toBeTyped, preferExact, includeTypes,
                        includeNested, includeHidden, includeStatic);

                if (withElements != null) {
                    List<VlogR2LCompletionProposal> containerScopeWith = new ArrayList<>();
                    for (IRfNamedElement e : withElements) {
                        VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                        pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                        pr.addStrategy(new VlogR2LScopeStrategy(scope));
                        pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                        containerScopeWith.add(pr);
                    }
                    container.addAll(containerScopeWith);
                }
            }
        }
        // For qualified names the first part is also matched as an instance; the second try
        // changes includeVersion0 to true only for single-part qualifiers.
        if (scopeContainer.names != null && !scopeContainer.names.isEmpty()) {
            List<VlogR2LCompletionProposal> packages = newProposalList();
            addInstanceProposals(packages, false, null, scopeContainer.names.get(0), scopeContainer, false, toBeTyped, level);
            if (packages.isEmpty()) {
                addInstanceProposals(packages, false, null, scopeContainer.names.get(0), scopeContainer, scopeContainer.names.size() < 2, toBeTyped, level);
            }
            container.addAll(packages);
        }
    }

    /**
     * Asks scopeElement for matching elements into a duplicate-free list and wraps each with
     * prefix, scope and LRU strategies, plus type compatibility when a bundle is given. Adding
     * stops once out reaches the filter's result maximum, counting entries already present.
     */
    private void addElementsWithPrefix(IRfScopeElement scopeElement, Collection<VlogR2LCompletionProposal> out, String prefix, int matchFlags, int kindOfResolving, boolean resolveInstances, IRfNamedElement.AccessModifier kindOfAccess, IRfElementFilter customFilter, R2LBundle bundle) {
        // Base filter every search gets; the custom filter, when present, goes between it and the
        // standard scope filter.
        IRfElementFilter fieldFilter = R2LFilters.anyOfFilters(R2LFilters.hiddenFilter(false),
                R2LFilters.encryptedFilter(false));
        RfElementFilterAndList filterList = new RfElementFilterAndList();
        if (customFilter == null) {
            filterList.addElementFilter(fieldFilter);
            filterList.addElementFilter(R2LFilters.stdScopeFilter(prefix, scopeElement));
        } else {
            filterList.addElementFilter(fieldFilter);
            filterList.addElementFilter(customFilter);
            filterList.addElementFilter(R2LFilters.stdScopeFilter(prefix, scopeElement));
        }
        IRfElementFilter finalFilter = filterList;
        // NoDuplicateList keyed on these function, constraint, field, type and package classes.
        Collection<IRfNamedElement> elements = new NoDuplicateList<>(
            RfFunction.class,
            RfPredefinedFunction.class,
            RfDeprecatedFunction.class,
            RfNonStandardFunction.class,
            RfConstraint.class,
            RfField.class,
            RfTypeAlias.class,
            RfPackage.class,
            RfClass.class,
            RfInterface.class
        );
        scopeElement.getElementsWithPrefix(elements, prefix, matchFlags, kindOfResolving, resolveInstances, kindOfAccess, finalFilter);
        for (IRfNamedElement e : elements) {
            VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
            pr.addStrategy(new VlogR2LPrefixStrategy(prefix));
            pr.addStrategy(new VlogR2LScopeStrategy(scopeElement));
            pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
            if (bundle != null) {
                pr.addStrategy(new VlogR2LTypeCompatibilityStrategy(bundle.getSecondOrNull(), bundle.getFirstOrNull(), bundle.getParserPath()));
            }
            // resultMaxSize comes from the combined filter, e.g. maxSizeFilter(1) in
            // findInstanceElements keeps just the first match.
            if (out.size() == finalFilter.resultMaxSize()) {
                break;
            } else {
                out.add(pr);
            }
        }
    }

    /**
     * Every proposal list starts as the same NoDuplicateList, so repeated searches into one list
     * do not duplicate entries.
     */
    private List<VlogR2LCompletionProposal> newProposalList() {
        return new NoDuplicateList<>(
            RfFunction.class,
            RfPredefinedFunction.class,
            RfDeprecatedFunction.class,
            RfNonStandardFunction.class,
            RfConstraint.class,
            RfField.class,
            RfTypeAlias.class,
            RfPackage.class,
            RfClass.class,
            RfInterface.class
        );
    }

    private IRfNamedElement.AccessModifier computeAccessModifier(R2LScopeContainer scopeContainer) {
        // Private members are visible when unqualified, qualified by this, or inside the current scope
        boolean firstTier = ((scopeContainer.names == null || scopeContainer.names.isEmpty()) ||
                (scopeContainer.names.size() == 1 && scopeContainer.names.get(0).equals("this")) ||
                isEnclosedBy(scopeContainer.scopeElement, scope)
        );

        IRfScopeElement scopeElement = scopeContainer.scopeElement;
        IRfNamedElement.AccessModifier kindOfAccess = firstTier ? IRfNamedElement.AccessModifier.SHOW_PRIVATE : IRfNamedElement.AccessModifier.SHOW_PUBLIC;
        RfNamedElement scopeObject = this.scope.getEnclosingScope(RfClass.class);
        // A search inside a parent class of the cursor's class shows protected members; other
        // qualified searches show only public ones.
        if (firstTier == false && scopeObject instanceof RfClass && scopeElement instanceof RfClass) {
            if (((RfClass) scopeObject).isChildOfClass((RfNamedElement) scopeElement)) {
                kindOfAccess = IRfNamedElement.AccessModifier.SHOW_PROTECTED;
            }
        }
        return kindOfAccess;
    }

    /**
     * Removes non-standard elements in place and returns the same list; null or empty input gives
     * null.
     */
    private <T extends RfNamedElement> List<T> removeNonStandard(List<T> elements) {
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        for (Iterator<T> it = elements.iterator(); it.hasNext(); ) {
            T elem = it.next();
            if (elem.isNonStandard()) {
                it.remove();
            }
        }
        return elements;
    }

    /**
     * Instances (or library elements) matching the name; when none are found it retries searching
     * upward, with includeVersion0 true for short or generate-block qualifiers.
     */
    @Override
    public IRfNamedElement[] findLibraryElements(String libraryPath, String library, R2LScopeContainer container, boolean includeVersion0, String prefix) {
        List<VlogR2LCompletionProposal> propoList = newProposalList();
        addInstanceProposals(propoList, false, libraryPath, library, container, includeVersion0, prefix, 3);
        if (propoList.isEmpty()) {
            addInstanceProposals(propoList, true, null, library, container,
                    container.names == null || container.names.size() < 2 || container.scopeElement instanceof RfGenerateBlock, prefix, 3);
        }

        if (propoList.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        return toProposalArray(propoList, prefix);
    }

    /**
     * Collects instance-like proposals in one of four ways chosen by includeVersion0, library,
     * libraryPath and whether the current scope is an instance holder. With includeVersion0 at
     * level 3 it also adds modules, interfaces, programs, checkers, named blocks, generate blocks
     * and project designs. Generate blocks with implicit names are removed from the whole
     * container at the end.
     */
    public void addInstanceProposals(List<VlogR2LCompletionProposal> container, boolean searchUp, String libraryPath, String library,
                                     R2LScopeContainer containerScope, boolean includeVersion0, String text, int kindOfResolving) {
        // A non-scope design element contributes up to its local instances matching text (flags
        // 10).
        if (containerScope != null && containerScope.scopeElement != null && !(containerScope.scopeElement instanceof IRfScope)) {
            if (containerScope.scopeElement instanceof IRfDesignElement) {
                Collection<?> instances = ((IRfDesignElement) containerScope.scopeElement).getLocalInstancesWithPrefix(text, 10);
                if (instances != null) {
                    List<VlogR2LCompletionProposal> containerInstances = newProposalList();
                    for (IRfNamedElement e : (Collection<IRfNamedElement>) instances) {
                        VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                        pr.addStrategy(new VlogR2LPrefixStrategy(text));
                        pr.addStrategy(new VlogR2LScopeStrategy(containerScope.scopeElement));
                        pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                        containerInstances.add(pr);
                    }
                    container.addAll(containerInstances);
                }
            }
        }

        // Searches from the container's scope when it is an IRfScope, otherwise from the cursor's
        // scope.
        IRfScope ptm = containerScope != null && containerScope.scopeElement != null && containerScope.scopeElement instanceof IRfScope
                ? (IRfScope) containerScope.scopeElement : this.scope;

        if (ptm == null) {
            return;
        }

        // Example: a container scope other than the current scope with includeVersion0 false
        // searches level 1; otherwise kindOfResolving is used.
        int level = ptm != this.scope && includeVersion0 == false ? 1 : kindOfResolving;
        // Without includeVersion0 the name is looked up as instances, then generate blocks, then
        // modules, taking the first non-empty kind.
        if (!includeVersion0 && this.scope != null) {
            ElementPath path = containerScope != null && containerScope.names != null ? ElementPath.create(containerScope.names)
                    : ElementPath.EMPTY_PATH;
            List instances = this.scope.getInstancesWithPrefix(library, 1, 3);
            if (instances == null || instances.isEmpty()) {
                instances = this.scope.getGenerateBlocksWithPrefix(library, 1, 3);
            }
            if (instances == null || instances.isEmpty()) {
                instances = this.scope.getModulesWithPrefix(library, 1, 3);
            }
            if (instances != null && !instances.isEmpty()) {
                Map projectElements = new LinkedHashMap<>();
                collectInstances(path, projectElements, true, ElementPath.EMPTY_PATH, instances);
                List<VlogR2LCompletionProposal> containerInstances = newProposalList();
                for (IRfNamedElement e : (Collection<IRfNamedElement>) projectElements.values()) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerInstances.add(pr);
                }
                container.addAll(containerInstances);
            }
        } else if (library != null && library.length() != 0 && ptm instanceof RfInstanceHolder) {
            List instances = this.scope.getInstancesWithPrefix(library, 1, 3);
            if (instances == null || instances.isEmpty()) {
                instances = this.scope.getModulesWithPrefix(library, 1, 3);
            }
            if (instances == null || instances.isEmpty()) {
                instances = this.scope.getInterfacesWithPrefix(library, 1, 3);
            }
            if (instances != null && !instances.isEmpty()) {
                Map projectElements = new LinkedHashMap<>();
                collectInstances(ElementPath.EMPTY_PATH, projectElements, true, ElementPath.EMPTY_PATH, instances);
                List<VlogR2LCompletionProposal> containerInstances = newProposalList();
                for (IRfNamedElement e : (Collection<IRfNamedElement>) projectElements.values()) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerInstances.add(pr);
                }
                container.addAll(containerInstances);
            }
        } else if (libraryPath == null || libraryPath.length() == 0 || this.scope == null || (this.scope instanceof RfInstanceHolder) == false) {
            Collection<?> instances = ptm.getInstancesWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerInstances = newProposalList();
            for (IRfNamedElement e : (Collection<IRfNamedElement>) instances) {
                VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                pr.addStrategy(new VlogR2LPrefixStrategy(text));
                pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                containerInstances.add(pr);
            }
            container.addAll(containerInstances);
        } else {
            List modules = this.scope.getModulesWithPrefix(libraryPath, 1, 3);
            if (modules == null || modules.isEmpty()) {
                modules = this.scope.getInterfacesWithPrefix(libraryPath, 1, 3);
            }
            if (modules != null && !modules.isEmpty()) {
                Map projectElements = new LinkedHashMap<>();
                collectInstances(ElementPath.EMPTY_PATH, projectElements, true, ElementPath.EMPTY_PATH,
                        Arrays.asList(new RfInstanceHolder[] {(RfInstanceHolder) this.scope}));
                List<VlogR2LCompletionProposal> containerInstances = newProposalList();
                for (IRfNamedElement e : (Collection<IRfNamedElement>) projectElements.values()) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerInstances.add(pr);
                }
                container.addAll(containerInstances);
            }
        }

        // Wide search only at level 3 with no library path; each kind is wrapped with the same
        // prefix, scope and LRU strategies.
        if (includeVersion0 && (libraryPath == null || libraryPath.length() == 0) && level == 3) {

            // resolve using design elements
            Collection<?> modules = ptm.getModulesWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerModules = newProposalList();
            if (modules != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) modules) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerModules.add(pr);
                }
                container.addAll(containerModules);
            }
            Collection<?> interfaces = ptm.getInterfacesWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerInterfaces = newProposalList();
            if (interfaces != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) interfaces) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerInterfaces.add(pr);
                }
                container.addAll(containerInterfaces);
            }
            Collection<?> programs = ptm.getProgramsWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerPrograms = newProposalList();
            if (programs != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) programs) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerPrograms.add(pr);
                }
                container.addAll(containerPrograms);
            }

            Collection<?> checkers = ptm.getCheckersWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerCheckers = newProposalList();
            if (checkers != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) checkers) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerCheckers.add(pr);
                }
                container.addAll(containerCheckers);
            }

            Collection<?> blocks = ptm.getNamedBlocksWithPrefix(text, matchFlags, level);
            if (blocks != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) blocks) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerCheckers.add(pr);
                }
                container.addAll(containerCheckers);
            }

            Collection<?> generateBlocks = ptm.getGenerateBlocksWithPrefix(text, matchFlags, level);
            List<VlogR2LCompletionProposal> containerGenerates = newProposalList();
            if (generateBlocks != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) generateBlocks) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerGenerates.add(pr);
                }
                container.addAll(containerGenerates);
            }

            Collection<?> designs = this.project.getMixedLangProjectParent().getDesignsWithPrefix(this.project, text, matchFlags);
            List<VlogR2LCompletionProposal> containerDesigns = newProposalList();
            if (designs != null) {
                for (IRfNamedElement e : (Collection<IRfNamedElement>) designs) {
                    VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                    pr.addStrategy(new VlogR2LPrefixStrategy(text));
                    pr.addStrategy(new VlogR2LScopeStrategy(ptm));
                    pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                    containerDesigns.add(pr);
                }
                container.addAll(containerDesigns);
            }
        }

        // Implicitly named generate blocks are filtered from everything in container, including
        // entries added before this call.
        if (container.isEmpty()) {
            return;
        }
        Iterator<VlogR2LCompletionProposal> it = container.iterator();
        while (it.hasNext()) {
            VlogR2LCompletionProposal next = it.next();
            if ((next.getElement() instanceof RfGenerateBlock) && ((RfGenerateBlock) (next.getElement())).hasImplicitName()) {
                it.remove();
            }

        }
    }

    /**
     * Despite its name, completes preprocessor names: macros visible at this line, then built-in
     * directives and keywords matching typedName. Macros get field-editor and override entries
     * added in front; directives are sorted separately and appended after.
     */
    @Override
    public IRfNamedElement[] findPackageElements(String typedName) {
        final Map<String, RfNamedElement> macros = new LinkedHashMap<>();
        final Map<String, RfNamedElement> directives = new LinkedHashMap<>();
        List<?> scoped = project.getMacrosWithPrefix(typedName, matchFlags, file, lineNumber);
        if (scoped != null && !scoped.isEmpty()) {
            Iterator<?> iterator = scoped.iterator();
            // At most MAX_PROPOSALS (500) macros are examined; skipped ones count toward the
            // limit.
            for (int i = 0; i < MAX_PROPOSALS && iterator.hasNext(); i++) {
                VlogMacroInfo macro = (VlogMacroInfo) iterator.next();
                // Include-guard macros from other files, undefs and names already seen are
                // skipped.
                if (macro.isIfndefGuard() && this.scope instanceof RfDefElement
                        && !macro.getFileInstance().getParserPath().equals(((RfDefElement) this.scope).getParserPath())) {
                    continue;
                }
                if (macro.isUndef()) {
                    continue;
                }
                if (macros.containsKey(macro.getName())) {
                    continue;
                }
                macros.put(macro.getName(), macro);
            }
        }
        PrefConst.PreprocDirective[] preproc = PrefConst.PreprocDirective.values();
        for (PrefConst.PreprocDirective preprocDirective : preproc) {
            // The directive's first character is dropped, and directives with a scope class are
            // offered only when the scope's enclosing scope is a library.
            String name = preprocDirective.name.substring(1);
            if (macros.containsKey(name) || directives.containsKey(name) || (preprocDirective.scopeClazz != null && !(scope.getEnclosingScope() instanceof RfLibrary))) {
                continue;
            }
            if (DVTStringUtil.matchesWithFlags(name, typedName, matchFlags)) {
                directives.put(name, new R2LPreprocDirectiveElement(preprocDirective, preprocDirective.name));
            }
        }
        // Keywords not already directives are offered with all leading backticks stripped, e.g.
        // "``x" becomes "x".
        List<String> keywords = new ArrayList<>(Arrays.asList(PrefConst.getPreprocKeywords()));
        keywords.removeAll(PrefConst.PreprocDirective.names());

        for (String key : keywords) {
            int pos = 0;
            while (pos < key.length() && key.charAt(pos) == '`') {
                pos += 1;
            }
            String name = key.substring(pos);
            if (macros.containsKey(name) || directives.containsKey(name)) {
                continue;
            }
            if (DVTStringUtil.matchesWithFlags(name, typedName, matchFlags)) {
                directives.put(name, new R2LPreprocDirectiveElement(null, name));
            }
        }

        IRfNamedElement[] elements = null;
        {
            Collection<RfNamedElement> rfTM = macros.values();

            List<VlogR2LCompletionProposal> containerMacros = new ArrayList<VlogR2LCompletionProposal>();
            for (RfNamedElement e : rfTM) {
                VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                pr.addStrategy(new VlogR2LPrefixStrategy(typedName));
                pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                containerMacros.add(pr);
            }
            elements = prependOverrideElements(prependFieldEditorElement(toElementArray(containerMacros, typedName)), typedName);
        }

        IRfNamedElement[] elements2 = null;
        {
            Collection<RfNamedElement> rfTM = directives.values();

            List<VlogR2LCompletionProposal> containerMacros = new ArrayList<VlogR2LCompletionProposal>();
            for (RfNamedElement e : rfTM) {
                VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(e);
                pr.addStrategy(new VlogR2LPrefixStrategy(typedName));
                pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                containerMacros.add(pr);
            }
            elements2 = toElementArray(containerMacros, typedName);
        }

        // Appends the directive array after the macro array.
        int len = elements2.length;
        elements = Arrays.copyOf(elements, elements.length + len);
        System.arraycopy(elements2, 0, elements, elements.length - len, len);
        return elements;
    }

    /**
     * Lists files and directories for an include-style path: the part before the last separator is
     * appended to each search path of every invocation, and entries whose names match the last
     * part are collected. The current file is excluded, and results come back sorted by name.
     */
    @Override
    public File[] findSourceFiles(String fileToBeOpened) {
        if (file == null) {
            return null;
        }
        if (fileToBeOpened == null) {
            fileToBeOpened = "";
        }
        String regex = Pattern.quote(File.separator);

        // Example with "/" as separator: "inc/sub/fo" gives filterName "fo", and the directory
        // part "inc/sub/" is used below.
        String filterName = fileToBeOpened.replaceFirst("([^" + regex + "]*" + regex + ")*", "");
        Map<String, File> projectElements = new TreeMap<String, File>();
        // Source-file name patterns passed to the lister.
        String[] filters = DVTFileUtils.getInstance().expandPattern("ro.evvono.vlogdt.VlogSource", false);
        List<Invocation> invocations = BuildConfigManager.getInvocations(this.project.getProject());
        if (invocations == null || invocations.isEmpty()) {
            return null;
        }
        for (Invocation invocation : invocations) {
            for (String searchPath : BuildConfigManager.getSearchPathsForInvocation(this.project.getProject(), invocation)) {
                // Example: search path "/p/" and "inc/sub/fo" give "/p/inc/sub/".
                String projectDirectory = searchPath.replaceFirst(regex + "$", "") + File.separator
                        + fileToBeOpened.replaceFirst("[^" + regex + "]*$", "");
                if (Path.fromOSString(projectDirectory).toFile().isDirectory() && !filterName.startsWith(File.separator) && file != null
                        && file.getParserPath() != null) {
                    List<File> listed = new ArrayList<>();
                    // Each directory scan is capped at MAX_SCANNED_FILES entries and
                    // FILE_SCAN_TIMEOUT_MS milliseconds.
                    SafeFileLister listener = new SafeFileLister(listed, Path.fromOSString(projectDirectory).toFile(), filters, filterName, MAX_SCANNED_FILES, FILE_SCAN_TIMEOUT_MS);
                    listener.listFilesSafely();
                    for (File dirElement : listed) {
                        if (dirElement == null) {
                            continue;
                        }
                        if (dirElement.equals(new File(file.getParserPath().path))) {
                            continue;
                        }
                        // Keys add a separator for directories, and the TreeMap orders by key, so
                        // a later search path overwrites an earlier entry with the same key.
                        projectElements.put(dirElement.getName() + (dirElement.isDirectory() ? File.separator : ""), dirElement);
                    }
                }
            }
        }

        return projectElements.values().toArray(new File[projectElements.size()]);
    }

    /**
     * Finds the first module, instance, primitive, interface or checker named typeName (flags 1,
     * at most one), then offers its ports not already listed.
     */
    @Override
    public IRfNamedElement[] findInstanceElements(String typeName, String name, List<String> ports, String toBeTyped) {
        List<VlogR2LCompletionProposal> refs = newProposalList();

        IRfElementFilter moduleFilter = R2LFilters.anyOfFilters(R2LFilters.instanceFilter(true),
                R2LFilters.moduleElementFilter(true), R2LFilters.primitiveFilter(true), R2LFilters.interfaceElementFilter(true), R2LFilters.checkerFilter(true));
        moduleFilter = R2LFilters.allOfFilters(R2LFilters.typeAliasEitherTypeFilter(moduleFilter),
                R2LFilters.enumAllowingFilter(false),
                R2LFilters.maxSizeFilter(1));
        addElementsWithPrefix(scope, refs, typeName, 1,
                3, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, moduleFilter, null);
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            VlogR2LCompletionProposal pr = refs.get(0);
            IRfNamedElement rfNE = pr.getElement();
            refs.clear();
            // Already connected ports are excluded; a null list excludes nothing.
            Set<String> blackList = ports != null ? new HashSet<>(ports) : null;
            IRfElementFilter portFilter = R2LFilters.allOfFilters(R2LFilters.portInstanceFilter(true),
                    R2LFilters.nullableNameSetFilter(false, blackList),
                    R2LFilters.enumAllowingFilter(false));
            addElementsWithPrefix(rfNE, refs, toBeTyped, matchFlags,
                    3, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, portFilter, null);
            if (refs.isEmpty()) {
                elements = new RfNamedElement[] {new R2LNoProposalElement()};
            } else {
                elements = toProposalArray(refs, toBeTyped);
            }
        }
        return elements;
    }

    /**
     * Like findInstanceElements for bind targets (programs instead of interfaces), offering input
     * and output ports searched at level 2.
     */
    @Override
    public IRfNamedElement[] findBindElements(String typeName, String name, List<String> ports, String toBeTyped) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter moduleFilter = R2LFilters.anyOfFilters(R2LFilters.programElementFilter(true),
                R2LFilters.instanceFilter(true), R2LFilters.moduleElementFilter(true), R2LFilters.primitiveFilter(true), R2LFilters.checkerFilter(true));
        moduleFilter = R2LFilters.allOfFilters(R2LFilters.typeAliasEitherTypeFilter(moduleFilter),
                R2LFilters.enumAllowingFilter(false),
                R2LFilters.maxSizeFilter(1));
        addElementsWithPrefix(scope, refs, typeName, 1,
                3, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, moduleFilter, null);
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            VlogR2LCompletionProposal pr = refs.get(0);
            IRfNamedElement rfNE = pr.getElement();
            refs.clear();
            Set<String> blackList = ports != null ? new HashSet<>(ports) : null;
            IRfElementFilter portFilter = R2LFilters.allOfFilters(R2LFilters.anyOfFilters(R2LFilters.inputPortFilter(true),
                    R2LFilters.outputFilter(true)),
                    R2LFilters.nullableNameSetFilter(false, blackList),
                    R2LFilters.enumAllowingFilter(false));
            addElementsWithPrefix(rfNE, refs, toBeTyped, matchFlags,
                    2, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, portFilter, null);
            if (refs.isEmpty()) {
                elements = new RfNamedElement[] {new R2LNoProposalElement()};
            } else {
                elements = toProposalArray(refs, toBeTyped);
            }
        }
        return elements;
    }

    /**
     * Offers interface classes, and aliases that translate to an interface class or do not
     * resolve, excluding names in candidates.
     */
    @Override
    public IRfNamedElement[] findElementsByNames(Set<String> candidates, String toBeTyped) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter moduleFilter = R2LFilters.predicateFilter((elem) -> {
            if ((elem instanceof RfClass) && (candidates != null && candidates.contains(elem.getName()))) {
                return false;
            }
            if (elem instanceof RfClass && ((RfClass) elem).isInterfaceClass()) {
                return true;
            } else if (elem instanceof RfTypeAlias) {
                IRfNamedElement translatedTm = ((RfTypeAlias) elem).getTranslatedType();
                if (translatedTm instanceof RfClass && (candidates != null && candidates.contains(((RfClass) translatedTm).getGenericClass().getName()))) {
                    return false;
                }
                if (translatedTm == null || (translatedTm instanceof RfClass && ((RfClass) translatedTm).isInterfaceClass())) {
                    return true;
                }
            }
            return false;
        });
        moduleFilter = R2LFilters.allOfFilters(moduleFilter, R2LFilters.enumAllowingFilter(false));
        addElementsWithPrefix(scope, refs, toBeTyped, matchFlags, 3,
                false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, moduleFilter, null);
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            elements = toProposalArray(refs, toBeTyped);
        }
        return elements;
    }

    /**
     * Offers packages, classes and aliases to classes (or unresolved aliases), excluding the
     * enclosing class; searches container.type at level 2 when set, otherwise the current scope at
     * level 3.
     */
    @Override
    public IRfNamedElement[] findScopedElements(String enclosingClass, R2LScopeContainer container, String toBeTyped) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter moduleFilter = R2LFilters.predicateFilter((elem) -> {
            if ((elem instanceof RfClass) && (enclosingClass != null && enclosingClass.equals(elem.getName()))) {
                return false;
            }
            if ((elem instanceof RfPackage || elem instanceof RfClass)) {
                return true;
            } else if (elem instanceof RfTypeAlias) {
                IRfNamedElement translatedTm = ((RfTypeAlias) elem).getTranslatedType();
                if (translatedTm instanceof RfClass && (enclosingClass != null && enclosingClass.equals(((RfClass) translatedTm).getGenericClass().getName()))) {
                    return false;
                }
                if (translatedTm == null || (translatedTm instanceof RfClass)) {
                    return true;
                }
            }
            return false;
        });
        moduleFilter = R2LFilters.allOfFilters(moduleFilter, R2LFilters.enumAllowingFilter(false));
        if (container != null && container.type != null) {
            addElementsWithPrefix(container.type, refs, toBeTyped, matchFlags, 2,
                    false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, moduleFilter, null);
        } else {
            addElementsWithPrefix(scope, refs, toBeTyped, matchFlags, 3,
                    false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, moduleFilter, null);
        }
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            elements = toProposalArray(refs, toBeTyped);
        }
        return elements;
    }

    /**
     * Top-level names; with enclosingEntity it first finds that entity literally (flags 1), then
     * offers its static members or its non-local programs, tasks, functions, interfaces and
     * fields.
     */
    @Override
    public IRfNamedElement[] findNamedElements(String enclosingEntity, String toBeTyped) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.topLevelFilter(true),
                R2LFilters.enumAllowingFilter(false));
        if (hidePredefinedFunctions) {
            filter = R2LFilters.allOfFilters(filter, R2LFilters.predefinedFunctionFilter(false));
        }
        if (enclosingEntity == null) {
            addElementsWithPrefix(scope, refs, toBeTyped, matchFlags, 3,
                    false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, filter, null);
        } else {
            addElementsWithPrefix(scope, refs, enclosingEntity, 1, 3,
                    false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, filter, null);
            if (!refs.isEmpty()) {
                IRfNamedElement rfNE = refs.get(0).getElement();
                refs.clear();
                IRfElementFilter portFilter = R2LFilters.anyOfFilters(R2LFilters.programElementFilter(true),
                        R2LFilters.taskFunctionFilter(true), R2LFilters.functionInstanceFilter(true), R2LFilters.interfaceElementFilter(true), R2LFilters.rfFieldInstanceFilter(true));
                final IRfElementFilter allowedFilter = R2LFilters.anyOfFilters(R2LFilters.objectStaticElementFilter(false), R2LFilters.allOfFilters(R2LFilters.localFilter(false), portFilter));
                final IRfElementFilter preparedFilter = R2LFilters.allOfFilters(allowedFilter, R2LFilters.enumAllowingFilter(false));

                addElementsWithPrefix(rfNE, refs, toBeTyped, matchFlags,
                        1, false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, preparedFilter, null);
            }

        }
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            elements = new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            elements = toProposalArray(refs, toBeTyped);
        }
        return elements;
    }

    /**
     * Gathers proposals for nested-class members, current-class members and constructors in a
     * class body, plus local programs, tasks and aliases, falling back to findScopedElements when
     * nothing is found and clockName is null.
     */
    @Override
    public IRfNamedElement[] findFieldElements(final R2LScopeContainer container, String enclosingTimingScope, String clockName, String toBeTyped, boolean clockingClock, boolean setup) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        RfClass parentClass = null;
        Deque defs = new ArrayDeque<>();
        // The scope at offset length and its def chain; function defs are skipped and the first
        // other def's element becomes the reference, marking parentClass when it is a class.
        IRfScopeElement refElement = file.getScope(length, false, defs);
        while (!defs.isEmpty()) {
            RfDefElement def = (RfDefElement) defs.pop();
            if (def instanceof RfFunctionDef) {
                continue;
            }
            refElement = def.getNamedElement();
            if (refElement instanceof RfClass) {
                parentClass = (RfClass) refElement;
            }
            break;
        }
        // A leftover function or file def is lifted to its file's enclosing scope; with no scope
        // the container's library is used.
        if (refElement instanceof RfFunctionDef) {
            refElement = ((RfFunctionDef) refElement).getDefFile();
        }
        if (refElement instanceof RfFileDef) {
            refElement = refElement.getEnclosingScope();
        }
        if (refElement == null) {
            refElement = container.scopeElement.getEnclosingLibrary();
        }

        int base = refs.size();
        // Nested-class symbols become extern-function proposals from base onward.
        addScopeSymbols(refs, refElement, enclosingTimingScope, clockName, toBeTyped, !clockingClock, clockingClock);
        replaceWithExternFunctions(refs, base, container, toBeTyped, true);
        // Current-class members and constructors become override proposals, only when no clock
        // name narrows the search.
        if (parentClass != null && clockName == null) {
            base = refs.size();
            addClassMembers(refs, parentClass, enclosingTimingScope, toBeTyped, !clockingClock, clockingClock);

            if (enclosingTimingScope == null && !clockingClock) {
                addConstructors(refs, parentClass, toBeTyped);
            }
            replaceWithOverrideFunctions(refs, base, container, toBeTyped, true);
        }

        // The implementation-promotion strategy is added to every proposal collected so far.
        final boolean canAddDriver = enclosingTimingScope == null && !clockingClock;
        if (canAddDriver) {
            for (VlogR2LCompletionProposal p : refs) {
                p.addStrategy(new VlogR2LPromoteFunctionImplementationStrategy());
            }
            R2LScopeContainer workContainer = container;
            int promotionKind = 3;
            // A clock name re-resolves the search container and narrows local symbols to level 2.
            if (clockName != null) {
                workContainer = resolveName(container, 2, clockName, null, false, null, true, RfTypesResolver.forProject(refElement, getProject(), 8));
                promotionKind = 2;
            }
            addLocalSymbols(refs, workContainer, promotionKind, toBeTyped);
        }
        IRfNamedElement[] elements = null;
        if (refs.isEmpty() && clockName == null) {
            return findScopedElements("", container, toBeTyped);

        } else {
            elements = toElementArray(refs, toBeTyped);
        }

        return elements;
    }

    /**
     * Offers constraints of the enclosing class not yet defined in it as override proposals,
     * falling back to findScopedElements when none are found.
     */
    @Override
    public IRfNamedElement[] findMemberElements(final R2LScopeContainer container, String enclosingClockingBlock,
            String enclosingClockingBlockInput, final boolean canAddDriver, boolean finalField) {
        List<VlogR2LCompletionProposal> refs = newProposalList();
        RfClass parentClass = null;
        Deque defs = new ArrayDeque<>();
        IRfScopeElement refElement = file.getScope(length, false, defs);
        while (!defs.isEmpty()) {
            RfDefElement def = (RfDefElement) defs.pop();
            // Constraint defs are skipped when picking the reference element.
            if (def instanceof RfConstraintDef) {
                continue;
            }
            refElement = def.getNamedElement();
            if (refElement instanceof RfClass) {
                parentClass = (RfClass) refElement;
            }
            break;
        }
        if (refElement instanceof RfConstraintDef) {
            refElement = ((RfConstraintDef) refElement).getDefFile();
        }
        if (refElement instanceof RfFileDef) {
            refElement = refElement.getEnclosingScope();
        }
        if (refElement == null) {
            container.scopeElement.getEnclosingLibrary();
        }

        if (parentClass != null && enclosingClockingBlock == null) {
            int base = refs.size();
            addProtectedMembers(refs, parentClass, enclosingClockingBlockInput);
            // canAddDriver is passed as includeKind and finalField as superContext, with
            // forDefinition true.
            replaceWithOverrideConstraints(refs, base, container, enclosingClockingBlockInput, canAddDriver, finalField, true);
        }
        IRfNamedElement[] elements = null;
        if (refs.isEmpty() && enclosingClockingBlock == null) {
            return findScopedElements("", container, enclosingClockingBlockInput);

        } else {
            elements = toElementArray(refs, enclosingClockingBlockInput);
        }

        return elements;
    }

    /**
     * Adds programs, tasks/functions and type aliases of the container's scope with public
     * visibility.
     */
    private void addLocalSymbols(List<VlogR2LCompletionProposal> refs, final R2LScopeContainer container, int containerKind, String toBeTyped) {
        IRfScopeElement containerElement = container.scopeElement;
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.anyOfFilters(R2LFilters.programElementFilter(true), R2LFilters.taskFunctionFilter(true),
                R2LFilters.typeAliasElementFilter(true)), R2LFilters.enumAllowingFilter(false));
        addElementsWithPrefix(containerElement, refs, toBeTyped,
                matchFlags, containerKind, false,
                IRfNamedElement.AccessModifier.SHOW_PUBLIC, filter, null);
    }

    /**
     * Classes that are direct members of refElement; null for a null element or a scope without a
     * named element.
     */
    private RfNamedElement[] getNestedClasses(IRfScopeElement refElement) {
        if (refElement == null) {
            return null;
        }
        List<RfNamedElement> referees = new ArrayList<>();
        if (refElement instanceof RfNamedElement) {
            referees.addAll(((RfNamedElement) refElement).getMembers());
        } else if (refElement instanceof IRfScope) {
            if (((IRfScope) refElement).getNamedElement() == null) {
                return null;
            }
            referees.addAll(((IRfScope) refElement).getNamedElement().getMembers());
        }
        List<RfClass> classes = new ArrayList<>();
        for (final RfNamedElement referee : referees) {
            if (referee instanceof RfClass && referee.getEnclosingScope() == refElement) {
                classes.add((RfClass) referee);
            }
        }
        return classes.toArray(new RfClass[classes.size()]);
    }

    /**
     * Offers non-local, non-static functions from classes nested directly in refElement,
     * optionally limited to classes named refName and to refKind scopes.
     */
    private void addScopeSymbols(List<VlogR2LCompletionProposal> refs, IRfScopeElement refElement, String refKind, String refName,
            String clockSearchField, boolean output, boolean unique) {
        RfElementFilterAndList filterList = new RfElementFilterAndList();
        if (refKind != null) {
            filterList.addElementFilter(R2LFilters.packageElementFilter(false));
            filterList.addElementFilter(R2LFilters.scopeNameFilter(true, refKind));
        }
        // output false keeps only implemented functions, unique false only unimplemented ones;
        // both false together admits neither.
        if (!output) {
            filterList.addElementFilter(R2LFilters.implementedFunctionFilter(true));
        }
        if (!unique) {
            filterList.addElementFilter(R2LFilters.implementedFunctionFilter(false));
        }
        if (hidePredefinedFunctions) {
            filterList.addElementFilter(R2LFilters.predefinedFunctionFilter(false));
        }
        IRfElementFilter memberFilter = R2LFilters.allOfFilters(
                R2LFilters.localFilter(false),
                R2LFilters.functionInstanceFilter(true),
                filterList,
                R2LFilters.objectStaticElementFilter(false),
                R2LFilters.enclosingScopeFilter(false, refElement),
                R2LFilters.enumAllowingFilter(false)
                );

        RfNamedElement[] types = getNestedClasses(refElement);
        if (types == null) {
            return;
        }
        for (final RfNamedElement namedElement : types) {
            if (refName != null && !refName.equals(namedElement.getName())) {
                continue;
            }
            addElementsWithPrefix(namedElement, refs, clockSearchField, matchFlags, 1,
                    true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, memberFilter, null);
        }
    }

    /**
     * Offers methods of the class worth overriding (virtual or pre/post_randomize, not already
     * defined) with protected visibility at level 2.
     */
    private void addClassMembers(List<VlogR2LCompletionProposal> refs, RfClass parentClass, String refKind, String clockSearchField,
            boolean output, boolean unique) {

        Set<String> functions = collectFunctionNames(clockSearchField, parentClass);
        RfElementFilterAndList filterList = new RfElementFilterAndList();
        if (!output) {
            filterList.addElementFilter(R2LFilters.implementedFunctionFilter(true));
        }
        if (!unique) {
            filterList.addElementFilter(R2LFilters.implementedFunctionFilter(false));
        }
        if (refKind != null) {
            filterList.addElementFilter(R2LFilters.scopeNameFilter(true, refKind));
        }
        if (hidePredefinedFunctions) {
            filterList.addElementFilter(R2LFilters.predefinedFunctionFilter(false));
        }
        IRfElementFilter memberFilter = R2LFilters.allOfFilters(
                createMethodFilter(functions),
                filterList,
                R2LFilters.enumAllowingFilter(false));

        addElementsWithPrefix(parentClass, refs, clockSearchField, matchFlags, 2,
                true, IRfNamedElement.AccessModifier.SHOW_PROTECTED, memberFilter, null);
    }

    /**
     * Offers constraints inherited by the class and not redefined in it.
     */
    private void addProtectedMembers(List<VlogR2LCompletionProposal> refs, RfClass parentClass, String clockSearchField) {

        Set<String> constraints = collectConstraintNames(clockSearchField, parentClass);
        final IRfElementFilter memberFilter = R2LFilters.allOfFilters(
                createExclusionFilter(constraints),
                R2LFilters.constraintFilter(true),
                R2LFilters.enumAllowingFilter(false));

        addElementsWithPrefix(parentClass, refs, clockSearchField, matchFlags, 2,
                true, IRfNamedElement.AccessModifier.SHOW_PROTECTED, memberFilter, null);
    }

    /**
     * Adds constructors without definitions, up to 50 proposals in total, using the base function
     * when one is found.
     */
    private void addConstructors(List<VlogR2LCompletionProposal> refs, RfClass parentClass, String clockSearchField) {

        for (RfFunction fnc : parentClass.getConstructorsWithPrefix(clockSearchField, matchFlags, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED)) {
            if (refs.size() >= 50) {
                break;
            }
            if (!fnc.hasNoDefs(false)) {
                continue;
            }

            RfFunction baseFnc = RfBatchUtils.findBaseFunction(fnc, true, 1);
            refs.add(new VlogR2LCompletionProposal(baseFnc != null ? baseFnc : fnc));
        }
    }

    /**
     * Macros matching the prefix that have neither parameters nor a replacement; removal mutates
     * the returned list, and null is returned when no macro matches.
     */
    @Override
    public IRfNamedElement[] findDesignElements(String toBeTyped) {
        List<?> rfTM = project.getMacrosWithPrefix(toBeTyped, matchFlags);
        if (rfTM == null || rfTM.isEmpty()) {
            return null;
        }
        Iterator<?> it = rfTM.iterator();
        while (it.hasNext()) {
            final RfNamedElement obj = (RfNamedElement) it.next();
            if (obj instanceof VlogMacroInfo) {
                VlogMacroInfo mi = (VlogMacroInfo) obj;
                if (mi.hasParams() || mi.hasReplacement()) {
                    it.remove();
                }
            }
        }
        List<VlogR2LCompletionProposal> containerPortElement = new ArrayList<VlogR2LCompletionProposal>();
        for (int i = 0; i < rfTM.size(); i++) {
            VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal((IRfNamedElement) rfTM.get(i));
            pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
            pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
            containerPortElement.add(pr);
        }
        return toElementArray(containerPortElement, toBeTyped);
    }

    /**
     * Completion inside a "with" clause: searches the call scope and then the call's enclosing
     * scope; skipWith or a call without a calling scope delegates to resolveElements.
     */
    public IRfNamedElement[] getWithClauseProposals(R2LScopeContainer container, R2LScopeContainer startType, int accessKind, String typedText,
            boolean preferExact, boolean includeTypes, boolean includeNested, boolean includeHidden, boolean includeStatic) {

        if ((container.scopeElement instanceof IRfScope) == false) {
            return null;
        }

        IRfScope withFunctionScope = (IRfScope) container.scopeElement;
        if (withFunctionScope instanceof RfFunctionCallDef) {
            withFunctionScope = ((RfFunctionCallDef) withFunctionScope).getNamedElement();
        }
        if (withFunctionScope instanceof RfFunctionCall && ((RfFunctionCall) withFunctionScope).hasWith()) {
            // resolveElements with access kind 0 and skipWith false from the enclosing scope.
            if (container.skipWith) {
                return resolveElements(new R2LScopeContainer(((RfFunctionCall) withFunctionScope).getEnclosingScope()), startType,
                        0, typedText, preferExact, includeTypes, includeNested, includeHidden, includeStatic, false);
            }
            List<VlogR2LCompletionProposal> containerScopeWith = newProposalList();
            // A fresh container copy avoids the searches mutating the caller's container.
            if (((RfFunctionCall) withFunctionScope).getCalledFromScope() != null) {
                scopeSearch(containerScopeWith, new R2LScopeContainer(container), startType, accessKind, typedText, preferExact,
                        includeTypes, includeNested, includeHidden, includeStatic, null, null);
                RfNamedElement p = ((RfFunctionCall) withFunctionScope).getEnclosingScope();
                List<VlogR2LCompletionProposal> container2 = newProposalList();
                scopeSearch(container2, new R2LScopeContainer(p), startType, accessKind, typedText, preferExact,
                        includeTypes, includeNested, includeHidden, includeStatic, null, null);
                if (container2.isEmpty() == false) {
                    for (VlogR2LCompletionProposal pr : container2) {
                        containerScopeWith.add(pr);
                    }
                }
                return toProposalArray(containerScopeWith, typedText);
            } else {
                RfNamedElement p = ((RfFunctionCall) withFunctionScope).getEnclosingScope();
                return resolveElements(new R2LScopeContainer(p), startType, accessKind, typedText, preferExact, includeTypes, includeNested,
                        includeHidden, includeStatic, false);
            }
        }
        return null;
    }

    /**
     * When the field editor is enabled and the current line is inside a field-editor region of the
     * enclosing class, puts one R2LUvmOvmFieldEditorElement first.
     */
    public IRfNamedElement[] prependFieldEditorElement(IRfNamedElement[] elements) {
        if (!FEUtils.isEnabled()) {
            return elements;
        }
        RfClass currentClass = FEUtils.getEnclosingClass(this.scope);
        if (currentClass != null) {
            // Index 0 is checked first, so a line in both regions gets 0.
            int disable = -1;
            boolean hasUvm = FEUtils.isLineInFieldEditorRegion(project, file, document, currentClass, 0, lineNumber);
            boolean hasOvm = FEUtils.isLineInFieldEditorRegion(project, file, document, currentClass, 1, lineNumber);
            if (hasUvm) {
                disable = 0;
            } else if (hasOvm) {
                disable = 1;
            }

            if (disable > -1) {
                R2LUvmOvmFieldEditorElement r2lFieldEditorElement = new R2LUvmOvmFieldEditorElement(disable, project, currentClass);
                IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
                copiedElements[0] = r2lFieldEditorElement;
                System.arraycopy(elements, 0, copiedElements, 1, elements.length);
                elements = copiedElements;
            }
        }
        return elements;
    }

    /**
     * Puts a getter/setter wizard first when the class has an accessor matching the prefix.
     */
    private IRfNamedElement[] prependGetterSetterElement(RfClass currentClass, IRfNamedElement[] elements, String toBeTyped) {
        if (GetterSetterMethodsUtils.getInstance().hasAccessorMatching(currentClass, toBeTyped)) {
            R2LGetterSetterWizardElement wizard = new R2LGetterSetterWizardElement(project, currentClass, toBeTyped);
            IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
            copiedElements[0] = wizard;
            System.arraycopy(elements, 0, copiedElements, 1, elements.length);
            elements = copiedElements;
            return elements;
        }
        return elements;
    }

    /**
     * Appends $root and $unit when they match the prefix, only for unqualified, non-exhausted
     * searches.
     */
    public IRfNamedElement[] prependNamespaceElements(IRfNamedElement[] elements, R2LScopeContainer container,
            String toBeTyped) {
        boolean scopeOk = container == null || container.names == null || container.names.isEmpty();
        boolean exhausted = container != null && container.exhausted;
        if (!(scopeOk && !exhausted)) {
            return elements;
        }
        StringMatcher matcher = ViewsUtils.createMatcher(toBeTyped, true, true);
        if (ViewsUtils.matches(matcher, "$root")) {
            RfNamespaceElement rootElement = new RfNamespaceElement("$root", null);
            IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
            copiedElements[elements.length] = rootElement;
            System.arraycopy(elements, 0, copiedElements, 0, elements.length);
            elements = copiedElements;
        }
        if (ViewsUtils.matches(matcher, "$unit")) {
            RfNamespaceElement unitElement = new RfNamespaceElement("$unit", false, null);
            IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
            copiedElements[elements.length] = unitElement;
            System.arraycopy(elements, 0, copiedElements, 0, elements.length);
            elements = copiedElements;
        }
        return elements;
    }

    /**
     * For a class scope, unless the cursor sits on or inside a child definition, adds override
     * wizards and a getter/setter wizard in front.
     */
    public IRfNamedElement[] prependOverrideElements(IRfNamedElement[] elements, String toBeTyped) {

        RfNamedElement tm = null;
        boolean hasDefinition = false;
        if (scope instanceof RfDefElement) {
            tm = ((RfDefElement) scope).getNamedElement();
            Collection<RfDefElement> children = ((RfDefElement) scope).getChildren();
            if (children != null && !children.isEmpty()) {
                for (Iterator<RfDefElement> it = children.iterator(); it.hasNext(); ) {
                    RfDefElement def = it.next();
                    // A child def starting on the current line or spanning the offset blocks the
                    // wizards.
                    if (def.getStartLine() == lineNumber || (def.getStartOffset() <= offset && def.getEndOffset() >= offset)) {
                        hasDefinition = true;
                        break;
                    }
                }
            }
        } else if ((scope instanceof RfNamedElement)) {
            tm = (RfNamedElement) scope;
        }

        if (!hasDefinition && tm != null && tm instanceof RfClass) {
            final RfClass clsPtm = (RfClass) tm;
            elements = addOverrideWizards(clsPtm, elements, toBeTyped);

            elements = prependGetterSetterElement(clsPtm, elements, toBeTyped);
        }
        return elements;
    }

    /**
     * The constraint wizard is inserted first, so a later method wizard ends up before it.
     */
    private IRfNamedElement[] addOverrideWizards(RfClass currentClass, IRfNamedElement[] elements, String toBeTyped) {
        if (OverrideConstraintsUtilsCommon.hasConstraintMatching(currentClass, toBeTyped)) {
            R2LOverrideWizardConstraint wizard = new R2LOverrideWizardConstraint(project, currentClass);
            elements = prependWizardElement(currentClass, elements, wizard);
        }
        if (OverrideMethodsUtilsCommon.hasMatchingFunction(currentClass, toBeTyped)) {
            R2LOverrideWizardMethod wizard = new R2LOverrideWizardMethod(project, currentClass);
            elements = prependWizardElement(currentClass, elements, wizard);
        }
        return elements;
    }

    /**
     * Returns a new array with the wizard at index 0 followed by the given elements.
     */
    private IRfNamedElement[] prependWizardElement(RfClass currentClass, IRfNamedElement[] elements, R2LOverrideWizardElementCommon wizard) {
        IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
        copiedElements[0] = wizard;
        System.arraycopy(elements, 0, copiedElements, 1, elements.length);
        elements = copiedElements;
        return elements;
    }

    /**
     * Puts a struct assignment pattern first for a struct (not enum) when the parent has no type,
     * no names and the prefix is empty.
     */
    public IRfNamedElement[] prependStructPattern(IRfNamedElement[] elements, final R2LScopeContainer container, R2LScopeContainer parentContainer, String toBeTyped) {
        if (container == null || parentContainer == null) {
            return elements;
        }

        boolean noParentP = toBeTyped == null || toBeTyped.isEmpty();
        boolean noName = parentContainer.names == null || parentContainer.names.isEmpty();

        boolean hasResult = parentContainer.type == null && noParentP && noName;
        if (!hasResult) {
            return elements;
        }

        if ((container.scopeElement instanceof RfStruct && ((RfStruct) container.scopeElement).isStruct())) {
            R2LStructAssignmentPattern elem = new R2LStructAssignmentPattern((RfStruct) container.scopeElement);
            IRfNamedElement[] copiedElements = new IRfNamedElement[elements.length + 1];
            copiedElements[0] = elem;
            System.arraycopy(elements, 0, copiedElements, 1, elements.length);
            elements = copiedElements;
        }
        return elements;
    }

    /**
     * Offers type members of the scope; qualified names search level 2, unqualified level 3.
     */
    @Override
    public IRfNamedElement[] findElementsAtLevel(R2LScopeContainer paramContainer, int accessKind, String toBeTyped, boolean static_) {
        if (paramContainer == null || paramContainer.scopeElement == null || !(paramContainer.scopeElement instanceof IRfScope)) {
            return null;
        }
        if (paramContainer.exhausted || isIdentifier(toBeTyped)) {
            paramContainer.exhausted = true;
            return null;
        }
        IRfScope withFunctionScope = (IRfScope) paramContainer.scopeElement;
        List<VlogR2LCompletionProposal> candidates = new NoDuplicateList<>(RfClass.class);
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.classSetMembershipFilter(true, DVTRfUtils.MEMBERS_TYPES),
                R2LFilters.enumAllowingFilter(false));
        // null is returned for non-scopes or exhausted containers; empty results give the
        // placeholder.
        int level = paramContainer.names != null && !paramContainer.names.isEmpty() ? 2 : 3;
        addElementsWithPrefix(withFunctionScope, candidates, toBeTyped, matchFlags, level,
                false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, filter, null);
        IRfNamedElement[] elements = null;
        if (candidates.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            elements = toProposalArray(candidates, toBeTyped);
        }
        return elements;
    }

    /**
     * Offers the name of the construct that an end keyword closes, for its label; null when the
     * name does not match endToken.
     */
    public RfNamedElement[] findMatchingEndBlock(R2LScopeContainer paramContainer, String tokenId, String endToken) {

        IRfScopeElement scope = null;
        try {
            // lineNumber is treated as 1-based since IDocument line indices are 0-based.
            int lineOffset = document.getLineOffset(lineNumber - 1);
            scope = file.getScope(lineOffset, false);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (scope == null) {
            return null;
        }
        RfNamedElement scopeDef = scope instanceof RfDefElement ? ((RfDefElement) scope).getNamedElement() : (RfNamedElement) scope;
        RfNamedElement ptm = null;
        // Module, class, interface, program and package ends take the closest type container;
        // other end keywords look for their enclosing construct.
        if (tokenId.equals("endmodule")
                || tokenId.equals("endclass")
                || tokenId.equals("endinterface")
                || tokenId.equals("endprogram")
                || tokenId.equals("endpackage")) {
            ptm = scopeDef.getClosestTypeContainer();
        } else if (tokenId.equals("endfunction") || tokenId.equals("endtask")) {
            ptm = scopeDef.getEnclosingScope(RfFunction.class);
        } else if (tokenId.equals("endgroup")) {
            ptm = scopeDef.getEnclosingScope(RfCovergroup.class);
        } else if (tokenId.equals("endchecker")) {
            ptm = scopeDef.getEnclosingScope(RfChecker.class);
        } else if (tokenId.equals("endclocking")) {
            ptm = scopeDef.getEnclosingScope(RfClockingBlock.class);
        } else if (tokenId.equals("endprimitive")) {
            ptm = scopeDef.getEnclosingScope(RfPrimitive.class);
        } else if (tokenId.equals("endproperty") || tokenId.equals("endsequence")) {
            ptm = scopeDef.getEnclosingScope(RfPropertySequence.class);
        }

        if (ptm == null) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        RfNamedElement[] elements = null;
        if (DVTStringUtil.matchesWithFlags(ptm.getName(), endToken, matchFlags)) {
            elements = new RfNamedElement[] {ptm};
        }
        return elements;
    }

    /**
     * Fields with the prefix minus excluded names; an empty list after removing non-standard ones
     * gives the placeholder.
     */
    @Override
    public IRfNamedElement[] lookupMemberElements(R2LScopeContainer containerScope, Set<String> excludedMemberNames, String toBeTypedField) {
        if (containerScope == null || containerScope.scopeElement == null || !(containerScope.scopeElement instanceof IRfScope)) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        IRfScope withFunctionScope = (IRfScope) containerScope.scopeElement;

        List<RfField> refs = removeNonStandard(withFunctionScope.getFieldsWithPrefix(toBeTypedField, matchFlags, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

        if (refs == null || refs.isEmpty()) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        Iterator<RfField> it = refs.iterator();
        while (it.hasNext()) {
            final RfField f = it.next();
            if (excludedMemberNames.contains(f.getName())) {
                it.remove();
            }
        }

        List<VlogR2LCompletionProposal> propoList = new ArrayList<VlogR2LCompletionProposal>();
        for (int i = 0; i < refs.size(); i++) {
            VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(refs.get(i));
            pr.addStrategy(new VlogR2LPrefixStrategy(toBeTypedField));
            pr.addStrategy(new VlogR2LScopeStrategy(withFunctionScope));
            pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
            propoList.add(pr);
        }
        return toElementArray(propoList, toBeTypedField);
    }

    /**
     * Struct members after an index; when no struct resolves, exhausted is reset so the general
     * search can run.
     */
    @Override
    public IRfNamedElement[] findIndexedElements(R2LScopeContainer containerScope, String slice, String[] indices, int numIndices, String toBeTyped) {

        RfStruct p = resolveStruct(containerScope, slice, indices, numIndices);
        if (p == null) {
            containerScope.exhausted = false;
            return resolveElements(containerScope, null, -1, toBeTyped, false, false, false, false, false, false);
        }
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter memberFilter = R2LFilters.allOfFilters(
                R2LFilters.rfFieldInstanceFilter(true),
                R2LFilters.enumAllowingFilter(false));
        addElementsWithPrefix(p, refs, toBeTyped, matchFlags, 1,
                true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, memberFilter, null);
        IRfNamedElement[] elements = null;
        if (refs.isEmpty()) {
            elements = new RfNamedElement[] {new R2LNoProposalElement()};
        } else {
            elements = toProposalArray(refs, toBeTyped);
        }
        return elements;
    }

    /**
     * Completes within argument lists or instance port lists: named arguments, proposals typed by
     * the positional argument's type, or a plain scope search when the target has no arguments.
     */
    @Override
    public IRfNamedElement[] resolveHierarchicalElements(R2LScopeContainer thisOneContainer, R2LScopeContainer startTypeContainer,
            R2LScopeContainer containerTypeContainer, int kindOfAccess, List<String> pathParts, String name, String toBeTyped, boolean onlyArguments) {
        RfNamedElement enclosingScope0 = thisOneContainer.type;
        RfNamedElement enclosingScope = null;

        // An instance is replaced by its associated type; a constructor call uses the created
        // class's "new".
        if (enclosingScope0 instanceof RfInstance) {
            IRfNamedElement p = null;
            if (enclosingScope0 instanceof RfInstance) {
                p = ((RfInstance) enclosingScope0).getAssociatedType();
            }
            if (p instanceof RfNamedElement) {
                enclosingScope = (RfNamedElement) p;
            }
        } else if (containerTypeContainer != null && enclosingScope0 instanceof RfFunction && ((RfFunction) enclosingScope0).isConstructor()) {
            RfNamedElement creatingClass = containerTypeContainer.type;
            RfFunction classCstr = null;

            if (creatingClass instanceof RfAssociatedType) {
                IRfNamedElement classType = ((RfAssociatedType) creatingClass).getAssociatedType();
                if (classType instanceof RfClass) {
                    classCstr = ((RfClass) classType).getConstructorWithPrefix("new", matchFlags, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
                }
            }
            if (classCstr != null) {
                enclosingScope = classCstr;
            }
        } else {
            enclosingScope = enclosingScope0;
        }

        List<VlogR2LCompletionProposal> decls = newProposalList();

        if (onlyArguments && enclosingScope instanceof RfFunction) {

            List<?> params = enclosingScope0.getArgumentsWithPrefix("", 2);
            if (params == null || pathParts.size() >= params.size()) {
                return new RfNamedElement[] {new R2LNoProposalElement()};
            }
            int namedCount = 0;
            for (Iterator<?> it = params.iterator(); it.hasNext();) {
                IRfNamedElement field = (IRfNamedElement) it.next();
                // Named arguments appear in pathParts as ".name" and are removed from the
                // candidate list.
                if (pathParts.contains("." + field.getName())) {
                    it.remove();
                    namedCount++;
                }
            }
            // Skip the arguments already bound by position
            if (namedCount < pathParts.size()) {
                // Example: arguments [a, b, c] with pathParts [".b", "x"] remove b (namedCount 1)
                // and skip one positional, leaving [c].
                params = params.subList(pathParts.size() - namedCount, params.size());
            }
            for (RfField field : (List<RfField>) params) {

                if (!DVTStringUtil.matchesWithFlags(field.getName(), toBeTyped, matchFlags)) {
                    continue;
                }

                VlogR2LCompletionProposal pr = new VlogR2LCompletionProposal(new R2LNamedArgument(field.getName(), field));
                pr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                pr.addStrategy(new VlogR2LScopeStrategy(thisOneContainer.scopeElement));
                pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                decls.add(pr);
            }
            return toProposalArray(decls, toBeTyped);

        }
        // Anything that is neither function nor design element gets an ordinary scope search.
        if (!(enclosingScope instanceof RfFunction) && !(enclosingScope instanceof IRfDesignElement)) {
            R2LScopeContainer lookupFilterContainerTypes = startTypeContainer == null ? new R2LScopeContainer(scope) : startTypeContainer;
            scopeSearch(decls, lookupFilterContainerTypes, null, 3, toBeTyped, false, false, false, false, true, null, null);
            return prependNamespaceElements(toProposalArray(decls, toBeTyped), lookupFilterContainerTypes, toBeTyped);
        }
        // The argument at index pathParts.size() is the one being typed; proposals follow its
        // type.
        List<RfField> args = getArgumentFields(enclosingScope);
        if (args != null && pathParts.size() < args.size()) {
            RfField field = args.get(pathParts.size());
            // The current container is preferred when flagged and the start type has no qualifier.
            boolean currentScopePreferred = thisOneContainer.preferContainer && (startTypeContainer == null || startTypeContainer.names == null || startTypeContainer.names.isEmpty());
            addFieldTypeProposals(decls, currentScopePreferred ? thisOneContainer : startTypeContainer, kindOfAccess, toBeTyped, field);
            if (decls.isEmpty()) {
                decls.add(new VlogR2LCompletionProposal(new R2LNoProposalElement()));
            }
            return prependNamespaceElements(toProposalArray(decls, toBeTyped), startTypeContainer, toBeTyped);
        }
        if (onlyArguments) {
            return new RfNamedElement[] {new R2LNoProposalElement()};
        }
        R2LScopeContainer lookupFilterContainerTypes = startTypeContainer == null ? new R2LScopeContainer(scope) : startTypeContainer;

        scopeSearch(decls, lookupFilterContainerTypes, null, 3, toBeTyped, false, false, false, false, true, null, null);

        IRfNamedElement[] elements = toProposalArray(decls, toBeTyped);

        elements = prependNamespaceElements(elements, lookupFilterContainerTypes, toBeTyped);

        return elements;
    }

    /**
     * Arguments and ports in member order; null when the element has no fields list.
     */
    private List<RfField> getArgumentFields(RfNamedElement enclosingScope0) {
        List<RfField> params = new ArrayList<>();
        List<RfField> p = enclosingScope0.getLocalMembers(RfField.class);
        if (p == null) {
            return null;
        }

        for (RfField f : p) {
            if (f.isArgument()) {
                params.add(f);
            } else if (f instanceof RfPort) {
                params.add(f);
            }
        }
        return params;
    }

    /**
     * Prepares each proposal, sorts by relevance then name on a copy so the input list keeps its
     * order, then hands the element array to the project's content-assist sorting.
     */
    public IRfNamedElement[] toElementArray(final List<VlogR2LCompletionProposal> ds, final String toBeTyped) {
        ArrayList<VlogR2LCompletionProposal> declarations = new ArrayList<>(ds);
        for (DVTR2LCompletionProposal element : declarations) {
            element.prepare();
        }
        Collections.sort(declarations, R2LUtils.byRelevanceThenName());
        IRfNamedElement[] namedElement = declarations.stream().map(VlogR2LCompletionProposal::getElement).toArray(IRfNamedElement[]::new);
        project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, namedElement, toBeTyped);
        return namedElement;
    }

    private IRfNamedElement[] toProposalArray(List<VlogR2LCompletionProposal> ds, String toBeTyped) {
        return toElementArray(ds, toBeTyped);
    }

    /**
     * Offers enum constants and elements compatible with a field's type, then falls back to a
     * type-free search when only blocks were found.
     */
    private void addFieldTypeProposals(List<VlogR2LCompletionProposal> refs, R2LScopeContainer valueScope, int kind, String toBeTyped,
            RfField field) {

        IRfNamedElement fieldType = field == null ? null
                : field.getAssociatedType(RfTypesResolver.forProject(field.getEnclosingScope(), project, 8));

        if (valueScope == null || valueScope.names == null || valueScope.names.isEmpty()) {
            boolean hasPackage = addEnumProposals(refs, toBeTyped, null, fieldType, true);
            R2LScopeContainer lookupScope = valueScope == null ? new R2LScopeContainer(scope) : valueScope;
            R2LScopeContainer fieldTypeScope = fieldType == null ? null : new R2LScopeContainer((IRfScope) fieldType);
            if (fieldTypeScope != null) {
                fieldTypeScope.type = field;
            }
            // includeStatic follows whether the enum type itself was offered.
            scopeSearch(refs, lookupScope, fieldTypeScope, kind, toBeTyped, false, false, false, false,
                    hasPackage, null, null);
            if (!hasNonBlockElement(refs)) {
                HashSet<Class<? extends IRfNamedElement>> allowedTypes =
                        lookupScope.scopeElement instanceof RfPackage ? new HashSet<>(Arrays.asList(RfPackage.class, RfClass.class, RfInterface.class, RfPropertySequence.class, RfTypeAlias.class)) : null;
                scopeSearch(refs, lookupScope, null, kind, toBeTyped, false, false, false, false, true, allowedTypes, null);
            }
        } else {
            boolean hasPackage = addEnumProposals(refs, toBeTyped, valueScope, fieldType, true);
            R2LScopeContainer fieldTypeScope = fieldType == null ? null : new R2LScopeContainer((IRfScope) fieldType);
            if (fieldTypeScope != null) {
                fieldTypeScope.type = field;
            }
            scopeSearch(refs, valueScope, fieldTypeScope, kind, toBeTyped, false, false, false, false, hasPackage, null, null);

            if (!hasNonBlockElement(refs)) {
                HashSet<Class<? extends IRfNamedElement>> allowedTypes =
                        valueScope.scopeElement instanceof RfPackage ? new HashSet<>(Arrays.asList(RfClass.class, RfInterface.class, RfPropertySequence.class, RfTypeAlias.class)) : null;
                scopeSearch(refs, valueScope, null, kind, toBeTyped, false, false, false, false, true, allowedTypes, null);
            }
        }
    }

    /**
     * Resolves a type through aliases and associated types; modports and member types return
     * themselves, other types null.
     */
    private IRfNamedElement resolveAliasedType(IRfNamedElement type, RfTypesResolver resolver) {
        if (type == null) {
            return null;
        }
        if (type instanceof RfTypeAlias) {
            IRfNamedElement ref = type instanceof RfTypeAlias ? ((RfTypeAlias) type).getTranslatedType(RfTypesResolver.forProject(type.getEnclosingScope(), type.getRfProject(), 14)) : type;
            ref = ref == null ? type : ref;
            return ref;
        } else if (type instanceof RfAssociatedType) {
            IRfNamedElement e = ((RfAssociatedType) type).getAssociatedType(resolver);
            if (e instanceof RfTypeAlias) {
                return resolveAliasedType(e, resolver);
            }
            return e;
        } else if (type instanceof IRfAssociatedType) {
            IRfNamedElement e = ((IRfAssociatedType) type).getAssociatedType();
            if (e instanceof RfTypeAlias) {
                return resolveAliasedType(e, resolver);
            }
            return e;
        } else if (type instanceof RfModport) {
            return type;
        } else if (DVTRfUtils.MEMBERS_TYPES.contains(type.getClass())) {
            return type;
        }
        return null;
    }

    /**
     * Adds enum constants of a type and the type name itself; returns true only when the type name
     * itself was added.
     */
    private boolean addEnumProposals(List<VlogR2LCompletionProposal> container, String toBeTyped, R2LScopeContainer valueScope, IRfNamedElement rawType, boolean pkgDescend) {
        IRfNamedElement type = rawType instanceof RfTypeAlias ? ((RfTypeAlias) rawType).getTranslatedType(RfTypesResolver.forProject(rawType.getEnclosingScope(), rawType.getRfProject(), 14)) : rawType;
        // With pkgDescend only enum types proceed.
        if (pkgDescend && (!(type instanceof RfStruct && ((RfStruct) type).isEnum()))) {
            return false;
        }
        RfNamedElement currentClass = valueScope == null || valueScope.type == null ? null : valueScope.type;
        if (currentClass != null) {
            IRfScopeElement typeParent = type.getEnclosingScope();
            if (typeParent instanceof RfSpecializedClass && !(currentClass instanceof RfSpecializedClass)) {
                typeParent = ((RfSpecializedClass) typeParent).getGenericClass();
            }
            // A set class context must enclose the type or be the type itself.
            if (!(typeParent.equals(currentClass) || currentClass.equals(rawType))) {
                return false;
            }
        }
        // Outside struct contexts all field instances pass; inside them only enum elements.
        IRfElementFilter filter = R2LFilters.allOfFilters(
                R2LFilters.rfFieldInstanceFilter(true),
                R2LFilters.anyOfFilters(
                        R2LFilters.predicateFilter(e -> {
                            return !(currentClass instanceof RfStruct);
                        }),
                        R2LFilters.fieldEnumElementFilter(false)));

        boolean declarePackage = false;
        List<VlogR2LCompletionProposal> container2 = newProposalList();
        R2LBundle bundle = new R2LBundle();
        bundle.setElements(null, type);
        bundle.setParserPath(file.getParserPath());
        addElementsWithPrefix(type, container2, toBeTyped, matchFlags, 2,
                true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, bundle);
        for (VlogR2LCompletionProposal pr : container2) {
            pr.addStrategy(new VlogR2LEnumConstStrategy(type));
            pr.addStrategy(new VlogR2LLRUStrategy(parserPath));
            container.add(pr);
        }
        // The type name is offered unless it is a struct or the current class.
        if (!(rawType instanceof RfStruct) && !rawType.equals(currentClass)) {
            if (toBeTyped == null || DVTStringUtil.matchesWithFlags(rawType.getName(), toBeTyped, matchFlags)) {
                VlogR2LCompletionProposal vr = new VlogR2LCompletionProposal(rawType);
                vr.addStrategy(new VlogR2LPrefixStrategy(toBeTyped));
                vr.addStrategy(new VlogR2LScopeStrategy(type.getEnclosingScope()));
                vr.addStrategy(new VlogR2LLRUStrategy(parserPath));
                declarePackage = true;
                container.add(vr);
            }
        }
        return declarePackage;
    }

    /**
     * Properties and checkers: from the scope when qualified, otherwise project-wide.
     */
    @Override
    public IRfNamedElement[] findPrefixedElements(R2LScopeContainer scopeContainer, int kind, String toBeTyped, boolean static_) {
        if (scopeContainer == null || scopeContainer.scopeElement == null || !(scopeContainer.scopeElement instanceof IRfScope)) {
            return null;
        }
        IRfScope scopeElement = (IRfScope) scopeContainer.scopeElement;
        List<VlogR2LCompletionProposal> refs = newProposalList();
        IRfElementFilter filter = R2LFilters.allOfFilters(R2LFilters.anyOfFilters(R2LFilters.propertyFilter(true), R2LFilters.checkerFilter(true)),
                R2LFilters.enumAllowingFilter(false), R2LFilters.stdScopeFilter(toBeTyped, scopeElement));
        if (scopeContainer.names != null && !scopeContainer.names.isEmpty()) {
            addElementsWithPrefix(scopeElement, refs, toBeTyped, matchFlags, 3,
                    true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);
        } else {
            addElementsWithPrefix(project, refs, toBeTyped, matchFlags, 3,
                    true, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter, null);
        }
        return toProposalArray(refs, toBeTyped);
    }

    /**
     * Drops encrypted elements, names starting with the fixed internal prefix and enum range
     * elements; an empty result becomes the placeholder.
     */
    private IRfNamedElement[] filterEncryptedElements(IRfNamedElement[] elements) {
        if (elements == null) {
            return null;
        }
        List<IRfNamedElement> filtered = new ArrayList<>();
        for (int i = 0; i < elements.length; i++) {
            IRfNamedElement e = elements[i];
            if (!e.isInsideEncrypted() && !e.getName().startsWith("DVT81b441bd_") && !(e instanceof IRfFieldElement && ((IRfFieldElement) e).isEnumRangeElement())) {
                filtered.add(e);
            }
        }
        return filtered.isEmpty() ? new RfNamedElement[] { new R2LNoProposalElement() } : filtered.toArray(new IRfNamedElement[0]);
    }

    /**
     * Expected types in this set accept any element in createTypeFilter.
     */
    private static final Set<String> PREDEFINED_TYPE_NAMES = new HashSet<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("bit");
            add("byte");
            add("int");
            add("shortint");
            add("longint");
            add("integer");
            add("time");
            add("reg");
            add("logic");
            add("wire");
            add("shortreal");
            add("real");
            add("realtime");
            add("string");
        }
    };

    /**
     * True when any proposal is a named non-block element; blocks alone trigger the fallback
     * searches.
     */
    private boolean hasNonBlockElement(List<VlogR2LCompletionProposal> container) {
        for (VlogR2LCompletionProposal pr : container) {
            IRfNamedElement e = pr.getElement();
            if (DesignUtils.isBlock(e)) {
                continue;
            } else if (e instanceof RfNamedElement) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-local functions whose names are not in functions and that are either virtual or the
     * predefined pre_randomize or post_randomize.
     */
    private static IRfElementFilter createMethodFilter(Set<String> functions) {
        Set<String> functions2 = new HashSet<>();
        functions2.add("pre_randomize");
        functions2.add("post_randomize");

        IRfElementFilter f1 = R2LFilters.allOfFilters(R2LFilters.predefinedFunctionFilter(true), R2LFilters.nameSetFilter(true, functions2));
        return R2LFilters.allOfFilters(
                R2LFilters.localFilter(false),
                R2LFilters.nameSetFilter(false, functions),
                R2LFilters.anyOfFilters(f1,
                        R2LFilters.virtualFunctionFilter(true)
                        ));
    }

    /**
     * Non-local elements whose names are not in the given set.
     */
    private static IRfElementFilter createExclusionFilter(Set<String> functions) {
        return R2LFilters.allOfFilters(
                R2LFilters.localFilter(false),
                R2LFilters.nameSetFilter(false, functions));
    }

    /**
     * Delegates to findMatchingEndBlock.
     */
    @Override
    public IRfNamedElement[] findTypeElements(R2LScopeContainer container, String typeName, String endingToken) {
        return findMatchingEndBlock(container, typeName, endingToken);
    }

    /**
     * Builder for scopeSearch arguments so a search can run once per filter with shared settings.
     */
    private class PrioritySearch {
        List<VlogR2LCompletionProposal> proposals;
        R2LScopeContainer container;
        R2LScopeContainer secondaryContainer;
        int searchKind;
        String prefix;
        boolean preferExact;
        boolean includeTypes;
        boolean includeNested;
        boolean includeHidden;
        boolean includeStatic;
        Set<Class<? extends IRfNamedElement>> allowedClasses;
        IRfElementFilter extraFilter;
        List<IRfElementFilter> filters;

        public PrioritySearch setProposals(List<VlogR2LCompletionProposal> proposals) {
            this.proposals = proposals;
            return this;
        }

        public PrioritySearch setContainer(R2LScopeContainer container) {
            this.container = container;
            return this;
        }

        public PrioritySearch setSecondaryContainer(R2LScopeContainer secondaryContainer) {
            this.secondaryContainer = secondaryContainer;
            return this;
        }

        public PrioritySearch setSearchKind(int searchKind) {
            this.searchKind = searchKind;
            return this;
        }

        public PrioritySearch setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public PrioritySearch setPreferExact(boolean preferExact) {
            this.preferExact = preferExact;
            return this;
        }

        public PrioritySearch setIncludeTypes(boolean includeTypes) {
            this.includeTypes = includeTypes;
            return this;
        }

        public PrioritySearch setIncludeNested(boolean includeNested) {
            this.includeNested = includeNested;
            return this;
        }

        public PrioritySearch setIncludeHidden(boolean includeHidden) {
            this.includeHidden = includeHidden;
            return this;
        }

        public PrioritySearch setIncludeStatic(boolean includeStatic) {
            this.includeStatic = includeStatic;
            return this;
        }

        public PrioritySearch setAllowedClasses(Set<Class<? extends IRfNamedElement>> allowedClasses) {
            this.allowedClasses = allowedClasses;
            return this;
        }

        public PrioritySearch setExtraFilter(IRfElementFilter extraFilter) {
            this.extraFilter = extraFilter;
            return this;
        }

        public PrioritySearch setFilters(List<IRfElementFilter> filters) {
            this.filters = filters;
            return this;
        }

        /**
         * Runs one search per filter while fewer than 50 proposals exist, then a final pass with
         * only the extra filter.
         */
        public void runSearch() {
            if (filters != null) {
                for (IRfElementFilter f : filters) {
                    if (proposals.size() >= 50) {
                        break;
                    }
                    IRfElementFilter fw = extraFilter == null ? f : R2LFilters.allOfFilters(extraFilter, f);
                    scopeSearch(proposals, container, secondaryContainer, searchKind, prefix, preferExact, includeTypes, includeNested, includeHidden, includeStatic, allowedClasses, fw);
                }
            }
            if (proposals.size() < 50) {
                scopeSearch(proposals, container, secondaryContainer, searchKind, prefix, preferExact, includeTypes, includeNested, includeHidden, includeStatic, allowedClasses, extraFilter);
            }
        }
    }

    /**
     * Limits directory listing by count and time through R2LProposalFileFilter.
     */
    static class SafeFileLister {
        File directory;
        String[] sourcePatterns;
        String nameFilter;
        long remainingFiles;
        long timeLimitMillis;
        List<File> results;
        long startTime = System.currentTimeMillis();

        public SafeFileLister(List<File> results, File directory, String[] sourcePatterns, String nameFilter, long maxFiles, long maxTimeMillis) {
            this.results = results;
            this.directory = directory;
            this.sourcePatterns = sourcePatterns;
            this.nameFilter = nameFilter;
            this.remainingFiles = maxFiles;
            this.timeLimitMillis = maxTimeMillis;
        }

        /**
         * The array from listFiles is not used; exceptions end the scan, leaving results as they
         * are.
         */
        public void listFilesSafely() {
            long start = System.currentTimeMillis();
            try {
                directory.listFiles(new R2LProposalFileFilter(this, start));
            } catch (Exception e) {}
        }
    }

    /**
     * Limits shared with the search code: the macro scan cap, the directory scan time and the
     * directory file cap.
     */
    public static final int MAX_PROPOSALS = 500;
    public static final long FILE_SCAN_TIMEOUT_MS = 2000L;
    public static final long MAX_SCANNED_FILES = 20L;
    public static final File TIMEOUT_MARKER_FILE = new File("TIMEOUT");
    public static final File LIMIT_MARKER_FILE = new File("NUMBER");

}
