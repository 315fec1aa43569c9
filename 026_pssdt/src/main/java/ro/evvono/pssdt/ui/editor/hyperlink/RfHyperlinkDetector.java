/*
 * Turns a click position in a PSS editor into a list of hyperlinks for the model element under the
 * cursor. detectHyperlinks walks from the editor input to the file, the project, the RfProject and
 * the RfFileDef, returning null as soon as any of them is missing. It then asks RfUtils for the
 * elements at the cursor and builds an open-declaration link from the first one. Depending on the
 * case, further links follow: per-candidate declaration links with a show-overload entry, an
 * associated-type link, a show-instances link for instantiable elements, and a show-usages link
 * that is always last. The factory methods wrap an RfNamedElementActionHyperlink in anonymous
 * IDVTHyperlink objects that reuse its region and type label but supply their own text and GUI
 * action.
 */
package ro.evvono.pssdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.layers.QuickLayersViewHandler;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.PSSWordFinder;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.pssdt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.pssdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.pssdt.ui.search.SearchQueryProvider;

/**
 * Hyperlink detector dedicated to RF Entities.
 */
public class RfHyperlinkDetector extends DVTHyperlinkDetector {

    /**
     * Instantiates a new rf hyperlink detector.
     */
    public RfHyperlinkDetector(ITextEditor editor) {
        // The editor is kept for later detectHyperlinks calls, which produce links only when it is
        // a PSSEditor with a file input.
        fTextEditor = editor;
    }

