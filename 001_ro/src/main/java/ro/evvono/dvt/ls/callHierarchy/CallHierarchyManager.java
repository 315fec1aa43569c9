/*
 * Answers call hierarchy requests for the VLOG project by wrapping reflection elements in
 * CallHierarchyTreeElementWrapper objects and turning them into CallHierarchyItem results.
 * prepareCallHierarchy clears the shared wrapper list and stores the trigger wrapper. Every item
 * created afterwards stores its list index as data, so when the client sends an item back,
 * findWrapper maps it to the same wrapper. incomingCalls and outgoingCalls compute that wrapper's
 * children through the view contributor, apply its filters, then build results. Each result
 * collection opens source documents through a DocumentManager that is activated first and
 * deactivated in a finally block.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.CallHierarchyTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.VlogCallHierarchyLabelProvider;
import ro.evvono.vlogdt.model.reflection.views.VlogCallHierarchyViewContributor;

/**
 * The single instance keeps the wrapper list across requests, so item indexes sent earlier stay
 * valid only until the next prepareCallHierarchy clears the list.
 */
public enum CallHierarchyManager {
	INSTANCE;

	/**
	 * Joins the call-site line numbers that buildDetail lists.
	 */
	private static final String LIST_SEPARATOR = ", ";
	/**
	 * Separates the recurrence label, the line list and the detail column text in buildDetail.
	 */
	private static final String DETAIL_SEPARATOR = " | ";

	/** Column in {@link VlogCallHierarchyLabelProvider} used as name */
	private static final int NAME_COLUMN = 0;

	/** Column in {@link VlogCallHierarchyLabelProvider} used as detail */
	private static final int DETAIL_COLUMN = 2;

	private static final String RECURRENCE_LABEL = "recurrence";


	/**
	 * The contributor computes caller and callee children and applies the view filters; the label
	 * provider supplies the item name and detail columns.
	 */
	private VlogCallHierarchyViewContributor viewContributor = new VlogCallHierarchyViewContributor();
	private VlogCallHierarchyLabelProvider labelProvider = new VlogCallHierarchyLabelProvider();

	/** Wrappers indexed by the data stored in the items sent to the client */
	private List<CallHierarchyTreeElementWrapper> elementWrappers = new ArrayList<>();


	/**
	 * Only functions and fields can start a hierarchy; any other element type, or null, gives
	 * false because instanceof fails.
	 */
	public boolean isTriggerElementValid(final IRfNamedElement pTriggerElement) {
		if (pTriggerElement instanceof RfFunction
				|| pTriggerElement instanceof RfField) {
			return true;
		}
		return false;
	}


	/**
	 * Prepare the call hierarchy at the given element.
	 * 
	 * The given element is wrapped in a
	 * {@link CallHierarchyTreeElementWrapper} of kind NORMAL, which is stored so
	 * that it can be found again when incoming or outgoing calls are requested.
	 */
	public List<CallHierarchyItem> prepareCallHierarchy(
			final IRfNamedElement pTriggerElement,
			final String pTriggerElementUri,
			final Range pTriggerElementRange) {
		// The trigger wrapper is created with NORMAL kind, and pClear is true, so the list
		// restarts and this item gets data 0.
		CallHierarchyTreeElementWrapper callee = new CallHierarchyTreeElementWrapper(pTriggerElement,
				CallHierarchyTreeElementWrapper.WrapperKind.NORMAL, null);
		CallHierarchyItem item = createItem(callee,
				pTriggerElementUri,
				pTriggerElementRange,
				true);
		return Collections.singletonList(item);
	}

