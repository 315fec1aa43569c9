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
 * A singleton class which holds workspace symbols utils methods
 * <p>
 * This class is responsible for processing workspace
 * symbols requests (whether from DVT internal or from
 * Language Client), collecting the symbols and generating
 * their metadata for display.
 */
public enum WorkspaceSymbolsManager {
	/**
	 * The only object of this class
	 * <p>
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
	 * Collects the workspace symbols info and provides accordingly
	 * @param cancelCallback 
	 * 
	 * @param params
	 * @return
	 */
	public Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>> symbol(
			BooleanSupplier cancelCallback,
			WorkspaceSymbolParams params) {
		String query = params.getQuery();
		// A null query yields an empty result rather than a failure.
		if(query == null) {
			return Either.forRight(new ArrayList<WorkspaceSymbol>(0));
		}
		
		// The cancel state is taken from the callback once, before the search;
		// cancelWorkspaceSymbols can still set it later.
		updateCanceled(cancelCallback);
		List<DVTWorkspaceSymbol> searchWorkspaceSymbols = searchWorkspaceSymbols(params);
		return Either.forRight(searchWorkspaceSymbols);
	}
	

	/**
	 * Searches the workspace for symbols by means of the client specific workDoneProgress tokens.
	 * Also, sends the work done progress;
	 * 
	 * @param params
	 * @return
	 */
	private List<DVTWorkspaceSymbol> searchWorkspaceSymbols(WorkspaceSymbolParams params) {
		// The finally block always ends the progress, deactivates the document manager and clears
		// the cancel flag, even on an early return or a failure, so the next request starts
		// uncanceled.
		try {
			if(isWorkspaceSymbolsCanceled()) {
				return Collections.emptyList();
			}

			//create a token for the workDone progress 
			String token = WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("workspace-symbols-");
			
			//set the token
			params.setWorkDoneToken(token);
			
			//begin workDoneProgress
			WorkDoneProgressManager.INSTANCE.beginProgress(Either.forLeft(token), PROGRESS_TITLE, "");
	
			// The type counts belong to one request, so they are cleared before collecting.
			testTotalTypesCount.clear();
			
			// Documents fetched while building ranges go through this manager; it must be active
			// before collection starts.
			this.documentManager.activate();
			
			return collectSymbols(params.getQuery(), token);
			
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			
			return Collections.emptyList();
		} finally {
			//end the work done progress
			WorkDoneProgressManager.INSTANCE.endProgress(params.getWorkDoneToken(), PROGRESS_TITLE);
			this.documentManager.deactivate();
			this.isCanceled.set(false);
		}
	}

	

	private boolean supportsQueryKey(String queryKey, String language) {
		LanguageKind languageKind = LanguageKind.from(language);
		Set<String> supportedQueryKeys = SymbolQueryKey.getSupportedQueryKeys(languageKind);
		return supportedQueryKeys.contains(queryKey);
	}
	
	/**
	 * Does any nature of the current project support the given queryKey?
	 * 
	 * @param queryKey
	 * @return
	 */
	private boolean hasSupportedNature(String queryKey) {
		Set<String> projectNatures = LSManager.INSTANCE.getIProject().getNatures();
		
		boolean res = false;
		// The loop runs over every nature with no early exit, but once res is true the
		// short-circuit skips further checks.
		for(String nature : projectNatures) {
			res = res || supportsQueryKey(queryKey, nature);
		}
		
		return res;
	}
	
