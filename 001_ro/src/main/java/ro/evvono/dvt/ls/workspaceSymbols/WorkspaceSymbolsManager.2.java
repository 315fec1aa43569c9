package ro.evvono.dvt.ls.workspaceSymbols;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolLocation;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WorkDoneProgressManager;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalWorkspaceSymbolResult;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.DVTSymbolCollector;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfLibrary;

/**
 * This class is responsible for processing workspace
 * symbols requests (whether from DVT internal or from
 * Language Client), collecting the symbols and generating
 * their metadata for display.
 *
 */
public enum WorkspaceSymbolsManager {
	/**
	 * Single shared instance, so the cancel flag, the type counters and the document manager are
	 * shared by every request.
	 */
	INSTANCE;
	
	private static final String PROGRESS_TITLE = "[dvt] Computing workspace symbols";
	private static final String MATCHING_PREFIX = " [matching ";
	private static final String MATCHING_SUFFIX = "]";

	private Map<String, Integer> testTotalTypesCount = new HashMap<>(1);
	private AtomicBoolean isCanceled = new AtomicBoolean(false);
	private DocumentManager documentManager = new DocumentManager();

	/**
	 * Compute workspace symbols that match the given query
	 * @param isCancelledSupplier supplier function to check whether the query was cancelled
	 * @param query workspace symbol query
	 */
	public Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>> symbol(BooleanSupplier isCancelledSupplier, WorkspaceSymbolParams query) {
		// A null query gets an empty result and leaves the cancel flag and the progress untouched.
		if(query.getQuery() == null) {
			return Either.forRight(new ArrayList<>(0));
		}
		// The flag is set from the supplier before searching, and the request's isCancelled reads
		// it during collection.
		updateCanceled(isCancelledSupplier);
		return Either.forRight(searchSymbols(query));
	}

	private List<DVTWorkspaceSymbol> searchSymbols(WorkspaceSymbolParams query) {
		// Any failure is logged and turned into an empty list so the client still gets a reply.
		try {
			if(isWorkspaceSymbolsCanceled()) {
				return Collections.emptyList();
			}
			String progressToken = WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("workspace-symbols-");
			query.setWorkDoneToken(progressToken);
			WorkDoneProgressManager.INSTANCE.beginProgress(Either.forLeft(progressToken), PROGRESS_TITLE, "");
			testTotalTypesCount.clear(); // reset the per-language type counters used by tests
			documentManager.activate();
			return collectSymbols(query.getQuery(), progressToken);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		} finally {
			// The token is read back from the query because it is set only after the early cancel
			// check.
			WorkDoneProgressManager.INSTANCE.endProgress(query.getWorkDoneToken(), PROGRESS_TITLE);
			documentManager.deactivate();
			isCanceled.set(false);
		}
	}
	
	/**
	 * 
	 * @param key Key of the query
	 * @param nature Nature of the project
	 * @return True if `key` is supported for `nature`
	 */
	private boolean supportsQuery(String key, String nature) {
		return SymbolQueryKey.getSupportedQueryKeys(LanguageKind.from(nature)).contains(key);
	}
	
	/**
	 * 
	 * @param key Key of the query
	 * @return True if `key` is supported by the natures of this project
	 */
	private boolean isQuerySupportedByProject(String key) {
		// A key counts as supported when any nature of the project supports it.
		boolean supported = false;
		
		Set<String> natures = LSManager.INSTANCE.getIProject().getNatures();
		
		for (String nature : natures) {
			supported = supported || this.supportsQuery(key, nature);
		}
		
		return supported;
	}

	/**
	 * Runs the collector and turns each prerequisite into a symbol, with the match label appended
	 * to its name.
	 */
	private List<DVTWorkspaceSymbol> collectSymbols(String query, String progressToken) {
		WorkspaceSymbolsRequest request = new WorkspaceSymbolsRequest(query);
		String key = SymbolQueryUtils.extractKey(query);
		List<ISymbolCollectorPrerequisite> prerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);

		boolean noPrerequisitesResult = (prerequisites == null || prerequisites.isEmpty());
		// A query with a colon but an empty or unsupported key is treated as an unknown semantic
		// query.
		boolean unknownKey = (key.equals("") || this.isQuerySupportedByProject(key) == false) && query.contains(":");
		
