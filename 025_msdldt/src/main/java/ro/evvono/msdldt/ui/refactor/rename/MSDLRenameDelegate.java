/*
 * Renames an M-SDL element by searching its project for references and turning each file match
 * into a text replacement. checkInitialConditions, which checkConditions also runs, builds a file
 * search over the project's source file extensions. It runs a reference query for the named
 * element and stores the matches per resource in the refactor info. addMatches turns a file's
 * matches into ReplaceEdits on an MSDLTextFileChange created by createTextFileChange. validate
 * accepts every info.
 */
package ro.evvono.msdldt.ui.refactor.rename;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.ui.refactor.MSDLTextFileChange;
import ro.evvono.msdldt.ui.search.ReferenceSearchPageInput;
import ro.evvono.msdldt.ui.search.SearchQueryProvider;
import ro.evvono.msdldt.ui.search.text.FileMatch;
import ro.evvono.msdldt.ui.search.text.FileSearchResult;

/**
 * Implements the rename refactoring for MSDL types, packages, spaces, functions,... basically everything that can be renamed.<br>
 * The basic rules are: When renaming an element, all possible occurrences of that declaration should be renamed along with it.
 *
 */
public class MSDLRenameDelegate extends DVTRenameDelegate {
	/**
	 * Default constructor.
	 * @param info	
	 * 				Information provided by the user.
	 * @param useScopeInfo
	 * 				Passed on to the base delegate.
	 */
	public MSDLRenameDelegate(DVTRenameRefactorInfo info, boolean useScopeInfo) {
		super(info, useScopeInfo);
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate#checkInitialConditions(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		RefactoringStatus result = new RefactoringStatus();
		
		IProject project = getRefactorInfo().getProject();
		// The reflection project's source files decide which file extensions the search covers.
		IRfSingleLangProject rfProject = RfManager.getInstance().getRfProject(project);
		
		String[] fileExtensions = null;
		try {
			fileExtensions = BaseReferencesInWorkspaceAction.getSourceFiles(rfProject);
		} catch (CoreException e) {
			result.addError("Could not search for references to "+getRefactorInfo().getLabel());
			return result;
		}
		// Limits the search to the refactored project and its source extensions; the false flag
		// excludes derived resources.
		FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);
		// The cast requires the refactor info to be an MSDLRenameRefactorInfo, whose named element
		// is the search target.
		ReferenceSearchPageInput input = new ReferenceSearchPageInput(((MSDLRenameRefactorInfo)getRefactorInfo()).getNamedElement(), 
				true, 
				false, 
				true, 
				searchScope);
		
		ISearchQuery query =  new SearchQueryProvider(/*searchfor*/1, 
				/*related elements*/4, 
				true, true).createQuery(input);
		
		// A null query means no search could be built, which is reported with the same error as a
		// failed extension lookup.
		if (query == null) {
			result.addError("Could not search for references to "+getRefactorInfo().getLabel());
			return result;
		}
		
		// ISearchQuery.run executes synchronously on the given monitor, so the result is complete
		// when it is read below.
		query.run(pm);
		
		HashMap<IResource, Match[]> res = new HashMap<IResource, Match[]>();
		FileSearchResult searchResult = (FileSearchResult) query.getSearchResult();
		
		for (Object el : searchResult.getElements()) {
			// Only elements that are resources are kept as keys; matches under any other element
			// are dropped and will not be renamed.
			if (el instanceof IResource) {
				res.put((IResource)el, searchResult.getMatches(el));
			} 
		}
		
		// Replaces the match map even when it is empty; MSDLRenameRefactorInfo.hasPotentialMatches
		// reads this map.
		getRefactorInfo().setMatches(res);
		return result;
	}	
	
	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm) {
		// Reruns the whole search, so the stored matches are rebuilt from the current file
		// contents.
		return checkInitialConditions(pm);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegateCommon#createTextFileChange(org.eclipse.core.resources.IFile)
	 */
	@Override
	protected DVTTextFileChange createTextFileChange(IFile file) {
		// Each changed file gets an MSDLTextFileChange named after the file, and its adapter
		// supplies the change-tree node.
		return new MSDLTextFileChange(file.getName(), file);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegateCommon#addMatches(org.eclipse.core.resources.IFile, org.eclipse.search.ui.text.Match[], org.eclipse.ltk.core.refactoring.CompositeChange, ro.evvono.dvt.ui.refactor.DVTTextFileChange, boolean)
	 */
	@Override
	public void addMatches(IFile file, Match[] matches, CompositeChange rootChange, DVTTextFileChange textFileChange, 
			boolean inDocumentation) {
		for (Match match : matches) {
			// Only FileMatch entries produce edits; other Match types are skipped.
			if (match instanceof FileMatch) {
				FileMatch fileMatch = (FileMatch) match;				
				// The matched text is read before the edit and passed to addEditGroup as the
				// occurrence label.
				String occurence = RfReferencesUtils.getFileMatchString(fileMatch);
				
				// For example, a match at offset 120 with length 5 becomes an edit that replaces
				// those 5 characters with getSearchText().
				ReplaceEdit textChange = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), getRefactorInfo().getSearchText());				
				textFileChange.addEdit(textChange);
				
				// Every edit goes into the semantic changes set, whether or not the match is
				// marked in scope.
				addEditGroup(textFileChange, fileMatch, occurence, inDocumentation, textChange, SEMANTIC_CHANGES_SET);
			}
		}
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegateCommon#validate(ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo)
	 */
	@Override
	protected IStatus validate(DVTRenameRefactorInfo refactorInfo) {
		// Accepts any refactor info; no name checks happen here.
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus validateInfo(DVTRenameRefactorInfo info) {
		// Delegates to validate, so it also returns OK in every case.
		return validate(info);
	}

}
