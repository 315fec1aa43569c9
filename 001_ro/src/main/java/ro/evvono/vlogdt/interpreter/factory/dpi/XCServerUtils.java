/*
 * Builds, starts and cleans the native bridge helper kept in the project's data directory under
 * native.bridge/bin. buildUserLib runs make through sh to produce dvt_user_lib.so.
 * startNativeBridge then launches the dvt_native_bridge executable with that library as its first
 * argument. Both launches append the linker environment defaults from the SystemC factory and
 * route process output through attachServerOutput. cleanBinDirectory empties the same directory
 * except for a fixed list of names, and resolveEnvVariable merges one variable's values from the
 * active build configuration.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.systemc.XDVTCServerUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;

public class XCServerUtils extends XDVTCServerUtils {

	/**
	 * Top-level names in the bin directory that a full clean leaves in place.
	 */
	private static final List<String> preservedBridgeFiles = List.of("dvt_native_bridge", "dvt_user_lib.so", "objs", "Makefile", "stubs");
	/**
	 * Same as the full list minus stubs, so a core-only clean also deletes the stubs entry.
	 */
	private static final List<String> preservedCoreBridgeFiles = List.of("dvt_native_bridge", "dvt_user_lib.so", "objs", "Makefile");

	/**
	 * Returns make's exit code, or -1 if any step throws, including a failed cast of the SystemC
	 * factory. Under plugin tests it returns 0 after at most five seconds, whether or not the
	 * build finished.
	 */
	public static int buildUserLib(IXSim systemCModel) {
		try {
			List<String> cmdArray = new ArrayList<>();
			cmdArray.add("sh");
			cmdArray.add("-c");
			Path dvtDataDir = IBuildConfigParserConstants.resolveDvtDataPath(systemCModel.getProject());
			Path nativeBridgeBinDir = dvtDataDir.resolve("native.bridge").resolve("bin");
			Path makefilePath = nativeBridgeBinDir.resolve("Makefile.native");
			// The whole make command is a single string because sh -c parses it, for example "make
			// -f <bin>/Makefile.native dvt_user_lib.so".
			cmdArray.add(DVTStringUtil.concat(new String[] {"make -f", makefilePath.toString(), "dvt_user_lib.so"}, " "));
			String workingDir = nativeBridgeBinDir.toString();
			Map<String, String> envToAppend = ((XSystemCFactory) systemCModel.getValueHolderFactory().getContributor().getSystemCFactory()).getLdEnvDefaults();
			Process exec = DVTUtilsCommon.INSTANCE.startProcessAdditionalRedirect(cmdArray, new File(workingDir),
					envToAppend, true);
			// A fresh flag is passed and never read, since the build only needs its output
			// attached.
			attachServerOutput(exec, systemCModel, new AtomicBoolean());
			if (TestHelper.isPluginPathSet()) {
				//only wait 5 seconds for the user lib to build, then continue
				exec.waitFor(5, TimeUnit.SECONDS);
				return 0;
			}
			// Blocks until make exits.
			return exec.waitFor();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	public static void cleanBinDirectory(IProject project, boolean coreOnly) {
		Path dvtDataDir = IBuildConfigParserConstants.resolveDvtDataPath(project);
		Path nativeBridgeBinDir = dvtDataDir.resolve("native.bridge").resolve("bin");

		// A missing directory means there is nothing to clean, and Files.list would throw on it.
		if (!Files.exists(nativeBridgeBinDir)) {
			return;
		}

		List<String> preservedFiles = (coreOnly) ? preservedCoreBridgeFiles : preservedBridgeFiles;
		try (Stream<Path> entries = Files.list(nativeBridgeBinDir)) {
			// Only direct children are matched by file name, so a preserved name keeps its whole
			// subtree.
			entries.filter(entry-> !preservedFiles.contains(entry.getFileName().toString())).forEach(entry -> {
				try {
					if (Files.isDirectory(entry)) {
						// Files.delete refuses a non-empty directory, so its contents are cleared
						// first. An error on one entry is logged and the remaining entries are
						// still processed.
						FileUtils.cleanDirectory(entry.toFile());
					}
					Files.delete(entry);  //should work only if dir is empty
				} catch (IOException ioe) {
					DVTLogger.INSTANCE.logError(ioe);
				}
			});
		} catch (IOException ioe) {
			DVTLogger.INSTANCE.logError(ioe);
		}
	}

	/**
	 * Returns the started process, or null when the executable is missing or any step throws, so
	 * callers must check for null.
	 */
	public static Process startNativeBridge(IXSim systemCModel, List<String> serverArgs) {
		try {
			List<String> cmdArray = new ArrayList<>();

			IProject project = systemCModel.getProject();

			Path dvtDataDir = IBuildConfigParserConstants.resolveDvtDataPath(project);

			Path nativeBridgeBinDir = dvtDataDir.resolve("native.bridge").resolve("bin");
			Path nativeBridgePath = nativeBridgeBinDir.resolve("dvt_native_bridge");
			File nativeBridgeFile = nativeBridgePath.toFile();

			if (!nativeBridgeFile.exists()) {
				throw new IllegalStateException("Unable to locate dvt_native_bridge at path " + nativeBridgePath.toString() + " in order to turn on DVT Native Bridge!");
			}

			// Valgrind wrapping needs both the plugin test path and the valgrind switch. It is
			// also skipped when serverArgs is empty.
			boolean valgrindEnabled = (TestHelper.isPluginPathSet() && XDVTCServerUtils.isValgrindEnabled());

			if (valgrindEnabled && !serverArgs.isEmpty()) {
				// The log goes beside the data directory, not inside it.
				Path valgrindLogPath = dvtDataDir.resolveSibling("valgrind.log");
				cmdArray.add("valgrind");
				cmdArray.add("--leak-check=full");
				cmdArray.add("--show-leak-kinds=all");
				cmdArray.add("--track-origins=yes");
				cmdArray.add("--log-file=" + valgrindLogPath.toString());
			}

			// The resulting argument vector is the bridge executable, then the user library, then
			// serverArgs in their given order.
			cmdArray.add(nativeBridgePath.toString());
			cmdArray.add(nativeBridgeBinDir.resolve("dvt_user_lib.so").toString());
			cmdArray.addAll(serverArgs);

			// The execute bit is restored if it is missing. If that fails, the error is only
			// logged and the launch is still attempted.
			if (!nativeBridgeFile.canExecute() && !nativeBridgeFile.setExecutable(true)) {
				DVTLogger.INSTANCE.logError(new Exception("Unable to set permissions to dvt_native_bridge"));
			}

			// A blank or null configured directory falls back to the project location.
			String workingDirName = BuildConfigManager.getStringDt(project);
			File workingDir;
			if (workingDirName == null || workingDirName.isEmpty()) {
				workingDir = project.getLocation().toFile();
			} else {
				workingDir = new File(workingDirName);
			}

			Map<String, String> envToAppend = ((XSystemCFactory) systemCModel.getValueHolderFactory().getContributor().getSystemCFactory()).getLdEnvDefaults();
			Process exec = DVTUtilsCommon.INSTANCE.startProcessAdditionalRedirect(cmdArray, workingDir, envToAppend, false);

			//make sure dvt server is started properly
			AtomicBoolean serverStarted = new AtomicBoolean();
			attachServerOutput(exec, systemCModel, serverStarted);

			// Two 500 ms pauses give attachServerOutput up to about one second to set the flag.
			// The process is returned either way.
			if (!serverStarted.get()) {
				Thread.sleep(500);
			}
			if (!serverStarted.get()) {
				Thread.sleep(500);
			}

			// Valgrind needs extra time to initialize (runs instrumented under plugin tests only)
			if (valgrindEnabled && TestHelper.isPluginPathSet()) {
				Thread.sleep(1000);
			}

			return exec;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Joins the variable's values from every cached invocation with colons. For example, values A
	 * and B give "A:B", and repeated values are kept. With no value found, it returns the process
	 * environment value, or an empty string if that is unset.
	 */
	private static String resolveEnvVariable(IProject project, String envVariable) {
		StringJoiner ivlPathBuilder = new StringJoiner(":");
		ActiveBuildConfig currentBuildConfig = BuildConfigManager.getCurrentBuildConfig(project);
		if(currentBuildConfig != null) {
				List<Invocation> invocations = currentBuildConfig.getCachedInfo();
				// A null cache is treated as having no invocations.
				invocations = (invocations == null) ? Collections.emptyList() : invocations;
		
				//gather the variable's values from all invocations of the build config
				for (Invocation invocation : invocations) {
					BuildConfigParser.InvocationState fInvocationState = invocation.getState();
					// Invocations without a parsed state contribute nothing.
					if (fInvocationState == null) {
						continue;
					}
					Map<String, BuildConfigParser.Definition> fDVTDefinedEnvVariablesMap = fInvocationState.fDVTDefinedEnvVariablesMap;
					if (fDVTDefinedEnvVariablesMap != null && !fDVTDefinedEnvVariablesMap.isEmpty()) {
						BuildConfigParser.Definition definition = fDVTDefinedEnvVariablesMap.get(envVariable);
						if(definition != null && definition.value != null) {
							ivlPathBuilder.add(definition.value);
						}
					}
				}
		}
		// The environment is consulted only when no invocation supplied a non-empty result.
		if(ivlPathBuilder.length() == 0) {
			//not defined in the build config, take the value from the environment
			String string = System.getenv(envVariable);
			ivlPathBuilder.add(string != null ? string : "");
		}
		return ivlPathBuilder.toString();
	}

}
