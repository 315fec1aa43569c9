/*
 * Supplies MSDL reflection data to the layers views. An UpdateViewEvent names an element, its type
 * code and its scope, and getLayersData looks that element up in the project's reflection model,
 * wraps each of its declarations and optionally filters them through a string matcher. getInput
 * returns that flat list together with the element and its signature, while getQuickViewInput
 * rebuilds each declaration into a file > scopes > declaration tree and merges nodes whose labels
 * match. The four count fields are shared state: both entry points reset them, getLayersData
 * writes them and the entry points read them back, so calls on one instance must not interleave.
 * The single label provider is also shared, and its quick-view flag is switched by each entry
 * point and by filterElements.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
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
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfScopeUtil;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.model.reflection.util.NullProtectedList;
import ro.evvono.msdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Provides the MSDL data shown in the layers views.
 */
public class MSDLLayersViewContributor implements ILayersViewContributor {
    /**
     * The one label provider serves both views, so label text read by addToFullTreeHelper and
     * isSelectable depends on which caller last set its quick-view flag.
     */
    private MSDLLayersViewLabelProvider fLabelProvider = new MSDLLayersViewLabelProvider();

    /** number of layers before filtering */
    private int fNrTotalLayers;
    /** number of files before filtering */
    private int fNrTotalFiles;
    /** number of layers left after filtering */
    private int fNrNotFilteredLayers;
    /** number of files left after filtering */
    private int fNrNotFilteredFiles;

    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }

    /**
     * Only wrappers of this reflection tree are accepted; wrappers from other contributors are
     * refused.
     */
    public boolean adaptsTo(Object adapted) {
        return adapted instanceof RfTreeElementWrapper;
    }

    /**
     * Flattens the comment to one line by replacing each newline match with a space, and returns
     * an empty string when the wrapper holds no named element.
     */
    public String getComment(Object wrapper) {
        RfNamedElement elem = getNamedElement(wrapper);
        return elem == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, elem.getComment(), " ");
    }

    /**
     * Two separate checks mean that a foreign wrapper and a wrapper holding a non-named element
     * both give null instead of a ClassCastException.
     */
    private RfNamedElement getNamedElement(Object wrapper) {
        if (!(wrapper instanceof RfTreeElementWrapper)) {
            return null;
        }

        if (!(((RfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement)) {
            return null;
        }

        return (RfNamedElement) ((RfTreeElementWrapper) wrapper).getRfElement();
    }

    /**
     * Opens the declaration behind a row; only RfDefElement contents get an open action, so file
     * rows and other elements do nothing.
     */
    public void gotoElement(IProject project, Object wrapper) {

        if (!(wrapper instanceof RfTreeElementWrapper)) {
            return;
        }

        Object elem = ((RfTreeElementWrapper) wrapper).getRfElement();
        if (elem == null)
            return;

        RfNamedElementActionHyperlink action = null;

        if (elem instanceof RfDefElement) {
            action = RfUtils.createOpenAction((RfDefElement) elem, project, null);
        }

        // createOpenAction may yield null, and then nothing opens.
        if (action == null)
            return;

        action.open();
    }

    /**
     * Builds the tree input for the quick layers view; every early exit returns an empty list with
     * zero counts.
     */
    public LayersViewInput getQuickViewInput(LayersViewInputConfigurator inputConfig) {
        // The flag must be set before getLayersData runs, because filtering and tree merging read
        // label text that depends on it.
        fLabelProvider.setUsedByQuickLayersView(true);

        // The counts are reset here because an early return happens before getLayersData would
        // overwrite the previous call's numbers.
        fNrTotalLayers = 0;
        fNrTotalFiles = 0;
        fNrNotFilteredLayers = 0;
        fNrNotFilteredFiles = 0;

        String bulkDataInfo = "";
        RfNamedElement namedElement = null;
        boolean showScopeColumn = false;
        List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
        try {
            if (!inputConfig.getHistoryItem().getLanguage().equals(LanguageKind.MSDL)) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            // Only an UpdateViewEvent carries the project, element name, type, scope, offset and
            // file name used below.
            if (!(inputConfig.getHistoryItem() instanceof UpdateViewEvent)) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

            String projectName = ev.getProjectName();
            IProject project = Utils.getBatchProjectFor(projectName);
            // The project must be open and carry the MSDL nature, otherwise there is no reflection
            // model to query.
            if (!project.isAccessible()
                    || !project.hasNature("ro.evvono.msdldt.msdlnature")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            // Per-project feature gate, checked through the plugin's collect(); when it is
            // disabled the view gets empty input.
            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            RfProject rfProject = RfManager.getInstance().getRfProject(project);

            if (rfProject == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            // true marks the call as coming from the quick view, which makes filterElements ignore
            // the comment column.
            RfElementPair elementPair = getLayersData(rfProject, ev.getElementName(), ev.getElementType(),
                    (List) ev.getElementScope(), inputConfig.getStringMather(), true,
                    ev.getOffset(), ev.getFileName(), inputConfig.getUpdateJob());

            if (elementPair.fElements == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        null, elements, showScopeColumn, bulkDataInfo);
            }


            // The counts stay those computed on the flat declaration list, while the returned
            // elements are the merged trees; namedElement stays null on this path, so the quick
            // view gets no element or signature.
            elements = toQuickViewWrappers(elementPair.fElements, inputConfig);
        } catch (Exception e) {
            // Errors are only logged, and the method falls through with whatever list was assigned
            // so far, normally the empty one.
            DVTLogger.INSTANCE.logError(e);
        }
        return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                namedElement, elements, showScopeColumn, bulkDataInfo);
    }

    /**
     * Turns each declaration into a chain file > outer scopes > declaration and merges it into
     * result. For example, a scope owner whose enclosing scopes are S, then P, then the project,
     * in file a.msdl, gives a.msdl > P > S > declaration.
     */
    private List<IDVTElementWrapper> toQuickViewWrappers(List<IDVTElementWrapper> elements,

                                                         LayersViewInputConfigurator inputConfig) {
        List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();

        UpdateJob updateJob = inputConfig.getUpdateJob();

        try {
            for (IDVTElementWrapper wrapper : elements) {

                // On cancellation the partly built tree is returned rather than an error.
                if (ViewsUtils.isCanceled(updateJob)) {
                    return result;
                }

                Object tmpElment = wrapper.getRfElement();
                // Elements that are not declarations are skipped, since the chain needs a scope
                // owner and a def file.
                if (!(tmpElment instanceof RfDefElement)) {
                    continue;
                }
                RfDefElement rfDefElem = (RfDefElement) tmpElment;
                RfNamedElement namedElement = rfDefElem.getScopeOwner();
                RfTreeElementWrapper lastWrapper = new RfTreeElementWrapper(rfDefElem);
                RfNamedElement enclosingScope = namedElement.getEnclosingScope();
                // The climb stops at null, a project, a library or the main package, so those top
                // levels never appear as nodes.
                while (true) {
                    if (enclosingScope == null) {
                        break;
                    }
                    if (enclosingScope instanceof RfProject || enclosingScope instanceof RfLibrary) {
                        break;
                    }
                    if (enclosingScope instanceof RfPackage && ((RfPackage) enclosingScope).isMainPackage()) {
                        break;
                    }
                    RfTreeElementWrapper tmpWrapper = new RfTreeElementWrapper(enclosingScope);
                    // Intermediate scope nodes hide line numbers; only the leaf and file nodes
                    // keep the wrapper default.
                    tmpWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS, "false");
                    tmpWrapper.addChild(lastWrapper);
                    lastWrapper = tmpWrapper;
                    enclosingScope = enclosingScope.getEnclosingScope();
                }
                // The file node always becomes the chain's root, wherever the scope climb stopped.
                RfTreeElementWrapper tmpWrapper = new RfTreeElementWrapper(rfDefElem.getDefFile());
                tmpWrapper.addChild(lastWrapper);
                lastWrapper = tmpWrapper;
                addToFullTreeHelper(result, lastWrapper, updateJob);
            }
            return result;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    /**
     * Merges a chain into a list of siblings by case-insensitive label text. For example, adding
     * a.msdl > S > m2 to a list holding a.msdl > S > m1 matches a.msdl, recurses to match S, then
     * places m2 beside m1. Because only text is compared, distinct elements with equal labels
     * share one node.
     */
    private void addToFullTreeHelper(List<IDVTElementWrapper> allWrappers, IDVTElementWrapper currentWrapper,
                                     UpdateJob updateJob) {
        boolean found = false;
        IDVTElementWrapper foundWrapper = null;
        for (IDVTElementWrapper tmpWrapper : allWrappers) {
            if (ViewsUtils.isCanceled(updateJob)) {
                return;
            }
            // Label text depends on the quick-view flag set by getQuickViewInput, so both sides
            // are rendered the same way.
            if (fLabelProvider.getText(tmpWrapper).equalsIgnoreCase(fLabelProvider.getText(currentWrapper))) {
                found = true;
                foundWrapper = tmpWrapper;
                break;
            }
        }

        if (!found) {
            allWrappers.add(currentWrapper);
            return;
        }

        if (foundWrapper != null) {

            List<IDVTElementWrapper> currentChildren = currentWrapper.getChildren();
            // A matching node that brings no children adds nothing, so an identical leaf is
            // dropped as a duplicate.
            if (currentChildren == null || currentChildren.isEmpty()) {
                return;
            }

            List<IDVTElementWrapper> foundChildren = foundWrapper.getChildren();
            // If the existing node has no children, the new children are taken whole without being
            // merged against each other.
            if (foundChildren == null || foundChildren.isEmpty()) {
                foundWrapper.addChildren(currentChildren);
                return;
            }

            for (IDVTElementWrapper currentChild : currentChildren) {
                // Each new child is merged one level down in the same way, so shared prefixes
                // collapse at every depth.
                addToFullTreeHelper(foundChildren, currentChild, updateJob);
            }
        }
    }

    /**
     * Builds the full layers view input through the same gates as the quick view. It keeps the
     * flat declaration list, reports the looked-up element and its signature, and shows the scope
     * column for method lookups.
     */
    public LayersViewInput getInput(LayersViewInputConfigurator inputConfig) {
        // The flag is cleared before filtering so that the comment column is rendered and
        // considered.
        fLabelProvider.setUsedByQuickLayersView(false);

        fNrTotalLayers = 0;
        fNrTotalFiles = 0;
        fNrNotFilteredFiles = 0;
        fNrNotFilteredLayers = 0;
        String bulkDataInfo = "";

        RfNamedElement namedElement = null;
        boolean showScopeColumn = false;
        List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

        try {
            if (!inputConfig.getHistoryItem().getLanguage().equals(LanguageKind.MSDL)) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            if (!(inputConfig.getHistoryItem() instanceof UpdateViewEvent)) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();


            String projectName = ev.getProjectName();
            IProject project = Utils.getBatchProjectFor(projectName);
            if (!project.isAccessible()
                    || !project.hasNature("ro.evvono.msdldt.msdlnature")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            RfProject rfProject = RfManager.getInstance().getRfProject(project);

            if (rfProject == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        namedElement, elements, showScopeColumn, bulkDataInfo);
            }

            // false makes filterElements include the comment column in matching.
            RfElementPair elementPair = getLayersData(rfProject, ev.getElementName(), ev.getElementType(),
                    (List) ev.getElementScope(),
                    inputConfig.getStringMather(), false, ev.getOffset(), ev.getFileName(), inputConfig.getUpdateJob());

            List<IDVTElementWrapper> wrappers = elementPair.fElements;
            namedElement = elementPair.fNamedElement;

            if (wrappers == null) {
                return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                        null, elements, showScopeColumn, bulkDataInfo);
            }

            // Type code 4 is the method lookup in getLayersData; only then is the scope column
            // shown, which matches filterElements reading column 1 only for that code.
            if (ev.getElementType() == 4) {
                showScopeColumn = true;
            }
            elements.addAll(wrappers);

            if (namedElement == null) {
                bulkDataInfo = "";
            } else {
                // Methods provide their own signature text, and any other named element uses the
                // base signature; either way the result becomes bulkDataInfo.
                if (namedElement instanceof RfMethod) {
                    bulkDataInfo = ((RfMethod) namedElement).getSignature();
                } else {
                    bulkDataInfo = namedElement.getSignature();
                }
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles,
                namedElement, elements, showScopeColumn, bulkDataInfo);
    }

    /**
     * Counts distinct parser paths of the declarations' def files; for example, declarations in
     * a.msdl, a.msdl and b.msdl give 2, and an empty list gives 0. Every wrapper must hold an
     * RfDefElement, as getLayersData builds them.
     */
    private int getFilesNo(List<IDVTElementWrapper> wrappedElements) {
        HashSet<ParserPath> set = new HashSet<ParserPath>();
        for (int i = 0; i < wrappedElements.size(); i++) {
            RfDefElement element = (RfDefElement) wrappedElements.get(i).getRfElement();

            set.add(element.getDefFile().getParserPath());
        }
        return set.size();

    }

    /**
     * Carries the looked-up element and its wrapped declarations out of getLayersData; when the
     * lookup finds nothing the element is null and the list is empty.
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
     * Resolves the scope path, looks up elementName among its local members, wraps each
     * declaration, and records the counts before and after matcher filtering into the shared
     * fields.
     */
    private RfElementPair getLayersData(RfProject project, String elementName, int elementType,
                                        List<RfNameTypeScopeHelper> elementScope, StringMatcher matcher, boolean triggeredFromQuickView,
                                        int lineOffset, String fileName, UpdateJob updateJob) {
        RfNamedElement namedElement = null;
        NullProtectedList<RfDefElement> elementDefs = new NullProtectedList<RfDefElement>();
        List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>();

        try {
            if (project == null) {
                return new RfElementPair(namedElement, wrappers);
            }

            IRfScopeElement scope = RfScopeUtil.getScopeElementOfDef(project, elementScope);
            // The lookup needs an IRfScope, and the resolved scope is then cast to RfNamedElement
            // to query its members.
            if (scope == null || !(scope instanceof IRfScope)) {
                return new RfElementPair(namedElement, wrappers);
            }

            Collection<RfLibrary> allLibraries = project.getLibraries();
            // A null library collection ends the lookup early with an empty result.
            if (allLibraries == null) {
                return new RfElementPair(namedElement, wrappers);
            }


            // Codes 64, 2048 and 512 are looked up among type kinds and code 4 among method kinds;
            // any other code leaves the element null and the list empty, giving zero counts.
            if (elementType == 64
                    || elementType == 2048
                    || elementType == 512) {
                namedElement = ((RfNamedElement) scope).getLocalMember(null, SemanticUtils.TYPE_KINDS, elementName,
                        null);

                if (namedElement != null) {
                    // Every declaration of the found element becomes one layer row.
                    elementDefs.addAll(namedElement.getDeclarations());
                }
            } else if (elementType == 4) {
                namedElement = ((RfNamedElement) scope).getLocalMember(null, SemanticUtils.METHOD_KINDS, elementName,
                        null);

                if (namedElement != null) {
                    elementDefs.addAll(namedElement.getDeclarations());
                }
            }

            for (RfDefElement rfDefElement : elementDefs) {
                wrappers.add(new RfTreeElementWrapper(rfDefElement));
            }

            // Totals are taken before filtering. For example, 5 declarations over 3 files with a
            // matcher keeping 2 in one file give totals 5 and 3 and remaining counts 2 and 1.
            fNrTotalLayers = wrappers.size();
            fNrTotalFiles = getFilesNo(wrappers);

            if (matcher != null) {
                wrappers = filterElements(wrappers, matcher, triggeredFromQuickView, elementType);
            }

            fNrNotFilteredLayers = wrappers.size();
            fNrNotFilteredFiles = getFilesNo(wrappers);
        } catch (Exception e) {
            // After an error the counts keep whatever was already written, and the pair holds what
            // was gathered so far.
            DVTLogger.INSTANCE.logError(e);
        }
        return new RfElementPair(namedElement, wrappers);
    }

    /**
     * Keeps a row if the matcher hits any of these columns: name (0), scope (1, only for code 4),
     * comment (2, only in the full view), file name (3) or line (4). Skipped columns are tested as
     * empty strings.
     */
    private List<IDVTElementWrapper> filterElements(List<IDVTElementWrapper> elements, StringMatcher matcher,
                                                    boolean triggeredFromQuickView, int elementType) {
        if (matcher == null) {
            return elements;
        }

        List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
        for (IDVTElementWrapper wrapper : elements) {
            // The flag stays at this value after the method returns, so later label reads reflect
            // the calling view.
            fLabelProvider.setUsedByQuickLayersView(triggeredFromQuickView);

            String name = fLabelProvider.getColumnText(wrapper, 0);
            String scope = elementType == 4 ? fLabelProvider.getColumnText(wrapper,
                    1) : "";
            String comment = triggeredFromQuickView ? "" : fLabelProvider
                    .getColumnText(wrapper, 2);
            String fileName = fLabelProvider.getColumnText(wrapper, 3);
            String linenr = fLabelProvider.getColumnText(wrapper, 4);

            if (ViewsUtils.matches(matcher, name)
                    || ViewsUtils.matches(matcher, scope)
                    || ViewsUtils.matches(matcher, comment)
                    || ViewsUtils.matches(matcher, fileName)
                    || ViewsUtils.matches(matcher, linenr)) {
                result.add(wrapper);
            }
        }

        return result;
    }

    /**
     * Decides whether a row corresponds to the reference data. File rows are never selectable, and
     * other rows are compared by file name and line text.
     */
    public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {

        if (!(element instanceof RfTreeElementWrapper)) {
            return false;
        }

        Object rfElement = ((IDVTElementWrapper) element).getRfElement();
        if (rfElement == null) {
            return false;
        }

        if (rfElement instanceof RfFileDef) {
            return false;
        }

        if (referenceData instanceof UpdateViewEvent) {
            UpdateViewEvent updateEvent = (UpdateViewEvent) referenceData;

            // Without a file name in the event, no row can match.
            if (updateEvent.getFileName() == null) {
                return false;
            }

            // file name and line number compared at columns 4 and 5
            if (fLabelProvider.getColumnText(element, 4).equals(
                    updateEvent.getFileName())
                    && fLabelProvider.getColumnText(element, 5).equals(
                    new StringBuilder(String.valueOf(updateEvent.getOffset())).toString())) {
                return true;
            }

            // file name and line number compared at columns 3 and 4
            if (fLabelProvider.getColumnText(element, 3).equals(
                    updateEvent.getFileName())
                    && fLabelProvider.getColumnText(element, 4).equals(
                    new StringBuilder(String.valueOf(updateEvent.getOffset())).toString())) {
                return true;
            }

            return false;
        }

        // Against another row, the same two column pairs are compared, reading both rows through
        // the label provider.
        if (referenceData instanceof RfTreeElementWrapper) {

            if (fLabelProvider.getColumnText(element, 4).equals(
                    fLabelProvider.getColumnText(referenceData, 4))
                    && fLabelProvider.getColumnText(element, 5).equals(
                    fLabelProvider.getColumnText(referenceData, 5))) {
                return true;
            }

            if (fLabelProvider.getColumnText(element, 3).equals(
                    fLabelProvider.getColumnText(referenceData, 3))
                    && fLabelProvider.getColumnText(element, 4).equals(
                    fLabelProvider.getColumnText(referenceData, 4))) {
                return true;
            }

            return false;
        }

        // when we have nothing to compare
        if (rfElement instanceof RfDefElement) {

            if (matcher != null) {
                return ViewsUtils.matches(matcher, fLabelProvider.getText(element));
            }
            return true;
        }

        return false;
    }

    /**
     * Adds nothing; this contributor supplies no layers through this call.
     */
    public void collectEMethodLayers(List<IDVTElementWrapper> allLayers) {
    }

    /**
     * Builds an UpdateViewEvent for the element under the cursor in an MSDL editor, returning null
     * at any missing step or on any exception.
     */
    public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursor) {
        try {
            if (!(editor instanceof MSDLEditor)) {
                return null;
            }

            MSDLEditor pssEditor = (MSDLEditor) editor;

            IEditorInput editorInput = pssEditor.getEditorInput();
            if (editorInput == null)
                return null;

            // The editor input must adapt to a workspace file, because its project selects the
            // reflection model.
            IFile file = (IFile) editorInput.getAdapter(IFile.class);
            if (file == null)
                return null;

            IProject project = file.getProject();
            if (project == null)
                return null;

            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if (rfProject == null)
                return null;

            IDocumentProvider documentProvider = pssEditor.getDocumentProvider();
            if (documentProvider == null) {
                return null;
            }
            IDocument document = documentProvider.getDocument(editorInput);
            if (document == null) {
                return null;
            }

            // Resolves the element at the cursor from the document text.
            RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(pssEditor,
                    document, cursor);
            if (elementAndScope == null) {
                return null;
            }
            RfNamedElement namedElement = elementAndScope.getNamedElement();
            if (namedElement == null) {
                return null;
            }

            // A field is replaced by its associated base type, so the layers of the field's type
            // are shown instead.
            if (namedElement instanceof RfField) {
                namedElement = ((RfField) namedElement).getAssociatedBaseType();
            }

            // Only packages, structs, enums and methods proceed; any other element gives null.
            if (namedElement instanceof RfPackage
                    || namedElement instanceof RfStruct
                    || namedElement instanceof RfEnumType
                    || namedElement instanceof RfMethod) {
                // supported types
            } else {
                return null;
            }


            UpdateViewEvent updateEvent = MSDLQuickViewersUtil.createViewUpdateEvent(namedElement, project,
                    1);
            // getLineOfOffset is zero-based, so adding 1 stores a 1-based line; a cursor on the
            // document's first line gives 1, which isSelectable compares against the line column.
            updateEvent.setOffset(document.getLineOfOffset(cursor) + 1);
            // Only the simple file name is stored, and isSelectable compares it with the file
            // column text.
            updateEvent.setFileName(file.getName());
            return updateEvent;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * The same provider is returned for every wrapper, so its quick-view flag is shared with the
     * data gathering above.
     */
    public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
        return fLabelProvider;
    }
}
