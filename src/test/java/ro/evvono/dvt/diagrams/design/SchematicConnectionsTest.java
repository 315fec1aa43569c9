package ro.evvono.dvt.diagrams.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.klay.batch.KLayDiagramBatchConstants;
import ro.evvono.dvt.diagrams.klay.batch.KLayDiagramBatchUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The port connections of SystemVerilog instances wire the schematic the diagram tester makes
 * behind its licence check: an ordered and a named connection list each give the instance's
 * ports their nets, drawn as one edge per connection.
 */
class SchematicConnectionsTest
{
	@Test
	void orderedAndNamedConnectionsAreTheSchematicsEdges(@TempDir Path dir) throws Exception
	{
		// u_first connects by position and u_second by name; mid joins the two instances.
		Path sv = Files.writeString(dir.resolve("top.sv"), "module inv(input logic a, output logic y);\n  assign y = ~a;\nendmodule\n"
				+ "module top(input logic din, output logic dout);\n  logic mid;\n  inv u_first(din, mid);\n"
				+ "  inv u_second(.a(mid), .y(dout));\nendmodule\n");
		// The build file holds nothing but the path of the source.
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n");
		// The build configuration is marked initialized before compiling; the compiler runs with
		// the project's natures set to Verilog only.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// top is looked up by name in the work library; null would fail the diagram build below.
		RfModule top = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "top", false);

		// what TesterMain.generateDiagramsForElement does for -diagram_kind schematic
		NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultConfigurations(), NLFilterSet.parse(null, null));
		String fileName = KLayDiagramBatchUtils.getOutputKind(KLayDiagramBatchConstants.genDiagramSvg);
		String kind = KLayDiagramKind.SCHEMATIC.getName();
		// Depth 1 draws the instances of top without opening them.
		KLayDiagramDebug.exportSvg(new DSchematicDiagram(1, DesignUtils.getDesign(DesignUtils.DesignRequest.of(top, false)), config,
				null, true), kind, fileName, "top", dir + "/out/");

		// The split limit of -1 keeps trailing empty parts, so the count is still right when the
		// text ends in a match. For example, three matches give four parts, so 4 - 1 = 3.
		String svg = Files.readString(dir.resolve("out/" + fileName + "_" + kind + "_top.svg"));
		// din -> u_first.a, u_first.y -> u_second.a (mid), u_second.y -> dout
		assertEquals(3, svg.split("<path fill=\"none\"", -1).length - 1, svg);
	}
}
