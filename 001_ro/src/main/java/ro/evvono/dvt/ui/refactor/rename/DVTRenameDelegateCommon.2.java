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

/**
 * Base for rename delegates: turns stored matches into per-file text changes grouped by category
 * for the refactoring preview.
 */
public abstract class DVTRenameDelegateCommon {

    protected DVTRenameRefactorInfo refactorInfo;
    
    protected static final GroupCategorySet semanticChangesCategory = new GroupCategorySet(new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SEMANTIC_CHANGES", "Semantic changes", "Semantic changes"));
    protected static final GroupCategorySet potentialMatchCategory = new GroupCategorySet(new GroupCategory("ro.evvono.dvt.ui.refactor.rename.POTENTIAL_MATCH", "Potential match", "Potential match"));
    protected static final GroupCategorySet sideEffectMatchCategory = new GroupCategorySet(new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SIDE_EFFECT_MATCH", "Side effect match", "Side effect match"));
    protected static final GroupCategorySet commentChangesCategory = new GroupCategorySet(new GroupCategory("ro.evvono.dvt.ui.refactor.rename.CHANGES_IN_COMMENTS", "Javadoc comments changes", "Javadoc comments changes"));

    protected boolean flag;

    /**
     * hasHierarchy is kept as flag and exposed by getFlag.
     */
    protected DVTRenameDelegateCommon(DVTRenameRefactorInfo refactorInfo, boolean hasHierarchy) {
        this.refactorInfo = refactorInfo;
        this.flag = hasHierarchy;
    }

    public DVTRenameRefactorInfo getRefactorInfo() {
        return refactorInfo;
    }

    public boolean getFlag() {
        return flag;
    }

    public abstract RefactoringStatus checkInitialConditions(IProgressMonitor pm);

    protected abstract IStatus validate(DVTRenameRefactorInfo refactorInfo);

    public IStatus getStatus() {
        return validate(refactorInfo);
    }

    /**
     * Category precedence: a potential match always wins, then a match in comments, otherwise the
     * passed category.
     */
    protected void addEditGroup(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String groupName, boolean inComment,
            TextEdit edit, GroupCategorySet category) {
        GroupCategorySet categoryToUse = category;

        if (fileMatch.isPotentialMatch()) {
            categoryToUse = potentialMatchCategory;
        } else if (inComment) {
            categoryToUse = commentChangesCategory;
        }

        TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange,
                new CategorizedTextEditGroup(groupName, edit, categoryToUse));
        textFileChange.addTextEditChangeGroup(textEditChangeGroup);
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
                    IRfNamedElement lineElement = match.getLineElement().getNamedElement();
                    
                    if (lineElement == null ) {
                        lineElement = refactorInfo.getElement();
                    }
                    
                    String macroCallRename = RfReferencesUtils.createCommentForMacroHit(match, refactorInfo, lineElement);
                    
                    RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, macroCallRename, fileText);
                    
                } else {
                
                String oldName = match.getOriginalName();
                // Without a recorded original name, the element's current name is used.
                if (oldName == null) {
                    oldName = element.getName();
                }
    
                if (match.isInWildcardPortConnection()) {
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
                } else if (match.isInImplicitPortConnection()) {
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

    protected abstract DVTTextFileChange createFileChange(IFile file);
    
    public abstract void addFileMatches(IFile resource, Match[] entryValue, CompositeChange compositeChange,
            DVTTextFileChange textFileChange, boolean pureTextRenaming);

    @SuppressWarnings("unused")
    public void addHighlight(DVTTextFileChange textFileChange2, BaseFileMatch match, String string, String fileText,
            IRegion region) {
    }
}
