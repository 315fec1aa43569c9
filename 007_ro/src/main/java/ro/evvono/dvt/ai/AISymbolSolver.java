/*
 * Turns textual symbol queries, each a key plus a pattern, into DVTSymbolCollector requests, then
 * converts the returned prerequisites into autocomplete labels, code snippets, named elements,
 * editor ranges or a single file and line location. Most methods follow the same path: split the
 * query, rewrite a pattern without special characters into an exact-match pattern, build an
 * AISymbolsRequest with or without a limit, collect prerequisites and check cancellation. On an
 * empty result they call handleProtectedSymbols before giving up. FILE queries go through
 * getAbsolutePathsFromFileQuery instead, which merges compiled file symbols with a direct disk
 * lookup or a glob walk. Language-specific work is delegated to the IAILangContributor chosen by
 * each element's LanguageKind.
 */
package ro.evvono.dvt.ai;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.DVTSymbolCollector;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.symbolcollector.SymbolQueryWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Receives symbol queries and alters them so the standard DVT Symbol Collector can understand them. It also performs
 * some minor filtering on the valid/invalid files (especially based on files protections).
 */
public enum AISymbolSolver
{
	/**
	 * The single enum constant is the access point; the enum keeps no per-instance fields, so
	 * every result is built only from the arguments of each call and what the collector returns.
	 */
	INSTANCE;
	
	/**
	 * Appended by retrySearchForMacrosWithParameters so the pattern requires a parameter list
	 * after the macro name, and also used there to skip patterns that already contain one.
	 */
	private static final String OPEN_PARANTHESIS = "(";
	
	/**
	 * Retrieves a list of auto-completion strings corresponding to the provided query
	 * 
	 * @param query the query, obtained from an autocomplete action
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the possible auto-completion strings
	 */
	public List<String> getSymbolsForAutocomplete(String query, IProject iProject, BooleanSupplier isCanceled)
	{
		// The key is read straight from the raw query string; the pattern is not needed unless the
		// EXTENDS rewrite below applies.
		String queryKey = SymbolQueryUtils.getQueryKey(query);
		// The EXTENDS query is a special case for autocomplete purposes: by providing the EXTENDS query for the ViewParts,
		// DVTSymbolCollector adds some methods and variable declarations on the suggestion list, which is not what the
		// EXTENDS query is for. To change behavior for autocomplete purposes, we simply change it to a CLASS query
		if (SymbolQueryKey.EXTENDS.isEqualTo(queryKey)) {
			// Only the pattern of the original query survives; the EXTENDS key is replaced, so the
			// collector never sees an EXTENDS request from autocomplete.
			query = SymbolQueryKey.CLASS.toQuery(SymbolQueryUtils.getQueryPattern(query));
		}
		
		// The constructor without a maximum is used here, the same one
		// retrySearchForMacrosWithParameters picks when no limit applies, so every match is
		// offered as a suggestion.
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		
		// Null and empty results are treated alike; unlike solveSymbol, no handleProtectedSymbols
		// call and no macro retry happen on this path.
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) return Collections.emptyList();
		
		List<String> result = new ArrayList<String>();
		for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
			// A prerequisite with no DVTSymbolKind is skipped because its label provider comes
			// from that kind.
			DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
			if (symbolKind == null) continue;
			ILabelProvider labelProvider = symbolKind.getLabelProvider();
			
