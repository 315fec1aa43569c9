/*
 * Visits hid objects and collects those whose name equals a target element's name and which either
 * resolve to no element or resolve to one that VlogRfReferencesUtils.matchesReference accepts.
 * Matches are not reported at once: they are buffered in pendingMatches under the scope that was
 * current when they were found. When setHolder enters a scope not nested in the oldest buffered
 * one, flushPendingMatches runs a SignalReadWriteVisitor over that scope to settle read/write
 * kinds, infers list inserts, list removals and plain reads for matches still without a kind, and
 * sends each one to the hits listener through addSearchHit. The last scope's matches stay buffered
 * until flushPendingMatches is called from outside. Cancellation is polled through one shared
 * counter; OperationCanceledException is passed on, while other exceptions are logged.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor to collect vlog HID references
 */
public class MultiReferenceHidSearchVisitor extends RfHidVisitor {

	private boolean strict;
	private IProject project;
	private RfProject rfProject;
	private List<IRfNamedElement> targetElements;
	private String searchName;
	private boolean matchWholeWord;
	private boolean followIncludes;
	/**
	 * Cache handed to getMacroCallHits for hids with a virtual offset; it is owned by the caller
	 * and may be shared with other visitors.
	 */
	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroHitsCache;
	private IProgressMonitor progressMonitor;
	/**
	 * Shared by matchHid, its per-target loop and reportMatch, so the cancellation polls of these
	 * places interleave instead of each keeping its own count.
	 */
	private int checkCounter;
	private DocumentManager documentManager;
	/**
	 * When true, a hit's length and label text come from the target element's name instead of the
	 * hid's name.
	 */
	private boolean useElementName;
	private IReportHitsListener<SearchHit> hitsListener;
	private FileSynchedAndAvailableManager fileManager;
	/**
	 * Passed unchanged to matchesReference and getMacroCallHits.
	 */
	private Map<RfFunction, LinkedHashSet<RfClass>> functionClasses;
	private RfTypesResolver typesResolver;

	public MultiReferenceHidSearchVisitor(IProgressMonitor progressMonitor,
			FileSynchedAndAvailableManager fileManager, List<IRfNamedElement> targetElements, String searchName,
			boolean matchWholeWord, boolean strict, IProject project, boolean followIncludes,
			Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroHitsCache, DocumentManager documentManager,
			boolean useElementName, IReportHitsListener<SearchHit> hitsListener,
			Map<RfFunction, LinkedHashSet<RfClass>> functionClasses, RfTypesResolver typeResolver, boolean macroExpand) {
		super();
		this.targetElements = targetElements;
		this.searchName = searchName;
		this.matchWholeWord = matchWholeWord;
		this.project = project;
		// Resolved once from the IProject; its EL manager and the resolver built in matchHid
		// depend on it.
		this.rfProject = RfManager.getInstance().getRfProject(this.project);
		this.strict = strict;
		this.followIncludes = followIncludes;
		this.macroHitsCache = macroHitsCache;
		this.fileManager = fileManager;
		this.hitsListener = hitsListener;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;
		this.useElementName = useElementName;
		this.functionClasses = functionClasses;
		this.typesResolver = typeResolver;
		this.macroExpand = macroExpand;
	}

	/**
	 * Set only by setHolder, from RfHidHolder holders; it is the key under which storeMatch
	 * buffers matches and the scope checked in addSearchHit.
	 */
	private IRfScopeElement currentScope;
	/**
	 * Passed on to getMacroCallHits when a hid has a virtual offset.
	 */
	private boolean macroExpand;

	@Override
	public void setHolder(IHidHolder hidHolder) {
		super.setHolder(hidHolder);

		// consider only what is inside RfHidHolder holders
		if (!(hidHolder instanceof RfHidHolder)) {
			return;
		}

		// remember the current scope
		currentScope = ((RfHidHolder) hidHolder).getScope();

		// With nothing buffered, the new scope only needs to be remembered.
		if (pendingMatches.isEmpty())
			return;
		// LinkedHashMap keeps insertion order, so the first key is the oldest buffered scope.
		// Scopes nested in it add more keys without a flush. Example: matches buffered in a
		// module, then in a function inside it, are flushed together once a holder outside the
		// module arrives.
		IRfScopeElement lastScope = pendingMatches.keySet().iterator().next();
		if (!isScopeWithin(lastScope, currentScope)) {
			try {
				// scope changed, need to process pending
				flushPendingMatches();
			} catch (Exception ex) {
				if (ex instanceof OperationCanceledException) {
					// forward the cancel exception
					throw (OperationCanceledException) ex;
				}
				DVTLogger.INSTANCE.logError(ex);
			}
		}

	}