	/**
	 * Wraps the given {@link CallHierarchyTreeElementWrapper} into a
	 * {@link CallHierarchyItem}
	 * 
	 * @param pClear       Indicates if the stored wrappers should be cleared before
	 *                     the new wrapper is added. Must be <code>true</code> when
	 *                     the first wrapper is added.
	 * @return A new {@link CallHierarchyItem}, <code>null</code> in any other frail
	 *         case.
	 */
	private CallHierarchyItem createItem(final CallHierarchyTreeElementWrapper pWrapper, final String pRangeUri,
			final Range pWrapperRange,
			final boolean pClear) {

		// The item is not built without a URI or a range, and nothing is stored in that case, so
		// no index is used up.
		if (pWrapper == null
				|| pRangeUri == null
				|| pWrapperRange == null) {
			return null;
		}

		IRfNamedElement rfElement = (IRfNamedElement) pWrapper.getRfElement();
		if (rfElement == null) {
			return null;
		}

		CallHierarchyItem item = new CallHierarchyItem();
		// The name is the label provider's column 0 text, so the client shows the same label as
		// the tree view.
		String name = labelProvider.getColumnText(pWrapper, NAME_COLUMN);

		item.setName(name);
		item.setKind(toSymbolKind(rfElement, pWrapper.getKind()));
		item.setDetail(buildDetail(pWrapper));
		item.setUri(pRangeUri);
		item.setRange(pWrapperRange);
		// The selection range reuses the full range, so the client highlights the same span it
		// navigates to.
		item.setSelectionRange(pWrapperRange);

		// only keep the latest elements
		if (pClear) {
			elementWrappers.clear();
		}

		// save elementWrapper to be used in findWrapper()
		Integer wrapperKey = elementWrappers.size();
		elementWrappers.add(pWrapper);

		// also add key to data so that it may be retrieved following a trip to client
		item.setData(wrapperKey);

		return item;
	}

	/**
	 * The checks run in order: a constructor function wins, then any field, then the wrapper kind.
	 * A plain function wrapper of NORMAL kind keeps the Function default.
	 */
	private SymbolKind toSymbolKind(final IRfNamedElement pRfElement,
			final CallHierarchyTreeElementWrapper.WrapperKind pWrapperKind) {
		SymbolKind kind = SymbolKind.Function;

		if (pRfElement instanceof RfFunction
				&& ((RfFunction) pRfElement).isConstructor()) {
			kind = SymbolKind.Constructor;

		} else if (pRfElement instanceof RfField) {
			kind = SymbolKind.Field;

		} else if (pWrapperKind == CallHierarchyTreeElementWrapper.WrapperKind.ACTION_BLOCK) {
			kind = SymbolKind.Null;

		} else if (pWrapperKind == CallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
			kind = SymbolKind.Number;
		}

		return kind;
	}


