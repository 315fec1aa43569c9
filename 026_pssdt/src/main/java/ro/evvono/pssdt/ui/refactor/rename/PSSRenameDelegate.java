package ro.evvono.pssdt.ui.refactor.rename;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.ui.refactor.PSSTextFileChange;
import ro.evvono.pssdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.pssdt.ui.search.SearchQueryProvider;

/**
 * Renames a PSS element and its references: all the occurrences of the declaration found by a
 * references search in the project of the element are renamed along with it.
 */
public class PSSRenameDelegate extends DVTRenameDelegate
{
	/**
	 * Content type whose file extensions limit the reference search.
	 */
	private static final String PSS_CONTENT_TYPE = "ro.evvono.pssdt.PSSSource";

	/**
	 * @param info			Information provided by the user.
	 * @param useScopeInfo	Passed on to the base delegate.
	 */
	public PSSRenameDelegate(DVTRenameRefactorInfo info, boolean useScopeInfo)
	{
		super(info, useScopeInfo);
	}

	/**
	 * Searches the references of the element in its project and stores them, per file, as the
	 * matches of the refactor info.
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
	{
		RefactoringStatus result = new RefactoringStatus();
		// Only a PSSRenameRefactorInfo is accepted; any other info type fails with a
		// ClassCastException.
		PSSRenameRefactorInfo renameInfo = (PSSRenameRefactorInfo) getInfo();
		IProject project = renameInfo.getProject();
		String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType(PSS_CONTENT_TYPE, false);
		// The scope is only the project's own resources with the PSS extensions; derived resources
		// are left out.
		FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);
		ReferenceSearchPageInput input = new ReferenceSearchPageInput(renameInfo.getNamedElement(), true, false, true, searchScope);
		ISearchQuery query = new SearchQueryProvider(/* limit to */1, /* search for */4, true, true).createQuery(input);
		// Without a query the rename stops with an error and no matches are stored.
		if (query == null)
		{
			result.addError("Could not search for references to " + renameInfo.getLabel());
			return result;
		}
		// The search runs at once on the caller's monitor, and its results are read right after.
		query.run(pm);
		// One entry per file, holding all of that file's matches.
		HashMap<IResource, Match[]> res = new HashMap<>();
		ISearchResult searchResult = query.getSearchResult();
		// A result of any other kind leaves the map empty, so nothing is renamed and no error is
		// reported.
		if (searchResult instanceof AbstractTextSearchResult)
		{
			AbstractTextSearchResult textResult = (AbstractTextSearchResult) searchResult;
			for (Object el : textResult.getElements())
			{
				if (el instanceof IResource)
				{
					res.put((IResource) el, textResult.getMatches(el));
				}
			}
		}
		// Replaces the matches of any earlier check, since checkConditions runs the whole search
		// again.
		renameInfo.setMatches(res);
		return result;
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm)
	{
		// The search runs again, so the final check reflects the files as they are at that moment.
		return checkInitialConditions(pm);
	}

	/**
	 * Valid when there is an element to rename; any new name is accepted.
	 */
	@Override
	protected IStatus validate(DVTRenameRefactorInfo refactorInfo)
	{
		// A missing info or element is an error; the new name itself is never checked here.
		if (refactorInfo == null || refactorInfo.getElement() == null)
		{
			return new Status(IStatus.ERROR, "ro.evvono.pssdt", "No element to rename");
		}
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus validateInfo(DVTRenameRefactorInfo info)
	{
		return validate(info);
	}

	@Override
	protected DVTTextFileChange createTextFileChange(IFile file)
	{
		// The file's name labels the change.
		return new PSSTextFileChange(file.getName(), file);
	}

	/**
	 * Replaces each match by the new name; every edit is grouped as a semantic change.
	 */
	@Override
	public void addMatches(IFile file, Match[] matches, CompositeChange parentChange, DVTTextFileChange textFileChange,
			boolean partitioned)
	{
		// An empty array adds no edits.
		for (Match match : matches)
		{
			// Only file matches give an edit; any other match is skipped.
			if (match instanceof BaseFileMatch)
			{
				BaseFileMatch fileMatch = (BaseFileMatch) match;
				// The matched text is read before the edit is made, so it can label the change group.
				String occurence = RfReferencesUtils.getFileMatchString(fileMatch);
				// Matches must not overlap, since each is replaced at its offset and length.
				ReplaceEdit textChange = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), getInfo().getSearchText());
				textFileChange.addEdit(textChange);
				// The group is labelled with the old text read before the edit.
				addEditGroup(textFileChange, fileMatch, occurence, false, textChange, SEMANTIC_CHANGES_SET);
			}
		}
	}

}
