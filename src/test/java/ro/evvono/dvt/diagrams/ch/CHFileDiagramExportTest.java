package ro.evvono.dvt.diagrams.ch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;

/**
 * The hierarchy diagram the language server opens from a component hierarchy file (CH_FILE, made as
 * CHDiagramsManager.createDiagramFromFile makes it): the file's components are imported into a
 * KIELER graph, laid out through the stand-in over ELK and written as SVG with a box per component
 * and its ports.
 */
class CHFileDiagramExportTest
{
	@Test
	void exportsTheComponentHierarchyOfAFile(@TempDir Path dir) throws Exception
	{
		// The connection names both ports by their full dotted path from uvm_test_top, so renaming
		// any enclosing component breaks the edge.
		Path chd = Files.writeString(dir.resolve("component_hierarchy_of_my_test.chd"), "<uvm-elaboration-model>\n"
				+ "<component-hierarchy>\n <xvm-component name='uvm_test_top' type='my_test'>\n"
				+ "  <xvm-component name='env' type='my_env'>\n"
				+ "   <xvm-component name='agt' type='my_agent'>\n"
				+ "    <xvm-port name='ap' type='uvm_analysis_port#(my_item)' kind='port'/>\n   </xvm-component>\n"
				+ "   <xvm-component name='sb' type='my_scoreboard'>\n"
				+ "    <xvm-port name='imp' type='uvm_analysis_imp#(my_item,my_scoreboard)' kind='implementation'/>\n"
				+ "   </xvm-component>\n  </xvm-component>\n </xvm-component>\n</component-hierarchy>\n"
				+ "<connection source='uvm_test_top.env.agt.ap' destination='uvm_test_top.env.sb.imp'/>\n"
				+ "</uvm-elaboration-model>\n");
		CHDiagram diagram = new CHDiagram(null, chd.toFile(), new CHConfig(null, LanguageKind.VLOG), 3);
		String kind = KLayDiagramKind.COMPONENT.getName();
		// The file lands in dir/out as gen_diagram_<kind>_my_test.svg, which is the path read back
		// below.
		KLayDiagramDebug.exportSvg(diagram, kind, "gen_diagram", "my_test", dir + "/out/");

		String svg = Files.readString(dir.resolve("out/gen_diagram_" + kind + "_my_test.svg"));
		// The spaces around each name keep a type such as my_env from satisfying the check for
		// env.
		assertTrue(svg.contains(" uvm_test_top ") && svg.contains(" env ") && svg.contains(" agt ") && svg.contains(" sb "), svg);
		// "(my_scoreboard)" can only come from the type parameters of the imp port.
		assertTrue(svg.contains(" ap ") && svg.contains(" imp ") && svg.contains("(my_scoreboard)"), svg);
		// the connection is drawn and labelled with the transaction type of its source port
		assertTrue(svg.contains("<path") && svg.contains(" my_item "), svg);
	}
}