	/**
	 * Collect relevants symbols according certain criteria
	 * 
	 * @param query
	 * @param workDoneProgressToken 
	 * @return
	 */
	private List<DVTWorkspaceSymbol> collectSymbols(String query, String workDoneProgressToken) {

		WorkspaceSymbolsRequest workspaceSymbolsRequest = new WorkspaceSymbolsRequest(query);
		
		String queryKey = SymbolQueryUtils.getQueryKey(query); 
		List<ISymbolCollectorPrerequisite> collectedSymbols = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(workspaceSymbolsRequest);

		boolean unknownNature = (collectedSymbols == null || collectedSymbols.isEmpty());
		// The query counts as unknown only when it contains ':' and its key is empty or no project
		// nature supports it; a plain query without ':' is never unknown.
		boolean unknownQuery = !(!queryKey.equals("") && hasSupportedNature(queryKey) || !query.contains(":"));

		// An unknown query is reported only when no prerequisites were collected; the single
		// result carries the message and a location with the "dvt-unknown-query" scheme in place
		// of the file scheme.
		if(unknownNature && unknownQuery) {	
			String semanticSearchQueriesAbsPath = LSManager.INSTANCE.getRootPath() + "/Semantic Search Queries";
			semanticSearchQueriesAbsPath = FilenameUtils.separatorsToSystem(semanticSearchQueriesAbsPath);

		    String uriSemanticQueries = LSUtils.INSTANCE.convertFilePathToFileURI(semanticSearchQueriesAbsPath); 
		    // Everything before the first ':' of the file URI is replaced, so the scheme changes
		    // but the path stays.
		    uriSemanticQueries = "dvt-unknown-query" + uriSemanticQueries.substring(uriSemanticQueries.indexOf(":"));
		    
		    //we take only one location
		    Location location = new Location(uriSemanticQueries, new Range(new Position(0, 0), new Position(0, 0)));
		    String message = createUnknownQueryMessage(query);
		    return Collections.singletonList(
		    		new DVTWorkspaceSymbol(message, SymbolKind.Property, Either.forLeft(location), ""));
		}

		if (collectedSymbols == null || collectedSymbols.isEmpty()) {
			return Collections.emptyList();
		}

		DVTSymbolKind currentKind = null;
		
		String matchingSuffix = getMatchingSuffix(query);
		List<DVTWorkspaceSymbol> symbols = new ArrayList<>();
		for (ISymbolCollectorPrerequisite prerequisite : collectedSymbols) {
			DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);

			if (symbolKind == null) {
				continue;
			}

			// Progress is reported only when the kind changes, so prerequisites of the same kind
			// are expected to come in runs.
			if (symbolKind != currentKind) {
				currentKind = symbolKind;
				// the progress is reported once per kind of symbols
				String desciption = WorkspaceSymbolsUtils.INSTANCE.getProgressMessage(currentKind);
				WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(workDoneProgressToken), desciption, 0);
			}

			DVTWorkspaceSymbol symbol = createSymbol(prerequisite);
			// Symbols without a usable range are dropped rather than sent to the client.
			if (symbol == null || !isValidLocation(symbol.getLocation())) {
				continue;
			}

