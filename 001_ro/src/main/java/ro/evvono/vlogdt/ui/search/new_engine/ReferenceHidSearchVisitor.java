package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchHitConnectedElementInfo;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfOuterConstantsHolder;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class ReferenceHidSearchVisitor extends RfHidVisitor {

	private static final String[] pushMethodNames = { "push_back", "push_front",
			"insert", "delete" };

	private static final Set<String> pushMethodSet = new HashSet<String>(
			Arrays.asList(pushMethodNames));

	private static final String[] popMethodNames = { "pop_back", "pop_front" };

	private static final Set<String> popMethodSet = new HashSet<String>(
			Arrays.asList(popMethodNames));

	private static final String[] stringFunctionNames = { "itoa", "hextoa",
			"octtoa", "bintoa", "realtoa", "putc" };

	private static final Set<String> stringFunctionSet = new HashSet<String>(
			Arrays.asList(stringFunctionNames));

	private static final String[] mailboxMethodNames = { "put", "try_put" };

	private static final Set<String> mailboxMethodSet = new HashSet<String>(
			Arrays.asList(mailboxMethodNames));

	private IRfNamedElement searchedElement;

	private boolean strictMatch;

	private IProject project;

	private RfProject rfProject;

	private boolean includeInherited;

	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits;

	private int cancelCheckCounter = 0;
	private IFile currentFile;

	// some caches
	private DocumentManager documentManager;

	// progress monitor
	private IProgressMonitor progressMonitor;

	// should the searched element's name be displayed in results instead of
	// the hid's name?
	private boolean useSearchedName;

	// flags for the kind of searched element
	private boolean isCallableSearch;
	private boolean isVariableSearch;

	public static final int MATCH_FLAGS = 524288;

	// listener for reporting
	private IReportHitsListener<SearchHit> hitListener;
	// store the created wrapper
	private SearchedElementWrapper searchedWrapper;

	private FileSynchedAndAvailableManager fileManager;
	private boolean includeUnmatched;

	private Map<RfFunction, LinkedHashSet<RfClass>> functionClassMap;

	private boolean isEnumRangeSearch;

	private String searchText;

	/*
	 * keep the matches grouped by scope until the visited scope is left
	 */
	private Map<IRfScopeElement, List<VlogHidMatch>> matchesByScope = new LinkedHashMap<IRfScopeElement, List<VlogHidMatch>>();

	/* current scope */
	private IRfNamedElement currentScope;

	/* resolver where associated types for search elements will be cached */
	private RfTypesResolver typesResolver;

	/* should expand macros? */
	private boolean expandMacros;

	public ReferenceHidSearchVisitor(IProgressMonitor monitor,
			FileSynchedAndAvailableManager fileManager,
			IRfNamedElement searchedElement, String searchText,
			boolean includeUnmatched, boolean strictMatch, IProject project,
			boolean includeInherited,
			Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits,
			DocumentManager documentManager, boolean useSearchedName,
			IReportHitsListener<SearchHit> hitListener,
			SearchedElementWrapper searchedWrapper,
			Map<RfFunction, LinkedHashSet<RfClass>> functionClassMap,
			RfTypesResolver typesResolver, boolean expandMacros) {
		this.searchedElement = searchedElement;
		this.searchText = searchText;
		this.includeUnmatched = includeUnmatched;

		// search project and resources
		this.project = project;
		rfProject = RfManager.getInstance().getVlogProject(this.project);

		// strict match
		this.strictMatch = strictMatch;
		this.includeInherited = includeInherited;

		this.macroCallHits = macroCallHits;

		// current file
		currentFile = null;

		// init the fileManager
		this.fileManager = fileManager;

		// set the hit listener
		this.hitListener = hitListener;

		// cache documents
		this.documentManager = documentManager;

		// and progress monitor
		this.progressMonitor = monitor;

		// should we use searched name to display in results or HID's name
		this.useSearchedName = useSearchedName;

		// is search for values in range of enum or is normal search
		isEnumRangeSearch = this.searchedElement instanceof RfField
				&& (((RfField) this.searchedElement).isEnumRangeElement() || ((RfField) this.searchedElement)
						.isEnumRangeGeneratedElement());

		// is this for method search (also for result variables)
		isCallableSearch = this.searchedElement instanceof RfFunction
				|| this.searchedElement instanceof RfResultImplicitVariable;
		isVariableSearch = VlogRfReferencesUtils
				.isFieldOrArgument(this.searchedElement);

		// store the wrapper to be set in hits
		this.searchedWrapper = searchedWrapper;

		// store function to classes map
		this.functionClassMap = functionClassMap;

		// store the types resolver
		this.typesResolver = typesResolver;

		// expand macros?
		this.expandMacros = expandMacros;
	}

	@Override
	public void setHolder(IHidHolder hid) {
		super.setHolder(hid);

		// if not an rf holder, done now
		if (!(hid instanceof RfHidHolder)) {
			return;
		}

		// store the scope
		currentScope = ((RfHidHolder) hid).getScope();

		// no more matches?
		if (matchesByScope.isEmpty()) {
			return;
		}

		// does current scope also holds the scope corresponding to matches?
		if (isScopeWithin(matchesByScope.keySet().iterator()
				.next(), currentScope)) {
			// yes, just skip this holder, continue adding matches for scope
			return;
		}

		// the scope of the stored matches was left: solve and report them
		try {
			// Matches are buffered per scope and flushed only once a holder outside the oldest
			// buffered scope is set, so the read/write pass in resolvePendingMatches sees every
			// match of that scope together.
			resolvePendingMatches();
		} catch (Exception e) {
			// Cancellation must reach the caller to stop the search; any other failure is only
			// logged so one bad scope does not abort the whole search.
			if (e instanceof OperationCanceledException) {
				throw (OperationCanceledException) e;
			}
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * 
	 * Checks if candidateScope is nested within scope.
	 * 
	 * @param scope
	 * @param candidateScope
	 * @return true if candidateScope is scope or is enclosed by it
	 */
	private boolean isScopeWithin(IRfScopeElement scope,
			IRfScopeElement candidateScope) {
		// Walks the enclosing chain upwards from candidateScope, comparing by identity, and ends
		// when the chain has no more enclosing scope.
		IRfScopeElement current = candidateScope;
		while (true) {
			// reached candidate scope
			if (current == scope) {
				return true;
			}
			// try upper
			current = current.getEnclosingScope();
			// no more upper?
			if (current == null) {
				break;
			}
		}
		return false;
	}

	@Override
	public boolean visit(IHidObject hidObject) {
		return processHid((RfHid) hidObject);
	}

	public boolean processHid(RfHid hid) {
		try {
			// check for canceled
			if (cancelCheckCounter++ == 20) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				}
				cancelCheckCounter = 0;
			}

			// get the enclosing class (normal one, wrappers will be unpacked)
			RfClass searchClass = currentScope.getEnclosingScope(RfClass.class);

			// need to filter?
			if (hitListener.shouldFilterIHidObject(hid, searchClass)) {
				return true;
			}

			// ignore hids reached through a parent access of kind 4
			if (hid.getParentAccess() != null
					&& hid.getParentAccess().getAccessKind() == 4) {
				return true;
			}

			// check the name
			String name = hid.getName();

			// name can be null, skip it if it is
			if (name == null) {
				return true;
			}

			IRfNamedElement foundElement = hid.getElement();

			// Names are compared before any type resolution so that most hids are dropped cheaply.
			if (!namesMatch(foundElement, name)) {
				return true;
			}

			SearchMatchKindsWrapper matchKinds = null;

			// An unresolved element can only be matched by name, so it is recorded as a
			// whole-line, inexact match without running any comparer.
			if (foundElement == null) {
				// element is not resolved
				// skip pattern keys unless their parent access is of kind 2
				if (hid.hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)
						&& (hid.getParentAccess() == null || hid
								.getParentAccess().getAccessKind() != 2)) {
					return true;
				}

				// mark hit as inexact since we relied only on the name
				recordHidMatch(true, hid, matchKinds);

				// done here
				return true;
			} else {
				// if the resolved element has the same occurrence some times
				// overridden
				// arguments are set for the same occurrence
				if (VlogRfReferencesUtils.isOverriddenArgument(searchedElement,
						foundElement, includeInherited)) {
					recordHidMatch(false, hid, matchKinds);
					return true;
				}
			}

			// compute flag for callable/variable compare
			boolean useCallableComparer = isCallableSearch
					&& ((foundElement instanceof RfFunction) || (foundElement instanceof RfResultImplicitVariable));
			boolean useVariableComparer = isVariableSearch
					&& VlogRfReferencesUtils.isFieldOrArgument(foundElement);

			// a flag holding the resolution
			boolean matchesReference = false;

			// using callable or variable comparer?
			if (useCallableComparer && !searchedElement.isPredefined()) {
				if (foundElement instanceof RfFunction) {
					// create a fake resolver
					RfTypesResolver resolver = RfTypesResolver
							.forProject(hid.getParentAccess() != null ? hid
									.getParentAccess().getAssociatedType()
									: currentScope, rfProject, 8);
					// use compute equals with this resolver
					LinkedHashSet<RfClass> functionFamily = VlogRfReferencesUtils
							.getClassFamilyCached((RfFunction) foundElement,
									functionClassMap);
					matchKinds = ((RfFunction) foundElement).computeEquals(
							resolver, searchedElement, typesResolver,
							functionFamily);
				}
				if (foundElement instanceof RfResultImplicitVariable) {
					matchKinds = ((RfResultImplicitVariable) foundElement)
							.computeEquals(searchedElement);
				}
				if (matchKinds != null && matchKinds.getCallKind() != null) {
					// In strict mode only the STRICT call kind counts; otherwise any kind that the
					// wrapper reports as matching is accepted.
					if (strictMatch) {
						matchesReference = matchKinds.getCallKind().ordinal() == RfFunction.FunctionCallKind.STRICT
								.ordinal();
					} else {
						matchesReference = matchKinds.isAcceptable();
					}
				}
			} else if (useVariableComparer && !searchedElement.isPredefined()) {
				// create a resolver and resolve this hid
				// use compute equals with this resolver
				IHidEvaluationGuardian handler = ELUtils
						.createHidEvaluationGuardian(
								ELConstants.EvalExceptionZone.RANGE,
								currentScope, null, true,
								rfProject.getELManager());
				RfTypesResolver resolver = RfTypesResolver.forProject(currentScope,
						rfProject, 8);
				// The hid is resolved in the current scope first so that computeEqualsForField
				// compares against its resolved context.
				resolver.resolveHidInContext(hid.upwardsCopy(true), handler,
						parserPath, false);
				// This cast relies on isFieldOrArgument accepting only RfField instances.
				matchKinds = ((RfField) foundElement).computeEqualsForField(
						resolver, searchedElement, typesResolver);
				if (matchKinds != null) {
					matchesReference = matchKinds.isAcceptable();
				}
			} else {
				// create a resolver and resolve this hid
				// use matches reference on each element
				RfTypesResolver resolver = RfTypesResolver.forProject(currentScope,
						rfProject, 8);
				IHidEvaluationGuardian handler = ELUtils
						.createHidEvaluationGuardian(
								ELConstants.EvalExceptionZone.RANGE,
								currentScope, null, true,
								rfProject.getELManager());
				resolver.resolveHidInContext(hid.upwardsCopy(true), handler,
						parserPath, false);
				matchesReference = VlogRfReferencesUtils.matchesReference(
						foundElement, resolver, searchedElement,
						typesResolver, strictMatch, functionClassMap);
			}

			// no match?
			if (!matchesReference) {
				return true;
			}
			// record hit
			if (VlogRfReferencesUtils.isInexactMatch(
                    includeUnmatched,
                    matchKinds)) {
			} else {
				recordHidMatch(false, hid, matchKinds);
				return true;
			}
			// ok
			return true;
		} catch (Exception e) {
			// Cancellation is rethrown; other errors are logged and false is returned, which the
			// visitor treats as the result for this hid.
			if (e instanceof OperationCanceledException) {
				throw (OperationCanceledException) e;
			}
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * 
	 * Checks if the Hid's name matches to a variable we are searching for. This
	 * matching is specific for enumerated types, value range search.
	 * 
	 * @param foundElement
	 * @param name
	 * @return true if the names match
	 */
	private boolean namesMatch(IRfNamedElement foundElement, String name) {
		// find out if the foundElement is a value range belonging to an
		// enumeration
		boolean isFoundElementEnumRange = foundElement instanceof RfField
				&& (((RfField) foundElement).isEnumRangeElement() || ((RfField) foundElement)
						.isEnumRangeGeneratedElement());
		// Enum range search matches by prefix in either direction, so searching "RED" matches
		// "RED0" and searching "RED0" matches "RED".
		if (isEnumRangeSearch && isFoundElementEnumRange) {
			// match any occurrence inexact
			if (name.startsWith(searchText) || searchText.startsWith(name)) {
				return true;
			} else {
				return false;
			}
		} else {
			// use exact name matching
			return name.equals(searchedElement.getName());
		}
	}

	/**
	 * 
	 * Records a match of the hid on the current scope.
	 * 
	 * @param wholeLine
	 * @param document
	 * @param hid
	 * @param matchKinds
	 * @throws Exception
	 */
	private void recordMatch(boolean wholeLine, IDocument document, RfHid hid,
			SearchMatchKindsWrapper matchKinds) throws Exception {
		// store the match by current scope
		storeMatch(wholeLine, document, hid, matchKinds);
	}

	/**
	 * 
	 * Stores the match by scope.
	 * 
	 * @param hid
	 */
	private void storeMatch(boolean wholeLine, IDocument document, RfHid hid,
			SearchMatchKindsWrapper matchKinds) {
		// add the match
		List<VlogHidMatch> matches = matchesByScope.get(currentScope);
		// The list is created lazily so that only scopes holding at least one match get an entry
		// in the pending map.
		if (matches == null) {
			matches = new ArrayList<VlogHidMatch>();
			matchesByScope.put(currentScope, matches);
		}
		matches.add(new VlogHidMatch(wholeLine, document, hid, matchKinds,
				parserPath, searchedElement));
	}

	/**
	 * Report one match corresponding to the Hid.
	 * 
	 * @param match
	 * @param scope
	 * @throws Exception
	 */
	private void reportMatch(HidMatch match, IRfScopeElement scope) throws Exception {
		boolean wholeLine = match.isDeclaration();
		IDocument document = match.getDocument();
		Hid hid = match.getHid();
		RfFunction.FunctionCallKind functionCallKind = null;
		RfField.TypeCompatibilityMatchKind typeCompatibilityKind = null;
		if (match instanceof VlogHidMatch) {
			functionCallKind = ((VlogHidMatch)match).getFunctionCallKind();
			typeCompatibilityKind = ((VlogHidMatch)match).getTypeCompatibilityKind();
		} 
		// get occurrence to report
		HidOccurrence occurrence = hid.getOccurrence();

		// occurrence is empty? we are done...
		if (occurrence == null) {
			return;
		}

		// ignore constructor declaration matches
		if (occurrence.hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
			return;
		}

		// check for canceled
		if (cancelCheckCounter++ >= 10) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}
			cancelCheckCounter = 0;
		}

		// compute line based on virtual offset if present
		int offset = occurrence.getOffset();
		int virtualOffset = occurrence.getVirtualOffset();
		// extract rw search kind
		RWKind rwSearchKind = match.getRWKind();
		// A virtual offset other than -1 marks an occurrence inside a macro expansion, so the hit
		// is mapped back through the macro call's text instead of using the occurrence line.
		if (virtualOffset != -1) {
			// get macro call hits information
			MacroCallHitsInfo macroCallsMatches = VlogRfReferencesUtils
					.getMacroCallHits(wholeLine, searchedElement, typesResolver, rfProject,
							macroCallHits, occurrence.getOffset(),
							match.getPath(), document, functionClassMap,
							expandMacros);
			if (macroCallsMatches == null) {
				return;
			}
			// A whole-line macro hit is reported once at the call offset and flagged as needing
			// inspection; otherwise one hit is reported per macro parameter that contains the
			// name.
			if (macroCallsMatches.isParameterHitsEmpty()) {
				// create and add the searchHit
				addSearchHit(
						true,
						offset,
						document,
						wholeLine,
                        functionCallKind,
                        typeCompatibilityKind,
						-1,
						macroCallsMatches.getMacroName(),
						rwSearchKind,
						match.getPath(),
						match.isViaAccessor(),
						hid,
						scope,
						match.getConnectedElements());
			} else {
				List<MacroCallParameterHit> parameterHits = macroCallsMatches
						.getParameterHits();
				if (parameterHits == null || parameterHits.isEmpty()) {
					return;
				}
				for (MacroCallParameterHit hit : parameterHits) {
					// check if empty string
					if (hit.getText().isEmpty()) {
						continue;
					}

					// create and add the searchHit
					addSearchHit(false, hit.getOffset(), document,
							wholeLine,
                            functionCallKind,
                            typeCompatibilityKind,
							-1, macroCallsMatches.getMacroName(),
							rwSearchKind,
							match.getPath(),
							match.isViaAccessor(),
							hid,
							scope,
							match.getConnectedElements());
				}
				
			}
		} else {
			// create and add the searchHit
			addSearchHit(
					false,
					offset,
					document,
					wholeLine,
                    functionCallKind,
                    typeCompatibilityKind,
					occurrence.getLine(),
					null,
					rwSearchKind,
					match.getPath(),
					match.isViaAccessor(),
					hid, 
					scope,
					match.getConnectedElements());
		}
	}

	/**
	 * Records a match for the hid if its document is available.
	 * 
	 * @param wholeLine
	 * @param hid
	 * @param matchKinds
	 * @throws Exception
	 */
	private void recordHidMatch(boolean wholeLine, RfHid hid,
			SearchMatchKindsWrapper matchKinds) throws Exception {
		if (hid == null) {
			return;
		}
		// file not available? then return immediately
		if (!fileManager.isAvailable(parserPath, project)) {
			return;
		}
		// check if already have this document
		IDocument document = documentManager.getDocument(parserPath, project);
		if (document == null) {
			return;
		}
		// record the match
		recordMatch(wholeLine, document, hid, matchKinds);
	}

	/**
	 * Utility method to add a searchHit
	 * 
	 * @param isNeedsInspectionHit
	 * @param offset
	 * @param document
	 * @param wholeLine
	 * @param line
	 * @param matchInfo
	 * @throws Exception
	 */
	private boolean addSearchHit(
	boolean isNeedsInspectionHit, int offset, IDocument document,
			boolean wholeLine, RfFunction.FunctionCallKind functionCallKind,
			RfField.TypeCompatibilityMatchKind typeCompatibilityKind, int line, String matchInfo, RWKind rwSearchKind, 
			ParserPath path, boolean isDone, Hid hid, IRfScopeElement scope, Set<SearchHitConnectedElementInfo> connectedElements) 
					throws Exception {

		// Line -1 means the line must be derived from the offset; IDocument lines are 0-based, so
		// 1 is added here and subtracted again below.
		if (line == -1) {
			line = document.getLineOfOffset(offset) + 1;
		}

		IRegion informationRegion = document.getLineInformation(line - 1);
		String text = document.get(informationRegion.getOffset(),
				informationRegion.getLength());
		int lineStartOffset = document.getLineOffset(line - 1);
		// Inspection hits highlight the whole trimmed line; other hits highlight only the
		// displayed name.
		int hitLength = isNeedsInspectionHit ? text.trim().length()
				: useSearchedName ? searchedElement.getName().length() : hid
						.getName().length();
		int colStart = offset - lineStartOffset;
		// A backslash at the hit column marks the hit as inherited; the length grows by one here
		// and the offset moves past it later so the highlight skips the backslash.
		boolean isInherited = colStart >= 0 && colStart < text.length()
				&& text.charAt(colStart) == '\\';
		String contextInfo = useSearchedName ? searchedElement.getName() : hid
				.getName();
		if (isInherited) {
			hitLength++;
		}
		// count the leading white spaces of the line
		int whiteSpaces = VlogRfReferencesUtils.countStartWS(document,
				informationRegion);
		// For inspection hits the macro match text replaces both the shown context and the
		// highlight length, so matchInfo must not be null on this path.
		if (isNeedsInspectionHit && whiteSpaces >= 0) {
			contextInfo = matchInfo;
			hitLength = matchInfo.length();
		}

		// if call kind is complex access, skip this hit
		if (VlogRfReferencesUtils.isCallThroughHierarchyInScope(functionCallKind, useSearchedName, hid,
						searchedElement.getEnclosingScope(), currentScope)) {
			return true;
		}

		VlogSearchHit searchHit = new VlogSearchHit(path, line,
				offset, text, hitLength,
				new SearchMatchKindsWrapper(functionCallKind, typeCompatibilityKind), 
				isNeedsInspectionHit, searchedWrapper == null ? true
						: searchedWrapper.isFlag(), null,
				searchedElement, project, hid);
		searchHit.setDescription(RfSearchUtils.getScopeInfo(project, path,
                line, offset, wholeLine));
		// add connected elements
		searchHit.addConnectedElements(connectedElements);
		if (isInherited) {
			offset++;
		}
		if (whiteSpaces >= 0) {
			// The context column is measured from the first non-blank character: with the offset
			// 10 past the line start and 4 leading blanks, the column is 6.
			searchHit.setContextInfo(contextInfo, offset - lineStartOffset
					- whiteSpaces, wholeLine);
		}
		searchHit.setInherited(isInherited);
		// set the scope here when available
		searchHit.setScope(scope);
		// also set if this occurrence is really a field
		searchHit.setOccurrenceIndex(hid == null ? -1 : hid.getVirtualOffset());
		// kind of occurrence
		searchHit.setRWKind(rwSearchKind);
		
		// report done?
		if (isDone) {
			searchHit.markDone();
		}
		// was this a simple name access? 
		if (hid != null && hid.getParentAccess() != null) {
			searchHit.markReported();
		}
		hitListener.addMatch(searchHit);
		return true;
	}

	/**
	 * Resolves any pending matches after all statements in scope have finished
	 * processing.
	 * 
	 * @throws Exception
	 *             if anything goes wrong.
	 */
	public void resolvePendingMatches() throws Exception {
		if (matchesByScope == null || matchesByScope.isEmpty()) {
			return;
		}
		// try to match all read/write on the same element
		IRfScopeElement scopeElement = matchesByScope.keySet().iterator().next();
		if (!(scopeElement instanceof RfNamedElement)) {
			return;
		}
		// get all hids of reported matches
		Map<Hid, HidMatch> map = new IdentityHashMap<Hid, HidMatch>();
		matchesByScope.values().forEach(p -> p.forEach(ma -> map.put(ma.getHid(), ma)));
		// clear matches
		matchesByScope.clear();
		
		RfOuterConstantsHolder constantsHolder = findConstantsHolder();
		
		// find out read write and compute types for all scopes
		((IRfNamedElement) scopeElement).visitHidObject(
				rfProject, new SignalReadWriteVisitor(map));
		
		// we have filled map with the hids, report them
		for (HidMatch match : map.values()) {
			// does hid match searched element?
			if (!VlogRfReferencesUtils.checkFoundElementForReadAndWrite(
					searchedElement, match.getHid().getElement())) {
				// not a match, skip
				reportMatch(match, scopeElement);
				continue;
			}
			// When the visitor computed no access kind, one is inferred from the call: a list pop
			// both reads and writes, a push, string or mailbox call writes, and a port use outside
			// its declaration reads.
			if (match.getRWKind() == RWKind.NONE) {
				// no read/write kind computed
				// is it a list pop?
				if (isListPopUse(match, constantsHolder)) {
					// well, simply set the read-write accesses
					match.setReadOccurrence(match.getHid().getOccurrence());
					match.setWriteOccurrence(match.getHid().getOccurrence());
				} else if (isStringOrMailboxUse(match, constantsHolder)) {
					// set as write...
					match.setWriteOccurrence(match.getHid().getOccurrence());
				} else if (isOutsidePortDeclaration(match)) {
					match.setReadOccurrence(match.getHid().getOccurrence());
				}
			}
			// now report
			reportMatch(match, scopeElement);
		}
	}

	/**
	 * 
	 * Tries to find a type container for context.
	 * 
	 * @return the closest outer constants holder or null
	 */
	private RfOuterConstantsHolder findConstantsHolder() {
		// The constants holder is taken from the current scope, which after flushing may already
		// be the newly entered scope.
		if (!(currentScope instanceof RfNamedElement)) {
			return null;
		}
		RfNamedElement typeContainer = ((RfNamedElement)currentScope).getClosestTypeContainer();
		if (typeContainer instanceof RfOuterConstantsHolder) {
			return (RfOuterConstantsHolder) typeContainer;
		} else {
			return null;			
		}
	}

	/**
	 * 
	 * Tests if match is part of a call to list push methods, string only
	 * methods (such as itoa) or mailbox put methods.
	 * 
	 * @param match
	 * @param constantsHolder
	 * @return true if the call writes the matched element
	 */
	private boolean isStringOrMailboxUse(HidMatch match, RfOuterConstantsHolder constantsHolder) {
		Hid hid = match.getHid();
		if (hid == null) {
			return false;
		}
		IRfNamedElement foundElement = hid.getElement();
		if (!(foundElement instanceof RfField)) {
			return false;
		}
		ListContainer<HidAccess> accesses = hid.getAccesses();
		if (accesses == null || accesses.isEmpty()) {
			return false;
		}
		HidAccess firstAccess = accesses.get(0);
		if (firstAccess == null) {
			return false;
		}
		// get typesresolver
		RfTypesResolver resolver = RfTypesResolver.forProject(hid.getParentAccess() != null ? hid.getParentAccess().getAssociatedType() : constantsHolder, rfProject, 8);
		
		boolean push = false;
		ListContainer<Hid> calledHids = firstAccess.getHids();
		if (calledHids != null) {
			Iterator<Hid> it = calledHids.iterator();
			while (it.hasNext()) {
				Hid calledHid = it.next();
				IRfNamedElement calledElement = calledHid.getElement();
				if (!(calledElement instanceof RfPredefinedFunction)) {
					continue;
				}
				// List methods count only when the field's type, after resolving aliases, is a
				// list; the type is looked up once and the result is kept in push.
				if (pushMethodSet.contains(calledElement.getName())) {
					// has called push function, use only if corresponding element is a list
					if (!push) {
						IRfNamedElement associatedType = ((RfField) foundElement).getAssociatedType(resolver);
						if (associatedType instanceof RfTypeAlias) {
							associatedType = ((RfTypeAlias)associatedType).getTranslatedType(resolver);
						}
						push = associatedType instanceof RfListType;
					}
					if (push) {
						return true;
					}
				} else if (stringFunctionSet.contains(calledElement.getName())) {
					// make sure corresponding element is a string
					IRfNamedElement associatedType = ((RfField) foundElement).getAssociatedType();
					// String methods count only for the predefined string type itself.
					if ((associatedType instanceof RfStringType) && "string".equals(associatedType.getName())) {
						// yes, a string
						return true;
					}
					
				} else if (mailboxMethodSet.contains(calledElement.getName())) {
					if (foundElement instanceof RfField) {
						IRfNamedElement associatedType = ((RfField) foundElement).getAssociatedType();
						// The put methods count only when the field's type is a specialized
						// mailbox class.
						if ((associatedType instanceof RfSpecializedClass) && "mailbox".equals(associatedType.getName())) {
							// yes, a mailbox
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * Test if match is part of popping from list methods.
	 * 
	 * @param match
	 * @param constantsHolder
	 * @return true if a pop method is called on a list
	 */
	private boolean isListPopUse(HidMatch match,
			RfOuterConstantsHolder constantsHolder) {
		Hid hid = match.getHid();
		if (hid == null) {
			return false;
		}
		IRfNamedElement foundElement = hid.getElement();
		if (!(foundElement instanceof RfField)) {
			return false;
		}
		ListContainer<HidAccess> accesses = hid.getAccesses();
		if (accesses == null || accesses.isEmpty()) {
			return false;
		}
		HidAccess firstAccess = accesses.get(0);
		if (firstAccess == null) {
			return false;
		}
		
		boolean pop = false;
		// create a resolver
		RfTypesResolver resolver = RfTypesResolver.forProject(hid.getParentAccess() != null ? hid.getParentAccess().getAssociatedType() : constantsHolder, rfProject, 8);
		
		ListContainer<Hid> calledHids = firstAccess.getHids();
		if (calledHids != null) {
			Iterator<Hid> it = calledHids.iterator();
			while (it.hasNext()) {
				Hid calledHid = it.next();
				IRfNamedElement calledElement = calledHid.getElement();
				if (!(calledElement instanceof RfPredefinedFunction)) {
					continue;
				}
				if (popMethodSet.contains(calledElement.getName())) {
					// ensure associated variable is a list
					if (!pop) {
						// get named element
						IRfNamedElement associatedType = ((RfField) foundElement).getAssociatedType(resolver);
						if (associatedType instanceof RfTypeAlias) {
							associatedType = ((RfTypeAlias)associatedType).getTranslatedType(resolver);
						}
						// The type lookup runs only once; later pop calls reuse this result.
						pop = associatedType instanceof RfListType;
					}
					if (pop) {
						// read/write
						return true;
					}
					
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * Tests if a port is used outside its declaration; always true when the
	 * searched element is not a port.
	 * 
	 * @param match
	 * @return false only if the match is on a declaration line of the port
	 */
	private boolean isOutsidePortDeclaration(HidMatch match) {
		boolean outside = true;
		// For any searched element that is not a port, every use counts as outside the
		// declaration.
		if (!(searchedElement instanceof RfPort)) {
			return outside;
		}
		Collection<? extends IRfDefElement> declarations = searchedElement.getDeclarations();
		if (declarations == null) {
			return outside;
		}
		for (IRfDefElement declaration : declarations) {
			// A match is treated as a declaration when its occurrence starts on the same line as
			// any declaration of the port; a use on that line is therefore also excluded.
			if (match.getHid().getOccurrence().getLine() == declaration.getStartLine()) {
				outside = false;
				break;
			}
		}
		return outside;
	}

}
