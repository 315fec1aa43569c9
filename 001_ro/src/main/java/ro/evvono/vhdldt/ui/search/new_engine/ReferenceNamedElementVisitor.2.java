/*
 * Finds the occurrences of one searched VHDL named element while the reflection model is walked,
 * and passes each one as a SearchHit to the hits listener. visit tests each element in three ways:
 * a direct match on the element itself, a match inside the dotted type text of an associated-type
 * element (located by findMatchingChunk), and a match on the element behind an RfType's data type.
 * reportElementHit and reportChunkHit build the hits from line text, using documents fetched
 * through the DocumentManager for the path stored in currentParserPath. matchesInPath tells
 * whether a match is one of the searched element's own declarations, so that declaration hits can
 * be left out. enableCaseInsensitive only has an effect if it is called before the walk starts.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDummyVariable;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

/**
 * Keeps state from one visit call to the next: the cancel counter and the last parser path used
 * for a hit.
 */
public class ReferenceNamedElementVisitor extends RfNamedElementVisitor2Adapter {

    // the searched element, for which the references are found
    private IRfNamedElement searchedElement;
    /**
     * Path of the file whose document was last used to build a hit. Both report methods set it
     * before they ask the DocumentManager for that document.
     */
    private ParserPath currentParserPath;

    /**
     * When false, a match that is one of the searched element's own declarations and has no read
     * or write kind is not reported.
     */
    private boolean includeReferences = false;
    private IProject project = null;
    private DocumentManager documentManager;

    // to manage progress monitor
    private IProgressMonitor progressMonitor;
    // for each 20'th call, check if operation has been canceled
    private int visitCount = 0;
    // to add hits to const search view window
    private IReportHitsListener<SearchHit> hitsListener;
    // check if file has not changed and the access to it is ok
    private FileSynchedAndAvailableManager fileManager;
    // for highlighted matches
    private SearchedElementWrapper searchedWrapper;
    
    
    /**
     * In the main match tests, selects identity through equals instead of the looser checkEquals.
     */
    private boolean exactMatch;
    /**
     * The constructor does not set this. It stays false until enableCaseInsensitive is called,
     * which lets elements of the same category match when their lower-case names are equal.
     */
    private boolean caseInsensitive;
    

    /**
     * Only stores the collaborators. caseInsensitive starts false, and currentParserPath stays
     * null until the first hit is reported.
     */
    public ReferenceNamedElementVisitor(IReportHitsListener<SearchHit> hitsListener,
            IProgressMonitor progressMonitor, FileSynchedAndAvailableManager fileManager,
            IRfNamedElement selectedNamedElement, boolean includeReferences, IProject project,
            DocumentManager documentManager, SearchedElementWrapper searchedWrapper,
            boolean exactMatch) {
        super();
        this.searchedElement = selectedNamedElement;
        this.project = project;
        this.includeReferences = includeReferences;
        this.fileManager = fileManager;
        this.hitsListener = hitsListener;
        this.documentManager = documentManager;
        this.progressMonitor = progressMonitor;
        this.searchedWrapper = searchedWrapper;
        this.exactMatch = exactMatch;
    }

