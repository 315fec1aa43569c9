/*
 * Plugs the PSS language into the shared reflection framework through IReflectionContributor. It
 * reports whether a project carries the PSS nature, builds the project, persistence and editor
 * configuration objects, resolves the element at an editor offset, and opens or lists the members
 * behind view wrappers. Identifier searches go to IdentifierIndexerManager together with the PSS
 * IdentifierIndexer class. The backlog methods fetch the RfProject through
 * RfManager.getRfProjectWithoutRestore and work on its changed-files manager; when no RfProject
 * exists they either do nothing or return null.
 */
package ro.evvono.pssdt.model.reflection;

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
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.indexer.IdentifierIndexer;
import ro.evvono.pssdt.model.persistence.Persistence;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.pssdt.model.reflection.views.TypesViewMembersLabelProvider;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Rf Core interface
 *
 */
public class PSSReflectionContributor implements IReflectionContributor {

	@Override
	public boolean hasHits(IFile file, String[] names, Matcher matcher, boolean isRegexp) {
		// Passes the PSS IdentifierIndexer class to the shared manager; the names, matcher and
		// isRegexp flag go through unchanged.
		return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, file, names, matcher, isRegexp);
	}

	@Override
	public boolean hasHits(ParserPath file, IProject project,
			String[] names, Matcher matcher, boolean isRegexp) {
		// Same delegation as the file-based overload, with a parser path plus its project in place
		// of an IFile.
		return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, file, project, names, matcher, isRegexp);
	}

	@Override
	public boolean isEnabled(IProject project) {
		// hasNature throws for a closed or missing project; any such exception counts as not
		// enabled.
		try {
			return project.hasNature("ro.evvono.pssdt.pssnature");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getNature() {
		// This must stay equal to the literal tested in isEnabled.
		return "ro.evvono.pssdt.pssnature";
	}

	@Override
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int offset,
			boolean stopForSymbolsOutsideContent) {

		// When asked, an offset outside valid content (per RfSearchUtils.validContentType) returns
		// null before any lookup.
		if (stopForSymbolsOutsideContent) {
			boolean inside = RfSearchUtils.validContentType(file.getProject(), document, offset);
			if (inside == false) {
				return null;
			}
		}
		return RfUtils.getRfElement(file, document, offset);
	}
	
	@Override
	public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject mixedLangProject) {
		return new RfProject(project, mixedLangProject);
	}

	@Override
	public PersistenceBase makePersistence(IProject project) {
		return new Persistence(project);
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		// A new configuration is built on every call, with a null constructor argument.
		return new PSSSourceViewerConfiguration(null);
	}


	@Override
	public boolean gotoSelectedMember(IProject project, IDVTElementWrapper pjWrapper) {

		if (pjWrapper == null) {
			return false;
		}

		Object nElement = pjWrapper.getRfElement();

		// A null wrapper or a wrapped object that is not an RfNamedElement is the only case that
		// returns false.
		if (!(nElement instanceof RfNamedElement)) {
			return false;
		}

		RfNamedElementActionHyperlink link = RfUtils.createOpenAction((IRfNamedElement) nElement, project, null, null);

		// createOpenAction may return null; the method still returns true in that case, even
		// though nothing opens.
		if (link != null) {
			link.open();
		}

		return true;
	}

	/**
	 * Unlike gotoSelectedMember, this returns false when no open action can be built, and any
	 * exception is logged and reported as false.
	 */
	@Override
	public boolean gotoElement(IProject project, Object element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return false;
			}

			Object nNamedElement = ((RfTreeElementWrapper) element).getRfElement();

			if (nNamedElement == null || !(nNamedElement instanceof RfNamedElement)) {
				return false;
			}

			// The open action is given the region at offset 0 with length 1.
			RfNamedElementActionHyperlink nALink = RfUtils.createOpenAction((RfNamedElement) nNamedElement, project,
					new Region(0, 1), null);

			if (nALink == null) {
				return false;
			}
			nALink.open();

			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Builds the members view list for a wrapped element. The boolean in the result is true when
	 * some member matched the text but was hidden by the GUI filter.
	 */
	@Override
	public MembersViewInput getMembersInput(IDVTElementWrapper parent, StringMatcher m, IMembersLabelProvider labelProvider, boolean filteredContent) {

		boolean hasUnmatchedElement = false;
		// An empty list with no hidden members, returned for a null wrapper or a wrapped object
		// that is not an element.
		MembersViewInput failureResult = new MembersViewInput(Collections.emptyList(), false);

		if (parent == null) {
			return failureResult;
		}

		Object rfNamedElement = parent.getRfElement();

		if (!(rfNamedElement instanceof RfNamedElement)) {
			return failureResult;
		}

		List<IDVTElementWrapper> result = new ArrayList<>();

		RfNamedElement namedElement = (RfNamedElement) rfNamedElement;

		// An element with a resolved associated type is replaced by that type, so a typed element
		// lists the members of its type.
		if (namedElement instanceof IRfAssociatedType && ((IRfAssociatedType) namedElement).getAssociatedType() != null) {
			namedElement = (RfNamedElement) ((IRfAssociatedType) namedElement).getAssociatedType();
		}

		// Only RfMembersContainer elements contribute members; anything else yields an empty list
		// with the flag false.
		if (namedElement instanceof RfMembersContainer) {
			final Collection<RfNamedElement> members = namedElement.getLocalMembers();
			hasUnmatchedElement = collectMatchingMembers(result, members, m, labelProvider, filteredContent)
					|| hasUnmatchedElement;
		}

		return new MembersViewInput(result, hasUnmatchedElement);
	}

	/**
	 * Adds a wrapper for each listed member whose label matches m. It skips anonymous members,
	 * predefined ones without local members, predefined enums that hold only predefined members,
	 * and structs, packages and enum types. It returns true if any text-matched member was dropped
	 * by the TYPES_MEMBERS filter; a null list returns false.
	 */
	private boolean collectMatchingMembers(Collection<IDVTElementWrapper> result, Iterable<? extends RfNamedElement> members, StringMatcher m, IMembersLabelProvider labelProvider,
			boolean filteredContent) {
		boolean hasUnmatchedElement = false;

		if (members == null) {
			return hasUnmatchedElement;
		}

		Iterator<? extends RfNamedElement> iterator = members.iterator();
		while (iterator.hasNext()) {

			RfNamedElement element = iterator.next();

			if (element.isAnonymous()) {
				continue;
			}

			if (element.isPredefined() && (element.getLocalMembers() == null)) {
				continue;
			}

			if (element instanceof RfPredefinedEnumType) {
				if (!((RfPredefinedEnumType) element).hasNonPredefinedMembers()) {
					continue;
				}
			}

			if (element instanceof RfStruct || element instanceof RfPackage || element instanceof RfEnumType) {
				continue;
			}

			// The second argument is true only for fields.
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, element instanceof RfField);
			// The text match runs first, so members that fail it are neither added nor counted as
			// hidden.
			if (ViewsUtils.matches(m, labelProvider.getText(wrapper))) {
				// When filteredContent is false the GUI filter is skipped and every text match is
				// kept; the label is passed to the filter as a supplier.
				if (!filteredContent || DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS,
						element, () -> labelProvider.getText(wrapper)) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					result.add(wrapper);
				} else {
					hasUnmatchedElement = true;
				}
			}
		}
		return hasUnmatchedElement;
	}

	@Override
	public IRfKind getKind(IRfNamedElement namedElement) {
		return RfKind.of(namedElement);
	}

	@Override
	public IMembersLabelProvider getMembersLabelProvider() {
		return new TypesViewMembersLabelProvider();
	}

	/**
	 * Empties the changed-files backlog; a project with no RfProject is ignored.
	 */
	public void clearBacklogElements(IProject project) {
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if(rfProject != null) {
			rfProject.getChangedFilesManager().clearFiles();
		}
	}
	
	public void addBacklogElement(IProject project, FileCompileInfo backlogElement) {
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if(rfProject == null) {
			return;
		}
		
		// Only files the PSS model returns a module for are queued; any other file is dropped
		// without notice.
		IPSSModule module = PSSModelManager.getInstance().getPSSModel().getPSSFile(backlogElement.getFile());
		
		if(module != null) {
			// The single element is wrapped in a one-element LinkedHashSet before being passed to
			// addFiles.
			rfProject.getChangedFilesManager().addFiles(new LinkedHashSet<>(Collections.singleton(backlogElement)));
		}
	}
	
	/**
	 * Returns null, not an empty set, when the project has no RfProject, so callers must check for
	 * null.
	 */
	public Set<FileCompileInfo> getChangedElements(IProject project) {
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if(rfProject != null) {
			return rfProject.getChangedFilesManager().getFiles();
		}
		return null;
	}

	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo backlogElement, IDocument document,
			IProject project) {
		// Compiles the single backlog file through PSSModelManager against the given document,
		// with the flag set to true.
		PSSModelManager.getInstance().compileFile(monitor, backlogElement, document, true);
	}

	public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> bcFileInstancesMap) {
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if(rfProject != null) {
			// Hands the RfProject's own content and compiled files, together with the given map,
			// to its restoreInvocationsInfo.
			rfProject.restoreInvocationsInfo(rfProject.getRfProjectContent(), rfProject.getRfCompiledFiles(), bcFileInstancesMap);
		}
	}
}
