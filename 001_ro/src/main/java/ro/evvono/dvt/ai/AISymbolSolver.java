/*
 * Resolves symbol queries, each a key and a value, against the DVTSymbolCollector index of a
 * project. It turns the hits into autocomplete labels, code snippets, named elements, locations or
 * file paths. Most entry points first adjust the query: an extends key becomes a class query, a
 * non-pattern value is anchored, and file queries take their own route. They then build an
 * AISymbolsRequest with the project and cancel evaluator and split the raw hits into macro infos
 * and element wrappers, handing wrappers to the language contributor for their language kind. File
 * queries merge compiled-file hits from the index with a disk lookup, either one direct file or a
 * glob walk. Where the macro retry is called, a failed query is retried as a search for macro
 * definitions.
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
 * AI Symbol Solver - resolves symbols from DVT index.
 */
public enum AISymbolSolver {
    /**
     * The single constant holds no mutable state; the only field is a constant, so one shared
     * instance serves every caller.
     */
    INSTANCE;

    /**
     * Appended by collectMacroPrerequisites to the retry pattern. A value that already contains it
     * prevents the retry.
     */
    private static final String OPEN_PAREN = "("; //$NON-NLS-1$

    /**
     * Get list suitable for autocomplete.
     */
    public List<String> getSymbolsForAutocomplete(String symbolQuery, IProject currentProject, BooleanSupplier cancelEvaluator) {
        // The key is read with getQueryKey here, while solveSymbol splits the query with
        // wrapQuery.
        String queryCommand = SymbolQueryUtils.getQueryKey(symbolQuery);
        // an extends query is looked up as a class query
        if (SymbolQueryKey.EXTENDS.isEqualTo(queryCommand)) {
            String extendsQueryValue = SymbolQueryUtils.getQueryValue(symbolQuery);
            symbolQuery = SymbolQueryKey.CLASS.toQuery(extendsQueryValue);
        }
        // This constructor takes no result limit, unlike the one solveSymbol uses.
        AISymbolsRequest request = new AISymbolsRequest(symbolQuery, currentProject, cancelEvaluator);
        // A null or empty result gives an empty list, never null.
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        if (rawResults == null || rawResults.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> textList = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : rawResults) {
            // The symbol kind supplies the label provider. Hits with no kind are skipped.
            DVTSymbolKind dvtSymbolKind = DVTSymbolKind.of(prerequisite);

            if (dvtSymbolKind == null) {
                continue;
            }
            ILabelProvider labelProvider = dvtSymbolKind.getLabelProvider();
            // Macro hits are always labelled, with no location check.
            if (prerequisite instanceof IMacroInfo) {
                textList.add(labelProvider.getText(prerequisite));
            } else if (prerequisite instanceof IDVTElementWrapper) {
                IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
                IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(dvtElementWrapper.getLanguageKind());
                if (contributor != null) {
                    // A wrapper is listed only when its contributor does not accept it and a file
                    // location can be found for it. Wrappers whose language has no contributor,
                    // and prerequisites of any other type, are dropped.
                    if (!contributor.acceptsWrapper(dvtElementWrapper) && hasResolvableLocation(dvtElementWrapper)) {
                        textList.add(labelProvider.getText(dvtElementWrapper));
                    }
                }
            }
        }
        // Labels keep the collector's order, and duplicate labels are not removed.
        return textList;
    }

