/*
 * Shared rename delegate that finds references to the element held in the refactor info, checks
 * the new name, and turns the matches it found into text edits. checkConditions runs a reference
 * search, wraps each search hit as a FileMatch grouped per file, and stores the result on the info
 * with setMatches. validateInfo reads those stored matches, so it relies on checkConditions having
 * run, and rejects keywords and names that clash in the enclosing scope or in the scopes of the
 * matches. addFileChange and addFileMatches build one VlogTextFileChange per file, and subclasses
 * supply the actual replacement through applyMatch.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.FilesAndProjectsOfScopeCalculator;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.editor.VlogAmsEditor;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileInfo;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

public abstract class VlogRenameDelegateCommon extends DVTRenameDelegate {

	protected VlogRenameDelegateCommon(DVTRenameRefactorInfo info, boolean isRestrictMatchesToSearchScope) {
		super(info, isRestrictMatchesToSearchScope);
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm) {
		RefactoringStatus status = new RefactoringStatus();

		IProject project = getInfo().getProject();
		IRfNamedElement element = getInfo().getElement();
		RfProject projectRef = RfManager.getInstance().getRfProject(project);
		String projectNames[] = null;
		try {
			// The project's source file names become the file name patterns of the search scope;
			// if they cannot be read, the method returns an error status and no search runs.
			projectNames = BaseReferencesInWorkspaceAction.getSourceFiles(projectRef);
		} catch (CoreException e) {
			status.addError(new StringBuilder().append("Could not search for references to ")
					.append(getInfo().getDisplayName()).toString());
			return status;
		}

		// The scope is rooted at the current resource only, and the final false leaves derived
		// resources out.
		final FileTextSearchScope scope = FileTextSearchScope.newSearchScope(
				new IResource[] { getInfo().getCurrentResource() }, projectNames, false);

		final FilesAndProjectsOfScopeCalculator scopeCalculator = isUpdateReferences()
				? new FilesAndProjectsOfScopeCalculator(scope) : new FilesAndProjectsOfScopeCalculator(null);
		final Map<IFile, List<BaseFileMatch>> matchMap = new HashMap<IFile, List<BaseFileMatch>>();
		final Set<SearchHit> hits = new HashSet<SearchHit>();

		final IReportHitsListener listener = new IReportHitsListener() {

			@Override
			public void addMatch(Object hit) {
				addHit((SearchHit) hit);
			}

			public void addHit(SearchHit hit) {
				try {
					final ParserPath path = hit.getPath();
					// Hits whose path does not resolve to a file in the project are dropped
					// without creating a match.
					final IFile file = DVTFileUtils.getInstance().resolveRelativeFile(project, path.path);
					if (file == null) {
						return;
					}

					LineElement lineElem = VlogRfReferencesUtils.createLineElement(file, hit, hit.getOwner());
					lineElem.setLabel(hit.getDescription());
					lineElem.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());
					lineElem.setRWKind(hit.getRWKind());

					int length = hit.getRank();
					FileMatch match = new FileMatch(file, hit.getEndOffset(), length, hit.isContextual(), lineElem,
							hit.isSuppressed(), hit.isExact());
					match.setHitType(hit.getHitType());
					match.setInstanceElement(hit.getInstance());
					match.setMarked(hit.isInherited());
					match.setText(hit.getNote());
					match.setOperatorSide(hit.getOperandSide());
					match.setReported(hit.isReported());
					match.setDirty(hit.isVisited());
					match.setIsElaborationHit(hit.isNotified());
					match.setLocked(hit.isChecked());
					match.setHid(hit.getHid());
					// The match's owning definition is the instance's declaration when the hit has
					// an instance, otherwise the scope found at the hit's path and offsets.
					if (hit.getInstance() != null) {
						match.setDefElement(hit.getInstance().getDeclaration());
					} else {
						match.setDefElement(RfSearchUtils.getScope(project, path, hit.getEndOffset(),
								hit.getStartOffset()));
					}
					// The duplicate check comes after the match is built, so a repeated hit is
					// resolved again but added to matchMap only once, as decided by SearchHit
					// equality.
					if (hits.contains(hit))
						return;
					hits.add(hit);
					RfSearchUtils.addMatchesForRename(matchMap, match, file);
				} catch (Exception dvte) {
					DVTLogger.INSTANCE.logError(dvte);
				}
			}

			@Override
			public Set<SearchHit> getMatches() {
				return hits;
			}
		};

		HashMap<IResource, Match[]> matches = new HashMap<IResource, Match[]>();
		Map searchScope = scopeCalculator.getFilesByProject();

		pm = pm == null ? new NullProgressMonitor() : pm;
		FileSynchedAndAvailableManager fileSyncManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchScope), pm);
		boolean ignoreMacroMatches = PrefConst.getDisableHitInsideMacroArgument();
		RfSearchUtils.computeReferences(listener, project, element,
				RfTypesResolver.forProject(element, element.getRfProject(), 8), element.getName(),
				pm, searchScope, fileSyncManager, true, true, false, false, ignoreMacroMatches);

		// The per-file lists become arrays so the info holds the Match[] map that validateInfo
		// later reads back.
		for (Map.Entry<IFile, List<BaseFileMatch>> entry : matchMap.entrySet()) {
			matches.put(entry.getKey(), entry.getValue().toArray(new BaseFileMatch[0]));
		}
		final DVTRenameRefactorInfo info = getInfo();
		info.setMatches(matches);

		// Only a rename that also renames a file goes further: a missing or already failing file
		// info stops here, and one that passes runValidation has its file changes prepared only
		// when TestHelper reports a plugin path. The returned status carries an error only from
		// the failed source file lookup above.
		if (!(info instanceof VlogRenameWithFileInfo))
			return status;
		VlogRenameWithFileInfo vlogInfo = (VlogRenameWithFileInfo) info;
		VlogRenameFileInfo fileInfo = vlogInfo.getFileInfo();
		if (fileInfo == null || fileInfo.getStatus().getSeverity() == IStatus.ERROR)
			return status;
		fileInfo.runValidation();
		if (fileInfo.getStatus().getSeverity() == IStatus.ERROR)
			return status;

		if (TestHelper.isPluginPathSet())
			vlogInfo.prepareFileChanges();
		return status;
	}

	@Override
	public IStatus validateInfo(DVTRenameRefactorInfo info) {
		String newName = info.getSearchText();

		// Whether the editor is a VlogAmsEditor is passed on to the keyword check, together with
		// the new name as typed.
		boolean isAmsEditor = info instanceof VlogRenameRefactorInfo
				&& ((VlogRenameRefactorInfo) info).getEditor() instanceof VlogAmsEditor;

		if (VlogRfReferencesUtils.isPredefinedName(newName, isAmsEditor)) {
			return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
					MessageFormat.format("New name{0} is a keyword.", ""));
		}

		IRfNamedElement element = info.getElement();
		// Without an element the dialog gets a cancel status, and an element whose enclosing scope
		// is not a named element skips all conflict checks.
		if (element == null)
			return Status.CANCEL_STATUS;

		if (!(element.getEnclosingScope() instanceof IRfNamedElement))
			return Status.OK_STATUS;

		IProject project = info.getProject();
		HashMap<IResource, Match[]> matches = info.getMatches();
		// res1 checks the new name inside the enclosing scope, and res2 checks the scopes of the
		// stored matches.
		IStatus res1 = VlogRfReferencesUtils.checkNewName(newName, project, element,
				(IRfNamedElement) element.getEnclosingScope(), false);

		IStatus res2 = checkNameConflicts(newName, project, element, matches);

		// Statuses are compared by identity with Status.OK_STATUS. If both fail, or if res1 is OK,
		// the result is res2. If only res1 fails and it is a NameConflictStatus, it is returned
		// when its first conflict lies in the element's enclosing scope; otherwise res2, which is
		// OK, is returned. Any other failing res1 is returned as is.
		if (res2 == Status.OK_STATUS || res1 == Status.OK_STATUS)
			return res1 != Status.OK_STATUS ? ((res1 instanceof NameConflictStatus) ? VlogRfReferencesUtils
					.isInEnclosingScope(element, (IRfNamedElement) ((NameConflictStatus) res1).getConflicts().get(0))
							? res1 : res2
					: res1) : res2;

		return res2;
	}

	/**
	 * Checks if renaming an element causes name conflicts.
	 */
	protected IStatus checkNameConflicts(String newName, IProject project, IRfNamedElement element,
			HashMap<IResource, Match[]> matches) {
		// Uses the matches stored by checkConditions; with none, or with an enclosing scope that
		// is not a named element, there is nothing to compare.
		if (matches == null || matches.isEmpty())
			return Status.OK_STATUS;
		if (!(element.getEnclosingScope() instanceof IRfNamedElement))
			return Status.OK_STATUS;

		for (Match[] fileMatches : matches.values()) {
			if (fileMatches != null && fileMatches.length != 0)
				for (Match m : fileMatches) {
					IRfNamedElement sc = null;
					if (m instanceof BaseFileMatch) {
						BaseFileMatch vm = (BaseFileMatch) m;
						// Skipped are matches that isRelevantMatch accepts, matches with no
						// definition element, and matches whose definition is the enclosing scope
						// or the element itself; the enclosing scope is already covered by the
						// res1 check in validateInfo.
						if (isRelevantMatch(vm))
							continue;
						IRfDefElement de = vm.getDefElement();
						if (de == null)
							continue;
						sc = de.getNamedElement();
						if (sc == element.getEnclosingScope() || sc == element)
							continue;

						// The first conflict found ends the scan with one general error, and the
						// conflicting element is not reported.
						IStatus status = VlogRfReferencesUtils.checkNewName(newName, project, element, sc, true);
						if (status instanceof NameConflictStatus)
							return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
									"The rename operation results in name conflicts.");
					}
				}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns <code>true</code> if the match is a declaration, a read access or
	 * a reportable match; such matches are skipped when checking for name
	 * conflicts.
	 */
	protected boolean isRelevantMatch(BaseFileMatch m) {
		return m.isDeclarationOnly() || m.isReported() || m.isInScope();
	}

	/**
	 * Creates <code>DVTTextFileChange</code> and adds it to composite change
	 */
	@Override
	public DVTTextFileChange addFileChange(IFile file, CompositeChange parent) {
		// A fresh MultiTextEdit is set as the root so the edits added later for this file's
		// matches gather under it, and the change is added to parent before it is returned for
		// those calls.
		VlogTextFileChange dvtChange = getFileChange(file);
		dvtChange.setEdit(new MultiTextEdit());
		parent.add(dvtChange);
		return dvtChange;
	}

	@Override
	public void addFileMatches(IFile containingFile, Match[] matches, CompositeChange parent, DVTTextFileChange change,
			boolean includeDefinitions) {
		// The info must be a VlogRenameRefactorInfo; any other info type fails here with a
		// ClassCastException.
		VlogRenameRefactorInfo info = (VlogRenameRefactorInfo) getInfo();
		// Implicit and dot-star matches are grouped by instance up front, because their edits are
		// made per instance rather than per match.
		Map implicitMatchesMap = VlogRfReferencesUtils.getDotStarImplicitMatches(matches);

		for (Match match : matches) {
			if (match instanceof BaseFileMatch) {
				BaseFileMatch fileMatch = (BaseFileMatch) match;
				String text = RfReferencesUtils.getFileMatchString(fileMatch);
				IRfInstanceElement instance = fileMatch.getInstanceElement();
				// Only implicit or dot-star matches whose instance is an RfInstance reach the cast.
				if (instance instanceof RfInstance && (fileMatch.isImplicit() || fileMatch.isDotstar())) {
					RfInstance instance_ = (RfInstance) instance;
					List<BaseFileMatch> implicitMatches = (List<BaseFileMatch>) implicitMatchesMap.get(instance_);
					// The first match of an instance makes the edits for the whole group and
					// removes it. With three implicit matches on one instance, the first passes
					// all three to createReplaceEdits, and the other two find no group and add
					// nothing.
					if (implicitMatches != null) {
						createReplaceEdits(info, implicitMatches, change, text, instance);
						implicitMatchesMap.remove(instance_);
					}
				} else if (fileMatch.isDeclarationOnly()) {
					// Matches flagged isDeclarationOnly are not renamed; a comment built for the
					// macro hit is inserted through the macro-call handler instead.
					InsertEdit warning_message = VlogRfReferencesUtils.createCommentForMacroHit(fileMatch, info,
							getInfo().getElement());
					RfGUIReferencesUtils.handleHitInsideMacroCall(change, warning_message, text);
				} else {
					// All other matches go to the subclass with the display form of the new name
					// for that match's escaping and a region from 0 spanning the match length.
					applyMatch(change, fileMatch,
							getInfo().getDisplaySearchText(fileMatch.isEscaped()), text, new Region(0,
									fileMatch.getLength()), includeDefinitions);
				}
			}
		}
	}

	protected VlogTextFileChange getFileChange(IFile file) {
		if (!(getInfo() instanceof VlogRenameWithFileInfo))
			return createFileChange(file);
		VlogRenameWithFileInfo info = (VlogRenameWithFileInfo) getInfo();
		VlogRenameFileInfo renameFileInfo = info.getFileInfo();
		// The change that also carries the new file is used only for the file being renamed, and
		// only when the info reports it unsafe to rename; every other file gets a plain change.
		if (renameFileInfo == null || !renameFileInfo.getFile3().equals(file) || !info.isUnsafeToRename())
			return createFileChange(file);
		return new VlogTextFileChange(file.getName(), file, renameFileInfo.getNewFile());
	}

	protected VlogTextFileChange createFileChange(IFile file) {
		return new VlogTextFileChange(file.getName(), file);
	}

	protected abstract void applyMatch(DVTTextFileChange change, BaseFileMatch match, String newName, String orgText,
			IRegion region, boolean includeDefinitions);

	@Override
	protected DVTTextFileChange createTextFileChange(IFile file) {
		return getFileChange(file);
	}

	// The base's first set goes to addFileMatches here, which this delegate implements.
	@Override
	public void addMatches(IFile file, Match[] matches, CompositeChange parent, DVTTextFileChange change,
			boolean includeDefinitions) {
		addFileMatches(file, matches, parent, change, includeDefinitions);
	}

}
