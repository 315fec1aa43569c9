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
import org.eclipse.text.edits.InsertEdit;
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
		// The later methods read the same info under the name refactorInfo.
		this.refactorInfo = refactorInfo;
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
		if (fileMatch.isInScope()) {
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
			String oldName = refactoringInfo.getName();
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
				if (fileMatch.isDeclarationOnly()) {
					IRfNamedElement macroSelf = fileMatch.getLineElement().getElement();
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
				String text = fileMatch.getText();
				if (text == null) {
					// Without matched text the element's current name is shown in the hit.
					text = elem.getName();
				}

				// check the hit type and create the corresponding refactor
				if (fileMatch.isDotstar()) {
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
				} else if (fileMatch.isImplicit()) {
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
		boolean isPartitioned = info.hasQualifiedMatches();
				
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
					Map<Boolean, List<Match>> partitionMap = Stream.of(entry.getValue()).filter(e -> e instanceof BaseFileMatch).collect(Collectors.partitioningBy(e -> ((BaseFileMatch)e).isLocked()));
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

    protected DVTRenameRefactorInfo refactorInfo;

    protected boolean flag;

    public DVTRenameRefactorInfo getRefactorInfo() {
        return refactorInfo;
    }

    public boolean getFlag() {
        return flag;
    }

    // The second set of hooks goes to the first by default (checkConditions, validateInfo,
    // createTextFileChange, addMatches), which every language's delegate implements.
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
        return checkConditions(pm);
    }

    protected IStatus validate(DVTRenameRefactorInfo refactorInfo) {
        return validateInfo(refactorInfo);
    }

    public IStatus getStatus() {
        return validate(refactorInfo);
    }

    /**
     * Adds the text edits for the given matches to the specified change file; always returns null.
     */
    @SuppressWarnings("null")
    public List<ReplaceEdit> addMatchEdits(DVTRenameRefactorInfo refactorInfo, List<BaseFileMatch> matches,
            DVTTextFileChange textFileChange, String fileText, IRfInstanceElement hidInstance) {
        try {
            // Every early exit, the loop end and the catch all return null; the edits go straight
            // into textFileChange instead.
            IRfNamedElement element = refactorInfo.getElement();
            if (element == null) {
                return null;
            }

            String newElementName = refactorInfo.getSearchText();
            if (newElementName == null) {
                return null;
            }

            element.getName();
            // Matches are handled only when the element's enclosing scope is itself a named
            // element.
            if (!(element.getEnclosingScope() instanceof IRfNamedElement)) {
                return null;
            }
 
            //do edits according to match
            for (int i = 0; i < matches.size(); i++) {
                BaseFileMatch match = matches.get(i);
                
                // Declaration-only matches are macro call hits: a comment text is built and handed
                // to the macro-call handler, falling back to the refactored element when the line
                // has none.
                if (match.isDeclarationOnly()) {
                    IRfNamedElement lineElement = match.getLineElement().getElement();
                    
                    if (lineElement == null ) {
                        lineElement = refactorInfo.getElement();
                    }
                    
                    InsertEdit macroCallRename = RfReferencesUtils.createCommentForMacroHit(match, refactorInfo, lineElement);
                    
                    RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, macroCallRename, fileText);
                    
                } else {
                
                String oldName = match.getText();
                // Without a recorded original name, the element's current name is used.
                if (oldName == null) {
                    oldName = element.getName();
                }
    
                if (match.isDotstar()) {
                    if (matches.size() > 2) {
                        DVTLogger.INSTANCE.logInfo(
                                "[SEARCH FOR REFERENCES] More than 2 matches found in .*/implicit port connections for instance '" +
                                        (hidInstance == null ? "null" : hidInstance.getFullNameLabel()) + "'");
                    }
    
                    // With more than one match in a wildcard connection nothing further is
                    // renamed, and later matches are skipped too. More than two also logs an info
                    // line first.
                    if (matches.size() > 1) { // Do not rename
                        return null;
                    }
    
                    String replacementString = null;
                    IRegion highlightRegion = null;
    
                    // in implicit port connection
                    String prefix = ".*, .";
    
                    if (match.getOperatorSide() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
                        // E.g. new "b", old "a" gives ".*, .b(a)" with highlight at offset 5,
                        // length 1: the prefix is 5 characters.
                        replacementString = prefix + newElementName + "(" + oldName + ")";
                        highlightRegion = new Region(prefix.length(), newElementName.length());
                    } else {
                        replacementString = prefix + oldName + "(" + newElementName + ")";
                        // The new name follows the old name and "(", so old "a", new "b" gives
                        // ".*, .a(b)" with highlight at 5 + 1 + 1 = 7.
                        highlightRegion = new Region(prefix.length() + oldName.length() + 1, newElementName.length());
                    }
    
                    addHighlight(textFileChange, match, replacementString, fileText, highlightRegion);
                } else if (match.isImplicit()) {
                    if (matches.size() > 1) {
                        // With several implicit matches only the first gets a highlight of the new
                        // name over its own length, then the loop stops.
                        addHighlight(textFileChange, match, newElementName, fileText, new Region(0, match.getLength()));
                        return null;
                    }
                    
                    String replacementString = null;
                    IRegion highlightRegion = null;
    
                    if (match.getOperatorSide() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
                        // E.g. new "b", old "a" gives "b(a)", highlight at 0; the right-hand form
                        // "a(b)" highlights at 1 + 1 = 2.
                        replacementString = newElementName + "(" + oldName + ")";
                        highlightRegion = new Region(0, newElementName.length());
                    } else {
                        replacementString = oldName + "(" + newElementName + ")";
                        highlightRegion = new Region(oldName.length() + 1, newElementName.length());
                    }
    
                    addHighlight(textFileChange, match, replacementString, fileText, highlightRegion);
                } 
                }
            }
            return null;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    public DVTTextFileChange addFileChange(IFile file, CompositeChange compositeChange) {
        DVTTextFileChange textFileChange = createFileChange(file);
        // A MultiTextEdit root lets several edits be added to the same file change later.
        textFileChange.setEdit(new MultiTextEdit());
        compositeChange.add(textFileChange);
        return textFileChange;
    }

    public void createChanges(IProgressMonitor pm, CompositeChange compositeChange,
            Map<IFile, DVTTextFileChange> fileToTextFileChangeMap) {
        HashMap<IResource, Match[]> matches = this.refactorInfo.getMatches();
        if (matches == null) {
            return;
        }

        boolean hasQualifiedMatches = this.refactorInfo.hasQualifiedMatches();
        for (Map.Entry<IResource, Match[]> entrySet : matches.entrySet()) {
            IResource resource = entrySet.getKey();
            // Non-file resources get no change.
            if (!(resource instanceof IFile)) {
                continue;
            }

            DVTTextFileChange textFileChange = addFileChange((IFile) resource, compositeChange);
            fileToTextFileChangeMap.put((IFile) resource, textFileChange);
            // Without locked matches anywhere, every match in the file is renamed normally.
            if (!hasQualifiedMatches) {
                addFileMatches((IFile) resource, entrySet.getValue(), compositeChange, textFileChange, false);
            } else {
                // Non-BaseFileMatch entries are dropped here. Locked matches go through pure text
                // renaming, then the rest normally, both into the same file change.
                @SuppressWarnings("unchecked")
                Map<Boolean, List<Match>> matchesMap = Stream.of(entrySet.getValue()).filter(m -> m instanceof BaseFileMatch)
                        .collect(Collectors.partitioningBy(m -> ((BaseFileMatch) m).isLocked()));

                List<Match> unqualifiedList = matchesMap.get(true);
                if ((unqualifiedList != null) && !unqualifiedList.isEmpty()) {
                    addFileMatches((IFile) resource, unqualifiedList.toArray(new Match[] {}), compositeChange, textFileChange,
                            true);
                }

                List<Match> potentialsAndOthersList = matchesMap.get(false);
                if ((potentialsAndOthersList != null) && !potentialsAndOthersList.isEmpty()) {
                    addFileMatches((IFile) resource, potentialsAndOthersList.toArray(new Match[] {}), compositeChange,
                            textFileChange, false);
                }
            }
        }
    }

    protected DVTTextFileChange createFileChange(IFile file) {
        return createTextFileChange(file);
    }

    public void addFileMatches(IFile resource, Match[] entryValue, CompositeChange compositeChange,
            DVTTextFileChange textFileChange, boolean pureTextRenaming) {
        addMatches(resource, entryValue, compositeChange, textFileChange, pureTextRenaming);
    }

    @SuppressWarnings("unused")
    public void addHighlight(DVTTextFileChange textFileChange2, BaseFileMatch match, String string, String fileText,
            IRegion region) {
    }
}
