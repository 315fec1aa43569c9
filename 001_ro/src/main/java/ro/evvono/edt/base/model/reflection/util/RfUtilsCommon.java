/*
 * Resolves the identifier or macro at an editor offset into a model element with its scope, and
 * turns such elements into navigation hyperlinks and tooltip content. Lookup starts in
 * findIdentifierElement, which asks the module for the identifier recorded at the offset. When
 * that finds nothing and no search placeholder is wanted, it falls back to findRfElement, which
 * computes the element with R2LTooltipManager behind the single-entry, time-limited cache held in
 * the static elementCache. Macros are matched separately by getMacro, against macro layers on the
 * cursor line or project-wide preprocessing names, and it can collect referenced elements from a
 * layer's AST. Hyperlink builders end in createOpenAction overloads, which check the project
 * nature, choose a module and line, and wrap an Action that reopens that location through
 * EDTFileUtils.
 */
package ro.evvono.edt.base.model.reflection.util;

import antlr.collections.AST;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.ASTUtils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.ImportFilePath;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfConstraintLayer;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldAlias;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfPropConstraint;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTableDefine;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.semantic.RfUndefVariable;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.r2lparser.R2LMethodPortElement;
import ro.evvono.edt.base.r2lparser.R2LTooltipManager;
import ro.evvono.edt.base.ui.editor.EWordFinder;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.ui.search.RfSearchQueryElement;
import ro.evvono.edt.base.utils.EDTFileUtils;

/**
 * Holds only static helpers and one shared static cache, so callers use it without creating
 * instances.
 */
@SuppressWarnings("restriction")
public abstract class RfUtilsCommon {

    /**
     * Property key under which hyperlinks carry the Determinant of the struct layer or scope they
     * point to. It is set with putProperty wherever a determinant is at hand, and the stored value
     * may be null, for example when an associated type has no declaring determinant.
     */
    public static final String ASSOC_TYPE_OF = "ASSOC_TYPE_OF";
    /**
     * Matches opening and closing italic, bold and line-break tags in either letter case, e.g.
     * "<b>", "</I>" and "<BR>", but not attributes or other tags.
     */
    public static final Pattern HTML_TAGS_PATTERN = Pattern.compile("</?([iIbB]|br|BR)>");
    /**
     * Single shared cache of the last resolved element. findRfElement reads and writes it, and
     * clearCaches replaces it with a fresh instance.
     */
    protected static RfElementCache elementCache = new RfElementCache();

    /**
     * Remembers one lookup result keyed by document, word region and lookup flag. A hit also needs
     * the same region to be asked for again within 200 ms of the previous access, so rapid
     * repeated hovers or clicks on one word reuse the computed element.
     */
    protected static class RfElementCache {
        private IDocument document;
        private RfWNamedElementAndScope cachedElement;
        private IRegion cachedRegion;
        private long lastAccessTime;
        private boolean lookupFlag;

        /**
         * Compares by identity, so passing the same document instance keeps the entry and any
         * other instance drops it. lookupFlag is not reset, but with cachedRegion null no hit can
         * happen until the next put.
         */
        public void setDocument(IDocument document) {
            if (document == this.document) {
                return;
            }
            this.document = document;
            cachedRegion = null;
            cachedElement = null;
            lastAccessTime = 0;
        }