    @Override
    public IDVTHyperlink[] detectHyperlinks(final ITextViewer textViewer, final IRegion region, final boolean canShowMultipleHyperlinks) {

        // Returning null rather than an empty array means there is no hyperlink at this region,
        // and every early exit below does the same.
        if (region == null || !(fTextEditor instanceof PSSEditor)) {
            return null;
        }

        IDocument document = textViewer.getDocument();
        if (document == null) {
            // no document yet, nothing can be done
            return null;
        }

        // Only workspace files can be mapped to a project and a model file, so any other kind of
        // input gets no links.
        if (!(fTextEditor.getEditorInput() instanceof FileEditorInput)) {
            return null;
        }

        // get the project for which this hyperlink detector is called
        // this will help in the region in which we'll search for declarations
        FileEditorInput editorInput = (FileEditorInput) fTextEditor.getEditorInput();
        IFile file = editorInput.getFile();

        if (file == null) {
            return null; // no file defined yet
        }
        IProject project = file.getProject();

        if (project == null) {
            return null; // no project defined yet
        }

        // get the RF Project for the current project
        RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
        // Without a model project the file cannot be resolved against any declarations.
        if (rfProject == null) {
            return null;
        }

        // This is the parsed model of the edited file; its parser path is passed to each link
        // builder below.
        RfFileDef rfFileDef = rfProject.getFile(file);

        if (rfFileDef == null) {
            return null;
        }

        // The lookup uses the character after the region start, clamped to the last index. For
        // example, offset 10 in a 50-character document gives 11, and offset 49 gives min(50, 49)
        // = 49.
        int offset = Math.min(region.getOffset() + 1, document.getLength() - 1);

        List<IDVTHyperlink> hyperlinks = new ArrayList<>();
        // The flag is read once, so both timing reports (the element lookup and link building in
        // the finally block) follow the same setting.
        boolean isHyperlinkRunTimeInfoEnabled = BuildConfigManager.isDebugHyperlinkRunTimeInfo(project);

        long benchmark2 = System.currentTimeMillis();
        // This returns every candidate element under the cursor, and index 0 is treated as the
        // primary target. When there is more than one entry, each candidate later gets its own
        // labelled declaration link.
        final List<RfWNamedElementAndScope> elementsAndScope = RfUtils.getRfElements(fTextEditor, document, offset);

        if (isHyperlinkRunTimeInfoEnabled) {
            DVTHyperlinkUtils.getInstance().reportHyperlinkElementFromCursorBenchmark((System.currentTimeMillis() - benchmark2));
        }

        if (elementsAndScope == null || elementsAndScope.isEmpty()) {
            return null;
        }

        // The timer restarts so that the finally report measures only link building, including
        // early returns from inside the try.
        benchmark2 = System.currentTimeMillis();

        try {

            RfWNamedElementAndScope elementAndScope = elementsAndScope.get(0);
            IRfNamedElement element = elementAndScope.getIRfNamedElement();
            IRfScope scope = elementAndScope.getScope();
            // Build hyperlink for declaration
            // Create the links with the region of the "word" from the offset on which the user clicks
            IRegion hyperlinkRegion = PSSWordFinder.getDefault().getWordAtOffset(document, offset);
            final RfNamedElementActionHyperlink hyperlinkAction = RfUtils.getRfNamedElementActionHyperlink(project, element, scope, hyperlinkRegion, rfFileDef.getParserPath());
            // When there is no action for the primary element, no link is shown at all, even if
            // other candidates exist.
            if (hyperlinkAction == null) {
                return null;
            }
            final IDVTHyperlink openDeclaration = createHyperlink(hyperlinkAction, DVTHyperlinkMessages.openDeclaration);
            List<IDVTHyperlink> otherDeclarationHyperlinks = new ArrayList<>();
            boolean hasMultipleMethodHyperlinks = false;
            // The loop starts at index 0, so the primary element also gets an entry labelled with
            // its signature, which tells the candidates apart. Candidates for which the action
            // builder returns null are skipped.
            if (elementsAndScope.size() > 1) { // multiple elements
                int len = elementsAndScope.size();
                for (int i = 0; i < len; i++) {
                    IRfNamedElement otherDeclElement = elementsAndScope.get(i).getIRfNamedElement();
                    IRfScope otherDeclScope = elementsAndScope.get(i).getScope();
                    hasMultipleMethodHyperlinks = true;
                    IRegion otherDeclHyperlinkRegion = PSSWordFinder.getDefault().getWordAtOffset(document, offset);
                    RfNamedElementActionHyperlink otherDeclHyperlinkAction = RfUtils.getRfNamedElementActionHyperlink(project, otherDeclElement, otherDeclScope, otherDeclHyperlinkRegion,
                            rfFileDef.getParserPath());
                    if (otherDeclHyperlinkAction != null) {
                        IDVTHyperlink otherDeclHyperlink = createHyperlink(otherDeclHyperlinkAction,
                                DVTHyperlinkMessages.openDeclaration + " '" + otherDeclElement.getSignature() + "'");
                        otherDeclarationHyperlinks.add(otherDeclHyperlink);
                    }

                }
            }

            // Passes the declaration, name, offset and file location to the shared utility before
            // the action links are built.
            DVTUtilsCommon.INSTANCE.showHyperlinkAction(element.getDeclaration(), element.getName(), offset, file.getLocation());
            // Build action part:
            IDVTHyperlink showUsages = createUsagesHyperlink(hyperlinkAction);

            // Entity and architecture links are looked up for the primary element first; only when
            // there are none is the broader search around the offset tried.
            List<RfNamedElementActionHyperlink> entityAndArchitectureActions = RfUtils.getEntityAndArchitectureHyperlinks(project, elementAndScope, hyperlinkAction.getHyperlinkRegion());

            if (entityAndArchitectureActions.isEmpty()) {
                entityAndArchitectureActions = RfUtils.getPossibleEntitiesAndArchitecturesHyperlinks(fTextEditor, project, document, offset);
            }

            // The branch order decides the link list. With entity or architecture results, only
            // open-declaration is added here. With several candidates, their links replace
            // open-declaration and a show-overload entry follows. Otherwise open-declaration is
            // paired with an associated-type link when one exists. If only one link may be shown,
            // open-declaration is used.
            if (canShowMultipleHyperlinks && !entityAndArchitectureActions.isEmpty()) {
                for (RfNamedElementActionHyperlink entityAndArchitectureAction : entityAndArchitectureActions) {
                    if (entityAndArchitectureAction == null) {
                        continue;
                    }
                    entityAndArchitectureAction.getElement();
                }

                hyperlinks.add(openDeclaration);

            } else if (canShowMultipleHyperlinks) {
                if (hasMultipleMethodHyperlinks) {
                    // Add all the hyperlinks to Method Declarations
                    for (IDVTHyperlink otherDeclHyperlink : otherDeclarationHyperlinks) {
                        hyperlinks.add(otherDeclHyperlink);
                    }
                    hyperlinks.add(createShowOverloadHyperlink(hyperlinkAction));
                } else {
                    hyperlinks.add(openDeclaration);
                    // add another link, for the associated Type
                    RfNamedElementActionHyperlink associatedTypeAction = RfUtils.getAssociatedTypeHyperlink(project, element, hyperlinkAction.getHyperlinkRegion(), rfFileDef.getParserPath());
                    if (associatedTypeAction != null) {
                        String labelType = RfUtils.getAssociatedTypeHyperlinkLabelPart(element);
                        // An empty label part selects the generic message; otherwise the part is
                        // put into the parameterized message, so a part "T" gives the open-type
                        // text filled with "T".
                        String hyperlinkLabel = labelType.isEmpty() ? DVTHyperlinkMessages.openEmptyTypeDeclaration : DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openTypeDeclaration, new Object[] { labelType });
                        IDVTHyperlink associatedTypeDecl = createHyperlink(associatedTypeAction, hyperlinkLabel);
                        hyperlinks.add(associatedTypeDecl);
                    }
                }
            } else {
                hyperlinks.add(openDeclaration);
            }

            // This goes after the declaration links and before show-usages, and it is added only
            // for instantiable elements.
            createShowInstancesHyperlink(hyperlinkAction, hyperlinks, element);

            // Show-usages is always added last, so any array returned from this point holds at
            // least one link.
            hyperlinks.add(showUsages);

            return hyperlinks.toArray(new IDVTHyperlink[hyperlinks.size()]);
        } finally {
            // This runs on every exit from the try, including the null return when no action
            // exists for the primary element.
            if (isHyperlinkRunTimeInfoEnabled) {
                DVTHyperlinkUtils.getInstance().reportHyperlinkProposalsBenchmark((System.currentTimeMillis() - benchmark2));
            }
        }
    }

    /**
     * Changes links in place instead of returning a new list, adding a show-instances entry only
     * when the element can be instantiated.
     */
    private void createShowInstancesHyperlink(RfNamedElementActionHyperlink hyperlink, List<IDVTHyperlink> links, IRfNamedElement namedElement) {
        boolean canHaveInstances = RfSearchUtils.isInstantiable(namedElement);
        if (!canHaveInstances) {
            return;
        }
        links.add(createInstancesHyperlink(hyperlink, namedElement));
    }

    /**
     * The link reuses the region and type label of the declaration action, so it underlines the
     * same word; opening it shows instances of the captured element.
     */
    private IDVTHyperlink createInstancesHyperlink(final RfNamedElementActionHyperlink hyperlinkAction, final IRfNamedElement element) {
        return new IDVTHyperlink() {

            @Override
            public IRegion getHyperlinkRegion() {
                return hyperlinkAction.getHyperlinkRegion();
            }

            @Override
            public String getTypeLabel() {
                return hyperlinkAction.getTypeLabel();
            }

            @Override
            public String getHyperlinkText() {
                return DVTHyperlinkMessages.showInstances;
            }

            @Override
            public boolean updateNonGuiPart() {
                // Reports the non-GUI step as done without doing any work, so the whole effect
                // happens in updateGuiPart.
                return true;
            }

            @Override
            public void updateGuiPart() {
                ShowInstancesAction.showInstances(element);
            }
        };
    }

    /**
     * The show-overload link uses the same region and type label as the declaration action.
     * Activating it runs the quick layers handler with a null execution event.
     */
    private IDVTHyperlink createShowOverloadHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {
        return new IDVTHyperlink() {

            @Override
            public IRegion getHyperlinkRegion() {
                return hyperlinkAction.getHyperlinkRegion();
            }

            @Override
            public String getTypeLabel() {
                return hyperlinkAction.getTypeLabel();
            }

            @Override
            public String getHyperlinkText() {
                return DVTHyperlinkMessages.showOverload;
            }

            @Override
            public boolean updateNonGuiPart() {
                return true;
            }

            @Override
            public void updateGuiPart() {
                QuickLayersViewHandler showOverloadHandler = new QuickLayersViewHandler();
                try {
                    showOverloadHandler.execute(null);
                } catch (ExecutionException e) {
                    // ignore
                }
            }
        };
    }

    /**
     * Creates a hyperlink which can be used to show usages
     * The label is 'Show Usages'
     */
    private IDVTHyperlink createUsagesHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {

        // The search is built only when the link is activated, not while links are being detected.
        return new IDVTHyperlink() {

            @Override
            public IRegion getHyperlinkRegion() {
                return hyperlinkAction.getHyperlinkRegion();
            }

            @Override
            public String getTypeLabel() {
                return hyperlinkAction.getTypeLabel();
            }

            @Override
            public String getHyperlinkText() {
                return DVTHyperlinkMessages.showUsages;
            }

            @Override
            public boolean updateNonGuiPart() {
                return true;
            }

            @Override
            public void updateGuiPart() {
                IProject project;
                try {
                    // The search covers the whole project held by the action, limited to the
                    // source file patterns of its model project. The false flag leaves out derived
                    // resources.
                    project = hyperlinkAction.getProject();

                    RfProject rfProject = RfManager.getInstance().getRfProject(project);
                    String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
                    final FileTextSearchScope fileTextSearchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

                    // The element searched for is the one held by the action, which is the primary
                    // element under the cursor.
                    final ReferenceSearchPageInput data = new ReferenceSearchPageInput(hyperlinkAction.getElement(), true, false, true, fileTextSearchScope);

                    final ISearchQuery searchQuery = new SearchQueryProvider(1, 4, false, true).createQuery(data);

                    // If the provider returns no query, nothing runs. Otherwise the search runs in
                    // the background and its results appear in the search view.
                    if (searchQuery != null) {
                        NewSearchUI.runQueryInBackground(searchQuery);
                    }
                } catch (CoreException e) {
                    // A CoreException from the project or source-file lookup is logged, and no
                    // search is started.
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        };
    }

    /**
     * The action hyperlink, shown under the label.
     */
    @Override
    protected IDVTHyperlink createHyperlink(final IActionHyperlink actionHyperlink, final String label) {
        // Wraps the action so the link shows the given label, while the region, type label, update
        // steps and open are passed through to the action unchanged.
        return new IDVTHyperlink() {

            @Override
            public IRegion getHyperlinkRegion() {
                return actionHyperlink.getHyperlinkRegion();
            }

            @Override
            public String getTypeLabel() {
                return actionHyperlink.getTypeLabel();
            }

            @Override
            public String getHyperlinkText() {
                return label;
            }

            @Override
            public boolean updateNonGuiPart() {
                return actionHyperlink.updateNonGuiPart();
            }

            @Override
            public void updateGuiPart() {
                actionHyperlink.updateGuiPart();
            }

            @Override
            public void open() {
                actionHyperlink.open();
            }
        };
    }

    /**
     * This hook and the similar ones below have empty bodies, and createOpenAction returns null,
     * so calling them here has no effect.
     */
    protected void openShowInstances(IRfNamedElement element) {
    }

    protected void openShowInstancesInDH(IRfNamedElement element) {
    }

    protected IActionHyperlink createOpenAction(IRfInstanceElement targetNamedElement, IProject project, IRegion region) {
        return null;
    }

    protected void openShowReadersUsages(IActionHyperlink actionHyperlink) {
    }

    protected void openShowWritersUsages(IActionHyperlink actionHyperlink) {
    }

    protected void setDataForBreadcrumb(IActionHyperlink hyperlinkAction, String typeLabel) {
    }

    /**
     * Reports PSS as the source language. The word finder and default link list below are also the
     * PSS ones, matching the finder used in detectHyperlinks.
     */
    protected LanguageKind getSourceLanguageKind() {
        return LanguageKind.PSS;
    }

    public DVTWordFinder getWordFinder() {
        return PSSWordFinder.getDefault();
    }

    public List<String> getDefaultHyperlinks() {
        return DVTHyperlinkMessages.getPSSDefaultHyperlinks();
    }

}
