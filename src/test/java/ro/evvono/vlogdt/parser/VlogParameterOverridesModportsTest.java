package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/** Parameter values of instances and modport ports in the SystemVerilog batch build. */
class VlogParameterOverridesModportsTest
{
	/**
	 * An instance's parameter value reads its names (an undeclared one is reported, a local
	 * parameter used there is used); a modport that the interface lacks, writing a modport input
	 * and reading a member outside the modport are each reported.
	 */
	@Test
	void parameterValuesAndModportPorts(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "module sub #(parameter int W = 2)(input logic [W-1:0] a, output logic [W-1:0] y);\n"
				+ "  assign y = ~a;\nendmodule\ninterface bus_if(input logic clk);\n  logic v, w, r;\n"
				+ "  modport mst(input clk, input v, output r);\nendinterface\nmodule prod(bus_if.mastr bus);\n"
				+ "endmodule\nmodule prod2(bus_if.mst bus);\n"
				+ "  always_ff @(posedge bus.clk) begin bus.v <= 1; bus.r <= bus.w; end\nendmodule\n"
				+ "module top(input logic clk, input logic [3:0] a, output logic [3:0] y, output logic [3:0] y2);\n"
				+ "  localparam int W4 = 4;\n  sub #(.W(W4)) u (.a(a), .y(y));\n  sub #(.W(WW)) u2 (.a(a), .y(y2));\n"
				+ "  bus_if bi(clk);\n  prod p(bi);\n  prod2 p2(bi);\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// Sorted as strings, "11" and "16" come before "8". W4 is expected not to be reported as
		// unused, because the parameter value reads it. prod's bus is reported as never used in
		// addition to its missing type.
		assertEquals(List.of("11 PORT_CONNECTION: Cannot drive input port 'v'",
				"11 UNDECLARED_IDENTIFIER: Identifier 'w' is not a member of 'bus'",
				"16 UNDECLARED_IDENTIFIER: Identifier 'WW' is not declared",
				"8 NON_EXISTING_TYPE: Non existing type 'bus_if.mastr'", "8 SIGNAL_NEVER_USED: Signal 'bus' is never used"), problems);
	}
}
