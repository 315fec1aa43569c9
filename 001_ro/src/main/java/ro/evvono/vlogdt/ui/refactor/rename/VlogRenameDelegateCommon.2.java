/*
 * Shared base for Verilog rename delegates: it finds every reference to the element being renamed,
 * checks the new name, and turns the matches into text file changes. checkInitialConditions runs
 * the reference search through an anonymous listener that converts each distinct hit into a file
 * match grouped by file, then stores the per-file match arrays on the refactor info. validate and
 * checkNameConflicts read those stored matches to reject keywords and name clashes. addFileChange,
 * createChange and addFileMatches build one change per file, choose a file-renaming change where
 * it applies, and leave the ordinary replace edit to subclasses through replaceMatch.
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

/**
 * 
 * Base delegate for rename refactoring.
 * 
 * 
 */
abstract public class VlogRenameDelegateCommon extends DVTRenameDelegate
{
	protected VlogRenameDelegateCommon(DVTRenameRefactorInfo info, boolean wholeWorkspaceAction)
	{
		super(info, wholeWorkspaceAction);
	}

	/**
	 * Check initial conditions related to rename
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
	{
		RefactoringStatus result = new RefactoringStatus();

		final IProject project = getRefactorInfo().getProject();

		IRfNamedElement elementToRename = getRefactorInfo().getElement();
		RfProject rfProject = RfManager.getInstance().getProject(project);
		List<BaseFileMatch> fm = null;
		String[] natures = null;
		try
		{
			// A CoreException while reading the project natures ends the check at once with an
			// error; this is the only path that puts an error into the returned result.
			natures = BaseReferencesInWorkspaceAction.getProjectNatures(rfProject);
		}
		catch (CoreException e)
		{
			result.addError("Could not search for references to " + getRefactorInfo().getLabel());
			return result;
		}

		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(
				new IResource[]
				{ getRefactorInfo().getCurrentResource() }, natures, false);
		
		// The scope limited to the current resource is used only when getFlag() is true; otherwise
		// the calculator receives a null scope.
		FilesAndProjectsOfScopeCalculator filesScope = getFlag() ?
						new FilesAndProjectsOfScopeCalculator(scope)
						: new FilesAndProjectsOfScopeCalculator(null);
		// allMatches collects the converted matches per file, and hitsToIgnore records every hit
		// already accepted; the listener below fills both, and the code after the search reads
		// them.
		final Map<IFile, List<BaseFileMatch>> allMatches = new HashMap<IFile, List<BaseFileMatch>>();
		final Set<SearchHit> hitsToIgnore = new HashSet<SearchHit>();
		IReportHitsListener hitsListener = new IReportHitsListener()
		{
			// Converts one search hit into a FileMatch that carries the hit's line text, column
			// range, flags and state bits. Hits whose path has no file in the project are dropped,
			// and any exception is logged, so one bad hit does not stop the others.
			public void reportHit(SearchHit _hit)
			{
				try
				{
					ParserPath _path = _hit.getParserPath();

					IFile _file = DVTFileUtils.getInstance().getFile(project, _path.path);

					if (_file == null)
					{
						return;
					}
					LineElement lineElement = VlogRfReferencesUtils.createLineElement(_file, _hit, _hit.getLineText());
					lineElement.setContextInfo(_hit.getContextInfo());
					lineElement.setMatchRange(_hit.getStartColumn(), _hit.getEndColumn(), _hit.getLength());
					lineElement.setFlags(_hit.getFlags());

					int offsetInLine = _hit.getOffsetInLine();

					FileMatch fileMatch = new FileMatch(_file, _hit.getOffset(), offsetInLine, _hit.getLength(), lineElement, _hit.getStartLine(), _hit.getEndLine());
					fileMatch.setHitType(_hit.getHitType());
					fileMatch.setHid(_hit.getHid());
					fileMatch.setRegular(_hit.isRegular());
					fileMatch.setOperatorSide(_hit.getOperatorSide());
					fileMatch.setInstanceElement(_hit.getInstanceElement());
					fileMatch.setMarked(_hit.isMarked());
					fileMatch.setReported(_hit.isReported());
					fileMatch.setDirty(_hit.isDirty());
					fileMatch.setLocked(_hit.isLocked());
					fileMatch.setVisible(_hit.isVisible());
					// A hit with a hierarchical id takes that id's declaration as its defining
					// element; otherwise the element is looked up from the file path, line and
					// offset.
					if (_hit.getHid() != null)
					{
						fileMatch.setDefElement(_hit.getHid().getDeclaration());
					}
					else
					{

						fileMatch.setDefElement(RfSearchUtils.getScope(project, _path, _hit.getLineNumber(), _hit.getOffset()));
					}
					// remove all duplicate SearchHit elements so we can have only one occurrence of such object
					if (hitsToIgnore.contains(_hit))
					{
						return;
					}
					hitsToIgnore.add(_hit);
					RfSearchUtils.addMatchesForRename(allMatches, fileMatch, _file);
				}
				catch (Exception e)
				{
					DVTLogger.INSTANCE.logError(e);
				}
			}

			@Override
			public Set<SearchHit> getMatches()
			{
				return hitsToIgnore;
			}

			@Override
			public void addMatch(Object next)
			{
				// Only SearchHit objects are accepted; any other type throws ClassCastException
				// here, outside the catch in reportHit.
				final SearchHit hit = (SearchHit) next;
				reportHit(hit);
			}

		};

		HashMap<IResource, Match[]> mMap = new HashMap<IResource, Match[]>();

		Map searchedProjects = filesScope.calculate();

		// A null monitor is replaced by a NullProgressMonitor, so the file manager and the search
		// always receive a monitor.
		IProgressMonitor monitor = pm != null ? pm : new NullProgressMonitor();

		FileSynchedAndAvailableManager availableFilesManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedProjects), monitor);

		boolean handleDotStarImplicitMatches = PrefConst.handleDotStarImplicitMatches();

		RfSearchUtils.computeReferences(hitsListener, project, elementToRename, RfTypesResolver.resolveTypes(
				elementToRename, elementToRename.getRfProject(), 8), elementToRename.getName(),
				monitor, searchedProjects, availableFilesManager, true, true, false, false, handleDotStarImplicitMatches);

		// Turns each file's list into an array keyed by file, the form that setMatches takes and
		// that validate later reads back through getMatches.
		for (Map.Entry<IFile, List<BaseFileMatch>> entry : allMatches.entrySet())
		{
			mMap.put(entry.getKey(), entry.getValue().toArray(new BaseFileMatch[] {}));
		}

		DVTRenameRefactorInfo refactorInfo = getRefactorInfo();
		refactorInfo.setMatches(mMap);

		// For a rename that also renames a file, an error in the file info's status, either before
		// or after validate, stops here without adding anything to result; in test mode the file
		// changes are prepared at this point.
		if (refactorInfo instanceof  VlogRenameWithFileInfo)
		{
			VlogRenameWithFileInfo info = (VlogRenameWithFileInfo)refactorInfo;
			VlogRenameFileInfo fileInfo = info.getFileInfo();
			if (fileInfo.getStatus().getSeverity() == IStatus.ERROR)
				return result;
			
			fileInfo.validate();
			if (fileInfo.getStatus().getSeverity() == IStatus.ERROR)
				return result;
			
			if (TestHelper.isTestMode())
			    info.prepareFileChanges();
		}

		return result;
	}

	/**
	 * Rejects a keyword with an error, returns CANCEL_STATUS for a null element, and accepts at
	 * once any element whose enclosing scope is not a named element. Otherwise it combines two
	 * checks: a clash inside the element's own scope and a clash at the reference sites.
	 */
	@Override
	public IStatus validate(DVTRenameRefactorInfo refactorInfo)
	{
		String renameString = refactorInfo.getSearchText();
		boolean editorIsVlogAms = (refactorInfo instanceof VlogRenameRefactorInfo) ?
				((VlogRenameRefactorInfo)refactorInfo).getEditor() instanceof VlogAmsEditor : false;
		// The keyword check depends on whether the editor is a VlogAmsEditor; formatted with an
		// empty argument, the message reads "New name is a keyword."
		if (VlogRfReferencesUtils.isKeyword(renameString, editorIsVlogAms))
		{
			return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
					MessageFormat.format("New name{0} is a keyword.", ""));
		}
		IRfNamedElement rfElement = refactorInfo.getElement();
		// if the element is not valid stop the rename
		if (rfElement == null) return Status.CANCEL_STATUS;
		
