/*
 * Loads e modules from files, readers or saved state, scans and parses them, and reports each load
 * to the registered parsing listeners. A load reads the text, records it in loadedModules, loads
 * the imports it can find ahead of the parse, then scans and parses the text with the shared
 * defines and macros. After the parse it loads any imports the tree names that are still missing,
 * and tells listeners with a ModuleLoadedParsingInfo. The errors list gathers errors across loads
 * until reset, while moduleASTs and lastAST keep the trees that getAst and goToModule hand out.
 * Configuration setters must run before the loads they are meant to affect.
 */
package ro.evvono.etools.eparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import antlr.collections.AST;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionPrintStream;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionProvider;
import ro.evvono.etools.eparser.ascomputed.IRfManager;

/**
 * Entry point of the e parser: loads e modules, keeps their
 * errors and warnings and tells the parsing listeners each module it loaded.
 * <p>
 * A module is scanned for its code blocks (between lines starting with <' and '>), comments, strings,
 * and brackets: unbalanced brackets, unterminated strings and unclosed code blocks are syntax errors
 * with the file and line; only the first error of a module is reported unless multiple errors are
 * asked for. A module whose scan found no error (any module when errors are recovered) is then parsed
 * by the statement grammar (EModuleParser), and its syntax tree is handed to the listeners and answered by getAst. As in e,
 * the modules a module imports are loaded before it is parsed, and the names defined and macros
 * defined by the modules loaded so far hold in it (reset forgets them).
 */
public class EParser
{
	private static final String VERSION = "eparser 1.1 (module scan, statement grammar)";

	/**
	 * Static, so initLibrary sets it for every EParser in the process.
	 */
	private static String libraryRoot = "";

	private static int libraryMode;

	/**
	 * Static and shared by all parsers, although the setter is an instance method; null means the
	 * getter falls back to standard output.
	 */
	private static IAsComputedExecutionPrintStream asComputedExecutionConsole;

	/**
	 * Used as the file name of expressions parsed while no current file is set.
	 */
	private final String uid;
	private final IConsoleGrabber logger;
	/**
	 * A copy-on-write list, so a listener may add or remove listeners while it is being notified
	 * without breaking the iteration.
	 */
	private final List<IParsingListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Maps each loaded file name to its text, minus any byte-order mark, in load order; saveState
	 * writes this order and restoreState reloads in it.
	 */
	private final Map<String, String> loadedModules = new LinkedHashMap<>();
	/**
	 * Increases by one on every load and is never reset, so each ModuleLoadedParsingInfo gets a
	 * fresh cluster index.
	 */
	private int clusterCount;
	private final List<String> sourceFiles = new ArrayList<>();
	private final List<String> predefinedFiles = new ArrayList<>();
	private final List<String> libraryFiles = new ArrayList<>();
	/**
	 * Collects errors across every load until reset; each load's own errors also go to its
	 * ModuleLoadedParsingInfo.
	 */
	private final List<Object> errors = new ArrayList<>();
	private final List<Object> warnings = new ArrayList<>();
	/**
	 * Name-to-value overrides used by expandDefines before environment variables are consulted.
	 */
	private final Map<String, String> sysVars = new HashMap<>();
	private final StringBuilder output = new StringBuilder();

	private boolean slnMode;
	private boolean sdlMode;
	private String[] slnFilesExtension = new String[0];
	private boolean backTracking;
	private boolean incremental;
	private boolean verbose;
	private boolean tracing;
	private boolean allowErrors;
	/**
	 * Volatile because abort may be called from another thread while load is reading lines.
	 */
	private volatile boolean interrupted;
	/**
	 * The tree getAst answers: set by each load, then restored after imports load, or chosen by
	 * goToModule.
	 */
	private AST lastAST;
	private IAsComputedExecutionProvider asComputedExecutionProvider;
	private IRfManager rfManager;
	private IIdentifierIndexer indexer;
	private IFileFilter ignoreFileFilter;
	private IStringPool stringPool;
	private String topFile;
	private String ccDefaultFile;
	private String namespaceFile;
	private String currentFile;
	private String userPaths;
	private String modules;
	private String options;
	private String parserMode;
	private boolean flagAm;
	private boolean flagAn;
	private boolean debugMode;
	private boolean recoverErrors;
	private boolean multipleErrors;
	private boolean followImports = true;
	private boolean forceReturnAST;
	private boolean esvSaveAST;
	private boolean strict;
	private String slnDashfPath;
	/**
	 * Holds each loaded module's tree, which may be null, keyed by the name it was loaded under.
	 */
	private final Map<String, AST> moduleASTs = new HashMap<>();
	private final List<String> restoredModules = new ArrayList<>();
	/** The names defined and the macros defined by the modules loaded so far, in load order. */
	private final java.util.Set<String> defines = new java.util.HashSet<>();
	/**
	 * Shared with every EModuleParser through share; importsAhead removes the macros its
	 * look-ahead appends.
	 */
	private final List<EModuleParser.Macro> macros = new ArrayList<>();