			// The suffix is the same for every symbol of one query and is empty for a plain query.
			symbol.setName(symbol.getName() + matchingSuffix);
			symbols.add(symbol);
		}
		
		return symbols;
	}
	
	boolean isValidLocation(Either<Location, WorkspaceSymbolLocation> location) {
		if(location == null) {
			return false;
		}
		
		// A WorkspaceSymbolLocation has no range to check and is always accepted.
		if(location.isRight()) {
			return true;
		}
		
		Location locationLeft = location.getLeft();
		
		if(locationLeft == null) {
			return false;
		}
		
		Range range = locationLeft.getRange();
		if(range == null) {
			return false;
		}
		
		Position start = range.getStart();
		Position end = range.getEnd();
		
		if(start == null || end== null) {
			return false;
		}
		
		int startLine = start.getLine();
		int startCharac = start.getCharacter();
		
		int endLine = end.getLine();
		int endCharac = end.getCharacter();
		
		//if startLine > endLine - the range is not valid
		boolean validStart = startLine <= endLine;
		//if startLine == endLine then the startCharac must not be greater than endCharac
		validStart = validStart && (startLine != endLine || startCharac <= endCharac);

		// For example, start 3:10 and end 3:4 is rejected, while 3:10 to 4:0 is accepted.
		return validStart;
	}


	public Map<String, Set<String>> getAllSemanticSearchQueries(BooleanSupplier cancelCallback) {
		// A canceled request yields null, not an empty map.
		if(cancelCallback.getAsBoolean()) {
			return null;
		}
		
		Map<String, Set<String>> result = new HashMap<>();
		
		// Each language's keys go into a TreeSet, so they come back sorted and without duplicates.
		Arrays.stream(new LanguageKind[] {LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E}).forEach(lang -> {
			result.put(lang.getLongName(), new TreeSet<>(SymbolQueryKey.getSupportedQueryKeys(lang)));
		});
		
		return result;
	}
	
	/**
	 * Creates the symbol information - for every case;
	 * If we cant create such one - return null!
	 * 
	 * @param prerequisite the prerequisite for the symbol
	 * @return it can return null
	 */
	private DVTWorkspaceSymbol createSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (prerequisite == null) {
			return null;
		}
		
		DVTSymbolKind kind = DVTSymbolKind.of(prerequisite);
		
		if (kind == null) {
			return null;
		}
		
		// Only types, macros and compiled files become symbols; any other kind yields null.
		switch (kind) { 
		
		case TYPE:
			return createTypeSymbol(prerequisite);
		
		case MACRO:
			return createMacroSymbol(prerequisite);
		
		case COMPILED_FILE:
			return createFileSymbol(prerequisite);
		
		default:
			return null;
		}
	}

	private DVTWorkspaceSymbol createTypeSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return null;
		}
		IDVTElementWrapper wrapper = (IDVTElementWrapper) prerequisite;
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

	/**
	 * Creates the file symbol
	 * 
	 * @param prerequisite the prerequisite for the new symbol
	 * @return the created file symbol
	 */
	private DVTWorkspaceSymbol createFileSymbol(ISymbolCollectorPrerequisite prerequisite) {
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return null;
		}
		
		IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;

		Object rfElement = elementWrapper.getRfElement();
		String filePath = null;
		// Only file instances and modules give a path; any other element yields no file symbol.
		if(rfElement instanceof IDVTFileInstance) {
			filePath = ((IDVTFileInstance) rfElement).getParserPath().toString();			
		} else if(rfElement instanceof RfModule) {
			filePath = ((RfModule) rfElement).getParserPath().toString();
		}
				
		if(filePath == null) {
	        return null;
	    }
				
		String uriFileRfElement = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
		Location location = new Location(uriFileRfElement, WorkspaceSymbolsUtils.EMPTY_RANGE);
		
		String fileName = DVTFileUtils.getInstance().getFileName(filePath);
		
		DVTWorkspaceSymbol symbol = new DVTWorkspaceSymbol(fileName, SymbolKind.File, Either.forLeft(location), "");
		
		applyDisplayName(symbol, elementWrapper.getLanguageKind());
		
		return symbol;
	}
	
	/**
	 * Creates one macro symbol
	 * 
	 * @param prerequisite the prerequisite for this symbol
	 * @return the created macro symbol
	 */
	private DVTWorkspaceSymbol createMacroSymbol(ISymbolCollectorPrerequisite prerequisite) {
		// A macro must be both macro info and a named element, since it is labeled directly
		// instead of through a wrapper.
		if (!(prerequisite instanceof IMacroInfo) || !(prerequisite instanceof IRfNamedElement)) {
			return null;
		}

		IRfNamedElement category = ((IMacroInfo) prerequisite).getCategory();
		
		if (category == null) {
			return null;
		}

		DVTWorkspaceSymbol symbol = createLabeledSymbol(DVTSymbolKind.MACRO.getLabelProvider(), category, prerequisite);
		if (symbol == null) {
			return null;
		}
		
		applyDisplayName(symbol, category.getLanguageKind());
		
		return symbol;
	}

	/**
	 * Returns the {@code Container} text for the workspace element
	 * 
	 * @param element
	 * @return
	 */
	private String getContainerLabel(IRfNamedElement element) {
		// The two RfNamedElement types share a simple name: the imported one is the VHDL type, the
		// fully qualified one is the Verilog type.
		if( element instanceof RfNamedElement ) {
			return ((RfNamedElement) element).getFullNameLabel();
		} else if( element instanceof ro.evvono.vlogdt.model.reflection.RfNamedElement ) {
			return element.getQualifiedName( 1 );
		}
		return "";
	}
	
	/**
	 * Creates symbol information for the given element. If any of the steps fail, it returns null
	 * 
	 * @param provider
	 * @param category
	 * @param element
	 * @return            it can return null
	 */
	private DVTWorkspaceSymbol createLabeledSymbol(ILabelProvider provider, IRfNamedElement category, Object element) {
		if (!(element instanceof IRfNamedElement) && !(element instanceof IDVTElementWrapper)) {
			return null;
		}
		
		// label
		String label = provider.getText(element);
		if (label == null) {
			return null;
		}
		
		Object object = null;
		String container = null;
		if (element instanceof IDVTElementWrapper) {
			IDVTElementWrapper elementWrapper = (IDVTElementWrapper) element;
			object = elementWrapper.getRfElement();
			container = WorkspaceSymbolsUtils.INSTANCE.getContainerName(provider, elementWrapper);
		} else {
			// for macros the given element itself is used
			object = element;
			container = provider.getText(category);
		}
		
		if (object == null) {
			return null;
		}
		
		if (container == null) {
			container = "";
		}

		// Library elements get a symbol with no location.
		if (object instanceof IRfLibraryElement) {
			return new DVTWorkspaceSymbol(label, container);
		}

		ILSWorkspaceSymbolsManager ilsWorkspaceSymbolsManager = WorkspaceSymbolsUtils.INSTANCE.getILSWorkspaceSymbolsManager(object);
		// Without a language manager for the element no symbol is made, while a missing path or
		// document still yields a symbol with no location.
		if (ilsWorkspaceSymbolsManager == null) {
			return null;
		}
		
		ParserPath parserPath = ilsWorkspaceSymbolsManager.getParserPath(object);
		if (parserPath == null) {
			return new DVTWorkspaceSymbol(label, container);
		}

		IDocument document = documentManager.getDocument(parserPath, LSManager.INSTANCE.getIProject());
		
		if (document == null) {
			return new DVTWorkspaceSymbol(label, container);
		}
		
		// The range is computed from the given element, which may be the wrapper, while the path
		// comes from the unwrapped object.
		Range range = WorkspaceSymbolsUtils.INSTANCE.getRange(element, document);
		
		String fullPath = LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path);
		
		Location location = new Location(fullPath, range);
		
		Image getImage = provider.getImage(element);
		// The symbol kind comes from the image only when it is an LSImageKind; otherwise it is
		// SymbolKind.Null.
		SymbolKind symbolKind = getImage instanceof LSImageKind ? ((LSImageKind) getImage).getSymbolKind() : SymbolKind.Null;
		return new DVTWorkspaceSymbol(label, symbolKind, Either.forLeft(location), container);
	}

	private void updateCanceled(BooleanSupplier isCancelledSupplier) {
		// A null supplier counts as not cancelled.
		boolean cancelled = isCancelledSupplier != null && isCancelledSupplier.getAsBoolean();
		this.isCanceled.set(cancelled);
	}
	
	
	public void cancelWorkspaceSymbols() {
		this.isCanceled.set(true);
	}
	
	protected boolean isWorkspaceSymbolsCanceled() {
		// When the test plugin path is set, cancellation is ignored so searches always run to the
		// end.
		if(TestHelper.isPluginPathSet()) {
			return false;
		}
		
		return this.isCanceled.get();
	}

	private String getMatchingSuffix(String query) {
		String queryValue = SymbolQueryUtils.getQueryValue(query);
		if(queryValue == null) {
			return "";
		}
		
		// A suffix is added only when the query has a key prefix or is a pattern; for example,
		// "foo*" with a pattern gives " [matching foo*]".
		if(queryValue.equals(query) && !SymbolQueryUtils.isPattern(queryValue)) {
			return "";
		}
		
		return MATCHING_PREFIX + query + MATCHING_SUFFIX;		
	}

	private String createUnknownQueryMessage(String query) {
		// This is only called for queries that contain ':', so indexOf never returns -1 here.
		String queryKey = query.substring(0, query.indexOf(":"));

		return String.format("Unknown semantic query '%s' in filter text '%s'.", queryKey, query);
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
	 * Counts the number of the given type symbols, grouped by language
	 * 
	 * @param symbolWrapper
	 */
	private void countTypeSymbol(IDVTElementWrapper symbolWrapper) {
		if(!TestHelper.isPluginPathSet()) {
			return;
		}
		
		if(symbolWrapper == null) {
			return;
		}
		
		IRfNamedElement symbolElement = symbolWrapper.getRfElement(IRfNamedElement.class);

		// Packages, libraries, generate blocks and package-like structs are not counted as types.
		if((symbolElement instanceof IRfPackageElement) || (symbolElement instanceof RfLibrary) || (symbolElement instanceof RfGenerateBlock) || 
				RfStruct.isPackageElement(symbolElement, false)) {
			return;
		}
		
		LanguageKind languageKind = symbolWrapper.getLanguageKind();
		if(languageKind == null) {
			return;
		}
		
		String languageName = languageKind.name();
		// Counts are keyed by the enum name, so a first VLOG type stores 1 under "VLOG".
		Integer totalTypesCount = testTotalTypesCount.getOrDefault(languageName, 0);
		testTotalTypesCount.put(languageName, totalTypesCount + 1);
	}
	
	
	/**
	 * Helps us test the display name on the workspaceSymbol
	 */
	private void applyDisplayName(DVTWorkspaceSymbol workspaceSymbol, LanguageKind languageKind) {
		// The display name is set only when the test plugin path is set, and leaves normal
		// requests unchanged.
		if(!TestHelper.isPluginPathSet()) {
			return;
		}
		
		if(workspaceSymbol == null || languageKind == null) {
			return;
		}
		
		workspaceSymbol.setNature(languageKind.DISPLAY_NAME);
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
			rfElement = ((IDVTElementWrapper) element).getRfElement();
			containerName = WorkspaceSymbolsUtils.INSTANCE.getContainerName(labelProvider, (IDVTElementWrapper) element);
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

	/**
	 * Counts the given element per language, skipping packages, libraries,
	 * generate blocks and package elements.
	 *
	 * @param element the element to be considered in the counter
	 *
	 */
	private void countType(IDVTElementWrapper element) {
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
	
}
