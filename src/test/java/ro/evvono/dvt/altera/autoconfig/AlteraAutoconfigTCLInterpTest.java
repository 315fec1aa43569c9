package ro.evvono.dvt.altera.autoconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The Quartus TCL interpreter evaluates a .qsf file and the .qip file it assigns into the model;
 * unknown commands and Tcl errors are reported at their place in the file.
 */
class AlteraAutoconfigTCLInterpTest
{
	/**
	 * Writes the text as top.qsf in dir and runs the interpreter on it with a new model. The build
	 * file is set to dir/out.build.
	 */
	private static AlteraAutoconfigModel process(Path dir, String qsf) throws Exception
	{
		BuildConfigManager.markInitialized();
		Files.writeString(dir.resolve("top.qsf"), qsf);
		BuildConfigParser.AutoConfigParameters parameters = new BuildConfigParser.AutoConfigParameters();
		AlteraAutoconfigModel model = new AlteraAutoconfigModel("test", RfMixedLangManager.BATCH_PROJECT, dir.toString(),
				dir.resolve("out.build").toString(), parameters, false);
		new AlteraAutoconfigTCLInterp(new NullProgressMonitor(), RfMixedLangManager.BATCH_PROJECT, model)
				.processFile("top.qsf", dir.toString(), parameters);
		return model;
	}

	/**
	 * Problems are read for the whole batch project and filtered by kind, comparing with ==
	 * against the kind constants.
	 */
	private static List<DVTProblem> problems(Object kind)
	{
		return DVTProblemManager.getDefault().getProblems(RfMixedLangManager.BATCH_PROJECT, (DVTProblemMatcher) null, null).stream()
				.filter(p -> p.getKind() == kind).collect(Collectors.toList());
	}

	@Test
	void qsfAndItsQipFillTheBuildFile(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("ip"));
		// $::quartus(qip_path) stands for the .qip's own folder, so core.sv resolves to
		// ip/core.sv.
		Files.writeString(dir.resolve("ip/core.qip"),
				"set_global_assignment -library core -name SYSTEMVERILOG_FILE [file join $::quartus(qip_path) core.sv]\n");
		String qsf = "set_global_assignment -name TOP_LEVEL_ENTITY top\n"
				+ "set_global_assignment -name VERILOG_FILE rtl/top.v\n"
				+ "set_global_assignment -name QIP_FILE ip/core.qip\n"
				+ "set_instance_assignment -name IO_STANDARD LVTTL -to data[7:0]\n";
		AlteraAutoconfigModel model = process(dir, qsf);

		model.writeBuildFile();
		String build = Files.readString(dir.resolve("out.build"));
		// Files assigned without -library go to library work, while the .qip's -library core opens
		// its own +dvt_init block.
		assertTrue(build.contains("+dvt_init -work work\n" + dir.resolve("rtl/top.v")), build);
		assertTrue(build.contains("+dvt_init -work core\n" + dir.resolve("ip/core.sv")), build);
		List<DVTProblem> unknown = problems(TclProblemKinds.tclUnknownCommand);
		assertEquals(1, unknown.size());
		// charStart is the character offset into the .qsf text, so the problem points at the
		// command's first character.
		assertEquals(qsf.indexOf("set_instance_assignment"), unknown.get(0).getAttribute("charStart"));
	}

	@Test
	void tclErrorIsReportedAtItsLine(@TempDir Path dir) throws Exception
	{
		process(dir, "set_global_assignment -name TOP_LEVEL_ENTITY top\n\nset x [expr {1 / 0}]\n");
		List<DVTProblem> errors = problems(TclProblemKinds.tclGenericError);
		assertEquals(1, errors.size());
		assertEquals(3, errors.get(0).getLine());
	}
}
