/*
 * Builds the Vlog rows of a layers view: for an element named by an update event (its name, type
 * code and scope path), it collects the element's definitions and declarations from the project
 * model and wraps each one as a row. getInput and getQuickViewInput pass the same chain of checks
 * (language, event kind, project access, nature, feature check, model project) and then call
 * getLayersData, which sets the four counter fields that the returned LayersViewInput is built
 * from. The quick variant then regroups the flat rows into a tree nested by enclosing scope,
 * through toQuickViewWrappers and addToFullTreeHelper. Filtering, tree merging and selection tests
 * all compare text from the one label provider field, whose quick-view flag each entry point sets
 * before that text is read.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.layers.LayersViewInput;
import ro.evvono.dvt.ui.views.layers.LayersViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScopeUtil;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Class that collects the Vlog layers.
 */
@SuppressWarnings("restriction")
public class VlogLayersViewContributor implements ILayersViewContributor {

    /**
     * Single label provider shared by filtering, tree merging, selection tests and
     * getLabelProvider. Its quick-view flag keeps whatever value the last entry point or filter
     * pass set, and that flag changes the text it returns.
     */
    private VlogLayersViewLabelProvider                  fLabelProvider        = new VlogLayersViewLabelProvider();
    /**
     * Layers found by the last getLayersData call, counted before filtering. Each entry point
     * resets it to zero first, so an early return reports zero.
     */
    private int                                          fNrTotalLayers        = 0;
    /**
     * Number of distinct parser paths among the unfiltered layers, as computed by getFilesNo.
     */
    private int                                          fNrTotalFiles         = 0;
    /**
     * Layers left after the matcher filter. It equals the total when no matcher is given.
     */
    private int                                          fNrNotFilteredLayers  = 0;
    /**
     * Number of distinct parser paths among the layers left after filtering.
     */
    private int                                          fNrNotFilteredFiles   = 0;


