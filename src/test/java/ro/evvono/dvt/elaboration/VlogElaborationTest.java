package ro.evvono.dvt.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The SystemVerilog build of a design with a top, as BuilderMain -lang vlog runs it once the licence
 * check has passed: the parser gives the model the parameter values and the generate conditions and
 * loops as expression trees, the elaboration computes the values ($clog2, $bits, a localparam
 * expression), unrolls the generate for and picks the generate if branch; a condition read from text
 * as the debugger reads a breakpoint's is then tested through HidEvalCenter in the top instance's values.
 */
class VlogElaborationTest
{
	@Test
	void elaboratesParameterValuesAndGenerateBlocks(@TempDir Path dir) throws Exception
	{
		Path top = Files.writeString(dir.resolve("top.sv"), String.join("\n", "module leaf; endmodule",
				"module top #(parameter int DEPTH = 16, parameter MODE = 0) ();", "  logic [7:0] bus;",
				"  localparam int AW = $clog2(DEPTH);", "  localparam int BW = $bits(bus);",
				"  localparam int SUM = MODE == 1 ? 0 : AW * 2 + (BW - 1);", "  localparam int P = 4'(20);", "  genvar i;",
				"  for (i = 0; i < AW; i = i + 1) begin : g", "    leaf u();", "  end",
				"  if (MODE == 1) begin : on", "    leaf u();", "  end else begin : off", "    leaf u();", "  end",
				"endmodule", ""));
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + top + "\n");

		// what Main does before its licence check: the build configuration is ready, the project takes the language
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		RfProject project = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		ELManager manager = project.getELManager();
		ElementPath topPath = ElementPath.from("top", ".");
		ELParamValues values = manager.getMemory().getInstance(topPath).getParamValues();
		assertEquals(4, values.getSingle("AW").getIntValue());
		assertEquals(8, values.getSingle("BW").getIntValue());
		assertEquals(15, values.getSingle("SUM").getIntValue());
		assertEquals(4, values.getSingle("P").getIntValue());
		assertNotNull(manager.getMemory().getInstance(ElementPath.from("top.g[3].u", ".")));
		assertNull(manager.getMemory().getInstance(ElementPath.from("top.g[4].u", ".")));
		assertNotNull(manager.getMemory().getInstance(ElementPath.from("top.off.u", ".")));
		assertNull(manager.getMemory().getInstance(ElementPath.from("top.on.u", ".")));

		// a condition as the debugger's breakpoint text is read (the project's pattern parser), tested in top's values
		RfModule topModule = project.getLocalLibrary("work").getLocalMember(RfModule.class, "top", false);
		IHidObject condition = RfMixedLangManager.getInstance().parsePattern("MODE == 0 && AW * 2 + 1 == 9", null, null,
				null, false, project);
		assertTrue(HidEvalCenter.testCondition(condition, values.createHidEvaluator(topModule, topPath, manager),
				BitVectorContext.forElement(topModule, true), ELUtils.createHidEvaluationGuardian(
						ELConstants.EvalExceptionZone.GENERATE_BLOCK, topModule, topPath, false, manager)));
		// a ternary keeps its branches where the model's readers look for them (the value when false first)
		IHidObject ternary = RfMixedLangManager.getInstance().parsePattern("MODE == 1 ? AW : BW", null, null, null, false, project);
		assertEquals("((MODE == 1) ? AW : BW)", HidUtils.toNiceString(ternary));
	}
}
