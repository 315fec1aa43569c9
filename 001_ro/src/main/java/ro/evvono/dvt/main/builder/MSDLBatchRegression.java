package ro.evvono.dvt.main.builder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * 
 * Use this class to test the MSDL tests listed in the regression_tests.txt file of the current working directory.
 * For each test the class writes a build configuration in the .dvt/regression.build file and runs dvt.builder on it.
 * A test fails when errors are reported. At the end the failed test names are appended to the build configuration.
 *
 * The build configuration also contains a skip compile for each test known to fail because of $define.
 *
 *
 */
public class MSDLBatchRegression extends BuilderMain {

	
	/**
	 * 
	 * @param args
	 *            given at launch
	 */
	public MSDLBatchRegression(String[] args) {
		super(args);
	}

	/**
	 * Entry point of the regression
	 */
	public static void main2(String[] args) {
		buildSimArgs(System.getProperty("user.dir"));
	}

	/**
	 * Reads one test path per line from regression_tests.txt; lines starting with "//" are
	 * skipped. Each test rewrites the same build file and runs a full build on it.
	 */
	private static void buildSimArgs(String prjDir) {String buildLocation = ".dvt/regression.build";String waiversLocation = ".dvt/waivers.xml";int totalTests = 0;int successfullTests = 0;String failedLogs = "";try (BufferedReader reader = new BufferedReader(new FileReader(prjDir + "/regression_tests.txt"))) {
	String line = reader.readLine();
	while (line != null) {
		if (line.startsWith("//")) {
			line = reader.readLine();
			continue;
		}
		System.out.println("Running test " + line);

		try {
			// Replaces the first "/home/<user>/" segment with a literal "/home/$USER/" so the
			// written build file does not embed the current user name.
			writeBuildConfig(prjDir.replaceFirst("/home/\\w+/", "/home/\\$USER/"), buildLocation, line);		
			String[] commandLineArgs = new String[] { "-cmd", buildLocation, "-lang", "msdl", "-compile_waivers",
					waiversLocation };
			MSDLBatchRegression builderMain = new MSDLBatchRegression(commandLineArgs);

			builderMain.runFromCommandLine();
			totalTests++;
			// A test counts as failed only when error-severity problems are recorded for the batch
			// project; warnings do not fail it.
			@SuppressWarnings("restriction")
			Collection<?> problems = DVTProblemManager.getInstance()
					.getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.create().withSeverity(Severity.ERROR), null);
			if (problems != null && !problems.isEmpty()) {
				failedLogs += line + "\n";
			} else {
				successfullTests++;
			}
			// The batch project and its problems are reset after each test so results from one
			// test do not carry into the next.
			RfMixedLangManager.getInstance().getRfMixedLangProject(RfMixedLangManager.BATCH_PROJECT, false).clean();
			DVTProblemManager.getInstance().clearProblems(RfMixedLangManager.BATCH_PROJECT);
			// The next line is read after the test, or in the catch below, which counts the test
			// as failed when it ends with an IOException.
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			totalTests++;
			failedLogs += line + "\n";
			line = reader.readLine();
		}
	}
} catch (Exception e) {
	e.printStackTrace();
}
if (!failedLogs.isEmpty()) {
	System.out.println((totalTests - successfullTests) + "/" + totalTests + " FAILED! Here they are: \n" + failedLogs);
} else {
	System.out.println(successfullTests + "/" + totalTests + " PASSED!\n" + failedLogs);
}
try {
	// After all tests the build file is rewritten with the failed test list, so it can be run
	// again to reproduce only the failures.
	writeBuildConfig(prjDir.replaceFirst("/home/\\w+/", "/home/\\$USER/"), buildLocation, failedLogs);
} catch (IOException e) {
	e.printStackTrace();
}

	}

	/**
	 * Left empty so nothing runs after each build in the regression loop.
	 */
	@Override
	protected void exit(boolean successful) {
	}

	private static void writeBuildConfig(String prjDir, String buildLocation, String failedLogs) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(buildLocation));
		writer.write("+dvt_setenv+FTX=" + prjDir + "\n");
		writer.write("+dvt_setenv+FTX_LIBRARIES=" + prjDir + "/libraries" + "\n");
		writer.write("+dvt_setenv+FTX_TUTORIAL=" + prjDir + "/tutorial" + "\n");
		writer.write("+dvt_setenv+FTX_BASIC=" + prjDir + "/env/basic" + "\n");
		writer.write("+dvt_setenv+FTX_TOOL=" + prjDir + "/tool" + "\n");
		writer.write("+dvt_setenv+FTX_QA=" + prjDir + "/qa" + "\n");
		writer.write("+dvt_setenv+FTX_ACME=" + prjDir + "/env/acme" + "\n");
		writer.write("+dvt_setenv+FTX_ACME_SSP=" + prjDir + "/env/acme/acme_ssp" + "\n");
		writer.write("+dvt_setenv+FTX_GLOBEX=" + prjDir + "/env/globex" + "\n");
		writer.write("+dvt_setenv+FTX_VEHICLE_MANEUVER_LIB=" + prjDir + "/libraries/vehicle_maneuver" + "\n");
		// Skips all .e files so only the listed test and definitions file get compiled.
		writer.write("\n+dvt_skip_compile+*.e \n");
		// Both compile timeouts are set to 0 in every generated configuration.
		writer.write("\n+dvt_incremental_compile_timeout+0 \n");
		writer.write("\n+dvt_file_compile_timeout+0 \n");
		writer.write("\n$FTX/tool/av_defs/src/dvt_defs_top.sdl \n");
		writer.write("\n# Tests failing because of $define: \n");
		// These two tests are always skipped because they fail on $define.
		writer.write("+dvt_skip_compile+*/ts_ttc_rear_end_collision.sdl \n");
		writer.write("+dvt_skip_compile+*/ts_ttc_right_angle_collision.sdl \n");
		writer.write("\n# Failed test files: \n\n");
		// The test line, or the newline-separated list of failed tests, is placed last, after the
		// shared setup.
		writer.write(failedLogs + "\n");
		writer.close();
	}

	@Override
	protected boolean runCompilation() throws Exception {
		// run batch compile
		BatchCompilerArgs batchCompilerArgs = createDefaultCompilerArgs();
		if (!reportCompileStatus(batchCompilerArgs, getBatchCompiler()
				.compile(batchCompilerArgs).getStatus()))
			return false;
		return true;
	}
}
