package ro.evvono.dvt.altera.autoconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;

import tcl.lang.TclException;

/**
 * 
 * DVTTclInterp that parses the .qsf and .qip files into an
 * {@link AlteraAutoconfigModel}.
 *
 */
public class AlteraAutoconfigTCLInterp extends DVTTclInterp {

	/**
	 * Tcl variable holding the parent folder of the current qsf file
	 */
	private static final String qsfPathVariable = "::quartus(qsf_path)";

	/**
	 * Tcl variable holding the parent folder of the current qip file
	 */
	private static final String qipPathVariable = "::quartus(qip_path)";

	/**
	 * Current project
	 */
	private IProject project;

	/**
	 * Model that stores the files dependencies and monitors them in the Tcl
	 * interpreter
	 */
	private AlteraAutoconfigModel model;

	/**
	 * String that represents the information relevant to the current
	 * interpreter. Usually contains the current file that is being processed.
	 */
	private String infoText = "";

	public AlteraAutoconfigTCLInterp(IProgressMonitor monitor, IProject project, AlteraAutoconfigModel model) {
		super(monitor);
		this.project = project;
		this.model = model;
	}

	/**
	 * Processes a qsf/qip file, searches for its missing qip files and then
	 * processes its included files.
	 */
	public void processFile(final String fileName, final String parentPath, final BuildConfigParser.AutoConfigParameters altParams) {
		try {
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
			console.print("Processing file " + (new File(fileName).isAbsolute() ? fileName : Path.fromOSString(parentPath).append(fileName)));

			// Runs the file's Tcl commands first so the model knows its inclusions and unresolved
			// qip references before the search below reads them.
			runScripts(fileName, parentPath, this.project);

			Map<String, IPath> missingQips = model.getLibraryPaths(fileName);

			String compilationRoot = BuildConfigManager.getCompilationRoot(this.project, altParams.invocation);
			List<String> qip_search_paths = BuildConfigManager.getListAz(this.project, altParams.invocation);

			if ((qip_search_paths != null) && !(qip_search_paths.isEmpty())) {

				if ((missingQips != null) && (!missingQips.isEmpty())) {
					// Entries the search resolves are removed from missingQips, so the warning
					// loop below only reports qips still not found.
					searchQipFiles(fileName, missingQips, qip_search_paths, compilationRoot);
				}

				// Missing qips are only reported when search paths are configured; with none set,
				// this whole block is skipped and nothing is warned.
				if (missingQips != null) {
					for (String missingQipKey : missingQips.keySet()) {
						// Cancellation stops the warnings and also skips processing the included
						// files below.
						if (progressMonitor.isCanceled()) {
							return;
						}
						String buildConfigFilePath = BuildConfigManager.getActiveBuildConfigPath(this.project);
						String warningName = missingQipKey;
						console.print("*** " + "Warning: The following .qip file couldn't be found:" + "\n\t" + warningName + ".qip"
								+ System.lineSeparator() +

								"Either manually specify it " + buildConfigFilePath + " using:\n\t" + "+dvt_autoconfig_" + "quartus" + "_qip"
								+ "+/path/to/qip_dir/"
								+ fileName + ".qip" + "\n" + "or add the appropriate search directory in "

								+ buildConfigFilePath + " using:" + "\n\t" + "+dvt_autoconfig_" + "quartus" + "_qip_search_path" + "+/path/to/qip_dir"
								+ " " + "\n");
					}
				}
			}

			
			// QSF inclusions are processed before QIP inclusions; each call recurses through
			// processFile, so the walk is depth-first.
			processFileType(fileName, parentPath, altParams, AlteraFileType.QSF_FILE);			
			processFileType(fileName, parentPath, altParams,  AlteraFileType.QIP_FILE);

		} catch (IOException e) {
			DVTTclUtils.printMessage(
					"DVTTclInterp: " + e.getMessage(), getProject(), getDebugLevel(), DVTDebugKind.TCL_ERROR, false);
		}
	}

	/**
	 * 
	 * Writes a line in the given build console.
	 * @param console 
	 *            Console where the line should be written
	 * @param string
	 *            String to be written in the console
	 */
	public void writeLine(DVTBuildConsole console, String string) {
		console.print( string + "\n");
	}

	/**
	 * processes a qsf/qip file and all its inclusions
	 * 
	 * @param fileName
	 *            - Name of the file name
	 * @param parentPath
	 *            - Path to the parent folder of the qsf file
	 * @param altParams
	 *            - Auto-config parameters
	 * @param fileType
	 *            - type of the file to be processed            
	 */
	public void processFileType(String fileName, String parentPath, BuildConfigParser.AutoConfigParameters altParams, AlteraFileType fileType) {				
		
		try {
			// A null queue means the file has no inclusions of this type.
			Queue<IPath> paths = model.getPathsFor(fileName, fileType); 
			
			if (paths == null) {
				return;
			}					
			
			while (!paths.isEmpty()) {

				// Each polled path is removed from the queue, so every queued inclusion is
				// processed at most once per call.
				IPath path = paths.poll();
				// store the parent folder of the file in the Tcl variable so
				// that its commands can resolve paths relative to it
				IPath absoluteFilePath = path.toFile().isAbsolute() ? path : Path.fromOSString(parentPath).append(path);			
				IPath currentFolderPath = absoluteFilePath.removeLastSegments(1);	
				String fullPath = path.lastSegment();				
				// The variable is set before processFile so the included file's commands see its
				// own folder; nested calls overwrite it.
				setVar(getVariableName(fileType), currentFolderPath.toOSString(), 131072);
				setInfoText(fullPath);
				processFile(path.toOSString(), parentPath, altParams);

			}
			} catch(TclException e) {
				DVTTclUtils.printMessage(
						"DVTTclInterp: " + e.getMessage(), getProject(), getDebugLevel(), DVTDebugKind.TCL_ERROR,
						false);
			
		}
	}

