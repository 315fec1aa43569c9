package ro.evvono.edt.base.builders;

import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.IParsingInfo;
import ro.evvono.etools.eparser.IParsingListener;
import ro.evvono.etools.eparser.ModuleLoadedParsingInfo;
import ro.evvono.etools.eparser.ModuleStartedParsingInfo;

/**
 * Common utilities to be used when running a full build or an incremental build.
 */
public class EBuilderUtils {

	/**
	 * Receives status messages and progress updates from the build methods.
	 */
	public static interface IBuildStatusProvider {

		/**
		 * Makes UI preparations for beginning the parsing
		 */
		public abstract void beginParsing();
		
		/**
		 * Shows the provided message inside the parsing window area
		 * @param message a string
		 */
		public abstract void showMessage(final String message);

		/**
		 * Begins a task of the specified kind.
		 * @param taskName the id to be set
		 * @param totalWork the total work to set
		 */
		public abstract void startTask(String taskName, int totalWork);

		/**
		 * Begins a subtask of the specified kind.
		 * @param taskName the id to be set
		 * @param totalWork the total work to set
		 */
		public abstract void startSubTask(final String taskName, int totalWork);

		/**
		 * Writes another line in the log.
		 * @param message the message to write
		 */
		public abstract void appendLog(String message);

		/**
		 * Reports an error.
		 * @param displayMessage a message to optionally display in the UI
		 */
		public abstract void reportError(String displayMessage);

		/**
		 * Reports advancement in the current task.
		 * 
		 * @param work the advancement done
		 */
		public abstract void advance(int work);

		/**
		 * Checks if the user canceled the process
		 * @return true if it was canceled, false otherwise
		 */
		public abstract boolean isCancelled();

		/**
		 * Sets the total work from current task
		 */
		public abstract void setTotalWork(int workToBeDone);

		/**
		 * Sets the current processed file
		 * @param file
		 * @param filePosition 
		 */
		public abstract void setCurrentFile(ParserPath file, int filePosition);

		/**
		 * Finishes the progress indication (cleans up)
		 */
		public abstract void finish();

		/**
		 * Set system progress amount
		 */
		public abstract void setProgress(int complete);
		
		/**
		 * Sets the progress details operation
		 */
		public abstract void setSubTask(String name);

		/**
		 * Clear UI elements
		 */
		public abstract void resetUi();

		/**
		 * Show the first message after starting the parser
		 */
		public abstract void showPreparing();

		/**
		 * Prepares the given parser before a file of the project is parsed
		 */
		public abstract void prepareParser(EParser p2, IEProject project);

		/**
		 * Called after a file was parsed
		 */
		public abstract void endParsing();

		/**
		 * Called before each test file is loaded
		 */
		public abstract void beginFile();
		
		/**
		 * Sets the name of the module currently being parsed
		 */
		public abstract void setCurrentModule(String module);
		
	}

	/**
	 * Collapses any whitespace around "=" into one space, so "A = 1" and "A=1" both become "A 1"
	 * before the name is split off.
	 */
	private static final Pattern ASSIGNMENT_PATTERN = Pattern.compile("\\s*=\\s*");