    /**
     * Resolve symbol from query.
     */
    public List<CodeSnippet> solveSymbol(String symbolQuery, int limit, IProject currentProject, boolean problemMarkersRequired,
            BooleanSupplier cancelEvaluator) {
        List<ISymbolCollectorPrerequisite> rawResults;
        // wrapQuery splits the query into the key and value used below, including by the macro
        // retry.
        SymbolQueryWrapper symbolQueryWrapper = SymbolQueryUtils.wrapQuery(symbolQuery);
        String key = symbolQueryWrapper.getKey();
        //file request needs special care
        if (SymbolQueryKey.FILE.isEqualTo(key)) {
            // File queries skip the index lookup here. solveFileQuery reads the optional line
            // range and the files on disk.
            return solveFileQuery(symbolQuery, limit, currentProject, problemMarkersRequired, cancelEvaluator);
        }
        String value = symbolQueryWrapper.getValue();
        // rebuild the query from the cleaned value
        if (!SymbolQueryUtils.isPattern(value)) {
            // The key is kept and only the value is anchored. A pattern value leaves the query as
            // given.
            symbolQuery = SymbolQueryUtils.buildQuery(key, SymbolQueryUtils.toAnchoredPattern(value));
        }
        // The limit is passed to the collector and is also enforced again by successCount below.
        AISymbolsRequest request = new AISymbolsRequest(symbolQuery, limit, currentProject, cancelEvaluator);
        rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        // The cancel evaluator is polled through waitUntil after collection and again before each
        // hit.
        AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
        if (rawResults == null || rawResults.isEmpty()) {
            // revealProtectLine is called on the failed request before the macro retry. The retry
            // is built as a separate request.
            request.revealProtectLine();

            // the request failed; if it is macro-related, retry it as a macro definition query
            rawResults = collectMacroPrerequisites(key, value, currentProject, cancelEvaluator, limit);
            // Only an empty or macro key gives the retry a chance to run. Any other key ends here
            // with an empty list.
            if (rawResults == null || rawResults.isEmpty()) {
                return Collections.emptyList();
            }
        }

        List<CodeSnippet> results = new ArrayList<>();
        // Counts elements, not snippets. With a limit of 2, an element expanding to 3 snippets
        // followed by one with 1 snippet returns 4 snippets.
        int successCount = 0;
        for (ISymbolCollectorPrerequisite prerequisite : rawResults) {
            AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);

            // Every macro is expanded by the VLOG contributor, whatever its language. A null
            // expansion is skipped and does not count toward the limit.
            if (prerequisite instanceof IMacroInfo) {
                // macro info
                CodeSnippet body = AILangContributorManager.INSTANCE.getContributor(LanguageKind.VLOG).expandMacro((IMacroInfo) prerequisite);
                if (body == null) {
                    continue;
                }
                results.add(body);
                if (++successCount >= limit) {
                    break;
                }
            } else if (prerequisite instanceof IDVTElementWrapper) {
                // language element wrapper
                IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
                // Wrappers with no named element behind them are skipped.
                IRfNamedElement namedElement = dvtElementWrapper.getRfElement(IRfNamedElement.class);

                if (namedElement == null) {
                    continue;
                }
                // The contributor is chosen by the named element's language kind, not the
                // wrapper's.
                IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
                if (contributor == null) {
                    continue;
                }
                // the contributor may return several snippets for one element
                List<CodeSnippet> currentResults = contributor.expandNamedElement(namedElement);
                if (currentResults != null && !currentResults.isEmpty()) {
                    results.addAll(currentResults);
                    if (++successCount >= limit) {
                        break;
                    }
                }
            }
        }
        // Snippets keep the collector's order, with the snippets of each element kept together.
        return results;
    }

    /**
     * Validate symbols list.
     */
    public List<String> getValidSymbols(List<String> items, IProject currentProject, BooleanSupplier cancelEvaluator) {
        // Each item is checked with its own limit-1 request, so the cost grows with the list.
        // Order is kept, and items must not be null.
        return items.stream().filter(item -> {
            return hasSymbol(item, currentProject, cancelEvaluator);
        }).collect(Collectors.toList());
    }

    /**
     * Get symbol location.
     */
    public GetSymbolLocationResponse.SymbolLocation getSymbolLocation(String query, IProject project, BooleanSupplier cancelEvaluator) {
        // Returns null when nothing resolves to exactly one place.
        return findSymbolLocation(query, project, cancelEvaluator);
    }

    /**
     * Only exact names resolve. A pattern value returns null before any lookup.
     */
    private GetSymbolLocationResponse.SymbolLocation findSymbolLocation(String symbolQuery, IProject currentProject,
            BooleanSupplier cancelEvaluator) {
        SymbolQueryWrapper symbolQueryWrapper = SymbolQueryUtils.wrapQuery(symbolQuery);
        // The key comes from getQueryKey, while the value comes from the wrapper.
        String queryCommand = SymbolQueryUtils.getQueryKey(symbolQuery);
        String queryValue = symbolQueryWrapper.getValue();
        if (SymbolQueryUtils.isPattern(queryValue)) {
            return null;
        }

        if (SymbolQueryKey.FILE.isEqualTo(queryCommand)) {
            // Problem markers are off here, so unresolved path variables are not reported.
            List<String> filePathList = getAbsolutePathsFromFileQuery(symbolQuery, currentProject, false, cancelEvaluator);
            // when the value is a file name, keep only the paths with this file name; the first path is taken
            if (AIPathUtils.INSTANCE.isFileName(queryValue)) {
                // For a value such as top.sv, a path ending in top.sv is kept and one ending in
                // top.svh is dropped.
                filePathList = filePathList.stream().filter(path -> queryValue.equals(AIPathUtils.INSTANCE.getFileNameFromFilePath(path)))
                        .toList();
            }
            // Paths arrive sorted with duplicates removed, so the first in that order wins. A file
            // location carries a null line.
            return filePathList.isEmpty() ? null : new GetSymbolLocationResponse.SymbolLocation(filePathList.get(0), null);
        }

        String valueQueryCleanup = SymbolQueryUtils.buildQuery(queryCommand, SymbolQueryUtils.toAnchoredPattern(queryValue));
        // The value is anchored and at most one hit is requested.
        AISymbolsRequest request = new AISymbolsRequest(valueQueryCleanup, 1, currentProject, cancelEvaluator);
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        AIUtils.getInstance().waitUntil(cancelEvaluator, valueQueryCleanup);
        // Anything other than exactly one hit returns null, after revealProtectLine.
        if (rawResults == null || rawResults.size() != 1) {
            request.revealProtectLine();
            return null;
        }
        ISymbolCollectorPrerequisite prerequisite = rawResults.get(0);
        if (prerequisite == null) {
            return null;
        }
        // Only VlogMacroInfo macros give a location, from the macro's parser path and line. Other
        // macro types fall through to null.
        if (prerequisite instanceof VlogMacroInfo) {
            VlogMacroInfo macroInfo = (VlogMacroInfo) prerequisite;
            return new GetSymbolLocationResponse.SymbolLocation(macroInfo.getMacroParserPath().path, macroInfo.getLine());
        } else if (prerequisite instanceof IDVTElementWrapper) {
            IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
            IRfNamedElement namedElement = dvtElementWrapper.getRfElement(IRfNamedElement.class);
            String filePath = AIUtils.getInstance().getElementFilePath(namedElement, false);
            // A null file path gives null rather than a location without a file.
            return filePath != null ? new GetSymbolLocationResponse.SymbolLocation(filePath, namedElement.getLine()) : null;
        }
        // Prerequisites of any other type give no location.
        return null;
    }

    /**
     * Used by getValidSymbols. The request has a limit of 1, has no macro retry and is never
     * followed by waitUntil.
     */
    private boolean hasSymbol(String query, IProject currentProject, BooleanSupplier cancelEvaluator) {
        SymbolQueryWrapper symbolQueryWrapper = SymbolQueryUtils.wrapQuery(query);
        String queryCommand = SymbolQueryUtils.getQueryKey(query);
        String queryValue = symbolQueryWrapper.getValue();
        // File queries count as valid with no lookup at all.
        if (SymbolQueryKey.FILE.isEqualTo(queryCommand)) {
            return true;
        }
        // an extends query is looked up as a class query
        if (SymbolQueryKey.EXTENDS.isEqualTo(queryCommand)) {
            // queryValue was read before this rewrite. The rebuilt query below therefore pairs the
            // class key with the original value.
            String extendsQueryValue = SymbolQueryUtils.getQueryValue(query);
            query = SymbolQueryKey.CLASS.toQuery(extendsQueryValue);
        }
        // rebuild the query from the cleaned value
        if (!SymbolQueryUtils.isPattern(queryValue)) {
            // A pattern value keeps the query as it stands, including the class rewrite of an
            // extends query.
            query = SymbolQueryUtils.buildQuery(SymbolQueryUtils.getQueryKey(query), SymbolQueryUtils.toAnchoredPattern(queryValue));
        }
        AISymbolsRequest request = new AISymbolsRequest(query, 1, currentProject, cancelEvaluator);
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        // Any hit counts as valid, whatever its kind.
        return !(rawResults == null || rawResults.isEmpty());
    }

    /**
     * Get named elements by name.
     */
    public List<IRfNamedElement> getNamedElementsByName(String symbolQuery, IProject currentProject, BooleanSupplier cancelEvaluator) {
        // The value is anchored as in solveSymbol, but no limit is set on the request.
        SymbolQueryWrapper symbolQueryWrapper = SymbolQueryUtils.wrapQuery(symbolQuery);
        String key = symbolQueryWrapper.getKey();
        String value = symbolQueryWrapper.getValue();
        if (!SymbolQueryUtils.isPattern(value)) {
            symbolQuery = SymbolQueryUtils.buildQuery(key, SymbolQueryUtils.toAnchoredPattern(value));
        }

        AISymbolsRequest request = new AISymbolsRequest(symbolQuery, currentProject, cancelEvaluator);
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
        if (rawResults == null || rawResults.isEmpty()) {
            request.revealProtectLine();

            // the request failed: if it is macro-related, retry it as a macro definition query
            rawResults = collectMacroPrerequisites(key, value, currentProject, cancelEvaluator, 0);
            if (rawResults == null || rawResults.isEmpty()) {
                return Collections.emptyList();
            }
        }

        List<IRfNamedElement> result = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : rawResults) {
            AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
            // Macros are returned only when they are also named elements. Other macros are
            // dropped.
            if (prerequisite instanceof IMacroInfo && prerequisite instanceof IRfNamedElement) {
                IMacroInfo macroInfo = (IMacroInfo) prerequisite;
                result.add((IRfNamedElement) macroInfo);
            } else if (prerequisite instanceof IDVTElementWrapper) {
                IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
                // Uses the untyped getRfElement and checks the type itself. solveSymbol instead
                // asks for IRfNamedElement directly.
                Object rfElement = dvtElementWrapper.getRfElement();
                if (!(rfElement instanceof IRfNamedElement)) {
                    continue;
                }
                result.add((IRfNamedElement) rfElement);
            }
        }
        return result;
    }

    /**
     * Get named elements matching a specific type.
     */
    protected Map<IRfNamedElement, EditorRange> getNamedElementsMatchingType(SymbolQueryKey queryKey, IProject currentProject,
            BooleanSupplier cancelEvaluator) {
        // A null key gives an empty map, never null.
        if (queryKey == null) {
            return Collections.emptyMap();
        }

        // The query holds only the key, with no value, so every symbol of that key is collected.
        String symbolQuery = queryKey.toQuery();
        AISymbolsRequest request = new AISymbolsRequest(symbolQuery, currentProject, cancelEvaluator);
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
        if (rawResults == null || rawResults.isEmpty()) {
            return Collections.emptyMap();
        }
        // HashMap, so iteration order is not kept. An element seen twice keeps the range from its
        // last hit.
        Map<IRfNamedElement, EditorRange> propertyValueToRangeMap = new HashMap<>();

        for (ISymbolCollectorPrerequisite prerequisite : rawResults) {
            DVTSymbolKind dvtSymbolKind = DVTSymbolKind.of(prerequisite);
            // Only hits of kind TYPE are kept.
            if (dvtSymbolKind != DVTSymbolKind.TYPE) {
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
            IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
            Object rfElement = dvtElementWrapper.getRfElement();
            if (!(rfElement instanceof IRfNamedElement)) {
                continue;
            }
            IRfNamedElement namedElement = (IRfNamedElement) rfElement;
            // skip the element named like the query key itself
            if (queryKey.toString().equals(namedElement.getName())) {
                continue;
            }
            // Elements without a declaration, a parser path or a workspace file are skipped, so
            // each map entry has a complete range.
            IRfDefElement declaration = namedElement.getDeclaration();
            if (declaration == null) {
                continue;
            }
            // The range spans the declaration's start and end offsets in the file resolved through
            // the current project.
            int startOffset = declaration.getStartOffset();
            int endOffset = declaration.getEndOffset();

            ParserPath parserPath = declaration.getParserPath();
            if (parserPath == null) {
                continue;
            }
            IFile file = DVTFileUtils.getInstance().getFile(currentProject, parserPath.path);
            if (file == null) {
                continue;
            }
            propertyValueToRangeMap.put(namedElement, new EditorRange(file, startOffset, endOffset));
        }
        return propertyValueToRangeMap;
    }

    /**
     * Solve file query.
     */
    private List<CodeSnippet> solveFileQuery(String queryWithBand, int limit, IProject project, boolean problemMarkers, BooleanSupplier cancelEvaluator) {
        // extractLineRange works on the builder. The query is reread from it afterward, so text it
        // removes never reaches the path lookup.
        StringBuilder filePathWithBand = new StringBuilder(queryWithBand);
        AIUtilsCommon.LineRange lineRange = AIUtils.getInstance().extractLineRange(filePathWithBand);

        queryWithBand = filePathWithBand.toString();

        // Protection checks and problem markers for the paths happen inside this lookup.
        List<String> filePaths = getAbsolutePathsFromFileQuery(queryWithBand, project, problemMarkers, cancelEvaluator);
        List<CodeSnippet> results = new ArrayList<>();
        for (String fileName : filePaths) {
            AIUtils.getInstance().waitUntil(cancelEvaluator, queryWithBand);
            // files that are too large are not read
            if (AIUtils.getInstance().exceedsSpecialCharRatio(new File(fileName))) {
                // reported only when it is the single matching file
                if (filePaths.size() == 1) {
                    // Files that fail the special-character check are skipped. Only a lone match
                    // reaches this call.
                    AIUtils.getInstance().throwUnexpectedBinaryFile(fileName);
                }
                continue;
            }
            String fileContents = Utils.readLines(fileName, project,
                    lineRange == AIUtilsCommon.LineRange.EMPTY ? 0 : lineRange.getStart() - 1, lineRange.getEnd() - 1);
            // Unreadable or empty files are skipped and do not count toward the limit.
            if (fileContents == null || fileContents.isEmpty()) {
                continue;
            }
            // The snippet keeps the one-based range, or -1 for both bounds when no range was
            // given.
            int lineStart = lineRange == AIUtilsCommon.LineRange.EMPTY ? -1 : lineRange.getStart();
            int lineEnd = lineRange == AIUtilsCommon.LineRange.EMPTY ? -1 : lineRange.getEnd();
            results.add(new CodeSnippet(fileContents,
                    AIPathUtils.INSTANCE.makePathRelativeToProject(fileName, project), lineStart, lineEnd));
            // Each file gives one snippet, so here the limit counts files.
            if (results.size() >= limit) {
                break;
            }
        }

        return results;
    }

    /**
     * Get absolute paths matching a file query.
     */
    public List<String> getAbsolutePathsFromFileQuery(String fileQuery, IProject project, boolean problemMarkers, BooleanSupplier cancelEvaluator) {
        // A null query gives an immutable empty list.
        if (fileQuery == null) {
            return List.of();
        }
        List<String> result = new ArrayList<>();

        // Compiled-file hits from the index come first and are merged with the disk results at the
        // end. They are null only when the project is null.
        List<String> compiledPaths = getFullPathsFromCompiledFileQuery(fileQuery, project, cancelEvaluator);
        if (compiledPaths != null) {
            result.addAll(compiledPaths);
        }

        // Drops the key and one separator character. A key of length 4 drops the first 5
        // characters, so the query must be longer than the key plus one.
        String filePathValue = fileQuery.substring(SymbolQueryKey.FILE.toString().length() + 1);
        List<String> unresolvedVariables = new ArrayList<>();
        // Unresolved variable names are gathered into the list so they can be reported just below.
        filePathValue = AIPathUtils.INSTANCE.replaceEnvVarsInPath(filePathValue, project, unresolvedVariables, true);

        if (filePathValue == null) {
            // When the path cannot be built, only the compiled results remain. Every return in
            // this method except the error paths sorts and removes duplicates.
            return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
        }

        // Unresolved variables are reported at position -1, and only when problem markers are
        // requested.
        if (problemMarkers && !unresolvedVariables.isEmpty()) {
            String problemText = AIUtils.getInstance().buildUnresolvedVariableMessage(unresolvedVariables, null);
            AIUtils.getInstance().reportProblemAt(problemText, -1);
        }
        filePathValue = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(filePathValue, project);

        if (filePathValue == null) {
            return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
        }

        // A negative index means no wildcard, so the path names one file directly.
        int index = AIPathUtils.INSTANCE.getIndexOfFirstGlobPatternCharInPath(filePathValue);
        // situation 1 : file name without wild card characters is specified
        if (index < 0) {
            File inputFile = new File(filePathValue);
            // A missing file or a directory adds nothing from disk.
            if (!inputFile.isFile()) {
                return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
            }
            int line = AIProtectManager.INSTANCE.getProtectLineNumber(filePathValue, project);
            if (line > 0) {
                // A protected direct path is raised through throwProtectedFileAccess, with its
                // protect line. Matches from a glob walk are instead skipped quietly.
                AIUtils.getInstance().throwProtectedFileAccess(filePathValue, line);
            }
            result.add(filePathValue);
            return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
        }

        // this is a search pattern
        // get the root path from which we start searching
        String rootPathStr = filePathValue.substring(0, index);
        index = AIPathUtils.INSTANCE.getLastPathSeparatorIndexInPath(rootPathStr);
        if (index < 0) {
            return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
        }
        Path rootPath = Paths.get(filePathValue.substring(0, index + 1));

        // A root that is not an existing directory gives only the compiled results.
        if (rootPath == null || rootPath.toFile() == null || !rootPath.toFile().isDirectory()) {
            return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
        }
        // we start from the root folder and walk from there all the files matching the pattern
        // but not before converting the expression to a glob pattern
        String expression = filePathValue.replace("**" + File.separator, "**");
        if (DVTFileUtils.getInstance().hasWindowsDrive(expression)) {
            expression = expression.replace("\\", "\\\\");
        }
        try {
            // The pattern covers the whole absolute path, so it is matched against the full paths
            // the walk visits.
            PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + expression); //$NON-NLS-1$

            Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                    // Cancelling stops the walk, but the files found so far are still sorted and
                    // returned.
                    if (cancelEvaluator != null && cancelEvaluator.getAsBoolean()) {
                        return FileVisitResult.TERMINATE;
                    }
                    String filePath = path.toString();
                    if (filePath == null) {
                        return FileVisitResult.CONTINUE;
                    }
                    if (matcher.matches(path)) {
                        // Each matching file is checked on its own. Protected files are left out
                        // without an error.
                        if (!AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(filePath), project).get(0)) {
                            result.add(filePath);
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path path, IOException exception) throws IOException {
                    // Files that cannot be read are ignored, so one bad entry does not stop the
                    // walk.
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dirPath, IOException exception) throws IOException {
                    // Cancellation is also checked after each directory, which catches folders
                    // without files.
                    if (cancelEvaluator != null && cancelEvaluator.getAsBoolean()) {
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (PatternSyntaxException | UnsupportedOperationException ex) {
            // A bad glob returns an empty list, dropping the compiled results gathered earlier.
            return Collections.emptyList();
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            // An I/O failure is logged, and as above every result is discarded.
            return Collections.emptyList();
        }
        return AIPathUtils.INSTANCE.sortPathsAndEliminateDuplicates(result);
    }

    /**
     * The whole file query is sent to the index as it stands. Null inputs give null, and no hits
     * give an empty list after revealProtectLine.
     */
    public List<String> getFullPathsFromCompiledFileQuery(String symbolQuery, IProject currentProject, BooleanSupplier cancelEvaluator) {
        if (symbolQuery == null || currentProject == null) {
            return null;
        }
        AISymbolsRequest request = new AISymbolsRequest(symbolQuery, currentProject, cancelEvaluator);
        List<ISymbolCollectorPrerequisite> rawResults = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
        AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
        if (rawResults == null || rawResults.isEmpty()) {
            request.revealProtectLine();
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : rawResults) {
            DVTSymbolKind dvtSymbolKind = DVTSymbolKind.of(prerequisite);
            // Only hits of kind COMPILED_FILE count.
            if (dvtSymbolKind != DVTSymbolKind.COMPILED_FILE) {
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            AIUtils.getInstance().waitUntil(cancelEvaluator, symbolQuery);
            IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) prerequisite;
            LanguageKind languageKind = dvtElementWrapper.getLanguageKind();
            IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
            if (contributor == null) {
                continue;
            }
            // The contributor maps the wrapper to its parser path. Hits with no path are skipped.
            ParserPath parserPath = contributor.getParserPath(dvtElementWrapper);
            if (parserPath == null || parserPath.path == null) {
                continue;
            }
            result.add(parserPath.path);
        }
        return result;
    }

    /**
     * File wrappers need a parser path from their contributor. Other wrappers need a named element
     * whose file path can be resolved.
     */
    private boolean hasResolvableLocation(IDVTElementWrapper dvtElementWrapper) {
        LanguageKind languageKind = dvtElementWrapper.getLanguageKind();
        IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
        if (contributor == null) {
            return false;
        }
        boolean isFile = contributor.isFileWrapper(dvtElementWrapper);
        if (isFile) {
            ParserPath parserPath = contributor.getParserPath(dvtElementWrapper);
            if (parserPath == null || parserPath.path == null) {
                return false;
            }
            return true;
        } else {
            Object rfElement = dvtElementWrapper.getRfElement();
            if (rfElement instanceof IRfNamedElement) {
                String filePath = AIUtils.getInstance().getElementFilePath((IRfNamedElement) rfElement, false);
                if (filePath == null) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For an empty or macro key, retries the query as a search for macro definitions starting with the given value.
     */
    private List<ISymbolCollectorPrerequisite> collectMacroPrerequisites(String key, String value, IProject currentProject, BooleanSupplier cancelEvaluator,
            int limit) {
        // Only a null, empty or macro key is retried. Any other key returns null.
        if (key != null && !key.isEmpty() && !SymbolQueryKey.MACRO.isEqualTo(key)) {
            return null;
        }
        // value must not be null. A value that already contains a parenthesis is not retried.
        if (value.contains(OPEN_PAREN)) {
            return null;
        }
        // The value is turned into a prefix search for definitions. FOO$ becomes ^FOO( and ^BAR
        // becomes ^BAR(.
        if (!value.startsWith("^")) { //$NON-NLS-1$
            value = "^" + value; //$NON-NLS-1$
        }
        // drop a trailing end anchor
        if (value.endsWith("$")) { //$NON-NLS-1$
            value = value.substring(0, value.length() - 1);
        }
        value += OPEN_PAREN;
        String transposedGlobalQuery = SymbolQueryKey.MACRO.toQuery(value);
        // make a new request, so that the cancel evaluator and the results number limit still apply
        AISymbolsRequest transposedRequest = (limit > 0) ? new AISymbolsRequest(transposedGlobalQuery, limit, currentProject, cancelEvaluator)
                : new AISymbolsRequest(transposedGlobalQuery, currentProject, cancelEvaluator);
        // A positive limit picks the request constructor with a limit. 0 picks the one without.
        return DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(transposedRequest);
    }
}
