package ro.evvono.vhdldt.builders;

import antlr.Token;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PrecompileGlobalMode;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.ui.persistenttask.PersistentTaskManager;

/**
 * Helpers for the VHDL build: parsing every build invocation and copying bundled extension files
 * into the project.
 */
public class VhdlBuilderUtils {
	public interface IBuildStatusProvider {	
		public void logInvocationDone(String message);
		public void beginFileParse();
		public void endFileParse();
		public int getProgress();
		public boolean isCancelled();
		public void logMessage(String message);
		public void setCurrentFile(String filePath);
		public void prepareParser();
		public void initParser(VhdlAMS parser, IProject currentProject,
				boolean b);
		public void setInvocationIndex(int i);
		public void endInvocation(int i);
	}
	
	/**
	 * This method is called to parse all invocations
	 * 
	 * @param status	The status aggregator that handles messages
	 * @param parser	The parser to use
	 * @param project	The RfProject object
	 * @param exclPaths	A set of paths passed on to the parser
	 * @param useCodeComments 	Code comments preferences
	 */
	public static boolean compileInvocations(IBuildStatusProvider status,
			VhdlAMS parser, RfProject project, Set<String> exclPaths,
			List<CustomPragma> customPragmasList,DVTCodeCommentsPreferences useCodeComments, int compileId)
	{
		// Maps each parsed file to the indexes of every invocation that compiled it, so a file
		// listed twice collects both indexes.
		Map<ParserPath, Set<Integer>> invTracking = new HashMap<ParserPath, Set<Integer>>();
		try {
			IProject currentProject = project.getProject();
			if (currentProject == null)
				return false;

			// Elaboration is configured before any file is parsed, so every invocation uses the
			// same setting.
			project.setElaborationEnabled(BuildConfigManager.getIncrementalElaborationKind(currentProject));

			List<Invocation> invList = BuildConfigManager.getInvocations(currentProject);
			if (invList == null || invList.isEmpty())
				return false;

			Set<String> activePaths = PersistentTaskManager.getInstance().getIgnoredFiles();
			boolean useParallel = PersistentTaskManager.getInstance().isEnabledByDefault();
			boolean isReports = PersistentTaskManager.getInstance().isAsynchronous();
			
			// Increases by one for every file parsed across all invocations; it serves as the file
			// id for parseFile and for the build file mapping.
			int fCount = 0; //total number of compiled files
			int present = 0;
			
			invocLoop : for (int invIndex = 0; invIndex < invList.size(); invIndex++) {
				Invocation inv = invList.get(invIndex);
				LanguageSyntax languageSyntax = null;
				ToolCompat toolCompat = inv.getToolCompat();
				status.setInvocationIndex(invIndex);
				// In this global precompile mode each invocation is skipped without calling
				// endInvocation, but setInvocationIndex has already run.
				if (BuildConfigManager.getPrecompileGlobalMode(currentProject) == PrecompileGlobalMode.XILINX_ALTERA_SAVE)
					continue invocLoop;

				List<BuildConfigProperty> rlp = BuildConfigManager.getLanguageProperties(inv, LanguageKind.VHDL);
				
				SkipCompileFilter cf = BuildConfigManager.getSkipCompileFilterFor(currentProject, inv);
				
				//Report invocations that have nothing to compile
				if (rlp.isEmpty()) {
					// The first invocation is reported as implicit when it has no VHDL properties;
					// later empty ones are reported as having nothing to compile.
					if (invIndex == 0) {
						status.logMessage("*** Invocation #" + (invIndex+1) + "***" + '\n'
								+ "*** Implicit invocation - nothing to compile" + '\n'
								+ "*** Done parsing invocation #" + (invIndex+1));
					} else {
						status.logMessage("*** Invocation #" + (invIndex+1) + "***" + '\n'
								+ "*** Nothing to compile" + '\n'
								+ "*** Done parsing invocation #" + (invIndex+1));
					}
					status.endInvocation(invIndex);
					continue invocLoop;
				}
				
				project.setToolCompat(toolCompat);
				status.logMessage("*** Invocation #" + (invIndex+1) + "***");
				long startTime = System.currentTimeMillis();
				
				for (int jCount = 0; jCount < rlp.size(); jCount++) {
					BuildConfigProperty configProperty = rlp.get(jCount);
					
					// The syntax is read from every property, and files without one default to
					// VHDL 1076-2000.
					languageSyntax = (LanguageSyntax) configProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$
					if (languageSyntax == null)
						languageSyntax = LanguageSyntax.VHDL_1076_2000;
					
					//only file properties are compiled
					if (configProperty.getKind() == BuildConfigProperty.PATH) {
						//verify if interrupted
						if (status.isCancelled())
							return false;
						
						//first compute the file path 
						String fpath = configProperty.getValue();
						// The path is first made cross-platform and then substituted; if the
						// substitution returns null, the file is skipped without being counted.
						fpath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(fpath);
						fpath = DVTUtilsCommon.INSTANCE.getFileSubstitute(currentProject, fpath);
						
						if (fpath != null) {
							// Clears the model's earlier state for this path before it is parsed
							// again.
							VhdlModelManager.getInstance().forgetPath(fpath);
							
							// Holds the parser lock for the whole prepare, parse and mapping
							// sequence so another thread cannot reinitialize the parser partway
							// through.
							synchronized (parser) {
								try {
									// An interrupted parser ends the whole build with true, not
									// false, leaving the remaining invocations unparsed.
									if (parser.isCanceled()) {
										return true;
									}
									fCount++;
									
									status.beginFileParse();
									status.prepareParser();
									status.initParser(parser, currentProject, false);
									status.setCurrentFile(fpath);

									//keep track of the paths that have been analyzed under an invocation
									ParserPath pruPath = new ParserPath(fpath); 
									Set<Integer> tgSet = invTracking.get(pruPath);
									if (tgSet == null) {
										tgSet = new HashSet<Integer>();
										invTracking.put(pruPath, tgSet);
									}
									tgSet.add(inv.getIndex());
									
									//compile the file
									parser.parseFile(fpath, inv.getLibName(), languageSyntax,
											project, null, false, fCount, invIndex + present, compileId,
											exclPaths, customPragmasList, useCodeComments, activePaths,
											isReports, useParallel, cf, BuildConfigUtils.hasVendorLibrariesUpChain(inv));
									
									//remember where the file was specified in the build configuration
									Token firstToken = (Token) configProperty
											.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$
									if (firstToken != null)
										project.addBuildFileMapping(fCount, firstToken.getFilename(),
												firstToken.getLine());
								} catch (Exception e) {
									// A failure in one file is logged and the loop moves on to the
									// next file; endFileParse still runs in the finally block.
									DVTLogger.INSTANCE.logError(e);
								} finally {
									status.endFileParse();
								}
							}
						}
					}
				} //for
				// The reported time covers only this invocation, measured from the start of its
				// first file.
				status.logInvocationDone("Done invocation #" + (invIndex+1) + " [" +
								(System.currentTimeMillis() - startTime) +
								" ms]");
				status.endInvocation(invIndex);
			} //for
		} catch (Exception e) {
				// Any other failure stops all invocations and reports the build as failed.
				DVTLogger.INSTANCE.logError(e);
				return false;
		}
		return true;
	} //end compileInvocations()
	
	

