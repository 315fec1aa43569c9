package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.HitType;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchHitConnectedElementInfo;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * used to search for element occurrence
 */
public class ReferenceHidOperatorVisitor implements IHidVisitor{

	private static final String PLACEHOLDER = "c";

	/** the project in which to search **/
	private IProject project;

	/** boolean parameter that if set to true will prevent the write access kind to be found **/
	private boolean skipWrites = false;

	/** the searched element **/
	private IRfNamedElement searchedElement;

	private ParserPath parserPath;

	private IProgressMonitor progressMonitor;

	/** used to get file documents for specific file **/
	private DocumentManager documentManager;

	private int operationCounter = 0;

	/** used to manage the matches found **/
	private IReportHitsListener<SearchHit> hitsListener;

	/** used to manage files from navigator view **/
	private FileSynchedAndAvailableManager fileManager;

	/** the access kind (read or write) used for compute the hit access kind **/
	private RWKind accessKind;

	/** the scope of the search, this is used for giving information to the column info **/
	private IRfNamedElement scope;

	/** used for Rename Across Hierarchy, to know if and how to continue **/
	private RenameAcrossHierarchyInfo renameInfo;

	/** if match is found, save matched name, if not it remains null **/
	private String matchedName;

	/** list of {@link SearchedElementWrapper} needed to react when a new match is found **/
	private Map<Integer, List<SearchedElementWrapper>> collectedElements;

	/** the current {@link SearchedElementWrapper}, will be changed on match case **/
	private SearchedElementWrapper searchedWrapper;

	/** used to add all matches to the list result **/
	private boolean collectAll;

	private boolean extendedMode;

