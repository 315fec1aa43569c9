package ro.evvono.dvt.diagrams.design;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The schematics the diagram tester makes behind its licence check (-diagram_kind schematic and
 * hierarchical_schematic): a built module's design goes through the netlist factories, is laid out
 * through the KIELER stand-in over ELK and written as SVG with a box per instance and its ports.
 */
class SchematicDiagramExportTest
{
	@TempDir
	static Path dir;

	/**
	 * Built once in build() and reused by both exports.
	 */
	private static IRfNamedElement design;

	@BeforeAll
	static void build() throws Exception
	{
		// Three levels: top holds u_pair of pair, and pair holds u_first and u_second of inv,
		// joined by mid.
		Path sv = Files.writeString(dir.resolve("top.sv"), "module inv(input logic a, output logic y);\n  assign y = ~a;\nendmodule\n"
				+ "module pair(input logic pin, output logic pout);\n  logic mid;\n  inv u_first(.a(pin), .y(mid));\n"
				+ "  inv u_second(.a(mid), .y(pout));\nendmodule\n"
				+ "module top(input logic din, output logic dout);\n  pair u_pair(.pin(din), .pout(dout));\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n");
		// The build must be marked initialized and the natures set before compiling, as the tester
		// does.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		RfModule top = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "top", false);
		// what TesterMain.generateDiagramsForElement does with the top it is given
		design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(top, false));
	}

	/**
	 * Exports the shared design at the given depth and returns the SVG text. The file name
	 * includes the kind, so the two tests do not overwrite each other's output.
	 */
	private static String export(int depth, KLayDiagramKind kind) throws Exception
	{
		NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultConfigurations(), NLFilterSet.parse(null, null));
		String fileName = KLayDiagramBatchUtils.getOutputKind(KLayDiagramBatchConstants.genDiagramSvg);
		KLayDiagramDebug.exportSvg(new DSchematicDiagram(depth, design, config, null, true), kind.getName(), fileName, "top",
				dir + "/out/");
		return Files.readString(dir.resolve("out/" + fileName + "_" + kind.getName() + "_top.svg"));
	}

	@Test
	void schematicShowsTheTopsInstancesWithTheirPorts() throws Exception
	{
		String svg = export(1, KLayDiagramKind.SCHEMATIC);
		// Each label is matched with its surrounding "> " and " <", so a name that only appears
		// inside a longer text does not count.
		assertTrue(svg.contains("> top <") && svg.contains("> din : 1 bit <") && svg.contains("> dout : 1 bit <"), svg);
		assertTrue(svg.contains("> u_pair <") && svg.contains("> (pair) <") && svg.contains("> pin : 1 bit <")
				&& svg.contains("> pout : 1 bit <"), svg);
		// At depth 1, pair stays closed, so its inner instances must not be drawn.
		assertFalse(svg.contains("u_first"), svg);
	}

	@Test
	void hierarchicalSchematicOpensEveryLevel() throws Exception
	{
		// Integer.MAX_VALUE opens every level, down to the inv instances and their ports.
		String svg = export(Integer.MAX_VALUE, KLayDiagramKind.HIERARCHICAL_SCHEMATIC);
		assertTrue(svg.contains("> u_pair <") && svg.contains("> u_first <") && svg.contains("> u_second <")
				&& svg.contains("> (inv) <") && svg.contains("> a : 1 bit <") && svg.contains("> y : 1 bit <"), svg);
	}
}
