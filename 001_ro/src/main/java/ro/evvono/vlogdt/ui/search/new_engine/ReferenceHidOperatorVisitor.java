/*
 * Reports search hits where the searched element appears in hid operators such as assignments,
 * port connections and argument bindings. A caller sets the scope with setHolder and the file with
 * setParserPath, and may record the enclosing method call with visitMethodCall. It then passes
 * each operator to visit, which tries the left-hand side first and, unless that ends the visit,
 * matches every right-hand value. Each side picks function, field or plain element equality,
 * derives a read/write kind, and sends the match through addHidObjectHit to line-level builders
 * that handle macro expansions and column context before handing a VlogSearchHit to the listener.
 * With rename across hierarchy enabled, matches also collect neighbouring elements into
 * searchedElementsByLevel and add rename preview info. One counter, shared by the visit and the
 * hit builders, throttles polling of the progress monitor.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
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
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SMethodCallInfo;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor to evaluate HidOperators, to find the statements which express
 * connections between ports and values.
 */
public class ReferenceHidOperatorVisitor implements IReferenceHidOperatorVisitor {

	/**
	 * Project being searched, used for file availability, document lookup, scope descriptions and
	 * the rename collection filters.
	 */
	private IProject project;
	private boolean excludeSelf;
	private boolean strictCalls;
	/**
	 * Element whose references are sought; its name and checkEquals drive every match decision
	 * below.
	 */
	private IRfNamedElement searchedElement;
	private FileSynchedAndAvailableManager fileManager;
	/**
	 * Path of the file whose hids are being visited; set by setParserPath and used by every
	 * hid-based hit builder and by toConnectedInfos.
	 */
	private ParserPath parserPath;
	/**
	 * Scope of the hid holder being visited, set by setHolder; visitOperator dereferences it at
	 * once, so setHolder must be called before the first operator.
	 */
	private IRfNamedElement currentScope;
	/**
	 * When set, ordered connections are not allowed on the left side, and it is passed to the
	 * call-through-hierarchy check that can suppress a hit.
	 */
	private boolean stopAtFirstMatch;
	/**
	 * Receives every hit and also decides, per operator, whether it is filtered out and whether
	 * the association check is skipped.
	 */
	private IReportHitsListener<SearchHit> hitsListener;
	private DocumentManager documentManager;
	/**
	 * Model project resolved once from the Eclipse project; supplies the type resolvers and the
	 * evaluation guardian's manager.
	 */
	private RfProject rfProject;

	// cache of the hits found in macro expansions
	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroHitsCache;

	/**
	 * Context pattern for operator-line hits other than IMPLICIT ones, for example DOTSTAR
	 * connections; its length, 2, becomes the hit length.
	 */
	private static final String ANY_MATCH_PATTERN = ".*"; //$NON-NLS-1$

	// fills the pattern of the hits spanning an operator
	private static final String placeholderChar = "c"; //$NON-NLS-1$

	// counter used to check the progress monitor for cancellation only every 20 visits
	private int cancelCheckCounter = 0;

	/**
	 * Polled for cancellation through cancelCheckCounter; a cancel surfaces as
	 * OperationCanceledException.
	 */
	private IProgressMonitor progressMonitor;
	/**
	 * True when the searched element is a function or an implicit result variable; selects the
	 * computeEquals path on both operand sides.
	 */
	private boolean isFunctionSearch;
	/**
	 * Passed to isInexactMatch so that inexact wrapper results can suppress a hit.
	 */
	private boolean filterByWrapper;

	/**
	 * Write access of the searched element as a port or argument, computed once; reused as the
	 * kind for overridden-argument hits and port or argument connections.
	 */
	private RWKind portWriteType;
	/**
	 * Most recent call recorded by visitMethodCall; no code here clears it, so it applies to every
	 * later operator until the next call is recorded.
	 */
	private SMethodCallInfo methodCallInfo;
	/**
	 * True when the searched element is a field or argument; selects the computeEqualsForField
	 * path.
	 */
	private boolean isFieldSearch;

	// sent when using the rename with hierarchy option enabled
	private RenameAcrossHierarchyInfo renameInfo;

	// last matched element name, used for renaming
	private String lastMatchedName;

	// used for renaming
	// contains all the elements that are collected from left and right 
	// hand side of a hOp
	private Map<Integer, List<SearchedElementWrapper>> searchedElementsByLevel;

	// current searched element (which has been analized)
	private SearchedElementWrapper currentSearched;
	/**
	 * Rename mode flag set by enableRenameMode; once set it makes a plain name equality count as a
	 * match.
	 */
	private boolean forceRenameMatch;
	/**
	 * Resolver of the search itself, passed as the second resolver to the equality computations
	 * and to the macro lookups.
	 */
	private RfTypesResolver typesResolver;
	/**
	 * Forwarded to getMacroCallHits with every macro expansion lookup.
	 */
	private boolean includeMacroHits;

	/**
	 * Cache of class families per function, filled through getClassFamilyCached and shared with
	 * the macro hit lookup.
	 */
	private Map<RfFunction, LinkedHashSet<RfClass> /* function class */> functionClasses;

	/**
	 * Stores the shared search state and derives the per-search flags once, so matching does not
	 * recompute them for every operator.
	 */
	public ReferenceHidOperatorVisitor(IProgressMonitor progressMonitor, FileSynchedAndAvailableManager fileManager,
			IRfNamedElement searchedElement, boolean filterByWrapper, boolean strictCalls, IProject project,
			boolean excludeSelf, Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroHitsCache, 
			DocumentManager documentManager,
			boolean stopAtFirstMatch, IReportHitsListener<SearchHit> hitsListener,
			Map<Integer, List<SearchedElementWrapper>> searchedElementsByLevel,
			RenameAcrossHierarchyInfo renameInfo, SearchedElementWrapper currentSearched, 
			Map<RfFunction, LinkedHashSet<RfClass>> functionClasses, RfTypesResolver typesResolver,
			boolean includeMacroHits) {
		this.searchedElement = searchedElement;
		this.filterByWrapper = filterByWrapper;
		this.project = project;
		// Resolved here once; the model project must exist for the project, because matching later
		// calls methods on it.
		this.rfProject = RfManager.getInstance().getVlogProject(this.project);
		this.excludeSelf = excludeSelf;
		this.macroHitsCache = macroHitsCache;
		this.fileManager = fileManager;
		this.strictCalls = strictCalls;
		this.hitsListener = hitsListener;
		this.documentManager = documentManager;

		this.progressMonitor = progressMonitor;
		this.stopAtFirstMatch = stopAtFirstMatch;

		// Both function kinds take the same computeEquals path, so a search for either must accept
		// a found element of either kind.
		isFunctionSearch = this.searchedElement instanceof RfFunction
				|| this.searchedElement instanceof RfResultImplicitVariable;

		// Computed once from the searched element; matching also requires the found element to be
		// a field or argument before taking the field path.
		isFieldSearch = VlogRfReferencesUtils.isFieldOrArgument(this.searchedElement);

		portWriteType = VlogRfReferencesUtils.getPortElementWriteType(searchedElement);

		this.renameInfo = renameInfo;
		// Starts empty; hits built before any rename collection carry a null last matched name.
		lastMatchedName = null;

		this.searchedElementsByLevel = searchedElementsByLevel;
		this.currentSearched = currentSearched;

		this.functionClasses = functionClasses;
		this.typesResolver = typesResolver;
		this.includeMacroHits = includeMacroHits;
	}

	/**
	 * Visits one operator and returns true to keep visiting, or false after a logged failure.
	 * Filtered operators, non-association operators (unless the listener skips that check) and
	 * operators without right-hand values return true with no hit. Declaration assignments pass
	 * the association check even when they are not associations.
	 */
	@SuppressWarnings("squid:S135") // allow multiple away points in a loop
	public boolean visitOperator(RfHidOperator hidOperator) {
		try {
			// Post-increment compares the old value, so from 0 the monitor is polled on the 21st
			// increment; the reset then starts a new cycle of 21. The counter is shared with the
			// hit builders, which advance it too.
			if ((cancelCheckCounter++) == 20) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
				}
				cancelCheckCounter = 0;
			}