	/**
	 * 
	 * Tries to find the .qip files in the specified search paths.
	 * 
	 * @param fileName
	 *            - name of the file to be processed
	 * @param missingQips
	 *            Map of missing qip files
	 * @param qipSearchPaths
	 *            List of search paths
	 * @param compilationRoot
	 * @throws IOException
	 */
	private void searchQipFiles(String fileName, Map<String, IPath> missingQips, List<String> qipSearchPaths,
			String compilationRoot) throws IOException {
		Set<String> missingQipsNames = missingQips.keySet();
		if ((missingQipsNames == null) || (missingQipsNames.isEmpty())) {
			return;
		}

		// One visitor is shared across all search paths; it records found locations as values in
		// missingQips.
		DVTQuartusMonitorFileVisitor visitor = new DVTQuartusMonitorFileVisitor(fileName, Path.fromOSString(compilationRoot),
				missingQips, this.model, progressMonitor);

		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());

		String prefix = "Searching for the following qip files: ";
		console.print(
				prefix + missingQipsNames.stream().limit(5).collect(Collectors.joining(", "))
						+ (missingQips.size() > 5 ? ", ..." : ""));
		DVTLogger.INSTANCE.logInfo(prefix + missingQipsNames.stream().collect(Collectors.joining(", ")));

		for (String currentSearchPath : qipSearchPaths) {

			if (progressMonitor.isCanceled()) {
				return;
			}

			// The literal "COMPILATION_ROOT" entry stands for the compilation root rather than a
			// folder of that name.
			if ("COMPILATION_ROOT".equals(currentSearchPath)) {
				currentSearchPath = compilationRoot;
			}

			// Stops searching further paths once every missing qip has been found.
			if (missingQips.isEmpty()) {
				return;
			}

			java.nio.file.Path searchPath = Paths.get(currentSearchPath);
			// No FOLLOW_LINKS option is passed, so symbolic links to directories are not followed;
			// depth is unlimited.
			Files.walkFileTree(searchPath, EnumSet.noneOf(FileVisitOption.class) /* Don't follow symlinks */,
					Integer.MAX_VALUE, visitor);

			// Found qips are added to the model and removed, so later search paths only look for
			// the ones still missing.
			Iterator<Map.Entry<String, IPath>> iterator = missingQips.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, IPath> entry = iterator.next();
				IPath foundPath = entry.getValue();
				if (foundPath != null) {
					model.addVerilogPath(foundPath, fileName);
					iterator.remove();
				}
			}
		}

	}

	@Override
	protected boolean isReady() {
		// The interpreter is ready if it has valid model
		if (model != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void beforeEval() {
		// Register the Quartus commands
		for (DVTQuartusCommandType commandKind : DVTQuartusCommandType.values()) {
			// Commands are re-registered before every evaluation, each bound to the current model.
			registerCommand(commandKind.createCommand(model));
		}
	}

	@Override
	protected void afterEval() {
	}

	@Override
	protected void reportError(String errorMessage, int lineNumber, String errorType) {

		if (model == null) {
			return;
		}
		DVTProblem problem = new DVTProblem(model.getProject(), TclProblemKinds.tclGenericError, errorType, false,
				lineNumber + 1, new String[] { errorMessage });
		problem.setSeverity(Severity.ERROR);

		problem.setToConsole(true);
		DVTProblemManager.getInstance().addProblem(problem);
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public int getDebugLevel() {
		return 6;
	}

	@Override
	public void handleError(Exception e, String filePath, int lineNumber, String debugLevel) {
	}

	/**
	 * @param fileType
	 *            - Type of the altera file
	 * @return the string representation of the variable to be used when
	 *         referencing the current file
	 */
	public String getVariableName(AlteraFileType fileType) {
		switch (fileType) {
		case QIP_FILE:
			return AlteraAutoconfigTCLInterp.qipPathVariable;
		case QSF_FILE:
			return AlteraAutoconfigTCLInterp.qsfPathVariable;
		default:
			// Any type other than QIP or QSF maps to an empty variable name.
			return "";
		}
	}

	/**
	 * @return a string for registering the values of the information text
	 */
	public String registerPutsCommand() {
		return this.infoText;
	}

	/**
	 * Sets the informative text of the Tcl Interpreter
	 * 
	 * @param text
	 *            - String that represents relevant information to the current
	 *            state of the interpreter
	 */
	public void setInfoText(String text) {
		this.infoText = text;
	}

	/**
	 * @return true if the parent model is in verbose mode, false otherwise
	 */
	@Override
	public boolean isDebugEnabled() {
		return (model == null) ? false : model.isVerbose();
	}
}