        /**
         * Returns a pair only when every check passes: a non-null, non-empty region equal to the
         * stored one, a stored element, the same lookup flag and a recent access. Any exception
         * during the checks counts as a miss.
         */
        public RfWNamedElementAndScope getCacheElement(IRegion region, boolean lookupFlag) {
            try {
                if (region == null || cachedRegion == null) {
                    return null;
                }
                if (cachedElement == null) {
                    return null;
                }

                // A result computed with a different noCompilationPhase setting is never reused.
                if (this.lookupFlag != lookupFlag) {
                    return null;
                }

                if (region.getLength() == 0) {
                    return null;
                }

                if (!region.equals(cachedRegion)) {
                    return null;
                }

                // cached element is valid only if requested again within 200 ms
                long previousTime = lastAccessTime;
                // Every probe that reaches here refreshes the timestamp, even when it then misses.
                // Put at t=0, ask at t=150 hits; ask at t=400 misses since 400-150 > 200, but
                // stores 400, so a further ask at t=500 hits again.
                lastAccessTime = System.currentTimeMillis();
                if (lastAccessTime - previousTime > 200) {
                    return null;
                }
                // Hands out a new wrapper built from the cached pair rather than the cached
                // instance itself.
                return new RfWNamedElementAndScope(cachedElement);
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * Stores a wrapper built from the given pair and starts the 200 ms window at the current
         * time.
         */
        public void putCacheElement(IRegion region, RfWNamedElementAndScope cash, boolean lookupFlag) {
            this.cachedElement = new RfWNamedElementAndScope(cash);
            this.cachedRegion = region;
            this.lastAccessTime = System.currentTimeMillis();
            this.lookupFlag = lookupFlag;
        }

    }

    /**
     * Goes straight to the slow findRfElement path with noCompilationPhase set, skipping the
     * module identifier lookup that findIdentifierElement tries first.
     */
    public static RfWNamedElementAndScope internalGetRfElementForCallHierarchy(RfProject rfProject, IFile file, IDocument document, int offset) {
        return findRfElement(rfProject, file, document, offset, true);
    }

    /**
     * Builds one hyperlink to the declared type of the element under the cursor, or null when the
     * project, element or associated type is missing or the element has no associated type. For a
     * struct target with noCache set, a multi-part declaring determinant selects the struct layer
     * with an equal determinant; otherwise the struct itself is linked and tagged with that
     * determinant.
     */
    public static RfNamedElementActionHyperlink getAssociatedTypeHyperlink(IEPluginConfig config, ITextEditor editor, IProject curProject, IDocument document, int offset, boolean noCache, boolean jumpDefLayer) {
        RfProject rfProject = config.getRfManager().getRfProject(curProject);
        if (rfProject == null) {
            return null;
        }

        RfWNamedElementAndScope nas = getRfElement(rfProject, editor, document, offset, noCache);
        if (nas == null || nas.getNamedElement() == null) {
            return null;
        }
        RfNamedElement namedElement = nas.getNamedElement();
        // A field named "sys" whose project is known gets no type link.
        if (namedElement instanceof RfField && namedElement.getName().equals("sys") && namedElement.getRfProject_2() != null) {
            return null;
        }
        if (!(namedElement instanceof IRfAssociatedType)) {
            return null;
        }
        IRfAssociatedType assoc = (IRfAssociatedType) namedElement;

        RfNamedElement rfNamedElement = (RfNamedElement) assoc.getAssociatedType();

        // Unwraps one level of list, so a field of list-of-struct type links to the struct.
        if (rfNamedElement instanceof RfListType) {
            rfNamedElement = ((RfListType) rfNamedElement).getAssociatedType();
        }

        // The word region is shared by all links built below; createScopedHyperlink returns null
        // when it is empty.
        IRegion region = EWordFinder.getInstance().findWord(document, offset);
        if (rfNamedElement instanceof RfStruct && noCache) {
            List layers = ((RfStruct) rfNamedElement).getLayers();
            if (layers == null) {
                return createScopedHyperlink(config, jumpDefLayer, rfNamedElement, nas.getScope(), curProject, region, false);
            }
            else {
                Determinant detDecl = assoc.getAssociatedTypeDeterminant();
                // Only a determinant with more than one part selects a specific layer; a
                // single-part determinant, or no matching layer, falls through to the plain struct
                // link.
                if (detDecl != null && detDecl.toArray().length > 1) {
                    for (Object d : layers) {
                        RfStructLayer sl = (RfStructLayer) d;
                        if (detDecl.equals(sl.getDeterminant())) {
                            RfNamedElementActionHyperlink h = createLayerHyperlink(config, sl, nas.getScope(), curProject, region, false);
                            if (h != null) {
                                h.putProperty(ASSOC_TYPE_OF, detDecl);
                            }
                            return h;
                        }
                    }
                }
                RfNamedElementActionHyperlink h = createScopedHyperlink(config, jumpDefLayer, rfNamedElement, nas.getScope(), curProject, region, false);
                if (h != null) {
                    h.putProperty(ASSOC_TYPE_OF, detDecl);
                }
                return h;
            }
        }
        return createScopedHyperlink(config, jumpDefLayer, rfNamedElement, nas.getScope(), curProject, region, false);
    }

    /**
     * Reads the jump-to-defined-method-layer preference and delegates.
     */
    public static List<RfNamedElementActionHyperlink> getRfNamedElementActionHyperlink(IEPluginConfig config, ITextEditor editor, IProject curProject, IDocument document, int offset, boolean noCache) {
        boolean jumpToDefinedMethodLayer = config.getPlugin().getPreferenceStore().getBoolean("editor.jump_to_defined_method_layer");
        return getRfNamedElementActionHyperlink(config, editor, curProject, document, offset, noCache, jumpToDefinedMethodLayer);
    }

    /**
     * Collects every navigation target for the word at offset, in display order: the element's own
     * link, then related event, method or port links, then the binds of ports, and finally
     * macro-related links. A caught exception is logged and an empty list is returned.
     */
    public static List<RfNamedElementActionHyperlink> getRfNamedElementActionHyperlink(IEPluginConfig config, ITextEditor editor, IProject curProject, IDocument document, int offset, boolean noCache, boolean jumpToDefinedMethodLayer) {
        try {
            List list = new NullProtectedList();

            RfProject rfProject = config.getRfManager().getRfProject(curProject);
            if (rfProject == null) {
                return list;
            }

            IRegion region = EWordFinder.getInstance().findWord(document, offset);
            RfWNamedElementAndScope nas = findRfElementInEditor(rfProject, editor, document, offset, noCache, false, false);
            if (nas != null && nas.getNamedElement() != null) {

                // From here noCache means that extra links are offered: it holds only when the
                // caller asked for it and the resolved pair allows multiple hyperlinks.
                noCache &= nas.isAllowMultipleHyperlinks();
                RfNamedElement namedElement = nas.getNamedElement();
                // Without multi-link mode a subtype element links only to its union element.
                // Otherwise, when the subtype determinant has more than one part and a struct
                // layer of the struct has an equal determinant, two links are returned: the union
                // element and that layer in a new tab, both tagged with the determinant.
                if (namedElement instanceof RfSubtypeElement) {
                    RfStruct structDecl = ((RfSubtypeElement) namedElement).getStruct();
                    RfNamedElement union = ((RfSubtypeElement) namedElement).getNamedElement();
                    if (!noCache) {
                        list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, union, nas.getScope(), curProject, region, false));
                        return list;
                    }
                    Determinant detDecl = ((RfSubtypeElement) namedElement).getSubtypeDeterminant();
                    List layers = structDecl.getLayers();
                    if (layers == null) {
                        list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, union, nas.getScope(), curProject, region, false));
                        return list;
                    }
                    else {
                        if (detDecl != null && detDecl.toArray() != null && detDecl.toArray().length > 1) {
                            for (Object d : layers) {
                                RfDefElement dp = (RfDefElement) d;
                                // Layers that are not struct layers are skipped.
                                if (!(dp instanceof RfStructLayer)) {
                                    continue;
                                }
                                RfStructLayer sl = (RfStructLayer) dp;
                                if (sl.getDeterminant().equals(detDecl)) {
                                    RfNamedElementActionHyperlink h = createScopedHyperlink(config, jumpToDefinedMethodLayer, union, nas.getScope(), curProject, region, false);
                                    if (h != null) {
                                        h.putProperty(ASSOC_TYPE_OF, detDecl);
                                    }
                                    list.add(h);
                                    h = createLayerHyperlink(config, sl, nas.getScope(), curProject, region, true);
                                    if (h != null) {
                                        h.putProperty(ASSOC_TYPE_OF, detDecl);
                                    }
                                    list.add(h);
                                    return list;
                                }
                            }
                        }
                        list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, union, nas.getScope(), curProject, region, false));
                        return list;
                    }
                }
                else if (namedElement instanceof RfStructQualifier) {
                    RfEnum ev = ((RfStructQualifier) namedElement).getEnum();
                    RfField f = ((RfStructQualifier) namedElement).getElement();
                    if (ev != null) {
                        list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, ev, nas.getScope(), curProject, region, false));
                    }
                    if (noCache && f != null) {
                        list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, f, nas.getScope(), curProject, region, true));
                    }
                    return list;
                }
                else if (namedElement instanceof RfTemplateStructInstance) {
                    list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, ((RfTemplateStructInstance) namedElement).getTemplateStruct(), nas.getScope(), curProject, region, false));
                    return list;
                }
                else if (namedElement instanceof R2LMethodPortElement) {
                    list.add(createLayerHyperlink(config, namedElement.getDeclaration(true), nas.getScope(), curProject, region, false));
                    return list;
                }
                else if (namedElement instanceof RfField && namedElement.getName().equals("sys") && namedElement.getRfProject_2() != null) {
                    nas.setNamedElement(namedElement.getRfProject_2().getType("main", true, 1, "sys", -1));
                }

                // Outside jump-to-layer mode a method is linked through its event when it is
                // event-driven, or directly when its struct has no same-named method-port field. A
                // method without an enclosing struct gets no link here.
                if (!jumpToDefinedMethodLayer && namedElement instanceof RfMethod) {
                    RfMethod method = (RfMethod) namedElement;
                    RfStruct enclosingStruct = method.getParentStruct();
                    if (enclosingStruct != null) {
                        String methodName = method.getName();
                        if (method.isByEvent()) {
                            // The first three characters of the method name are dropped to find
                            // the event, with the method's own determinant; e.g. "xy_done" looks
                            // up event "done".
                            RfEvent event = enclosingStruct.getEvent(new FullName(methodName.substring(3), method.getDeterminant()));
                            if (event != null) {
                                list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, event, nas.getScope(), curProject, region, false));
                            }
                        }
                        else {
                            RfField methodPortField = enclosingStruct.getField(methodName);
                            if (!isMethodPortField(methodPortField)) {
                                list.add(createScopedHyperlink(config, jumpToDefinedMethodLayer, nas.getNamedElement(), nas.getScope(), curProject, region, false));
                            }
                        }
                    }
                }
                else {
                    // All other cases get one link to the element now in the pair, which may have
                    // been replaced above; when that element is a scope, its determinant is
                    // attached.
                    RfNamedElementActionHyperlink link = createScopedHyperlink(config, jumpToDefinedMethodLayer, nas.getNamedElement(), nas.getScope(), curProject, region, false);
                    RfNamedElement namedElementTarget = nas.getNamedElement();
                    if (namedElementTarget instanceof IRfScope) {
                        Determinant detDecl = ((IRfScope) namedElementTarget).getDeterminant();
                        if (link != null) {
                            link.putProperty(ASSOC_TYPE_OF, detDecl);
                        }
                    }
                    list.add(link);
                }

                // Outside jump-to-layer mode every field gets links to its binds. A method-port
                // field first also gets the same-named method of its struct, marked as selected.
                if (!jumpToDefinedMethodLayer && namedElement instanceof RfField) {
                    RfField field = (RfField) namedElement;
                    if (isMethodPortField(field)) {
                        RfStruct enclosingStruct = field.getParentStruct();
                        if (enclosingStruct != null) {
                            RfMethod methodByEvent = enclosingStruct.getMethod(field.getName());
                            if (methodByEvent != null) {
                                RfNamedElementActionHyperlink createOpenAction = createOpenAction(config, methodByEvent, curProject, region);
                                if (createOpenAction != null) {
                                    list.add(createOpenAction);
                                    createOpenAction.setSelected(true);
                                }
                            }
                        }
                    }
                    list.addAll(createPortHyperlinks(config, field, curProject, region));
                }

                // The reverse case: a method whose struct has a same-named method-port field links
                // to that field and to its binds.
                if (!jumpToDefinedMethodLayer && namedElement instanceof RfMethod) {
                    RfMethod method = (RfMethod) namedElement;
                    RfStruct enclosingStruct = method.getParentStruct();
                    if (enclosingStruct != null) {
                        RfField abstractPort = enclosingStruct.getField(method.getName());
                        if (isMethodPortField(abstractPort)) {
                            list.add(createOpenAction(config, abstractPort, curProject, region));
                            list.addAll(createPortHyperlinks(config, abstractPort, curProject, region));
                        }
                    }
                }

                // Variables also list their binds.
                if (!jumpToDefinedMethodLayer && namedElement instanceof RfVar) {
                    list.addAll(createPortHyperlinks(config, namedElement, curProject, region));
                }

            }

            // Macro handling runs after the element links, whether or not an element was found.
            MacroRegion macroRegion = getMacro(rfProject, editor, document, offset);
            if (macroRegion == null || macroRegion.macro == null) {
                return list;
            }
            // For the macro with this special name, the word under the cursor is looked up as a
            // table define, and that is the only macro-related link added.
            if ("__etools__table'__etools__expansion".equals(macroRegion.macro.getName())) {
                RfTableDefine tDef = rfProject.getTableDefine(document.get(region.getOffset(), region.getLength()));
                if (tDef != null) {
                    list.add(createOpenAction(config, tDef, curProject, region));
                }
                return list;
            }
            // Nothing more is added when the cursor is on the macro's own declaration.
            if (macroRegion.getMacroLayer() != null && macroRegion.getMacroLayer().isDeclaration()) {
                return list;
            }
            // For a user macro each guessed element from its expansion gets a link, followed by a
            // link to the macro itself over the macro region rather than the word.
            if (macroRegion.getMacro() != null && !macroRegion.getMacro().isPredefined()) {
                Set guess = macroRegion.getGuessedElementsUnderCursor();
                if (guess != null && !guess.isEmpty()) {
                    Iterator i = guess.iterator();
                    while (i.hasNext()) {
                        RfNamedElement e = (RfNamedElement) i.next();
                        list.add(createOpenAction(config, e, curProject, region));
                    }
                }
                list.add(createOpenAction(config, macroRegion.getMacro(), curProject, macroRegion.getRegion()));
                return list;
            }
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return Collections.emptyList();
    }

    /**
     * Gathers the elements bound to the given port across all modules of the project and returns
     * one link per bind, sorted by name. The HashSet merges binds that are equal as objects.
     */
    private static List<RfNamedElementActionHyperlink> createPortHyperlinks(IEPluginConfig config, RfNamedElement port, IProject curProject, IRegion cursor) {
        List list = new NullProtectedList();
        Set<RfNamedElement> binds = new HashSet<>();
        RfProject rfP = config.getRfManager().getRfProject(curProject);
        if (rfP == null) {
            return list;
        }
        for (RfModule rfModule : rfP.getAllModules()) {
            rfModule.collectBindsForPort(port, binds);
        }
        RfNamedElement[] sorted = binds.toArray(new RfNamedElement[0]);
        // sort by name, unnamed elements first
        Arrays.sort(sorted, (RfNamedElement o1, RfNamedElement o2) -> {
            String on1 = o1.getName();
            String on2 = o2.getName();
            if (on1 == null) {
                return -1;
            }
            if (on2 == null) {
                return 1;
            }
            return on1.compareTo(on2);
        });
        for (RfNamedElement bind : sorted) {
            // Each bind opens in a new tab and never jumps to a method layer.
            list.add(createOpenAction(config, false, bind, curProject, cursor, true, false));
        }
        return list;
    }

    /**
     * Links to one definition layer and attaches the scope; the last argument is passed on as
     * forceInNewTab of the layer overload.
     */
    protected static RfNamedElementActionHyperlink createLayerHyperlink(IEPluginConfig config, RfDefElement _namedElement, IRfScope scope, IProject curProject, IRegion region, boolean noCache) {
        RfNamedElementActionHyperlink action = createOpenAction(config, _namedElement, curProject, region, noCache);
        if (action == null) {
            return null;
        }
        action.setScope(scope);
        return action;
    }

    /**
     * Returns null for an empty word region, so no link is made when the cursor is not on a word;
     * otherwise it builds a link that does not force a new tab and attaches the scope.
     */
    protected static RfNamedElementActionHyperlink createScopedHyperlink(IEPluginConfig config, boolean jumpToDefinedMethodLayer, RfNamedElement _namedElement, IRfScope scope, IProject curProject, IRegion region, boolean noCache) {
        if (region.getLength() == 0) {
            return null;
        }

        RfNamedElementActionHyperlink action = createOpenAction(config, jumpToDefinedMethodLayer, _namedElement, curProject, region, false, noCache);
        if (action == null) {
            return null;
        }
        action.setScope(scope);
        return action;
    }

    /**
     * Reads the jump-to-defined-method-layer preference on each call and uses no new tab and no
     * noCache.
     */
    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, RfNamedElement _namedElement, IProject curProject, IRegion region) {
        boolean jumpToDefinedMethodLayer = config.getPlugin().getPreferenceStore().getBoolean("editor.jump_to_defined_method_layer");
        return createOpenAction(config, jumpToDefinedMethodLayer, _namedElement, curProject, region, false, false);
    }

    /**
     * Same as the overload above but with a custom label for the link.
     */
    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, RfNamedElement _namedElement, IProject curProject, IRegion region, String label) {
        boolean jumpToDefinedMethodLayer = config.getPlugin().getPreferenceStore().getBoolean("editor.jump_to_defined_method_layer");
        return createOpenAction(config, jumpToDefinedMethodLayer, _namedElement, curProject, region, false, false, label);
    }

    /**
     * Links to an import directive: the line comes from the import path, and only modules are
     * accepted.
     */
    public static RfNamedElementActionHyperlink createOpenActionToImportDirective(IEPluginConfig config, RfNamedElement _namedElement, IProject curProject, IRegion region, ImportFilePath importPath) {
        return createOpenAction(config, _namedElement, curProject, region, importPath, false, false);
    }

    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, boolean jumpToDefinedMethodLayer, RfNamedElement namedElement, IProject curProject, IRegion region, boolean forceInNewTab, boolean noCache) {
        return createOpenAction(config, jumpToDefinedMethodLayer, namedElement, curProject, region, forceInNewTab, noCache, null);
    }

    /**
     * Builds the link for any named element. Constraints and aliases are first unwrapped to their
     * field, elements without layers are rejected unless they are modules, asserts or check items,
     * and the target module and line come from the chosen layer, the element's first layer or the
     * element itself. Returns null when the project lacks the language nature or no module is
     * found.
     */
    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, boolean jumpToDefinedMethodLayer, RfNamedElement _namedElement, IProject curProject, IRegion region, boolean forceInNewTab, boolean noCache, String label) {
        if (!DVTNature.hasNature(curProject, config.getLanguageKind().NATURE_ID)) {
            return null;
        }
        if (_namedElement == null) {
            return null;
        }
        RfNamedElement namedElement = _namedElement;

        // The unwrapping steps run in sequence, so a type constraint whose field or variable is a
        // field alias is unwrapped again to the aliased field.
        if (namedElement instanceof RfFieldTypeConstraint) {
            namedElement = ((RfFieldTypeConstraint) namedElement).getFieldOrVariable();
        }
        if (namedElement instanceof RfPropConstraint) {
            namedElement = ((RfPropConstraint) namedElement).getField();
        }
        if (namedElement instanceof RfFieldAlias) {
            namedElement = ((RfFieldAlias) namedElement).getField();
        }
        // Unwrapping can yield null.
        if (namedElement == null) {
            return null;
        }
        // An element with no layers has nothing to open, except modules, asserts and check items,
        // which are located through a module below.
        if (namedElement.hasNoLayers() && !(namedElement instanceof RfModule) && !(namedElement instanceof RfAssert) && !(namedElement instanceof RfCheckThat)) {
            return null;
        }

        RfMethod method = null;
        RfEvent event = null;
        if (namedElement instanceof RfMethod) {
            method = (RfMethod) namedElement;
        }
        else if (namedElement instanceof RfEvent) {
            event = (RfEvent) namedElement;
        }

        RfDefElement layer = null;
        if ((method != null || event != null) && jumpToDefinedMethodLayer) {
            // skip the leading layers of kind 372 and 371
            Iterator i = (method != null ? method.getLayers() : event.getLayers()).iterator();
            // If every layer is of a skipped kind, the loop ends on the last layer, which is then
            // used; with no layers, layer stays null.
            while (i.hasNext()) {
                RfDefElement e = (RfDefElement) i.next();
                layer = e;
                if (!(e.getLayerKind() == 372 || e.getLayerKind() == 371)) {
                    break;
                }
            }
        }

        final RfModule rfModule;
        // Modules link to themselves; asserts and check items use their own module, since they may
        // have no layers.
        if (namedElement instanceof RfModule) {
            rfModule = (RfModule) namedElement;
        }
        else if (namedElement instanceof RfAssert || namedElement instanceof RfCheckThat) {
            rfModule = namedElement.getModule();
        }
        else if (layer != null) {
            rfModule = layer.getLayerModule();
        }
        else {
            if (namedElement.getFirstLayer() != null) {
                rfModule = namedElement.getFirstLayer().getLayerModule();
            }
            else {
                rfModule = null;
            }
        }

        if (rfModule == null) {
            return null;   // no layer found
        }
        final RfProject rfP = rfModule.getRfProject_2();
        if (rfP == null) {
            return null;
        }
        final ParserPath path = rfModule.getParserPath();
        // Only the jump-to-layer path uses a layer's start line; otherwise the element's own line
        // is used, even when its module came from the first layer.
        final int line = layer == null ? namedElement.getLine() : layer.getStartLine();
        final String elementName = namedElement.getName();

        // The Action captures project, path, line and name when the link is built and reopens that
        // location when run.
        Action openAction = new Action() {

            @Override
            public void run() {
                EDTFileUtils.getInstance2().onEModelUpdate(rfP.getModelManager(), curProject, path.path, line, elementName);
            }

            @Override
            public String getPath() {
                return path.path;
            }

            @Override
            public int getLine() {
                return line;
            }

            @Override
            public String getElementName() {
                return elementName;
            }

        };
        return new RfNamedElementActionHyperlink(curProject, namedElement, forceInNewTab, noCache, region, openAction, path.path, line, label);
    }

    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, RfDefElement _namedElement, IProject curProject, IRegion region, boolean forceInNewTab) {
        return createOpenAction(config, _namedElement, curProject, region, forceInNewTab, null);
    }

    /**
     * Links to one definition layer. It rejects layers without a named element and layers from
     * predefined modules, and uses the layer's start line. The element name is read from the layer
     * each time the Action runs or is queried.
     */
    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, RfDefElement defLayerElement, IProject curProject, IRegion region, boolean forceInNewTab, String label) {
        if (!DVTNature.hasNature(curProject, config.getLanguageKind().NATURE_ID)) {
            return null;
        }
        if (defLayerElement == null || defLayerElement.getNamedElement() == null) {
            return null;
        }

        RfModule rfModule = defLayerElement.getLayerModule();
        if (rfModule == null || rfModule instanceof RfPredefinedModule) {
            return null;
        }

        final RfProject rfP = rfModule.getRfProject_2();
        if (rfP == null) {
            return null;
        }

        final ParserPath path = rfModule.getParserPath();
        final int line = defLayerElement.getStartLine();

        Action openAction = new Action() {

            @Override
            public void run() {
                EDTFileUtils.getInstance2().onEModelUpdate(rfP.getModelManager(), curProject, path.path, line, defLayerElement.getName());
            }

            @Override
            public String getPath() {
                return path.path;
            }

            @Override
            public int getLine() {
                return line;
            }

            @Override
            public String getElementName() {
                return defLayerElement.getName();
            }

        };
        return new RfNamedElementActionHyperlink(curProject, defLayerElement, forceInNewTab, region, openAction, path.path, line, label);
    }

    /**
     * Accepts only modules. The target is the module's file, at the import directive's line when
     * one is given and at the module's own line otherwise. The Action here overrides only run.
     */
    public static RfNamedElementActionHyperlink createOpenAction(IEPluginConfig config, RfNamedElement _namedElement, IProject curProject, IRegion region, ImportFilePath importPath, boolean forceInNewTab, boolean noCache) {
        if (!DVTNature.hasNature(curProject, config.getLanguageKind().NATURE_ID)) {
            return null;
        }
        RfNamedElement namedElement = _namedElement;
        if (namedElement == null) {
            return null;
        }
        final RfModule rfModule;
        if (namedElement instanceof RfModule) {
            rfModule = (RfModule) namedElement;
        }
        else {
            rfModule = null;
        }

        if (rfModule == null) {
            return null;   // no layer found
        }

        final RfProject rfP = rfModule.getRfProject_2();
        if (rfP == null) {
            return null;
        }

        final ParserPath path = rfModule.getParserPath();
        final int line = importPath != null ? importPath.getLineNumber() : namedElement.getLine();
        final String elementName = namedElement.getName();

        Action openAction = new Action() {

            @Override
            public void run() {
                EDTFileUtils.getInstance2().onEModelUpdate(rfP.getModelManager(), curProject, path.path, line, elementName);
            }
        };
        return new RfNamedElementActionHyperlink(curProject, _namedElement, forceInNewTab, noCache, region, openAction, path.path, line);
    }

    /**
     * Maps a scope to the struct it belongs to: a struct itself, cover and constraint layers
     * through their struct layer, and action blocks by climbing to the first scope that is not an
     * action block, which must be a struct layer. Anything else, including null, gives null.
     */
    public static RfStruct getEnclosingStruct(IRfScope scope) {
        if (scope == null) {
            return null;
        }
        if (scope instanceof RfStruct) {
            return (RfStruct) scope;
        }
        if (scope instanceof RfCoverLayer) {
            return ((RfCoverLayer) scope).getStructLayer().getStruct();
        }
        if (scope instanceof RfConstraintLayer) {
            return ((RfConstraintLayer) scope).getStructLayer().getStruct();
        }
        // climb out of nested action blocks
        while (scope instanceof RfActionBlockLayer) {
            scope = ((RfActionBlockLayer) scope).getEnclosingScope();
        }
        if (scope instanceof RfStructLayer) {
            return ((RfStructLayer) scope).getStruct();
        }
        return null;
    }

    /**
     * Finds the method that owns a scope. Action blocks are climbed until a method layer appears;
     * any other scope reached gives null, so an action block directly inside a struct layer
     * returns null.
     */
    public static IRfScope getEnclosingMethod(IRfScope scope) {
        if (scope == null) {
            return null;
        }
        if (scope instanceof RfMethod) {
            return scope;
        }
        if (scope instanceof RfMethodLayer) {
            return ((RfMethodLayer) scope).getMethod();
        }
        // climb out of nested action blocks until a method layer is reached
        while (scope instanceof RfActionBlockLayer) {
            scope = ((RfActionBlockLayer) scope).getEnclosingScope();
            if (scope instanceof RfMethodLayer) {
                return ((RfMethodLayer) scope).getMethod();
            }
        }
        return null;
    }

    /**
     * Result of getMacro: the matched macro, the region to link (the cursor word or the macro
     * layer's offsets), the replacement text, the layer if any, and the elements guessed from the
     * layer's expansion. The fields are package-visible and are also read directly by the
     * enclosing class.
     */
    public static class MacroRegion {
        RfMacro macro;
        RfMacroLayer macroLayer;
        IRegion region;
        String userDefinedReplace;
        Set<RfNamedElement> guessedElementsUnderCursor;

        public MacroRegion(RfMacro macro, IRegion region, String userDefinedReplace, RfMacroLayer macroLayer) {
            this.macro = macro;
            this.macroLayer = macroLayer;
            this.region = region;
            this.userDefinedReplace = userDefinedReplace;
        }

        /**
         * The guessed set is set only by this constructor; with the other one it stays null.
         */
        public MacroRegion(RfMacro macro, Region region, String userDefinedReplace, RfMacroLayer macroLayer, Set<RfNamedElement> guess) {
            this(macro, region, userDefinedReplace, macroLayer);
            guessedElementsUnderCursor = guess;
        }

        public IRegion getRegion() {
            return region;
        }

        public RfMacro getMacro() {
            return macro;
        }

        public RfMacroLayer getMacroLayer() {
            return macroLayer;
        }

        public String getUserDefineReplace() {
            return userDefinedReplace;
        }

        public Set<RfNamedElement> getGuessedElementsUnderCursor() {
            return guessedElementsUnderCursor;
        }

    }

    /**
     * Returns how many document characters must be advanced from offset to take in max characters
     * that are not comment text. Characters in multi-line comment partitions are not counted, and
     * in single-line comment partitions only line breaks are counted. When each read advances one
     * character, max 2 over one default character, three multi-line comment characters and one
     * default character gives 5.
     */
    public static int getLengthNoComments(IDocument document, int offset, int max) {
        int index = 0;
        try {
            if (offset < 0) {
                return index;
            }

            // check if offset is in comment
            ITypedRegion itr = getTypedRegion(document, offset);
            // A start inside a comment or another non-default partition yields 0.
            if (itr == null || !itr.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {
                return index;
            }

            DVTCharacterScanner dvtDocument = new DVTCharacterScanner(20, document, offset, true);
            int counted = 0;
            char c = 0;
            while (counted < max && c != -1 && dvtDocument.getOffset() < document.getLength()) {
                c = (char) dvtDocument.read();
                // The partition is checked at the character just read, one before the scanner's
                // new offset.
                itr = getTypedRegion(document, dvtDocument.getOffset() - 1);
                if (itr == null || (itr != null
                        && !((itr.getType().equals("__e_ml_comment")
                        || itr.getType().equals("__e_sv_ml_comment")
                        || (itr.getType().equals("__e_sl_comment")
                        && (c != '\r' && c != '\n'))))))

                {
                    counted++;
                }
            }
            // The result is the distance advanced, including the comment characters that were
            // skipped.
            index = dvtDocument.getOffset() - offset;
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return index;
    }

    /**
     * Looks up the partition in the "__e_partitioning" partitioning without preferring an open
     * partition. A document without IDocumentExtension3 or a bad position is logged and gives
     * null.
     */
    public static ITypedRegion getTypedRegion(IDocument document, int currentPosition) {
        try {
            ITypedRegion itr = ((IDocumentExtension3) document).getPartition("__e_partitioning", currentPosition, false);
            return itr;
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Resolves through the editor's file; a null editor or document gives null, and exceptions are
     * logged and give null.
     */
    public static RfWNamedElementAndScope getRfElement(RfProject rfProject, ITextEditor editor, IDocument document, int offset, boolean noCompilationPhase) {
        try {
            if (editor == null) {
                return null;
            }
            if (document == null) {
                return null;
            }
            IFile file = RfUtils.getFile(editor);
            return getRfElement(rfProject, file, document, offset, noCompilationPhase);
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Tries the identifier lookup first. When it finds no element, or finds a macro, the macro
     * position is resolved instead, which can yield a table define, a guessed element or the
     * macro, returned without scope.
     */
    public static RfWNamedElementAndScope getRfElement(RfProject rfProject, IFile file, IDocument document, int offset, boolean noCompilationPhase) {
        RfWNamedElementAndScope nas = findIdentifierElement(rfProject, file, document, offset, false, false, true);
        if (nas == null) {
            return null;
        }
        RfNamedElement namedElement = nas.getNamedElement();
        if (namedElement == null || namedElement instanceof RfMacro) {
            RfNamedElement macro = getMacroElement(rfProject, file, document, offset, null);
            if (macro != null) {
                return new RfWNamedElementAndScope(macro, null);
            }
        }
        return nas;
    }

    /**
     * Slow path: computes the element for the word at offset with R2LTooltipManager, using the
     * module scope at that line, after checking elementCache. Struct members are resolved again to
     * the same-kind, same-named member found furthest up the parent chain before a predefined
     * struct, while the first result is kept as the original element. The result is stored in the
     * cache for this region and flag.
     */
    protected static RfWNamedElementAndScope findRfElement(RfProject rfProject, IFile file, IDocument document, int offset, boolean noCompilationPhase) {
        try {

            if (file == null || document == null) {
                return null;
            }

            if (rfProject == null) {
                return null;
            }

            // The model uses 1-based lines, while getLineOfOffset is 0-based.
            int line = document.getLineOfOffset(offset) + 1;

            RfModule rfModule = rfProject.getModule(file);
            if (rfModule == null) {
                return null;
            }

            IRfScope rfScope = rfModule.getScope(line, offset);
            String pack = rfModule.getPackageName();

            ParserPath path = rfModule.getParserPath();

            IRegion region = EWordFinder.getInstance().findWord(document, offset);
            if (region == null || region.getLength() == 0) {
                return null;
            }
            // Must run before the cache is read, so an entry from another document is discarded
            // rather than reused.
            elementCache.setDocument(document);
            RfWNamedElementAndScope elem = elementCache.getCacheElement(region, noCompilationPhase);
            if (elem != null && elem.getNamedElement() != null) {
                return elem;
            }

            R2LTooltipManager tooltipManager = new R2LTooltipManager(rfProject, rfScope, pack, path, document, offset, line);
            tooltipManager.setNoCompilationPhase(noCompilationPhase);

            elem = tooltipManager.computeElement();
            if (elem != null) {
                RfNamedElement namedElement = elem.getNamedElement();
                RfNamedElement lastElement = namedElement;
                IRfScope scope = elem.getScope();
                if (namedElement instanceof RfStructMember) {
                    RfStruct enclosing = ((RfStructMember) namedElement).getParentStruct();
                    String name = namedElement.getName();
                    while ((enclosing = enclosing.getParentStruct()) != null && !enclosing.isPredefined()) {
                        IRfNamedElement member = enclosing.getLocalMember(Collections.singleton(namedElement.getClass()), name, null);
                        if (member != null) {
                            namedElement = (RfNamedElement) member;
                            RfStruct memberStruct = enclosing;
                        }
                    }
                }
                // The scope determinant and the original element are carried over into the rebuilt
                // pair.
                Determinant determinant = elem.getScopeDeterminant();

                elem = new RfWNamedElementAndScope(namedElement, scope, elem.isAllowMultipleHyperlinks());
                elem.setScopeDeterminant(determinant);
                elem.setOriginalElement(lastElement);

            }

            elementCache.putCacheElement(region, elem, noCompilationPhase);
            return elem;
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Discards the cached element by replacing the shared cache object.
     */
    public static void clearCaches() {
        elementCache = new RfElementCache();
    }

    /**
     * True when the node is of type 293 with exactly the given text, or of type 183 whose text
     * contains it and whose transient macro result's string literal also contains it.
     */
    private static boolean matchesAstText(AST statement, final String qualifier) {
        if (statement.getType() == 293 && qualifier.equals(statement.getText())) {
            return true;
        }
        else if (statement.getType() == 183 && statement.getText().contains(qualifier)) {
            RfMacro macro = SemanticUtils.getTransientResult(RfMacro.class, statement);
            if (macro != null && macro.getStringLiteral().contains(qualifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the tooltip for a macro: a bold signature, its comment, and for preprocessing macros a
     * "Defined Values:" list of replacements. The comment goes through the config's formatComment
     * when the macro has a project and comments are not trimmed, with the preference text placed
     * in its own slot. A non-preprocessing macro with the table-expansion name gets a fixed
     * signature and nothing else.
     */
    public static void getMacroSignature(RfMacro element, IEPluginConfig configUtils, ITextEditor editor, DVTTooltipContent tooltipContent) {
        StringBuilder sb = new StringBuilder();
        if (element.isPreprocessing()) {
            for (String r : element.getPreprocessingReplacements()) {
                if (r != null) {
                    // Only angle brackets are escaped, and each replacement starts on a new line;
                    // e.g. "a<b" becomes "<br>a&lt;b". Null entries are skipped.
                    sb.append("<br>").append(r.replace("<", "&lt;").replace(">", "&gt;"));
                }
            }
        }
        else if ("__etools__table'__etools__expansion".equals(element.getName())) {
            tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, "<b>table preprocessing</b>");
            return;
        }

        String comment = "";
        String preferences = "";
        if (element.getRfProject_2() != null && !CommentUtils.shouldTrimComments()) {
            comment = element.getRawUntrimmedComment("\n\n");
            // An empty raw comment falls back to the ordinary comment.
            if (comment.isEmpty()) {
                comment = element.getComment();
            }
            // formatComment returns the formatted comment as key and the preference text as value.
            DVTPair myPair = configUtils.formatComment(element, comment, element.getRfProject_2().getProject(), editor);
            comment = (String) myPair.getKey();
            preferences = (String) myPair.getValue();
        }
        else {
            comment = element.getComment();
        }

        // A break separates signature and comment only when a comment exists.
        String space = comment.isEmpty() ? "" : "<br>";

        tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, new StringBuilder()
                .append("<b>")
                .append(DVTStringUtil.textToHtml(element.getSignature()))
                .append("</b>")
                .toString());

        tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, new StringBuilder() // COMMENT
                .append(space)
                .append(comment)
                .append(element.isPreprocessing()
                        ? sb.length() != 0
                        ? new StringBuilder().append("<br>").append("Defined Values:").append(sb).toString() : ""
                        : "")
                .toString());

        // PREFERENCE is empty when the formatting branch was not taken.
        tooltipContent.setContent(DVTTooltipContent.TooltipContent.PREFERENCE, preferences);
    }

    /**
     * Fills the tooltip content with the signature and comment of the given element.
     *
     * @param data NamedElement
     * @param tooltipContent HTML tooltip content to fill
     */
    public static void getTooltipFormattedText(RfNamedElement data, IEPluginConfig configUtils, ITextEditor editor, DVTTooltipContent tooltipContent) {

        String signature = data == null ? null : data.getSignature();
        if (data == null || signature == null) {
            return;
        }

        // Macros use their own formatter.
        if (data instanceof RfMacro) {
            getMacroSignature((RfMacro) data, configUtils, editor, tooltipContent);
            return;
        }

        String comment;
        String wdPrefs = "";
        // With a project and untrimmed comments, descriptions in the raw comment are expanded by
        // WaveDromManager before formatting. When the editor has no file, nothing is filled in.
        if (data.getRfProject_2() != null && !CommentUtils.shouldTrimComments()) {
            IFile file = RfUtils.getFile(editor);
            if (file == null) {
                return;
            }
            comment = data.getRawUntrimmedComment("\n\n");
            if (comment.isEmpty()) {
                comment = data.getComment(false);
            }
            DVTPair myPair = configUtils.formatComment(data, WaveDromManager.getInstance().expandDescriptions(comment), data.getRfProject_2().getProject(), editor);
            comment = (String) myPair.getKey();
            wdPrefs = (String) myPair.getValue();
            tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, RfUtils.wrapIntoBold(signature));
            tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, comment);
            tooltipContent.setContent(DVTTooltipContent.TooltipContent.PREFERENCE, wdPrefs);
        }
        else {

            // Otherwise both the signature and the plain comment are HTML-escaped; wdPrefs is
            // still empty here.
            comment = data.getComment(false);
            String space = comment.isEmpty() ? "" : "<br>";

            tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, new StringBuilder() // SIGNATURE
                    .append("<b>")
                    .append(DVTStringUtil.textToHtml(signature))
                    .append("</b>")
                    .toString());

            tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, new StringBuilder() // COMMENT
                    .append(space)
                    .append(DVTStringUtil.textToHtml(comment))
                    .append(wdPrefs)
                    .toString());
        }
    }

    /**
     * Resolves the element at the given position for a search, inserting a placeholder when the
     * module knows no identifier there. When the result is the placeholder or nothing, the macro
     * position is tried: a macro result is swapped for the slow path's macro when the searched
     * element is null or exactly of class RfMacro, and any other searched element gives null; a
     * non-macro result comes back with the scope; otherwise the element is returned without scope.
     */
    public static RfWNamedElementAndScope getRfElementForSearch(RfProject rfProject, IFile fileInEditor, IDocument doc, int line, IRfNamedElement element) {
        RfWNamedElementAndScope nas = findIdentifierElement(rfProject, fileInEditor, doc, line, false, true, true);
        if (nas == null) {
            return null;
        }
        if (element instanceof RfMacro) {
            // A searched macro skips the identifier result and takes the slow path's element
            // directly.
            return findRfElement(rfProject, fileInEditor, doc, line, false);
        }
        RfNamedElement namedElement = nas.getNamedElement();
        if ((namedElement instanceof RfSearchQueryElement || namedElement == null)) {
            RfNamedElement macro = getMacroElement(rfProject, fileInEditor, doc, line, element);
            if (macro instanceof RfMacro) {
                if (element == null || (element != null && RfMacro.class.equals(element.getClass()))) {
                    RfWNamedElementAndScope elem = findRfElement(rfProject, fileInEditor, doc, line, false);
                    if (elem != null && elem.getNamedElement() instanceof RfMacro) {
                        macro = elem.getNamedElement();
                    }
                }
                else {
                    return null;
                }
                namedElement = macro;
            }
            else if (macro != null) {
                return new RfWNamedElementAndScope(macro, nas.getScope());
            }
            return new RfWNamedElementAndScope(namedElement, null);
        }
        else {
            return nas;
        }
    }

    /**
     * Gets the file behind the editor input and delegates; editors without a file input give null.
     */
    public static MacroRegion getMacro(RfProject rfProject, ITextEditor editor, IDocument document, int offset) {
        IEditorInput input = editor.getEditorInput();
        if (input == null) {
            return null;
        }
        IFile file = input.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }
        return getMacro(rfProject, file, document, offset);
    }

    /**
     * The line argument is a document offset. The word there is matched against macro layers on
     * its line in the module; when the line has none, against project-wide preprocessing names,
     * taking the replacement of the first layer. On a line with layers, preprocessing layers count
     * only when their name equals the word, and the first other layer is returned, with its
     * guessed elements when the AST yields any.
     */
    public static MacroRegion getMacro(RfProject rfProject, IFile inFile, IDocument document, int line) {
        try {
            // Positions inside comments or other partitions never match a macro.
            String type = ((IDocumentExtension3) document).getContentType("__e_partitioning", line, false);
            if (!type.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
                return null;
            }

            IRegion cocRegion = EWordFinder.getInstance().findWord(document, line);

            String macroStmt = document.get(cocRegion.getOffset(), cocRegion.getLength());

            // A word of only whitespace gives null.
            if (macroStmt.trim().isEmpty()) {
                return null;
            }

            RfModule rfModule = rfProject.getModule(inFile);
            if (rfModule == null) {
                return null;
            }

            // Macro layers are fetched by the 1-based line of the offset.
            List macs = rfModule.getMacrosLayers(document.getLineOfOffset(line) + 1);
            if (macs == null || macs.isEmpty()) {
                List preProc = rfProject.getAllPreprocessing();
                if (preProc == null) {
                    return null;
                }
                for (Object preProcObject : preProc) {
                    RfNamedElement preProcElement = (RfNamedElement) preProcObject;
                    String name = preProcElement.getName();
                    // The name must equal the word exactly; the first match wins.
                    if (name != null && name.equals(macroStmt)) {
                        RfDefElement macro = preProcElement.getFirstLayer();
                        RfMacro macroT = (RfMacro) preProcElement;
                        return new MacroRegion(macroT, cocRegion, macro != null ? ((RfMacroLayer) macro).getReplacement() : null, null);
                    }
                }
                return null;
            }

            if (macs != null && !macs.isEmpty()) {
                Iterator mi = macs.iterator();
                while (mi.hasNext()) {
                    RfMacroLayer l = (RfMacroLayer) mi.next();

                    String currentValue = l.getMacro().getName();
                    // special case for preprocessing
                    if (l.getMacro().isPreprocessing()) {
                        if (currentValue.equals(macroStmt)) {
                            return new MacroRegion(l.getMacro(), cocRegion, l.getReplacement(), l);
                        }
                        continue;
                    }

                    // Negative layer offsets are clamped to 0 before the length is taken, e.g.
                    // start -1 and end 10 give a region from 0 with length 10.
                    int iStartOffset = Math.max(0, l.getStartOffset());
                    int iEndOffset = Math.max(0, l.getEndOffset());
                    Region macRegion = new Region(iStartOffset, iEndOffset - iStartOffset);
                    // With the cursor on a declaration the whole layer region is returned, without
                    // guesses.
                    if (l.isDeclaration()) {
                        return new MacroRegion(l.getMacro(), macRegion, l.getUserDefinedReplace(), l);
                    }

                    AST expr = l.getAST();

                    // The word before a dot in front of the cursor word, if any, narrows which AST
                    // references count.
                    String qualifier = getQualifierBeforeRegion(document, cocRegion);

                    Set<RfNamedElement> replacements = new LinkedHashSet<>();
                    // A fresh one-element flag array makes each collection start unarmed.
                    collectMacroReferences(replacements, expr, macroStmt, qualifier, new boolean[1]);

                    if (!replacements.isEmpty()) {
                        macRegion = new Region(iStartOffset, iEndOffset - iStartOffset);
                        return new MacroRegion(l.getMacro(), macRegion, l.getUserDefinedReplace(), l, replacements);
                    }

                    return new MacroRegion(l.getMacro(), macRegion, l.getUserDefinedReplace(), l);

                }
            }
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Looks backwards (at most 200 characters) from the region for a "qualifier." prefix
     * and returns the qualifier word, or null if there is none.
     */
    protected static String getQualifierBeforeRegion(IDocument document, IRegion region) throws BadLocationException {
        int qualifierOffset = -1;
        int depth = 0;
        // Examines at most 200 characters to the left of the region, skipping whitespace and
        // bracketed groups. For "foo(x).bar" with the region on "bar", the dot is noted, ")" and
        // "(" skip over "x", and "foo" is returned; for "x + bar" the "+" ends the scan with null.
        for (int pos = region.getOffset() - 1; pos > Math.max(0, region.getOffset() - 201); pos--) {
            char c = document.getChar(pos);
            if (Character.isWhitespace(c)) {
                continue;
            }
            // Only a dot at bracket depth 0 marks a possible qualifier.
            if (depth == 0 && c == '.') {
                qualifierOffset = pos;
            }
            else if (c == '[' || c == '(' || c == '{') {
                depth++;
            }
            else if (c == ']' || c == ')' || c == '}') {
                depth--;
            }
            else if (depth == 0 && qualifierOffset > pos && Character.isJavaIdentifierPart(c)) {
                qualifierOffset = pos;
                break;
            }
            else if (depth == 0) {
                qualifierOffset = -1;
                break;
            }
        }
        String qualifier = null;
        if (qualifierOffset > 0) {
            IRegion qualifierRegion = EWordFinder.getInstance().findWord(document, qualifierOffset);
            qualifier = document.get(qualifierRegion.getOffset(), qualifierRegion.getLength());
            if (qualifier.trim().isEmpty()) {
                return null;
            }
        }
        return qualifier;
    }

    /**
     * Visits the nodes of the macro layer's AST as scanSubtree does. A node matching the
     * qualifier, or any node when there is none, arms the flag; a node then matching the macro
     * word records its transient element, and only armed matches go into replacements. Every word
     * match disarms the flag again. If no match was armed, all matched elements are used instead.
     * The one-element array lets the anonymous visitor change the flag.
     */
    private static void collectMacroReferences(Set<RfNamedElement> replacements, AST expr, final String macroStmt, final String qualifier, final boolean[] validCandidate) {
        final Set<RfNamedElement> nonStaticMatches = new HashSet<>();
        ASTUtils.scanSubtree(new ASTUtils.ASTRunnable() {
            @Override
            public void run(AST node) throws Exception {
                if (qualifier == null || matchesAstText(node, qualifier)) {
                    validCandidate[0] = true;
                }
                if (matchesAstText(node, macroStmt)) {
                    RfNamedElement res = SemanticUtils.getTransientResult(RfNamedElement.class, node);
                    if (res != null) {
                        nonStaticMatches.add(res);
                    }
                    if (validCandidate[0]) {
                        if (res != null) {
                            replacements.add(res);
                        }
                    }
                    validCandidate[0] = false;
                }
            }
        }, expr, true);
        // Fallback used when the qualifier matched nothing before a word match.
        if (replacements.isEmpty() && !nonStaticMatches.isEmpty()) {
            replacements.addAll(nonStaticMatches);
        }
    }

    /**
     * Returns what a macro position stands for: a table define for the table-expansion macro, null
     * for predefined macros, and otherwise the macro or one of its guessed elements.
     */
    protected static RfNamedElement getMacroElement(RfProject rfProject, IFile fileInEditor, IDocument doc, int line, IRfNamedElement element) {
        MacroRegion macro = getMacro(rfProject, fileInEditor, doc, line);
        if (macro == null || macro.getMacro() == null) {
            return null;
        }

        if ("__etools__table'__etools__expansion".equals(macro.macro.getName())) {
            try {
                IRegion cocRegion = EWordFinder.getInstance().findWord(doc, line);
                String macroCall = doc.get(cocRegion.getOffset(), cocRegion.getLength());
                return rfProject.getTableDefine(macroCall);
            }
            catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return null;
        }

        if (macro.getMacro().isPredefined()) {
            return null;
        }

        // A guess equal to the searched element wins at once. Guesses without layers are skipped,
        // and with no searched element the first guess with layers is returned. After the loop a
        // null or macro search element gets the macro and any other gets the first guess with
        // layers, which may be null.
        Set guess = macro.getGuessedElementsUnderCursor();
        if (guess != null && !guess.isEmpty()) {
            RfNamedElement guessedElement = null;
            for (Iterator i = guess.iterator(); i.hasNext();) {
                RfNamedElement e = (RfNamedElement) i.next();
                if (e.checkEquals(element)) {
                    return e;
                }
                if (e.hasNoLayers()) {
                    continue;
                }
                if (element == null) {
                    return e;
                }
                else if (guessedElement == null) {
                    guessedElement = e;
                }
            }
            return (element == null || element instanceof RfMacro) ? macro.getMacro() : guessedElement;
        }
        return macro.getMacro();
    }

    /**
     * True only for a non-null field whose associated type name is exactly "any_method_port".
     */
    public static boolean isMethodPortField(RfField f) {
        if (f != null) {
            String tn = f.getAssociatedTypeName();
            if ("any_method_port".equals(tn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the editor's file and delegates to findIdentifierElement, passing the line argument on
     * as the offset. Null editor, document, input or file give null.
     */
    protected static RfWNamedElementAndScope findRfElementInEditor(RfProject rfProject, ITextEditor editor, IDocument doc, int line, boolean noCompilationPhase, boolean searchQueryInsert, boolean inter) {
        try {
            if (editor == null) {
                return null;
            }
            if (doc == null) {
                return null;
            }
            IEditorInput input = editor.getEditorInput();
            if (input == null) {
                return null;
            }

            IFile fileInEditor = input.getAdapter(IFile.class);
            if (fileInEditor == null) {
                return null;
            }

            return findIdentifierElement(rfProject, fileInEditor, doc, line, noCompilationPhase, searchQueryInsert, inter);
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Fast path: asks the module for the identifier recorded at the offset. Some element kinds
     * return at once with multiple hyperlinks allowed; dummy fields are replaced by members of the
     * global struct or by their associated type; with inter set, struct members are resolved up
     * the parent chain as in findRfElement. An empty word gives a pair holding only the scope.
     */
    protected static RfWNamedElementAndScope findIdentifierElement(RfProject rfProject, IFile fileInEditor, IDocument document, int offset, boolean noCompilationPhase, boolean insertDummy, boolean inter) {
        boolean isSearchQuery = false;
        try {

            if (fileInEditor == null || document == null) {
                return null;
            }

            if (rfProject == null) {
                return null;
            }

            RfWNamedElementAndScope elem = null;
            int line = document.getLineOfOffset(offset) + 1;

            RfModule rfModule = rfProject.getModule(fileInEditor);

            if (rfModule == null) {
                return null;
            }
            IRegion cocRegion = EWordFinder.getInstance().findWord(document, offset);
            if (cocRegion == null || cocRegion.getLength() == 0) {
                return new RfWNamedElementAndScope(null, rfModule.getScope(line, offset));
            }
            String qualifier = document.get(cocRegion.getOffset(), cocRegion.getLength());

            // A trailing "$" is dropped and the offset moved back one, so "x$" is looked up as "x"
            // one position earlier.
            if (qualifier.endsWith("$")) {
                qualifier = qualifier.substring(0, qualifier.length() - 1);
                offset--;
            }

            RfModule.IdentifierPosition identPos = rfModule.getIdentifier(qualifier, offset);
            if (identPos == null) {
                isSearchQuery = true;
            }
            RfNamedElement namedElement = identPos == null ? null : identPos.getNamedElement();
            IRfScope defElement = identPos == null ? null : identPos.getDefElement() instanceof IRfScope ? (IRfScope) identPos.getDefElement() : null;
            RfTemplateStructInstance templateInstance = identPos == null ? null : identPos.getTemplateInstanceScope();

            if (namedElement != null) {
                // Without a defining scope, struct members take their parent struct and other
                // elements the module scope at that line.
                if (defElement == null && namedElement instanceof RfStructMember) {
                    defElement = ((RfStructMember) namedElement).getParentStruct();
                }
                else if (defElement == null) {
                    defElement = rfModule.getScope(line, offset);
                }
                // A template struct seen through an instance scope uses the instance instead;
                // struct-related scopes call setParamsValueOverride on the owning struct before
                // the scope is used.
                if (defElement instanceof RfTemplateStruct && templateInstance != null) {
                    defElement = templateInstance;
                }
                else if (defElement instanceof RfStruct) {
                    ((RfStruct) defElement).setParamsValueOverride();
                }
                else if (defElement instanceof RfFieldLayer) {
                    ((RfFieldLayer) defElement).getField().getParentStruct().setParamsValueOverride();
                }
                else if (defElement instanceof RfMethodLayer) {
                    ((RfMethodLayer) defElement).getMethod().getParentStruct().setParamsValueOverride();
                }
                // These kinds return without the parent-chain search below and without an original
                // element.
                if (namedElement instanceof RfUndefVariable) {
                    return new RfWNamedElementAndScope(namedElement, defElement, true);
                }
                else if (namedElement instanceof RfPropConstraint) {
                    return new RfWNamedElementAndScope(namedElement, defElement, true);
                }
                else if (namedElement instanceof RfSubtypeElement) {
                    elem = new RfWNamedElementAndScope(namedElement, defElement, true);
                    elem.setOriginalElement(namedElement);
                    return elem;
                }
                else if (namedElement instanceof RfStructQualifier) {
                    elem = new RfWNamedElementAndScope(namedElement, defElement, true);
                    RfField f = ((RfStructQualifier) namedElement).getElement();
                    RfEnum ev = ((RfStructQualifier) namedElement).getEnum();
                    // The original element is whichever of field or enum has the cursor word as
                    // its exact name, checking the field first; with neither, none is set.
                    if (f != null && qualifier.equals(f.getName())) {
                        elem.setOriginalElement(f);
                        return elem;
                    }
                    else if (ev != null && qualifier.equals(ev.getName())) {
                        elem.setOriginalElement(ev);
                        return elem;
                    }
                    return elem;
                }
                else if (namedElement instanceof RfDummyField) {
                    // These two dummy names map to members of the global struct found by full name
                    // with determinant "global"; any other dummy field becomes its associated
                    // type.
                    if ("deep_copy_container".equals(namedElement.getName())) {
                        RfStruct global = rfProject.getSpecman().getGlobalStruct();
                        FullName fName = new FullName("deep_copy", new Determinant(new String[]{"global"}));
                        namedElement = global.getLocalMember(fName, 1);
                    }
                    else if ("apply_container".equals(namedElement.getName())) {
                        RfStruct global = rfProject.getSpecman().getGlobalStruct();
                        FullName fName = new FullName("apply", new Determinant(new String[]{"global"}));
                        namedElement = global.getLocalMember(fName, 1);
                    }
                    else {
                        namedElement = (RfNamedElement) ((RfDummyField) namedElement).getAssociatedType();
                    }
                }

                // The element before the parent-chain search is kept as the original element.
                RfNamedElement lastElement = namedElement;

                if (inter && namedElement instanceof RfStructMember) {
                    RfStruct enclosing = ((RfStructMember) namedElement).getParentStruct();
                    String name = namedElement.getName();
                    while ((enclosing = enclosing.getParentStruct()) != null && !enclosing.isPredefined()) {
                        IRfNamedElement member = enclosing.getLocalMember(Collections.singleton(namedElement.getClass()), name, null);
                        if (member != null) {
                            namedElement = (RfNamedElement) member;
                            RfStruct memberStruct = enclosing;
                        }
                    }
                }

                elem = new RfWNamedElementAndScope(namedElement, defElement, true);
                elem.setOriginalElement(lastElement);

                return elem;
            }

        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // Reached when no element was found or an exception was logged. A placeholder is returned
        // when the caller asked for one and the module had no identifier at the offset; otherwise
        // the slow findRfElement path computes the element.
        if (insertDummy && isSearchQuery) {
            RfSearchQueryElement sqe = new RfSearchQueryElement(-1, "[no ID under cursor]");
            return new RfWNamedElementAndScope(sqe, null);
        }
        else {
            return findRfElement(rfProject, fileInEditor, document, offset, noCompilationPhase);
        }
    }
}