			// The enclosing class of the current scope is what the listener's filter sees, so a
			// filter can drop operators per class.
			RfClass clsScope = currentScope.getEnclosingScope(RfClass.class);
			if (hitsListener.shouldFilterIHidObject(hidOperator, clsScope)) {
				return true;
			}

			// Declaration assignments are kept even when they are not associations, because
			// matchLeftHandSide reports variable declarations from them.
			if (!hitsListener.shouldSkipAssociationCheck() && !hidOperator.isAssociation()
					&& !hidOperator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
				return true;
			}

			ListContainer<IHidObject> rhsList = hidOperator.getRHValues();
			IHidObject lhsObject = hidOperator.getLHValue();
			// matchLeftHandSide and matchHid reassign only their own parameter copy, so every
			// right-hand value starts from this same default wrapper.
			SearchMatchKindsWrapper wrapper = SearchMatchKindsWrapper.createDefault();

			// Reset per operator so a name collected while matching an earlier operator is not
			// stamped on this operator's hits.
			lastMatchedName = null;
			boolean connOpLike = hidOperator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value());
			// One-element out-parameter: matchLeftHandSide stores the left element here and
			// matchHid later reads it to compute the port or argument write access.
			IRfNamedElement[] foundElementHolder = new IRfNamedElement[1];
			foundElementHolder[0] = null;
			// A true result ends the visit, so the right-hand values are not matched when the left
			// side reported a hit or is a predefined method argument.
			if (matchLeftHandSide(lhsObject, rhsList, hidOperator, foundElementHolder, wrapper, connOpLike)) {
				return true;
			}

			if (rhsList == null || rhsList.isEmpty()) {
				return true;
			}

			// Results are ignored, so several right-hand values of one operator can each report
			// their own hit.
			for (IHidObject hidObj : rhsList) {
				matchHidObject(hidObj, lhsObject, hidOperator, foundElementHolder, wrapper, connOpLike, true);
			}

			return true;
		} catch (Exception e) {
			// Cancellation must reach the caller to stop the search; any other failure is logged
			// and turns into a false result for this operator only.
			if (e instanceof OperationCanceledException) {
				throw (OperationCanceledException) e;
			} else {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		}
	}

	/**
	 * Dispatches a right-hand value by kind. A plain hid is matched, and so is each ancestor in
	 * its parent chain that is struct typed. A nested operator recurses into its right-hand
	 * values. An access is matched through its parent hid. Nested and access matches pass
	 * matchParentAccess as false, which keeps them out of rename collection and preview info.
	 * Nested calls keep the outer hidOperator, so qualifiers and kinds come from the outermost
	 * operator.
	 */
	private void matchHidObject(IHidObject hidObject, IHidObject lhsObject, RfHidOperator hidOperator,
			IRfNamedElement[] foundElementHolder, SearchMatchKindsWrapper wrapper, boolean connOpLike,
			boolean matchParentAccess) throws Exception {
		if (HidUtils.isHid(hidObject)) {
			Hid hid = (Hid) hidObject;

			matchHid(lhsObject, hidOperator, hid, foundElementHolder, wrapper, connOpLike,
					matchParentAccess);

			// match parent Hids
			Hid pHid = hid.getParentHid();
			// Walks all ancestors, not only the direct parent; non-struct ancestors are skipped
			// without ending the walk.
			while (pHid != null) {
				if (VlogRfReferencesUtils.isStructTyped(pHid)) {
					matchHid(lhsObject, hidOperator, pHid, foundElementHolder, wrapper, connOpLike,
							matchParentAccess);
				}
				pHid = pHid.getParentHid();
			}

		} else if (HidUtils.isOperator(hidObject)) {
			// The nested operator is only used for its right-hand values; its left value is never
			// matched here.
			RfHidOperator hidOp = (RfHidOperator) hidObject;
			ListContainer<IHidObject> rList = hidOp.getRHValues();
			if (rList == null || rList.isEmpty()) {
				return;
			}

			for (IHidObject hidObj : rList) {
				matchHidObject(hidObj, lhsObject, hidOperator, foundElementHolder, wrapper, connOpLike, false);
			}
		} else if (HidUtils.isHidAccess(hidObject)) {
			// Only the accessed parent is matched; the access object itself carries no element to
			// compare.
			Hid parentHid = ((RfHidAccess) hidObject).getParentHid();
			if (parentHid != null) {
				matchHid(lhsObject, hidOperator, parentHid, foundElementHolder, wrapper, connOpLike,
						false);
			}
		}
	}

	/**
	 * Matches one right-hand hid, adds its hit, and returns true when a hit was reported. Function
	 * and field searches compare through wrappers computed in the hid's context. Other searches
	 * need both the same name and element equality. Rename collection and preview info run before
	 * the hit decision, so they happen even when no hit is reported.
	 */
	@SuppressWarnings("squid:S135") // allow multiple away points in a loop
	private boolean matchHid(IHidObject lhsObject, RfHidOperator hidOperator, Hid rhsObject,
			IRfNamedElement[] foundElementHolder, SearchMatchKindsWrapper wrapper, boolean connOpLike,
			boolean matchParentAccess) throws Exception {
		final IRfNamedElement foundElement = rhsObject.getElement();
		final String foundName = rhsObject.getName();

		// An overridden argument with the same name is reported as a neutral hit with the
		// precomputed port write kind and no connected elements, and matching stops there.
		if (VlogRfReferencesUtils.isOverriddenArgument(searchedElement, foundElement, excludeSelf)) {
			if (searchedElement.getName().equals(foundName)) { /* simple search */
				addHidObjectHit(false, rhsObject, HitType.REGULAR, wrapper, portWriteType,
						LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH, new HashSet<SearchHitConnectedElementInfo>());
				return true;
			}
		}

		boolean sameName = searchedElement.getName().equals(foundName);
		boolean found = false;
		boolean elementToElementFound = false;
		// Both the search and the found element must be function-like; a function search that
		// meets a plain variable falls to the last branch.
		boolean isFunctionElement = isFunctionSearch && (foundElement instanceof RfFunction
				|| foundElement instanceof RfResultImplicitVariable);
		boolean isFieldElement = isFieldSearch && VlogRfReferencesUtils.isFieldOrArgument(foundElement);

		if (isFunctionElement) {
			if (foundElement instanceof RfFunction) {
				LinkedHashSet<RfClass> fns = VlogRfReferencesUtils.getClassFamilyCached(
						(RfFunction) foundElement, functionClasses);
				// Calls through a parent access, for example obj.f(), resolve in the accessed
				// object's type; unqualified calls resolve in the current scope.
				RfTypesResolver htyperesolver = RfTypesResolver.forProject(
						rhsObject.getParentAccess() == null ? currentScope
								: rhsObject.getParentAccess().getAssociatedType(),
						rfProject, 8);

				wrapper = ((RfFunction) foundElement).computeEquals(htyperesolver, searchedElement, typesResolver,
						fns);
			}

			if (foundElement instanceof RfResultImplicitVariable) {
				wrapper = ((RfResultImplicitVariable) foundElement).computeEquals(searchedElement);
			}

			// Strict mode accepts only the STRICT call kind, compared by ordinal; otherwise any
			// acceptable wrapper counts. A null wrapper or call kind leaves found false.
			if (wrapper != null && wrapper.getCallKind() != null) {
				if (strictCalls) {
					found = (wrapper.getCallKind().ordinal() == RfFunction.FunctionCallKind.STRICT.ordinal());
				} else {
					found = wrapper.isAcceptable();
				}
			}
		} else if (isFieldElement && !searchedElement.isPredefined()) {
			if (foundElement instanceof RfField) {

				RfTypesResolver htyperesolver = RfTypesResolver.forProject(
						currentScope,
						rfProject, 8);

				// The hid copy is resolved in the current scope before the field comparison, so
				// the comparison sees the resolved types. Unlike the left side, no same-name check
				// is applied here.
				IHidEvaluationGuardian evalGuard = ELUtils.createHidEvaluationGuardian(
						ELConstants.EvalExceptionZone.RANGE, currentScope, null, true, rfProject.getELManager());
				htyperesolver.resolveHidInContext(rhsObject.upwardsCopy(true),
						evalGuard, currentScope.getParserPath(), false);

				wrapper = ((RfField) foundElement).computeEqualsForField(htyperesolver, searchedElement,
						typesResolver);
			}

			if (wrapper != null) {
				found = wrapper.isAcceptable();
			}
		} else {
			// Needs both the same name and element equality; for example, a hid resolving to the
			// searched element under another name is not a hit on this side.
			elementToElementFound = searchedElement.checkEquals(foundElement);
			found = sameName && elementToElementFound;
		}

		// if rename across hierarchy option is enabled
		// collect all the new elements that might have to be renamed
		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && matchParentAccess && currentSearched != null &&
				(currentScope instanceof RfInstance) &&
				VlogRfReferencesUtils.isElaboratedInstance(rfProject, (RfInstance) currentScope) &&
				connOpLike && elementToElementFound) {
			// The left operand of a port connection is one level up the hierarchy, so
			// collectLeftElement records it at the current depth minus one.
			collectLeftElement(lhsObject);
		}

		// Preview info is added in the found element's enclosing scope; the last flag marks
		// whether the search is still at depth 0.
		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && matchParentAccess
				&& (currentScope instanceof RfInstance)) {
			if (elementToElementFound) {
				RfSearchUtils.
						addPreviewInfo((IRfNamedElement) foundElement.getEnclosingScope(),
								foundElement, currentSearched, renameInfo,
								LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH, false,
								RenameConflictType.NO_CONFLICT, currentSearched.getDepth() == 0, hidOperator);
			}
		}

		// Reads as found || (sameName && foundElement == null): an unresolved hid with the
		// searched name is still reported, but as unsure, because the first argument below is
		// !found.
		if (found || sameName && foundElement == null) {
			if (!VlogRfReferencesUtils.isInexactMatch(filterByWrapper, wrapper)) {
				RWKind kind = RWKind.NONE;
				if (found) {
					// Kind is chosen in order: port or argument write access when a left element
					// exists, then WRITE for output arguments of system tasks, then READ only if
					// still NONE.
					boolean connOpLooks = hidOperator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value())
							|| hidOperator.hasQualifier(HidOperatorQualifier.IS_ARGUMENT_VALUE.value());
					if (lhsObject != null && connOpLooks) {
						kind = RfSearchUtils.computePortArgumentConnectionWriteAccess(
								foundElementHolder[0], foundElement, true, portWriteType);
					}
					// Relies on methodCallInfo from the last visitMethodCall, so the position of
					// this hid in that call decides the write kind.
					if (isWriteTaskCall()) {
						kind = RWKind.WRITE;
					}
					if (VlogRfReferencesUtils.checkFoundElementForReadAndWrite(searchedElement,
							foundElement) && kind == RWKind.NONE) {
						kind = RWKind.READ;
					}
				}

				// The connected elements are the resolved hids of the left value, with implicit
				// hids excluded.
				addHidObjectHit(!found, rhsObject, HitType.REGULAR, wrapper, kind,
						LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH, 
						toConnectedInfos(HidUtils.flattenToHids(lhsObject, HidFlatteningOption.IMPLICITS_EXCLUDED)));
				return true;
			}
		}

		return false;
	}

	/**
	 * Converts hids to connected-element infos in insertion order, skipping unresolved hids. Each
	 * info takes the current parserPath, so the hids are taken to belong to the visited file.
	 */
	private Set<SearchHitConnectedElementInfo> toConnectedInfos(Set<IHid> hids) {
		Set<SearchHitConnectedElementInfo> infos = new LinkedHashSet<SearchHitConnectedElementInfo>();
		for (IHid hid : hids) {
			IRfNamedElement element = hid.getElement();
			int line = hid.getLine();
			int offset = hid.getOffset();
			if (element != null) {
				infos.add(new SearchHitConnectedElementInfo(element, line, offset, parserPath));
			}
		}
		return infos;
	}

	/**
	 * Matches the left value of an operator and returns true to end the visit. That happens when a
	 * hit was reported, when a variable declaration matched, or when the left element is an
	 * argument of a predefined array method. A false return lets visitOperator go on to the
	 * right-hand values. It also records the left element in foundElementHolder for them.
	 */
	@SuppressWarnings("squid:S135") // allow multiple away points in a loop
	private boolean matchLeftHandSide(IHidObject lhsObject, ListContainer<IHidObject> rhsObjects,
			RfHidOperator hidOperator, IRfNamedElement[] foundElementHolder, SearchMatchKindsWrapper wrapper,
			boolean connOpLike) throws Exception {

		// Declaration assignments inside enum structs are skipped here, so enum member
		// initialisers are matched only through the regular hid path.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)
				&& !(currentScope instanceof RfStruct && ((RfStruct) currentScope).isEnum())) {
			// this is a var declaration
			IHidObject lhsHidObject = hidOperator.getLHValue();
			// An implicit left value is looked up by name among the current scope's local members
			// and compared to the search. A match is a WRITE hit whose connected elements are the
			// right-hand hids.
			if (lhsHidObject instanceof RfHidImplicit) {
				IRfNamedElement foundError = currentScope.getLocalMember(null, ((RfHidImplicit) lhsHidObject).getName(),
						null);
				if (searchedElement.checkEquals(foundError)) {
					addHidObjectHit(false, lhsHidObject, HitType.REGULAR, wrapper, RWKind.WRITE,
							LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH, 
							toConnectedInfos(HidUtils.flattenToHids(OptimizedUtils.
									listContainerToList(rhsObjects, false), 
									HidFlatteningOption.IMPLICITS_EXCLUDED)));
					return true;
				}
			}

		}

		// Non-hid left values, such as accesses or operators, are never matched on this side; the
		// right-hand values are still examined.
		if (!HidUtils.isHid(lhsObject)) {
			return false;
		}

		Hid hid = (Hid) lhsObject;

		final IRfNamedElement foundElement = hid.getElement();
		final String foundName = hid.getName();
		// Stored before any check so matchHid can use it even when the left side does not match,
		// for example to compute port connection write access.
		foundElementHolder[0] = foundElement;

		// Reports a neutral hit without returning, so the checks below still run for the same hid.
		if (VlogRfReferencesUtils.isOverriddenArgument(searchedElement, foundElement, excludeSelf)) {
			if (searchedElement.getName().equals(foundName)) { /* simple search */
				addHidObjectHit(false, hid, HitType.REGULAR, wrapper, portWriteType,
						LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH, new HashSet<SearchHitConnectedElementInfo>());
			}
		}

		// Fields whose enclosing scope is a predefined array reduction or with-clause method are
		// the method's own arguments. The early return ends the visit with no hit and no
		// right-hand matching.
		boolean isPredefinedFunction = false;
		if (foundElement instanceof IRfFieldElement) {
			if (foundElement.getEnclosingScope() instanceof RfPredefinedFunction) {
				String predefinedFunctionName = foundElement.getEnclosingScope().getName();
				isPredefinedFunction = RfListType.ARRAY_REDUCTION_METHODS.contains(predefinedFunctionName)
						|| RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(predefinedFunctionName)
						|| RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(predefinedFunctionName);
			}
		}
		if (isPredefinedFunction) {
			return true;
		}

		boolean sameName = searchedElement.getName().equals(foundName);
		boolean found = false;
		final boolean isFunctionElement = isFunctionSearch && (foundElement instanceof RfFunction
				|| foundElement instanceof RfResultImplicitVariable);
		final boolean isFieldElement = isFieldSearch && VlogRfReferencesUtils.isFieldOrArgument(foundElement);

		boolean strongMatch = false;
		// Same function matching as the right-hand side, but predefined searched elements are
		// excluded here as well.
		if (isFunctionElement && !searchedElement.isPredefined()) {
			if (foundElement instanceof RfFunction) {
				LinkedHashSet<RfClass> fns = VlogRfReferencesUtils.getClassFamilyCached(
						(RfFunction) foundElement, functionClasses);

				RfTypesResolver htyperesolver = RfTypesResolver.forProject(
						hid.getParentAccess() == null ? currentScope
								: hid.getParentAccess().getAssociatedType(),
						rfProject, 8);

				wrapper = ((RfFunction) foundElement).computeEquals(htyperesolver, searchedElement, typesResolver,
						fns);
			}

			if (foundElement instanceof RfResultImplicitVariable) {
				wrapper = ((RfResultImplicitVariable) foundElement).computeEquals(searchedElement);
			}

			if (wrapper != null && wrapper.getCallKind() != null) {
				if (strictCalls) {
					found = (wrapper.getCallKind().ordinal() == RfFunction.FunctionCallKind.STRICT.ordinal());
				} else {
					found = wrapper.isAcceptable();
				}
			}
		} else if (isFieldElement && !searchedElement.isPredefined()) {
			if (foundElement instanceof RfField) {

				RfTypesResolver htyperesolver = RfTypesResolver.forProject(
						currentScope,
						rfProject, 8);

				IHidEvaluationGuardian evalGuard = ELUtils.createHidEvaluationGuardian(
						ELConstants.EvalExceptionZone.RANGE, currentScope, null, true, rfProject.getELManager());
				htyperesolver.resolveHidInContext(hid.upwardsCopy(true), evalGuard,
						currentScope.getParserPath(), false);

				// For an argument value with a recorded call, the call's hid is also resolved, so
				// the argument is compared in the context of that call.
				if (hidOperator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)
						&& methodCallInfo != null && (methodCallInfo.hid != null)) {
					htyperesolver.resolveHidInContext(methodCallInfo.hid.upwardsCopy(true), evalGuard,
							currentScope.getParserPath(), false);
				}

				wrapper = ((RfField) foundElement).computeEqualsForField(htyperesolver, searchedElement, typesResolver);
			}

			// Unlike the right-hand side, a field match here needs the same name and a non-null
			// type match kind as well as an acceptable wrapper.
			if (wrapper != null && wrapper.getTypeMatchKind() != null) {
				if (sameName) {
					found = wrapper.isAcceptable();
				}
			}
		} else {
			strongMatch = searchedElement.checkEquals(foundElement);

			// ordered connections are allowed only for plain searches
			// (no stop at first match, no exclude self, no rename across hierarchy)
			boolean allowConnected = !stopAtFirstMatch && !excludeSelf
					&& !RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo)
					&& RfSearchUtils.allowOrderedConnections(foundElement);

			// With a different name, the hid counts only when ordered connections are allowed and
			// the elements are equal. For example, a port bound by position to the searched
			// element matches only in a plain search.
			found = (!sameName && !allowConnected) ? false : strongMatch;

			// Rename mode accepts a name match even when the elements are not equal.
			found = found || (forceRenameMatch && sameName);
		}

		// if rename across hierarchy option is enabled
		// collect all the new elements that might have to be renamed
		SearchedElementWrapper matchedRH = null;
		// The right-hand value is turned into a collected wrapper only for port connections whose
		// left element equals the search.
		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && currentSearched != null
				&& (currentScope instanceof RfInstance) && connOpLike && strongMatch) {
			matchedRH = findSearchedWrapper(rhsObjects);
		}

		// Preview info is added for ports only; the flag reports whether the single right-hand
		// element was marked for renaming.
		if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo)
				&& (currentScope instanceof RfInstance)) {
			if (foundElement instanceof IRfPortElement && strongMatch) {
				RfSearchUtils.
						addPreviewInfo(currentScope, foundElement,
								currentSearched, renameInfo,
								LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH,
								matchedRH != null && matchedRH.isFlag(),
								RenameConflictType.NO_CONFLICT, currentSearched.getDepth() == 0, hidOperator);
			}
		}

		if (found || sameName && foundElement == null) {
			if (!VlogRfReferencesUtils.isInexactMatch(filterByWrapper, wrapper)) {
				RWKind kind = RWKind.NONE;
				if (found) {
					kind = computeOperatorKind(hidOperator);
					if (VlogRfReferencesUtils.checkFoundElementForReadAndWrite(searchedElement,
							foundElement) && kind == RWKind.NONE) {
						kind = RWKind.READ;
					}
				}
				// When names agree or rename mode is on, the left hid itself is reported;
				// otherwise the whole operator span is reported through the placeholder path.
				addHidObjectHit(!found, ((sameName || forceRenameMatch) ? hid : hidOperator), HitType.REGULAR,
						wrapper, kind, LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH, 
						toConnectedInfos(HidUtils.flattenToHids(OptimizedUtils.
								listContainerToList(rhsObjects, false), 
								HidFlatteningOption.IMPLICITS_EXCLUDED)));
				return true;
			}
		}

		return false;
	}

	/**
	 * Only an operator with exactly one right-hand value yields a wrapper; zero or several values
	 * return null.
	 */
	private SearchedElementWrapper findSearchedWrapper(ListContainer<IHidObject> rhsObjects) throws Exception {
		if (rhsObjects == null) {
			return null;
		}
		final int nrChildren = rhsObjects.size();
		if (nrChildren <= 0 || nrChildren > 1) {
			return null;
		}

		return createSearchedWrapper(rhsObjects.get(0));
	}

	/**
	 * Builds the wrapper for the right-hand element of a port connection, one level deeper than
	 * the current search. Outside the design path it is only checked against the collected
	 * elements. Inside, it is filtered, then collected if new, and its name becomes
	 * lastMatchedName.
	 */
	private SearchedElementWrapper createSearchedWrapper(IHidObject hidObject) throws Exception {
		if (HidUtils.isHid(hidObject)) {
			RfHid hid = ((RfHid) hidObject);
			IRfNamedElement element = hid.getElement();

			// if we are going down, in the same instance, collect the respective element
			// if we are going up, collect the parent instance

			if (!RfSearchUtils.scopeInsideDesignPath(renameInfo, currentScope)) {
				int location = (currentSearched.getDepth() + 1);
				SearchedElementWrapper wrapper = new SearchedElementWrapper(element, location,
						(RfInstance) currentScope);

				if (RfSearchUtils.containsSearchedElement(searchedElementsByLevel, wrapper)) {
					wrapper.setFlag(true);
					return wrapper;
				}
				return null;
			}

			if (!RfSearchUtils.shouldCollectRightElement(element, renameInfo, project)) {
				return null;
			}
			// Rejects the element only when comments are included and it has the searched name.
			boolean rule = !renameInfo.getIncludeComments() || !searchedElement.getName().equals(element.getName());
			if (!rule) {
				return null;
			}
			int location = (currentSearched.getDepth() + 1);
			SearchedElementWrapper wrapper = new SearchedElementWrapper(element, location,
					(RfInstance) currentScope);

			// if we are still in rename like alg, collect all elements
			if (RfSearchUtils.shouldContinueWithRefactoring(true, currentSearched)) {
				boolean notAlreadyRenamed = !RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(renameInfo,
						project, searchedElementsByLevel, element, (RfInstance) currentScope);
				if (!RfSearchUtils.containsSearchedElement(searchedElementsByLevel, wrapper)) {
					wrapper.setFlag(notAlreadyRenamed);
					RfSearchUtils.collectNewSearchedElement(searchedElementsByLevel, location, wrapper);
				}
			}
			lastMatchedName = hid.getName();
			return wrapper;
		}
		return null;
	}

	/**
	 * Collects the element on the left of a port connection, one level up from the current search.
	 * An access is replaced by its parent hid first. The same filters and name rule apply as on
	 * the right, and a collected element sets lastMatchedName.
	 */
	private void collectLeftElement(IHidObject hidObject) throws Exception {
		// collect the parent element of the lhs access points

		if (hidObject == null) {
			return;
		}

		if (HidUtils.isHidAccess(hidObject)) {
			hidObject = ((RfHidAccess) hidObject).getParentHid();
		}

		if (!HidUtils.isHid(hidObject)) {
			return;
		}

		RfHid hid = ((RfHid) hidObject);
		IRfNamedElement element = hid.getElement();

		if (!RfSearchUtils.shouldCollectLeftElement(element, renameInfo, project)) {
			return;
		}

		// Equivalent to the right-hand rule: by De Morgan, !(a && b) equals !a || !b, so
		// same-named elements are rejected only when comments are included.
		boolean rule = !(renameInfo.getIncludeComments()
				&& searchedElement.getName().equals(element.getName()));

		if (!rule) {
			return;
		}

		// Depth minus one, mirroring the plus one used for right-hand elements.
		int location = (currentSearched.getDepth() - 1);
		SearchedElementWrapper wrapper = new SearchedElementWrapper(element, location,
				(RfInstance) currentScope);
		// if we are still in rename like alg, collect all elements
		if (RfSearchUtils.shouldContinueWithRefactoring(false, currentSearched)) {
			boolean notAlreadyRenamed = !RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(renameInfo, project,
					searchedElementsByLevel, element, (RfInstance) currentScope);
			if (!RfSearchUtils.containsSearchedElement(searchedElementsByLevel, wrapper)) {
				wrapper.setFlag(notAlreadyRenamed);
				RfSearchUtils.collectNewSearchedElement(searchedElementsByLevel, location, wrapper);
			}
		}
		lastMatchedName = hid.getName();
	}

	/**
	 * Look for PortConnections - should be used for .* port connections for example
	 * 
	 * @throws Exception
	 *
	 */
	@SuppressWarnings("squid:S3776") // complex method
	private boolean matchPortConnections(ParserPath connParserPath) throws Exception {
		// Casts currentScope to RfInstance below, so this runs only from setHolder after its
		// instance and dot-star checks. An unavailable file yields no hits.
		if (!fileManager.isAvailable(connParserPath, project)) {
			return false;
		}

		// We have to check every signal from the instance - we will check if it is
		// declared in the module, and than it will check the rhs definition for the module in the
		// moduleInst

		IRfNamedElement moduleObj = ((RfInstance) currentScope).isInstanceToBind()
				? ((RfInstance) currentScope).getBindInstanceScope()
				: ((RfInstance) currentScope).getEnclosingScope();

		// One buffer is shared by the port connection mapping and every signal resolution, so each
		// lookup can reuse earlier resolutions.
		HashMap resolutionBuffer = new HashMap<>();
		Map<IRfPortElement, Set<TCConnSignal>> portsConnMap = DesignUtils
				.mapInstancePortConnections(DesignUtils.DesignRequest.of(currentScope), resolutionBuffer,
						HidFlatteningOption.ALL_EXCLUDED);

		// An instance without mapped port connections produces no hits.
		if (portsConnMap == null || portsConnMap.isEmpty()) {
			return false;
		}
		for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : portsConnMap.entrySet()) {
			IRfPortElement modulePort = entry.getKey();
			Set<TCConnSignal> entrySignals = entry.getValue();
			if (entrySignals == null || entrySignals.isEmpty()) {
				continue;
			}
			for (TCConnSignal currentSignal : entrySignals) {
				// Only HidOperator statements can be turned into line hits; other operator kinds
				// are skipped.
				IHidOperator hOp = currentSignal.statement.operator;
				if (!(hOp instanceof HidOperator)) {
					continue;
				}
				HidOperator hidOperator = (HidOperator) hOp;

				// Connected signals are resolved in the module scope: the bind scope for bound
				// instances, otherwise the instance's enclosing scope.
				IRfNamedElement signalElement = DesignUtils.resolveSignal(currentSignal.subject,
						DesignUtils.DesignRequest.of(moduleObj), null, resolutionBuffer);

				// The signal side matches by element equality. The port side matches by equality,
				// or in rename mode by port name alone.
				boolean matchesSignalFromModulePort = searchedElement.checkEquals(signalElement);
				boolean matchesModulePort = forceRenameMatch
						&& searchedElement.getName().equals(modulePort.getName());
				boolean matchesModulePortWrongName = searchedElement.checkEquals(modulePort) || matchesModulePort;

				if (!matchesSignalFromModulePort && !matchesModulePortWrongName) {
					continue;
				}

				boolean dotStar = PortConnectionUtils.isDotStarConnected(hOp);
				// A missing document abandons the scan and returns false, even for entries not yet
				// visited.
				IDocument document = documentManager.getDocument(connParserPath, project);

				if (document == null) {
					return false;
				}
				// Write access is computed from the port and signal together with which side
				// matched.
				RWKind kind = RfSearchUtils.computePortArgumentConnectionWriteAccess(
						modulePort, signalElement, matchesSignalFromModulePort, portWriteType);

				SearchedElementWrapper lhsElement = null;
				// if rename across hierarchy option is enabled
				// collect all the new elements that might have to be renamed
				if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && matchesModulePortWrongName &&
						RfSearchUtils.shouldCollectRightElement(signalElement, renameInfo, project)) {
					int location = (currentSearched.getDepth() + 1);
					lhsElement = new SearchedElementWrapper(signalElement, location,
							(RfInstance) currentScope);
					// if we are still in rename like alg, collect all elements
					if (RfSearchUtils.scopeInsideDesignPath(renameInfo, currentScope)
							&& RfSearchUtils.shouldContinueWithRefactoring(true, currentSearched)) {
						boolean notAlreadyRenamed = !RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(
								renameInfo, project, searchedElementsByLevel, signalElement,
								(RfInstance) currentScope);

						if (!RfSearchUtils.containsSearchedElement(searchedElementsByLevel, lhsElement)) {
							lhsElement.setFlag(notAlreadyRenamed);
							RfSearchUtils.collectNewSearchedElement(searchedElementsByLevel, location,
									lhsElement);
						}
					}
					lastMatchedName = signalElement.getName();
				} else if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) &&
						matchesSignalFromModulePort &&
						RfSearchUtils.shouldCollectLeftElement(modulePort, renameInfo, project) &&
						currentSearched != null) {
					int location = (currentSearched.getDepth() - 1);
					lhsElement = new SearchedElementWrapper(modulePort, location,
							(RfInstance) currentScope);
					// if we are still in rename like alg, collect all elements
					if (RfSearchUtils.shouldContinueWithRefactoring(false, currentSearched)) {
						boolean notAlreadyRenamed = !RfSearchUtils.isAlreadyRenamedElementInSameEnclosingScope(
								renameInfo, project, searchedElementsByLevel, modulePort,
								(RfInstance) currentScope);

						if (!RfSearchUtils.containsSearchedElement(searchedElementsByLevel, lhsElement)) {
							lhsElement.setFlag(notAlreadyRenamed);
							RfSearchUtils.collectNewSearchedElement(searchedElementsByLevel, location,
									lhsElement);
						}
					}
					lastMatchedName = modulePort.getName();
				}

				// if the left hand side matches the search element
				// add a entry on the portInstance

				if (matchesModulePortWrongName || forceRenameMatch) {
					addOperatorLineHit(false, document, hidOperator, connParserPath,
							dotStar ? HitType.DOTSTAR : HitType.IMPLICIT, (RfInstance) currentScope, kind,
							LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH);
					if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo)) {
						RfSearchUtils.addPreviewInfo(currentScope, modulePort,
								currentSearched, renameInfo, LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH,
								lhsElement != null && lhsElement.isFlag(), RenameConflictType.NO_CONFLICT,
								currentSearched.getDepth() == 0, hidOperator);
					}
				}
				// if the right hand side matches the search element
				// add a entry on the Module name
				
				if (matchesSignalFromModulePort) {
					addOperatorLineHit(false, document, hidOperator, connParserPath,
							dotStar ? HitType.DOTSTAR : HitType.IMPLICIT, (RfInstance) currentScope, kind,
							LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH);
					if (RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo)) {
						RfSearchUtils.addPreviewInfo((IRfNamedElement) 
								signalElement.getEnclosingScope(), signalElement,
								currentSearched, renameInfo, LeftRightHandSideOfOperatorEnum.RIGHT_HAND_MATCH,
								lhsElement != null && lhsElement.isFlag(), RenameConflictType.NO_CONFLICT,
								currentSearched.getDepth() == 0, hidOperator);
					}
				}
				// The first connection that matches ends the scan with true; later ports and
				// signals are not examined.
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the hid sits in an output argument position of a system task. Names without a
	 * $ prefix are never write calls. Prefix rules cover families: $readmemh starts with $readmem
	 * and writes at position 1, while $sreadmemh reaches its own branch. For example, $sscanf at
	 * position 2 is a write and at position 1 is not; unlisted tasks are never writes.
	 */
	private boolean isWriteTaskCall() {
		if (methodCallInfo == null || methodCallInfo.hid == null || methodCallInfo.hid.getName() == null) {
			return false;
		}
		String taskName = methodCallInfo.hid.getName();

		if (!taskName.startsWith("$")) { //$NON-NLS-1$
			return false;
		}

		int argPos = methodCallInfo.position;

		if ("$sscanf".equals(taskName)) { //$NON-NLS-1$
			return (argPos >= 2);
		} else if ("$fscanf".equals(taskName)) { //$NON-NLS-1$
			return (argPos >= 2);
		} else if ("$fgets".equals(taskName)) { //$NON-NLS-1$
			return (argPos >= 1);
		} else if (taskName.startsWith("$swrite")) { //$NON-NLS-1$
			// $swrite: 0 write
			return argPos == 0;
		} else if (taskName.startsWith("$sformat")) { //$NON-NLS-1$
			// $sformat: 0 write
			return argPos == 0;
		} else if (taskName.startsWith("$fdisplay") //$NON-NLS-1$
				|| taskName.startsWith("$fwrite") //$NON-NLS-1$
				|| taskName.startsWith("$fread")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.startsWith("$readmem")) { //$NON-NLS-1$
			// read memory: 1 write
			return argPos == 1;

		} else if (taskName.startsWith("$sreadmem")) { //$NON-NLS-1$
			// string read memory: 1 write
			return argPos == 1;
		} else if (taskName.equals("$disable_signal_spy")) { //$NON-NLS-1$
			return argPos == 1;
		} else if (taskName.equals("$enable_signal_spy")) { //$NON-NLS-1$
			return argPos == 1;
		} else if (taskName.equals("$init_signal_driver")) { //$NON-NLS-1$
			return argPos == 1;
		} else if (taskName.equals("$init_signal_spy")) { //$NON-NLS-1$
			return argPos == 1;
		} else if (taskName.equals("$signal_force")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$signal_release")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$coverage_save_mti")) { //$NON-NLS-1$
			return argPos == 2;
		} else if (taskName.equals("$messagelog")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$add_relation")) { //$NON-NLS-1$
			return argPos == 1;
		} else if (taskName.equals("$deposit")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$hdl_xmr_release")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$hdl_xmr_force")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$fs_fapply")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$fs_loadStimFile")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$nc_mirror")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$nc_deposit")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$nc_force")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$nc_release")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$cast")) { //$NON-NLS-1$
			return argPos == 0;
		} else if (taskName.equals("$value$plusargs")) { //$NON-NLS-1$
			return argPos == 1;
		}

		return false;
	}

	/**
	 * Pattern values and declaration assignments are writes. Port connections and argument values
	 * take the searched element's precomputed write type, and every other operator gives NONE.
	 */
	private RWKind computeOperatorKind(RfHidOperator operator) {
		boolean connOrArg = operator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value())
				|| operator.hasQualifier(HidOperatorQualifier.IS_ARGUMENT_VALUE.value());

		boolean patternWrite = operator.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE);
		boolean declAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
		return (patternWrite || declAssign) ? RWKind.WRITE : (connOrArg) ? portWriteType : RWKind.NONE;
	}

	/**
	 * Adds a hit for a port connection at the operator's occurrence, using the given path and
	 * instance. Macro expansion occurrences are routed through the macro call hits. Other
	 * occurrences become one hit on the occurrence line, whose context pattern is the searched
	 * name for IMPLICIT hits and .* otherwise.
	 */
	private void addOperatorLineHit(boolean isUnsure, IDocument document, IHidOperator hidOperator, ParserPath hPath,
			HitType hitType, RfInstance instance, RWKind kind, LeftRightHandSideOfOperatorEnum operandSide)
			throws Exception {
		// matched with implicitHid / dotstar

		int line = hidOperator.getOccurrence().getLine();
		int offset = hidOperator.getOccurrence().getOffset();
		int virtualOffset = hidOperator.getOccurrence().getVirtualOffset();

		// implicit is prefered (else pattern is ".*")
		String pattern = ANY_MATCH_PATTERN;
		if (hitType == HitType.IMPLICIT) {
			pattern = searchedElement.getName();
		}

		// A virtual offset other than -1 is looked up in the macro hits cache instead of being
		// reported at its offset directly.
		if (virtualOffset != -1) {
			MacroCallHitsInfo info = VlogRfReferencesUtils.getMacroCallHits(isUnsure,
					searchedElement, typesResolver, rfProject, macroHitsCache,
					offset, hPath, document, functionClasses, includeMacroHits);

			if (info == null) {
				return;
			}

			// With no parameter hits, a single partial hit is added at the occurrence, whose
			// context shows the macro name.
			if (info.isParameterHitsEmpty()) {
				// the found element is contained by the macro expansion, simply count it
				addLineHit(true, offset, hPath, -1, document, isUnsure,
						hitType,
						SearchMatchKindsWrapper.createDefault(),
						info.getMacroName(),
						kind, operandSide, null,
						new HashSet<SearchHitConnectedElementInfo>() /*no connected elements*/);
				return;
			}
			// if the macro expansion has actual parameters, try to match them as well!
			List<MacroCallParameterHit> pHits = info.getParameterHits();
			if (pHits == null || pHits.isEmpty()) {
				return;
			}

			// Each non-empty macro parameter hit is reported at its own offset as an exact hit;
			// empty parameter texts are skipped.
			for (MacroCallParameterHit pHit : pHits) {
				if (pHit.getText().isEmpty()) {
					continue;
				}
				if (!addLineHit(false /* exact parameter value */, pHit.getOffset(), hPath, -1, document, isUnsure,
						hitType,
						SearchMatchKindsWrapper.createDefault(),
						info.getMacroName(),
						kind, operandSide, null,
						new HashSet<SearchHitConnectedElementInfo>() /*no connected elements*/)) {
				}
			}

			return;
		}

		// Document lines are zero-based while occurrence lines are one-based, hence the minus one.
		IRegion lineInformation = document.getLineInformation(line - 1);
		String lineString = document.get(lineInformation.getOffset(), lineInformation.getLength());

		int lineBeginOffset = lineInformation.getOffset();

		// The hit length is the pattern length, for example 2 for .*. The hit counts as confirmed
		// when there is no current rename wrapper or that wrapper is flagged.
		VlogSearchHit shs = new VlogSearchHit(hPath, line, offset, lineString, 
				pattern.length(), false,
				currentSearched == null || currentSearched.isFlag(), 
				project, null);
		shs.setOperandSide(operandSide);
		shs.setDescription(RfSearchUtils.getScopeInfo(project, hPath, line, offset, isUnsure));
		shs.setHitType(hitType);
		shs.setInstance(instance);
		shs.setRWKind(kind);

		// The context column excludes leading whitespace: a line starting at 100 with 4 leading
		// spaces and a hit at 110 gives column 6. A negative count skips the context.
		int nrSpaces = VlogRfReferencesUtils.countStartWS(document, lineInformation);
		if (nrSpaces >= 0) {
			shs.setContextInfo(pattern, offset - lineBeginOffset - nrSpaces, isUnsure);
		}

		hitsListener.addMatch(shs);
	}

	/**
	 * Gates a match on file availability, association kind and document, then builds the hit by
	 * object kind. A hid uses its occurrence and an operator its span. An implicit hid uses the
	 * searched element's own position.
	 */
	private void addHidObjectHit(boolean isUnsure, IHidObject hidObject, HitType hitType,
			SearchMatchKindsWrapper wrapper, RWKind kind, LeftRightHandSideOfOperatorEnum operandSide, Set<SearchHitConnectedElementInfo> connectedElements)
			throws Exception {
		if (!fileManager.isAvailable(parserPath, project)) {
			return;
		}

		// Connected and unconnected associations are reported only while renaming across the
		// hierarchy.
		if (!RfSearchUtils.isRenameAcrossHierarchyEnabled(renameInfo) && isConnectedOrUnconnected(hidObject)) {
			return;
		}

		IDocument document = documentManager.getDocument(parserPath, project);
		if (document == null) {
			return;
		}

		if (HidUtils.isHid(hidObject)) {
			Hid hid = (Hid) hidObject;

			addHidHit(isUnsure, document, hid, hitType, wrapper, kind, operandSide, connectedElements);
		} else if (HidUtils.isOperator(hidObject)) {
			HidOperator operator = (HidOperator) hidObject;
			addOperatorHit(isUnsure, document, operator, hitType, wrapper, kind, operandSide, connectedElements);
		} else if (HidUtils.isHidImplicit(hidObject)) {
			// Implicit hids are reported at the searched element's declaration position rather
			// than at the implicit object.
			addElementHit(isUnsure, document, searchedElement, hitType, wrapper, kind, operandSide, connectedElements);
		}
	}

	/**
	 * True for connected or unconnected association types, as classified by AssociationUtils.
	 */
	private boolean isConnectedOrUnconnected(IHidObject hidObject) {
		if (AssociationUtils.isConnectedType(hidObject) ||
				AssociationUtils.isUnconnectedType(hidObject)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a hit at a hid's occurrence. Constructor declarations are skipped. Occurrences inside
	 * macro expansions are reported at the macro occurrence or at its matched parameters; others
	 * are reported at their own offset and line.
	 */
	private void addHidHit(boolean isUnsure, IDocument document, Hid hid, HitType hitType,
			SearchMatchKindsWrapper wrapper, RWKind kind, LeftRightHandSideOfOperatorEnum operandSide, Set<SearchHitConnectedElementInfo> connectedElements) throws Exception {

		HidOccurrence occurrence = hid.getOccurrence();

		int offset = occurrence.getOffset();
		int virtualOffset = occurrence.getVirtualOffset();

		// Advances the shared cancellation counter, so hit building also counts toward the next
		// poll.
		if ((cancelCheckCounter++) == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
			}
			cancelCheckCounter = 0;
		}

		// Constructor declaration occurrences never produce a hit.
		if (occurrence.hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
			return;
		}

		if (virtualOffset != -1) {
			// quick look for macro expansion
			MacroCallHitsInfo info = VlogRfReferencesUtils.getMacroCallHits(isUnsure,
					searchedElement, typesResolver, rfProject, macroHitsCache,
					occurrence.getOffset(), parserPath, document, functionClasses,
					includeMacroHits);

			if (info == null) {
				return;
			}

			if (info.isParameterHitsEmpty()) {
				// Line -1 makes addLineHit derive the line from the offset; the macro name becomes
				// the context.
				addLineHit(true, offset, parserPath, -1, document, isUnsure, hitType, wrapper,
						info.getMacroName(), kind,
						operandSide, hid, connectedElements);
				return;
			}

			List<MacroCallParameterHit> pHits = info.getParameterHits();
			if (pHits == null || pHits.isEmpty()) {
				return;
			}

			for (MacroCallParameterHit pHit : pHits) {
				if (pHit.getText().isEmpty()) {
					continue;
				}
				if (!addLineHit(false /* exact parameter value */, pHit.getOffset(), parserPath, -1, document,
						isUnsure, hitType, wrapper,
						info.getMacroName(), kind,
						operandSide, hid, connectedElements)) {
				}
			}

			return;
		} else {
			// Outside macros the occurrence line is already known, so it is passed instead of -1.
			addLineHit(false, offset, parserPath, occurrence.getLine(), document, isUnsure, hitType, wrapper,
					null, kind,
					operandSide, hid, connectedElements);
		}
	}

	/**
	 * Reports an operator span when a left hid is reported through its operator. Outside macros a
	 * placeholder covers the span from the open to the close boundary. Inside a macro with no
	 * parameter hits, a partial placeholder is added with the macro name as context. Otherwise no
	 * hit is added here.
	 */
	private void addOperatorHit(boolean isUnsure, IDocument document, HidOperator operator, HitType hitType,
			SearchMatchKindsWrapper wrapper, RWKind kind, LeftRightHandSideOfOperatorEnum operandSide, Set<SearchHitConnectedElementInfo> connectedElements)
			throws Exception {
		int openBoundary = operator.getOpenBoundary();
		int closeBoundary = operator.getCloseBoundary();

		HidOccurrence occurrence = operator.getOccurrence();
		int virtualOffset = occurrence.getVirtualOffset();

		if ((cancelCheckCounter++) == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
			}
			cancelCheckCounter = 0;
		}

		if (occurrence.hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
			return;
		}

		// A virtual offset of -1 means the occurrence is not a macro expansion, so the span is
		// taken as written.
		if (virtualOffset == -1) {
			addPlaceholderHit(false, openBoundary, closeBoundary, occurrence.getLine(), document, isUnsure, hitType,
					wrapper, null, kind,
					operandSide, connectedElements);
			return;
		}
		// quick look for macro expansion
		MacroCallHitsInfo info = VlogRfReferencesUtils.getMacroCallHits(isUnsure,
				searchedElement, typesResolver, rfProject, macroHitsCache,
				occurrence.getOffset(), parserPath, document, functionClasses,
				includeMacroHits);

		if (info == null) {
			return;
		}

		if (info.isParameterHitsEmpty()) {
			addPlaceholderHit(true, openBoundary, closeBoundary, -1, document, isUnsure, hitType, wrapper,
					info.getMacroName(), kind,
					operandSide, connectedElements);
			return;
		}

		List<MacroCallParameterHit> pHits = info.getParameterHits();
		if (pHits == null || pHits.isEmpty()) {
			return;
		}
	}

	/**
	 * Reports a hit at the given element's declaration offset and line, with no hid attached.
	 */
	private void addElementHit(boolean isUnsure, IDocument document, IRfNamedElement element, HitType hitType,
			SearchMatchKindsWrapper wrapper, RWKind kind, LeftRightHandSideOfOperatorEnum operandSide, Set<SearchHitConnectedElementInfo> connectedElements)
			throws Exception {
		int offset = element.getOffset();

		if ((cancelCheckCounter++) == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
			}
			cancelCheckCounter = 0;
		}

		addLineHit(false, offset, parserPath, element.getLine(), document, isUnsure, hitType, wrapper, null, kind,
				operandSide, null, connectedElements);
	}

	/**
	 * Builds and reports a hit for the searched name at an offset. Length and context come from
	 * the name, a .* connection or the macro name. A leading backslash widens the hit by one. Hits
	 * that are calls through the hierarchy in scope return true without being stored. The current
	 * instance, scope and occurrence index are attached, and the result is always true.
	 */
	private boolean addLineHit(boolean isPartialHit, int offset, ParserPath hPath, int line, IDocument document,
			boolean isUnsure, HitType hitType, SearchMatchKindsWrapper wrapper, String contextVarName, RWKind kind,
			LeftRightHandSideOfOperatorEnum operandSide, Hid hid, Set<SearchHitConnectedElementInfo> connectedElements)
			throws Exception {
		// Line -1 asks for the line to be derived: zero-based getLineOfOffset plus one.
		if (line == -1) {
			line = document.getLineOfOffset(offset) + 1;
		}

		IRegion lineInformation = document.getLineInformation(line - 1);
		String lineString = document.get(lineInformation.getOffset(), lineInformation.getLength());
		int lineBeginOffset = document.getLineOffset(line - 1);

		int length = searchedElement.getName().length();
		String pattern = searchedElement.getName();

		int nrSpaces = VlogRfReferencesUtils.countStartWS(document, lineInformation);

		// Dot-star hits cover the two characters of .*.
		if (hitType == HitType.DOTSTAR) {
			length = 2;
		}

		// Partial hits show and span the macro name instead of the searched name.
		if (isPartialHit && nrSpaces >= 0) {
			pattern = contextVarName;
			length = contextVarName.length();
		}

		// A backslash at the hit offset widens the hit by one and shifts the context column by
		// one. For example, name foo preceded by a backslash gives length 4.
		boolean escapedName = (offset - lineBeginOffset) >= 0 && (offset - lineBeginOffset) < lineString.length()
				&& lineString.charAt(offset - lineBeginOffset) == '\\';
		if (escapedName) {
			length = length + 1;
		}

		// Depends on a non-null wrapper for its call kind; when this check holds, no hit is stored
		// and true is still returned.
		if (VlogRfReferencesUtils.isCallThroughHierarchyInScope(wrapper.getCallKind(), stopAtFirstMatch, hid,
				searchedElement.getEnclosingScope(), currentScope)) {
			return true; // do not store hits
		}

		VlogSearchHit shs = new VlogSearchHit(hPath, line, offset, lineString, 
				length, wrapper, isPartialHit,
				currentSearched == null || currentSearched.isFlag(), 
				lastMatchedName, searchedElement, project,
				hid);

		shs.setOperandSide(operandSide);
		shs.setDescription(RfSearchUtils.getScopeInfo(project, hPath, line, offset, isUnsure));
		shs.addConnectedElements(connectedElements);

		int generatedOffset = offset;
		if (escapedName) {
			generatedOffset = generatedOffset + 1;
		}

		if (nrSpaces >= 0) {
			shs.setContextInfo(pattern, generatedOffset - lineBeginOffset - nrSpaces, isUnsure);
		}

		if (currentScope instanceof RfInstance) {
			shs.setInstance((RfInstance) currentScope);
		}

		if (hid != null && hid.getParentAccess() != null) {
			// hits reached through a parent access are marked as reported
			shs.markReported();
		}

		if (operandSide == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
			// hits matched on the left hand side are marked as reported
			shs.markReported();
		}

		shs.setRWKind(kind);
		shs.setHitType(hitType);
		// The inherited flag carries whether the name was escaped.
		shs.setInherited(escapedName);

		shs.setScope(currentScope);
		// The occurrence index is the hid's virtual offset, or -1 when no hid is attached.
		shs.setOccurrenceIndex(hid == null ? -1 : hid.getVirtualOffset());

		hitsListener.addMatch(shs);
		return true;
	}

	/**
	 * Reports a hit over an operator span by filling the span with placeholder characters. The
	 * span is clipped at the end of its line. For example, a span 200 to 215 on a line starting at
	 * 190 with 20 characters is clipped to 210, giving 10 characters. Hits in an instance are also
	 * passed to changeToPostConfigHit, and rename mode marks them notified.
	 */
	private boolean addPlaceholderHit(boolean isPartialHit, int offset, int endOffset, int line, IDocument document,
			boolean isUnsure, HitType hitType, SearchMatchKindsWrapper wrapper, String contextVarName, RWKind kind,
			LeftRightHandSideOfOperatorEnum operandSide, Set<SearchHitConnectedElementInfo> connectedElements) throws Exception {
		// matched inside an HidOperator..

		if (line == -1) {
			line = document.getLineOfOffset(offset) + 1;
		}

		IRegion lineInformation = document.getLineInformation(line - 1);
		String lineString = document.get(lineInformation.getOffset(), lineInformation.getLength());

		int lineBeginOffset = document.getLineOffset(line - 1);

		int startOffset = offset;
		// Spans crossing the line end are cut there, so the pattern never runs past the line text.
		int endOffsetOnLine = Math.min(endOffset, lineBeginOffset + lineString.length());

		StringBuilder sbPattern = new StringBuilder();

		for (int loffset = startOffset; loffset < endOffsetOnLine; loffset++) {
			sbPattern.append(placeholderChar);
		}

		int length = sbPattern.toString().length();
		// The placeholder has no spaces, so trimming leaves it unchanged and the pattern length
		// equals the hit length.
		String pattern = sbPattern.toString().trim();

		int nrSpaces = VlogRfReferencesUtils.countStartWS(document, lineInformation);

		if (hitType == HitType.DOTSTAR) {
			length = 2;
		}

		if (isPartialHit && nrSpaces >= 0) {
			pattern = contextVarName;
			length = contextVarName.length();
		}

		// Placeholder hits pass no hid to the hierarchy check, so only the call kind and scopes
		// decide the suppression.
		if (VlogRfReferencesUtils.isCallThroughHierarchyInScope(wrapper.getCallKind(), stopAtFirstMatch, null,
				searchedElement.getEnclosingScope(), currentScope)) {
			return true; // do not store hits
		}

		// Always uses the visited file's parserPath, so placeholder hits belong to the current
		// file.
		VlogSearchHit shs = new VlogSearchHit(parserPath, line, offset, lineString, length,
				wrapper, isPartialHit, 
				currentSearched == null || currentSearched.isFlag(), 
				lastMatchedName, searchedElement, project, null);

		shs.setOperandSide(operandSide);
		shs.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, line, offset, isUnsure));
		shs.addConnectedElements(connectedElements);

		if (nrSpaces >= 0) {
			shs.setContextInfo(pattern, offset - lineBeginOffset - nrSpaces, isUnsure);
		}

		if (currentScope instanceof RfInstance) {
			shs.setInstance((RfInstance) currentScope);
			// Instance hits are handed to changeToPostConfigHit after the instance is set.
			VlogRfReferencesUtils.changeToPostConfigHit(project, (RfInstance) currentScope, shs);
		}
		shs.setRWKind(kind);
		shs.setHitType(hitType);
		shs.setInherited(false);

		if (forceRenameMatch) {
			shs.markNotified();
		}

		hitsListener.addMatch(shs);
		return true;
	}

	/**
	 * Switches the current scope when given an RfHidHolder; other holders leave the previous scope
	 * in place. For field searches inside instances with a .* connection, the instance's port
	 * connections are matched right away, using the declaration's path or null when there is no
	 * declaration. Failures there are logged and do not interrupt the visit.
	 */
	@Override
	@SuppressWarnings("squid:S3776") // expected cognitive complexity..
	public void setHolder(IHidHolder hidHolder) {
		if (hidHolder instanceof RfHidHolder) {
			currentScope = ((RfHidHolder) hidHolder).getScope();
		}

		if (searchedElement instanceof IRfFieldElement &&
				currentScope instanceof RfInstance &&
				((RfInstance) currentScope).hasDotStarConnection(true)) {
			try {
				matchPortConnections(currentScope.getDeclaration() != null
						? currentScope.getDeclaration().getParserPath() : null);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Sets the file used by all hid hits until the next call.
	 */
	@Override
	public void setParserPath(ParserPath tc) {
		this.parserPath = tc;
	}

	/**
	 * Records the enclosing call; it stays in effect for later operators, where it decides write
	 * kinds for system tasks and resolves argument values.
	 */
	@Override
	public void visitMethodCall(SMethodCallInfo methodCallInfo) {
		this.methodCallInfo = methodCallInfo;
	}

	/**
	 * Turns rename mode on for the rest of this visitor's life; nothing here turns it off.
	 */
	public void enableRenameMode() {
		forceRenameMatch = true;
	}

	/**
	 * Entry point of the visitor interface; delegates to visitOperator.
	 */
	@Override
	public boolean visit(RfHidOperator hid) {
		return visitOperator(hid);
	}
}