	/**
	 * @param pCallWrapper
	 * @return an empty string or:
	 *         <code>[recurrence | ]?[lines: \d+(, \d+)+ | ]?ObjectDeclName</code>
	 */
	private String buildDetail(final CallHierarchyTreeElementWrapper pCallWrapper) {
		// A null wrapper gives an empty detail, not an exception.
		if (pCallWrapper == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		if (pCallWrapper.getKind()
				== CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE) {
			sb.append(RECURRENCE_LABEL);
		}

		// Lines are listed only when there are two or more; a single call site adds nothing here.
		// For a RECURRENCE wrapper with lines [3, 7] and detail column "obj", the result is
		// "recurrence | lines: 3, 7 | obj".
		List<Integer> lines = pCallWrapper.getCallSiteLines();
		if (lines != null &&
				lines.size() > 1) {
			if (sb.length() > 0) {
				sb.append(DETAIL_SEPARATOR);
			}

			sb.append("lines: ");

			// Each line is followed by ", ", and the trailing copy is cut off below.
			for (Integer line : lines) {
				sb.append(line + LIST_SEPARATOR);
			}


			// remove last separator
			sb.setLength(sb.length() - LIST_SEPARATOR.length());
		}

		// A separator is added only when a label or line list comes before the column text.
		if (sb.length() > 0) {
			sb.append(DETAIL_SEPARATOR);
		}

		sb.append(labelProvider.getColumnText(pCallWrapper, DETAIL_COLUMN));

		return sb.toString();
	}


	/**
	 * The index is parsed from the data's string form, so it works whether data is still an
	 * Integer or came back from the client as a JSON value. An index past the end of the list, for
	 * example from an item created before the last prepare, gives null.
	 */
	private CallHierarchyTreeElementWrapper findWrapper(final CallHierarchyItem pHierarchyItem,
			final CallHierarchyComputeStrategy pStrategy) {
		if (pHierarchyItem == null) {
			return null;
		}


		Object data = pHierarchyItem.getData();
		Integer index = Integer.parseInt(data.toString());

		if (index == null || index >= elementWrappers.size()) {
			return null;
		}
		CallHierarchyTreeElementWrapper elementWrapper = elementWrappers.get(index);

		// The first request for a wrapper sets its strategy; later requests of the other direction
		// keep the one already set.
		if (elementWrapper.getComputeStrategy() == null) {
			elementWrapper.setComputeStrategy(pStrategy);
		}

		return elementWrapper;
	}


	/**
	 * pFrailTest is polled so that abandoned work can stop early with null. A RECURRENCE wrapper
	 * is not expanded and gives an empty list.
	 */
	public List<CallHierarchyIncomingCall> incomingCalls(final BooleanSupplier pFrailTest,
			final CallHierarchyIncomingCallsParams pParams) {
		if (pFrailTest.getAsBoolean()) {
			return null;
		}

		CallHierarchyItem hierarchyItem = pParams.getItem();

		CallHierarchyTreeElementWrapper elementWrapper = findWrapper(hierarchyItem,
				CallHierarchyComputeStrategy.CALLER);
		if (elementWrapper == null) {
			return null;
		}

		if (elementWrapper.getKind()
				== CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE) {
			return new ArrayList<>();
		}

		// get all wrapped methods that need to use the trigger symbol
		IRfSingleLangProject iRfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if (iRfProject == null) {
			return null;
		}

		List<RfTreeElementWrapper> incomingCalls = viewContributor.findCallerWrappers(elementWrapper, iRfProject,
				CallHierarchyComputeStrategy.CALLER);
		// Callers are recomputed on every request and replace any earlier children.
		elementWrapper.setChildren(incomingCalls);

		// Filter options are refreshed before both filter passes, so current settings decide which
		// callers remain.
		viewContributor.updateFilterOptions();
		viewContributor.filterNonTerminalLeafsAndApplyContentFilters(elementWrapper);
		viewContributor.applyCallerFilters(elementWrapper);

		return collectIncomingCalls(pFrailTest, elementWrapper.getChildren());
	}

	/**
	 * With no callers this gives an empty list, but if callers exist and all are skipped, it gives
	 * null.
	 */
	private List<CallHierarchyIncomingCall> collectIncomingCalls(final BooleanSupplier pFrailTest,
			final List<RfTreeElementWrapper> pIncomingCallWrappers) {
		if (pFrailTest.getAsBoolean()) {
			return null;
		}

		// create incoming calls from callers
		DocumentManager documentManager = new DocumentManager();
		try {
			// The document manager must be active for getDocument, and the finally block
			// deactivates it on every exit, including the early returns.
			documentManager.activate();

			List<CallHierarchyIncomingCall> incomingCalls = new ArrayList<>();

			if (pIncomingCallWrappers == null
					|| pIncomingCallWrappers.isEmpty()) {
				return incomingCalls;
			}

			for (RfTreeElementWrapper wrapper : pIncomingCallWrappers) {
				if (pFrailTest.getAsBoolean()) {
					return null;
				}

				if (!(wrapper instanceof CallHierarchyTreeElementWrapper)) {
					continue;
				}

				CallHierarchyTreeElementWrapper callHierarchyWrapper = (CallHierarchyTreeElementWrapper) wrapper;


				// The hierarchy name is used as the caller's file path; callers whose document
				// cannot be loaded are skipped.
				String rangeFilePath = callHierarchyWrapper.getHierarchyName();

				String rangeUri = LSUtils.INSTANCE.convertFilePathToFileURI(rangeFilePath);
				IDocument document = documentManager.getDocument(new ParserPath(rangeFilePath),
						LSManager.INSTANCE.getIProject());
				if (document == null) {
					continue;
				}

				List<Range> fromRanges;
				// the call sites' offsets (getCallSiteLines, the map's keys, are their line numbers)
				List<Integer> ranges = callHierarchyWrapper.getAllCallSiteLines();
				// Without call-site offsets, the range covers the whole line that getLine reports.
				// A value of 12 gives (11,0) to (12,0), because LSP lines are zero-based.
				if (ranges == null
						|| ranges.isEmpty()) {

					Integer line = viewContributor.getLine(callHierarchyWrapper);

					fromRanges = Collections.singletonList(new Range(
							new Position(line - 1, 0),
							new Position(line, 0)));

				} else {
					// raw navigate to offset
					String symbolName = callHierarchyWrapper.getCallerPath();

					// Each offset becomes a range starting there, as long as the caller path
					// string.
					fromRanges = ranges.stream()
							.map(range -> toRange(document, range, symbolName))
							.collect(Collectors.toList());
				}

				// The caller item's own range is its first call site, and pClear is false, so the
				// wrapper is appended after those already stored.
				CallHierarchyItem rangeItem = createItem(callHierarchyWrapper, rangeUri,
						fromRanges.get(0),
						false);
				if (rangeItem == null) {
					continue;
				}

				CallHierarchyIncomingCall incomingCall = new CallHierarchyIncomingCall();
				incomingCall.setFrom(rangeItem);
				incomingCall.setFromRanges(fromRanges);

				incomingCalls.add(incomingCall);
			}

			if (incomingCalls.isEmpty()) {
				return null;
			}
			return incomingCalls;

		} finally {
			documentManager.deactivate();
		}
	}

	private Range toRange(final IDocument pDocument, final int pOffset, final String pNamedElement) {
		Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(pDocument, pOffset);

		String callElementName = pNamedElement;
		if (pNamedElement == null) {
			callElementName = "";
		}

		Position selectionEndPos = new Position(startPos.getLine(), startPos.getCharacter() + callElementName.length());
		return new Range(startPos, selectionEndPos);
	}


	/**
	 * Callees are built only once per wrapper, guarded by the CHILDREN_COMPUTED attribute, while
	 * the filters are applied again on every request.
	 */
	public List<CallHierarchyOutgoingCall> outgoingCalls(final BooleanSupplier pFrailTest,
			final CallHierarchyOutgoingCallsParams pParams) {
		if (pFrailTest.getAsBoolean()) {
			return null;
		}

		CallHierarchyItem hierarchyItem = pParams.getItem();

		// find calle wrapper and generate subtree if needed
		CallHierarchyTreeElementWrapper calleeWrapper = findWrapper(hierarchyItem,
				CallHierarchyComputeStrategy.CALLEE);
		if (calleeWrapper == null) {
			return null;
		}

		if (calleeWrapper.getKind()
				== CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE) {
			return new ArrayList<>();
		}

		if (!((boolean) calleeWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED))) {

			List<RfTreeElementWrapper> elementWrappers = null;

			IRfSingleLangProject iRfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
			if (iRfProject == null) {
				return null;
			}

			elementWrappers = viewContributor.buildCalleeWrappers(
					calleeWrapper, null, (RfProject) iRfProject,
					1, null, CallHierarchyComputeStrategy.CALLEE);

			// The children are reset to a new empty list before adding, so built callees are not
			// appended to an older list.
			calleeWrapper.setChildren(new ArrayList<>());
			calleeWrapper.addChildren(elementWrappers);
		}

		viewContributor.updateFilterOptions();
		viewContributor.filterNonTerminalLeafsAndApplyContentFilters(calleeWrapper);
		viewContributor.applyCalleeFilters(calleeWrapper);

		// The requested item's URI is passed on as the fallback file for callees that have no
		// hierarchy name.
		return collectOutgoingCalls(calleeWrapper.getChildren(), 
				(RfNamedElement) calleeWrapper.getRfElement(),
				hierarchyItem.getUri());
	}