		// The message is returned only when the collector also found nothing, so a colon inside a
		// plain name that still matches is not reported.
		if (noPrerequisitesResult && unknownKey) {
			// Return an item informing the user that the query key is not supported.
			String rootPath = FilenameUtils.separatorsToSystem(LSManager.INSTANCE.getRootPath() + "/Semantic Search Queries");
			String queryFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(rootPath);
		
			// The scheme of the file URI is swapped for a custom one, so the entry cannot be
			// opened as a real file.
			String fakeURI = "dvt-unknown-query" + queryFileURI.substring(queryFileURI.indexOf(":"));
		
			Location reference = new Location(fakeURI, new Range(new Position(0, 0), new Position(0, 0)));
		
			String name = unknownQueryMessage(query);
			String containerName = "";
		
			DVTWorkspaceSymbol result =  new DVTWorkspaceSymbol(name, SymbolKind.Property, Either.forLeft(reference), containerName);
		
			return Collections.singletonList(result);
		}
		
		if (prerequisites == null || prerequisites.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Progress is reported only when the kind changes, which assumes the prerequisites arrive
		// grouped by kind.
		DVTSymbolKind currentSymbolKind = null;
		String matchingLabel = buildMatchLabel(query);
		List<DVTWorkspaceSymbol> results = new ArrayList<>();
		for (ISymbolCollectorPrerequisite prerequisite : prerequisites) {
			DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
			if (symbolKind == null) {
				continue;
			}
			if (symbolKind != currentSymbolKind) {
				currentSymbolKind = symbolKind;
				String message = WorkspaceSymbolsUtils.INSTANCE.getProgressMessage(symbolKind);
				WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(progressToken), message, 0);
			}
			DVTWorkspaceSymbol symbol = toWorkspaceSymbol(prerequisite);
			if (symbol == null) {
				continue;
			}
			// Symbols with a missing or inverted range are dropped so that clients never receive
			// them.
			if (!this.isValidLocation(symbol.getLocation())) {
				continue;
			}
			String symbolName = symbol.getName();
			symbolName += matchingLabel;
			symbol.setName(symbolName);
			results.add(symbol);
		}
		return results;
	}



	/**
	 * Check whether the given workspace location
	 * is in a valid format for later processing.
	 * This will return false if the location is null,
	 * if it has a null range, or if it doesn't satisfy
	 * the Range interface constraints (i.e. begin > end)
	 * @param location
	 */
	boolean isValidLocation(Either<Location,WorkspaceSymbolLocation> location) {
		// Full check chain: for example, a start of (2,5) and an end of (2,3) is rejected, while
		// an equal start and end is accepted.
		if (location == null) {
			return false;
		}
		if (location.isRight()) {
			// don't consider the other type of WorkspaceSymbolLocation which doesn't have a range
			return true;
		}
		Location loc = location.getLeft();
		if (loc == null) {
			return false;
		}
		Range range = loc.getRange();
		if (range == null) {
			return false;
		}
		Position start = range.getStart();
		Position end = range.getEnd();
		if (start == null || end == null) {
			return false;
		}
		
		int startLine = start.getLine();
		int startCharacter = start.getCharacter();
		int endLine = end.getLine();
		int endCharacter = end.getCharacter();
		
		if (startLine > endLine || (startLine == endLine && startCharacter > endCharacter)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns all semantic search queries that the LS currently supports
	 * @param isCancelledSupplier when it reports a cancellation, no queries are returned
	 * @return A map from the language name to the supported semantic query keys of that language.
	 */
	public Map<String, Set<String>> getAllSemanticSearchQueries(BooleanSupplier isCancelledSupplier) {
		// A cancelled request returns null, not an empty map.
		if (isCancelledSupplier.getAsBoolean()) {
			return null;
		}
		Map<String, Set<String>> map = new HashMap<>();

		// Only these three languages are listed, with their keys sorted through a TreeSet.
		Arrays.stream(new LanguageKind[]{LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E}).forEach(nature -> map.put(nature.getLongName(), new TreeSet<>(SymbolQueryKey.getSupportedQueryKeys(nature))));

		return map;
	}

	private DVTWorkspaceSymbol toWorkspaceSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (prerequisite == null) {
			return null;
		}
		DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
		if (symbolKind == null) {
			return null;
		}
		switch (symbolKind) {
		case MACRO:
			return createMacroSymbol(prerequisite);
		case TYPE:
			return createTypeSymbol(prerequisite);
		case COMPILED_FILE:
			return createFileSymbol(prerequisite);
		}
		// Kinds without a handler produce no symbol.
		return null;
	}

	private DVTWorkspaceSymbol createTypeSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return null;
		}
		IDVTElementWrapper<?> wrapper = (IDVTElementWrapper<?>) prerequisite;
		DVTWorkspaceSymbol result = createSymbol(DVTSymbolKind.TYPE.getLabelProvider(), null, wrapper);
		if (result == null) {
			return null;
		}
		
		// The container name from the element's qualified name replaces the one set by
		// createSymbol.
		IRfNamedElement rfElement = wrapper.getRfElement(IRfNamedElement.class);
		if (rfElement != null) {
			String containerName = buildContainerName(rfElement);
			result.setContainerName(containerName);
		}
		
		applyDisplayName(result, wrapper.getLanguageKind());
		countType(wrapper);
		return result;
	}

	private DVTWorkspaceSymbol createFileSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return null;
		}
		String path = null;
		IDVTElementWrapper<?> wrapper = (IDVTElementWrapper<?>) prerequisite;
		Object rfElement = wrapper.getRfElement();
		// Only file instances and modules give a path, and any other element yields no symbol.
		if (rfElement instanceof IDVTFileInstance) {
			path = ((IDVTFileInstance) rfElement).getParserPath().toString();
		} else if (rfElement instanceof RfModule) {
			path = ((RfModule) rfElement).getParserPath().toString();
		}
		if (path == null) {
			return null;
		}
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(path);
		Location location = new Location(uri, WorkspaceSymbolsUtils.EMPTY_RANGE);
		String name = DVTFileUtils.getInstance().getFileName(path);
		DVTWorkspaceSymbol result = new DVTWorkspaceSymbol(name, SymbolKind.File, Either.forLeft(location), "");
		
		applyDisplayName(result, wrapper.getLanguageKind());
		return result;
	}

	private DVTWorkspaceSymbol createMacroSymbol(ISymbolCollectorPrerequisite prerequisite) {
		// A macro needs both interfaces, and a macro without a category is skipped.
		if (!(prerequisite instanceof IMacroInfo) || !(prerequisite instanceof IRfNamedElement)) {
			return null;
		}
		IRfNamedElement category = ((IMacroInfo) prerequisite).getCategory();
		if (category == null) {
			return null;
		}
		DVTWorkspaceSymbol result = createSymbol(DVTSymbolKind.MACRO.getLabelProvider(), category, prerequisite);
		if (result == null) {
			return null;
		}

		applyDisplayName(result, category.getLanguageKind());
		return result;
	}

	/**
	 * Generate the container name for the symbol
	 * (how it's shown in for instance VSCode)
	 * @param parentElement
	 */
	private String buildContainerName(IRfNamedElement parentElement) {
		// VHDL elements use their full name label, Verilog elements a qualified name from level 1,
		// and others an empty string.
		if (parentElement instanceof RfNamedElement) {
			return ((RfNamedElement) parentElement).getFullNameLabel();
		} else if (parentElement instanceof ro.evvono.vlogdt.model.reflection.RfNamedElement) {
			return ((ro.evvono.vlogdt.model.reflection.RfNamedElement) parentElement).getQualifiedName(1);
		} else {
			return "";
		}
	}

	/**
	 * Build a workspace symbol object for the given item
	 * @param labelProvider Label provider to know how to build the name of the workspace symbol
	 * @param containerElement Container for the item (may be null if item has it's own container as an attribute)
	 * @param element Item for whose certain content is displayed
	 */
	private DVTWorkspaceSymbol createSymbol(ILabelProvider labelProvider, IRfNamedElement containerElement, Object element) {
		// Wrappers take their element and container from the wrapper, while bare elements use the
		// given container, which may be null.
		if (!(element instanceof IRfNamedElement) && !(element instanceof IDVTElementWrapper)) {
			return null;
		}
		String text = labelProvider.getText(element);
		if (text == null) {
			return null;
		}
		Object rfElement;
		String containerName;
		if (element instanceof IDVTElementWrapper) {
			rfElement = ((IDVTElementWrapper<?>) element).getRfElement();
			containerName = WorkspaceSymbolsUtils.INSTANCE.getContainerName(labelProvider, (IDVTElementWrapper<?>) element);
		} else {
			rfElement = element;
			containerName = labelProvider.getText(containerElement);
		}
		if (rfElement == null) {
			return null;
		}
		if (containerName == null) {
			containerName = "";
		}
		// Library elements have no file of their own and get a placeholder without a location.
		if (rfElement instanceof IRfLibraryElement) {
			return new DVTWorkspaceSymbol(text, containerName);
		}
		ILSWorkspaceSymbolsManager manager = WorkspaceSymbolsUtils.INSTANCE.getILSWorkspaceSymbolsManager(rfElement);
		if (manager == null) {
			return null;
		}
		ParserPath parPath = manager.getParserPath(rfElement);
		// When no path or no document is found, a placeholder with an empty range is returned
		// instead of dropping the symbol.
		if (parPath == null) {
			return new DVTWorkspaceSymbol(text, containerName);
		}
		IDocument doc = documentManager.getDocumentForPath(parPath, LSManager.INSTANCE.getIProject());
		if (doc == null) {
		    return new DVTWorkspaceSymbol(text, containerName);
		}
		
		Range range = WorkspaceSymbolsUtils.INSTANCE.getRange(element, doc);
		String path = parPath.path;
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(path);
		Location position = new Location(uri, range);
		Image image = labelProvider.getImage(element);
		// The symbol kind comes from the label image and falls back to Null for images that carry
		// no LSP kind.
		SymbolKind symbolKind = SymbolKind.Null;
		if (image instanceof LSImageKind) {
			symbolKind = ((LSImageKind) image).getSymbolKind();
		}
		return new DVTWorkspaceSymbol(text, symbolKind, Either.forLeft(position), containerName);
	}

	private void updateCanceled(BooleanSupplier isCancelledSupplier) {
		// A null supplier counts as not cancelled.
		boolean cancelled = isCancelledSupplier != null && isCancelledSupplier.getAsBoolean();
		this.isCanceled.set(cancelled);
	}

	/**
	 * Marks the workspace symbol computation as canceled.
	 */
	public void cancelWorkspaceSymbols() {
		isCanceled.set(true);
	}

	protected boolean isWorkspaceSymbolsCanceled() {
		// Cancellation is ignored in test mode so that test runs always complete.
		if (TestHelper.isTestMode()) {
			return false;
		}
		return isCanceled.get();
	}

	private String buildMatchLabel(String query) {
		String value = SymbolQueryUtils.extractValue(query);
		if (value == null) {
			return "";
		}
		// The label is shown when the query has a key or a pattern, for example "type:foo*" gives
		// " [matching type:foo*]".
		if (!value.equals(query) || SymbolQueryUtils.isPattern(value)) {
			return MATCHING_PREFIX + query + MATCHING_SUFFIX;
		}
		// value is exactly the same as query string, so there is no need to
		// display the match label
		return "";
	}

	private String unknownQueryMessage(String query) {
		// message that explains the user the semantic search query which DVT does not support
		String key = query.substring(0, query.indexOf(":"));
		return String.format("Unknown semantic query '%s' in filter text '%s'.", key, query);
	}

	public AdditionalWorkspaceSymbolResult testGetAdditionalTypesWorkspaceSymbolsInfo(BooleanSupplier isCancelledSupplier) {
		if (!TestHelper.isTestMode()) {
			return null;
		}
		// The counts are returned only when a supplier is given and reports no cancellation.
		if (isCancelledSupplier != null && !isCancelledSupplier.getAsBoolean()) {
			return new AdditionalWorkspaceSymbolResult(testTotalTypesCount);
		}
		return null;
	}

	/**
	 * Counts the given element per language, skipping packages, libraries,
	 * generate blocks and package elements.
	 *
	 * @param element the element to be considered in the counter
	 *
	 */
	private void countType(IDVTElementWrapper<?> element) {
		// Counting happens only in test mode, and the map is cleared at the start of each search.
		if (!TestHelper.isTestMode()) {
			return;
		}
		if (element == null) {
			return;
		}
		IRfNamedElement rfElement = element.getRfElement(IRfNamedElement.class);
		if (rfElement instanceof IRfPackageElement ||
				rfElement instanceof RfLibrary ||
				rfElement instanceof RfGenerateBlock) {
			return;
		}
		if (RfStruct.isPackageElement(rfElement, false)) {
			return;
		}
		LanguageKind kind = element.getLanguageKind();
		if (kind == null) {
			return;
		}
		String lang = kind.name();
		int newValue = testTotalTypesCount.getOrDefault(lang, 0) + 1;
		testTotalTypesCount.put(lang, newValue);
	}

	private void applyDisplayName(DVTWorkspaceSymbol symbol, LanguageKind kind) {
		// The nature is set only in test mode, so it stays null in normal runs.
		if(!TestHelper.isTestMode()) {
			return;
		}
		
		if(symbol == null || kind == null) {
			return;
		}
		
		symbol.setNature(kind.DISPLAY_NAME);
	}
	
}