	/**
	 * Walks curr up through its enclosing scopes, comparing by identity; true when older is curr
	 * itself or one of its ancestors, false once the chain ends. curr must not be null.
	 */
	private boolean isScopeWithin(IRfScopeElement older, IRfScopeElement curr) {

		while (true) {
			if (curr == older) {
				return true;
			}
			IRfScopeElement enclosing = curr.getEnclosingScope();
			if (enclosing == null) {
				return false;
			}
			curr = enclosing;
		}

	}

	/**
	 * Returns false only after a non-cancel exception has been logged; in every other case it
	 * returns true.
	 */
	public boolean matchHid(RfHid hid) {
		try {
			// Polls cancellation once the shared counter reaches 20; the counter is then reset to
			// 0.
			if (checkCounter++ >= 20) {
				if (progressMonitor.isCanceled())
					throw new OperationCanceledException("Operation Canceled");
				checkCounter = 0;
			}

			if (hid.getParentAccess() != null && hid.getParentAccess().getAccessKind() == 4) {
				// skip hids reached through this kind of parent access
				return true;
			}

			String hidName = hid.getName();
			if (hidName == null) {
				return true;
			}

			SearchMatchKindsWrapper matchKindWrapper = null;
			// evaluate the hid to find the value and the element

			RfTypesResolver evalVisitor2 = RfTypesResolver.forProject(this.currentScope, rfProject, 8);

			IHidEvaluationGuardian hidRangeEvalGuardian = ELUtils.createHidEvaluationGuardian(
					ELConstants.EvalExceptionZone.RANGE, (IRfNamedElement) currentScope, null, true,
					rfProject.getELManager());

			evalVisitor2.resolveHidInContext(hid.upwardsCopy(true), hidRangeEvalGuardian, parserPath, false);

			// The first target that qualifies ends the loop with a return, so one hid yields at
			// most one buffered match even when several targets share its name.
			for (IRfNamedElement target : targetElements) {

				if (checkCounter++ >= 10) {
					if (progressMonitor.isCanceled())
						throw new OperationCanceledException("Operation Canceled");
					checkCounter = 0;
				}

				String targetName = target.getName();
				if (hidName.equals(targetName)) {
					// names match
					// check resolved value
					IRfNamedElement resolvedElement = hid.getElement();
					// A hid whose name matches but that has no element is stored with the
					// definition flag set, without checking the element against the target.
					if (resolvedElement == null) {
						addHitForHid(true, hid, matchKindWrapper, target);
						return true;
					}
					else {
						boolean match = VlogRfReferencesUtils.matchesReference(target, typesResolver, resolvedElement,
								evalVisitor2, strict, functionClasses);
						if (match) {
							addHitForHid(false, hid, matchKindWrapper, target);
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			if (ex instanceof OperationCanceledException) {
				// forward the cancel exception
				throw (OperationCanceledException) ex;
			}
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}
		return true;
	}

	private void addMatch(boolean isDefinition, IDocument document, RfHid hid, SearchMatchKindsWrapper matchKind,
			IRfNamedElement target) {
		storeMatch(isDefinition, document, hid, matchKind, target);
	}

	private Map<IRfScopeElement, List<VlogHidMatch>> pendingMatches = new LinkedHashMap<>();

	/**
	 * The document and the current parserPath are captured now, because the match is only reported
	 * later, when the buffer is flushed.
	 */
	private void storeMatch(boolean isDefinition, IDocument document, RfHid hid, SearchMatchKindsWrapper matchKind,
			IRfNamedElement target) {
		List<VlogHidMatch> scopeMatches = pendingMatches.get(currentScope);

		if (scopeMatches == null) {
			scopeMatches = new ArrayList<>();
			pendingMatches.put(currentScope, scopeMatches);
		}
		scopeMatches.add(new VlogHidMatch(isDefinition, document, hid, matchKind, parserPath, target));

	}

	/**
	 * Skips occurrences that are missing or marked as constructor declarations. With a virtual
	 * offset other than -1, hits come from the macro call info: if there are no parameter hits,
	 * one whole-line hit is labeled with the macro name; otherwise one hit is made per non-empty
	 * parameter hit, at that parameter's offset. With no virtual offset, a single hit is made on
	 * the occurrence's own line.
	 */
	private void reportMatch(HidMatch hidMatch, IRfScopeElement targetScope) throws Exception {
		boolean isDefinition = hidMatch.isDeclaration();

		IDocument document = hidMatch.getDocument();
		Hid hid = hidMatch.getHid();

		RfFunction.FunctionCallKind functionCallKind = null;
		RfField.TypeCompatibilityMatchKind typeCompatibilityMatchKind = null;

		if (hidMatch instanceof VlogHidMatch) {
			functionCallKind = ((VlogHidMatch) hidMatch).getFunctionCallKind();
			typeCompatibilityMatchKind = ((VlogHidMatch) hidMatch).getTypeCompatibilityKind();
		}
		HidOccurrence hidOccurrence = hid.getOccurrence();
		if (hidOccurrence == null) {
			return;
		}

		if (hidOccurrence.hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
			return;
		}

		if (checkCounter++ >= 10) {
			if (progressMonitor.isCanceled())
				throw new OperationCanceledException("Operation Canceled");
			checkCounter = 0;
		}

		int match_begin_offset = hidOccurrence.getOffset();
		int virtualOffset = hidOccurrence.getVirtualOffset();

		IRfNamedElement target = hidMatch.getElement();

		RWKind rwKind = hidMatch.getRWKind();

		if (virtualOffset != -1) {
			MacroCallHitsInfo hits = VlogRfReferencesUtils.getMacroCallHits(isDefinition, target, typesResolver,
					rfProject, macroHitsCache, hidOccurrence.getOffset(), hidMatch.getPath(), document, functionClasses,
					macroExpand);
			// No macro call info means no hit at all for this occurrence.
			if (hits == null)
				return;

			if (hits.isParameterHitsEmpty()) {
				addSearchHit(true, match_begin_offset, document, isDefinition,
						functionCallKind, typeCompatibilityMatchKind, -1, hits.getMacroName(), rwKind,
						hidMatch.getPath(), hidMatch.isViaAccessor(), hid, targetScope, target);
			} else {
				// add hits to the search results - they should be on the
				// actual target location
				List<MacroCallParameterHit> paramHits = hits.getParameterHits();
				if (paramHits == null || paramHits.isEmpty()) {
					return;
				}
				for (MacroCallParameterHit paramHit : paramHits) {
					if (paramHit.getText().isEmpty()) {
						continue;
					}
					addSearchHit(false, paramHit.getOffset(), document, isDefinition,
							functionCallKind, typeCompatibilityMatchKind, -1, hits.getMacroName(), rwKind,
							hidMatch.getPath(), hidMatch.isViaAccessor(), hid, targetScope, target);
				}
			}
		} else {
			addSearchHit(false, match_begin_offset, document, isDefinition,
					functionCallKind, typeCompatibilityMatchKind, hidOccurrence.getLine(), null, rwKind,
					hidMatch.getPath(), hidMatch.isViaAccessor(), hid, targetScope, target);

		}

	}

	private void addHitForHid(boolean isDeclaration, RfHid hid, SearchMatchKindsWrapper matchKindWrapper,
			IRfNamedElement target) {
		if (hid == null)
			return;

		// Both checks use the inherited parserPath, so the match is tied to the file being visited
		// right now.
		if (!fileManager.isAvailable(parserPath, project))
			return;

		IDocument document = documentManager.getDocument(parserPath, project);
		if (document == null) {
			return;
		}

		addMatch(isDeclaration, document, hid, matchKindWrapper, target);
	}

	/**
	 * The line argument is 1-based, and -1 means it is computed from the offset. The return value
	 * is always true; a hit is skipped, still returning true, when isCallThroughHierarchyInScope
	 * accepts the call.
	 */
	private boolean addSearchHit(boolean addWholeLine, int match_begin_offset, IDocument document, boolean isDeclaration,
			RfFunction.FunctionCallKind functionCallKind, RfField.TypeCompatibilityMatchKind isExact, int line,
			String hitsString, RWKind rwKind, ParserPath parserPath, boolean markAsDone, Hid hid,
			IRfScopeElement targetScope, IRfNamedElement target_ns) throws Exception {

		if (line == -1) {
			line = document.getLineOfOffset(match_begin_offset) + 1;
		}
		IRegion lineInformation = document.getLineInformation(line - 1);
		String lineStr = document.get(lineInformation.getOffset(), lineInformation.getLength());

		int lineOffset = document.getLineOffset(line - 1);
		int length = 0;
		// A whole-line hit spans the trimmed line; any other hit spans the name chosen by
		// useElementName.
		if (addWholeLine) {
			length = lineStr.trim().length();
		} else {
			length = useElementName ? target_ns.getName().length() : hid.getName().length();
		}

		boolean isInherited = false;

		int match_offset_relative_to_line = match_begin_offset - lineOffset;

		// A backslash at the match position widens the hit by one and, further down, shifts the
		// context column by one. Example: line offset 200, 2 leading spaces, backslash at 210,
		// name "clk": length 4 and column 211 - 200 - 2 = 9.
		if ((match_offset_relative_to_line) >= 0 && (match_offset_relative_to_line) < lineStr.length())
			isInherited = lineStr.charAt(match_offset_relative_to_line) == '\\';
		String name = useElementName ? target_ns.getName() : hid.getName();
		if (isInherited) {
			length++;
		}
		// countStartWS can be -1 if line changed
		int countStartWS = VlogRfReferencesUtils.countStartWS(document, lineInformation);

		// For whole-line macro hits, the shown text and length become the macro name; this is
		// skipped when the line's whitespace count is -1.
		if (addWholeLine && countStartWS >= 0) {
			name = hitsString;
			length = hitsString.length();
		}

		// check if the call can be considered
		if (VlogRfReferencesUtils.isCallThroughHierarchyInScope(functionCallKind, useElementName, hid,
				target_ns.getEnclosingScope(), currentScope)) {
			return true;
		}

		VlogSearchHit match = new VlogSearchHit(parserPath, line, match_begin_offset, lineStr, length,
				new SearchMatchKindsWrapper(functionCallKind, isExact), addWholeLine, true, null, target_ns, project,
				hid);

		// fill element
		match.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, line, match_begin_offset, isDeclaration));
		if (isInherited) {
			match_begin_offset++;
		}
		// With a whitespace count of -1, no context info is set on the hit, but it is still added.
		if (countStartWS >= 0) {
			match.setContextInfo(name, match_begin_offset - lineOffset - countStartWS, isDeclaration);
		}
		match.setInherited(isInherited);
		// add match scope info
		match.setScope(targetScope);
		match.setOccurrenceIndex(hid == null ? -1 : hid.getVirtualOffset());
		match.setRWKind(rwKind);

		// Driven by the match's isViaAccessor flag.
		if (markAsDone) {
			match.markDone();
		}

		// Hits for hids reached through a parent access are marked as already reported.
		if (hid != null && hid.getParentAccess() != null) {
			match.markReported();
		}
		hitsListener.addMatch(match);
		return true;
	}

	/**
	 * Names of predefined functions that count as writes to a list field when called on it.
	 */
	private static final String[] INSERT_METHOD_NAMES = { "push_back", "push_front", "insert" };

	private static final Set<String> INSERT_METHOD_SET = new HashSet<String>(Arrays.asList(INSERT_METHOD_NAMES));

	/**
	 * Names of predefined functions that count as both a read and a write of a list field.
	 */
	private static final String[] REMOVE_METHOD_NAMES = { "pop_back", "pop_front", };

	private static final Set<String> REMOVE_METHOD_SET = new HashSet<String>(Arrays.asList(REMOVE_METHOD_NAMES));

	public static final int FLAG_BIT_19 = 0x80000;// bit 19

	/**
	 * Drains every buffered scope into one batch under the oldest scope. If that scope is not an
	 * RfNamedElement, it returns early and leaves the buffer untouched. The buffer is cleared
	 * before the read/write visitor runs, so matches stored from then on start a new batch.
	 */
	public void flushPendingMatches() throws Exception {

		if (pendingMatches == null || pendingMatches.isEmpty())
			return;

		IRfScopeElement targetScope = pendingMatches.keySet().iterator().next();
		if (!(targetScope instanceof RfNamedElement))
			return;

		// Keyed by Hid identity, so buffered entries for the same Hid object collapse into one,
		// and the last one wins.
		Map<Hid, HidMatch> decideReadWriteForEachique = new IdentityHashMap<>();

		pendingMatches.values()
				.forEach(l -> l.forEach(hm -> decideReadWriteForEachique.put(hm.getHid(), (HidMatch) hm)));

		// clear pending matches
		pendingMatches.clear();

		((RfNamedElement) targetScope).visitHidObject(rfProject,
				new SignalReadWriteVisitor(decideReadWriteForEachique));

		// IdentityHashMap iteration order is not insertion order, so hits reach the listener in no
		// set order.
		for (HidMatch hidMatch : decideReadWriteForEachique.values()) {
			if (VlogRfReferencesUtils.checkFoundElementForReadAndWrite(hidMatch.getElement(),
					hidMatch.getHid().getElement())) {

				// Only kinds the visitor left at NONE are inferred. A removal is checked before an
				// insert, and the plain read is the fallback for anything that is not a port
				// declaration.
				if (hidMatch.getRWKind() == RWKind.NONE) {
					// try to identify list read and write
					if (isListRemoveCall(hidMatch)) {
						hidMatch.setReadOccurrence(hidMatch.getHid().getOccurrence());
						hidMatch.setWriteOccurrence(hidMatch.getHid().getOccurrence());
					} else if (isListInsertCall(hidMatch)) {
						hidMatch.setWriteOccurrence(hidMatch.getHid().getOccurrence());
					} else if (isUsageNotDeclaration(hidMatch)) {
						hidMatch.setReadOccurrence(hidMatch.getHid().getOccurrence());
					}
				}

			}
			// Reported whether or not the read/write check passed.
			reportMatch(hidMatch, targetScope);
		}
	}

	/**
	 * True when the hid resolves to a field, and one of the hids in its first access resolves to a
	 * predefined push_back, push_front or insert. The field's type must also be a list after any
	 * aliases are unwrapped. The type is worked out at the first name hit.
	 */
	private boolean isListInsertCall(HidMatch match) {

		Hid hid = match.getHid();
		if (hid == null) {
			return false;
		}
		IRfNamedElement rfElement = hid.getElement();
		if (!(rfElement instanceof RfField)) {
			return false;
		}
		ListContainer<HidAccess> accesses = hid.getAccesses();
		if (accesses == null || accesses.isEmpty()) {
			return false;
		}
		HidAccess access = accesses.get(0);
		if (access == null) {
			return false;
		}
		boolean isList = false;
		ListContainer<Hid> hids = access.getHids();
		if (hids == null) {
			return false;
		}

		for (Hid h : hids) {
			IRfNamedElement element = h.getElement();
			if (element instanceof RfPredefinedFunction && INSERT_METHOD_SET.contains(element.getName())) {
				if (!isList) {

					// check if is List
					IRfNamedElement rfType = ((RfField) rfElement).getAssociatedType();
					// Aliases may chain, so they are unwrapped until a type that is not an alias
					// remains.
					while (rfType instanceof RfTypeAlias) {
						rfType = ((RfTypeAlias) rfType).getTranslatedType();
					}

					isList = rfType instanceof RfListType;
				}
				if (isList) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as isListInsertCall, but with pop_back and pop_front.
	 */
	private boolean isListRemoveCall(HidMatch match) {

		Hid hid = match.getHid();
		if (hid == null) {
			return false;
		}
		IRfNamedElement rfElement = hid.getElement();
		if (!(rfElement instanceof RfField)) {
			return false;
		}
		ListContainer<HidAccess> accesses = hid.getAccesses();
		if (accesses == null || accesses.isEmpty()) {
			return false;
		}
		HidAccess access = accesses.get(0);
		if (access == null) {
			return false;
		}
		boolean isList = false;
		ListContainer<Hid> hids = access.getHids();
		if (hids == null) {
			return false;
		}
		for (Hid h : hids) {
			IRfNamedElement element = h.getElement();
			if (element instanceof RfPredefinedFunction && REMOVE_METHOD_SET.contains(element.getName())) {
				if (!isList) {

					// check if is List
					IRfNamedElement rfType = ((RfField) rfElement).getAssociatedType();
					while (rfType instanceof RfTypeAlias) {
						rfType = ((RfTypeAlias) rfType).getTranslatedType();
					}

					isList = rfType instanceof RfListType;
				}
				if (isList) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isUsageNotDeclaration(HidMatch match) {

		boolean isNotDeclaration = true;
		if (match.getElement() instanceof RfPort) {
			Collection<? extends IRfDefElement> declarations = match.getElement().getDeclarations();
			if (declarations != null) {
				for (IRfDefElement rfDefElement : declarations) {
					if (match.getHid().getOccurrence().getLine() == rfDefElement.getStartLine()) {
						isNotDeclaration = false;
						break;
					}
				}
			}
		}
		return isNotDeclaration;
	}

	/**
	 * Every visited object must be an RfHid; the cast is not checked.
	 */
	@Override
	public boolean visit(IHidObject ho) {
		return matchHid((RfHid) ho);
	}

}
