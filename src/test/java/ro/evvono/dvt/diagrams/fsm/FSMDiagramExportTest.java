package ro.evvono.dvt.diagrams.fsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The FSM diagram the diagram tester makes behind its licence check (-diagram_kind fsm): the
 * parser gives the model the always_ff block with its if, else and case blocks, their conditions
 * and the assignments of the enum-typed state register; the converter finds the state machine in
 * them and its diagram is laid out and written as SVG with the states and the conditions of the
 * transitions.
 */
class FSMDiagramExportTest
{
	@Test
	void exportsTheStateMachineOfAnEnumRegister(@TempDir Path dir) throws Exception
	{
		// Reset forces IDLE; IDLE moves to RUN only on go; RUN moves to DONE and DONE to IDLE
		// unconditionally.
		Path sv = Files.writeString(dir.resolve("top.sv"), "module top(input logic clk, input logic rst, input logic go);\n"
				+ "  typedef enum logic [1:0] {IDLE, RUN, DONE} state_t;\n  state_t state;\n  always_ff @(posedge clk)\n"
				+ "    if (rst) state <= IDLE;\n    else\n      case (state)\n        IDLE: if (go) state <= RUN;\n"
				+ "        RUN: state <= DONE;\n        DONE: state <= IDLE;\n      endcase\nendmodule\n");
		// The build file names top as the top module before listing the source.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + sv + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		RfModule top = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "top", false);

		// what TesterMain.generateDiagramsForElement does for -diagram_kind fsm
		Map<IRfFieldElement, IFSMModel> fsms = FSMConverter.convertDesign(top, 4, 60000, new NullProgressMonitor());
		// next() throws if no state machine was found; only the state register is expected.
		assertEquals("state", fsms.keySet().iterator().next().getName());
		// keySet and values of the same map iterate in the same order, so the register and its
		// model belong together.
		FSMDiagramBatch diagram = new FSMDiagramBatch(fsms.keySet().iterator().next(), "test_top_state",
				(FSMModel) fsms.values().iterator().next(), null, FSMDiagramConfiguration.createDefault());
		// The title becomes the last part of the file name, giving svg_<kind>_test_top_state.svg.
		KLayDiagramDebug.exportSvg(diagram, KLayDiagramKind.FSM.getName(), "svg", diagram.getTitle(), dir + "/out/");

		String svg = Files.readString(dir.resolve("out/svg_" + KLayDiagramKind.FSM.getName() + "_test_top_state.svg"));
		assertTrue(svg.contains(">  IDLE  <") && svg.contains(">  RUN  <") && svg.contains(">  DONE  <"), svg);
		// Every transition is guarded by !(rst) from the else branch; only IDLE to RUN adds (go).
		// In the SVG, && appears escaped as &amp;&amp;.
		assertTrue(svg.contains(">  (!(rst) &amp;&amp; (go))  <") && svg.contains(">  !(rst)  <"), svg);
		// the text is drawn with the font that the diagrams extract and register (no system font)
		assertTrue(svg.contains("font-family=\"'Ubuntu Mono'\"") && !svg.matches("(?s).*<text [^>]*'Dialog'.*"), svg);
	}
}
