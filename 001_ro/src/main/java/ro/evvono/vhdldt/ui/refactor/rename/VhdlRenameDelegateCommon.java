/*
 * Collects every reference to the element being renamed and turns those references into VHDL text
 * edits. checkConditions runs a reference search whose listener converts each new SearchHit into a
 * FileMatch and groups it by file. For a port or parameter opened from an editor, it runs a second
 * search on the elaborated element into the same listener. The grouped matches are stored on the
 * refactor info. addMatches later walks a file's matches: it renames dot-star and implicit matches
 * once per instance and hands the other matches to the subclass addEdit. validateInfo rejects new
 * names that are VHDL 2008 keywords and then checks for clashes inside the enclosing scope.
 */
package ro.evvono.vhdldt.ui.refactor.rename;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;
import ro.evvono.vhdldt.ui.preferences.PrefConst;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;
import ro.evvono.vhdldt.ui.search.text.FileMatch;

/**
 * Contains common functionality for the VHDL rename delegates.
 */
public abstract class VhdlRenameDelegateCommon extends DVTRenameDelegate {

    protected VhdlRenameDelegateCommon(DVTRenameRefactorInfo refactorInfo, boolean useScopeInfo) {
        super(refactorInfo, useScopeInfo);
    }

    /**
     * The returned status is always empty, so problems are never reported through it. The real
     * output is the per-file match map passed to setMatches on the refactor info.
     */
    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm) {

        RefactoringStatus result = new RefactoringStatus();
        final IProject project = getRefactorInfo().getProject();
        IRfNamedElement namedElement = getRefactorInfo().getElement();

        // Holds every hit already accepted. Because both searches report into the same listener, a
        // hit found twice produces edits only once; this depends on SearchHit equality.
        final Set<SearchHit> allMatches = new HashSet<>();
        // Per-file lists of converted matches, filled by RfSearchUtils.addMatchesForRename and
        // copied into arrays once both searches are done.
        final Map<IFile, List<BaseFileMatch>> renameMatches = new HashMap<>();

        final IReportHitsListener<SearchHit> renameAcrossHierarchyHitsListener = new IReportHitsListener<SearchHit>() {
            @Override
            public void addMatch(SearchHit match) {

                try {
                    ParserPath parserPath = match.getPath();
                    final IFile file = DVTFileUtils.getInstance().getFile(match.getProject(), parserPath.path);
                    // A hit whose path does not resolve to a workspace file is dropped, since
                    // every edit needs an IFile.
                    if (file == null) {
                        return;
                    }
                    LineElement element = new LineElement(file, match.getStartOffset(),
                            match.getEndOffset(), match.getSearchText(), match.getOwner());
                    element.setLabel(match.getDescription());
                    element.setMatchInfo(match.getContextText(), match.getContextIndex(),
                            match.isContextual());
                    element.setRWKind(match.getRWKind());
                    int matchLength = match.getRank();

                    FileMatch fileMatch = new FileMatch(file, match.getEndOffset(), matchLength,
                            match.isContextual(), element, match.isSuppressed(),
                            match.isExact());

                    fileMatch.setHitType(match.getHitType());
                    fileMatch.setInstanceElement(match.getInstance());
                    fileMatch.setConnectedElement(match.getConnectedElements());
                    fileMatch.setOperatorSide(match.getOperandSide());
                    fileMatch.setIsElaborationHit(match.isNotified());

                    // A hit on an instance takes that instance's declaration as its def element;
                    // any other hit takes the scope enclosing its start and end offsets.
                    if (match.getInstance() != null) {
                        fileMatch.setDefElement(match.getInstance().getDeclaration());
                    } else {
                        fileMatch.setDefElement(RfSearchUtils.getScope(project, parserPath, match.getStartOffset(), match.getEndOffset()));
                    }

                    // The duplicate test runs after the FileMatch is built, so a repeated hit
                    // costs the conversion but adds nothing; the first occurrence wins.
                    if (allMatches.contains(match)) {
                        return;
                    }

                    allMatches.add(match);

                    RfSearchUtils.addMatchesForRename(renameMatches, fileMatch, file);

                } catch (Exception e) {
                    // An exception is logged and skips only the current hit, so one bad hit does
                    // not abort the whole search.
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            @Override
            public Set<SearchHit> getMatches() {
                return allMatches;
            }
        };

        // Starts empty and is shared by the file manager and both computeReferences calls, so both
        // searches work from the same path map.
        HashMap<IProject, Set<ParserPath>> hashMap = new HashMap<>();

        // The monitor is handed to the file manager and to both searches, so a null monitor is
        // replaced once here.
        if (pm == null) {
            pm = new NullProgressMonitor();
        }
        FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(hashMap),
                pm);

        // The first search uses the element as selected; its hits go through the listener above
        // into renameMatches.
        RfSearchUtils.computeReferences(renameAcrossHierarchyHitsListener,
                project,
                namedElement,
                null,
                namedElement.getName(),
                pm,
                hashMap, fileManager, true, true, false, false, false);

        DVTRenameRefactorInfo refactorInfo = getRefactorInfo();
        // The second search needs the editor and cursor offset that only VhdlRenameRefactorInfo
        // carries, and it runs only for ports and parameters.
        if ((refactorInfo instanceof VhdlRenameRefactorInfo)
                && RfSearchUtils.isPortOrParameterElement(namedElement)) {

            ITextEditor editor = ((VhdlRenameRefactorInfo) refactorInfo).getEditor();
            int offset = ((VhdlRenameRefactorInfo) refactorInfo).getOffset();

            // Elaborate, if possible
            if (editor instanceof DVTEditor) {
                DVTEditor dvtEditor = (DVTEditor) editor;
                IRfNamedElement elabElement = RfSearchUtils.getElementToSearch(namedElement,
                        refactorInfo.getScope(), dvtEditor, offset);

                // Searching again only when the elaborated element differs avoids repeating the
                // first search; any overlapping hits are filtered out by allMatches.
                if (!namedElement.checkEquals(elabElement)) {
                    RfSearchUtils.computeReferences(renameAcrossHierarchyHitsListener,
                            project, elabElement, null,
                            elabElement.getName(),
                            pm, hashMap, fileManager, true, true, false, true, false);
                }
            }

        }

        // Converts each file's list into the Match[] shape that setMatches expects.
        HashMap<IResource, Match[]> matches = new HashMap<>();
        for (Map.Entry<IFile, List<BaseFileMatch>> entry : renameMatches.entrySet()) {
            matches.put(entry.getKey(), entry.getValue().toArray(new BaseFileMatch[0]));
        }

        // the side effect is to set the matches of the refactor info
        getRefactorInfo().setMatches(matches);

        return result;
    }
    
    /**
     * Edits are created per file from the matches stored by checkConditions. Because dot-star and
     * implicit matches are renamed as a group per instance, the grouping map is built once before
     * the loop.
     */
    @Override
    public void addMatches(IFile file, Match[] matches, CompositeChange rootChange,
            DVTTextFileChange textFileChange, boolean inComments) {
            
        DVTRenameRefactorInfo renameInfo = getRefactorInfo();
        Map<IRfInstanceElement, List<BaseFileMatch>> matchesPerInstance = 
                VHDLRfReferencesUtils.getDotStarImplicitMatches(matches);

        for (Match match : matches) {
            BaseFileMatch fileMatch;
            if (!(match instanceof BaseFileMatch)) {
                continue;
            }

            fileMatch = (BaseFileMatch) match;

            // Matches flagged as elaboration hits produce no edit at all.
            if(fileMatch.isElaborationHit()) {
                continue;
            }
            
            String matchString = RfReferencesUtils.getFileMatchString(fileMatch);

            IRfInstanceElement instance = fileMatch.getInstanceElement();
            // && binds tighter than ||, so any implicit match enters this branch whatever its
            // instance, while a dot-star match needs a non-null instance. For example, three
            // dot-star matches on one instance cause a single createReplaceEdits call with all
            // three; the other two then find no entry.
            if (instance != null && fileMatch.isDotstar() 
                    || fileMatch.isImplicit()) {
                // group all dot star matches from the same instance
                List<BaseFileMatch> matchesOfInstance = matchesPerInstance.get(instance);
                // a null list means the matches of this instance were already renamed
                if (matchesOfInstance != null) {
                    createReplaceEdits(renameInfo, matchesOfInstance,
                            textFileChange, matchString, instance);
                    // remove it from the map in order to signal that it has been processed.
                    matchesPerInstance.remove(instance);
                }
            } else {
                // A declaration-only match is not replaced. A comment insert is built for it and
                // passed to handleHitInsideMacroCall instead.
                if (fileMatch.isDeclarationOnly()) {
                    InsertEdit insertEdit = VHDLRfReferencesUtils.createCommentForMacroHit(fileMatch,
                            renameInfo, getRefactorInfo().getElement());
                    RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, insertEdit, matchString);
                } else if(!fileMatch.isElaborationHit()) {
                    // Other matches are replaced over their full length, starting at region offset
                    // 0. The new name is taken in the escaped or plain form that fits the match.
                    addEdit(textFileChange, fileMatch, getRefactorInfo().getDisplaySearchText(fileMatch.isEscaped()),
                            matchString, new Region(0, fileMatch.getLength()), inComments);
                }
            }
        }
    }
    
    /**
     * Each file's edits are collected in a VHDL-specific change that is named after the file.
     */
    @Override
    protected DVTTextFileChange createTextFileChange(IFile file) {
        return new VhdlTextFileChange(file.getName(), file);
    }
    
    /**
     * With no new name or no element, the result is OK. The keyword and clash checks apply only to
     * elements declared with VHDL 2008 syntax; any other syntax returns OK without checking
     * clashes either.
     */
    @Override
    public IStatus validateInfo(DVTRenameRefactorInfo refactorInfo) {
        String newName = refactorInfo.getSearchText();
        if (newName == null) {
            return Status.OK_STATUS;
        }

        IRfNamedElement element = refactorInfo.getElement();
        if (element == null) {
            return Status.OK_STATUS;
        }

        // Lowercasing makes "Signal" and "signal" compare the same way against the keyword list.
        newName = newName.toLowerCase();

        // check if the new name is 2008 keyword
        IRfDefElement defElement = element.getDeclaration();

        if (!(defElement instanceof RfDefElement)) {
            return Status.OK_STATUS;
        }

        if (((RfDefElement) defElement).getLanguageSyntax() != IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008) {
            return Status.OK_STATUS;
        }

        String[] words = PrefConst.getKeywords2008();
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(newName)) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        "New name is a VHDL 2008 keyword.");
            }
        }

        // The clash check needs a named enclosing scope; without one, the name is accepted.
        IRfScopeElement enclosingScope = element.getEnclosingScope();
        if (!(enclosingScope instanceof IRfNamedElement)) {
            return Status.OK_STATUS;
        }

        // This is reached only after the keyword check passes, and it receives the lowercased
        // name.
        return VHDLRfReferencesUtils.checkOtherElements(newName, element, (IRfNamedElement) enclosingScope);
    }
    
    /**
     * Adds an edit to the change
     * 
     * @param textFileChange
     * @param fileMatch
     * @param newName
     * @param matchString
     * @param region
     * @param inComments
     *            true if inside comments or false otherwise
     */
    abstract protected void addEdit(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String newName,
            String matchString, IRegion region, boolean inComments);
}