    /**
     * Tests one visited element against the searched element and reports any hits. Returns true on
     * every path that does not fail, and false only after an exception other than cancellation has
     * been logged.
     */
    @Override
    public boolean visit(RfNamedElement element) {
        try {
            // operation is canceled in case visitCount achieves 20 and
            // progressMonitor has been canceled
            if (visitCount++ == 20) {
                if (progressMonitor.isCanceled()) {
                    throw new OperationCanceledException("Operation Canceled");
                }
                // The post-increment compares the old value. Calls 1 to 20 only count up, the 21st
                // call sees 20 and checks the monitor, and the reset to 0 makes this check repeat
                // every 21 calls.
                visitCount = 0;
            }

            // False only when the searched element is an RfNamedElement of a different runtime
            // class than the visited element; otherwise true, and matchesInPath is consulted for
            // each declaration.
            boolean observedIsOfSameType = false;
            if ((searchedElement instanceof RfNamedElement)
                    && !(searchedElement.getClass().getName().equals(element.getClass().getName()))) {
            	observedIsOfSameType = false;
            } else {
            	observedIsOfSameType = true;
            }

            // There are three ways to match: loose checkEquals when exactMatch is off; with
            // caseInsensitive on, the same category (design, port or field) on both sides plus
            // equal lower-case names; or equals when exactMatch is on. For example, under case
            // insensitivity ports named Clk and CLK both lower to clk and match.
            if ((!exactMatch && element.checkEquals(searchedElement)) ||
            		( // case insensitive
            			caseInsensitive &&
	            		 ( 
	            				 // design element
	            				 (element instanceof IRfDesignElement && searchedElement instanceof IRfDesignElement) ||
	            				 // port element
	            				 (element instanceof IRfPortElement && searchedElement instanceof IRfPortElement) ||
	            				 // field element
	            				 (element instanceof IRfFieldElement && searchedElement instanceof IRfFieldElement)
	            		 ) && element.getLowerCaseName().equals(searchedElement.getLowerCaseName())
            		) ||
            		(exactMatch && element.equals(searchedElement))
        	) {

            	 // in order to avoid an NPE
                Collection<IRfDefElement> decList = element.getDeclarations();
                // An element with no declarations has no source position, so nothing is reported
                // and the walk continues.
                if (decList == null || decList.isEmpty()) {
                    return true;
                }

                // found one occurrence => put it into the hit list
                for (IRfDefElement astNode : decList) {
                    // Only RfDefElement instances carry the parser path and label offsets that
                    // reportElementHit reads.
                    if (!(astNode instanceof RfDefElement)) {
                        continue;
                    }

                    RfDefElement defElement = (RfDefElement) astNode;

                    // An RfFileDef ends the handling of this element at once, so declarations
                    // listed after it are not reported.
                    if (defElement instanceof RfFileDef) {
                        return true;
                    }
                    ParserPath parserPath = defElement.getParserPath();

                    // A declaration in an unavailable file is skipped, but the rest of the list is
                    // still tried.
                    if (!fileManager.isAvailable(parserPath, project)) {
                        continue;
                    }
                    boolean isDeclaration = false;
                    // test if the occurrence is one of the searched element's own declarations
                    if (observedIsOfSameType) {
                        isDeclaration = matchesInPath(defElement, element, parserPath);
                    }

                    // element read and/or write
                    RWKind elementRWKind = getReadWriteKind(element);

                    // if needed report hit with read write access
                    if (!(isDeclaration && !includeReferences && elementRWKind == RWKind.NONE)) {
                        // The hit is dropped only when all three hold: it is the element's own
                        // declaration, references are excluded, and the kind is NONE. So a
                        // declaration with an initial value (WRITE) is still reported.
                        reportElementHit(false, element, defElement, elementRWKind);
                    }
                }
            } else if (element instanceof RfAssociatedType) {

                // check for correct data type chunk
                DataTypeChunk searchedElementChunk = findMatchingChunk((RfAssociatedType) element);
                // if data type chunk not found => return
                if (searchedElementChunk == null) {
                    // No chunk of the element's type text names the searched element, so this
                    // associated-type element holds no occurrence.
                    return true;
                }

                // in order to avoid an NPE
                Collection<IRfDefElement> decList = element.getDeclarations();
                if (decList == null || decList.isEmpty()) {
                    return true;
                }

                // found one occurrence => put it into the hit list
                for (IRfDefElement astNode : decList) {
                    if (!(astNode instanceof RfDefElement)) {
                        continue;
                    }

                    RfDefElement defElement = (RfDefElement) astNode;
                    if (defElement instanceof RfFileDef) {
                        return true;
                    }

                    // Every declaration gets a hit at the same chunk position. reportChunkHit uses
                    // the declaration only for its file path and for any instance context.
                    reportChunkHit(searchedElementChunk, false, defElement);
                }

                } else if (element instanceof RfType) { // DATA TYPES
                    
                    RfType rfType = (RfType) element;
                    DataType dataType = rfType.getDataType();
                    
                    // An RfType without data type text has nothing to resolve, so it cannot refer
                    // to the searched element.
                    if (dataType == null) {
                        return true;
                    }
                    
                    // Resolves the named element that this type's data type refers to. The RfType
                    // counts as a hit only when that target checkEquals the searched element.
                    IRfNamedElement namedElementOfDataType = VHDLRfReferencesUtils.getNamedElementOfDataType(element, dataType,
                            0, null);
                    
                    if (!searchedElement.checkEquals(namedElementOfDataType)) {
                        return true;
                    }
                    
                    // in order to avoid an NPE
                    Collection<IRfDefElement> decList = element.getDeclarations();
                    if (decList == null || decList.isEmpty()) {
                        return true;
                    }

                    // found one occurrence => put it into the hit list
                    for (IRfDefElement astNode : decList) {
                        if (!(astNode instanceof RfDefElement)) {
                            continue;
                        }

                        RfDefElement defElement = (RfDefElement) astNode;

                        // The hit is placed on the last chunk of the dotted type name, such as
                        // my_type in work.my_pkg.my_type. In this branch an RfFileDef declaration
                        // does not stop the loop.
                        reportChunkHit(dataType.getLastDataTypeChunk(), false, defElement);
                    }
                }
        } catch (Exception e) {
            // Cancellation is rethrown so that the whole walk stops. Any other failure is logged,
            // and only this element is given up.
            if (e instanceof OperationCanceledException) {
                throw (OperationCanceledException) e;
            } else {
                DVTLogger.INSTANCE.logError(e);
            }
            return false;
        }
        return true;
    }