	/**
	 * Performs full parse and code-gen sequence.
	 * 
	 * @param plugin
	 *          The plugin class instance
	 * @param statusMessageProvider
	 *          a way to provide status messages to the caller
	 * @param listener
	 *          the parsing listener for passing message to Console View
	 * @param parser
	 *          the parser instance
	 * @param parseData
	 *          the parsing data object
	 * @param isInc
	 *          true for incremental build, false for full build
	 * @return "true" if the process was completed, "false" if it was cancelled
	 */
	public static boolean parseProject(final IEPluginConfig plugin,
			final IBuildStatusProvider statusMessageProvider, IParsingListener listener,
			EParser parser, final IEProject parseData, boolean isInc) {

		// Create the parsing status listener (displays progress info in parsing window)
		IParsingListener parsingStatusListener = createStatusListener(plugin, statusMessageProvider);
		
		// The false argument is passed as is; the unit properties supply every file name and
		// define used below.
		CompilationUnitProperties cups  = parseData.getCompilationUnitProperties(false);
		
		String sourcesFileName = cups.getSourcesFileName();
		
		String slSourcesFileName = cups.getSlSourcesFileName();

		List<ParserPath> testFiles = cups.getTestFiles();
		// With at least one test file, the project source is loaded from a "_top" copy, and each
		// test file is parsed on top of it below.
		final boolean testFilesMode = !testFiles.isEmpty();

		// The same path names the file copied to "<path>_top" and the library file added after the
		// parse.
		String sourceFileOrRootDirToParse = parseData.getSourcePath().toOSString();
		statusMessageProvider.setProgress(0);

		// -- Handle incremental build
		try {
			// The console listener is attached first, and every return path below removes it
			// again; a new early return must do the same.
			parser.addParsingListener(listener);
			AbstractEModelManager modelManager = plugin.getModelManager();
			modelManager.attachParser(parser);
			modelManager.initParser(parser);
			if (isInc) {
				statusMessageProvider.showPreparing();
				PePe.addSourceFile(parser, sourcesFileName);
				if (DVTUtilsCommon.INSTANCE.isInSLNMode(plugin)){
					PePe.addPredefinedFile(parser, slSourcesFileName);
				}
				
				// The "_top" copy is only created when missing, so an existing copy is reused even
				// if the source has changed since.
				File fileTest = new File(sourceFileOrRootDirToParse + "_top");

				if (!fileTest.exists()) {
					Files.copy(new File(sourceFileOrRootDirToParse), fileTest);
				}
				
				if (testFilesMode) {
					// In test mode the "_top" copy is loaded, matching the library file that a
					// full build added in test mode.
					PePe.loadSource(parser, sourceFileOrRootDirToParse + "_top");
				}else {
					PePe.loadSource(parser, sourceFileOrRootDirToParse);
				}
				
				// The AST is fetched before the cancel check, so a cancel that arrives during the
				// load is still seen.
				PePe.getAst(parser);
				if (statusMessageProvider.isCancelled()) {
					parser.removeParsingListener(listener);
					return false;
				}
			} else {
				
				// -- Handle full build
				if (statusMessageProvider.isCancelled()) {
					parser.removeParsingListener(listener);
					return false;
				}
				// Sources and predefined files are registered before the fake top file is parsed,
				// in the same order as the incremental branch.
				PePe.addSourceFile(parser, sourcesFileName);
				if (DVTUtilsCommon.INSTANCE.isInSLNMode(plugin)) {
					PePe.addPredefinedFile(parser, slSourcesFileName);
				}
				
				String fakeTopFileName = parseData
						.getFakeTopPath(0).toOSString();
				String patchMacroFileFunName = parseData.getPatchMacroPath(
						0).toOSString();
				// The fake top file imports the patch macro file by path, so both files are
				// written before parsing starts.
				String fakeTopContents = buildPatchContent(plugin, parseData,
						patchMacroFileFunName, cups.getExtraImports());

				// Write the contents of the patch macro file
				StringBuilder macro_eContent = new StringBuilder();
				// The generated macro file is e code wrapped in "<'" and "'>"; user defines come
				// first, then the two internal DVT_PATCH defines.
				macro_eContent.append("<'\n\n");
				macro_eContent.append(buildDefineBlock(cups.getDefines()));
				macro_eContent.append("#define DVT_INTERNAL_PATCH;\n");
				macro_eContent.append("#define DVT_PATCH;\n\n");
				macro_eContent.append("'>\n\n");
				writeFile(patchMacroFileFunName, macro_eContent.toString());
				
				writeFile(fakeTopFileName, fakeTopContents);
				try {
					statusMessageProvider.beginParsing();
					statusMessageProvider.prepareParser(parser, parseData);
					// The progress listener is attached only around parseFile; the finally block
					// detaches it even when parsing throws.
					parser.addParsingListener(parsingStatusListener);
					PePe.parseFile(parser, fakeTopFileName);
				} catch (EToolsException e) {
				} finally {
					parser.removeParsingListener(parsingStatusListener);
					statusMessageProvider.endParsing();
				}
				
				PePe.getAst(parser);
				if (statusMessageProvider.isCancelled()) {
					parser.removeParsingListener(listener);
					return false;
				}
				
				if (testFilesMode){ 
					// In test mode the "_top" copy becomes the library file, so test files can be
					// parsed against it.
					PePe.addLibraryFile(parser, sourceFileOrRootDirToParse + "_top");
				}else {
					PePe.addLibraryFile(parser, sourceFileOrRootDirToParse);
				}
			}
			
		} catch (EToolsException e) {
		} catch (Exception e) {
			// EToolsException is swallowed without logging, while other failures are logged; the
			// test-file loop still runs in both cases.
			DVTLogger.INSTANCE.logError(e);
		}

		// Progress for the project parse is closed here, before any test-file progress starts.
		statusMessageProvider.finish();

		if (testFilesMode) {
			int numberOfTestFiles = testFiles.size();
			statusMessageProvider.setTotalWork(numberOfTestFiles);
			statusMessageProvider.startSubTask("Loading test files ...",numberOfTestFiles); // total work to do
			statusMessageProvider.setSubTask("Loading test files ...");
			// Cancellation is checked once per test file, so a file that is already being parsed
			// finishes first.
			for (int i = 0; i < testFiles.size(); i++) {
				ParserPath testPath = testFiles.get(i);
				if (statusMessageProvider.isCancelled()) {
					parser.removeParsingListener(listener);
					return false;
				}
				statusMessageProvider.setCurrentFile(testPath, i);
				statusMessageProvider.setSubTask("Loading test "+testPath+" ...");
				statusMessageProvider.beginFile();
				try {
					// Test 0 is parsed on the state left by the project parse. Test 1 reloads the
					// "_top" copy. Later tests call loadSource with a null filter.
					if (i != 0){
						if (i == 1){ 
							PePe.loadSource(parser, sourceFileOrRootDirToParse+"_top");
						}else
							PePe.loadSource(parser, null);
					}				
					statusMessageProvider.beginParsing();
					statusMessageProvider.prepareParser(parser, parseData);
					parser.addParsingListener(parsingStatusListener);
					PePe.parseFile(parser, testPath.path);
				} catch (EToolsException e) {
				} finally {
					// endParsing runs before the listener is removed here, the opposite of the
					// order used in the full build; both happen even if parseFile throws.
					statusMessageProvider.endParsing();
					parser.removeParsingListener(parsingStatusListener);
				}
				PePe.getAst(parser);

				try {
					if (i == 0){ 
						// Only after the first test file is the plain source added as a library
						// file, so it never happens when the list is empty.
						PePe.addLibraryFile(parser, sourceFileOrRootDirToParse);
					}
				} catch (EToolsException e) {
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				// Each file advances progress by one, matching the total work of numberOfTestFiles
				// set above.
				statusMessageProvider.advance(1);
			}
		}

		try {
			if (testFilesMode){ 
				// After the test files, the plain source is loaded back so the parser ends on the
				// project source and not on the "_top" copy.
				PePe.loadSource(parser, sourceFileOrRootDirToParse);
			}			
		} catch (EToolsException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		parser.removeParsingListener(listener);
		return true;
	}

	///////////////////////////////////////////////////////////////////////
	// / Private methods
	///////////////////////////////////////////////////////////////////////

	/**
	 * Creating a parser listener that updates the progress dialog
	 * 
	 * @return the listener instance
	 */
	private static IParsingListener createStatusListener(
			final IEPluginConfig plugin, final IBuildStatusProvider buildStatusProvider) {
		// The listener keeps a stack of non-predefined modules so the status shows the innermost
		// module still open.
		IParsingListener listener = new IParsingListener() {

			Deque<String> modulesStack = new ArrayDeque<>();

			@Override
			public void parsing(IParsingInfo parsingInfo) {
				// Kind 2: module parsing started, kind 3: module loaded
				if (parsingInfo.getKind() == 2) {
					// Modules whose name starts with the plugin's predefined prefix are skipped on
					// both start and load, which keeps pushes and pops paired.
					if (!((ModuleStartedParsingInfo) parsingInfo).getModuleName().startsWith(plugin.getPredefinedModulePrefix())) {
						String module = ((ModuleStartedParsingInfo) parsingInfo).getModuleFullName();
						modulesStack.push(module);
						buildStatusProvider.setCurrentModule(module);
					}
				} else if (parsingInfo.getKind() == 3) {
					if (!(((ModuleLoadedParsingInfo) parsingInfo).getModuleName().startsWith(plugin.getPredefinedModulePrefix()))) {
						// This pop assumes a matching start event was seen; a load event with no
						// start on the stack makes ArrayDeque throw NoSuchElementException.
						modulesStack.pop();
						if (!modulesStack.isEmpty()) {
							// When the stack becomes empty, the last module name stays shown.
							buildStatusProvider.setCurrentModule(modulesStack.peek());
						}
					}
				}
			}
		};
		return listener;
	}

	///////////////////////////////////////////////////////////////////////
	// / Public helpers
	///////////////////////////////////////////////////////////////////////

	/**
	 * Writes specified contents into the specified file
	 * 
	 * @param fullPath
	 *          the full path to the file where to write the contents
	 * @param content
	 *          the contents to be written
	 */
	public static void writeFile(String fullPath, String content) {
		
		// The false flag is passed as is to the writer; callers pass whole generated contents.
		DVTFileUtils.getInstance().writeFile(new File(fullPath), content, false);
	}

	/**
	 * Builds the contents of the patch top file
	 * 
	 * @param plugin the plugin instance
	 * @param parseData
	 *          used for getting the project
	 * @param patchMacroFileName
	 *          the macro file to be imported
	 * @param extraFilesToImport
	 *          a list (or null if none) of names of extra files to be imported with
	 *          "import" instruction
	 * @return the contents
	 */
	public static String buildPatchContent(final IEPluginConfig plugin, final IEProject parseData,
			final String patchMacroFileName,  final Collection<ParserPath> extraFilesToImport) {
		StringBuilder builder = new StringBuilder();
		builder.append("<'\n\n");

		// Code-gen macros from the build config come before the macro import, so they are defined
		// first.
		String codeGenMacros = BuildConfigManager.getCodeGenMacros(parseData.getProject());
		builder.append(codeGenMacros);

		// No newline follows this import, so the next appended text continues on the same line.
		builder.append("import ").append(patchMacroFileName).append(";");
		
		if (DVTUtilsCommon.INSTANCE.isInSLNMode(plugin)){
		 builder.append("#define sml_config_file_info_table csv_to_table;\n\n");
		}

		// An optional project patch file ".dvt/dvt_patch.e" is imported only if it exists on disk.
		IPath patchFilePath = parseData.getProject().getLocation().append(".dvt/dvt_patch.e");
		if (patchFilePath.toFile().exists()) {
			builder.append("import " + patchFilePath.toOSString() + ";\n\n");
		}

		RfPredefinedCodeLoader.importPredefinedFiles(parseData, builder);

		builder.append("\n\n");
		if (extraFilesToImport != null) {
			AbstractEModelManager modelManager = plugin.getModelManager();
			for (ParserPath file : extraFilesToImport) {
				// Each extra import is also registered with the model manager, not only written
				// into the file text.
				modelManager.registerImport(file);
				builder.append("import ").append(file).append(";\n");
			}
		}
		builder.append("\n'>");

		return builder.toString();
	}
	
	/**
	 * Builds the "#define"s contents from the specified collection.
	 * Each element in the collection has to be a valid assignment like "name=value" where the value is optional.
	 * @param defines the data
	 * @return the contents
	 */
	private static String buildDefineBlock(Collection<String> defines){
		StringBuilder sb = new StringBuilder();
		// Lines end with the platform separator, so the generated text differs between operating
		// systems.
		String lineSeparator = System.getProperty("line.separator");
		// A null or empty collection gives an empty string, with no trailing blank line.
		if (defines == null || defines.isEmpty()){
			return sb.toString();
		}
		
		/* A map of the defines, so that duplicated names are kept once */
		Map<String, String> map = new LinkedHashMap<String, String>(); 
		
		for (String item : defines) {
			// Example: " FOO = bar baz " becomes "FOO bar baz", giving name "FOO" and value "bar
			// baz"; "FOO" alone gives an empty value.
			item = DVTStringUtil.replaceAll(ASSIGNMENT_PATTERN, item, " ").trim();
			
			// Extract the define name
			StringBuilder defineNamePart = new StringBuilder();
			for (int i = 0; i < item.length(); i++) {
				char c = item.charAt(i);
				if (Character.isWhitespace(c)){
					break;
				}
				defineNamePart.append(c);
			}

			// Extract define value part: the item without the name of the define
			String defineValuePart = item.substring(defineNamePart.length()).trim();
			
			// For a duplicate name the later value wins, while the entry keeps the position where
			// the name first appeared in the LinkedHashMap.
			map.put(defineNamePart.toString(), defineValuePart);
		}
		
		for (Map.Entry<String, String> entry :   map.entrySet() ) {
			String define = entry.getValue();
			
			sb.append("#define ").append(entry.getKey());
			
			if (define != null && !define.isEmpty()){
				sb.append(" ").append(define);
			}
			
			sb.append(";").append(lineSeparator);
		}
		
		sb.append(lineSeparator);
		
		return sb.toString();
	}
	
}