	public EParser(String uid, IConsoleGrabber logger)
	{
		this.uid = uid;
		this.logger = logger;
	}

	public static String getVersion()
	{
		return VERSION;
	}

	public static void initLibrary(String root, int mode, boolean flag)
	{
		libraryRoot = root;
		libraryMode = mode;
	}

	public static IAsComputedExecutionPrintStream getAsComputedExecutionConsole()
	{
		IAsComputedExecutionPrintStream console = asComputedExecutionConsole;
		// Without a console set, messages print to standard output and the severity is dropped.
		return console != null ? console : (severity, message) -> System.out.println(message);
	}

	public void setAsComputedExecutionConsole(IAsComputedExecutionPrintStream console)
	{
		asComputedExecutionConsole = console;
	}

	public void setAsComputedExecutionProvider(IAsComputedExecutionProvider provider)
	{
		this.asComputedExecutionProvider = provider;
	}

	public IAsComputedExecutionProvider getAsComputedExecutionProvider()
	{
		return asComputedExecutionProvider;
	}

	public void setRfManager(IRfManager rfManager)
	{
		this.rfManager = rfManager;
	}

	public IRfManager getRfManager()
	{
		return rfManager;
	}

	/**
	 * Takes over the modes, paths, defines and helpers of another parser.
	 */
	public void setContextFrom(EParser parent)
	{
		slnMode = parent.slnMode;
		sdlMode = parent.sdlMode;
		slnFilesExtension = parent.slnFilesExtension;
		sysVars.putAll(parent.sysVars);
		asComputedExecutionProvider = parent.asComputedExecutionProvider;
		rfManager = parent.rfManager;
		ignoreFileFilter = parent.ignoreFileFilter;
		stringPool = parent.stringPool;
	}

	public boolean isSLNMode()
	{
		return slnMode;
	}

	public void setSLNMode(boolean slnMode)
	{
		this.slnMode = slnMode;
	}

	public boolean isSDLMode()
	{
		return sdlMode;
	}

	public void setSDLMode(boolean sdlMode)
	{
		this.sdlMode = sdlMode;
	}

	public void setSLNFilesExtension(String[] extensions)
	{
		this.slnFilesExtension = extensions != null ? extensions : new String[0];
	}

