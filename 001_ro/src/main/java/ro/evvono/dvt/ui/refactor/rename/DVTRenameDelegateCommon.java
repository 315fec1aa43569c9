package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;

public abstract class DVTRenameDelegateCommon {
	
	/** The refactor info */
	protected DVTRenameRefactorInfo info;

	/** The text edit group category for the status/message box for semantic changes group */
	protected static final GroupCategorySet SEMANTIC_CHANGES_SET = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SEMANTIC_CHANGES", "Semantic changes", //$NON-NLS-1$ //$NON-NLS-2$
					"Semantic changes")); //$NON-NLS-1$
	
	/** The text edit group category for the status/message box for potential matches */
	protected static final GroupCategorySet POTENTIAL_MATCH_SET = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.POTENTIAL_MATCH", "Potential match", //$NON-NLS-1$ //$NON-NLS-2$
					"Potential match")); //$NON-NLS-1$
	
	/** The text edit group category for the status/message box for side effect changes */
	protected static final GroupCategorySet SIDE_EFFECT_MATCH_SET = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SIDE_EFFECT_MATCH", "Side effect match", //$NON-NLS-1$ //$NON-NLS-2$
					"Side effect match")); //$NON-NLS-1$
	
	/** The text edit group category for the status/message box for javadoc (comments) changes */
	protected static final GroupCategorySet CHANGES_IN_COMMENTS_SET = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.CHANGES_IN_COMMENTS", "Javadoc comments changes", //$NON-NLS-1$ //$NON-NLS-2$
					"Javadoc comments changes")); //$NON-NLS-1$
	
	/** Decide whether the references must also be updated */
	protected boolean updateReferences;
	
	/**
	 * Class constructor.
	 * 
	 * @param refactorInfo - the refactoring info object
	 * @param updateReferences - decide if all references must also be updated
	 */
	protected DVTRenameDelegateCommon(DVTRenameRefactorInfo refactorInfo, boolean updateReferences) {
		this.info = refactorInfo;
		this.updateReferences = updateReferences;
	}
	
	/**
	 * Gets the info.
	 * 
	 * @return the info
	 */
	public DVTRenameRefactorInfo getInfo() {
		return info;
	}
	
	/**
	 * Is update references.
	 * 
	 * @return true, if is update references
	 */
	public boolean isUpdateReferences() {
		return updateReferences;
	}
	
	/**
	 * Abstract method for checking the required conditions for the refactoring operation.
	 * 
	 * @param pm - the progress monitor
	 * 
	 * @return the refactoring status object that is required for each refactoring operation
	 */
	public abstract RefactoringStatus checkConditions(IProgressMonitor pm);
	
	/**
	 * Abstract method for validating the refactor info. Checks if all required settings are set.
	 * 
	 * @param info - the info object
	 * 
	 * @return the i status, null if valid, an error object associated with the message otherwise
	 */
	protected abstract IStatus validateInfo(DVTRenameRefactorInfo info);
	
	/**
	 * Checks the current refactor status.
	 * 
	 * @return the refactoring status
	 */
	public IStatus checkStatus() {
		return validateInfo(info);
	}
	
	/**
	 * Adds the edit group for a specific change.
	 * 
	 * @param textChange - the presentation object where to add the groups
	 * @param fileMatch - the file match holding the hits
	 * @param text - the text
	 * @param changeInMacro - decide if the macro change must also be updated
	 * @param textEdit - the text edit
	 * @param groupCategorySet - the group category set
	 */
	protected void addEditGroup(DVTTextFileChange textChange,
			BaseFileMatch fileMatch, String text, boolean changeInMacro,
			TextEdit textEdit, GroupCategorySet groupCategorySet) {
		// depending on the priority of the hit it can be assigned to a specific group category
		GroupCategorySet cSet = groupCategorySet;
		// A potential match always wins over the macro flag, so a potential match inside a macro
		// still lands in the potential-match category.
		if (fileMatch.isPotentialMatch()) {
			cSet = POTENTIAL_MATCH_SET;
		} else if (changeInMacro) {
			// Macro hits are filed under the comment-changes category rather than the caller's
			// category.
			cSet = CHANGES_IN_COMMENTS_SET;
		}
		textChange.addTextEditChangeGroup(new TextEditChangeGroup(textChange,
				new CategorizedTextEditGroup(text, textEdit, cSet)));
	}
	
	/**
	 * Adds the text correction change to the presentation object for the replacement of a single hit.
	 * 
	 * @param textFileChange - the presentation object where to add the groups
	 * @param fileMatch - the file match holding the hits
	 * @param oldText - the old text
	 * @param newText - the new text
	 * @param selection - the selection region
	 */
	public void addHitChange(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String oldText, String newText,
			IRegion selection) {
	}
	
	/**
	 * Creates the replace edits for given hits.
	 * 
	 * @param refactoringInfo - the refactor info object
	 * @param matches - the matches
	 * @param textFileChange - the presentation object where to add the groups
	 * @param newName - the new name of the element
	 * @param parent - the parent element
	 * 
	 * @return the list of resulted replace edits
	 */
	public List<ReplaceEdit> createReplaceEdits(DVTRenameRefactorInfo refactoringInfo, List<BaseFileMatch> matches,
			DVTTextFileChange textFileChange, String newName, IRfInstanceElement parent) {
		// Never assigned, so this method always returns null; its real output is the hit changes
		// added to the text file change.
		List<ReplaceEdit> editList = null;
		try {
			// initial variables
			IRfNamedElement elem = refactoringInfo.getElement();
			if (elem == null) {
				return null;
			}
			String oldName = refactoringInfo.getOldName();
			if (oldName == null) {
				return null;
			}
			
			// The result of this call is not used.
			elem.getName();
			// Renaming requires a named enclosing scope; otherwise no edits are produced.
			if (!(elem.getEnclosingScope() instanceof IRfNamedElement)) {
				return null;
			}
 
			for (int i = 0; i < matches.size(); i++) {
				BaseFileMatch fileMatch = matches.get(i);
				
				// handle hit inside macro call (comment) and depending on the size
				if (fileMatch.isInsideMacroCall()) {
					IRfNamedElement macroSelf = fileMatch.getMatchedReference().getMacroElement();
					// if it's a port this will be the instance itself
					if (macroSelf == null) {
						macroSelf = refactoringInfo.getElement();
					}
					RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange,
							RfReferencesUtils.createCommentForMacroHit(fileMatch, refactoringInfo, macroSelf), newName);
					// Macro hits are fully handled by the macro helper and skip the connection
					// handling below.
					continue;
				}
				String text = fileMatch.getMatchedText();
				if (text == null) {
					// Without matched text the element's current name is shown in the hit.
					text = elem.getName();
				}

				// check the hit type and create the corresponding refactor
				if (fileMatch.isDotStarConnection()) {
					// Only logged here; the size check below is what stops processing.
					if (matches.size() > 2) {
						DVTLogger.INSTANCE.logInfo(
								"[" + //$NON-NLS-1$
										"SEARCH FOR REFERENCES" + //$NON-NLS-1$
										"] More than 2 matches found in .*/implicit port connections for instance '" //$NON-NLS-1$
										+ (parent == null ? "null" : parent.getFullNameLabel()) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// With two or more matches for a ".*" connection, nothing is added and
					// processing stops, even for matches after this one.
					if (matches.size() > 1) {
						return null;
					}
					String shownHit = null;
					Region selected = null;
					String hitPrefix = ".*, ."; //$NON-NLS-1$
					if (fileMatch.getOperatorSide() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
						shownHit = hitPrefix + oldName + "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						// The selection covers the old name just after the prefix; for example,
						// with prefix ".*, ." (5 characters) and old name "clk", the region is (5,
						// 3).
						selected = new Region(hitPrefix.length(), oldName.length());
					} else {
						shownHit = hitPrefix + text + "(" + oldName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						// Skips the prefix, the text and the "(" to land on the old name; for
						// example, with text "a" the offset is 5 + 1 + 1 = 7.
						selected = new Region(hitPrefix.length() + text.length() + 1, oldName.length());
					}
					addHitChange(textFileChange, fileMatch, shownHit, newName, selected);
				} else if (fileMatch.isImplicitConnection()) {
					if (matches.size() > 1) {
						// With several implicit matches only the bare old name is offered for this
						// first match, and the loop then ends.
						addHitChange(textFileChange, fileMatch, oldName, newName,
								new Region(0, fileMatch.getLength()));
						return null;
					}
					String shownHit = null;
					Region selected = null;
					if (fileMatch.getOperatorSide() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
						shownHit = oldName + "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						selected = new Region(0, oldName.length());
					} else {
						shownHit = text + "(" + oldName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						// The + 1 skips the "("; for example, with text "sig" and old name "clk"
						// the region is (4, 3).
						selected = new Region(text.length() + 1, oldName.length());
					}
					addHitChange(textFileChange, fileMatch, shownHit, newName, selected);
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and the method falls through to return null.
			DVTLogger.INSTANCE.logError(ex);
		}
		return editList;
	}
	
	/**
	 * Creates the text file change.
	 * 
	 * @param file - the file
	 * 
	 * @return the text file change
	 */
	protected abstract DVTTextFileChange createTextFileChange(IFile file);
	
	/**
	 * Creates the file change and adds it to the parent change.
	 * 
	 * @param file - the file
	 * @param parentChange - the parent change
	 * 
	 * @return the text file change
	 */
	public DVTTextFileChange createFileChange(IFile file, CompositeChange parentChange) {
		DVTTextFileChange textFileChange = null;
		// create file changes for each group of matches for a file
		textFileChange = createTextFileChange(file);
		// An empty MultiTextEdit root is needed so that later replace edits can be added as
		// children.
		textFileChange.setEdit(new MultiTextEdit());
		parentChange.add(textFileChange);
		
		return textFileChange;
	}
	
	/**
	 * Adds the file changes.
	 * 
	 * @param pm - the pm
	 * @param parentChange - the parent change
	 * @param textChanges - the text changes
	 */
	public void addFileChanges(IProgressMonitor pm, CompositeChange parentChange, Map<IFile, DVTTextFileChange> textChanges) {
		
		HashMap<IResource, Match[]> map = info.getMatches();
		// No search result means no file changes are created.
		if (map == null) {
			return;
		}
		boolean isPartitioned = info.isPartitioned();
				
		// create a file change for each file that has matches
		for (Map.Entry<IResource, Match[]> entry : map.entrySet()) {
			// Matches on non-file resources such as folders or projects are skipped.
			if (entry.getKey() instanceof IFile) {
				DVTTextFileChange textFileChange = createFileChange((IFile) entry.getKey(), parentChange);
				textChanges.put((IFile) entry.getKey(), textFileChange);
				if (!isPartitioned) {
					// add the corresponding matches
					addMatches((IFile) entry.getKey(), entry.getValue(), parentChange, textFileChange, false);
				} else {
					// split the matches by containment
					Map<Boolean, List<Match>> partitionMap = Stream.of(entry.getValue()).filter(e -> e instanceof BaseFileMatch).collect(Collectors.partitioningBy(e -> ((BaseFileMatch)e).isContained()));
					// Both lists go into the same text file change; contained matches are added
					// first and flagged as partitioned.
					List<Match> contained = partitionMap.get(Boolean.TRUE);
					if (contained != null && !contained.isEmpty()) {
						// add the corresponding matches
						addMatches((IFile) entry.getKey(), contained.toArray(new Match[0]), parentChange, textFileChange, true);
					}
					List<Match> others = partitionMap.get(Boolean.FALSE);
					if (others != null && !others.isEmpty()) {
						// add the corresponding matches
						addMatches((IFile) entry.getKey(), others.toArray(new Match[0]), parentChange, textFileChange, false);
					}
				}
			}
		}
	}
	
	/**
	 * Abstract method for adding matches to each file change element.
	 * 
	 * @param file - the file
	 * @param value - the value
	 * @param parentChange - the parent change
	 * @param textFileChange - the text file change
	 * @param partitioned - if we need to separate the explicitly assign/port connections only from the rest
	 */
	public abstract void addMatches(IFile file, Match[] value, CompositeChange parentChange,
			DVTTextFileChange textFileChange, boolean partitioned);
}
