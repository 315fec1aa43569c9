/*
 * Implements the VHDL rename across the design hierarchy. checkConditions runs the hierarchy
 * search and turns each reported hit into a FileMatch. It groups those matches per file, stores
 * them on the refactor info, then adds ambiguity, conflict and duplicate-name warnings. Matches
 * that a duplicate name applies to are marked not visible there, and addMatches skips invisible
 * matches when it builds replace edits. addMatches and addEdit file every edit under a change
 * category in which side-effect matches come first. validateInfo rejects a new name that is a VHDL
 * 2008 keyword.
 */
package ro.evvono.vhdldt.ui.refactor.rename;

import java.util.Collection;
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
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfGUIReferencesUtils;
import ro.evvono.vhdldt.ui.preferences.PrefConst;
import ro.evvono.vhdldt.ui.search.text.FileMatch;

/**
 * Rename across design hierarchy delegate for VHDL.
 */
public class VhdlRenameAcrossDesignHierarchyDelegate extends VhdlRenameDelegate {

	/**
	 * @param parent
	 *            parent refactor info
	 */
	public VhdlRenameAcrossDesignHierarchyDelegate(DVTRenameRefactorInfo parent) {
		// The useScopeInfo flag is passed as false for this delegate.
		super(parent, false);
	}

	/**
	 * Always succeeds; the real checks, including the hierarchy search, run in
	 * checkConditions.
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		return new RefactoringStatus();
	}

	/**
	 * Turns one file's matches into edits on textFileChange. Dot-star and implicit connection hits
	 * are handed to createReplaceEdits once per instance. Declaration-only hits get an inserted
	 * comment instead of a rename. Every other visible hit gets a ReplaceEdit with the new name
	 * and a change group.
	 */
	@Override
	public void addMatches(final IFile file, Match[] matches, CompositeChange rootChange,
			final DVTTextFileChange textFileChange, boolean inComments) {

		DVTRenameRefactorInfo renameInfo = getRefactorInfo();
		String newName = renameInfo.getSearchText();

		// Groups the dot-star and implicit matches by their instance, so that one instance's
		// connection can be rewritten with all of its hits at once.
		Map<IRfInstanceElement, List<BaseFileMatch>> matchesPerInstance = RfReferencesUtils
				.getDotStarImplicitMatches(matches);

		for (Match match : matches) {
			if (!(match instanceof BaseFileMatch)) {
				continue;
			}
			BaseFileMatch fileMatch = (BaseFileMatch) match;
			LineElement lineElement = fileMatch.getLineElement();
			if (lineElement == null) {
				continue;
			}
			// A hit whose tag already equals the new name would be a no-op replace, so it is left
			// out.
			if (newName.equals(lineElement.getTag())) {
				continue;
			}
			String matchString = RfReferencesUtils.getFileMatchString(fileMatch);
			// check if the hit is inside a .* or implicit connection
			IRfInstanceElement instance = fileMatch.getInstanceElement();
			// Implicit hits take this branch even when they have no instance element, and the map
			// is then looked up with that instance as the key.
			if ((instance != null && fileMatch.isDotstar()) || fileMatch.isImplicit()) {
				List<BaseFileMatch> matchesOfInstance = matchesPerInstance.get(instance);
				if (matchesOfInstance != null) {
					createReplaceEdits(renameInfo, matchesOfInstance, textFileChange, matchString,
							instance);
					// Removing the instance makes later hits of the same instance find no list, so
					// its connection edits are created only once.
					matchesPerInstance.remove(instance);
				}
			} else if (fileMatch.isDeclarationOnly()) {
				// A declaration-only hit is not replaced; a comment insert is built for it and
				// handed to the macro-call handling together with the match text.
				InsertEdit insertEdit = RfReferencesUtils.createCommentForMacroHit(fileMatch, renameInfo,
						lineElement.getElement());
				VHDLRfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, insertEdit, matchString);
			} else {
				// Matches cleared by checkConditions, because of duplicates or ambiguity, are
				// skipped here.
				if (!fileMatch.isVisible()) {
					continue;
				}
				ReplaceEdit replaceEdit = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), newName);
				textFileChange.addEdit(replaceEdit);
				boolean sideEffectMatch = VHDLRfGUIReferencesUtils.isSideEffectMatch(renameInfo.getRenameADHInfo(),
						fileMatch);
				// Category precedence: side-effect first, then in-scope (potential), then
				// comments, then semantic. For example, an in-scope hit that is also a side-effect
				// match is filed as a side-effect match.
				GroupCategorySet gcs = sideEffectMatch ? SIDE_EFFECT_MATCH_SET
						: (fileMatch.isInScope() ? POTENTIAL_MATCH_SET
								: (inComments ? CHANGES_IN_COMMENTS_SET : SEMANTIC_CHANGES_SET));
				TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange,
						new CategorizedTextEditGroup(matchString, replaceEdit, gcs));
				textFileChange.addTextEditChangeGroup(textEditChangeGroup);
			}
		}
	}

	/**
	 * Adds a connection replace edit tied to the tracked region. It differs from the parent
	 * version only in that side-effect matches get their own category.
	 */
	@Override
	public void addEdit(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String newConnection,
			String matchString, IRegion track) {
		ReplaceEdit replaceEdit = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), newConnection);

		textFileChange.addEditRegion(replaceEdit, track);

		// check if the match is a side effect match(inside breadcrumb)
		boolean insideBreadCrumb = VHDLRfGUIReferencesUtils.isSideEffectMatch(getRefactorInfo().getRenameADHInfo(),
				fileMatch);
		// Same precedence as in addMatches, but a plain connection edit gets no category
		// instead of a semantic one.
		GroupCategorySet gcs = insideBreadCrumb ? SIDE_EFFECT_MATCH_SET
				: (fileMatch.isInScope() ? POTENTIAL_MATCH_SET : GroupCategorySet.NONE);
		TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange,
				new CategorizedTextEditGroup(matchString, replaceEdit, gcs));
		textFileChange.addTextEditChangeGroup(textEditChangeGroup);
	}

	/**
	 * Searches the hierarchy and publishes the matches on the refactor info. It returns warnings
	 * and hides matches that a duplicate-name warning applies to. The returned status holds
	 * warnings only and never an error.
	 */
	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm) {
		if (pm != null) {
			pm.setTaskName("Computing matches...");
		}

		RefactoringStatus result = new RefactoringStatus();

		final IProject project = getRefactorInfo().getProject();
		// prepare file scope
		IRfSingleLangProject rfProject = RfManager.getInstance().getRfProject(project);
		// If getSourceFiles throws, the error is logged and fileExtensions stays null.
		String[] fileExtensions = null;
		try {
			fileExtensions = BaseReferencesInWorkspaceAction.getSourceFiles(rfProject);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		FileTextSearchScope
				.newSearchScope(new IResource[] { getRefactorInfo().getCurrentResource() }, fileExtensions, false);

		// prepare input param for search
		IRfNamedElement namedElement = getRefactorInfo().getElement();
		// Shared by every listener callback, so a hit reported more than once is only added to
		// renameMatches the first time.
		final Set<SearchHit> alreadyReportedHits = new HashSet<SearchHit>();
		final Map<IFile, List<BaseFileMatch>> renameMatches = new HashMap<IFile, List<BaseFileMatch>>();

		// The search reports hits through this listener, which fills renameMatches file by file.
		IReportHitsListener<SearchHit> renameAcrossHierarchyHitsListener = new IReportHitsListener<SearchHit>() {

			@Override
			public void addMatch(SearchHit match) {
				try {
					ParserPath parserPath = match.getPath();
					IFile file = DVTFileUtils.getInstance().getFile(project, parserPath.path);
					LineElement element = new LineElement(file, match.getStartOffset(), match.getEndOffset(), match.getSearchText(),
							match.getOwner());
					// VHDL: set extra info
					element.setLabel(match.getDescription());
					element.setMatchInfo(match.getContextText(), match.getContextIndex(),
							match.isContextual());
					element.setRWKind(match.getRWKind());
					int matchLength = match.getRank();
					FileMatch fileMatch = new FileMatch(file, match.getEndOffset(), matchLength,
							match.isContextual(), element, match.isSuppressed(), match.isExact());
					fileMatch.setHitType(match.getHitType());
					// set the instance element if it has one
					IRfInstanceElement instance = match.getInstance();
					fileMatch.setInstanceElement(instance);
					fileMatch.setConnectedElement(match.getConnectedElements());
					fileMatch.setOperatorSide(match.getOperandSide());
					// A hit inside an instance takes that instance's declaration as its def
					// element. Any other hit takes the scope that encloses its offset range.
					if (instance != null) {
						fileMatch.setDefElement(instance.getDeclaration());
					} else {
						fileMatch.setDefElement(
								RfSearchUtils.getScope(project, parserPath, match.getStartOffset(), match.getEndOffset()));
					}
					// The FileMatch is built before this check, but a repeated hit returns here
					// and never reaches renameMatches.
					if (alreadyReportedHits.contains(match)) {
						return;
					}
					alreadyReportedHits.add(match);
					RfSearchUtils.addMatchesForRename(renameMatches, fileMatch, file);
				} catch (Exception e) {
					// Any failure while converting one hit is logged and only that hit is dropped;
					// the search goes on.
					DVTLogger.INSTANCE.logError(e);
				}

			}

			public Set<SearchHit> getMatches() {
				return alreadyReportedHits;
			}
		};

		RenameAcrossHierarchyInfo rename = getRefactorInfo().getRenameADHInfo();
		// A null monitor is replaced by a NullProgressMonitor, so the search always receives one.
		RfSearchUtils.searchAcrossDesignHierarchy(namedElement, rename, renameAcrossHierarchyHitsListener, project,
				pm == null ? new NullProgressMonitor() : pm, true, true, true);

		HashMap<IResource, Match[]> matches = new HashMap<IResource, Match[]>();

		for (Map.Entry<IFile, List<BaseFileMatch>> entry : renameMatches.entrySet()) {
			// Turns each file's list into an array, since setMatches takes a map from resource to
			// Match array.
			matches.put(entry.getKey(), entry.getValue().toArray(new BaseFileMatch[] {}));
		}
		// set the new matches
		this.getRefactorInfo().setMatches(matches);
		// In test mode no ambiguity or conflict warnings are computed. The duplicate warnings
		// below are also not added in test mode.
		if (!TestHelper.isTestMode()) {
			VHDLRfGUIReferencesUtils.computeAmbiguityWarnings(rename, result, project);
			VHDLRfGUIReferencesUtils.computeConflictingWarnings(rename, result, project);
		}
		// --------- end of computing matches

		// --------- compute duplicate element warnings
		Collection<Match[]> renamedMatches = matches.values();

		// The map is newly built, so values() is never null; it is empty only when the search
		// reported no usable hits, and then just the earlier warnings are returned.
		if (renamedMatches == null || renamedMatches.isEmpty()) { // testing if are matches to rename
			return result;
		}

		String newName = getRefactorInfo().getSearchText();

		// Keeps each duplicate-element message so it becomes a warning only once; later matches
		// with the same message are still hidden.
		Set<String> existingDuplicateMatches = new HashSet<>();

		Collection<Set<IRfNamedElement>> ambiguousElements = rename.getScopeUsages().values();

		for (Match[] matchs : renamedMatches) {

			if (matchs == null || matchs.length == 0) { // testing if match exists
				continue;
			}

			for (Match match : matchs) {
				if (!(match instanceof BaseFileMatch)) {
					continue;
				}
				BaseFileMatch fileMatch = (BaseFileMatch) match;
				LineElement lineElement = fileMatch.getLineElement();
				if (lineElement == null) {
					continue;
				}
				IRfNamedElement namedElementMatch = lineElement.getElement();
				if (namedElementMatch == null) {
					continue;
				}
				// Same skip as in addMatches, so hits already carrying the new name produce
				// no conflict warning.
				if (newName.equals(lineElement.getTag())) {
					continue;
				}
				// Checks whether the new name clashes with another element in the enclosing scope
				// of this match.
				IStatus checkOtherElements = RfSearchUtils.getConflictingStatus(newName, getRefactorInfo().getProject(),
						namedElementMatch, namedElementMatch.getEnclosingScope());
				if (checkOtherElements instanceof NameConflictStatus) {

					List<IRfFieldElement> candidates = ((NameConflictStatus) checkOtherElements).getConflicts();

					// If the conflict list is null or contains the matched element itself, no
					// duplicate is reported, and the match goes on to the ambiguity check.
					if (candidates != null && !candidates.contains(namedElementMatch)) {
						// the conflicting element is not the match itself, so the match is not renamed
						String duplicateMessage = RfSearchUtils.getDuplicateElementsMessage(namedElementMatch,
								getRefactorInfo().getProject(), candidates);
						if (duplicateMessage != null && !existingDuplicateMatches.contains(duplicateMessage)) {
							existingDuplicateMatches.add(duplicateMessage);
							RefactoringStatusContext nameConflictContext = VHDLRfGUIReferencesUtils
									.computeContext((NameConflictStatus) checkOtherElements);
							if (!TestHelper.isTestMode()) {
								result.addWarning(duplicateMessage, nameConflictContext);
							}
							// Hidden whether or not a new warning was added, so addMatches creates
							// no edit for it.
							fileMatch.setVisible(false);
						} else {
							fileMatch.setVisible(false); // do not rename matches to which a duplicate warning applies
						}
						continue;
					}
				}
				// Only matches still visible after the duplicate check are checked for ambiguity
				// against the scope usages.
				if (fileMatch.isVisible()) { //check ambiguous match
					VHDLRfGUIReferencesUtils.checkAmbiguousMatch(ambiguousElements, fileMatch);
				}
			}
		}
		return result;
	}
	
	/**
	 * Check if new name is free of language specific problem.
	 * 
	 * @param refactorInfo
	 *            : the current refactoring info
	 * @return an error status if the new name is a VHDL 2008 keyword, OK otherwise
	 */
	@Override
	public IStatus validateInfo(DVTRenameRefactorInfo refactorInfo) {

		// Returns OK unless every guard below passes and the lower-cased new name equals an entry
		// of the VHDL 2008 keyword list.
		String newName = refactorInfo.getSearchText();

		// With no new name, no element or a declaration that is not an RfDefElement, there is
		// nothing to check, and OK is returned.
		if (newName == null) {
			return Status.OK_STATUS;
		}
		IRfNamedElement element = refactorInfo.getElement();

		if (element == null) {
			return Status.OK_STATUS;
		}

		// The new name is compared in lower case, so "Foo" and "FOO" both match a keyword entry
		// written as "foo".
		newName = newName.toLowerCase();

		IRfDefElement defElement = element.getDeclaration();

		if (!(defElement instanceof RfDefElement)) {
			return Status.OK_STATUS;
		}

		// Only declarations parsed with VHDL 1076-2008 syntax are checked; other syntaxes return
		// OK.
		if (((RfDefElement) defElement).getLanguageSyntax() != IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008) {
			return Status.OK_STATUS;
		}

		String[] words = PrefConst.getKeywords2008();

		for (int i = 0; i < words.length; i++) {
			if (words[i].equals(newName)) {
				return new Status(IStatus.ERROR, "ro.evvono.vhdldt", "New name is a VHDL 2008 keyword."); //$NON-NLS-1$
			}
		}

		return Status.OK_STATUS;
	}
}