	public void addParsingListener(IParsingListener listener)
	{
		// A listener already registered is not added twice, so it is never notified twice per
		// event.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeParsingListener(IParsingListener listener)
	{
		listeners.remove(listener);
	}

	public void install(IIdentifierIndexer indexer)
	{
		this.indexer = indexer;
	}

	public void overrideSysVars(Map<String, String> overrideSysVars)
	{
		if (overrideSysVars != null)
		{
			sysVars.putAll(overrideSysVars);
		}
	}

	public void setIgnoreFileFilter(IFileFilter filter)
	{
		this.ignoreFileFilter = filter;
	}

	public void setStringPool(IStringPool pool)
	{
		this.stringPool = pool;
	}

	public void setBackTracking(boolean state)
	{
		backTracking = state;
	}

	/**
	 * Forgets the saved state file of the given module.
	 */
	public void removeESV(String fileName)
	{
		loadedModules.remove(fileName);
	}

	public void loadSource(String filter, int unused, boolean flag) throws EToolsException
	{
		// Iterates a copy, so the source list may change while the loads run; a null or empty
		// filter loads every source, otherwise only files whose path contains the filter text.
		for (String file : new ArrayList<>(sourceFiles))
		{
			if (filter == null || filter.isEmpty() || file.contains(filter))
			{
				loadFile(file);
			}
		}
	}

	public String getOutput(String unused, int unused2, boolean flag)
	{
		return output.toString();
	}

	public void setIncremental(String unused, int unused2, boolean state)
	{
		incremental = state;
	}

	public void setVerbose(String unused, int unused2, boolean state)
	{
		verbose = state;
	}

	public void setTracing(String unused, int unused2, boolean state)
	{
		tracing = state;
	}

	public void setAllowErrors(String unused, int unused2, boolean state)
	{
		allowErrors = state;
	}

	public List<Object> getErrors(String unused, int unused2, boolean flag)
	{
		return new ArrayList<>(errors);
	}

	public List<Object> getWarnings(String unused, int unused2, boolean flag)
	{
		return new ArrayList<>(warnings);
	}

	public void addSourceFile(String fileName, int unused, boolean flag)
	{
		sourceFiles.add(fileName);
	}

	public void addPredefinedFile(String fileName, int unused, boolean flag)
	{
		predefinedFiles.add(fileName);
	}

	public void addLibraryFile(String fileName, int unused, boolean flag) throws EToolsException
	{
		// The library must exist as a regular file when added, or nothing is recorded and the
		// error is thrown at once.
		if (!new File(fileName).isFile())
		{
			throw new EToolsException("Cannot find library file " + fileName, fileName, 0, "LIBRARY");
		}
		libraryFiles.add(fileName);
	}

	public void removeSource(String fileName, int unused, boolean flag)
	{
		// Also drops the module from the loaded set, so a later endLoad or import loads it again.
		sourceFiles.remove(fileName);
		loadedModules.remove(fileName);
	}

	public void parse(String fileName, BufferedReader reader, boolean flag) throws EToolsException
	{
		load(fileName, reader);
	}

	public void parseFile(String fileName, int unused, boolean flag) throws EToolsException
	{
		loadFile(fileName);
	}

	public AST getAst(String unused, int unused2, boolean flag)
	{
		return lastAST;
	}

	public List<String> getSymbols(String unused, int unused2, boolean flag)
	{
		return new ArrayList<>();
	}

	public void abort(String unused, int unused2, boolean flag)
	{
		// load checks this flag between lines, so the module being read ends with the lines read
		// so far; the next load clears it.
		interrupted = true;
	}

	/**
	 * Replaces the system variables ($NAME) the user overrode in the given text, then those of the environment.
	 */
	public String expandDefines(String text)
	{
		// Overrides are plain text replacements first: with ROOT set to /w, "$ROOT/a.e" becomes
		// "/w/a.e" before environment lookup.
		String result = text;
		for (Map.Entry<String, String> e : sysVars.entrySet())
		{
			result = result.replace("$" + e.getKey(), e.getValue());
		}
		java.util.regex.Matcher var = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(result);
		// Each remaining $NAME is replaced by the environment value, or left as written when the
		// variable is unset; quoteReplacement keeps $ and \ in values literal.
		return var.replaceAll(m -> java.util.regex.Matcher.quoteReplacement(System.getenv(m.group(1)) != null ? System.getenv(m.group(1)) : m.group()));
	}

	public void setTopFile(String topFile)
	{
		this.topFile = topFile;
	}

	public void setCcDefaultFile(String ccDefaultFile)
	{
		this.ccDefaultFile = ccDefaultFile;
	}

	/**
	 * The state file the loaded modules' list is saved to and restored from.
	 */
	public void setNamespaceFile(String namespaceFile)
	{
		this.namespaceFile = namespaceFile;
	}

	public String getNamespaceFile()
	{
		return namespaceFile;
	}

	/**
	 * The file the text parsed next stands for (null: the text names itself).
	 */
	public void setCurrentFile(String currentFile)
	{
		this.currentFile = currentFile;
	}

	public String getCurrentFile()
	{
		return currentFile;
	}

	public void setUserPaths(String userPaths)
	{
		this.userPaths = userPaths;
	}

	/**
	 * The modules loaded first, separated by blanks.
	 */
	public void setModules(String modules)
	{
		this.modules = modules;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}

	public void setFlagAm(boolean flagAm)
	{
		this.flagAm = flagAm;
	}

	public void setFlagAn(boolean flagAn)
	{
		this.flagAn = flagAn;
	}

	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	public void setRecoverErrors(boolean recoverErrors)
	{
		this.recoverErrors = recoverErrors;
	}

	public void setEnvironment(Map<String, String> environment)
	{
		overrideSysVars(environment);
	}

	public void setParserMode(String parserMode)
	{
		this.parserMode = parserMode;
	}

	public String getParserMode()
	{
		return parserMode;
	}

	/**
	 * Ends a load: the modules given with setModules, then the top file (or files), are loaded when they were not yet.
	 */
	public void endLoad() throws EToolsException
	{
		// Modules given with setModules come first, so they are loaded ahead of the top files.
		List<String> pending = new ArrayList<>();
		if (modules != null)
		{
			for (String module : modules.trim().split("\\s+"))
			{
				if (!module.isEmpty())
				{
					pending.add(module);
				}
			}
		}
		if (topFile != null && !topFile.isEmpty())
		{
			// the top file may name several modules, separated by blanks
			pending.addAll(java.util.Arrays.asList(topFile.trim().split("\\s+")));
		}
		for (String file : pending)
		{
			// Checked on each pass because loading one entry may already have loaded a later one
			// as an import.
			if (!loadedModules.containsKey(file))
			{
				loadFile(file);
			}
		}
	}

	/**
	 * Forgets every loaded module, error and warning.
	 */
	public void reset()
	{
		// Listeners, sources, configuration, clusterCount and restoredModules survive a reset;
		// only load results and the shared defines and macros are forgotten.
		loadedModules.clear();
		errors.clear();
		warnings.clear();
		lastAST = null;
		moduleASTs.clear();
		defines.clear();
		macros.clear();
		interrupted = false;
	}

	/**
	 * Loads the given module and the modules it imports; the listeners first hear how many modules
	 * the load reads (pre-load).
	 */
	public void loadModule(String fileName) throws EToolsException
	{
		PreLoadParsingInfo preLoad = new PreLoadParsingInfo(fileName);
		// The count is made before any loading, against the modules loaded at that point, so it
		// counts this file plus its unloaded imports.
		preLoad.setNofModules(countModules(fileName, new java.util.HashSet<>()));
		for (IParsingListener listener : listeners)
		{
			listener.parsing(preLoad);
		}
		loadFile(fileName);
	}

	/**
	 * How many modules loading the given file reads: the file, then (imports followed) each module it
	 * imports that is not loaded yet, once.
	 */
	private int countModules(String fileName, java.util.Set<String> seen)
	{
		// The seen set stops import cycles and counts a module imported twice only once; ignored
		// files count zero.
		if (ignoreFileFilter != null && ignoreFileFilter.ignore(fileName) || !seen.add(fileName))
		{
			return 0;
		}
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName, StandardCharsets.UTF_8)))
		{
			reader.lines().forEach(line -> text.append(line).append('\n'));
		}
		catch (IOException | java.io.UncheckedIOException e)
		{
			// An unreadable file counts zero here; the load itself reports the read error.
			return 0;
		}
		int count = 1;
		for (String imported : followImports ? importsAhead(fileName, text.toString()) : new ArrayList<String>())
		{
			// A module already loaded is not read again, so it adds nothing; with imports not
			// followed the count is 1.
			count += loadedModules.containsKey(imported) ? 0 : countModules(imported, seen);
		}
		return count;
	}

	/**
	 * The files of the modules the given text imports, read ahead of its load: the defines and macros
	 * of a module count from its load, not from this look ahead.
	 */
	private List<String> importsAhead(String fileName, String text)
	{
		// Saved so the look-ahead parse, which may add defines and macros, leaves the shared state
		// as it found it.
		java.util.Set<String> definedBefore = new java.util.HashSet<>(defines);
		int macrosBefore = macros.size();
		// the tree even of a module in error (a macro it uses may be defined by a module it imports)
		List<String> imports = imports(fileName, new EModuleParser(fileName, text, false, true, new ArrayList<>()).share(defines, macros).sln(slnMode)
				.parseModule(), null);
		// Together with the next line, this puts back exactly the names defined before: for {A}
		// before and {A, B} after, retainAll gives {A} and addAll restores anything removed.
		defines.retainAll(definedBefore);
		defines.addAll(definedBefore);
		// Macros are only ever appended, so cutting the list back to its old size removes the ones
		// the look-ahead added.
		macros.subList(macrosBefore, macros.size()).clear();
		return imports;
	}

	public void parseText(String fileName, BufferedReader reader) throws EToolsException
	{
		// A set current file names the text instead of the given name, so errors and the
		// loaded-module entry use it.
		load(currentFile != null ? currentFile : fileName, reader);
	}

	private void loadFile(String fileName) throws EToolsException
	{
		if (ignoreFileFilter != null && ignoreFileFilter.ignore(fileName))
		{
			return;
		}
		// Read errors are both recorded in errors and thrown, so callers see them either way.
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName, StandardCharsets.UTF_8)))
		{
			load(fileName, reader);
		}
		catch (IOException e)
		{
			EToolsException error = new EToolsException("Cannot read " + fileName + ": " + e.getMessage(), fileName, 0, "IO");
			errors.add(error);
			throw error;
		}
	}

	private void load(String fileName, BufferedReader reader) throws EToolsException
	{
		long start = System.currentTimeMillis();
		// A new load clears an abort aimed at an earlier one.
		interrupted = false;
		StringBuilder text = new StringBuilder();
		try
		{
			String line;
			// The loop ends at end of input or when abort sets interrupted, so an aborted module
			// keeps only its lines read so far.
			while ((line = reader.readLine()) != null && !interrupted)
			{
				text.append(line).append('\n');
			}
		}
		catch (IOException e)
		{
			EToolsException error = new EToolsException("Cannot read " + fileName + ": " + e.getMessage(), fileName, 0, "IO");
			errors.add(error);
			throw error;
		}
		// a UTF-8 byte-order mark is no part of the text
		String content = text.length() > 0 && text.charAt(0) == '\uFEFF' ? text.substring(1) : text.toString();
		// True when the file was loaded before, telling listeners this load replaces that module.
		boolean reset = loadedModules.containsKey(fileName);
		loadedModules.put(fileName, content);
		// the identifier index of the project (installed by the model) learns the names of the
		// module, so a references search reads only the files that hold the name
		if (indexer instanceof IIdentifierIndexerExtension) {
			((IIdentifierIndexerExtension) indexer).startFile(fileName, true);
			indexer.index(content, 1, 1, 0, false);
		}
		// Cleared so a listener asking getAst during ModuleStartedParsingInfo does not see the
		// previous module's tree.
		lastAST = null;
		for (IParsingListener listener : listeners)
		{
			listener.parsing(new ModuleStartedParsingInfo(fileName));
		}
		List<Object> moduleErrors = new ArrayList<>();
		Map<Integer, Comment> moduleComments = new HashMap<>();
		// as in e, the modules a module imports are loaded before it: their defines and macros count in it
		for (String imported : followImports ? importsAhead(fileName, content) : new ArrayList<String>())
		{
			if (!loadedModules.containsKey(imported))
			{
				loadFile(imported);
			}
		}
		// The tree may be null when the module has errors; moduleErrors may already hold errors
		// from the import look-ahead.
		lastAST = parseModule(fileName, content, moduleErrors, moduleComments);
		moduleASTs.put(fileName, lastAST);
		errors.addAll(moduleErrors);
		long duration = System.currentTimeMillis() - start;
		// as in e, the modules a module imports are loaded before it
		if (followImports && lastAST != null)
		{
			// Imports the tree names but the look-ahead did not find, for example ones a macro or
			// a define changes, are loaded now; unfound names become this module's errors.
			for (String imported : imports(fileName, lastAST, moduleErrors))
			{
				if (!loadedModules.containsKey(imported))
				{
					loadFile(imported);
				}
			}
			// The nested loads overwrite lastAST, so this module's own tree is taken back from
			// moduleASTs.
			lastAST = moduleASTs.get(fileName);
		}
		// Listeners get the text's MD5 and UTF-8 byte length, which lets them tell whether a
		// module changed.
		ModuleLoadedParsingInfo info = new ModuleLoadedParsingInfo(reset, fileName, lastAST, moduleErrors, new ArrayList<>(),
				moduleComments, md5(content), content.getBytes(StandardCharsets.UTF_8).length);
		info.setDuration(duration);
		// each module is a cluster of its own: it sees the modules loaded before it and itself
		info.setClusterIndex(clusterCount++);
		for (IParsingListener listener : listeners)
		{
			listener.parsing(info);
		}
	}

	/**
	 * Scans a module's text, then parses it when the scan found no error: the syntax tree, or null when
	 * the module has errors and neither the tree is asked for anyway nor errors are recovered; errors and
	 * comments go to the lists.
	 */
	private AST parseModule(String fileName, String content, List<Object> moduleErrors, Map<Integer, Comment> moduleComments)
	{
		// The scan stops at its first error, so by the time the grammar runs moduleErrors is empty
		// unless the scan failed.
		scan(fileName, content, moduleErrors, moduleComments);
		if (moduleErrors.isEmpty() || forceReturnAST || recoverErrors)
		{
			List<Object> grammarErrors = new ArrayList<>();
			// Grammar errors go to their own list so they can be kept out of the report when the
			// scan already failed.
			AST moduleAST = new EModuleParser(fileName, content, strict, multipleErrors, grammarErrors).share(defines, macros).computing(this).sln(slnMode).parseModule();
			// With a scan error and multipleErrors off, only the scan error is reported: one error
			// per module.
			if (moduleErrors.isEmpty() || multipleErrors)
			{
				moduleErrors.addAll(grammarErrors);
			}
			// recovering from errors, the statements the grammar read stay in the model
			return moduleErrors.isEmpty() || forceReturnAST || recoverErrors ? moduleAST : null;
		}
		// Reached when the scan found an error and neither forcing the tree nor recovering is on.
		return null;
	}

	/**
	 * The files of the modules the given module imports: a name is looked up next to
	 * the importing file, then in the user paths (and the SLN -f path), with ".e" added when the name has no extension (an SLN module keeps its own).
	 * A name found nowhere is an error of the module, added to moduleErrors when given.
	 */
	private List<String> imports(String fileName, AST module, List<Object> moduleErrors)
	{
		List<String> files = new ArrayList<>();
		// Only top-level statements are examined, and only import statements count; a null tree
		// gives no files.
		for (AST statement = module == null ? null : module.getFirstChild(); statement != null; statement = statement.getNextSibling())
		{
			if (statement.getType() != ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes.REGULAR_IMPORT_STATEMENT
					&& statement.getType() != ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes.CYCLIC_IMPORT_STATEMENT)
			{
				continue;
			}
			for (AST name = statement.getFirstChild(); name != null; name = name.getNextSibling())
			{
				// Each name may carry $NAME variables, which are expanded before the lookup; an
				// error message shows the name as written.
				File imported = findImport(fileName, expandDefines(name.getText()));
				if (imported != null)
				{
					files.add(imported.getPath());
				}
				else if (moduleErrors != null)
				{
					EToolsException error = new EToolsException("*** Error: Cannot find imported file '" + name.getText() + "' at line " + name.getLine()
							+ " in " + fileName, fileName, name.getLine(), "IMPORTED_FILE_NOT_FOUND");
					moduleErrors.add(error);
					// Also added to the parser-wide list, so getErrors reports it alongside the
					// module's other errors.
					errors.add(error);
				}
			}
		}
		return files;
	}

	private File findImport(String fromFile, String name)
	{
		// The extension is judged on the last path part: "lib/a" becomes "lib/a.e", while
		// "cfg/x.sln" and "v1.2/a" are left as written.
		String fileName = new File(name).getName().indexOf('.') >= 0 ? name : name + ".e";
		List<String> dirs = new ArrayList<>();
		// The importing file's own directory is searched first, then the user paths, then the SLN
		// -f path in SLN mode.
		File parent = new File(fromFile).getAbsoluteFile().getParentFile();
		if (parent != null)
		{
			dirs.add(parent.getPath());
		}
		for (String paths : new String[] { userPaths, slnMode ? slnDashfPath : null })
		{
			if (paths != null)
			{
				// Both path lists use the platform path separator, and empty entries are skipped.
				for (String dir : paths.split(File.pathSeparator))
				{
					if (!dir.isEmpty())
					{
						dirs.add(dir);
					}
				}
			}
		}
		File direct = new File(fileName);
		// An absolute name is checked only where it points; the search directories are not tried.
		if (direct.isAbsolute())
		{
			return direct.isFile() ? direct.toPath().normalize().toFile() : null;
		}
		for (String dir : dirs)
		{
			File candidate = new File(dir, fileName);
			if (candidate.isFile())
			{
				// one file imported through different relative paths is one module
				return candidate.toPath().normalize().toFile();
			}
		}
		return null;
	}

	/**
	 * Parses the text of the group as the given rule: "exp" (or any other rule name) reads one
	 * expression. Answers null, and logs the error when logging is on, when the text is no expression.
	 */
	public AST parseExpression(EGroup group, String rule, boolean logging)
	{
		try
		{
			// Always parsed with strict mode on and without multiple errors, and without the
			// shared defines and macros.
			return new EModuleParser(currentFile != null ? currentFile : uid, group.text, true, false, new ArrayList<>())
					.parseExpression(group.line, group.offset);
		}
		catch (EToolsException e)
		{
			if (logging && logger != null)
			{
				logger.console(e.getMessage());
			}
			// A bad expression is never thrown to the caller; it gives null, with the message
			// logged only when asked and a logger exists.
			return null;
		}
	}

	/**
	 * Reports all grammar errors of a module instead of only its first error.
	 */
	public void setMultipleErrors(String unused, int unused2, boolean state)
	{
		multipleErrors = state;
	}

	/**
	 * Loads the modules a loaded module imports.
	 */
	public void setFollowImports(String unused, int unused2, boolean state)
	{
		followImports = state;
	}

	/**
	 * Hands out the syntax tree of a module even when the module has syntax errors.
	 */
	public void setForceReturnAST(String unused, int unused2, boolean state)
	{
		forceReturnAST = state;
	}

	/**
	 * The path searched for SLN modules (-f), used for imports in SLN mode.
	 */
	public void setSLNDashfPath(String path, int unused, boolean flag)
	{
		slnDashfPath = path;
	}

	/**
	 * Makes the given loaded module (file name or module name) the one getAst answers.
	 */
	public void goToModule(String moduleName, int unused, boolean flag)
	{
		for (Map.Entry<String, AST> e : moduleASTs.entrySet())
		{
			// Matches the full key, the bare file name, or the bare name with ".e" added; with no
			// match the current tree is kept.
			if (e.getKey().equals(moduleName) || new File(e.getKey()).getName().equals(moduleName)
					|| new File(e.getKey()).getName().equals(moduleName + ".e"))
			{
				lastAST = e.getValue();
				return;
			}
		}
	}

	/**
	 * Saves the texts of the loaded modules with the state (saveState), so that restoring (restoreState) does not read the files again.
	 */
	public void setESVSaveAST(String unused, int unused2, boolean state)
	{
		esvSaveAST = state;
	}

	/**
	 * A statement or struct member the grammar does not know is a syntax error; in strict mode it stops the parse of its block, otherwise it is skipped.
	 */
	public void setStrictMode(String unused, int unused2, boolean state)
	{
		strict = state;
	}

	/**
	 * Saves the state of the loaded modules to the given file: their paths, with their texts when setESVSaveAST asked for it.
	 */
	public void saveState(String fileName, int unused, boolean flag) throws EToolsException
	{
		LinkedHashMap<String, String> state = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : loadedModules.entrySet())
		{
			// Without setESVSaveAST only the paths are stored, and restoreState reads those files
			// again from disk.
			state.put(e.getKey(), esvSaveAST ? e.getValue() : null);
		}
		// Java serialization of the map keeps load order, which restoreState relies on.
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(fileName)))
		{
			out.writeObject(state);
		}
		catch (IOException e)
		{
			throw new EToolsException("Cannot save " + fileName + ": " + e.getMessage(), fileName, 0, "IO");
		}
	}

	/**
	 * Restores the modules saved by saveState from the given file, loading each again (from its saved text when there is one).
	 */
	@SuppressWarnings("unchecked")
	public void restoreState(String fileName, int unused, boolean flag) throws EToolsException
	{
		Map<String, String> state;
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(fileName)))
		{
			// A file holding anything other than a map fails the cast and is reported as an IO
			// error.
			state = (Map<String, String>) in.readObject();
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			throw new EToolsException("Cannot restore " + fileName + ": " + e.getMessage(), fileName, 0, "IO");
		}
		// Cleared only after the file was read, so a failed restore keeps the previous list.
		restoredModules.clear();
		for (Map.Entry<String, String> e : state.entrySet())
		{
			restoredModules.add(e.getKey());
			if (e.getValue() != null)
			{
				// Each restored module is loaded as a normal load, so its imports are followed and
				// listeners are told.
				load(e.getKey(), new BufferedReader(new java.io.StringReader(e.getValue())));
			}
			else
			{
				loadFile(e.getKey());
			}
		}
	}

	/**
	 * The names of the modules the last restore (restoreState) loaded.
	 */
	public List<String> getRestoredModules(String unused, int unused2, boolean flag)
	{
		List<String> names = new ArrayList<>();
		for (String path : restoredModules)
		{
			names.add(new File(path).getName());
		}
		return names;
	}

	/**
	 * The full paths of the modules the last restore (restoreState) loaded.
	 */
	public List<String> getFullPathRestoredModules(String unused, int unused2, boolean flag)
	{
		return new ArrayList<>(restoredModules);
	}

	/**
	 * Scans the code blocks of a module: collects its comments and reports unbalanced brackets,
	 * unterminated strings and unclosed code blocks. Only the first error is reported.
	 */
	private void scan(String fileName, String content, List<Object> moduleErrors, Map<Integer, Comment> comments)
	{
		// The -1 keeps trailing empty lines, so line numbers match the text; line i is reported as
		// i + 1.
		String[] lines = content.split("\n", -1);
		boolean inCode = false;
		int codeStart = 0;
		// Each entry is the opening character and its line; push and poll work at the head, so
		// this is a stack of open brackets.
		java.util.ArrayDeque<int[]> brackets = new java.util.ArrayDeque<>();
		// The scan stops after the first line that produced an error.
		for (int i = 0; i < lines.length && moduleErrors.isEmpty(); i++)
		{
			int lineNo = i + 1;
			String line = lines[i];
			String trimmed = line.trim();
			if (!inCode)
			{
				// Text outside a code block is skipped entirely, so brackets and quotes there are
				// never checked.
				if (trimmed.startsWith("<'"))
				{
					inCode = true;
					codeStart = lineNo;
				}
				continue;
			}
			if (trimmed.startsWith("'>"))
			{
				// Brackets still open at the end of a block are each reported, since the block
				// closes them off.
				for (int[] open : brackets)
				{
					moduleErrors.add(syntaxError(fileName, open[1], "'" + (char) open[0] + "' is not closed before '>"));
				}
				brackets.clear();
				inCode = false;
				continue;
			}
			for (int k = 0; k < line.length(); k++)
			{
				char c = line.charAt(k);
				// A comment starts at -- or //, and the rest of the line is ignored; markers
				// inside a string are never seen because strings are skipped first.
				if ((c == '-' || c == '/') && k + 1 < line.length() && line.charAt(k + 1) == c)
				{
					// the comment's text, without its -- or // marker
					comments.put(lineNo, new Comment(line.substring(k + 2), lineNo, line.substring(0, k).trim().isEmpty()));
					break;
				}
				if (c == '"')
				{
					int end = k + 1;
					while (end < line.length() && line.charAt(end) != '"')
					{
						// A backslash skips the next character, so in "a\"b" the escaped quote
						// does not end the string.
						end += line.charAt(end) == '\\' ? 2 : 1;
					}
					// Strings must end on their own line; running past the end is an error.
					if (end >= line.length())
					{
						moduleErrors.add(syntaxError(fileName, lineNo, "unterminated string"));
						break;
					}
					// Moves to the closing quote; the loop's k++ then resumes just after it.
					k = end;
					continue;
				}
				if (c == '(' || c == '[' || c == '{')
				{
					brackets.push(new int[] { c, lineNo });
				}
				else if (c == ')' || c == ']' || c == '}')
				{
					int[] open = brackets.poll();
					// With no open bracket, expected is 0, which matches no closing character, so
					// the close is reported as unexpected.
					char expected = open == null ? 0 : open[0] == '(' ? ')' : open[0] == '[' ? ']' : '}';
					if (c != expected)
					{
						moduleErrors.add(syntaxError(fileName, lineNo, open == null ? "unexpected '" + c + "'"
								: "'" + c + "' does not close '" + (char) open[0] + "' of line " + open[1]));
					}
				}
			}
		}
		// A block still open at end of text is reported at the line of its opening marker, but
		// only when no earlier error was found.
		if (inCode && moduleErrors.isEmpty())
		{
			moduleErrors.add(syntaxError(fileName, codeStart, "code block opened with <' is not closed with '>"));
		}
	}

	private static EToolsException syntaxError(String fileName, int line, String message)
	{
		return new EToolsException("*** Error: " + message + " at line " + line + " in " + fileName, fileName, line, "SYNTAX");
	}

	private static byte[] md5(String content)
	{
		try
		{
			// Without MD5 support the digest is an empty array instead of a failure.
			return MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			return new byte[0];
		}
	}
}