		Object enclosingScope = rfElement.getEnclosingScope();
		if (!(enclosingScope instanceof IRfNamedElement))
		{
			return Status.OK_STATUS;
		}

		final IProject prj = refactorInfo.getProject();
		HashMap<IResource, Match[]> matches = refactorInfo.getMatches();

		IRfNamedElement namedElement = rfElement;
		IRfNamedElement scope = (IRfNamedElement) enclosingScope;
		IStatus conflictsStatus = VlogRfReferencesUtils.checkNameConflict(renameString, prj, namedElement, scope, false);

		IStatus status = checkNameConflicts(renameString, prj, rfElement, matches);
		// Both comparisons test identity with the shared OK_STATUS, so a separate status object
		// with OK severity counts as not OK. Traced cases: both OK returns OK; only the reference
		// check failing returns that failure; only the scope check failing returns it if it is not
		// a NameConflictStatus, or if isConflicting holds for its first conflict, and otherwise
		// returns OK; both failing returns the reference-site status.
		if (status == Status.OK_STATUS || conflictsStatus == Status.OK_STATUS)
		{
			if (conflictsStatus == Status.OK_STATUS) return status;
			if (!(conflictsStatus instanceof NameConflictStatus)) return conflictsStatus;
			NameConflictStatus nameConflict = (NameConflictStatus) conflictsStatus;

			// Assumes the conflict list holds at least one element; only its first entry is
			// compared.
			if (VlogRfReferencesUtils.isConflicting(rfElement, (IRfNamedElement) nameConflict.getConflicts().get(0))) return conflictsStatus;
		}
		return status;
	}

	/**
	 * Check if there are enclosing scope name conflicts on projects where the references are done.
	 */
	protected IStatus checkNameConflicts(String renameString, final IProject prj, IRfNamedElement namedElement, HashMap<IResource, Match[]> matches)
	{
		// Walks every stored match and returns one generic error at the first defining scope where
		// the new name clashes; with no matches, or when the element's enclosing scope is not a
		// named element, there is nothing to check.
		if (matches == null || matches.isEmpty()) return Status.OK_STATUS;
		Object enclosingScope = namedElement.getEnclosingScope();
		if (!(enclosingScope instanceof IRfNamedElement))
		{
			return Status.OK_STATUS;
		}
		for (Match[] match : matches.values())
		{
			if (match == null || match.length == 0) continue;

			for (Match mat : match)
			{
				if (!(mat instanceof BaseFileMatch)) continue;
				// skip marked, reported or in-scope matches
				if (isRelevantMatch((BaseFileMatch) mat) == true) continue;

				IRfDefElement def = ((BaseFileMatch) mat).getDefElement();
				if (def == null) continue;
				IRfNamedElement defComp = def.getNamedElement();
				// Compared by reference: references defined in the element's own enclosing scope,
				// or by the element itself, are skipped, because validate checks that scope
				// separately.
				if (defComp == enclosingScope || defComp == namedElement) continue;
				IStatus status = VlogRfReferencesUtils.checkNameConflict(renameString, prj, namedElement, defComp, true);
				if (status instanceof NameConflictStatus) return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
						"The rename operation results in name conflicts.");
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Check if a match should be taken into consideration
	 */
	protected boolean isRelevantMatch(BaseFileMatch baseFileMatch)
	{
		// if it's a match that is not marked or
		// reported or inside scope we ignore it
		if (baseFileMatch.isMarked() == false && baseFileMatch.isReported() == false && baseFileMatch.isInScope() == false) return false;
		return true;
	}

	/**
	 * Adds the changes to the rename destination project.
	 */
	@Override
	public DVTTextFileChange addFileChange(IFile file, CompositeChange change)
	{
		// Each file change gets an empty MultiTextEdit as its root edit and is registered in the
		// composite change before being returned.
		VlogTextFileChange deChange = createChange(file);
		MultiTextEdit edit = new MultiTextEdit();
		deChange.setEdit(edit);
		change.add(deChange);
		return deChange;
	}
	
	@Override
	public void addFileMatches(IFile file, Match[] matches, CompositeChange change, DVTTextFileChange deChange, boolean isIgnored)
	{
		// Requires the refactor info to be a VlogRenameRefactorInfo; any other type throws
		// ClassCastException.
		VlogRenameRefactorInfo ri = (VlogRenameRefactorInfo) getRefactorInfo();
		
		// Dot-star and implicit matches are grouped by instance in advance. The first such match
		// of an instance applies the edits for its whole group, and removing the instance from the
		// map makes later matches of that instance find null and add nothing.
		Map<RfInstance, List<BaseFileMatch>> dotStarImplicitMatches = VlogRfReferencesUtils.getDotStarImplicitMatches(matches);
		for (Match match : matches)
		{
			if (!(match instanceof BaseFileMatch)) continue;
			BaseFileMatch fileMatch = (BaseFileMatch) match;
			String matchString = RfReferencesUtils.getFileMatchString(fileMatch);
			IRfInstanceElement instance = fileMatch.getInstanceElement();
			if (instance instanceof RfInstance && (fileMatch.isDotstar() || fileMatch.isImplicit()))
			{
				RfInstance currentInstance = (RfInstance) instance;
				List<BaseFileMatch> list = dotStarImplicitMatches.get(currentInstance);
				if (list != null)
				{
					addMatchEdits(ri, list, deChange, matchString, instance);
					dotStarImplicitMatches.remove(currentInstance);
				}
			}
			else if(fileMatch.isDeclarationOnly())
			{
				String hitCommentForMacroDeclaration = VlogRfReferencesUtils.createCommentForMacroHit(fileMatch, ri, 
						getRefactorInfo().getElement());
				RfGUIReferencesUtils.handleHitInsideMacroCall(deChange, hitCommentForMacroDeclaration, matchString);
			}
			else
			{
				// The replacement text depends on whether the match is ignored; the region passed
				// runs from 0 over the match length.
				String newFinalName = getRefactorInfo().getDisplaySearchText(fileMatch.isIgnored());
				replaceMatch(deChange, fileMatch, newFinalName, matchString, 
						new Region(0, fileMatch.getLength()), isIgnored);
			}
		}
	}
	
	
	/**
	 * ask which is the right file change, for which we will create edits
	 */
	protected VlogTextFileChange createChange(IFile file)
	{
		// Only a file-renaming refactor that targets this very file and reports isUnsafeToRename
		// gets a change that also carries the new file; every other case, including a null file
		// info, gets a plain change.
		DVTRenameRefactorInfo ri = getRefactorInfo();
		if (!(ri instanceof VlogRenameWithFileInfo)) return createPlainChange(file);

		VlogRenameWithFileInfo fri = (VlogRenameWithFileInfo) ri;
		VlogRenameFileInfo fi = fri.getFileInfo();
		if (fi != null && fi.getFile2().equals(file) && fri.isUnsafeToRename())
		{
			return new VlogTextFileChange(file.getName(), file, fi.getNewFile());
		}
		else
		// even if there is a rename, no need for a rename file change
			return createPlainChange(file);
	}

	private VlogTextFileChange createPlainChange(IFile file)
	{
		return new VlogTextFileChange(file.getName(), file);
		
	}


	/**
	 * Subclasses supply the edit for one ordinary match; addFileMatches calls this with the
	 * display text and a region covering the match length.
	 */
	protected abstract void replaceMatch(DVTTextFileChange deChange, BaseFileMatch fileMatch, String finalName, String string,
			IRegion designUnit, boolean b);

	@Override
	protected DVTTextFileChange createFileChange(IFile file)
	{
		// Unlike addFileChange, the change returned here has no MultiTextEdit set and is not added
		// to any composite change.
		return createChange(file);
	}
}
