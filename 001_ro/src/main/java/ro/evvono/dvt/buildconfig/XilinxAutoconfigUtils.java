/*
 * Picks one Xilinx project file from the candidates in a XilinxProjectInfo, builds the parser for
 * that project type and runs its auto-configuration. A non-empty ISE file-name directive selects a
 * file by name, and a non-empty Vivado fileset directive is passed to the Vivado parser.
 * runAutoconfig and autoConfigure follow the same steps. They differ in how they read directives
 * (getInvocationDirectiveValue versus getDirectiveValue), in what they pass as the base path, and
 * in how they print to the console (println versus logMessage). In both, any exception becomes an
 * ERROR result of kind XILINX that carries its message.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XilinxAutoconfigUtils {
	
	public static final String LOG_PREFIX = "Autoconfig - Xilinx: ";

	/**
	 * Each constant holds the project file suffix used in console messages and the tool name used
	 * in error messages.
	 */
	public static enum XilinxProjectType {
		ISE_PROJECT(".xise", "ISE"),
		VIVADO_PROJECT(".xpr", "Vivado");

		/** Returns parser for project type or null if cannot create a parser */
		public XilinxProjectConfigParser getConfigParser(String project, File projectFile, String dvtBasePath, BuildConfigParser.AutoConfigParameters buildConfigOptions, DVTBuildConsole console, IProgressMonitor monitor) throws Exception {
			// Creates a new parser on each call. The parser's constructor may throw, and both
			// callers turn that into an ERROR result.
			if (this.equals(ISE_PROJECT)) {
				return new XilinxISEParser(projectFile, dvtBasePath, buildConfigOptions, console, monitor);
			}
			if (this.equals(VIVADO_PROJECT)) {
				return new XilinxVivadoParser(projectFile, dvtBasePath, buildConfigOptions, console, monitor);
			}
			 
			return null;
		}

		public String projectFileSuffix;
		public String toolName;
		
		XilinxProjectType(String projectFileSuffix, String toolName) {
			this.projectFileSuffix = projectFileSuffix;
			this.toolName = toolName;
		}
		
		public String getXilinxTool() {
			return toolName;
		}
	}
	
	/** Container for all information related to project configuration */
	public static class XilinxProjectInfo { 
		public XilinxProjectType projectType;
		public File[] files;
		public String[] fileNames;
		public String baseName;
		
		/**
		 * files must hold at least one element, or files[0] throws. baseName is the first file's
		 * name without its extension, so "top.xise" gives "top". fileNames stays null until
		 * setFileNames is called.
		 */
		public XilinxProjectInfo(File[] files, XilinxProjectType projectType) {
			this.baseName = FilenameUtils.getBaseName(files[0].getName());
			this.projectType = projectType;
			this.files = files;
		}
		
		public void setFileNames(String[] fileNames) {
			this.fileNames = fileNames;
		}
	}

	
	/**
	 * Runs the Xilinx autoconfig; any exception is logged and reported as an error result.
	 */
	public static AutoConfigResult runAutoconfig(IProject project, String dvtBasePath, XilinxProjectInfo projectInfo, 
			BuildConfigParser.AutoConfigParameters buildConfigOptions, DVTBuildConsole console, IProgressMonitor monitor) {
		try {
			File[] projectFiles = projectInfo.files;
			// An empty candidate array is reported through the catch block as an ERROR result
			// rather than returning EMPTY_RESULT.
			if (projectFiles.length == 0) {
				throw new Exception("No Xilinx " + projectInfo.projectType.toolName + " project files found!");
			}

			File projectFile = null;
			if (projectInfo.projectType == XilinxProjectType.ISE_PROJECT) {
				// The directive value is cast to String and then checked with isEmpty, so an empty
				// value means no file was requested.
				String requestedFile = (String) BuildConfigManager.getInvocationDirectiveValue(project, buildConfigOptions.invocation, IBuildConfigParserConstants.Directive.autoconfigIseXise); 
				if (!requestedFile.isEmpty()) {
					for (File xiseFile : projectFiles) {
						// Compares only the bare name of the canonical path. The loop does not
						// break, so if several candidates share that name, the last one is chosen.
						if (requestedFile.equals(FilenameUtils.getName(xiseFile.getCanonicalPath()))) {
							projectFile = xiseFile;
						}
					}
					// An unmatched request is not an error: it is reported, and selection falls
					// back to the default rules below.
					if (projectFile == null) {
						console.println("File specified using +dvt_autoconfig_ise_xise not found: " + requestedFile + ".\n" +
								"Configure using existing " + projectInfo.projectType.projectFileSuffix + " files.");
					}
				}
			}
			if (projectFile == null && projectFiles.length > 1) {
				console.println("Found multiple " + projectInfo.projectType.projectFileSuffix + " files:\n    " + DVTStringUtil.joinArray(projectFiles, "\n    "));
			}
			if (projectFile == null) {
				// Without an explicit match, the first candidate in array order is used.
				projectFile = projectFiles[0];
			}

			// Catches a null element in the array, which the fallback above could have picked.
			if (projectFile == null) {
				throw new Exception("Null project file!");
			}
			console.println("Using:\n    " + projectFile.getCanonicalPath());

			// Checked before the parser is built, so an unreadable file yields an ERROR result.
			if (!projectFile.canRead()) {
				throw new Exception("Project file " + projectFile.getCanonicalPath() + " not readable!");
			}
			
			XilinxProjectConfigParser configParser = projectInfo.projectType.getConfigParser(project.getName(), projectFile, dvtBasePath, buildConfigOptions, console, monitor);
			// No parser available for this project type
			if (configParser == null) {
				return AutoConfigResult.EMPTY_RESULT;
			}
			// The simulation set is applied before autoConfigure runs, so the parser sees it
			// during configuration.
			if (configParser instanceof XilinxVivadoParser) {
				String requestedVivadoSimSet = (String) BuildConfigManager.getInvocationDirectiveValue(project, buildConfigOptions.invocation, IBuildConfigParserConstants.Directive.autoconfigVivadoSimFileset);
				if (!requestedVivadoSimSet.isEmpty()) {
					((XilinxVivadoParser)configParser).setActiveSimulationSet(requestedVivadoSimSet);
				}
			}

			return configParser.autoConfigure(); 
		} catch (Exception e) {
			// The full exception goes to the log, but the console and the result carry only its
			// message.
			DVTLogger.INSTANCE.logError(LOG_PREFIX, e);
			console.println(LOG_PREFIX + e.getMessage());
			return new AutoConfigResult(AutoConfigResult.Status.ERROR, AutoConfigResult.AlgorithmKind.XILINX).addMessage(e.getMessage());
		}
	}


	/**
	 * Autoconfigures the build config parameters given a Xilinx project file.
	 * @param project The DVT project.
	 * @param mainProjectFolderName The name of the main folder
	 * @param xilinxProjectInfo The information about the Xilinx project to be parsed for configuring DVT.
	 * @return The auto-configuration status
	 */
	public static AutoConfigResult autoConfigure(IProject project, String mainProjectFolderName, XilinxProjectInfo xilinxProjectInfo, BuildConfigParser.AutoConfigParameters dvtAutoConfigVariables, DVTBuildConsole console, IProgressMonitor monitor) {
		try{
			File[] projectFiles = xilinxProjectInfo.files;

			if (projectFiles.length == 0) {
				throw new Exception("No Xilinx " +  xilinxProjectInfo.projectType.toolName + " project files found!");
			}
			
			File projectFileToUse = null;
			
			// for "+dvt_autoconfig_ise_xise". Enables one to choose the ISE XISE file in case
			// there are multiple XISE files
			if (XilinxProjectType.ISE_PROJECT == xilinxProjectInfo.projectType) {
				// Reads the directive through getDirectiveValue, unlike runAutoconfig.
				String xiseFileName = (String) BuildConfigManager.getDirectiveValue(project, dvtAutoConfigVariables.invocation, IBuildConfigParserConstants.Directive.autoconfigIseXise);

				if (!xiseFileName.isEmpty()) {
					// check specified XISE file name exists 
					for (File projectFile : projectFiles) {
						String fileName = FilenameUtils.getName(projectFile.getCanonicalPath());
						// As in runAutoconfig, the last candidate with a matching name wins.
						if (xiseFileName.equals(fileName)) {
							projectFileToUse = projectFile;
						}
					}
					
					if (null == projectFileToUse) {
						console.logMessage("File specified using +dvt_autoconfig_ise_xise not found: " + xiseFileName
								+".\nConfigure using existing " + xilinxProjectInfo.projectType.projectFileSuffix + " files.");
					}
				}
			}
			
			// if no file set to be used then warn if multiple files + use first
			if (null == projectFileToUse) {
				if (projectFiles.length > 1) {
					console.logMessage("Found multiple " + xilinxProjectInfo.projectType.projectFileSuffix + " files:\n    " + DVTStringUtil.joinArray(projectFiles, "\n    "));
				}
				
				// Falls back to the first candidate, after listing all of them when there are
				// several.
				projectFileToUse = projectFiles[0];
			}
			
			if (null == projectFileToUse) {
				throw new Exception("Null project file!");
			}

			console.logMessage("Using:\n    " + projectFileToUse.getCanonicalPath());
			
			if (! projectFileToUse.canRead()) {
				throw new Exception("Project file " + projectFileToUse.getCanonicalPath() + " not readable!");
			}

			// Passes mainProjectFolderName where getConfigParser expects its dvtBasePath argument.
			XilinxProjectConfigParser configParser = xilinxProjectInfo.projectType.getConfigParser(project.getName(), projectFileToUse, mainProjectFolderName, dvtAutoConfigVariables, console, monitor);

			if (null == configParser) {
				return AutoConfigResult.EMPTY_RESULT;
			}
			 
			// optional Vivado XSIM selection passed on to the Vivado parser
			if (configParser instanceof XilinxVivadoParser) {
				String vivadoXsimName = (String) BuildConfigManager.getDirectiveValue(project, dvtAutoConfigVariables.invocation, IBuildConfigParserConstants.Directive.autoconfigVivadoSimFileset);

				// An empty directive value leaves the parser's simulation set unchanged.
				if (!vivadoXsimName.isEmpty()) {
					 ((XilinxVivadoParser) configParser).setActiveSimulationSet(vivadoXsimName);  
				} 
			}
			
			return configParser.autoConfigure();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(LOG_PREFIX, e);
			// Logs the full exception, while the console shows only the message with the prefix.
			console.logMessage(LOG_PREFIX + e.getMessage());
			return new AutoConfigResult(AutoConfigResult.Status.ERROR, AutoConfigResult.AlgorithmKind.XILINX).addMessage(e.getMessage());
		}
	}
}