    /** {@inheritDoc} */
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    /** {@inheritDoc} */
    @Override
    public boolean adaptsTo(Object wrapper) {
        // Only this contributor's tree wrappers are handled; null and any other object give false.
        if (wrapper instanceof RfTreeElementWrapper == false) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getComment(Object wrapper) {
        RfNamedElement namedElement = getNamedElement(wrapper);
        // Newlines in the element's comment become single spaces so the text fits on one row. A
        // wrapper that holds no named element gives an empty string.
        return namedElement == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
    }

    /** Returns the RfNamedElement for the given wrapper. If it is not a wrapper for a {@link RfNamedElement}, null is returned */
    private RfNamedElement getNamedElement(Object wrapper) {
        if (wrapper instanceof RfTreeElementWrapper == false) {
            return null;
        }
        // A wrapper around any other kind of model object also gives null.
        if (((RfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement == false) {
            return null;
        }
        return (RfNamedElement) ((RfTreeElementWrapper) wrapper).getRfElement();
    }

    /**
     * Opens editor and selects the definition/declaration element for the given element.
     */
    @Override
    public void gotoElement(IProject project, Object element) {
        if (element instanceof RfTreeElementWrapper == false) {
            return;
        }
        // The wrapped model object may be null, and in that case nothing is opened.
        Object rfElement = ((RfTreeElementWrapper) element).getRfElement();
        if (rfElement == null) {
            return;
        }
        RfNamedElementActionHyperlink action = null;
        // A definition element is checked first so the hyperlink targets that exact definition. A
        // plain named element goes through createHyperlink instead.
        if (rfElement instanceof RfDefElement) {
            action = RfUtils.createDefHyperlink((RfDefElement) rfElement, project, null);
        } else if (rfElement instanceof RfNamedElement) {
            action = RfUtils.createHyperlink((RfNamedElement) rfElement, project, null);
        }
        // If neither branch applies, or creating the hyperlink gives null, no editor is opened.
        if (action == null) {
            return;
        }
        action.open();
        return;
    }

    /**
     * Search the model and add relevant layers to the input. <br/>
     * This method also hides the Scope column.
     */
    @Override
    public LayersViewInput getQuickViewInput(LayersViewInputConfigurator inputConfig) {
        // Set before any label text is computed, because merging and filtering compare label text
        // and that text depends on this flag.
        fLabelProvider.setUsedByQuickLayersView(true);
        // Counters are reset so every early return below reports zeros rather than the counts of
        // the previous query.
        this.fNrTotalLayers = 0;
        this.fNrTotalFiles = 0;
        this.fNrNotFilteredLayers = 0;
        this.fNrNotFilteredFiles = 0;
        String bulkDataInfo = "";
        RfNamedElement namedElement = null;
        boolean showScopeColumn = false;
        List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();;
        try {
            // Each check that fails below returns an empty input with zero counts, not an error.
            LanguageKind lang = inputConfig.getHistoryItem().getLanguage();
            UpdateJob updateJob = inputConfig.getUpdateJob();
            // History items of other languages are left to their own contributors.
            if (lang.equals(LanguageKind.VLOG) == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            // Only an UpdateViewEvent carries the project name, element name, type code and scope
            // path that the search needs.
            if (inputConfig.getHistoryItem() instanceof UpdateViewEvent == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

            //------------------------------------------
            // get current project
            //------------------------------------------
            String projectName = ev.getProjectName();
            // The project is looked up by the name stored in the event, then checked for access,
            // the Vlog nature and an enabled feature before the model is touched.
            IProject project = Utils.getBatchProjectFor(projectName);
            if (project.isAccessible() == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            if (!project.hasNature("ro.evvono.vlogdt.VlogNature"))
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            //------------------------------------------
            // get Rf project
            //------------------------------------------
            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            // A project with no model built yet gives an empty input.
            if (rfProject == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            
            // The true flag makes filtering use the quick-view label text and skip the comment
            // column. The scope list is passed through a raw cast.
            RfElementPair elementPair = getLayersData(rfProject, inputConfig.getStringMather(), ev.getElementName(), ev.getElementType(), (List) ev.getElementScope(), true, updateJob);
            if (elementPair.fElements == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, null, elements, showScopeColumn, bulkDataInfo);
            } else {
                // The flat definition rows are regrouped into a tree nested by enclosing scope.
                // The resolved element is not passed on in this variant.
                elements = toQuickViewWrappers(elementPair.fElements, inputConfig);
            }
        } catch (Exception e) {
            // Any exception is logged, and the input is still built from whatever counts and
            // elements were reached, so the view always gets a value.
            DVTLogger.INSTANCE.logError(e);
        }
        return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
    }

    /** 
     * Builds a tree from the layers list given by <code>elements</code>:
     * each definition is nested under wrappers of its enclosing scopes (up to the project),
     * and wrappers with the same label are merged.
     * */
    private List<IDVTElementWrapper> toQuickViewWrappers(List<IDVTElementWrapper> elements, LayersViewInputConfigurator inputConfig) {
        List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
        // The update job is polled so that a cancelled update returns the rows merged so far.
        UpdateJob updateJob = inputConfig.getUpdateJob();
        try {
            for (IDVTElementWrapper wrapper : elements) {
                // Cancellation returns the partial result; rows that were not yet merged are
                // dropped.
                if (ViewsUtils.isCanceled(updateJob)) return result;
                Object tmpElment = ((IDVTElementWrapper) wrapper).getRfElement();
                // Only definition rows can be nested by scope; other wrapped objects are skipped.
                if (tmpElment instanceof RfDefElement == false) {
                    continue;
                }
                RfDefElement rfDefElem = (RfDefElement) tmpElment;
                RfNamedElement namedElement = rfDefElem.getNamedElement();
                // The chain is built bottom-up: the definition is the leaf and each enclosing
                // scope wraps the previous wrapper. For example, a function defined in class C
                // inside package P becomes P → C → definition.
                RfTreeElementWrapper lastWrapper = new RfTreeElementWrapper(rfDefElem);
                RfNamedElement encScope = namedElement.getEnclosingScope();
                // The walk stops at the project, which gets no wrapper, or when no enclosing scope
                // is left.
                while (encScope != null && (encScope instanceof RfProject) == false) {
                    RfTreeElementWrapper tmpWrapper = new RfTreeElementWrapper(encScope);
                    // Scope rows hide line numbers; only the leaf definition row shows one.
                    tmpWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS, "false");
                    tmpWrapper.addChild(lastWrapper);
                    lastWrapper = tmpWrapper;
                    encScope = encScope.getEnclosingScope();
                }
                // Merging by label text lets chains that share outer scopes collapse into a single
                // branch.
                addToFullTreeHelper(result, lastWrapper, updateJob);
            }
            return result;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }
    
    /**
     * Merges one wrapper chain into a list of siblings by label text. A new label is appended; a
     * matching label takes the chain's children by recursing one level down. For example, with P →
     * C → f1 already present, an incoming P → C → f2 matches P, then C, and f2 is appended under C
     * beside f1.
     */
    private void addToFullTreeHelper(List<IDVTElementWrapper> allWrappers, IDVTElementWrapper currentWrapper, UpdateJob updateJob) {
        boolean found = false;
        IDVTElementWrapper foundWrapper = null;
        for (IDVTElementWrapper tmpWrapper : allWrappers) {
            if (ViewsUtils.isCanceled(updateJob)) return;
            // Two different model elements with equal label text are treated as the same node.
            if (fLabelProvider.getText(tmpWrapper).equals(fLabelProvider.getText(currentWrapper))) {
                found = true;
                foundWrapper = tmpWrapper;
                break;
            }
        }
        if (found == false) {
            allWrappers.add(currentWrapper);
        } else {
            if (foundWrapper != null) {
                List<IDVTElementWrapper> currentChildren = currentWrapper.getChildren();
                // A matched wrapper with no children adds nothing, so a leaf whose label is
                // already present is not added a second time.
                if (currentChildren == null || currentChildren.isEmpty()) return;
                List<IDVTElementWrapper> foundChildren = foundWrapper.getChildren();
                // A matched node with no children of its own takes the whole list of incoming
                // children.
                if (foundChildren == null || foundChildren.isEmpty()) {
                    foundWrapper.addChildren(currentChildren);
                } else {
                    for (IDVTElementWrapper currentChild : currentChildren) {
                        // Each incoming child is merged separately, so shared deeper scopes
                        // collapse as well.
                        addToFullTreeHelper(foundChildren, currentChild, updateJob);
                    }
                }
            }
        }
    }

    /**
     * Search the model and add relevant layers to the input. <br/>
     */
    public LayersViewInput getInput(LayersViewInputConfigurator inputConfig) {
        // The full view uses the non-quick label text, and that text changes what filtering and
        // merging compare.
        fLabelProvider.setUsedByQuickLayersView(false);
        // Counters are reset for the same reason as in the quick variant.
        this.fNrTotalLayers = 0;
        this.fNrTotalFiles = 0;
        this.fNrNotFilteredLayers = 0;
        this.fNrNotFilteredFiles = 0;
        String bulkDataInfo = "";
        RfNamedElement namedElement = null;
        boolean showScopeColumn = false;
        List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
        try {
            LanguageKind lang = inputConfig.getHistoryItem().getLanguage();
            UpdateJob updateJob = inputConfig.getUpdateJob();
            if (lang.equals(LanguageKind.VLOG) == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            if (inputConfig.getHistoryItem() instanceof UpdateViewEvent == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }
            UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

            //------------------------------------------
            // get current project
            //------------------------------------------
            String projectName = ev.getProjectName();
            IProject project = Utils.getBatchProjectFor(projectName);
            if (project.isAccessible() == false) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            // The checks match those in getQuickViewInput, and each failure returns an empty
            // input.
            if (project.hasNature("ro.evvono.vlogdt.VlogNature") == false)
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            //------------------------------------------
            // get Rf project
            //------------------------------------------
            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if (rfProject == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            int elementType = ev.getElementType();
            // The false flag makes filtering include the comment column.
            RfElementPair elementPair = getLayersData(rfProject, inputConfig.getStringMather(), ev.getElementName(), elementType, (List) ev.getElementScope(), false, updateJob);
            List<IDVTElementWrapper> wrappers = elementPair.fElements;
            // Unlike the quick variant, the resolved element is passed to the view and supplies
            // the signature line.
            namedElement = elementPair.fNamedElement;
            if (wrappers == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, null, elements, showScopeColumn, bulkDataInfo);
            }
            // class member element types (fields, functions/tasks, constraints) show the Scope column
            if (elementType == 4 || elementType == 8 || elementType == 2
                    || elementType == 16 || elementType == 32768)
                showScopeColumn = true;
            // The rows stay flat here; no regrouping by scope is done.
            elements.addAll(wrappers);

            // The bulk info shows the element's signature, or an empty string when nothing was
            // resolved, for example for macros.
            bulkDataInfo = namedElement == null ? "" : namedElement.getSignature();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements, showScopeColumn, bulkDataInfo);
    }

    /** Returns the number of unique parser files for the given wrapped elements */
    private int getFilesNo(List<IDVTElementWrapper> wrappedElements) {
        HashSet<ParserPath> set = new HashSet<ParserPath>();
        for (int i = 0; i < wrappedElements.size(); i++) {
            // The cast relies on every wrapper holding a definition element, which is true of the
            // lists built by getLayersData.
            RfDefElement element = (RfDefElement) ((IDVTElementWrapper) wrappedElements.get(i)).getRfElement();
            // Parser paths go into a set, so three definitions spread over two files count as 2.
            set.add(element.getDefFile().getParserPath());
        }
        return set.size();
    }

    /**
     * Carries the resolved element (which may be null) and the wrapped definition rows back from
     * getLayersData.
     */
    static class RfElementPair {
        RfNamedElement fNamedElement;
        List<IDVTElementWrapper> fElements;
        
        public RfElementPair(RfNamedElement namedElement, List<IDVTElementWrapper> elementDefs) {
            this.fNamedElement = namedElement;
            this.fElements = elementDefs;
        }
    }
    
    /**
     * Resolves the scope from the scope path, picks a branch by type code, collects definitions in
     * display order and wraps them. It sets the total counts before filtering and the filtered
     * counts after it. The four counter fields are written as a side effect, and a null project
     * returns before any of them is written.
     */
    private RfElementPair getLayersData(RfProject project, StringMatcher matcher, String elementName, int elementType, List<RfNameTypeScopeHelper> elementScope, boolean triggeredFromQuickView, UpdateJob updateJob) {
        RfNamedElement namedElement = null;
        // The definitions are gathered here in the order they will be shown, then wrapped after
        // the search.
        NullProtectedList<RfDefElement> elementDefs = new NullProtectedList<RfDefElement>();
        List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>();
        
        try {
            if (project == null) return new RfElementPair(namedElement, wrappers);

            // For member type codes the resolved scope is the containing class or scope. For the
            // other type codes it is the element itself, which is why it is cast and used directly
            // below.
            IRfScopeElement scope = RfScopeUtil.getScopeElementOfDef(project, elementScope);
            // A scope that cannot be resolved, or that is not an IRfScope, gives an empty result.
            if (scope == null || scope instanceof IRfScope == false) {
                return new RfElementPair(namedElement, wrappers);
            }

            // Type code 32 covers macros. Each place a matching macro is defined becomes a
            // synthetic definition row, and the resolved element stays null.
            if (elementType == 32) {
                List<RfNamedElement> macros = project.getMacrosWithPrefix(elementName, 1);
                if (macros == null || macros.isEmpty()) {
                    // Not a macro name
                } else {
                    for (RfNamedElement macro : macros) {
                        // The cast assumes the macro entries returned here are VlogMacroInfo
                        // objects.
                        List<VlogMacroInfo> macroZoneLayers = ((VlogMacroInfo) macro).getMacroZoneLayers();
                        for (final VlogMacroInfo macroInfo : macroZoneLayers) {
                            VlogFileInstance fileInstance = macroInfo.getFileInstance();
                            // A macro place that lacks a file instance, a parser path or a file
                            // definition known to the project is skipped.
                            if (fileInstance == null) continue;
                            ParserPath parserPath = fileInstance.getParserPath();
                            if (parserPath == null) continue;
                            RfFileDef fileDef = project.getFileDefUsingParserPath(parserPath);
                            if (fileDef == null) continue;
                            // Only the line is known, so both column values are set to -1.
                            LineInfo lineInfo = new LineInfo(macroInfo.getLine(), -1, -1);
                            // An anonymous definition lets the usual wrapper and label provider
                            // show a macro place: it reports the macro info as its named element
                            // and the macro's signature as its info.
                            RfDefElement macroDef = new RfDefElement(fileDef, elementName, lineInfo, lineInfo, macroInfo.getCommentBlock(), null, macroInfo.isInsideEncrypted()) {
                                private static final long serialVersionUID = 1L;

                                @Override
                                public RfNamedElement getNamedElement() {
                                    return macroInfo;
                                }

                                public String getInfo() {
                                    return macroInfo.getSignature();
                                }
                            };
                            elementDefs.add(macroDef);
                        }
                    }
                }
            } else if (elementType == 16 || elementType == 2 || elementType == 4
                    || elementType == 8 || elementType == 32768) {
                // Class/scope members: fields, functions/tasks and constraints
                RfNamedElement temp = null;
                // The general type-layers preference turns on both directions; each direction also
                // has a preference of its own.
                boolean showSupertypeLayers = PrefConst.getLayersViewShowVlogTypeLayers() || PrefConst.getLayersViewShowVlogSupertypeLayers();
                boolean showSubtypeLayers = PrefConst.getLayersViewShowVlogTypeLayers() || PrefConst.getLayersViewShowVlogSubtypeLayers();
                // In a class scope the class and, when enabled, its parent chain are searched by
                // member kind: codes 16 and 2 look up fields, 4 and 8 functions, and 32768
                // constraints.
                if (scope instanceof RfClass) {
                    RfClass parentClass = (RfClass) scope;
                    // Collect all parent interfaces and functions
                    HashSet<RfClass> visitedInterfaces = new HashSet<RfClass>();
                    List<RfDefElement> parentInterfacesFunctions = new ArrayList<RfDefElement>();
                    // The do-while always examines the scope class itself and moves to parents
                    // only when supertype layers are enabled.
                    do {
                        if (elementType == 16 || elementType == 2) {
                            temp = parentClass.getLocalMember(RfField.class, elementName, false);
                        } else if (elementType == 4 || elementType == 8) {
                            temp = parentClass.getLocalMember(RfFunction.class, elementName, false);
                        } else if (elementType == 32768) {
                            temp = parentClass.getLocalMember(RfConstraint.class, elementName, false);
                        }
                        if (temp != null) {
                            // The reported element is the first match found, which is the scope
                            // class's own member if it has one, otherwise the nearest ancestor's.
                            if (namedElement == null) {
                                namedElement = temp;
                            }
                            RfDefElement addFirst = null;
                            // Each class's definitions are inserted at the front, so ancestors end
                            // up before descendants. For example, with B extends A and both
                            // defining f, B's pass gives [B.f], and A's pass then gives [A.f,
                            // B.f].
                            for (RfDefElement def : temp.getDeclarations()) {
                                // Definitions inside encrypted regions are not shown, and ones
                                // already collected are not repeated.
                                if (def.isInsideEncrypted() || elementDefs.contains(def)) {
                                    continue;
                                }
                                if (def instanceof RfFunctionDef && ((RfFunctionDef) def).isPrototype()) {
                                    addFirst = def;
                                } else if (def instanceof RfConstraintDef && ((RfConstraintDef) def).isPrototype()) {
                                    addFirst = def;
                                } else {
                                    elementDefs.add(0, def);
                                }
                            }
                            // The prototype is inserted last at index 0, so it comes before that
                            // class's other definitions.
                            if (addFirst != null) {
                                elementDefs.add(0, addFirst);
                            }
                        }
                        // The parent interfaces of each class in the chain are searched as well.
                        if (showSupertypeLayers) getSupertypeLayers(parentInterfacesFunctions, visitedInterfaces, parentClass, elementName, elementType);
                    } while (showSupertypeLayers && (parentClass = parentClass.getParent()) != null);
                    // All definitions found in interfaces are placed before every class
                    // definition.
                    elementDefs.addAll(0, parentInterfacesFunctions);
                    if (showSubtypeLayers) {
                        // Classes are compared by identity in this set, not by equals.
                        Set<RfClass> visitedClasses = Collections.newSetFromMap(new IdentityHashMap<RfClass, Boolean>());
                        // Subclasses are searched only from the scope class, and their definitions
                        // are appended after everything found so far.
                        getSubtypeLayers(elementDefs, visitedClasses, (RfClass) scope, elementName, elementType);
                    }
                } else if (scope instanceof RfNamedElement) {
                    // In a scope that is not a class only fields and functions are looked up, with
                    // no inheritance; the definitions keep their declaration order.
                    RfNamedElement namedScope = (RfNamedElement) scope;
                    if (elementType == 16 || elementType == 2) {
                        temp = namedScope.getLocalMember(RfField.class, elementName, false);
                    } else if (elementType == 4 || elementType == 8) {
                        temp = namedScope.getLocalMember(RfFunction.class, elementName, false);
                    }
                    if (temp != null) {
                        namedElement = temp;
                        for (RfDefElement def : temp.getDeclarations()) {
                            if (elementDefs.contains(def)) {
                                continue;
                            }
                            elementDefs.add(def);
                        }
                    }
                }
            } else if (elementType == 1) {
                // Type codes for containers use the resolved scope itself: 1 a class, 1024 an
                // instance, 256 a program, 128 a module, 512 an interface, 4096 a primitive, 8192
                // a checker and 2048 a package. A scope of the wrong kind, or an unlisted code,
                // leaves the list empty.
                if (scope instanceof RfClass) {
                    namedElement = (RfClass) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 1024) {
                if (scope instanceof RfInstance) {
                    // The definitions of the resolved instance are listed without duplicates.
                    namedElement = (RfInstance) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 256) {
                if (scope instanceof RfProgram) {
                    namedElement = (RfProgram) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 128) {
                if (scope instanceof RfModule) {
                    namedElement = (RfModule) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 512) {
                if (scope instanceof RfInterface) {
                    namedElement = (RfInterface) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 4096) {
                if (scope instanceof RfPrimitive) {
                    namedElement = (RfPrimitive) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 8192) {
                if (scope instanceof RfChecker) {
                    namedElement = (RfChecker) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            } else if (elementType == 2048) {
                if (scope instanceof RfPackage) {
                    namedElement = (RfPackage) scope;
                    for (RfDefElement def : namedElement.getDeclarations()) {
                        if (elementDefs.contains(def)) continue;
                        elementDefs.add(def);
                    }
                }
            }
        } catch (Exception e) {
            // An exception is logged; whatever was collected before it is still wrapped and
            // counted below.
            DVTLogger.INSTANCE.logError(e);
        }
        
        for (RfDefElement rfDefElement : elementDefs) {
            wrappers.add(new RfTreeElementWrapper(rfDefElement));
        }
        // The total counts are taken before filtering, so the view can show how many rows the
        // filter hid.
        this.fNrTotalLayers = wrappers.size();
        this.fNrTotalFiles = getFilesNo(wrappers);
        // If the matcher is null it doesn't mean we can avoid updating nrNotFilteredLayers and nrNotFilteredFiles
        if (matcher != null) {
            // Filtering builds a new list, so the filtered counts below describe only the rows
            // that matched.
            wrappers = filterElements(wrappers, matcher, triggeredFromQuickView, elementType);
        }
        this.fNrNotFilteredLayers = wrappers.size();
        this.fNrNotFilteredFiles = getFilesNo(wrappers);
        return new RfElementPair(namedElement, wrappers);
    }
    
    /**
     * Helper method to get function declarations from parent interfaces
     * 
     * @param elementDefs - Collected function declarations from parent interfaces
     * @param visitedInterfaces - All visited interfaces 
     * @param baseClass - The class whose parent interfaces are searched
     * @param elementName - Function name
     * @param elementType - Searched element type
     */
    private void getSupertypeLayers(List<RfDefElement> elementDefs, Set<RfClass> visitedInterfaces, RfClass baseClass, String elementName, int elementType) {
        // The visited check stops repeated work when several paths lead to the same interface.
        if (visitedInterfaces.contains(baseClass)) {
            return;
        } else {
            visitedInterfaces.add(baseClass);
        }
        // Only parent interfaces are examined here, and the functions look-up below is made
        // whatever elementType is.
        Collection<RfClass> parentInterfaces = baseClass.getParentInterfaces();
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return;
        }
        for (RfClass interfaze : parentInterfaces) {
            RfNamedElement namedElement = null;
            namedElement = interfaze.getLocalMember(RfFunction.class, elementName, false);
            if (namedElement != null) {
                for (RfDefElement def : namedElement.getDeclarations()) {
                    if (def.isInsideEncrypted() || elementDefs.contains(def)) continue;
                    // Inserting at the front before recursing puts deeper interfaces first. For
                    // example, I1 extends I0 gives [I0.f, I1.f].
                    elementDefs.add(0, def);
                }
            }
            // The recursion is depth-first through each interface's own parent interfaces.
            getSupertypeLayers(elementDefs, visitedInterfaces, interfaze, elementName, elementType);
        }
    }

    /**
     * Helper method to get class fields/function from inherited classes
     * 
     * @param elementDefs - The list of class fields or function declarations.
     * @param visitedClasses - All visited classes
     * @param baseClass - The base class
     * @param elementName - The field/function name.
     * @param elementType - Type of the base class field/function declaration
     */
    private void getSubtypeLayers(List<RfDefElement> elementDefs, Set<RfClass> visitedClasses, RfClass baseClass, String elementName, int elementType) {
        // Classes already visited are skipped so that no class is searched twice.
        if (visitedClasses.contains(baseClass)) {
            return;
        } else {
            visitedClasses.add(baseClass);
        }
        Collection<RfClass> children = baseClass.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        // Children use the same mapping from type code to member kind as the class walk in
        // getLayersData.
        for (RfClass child : children) {
            RfNamedElement namedElement = null;
            if (elementType == 16 || elementType == 2) {
                namedElement = child.getLocalMember(RfField.class, elementName, false);
            } else if (elementType == 4 || elementType == 8) {
                namedElement = child.getLocalMember(RfFunction.class, elementName, false);
            } else if (elementType == 32768) {
                namedElement = child.getLocalMember(RfConstraint.class, elementName, false);
            }
            if (namedElement != null) {
                for (RfDefElement def : namedElement.getDeclarations()) {
                    if (def.isInsideEncrypted() || elementDefs.contains(def)) {
                        continue;
                    }
                    // Appending in depth-first preorder places each child's definitions before its
                    // own subclasses' definitions.
                    elementDefs.add(def);
                }
            }
            // The recursion descends into the child's children whether or not the child declared
            // the member.
            getSubtypeLayers(elementDefs, visitedClasses, child, elementName, elementType);
        }
    }

    /** Filters the given element according to the given matcher text. */
    private List<IDVTElementWrapper> filterElements(List<IDVTElementWrapper> elements, StringMatcher matcher, boolean triggeredFromQuickView, int elementType) {
        if (matcher == null) {
            return elements;
        }
        List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
        for (IDVTElementWrapper wrapper : elements) {
            // The flag is set on each pass through the loop so that the column text matches the
            // view that asked.
            fLabelProvider.setUsedByQuickLayersView(triggeredFromQuickView);
            String name = fLabelProvider.getColumnText(wrapper, 0);
            String scope = "";
            // The scope column only matters for member type codes; for others an empty string
            // stands in.
            if (elementType == 4 || elementType == 8 || elementType == 2 || elementType == 16 || elementType == 32768) {
                scope = fLabelProvider.getColumnText(wrapper, 1);
            }
            // The quick view never matches on comments.
            String comment = triggeredFromQuickView ? "" : fLabelProvider.getColumnText(wrapper, 2);
            String fileName = fLabelProvider.getColumnText(wrapper, 3);
            String linenr = fLabelProvider.getColumnText(wrapper, 4);
            // A row is kept when any one of its columns matches.
            if (ViewsUtils.matches(matcher, name) || ViewsUtils.matches(matcher, scope) || ViewsUtils.matches(matcher, comment)
                    || ViewsUtils.matches(matcher, fileName) || ViewsUtils.matches(matcher, linenr)) {
                result.add(wrapper);
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
        if (element instanceof RfTreeElementWrapper == false) {
            return false;
        }
        // The wrapped model object must exist for the row to be selectable.
        Object rfElement = ((IDVTElementWrapper) element).getRfElement();
        if (rfElement == null) {
            return false;
        }
        // File definition rows are never selectable.
        if (rfElement instanceof RfFileDef) {
            return false;
        }
        // An event is matched on file name and one-based line, as set in
        // createHistoryItemForElementAtCursor. Two column layouts are tried: file in column 4 with
        // line in 5, or file in 3 with line in 4.
        if (referenceData instanceof UpdateViewEvent) {
            UpdateViewEvent updateEvent = (UpdateViewEvent) referenceData;
            // An event with no file name cannot match any row.
            if (updateEvent.getFileName() == null) {
                return false;
            }
            if (fLabelProvider.getColumnText(element, 4).equals(updateEvent.getFileName()) && fLabelProvider.getColumnText(element, 5).equals(updateEvent.getOffset() + "")
                    || fLabelProvider.getColumnText(element, 3).equals(updateEvent.getFileName()) && fLabelProvider.getColumnText(element, 4).equals(updateEvent.getOffset() + "")) {
                return true;
            }
            return false;
        } else if  (referenceData instanceof RfTreeElementWrapper) {
            // Another row as the reference matches when file and line agree under either column
            // layout.
            if (fLabelProvider.getColumnText(element, 4).equals(fLabelProvider.getColumnText(referenceData, 4)) && fLabelProvider.getColumnText(element, 5).equals(fLabelProvider.getColumnText(referenceData, 5))
                    || fLabelProvider.getColumnText(element, 3).equals(fLabelProvider.getColumnText(referenceData, 3)) && fLabelProvider.getColumnText(element, 4).equals(fLabelProvider.getColumnText(referenceData, 4))) {
                return true;
            }
            return false;
        }
        // With no reference data, any definition row is selectable if its label text matches the
        // matcher, or if no matcher is given.
        if (rfElement instanceof RfDefElement) {
            if (matcher != null) {
                if (ViewsUtils.matches(matcher, fLabelProvider.getText(element)) == false) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing; this contributor adds no layers through this hook.
     */
    @Override
    public void collectEMethodLayers(List<IDVTElementWrapper> allLayers) {
    }

    /** {@inheritDoc} */
    @Override
    public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursor) {
        try {
            // Each missing piece along the chain from editor to model gives null, meaning there is
            // no history item.
            if (editor instanceof VlogEditor == false) {
                return null;
            }
            VlogEditor vlogEditor = (VlogEditor) editor;
            IEditorInput editorInput = vlogEditor.getEditorInput();
            if (editorInput == null) return null;
            // The editor input is adapted to a workspace file to reach its project.
            IFile file = (IFile) editorInput.getAdapter(IFile.class);
            if (file == null) return null;
            IProject project = file.getProject();
            if (project == null) return null;
            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if (rfProject == null) return null;
            IDocumentProvider documentProvider = vlogEditor.getDocumentProvider();
            if (documentProvider == null) {
                return null;
            }
            IDocument document = documentProvider.getDocument(editorInput);
            if (document == null) {
                return null;
            }
            // The element under the cursor is resolved against the current document text.
            RfWNamedElementAndScope elementAndScope = RfUtils.getNamedElementAndScope(rfProject, vlogEditor, document, cursor);
            if (elementAndScope == null) {
                return null;
            }
            RfNamedElement namedElement = elementAndScope.getNamedElement();
            if (namedElement == null) {
                return null;
            }
            // Type aliases and covergroups do not produce an event.
            if (namedElement instanceof RfTypeAlias || namedElement instanceof RfCovergroup) {
                return null;
            }
            UpdateViewEvent updateEvent = VlogQuickViewersUtil.createViewUpdateEvent(namedElement, project, 1);
            // The zero-based line from the document gets +1, so a cursor on the first line gives
            // 1. isSelectable compares this value as text.
            updateEvent.setOffset(document.getLineOfOffset(cursor) + 1);
            // Only the file's name is stored, not its path, and that name is compared with the
            // file column text.
            updateEvent.setFileName(file.getName());
            return updateEvent;
        } catch (Exception e) {
            // Any exception is logged, and null is returned in place of an event.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
        // The same provider instance is returned for every wrapper.
        return fLabelProvider;
    }
}