    /**
     * Derives the access kind: a non-empty initial value counts as a write, and an element whose
     * enclosing scope is a for-loop action block, such as a loop index, is both read and written.
     * Everything else, including elements that cannot be read or written, is NONE.
     */
    private RWKind getReadWriteKind(IRfNamedElement namedElement) {
        // The casts to IRfFieldElement below are made only after canBeReadOrWritten has approved
        // the element, and WRITE takes precedence over READ_WRITE.
        if (VHDLRfReferencesUtils.canBeReadOrWritten(namedElement)) {
            // to be written
            if (((IRfFieldElement) namedElement).getInitialValue(false) != null
                    && !((IRfFieldElement) namedElement).getInitialValue(false).isEmpty()) {
                return RWKind.WRITE;
            }
            // LOOP VARIABLES: READ/WRITE
            if (namedElement.getEnclosingScope() instanceof RfActionBlock
                    && ((RfActionBlock) namedElement.getEnclosingScope()).isFor()) {
                return RWKind.READ_WRITE;
            }
        }
        // defaults: no R/W
        return RWKind.NONE;
    }

    /**
     * 
     * Function that gets the data type chunk for all RfDef types except RfType
     * 
     * @param rfAssociatedType
     * @return the matching chunk, or null if none matches
     */
    private DataTypeChunk findMatchingChunk(RfAssociatedType rfAssociatedType) {

        // result stays null on every exit that finds no matching chunk.
        DataTypeChunk result = null;

        // The associated element's type text, split into dotted chunks. The last-chunk,
        // scope-chunk and library-chunk cases below all read it.
        DataType associatedDataType = rfAssociatedType.getDataType();

        // Aliases are tested first. If neither alias test returns, control falls through to the
        // generic resolved-type cases below.
        if (rfAssociatedType instanceof RfAlias) {
            // third case: the aliased type
            List<IRfNamedElement> aliasedChunkList = ((RfAlias) rfAssociatedType)
                    .getTranslatedElementChunks();
            // An alias with no translated chunks returns null at once and skips the generic cases.
            if ((aliasedChunkList == null || aliasedChunkList.isEmpty())) {
                return result;
            }
            // get aliased DataType (may be null)
            DataType rfAliasDataType = ((RfAlias) rfAssociatedType).getAliasedDataType();

            // check aliased type
            if (rfAliasDataType != null) {
                // find the first equal element on the list
                for (int i = 0; i < aliasedChunkList.size(); i++) {
                    // check corresponding and equal chunk
                    IRfNamedElement visitedChunk = aliasedChunkList.get(i);
                    
                    // Chunk positions line up: when the element at index i of the translated list
                    // matches, chunk i of the aliased data type is returned. For example, index 1
                    // of a.b.c gives the chunk for b.
                    if (searchedElement.checkEquals(visitedChunk) || caseInsensitive) {
                        // found chunk
                        return rfAliasDataType.getDataTypeChunk(i);
                    }
                }
            }

            // The alias target may be a dummy variable. It is unwrapped to its type, so an alias
            // of a variable is matched through the variable's type.
            IRfNamedElement aliasedElement = ((RfAlias) rfAssociatedType).getAssociatedType();

            // if the aliased element is a var => search then for its type
            if (aliasedElement instanceof RfDummyVariable) {
                aliasedElement = ((RfDummyVariable) aliasedElement).getAssociatedType();
            }

            // now check alias' associated type
            if (!exactMatch && searchedElement.checkEquals(aliasedElement) || exactMatch && searchedElement.equals(aliasedElement)) {

                // The alias target matches, so the last chunk of the alias's own type text is
                // returned if its name equals the searched name ignoring case, and null otherwise.
                // In both cases the generic cases are not tried.
                if (associatedDataType == null) {
                    return result;
                }

                DataTypeChunk lastDataTypeChunk = associatedDataType.getLastDataTypeChunk();
                
                if (lastDataTypeChunk != null && lastDataTypeChunk.name != null) {
                    if (searchedElement.getLowerCaseName().equals(lastDataTypeChunk.name.toLowerCase())) {
                        result = lastDataTypeChunk;
                    }
                }

                return result;
            }

        }
        
        // first case: the last chunk
        // get element's resolved type
        IRfNamedElement resolvedElement = rfAssociatedType.getResolvedType(true);

        // null pointer check
        if (resolvedElement == null) {
            // Without a resolved type, none of the three chunk cases can be decided.
            return result;
        }
        
        
        // First case: the resolved type itself is the searched element, so the last chunk names
        // it, as my_type does in work.my_pkg.my_type. With caseInsensitive on, a design element on
        // both sides also qualifies, and the name check below is waived.
        if ((!exactMatch && searchedElement.checkEquals(resolvedElement)) ||
        		( // case insensitive
        				caseInsensitive && ( 
    	            		 // design element
    	            		(rfAssociatedType instanceof IRfDesignElement && searchedElement instanceof IRfDesignElement)
    	            	 )
               ) || 
               (exactMatch &&  searchedElement.equals(resolvedElement))
        ) {

            if (associatedDataType == null) {
                return result;
            }

            DataTypeChunk lastDataTypeChunk = associatedDataType.getLastDataTypeChunk();
            
            if (lastDataTypeChunk != null && lastDataTypeChunk.name != null) {
                if (searchedElement.getLowerCaseName().equals(lastDataTypeChunk.name.toLowerCase())  || caseInsensitive) {
                    result = lastDataTypeChunk;
                }
            }
            return result;
        } 

        // Reached when the resolved type is not the searched element. The remaining cases look at
        // earlier chunks, which requires type text.
        if (associatedDataType == null) {
            return result;
        }

        // second case: the enclosing scope or library chunk
        int nofChunks = associatedDataType.getNofChuncks();
        // Second case: with two or more chunks, the chunk before the last names the scope that
        // declares the type. For work.my_pkg.my_type, with three chunks, index 3 - 2 = 1 gives
        // my_pkg.
        if (nofChunks > 1) {

            // if searched element corresponds to the second to last chunk,
            // resolved element's declaration scope
            if (searchedElement.checkEquals(resolvedElement.getEnclosingScope())) {
                DataTypeChunk semiLastDataChunk = associatedDataType
                        .getDataTypeChunk(nofChunks - 2);
                if (semiLastDataChunk != null && semiLastDataChunk.name != null) {
                    if (searchedElement.getLowerCaseName().equals(
                            semiLastDataChunk.name.toLowerCase())) {
                        result = semiLastDataChunk;
                    }
                }
                return result;
            } else {
                // if DataType has 3 chunks, check if searched element
                // corresponds to the resolved element's library
                if (nofChunks == 3) {
                    // Third case: only a three-chunk name carries a library prefix. The first
                    // chunk, work in work.my_pkg.my_type, is returned when the searched element is
                    // the resolved type's library.
                    if (searchedElement.checkEquals(resolvedElement.getEnclosingLibrary())) {
                        DataTypeChunk firstDataTypeChunk = associatedDataType
                                .getFirstDataTypeChunk();
                        if (firstDataTypeChunk != null && firstDataTypeChunk.name != null) {
                            if (searchedElement.getLowerCaseName().equals(
                                    firstDataTypeChunk.name.toLowerCase())) {
                                result = firstDataTypeChunk;
                            }
                        }
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a hit from a data type chunk. The chunk's own offset and name length place the
     * highlight, while the declaration supplies the file and, for instances, the instance context.
     */
    private void reportChunkHit(DataTypeChunk searchedElementChunk, boolean isGlobalReference,
            RfDefElement defElement) throws Exception {
        if (searchedElementChunk == null) {
            return;
        }

        // A missing path, an unavailable file, an unknown offset (-1) or a missing document each
        // end the report without a hit.
        ParserPath parserPath = defElement.getParserPath();
        if (parserPath == null) {
            return;
        }

        if (!fileManager.isAvailable(parserPath, project)) {
            return;
        }

        if (!parserPath.equals(currentParserPath)) {
            currentParserPath = parserPath;
        }

        int hitLength = searchedElementChunk.name.length();
        // chunk offset; -1 means the offset is unknown
        int startOffset = searchedElementChunk.offset;

        if (startOffset == -1) {
            return;
        }

        IDocument doc = documentManager.getDocumentForPath(currentParserPath, project);
        if (doc == null) {
            return;
        }

        // getLineOfOffset is zero-based, so line + 1 is passed as the hit's line number, and the
        // whole line becomes the tooltip.
        int line = doc.getLineOfOffset(startOffset);
        IRegion lineInformation = doc.getLineInformation(line);
        int startLineOffset = doc.getLineOffset(line);
        String tooltip = doc.get(lineInformation.getOffset(), lineInformation.getLength());
        SearchHit hit = new SearchHit(parserPath, line + 1, startOffset, tooltip, hitLength,
                project);

        // determine and set the declaration node for argument elements
        // declaration node is considered the first parent scope of type: action
        // block, design unit
        hit.setScope(RfSearchUtils.getScopeInfo(project,
                parserPath, line + 1, startOffset, isGlobalReference));

        // The highlight column is counted from the first non-blank character. With the line at
        // offset 200, the chunk at 210 and 4 leading blanks, it is 210 - 200 - 4 = 6. A negative
        // count skips the highlight.
        int wSpaceCount = VHDLRfReferencesUtils.countStartWS(tooltip);
        if (wSpaceCount >= 0) {
            hit.setHighlight(searchedElementChunk.name, startOffset - startLineOffset - wSpaceCount,
                    isGlobalReference);
        }

        // set the currently scanned RfInstance for which the hit is located
        RfNamedElement namedElement = defElement.getNamedElement();
        // A hit inside a component instance carries the RfInstance and is then adjusted by
        // changeToPostConfigHit.
        if (namedElement instanceof RfInstance) {
            hit.setInstance((RfInstance) namedElement);
            // if declaration is within instantiation part make some fixes
            VHDLRfReferencesUtils.changeToPostConfigHit(project, (RfInstance) namedElement, hit);
        }

        hitsListener.addMatch(hit);
    }

    /**
     * Reports a direct match: one hit at the declaration's start label and, when the declaration
     * has an end label, a second hit there. Both highlight the searched element's name.
     */
    private void reportElementHit(boolean isGlobalReference, RfNamedElement namedElement,
            RfDefElement defElement, RWKind elementRWKind) throws Exception {
        ParserPath parserPath = defElement.getParserPath();

        if (!fileManager.isAvailable(parserPath, project)) {
            return;
        }

        if (!parserPath.equals(currentParserPath)) {
            currentParserPath = parserPath;
        }

        IDocument doc = documentManager.getDocumentForPath(currentParserPath, project);
        if (doc == null) {
            return;
        }

        // Start label lines are one-based, so a value below 1 means there is no usable label and
        // nothing is reported. The document line index is startLabelLine - 1.
        int startLabelLine = defElement.getStartLabelLine();
        int startLabelOffset = defElement.getStartLabelOffset();
        int hitLength = searchedElement.getName().length();
        if (startLabelLine < 1) {
            return;
        }

        IRegion lineInformation = doc.getLineInformation(startLabelLine - 1);
        String tooltip = doc.get(lineInformation.getOffset(), lineInformation.getLength());

        // An escaped identifier makes the hit length one character longer, and further down the
        // highlight start moves one character to the right.
        if (namedElement.isEscaped()) {
            hitLength++;
        }

        // The highlight flag comes from searchedWrapper and defaults to true when no wrapper was
        // given.
        SearchHit hit = new SearchHit(parserPath, startLabelLine, startLabelOffset, tooltip,
                hitLength, searchedWrapper == null ? true : searchedWrapper.isFlag(), null,
                searchedElement, project);

        // determine and set the declaration node for argument elements
        // declaration node is considered the first parent scope of type: action block, design unit
        hit.setScope(RfSearchUtils.getScopeInfo(project,
                defElement.getParserPath(), startLabelLine, startLabelOffset, isGlobalReference));

        // set the read write kind for hit
        hit.setRWKind(elementRWKind);
        // For example, a label at offset 58 on a line that starts at offset 50 with 2 leading
        // blanks gives highlight column 58 - 50 - 2 = 6.
        int startLineOffset = doc.getLineOffset(startLabelLine - 1);
        int wSpaceCount = VHDLRfReferencesUtils.countStartWS(tooltip);

        if (namedElement.isEscaped()) {
            startLabelOffset++;
        }

        if (wSpaceCount >= 0) {
            hit.setHighlight(searchedElement.getName(), startLabelOffset - startLineOffset - wSpaceCount,
                    isGlobalReference);
        }
        hitsListener.addMatch(hit);

        // check if end label is present; if it is further parsing is required
        if (defElement.hasEndLabel()) {

            // The end label's line is found from its offset with a zero-based index, hence the + 1
            // when the hit and its scope are built. The hit reuses the length computed for the
            // start label.
            int endLabelOffset = defElement.getEndLabelOffset();
            startLabelLine = doc.getLineOfOffset(endLabelOffset);
            startLineOffset = doc.getLineOffset(startLabelLine);
            lineInformation = doc.getLineInformation(startLabelLine);
            tooltip = doc.get(lineInformation.getOffset(), lineInformation.getLength());

            hit = new SearchHit(parserPath, startLabelLine + 1, endLabelOffset, tooltip, hitLength,
                    searchedWrapper == null ? true : searchedWrapper.isFlag(), null,
                    searchedElement, project);

            // determine and set the declaration node for argument elements
            // declaration node is considered the first parent scope of type: action block, design unit
            hit.setScope(RfSearchUtils.getScopeInfo(project,
                    defElement.getParserPath(), startLabelLine + 1, endLabelOffset, isGlobalReference));

            wSpaceCount = VHDLRfReferencesUtils.countStartWS(tooltip);
            if (wSpaceCount >= 0) {
                hit.setHighlight(searchedElement.getName(), endLabelOffset - startLineOffset - wSpaceCount,
                        isGlobalReference);
            }
            hitsListener.addMatch(hit);
        }
    }

    /**
     * Opens the document for the path and delegates to matchesDeclaration. Returns false when no
     * document can be obtained.
     */
    private boolean matchesInPath(RfDefElement defElement, IRfNamedElement seenElement,
            ParserPath parserPath) throws Exception {

        boolean result = false;

        // first off, check if declaration from within a RfFileDef can be opened
        IDocument doc = documentManager.getDocumentForPath(parserPath, project);
        if (doc == null) {
            return result;
        }

        // a source path can have more than one declarations; check for each declaration if it can
        // be found in the current parser path
        result = matchesDeclaration(defElement, seenElement, parserPath, doc);

        return result;
    }

    /**
     * Decides whether defElement lies at one of the searched element's declarations in the same
     * file by comparing lines. Either the one-based start line (line of the start offset + 1) or
     * the zero-based line of the end offset must match; one match is enough.
     */
    private boolean matchesDeclaration(RfDefElement defElement, IRfNamedElement seenElement,
            ParserPath parserPath, IDocument doc) throws Exception {

        boolean result = false;

        int startLine = doc.getLineOfOffset(defElement.getStartOffset()) + 1;
        int endLine = doc.getLineOfOffset(defElement.getEndOffset());

        if (seenElement instanceof RfNamedElement) {

            // The declarations are copied into a new list, so the additions below do not change
            // the searched element's own collection.
            Collection<IRfDefElement> declarations = new ArrayList<IRfDefElement>(searchedElement.getDeclarations());

            // A function's prototype and its implementation count as the same declaration, so the
            // declarations of the other half are added. A counterpart that is the function itself
            // is not added a second time.
            if (searchedElement instanceof RfFunction) {

                if (((RfFunction) searchedElement).isPrototype()) {
                    RfFunction implementation = ((RfFunction) searchedElement).getImplementation();
                    if (implementation != searchedElement) {
                        declarations.addAll(implementation.getDeclarations());
                    }
                } else {
                    RfFunction prototype = ((RfFunction) searchedElement).getPrototype();
                    if (prototype != searchedElement) {
                        declarations.addAll(prototype.getDeclarations());
                    }
                }
            }

            // Variables whose interface kind is not 1 also contribute the declaration of their
            // prototype or implementation counterpart.
            if (searchedElement instanceof RfVariable) {
                int interfaceKind = ((RfVariable) searchedElement).getInterfaceKind();

                if (interfaceKind != 1) {
                    RfVariable rfVariable = (RfVariable) searchedElement;
                    if (rfVariable.isPrototype()) {
                        IRfDefElement declaration = rfVariable.getImplementation().getDeclaration();
                        declarations.add(declaration);
                    } else {
                        IRfDefElement declaration = rfVariable.getPrototype().getDeclaration();
                        declarations.add(declaration);
                    }
                }
            }

            // A declaration with no file, or in another file, cannot match. The first line match
            // returns true.
            for (IRfDefElement iRfDefElement : declarations) {
                if (iRfDefElement.getDefFile() == null) {
                    continue;
                }

                if (!iRfDefElement.getDefFile().getParserPath().equals(parserPath)) {
                    continue;
                }

                // check if declaration lines match
                if (iRfDefElement.getStartLine() == startLine
                        || doc.getLineOfOffset(iRfDefElement.getEndOffset()) == endLine) {
                    return true;
                }
            }
        } else {
            // For any other kind of seen element, only the searched element's single declaration
            // is compared, using the same file and line tests.
            IRfDefElement declaration = searchedElement.getDeclaration();

            if (declaration.getDefFile() == null) {
                return result;
            }

            if (!declaration.getDefFile().getParserPath().equals(parserPath)) {
                return result;
            }

            // check if declaration lines match
            if (!(declaration.getStartLine() == startLine || doc.getLineOfOffset(declaration
                    .getEndOffset()) == endLine)) {
                return result;
            }

            result = true;
        }

        return result;
    }

	/**
	 * Only this method sets caseInsensitive, and only to true, so it must be called before the
	 * walk for every visit to see it.
	 */
	public void enableCaseInsensitive() {
		caseInsensitive = true;
	}
}
