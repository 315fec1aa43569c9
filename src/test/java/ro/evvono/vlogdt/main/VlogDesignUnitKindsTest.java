package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * A user primitive, a gate instance, a generate case, a time unit and a configuration that
 * chooses the top: the build elaborates from the configuration with no problem, and each is the
 * model's element of its kind.
 */
class VlogDesignUnitKindsTest
{
	@Test
	void primitivesGatesGenerateCaseAndConfigurationsBuildTheirElements(@TempDir Path dir) throws Exception
	{
		Path sv = Files.writeString(dir.resolve("design.sv"), "primitive mux2 (out, sel, a, b);\n"
				+ "  output out;\n  input sel, a, b;\n"
				+ "  table\n    0 0 ? : 0;\n    0 1 ? : 1;\n    1 ? 0 : 0;\n    1 ? 1 : 1;\n  endtable\n"
				+ "endprimitive\n"
				+ "module leaf #(parameter int MODE = 0) (input logic a, b, s, output wire y);\n"
				+ "  timeunit 1ns / 1ps;\n"
				+ "  case (MODE)\n"
				+ "    0: begin : g_and\n      and g1(y, a, b);\n    end\n"
				+ "    default: begin : g_mux\n      mux2 m(y, s, a, b);\n    end\n"
				+ "  endcase\n"
				+ "  if (MODE == 0 || MODE == 1) begin : g_or\n    spare sp();\n  end\n"
				+ "endmodule\n"
				+ "module spare;\nendmodule\n"
				+ "module top(input logic a, b, s, output wire y);\n  leaf u1(.a(a), .b(b), .s(s), .y(y));\nendmodule\n"
				+ "config cfg;\n  design work.top;\n  default liblist work;\n  instance top.u1 use work.leaf;\nendconfig\n");
		// Unlike the other builds, the source comes first and -top names the configuration, not a
		// module. cfg's design line picks work.top.
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n-top cfg\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// There is no problem at all: the primitive's table, the gate, the generate case and the
		// configuration all elaborate.
		assertTrue(problems.isEmpty(), problems::toString);

		RfLibrary work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
		assertNotNull(work.getPrimitiveWithPrefix("mux2", 1));
		RfConfiguration cfg = work.getLocalConfiguration("cfg");
		// The configuration's first design top is top, from its design work.top line. Its one
		// instance rule is the use of work.leaf for top.u1.
		assertEquals("top", cfg.getFirstDesignTop().getName());
		assertEquals(1, cfg.getInstanceRules().size());

		RfModule leaf = work.getLocalMember(RfModule.class, "leaf", false);
		// This is set by the precision part of timeunit 1ns / 1ps.
		assertTrue(leaf.hasDirectiveTimeprecision());
		RfGenerateBlock and = leaf.getLocalMember(RfGenerateBlock.class, "g_and", false);
		// g_and is a case item's block, while g_mux, the default item, is marked as an optional
		// branch instead.
		assertTrue(and.isCaseItemGenerate());
		assertNotNull(and.getLocalMember(RfInstance.class, "g1", false).getPredefinedGate());
		assertTrue(leaf.getLocalMember(RfGenerateBlock.class, "g_mux", false).isOptionalBranch());
	}
}