	/**
	 * Unlike collectIncomingCalls, this does not poll a cancellation test.
	 */
	private List<CallHierarchyOutgoingCall> collectOutgoingCalls(final List<RfTreeElementWrapper> pChildren,
			final RfNamedElement pRfWrapperElement, final String pHierarchyItemUri) {
		// create outgoing calls to callees
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();


			List<CallHierarchyOutgoingCall> outgoingCalls = new ArrayList<>();
			if (pChildren.isEmpty()) {
				return outgoingCalls;
			}

			for (RfTreeElementWrapper wrapper : pChildren) {
				if (!(wrapper instanceof CallHierarchyTreeElementWrapper)) {
					continue;
				}

				CallHierarchyTreeElementWrapper callHierarchyWrapper = (CallHierarchyTreeElementWrapper) wrapper;

				String rangeFilePath = callHierarchyWrapper.getHierarchyName();
				// A callee without a hierarchy name is placed in the file that declares the
				// enclosing function of the requested element, or in the requested item's own
				// file.
				if (rangeFilePath == null) {
					rangeFilePath = resolveDeclaringPath(pRfWrapperElement,
							LSUtils.INSTANCE.convertFileURIToFilePath(pHierarchyItemUri));
				}

				String rangeUri = LSUtils.INSTANCE.convertFilePathToFileURI(rangeFilePath);
				IDocument document = documentManager.getDocument(new ParserPath(rangeFilePath),
						LSManager.INSTANCE.getIProject());
				if (document == null) {
					continue;
				}


				Range itemRange;

				// With an occurrence, the range starts at its offset and is as long as the
				// callee's name; otherwise it is the whole line from getLine.
				if (callHierarchyWrapper.hasOccurrence()) {

					// raw navigate to offset
					String symbolName = "";
					RfNamedElement rfNamedElement = (RfNamedElement) callHierarchyWrapper.getRfElement();
					if (rfNamedElement != null) {
						symbolName = rfNamedElement.getName();
					}

					itemRange = toRange(document, callHierarchyWrapper.getOccurrence().getOffset(), symbolName);

				} else {

					Integer line = viewContributor.getLine(callHierarchyWrapper);
					itemRange = new Range(
							new Position(line - 1, 0),
							new Position(line, 0));
				}

				CallHierarchyItem itemWrapper = createItem(callHierarchyWrapper, rangeUri,
						itemRange,
						false);
				if (itemWrapper == null) {
					continue;
				}

				CallHierarchyOutgoingCall outgoingCall = new CallHierarchyOutgoingCall();
				outgoingCall.setTo(itemWrapper);
				// The call range is the same span as the target item's range.
				outgoingCall.setFromRanges(Collections.singletonList(itemRange));

				outgoingCalls.add(outgoingCall);
			}

			// As with incoming calls, children that were all skipped give null, while an empty
			// child list gives an empty list.
			if (outgoingCalls.isEmpty()) {
				return null;
			}
			return outgoingCalls;

		} finally {
			documentManager.deactivate();
		}
	}

	/**
	 * Walks up the enclosing scopes to the first RfFunction, so an element nested inside a
	 * function resolves to that function's declaration file. A missing function, declaration or
	 * parser path falls back to pDefaultPath.
	 */
	private String resolveDeclaringPath(final RfNamedElement pNamedElement,
			final String pDefaultPath) {
		RfNamedElement func = pNamedElement;
		while (func != null && !(func instanceof RfFunction)) {
			func = func.getEnclosingScope();
		}

		if (func == null) {
			return pDefaultPath;
		}

		RfDefElement rfDefElement = func.getDeclaration();
		if (rfDefElement == null) {
			return pDefaultPath;
		}

		ParserPath parserPath = rfDefElement.getParserPath();
		if (parserPath == null) {
			return pDefaultPath;
		}

		return parserPath.path;
	}
}