	private static final long writeQualifiers = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
	    HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
	    HidOperatorQualifier.IS_BLOCKING_ASSIGN, HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN);

	public ReferenceHidOperatorVisitor(IReportHitsListener<SearchHit> hitsListener, IProgressMonitor progressMonitor,
	    FileSynchedAndAvailableManager fileManager, IRfNamedElement searchedElement, IProject project, boolean skipWrites,
	    DocumentManager documentManager, Map<Integer, List<SearchedElementWrapper>> collectedElements,
	    RenameAcrossHierarchyInfo renameInfo, SearchedElementWrapper searchedWrapper, boolean collectAll) {

		this.searchedElement = searchedElement;
		this.project = project;
		this.skipWrites = skipWrites;
		this.fileManager = fileManager;
		this.hitsListener = hitsListener;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;
		this.collectAll = collectAll;

		// Computed once from the searched element and returned for connection operators (port,
		// generic, argument) by computeAccessKind.
		accessKind = RfReferencesUtils.getPortElementWriteType(searchedElement);

		this.renameInfo = renameInfo;
		this.matchedName = null;
		this.collectedElements = collectedElements;
		this.searchedWrapper = searchedWrapper;
	}

	public boolean visitOperator(RfHidOperator operator) {
		try {
			if (hitsListener.shouldFilterIHidObject(operator, null)) {
				// Ignore the HID because of its content (comment, text, etc)
				return true;
			}

			// The cancel check runs only on every twenty-first call to keep the monitor poll
			// cheap; the counter is shared with the hit methods, so all of them advance the same
			// cycle.
			if (operationCounter++ == 20) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				}

				operationCounter = 0;
			}

			// HACK - ignore alias declaration operators
			if (operator.hasQualifier(HidQualifierCache.IS_ALIAS_DECLARATION_QUALIFIER)) {
				return true;
			}

			IHidObject lhValue = operator.getLHValue();
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			/*
			 * Port Connection case, the left value is the expression, and right value is the port
			 * element on whole expression the PATTERN_VALUE occurrence will exist, but should not
			 * be consider for right-handSide case.
			 */
			boolean portConnection = operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION) ? true : false;
			boolean argumentValue = portConnection || operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE) ? true : false;

			// Reset per operator so a name recorded while collecting rename elements for an
			// earlier operator does not leak into these hits.
			matchedName = null;
			// One-element array used as an out parameter so checkLeftValue can hand the left
			// element back even when no match is found.
			IRfNamedElement[] leftHidElement = new IRfNamedElement[] { null };

			// A left-hand match reports the operator and stops here, so right-hand values of the
			// same operator are not searched.
			if (checkLeftValue(lhValue, rhValues, operator, leftHidElement, portConnection)) {
				return true;
			}

			if (rhValues == null || rhValues.isEmpty()) {
				return true;
			}

			for (IHidObject obj : rhValues) {

				matchRightValue(obj, lhValue, operator, leftHidElement[0], portConnection, argumentValue);
			}
		} catch (Exception ex) {
			// Cancellation must reach the caller to stop the search, so it is rethrown while any
			// other failure is only logged and ends the visit of this operator with false.
			if (ex instanceof OperationCanceledException) {
				throw (OperationCanceledException) ex;
			}

			DVTLogger.INSTANCE.logError(ex);

			return false;
		}

		return true;
	}

	private boolean checkLeftValue(IHidObject lhValue, ListContainer<IHidObject> rhValues, RfHidOperator operator,
	    IRfNamedElement[] leftHidElement, boolean isPortConnection) throws Exception {
		// the left value
		if (HidUtils.isHid(lhValue)) {
			Hid lhHid = (Hid) lhValue;
			leftHidElement[0] = lhHid.getElement();

			if (matchLeftHid(lhHid, rhValues, operator, isPortConnection)) {
				// match was found, break the loop.
				return true;
			}
		}
		return false;
	}

	private boolean matchRightValue(IHidObject rValue, IHidObject lhValue, RfHidOperator operator,
	    IRfNamedElement leftHidElement, boolean isPortConnection, boolean argumentValue) throws Exception {
		if (HidUtils.isHid(rValue)) {
			// every right hand side value is processed, the loop is never broken
			processRightHid(lhValue, operator, leftHidElement, (Hid) rValue, isPortConnection, argumentValue);
		}
		return false;
	}

	private boolean processRightHid(IHidObject lhValue, RfHidOperator operator, IRfNamedElement leftHidElement,
	    Hid rightHid, boolean isPortConnection, boolean argumentValue) throws Exception {
		IRfNamedElement rightHidElement = rightHid.getElement();

		// Names are compared in lower case, matching the case-insensitive lower-case name of the
		// searched element.
		String matchedName = rightHid.getName().toLowerCase();
		boolean matchedSearched = searchedElement.getLowerCaseName().equals(matchedName);
		boolean matchedElement = searchedElement.checkEquals(rightHidElement);
		boolean rightMatch = matchedElement && matchedSearched;

		// In an elaborated instance a port connection whose right side is the searched element
		// makes the left-side expression a new element to rename, one rank lower.
		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && searchedWrapper != null && scope instanceof RfInstance
		    && RfReferencesUtils.isElaboratedInstance(RfManager.getInstance().getRfProject(project), (RfInstance) scope)
		    && isPortConnection && matchedElement) {
			// For this case there is no match on the right value and we do not want to, but if we have a
			// port connection in an elaborated instance we need to collect it from the right side
			collectLeftValue(lhValue);
		}

		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && searchedWrapper != null && scope instanceof RfInstance && matchedElement) {
			RfSearchUtils.addPreviewInfo((IRfNamedElement) rightHidElement.getEnclosingScope(), rightHidElement, searchedWrapper, renameInfo,
			    LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH, false, RenameConflictType.NO_CONFLICT, searchedWrapper.getDepth() == 0, operator);
		}

		// A hit is also reported when only the name matches and the Hid has no resolved element;
		// such hits are added with the virtual flag set because rightMatch is false.
		if (!rightMatch && !(matchedSearched && rightHidElement == null)) {
			return false;
		}

		// create the list of hits for connected elements where name can be duplicated and found as an
		// hit
		Set<SearchHitConnectedElementInfo> connectedElementHits = new LinkedHashSet<SearchHitConnectedElementInfo>();

		// get the flattened out IHids inside the hid given as parameter
		Set<IHid> flattenedHids = HidUtils.flattenToHids(lhValue, HidFlatteningOption.IMPLICITS_EXCLUDED);

		if (flattenedHids != null && !flattenedHids.isEmpty()) {
			for (IHid aHid : flattenedHids) {
				IRfNamedElement hidElement = aHid.getElement();

				int hidLine = aHid.getLine();
				int hidOffset = aHid.getOffset();
				if (hidElement != null) {
					connectedElementHits.add(new SearchHitConnectedElementInfo(hidElement, hidLine, hidOffset, parserPath));
				}
			}
		}

		addRightHit(operator, leftHidElement, rightHidElement, rightMatch, argumentValue, rightHid, connectedElementHits);

		return true;
	}

	private void addRightHit(RfHidOperator operator, IRfNamedElement leftHidElement, IRfNamedElement rightHidElement,
	    boolean matchedElement, boolean argumentValue, Hid rightHid, Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {

		RWKind kind = RWKind.NONE;
		if (matchedElement) {
			// For argument or port connections the access kind depends on both the formal (left)
			// and actual (right) elements.
			if (argumentValue && leftHidElement != null) {
				kind = RfSearchUtils.computePortArgumentConnectionWriteAccess(leftHidElement, rightHidElement, true,
				    computeAccessKind(operator));
			}

			// READ is only a fallback when no write access was derived.
			if (RfReferencesUtils.checkFoundElementForReadAndWrite(searchedElement, rightHidElement) && kind == RWKind.NONE) {
				kind = RWKind.READ;
			}
		}

		addHit(!matchedElement, rightHid, HitType.REGULAR, kind, LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH, connectedElementHits);
	}

	private boolean matchLeftHid(Hid lhHid, ListContainer<IHidObject> hids, RfHidOperator operator, boolean isPortConnection) throws Exception {

		// the element stored in the left hand side Hid
		IRfNamedElement lhElement = lhHid.getElement();

		String matchedName = lhHid.getName().toLowerCase();
		boolean matchedSearched = searchedElement.getLowerCaseName().equals(matchedName);

		// Ordered connections may match by element alone without a name match, but not when writes
		// are skipped or during rename across hierarchy.
		boolean matchingOrdered = RfSearchUtils.allowOrderedConnections(lhElement)
		    && !skipWrites && !RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo);

		boolean matchedElement = searchedElement.checkEquals(lhElement);

		// In collect-all mode only strict equality with the searched element counts; in extended
		// mode a name match alone is enough.
		boolean lhMatch = ((!collectAll && (matchedSearched || matchingOrdered) && matchedElement) || (matchedSearched && extendedMode))
		    || (collectAll && searchedElement.equals(lhElement));

		SearchedElementWrapper rightSide = null;
		// For a port connection the single right-hand Hid becomes a candidate to rename one rank
		// higher.
		if (matchedElement && RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && searchedWrapper != null && scope instanceof RfInstance
		    && isPortConnection) {
			rightSide = findSearchedWrapper(hids);
		}
		if (matchedElement && RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && searchedWrapper != null && scope instanceof RfInstance
		    && lhElement instanceof IRfPortElement) {
			RfSearchUtils.addPreviewInfo(scope, lhElement, searchedWrapper, renameInfo, LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH,
			    rightSide == null ? false : rightSide.isFlag(), RenameConflictType.NO_CONFLICT,
			    searchedWrapper.getDepth() == 0, operator);
		}

		// As on the right side, an unresolved element with a matching name still yields a hit,
		// marked virtual.
		if (!lhMatch && !(matchedSearched && lhElement == null)) {
			return false;
		}

		// create the list of hits for connected elements where name can be duplicated and found as an
		// hit
		Set<SearchHitConnectedElementInfo> connectedElementHits = new LinkedHashSet<SearchHitConnectedElementInfo>();

		if (hids != null && !hids.isEmpty()) {
			for (IHidObject hidObj : hids) {
				// get the flattened out IHids inside the hid given as parameter
				Set<IHid> flattenedHids = HidUtils.flattenToHids(hidObj, HidFlatteningOption.IMPLICITS_EXCLUDED);

				if (flattenedHids != null && !flattenedHids.isEmpty()) {
					for (IHid aHid : flattenedHids) {
						IRfNamedElement hidElement = aHid.getElement();

						int hidLine = aHid.getLine();
						int hidOffset = aHid.getOffset();
						if (hidElement != null) {
							connectedElementHits.add(new SearchHitConnectedElementInfo(hidElement, hidLine, hidOffset, parserPath));
						}
					}
				}
			}
		}

		// When the left name matches the hit points at the left Hid itself; otherwise, e.g. an
		// ordered connection, it points at the whole operator.
		addLeftHit(operator, matchedSearched ? lhHid : operator, lhElement, lhMatch, connectedElementHits);

		return true;
	}

	private void addLeftHit(RfHidOperator operator, IHidObject element, IRfNamedElement lhElement, boolean lhMatch,
	    Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {
		RWKind kind = RWKind.NONE;

		if (lhMatch) {
			kind = computeAccessKind(operator);

			if (RfReferencesUtils.checkFoundElementForReadAndWrite(searchedElement, lhElement) && kind == RWKind.NONE) {
				kind = RWKind.READ;
			}
		}

		addHit(!lhMatch, element, HitType.REGULAR, kind, LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH, connectedElementHits);
	}

	private SearchedElementWrapper findSearchedWrapper(ListContainer<IHidObject> hids) throws Exception {
		if (hids == null) {
			return null;
		}

		int size = hids.size();
		// Only a single right-hand value is treated as a port connection; empty or multi-value
		// lists yield no wrapper.
		if (size <= 0 || size > 1) {
			// more than one element, this means is not a port connection
			return null;
		}

		// get only the first Hid as this is port connection
		IHidObject firstHid = hids.get(0);
		if (HidUtils.isHid(firstHid)) {
			return createSearchedWrapper((Hid) firstHid);
		}
		return null;
	}

	private SearchedElementWrapper createSearchedWrapper(Hid aHid) throws Exception {
		IRfNamedElement elem = aHid.getElement();

		// Outside the design path nothing new is collected; the wrapper is returned only to flag
		// recursion when the element is already being searched.
		if (!RfSearchUtils.scopeInsideDesignPath(renameInfo, scope)) {
			int rank = searchedWrapper.getDepth() + 1;
			SearchedElementWrapper wrapper = new SearchedElementWrapper(elem, rank, (RfInstance) scope);
			if (RfSearchUtils.containsSearchedElement(collectedElements, wrapper)) {
				wrapper.setFlag(true);
				return wrapper;
			}
			return null;
		}

		if (!RfSearchUtils.shouldCollectRightElement(elem, renameInfo, project)) {
			return null;
		}

		// An element with the same name as the searched one is skipped when the rename asks for
		// it, since renaming it too would clash.
		boolean sameEnclosingName = renameInfo.getIncludeComments() && searchedElement.getName().equalsIgnoreCase(elem.getName());

		// we need to check if by adding these elements to the list of searched we create a renaming
		// conflict
		if (sameEnclosingName) {
			return null;
		}

		int rank = searchedWrapper.getDepth() + 1;
		SearchedElementWrapper wrapper = new SearchedElementWrapper(elem, rank, (RfInstance) scope);

		if (RfSearchUtils.shouldContinueWithRefactoring(true, searchedWrapper)) {
			boolean renameRecursionInCurrentScope = true;

			boolean sameEnclosingScope = RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(renameInfo, project, collectedElements,
			    elem, (RfInstance) scope);
			if (sameEnclosingScope) {
				// the element is already renamed in the same enclosing scope
				renameRecursionInCurrentScope = false;
			}

			// A wrapper already collected is not added twice to the per-rank map.
			if (!RfSearchUtils.containsSearchedElement(collectedElements, wrapper)) {
				wrapper.setFlag(renameRecursionInCurrentScope);
				RfSearchUtils.collectNewSearchedElement(collectedElements, rank, wrapper);
			}
		}

		matchedName = elem.getName();
		return wrapper;
	}

	private void collectLeftValue(IHidObject lhValue) throws Exception {
		if (HidUtils.isHid(lhValue)) {
			collectLeftElement((Hid) lhValue);
		}

	}

	private void collectLeftElement(Hid lhHid) throws Exception {
		IRfNamedElement lhElement = lhHid.getElement();
		if (!RfSearchUtils.shouldCollectLeftElement(lhElement, renameInfo, project)) {
			return;
		}

		boolean sameEnclosingName = renameInfo.getIncludeComments() && searchedElement.getName().equalsIgnoreCase(lhElement.getName());

		// we need to check if by adding these elements to the list of searched we create a renaming
		// conflict
		if (sameEnclosingName) {
			return;
		}

		// Left-side elements go one rank below the current wrapper, right-side ones one rank
		// above.
		int rank = searchedWrapper.getDepth() - 1;
		SearchedElementWrapper wrapper = new SearchedElementWrapper(lhElement, rank, (RfInstance) scope);

		if (RfSearchUtils.shouldContinueWithRefactoring(false, searchedWrapper)) {
			boolean renameRecursionInCurrentScope = true;

			boolean sameEnclosingScope = RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(renameInfo, project, collectedElements,
			    lhElement, (RfInstance) scope);
			if (sameEnclosingScope) {
				// the element is already renamed in the same enclosing scope
				renameRecursionInCurrentScope = false;
			}

			if (!RfSearchUtils.containsSearchedElement(collectedElements, wrapper)) {
				wrapper.setFlag(renameRecursionInCurrentScope);
				RfSearchUtils.collectNewSearchedElement(collectedElements, rank, wrapper);
			}
		}

		matchedName = lhElement.getName();
	}

	private RWKind computeAccessKind(RfHidOperator operator) {
		boolean isPatternMatch = operator.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE);
		boolean isDeclarationExpression = operator.hasOccurrence(writeQualifiers);
		boolean isConnection = operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)
		    || operator.hasOccurrence(HidOperatorQualifier.IS_GENERIC_VALUE) || operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE);

		// Pattern values and assignment or declaration operators are writes; connections take the
		// port-derived kind; anything else has no access kind.
		return isPatternMatch || isDeclarationExpression ? RWKind.WRITE : (isConnection ? accessKind : RWKind.NONE);
	}

	private void addHit(boolean virtualPort, IHidObject obj, HitType hitType, RWKind rwKind,
	    LeftRightHandSideOfOperatorEnum leftOrRightHandSide, Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {
		// don't collect unless is saved or doesn't exists on disk
		if (!fileManager.isAvailable(parserPath, project)) {
			return;
		}

		// open the file document
		IDocument document = documentManager.getDocument(parserPath, project);

		// if the document couldn't be opened return.
		if (document == null) {
			return;
		}

		if (HidUtils.isHid(obj)) {
			addHidHit(virtualPort, document, (Hid) obj, hitType, rwKind, leftOrRightHandSide, connectedElementHits);
		} else if (HidUtils.isOperator(obj)) {
			addOperatorHit(virtualPort, document, (HidOperator) obj, hitType, rwKind, leftOrRightHandSide, connectedElementHits);
		}
	}

	private void addHidHit(boolean skipWrites, IDocument document, Hid aHid, HitType hitType, RWKind rwKind,
	    LeftRightHandSideOfOperatorEnum leftOrRightHandSide, Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {
		HidOccurrence occurrence = aHid.getOccurrence();

		if (occurrence == null) {
			return;
		}

		int offset = occurrence.getOffset();
		int virtualOffset = occurrence.getVirtualOffset();

		if (operationCounter++ == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}

			operationCounter = 0;
		}

		// it is one *real* hit
		if (virtualOffset == -1) {
			addHitAtOffset(false, offset, occurrence.getLine(), document, skipWrites, hitType, rwKind, leftOrRightHandSide,
			    connectedElementHits);
		}
	}

	private void addOperatorHit(boolean skipWrites, IDocument document, HidOperator operator, HitType hitType, RWKind rwKind,
	    LeftRightHandSideOfOperatorEnum leftOrRightHandSide, Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {
		HidOccurrence occurrence = operator.getOccurrence();

		if (occurrence == null) {
			return;
		}

		int virtualOffset = occurrence.getVirtualOffset();

		if (operationCounter++ == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}

			operationCounter = 0;
		}

		// it is one *real* hit
		if (virtualOffset == -1) {

			addHitAtLine(false, operator.getOpenBoundary(), operator.getCloseBoundary(), occurrence.getLine(), document, skipWrites, hitType,
			    rwKind, leftOrRightHandSide, connectedElementHits);
		}
	}

	/**
	 * Add a hit at the given offset to the search
	 *
	 * @param forceSkipWrites
	 * @param offset
	 * @param lineNumber
	 * @param document
	 * @param isVirtualPortHit
	 * @param hitType
	 * @param rwKind
	 * @param leftOrRightHandSide
	 * @param connectedElementHits
	 */
	private void addHitAtOffset(boolean forceSkipWrites, int offset, int lineNumber, IDocument document, boolean isVirtualPortHit,
	    HitType hitType, RWKind rwKind, LeftRightHandSideOfOperatorEnum leftOrRightHandSide, Set<SearchHitConnectedElementInfo> connectedElementHits)
	    throws Exception {

		// Called with false from both hit paths, so this early return never fires from those
		// calls.
		if (forceSkipWrites && skipWrites) {
			// do not add the hid if writes must be skipped
			return;
		}

		if (lineNumber == -1) {
			lineNumber = document.getLineOfOffset(offset) + 1;
		}

		// The model's line numbers are 1-based while IDocument uses 0-based lines, hence the minus
		// one.
		IRegion lineRegion = document.getLineInformation(lineNumber - 1); // offsets and lines are
		// 0-based in
		// IDocument's methods
		String line = document.get(lineRegion.getOffset(), lineRegion.getLength());
		int lineOffset = document.getLineOffset(lineNumber - 1);
		int length = forceSkipWrites ? line.trim().length() : searchedElement.getName().length();

		// the current HidOccurence may be pointing to the begining of the escaped name
		// and the actual searched name is the rest of it.
		boolean isEscaped = line.charAt(offset - lineOffset) == '\\';

		if (isEscaped) {
			length++;
		}

		SearchHit newHit = new SearchHit(parserPath, lineNumber, offset, line, length,
		    searchedWrapper == null ? true : searchedWrapper.isFlag(), matchedName, searchedElement, project);
		newHit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, lineNumber, offset, isVirtualPortHit));
		newHit.setOperandSide(leftOrRightHandSide);
		newHit.addConnectedElements(connectedElementHits);

		String name = searchedElement.getName();

		int startWhiteSpaces = RfReferencesUtils.countStartWS(line);

		if (forceSkipWrites && startWhiteSpaces >= 0) {
			name = line.trim().substring(offset - lineOffset - startWhiteSpaces);
			length = name.length();
		}

		// For an escaped name the match starts one character after the backslash, so the reported
		// name offset skips it.
		int nameOffset = isEscaped ? offset + 1 : offset;

		newHit.setRWKind(rwKind);

		// For instance scopes the hit is tied to the instance and may be turned into a
		// post-configuration hit.
		if (scope instanceof IRfInstanceElement) {
			newHit.setInstance((IRfInstanceElement) scope);

			RfReferencesUtils.changeToPostConfigHit(project, (IRfInstanceElement) scope, newHit);
		}

		if (extendedMode || collectAll) {
			newHit.markReported();
		}

		if (startWhiteSpaces >= 0) {
			newHit.setContextInfo(name, nameOffset - lineOffset - startWhiteSpaces, isVirtualPortHit);
		}

		newHit.setHitType(hitType);

		hitsListener.addMatch(newHit);
	}

	private void addHitAtLine(boolean forceSkipWrites, int offset, int endOffset, int lineNumber, IDocument document, boolean virtualPort, HitType hitType, RWKind rwKind,
	    LeftRightHandSideOfOperatorEnum leftOrRightHandSide, Set<SearchHitConnectedElementInfo> connectedElementHits) throws Exception {

		if (forceSkipWrites && skipWrites) {
			// do not add the hid if writes must be skipped
			return;
		}

		if (lineNumber == -1) {
			lineNumber = document.getLineOfOffset(offset) + 1;
		}

		StringBuilder builder = new StringBuilder();
		IRegion lineRegion = document.getLineInformation(lineNumber - 1); // offsets and lines are 0-based
		String line = document.get(lineRegion.getOffset(), lineRegion.getLength());
		int lineOffset = document.getLineOffset(lineNumber - 1);
		// Clamped to the end of the hit's line so a multi-line operator only yields placeholder
		// characters up to that line's end; e.g. open boundary 120, close boundary 180, line
		// starting at 100 with 50 characters gives a limit of 150 and 30 placeholders.
		int finalEndOffset = Math.min(endOffset, lineOffset + line.length());

		// One placeholder character per covered position, so the resulting name has the operator's
		// on-line length without copying its text.
		for (int i = offset; i < finalEndOffset; i++) {
			builder.append(PLACEHOLDER);
		}

		String name = builder.toString();
		int length = forceSkipWrites ? line.trim().length() : name.length();

		SearchHit newHit = new SearchHit(parserPath, lineNumber, offset, line, length,
		    searchedWrapper == null ? true : searchedWrapper.isFlag(), matchedName, searchedElement, project);
		newHit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, lineNumber, offset, virtualPort));
		newHit.setOperandSide(leftOrRightHandSide);
		newHit.addConnectedElements(connectedElementHits);

		int startWhiteSpaces = RfReferencesUtils.countStartWS(line);

		if (forceSkipWrites && startWhiteSpaces >= 0) {
			name = line.trim().substring(offset - lineOffset - startWhiteSpaces);
			length = name.length();
		}

		newHit.setRWKind(rwKind);

		if (scope instanceof IRfInstanceElement) {
			newHit.setInstance((IRfInstanceElement) scope);
		}

		if (extendedMode) {
			newHit.markReported();
		}

		if (startWhiteSpaces >= 0) {
			newHit.setContextInfo(name, offset - lineOffset - startWhiteSpaces, virtualPort);
		}

		newHit.setHitType(hitType);

		hitsListener.addMatch(newHit);
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public boolean visit(IHidObject object) {
		return visitOperator((RfHidOperator) object);
	}

	/**
	 * The scope comes from the holder and stays unset for other holder types, which disables all
	 * instance-based rename logic.
	 */
	@Override
	public void setHolder(IHidHolder holder) {
		if (holder instanceof RfHidHolder) {

			scope = ((RfHidHolder) holder).getScope();
		}

	}

	/**
	 * Makes name-only left matches count and marks every reported hit as an extended match.
	 */
	public void enableExtendedMode() {
		extendedMode = true;
	}

}
