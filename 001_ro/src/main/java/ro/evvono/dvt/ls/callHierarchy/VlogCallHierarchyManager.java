/*
 * Answers LSP call hierarchy requests for functions and fields of the VLOG project by turning call
 * hierarchy tree wrappers into lsp4j items and calls. prepareCallHierarchy resolves the element
 * under the cursor, wraps it as a root and clears the shared wrapper registry; every item handed
 * out stores its index in that registry as its data. incomingCalls and outgoingCalls look up the
 * wrapper from the item's data and let the view contributor compute and filter its children. Each
 * child then becomes an item whose range comes from call-site offsets or from the child's line.
 * Items can therefore only be resolved after a prepare and until the next one, which discards all
 * earlier indices.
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
import org.eclipse.lsp4j.Location;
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
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.views.CallHierarchyTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.CallHierarchyTreeElementWrapper.WrapperKind;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.VlogCallHierarchyLabelProvider;
import ro.evvono.vlogdt.model.reflection.views.VlogCallHierarchyViewContributor;

public enum VlogCallHierarchyManager implements ICallHierarchyManager {
	INSTANCE;
	
	/**
	 * Separators for the detail text: commas go between call-site lines, and pipes go between the
	 * recurrence label, the line list and the label provider's detail column.
	 */
	private static final String COMMA_SEPARATOR = ", ";
	private static final String PIPE_SEPARATOR = " | ";
	/**
	 * Column indices passed to the label provider: column 0 gives the item name and column 2 the
	 * trailing detail text.
	 */
	private static final int NAME_COLUMN = 0;
	private static final int DETAIL_COLUMN = 2;
	private static final String RECURRENCE_LABEL = "recurrence";
	
	private VlogCallHierarchyViewContributor viewContributor;
	private VlogCallHierarchyLabelProvider labelProvider;
	/**
	 * Holds every wrapper turned into an item since the last prepare, and an item's data is its
	 * index here. The code only appends to this list or clears it whole, so earlier indices stay
	 * valid until the next reset.
	 */
	private List<CallHierarchyTreeElementWrapper> elementWrappers;
	
	private VlogCallHierarchyManager() {
		viewContributor = new VlogCallHierarchyViewContributor();
		labelProvider = new VlogCallHierarchyLabelProvider();
		elementWrappers = new ArrayList<CallHierarchyTreeElementWrapper>();
	}
	
	@Override
	public boolean isTriggerElementValid(IRfNamedElement element) {
		// Only functions, constructors included, and fields can start a hierarchy.
		return element instanceof RfFunction || element instanceof RfField;
	}

	@Override
	public List<CallHierarchyItem> prepareCallHierarchy(IDocument doc, Position position, String uri) {
		int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
		IRfNamedElement element = LSUtils.INSTANCE.getNamedElementAtOffset(doc, offset);
		if (element instanceof RfResultImplicitVariable) {
			// a function's name in its own body (its result variable) stands for the function
			element = (IRfNamedElement) element.getEnclosingScope();
		}
		// The item's range comes from the element's own location, not from the cursor position.
		Location location = LSUtils.INSTANCE.getLocationFromNamedElement(element);
		
		// The root is wrapped with the NORMAL kind, so the RECURRENCE short-circuit in
		// incomingCalls and outgoingCalls never applies to it.
		CallHierarchyTreeElementWrapper rootItem = new CallHierarchyTreeElementWrapper(element, WrapperKind.NORMAL, null);
		
		// Passing true resets the registry, so this root gets id 0 and every id handed out before
		// it becomes stale.
		return Collections.singletonList(createItem(rootItem, location.getUri(), location.getRange(), true));
	}
	
	/**
	 * Builds one LSP item for a wrapper and registers the wrapper. It returns null, registering
	 * nothing, when the wrapper, its element, the URI or the range is missing, and it uses the
	 * same range as both the full range and the selection range.
	 */
	private CallHierarchyItem createItem(CallHierarchyTreeElementWrapper wrapper, String uri, Range range, boolean resetList) {
		if (wrapper == null || uri == null || range == null) {
			return null;
		}
		
		IRfNamedElement newElement = (IRfNamedElement) wrapper.getRfElement();
		if (newElement == null) {
			return null;
		}

		CallHierarchyItem newItem = new CallHierarchyItem();
		newItem.setName(labelProvider.getColumnText(wrapper, NAME_COLUMN));
		newItem.setKind(getSymbolKind(newElement, wrapper.getKind()));
		newItem.setDetail(buildDetail(wrapper));
		newItem.setUri(uri);
		newItem.setRange(range);
		newItem.setSelectionRange(range);
		if (resetList) {
			elementWrappers.clear();
		}
		// The id is the list size before the add, which is the wrapper's index. For example, after
		// a reset the root gets 0 and the next two children get 1 and 2.
		Integer elementId = elementWrappers.size();
		elementWrappers.add(wrapper);
		newItem.setData(elementId);
		
		return newItem;
	}
	
	/**
	 * Element-type checks win over the wrapper kind, so a field wrapped as MACRO still reports
	 * Field; anything that matches no case stays Function.
	 */
	private SymbolKind getSymbolKind(IRfNamedElement element, WrapperKind wrapperKind) {
		SymbolKind symbolKind = SymbolKind.Function;
		
		if (element instanceof RfFunction && ((RfFunction)element).isConstructor()) {
			symbolKind = SymbolKind.Constructor;
		} else if (element instanceof RfField) {
			symbolKind = SymbolKind.Field;
		} else if (wrapperKind == WrapperKind.ACTION_BLOCK) {
			symbolKind = SymbolKind.Null;
		} else if (wrapperKind == WrapperKind.MACRO) {
			symbolKind = SymbolKind.Number;
		}

		return symbolKind;
	}
	
	/**
	 * Assembles the detail from up to three pipe-separated parts. For example, a RECURRENCE
	 * wrapper with call-site lines [3, 7] gives "recurrence | lines: 3, 7 | " followed by column
	 * 2's text, while a single call-site line is omitted and leaves only the column text.
	 */
	private String buildDetail(CallHierarchyTreeElementWrapper wrapper) {
		if (wrapper == null) {
			return "";
		}
		
		StringBuilder detailBuilder = new StringBuilder();
		
		if (wrapper.getKind() == WrapperKind.RECURRENCE) {
			detailBuilder.append(RECURRENCE_LABEL);
		}
		
		List<Integer> lines = wrapper.getCallSiteLines();
		if (lines != null && lines.size() > 1) {
			if (detailBuilder.length() > 0) {
				detailBuilder.append(PIPE_SEPARATOR);
			}
			detailBuilder.append("lines: ");
			for (Integer line : lines) {
				detailBuilder.append(line + COMMA_SEPARATOR);
			}
			// Drops the trailing ", " left by the loop, so "3, 7, " becomes "3, 7".
			detailBuilder.setLength(detailBuilder.length() - COMMA_SEPARATOR.length());
		}
		
		if (detailBuilder.length() > 0) {
			detailBuilder.append(PIPE_SEPARATOR);
		}
		detailBuilder.append(labelProvider.getColumnText(wrapper, DETAIL_COLUMN));

		return detailBuilder.toString();
	}
	
	/**
	 * Maps an item back to its wrapper through the index stored as its data. The data is parsed
	 * from its string form, so any object whose toString is the decimal index resolves.
	 */
	private CallHierarchyTreeElementWrapper resolveWrapper(CallHierarchyItem item, CallHierarchyComputeStrategy computeStrategy) {
		if (item == null) {
			return null;
		}
		
		Integer elementId = Integer.parseInt(item.getData().toString());
		
		// An index past the end comes from an item issued before a reset that left the registry
		// shorter, so it resolves to nothing.
		if (elementId == null || elementId >= elementWrappers.size()) {
			return null;
		}
		
		CallHierarchyTreeElementWrapper wrapper = elementWrappers.get(elementId);
		// The first direction requested for a wrapper fixes its compute strategy, and a later
		// request in the other direction keeps the earlier one.
		if (wrapper.getComputeStrategy() == null) {
			wrapper.setComputeStrategy(computeStrategy);
		}
		
		return wrapper;
	}
	
	@Override
	public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier cancelSupplier, CallHierarchyIncomingCallsParams params) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		CallHierarchyItem item = params.getItem();
		
		CallHierarchyTreeElementWrapper wrapper = resolveWrapper(item, CallHierarchyComputeStrategy.CALLER);
		
		if (wrapper == null) {
			return null;
		}
		
		// RECURRENCE nodes are never expanded and get an empty list rather than null.
		if (wrapper.getKind() == WrapperKind.RECURRENCE) {
			return new ArrayList<>();
		}
		
		IRfSingleLangProject currentProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);

		if (currentProject == null) {
			return null;
		}
		
		// Callers are recomputed on every request and replace the wrapper's children before
		// filtering.
		List<RfTreeElementWrapper> children = viewContributor.findCallerWrappers(wrapper, currentProject, CallHierarchyComputeStrategy.CALLER);
		wrapper.setChildren(children);
		
		viewContributor.updateFilterOptions();
		viewContributor.filterNonTerminalLeafsAndApplyContentFilters(wrapper);
		viewContributor.applyCallerFilters(wrapper);
		
		// Children are read again because the filter calls work on the wrapper and may have
		// changed its child list.
		children = wrapper.getChildren();
		return collectIncomingCalls(cancelSupplier, children);
	}
	
	/**
	 * Converts caller wrappers into incoming calls, opening documents through a DocumentManager
	 * that the finally block deactivates even on early returns. No children yields an empty list,
	 * whereas children that are all skipped, or a cancellation, yield null.
	 */
	private List<CallHierarchyIncomingCall> collectIncomingCalls(BooleanSupplier cancelSupplier, List<RfTreeElementWrapper> topLevelChildren) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
			List<CallHierarchyIncomingCall> callHierarchy = new ArrayList<>();
			
			if (topLevelChildren == null || topLevelChildren.isEmpty()) {
				return callHierarchy;
			}
			
			for (RfTreeElementWrapper topLevelChild : topLevelChildren) {
				if (cancelSupplier.getAsBoolean()) {
					return null;
				}
				
				if (!(topLevelChild instanceof CallHierarchyTreeElementWrapper)) {
					continue;
				}
				
				CallHierarchyTreeElementWrapper wrapper = (CallHierarchyTreeElementWrapper) topLevelChild;
				
				// For callers the hierarchy name is used as the caller's file path, and a child
				// whose document cannot be loaded is skipped.
				String filePath = wrapper.getHierarchyName();
				String filePathUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
				ParserPath parserPath = new ParserPath(filePath);
				IDocument document = documentManager.getDocument(parserPath, LSManager.INSTANCE.getIProject());
				if (document == null) {
					continue;
				}
				
				List<Range> ranges;
				// the call sites' offsets (getCallSiteLines, the map's keys, are their line numbers)
				List<Integer> offsets = wrapper.getAllCallSiteLines();
				// Each call-site offset becomes a range as wide as the caller path text. For
				// example, two offsets give two fromRanges, and the item itself uses the first.
				if (offsets != null && !offsets.isEmpty()) {
					String elementName = wrapper.getCallerPath();
					ranges = offsets.stream()
							.map(offset -> toRange(document, offset, elementName))
							.collect(Collectors.toList());
				} else {
					int line = viewContributor.getLine(wrapper);
					ranges = Collections.singletonList(new Range(new Position(line - 1, 0), new Position(line, 0)));
				}
				
				// Passing false appends the wrapper to the registry without a reset, so this
				// caller can itself be expanded later.
				CallHierarchyItem newItem = createItem(wrapper, filePathUri, ranges.get(0), false);
				if (newItem == null) {
					continue;
				}
				
				CallHierarchyIncomingCall newCall = new CallHierarchyIncomingCall();
				newCall.setFrom(newItem);
				newCall.setFromRanges(ranges);
				
				callHierarchy.add(newCall);
			}

			// This null is distinct from the empty list returned above when there are no children.
			if (callHierarchy.isEmpty()) {
				return null;
			}
			
			return callHierarchy;
		} finally {
			documentManager.deactivate();
		}
	}
	
	private Range toRange(IDocument document, int offset, String elementName) {
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, offset);
		if (elementName == null) {
			elementName = "";
		}
		return new Range(startPosition, new Position(startPosition.getLine(), startPosition.getCharacter() + elementName.length()));
	}

	@Override
	public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier cancelSupplier, CallHierarchyOutgoingCallsParams params) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		CallHierarchyItem item = params.getItem();
		
		CallHierarchyTreeElementWrapper wrapper = resolveWrapper(item, CallHierarchyComputeStrategy.CALLEE);
		
		if (wrapper == null) {
			return null;
		}
		
		if (wrapper.getKind() == WrapperKind.RECURRENCE) {
			return new ArrayList<>();
		}
		
		// Callees are built only once per wrapper, guarded by the CHILDREN_COMPUTED attribute,
		// unlike callers, which are rebuilt on every request.
		if (!(Boolean) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED)) {
			IRfSingleLangProject currentProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
			if (currentProject == null) {
				return null;
			}
			// compute children only for first level branches
			List<RfTreeElementWrapper> childrenList = viewContributor.buildCalleeWrappers(wrapper, null, (RfProject) currentProject, 1, null, CallHierarchyComputeStrategy.CALLEE);
			// The child list is replaced by an empty one before adding, so no earlier children are
			// kept alongside the new ones.
			wrapper.setChildren(new ArrayList<>());
			wrapper.addChildren(childrenList);	
		}

		viewContributor.updateFilterOptions();
		viewContributor.filterNonTerminalLeafsAndApplyContentFilters(wrapper);
		viewContributor.applyCalleeFilters(wrapper);

		List<RfTreeElementWrapper> children = wrapper.getChildren();
		// The wrapper's own element is the scope for resolving children that carry no file path,
		// and the item's URI is the last fallback.
		return collectOutgoingCalls(children, (RfNamedElement) wrapper.getRfElement(), item.getUri());
	}
	
	/**
	 * Converts callee wrappers into outgoing calls, with the same DocumentManager lifetime and the
	 * same empty-versus-null results as collectIncomingCalls. Each call has exactly one fromRange,
	 * which is also the target item's range.
	 */
	private List<CallHierarchyOutgoingCall> collectOutgoingCalls(List<RfTreeElementWrapper> children, RfNamedElement currentScope, String currentUri) {
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
			List<CallHierarchyOutgoingCall> callHierarchy = new ArrayList<>();
			
			if (children.isEmpty()) {
				return callHierarchy;
			}
			
			for (RfTreeElementWrapper child : children) {
				if (!(child instanceof CallHierarchyTreeElementWrapper)) {
					continue;
				}
					
				CallHierarchyTreeElementWrapper callHierarchyWrapper = (CallHierarchyTreeElementWrapper) child;

				/* Without a file path, fall back to the file declaring the enclosing function. */
				String filePath = callHierarchyWrapper.getHierarchyName();
				if (filePath == null) {
					 String currentFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(currentUri);
					 filePath = resolveFilePath(currentScope, currentFilePath);
				}
				String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
				ParserPath parserPath = new ParserPath(filePath);
				IDocument document = documentManager.getDocument(parserPath, LSManager.INSTANCE.getIProject());
				if (document == null) {
					continue;
				}
				
				Range range;
				// With an occurrence, the range starts at its offset and spans the callee's name;
				// otherwise the whole 1-based line is used, as for callers.
				if (callHierarchyWrapper.hasOccurrence()) {
					String elementName = "";
					RfNamedElement element = (RfNamedElement) callHierarchyWrapper.getRfElement();
					if (element != null) {
						elementName = element.getName();
					}
					
					range = toRange(document, callHierarchyWrapper.getOccurrence().getOffset(), elementName);
				} else {
					int line = viewContributor.getLine(callHierarchyWrapper);					
					range = new Range(new Position(line - 1, 0), new Position(line, 0));
				}
				
				CallHierarchyItem newItem = createItem(callHierarchyWrapper, fileUri, range, false);
				if (newItem == null) {
					continue;
				}
				
				CallHierarchyOutgoingCall newCall = new CallHierarchyOutgoingCall();
				newCall.setTo(newItem);
				newCall.setFromRanges(Collections.singletonList(range));
				
				callHierarchy.add(newCall);
			}

			if (callHierarchy.isEmpty()) {
				return null;
			}
			
			return callHierarchy;
		} finally {
			documentManager.deactivate();
		}
	}
	
	/**
	 * Walks up enclosing scopes, starting with the element itself, to the nearest function and
	 * returns the path of that function's declaration. When there is no function, declaration or
	 * parser path, the current file's path is returned.
	 */
	private String resolveFilePath(RfNamedElement element, String currentFilePath) {
		RfNamedElement rfFunction = element;
		
		while (rfFunction != null && !(rfFunction instanceof RfFunction)) {
			rfFunction = rfFunction.getEnclosingScope();
		}
		
		if (rfFunction == null) {
			return currentFilePath;
		}
		
		RfDefElement definition = rfFunction.getDeclaration();
		if (definition == null) {
			return currentFilePath;
		}
		
		ParserPath parserPath = definition.getParserPath();
		if (parserPath == null) {
			return currentFilePath;
		}
		
		return parserPath.path;
	}

}
