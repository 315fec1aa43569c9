package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.indexer.IdentifierIndexer;
import ro.evvono.msdldt.model.persistence.Persistence;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.msdldt.model.reflection.views.TypesViewMembersLabelProvider;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Class that contributes specific MSDL language elements to the build / incremental build, the views, hyperlinks etc.
 * <p>
 * It is called/called from specific places from the code of the main plugin when either it needs to do or requires from
 * a reflection contributor something specific.
 *
 */
public class MSDLReflectionContributor implements IReflectionContributor {

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#hasHits(org.eclipse.core.resources.IFile, java.lang.String[], java.util.regex.Matcher, boolean)
     */
    @Override
    public boolean hasHits(IFile file, String[] nameSegments, Matcher matcher, boolean regexSearch) {
        // Searches go through the MSDL identifier indexer only, so hits from other language
        // contributors sharing the manager are not reported here.
        return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, file, nameSegments, matcher,
                regexSearch);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#hasHits(ro.evvono.dvt.model.reflection.ParserPath, org.eclipse.core.resources.IProject, java.lang.String[], java.util.regex.Matcher, boolean)
     */
    @Override
    public boolean hasHits(ParserPath file, IProject project, String[] nameSegments, Matcher matcher,
            boolean regexSearch) {
        return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, file, project, nameSegments,
                matcher, regexSearch);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#isEnabled(org.eclipse.core.resources.IProject)
     */
    @Override
    public boolean isEnabled(IProject project) {
        // Any failure while querying the nature, such as a closed or missing project, is treated
        // as "not an MSDL project" rather than propagated.
        try {
            return project.hasNature("ro.evvono.msdldt.msdlnature");
        } catch (Exception e) {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getNature()
     */
    @Override
    public String getNature() {
        // Must stay identical to the nature id tested in isEnabled, otherwise a project could
        // report a nature it is never enabled for.
        return "ro.evvono.msdldt.msdlnature";
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getRfElement(org.eclipse.core.resources.IFile, org.eclipse.jface.text.IDocument, int, boolean)
     */
    @Override
    public IRfNamedElementAndScope getRfElement(IFile sourceFile, IDocument document, int offset,
            boolean isGoToElement) {
        // The content type check runs only for go-to requests, so positions inside comments or
        // strings yield no target for navigation while other lookups still resolve.
        if (isGoToElement) {
            boolean validContentType = RfSearchUtils.validContentType(sourceFile.getProject(), document, offset);
            if (!validContentType) {
                // the current element cannot be determined because the current position in editor
                // is not in a valid content type of the document
                return null;
            }
        }
        return RfUtils.getRfElement(sourceFile, document, offset);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#makeRfProject(org.eclipse.core.resources.IProject, ro.evvono.dvt.model.reflection.RfMixedLangProject)
     */
    @Override
    public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject rfMixedLangProject) {
        return new RfProject(project, rfMixedLangProject);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#makePersistence(org.eclipse.core.resources.IProject)
     */
    @Override
    public PersistenceBase makePersistence(IProject project) {
        return new Persistence(project);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getSourceViewerConfiguration()
     */
    @Override
    public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
        // The configuration is built with a null argument, so it is not bound to any editor
        // instance.
        return new MSDLSourceViewerConfiguration(null);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#gotoSelectedMember(org.eclipse.core.resources.IProject, ro.evvono.dvt.ui.views.IDVTElementWrapper)
     */
    @Override
    public boolean gotoSelectedMember(IProject project, IDVTElementWrapper element) {
        if (element == null) {
            return false;
        }

        // Only MSDL named elements can be opened; wrappers holding other element kinds fall
        // through and report false so another contributor may handle them.
        Object memberElement = element.getRfElement();
        if (memberElement instanceof RfNamedElement) {
            // The cast is to the interface, but the instanceof check above guarantees the object
            // is an RfNamedElement.
            RfNamedElementActionHyperlink action = RfUtils.createOpenAction((IRfNamedElement) memberElement, project,
                    null);
            if (action != null) {
                action.open();
            }

            // True is returned once the element is recognised as MSDL, even when no open action
            // could be created and nothing was opened.
            return true;
        }

        return false;
    }

    @Override
    public boolean gotoElement(IProject project, Object elementObject) {
        try {
            if (elementObject instanceof RfTreeElementWrapper) {
                Object element = ((RfTreeElementWrapper) elementObject).getRfElement();
                // The null test is implied by instanceof, which is already false for null.
                if (element == null || !(element instanceof RfNamedElement)) {
                    return false;
                }
                // The region selects the first character of the target, giving the hyperlink a
                // non-empty range to open.
                RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction((RfNamedElement) element,
                        project, new Region(0, 1));
                if (actionHyperlink == null) {
                    return false;
                }
                actionHyperlink.open();
                return true;
            }
        } catch (Exception exception) {
            DVTLogger.INSTANCE.logError(exception);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getMembersInput(ro.evvono.dvt.ui.views.IDVTElementWrapper, ro.evvono.dvt.utils.StringMatcher, ro.evvono.dvt.ui.views.IMembersLabelProvider, boolean)
     */
    @Override
    public MembersViewInput getMembersInput(IDVTElementWrapper containerElement, StringMatcher stringMatcher,
            IMembersLabelProvider defaultLabelProvider, boolean removeGUIFilteredElements) {
        // By default if there is no RfNamedElement as a renter element wrapper returns an empty list.
        boolean hasGUIFilteredMembers = false;
        // One shared empty result serves both the null wrapper case and the non-MSDL element case;
        // it never reports filtered members.
        MembersViewInput emptyResult = new MembersViewInput(Collections.emptyList(), false);
        if (containerElement == null) {
            return emptyResult;
        }
        Object rfElement = containerElement.getRfElement();
        if (!(rfElement instanceof RfNamedElement)) {
            return emptyResult;
        }
        RfNamedElement namedElemet = (RfNamedElement) rfElement;
        List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
        // For elements with an associated type, such as a field or a list, the members of that
        // type are listed instead of the element's own; when the type is unresolved the element
        // itself is kept.
        if (namedElemet instanceof IRfAssociatedType) {
            IRfAssociatedType associatedType = (IRfAssociatedType) namedElemet;
            if (associatedType.getAssociatedType() != null) {
                // This cast assumes every associated type is an RfNamedElement; getAssociatedType
                // is declared to return one in the classes shown.
                namedElemet = (RfNamedElement) associatedType.getAssociatedType();
            }
        }
        // Elements that cannot hold members produce an empty list rather than an error.
        if (namedElemet instanceof RfMembersContainer) {
            Collection<RfNamedElement> members = ((RfMembersContainer) namedElemet).getChildMembers();
            hasGUIFilteredMembers = collectMatchingMembers(elements, members, stringMatcher, defaultLabelProvider,
                    removeGUIFilteredElements) || hasGUIFilteredMembers;
        }
        return new MembersViewInput(elements, hasGUIFilteredMembers);
    }

    /**
     * Collects to <code>result</code> from <code>members</code> those <code>RfNamedElements</code>'s which match the
     * "camelCase" text based on <code>stringMatcher</code>.
     *
     * @param result
     *          collection to be populated with the matched elements
     * @param members
     *          elements to be evaluates if matches "camelCase"
     * @param stringMatcher
     *          used for "camelCase" matching
     * @param defaultLabelProvider
     *          used to get the text of each element
     * @param runDVTActions
     *          if true the matched elements are also checked against the DVT GUI Filters
     * @return true if at least one element from the searched collection matched the camelCase but have been filtered
     *         using the DVT GUI Filters.
     */
    private boolean collectMatchingMembers(Collection<IDVTElementWrapper> result,
            Iterable<? extends RfNamedElement> members, StringMatcher stringMatcher,
            IMembersLabelProvider defaultLabelProvider, boolean runDVTActions) {

        boolean hasGUIFilteredMembers = false;

        if (members == null) {
            return hasGUIFilteredMembers;
        }

        // Members are visited in iteration order, so the view shows them in the container's order
        // with no sorting.
        Iterator<? extends RfNamedElement> membersIterator = members.iterator();

        while (membersIterator.hasNext()) {

            RfNamedElement member = membersIterator.next();

            // Anonymous members, blocks, structs, packages, enum types and predefined members
            // without local members are never shown in the members view. The && binds tighter than
            // ||, so the predefined test only excludes predefined members whose local members are
            // null.
            if (member.isAnonymous() ||
                    member instanceof RfBlock ||
                    member.isPredefined() && member.getChildMembers() == null ||
                    member instanceof RfStruct ||
                    member instanceof RfPackage ||
                    member instanceof RfEnumType) {
                continue;
            }

            // The second argument marks whether the wrapper holds a field.
            IDVTElementWrapper memberElementWrapper = new RfTreeElementWrapper(member, member instanceof RfField);

            // The label text, not the raw name, is matched, so what the user sees in the view is
            // what the filter string is compared against.
            if (ViewsUtils.matches(stringMatcher, defaultLabelProvider.getText(memberElementWrapper))) {

                // Matching members removed by a GUI filter are not added but set the flag, letting
                // the view signal that some results are hidden. Any result other than NOT_FILTERED
                // counts as filtered.
                if (runDVTActions &&
                        DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS, member,
                                () -> defaultLabelProvider.getText(memberElementWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    hasGUIFilteredMembers = true;
                } else {
                    result.add(memberElementWrapper);
                }
            }

        }

        return hasGUIFilteredMembers;

    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getKind(ro.evvono.dvt.model.reflection.IRfNamedElement)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public IRfKind getKind(IRfNamedElement e) {
        return RfKind.of(e);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#getMembersLabelProvider()
     */
    @Override
    public IMembersLabelProvider getMembersLabelProvider() {
        return new TypesViewMembersLabelProvider();
    }

    /**
     * {@inheritDoc}.
     * <p>
     * Calls the clear method of the <code>ChangedFilesManager</code> of the specific project
     */
    @Override
    public void clearBacklogElements(IProject project) {
        // The project is looked up without restoring it, so clearing never forces a persisted
        // project to be loaded; an absent project is silently skipped.
        RfProject rfProjectWithoutRestore = RfManager.getInstance().findProject(project);
        if (rfProjectWithoutRestore != null) {
            rfProjectWithoutRestore.getChangedFilesManager().clearFiles();
        }
    }

    /**
     * {@inheritDoc}.
     * <p>
     * Only if Backlog exists and if the element's file can be found in the MSDL model adds the element to backlog
     */
    @Override
    public void addBacklogElement(IProject project, FileCompileInfo element) {
        final RfProject rfProjectWithoutRestore = RfManager.getInstance().findProject(project);
        if (rfProjectWithoutRestore == null) {
            return;
        }

        // Files unknown to the MSDL model are ignored so the backlog holds only MSDL files.
        IMSDLModule msdlFile = MSDLModelManager.getInstance().getModel().getMSDLFile(element.getFile());

        if (msdlFile != null) {
            // A one element LinkedHashSet is passed because the backlog API takes a set of
            // elements.
            rfProjectWithoutRestore.getChangedFilesManager()
                    .addFiles(new LinkedHashSet<FileCompileInfo>(Collections.singleton(element)));
        }
    }

    /**
     * {@inheritDoc}.
     * <p>
     * Calls the <code>getBacklogElements</code> of the <code>ChangedFilesManager</code> of the specific <code>IProject</code>.
     */
    @Override
    public Set<FileCompileInfo> getChangedElements(IProject project) {
        RfProject rfProjectWithoutRestore = RfManager.getInstance().findProject(project);
        // Since we do not want to restore the project, we check if there is any rfProject. If not we simply return null.
        if (rfProjectWithoutRestore != null) {
            return rfProjectWithoutRestore.getChangedFilesManager().getFiles();
        } else {
            // Callers must handle null, which here means the project is not loaded rather than
            // that nothing changed.
            return null;
        }
    }

    /**
     * Calls
     * {@link MSDLModelManager#cbIncrementalBuild(IProgressMonitor, FileCompileInfo, IDocument, boolean)} to do the
     * actual processing.
     *
     * @param monitor
     *          {@inheritDoc}
     * @param fciToBuild
     *          {@inheritDoc}
     * @param document
     *          {@inheritDoc}
     */
    @Override
    public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fciToBuild, IDocument document,
            IProject project) {
        // The project argument is not forwarded; the model manager works from the file compile
        // info alone, and the final true is passed on every call.
        MSDLModelManager.getInstance().cbIncrementalBuild(monitor, fciToBuild, document, true);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IReflectionContributor#restoreInvocationsInfo(org.eclipse.core.resources.IProject, java.util.Map)
     */
    @Override
    public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> buildConfigFiles) {
        RfProject rfProjectWithoutRestore = RfManager.getInstance().findProject(project);
        // Since we do not want to restore the project, we check if there is any rfProject. If not we do nothing.
        if (rfProjectWithoutRestore != null) {
            // Invocation info is rebuilt from the project's own current content and compiled files
            // together with the supplied build config files.
            rfProjectWithoutRestore.restoreInvocationsInfo(rfProjectWithoutRestore.getRfProjectContent(),
                    rfProjectWithoutRestore.getRfCompiledFiles(), buildConfigFiles);
        }

    }
}