			// Macros are listed as they are, without the contributor filter or the expandability
			// check that wrappers must pass.
			if (prerequisite instanceof IMacroInfo) {
				result.add(labelProvider.getText(prerequisite));
			} else if (prerequisite instanceof IDVTElementWrapper) {
				IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
				IAILangContributor aiContributor = AILangContributorManager.INSTANCE
						.getContributor(elementWrapper.getLanguageKind());
				// A wrapper whose language has no contributor is dropped, since neither filtering
				// nor expandability can be decided for it.
				if (aiContributor == null) continue;
				// Only add to result symbols that are not filtered out by the aiContributor and are expandable,
				// i.e. they have file paths
				if (!aiContributor.isSymbolFiltered(elementWrapper)
						&& isElementWrapperExpandable(elementWrapper)) {
					result.add(labelProvider.getText(elementWrapper));
				}
			}
		}
		// Labels keep the collector's order and are not de-duplicated, so two symbols with the
		// same text give two entries.
		return result;
	}
	
	/**
	 * Builds and processes a symbol query, and returns the appropriate CodeSnippet list
	 * 
	 * @param query the query, as received from the AI
	 * @return the list of CodeSnippet objects
	 */
	public List<CodeSnippet> solveSymbol(String query, int maxNumber, IProject project,
			boolean showInvalidEnvVarsWarning, BooleanSupplier isCanceled)
	{
		// Splits the raw query into key and pattern; both are reused below, and the pattern is
		// kept unescaped for the macro retry.
		SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(query);
		String queryKey = queryWrapper.getQueryKey();
		
		// If the query is a FILE query, delegate it to the appropriate method
		if (SymbolQueryKey.FILE.isEqualTo(queryKey)) {
			// The untouched query, including any line range text, is handed over, because
			// solveFileSymbol extracts that range itself.
			return solveFileSymbol(query, maxNumber, project, showInvalidEnvVarsWarning, isCanceled);
		}
		
		String queryPattern = queryWrapper.getQueryPattern();
		// If the query pattern doesn't contain special characters, we know it represents an exact symbol name.
		// We must escape it (it's important for queries like MACRO ones), and then use the exact match pattern
		if (!SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
			// Example: a plain pattern such as MY_MACRO is rebuilt with the same key and the
			// exact-match pattern; a pattern with special characters leaves the query unchanged.
			query = SymbolQueryUtils.assembleQuery(queryKey, SymbolQueryUtils.makeExactPattern(queryPattern));
		}
		// maxNumber is passed to the collector as well, so it can stop early instead of returning
		// every match.
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, maxNumber, project, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		// Checked right after the possibly long collection, so a cancellation requested meanwhile
		// is noticed before any expansion starts.
		AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
		
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
			// Runs only when the original request found nothing, and before the retry replaces the
			// prerequisite list.
			symbolsRequest.handleProtectedSymbols();
			
			// Before giving up, perform a special search for MACROS with parameters by writing a
			// different query (e.g. search for "`MY_MACRO(" instead of "`MY_MACRO")
			symbolsPrerequisites = retrySearchForMacrosWithParameters(queryKey, queryPattern, project, isCanceled,
					maxNumber);
			// The retry returns null when it does not apply, such as for a non-MACRO key or a
			// pattern that already has a parenthesis, so null counts as no result.
			if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) return Collections.emptyList();
		}
		
		List<CodeSnippet> results = new ArrayList<CodeSnippet>();
		// Counts prerequisites, not snippets. Example: with maxNumber 2, if the first element
		// expands to 3 snippets and the second to 1, 4 snippets are returned once the count
		// reaches 2.
		int currentNumberOfResults = 0;
		
		for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
			// Checked once per prerequisite, since each expansion is separate work that a
			// cancellation should be able to interrupt.
			AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
			
			if (prerequisite instanceof IMacroInfo) {
				// Macros are always expanded by the VLOG contributor, whatever language the rest
				// of the query concerns.
				IAILangContributor vlogContributor = AILangContributorManager.INSTANCE
						.getContributor(LanguageKind.VLOG);
				CodeSnippet expansion = vlogContributor.expandMacro((IMacroInfo) prerequisite);
				// A macro with no expansion is skipped and does not count toward maxNumber.
				if (expansion == null) continue;
				results.add(expansion);
				// Pre-increment makes the check run after counting the new result; with maxNumber
				// 0 or less, the method returns after the first successful expansion.
				if (++currentNumberOfResults >= maxNumber) return results;
			} else if (prerequisite instanceof IDVTElementWrapper) {
				IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
				// Asking for IRfNamedElement.class yields null for wrappers that do not hold a
				// named element, and those are skipped.
				IRfNamedElement namedElement = (IRfNamedElement) elementWrapper.getRfElement(IRfNamedElement.class);
				if (namedElement == null) continue;
				
				IAILangContributor aiContributor = AILangContributorManager.INSTANCE
						.getContributor(namedElement.getLanguageKind());
				if (aiContributor == null) continue;
				
				List<CodeSnippet> expansions = aiContributor.expandNamedElement(namedElement);
				// Elements with no snippets are skipped and do not use up a slot of maxNumber.
				if (expansions == null || expansions.isEmpty()) continue;
				
				results.addAll(expansions);
				if (++currentNumberOfResults >= maxNumber) return results;
			}
		}
		// Reached when the prerequisites run out before maxNumber results were counted.
		return results;
	}
	
	/**
	 * Returns a list of valid IP symbols from a list of symbol names that could contain invalid symbols
	 * 
	 * @param symbolNames list of symbol names that may be found in the list of project files
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the list with symbol names that are actually valid and found in the project
	 */
	public List<String> getValidSymbols(List<String> symbolNames, IProject iProject, BooleanSupplier isCanceled)
	{
		// Each name runs its own collector request limited to one result, so cost grows with the
		// list; input order is kept, and a null list throws NullPointerException from stream().
		return symbolNames.stream()
			.filter(query -> isSymbolValid(query, iProject, isCanceled))
			.collect(Collectors.toList());
	}
	
	/**
	 * Returns the file path and line number for a specific symbol query
	 * 
	 * @param simpleQuery the symbol query to be answered (simple query e.g. {@code Macro(ADDER)}).
	 * It should NOT contain regular expressions
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the SymbolLocation containing the file path and line number, if only one file/line is found for a symbol
	 */
	public GetSymbolLocationResponse.SymbolLocation getSymbolLocation(String simpleQuery, IProject iProject,
			BooleanSupplier isCanceled)
	{
		// Thin public entry point; all the work is done in queryToLocation.
		return queryToLocation(simpleQuery, iProject, isCanceled);
	}
	
	/**
	 * Returns a location only when the plain query resolves to exactly one symbol, or for FILE
	 * queries to at least one path; every other outcome gives null.
	 */
	private GetSymbolLocationResponse.SymbolLocation queryToLocation(String simpleQuery,
			IProject iProject, BooleanSupplier isCanceled)
	{
		SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(simpleQuery);
		// The key comes from the raw string while the pattern comes from the wrapper, so the two
		// are taken from the same query in two ways.
		String queryKey = SymbolQueryUtils.getQueryKey(simpleQuery);
		String queryPattern = queryWrapper.getQueryPattern();
		// Patterns with special characters are rejected outright, so only plain names reach the
		// lookups below.
		if (SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
			return null;
		}
		
		// Treat FILE symbol queries separately
		if (SymbolQueryKey.FILE.isEqualTo(queryKey)) {
			// Passing false means no environment variable warning is shown while only a location
			// is being resolved.
			List<String> absolutePathsFromFileQuery = getAbsolutePathsFromFileQuery(simpleQuery, iProject, false,
					isCanceled);
			// Filter the paths that result from the query to keep only the exact ones (e.g., if the request was
			// for "add_two_numbers.sv", we only want to keep the exact match, not
			// "add_two_numbers_extended.sv")
			if (AIPathUtils.INSTANCE.isFileName(queryPattern)) {
				// Applied only when AIPathUtils considers the pattern a bare file name; patterns
				// that include directories keep every path that was found.
				absolutePathsFromFileQuery = absolutePathsFromFileQuery.stream()
				.filter(path -> queryPattern.equals(AIPathUtils.INSTANCE.getFileNameFromFilePath(path)))
				.toList();
			}
			
			if (absolutePathsFromFileQuery.isEmpty()) return null;
			// The first path after sorting and de-duplication is returned; the line is null
			// because a FILE match has no specific line.
			return new GetSymbolLocationResponse.SymbolLocation(absolutePathsFromFileQuery.get(0), null);
		}
		
		// The exact pattern is applied unconditionally here, because patterns with special
		// characters were already rejected above.
		String query = SymbolQueryUtils.assembleQuery(queryKey,
				SymbolQueryUtils.makeExactPattern(queryPattern));
		// The request asks for a single result, and the check below then accepts only a list of
		// exactly one.
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query,
				1, iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
		
		// Zero results and several results both give null; handleProtectedSymbols runs in either
		// case before returning.
		if (symbolsPrerequisites == null || symbolsPrerequisites.size() != 1) {
			symbolsRequest.handleProtectedSymbols();
			return null;
		}
		
		ISymbolCollectorPrerequisite prerequisite = symbolsPrerequisites.get(0);
		
		if (prerequisite == null) return null;
		
		// Only VlogMacroInfo carries the parser path and line used here; any other macro type
		// falls through to the final null.
		if (prerequisite instanceof VlogMacroInfo macro) {
			return new GetSymbolLocationResponse.SymbolLocation(macro.getMacroParserPath().path, macro.getLine());
		} else if (prerequisite instanceof IDVTElementWrapper) {
			IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
			IRfNamedElement namedElement = (IRfNamedElement) elementWrapper.getRfElement(IRfNamedElement.class);
			// Uses the same false flag as isElementWrapperExpandable; a missing path gives no
			// location rather than a location without a file.
			String filePath = AIUtils.getInstance().getFilePathFromNamedElement(namedElement, false);
			return filePath != null ? new GetSymbolLocationResponse.SymbolLocation(filePath,
					namedElement.getLine()) : null;
		}
		// Prerequisites that are neither a Verilog macro nor a wrapper cannot be located.
		return null;
	}
	
	/**
	 * Tells if a symbol exists in a query
	 * 
	 * @param query the symbol query
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return true if the symbol exists, false otherwise
	 */
	private boolean isSymbolValid(String query, IProject iProject, BooleanSupplier isCanceled)
	{
		SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(query);
		String queryKey = SymbolQueryUtils.getQueryKey(query);
		// The pattern is taken before the EXTENDS rewrite; CLASS.toQuery receives the same
		// pattern, so it stays valid afterwards.
		String queryPattern = queryWrapper.getQueryPattern();
		
		// Return true for FILE symbol queries (the eventual checks are performed when executing the query)
		if (SymbolQueryKey.FILE.isEqualTo(queryKey)) {
			// FILE queries are reported valid without consulting the collector, so a missing file
			// only shows up when the query is later solved.
			return true;
		}
		// The EXTENDS query is a special case: by providing it, DVTSymbolCollector retrieves info whether a class
		// extends something. To change behavior, we simply change it to CLASS
		if (SymbolQueryKey.EXTENDS.isEqualTo(queryKey)) {
			query = SymbolQueryKey.CLASS.toQuery(SymbolQueryUtils.getQueryPattern(query));
			// The key is recomputed because it is reused below to assemble the exact-match query.
			queryKey = SymbolQueryUtils.getQueryKey(query);
		}
		
		// If the query pattern does not contain special characters, we know it represents an exact symbol name.
		// We must escape it (it's important for queries like MACRO ones), and then use the exact match pattern
		if (!SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
			query = SymbolQueryUtils.assembleQuery(queryKey, SymbolQueryUtils.makeExactPattern(queryPattern));
		}
		
		boolean isValid = true;
		
		// A limit of one is enough, since only existence matters; this path makes no cancellation
		// check and no handleProtectedSymbols call.
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, 1,
				iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		
		// Valid means at least one prerequisite came back; null and empty both mean invalid.
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Returns a list of named elements for a specific symbol query
	 * 
	 * @param query the application-specific symbol query
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the list of all named elements found by the query
	 */
	public List<IRfNamedElement> getNamedElementsByName(String query, IProject iProject, BooleanSupplier isCanceled)
	{
		SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(query);
		String queryKey = queryWrapper.getQueryKey();
		// Both parts come from the wrapper; the unescaped pattern is kept for the macro retry
		// below.
		String queryPattern = queryWrapper.getQueryPattern();
		
		// If the query pattern does not contain special characters, we know it represents an exact symbol name.
		// We must escape it (it's important for queries like MACRO ones), and then use the exact match pattern
		if (!SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
			query = SymbolQueryUtils.assembleQuery(queryKey, SymbolQueryUtils.makeExactPattern(queryPattern));
		}
		
		// No limit is passed, so every matching element is returned.
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
		
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
			symbolsRequest.handleProtectedSymbols();
			
			// Before giving up, perform a special search for MACROS with parameters by writing a
			// different query (e.g. search for "`MY_MACRO(" instead of "`MY_MACRO")
			symbolsPrerequisites = retrySearchForMacrosWithParameters(queryKey, queryPattern, iProject, isCanceled, 0);
			if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) return Collections.emptyList();
		}
		
		List<IRfNamedElement> results = new ArrayList<IRfNamedElement>();
		for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
			AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
			
			// A macro is added directly only when it also implements IRfNamedElement; otherwise it
			// can still be taken through the wrapper branch if it is a wrapper.
			if (prerequisite instanceof IMacroInfo && prerequisite instanceof IRfNamedElement) {
				results.add((IRfNamedElement) prerequisite);
			} else if (prerequisite instanceof IDVTElementWrapper) {
				IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
				// The unfiltered getRfElement is used, and anything that is not a named element is
				// skipped.
				Object rfElement = elementWrapper.getRfElement();
				if (!(rfElement instanceof IRfNamedElement)) continue;
				results.add((IRfNamedElement) rfElement);
			}
		}
		return results;
	}
	
	/**
	 * Returns a map of TYPE named elements found by the query of the given query key (excluding those named exactly
	 * as the query key), and their <code>EditorRange</code> in the project file where they are declared
	 * 
	 * @param queryKey Query key used to build the query
	 * @param iProject The project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the map of all named elements found and their editor range
	 */
	protected Map<IRfNamedElement, EditorRange> getNamedElementsMatchingType(SymbolQueryKey queryKey, IProject iProject,
			BooleanSupplier isCanceled)
	{
		// A null key returns an empty map without calling the collector.
		if (queryKey == null) return Collections.emptyMap();
		
		// The query carries only the key, with no pattern.
		String query = queryKey.toQuery();
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
		
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) return Collections.emptyMap();
		
		Map<IRfNamedElement, EditorRange> matches = new HashMap<>();
		for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
			DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
			// Only TYPE prerequisites that are wrappers are considered; cancellation is checked
			// only for those.
			if (symbolKind != DVTSymbolKind.TYPE) continue;
			if (!(prerequisite instanceof IDVTElementWrapper)) continue;
			
			AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
			IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
			Object rfElement = elementWrapper.getRfElement();
			if (!(rfElement instanceof IRfNamedElement)) continue;
			
			IRfNamedElement namedElement = (IRfNamedElement) rfElement;
			// Compares against the key's toString form, so an element whose name equals that text
			// is left out.
			if (queryKey.toString().equals(namedElement.getName())) continue;
			
			// An element needs a declaration, a parser path and a project IFile for that path to
			// get a range; if any is missing, the element is skipped.
			IRfDefElement declaration = namedElement.getDeclaration();
			if (declaration == null) continue;
			
			int startOffset = declaration.getStartOffset();
			int endOffset = declaration.getEndOffset();
			ParserPath parserPath = declaration.getParserPath();
			if (parserPath == null) continue;
			IFile file = DVTFileUtils.getInstance().getFile(iProject, parserPath.path);
			if (file == null) continue;
			
			EditorRange editorRange = new EditorRange(file, startOffset, endOffset);
			// HashMap keys follow the elements' equals; a later equal element replaces the earlier
			// range, and the map has no defined order.
			matches.put(namedElement, editorRange);
		}
		return matches;
	}
	
	/**
	 * Using the FILE query key, this method takes a file path (optionally with a line range) and returns the content
	 * of the matching files.
	 * 
	 * @param query the symbol query (FILE type only)
	 * @param maxNumber the maximum number of snippets to return
	 * @param iProject the project to provide compilation context
	 * @param showInvalidEnvVarsWarning whether to warn about environment variables that could not be substituted
	 * @param isCanceled cancellation check
	 * @return the list of CodeSnippet objects, usually made of one or zero elements
	 */
	private List<CodeSnippet> solveFileSymbol(String query, int maxNumber, IProject iProject,
			boolean showInvalidEnvVarsWarning, BooleanSupplier isCanceled)
	{
		// If a line range part is found in the file, the query String is modified to remove this part
		StringBuilder queryBuilder = new StringBuilder(query);
		// The extractor edits the builder in place, so the query must be read back from it before
		// the path lookup, or the range text would become part of the path.
		AIUtilsCommon.LineRange lineRange = AIUtils.getInstance().extractLineRangeFromFileQuery(queryBuilder);
		query = queryBuilder.toString();
		
		List<String> fullPaths = getAbsolutePathsFromFileQuery(query, iProject, showInvalidEnvVarsWarning, isCanceled);
		
		List<CodeSnippet> results = new ArrayList<CodeSnippet>();
		for (String fullPath : fullPaths) {
			AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
			
			// If the file is found to be a binary, perform a notification, but do not attempt to actually read it
			if (AIUtils.getInstance().isFileBinary(new File(fullPath))) {
				// The binary notice fires only when exactly one file matched, so a glob hitting
				// several binaries raises no notices; the file is skipped either way.
				if (fullPaths.size() == 1) AIUtils.getInstance().onDidExpandBinaryFile(fullPath);
				continue;
			}
			
			String fileContent = Utils.readFileContentBetweenLines(fullPath, iProject,
					lineRange == AIUtilsCommon.LineRange.DEFAULT_LINE_RANGE ? 0 : lineRange.getStartLine() - 1,
					lineRange.getEndLine() - 1);
			// Empty or unreadable content yields no snippet and does not count toward maxNumber.
			if (fileContent == null || fileContent.isEmpty()) continue;
			
			int startLine = lineRange == AIUtilsCommon.LineRange.DEFAULT_LINE_RANGE ? -1 : lineRange.getStartLine();
			// -1 for both lines is passed when no explicit range was given.
			int endLine = lineRange == AIUtilsCommon.LineRange.DEFAULT_LINE_RANGE ? -1 : lineRange.getEndLine();
			CodeSnippet codeSnippet = new CodeSnippet(fileContent,
					AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject), startLine, endLine);
			results.add(codeSnippet);
			// Each file gives at most one snippet, so here the limit counts snippets exactly,
			// unlike the prerequisite count in solveSymbol.
			if (results.size() >= maxNumber) return results;
		}
		return results;
	}
	
	/**
	 * Returns the full paths or results of a file query
	 * <b>WARNING:</b> This is also called by {@link AISymbolSolver#queryToLocation}.
	 * 
	 * @param query a FILE query
	 * @param iProject the project to provide compilation context
	 * @param showInvalidEnvVarsWarning whether to warn about environment variables that could not be substituted
	 * @param isCanceled cancellation check
	 * @return the list of full paths of files. Protected files matched by a glob pattern will not be returned
	 */
	public List<String> getAbsolutePathsFromFileQuery(String query, IProject iProject,
			boolean showInvalidEnvVarsWarning, BooleanSupplier isCanceled)
	{
		// A null query gives an empty, unmodifiable list before any lookup.
		if (query == null) return List.of();
		
		List<String> results = new ArrayList<String>();
		// Using the DVTSymbolCollector to obtain the full path results of a query. In most cases, the ones asked
		// by this AI module are just one, unless an environment variable is used.
		// In this case, as the compiled results of fields having TYPE value FILE are expandable,
		// it can return multiple results based on relative paths inside the project.
		results.addAll(getFullPathsFromCompiledFileQuery(query, iProject, isCanceled));
		
		// Check if path is found on disk also, substituting the eventual environment variables
		String filePath = query.substring(SymbolQueryKey.FILE.toString().length() + 1);
		
		// Perform environment variable substitution to compute the full path
		List<String> invalidEnvVars = new ArrayList<String>();
		// Names that could not be substituted are collected in invalidEnvVars; a null return means
		// no usable path, so only compiled results remain.
		filePath = AIPathUtils.INSTANCE.replaceEnvVarsInPath(filePath, iProject, invalidEnvVars, true);
		
		// If the environment variable could not be substituted, there is nothing we can do about it.
		// We just return the valid results so far
		if (filePath == null) return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
		
		// The warning needs both the caller's request and at least one failed variable.
		if (showInvalidEnvVarsWarning && !invalidEnvVars.isEmpty()) {
			String warningMessage = AIUtils.getInstance().computeInvalidEnvVarsWarningMessage(invalidEnvVars,
					null);
			AIUtils.getInstance().showInvalidEnvironmentVariablesWarning(warningMessage, -1);
		}
		
		// Normalize file path slashes and make it absolute inside project
		filePath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(filePath, iProject);
		
		// If the path could not be computed, just return eventual results found before
		if (filePath == null) {
			return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
		}
		
		// If the query includes glob pattern characters, implement a custom FileVisitor strategy that returns all
		// files matching the pattern
		int globCharacterIndex = AIPathUtils.INSTANCE.getIndexOfFirstGlobPatternCharInPath(filePath);
		// A negative index means no glob characters, so the single-file check at the end is used
		// instead.
		if (globCharacterIndex >= 0) {
			// Check if there is any path separator before the first glob pattern character
			int lastPathSeparatorIndex = AIPathUtils.INSTANCE.getLastPathSeparatorIndexInPath(filePath.substring(0,
					globCharacterIndex));
			// If there is no path separator before the first glob pattern character, return the results found so far
			if (lastPathSeparatorIndex < 0) return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
			// Extract prefix of the path name up until (including) the last path separator
			Path directory = Paths.get(filePath.substring(0, lastPathSeparatorIndex + 1));
			// The start directory must exist on disk; otherwise only compiled results are
			// returned.
			if (directory == null || directory.toFile() == null || !directory.toFile().isDirectory()) {
				return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
			}
			String pathExpression = filePath.replace("**" + File.separator, "**");
			// If the file path starts with a driver leter (i.e. the file type is Windows), we must
			// additionally escape the path separators; otherwise, our glob won't work
			if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(pathExpression)) {
				// Backslash is the escape character in glob syntax, so Windows separators are
				// doubled to be read as literal separators.
				pathExpression = pathExpression.replace("\\", "\\\\");
			}
			try {
				// An invalid pattern makes getPathMatcher throw PatternSyntaxException, which is
				// caught below.
				PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + pathExpression);
				Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
							throws IOException {
						// Cancellation stops the walk, and the matches found so far are still
						// returned, sorted.
						if (isCanceled != null && isCanceled.getAsBoolean()) return FileVisitResult.TERMINATE;
						String pathString = path.toString();
						if (pathString == null) return FileVisitResult.CONTINUE;
						if (pathMatcher.matches(path)
						&& !AIProtectManager.INSTANCE.areFilesProtected(List.of(pathString), iProject).get(0)) {
							results.add(pathString);
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException exc)
							throws IOException {
						// Unreadable files are skipped instead of aborting the whole walk.
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc)
							throws IOException {
						// Also checked after each directory, so cancellation is noticed even in
						// directories with no files.
						if (isCanceled != null && isCanceled.getAsBoolean()) return FileVisitResult.TERMINATE;
						return FileVisitResult.CONTINUE;
					}
		        });
			} catch (PatternSyntaxException | UnsupportedOperationException e) {
				// The given pattern does not have a proper syntax and/or the file's delimiters are not supported
				return Collections.emptyList();
			} catch (IOException e) {
				// An I/O failure during the walk is logged and, like a bad pattern, discards every
				// result, including the compiled ones gathered earlier.
				DVTLogger.INSTANCE.logError(e);
				return Collections.emptyList();
			}
			// Compiled and glob results are merged, sorted and de-duplicated in one step.
			return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
		}
		
		File file = new File(filePath);
		// If the path does not lead to a file, return the list of results
		if (!file.isFile()) return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
		
		// Determine if the file has protected section anchor
		int protectLineNumber = AIProtectManager.INSTANCE.getProtectLineNumber(filePath, iProject);
		// A positive line number triggers a notification, yet the file is still returned, unlike
		// protected glob matches, which are dropped.
		if (protectLineNumber > 0) AIUtils.getInstance().onDidAccessProtectedFile(filePath, protectLineNumber);
		
		results.add(filePath);
		
		// A path found both by the compiler and on disk is kept once after de-duplication.
		return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(results);
	}
	
	/**
	 * Using a FILE query, returns the list of full paths (stored in a List of Strings) of the files that were found in
	 * the compiled symbol collection.
	 * 
	 * @param query the query to be executed (FILE type only)
	 * @param iProject the project to provide compilation context
	 * @param isCanceled cancellation check
	 * @return the list of full paths, or null if the query or the project is null
	 */
	public List<String> getFullPathsFromCompiledFileQuery(String query, IProject iProject, BooleanSupplier isCanceled)
	{
		// Null inputs give null, while a query with no matches gives an empty list.
		if (query == null || iProject == null) return null;
		
		AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, iProject, isCanceled);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(symbolsRequest);
		AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
		
		if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
			// Called only when nothing was collected, before returning the empty list.
			symbolsRequest.handleProtectedSymbols();
			return Collections.emptyList();
		}
		
		List<String> results = new ArrayList<String>();
		for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
			DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
			// Only COMPILED_FILE wrappers count; other kinds matched by the query are ignored.
			if (symbolKind != DVTSymbolKind.COMPILED_FILE) continue;
			if (!(prerequisite instanceof IDVTElementWrapper)) continue;
			AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceled, query);
			
			IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
			LanguageKind languageKind = elementWrapper.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE
					.getContributor(languageKind);
			if (aiContributor == null) continue;
			
			// The path comes from the contributor's getFileSymbolParserPath, the same call
			// isElementWrapperExpandable uses for file symbols.
			ParserPath parserPath = aiContributor.getFileSymbolParserPath(elementWrapper);
			if (parserPath == null || parserPath.path == null) continue;
			results.add(parserPath.path);
		}
		
		return results;
	}
	
	/**
	 * Determines if a specific element wrapper is expandable, i.e. has at least one file where it is defined. Tries to
	 * follow a common approach for all AI Lang Contributors
	 * 
	 * @param elementWrapper <code>IDVTElementWrapper</code> instance to be checked
	 * @return true for files symbol where a valid {@code ParserPath} to file is found, true for named elements with
	 * definition retrieved and false otherwise
	 */
	private boolean isElementWrapperExpandable(IDVTElementWrapper elementWrapper)
	{
		LanguageKind languageKind = elementWrapper.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		// With no contributor for the language, nothing can be checked, so the wrapper counts as
		// not expandable.
		if (aiContributor == null) return false;
		
		// For symbols of type FILE, obtain the ParserPath and return true if non-null
		if (aiContributor.isSymbolFile(elementWrapper)) {
			ParserPath parserPath = aiContributor.getFileSymbolParserPath(elementWrapper);
			// A file symbol is expandable only when both the ParserPath and its path string are
			// present.
			if (parserPath == null || parserPath.path == null) return false;
			return true;
		}
		// Other element wrappers that are not file symbols
		else {
			Object rfElement = elementWrapper.getRfElement();
			if (rfElement instanceof IRfNamedElement) {
				// Uses the false flag, as queryToLocation does; any non-null path makes the
				// element expandable.
				if (AIUtils.getInstance().getFilePathFromNamedElement((IRfNamedElement) rfElement,
						false) != null) {
					return true;
				}
				return false;
			}
			return false;
		}
	}
	
	/**
	 * A retry search for macros with parameters. It is not applied when the query key is present and is not of MACRO
	 * type, or if the query pattern already contains an open parenthesis. Otherwise, it builds a modified query
	 * pattern that starts with "^", has any trailing "$" removed and ends with an open parenthesis, so that macros
	 * with parameters whose name matches the initial pattern are found.
	 * @param initialQueryKey
	 * @param initialQueryPattern
	 * @param project
	 * @param isCanceled
	 * @param maxNumber the maximum number of macros to find, passed to <code>DVTSymbolCollector</code>; if 0, no limit
	 * is enforced
	 * @return the list of symbol prerequisites
	 */
	private List<ISymbolCollectorPrerequisite> retrySearchForMacrosWithParameters(String initialQueryKey,
			String initialQueryPattern, IProject project, BooleanSupplier isCanceled, int maxNumber)
	{
		// A null or empty key counts as MACRO, so unkeyed queries also get the retry; any other
		// explicit key gives null.
		if (initialQueryKey != null && !initialQueryKey.isEmpty() && !SymbolQueryKey.MACRO.isEqualTo(initialQueryKey)) {
			return null;
		}
		
		// If there's an open parantheses somewhere in the query, do not look for a macro that would
		// have parameters since there are already parantheses
		if (initialQueryPattern.contains(OPEN_PARANTHESIS)) return null;
		
		// Assemble a new query pattern. Start it with "^" if it doesn't begin this way.
		// Remove the "$" character at the end, if it is present. Append a "("
		if (!initialQueryPattern.startsWith("^")) {
			// Anchoring at the start makes the name a prefix of the match. Example: MY_MACRO
			// becomes ^MY_MACRO( and ^MY_MACRO$ becomes ^MY_MACRO(.
			initialQueryPattern = "^" + initialQueryPattern;
		}
		if (initialQueryPattern.endsWith("$")) {
			initialQueryPattern = initialQueryPattern.substring(0, initialQueryPattern.length() - 1);
		}
		initialQueryPattern += OPEN_PARANTHESIS;
		String query = SymbolQueryKey.MACRO.toQuery(initialQueryPattern);
		// A positive maxNumber selects the limited request; 0 or less selects the unlimited one.
		AISymbolsRequest symbolsRequest = maxNumber > 0 ? new AISymbolsRequest(query, maxNumber, project, isCanceled)
				: new AISymbolsRequest(query, project, isCanceled);
		// Return the symbol prerequisites obtained by executing the modified query
		return DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);
	}
}