	/**
	 * The path of a predefined library source (std or ieee, one per standard), copied out of the
	 * resources beside RfProject into the project's extensions path; null when the program does
	 * not ship that file, and the library is then not parsed.
	 */
	public static String getPredefinedFilePath(IProject project, String fileName) {
		if (RfProject.class.getResource(fileName) == null) {
			return null;
		}
		return extractExtension(project, fileName);
	}

	/**
	 * Copies an extension resource into the project's extensions path and returns its location
	 * 
	 * @param currentProject
	 *            The project we are building
	 * @return The location of the extension
	 * */
	public static String extractExtension(IProject currentProject, String featureLocation) {
		// Kept outside the try block so the catch can log the resource path; it is still null if
		// the failure happens before the URL is resolved.
		String path = null;
		Writer writer = null;
		BufferedReader reader = null;

		try {
			IPath pathExtension = RfProject.getExtensionsPath(currentProject, featureLocation);
			// The target file is opened before the resource is looked up, so it is created or
			// truncated even if the resource cannot be read.
			writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(
					pathExtension.toOSString())), IDVTConstants.Utf8Charset));
			URL url = RfProject.class.getResource(featureLocation);
			path = url.getPath();
			reader = new BufferedReader(new InputStreamReader(url.openStream(), IDVTConstants.Utf8Charset));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line is written with "\n", so CRLF line endings in the source become LF
				// and a final newline is always added.
				writer.write(line + "\n"); //$NON-NLS-1$
			}
			reader.close();
			writer.close();
			return pathExtension.toOSString();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logInfo("Could not load extension:" + path);

		} finally {
			// Runs again after the explicit close calls in the try block; this is what closes the
			// streams when an error occurs.
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
			DVTUtilsCommon.INSTANCE.closeClosable(writer);
		}
		return null;
	}
	
} //EOF
