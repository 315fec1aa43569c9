package ro.evvono.dvt.diagrams.uml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.main.EBatchCompiler;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The UML export the diagram tester runs behind its licence check: two related classes of a built
 * project go into the language's UML model, the diagram is collected, laid out through the KIELER
 * stand-in over ELK and written as SVG with a box per class and a line per member.
 */
class UMLDiagramExportTest
{
	@Test
	void exportsTheClassesAndTheirMembersAsSvg(@TempDir Path dir) throws Exception
	{
		// big_packet extends packet and holds a packet field, so the diagram gets both an
		// inheritance link and an association.
		Path e = Files.writeString(dir.resolve("top.e"), "<'\nstruct packet {\n    len : uint;\n    size() : uint is {\n"
				+ "        return len;\n    };\n};\nstruct big_packet like packet {\n    inner : packet;\n    extra : uint;\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), e + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		// The steps run in order: the default build config from the command file, then parsing,
		// then compiling its invocations. reset() follows once the compile is done.
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		List<Object> classes = new ArrayList<>();
		for (RfStruct s : RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT).getAllStructs()) {
			// endsWith("packet") picks both packet and big_packet.
			if (s.getName().endsWith("packet")) {
				classes.add(s);
			}
		}
		UMLDiagramConfiguration config = UMLDiagramConfiguration.parseConfigString("all; all; all; right; all; methods; fields");
		UMLModel model = EUMLModel.create(config, RfMixedLangManager.BATCH_PROJECT, EPluginConfig.getInstance());
		// A LinkedHashSet keeps the collection order and drops duplicates.
		model.addSelection(new LinkedHashSet<>(classes));
		// The configuration's name becomes the file name prefix read back below.
		KLayDiagramDebug.exportSvg(new UMLDiagram("UML of packet", "packet", model), "uml", config.getConfigName(), "packet",
				dir + "/dvt_diagrams/");

		String svg = Files.readString(dir.resolve("dvt_diagrams/" + config.getConfigName() + "_uml_packet.svg"));
		assertTrue(svg.contains(">  packet ") && svg.contains(">  big_packet "), svg);
		// The "+" marks the members as public, including the one inherited through like.
		assertTrue(svg.contains("+ size() : uint") && svg.contains("+ len : uint") && svg.contains("+ inner : packet"), svg);
		// At least one rect is expected per class box; other shapes may add more.
		assertTrue(svg.split("<rect", -1).length - 1 >= 2, svg);
	}
}
